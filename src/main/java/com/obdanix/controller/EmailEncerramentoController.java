/*
 * Emails a day's closing summary. On load it parses the company's recipient list from a JSON
 * parameter, shows each address as a label and keeps Send disabled while no date is picked. enviar
 * builds an EmailCaixa for the chosen date, sends its second content through OUtils.enviarEmail
 * and reports the outcome in an alert.
 */
package com.obdanix.controller;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.EmailCaixa;
import com.obdanix.pojo.EmailPojo;
import com.obdanix.service.EmailService;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class EmailEncerramentoController implements Initializable {

    @FXML
    private DatePicker iptDate;
    @FXML
    private Button btnSend;
    @FXML
    private Label lblEmails;

    /**
     * Holds the recipients parsed from JSON; after initialize it is never null.
     */
    List<EmailPojo> emails = new ArrayList<>();
    @FXML
    private VBox boxEmails;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        emails = new ArrayList<>();

        // Malformed JSON falls back to an empty list and logs that the recipients are not
        // configured.
        try {
            Type tipoLista = new TypeToken<ArrayList<EmailPojo>>() {
            }.getType();
            emails = new ArrayList<>();
            emails = OUtils.gson.fromJson(SessaoController.parametroEmpresaLogado.getJson_email_remetente(), tipoLista);
        } catch (JsonSyntaxException e) {
            LogUtils.error(e);
            emails = new ArrayList<>();
            LogUtils.info("Email recebedores não estão configurados!");
        }
        // Gson returns null for an empty or missing configuration
        if (emails == null) {
            emails = new ArrayList<>();
        }

        iptDate.setValue(DataUtil.asLocalDate(new Date()));
        for (EmailPojo email : emails) {
            // Each address gets a new Label. Afterwards lblEmails refers to the last label
            // created, not to the one injected from FXML.
            lblEmails = new Label(email.getEmail());
            boxEmails.getChildren().add(lblEmails);
        }

        // Send stays disabled whenever the date picker is cleared.
        btnSend.disableProperty().bind(Bindings.isNull(iptDate.valueProperty()));

    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(iptDate.getScene().getWindow());
    }

    @FXML
    private void enviar(ActionEvent event) {
        Date dtEnvio = DataUtil.asDate(iptDate.getValue());
        try {
            EmailCaixa emm = new EmailCaixa(dtEnvio);
            // A null second content is treated as a day with no movement, so nothing is sent.
            if (emm.getConteudo2() == null) {
                Mensagem.mesagemAlerta("Nenhum movimento neste dia!", iptDate.getScene().getWindow());
                return;
            }
            new EmailService();
            // The subject is ENCERRAMENTO DO DIA followed by the date as formatted by
            // OUtils.formataData. A false return and any exception both show the same alert, which
            // points the user to the log.
            if (OUtils.enviarEmail(emm.getConteudo2().toString(), "ENCERRAMENTO DO DIA " + OUtils.formataData(dtEnvio))) {
                Mensagem.mesagemInfo("Email enviado!", iptDate.getScene().getWindow());
            } else {
                Mensagem.mesagemAlerta("Erro ao enviar o email. Verifique o log!", iptDate.getScene().getWindow());

            }
        } catch (Exception e) {
            e.printStackTrace();
            Mensagem.mesagemAlerta("Erro ao enviar o email. Verifique o log!", iptDate.getScene().getWindow());
        }
    }

}
