/*
 * Shows one digital-waiter order with a row for each of its items. initialize defers the fetch of
 * the order for SessaoController.idGarcom through IntegracoesServices.garcomPop, then init copies
 * its fields into labels and loads an ItemGarcomDigital view into gridItens for each item.
 */
package com.obdanix.controller;

import com.welsalix.garcompop.model.Order;
import com.welsalix.poppedidos.ResponseOrderItem;
import com.rallato.services.IntegracoesServices;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * FXML Controller class
 *
 */
public class DetalheGarcomDigital implements Initializable {

    @FXML
    private Label mesa;
    @FXML
    private Label idIntegrado;
    @FXML
    private Label total;
    @FXML
    private Label situacao;
    @FXML
    private Label idpop;

    @FXML
    private VBox gridItens;

    private Order order;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The fetch runs on the FX thread after initialize returns, so the labels are already
        // injected when init fills them.
        Platform.runLater(() -> {
            System.out.println("BUSCANDO ");
            order = IntegracoesServices.garcomPop.buscarOrder(SessaoController.idGarcom);
            init();
        });

    }

    public void init() {
        mesa.setText(order.getTable_number());
        idpop.setText(order.getId_order().toString());
        idIntegrado.setText(order.getId_integrated().toString());
        total.setText(OUtils.formataParaMoeda(order.getTotal()));
        // Status "0" shows Finalizado, "1" Aberto, and any other value Recebendo.
        situacao.setText(order.getStatus().equals("0") ? "Finalizado" : (order.getStatus().equals("1") ? "Aberto" : "Recebendo"));

        FXMLLoader loader;
        HBox box;
        ItemGarcomDigital ci;

        // Each item gets its own loader and controller; if one item fails to load, its stack trace
        // is printed and the remaining items still appear.
        for (ResponseOrderItem roi : order.getItems()) {
            try {
                loader = new FXMLLoader(getClass().getResource("/fxml/ItemGarcomDigital.fxml"));
                box = loader.load();
                ci = loader.getController();
                ci.load(roi);
                gridItens.getChildren().add(box);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
