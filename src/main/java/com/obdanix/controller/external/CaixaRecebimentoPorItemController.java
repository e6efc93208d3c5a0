/*
 * Splits an order for payment by item. The left table lists the order's items, and the cashier
 * moves whole items, or part of an item's quantity, into the right table of items to be paid. The
 * static fechamentoContaController must be set before this window loads, because initialize copies
 * its item list and order. enviar asks for a quantity when an item has more than one unit and
 * passes the item to transferirItem, which adds it to itensReceber. The footer labels split the
 * order total into subtotal and service fee.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

public class CaixaRecebimentoPorItemController implements Initializable {

    @FXML
    private GridPane gridRecebimento;
    @FXML
    private TableView<Pedido_item> tblDisponivel;
    @FXML
    private TableColumn<Pedido_item, String> colDproduto;
    @FXML
    private TableColumn<Pedido_item, ?> colDQtde;
    @FXML
    private TableColumn<Pedido_item, ?> colDPreco;
    @FXML
    private TableColumn<Pedido_item, ?> colDTotal;
    @FXML
    private Label lblDSubtotal;
    @FXML
    private Label lblDTaxa;
    @FXML
    private Label lblDTotal;
    @FXML
    private Button btnEnviar;
    @FXML
    private Button btnRemover;
    @FXML
    private Button btnTodos;
    @FXML
    private Button btnLimpar;
    @FXML
    private TableView<Pedido_item> tblSelecionados;
    @FXML
    private TableColumn<Pedido_item, String> colSProduto;
    @FXML
    private TableColumn<Pedido_item, ?> colSQtde;
    @FXML
    private TableColumn<Pedido_item, ?> colSPreco;
    @FXML
    private TableColumn<Pedido_item, ?> colSTotal;
    @FXML
    private Label lblSSubtotal;
    @FXML
    private Label lblSTaxaServico;
    @FXML
    private Label lblSTotal;
    
    /**
     * Items still available to pay. initialize replaces it with a new list holding the calling
     * screen's items, so removals here leave that controller's own list intact.
     */
    private ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();

    /**
     * Must be assigned before loading; its itens and pedido feed this screen.
     */
    public static FechamentoContaController fechamentoContaController;
    private Pedido pedido;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        itensData = FXCollections.observableArrayList(fechamentoContaController.itens);
        pedido = fechamentoContaController.pedido;
        init();
        
        // The bindings keep "all" disabled once nothing is left to move and "clear" disabled while
        // nothing is chosen. itensReceber is set by a field initializer, so it exists before
        // initialize runs even though it is declared last.
        btnTodos.disableProperty().bind(Bindings.isEmpty(itensData));
        btnLimpar.disableProperty().bind(Bindings.isEmpty(itensReceber));
        
    }

    public void init() {
        // Looks up the product description by id each time a cell value is requested.
        colDproduto.setCellValueFactory(cellData -> new SimpleStringProperty(SessaoController.defaultDao.produtoService.getByID(cellData.getValue().getId_produto(), new Produto()).getDescricao()));
        // Values are read by property name, so Pedido_item needs matching quantidade, preco and
        // total getters.
        colDQtde.setCellValueFactory(new PropertyValueFactory("quantidade"));
        colDPreco.setCellValueFactory(new PropertyValueFactory("preco"));
        colDTotal.setCellValueFactory(new PropertyValueFactory("total"));

        tblDisponivel.setItems(itensData);
        
        colSProduto.setCellValueFactory(cellData -> new SimpleStringProperty(SessaoController.defaultDao.produtoService.getByID(cellData.getValue().getId_produto(), new Produto()).getDescricao()));
        colSQtde.setCellValueFactory(new PropertyValueFactory("quantidade"));
        colSPreco.setCellValueFactory(new PropertyValueFactory("preco"));
        colSTotal.setCellValueFactory(new PropertyValueFactory("total"));


          
        // Service fee as a percentage of the order total, rounded half up to cents: 110.00 at 10
        // gives 11.00 and a subtotal of 99.00.
        BigDecimal valorDaTaxa = pedido.getTotal_pedido().multiply(pedido.getTaxa_servico()).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
          
        lblDSubtotal.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido().subtract(valorDaTaxa)));
        lblDTaxa.setText(OUtils.formataParaMoeda(valorDaTaxa));
        lblDTotal.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido())); 
    }

    /**
     * Enables sending only while a row in the available table is selected.
     */
    @FXML
    private void selecionarDisponivel(MouseEvent event) {
        if (tblDisponivel.getSelectionModel().getSelectedItem() != null) {
            btnEnviar.setDisable(false);
        } else {
            btnEnviar.setDisable(true);
        }
    }

    @FXML
    private void selecionarSelecionado(MouseEvent event) {
        if (tblSelecionados.getSelectionModel().getSelectedItem() != null) {
            btnRemover.setDisable(false);
        } else {
            btnRemover.setDisable(true);
        }
    }

    /**
     * For an item with more than one unit, the entered quantity is capped at what the item has:
     * asking for 5 of 3 sends all 3 and removes the row. A smaller amount lowers the item's
     * quantity by that much and leaves it listed. A single unit is moved whole.
     */
    @FXML
    private void enviar(ActionEvent event) {
        Pedido_item item = tblDisponivel.getSelectionModel().getSelectedItem();
        Integer index = tblDisponivel.getSelectionModel().getSelectedIndex();
        BigDecimal qnt = new BigDecimal(BigInteger.ONE);
        if (item.getQuantidade().doubleValue() > 1) {
            qnt = Mensagem.mensagemInformacaoNumber("Informe quantos deseja pagar!", btnEnviar.getScene());
            if(qnt.doubleValue() >= item.getQuantidade().doubleValue()){
                qnt = item.getQuantidade();
                itensData.remove(item);
            }else{
                item.setQuantidade(item.getQuantidade().subtract(qnt));
            }
        } else {
            itensData.remove(item);
        }
        // The item object itself is handed on, not a copy.
        transferirItem(item,qnt);
        tblDisponivel.setItems(itensData);
        tblDisponivel.refresh();        
        tblSelecionados.refresh();
        tblDisponivel.getSelectionModel().clearSelection();
    }
    
    /**
     * novo refers to the same object as origem, so clearing id_pedido and setting the quantity
     * change the passed item before it is added to itensReceber. Sending stays disabled until a
     * new row is selected.
     */
    public void transferirItem(Pedido_item origem, BigDecimal qnt){
        Pedido_item novo = origem;
        novo.setId_pedido(null);
        novo.setQuantidade(qnt);
        itensReceber.add(novo);      
        tblSelecionados.setItems(itensReceber);
        btnEnviar.setDisable(true);
    }

    @FXML
    private void remover(ActionEvent event) {
    }

    @FXML
    private void enviarTodos(ActionEvent event) {
    }

    @FXML
    private void limparTodos(ActionEvent event) {
    }
    /**
     * Items chosen for payment, filled by transferirItem and shown in tblSelecionados.
     */
    private final ObservableList<Pedido_item> itensReceber = FXCollections.observableArrayList();

}
