/*
 * Shows one scheduled time slot as a card with its hour and order count. It loads the orders for
 * the given id list and adds a row per order with the client name and the order total.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AgendamentoCardController  implements Initializable  {
    @FXML public Label lblPedidos;
    @FXML public Label lblHorario;
    @FXML public VBox scrollPedidos;
    
    List<Pedido>pedidos = new ArrayList<Pedido>();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        
    }
    
    public void loadData(String horaPedido, int totalPedidos, String ids){
        // ids is passed unchanged to pesquisarPorIds. The count label uses the totalPedidos
        // argument, not the size of the loaded list.
        this.pedidos = SessaoController.defaultDao.pedidoDao.pesquisarPorIds(ids);
        this.lblPedidos.setText(totalPedidos + " pedido(s)");
        this.lblHorario.setText(horaPedido);
        criarRowsPedidos();

    }
    
    private void criarRowsPedidos(){
        // Removes earlier rows so that reloading the card does not duplicate them.
        scrollPedidos.getChildren().clear();

        for(Pedido p : this.pedidos){
            // One client lookup is made per order.
            Cliente cliente = SessaoController.defaultDao.clienteDao.clientePorID(p.getId_cliente());
            HBox box = new HBox();
            box.setStyle("-fx-background-color:  #495057");
            box.setMinHeight(30);
            box.setMaxHeight(30);
            box.setPadding(new Insets(2, 5, 2, 5));
            box.setSpacing(10);
            box.setAlignment(Pos.CENTER_LEFT);

            HBox primeiro = new HBox();
            primeiro.setAlignment(Pos.CENTER_LEFT);
            primeiro.setSpacing(10);
            Label forma = new Label(cliente.getNome());
            forma.setStyle("-fx-font-size: 12px; -fx-text-fill: #fff");
            primeiro.getChildren().addAll( forma );

            // The name box grows into the free width, pushing the total to the right edge of the
            // row.
            HBox.setHgrow(primeiro, Priority.ALWAYS);


            Label total = new Label(OUtils.formataParaMoeda(p.getTotal_pedido()) );
            total.setStyle("-fx-font-weight: bold; -fx-font-size: 12px; -fx-text-fill: #fff");

            box.getChildren().addAll(primeiro, total);

            scrollPedidos.getChildren().add(box);
        }
    }
}
