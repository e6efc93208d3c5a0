/*
 * Lets the user search active clients of the logged-in company and hand the chosen one to
 * whichever screen opened this one. Callers set one of the static controller references (or
 * `type`) before loading the view. `selecionarCliente` then routes the client to the first
 * non-null reference in a fixed order. Searches run SQL through `SessaoController.defaultDao` and
 * fill the table, whose cells are built by `carregarColunas`. Closing, by button, Escape or after
 * a selection, clears the static references so the next opening starts with no leftover caller.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Firma;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.service.PedidoService;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * FXML Controller class
 */
public class ClienteController implements Initializable {

    /**
     * Caller references shared through static fields. Which one is non-null decides where a
     * selected client is sent and how the window closes.
     */
    public static AdiantamentoController adiantamentoController;
    public static FechamentoContaController fechamentoContaController;
    public static DepositarCreditoController depositarCreditoController;
    /**
     * In `fecharTela`, the values "1" and "2" close this as a window instead of returning home. In
     * `selecionarCliente`, they also hand the client to `fechamentoContaController`.
     */
    public static String type = "";

    /**
     * Backing list of the table, cleared and refilled on every search.
     */
    private final ObservableList<Cliente> clientesData = FXCollections.observableArrayList();
    private final ObservableList<Cliente> clientesFiltrados = FXCollections.observableArrayList();
    private List<Cliente> clientes = new ArrayList<>();
    /**
     * Current choice, read by `selecionarCliente`. Clicks and key events update it, and each
     * search resets it to a blank `Cliente`.
     */
    private Cliente cliente;

    public static PedidoBalcaoController balcaoController;

    public static HomeController homeController;

    @FXML
    public AnchorPane conteudo;

    @FXML
    public AnchorPane cliente_conteudo;

    @FXML
    private TableView<Cliente> tblCliente;

    @FXML
    private TableColumn<Cliente, Integer> colCodigo;

    @FXML
    private TableColumn<Cliente, VBox> colNome;

    @FXML
    private TableColumn<Cliente, VBox> colFone;

    @FXML
    private TableColumn<Cliente, String> colEndereco;

    @FXML
    private Button btnConsumidorFinal;

    @FXML
    private Button btnOK;
    
    @FXML
     private Button btnFechar;
    
    @FXML
    private VBox gridd;

    @FXML
    private TextField iptFiltro;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // An empty filter makes `carregaClientes` do nothing. The table therefore starts empty,
        // and column factories are bound only on the first search.
        carregaClientes("");

        // Registers this instance so the registration screen can reach back to it.
        CadastroClienteController.clienteController = this;
        registrarEsc();

        if (!"1".equals(type)) {
            if ("2".equals(type)) {

            }
        }

        if (balcaoController != null) {

        }

        // When the delivery view of the counter screen opened this without account closing, the
        // final-consumer shortcut is hidden.
        if (fechamentoContaController == null && balcaoController != null && balcaoController.deliveryView != null) {
            btnConsumidorFinal.setVisible(false);
        }

