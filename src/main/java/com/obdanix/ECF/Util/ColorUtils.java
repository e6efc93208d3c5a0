/*
 * Shared color constants as hex strings; the fields are public static and not final, so any code
 * can reassign them.
 */
package com.obdanix.ECF.Util;

public class ColorUtils {

	public static String PRIMARY = "#03A9F4";
	public static String PRIMARY_LIGHT = "#49c8ff";
	public static String PRIMARY_DARK = "#0098da";

	public static String SECONDARY = "";
	public static String SECONDARY_LIGHT = "";
	public static String SECONDARY_DARK = "";

	public static String WHITE = "#fff";
	
	public static String LABEL = "#808080";
}
