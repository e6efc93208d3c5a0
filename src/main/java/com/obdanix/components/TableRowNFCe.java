/*
 * Colours the text of each Nota_saida table row by its getSituacao value, using the same
 * updateItem pattern. Each of the two matched strings gets its own colour, any other value gets a
 * third, and a row without an item gets a white background.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Nota_saida;

import javafx.scene.control.TableRow;

public class TableRowNFCe extends TableRow<Nota_saida> {

    @Override
    protected void updateItem(Nota_saida item, boolean empty) {
        super.updateItem(item, empty);
        if (item != null) {
            switch (item.getSituacao()) {
                // Only the looked-up text colours are set here, so the row keeps the table's
                // normal background and selection colours.
                case "Contigência":
                    setStyle("-fx-dark-text-color: #FF9912; "
                            + " -fx-mid-text-color: #FF9912;"
                            + " -fx-light-text-color: #FF9912;");
                    break;
                case "Autorizado o uso da NF-e":
                    setStyle("-fx-dark-text-color: #359AFF; "
                            + " -fx-mid-text-color: #359AFF;"
                            + " -fx-light-text-color: #359AFF; ");
                    break;
                default:

                    setStyle("-fx-dark-text-color: #FF3535; "
                            + " -fx-mid-text-color: #FF3535;"
                            + " -fx-light-text-color: #FF3535;");
            }

        } else {
            setStyle("-fx-background-color: white");
        }

    }
}
