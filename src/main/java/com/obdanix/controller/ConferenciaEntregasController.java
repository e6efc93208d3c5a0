/*
 * Lists delivery orders for a chosen period and an optional deliverer so they can be checked and
 * printed. initialize first wires the columns, the default dates and the bindings, then loads the
 * active collaborators of the logged company into the deliverer combo. pesquisar rebuilds the
 * shared pedidos list from a query and sums its order totals and delivery fees into two labels.
 * Selecting a row later replaces those labels with that one order's values. The same pedidos list
 * feeds the table, the enabled state of the print button and the printed report.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import jfxtras.scene.control.LocalDateTimeTextField;

public class ConferenciaEntregasController implements Initializable {

    /**
     * Backs both the table and the report, so clearing or refilling it updates the table and the
     * print button binding at once.
     */
    public ObservableList<Pedido> pedidos = FXCollections.observableArrayList();
    /**
     * Active collaborators of the logged company, offered as the deliverer filter.
     */
    public ObservableList<Colaborador> colaboradores = FXCollections.observableArrayList();
    @FXML
    private LocalDateTimeTextField periodoInicial;
    @FXML
    private LocalDateTimeTextField periofoFinal;
    @FXML
    private ComboBox<Colaborador> cbEntregador;
    @FXML
    private Button btnPesquisar;
    @FXML
    private TableView<Pedido> tblEntregas;
    @FXML
    private TableColumn<Pedido, String> colPedido;
    @FXML
    private TableColumn<Pedido, String> colCliente;
    @FXML
    private TableColumn<Pedido, String> colValor;
    @FXML
    private TableColumn<Pedido, String> colTaxa;
    @FXML
    private TableColumn<Pedido, String> colEntregador;
    @FXML
    private TableColumn<Pedido, String> colDataPedido;
    @FXML
    private Button btnImprimir;
    @FXML
    private Label lblValorTotal;
    @FXML
    private Label lblTaxa;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        startComponents();
        startData();
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(btnPesquisar.getScene());
    }

    @FXML
    private void imprimir(ActionEvent event) {
        // The report gets the operador parameter only when a deliverer is selected; otherwise the
        // map goes out empty.
        Map map = new HashMap();

        if (cbEntregador.getValue() != null) {
            map.put("operador", cbEntregador.getValue().getNome());
        }
        // Prints whatever pedidos holds now, which is the result of the last search, without
        // querying again.
        RelatorioUtil.imprimir(map, pedidos, "CONFERENCIA_ENTREGAS.jasper");
    }

    public void startComponents() {
        // IFOOD orders show their display id; other orders show numero_pedido when it is present
        // and non-blank, and fall back to id_pedido otherwise.
        colPedido.setCellValueFactory(cellData -> {
            if (cellData.getValue().getOrigem() != null && cellData.getValue().getOrigem().equals("IFOOD")) {
                return new SimpleStringProperty(cellData.getValue().getDisplayid());
            } else if (cellData.getValue().getNumero_pedido() != null && !cellData.getValue().getNumero_pedido().toString().isEmpty()) {
                return new SimpleStringProperty(cellData.getValue().getNumero_pedido().toString());
            } else {
                return new SimpleStringProperty(cellData.getValue().getId_pedido().toString());
            }
        });
        // Runs one lookup query for each rendered row to turn the customer id into a name.
        colCliente.setCellValueFactory(cellData -> new SimpleStringProperty(SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + cellData.getValue().getId_cliente())));
        colValor.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getTotal_pedido())));
        colTaxa.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getTaxa_entrega())));
        colDataPedido.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataData(cellData.getValue().getDt_abertura())));
        // A missing deliverer id shows "Não Controlado" and skips the query.
        colEntregador.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getId_colaborador_entregador() == null ? "Não Controlado" : SessaoController.defaultDao.colaboradorService.CustomQueryString("select nome from colaborador where id_colaborador = " + cellData.getValue().getId_colaborador_entregador())));
        // The default window runs from one day before now up to now. Opening the screen at 10:00
        // searches from 10:00 the previous day to 10:00 today.
        periodoInicial.setLocalDateTime(DataUtil.asLocalDateTime(OUtils.addDia(new Date(), -1)));
        periofoFinal.setLocalDateTime(DataUtil.asLocalDateTime(OUtils.addDia(new Date(), 0)));
        tblEntregas.setItems(pedidos);
        cbEntregador.setItems(colaboradores);
        // Printing stays unavailable until a search returns at least one order.
        btnImprimir.disableProperty().bind(Bindings.isEmpty(pedidos));
        // Registers the selection listener once, before any search can fill the table.
        calculaTotalEntrega();
    }

    public void startData() {
        // Cleared first so a repeated call does not duplicate collaborators in the combo.
        colaboradores.clear();
        this.colaboradores.addAll(SessaoController.defaultDao.colaboradorService.customSelect("select * from colaborador where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and inativo = 0", new Colaborador()));
    }

    @FXML
    private void pesquisar(ActionEvent event) {
        // Both ends become SQL date-time strings and are used as inclusive bounds on dt_abertura.
        String dataInicio = DataUtil.toDateYYYYMMDDHHMMSSSQL(DataUtil.asDate(periodoInicial.getLocalDateTime()));
        String dataFim = DataUtil.toDateYYYYMMDDHHMMSSSQL(DataUtil.asDate(periofoFinal.getLocalDateTime()));
        pedidos.clear();
        // Returns only orders of type 'D' whose status is Finalizado or Aguardando Conferência.
        String sql = "select * from pedido "
                + " where tipo_pedido = 'D' and situcao in ('Finalizado','Aguardando Conferência') and dt_abertura >= '" + dataInicio + "' and "
                + " dt_abertura <= '" + dataFim + "'";
        if (cbEntregador.getValue() != null) {
            sql += " and id_colaborador_entregador = " + cbEntregador.getValue().getId_colaborador();
        }
        pedidos.addAll(SessaoController.defaultDao.pedidoService.customSelect(sql, new Pedido()));
        // Recomputed from the fresh list, so the labels show sums for the whole search until a row
        // is selected.
        calculaTotal();
    }

    // Shows the totals of the selected delivery in the labels
    private void calculaTotalEntrega() {
        tblEntregas.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> {
                    Pedido pedido = (Pedido) newValue;
                    // A cleared selection (null) leaves the labels as they were.
                    if (pedido != null) {
                        BigDecimal total = pedido.getTotal_pedido();
                        BigDecimal taxa = pedido.getTaxa_entrega();
                        lblValorTotal.setText(OUtils.formataParaMoeda(total));
                        lblTaxa.setText(OUtils.formataParaMoeda(taxa));
                    }
                });

    }

    private void calculaTotal() {
        // Both sums start from zero, so an empty result shows zero. A null total or fee in any
        // order makes BigDecimal.add throw.
        BigDecimal total = pedidos.stream().map(Pedido::getTotal_pedido).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal taxa = pedidos.stream().map(Pedido::getTaxa_entrega).reduce(BigDecimal.ZERO, BigDecimal::add);

        lblValorTotal.setText(OUtils.formataParaMoeda(total));
        lblTaxa.setText(OUtils.formataParaMoeda(taxa));
    }
}
