/*
 * Builds one row of an order-item list. The left column shows the product name and a "quantity x
 * price" line, plus one faded line per original item when the item merges several. The right
 * column shows the item total and, for promotional items, a "promocional" badge. The constructor
 * applies the row style first and then builds these components.
 */
package com.rallato.controllers.kiosk;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.OUtils;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class CardItem extends HBox
{
    private Pedido_item item;
    private VBox parent;
    private HBox coluna1;
    private HBox coluna2;
    private Label description;
    private Label quantity;
    private Label total;

    public CardItem(Pedido_item pedido_item, VBox parent)
    {
        this.item = pedido_item;
        this.parent = parent;
        setStyle();
        createComponents();
    }

    private void setStyle()
    {
        this.setWidth(5000);
        this.setHeight(70);
        this.setPadding(new Insets(2, 10, 2, 10));
        this.setStyle("-fx-background-color: #F2F2F2; -fx-background-radius : 10px;-fx-border-radius: 10px");
        // Keeps the row from growing vertically inside its VBox.
        VBox.setVgrow(this, Priority.NEVER);
    }

    private void createComponents()
    {
        description = new Label(item.getProduto());
        // A quantity that OUtils.isInteiro accepts is shown at scale 0, e.g. 2.000 becomes 2.
        // Otherwise getBalanca decides: true shows e.g. "1.250 kg", false shows the plain number.
        // " x " and the formatted unit price follow in both cases.
        quantity = new Label((OUtils.isInteiro(item.getQuantidade()) ? item.getQuantidade().setScale(0) : (item.getBalanca() ?item.getQuantidade() + " kg" : item.getQuantidade())) + " x " + OUtils.formataParaMoeda(item.getPreco()));
        total = new Label(OUtils.formataParaMoeda(item.getTotal()));
        coluna1 = new HBox();
        coluna2 = new HBox();

        VBox row = new VBox();
        row.getChildren().addAll(description, quantity);

        // The breakdown appears only with at least two originals; a null list or a single original
        // adds no extra lines.
        if(item.getItensOriginais() != null && item.getItensOriginais().size() > 1)
        {
            // pos numbers the breakdown lines from 1 and is printed with an ordinal sign, as in
            // "1º"; each line uses the same quantity formatting as the main line.
            int pos = 1;
            for(Pedido_item i : item.getItensOriginais())
            {
                Label itm = new Label("\t"+ pos + "º \t" + (OUtils.isInteiro(i.getQuantidade()) ? i.getQuantidade().setScale(0) : (i.getBalanca() ? i.getQuantidade() + " kg" : i.getQuantidade())) + " x "+ i.getProduto() + "\t\t " + OUtils.formataParaMoeda(i.getTotal()));
                itm.setStyle("-fx-font-size: 11px; -fx-opacity: 0.6");
                row.getChildren().add(itm);
                pos++;
            }
        }

        coluna1.getChildren().add(row);
        VBox row2 = new VBox();
        row2.getChildren().add(total);
        row2.setAlignment(Pos.TOP_RIGHT);

        // The badge is stacked under the total only when the item is flagged as promotional.
        if(item.getItem_promocional())
        {
            Label label = new Label("promocional");
            label.setPadding(new Insets(5));
            label.setStyle("-fx-background-color: #f8c100; -fx-font-size: 11px; -fx-fill: white; -fx-text-fill: white; -fx-font-weight: bold; -fx-border-radius: 10px; -fx-background-radius: 10px;");
            row2.getChildren().add(label);
        }

        coluna2.getChildren().add(row2);

        // setHgrow is static; called through this, it lets coluna1 take all extra width, which
        // pushes coluna2 to the right edge.
        this.setHgrow(coluna1, Priority.ALWAYS);
        coluna2.setAlignment(Pos.CENTER_RIGHT);

        this.getChildren().add(coluna1);
        this.getChildren().add(coluna2);

        // Font size and weight are set inline, and each label also gets the text-default style
        // class.
        description.setStyle("-fx-font-weight: bold; -fx-font-size: 25px;");
        description.getStyleClass().add("text-default");
        quantity.setStyle("-fx-font-size: 20px;");
        quantity.getStyleClass().add("text-default");
        total.setStyle("-fx-font-weight: bold; -fx-font-size: 25px;");
        total.getStyleClass().add("text-default");
    }
}
