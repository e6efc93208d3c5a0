/*
 * Classifies text as CPF or CNPJ by shape only, after trimming; the check digits are not verified.
 * The CNPJ patterns accept letters in the first twelve characters but require two final digits.
 * removerMascara keeps only ASCII letters and digits, and aplicarMascara picks the CPF or CNPJ
 * layout from the length of that result.
 */
package com.obdanix.paf.util;

import java.util.regex.Pattern;

/**
 * Utilitário para identificar padrões de CPF e CNPJ (com e sem máscara).
 *
 * - CPF com máscara:    ###.###.###-##
 * - CPF sem máscara:    ###########
 * - CNPJ com máscara:   ##.###.###/####-##
 * - CNPJ sem máscara:   ##############
 */
public class DocumentPatternValidator {

    private static final Pattern CPF_COM_MASCARA  = Pattern.compile("^\\d{3}\\.\\d{3}\\.\\d{3}-\\d{2}$");
    private static final Pattern CPF_SEM_MASCARA  = Pattern.compile("^\\d{11}$");
    /**
     * Masked CNPJ is 2, 3 and 3 alphanumerics separated by dots, then '/', 4 alphanumerics, '-'
     * and 2 digits, for example "12.ABC.345/01DE-77".
     */
    private static final Pattern CNPJ_COM_MASCARA = Pattern.compile("^[0-9A-Za-z]{2}\\.[0-9A-Za-z]{3}\\.[0-9A-Za-z]{3}/[0-9A-Za-z]{4}-\\d{2}$");
    private static final Pattern CNPJ_SEM_MASCARA = Pattern.compile("^[0-9A-Za-z]{12}\\d{2}$");  // alfanumérico ou numérico

    public static boolean isCpfPattern(String texto) {
        if (texto == null || texto.trim().isEmpty()) return false;
        String textoLimpo = texto.trim();
        return CPF_COM_MASCARA.matcher(textoLimpo).matches() || CPF_SEM_MASCARA.matcher(textoLimpo).matches();
    }

    public static boolean isCnpjPattern(String texto) {
        if (texto == null || texto.trim().isEmpty()) return false;
        String textoLimpo = texto.trim();
        return CNPJ_COM_MASCARA.matcher(textoLimpo).matches() || CNPJ_SEM_MASCARA.matcher(textoLimpo).matches();
    }

    public static String identificarTipoDocumento(String texto) {
        if (isCpfPattern(texto))  return "CPF";
        if (isCnpjPattern(texto)) return "CNPJ";
        // Null, blank or unmatched input all yield the literal "INVALIDO".
        return "INVALIDO";
    }

    public static boolean isDocumentPattern(String texto) {
        return isCpfPattern(texto) || isCnpjPattern(texto);
    }

    /**
     * True only for a fully masked form; unmasked or partly masked text returns false.
     */
    public static boolean temMascara(String texto) {
        if (texto == null || texto.trim().isEmpty()) return false;
        String textoLimpo = texto.trim();
        return CPF_COM_MASCARA.matcher(textoLimpo).matches()
                || CNPJ_COM_MASCARA.matcher(textoLimpo).matches();
    }

    /** Remove máscaras — compatível com CPF numérico e CNPJ alfanumérico */
    public static String removerMascara(String texto) {
        // Null becomes an empty string here, while aplicarMascara returns null unchanged.
        if (texto == null) return "";
        // Spaces and accented letters are removed too: " 123.456.789-09 " becomes "12345678909".
        return texto.replaceAll("[^0-9A-Za-z]", "");
    }

    /** Aplica máscara CPF (###.###.###-##) ou CNPJ (##.###.###/####-##) */
    public static String aplicarMascara(String texto) {
        if (texto == null || texto.trim().isEmpty()) return texto;
        String numerosSomente = removerMascara(texto);

        // Length alone decides the layout, so any 11 letters or digits get the CPF format:
        // "12345678909" becomes "123.456.789-09".
        if (numerosSomente.length() == 11) {
            return String.format("%s.%s.%s-%s",
                    numerosSomente.substring(0, 3),
                    numerosSomente.substring(3, 6),
                    numerosSomente.substring(6, 9),
                    numerosSomente.substring(9, 11));
        } else if (numerosSomente.length() == 14) {
            // Upper-casing only in this branch, so "12abc34501de77" becomes "12.ABC.345/01DE-77".
            String valor = numerosSomente.toUpperCase();
            return String.format("%s.%s.%s/%s-%s",
                    valor.substring(0, 2),
                    valor.substring(2, 5),
                    valor.substring(5, 8),
                    valor.substring(8, 12),
                    valor.substring(12, 14));
        }
        // Other lengths return the original input, untrimmed and unstripped.
        return texto;
    }
}
