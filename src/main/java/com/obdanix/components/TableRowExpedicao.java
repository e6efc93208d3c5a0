/*
 * Colours each row of a Pedido table by the text returned from getSitucao. JavaFX calls updateItem
 * whenever a row is given a new item or emptied. The method then replaces the row's whole inline
 * style with a background, border and text-colour set chosen by exact string match. Six status
 * strings have their own colours, any other string falls to the red default, and a row with no
 * item goes back to a white background.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Pedido;

import javafx.scene.control.TableRow;
import javafx.scene.paint.Color;

/**
 * Install it through a row factory, for example tableView.setRowFactory(tv -> new
 * TableRowExpedicao()), so that every visible row is one of these.
 */
public class TableRowExpedicao extends TableRow<Pedido> {

    @Override
    protected void updateItem(Pedido item, boolean empty) {
        // super.updateItem must run first, so that the row's item and empty state are current
        // before the styling is chosen.
        super.updateItem(item, empty);
        if (item != null) {
            // Matching is exact and case-sensitive, accents included, so a spelling that differs
            // from a case label in any character takes the default branch.
            switch (item.getSitucao()) {
                case "Produção":
                    // -fx-dark-text-color, -fx-mid-text-color and -fx-light-text-color are the
                    // looked-up colours the default stylesheet takes text colour from. Setting all
                    // three to white keeps cell text white on this background.
                    setStyle("-fx-background-color:  #4CAF50; "
                            + " -fx-dark-text-color: #fff; "
                            + " -fx-mid-text-color: #fff;"
                            + " -fx-light-text-color: #fff; "
                            + "-fx-border-color:   #2E7D32;");
                    //Set the color of the text to White 
                    setTextFill(Color.WHITE);
                    break;
                case "Aguardando Entrega":
                    setStyle("-fx-background-color:  #29B6F6; "
                            + " -fx-dark-text-color: #fff; "
                            + " -fx-mid-text-color: #fff;"
                            + " -fx-light-text-color: #fff; "
                            + "-fx-border-color:   #01579B;");
                    break;
                case "Saiu Entrega":
                    setStyle("-fx-background-color:  #009688; "
                            + " -fx-dark-text-color: #fff; "
                            + " -fx-mid-text-color: #fff;"
                            + " -fx-light-text-color: #fff; "
                            + "-fx-border-color:   #00695C;");
                    break;
                case "Entregue":
                    setStyle("-fx-background-color:  #303F9F; "
                            + " -fx-dark-text-color: #fff; "
                            + " -fx-mid-text-color: #fff;"
                            + " -fx-light-text-color: #fff; "
                            + "-fx-border-color:   #311B92;");
                    break;
                case "Aguardando Conferência":
                    setStyle("-fx-background-color:  #78909C; "
                            + " -fx-dark-text-color: #fff; "
                            + " -fx-mid-text-color: #fff;"
                            + " -fx-light-text-color: #fff; "
                            + "-fx-border-color:   #455A64;");
                    break;
                case "Finalizado":
                    setStyle("-fx-background-color:  #FFEE58; "
                            + " -fx-dark-text-color: #000; "
                            + " -fx-mid-text-color: #000;"
                            + " -fx-light-text-color: #000; "
                            + "-fx-border-color:   #F9A825;");
                    break;

                default:
                    setStyle("-fx-background-color:  #EF5350; "
                            + " -fx-dark-text-color: #fff; "
                            + " -fx-mid-text-color: #fff;"
                            + " -fx-light-text-color: #fff; "
                            + "-fx-border-color:  #B71C1C;");
                    break;
            }

        } else {
            // Rows are reused as the table scrolls, so an empty row needs a style of its own.
            // Without this it would keep the colours of the order it showed last.
            setStyle("-fx-background-color: white");
        }

    }
}

/*
PRODUÇÃO Cor : #4CAF50 #2E7D32           -> VERDE
AGUARDANDO ENTREGA Cor : #29B6F6 #01579B -> AZUL 
SAIU ENTREGA Cor : #009688 #00695C       -> CIANO
ENTREGUE Cor : #303F9F #311B92           -> ROXO
AGUARDANDO CONFERÊNCIA Cor : #78909C #455A64 -> CINZA
FINALIZADO Cor : #FFEE58 #F9A825             -> AMARELO
 */
