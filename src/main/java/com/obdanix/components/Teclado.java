/*
 * Builds a numeric on-screen keypad as a GridPane whose digit, point, clear and Enter buttons type
 * into whichever text control owns the focus in the scene at click time. The constructor sizes,
 * styles and places the buttons, choosing the bottom row from a type code, and then calls events
 * to attach the handlers. The digit and point handlers go through processaTecladoVirtual, which
 * looks up the scene's focus owner on each click, so one keypad serves any TextField,
 * PasswordField or TextArea without being told which. The buttons are kept out of focus traversal,
 * so clicking them never moves focus away from the field being typed into.
 */
package com.obdanix.components;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

/*
 * Cria um teclado calculadora
 * 
 * 
 * Tipos :
 * 1 numeros e botao enter
 * 2 numeros e ponto
 * 3 numeros e ponto
 * 4 apenas numeros, sem o botao C
 * outros: numeros, ponto e botao enter
 */

public final class Teclado extends GridPane {
        /**
         * There is one button per digit; the constructor places each one in the grid, and events
         * gives each a handler that appends the button's own label character.
         */
        private final Button btnOne = new Button("1");
        private final Button btnTwo = new Button("2");
        private final Button btnTree = new Button("3");
       
        private final Button btnFour = new Button("4");
        private final Button btnFive = new Button("5");
        private final Button btnSix = new Button("6");
        
        private final Button btnSeven = new Button("7");
        private final Button btnEigth = new Button("8");
        private final Button btnNine = new Button("9");
        private final Button btnZero = new Button("0");
        
        /**
         * The point, clear and Enter keys are added to the grid only for some type codes; the
         * switch in the constructor decides which of them appear.
         */
        private final Button btnPoint = new Button(".");
        private final Button btnClear = new Button("C");
        private final Button btnEnter = new Button("Enter");
        private final Button btnBackspace = new Button("X");
        
