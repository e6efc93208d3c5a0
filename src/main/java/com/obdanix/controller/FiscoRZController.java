/*
 * Lists Redução Z XML records for a date range and moves the selected one through signing,
 * validation and transmission. These are bloco_x rows of tipo ReducaoZ, joined to their reducao_z
 * and identificacao_ecf rows. On load, trataCampos prepares the columns and date limits.
 * verificaReducoesSemBlocoX then creates bloco_x records for reductions that lack one, and
 * regenerates and signs any linked RZ file missing from DIR_AUTENTICADOS. Row clicks set tipo and
 * enable the one button the row's status allows. transmitir sends the selected file and then
 * passes every bloco_x row not marked Transmitido to MenuFiscalUtil.
 */
package com.obdanix.controller;

import static com.obdanix.controller.SessaoController.con;
import static com.obdanix.controller.SessaoController.defaultDao;
import static com.obdanix.controller.SessaoController.empresaLogada;
import static com.obdanix.controller.SessaoController.identificacao_ecf;
import static com.obdanix.controller.SessaoController.windowsMensagens;

import com.obdanix.ECF.Pojo.TransmissaoRZ;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Bloco_X;
import com.obdanix.ECF.model.Reducao_z;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MenuFiscalUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.URLFisco;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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

public class FiscoRZController implements Initializable {
 
    /**
     * Set to 'ReducaoZ' by initialize or by a row click. It appears in the success messages and is
     * passed to carregaTabela, which does not read it.
     */
    String tipo="";
    MenuFiscalUtil relatorios = new MenuFiscalUtil();
    
    @FXML
    private TableView<TransmissaoRZ> tb_reducoes;
    @FXML
    private TableColumn<TransmissaoRZ, String> colEcfReducao;
    @FXML
    private TableColumn<TransmissaoRZ, String> colArquivoReducao;
    @FXML
    private TableColumn<TransmissaoRZ, String> colStatusReducao;
    
