/*
 * Drives a four-step JavaFX wizard that collects a customer, an address, a list of items and a
 * payment method, then records an order and asks NFCEUtil to emit a consumer invoice for it. The
 * step property picks which of four header boxes carries the "active" style class and which of
 * four screen panes is visible, and next and back move it by one. Most per-screen work goes to
 * four helper objects, each built with a reference to this controller; the handlers here call
 * their validation, search and selection methods. Finishing runs capturarDados on the FX thread to
 * save or choose the customer, then montarPedido on a daemon thread to insert the order, its items
 * and its receipt before emission. Each order carries the session's pedidoViajante id in its
 * observacao, and verificaNotaJaEmitida looks for that text at start-up to report invoices already
 * issued.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.conexao.Conexao;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.TelefoneUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * FXML controller whose injected nodes are shared with the four ViajanteControllerScreen helpers
 * through the reference each helper is given.
 */
public class ViajanteController implements Initializable {

    @FXML
    public VBox step1;
    @FXML
    public VBox step2;
    @FXML
    public VBox step3;
    @FXML
    public VBox step4;
    @FXML
    public VBox cardDadosCliente;
    @FXML
    public VBox cardDadosClienteEndereco;
    @FXML
    public AnchorPane screenStep1;
    @FXML
    public AnchorPane screenStep2;
    @FXML
    public AnchorPane screenStep3;
    @FXML
    public AnchorPane screenStep4;
    /**
     * Overlay shown while montarPedido's background thread is working and hidden again when
     * emission does not succeed.
     */
    @FXML
    public AnchorPane paneSendind;

    @FXML
    JFXToggleButton toggleTipoPessoa;
    /**
     * When selected, the customer and address cards are disabled and the validations of steps 1
     * and 2 no longer block moving forward.
     */
    @FXML
    JFXToggleButton toggleConsumidorFInal;

    @FXML
    TextField txtNome;
    @FXML
    TextField txtCpf;
    @FXML
    TextField txtTelefone;
    @FXML
    TextField txtEmail;
    @FXML
    TextField txtInscricao;
    @FXML
    Label lblNome;
    @FXML
    Label lblCpf;
    @FXML
    ComboBox<String> cbTipoContribuinte;
    /**
     * Hidden at initialize, so it starts out invisible.
     */
    @FXML
    HBox gridCNPJ;

    @FXML
    TextField txtCep;

    @FXML
    TextField txtEndereco;
    @FXML
    TextField txtNumero;

    @FXML
    TextField txtBairro;
    @FXML
    TextField txtCidade;
    /**
     * Suggestion list for the city search; it starts hidden, and a click anywhere on screen 2
     * hides it again.
     */
    @FXML
    ScrollPane scrollCities;

    @FXML
    TextField txtQuantidade;
    @FXML
    TextField txtPreco;
    @FXML
    TextField txtProduto;
    @FXML
    JFXButton btnAdd;

    /**
     * Cleared at initialize, so the items list starts empty whatever the FXML holds.
     */
    @FXML
    public VBox gridItens;

    @FXML
    public VBox contentCities;

    @FXML
    public VBox resultProdutos;

    @FXML
    public ScrollPane scrollProduto;

    @FXML
    public Label lblTotal;
    /**
     * Bound to lblTotal in listenerSteps, so it always shows the same text and must not be set
     * directly.
     */
    @FXML
    public Label lblTotal2;

    @FXML
    HBox cardMoney;
    @FXML
    HBox cardCredit;
    @FXML
    HBox cardDebit;
    @FXML
    HBox cardPix;

    /**
     * Created only inside the runLater block in initialize, so they are still null while
     * initialize itself runs.
     */
    ViajanteControllerScreen1 screen1;
    ViajanteControllerScreen2 screen2;
    ViajanteControllerScreen3 screen3;
    ViajanteControllerScreen4 screen4;

    /*φ╣ Defaults ρ╣*/
    public Pedido pedido = new Pedido();
    /**
     * Summed and inserted one by one by montarPedido; an empty list gives an order total of zero.
     */
    public List<Pedido_item> itens = new ArrayList<>();
    /**
     * finalizarNfce refuses to finish unless this is non-null and has an id; its forma code "CC"
     * makes montarPedido look up a card administrator.
     */
    public Forma_quitacao forma;
    /**
     * Compared only with "credit" in montarPedido; when forma is "CC", any other value selects the
     * debit administrator type.
     */
    public String selectForma;
    /**
     * Read by capturarDados for the state and city ids of a new customer with an address.
     */
    public Cidade cidade = new Cidade();
    public Bairro bairro = new Bairro();
    /**
     * Replaced by capturarDados with the inserted record or the session's final consumer;
     * montarPedido takes the order's company and customer ids from it.
     */
    public Cliente cliente = new Cliente();

