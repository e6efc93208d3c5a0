/*
 * Prints whether a fixed text, once trimmed, consists entirely of digit characters.
 */
package com.obdanix.ECF.Ecf;

public class Teste {

    public static boolean isNaN(String valor) {
        
        return valor.trim().matches("[0-9]*");
    }

    public static void main(String[] args) {
        
        String valor = "10";
        
        System.out.println(isNaN(valor));

    }
}
