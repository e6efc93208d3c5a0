/*
 * Shows row counts of seven tables as read through two connections and copies one table's rows
 * from one side to the other on request. The "Local" counts come from the DAOs held by
 * SessaoController.defaultDao, and the "Nuvem" counts come from this class's own SqlMap fields,
 * which all use Conexao.getSql2oHomologacao(). init fills each pair of labels and enables a
 * table's button when its two counts differ. Each atualizar handler reads its two counts back from
 * those labels, builds the insert statements from whichever side has more rows, and runs them in
 * one command list. It then calls init again so the labels show the new counts.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Fornecedor;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Regiao_bairro;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class SincronizadorController implements Initializable {

    /**
     * These SqlMap instances are built when the controller object is constructed, before FXML
     * injection and initialize run. All seven share the Conexao.getSql2oHomologacao() source, and
     * they supply every "Nuvem" count and every row list read from that side.
     */
    SqlMap<Cliente> clienteService =  new SqlMap(new Cliente(), Conexao.getSql2oHomologacao());
    SqlMap<Telefone> telefoneService =  new SqlMap(new Telefone(), Conexao.getSql2oHomologacao());
    SqlMap<Bairro> bairroService =  new SqlMap(new Bairro(), Conexao.getSql2oHomologacao());
    SqlMap<Regiao_bairro> bairroRegiaoService =  new SqlMap(new Regiao_bairro(), Conexao.getSql2oHomologacao());
    SqlMap<Fornecedor> fornecedorService =  new SqlMap(new Fornecedor(), Conexao.getSql2oHomologacao());
    SqlMap<Produto> produtoService =  new SqlMap(new Produto(), Conexao.getSql2oHomologacao());
    SqlMap<Colaborador> colaboradorService =  new SqlMap(new Colaborador(), Conexao.getSql2oHomologacao());

    @FXML
    private Label lblClienteLocal;

    @FXML
    private Label lblTelefoneLocal;

    @FXML
    private Label lblBairroLocal;

    @FXML
    private Label lblBairroRegiaoLocal;

    @FXML
    private Label lblFornecedorLocal;

    @FXML
    private Label lblProdutoLocal;

    @FXML
    private Label lblColaboradorLocal;

    @FXML
    private Label lblClienteNuvem;

    @FXML
    private Label lblTelefoneNuvem;

    @FXML
    private Label lblBairroNuvem;

    @FXML
    private Label lblBairroRegiaoNuvem;

    @FXML
    private Label lblFornecedorNuvem;

    @FXML
    private Label lblProdutoNuvem;

    @FXML
    private Label lblColaboradorNuvem;

    @FXML
    private JFXButton btnCliente;

    @FXML
    private JFXButton btnTelefone;

    @FXML
    private JFXButton btnAtualizarBairros;

    @FXML
    private JFXButton btnAtualizarBairroRegiao;

    @FXML
    private JFXButton btnAtualizarFornecedores;

    @FXML
    private JFXButton btnAtualizarProdutos;

    @FXML
    private JFXButton btnAtualizarColaborador;

    /**
     * The FXML loader calls this after injecting the labels and buttons, so init can use them here
     * without null checks.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        init();
    }

    /**
     * Runs the same three steps for each table: count through defaultDao, count through the
     * matching field here, then compare. The labels are not only for display, because the update
     * handlers parse these same texts as their counts. The method only ever sets a button's
     * disabled state when the counts differ and never resets it when they match. A button enabled
     * on an earlier pass therefore keeps that state after a sync makes the counts equal.
     */
    public void init(){
        // CustomQueryInteger returns an object whose toString fills the label, so a null result
        // would throw here. This code sits outside any try block, so that exception reaches the
        // FXML loader when called from initialize.
        lblClienteLocal.setText(SessaoController.defaultDao.clienteService.CustomQueryInteger("select count(*) from cliente").toString());
        lblClienteNuvem.setText(clienteService.CustomQueryInteger("select count(*) from cliente").toString());
        // Example: 120 local and 118 nuvem differ, so btnCliente is enabled. With 50 and 50 the
        // button keeps whatever state the FXML or an earlier call gave it.
        if(Integer.parseInt(lblClienteLocal.getText()) != Integer.parseInt(lblClienteNuvem.getText())) btnCliente.setDisable(false);

        lblTelefoneLocal.setText(SessaoController.defaultDao.telefoneService.CustomQueryInteger("select count(*) from telefone").toString());
        lblTelefoneNuvem.setText(telefoneService.CustomQueryInteger("select count(*) from telefone").toString());
        if(Integer.parseInt(lblTelefoneLocal.getText()) != Integer.parseInt(lblTelefoneNuvem.getText())) btnTelefone.setDisable(false);

        lblBairroLocal.setText(SessaoController.defaultDao.bairroService.CustomQueryInteger("select count(*) from bairro").toString());
        lblBairroNuvem.setText(bairroService.CustomQueryInteger("select count(*) from bairro").toString());
        if(Integer.parseInt(lblBairroLocal.getText()) != Integer.parseInt(lblBairroNuvem.getText())) btnAtualizarBairros.setDisable(false);

        lblBairroRegiaoLocal.setText(SessaoController.defaultDao.regiaoBairroService.CustomQueryInteger("select count(*) from regiao_bairro").toString());
        lblBairroRegiaoNuvem.setText(bairroRegiaoService.CustomQueryInteger("select count(*) from regiao_bairro").toString());
        if(Integer.parseInt(lblBairroRegiaoLocal.getText()) != Integer.parseInt(lblBairroRegiaoNuvem.getText())) btnAtualizarBairroRegiao.setDisable(false);

        lblFornecedorLocal.setText(SessaoController.defaultDao.fornecedorService.CustomQueryInteger("select count(*) from fornecedor").toString());
        lblFornecedorNuvem.setText(fornecedorService.CustomQueryInteger("select count(*) from fornecedor").toString());
        if(Integer.parseInt(lblFornecedorLocal.getText()) != Integer.parseInt(lblFornecedorNuvem.getText())) btnAtualizarFornecedores.setDisable(false);

        lblProdutoLocal.setText(SessaoController.defaultDao.produtoService.CustomQueryInteger("select count(*) from produto").toString());
        lblProdutoNuvem.setText(produtoService.CustomQueryInteger("select count(*) from produto").toString());
        if(Integer.parseInt(lblProdutoLocal.getText()) != Integer.parseInt(lblProdutoNuvem.getText())) btnAtualizarProdutos.setDisable(true);

        lblColaboradorLocal.setText(SessaoController.defaultDao.colaboradorService.CustomQueryInteger("select count(*) from colaborador").toString());
        lblColaboradorNuvem.setText(colaboradorService.CustomQueryInteger("select count(*) from colaborador").toString());
        if(Integer.parseInt(lblColaboradorLocal.getText()) != Integer.parseInt(lblColaboradorNuvem.getText())) btnAtualizarColaborador.setDisable(false);

    }


    /**
     * Any node's scene would do for finding the window. btnTelefone is just the one passed to
     * Modulo.fecharJanela.
     */
    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(btnTelefone.getScene());
    }

    /**
     * Runs on the JavaFX application thread because it is an event handler, so the window does not
     * respond until execute returns. The warning dialog is shown before any database work starts.
     */
    @FXML
    private void atualizarCliente(ActionEvent event) {
        MetreMessage.dialogAlert("Pode levar alguns minutos de acordo com a quantidade de registros!\nNão feche até o processo terminar!",
                null, btnAtualizarBairroRegiao.getScene().getWindow());
        try {
            // The counts come from the label texts set by the last init, not from a fresh query.
            // Text that is not numeric throws NumberFormatException, which the catch below
            // reports.
            Integer local = Integer.parseInt(lblClienteLocal.getText());
            Integer nuvem = Integer.parseInt(lblClienteNuvem.getText());
            List<String> inserts = new ArrayList<>();
            // Only a strictly larger local count selects the defaultDao rows. Example: local 120
            // and nuvem 118 build inserts from the local cliente rows with "chef". Local 118 and
            // nuvem 120, or 50 and 50, take the else branch.
            if (local > nuvem) {
                inserts = SessaoController.defaultDao.clienteService.getInserts(SessaoController.defaultDao.clienteService.list(), "chef");
            } else {
                // Equal counts also land here, so a tie copies the rows read through
                // clienteService with "mydata".
                inserts = clienteService.getInserts(clienteService.list(), "mydata");
            }
            List<String> comandos = new ArrayList<>();
            // Turning off foreign key checks first lets the delete remove rows that other tables
            // reference, and lets the inserts go in without their referenced rows having to exist
            // at that moment. The last command turns the checks back on.
            comandos.add("set foreign_key_checks = 0;");
            // The delete always targets chef.cliente, whichever branch produced the inserts, so
            // the inserts rebuild that table's contents.
            comandos.add("delete from chef.cliente;");
            comandos.addAll(inserts);
            // Both schemas get the AUTO_INCREMENT reset, placed after the inserts.
            comandos.add("ALTER TABLE chef.cliente AUTO_INCREMENT=0;");
            comandos.add("ALTER TABLE mydata.cliente AUTO_INCREMENT=0;");
            comandos.add("set foreign_key_checks = 1;");
            // The whole list, from the first set through the final set, goes to a single execute
            // call on the defaultDao connection.
            SessaoController.defaultDao.clienteService.execute(comandos);
            MetreMessage.dialogInformacao("Processo efetuado com sucesso!", null, btnAtualizarBairroRegiao.getScene().getWindow());
        }catch (Exception e){
            MetreMessage.dialogAlert("Aconteceu algum erro!\n Verifique no arquivo de log.", null, btnAtualizarBairroRegiao.getScene().getWindow());
            LogUtils.error(e);
        }
        // Placed after the try/catch, so the counts and buttons are refreshed after success and
        // after failure alike.
        init();
    }

    /**
     * Same sequence as atualizarCliente, applied to telefone: the larger label count picks the
     * source rows, chef.telefone is emptied and refilled, and init refreshes the view.
     */
    @FXML
    private void atualizarTelefone(ActionEvent event) {
        MetreMessage.dialogAlert("Pode levar alguns minutos de acordo com a quantidade de registros!\nNão feche até o processo terminar!",
                null, btnAtualizarBairroRegiao.getScene().getWindow());
        try{
        Integer local = Integer.parseInt(lblTelefoneLocal.getText());
        Integer nuvem = Integer.parseInt(lblTelefoneNuvem.getText());
        List<String> inserts = new ArrayList<>();
        if (local > nuvem) {
            inserts = SessaoController.defaultDao.telefoneService.getInserts(SessaoController.defaultDao.telefoneService.list(), "chef");
        } else {
            inserts = telefoneService.getInserts(telefoneService.list(), "mydata");
        }
        List<String> comandos = new ArrayList<>();
        comandos.add("set foreign_key_checks = 0;");
        comandos.add("delete from chef.telefone;");
        comandos.addAll(inserts);
        comandos.add("ALTER TABLE chef.telefone AUTO_INCREMENT=0;");
        comandos.add("ALTER TABLE mydata.telefone AUTO_INCREMENT=0;");
        comandos.add("set foreign_key_checks = 1;");
        // The command list is run through defaultDao.clienteService.execute, as in the other
        // handlers, even though the statements concern telefone.
        SessaoController.defaultDao.clienteService.execute(comandos);
        }catch (Exception e){
            MetreMessage.dialogAlert("Aconteceu algum erro!\n Verifique no arquivo de log.", null, btnAtualizarBairroRegiao.getScene().getWindow());
            LogUtils.error(e);
        }
        init();
    }

    /**
     * Same sequence for bairro. bairroService or defaultDao.bairroService supplies the rows, and
     * chef.bairro is deleted and then refilled between the foreign key toggles.
     */
    @FXML
    private void atualizarBairros(ActionEvent event) {
        MetreMessage.dialogAlert("Pode levar alguns minutos de acordo com a quantidade de registros!\nNão feche até o processo terminar!",
                null, btnAtualizarBairroRegiao.getScene().getWindow());
        try {
            Integer local = Integer.parseInt(lblBairroLocal.getText());
            Integer nuvem = Integer.parseInt(lblBairroNuvem.getText());
            List<String> inserts = new ArrayList<>();
            if (local > nuvem) {
                inserts = SessaoController.defaultDao.bairroService.getInserts(SessaoController.defaultDao.bairroService.list(), "chef");
            } else {
                inserts = bairroService.getInserts(bairroService.list(), "mydata");
            }
            List<String> comandos = new ArrayList<>();
            comandos.add("set foreign_key_checks = 0;");
            comandos.add("delete from chef.bairro;");
            comandos.addAll(inserts);
            comandos.add("ALTER TABLE chef.bairro AUTO_INCREMENT=0;");
            comandos.add("ALTER TABLE mydata.bairro AUTO_INCREMENT=0;");
            comandos.add("set foreign_key_checks = 1;");
            SessaoController.defaultDao.clienteService.execute(comandos);
        }catch (Exception e){
            MetreMessage.dialogAlert("Aconteceu algum erro!\n Verifique no arquivo de log.", null, btnAtualizarBairroRegiao.getScene().getWindow());
            LogUtils.error(e);
        }
        init();
    }

    /**
     * Same sequence for regiao_bairro. The local side here uses defaultDao.regiaoBairroService,
     * whose name differs from this class's bairroRegiaoService field.
     */
    @FXML
    private void atualizarBairroRegiao(ActionEvent event) {
        MetreMessage.dialogAlert("Pode levar alguns minutos de acordo com a quantidade de registros!\nNão feche até o processo terminar!",
                null, btnAtualizarBairroRegiao.getScene().getWindow());
        try {
            Integer local = Integer.parseInt(lblBairroRegiaoLocal.getText());
            Integer nuvem = Integer.parseInt(lblBairroRegiaoNuvem.getText());
            List<String> inserts = new ArrayList<>();
            if (local > nuvem) {
                inserts = SessaoController.defaultDao.regiaoBairroService.getInserts(SessaoController.defaultDao.regiaoBairroService.list(), "chef");
            } else {
                inserts = bairroRegiaoService.getInserts(bairroRegiaoService.list(), "mydata");
            }
            List<String> comandos = new ArrayList<>();
            comandos.add("set foreign_key_checks = 0;");
            comandos.add("delete from chef.regiao_bairro;");
            comandos.addAll(inserts);
            comandos.add("ALTER TABLE chef.regiao_bairro AUTO_INCREMENT=0;");
            comandos.add("ALTER TABLE mydata.regiao_bairro AUTO_INCREMENT=0;");
            comandos.add("set foreign_key_checks = 1;");
            SessaoController.defaultDao.clienteService.execute(comandos);
        }catch (Exception e){
            MetreMessage.dialogAlert("Aconteceu algum erro!\n Verifique no arquivo de log.", null, btnAtualizarBairroRegiao.getScene().getWindow());
            LogUtils.error(e);
        }
        init();
    }

    /**
     * Same sequence for fornecedor. A larger local count sends the defaultDao rows with "chef";
     * otherwise the fornecedorService rows go with "mydata".
     */
    @FXML
    private void atualizarFornecedores(ActionEvent event) {
        MetreMessage.dialogAlert("Pode levar alguns minutos de acordo com a quantidade de registros!\nNão feche até o processo terminar!",
                null, btnAtualizarBairroRegiao.getScene().getWindow());
        try {
            Integer local = Integer.parseInt(lblFornecedorLocal.getText());
            Integer nuvem = Integer.parseInt(lblFornecedorNuvem.getText());
            List<String> inserts = new ArrayList<>();
            if (local > nuvem) {
                inserts = SessaoController.defaultDao.fornecedorService.getInserts(SessaoController.defaultDao.fornecedorService.list(), "chef");
            } else {
                inserts = fornecedorService.getInserts(fornecedorService.list(), "mydata");
            }
            List<String> comandos = new ArrayList<>();
            comandos.add("set foreign_key_checks = 0;");
            comandos.add("delete from chef.fornecedor;");
            comandos.addAll(inserts);
            comandos.add("ALTER TABLE chef.fornecedor AUTO_INCREMENT=0;");
            comandos.add("ALTER TABLE mydata.fornecedor AUTO_INCREMENT=0;");
            comandos.add("set foreign_key_checks = 1;");
            SessaoController.defaultDao.clienteService.execute(comandos);
        }catch (Exception e){
            MetreMessage.dialogAlert("Aconteceu algum erro!\n Verifique no arquivo de log.", null, btnAtualizarBairroRegiao.getScene().getWindow());
            LogUtils.error(e);
        }
        init();
    }

    /**
     * Same sequence for colaborador, with chef.colaborador emptied and refilled. The counts used
     * are the ones init last wrote to lblColaboradorLocal and lblColaboradorNuvem.
     */
    @FXML
    private void atualizarColaboradores(ActionEvent event) {
        MetreMessage.dialogAlert("Pode levar alguns minutos de acordo com a quantidade de registros!\nNão feche até o processo terminar!",
                null, btnAtualizarBairroRegiao.getScene().getWindow());
        try {
            Integer local = Integer.parseInt(lblColaboradorLocal.getText());
            Integer nuvem = Integer.parseInt(lblColaboradorNuvem.getText());
            List<String> inserts = new ArrayList<>();
            if (local > nuvem) {
                inserts = SessaoController.defaultDao.colaboradorService.getInserts(SessaoController.defaultDao.colaboradorService.list(), "chef");
            } else {
                inserts = colaboradorService.getInserts(colaboradorService.list(), "mydata");
            }
            List<String> comandos = new ArrayList<>();
            comandos.add("set foreign_key_checks = 0;");
            comandos.add("delete from chef.colaborador;");
            comandos.addAll(inserts);
            comandos.add("ALTER TABLE chef.colaborador AUTO_INCREMENT=0;");
            comandos.add("ALTER TABLE mydata.colaborador AUTO_INCREMENT=0;");
            comandos.add("set foreign_key_checks = 1;");
            SessaoController.defaultDao.clienteService.execute(comandos);
        }catch (Exception e){
            MetreMessage.dialogAlert("Aconteceu algum erro!\n Verifique no arquivo de log.", null, btnAtualizarBairroRegiao.getScene().getWindow());
            LogUtils.error(e);
        }
        init();
    }

}