    @FXML
    private TableColumn<TransmissaoRZ, String> colCrzReducao;
    
    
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
     * trataCampos runs before verificaReducoesSemBlocoX, so the pickers already hold the last
     * movement date while files are being regenerated or signed. The table itself is not loaded
     * here; rows appear only after carregarTabelas, so the selection check normally finds nothing.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        trataCampos();
        verificaReducoesSemBlocoX();
        if(tb_reducoes.getSelectionModel().getSelectedItems().size()==1){
            tipo="ReducaoZ";
            switch(tb_reducoes.getSelectionModel().getSelectedItem().getStatus()) {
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

    /**
     * The checks run in order and stop at the first failure: start present, end present, then
     * start not after end. Equal dates are accepted.
     */
    @FXML
    private void carregarTabelas(ActionEvent event) {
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
            carregaTabela("ReducaoZ");
        }
	}
   
   /**
    * Inner joins keep only bloco_x rows that link a reduction, and only reductions that link an
    * ECF. The filter is on the reduction's dt_movimento, inclusive at both ends. That column is
    * aliased dataReducaoZ to match the TransmissaoRZ property that criaArquivoXML sends. The table
    * is replaced only when the result is non-empty.
    */
   private void carregaTabela(String tipo) {
        try {
            String dataINI = (txtDataInicial.getValue()).format(DateTimeFormatter.ISO_DATE);
            String dataFIM = (txtDataFinal.getValue()).format(DateTimeFormatter.ISO_DATE);
            String sqlReducaoZ = "select i.numero_ecf , z.crz, b.nome_arquivo,b.`status`, z.`dt_movimento` dataReducaoZ " +
                                 "       from bloco_x b " +
                                 "      inner join reducao_z z on b.id_reducao_z=z.id_reducao_z " +
                                 "      inner join identificacao_ecf i on z.id_ecf=i.id_identificacao_ecf " +
                                 "           where b.tipo='ReducaoZ' " +
                                 "             and z.dt_movimento between '" + dataINI + "' and '" + dataFIM + "';";
            List<TransmissaoRZ> lista = con.createQuery(sqlReducaoZ).executeAndFetch(TransmissaoRZ.class);
            if (lista.size() > 0) {
                tb_reducoes.getItems().clear();
                tb_reducoes.getItems().addAll(lista);
            } else {
                Mensagem.mensagemAlerta("Não foi entrado Arquivo xml de Reducao Z neste período!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The selected record is sent first; if that throws, the pending list is never checked. After
     * a send, every bloco_x row whose status is not 'Transmitido' goes to
     * validaTransmissoesPendentes, whatever its tipo.
     */
    @FXML
    private void transmitir(ActionEvent event) throws IOException {
        try {
            criaArquivoXML();
            String sql = "select * from bloco_x b where b.`status` != 'Transmitido'";
            List<Bloco_X> blocosNaoTransmitidos =  defaultDao.blocoXService.customSelect(sql);
            relatorios.validaTransmissoesPendentes(blocosNaoTransmitidos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Finds the bloco_x row by the selected file name and signs the file of that name under
     * DIR_AUTENTICADOS. The finally block reloads the table whether or not signing succeeded.
     */
    @FXML
    private void assinar(ActionEvent event) {
        try{
            String nomeArquivo=tb_reducoes.getSelectionModel().getSelectedItem().getNome_arquivo();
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
     * Uses the same lookup as assinar but validates the file, and reloads the table in finally in
     * every case.
     */
    @FXML
    private void validar(ActionEvent event) {
        try{
            String nomeArquivo=tb_reducoes.getSelectionModel().getSelectedItem().getNome_arquivo();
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
     * The column factories bind numero_ecf, crz, nome_arquivo and status, the same names the query
     * in carregaTabela returns. The last movement date of the session's ECF becomes both the
     * default and the maximum of each picker.
     */
    private void trataCampos(){
        btnAssinar.setDisable(true);
        btnValidar.setDisable(true);
        btnTransmitir.setDisable(true);
        colEcfReducao.setCellValueFactory(new PropertyValueFactory("numero_ecf"));
        colCrzReducao.setCellValueFactory(new PropertyValueFactory("crz"));
        colArquivoReducao.setCellValueFactory(new PropertyValueFactory("nome_arquivo"));
        colStatusReducao.setCellValueFactory(new PropertyValueFactory("status"));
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
     * Validar and Validado enables Transmitir. Any other status disables all three buttons.
     */
    @FXML
    private void clickLinhaReducao(MouseEvent event) {
        if(tb_reducoes.getSelectionModel().getSelectedItems().size()==1){
            tipo="ReducaoZ";
            switch(tb_reducoes.getSelectionModel().getSelectedItem().getStatus()) {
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
    
    /**
     * Works in two passes. First, each reducao_z whose id appears in no bloco_x row goes to
     * gravaBlocoXReducaoZ. Second, each bloco_x record from list() is checked. If its nome_arquivo
     * is not among the RZ-prefixed files in DIR_AUTENTICADOS and it links a reduction, its XML is
     * regenerated from that reduction, the logged company and the session ECF, then signed. A
     * record with no id_reducao_z is skipped even when its file is absent.
     */
    private void verificaReducoesSemBlocoX() {
        try{
            // The is not null filter in the subquery is needed. NOT IN against a list that
            // contains NULL matches no rows, so one bloco_x row without a reduction would
            // otherwise hide every reduction.
            String sql = "select * from reducao_z z where z.id_reducao_z not in (select b.id_reducao_z from bloco_x b where b.id_reducao_z is not null);";
            List<Reducao_z> reducoes = defaultDao.reducao_ZService.customSelect(sql,new Reducao_z());
            reducoes.forEach(rz->{
                relatorios.gravaBlocoXReducaoZ(rz);
            });
            List<Bloco_X> blocos = defaultDao.blocoXService.list();
            List<String> listaArquivos = new ArrayList<>();
            // Only file names starting with RZ are collected. listFiles returns null when the path
            // is not a readable directory, which ends the whole method in the outer catch.
            for (final File file : new File(ControllerUtils.DIR_AUTENTICADOS).listFiles()) {
                if(file.getName().startsWith("RZ")) {
                    listaArquivos.add(file.getName());
                }
            }
            blocos.forEach(b -> {
                if(!listaArquivos.contains(b.getNome_arquivo())) {
                    try {
                        if(b.getId_reducao_z() != null) {
                            String[] retorno = MenuFiscalUtil.geraXMLReducaoZ(defaultDao.reducao_ZService.getByID(b.getId_reducao_z(),new Reducao_z()), empresaLogada, identificacao_ecf);
                            // The second element of the returned array is passed to assinaXML as
                            // the file path. An empty value is reported as a generation error
                            // instead of being signed.
                            if(retorno[1].isEmpty()) {
                                Mensagem.mensagemErro("Houve um erro no momento da geração do arquivo: " + b.getNome_arquivo());
                            } else {
                                relatorios.assinaXML(b, retorno[1]);
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one record shows an error and is logged, and forEach then
                        // moves on to the next record.
                        Mensagem.mensagemErro("Erro ao gerar o xml da redução z");
                        LogUtils.error(e);
                    }
                  
                }
            });
        } catch(Exception e){
            LogUtils.error(e);
        }
    }
    
    /**
     * Needs a selected row. It sends that row's file under DIR_AUTENTICADOS with the reduction's
     * movement date, then calls createFile with the returned text and a path named retono_rz plus
     * today's formatted date with slashes removed. Finally it shows the returned text in a warning
     * window. Exceptions propagate to transmitir.
     */
    private void criaArquivoXML() throws IOException {
		URLFisco reducaoZEnvio = new URLFisco();
		TransmissaoRZ te = (TransmissaoRZ) this.tb_reducoes.getSelectionModel().getSelectedItem();
		File xml = URLFisco.createFile(te.getNome_arquivo(),
				ControllerUtils.DIR_AUTENTICADOS + te.getNome_arquivo());
		String retorno = reducaoZEnvio.sendReducaoZ(xml.getAbsolutePath(), te.getDataReducaoZ());
		URLFisco.createFile(retorno, ControllerUtils.DIR_AUTENTICADOS + "retono_rz" + OUtils.formataData(new Date()).trim().replace("/", "") + ".xml");
		windowsMensagens.warn("Atenção", retorno);
    }

}
