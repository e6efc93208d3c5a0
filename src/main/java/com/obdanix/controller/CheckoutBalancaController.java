/*
 * Shows the last weighed item of a customer's bill beside a scale screen and keeps keyboard focus
 * on that screen's comanda input. The scale screen, held in one of two static fields, must be set
 * before this view loads. initialize registers this controller as that screen's check, and the
 * first non-null field wins. notificar is then called with an order; it looks up the table, the
 * newest scale item and its product, fills the labels and hands focus back to the input.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class CheckoutBalancaController implements Initializable {

    /**
     * Every method checks balancaController before this one, so only one of the two takes effect.
     */
    public static BalancaController balancaController;
    public static NovaBalancaController novabalancaController;
    public Mesa mesa;
    public Pedido ultimoPedido;
    public Pedido_item item;
    public Produto produto;
    public int timeOut = 30000;

    @FXML
    private Label lblNumeroConta;
    @FXML
    private ImageView imageProduto;
    @FXML
    private Label lblNomeProduto1;
    @FXML
    private Label lblTotalPagar;
    @FXML
    private Label lblNomeProduto2;
    @FXML
    private Label lblPreco;
    @FXML
    private Label lblNomeProduto3;
    @FXML
    public Label lblPeso;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        if (balancaController != null) {
            balancaController.check = this;
            // Replaces any close-request handler already set on the scale screen's window.
            Stage s = ((Stage) balancaController.iptComanda.getScene().getWindow());
            s.setOnCloseRequest(e -> System.out.println("VAI FECHAR A JANELA"));

            // This listener fires when the close-request handler property itself changes, not when
            // the window closes.
            balancaController.iptComanda.getScene().getWindow().onCloseRequestProperty().addListener((observable, oldValue, newValue) -> {
                System.out.println("VAI FECHAR");
            });

            // Deferred so both windows are showing; whenever this window gains focus, focus goes
            // back to the comanda input so input continues there.
            Platform.runLater(() -> {
                balancaController.iptComanda.getScene().getWindow().requestFocus();
                lblNomeProduto1.getScene().getWindow().focusedProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue) {
                        System.out.println("newvalue" + newValue);
                        balancaController.iptComanda.requestFocus();
                    }
                });
            });
        } else if (novabalancaController != null) {
            novabalancaController.check = this;
            Stage s = ((Stage) novabalancaController.iptComanda.getScene().getWindow());
            s.setOnCloseRequest(e -> System.out.println("VAI FECHAR A JANELA"));

            novabalancaController.iptComanda.getScene().getWindow().onCloseRequestProperty().addListener((observable, oldValue, newValue) -> {
                System.out.println("VAI FECHAR");
            });

            Platform.runLater(() -> {
                novabalancaController.iptComanda.getScene().getWindow().requestFocus();
                lblNomeProduto1.getScene().getWindow().focusedProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue) {
                        System.out.println("newvalue" + newValue);
                        novabalancaController.iptComanda.requestFocus();
                    }
                });
            });
        }

    }

    public void notificar(Pedido pedido) {

        ultimoPedido = pedido;

        mesa = SessaoController.defaultDao.mesaService.getByID(ultimoPedido.getId_mesa(), new Mesa());

        // Picks the item flagged balanca = 1 with the highest id for this order, which is the most
        // recently added weighed item.
        item = SessaoController.defaultDao.pedidoItemService.getByIDCustomQuery("select * from pedido_item where id_pedido = " + ultimoPedido.getId_pedido() + " and balanca = 1 order by id_pedido_item desc limit 1", new Pedido_item());
        produto = SessaoController.defaultDao.produtoService.getByID(item.getId_produto(), new Produto());

        lblNumeroConta.setText(mesa.getNumero_mesa());
        lblNomeProduto1.setText(produto.getDescricao());
        lblNomeProduto2.setText(produto.getDescricao());
        lblNomeProduto3.setText(produto.getDescricao());
        lblPreco.setText(OUtils.formataParaMoeda(produto.getPreco()));
        // The item's quantity is shown as a weight in kilograms.
        lblPeso.setText(item.getQuantidade() + " KG");
        lblTotalPagar.setText(OUtils.formataParaMoeda(item.getTotal()));

        if (balancaController != null) {

            // Selecting all of the input's text lets the next comanda that is typed or scanned
            // replace it.
            balancaController.iptComanda.requestFocus();
            balancaController.iptComanda.selectAll();
            balancaController.iptComanda.selectAll();
        } else if (novabalancaController != null) {

            novabalancaController.iptComanda.requestFocus();
            novabalancaController.iptComanda.selectAll();
            novabalancaController.iptComanda.selectAll();
        }
    }

    @FXML
    private void sair(ActionEvent event) {
        // Only clears the open flag on whichever scale screen is set.
        if (balancaController != null) {
            balancaController.checkoutAberto = false;
        } else if (novabalancaController != null) {

            novabalancaController.checkoutAberto = false;
        }
    }


}