        /**
         * This is an alias for this, so every layout call below acts on the keypad pane itself.
         */
        GridPane calculadora = this;
    
     
        /**
         * type selects the bottom-row layout, while widthButton and heightButton become the
         * preferred size of every button; the constructor finishes by calling events to wire the
         * clicks.
         */
        public Teclado(int type,int widthButton,double heightButton){
         
            //os botoes nao recebem o foco, que fica no campo de texto
            btnOne.setFocusTraversable(false);
            btnTwo.setFocusTraversable(false);
            btnTree.setFocusTraversable(false);
         
            btnFour.setFocusTraversable(false);
            btnFive.setFocusTraversable(false);
            btnSix.setFocusTraversable(false);
         
            btnSeven.setFocusTraversable(false);
            btnEigth.setFocusTraversable(false);
            btnNine.setFocusTraversable(false);
            btnZero.setFocusTraversable(false);
         
            btnPoint.setFocusTraversable(false);
            btnClear.setFocusTraversable(false);   
            btnEnter.setFocusTraversable(false);
            btnBackspace.setFocusTraversable(false);
               
         //pref size    
            btnOne.setPrefSize(widthButton, heightButton);
            btnTwo.setPrefSize(widthButton, heightButton);
            btnTree.setPrefSize(widthButton, heightButton);
           
            btnFour.setPrefSize(widthButton, heightButton);
            btnFive.setPrefSize(widthButton, heightButton);
            btnSix.setPrefSize(widthButton, heightButton);
           
            btnSeven.setPrefSize(widthButton, heightButton);
            btnEigth.setPrefSize(widthButton, heightButton);
            btnNine.setPrefSize(widthButton, heightButton);
            btnZero.setPrefSize(widthButton, heightButton);
           
            btnPoint.setPrefSize(widthButton, heightButton);
            btnClear.setPrefSize(widthButton, heightButton); 
            btnEnter.setPrefSize(widthButton, heightButton);
            btnBackspace.setPrefSize(widthButton, heightButton);
            
               
            // Every button except Enter gets a fixed 25-point font, because btnEnter is not in
            // this list and keeps the default font.
            toFont(btnOne,btnTwo,btnTree,
                    btnFour,btnFive,btnSix,
                    btnSeven,btnEigth,btnNine,
                    btnZero,btnPoint,btnClear,
                    btnBackspace);
            
            //styleClass principal
            addClass("btn-theme-j",btnOne,btnTwo,btnTree,
                    btnFour,btnFive,btnSix,
                    btnSeven,btnEigth,btnNine,
                    btnZero,btnPoint);
            
            //Styleclass especiais
            addClass("btn-success-j",btnEnter);  
            addClass("btn-warning",btnClear);   
         
            // The minimum size of 200 by 200 keeps the pane from being laid out smaller than that,
            // even when the buttons' preferred sizes add up to less.
            calculadora.setMinHeight(200);
            calculadora.setMinWidth(200);
         
            calculadora.setVgap(2);
            calculadora.setHgap(2);
            
            //linha 3
            calculadora.add(btnClear,0,3);

            // Grid rows count from the top, so row 3 is the bottom row, with C in column 0 and 0
            // in column 1.
            calculadora.add(btnZero,1,3);
            
            //o resto da linha 3 depende do tipo
            switch(type){        
                // Any code other than 1 to 4 gives C 0 . Enter, with Enter in a fourth column;
                // type 1 gives C 0 Enter, types 2 and 3 both give C 0 ., and type 4 leaves 0 alone
                // in that row.
                default: 
                    calculadora.add(btnPoint,2,3);
                    calculadora.add(btnEnter,3,3);        
                break;
                case 1: 
                    calculadora.add(btnEnter,2,3);
                break;
                case 2: 
                    calculadora.add(btnPoint,2,3);
                break;
                case 3: 
                    calculadora.add(btnPoint,2,3);
                break;
                case 4: 
                    // Taking C out of the children list undoes the add above, which leaves column
                    // 0 of the bottom row empty.
                    calculadora.getChildren().remove(btnClear);
                break;
            }
            
            //linha 2       
            calculadora.add(btnOne,0,2);
            calculadora.add(btnTwo,1,2);
            calculadora.add(btnTree,2,2);
           
           //linha1
            calculadora.add(btnFour,0,1);
            calculadora.add(btnFive,1,1);
            calculadora.add(btnSix,2,1);
          
            //linha0
            calculadora.add(btnSeven,0,0);
            calculadora.add(btnEigth,1,0);
            calculadora.add(btnNine,2,0);
            
            
            
            events();
        
        }     



        /**
         * Appends conteudo to the scene's current focus owner when it is an editable TextField,
         * PasswordField or TextArea; any other focus owner, or a field that is not editable, makes
         * the click do nothing. getScene is non-null whenever a click arrives, because the button
         * can only be clicked after the keypad is shown in a scene.
         */
        private void processaTecladoVirtual(String conteudo){
               Scene cena = getScene();//pega a cena separadamente
               if(cena.getFocusOwner() instanceof TextField){//gambiarra por enquanto
                  TextField tf = (TextField) cena.getFocusOwner();
                  if(tf.isEditable()){
                      tf.setText(tf.getText()+conteudo);
                      // After the text is rebuilt from getText plus the key, the caret is moved to
                      // the end and selectAll highlights the whole value. The next press rebuilds
                      // the text with setText again, so the selection is not overwritten: 12
                      // followed by 3 still gives 123.
                      tf.positionCaret(tf.getText().length()+1);
                      tf.selectAll();                    
                  }
               }else if(cena.getFocusOwner() instanceof PasswordField){//gambiarra por enquanto
                  PasswordField tf = (PasswordField) cena.getFocusOwner();
                  if(tf.isEditable()){
                      tf.setText(tf.getText()+conteudo);
                      tf.positionCaret(tf.getText().length()+1);
                      tf.selectAll();                     
                  }
               }else if(cena.getFocusOwner() instanceof TextArea){//gambiarra por enquanto
                  TextArea tf = (TextArea) cena.getFocusOwner();
                  if(tf.isEditable()){
                      tf.setText(tf.getText()+conteudo);
                      tf.positionCaret(tf.getText().length()+1);
                      tf.selectAll();                     
                  }
               }
              
                       
        
        }