    /* φ╣ Step ρ╣*/
    public SimpleIntegerProperty step = new SimpleIntegerProperty(1);
    /**
     * Must match the number of cases in getStep and getScreenStep, which the step listener walks
     * from 1 to this value.
     */
    int numSteps = 4;

    String ix = ".";
    /**
     * Holds the emission thread started by montarPedido; the thread's own lambda reads it to
     * interrupt itself.
     */
    Thread t = null;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Deferred to the FX thread's next pulse, so the statements after this block, including
        // verificaNotaJaEmitida, run before the screens and listeners exist.
        Platform.runLater(() -> {
            listenerSteps();
            // The property already holds 1, so this set raises no change event and the listener
            // does not fire; the first visible pane is the one the FXML leaves visible.
            step.setValue(1);
            screen1 = new ViajanteControllerScreen1(this);
            screen2 = new ViajanteControllerScreen2(this);
            screen3 = new ViajanteControllerScreen3(this);
            screen4 = new ViajanteControllerScreen4(this);
            MaskFieldUtil.cepField(txtCep);
            // Phone formatting is applied each time the field gains focus, not while typing.
            txtTelefone.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                if (newValue) {
                    TelefoneUtils.formatFoneNumber(txtTelefone);
                }
            });
            toggleConsumidorFInal.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                cardDadosCliente.setDisable(newValue);
                cardDadosClienteEndereco.setDisable(newValue);
            });
        });
        // These resets run at once, inside initialize, before the deferred block.
        gridItens.getChildren().clear();
        gridCNPJ.setVisible(false);
        scrollCities.setVisible(false);
        scrollProduto.setVisible(false);
        paneSendind.setVisible(false);
        // Needs SessaoController.pedidoViajante to be set, because its id is read to build the
        // query.
        verificaNotaJaEmitida();
    }

    /****************************
     * KEYS EVENTS PANE 1
     ****************************/
    @FXML
    public void nextTo2(ActionEvent ae) {
        // Errors from screen 1 are shown together, one per line, and block the move unless the
        // final-consumer toggle is on.
        List<String> validacoes = screen1.validacoes();
        if (validacoes.size() != 0 && !toggleConsumidorFInal.isSelected()) {
            MetreMessage.dialogAlert(validacoes.stream().collect(Collectors.joining("\n")), null, null);
        } else {
            next();
        }
    }

    @FXML
    public void nextTo3(ActionEvent ae) {
        // Same gate as step 1, but after it passes, a neighbourhood record may be looked up or
        // created before the move.
        List<String> validacoes = screen2.validacoes();
        if (validacoes.size() != 0 && !toggleConsumidorFInal.isSelected()) {
            MetreMessage.dialogAlert(validacoes.stream().collect(Collectors.joining("\n")), null, null);
        } else {
            // Skipped when screen 2 reports no address, so no neighbourhood is stored for such
            // customers.
            if (!screen2.naoInformado) {
                if (((txtBairro.getText() != null && bairro == null) || bairro.getId_bairro() == null) && !toggleConsumidorFInal.isSelected()) {
                    // single quotes doubled so the name cannot break out of the SQL literal
                    String nomeBairro = txtBairro.getText() == null ? null : txtBairro.getText().replace("'", "''");
                    // Matches by exact name inside the city held as txtCidade's user data; the
                    // first row found becomes the neighbourhood.
                    Bairro b = SessaoController.defaultDao.bairroService.getByIDCustomQuery("Select * from bairro b where b.nome = '" + nomeBairro + "' and b.id_cidade = " + ((Cidade) txtCidade.getUserData()).getId_cidade(), new Bairro());
                    if (b == null || b.getId_bairro() == null) {
                        // No match: a new neighbourhood is inserted with entrega set to true, tied
                        // to the cidade field's id.
                        b = new Bairro();
                        b.setEntrega(true);
                        b.setNome(txtBairro.getText());
                        b.setId_cidade(cidade.getId_cidade());
                        b = SessaoController.defaultDao.bairroService.insert(b);

                        // Companies flagged dados_seguros get the same row also inserted through
                        // the homologation connection.
                        if (SessaoController.empresaLogada.getDados_seguros()) {
                            SqlMap<Bairro> cidadeService = new SqlMap<>(new Bairro(), Conexao.getSql2oHomologacao());
                            cidadeService.insert(b);
                        }
                    }
                    // The found or created neighbourhood is kept as the text field's user data.
                    txtBairro.setUserData(b);
                }
            }
            next();
        }

    }

    @FXML
    public void nextTo4(ActionEvent ae) {
        // Unlike steps 1 and 2, the final-consumer toggle gives no way past the item-step
        // validations.
        List<String> validacoes = screen3.validacoes();
        if (validacoes.size() == 0) {
            next();
        } else {
            MetreMessage.dialogAlert(validacoes.stream().collect(Collectors.joining("\n")), null, null);
        }
    }

    /**
     * All three back handlers only decrement step, so each one is tied to its screen only by which
     * pane shows its button.
     */
    @FXML
    public void backTo1(ActionEvent ae) {
        back();
    }

    @FXML
    public void backTo2(ActionEvent ae) {
        back();
    }

    @FXML
    public void backTo3(ActionEvent ae) {
        back();
    }

    @FXML
    public void addItem(ActionEvent ae) {
        // The item built from the product, quantity and price fields is handled by screen 3.
        screen3.addItem();
    }

    @FXML
    public void selectMoney(MouseEvent me) {
        // The four card handlers differ only in the key string passed to screen 4: money, debit,
        // credit or pix.
        screen4.selectPayment("money");
    }

    @FXML
    public void selectDebit(MouseEvent me) {
        screen4.selectPayment("debit");
    }

    @FXML
    public void selectCredit(MouseEvent me) {
        screen4.selectPayment("credit");
    }

    @FXML
    public void selectPix(MouseEvent me) {
        screen4.selectPayment("pix");
    }

    @FXML
    public void finalizarNfce(ActionEvent ae) {
        // The customer is captured first because montarPedido copies the customer's company and id
        // into the order.
        if (forma != null && forma.getId_forma_quitacao() != null) {
            capturarDados();
            montarPedido();
        } else {
            MetreMessage.dialogAlert("Selecione a forma de pagamento!", null, null);
        }
    }

    private void montarPedido() {
        // The overlay is shown on the FX thread before the background work starts.
        paneSendind.setVisible(true);
        // Database inserts and emission run off the FX thread, so the window stays responsive
        // while the invoice is sent.
        t = new Thread(() -> {
            try {

                pedido = new Pedido();
                pedido.setId_empresa(cliente.getId_empresa());
                pedido.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
                pedido.setSitucao("Finalizado");
                // This text, ending in the session's pedidoViajante id, is the exact value
                // verificaNotaJaEmitida searches for.
                pedido.setObservacao("Nota de Viajante " + SessaoController.pedidoViajante.getId_pedido());
                pedido.setNumero_pessoas(1);
                pedido.setDt_abertura(new Date());
                pedido.setDt_fechamento(new Date());
                pedido.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                // Total is the sum of item totals, e.g. items of 10.00 and 5.50 give 15.50, with
                // zero for no items; the received amount is set equal to it, with all discounts
                // and additions at zero.
                pedido.setTotal_pedido(itens.stream().map(m -> m.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO));
                pedido.setDesconto(BigDecimal.ZERO);
                pedido.setId_cliente(cliente.getId_cliente());
                pedido.setValor_recebido(pedido.getTotal_pedido());
                pedido.setTipo_pedido("B");
                pedido.setAcrescimo(BigDecimal.ZERO);
                pedido.setDesconto_promocional(BigDecimal.ZERO);
                pedido.setValor_couvert_pessoa(BigDecimal.ZERO);
                pedido.setDesconto_cliente(BigDecimal.ZERO);

                // The order is inserted first so the returned record's id can be written into each
                // item and the receipt.
                Pedido p2 = SessaoController.defaultDao.pedidoService.insert(pedido);

                // Each item is tied to the inserted order and its transfer, cancel, cost,
                // service-fee, discount and addition values set to zero before its own insert.
                for (Pedido_item pi : itens) {
                    pi.setId_pedido(p2.getId_pedido());
                    pi.setQnt_transferida(BigDecimal.ZERO);
                    pi.setQuantidade_cancelada(BigDecimal.ZERO);
                    pi.setCusto(BigDecimal.ZERO);
                    pi.setCusto_total(BigDecimal.ZERO);
                    pi.setMensagem("Nota de Viajante");
                    pi.setDt_pedido(new Date());
                    pi.setId_usuario(1);
                    pi.setSituacao("Registrado");
                    pi.setEvento("Normal");
                    pi.setBalanca(false);
                    pi.setIncide_taxa_servico(false);
                    pi.setTaxa_servico_valor(BigDecimal.ZERO);
                    pi.setItem_promocional(false);
                    pi.setDesconto_unitario(BigDecimal.ZERO);
                    pi.setAcrescimo_unitario(BigDecimal.ZERO);
                    SessaoController.defaultDao.pedidoItemService.insert(pi);
                }

                // One receipt covers the whole total, with the chosen payment form.
                Pedido_recebimento pr = new Pedido_recebimento();
                pr.setId_pedido(p2.getId_pedido());
                pr.setDt_recebimento(new Date());
                pr.setValor_recebido(pedido.getTotal_pedido());
                pr.setId_forma_quitacao(forma.getId_forma_quitacao());

                // Only forma "CC" looks up a card administrator: type 'C' when "credit" was
                // chosen, otherwise type 'D'; the first matching row supplies both ids.
                if (forma.getForma().equals("CC")) {
                    if (selectForma.equals("credit")) {
                        Administradora_tipo at = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery("SELECT * FROM administradora_tipo WHERE tipo = 'C'", new Administradora_tipo());
                        pr.setId_administradora_tipo(at.getId_administradora_tipo());
                        pr.setId_administradora(at.getId_administradora());
                    } else {
                        Administradora_tipo at = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery("SELECT * FROM administradora_tipo WHERE tipo = 'D'", new Administradora_tipo());
                        pr.setId_administradora_tipo(at.getId_administradora_tipo());
                        pr.setId_administradora(at.getId_administradora());
                    }
                }
                pr.setId_cliente(pedido.getId_cliente());
                pr.setStatus("Recebido");
                Pedido_recebimento pr2 = SessaoController.defaultDao.pedidoRecebimentoService.insert(pr);
                // The receipts list is created when absent so the inserted receipt can be handed
                // to the emitter with the order.
                if (p2.getRecebimentosList() == null) {
                    p2.setRecebimentosList(new ArrayList<>());
                }
                p2.getRecebimentosList().add(pr2);

                // The emitter gets the order, the parameter's last invoice number as text and the
                // receipts list; the other four arguments are passed as null.
                if (NFCEUtil.EmitirNFCe(p2, SessaoController.parametroNFCE.getUltimaNFe().toString(), p2.getRecebimentosList(), null, null, null, null)) {
                    // When the call returns true, the receipt is set to "Devolvido", the order to
                    // "Cancelado", the session's pedidoViajante is cleared, both records are
                    // merged, and the window is closed on the FX thread.
                    pr2.setStatus("Devolvido");
                    p2.setSitucao("Cancelado");
                    SessaoController.pedidoViajante = null;
                    SessaoController.defaultDao.pedidoRecebimentoService.merge(pr2);
                    SessaoController.defaultDao.pedidoService.merge(p2);
                    Platform.runLater(() -> {
                        fecharJanela(new ActionEvent());
                    });
                } else {
                    // When the call returns false, the overlay is hidden and the thread interrupts
                    // itself; the inserted order, items and receipt stay as they are.
                    paneSendind.setVisible(false);
                    t.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
                paneSendind.setVisible(false);
                t.interrupt();
            }
        });
        // Daemon, so it does not keep the JVM alive if the application exits during emission.
        t.setDaemon(true);
        t.setName("NFCE Viajante");
        t.start();
    }

    private void capturarDados() {
        // The final-consumer toggle replaces the customer with the session's shared record, and
        // nothing is inserted.
        if (toggleConsumidorFInal.isSelected()) {
            cliente = SessaoController.consumidorFinal;
        } else {

            // A customer that already has an id is reused unchanged, so only one insert happens
            // per customer even if finishing is tried again.
            if (cliente == null || cliente.getId_cliente() == null) {
                // Without an address, the current customer object is filled in place and its
                // address fields are set to null.
                if (screen2.naoInformado) {
                    cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                    cliente.setNome(txtNome.getText());
                    cliente.setTipo_pessoa(toggleTipoPessoa.isSelected() ? "J" : "F");
                    cliente.setCgcpf(txtCpf.getText());
                    cliente.setIe(txtInscricao.getText());
                    // An empty state registration gives contributor type "9", any other text gives
                    // "2"; e.g. IE "" gives "9".
                    if (cliente.getIe().equalsIgnoreCase("")) {
                        cliente.setTipo_contribuinte("9");
                    } else {
                        cliente.setTipo_contribuinte("2");
                    }
                    cliente.setEmail(txtEmail.getText());
                    cliente.setTipo_logradouro(null);
                    cliente.setLogradouro(null);
                    cliente.setNumero(null);
                    cliente.setComplemento(null);
                    cliente.setCep(null);
                    cliente.setLimite_credito(BigDecimal.ZERO);
                    cliente.setCredito(BigDecimal.ZERO);
                    cliente.setInativo(false);
                    cliente.setBloqueado(false);
                    cliente.setDt_cadastro(new Date());
                    cliente.setCartao(false);
                    // The phone row is inserted with the id of the returned record, not of the
                    // object that was sent.
                    Cliente c2 = SessaoController.defaultDao.clienteService.insert(cliente);
                    Telefone telefone = new Telefone();
                    telefone.setId_cliente(c2.getId_cliente());
                    telefone.setNumero(txtTelefone.getText());
                    SessaoController.defaultDao.telefoneService.insert(telefone);
                    // The homologation copy sits in its own try block, so a failure there is only
                    // printed and the primary records stay.
                    if (SessaoController.empresaLogada.getDados_seguros()) {
                        SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
                        SqlMap<Telefone> telefoneService = new SqlMap<>(new Telefone(), Conexao.getSql2oHomologacao());
                        try {
                            Cliente c3 = clienteService.insert(cliente);
                            telefone.setId_cliente(c3.getId_cliente());
                            telefoneService.insert(telefone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The customer becomes the record returned by the primary insert, whatever
                    // happened to the homologation copy.
                    cliente = c2;
                } else {
                    // With an address, a fresh customer is built with the state and city from the
                    // cidade field, the neighbourhood from the bairro field, and street, number
                    // and CEP from the text fields.
                    cliente = new Cliente();
                    cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                    cliente.setId_estado(cidade.getId_estado());
                    cliente.setId_bairro(bairro.getId_bairro());
                    cliente.setId_cidade(cidade.getId_cidade());
                    cliente.setNome(txtNome.getText());
                    cliente.setTipo_pessoa(toggleTipoPessoa.isSelected() ? "J" : "F");
                    cliente.setCgcpf(txtCpf.getText());
                    cliente.setBloqueado(false);
                    cliente.setIe(txtInscricao.getText());
                    if (cliente.getIe().equalsIgnoreCase("")) {
                        cliente.setTipo_contribuinte("9");
                    } else {
                        cliente.setTipo_contribuinte("2");
                    }
                    cliente.setEmail(txtEmail.getText());
                    cliente.setTipo_logradouro("");
                    cliente.setLogradouro(txtEndereco.getText());
                    cliente.setNumero(txtNumero.getText());
                    cliente.setComplemento("");
                    cliente.setCep(txtCep.getText());
                    cliente.setLimite_credito(BigDecimal.ZERO);
                    cliente.setCredito(BigDecimal.ZERO);
                    cliente.setInativo(false);
                    cliente.setBloqueado(false);
                    cliente.setDt_cadastro(new Date());
                    cliente.setCartao(false);
                    Cliente c2 = SessaoController.defaultDao.clienteService.insert(cliente);
                    Telefone telefone = new Telefone();
                    telefone.setId_cliente(c2.getId_cliente());
                    telefone.setNumero(txtTelefone.getText());
                    SessaoController.defaultDao.telefoneService.insert(telefone);
                    if (SessaoController.empresaLogada.getDados_seguros()) {
                        SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
                        SqlMap<Telefone> telefoneService = new SqlMap<>(new Telefone(), Conexao.getSql2oHomologacao());
                        try {
                            Cliente c3 = clienteService.insert(cliente);
                            telefone.setId_cliente(c3.getId_cliente());
                            telefoneService.insert(telefone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cliente = c2;
                }
            }
        }
    }

    @FXML
    public void consultarCNPJ(ActionEvent me) {
        // The CPF or CNPJ lookup is done by screen 1.
        screen1.buscarCNPFCnpj();
    }

    @FXML
    public void fecharJanela(ActionEvent ae) {
        ((Stage) btnAdd.getScene().getWindow()).close();
    }

    @FXML
    public void pesquisarPorCidade(KeyEvent event) {
        screen2.pesquisarPorCidade(event);
    }

    @FXML
    public void pesqusiarProduto(KeyEvent event) {
        screen3.pesquisasrProduto(event);
    }

    /**
     * Only ENTER starts the CEP search from the text field; the button calls the same screen 2
     * method directly.
     */
    @FXML
    public void consultaCepInput(KeyEvent ke) {
        if (ke.getCode() == KeyCode.ENTER) {
            screen2.buscarPorCep();
        }
    }

    @FXML
    public void buscarPorCep(ActionEvent a) {
        screen2.buscarPorCep();
    }

    private void listenerSteps() {
        // Each change walks indexes 1 to numSteps: the matching step gets "active" and its pane
        // shown, the others lose it and are hidden; a value outside 1 to 4 leaves every pane
        // hidden.
        step.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
            for (int i = 1; i <= numSteps; i++) {
                if (newValue.intValue() == i) {
                    getStep(i).getStyleClass().add("active");
                    getScreenStep(i).setVisible(true);
                } else {
                    getStep(i).getStyleClass().remove("active");
                    getScreenStep(i).setVisible(false);
                }
            }
        });
        lblTotal2.textProperty().bind(lblTotal.textProperty());
        // Any click on screen 2 hides the city suggestions if they are open.
        screenStep2.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (scrollCities.isVisible()) {
                    scrollCities.setVisible(false);
                }
            }
        });
    }

    /**
     * Maps 1 to 4 to the header boxes; any other index gives null.
     */
    private Node getStep(int index) {
        switch (index) {
            case 1:
                return step1;
            case 2:
                return step2;
            case 3:
                return step3;
            case 4:
                return step4;
            default:
                return null;
        }
    }

    /**
     * Maps 1 to 4 to the screen panes; any other index gives null.
     */
    private Node getScreenStep(int index) {
        switch (index) {
            case 1:
                return screenStep1;
            case 2:
                return screenStep2;
            case 3:
                return screenStep3;
            case 4:
                return screenStep4;
            default:
                return null;
        }
    }


    /**
     * φ╣ CONTADOR ρ╣*
     */
    public void next() {
        // Moves forward one step by changing the property, which the listener from listenerSteps
        // turns into style and visibility changes.
        step.setValue(step.get() + 1);
    }

    public void back() {
        step.setValue(step.get() - 1);
    }

    /**
     * Finds invoices whose num_pedido is any order tagged "Nota de Viajante" plus the session's
     * pedidoViajante id, the same text montarPedido writes.
     */
    public void verificaNotaJaEmitida() {
        List<Nota_saida> ns = SessaoController.defaultDao.notaSaidaService.customSelect("SELECT * FROM nota_saida n WHERE n.num_pedido IN (SELECT p.id_pedido FROM pedido p WHERE p.observacao = 'Nota de Viajante " + SessaoController.pedidoViajante.getId_pedido() + "')");
        BigDecimal somaValores = BigDecimal.ZERO;

        // Sums the total value of every matching invoice; with none the sum stays zero.
        for(Nota_saida nss : ns){
            somaValores = somaValores.add(nss.getValor_total_nota());
        }

        // Brazilian-style separators: "#,##0.00" turns 1234.5 into "1.234,50".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');

        DecimalFormat df = new DecimalFormat("#,##0.00", symbols);
        String valorFormatado = df.format(somaValores);

        // One invoice gets the singular message, more than one the plural with the total; with
        // none no dialog is shown.
        if (ns.size() == 1) {
            MetreMessage.dialogAlert("Esse pedido possui " + ns.size() + " nota já emitida com o valor de R$" + valorFormatado, null, null);
        } else if (ns.size() > 1) {
            MetreMessage.dialogAlert("Esse pedido possui " + ns.size() + " notas já emitidas com valor total de R$" + valorFormatado, null, null);
        }
    }
}
