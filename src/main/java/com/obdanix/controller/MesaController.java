/*
 * Drives the table and account selection screen of a JavaFX point-of-sale client. It draws one
 * button per Mesa loaded through SessaoController.defaultDao, colors each by its situation, and
 * sends a chosen table to opening, viewing or an item transfer. A daemon task reloads the tables
 * periodically, and the grid is rebuilt when validarAlteracaoNasMesas reports a change. An
 * optional NFC thread feeds card numbers into selecionarMesa, and a Timer refreshes elapsed times.
 * Shared static state (SessaoController.mesaCorrente, pedidoCorrente, mesaDestino and
 * TransferenciasController.situacao) decides whether destinoMesa opens a table or completes a
 * transfer.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.services.CatracaService;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Transferencia;
import com.obdanix.ECF.model.Transferencia_Item;
import com.obdanix.components.Atalhos;
import com.obdanix.paf.util.CardNfcUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.service.PedidoService;
import com.obdanix.service.UsuarioService;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;

import net.sf.jasperreports.engine.JRException;

import org.controlsfx.control.Notifications;

/**
 * FXML controller for the tables screen. It publishes itself in
 * AppControllerController.mesaController and SessaoController.mesaController so other screens can
 * call back into it, for example to run finalizarTransferencia or cancel a pending transfer.
 */
public class MesaController implements Initializable {

    /**
     * Static links set from outside this class. transferenciasController supplies itensInserir,
     * itensCancelar and cliente while a transfer is pending, and finalizarTransferencia and
     * cancelaTransferencia read or clear them.
     */
    public static AppControllerController appControllerController;
    public static TransferenciasController transferenciasController;

    /**
     * Background workers. thread reloads the tables; threadNFC polls the card reader. Both are
     * created lazily and later suspended or resumed rather than recreated.
     */
    public Thread thread;
    public Thread threadNFC;
    /**
     * Set by interrompeThread and cleared by ativaAutoUpdateMesas. Refresh runnables already
     * queued on the FX thread, and the elapsed-time timer, check it so that they skip work while
     * the screen is being left.
     */
    public Boolean threadIsSuspend = false;
    @FXML
    public Button btnOKNumber;
    @FXML
    public GridPane idGridMesas;
    @FXML
    public TextField iptNumero;
    @FXML
    public Button btnGerenciarMesa;
    @FXML
    public TextField iptClienteNome;
    @FXML
    public Button btnBuscarClienteNome;
    @FXML
    public Button btnAberta;
    @FXML
    public Button btnRecebento;
    @FXML
    public Button btnTodos;
    @FXML
    public HBox boxBottom;
    @FXML
    public VBox gridRight;
    @FXML
    public Button btnChange;
    @FXML
    public HBox boxClienteIpt;
    @FXML
    public HBox gridActionsTopo;
    @FXML
    public HBox actionCaixa;
    @FXML
    public AnchorPane colRight;
    @FXML
    public Button btnCancelarTransferencia;
    @FXML
    public Button btnHome;
    @FXML
    private Button btnLocalizarConta;
    @FXML
    private HBox gridActions;
    @FXML
    private Button btnSair;
    @FXML
    private Button btnPesagem;
    @FXML
    private Button btnCaixa;
    @FXML
    private Button btnBalcao;
    @FXML
    public Region region;
    @FXML
    private Button btnMesasSemAtendimento;
    @FXML
    private BorderPane bordered;
    @FXML
    private VBox gridMenus;
    @FXML
    private JFXButton btnDelivery;
    @FXML
    private JFXButton btnCatraca;
    @FXML
    private Label labelTransferenciaPendente;
    @FXML
    private VBox rowsMesas;
    @FXML
    private ScrollPane paneMesas;
    @FXML
    private StackPane keyboardAnchor;

    @FXML
    private GridPane gridButtons;

    /**
     * Last table list that was drawn. It stays null until the first carregarMesas call, and after
     * that it is the baseline that validarAlteracaoNasMesas compares each reload against.
     */
    public List<Mesa> mesasOriginais = null;
    /**
     * Buttons per row in the HBox layout. It is also the divisor for button width, so with a 1000
     * px pane each button is 1000/8 - 8 = 117 px wide.
     */
    public static final Integer numerocolunasMesas = 8;

    /**
     * Per-minute elapsed-time refresher, created at most once per controller in initialize.
     */
    Timer timer = null;

    /**
     * Static slot that montarGridMesasNovas reassigns for each new button. Handlers inside that
     * loop capture the Mesa, not this field, so later reassignment does not change what an earlier
     * button opens.
     */
    static JFXButton button = null;

    /**
     * Applies the digit limit from num_digitos_conta to the number field. A value of exactly
     * lower-case "m" selects table wording for the three filter buttons; any other value selects
     * account wording.
     */
    public void gerarSituacao(String situacao) {
        MaskFieldUtil.numericField(this.iptNumero, SessaoController.parametroEmpresaLogado.getNum_digitos_conta().intValue());
        if (situacao.equals("m")) {
            this.btnAberta.setText("MESA ABERTA");
            this.btnRecebento.setText("MESA RECEBENDO");
            this.btnTodos.setText("TODAS MESAS");

        } else {
            this.btnAberta.setText("CONTA ABERTA");
            this.btnRecebento.setText("CONTA RECEBENDO");
            this.btnTodos.setText("TODAS CONTAS");
        }
    }

    /**
     * Order matters here: controls are removed according to the terminal type and the parameters
     * first, then the controller registers itself, then init() runs. The deferred block in init
     * reads AppControllerController.mesaController, so that field must already be set.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Semi-transparent overlay that is passed as region to the dialogs and window openers
        // below. It starts hidden.
        region.setStyle("-fx-background-color: #00000088;");
        region.setVisible(false);

        // The integration service is started once per process, on terminals only. The null check
        // stops a second initialize from starting another integration thread.
        if (TipoTerminal.TERMINAL.toString().equals(SessaoController.parametrosLocais.getTipoECF()) && SessaoController.integracoesServices == null) {
            System.out.println("VAI INICIAR A INTEGRACAO");
            SessaoController.integracoesServices = new IntegracoesServices();
            IntegracoesServices.iniciarThreadIntegracoes();
        }

        // A terminal has no cashier actions and no btnCatraca entry.
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
            gridActionsTopo.getChildren().removeAll(actionCaixa);
            gridMenus.getChildren().remove(btnCatraca);
        }
        // The weighing button stays only when both the local balanca flag and the company
        // trabalha_balanca flag are on.
        if (!SessaoController.parametrosLocais.getBalanca() || !SessaoController.parametroEmpresaLogado.getTrabalha_balanca()) {
            gridRight.getChildren().remove(btnPesagem);
        }

        // The counter button is removed on a CAIXA terminal whose local balcao flag is off.
        // Terminals lose it from gridMenus further down instead.
        if (!SessaoController.parametrosLocais.getBalcao() && SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            actionCaixa.getChildren().remove(btnBalcao);
        }

        // Delivery needs both the local flag and the company flag.
        if (!SessaoController.parametrosLocais.getDelivery() || !SessaoController.parametroEmpresaLogado.getTrabalha_delivery()) {
            actionCaixa.getChildren().remove(btnDelivery);
        }

        // In "Homologação" mode the locate-account button is always removed. In other modes it
        // stays only when the company has dados_seguros set.
        if (SessaoController.tipoSistema.equals("Homologação")) {
            gridActions.getChildren().remove(this.btnLocalizarConta);
        } else {
            if (!SessaoController.empresaLogada.getDados_seguros()) {
                gridActions.getChildren().remove(this.btnLocalizarConta);
            }
        }

        // The label shows the same minute threshold that montaEstiloDaMesa uses to mark open
        // tables as idle.
        this.btnMesasSemAtendimento.setText(SessaoController.parametroEmpresaLogado.getMesa_sem_atendimento_minutos() + " MINUTOS SEM ATENDIMENTO");
        String s1 = "01";
        adicionaEventosKey();

        gerarSituacao(SessaoController.parametrosLocais.getMesa_comanda());

        // The search and OK buttons are disabled exactly while their text fields are empty.
        this.btnBuscarClienteNome.disableProperty().bind(Bindings.isEmpty(this.iptClienteNome.textProperty()));
        this.btnOKNumber.disableProperty().bind(Bindings.isEmpty(this.iptNumero.textProperty()));
        // Terminals also drop table management, home and counter from the side menu, because these
        // belong to the cashier workflow.
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
            gridMenus.getChildren().remove(btnGerenciarMesa);
            gridMenus.getChildren().remove(btnHome);
            gridMenus.getChildren().remove(btnBalcao);
        }

        if (!SessaoController.parametrosLocais.getRequer_nome_abrir_mesa()) {
            gridActionsTopo.getChildren().remove(boxClienteIpt);
            
        }

        // Must come before init(); see the comment on initialize.
        AppControllerController.mesaController = this;
        init();
        // Removes whatever node currently sits in the right slot of the BorderPane.
        bordered.getChildren().remove(bordered.getRight());
        // When the ini key tecladoVirtualoMesa is "1" (compared ignoring case), the on-screen
        // keypad is visible exactly while the number field has focus.
        if (OFile.iniConfig.get("Mesa/Comanda", "tecladoVirtualoMesa") != null && OFile.iniConfig.get("Mesa/Comanda", "tecladoVirtualoMesa").equalsIgnoreCase("1")) {
            keyboardAnchor.visibleProperty().bind(iptNumero.focusedProperty());
        }

        iptNumero.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                iptNumero.setStyle("-fx-border-color: #03a9f4; -fx-background-radius:  20 0 0 20;  -fx-border-radius:  20 0 0 20; -fx-highlight-fill:  #03a9f4; -fx-background-color: transparent; ");
            } else {
                iptNumero.setStyle("-fx-border-color: #ddd ; -fx-background-radius:  20 0 0 20;  -fx-border-radius:  20 0 0 20; -fx-highlight-fill:  #03a9f4; -fx-background-color: transparent; ");
            }
        });
        // Cached once and later used by abrirMesa to tag who opened a table ("Desktop-PAF Mesa - "
        // plus this address).
        if (SessaoController.ipMaquina == null) {
            SessaoController.ipMaquina = OUtils.getIPV4();
        }
        
        // LISTENER DE BOTOES
        
        gridButtons.getChildren().forEach(button -> {
            JFXButton b=(JFXButton) button;
            b.setOnAction(event -> {
                putNumber(b);
            });
        });
    
        
        
         // The period is 6000*10 = 60000 ms, so the elapsed times shown on the buttons advance
         // once a minute, starting immediately.
         if (timer == null && ( OFile.iniConfig.get("Mesa/Comanda", "slowPC") != null || OFile.iniConfig.get("Mesa/Comanda", "slowPC").equals("1"))) {
            timer = new Timer();
            // Atualiza a cada minuto o tempo decorrido exibido nas mesas com pedido
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so node changes are posted
                    // with Platform.runLater, and nothing happens while the screen's threads are
                    // suspended.
                    if (!threadIsSuspend) {
                        Platform.runLater(() -> {
                           
                            // Walks the node tree built by montaConteudoBotaoMesaNovo by position:
                            // graphic child 1 is boxCentral, its child 1 is BAIXAO, then child 0
                            // is esquerda, its child 1 is linha2, and linha2's child 1 is the time
                            // label. Changing that layout breaks these indices and casts.
                            rowsMesas.getChildren().forEach(linha -> {
                                HBox l = (HBox) linha;
                                 l.getChildren().forEach(button ->{
                                     JFXButton btn = (JFXButton) button;
                                     // hasOrder is added only when a Pedido was loaded. In that
                                     // case the id label is child 0 and the bottom row exists, so
                                     // the indices above hold.
                                     if(btn.getStyleClass().contains("hasOrder")){
                                         AnchorPane ap = (AnchorPane) btn.getGraphic();
                                         Label id = (Label) ap.getChildren().get(0);
                                         VBox BOXCENTRAL = (VBox) ap.getChildren().get(1);
                                         HBox BAIXAO = (HBox) BOXCENTRAL.getChildren().get(1);
                                         VBox esquerda= (VBox) BAIXAO.getChildren().get(0);
                                         HBox linha2 = (HBox) esquerda.getChildren().get(1);
                                         Label hora = (Label)linha2.getChildren().get(1);
                                        // The Pedido was stored as userData of the AnchorPane when
                                        // the button content was built.
                                        Date dtAbertura=((Pedido) ap.getUserData()).getDt_abertura();
                                        String timeSET = calcTime(dtAbertura);
                                        hora.setText(timeSET);
                                        
                                     }
                                 }); 
                            });
                            
                            
                        });

                    }
                }

            }, 
                    new Date(), // Instant when to start
                    6000*10);
        }
        SessaoController.mesaController = this;
    }

    /**
     * Throws NumberFormatException for text that is not an int, for example "12A" or a value above
     * 2147483647.
     */
    public Integer toInt(String s) {
        return Integer.parseInt(s);
    }

