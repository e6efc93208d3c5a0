/*
 * Registers a new bairro for the city chosen on the static CadastroClienteController and links it
 * to a delivery region. initialize reads that city and loads all regions, and it hides the region
 * picker when exactly one exists. confirmar inserts the bairro and its Regiao_bairro link through
 * SessaoController.defaultDao, and repeats each insert through this controller's own SqlMap fields
 * when the logged company has dados_seguros set. When no region exists, it first creates one named
 * REGIAO UNICA with a delivery fee asked from the user. On success it reloads the client screen's
 * bairros and closes the window.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Regiao;
import com.obdanix.ECF.model.Regiao_bairro;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.FxUtilTest;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.sql2o.Sql2oException;

public class CadastroBairroController implements Initializable {
    private Cidade cidade;
    /**
     * Must be set before this view loads: initialize reads its txtCidade and confirmar calls its
     * carregarBairros.
     */
    public static CadastroClienteController cadastroClienteController;
    /**
     * These three services run on the Sql2o instance from Conexao.getSql2oHomologacao and are used
     * only when the company's dados_seguros flag is true.
     */
    public SqlMap<Bairro> bairroService = new SqlMap<>(new Bairro(), Conexao.getSql2oHomologacao());
    public SqlMap<Regiao> regiaoService = new SqlMap<>(new Regiao(), Conexao.getSql2oHomologacao());
    public SqlMap<Regiao_bairro> RegiaoBairroService = new SqlMap<>(new Regiao_bairro(), Conexao.getSql2oHomologacao());
    public ObservableList<Regiao> regioes = FXCollections.observableArrayList();

    @FXML
    private TextField iptCidade;
    @FXML
    private TextField iptBairro;
    @FXML
    private Button btnConfirmar;
    @FXML
    private ComboBox<Regiao> cbRegiao;
    @FXML
    private HBox hBoxRegiao;
    @FXML
    private VBox vBoxGrid;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Confirm stays disabled while the field is empty; confirmar also returns early for text
        // made only of spaces.
        btnConfirmar.disableProperty().bind(iptBairro.textProperty().isEmpty());
        cidade = FxUtilTest.getComboBoxValue(cadastroClienteController.txtCidade);
        iptCidade.setText(cidade.getNome());

        regioes.addAll(SessaoController.defaultDao.regiaoService.customSelect("select * from regiao", new Regiao()));
        // With exactly one region the picker row is removed and confirmar links the bairro to that
        // region; with zero or several regions the row stays and the combo box is filled.
        if(regioes.size()==1) vBoxGrid.getChildren().remove(hBoxRegiao);
        else cbRegiao.setItems(regioes);
    }

    @FXML
    private void cancelar(MouseEvent event) {
        Modulo.fecharJanela(iptBairro.getScene());
    }

    @FXML
    private void confirmar(MouseEvent event) {
        if (iptBairro.getText().trim().isEmpty()) {
            return;
        }
        Bairro bairro = new Bairro();
        bairro.setId_cidade(cidade.getId_cidade());
        bairro.setNome(iptBairro.getText());

        try {
            // The id on the returned Bairro feeds the region link below.
            Bairro bb = SessaoController.defaultDao.bairroService.insert(bairro);
            // The mirror insert reuses the same Bairro object that was sent to defaultDao.
            if(SessaoController.empresaLogada.getDados_seguros()) bairroService.insert(bairro);

            Regiao_bairro rb = new Regiao_bairro();
            rb.setId_bairro(bb.getId_bairro());

            if(regioes.size()==1) {
                rb.setId_regiao(regioes.get(0).getId_regiao());
                SessaoController.defaultDao.regiaoBairroService.insert(rb);
                if (SessaoController.empresaLogada.getDados_seguros()) RegiaoBairroService.insert(rb);
                Mensagem.mesagemInfo("Bairro cadastrado com sucesso!");
            } else if(cbRegiao.getValue() == null) {
                // No region was picked and none exists, so one is created on the spot with a fee
                // from a decimal dialog and then linked.
                if (regioes.isEmpty()) {
                    Regiao reg = new Regiao();
                    reg.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                    reg.setNome("REGIAO UNICA");
                    reg.setValor_entrega(MetreMessage.dialogDecimal("Informe o valor da taxa de Entrega!", null));
                    Regiao rc = SessaoController.defaultDao.regiaoService.insert(reg);
                    if (SessaoController.empresaLogada.getDados_seguros()) regiaoService.insert(reg);

                    rb.setId_regiao(rc.getId_regiao());
                    SessaoController.defaultDao.regiaoBairroService.insert(rb);
                    if (SessaoController.empresaLogada.getDados_seguros()) RegiaoBairroService.insert(rb);
                    Mensagem.mesagemInfo("Bairro cadastrado com sucesso!");
                } else {
                    rb.setId_regiao(cbRegiao.getValue().getId_regiao());
                }
            } else {
                Regiao_bairro reb = new Regiao_bairro();
                reb.setId_bairro(bb.getId_bairro());
                reb.setId_regiao(cbRegiao.getValue().getId_regiao());
                SessaoController.defaultDao.regiaoBairroService.insert(reb);
                if (SessaoController.empresaLogada.getDados_seguros()) RegiaoBairroService.insert(reb);
                Mensagem.mesagemInfo("Bairro cadastrado com sucesso!");
            }
            cadastroClienteController.carregarBairros(bb);
            Modulo.fecharJanela(iptBairro.getScene());
        } catch (Sql2oException e) {
            LogUtils.error(e);
            Mensagem.mensagemErro(iptBairro.getText() + " já se encontra cadastrada!");
        }
    }

}
