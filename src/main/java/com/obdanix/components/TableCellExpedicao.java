/*
 * Table cell for Pedido that colours its background by order status, read with getSitucao, as an
 * order moves from production through delivery to completion. Each known status gets its own
 * background and border colour and white text variables, except "Finalizado", which uses black
 * text on yellow. Any unlisted status falls back to red, and empty cells are reset to white.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Pedido;

import javafx.scene.control.TableCell;
import javafx.scene.paint.Color;

public class TableCellExpedicao extends TableCell<Pedido, Pedido>{
    
    @Override
    protected void updateItem(Pedido item, boolean empty) {
        super.updateItem(item, empty); 
        // Only non-empty cells are coloured by status.
        if(item != null){
            switch (item.getSitucao()) {
                // Produção also sets the text fill to white directly, on top of the colour
                // variables in the style.
                case "Produção":
                    setStyle("-fx-background-color:  #4CAF50;  -fx-dark-text-color: #fff;  -fx-mid-text-color: #fff; -fx-light-text-color: #fff; -fx-border-color:   #2E7D32;");
                    setTextFill(Color.WHITE);
                    break;
                case "Aguardando Entrega":
                    setStyle("-fx-background-color:  #29B6F6;  -fx-dark-text-color: #fff;  -fx-mid-text-color: #fff; -fx-light-text-color: #fff; -fx-border-color:   #01579B;");
                    break;
                case "Saiu Entrega":
                    setStyle("-fx-background-color:  #009688;  -fx-dark-text-color: #fff;  -fx-mid-text-color: #fff; -fx-light-text-color: #fff; -fx-border-color:   #00695C;");
                    break;
                case "Entregue":
                    setStyle("-fx-background-color:  #303F9F;  -fx-dark-text-color: #fff;  -fx-mid-text-color: #fff; -fx-light-text-color: #fff; -fx-border-color:   #311B92;");
                    break;
                case "Aguardando Conferência":
                    setStyle("-fx-background-color:  #78909C;  -fx-dark-text-color: #fff;  -fx-mid-text-color: #fff; -fx-light-text-color: #fff; -fx-border-color:   #455A64;");
                    break;
                case "Finalizado":
                    // The yellow background is paired with black text variables, unlike the other
                    // states.
                    setStyle("-fx-background-color:  #FFEE58;  -fx-dark-text-color: #000;  -fx-mid-text-color: #000; -fx-light-text-color: #000; -fx-border-color:   #F9A825;");
                    break;
                // Any status not listed above, including a misspelled one, shows red.
                default:
                    setStyle("-fx-background-color:  #EF5350;  -fx-dark-text-color: #fff;  -fx-mid-text-color: #fff; -fx-light-text-color: #fff; -fx-border-color:  #B71C1C;");
                    break;
            }
        } else {
            // A reused cell that becomes empty drops the previous status colour.
            setStyle("-fx-background-color: white");
        }
    }
    
}
