/*
 * Backs a JavaFX settings screen that loads fiscal printer parameters from an INI file into form
 * controls and writes them back. initialize loads the brand list, reads the INI, picks the visible
 * tabs from the selected brand, sets masks and per-profile tab access, and builds label/combo rows
 * from database queries. salvar then copies the form values into sections of the shared Ini object
 * and stores it once, after all sections are filled. Several combos share one ObservableList each,
 * so refilling a list changes the options of every combo bound to it. A combo choice is stored as
 * its 1-based index and read back by subtracting 1.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTabPane;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.ECFUtils;
import com.obdanix.ECF.Util.FileChooserUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.MarcaEnum;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.ECF.Util.UnidadeFederacaoEnum;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.controlador.PAF;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Ibpt;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.conexao.Sessao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import javax.swing.JOptionPane;

import org.ini4j.Config;
import org.ini4j.Ini;
import org.sql2o.Sql2oException;

/**
 * FXML Controller class
 *
 */
public class ECFController implements Initializable {

    List<String> modelos = new ArrayList<>();
    String dirXML;
    Ini iniECF;
    /**
     * Printer helper used for status, drawer, aliquota, report and totalizer calls; several
     * handlers call carregaECFByParametros first when it is null.
     */
    ECFUtils ecf;
    boolean retorno = false;
    /**
     * Receives the status map read in validaECFLivre.
     */
    Map map;
    /**
     * Configuration with escape processing turned off, so backslashes in stored values such as
     * Windows paths are kept literally by the Ini built in initialize.
     */
    Config con = new Config();
    ToggleGroup grupo = new ToggleGroup();
    /**
     * Joins rbtServico and rbtTributado in trataCampos, so that selecting one deselects the other.
     */
    ToggleGroup grupo2 = new ToggleGroup();
    ToggleGroup grupo3 = new ToggleGroup();
    /**
     * One item list shared by every payment-method combo built in listaFormasDoBanco; adding or
     * clearing items here updates all of those combos at once.
     */
    ObservableList<String> meiosPagECF = FXCollections.observableArrayList();
    /**
     * Shared item list for the aliquota combos built in listaAliquotasTribBanco; listaAliquotasECF
     * clears and refills it.
     */
    ObservableList<String> aliquotasECF = FXCollections.observableArrayList();
    /**
     * Report names read from the printer (the part before "="), bound to all thirteen report-role
     * combos by atualizaComboxRelGerenciais.
     */
    ObservableList<String> relGerencialesECF = FXCollections.observableArrayList();
    ObservableList<String> totNaoFiscaisECF = FXCollections.observableArrayList();

    private List<Ibpt> listaTemporaria; // TEMPORARIA
    private ProgressBar progress;
    private int max = 0;
    private int percentual = 0;

    @FXML
    private AnchorPane pnl_conteudo;
    @FXML
    private Button btn_salvar;
    @FXML
    private Button btn_cancelar;
    @FXML
    private ComboBox<String> cbx_marca;
    @FXML
    private TextField txt_senhaAutorizaEmitirRedZ;
    @FXML
    private Button btn_inverterRetorno;
    @FXML
    private Button btn_testarGaveta;
    @FXML
    private RadioButton rbtTributado;
    @FXML
    private RadioButton rbtServico;
    @FXML
    private TextField txt_versaoAplicativo;
    @FXML
    private CheckBox chx_paraibaLegal;
    @FXML
    private TextField txt_novoMeioPagamento;
    @FXML
    private VBox vBoxMeios;
    @FXML
    private TextField txt_novoRelGerencial;
    @FXML
    private Button btn_adicionarRelGerencial;
    @FXML
    private ComboBox<String> cbx_totAdministrativos;
    @FXML
    private ComboBox<String> cbx_totIdentificacaoECF;
    @FXML
    private ComboBox<String> cbx_totItensCancelados;
    @FXML
    private ComboBox<String> cbx_totFechamentoMesas;
    @FXML
    private ComboBox<String> cbx_totItensTransferidos;
    @FXML
    private ComboBox<String> cbx_totMeiosPagamento;
    @FXML
    private ComboBox<String> cbx_totMesasAbertas;
    @FXML
    private ComboBox<String> cbx_totTransfMesas;
    @FXML
    private ComboBox<String> cbx_totConfMesa;
    @FXML
    private JFXTabPane abas;
    @FXML
    private TextField txt_laudoAplicativo;
    @FXML
    private Tab abaAplicativo;
    @FXML
    private TextField txt_versao_er;
    @FXML
    private TextField txt_razaoSocial_sh;
    @FXML
    private TextField txt_nomeFantasia_sh;
    @FXML
    private TextField txt_cnpj_sh;
    @FXML
    private TextField txt_inscEst_sh;
    @FXML
    private TextField txt_inscMun_sh;
    @FXML
    private TextField txt_contato_sh;
    @FXML
    private TextField txt_email_sh;
    @FXML
    private TextField txt_endereco_sh;
    @FXML
    private TextField txt_numero_sh;
    @FXML
    private TextField txt_complemento_sh;
    @FXML
    private TextField txt_cep_sh;
    @FXML
    private TextField txt_bairro_sh;
    @FXML
    private TextField txt_cidade_sh;
    @FXML
    private ComboBox<String> cbx_estado_sh;
    @FXML
    private DatePicker txt_dataInicioLaudo;
    @FXML
    private DatePicker txt_dataFimLaudo;
    @FXML
    private TextField txt_nomeAplicativoPAF;
    @FXML
    private Button btn_buscarAplicativoPAF;
    @FXML
    private Tab abaSofthouse;
    @FXML
    private TextField txt_telefone_sh;
    @FXML
    private ComboBox<String> cbx_totParametrosProgramados;
    @FXML
    private ComboBox<String> cbx_totEncerramentoCaixa;
    @FXML
    private ComboBox<String> cbx_notaPromissoria;
    @FXML
    private Button btn_adicionarAliquota;
    @FXML
    private VBox vBoxAliquotas;
    @FXML
    private TextField txt_aliquota;
    @FXML
    private Tab abaAliquotas;
    @FXML
    private Tab abaMeios;
    @FXML
    private Tab abaRelatorios;
    @FXML
    private CheckBox chx_geraBlocoX;
    @FXML
    private Tab abaOutrasFuncoes;
    @FXML
    private Tab abaTotalizadoresNF;
    @FXML
    private Button btn_adicionarTNF;
    @FXML
    private TextField txt_descTNF;
    @FXML
    private Tab NFCETab;
    @FXML
    private AnchorPane ancNFCE;

