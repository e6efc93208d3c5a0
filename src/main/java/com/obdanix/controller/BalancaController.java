/*
 * Drives a JavaFX screen that weighs items onto numbered accounts and also takes quick manual
 * entries of products. On the weighing side, capturarPeso validates the account and gets a weight
 * from BalancaView or a dialog, and CriarPedido builds a pending Pedido_item in itensComanda. A
 * later capturarPeso call persists that item through registrarPedidoBalanca; with automatic
 * registration this call is made at once. The quick side walks focus from account to product to
 * quantity, and criarPedidoAdicional inserts the item, updates totals and routes tickets through
 * listaDestinoImpressao. A daemon thread polls an NFC reader and feeds card numbers into
 * capturarPeso, with session data and DAOs read from static SessaoController fields.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.rules.RulesUtil;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.paf.util.CardNfcUtils;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.Pedido_Impressao;
import com.obdanix.view.BalancaView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.controlsfx.control.Notifications;

public class BalancaController implements Initializable {

    /**
     * Product priced on the weighing side; init sets an empty Produto, so capturarPeso skips the
     * weighing block until something sets one that has an id.
     */
    public Produto produtoCorrente;
    /**
     * Product chosen on the quick-entry side; null means none is chosen, and enterProdutoRapido
     * looks a product up only while it is null.
     */
    public Produto produtoAdicional;

    /**
     * Items shown in tblItens for the account being weighed; entries with situacao "Pedido" are
     * pending, and their presence switches capturarPeso from weighing to registering.
     */
    public final ObservableList<Pedido_item> itensComanda = FXCollections.observableArrayList();
    BalancaView balancaView;
    /**
     * Account being worked on; reloaded by number in capturarPeso, CriarPedido and
     * criarPedidoAdicional, replaced by an empty Mesa in limpar and set to null at the end of
     * listaDestinoImpressao.
     */
    Mesa comanda = new Mesa();
    /**
     * Static scale state read by capturarPeso; only "C" makes it read the weight from BalancaView,
     * and any other value falls back to a typed weight.
     */
    public static String situacaoBalanca;
    /**
     * Static last item built by CriarPedido; capturarPeso compares its Date with the registered
     * item's and replaces it with a fresh Pedido_item when it rejects a weight of 100 kg or more.
     */
    public static Pedido_item item;
    /**
     * True once abrirTelaCheckout has opened the checkout window; sair then closes that window and
     * registrarPedidoBalanca notifies it.
     */
    public Boolean checkoutAberto;

    RulesUtil ru = new RulesUtil();

    //////////////////////////
    /////Início FMXL/////////
    ////////////////////////
