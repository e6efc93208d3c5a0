/*
 * Prepares the home screen from session state. It shows the cash-register status, asking to open a
 * register when the user has none, and it hides the module buttons that the local terminal or the
 * company parameters do not enable. The constructor runs these two steps in order, reading
 * settings from SessaoController and writing to controls held by HomeController.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.controller.AppControllerController;
import com.obdanix.controller.HomeController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.AnimationUtils;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.TipoTerminal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

public class HomeView {
    /**
     * Controller whose labels, grids and buttons are updated here.
     */
    public HomeController homeController;

    public HomeView(HomeController homeController) {
        this.homeController = homeController;
        carregarTipo();
        carregarModulos();
    }
    
    public void carregarTipo(){
        // Only cash-register terminals get register status; other terminal types leave these
        // labels as they are.
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            // With no open register the session register is cleared and the labels ask to open
            // one. The confirmation dialog is queued with runLater to run later on the FX thread.
            if (SessaoController.usuarioCorrente.getCaixa_corrente() == null) {
                SessaoController.caixaCorrente = null;
                homeController.lblDataCaixa.setText("Abrir Caixa!");
                homeController.lblCaixaBtn.setText(SessaoController.usuarioCorrente.getNome());
                /**
                 * Pergunta se deseja abrir o caixa agora
                 */
                Platform.runLater(() -> {
                    if (MetreMessage.dialogConfirm("Atenção", "Você não possui caixa aberto.\nDeseja abrir agora?", homeController.region, homeController.iptProduto.getScene().getWindow())) {
                        try {
                            // Before switching to the register module, items still in situation
                            // "Pedido" are copied into a fresh session list.
                            SessaoController.itensTemporarios = new ArrayList<>();
                            if(homeController.itensData != null){
                                SessaoController.itensTemporarios.addAll(homeController.itensData.filtered(p -> p.getSituacao().equals("Pedido")));
                            }    
                            Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
                            Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/AbrirCaixaFXML.fxml"), AppControllerController.appControllerController.conteudo.getScene().getWindow(), true, true);
                        } catch (IOException ex) {
                            Logger.getLogger(HomeController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Declining leaves a placeholder register in the session with situation
                        // "Aguardando Abertura" instead of null.
                        SessaoController.caixaCorrente = new Caixa();
                        SessaoController.caixaCorrente.setSituacao("Aguardando Abertura");
                    }
                });
            // caixa aberto em data diferente da atual
            } else if (OUtils.formataData(new Date()) != null ? !OUtils.formataData(new Date()).equals(OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa())) : OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa()) != null) {
                homeController.lblCaixaBtn.setText(SessaoController.usuarioCorrente.getNome());
                homeController.lblDataCaixa.setText(OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa()));
                if ("N".equals(SessaoController.checagemCaixa)) {
                    Platform.runLater(() -> {
                        AnimationUtils.makeButtonOscillate(homeController.lblDataCaixa);
                    });
                }
            } else {
                homeController.lblCaixaBtn.setText(SessaoController.usuarioCorrente.getNome());
                homeController.lblDataCaixa.setText(OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa()));
            }
        }
    }

    public void carregarModulos() {
        // Each module button is removed when its local flag is off; delivery, pizzaria and combo
        // are also removed when the company does not work with them.
        if (!SessaoController.parametrosLocais.getBalcao()) {
            homeController.gridModulos.getChildren().remove(homeController.btnbalcao);
        }

        if (!SessaoController.parametrosLocais.getDelivery() || !SessaoController.parametroEmpresaLogado.getTrabalha_delivery()) {
            homeController.gridModulos.getChildren().remove(homeController.btnDelivery);
        }

        if (!SessaoController.parametrosLocais.getPizzaria() || !SessaoController.parametroEmpresaLogado.getTrabalha_pizzaria()) {
            homeController.gridModulos.getChildren().remove(homeController.btnPizzaria);
        }
        if (!SessaoController.parametrosLocais.getCombo() || !SessaoController.parametroEmpresaLogado.getTrabalha_combo()) {
            homeController.gridModulos.getChildren().remove(homeController.btnCombo);
        }
        if (!SessaoController.parametrosLocais.getAutoatendimento()) {
            homeController.gridComands.getChildren().remove(homeController.btnAutoAtendimento);
        }

        // The module grid itself is removed only when all five local flags are off, balanca among
        // them; the company flags are not checked here.
        if (!SessaoController.parametrosLocais.getBalcao() && !SessaoController.parametrosLocais.getDelivery() && !SessaoController.parametrosLocais.getPizzaria() && !SessaoController.parametrosLocais.getCombo() && !SessaoController.parametrosLocais.getBalanca()) {
            homeController.vboxRight.getChildren().remove(homeController.gridModulos);
        }
    }
    
}
