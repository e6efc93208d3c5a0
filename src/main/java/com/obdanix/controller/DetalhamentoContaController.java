/*
 * Lists orders found in a chosen period so the user can review them and open one in detail.
 * initialize binds tblContas to the shared contas list, wires one cell factory per column and
 * fills in a default period and type filter. pesquisar turns the period, account number and type
 * filter into one SQL query, maps the rows to DetalheConta and replaces the contents of contas. A
 * double-click loads the full Pedido and its Mesa into the static fields of DetalheContaController
 * before it opens the detail window, so that window finds them when it loads.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.DetalheConta;
import com.obdanix.service.MesaService;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import jfxtras.scene.control.LocalDateTimeTextField;

import org.sql2o.Connection;

public class DetalhamentoContaController implements Initializable {

    /**
     * Backs cbTipo; pesquisar compares the selected item against these exact strings, so a label
     * changed here must also change there.
     */
    public final ObservableList<String> tipos = FXCollections.observableArrayList();
    /**
     * One list shared with tblContas for the controller's life; pesquisar refills it in place
     * instead of replacing it.
     */
    public final ObservableList<DetalheConta> contas = FXCollections.observableArrayList();


    @FXML
    private TextField iptConta;

    @FXML
    private Button btnPesquisarConta;

    @FXML
    private TableColumn<DetalheConta, VBox> colConta;

    @FXML
    private TableColumn<DetalheConta, VBox> colAberturaFechamento;

    @FXML
    private TableColumn<DetalheConta, VBox> colCliente;

    @FXML
    private TableColumn<DetalheConta, VBox> colDescontoAcrescimo;

    @FXML
    private TableColumn<DetalheConta, VBox> colServicoCouvert;

    @FXML
    private TableColumn<DetalheConta, VBox> colTotalRecebido;

    @FXML
    private TableView<DetalheConta> tblContas;

    @FXML
    private AnchorPane conteudo;

    @FXML
    private LocalDateTimeTextField iptPeriodoInicial;

    @FXML
    private LocalDateTimeTextField iptPeriodoFinal;

    @FXML
    private ComboBox<String> cbTipo;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Each column gets its factory once, before any rows arrive, so every row is rendered the
        // same way.
        carregarColunas();
        tblContas.setItems(contas);
        // The search button stays disabled while either period field is null, so pesquisar only
        // runs through the button when both dates exist.
        btnPesquisarConta.disableProperty().bind(Bindings.isNull(iptPeriodoInicial.localDateTimeProperty()).or(Bindings.isNull(iptPeriodoFinal.localDateTimeProperty())));

        // With no open cash register id, the period runs from OUtils.addDia(now, -1) to
        // OUtils.addDia(now, 0); otherwise it runs from the register's date to the current moment.
        if (SessaoController.caixaCorrente.getId_caixa() == null) {
            iptPeriodoInicial.setLocalDateTime(DataUtil.asLocalDateTime(OUtils.addDia(new Date(), -1)));
            iptPeriodoFinal.setLocalDateTime(DataUtil.asLocalDateTime(OUtils.addDia(new Date(), 0)));
        } else {
            iptPeriodoInicial.setLocalDateTime(DataUtil.asLocalDateTime(SessaoController.caixaCorrente.getDt_caixa()));
            iptPeriodoFinal.setLocalDateTime(DataUtil.asLocalDateTime(new Date()));
        }
        tipos.addAll("Todos", "Mesas", "Balcão", "Delivery");
        cbTipo.setItems(tipos);
        cbTipo.getSelectionModel().select("Todos");
    }

    /**
     * Every factory builds a new VBox of stacked labels for each cell request, reading values that
     * sql2o mapped from the query's column aliases.
     */
    public void carregarColunas() {
        colConta.setCellValueFactory(param -> {

            VBox vb = new VBox();
            Label lblConta = new Label(param.getValue().getConta());
            // The password is added only when present, e.g. account "12" with password "7" shows
            // "12 | Senha: 7".
            if (param.getValue().getSenha() != null) {
                lblConta.setText(param.getValue().getConta() + " | Senha: " + param.getValue().getSenha());
            }

            Label lblSituacao = new Label(param.getValue().getSituacao());
            Label tipo = new Label();

            // The codes M, B and D become readable labels; a null or any other code leaves the
            // type label empty.
            if (null != param.getValue().getTipo()) {
                switch (param.getValue().getTipo()) {
                    case "M":
                        tipo.setText("Mesa");
                        break;
                    case "B":
                        tipo.setText("Balcão");
                        break;
                    case "D":
                        tipo.setText("Delivery");
                        break;
                }
            }

            // "Finalizado" and "Cancelado" each get their own bold color; every other situation
            // value shares a third one.
            if (param.getValue().getSituacao().equals("Finalizado")) {
                lblSituacao.setStyle("-fx-text-fill:#4CAF50; -fx-font-weight: bold");
            } else if (param.getValue().getSituacao().equals("Cancelado")) {
                lblSituacao.setStyle("-fx-text-fill:#F44336; -fx-font-weight: bold");

            } else {
                lblSituacao.setStyle("-fx-text-fill:#2196F3; -fx-font-weight: bold");
            }
            tipo.setStyle("-fx-text-fill:white; -fx-font-weight: bold");

            vb.getChildren().addAll(lblConta, lblSituacao, tipo);

            return new SimpleObjectProperty<>(vb);
        });

        colAberturaFechamento.setCellValueFactory(param -> {

            VBox vb = new VBox();
            // Opening time sits above closing time, both formatted by the same DataUtil method.
            Label abertura = new Label(DataUtil.toDateYYYYMMDDHHMMSS(param.getValue().getAbertura()));
            Label fechamento = new Label(DataUtil.toDateYYYYMMDDHHMMSS(param.getValue().getFechamento()));

            vb.getChildren().addAll(abertura, fechamento);

            return new SimpleObjectProperty<>(vb);
        });

        colCliente.setCellValueFactory(param -> {

            VBox vb = new VBox();
            // The client is looked up by id each time this cell's value is requested, so
            // re-rendering a row repeats the lookup.
            Cliente cliente = SessaoController.defaultDao.clienteService.getByID(param.getValue().getCliente(), new Cliente());
            Label nome = new Label(cliente.getNome());
            Label cgc = new Label(cliente.getCgcpf());

            vb.getChildren().addAll(nome, cgc);

            return new SimpleObjectProperty<>(vb);
        });

        colDescontoAcrescimo.setCellValueFactory(param -> {

            VBox vb = new VBox();
            // The prefixes mark direction: the discount shows with "- " and the surcharge with "+
            // ", each over the same currency formatting.
            Label desconto = new Label("- " + OUtils.formataParaMoeda(param.getValue().getDesconto()));
            Label acrescimo = new Label("+ " + OUtils.formataParaMoeda(param.getValue().getAcrescimo()));

            vb.getChildren().addAll(desconto, acrescimo);

            return new SimpleObjectProperty<>(vb);
        });

        colServicoCouvert.setCellValueFactory(param -> {

            VBox vb = new VBox();
            // Service fee is shown above the cover charge.
            Label servico = new Label(OUtils.formataParaMoeda(param.getValue().getTaxaServico()));
            Label couvert = new Label(OUtils.formataParaMoeda(param.getValue().getCouvert()));

            vb.getChildren().addAll(servico, couvert);

            return new SimpleObjectProperty<>(vb);
        });

        colTotalRecebido.setCellValueFactory(param -> {

            VBox vb = new VBox();
            // Order total is shown above the amount received.
            Label total = new Label(OUtils.formataParaMoeda(param.getValue().getTotal()));
            Label recebido = new Label(OUtils.formataParaMoeda(param.getValue().getRecebido()));

            vb.getChildren().addAll(total, recebido);

            return new SimpleObjectProperty<>(vb);
        });

        //Centralizar a coluna da conta
        Platform.runLater(() -> colConta.getStyleClass().add("colunm-center"));

    }

    /**
     * Runs a fresh query each time and shows only its result; earlier results are dropped.
     */
    @FXML
    private void pesquisar(ActionEvent event) {

        StringBuilder where = new StringBuilder();
        // Both dates are turned into SQL-formatted text and later put between single quotes in the
        // query.
        String dataInicio = DataUtil.toDateYYYYMMDDHHMMSSSQL(DataUtil.asDate(iptPeriodoInicial.getLocalDateTime()));
        String dataFim = DataUtil.toDateYYYYMMDDHHMMSSSQL(DataUtil.asDate(iptPeriodoFinal.getLocalDateTime()));

        //Apenas números são aceitos no filtro da conta
        if (!iptConta.getText().isEmpty() && iptConta.getText().matches("\\d+")) {
            where.append(" and m.numero_mesa = ").append(iptConta.getText());
        }


        if (!cbTipo.getSelectionModel().getSelectedItem().equals("Todos")) {
            String tipo = "";
            if (cbTipo.getSelectionModel().getSelectedItem().equals("Mesas")) {
                where.append(" and p.tipo_pedido =  'M'");
            } else if (cbTipo.getSelectionModel().getSelectedItem().equals("Balcão")) {
                where.append(" and p.tipo_pedido =  'B'");
            } else if (cbTipo.getSelectionModel().getSelectedItem().equals("Delivery")) {
                where.append(" and p.tipo_pedido =  'D'");
            }

        }


        // Each column alias matches a DetalheConta property so sql2o can map it by name. Orders
        // that opened on or after the start are kept if they closed by the end or are still open
        // (null closing), e.g. an order opened inside the period but not yet closed still appears.
        String sql = "select m.numero_mesa as conta, p.id_pedido as pedido, p.dt_abertura as abertura,\n"
                + "p.dt_fechamento as fechamento, p.id_cliente cliente, p.desconto desconto, p.acrescimo, "
                + "p.taxa_servico taxaServico, p.couvert, p.total_pedido total, p.valor_recebido recebido, "
                + "p.situcao situacao, p.tipo_pedido tipo,p.senha\n"
                + " from pedido p, mesa m, cliente c where p.id_mesa = m.id_mesa "
                + "and c.id_cliente = p.id_cliente "
                + "and  p.dt_abertura >=  " + "'" + dataInicio + "'" + " and (p.dt_fechamento <= " + "'" + dataFim + "' or p.dt_fechamento is null)" + where;

        // Prints the full query text to standard output.
        System.out.println("SQL: " + sql);
        // try-with-resources closes the connection even when the query throws; the exception still
        // leaves this method.
        try (Connection con = SessaoController.getCon()) {
            List<DetalheConta> tasks = con.createQuery(sql)
                    .executeAndFetch(DetalheConta.class);

            // Clearing and then adding keeps the same list bound to the table; refresh makes the
            // cell factories rebuild the visible rows.
            contas.clear();
            contas.addAll(tasks);
            tblContas.setItems(contas);
            tblContas.refresh();
        }
        where = null;
    }

    @FXML
    private void sair(ActionEvent event) throws IOException {
        // Leaves this screen by handing the conteudo pane to Modulo for the cash-conference
        // screen.
        Modulo.toConferenciasCaixa(conteudo);
    }

    @FXML
    private void selecionarConta(MouseEvent event) {
        // Only a double-click with a selected row opens the detail; single clicks and empty
        // selections do nothing.
        if (event.getClickCount() == 2 && tblContas.getSelectionModel().getSelectedItem() != null) {
            // The full Pedido is fetched by the id from the row, since DetalheConta holds only the
            // listed columns.
            Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(tblContas.getSelectionModel().getSelectedItem().getPedido(), new Pedido());
            // The statics are filled before the window is created so they are already set when
            // DetalheContaFXML loads its controller.
            DetalheContaController.mesa = MesaService.mesa(pedido.getId_pedido());
            DetalheContaController.pedido = pedido;
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/DetalheContaFXML.fxml"), iptConta.getScene().getWindow());
        }

    }


}
