/*
 * FXML controller that holds a generic value and a query string in public fields; initialize does
 * nothing, and the getter and setter only read and replace value.
 */
package com.obdanix.components;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class ComponentAutoCompleteController<T> implements Initializable{
    public T value;
    public String sqlQuery;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
    
}
