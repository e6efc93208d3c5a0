/*
 * Table row for Caixa_item that shows the movement type as a coloured Text graphic. "C" is styled
 * teal and "D" red; other types set no graphic.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Caixa_item;

import javafx.scene.control.TableRow;
import javafx.scene.text.Text;

public class StyleTableCaixaItem extends TableRow {

    @Override
    protected void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);  //This is mandatory
        // Empty rows stop here before any class or graphic is touched.
        if (item == null) {
            return;
        }
        getStyleClass().remove("table-credit");
        getStyleClass().remove("table-debit");
        if (null != ((Caixa_item) item).getTipo_movimento()) {
            
            // A new Text node is built on each update from the movement type string.
            Text label = new Text(((Caixa_item) item).getTipo_movimento());
            
            // Only "C" and "D" set a graphic; any other value leaves the row's graphic as it was.
            switch (((Caixa_item) item).getTipo_movimento()) {
                case "C":
                    label.setStyle("-fx-text-fill: #009688");                    
                    setGraphic(label);
                    break;
                case "D":
                    label.setStyle("-fx-text-fill: #f82929");
                    setGraphic(label);
                    break;
                default:
                    break;
            }
        }
    }
}
