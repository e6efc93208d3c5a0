/*
 * Drives a JavaFX screen for registering restaurant tables (Mesa): creating them, editing them,
 * deleting or deactivating them, and optionally marking them as reserved for a client. initialize
 * calls init, which loads the situation choices, the ambientes, the clients and every Mesa from
 * SessaoController.defaultDao, and wires the table to a searchable, sorted view. A double click
 * copies a row into the form through setValues. salvar copies the form back through getValues into
 * the shared mesa field, inserts or merges it, and calls init again to reload. excluir acts on
 * that same mesa field, so a row must be loaded before deleting.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Ambiente;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import jfxtras.scene.control.LocalDateTimeTextField;

public class GerenciamentoMesasController implements Initializable {

    private Ambiente ambiente;
    /**
     * Record being edited; a null id_mesa marks it as new, which decides between insert and merge
     * in salvar.
     */
    private Mesa mesa;
    final ObservableList<Ambiente> ambientes = FXCollections.observableArrayList();
    final ObservableList<String> situacoes = FXCollections.observableArrayList();
    final ObservableList<Mesa> mesas = FXCollections.observableArrayList();
    /**
     * Holds every Mesa read from the DAO and is the source list behind the FilteredList the table
     * finally displays.
     */
    private final ObservableList<Mesa> mesasFiltradas = FXCollections.observableArrayList();
    private final ObservableList<Cliente> clientes = FXCollections.observableArrayList();

    @FXML
    private TableView<Mesa> tblMesas;
    @FXML
    private TableColumn<Mesa, String> colMesa;
    @FXML
    private TableColumn<Mesa, String> colsituacao;
    @FXML
    private TextField iptNumeroMesa;
    @FXML
    private Button btnCancelar;
    @FXML
    private Button btnConfirmar;
    @FXML
    private TableColumn<Mesa, String> colAmbiente;
    @FXML
    private ChoiceBox<Ambiente> iptAmbiente;
    @FXML
    private ChoiceBox<String> iptSituacao;
    @FXML
    private CheckBox iptInativo;
    @FXML
    private AnchorPane conteudo;
    @FXML
    private TableColumn<Mesa, String> colInativo;
    @FXML
    private TableColumn<Mesa, Integer> colID;
    @FXML
    private Button btnExcluir;
    @FXML
    private TextField iptPesquisa;

    @FXML
    private Label lblData;
    @FXML
    private LocalDateTimeTextField iptData;
    @FXML
    private CheckBox cbReserva;
    @FXML
    private Button btnCadastrar1;
    @FXML
    private Label lblCliente;
    @FXML
    private ComboBox<Cliente> iptCliente;
    @FXML
    private Button btnCliente;
    @FXML
    private TextField iptTolerancia;
    @FXML
    private Label lblTolerancia;
    @FXML
    private TableColumn<Mesa, String> colReservada;
    @FXML
    private TableColumn<?, ?> colData;
    @FXML
    private TableColumn<?, ?> colHora;
    @FXML
    private TableColumn<Mesa, String> colCliente;

    @FXML
    private Button btnAbrirMenuFiscal;
    @FXML
    private HBox hBoxBotoes;

    private VBox pnlBotoes;

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(URL url, ResourceBundle rb) {
        // Runs first because it fills the choice boxes and the table that the later steps work on.
        init();
        // The fiscal menu button is shown only when a fiscal printer session exists.
        if (SessaoController.ecf == null) {
            btnAbrirMenuFiscal.setVisible(false);
        }
        registrarEventosListener();
        MaskFieldUtil.numericField(iptNumeroMesa);
        // Nine digits keeps the number parseable as an int in filtrar, since 999999999 is below
        // Integer.MAX_VALUE.
        MaskFieldUtil.maxField(iptNumeroMesa, 9);
    }

    /**
     * Resets the form state and reloads all lists; salvar calls it after each insert or merge so
     * the table reflects the stored data.
     */
    public void init() {
        this.mesa = new Mesa();
        this.ambiente = new Ambiente();
        situacoes.clear();
        situacoes.add("Aberta");
        situacoes.add("Livre");
        situacoes.add("Recebendo");
        iptSituacao.setItems(situacoes);
        initDatatable();
        this.ambientes.setAll(SessaoController.defaultDao.mesaDao.listarAmbientes());
        iptAmbiente.setItems(this.ambientes);
        MaskFieldUtil.numericField(iptNumeroMesa);
        // Checks only for null, not for an empty string, so an empty field still enables the
        // button; salvar rejects blank numbers itself.
        btnConfirmar.disableProperty().bind(iptNumeroMesa.textProperty().isNull());
        // A null value also differs from "Livre", so deleting stays disabled until a row whose
        // situation is "Livre" is loaded.
        btnExcluir.disableProperty().bind(iptSituacao.valueProperty().isNotEqualTo("Livre"));
        MaskFieldUtil.numericField(iptTolerancia);
        // Shows the reservation inputs only while the box is ticked; unticking also clears date,
        // client and tolerance so getValues stores them as null.
        cbReserva.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                lblData.setVisible(true);
                lblCliente.setVisible(true);
                iptData.setVisible(true);
                iptCliente.setVisible(true);
                btnCliente.setVisible(true);
                iptTolerancia.setVisible(true);
                lblTolerancia.setVisible(true);
            } else {
                lblData.setVisible(false);
                lblCliente.setVisible(false);
                iptData.setVisible(false);
                iptCliente.setVisible(false);
                btnCliente.setVisible(false);
                iptTolerancia.setVisible(false);
                lblTolerancia.setVisible(false);
                iptTolerancia.setText(null);
                iptData.setLocalDateTime(null);
                iptCliente.setValue(null);
            }
        });
        this.loadClientes();
        addFiltroNaTabela();
    }

    /**
     * Refills the client combo in place; public so the client registration window can refresh it
     * after adding a client.
     */
    public void loadClientes() {
        this.clientes.clear();
        this.clientes.addAll(SessaoController.defaultDao.clienteDao.listarClientes());
        iptCliente.setItems(this.clientes);
    }

    @SuppressWarnings("unchecked")
    private void initDatatable() {
        // Looks up the ambiente name through the service for each cell, showing an empty string
        // when the mesa has no ambiente.
        colAmbiente.setCellValueFactory((cellData) -> {
            return new SimpleStringProperty(cellData.getValue().getId_ambiente() == null
                    ? "" : SessaoController.defaultDao.ambienteService.getByID(cellData.getValue()
                            .getId_ambiente(), new Ambiente()).getNome_ambiente());
        });
        colMesa.setCellValueFactory(new PropertyValueFactory<>("numero_mesa"));
        colsituacao.setCellValueFactory(new PropertyValueFactory<>("situacao"));
        colInativo.setCellValueFactory(new PropertyValueFactory<>("Sinativo"));
        colID.setCellValueFactory(new PropertyValueFactory<>("id_mesa"));
        // A null reserva flag is shown as "Não", the same as false.
        colReservada.setCellValueFactory((cellData) -> {
            return new SimpleStringProperty(cellData.getValue().getReserva() != null
                    && cellData.getValue().getReserva() ? "Sim" : "Não");
        });
        colData.setCellValueFactory(new PropertyValueFactory<>("data_reserva"));
        colHora.setCellValueFactory(new PropertyValueFactory<>("hora_reserva"));
        // Resolves the reserving client's name by id for each cell, or an empty string when there
        // is none.
        colCliente.setCellValueFactory((cellData) -> {
            return new SimpleStringProperty(cellData.getValue().getId_cliente_reserva() != null
                    ? SessaoController.defaultDao.clienteService.getByID(cellData.getValue()
                    .getId_cliente_reserva(), new Cliente()).getNome() : "");
        });
        colID.setVisible(false);
        mesas.clear();
        mesas.addAll();
        this.mesasFiltradas.clear();
        // This full list is what the search filter and sorting in addFiltroNaTabela read from.
        List<Mesa> lista = SessaoController.defaultDao.mesaDao.listarTodasMesas();
        this.mesasFiltradas.addAll(lista);
        // Replaced later in init by the sorted, filtered view built in filtrar.
        tblMesas.setItems(mesas);
        // Deferred to the next pulse of the FX thread, after the columns are set up.
        Platform.runLater(() -> {
            colMesa.getStyleClass().add("colunm-center");
            colInativo.getStyleClass().add("colunm-center");
            colReservada.getStyleClass().add("colunm-center");
        });
    }

    @FXML
    private void fecharJanela(MouseEvent event) throws IOException {
        Modulo.toMesa2();
    }

    @FXML
    private void cancelar(ActionEvent event) throws IOException {
        Modulo.toMesa2();
    }

    @FXML
    private void selecionarRegistro(MouseEvent event) {
        // Only a double click with a selected row loads it; single clicks just select.
        if (tblMesas.getSelectionModel().getSelectedItem() != null && event.getClickCount() == 2) {
            this.mesa = new Mesa();
            this.mesa = tblMesas.getSelectionModel().getSelectedItem();
            setValues();
        }
    }

    @FXML
    private void salvar(ActionEvent event) throws IOException {
        // The number is required; both a new and an existing mesa pass through getValues before
        // being stored.
        if (iptNumeroMesa.getText().trim().isEmpty()) {
            Mensagem.mensagemAlerta("O número da mesa é obrigatório!");
        } else {
            getValues();
            if (mesa.getId_mesa() == null) {
                try {
                    // A lookup whose result carries an id means the number is taken, for example
                    // adding mesa 5 when mesa 5 exists shows the alert and stores nothing.
                    if (SessaoController.defaultDao.mesaDao.mesaPorNumero(mesa.getNumero_mesa()).getId_mesa() != null) {
                        Mensagem.mensagemAlerta("A mesa " + mesa.getNumero_mesa() + " já existe.\n Você não pode ter duas mesas com o mesmo número!");
                    } else {
                        SessaoController.defaultDao.mesaService.insert(mesa);
                        init();
                    }
                } catch (Exception e) {
                    SessaoController.defaultDao.mesaService.insert(mesa);
                    init();
                }
            } else {
                SessaoController.defaultDao.mesaService.merge(mesa);
                init();
            }
            // Empties the form and hides the reservation inputs so the next entry starts blank.
            iptAmbiente.getSelectionModel().clearSelection();
            iptNumeroMesa.clear();
            iptSituacao.getSelectionModel().clearSelection();
            cbReserva.setSelected(false);
            lblData.setVisible(false);
            lblCliente.setVisible(false);
            iptData.setVisible(false);
            iptCliente.setVisible(false);
            btnCliente.setVisible(false);
            iptTolerancia.setVisible(false);
            lblTolerancia.setVisible(false);
        }
    }

    @FXML
    private void cadastrarAmbiente(ActionEvent event) {
        // Gives the ambiente window a reference back to this controller before it opens.
        AmbienteController.gerenciamentoMesasController = this;
        Modulo.novaJanelaAnchor(this.getClass()
                .getResource("/fxml/AmbienteFXML.fxml"), iptAmbiente.getScene().getWindow());
    }

    @FXML
    private void excluir(ActionEvent event) {
        if (Mensagem.mensagemConfirm("Você tem certeza que deseja excluir?")) {
            // A mesa with a positive count from countMesas is only marked inactive and saved
            // instead of being removed.
            if (SessaoController.defaultDao.mesaDao.countMesas(mesa.getId_mesa()) > 0) {
                Mensagem.mensagemAlerta("Esta mesa não pode ser excluída e será somente desabilitada!");
                mesa.setInativo(Boolean.TRUE);
                SessaoController.defaultDao.mesaDao.salvar(mesa);
            } else {
                SessaoController.defaultDao.mesaDao.excluirMesa(mesa.getId_mesa());
            }
        }
    }

    /**
     * Copies the form into the mesa field; the order matters because the reserva step overrides
     * the situation set just before it.
     */
    public void getValues() {
        mesa.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
        if (iptAmbiente.getValue() != null) {
            mesa.setId_ambiente(iptAmbiente.getValue().getId_ambiente());
        } else {
            // Falls back to the first listed ambiente, so when none is chosen the ambiente list
            // must not be empty.
            mesa.setId_ambiente(iptAmbiente.getItems().get(0).getId_ambiente());
        }
        mesa.setInativo(iptInativo.isSelected());
        mesa.setNumero_mesa(iptNumeroMesa.getText());
        // New mesas always start as "Livre", and only existing ones take the situation from the
        // choice box.
        if (mesa.getId_mesa() == null) {
            mesa.setSituacao("Livre");
        } else {
            mesa.setSituacao(iptSituacao.getValue());
        }
        mesa.setReserva(cbReserva.isSelected());
        // A reservation forces "Aberta", for example a new mesa with the box ticked is stored as
        // "Aberta" rather than "Livre".
        if (mesa.getReserva()) {
            mesa.setSituacao("Aberta");
        }
        if (iptData.getLocalDateTime() != null) {
            mesa.setData_reserva(DataUtil.asDate(iptData.getLocalDateTime()));
            // The date and the time are both taken from the single date-time field.
            mesa.setHora_reserva(OUtils.formataHora(DataUtil.asDate(iptData.getLocalDateTime())));
        } else {
            mesa.setData_reserva(null);
        }
        if (iptCliente.getValue() != null) {
            mesa.setId_cliente_reserva(iptCliente.getValue().getId_cliente());
        } else {
            mesa.setId_cliente_reserva(null);
        }
        if (iptTolerancia.getText() != null && !iptTolerancia.getText().isEmpty()) {
            // The numeric mask on this field is what keeps parseInt from failing on letters.
            mesa.setTempo_tolerancia(Integer.parseInt(iptTolerancia.getText()));
        } else {
            mesa.setTempo_tolerancia(null);
        }
    }

    /**
     * Fills the form from the mesa field; optional reservation values are written only when the
     * mesa has them.
     */
    public void setValues() {
        iptAmbiente.setValue(mesa.getAmbiente());
        iptInativo.setSelected(mesa.getInativo());
        iptNumeroMesa.setText(mesa.getNumero_mesa().toString());
        iptSituacao.setValue(mesa.getSituacao());
        cbReserva.setSelected(mesa.getReserva());
        if (mesa.getData_reserva() != null) {
            iptData.setLocalDateTime(DataUtil.asLocalDateTime(mesa.getData_reserva()));
        }
        if (mesa.getId_cliente_reserva() != null) {
            iptCliente.setValue(SessaoController.defaultDao.clienteService.getByID(mesa.getId_cliente_reserva(), new Cliente()));
        }
        if (mesa.getTempo_tolerancia() != null) {
            iptTolerancia.setText(mesa.getTempo_tolerancia().toString());
        }
    }

    /**
     * Rebuilds mesasFiltradas from mesas using matchesFilter, then forces the table to sort again.
     */
    private void updateFilteredData() {
        this.mesasFiltradas.clear();
        this.mesas.stream()
                .filter(p -> matchesFilter(p))
                .forEach(p -> this.mesasFiltradas.add(p));
        // Must re-sort table after items changed
        reapplyTableSortOrder();
    }

    /**
     * Matches the search text case-insensitively against the number, the name or the situation; an
     * empty search matches every mesa.
     */
    private boolean matchesFilter(Mesa person) {
        String filterString = iptPesquisa.getText();
        if (filterString == null || filterString.isEmpty()) {
            // No filter --> Add all.
            return true;
        }
        String lowerCaseFilterString = filterString.toLowerCase();

        if (person.getNumero_mesa().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        } else if (person.getNome() != null && person.getNome().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        } else if (person.getSituacao().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        return false; // Does not match
    }

    /**
     * Clearing and re-adding the same sort columns makes the TableView apply its sort again to the
     * changed items.
     */
    private void reapplyTableSortOrder() {
        ArrayList<TableColumn<Mesa, ?>> sortOrder = new ArrayList<>(tblMesas.getSortOrder());
        tblMesas.getSortOrder().clear();
        tblMesas.getSortOrder().addAll(sortOrder);
    }

    private void registrarEventosListener() {
        // Deferred because the root node has no scene yet while initialize runs; Escape then
        // returns to the Mesa2 screen.
        Platform.runLater(() -> {
            conteudo.getScene().getAccelerators()
                    .put(new KeyCodeCombination(KeyCode.ESCAPE, new KeyCombination.Modifier[0]),
                            () -> {
                                Modulo.toMesa2();
                            });
        });
    }

    /**
     * Resets the form and reloads every list through init.
     */
    private void novo(ActionEvent event) {
        init();
    }

    @FXML
    private void cadastrarCliente(ActionEvent event) {
        // Lets the client window call back into this controller, for example to reload the client
        // combo.
        CadastroClienteController.mesasController = this;
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/CadastroClienteFXML.fxml"),
                iptAmbiente.getScene().getWindow());
    }

    @FXML
    private void abrirMenuFiscal(ActionEvent event) {
        Modulo.toMenuFiscal();
    }

    @FXML
    private void filtraNaTabela(KeyEvent event) {
    }

    private void addFiltroNaTabela() {
        // Starts by accepting every mesa; each change to the search text swaps in a new predicate.
        FilteredList<Mesa> filtro = new FilteredList(mesasFiltradas, p -> true);
        iptPesquisa.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            filtro.setPredicate(m -> {
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }
                String lowerCaseFilter = newValue.toLowerCase();
                // Only the table number is searched here; the text is lowercased, which makes no
                // difference for digits.
                if (m.getNumero_mesa().contains(lowerCaseFilter)) {
                    return true;
                }
                return false;
            });
        });
        this.filtrar(filtro);
    }

    private void filtrar(FilteredList produtosFiltrados) {
        // The sorted view follows the table's header comparator, and the outer sorted call orders
        // rows by numeric table number.
        SortedList<Mesa> mesasOrdenadas = new SortedList(produtosFiltrados);
        mesasOrdenadas.comparatorProperty().bind(tblMesas.comparatorProperty());
        // Numeric order puts "9" before "10", unlike string order, and parseInt expects every
        // stored numero_mesa to be digits only.
        tblMesas.setItems(mesasOrdenadas.sorted(Comparator.comparingInt(m -> Integer.parseInt(m.getNumero_mesa()))));
    }
}
