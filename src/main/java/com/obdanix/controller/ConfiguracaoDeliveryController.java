/*
 * Edits the delivery settings in the logged company's parameter record. These are the delivery
 * screen timeout and whether the delivery time column is shown. When sequential delivery orders
 * are enabled, they also include the first, last and last-issued order numbers. The record is read
 * by id when the window opens and written back with an SQL update on confirm. It is then stored as
 * SessaoController.parametroEmpresaLogado, and the expedition screen is reinitialised with its
 * columns reloaded. The static region is an overlay that is hidden when the window's close request
 * fires.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.ECF.model.Parametro;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class ConfiguracaoDeliveryController implements Initializable {

    @FXML
    private JFXTextField iptTempo;
    @FXML
    private JFXToggleButton checkColuna;

    Parametro parametro;
    /**
     * Static and set from outside. When it is null, closing skips hiding it.
     */
    public static Region region;
    @FXML
    private HBox gridPedidosSequenciais;
    @FXML
    private JFXTextField iptPrimeiroPedido;
    @FXML
    private JFXTextField iptFimPedido;
    @FXML
    private JFXTextField iptUltimoPedidoLancado;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Reads the record by the session parameter's id. The session field is replaced with this
        // object only after a save.
        parametro = SessaoController.defaultDao.parametroService.getByID(SessaoController.parametroEmpresaLogado.getId_parametro(), new Parametro());
        iptTempo.setText(parametro.getTimeout_tela_delivery().toString());
        checkColuna.setSelected(parametro.getMostra_coluna_tempo_delivery());

        // Hides the overlay region when the window is closed
        Platform.runLater(() -> {
            // Looked up inside runLater because during initialize the controls are not yet
            // attached to a scene and window.
            Stage stage = (Stage) iptTempo.getScene().getWindow();

            stage.setOnCloseRequest((WindowEvent event) -> {
                if (region != null) {
                    region.setVisible(false);
                }
            });
        });
        
        // Without sequential orders the range fields are hidden and never filled, and confirmar
        // neither checks nor saves them.
        if(!SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()){
            gridPedidosSequenciais.setVisible(false);
        }else{
            iptPrimeiroPedido.setText(parametro.getNum_pedido_inicial_delivery().toString());
            iptFimPedido.setText(parametro.getNum_pedido_final_delivery().toString());
            iptUltimoPedidoLancado.setText(parametro.getUltimo_pedido_delivery_lancado().toString());
        }
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(iptTempo.getScene().getWindow());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // Values under 30 are raised to 30 after the alert, so an entry of 10 is saved as 30.
        // Non-numeric text throws NumberFormatException here, before anything is saved.
        if(Integer.parseInt(iptTempo.getText()) < 30) {
            MetreMessage.dialogAlert("O menor tempo permitido é 30 segundos!\nO sistema setará para 30 segundos.", region, iptTempo.getScene().getWindow());
            iptTempo.setText("30");
        }
        
        parametro.setTimeout_tela_delivery(Integer.parseInt(iptTempo.getText()));
        parametro.setMostra_coluna_tempo_delivery(checkColuna.isSelected());
        
        // All three range fields must be filled; the first empty one stops the save with an alert.
        if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
            if(iptPrimeiroPedido.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o nº do primeiro pedido!", null, iptTempo.getScene().getWindow());
                return;
            }
            
            if(iptFimPedido.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o nº do ultimo pedido!", null, iptTempo.getScene().getWindow());
                return;
            }
            
            if(iptUltimoPedidoLancado.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o nº do ultimo pedido lançado!", null, iptTempo.getScene().getWindow());
                return;
            }
        }
        
        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
            // Integer.parseInt on each range field means non-numeric input throws before the
            // update runs.
            SessaoController.defaultDao.parametroService.CustomMerge("update parametro set mostra_coluna_tempo_delivery = " + parametro.getMostra_coluna_tempo_delivery() +
                    ", timeout_tela_delivery = " + iptTempo.getText() + ""
                            + ",num_pedido_inicial_delivery = " + Integer.parseInt(iptPrimeiroPedido.getText())+""
                            + ",num_pedido_final_delivery = " + Integer.parseInt(iptFimPedido.getText()) + ""
                            + ",ultimo_pedido_delivery_lancado = " + Integer.parseInt(iptUltimoPedidoLancado.getText()) + ""
                    + "   where id_parametro = " + parametro.getId_parametro());
            
            // The in-memory record is updated after the database update, so both hold the same
            // numbers.
            parametro.setNum_pedido_inicial_delivery(Integer.parseInt(iptPrimeiroPedido.getText()));
            parametro.setNum_pedido_final_delivery(Integer.parseInt(iptFimPedido.getText()));
            parametro.setUltimo_pedido_delivery_lancado(Integer.parseInt(iptUltimoPedidoLancado.getText()));
        } else {
            SessaoController.defaultDao.parametroService.CustomMerge("update parametro set mostra_coluna_tempo_delivery = " + parametro.getMostra_coluna_tempo_delivery() + ", timeout_tela_delivery = " + iptTempo.getText()
                    + " where id_parametro = " + parametro.getId_parametro());
        }
        // Replaced before the expedition screen is reinitialised below.
        SessaoController.parametroEmpresaLogado = parametro;
        SessaoController.windowsMensagens.info("Informação", "Parâmetros atualizados!");
        Modulo.fecharJanela(iptTempo.getScene().getWindow());
        
        // Re-runs init and reloads the table columns of the open expedition screen after the save.
        AppControllerController.expedicaoController.init();
        AppControllerController.expedicaoController.carregarColunasTabela();
    }

}
