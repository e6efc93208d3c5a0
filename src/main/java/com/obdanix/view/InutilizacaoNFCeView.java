/*
 * Handles the NFC-e number-voiding form. It binds the confirm button's disabled state to the input
 * fields, and on request it validates the fields and asks NFCEUtil to void the given range, then
 * reports the result.
 */
package com.obdanix.view;

import com.obdanix.controller.InutilizarNFCeController;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;

import javax.xml.bind.JAXBException;

public class InutilizacaoNFCeView {

    /**
     * Controller holding the form fields and the isExecute flag.
     */
    public InutilizarNFCeController controller;

    public InutilizacaoNFCeView(InutilizarNFCeController controller) {
        this.controller = controller;
    }

    /**
     * este metodo ira carregar ao iniciar o controller
     */
    public void startComponents() {
        // Confirm stays disabled while the reason has fewer than 15 characters or either bound is
        // empty; the series is checked only in inutilizar.
        controller.btnConfirmar.disableProperty().bind(
                Bindings.lessThan(controller.iptMotivo.lengthProperty(), 15)
                .or(Bindings.isEmpty(controller.iptInicio.textProperty())
                        .or(Bindings.isEmpty(controller.iptFinal.textProperty()))));
    }

    /**
     * valida os campos e inutiliza a sequência de notas informada
     */
    public void inutilizar() {
        // Fields are checked in the order reason, start, end, series, and only the first missing
        // one is reported.
        if (controller.iptMotivo.getText() == null || controller.iptMotivo.getText().isEmpty()) {
            MetreMessage.dialogAlert("Informe o motivo!", null, null);
        } else if (controller.iptInicio.getText() == null || controller.iptInicio.getText().isEmpty()) {
            MetreMessage.dialogAlert("Informe o número inicial!", null, null);
        } else if (controller.iptFinal.getText() == null || controller.iptFinal.getText().isEmpty()) {
            MetreMessage.dialogAlert("Informe o número final!", null, null);
        } else if (controller.iptSerie.getText() == null || controller.iptSerie.getText().isEmpty()) {
            MetreMessage.dialogAlert("Informe a série!", null, null);
        } else {
            // isExecute stays true for the whole voiding call and is reset in finally after
            // success, refusal or a JAXB failure.
            controller.isExecute.setValue(true);
            try {
                if (NFCEUtil.inutilizarNFCe(controller.iptMotivo.getText(), controller.iptInicio.getText(), controller.iptFinal.getText(), controller.iptSerie.getText())) {
                    // Messages are queued with runLater so they run on the FX thread.
                    Platform.runLater(() -> {
                        Mensagem.mesagemInfo("Sequência inutilizada com sucesso!");
                    });
                    // After success only the range bounds are cleared, so the reason and series
                    // remain for the next range.
                    controller.iptInicio.setText("");
                    controller.iptFinal.setText("");
                } else {
                    Platform.runLater(() -> {
                        Mensagem.mesagemAlerta("Não foi possível inutilizar as notas!");
                    });
                }
            } catch (JAXBException ex) {
                ex.printStackTrace();
                Platform.runLater(() -> {
                    Mensagem.mesagemAlerta("Não foi possível inutilizar as notas!");
                });
                Logger.getLogger(InutilizacaoNFCeView.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                controller.isExecute.setValue(false);
            }
        }
    }
}
