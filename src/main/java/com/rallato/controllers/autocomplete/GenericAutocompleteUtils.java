/*
 * Attaches database-backed autocomplete behavior to JavaFX TextFields and keeps at most one
 * behavior per field in a static registry. Every public factory overload funnels into one of two
 * full methods, one for text list entries and one for custom Node entries. Each returns the
 * behavior already registered for the field if there is one. Otherwise it builds, configures and
 * registers a new behavior and watches the field's scene. removeAutocomplete and cleanupAll tear
 * behaviors down with detachBehavior then cleanup. AdvancedConfig and QuickSetup layer fixed
 * setter values or composed display functions over these factories.
 */
package com.rallato.controllers.autocomplete;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.control.TextField;

public class GenericAutocompleteUtils {
    
    /**
     * Keyed by TextField instance; the wildcard lets fields with different item types share one
     * map, so every lookup casts back to GenericAutocompleteBehavior<T> unchecked. An entry lives
     * from creation until removeAutocomplete or cleanupAll, and its presence is what makes a
     * repeated make call return the old behavior.
     */
    private static final Map<TextField, GenericAutocompleteBehavior<?>> attachedBehaviors = new HashMap<>();
    
    /**
     * CASO 1: Autocomplete para String com display function
     * Display da lista = display do campo
     */
    public static <T> GenericAutocompleteBehavior<T> makeAutocomplete(TextField textField, 
                                                                     DatabaseSearchService<T> searchService,
                                                                     Function<T, String> displayFunction,
                                                                     Consumer<T> onItemSelected) {
        // Passes the same function for list and field text and no "register new" callback to the
        // six-argument overload.
        return makeAutocomplete(textField, searchService, displayFunction, displayFunction, onItemSelected, null);
    }
    
    /**
     * CASO 2: Autocomplete para String com funções diferentes para lista e campo
     * Ex: Lista mostra "Aracaju | SE", campo mostra apenas "Aracaju"
     */
    public static <T> GenericAutocompleteBehavior<T> makeAutocomplete(TextField textField,
                                                                     DatabaseSearchService<T> searchService,
                                                                     Function<T, String> listDisplayFunction,
                                                                     Function<T, String> fieldDisplayFunction,
                                                                     Consumer<T> onItemSelected) {
        // Delegates with a null onCadastrarNovo, so this behaves as the full overload without that
        // callback.
        return makeAutocomplete(textField, searchService, listDisplayFunction, fieldDisplayFunction, onItemSelected, null);
    }
    
