/*
 * Controller for a dialog where the user pastes or types a code and can open a link. The caller
 * sets the link and the stage, and reads the field text through getOutput. initialize and setLink
 * both write the link into the button, so the text is right whichever runs last.
 */
package com.obdanix.components;

import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;

/**
 * FXML Controller class
 */
public class InputIfoodCodeController implements Initializable {
    
    final Clipboard clipboard =Clipboard.getSystemClipboard();

    @FXML  
    private TextField inputCodigo;

    @FXML
    private Button link;       
    
    private Stage dialogStage;
    
    private String link2;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // initialize runs while the FXML is loading, before setLink can be called, so the link
        // button's text is set again on a later pulse.
        Platform.runLater(() -> {    
            link.setText(link2);
        });
    }    
    
    @FXML
    private void controlV(ActionEvent event){
        // Takes the system clipboard's text content. When the clipboard holds no string, getString
        // returns null.
        inputCodigo.setText(clipboard.getString());
    }
    
    @FXML
    private void confirmarCodigo(ActionEvent event){ 
        
        System.out.println("CODIGO CAPTURADO "+inputCodigo.getText());
        
        dialogStage.close();                
    }  
    
    @FXML
    private void abrirLink(ActionEvent event){     
        OUtils.openWebpage(link2);           
    }
    
    /**
     * Reads the field live, so it returns whatever is typed, however the dialog was closed.
     */
    public String getOutput() {
        return inputCodigo.getText();
    }
    
    /**
     * Needs the FXML to be loaded first, because it writes straight into the injected link button.
     */
    public void setLink(String link){
        this.link2 = link;
        this.link.setText(link);
    }
    
    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }
    
}
