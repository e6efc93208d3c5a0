/*
 * A number-entry dialog loaded from FXML. initialize puts an on-screen Teclado keypad into the
 * Teclado pane, limits txtValor to numeric input through MaskFieldUtil, and makes the confirm
 * button close the window. Callers read the number through getValue or the raw field through
 * getEditor.
 */
package com.obdanix.components;

import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Modulo;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class NumberDialog extends Dialog<String> implements Initializable {
    
    @FXML
    private Button btnCancelar;
    
    @FXML
    private Button btnConfirmar;
    
    @FXML
    private TextField txtValor;
    
    @FXML
    private Label lblMensagem;
    
    @FXML
    private AnchorPane Teclado;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        Teclado.getChildren().add(new Teclado(0, 90, 85d));
        MaskFieldUtil.numericField(txtValor);
        
        btnConfirmar.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                
                // Closes the window through btnCancelar's scene, which is the scene that also
                // holds the confirm button.
                Modulo.fecharJanela(btnCancelar.getScene());
            }
        });
    }

    public TextField getEditor() {
        return txtValor;
    }
    
    public BigDecimal getValue() {
        // The BigDecimal constructor throws NumberFormatException on empty text or text outside
        // its syntax. "12.5" parses to 12.5, but "" or "12,5" throws.
        return new BigDecimal(txtValor.getText());
    }
    
}
