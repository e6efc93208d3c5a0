package com.obdanix.paf.util;

import com.obdanix.ECF.Util.Util;

/**
 * Brazilian phone numbers as they are stored and shown: "(11) 98765-4321" for mobiles and
 * "(11) 3456-7890" for landlines, formatted progressively while they are typed.
 */
public class PhoneFormatter {

    /**
     * Formats the digits of texto (at most eleven); partial numbers get the part of the mask they
     * reach, e.g. "1198" gives "(11) 98". Formatting a formatted number gives it back unchanged.
     */
    public static String format(String texto) {
        if (texto == null) {
            return "";
        }
        String d = texto.replaceAll("\\D", "");
        if (d.length() > 11) {
            d = d.substring(0, 11);
        }
        if (d.isEmpty()) {
            return "";
        }
        String padrao = d.length() <= 10 ? "(##) ####-####" : "(##) #####-####";
        return Util.formataTexto(d, padrao);
    }

    /**
     * True for a complete number with a valid area code: ten digits for a landline (starting 2 to
     * 5) or eleven for a mobile (starting 9).
     */
    public static boolean isValid(String texto) {
        if (texto == null) {
            return false;
        }
        String d = texto.replaceAll("\\D", "");
        if (d.length() != 10 && d.length() != 11) {
            return false;
        }
        int ddd = Integer.parseInt(d.substring(0, 2));
        if (ddd < 11 || d.charAt(0) == '0' || d.charAt(1) == '0') {
            return false;
        }
        char primeiro = d.charAt(2);
        if (d.length() == 11) {
            return primeiro == '9';
        }
        return primeiro >= '2' && primeiro <= '5';
    }

}