    /**
     * CASO 3: Autocomplete completo para String com todos os parâmetros
     */
    public static <T> GenericAutocompleteBehavior<T> makeAutocomplete(TextField textField,
                                                                     DatabaseSearchService<T> searchService,
                                                                     Function<T, String> listDisplayFunction,
                                                                     Function<T, String> fieldDisplayFunction,
                                                                     Consumer<T> onItemSelected,
                                                                     Consumer<String> onCadastrarNovo) {
        
        // If the field already has a behavior it is returned as is; the search service, display
        // functions and callbacks passed in this call are ignored, not applied to it.
        if (attachedBehaviors.containsKey(textField)) {
            @SuppressWarnings("unchecked")
            GenericAutocompleteBehavior<T> existing = (GenericAutocompleteBehavior<T>) attachedBehaviors.get(textField);
            return existing;
        }
        
        // Only the list display function goes to the constructor; the field display function and
        // both callbacks are set next through the chained setters.
        GenericAutocompleteBehavior<T> behavior = new GenericAutocompleteBehavior<>(
                textField,
                searchService,
                listDisplayFunction
        );
        
        behavior.setTextFieldDisplayFunction(fieldDisplayFunction)
                .setOnItemSelected(onItemSelected)
                .setOnCadastrarNovo(onCadastrarNovo);
        
        applyDefaultStyleIfNeeded(textField);
        // Registering here is what hasAutocomplete, getBehavior and the duplicate check above see
        // from now on.
        attachedBehaviors.put(textField, behavior);
        
        // When the field's scene becomes null, for example because the field was removed from the
        // scene graph, the behavior is detached, cleaned up and dropped from the registry; putting
        // the field back into a scene does not reattach it, so a new make call is needed.
        textField.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene == null) {
                removeAutocomplete(textField);
            }
        });
        
        return behavior;
    }
    
    
    /**
     * CASO 4: Autocomplete para objetos complexos com custom node
     * Para casos onde você precisa mostrar objetos (Cidade, Cliente, Produto)
     * Lista mostra custom node, campo mostra função específica
     */
    public static <T> GenericAutocompleteBehavior<T> makeAutocompleteWithCustomNode(TextField textField,
                                                                                   DatabaseSearchService<T> searchService,
                                                                                   Function<T, Node> customNodeFunction,
                                                                                   Function<T, String> fieldDisplayFunction,
                                                                                   Consumer<T> onItemSelected) {
        // Delegates with no "register new" callback and no initial value.
        return makeAutocompleteWithCustomNode(textField, searchService, customNodeFunction, fieldDisplayFunction, onItemSelected, null, null);
    }
    
    /**
     * CASO 4B: Autocomplete para objetos complexos com custom node e valor inicial
     */
    public static <T> GenericAutocompleteBehavior<T> makeAutocompleteWithCustomNode(TextField textField,
                                                                                   DatabaseSearchService<T> searchService,
                                                                                   Function<T, Node> customNodeFunction,
                                                                                   Function<T, String> fieldDisplayFunction,
                                                                                   Consumer<T> onItemSelected,
                                                                                   T initialValue) {
        // Delegates with no "register new" callback; a non-null initial value becomes the field's
        // starting text.
        return makeAutocompleteWithCustomNode(textField, searchService, customNodeFunction, fieldDisplayFunction, onItemSelected, null, initialValue);
    }
    
    /**
     * CASO 5: Autocomplete para objetos complexos com custom node completo
     */
    public static <T> GenericAutocompleteBehavior<T> makeAutocompleteWithCustomNode(TextField textField,
                                                                                   DatabaseSearchService<T> searchService,
                                                                                   Function<T, Node> customNodeFunction,
                                                                                   Function<T, String> fieldDisplayFunction,
                                                                                   Consumer<T> onItemSelected,
                                                                                   Consumer<String> onCadastrarNovo,
                                                                                   T initialValue) {
        
        // Same reuse rule as the text variant: an existing behavior is returned untouched, so
        // initialValue is not applied to it either.
        if (attachedBehaviors.containsKey(textField)) {
            @SuppressWarnings("unchecked")
            GenericAutocompleteBehavior<T> existing = (GenericAutocompleteBehavior<T>) attachedBehaviors.get(textField);
            return existing;
        }
        
        // Para custom node, usar toString como função padrão da lista
        GenericAutocompleteBehavior<T> behavior = new GenericAutocompleteBehavior<>(
                textField,
                searchService,
                Object::toString
        );
        
        // The custom node function is set on the freshly built behavior before the field display
        // function and the callbacks.
        behavior.setCustomNodeDisplayFunction(customNodeFunction)
                .setTextFieldDisplayFunction(fieldDisplayFunction)
                .setOnItemSelected(onItemSelected)
                .setOnCadastrarNovo(onCadastrarNovo);
        
        applyDefaultStyleIfNeeded(textField);
        attachedBehaviors.put(textField, behavior);
        
        textField.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene == null) {
                removeAutocomplete(textField);
            }
        });
        
        // Only a non-null initial value sets text, taken from fieldDisplayFunction: a city whose
        // field display returns "Aracaju" starts the field as "Aracaju". This happens only on the
        // newly created path, after registration and the scene listener.
        if (initialValue != null) {
            behavior.setText(fieldDisplayFunction.apply(initialValue));
        }
        
        return behavior;
    }
    
    
    /**
     * Remove o autocomplete de um TextField específico
     */
    public static void removeAutocomplete(TextField textField) {
        // Removing first and acting only on a non-null result makes the call a no-op for fields
        // without a behavior and for repeated calls on the same field.
        GenericAutocompleteBehavior<?> behavior = attachedBehaviors.remove(textField);
        if (behavior != null) {
            // Detach runs before cleanup; cleanupAll keeps the same order.
            behavior.detachBehavior();
            behavior.cleanup();
        }
    }

    /**
     * True exactly while the field has a registry entry, from a make call until its removal.
     */
    public static boolean hasAutocomplete(TextField textField) {
        return attachedBehaviors.containsKey(textField);
    }
    
    /**
     * Obtém a instância de comportamento para um TextField específico
     */
    @SuppressWarnings("unchecked")
    public static <T> GenericAutocompleteBehavior<T> getBehavior(TextField textField) {
        // Returns null when the field has no behavior. The cast is unchecked and the caller
        // chooses T, so a mismatched T is not caught here but only where an item is used as that
        // type.
        return (GenericAutocompleteBehavior<T>) attachedBehaviors.get(textField);
    }
    
    // MÉTODOS PRIVADOS
    
    private static void applyDefaultStyleIfNeeded(TextField textField) {
    }
    
    // MÉTODOS UTILITÁRIOS
    
    /**
     * Remove todos os autocompletes (útil em cleanup geral)
     */
    public static void cleanupAll() {
        // Tears down every registered behavior and then empties the map in one step, rather than
        // calling removeAutocomplete per field, which would remove map entries during this
        // iteration.
        attachedBehaviors.values().forEach(behavior -> {
            behavior.detachBehavior();
            behavior.cleanup();
        });
        attachedBehaviors.clear();
    }
    
    
    // FACTORY METHODS PARA CONFIGURAÇÕES AVANÇADAS
    
    /**
     * Factory method para autocomplete com configurações avançadas
     */
    public static class AdvancedConfig {
        
        /**
         * These presets only change settings on an existing behavior and return what the chained
         * setters return; fastSearch passes 1, 200 and 20 to setMinCharacters, setSearchDelay and
         * setMaxResults.
         */
        public static <T> GenericAutocompleteBehavior<T> fastSearch(GenericAutocompleteBehavior<T> behavior) {
            return behavior.setMinCharacters(1).setSearchDelay(200).setMaxResults(20);
        }
        
        /**
         * Compared with fastSearch: more characters required, a longer delay and fewer results (3,
         * 800, 10).
         */
        public static <T> GenericAutocompleteBehavior<T> slowSearch(GenericAutocompleteBehavior<T> behavior) {
            return behavior.setMinCharacters(3).setSearchDelay(800).setMaxResults(10);
        }
        
        /**
         * Uses 2, 500 and 25 and also replaces the loading and no-results messages with
         * code-specific texts.
         */
        public static <T> GenericAutocompleteBehavior<T> codeSearch(GenericAutocompleteBehavior<T> behavior) {
            return behavior.setMinCharacters(2)
                          .setSearchDelay(500)
                          .setMaxResults(25)
                          .setLoadingMessage("Verificando código...")
                          .setNoResultsMessage("Código inválido");
        }
    }
    
    // PRESETS COMUNS PARA CASOS SIMILARES
    
    /**
     * Presets para configurações comuns
     */
    public static class QuickSetup {
        
        /**
         * Setup rápido para casos onde lista e campo mostram a mesma coisa
         */
        public static <T> GenericAutocompleteBehavior<T> byName(TextField textField,
                                                               DatabaseSearchService<T> searchService,
                                                               Function<T, String> nameExtractor,
                                                               Consumer<T> onSelected) {
            // Equivalent to CASO 1: one function drives both list and field text, with no
            // "register new" callback.
            return makeAutocomplete(textField, searchService, nameExtractor, nameExtractor, onSelected);
        }
        
        /**
         * Setup rápido para casos com formatação diferente (ex: "Cidade | Estado" na lista, só "Cidade" no campo)
         */
        public static <T> GenericAutocompleteBehavior<T> withCustomDisplay(TextField textField,
                                                                          DatabaseSearchService<T> searchService,
                                                                          Function<T, String> listDisplay,
                                                                          Function<T, String> fieldDisplay,
                                                                          Consumer<T> onSelected) {
            // The presets apply to whatever makeAutocomplete returns, so if the field already had
            // a behavior its min characters, delay and max results become 2, 300 and 15 even
            // though the new display functions were ignored.
            return makeAutocomplete(textField, searchService, listDisplay, fieldDisplay, onSelected)
                   .setMinCharacters(2)
                   .setSearchDelay(300)
                   .setMaxResults(15);
        }
        
        /**
         * Setup para códigos/SKUs (lista mostra "código - descrição", campo mostra o código)
         */
        public static <T> GenericAutocompleteBehavior<T> codeAndDescription(TextField textField,
                                                                           DatabaseSearchService<T> searchService,
                                                                           Function<T, String> codeExtractor,
                                                                           Function<T, String> descriptionExtractor,
                                                                           Consumer<T> onSelected) {
            // Example: code "A1" and description "Bolt" list as "A1 - Bolt" while the field shows
            // "A1"; a null from either extractor is concatenated as the text "null".
            Function<T, String> listDisplay = item -> codeExtractor.apply(item) + " - " + descriptionExtractor.apply(item);
            Function<T, String> fieldDisplay = codeExtractor;
            
            // The messages are set after creation, so the same overwrite-on-reuse rule as
            // withCustomDisplay applies.
            return makeAutocomplete(textField, searchService, listDisplay, fieldDisplay, onSelected)
                   .setLoadingMessage("Buscando códigos...")
                   .setNoResultsMessage("Código não encontrado");
        }
        
        /**
         * Setup para casos com ID numérico (mostra #ID na lista)
         */
        public static <T> GenericAutocompleteBehavior<T> withId(TextField textField,
                                                               DatabaseSearchService<T> searchService,
                                                               Function<T, Long> idExtractor,
                                                               Function<T, String> nameExtractor,
                                                               Consumer<T> onSelected) {
            // Example: id 42 and name "Bolt" list as "#42 Bolt" while the field shows "Bolt"; a
            // null id prints as "#null".
            Function<T, String> listDisplay = item -> "#" + idExtractor.apply(item) + " " + nameExtractor.apply(item);
            return makeAutocomplete(textField, searchService, listDisplay, nameExtractor, onSelected);
        }
        
        /**
         * Setup rápido para mostrar dois campos na lista (primário + secundário entre parênteses)
         */
        public static <T> GenericAutocompleteBehavior<T> multiField(TextField textField,
                                                                   DatabaseSearchService<T> searchService,
                                                                   Function<T, String> primaryField,
                                                                   Function<T, String> secondaryField,
                                                                   Consumer<T> onSelected) {
            Function<T, String> listDisplay = item -> {
                String primary = primaryField.apply(item);
                String secondary = secondaryField.apply(item);
                // The parenthesised part is added only for a non-null, non-empty secondary:
                // "Aracaju" with "SE" gives "Aracaju (SE)", with "" or null gives "Aracaju". A
                // null primary still prints as "null".
                return primary + (secondary != null && !secondary.isEmpty() ? " (" + secondary + ")" : "");
            };
            
            // The primary function doubles as the field display function.
            return makeAutocomplete(textField, searchService, listDisplay, primaryField, onSelected);
        }
        
        /**
         * Setup rápido para objetos complexos usando custom node
         */
        public static <T> GenericAutocompleteBehavior<T> withCustomCell(TextField textField,
                                                                       DatabaseSearchService<T> searchService,
                                                                       Function<T, Node> customNodeFunction,
                                                                       Function<T, String> fieldDisplay,
                                                                       Consumer<T> onSelected) {
            // Uses the five-argument custom node factory, so no initial value and no "register
            // new" callback, then the same 2, 300 and 15 presets as withCustomDisplay.
            return makeAutocompleteWithCustomNode(textField, searchService, customNodeFunction, fieldDisplay, onSelected)
                   .setMinCharacters(2)
                   .setSearchDelay(300)
                   .setMaxResults(15);
        }
    }
}
