/*
 * Builds input masks as TextFormatter filters. Each public method creates a filter lambda and
 * hands it to adicionarFiltro, which chains it after any filter the field already has. The
 * reformatting masks rewrite the whole field through substituirTudo. When masks are combined, the
 * order of calls matters: the filter added last sees the change the earlier ones produced.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.function.UnaryOperator;

import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TextFormatter;

/**
 * Input masks for text fields. Each adds a filter to the field's TextFormatter (keeping any filter
 * already there), so it applies to typing and to setText alike and masks can be combined, e.g.
 * numericField with maxField.
 */
public class MaskFieldUtil {

    /**
     * pt-BR symbols give a comma for decimals and a dot for grouping, as in 1.234,56.
     */
    private static final Locale PT_BR = new Locale("pt", "BR");

    /* ------------------------------------------------------------- dinheiro */

    /**
     * Amount typed as on a till: each digit enters from the right ("1", "12", "125" show 0,01,
     * 0,12, 1,25). Text set in one go is read as an amount, so setText("12.5") and
     * setText("R$ 12,50") both show "12,50".
     */
    public static void monetaryField(TextField campo) {
        adicionarFiltro(campo, filtroMonetario(""));
    }

    /**
     * As monetaryField, shown with the "R$ " prefix.
     */
    public static void novoMonetaryField(TextField campo) {
        adicionarFiltro(campo, filtroMonetario("R$ "));
    }

    /**
     * The amount shown in a monetary field, e.g. "R$ 1.234,56" gives 1234.56; zero when empty.
     */
    public static BigDecimal monetaryValueFromString(String valor) {
        return OUtils.moneyToBigDecimal(valor);
    }

    public static BigDecimal getMonetaryFieldValue(TextField campo) {
        return monetaryValueFromString(campo.getText());
    }

    private static UnaryOperator<TextFormatter.Change> filtroMonetario(String prefixo) {
        return change -> {
            // Caret and selection moves pass through unchanged; only edits are reformatted.
            if (!change.isContentChange()) {
                return change;
            }
            String novo = change.getControlNewText();
            // All non-digits are dropped, so the prefix, separators and minus sign never count as
            // digits.
            String digitos = novo.replaceAll("\\D", "");
            String formatado;
            // Without digits the field is cleared, so deleting the last digit leaves it blank
            // rather than 0,00.
            if (digitos.isEmpty()) {
                formatado = "";
            } else {
                boolean negativo = novo.trim().startsWith("-");
                // The change counts as text set whole when it replaces the full field with more
                // than one character. A single typed key, or an insertion in the middle, takes the
                // digit-shift path. Example: setText("12.5") replaces everything with four
                // characters and is parsed to 12.5, shown as 12,50. Typing 5 after 0,12 gives the
                // digits 0125, which move two places left to 1,25.
                boolean textoInteiro = change.getRangeStart() == 0 && change.getRangeEnd() == change.getControlText().length()
                        && change.getText().length() > 1;
                // The sign is stripped here and added back from negativo, so it is never doubled.
                BigDecimal valor = textoInteiro ? OUtils.moneyToBigDecimal(novo).abs() : new BigDecimal(digitos).movePointLeft(2);
                formatado = (negativo ? "-" : "") + prefixo
                        + new DecimalFormat("#,##0.00", new DecimalFormatSymbols(PT_BR)).format(valor);
            }
            return substituirTudo(change, formatado);
        };
    }

    /**
     * Rejects any value above maximo.
     */
    public static void maxValueField(TextField campo, BigDecimal maximo) {
        adicionarFiltro(campo, change -> {
            String novo = change.getControlNewText();
            // Empty text is always allowed, so the field can be cleared.
            if (novo.trim().isEmpty()) {
                return change;
            }
            try {
                // A value equal to maximo passes. If reading the amount throws
                // NumberFormatException, the change is rejected like a value above maximo.
                return OUtils.moneyToBigDecimal(novo).compareTo(maximo) > 0 ? null : change;
            } catch (NumberFormatException e) {
                return null;
            }
        });
    }

    /* ------------------------------------------------------------- números */

    public static void numericField(TextField campo) {
        // Only the inserted text is checked, so deletions, whose text is empty, always pass. A
        // paste holding any non-digit is rejected whole.
        adicionarFiltro(campo, change -> change.getText().matches("\\d*") ? change : null);
    }

    /**
     * Digits only, at most tamanho of them.
     */
    public static void numericField(TextField campo, Integer tamanho) {
        // numericField is added first, so maxField only sees changes made entirely of digits.
        numericField(campo);
        maxField(campo, tamanho);
    }

    public static void numericField09(TextField campo) {
        numericField(campo);
    }

    public static void mascaraNumeroInteiro(TextField campo) {
        numericField(campo);
    }

    public static void onlyDigitsValue(TextField campo) {
        numericField(campo);
    }

    /* --------------------------------------------------------------- texto */

