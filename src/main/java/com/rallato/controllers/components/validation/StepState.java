/*
 * Classifies a selection step into four states, each carrying a Portuguese label for display; only
 * VALID and FULL allow advancing and show the check icon.
 */
package com.rallato.controllers.components.validation;

/**
 * Enum que define os possíveis estados de uma etapa na sidebar.
 */
public enum StepState {
    PENDING("Não iniciado"),
    INCOMPLETE("Incompleto"),
    VALID("Válido"),
    FULL("Máximo atingido");

    private final String description;

    StepState(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * PENDING and INCOMPLETE both block advancing.
     */
    public boolean canAdvance() {
        return this == VALID || this == FULL;
    }

    public boolean canSelectMore() {
        return this != FULL;
    }

    public boolean showCheckIcon() {
        return canAdvance();
    }
}
