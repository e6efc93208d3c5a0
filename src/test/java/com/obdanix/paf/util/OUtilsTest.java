/*
 * Pins OUtils' money and date conversions with worked values. Output is Brazilian-style money with
 * R$, dot thousands and comma decimals, and dates both for screens and in SQL form. Input parsing
 * is checked for typed or displayed amounts, for formatting round trips, and for typed dates that
 * must be real calendar days.
 */
package com.obdanix.paf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import com.obdanix.teste.AmbienteTeste;

import org.junit.jupiter.api.Test;

/**
 * Money and dates as the screens, receipts and hand-written SQL show and read them.
 */
class OUtilsTest {

    /** Loaded first: a date that does not parse is logged under DIR_SISTEMA, the test's folder. */
    static final java.nio.file.Path DIR_SISTEMA = AmbienteTeste.DIR_SISTEMA;

    /**
     * 5 March 2024, 14:30:15, in the default time zone; the month constant avoids Calendar's
     * zero-based month numbers.
     */
    private static final Date DATA = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 15).getTime();

    @Test
    void moedaSaiEmReaisComDuasCasas() {
        // The third decimal is rounded away: 1234567.891 becomes 1.234.567,89.
        assertEquals("R$ 1.234.567,89", OUtils.formataParaMoeda(new BigDecimal("1234567.891")));
        assertEquals("R$ 0,01", OUtils.formataParaMoeda(new BigDecimal("0.005")), "half up");
        // The minus sign comes before the currency symbol.
        assertEquals("-R$ 12,30", OUtils.formataParaMoeda(new BigDecimal("-12.3")));
        assertEquals("R$ 0,00", OUtils.formataParaMoeda((BigDecimal) null));
        // false drops the R$ symbol, the form the monetary field mask shows.
        assertEquals("1.234,50", OUtils.formataParaMoeda(new BigDecimal("1234.5"), false));
        assertEquals("R$ 35,90", OUtils.formataParaMoeda(Double.valueOf(35.9)));
    }

    @Test
    void valorDigitadoOuMostradoVoltaAoNumero() {
        // Dot and comma are both accepted as the decimal separator when only one is present.
        for (String texto : new String[] {"R$ 1.234,56", "1.234,56", "1234,56", "1234.56"}) {
            assertEquals(0, new BigDecimal("1234.56").compareTo(OUtils.moneyToBigDecimal(texto)), texto);
        }
        // With two dots and no comma, the dots are thousand separators, giving 1234567.
        assertEquals(0, new BigDecimal("1234567").compareTo(OUtils.moneyToBigDecimal("1.234.567")));
        assertEquals(0, BigDecimal.ZERO.compareTo(OUtils.moneyToBigDecimal("")));
        assertEquals(0, BigDecimal.ZERO.compareTo(OUtils.moneyToBigDecimal((String) null)));
        for (String valor : new String[] {"1234.56", "-12.30", "0.00"}) {
            // Each value is formatted with R$ and parsed back; compareTo ignores scale differences
            // such as 0.00 against 0.
            assertEquals(0, new BigDecimal(valor).compareTo(OUtils.formataByMoeda(OUtils.formataParaMoeda(new BigDecimal(valor)))), valor);
        }
    }

    @Test
    void datasParaTelaESql() {
        assertEquals("05/03/2024", OUtils.formataData(DATA));
        assertEquals("05/03/2024 14:30:15", OUtils.formataDataTime(DATA));
        assertEquals("2024-03-05", OUtils.formataDataSQL(DATA));
        assertEquals("2024-03-05 14:30:15", OUtils.formataDataTimeSQL(DATA));
        // A null date gives an empty string for the screen form and null for the SQL form.
        assertEquals("", OUtils.formataData(null));
        assertNull(OUtils.formataDataSQL(null));
    }

    @Test
    void dataDigitadaSoValeQuandoExiste() {
        // 2024 is a leap year, so 29/02 parses.
        assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTime(), OUtils.getDateString("29/02/2024"));
        // 31/02 gives null rather than rolling over into March.
        assertNull(OUtils.getDateString("31/02/2024"));
        assertNull(OUtils.getDateString("2024-02-10"));
        assertNull(OUtils.getDateString(""));
    }
}
