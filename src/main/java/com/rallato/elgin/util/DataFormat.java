/*
 * Formats dates as dd/MM/yyyy through one shared static formatter; any exception is printed and
 * yields null.
 */
package com.rallato.elgin.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataFormat {
	
	private static DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	
	public static String formatDate(Date date) {
		try {
			return df.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

}
