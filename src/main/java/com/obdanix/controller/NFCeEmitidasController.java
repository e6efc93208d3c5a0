/*
 * Drives the screen of issued NFC-e notes. FXML-injected tables list normal and contingency notes.
 * The handlers pass work to an NFCeEmitidasView built in initialize, to NFCEUtil for printing, or
 * to Modulo for opening secondary windows. Printing and info handlers read the selected row of
 * tblNotasNormais or tblNotasContigencia. The inherited pending-orders table is wired so that
 * changes to its items reload the view's data. Static fields on this class, SessaoController and
 * NFCEInfoController carry state between windows.
 */
package com.obdanix.controller;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.view.NFCeEmitidasView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import javax.xml.bind.JAXBException;

/**
 * Extends the pending-orders controller so one FXML drives both the issued-notes tabs and the
 * pending-orders table; tblPedidosAguardando, used in initialize, comes from the parent.
 */
public class NFCeEmitidasController extends NFCeEmitidasOrderController   implements Initializable{

    /**
     * When true as this screen loads, initialize opens the contingency transmission window on its
     * own; it is static and nothing here resets it, so it stays set for later instances.
     */
    public static Boolean transmitir = false;
    /**
     * Created in initialize after FXML injection; handlers that call it before initialize has run
     * would find it null.
     */
    public NFCeEmitidasView ceEmitidasView;

    @FXML public ToggleGroup filter;
    
    @FXML public Tab tabNormais;    
    @FXML public TableView<Nota_saida> tblNotasNormais;
    @FXML public TableColumn<Nota_saida, String> colNormalNumero;
    @FXML public TableColumn<Nota_saida, String> colSerie;
    @FXML public TableColumn<Nota_saida, String> colPedido;
    @FXML public TableColumn<Nota_saida, String> colNormalCliente;
    @FXML public TableColumn<Nota_saida, String> colNormalStatus;
    @FXML public TableColumn<Nota_saida, String> colNormalAmbiente;
    @FXML public TableColumn<Nota_saida, String> colNormalTotal;

    @FXML public Tab tabContigencia;    
    @FXML public TableView<Nota_saida> tblNotasContigencia;
    @FXML public JFXButton btnTransmitir;
    @FXML public JFXButton btnCancelarNota;
    @FXML public JFXButton btnInutilizar;
    @FXML public TableColumn<Nota_saida, String> colContigenciaNumero;
    @FXML public TableColumn<Nota_saida, String> colContigenciaSerie;
    @FXML public TableColumn<Nota_saida, String> colContigenciaCliente;
    @FXML public TableColumn<Nota_saida, String> colContigenciaEmissao;
    @FXML public TableColumn<Nota_saida, String> colContigenciaMotivo;
    @FXML public TableColumn<Nota_saida, String> colContigenciaValor;
     @FXML public TableColumn<Nota_saida, VBox> colDatas;
/**
 * LABEL DO INFO
 */

    @FXML public Label lblNumero;
    @FXML public Label lblCliente;
    @FXML public Label lblModelo;
    @FXML public Label lblChave;
    @FXML public Label lblEmissao;
    @FXML public Label lblAcrescimos;
    @FXML public Label lblDescontos;
    @FXML public Label lblTotal;
    @FXML public Label lblDataEnvioContigencia;
    @FXML public Label lblMotivo;
    @FXML public Label lblUltimaTentativa;
    @FXML public VBox gridRight;
    @FXML public HBox gridContigencia;
    @FXML public Label lblDigitacao;
    @FXML public Label lblTransmissao;
    
    public Label lblAvisoCancelamento;
    
    @FXML public JFXRadioButton cbNumero;
    @FXML public JFXRadioButton cbID;
    @FXML public JFXRadioButton cbDia;
    @FXML public JFXRadioButton cbDiaContigencia;
    @FXML public JFXTextField iptFiltro;
    @FXML public Region region;
    @FXML public JFXButton btnReimprimir;
    @FXML public JFXButton btnReimprimir1;
    @FXML private JFXButton btnTransmitirContigencia;
    @FXML private JFXButton btnInfo;
    @FXML private JFXButton btnImportar;
    @FXML public JFXTextField iptFiltro1;
    @FXML private JFXButton btnConsultar;

