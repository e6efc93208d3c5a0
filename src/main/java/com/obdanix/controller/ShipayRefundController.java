/*
 * Shows a Pix refund and polls its status until the order is refunded. `load` stores the receipt
 * in a static field, and `initialize` defers its work to the FX thread, so that field is read only
 * after a caller has set it. A daemon thread queries the order status, sleeps five seconds and
 * posts the result to the FX thread. A pending status advances a counter label; a refunded status
 * saves the receipt, sets `retorno` to true, shows a message and closes the window.
 */
package com.obdanix.controller;

import com.rallato.pix.ShipayStatus;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.stage.Stage;

/**
 * FXML Controller class
 */
public class ShipayRefundController implements Initializable {

    @FXML
    private Label lblStatus;
    @FXML
    private Label lblValor;
    @FXML
    private Label lblId;
    @FXML
    private Label lblCount;

    /**
     * Static, and read inside the deferred block in `initialize`, so it must be set by then,
     * normally through `load`.
     */
    public static Pedido_recebimento_pix prp;
    /**
     * Starts at 1, so the first pending status shown is 2.
     */
    private int count = 1;
    /**
     * Stays null until a refunded status is seen, then becomes true.
     */
    private Boolean retorno;
    Thread thread = null;;
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Deferring the work lets the caller call `load` after the FXML loads and before `prp` is
        // first read.
        Platform.runLater(() -> {
            lblValor.setText(OUtils.formataParaMoeda(prp.getValor()));
            lblId.setText(prp.getQr_code_text());

            thread = new Thread(() -> {

                while (true) {
                    // Queries the status using the current cashier's terminal and the receipt's
                    // order id.
                    final ShipayStatus status = SessaoController.shipayService.OrderStatus(SessaoController.caixaCorrente.getTerminal(), prp.getOrder_id());
                    
                    System.out.println("STATUS DA CONSULTA " + status.getStatus());

                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Platform.runLater(() -> {
                        // Status values are compared as exact strings.
                        if (status.getStatus().equals("refund_pending")) {
                            count++;
                            lblCount.setText(count + "");
                            if (count == 20) {
                            }
                        } else if (status.getStatus().equals("refunded")) {
                            // Saves the returned status on the receipt before showing success to
                            // the user.
                            prp.setStatus(status.getStatus());
                            SessaoController.defaultDao.pedidoRecebimentoPixService.merge(prp);
                            retorno = true;
                            lblStatus.setText("Pix Estornado!");
                            SessaoController.windowsMensagens.info("Sucesso", "Pix estornado!");
                            try {
                                Thread.sleep(5000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((Stage) lblId.getScene().getWindow()).close();
                            
                            if(thread != null){
                                thread.stop();
                            }
                        }
                    });
                }
            });
            // Marked as a daemon so the polling thread does not keep the application running.
            thread.setDaemon(true);
            thread.setName("Shipay Refund");
            thread.start();
        });
    }

    /**
     * Stores the receipt statically; every instance therefore shares the last value loaded.
     */
    public void load(Pedido_recebimento_pix pp) {
        prp = pp;
    }

    public Boolean getRetorno() {
        return retorno;
    }

}
