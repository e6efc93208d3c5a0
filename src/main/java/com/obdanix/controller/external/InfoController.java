/*
 * Shows a modal dialog whose body is the node placed in the static field before the view loads.
 * Escape on any direct child of the modal pane, or the close button, closes the window through
 * Modulo.fecharJanela.
 */
package com.obdanix.controller.external;

import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

public class InfoController implements Initializable {
    @FXML
    private AnchorPane conteudoModal;
    /**
     * Must be set before loading, because initialize adds it into conteudoModal.
     */
    public static Node node;
    @FXML
    private Button fecharDialog;
    @FXML
    private AnchorPane modal;

    @FXML
    private GridPane fuckiGrid;
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
      // Only direct children of modal get the Escape handler; nodes nested deeper do not get one
      // of their own.
      for(Node n:modal.getChildren()) {
          n.setOnKeyPressed(new EventHandler<KeyEvent>() {
              public void handle(KeyEvent event) {
                  if(event.getCode() == KeyCode.ESCAPE) {
                      Modulo.fecharJanela(conteudoModal.getScene());
                  }
              }
          });
      }
      
        conteudoModal.getChildren().add(node);
    }

    @FXML
    private void fecharDialog(ActionEvent event) {

            Modulo.fecharJanela(conteudoModal.getScene());
    }


}