    /**
     * Counts clicks for ativarReprocessar and is never reset, so the switch fires only on the
     * tenth click in this controller's life.
     */
    int contadorClick =0;

    
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Built first because the listeners registered below call into it.
        ceEmitidasView = new NFCeEmitidasView(this);
        // The single-row handlers still use getSelectedItem, which yields one row even when
        // several are selected.
        tblNotasNormais.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE );
                
        // A double primary click anywhere on the contingency table triggers the same send as
        // enviaNotaContigencia.
        tblNotasContigencia.setOnMousePressed((MouseEvent mouseEvent) -> {
            if (mouseEvent.isPrimaryButtonDown() &&mouseEvent.getClickCount() == 2) {
                System.out.println("ENVIA CONTIGENCIA");
                ceEmitidasView.enviarNFCeContigencia();
            }
        });
        // Any add, remove or replace on the list present at this moment triggers a full startData
        // reload.
        tblPedidosAguardando.getItems().addListener((ListChangeListener) (observable) -> {
            ceEmitidasView.startData();
        });
        
        // Deferred until after initialize returns, because transmitirContigencias reads
        // iptFiltro's scene window, which may not be attached yet during loading.
        Platform.runLater(() -> {
           if(transmitir){
               transmitirContigencias(new ActionEvent());
           }
        });
 
    }    
    
    @FXML
    public void enviaNotaContigencia(ActionEvent actionEvent) {
        System.out.println("ENVIA CONTIGENCIA");
        ceEmitidasView.enviarNFCeContigencia();
    }
    
    @FXML
    public void cancelarNota(ActionEvent actionEvent) {
        ceEmitidasView.cancelarNFCe();
    }
    
     @FXML
    public void inutilizarNotas(ActionEvent actionEvent) {
        // The inutilization window is owned by this screen's window.
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/InutilizarNFCeFXML.fxml"),iptFiltro.getScene().getWindow());
    }

    @FXML
    private void pesquisar(ActionEvent event) {
        ceEmitidasView.pesquisarNotas();
    }

    @FXML
    private void reimprimir(ActionEvent event) throws JAXBException {
        // Null when no row is selected; it is passed straight to NFCEUtil.
        Nota_saida ns = tblNotasNormais.getSelectionModel().getSelectedItem();
        NFCEUtil.reimprimirNota(ns);
    }
    
            
   @FXML
    private void imprimirView(ActionEvent event) throws JAXBException {
        
        Nota_saida ns = tblNotasNormais.getSelectionModel().getSelectedItem();

                // num_pedido is stored as text and must parse as an integer, or
                // NumberFormatException ends the handler before printing.
                Pedido p = SessaoController.defaultDao.pedidoService.getByID(Integer.parseInt(ns.getNum_pedido()), new Pedido());
        Pedido_item pi = new Pedido_item();
        List<Pedido_item> itens = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);

        // The xml column holds the stored note XML; this same string is parsed below and handed to
        // the printer.
        String xmll = SessaoController.defaultDao.xmlService.CustomQueryString("Select xml from xml where id_nota_saida = "+ns.getId_nota_saida());

        // The value is tested as a file path. When no such file exists, the text is written to
        // DIR_XML_NFCE as NFCE_<numero>.xml, e.g. note 123 gives NFCE_123.xml. A write failure is
        // only logged and printing continues.
        if(!new File(xmll).exists()){
             try {
                 Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE+"NFCE_"+ns.getNumero()+".xml"),xmll.getBytes());
             } catch (IOException ex) {
                 Logger.getLogger(NFCeEmitidasController.class.getName()).log(Level.SEVERE, null, ex);
             }
        }

        String url ="";

        // Unmarshals the processed-NFe XML into TNfeProc; a JAXBException here propagates out of
        // the handler.
        TNfeProc nfe = XmlNfeUtil.xmlToObject(xmll,TNfeProc.class); 
                

            try {
                // Any printing exception is logged and swallowed, so the user sees no dialog.
                NFCEUtil.ImprimirNFCe(ns.getQr_code(), url, nfe, p, itens, xmll, true,true, null);
            } catch (Exception ex) {
                Logger.getLogger(NFCeEmitidasController.class.getName()).log(Level.SEVERE, null, ex);
            }

    }

    @FXML
    private void transmitirContigencias(ActionEvent event) {
       // Opens the transmission window over region; initialize also calls this when transmitir is
       // set.
       Modulo.novaJanelaAnchor(getClass().getResource("/fxml/TransmissaoNFCeFXML.fxml"),iptFiltro.getScene().getWindow(),region); 
    }

    @FXML
    private void informacaoInfo(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/NFCEInfoFXML.fxml"),iptFiltro.getScene().getWindow()); 
        
          // The normal tab wins when both conditions could hold. If the active tab has no
          // selection, NFCEInfoController.ns keeps whatever note it held before.
          if ( tblNotasNormais.getSelectionModel() != null && tblNotasNormais.getSelectionModel().getSelectedItem() != null  && tabNormais.isSelected()) {
             NFCEInfoController.ns = tblNotasNormais.getSelectionModel().getSelectedItem();
        }else  if ( tblNotasContigencia.getSelectionModel() != null && tblNotasContigencia.getSelectionModel().getSelectedItem() != null  && tabContigencia.isSelected()) {
             NFCEInfoController.ns = tblNotasContigencia.getSelectionModel().getSelectedItem();
        }
    }

    @FXML
    private void importarNFCe(ActionEvent event) {
        try {
            // The entry must be one of SessaoController.senhasAdministradores; otherwise an alert
            // is shown and the import window is not opened.
            String senha = MetreMessage.dialogPassword("Digite a senha de ADMINISTRADOR!", region, true);
            if (!SessaoController.senhasAdministradores.contains(senha)) {
                MetreMessage.dialogAlert("Senha inválida", region, iptFiltro.getScene().getWindow());
                return;
            }
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ImportarNFCEFXML.fxml"),iptFiltro.getScene().getWindow(),region);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void consultarSituacao(ActionEvent event) {
        ceEmitidasView.consultarSituacao();
    }

    // Enables NFC-e reprocessing after ten clicks
    @FXML
    private void ativarReprocessar(MouseEvent event) {
        contadorClick++;
        // Uses equality rather than >=, so the message and flag are set once;
        // SessaoController.reprocessarNFCE is shared and nothing here turns it off.
        if(contadorClick==10){
            System.out.println("ATivou reprocessar");
            SessaoController.windowsMensagens.info("Reprocessar NFC-e Ativo","Reprocessar NFC-e Ativo");
            SessaoController.reprocessarNFCE = true;

        }
    }
    
  

}
