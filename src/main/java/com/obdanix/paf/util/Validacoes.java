/*
 * Checks whether text parses as a 32-bit int, or as a decimal number once commas become dots.
 */
package com.obdanix.paf.util;

import java.math.BigDecimal;

public class Validacoes {

    public static boolean ENumerico(String texto) {
    	try {
    		Integer.valueOf(Integer.parseInt(texto));
        	return true;
    	}
    	catch(NumberFormatException e) {
    		return false;
    	}
    }
    
    public static boolean ENumericoLong(String texto) {
    	try {
    		// Null input throws NullPointerException here, which is not caught.
    		new BigDecimal(texto.replace(",", "."));
        	return true;
    	}
    	catch(NumberFormatException e) {
    		return false;
    	}
    }
}
