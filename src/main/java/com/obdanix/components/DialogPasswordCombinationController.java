/*
 * Lets a user type a numeric id, looks that user up, and builds one button for each character of
 * the user's combination password. Each button is labelled with the real character and a random
 * decoy, and the buttons are shuffled so their screen order does not give away the password order.
 * Each click appends that button's real character to currentPassword, and the output label shows
 * one asterisk per click. verificar copies the built string into resultado and closes the stage,
 * while cancelar leaves resultado null. setDialogStage must be called before either handler runs.
 */
package com.obdanix.components;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class DialogPasswordCombinationController implements Initializable{
    
    private List<String> passwordsAvailable =  new ArrayList<>(); 
    
    /**
     * Stays null until buscarUsuario finds a user; montarGrid dereferences it, so it must only run
     * after a successful lookup.
     */
    private Usuario currentUser= null;
    /**
     * Collects the real characters in click order across all button presses; verificar turns it
     * into the result.
     */
    private StringBuilder currentPassword = new StringBuilder();
    
        
    /**
     * A null value means the dialog was cancelled or never confirmed; callers read it through
     * getResultado after the stage closes.
     */
    private String resultado = null;    
                
    private Stage dialogStage;
    
    @FXML
    public TextField iptCode;
    
    
    @FXML
    public HBox combinations;                 
    
    
    @FXML
    public Label output;
    
    @FXML
    public Label labelNotFound;
    
    @FXML
    public JFXButton btnCancelar;
    
    @FXML
    public JFXButton btnVerificar;
    
                 
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {   
                
                iptCode.focusedProperty().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        System.out.println(newValue);
                    }
                });
                
            }
        }); 
    }   
    
    @FXML
    public void onEnterCode(KeyEvent event){
       // Only Enter with non-empty text triggers a lookup. Text that is not an integer still
       // reaches Integer.parseInt in buscarUsuario, which throws NumberFormatException.
       if(event.getCode() == KeyCode.ENTER){
           if (!iptCode.getText().isEmpty()) {
                buscarUsuario();
            } 
       }
    }
    
    @FXML
    public void verificar(ActionEvent event){
        
        // The result is the characters in the order they were clicked. For example, pressing the
        // buttons for 'a' and then '7' gives "a7".
        resultado = currentPassword.toString();
        
        dialogStage.close();
    }
    
    @FXML
    public void cancelar(ActionEvent event){
        
        resultado = null;
        
        dialogStage.close();
    }                                
    
    
    public void montarGrid(){
        // Clearing first makes a second lookup replace the previous user's buttons instead of
        // adding to them.
        combinations.getChildren().clear();        
        // If the user has no combination password, the call on a null value throws, and
        // buscarUsuario's catch turns that into the "not configured" alert.
        combinations.getChildren().addAll(createButton(currentUser.getSuper_senha().toCharArray()));    
    }
    
    
    private List<JFXButton> createButton(char[] c){
        
        List<JFXButton> saida = new ArrayList<>();
        
        // i is the character's position in the password and sets which side the real character
        // appears on. For "ab", the buttons read "a ou X" and "Y ou b", where X and Y are random.
        int i = 0;
        for (char x: c) {
            // each button shows the real character next to a random decoy, alternating the side
            String val = (i % 2 == 0) ?  String.valueOf(x)+" ou "+ OUtils.randomCharacter(1)  : OUtils.randomCharacter(1)+" ou "+String.valueOf(x);
            JFXButton button = new JFXButton(val);
            button.setFocusTraversable(false);
            // The handler captures x, so a press always appends the real character, whichever of
            // the two shown characters the user meant.
            button.setOnAction(event -> {
                currentPassword.append(String.valueOf(x));                
                getOutput();            
            });
            button.setStyle("-fx-background-color: #00a0f5; -fx-font-weight: bold");
            button.setTextFill(Paint.valueOf("fff"));
            button.setFont(Font.font(18));
            button.setPrefSize(100, 100);
                        
            saida.add(button);
                        
            i++;
        }
        
        // The shuffle runs after the labels are built, so the left/right alternation follows
        // password position while the on-screen order is random.
        Collections.shuffle(saida);
        
        return saida;
    }
    
    
    private void buscarUsuario() {
               
        // A null result means no user has that id, and only the not-found label is shown.
        currentUser = SessaoController.defaultDao.usuarioService.getByID(Integer.parseInt(iptCode.getText()), new Usuario());
        
        if (currentUser == null) {
            labelNotFound.setVisible(true);
        } else {

            labelNotFound.setVisible(false);
            try {
                montarGrid();
            } catch (Exception e) {
                MetreMessage.dialogAlert("Este usuário não está configurado para este padrão de senha!", null, null);
            }
        }
    }
    
    /**
     * Rebuilds the mask from the current length on every click. Three clicks show "***".
     */
    private void getOutput(){
        StringBuilder sb = new StringBuilder(); 
        System.out.println("currentPassword "+currentPassword);
        for (int i = 0; i < currentPassword.length(); i++) {
            sb.append("*");
        }
        
        System.out.println(sb.toString());                
        output.setText(sb.toString());   
    }

    public String getResultado() {
        return resultado;
    }
    
    public Stage getDialogStage() {
        return dialogStage;
    }

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }
    
    
    
}
