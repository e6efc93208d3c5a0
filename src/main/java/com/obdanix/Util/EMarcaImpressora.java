/*
 * Lists printer brands, with OUTRA standing for any other brand.
 */
package com.obdanix.Util;

public enum EMarcaImpressora {
    BEMATECH, DARUMA, ELGIN, EPSON, OUTRA
}
