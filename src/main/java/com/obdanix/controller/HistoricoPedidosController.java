/*
 * Shows the ten orders of type 'B' with the highest ids in a table and opens a detail window when
 * a row is double-clicked. initialize first binds the columns and attaches the pedidos list to the
 * table, then fills that list. Because the table observes the list, rows appear as soon as the
 * query results are added. A double-click passes the selected order, and the mesa looked up by its
 * id, to DetalheContaController through static fields before the detail window opens.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.service.MesaService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

/**
 * FXML Controller class
 *
 */
public class HistoricoPedidosController implements Initializable {

    /**
     * Backing list for the table; whatever is added to it appears as rows.
     */
    public ObservableList<Pedido> pedidos = FXCollections.observableArrayList();

    @FXML
    private TableView<Pedido> tblHistorico;
    @FXML
    private TableColumn<Pedido, String> colID;
    @FXML
    private TableColumn<Pedido, String> colSituacao;
    @FXML
    private TableColumn<Pedido, String> colAbertura;
    @FXML
    private TableColumn<Pedido, String> colFechamento;
    @FXML
    private TableColumn<Pedido, String> colSenha;
    @FXML
    private TableColumn<Pedido, String> colTotalPedido;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        startComponents();
        startDatas();
    }

    private void startDatas() {
        // Descending id with limit 10 keeps the ten highest-id type 'B' orders, highest first.
        pedidos.addAll(SessaoController.defaultDao.pedidoService.customSelect("select * from pedido p where p.tipo_pedido = 'B' order by p.id_pedido desc limit 10", new Pedido()));
    }

    public void startComponents() {
        colID.setCellValueFactory(new PropertyValueFactory<>("id_pedido"));
        colSituacao.setCellValueFactory(new PropertyValueFactory<>("situcao"));
        // The date columns are formatted through OUtils, while the other columns read a property
        // by its name.
        colAbertura.setCellValueFactory((TableColumn.CellDataFeatures<Pedido, String> param) -> new SimpleStringProperty(OUtils.formataData(param.getValue().getDt_abertura())));
        colFechamento.setCellValueFactory((TableColumn.CellDataFeatures<Pedido, String> param) -> new SimpleStringProperty(OUtils.formataData(param.getValue().getDt_fechamento())));
        colSenha.setCellValueFactory(new PropertyValueFactory<>("senha"));
        colTotalPedido.setCellValueFactory(new PropertyValueFactory<>("total_pedido"));
        tblHistorico.setItems(pedidos);
    }

    @FXML
    private void selecionarRegistro(MouseEvent event) {
        // Only a double-click opens the details; a single click just selects a row.
        if (event.getClickCount() == 2) {
            Pedido pedido = tblHistorico.getSelectionModel().getSelectedItem();
            // double-click on an empty area leaves nothing selected
            if (pedido == null) {
                return;
            }
            // Both static fields are set before the window is opened, using the mesa found for the
            // order's id.
            DetalheContaController.mesa = MesaService.mesa(pedido.getId_pedido());
            DetalheContaController.pedido = pedido;
            Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/DetalheContaFXML.fxml"), tblHistorico.getScene().getWindow());
        }
    }
}
