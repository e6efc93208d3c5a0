package com.rallato.controllers.components.validation;

import java.util.Objects;

/**
 * Resultado da validação de uma etapa.
 * Contém as informações de estado, quantidades e mensagem
 * para uso por controllers, labels e botões.
 */
public class ValidationResult {

    private final StepState state;
    private final int currentQuantity;
    private final int minQuantity;
    private final int maxQuantity;
    private final String message;

    /**
     * Construtor completo com mensagem customizada.
     */
    public ValidationResult(StepState state, int currentQuantity, int minQuantity, int maxQuantity, String message) {
        this.state = state;
        this.currentQuantity = currentQuantity;
        this.minQuantity = minQuantity;
        this.maxQuantity = maxQuantity;
        this.message = message;
    }

    /**
     * Construtor com geração automática de mensagem baseada no estado.
     */
    public ValidationResult(StepState state, int currentQuantity, int minQuantity, int maxQuantity) {
        // Builds the message from the same values stored in the fields, so the text cannot drift
        // from the quantities.
        this(state, currentQuantity, minQuantity, maxQuantity, 
             generateDefaultMessage(state, currentQuantity, minQuantity, maxQuantity));
    }

    /**
     * Gera mensagem padrão baseada no estado atual.
     * 
     * @param state Estado atual da etapa
     * @param currentQuantity Quantidade selecionada
     * @param minQuantity Quantidade mínima
     * @param maxQuantity Quantidade máxima
     * @return Mensagem descritiva para o usuário
     */
    private static String generateDefaultMessage(StepState state, int currentQuantity, int minQuantity, int maxQuantity) {
        switch (state) {
            case PENDING:
                // An empty optional step gets the skip hint instead of the selection rule.
                if (minQuantity == 0) {
                    return "Opcional - você pode pular esta etapa";
                }
                // A mandatory step with nothing selected shows the same prompt as an incomplete
                // one.
                return generateSelectionMessage(minQuantity, maxQuantity);
                
            case INCOMPLETE:
                return generateSelectionMessage(minQuantity, maxQuantity);
                
            case VALID:
                // The plural suffix is applied to both words, for example 2 gives "2 itens
                // selecionados".
                return String.format("✓ %d item%s selecionado%s",
                    currentQuantity,
                    currentQuantity == 1 ? "" : "s",
                    currentQuantity == 1 ? "" : "s");
                    
            case FULL:
                return String.format("✓ Máximo atingido (%d item%s)",
                    currentQuantity,
                    currentQuantity == 1 ? "" : "s");
                    
            // Reached only if StepState gains a constant not handled above.
            default:
                return "";
        }
    }

    /**
     * Gera mensagem de seleção baseada em min/max.
     */
    private static String generateSelectionMessage(int minQuantity, int maxQuantity) {
        // The single-choice case returns a fixed text before the general exact-count branch.
        if (minQuantity == 1 && maxQuantity == 1) {
            return "Selecione 1 opção";
        } else if (minQuantity == maxQuantity) {
            // The suffix builds the singular or plural ending; for example max=3 gives "Selecione
            // 3 opções".
            return String.format("Selecione %d opçõ%s",
                maxQuantity,
                maxQuantity == 1 ? "ão" : "es");
        } else {
            // The plural is chosen by max alone, so min=0, max=2 reads "Selecione de 0 até 2
            // opções".
            return String.format("Selecione de %d até %d opçõ%s",
                minQuantity,
                maxQuantity,
                maxQuantity == 1 ? "ão" : "es");
        }
    }

    // ==================== Getters ====================

    public StepState getState() {
        return state;
    }

    public int getCurrentQuantity() {
        return currentQuantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public String getMessage() {
        return message;
    }

    // ==================== Convenience methods ====================

    /**
     * Verifica se pode avançar para próxima etapa.
     */
    public boolean canAdvance() {
        return state.canAdvance();
    }

    /**
     * Verifica se pode selecionar mais itens.
     */
    public boolean canSelectMore() {
        return state.canSelectMore();
    }

    /**
     * Verifica se deve mostrar ícone de check.
     */
    public boolean showCheckIcon() {
        return state.showCheckIcon();
    }

    /**
     * Verifica se é uma etapa opcional.
     */
    public boolean isOptional() {
        // Same rule as StepValidator.isOptional, derived from the stored minimum.
        return minQuantity == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        ValidationResult that = (ValidationResult) o;
        
        // Every field takes part in equality, including the message, so equal states with
        // different text are not equal.
        return currentQuantity == that.currentQuantity &&
               minQuantity == that.minQuantity &&
               maxQuantity == that.maxQuantity &&
               state == that.state &&
               Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(state, currentQuantity, minQuantity, maxQuantity, message);
    }

    @Override
    public String toString() {
        return String.format("ValidationResult{state=%s, current=%d, min=%d, max=%d, message='%s'}",
            state, currentQuantity, minQuantity, maxQuantity, message);
    }
}
