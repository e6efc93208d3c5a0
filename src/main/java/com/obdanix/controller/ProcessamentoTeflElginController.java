/*
 * JavaFX controller for a TEF window that fetches a daily statement and resolves pending
 * transactions through the shared Elgin instance in SessaoController. Each action registers this
 * controller as the TEF listener, then runs the blocking TEF call on a background thread and
 * returns to the FX thread through Platform.runLater for any UI work. The running property drives
 * the progress indicator. The pending check uses two threads: one runs the check, and another
 * polls the options delivered by changeOptions, stopping when the static inProcess flag goes
 * false.
 */
package com.obdanix.controller;

import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.elgin.listener.TitleListener;
import com.rallato.tef.Elgin;
import com.obdanix.ECF.Pojo.ConfiguracaoTEF;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import org.ini4j.Ini;

public class ProcessamentoTeflElginController implements Initializable, TitleListener {

    Ini iniTef;
    ConfiguracaoTEF configuracaoTEF;
    /**
     * Bound to the progress indicator's visibility in initialize, and set from worker threads.
     */
    public BooleanProperty running = new SimpleBooleanProperty(false);

    @FXML
    Label status;

    @FXML
    ProgressIndicator progress;

    /**
     * Replaced as a whole by changeOptions; the polling thread in verificarPendencia reacts once
     * it is non-empty.
     */
    List<String> options = new ArrayList<>();

    /**
     * Static, so it is shared by the checking thread and the polling thread, which loops while it
     * is true.
     */
    static Boolean inProcess;


    public void initialize(URL location, ResourceBundle resources) {
        progress.visibleProperty().bind(running);
    }


    @FXML
    public void teste(ActionEvent actionEvent) {
        // A null result means no date was chosen, and nothing else happens.
        Date d = MetreMessage.dialogDate("Informe a data!");
        if (d != null) {
            ((Elgin) SessaoController.tef).setListener(this);
            new Thread(() -> {
                running.set(true);
                try {
                    // Blocking TEF call, kept off the FX thread so the window stays responsive.
                    RetornoElgin ret = (RetornoElgin) SessaoController.tef.extratoDiario(d);
                    if (ret.getExisteExtrato()) {
                        // Label updates and dialogs must run on the FX application thread.
                        Platform.runLater(() -> {
                            status.setText(ret.getComprovantesExtrato());
                            if (MetreMessage.dialogConfirm("Selecione", "Deseja imprimir o extrato?", null, null)) {
                                System.out.println("VAI");
                                // Accents are stripped and three blank lines are added before and
                                // after the receipt text.
                                RelatorioUtil.printDestination("\n\n\n" + OUtils.removeAcentos(ret.getComprovantesExtrato()) + "\n\n\n", SessaoController.impressoraPadrao.getImpressora());
                                RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora());
                            }
                        });
                    } else {
                        Platform.runLater(() -> MetreMessage.dialogAlert("Nenhuma transação neste período!", null, null));
                    }

                    running.setValue(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    @FXML
    public void verificarPendencia() {
        // Set before either thread starts, so the polling loop runs at least one pass.
        inProcess = true;
        running.setValue(true);
        // The pending transaction's options reach changeOptions only through this listener.
        ((Elgin) SessaoController.tef).setListener(this);
        new Thread(() -> {
            try {
                running.set(true);
                // Blocks until the check finishes; false means there is no pending transaction.
                Boolean ret = ((Elgin) SessaoController.tef).verificarPendenciasBol();
                System.out.println(ret);
                if (!ret) {
                    Platform.runLater(() -> MetreMessage.dialogInformacao("Nenhuma transação pendente!", null, null));

                    synchronized (this) {
                        inProcess = false;

                    }
                }

                running.setValue(false);
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                // Clears the flag whatever the outcome, which ends the polling loop.
                inProcess = false;
            }
        }).start();

        // Waits for options from the TEF and asks whether to confirm or undo the pending transaction
        new Thread(() -> {
            System.out.println("CRIANDO NOVA THREAD ");
            // Checks every 300 ms until the check finishes or an answer is sent.
            while (inProcess) {
                System.out.println("OPTIONS SIZE " + options.size());
                if (options.size() > 0) {
                    // 0 is JOptionPane.YES_NO_OPTION.
                    int dialogButton = 0;
                    int dialogResult = JOptionPane.showConfirmDialog(null, "Deseja confirmar a transação?", "Selecione uma ação?", dialogButton);
                    // 0 is YES_OPTION; No or closing the dialog sends "Desfazer".
                    if (dialogResult == 0) {
                        ((Elgin) SessaoController.tef).setValueSelected("Confirmar");
                    } else {
                        ((Elgin) SessaoController.tef).setValueSelected("Desfazer");
                    }
                    // Sends one answer per check and stops the loop.
                    inProcess = false;
                }
                try {
                    Thread.sleep(300);
                } catch (Exception ex) {
                }

            }
        }).start();

    }

    private synchronized boolean isInProcess() {
        return inProcess;
    }

    private synchronized int getOptionsSize() {
        return options.size();
    }


    @Override
    public void change(String text) {
        // May be called from a TEF thread, so the label update is moved onto the FX thread.
        Platform.runLater(() -> status.setText(text));
    }

    @Override
    public void action(String action) {

    }

    @Override
    public void changeOptions(List<String> options) {
        // Stores the caller's list reference rather than a copy.
        this.options = options;
        System.out.println("IOPTPS " + options);
    }

    @Override
    public void cancel(Boolean bol) {

    }

    @FXML
    public void sair() {
        ((Stage) status.getScene().getWindow()).close();
    }
}
