/*
 * Finds the latest bill received in the current cash register that has not been reversed, then
 * loads its order, table, items and payments, and shows them read-only in the controller's tables
 * and labels. The constructor defers all work to the JavaFX thread. There, startData fills the
 * controller's fields and reports whether an entry was found. startComponents runs only on
 * success, because it reads the order and table that startData set. On failure the screen is
 * closed through the controller's sair instead.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.CancelamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.OUtils;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;

public class CancelamentoContaView {

    /**
     * Assigned only inside the deferred runnable, so it stays null until that runnable executes.
     */
    private CancelamentoContaController cancelamentoContaController;

    public CancelamentoContaView(CancelamentoContaController cc) {
        // inicia os componentes do formulário somente quando controller foi 
        //carregado por completo
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                //atribui controller
                cancelamentoContaController = cc;
                // startComponents dereferences mesa and pedidoEncerrado, which startData sets only
                // on its true path.
                if (startData() == true) {
                    startComponents();
                } else {
                    // The close is queued for a later JavaFX cycle rather than run inside this
                    // runnable, and a fresh ActionEvent stands in because no control fired one.
                    Platform.runLater(() -> cancelamentoContaController.sair(new ActionEvent()));
                }
            }
        });
    }

    public Boolean startData() {
        // Fresh lists are created on each call, and startComponents binds the tables to these same
        // instances, so they must exist before the addAll calls below and before setItems.
        cancelamentoContaController.itens = FXCollections.observableArrayList();
        cancelamentoContaController.recebimentos = FXCollections.observableArrayList();
        // Narrows to at most one row: entries of type Recebimento flagged as closing a bill, not
        // reversed, in the open cash register, taking the highest id_caixa_item, which is the most
        // recent one.
        Caixa_item ci = (Caixa_item) SessaoController.defaultDao.caixaItemService.getByIDCustomQuery(
                "select * from caixa_item where recebimento_encerramento_conta = 1 and tipo = 'Recebimento' and estornado = 0 "
                + " and id_caixa = " + SessaoController.caixaCorrente.getId_caixa() + " order by id_caixa_item desc limit 1",
                new Caixa_item());
        // A null result means there is no bill to cancel, so the user is alerted and false tells
        // the constructor to close the screen.
        if (ci == null) {
            Mensagem.mesagemAlerta("Não foi localizada nenhuma conta recebida!", null);
            return false;
        }
        // The chain runs from cash entry to order by id_pedido, then from order to table by
        // id_mesa; items and payments below are both keyed on the same order id.
        cancelamentoContaController.pedidoEncerrado = (Pedido) SessaoController.defaultDao.pedidoService.getByID(ci.getId_pedido(), new Pedido());
        cancelamentoContaController.mesa = (Mesa) SessaoController.defaultDao.mesaService.getByID(cancelamentoContaController.pedidoEncerrado.getId_mesa(), new Mesa());
        String sql = "select * from pedido_item where id_pedido = " + cancelamentoContaController.pedidoEncerrado.getId_pedido();
        cancelamentoContaController.itens.addAll(SessaoController.defaultDao.pedidoItemService.customSelect(sql, new Pedido_item()));
        // Only payments with status Recebido are listed, so payments in any other status for the
        // same order are left out.
        cancelamentoContaController.recebimentos.addAll(SessaoController.defaultDao.pedidoRecebimentoService.customSelect(
                "select * from pedido_recebimento where id_pedido = " + cancelamentoContaController.pedidoEncerrado.getId_pedido()
                + " and status = 'Recebido'", new Pedido_recebimento()));

        return true;
    }

    public void startComponents() {
        /*-------------------------------------------------------------
        Colunas
        -------------------------------------------------------------*/
        cancelamentoContaController.colProduto.setCellValueFactory(cellData -> new SimpleStringProperty(((Pedido_item) cellData.getValue()).getProduto()));
        cancelamentoContaController.colQnt.setCellValueFactory(cellData -> new SimpleStringProperty(((Pedido_item) cellData.getValue()).getQuantidade().toString()));
        cancelamentoContaController.colPreco.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(((Pedido_item) cellData.getValue()).getPreco())));
        cancelamentoContaController.colTotal.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(((Pedido_item) cellData.getValue()).getTotal())));
        cancelamentoContaController.tblItens.setItems(cancelamentoContaController.itens);

        // The payment method description is fetched through the DAO inside the cell factory, so a
        // lookup happens each time a cell value is requested, rather than once when the data is
        // loaded.
        cancelamentoContaController.colForma.setCellValueFactory(cellData -> new SimpleStringProperty(SessaoController.defaultDao.formasQuitacaoService
                .getByID(((Pedido_recebimento) cellData.getValue()).getId_forma_quitacao(), new Forma_quitacao()).getDescricao()));
        cancelamentoContaController.colCliente.setCellValueFactory(cellData -> new SimpleStringProperty(((Pedido_recebimento) cellData.getValue()).getNome_cliente()));
        cancelamentoContaController.colValor.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(((Pedido_recebimento) cellData.getValue()).getValor_recebido())));
        cancelamentoContaController.colData.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataDataTime(((Pedido_recebimento) cellData.getValue()).getDt_recebimento())));
        cancelamentoContaController.tblRecebimentos.setItems(cancelamentoContaController.recebimentos);
        /*-------------------------------------------------------------
        Labels
        -------------------------------------------------------------*/
        cancelamentoContaController.lblConta.setText(cancelamentoContaController.mesa.getNumero_mesa());
        // The client name comes from a single-column query on the order's id_cliente, rather than
        // from loading a full client object.
        cancelamentoContaController.lblCliente.setText(SessaoController.defaultDao.clienteService.CustomQueryString(
                "select nome from cliente where id_cliente = " + cancelamentoContaController.pedidoEncerrado.getId_cliente()));
        cancelamentoContaController.lblTotal.setText(OUtils.formataParaMoeda(cancelamentoContaController.pedidoEncerrado.getTotal_pedido()));
        cancelamentoContaController.lblAbertura.setText(OUtils.formataDataTime(cancelamentoContaController.pedidoEncerrado.getDt_abertura()));
        cancelamentoContaController.lblFechamento.setText(OUtils.formataDataTime(cancelamentoContaController.pedidoEncerrado.getDt_fechamento()));
        cancelamentoContaController.lblSituacao.setText(cancelamentoContaController.pedidoEncerrado.getSitucao());
    }
}
