/*
 * Wraps the address autocomplete in a VBox so it can be created in code and placed in other
 * layouts: the constructor loads the FXML with this VBox as its root and keeps the controller the
 * loader created, and each public method forwards to that controller.
 */
package com.rallato.components.autocomplete.wrapper;

import com.rallato.components.autocomplete.controllers.AddressAutocompleteController;
import com.obdanix.pojo.Endereco;

import java.io.IOException;
import java.util.function.Consumer;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.VBox;

public class AddressAutocomplete extends VBox {

    private AddressAutocompleteController controller;
    
    public AddressAutocomplete() {
        loadFXML();
    }
    
    private void loadFXML() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/AddressAutocomplete.fxml"));
            // Setting the root makes the FXML's nodes children of this VBox; the FXML must use an
            // fx:root element for this to load.
            loader.setRoot(this);
            loader.load();
            
            controller = loader.getController();
            
        } catch (IOException e) {
            // Load errors become unchecked, so the constructor needs no throws clause.
            throw new RuntimeException("Erro ao carregar AddressAutocomplete.fxml", e);
        }
    }
    
    // ==================== PUBLIC API ====================
    
    public void setOnAddressSelected(Consumer<Endereco> callback) {
        // Each forwarder does nothing when the FXML set no controller, and getText then returns an
        // empty string.
        if (controller != null) {
            controller.setOnAddressSelected(callback);
        }
    }
    
    public String getText() {
        return controller != null ? controller.getText() : "";
    }
    
    public void setText(String text) {
        if (controller != null) {
            controller.setText(text);
        }
    }
    
    public void clear() {
        if (controller != null) {
            controller.clear();
        }
    }
    
    public void setPromptText(String promptText) {
        if (controller != null) {
            controller.setPromptText(promptText);
        }
    }
    
    public AddressAutocompleteController getController() {
        return controller;
    }
    
    public void cleanup() {
        if (controller != null) {
            controller.cleanup();
        }
    }
}
