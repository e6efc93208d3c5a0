/*
 * Runs the delivery side of the counter-order screen owned by PedidoBalcaoController. The
 * constructor sets up that controller's tables, masked fields, tabs and date picker.
 * buscarTelefoneView is the entry point: it settles delivery or pickup, looks customers up by the
 * typed phone and hands a single match to selecionarCliente. selecionarCliente fills the address
 * through carregarDadosEndereco, which ends in calcularRegiaoDaEntrega, and lists recent orders
 * through montaTreeTablePedidos. Data reaches other windows through static fields that are
 * assigned just before each window opens. pesquisarEnderecoPorCep stands apart and returns address
 * fields from a postal-code JSON service as a map.
 */
package com.obdanix.view;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Regiao;
import com.obdanix.ECF.model.Regiao_bairro;
import com.obdanix.app.MainApp;
import com.obdanix.controller.CadastroClienteController;
import com.obdanix.controller.ClienteController;
import com.obdanix.controller.DateTimePickerFXMLController;
import com.obdanix.controller.ExpedicaoController;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SelecionarClienteDelivery;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.external.ClienteEditarController;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WSConsumeJson;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Paint;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryView {
    
    /**
     * The customer now in use. clear() replaces it with an empty Cliente, and selecionarCliente
     * sets it.
     */
    private Cliente cliente;
    
    /**
     * Order data kept by this view: calcularRegiaoDaEntrega sets its delivery fee and the date
     * picker sets its data_faturamento.
     */
    private Pedido pedido;
    
    PedidoBalcaoController balcaoController;
    
    /**
     * Static, so one list is shared by every instance. buscarTelefoneView hands this same object
     * to SelecionarClienteDelivery, so clear() also empties the list that window holds.
     */
    public static ObservableList<Cliente> clientes = FXCollections.observableArrayList();
    
    /**
     * Up to ten finished delivery orders of the selected customer, newest first. The same list
     * backs tblReaproveitar, so refilling it updates that table.
     */
    public ObservableList<Pedido> pedidosDoCliente = FXCollections.observableArrayList();
    
    /**
     * Replaced, not appended to, each time a past order is confirmed for reuse. It holds that
     * order's items after their ids have been reset.
     */
    static List<Pedido_item> itensReaproveitaveis = new ArrayList<>();
    
    /**
     * Phone that last matched exactly one customer. A repeated search for the same phone with a
     * row selected goes straight to placing the order.
     */
    private String telefoneCorrente = "";
    
    /**
     * Resets customer state before a new phone lookup. The order field and the form fields are not
     * touched.
     */
    public void clear() {
        clientes.clear();
        pedidosDoCliente.clear();
        cliente = new Cliente();
    }
    
    /**
     * Order matters here: the masks are applied after the default texts "0,00" and "0" are set.
     * The keyboard and date-picker wiring are deferred with Platform.runLater because they read
     * getScene() and getWindow(), which return null until the fields belong to a shown scene.
     */
    public DeliveryView(PedidoBalcaoController balcaoController) {
        this.balcaoController = balcaoController;
        balcaoController.colNome.setCellValueFactory(new PropertyValueFactory("nome"));
        balcaoController.colCodigo.setCellValueFactory(new PropertyValueFactory("id_cliente"));
        balcaoController.colPagamentoPreco.setCellValueFactory(new PropertyValueFactory("preco"));
        
        balcaoController.tColProd.setCellValueFactory((TreeTableColumn.CellDataFeatures<String, String> param) -> new SimpleStringProperty(param.getValue().getValue()));
        
        balcaoController.iptAcrescimo.setText("0,00");
        balcaoController.iptDesconto.setText("0,00");
        balcaoController.iptDescontoPercentual.setText("0");
        balcaoController.iptAcrescimoPercentual.setText("0");
        MaskFieldUtil.monetaryField(balcaoController.iptDesconto);
        MaskFieldUtil.monetaryField(balcaoController.iptAcrescimo);
        MaskFieldUtil.monetaryField(balcaoController.iptPagamentoTaxaEntrega);
        MaskFieldUtil.numericField(balcaoController.iptDescontoPercentual, 3);
        MaskFieldUtil.numericField(balcaoController.iptAcrescimoPercentual, 3);
        MaskFieldUtil.monetaryField(balcaoController.iptPagamentoTotal);
        MaskFieldUtil.monetaryField(balcaoController.iptPagamentoSubTotal);
        
        MaskFieldUtil.cepField(balcaoController.iptCep);
        
        if (!SessaoController.parametroEmpresaLogado.getEntrega_programada()) {
            this.balcaoController.cbEntregaProgramadaC.setVisible(false);
        }
        
        this.balcaoController.btnAlterarCadastro.disableProperty().bind(Bindings.isNull(this.balcaoController.tblClientes.selectionModelProperty()));
        
        pedido = new Pedido();
        
        // Shares the phone field's scene and the keyboard container with TecladoFXMLController
        // through static fields before the keyboard FXML is loaded, so that controller can find
        // them when it starts. A load failure is only logged.
        Platform.runLater(() -> {
            try {
                TecladoFXMLController.cena = balcaoController.iptTelefone.getScene();
                TecladoFXMLController.abs = balcaoController.teclado;
                balcaoController.teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(PedidoBalcaoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        
        this.balcaoController.tabEntrega.onSelectionChangedProperty().addListener(new ChangeListener<EventHandler<Event>>() {
            
            @Override
            public void changed(ObservableValue<? extends EventHandler<Event>> observable, EventHandler<Event> oldValue, EventHandler<Event> newValue) {
                System.out.println(newValue.toString());
            }
        });
        
        // Fires only when the delivery tab becomes selected, and does nothing when the order type
        // is "balcao". While a delivery order is being changed, the user is sent back to the
        // payment tab, or to the order tab if payment is disabled. Otherwise the expedition module
        // is loaded, with its static balcaoController set first.
        this.balcaoController.tabEntrega.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue) {
                if (!PedidoBalcaoController.tipo.equals("balcao")) {
                    if (balcaoController.alterandoDelivery) {
                        MetreMessage.dialogAlert("Finalize a alteração do pedido primeiramente", balcaoController.region, balcaoController.iptTelefone.getScene().getWindow());
                        if (balcaoController.tabPagamento.isDisabled()) {
                            balcaoController.pane.getSelectionModel().select(balcaoController.tabPedido);
                        } else {
                            balcaoController.pane.getSelectionModel().select(balcaoController.tabPagamento);
                        }
                    } else {
                        ExpedicaoController.balcaoController = balcaoController;
                        Modulo.toLoadExpedicao(balcaoController.conteudoExpedicao, balcaoController);
                    }
                    
                }
            }
        });
        
        // Builds a new icon-only button each time a row's cell value is requested. The button
        // works on that row's Pedido.
        balcaoController.colReaproveitar.setCellValueFactory((TableColumn.CellDataFeatures<Pedido, JFXButton> param) -> {
            JFXButton button = new JFXButton("");
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            button.getStyleClass().add("primary-color");
            button.setRipplerFill(Paint.valueOf("fff"));
            FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.CHECK_CIRCLE_ALT);
            check.setSize("20");
            check.setFill(Paint.valueOf("fff"));
            button.setGraphic(check);
            button.setFocusTraversable(false);
            // After confirmation, every item of the chosen past order is reloaded. Its order id,
            // item id and changed flag are cleared and its status is set to "Pedido", so each item
            // goes back through criarPedidoBalcao as a new line. The order is then placed with
            // Pedir.
            button.setOnAction((ActionEvent event) -> {
                if (MetreMessage.dialogConfirm("Confirma?", "Confirma o reaproveitamento do pedido!", balcaoController.region, balcaoController.iptTelefone.getScene().getWindow())) {
                    itensReaproveitaveis = SessaoController.defaultDao.pedidoItemService.customSelect("select * from pedido_item where id_pedido = " + param.getValue().getId_pedido(), new Pedido_item());
                    for (Pedido_item itm : itensReaproveitaveis) {
                        itm.setId_pedido(null);
                        itm.setSituacao("Pedido");
                        itm.setId_pedido_item(null);
                        itm.setAlterado(Boolean.FALSE);
                        balcaoController.balcaoView.criarPedidoBalcao(itm);
                    }
                    balcaoController.Pedir(event);
                }
            });
            return new SimpleObjectProperty(button);
        });
        
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Opens the picker about 100 px left of and 270 px above the click point. A null
                // date, as when nothing is picked, leaves the previous date and text unchanged. A
                // picked date is stored on pedido and shown as "dd/MM/yyyy HH:mm".
                balcaoController.iptDataProgramada.setOnMouseClicked((MouseEvent event) -> {
                    DateTimePickerFXMLController input = (DateTimePickerFXMLController) Modulo.novaJanelaAnchorTransparentControllerXY(getClass().getResource("/fxml/DateTimePickerFXML.fxml"), balcaoController.iptDataProgramada.getScene().getWindow(), balcaoController.region, event.getScreenX() - 100, event.getScreenY() - 270);
                    if (input.getDate() != null) {
                        pedido.setData_faturamento(input.getDate());
                        balcaoController.iptDataProgramada.setText(OUtils.formataData(pedido.getData_faturamento(), "dd/MM/yyyy HH:mm"));
                    }
                });
            }
        });
        
    }
    
    /**
     * Shortcut: if the typed phone equals telefoneCorrente and a customer row is selected, the
     * order is placed without a new search. Otherwise the delivery or pickup choice comes first,
     * then the lookup.
     */
    public void buscarTelefoneView() {
        
        Map choice;
        System.out.println("CORRENTE: " + telefoneCorrente);
        System.out.println("DIGITADO: " + balcaoController.iptTelefone.getText());
        if (!balcaoController.iptTelefone.getText().isEmpty() && balcaoController.tblClientes.getSelectionModel().getSelectedItem() != null && telefoneCorrente != "" && telefoneCorrente.equals(balcaoController.iptTelefone.getText())) {
            balcaoController.Pedir(new ActionEvent());
        } else {
            // Asks "Entrega ou Retirada" only when the session has no remembered choice. The
            // answer is stored in the session only when the dialog's "lembrar" flag is true.
            // Choosing "Retirada" selects btnEntrega and runs validaRetirada, and "Entrega"
            // deselects it.
            if (SessaoController.lembrarEntregaRetirada == null) {
                
                Boolean lembrar = false;
                choice = MetreMessage.dialogOption("Entrega ou Retirada?", balcaoController.region, balcaoController.iptTelefone.getScene().getWindow(), "Entrega", "Retirada");
                if (choice.get("value").equals("Retirada")) {
                    balcaoController.btnEntrega.setSelected(true);
                    balcaoController.validaRetirada();
                } else {
                    balcaoController.btnEntrega.setSelected(false);
                }
                
                lembrar = (Boolean) choice.get("lembrar");
                
                if (lembrar) {
                    SessaoController.lembrarEntregaRetirada = (String) choice.get("value");
                    
                }
            } else {
                if (SessaoController.lembrarEntregaRetirada.equals("Retirada")) {
                    
                    balcaoController.btnEntrega.setSelected(true);
                } else {
                    balcaoController.btnEntrega.setSelected(false);
                    
                }
                
            }
            clear();
            String fone = "";
            fone = balcaoController.iptTelefone.getText();
            
            // Phones shorter than 13 characters skip the lookup and open the customer registration
            // window at once. For example, "(11)9876-5432" has 13 characters and is searched.
            if (fone.length() >= 13) {
                clientes.addAll(SessaoController.defaultDao.clienteDao.listarClientes(fone));
                // With several matches, the selection window gets the list, this view and the
                // phone through static fields set just before it opens. The table is still filled
                // with all matches afterwards.
                if (clientes.size() > 1) {
                    SelecionarClienteDelivery.clientes = clientes;
                    SelecionarClienteDelivery.deliveryView = this;
                    SelecionarClienteDelivery.fone = fone;
                    Modulo.novaJanelaAnchorTransparent(
                            getClass().getResource("/fxml/SelecionarClienteDelivery.fxml"),
                            balcaoController.iptTelefone.getScene().getWindow(),
                            balcaoController.region
                    );
                    
                }
                
                balcaoController.tblClientes.setItems(clientes);
                // Exactly one match is selected and loaded, and its phone is remembered. With no
                // match, the registration window opens and its phone field is filled with the
                // typed number through its static controller reference, which has to exist by the
                // time the opening call returns.
                if (clientes.size() == 1) {
                    balcaoController.tblClientes.getSelectionModel().selectFirst();
                    selecionarCliente(balcaoController.tblClientes.getSelectionModel().getSelectedItem());
                    telefoneCorrente = fone;
                    
                } else if (clientes.isEmpty()) {
                    CadastroClienteController.balcaoController = balcaoController;
                    
                    Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/CadastroClienteFXML.fxml"), balcaoController.btnBuscarEndereco.getScene().getWindow(), balcaoController.region, false);
                    CadastroClienteController.cadastroClienteController.txtFone.setText(balcaoController.iptTelefone.getText());
                }
            } else {
                ClienteController.balcaoController = balcaoController;
                Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/CadastroClienteFXML.fxml"), balcaoController.btnPedir.getScene().getWindow(), balcaoController.region);
                
            }
        }
        
    }
    
    // Mantém os 4 primeiros caracteres e insere o hífen após os 4 dígitos seguintes
    public static String formatarTelefone(String numero) {
        String fone = numero;
        String dd = fone.substring(0, 4);
        String result = fone.substring(4, fone.length()).replaceAll("-", "");
        String one = result.substring(0, 4);
        String two = result.substring(4, 9);
        String res = dd + one + "-" + two;
        return res;
    }
    
    /**
     * Returns at once for a null customer or one without an id. Otherwise it makes this customer
     * the only row in the table, reloads its address, history and notes, and ends by calling
     * interrompeThreadBina.
     */
    public void selecionarCliente(Cliente cliente) {
        
        if (cliente == null || cliente.getId_cliente() == null) {
            return;
        }
        
        this.cliente = cliente;
        pedidosDoCliente.clear();
        // When btnEntrega is not selected and any of neighbourhood, city, street or number is
        // missing, the user is alerted and the edit window opens with this customer. Loading
        // continues after that call returns.
        if (!balcaoController.btnEntrega.isSelected() && this.cliente != null && (this.cliente.getId_bairro() == null || this.cliente.getId_cidade() == null || this.cliente.getLogradouro() == null || this.cliente.getNumero() == null)) {
            ClienteEditarController.pedidoBalcaoController = balcaoController;
            ClienteEditarController.cliente = this.cliente;
            MetreMessage.dialogAlert("Informe o endereço do cliente!", balcaoController.region, balcaoController.iptTelefone.getScene().getWindow());
            Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ClienteEditarFXML.fxml"), balcaoController.btnAlterarCadastro.getScene().getWindow(), balcaoController.region);
        }
        
        // Pickup orders skip the address. For delivery, an order with no origin takes the address
        // from the customer record and resolves neighbourhood, city and state ids to names, using
        // "" when a lookup returns null. An order with an origin uses its own stored delivery
        // address. Any exception, such as a null street on toUpperCase, is caught and printed, and
        // the address fields stay as they were.
        if (!PedidoBalcaoController.pedidoCorrente.getRetirada()) {
            try {
                
                if (PedidoBalcaoController.pedidoCorrente.getOrigem() == null) {
                    Bairro bairro = SessaoController.defaultDao.bairroService.getByID(this.cliente.getId_bairro(), new Bairro());
                    Cidade cidade = SessaoController.defaultDao.cidadeService.getByID(this.cliente.getId_cidade(), new Cidade());
                    Estado estado = SessaoController.defaultDao.estadoService.getByID(this.cliente.getId_estado(), new Estado());
                    carregarDadosEndereco(
                            this.cliente.getLogradouro().toUpperCase(),
                            this.cliente.getNumero(),
                            (bairro != null ? bairro.getNome() : ""),
                            (cidade != null ? cidade.getNome() : ""),
                            (estado != null ? estado.getUf() : ""),
                            this.cliente.getComplemento(),
                            this.cliente.getCep(),
                            this.cliente.getTipo_logradouro()
                    );
                    
                } else {
                    carregarDadosEndereco(
                            PedidoBalcaoController.pedidoCorrente.getLogradouro_entrega().toUpperCase(),
                            PedidoBalcaoController.pedidoCorrente.getNumero_entrega(),
                            PedidoBalcaoController.pedidoCorrente.getBairro_entrega(),
                            PedidoBalcaoController.pedidoCorrente.getCidade_entrega(),
                            PedidoBalcaoController.pedidoCorrente.getUf_entrega(),
                            PedidoBalcaoController.pedidoCorrente.getComplemento_entrega(),
                            PedidoBalcaoController.pedidoCorrente.getCep_entrega(),
                            PedidoBalcaoController.pedidoCorrente.getTipo_logradouro_entrega()
                    );
                }
            } catch (Exception e) {
                System.out.println("Cliente não possui endereço!");
            }
        }
        
        ObservableList<Cliente> clies = FXCollections.observableArrayList();
        clies.add(this.cliente);
        balcaoController.tblClientes.setItems(clies);
        balcaoController.tblClientes.getSelectionModel().selectFirst();
        
        // Reads the customer's stored phone now and shows it in the phone field later on the FX
        // thread, together with enabling btnPedir. The history query keeps only type 'D' orders
        // whose status is 'Finalizado', newest first, at most 10.
        String telefone = SessaoController.defaultDao.clienteDao.telefoneCliente(this.cliente.getId_cliente()).getNumero();
        pedidosDoCliente.addAll(SessaoController.defaultDao.pedidoService.customSelect("select id_pedido, dt_abertura, valor_recebido from pedido where tipo_pedido = 'D' and situcao = 'Finalizado' and id_cliente = " + this.cliente.getId_cliente() + " order by id_pedido desc limit 10"));
        
        balcaoController.iptReferencia.setText(this.cliente.getReferencia());
        balcaoController.textObservacoes.setText(this.cliente.getObservacao());
        
        if (balcaoController.txtCreditoCliente != null) {
            // A null credit is shown as "R$ 0,00". Otherwise the value is formatted as money.
            balcaoController.txtCreditoCliente.setText("Crédito Disponível: " + (this.cliente.getCredito() == null ? "R$ 0,00" : OUtils.formataParaMoeda(this.cliente.getCredito())) + "");
        }
        
        montaTreeTablePedidos();
        Platform.runLater(() -> {
            balcaoController.iptTelefone.setText(telefone);
            balcaoController.btnPedir.setDisable(false);
        });
        balcaoController.interrompeThreadBina();
    }
    
    /**
     * Fills every address field and enables the address grid and btnPedir before the region check
     * runs. That order lets calcularRegiaoDaEntrega disable btnPedir again when the region is
     * unknown and blocking is on. Errors are printed and not rethrown.
     */
    public void carregarDadosEndereco(String logradouro, String numero, String bairro, String cidade, String uf, String complemento, String cep, String tipoLogradouro) {
        try {
            
            balcaoController.iptCep.setText(cep);
            balcaoController.iptTipoLogradouro.setText(tipoLogradouro);
            balcaoController.iptLogradouro.setText(logradouro);
            balcaoController.iptNumero.setText(numero);
            balcaoController.iptBairro.setText(bairro);
            balcaoController.iptCidade.setText(cidade);
            balcaoController.iptUF.setText(uf);
            balcaoController.iptComplemento.setText(complemento);
            balcaoController.gridEndereco.setDisable(false);
            balcaoController.btnPedir.setDisable(false);
            calcularRegiaoDaEntrega();
            
        } catch (Exception e) {
            System.out.println("DEU ERRO");
            e.printStackTrace();
        }
    }
    
    /**
     * Hyphens are removed and the text is trimmed, so "12345-678" becomes "12345678". Only an
     * 8-character result is sent to the service.
     */
    public HashMap pesquisarEnderecoPorCep(String cep) {
        
        cep = cep.replace("-", "").trim();
        
        HashMap map = new HashMap();
        
        if (!cep.isEmpty() && cep.length() == 8) {
            
            try {
                JSONObject json = WSConsumeJson.consumeJson("http://cep.example:88/?cep=" + cep);
                Integer retorno = json.getInt("retorno");
                // The map is filled only when "retorno" is 1. Every getString runs before any put,
                // so a missing key throws JSONException before the map changes. The caller then
                // gets either all eight keys (uf, cidade, bairro, tipo, logradouro, ibge,
                // latitude, longitude) or an empty map.
                if (retorno == 1) {
                    String uf = json.getString("uf");
                    String cidade = json.getString("cidade");
                    String bairro = json.getString("bairro");
                    String tipo = json.getString("tipo_logradouro");
                    String logradouro = json.getString("logradouro");
                    String ibge = json.getString("cod_ibge");
                    String latitude = json.getString("latitude");
                    String longitude = json.getString("longitude");
                    
                    map.put("uf", uf);
                    map.put("cidade", cidade);
                    map.put("bairro", bairro);
                    map.put("tipo", tipo);
                    map.put("logradouro", logradouro);
                    map.put("ibge", ibge);
                    map.put("latitude", latitude);
                    map.put("longitude", longitude);
                    
                }
            } catch (JSONException e) {
                System.out.println("20161102:110642" + e);
            }
        }
        
        return map;
    }
    
    /**
     * Runs only when both neighbourhood and city text are filled. With no region match, btnPedir
     * is disabled only if the local blocking setting is on, and the region and fee fields keep
     * whatever they showed before.
     */
    public void calcularRegiaoDaEntrega() {
        if (!balcaoController.iptBairro.getText().isEmpty() && !balcaoController.iptCidade.getText().isEmpty()) {
            Regiao_bairro rb = SessaoController.defaultDao.enderecoDao.pesquisarRegiao(balcaoController.iptBairro.getText(), balcaoController.iptCidade.getText());
            if (rb == null) {
                if (SessaoController.parametrosLocais.getBloquear_delivery_regioes_nao_cadastradas()) {
                    balcaoController.btnPedir.setDisable(true);
                }
            } else {
                // The order's fee comes from the neighbourhood link's valor_cobrado. The fee field
                // displays the region record's valor_entrega.
                pedido.setTaxa_entrega(rb.getValor_cobrado());
                Regiao reg = SessaoController.defaultDao.regiaoService.getByID(rb.getId_regiao(), new Regiao());
                balcaoController.iptRegiao.setText(reg.getNome());
                balcaoController.iptTaxa.setText(OUtils.formataParaMoeda(reg.getValor_entrega()));
            }
            
        }
    }
    
    /**
     * Builds a fresh tree with a hidden root and one node per order in pedidosDoCliente, labelled
     * like "Pedido 42 - date<tab><tab>value". It runs one item query per order, so up to ten
     * queries.
     */
    public void montaTreeTablePedidos() {
        
        TreeItem<String> pedido;
        TreeItem<String> root = new TreeItem<>();
        
        root.getChildren().clear();
        
        for (Pedido p : pedidosDoCliente) {
            
            pedido = new TreeItem<>("Pedido " + p.getId_pedido() + " - " + OUtils.formataData(p.getDt_abertura()) + "\t\t" + OUtils.formataParaMoeda(p.getValor_recebido()));
            
            List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect("select quantidade, produto, evento, mensagem from pedido_item where id_pedido = " + p.getId_pedido(), new Pedido_item());
            
            for (Pedido_item pi : itens) {
                // Items appear as "quantity x product". When the event is not "Normal", the item's
                // message is added in parentheses.
                TreeItem<String> item = new TreeItem<>(pi.getQuantidade() + " x " + pi.getProduto() + (!pi.getEvento().equals("Normal") ? " (" + pi.getMensagem() + ")" : ""));
                pedido.getChildren().add(item);
            }
            
            root.getChildren().add(pedido);
            
        }
        
        balcaoController.tblViewPedidos.setRoot(root);
        balcaoController.tblViewPedidos.setShowRoot(false);
        
        balcaoController.tblReaproveitar.setItems(pedidosDoCliente);
        
    }
    
}
