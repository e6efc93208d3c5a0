/*
 * Cell factory for Pedido_item string columns that colours each cell by the situacao of its row's
 * item. When situacao is "Registrado" the cell gets a green background and its text is not set.
 * For any other value the cell's value becomes its text and the background turns red.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Pedido_item;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class StyleChangingCellFactory implements Callback<TableColumn<Pedido_item, String>, TableCell<Pedido_item, String>> {

    public StyleChangingCellFactory() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public TableCell call(TableColumn<Pedido_item, String> column) {
        // Each call makes a new anonymous cell; its style is reapplied on every update because the
        // table reuses cells for different rows.
        return new TableCell<Pedido_item, String>() {

            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);

                // The colour depends on the whole row item, not on the cell's own string value.
                Pedido_item doc = (Pedido_item) getTableRow().getItem();

                /** validações de status */

                if (doc.getSituacao().equals("Registrado")) {
                    setStyle("-fx-background-color: green;");
                } else {
                    setText(item);
                    setStyle("-fx-background-color: red;");
                }


            }
        };
    }
}
