/*
 * Printer brands that can be chosen, with OUTRA for any other brand.
 */
package com.obdanix.paf.util;

public enum EMarcaImpressora {
	BEMATECH,DARUMA,ELGIN,EPSON,OUTRA;
}
