/*
 * Fills the connection form from the "Configuracoes" section of OFile.iniConfig when the view
 * initializes, and writes the edited values back when the user saves. Saving puts every field into
 * that section and adds a set of reference keys the first time. It then calls store, salvaINI and
 * carregaINI in that order, shows a confirmation and switches to the login screen through
 * Sessao.modulo. Cancelling switches to login without touching the configuration, so unsaved edits
 * are dropped.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.conexao.Sessao;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class ConexaoController implements Initializable {

    @FXML
    private AnchorPane pnl_conteudo;
    @FXML
    private Button btn_salvar;
    @FXML
    private Button btn_cancelar;
    @FXML
    private TextField txt_nomeBanco;
    @FXML
    private TextField txt_ipServidor;
    @FXML
    private TextField txt_porta;
    @FXML
    private TextField txt_empresa;
    @FXML
    private TextField iptUrlServico;

    @FXML
    private CheckBox tipoConexao;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs once the FXML fields are injected, so the form opens already showing the stored
        // values.
        lerParametros();
    }

    @FXML
    private void salvar(ActionEvent event) {
        try {
//            Salva os campos de Configuração
            OFile.iniConfig.put("Configuracoes", "empresaPrincipal", txt_empresa.getText());
            OFile.iniConfig.put("Configuracoes", "nomeBanco", txt_nomeBanco.getText());
            OFile.iniConfig.put("Configuracoes", "ip_server", txt_ipServidor.getText());
            OFile.iniConfig.put("Configuracoes", "port_server", txt_porta.getText());
            // Stored as a boolean; lerParametros reads it back with Boolean.class to set the check
            // box.
            OFile.iniConfig.put("Configuracoes", "tipoConexao", tipoConexao.isSelected());
            OFile.iniConfig.put("Configuracoes", "url_servico", iptUrlServico.getText());
//            CCaso não exista o campo Referencia a empresa, Cria com o mesmo dados da Configurações
//            Para que não acorra erro ao carregar a parte Logo.

//            Referencia a empresa referencia da logo
            if (OFile.iniConfig.get("Configuracoes", "bancoReferencia") == null) {
                OFile.iniConfig.put("Configuracoes", "empresaReferencia", "1");
                OFile.iniConfig.put("Configuracoes", "bancoReferencia", "mydata");
                OFile.iniConfig.put("Configuracoes", "ipServidorReferencia", txt_ipServidor.getText());
                OFile.iniConfig.put("Configuracoes", "port_serverReferencia", txt_porta.getText());
            }
//           Iniciando o arquivo ini para escrita
            OFile.iniConfig.store();
//            Salvando arquivo ini
            OFile.salvaINI();
//            Atualizando as informações em memoria
            OFile.carregaINI();
            MetreMessage.dialogInformacao("Parametros salvos com sucesso!", null, null);
//            Chama a tela de login.
            Sessao.modulo.toLogin();
        } catch (IOException e) {
            LogUtils.error(e);
            MetreMessage.dialogAlert("Erro ao salvar os Parâmetros!", null, null);
        }
    }

    @FXML
    private void cancelar(ActionEvent event) {
        Sessao.modulo.toLogin();
    }

    private void lerParametros() {
//        Carregando o arquivo ini em memoria.
        OFile.carregaINI();
        try {
//            Setando os valores dentro da tela através dos parametros.
            txt_empresa.setText(OFile.iniConfig.get("Configuracoes", "empresaPrincipal"));
            txt_nomeBanco.setText(OFile.iniConfig.get("Configuracoes", "nomeBanco"));
            txt_ipServidor.setText(OFile.iniConfig.get("Configuracoes", "ip_server"));
            txt_porta.setText(OFile.iniConfig.get("Configuracoes", "port_server"));
            System.out.println(OFile.iniConfig.get("Configuracoes", "tipoConexao"));
            // Any exception in this block stops the remaining assignments, including a failed
            // conversion of tipoConexao to a boolean. Fields set before it keep their values, the
            // URL field below stays empty, and an alert is shown.
            tipoConexao.setSelected(OFile.iniConfig.get("Configuracoes", "tipoConexao", Boolean.class));
            iptUrlServico.setText(OFile.iniConfig.get("Configuracoes", "url_servico"));
        } catch (Exception e) {
            LogUtils.error(e);
            MetreMessage.dialogAlert("Erro ao ler os Paramêtros!", null, null);
        }

    }

}