        /*
         * Eventos dos botões
         */
        public void events(){        
                btnZero.setOnAction((event) -> {
                   processaTecladoVirtual("0");
                });
                btnOne.setOnAction((event) -> {
                   processaTecladoVirtual("1");                
                });
                btnTwo.setOnAction((event) -> {
                  processaTecladoVirtual("2");                 
                });
                btnTree.setOnAction((event) -> {
                    processaTecladoVirtual("3");                 
                });
               
                btnFour.setOnAction((event) -> {
                    processaTecladoVirtual("4");                 
                });
                btnFive.setOnAction((event) -> {
                   processaTecladoVirtual("5");
                });
                btnSix.setOnAction((event) -> {
                    processaTecladoVirtual("6");                 
                });
               
                btnSeven.setOnAction((event) -> {
                    processaTecladoVirtual("7");
                });
                btnEigth.setOnAction((event) -> {
                    processaTecladoVirtual("8");
                });
                btnNine.setOnAction((event) -> {
                    processaTecladoVirtual("9");                
                });
                
                // Clear empties whichever supported control has focus, and it makes no isEditable
                // check, so it applies to read-only fields as well.
                btnClear.setOnAction((event) -> {
                    Scene cena = getScene();
                    if(cena.getFocusOwner() instanceof TextField){//gambiarra por enquanto
                        TextField tf = (TextField) cena.getFocusOwner();
                        tf.clear();
                        tf.positionCaret(tf.getText().length()+1);
                        
                    }else if(cena.getFocusOwner() instanceof PasswordField){//gambiarra por enquanto
                        PasswordField tf = (PasswordField) cena.getFocusOwner();
                        tf.clear();
                        tf.positionCaret(tf.getText().length()+1);
                        
                    }else if(cena.getFocusOwner() instanceof TextArea){//gambiarra por enquanto
                        TextArea tf = (TextArea) cena.getFocusOwner();
                        tf.clear();
                        tf.positionCaret(tf.getText().length()+1);
                    }
                     
                });
               
                // Enter uses an AWT Robot to inject a real Tab press and release at the
                // operating-system level. Because the keypad buttons are not focus traversable,
                // focus moves from the current field to the next focusable control in the scene.
                // Where the platform refuses low-level input, for example when headless, creating
                // the Robot throws AWTException, which is only logged, and the click does nothing.
                btnEnter.setOnAction((event) -> {
                   try {
                       Robot robot = new Robot();
                       robot.keyPress(KeyEvent.VK_TAB);
                       robot.keyRelease(KeyEvent.VK_TAB);
                   } catch (AWTException ex) {
                       Logger.getLogger(Teclado.class.getName()).log(Level.SEVERE, null, ex);
                   }
                   
                   
                });
               
                btnPoint.setOnAction((event) -> {
                   processaTecladoVirtual(".");
                });
            
            
         
         
        }
       
        /**
         * Applies one shared 25-point Font instance to each button passed in; the varargs form
         * lets the constructor style them all in a single call.
         */
        private void toFont(Button ... b){
            Font fonte = new Font(25);
            Font.font("System", FontWeight.BOLD, FontPosture.REGULAR, 27);
            for(Button bu: b){
                bu.setFont(fonte);          
            }
        }

        /**
         * Appends the CSS style class to each button, so their appearance comes from the scene's
         * stylesheet; calling this twice with the same class lists it twice.
         */
        private void addClass(String classe,Button ... b){
            for(Button bu: b){
                bu.getStyleClass().add(classe);           
            }
        }
    }
