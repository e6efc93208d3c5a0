/*
 * Carries a place name, a postal code and a nested state with its abbreviation and name, each read
 * and written through plain accessors.
 */
package com.rallato.integracao.endereco;

public class Distrito {
   private String name;
   private String zip_code;
   private Distrito.State state;

   public String getName() {
      return this.name;
   }

   public String getZip_code() {
      return this.zip_code;
   }

   public Distrito.State getState() {
      return this.state;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setZip_code(String zip_code) {
      this.zip_code = zip_code;
   }

   public void setState(Distrito.State state) {
      this.state = state;
   }

   /**
    * A non-static inner class, so a State can only be created from an enclosing Distrito, as
    * distrito.new State(); its package-private fields are otherwise reached through its accessors.
    */
   public class State {
      String uf;
      String name;

      public String getUf() {
         return this.uf;
      }

      public String getName() {
         return this.name;
      }

      public void setUf(String uf) {
         this.uf = uf;
      }

      public void setName(String name) {
         this.name = name;
      }
   }
}
