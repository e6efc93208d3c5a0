/*
 * Drives a self-service ordering kiosk. It switches between four stacked panes (home, order,
 * confirmation, payment) and keeps the customer's items in an observable list, which enables or
 * disables the pay buttons. A payment starts on the FX thread with a blocking card-terminal call,
 * then a daemon thread runs pagar. pagar writes the order and its items, resolves or creates the
 * card administrator, type, brand and link rows, and posts the receivable, card movement and
 * cash-register entry before it emits the NFC-e. Much of the state lives in SessaoController's
 * static fields, and verificarConfiguracaoAdministradora fills the administradora, at, ab and
 * bandeira fields before pagar reads them.
 */
package com.obdanix.controller;

import com.google.gson.JsonSyntaxException;
import com.jfoenix.controls.JFXButton;
import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoCappta;
import com.rallato.cappta.RetornoPendente;
import com.rallato.cappta.RetornoRecusado;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.app.MainApp;
import com.jfoenix.controls.JFXSnackbar;
import com.jfoenix.controls.JFXSnackbarLayout;
import com.obdanix.conexao.Conexao;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoStatus;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

public class AutoatendimentoFXMLController implements Initializable {

    @FXML
    private AnchorPane home;
    @FXML
    private AnchorPane pedido;
    @FXML
    private AnchorPane confirmacao;
    @FXML
    private AnchorPane pagamento;

    /**
     * Name of the screen last passed to changeScreen; it is set even when the name matches none of
     * the four panes.
     */
    public String situacao;
    @FXML
    private ImageView imageStart;
    @FXML
    private AnchorPane hContentStart;
    @FXML
    private Region regionHome;
    @FXML
    private BorderPane borderHome;
    @FXML
    private JFXButton btnIniciarPedido;
    @FXML
    private ScrollPane scrollGrupos;

    /**
     * Items of the order being built. Its size drives the disabled state of the pay and checkout
     * buttons, and the totals of its Pedido_item entries are summed for every payment amount.
     */
    public ObservableList<Pedido_item> itens = FXCollections.observableArrayList();

    @FXML
    private JFXButton btnSelecionarItem;
    /**
     * Created in initialize inside a runLater block, so selecionarItem must not fire before that
     * runnable has run.
     */
    public JFXSnackbar snackbar;
    private StackPane stackBar;
    @FXML
    private JFXButton btnScrollGrupoUp;
    @FXML
    private JFXButton btnScrollGrupoDown;

    /**
     * Builds the group, product and checkout grids; it receives this controller so it can fill the
     * public grid and label fields below.
     */
    private AutoAtendimentoView view;
    @FXML
    public HBox gridGrupos;
    @FXML
    public VBox gridProdutos;
    @FXML
    public VBox boxCheckout;
    @FXML
    public Label lblNumItens;
    @FXML
    public Label lblTaxas;
    @FXML
    public Label lblDescontos;
    @FXML
    public Label lblTotalPedido;
    @FXML
    public Label lblTotalPedido1;
    @FXML
    public Region region;
    @FXML
    private AnchorPane hContentStart1;
    @FXML
    private JFXButton btnPagarPedido;
    @FXML
    private JFXButton btnCheckoutPedido;
    /**
     * Card administrator resolved for the current approved payment by
     * verificarConfiguracaoAdministradora. pagar reads it afterwards together with at, ab and
     * bandeira, so these four fields hold meaningful values only after that call.
     */
    Administradora administradora;
    Administradora_tipo at;
    Administradora_bandeira ab;
    Bandeira bandeira;
    /**
     * Set by the credit and debit handlers before pagar runs; verificarConfiguracaoAdministradora
     * uses it to choose the "C" or "D" administrator type.
     */
    Boolean credito = false;
    /**
     * First payment method whose forma is CC or CD, loaded once in initialize. Its id and
     * chart-of-accounts id go into every receivable and receipt, whichever card type was used.
     */
    private Forma_quitacao forma;
    @FXML
    private Region regionProgress;
    @FXML
    private AnchorPane conteudoProgress;
    @FXML
    private Label lblProgress;
    @FXML
    private ProgressIndicator progressFinish;
    @FXML
    public Label lblTotl;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        view = new AutoAtendimentoView(this);
        forma = SessaoController.defaultDao.formasQuitacaoService.getByIDCustomQuery("Select * from forma_quitacao where forma in ('CC','CD') limit 1", new Forma_quitacao());
        // Starts on the home pane, which changeScreen also fades in.
        changeScreen("home");

        // Both bindings keep the pay and checkout buttons disabled while the item list is empty
        // and enable them as soon as one item is added.
        btnPagarPedido.disableProperty().bind(Bindings.size(itens).lessThanOrEqualTo(0));
        btnCheckoutPedido.disableProperty().bind(Bindings.size(itens).lessThanOrEqualTo(0));
        // The scroll buttons disable only when hvalue equals exactly 0 or 1, the ends of the
        // ScrollPane's default range.
        btnScrollGrupoUp.disableProperty().bind(Bindings.equal(scrollGrupos.hvalueProperty(), 0));

        btnScrollGrupoDown.disableProperty().bind(Bindings.equal(scrollGrupos.hvalueProperty(), 1));

        Image image = new Image(getClass().getResourceAsStream("/imagens/menu-restaurant-vintage-table.jpg"));
        imageStart.setImage(image);
        // Runs on a later FX pulse, after initialize has returned, so the image width tracks its
        // container and the snackbar is built once the nodes exist.
        Platform.runLater(() -> {
            imageStart.fitWidthProperty().bind(hContentStart.widthProperty());

            snackbar = new JFXSnackbar(stackBar);
            snackbar.setPrefWidth(300);

        });

