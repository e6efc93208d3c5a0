/*
 * Backs a window for recording items against a prepaid account. initialize creates a
 * LancamentoPrePagoView with this controller, which exposes the itens list, grupo and its grids
 * and labels as public fields. The static conta holds the account whose credit registrar checks,
 * so it must be set before registering. Two buttons animate the group list's scroll position, and
 * registrar validates the collected items before asking the view to persist them.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Conta_pre_pago;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.view.LancamentoPrePagoView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class LancamentoPrePagoController implements Initializable {

    private LancamentoPrePagoView view;
    public static ContaPrePagoController contaPrePagoController;
    public static Conta_pre_pago conta;
    public List<Pedido_item> itens = new ArrayList<>();
    public Grupo_atendimento grupo;

    @FXML
    public JFXButton btnConta;
    @FXML public JFXButton btnScrollGrupoUp;
    @FXML public ScrollPane scrollGrupos;
    @FXML public VBox gridGrupos;
    @FXML public JFXButton btnScrollGrupoDown;
    @FXML public VBox gridProdutos;
    @FXML public VBox gridLancamentos;
    @FXML public Text lblCliente;
    @FXML public Text lblSaldo;
    @FXML public Text lblConsumido;
    @FXML public Text lblRestante;
    @FXML public JFXButton btnRegistrar;
    @FXML public Text lblTelefone;
    @FXML public Label lblGrupo;
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        view = new LancamentoPrePagoView(this);
    }

    @FXML
    private void scollGrupoUp(ActionEvent event) {
        final Timeline timeline = new Timeline();
        // Animates vvalue up by a fixed step over 300 ms; at the top the timeline gets no key
        // frames, so play changes nothing.
        if(scrollGrupos.vvalueProperty().doubleValue() > 0.0) {
            final KeyValue kv = new KeyValue(scrollGrupos.vvalueProperty(), scrollGrupos.vvalueProperty().doubleValue() - 0.1538461538461538);
            final KeyFrame kf = new KeyFrame(Duration.millis(300), kv);
            timeline.getKeyFrames().add(kf);
        }
        timeline.play();
    }

    @FXML
    private void scollGrupoDown(ActionEvent event) {
        final Timeline timeline = new Timeline();
        // Same step toward 1.0, and nothing happens once the bottom is reached.
        if(scrollGrupos.vvalueProperty().doubleValue() < 1.0) {
            final KeyValue kv = new KeyValue(scrollGrupos.vvalueProperty(), scrollGrupos.vvalueProperty().doubleValue() + 0.1538461538461538);
            final KeyFrame kf = new KeyFrame(Duration.millis(300), kv);
            timeline.getKeyFrames().add(kf);
        }
        timeline.play();
    }

    @FXML
    private void registrar(ActionEvent event) {
        // An empty list is rejected before any credit check or view call.
        if(itens.size() == 0) {
            MetreMessage.dialogAlert("Lance ao menos um item!", null, btnConta.getScene().getWindow());
            return;
        }

        try {
            // Sums item totals as BigDecimal, then compares as double with the credit: totals of
            // 10.00 and 5.50 give 15.50, which exceeds a credit of 12.00 and stops with an alert,
            // while a sum equal to the credit passes.
            if (itens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue() > conta.getCredito().doubleValue()) {
                MetreMessage.dialogAlert("Crédito insuficiente!", null, btnConta.getScene().getWindow());
                return;
            }

            // The view persists first; if it throws, the exception is only printed, no
            // confirmation appears and the window stays open.
            view.registrarPedido();
            MetreMessage.dialogInformacao("Pedido registrado!", null, btnConta.getScene().getWindow());
            Modulo.fecharJanela(btnConta.getScene().getWindow());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
