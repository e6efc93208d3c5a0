/*
 * Keeps one autocomplete behavior per TextField in a static map, creating it on the first request
 * and returning the same instance afterwards. A new field gets the default styling only when it
 * has no inline style. A scene listener removes the behavior once the field leaves its scene.
 * removeAutocomplete and cleanupAll detach each behavior and shut down its scheduler.
 */
package com.rallato.controllers.delivery;

import com.obdanix.pojo.Endereco;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.scene.control.TextField;

/**
 * Utilitário para facilitar a criação de autocompletes em TextFields.
 * Centraliza configurações padrão.
 */
public class AutocompleteUtils {
    
    /**
     * Keyed by the TextField instance itself. HashMap is not synchronized, so every call here must
     * come from the same thread.
     */
    private static final Map<TextField, TextFieldAutocompleteBehavior> attachedBehaviors = new HashMap<>();
    
    /**
     * Versão mais simples - apenas configura o autocomplete.
     */
    public static TextFieldAutocompleteBehavior makeAddressAutocomplete(TextField textField) {
        return makeAddressAutocomplete(textField, null);
    }
    
    /**
     * Adiciona comportamento de autocomplete de endereço a um TextField.
     * 
     * @param textField Campo de texto
     * @param onAddressSelected Callback executado quando um endereço é selecionado (pode ser null)
     * @return Instância do comportamento criado
     */
    public static TextFieldAutocompleteBehavior makeAddressAutocomplete(
            TextField textField, 
            Consumer<Endereco> onAddressSelected) {
        
        // A repeated call for the same field returns the existing behavior. A null callback keeps
        // the previously set callback rather than clearing it.
        if (attachedBehaviors.containsKey(textField)) {
            TextFieldAutocompleteBehavior existing = attachedBehaviors.get(textField);
            if (onAddressSelected != null) {
                existing.setOnAddressSelected(onAddressSelected);
            }
            return existing;
        }
        
        TextFieldAutocompleteBehavior behavior = new TextFieldAutocompleteBehavior(textField);
        
        if (onAddressSelected != null) {
            behavior.setOnAddressSelected(onAddressSelected);
        }
        
        // Only unstyled fields get the default look, so an inline style set before this call is
        // kept as it is.
        if (textField.getStyle() == null || textField.getStyle().isEmpty()) {
            applyDefaultStyle(textField);
        }
        
        attachedBehaviors.put(textField, behavior);
        
        // When the field leaves its scene (newScene is null), the behavior is removed and its
        // scheduler shut down. If the field is shown again later, a new call here creates a fresh
        // behavior.
        textField.sceneProperty().addListener((obs, oldScene, newScene) -> {
            if (newScene == null) {
                removeAutocomplete(textField);
            }
        });
        
        return behavior;
    }
    
    public static void removeAutocomplete(TextField textField) {
        TextFieldAutocompleteBehavior behavior = attachedBehaviors.remove(textField);
        if (behavior != null) {
            behavior.detachBehavior();
            behavior.cleanup();
        }
    }
    
    public static boolean hasAutocomplete(TextField textField) {
        return attachedBehaviors.containsKey(textField);
    }
    
    public static TextFieldAutocompleteBehavior getBehavior(TextField textField) {
        return attachedBehaviors.get(textField);
    }
    
    private static void applyDefaultStyle(TextField textField) {
        textField.setStyle(
            "-fx-font-size: 14px; " +
            "-fx-padding: 12 16 12 16; " +
            "-fx-background-color: #ffffff; " +
            "-fx-background-radius: 8px; " +
            "-fx-border-color: #e1e5e9; " +
            "-fx-border-width: 1.5px; " +
            "-fx-border-radius: 8px; " +
            "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.08), 4, 0, 0, 1); " +
            "-fx-prompt-text-fill: #9ca3af;"
        );
        
        // On focus, the blue border and glow are appended to the current style. On blur, that
        // border is stripped and every dropshadow is rewritten to the default one, restoring the
        // base look.
        textField.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) {
                textField.setStyle(textField.getStyle() + 
                    "; -fx-border-color: #3b82f6; -fx-effect: dropshadow(gaussian, rgba(59,130,246,0.25), 8, 0, 0, 2);");
            } else {
                String style = textField.getStyle()
                    .replaceAll("; -fx-border-color: #3b82f6;", "")
                    .replaceAll("-fx-effect: dropshadow\\([^;]*\\);", 
                               "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.08), 4, 0, 0, 1);");
                textField.setStyle(style);
            }
        });
    }
    
    public static void cleanupAll() {
        attachedBehaviors.values().forEach(behavior -> {
            behavior.detachBehavior();
            behavior.cleanup();
        });
        attachedBehaviors.clear();
    }
}
