/*
 * Shows the session's scheduled orders in a one-column table, where each row is a card loaded from
 * its own FXML file, and lets the user print all of them to the kitchen before closing. The static
 * list is refilled from SessaoController.pedidosAgendados every time the window initializes. Cards
 * get their order in a later FX pulse, after the card itself is returned to the table.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.external.PedidoAgendadoRowController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.RelatorioUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

public class PedidosAgendadosController implements Initializable {
    /**
     * Static, so every instance of this window shares one list; initialize clears it before
     * copying, so entries never pile up across openings.
     */
    public static ObservableList<Pedido> pedidosAgendados = FXCollections.observableArrayList();

    @FXML
    private Label lblPedidosQnt;
    @FXML
    private TableView<Pedido> tabela;
    @FXML
    private TableColumn<Pedido, HBox> coluna;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        Platform.runLater(() -> {
            pedidosAgendados.clear();
            pedidosAgendados.addAll(SessaoController.pedidosAgendados);

            lblPedidosQnt.setText(pedidosAgendados.size() + "");

            // Each cell value is a freshly loaded card whose node id is the order id as text. If
            // loading fails, the stack trace is printed and null is returned instead of a card.
            coluna.setCellValueFactory(param -> {
                try {
                    FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/fxml/PedidoAgendadoRowFXML.fxml"));
                    loader.setClassLoader(SessaoController.cachingClassLoader);

                    HBox card = loader.load();
                    PedidoAgendadoRowController controller = loader.getController();

                    card.setId(param.getValue().getId_pedido().toString());

                    // The row controller receives its order in a later FX pulse, after this
                    // factory has already handed the card to the table.
                    Platform.runLater(() -> controller.load(param.getValue()));

                    return new SimpleObjectProperty<>(card);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            });
            tabela.setItems(pedidosAgendados);
        });
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(lblPedidosQnt.getScene());
    }

    @FXML
    private void imprimir(ActionEvent event) {
        // For each order, the kitchen report is printed first, and only then is the order flagged
        // as printed and merged. The window closes after the loop ends.
        for (Pedido pedido : pedidosAgendados) {
            RelatorioUtil.imprimirDeliveryCozinha(pedido, null);
            pedido.setPedido_impresso(true);
            SessaoController.defaultDao.pedidoService.merge(pedido);
        }
        fechar(event);
    }
}