    @FXML
    private TextField iptTotSangria;

    @FXML
    private TextField iptTotSuprimento;

    @FXML
    private TextField iptTotRecNotinha;
    @FXML
    private JFXRadioButton rbtArredondar;
    @FXML
    private JFXRadioButton rbtTruncar;
    @FXML
    private JFXComboBox<String> cbx_EntregaDelivery;

    /**
     * Called once by FXMLLoader after injection. The order matters: carregaMarcas fills the brand
     * combo before carregaParametros selects the stored brand, validaModelo then shows tabs for
     * that brand, and the database-driven rows are built last.
     */
    public void initialize(URL url, ResourceBundle rb) {

        con.setEscape(false);
        iniECF = new Ini();                                             // Instanciando objeto ini
        iniECF.setConfig(con);

        // A fresh local group, not the field of the same name, pairs the two rounding radio
        // buttons so only one stays selected.
        ToggleGroup grupo = new ToggleGroup();
        rbtArredondar.setToggleGroup(grupo);
        rbtTruncar.setToggleGroup(grupo);
        carregaModelos();
        carregaMarcas();
        carregaParametros();
        carregaPortas();
        validaModelo();
        trataCampos();
        listaFormasDoBanco();
        listaAliquotasTribBanco();
    }

    @FXML
    private void salvar(ActionEvent event) {
        // Only brands other than DEMONSTRACAO and NFCE go through the full save; those two write
        // just the brand in the else branch.
        if (!isDemonstracao() && !isNFCE()) {
            if (ecf == null) {
                carregaECFByParametros();
            }

            if (validaCamposObrigatoriosECF()) {
                try {
                    // Each set* call only changes the in-memory Ini and catches its own
                    // exceptions, so a failure in one section is logged and the file is still
                    // stored with the other sections.
                    setDadosECF();
                    setAliquotas();
                    setMeiosPagamento();
                    setRelGerenciais();
                    setTotNaoFiscais();
                    setOutrasFuncoes();
                    gravaIdentECFnoBanco();
                    geraArquivoAuxiliar();
                    // Writes every section to disk in one step; an IOException here leaves the
                    // file as it was before this save.
                    iniECF.store();
                    MetreMessage.dialogInformacao("Parâmetros salvo com sucesso!", null, null);
                    // Returns the user to the first tab after a successful save.
                    abas.getSelectionModel().select(0);
                } catch (IOException e) {
                    LogUtils.error(e);
                    MetreMessage.dialogAlert("Erro ao salvar os parâmetros no arquivo: " + iniECF.getFile().getAbsolutePath(), null, null);
                } catch (Sql2oException e) {
                    LogUtils.error(e);
                    JOptionPane.showMessageDialog(null, "Erro ao gravar a identificação do ECF!", "Erro", JOptionPane.WARNING_MESSAGE);
                }
            }
        } else {
            //Se for DEMO ou NFCE entra aqui
            try {
                con.setEscape(false);
                setDadosECF();
                iniECF.store();
                MetreMessage.dialogInformacao("Parâmetros salvo com sucesso!", null, null);
                // Clearing the host panel closes this screen after a demo or NFC-e save.
                pnl_conteudo.getChildren().clear();

            } catch (IOException e) {
                LogUtils.error(e);
                MetreMessage.dialogAlert("Erro ao salvar os parâmetros no arquivo: " + iniECF.getFile().getAbsolutePath(), null, null);
            }
        }
    }

    private void carregaParametros() {

        try {
            // Loads the INI from the file returned by Util.verificaSeExiste for
            // ControllerUtils.INI_ECF, replacing the empty Ini made in initialize.
            iniECF = new Ini(Util.verificaSeExiste(ControllerUtils.INI_ECF));
            System.out.println("iniECF.get(\"ECF\", \"marca\") " + iniECF.get("ECF", "marca"));
            // Selects the stored brand by value, overriding the first-item default set by
            // carregaMarcas.
            cbx_marca.getSelectionModel().select(iniECF.get("ECF", "marca"));
            getOutrasFuncoes();
        } catch (IOException ex) {
            LogUtils.error(ex);
            MetreMessage.dialogAlert("Erro ao ler os parâmetros no arquivo: " + iniECF.getFile().getAbsolutePath(), null, null);
        }
    }

    @FXML
    private void cancelar(ActionEvent event) {
        // Closes the screen without calling store(), so any values put into the Ini but not saved
        // never reach the file.
        pnl_conteudo.getChildren().clear();
    }

    /**
     * Fills the brand combo from MarcaEnum and preselects the first entry as a default; any
     * exception from that selection is swallowed.
     */
    private void carregaMarcas() {
        cbx_marca.getItems().clear();
        cbx_marca.getItems().addAll(MarcaEnum.getMarcas());
        try {
            cbx_marca.getSelectionModel().selectFirst();
        } catch (Exception ex) {
        }
    }

    @FXML
    private void carregaModelos() {

    }

    private void carregaPortas() {

    }

