/*
 * Shows the order items chosen for payment and sends them to the advance-payment window.
 * initialize renders the product column through the static recebimentoItemController, keeps
 * lblTotal equal to the sum of item totals, and disables btnPagar while the table is empty. pagar
 * takes the payer name from the text field or a dialog, passes the order, table and controllers to
 * AdiantamentoController through its static fields, and appends the items to
 * SessaoController.pagamentoDeItens. It then opens the window and queues loadDatas with the sum
 * and the name. recebimentoItemController must be assigned before this view loads, because both
 * methods dereference it.
 */
package com.obdanix.components;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.RecebimentoItemController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

public class RecebimentoItemComponentController implements Initializable {

    /**
     * Static and shared with the caller; its region is the overlay that pagar shows and hides, and
     * it also builds the product cells.
     */
    public static RecebimentoItemController recebimentoItemController;

    @FXML
    private JFXTextField iptNome;
    @FXML
    private TableView<Pedido_item> tblRecebimento;
    @FXML
    private TableColumn<Pedido_item, VBox> colProduto;
    @FXML
    private Label lblTotal;
    @FXML
    private JFXButton btnPagar;
    @FXML
    private JFXButton btnPagarDF;
    @FXML
    private VBox voButtons;

    String nome = "";

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred with runLater so focus is requested after the scene graph built by the loader
        // is in place.
        Platform.runLater(iptNome::requestFocus);
        // Each cell's value is a VBox built by the shared controller from the row's Pedido_item,
        // so row layout lives in that controller.
        colProduto.setCellValueFactory(cellData -> new SimpleObjectProperty(recebimentoItemController.createRowRestantes(cellData.getValue(), true)));

        // The sum is taken over the whole list, not over the change, so adds, removes and
        // replacements all yield the same result; totals 10.00 and 5.50 show formatToMoney(15.50),
        // and an empty list shows zero.
        tblRecebimento.getItems().addListener((ListChangeListener<Pedido_item>) c -> {
            if (c.next()) {
                lblTotal.setText(OUtils.formatToMoney(
                                (BigDecimal)
                                (c.getList().stream()
                                        .map(Pedido_item::getTotal)
                                        .reduce(BigDecimal.ZERO, BigDecimal::add))
                        )
                );
            }
        });


        // Bound rather than set once, so the button re-enables as soon as the first item is added.
        btnPagar.disableProperty().bind(Bindings.size(tblRecebimento.getItems()).lessThanOrEqualTo(0));
        // The second pay button is removed from the button box, leaving btnPagar as the only pay
        // button shown.
        voButtons.getChildren().remove(btnPagarDF);
    }

    @FXML
    private void pagar(ActionEvent event) {

        if (!iptNome.getText().isEmpty() && iptNome.getText() != null) {
            nome = iptNome.getText();
        } else {
            nome = MetreMessage.dialogTextInput("Informe o nome", null, recebimentoItemController.region, true);
        }


        // AdiantamentoController gets its context through static fields, set before the window is
        // opened; pedido and mesa are copied from the fechamento controller held in
        // SessaoController.
        AdiantamentoController.fechamentoContaController = SessaoController.fechamentoContaController;
        AdiantamentoController.RecebimentoItemController = recebimentoItemController;
        AdiantamentoController.recebimentoItemController = this;
        AdiantamentoController.pedido = AdiantamentoController.fechamentoContaController.pedido;
        AdiantamentoController.mesa = AdiantamentoController.fechamentoContaController.mesaReceber;
        // Items are appended to the session list, not replacing what is already there.
        SessaoController.pagamentoDeItens.addAll(tblRecebimento.getItems());

        // The overlay region is made visible before the window call and hidden right after it
        // returns.
        recebimentoItemController.region.setVisible(true);
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/AdiantamentoFXML.fxml"), lblTotal.getScene().getWindow());
        // Runs on a later FX-thread pass and reads the table at that time, giving loadDatas the
        // same sum shown in lblTotal, for example 15.50, with the chosen name.
        Platform.runLater(() -> {
            SessaoController.adiantamentoController.loadDatas(tblRecebimento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add), nome);
        });
        recebimentoItemController.region.setVisible(false);

    }

    @FXML
    private void pagarDF(ActionEvent event) {

    }

    private void setStyle(Label label, String size) {
        label.setStyle("-fx-font-size: " + size + "px; -fx-font-weight: bold; -fx-text-fill: #616161");
    }
}
