/*
 * Searches delivery orders for the expedition screen by building a SQL string from the filter
 * controls, running it through the order service and handing any matches to the static
 * ExpedicaoController. The caller must set the static expedicao and region before pesquisar or
 * fechar run, because both dereference them. A successful search and fechar each close the window
 * and hide region. An empty result leaves the window open with a warning.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.Region;

import org.controlsfx.control.Notifications;

public class PesquisaExpedicaoController implements Initializable {

    @FXML
    private JFXButton btnPesquisar;
    @FXML
    private JFXDatePicker iptDataInicio;
    @FXML
    private JFXDatePicker iptDataFim;
    @FXML
    private JFXComboBox<String> iptStatus;
    @FXML
    private JFXComboBox<String> cbEntregador;
    @FXML
    private JFXTextField iptFone;
    @FXML
    private JFXTextField iptPedido;
    @FXML
    private JFXTextField iptCliente;
    public static Cliente cliente;

    public static ExpedicaoController expedicao;

    public static Region region;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        startComponents();

    }

    @FXML
    private void pesquisar(ActionEvent event) {
        StringBuilder sql = new StringBuilder();
        //Tratamento para Pegar as datas do calendário.
        String inicio = "'" + OUtils.formataDataSQL(OUtils.convertLocalDateToDate(iptDataInicio.getValue())) + "'";
        String fim = "'" + OUtils.formataDataSQL(OUtils.convertLocalDateToDate(iptDataFim.getValue())) + "'";

        sql.append("select * from pedido ").
                append("  where tipo_pedido = 'D' ").
                append("and date(dt_abertura) >= ")
                .append(inicio).append(" and date(dt_abertura) <= ").append(fim);

        if (!iptCliente.getText().isEmpty() && !"Todos".equals(iptCliente.getText())) {
            sql.append(" and nome like '%").append(escaparSql(iptCliente.getText())).append("%'");
        }
        if (!iptPedido.getText().isEmpty()) {
            sql.append(" and id_pedido ='").append(escaparSql(iptPedido.getText())).append("' or numero_pedido =  '").append(escaparSql(iptPedido.getText())).append("' ");
        }
        if (!iptStatus.getValue().isEmpty() && !"Todos".equals(iptStatus.getValue())) {
            sql.append(" and situcao ='").append(escaparSql(iptStatus.getValue())).append("'");
        } else {
            sql.append(" and situcao not in('Finalizado','Cancelado')");
        }

        if (!iptFone.getText().isEmpty()) {
            sql.append(" and numero_telefone like '%").append(escaparSql(iptFone.getText())).append("%'");

        }
        if (!cbEntregador.getValue().isEmpty() && ! "Todos".equals(cbEntregador.getValue())) {
            sql.append(" and nome_entregador = '").append(escaparSql(cbEntregador.getValue())).append("'");
        }

        System.out.println("SQL: " + sql.toString());
        List<Pedido> pedidos = SessaoController.defaultDao.pedidoService.customSelect(sql.toString(), new Pedido());

        // Only a non-empty result replaces the expedition table and closes the search. Otherwise
        // the user keeps the filters and sees a warning.
        if (pedidos.size() > 0) {
            expedicao.popularTabela(pedidos);
            Modulo.fecharJanela(iptCliente.getScene().getWindow());
            region.setVisible(false);
        } else {
            Notifications.create().title("Atenção!").text("Nenhum pedido encontrado!").showWarning();
        }

    }

    // Escapa barras e aspas para uso dentro de um literal SQL
    private static String escaparSql(String valor) {
        // Backslashes are doubled first, then single quotes. For example, D'Ávila becomes
        // D''Ávila, and a\b becomes a\\b.
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptCliente.getScene().getWindow());
        region.setVisible(false);
    }

    public void startComponents() {
        iptDataInicio.setValue(LocalDate.now());
        iptDataFim.setValue(LocalDate.now());

        ObservableList<String> status = FXCollections.observableArrayList();
        status.add("Todos");
        status.add("Produção");
        status.add("Aguardando Entrega");
        status.add("Saiu Entrega");
        status.add("Aguardando Conferência");
        status.add("Cancelado");
        status.add("Finalizado");
        iptStatus.setItems(status);
        iptStatus.setValue("Todos");

        ObservableList<String> entregador = FXCollections.observableArrayList();
        List<Colaborador> entregadorList = carregarEntregador();
        for (Colaborador e : entregadorList) {
            entregador.add(e.getNome());
        }
        entregador.add("Todos");
        cbEntregador.setItems(entregador);
        cbEntregador.setValue("Todos");
    }

    private List<Colaborador> carregarEntregador() {
        List<Colaborador> entregadores = new ArrayList<>();
        // The empty list created above is replaced by whatever list the service returns.
        entregadores = SessaoController.defaultDao.colaboradorService.customSelect("Select * from colaborador where entregador = 1");
        return entregadores;
    }
}
