/*
 * Builds the same numeric keypad layout as a GridPane, but binds it at construction to a single
 * TextField instead of to whatever control holds the focus. The constructor sizes, styles and
 * places the buttons according to a type code, then hands the field to events, whose handlers
 * capture it and append through processaTecladoVirtual. Because the target is fixed, the keys
 * write to that field even when it does not hold focus, while Enter still sends a system Tab
 * keystroke that moves focus.
 */
package com.obdanix.components;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

//calculadora

public class TecladoFocus extends GridPane {
    
        private  final Button btnOne = new Button("1");
        private  final Button btnTwo = new Button("2");
        private  final Button btnTree = new Button("3");
       
        private  final Button btnFour = new Button("4");
        private  final Button btnFive = new Button("5");
        private  final Button btnSix = new Button("6");
        
        private  final Button btnSeven = new Button("7");
        private  final Button btnEigth = new Button("8");
        private  final Button btnNine = new Button("9");
        private  final Button btnZero = new Button("0");
        
        private  final Button btnPoint = new Button(".");
        private  final Button btnClear = new Button("C");
        private  final Button btnEnter = new Button("Enter");
        private  final Button btnBackspace = new Button("X");
        
        /**
         * This is an alias for this, so every layout call below acts on the keypad pane itself.
         */
        GridPane calculadora = this;

       
        /**
         * tf is the only field the keys write to; heightButton is an int here, while Teclado takes
         * a double.
         */
        public TecladoFocus(int type,int widthButton,int heightButton,TextField tf){
         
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
            
               
            // Every button except Enter gets the fixed 25-point font, because btnEnter is not in
            // this list.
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
         
            calculadora.setMinHeight(200);
            calculadora.setMinWidth(200);
         
            // The gaps between cells are one pixel, tighter than the two pixels Teclado uses.
            calculadora.setVgap(1);
            calculadora.setHgap(1);
            
            //linha 3
            calculadora.add(btnClear,0,3);

            calculadora.add(btnZero,1,3);
            
            //o resto da linha 3 depende do tipo
            switch(type){        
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
                    // Removing C from the children list undoes the add above, which leaves column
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
            
            
            
            // Each handler lambda captures tf, so the keys stay tied to this field until events is
            // called again with another one.
            events(tf);
        
        }     


        /**
         * Appends conteudo to tf with no focus or editability check, so a read-only field also
         * changes. Starting from 4, the key 2 gives 42, with the caret moved to the end and
         * nothing selected, unlike Teclado, which selects all.
         */
        private void processaTecladoVirtual(String conteudo,TextField tf){
                  tf.setText(tf.getText()+ conteudo);
                  tf.positionCaret(tf.getText().length()+1);  
        }

        /*
         * Eventos dos botões
         */
        public void events(TextField tf){        
                btnZero.setOnAction((event) -> {
                   processaTecladoVirtual("0",tf);
                });
                btnOne.setOnAction((event) -> {
                   processaTecladoVirtual("1",tf);                
                });
                btnTwo.setOnAction((event) -> {
                  processaTecladoVirtual("2",tf);                 
                });
                btnTree.setOnAction((event) -> {
                    processaTecladoVirtual("3",tf);                 
                });
               
                btnFour.setOnAction((event) -> {
                    processaTecladoVirtual("4",tf);                 
                });
                btnFive.setOnAction((event) -> {
                   processaTecladoVirtual("5",tf);
                });
                btnSix.setOnAction((event) -> {
                    processaTecladoVirtual("6",tf);                 
                });
               
                btnSeven.setOnAction((event) -> {
                    processaTecladoVirtual("7",tf);
                });
                btnEigth.setOnAction((event) -> {
                    processaTecladoVirtual("8",tf);
                });
                btnNine.setOnAction((event) -> {
                    processaTecladoVirtual("9",tf);                
                });
                
                // C sets tf to the empty string directly rather than calling clear(); with length
                // 0, the caret request then places the caret at the end of the empty text.
                btnClear.setOnAction((event) -> {                  
                        tf.setText("");
                        tf.positionCaret(tf.getText().length()+1);                                          
                });
               
                // The Tab keystroke moves focus from wherever it currently is, which need not be
                // tf; a failure to create the Robot is logged under Teclado's logger name.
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
                   processaTecladoVirtual(".",tf);
                });
            
            
         
         
        }
       
        /**
         * Applies one shared 25-point Font instance to each button passed in.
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
         * stylesheet.
         */
        private void addClass(String classe,Button ... b){
            for(Button bu: b){
                bu.getStyleClass().add(classe);           
            }
        }
    }
