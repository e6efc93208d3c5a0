/*
 * Table row that tags Pedido_item rows with a CSS style class taken from situacao: "Registrado"
 * adds table-registrado and "Cancelado" adds table-cancelado. Both classes are removed first on
 * each update, so a row ends with at most one of them and the stylesheet sets the look.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Pedido_item;

import javafx.scene.control.TableRow;

public class StyleChangingRowFactory extends TableRow {

    @Override
    protected void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);  //This is mandatory

        //This is needed to remove previoulsy applied style if we are recycling the
        //rows.
        getStyleClass().remove("table-cancelado");
        getStyleClass().remove("table-registrado");
        // Empty rows return here with neither class attached.
        if (item == null) {
            return;
        }
        // A null situacao goes to the else branch, so the string switch never sees null.
        if (null != ((Pedido_item) item).getSituacao()) switch (((Pedido_item) item).getSituacao()) {
            case "Registrado":
                getStyleClass().add("table-registrado");
                break;
            case "Cancelado":
                getStyleClass().add("table-cancelado");
                break;
            // Any other status leaves the row without either class.
            default:
                getStyleClass().remove("table-cancelado");
                getStyleClass().remove("table-registrado");
                break;
        }
        else {
            getStyleClass().remove("table-cancelado");
            getStyleClass().remove("table-registrado");
        }
    }
}