        // Loads the logged user's open register, which the cash entries posted after a payment
        // depend on.
        caixa();
    }

    /**
     * Loads the user's open register into SessaoController.caixaCorrente and picks the cost centre
     * from its period. A period containing "Manhã" takes the morning centre, "Tarde" the afternoon
     * one, and any other text the night one. Nothing happens when the user has no current register
     * id.
     */
    public void caixa() {
        //verificar se tem caixa aberto na maquina
        if (SessaoController.usuarioCorrente.getCaixa_corrente() != null) {
            SessaoController.caixaCorrente = SessaoController.defaultDao.caixaService.getByID(SessaoController.usuarioCorrente.getCaixa_corrente(), new Caixa());

            if (SessaoController.caixaCorrente.getPeriodo().contains("Manhã")) {
                SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo =" + SessaoController.parametroEmpresaLogado.getId_centro_custo_matutino(), new Centro_Custo());
            } else if (SessaoController.caixaCorrente.getPeriodo().contains("Tarde")) {
                SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo =" + SessaoController.parametroEmpresaLogado.getId_centro_custo_vespertino(), new Centro_Custo());
            } else {
                SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo =" + SessaoController.parametroEmpresaLogado.getId_centro_custo_noturno(), new Centro_Custo());
            }

            // When the register was opened on another terminal and the company does not allow
            // simultaneous users, the kiosk alerts, clears the register, opens a fresh login stage
            // and closes the main window. This is queued with runLater, so the date check below
            // still runs first against the loaded register.
            if (!SessaoController.caixaCorrente.getTerminal().equals(SessaoController.parametrosLocais.getTerminal())
                    && !SessaoController.parametroEmpresaLogado.getTrabalha_usuarios_simultaneos()) {
                Platform.runLater(() -> {
                    MetreMessage.dialogAlert("O usuário " + SessaoController.usuarioCorrente.getUsuario() + " possui um caixa aberto no terminal " + SessaoController.caixaCorrente.getTerminal()
                            + ".\nUtilize outro usuário neste terminal!", region, borderHome.getScene().getWindow());
                    SessaoController.caixaCorrente = null;
                    AppControllerController.splashController.startLogin(new Stage());
                    Modulo.fecharJanela(MainApp.page.getScene().getWindow());
                });
            }

            // Formatting the register date serves as a validity check. If it throws, the user's
            // current register is cleared both in memory and in the database through
            // mergenoreturn.
            try {
                OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa());
            } catch (Exception e) {
                LogUtils.error(e);
                SessaoController.usuarioCorrente.setCaixa_corrente(null);
                SessaoController.caixaCorrente = null;
                SessaoController.defaultDao.usuarioService.mergenoreturn(SessaoController.usuarioCorrente);
            }

        }
    }

    /**
     * Shows exactly one of the four panes for "home", "pedido", "confirmacao" and "pagamento" and
     * fades it in. Any other name records situacao but leaves every pane's visibility unchanged.
     */
    public void changeScreen(String screen) {
        situacao = screen;
        switch (screen) {
            case "home":
                home.setVisible(true);
                pedido.setVisible(false);
                confirmacao.setVisible(false);
                pagamento.setVisible(false);
                fadeIn(home, 1000);
                break;
            case "pedido":
                home.setVisible(false);
                pedido.setVisible(true);
                confirmacao.setVisible(false);
                pagamento.setVisible(false);
                fadeIn(pedido, 1000);
                break;
            case "confirmacao":
                home.setVisible(false);
                pedido.setVisible(false);
                confirmacao.setVisible(true);
                pagamento.setVisible(false);
                fadeIn(confirmacao, 1000);
                break;

            case "pagamento":
                home.setVisible(false);
                pedido.setVisible(false);
                confirmacao.setVisible(false);
                pagamento.setVisible(true);
                fadeIn(pagamento, 1000);
                break;

        }
    }

    /**
     * Animates the groups strip left by a fixed fraction of the scroll range over 300 ms. At 0 the
     * timeline gets no key frame, so play does nothing.
     */
    @FXML
    private void scollGrupoUp(ActionEvent event) {
        Timeline timeline = new Timeline();
        if (scrollGrupos.hvalueProperty().doubleValue() > 0) {
            KeyValue kv = new KeyValue(scrollGrupos.hvalueProperty(), scrollGrupos.hvalueProperty().doubleValue() - (0.153846153846153846));
            KeyFrame kf = new KeyFrame(Duration.millis(300), kv);
            timeline.getKeyFrames().add(kf);
        }

        timeline.play();
    }

    /**
     * Mirror of scollGrupoUp: it moves right by the same step, and only while hvalue is below 1.
     */
    @FXML
    private void scollGrupoDown(ActionEvent event) {
        Timeline timeline = new Timeline();

        if (scrollGrupos.hvalueProperty().doubleValue() < 1) {
            KeyValue kv = new KeyValue(scrollGrupos.hvalueProperty(), scrollGrupos.hvalueProperty().doubleValue() + (0.153846153846153846));
            KeyFrame kf = new KeyFrame(Duration.millis(300), kv);
            timeline.getKeyFrames().add(kf);

        }

        timeline.play();
    }

    /**
     * Starts a new order by switching to the order pane, dropping any leftover items and asking
     * the view to load the product groups.
     */
    @FXML
    private void iniciarPedido(ActionEvent event) {
        changeScreen("pedido");
        itens.clear();
        view.carregarGrupos();

    }

    /**
     * Shows a three-second "Item adicionado!" snackbar and appends a new, empty Pedido_item. That
     * alone is enough to enable the pay and checkout buttons.
     */
    @FXML
    private void selecionarItem(ActionEvent event) {
        snackbar.fireEvent(new JFXSnackbar.SnackbarEvent(new JFXSnackbarLayout("Item adicionado!", null, null),
                Duration.millis(3000), null));

        itens.add(new Pedido_item());
    }

    @FXML
    private void checkoutPedido(ActionEvent event) {
        checkoutMeuPedido();

    }

    /**
     * Returns from confirmation to the order pane and keeps the items.
     */
    @FXML
    private void continuarPedindo(ActionEvent event) {
        changeScreen("pedido");
    }

    @FXML
    private void pagarPedido(ActionEvent event) {
        changeScreen("pagamento");
    }

    /**
     * The order is discarded and the kiosk returns home only when the dialog is confirmed;
     * declining keeps the current pane and items.
     */
    @FXML
    private void cancelarPedido(ActionEvent event) {
        if (MetreMessage.dialogConfirm("Cancelar pedido?", "Cancelará todo seu pedido!", region, btnIniciarPedido.getScene().getWindow())) {
            changeScreen("home");
            itens.clear();
            System.out.println("SIZE: " + itens.size());
        }
    }

    /**
     * Same behaviour as cancelarPedido, bound to a second button.
     */
    @FXML
    private void cancelarPedido2(ActionEvent event) {
        if (MetreMessage.dialogConfirm("Cancelar pedido?", "Cancelará todo seu pedido!", region, btnIniciarPedido.getScene().getWindow())) {
            changeScreen("home");
            itens.clear();
            System.out.println("SIZE: " + itens.size());
        }
    }

    @FXML
    private void voltarCheckout(ActionEvent event) {
        changeScreen("pedido");

    }
    /**
     * Last card-terminal result. The FX-thread handler sets it and the worker thread passes it to
     * pagar; the lambda reads the static field when it runs, not at thread creation.
     */
    static RetornoCappta retorno = null;

    /**
     * Credit payment. It refuses when no card terminal is attached. Otherwise it charges the sum
     * of item totals through the blocking tef call on the FX thread, then hands the result to
     * pagar on a daemon thread while the progress overlay is shown.
     */
    @FXML
    private void pagarComCredito(ActionEvent event) {

        if (SessaoController.tef == null) {
            MetreMessage.dialogAlert("Sistema de cartões não disponível! Tente novamente!", region, borderHome.getScene().getWindow());
            return;

        }
        credito = true;
        // Reduce over an empty list yields an empty Optional, so orElse gives zero. Items of 12.50
        // and 7.00 give 19.50.
        BigDecimal totalPedido = itens.stream().map(m -> m.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

        // If pagarCredito throws, the exception is only printed and retorno is not reassigned, so
        // it keeps whatever the previous payment left in it.
        try {
            retorno = (RetornoCappta) SessaoController.tef.pagarCredito(totalPedido);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("RETORNO :" + retorno);

        // The overlay is shown and hidden through runLater because this code runs off the FX
        // thread. The finally block hides it both after normal completion and after a caught
        // exception.
        Thread t = new Thread(() -> {
            Platform.runLater(() -> {
                regionProgress.setVisible(true);
                conteudoProgress.setVisible(true);

            });
            try {

                pagar(retorno);
            } catch (Exception e) {
                e.printStackTrace();
                Platform.runLater(() -> {
                    regionProgress.setVisible(false);
                    conteudoProgress.setVisible(false);
                });
                return;
            } finally {
                Platform.runLater(() -> {
                    regionProgress.setVisible(false);
                    conteudoProgress.setVisible(false);
                });

            }
        });

        // A daemon thread does not keep the JVM alive when the application exits during a payment.
        t.setDaemon(true);
        t.start();

    }

    /**
     * Debit counterpart of pagarComCredito. credito is cleared before the terminal check, so even
     * an attempt refused for a missing terminal leaves the flag on debit.
     */
    @FXML
    private void pagarComDebito(ActionEvent event) {

        credito = false;
        if (SessaoController.tef == null) {
            MetreMessage.dialogAlert("Sistema de cartões não disponível! Tente novamente!", region, borderHome.getScene().getWindow());
            return;

        }

        BigDecimal totalPedido = itens.stream().map(m -> m.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

        try {
            retorno = (RetornoCappta) SessaoController.tef.pagarDebito(totalPedido);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("RETORNO :" + retorno);

        Thread t = new Thread(() -> {
            Platform.runLater(() -> {
                regionProgress.setVisible(true);
                conteudoProgress.setVisible(true);

            });
            try {

                pagar(retorno);
            } catch (Exception e) {
                e.printStackTrace();
                Platform.runLater(() -> {
                    regionProgress.setVisible(false);
                    conteudoProgress.setVisible(false);
                });
                return;
            } finally {
                Platform.runLater(() -> {
                    regionProgress.setVisible(false);
                    conteudoProgress.setVisible(false);
                });

            }
        });

        t.setDaemon(true);
        t.start();

    }

    /**
     * Runs on the worker thread, and UI text changes go through runLater. For an approved result
     * it persists, in order, the order, its items, the TEF transaction, the receivable, the fee
     * expense, the receipt, the card movement and the cash entry, then emits the invoice. The
     * order is saved as a finished counter order of type "B" for one person with zero fees. A
     * refused result shows its reason in a dialog, and no result other than an approval writes
     * anything to the database.
     */
    private void pagar(RetornoCappta retorno) {
        Platform.runLater(() -> {
            lblProgress.setText("Finalizando o seu pedido!");
        });
        // The order is attached to the temporary table returned by mesaDao.
        Mesa mesa = SessaoController.defaultDao.mesaDao.getMesaTemporaria();

        BigDecimal totalPedido = itens.stream().map(m -> m.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByIDCustomQuery("Select * from forma_quitacao where forma in ('CC','CD') limit 1", new Forma_quitacao());

        // The order is built before the result is checked but inserted only in the approved
        // branch.
        Pedido pedido = new Pedido();
        pedido.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        pedido.setId_mesa(mesa.getId_mesa());
        pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
        pedido.setNumero_pessoas(1);
        pedido.setDt_abertura(new Date());
        pedido.setDt_fechamento(new Date());
        pedido.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        pedido.setTotal_pedido(totalPedido);
        pedido.setDesconto(BigDecimal.ZERO);
        pedido.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
        pedido.setValor_recebido(totalPedido);
        pedido.setValor_troco(BigDecimal.ZERO);
        pedido.setTaxa_servico(BigDecimal.ZERO);
        pedido.setCouvert(BigDecimal.ZERO);
        pedido.setTaxa_entrega(BigDecimal.ZERO);
        pedido.setRetirada(false);
        pedido.setTroco_para(BigDecimal.ZERO);
        pedido.setTipo_pedido("B");
        pedido.setAcrescimo(BigDecimal.ZERO);
        pedido.setDesconto_promocional(BigDecimal.ZERO);
        pedido.setValor_couvert_pessoa(BigDecimal.ZERO);

        if (retorno instanceof RetornoAprovado) {
            RetornoAprovado rep = (RetornoAprovado) retorno;

            // insert returns the stored order. Its generated id is stamped on each item as the
            // item is written with situacao "Registrado".
            pedido = SessaoController.defaultDao.pedidoService.insert(pedido);
            for (Pedido_item iten : itens) {
                iten.setId_pedido(pedido.getId_pedido());
                iten.setSituacao("Registrado");
                SessaoController.defaultDao.pedidoItemService.insertnoreturn(iten);
            }
            // Must run before the lines below, which read the administradora, at, ab and bandeira
            // fields it sets.
            verificarConfiguracaoAdministradora(rep);

            // Reloads the administrator type by id, so the fee rate and tipo used below come from
            // the stored row.
            Administradora_tipo atipo = SessaoController.defaultDao.administradoraTipoService.getByID(at.getId_administradora_tipo(), new Administradora_tipo());

            // Brand-specific rate link for this type and brand. It may come back null, in which
            // case the type's own rate is used below.
            Administradora_bandeira aBand = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("select * from administradora_bandeira where id_administradora_tipo = " + atipo.getId_administradora_tipo() + " and id_bandeira = " + bandeira.getId_bandeira(), new Administradora_bandeira());

            // Built from the approved result, then linked to the order, brand, administrator, type
            // and brand link.
            Transacao_tef tt = new Transacao_tef(rep);
            tt.setValor(totalPedido);
            tt.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            tt.setId_pedido(pedido.getId_pedido());
            tt.setId_bandeira(bandeira.getId_bandeira());
            tt.setId_administradora(administradora.getId_administradora());
            tt.setId_administradora_tipo(at.getId_administradora_tipo());
            tt.setId_administradora_bandeira(ab.getId_administradora_bandeira());

            SessaoController.defaultDao.transacaoTefService.insertnoreturn(tt);

            // Receivable owed by the card administrator's client. It falls due after the type's
            // prazo in days (30 for a credit type or 3 for a debit type when created here) and
            // holds the net amount after the fee. It is a single open instalment whose document
            // number is the order id.
            Contas_receber cr = new Contas_receber();
            cr.setId_cliente(administradora.getId_cliente());
            cr.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
            cr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            cr.setDt_documento(new Date());
            cr.setDt_lancamento(new Date());
            cr.setDt_vencimento(OUtils.addDia(new Date(), at.getPrazo()));
            cr.setValor(getValorSemTaxa(totalPedido, at, aBand));
            cr.setDesconto(BigDecimal.ZERO);
            cr.setId_administradora_tipo(at.getId_administradora_tipo());
            cr.setMulta(BigDecimal.ZERO);
            cr.setId_plano_contas(forma.getId_plano_contas());
            cr.setParcela(1);
            cr.setTotal_parcelas(1);
            cr.setSituacao("Aberto");
            cr.setParcelado(false);
            cr.setNum_docto(pedido.getId_pedido().toString());
            cr = SessaoController.defaultDao.contasReceberService.insert(cr);

            // If the client linked to the administrator is not found, a new card client named
            // after the acquirer is created. It is mirrored to the second connection when
            // getDados_seguros is on, and the administrator row is repointed to it. cr then
            // carries the new client id into the JSON copy below.
            Cliente cliente = SessaoController.defaultDao.clienteService.getByID(cr.getId_cliente(), new Cliente());
            if (cliente == null) {
                SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());

                cliente = new Cliente();
                cliente.setCartao(true);
                cliente.setInativo(false);
                cliente.setNome(rep.getAdiquirente());

                cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());

                cliente = SessaoController.defaultDao.clienteService.insert(cliente);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    clienteService.insert(cliente);
                }
                cr.setId_cliente(cliente.getId_cliente());

                SessaoController.defaultDao.administradoraService.CustomMerge("update administradora set id_cliente =" + cliente.getId_cliente() + " where id_administradora = " + administradora.getId_administradora());
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    SqlMap<Administradora> aaService = new SqlMap<>(new Administradora(), Conexao.getSql2oHomologacao());

                    aaService.CustomMerge("update administradora set id_cliente =" + cliente.getId_cliente() + " where id_administradora = " + administradora.getId_administradora());
                }

            }
            // Set after the insert, so the observation goes into the JSON copy of the receivable
            // that is passed to the receipt.
            String obs = "Recebimento gerado para para a administradora de cartão " + cliente.getNome() + " no dia " + OUtils.formataData(cr.getDt_vencimento()) + " pelo caixa " + SessaoController.usuarioCorrente.getNome();
            cr.setObservacao(obs);

            System.out.println("TAXA DE DESAGIO: " + atipo.getTaxa());

            // Fee expense, booked on the credit discount account for a "C" type and on the debit
            // fee account otherwise, as a "D" entry. The rate comes from the brand link when one
            // exists, else from the type, and the fee is truncated to cents. 80.00 at 3.5% gives
            // 280.00 / 100 = 2.80, and 19.99 at 2.39% gives 0.477761, cut to 0.47.
            Resultado resultado = new Resultado();

            if (atipo.getTipo().equals("C")) {
                resultado.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_desagio_credito());

            } else {
                resultado.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_taxa_debito());
            }
            if (aBand != null && aBand.getId_administradora_bandeira() != null) {
                resultado.setValor(totalPedido.multiply(aBand.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
            } else {

                resultado.setValor(totalPedido.multiply(atipo.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
            }
            resultado.setTipo("D");
            resultado.setData(new Date());

            // A zero fee means no expense JSON is attached to the receipt.
            if (resultado.getValor().doubleValue() == 0) {
                resultado = null;
            }

            // The receipt carries the full total, the card payment method, brand, administrator,
            // type, receivable id and client, plus JSON copies of the receivable and the expense.
            // The brand link and its rate are added only when a link row exists.
            Pedido_recebimento recebimento = new Pedido_recebimento(pedido.getId_pedido(), new Date(), totalPedido.subtract(BigDecimal.ZERO), "", "",
                    forma.getId_forma_quitacao(), bandeira.getId_bandeira(), administradora.getId_administradora(), null,
                    SessaoController.empresaLogada.getId_empresa(), at.getId_administradora_tipo(), cr.getId_contas_receber(),
                    cliente.getId_cliente(), OUtils.gson.toJson(cr), "", resultado == null ? null : OUtils.gson.toJson(resultado), rep);

            if (aBand != null && aBand.getId_administradora_bandeira() != null) {
                recebimento.setId_administradora_bandeira(aBand.getId_administradora_bandeira());
                recebimento.setTaxa_desagio(aBand.getTaxa());

            }

            recebimento.setStatus("Recebido");
            // Inserted before the next two steps so its generated id exists for the card movement
            // and the cash entry.
            recebimento = SessaoController.defaultDao.pedidoRecebimentoService.insert(recebimento);

            // Besides the movement and its expense, this clears the JSON copies just stored on
            // this receipt.
            gerarMovimentoCartao(recebimento);

            // Posts the credit into the open register. Failures there are logged and swallowed, so
            // the invoice step still runs.
            lancarCaixa(recebimento, "");

            List<Pedido_recebimento> recebimentos = new ArrayList<>();
            recebimentos.add(recebimento);

            pedido.setRecebimentosList(recebimentos);

            // Re-reads the items from the database so the invoice sees the stored rows with their
            // ids.
            List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item where id_pedido = " + pedido.getId_pedido());
            pedido.setPedidoItemList(itens);

            Platform.runLater(() -> {
                lblProgress.setText("Imprimindo!\nAguarde...");
            });

            // Emits the invoice with the last invoice number from the NFC-e parameters. On success
            // the thank-you text stays for two seconds before the kiosk goes home; on failure only
            // messages are printed.
            if (NFCEUtil.EmitirNFCe(pedido, SessaoController.parametroNFCE.getUltimaNFe().toString(), pedido.getRecebimentosList(), null, null, null, null)) {
                System.out.println("NFCE EMITIDA!");

                Platform.runLater(() -> {
                    lblProgress.setText("Obrigado pela preferência.\n\n Aguarde a impressão");

                });
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(AutoatendimentoFXMLController.class.getName()).log(Level.SEVERE, null, ex);
                }

                changeScreen("home");
                itens.clear();
            } else {
                System.out.println("ESTORNA OS RECEBIMENTOS FEITOS");

                System.out.println("NAO EMITIU A NFCE");

            }

        } else if (retorno instanceof RetornoPendente) {
            Platform.runLater(() -> {
                MetreMessage.dialogAlert(((RetornoRecusado) retorno).getMotivo(), region, null);

            });

        } else if (retorno instanceof RetornoRecusado) {
            Platform.runLater(() -> {
                MetreMessage.dialogAlert(((RetornoRecusado) retorno).getMotivo(), region, null);

            });

        } else {

            System.out.println("CAIU NO ELSE");
        }

    }

    /**
     * Resolves the administrator, type, brand and brand link for an approved payment through name
     * lookups, filling the administradora, at, bandeira and ab fields. When no administrator has
     * the acquirer's name, it creates a card client, the administrator, a credit type (30 days)
     * and a debit type (3 days) with zero rate, and selects one by the credito flag. Each insert
     * is repeated on the second connection when getDados_seguros is on.
     */
    public void verificarConfiguracaoAdministradora(RetornoAprovado rep) {
        // These mappers write to the second connection and serve only the mirrored inserts.
        SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
        SqlMap<Administradora> aaService = new SqlMap<>(new Administradora(), Conexao.getSql2oHomologacao());

        SqlMap<Administradora_bandeira> abbService = new SqlMap<>(new Administradora_bandeira(), Conexao.getSql2oHomologacao());

        SqlMap<Administradora_tipo> attService = new SqlMap<>(new Administradora_tipo(), Conexao.getSql2oHomologacao());

        SqlMap<Bandeira> bandeiraService = new SqlMap<>(new Bandeira(), Conexao.getSql2oHomologacao());

        administradora = new Administradora();

        // Names go through textoSql so a quote in the acquirer or brand name does not end the SQL
        // literal.
        administradora = SessaoController.defaultDao.administradoraService.getByIDCustomQuery("select * from administradora where nome = '" + textoSql(rep.getAdiquirente()) + "' limit 1", administradora);

        if (administradora == null) {
            // Makes id_conta_corrente nullable in both schemas' administradora tables before the
            // insert below, which sets no current account.
            SessaoController.defaultDao.clienteService.CustomMerge("ALTER TABLE chef.administradora CHANGE COLUMN id_conta_corrente id_conta_corrente INT(10) NULL");
            SessaoController.defaultDao.clienteService.CustomMerge("ALTER TABLE mydata.administradora CHANGE COLUMN id_conta_corrente id_conta_corrente INT(10) NULL");

            Cliente clienteAdministradora = new Cliente();
            clienteAdministradora.setCartao(true);
            clienteAdministradora.setInativo(false);
            clienteAdministradora.setNome(rep.getAdiquirente());
            clienteAdministradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());

            clienteAdministradora = SessaoController.defaultDao.clienteService.insert(clienteAdministradora);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                clienteService.insert(clienteAdministradora);
            }
            administradora = new Administradora();
            administradora.setId_cliente(clienteAdministradora.getId_cliente());
            administradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            administradora.setNome(rep.getAdiquirente());

            Administradora a = SessaoController.defaultDao.administradoraService.insert(administradora);
            administradora = a;

            if (SessaoController.empresaLogada.getDados_seguros()) {
                aaService.insert(a);
            }

            Administradora_tipo atCredito = new Administradora_tipo();
            atCredito.setId_administradora(administradora.getId_administradora());
            atCredito.setTipo("C");
            atCredito.setTaxa(BigDecimal.ZERO);
            atCredito.setPrazo(30);
            atCredito.setId_empresa(SessaoController.empresaLogada.getId_empresa());

            Administradora_tipo atcr = SessaoController.defaultDao.administradoraTipoService.insert(atCredito);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                attService.insert(atCredito);
            }

            Administradora_tipo atDebito = new Administradora_tipo();
            atDebito.setId_administradora(administradora.getId_administradora());
            atDebito.setTipo("D");
            atDebito.setTaxa(BigDecimal.ZERO);
            atDebito.setPrazo(3);
            atDebito.setId_empresa(SessaoController.empresaLogada.getId_empresa());

            Administradora_tipo atdr = SessaoController.defaultDao.administradoraTipoService.insert(atDebito);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                attService.insert(atdr);
            }
            // The type matching the payment kind becomes at; its id goes into the brand link here
            // and into the receivable in pagar.
            if (credito) {
                at = atcr;
            } else {
                at = atdr;

            }

            // A brand found by name is reused, otherwise it is created. A link between this
            // administrator and brand is then looked up, or created for the selected type when
            // missing.
            bandeira = new Bandeira();
            bandeira = SessaoController.defaultDao.bandeiraService.getByIDCustomQuery("select * from bandeira where nome = '" + textoSql(rep.getBandeira()) + "'", bandeira);

            if (bandeira == null) {
                bandeira = new Bandeira();
                bandeira.setNome(rep.getBandeira());
                bandeira.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                Bandeira band = SessaoController.defaultDao.bandeiraService.insert(bandeira);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    bandeiraService.insert(bandeira);
                }
                bandeira = band;

                Administradora_bandeira abb = new Administradora_bandeira();
                abb.setId_administradora(administradora.getId_administradora());
                abb.setId_bandeira(bandeira.getId_bandeira());
                abb.setId_administradora_tipo(at.getId_administradora_tipo());

                ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    abbService.insert(abb);
                }

            } else {
                ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("select * from administradora_bandeira where id_administradora = " + administradora.getId_administradora()
                        + " and id_bandeira = " + bandeira.getId_bandeira(), new Administradora_bandeira());
                if (ab == null) {

                    Administradora_bandeira abb = new Administradora_bandeira();
                    abb.setId_administradora(administradora.getId_administradora());
                    abb.setId_bandeira(bandeira.getId_bandeira());
                    abb.setId_administradora_tipo(at.getId_administradora_tipo());

                    ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                    if (SessaoController.empresaLogada.getDados_seguros()) {
                        abbService.insert(ab);
                    }
                }

            }

        } else {

            // For an existing administrator, the type is looked up by administrator and payment
            // kind, and the brand and link are found or created as in the branch above.
            bandeira = new Bandeira();
            bandeira = SessaoController.defaultDao.bandeiraService.getByIDCustomQuery("select * from bandeira where nome = '" + textoSql(rep.getBandeira()) + "'", bandeira);

            at = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery("select * from administradora_tipo where id_administradora = " + administradora.getId_administradora()
                    + "  and  tipo = '" + (credito ? "C" : "D") + "'", new Administradora_tipo());

            if (bandeira == null) {
                bandeira = new Bandeira();
                bandeira.setNome(rep.getBandeira());
                bandeira.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                Bandeira band = SessaoController.defaultDao.bandeiraService.insert(bandeira);
                bandeira = band;
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    bandeiraService.insert(band);
                }

                Administradora_bandeira abb = new Administradora_bandeira();
                abb.setId_administradora(administradora.getId_administradora());
                abb.setId_bandeira(band.getId_bandeira());
                abb.setId_administradora_tipo(at.getId_administradora_tipo());

                ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    abbService.insert(ab);
                }

            } else {
                ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("select * from administradora_bandeira where id_administradora = " + administradora.getId_administradora()
                        + " and id_bandeira = " + bandeira.getId_bandeira(), new Administradora_bandeira());
                if (ab == null) {

                    Administradora_bandeira abb = new Administradora_bandeira();
                    abb.setId_administradora(administradora.getId_administradora());
                    abb.setId_bandeira(bandeira.getId_bandeira());
                    abb.setId_administradora_tipo(at.getId_administradora_tipo());

                    ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                    if (SessaoController.empresaLogada.getDados_seguros()) {
                        abbService.insert(ab);
                    }
                }
            }

        }

    }

    /**
     * Escapes a value for a single-quoted SQL literal by doubling backslashes first and then
     * single quotes, so "D'Or" becomes "D''Or". null is returned as null.
     */
    private static String textoSql(String valor) {
        if (valor == null) {
            return null;
        }
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Net amount a card administrator pays after its fee, with the fee truncated to cents. 100.00
     * at 2.5% gives a fee of 2.50 and a net of 97.50; 33.33 at 3.15% gives 1.049895, cut to 1.04,
     * for a net of 32.29.
     */
    public BigDecimal getValorSemTaxa(BigDecimal valorDocumento, Administradora_tipo at, Administradora_bandeira ab) {

        // With per-brand rates on, a positive brand rate wins and a null or zero one falls back to
        // the type's rate. Any exception here, such as one from a null brand link, makes the
        // result zero.
        if (SessaoController.parametroEmpresaLogado.getTrabalha_taxa_por_bandeira()) {

            try {
                if (ab.getTaxa() != null && ab.getTaxa().doubleValue() > 0) {
                    BigDecimal taxa = valorDocumento.multiply(ab.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
                    return valorDocumento.subtract(taxa);
                } else {
                    BigDecimal taxa = valorDocumento.multiply(at.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
                    return valorDocumento.subtract(taxa);
                }

            } catch (Exception e) {
                return BigDecimal.ZERO;
            }
        } else {
            // Without per-brand rates only the type's rate is used, and nothing is caught.
            BigDecimal taxa = valorDocumento.multiply(at.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
            return valorDocumento.subtract(taxa);

        }

    }

    /**
     * Makes the node cache its rendering and fades it from transparent to opaque over one second.
     */
    public static void fadeIn(Node ui, int delayMillis) {
        ui.setCache(true);
        FadeTransition ft = new FadeTransition(Duration.millis(1000), ui);
        ft.setFromValue(0.0);
        ft.setToValue(1.0);
        ft.setAutoReverse(true);

        ft.play();

    }

    /**
     * Asks for the exit password over the home scene.
     */
    @FXML
    private void sairDoSistema(ActionEvent event) {
        sair(hContentStart.getScene());
    }

    /**
     * Opens the cash-register module only when the typed password equals today's day and month as
     * four digits (ddMM). An empty or cancelled entry returns at once.
     */
    @FXML
    private void IrParaCaixa(ActionEvent event) throws IOException {
        String senha = MetreMessage.dialogPassword("Informe senha!", region);
        if (senha == null || senha.isEmpty()) {
            return;
        }
        // Formatting as "dd/MM" and dropping the slash gives the four-digit code, which is
        // compared case-insensitively.
        String senhaCorrente = OUtils.formataData(new Date(), "dd/MM").replace("/", "");

        if (senha.equalsIgnoreCase(senhaCorrente)) {
            Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
        }
    }

    /**
     * Same exit prompt, shown over the scene of the order pane.
     */
    @FXML
    private void sairDoSistema2(ActionEvent event) {
        sair(btnScrollGrupoUp.getScene());
    }

    /**
     * Ends the whole JVM when the password matches today's ddMM code. It returns true when nothing
     * was typed and false on a mismatch, leaving the kiosk running.
     */
    private boolean sair(Scene cena) {
        String senha = MetreMessage.dialogPasswordAtendimento("Informe senha!", region, cena);
        if (senha == null || senha.isEmpty()) {
            return true;
        }

        String senhaCorrente = OUtils.formataData(new Date(), "dd/MM").replace("/", "");

        if (senha.equalsIgnoreCase(senhaCorrente)) {
            System.exit(0);
        }
        return false;

    }

    /**
     * Writes one credit cash-register item for a receipt and then recomputes the register's
     * totals. Every exception is logged and swallowed, so the caller never sees a failure.
     */
    public void lancarCaixa(Pedido_recebimento pr, String obs) {
        try {
            Caixa_item item = new Caixa_item();

            // A missing cost centre is ignored and leaves the item without one.
            try {
                item.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception exx) {
            }

            item.setId_caixa(SessaoController.caixaCorrente.getId_caixa());

            StringBuilder sb = new StringBuilder();

            Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(pr.getId_pedido(), new Pedido());
            Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());

            // The history text starts by order type: "B" for counter, "D" for delivery with the
            // customer's name, and any other type with the table number. The payment method's
            // description and the formatted amount follow.
            if (pedido.getTipo_pedido().equals("B") || pedido.getTipo_pedido().equals("D")) {
                if (pedido.getTipo_pedido().equals("B")) {
                    sb.append("Recebimento do Balcão ");
                } else if (pedido.getTipo_pedido().equals("D")) {
                    sb.append("Recebimento do Delivery para o cliente " + pedido.getNome() + ", ");
                }
            } else {
                sb.append("Recebimento da conta/mesa ").append(mesa.getNumero_mesa()).append(" ");
            }

            sb.append(" recebido na forma de ")
                    .append(SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao()).getDescricao()).append(" no valor de ")
                    .append(OUtils.formataParaMoeda(pr.getValor_recebido()));

            item.setId_pedido(pedido.getId_pedido());

            // A non-empty observation is appended after " / ".
            if (obs != null && !obs.isEmpty()) {
                item.setHistorico(sb.toString() + " / " + obs);
            } else {
                item.setHistorico(sb.toString());
            }

            item.setValor(pr.getValor_recebido());
            item.setTipo_movimento("C");

            // With retroactive register posting enabled, the item takes the register's date
            // instead of today; the time is always the current one.
            if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo()) {
                item.setData(SessaoController.caixaCorrente.getDt_caixa());
            } else {
                item.setData(new Date());
            }

            item.setHora(new Date());
            item.setId_pedido_recebimento(pr.getId_pedido_recebimento());

            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
            item.setForma_quitacao(fq.getDescricao());
            item.setId_plano_contas(fq.getId_plano_contas());

            // A received payment whose advance JSON contains the quoted word "Colaborador" is
            // booked on the employee advance account instead of the payment method's account.
            if (pr.getStatus().equalsIgnoreCase("Recebido") && pr.getAdiantamento_json() != null && pr.getAdiantamento_json().contains("\"Colaborador\"")) {
                item.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador());
            }

            item.setId_pedido(pedido.getId_pedido());
            item.setId_cliente(pr.getId_cliente());

            item.setId_forma_quitacao(pr.getId_forma_quitacao());
            item.setId_pedido_recebimento(pr.getId_pedido_recebimento());
            item.setTipo("Recebimento");

            // Marks the entry as closing the bill when the order's received value reaches its
            // total. pagar stores both as the same total, so entries posted from pagar are marked
            // as closing.
            if (pedido.getValor_recebido().doubleValue() >= pedido.getTotal_pedido().doubleValue()) {
                item.setRecebimento_encerramento_conta(true);
            } else {
                item.setRecebimento_encerramento_conta(false);

            }

            SessaoController.defaultDao.caixaItemService.insert(item);

            // Recalculates the open register's values so they include the new item.
            SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.info("Erro ao lancarCaixa");
            LogUtils.error(e);
        }

    }

    private void checkoutPedido2(MouseEvent event) {
        checkoutMeuPedido();
    }

    /**
     * Shows the confirmation pane and has the view rebuild the checkout grid and the totals from
     * the current items.
     */
    private void checkoutMeuPedido() {
        changeScreen("confirmacao");
        view.montarGridCheckout();
        view.calcularTotais();
    }

    /**
     * Acts only on receipts that have an administrator and leaves others untouched. It reloads the
     * brand link, type, brand and administrator by the receipt's ids and stores a card movement
     * for the received value. It then stores an expense built from the movement's fee and clears
     * the receivable and expense JSON on the receipt row.
     */
    private void gerarMovimentoCartao(Pedido_recebimento recebimento) throws JsonSyntaxException {
        if (recebimento.getId_administradora() != null) {
            Administradora_bandeira ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("Select * from administradora_bandeira  where id_administradora_bandeira = "
                    + recebimento.getId_administradora_bandeira(), new Administradora_bandeira());

            Administradora_tipo at = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery("Select * from administradora_tipo  where id_administradora_tipo = "
                    + recebimento.getId_administradora_tipo(), new Administradora_tipo());

            Bandeira band = SessaoController.defaultDao.bandeiraService.getByIDCustomQuery("Select * from bandeira  where id_bandeira = "
                    + recebimento.getId_bandeira(), new Bandeira());

            Administradora admin = SessaoController.defaultDao.administradoraService.getByIDCustomQuery("Select * from administradora  where id_administradora = "
                    + recebimento.getId_administradora(), new Administradora());

            Movimento_cartao mc = new Movimento_cartao(admin, band, at, ab, recebimento.getValor_recebido(), SessaoController.parametroEmpresaLogado, recebimento);
            mc.setId_pedido_recebimento(recebimento.getId_pedido_recebimento());

            // The stored movement, with its generated id, is what the expense below is built from.
            Movimento_cartao crPersist = SessaoController.defaultDao.movimentoCartaoService.insert(mc);

            // TRANSFORMAR O PR EM DESPESA TAMBEM
            Resultado resultado = new Resultado(crPersist, ab, at, SessaoController.parametroEmpresaLogado, mc.getValor_taxa());

            SessaoController.defaultDao.resultadoService.insert(resultado);

            SessaoController.defaultDao.resultadoService.CustomMerge("update pedido_recebimento set contas_receber_json = null, despesa = null where id_pedido_recebimento = "
                    + recebimento.getId_pedido_recebimento());

        }
    }

}
