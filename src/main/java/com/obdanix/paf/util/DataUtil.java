package com.obdanix.paf.util;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Conversions between Date and the java.time types, and date texts for screens and SQL.
 */
public class DataUtil {

    public static Date asDate(LocalDate data) {
        return data == null ? null : Date.from(data.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date asDate(LocalDateTime data) {
        return data == null ? null : Date.from(data.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate asLocalDate(Date data) {
        return data == null ? null : Instant.ofEpochMilli(data.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDateTime asLocalDateTime(Date data) {
        return data == null ? null : Instant.ofEpochMilli(data.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    /**
     * "yyyy-MM-dd".
     */
    public static String toDateYYYYMMDD(Date data) {
        return formata(data, "yyyy-MM-dd");
    }

    /**
     * "yyyy-MM-dd", for SQL text.
     */
    public static String toDateYYYYMMDDSQL(Date data) {
        return formata(data, "yyyy-MM-dd");
    }

    /**
     * Date and time as shown on screen, "dd/MM/yyyy HH:mm:ss"; null gives "".
     */
    public static String toDateYYYYMMDDHHMMSS(Date data) {
        return formata(data, "dd/MM/yyyy HH:mm:ss");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", for SQL text.
     */
    public static String toDateYYYYMMDDHHMMSSSQL(Date data) {
        return formata(data, "yyyy-MM-dd HH:mm:ss");
    }

    private static String formata(Date data, String formato) {
        return data == null ? "" : new SimpleDateFormat(formato).format(data);
    }

    public static Date addDia(Date data, int dias) {
        return OUtils.addDia(data, dias);
    }

    /**
     * "Domingo", "Segunda", ..., "Sábado".
     */
    public static String DiaDaSemana(Date data) {
        return OUtils.DiaDaSemana(data);
    }

    /**
     * Time elapsed from inicio to fim in short form: "agora", "12 min", "1h 05min", "3 dias".
     */
    public static String diferencaAmigavel(Date inicio, Date fim) {
        if (inicio == null || fim == null) {
            return "";
        }
        return duracao(Math.abs(fim.getTime() - inicio.getTime()) / 60000L);
    }

    /**
     * Time elapsed from data until now, as diferencaAmigavel(data, now).
     */
    public static String diferencaAmigavel(Date data) {
        return diferencaAmigavel(data, new Date());
    }

    /**
     * Time left from now until data in the same short form; "expirado" once it has passed.
     */
    public static String calcularDiferencaFormatada(Date data) {
        if (data == null) {
            return "";
        }
        long minutos = (data.getTime() - System.currentTimeMillis()) / 60000L;
        return minutos < 0 ? "expirado" : duracao(minutos);
    }

    private static String duracao(long minutos) {
        if (minutos < 1) {
            return "agora";
        }
        if (minutos < 60) {
            return minutos + " min";
        }
        if (minutos < 24 * 60) {
            return (minutos / 60) + "h " + String.format("%02d", minutos % 60) + "min";
        }
        long dias = minutos / (24 * 60);
        return dias + (dias == 1 ? " dia" : " dias");
    }

}
