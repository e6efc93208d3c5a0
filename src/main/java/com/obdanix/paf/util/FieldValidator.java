package com.obdanix.paf.util;

import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

/**
 * Utilitario de validacao de campos com feedback visual (borda verde/vermelha).
 *
 * Estado default: campo incompleto volta a DEFAULT_STYLE (sem estilo inline).
 */
public class FieldValidator {

    private static final String VALID_STYLE = "-fx-border-color: #28a745; -fx-border-width: 2px;";
    private static final String INVALID_STYLE = "-fx-border-color: #dc3545; -fx-border-width: 2px;";
    private static final String DEFAULT_STYLE = "";

    /**
     * Valida o campo de documento:
     * - enquanto tem < 11 caracteres: sem borda, sem tooltip
     * - a partir de 11 caracteres: valida como CPF/CNPJ e mostra o resultado
     */
    public static Boolean validateDocument(TextField field) {
        String text = field.getText();
        // Letters are counted toward the 11, so alphanumeric CNPJ is seen as reaching the
        // threshold.
        String numbers = text.replaceAll("[^0-9A-Za-z]", "");

        // Aguarda os 11 dígitos mínimos antes de definir se é CPF ou CNPJ.
        // Não exibimos borda vermelha nem tooltip aqui.
        if (numbers.length() < 11) {
            field.setStyle(DEFAULT_STYLE);
            field.setTooltip(null);
            return false;
        }

        // >= 11 dígitos: valida o documento
        boolean valid = ValidadorCPFeCNPJ.isCPForCNPJValid(text);
        if (valid) {
            field.setStyle(VALID_STYLE);
            field.setTooltip(new Tooltip("✓ Documento válido"));
            return true;
        } else {
            field.setStyle(INVALID_STYLE);
            field.setTooltip(new Tooltip("✗ Documento inválido"));
            return false;
        }
    }

    /**
     * Valida campo de telefone.
     * Inválido só aparece após 10+ dígitos (número incompleto = default, sem borda/tooltip).
     * Campo vazio ou 1-9 dígitos → DEFAULT silencioso.
     */
    public static Boolean validatePhone(TextField field) {
        String text = field.getText();
        String numbers = text.replaceAll("\\D", "");

        // Campo vazio ou número ainda incompleto (< 10 dígitos): silêncio total.
        if (numbers.length() < 10) {
            field.setStyle(DEFAULT_STYLE);
            field.setTooltip(null);
            return false;
        }

        // Chegou a 10+ dígitos: mostra válido ou erro
        if (PhoneFormatter.isValid(text)) {
            field.setStyle(VALID_STYLE);
            field.setTooltip(new Tooltip("✓ Telefone válido"));
            return true;
        } else {
            field.setStyle(INVALID_STYLE);
            field.setTooltip(new Tooltip("✗ Telefone inválido"));
            return false;
        }
    }
}
