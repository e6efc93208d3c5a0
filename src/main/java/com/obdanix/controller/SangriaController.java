/*
 * Records a cash withdrawal from the open till. The form shows the cash balance and takes an
 * amount and a note. On confirmation it writes a debit till item and recomputes the till totals,
 * either through the fiscal printer or by printing a receipt, then may open the cash drawer and
 * closes the window. All state comes from static session fields on SessaoController and from the
 * static caixaConferidoController. That controller must be assigned before this view loads,
 * because initialize reads its saldoDinheiro.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.app.MainApp;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.GavetaUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;

import net.sf.jasperreports.engine.JRException;

public class SangriaController implements Initializable {

    @FXML
    private AnchorPane teclado;
    @FXML
    private BorderPane borderPane;
    @FXML
    private TextField iptSaldo;
    @FXML
    private TextField iptValorRetirar;
    @FXML
    private TextArea iptObservacao;

    Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();

    /**
     * Link to the till-check screen, set from outside; its saldoDinheiro is both the displayed
     * balance and the limit a withdrawal may not exceed.
     */
    public static CaixaConferidoController caixaConferidoController;

    @FXML
    private VBox gridSaldo;
    @FXML
    private VBox gridLeft;
    @FXML
    private JFXButton btnConfirmar;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Without a configured withdrawal account no item could be posted, so an alert is shown
        // and closing is requested; the rest of initialize still runs afterwards.
        if (SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria() == null) {
            Mensagem.mensagemAlerta("A Conta de sangria não está parametrizado. \n Faça a parametrização em Empresa > Parametro > Caixa > Plano de Contas Sangria ");
            Modulo.fecharJanela(iptSaldo.getScene());
        }

        // Deferred because the scene is not attached while FXML is still loading; the on-screen
        // keyboard receives this scene and the teclado pane through static fields before its own
        // FXML is loaded into that pane.
        Platform.runLater(() -> {
            TecladoFXMLController.cena = btnConfirmar.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(SangriaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        iptSaldo.setEditable(false);
        MaskFieldUtil.monetaryField(iptValorRetirar);
        iptSaldo.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getSaldo()));
        iptValorRetirar.requestFocus();
        // Confirm stays disabled while either the amount or the note is empty, so both must be
        // filled before confirmarSangria can fire.
        btnConfirmar.disableProperty().bind(Bindings.equal(iptValorRetirar.textProperty(), "").or(Bindings.equal(iptObservacao.textProperty(), "")));
        // Focus is requested again once the window is showing, since the request made during
        // initialize happens before the field is displayed.
        Platform.runLater(iptValorRetirar::requestFocus);
        // Closing type "0" removes the balance box from the left column; type "1" keeps it and
        // also triggers a refresh after each withdrawal.
        if (SessaoController.parametrosLocais.getTipoFechamento().equals("0")) {
            gridLeft.getChildren().remove(gridSaldo);
        }
        // Replaces the text set a few lines above, so the field ends up showing the cash-only
        // balance from the till-check screen.
        iptSaldo.setText(OUtils.formatToMoney(caixaConferidoController.saldoDinheiro));
    }

    private void closeFrame() {
        Modulo.fecharJanela(iptSaldo.getScene());
    }

    /**
     * Set once the first confirmation passes validation; any later click returns early, so one
     * window cannot post two withdrawals.
     */
    Boolean isClicked = false;

    @FXML
    private void confirmarSangria(ActionEvent event) throws PrinterException, IOException, JRException {
        // The masked amount uses "." for thousands and "," for decimals: "1.234,56" becomes
        // "1234,56", then "1234.56". An amount above the cash balance only shows a warning and
        // stops.
        BigDecimal valor = new BigDecimal(iptValorRetirar.getText().replace(".", "").replace(",", "."));
        if (valor.doubleValue() > caixaConferidoController.saldoDinheiro.doubleValue()) {
            MetreMessage.dialogAlert("O Caixa não tem saldo de dinheiro suficiente!", null, iptValorRetirar.getScene().getWindow());
            return;
        }
        if ("".equals(iptObservacao.getText()) && (iptValorRetirar.getText().isEmpty())) {
            Mensagem.mensagemAlerta("O Campo valor á retirar e observação são obrigatórios!");
        } else {
            BigDecimal totalEntrada = OUtils.formatarValores(iptValorRetirar.getText());
            // Zero or negative amounts are rejected, and the field is selected for retyping.
            if (totalEntrada.doubleValue() <= 0) {
                Mensagem.mesagemAlerta("Informe um valor acima e zero!", iptValorRetirar.getScene().getWindow());
                iptValorRetirar.requestFocus();
                iptValorRetirar.selectAll();
                return;
            }
            if (isClicked) {
                return;
            }
            if (!isClicked) {
                isClicked = true;
            }
            com.obdanix.ECF.model.Caixa_item ci = new com.obdanix.ECF.model.Caixa_item();

            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            // The configured account is loaded by id, and the id read back from the loaded record
            // is stored on the item.
            ci.setId_plano_contas(SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria(), new Plano_contas()).getId_plano_contas());
            // With retroactive tills enabled, the item carries the till's own date instead of
            // today's date; hora is always the current time.
            if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo()) {
                ci.setData(SessaoController.caixaCorrente.getDt_caixa());
            } else {
                ci.setData(new Date());
            }

            // The cost centre is optional; any exception while reading it leaves the field unset.
            try {
                ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception e) {
            }
            ci.setHistorico("Sangria: " + iptObservacao.getText());
            ci.setValor(totalEntrada);
            // Marks the item as a debit of type Sangria paid in cash, linked to the session's cash
            // payment form.
            ci.setTipo_movimento("D");
            ci.setHora(new Date());
            ci.setForma_quitacao("Dinheiro");
            ci.setTipo("Sangria");
            ci.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
            // With a fiscal printer in session, the item is stored only if the printer is free and
            // accepts the withdrawal. If it is busy, nothing is stored and no message appears
            // here; if it refuses, an error is shown. In every case the refresh, drawer and close
            // steps below still run.
            if (SessaoController.ecf != null) {
                if (FiscalUtil.validaECFLivre()) {
                    if (FiscalUtil.sangria(totalEntrada, iptObservacao.getText())) {
                        SessaoController.defaultDao.caixaItemService.insert(ci);
                        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
                    } else {
                        Mensagem.mensagemErro("Erro ao emitir a sangria!");
                    }
                }
            } else {
                SessaoController.defaultDao.caixaItemService.insert(ci);
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
                Map parametros = new HashMap<String, String>();
                // The responsible user's login name is reloaded by id from the current session
                // user.
                parametros.put("responsavel", SessaoController.defaultDao.usuarioService.getByID(SessaoController.usuarioCorrente.getId_usuario(), new Usuario()).getUsuario());
                parametros.put("valor", OUtils.formataParaMoeda(ci.getValor()));
                parametros.put("observacao", iptObservacao.getText());
                parametros.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
                try {
                    // Printer type "1" prints a receipt from the amount and note. Any other type
                    // fills the report template with the parameter map. A NullPointerException
                    // here is reported as a missing default printer.
                    if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                        ComprovantesFactory.comprovanteSangriaSuprimento(totalEntrada, SessaoController.impressoraPadrao.getImpressora(), "SANGRIA", iptObservacao.getText());
                    } else {
                        RelatorioUtil.imprimirDireto(parametros, new ArrayList<>(), SessaoController.impressoraPadrao.getImpressora(), Impressoes.IMPRESSAO_SANGRIA.getPath());
                    }
                } catch (NullPointerException e) {
                    Mensagem.mesagemAlerta("Atenção a impressora padrão não está configurada!", iptObservacao.getScene().getWindow());
                }
            }
            if (SessaoController.parametrosLocais.getTipoFechamento().equals("1")) {
                caixaConferidoController.refresh();
            }

            // The drawer opens only when both Terminal keys, marcaGaveta and impressoraGaveta, are
            // present in the ini configuration; this runs for both the fiscal and the non-fiscal
            // path.
            if (OFile.iniConfig.get("Terminal", "marcaGaveta") != null && OFile.iniConfig.get("Terminal", "impressoraGaveta") != null) {
                String marca = OFile.iniConfig.get("Terminal", "marcaGaveta");
                final String impressora = OFile.iniConfig.get("Terminal", "impressoraGaveta");
                System.out.println("VAI ABRIR A GAVETA PARA A MARCA  " + marca + " E IMPRESSORA " + impressora);
                if (marca != null && impressora != null) {
                    GavetaUtils.abrirGaveta(marca, impressora);
                }
            }
            closeFrame();
        }
    }

    @FXML
    private void fecharJanela(MouseEvent event) {
        closeFrame();
    }

}
