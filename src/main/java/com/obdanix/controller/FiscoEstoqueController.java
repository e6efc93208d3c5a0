/*
 * Lists stock XML records from the bloco_x table for a chosen date range and moves the selected
 * one through signing, validation and transmission. On load, trataCampos sets up the columns and
 * fixes both date pickers to the latest movimento_ecf date of the session's ECF. carregarTabelas
 * checks the range and then calls carregaTabela, which queries the database and refills the table.
 * A row click stores tipo and enables only the button that matches the row's status, so a record
 * goes from Emitido to Assinado to Validado before it can be sent. assinar and validar reload the
 * table afterwards, so the row then shows its stored status.
 */
package com.obdanix.controller;

import static com.obdanix.controller.SessaoController.con;
import static com.obdanix.controller.SessaoController.defaultDao;
import static com.obdanix.controller.SessaoController.identificacao_ecf;
import static com.obdanix.controller.SessaoController.windowsMensagens;

import com.obdanix.ECF.Pojo.TransmissaoEstoque;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Bloco_X;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MenuFiscalUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.URLFisco;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

public class FiscoEstoqueController implements Initializable{
 
    /**
     * Label used in the success messages of assinar and validar and passed to carregaTabela. It
     * stays empty until clickLinhaEstoque sets it, because initialize here never assigns it.
     */
    String tipo="";
    /**
     * Helper that signs and validates the XML file of the selected record.
     */
    MenuFiscalUtil relatorios = new MenuFiscalUtil();
    
    @FXML
    private TableView<TransmissaoEstoque> tb_estoque;
    @FXML
    private TableColumn<TransmissaoEstoque, String> colDataEstoque;
    @FXML
    private TableColumn<TransmissaoEstoque, String> colArquivoEstoque;
    @FXML
    private TableColumn<TransmissaoEstoque, String> colStatusEstoque;
    @FXML
    private Text lb_dataInicial;
    @FXML
    private DatePicker txtDataInicial;
    @FXML
    private Text lb_dataFinal;
    @FXML
    private DatePicker txtDataFinal;
    @FXML
    private Button btnAssinar;
    @FXML
    private Button btnValidar;
    @FXML
    private Button btnTransmitir;

