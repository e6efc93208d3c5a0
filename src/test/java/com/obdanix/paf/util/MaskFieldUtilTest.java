/*
 * Runs MaskFieldUtil's monetary and CPF/CNPJ masks on real TextFields inside the JavaFX thread,
 * feeding them one keystroke at a time or with setText. It checks the text each mask shows and
 * that OUtils, PagamentoController's hand parsing and ValidadorCPFeCNPJ read that text back to the
 * intended values.
 */
package com.obdanix.paf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import com.obdanix.teste.AmbienteTeste;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/**
 * The masks the payment and registration screens put on their fields, and the values the screens
 * then read from them.
 */
class MaskFieldUtilTest {

    /**
     * Each character is inserted at the end separately, so the mask reacts after every keystroke
     * as it would while typing.
     */
    private static void digitar(TextField campo, String teclas) {
        for (char c : teclas.toCharArray()) {
            campo.insertText(campo.getLength(), String.valueOf(c));
        }
    }

    @Test
    void campoMonetarioEntraComoNoCaixaELeDeVolta() throws Exception {
        // Controls run on the FX thread; each block returns null because naThreadFx takes a
        // value-returning lambda.
        AmbienteTeste.naThreadFx(() -> {
            TextField campo = new TextField();
            MaskFieldUtil.monetaryField(campo);
            digitar(campo, "125");
            // Digits fill from the cents: 125 shows as 1,25, and three more zeros give 125000
            // cents, shown as 1.250,00.
            assertEquals("1,25", campo.getText());
            digitar(campo, "000");
            assertEquals("1.250,00", campo.getText());
            campo.deleteText(campo.getLength() - 1, campo.getLength());
            // Removing the last digit leaves 12500 cents, shown as 125,00.
            assertEquals("125,00", campo.getText());
            // FormasRecebimentoView fills the field with the amount due, shown with the symbol
            campo.setText(OUtils.formataParaMoeda(new BigDecimal("1234.5")));
            assertEquals("1.234,50", campo.getText());
            assertEquals(0, new BigDecimal("1234.50").compareTo(OUtils.formataByMoeda(campo.getText())));
            // PagamentoController reads the field by hand
            assertEquals(0, new BigDecimal("1234.50").compareTo(new BigDecimal(campo.getText().replace(".", "").replace(",", "."))));
            campo.setText("12.5");
            // Text with a dot decimal set by code is read as 12.5, not as the digits 125, which
            // would show as 1,25.
            assertEquals("12,50", campo.getText());
            return null;
        });
    }

    @Test
    void campoCpfCnpjMascaraEValida() throws Exception {
        AmbienteTeste.naThreadFx(() -> {
            TextField campo = new TextField();
            MaskFieldUtil.cpfCnpjField(campo);
            digitar(campo, "52998224725");
            // Eleven digits take the CPF mask; three more switch to the CNPJ mask.
            assertEquals("529.982.247-25", campo.getText());
            assertTrue(ValidadorCPFeCNPJ.isValidCPF(campo.getText()));
            digitar(campo, "123");
            assertEquals("52.998.224/7251-23", campo.getText());
            campo.setText("12abc34501de35");
            // Letters are upper-cased and kept in the CNPJ mask, and the validator accepts this
            // alphanumeric value.
            assertEquals("12.ABC.345/01DE-35", campo.getText());
            assertTrue(ValidadorCPFeCNPJ.isValidCNPJ(campo.getText()));
            return null;
        });
    }
}
