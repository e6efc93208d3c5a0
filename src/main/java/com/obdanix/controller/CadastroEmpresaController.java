/*
 * Edits the logged-in company's registration data. Fields are prefilled from
 * SessaoController.empresaLogada and its stored address ids, masks and length limits are attached,
 * and the UF list comes from the Estado enum names. On confirm the CPF/CNPJ is validated and an
 * EmpresaPojo is built. The company row is then updated by a hand-built SQL statement after state,
 * city and neighborhood ids are resolved by name. Finally the pojo goes to
 * SessaoController.enviaDadosEmpresaWS and the window closes. abrirQrCode shows an image file in a
 * separate Swing window.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.rallato.enums.Estado;
import com.obdanix.ECF.Pojo.EmpresaPojo;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.ValidadorCPFeCNPJ;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class CadastroEmpresaController implements Initializable {

    /**
     * Rebuilt from the fields on each confirm.
     */
    private EmpresaPojo empresaPojo;

    @FXML
    private TextArea iptObservacao;
    @FXML
    private Button btnConfirmar;
    @FXML
    private BorderPane anchCliente;
    @FXML
    private VBox gridDadosCliente;
    @FXML
    private HBox gridCPF;
    @FXML
    private VBox gridEndereco;
    @FXML
    private TextField iptComplemento;
    @FXML
    private HBox hBoxCep;
    @FXML
    private HBox hBoxTopo;
    @FXML
    private StackPane stackpane;
    @FXML
    private HBox gridCPFTEF;
    @FXML
    private HBox gridTelefoneTEF;
    @FXML
    private AnchorPane region;

    @FXML
    private JFXTextField iptRazao;
    @FXML
    private JFXTextField iptNomeFantasia;
    @FXML
    private JFXTextField iptCpfCnpj;
    @FXML
    private JFXTextField iptTelefone;
    @FXML
    private JFXTextField iptContato;
    @FXML
    private JFXTextField iptEmail;
    @FXML
    private JFXTextField iptCep;
    @FXML
    private JFXTextField iptCidade;
    @FXML
    private JFXTextField iptLogradouro;
    @FXML
    private JFXTextField iptNumero;
    @FXML
    private JFXTextField iptBairro;
    @FXML
    private JFXComboBox<String> cbEstado;


    @Override
    public void initialize(URL url, ResourceBundle rb) {

        init();

        // Confirm is disabled while any required text is empty or no UF is chosen; phone, contact,
        // e-mail, complement and notes are optional.
        btnConfirmar.disableProperty().bind(
                Bindings.isEmpty(iptRazao.textProperty())
                        .or(Bindings.isEmpty(iptNomeFantasia.textProperty()))
                        .or(Bindings.isEmpty(iptCpfCnpj.textProperty()))
                        .or(Bindings.isEmpty(iptCep.textProperty()))
                        .or(Bindings.isNull(cbEstado.valueProperty()))
                        .or(Bindings.isEmpty(iptCidade.textProperty()))
                        .or(Bindings.isEmpty(iptLogradouro.textProperty()))
                        .or(Bindings.isEmpty(iptNumero.textProperty()))
                        .or(Bindings.isEmpty(iptBairro.textProperty())));


    }

    public void init() {

        carregaDadosEmpresa();

        MaskFieldUtil.maxField(iptRazao, 255);
        MaskFieldUtil.maxField(iptNomeFantasia, 255);
        MaskFieldUtil.foneField(iptTelefone);
        MaskFieldUtil.maxField(iptContato, 150);
        MaskFieldUtil.maxField(iptEmail, 255);
        MaskFieldUtil.cepField(iptCep);
        MaskFieldUtil.maxField(iptCidade, 255);
        MaskFieldUtil.maxField(iptLogradouro, 255);
        MaskFieldUtil.maxField(iptBairro, 255);
        MaskFieldUtil.maxField(iptComplemento, 255);
        // The house number is limited to 9 characters; the text fields are limited to 255, except
        // contact at 150.
        MaskFieldUtil.maxField(iptNumero, 9);
        MaskFieldUtil.cpfCnpjField(iptCpfCnpj);


        // The items are enum constant names, so cbEstado holds UF strings, which
        // atualizaInformacoesEmpresa maps back to an id with pesquisaEstadoPorUF.
        for (Estado uf : Estado.values()) {
            cbEstado.getItems().add(uf.name());

        }

    }


    @FXML
    public void confirmarCadastro(ActionEvent event) {
        try {

            empresaPojo = new EmpresaPojo();

            // An invalid document stops the save: the user gets an alert and the text is focused
            // and selected for retyping, so nothing is written.
            if (!ValidadorCPFeCNPJ.isCPForCNPJValid(iptCpfCnpj.getText())) {
                MetreMessage.dialogAlert("Informe um CNPJ/CPF valido!", null, iptTelefone.getScene().getWindow());
                iptCpfCnpj.requestFocus();
                iptCpfCnpj.selectAll();
                return;
            }

            empresaPojo.setRazaoSocial(iptRazao.getText());
            empresaPojo.setNomeFantasia(iptNomeFantasia.getText());
            // A valid CPF means "F", otherwise "J". Having passed the check above, a value that is
            // not a CPF is a valid CNPJ.
            empresaPojo.setTipoPessoa(ValidadorCPFeCNPJ.isValidCPF(iptCpfCnpj.getText()) ? "F" : "J");
            // Null texts become defaults, so the pojo's optional fields are never null.
            empresaPojo.setCpfCnpj(iptCpfCnpj.getText() != null ? iptCpfCnpj.getText() : "000.000.000-00");
            empresaPojo.setTelefone(iptTelefone.getText() != null ? iptTelefone.getText() : "");
            empresaPojo.setContato(iptContato.getText() != null ? iptContato.getText() : "");
            empresaPojo.setEmail(iptEmail.getText() != null ? iptEmail.getText() : "");
            empresaPojo.setObservacao(iptObservacao.getText());
            empresaPojo.setDtImplantacao(new Date());
            empresaPojo.setVersaoImplantada("3.3.B "+"");
            empresaPojo.setCep(iptCep.getText() != null ? iptCep.getText() : "");
            empresaPojo.setLogradouro(iptLogradouro.getText() != null ? iptLogradouro.getText() : "");
            empresaPojo.setBairro(iptBairro.getText() != null ? iptBairro.getText() : "");
            empresaPojo.setNumero(iptNumero.getText() != null ? iptNumero.getText() : "");
            empresaPojo.setComplemento(iptComplemento.getText() != null ? iptComplemento.getText() : "");
            empresaPojo.setUf(cbEstado.getValue());
            empresaPojo.setCidade(iptCidade.getText());


            // The database update runs before the web service call. Errors inside
            // atualizaInformacoesEmpresa are swallowed there, so the web call and the close still
            // happen.
            atualizaInformacoesEmpresa(empresaPojo);
            SessaoController.enviaDadosEmpresaWS(empresaPojo);
            Modulo.fecharJanela(iptNomeFantasia.getScene());

        } catch (Exception e) {
            // Any failure while building, sending or closing shows an error, logs it and keeps the
            // window open.
            SessaoController.windowsMensagens.error("Erro!", "Algo inesperado aconteceu ao tentar cadastrar o empresa!\nVerifique o log!");
            e.printStackTrace();
            LogUtils.error(e);
            Mensagem.mensagemException(e, iptRazao.getScene());
        }

    }

    public void abrirQrCode(String dirImage) {

        try {
            //Cria a Janela frame ou JFrame:
            JFrame frame = new JFrame();
            // Any read or display failure is caught below and only printed.
            BufferedImage image = ImageIO.read(new File(dirImage));

            //1-Criar o objeto JLabel para inserir imagem dentro
            JLabel lblimage = new JLabel(new ImageIcon(image));

            //2-Obtem a largura e a altura da imagem.

            int imageWidth = image.getWidth(lblimage);
            int imageHeigth = image.getHeight(lblimage);

            //3- Adiciona o JLabel ao content pane do JFrame
            frame.getContentPane().add(lblimage, BorderLayout.CENTER);

            //4-MOsta o FRame no centro da tela
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers the window on screen; e.g. with a 1920 px wide screen and a 300 px wide
            // image, x = 960 - 150 = 810.
            frame.setLocation(dim.width / 2 - imageWidth / 2, dim.height / 2 - imageHeigth / 2);

            //5-Exibe o JFrame na tela
            frame.setSize(imageWidth + 30, imageHeigth + 50);
            frame.setVisible(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Dobra aspas simples para que o valor possa ser usado dentro de um literal SQL
    private static String escapeSql(String value) {
        // Example: O'Brien becomes O''Brien; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    private void atualizaInformacoesEmpresa(EmpresaPojo empresaPojo) {

        //GRAVA AS INFORMAÇÔES DA EMPRESA
        try {

            // BUSCA DADOS DE ENDEREÇO
            com.obdanix.ECF.model.Estado estado = SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorUF(empresaPojo.getUf());
            // The city is found by name within the resolved state, and the neighborhood by city id
            // and trimmed name. If any lookup fails, the exception ends in the catch below and no
            // update runs.
            Cidade cidade = SessaoController.defaultDao.enderecoDao.pesquisaCidadePorNome(empresaPojo.getCidade(),  estado.getId_estado());
            Bairro bairro = SessaoController.defaultDao.enderecoDao.pesquisaBairro(cidade.getId_cidade(), iptBairro.getText().trim());

            // GRAVA DADOS DE CADASTRO
            StringBuilder sql = new StringBuilder();
            sql.append("update empresa set");
            sql.append(" nome_fantasia= '").append(escapeSql(empresaPojo.getNomeFantasia())).append("'");
            sql.append(", razao_social='").append(escapeSql(empresaPojo.getRazaoSocial())).append("'");
            sql.append(", tipo_pessoa='").append(escapeSql(empresaPojo.getTipoPessoa())).append("'");
            sql.append(", cnpj='").append(escapeSql(empresaPojo.getCpfCnpj())).append("'");
            sql.append(", telefone='").append(escapeSql(empresaPojo.getTelefone())).append("'");
            sql.append(", email='").append(escapeSql(empresaPojo.getEmail())).append("'");
            sql.append(", responsavel='").append(escapeSql(empresaPojo.getContato())).append("'");
            sql.append(", cep='").append(escapeSql(empresaPojo.getCep())).append("'");
            // The numeric ids are also written inside quotes.
            sql.append(", id_estado='").append(cidade.getId_estado()).append("'");
            sql.append(", id_cidade='").append(cidade.getId_cidade()).append("'");
            sql.append(", id_bairro='").append(bairro.getId_bairro()).append("'");
            sql.append(", logradouro='").append(escapeSql(empresaPojo.getLogradouro())).append("'");
            sql.append(", numero='").append(escapeSql(empresaPojo.getNumero())).append("'");
            sql.append(", complemento='").append(escapeSql(empresaPojo.getComplemento())).append("'");
            // Limits the update to the logged company's row.
            sql.append(" where id_empresa=").append(SessaoController.empresaLogada.getId_empresa());

            SessaoController.defaultDao.empresaService.CustomMerge(sql.toString());

        } catch (Exception e) {
            // Errors are only printed; the caller is not told and continues.
            e.printStackTrace();
        }

    }

    private void carregaDadosEmpresa() {

        try {
            iptRazao.setText(SessaoController.empresaLogada.getRazao_social());
            iptNomeFantasia.setText(SessaoController.empresaLogada.getNome_fantasia());
            iptCpfCnpj.setText(SessaoController.empresaLogada.getCnpj());
            iptTelefone.setText(SessaoController.empresaLogada.getTelefone());
            iptContato.setText(SessaoController.empresaLogada.getResponsavel());
            iptEmail.setText(SessaoController.empresaLogada.getEmail());
            iptLogradouro.setText(SessaoController.empresaLogada.getLogradouro());
            iptNumero.setText(SessaoController.empresaLogada.getNumero());
            iptCep.setText(SessaoController.empresaLogada.getCep());


            // The stored ids are turned into names for display. A failure here leaves the
            // neighborhood, city and UF blank, while the text fields above are already filled.
            com.obdanix.ECF.model.Estado estado = SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorID(SessaoController.empresaLogada.getId_estado());
            Cidade cidade = SessaoController.defaultDao.enderecoDao.pesquisaCidadePorID(SessaoController.empresaLogada.getId_cidade());
            Bairro bairro = SessaoController.defaultDao.enderecoDao.pesquisaBairro(SessaoController.empresaLogada.getId_bairro());


            iptBairro.setText(bairro.getNome());
            iptCidade.setText(cidade.getNome());
            cbEstado.getSelectionModel().select(estado.getUf());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
