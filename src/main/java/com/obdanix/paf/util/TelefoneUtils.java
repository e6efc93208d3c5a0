package com.obdanix.paf.util;

import javafx.scene.control.TextField;

/**
 * Phone helpers for text fields.
 */
public class TelefoneUtils {

    /**
     * Rewrites the phone in the field in the stored form, e.g. "11987654321" becomes
     * "(11) 98765-4321" (see OUtils.formataTelefone). An empty field is left alone.
     */
    public static void formatFoneNumber(TextField campo) {
        String texto = campo.getText();
        if (texto != null && !texto.trim().isEmpty()) {
            campo.setText(OUtils.formataTelefone(texto));
            campo.positionCaret(campo.getText().length());
        }
    }

}
