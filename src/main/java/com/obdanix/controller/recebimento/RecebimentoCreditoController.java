/*
 * Confirms a receipt for a customer in one of two ways, chosen by which static controller is
 * linked. With an advance screen linked, confirmar builds a payout advance record for the
 * customer, hands it to that screen as JSON and closes. Otherwise it runs Receber on the closing
 * screen's controller on a background thread, and finishes the order when the amount covers what
 * is still owed. pedido, mesa, valor and forma_quitacao must be set before confirmar runs;
 * sairTopo clears them and the receipt-in-progress flag.
 */
package com.obdanix.controller.recebimento;

import com.google.gson.Gson;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.view.RecebimentoCreditoView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class RecebimentoCreditoController implements Initializable {

    /**
     * Shared with the screens that open this window: confirmar reads pedido, mesa and valor
     * without null checks, so they must be set first, and sairTopo sets them back to null.
     */
    public static Pedido pedido;
    public static Mesa mesa;
    public static BigDecimal valor;
    public static FechamentoContaController fechamentoContaController;
    public static AdiantamentoController adiantamentoController;
    public static Forma_quitacao forma_quitacao;
    /**
     * Starts as an empty Cliente from initialize; in the receipt branch a null value is replaced
     * by the table's selected row.
     */
    public Cliente cliente;
    /**
     * Set on the first confirmar and never cleared here, so later presses on the same window do
     * nothing.
     */
    private boolean spamming = false;

    @FXML
    public Button btnConfirmar;
    @FXML
    public JFXTextField iptFiltro;
    @FXML
    public TableView<Cliente> tblClientes;
    @FXML
    public TableColumn<Cliente, Integer> colCodigo;
    @FXML
    public TableColumn<Cliente, String> colNome;
    @FXML
    public TableColumn<Cliente, String> colCPF;
    @FXML
    public TableColumn<Cliente, BigDecimal> colCredito;
    @FXML
    public Text txtTotal;
    @FXML
    public JFXTextField iptCliente;
    @FXML
    public JFXTextField iptCreditoAtual;
    @FXML
    public JFXTextField iptCreditoApos;


    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        cliente = new Cliente();
        new RecebimentoCreditoView(this);

        // Deferred because the window is only reachable once the scene is shown; closing it with
        // the window button clears the receipt-in-progress flag when a closing screen is linked.
        Platform.runLater(() -> {
            Stage stage = (Stage) iptCliente.getScene().getWindow();
            stage.setOnCloseRequest(event -> {
                System.out.println("REQUERIU O FECHAMENTO");

                if (fechamentoContaController != null) {
                    FechamentoContaController.recebimentoEmAndamento = false;
                }
            });
        });
    }

    @FXML
    private void confirmar(ActionEvent event) {
        if (spamming) {
            return;
        }
        spamming = true;
        // Advance branch: records the amount as a type P advance against the order and customer,
        // with a note naming the table, the customer, and the current date and time.
        if (adiantamentoController != null) {
            Adiantamento adiantamento1 = new Adiantamento();
            adiantamento1.setData(new Date());
            adiantamento1.setValor(valor);
            adiantamento1.setObservacao("Baixa referente ao recebimento da conta/mesa " + mesa.getNumero_mesa() + "  do cliente " + cliente.getNome() + " no dia " + OUtils.formataData(new Date()) + " às " + OUtils.formataHora(new Date()));
            adiantamento1.setTipo("P");
            adiantamento1.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            adiantamento1.setId_usuario(SessaoController.usuarioCorrente.getId_empresa());
            adiantamento1.setId_cliente(cliente.getId_cliente());
            adiantamento1.setId_pedido(pedido.getId_pedido());
            adiantamento1.setEstornado(false);

            // The record is written as JSON into the static adiantamentoJSON field before
            // adicionar() is called on the linked advance screen; both links are then dropped so
            // the next window starts unlinked.
            AdiantamentoController.adiantamentoJSON = new Gson().toJson(adiantamento1);
            adiantamentoController.adicionar();

            adiantamentoController = null;
            fechamentoContaController = null;

            sairTopo(event);

        } else {
            if (cliente == null) {
                cliente = tblClientes.getSelectionModel().getSelectedItem();
            }
            // The remaining balance decides the receipt type. A total of 100.00 with 30.00 already
            // received leaves 70.00, so valor 70.00 gives Completo and 50.00 gives Parcial; the
            // comparison uses double values.
            BigDecimal valorRestante = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());

            String tipo = valor.doubleValue() != valorRestante.doubleValue() ? "Parcial" : "Completo";
            // The worker first queues this window's close and the loading panel on the FX thread,
            // then runs Receber off the FX thread, calling finalizarPedido only for a Completo
            // receipt.
            FechamentoContaController.threadLoading = new Thread(() -> {

                Platform.runLater(() -> {
                    if (fechamentoContaController != null) {
                        fechamentoContaController.region.setVisible(true);
                    }
                    Modulo.fecharJanela(btnConfirmar.getScene());
                    fechamentoContaController.lblThread.setText("Recebendo Valores");
                    fechamentoContaController.anchorThread.setVisible(true);
                });
                try {

                    Adiantamento a = new Adiantamento();

                    a.setId_cliente(cliente.getId_cliente());
                    fechamentoContaController.Receber(mesa, pedido, forma_quitacao, valor, BigDecimal.ZERO, "", cliente.getNome(), cliente, new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), a, tipo, null, null);
                    if ("Completo".equals(tipo)) {
                        fechamentoContaController.finalizarPedido();
                    }
                    // Hides the loading panel and region and runs sairTopo on the FX thread; the
                    // catch and finally blocks queue the same cleanup.
                    Platform.runLater(() -> {
                        fechamentoContaController.anchorThread.setVisible(false);
                        fechamentoContaController.region.setVisible(false);
                        sairTopo(event);
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Platform.runLater(() -> {
                        fechamentoContaController.anchorThread.setVisible(false);
                        fechamentoContaController.region.setVisible(false);
                        sairTopo(event);
                    });
                } finally {
                    Platform.runLater(() -> {
                        fechamentoContaController.anchorThread.setVisible(false);
                        fechamentoContaController.region.setVisible(false);
                        sairTopo(event);
                    });
                }
            });

            FechamentoContaController.threadLoading.setDaemon(true); // ← ISSO MATA A THREAD QUANDO FECHAR O PROGRAMA
            FechamentoContaController.threadLoading.start();
        }
    }

    /**
     * Resets pedido, mesa, valor, forma_quitacao, cliente, the advance link and the in-progress
     * flag, and clears the advance screen's form when one is linked, before closing the window.
     */
    @FXML
    private void sairTopo(ActionEvent event) {

        pedido = null;
        mesa = null;
        valor = null;

        if (fechamentoContaController != null) {
            FechamentoContaController.recebimentoEmAndamento = false;
        }
        FechamentoContaController.recebimentoEmAndamento = false;

        if (adiantamentoController != null) {
            adiantamentoController.limpar();
            adiantamentoController.cbFormaRecebimento.setValue(null);
        }
        adiantamentoController = null;
        forma_quitacao = null;
        cliente = null;

        Modulo.fecharJanela(iptCliente.getScene());
    }
}