    /**
     * Starts or resumes the workers, draws the tables and registers the Ctrl+K shortcut. Then, on
     * the FX thread, it syncs the transfer controls with TransferenciasController.situacao: 1
     * means a transfer is pending, 0 hides the pending markers, and any other value re-enables the
     * controls and clears the current table and order.
     */
    public void init() {
        iniciaThreads();
        listaMesas();
        registrarEventosListener();
        Platform.runLater(() -> {

            // While a transfer is pending, account viewing and table management are disabled, so
            // the next table click can only serve as the transfer destination in destinoMesa.
            if (TransferenciasController.situacao == 1) {
                appControllerController.mesaController.btnCancelarTransferencia.setVisible(true);
                appControllerController.mesaController.btnChange.setDisable(true);
                AppControllerController.mesaController.btnGerenciarMesa.setDisable(true);
                appControllerController.mesaController.labelTransferenciaPendente.setVisible(true);
            } else if (TransferenciasController.situacao == 0) {
                if (appControllerController.mesaController != null
                        && appControllerController.mesaController.btnCancelarTransferencia != null
                        && appControllerController.mesaController.labelTransferenciaPendente != null) {
                    appControllerController.mesaController.btnCancelarTransferencia.setVisible(false);
                    appControllerController.mesaController.labelTransferenciaPendente.setVisible(false);
                }
            } else {
                if (appControllerController.mesaController != null) {

                    // Exceptions here are swallowed. The fields may already be null after
                    // freeComponents ran for a screen change.
                    try {
                        appControllerController.mesaController.btnCancelarTransferencia.setVisible(false);
                        appControllerController.mesaController.btnChange.setDisable(false);
                        appControllerController.mesaController.colRight.setDisable(false);
                        AppControllerController.mesaController.btnGerenciarMesa.setDisable(false);
                        appControllerController.mesaController.labelTransferenciaPendente.setVisible(false);
                    } catch (Exception e) {
                    }
                }
                SessaoController.mesaCorrente = null;
                SessaoController.pedidoCorrente = null;
            }
        });
    }

    @FXML
    private void selectMesa(ActionEvent event) {
        selecionarMesa(this.iptNumero.getText());

    }

    /**
     * With the ini key slowPC set to "1", at most the first 80 tables are drawn, as a subList view
     * of the given list. On the first call the list becomes the baseline and is drawn. Comparing
     * it with itself then yields false, so no second build happens. Later calls redraw only when a
     * change is detected.
     */
    public void carregarMesas(List<Mesa> listaCorrente, String origem) {

        if (OFile.iniConfig.get("Mesa/Comanda", "slowPC") != null && OFile.iniConfig.get("Mesa/Comanda", "slowPC").equals("1") && listaCorrente.size() > 80) {
            listaCorrente = listaCorrente.subList(0, 80);
        }

        if (this.mesasOriginais == null) {
            this.mesasOriginais = listaCorrente;

            // Table numbers are compared as integers, so "10" sorts after "9". A number that is
            // not numeric makes parseInt throw out of this method.
            listaCorrente.sort((o1, o2) -> {
                Integer m1 = Integer.parseInt(o1.getNumero_mesa());
                Integer m2 = Integer.parseInt(o2.getNumero_mesa());
                return m1.compareTo(m2);
            });

            // slowPC "1" uses the GridPane layout; any other value uses the HBox rows with
            // detailed content.
            if (OFile.iniConfig.get("Mesa/Comanda", "slowPC") != null && OFile.iniConfig.get("Mesa/Comanda", "slowPC").equals("1")) {
                montarGridMesas(listaCorrente);
            } else {
                montarGridMesasNovas(listaCorrente);
            }

        }
        Boolean listaAlterou = validarAlteracaoNasMesas(listaCorrente, this.mesasOriginais);
        if (listaAlterou) {
            this.mesasOriginais = listaCorrente;
            if (OFile.iniConfig.get("Mesa/Comanda", "slowPC") != null && OFile.iniConfig.get("Mesa/Comanda", "slowPC").equals("1")) {
                montarGridMesas(listaCorrente);
            } else {
                montarGridMesasNovas(listaCorrente);
            }

        }
    }

    /**
     * Cheap checks come first: a different list size, then a different count of tables with a
     * non-empty name (3 named before and 4 now returns true). After that, each current table must
     * have an element in the original list that Mesa.equals accepts, or the method reports a
     * change.
     */
    public Boolean validarAlteracaoNasMesas(List<Mesa> listaCorrente, List<Mesa> listaOriginal) {

        if (listaOriginal.size() != listaCorrente.size()) {

            return true;
        }

        if (listaCorrente.stream().filter((c) -> c.getNome().length() > 0).count() != listaOriginal.stream().filter((c) -> c.getNome().length() > 0).count()) {

            return true;
        }

        for (Mesa mesa : listaCorrente) {

            Optional<Mesa> op = listaOriginal.stream().filter(p -> p.equals(mesa)).findAny();

            if (op.isPresent()) {
                if (!op.get().equals(mesa)) {
                    System.out.println("MESA COM ALTERACAO 4");
                    return true;
                }
            } else {
                System.out.println("MESA NAO EXISTE");
                return true;
            }

        }

        return false;

    }

    /**
     * Rebuilds the HBox rows from scratch. Sort failures are printed but do not stop drawing, and
     * the list is then drawn in its given order.
     */
    public void montarGridMesasNovas(List<Mesa> list) {

        rowsMesas.getChildren().clear();

        try {
            list.sort((o1, o2) -> toInt(o1.getNumero_mesa()).compareTo(toInt(o2.getNumero_mesa())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HBox linha = new HBox();
        linha.setSpacing(2);
        linha.setMinHeight(100);
        VBox.setVgrow(linha, Priority.NEVER);
        int rowCount = 0;
        int lines = list.size();
        int btnCreated = 0;
        // Integer division by 9. For 20 tables it gives 2; it decides when the last, partial row
        // is appended below.
        int countRowsExpected = list.size() / 9;

        for (Mesa mesa : list) {

            // A table that is neither Livre nor Bloqueada but has no current order is released in
            // the database and skipped, and the session's table and order are cleared. The user
            // sees an error message for each such table.
            if (mesa.getPedido_corrente() == null && !mesa.getSituacao().equals("Livre") && !mesa.getSituacao().equals("Bloqueada")) {
                String msg = "A mesa " + mesa.getNumero_mesa() + " será liberada, porque não tem pedido corrente!";
                Mensagem.mensagemErro(msg);
                SessaoController.defaultDao.mesaDao.liberarMesaSemPedido(mesa.getId_mesa());
                SessaoController.mesaCorrente = null;
                SessaoController.pedidoCorrente = null;
                continue;
            }

            Mesa us = mesa;

            button = new JFXButton();
            button.setId(us.getNumero_mesa());
            button.setRipplerFill(Paint.valueOf("fff"));

            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

            button.widthProperty().add(paneMesas.widthProperty().divide(numerocolunasMesas).subtract(8));
            button.setPrefHeight(50);
            button.setMinHeight(100);
            // The minimum width is computed once from the pane's current width. The width listener
            // added below keeps it in step with later resizes.
            button.setMinWidth(paneMesas.widthProperty().divide(numerocolunasMesas).subtract(8).doubleValue());
            button.setFocusTraversable(false);
            button.setManaged(true);
            montaEstiloDaMesa(mesa, button);
            // If building the detailed graphic throws, for example because the order lookup fails,
            // the button falls back to the simpler number, name and value layout.
            try {
                montaConteudoBotaoMesaNovo(us, button, mesa);
            } catch (Exception e) {
                e.printStackTrace();
                montaConteudoBotaoMesa(us, button, mesa);
            }

            // A primary click opens the table. A right click on a table with a current order asks
            // for a new name, writes it to both the order and the table, and redraws through
            // listaMesas. A null reply from the dialog changes nothing.
            button.setOnAction(event -> abrirMesa(us));
            button.setOnMouseClicked(event -> {

                if (event.getButton() == MouseButton.SECONDARY && mesa.getPedido_corrente() != null) {
                    String novoNome = MetreMessage.dialogText("Atenção!", "Informe o novo nome da pessoa na mesa: ", region);
                    if (novoNome != null) {
                        Pedido pedidoNome = SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new Pedido());
                        if (pedidoNome != null) {
                            pedidoNome.setNome(novoNome);
                            SessaoController.defaultDao.pedidoService.mergenoreturn(pedidoNome);
                        }
                        Mesa mesaNome = SessaoController.defaultDao.mesaDao.mesaPorNumero(mesa.getNumero_mesa());
                        if (mesaNome != null) {
                            mesaNome.setNome(novoNome);
                            SessaoController.defaultDao.mesaService.mergenoreturn(mesaNome);
                        }
                        listaMesas();
                    }
                }
            });
            // Cached rendering tuned for speed, since the grid can hold many buttons that are
            // redrawn often.
            button.setCache(true);
            button.setCacheShape(true);
            button.setCacheHint(CacheHint.SPEED);
            HBox.setHgrow(button, Priority.ALWAYS);
            linha.getChildren().add(button);
            btnCreated++;

            // A full row of 8 is attached and a new row starts. With 20 tables, rows of 8 and 8
            // are added here.
            if (linha.getChildren().size() == numerocolunasMesas) {
                rowCount++;
                rowsMesas.getChildren().add(linha);
                linha = new HBox();
                linha.setSpacing(2);
                linha.setMinHeight(100);
            }

            // After the last button the open row is attached. With 20 tables, rowCount is 2 and
            // countRowsExpected is 2, so the last row, holding 4 buttons, is added.
            if (rowCount >= countRowsExpected && btnCreated == list.size()) {
                rowCount++;
                rowsMesas.getChildren().add(linha);
            }

        }

        // On resize every button is set to width/8 - 8. A 1600 px pane gives 192 px for min, pref
        // and max width, so the row widths stay equal.
        paneMesas.widthProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            rowsMesas.getChildren().forEach(linha1 -> {
                HBox l = (HBox) linha1;
                l.getChildren().forEach(button -> {
                    JFXButton bt = (JFXButton) button;
                    double wi = (newValue.doubleValue() / numerocolunasMesas) - 8;
                    bt.setPrefWidth(wi);
                    bt.setMinWidth(wi);
                    bt.setMaxWidth(wi);
                });
            });

        });
    }

