/*
 * Lays out a grid of schedule cards sized to the available width. loadData works out cards per row
 * and card width, takes grouped schedule entries from the session DAO, builds one FXML card per
 * entry, and packs the cards into HBox rows stacked in gridCards. The label shows the size of the
 * list passed in, not the grouped totals.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.pojo.AgendamentosPojo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

public class AgendamentosController implements Initializable {


    public List<Pedido> pedidos = new ArrayList<>();
    int cardsPerRow=0;
    double widthByCard=270;

    @FXML
    public Label lblTotalPedidos;

    @FXML
    public VBox gridCards;


    public void initialize(URL location, ResourceBundle resources) {
    }



    public void loadData(List<Pedido> pedidos, Double widthP){


        // Whole 270-wide slots minus one, floored at 1: a width of 1200 gives 4 - 1 = 3 cards, and
        // 500 gives 1 - 1 = 0, raised to 1.
        cardsPerRow = Math.max(1, new BigDecimal(widthP).divide(new BigDecimal(270),0,RoundingMode.DOWN).intValue()-1);  // QTD DE CARDS POR LINHA (NO MINIMO 1)
        // Divides the width evenly among the row's cards and subtracts 28: 1200 / 3 = 400, so 372.
        widthByCard = (int) new BigDecimal(widthP).divide(new BigDecimal(cardsPerRow),3,RoundingMode.DOWN).intValue()-28; // LARGURA POR CARD OSCILA COM A TELA
        List<AgendamentosPojo> pedidosAgendados = SessaoController.defaultDao.pedidoDao.countAgendamento();
        this.pedidos=pedidos;

        HBox row = createRow();

        for (AgendamentosPojo age: pedidosAgendados) {

            VBox card = loadCards(age.getHorario(),age.getQuantidade(),age.getIds());
            card.setPrefWidth(widthByCard);
            card.setMinWidth(widthByCard);
            card.setMaxWidth(widthByCard);

            HBox.setHgrow(card, Priority.ALWAYS); // Garante que ocupe e sincronize

            // A full row is appended to the grid, and the card starts a fresh row.
            if (row.getChildren().size() == cardsPerRow) {
                gridCards.getChildren().add(row);
                row = createRow();
                row.getChildren().add(card);
            } else {
                row.getChildren().add(card);
            }
        }

        // The last row is appended even when it is partly filled, or empty when there are no
        // entries.
        gridCards.getChildren().add(row);

        lblTotalPedidos.setText(String.valueOf(pedidos.size()));

    }

    @NotNull
    private static HBox createRow() {
        HBox row = new HBox();
        row.setSpacing(20);
        row.setAlignment(Pos.TOP_LEFT); // Alinha os cards ao topo da linha
        return row;
    }

    private VBox loadCards(String hora, int total, String ids) {

        try {

            // The card's controller is resolved through the session's caching class loader. Any
            // failure prints the stack trace and returns null.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/AgendamentoCardFXML.fxml"));
            loader.setClassLoader(SessaoController.cachingClassLoader);
            VBox card = loader.load();
            AgendamentoCardController controller = loader.getController();
            controller.loadData(hora, total, ids);
            return card;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