    /**
     * trataCampos runs first, so the buttons start disabled and the pickers hold the last movement
     * date. The selection check after it uses the same status-to-button mapping as
     * clickLinhaEstoque. It only has an effect if a row is already selected when the view loads,
     * since the table is not filled here.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        trataCampos();
        if(tb_estoque.getSelectionModel().getSelectedItems().size()==1){
            switch(tb_estoque.getSelectionModel().getSelectedItem().getStatus()) {
            case "Emitido":
                btnAssinar.setDisable(false);
                btnValidar.setDisable(true);
                btnTransmitir.setDisable(true);
                break;
            case "Assinado":
                btnAssinar.setDisable(true);
                btnValidar.setDisable(false);
                btnTransmitir.setDisable(true);
                break;
            case "Validado":
                btnAssinar.setDisable(true);
                btnValidar.setDisable(true);
                btnTransmitir.setDisable(false);
                break;
            default:
                btnAssinar.setDisable(true);
                btnValidar.setDisable(true);
                btnTransmitir.setDisable(true);
                break;
            }
        }
    }    

    @FXML
    private void carregarTabelas(ActionEvent event) {
        // The checks run in order and stop at the first failure: start date present, end date
        // present, then start not after end. A disabled picker skips its null check. A start one
        // day after the end fails the third check and returns focus to the start picker. Equal
        // dates pass, because after() is strict.
        if(!txtDataInicial.isDisable() && txtDataInicial.getValue()==null){
           Mensagem.mensagemAlerta("Data Inicial é obrigatória!");
           txtDataInicial.requestFocus();
        }
        else if(!txtDataFinal.isDisable() && txtDataFinal.getValue()==null){
           Mensagem.mensagemAlerta("Data Final é obrigatória!");
           txtDataFinal.requestFocus();
        }
        else if (Util.asDate(txtDataInicial.getValue()).after(Util.asDate(txtDataFinal.getValue()))) {
            Mensagem.mensagemAlerta("Data Inicial deve ser menor ou igual a Data Final!");
            txtDataInicial.requestFocus();
        } else {
            carregaTabela("Estoque");
        }
	}
   
   /**
    * The tipo argument is not read here; the query filters on tipo 'Estoque' itself. Both ends are
    * formatted as yyyy-MM-dd and used in an inclusive BETWEEN. Rows are replaced only when the
    * result is non-empty; an empty result keeps the previous rows and shows an alert. Any
    * exception, including one from a null picker value, is printed and leaves the table unchanged.
    */
   private void carregaTabela(String tipo) {
        try {
            String dataINI = (txtDataInicial.getValue()).format(DateTimeFormatter.ISO_DATE);
            String dataFIM = (txtDataFinal.getValue()).format(DateTimeFormatter.ISO_DATE);
            // The selected columns dt_estoque, nome_arquivo and status have the same names as the
            // TransmissaoEstoque properties that trataCampos binds to the table columns.
            String sqlEstoque = "select b.dt_estoque, b.nome_arquivo,b.`status`\n" +
                                "                 from bloco_x b\n" +
                                "                      where b.tipo='Estoque' \n" +
                                "                        and b.dt_estoque between '" + dataINI + "' and '" + dataFIM + "';";
            List<TransmissaoEstoque> lista = con.createQuery(sqlEstoque).executeAndFetch(TransmissaoEstoque.class);
            if (!lista.isEmpty()) {
                tb_estoque.getItems().clear();
                tb_estoque.getItems().addAll(lista);
            } else {
                Mensagem.mensagemAlerta("Não foi encontrado nenhum Arquivo XML de Estoque neste período!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    /**
     * Needs a selected row. It sends the row's file, located under DIR_AUTENTICADOS by its name,
     * through sendEstoque, using the row's stock date as both the start and the end of the period.
     * It then creates a second file named esto_rz plus today's formatted date with slashes
     * removed, and shows the returned text in a warning window. Exceptions end the method without
     * any further step.
     */
    @FXML
    private void transmitir(ActionEvent event) throws IOException {
		try {
			URLFisco estoqueEnvio = new URLFisco();
			TransmissaoEstoque te = (TransmissaoEstoque) this.tb_estoque.getSelectionModel().getSelectedItem();
			File xml = URLFisco.createFile(te.getNome_arquivo(),
					ControllerUtils.DIR_AUTENTICADOS + te.getNome_arquivo());
			String retorno = estoqueEnvio.sendEstoque(xml.getAbsolutePath(), te.getDt_estoque(), te.getDt_estoque());
			URLFisco.createFile(te.getNome_arquivo(),
					ControllerUtils.DIR_AUTENTICADOS + "esto_rz" + OUtils.formataData(new Date()).trim().replace("/", "")
							+ ".xml");
			windowsMensagens.warn("Atenção", retorno);
		} catch (Exception ex) {
		}
	}
    
    /**
     * Finds the full bloco_x row by the selected file name and has MenuFiscalUtil sign the file of
     * that name under DIR_AUTENTICADOS. The finally block reloads the table whether or not signing
     * succeeded, so the status shown always comes from the database.
     */
    @FXML
    private void assinar(ActionEvent event) {
        try{
	    String nomeArquivo=tb_estoque.getSelectionModel().getSelectedItem().getNome_arquivo();
            String sql = "select * from bloco_x where nome_arquivo = '"+nomeArquivo+"';";
            Bloco_X bloco = defaultDao.blocoXService.getByIDCustomQuery(sql,new Bloco_X());
            relatorios.assinaXML(bloco,ControllerUtils.DIR_AUTENTICADOS + nomeArquivo);
            Mensagem.mesagemInfo(tipo + " assinado e validado com sucesso!");
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            carregaTabela(tipo);
        }
    }

    /**
     * Uses the same lookup as assinar but validates the file. The finally block again reloads the
     * table even when validation throws.
     */
    @FXML
    private void validar(ActionEvent event) {
        try{
            String nomeArquivo=tb_estoque.getSelectionModel().getSelectedItem().getNome_arquivo();
            String sql = "select * from bloco_x where nome_arquivo = '"+nomeArquivo+"';";
            Bloco_X bloco = defaultDao.blocoXService.getByIDCustomQuery(sql,new Bloco_X());
            relatorios.validaXML(bloco,ControllerUtils.DIR_AUTENTICADOS + nomeArquivo);
            Mensagem.mesagemInfo(tipo + " validado com sucesso!");
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            carregaTabela(tipo);
        }    
    }
    
    /**
     * All three action buttons start disabled until a row whose status allows an action is
     * clicked. PropertyValueFactory reads dt_estoque, nome_arquivo and status by name, so the
     * TransmissaoEstoque getters must keep those names.
     */
    private void trataCampos(){
        btnAssinar.setDisable(true);
        btnValidar.setDisable(true);
        btnTransmitir.setDisable(true);
        colDataEstoque.setCellValueFactory(new PropertyValueFactory("dt_estoque"));
        colArquivoEstoque.setCellValueFactory(new PropertyValueFactory("nome_arquivo"));
        colStatusEstoque.setCellValueFactory(new PropertyValueFactory("status"));
        // Takes the latest movement date of the session's ECF as a Date. It turns that date into
        // text and parses it back with dd/MM/yyyy to get a LocalDate. The result becomes both the
        // default value and the upper limit of each picker, so neither date can go past the last
        // movement.
        String sql = "select max(m.dt_movimento) data from movimento_ecf m " +
                    "          where m.id_identificacao_ecf = "+ identificacao_ecf.getId_identificacao_ecf();
        Date dt_movimento = defaultDao.movimentoECFService.CustomQueryDate(sql);
        txtDataInicial.setValue(Util.getLocalDateByString(Util.getData(dt_movimento),"dd/MM/yyyy"));
        txtDataFinal.setValue(Util.getLocalDateByString(Util.getData(dt_movimento),"dd/MM/yyyy"));
        Util.setarDataMaximaDatePicker(txtDataInicial, Util.getLocalDateByString(Util.getData(dt_movimento),"dd/MM/yyyy"));
        Util.setarDataMaximaDatePicker(txtDataFinal, Util.getLocalDateByString(Util.getData(dt_movimento),"dd/MM/yyyy"));
    }
    
        /**
         * Acts only when exactly one row is selected. Emitido enables Assinar, Assinado enables
         * Validar and Validado enables Transmitir. Any other status, such as Transmitido, disables
         * all three buttons.
         */
        @FXML
    private void clickLinhaEstoque(MouseEvent event) {
        if(this.tb_estoque.getSelectionModel().getSelectedItems().size()==1){
            tipo = "Estoque";
            switch(tb_estoque.getSelectionModel().getSelectedItem().getStatus()) {
                case "Emitido":
                    btnAssinar.setDisable(false);
                    btnValidar.setDisable(true);
                    btnTransmitir.setDisable(true);
                    break;
                case "Assinado":
                    btnAssinar.setDisable(true);
                    btnValidar.setDisable(false);
                    btnTransmitir.setDisable(true);
                    break;
                case "Validado":
                    btnAssinar.setDisable(true);
                    btnValidar.setDisable(true);
                    btnTransmitir.setDisable(false);
                    break;
                default:
                    btnAssinar.setDisable(true);
                    btnValidar.setDisable(true);
                    btnTransmitir.setDisable(true);
                    break;
            }
        }
    }
}