    /**
     * Parses the INI flag convention: only the exact string "1" gives true; null, "0", "true" or
     * any other text give false.
     */
    public static boolean trataBoolean(String bol) {
        if (bol != null) {
            if (bol.equals("1")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Inverse of the String overload: false becomes "0", true becomes "1".
     */
    public static String trataBoolean(boolean bol) {
        if (bol == false) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * Maps a flag to "S" or "N" instead of the "1"/"0" form used by trataBoolean.
     */
    public String getTrueOrFalse(boolean valor) {
        if (valor) {
            return "S";
        } else {
            return "N";
        }
    }

    /**
     * Writes one INI entry per payment combo, keyed by its id (the form description), under
     * MeioPagamento. Storing the index plus 1 means the first printer option is 1 and a combo with
     * no selection (index -1) is stored as 0.
     */
    private void setMeiosPagamento() {
        try {
            vBoxMeios.getChildren().stream().filter((v) -> (v.getId() != null)).forEach((v) -> {
                ComboBox combo = (ComboBox) v;
                iniECF.put("MeioPagamento", v.getId(), combo.getSelectionModel().getSelectedIndex() + 1);
            });
        } catch (Exception ex) {
            LogUtils.error(ex);
            MetreMessage.dialogAlert("Erro ao salvar os parâmetros dos Meios de Pagamento!", null, null);
        }
    }

    /**
     * Reverses setMeiosPagamento: a stored 3 selects index 2, a missing key selects index 0. A
     * non-numeric value throws inside the forEach, which stops at that combo, leaves the later
     * combos unchanged and shows the alert.
     */
    private void getMeiosPagamento() {
        try {
            vBoxMeios.getChildren().stream().filter((v) -> (v.getId() != null)).forEach((v) -> {
                ComboBox combo = (ComboBox) v;
                combo.getSelectionModel().select(iniECF.get("MeioPagamento", v.getId()) != null ? Integer.parseInt(iniECF.get("MeioPagamento", v.getId())) - 1 : 0);
            });
        } catch (Exception ex) {
            LogUtils.error(ex);
            MetreMessage.dialogAlert("Erro não foi possivel localizar o Meio de Pagamento Selecionado!", null, null);
        }
    }

    /**
     * Normalizes values before writing: null, or text made only of commas and spaces (such as " ,
     * "), becomes ""; any other text is returned untrimmed.
     */
    private String isNull(String texto) {
        if (texto == null) {
            return "";
        } else if (texto.replace(",", "").replace(" ", "").isEmpty()) {
            return "";
        } else {
            return texto;
        }
    }

    private void setDadosECF() {
        // A brand combo with no selection stores ECF.marca as "".
        iniECF.put("ECF", "marca", isNull((String) cbx_marca.getSelectionModel().getSelectedItem()));
    }

    private void carregaECFByParametros() {

    }

    @FXML
    private void validaMarcaSelecionada(ActionEvent event) {
        validaModelo();
    }

    /**
     * Each branch first removes all brand-dependent tabs so that addAll never duplicates them; any
     * tab not in this list stays in place and the re-added tabs follow it in the fixed order
     * given. NFCE gets only NFCETab, and the last branch leaves none of these tabs.
     */
    public void validaModelo() {
        if (isECF()) {
            abas.getTabs().removeAll(abaAliquotas, abaMeios, abaRelatorios, abaTotalizadoresNF, abaOutrasFuncoes, abaAplicativo, abaSofthouse, NFCETab);
            abas.getTabs().addAll(abaAliquotas, abaMeios, abaRelatorios, abaTotalizadoresNF, abaOutrasFuncoes, abaAplicativo, abaSofthouse);
            carregaPortas();
        } else if (isNFCE()) {
            abas.getTabs().removeAll(abaAliquotas, abaMeios, abaRelatorios, abaTotalizadoresNF, abaOutrasFuncoes, abaAplicativo, abaSofthouse, NFCETab);
            abas.getTabs().addAll(NFCETab);
        } else {
            abas.getTabs().removeAll(abaAliquotas, abaMeios, abaRelatorios, abaTotalizadoresNF, abaOutrasFuncoes, abaAplicativo, abaSofthouse, NFCETab);
        }
    }

    public boolean validaECFLivre() {
        // Requires ecf to be non-null; the status map is kept in the map field.
        map = ecf.getStatusECF();
        boolean retorno = false;
        return retorno;
    }

    /**
     * The Red. Z password is stored encrypted and decrypted here with the same "MD5"/"AES" pair
     * used in setOutrasFuncoes. The two checkboxes read their flags differently: usaParaibaLegal
     * counts any value other than "0" as on, while geraBlocoX needs exactly "1", so a stored "2"
     * ticks the first box but not the second.
     */
    private void getOutrasFuncoes() {
        if (iniECF.get("Impressao", "senhaEmitirRedZ") != null) {
            txt_senhaAutorizaEmitirRedZ.setText(CriptoUtils.decripto(iniECF.get("Impressao", "senhaEmitirRedZ"), "MD5", "AES"));
        }
        chx_paraibaLegal.setSelected(iniECF.get("Impressao", "usaParaibaLegal") != null && !iniECF.get("Impressao", "usaParaibaLegal").equals("0"));
        chx_geraBlocoX.setSelected(iniECF.get("Impressao", "geraBlocoX") != null && iniECF.get("Impressao", "geraBlocoX").equals("1"));
    }

    private void setOutrasFuncoes() {
        // The password is trimmed before encryption, so leading or trailing spaces typed by the
        // user are not part of the stored secret.
        String senhaCriptografada = CriptoUtils.cripto(txt_senhaAutorizaEmitirRedZ.getText().trim(), "MD5", "AES");
        iniECF.put("Impressao", "senhaEmitirRedZ", isNull(senhaCriptografada));
        iniECF.put("Impressao", "usaParaibaLegal", chx_paraibaLegal.isSelected() ? "1" : "0");
        iniECF.put("Impressao", "geraBlocoX", chx_geraBlocoX.isSelected() ? "1" : "0");
        // When neither radio button is selected, "T" is stored.
        iniECF.put("Caixa", "tipoVendaECF", rbtArredondar.isSelected() ? "A" : "T");

        if (isDaruma()) {
            // For this brand the printer's XML configuration points its file, report and auxiliary
            // library locations at the authenticated-files directory.
            ecf.setInformacaoXML("START", "LocalArquivos", ControllerUtils.DIR_AUTENTICADOS);
            ecf.setInformacaoXML("START", "LocalArquivosRelatorios", ControllerUtils.DIR_AUTENTICADOS);
            ecf.setInformacaoXML("START", "PathBibliotecasAuxiliares", ControllerUtils.DIR_AUTENTICADOS);
        }
    }

    @FXML
    private void inverterRetorno(ActionEvent event) {
        if (isECF()) {
            try {
                // Reads the current drawer mode as the second element of the INI lookup result and
                // writes the opposite: "0" becomes "1", any other value becomes "0". Daruma keeps
                // the mode in XML and Bematech in INI, hence the two setters.
                String retorno = ecf.getInformacaoINI("Sistema", "ModoGaveta")[1];
                if (isDaruma()) {
                    ecf.setInformacaoXML("ECF", "ModoGaveta", retorno.trim().equals("0") ? "1" : "0");
                }
                if (isBematech()) {
                    ecf.setInformacaoINI("Sistema", "ModoGaveta", retorno.trim().equals("0") ? "1" : "0");
                }
            } catch (Exception ex) {
                LogUtils.error(ex);
                MetreMessage.dialogException(ex, null, null);
            }
        } else {
            MetreMessage.dialogAlert("Função indisponível para impressora DEMONSTRAÇÃO", null, null);
        }
    }

    @FXML
    private void testarGaveta(ActionEvent event) {
        // When ecf is still null this click only loads it, and the drawer opens on a later click
        // once validaECFLivre reports the printer free.
        if (isECF()) {
            if (ecf == null) {
                carregaECFByParametros();
            } else {
                if (validaECFLivre()) {
                    ecf.abreGaveta();
                }
            }
        } else {
            MetreMessage.dialogAlert("Função indisponível para impressora DEMONSTRAÇÃO", null, null);
        }
    }

    private void trataCampos() {
        // Fills the software-house state combo with the enum constant names.
        for (UnidadeFederacaoEnum uf : UnidadeFederacaoEnum.values()) {
            cbx_estado_sh.getItems().add(uf.name());
        }

        txt_novoMeioPagamento.setText("");
        txt_novoRelGerencial.setText("");

        // Masks limit length and format as the user types; the monetary mask on txt_aliquota
        // produces the comma that adicionarAliquota later removes.
        MaskFieldUtil.foneField(txt_telefone_sh);
        MaskFieldUtil.cepField(txt_cep_sh);
        MaskFieldUtil.cnpjField(txt_cnpj_sh);
        MaskFieldUtil.maxField(txt_inscEst_sh, 14);
        MaskFieldUtil.maxField(txt_inscMun_sh, 14);
        MaskFieldUtil.maxField(txt_razaoSocial_sh, 40);
        MaskFieldUtil.UpperCaseField(txt_razaoSocial_sh, 40);
        MaskFieldUtil.maxField(txt_laudoAplicativo, 10);
        MaskFieldUtil.maxField(txt_nomeAplicativoPAF, 50);
        MaskFieldUtil.maxField(txt_versaoAplicativo, 10);
        MaskFieldUtil.maxField(txt_versao_er, 5);
        MaskFieldUtil.maxField(txt_novoMeioPagamento, 15);
        MaskFieldUtil.maxField(txt_novoRelGerencial, 15);
        MaskFieldUtil.maxField(txt_descTNF, 15);
        MaskFieldUtil.monetaryField(txt_aliquota);
        MaskFieldUtil.maxField(txt_nomeAplicativoPAF, 40);
        MaskFieldUtil.maxField(txt_versaoAplicativo, 10);

        rbtServico.setToggleGroup(grupo2);
        rbtTributado.setToggleGroup(grupo2);
        // Printer-dependent buttons and tabs start disabled.
        btn_inverterRetorno.setDisable(true);
        btn_testarGaveta.setDisable(true);
        abaAliquotas.setDisable(true);
        abaTotalizadoresNF.setDisable(true);
        abaMeios.setDisable(true);
        abaRelatorios.setDisable(true);
        // Only the "Administrador" profile may edit the application and software-house tabs;
        // Sessao.perfil must already be set when this screen loads.
        if (Sessao.perfil.getDescricao().equals("Administrador")) {
            abaAplicativo.setDisable(false);
            abaSofthouse.setDisable(false);
        } else {
            abaAplicativo.setDisable(true);
            abaSofthouse.setDisable(true);
        }
    }

    private void gravaIdentECFnoBanco() {
    }

    private boolean isDemonstracao() {
        boolean retorno = false;
        // A null selection counts as not demonstration.
        if (cbx_marca.getSelectionModel().getSelectedItem() != null) {
            if (cbx_marca.getSelectionModel().getSelectedItem().equals(MarcaEnum.DEMONSTRACAO.name())) {
                retorno = true;
            }
        }
        return retorno;
    }

    private boolean isECF() {
        boolean retorno = false;
        return retorno;
    }

    private boolean isNFCE() {
        boolean retorno = false;
        // Compares the selected text with the enum constant name; a null selection counts as not
        // NFC-e.
        if (cbx_marca.getSelectionModel().getSelectedItem() != null) {
            System.out.println(cbx_marca.getSelectionModel().getSelectedItem());
            if (cbx_marca.getSelectionModel().getSelectedItem().equals(MarcaEnum.NFCE.name())) {
                retorno = true;
            }
        }
        return retorno;
    }

    private boolean isDaruma() {
        boolean retorno = false;
        return retorno;
    }

    private boolean isBematech() {
        boolean retorno = false;
        return retorno;
    }

    private boolean validaCamposObrigatoriosECF() {
        boolean retorno = false;
        return retorno;
    }

    @FXML
    private void adicionarMeioPagto(ActionEvent event) {
        // Blank or whitespace-only input is rejected with an alert and focus returns to the field.
        String meio = txt_novoMeioPagamento.getText().trim();
        if (!meio.isEmpty()) {
            try {
                if (isECF()) {
                    carregaECFByParametros();
                    if (!validaECFLivre()) {
                        MetreMessage.dialogAlert("Não é possivel cadastrar o Meio de Pagamento pois a ECF não está livre!", null, null);
                    }

                }
            } catch (Exception ex) {
                LogUtils.error(ex);
                MetreMessage.dialogAlert("Erro ao adicionar o meio de pagamento: " + meio + " na ECF!", null, null);
            }
        } else {
            MetreMessage.dialogAlert("O campo Meio de Pagamento é obrigatório!", null, null);
            txt_novoMeioPagamento.requestFocus();
        }
    }

    @FXML
    private void adicionarRelGerencial(ActionEvent event) {
        // Same blank-input rule as adicionarMeioPagto, applied to the report name.
        String relGerencial = txt_novoRelGerencial.getText().trim();
        if (!relGerencial.isEmpty()) {
            try {
                if (isECF()) {
                    carregaECFByParametros();
                    if (!validaECFLivre()) {
                        MetreMessage.dialogAlert("Não é possivel cadastrar o Relatório Gerencial pois a ECF não está livre!", null, null);
                    }
                }
            } catch (Exception ex) {
                LogUtils.error(ex);
                MetreMessage.dialogAlert("Erro ao adicionar o RelGerencial: " + relGerencial + " na ECF!", null, null);
            }
        } else {
            MetreMessage.dialogAlert("O campo Relatório Gerencial é obrigatório!", null, null);
            txt_novoRelGerencial.requestFocus();
        }
    }

    private void listaRelGerenciaisECF() {
        try {
            if (isECF()) {
                if (ecf == null) {
                    carregaECFByParametros();
                }

                // Clearing the shared list also clears the items, and therefore the selections, of
                // every report combo bound to it.
                relGerencialesECF.clear();
                ecf.getRelGerenciais().forEach(relGerencial -> {
                    // Keeps only the text before the first "=", so an entry such as "ADMIN=01" is
                    // listed as "ADMIN".
                    relGerencialesECF.add(relGerencial.split("=")[0]);
                });
            }

        } catch (Exception ex) {
            LogUtils.error(ex);
            MetreMessage.dialogAlert("Erro ao listar os Relatórios Gerenciais!", null, null);
        }
    }

    private void cadastraRelGerencial(String novoRG) {
        boolean existe = false;
        String[] vetor = null;
        // Duplicate check is case-insensitive on trimmed names and runs on the name as typed,
        // before accents are removed for the printer.
        for (String relatorioECF : relGerencialesECF) {
            if (relatorioECF.trim().equalsIgnoreCase(novoRG.trim())) {
                existe = true;
            }
        }
        if (!existe) {
            vetor = ecf.cadastraRelGerencial(Util.retiraAcentos(novoRG.trim()));
            // The printer call reports success when the first element of its result is "OK".
            if (vetor[0].equals("OK")) {
                MetreMessage.dialogInformacao("O Relatório Gerencial " + Util.retiraAcentos(novoRG.trim()) + " foi cadastrado com sucesso!", null, null);
                // Appending the accent-free name to the shared list shows the new report in every
                // bound combo without reading the printer again.
                relGerencialesECF.add(Util.retiraAcentos(novoRG.trim()));
                txt_novoRelGerencial.setText("");
            } else {
                MetreMessage.dialogAlert("Erro ao cadastrar o relatório gerencial!", null, null);
            }
        } else {
            MetreMessage.dialogAlert("Relatório Gerencial já cadastrado na ECF!", null, null);
        }
    }

    private void setRelGerenciais() {
        try {
            // Each report role is stored as the selected index plus 1, so no selection stores 0;
            // exceptions are only logged, with no dialog.
            iniECF.put("RelGerenciais", "Administrativos", cbx_totAdministrativos.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "Identificacao", cbx_totIdentificacaoECF.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "ItensCancelados", cbx_totItensCancelados.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "EncerramentoCaixa", cbx_totEncerramentoCaixa.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "FechamentoMesas", cbx_totFechamentoMesas.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "ItensTransferidos", cbx_totItensTransferidos.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "MeiosPagamento", cbx_totMeiosPagamento.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "MesasAbertas", cbx_totMesasAbertas.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "ParametrosProgramados", cbx_totParametrosProgramados.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "TransferenciaMesas", cbx_totTransfMesas.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "ConferenciaMesa", cbx_totConfMesa.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "NotaPromissoria", cbx_notaPromissoria.getSelectionModel().getSelectedIndex() + 1);
            iniECF.put("RelGerenciais", "EntregaDelivery", cbx_EntregaDelivery.getSelectionModel().getSelectedIndex() + 1);
        } catch (Exception ex) {
            LogUtils.error(ex);
        }
    }

    private void getRelGerenciais() {
        try {
            // Reverses setRelGerenciais with index minus 1 and index 0 for a missing key. Only
            // NumberFormatException is caught; the first bad value stops the sequence, leaving the
            // later combos at their previous selection.
            cbx_totAdministrativos.getSelectionModel().select(iniECF.get("RelGerenciais", "Administrativos") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "Administrativos")) - 1 : 0);
            cbx_totIdentificacaoECF.getSelectionModel().select(iniECF.get("RelGerenciais", "Identificacao") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "Identificacao")) - 1 : 0);
            cbx_totItensCancelados.getSelectionModel().select(iniECF.get("RelGerenciais", "ItensCancelados") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "ItensCancelados")) - 1 : 0);
            cbx_totEncerramentoCaixa.getSelectionModel().select(iniECF.get("RelGerenciais", "EncerramentoCaixa") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "EncerramentoCaixa")) - 1 : 0);
            cbx_totFechamentoMesas.getSelectionModel().select(iniECF.get("RelGerenciais", "FechamentoMesas") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "FechamentoMesas")) - 1 : 0);
            cbx_totItensTransferidos.getSelectionModel().select(iniECF.get("RelGerenciais", "ItensTransferidos") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "ItensTransferidos")) - 1 : 0);
            cbx_totMeiosPagamento.getSelectionModel().select(iniECF.get("RelGerenciais", "MeiosPagamento") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "MeiosPagamento")) - 1 : 0);
            cbx_totMesasAbertas.getSelectionModel().select(iniECF.get("RelGerenciais", "MesasAbertas") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "MesasAbertas")) - 1 : 0);
            cbx_totParametrosProgramados.getSelectionModel().select(iniECF.get("RelGerenciais", "ParametrosProgramados") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "ParametrosProgramados")) - 1 : 0);
            cbx_totTransfMesas.getSelectionModel().select(iniECF.get("RelGerenciais", "TransferenciaMesas") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "TransferenciaMesas")) - 1 : 0);
            cbx_totConfMesa.getSelectionModel().select(iniECF.get("RelGerenciais", "ConferenciaMesa") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "ConferenciaMesa")) - 1 : 0);
            cbx_notaPromissoria.getSelectionModel().select(iniECF.get("RelGerenciais", "NotaPromissoria") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "NotaPromissoria")) - 1 : 0);
            cbx_EntregaDelivery.getSelectionModel().select(iniECF.get("RelGerenciais", "EntregaDelivery") != null
                    ? Integer.parseInt(iniECF.get("RelGerenciais", "EntregaDelivery")) - 1 : 0);
        } catch (NumberFormatException ex) {
            LogUtils.error(ex);
        }
    }

    private void atualizaCamposRelGerenciais(ActionEvent event) {
        atualizaComboxRelGerenciais();
    }

    /**
     * Binds the same list to all thirteen combos, so they share one set of options while each
     * keeps its own selection.
     */
    public void atualizaComboxRelGerenciais() {
        cbx_totAdministrativos.setItems(relGerencialesECF);
        cbx_totFechamentoMesas.setItems(relGerencialesECF);
        cbx_totEncerramentoCaixa.setItems(relGerencialesECF);
        cbx_totIdentificacaoECF.setItems(relGerencialesECF);
        cbx_totItensCancelados.setItems(relGerencialesECF);
        cbx_totItensTransferidos.setItems(relGerencialesECF);
        cbx_totMeiosPagamento.setItems(relGerencialesECF);
        cbx_totMesasAbertas.setItems(relGerencialesECF);
        cbx_totTransfMesas.setItems(relGerencialesECF);
        cbx_totConfMesa.setItems(relGerencialesECF);
        cbx_notaPromissoria.setItems(relGerencialesECF);
        cbx_totParametrosProgramados.setItems(relGerencialesECF);
        cbx_EntregaDelivery.setItems(relGerencialesECF);
    }

    /**
     * Checks ten report combos in a fixed order and stops at the first empty one, showing a single
     * alert and switching to tab 3. The MesasAbertas, NotaPromissoria and EntregaDelivery combos
     * are not checked here.
     */
    private boolean validaCombosRelatorios() {
        boolean retorno = false;
        if (cbx_totAdministrativos.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("O Relatório Administrativo é obrigatório!", null, null);
            abas.getSelectionModel().select(3);
        } else if (cbx_totConfMesa.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("O Relatório de Conferência de Mesas é obrigatório!", null, null);
            abas.getSelectionModel().select(3);
        } else if (cbx_totEncerramentoCaixa.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("O Relatório de Encerramento de Caixa é obrigatório!", null, null);
            abas.getSelectionModel().select(3);
        } else if (cbx_totFechamentoMesas.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("O Relatório de Fechamento de Mesas é obrigatório!", null, null);
            abas.getSelectionModel().select(3);
        } else if (cbx_totIdentificacaoECF.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("O Relatório de Identificação da ECF é obrigatório!", null, null);
            abas.getSelectionModel().select(3);
        } else if (cbx_totItensCancelados.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("O Relatório de Itens Cancelados é obrigatório!", null, null);
            abas.getSelectionModel().select(3);
        } else if (cbx_totItensTransferidos.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("O Relatório de Itens Transferidos é obrigatório!", null, null);
            abas.getSelectionModel().select(3);
        } else if (cbx_totMeiosPagamento.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("O Relatório de Meios de Pagamento é obrigatório!", null, null);
            abas.getSelectionModel().select(3);
        } else if (cbx_totParametrosProgramados.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("O Relatório de Parâmetros Programados é obrigatório!", null, null);
            abas.getSelectionModel().select(3);
        } else if (cbx_totTransfMesas.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("O Relatório de Transferência de Mesas é obrigatório!", null, null);
            abas.getSelectionModel().select(3);
        } else {
            retorno = true;
        }
        return retorno;
    }

    /**
     * Unlike validaCombosRelatorios, this checks every payment combo and shows one alert per empty
     * combo, each time selecting tab 2; the result is false if any combo was empty.
     */
    private boolean validaCombosMeios() {
        boolean retorno = true;
        for (Node node : vBoxMeios.getChildren()) {
            if (node.getId() != null) {
                ComboBox combo = (ComboBox) node;
                if (combo.getSelectionModel().getSelectedItem() == null) {
                    MetreMessage.dialogAlert("O meio de pagamento de " + node.getId() + " é obrigatório!", null, null);
                    abas.getSelectionModel().select(2);
                    retorno = false;
                }
            }
        }
        return retorno;
    }

    @FXML
    private void buscarAplicativo(ActionEvent event) {
        // A cancelled chooser (null) clears the field; otherwise only the upper-cased file name is
        // kept, not the directory.
        String arquivo = FileChooserUtils.getFile();
        txt_nomeAplicativoPAF.setText(arquivo == null ? "" : new File(arquivo).getName().toUpperCase());
    }

    private void geraArquivoAuxiliar() {
        new PAF();
        // Fills the static PAF.AUXILIAR map from three sources: the logged company in Sessao, the
        // application and software-house fields, and the printer (ecf must be non-null for the
        // ecf.* entries).
        PAF.AUXILIAR.put("cli.razao", Sessao.empresaLogada.getRazao_social());
        PAF.AUXILIAR.put("cli.cnpj", Util.retiraCaracteresEspeciais(Sessao.empresaLogada.getCnpj()));
        PAF.AUXILIAR.put("cli.ie", Util.retiraCaracteresEspeciais(Sessao.empresaLogada.getIe()));
        String im = Sessao.empresaLogada.getIm();
        // A missing or empty municipal registration is written as "ISENTO".
        PAF.AUXILIAR.put("cli.im", (im == null || im.isEmpty()) ? "ISENTO" : Util.retiraCaracteresEspeciais(im));
        // The query joins empresa to estado without filtering by company; the returned UF text is
        // stored as cli.estado.
        String sqlEstado = "select s.uf from empresa e\n"
                + "inner join estado s on e.id_estado = s.id_estado";
        String estado = Sessao.defaultDAO.empresaService.CustomQueryString(sqlEstado);
        PAF.AUXILIAR.put("cli.estado", estado);
        PAF.AUXILIAR.put("cli.perfil", Sessao.empresaLogada.getPerfil());
        PAF.AUXILIAR.put("paf.nome", txt_nomeAplicativoPAF.getText());
        PAF.AUXILIAR.put("paf.versao", txt_versaoAplicativo.getText());
        PAF.AUXILIAR.put("paf.er", Util.retiraCaracteresEspeciais(txt_versao_er.getText()));
        PAF.AUXILIAR.put("out.laudo", Util.retiraCaracteresEspeciais(txt_laudoAplicativo.getText()));
        PAF.AUXILIAR.put("out.dtInicioLaudo", Util.formataLocalDate(txt_dataInicioLaudo.getValue()));
        PAF.AUXILIAR.put("out.dtFimLaudo", Util.formataLocalDate(txt_dataFimLaudo.getValue()));
        PAF.AUXILIAR.put("paf.paraiba_legal", chx_paraibaLegal.isSelected() ? "1" : "0");
        PAF.AUXILIAR.put("ecf.serie", ecf.getNumeroSerie());
        PAF.AUXILIAR.put("ecf.sequencial", ecf.getNumeroECF());
        PAF.AUXILIAR.put("ecf.gt", ecf.getGT());
        PAF.AUXILIAR.put("sh.razao", txt_razaoSocial_sh.getText());
        PAF.AUXILIAR.put("sh.fantasia", txt_nomeFantasia_sh.getText());
        PAF.AUXILIAR.put("sh.cnpj", Util.retiraCaracteresEspeciais(txt_cnpj_sh.getText()));
        PAF.AUXILIAR.put("sh.ie", Util.retiraCaracteresEspeciais(txt_inscEst_sh.getText()));
        PAF.AUXILIAR.put("sh.im", Util.retiraCaracteresEspeciais(txt_inscMun_sh.getText()));
        PAF.AUXILIAR.put("sh.logradouro", txt_endereco_sh.getText());
        PAF.AUXILIAR.put("sh.complemento", txt_complemento_sh.getText());
        PAF.AUXILIAR.put("sh.bairro", txt_bairro_sh.getText());
        PAF.AUXILIAR.put("sh.cep", Util.retiraCaracteresEspeciais(txt_cep_sh.getText()));
        PAF.AUXILIAR.put("sh.cidade", txt_cidade_sh.getText());
        PAF.AUXILIAR.put("sh.uf", cbx_estado_sh.getSelectionModel().getSelectedItem());
        PAF.AUXILIAR.put("sh.contato", txt_contato_sh.getText());
        PAF.AUXILIAR.put("sh.fone", Util.retiraCaracteresEspeciais(txt_telefone_sh.getText()));
        PAF.AUXILIAR.put("sh.email", txt_email_sh.getText());

        try {
            Util.verificaSeExiste(ControllerUtils.DIR_AUXILIAR);
            // Ensures the auxiliary directory exists, then writes the map through
            // Util.criptografar; failures are only logged, so salvar still reports success.
            Util.criptografar(ControllerUtils.DIR_AUXILIAR, PAF.AUXILIAR);
        } catch (Exception ex) {
            LogUtils.error(ex);
        }
    }

    private void cadastraNovaAliquota(String aliquota) {
        boolean existe = false;
        // A code counts as a duplicate when a trimmed printer entry equals it, ignoring case; for
        // example, "t1800" matches "T1800".
        for (String aliqECF : aliquotasECF) {
            if (aliqECF.trim().equalsIgnoreCase(aliquota)) {
                existe = true;
            }
        }
        if (!existe) {
            carregaECFByParametros();
            if (validaECFLivre()) {
                String[] vetor = ecf.cadastraAliquota(aliquota);
                if (vetor[0].equals("OK")) {
                    MetreMessage.dialogInformacao("Aliquota cadastrada com sucesso na ECF!", null, null);
                    // Clearing and refilling the shared list drops the combo selections, so
                    // getAliquotas reapplies the stored indexes from the INI right after.
                    listaAliquotasECF();
                    getAliquotas();
                    txt_aliquota.setText("");
                } else {
                    MetreMessage.dialogAlert("Erro ao cadastrar a Aliquota na ECF!", null, null);
                    // On failure a second alert shows the printer's own return text from
                    // getRetornos.
                    MetreMessage.dialogAlert(ecf.getRetornos(), null, null);
                }
            } else {
                MetreMessage.dialogAlert("Não é possivel cadastrar a Aliquota pois a ECF não está livre!", null, null);
            }
        } else {
            MetreMessage.dialogAlert("Aliquota já cadastrada na ECF!", null, null);
        }
    }

    @FXML
    private void adicionarAliquota(ActionEvent event) {
        // A blank field is rejected with an alert and focus.
        if (txt_aliquota.getText().trim().isEmpty()) {
            MetreMessage.dialogAlert("A Aliquota é obrigatória!", null, null);
            txt_aliquota.requestFocus();
        } else {
            // Builds the printer code from the type and the rate without its comma: with Tributado
            // selected, "18,00" becomes "T1800"; in any other case the prefix is "S".
            cadastraNovaAliquota(rbtTributado.isSelected()
                    ? "T" + txt_aliquota.getText().replace(",", "").trim()
                    : "S" + txt_aliquota.getText().replace(",", "").trim());
        }
    }

    private void listaFormasDoBanco() {
        // Lists forms of the logged company whose usar is 'A' or 'R' and whose usado_ECF flag is
        // 1, ordered by forma; the company id is concatenated into the SQL text.
        String sql = "select * from forma_quitacao f "
                + "           where f.id_empresa = " + Sessao.empresaLogada.getId_empresa()
                + "              and f.usar in ('A','R')"
                + "               and f.`usado_ECF`=1"
                + "                   order by f.forma";
        List<Forma_quitacao> listaFormas = Sessao.defaultDAO.formasQuitacaoService.customSelect(sql, new Forma_quitacao());
        listaFormas.forEach((f) -> {
            Label rotulo = new Label(f.getDescricao());
            rotulo.setStyle("-fx-font-size: 9px; -fx-font-weight: bold; -fx-text-fill: #9e9d9d");
            rotulo.setPrefHeight(32);
            ComboBox combo = new ComboBox(meiosPagECF);
            // The description doubles as the node id and as the INI key, so two forms with the
            // same description write to the same MeioPagamento key.
            combo.setId(f.getDescricao());
            combo.setPrefHeight(32);
            combo.setPrefWidth(535);
            // Each form adds a Label followed by its ComboBox; the label has no id, which is why
            // the other methods filter on getId() != null.
            vBoxMeios.getChildren().add(rotulo);                                      // Parâmetros ECF -MEIOS DE RECEBIMENTO
            vBoxMeios.getChildren().add(combo);
        });
    }

    private void listaAliquotasTribBanco() {
        try {
            // Selects active tax rows with situation 'T' or 'S' for company id 1; each becomes a
            // label/combo pair keyed by its description, like the payment rows.
            String sql = "select *\n"
                    + "       from tributo t\n"
                    + "       where t.situaco_tributaria in ('T','S')\n"
                    + "         and t.id_empresa = 1\n"
                    + "         and t.inativo = 0;";
            List<Tributo> listaTributos = Sessao.defaultDAO.tributoService.customSelect(sql, new Tributo());
            listaTributos.forEach(a -> {
                Label rotulo = new Label(a.getDescricao());
                rotulo.setStyle("-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: #9e9d9d");
                rotulo.setPrefHeight(32);
                ComboBox combo = new ComboBox(aliquotasECF);
                combo.setId(a.getDescricao());
                combo.setPrefHeight(32);
                combo.setPrefWidth(535);
                vBoxAliquotas.getChildren().add(rotulo);
                vBoxAliquotas.getChildren().add(combo);
            });
        } catch (Exception ex) {
            LogUtils.error(ex);
        }
    }

    private void listaAliquotasECF() {
        try {
            if (isECF()) {
                if (ecf == null) {
                    carregaECFByParametros();
                }
                // Clears and refills the shared list, which also resets the selections of every
                // aliquota combo.
                aliquotasECF.clear();
                List<String> aliquotas = ecf.getAliquotasCadastradas();
                aliquotas.forEach(aliqECF -> {
                    aliquotasECF.add(aliqECF);
                });
            }
        } catch (Exception ex) {
            LogUtils.error(ex);
        }
    }

    /**
     * Same index-minus-1 mapping as getMeiosPagamento, under the Aliquotas section: a stored 2
     * selects index 1 and a missing key selects index 0.
     */
    private void getAliquotas() {
        try {
            vBoxAliquotas.getChildren().stream().filter((v) -> (v.getId() != null)).forEach((v) -> {
                ComboBox combo = (ComboBox) v;
                combo.getSelectionModel().select(iniECF.get("Aliquotas", v.getId()) != null
                        ? Integer.parseInt(iniECF.get("Aliquotas", v.getId())) - 1 : 0);
            });
        } catch (Exception ex) {
            LogUtils.error(ex);
            MetreMessage.dialogAlert("Erro não foi possivel localizar a Aliquota!", null, null);
        }
    }

    /**
     * Stores each aliquota combo as index plus 1 under Aliquotas, keyed by tax description; no
     * selection stores 0.
     */
    private void setAliquotas() {
        try {
            vBoxAliquotas.getChildren().stream().filter((v) -> (v.getId() != null)).forEach((v) -> {
                ComboBox combo = (ComboBox) v;
                iniECF.put("Aliquotas", v.getId(), combo.getSelectionModel().getSelectedIndex() + 1);
            });
        } catch (Exception ex) {
            LogUtils.error(ex);
            MetreMessage.dialogAlert("Erro ao salvar os parâmetros das Aliquotas!", null, null);
        }
    }

    /**
     * Checks every aliquota combo, alerting once per empty combo and selecting tab 1; the result
     * is false if any combo was empty.
     */
    private boolean validaCamposAliquotas() {
        boolean retorno = true;
        for (Node node : vBoxAliquotas.getChildren()) {
            if (node.getId() != null) {
                ComboBox combo = (ComboBox) node;
                if (combo.getSelectionModel().getSelectedItem() == null) {
                    MetreMessage.dialogAlert("A Aliquota de " + node.getId() + " é obrigatória!", null, null);
                    abas.getSelectionModel().select(1);
                    retorno = false;
                }
            }
        }
        return retorno;
    }

    private List<String> lerArquivo(File bemafi) throws FileNotFoundException, FileNotFoundException, IOException {
        List<String> linhas;
        // try-with-resources closes the reader; the explicit br.close() also closes it through the
        // wrapper, before the try block ends.
        try (FileReader fr = new FileReader(bemafi)) {
            BufferedReader br = new BufferedReader(fr);
            linhas = new ArrayList<>();
            br.lines().forEach((l) -> {
                linhas.add(l);
            });
            br.close();
        }
        return linhas;
    }

    private void escreverArquivo(List<String> linhas, File file) throws IOException {
        // FileWriter without the append flag replaces the file's contents; each line ends with
        // "\r\n" and is flushed as it is written.
        try (FileWriter fw = new FileWriter(file)) {
            for (String linha : linhas) {
                fw.write(linha + "\r\n");
                fw.flush();
            }
        }
    }

    @FXML
    private void adicionarTNF(ActionEvent event) {
        try {
            if (txt_descTNF.getText().trim().isEmpty()) {
                MetreMessage.dialogAlert("Descrição do Totalizador Não Fiscal é obrigatório!", null, null);
                txt_descTNF.requestFocus();
            } else {
                // The description is sent untrimmed; success again means "OK" as the first
                // element. Any exception, including one raised while ecf is null, is only logged.
                String[] retorno = ecf.cadastraTotalizadorNF(txt_descTNF.getText());
                if (retorno[0].equals("OK")) {
                    MetreMessage.dialogInformacao("Totalizador Não Fiscal cadastrado com sucesso!", null, null);
                } else {
                    MetreMessage.dialogAlert("Verifique se a impressora está disponivel e se ela não teve nenhum movimento após a RZ!", null, null);
                }
            }
        } catch (Exception ex) {
            LogUtils.error(ex);
        }
    }

    private void getTotalizadoresNF() {
        try {
            // Copies the three TNF entries into the text fields.
            iptTotRecNotinha.setText(iniECF.get("TNF", "recebimentos"));
            iptTotSangria.setText(iniECF.get("TNF", "sangria"));
            iptTotSuprimento.setText(iniECF.get("TNF", "suprimento"));
        } catch (Exception ex) {
            LogUtils.error(ex);
        }
    }

    private void setTotNaoFiscais() {
        try {
            // Writes the field texts as typed, without isNull or trimming.
            iniECF.put("TNF", "recebimentos", iptTotRecNotinha.getText());
            iniECF.put("TNF", "sangria", iptTotSangria.getText());
            iniECF.put("TNF", "suprimento", iptTotSuprimento.getText());
        } catch (Exception ex) {
            LogUtils.error(ex);
        }
    }

    @FXML
    private void carregarNFCE(Event event) throws IOException {
        // Removes any earlier copy and loads a new NFC-e pane each time the event fires, sized to
        // the container's current width and height.
        ancNFCE.getChildren().clear();
        AnchorPane pane = FXMLLoader.load(getClass().getResource("/fxml/NFCeFXML.fxml"));
        pane.setPrefHeight(ancNFCE.getHeight());
        pane.setPrefWidth(ancNFCE.getWidth());
        ancNFCE.getChildren().add(pane);
    }

    @FXML
    private void selectArredondar(ActionEvent event) {
        // Asks for confirmation, then sends the rounding mode to the printer (false means
        // Arredondar). The tipoVendaECF entry in the INI is written separately, by
        // setOutrasFuncoes during salvar.
        if (MetreMessage.dialogConfirm("Atenção", "Deseja alterar o Tipo de Venda para \"Arredondar\"?", null, null)) {
            if (ecf.alteraTruncamento(false)) {
                MetreMessage.dialogInformacao("Tipo de Venda alterado para \"Arredondar\" com sucesso!\n"
                        + "A alteração só será feita após a emissão da proxima REDUÇÃO Z!", null, null);
            }
        }
    }

    @FXML
    private void selectTruncar(ActionEvent event) {
        // Same flow as selectArredondar with true, the truncating mode; the success message tells
        // the user that the change applies only after the next Redução Z.
        if (MetreMessage.dialogConfirm("Atenção", "Deseja alterar o Tipo de Venda para \"Truncar\"?", null, null)) {
            if (ecf.alteraTruncamento(true)) {
                MetreMessage.dialogInformacao("Tipo de Venda alterado para \"Truncar\" com sucesso!\n"
                        + "A alteração só será feita após a emissão da proxima REDUÇÃO Z!", null, null);
            }
        }
    }

    /**
     * @return the listaTemporaria
     */
    public List<Ibpt> getListaTemporaria() {
        return listaTemporaria;
    }

    /**
     * @param listaTemporaria the listaTemporaria to set
     */
    public void setListaTemporaria(List<Ibpt> listaTemporaria) {
        this.listaTemporaria = listaTemporaria;
    }

    /**
     * @return the progress
     */
    public ProgressBar getProgress() {
        return progress;
    }

    /**
     * @param progress the progress to set
     */
    public void setProgress(ProgressBar progress) {
        this.progress = progress;
    }

    /**
     * @return the max
     */
    public int getMax() {
        return max;
    }

    /**
     * @return the percentual
     */
    public int getPercentual() {
        return percentual;
    }

    /**
     * @param max the max to set
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * @param percentual the percentual to set
     */
    public void setPercentual(int percentual) {
        this.percentual = percentual;
    }

}
