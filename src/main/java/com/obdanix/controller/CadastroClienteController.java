/*
 * Runs the customer registration form. It fills the state, city, neighborhood and firm combos from
 * SessaoController.defaultDao, and it sets which fields the Confirm button needs based on which
 * caller screen's static field is set. It then checks the phone and CPF/CNPJ, and either inserts
 * or merges the Cliente. When the logged company has dados_seguros, it also copies the customer
 * and its phones to the second connection from Conexao.getSql2oHomologacao(). A caller sets the
 * static controller fields before the FXML loads, initialize reads them, and confirming or closing
 * clears them. PIN pad capture runs on daemon threads that hand their UI changes to
 * Platform.runLater.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.jfoenix.controls.JFXTextField;
import com.rallato.cappta.services.enums.TipoInformacao;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Firma;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.components.AutoCompleteComboBox;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.external.ConsultaPorEnderecoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.ValidadorCPFeCNPJ;
import com.obdanix.view.DeliveryView;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class CadastroClienteController implements Initializable {

    /**
     * The Cliente being edited. init creates it, or takes it from the account closing screen. It
     * is replaced by the object returned from insert or merge, and set to null in the finally
     * block of confirmarCadastro, so it must not be read after a save.
     */
    private Cliente cliente;
    /**
     * Each caller screen sets its static field before opening this form. In initialize, which
     * fields are non-null decides the layout and the Confirm bindings. In confirmarCadastro, they
     * decide which screen gets refreshed. They are cleared on close and on confirm so the next
     * opening does not inherit them.
     */
    public static ClienteController clienteController;
    public static PedidoBalcaoController balcaoController;
    public static FechamentoContaController fechamentoContaController;
    public static GerenciamentoMesasController mesasController;
    /**
     * Set to this in initialize so other screens can reach the form that is open. It is reset to
     * null only by the window close request handler.
     */
    public static CadastroClienteController cadastroClienteController;
    public static DepositarCreditoController depositarCreditoController;
    /**
     * Both services use the second connection and are used only for copying data in insereCliente
     * and atualizaCliente. The main database is always reached through
     * SessaoController.defaultDao.
     */
    public SqlMap<Telefone> telefoneService = new SqlMap(new Telefone(), Conexao.getSql2oHomologacao());
    public SqlMap<Cliente> clienteService = new SqlMap(new Cliente(), Conexao.getSql2oHomologacao());
    /**
     * A cache of neighborhoods for one city. carregarBairros reloads it only when it is empty or
     * when its first item belongs to a different city. For example, if it holds city 10 and city
     * 20 is selected, the list is cleared and refilled for 20.
     */
    final ObservableList<Bairro> bairros = FXCollections.observableArrayList();

    @FXML
    private TextField txtNome;

    @FXML
    private TextField txtCNPJ;

    @FXML
    private TextField txtCEP;

    @FXML
    private TextField txtLogradouro;

    @FXML
    private TextField txtNumero;

    @FXML
    private Button btnConsultarCep;

    @FXML
    public ComboBox<Estado> txtEstado;

    @FXML
    public ComboBox<Cidade> txtCidade;

    @FXML
    public Button btnCadastrarCidade;

    @FXML
    private ComboBox<Bairro> txtBairro;

    @FXML
    private ComboBox<Firma> cbFirma;

    @FXML
    public Button btnCadastrarBairro;

    @FXML
    private TextField txtContato;

    @FXML
    public TextField txtFone;

    @FXML
    private TextField txtEmail;

    @FXML
    private Button btnConfirmar;

    @FXML
    private Button btnConsultarPorEndereco;

    @FXML
    private BorderPane anchCliente;

    @FXML
    private VBox gridDadosCliente;

    @FXML
    private HBox gridCPF;

    @FXML
    private VBox gridEndereco;

    @FXML
    private TextField iptComplemento;

    @FXML
    private TextField iptReferencia;

    @FXML
    private HBox hBoxCep;

    @FXML
    private HBox hBoxTopo;

    @FXML
    private StackPane stackpane;

    @FXML
    private AnchorPane region;

    @FXML
    private Label labelSituacao;

    @FXML
    private TextField iptDtNascimento;
    @FXML
    private TextField txtCredito;
    @FXML
    private JFXTextField txtIE;
    @FXML
    private HBox gridIE;

    /**
     * Set when txtCNPJ loses focus. It becomes true for 11 digits and false for 14 or 18
     * characters, and stays null until the field has been left once.
     */
    private Boolean isCPF;


    /**
     * Holds the most recent PIN pad thread. Each capture overwrites it. The thread is never joined
     * or interrupted here.
     */
    Thread threadTEF = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Registers this form with the city and neighborhood sub-forms so they can reach it once
        // they have saved a new entry.
        CadastroCidadeController.cadastroClienteController = this;
        CadastroBairroController.cadastroClienteController = this;
        // The add-city and add-neighborhood buttons stay disabled until their parent level (state
        // or city) has a value.
        btnCadastrarCidade.disableProperty().bind(txtEstado.valueProperty().isNull());
        btnCadastrarBairro.disableProperty().bind(txtCidade.valueProperty().isNull());
        // This is set before any binding is attached below. Once disableProperty is bound,
        // setDisable can no longer be called on it.
        btnConfirmar.setDisable(false);

        // When opened from the counter order screen, email and contact are removed from the
        // layout, so those fields save as empty text.
        if (balcaoController != null) {
            gridDadosCliente.getChildren().removeAll(txtEmail, txtContato);
            // With delivery selected, the address block is hidden and only name and phone are
            // required.
            if (balcaoController.btnEntrega.isSelected()) {
                gridEndereco.setVisible(false);
                btnConfirmar.disableProperty().bind(Bindings.isEmpty(txtNome.textProperty())
                        .or(Bindings.isEmpty(txtFone.textProperty())));

            } else if (SessaoController.parametroEmpresaLogado.getUsa_cpf_cadastro_paf() || fechamentoContaController != null) {
                // Name, number, street, state, neighborhood, city and phone must all be filled
                // before Confirm becomes enabled.
                btnConfirmar.disableProperty().bind(Bindings.isEmpty(txtNome.textProperty())
                        .or(Bindings.isEmpty(txtNumero.textProperty()))
                        .or(Bindings.isEmpty(txtLogradouro.textProperty()))
                        .or(Bindings.isNull(txtEstado.valueProperty()))
                        .or(Bindings.isNull(txtBairro.valueProperty()))
                        .or(Bindings.isNull(txtCidade.valueProperty()))
                        .or(Bindings.isEmpty(txtFone.textProperty())));
            } else {
                // The same seven required fields apply when the CPF parameter is off and the form
                // was not opened from account closing.
                btnConfirmar.disableProperty().bind(Bindings.isEmpty(txtNome.textProperty())
                        .or(Bindings.isEmpty(txtNumero.textProperty()))
                        .or(Bindings.isEmpty(txtLogradouro.textProperty()))
                        .or(Bindings.isNull(txtEstado.valueProperty()))
                        .or(Bindings.isNull(txtBairro.valueProperty()))
                        .or(Bindings.isNull(txtCidade.valueProperty()))
                        .or(Bindings.isEmpty(txtFone.textProperty())));
            }

        } else {
            // Outside the counter screen, only the name is required, whatever the CPF parameter
            // says.
            if (SessaoController.parametroEmpresaLogado.getUsa_cpf_cadastro_paf() || fechamentoContaController != null) {
                btnConfirmar.disableProperty().bind(Bindings.isEmpty(txtNome.textProperty()));
            } else {
                btnConfirmar.disableProperty().bind(Bindings.isEmpty(txtNome.textProperty()));
            }
        }


        // Pressing Enter in the name field moves focus to CEP.
        txtNome.setOnKeyPressed((event -> {
            if (event.getCode() == KeyCode.ENTER && txtNome.getText() != null) {
                txtCEP.requestFocus();

            }
        }));

        // Companies that work with a single CEP do not get the CEP row at all.
        if (SessaoController.parametroEmpresaLogado.getTrabalha_cep_unico()) {
            hBoxTopo.getChildren().remove(hBoxCep);
        }
        txtLogradouro.setOnKeyPressed((event -> {
            // Enter on a non-empty street moves to the number. Enter on an empty street opens the
            // address search window instead.
            if (event.getCode() == KeyCode.ENTER && txtLogradouro.getText().length() > 0) {
                txtNumero.requestFocus();
            } else if (event.getCode() == KeyCode.ENTER && txtLogradouro.getText().isEmpty()) {
                consultarPorEndereco(new ActionEvent());
            }
        }));
        // Enter on the number saves straight away if every bound requirement is met. Otherwise it
        // opens the city dropdown so the user can keep filling in the form.
        txtNumero.setOnKeyPressed((event -> {
            if (event.getCode() == KeyCode.ENTER && txtNumero.getText() != null) {
                if (!btnConfirmar.isDisable()) {
                    confirmarCadastro(new ActionEvent());
                } else {
                    txtCidade.requestFocus();
                    txtCidade.show();
                }
            }
        }));
        // Enter on the reference field saves only when Confirm is enabled. Otherwise the key does
        // nothing.
        iptReferencia.setOnKeyPressed((event -> {
            if (event.getCode() == KeyCode.ENTER && iptReferencia.getText() != null) {
                if (!btnConfirmar.isDisable()) {
                    confirmarCadastro(new ActionEvent());
                }
            }
        }));


        // A handler registered for EventType.ROOT receives every event type. The name check makes
        // sure only key presses are cast to KeyEvent. Escape hides the counter overlay and closes
        // the window without saving.
        anchCliente.addEventHandler(EventType.ROOT, event -> {
            if ("KEY_PRESSED".equals(event.getEventType().getName())) {

                KeyEvent ent  = (KeyEvent )event;
                if ( ent.getCode() == KeyCode.ESCAPE) {
                    if(balcaoController != null ) if(balcaoController.region != null) balcaoController.region.setVisible(false);
                    Modulo.fecharJanela(txtNome.getScene());
                }

            }
        });


        // Registered before init so that code run during init can already reach this instance.
        cadastroClienteController = this;
        init();
        // Deferred so the phone typed on the counter screen is copied in after initialization has
        // finished. Focus then goes to the name.
        if (balcaoController != null) {
            Platform.runLater(() -> {
                String fone = balcaoController.iptTelefone.getText();
                txtFone.setText(fone);
                txtNome.requestFocus();
            });
        }
        // Cities are loaded by a runLater posted in preCarregarDados, so this branch runs only if
        // the combo already has items at this point. It then selects the company's city and loads
        // its neighborhoods.
        if (!txtCidade.getItems().isEmpty()) {
            Integer idCidadeDefault = SessaoController.empresaLogada.getId_cidade();
            txtCidade.getSelectionModel().select(SessaoController.defaultDao.cidadeService.getByID(idCidadeDefault, new Cidade()));
            carregarBairros();
        }
        // The CEP lookup stays disabled while the text is shorter than 9 characters, which is the
        // length of the masked form "00000-000". For example, "12345-67" has 8 characters, so the
        // button is disabled.
        btnConsultarCep.disableProperty().bind(Bindings.greaterThan(9, txtCEP.lengthProperty()));

        // The CPF/CNPJ and IE rows appear only when the CPF parameter is on or the form was opened
        // from account closing.
        if (!SessaoController.parametroEmpresaLogado.getUsa_cpf_cadastro_paf() && fechamentoContaController == null) {
            gridDadosCliente.getChildren().remove(gridCPF);
            gridDadosCliente.getChildren().remove(gridIE);
        }


        // The Stage is not available during initialize, so the close handler is attached later.
        // Closing the window clears every static caller reference. The catch only logs to stderr
        // if the scene or window is still missing.
        Platform.runLater(() -> {
            try {
                Stage s = (Stage) txtNome.getScene().getWindow();
                s.setOnCloseRequest(event -> {
                    clienteController = null;
                    balcaoController = null;
                    mesasController = null;
                    cadastroClienteController = null;
                    depositarCreditoController = null;
                    fechamentoContaController = null;
                });
            } catch (Exception e1) {
                System.err.println("Deu erro aqui porém nao intefere no processo!");
            }
        });

        // Deferred so the focus request takes effect after the window is shown.
        Platform.runLater(txtNome::requestFocus);

        // For single-CEP companies, both lookup buttons are disabled. The empty catch keeps an
        // exception from either setDisable call from stopping initialize.
        if (SessaoController.parametroEmpresaLogado.getTrabalha_cep_unico()) {
            try {
                btnConsultarPorEndereco.setDisable(true);
                btnConsultarCep.setDisable(true);
            } catch (Exception ignored) {
            }
        }

    }


    /**
     * The order matters here. A fresh Cliente must exist before preCarregarDados, because its
     * deferred block writes id_estado into it. When account closing passes a customer, that
     * customer replaces the fresh one, its phone field is locked, and the form is filled for
     * editing.
     */
    public void init() {
        cliente = new Cliente();
        preCarregarDados();
        carregarEventosDeComponentes();
        MaskFieldUtil.foneField(txtFone);
        MaskFieldUtil.cepField(txtCEP);
        MaskFieldUtil.dataField(iptDtNascimento);
        MaskFieldUtil.monetaryField(txtCredito);
        // Length limits: name 250, CPF/CNPJ 18 (a formatted CNPJ such as "12.345.678/0001-90" is
        // exactly 18 characters), email 150, number 20.
        MaskFieldUtil.maxField(txtNome, 250);
        MaskFieldUtil.maxField(txtCNPJ, 18);
        MaskFieldUtil.maxField(txtEmail, 150);
        MaskFieldUtil.maxField(txtNumero, 20);
        if (SessaoController.parametroEmpresaLogado.getTrabalha_cep_unico()) {
            btnConsultarPorEndereco.setVisible(false);
        }

        if (fechamentoContaController != null) {
            if (fechamentoContaController.cliente != null) {
                cliente = fechamentoContaController.cliente;
                txtFone.setDisable(true);
                carregaDadosClienteParaEditar();
            }
        }


    }

    /**
     * Selects the given neighborhood only if it is equal to an item already in the combo's list.
     */
    public void selecionaBairro(Bairro bairro) {
        txtBairro.getSelectionModel().select(bairro);
    }

    /**
     * The state list loads right away. Choosing the company's state is deferred: that block also
     * stores its id on cliente, loads the cities, and adds autocomplete to the neighborhood combo.
     * Autocomplete matches a case-insensitive substring, so typing "cen" matches "Centro".
     */
    private void preCarregarDados() {
        // Carrega os estados e seleciona o estado da empresa logada
        final ObservableList<Estado> estados = FXCollections.observableArrayList();
        estados.addAll(SessaoController.defaultDao.enderecoDao.listarEstados());
        txtEstado.setItems(estados);

        Estado estado = SessaoController.defaultDao.estadoService.getByID(
                SessaoController.empresaLogada.getId_estado(), new Estado());
        Platform.runLater(() -> {
            txtEstado.getSelectionModel().select(estado);
            cliente.setId_estado(estado.getId_estado());
            carregarCidades();
            new AutoCompleteComboBox<>(txtBairro,
                    (typedText, bairro) -> bairro.getNome().toLowerCase().contains(typedText.toLowerCase()));
        });

        final ObservableList<Firma> firmas = FXCollections.observableArrayList();
        firmas.addAll(SessaoController.defaultDao.firmaSevice.list());
        cbFirma.setItems(firmas);
        // With no firms registered, the firm combo is disabled and the customer is saved without
        // id_firma.
        if (firmas.size() == 0) {
            cbFirma.setDisable(true);
        }

    }

    /**
     * Hides the counter overlay and drops only the counter reference before closing. The other
     * static references are cleared by the window's close request handler, if the close triggers
     * it.
     */
    @FXML
    public void cancelarCadastro(ActionEvent event) throws IOException {
        if (balcaoController != null) {
            if (balcaoController.region != null) {
                balcaoController.region.setVisible(false);
            }
        }
        if (balcaoController != null) {
            balcaoController = null;
        }
        Modulo.fecharJanela(txtNome.getScene());
    }

    /**
     * Steps: check the phone, check the CPF/CNPJ, copy every field into cliente, insert or merge
     * it, refresh whichever caller opened the form, then close. Any exception goes to the catch,
     * and the finally always clears the caller references.
     */
    @FXML
    public void confirmarCadastro(ActionEvent event) {
        try {
            // The phone is checked only when its text is non-null. The focused, selected field
            // lets the user retype it at once.
            if (txtFone.getText() != null && !OUtils.isTelefone(txtFone.getText())) {
                MetreMessage.dialogAlert(
                        "Informe um telefone valido!", null, txtFone.getScene().getWindow());
                txtFone.requestFocus();
                txtFone.selectAll();
                return;
            }

            // CPFCNPJNAOVALIDO shows its own alert, so here the code only refocuses the field and
            // stops.
            if (txtCNPJ.isVisible() && CPFCNPJNAOVALIDO()) {
                txtCNPJ.requestFocus();
                txtCNPJ.selectAll();
                return;
            }


            if (cliente == null) cliente = new Cliente();
            cliente.setNome(txtNome.getText());
            cliente.setCgcpf(txtCNPJ.getText() != null && !txtCNPJ.getText().isEmpty() ? txtCNPJ.getText() : null);
            // "J" is used only for exactly 18 characters, which is a formatted CNPJ. An
            // unformatted 14-digit entry would be "F", but the focus listener normally formats it
            // first.
            cliente.setTipo_pessoa(txtCNPJ.getText() != null && txtCNPJ.getText().length() == 18 ? "J" : "F");
            cliente.setCep(txtCEP.getText() != null ? txtCEP.getText() : "");
            cliente.setTipo_logradouro("");
            cliente.setLogradouro(txtLogradouro.getText() != null ? txtLogradouro.getText() : "");
            cliente.setComplemento(iptComplemento.getText() != null ? iptComplemento.getText() : "");
            cliente.setNumero(txtNumero.getText() != null ? txtNumero.getText() : "");
            cliente.setContato(txtContato.getText() != null ? txtContato.getText() : "");
            cliente.setTelefone(txtFone.getText() != null ? txtFone.getText() : "");
            cliente.setEmail(txtEmail.getText() != null ? txtEmail.getText() : "");
            cliente.setInativo(Boolean.FALSE);
            cliente.setBloqueado(Boolean.FALSE);
            cliente.setReferencia(iptReferencia.getText());
            // The default limit from the local parameters is set first. A value typed in
            // txtCredito replaces it below.
            cliente.setLimite_credito(SessaoController.parametrosLocais.getLimite_credito_ao_cadastrar_frente());
            if (cbFirma.getValue() != null) {
                if (cbFirma.getValue().getId_firma() != null) {
                    cliente.setId_firma(cbFirma.getValue().getId_firma());
                }
            }
            cliente.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
            cliente.setCartao(Boolean.FALSE);
            cliente.setCredito(BigDecimal.ZERO);
            cliente.setDt_cadastro(new Date());
            // When an IE is given, the taxpayer type is set to "1". Otherwise both fields stay as
            // they were.
            if (txtIE.getText() != null && !txtIE.getText().isEmpty()) {
                cliente.setIe(txtIE.getText());
                cliente.setTipo_contribuinte("1");

            }
            // The date is parsed only when it has exactly 10 characters in dd/MM/yyyy form, such
            // as "05/03/1990". A ParseException falls to the catch and the save is abandoned.
            if (iptDtNascimento.getText() != null && iptDtNascimento.getText().length() == 10) {
                System.out.println("DT NASCIMENTO: " + iptDtNascimento.getText());
                cliente.setDt_nascimento(new SimpleDateFormat("dd/MM/yyyy").parse(iptDtNascimento.getText()));
            }

            if (txtCredito.getText() != null && !txtCredito.getText().isEmpty()) {
                cliente.setLimite_credito(OUtils.moneyToBigDecimal(txtCredito));
            }

            // Both paths call mapearCliente again before writing. The id decides the path: it is
            // null for a new customer and set when the account closing screen supplied one.
            if (cliente.getId_cliente() == null) {
                // Cliente ainda não está no banco de dados
                insereCliente(cliente);
            } else {
                // Cliente já existe no banco de dados
                atualizaCliente(cliente);

            }
            // Only the first non-null caller is refreshed. The counter screen gets the customer
            // added to DeliveryView.clientes and selected, the tables screen reloads its
            // customers, and the customer list reloads its columns.
            if (balcaoController != null) {
                balcaoController.deliveryView.clear();
                DeliveryView.clientes.add(cliente);
                balcaoController.tblClientes.setItems(DeliveryView.clientes);
                balcaoController.tblClientes.getSelectionModel().selectFirst();
                balcaoController.deliveryView.selecionarCliente(cliente);
                if (txtFone.getText() != null && !txtFone.getText().isEmpty()) {
                    balcaoController.iptTelefone.setText(txtFone.getText());
                }


            } else if (mesasController != null) {
                mesasController.loadClientes();
            } else if (clienteController != null) {
                clienteController.carregarColunas();

            }

            // The counter overlay hides once the refresh is done. The reference is dropped here
            // and again in finally.
            if (balcaoController != null) {
                if (balcaoController.region != null) {
                    balcaoController.region.setVisible(false);
                }
            }
            if (balcaoController != null) {
                balcaoController = null;
            }

            // The deposit credit screen rebuilds its components so the new customer can be picked.
            if (depositarCreditoController != null) {
                depositarCreditoController.creditoView.initComponents();
            }

            SessaoController.windowsMensagens.info("Informativo!", "Cliente cadastrado com sucesso!");
            txtFone.clear();
            Modulo.fecharJanela(txtNome.getScene());
        } catch (
                Exception e) {
            SessaoController.windowsMensagens.error("Erro!", "Algo inesperado aconteceu ao tentar cadastrar o cliente!\nVerifique o log!");
            MetreMessage.dialogException(e, region, iptReferencia.getScene().getWindow());
            e.printStackTrace();
            LogUtils.error(e);
            Mensagem.mensagemException(e, txtNome.getScene());
        } finally {
            fechamentoContaController = null;
            balcaoController = null;
            depositarCreditoController = null;
            mesasController = null;
            cliente = null;
        }
    }

    /**
     * Copies only the fields shown on the form, with the same null-to-empty rules as
     * confirmarCadastro. Status, credit, company and dates are untouched, so a merge keeps their
     * stored values.
     */
    private void mapearCliente(Cliente cliente) {
        cliente.setNome(txtNome.getText());
        cliente.setCgcpf(txtCNPJ.getText() != null && !txtCNPJ.getText().isEmpty() ? txtCNPJ.getText() : null);
        cliente.setTipo_pessoa(txtCNPJ.getText() != null && txtCNPJ.getText().length() == 18 ? "J" : "F");
        cliente.setCep(txtCEP.getText() != null ? txtCEP.getText() : "");
        cliente.setTipo_logradouro("");
        cliente.setLogradouro(txtLogradouro.getText() != null ? txtLogradouro.getText() : "");
        cliente.setComplemento(iptComplemento.getText() != null ? iptComplemento.getText() : "");
        cliente.setNumero(txtNumero.getText() != null ? txtNumero.getText() : "");
        cliente.setContato(txtContato.getText() != null ? txtContato.getText() : "");
        cliente.setTelefone(txtFone.getText() != null ? txtFone.getText() : "");
        cliente.setEmail(txtEmail.getText() != null ? txtEmail.getText() : "");
        cliente.setReferencia(iptReferencia.getText());
        if (cbFirma.getValue() != null) {
            if (cbFirma.getValue().getId_firma() != null) {
                cliente.setId_firma(cbFirma.getValue().getId_firma());
            }
        }
    }

    @FXML
    void consultaCep(ActionEvent event) throws IOException {
        // Delegates to consultarCEP, which is also reached by pressing Enter on a 9-character CEP.
        consultarCEP();
    }

    /**
     * The DAO fills cliente with the address and its ids. The combos are then set in dependency
     * order: state, reload cities, city, reload neighborhoods, neighborhood. Any failure, such as
     * a null logradouro when nothing is found, shows the not-found alert.
     */
    public void consultarCEP() {
        try {
            SessaoController.defaultDao.clienteDao.pesquisarEnderecoPorCep(txtCEP.getText(), cliente, txtNome.getScene());
            txtLogradouro.setText(cliente.getLogradouro().toUpperCase());
            txtEstado.setValue(SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorID(cliente.getId_estado()));
            carregarCidades();
            txtCidade.setValue(SessaoController.defaultDao.enderecoDao.pesquisaCidadePorID(cliente.getId_cidade()));
            carregarBairros();
            txtBairro.setValue(SessaoController.defaultDao.enderecoDao.pesquisaBairro(cliente.getId_bairro()));
            txtNumero.requestFocus();

        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mesagemAlerta("Não foi possível encontrar o cep informado!", txtNome.getScene().getWindow());
        }
    }

    /**
     * With a city selected and the cache empty, the cache is filled once. Items are set only when
     * the counts differ, which avoids resetting the combo when they already match.
     */
    public void carregarBairros() {
        // Verifica a cidade atual do campo e compara com lista

        if (txtCidade.getValue() != null && bairros.isEmpty()) {
            bairros.addAll(SessaoController.defaultDao.enderecoDao.listarBairros(txtCidade.getValue().getId_cidade()));
            if (bairros.size() != txtBairro.getItems().size()) {
                txtBairro.setItems(bairros);
            }
        } else {
            // Lista carregada de outra cidade: recarrega os bairros
            if (!bairros.isEmpty() && !bairros.get(0).getId_cidade().equals(txtCidade.getValue().getId_cidade())) {
                bairros.clear();
                bairros.addAll(SessaoController.defaultDao.enderecoDao.listarBairros(txtCidade.getValue().getId_cidade()));
                if (bairros.size() != txtBairro.getItems().size()) {
                    txtBairro.setItems(bairros);
                }
            }
        }

    }

    /**
     * Builds a new list for the current city and selects the given neighborhood. The cached
     * bairros field is left unchanged.
     */
    public void carregarBairros(Bairro bairro) {
        final ObservableList<Bairro> bairros = FXCollections.observableArrayList();
        bairros.addAll(SessaoController.defaultDao.enderecoDao.listarBairros(txtCidade.getValue().getId_cidade()));
        txtBairro.setItems(bairros);
        txtBairro.getSelectionModel().select(bairro);
    }

    /**
     * Adds the state's cities to whatever items the combo already holds. They are sorted by
     * trimmed name with String.compareTo, so the order is case-sensitive and " Abc" sorts as
     * "Abc". It then selects the company's own city and stores that id in cliente.
     */
    public void carregarCidades() {
        final ObservableList<Cidade> cidades = FXCollections.observableArrayList();
        cidades.addAll(SessaoController.defaultDao.enderecoDao.listarCidades(txtEstado.getValue().getId_estado()));
        for (Cidade cidade : cidades.sorted((Cidade c1, Cidade c2) ->
                c1.getNome().trim().compareTo(c2.getNome().trim()))) {
            txtCidade.getItems().add(cidade);
        }
        Cidade c = SessaoController.defaultDao.cidadeService.getByID(SessaoController.empresaLogada.getId_cidade(), new Cidade());
        txtCidade.getSelectionModel().select(c);
        cliente.setId_cidade(c.getId_cidade());
    }

    /**
     * Same loading and sorting, but it sets the given city as the value and does not touch
     * cliente's city id.
     */
    public void carregarCidades(Cidade city) {
        final ObservableList<Cidade> cidades = FXCollections.observableArrayList();
        cidades.addAll(SessaoController.defaultDao.enderecoDao.listarCidades(txtEstado.getValue().getId_estado()));
        for (Cidade cidade : cidades.sorted((Cidade c1, Cidade c2) ->
                c1.getNome().trim().compareTo(c2.getNome().trim()))) {
            txtCidade.getItems().add(cidade);
        }
        txtCidade.setValue(city);
    }

    /**
     * Runs when txtCNPJ loses focus. It strips punctuation and spaces, for example
     * "123.456.789-09" becomes "12345678909" with 11 characters, which means CPF: IE is disabled
     * and birth date is enabled. Fourteen characters means CNPJ, which does the reverse. The value
     * is then reformatted and looked up for duplicates.
     */
    public void carregarEventosDeComponentes() {
        txtCNPJ.focusedProperty().addListener((ObservableValue<? extends Boolean> observable,
                                               Boolean oldValue, Boolean newValue) -> {
            if (!newValue) {
                String cpfCNPJ = txtCNPJ.getText()
                        .replace(".", "")
                        .replace("-", "")
                        .replace("/", "")
                        .trim()
                        .replace(" ", "");
                if (cpfCNPJ.length() == 11 || cpfCNPJ.length() == 11) {
                    isCPF = true;
                    txtIE.setDisable(true);
                    iptDtNascimento.setDisable(false);
                } else if (cpfCNPJ.length() == 14 || cpfCNPJ.length() == 18) {
                    isCPF = false;
                    txtIE.setDisable(false);
                    iptDtNascimento.setDisable(true);
                }


                // Only raw 11- or 14-digit values are reformatted. Other lengths keep whatever was
                // typed.
                if (cpfCNPJ.length() == 11 || cpfCNPJ.length() == 14)
                    txtCNPJ.setText(OUtils.formataCNPJeCPF(cpfCNPJ));

                // Single quotes are doubled before the value goes into the query. A match only
                // shows an alert with the existing name, and it does not block saving.
                if(!txtCNPJ.getText().isEmpty()){
                    Cliente c = SessaoController.defaultDao.clienteService.getByIDCustomQuery("SELECT * FROM cliente c WHERE c.cgcpf = '" + txtCNPJ.getText().replace("'", "''") + "'", new Cliente());
                    if(c!=null){
                        if(c.getId_cliente()!=null){
                            MetreMessage.dialogAlert("Já existe um cadastro para o CPF/CNPJ com o nome "+ c.getNome(),null,null);
                            return;
                        }
                    }
                }
            }


        });


    }


    /**
     * Same cleanup as cancelarCadastro: hides the counter overlay, drops the counter reference,
     * and closes the window.
     */
    private void fecharJanela(MouseEvent event) {

        if (balcaoController != null) {
            if (balcaoController.region != null) {
                balcaoController.region.setVisible(false);
            }
        }

        if (balcaoController != null) {
            balcaoController = null;
        }
        Modulo.fecharJanela(txtNome.getScene());
    }

    @FXML
    private void cadastrarCidade(ActionEvent event) {
        // Opens the city form owned by this window. Because that form was given this controller in
        // initialize, it can report back here.
        Modulo.novaJanela(getClass().getResource("/fxml/CadastroCidadeFXML.fxml"), txtNome.getScene().getWindow());
    }

    @FXML
    private void cadastrarBairro(ActionEvent event) {
        // Opens the neighborhood form owned by this window, in the same way.
        Modulo.novaJanela(getClass().getResource("/fxml/CadastroBairroFXML.fxml"), txtNome.getScene().getWindow());
    }

    @FXML
    private void onKeyEnterCEP(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            // The lookup runs only when the masked CEP has all 9 characters. Shorter input ignores
            // Enter.
            if (txtCEP.getText().length() == 9) {
                consultarCEP();
            }
        }
    }

    @FXML
    private void consultarPorEndereco(ActionEvent event) {
        // Registers this form so the search window can pass the chosen address back through
        // utilizarEndereco.
        ConsultaPorEnderecoController.cadastroClienteController = this;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ConsultaPorEnderecoFXML.fxml"), txtNome.getScene().getWindow());

    }

    /**
     * Finds the state by UF, then the city by name inside that state, then the neighborhood by
     * city id and name, and selects each one. A UF or city that is not found leaves estado or city
     * null, and the next lookup then throws.
     */
    public void utilizarEndereco(String cep, String logradouro, String tipo_logradouro, String bairro, String cidade, String uf) {
        Estado estado = SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorUF(uf);
        Cidade city = SessaoController.defaultDao.enderecoDao.pesquisaCidadePorNome(cidade, estado.getId_estado());
        Bairro bair = SessaoController.defaultDao.enderecoDao.pesquisaBairro(city.getId_cidade(), bairro);
        txtCEP.setText(cep);
        txtLogradouro.setText(logradouro);
        txtEstado.getSelectionModel().select(estado);
        txtCidade.getSelectionModel().select(city);
        txtBairro.getSelectionModel().select(bair);
        txtNumero.requestFocus();
    }

    @FXML
    private void keyNextInput(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            // Moves focus to CEP when Enter is pressed in the field this handler is attached to.
            txtCEP.requestFocus();
        }
    }

    /**
     * Stores the chosen city's id on cliente and replaces the neighborhood items with a new list
     * for that city. Exceptions are only printed.
     */
    @FXML
    private void onselectCity(ActionEvent event) {
        final ObservableList<Bairro> bairros = FXCollections.observableArrayList();

        try {
            if (txtCidade.getValue() != null) {
                cliente.setId_cidade(txtCidade.getValue().getId_cidade());
                if (cliente.getId_cidade() != null) {
                    bairros.addAll(SessaoController.defaultDao.enderecoDao.listarBairros(cliente.getId_cidade()));
                    txtBairro.setItems(bairros);
                } else {
                    System.out.println("NAO SELECIONOU A CIDADE");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores the state's id on cliente and replaces the city items with a list holding only the
     * company's default city. If no state is selected, the first line throws and the empty catch
     * leaves the city combo unchanged.
     */
    @FXML
    private void onSelectUF(ActionEvent event) {
        try {
            cliente.setId_estado(txtEstado.getValue().getId_estado());
            final ObservableList<Cidade> cidades = FXCollections.observableArrayList();
            if (txtEstado.getValue() != null) {
                cidades.addAll(SessaoController.defaultDao.cidadeService.getByID(SessaoController.empresaLogada.getId_cidade(), new Cidade()));
            }
            txtCidade.setItems(cidades);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the chosen neighborhood's id to cliente. Exceptions are only logged.
     */
    @FXML
    private void selectBairro(ActionEvent event) {

        try {
            if (!(txtBairro.getValue() == null) && (txtBairro.getValue() != null)) {
                cliente.setId_bairro(txtBairro.getValue().getId_bairro());
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }

    }

    /**
     * The pad read blocks, so it runs on a daemon thread, which also lets the JVM exit if it is
     * still waiting. Every UI change goes through runLater. Output of exactly 11 characters is
     * formatted as a CPF. Any other output, including a cancel message, is shown as an alert.
     */
    @FXML
    private void capturaTEFCPF(ActionEvent event) {
        threadTEF = new Thread(() -> {
            javafx.application.Platform.runLater(() -> {
                region.setVisible(true);
                labelSituacao.setText("Aguardando o CPF!");
            });
            String output = SessaoController.tef.dadosPinPad(TipoInformacao.CPF);

            if (output != null && output.length() == 11) {
                javafx.application.Platform.runLater(() -> {
                    try {

                        txtCNPJ.setText(OUtils.formataCPF(output));
                        region.setVisible(false);
                    } catch (RuntimeException e) {
                        MetreMessage.dialogAlert(e.getMessage(), null, null);
                        region.setVisible(false);
                    }
                });
            } else {
                javafx.application.Platform.runLater(() -> {
                    MetreMessage.dialogAlert(output, null, null);
                    region.setVisible(false);
                });
            }
        });
        threadTEF.setDaemon(true);
        threadTEF.start();
    }

    /**
     * The pad's cancel text is compared exactly, shown, and ends the thread. Output of 13 or 14
     * characters goes into txtFone unchanged. Anything else is shown as an alert and the overlay
     * is hidden.
     */
    @FXML
    private void capturaTEFFone(ActionEvent event) {
        threadTEF = new Thread(() -> {
            javafx.application.Platform.runLater(() -> {
                region.setVisible(true);
                labelSituacao.setText("Aguardando o Telefone!");
            });
            String output = SessaoController.tef.dadosPinPad(TipoInformacao.TELEFONE);
            System.out.println("TEF " + output);
            if ("Operação cancelada pelo pinpad.".equals(output)) {
                javafx.application.Platform.runLater(() -> {
                    MetreMessage.dialogAlert(output, null, null);
                    region.setVisible(false);
                });
                return;
            }

            if (output != null && (output.length() == 14 || output.length() == 13)) {
                javafx.application.Platform.runLater(() -> {
                    try {

                        txtFone.setText(output);
                        region.setVisible(false);
                    } catch (RuntimeException e) {
                        MetreMessage.dialogAlert(e.getMessage(), null, null);
                        region.setVisible(false);
                    }
                });
            } else {
                javafx.application.Platform.runLater(() -> {
                    MetreMessage.dialogAlert(output, null, null);
                    region.setVisible(false);
                });
            }

        });
        threadTEF.setDaemon(true);
        threadTEF.start();
    }

    /**
     * Returns true when the value is invalid, after alerting. It strips ".", "-" and "/" but not
     * spaces. For example, "12.345.678/0001-90" becomes 14 digits and is checked as a CNPJ. Empty
     * text returns false, and any other length is rejected.
     */
    public boolean CPFCNPJNAOVALIDO() {
        String cpfCNPJ = txtCNPJ.getText()
                .replace(".", "")
                .replace("-", "")
                .replace("/", "");


        if (cpfCNPJ.length() > 0 && cpfCNPJ.length() == 11) {
            if (!ValidadorCPFeCNPJ.isValidCPF(cpfCNPJ.trim())) {
                MetreMessage.dialogAlert("Informe um CPF válido!", null, txtFone.getScene().getWindow());
                return true;
            }
            return false;
        } else if (cpfCNPJ.length() > 0 && cpfCNPJ.length() == 14) {
            if (!ValidadorCPFeCNPJ.isValidCNPJ(cpfCNPJ.trim())) {
                MetreMessage.dialogAlert("Informe um CNPJ válido!", null, txtFone.getScene().getWindow());
                return true;
            }
            return false;

        } else if (cpfCNPJ.length() > 0 && cpfCNPJ.length() != 11 && cpfCNPJ.length() != 14) {
            MetreMessage.dialogAlert("Informe um CPF/CNPJ válido!", null, txtFone.getScene().getWindow());
            return true;
        }
        return false;
    }

    /**
     * Runs only for a customer that has an id. The phone comes from a query ordered by its first
     * column descending, so it takes the highest numero. Combos are selected with objects freshly
     * looked up by id. Exceptions are only printed, which can leave the form partly filled.
     */
    private void carregaDadosClienteParaEditar() {
        try {
            if (cliente.getId_cliente() != null) {
                txtNome.setText(cliente.getNome());
                String ultTelefone = "select t.numero from telefone t\n"
                        + "where t.id_telefone=" + cliente.getId_cliente() + "\n"
                        + "order by 1 desc limit 1;";
                txtFone.setText(SessaoController.defaultDao.telefoneService.CustomQueryString(ultTelefone));
                txtContato.setText(cliente.getContato());
                txtEmail.setText(cliente.getEmail());
                txtCEP.setText(cliente.getCep());
                txtLogradouro.setText(cliente.getLogradouro());
                txtNumero.setText(cliente.getNumero());
                Cidade city = SessaoController.defaultDao.enderecoDao.pesquisaCidadePorID(cliente.getId_cidade());
                Estado estado = SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorID(cliente.getId_estado());
                Bairro bair = SessaoController.defaultDao.enderecoDao.pesquisaBairro(cliente.getId_bairro());
                txtEstado.getSelectionModel().select(estado);
                txtCidade.getSelectionModel().select(city);
                txtBairro.getSelectionModel().select(bair);
                iptComplemento.setText(cliente.getComplemento());
                iptReferencia.setText(cliente.getReferencia());
                System.out.println("carreguei os dados do cliente:\n" + cliente);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Insere o cliente no banco principal e, quando a empresa usa dados seguros,
     * replica o cliente e seus telefones no banco secundário com o mesmo id.
     * Em caso de erro, o Gson é usado para registrar no log o retorno da inserção.
     *
     * @param cliente
     */
    private void insereCliente(Cliente cliente) {
        // The form fields are copied first, then the fixed defaults are applied again, because
        // mapearCliente does not set them.
        mapearCliente(cliente);
        cliente.setInativo(Boolean.FALSE);
        cliente.setBloqueado(Boolean.FALSE);
        cliente.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
        cliente.setCartao(Boolean.FALSE);
        cliente.setCredito(BigDecimal.ZERO);
        cliente.setDt_cadastro(new Date());

        // Sem limite informado, usa o limite padrão dos parâmetros locais
        if (cliente.getLimite_credito() == null) {
            cliente.setLimite_credito(SessaoController.parametrosLocais.getLimite_credito_ao_cadastrar_frente());
        }

        /*
         * Inserimos o cliente no banco principal;
         * o id retornado será usado na réplica para o outro banco de dados.
         */
        Cliente clienteCadastrado = SessaoController.defaultDao.clienteService.insert(cliente);
        // The field now holds the main database's result. A null result alerts and returns before
        // any phone is saved.
        this.cliente = clienteCadastrado;


        // Retorno nulo: alerta o usuário e interrompe a inserção
        if (clienteCadastrado == null) {
            MetreMessage.dialogAlert("O sistema não conseguiu fazer a inserção do registro do cliente!", null, btnConfirmar.getScene().getWindow());
            LogUtils.error("O Sistema não conseguiu fazer a inserção do cliente mydata " +
                    new Gson().toJson(clienteCadastrado));
            return;
        }

        Cliente c3 = null;

        //Como possuimos um retorno válido, iremos verificar sem a sessão atual possui a sincronia ativa ou n;
        if (SessaoController.empresaLogada.getDados_seguros()) {
            // The copy gets its own generated id. If that id differs, it is rewritten to the main
            // id so both databases share it. For example, main 120 and copy 87 gives "update
            // cliente set id_cliente = 120 where id_cliente = 87".
            c3 = clienteService.insert(cliente);
            if (c3 != null) {
                if (!Objects.equals(c3.getId_cliente(), clienteCadastrado.getId_cliente())) {
                    clienteService.CustomMerge("update cliente set id_cliente = " + clienteCadastrado.getId_cliente() + " where id_cliente = " + c3.getId_cliente());
                    c3.setId_cliente(clienteCadastrado.getId_cliente());

                }

            } else {
                // Falha na réplica: avisa o usuário e registra o retorno no log
                MetreMessage.dialogAlert("O sistema não conseguiu fazer a inserção do registro do cliente!", null, btnConfirmar.getScene().getWindow());
                LogUtils.error("O Sistema não conseguiu fazer a inserção do cliente chef " +
                        new Gson().toJson(c3));
            }


        }

        // The list holds at most one phone, added when txtFone text is non-null. Each phone is
        // inserted with the main id, and again under the copy's id when dados_seguros is on.
        List<Telefone> telefones = new ArrayList<>();
        if (txtFone.getText() != null) {
            telefones.add(new Telefone(txtFone.getText()));
            cliente.setTelefoneList(telefones);
        }
        for (Telefone t : telefones) {
            t.setId_cliente(clienteCadastrado.getId_cliente());
            SessaoController.defaultDao.telefoneService.insertnoreturn(t);

            if (SessaoController.empresaLogada.getDados_seguros()) {
                t.setId_cliente(c3.getId_cliente());
                telefoneService.insertnoreturn(t);
            }
        }
    }

    /**
     * Merges into the main database. A null result alerts and stops. With dados_seguros, it loads
     * the copy by the same id (insereCliente keeps the ids aligned), copies the form fields onto
     * it, and merges it. Exceptions are only printed, so confirmarCadastro carries on as if the
     * save worked.
     */
    private void atualizaCliente(Cliente cliente) {
        try {
            mapearCliente(cliente);
            Cliente cliAtualizado = SessaoController.defaultDao.clienteService.merge(cliente);
            this.cliente = cliAtualizado;

            if (cliAtualizado == null) {
                MetreMessage.dialogAlert("O sistema não conseguiu fazer a atualizar do registro do cliente!", null, btnConfirmar.getScene().getWindow());
                LogUtils.error("O Sistema não conseguiu fazer a atualização do cliente mydata " +
                        new Gson().toJson(cliAtualizado));
                return;
            }

            if (SessaoController.empresaLogada.getDados_seguros()) {
                Cliente cliReplicado = clienteService.getByID(cliAtualizado.getId_cliente(), new Cliente());
                mapearCliente(cliReplicado);
                clienteService.merge(cliReplicado);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @FXML
    public void showing(Event event) {
        // Refreshes the neighborhood cache when this handler fires, so a city changed elsewhere
        // gets its own neighborhoods before the list is used.
        carregarBairros();
    }

    @FXML
    public void show(Event event) {
    }
}
