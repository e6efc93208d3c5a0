/*
 * Lets the operator pick a Z reduction by movement date, CRZ or COO, downloads it from the fiscal
 * printer and copies the resulting file to the user's desktop. initialize puts the three radio
 * buttons in one toggle group and calls trataTelaByItemSelecionado. That method swaps either the
 * date row or the shared CRZ/COO row into the VBox, and it runs again whenever the selection
 * changes. gerar checks the visible input and hands off to baixaARZ. baixaARZ works out a COO on a
 * worker thread, disables the choices and asks the ECF for the MFD mirror of that one COO, then
 * re-enables the controls on the FX thread.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.WindowsMessage;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.commons.io.FileUtils;

/**
 * Tela para baixar redução Z online
 */
public class BaixaReducaoZController implements Initializable {

    /**
     * Makes the three radio buttons mutually exclusive; it is created in initialize, before any
     * selection is set.
     */
    private ToggleGroup grupo;

    @FXML
    private JFXButton btnSair;
    @FXML
    private JFXButton btnGerar;
    @FXML
    private JFXRadioButton rbtDtMovimento;
    @FXML
    private JFXRadioButton rbtCrz;
    @FXML
    private JFXRadioButton rbtCOO;
    @FXML
    private JFXTextField iptCrz;
    @FXML
    private JFXDatePicker iptDtMovimento;
    @FXML
    private Label lbCrzCoo;
    @FXML
    private ProgressIndicator progress;
    @FXML
    private VBox vBox;
    @FXML
    private HBox hBoxCRZ;
    @FXML
    private HBox hBoxDataMovimento;