        // Deferred so the focus request runs after the scene is shown.
        Platform.runLater(iptFiltro::requestFocus);
    }

    // Escapa caracteres especiais para uso dentro de literal SQL
    private static String escaparSql(String value) {
        // Doubles backslashes and single quotes, so O'Neil becomes O''Neil and a\b becomes a\\b
        // before being placed inside a quoted literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private void carregaClientes(String value) {

        if (!value.isEmpty()) {

            String filtro = escaparSql(value);
            // The filter is matched as a substring against name, id, cgcpf and logradouro, and
            // exactly against codigo_custom. Only active, non-card clients of the logged company
            // are returned, at most 300 rows.
            String sql = "select * from cliente "
                    + "where inativo = 0 and "
                    + "(nome like '%" + filtro + "%' or id_cliente like '%" + filtro + "%'  or cgcpf like '%" + filtro + "%' or codigo_custom = '" + filtro + "' or logradouro like '%" + filtro + "%') "
                    + "and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " "
                    + "and cartao = 0 limit 300";
            System.out.println("SQL: " + sql);
            clientes = SessaoController.defaultDao.clienteService.customSelect(sql, new Cliente());
            // Each client costs three more queries: its phones joined by newlines (two numbers
            // show as two lines in the phone column), the state abbreviation and the city name.
            clientes.forEach(clie -> {
                clie.setTelefone(SessaoController.defaultDao.telefoneService.customSelect("select * from telefone where id_cliente = " + clie.getId_cliente(), new Telefone())
                        .stream().map(f -> f.getNumero()).collect(Collectors.joining("\n"))
                );

                // set estado
                clie.setEstado(SessaoController.defaultDao.estadoService.CustomQueryString("select uf from estado where id_estado = " + clie.getId_estado()));

                // Set cidade
                clie.setCidade(SessaoController.defaultDao.cidadeService.CustomQueryString("select nome from cidade where id_cidade = " + clie.getId_cidade()));
            });
            clientesData.clear();
            clientesData.addAll(clientes);
            tblCliente.setItems(clientesData);
            // Cell factories are reattached after each load.
            carregarColunas();
            // Row 0 gets selected below, but `cliente` stays blank until a click or key event
            // reads the selection.
            cliente = new Cliente();
            if (!tblCliente.getItems().isEmpty()) {
                tblCliente.getSelectionModel().select(0);
            }
        }
    }

    @FXML
    private void fecharTelaCliente(ActionEvent event) throws IOException {
        // When opened from the advance-payment screen, its form and payment combo are cleared and
        // both related references dropped before closing.
        if (adiantamentoController != null) {
            adiantamentoController.limpar();
            adiantamentoController.cbFormaRecebimento.setValue(null);
            adiantamentoController.cbFormaRecebimento.hide();
            adiantamentoController = null;
            fechamentoContaController = null;
            fecharTela();

        } else {
            fecharTela();
        }
    }

    @FXML
    private void novoCliente(ActionEvent event) throws IOException {

        // Opens the registration form as a decorated window owned by this one.
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/CadastroClienteFXML.fxml"), btnFechar.getScene().getWindow());
    }

    @FXML
    private void selecionarConsumidorFinal(ActionEvent event) throws IOException {

        // Only the first non-null caller is served. For account closing, the current table's order
        // is saved with the final consumer and the closing screen is reloaded.
        if (fechamentoContaController != null) {
            Pedido pedido = PedidoService.getPedido(SessaoController.mesaCorrente.getPedido_corrente());
            pedido.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
            SessaoController.mesaCorrente.setPedido(SessaoController.defaultDao.pedidoDao.Salvar(pedido));
            fechamentoContaController.init();
            fecharTelaCliente(event);
        } else if (AppControllerController.importarNFCEController != null) {
            AppControllerController.importarNFCEController.carregaClienteSelecionado(SessaoController.consumidorFinal);
            fecharTelaCliente(event);
        } else if (AppControllerController.notaSerieDController != null) {
            AppControllerController.notaSerieDController.carregaClienteSelecionado(SessaoController.consumidorFinal);
            fecharTelaCliente(event);
        }

        // These references are cleared whether or not any branch matched.
        AppControllerController.importarNFCEController = null;
        AppControllerController.notaSerieDController = null;
        balcaoController = null;
        homeController = null;
        fechamentoContaController = null;
    }

    @FXML
    private void ConfirmarSelecao(ActionEvent event) throws IOException {
        selecionarCliente();
    }

    private void selecionarCliente() throws IOException {
        // A blocked client stops here, before any order or caller is touched.
        if (cliente.getBloqueado()) {
            Mensagem.mensagemAlerta("Este cliente está bloqueado para vendas!");
            return;
        }
        // When a table is active, the current order is reloaded from the database so the branches
        // below work on its saved state.
        if (SessaoController.mesaCorrente != null) {
            SessaoController.pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(SessaoController.mesaCorrente.getPedido_corrente(), new Pedido());
        }
        // Dispatch order is counter, advance payment, NFC-e import, series D note, client receipt,
        // credit deposit, then the default. The first non-null reference wins.
        if (balcaoController != null) {
            balcaoController.deliveryView.selecionarCliente(cliente);
            // The counter screen receives the client, its phone text and a one-row client table
            // with that row selected.
            balcaoController.iptTelefone.setText(cliente.getTelefone());
            // Carrega o cliente
            ObservableList<Cliente> clies = FXCollections.observableArrayList();
            clies.add(cliente);
            balcaoController.tblClientes.setItems(clies);
            balcaoController.tblClientes.getSelectionModel().selectFirst();
            fecharTelaCliente(new ActionEvent());
        } else if (adiantamentoController != null) {
            // The client id is written to the table's order, the current order and the advance's
            // order. It is set before `selecionaForma` runs and again afterwards.
            adiantamentoController.fechamentoContaController = this.fechamentoContaController;

            SessaoController.mesaCorrente.setPedido(SessaoController.pedidoCorrente);
            SessaoController.pedidoCorrente.setId_cliente(cliente.getId_cliente());
            SessaoController.mesaCorrente.getPedido().setId_cliente(this.cliente.getId_cliente());
            // Define o cliente para o pagamento
            adiantamentoController.pedido.setId_cliente(cliente.getId_cliente());
            SessaoController.isSelectedCliente = true;
            adiantamentoController.selecionaForma();

            SessaoController.pedidoCorrente.setId_cliente(cliente.getId_cliente());
            adiantamentoController.pedido.setId_cliente(cliente.getId_cliente());
            Modulo.fecharJanela(btnFechar.getScene());
        } else if (AppControllerController.importarNFCEController != null) {
            AppControllerController.importarNFCEController.carregaClienteSelecionado(cliente);
            fecharTelaCliente(new ActionEvent());
        } else if (AppControllerController.notaSerieDController != null) {
            AppControllerController.notaSerieDController.carregaClienteSelecionado(cliente);
            fecharTelaCliente(new ActionEvent());
        } else if (AppControllerController.recebimentoClienteView != null) {
            AppControllerController.recebimentoClienteView.carregaClienteSelecionado(cliente);
            fecharTelaCliente(new ActionEvent());
        } else if (depositarCreditoController != null) {
            depositarCreditoController.cliente = cliente;
            depositarCreditoController.init();
            fecharTelaCliente(new ActionEvent());
            
        } else {
            // Default path: the current order is saved with the client and the returned instance
            // replaces `pedidoCorrente` and the table's order.
            SessaoController.pedidoCorrente.setId_cliente(cliente.getId_cliente());
            SessaoController.pedidoCorrente = SessaoController.defaultDao.pedidoDao.Salvar(SessaoController.pedidoCorrente);
            SessaoController.mesaCorrente.setPedido(SessaoController.pedidoCorrente);

            // Types "1" and "2" differ only in passing the scene or the window to `fecharJanela`.
            // Both then give the client to the account-closing screen and clear its `situacao`.
            if (type == "1") {
                Modulo.fecharJanela(btnFechar.getScene());
                fechamentoContaController.carregarDadosParaCliente(cliente);
                fechamentoContaController.situacao = "";
                fecharTelaCliente(new ActionEvent());
            } else if (type == "2") {
                Modulo.fecharJanela(btnOK.getScene().getWindow());
                fechamentoContaController.carregarDadosParaCliente(cliente);
                fechamentoContaController.situacao = "";
                fecharTelaCliente(new ActionEvent());

            } else {
                // Any other type drops all caller references and returns to the home view.
                fechamentoContaController = null;
                adiantamentoController = null;
                depositarCreditoController = null;
                balcaoController = null;
                homeController = null;
                Modulo.toHome2();
            }
        }
    }

    @FXML
    private void selecionarClienteNaTabela(MouseEvent event) throws IOException {

        // A single click records the row and enables OK. A double click also confirms the
        // selection.
        if (tblCliente.getSelectionModel().getSelectedItem() != null) {
            cliente = tblCliente.getSelectionModel().getSelectedItem();
            System.out.println("CLIENTE: " + tblCliente.getSelectionModel().getSelectedItem());
            btnOK.setDisable(false);
        }
        if (tblCliente.getSelectionModel().getSelectedItem() != null) {
            if (event.getClickCount() == 2) {
                cliente = tblCliente.getSelectionModel().getSelectedItem();
                System.out.println("cliente BLOQ " + cliente.getBloqueado());
                selecionarCliente();
            }
        }
    }

    public void carregarColunas() {

        colCodigo.setCellValueFactory(new PropertyValueFactory<>("id_cliente"));

        // Builds the name cell: the bold name, then a row with the cgcpf at reduced opacity when
        // non-empty and a green pill with the firm description when `id_firma` is set. The firm
        // lookup queries the database each time the cell value is built.
        colNome.setCellValueFactory((cellData) -> {
            Cliente c = (Cliente) cellData.getValue();

            VBox vb = new VBox();
            vb.setSpacing(1);
            Label nome = new Label(c.getNome());
            nome.setStyle("-fx-font-weight: bold; -fx-font-size: 15px");
            HBox secondRow = new HBox();
            secondRow.setSpacing(10);
            secondRow.setAlignment(Pos.CENTER_LEFT);
            if (c.getCgcpf() != null && !c.getCgcpf().isEmpty()) {
                Label cpf = new Label(cellData.getValue().getCgcpf());
                cpf.setStyle("-fx-font-size: 12px");
                cpf.setOpacity(0.6);
                secondRow.getChildren().add(cpf);
            }

            if (c.getId_firma() != null) {
                String firma = SessaoController.defaultDao.firmaSevice.getByID(c.getId_firma(), new Firma()).getDescricao();
                Label label = new Label(firma);
                label.setStyle("-fx-font-size: 10px; -fx-background-color:   #4CAF50; -fx-text-fill: white; -fx-fill: white;  -fx-background-radius: 20px; -fx-border-radius: 20px; -fx-padding: 5px 10px 5px 10px;");
                secondRow.getChildren().add(label);
            }

            vb.getChildren().add(nome);
            vb.getChildren().add(secondRow);

            return new SimpleObjectProperty(vb);
        });

        // Wraps the newline-joined phone text from the search in a `VBox`, so each number appears
        // on its own line.
        colFone.setCellValueFactory((cellData) -> {
            Cliente c = (Cliente) cellData.getValue();
            VBox vb = new VBox();
            Label label = new Label(c.getTelefone());
            vb.getChildren().add(label);
            return new SimpleObjectProperty(vb);
        });

        // Address text comes from the client DAO, built from the row's `Cliente`.
        colEndereco.setCellValueFactory(cellData -> {

            return new SimpleStringProperty(SessaoController.defaultDao.clienteDao.montarEnderecoCliente(cellData.getValue()));
        });
    }

    private void registrarEsc() {
        // Only direct children of `conteudo` get the handler. Escape pressed inside them reaches
        // it as the key event bubbles up.
        conteudo.getChildren().stream()
                .forEach(n -> n.setOnKeyPressed((KeyEvent event) -> {
                    if (event.getCode() == KeyCode.ESCAPE) {
                        fecharTela();
                    }
                }));
    }

    public void fecharTela() {
        // Counter callers close the window. Account closing with `situacao` "1", or type "1" or
        // "2", also close it. An advance caller only drops references, and anything else goes
        // home. If `fechamentoContaController` is null when its `situacao` is read, the resulting
        // `NullPointerException` is caught and the window is closed instead.
        try {
            if (balcaoController != null) {
                Modulo.fecharJanela(btnFechar.getScene());
            } else if ("1".equals(fechamentoContaController.situacao) || "1".equals(type) || "2".equals(type)) {
                Modulo.fecharJanela(btnFechar.getScene());
            } else if (adiantamentoController != null) {
                adiantamentoController = null;
                fechamentoContaController = null;
            } else {
                Modulo.toHome2();
            }

        } catch (NullPointerException e) {
            Modulo.fecharJanela(btnFechar.getScene());
        }
        // All caller references are cleared after closing, whichever branch ran.
        fechamentoContaController = null;
        adiantamentoController = null;
        depositarCreditoController = null;
        balcaoController = null;
        fechamentoContaController = null;
        adiantamentoController = null;
        depositarCreditoController = null;
        balcaoController = null;
        homeController = null;
    }

    @FXML
    private void enterPesquisa(KeyEvent event){
        // Enter searches again unless the selected row's name contains the typed text, which is a
        // case-sensitive check. With "MARIA SILVA" selected, typing "MARIA" confirms that client,
        // while "JOAO" runs a new search.
        if (event.getCode() == KeyCode.ENTER) {
            if (tblCliente.getSelectionModel().getSelectedItem() == null) {
                carregaClientes(iptFiltro.getText());
            } else if (!tblCliente.getSelectionModel().getSelectedItem().getNome().contains(iptFiltro.getText())) {
                carregaClientes(iptFiltro.getText());
            } else {
                try {
                    cliente = tblCliente.getSelectionModel().getSelectedItem();
                    selecionarCliente();
                } catch (Exception e) {
                    // Errors from the selection are logged, not propagated, so the key handler
                    // does not fail.
                    LogUtils.error(e);
                }
            }
        }else if(event.getCode().equals(KeyCode.DOWN)){
            // Down arrow in the filter field moves focus to the table and selects its first row as
            // the current client.
            if (tblCliente.getItems().size() > 0) {
                tblCliente.requestFocus();
                tblCliente.getSelectionModel().select(tblCliente.getItems().get(0));
                cliente = tblCliente.getSelectionModel().getSelectedItem();
            }
        }
    }

    @FXML
    private void pesquisar(ActionEvent event) {
        carregaClientes(iptFiltro.getText());
    }

    @FXML
    private void mudarSelecao(KeyEvent event) throws IOException {
        if (event.getCode().equals(KeyCode.DOWN)) {
            if (tblCliente.getItems().size() > 0) {
                tblCliente.requestFocus();
                // With nothing selected the index is -1, so the lookup below checks row 0.
                int indiceAtual = tblCliente.getSelectionModel().getSelectedIndex();
                System.out.println("INDEX " + indiceAtual);
                try {
                    // Reading the next row only tests whether one exists. `cliente` takes the row
                    // selected before this handler returns, and on the last row the out-of-bounds
                    // exception is swallowed.
                    if (tblCliente.getItems().get(indiceAtual+1) != null) {
                        System.out.println("INDICE " + tblCliente.getSelectionModel().getSelectedIndex());
                        cliente = tblCliente.getSelectionModel().getSelectedItem();
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
        } else if (event.getCode().equals(KeyCode.ENTER)) {
            // Enter on the table confirms the selected row, running the same checks and dispatch
            // as the OK button.
            if (tblCliente.getSelectionModel().getSelectedItem() != null) {
                cliente = (Cliente) tblCliente.getSelectionModel().getSelectedItem();
                selecionarCliente();
            }
        }
    }

}
