/*
 * Runs a self-service checkout screen: the customer scans one or more tab cards, the open orders
 * behind them are loaded from the database, their items are grouped for display, and the remaining
 * balance is paid by debit, credit or PIX through a TEF terminal. Static properties
 * (CURRENT_STAGE, IS_PAYING, LOADING, IS_SUCCESS, TYPE_PAYING) hold the screen state that the
 * handlers switch between. KiosView, built in initialize with this controller, carries out each
 * payment through finalizarTEF and is reset through limparVariaveis. Loaded orders, grouped items
 * and receipts build up in the observable lists until cancelarGeral clears them. Terminal messages
 * arrive through the TitleListener callbacks change and action and are turned into on-screen
 * status text.
 */
package com.rallato.controllers.kiosk;

import com.jfoenix.controls.JFXButton;
import com.rallato.app.TEFUtil;
import com.rallato.elgin.enums.Operacao;
import com.rallato.elgin.listener.TitleListener;
import com.rallato.tef.Elgin;
import com.obdanix.ECF.Pojo.ConfiguracaoTEF;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.stream.Collectors;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;
import javafx.stage.Window;
import javafx.util.Duration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import static com.obdanix.controller.SessaoController.defaultDao;

/**
 * Implements TitleListener so that terminal messages reach change, action, changeOptions and
 * cancel.
 */
public class KioskController implements Initializable, TitleListener {

    static final Logger logger = LogManager.getLogger(KioskController.class.getName());
    public Timer inactivityTimer;
    public final long INACTIVITY_LIMIT = 4 * 60 * 1000; // 4 minutos em milissegundos
    /**
     * Holds the grouped display lines of every loaded order, as built by agruparItens, not the raw
     * rows from pedido_item.
     */
    public ObservableList<Pedido_item> itens = FXCollections.observableArrayList();
    /**
     * Only payments whose status is 'Recebido' are loaded here.
     */
    public ObservableList<Pedido_recebimento> recebimentos = FXCollections.observableArrayList();
    /**
     * Each scan checks contains against this list first, so an order already loaded is not loaded
     * a second time.
     */
    public ObservableList<Pedido> pedidosCarregados = FXCollections.observableArrayList();
    /**
     * Holds the last non-null action string reported by the terminal through action.
     */
    public StringProperty actionPindPad = new SimpleStringProperty("");

    /**
     * The handlers here set "START" for the scan screen and "DETAIL" once an order is found.
     */
    public static StringProperty CURRENT_STAGE = new SimpleStringProperty("START");
    /**
     * These properties are static, so every instance of the controller shares the same screen
     * state.
     */
    public static BooleanProperty IS_PAYING = new SimpleBooleanProperty(false);
    public static BooleanProperty LOADING = new SimpleBooleanProperty(false);
    public static BooleanProperty IS_SUCCESS = new SimpleBooleanProperty(false);
    public static StringProperty TYPE_PAYING = new SimpleStringProperty("NONE");
    public DoubleProperty totalPagar = new SimpleDoubleProperty(0D);

    /**
     * Captured in initialize once the window exists.
     */
    public Window scene;

    Image loadingPix = new Image(this.getClass().getResourceAsStream("/imagens/loader.gif"));
    Image successImage = new Image(this.getClass().getResourceAsStream("/imagens/autoatendimento/Garoto-Comemorando.png"));

    public static BooleanProperty readingCard = new SimpleBooleanProperty(true);
    /**
     * The last scanned card text; a repeat of the same text is ignored until cancelarGeral resets
     * it to "".
     */
    private String ultimaComanda = "";
    /**
     * May be null; the pay handlers then treat the terminal as inactive when the dev environment
     * variable is set.
     */
    public ConfiguracaoTEF configuracaoTEF;

    public KiosView view;
    public KioskController page;
    /**
     * Dereferenced without a check in pagarPix and cancelarPix, so it has to be assigned before
     * either runs.
     */
    public Elgin tef;

    // BEANS
    @FXML
    public FontAwesomeIconView barcode;
    @FXML
    public StackPane stackBarcode;