    /**
     * At most tamanho characters; longer input is cut to fit.
     */
    public static void maxField(TextInputControl campo, Integer tamanho) {
        adicionarFiltro(campo, change -> {
            int excesso = change.getControlNewText().length() - tamanho;
            if (excesso <= 0) {
                return change;
            }
            // Otherwise the inserted text is cut from its end. For example, with tamanho 10 and 8
            // characters present, pasting "abcd" gives excesso 2 and inserts "ab". If the
            // insertion is shorter than the excess, as when the field already holds more than
            // tamanho, the change is refused.
            String texto = change.getText();
            if (texto.length() < excesso) {
                return null;
            }
            change.setText(texto.substring(0, texto.length() - excesso));
            // Caret and anchor move to the end of the shortened insertion, because the original
            // positions counted the removed characters.
            int pos = change.getRangeStart() + change.getText().length();
            change.setCaretPosition(pos);
            change.setAnchor(pos);
            return change;
        });
    }

    public static void fieldToUPPER(TextField campo) {
        adicionarFiltro(campo, change -> {
            // Upper-cases only the inserted text; text already in the field is left as it is.
            change.setText(change.getText().toUpperCase());
            return change;
        });
    }

    public static void UpperCaseField(TextField campo, Integer tamanho) {
        fieldToUPPER(campo);
        maxField(campo, tamanho);
    }

    /**
     * Serial keys: letters and digits in upper case, in groups of four joined by "-".
     */
    public static void serialTextField(TextField campo) {
        adicionarFiltro(campo, change -> {
            if (!change.isContentChange()) {
                return change;
            }
            // Anything not a letter or digit, including the dashes added earlier, is removed
            // before regrouping, so an edit in the middle regroups the whole key. For example,
            // "abcd1234x" becomes "ABCD-1234-X".
            String limpo = change.getControlNewText().toUpperCase().replaceAll("[^A-Z0-9]", "");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < limpo.length(); i++) {
                if (i > 0 && i % 4 == 0) {
                    sb.append('-');
                }
                sb.append(limpo.charAt(i));
            }
            return substituirTudo(change, sb.toString());
        });
    }

    /* -------------------------------------------------------------- máscaras */

    public static void cepField(TextField campo) {
        mascara(campo, "#####-###", "\\D");
    }

    public static void cpfField(TextField campo) {
        mascara(campo, "###.###.###-##", "\\D");
    }

    /**
     * CNPJ "00.000.000/0000-00"; the first twelve positions may be letters.
     */
    public static void cnpjField(TextField campo) {
        // The discard pattern keeps letters, and mascara upper-cases them.
        mascara(campo, "##.###.###/####-##", "[^0-9A-Za-z]");
    }

    /**
     * CPF mask up to eleven digits, CNPJ mask (letters allowed) beyond.
     */
    public static void cpfCnpjField(TextField campo) {
        adicionarFiltro(campo, change -> {
            if (!change.isContentChange()) {
                return change;
            }
            String limpo = change.getControlNewText().toUpperCase().replaceAll("[^0-9A-Z]", "");
            // Up to eleven characters, all digits, use the CPF mask. A twelfth character or any
            // letter switches to the CNPJ mask.
            String formatado = limpo.length() <= 11 && limpo.matches("\\d*")
                    ? Util.formataTexto(limpo, "###.###.###-##")
                    : Util.formataTexto(limpo, "##.###.###/####-##");
            return substituirTudo(change, formatado);
        });
    }

    /**
     * Phones as they are stored: "(11) 98765-4321" or "(11) 3456-7890".
     */
    public static void foneField(TextField campo) {
        adicionarFiltro(campo, change -> {
            if (!change.isContentChange()) {
                return change;
            }
            return substituirTudo(change, PhoneFormatter.format(change.getControlNewText()));
        });
    }

    public static void dataField(TextField campo) {
        mascara(campo, "##/##/####", "\\D");
    }

    public static void timeField(TextField campo) {
        mascara(campo, "##:##", "\\D");
    }

    private static void mascara(TextField campo, String padrao, String descartar) {
        adicionarFiltro(campo, change -> {
            if (!change.isContentChange()) {
                return change;
            }
            // Characters matching descartar are removed, and the rest, upper-cased, is laid into
            // padrao by Util.formataTexto.
            String limpo = change.getControlNewText().toUpperCase().replaceAll(descartar, "");
            return substituirTudo(change, Util.formataTexto(limpo, padrao));
        });
    }

    /* ----------------------------------------------------------------- base */

    private static TextFormatter.Change substituirTudo(TextFormatter.Change change, String texto) {
        // The change is widened to cover the whole current text, so the new text replaces
        // everything rather than being inserted at the caret. Caret and anchor both at the end
        // leave no selection.
        change.setRange(0, change.getControlText().length());
        change.setText(texto);
        change.setCaretPosition(texto.length());
        change.setAnchor(texto.length());
        return change;
    }

    private static void adicionarFiltro(TextInputControl campo, UnaryOperator<TextFormatter.Change> filtro) {
        TextFormatter<?> atual = campo.getTextFormatter();
        // A new TextFormatter is always installed, so only the filter of the old one, if any, is
        // carried over.
        UnaryOperator<TextFormatter.Change> anterior = atual == null ? null : atual.getFilter();
        if (anterior == null) {
            campo.setTextFormatter(new TextFormatter<>(filtro));
        } else {
            campo.setTextFormatter(new TextFormatter<>(change -> {
                TextFormatter.Change c = anterior.apply(change);
                // The earlier filter runs first. If it rejects the change by returning null, the
                // new filter is skipped; otherwise the new filter receives the change as the
                // earlier one left it.
                return c == null ? null : filtro.apply(c);
            }));
        }
    }

}
