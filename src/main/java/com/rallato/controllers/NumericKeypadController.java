/*
 * On-screen keypad that types digits and a comma into whichever text input holds focus in the same
 * scene as the title label. When the view loads, initialize gives every digit and comma button its
 * character as user data. On a click, the handlers find the focus owner through the title label's
 * scene and then edit that control's text directly at the caret. When no text input has focus,
 * every key does nothing, and any failure is only printed to standard error.
 */
package com.rallato.controllers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class NumericKeypadController implements Initializable {

    @FXML
    private Label lblTitle;
    
    @FXML
    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    
    @FXML
    private Button btnComma, btnBackspace, btnClear;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        setupKeypad();
    }
    
    /**
     * Defaults are written only where user data is null, so a value already set in FXML wins.
     * onKeyPressed depends on every digit button and the comma button carrying non-null user data.
     */
    private void setupKeypad() {
        if (btn0.getUserData() == null) btn0.setUserData("0");
        if (btn1.getUserData() == null) btn1.setUserData("1");
        if (btn2.getUserData() == null) btn2.setUserData("2");
        if (btn3.getUserData() == null) btn3.setUserData("3");
        if (btn4.getUserData() == null) btn4.setUserData("4");
        if (btn5.getUserData() == null) btn5.setUserData("5");
        if (btn6.getUserData() == null) btn6.setUserData("6");
        if (btn7.getUserData() == null) btn7.setUserData("7");
        if (btn8.getUserData() == null) btn8.setUserData("8");
        if (btn9.getUserData() == null) btn9.setUserData("9");
        if (btnComma.getUserData() == null) btnComma.setUserData(",");
    }
    
   
    @FXML
    private void onKeyPressed(ActionEvent event) {
        // The event source is taken to be a Button whose user data holds its character, for
        // example "7" for btn7 after setupKeypad has run.
        Button button = (Button) event.getSource();
        String character = button.getUserData().toString();
        
        TextInputControl focusedField = getFocusedTextField();
        if (focusedField != null) {
            simulateKeyPress(focusedField, character);
        }
    }
    
    @FXML
    private void onBackspacePressed(ActionEvent event) {
        TextInputControl focusedField = getFocusedTextField();
        if (focusedField != null) {
            simulateBackspace(focusedField);
        }
    }
    
    @FXML
    private void onClearPressed(ActionEvent event) {
        TextInputControl focusedField = getFocusedTextField();
        if (focusedField != null) {
            // Empties the whole field, whatever the caret position or selection.
            focusedField.clear();
        }
    }
    
    /**
     * The lookup goes through lblTitle's scene, so only fields in the keypad's own scene are
     * reachable. The result is null when the label is not in a scene yet or focus is on a non-text
     * node. Any exception is logged and also gives null.
     */
    private TextInputControl getFocusedTextField() {
        try {
            Scene scene = lblTitle.getScene();
            if (scene == null) return null;
            
            Node focusedNode = scene.getFocusOwner();
            if (!(focusedNode instanceof TextInputControl)) return null;
            
            return (TextInputControl) focusedNode;
        } catch (Exception e) {
            System.err.println("Erro ao obter campo focado: " + e.getMessage());
            return null;
        }
    }
    
    private void simulateKeyPress(TextInputControl field, String character) {
        try {
            // Simular digitação via API de texto
            int caretPosition = field.getCaretPosition();
            String currentText = field.getText();
            
            // Evitar duplicação de vírgula
            if (",".equals(character) && currentText.contains(",")) {
                return;
            }
            
            // The character is inserted at the caret and any selection is left in place. With text
            // "125" and the caret at 1, pressing "0" gives "1025" and the caret is placed at 2.
            String newText = currentText.substring(0, caretPosition) + 
                           character + 
                           currentText.substring(caretPosition);
            
            field.setText(newText);
            field.positionCaret(caretPosition + 1);
            
        } catch (Exception e) {
            System.err.println("Erro ao simular tecla: " + e.getMessage());
        }
    }
    
    private void simulateBackspace(TextInputControl field) {
        try {
            int caretPosition = field.getCaretPosition();
            // At caret 0 nothing happens. Otherwise the character before the caret is removed:
            // "1025" with the caret at 2 becomes "125" with the caret at 1.
            if (caretPosition > 0) {
                String currentText = field.getText();
                String newText = currentText.substring(0, caretPosition - 1) + 
                               currentText.substring(caretPosition);
                field.setText(newText);
                field.positionCaret(caretPosition - 1);
            }
        } catch (Exception e) {
            System.err.println("Erro ao simular backspace: " + e.getMessage());
        }
    }
    
    /**
     * Alternativa: Disparar eventos de teclado reais
     */
    private void simulateRealKeyEvent(TextInputControl field, String character) {
        // Fires a KEY_PRESSED event at the field instead of editing its text. Characters that
        // getKeyCodeForCharacter cannot map are skipped without an event.
        try {
            KeyCode keyCode = getKeyCodeForCharacter(character);
            if (keyCode != null) {
                // Criar e disparar eventos de teclado
                KeyEvent keyEvent = new KeyEvent(
                    KeyEvent.KEY_PRESSED,
                    character,
                    character,
                    keyCode,
                    false, false, false, false
                );
                
                field.fireEvent(keyEvent);
            }
        } catch (Exception e) {
            System.err.println("Erro ao simular evento de teclado: " + e.getMessage());
        }
    }
    
    /**
     * Mapear caracteres para KeyCodes
     */
    private KeyCode getKeyCodeForCharacter(String character) {
        // Only the ten digits, comma and period map to a key code; anything else, the empty string
        // included, returns null.
        switch (character) {
            case "0": return KeyCode.DIGIT0;
            case "1": return KeyCode.DIGIT1;
            case "2": return KeyCode.DIGIT2;
            case "3": return KeyCode.DIGIT3;
            case "4": return KeyCode.DIGIT4;
            case "5": return KeyCode.DIGIT5;
            case "6": return KeyCode.DIGIT6;
            case "7": return KeyCode.DIGIT7;
            case "8": return KeyCode.DIGIT8;
            case "9": return KeyCode.DIGIT9;
            case ",": return KeyCode.COMMA;
            case ".": return KeyCode.PERIOD;
            default: return null;
        }
    }
    
    /**
     * Método para definir o título do teclado
     */
    public void setTitle(String title) {
        // The null check keeps a call made before FXML injection from failing.
        if (lblTitle != null) {
            lblTitle.setText(title);
        }
    }
    
    /**
     * Método para focar no campo
     */
    public void focusField(TextInputControl field) {
        if (field != null) {
            // Making the field the focus owner means later key presses edit it, as long as it is
            // in the keypad's scene.
            field.requestFocus();
        }
    }
    
    /**
     * Verificar se existe um campo com foco
     */
    public boolean hasFocusedField() {
        return getFocusedTextField() != null;
    }
    
    /**
     * Obter o texto atual do campo focado
     */
    public String getFocusedFieldText() {
        TextInputControl field = getFocusedTextField();
        // Returns "" both when nothing has focus and when the focused field is empty. Use
        // hasFocusedField to tell the two apart.
        return field != null ? field.getText() : "";
    }
}
