/*
 * Drives the prepaid-account screen. The operator types a number, or is asked for one, and goConta
 * looks for an open account with that number. If none is found it opens the new-account window, if
 * the account is blocked it warns, and otherwise it hands the account to the launch screen. After
 * each window call, the shared ContaPrePagoView rebuilds its components and reloads its data.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.model.Conta_pre_pago;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.view.ContaPrePagoView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class ContaPrePagoController implements Initializable {

    public ContaPrePagoView view;
    private Scene cena;
    private Window window;
    @FXML
    public JFXButton btnAbrirConta;
    @FXML
    public VBox gridContas;
    @FXML
    public Region region;
    @FXML
    public JFXTextField input;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The view is built right away, but the scene and window are read only in runLater,
        // because during initialize the nodes are not yet attached to a scene.
        start();
        Platform.runLater(() -> {
            cena = gridContas.getScene();
            window = cena.getWindow();
        });

    }

    public void start() {
        view = new ContaPrePagoView(this);
    }

    @FXML
    public void abrirConta(ActionEvent event) {
        abreConta();
    }

    @FXML
    public JFXButton btnIrConta;

    @FXML
    private JFXButton btnInicio;

    @FXML
    private void irConta(ActionEvent event) {
        if (goConta()) {
            return;
        }
    }

    @FXML
    private void irContaKey(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            if (goConta()) {
                return;
            }
        }
    }

    /**
     * Returns true when it stops early (new-account window opened or account blocked) and false
     * after opening the launch screen. An empty field is first filled from a number dialog, so an
     * answer of 42 becomes the text "42".
     */
    public boolean goConta() {
        if (this.input.getText() == null || this.input.getText().isEmpty()) {
            this.input.setText(MetreMessage.dialogNumber("Informe o nº!", region).intValue() + "");
        }
        // aspas simples duplicadas para o valor não quebrar a consulta
        Conta_pre_pago c = SessaoController.defaultDao.contaPrePagoService.getByIDCustomQuery("SELECT * FROM conta_pre_pago c WHERE c.aberta = 1 and c.numero = '"+this.input.getText().replace("'", "''")+"'", new Conta_pre_pago());
        // Finding no open account with this number opens the new-account window instead of raising
        // an error.
        if (c == null) {
            abreConta();
            return true;
        } else {
            System.out.println(c.getCredito());
            if (c.getBloqueada() == true) {
                MetreMessage.dialogAlert("Esta conta está bloqueada!", region, window);
                return true;
            }
            // The account reaches the launch controller through a static field, so it is set
            // before that screen is opened.
            LancamentoPrePagoController.conta = c;
            Modulo.novaJanelaAnchorFullScreenResize(getClass().getResource("/fxml/LancamentoPrePagoFXML.fxml"));
            view.startComponents();
            view.starData();
            // Clearing the field makes the next lookup ask for a number again.
            input.setText("");
        }
        return false;
    }

    public void abreConta() {
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/AbrirContaPrePagoFXML.fxml"), gridContas.getScene().getWindow(), region);
        view.startComponents();
        view.starData();
    }

    @FXML
    private void clicou(MouseEvent event) {
        this.input.requestFocus();
    }

    @FXML
    private void depositar(ActionEvent event) {
        Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/DepositoCreditoPrePagoFXML.fxml"), gridContas.getScene().getWindow(), region);
        view.startComponents();
        view.starData();
    }

    private void toHome(ActionEvent event) {
        Modulo.toHome2();
    }

    @FXML
    private void gerirConta(ActionEvent event) {
        // Gives the management window a reference back to this controller, set before that window
        // is opened.
        GerirContaPrePagoController.controller = this;
        Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/GerirContaPrePagoFXML.fxml"), gridContas.getScene().getWindow(), region);
    }

    @FXML
    private void toInicio(ActionEvent event) {
        Modulo.toHome2();
    }

}
