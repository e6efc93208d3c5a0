/*
 * Edits and tests the NFC-e emission settings. startComponents reads the INI file at
 * ControllerUtils.INI_NFCE into ini, wraps it in a ParametrosNFCe, fills the choice lists and
 * copies the parameters into the form with loadData. salvar does the reverse through getData and
 * hands ini to ParametrosNFCe.store. consultarServico builds a ConfiguracoesNfe from the chosen
 * certificate, state and environment, which first makes sure the schema files and cacert are
 * downloaded; it then queries the NFC-e status service and colours a label by the answer. The
 * contingency field stays read-only until solicitaSenha accepts a password derived from the
 * current date and hour.
 */
package com.obdanix.controller;

import br.com.swconsultoria.certificado.Certificado;
import br.com.swconsultoria.certificado.CertificadoService;
import br.com.swconsultoria.certificado.exception.CertificadoException;
import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.AmbienteEnum;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema_4.retConsStatServ.TRetConsStatServ;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Pojo.NFCe.AmbienteNFCe;
import com.obdanix.ECF.Pojo.NFCe.ParametrosNFCe;
import com.obdanix.ECF.Pojo.NFCe.TipoEmissao;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.Util.EMarcaImpressora;
import com.obdanix.paf.util.MetreMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.stage.FileChooser;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JOptionPane;

