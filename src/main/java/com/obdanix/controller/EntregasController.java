/*
 * Builds the deliveries board. It merges the given orders with the delivery orders that have a
 * courier and were opened since the current cash day, groups them by courier, and lays out one
 * EntregadorCard per courier in rows of HBoxes sized to the available width. Each card is loaded
 * from FXML and filled by its own controller with that courier's orders and a name read from the
 * database. The header labels then show the order count and the total.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

public class EntregasController implements Initializable {


    public List<Pedido> pedidos = new ArrayList<>();

    int cardsPerRow = 0;
    double widthByCard = 270;

    @FXML
    public Label coutPedidos;
    @FXML
    public Label lblTotalPedidos;
    @FXML
    public VBox gridCards;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    public void loadData(List<Pedido> pedidos, Double widthP) {
        // Cards per row and card width from the available width
        cardsPerRow = new BigDecimal(widthP).divide(new BigDecimal(270), 0, RoundingMode.DOWN).intValue() - 1;
        // Example: widthP 1400 gives 1400/270 = 5 after rounding down, minus 1, so 4 cards per
        // row. The width is then 1400/4 = 350, minus 28, giving 322. widthP must be at least 540:
        // anything lower makes cardsPerRow zero or negative, and zero makes this divide throw.
        widthByCard = new BigDecimal(widthP).divide(new BigDecimal(cardsPerRow), 3, RoundingMode.DOWN).intValue() - 28;

        // The query takes delivery orders (tipo_pedido D) that have a courier and were opened on
        // or after the current cash day's date, or today's date when no cash day is open. Adding
        // the passed orders to this HashSet merges duplicates only as far as Pedido's equals and
        // hashCode allow.
        Set<Pedido> pedidosFinalizados = new HashSet<>(SessaoController.defaultDao.pedidoService.customSelect("Select * from pedido p where p.id_colaborador_entregador is not null and p.tipo_pedido = 'D' and p.dt_abertura >= '" + (SessaoController.caixaCorrente == null ? OUtils.formataDataSQL(new Date()) : OUtils.formataDataSQL(SessaoController.caixaCorrente.getDt_caixa())) + "' "));
        this.pedidos.addAll(pedidosFinalizados);
        pedidosFinalizados.addAll(pedidos);
        // this.pedidos becomes the merged set, in the set's iteration order.
        this.pedidos = new ArrayList<>(pedidosFinalizados);


        // Orders without a courier are dropped before they are grouped by courier id.
        Collection<List<Pedido>> pedidosPorEntregador = this.pedidos.stream().filter(p -> p.getId_colaborador_entregador() != null).collect(Collectors.groupingBy(Pedido::getId_colaborador_entregador)).values();

        HBox row = createRow();
        for (List<Pedido> peds : pedidosPorEntregador) {
            VBox card = loadCards(peds);
            card.setPrefWidth(widthByCard);
            card.setMinWidth(widthByCard);
            card.setMaxWidth(widthByCard);

            HBox.setHgrow(card, Priority.ALWAYS);


            // A full row is added to the grid, and a fresh row starts with the current card. Every
            // row therefore holds cardsPerRow cards except possibly the last: 4 per row and 9
            // couriers give rows of 4, 4 and 1.
            if (row.getChildren().size() == cardsPerRow) {
                gridCards.getChildren().add(row);
                row = createRow();
                row.getChildren().add(card);
            } else {
                row.getChildren().add(card);
            }

        }
        // The last row is always added, and it is empty when there are no couriers.
        gridCards.getChildren().add(row);

        // Here pedidos is the method parameter, which shadows the field. The count and the total
        // below therefore cover only the orders passed in, not the merged list.
        coutPedidos.setText("(" + pedidos.size() + ")");


        lblTotalPedidos.setText(OUtils.formataParaMoeda(pedidos.stream().filter(p -> p.getId_colaborador_entregador() != null).map(m -> m.getTotal_pedido()).reduce(BigDecimal.ZERO, BigDecimal::add)));


    }

    @NotNull
    private static HBox createRow() {
        HBox row = new HBox();
        row.setSpacing(20); // Horizontal spacing
        row.setAlignment(Pos.TOP_LEFT);
        return row;
    }

    /**
     * The card is loaded with the session's caching class loader. The courier's name is looked up
     * from the first order's courier id, which every order in the group shares, and the card is
     * then filled. On any error the exception is printed and null is returned.
     */
    private VBox loadCards(List<Pedido> peds) {

        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/EntregadorCardFXML.fxml"));
            loader.setClassLoader(SessaoController.cachingClassLoader);
            VBox card = loader.load();

            EntregadorCardController controller = loader.getController();
            String nomeCOlaborador = SessaoController.defaultDao.colaboradorService.CustomQueryString("Select nome from colaborador where id_colaborador = " + peds.get(0).getId_colaborador_entregador());

            controller.loadData(peds, nomeCOlaborador);
            return card;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }


}
