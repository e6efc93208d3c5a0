/*
 * Static string helpers for left zero padding and null-or-empty checks.
 */
package com.rallato.elgin.util;

public class StringUtil {

	/**
	 * Prepends "0" until the length reaches size, so ("42", 5) gives "00042"; a string already
	 * that long comes back unchanged.
	 */
	public static String completaComZerosEsquerda(String campo, int size) {
		while (campo.length() < size) {
			campo = "0" + campo;
		}
		return campo;
	}
	
	public static boolean isNullEmpty(String val) {
		if(val == null || val.isEmpty()) {
			return true;
		}else {
			return false;
		}
	}
	
	public static boolean isNotNullEmpty(String val) {
		return !isNullEmpty(val);
	}
}
