/*
 * Validates CPF and CNPJ numbers by stripping separators, checking the shape, rejecting strings
 * made of one repeated character, then recomputing both check digits with a weighted sum modulo 11
 * and comparing the result with the input. The first digit is computed from the base alone and the
 * second from the base plus the first digit, so both public checks call the digit helper twice.
 * isCPForCNPJValid tries the CPF rules first and falls back to the CNPJ rules.
 */
package com.obdanix.paf.util;

/**
 * Check-digit validation of CPF and CNPJ, with or without mask. The CNPJ may be alphanumeric in
 * its first twelve positions (each character counts as its code minus 48, so digits keep their
 * value); its two check digits are always digits.
 */
public class ValidadorCPFeCNPJ {

    /**
     * digitoCPF aligns the base to the end of this array: a nine-digit base uses weights 10 to 2
     * and a ten-digit base uses 11 to 2.
     */
    private static final int[] PESOS_CPF = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};
    /**
     * A twelve-character base uses 5,4,3,2,9,8,7,6,5,4,3,2; a thirteen-character base adds the
     * leading 6.
     */
    private static final int[] PESOS_CNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    public static boolean isValidCPF(String cpf) {
        if (cpf == null) {
            return false;
        }
        String d = cpf.replaceAll("[.\\-\\s]", "");
        // Without the repeated-character check, "11111111111" would pass: 54 % 11 = 10 gives digit
        // 1, then 65 % 11 = 10 gives 1 again.
        if (!d.matches("\\d{11}") || d.chars().distinct().count() == 1) {
            return false;
        }
        int dv1 = digitoCPF(d.substring(0, 9));
        int dv2 = digitoCPF(d.substring(0, 9) + dv1);
        return d.equals(d.substring(0, 9) + dv1 + dv2);
    }

    public static boolean isValidCNPJ(String cnpj) {
        if (cnpj == null) {
            return false;
        }
        String d = cnpj.replaceAll("[./\\-\\s]", "").toUpperCase();
        // Upper-casing comes before the pattern check, so lowercase letters are accepted.
        if (!d.matches("[0-9A-Z]{12}\\d{2}") || d.chars().distinct().count() == 1) {
            return false;
        }
        int dv1 = digitoCNPJ(d.substring(0, 12));
        int dv2 = digitoCNPJ(d.substring(0, 12) + dv1);
        return d.equals(d.substring(0, 12) + dv1 + dv2);
    }

    public static boolean isCPForCNPJValid(String documento) {
        return isValidCPF(documento) || isValidCNPJ(documento);
    }

    private static int digitoCPF(String base) {
        int soma = 0;
        // For a nine-digit base inicio is 1; for ten it is 0.
        int inicio = PESOS_CPF.length - base.length();
        for (int i = 0; i < base.length(); i++) {
            soma += (base.charAt(i) - '0') * PESOS_CPF[inicio + i];
        }
        int resto = soma % 11;
        // A remainder of 0 or 1 gives digit 0; otherwise the digit is 11 minus the remainder, so a
        // sum of 54 gives 1.
        return resto < 2 ? 0 : 11 - resto;
    }

    private static int digitoCNPJ(String base) {
        int soma = 0;
        int inicio = PESOS_CNPJ.length - base.length();
        for (int i = 0; i < base.length(); i++) {
            // A letter such as 'A' counts as 17, since its code minus '0' is 65 - 48.
            soma += (base.charAt(i) - '0') * PESOS_CNPJ[inicio + i];
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

}
