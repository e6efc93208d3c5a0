/*
 * Renders one Pedido_item as a row of three columns. The left column holds the id and a coloured
 * status badge; the middle one grows and holds the product, quantity times price, an optional
 * message, the attendant and the timestamp; the right one holds the total and the service fee.
 * construct runs from the constructor, picks a flat or indented style from the item's situacao,
 * then appends the columns in order.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

@SuppressWarnings("unchecked")
public class CardDetail extends HBox {

    private final Pedido_item pedido_item;
    private VBox coluna1;
    @SuppressWarnings("FieldMayBeFinal")
    private VBox coluna3;
    private HBox coluna2;

    public CardDetail(Pedido_item pedido_item) {
        this.pedido_item = pedido_item;
        construct();
    }

    /**
     * situacao must be non-null. Registrado, in any case, gets only a bottom border, while every
     * other state gets a 5 px left bar, wider right padding and a 50 px left margin. That margin
     * is set as an HBox constraint on the card itself, so it applies only when the card's parent
     * is an HBox.
     */
    public void construct() {
        setSpacing(10);
        if (pedido_item.getSituacao().equalsIgnoreCase("Registrado")) {
            setStyle("-fx-border-color: #ccc; -fx-border-width: 0 0 1 0");
            setPadding(new Insets(5));
        } else {
            setStyle("-fx-border-color: #ccc; -fx-border-width: 0 0 1 5");
            setPadding(new Insets(5, 10, 5, 5));
            setMargin(this, new Insets(0, 0, 0, 50));
        }
        criarColuna1();
        criarColuna2();
        criarColuna3();
    }

    private void criarColuna1() {

        coluna1 = new VBox();

        Label id = new Label("#" + pedido_item.getId_pedido_item());
        Label status = new Label(pedido_item.getSituacao());

        // Badge colour: green for Registrado, orange for Transferido, red for any other state.
        if (pedido_item.getSituacao().equalsIgnoreCase("Registrado")) {
            status.setStyle("-fx-text-fill: white;-fx-border-color: #11b111; -fx-background-color: #11b111; -fx-border-radius: 10; -fx-background-radius: 10; -fx-padding: 5px;");
        } else if (pedido_item.getSituacao().equalsIgnoreCase("Transferido")) {
            status.setStyle("-fx-text-fill: white;-fx-border-color: #ffa300; -fx-background-color: orange; -fx-border-radius: 10; -fx-background-radius: 10; -fx-padding: 5px;");
        } else {
            status.setStyle("-fx-text-fill: white;-fx-border-color: #ea2c2c; -fx-background-color: #ea2c2c; -fx-border-radius: 10; -fx-background-radius: 10; -fx-padding: 5px;");
        }

        coluna1.getChildren().addAll(id, status);
        coluna1.setAlignment(Pos.CENTER);
        getChildren().add(coluna1);

    }

    private void criarColuna2() {
        coluna2 = new HBox();

        // Column 2 takes all spare width, which pushes column 3 to the right edge.
        HBox.setHgrow(coluna2, Priority.ALWAYS);

        VBox v1 = new VBox();

        Label produto = new Label(pedido_item.getProduto());
        produto.setStyle("-fx-font-weight: bold; -fx-font-size: 13px;");

        Label qntPreco = new Label(
                OUtils.isInteiroReturn(pedido_item.getQuantidade()) + " x "
                + OUtils.formataParaMoeda(pedido_item.getPreco())
        );
        qntPreco.setStyle("-fx-font-style: bold italic;");
        v1.getChildren().addAll(produto, qntPreco);
        // The message label is added only for a non-null, non-empty message; otherwise the card
        // stays shorter.
        if (pedido_item.getMensagem() != null) {
            if (!pedido_item.getMensagem().isEmpty()) {
                Label recado = new Label(pedido_item.getMensagem());
                recado.setStyle("-fx-font-style: italic; -fx-font-size: 11px; -fx-opacity: 0.7");
                v1.getChildren().addAll(recado);
            }
        }
        coluna2.getChildren().add(v1);

        v1 = new VBox();
        v1.setAlignment(Pos.CENTER_RIGHT);
        // The attendant name is fetched through the session's user DAO for every card built, so a
        // list makes one lookup per item.
        Label atendente = new Label(SessaoController.defaultDao.usuarioDao.getUsuarioByID(pedido_item.getId_usuario()));
        atendente.setStyle("-fx-font-style: italic; -fx-font-size: 11px; -fx-opacity: 0.6");
        v1.getChildren().add(atendente);
        // The order's date and time are formatted separately and joined by a newline, giving two
        // centred lines.
        Label data = new Label(
                OUtils.formataData(pedido_item.getDt_pedido(), "dd/MM/yyyy")
                + "\n"
                + OUtils.formataData(pedido_item.getDt_pedido(), "HH:mm:ss"));
        data.setStyle("-fx-font-style: italic; -fx-font-size: 11px; -fx-opacity: 0.6; -fx-text-alignment: center");
        v1.getChildren().add(data);
        coluna2.getChildren().add(v1);

        getChildren().add(coluna2);
    }

    private void criarColuna3() {
        coluna3 = new VBox();
        coluna3.setAlignment(Pos.CENTER);
        Label total = new Label(OUtils.formataParaMoeda(pedido_item.getTotal()));
        // The service fee is shown in parentheses at reduced opacity under the total.
        Label taxa = new Label("(" + OUtils.formataParaMoeda(pedido_item.getTaxa_servico_valor()) + ")");
        taxa.setOpacity(0.6);
        coluna3.getChildren().addAll(total, taxa);
        getChildren().add(coluna3);
    }
}
