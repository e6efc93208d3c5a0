/*
 * Lets the operator change the deliverer assigned to an order, or send the order back to awaiting
 * delivery, from a small dialog. The order and the expedition screen's controller come in through
 * static fields that must be set before the FXML loader calls initialize, which reads the order
 * straight away. initialize fills the combo with deliverers and shows the current one. Confirming
 * copies the chosen deliverer into the order, persists it with merge, closes the window and asks
 * the expedition controller to refresh its actions and counts.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.ExpedicaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.pojo.PedidoStatus;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class AlteracaoEntregadorController implements Initializable {

    /**
     * Static, so it must be assigned before the view is loaded; initialize dereferences it at
     * once.
     */
    public static Pedido pedido;
    ObservableList<Colaborador> colaboradores = FXCollections.observableArrayList();
    /**
     * Refreshed after each change, by confirmar through populaAcoes and carregarQuantidades and by
     * retornarPedidoAguardandoEntrega through loadTableExpedicao.
     */
    public static ExpedicaoController expedicaoController;

    @FXML
    private Button btnConfirmar;
    @FXML
    private TextField iptPedido;
    @FXML
    private TextField iptEntregadorAtual;
    @FXML
    private ComboBox<Colaborador> cbEntregador;
    @FXML
    private Label txtEntregadorAtual;
    @FXML
    private Label txtNovoEntregador;

    /**
     * Método para abertura da janela de Alteração de entregador
     * */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        colaboradores.clear();
        // Only collaborators with inativo = 0 and entregador = 1 are offered as new deliverers.
        colaboradores.addAll(SessaoController.defaultDao.colaboradorService.customSelect("select * from colaborador where inativo = 0 and entregador = 1", new Colaborador()));
        cbEntregador.setItems(colaboradores);

        // For pickup orders the deliverer fields are hidden, so no value can be picked and the
        // confirm button bound below stays disabled.
        if (pedido.getRetirada()) {
            txtEntregadorAtual.setVisible(false);
            txtNovoEntregador.setVisible(false);
            iptEntregadorAtual.setVisible(false);
            cbEntregador.setVisible(false);
        }

        iptPedido.setText(pedido.getId_pedido().toString());
        // The current deliverer's name is looked up by the id stored on the order, among active
        // collaborators only.
        iptEntregadorAtual.setText(SessaoController.defaultDao.colaboradorService
                .CustomQueryString("select nome from colaborador where inativo = 0 and id_colaborador = " + pedido.getId_colaborador_entregador()));

        // The button is enabled only while a deliverer is selected, which is what lets confirmar
        // call cbEntregador.getValue() without a null check.
        btnConfirmar.disableProperty().bind(Bindings.isNull(cbEntregador.valueProperty()));
        // Deferred so the focus request runs after the window has been shown.
        Platform.runLater(() -> cbEntregador.requestFocus());
    }

    /**
     * Fecha a janela
     *
     * @param event
     */
    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(iptEntregadorAtual.getScene().getWindow());
    }

    /**
     * Faz o processo de alteração do entregador de um pedido
     *
     * @param event
     */
    @FXML
    private void confirmar(ActionEvent event) {
        try {
            // Both id and name are copied so the order carries the deliverer's display name as
            // well as the key.
            pedido.setId_colaborador_entregador(cbEntregador.getValue().getId_colaborador());
            pedido.setNome_entregador(cbEntregador.getValue().getNome());
            SessaoController.defaultDao.pedidoService.merge(pedido);
            // The window is closed before the expedition screen is refreshed and before the
            // success message appears.
            Modulo.fecharJanela(iptEntregadorAtual.getScene().getWindow());
            expedicaoController.populaAcoes(null);
            expedicaoController.carregarQuantidades();
            SessaoController.windowsMensagens.info("Sucesso!!!", "Entregador alterado");

        } catch (Exception e) {
            // Any exception in the steps above, including the merge or the refresh, is logged and
            // its message shown to the operator.
            LogUtils.error(e);
            SessaoController.windowsMensagens.error("Erro!!!", "Erro ao alterar o entregador!" + e.getMessage());
        }
    }

    /**
     * Retorna o pedido para aguardando entrega, removendo o usuário atual
     *
     * @param event
     */
    @FXML
    private void retornarPedidoAguardandoEntrega(ActionEvent event) {
        // Nothing changes unless the operator confirms the dialog.
        if (Mensagem.mensagemConfirm("Deseja alterar para Aguardando Entrega?", iptEntregadorAtual.getScene().getWindow())) {
            Modulo.fecharJanela(iptEntregadorAtual.getScene().getWindow());
            // The current user is cleared and the status set to awaiting delivery before the
            // merge, so both changes are saved together.
            pedido.setId_usuario(null);
            pedido.setSitucao(PedidoStatus.Aguardando_Entrega.getStatus());
            SessaoController.defaultDao.pedidoService.merge(pedido);
            expedicaoController.loadTableExpedicao(false);
        }
    }
}