    @FXML
    public Line scanLine;

    @FXML
    public TextField inputComanda;
    @FXML
    public TextField inputComanda2;

    @FXML
    public AnchorPane start;
    @FXML
    public AnchorPane detail;
    @FXML
    public AnchorPane loading;
    @FXML
    public AnchorPane main;


    @FXML
    public VBox cardPagamento;
    @FXML
    public VBox cardLoading;
    @FXML
    public VBox card;
    @FXML
    public VBox cardPinPad;
    @FXML
    public VBox cardPix;
    @FXML
    public VBox scrollProdutos;
    @FXML
    public VBox cardAlert;
    @FXML
    public VBox cardSuccess;
    @FXML
    public VBox cardExit;
    @FXML
    public HBox scrollComandas;
    @FXML
    public HBox cardTax;
    @FXML
    public HBox cardRecebido;
    @FXML
    public AnchorPane pinpad;
    @FXML
    public StackPane cardMove;


    @FXML
    public Label itensNumber;

    @FXML
    public Label total;
    @FXML
    public Label subtotal;
    @FXML
    public Label servicos;
    @FXML
    public Label totalPagarModal;
    @FXML
    public Label lblLoading;
    @FXML
    public Label statusPIX;
    @FXML
    public Label recebido;

    @FXML
    public JFXButton btnCredito;
    @FXML
    public JFXButton btnDebito;
    @FXML
    public JFXButton btnPix;
    @FXML
    public JFXButton btnCancelarPix;
    @FXML
    private ImageView qrcode;


    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // The view is built with this controller so it can reach the FXML nodes and lists declared
        // above.
        page = this;
        view = new KiosView(page);
        // During initialize the nodes are not yet attached to a scene, so the window is read on a
        // later pass of the FX thread.
        Platform.runLater(() -> {
            scene = btnCredito.getScene().getWindow();
        });
    }

    /**
     * Handles the first card scan: it looks up the open table for the scanned number and loads its
     * current order, its grouped items and its received payments.
     */
    @FXML
    public void onEnterComanda(KeyEvent event) {
        // Scans are ignored while a payment type is chosen, while paying, or while loading.
        if (TYPE_PAYING.get().equalsIgnoreCase("NONE") && !IS_PAYING.get() && !LOADING.get()){
            if (event.getCode() == KeyCode.ENTER && !inputComanda.getText().isEmpty()) {
                String comanda = inputComanda.getText();
                // A scanner that sends the same code twice would otherwise trigger a second
                // lookup.
                if(ultimaComanda.equalsIgnoreCase(comanda)) return;
                ultimaComanda = comanda;
                try {
                    com.obdanix.ECF.model.Mesa m = defaultDao.mesaDao.mesaPorNumero(comanda);
                    // Only a table that is "Aberta" and has a current order goes on to loading.
                    if(m != null && m.getSituacao().equalsIgnoreCase("Aberta") && m.getPedido_corrente()!=null){
                        logger.info("Achou a mesa  [#" + m.getId_mesa() + "] " + m.getNumero_mesa());
                        new Thread(()->{
                            CURRENT_STAGE.setValue("DETAIL");
                            LOADING.set(true);
                            Platform.runLater(()->{
                                Pedido pedido = defaultDao.pedidoService.getByID(m.getPedido_corrente(), new Pedido());
                                // Whether an order counts as already loaded depends on Pedido's
                                // equals.
                                if(!pedidosCarregados.contains(pedido)) {
                                    pedidosCarregados.add(pedido);
                                    logger.info("Pedido  [#" + pedido.getId_pedido() + "] adicionado para pagar!");
                                    itens.addAll(agruparItens(defaultDao.pedidoItemService.customSelect("Select * from pedido_item where id_pedido = " + pedido.getId_pedido(), new Pedido_item())));
                                    logger.info("Itens adicionados\n"+itens.stream().map(mx-> mx.getQuantidade() + " x " + mx.getProduto()+"\t"+mx.getPreco()+"\t"+ mx.getTotal()).collect(Collectors.joining("\n")));
                                    recebimentos.addAll(defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = " + pedido.getId_pedido() + " and status = 'Recebido'"));
                                }
                            });
                            LOADING.set(false);
                        }).start();
                    } else {
                        // Shown whenever the number matches no open table that has a current
                        // order.
                        cardAlert.getChildren().add(new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING, "Atenção!", "Não há itens na comanda!", cardAlert));
                    }
                    inputComanda.clear();
                } catch (NumberFormatException ne) {
                    inputComanda.clear();
                    cardAlert.getChildren().add(new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING, "Atenção!", "Faça a leitura do cartão novamente!", cardAlert));
                }
            } else if (event.getCode() == KeyCode.ESCAPE) {
                System.out.println("ESCA");
                IS_PAYING.set(false);
                TYPE_PAYING.set("NONE");
            }
        }
    }
    /**
     * Handles extra cards scanned from the detail screen, merging their order into the checkout
     * already shown.
     */
    @FXML
    public void onEnterComanda2(KeyEvent event) {
        if (TYPE_PAYING.get().equalsIgnoreCase("NONE") && !IS_PAYING.get() && !LOADING.get()) {
            if (event.getCode() == KeyCode.ENTER && !inputComanda2.getText().isEmpty()) {

                try {
                    String comanda = inputComanda2.getText();
                    logger.info("Leitura da comanda "+comanda);
                    if(ultimaComanda.equalsIgnoreCase(comanda)) return;
                    ultimaComanda = comanda;
                    // Numbers are compared as integers against the cards already in
                    // scrollComandas, so "007" and "7" count as the same card. A non-numeric read
                    // throws here and is handled by the catch below. Every child of scrollComandas
                    // is cast to CardComanda.
                    if (scrollComandas.getChildren().stream().noneMatch(p -> Integer.parseInt(((CardComanda) p).getMesa().getNumero_mesa()) == Integer.parseInt(comanda)) ) {

                        com.obdanix.ECF.model.Mesa m = defaultDao.mesaDao.mesaPorNumero(comanda);
                        if(m != null && m.getSituacao().equalsIgnoreCase("Aberta") && m.getPedido_corrente()!=null){
                            new Thread(()->{
                                Platform.runLater(()->{
                                    System.out.println("LATER");
                                    LOADING.set(true);
                                    Pedido pedido = defaultDao.pedidoService.getByID(m.getPedido_corrente(), new Pedido());
                                    if(!pedidosCarregados.contains(pedido)) {
                                        logger.info("Pedido  [#" + pedido.getId_pedido() + "] adicionado para pagar!");
                                        pedidosCarregados.add(pedido);

                                        // The new order's raw rows are merged with the lines
                                        // already grouped, sorted by product name, and regrouped.
                                        // For example, a grouped "Agua" line of qty 2 and total
                                        // 10.00 plus a new row of qty 1 and total 5.00 becomes qty
                                        // 3, total 15.00 and price 5.00.
                                        List<Pedido_item> itensDoPedido = defaultDao.pedidoItemService.customSelect("Select * from pedido_item where id_pedido = "+ pedido.getId_pedido(), new Pedido_item());
                                        List<Pedido_item> itensx = new ArrayList<>();
                                        itensx.addAll(itensDoPedido);
                                        itensx.addAll(itens);
                                        itensx.sort((o1, o2) -> o1.getProduto().compareTo(o2.getProduto()));

                                        // The old lists are emptied first so that the regrouped
                                        // lines replace the previous ones instead of being added
                                        // beside them.
                                        itens.clear();
                                        recebimentos.clear();
                                        scrollProdutos.getChildren().clear();

                                        itens.addAll(agruparItens(itensx));
                                        logger.info("Itens adicionados\n"+itens.stream().map(mx-> mx.getQuantidade() + " x " + mx.getProduto()+"\t"+mx.getPreco()+"\t"+ mx.getTotal()).collect(Collectors.joining("\n")));
                                        recebimentos.addAll(defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = "+ pedido.getId_pedido() + " and status = 'Recebido'"));

                                        cardAlert.getChildren().add(new Alert(Alert.TypeAlert.INFO, FontAwesomeIcon.INFO_CIRCLE, "Informação!", "Cartão adicionado!", cardAlert));
                                    }
                                });
                                System.out.println("AFTER");
                                LOADING.set(false);
                            }).start();
                            inputComanda2.clear();
                        }else {
                            cardAlert.getChildren().add(new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING, "Atenção!", "Cartão não encontrado!", cardAlert));
                        }
                    }else{
                        // The card number is already among the cards shown, so nothing is loaded.
                        cardAlert.getChildren().add(new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING, "Atenção!", "Cartão já foi adicionado!", cardAlert));
                    }
                    inputComanda2.clear();
                } catch (NumberFormatException ne) {
                    inputComanda2.clear();
                    cardAlert.getChildren().add(new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING, "Atenção!", "Faça a leitura novamente!", cardAlert));
                }
            }
        }
    }

    /**
     * Checks the amount shown against the outstanding balance, which is recomputed from the
     * database over all loaded orders. A zero amount releases the orders without a charge; any
     * other valid amount switches the screen into paying.
     */
    @FXML
    public void pagarConta(ActionEvent ae) {
        btnCancelarPix.setVisible(false);
        System.out.println(totalPagar.doubleValue());

        // The order ids are joined with commas into the IN list, e.g. orders 12 and 15 give "in
        // (12,15)". The same list is used for products, service fees and receipts.
        BigDecimal totalProdutos = defaultDao.produtoService.CustomQueryBigdecimal("select sum(total) from pedido_item p where p.id_pedido in ("+(String)pedidosCarregados.stream().map(m->m.getId_pedido().toString()).collect(Collectors.joining(","))+")");
        BigDecimal taxaServico = defaultDao.produtoService.CustomQueryBigdecimal("select sum(taxa_servico_valor) from pedido_item p where p.id_pedido in ("+(String)pedidosCarregados.stream().map(m->m.getId_pedido().toString()).collect(Collectors.joining(","))+")");
        BigDecimal recebido = defaultDao.produtoService.CustomQueryBigdecimal("SELECT SUM(valor_recebido) FROM pedido_recebimento p WHERE p.STATUS = 'Recebido' and p.id_pedido in ("+(String)pedidosCarregados.stream().map(m->m.getId_pedido().toString()).collect(Collectors.joining(","))+")");
        // SUM returns null when no receipt matches, so the received amount defaults to zero.
        recebido = recebido == null ? BigDecimal.ZERO : recebido;

        logger.info("Cliclou em pagar conta  "+totalPagar);
        // The amount is parsed from the label's Brazilian currency text, e.g. "R$ 1.234,56"
        // becomes "1234.56".
        BigDecimal valor = new BigDecimal(total.getText().replace("R$ ", "").replace(".", "").replace(",", ".").replace(" ","").trim());

        // Balance is products plus service fees minus what was already received. For example,
        // 100.00 + 10.00 - 30.00 = 80.00, so a label showing 90.00 is refused.
        if(valor.doubleValue() > (totalProdutos.add(taxaServico).subtract(recebido)).doubleValue()){
            cardAlert.getChildren().add(new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING, "Atenção!", "Você não pode pagar um valor maior que o total dos pedidos!", cardAlert));
            return;
        }

        // With nothing to pay, each order is closed, its table is freed and a release receipt is
        // printed on a background thread. The FX thread then shows the message, flips to success
        // after 2 s, and after 3 more seconds resets everything through cancelarGeral.
        if(valor.doubleValue() == 0D){
            cardAlert.getChildren().add(new Alert(Alert.TypeAlert.INFO, FontAwesomeIcon.CHECK_CIRCLE, "Atenção!", "Sua conta não teve consumação! Estamos liberando a passagem da catraca!", cardAlert));
            new Thread(()->{
                pedidosCarregados.forEach(p -> {
                    p.setDt_fechamento(new Date());
                    p.setSitucao("Finalizado");
                    Mesa mesa = defaultDao.mesaDao.mesaByPedido(p.getId_pedido());
                    defaultDao.mesaDao.liberarMesa(mesa);
                    RelatorioUtil.emitirComprovanteLiberacao(p);
                    logger.info("Liberação do pedido sem consumação " + p.getId_pedido()+" Catraca | Liberação");
                });
                Platform.runLater(()->{
                    LOADING.set(true);
                    lblLoading.setText("Sua conta não teve consumação! Estamos liberando a passagem da catraca!");
                    PauseTransition delay = new PauseTransition(Duration.seconds(2));
                    delay.setOnFinished(evt-> {
                        IS_SUCCESS.set(true);
                        PauseTransition pause = new PauseTransition(Duration.seconds(3));
                        pause.setOnFinished(e2-> {
                            IS_SUCCESS.set(false);
                            CURRENT_STAGE.set("START");
                            IS_PAYING.set(false);
                            LOADING.set(false);
                            TYPE_PAYING.set("NONE");
                            cancelarGeral(new ActionEvent());
                        });
                        pause.play();
                    });
                    delay.play();
                });
            }).start();
        }
        else{
            // Only the state changes here; a charge starts when one of the debit, credit or PIX
            // handlers runs.
            IS_PAYING.set(true);
        }
    }

    /**
     * Returns to the start screen and drops every loaded order. Clearing ultimaComanda lets the
     * same card be scanned again.
     */
    @FXML
    public void cancelarGeral(ActionEvent ae) {
        LOADING.setValue(false);
        CURRENT_STAGE.setValue("START");
        itens.clear();
        recebimentos.clear();
        pedidosCarregados.clear();
        ultimaComanda = "";
        view.limparVariaveis();
    }

    /**
     * Only leaves paying mode; the loaded orders and items stay, so the detail screen still shows
     * them.
     */
    @FXML
    public void cancelarPagamento(ActionEvent ae) {
        logger.info("Cancelou pagamento");
        IS_PAYING.set(false);
    }

    @FXML
    public void pagarDebito(ActionEvent ae) {
        // When the "dev" environment variable exists and no active TEF configuration is present,
        // Operacao.DEV is sent instead of a real debit.
        if (System.getenv("dev") != null && (configuracaoTEF == null || !configuracaoTEF.getAtivo())) {
            TYPE_PAYING.setValue("CARD");
            view.finalizarTEF(configuracaoTEF, Operacao.DEV);
        } else {
            logger.info("Pagar Débito");
            TYPE_PAYING.setValue("CARD");
            view.finalizarTEF(configuracaoTEF, Operacao.DEBITO);
        }
    }

    @FXML
    public void pagarCredito(ActionEvent ae) {
        // Uses the same dev fallback as pagarDebito, otherwise requests a credit transaction.
        if (System.getenv("dev") != null && (configuracaoTEF == null || !configuracaoTEF.getAtivo())) {
            TYPE_PAYING.setValue("CARD");
            view.finalizarTEF(configuracaoTEF, Operacao.DEV);
        } else {
            logger.info("Pagar Crédito");
            TYPE_PAYING.setValue("CARD");
            view.finalizarTEF(configuracaoTEF, Operacao.CREDITO);
        }
    }

    @FXML
    public void pagarPix(ActionEvent ae) {
        // The dev fallback marks the payment as "CARD" even though PIX was pressed.
        if (System.getenv("dev") != null && (configuracaoTEF == null || !configuracaoTEF.getAtivo())) {
            TYPE_PAYING.setValue("CARD");
            view.finalizarTEF(configuracaoTEF, Operacao.DEV);
        } else {
            // Any PIX transaction still open on the terminal is cancelled with false before a new
            // one starts.
            tef.cancelarPix(false);
            logger.info("Pagar PIX");
            // PIX needs a default PIX payment form configured; without it the customer gets an
            // alert and nothing is sent to the terminal.
            if (defaultDao.formasQuitacaoDao.formaPixDefault() == null) {
                cardAlert.getChildren().add(new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING, "Atenção!", "Forma PIX não disponível!", cardAlert));
                return;
            }
            // A loader image stands in until change receives the "QRCODE;" message carrying the
            // real code.
            statusPIX.setText("Aguarde...");
            qrcode.setImage(loadingPix);
            TYPE_PAYING.setValue("PIX");
            view.finalizarTEF(configuracaoTEF, Operacao.PIX);
        }
    }

    /**
     * Groups the rows by product name and splits each group into normal and promotional rows. Each
     * part is summed into one line with quantity, total and service fees, and price = total /
     * quantity to 2 places with HALF_DOWN, e.g. a total of 10.00 over 3 units gives 3.33. The
     * output follows the iteration order of groupingBy's map, not the input order.
     */
    public List<Pedido_item> agruparItens(List<Pedido_item> itens){
        List<Pedido_item> saida = new ArrayList<>();
        Collection<List<Pedido_item>> itensPorProduto = itens.stream().collect(Collectors.groupingBy(Pedido_item::getProduto)).values();

        for(List<Pedido_item> list : itensPorProduto){
            List<Pedido_item> itensPromocionais = list.stream().filter(Pedido_item::getItem_promocional).collect(Collectors.toList());
            List<Pedido_item> itensNormais = list.stream().filter(p->!p.getItem_promocional()).collect(Collectors.toList());

            // Item Normal
            if(itensNormais.size() > 0){
                String produto = itensNormais.get(0).getProduto();
                BigDecimal qnt = itensNormais.stream().map(Pedido_item::getQuantidade).reduce(BigDecimal.ZERO, BigDecimal::add);
                // A part whose quantities sum to zero or less is dropped, e.g. an item of 1 and
                // its reversal of -1; this also keeps the divide below away from zero.
                if(qnt.doubleValue() > 0D) {
                    BigDecimal total = itensNormais.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal servicos = itensNormais.stream().map(Pedido_item::getTaxa_servico_valor).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal preco = total.divide(qnt, 2, RoundingMode.HALF_DOWN);
                    // The user id and the weighed flag are taken from the first row of the part.
                    Pedido_item pi = new Pedido_item(produto, qnt, preco, total, servicos, itensNormais.get(0).getItem_promocional(), itensNormais.get(0).getBalanca());
                    pi.setId_usuario(itensNormais.get(0).getId_usuario());
                    // For weighed products the individual rows are kept on the grouped line, since
                    // their quantities are fractional weights.
                    if(pi.getBalanca()){
                        pi.setItensOriginais(itensNormais);
                    }
                    saida.add(pi);
                }
            }

            // Item Promocional
            if(itensPromocionais.size() > 0) {
                String produto = itensPromocionais.get(0).getProduto();
                BigDecimal qnt = itensPromocionais.stream().map(Pedido_item::getQuantidade).reduce(BigDecimal.ZERO, BigDecimal::add);
                if(qnt.doubleValue() > 0D) {
                    BigDecimal total = itensPromocionais.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal servicos = itensPromocionais.stream().map(Pedido_item::getTaxa_servico_valor).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal preco = total.divide(qnt, 2, RoundingMode.HALF_DOWN);
                    Pedido_item pi = new Pedido_item(produto, qnt, preco, total, servicos, itensPromocionais.get(0).getItem_promocional(), itensPromocionais.get(0).getBalanca());
                    pi.setId_usuario(itensPromocionais.get(0).getId_usuario());
                    if(pi.getBalanca()){
                        pi.setItensOriginais(itensPromocionais);
                    }
                    saida.add(pi);
                }
            }
        }
        logger.info("Itens AGRUPADOS \n"+saida.stream().map(mx-> mx.getQuantidade() + " x " + mx.getProduto()+"\t"+mx.getPreco()+"\t"+ mx.getTotal()).collect(Collectors.joining("\n")));
        return saida;
    }

    /**
     * Turns raw terminal messages into customer-facing text on the pin-pad status and the PIX
     * label. All UI changes are posted with runLater, so it can be called from any thread.
     */
    @Override
    public void change(String text) {
        Text status = view.getTextPinPad();

        Platform.runLater(()->{
            if(text != null && !text.isEmpty() && !text.equals(status.getText())){
                System.out.println(">>>>>>>>>>>>"+text);
                // While a PIX cancel is in progress, later messages are ignored so the cancel
                // notice stays; this string must stay identical to the one set in cancelarPix.
                if(statusPIX.getText().equalsIgnoreCase("Cancelando Transação!. Aguarde....")) return;
                // The message arrives as "QRCODE;<hex>", and the second field is turned into the
                // QR image shown to the customer.
                if(text.contains("QRCODE;")){
                    status.setText("Faça a leitura do QR Code e aguarde processar!");
                    statusPIX.setText("Faça a leitura do QR Code e aguarde processar!");
                    qrcode.setImage(TEFUtil.hexToImage(text.split(";")[1]));
                    btnCancelarPix.setVisible(true);
                }
                else if(text.contains("SOLICITANDO AUTORIZACAO")) {
                    status.setText("SOLICITANDO AUTORIZACAO, AGUARDE ...");
                }else if(text.contains("aprovada") || text.contains("APROVADA")){
                    status.setText("Transação Aprovada!");
                    statusPIX.setText("Transação Aprovada!");
                    qrcode.setImage(successImage);
                    btnCancelarPix.setVisible(false);
                }else if(text.contains("PrÃ³xima transaÃ§Ã£o vai realizar o setup do terminal")
                        || text.contains("vai realizar o setup do terminal")
                        || text.trim().equalsIgnoreCase("Não há transações pendentes para este terminal")
                        || text.trim().equalsIgnoreCase("NÃ£o hÃ¡ transaÃ§Ãµes pendentes para este terminal")
                        || text.contains("Existem transa"))
                {
                    // mensagens de setup e de pendências do terminal não alteram o status
                }else {
                    // Prompts asking for the amount or the payment form are replaced by a generic
                    // processing notice, since the kiosk answers them itself.
                    if( text.equalsIgnoreCase("Valor") || text.equalsIgnoreCase("Forma de Pagamento")){
                        status.setText("AGUARDE! - Processando...");
                    }else {
                        // Known terminal errors get friendlier text; any other message is shown
                        // with its accents removed.
                        if (text.startsWith("Problema na resposta da requisicao:")) status.setText("Serviço PIX indisponível no momento!");
                        else if (text.equalsIgnoreCase("TRANSACAO NAO AUTORIZADA PELO CARTAO")) status.setText("Transação não autorizada pelo cartão!");
                        else if (text.equalsIgnoreCase("AGUARDE A SENHA")) status.setText("Digite a senha!");
                        else if (text.equalsIgnoreCase("CARTAO REMOVIDO")) status.setText("Cartão removido do PinPad!\nRepita o processo!");
                        else status.setText(OUtils.removeAcentos(text));
                    }
                }
            }
        });
    }

    @Override
    public void action(String action) {
        // Null actions are dropped, so actionPindPad keeps the last real action.
        if(action != null){
            actionPindPad.set(action);
        }
    }

    @Override
    public void changeOptions(List<String> options) {
    }

    /**
     * Blocks the calling thread; an interruption is swallowed and the method simply returns early.
     */
    public void sleep(int miliseconds){
        try{
            Thread.sleep(miliseconds);
        }catch (Exception e){}
    }

    /**
     * Sets the success flag directly, without any payment taking place.
     */
    @FXML
    public void olck() {
        IS_SUCCESS.set(true);
    }

    @Override
    public void cancel(Boolean bol) {

    }

    /**
     * The status text is set before the terminal call so that change already ignores incoming
     * messages while the cancel runs.
     */
    @FXML
    public void cancelarPix(ActionEvent actionEvent) {
        statusPIX.setText("Cancelando Transação!. Aguarde....");
        tef.cancelarPix(true);
    }
}
