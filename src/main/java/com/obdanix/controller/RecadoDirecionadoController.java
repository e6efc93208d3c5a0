/*
 * Lets an operator write a free-text note and send it to one or more printers chosen with toggle
 * buttons. On load, the destinations box gets one toggle for each printer in the session list that
 * has a printer set. On send, the selected toggles are matched back to printers by their label
 * text. Each printer then gets the note either through a report layout or as plain text followed
 * by a paper feed and a cut. A failure on one printer shows an alert and the loop moves on to the
 * next, and the window closes after the loop in every case.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.Util;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.RecadoRedirecionado;
import com.obdanix.pojo.TipoTerminal;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

public class RecadoDirecionadoController implements Initializable{
    @FXML
    private Button btnEnviar;
    @FXML
    private Button btnSair;
    @FXML
    private TextArea iptRecado;
    @FXML
    private HBox gridDestinos;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Entries whose getImpressora is null get no toggle, so they can never be chosen in
        // enviar.
        for (Impressora imp : SessaoController.impressoras) {
            if (imp.getImpressora() != null) {
                ToggleButton button = new ToggleButton(imp.getOrigem());
                button.setSelected(false);
                button.getStyleClass().add("btn-theme-j");
                button.setPrefHeight(55);
                // Swaps style classes so a selected toggle shows btn-info and an unselected one
                // goes back to btn-theme-j, the class it starts with.
                button.selectedProperty().addListener((ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
                    if ((Boolean) newValue) {
                        button.getStyleClass().add("btn-info");
                        button.getStyleClass().remove("btn-theme-j");
                    } else {
                        button.getStyleClass().remove("btn-info");
                        button.getStyleClass().add("btn-theme-j");
                    }
                });
                gridDestinos.getChildren().add(button);
            }
        }
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(iptRecado.getScene().getWindow());
    }

    @FXML
    private void enviar(ActionEvent event) {

        List<ToggleButton> togles = new ArrayList<>();
        for (Node n : gridDestinos.getChildren()) {
            // The cast relies on every child of the box being a ToggleButton, as initialize adds
            // them.
            ToggleButton button = (ToggleButton) n;
            if (button.isSelected()) {
                togles.add(button);
            }
        }

        List<Impressora> impressorasSend = new ArrayList<>();
        // Maps each selected toggle back to a printer by comparing its label with getOrigem,
        // ignoring case. The break keeps only the first match, so printers sharing an origin name
        // get a single copy between them.
        for (ToggleButton togle : togles) {
            for (Impressora im : SessaoController.impressoras) {
                if (im.getOrigem().equalsIgnoreCase(togle.getText())) {
                    impressorasSend.add(im);
                    break;
                }
            }
        }

        Map m = new HashMap<>();

        // The attendant name passed to the report is the logged-in user's on a CAIXA terminal and
        // the current waiter's on any other terminal type.
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            m.put("pAtendente", SessaoController.usuarioCorrente.getNome());
        } else {
            m.put("pAtendente", SessaoController.garconCorrente.getNome());
        }

        for (Impressora im : impressorasSend) {

            try {
                
                List<RecadoRedirecionado> mensagem = new ArrayList<>();
                mensagem.add(new RecadoRedirecionado(iptRecado.getText()));

                // Type "0" prints through the IMPRESSAO_RECADO_REDIRECIONADO report. Any other
                // type gets a hand-built text block sent as is, then a paper advance and a cut.
                if (im.getTipo().equals("0")) {
                    RelatorioUtil.imprimirDestino(m, mensagem, im.getImpressora(), "IMPRESSAO_RECADO_REDIRECIONADO");
                } else {
                    StringBuilder sb = new StringBuilder();

                    sb.append("      RECADO DIRECIONADO").append("\r\n\n");
                    sb.append(iptRecado.getText().trim()).append("\r\n\n");
                    // Unlike the report path, the plain-text path always prints the session user's
                    // name, never the waiter's.
                    sb.append(SessaoController.usuarioCorrente.getNome()).append("\r\n\n");
                    sb.append(Util.getDataHora(new Date())).append("\n\n\n\n");

                    RelatorioUtil.printDestination(sb.toString(), im.getImpressora());
                    RelatorioUtil.avancaPapel(im.getImpressora());
                    RelatorioUtil.cortarPapel(im.getImpressora());
                }

            } catch (Exception ex) {
                Mensagem.mesagemAlerta("Erro ao enviar o recado para a impressora " + im.getOrigem() + "!", iptRecado.getScene().getWindow());
                Logger.getLogger(RecadoDirecionadoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The text is cleared and the window closed even if some printers failed, so sending again
        // means typing the note again.
        iptRecado.setText("");
        Modulo.fecharJanela(iptRecado.getScene().getWindow());

    }

}
