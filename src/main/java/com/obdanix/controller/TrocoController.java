/*
 * Records a change-fund (troco) entry or withdrawal in cash on the current cash register and
 * mirrors it in today's cash book with the opposite movement type. initialize masks the value
 * field as money and loads an on-screen keyboard into the teclado pane. It also keeps the toggle's
 * label and colour in step: selected means Entrada, unselected means Retirada. confirmar checks a
 * withdrawal against the static caixaConferidoController's cash balance, inserts the register
 * item, recomputes totals, posts the cash book item and refreshes that controller. That controller
 * must therefore be assigned before confirming.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.app.MainApp;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;

public class TrocoController implements Initializable {

    @FXML
    private Button btnConfirmar;
    @FXML
    private Button btnSair;
    @FXML
    private ToggleButton btnTipoMovimento;
    @FXML
    private TextField iptValor;
    @FXML
    private AnchorPane teclado;
    @FXML
    private TextArea iptMotivo;
    /**
     * Must be assigned by whoever opens this window. Its saldoDinheiro caps withdrawals, and it is
     * refreshed after a posting.
     */
    public static CaixaConferidoController caixaConferidoController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        MaskFieldUtil.monetaryField(iptValor);

        // The scene is not attached during initialize, so this runs later. The static keyboard
        // fields are set before the keyboard FXML is loaded.
        Platform.runLater(() -> {
            TecladoFXMLController.cena = btnConfirmar.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(TrocoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        // Selected shows a blue "Entrada", unselected a red "Retirada". confirmar's balance check
        // reads this label text.
        btnTipoMovimento.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue) {
                btnTipoMovimento.setStyle("-fx-background-color:  #00a0f5");
                btnTipoMovimento.setText("Entrada");
            } else {
                btnTipoMovimento.setStyle("-fx-background-color:  #F44336");
                btnTipoMovimento.setText("Retirada");
            }
        });

        // Confirm stays disabled while the value field is empty.
        btnConfirmar.disableProperty().bind(Bindings.isEmpty(iptValor.textProperty()));

        Platform.runLater(() -> {
            iptValor.requestFocus();
            // Switching the toggle from false to true fires the listener, so the window opens
            // styled and labelled as "Entrada".
            btnTipoMovimento.selectedProperty().set(true);
        });

    }

    @FXML
    private void confirmar(ActionEvent event) {

        try {
            // Masked text such as "1.234,56" loses its dots and has its comma turned into a point,
            // giving 1234.56.
            BigDecimal valor = new BigDecimal(iptValor.getText().replace(".", "").replace(",", "."));
            // Example: with a balance of 100.00, a withdrawal of 150,00 alerts and saves nothing.
            // A withdrawal equal to the balance passes.
            if (valor.doubleValue() > caixaConferidoController.saldoDinheiro.doubleValue() && btnTipoMovimento.getText().equalsIgnoreCase("Retirada")) {

                MetreMessage.dialogAlert("O Caixa não tem saldo de dinheiro suficiente para esta retirada!\n\n SALDO DE DINHEIRO: " + OUtils.formatToMoney(caixaConferidoController.saldoDinheiro), null, iptValor.getScene().getWindow());
                return;
            }

            Caixa_item ci = new Caixa_item();
            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            String historico = (btnTipoMovimento.isSelected() ? "Entrada de troco pelo motivo: " : "Retirada de troco pelo motivo: ") + iptMotivo.getText();
            ci.setHistorico(historico);
            ci.setValor(new BigDecimal(iptValor.getText().replace(".", "").replace(",", ".").trim()));
            // On the register the item is C for an entry and D for a withdrawal.
            ci.setTipo_movimento((btnTipoMovimento.isSelected() ? "C" : "D"));
            ci.setData(new Date());
            ci.setHora(new Date());
            ci.setForma_quitacao("Dinheiro");
            ci.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
            ci.setTipo("Troco");
            // Checked before any insert, so a missing cost centre saves nothing.
            if (SessaoController.centroCusto == null) {
                MetreMessage.dialogAlert("Não é possível lançar troco para este caixa pois não há um Centro de Custo parametrizado para este turno!", null, iptValor.getScene().getWindow());
                return;
            }
            ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());

            // The register totals are recomputed right after the item is inserted.
            SessaoController.defaultDao.caixaItemService.insert(ci);
            SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixaCorrente();

            //lançar as entradas ou saída no livro caixa
            Caixa livroCaixa = SessaoController.defaultDao.caixaDao.verificaExisteLivroCaixa(new Date());
            if (livroCaixa != null) {
                Caixa_item itemSaidaTroco;
                if (btnTipoMovimento.isSelected()) {
                    itemSaidaTroco = new Caixa_item(livroCaixa.getId_caixa(), "Entrada de troco para o caixa do usuário " + SessaoController.usuarioCorrente.getUsuario(), ci.getValor(), "D", livroCaixa.getDt_caixa());
                    itemSaidaTroco.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
                    itemSaidaTroco.setForma_quitacao(SessaoController.formaQuitacaoDinheiro.getDescricao());
                    itemSaidaTroco.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_abertura_caixa());
                    itemSaidaTroco.setHora(new Date());
                    SessaoController.defaultDao.caixaItemService.insert(itemSaidaTroco);
                    SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(livroCaixa);
                } else {
                    itemSaidaTroco = new Caixa_item(livroCaixa.getId_caixa(), "Retirada de troco do caixa do usuário " + SessaoController.usuarioCorrente.getUsuario(), ci.getValor(), "C", livroCaixa.getDt_caixa());
                    itemSaidaTroco.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
                    itemSaidaTroco.setForma_quitacao(SessaoController.formaQuitacaoDinheiro.getDescricao());
                    itemSaidaTroco.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_abertura_caixa());
                    itemSaidaTroco.setHora(new Date());
                    SessaoController.defaultDao.caixaItemService.insert(itemSaidaTroco);
                    SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(livroCaixa);
                }
                // With closing type "1" the conferred cash view is also refreshed here, besides
                // the refresh after the window closes.
                if (SessaoController.parametrosLocais.getTipoFechamento().equals("1"))
                    caixaConferidoController.refresh();
            } else {
                // Without a cash book the register item stays saved and only an alert is shown.
                // The success message still follows.
                Mensagem.mensagemAlerta("Erro ao capturar o livro caixa!");
            }

            Mensagem.mesagemInfo("Troco lançado com sucesso!", iptMotivo.getScene().getWindow());
            Modulo.fecharJanela(iptMotivo.getScene());

            caixaConferidoController.refresh();

        } catch (Exception e) {
            // Any exception is shown to the user, and inserts already made are not undone in this
            // method.
            Mensagem.mensagemException(e, iptMotivo.getScene());
        }

    }

    @FXML
    private void sair(ActionEvent event) {

        Modulo.fecharJanela(iptValor.getScene().getWindow());
    }

}
