/*
 * Registers an employee from a name alone and saves it with fixed defaults to both the
 * homologation database and the session DAO. It then closes the window and refreshes whichever
 * screen opened it. AppControllerController.adiantamentoFuncionarioController, when set, is
 * refreshed; otherwise the static colaboradorController is.
 */
package com.obdanix.controller;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.recebimento.ColaboradorController;
import com.obdanix.paf.util.Modulo;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class CadastroColaboradorController implements Initializable {

    /**
     * Must be set by the opener whenever no advance screen is registered, because confirmar then
     * calls initData on it.
     */
    public static ColaboradorController colaboradorController;
    public SqlMap<Colaborador> colaboradorService = new SqlMap<>(new Colaborador(), Conexao.getSql2oHomologacao());

    @FXML
    private Button btnConfirmar;
    @FXML
    private TextField iptNome;


    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Confirm stays disabled while the name is empty, so confirmar never sees an empty name.
        btnConfirmar.disableProperty().bind(Bindings.isEmpty(iptNome.textProperty()));


        // Deferred so the focus request runs after the window has been shown.
        Platform.runLater(() -> {
            iptNome.requestFocus();

        });
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(iptNome.getScene().getWindow());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        Colaborador colaborador = new Colaborador();
        colaborador.setNome(iptNome.getText());
        // Defaults: not blocked, active, zero commission and not a deliverer, owned by the logged
        // company.
        colaborador.setBloqueado(Boolean.FALSE);
        colaborador.setInativo(Boolean.FALSE);
        colaborador.setComissao(BigDecimal.ZERO);
        colaborador.setEntregador(Boolean.FALSE);
        colaborador.setId_empresa(SessaoController.empresaLogada.getId_empresa());

        // The same object is inserted twice, homologation first and then the session database.
        this.colaboradorService.insert(colaborador);
        SessaoController.defaultDao.colaboradorService.insert(colaborador);

        Modulo.fecharJanela(iptNome.getScene().getWindow());

        // The advance screen takes priority. Clearing its field afterwards means a later open from
        // elsewhere refreshes colaboradorController instead.
        if (AppControllerController.adiantamentoFuncionarioController != null)
            AppControllerController.adiantamentoFuncionarioController.init();
        else
            colaboradorController.initData();

        AppControllerController.adiantamentoFuncionarioController = null;

    }
}
