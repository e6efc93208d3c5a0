/*
 * Static helpers for scale readings: they turn raw digit strings into kilograms, strip text down
 * to digits, check a reading and format a weight to three decimals.
 */
package com.rallato.controllers.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;

public class BalancaUtils {

    /**
     * Treats the input as grams and divides by 1000 at scale 3 with HALF_UP, e.g. "1250" gives
     * 1.250; text that does not parse prints its trace and yields zero.
     */
    public static BigDecimal converterStringToKilo(String val){
        try {
            return new BigDecimal(val).divide(BigDecimal.valueOf(1000), 3, RoundingMode.HALF_UP);
        }catch (NumberFormatException nfe){
            nfe.printStackTrace();
            return BigDecimal.ZERO;
        }
    }

    /**
     * Places the decimal point by length instead of dividing: "250" gives 0.250, "1250" gives
     * 1.250 and "12500" gives 12.500; any other length goes to converterStringToKilo, so "50"
     * gives 0.050.
     */
    public static BigDecimal converterStringToKiloAlternativo(String val){
        String valor = "";
        if (val.length() == 3){
            valor = "0."+val;
        }else if (val.length() == 4){
            valor = val.substring(0, 1) + "." + val.substring(1,4);
        } else if (val.length() == 5) {
            valor = val.substring(0, 2) + "." + val.substring(2,5);
        }else{
            return converterStringToKilo(val);
        }
        try{
            return new BigDecimal(valor);
        }catch (NumberFormatException e){
            e.printStackTrace();
            return BigDecimal.ZERO;
        }
    }

    /**
     * Keeps only the digits 0-9, because \D without Unicode flags matches every other character;
     * e.g. "12,5 kg" gives "125", and null or empty gives "".
     */
    public static String removerCaracteresEspeciais(String string) {
        if (string == null || string.isEmpty()) {
            return "";
        }
        // Normalizar para decompor caracteres acentuados
        string = Normalizer.normalize(string, Normalizer.Form.NFD);

        // Remover caracteres que não são dígitos
        string = string.replaceAll("\\D+", "");

        return string;
    }

    /**
     * Verifica se o peso é válido para registro
     */
    public static boolean isPesoValido(String peso) {
        if (peso == null || peso.isEmpty()) {
            return false;
        }
        
        // Verificar se não é uma mensagem de status da balança
        if (peso.equals("Estabilizando") || peso.equals("Negativo") || peso.equals("Erro")) {
            return false;
        }
        
        // Verificar se é numérico e maior que zero
        try {
            BigDecimal valor = new BigDecimal(peso);
            // Zero and negatives fail, so "0.000" is invalid while "0.001" passes.
            return valor.compareTo(BigDecimal.ZERO) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Formata peso para exibição (3 casas decimais)
     */
    public static String formatarPeso(BigDecimal peso) {
        if (peso == null) {
            return "0.000";
        }
        // Rounds HALF_UP at three places: 1.2345 shows as "1.235" and 2 as "2.000".
        return peso.setScale(3, RoundingMode.HALF_UP).toString();
    }

}
