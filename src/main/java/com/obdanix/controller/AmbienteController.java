/*
 * Registers an ambiente for the logged-in company. The name is trimmed and must be non-empty, then
 * inserted through the session DAO. If a mesas screen is linked, its list is refreshed before the
 * dialog closes. Any failure is logged and reported, and the dialog stays open.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Ambiente;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

/**
 * Dialog that registers a new ambiente (area of the house) for the mesas of the logged-in company.
 */
public class AmbienteController implements Initializable {

    /**
     * Static link to the mesas screen; when null, salvar skips the list refresh.
     */
    public static GerenciamentoMesasController gerenciamentoMesasController;

    @FXML
    private TextField iptNome;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred so the focus request runs after initialize returns and the scene is built.
        Platform.runLater(() -> iptNome.requestFocus());
    }

    @FXML
    private void salvar(ActionEvent event) {
        // Null text counts as empty, so a whitespace-only name like "  " is rejected.
        String nome = iptNome.getText() == null ? "" : iptNome.getText().trim();
        if (nome.isEmpty()) {
            Mensagem.mensagemAlerta("O nome do ambiente é obrigatório!");
            return;
        }
        try {
            SessaoController.defaultDao.ambienteService.insert(
                    new Ambiente(nome, SessaoController.empresaLogada.getId_empresa()));
            // The mesas screen shows the new ambiente in its choice box right away.
            if (gerenciamentoMesasController != null) {
                // setAll replaces the whole list with a fresh DAO read instead of appending.
                gerenciamentoMesasController.ambientes.setAll(SessaoController.defaultDao.mesaDao.listarAmbientes());
            }
            // Reached only after the insert and refresh succeed.
            Modulo.fecharJanela(iptNome.getScene().getWindow());
        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemErro("Erro ao gravar o ambiente!");
        }
    }

    @FXML
    private void cancelar(ActionEvent event) {
        Modulo.fecharJanela(iptNome.getScene().getWindow());
    }
}
