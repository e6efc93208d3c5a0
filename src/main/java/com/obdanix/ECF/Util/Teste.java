/*
 * Prints 7049000, because Integer.parseInt drops the leading zero of "07049000".
 */
package com.obdanix.ECF.Util;

import java.io.IOException;

public class Teste {
    public static void main(String[] args) throws IOException {

        Integer value = Integer.parseInt("07049000");
        System.out.println(value);
    }

}
