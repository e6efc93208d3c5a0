/*
 * Fills the expedition screen for a delivery driver owned by an ExpedicaoEntregadoresController.
 * One table column shows order and address details and another shows a toggle for selecting the
 * order. The driver's name and the filtered order list are also loaded into the controller's
 * controls. The constructor sets the cell factories before loading data, so the controller's
 * table, columns, labels, pedidosFiltrados and the static entregador must already be set.
 */
package com.obdanix.view;

import com.obdanix.controller.ExpedicaoEntregadoresController;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoExpedicao;

import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class ExpedicaoEntregadoresView {
    
    public ExpedicaoEntregadoresController eec;
    
    public ExpedicaoEntregadoresView(ExpedicaoEntregadoresController expedicaoEntregadoresController)
    {
        this.eec = expedicaoEntregadoresController;
        startComponents();
        startData();
    }
    
    
    public void startComponents(){
        // Each row gets an order box (number, client, total as currency) beside an address box, 10
        // px apart.
        eec.colDados.setCellValueFactory(param ->{
            HBox vb = new HBox();
            VBox dadosPedido = new VBox();
            Label pedido = new Label("Nº do Pedido: " + param.getValue().getIdPedido());
            Label client = new Label("Cliente: " + param.getValue().getCliente());
            Label totalP = new Label("Total: " + OUtils.formataParaMoeda(param.getValue().getTotal()));
            formataLabel(pedido);
            formataLabel(client);
            formataLabel(totalP);
            dadosPedido.getChildren().addAll(pedido,client,totalP);
            
            VBox dadosEndereco = new VBox();
            Label end = new Label(param.getValue().getEnderecoEntrega());
            formataLabel(end);
            dadosEndereco.getChildren().add(end);
            
            vb.getChildren().addAll(dadosPedido,dadosEndereco);
            vb.setSpacing(10);
            return new SimpleObjectProperty(vb);
        });
        
        // Each call builds a new 80 by 70 toggle in the uncheckk style.
        eec.colSelecao.setCellValueFactory(param ->{
            
            ToggleButton button = new ToggleButton("");
            button.setStyle("-fx-min-width: 80px;");
            button.setMinHeight(70);
            button.setPrefHeight(70);
            button.setMaxHeight(70);
            button.getStyleClass().add("btn-info");
            button.getStyleClass().add("uncheckk");
            button.setFocusTraversable(false);
            // A toggle writes its state into the row's PedidoExpedicao and swaps uncheckk for
            // checkk or back. It then recounts the selected rows in tblPedidos for
            // lblNumPedidoSelecionados: three of five ticked shows "3".
            button.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                param.getValue().setSelecionado(newValue);
                if(param.getValue().getSelecionado()){
                    button.getStyleClass().add("checkk");
                    button.getStyleClass().remove("uncheckk");
                }else{
                    button.getStyleClass().add("uncheckk");
                    button.getStyleClass().remove("checkk");
                }
                
                eec.lblNumPedidoSelecionados.setText(eec.tblPedidos.getItems().stream().filter(p -> p.getSelecionado()).collect(Collectors.toList()).size()+"");
                
            });
            
            return new SimpleObjectProperty(button);
        });
        
    }
    
    public void formataLabel(Label label){
        label.setStyle("-fx-text-fill: white; -fx-font-size:15px;");
    }
    
    public void startData(){
        eec.lblNomeEntregador.setText(ExpedicaoEntregadoresController.entregador.getNome());
        
        // The table shows pedidosFiltrados directly, so later changes to that list appear without
        // another call.
        eec.tblPedidos.setItems(eec.pedidosFiltrados);
    }
    
}
