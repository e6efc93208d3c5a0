/*
 * Converts integers to and from base-36 strings whose digits are A–Z for 0–25 and 0–9 for 26–35.
 */
package com.obdanix.ECF.Util;

public class URLShorter {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int BASE = ALPHABET.length();

    /**
     * Appends the least-significant digits first, then reverses. For 37: 37 % 36 = 1 gives 'B',
     * then 1 gives 'B', so the result is "BB". Zero or negative input gives an empty string.
     */
    public static String encode(Integer num) {
        StringBuilder sb = new StringBuilder();
        while (num.intValue() > 0) {
            sb.append(ALPHABET.charAt(num.intValue() % BASE));
            num /= BASE;
        }
        return sb.reverse().toString();
    }

    public static Integer decode(String str) {
        int num = 0;
        for (int i = 0; i < str.length(); i++) {
            // Reads the most-significant digit first, so "BB" is 1 * 36 + 1 = 37; a character
            // outside ALPHABET adds -1.
            num = num * BASE + ALPHABET.indexOf(str.charAt(i));
        }
        return num;
    }
}
