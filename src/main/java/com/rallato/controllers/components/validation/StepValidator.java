package com.rallato.controllers.components.validation;

import com.obdanix.ECF.model.Pedido_item;

import java.math.BigDecimal;
import java.util.List;

import javafx.collections.ObservableList;

/**
 * Validador de etapas da interface de menu.
 * Centraliza a lógica de validação de seleções de itens.
 * 
 * Estados possíveis:
 * - PENDING: Nenhum item selecionado (etapa não iniciada)
 * - INCOMPLETE: Menos itens que o mínimo obrigatório
 * - VALID: Quantidade válida (atende mínimo, não atingiu máximo)
 * - FULL: Quantidade máxima atingida
 * Regras de seleção:
 * - min=1, max=1: Seleção única (radio)
 * - min=0, max=N: Seleção opcional com limite (checkbox) - aceita vazio
 * - min=N, max=N: Seleção obrigatória exata - bloqueia ao atingir limite
 * - min=0: Etapa opcional, pode avançar sem seleção
 * - min=1: Etapa obrigatória, não pode avançar sem seleção
 */
public class StepValidator {

    private final int minQuantity;
    private final int maxQuantity;

    /**
     * Cria um validador para uma etapa específica.
     * 
     * @param minQuantity Quantidade mínima de itens exigida (0 = opcional, 1+ = obrigatório)
     * @param maxQuantity Quantidade máxima de itens permitida (1 = radio, >1 = checkbox)
     */
    public StepValidator(int minQuantity, int maxQuantity) {
        // Rejects negative bounds up front so determineState can assume 0 <= min <= max.
        if (minQuantity < 0) {
            throw new IllegalArgumentException("Quantidade mínima não pode ser negativa");
        }
        if (maxQuantity < minQuantity) {
            throw new IllegalArgumentException("Quantidade máxima deve ser >= quantidade mínima");
        }

        this.minQuantity = minQuantity;
        this.maxQuantity = maxQuantity;
    }

    /**
     * Valida a seleção atual contra as regras da etapa.
     * 
     * @param selectedItems Lista de itens atualmente selecionados
     * @return ValidationResult com estado, quantidades e mensagem
     */
    public ValidationResult validate(ObservableList<Pedido_item> selectedItems) {
        // The total sums item quantities rather than counting items, so one item with quantity 3
        // counts as 3 against the limits.
        int currentQuantity = calculateTotalQuantity(selectedItems);
        StepState state = determineState(currentQuantity);
        
        return new ValidationResult(state, currentQuantity, minQuantity, maxQuantity);
    }

    /**
     * Calcula a quantidade total de itens selecionados.
     * 
     * @param selectedItems Lista de itens selecionados
     * @return Quantidade total (soma das quantidades de todos os itens)
     */
    private int calculateTotalQuantity(List<Pedido_item> selectedItems) {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return 0;
        }

        // Null quantities are skipped, and intValue truncates fractions, so 1.9 adds 1.
        return selectedItems.stream()
            .map(Pedido_item::getQuantidade)
            .filter(qty -> qty != null)
            .mapToInt(BigDecimal::intValue)
            .sum();
    }

    /**
     * Determina o estado da etapa baseado na quantidade selecionada.
     * 
     * @param currentQuantity Quantidade atual selecionada
     * @return Estado correspondente
     */
    private StepState determineState(int currentQuantity) {
        // Zero always yields PENDING, even when min is 0 or min equals max, so an empty optional
        // step never reports VALID.
        if (currentQuantity == 0) {
            return StepState.PENDING;
        }
        
        // Reaching the minimum is checked before the maximum, so with min=2, max=2 a total of 1 is
        // INCOMPLETE and 2 is FULL.
        if (currentQuantity < minQuantity) {
            return StepState.INCOMPLETE;
        }
        
        // With max=0 (allowed when min=0) any positive total is FULL, and the check does not
        // separate hitting the limit from exceeding it.
        if (currentQuantity >= maxQuantity) {
            return StepState.FULL;
        }
        
        return StepState.VALID;
    }

    /**
     * Verifica se esta etapa é configurada para seleção única (radio).
     * 
     * @return true se min=1 e max=1
     */
    public boolean isRadioSelection() {
        // Radio mode needs exactly min=1 and max=1; min=0, max=1 is not treated as radio.
        return minQuantity == 1 && maxQuantity == 1;
    }

    /**
     * Verifica se esta etapa é opcional (pode avançar sem seleção).
     * 
     * @return true se minQuantity == 0
     */
    public boolean isOptional() {
        return minQuantity == 0;
    }

    /**
     * Verifica se esta etapa permite seleção múltipla.
     * 
     * @return true se maxQuantity > 1
     */
    public boolean allowsMultipleSelection() {
        // Holds for any max above 1, whatever the minimum is.
        return maxQuantity > 1;
    }

    /**
     * Verifica se ainda é possível adicionar mais itens.
     * 
     * @param currentQuantity Quantidade atual
     * @return true se currentQuantity < maxQuantity
     */
    public boolean canSelectMore(int currentQuantity) {
        return currentQuantity < maxQuantity;
    }

    /**
     * Verifica se o limite máximo foi atingido.
     * 
     * @param currentQuantity Quantidade atual
     * @return true se currentQuantity >= maxQuantity
     */
    public boolean shouldDisableUnselected(int currentQuantity) {
        // Same test as FULL in determineState; callers use it to disable the items that are not
        // yet selected once the limit is reached.
        return currentQuantity >= maxQuantity;
    }

    /**
     * Retorna a quantidade mínima exigida.
     */
    public int getMinQuantity() {
        return minQuantity;
    }

    /**
     * Retorna a quantidade máxima permitida.
     */
    public int getMaxQuantity() {
        return maxQuantity;
    }

    @Override
    public String toString() {
        return String.format("StepValidator{min=%d, max=%d}", minQuantity, maxQuantity);
    }
}