//Paineis
    @FXML
    public TextField iptComanda;
    @FXML
    public TextField iptPeso;
    @FXML
    public TextField iptTotal;
    @FXML
    public GridPane gridProdutos;
    @FXML
    public AnchorPane conteudo;
    @FXML
    public Label lblProdutoAtual;
    @FXML
    public VBox gridRight;
    @FXML
    public AnchorPane rightLigth;
    @FXML
    public TableView<Pedido_item> tblItens;
    @FXML
    public TableColumn<Pedido_item, String> colProduto;
    @FXML
    public TableColumn<Pedido_item, String> colQnt;
    @FXML
    public TableColumn<Pedido_item, String> colTotal;

    @FXML
    public Label lblProdutoAtual1;

    //Pedido Rápido
    @FXML
    private TextField iptContaRapida;
    @FXML
    private TextField iptProdutoRapido;
    @FXML
    private TextField iptQntRapida;
    @FXML
    private Button btnConfirmarLancamentoRapido;
    @FXML
    public Button btnConfirmarLancamentoBalanca;
    @FXML
    public HBox hBoxConta;
    @FXML
    private Label lb_numUltimaConta;
    @FXML
    private Button btnLimpar;
    @FXML
    public Region region;
    @FXML
    private JFXButton btnStatus;


    //INSTÂNCIA
    CheckoutBalancaController check;
    public static StringProperty valorCorrente;

    /**
     * Runs after FXML injection, so init can safely reach the injected controls.
     */
    @Override

    public void initialize(URL url, ResourceBundle rb) {
        // BalancaView receives this controller before init starts the NFC polling.
        balancaView = new BalancaView(this);
        init();
        // The scale state starts at "D" each time the screen initialises; being static, the value
        // is shared by every reader of the field.
        situacaoBalanca = "D";
        checkoutAberto = false;
    }

    /**
     * Polling thread started by ativaVerificacaoCartaoNFC; interrupting it makes its Thread.sleep
     * throw InterruptedException, which ends the Task.
     */
    public Thread threadNFC;

    @FXML
    private void sair(ActionEvent event) {
        // Stops NFC polling before leaving, so a card read can no longer call capturarPeso on this
        // screen.
        threadNFC.interrupt();
        if (checkoutAberto) {
            Modulo.fecharJanela(check.lblPeso.getScene());
        }
        // Clears the session's pesagem flag and current table and order, so the home screen starts
        // without them.
        SessaoController.goToPesagem = false;
        SessaoController.mesaCorrente = null;
        SessaoController.pedidoCorrente = null;
        Modulo.toHome2();

    }

    @FXML
    private void CapturaPesoInput(KeyEvent event) {
        // Enter triggers capturarPeso; focus returns to the account field whatever it returns.
        if (event.getCode() == KeyCode.ENTER) {
            if (capturarPeso())
                iptComanda.requestFocus();
            else {
                iptComanda.requestFocus();

            }
        }
    }

    /**
     * Handles one confirm on the weighing side and returns true when it stopped on a validation
     * alert. After checking the account number and loading the account, it either registers the
     * pending items in itensComanda, when any has situacao "Pedido", or gets a new weight,
     * subtracts the tare, shows weight and total and calls CriarPedido. The confirm button,
     * disabled first, is re-enabled only by the final lines.
     */
    private boolean capturarPeso() {
        System.out.println("VAI CAPTURAR O PESO");
        btnConfirmarLancamentoBalanca.setDisable(true); //Para evitar que dê o enter rápido e lança diversos itens (error)
        // An empty field, a non-numeric value and a value below 1 all show the same alert and
        // return true; e.g. "abc" fails parseInt and "0" fails the range check.
        if (iptComanda.getText() == null || iptComanda.getText().isEmpty()) {
            MetreMessage.dialogAlert("Digite um nº válido!", region, iptComanda.getScene().getWindow());
            iptComanda.requestFocus();
            iptComanda.selectAll();
            return true;
        } else {
            try {
                Integer in = Integer.parseInt(iptComanda.getText());
                if (in < 1) {
                    MetreMessage.dialogAlert("Digite um nº válido!", region, iptComanda.getScene().getWindow());
                    iptComanda.requestFocus();
                    iptComanda.selectAll();
                    return true;
                }
            } catch (Exception e) {
                MetreMessage.dialogAlert("Digite um nº válido!", region, iptComanda.getScene().getWindow());
                iptComanda.requestFocus();
                iptComanda.selectAll();
                return true;
            }

        }

        // The round trip through parseInt drops leading zeros, so "007" looks up account "7".
        comanda = SessaoController.defaultDao.mesaDao.mesaPorNumero(Integer.parseInt(iptComanda.getText()) + "");
        System.out.println("Mesa: " + comanda);
        // Inactive accounts and accounts whose situacao is "Bloqueada", in any letter case, are
        // refused.
        if (comanda.getInativo() || comanda.getSituacao().equalsIgnoreCase("Bloqueada")) {
            MetreMessage.dialogAlert("A Conta " + comanda.getNumero_mesa() + " está inativa ou bloqueada!", region, iptComanda.getScene().getWindow());
            return true;
        } else {

            // Without a product id the whole weighing block is skipped and the method falls
            // through to the reset at the end.
            if (produtoCorrente.getId_produto() != null) {
                try {
                    // Rewrites the field in its normalised form, e.g. "007" becomes "7".
                    Integer codComanda = Integer.parseInt(iptComanda.getText());
                    iptComanda.setText(codComanda.toString());
                    iptComanda.requestFocus();
                    iptComanda.selectAll();
                } catch (Exception e) {
                    LogUtils.error(e);
                    MetreMessage.dialogAlert("Digite um nº válido!", region, iptComanda.getScene().getWindow());
                    iptComanda.requestFocus();
                    iptComanda.selectAll();
                    return true;
                }

                //Se existem produtos registrados na conta
                if (itensComanda.stream().filter(p -> p.getSituacao().equals("Pedido")).collect(Collectors.toList()).size() > 0) {

                    // Counts items whose quantity is exactly zero; registration is refused when
                    // that count is above one.
                    if (itensComanda.stream().filter(p -> p.getQuantidade().doubleValue() == 0).count() > 1)
                    {
                        MetreMessage.dialogAlert("Não é possível registrar itens com quantidades zeradas!",
                                region, iptComanda.getScene().getWindow());
                        iptComanda.requestFocus();
                        iptComanda.selectAll();
                        return false;
                    }
                    // Persists the pending items on the account and notifies an open checkout
                    // window.
                    Pedido ped = registrarPedidoBalanca();
                    iptComanda.requestFocus();
                    iptComanda.selectAll();
                    // Takes the last item of the returned order as the one just registered.
                    Pedido_item itemRegistrado = ped.getPedidoItemList().get(ped.getPedidoItemList().size() - 1);
                    // The item counts as registered when it has an id and its Date is the very
                    // object held in the static item, since == compares references.
                    if (itemRegistrado.getId_pedido_item() != null && itemRegistrado.getDt_pedido() == item.getDt_pedido()) {
                        // The weighing ticket prints only when the company parameter asks for it.
                        if (SessaoController.parametroEmpresaLogado.getImprime_comprovante_balanca()) {
                            imprimePesoBalanca(itemRegistrado, ped);
                        }
                        // Without automatic registration the display and list are cleared here;
                        // with it, CriarPedido cleared them before building the item.
                        if (!SessaoController.parametroEmpresaLogado.getRegistra_pesagem_automaticamente()) {
                            iptPeso.setText("0.000");
                            iptTotal.setText("R$ 0,00");
                            itensComanda.clear();
                            tblItens.setItems(itensComanda);
                            iptComanda.requestFocus();
                            iptComanda.selectAll();
                        }
                        // Unless several weighings per account are allowed, the account number is
                        // cleared for the next one.
                        if (!SessaoController.parametroEmpresaLogado.getMultipesagem_comanda()) {
                            iptComanda.setText("");
                            iptComanda.requestFocus();
                            iptComanda.selectAll();
                        }
                        iptComanda.requestFocus();
                        iptComanda.selectAll();
                        iptComanda.requestFocus();

                    } else {
                        System.out.println("PEDIDO NAO REGISTRADO!!!!!!");
                    }
                    // These resets run again whether or not the item was confirmed as registered.
                    if (!SessaoController.parametroEmpresaLogado.getMultipesagem_comanda()) {
                        iptComanda.setText("");
                        iptComanda.requestFocus();
                        iptComanda.selectAll();
                    }
                    if (!SessaoController.parametroEmpresaLogado.getRegistra_pesagem_automaticamente()) {
                        iptPeso.setText("0.000");
                        iptTotal.setText("R$ 0,00");
                        itensComanda.clear();
                        tblItens.setItems(itensComanda);
                        iptComanda.requestFocus();
                        iptComanda.selectAll();
                    }

                    iptComanda.requestFocus();
                    iptComanda.requestFocus();
                    iptComanda.selectAll();

                } else {

                    // Weighing path: there are no pending items, so a new weight is obtained.
                    BigDecimal peso = BigDecimal.ZERO;
                    // When the scale is not in state "C", BalancaView is asked to set up the
                    // configured scale before reading.
                    if (!situacaoBalanca.equals("C")) {
                        balancaView.capturaBalancaConfigurada();
                        btnStatus.setStyle("-fx-background-color:  #F44336");
                    } else {
                        btnStatus.setStyle("-fx-background-color: #4CAF50");
                    }
                    System.out.println("SituacaoBalança: " + situacaoBalanca);
                    // The state is read again after capturaBalancaConfigurada ran, so this branch
                    // follows whatever state that call left.
                    if (situacaoBalanca.equals("C")) {
                        peso = balancaView.capturarPeso(produtoCorrente);
                        // Readings above 5 are taken as grams and turned into kilograms at three
                        // decimals, e.g. 350 becomes 0.350, while 4.2 stays as kilograms.
                        if (peso.doubleValue() > 5) {
                            peso = peso.divide(new BigDecimal(1000), 3, RoundingMode.HALF_UP);
                        }
                        iptComanda.requestFocus();

                    } else {
                        // Fallback: the operator types the weight in a dialog, and the same
                        // gram-to-kilogram rule applies.
                        try {
                            peso = MetreMessage.dialogTextDecimal("Informe o peso em gramas.", region, iptComanda.getScene());
                            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
                            iptComanda.getScene().getWindow().requestFocus();
                            if (peso.doubleValue() > 5) {
                                peso = peso.divide(new BigDecimal(1000), 3, RoundingMode.HALF_UP);
                            }
                            setarCampoComando();
                        } catch (Exception e) {
                            MetreMessage.dialogAlert("Informe um peso válido!", region, iptComanda.getScene().getWindow());
                            peso = MetreMessage.dialogTextDecimal("Informe o peso em gramas.", region, iptComanda.getScene());
                            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
                            iptComanda.getScene().getWindow().requestFocus();
                            if (peso.doubleValue() > 5) {
                                peso = peso.divide(new BigDecimal(1000), 3, RoundingMode.HALF_UP);
                            }
                            setarCampoComando();
                        }
                    }
                    iptComanda.requestFocus();
                    iptComanda.selectAll();
                    // Weights of 100 kg or more are rejected, and the static item is replaced with
                    // an empty one.
                    if (peso.doubleValue() >= 100) {
                        MetreMessage.dialogAlert("Peso excedido.\nPeso acima de 100KG não é suportado!", region, iptComanda.getScene().getWindow());
                        System.out.println("IS FOCUSES: " + iptComanda.isFocused());
                        iptComanda.getScene().getWindow().requestFocus();
                        item = new Pedido_item();
                        iptComanda.requestFocus();
                        iptComanda.selectAll();
                        return true;
                    }
                    // Reached only with a weight below 100 kg.
                    if (peso.doubleValue() > 0.000 && peso != null) {
                        if (iptComanda.getText().length() > 0) {
                            // A positive tare is subtracted, e.g. 0.650 kg gross with a 0.150 tare
                            // gives 0.500; if the gross is below the tare, an alert is shown and
                            // the gross weight is kept.
                            if (produtoCorrente.getTara_balanca().doubleValue() > 0) {
                                if (peso.compareTo(produtoCorrente.getTara_balanca()) < 0) {
                                    MetreMessage.dialogAlert("O peso atual está menor que a tara cadastrada, remova a tara ou refaça a pesagem", region, iptComanda.getScene().getWindow());
                                    iptComanda.getScene().getWindow().requestFocus();
                                } else {
                                    peso = peso.subtract(produtoCorrente.getTara_balanca());
                                }
                            }
                            // A weight below zero after the tare shows an alert and creates no
                            // item.
                            if (peso.doubleValue() < 0.00) {
                                MetreMessage.dialogAlert("O valor da tara está abatendo negativo.\n"
                                        + "O Sistema não aceita negativo!", region, iptComanda.getScene().getWindow());
                                System.out.println("IS FOCUSES: " + iptComanda.isFocused());
                                iptComanda.getScene().getWindow().requestFocus();
                            } else {
                                // The display shows the net weight.
                                iptPeso.setText(peso.toString());
                                // The display total is weight times price at two decimals, using
                                // HALF_EVEN when TipoVendaECF is "A" and DOWN otherwise, the same
                                // rounding CriarPedido stores.
                                if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                                    iptTotal.setText(OUtils.formataParaMoeda(peso.multiply(produtoCorrente.getPreco()).setScale(2, RoundingMode.HALF_EVEN)));
                                } else {
                                    iptTotal.setText(OUtils.formataParaMoeda(peso.multiply(produtoCorrente.getPreco()).setScale(2, RoundingMode.DOWN)));
                                }
                                iptComanda.requestFocus();
                                iptComanda.selectAll();
                                // Builds the pending item; with automatic registration,
                                // CriarPedido then calls back into capturarPeso to register it.
                                CriarPedido(produtoCorrente, peso, iptComanda.getText());
                            }
                        } else {
                            MetreMessage.dialogAlert("Informe o nº da comanda!", region, iptComanda.getScene().getWindow());
                            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
                            iptComanda.getScene().getWindow().requestFocus();
                        }
                    } else {
                        // A zero weight gives an alert that nothing is on the scale.
                        MetreMessage.dialogAlert("Verifique se o prato está sobre a balança!", region, iptComanda.getScene().getWindow());
                        iptComanda.getScene().getWindow().requestFocus();
                    }
                    iptComanda.requestFocus();
                    iptComanda.selectAll();

                }

            }
        }
        // Reached after every path that did not return early, including both registration and
        // weighing.
        setarCampoComando();
        btnConfirmarLancamentoBalanca.setDisable(false); //Habilita novamente o botão para poder adicionar  lançamentos
        return false;
    }

    /**
     * Queues focus and selection of the account field with Platform.runLater, so they run after
     * the current event handler has finished.
     */
    private void setarCampoComando() {
        Platform.runLater(() -> {
            iptComanda.requestFocus();
            iptComanda.selectAll();
        });

    }

    /**
     * Builds one pending Pedido_item for the weighed product and adds it to itensComanda without
     * persisting it. It first resolves the account, creating or opening it when needed, and finds
     * the account's open order so the item carries that order's id. The total follows the
     * TipoVendaECF rounding, fixed-price products count as one unit, and the service fee comes
     * from the company rate.
     */
    public void CriarPedido(Produto produto, BigDecimal qnt, String numeroComanda) {

        // Quantities below 0.01 are rejected, e.g. 0.005 kg.
        if (qnt.doubleValue() < 0.01) {
            MetreMessage.dialogAlert("O Valor é necessário ser maior que zero!", region, iptComanda.getScene().getWindow());
            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
            iptComanda
                    .getScene()
                    .getWindow()
                    .requestFocus();
            return;
        }
        comanda = SessaoController.defaultDao.mesaDao.mesaPorNumero(Integer.parseInt(numeroComanda) + "");
        // An unknown account number is created through criarMesa.
        if (comanda == null) {
            comanda = SessaoController.defaultDao.mesaDao.criarMesa(comanda, numeroComanda);

        }

        // With automatic registration, the display and list are cleared first and the last-account
        // label shows this number.
        if (SessaoController.parametroEmpresaLogado.getRegistra_pesagem_automaticamente()) {
            iptPeso.setText("0.000");
            iptTotal.setText("R$ 0,00");
            itensComanda.clear();
            tblItens.setItems(itensComanda);
            if (SessaoController.parametroEmpresaLogado.getRegistra_pesagem_automaticamente()) {
                lb_numUltimaConta.setText(numeroComanda);
            }
        }
        try {
            // An account in situacao "Recebendo" is refused and the weighing fields are reset.
            if (comanda.getSituacao().equals("Recebendo")) {
                MetreMessage.dialogAlert("A Conta de número " + iptComanda.getText() + " encontra-se fechada!\n"
                        + "Vá ao caixa para reabrí-la!", region, iptComanda.getScene().getWindow());
                System.out.println("IS FOCUSES: " + iptComanda.isFocused());
                iptComanda
                        .getScene()
                        .getWindow()
                        .requestFocus();

                iptComanda.setText("");
                iptPeso.setText("0.000");
                iptTotal.setText("R$ 0,00");
                iptComanda.requestFocus();
                return;

            }
        } catch (NullPointerException e) {
            // A NullPointerException in the situacao check opens the account anew through
            // abrirMesa.
            comanda = new Mesa();
            comanda.setInativo(false);
            comanda = SessaoController.defaultDao.mesaDao.abrirMesa(numeroComanda, 1, "", "Desktop-PAF Balança - " + SessaoController.ipMaquina);
            System.out.println("Mesa: " + comanda);
        }

        try {
            // Without a current order id, an open order for the account is adopted together with
            // its total; if none exists, the account is opened again.
            if (comanda.getPedido_corrente() == null) {
                Pedido pedidoCorrente = SessaoController.defaultDao.pedidoDao.pedidoAbertoByMesa(comanda.getId_mesa());
                if (pedidoCorrente != null) {
                    comanda.setPedido_corrente(pedidoCorrente.getId_pedido());
                    comanda.setValor_total(pedidoCorrente.getTotal_pedido());
                } else {
                    comanda = SessaoController.defaultDao.mesaDao.abrirMesa(numeroComanda, 1, "", "Desktop-PAF Balança - " + SessaoController.ipMaquina);
                }
                System.out.println("Mesa: " + comanda);
            } else {
                // With a current order id, that order's stored items are loaded into itensComanda
                // and the table.
                itensComanda.addAll(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(comanda.getPedido_corrente()));
                tblItens.setItems(itensComanda);

            }
        } catch (NullPointerException e) {
            // Any NullPointerException while resolving the order falls back to abrirMesa.
            comanda = SessaoController.defaultDao.mesaDao.abrirMesa(numeroComanda, 1, "", "Desktop-PAF Balança - " + SessaoController.ipMaquina);
            System.out.println("Mesa: " + comanda);

        }
        // The new item is kept in the static field so capturarPeso can match it after
        // registration.
        item = new Pedido_item();
        if (SessaoController.parametrosLocais.getSetor() != null) {
            item.setId_setor(SessaoController.parametrosLocais.getSetor());
        }

        item.setBalanca(true);
        item.setDt_pedido(new Date());
        item.setEvento(produto.getEvento());
        // Uses the waiter's name, or the login when the name is null.
        item.setGarcon(SessaoController.garconCorrente.getNome() != null ? SessaoController.garconCorrente.getNome() : SessaoController.garconCorrente.getUsuario());
        item.setId_pedido(comanda.getPedido_corrente());
        item.setId_produto(produto.getId_produto());
        item.setId_usuario(SessaoController.garconCorrente.getId_usuario());
        item.setNome_produto(produto.getDescricao());
        item.setPreco(produto.getPreco());
        item.setProduto(produto.getDescricao());
        item.setQuantidade(qnt);
        item.setSituacao("Pedido");
        item.setTransferido(false);
        BigDecimal custo = new BigDecimal(BigInteger.ZERO);
        try {
            // Cost is the average cost when it is positive, else the plain cost, e.g. custo_medio
            // 0 and custo 8.00 give 8.00; any exception here leaves the cost at zero.
            custo = (produto.getCusto_medio() == null || produto.getCusto_medio().doubleValue() <= 0) ? produto.getCusto() : produto.getCusto_medio();
        } catch (Exception e) {
            custo = new BigDecimal(BigInteger.ZERO);
        }
        item.setCusto(custo);
        // Total cost is cost times the weighed quantity, e.g. 8.00 × 0.500 = 4.00000.
        item.setCusto_total(custo.multiply(item.getQuantidade()));
        System.out.println("ARREDONDAR" + SessaoController.parametrosLocais.getTipoVendaECF());
        // Rounding example: 0.500 kg at 12.99 gives 6.49500, stored as 6.50 with HALF_EVEN and as
        // 6.49 with DOWN.
        if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
            item.setTotal(item.getPreco().multiply(item.getQuantidade()).setScale(2, RoundingMode.HALF_EVEN));
        } else {
            item.setTotal(item.getPreco().multiply(item.getQuantidade()).setScale(2, RoundingMode.DOWN));
        }
        item.setPreco_fixo(produto.getPreco_fixo());
        // E.g. 0.420 kg of a 15.00 product ends with quantity 1, total 15.00 and the message "Peso
        // capturado 0.420"; the cost total computed above stays based on the weight.
        if (produto.getPreco_fixo()) {
            // Preço fixo: o peso fica só como informação e o item vale uma unidade
            item.setQuantidade_balanca(item.getQuantidade());
            item.setMensagem("Peso capturado " + item.getQuantidade_balanca());
            item.setTotal(item.getPreco());
            item.setQuantidade(BigDecimal.ONE);
        }

        if (produto == null) {
            System.out.println("PRODUTO È NULO " + produto);
        }
        if (produto.getIncide_taxa_servico() == null) {
            System.out.println("TAXA SERVICO È NULO");
        }

        // A null flag throws NullPointerException on unboxing here. The fee is the total times the
        // company rate divided by 100, at the scale and rounding set in ControllerUtils; e.g.
        // 15.00 at rate 10 gives 1.5 before that scaling.
        if (produto.getIncide_taxa_servico()) {

            item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico())
                    .divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico, ControllerUtils.arredondamentoTaxaServico));
            item.setIncide_taxa_servico(true);
        } else {

            item.setTaxa_servico_valor(BigDecimal.ZERO);
            item.setIncide_taxa_servico(false);
        }

        // The item stays pending in itensComanda until capturarPeso registers it.
        itensComanda.add(item);
        // With automatic registration, capturarPeso is re-entered at once; it now sees the pending
        // item and registers it.
        if (SessaoController.parametroEmpresaLogado.getRegistra_pesagem_automaticamente()) {
            capturarPeso();
            iptComanda.requestFocus();
        }

    }

    /**
     * Quick entry: validates the account, product and quantity fields, then resolves the account
     * and its open order as CriarPedido does. It then inserts one item directly with situacao
     * "Registrado", updates and merges both the order and the account, and prints the item. Any
     * exception ends in an error notification.
     */
    public void criarPedidoAdicional() {
        try {
            if (iptContaRapida.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o nº da conta!", region, iptComanda.getScene().getWindow());
                iptContaRapida.requestFocus();
                return;
            }
            if (produtoAdicional == null) {
                MetreMessage.dialogAlert("Informe o produto!", region, iptComanda.getScene().getWindow());
                iptProdutoRapido.requestFocus();
                iptProdutoRapido.clear();
                return;

            }
            if (iptQntRapida.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe a quantidade!", region, iptComanda.getScene().getWindow());
                iptQntRapida.requestFocus();
                iptQntRapida.selectAll();
                return;
            }
            // Parsed here only to validate; e.g. "1,5" fails BigDecimal parsing and clears the
            // field.
            try {
                new BigDecimal(iptQntRapida.getText());
            } catch (Exception ee) {
                MetreMessage.dialogAlert("Informe uma quantidade válida!", region, iptComanda.getScene().getWindow());
                iptQntRapida.requestFocus();
                iptQntRapida.clear();

                return;
            }

            if (produtoAdicional.getId_produto() != null && iptQntRapida.getText() != null && !iptContaRapida.getText().isEmpty()) {

                // Leading zeros are dropped by parseInt, and a non-number here throws into the
                // outer catch.
                comanda = SessaoController.defaultDao.mesaDao.mesaPorNumero(Integer.parseInt(iptContaRapida.getText()) + "");
                System.out.println("Mesa: " + comanda);
                // Inactive accounts are refused and the comanda field is reset.
                if (comanda.getInativo()) {
                    MetreMessage.dialogAlert("A Comanda " + comanda.getNumero_mesa() + " está desativada!", region, iptComanda.getScene().getWindow());
                    comanda = new Mesa();
                    iptComanda.setText("");
                    iptComanda.requestFocus();
                    return;
                }

                try {
                    // Accounts in situacao "Recebendo" are refused.
                    if (comanda.getSituacao().equals("Recebendo")) {
                        MetreMessage.dialogAlert("A Conta de número " + iptContaRapida.getText() + " encontra-se fechada!\n"
                                + "Vá ao caixa para reabrí-la!", region, iptComanda.getScene().getWindow());
                        iptComanda.setText("");
                        iptPeso.setText("0.000");
                        iptTotal.setText("R$ 0,00");
                        iptComanda.requestFocus();
                        return;

                    }
                } catch (NullPointerException e) {
                    // On a NullPointerException, the account is opened through abrirMesa and
                    // checked again for being inactive.
                    comanda = new Mesa();
                    comanda.setInativo(false);
                    comanda = SessaoController.defaultDao.mesaDao.abrirMesa(iptContaRapida.getText(), 1, "", "Desktop-PAF Balança - " + SessaoController.ipMaquina);
                    System.out.println("Mesa: " + comanda);
                    if (comanda.getInativo()) {
                        MetreMessage.dialogAlert("A Comanda " + comanda.getNumero_mesa() + " está desativada!", region, iptComanda.getScene().getWindow());
                        comanda = new Mesa();
                        iptComanda.setText("");
                        iptComanda.requestFocus();
                        return;
                    }
                }

                try {
                    // Finds the open order as CriarPedido does, falls back to abrirMesa, and
                    // re-checks the inactive flag after the lookup.
                    if (comanda.getPedido_corrente() == null) {
                        Pedido pedidoCorrente = SessaoController.defaultDao.pedidoDao.pedidoAbertoByMesa(comanda.getId_mesa());
                        if (pedidoCorrente != null) {
                            comanda.setPedido_corrente(pedidoCorrente.getId_pedido());
                            comanda.setValor_total(pedidoCorrente.getTotal_pedido());
                        } else {
                            comanda = SessaoController.defaultDao.mesaDao.abrirMesa(iptContaRapida.getText(), 1, "", "Desktop-PAF Balança - " + SessaoController.ipMaquina);
                        }
                        System.out.println("Mesa: " + comanda);
                        if (comanda.getInativo()) {
                            MetreMessage.dialogAlert("A Comanda " + comanda.getNumero_mesa() + " está desativada!", region, iptComanda.getScene().getWindow());
                            comanda = new Mesa();
                            iptComanda.setText("");
                            iptComanda.requestFocus();
                            return;
                        }

                    }
                } catch (NullPointerException e) {
                    comanda = SessaoController.defaultDao.mesaDao.abrirMesa(iptContaRapida.getText(), 1, "", "Desktop-PAF Balança - " + SessaoController.ipMaquina);
                    System.out.println("Mesa: " + comanda);
                    if (comanda.getInativo()) {
                        MetreMessage.dialogAlert("A Comanda " + comanda.getNumero_mesa() + " está desativada!", region, iptComanda.getScene().getWindow());
                        comanda = new Mesa();
                        iptComanda.setText("");
                        iptComanda.requestFocus();
                        return;
                    }
                }

                // The quantity was validated above, so this parse succeeds.
                BigDecimal qnt = new BigDecimal(iptQntRapida.getText());

                Pedido_item item = new Pedido_item();
                if (SessaoController.parametrosLocais.getSetor() != null) {
                    item.setId_setor(SessaoController.parametrosLocais.getSetor());
                }
                // Marked as not coming from the scale and already "Registrado", unlike the pending
                // items on the weighing side.
                item.setBalanca(false);
                item.setDt_pedido(new Date());
                item.setEvento(produtoAdicional.getEvento());
                item.setGarcon(SessaoController.garconCorrente.getNome() != null ? SessaoController.garconCorrente.getNome() : SessaoController.garconCorrente.getUsuario());
                item.setId_pedido(comanda.getPedido_corrente());
                item.setId_produto(produtoAdicional.getId_produto());
                item.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                item.setNome_produto(produtoAdicional.getDescricao());
                item.setPreco(produtoAdicional.getPreco());
                item.setProduto(produtoAdicional.getDescricao());
                item.setQuantidade(qnt);
                item.setSituacao("Registrado");
                item.setTransferido(false);

                // Same cost rule as CriarPedido but without its fallback, so an exception here
                // reaches the outer catch.
                BigDecimal custo = (produtoAdicional.getCusto_medio() == null || produtoAdicional.getCusto_medio().doubleValue() <= 0) ? produtoAdicional.getCusto() : produtoAdicional.getCusto_medio();

                item.setCusto(custo);
                item.setCusto_total(custo.multiply(item.getQuantidade()));
                // The total is quantity times price with no rounding, unlike the weighing side.
                item.setTotal(item.getQuantidade().multiply(item.getPreco()));

                if (produtoAdicional.getIncide_taxa_servico()) {
                    item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico())
                            .divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico, ControllerUtils.arredondamentoTaxaServico));
                    item.setIncide_taxa_servico(true);
                } else {
                    item.setTaxa_servico_valor(BigDecimal.ZERO);
                    item.setIncide_taxa_servico(false);

                }
                // The insert returns the stored item, whose total and fee are then added to the
                // order.
                item = SessaoController.defaultDao.pedidoItemService.insert(item);
                Pedido peddd = SessaoController.defaultDao.pedidoService.getByID(comanda.getPedido_corrente(), new Pedido());
                // E.g. an order at 50.00 plus an item of 2 × 4.50 with a 0.90 fee becomes 59.90.
                peddd.setTotal_pedido(peddd.getTotal_pedido().add(item.getTotal().add(item.getTaxa_servico_valor())));
                SessaoController.defaultDao.pedidoService.merge(peddd);
                comanda.setValor_total(peddd.getTotal_pedido());

                // A "Livre" account becomes "Aberta" once it holds an item.
                if (comanda.getSituacao().equals("Livre")) {
                    comanda.setSituacao("Aberta");
                }

                SessaoController.defaultDao.mesaService.merge(comanda);
                System.out.println("Mesa: " + comanda);
                produtoAdicional = new Produto();

                List<Pedido_item> itns = new ArrayList<>();
                itns.add(item);

                // Sends only the new item to its product's printers; listaDestinoImpressao sets
                // comanda to null when it finishes.
                listaDestinoImpressao(itns, "Registro", iptContaRapida.getText());
                Notifications.create()
                        .title("Informação!")
                        .text("Item adicionado!")
                        .showInformation();
                // Clears the quick fields and returns focus to the account field for the next
                // entry.
                produtoAdicional = null;
                iptQntRapida.setText("");
                iptContaRapida.setText("");
                iptProdutoRapido.setText("");
                iptContaRapida.requestFocus();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Notifications.create()
                    .title("Erro!")
                    .text("Não conseguiu registrar o pedido!")
                    .showError();
        }

    }

    /**
     * The product column shows the description, the quantity column reads getQuantidade through
     * PropertyValueFactory, and the total is formatted as currency; the table is bound to
     * itensComanda, so adding or clearing items refreshes it.
     */
    public void startColuns() {
        colProduto.setCellValueFactory((cellData) -> new SimpleStringProperty(cellData.getValue().getProduto()));
        colQnt.setCellValueFactory(new PropertyValueFactory("quantidade"));
        colTotal.setCellValueFactory((cellData) -> new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getTotal())));

        tblItens.setItems(itensComanda);

    }

    /**
     * Clears the weighing side: the account field, the display, the pending items and the comanda
     * field, plus the last-account label when automatic registration is on.
     */
    @FXML
    private void limpar(ActionEvent event) {

        iptComanda.setText("");
        if (SessaoController.parametroEmpresaLogado.getRegistra_pesagem_automaticamente()) {
            lb_numUltimaConta.setText("");
        }
        iptPeso.setText("0.000");
        iptTotal.setText("R$ 0,00");
        itensComanda.clear();
        tblItens.setItems(itensComanda);
        iptComanda.requestFocus();
        comanda = new Mesa();

    }

    /**
     * Main weighing button. An empty account field asks for the number and weighs, and a display
     * still at 0.000 weighs; otherwise the pending items are registered and the fields cleared.
     */
    @FXML
    private void abreDialog(ActionEvent event
    ) {
        if (iptComanda.getText().isEmpty()) {
            String conta = SessaoController.parametrosLocais.getMesa_comanda().equalsIgnoreCase("M") ? "Mesa" : "Conta";
            BigDecimal numeroMesa = MetreMessage.dialogNumber("Informe o nº da " + conta + "!", region, iptComanda.getScene());
            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
            iptComanda.getScene().getWindow().requestFocus();
            // A zero or negative number cancels.
            if (numeroMesa.doubleValue() <= 0) {
                return;
            }
            if (numeroMesa != null) {
                iptComanda.setText(numeroMesa.toString());
                capturarPeso();
            }
        } else if (iptPeso.getText().equals("0.000")) {
            capturarPeso();
        } else {
            registrarPedidoBalanca();
            iptComanda.setText("");
            iptPeso.setText("0.000");
            iptTotal.setText("R$ 0,00");
            itensComanda.clear();
            tblItens.setItems(itensComanda);
            iptComanda.requestFocus();
            iptComanda.selectAll();
        }
    }

    /**
     * Hands itensComanda and comanda to pedidoDao.registrarItens and returns the resulting order;
     * an open checkout window is notified with it.
     */
    private Pedido registrarPedidoBalanca() {
        Pedido p = SessaoController.defaultDao.pedidoDao.registrarItens(itensComanda, comanda);
        if (checkoutAberto) {
            check.notificar(p);
        }
        return p;
    }


    /**
     * Prints a weighing ticket on the default printer. Printer tipo "1" gets a fixed-width text
     * ticket built here, followed by a paper cut; any other tipo gets the IMPRESSAO_BALANCA report
     * with gross, tare and net weights. Any exception shows an alert and is logged.
     */
    private void imprimePesoBalanca(Pedido_item item, Pedido p) {

        try {
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                StringBuilder sb = new StringBuilder();
                sb.append("==========================================").append("\n");
                sb.append(SessaoController.empresaLogada.getNome_fantasia()).append("\n"); //Aqui eu posso imprimir todo o cabeçalho
                sb.append("Comanda: ").append(comanda.getNumero_mesa()).append("\n"); //Aqui eu posso imprimir todo o cabeçalho
                sb.append("------------------------------------------").append("\n");
                sb.append("Produto                     Kg    Preço   Total").append("\n");
                sb.append("------------------------------------------").append("\n");

                // Columns are padded to widths 25, 7, 8 and 8 for product, kilograms, price and
                // total.
                sb.append(Util.completaComEspacos(item.getProduto(), 25, 'D'))
                        .append(Util.completaComEspacos(item.getQuantidade().toString(), 7, 'E'))
                        .append(Util.completaComEspacos(Util.formataNumero(item.getPreco()), 8, 'E'))
                        .append(Util.completaComEspacos(Util.formataNumero(item.getTotal()), 8, 'E')).append("\n");

                sb.append("==========================================").append("\n");
                sb.append(Util.completaComEspacos(Util.getDataHora(new Date()), 34, 'E'));
                // Eight blank lines are fed before the cut.
                for (int i = 0; i < 8; i++) {
                    sb.append("\n");

                }
                RelatorioUtil.printDestination(sb.toString(), SessaoController.impressoraPadrao.getImpressora());
                RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora());

            } else {
                Map parametros = new HashMap<>();

                // The tare is read from the product table, since the item holds only the net
                // weight.
                BigDecimal tara = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select tara_balanca from produto where id_produto = " + item.getId_produto());

                parametros.put("nomeEmpresa", SessaoController.empresaLogada.getNome_fantasia());
                parametros.put("numeroComanda", comanda.getNumero_mesa());
                parametros.put("produto", item.getProduto());
                // Gross is net plus tare, e.g. 0.500 + 0.150 = 0.650.
                parametros.put("bruto", item.getQuantidade().add(tara));
                parametros.put("tara", tara);
                parametros.put("liquido", item.getQuantidade());
                parametros.put("preco", item.getPreco());
                parametros.put("total", item.getTotal());
                parametros.put("total", item.getTotal());
                parametros.put("idPedido", item.getId_pedido().toString());
                parametros.put("idPedidoItem", item.getId_pedido_item().toString());
                parametros.put("dtRegistro", item.getDt_pedido());
                // The report receives the company flag that selects the detailed layout.
                parametros.put("imprimeDetalhado", SessaoController.parametroEmpresaLogado.getImprime_peso_detalhado());

                RelatorioUtil.imprimirDestino(parametros, SessaoController.impressoraPadrao.getImpressora(), Impressoes.IMPRESSAO_BALANCA.getPath());
            }

        } catch (Exception e) {
            MetreMessage.dialogAlert("Erro ao imprimir a pesagem da balança!", region, iptComanda.getScene().getWindow());
            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
            iptComanda.getScene().getWindow().requestFocus();
            LogUtils.error(e);
        }

    }

    private void pesquisarProdutoEnter(KeyEvent event) {
    }

    private void produtoNaoEncontrado() {
    }


    private void limparProduto(ActionEvent event) {
    }

    /**
     * Enter with a non-empty account field moves on through enterContaRapida.
     */
    @FXML
    private void onEnterContaRapida(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            if (iptContaRapida.getText().length() > 0) {
                System.out.println(iptComanda.getText());
                enterContaRapida();

            }
        }
    }

    /**
     * Parses the quick account number. Zero is refused, and any parse failure such as "12a" clears
     * the field; a valid number moves focus to the product field.
     */
    private void enterContaRapida() {

        Integer conta = null;
        try {
            conta = Integer.parseInt(iptContaRapida.getText());
            if (conta == 0) {
                MetreMessage.dialogAlert("A Conta não pode ter o número zero!", region, iptComanda.getScene().getWindow());
                iptContaRapida.setText("");
                iptContaRapida.requestFocus();
            } else {
                iptProdutoRapido.requestFocus();

            }
        } catch (Exception e) {
            MetreMessage.dialogAlert("Informe um número válido!", region, iptComanda.getScene().getWindow());
            iptContaRapida.setText("");
            iptContaRapida.requestFocus();

        }
    }

    /**
     * Backspace on an empty product field drops the chosen product and returns to the account
     * field; Enter runs the product lookup.
     */
    @FXML
    private void onEnterProdutoRapido(KeyEvent event) {
        if (event.getCode() == KeyCode.BACK_SPACE) {
            if (iptProdutoRapido.getText().isEmpty()) {
                produtoAdicional = null;
                iptContaRapida.requestFocus();
                iptContaRapida.selectAll();
            }
        }
        if (event.getCode() == KeyCode.ENTER) {
            enterProdutoRapido();
        }
    }

    /**
     * @throws NumberFormatException if the code cannot be parsed as a number.
     */
    private void enterProdutoRapido() throws NumberFormatException {

        // An emptied field clears the chosen product; lookups run only while no product is chosen.
        if (iptProdutoRapido.getText().isEmpty()) {
            produtoAdicional = null;

        }
        if (produtoAdicional == null) {
            // A missing barcode prefix parameter is set to "2" in the shared session parameters,
            // so later calls see it too.
            if (SessaoController.parametroEmpresaLogado.getDv_balanca() == null) {
                SessaoController.parametroEmpresaLogado.setDv_balanca("2");
            }

            if (iptProdutoRapido.getText() == null) {

                consultaProdutoPorCodigo();
            } else {
                // Text that starts with the prefix and has at least 9 characters is read as a
                // scale barcode; anything else is treated as a product code.
                if ((iptProdutoRapido.getText().startsWith(SessaoController.parametroEmpresaLogado.getDv_balanca()))
                        && (iptProdutoRapido.getText().length() >= 9)) {
                    criarPedidoPorConsultaCodigoBarras();
                } else {
                    // Any exception from the code lookup is shown as "product not found"; barcode
                    // parsing is outside this try, so its NumberFormatException reaches the
                    // caller.
                    try {
                        consultaProdutoPorCodigo();
                    } catch (Exception e) {
                        MetreMessage.dialogAlert("Produto não encontrado!", region, iptComanda.getScene().getWindow());
                        iptProdutoRapido.selectAll();

                    }

                }
            }
        }
    }

    /**
     * With text in the field, looks the product up by internal code and, when found, shows its
     * description and defaults the quantity to 1. With an empty field, opens the product search
     * window, registering this controller as its target and clearing the other targets.
     */
    private void consultaProdutoPorCodigo() throws NumberFormatException {
        if (!iptProdutoRapido.getText().isEmpty()) {

            String codigo = iptProdutoRapido.getText();
            produtoAdicional = SessaoController.defaultDao.produtoDao.getByCodigoInterno(codigo);
            if (produtoAdicional == null) {
                MetreMessage.dialogAlert("Produto não encontrado!", region, iptComanda.getScene().getWindow());
                iptProdutoRapido.setText("");
            } else {
                iptProdutoRapido.setText(produtoAdicional.getDescricao());
                iptQntRapida.setText("1");
                iptQntRapida.requestFocus();
                iptQntRapida.selectAll();
            }
        } else {
            ConsultaProdutoController.balancaController = this;
            ConsultaProdutoController.balcaoController = null;
            ConsultaProdutoController.homeController = null;
            // The search window opens over this one, and init on the shared
            // consultaProdutoController then prepares it.
            Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), iptProdutoRapido.getScene().getWindow());
            AppControllerController.consultaProdutoController.init();
        }
    }

    /**
     * Splits a scale barcode into product code and quantity. After the prefix character come
     * quantidade_digito_codigo_balanca code digits; e.g. with 4 digits, "201230150" gives code
     * "0123", looked up as "123", and the rest "0150". For units Kg or gr, or for fractional
     * products, the rest gets a point after its first digit, giving 0.150; otherwise it is the
     * integer 150.
     */
    public void criarPedidoPorConsultaCodigoBarras() throws NumberFormatException {

        String codBarra = iptProdutoRapido.getText();
        String codigo = codBarra.substring(1, SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca() + 1);
        Integer cod = Integer.parseInt(codigo);

        Produto produto = SessaoController.defaultDao.produtoDao.getByCodigoInterno(cod.toString());
        Unidade und = SessaoController.defaultDao.unidadeService.getByID(produto.getId_unidade_saida(), new Unidade());
        BigDecimal quantidade = new BigDecimal(BigInteger.ZERO);

        if ((und.getNome().equalsIgnoreCase("Kg")
                || und.getNome().equalsIgnoreCase("gr")
                || produto.getPermite_venda_fracionada())) {

            String qnt = codBarra.substring(SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca() + 1, codBarra.length());

            qnt = qnt.substring(0, 1) + "." + qnt.substring(1, qnt.length());
            quantidade = new BigDecimal(qnt, MathContext.DECIMAL128);
            iptProdutoRapido.setText(cod.toString());
            // E.g. in the non-"0" mode, 0.150 × 100 / 10.00 gives a quantity of 1.50 at two
            // decimals with HALF_UP.
            if (SessaoController.parametroEmpresaLogado.getForma_captura_balanca().equals("0")) { //Se captura pelo peso
                iptQntRapida.setText(quantidade.toString());
            } else { //Se captura pelo total
                BigDecimal preco = produto.getPreco();
                quantidade = quantidade.multiply(new BigDecimal(100)).divide(preco, 2, RoundingMode.HALF_UP);
                iptQntRapida.setText(quantidade.toString());

            }

        } else {
            String qnt = codBarra.substring(SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca() + 1, codBarra.length());
            // A non-numeric rest throws NumberFormatException here.
            Integer qntInteiro = Integer.parseInt(qnt);
            iptQntRapida.setText(qntInteiro.toString());
            quantidade = new BigDecimal(qntInteiro);

        }
    }

    /**
     * Backspace on an empty quantity field returns to the product field; Enter submits through
     * enterQntRapida.
     */
    @FXML
    private void onEnterQntRapida(KeyEvent event) {
        if (event.getCode() == KeyCode.BACK_SPACE) {
            if (iptQntRapida.getText().isEmpty()) {
                iptProdutoRapido.requestFocus();
                iptProdutoRapido.selectAll();
            }
        }
        if (event.getCode() == KeyCode.ENTER) {
            System.out.println(iptComanda.getText());
            enterQntRapida();
        }
    }

    /**
     * Submits the quick entry only when a product is chosen and RulesUtil.validaEstoqueProduto
     * accepts the formatted quantity for it; exceptions from criarPedidoAdicional are printed.
     */
    private void enterQntRapida() {
        if (produtoAdicional != null && iptQntRapida.getText() != null && iptContaRapida.getText() != null) {
            if (ru.validaEstoqueProduto(produtoAdicional, OUtils.formatarValores(iptQntRapida.getText()),
                    iptContaRapida.getScene().getWindow(), region)) {
                try {
                    criarPedidoAdicional();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Public entry that sets the chosen quick product, shows its description and moves focus to
     * the quantity field.
     */
    public void setProdutoAdicional(Produto produto) {

        produtoAdicional = produto;
        iptProdutoRapido.setText(produtoAdicional.getDescricao());
        iptQntRapida.requestFocus();

    }

    /**
     * Button counterpart of Enter in the quantity field; init keeps this button disabled while any
     * quick field is empty.
     */
    @FXML
    private void confirmarLancamentoRapido(ActionEvent event) {
        enterQntRapida();
    }

    /**
     * Button counterpart of Enter in the weight field; focus returns to the account field only
     * when capturarPeso stopped on an alert.
     */
    @FXML
    private void confirmarLancamentoBalanca(ActionEvent event) {
        if (capturarPeso()) {
            iptComanda.requestFocus();
        } else {
            return;
        }

    }

    /**
     * Asks for the quick account number; zero or negative cancels, otherwise it fills the field
     * and validates it as Enter would. A NullPointerException is swallowed silently, and other
     * exceptions are printed.
     */
    @FXML
    private void abreDialogComandaRapido(ActionEvent event) {
        try {
            String numeroComanda = MetreMessage.dialogNumber("Informe a comanda!", region, iptComanda.getScene()).toString();
            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
            iptComanda.getScene().getWindow().requestFocus();
            if (new BigDecimal(numeroComanda).doubleValue() <= 0) {
                return;
            }
            iptContaRapida.setText(numeroComanda);
            enterContaRapida();
        } catch (NullPointerException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the chosen product, asks for a code and, when it is positive, runs the same lookup as
     * Enter.
     */
    @FXML
    private void abreDialogProduto(ActionEvent event) {
        iptProdutoRapido.clear();
        produtoAdicional = null;
        try {

            String codigo = MetreMessage.dialogNumber("Informe o código!", region, iptComanda.getScene()).toString();
            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
            iptComanda.getScene().getWindow().requestFocus();
            if (new BigDecimal(codigo).doubleValue() <= 0) {
                return;
            }
            iptProdutoRapido.setText(codigo);
            enterProdutoRapido();
        } catch (NullPointerException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrements the quick quantity but never below 1, e.g. 3 becomes 2 and 1 stays 1, with an
     * empty field counted as 1. Text that is not an integer, such as 0.150 from a barcode, makes
     * parseInt throw NumberFormatException.
     */
    @FXML
    private void subtrairRapido(MouseEvent event) {
        if (iptQntRapida.getText().isEmpty()) {
            iptQntRapida.setText("1");
        }
        Integer qnt = Integer.parseInt(iptQntRapida.getText());

        if (qnt > 1) {
            Integer result = qnt - 1;
            iptQntRapida.setText(result.toString());
        }
    }

    /**
     * Increments the quick quantity, treating an empty field as 1, so the first click gives 2.
     */
    @FXML
    private void addRapido(MouseEvent event) {
        if (iptQntRapida.getText().isEmpty()) {
            iptQntRapida.setText("1");
        }
        Integer qnt = Integer.parseInt(iptQntRapida.getText());

        Integer result = qnt + 1;

        iptQntRapida.setText(result.toString());
    }

    /**
     * Sets up the screen after injection: the masks, an empty current product, the quick confirm
     * binding, the table columns, the layout for the registration mode and the NFC polling.
     */
    private void init() {

        MaskFieldUtil.numericField(iptComanda);
        produtoCorrente = new Produto();
        rightLigth.setDisable(true);
        // Disabled while any of the three quick fields is empty; the binding updates as the user
        // types.
        btnConfirmarLancamentoRapido.disableProperty().bind(
                Bindings.isEmpty(iptContaRapida.textProperty()).or(
                        Bindings.isEmpty(iptProdutoRapido.textProperty())).or(Bindings.isEmpty(iptQntRapida.textProperty())));
        startColuns();
        // With automatic registration the confirm button is hidden, because CriarPedido registers
        // the item by itself.
        if (SessaoController.parametroEmpresaLogado.getRegistra_pesagem_automaticamente()) {
            btnConfirmarLancamentoBalanca.setVisible(false);
        } else {
            gridRight.getChildren().remove(hBoxConta); //Se não registra automaticamente, basta apenas escolher a conta correta
        }
        iptPeso.setEditable(false);
        // Applies the mask again with the digit limit taken from num_digitos_conta.
        MaskFieldUtil.numericField(iptComanda, SessaoController.parametroEmpresaLogado.getNum_digitos_conta().intValue());

        ativaVerificacaoCartaoNFC();
    }

    /**
     * Sends items to their products' print destinations. It builds one Pedido_Impressao per
     * printable item, groups the lines into one list per distinct destination, and hands the lists
     * to the layout named by modo_impressao_pedido; a mode other than TJ, AG, FA or IS prints
     * nothing. Each item also receives its order's print hash here, and the comanda field is set
     * to null at the end.
     */
    public void listaDestinoImpressao(List<Pedido_item> itensOrigem, String tipo, String mesa) {

        // For registrations in mode "c" with pedeNumeroMesa set, the account number is asked for
        // again; zero or negative cancels printing.
        if (tipo.equals("Registro")
                && SessaoController.parametrosLocais.getMesa_comanda().equals("c")
                && SessaoController.parametrosLocais.getPedeNumeroMesa()) {
            mesa = MetreMessage.dialogNumber("Informe a conta!", region, iptComanda.getScene()).toString();
            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
            iptComanda.getScene().getWindow().requestFocus();
            if (new BigDecimal(mesa).doubleValue() <= 0) {
                return;
            }

        }

        List<Pedido_Impressao> prods = new ArrayList<>();
        List<List<Pedido_Impressao>> Lprods = new ArrayList<>();
        Collection<String> destinosSeparados = new HashSet<>();
        Produto produto = null;
        // Loads each item's product to read its destination; the grouping key passed on is 1 for
        // TJ and unknown modes, the subgroup id for AG and the family id for FA.
        for (Pedido_item pi : itensOrigem) {
            produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
            String impressaoDestino = produto.getImpressao_destino();
            String hash = SessaoController.getHashImpressao(pi.getId_pedido());
            pi.setHash(hash);

            // Destinations equal to "Não Imprimir" or "NAO IMPRIMIR" in any case, or empty, add no
            // print line.
            if (!impressaoDestino.equalsIgnoreCase("Não Imprimir") && !impressaoDestino.isEmpty()
                    && impressaoDestino != null && !impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {
                if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
                    prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), impressaoDestino, pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {
                    prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), impressaoDestino, pi.getMensagem(), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
                } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
                    prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), impressaoDestino, pi.getMensagem(), produto.getId_familia(), produto.getImpressora_secundaria()));
                } else {
                    prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), impressaoDestino, pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                }
            }
            if (!impressaoDestino.equalsIgnoreCase("Não Imprimir") && impressaoDestino != null && !impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {
                destinosSeparados.add(impressaoDestino);
            }

            produto = null;
        }

        List<Pedido_Impressao> produtosSeparados = null;

        // Builds one list per destination, holding its lines in the order of prods; the HashSet
        // gives no fixed order between destinations.
        for (String s : destinosSeparados) {
            //Percorre as impressoras
            produtosSeparados = new ArrayList<>();
            for (Pedido_Impressao prod : prods) {
                //pega da fila itens do mesmo destino e deixa junto!
                if (s.equals(prod.getDestino())) {
                    produtosSeparados.add(prod);
                }
            }
            Lprods.add(produtosSeparados);
        }

        // AG and FA share one layout and differ only in the grouping key chosen above.
        if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
            imprimirTudoJunto(Lprods, mesa, mesa, itensOrigem);
        } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {
            imprimirItensAgrupados(Lprods, mesa, mesa, itensOrigem);
        } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
            imprimirItensAgrupados(Lprods, mesa, mesa, itensOrigem);
        } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {
            imprimirItensSeparados(Lprods, mesa, mesa, itensOrigem);
        }

        prods.clear();
        Lprods.clear();
        destinosSeparados.clear();
        mesa = null;
        comanda = null;
    }

    /**
     * Prints each destination's list as one ticket. Text printers with tipo "1" get lines
     * formatted for ComprovantesFactory, and the others get the IMPRESSAO_PEDIDO report. The first
     * exception stops the remaining destinations and shows an alert naming the printer being
     * handled.
     */
    private void imprimirTudoJunto(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns) {
        Map parametros;
        Impressora impre = null;
        String printerCur = "";
        try {
            for (List<Pedido_Impressao> lp : Lprods) {
                printerCur = lp.get(0).getDestino();
                impre = OUtils.procurarImpressora(printerCur);
                if ("1".equals(impre.getTipo())) { //Não gráfica

                    // Quantity is left-aligned in 6 columns and the product in 25, one line per
                    // item, with the item's message on the next line when it is non-empty.
                    String format = "%1$-6s %2$-25s\n";
                    StringBuilder sb = new StringBuilder();
                    lp
                            .forEach((pp) -> {
                                sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
                                if (pp.getMensagem().length() > 0) {
                                    sb.append(pp.getMensagem()).append("\n");
                                }

                            });
                    ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", comanda);

                } else {

                    parametros = new HashMap<>();
                    parametros.put("pedido", "");
                    parametros.put("pMesa", mesa);
                    parametros.put("pComanda", comanda);
                    parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
                    String cliente = "";
                    parametros.put("pConsumidor", cliente);
                    if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
                        parametros.put("impressora", "Cadastro: " + impre.getImpressora()
                                + "\n Config: " + impre.getOrigem() + "\nImpressora: "
                                + impre.getImpressora());
                    }
                    String heigth = "";
                    // Header spacing: one newline for each of numero_linhas_topo_impressao.
                    for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao(); i++) {
                        heigth = heigth + "\n";
                    }
                    parametros.put("heigth", heigth);
                    if (impre.getImpressora() == null || impre.getImpressora().isEmpty()) {
                        LogUtils.error("CHEGOU NULO NA IMPRESSORA (CADASTRO PRODUTO : " + printerCur
                                + ") (REFERENCIA IMPRESSORAS : " + impre.getImpressora() + ") ");
                    }
                    if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
                        parametros.put("senha", "Senha: ");
                    }

                    // All tickets carry the hash of the first item in the list passed in.
                    parametros.put("pHash", itns.get(0).getHash());

                    // Whole quantities drop their decimals, e.g. 2.000 prints as 2; setScale(0)
                    // without a rounding mode throws ArithmeticException if digits would be lost,
                    // so it runs only where OUtils.isInteiro agrees.
                    for (Pedido_Impressao pi : lp) {
                        if (OUtils.isInteiro(pi.getQuantidade())) {
                            pi.setQuantidade(pi.getQuantidade().setScale(0));
                        }

                    }
                    RelatorioUtil.imprimirDestino2(parametros, lp, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

                    // With impressao_replicada, the whole list is also sent to the secondary
                    // destination of its first line.
                    if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {

                        Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
                        RelatorioUtil.imprimirDestino2(parametros, lp, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
                    }
                }

            }

        } catch (Exception e) {
            LogUtils.error(e);
            MetreMessage.dialogAlert("A Impressora " + printerCur + " não está configurada!", region, iptComanda.getScene().getWindow());
        }
    }

    /**
     * Works like imprimirTudoJunto, but each destination's list is split by the grouping key set
     * in listaDestinoImpressao, so AG prints one ticket per subgroup and FA one per family.
     */
    private void imprimirItensAgrupados(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns) {
        Map parametros = null;
        Impressora impre = null;
        String printerCur = "";
        try {
            for (List<Pedido_Impressao> lp : Lprods) {
                // Groups by getSubgrupo, which holds the key chosen in listaDestinoImpressao.
                Collection<List<Pedido_Impressao>> pedidosAgrupadosPorSubGrupo = lp.stream().collect(Collectors.groupingBy(s -> s.getSubgrupo())).values();

                for (List<Pedido_Impressao> lps : pedidosAgrupadosPorSubGrupo) {
                    printerCur = lps.get(0).getDestino();
                    // Reassigning the variable does not affect the running for-each, which keeps
                    // its iterator over the grouped values; the clear after the loop acts on this
                    // new list.
                    pedidosAgrupadosPorSubGrupo = new ArrayList<>();
                    impre = OUtils.procurarImpressora(printerCur);
                    if ("1".equals(impre.getTipo())) { //Não gráfica

                        String format = "%1$-6s %2$-25s\n";
                        StringBuilder sb = new StringBuilder();
                        lps
                                .forEach((pp) -> {
                                    sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
                                    if (pp.getMensagem().length() > 0) {
                                        sb.append(pp.getMensagem()).append("\n");
                                    }

                                });
                        ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", comanda);

                    } else {

                        parametros = new HashMap<>();
                        parametros.put("pedido", "");
                        parametros.put("pMesa", mesa);
                        parametros.put("pComanda", comanda);
                        parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
                        String cliente = "";

                        parametros.put("pConsumidor", cliente);
                        if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
                            parametros.put("impressora", "Cadastro: " + impre.getImpressora()
                                    + "\n Config: " + impre.getOrigem() + "\nImpressora: "
                                    + impre.getImpressora());
                        }
                        String heigth = "";
                        for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao(); i++) {
                            heigth = heigth + "\n";
                        }
                        parametros.put("heigth", heigth);

                        if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
                            parametros.put("senha", "Senha: ");
                        }

                        parametros.put("pHash", itns.get(0).getHash());
                        for (Pedido_Impressao pi : lps) {
                            if (OUtils.isInteiro(pi.getQuantidade())) {
                                pi.setQuantidade(pi.getQuantidade().setScale(0));
                            }

                        }

                        RelatorioUtil.imprimirDestino2(parametros, lps, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {

                            Impressora impres = OUtils.procurarImpressora(lps.get(0).getDestinoSecundario());
                            RelatorioUtil.imprimirDestino2(parametros, lps, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

                        }
                    }
                    // The parameter map is rebuilt for every group.
                    parametros = null;
                }
                pedidosAgrupadosPorSubGrupo.clear();
            }

        } catch (Exception e) {
            LogUtils.error(e);
            MetreMessage.dialogAlert("A Impressora " + printerCur + " não está configurada!", region, iptComanda.getScene().getWindow());
        }
    }

    /**
     * Prints one ticket per item rather than one per destination, on both text and graphic
     * printers. When impressao_replicada is on, each item also gets a copy on its own secondary
     * printer.
     */
    private void imprimirItensSeparados(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns) {
        List<Pedido_Impressao> ptempo = null;
        Map parametros = new HashMap<>();

        Impressora impre = null;
        String printerCur = "";
        try {
            for (List<Pedido_Impressao> lp : Lprods) {
                ptempo = new ArrayList<>();

                printerCur = lp.get(0).getDestino();
                impre = OUtils.procurarImpressora(printerCur);
                if ("1".equals(impre.getTipo())) { //Não gráfica
                    String format = "%1$-6s %2$-25s\n";
                    for (Pedido_Impressao pp : lp) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
                        if (pp.getMensagem().length() > 0) {
                            sb.append(pp.getMensagem()).append("\n");
                        }
                        ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", comanda);
                    }

                }
                else {
                    // Each item gets its own one-element list and a fresh parameter map.
                    for (Pedido_Impressao pi : lp) {
                        parametros.put("pedido", "");

                        ptempo = new ArrayList<>();
                        ptempo.add(pi);
                        parametros = new HashMap<>();
                        parametros.put("pMesa", mesa);
                        parametros.put("pComanda", comanda);
                        parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
                        String cliente = "";

                        parametros.put("pConsumidor", cliente);
                        if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
                            parametros.put("impressora", "Cadastro: " + impre.getImpressora() + "\n"
                                    + "Config: " + impre.getOrigem() + "\nImpressora: " + impre.getImpressora());
                        }
                        if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
                            parametros.put("senha", "Senha: ");
                        }

                        String heigth = "";
                        for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao(); i++) {
                            heigth = heigth + "\n";
                        }
                        parametros.put("heigth", heigth);
                        parametros.put("pHash", itns.get(0).getHash());

                        for (Pedido_Impressao pii : ptempo) {
                            if (OUtils.isInteiro(pii.getQuantidade())) {
                                pii.setQuantidade(pii.getQuantidade().setScale(0));
                            }

                        }

                        RelatorioUtil.imprimirDestino2(parametros, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
                        // Here each item checks its own secondary destination, not the first
                        // line's.
                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
                            Impressora impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
                            RelatorioUtil.imprimirDestino2(parametros, ptempo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

                        }
                    }

                }

                // Drops the last single-item list before moving to the next destination.
                ptempo.clear();

            }

        } catch (Exception e) {
            LogUtils.error(e);
            MetreMessage.dialogAlert("A Impressora " + printerCur + " não está configurada!", region, iptComanda.getScene().getWindow());
        }

    }

    /**
     * Stops NFC polling, records that checkout is open, and opens the checkout window without a
     * modal lock, with this controller as its counterpart, so both windows stay usable.
     */
    @FXML
    private void abrirTelaCheckout(ActionEvent event) {
        threadNFC.interrupt();
        checkoutAberto = true;
        CheckoutBalancaController.balancaController = this;
        Modulo.novaJanelaAnchorDecoratedNoModal(this.getClass().getResource("/fxml/CheckoutBalancaFXML.fxml"), iptComanda.getScene().getWindow());
    }

    /**
     * Starts the NFC polling thread the first time; if a thread already exists, resume is called
     * on it instead.
     */
    private void ativaVerificacaoCartaoNFC() {
        if (threadNFC == null) {
            Task task = new Task<Void>() {
                @Override
                public Void call() throws Exception {

                    // Polls the reader once per second. A non-null number is put into the account
                    // field and weighed on the FX thread, since JavaFX controls must only be
                    // changed there.
                    while (true) {
                        Integer numero = CardNfcUtils.readCardNumber();
                        if (numero != null) {
                            Platform.runLater(() -> {
                                System.out.println("Número RF ID: " + numero);
                                iptComanda.requestFocus();
                                iptComanda.selectAll();
                                iptComanda.setText(numero.toString());
                                capturarPeso();
                            });
                        }
                        Thread.sleep(1000);
                    }

                }
            };

            threadNFC = new Thread(task);
            threadNFC.setName("Thread de Cartões NFC");
            // Set as a daemon so the polling loop does not keep the JVM alive on exit.
            threadNFC.setDaemon(true);
            threadNFC.start();
            System.out.println("Startei a verificação de cartão!");
        } else {
            threadNFC.resume();
        }

    }
}
