/*
 * Controls a card that summarises a past self-service order and offers reprinting and cancelling
 * its card payment. setValue loads the order's items, receipt, card administrator type and TEF
 * transaction into fields. initialize fills the labels inside Platform.runLater, so setValue must
 * be called before that queued code runs or pedido is null. cancel asks the active TEF session to
 * reverse the payment and, when approved, flags the transaction as cancelled in the database.
 * print sends the order to its print destinations and then prints the TEF receipt.
 */
package com.rallato.controllers.components;

import com.jfoenix.controls.JFXButton;
import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoRecusado;
import com.rallato.controllers.util.SelfCheckoutUtil;
import com.rallato.tef.RetornoTEF;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.text.Text;

public class OrderCard implements Initializable {

    @FXML
    JFXButton btnPrint;
    @FXML
    JFXButton btnCancel;
    @FXML
    Label id;
    @FXML
    Label value;
    @FXML
    Label date;
    @FXML
    Label form;
    @FXML
    Label lastCardNumber;
    @FXML
    Label time;
    @FXML
    Label status;
    @FXML
    Text products;
    Pedido pedido;
    List<Pedido_item> itens = new ArrayList<>();
    /**
     * These defaults are replaced by setValue; initialize reads a null administrator type as a PIX
     * payment.
     */
    Pedido_recebimento pr = new Pedido_recebimento();
    Administradora_tipo at = new Administradora_tipo();
    Transacao_tef transacao = new Transacao_tef();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        Platform.runLater(() -> {
            id.setText("#" + pedido.getId_pedido().toString());
            value.setText(OUtils.formataParaMoeda(pedido.getValor_recebido()));
            // This payment-method description from the order's first receipt is always overwritten
            // below, since both branches of the administrator-type check set form again.
            form.setText(SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("SELECT f.descricao FROM forma_quitacao f WHERE f.id_forma_quitacao = (SELECT pr.id_forma_quitacao FROM pedido_recebimento pr WHERE pr.id_pedido = " + pedido.getId_pedido() + " LIMIT 1)"));
            date.setText(OUtils.formataData(pedido.getDt_abertura(), "dd/MM/yyyy"));
            date.setStyle("-fx-font-size: 12px; -fx-font-weight: bold;");
            time.setText(OUtils.formataData(pedido.getDt_abertura(), "HH:mm:ss"));
            time.setStyle("-fx-font-size: 12px;");
            products.setText(itens.stream().map(m -> m.getQuantidade() + " x " + m.getProduto()).collect(Collectors.joining("\n")));
            // No administrator type means PIX with no card digits; otherwise type "C" reads as
            // credit, any other type as debit, followed by the receipt's card brand.
            if (at == null) {
                form.setText("PIX");
                lastCardNumber.setText("");
            } else {
                form.setText((at.getTipo().equalsIgnoreCase("C") ? "Cartão de Crédito" : "Cartão de Débito") + " - " + pr.getBandeira_tef());
                lastCardNumber.setText(pr.getNumero_cartao_tef());
            }

            // A cancelled transaction turns the status style from success to danger and disables
            // both buttons, so the card offers no second cancel or reprint.
            status.setText(transacao.getCancelado() ? "Cancelada" : "Autorizada");
            if (transacao.getCancelado()) {
                status.getStyleClass().remove("label-success");
                status.getStyleClass().add("label-danger");
                btnCancel.setDisable(true);
                btnPrint.setDisable(true);
            }
        });
    }

    @FXML
    public void cancel(ActionEvent ae) {
        // Reads the order's transaction again from the database instead of using the cached field,
        // to get its current control number.
        Transacao_tef tt = SessaoController.defaultDao.transacaoTefService.getByIDCustomQuery("Select * From transacao_tef WHERE id_pedido =  " + pedido.getId_pedido(), new Transacao_tef());

        if (SessaoController.tef != null) {

            String senha = MetreMessage.dialogPassword("Informe a senha do TEF!", null);

            // A closed or empty password dialog aborts before the TEF is contacted.
            if (senha == null || senha.isEmpty()) {
                return;
            }
            // The outcome is chosen by the returned type: an approval shows success and marks the
            // transaction cancelled with today's date, a refusal shows the operator's reason, and
            // anything else shows a generic warning; only an approval changes the database.
            RetornoTEF retorno = SessaoController.tef.cancelarPagamento(senha, tt.getNumero_controle());
            if (retorno instanceof RetornoAprovado) {
                SessaoController.windowsMensagens.info("Informação", "Transação cancelada com sucesso!");
                SessaoController.defaultDao.transacaoTefService.CustomMerge("update transacao_tef set data_cancelamento = curdate(), cancelado =1 where id_transacao_tef =" + tt.getId_transacao_tef());
            } else if (retorno instanceof RetornoRecusado) {
                RetornoRecusado r = (RetornoRecusado) retorno;
                SessaoController.windowsMensagens.warn("Atenção!!", "Transação não cancelada pelo motivo\n" + r.getMotivo());
            } else {
                SessaoController.windowsMensagens.warn("Atenção!!", "Motivo desconhecido pela operadora!");
            }
        } else {
            // Without an active TEF session the payment cannot be reversed, so only an alert over
            // this card's window is shown.
            MetreMessage.dialogAlert("Não foi encontrado o token!", null, btnCancel.getScene().getWindow());
        }

    }

    @FXML
    public void print(ActionEvent ae) {
        // Routes the order, with its password and the "Autoatendimento" label, to its print
        // destinations first, then prints the TEF receipt.
        SelfCheckoutUtil.listaDestinoImpressao(pedido.getSenha(), "Autoatendimento", pedido, true);
        SelfCheckoutUtil.imprimirComprovanteTEF(pedido);
    }

    public void setValue(Pedido p) {
        pedido = p;
        itens = SessaoController.defaultDao.pedidoDao.listaItensByPedido(p);
        // The receipt must be loaded before the administrator type, because that lookup uses the
        // receipt's administrator type id.
        pr = SessaoController.defaultDao.pedidoRecebimentoService.getByIDCustomQuery("Select * from pedido_recebimento  where id_pedido = " + pedido.getId_pedido(), new Pedido_recebimento());
        at = SessaoController.defaultDao.administradoraTipoService.getByID(pr.getId_administradora_tipo(), new Administradora_tipo());
        transacao = SessaoController.defaultDao.transacaoTefService.getByIDCustomQuery("Select * from transacao_tef where id_pedido = " + pedido.getId_pedido(), new Transacao_tef());
    }

}