    /**
     * Inicialização do controller
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        grupo = new ToggleGroup();
        rbtDtMovimento.setToggleGroup(grupo);
        rbtCrz.setToggleGroup(grupo);
        rbtCOO.setToggleGroup(grupo);
        // Date is the default mode, so the call below shows only the date row when the screen
        // opens.
        rbtDtMovimento.setSelected(true);
        // Stays hidden until baixaARZ starts a download.
        progress.setVisible(false);
        trataTelaByItemSelecionado();
    }

    /**
     * Sair da tela
     */
    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(btnSair.getScene());
    }

    /**
     * Se clicar no botão BAIXAR
     */
    @FXML
    private void gerar(ActionEvent event) {
        //valida data do movimento
        if (rbtDtMovimento.isSelected() && iptDtMovimento.getValue() == null) {
            new WindowsMessage().warn("Atenção", "Informe a Data do Movimento da RZ para baixar");
            return;
        }
        //valida crz
        if (rbtCrz.isSelected() && iptCrz.getText().trim().isEmpty()) {
            new WindowsMessage().warn("Atenção", "Informe o CRZ da RZ para baixar");
            return;
        }
        //valida coo
        if (rbtCOO.isSelected() && iptCrz.getText().trim().isEmpty()) {
            new WindowsMessage().warn("Atenção", "Informe o COO da RZ para baixar");
            return;
        }
        baixaARZ();
    }

    /**
     * Se alterar o item selecionado
     */
    @FXML
    private void trataTela(ActionEvent event) {
        trataTelaByItemSelecionado();
    }

    /**
     * Tratar os dados da interface colocando ou retirando campos do VBOX
     */
    private void trataTelaByItemSelecionado() {
        // Both rows are removed before one is added, so exactly one row is present after each call
        // and repeated calls never stack duplicates.
        vBox.getChildren().remove(hBoxCRZ);
        vBox.getChildren().remove(hBoxDataMovimento);

        if (rbtDtMovimento.isSelected()) {
            vBox.getChildren().add(hBoxDataMovimento);
            iptDtMovimento.requestFocus();
        } else {
            vBox.getChildren().add(hBoxCRZ);
            iptCrz.requestFocus();
            // The CRZ row doubles as the COO row; only its label changes.
            if (rbtCOO.isSelected()) {
                lbCrzCoo.setText("COO");
            } else {
                lbCrzCoo.setText("CRZ");
            }
        }
    }

    /**
     * Baixar online a RZ do equipamento
     */
    private void baixaARZ() {
        //verifica se a impressora esta livre
        if (FiscalUtil.validaECFLivre()) {
            // The database lookup and the printer call run off the FX thread; the final restore of
            // the controls is posted back with Platform.runLater.
            new Thread(() -> {
                String coo;
                //baixa por data do movimento
                if (rbtDtMovimento.isSelected()) {

                    //pega o coo da redução z
                    String dtMov = Util.formataLocalDate(iptDtMovimento.getValue(), "yyyy-MM-dd");
                    // The date is formatted with the pattern yyyy-MM-dd to match the string
                    // literal in the where clause, and the query is limited to the ECF of the
                    // current session.
                    String sql = "select z.coo from  reducao_z z\n"
                            + "where z.dt_movimento = '" + dtMov + "'\n"
                            + "and z.id_ecf = " + SessaoController.identificacao_ecf.getId_identificacao_ecf();
                    System.out.println(sql);
                    coo = SessaoController.defaultDao.reducao_ZService.CustomQueryString(sql);
                    // With no stored reduction for that date the thread ends here, before any
                    // control is disabled, so the screen stays usable.
                    if (coo == null) {
                        System.out.println("rz não ta no banco");
                        return;
                    }
                    iptDtMovimento.setDisable(true);
                } else if (rbtCrz.isSelected()) {
                    //pega o coo da redução z
                    String crz = iptCrz.getText().trim();
                    //o crz é numérico; não monta a consulta com outro conteúdo
                    if (!crz.matches("\\d+")) {
                        // For example "123" passes the \d+ check and is queried, while "12a" or an
                        // empty string ends the thread with no query and no message.
                        return;
                    }
                    String sql = "select z.coo from  reducao_z z\n"
                            + "where z.crz = " + crz + "\n"
                            + "and z.id_ecf = " + SessaoController.identificacao_ecf.getId_identificacao_ecf();
                    System.out.println(sql);
                    coo = SessaoController.defaultDao.reducao_ZService.CustomQueryString(sql);
                } else {
                    //pega o coo que o usuario informou
                    coo = iptCrz.getText().trim();
                    // In COO mode the typed value is used as the COO directly, without a database
                    // lookup.
                    iptCrz.setDisable(true);
                }
                //desabilita os objetos para o usuario não sai do processo
                rbtDtMovimento.setDisable(true);
                rbtCrz.setDisable(true);
                rbtCOO.setDisable(true);
                progress.setVisible(true);
                System.out.println("Baixando a RZ: " + coo);
                //baixa a RZ online pela impressora
                String[] retorno = SessaoController.ecf.geraEspelhoMFD("COO", coo, coo);
                //copia o arquivo baixado para a área de trabalho
                Platform.runLater(() -> {
                    // geraEspelhoMFD is given the same COO as both start and end of the range, so
                    // it asks for a single document; the copy is attempted only when the first
                    // element of its result is OK.
                    if (retorno[0].equals("OK")) {
                        File file = new File(ControllerUtils.DIR_AUTENTICADOS + "Espelho_MFD.txt");
                        if (file.exists()) {
                            try {
                                // The target is the Desktop folder under the user's home, named
                                // after the COO, so COO 1234 gives reducaoZ_1234.txt;
                                // FileUtils.copyFile overwrites a file of the same name.
                                String dir = System.getProperty("user.home") + File.separator + "Desktop" + File.separator + "reducaoZ_" + coo + ".txt";
                                FileUtils.copyFile(file, new File(dir));
                            } catch (Exception e) {
                            }
                        }
                    }
                    //habilita os objetos desabilitado antes pro usuario não fica tentando fazer outro comando junto
                    progress.setVisible(false);
                    // The field re-enabled here depends on the current radio selection, which is
                    // the same field the worker thread disabled.
                    if (rbtDtMovimento.isSelected()) {
                        iptDtMovimento.setDisable(false);
                    } else {
                        iptCrz.setDisable(false);
                    }
                    rbtDtMovimento.setDisable(false);
                    rbtCrz.setDisable(false);
                    rbtCOO.setDisable(false);
                    new WindowsMessage().info("Informação", "Redução Z baixada com sucesso!");
                });
            }).start();
        }
    }
}
