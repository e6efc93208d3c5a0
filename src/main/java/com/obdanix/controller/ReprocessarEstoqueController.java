/*
 * Reprocesses stock for one chosen cash date on a background thread. It collects the items of
 * finalized, non-reversed orders in that date's cash registers that still have quantity left,
 * deletes their estoque_produto rows, then loads every finalized, non-reversed order of the date
 * and passes each to ffv.baixarEstoque in turn. Progress labels and the closing dialog are updated
 * through Platform.runLater because the work runs off the JavaFX thread.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXDatePicker;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.view.FechamentoContaEstoqueAnother;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

public class ReprocessarEstoqueController implements Initializable{
    FechamentoContaEstoqueAnother ffv;
    @FXML
    private JFXDatePicker iptDataReprocessamento;
    @FXML
    private ProgressBar pgbar;
    @FXML
    private Label lblAtual;
    @FXML
    private Label lblTotal;
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Built once per controller and reused by every reprocessing run started from this screen.
        ffv = new FechamentoContaEstoqueAnother("local");
    }
    /**
     * Static, so it is shared by all instances; it is reset at the start of each run and read
     * inside the runLater lambdas, which show its value at the time they execute.
     */
    static int atual = 0;
    @FXML
    private void iniciarReprocessamento(ActionEvent event) {
        atual = 0;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // group_concat returns the matching ids as one comma-separated string, which is
                // spliced into the IN list of the delete below. An item is kept only if it has
                // quantity left: quantidade 5, qnt_transferida 2, quantidade_cancelada 1 gives 2
                // and is kept, while 5, 3, 2 gives 0 and is skipped.
                String idsDelete = SessaoController.defaultDao.pedidoItemService.CustomQueryString("select group_concat(pi.id_pedido_item) ids from pedido_item pi, caixa c, caixa_item ci, pedido p\n" +
                        "where pi.id_pedido = ci.id_pedido\n" +
                        "and ci.id_caixa = c.id_caixa\n" +
                        "and pi.situacao = 'Registrado'\n" +
                        "and p.id_pedido = pi.id_pedido\n" +
                        "and p.situcao = 'Finalizado'\n" +
                        "and (pi.quantidade - (pi.qnt_transferida+pi.quantidade_cancelada)) > 0\n" +
                        "\n" +
                        "and c.dt_caixa = '"+ OUtils.formataDataSQL(OUtils.convertLocalDateToDate(iptDataReprocessamento.getValue())) +"'\n" +
                        "and ci.estornado = 0");
                // remove the stock movements of the day's items before posting them again
                SessaoController.defaultDao.pedidoItemService.CustomQueryString("delete from estoque_produto where id_pedido_item in ("+idsDelete+")");
                // Unlike the item query above, this one has no item-level filters, so a finalized
                // order of the date is selected even if none of its items were deleted.
                String pds = SessaoController.defaultDao.pedidoService.CustomQueryString("select group_concat(p.id_pedido) ids from  caixa c, caixa_item ci, pedido p\n" +
                        "\n" +
                        "where ci.id_caixa = c.id_caixa\n" +
                        "\n" +
                        "and p.id_pedido = ci.id_pedido\n" +
                        "and p.situcao = 'Finalizado'\n" +
                        "\n" +
                        "\n" +
                        "and c.dt_caixa = '"+OUtils.formataDataSQL(OUtils.convertLocalDateToDate(iptDataReprocessamento.getValue()))+"'\n" +
                        "and ci.estornado = 0;");
                List<Pedido> pedidos = SessaoController.defaultDao.pedidoService.customSelect("Select * from pedido p where p.id_pedido in ("+pds+")");

                // The total is shown before the loop starts so the two labels read as a count such
                // as 3 of 40.
                Platform.runLater(() -> {
                    lblTotal.setText(pedidos.size()+"");
                });
                for(Pedido pedido : pedidos){
                    ffv.baixarEstoque(pedido);
                    try {
                        // Adds a 150 ms pause per order, so 40 orders take at least 6 seconds.
                        Thread.sleep(150);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    atual++;
                    Platform.runLater(() -> {
                        lblAtual.setText(atual+"");
                    });
                }
                Platform.runLater(() -> {
                    MetreMessage.dialogInformacao("Estoque processado!", null, null);
                });
            }
        });
        // As a daemon thread it does not keep the JVM running if the application exits mid-run.
        t.setDaemon(true);
        t.start();
    }
}
