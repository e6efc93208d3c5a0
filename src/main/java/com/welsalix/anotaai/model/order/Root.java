/*
 * Top-level envelope pairing a success flag with an Info payload, reachable both as public fields
 * and through accessors.
 */
package com.welsalix.anotaai.model.order;

public class Root {
   public boolean success;
   public Info info;

   public boolean isSuccess() {
      return this.success;
   }

   public Info getInfo() {
      return this.info;
   }

   public void setSuccess(final boolean success) {
      this.success = success;
   }

   public void setInfo(final Info info) {
      this.info = info;
   }

}