import org.ini4j.Ini;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NFCeController implements Initializable {

    private ParametrosNFCe parametrosNFCe;


    @FXML
    private JFXButton btnGuardar;
    @FXML
    private JFXTextField iptCertificado;
    @FXML
    private JFXButton btnBuscar;
    @FXML
    private JFXPasswordField iptSenha;
    @FXML
    private JFXComboBox<AmbienteNFCe> cbAmbiente;
    @FXML
    private JFXTextField iptNumeroNFCE;
    @FXML
    private JFXTextField iptSerie;
    @FXML
    private JFXTextField iptToken;
    @FXML
    private JFXTextField iptCSC;
    @FXML
    private Label lblStatusServico;
    /**
     * Starts as an empty Ini and is replaced by the file contents in startComponents; salvar
     * stores into whichever instance is held here.
     */
    Ini ini = new Ini();
    @FXML
    private JFXComboBox<TipoEmissao> cbTipoEmissao;
    @FXML
    private JFXCheckBox ckAtivo;
    @FXML
    private JFXComboBox<EstadosEnum> cbEstado;
    @FXML
    private JFXCheckBox cbMostraNFCe;
    @FXML
    private JFXCheckBox cbImprimeDireto;
    @FXML
    private JFXComboBox<String> cbImpressora;
    @FXML
    private JFXCheckBox cbValidarXML;
    @FXML
    private JFXCheckBox cbReassinarContigencia;
    @FXML
    private JFXComboBox<String> cbMarca;

    @FXML
    private JFXTextField iptContingencia;
    @FXML
    private JFXCheckBox cbResponsavelTecnico;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        startComponents();

    }

    @FXML
    private void salvar(ActionEvent event) {
        // getData parses the series and the last number with Integer.parseInt. A blank or
        // non-numeric entry throws here and is only printed, so nothing is stored and no success
        // dialog appears.
        try {
            getData();
            parametrosNFCe.store(ini);
            MetreMessage.dialogInformacao("Salvo com sucesso!", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void buscarCertificado(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();

        //Set extension filter
        fileChooser.setTitle("Procurar Certificado Digital A1");
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("PFX", "*.pfx")
        );
        //Show open file dialog
        File file = fileChooser.showOpenDialog(iptCertificado.getScene().getWindow());
        if (file != null) {
            iptCertificado.setText(file.getAbsolutePath());
        }
    }

    @FXML
    private void consultarServico(ActionEvent event) throws NfeException, Exception {
        // Built outside the try. A null result skips the query; certificate errors behind it were
        // already reported by a dialog. Exceptions other than NfeException propagate from this
        // handler.
        ConfiguracoesNfe config = iniciaConfigurações();
        try {
            if (config != null) {
                TRetConsStatServ retorno = Nfe.statusServico(config, DocumentoEnum.NFCE);
                System.out.println("retorno: " + retorno.getCStat());
                lblStatusServico.setText(retorno.getXMotivo());

                // Only the status code "107" gets the first background colour and every other code
                // gets the second; the label always shows the returned reason text.
                if (retorno.getCStat().equals("107")) {
                    lblStatusServico.setStyle("-fx-background-color: #00B3A0");
                } else {
                    lblStatusServico.setStyle("-fx-background-color: #F87951");
                }
            }
        } catch (NfeException ex) {
            ex.printStackTrace();
            lblStatusServico.setStyle("-fx-background-color:  #F87951");
            // Errors whose message starts with "nfce-" are reported as a missing internet
            // connection; any other NfeException shows its own message.
            if (ex.getLocalizedMessage().startsWith("nfce-")) {
                lblStatusServico.setText("Sem conexão com a internet!");
            }else {
                lblStatusServico.setText(ex.getMessage());
            }
        }
    }

    public void startComponents() {
        try {
            // verificaSeExiste supplies the file handed to Ini. If reading fails the error is only
            // logged, and the method goes on to fill the lists and call loadData.
            ini = new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE));
            this.parametrosNFCe = new ParametrosNFCe(ini);
            System.out.println(parametrosNFCe);
        } catch (IOException ex) {
            Logger.getLogger(NFCeController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The lists are appended to, not replaced, so this method relies on being called once, as
        // initialize does.
        cbAmbiente.getItems().addAll(AmbienteNFCe.values());
        cbTipoEmissao.getItems().addAll(TipoEmissao.values());
        cbEstado.getItems().addAll(EstadosEnum.values());
        loadData();

        ObservableList<String> impressoras = FXCollections.observableArrayList();
        // Lists every print service the Java print system reports, with no flavor or attribute
        // filter, by name; the chosen name is what getData stores.
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService printService : printServices) {
            impressoras.add(printService.getName());
        }
        cbImpressora.setItems(impressoras);
        // Cleared first and then filled with each EMarcaImpressora constant name, so the brand is
        // handled as the constant's name in text form.
        cbMarca.getItems().clear();
        // Locked at every start. Only a correct password in solicitaSenha makes it editable, and a
        // wrong one locks it again.
        iptContingencia.setEditable(Boolean.FALSE);
        for (EMarcaImpressora m : EMarcaImpressora.values()) {
            cbMarca.getItems().add(m.name());
        }

    }

    /**
     * Copies every form field into parametrosNFCe without validation; combo boxes with no
     * selection pass null.
     */
    public void getData() {
        parametrosNFCe.setAtivo(ckAtivo.isSelected());
        parametrosNFCe.setCertificado(iptCertificado.getText());
        parametrosNFCe.setSenha(iptSenha.getText());
        parametrosNFCe.setAmbiente(cbAmbiente.getValue());
        parametrosNFCe.setSerie(Integer.parseInt(iptSerie.getText()));
        parametrosNFCe.setUltimaNFe(Integer.parseInt(iptNumeroNFCE.getText()));
        parametrosNFCe.setTipoEmissao(cbTipoEmissao.getValue());
        parametrosNFCe.setToken(iptToken.getText());
        parametrosNFCe.setCsc(iptCSC.getText());
        parametrosNFCe.setEstado(cbEstado.getValue());
        parametrosNFCe.setImprimeDireto(cbImprimeDireto.isSelected());
        parametrosNFCe.setMostraImpressao(cbMostraNFCe.isSelected());
        parametrosNFCe.setValidarXML(cbValidarXML.isSelected());
        parametrosNFCe.setReassinarContingencia(cbReassinarContigencia.isSelected());
        parametrosNFCe.setImpressora(cbImpressora.getValue());
        parametrosNFCe.setMarca(cbMarca.getValue());
        parametrosNFCe.setContingencia(iptContingencia.getText());
        parametrosNFCe.setInformarResponsavelTecnico(cbResponsavelTecnico.isSelected());
    }

    /**
     * Mirror of getData. getSerie and getUltimaNFe are turned into text with toString, so these
     * parameters must be non-null when the form loads.
     */
    public void loadData() {
        ckAtivo.setSelected(parametrosNFCe.getAtivo());
        iptCertificado.setText(parametrosNFCe.getCertificado());
        iptSenha.setText(parametrosNFCe.getSenha());
        cbAmbiente.setValue(parametrosNFCe.getAmbiente());
        iptSerie.setText(parametrosNFCe.getSerie().toString());
        iptNumeroNFCE.setText(parametrosNFCe.getUltimaNFe().toString());
        cbTipoEmissao.setValue(parametrosNFCe.getTipoEmissao());
        iptToken.setText(parametrosNFCe.getToken());
        iptCSC.setText(parametrosNFCe.getCsc());
        cbEstado.setValue(parametrosNFCe.getEstado());
        cbImprimeDireto.setSelected(parametrosNFCe.getImprimeDireto());
        cbMostraNFCe.setSelected(parametrosNFCe.getMostraImpressao());
        cbValidarXML.setSelected(parametrosNFCe.getValidarXML());
        cbReassinarContigencia.setSelected(parametrosNFCe.getReassinarContingencia());
        cbImpressora.setValue(parametrosNFCe.getImpressora());
        cbMarca.setValue(parametrosNFCe.getMarca());
        iptContingencia.setText(parametrosNFCe.getContingencia());
        cbResponsavelTecnico.setSelected(parametrosNFCe.getInformarResponsavelTecnico());
    }


    int qntRegistros, qntatual = 1;

    /**
     * Runs verificarPastas first so the schema folder and cacert are in place. It then loads the
     * PFX certificate with the typed password and creates the configuration for the selected state
     * and environment, mapping the AmbienteNFCe choice to AmbienteEnum by its code. It returns
     * null after any failure. Certificate problems are shown in a Swing dialog, and a message
     * starting "Erro Ao pegar KeyStore:" is reported as a wrong password. Other errors, such as no
     * environment selected, are only logged.
     */
    public ConfiguracoesNfe iniciaConfigurações() {
        verificarPastas();
        try {
            Certificado certificado = CertificadoService.certificadoPfx(iptCertificado.getText(), iptSenha.getText());
            ConfiguracoesNfe conf = ConfiguracoesNfe.criarConfiguracoes(cbEstado.getValue(), AmbienteEnum.getByCodigo(cbAmbiente.getValue().getCodigo()), certificado, ControllerUtils.DIR_SCHEMAS_NFCE);
            return conf;
        } catch (CertificadoException exx) {
            if (exx.getMessage().startsWith("Erro Ao pegar KeyStore:")) {
                JOptionPane.showMessageDialog(null, "A senha do certificado não confere!");
            } else {
                JOptionPane.showMessageDialog(null, exx.getMessage());
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(NFCeController.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }


    /**
     * The schema download runs only when the Schemas4.0 folder under DIR_SISTEMA does not exist.
     * The folder is created before downloading, so its presence alone decides this, and later
     * calls skip the block whatever the download's outcome.
     */
    public void verificarPastas() {


        if (!(new File(ControllerUtils.DIR_SISTEMA + "Schemas4.0")).exists()) {
            (new File(ControllerUtils.DIR_SISTEMA + "Schemas4.0")).mkdir();

            try {
                String url = "http://schemas.example:88/Schemas4.0/";
                Document doc = Jsoup.connect(url).get();

                // Counts the table-cell links whose href ends in "xsd" into qntRegistros; the same
                // filter runs again below to download them in page order.
                qntRegistros = doc.select("tbody tr td a")
                        .stream().filter(file -> file.attr("href")
                                .endsWith("xsd"))
                        .collect(Collectors.toList()).size();


                doc.select("tbody tr td a").stream().filter(file -> file.attr("href").endsWith("xsd"))
                        .forEachOrdered(file -> {
                            String fileName = file.attr("href");
                            // Each href is used as a file name under DIR_SCHEMAS_NFCE only if the
                            // result stays inside that folder; other names are skipped without
                            // notice.
                            if (!dentroDaPasta(ControllerUtils.DIR_SCHEMAS_NFCE, fileName)) {
                                return;
                            }
                            try {
                                saveUrl(ControllerUtils.DIR_SCHEMAS_NFCE + fileName, url + fileName);
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogUtils.error(e);
                            }
                        });
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }

        try {
            // Runs on every call, whether or not the schemas were fetched, and overwrites the
            // cacert file each time; failures are printed and ignored.
            saveUrl(ControllerUtils.DIR_SISTEMA + "cacert", "https://updates.example/Instaladores/cacert");

        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Resolves the folder and the folder-plus-name path to normalized absolute paths and accepts
     * the name only if the result lies strictly below the folder. For example, with folder
     * "/app/schemas/", "tipos.xsd" gives "/app/schemas/tipos.xsd" and passes. "../x.xsd"
     * normalizes to "/app/x.xsd" and fails. An empty name equals the folder and fails, and a name
     * the file system cannot parse returns false.
     */
    private static boolean dentroDaPasta(String pasta, String fileName) {
        try {
            Path base = Paths.get(pasta).toAbsolutePath().normalize();
            Path destino = Paths.get(pasta + fileName).toAbsolutePath().normalize();
            return destino.startsWith(base) && !destino.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Opens the URL before creating the output file, so a URL that cannot be opened leaves any
     * existing file untouched. Data is copied in 1024-byte blocks until read returns -1. Any
     * exception inside the try is printed and swallowed, so callers see an IOException only from
     * closing the streams. A read error midway leaves a partly written file.
     */
    public static void saveUrl(final String filename, final String urlString) throws MalformedURLException, IOException {
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        try {
            in = new BufferedInputStream(new URL(urlString).openStream());
            fout = new FileOutputStream(filename);

            final byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1) {
                fout.write(data, 0, count);

            }

            System.out.println("BAIXANDO O " + filename);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        finally {
            if (in != null) {
                in.close();
            }
            if (fout != null) {
                fout.close();
            }
        }
    }

    @FXML
    private void solicitaSenha() {
        // The expected value is computed before the dialog opens, so a password typed after the
        // hour changes is checked against the previous hour's value.
        String senhaGerada = gerarSenha();

        String senhaInformada = MetreMessage.dialogPassword("Informe a senha: ", null,false);

        if (senhaInformada.equals(senhaGerada)) {
            iptContingencia.setEditable(Boolean.TRUE);
        } else {
            MetreMessage.dialogAlert("Senha incorreta", null, btnBuscar.getContextMenu());
            iptContingencia.setEditable(Boolean.FALSE);
        }

    }

    /**
     * Adds the day of month, the month from 1 to 12, the year and the hour from 0 to 23, then pads
     * to four digits. With a four-digit year the sum already has four or more digits, so the
     * padding adds no zeros. For example, day 10, April (MONTH 3 plus 1) and hour 15 give the year
     * plus 29. The value changes whenever the hour or the day changes.
     */
    private String gerarSenha() {
        Calendar agora = Calendar.getInstance();
        Integer dia = agora.get(Calendar.DAY_OF_MONTH);
        Integer mes = agora.get(Calendar.MONTH) + 1; // Os meses começam em 0, então adicionamos 1
        Integer ano = agora.get(Calendar.YEAR);
        Integer hora = agora.get(Calendar.HOUR_OF_DAY); // Usamos HOUR_OF_DAY para obter a hora no formato de 24 horas

        // Cálculo do valor com base nas informações
        Integer valorBase = dia + mes + ano+ hora;

        return String.format("%04d", valorBase); // Formata para exibir 4 dígitos, preenchendo com zeros à esquerda se necessário
    }


}
