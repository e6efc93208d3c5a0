/*
 * Lets the operator pick a collaborator from a table and charge the pending amount to them as an
 * advance with a meal-voucher note. Callers set the static fields (valor, forma, pedido, mesa, and
 * one or both of the two controllers) before the window loads. initialize reads these fields and
 * builds a ColaboradorView. confirmarSelecao checks the credit limit and the company-paid setting,
 * then builds an Adiantamento. If only the closing screen is set, the advance is inserted and the
 * order is received on a background thread. Otherwise the advance goes as a Pedido_recebimento to
 * AdiantamentoController.
 */
package com.obdanix.controller.recebimento;

import com.google.gson.Gson;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.CadastroColaboradorController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.view.ColaboradorView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class ColaboradorController implements Initializable {

    /**
     * Public backing lists for the table, reachable by code holding this controller, such as the
     * ColaboradorView built in initData.
     */
    public final ObservableList<Colaborador> colaboradores = FXCollections.observableArrayList();
    public final ObservableList<Colaborador> colaboradoresFiltrados = FXCollections.observableArrayList();
    /**
     * confirmarSelecao dereferences this at once, which is why the ENTER shortcut only confirms
     * when it is non-null.
     */
    public Colaborador colaboradorSelecionado;
    /**
     * Static hand-off from the opening screen, set before this window loads; initialize
     * dereferences fechamentoContaController, so it must be non-null by then.
     */
    public static FechamentoContaController fechamentoContaController;
    public static AdiantamentoController adiantamentoController;
    /**
     * Amount, payment form, order and table used for the advance and the receipt; static, so every
     * instance shares them.
     */
    public static BigDecimal valor;
    public static Forma_quitacao forma;
    public static Pedido pedido;
    public static Mesa mesa;

    @FXML
    public Button btnConfirmar;
    @FXML
    public TextField iptFiltro;
    @FXML
    public TableView<Colaborador> tblColaboradores;
    @FXML
    public TableColumn<Colaborador, String> colCodigo;
    @FXML
    public TableColumn<Colaborador, String> colNome;
    @FXML
    public TableColumn<Colaborador, String> colTelefone;
    @FXML
    public TableColumn<Colaborador, String> colCPF;
    @FXML
    public TextField lblSelecionado;
    @FXML
    public Label iptValor;
    @FXML
    public Label lblLimiteCredito;
    @FXML
    public Label lblAberto;
    @FXML
    public JFXToggleButton tipoCobranca;
    @FXML
    private JFXButton btnSair;

    // guards against confirming the same selection twice
    boolean isSpam = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Dims the closing screen while this dialog is open; the background receipt task or the
        // error path hides it again.
        fechamentoContaController.region.setVisible(true);
        // Loads the table's current order when the session has none, because confirmarSelecao
        // reads its id for the advance and for the receipt items.
        if (SessaoController.pedidoCorrente == null) {
            SessaoController.pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(SessaoController.mesaCorrente.getPedido_corrente(), new Pedido());
        }
        initData();

        // Deferred because the scene and window are only attached after initialize returns.
        Platform.runLater(() -> {
            Stage s = (Stage) iptValor.getScene().getWindow();
            // Reacts to a new close-request handler being set on the stage by clearing the closing
            // screen's receipt-in-progress flag.
            s.onCloseRequestProperty().addListener((ObservableValue<? extends EventHandler<WindowEvent>> observable, EventHandler<WindowEvent> oldValue, EventHandler<WindowEvent> newValue) -> {
                if (fechamentoContaController != null) {
                    FechamentoContaController.recebimentoEmAndamento = false;
                }
            });
        });
    }

    @FXML
    private void sair(ActionEvent event) {
        // Clears the advance screen's pending state and drops both static controller references,
        // so a later opening starts without them.
        if (adiantamentoController != null) {
            adiantamentoController.limpar();
            adiantamentoController = null;
        }
        if (fechamentoContaController != null) {
            FechamentoContaController.recebimentoEmAndamento = false;
        }
        fechamentoContaController = null;
        Modulo.fecharJanela(lblSelecionado.getScene());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        confirmarSelecao();
    }

    @FXML
    private void atalhoInput(KeyEvent event) {
        if (null != event.getCode()) {
            switch (event.getCode()) {
                case ENTER:
                    // ENTER only confirms when the closing screen is set and a row has been
                    // chosen.
                    if (fechamentoContaController != null && colaboradorSelecionado != null) {
                        confirmarSelecao();
                    }
                    break;
                // DOWN moves the selection one row down; the table's selection model ignores an
                // index past the last row.
                case DOWN:
                    if (tblColaboradores.getItems().size() > 0) {
                        if (tblColaboradores.getSelectionModel() == null) {
                            tblColaboradores.getSelectionModel().selectFirst();
                            break;
                        } else {
                            tblColaboradores.getSelectionModel().select(tblColaboradores.getSelectionModel().getSelectedIndex() + 1);
                        }
                    }
                    break;
                case UP:
                    // UP stops at the first row, index 0.
                    if (tblColaboradores.getSelectionModel().getSelectedIndex() > 0) {
                        tblColaboradores.getSelectionModel().select(tblColaboradores.getSelectionModel().getSelectedIndex() - 1);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Validates the charge, then records it. A limit of zero or less means no limit is enforced.
     */
    public void confirmarSelecao() {
        if (colaboradorSelecionado.getLimite_credito().doubleValue() > 0) {
            // Example: limit 100, current credit 80 and valor 30 give 110 > 100, so the charge is
            // refused; valor 20 gives exactly 100 and passes.
            if (colaboradorSelecionado.getCredito_atual().add(valor).doubleValue() > colaboradorSelecionado.getLimite_credito().doubleValue()) {
                MetreMessage.dialogAlert("Limite de crédito do colaborador foi atingido!", null, null);
                return;
            }
        }

        // When the toggle marks the charge as paid by the company, the company's parameters must
        // name a chart-of-accounts entry for such advances.
        if (tipoCobranca.isSelected()) {
            if (SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador_por_conta_empresa() == null) {
                MetreMessage.dialogAlert("Configure o plano de contas de adiantamentos por conta da empresa nos parametros do sistema!", null, null);
                return;
            }
        }

        // Checked after validation so a refused charge can be retried, but a second confirmation
        // after passing does nothing; the flag is set before any insert.
        if (isSpam) {
            return;
        }
        isSpam = true;
        Adiantamento adiantamento = new Adiantamento();

        try {

            adiantamento.setData(new Date());
            adiantamento.setValor(valor);
            adiantamento.setOrigem("");
            adiantamento.setObservacao("Vale refeição do colaborador " + colaboradorSelecionado.getNome() + " feita no dia " + OUtils.formataDataTime(new Date()));
            adiantamento.setId_colaborador(colaboradorSelecionado.getId_colaborador());
            adiantamento.setOrigem("C");
            adiantamento.setTipo("P");
            // Company-paid advances are created already settled; the same toggle fills por_conta
            // with "Empresa" or "Colaborador".
            adiantamento.setBaixado(tipoCobranca.isSelected());
            adiantamento.setPor_conta(tipoCobranca.isSelected() ? "Empresa" : "Colaborador");
            adiantamento.setId_pedido(SessaoController.pedidoCorrente.getId_pedido());
            adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());

            adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            adiantamento.setEstornado(false);


            // With only the closing screen set, the advance is stored now and the order is
            // received and finalised in the background. Otherwise the advance is only serialised
            // into a receipt line for the advance screen.
            if (fechamentoContaController != null && adiantamentoController == null) {
                // The instance returned by insert, not the local one, is the one passed to
                // Receber.
                Adiantamento adiantamento2 = SessaoController.defaultDao.adiantamentoService.insert(adiantamento);

                // Kept in FechamentoContaController's static field; marked daemon below so it does
                // not keep the JVM running at exit.
                FechamentoContaController.threadLoading = new Thread(() -> {
                    Platform.runLater(() -> {
                        // When SessaoController.ecf is null, a voucher receipt is printed from the
                        // COMPROVANTE_VALE_REFEICAO report with the collaborator, amount, table
                        // and order items.
                        if (SessaoController.ecf == null) {
                            Map map = new HashMap();
                            map.put("nome", colaboradorSelecionado.getNome());
                            map.put("cpf", colaboradorSelecionado.getCpf());
                            map.put("valor", valor);
                            map.put("conta", mesa.getNumero_mesa());
                            map.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
                            map.put("usuarioCaixa", SessaoController.usuarioCorrente.getNome());
                            Pedido ped = new Pedido();
                            Pedido_item pros = new Pedido_item();
                            List<Pedido_item> itns = pros.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(SessaoController.pedidoCorrente.getId_pedido()), SessaoController.pedidoCorrente);
                            RelatorioUtil.imprimir(map, itns, "COMPROVANTE_VALE_REFEICAO.jasper");
                        }
                        // Queued on the FX thread to show the progress overlay; the receipt work
                        // below starts without waiting for it.
                        fechamentoContaController.lblThread.setText("Emitindo documento");
                        fechamentoContaController.anchorThread.setVisible(true);
                        fechamentoContaController.region.setVisible(false);
                    });
                    try {
                        // Records valor as one complete receipt with empty card, cheque and client
                        // placeholders, then closes the order.
                        fechamentoContaController.Receber(mesa, pedido, forma, valor, BigDecimal.ZERO, "", colaboradorSelecionado.getNome(), new Cliente(), new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), adiantamento2, "Completo", null, null);
                        fechamentoContaController.finalizarPedido();
                        Platform.runLater(() -> {
                            fechamentoContaController.anchorThread.setVisible(false);
                        });
                    } catch (Exception e) {
                        Platform.runLater(() -> {
                            fechamentoContaController.anchorThread.setVisible(false);
                        });
                    } finally {
                        Platform.runLater(() -> {
                            fechamentoContaController.anchorThread.setVisible(false);
                        });
                    }
                });
                FechamentoContaController.threadLoading.setDaemon(true);
                FechamentoContaController.threadLoading.start();
            } else {
                // Receipt line for the advance screen with the whole advance embedded as JSON;
                // nothing is inserted on this path.
                Pedido_recebimento pr = new Pedido_recebimento(fechamentoContaController.pedido.getId_pedido(), new Date(), valor, colaboradorSelecionado.getNome(), "", forma.getId_forma_quitacao(), new Gson().toJson(adiantamento), SessaoController.empresaLogada);
                System.out.println("adiantamento3: " + pr.getAdiantamento_json());

                adiantamentoController.adicionar(pr);

                if (SessaoController.ecf == null) {
                    Map map = new HashMap();
                    map.put("nome", colaboradorSelecionado.getNome());
                    map.put("cpf", colaboradorSelecionado.getCpf());
                    map.put("valor", valor);
                    map.put("conta", mesa.getNumero_mesa());
                    map.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
                    map.put("usuarioCaixa", SessaoController.usuarioCorrente.getNome());
                    Pedido_item pros = new Pedido_item();
                    List<Pedido_item> itns = pros.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(SessaoController.pedidoCorrente.getId_pedido()), fechamentoContaController.pedido);
                    RelatorioUtil.imprimir(map, itns, "COMPROVANTE_VALE_REFEICAO.jasper");
                }
                // Cleared so the next opening takes the closing-screen path unless a caller sets
                // it again.
                adiantamentoController = null;
            }

            // Closes this dialog right after starting the task, without waiting for it to finish.
            Modulo.fecharJanela(iptValor.getScene());

        } catch (Exception e) {
            // Any failure while building or handing off the advance is logged and shown, and the
            // dialog is closed with the closing screen undimmed.
            LogUtils.error(e);

            Mensagem.mensagemException(e, iptFiltro.getScene());
            fechamentoContaController.region.setVisible(false);
            Modulo.fecharJanela(iptFiltro.getScene());
        }

    }

    @FXML
    private void refresh(ActionEvent event) {
        initData();
    }


    /**
     * A new view helper is built on each call, so the refresh button reloads the list through the
     * same path.
     */
    public void initData() {
        ColaboradorView colaboradorView = new ColaboradorView(this);
        colaboradorView.init();
    }

    @FXML
    private void add(ActionEvent event) {
        // Static hand-off so the registration window can reach this controller.
        CadastroColaboradorController.colaboradorController = this;
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/CadastroColaboradorFXML.fxml"), tblColaboradores.getScene().getWindow());
    }
}