    /**
     * GridPane layout used for slowPC. The column index resets once it goes past 9, so each row
     * holds 10 buttons (columns 0 to 9). With 25 tables, rows 0 and 1 are full and row 2 holds 5.
     */
    private void montarGridMesas(List<Mesa> list) {
        try {
            list.sort((o1, o2) -> toInt(o1.getNumero_mesa()).compareTo(toInt(o2.getNumero_mesa())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        idGridMesas.getChildren().clear();

        int row = 0;//Defining the row
        int coluna = 0;//Definindo coluna
        int qntidadeColunas = 9;//Definindo colunas 

        JFXButton button = null;

        // For All represent in list create item.
        for (Mesa mesa : list) {

            // Same release rule as in montarGridMesasNovas.
            if (mesa.getPedido_corrente() == null && !mesa.getSituacao().equals("Livre") && !mesa.getSituacao().equals("Bloqueada")) {
                String msg = "A mesa " + mesa.getNumero_mesa() + " será liberada, porque não tem pedido corrente!";
                Mensagem.mensagemErro(msg);
                SessaoController.defaultDao.mesaDao.liberarMesaSemPedido(mesa.getId_mesa());
                SessaoController.mesaCorrente = null;
                SessaoController.pedidoCorrente = null;
                continue;
            }

            Mesa us = mesa;

            button = new JFXButton();
            button.setId(mesa.getNumero_mesa());

            button.setRipplerFill(Paint.valueOf("fff"));
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);
            button.setFocusTraversable(false);
            button.setManaged(true);
            montaEstiloDaMesa(mesa, button);

            montaConteudoBotaoMesaNovo(us, button, mesa);

            button.setOnAction(event -> abrirMesa(us));
            button.setOnMouseClicked(event -> {

                // A right click renames only tables whose name is not blank, and only the Mesa
                // record is updated. The sentinel "PARAR ACAO" returned by the dialog means
                // cancel.
                if (event.getButton() == MouseButton.SECONDARY && !us.getNome().trim().isEmpty()) {

                    String novoNome = Mensagem.mensagemInformacaoRequired(region, "Informe o novo nome da pessoa na mesa: ");

                    if (!novoNome.equalsIgnoreCase("PARAR ACAO")) {
                        Mesa mesaCarregada = SessaoController.defaultDao.mesaDao.mesaPorNumero(us.getNumero_mesa());
                        mesaCarregada.setNome(novoNome);
                        SessaoController.defaultDao.mesaService.merge(mesaCarregada);
                        listaMesas();

                    }
                }

            });
            button.setCache(true);
            button.setCacheShape(true);
            button.setCacheHint(CacheHint.SPEED);

            idGridMesas.add(button, coluna, row);
            coluna++;
            if (coluna > qntidadeColunas) {

                coluna = 0;

                row++;

            }

        }

    }

    /**
     * Builds a minimal VBox with the table number at top left and the formatted total at bottom
     * right.
     */
    public VBox contentMesa(Mesa m) {

        Label numero = new Label(m.getNumero_mesa());
        numero.setStyle("-fx-text-fill: white; -fx-font-size: 20px");
        Label nome = new Label(m.getNome());
        nome.setStyle("-fx-text-fill: white; -fx-font-size: 20px");
        Label valor = new Label(OUtils.formataParaMoeda(m.getValor_total()));
        nome.setStyle("-fx-text-fill: white; -fx-font-size: 14px");
        VBox saida = new VBox();
        HBox hNumero = new HBox();
        HBox hNome = new HBox();
        HBox hValor = new HBox();
        hNumero.getChildren().add(numero);
        hNumero.setAlignment(Pos.TOP_LEFT);
        hValor.getChildren().add(valor);
        hValor.setAlignment(Pos.BOTTOM_RIGHT);
        HBox.setHgrow(saida, Priority.ALWAYS);
        saida.getChildren().addAll(hNumero, hValor);
        return saida;

    }

    /**
     * Works on a fresh copy of the table read by its number, so the situation checked below
     * reflects the database and not the button's snapshot. The inactive check still uses the
     * object that was passed in.
     */
    private void abrirMesa(Mesa us) {
        if (!us.getInativo()) {
            StringBuilder situacao = new StringBuilder();
            us = SessaoController.defaultDao.mesaDao.mesaPorNumero(us.getNumero_mesa());
            situacao.append(us.getSituacao());
            // A number longer than num_digitos_conta is refused and its table row is deleted. With
            // a limit of 3, "1234" is rejected. NFC polling is resumed because no screen change
            // follows.
            if (us.getNumero_mesa().trim().length() > SessaoController.parametroEmpresaLogado.getNum_digitos_conta().intValue()) {
                MetreMessage.dialogAlert("Não foi possível abrir uma Conta: " + us.getNumero_mesa() + "\nQuantidade de digitos excede o limite permitido!", null, iptNumero.getScene().getWindow());
                SessaoController.defaultDao.mesaService.CustomMerge("delete from mesa where numero_mesa = '" + us.getNumero_mesa() + "' and id_empresa = " + us.getId_empresa());
                System.out.println("Apaguei a mesa: " + us.getNumero_mesa());
                ativaVerificacaoCartaoNFC();
                return;
            }
            try {

                // Bloqueada with an order opens the read-only account view; Bloqueada without an
                // order only warns. Livre goes through the password or confirmation check,
                // optional name and head count, then the database opening. Any other situation
                // goes straight to destinoMesa.
                switch (situacao.toString()) {
                    case "Bloqueada":
                        if (us.getPedido_corrente() == null) {
                            Mensagem.mensagemAlerta("A mesa se encontra bloqueada!", region);
                            break;
                        }
                        abreInformacaoDaMesa(new BigDecimal(us.getNumero_mesa()));
                        break;
                    case "Livre":
                        if (validaSenhaDeAberturaMesa(us)) {
                            String nome = "";
                            int qntPessoas = 1;
                            // The name is asked only when the terminal requires it and the company
                            // does not already require a client on the account.
                            if (SessaoController.parametrosLocais.getRequer_nome_abrir_mesa() && !SessaoController.parametroEmpresaLogado.getRequer_cliente_em_conta()) {
                                nome = MetreMessage.dialogText("Atenção", "Informe o nome!", region);
                            }
                            if (SessaoController.parametrosLocais.getSolicitarNumeroPessoasAbrirMesa()) {
                                try {
                                    // Zero, negative or failed input falls back to 1 person.
                                    qntPessoas = MetreMessage.dialogNumber("Nº de Pessoas!", region).intValue();
                                    if (qntPessoas <= 0) {
                                        qntPessoas = 1;
                                    }
                                } catch (Exception e) {
                                    qntPessoas = 1;
                                }
                            }

                            Mesa m = null;
                            // The opened table returned by the DAO, not the local copy, is what
                            // continues to destinoMesa. The turnstile release is done before the
                            // QR print.
                            m = SessaoController.defaultDao.mesaDao.abrirMesa(us.getNumero_mesa(), qntPessoas, nome, "Desktop-PAF Mesa - " + SessaoController.ipMaquina);
                            CatracaService.liberarConta(m.getNumero_mesa(), false);
                            imprimirQRConta(us);
                            destinoMesa(m);

                        }
                        break;
                    default:
                        destinoMesa(us);
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.error(e);
            } catch (PrinterException ex) {
                Logger.getLogger(MesaController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (JRException ex) {
                Logger.getLogger(MesaController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(MesaController.class.getName()).log(Level.SEVERE, null, ex);
            }
            situacao = null;
        } else {
            // An inactive table is refused. Terminal type "1" is told to go to the cashier; others
            // are pointed to table management.
            if ("1".equals(SessaoController.parametrosLocais.getTipoECF())) {
                Mensagem.mesagemAlerta("Esta mesa está desativada.\nVá ao caixa p/ reativar!", btnHome.getScene().getWindow());
                iptNumero.setText("");
            } else {
                Mensagem.mesagemAlerta("Esta mesa está desativada. \nVá em Gerenciar Mesa p/ reativar!", btnHome.getScene().getWindow());
                iptNumero.setText("");
            }
        }

    }

    /**
     * Prints only when the waiter-call module is on, a service URL is set and QR printing is
     * enabled. The MD5 digest of the table number is turned into a positive BigInteger and written
     * in base 16, so leading zero digits are dropped and the string can be shorter than 32
     * characters.
     */
    private void imprimirQRConta(Mesa us) throws NoSuchAlgorithmException, PrinterException, IOException, JRException {
        if (SessaoController.parametroEmpresaLogado.getModulo_chama_garcon() && !SessaoController.parametroEmpresaLogado.getUrl_servios_metre().isEmpty() && SessaoController.parametroEmpresaLogado.getImpressao_qr_code()) {

            Map map = new HashMap();
            map.put("url", SessaoController.parametroEmpresaLogado.getUrl_servios_metre());
            MessageDigest me = MessageDigest.getInstance("MD5");
            me.update(us.getNumero_mesa().getBytes(), 0, us.getNumero_mesa().length());
            map.put("conta", new BigInteger(1, me.digest()).toString(16));
            map.put("conta2", us.getNumero_mesa());
            RelatorioUtil.imprimirDestino(map, SessaoController.impressoraPadrao.getImpressora(), "QR_CONTA");

        }
    }

    /**
     * Suspends the workers first, because this method either finishes a transfer or leaves the
     * screen.
     */
    public void destinoMesa(Mesa mesaCarregada) throws IOException {
        interrompeThread();
        // Pending transfer: the clicked table is the destination. The same table is refused unless
        // it has comandas, and a table in Recebendo is refused. After the optional confirmation
        // the items move only when the destination already has a current order.
        if (TransferenciasController.situacao == 1) {

            if (Objects.equals(mesaCarregada.getNumero_mesa(), SessaoController.mesaCorrente.getNumero_mesa()) && mesaCarregada.getComandas() == null) {
                Mensagem.mensagemAlerta("Você não pode transferir para a mesma mesa.\nSelecione outra!");

                return;
            }
            if (mesaCarregada.getSituacao().equals("Recebendo")) {
                Mensagem.mensagemAlerta("Esta mesa se encontra fechada.\nFaça-a reabertura primeiramente!");

                return;
            }

            if (SessaoController.parametroEmpresaLogado.getPede_confirmacao_abrir_mesa()) {
                if (!MetreMessage.dialogConfirm("Confirmação", "Deseja efetuar a transferência dos itens da conta " + SessaoController.mesaCorrente.getNumero_mesa() + " para " + mesaCarregada.getNumero_mesa() + "?", region, iptNumero.getScene().getWindow())) {

                    return;
                }

                SessaoController.mesaDestino = mesaCarregada;
                if (SessaoController.mesaDestino.getPedido_corrente() != null) {
                    finalizarTransferencia(transferenciasController.itensInserir, transferenciasController.itensCancelar, SessaoController.mesaCorrente);
                }
            } else {
                SessaoController.mesaDestino = mesaCarregada;
                if (SessaoController.mesaDestino.getPedido_corrente() != null) {
                    finalizarTransferencia(transferenciasController.itensInserir, transferenciasController.itensCancelar, SessaoController.mesaCorrente);
                }
            }
        } else {
            // Normal open: any situation other than Recebendo or Aberta is promoted to Aberta and
            // saved.
            if (!"Recebendo".equals(mesaCarregada.getSituacao())
                    && !mesaCarregada.getSituacao().equals("Aberta")) {
                mesaCarregada.setSituacao("Aberta");
                SessaoController.defaultDao.mesaService.mergenoreturn(mesaCarregada);
            }
            this.iptNumero.setText("");
            SessaoController.mesaCorrente = mesaCarregada;
            SessaoController.pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(mesaCarregada.getPedido_corrente(), new Pedido());
            // Stores the open balance on the table. A 150.00 total with 50.00 received stores
            // 100.00.
            SessaoController.defaultDao.mesaService.CustomMerge("update mesa set valor_total = " + SessaoController.pedidoCorrente.getTotal_pedido().subtract(SessaoController.pedidoCorrente.getValor_recebido()) + " where id_mesa = " + SessaoController.mesaCorrente.getId_mesa());
            try {
                // An order whose type is not 'M' is switched to 'M'. Failures are only printed.
                if (!SessaoController.pedidoCorrente.getTipo_pedido().equals("M")) {
                    SessaoController.defaultDao.mesaService.CustomMerge("update pedido p set p.tipo_pedido = 'M' where p.id_pedido = " + SessaoController.pedidoCorrente.getId_pedido());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // An open table without an order is released and the whole list is reloaded instead of
            // navigating.
            if (SessaoController.pedidoCorrente == null || mesaCarregada.getPedido_corrente() == null) {
                String msg = "A mesa não possui pedido. Será liberada!";
                Mensagem.mesagemAlerta(msg, iptNumero.getScene().getWindow());
                SessaoController.defaultDao.mesaDao.liberarMesaSemPedido(SessaoController.mesaCorrente.getId_mesa());
                SessaoController.mesaCorrente = null;
                SessaoController.pedidoCorrente = null;
                pesquisarTodasMesas(new ActionEvent());
                return;
            }
            SessaoController.mesaCorrente.setPedido(SessaoController.pedidoCorrente);

            // Drops the references to the screen's controls before the screen is replaced; the
            // handlers below null-check btnCancelarTransferencia for this reason.
            freeComponents();

            if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
                Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
            } else {
                Modulo.toHome2();

            }

        }

    }

    /**
     * Moves itensInserir onto the destination order and records itensCancelar against the origin.
     * Both lists come from transferenciasController, and each inserted item is expected to have a
     * matching cancel entry.
     */
    public void finalizarTransferencia(List<Pedido_item> itensInserir, List<Pedido_item> itensCancelar, Mesa origem) {
        try {
            // Lists of different length abort the transfer with a message and nothing is written.
            if (itensInserir.size() != itensCancelar.size()) {
                Mensagem.mensagemAlerta("Aconteceu alguma anomalia na transferência!\n Faça a transferência novamente!");
                return;
            }
            Date dtTransfs = new Date();
            Mesa mesaOrigem = origem;
            Pedido pedido = null;
            List<Pedido_item> itensMesaOrigem = PedidoService.itensPedido(origem.getPedido_corrente());
            // Both sums round each item to 2 decimals. If the origin items total 30.00 + 20.00 =
            // 50.00 and both are moved, the totals match and the transfer counts as total.
            BigDecimal totalTransferido = itensInserir.stream().map(i -> i.getTotal().setScale(2, BigDecimal.ROUND_HALF_UP)).reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal totalDestino = itensMesaOrigem.stream().map(i -> i.getTotal().setScale(2, BigDecimal.ROUND_HALF_UP)).reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2, BigDecimal.ROUND_HALF_UP);
            boolean transferenciaTotal = totalTransferido.equals(totalDestino);
            if (SessaoController.pedidoCorrente != null) {
                pedido = SessaoController.pedidoCorrente;
            } else {
                pedido = SessaoController.defaultDao.pedidoDao.pedidoPorID(origem.getPedido_corrente());
            }
            // A partial transfer from an order that already has payments must leave more than was
            // paid. With a total of 100, 60 received and 45 moved, 55 <= 60, so the transfer is
            // refused and cancelled.
            if (pedido.getValor_recebido().doubleValue() > 0 && !transferenciaTotal) {
                if (pedido.getTotal_pedido().subtract(totalTransferido).doubleValue() <= pedido.getValor_recebido().doubleValue()) {
                    MetreMessage.dialogAlert("Não é possível Transferir estes itens, pois o total do pedido será menor que o valor recebido!", region, iptNumero.getScene().getWindow());
                    cancelaTransferencia();
                    return;
                }
            }
            Pedido pedidoOrigem = SessaoController.defaultDao.pedidoService.getByID(mesaOrigem.getPedido_corrente(), new Pedido());
            Mesa mesaDestino = SessaoController.mesaDestino;

            Pedido pedidoDestino = SessaoController.defaultDao.pedidoService.getByID(mesaDestino.getPedido_corrente(), new Pedido());

            // With empty lists nothing is done and no message is shown.
            if (itensInserir.size() > 0 && itensCancelar.size() > 0) {

                BigDecimal totalProdutosTransferir = itensInserir.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);

                BigDecimal totalProdutosCobramTaxa = itensInserir.stream().filter(Pedido_item::getIncide_taxa_servico).map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);

                // The service fee rate is truncated to 2 decimals (12.5 becomes 0.12). With 80.00
                // moved, of which 50.00 incurs the fee, at 10%, the fee is 5.00, so 85.00 leaves
                // the origin.
                BigDecimal calculaTaxaServico = totalProdutosCobramTaxa.multiply(pedidoOrigem.getTaxa_servico().divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN));

                BigDecimal valorFinal = totalProdutosTransferir.add(calculaTaxaServico);

                pedidoOrigem.setTotal_pedido(pedidoOrigem.getTotal_pedido().subtract(valorFinal));

                mesaOrigem.setValor_total(pedidoOrigem.getTotal_pedido());

                // The client chosen during the transfer, and the origin table's name when it has
                // one, are copied onto the destination order.
                if (transferenciasController.cliente != null) {
                    pedidoDestino.setId_cliente(transferenciasController.cliente.getId_cliente());
                }

                if (mesaOrigem.getNome() != null) {
                    pedidoDestino.setNome(mesaOrigem.getNome());
                }

                // When the origin drops to zero or below, its received payments, both the
                // pedido_recebimento rows and their caixa_item rows, are repointed to the
                // destination. The origin is then zeroed and finalized, and the external
                // integration is told when it is enabled.
                if (pedidoOrigem.getTotal_pedido().doubleValue() <= 0) {

                    String sql2 = "select count(*) qntRecebido from pedido_recebimento where id_pedido = " + pedidoOrigem.getId_pedido() + " and status = 'Recebido'";
                    Integer qntRecebido = SessaoController.defaultDao.pedidoRecebimentoService.CustomQueryInteger(sql2);
                    if (qntRecebido > 0) {
                        MetreMessage.dialogAlert("Esta conta possui adiantamentos.\nSerão transferidos para nova conta!", region, iptNumero.getScene().getWindow());

                        String sql = "select * from pedido_recebimento where id_pedido = " + pedidoOrigem.getId_pedido() + " and status = 'Recebido'";

                        List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(sql, new Pedido_recebimento());

                        for (Pedido_recebimento r : recebimentos) {
                            SessaoController.defaultDao.caixaItemService.CustomMerge("update caixa_item c set c.id_pedido = " + pedidoDestino.getId_pedido() + " where id_pedido_recebimento = " + r.getId_pedido_recebimento());
                            SessaoController.defaultDao.pedidoService.CustomMerge("update pedido_recebimento p set p.id_pedido = " + pedidoDestino.getId_pedido() + " where id_pedido_recebimento = " + r.getId_pedido_recebimento());

                        }

                    }
                    pedidoOrigem.setValor_recebido(BigDecimal.ZERO);
                    pedidoOrigem.setTotal_pedido(BigDecimal.ZERO);
                    pedidoOrigem.setDesconto(BigDecimal.ZERO);
                    pedidoOrigem.setAcrescimo(BigDecimal.ZERO);
                    pedidoOrigem.setCouvert(BigDecimal.ZERO);
                    pedidoOrigem.setTaxa_entrega(BigDecimal.ZERO);
                    pedidoOrigem.setDt_fechamento(new Date());
                    pedidoOrigem.setSitucao(PedidoStatus.Finalizado.getStatus());

                    if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                        try {
                            IntegracoesServices.garcomPop.atualizarStatus(pedidoOrigem);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // The destination gains the same amount the origin lost, including the fee, and
                // takes the origin's fee rate. Its opening date restarts at now.
                pedidoDestino.setTotal_pedido(pedidoDestino.getTotal_pedido().add(valorFinal));
                pedidoDestino.setTaxa_servico(pedidoOrigem.getTaxa_servico());
                pedidoDestino.setDt_abertura(new Date());

                // The destination's received amount is overwritten with the origin's, which is
                // zero when the origin was finalized just above.
                pedidoDestino.setValor_recebido(pedidoOrigem.getValor_recebido());

                mesaDestino.setValor_total(pedidoDestino.getTotal_pedido());
                mesaDestino.setSituacao("Aberta");

                List<Pedido_item> insertedCancs = new ArrayList<>();

                // Each cancel entry is inserted as a new item on the origin, marked Transferido
                // and pointing to the destination table and order. The item whose id is in
                // solicitante has the negated quantity added to qnt_transferida, so an entry with
                // quantity -2 raises it by 2.
                for (Pedido_item pi : itensCancelar) {
                    if (SessaoController.parametrosLocais.getSetor() != null) {
                        pi.setId_setor(SessaoController.parametrosLocais.getSetor());
                    }
                    pi.setTransferido(Boolean.TRUE);
                    pi.setSituacao("Transferido");
                    pi.setId_pedido(pedidoOrigem.getId_pedido());
                    pi.setTransferencia_destino(mesaDestino.getNumero_mesa() + " / " + pedidoDestino.getId_pedido());
                    pi.setEvento(SessaoController.defaultDao.produtoDao.getEvento(pi.getId_produto()));
                    pi.setBalanca(SessaoController.defaultDao.produtoDao.isBalanca(pi.getId_produto()));
                    pi.setDt_pedido(dtTransfs);
                    Pedido_item pic = SessaoController.defaultDao.pedidoItemService.insert(pi);

                    insertedCancs.add(pic);

                    SessaoController.defaultDao.pedidoItemService.CustomMerge("update pedido_item set qnt_transferida = qnt_transferida+" + pi.getQuantidade().negate() + " where id_pedido_item = " + pi.getSolicitante());

                    if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                        Pedido_item piOrig = SessaoController.defaultDao.pedidoItemService.getByID(Integer.parseInt(pi.getSolicitante()), new Pedido_item());

                        try {
                            IntegracoesServices.garcomPop.atualizarQuantidade(piOrig, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // Totals are recomputed from the first entry's id_pedido, which was set to the
                // origin order in the loop, so this needs at least one entry; the size check above
                // guarantees that.
                SessaoController.defaultDao.pedidoDao.atualizarTotaisPedido(itensCancelar.get(0).getId_pedido());

                List<Pedido_item> itnsInserted = new ArrayList<>();
                for (Pedido_item pi : itensInserir) {

                    // The external id is cleared and the counters are reset so each moved item
                    // starts as a new line on the destination order, stamped with the same
                    // transfer time as the cancel entries.
                    pi.setId_order_item_garcom(null);

                    pi.setTransferido(Boolean.TRUE);
                    pi.setTransferencia_origem(mesaOrigem.getNumero_mesa() + " / " + pedidoOrigem.getId_pedido());
                    pi.setId_pedido(pedidoDestino.getId_pedido());

                    if (SessaoController.parametrosLocais.getSetor() != null) {
                        pi.setId_setor(SessaoController.parametrosLocais.getSetor());
                    }
                    pi.setDt_pedido(dtTransfs);
                    pi.setQnt_transferida(BigDecimal.ZERO);
                    pi.setQuantidade_cancelada(BigDecimal.ZERO);

                    itnsInserted.add(SessaoController.defaultDao.pedidoItemService.insert(pi));

                }
                // Same recompute for the destination, whose id was set on every inserted item.
                SessaoController.defaultDao.pedidoDao.atualizarTotaisPedido(itensInserir.get(0).getId_pedido());

                if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                    try {
                        IntegracoesServices.garcomPop.addItem(itnsInserted);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The table and both orders are saved before the destination's values are
                // reprocessed, so that reprocessing reads the new totals.
                SessaoController.defaultDao.mesaService.mergenoreturn(mesaDestino);
                SessaoController.defaultDao.pedidoService.mergenoreturn(pedidoOrigem);
                SessaoController.defaultDao.pedidoService.mergenoreturn(pedidoDestino);

                SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesaDestino, pedidoDestino);

                // An audit record ties both tables and orders to the current waiter, and one
                // Transferencia_Item is added per moved product with its quantity and price.
                Transferencia tr = new Transferencia(SessaoController.garconCorrente.getId_usuario(), SessaoController.empresaLogada.getId_empresa(), new Date(), new Date(), mesaOrigem.getId_mesa(), mesaDestino.getId_mesa(), pedidoOrigem.getId_pedido(), pedidoDestino.getId_pedido());

                Transferencia trRetornado = SessaoController.defaultDao.transferenciaService.insert(tr);

                imprimirRelatorioTransferencia(mesaOrigem.getNumero_mesa(), mesaDestino.getNumero_mesa(), pedidoOrigem.getId_pedido().toString(), pedidoDestino.getId_pedido().toString(), itensInserir);

                for (Pedido_item pi : itensInserir) {

                    Transferencia_Item item = new Transferencia_Item(trRetornado.getId_transferencia(), pi.getId_produto(), pi.getQuantidade(), pi.getPreco());
                    SessaoController.defaultDao.transferenciaItemService.insertnoreturn(item);

                }
                // The transfer is over, so the pending markers are hidden right away instead of
                // waiting for init.
                TransferenciasController.situacao = 0;

                AppControllerController.mesaController.btnCancelarTransferencia.setVisible(false);
                AppControllerController.mesaController.labelTransferenciaPendente.setVisible(false);

                String sql = "select * from pedido_recebimento where id_pedido = " + pedidoOrigem.getId_pedido();

                List<Pedido_recebimento> adiantamentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(sql, new Pedido_recebimento());

                // Any payments still linked to a finalized origin follow the order to the
                // destination.
                if (adiantamentos.size() > 0 && pedidoOrigem.getSitucao().equals("Finalizado")) {
                    for (Pedido_recebimento pr : adiantamentos) {
                        pr.setId_pedido(pedidoDestino.getId_pedido());
                        SessaoController.defaultDao.pedidoRecebimentoService.mergenoreturn(pr);
                    }

                }

                // A finalized, zero-total origin is reprocessed and read again. If it is still
                // zero, the DAO releases the table; otherwise the table is freed by hand, set to
                // Livre with no current order.
                if (pedidoOrigem.getSitucao().equalsIgnoreCase("Finalizado") && pedidoOrigem.getTotal_pedido().doubleValue() == 0) {
                    SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesaOrigem, pedidoOrigem);
                    pedidoOrigem = SessaoController.defaultDao.pedidoService.getByID(pedidoOrigem.getId_pedido(), new Pedido());
                    if (pedidoOrigem.getTotal_pedido().doubleValue() == 0) {
                        SessaoController.defaultDao.mesaDao.liberarMesa(mesaOrigem);
                    } else {
                        mesaOrigem.setValor_total(BigDecimal.ZERO);
                        mesaOrigem.setSituacao("Livre");
                        mesaOrigem.setPedido_corrente(null);
                        SessaoController.defaultDao.mesaService.mergenoreturn(mesaOrigem);
                    }

                } else {
                    SessaoController.defaultDao.mesaService.mergenoreturn(mesaOrigem);

                }
                TransferenciasController.situacao = 0;
                SessaoController.mesaDestino = null;
                SessaoController.windowsMensagens.info("Sucesso!!!", "Transferência efetuada para a mesa " + mesaDestino.getNumero_mesa());
                // Reopens the destination. situacao is 0 now, so abrirMesa reloads it and
                // destinoMesa takes the normal path into the order screen.
                this.abrirMesa(mesaDestino);
            }
        } catch (Exception e) {
            // Any failure is printed, logged and shown to the user; the method returns normally.
            e.printStackTrace();
            LogUtils.error(e);
            Mensagem.mensagemException(e, iptNumero.getScene());
        }

    }

    /**
     * Prints only when the company enables transfer printing. A missing current user only leaves
     * out the attendant name.
     */
    private void imprimirRelatorioTransferencia(String mesaOrigem, String mesaDestino, String pedidoOrigem, String pedidoDestino, List<Pedido_item> itens) {
        if (!SessaoController.parametroEmpresaLogado.getImprimir_transferencia_itens()) {
            return;
        }

        Map m = new HashMap();
        m.put("mesaOrigem", mesaOrigem);
        m.put("mesaDestino", mesaDestino);
        m.put("pedidoOrigem", pedidoOrigem);
        m.put("pedidoDestino", pedidoDestino);
        try {
            m.put("atendente", SessaoController.usuarioCorrente.getNome());
        } catch (Exception e) {
        }

        RelatorioUtil.imprimirDestino(m, itens, SessaoController.impressoraPadrao.getImpressora(), "IMPRESSAO_TRANSFERENCIA");

    }

    /**
     * Enter selects the typed number. Ctrl+B suspends the workers and switches to the counter
     * screen.
     */
    @FXML
    private void enterAoDigitarMesa(KeyEvent event) {
        if (event.getCode().equals(KeyCode.ENTER)) {
            selecionarMesa(this.iptNumero.getText());
        }
        if (event.isControlDown() && (event.getCode() == KeyCode.B)) {
            interrompeThread();
            Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
        }
    }

    /**
     * Parses as long, so "0042" looks up table "42". Text that is not numeric is logged and the
     * field is cleared without a dialog. Zero or negative numbers are refused.
     */
    public void selecionarMesa(String numero) {

        long num = 0;

        if (numero == null || numero.trim().isEmpty()) {
            MetreMessage.dialogAlert("Informe o número da conta/mesa sem letras!", region, iptNumero.getScene().getWindow());
            return;
        }

        try {
            num = Long.parseLong(numero);

            if (num < 1) {
                MetreMessage.dialogAlert("Nº de Mesa deve ser maior que zero!", region, iptNumero.getScene().getWindow());
                this.iptNumero.setText("");
                this.iptNumero.requestFocus();
                return;
            }

            Mesa mesa = SessaoController.defaultDao.mesaDao.mesaPorNumero(Long.toString(num));

            if (mesa != null) {

                // An existing active table is opened; an inactive one is only reported.
                if (!mesa.getInativo()) {
                    abrirMesa(mesa);

                } else {
                    MetreMessage.dialogAlert("A Mesa/Conta " + mesa.getNumero_mesa() + " está inativa ou bloqueada!", region, iptNumero.getScene().getWindow());
                }

            } else {
                try {
                    // An unknown number becomes a new account only if it fits in an int.
                    // 3000000000 fails here and produces the invalid-number message.
                    toInt(Long.toString(num));
                    criarContaNova(num);

                } catch (NumberFormatException e) {
                    LogUtils.error(e);
                    MetreMessage.dialogAlert("Informe um nº válido para a mesa!", region, iptNumero.getScene().getWindow());
                    iptNumero.requestFocus();
                    iptNumero.selectAll();
                }

            }

        } catch (NumberFormatException e) {
            LogUtils.error(e);
            OUtils.limparCamposTexto(this.iptNumero);
        }
    }

    /**
     * Inserts a free, active, unreserved table with zero total. It is opened only when the insert
     * returned an id, and abrirMesa then runs the Livre branch on it.
     */
    public void criarContaNova(Long num) {
        Mesa mesa = new Mesa();
        mesa.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        mesa.setNumero_mesa(num.toString());
        mesa.setSituacao("Livre");
        mesa.setComandas(null);
        mesa.setInativo(Boolean.FALSE);
        mesa.setReserva(false);
        mesa.setValor_total(BigDecimal.ZERO);
        mesa = SessaoController.defaultDao.mesaService.insert(mesa);
        if (mesa.getId_mesa() != null) {
            abrirMesa(mesa);
        }
    }

    @FXML
    private void pesquisarMesasLivres(ActionEvent event) {
    }

    @FXML
    private void pesquisarMesasAbertas(ActionEvent event) {
    }

    @FXML
    private void pesquisarMesasAbertasSemPedido(ActionEvent event) {

    }

    @FXML
    private void pesquisarMesasRecebendo(ActionEvent event) {
    }

    /**
     * Goes through carregarMesas, so the grid is redrawn only when the reloaded list differs from
     * the last one drawn.
     */
    @FXML
    public void pesquisarTodasMesas(ActionEvent event) {

        this.carregarMesas(SessaoController.defaultDao.mesaDao.listarMesas(), "pesquisarTodasMesas");
    }

    /**
     * Administrator or Gerente profiles, or profiles whose acesso allows other functions, go
     * straight to the functions screen. Others may enter a superior password, which is hashed with
     * CriptoUtils and matched against senhasAdministradores.
     */
    @FXML
    private void gerenciarMesa(ActionEvent event) throws IOException {

        interrompeThread();
        String perfilCorrente = UsuarioService.perfilUsuario(SessaoController.garconCorrente.getId_perfil());
        Acesso acesso = SessaoController.defaultDao.acessoService.getByIDCustomQuery("select * from acesso where id_acesso = (select id_acesso from perfil where id_perfil = " + SessaoController.garconCorrente.getId_perfil() + ")", new Acesso());

        if (!(perfilCorrente.equalsIgnoreCase("Administrador") || perfilCorrente.equalsIgnoreCase("Gerente") || acesso.getAcessar_outras_funcoes())) {
            if (MetreMessage.dialogConfirm("Acesso negado!", "O perfil de " + perfilCorrente + " não tem permissão!\nInforme a senha de superior!", region, iptNumero.getScene().getWindow())) {
                String pass = MetreMessage.dialogPassword("Informe a senha!!", region);
                if (!pass.isEmpty()) {
                    pass = CriptoUtils.criptografaSenha(pass);
                    boolean existe = false;

                    for (String senha : SessaoController.senhasAdministradores) {
                        if (pass.equals(senha)) {
                            existe = true;
                            break;
                        }
                    }

                    if (existe) {
                        Modulo.toFuncoes(AppControllerController.appControllerController.conteudo);
                    } else {
                        MetreMessage.dialogAlert("A senha não confere!", region, iptNumero.getScene().getWindow());
                    }

                }
            }
        } else {
            Modulo.toFuncoes(AppControllerController.appControllerController.conteudo);
        }

    }

    @FXML
    private void buscarClientePorNome(ActionEvent event) {
        this.buscarMesaPorNome();
    }

    @FXML
    private void enterAoDigitarNome(KeyEvent event) {
        if (event.getCode().equals(KeyCode.ENTER)) {
            buscarMesaPorNome();
        }
        if (event.isControlDown() && (event.getCode() == KeyCode.B)) {
            interrompeThread();
            Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
        }
    }

    /**
     * Searches by name and draws the matches. A filtered list usually differs in size from the
     * baseline, which forces a redraw, and the next automatic reload of all tables differs again
     * and brings the full grid back.
     */
    private void buscarMesaPorNome() {
        if (this.iptClienteNome.getText() != null) {
            List<Mesa> mes = SessaoController.defaultDao.mesaDao.pesquisarMesaPorNome(this.iptClienteNome.getText());
            if (mes.size() > 0) {
                idGridMesas.getChildren().clear();
                this.carregarMesas(mes, "buscarMesaPorNome");
            } else {
                Mensagem.mensagemAlerta("Não foi encontrado este nome nas mesas!");
            }
        }
    }

    /**
     * Asks for a number and opens that account's read-only view. Zero or a negative number resumes
     * the workers. An exception, such as a cancelled dialog, returns with the workers still
     * suspended.
     */
    @FXML
    private void onChange(ActionEvent event) {
        interrompeThread();
        try {
            String conta = SessaoController.parametrosLocais.getMesa_comanda().equalsIgnoreCase("M") ? "Mesa" : "Conta";
            BigDecimal numeroMesa = MetreMessage.dialogNumber("Informe o nº da " + conta + "!", region);
            if (numeroMesa.doubleValue() <= 0) {
                iniciaThreads();
                return;
            }
            if (abreInformacaoDaMesa(numeroMesa)) {
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Returns true only for a non-positive number. Otherwise it loads the table and, when it is
     * neither missing nor Livre, loads its order and opens the consultation window, then returns
     * false.
     */
    private boolean abreInformacaoDaMesa(BigDecimal numeroMesa) {

        if (numeroMesa.doubleValue() <= 0) {
            return true;
        }

        if (numeroMesa.doubleValue() > 0) {
            SessaoController.mesaCorrente = SessaoController.defaultDao.mesaDao.mesaPorNumero(numeroMesa.toString());
            if (SessaoController.mesaCorrente == null) {
                MetreMessage.dialogAlert("Informe uma conta que esteja aberta!", region, iptNumero.getScene().getWindow());
            } else if (SessaoController.mesaCorrente.getSituacao().equals("Livre")) {
                MetreMessage.dialogAlert("Informe uma conta que esteja aberta!", region, iptNumero.getScene().getWindow());
            } else {

                SessaoController.pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(SessaoController.mesaCorrente.getPedido_corrente(), new Pedido());
                SessaoController.mesaCorrente.setPedido(SessaoController.pedidoCorrente);
                Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/ConsultarContaFXML.fxml"), iptClienteNome.getScene().getWindow());
            }
        } else {
            MetreMessage.dialogAlert("Informe uma conta válida!", region, iptNumero.getScene().getWindow());
        }
        return false;
    }

    @FXML
    private void cancelarTransferencia(ActionEvent event) {
        cancelaTransferencia();

    }

    /**
     * Leaving is blocked while the cancel-transfer button is visible, that is, while a transfer is
     * pending.
     */
    @FXML
    private void toHome(ActionEvent event) {
        if (btnCancelarTransferencia != null && btnCancelarTransferencia.isVisible()) {
            MetreMessage.dialogAlert("Transferência pendente. Cancele-a ou transfira primeiramente!", region, iptNumero.getScene().getWindow());
            return;
        }
        freeComponents();
        interrompeThread();
        Modulo.toHome2();
    }

    /**
     * setOnKeyPressed replaces the handler each time through the loop, so the number field ends up
     * with one handler: Tab opens the account view prompt, Enter selects, and Ctrl+B switches to
     * the counter.
     */
    private void adicionaEventosKey() {
        for (Node n : AppControllerController.appControllerController.conteudo.getChildren()) {

            iptNumero.setOnKeyPressed(new EventHandler<KeyEvent>() {

                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode() == KeyCode.TAB) {
                        onChange(new ActionEvent());

                    }

                    if (event.getCode() == KeyCode.ENTER) {
                        selecionarMesa(iptNumero.getText());
                    }
                    if (event.isControlDown() && (event.getCode() == KeyCode.B)) {
                        Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
                        interrompeThread();
                    }

                }

            }
            );

        }
    }

    /**
     * The first call starts a daemon loop. Each cycle posts a reload and redraw to the FX thread,
     * skipped while suspended, and then sleeps. Later calls clear the suspend flag and resume the
     * existing thread.
     */
    private void ativaAutoUpdateMesas() {
        if (thread == null) {
            Task task = new Task<Void>() {
                @Override
                public Void call() throws Exception {

                    while (true) {

                        // The database read inside this runnable runs on the FX thread together
                        // with the redraw.
                        Platform.runLater(() -> {
                            if (!threadIsSuspend) {
                                SessaoController.mesasCorrentes = SessaoController.defaultDao.mesaDao.listarMesas();
                                carregarMesas(SessaoController.mesasCorrentes, "ativaAutoUpdateMesas");

                            }
                        });

                        Integer timeDefault = getTimeout();
                        Thread.sleep(timeDefault);
                    }
                }

                // A null or zero setting gives 10000 ms, and anything lower is raised to 10000.
                // 5000 becomes 10000, while 30000 stays 30000.
                private Integer getTimeout() {

                    Integer timeDefault = 10000;
                    if (SessaoController.parametroEmpresaLogado.getTimeout_mesas() == null || SessaoController.parametroEmpresaLogado.getTimeout_mesas() == 0D) {
                        timeDefault = 10000;
                    } else {
                        timeDefault = SessaoController.parametroEmpresaLogado.getTimeout_mesas();
                    }
                    if (timeDefault < 10000) {
                        timeDefault = 10000;
                    }
                    return timeDefault;
                }
            };

            thread = new Thread(task);
            thread.setName("Thread das Mesas");
            thread.setDaemon(true);
            thread.start();

        } else {
            threadIsSuspend = Boolean.FALSE;
            thread.resume();

        }
    }

    /**
     * Runs only when the company has an NFC reader. The first call starts a daemon loop that polls
     * for card numbers; later calls resume it.
     */
    private void ativaVerificacaoCartaoNFC() {

        if (!SessaoController.parametroEmpresaLogado.getNfc_reader()) {
            return;
        }

        try {
            if (threadNFC == null) {
                Task task = new Task<Void>() {

                    @Override
                    public Void call() {
                        while (!threadNFC.isInterrupted()) {
                            Integer numero = CardNfcUtils.readCardNumber();

                            // On a read, the FX thread suspends the polling thread before
                            // selecting the table, so one card opens one table. Polling restarts
                            // through iniciaThreads or the digit-limit branch of abrirMesa.
                            if (numero != null) {
                                Platform.runLater(() -> {

                                    System.out.println("Número RF ID: " + numero);
                                    threadNFC.suspend();
                                    selecionarMesa(numero.toString());

                                });

                            }
                        }
                        return null;
                    }

                };

                threadNFC = new Thread(task);
                threadNFC.setName("Thread de Cartões NFC");
                threadNFC.setDaemon(true);
                threadNFC.start();

                System.out.println("Startei a verificação de cartão!");
            } else {
                System.out.println("Retornei a verificação de cartão!");
                threadNFC.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Nulls the control references before navigation. Handlers such as toHome and toPesagem
     * null-check btnCancelarTransferencia and then treat the transfer as not pending.
     */
    public void freeComponents() {

        this.boxBottom = null;
        this.boxClienteIpt = null;
        this.btnAberta = null;
        this.boxBottom = null;
        this.boxClienteIpt = null;
        this.btnAberta = null;
        this.btnBuscarClienteNome = null;
        this.btnCancelarTransferencia = null;
        this.btnChange = null;
        this.btnGerenciarMesa = null;
        this.btnHome = null;
        this.btnOKNumber = null;
        this.btnRecebento = null;
        this.btnTodos = null;
        this.colRight = null;

    }

    /**
     * Refused while a transfer is pending or when no cashier is open. The static links are set
     * before the window opens, and the two start calls then run on the controller held by
     * AppControllerController.
     */
    @FXML
    private void localizarConta(ActionEvent event) {
        if (TransferenciasController.situacao == 1) {
            MetreMessage.dialogAlert("Transferência pendente. Cancele-a ou transfira primeiramente!", region, iptNumero.getScene().getWindow());
            return;
        }
        if (SessaoController.caixaCorrente.getId_caixa() == null) {
            MetreMessage.dialogAlert("Faça a abertura do caixa primeiro", region, iptNumero.getScene().getWindow());
            return;
        }

        LocalizarContaController.expedicaoController = null;
        LocalizarContaController.mesaController = this;
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/LocalizarContaFXML.fxml"), iptNumero.getScene().getWindow(), region);
        AppControllerController.localizarContaController.startComponents();
        AppControllerController.localizarContaController.startData();
    }

    @FXML
    private void sair(ActionEvent event) {

        // Ends the whole JVM once the user confirms.
        if (MetreMessage.dialogConfirm("Confirmação", "Você deseja sair do sistema?", region, iptNumero.getScene().getWindow())) {
            System.exit(0);
        }
    }

    /**
     * The goToPesagem flag tells the waiter screen to start in weighing mode.
     */
    @FXML
    private void toPesagem(ActionEvent event) {
        if (btnCancelarTransferencia != null && btnCancelarTransferencia.isVisible()) {
            MetreMessage.dialogAlert("Transferência pendente. Cancele-a ou transfira primeiramente!", region, iptNumero.getScene().getWindow());
            return;
        }
        SessaoController.goToPesagem = true;
        interrompeThread();
        Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
    }

    /**
     * Clears the current table and order before showing the cashier screen. Errors while switching
     * screens are ignored.
     */
    @FXML
    private void abreMenuCaixa(ActionEvent event) {
        interrompeThread();
        if (btnCancelarTransferencia != null && btnCancelarTransferencia.isVisible()) {
            MetreMessage.dialogAlert("Transferência pendente. Cancele-a ou transfira primeiramente!", region, iptNumero.getScene().getWindow());
            return;
        }

        try {
            SessaoController.mesaCorrente = null;
            SessaoController.pedidoCorrente = null;
            Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
        } catch (Exception e) {

        }

    }

    /**
     * The counter screen opens in "balcao" mode only when a cashier is open.
     */
    @FXML
    private void toBalcao(ActionEvent event) {
        if (existeCaixaAberto()) {
            PedidoBalcaoController.tipo = "balcao";

            interrompeThread();
            Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
        }
    }

    /**
     * A null cashier, or one with no id, counts as closed: the user is alerted and sent to the
     * cashier screen, and false is returned.
     */
    private boolean existeCaixaAberto() {
        if (SessaoController.caixaCorrente == null || SessaoController.caixaCorrente.getId_caixa() == null) {
            try {
                MetreMessage.dialogAlert("Você não tem caixa aberto. Faça a abertura primeiramente!", region, iptNumero.getScene().getWindow());
                Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
            } catch (Exception e) {
                LogUtils.error(e);
            }

            return false;
        } else {
            return true;
        }

    }

    /**
     * Does nothing until the table thread exists. The NFC thread is suspended too when the reader
     * is enabled, and the flag makes queued refreshes and the timer skip their work.
     */
    private void interrompeThread() {

        if (thread != null) {
            thread.suspend();
            System.out.println("Interrompi a Thread de Mesas");
            if (SessaoController.parametroEmpresaLogado.getNfc_reader()) {
                threadNFC.suspend();
                System.out.println("Interrompi a Thread de Cartões");
            }

            threadIsSuspend = true;
        }

    }

    /**
     * A CAIXA terminal opens the counter screen in "delivery" mode; other terminals open the
     * waiter screen with goToDelivery set.
     */
    @FXML
    private void toDelivery(ActionEvent event) {
        interrompeThread();

        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            PedidoBalcaoController.tipo = "delivery";
            Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
        } else {
            SessaoController.goToDelivery = true;
            Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
        }
    }

    /**
     * In password mode a cancelled dialog (null) refuses. The input is accepted if its hash is in
     * senhasAdministradores or if it equals the current user's stored senha as typed. Otherwise a
     * confirmation may be asked, or the opening is allowed directly.
     */
    private Boolean validaSenhaDeAberturaMesa(Mesa mesa) {
        if (SessaoController.parametroEmpresaLogado.getPede_senha_abrir_mesa()) {
            String senha = MetreMessage.dialogPassword("Informe a Senha", region);
            if (senha == null) {
                return false;
            } else if (!SessaoController.senhasAdministradores.contains(CriptoUtils.criptografaSenha(senha))
                    && !SessaoController.usuarioCorrente.getSenha().equals(senha)) {
                MetreMessage.dialogAlert("Senha inválida!", region, iptNumero.getScene().getWindow());
                return false;
            } else {
                return true;
            }
        } else if (SessaoController.parametroEmpresaLogado.getPede_confirmacao_abrir_mesa()) {
            // Long.parseLong drops leading zeros, so table "007" is shown as 7 in the question.
            return MetreMessage.dialogConfirm("Confirmação", "Você confirma a abertura da mesa " + Long.parseLong(mesa.getNumero_mesa()) + " ?", region, iptNumero.getScene().getWindow());
        } else {
            return true;
        }

    }

    /**
     * Reloads all tables, redraws them if they changed, and puts focus back on the number field.
     */
    private void listaMesas() {
        List<Mesa> mesas2 = SessaoController.defaultDao.mesaDao.listarMesas();
        carregarMesas(mesas2, "listaMesas");
        this.iptNumero.requestFocus();

    }

    @FXML
    private void gerenciarContas(ActionEvent event) {
        interrompeThread();
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/GerirMesasFXML.fxml"), btnSair.getScene().getWindow(), region);

    }

    /**
     * devolver calculo em hora.
     */
    public static String calcTime(Date dtAtura) {
        Instant start = Instant.now();
        Instant end = dtAtura.toInstant();

        Duration timeElapsed = Duration.between(end, start);
         int min = new BigDecimal(timeElapsed.toMinutes()).intValue();
         int hours = min/60;
         
         int minLeft = min-(hours*60);
         
         if(hours>0)
            return  OUtils.completaComZerosEsquerda(Integer.toString(hours), 2)+":"+OUtils.completaComZerosEsquerda(Integer.toString(minLeft), 2);
        else
            return "00:"+OUtils.completaComZerosEsquerda(Integer.toString(minLeft), 2);

    }

    /**
     * Builds the detailed button graphic: an AnchorPane holding the order id label (only when
     * there is a current order), then a VBox with the number on top and, for tables that are not
     * Livre, a bottom row with name, elapsed time, head count and balance. The elapsed-time timer
     * depends on these child positions.
     */
    private void montaConteudoBotaoMesaNovo(Mesa us, JFXButton button, Mesa mesa) {
        
        AnchorPane principal = new AnchorPane();
        Label id = new Label("#"+mesa.getPedido_corrente());
        id.setStyle("-fx-text-fill: white; -fx-font-size: 10px;");
        id.setOpacity(0.6);
       
        VBox boxCentral= new VBox();
        
        Pedido pedido = null;
        BigDecimal qntProdutosC = BigDecimal.ZERO;
        if (mesa.getPedido_corrente() != null) {
                // Only the columns the button shows are loaded. The Pedido is kept as userData for
                // the timer.
                pedido = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("select id_pedido, nome, numero_pessoas, total_pedido, Valor_recebido,dt_abertura from pedido where id_pedido = " + mesa.getPedido_corrente(),new Pedido());
                principal.setUserData(pedido);
        }
 
        //Linha1
        /// Numero ID
        HBox topo = new HBox();
        VBox topoDetalhe = new VBox();
        Label numerMesa = new Label(mesa.getNumero_mesa());
        numerMesa.setStyle("-fx-text-fill: white; -fx-font-size: 16px; -fx-font-weight: bold");
        topoDetalhe.getChildren().addAll(numerMesa);

        topo.setAlignment(Pos.CENTER);
        topoDetalhe.setAlignment(Pos.CENTER);
        VBox.setVgrow(topo, Priority.ALWAYS);
        topo.getChildren().add(topoDetalhe);      
     
        boxCentral.getChildren().add(topo);
        
       if(!mesa.getSituacao().equalsIgnoreCase("Livre")) {
       
        HBox BAIXAO= new HBox();
     
        VBox  esquerda = new VBox();
        
        
        HBox linha1 = new HBox();
        linha1.setAlignment(Pos.CENTER_LEFT);
        linha1.setSpacing(2);
        linha1.setPadding(new Insets(0, 0,0, 5));
        // Falls back to the text "Livre" when there is no order or the order has no name.
        Label nome = new Label(pedido!=null && pedido.getNome()!=null?pedido.getNome():"Livre");
        nome.setStyle("-fx-text-fill: white; -fx-font-size: 10px");   
        linha1.setStyle("-fx-background-color:  rgba(0,0,0,0.2)");     
        
        if(nome.getText()!=null && !nome.getText().isEmpty()){
            Tooltip.install(linha1, new Tooltip(nome.getText()));
        }
        
        linha1.getChildren().addAll(factoryIcon(FontAwesomeIcon.USER),nome);
        
        HBox linha2 = new HBox();
        linha2.setPadding(new Insets(0, 0,0, 5)); 
        linha2.setSpacing(2);
        linha2.setAlignment(Pos.CENTER_LEFT);  
        linha2.setStyle("-fx-background-color:  rgba(0,0,0,0.2)");
        
        Label hora = new Label("");
        if(pedido!=null) {
            // The hasOrder class marks the buttons whose time label the timer updates.
            id.getStyleClass().add("hasOrder");
            button.getStyleClass().add("hasOrder");
            
            hora.setText(calcTime(pedido.getDt_abertura()));
        }
        
      
        hora.setStyle("-fx-text-fill: white; -fx-font-size: 10px");
        linha2.getChildren().addAll( factoryIcon(FontAwesomeIcon.CLOCK_ALT),hora);
        
        esquerda.setSpacing(1);
        esquerda.getChildren().addAll(linha1,linha2);
        
        BAIXAO.getChildren().add(esquerda);
        
        VBox  direita = new VBox();
        
        HBox linha11 = new HBox();
        linha11.setAlignment(Pos.CENTER_LEFT);
        linha11.setSpacing(2);
        linha11.setPadding(new Insets(0, 0,0, 5));
        Label numeroPessoas = new Label( pedido!=null?pedido.getNumero_pessoas().toString():"");
        numeroPessoas.setStyle("-fx-text-fill: white; -fx-font-size: 10px");   
        linha11.setStyle("-fx-background-color:  rgba(0,0,0,0.2)");     
        linha11.getChildren().addAll(factoryIcon(FontAwesomeIcon.USERS),numeroPessoas);
        
        HBox linha22 = new HBox();
        linha22.setPadding(new Insets(0, 0,0, 5)); 
        linha22.setSpacing(2);
        linha22.setAlignment(Pos.CENTER_LEFT);  
        linha22.setStyle("-fx-background-color:  rgba(0,0,0,0.2)");
        // Shows the open balance, total minus received (100.00 - 40.00 shows 60.00), only when the
        // terminal enables totals on tables.
        Label valor2 = new Label(pedido!=null?SessaoController.parametrosLocais.getMostrar_total_mesa()?OUtils.formataParaMoeda(pedido.getTotal_pedido().subtract(pedido.getValor_recebido())):"":"");
        valor2.setStyle("-fx-text-fill: white; -fx-font-size: 10px");   
        linha22.getChildren().addAll(factoryIcon(FontAwesomeIcon.MONEY),valor2);
        
        direita.setSpacing(1);
         HBox.setHgrow(esquerda, Priority.ALWAYS);
            HBox.setHgrow(direita, Priority.ALWAYS);
        direita.getChildren().addAll(linha11,linha22);

        BAIXAO.getChildren().add(direita);  
        BAIXAO.setSpacing(1);
           
          VBox.setVgrow(topo, Priority.ALWAYS);
          boxCentral.getChildren().add(BAIXAO);  
       }
        
       
        // Added before boxCentral so that boxCentral is child 1 whenever the id label exists.
        if (mesa.getPedido_corrente() != null) {
            principal.getChildren().add(id);
            AnchorPane.setTopAnchor(id, 5.0);
            AnchorPane.setLeftAnchor(id, 5.0);
        }
        
        
        principal.getChildren().add(boxCentral);
        AnchorPane.setTopAnchor(boxCentral, 0.0);
        AnchorPane.setLeftAnchor(boxCentral, 0.0);
        AnchorPane.setBottomAnchor(boxCentral, 0.0);
        AnchorPane.setRightAnchor(boxCentral, 0.0);
        
        button.setPadding(new Insets(0,0,0,0));
        
        // Matches the button's sizes so the graphic fills it.
        principal.setPrefHeight(button.getPrefHeight());
        principal.setMinHeight(button.getMinHeight());
        principal.setMaxHeight(button.getMaxHeight());
        
        button.setGraphic(principal);
        
    }
    
    /**
     * Small white icon used in the info rows of each table button.
     */
    private FontAwesomeIconView factoryIcon(FontAwesomeIcon icon){
        FontAwesomeIconView fa = new FontAwesomeIconView(icon);
        fa.setStyle("-fx-fill: white");
        fa.setSize("10");
        fa.setOpacity(0.8);
        return fa;
    }

    /**
     * Simpler graphic used when the detailed one fails: number and name at top left, value at
     * bottom right.
     */
    private void montaConteudoBotaoMesa(Mesa us, JFXButton button, Mesa mesa) {

        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        VBox saida = new VBox();

        saida.setAlignment(Pos.BOTTOM_LEFT);
        VBox vTopo = new VBox();
        Label numero = new Label(us.getNumero_mesa());
        VBox.setMargin(numero, new Insets(-3, 0, 0, 3));
        numero.setStyle("-fx-font-size: 20px; -fx-text-fill: white; -fx-font-weight: bolder;");
        vTopo.getChildren().add(numero);
        vTopo.setAlignment(Pos.TOP_LEFT);
        VBox.setVgrow(vTopo, Priority.ALWAYS);
        Label nome = new Label(us.getNome());
        nome.setStyle("-fx-font-size: 13px; -fx-text-fill: white; ");
        VBox.setMargin(nome, new Insets(-8, 0, 0, 3));

        vTopo.getChildren().add(nome);

        saida.getChildren().add(vTopo);
        VBox boxValor = new VBox();

        Label valor = new Label(OUtils.formataParaMoeda(us.getValor_total()));
        // The value is shown when there is an order or comandas. It is blanked when the table is
        // not reserved or not Livre, so only a reserved Livre table keeps its formatted total, and
        // a terminal that hides totals blanks it in every case.
        if (us.getPedido_corrente() != null) {
            valor.setText(OUtils.formataParaMoeda(us.getValor_total() != null ? us.getValor_total() : new BigDecimal(BigInteger.ZERO)));
        } else if (mesa.getComandas() != null) {
            valor.setText(OUtils.formataParaMoeda(us.getValor_total() != null ? us.getValor_total() : new BigDecimal(BigInteger.ZERO)));
        } else if (!mesa.getReserva() || !mesa.getSituacao().equals("Livre")) {
            valor.setText("");
        }
        valor.setStyle("-fx-font-size: 15px; -fx-text-fill: white; -fx-font-weight: bolder;");
        if (!SessaoController.parametrosLocais.getMostrar_total_mesa()) {
            valor.setText("");
        }
        boxValor.getChildren().add(valor);
        VBox.setMargin(valor, new Insets(0, 3, 0, 0));
        boxValor.setAlignment(Pos.BOTTOM_RIGHT);
        VBox.setVgrow(saida, Priority.ALWAYS);
        saida.getChildren().add(boxValor);
        button.setGraphic(saida);
    }

    /**
     * A table with an active tasting overrides every situation with its own style. Otherwise the
     * style is chosen by situation, and unknown values such as Recebendo get the default style.
     */
    private void montaEstiloDaMesa(Mesa mesa, JFXButton button) {

        if (mesa.getDegustacao_ativa()) {
            button.setStyle("-fx-background-color:#f3d525;-fx-text-fill:white;-fx-padding: 0px;");
            return;
        }

        switch (mesa.getSituacao()) {

            case "Bloqueada":
                button.setStyle("-fx-background-color:#E8623A;-fx-text-fill:white;-fx-padding: 0px;");
                break;
            case "Aberta":
                button.setStyle("-fx-background-color:#03A9F4;-fx-text-fill:white;-fx-padding: 0px;");
                // Idle marking applies only when the slowPC key exists and is not "1". Both grid
                // builders call this before the graphic is set, so the date normally comes from
                // the order's most recent item.
                if (OFile.iniConfig.get("Mesa/Comanda", "slowPC") != null && (OFile.iniConfig.get("Mesa/Comanda", "slowPC") == null || !OFile.iniConfig.get("Mesa/Comanda", "slowPC").equals("1"))) {

                    Date d = null;

                    if (button != null && button.getGraphic() != null && button.getGraphic().getUserData() != null) {
                        d = ((Pedido) (Pedido) button.getGraphic().getUserData()).getDt_abertura();
                    } else {
                        String sql = "select dt_pedido from pedido_item where id_pedido = " + mesa.getPedido_corrente() + "  order by id_pedido_item desc limit 1;";
                        d = SessaoController.defaultDao.pedidoService.CustomQueryDate(sql);
                    }
                    if (d != null) {
                        Integer diferenca = SessaoController.parametroEmpresaLogado.getMesa_sem_atendimento_minutos();
                        // A table is idle when its last activity is older than the threshold. With
                        // 30 minutes at 14:00, 13:30 is after a 13:20 item, so the button turns to
                        // the idle style.
                        if (OUtils.addMinute(new Date(), -diferenca).after(d)) {
                            button.setStyle("-fx-background-color: #37474f;-fx-text-fill:white;-fx-padding: 0px;");
                        }

                    }

                }

                break;
            case "Livre":
                button.setStyle("-fx-background-color:#4CAF50;-fx-text-fill:white;-fx-padding: 0px;");
                break;
            case "Sem Pedido":
                // Uses a CSS class instead of an inline style, so the color comes from the
                // stylesheet.
                button.getStyleClass().add("mesa-aberta-sem-pedido");
                break;
            default:
                button.setStyle("-fx-background-color: #F44336;-fx-text-fill:white;-fx-padding: 0px;");
                break;
        }
    }

    /**
     * Resets the transfer state and the shared item lists, then runs init(), which resumes the
     * workers, redraws the tables and, with situacao now 0, hides the pending markers.
     */
    private void cancelaTransferencia() {

        try {
            TransferenciasController.situacao = 0;
            transferenciasController.itensCancelar.clear();
            transferenciasController.itensInserir.clear();
            SessaoController.mesaDestino = null;
            init();
            Notifications.create().title("Informação!").text("Transferência cancelada!").showWarning();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Also used to resume after interrompeThread, because both activators resume threads that
     * already exist.
     */
    public void iniciaThreads() {

        ativaAutoUpdateMesas();
        ativaVerificacaoCartaoNFC();

    }

    /**
     * Deferred because the scene may not be attached yet during initialize. Ctrl+K (Atalhos.ctrlK)
     * opens the same window as abrirCatracaTopData.
     */
    private void registrarEventosListener() {

        Platform.runLater(() -> {
            try {
                AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlK, (Runnable) () -> {
                    Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/TopDataFXML.fxml"), idGridMesas.getScene().getWindow(), region);
                });
            } catch (Exception e) {
                LogUtils.error(e);
            }
        });
    }

    @FXML
    private void abrirCatracaTopData(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/TopDataFXML.fxml"), idGridMesas.getScene().getWindow(), region);
    }
    
    
    /**
     * Keypad input: "C" clears the field, "ERASE" removes the last character ("12" becomes "1",
     * "1" becomes empty), and any other button appends its text and moves the caret to the end.
     */
    private void putNumber(JFXButton btn){
        if(btn.getText().equalsIgnoreCase("C")){
            iptNumero.setText("");
        }
        else if(btn.getText().equalsIgnoreCase("ERASE")){
            if (iptNumero.getText().length() > 1) {
                iptNumero.setText(iptNumero.getText().substring(0, iptNumero.getText().length() - 1));
            }  else {
                iptNumero.setText("");
            }
        }
        else{
            iptNumero.setText(iptNumero.getText()+btn.getText());
            iptNumero.end();
        }
        
    
    }

   
}
