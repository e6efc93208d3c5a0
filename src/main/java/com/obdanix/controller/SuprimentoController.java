/*
 * Records a cash supply (suprimento) paid into the current till. initialize checks that a supply
 * account is configured, shows the till balance, fills and pre-selects the account combo and loads
 * an on-screen keyboard. confirmarSuprimento builds a credit Caixa_item from the form. When an ECF
 * is in the session it sends the item through the fiscal printer; otherwise it inserts the item
 * and prints a receipt. It then opens the cash drawer if one is configured, refreshes
 * caixaConferidoController and closes the window. All session state (current till, company
 * parameters, DAOs, printer) is read from static fields of SessaoController.
 */
package com.obdanix.controller;

import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.app.MainApp;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.FxUtilTest;
import com.obdanix.paf.util.GavetaUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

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
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class SuprimentoController implements Initializable {

    @FXML
    private BorderPane borderPane;
    @FXML
    private AnchorPane teclado;
    @FXML
    private TextField iptSaldo;
    @FXML
    private TextField iptValorEntrar;
    @FXML
    private TextArea iptObservacao;
    @FXML
    private Button btnConfirmar;
    /**
     * Set from outside this class. confirmarSuprimento calls refresh on it after every
     * confirmation that passes validation, so it must be assigned before this window is confirmed.
     */
    public static CaixaConferidoController caixaConferidoController;
    @FXML
    private ComboBox<Plano_contas> iptConta;

    /**
     * Backing list for iptConta. It is filled once in initialize from the till's cash accounts.
     */
    private final ObservableList<Plano_contas> contas = FXCollections.observableArrayList();
    @FXML
    private VBox gridLeft;
    @FXML
    private VBox gridSaldo;

    @Override()
    public void initialize(URL url, ResourceBundle rb) {
        // A supply account id is required. Without one the user is warned and the window is
        // closed.
        if (SessaoController.parametroEmpresaLogado.getId_plano_contas_suprimento() == null) {
            Mensagem.mensagemAlerta("A Conta de suprimento não está parametrizado. \n Faça a parametrização em Empresa > Parametro > Caixa > Plano de Contas Suprimento ");
            Modulo.fecharJanela(iptConta.getScene());
        }
        iptSaldo.setEditable(false);
        // Applies the monetary input mask, so the value arrives as formatted currency text that
        // OUtils.formatarValores parses later.
        MaskFieldUtil.monetaryField(iptValorEntrar);
        iptSaldo.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getSaldo()));
        iptValorEntrar.requestFocus();

        // Confirm stays disabled while either the value field or the observation field holds an
        // empty string.
        btnConfirmar.disableProperty().bind(
                Bindings.equal(iptValorEntrar.textProperty(), "").or(Bindings.equal(iptObservacao.textProperty(), ""))
        );

        /// CONTA
        contas.addAll(SessaoController.defaultDao.contaCaixaDao.listarContasCaixa());
        iptConta.setItems(this.contas);
        // Auto-complete matches case-insensitively by substring of the item's toString. For
        // example, typing "sup" matches any account whose text contains "Sup".
        FxUtilTest.autoCompleteComboBoxPlus(iptConta, (String typedText, Plano_contas itemToCompare) -> {
            return itemToCompare.toString().toLowerCase().contains(typedText.toLowerCase());
        });
        // The combo shows each account's descricao, and a null item shows as "". fromString maps
        // typed text back only on an exact description match and otherwise yields null, so
        // unmatched free text selects nothing.
        iptConta.setConverter(new StringConverter<Plano_contas>() {
            @Override
            public String toString(Plano_contas object) {
                if (object != null) {
                    return object.getDescricao();
                }
                return "";
            }

            @Override
            public Plano_contas fromString(String string) {
                return iptConta.getItems().stream().filter((p) -> p.getDescricao().equals(string)).findAny()
                        .orElse(null);
            }
        });
        // The configured supply account is fetched by id and selected later, on the FX thread,
        // after the items and converter above are in place.
        Platform.runLater(() -> {
            iptConta.getSelectionModel()
                    .select(SessaoController.defaultDao.planosContaService
                            .getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_suprimento(),
                                    new Plano_contas()));
        });
        // Focus is requested again once the window is showing. A request made during initialize,
        // before the scene is attached to a window, is not guaranteed to take effect.
        Platform.runLater(iptValorEntrar::requestFocus);

        // When the local closing type is "0", the balance panel is removed from the left column
        // and the till balance stays hidden.
        if (SessaoController.parametrosLocais.getTipoFechamento().equals("0")) {
            gridLeft.getChildren().remove(gridSaldo);
        }

        // Deferred so that btnConfirmar.getScene() is non-null. The static scene and host pane are
        // assigned before the keyboard FXML is loaded, so they are already set when that
        // keyboard's controller is created.
        Platform.runLater(() -> {
            TecladoFXMLController.cena = btnConfirmar.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren()
                        .add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(SangriaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    private void cancelarSuprimento(ActionEvent event) {
        closeFrame();
    }

    /**
     * Guard against a double confirmation. It is set by the first confirmation that passes value
     * validation and is never reset here, so the window is expected to close afterwards.
     */
    Boolean isClicked = false;

    @FXML
    private void confirmarSuprimento(ActionEvent event) {
        if ("".equals(iptObservacao.getText()) && iptValorEntrar.getText().isEmpty()) {
            Mensagem.mensagemAlerta("O Campo valor á retirar e observação são obrigatórios!");
            if (iptObservacao.getText().isEmpty()) {
                iptObservacao.setStyle("-fx-border-color:red");
            } else if (iptValorEntrar.getText().isEmpty()) {
                iptValorEntrar.setStyle("-fx-border-color:red");
            }
        } else {

            // Parses the masked text into a BigDecimal. Zero or negative is rejected: for example,
            // "0,00" gives 0, which shows the alert and returns focus to the field with its text
            // selected.
            BigDecimal totalEntrada = OUtils.formatarValores(iptValorEntrar.getText());
            if (totalEntrada.doubleValue() <= 0) {
                Mensagem.mesagemAlerta("Informe um valor acima e zero!", iptValorEntrar.getScene().getWindow());
                iptValorEntrar.requestFocus();
                iptValorEntrar.selectAll();
                return;
            }

            // This check comes after value validation, so a rejected value does not lock the form
            // against a corrected retry.
            if (isClicked) {
                return;
            }
            if (!isClicked) {
                isClicked = true;
            }

            Caixa_item ci = new Caixa_item();
            // With retroactive till enabled, the entry carries the till's own date instead of
            // today's date. Hora is always the current time.
            if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo()) {
                ci.setData(SessaoController.caixaCorrente.getDt_caixa());
            } else {
                ci.setData(new Date());
            }

            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            // Uses the combo's value through FxUtilTest.getComboBoxValue and falls back to
            // getValue if that throws. With nothing selected, the configured supply account is
            // fetched again by id.
            if (iptConta.getValue() != null) {
                try {
                    ci.setId_plano_contas(FxUtilTest.getComboBoxValue(iptConta).getId_plano_contas());
                } catch (Exception e) {
                    ci.setId_plano_contas(iptConta.getValue().getId_plano_contas());
                }
            } else {
                ci.setId_plano_contas(SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_suprimento(), new Plano_contas()).getId_plano_contas());
            }

            ci.setHistorico("Suprimento: " + iptObservacao.getText());
            ci.setValor(totalEntrada);
            // Marks the entry as a cash supply with movement type "C" and ties it to the session's
            // cash payment form.
            ci.setTipo_movimento("C");
            ci.setHora(new Date());
            ci.setForma_quitacao("Dinheiro");
            ci.setTipo("Suprimento");
            // The cost center is optional. Any exception, such as a null session cost center, is
            // swallowed and the field is left unset.
            try {
                ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception e) {
            }
            ci.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());

            // Fiscal path. The item is inserted and the till totals are reprocessed only when the
            // ECF is free and the fiscal supply command reports success. Otherwise no item is
            // recorded.
            if (SessaoController.ecf != null) {
                if (FiscalUtil.validaECFLivre()) {
                    if (FiscalUtil.suprimento(totalEntrada, ci.getForma_quitacao())) {
                        SessaoController.defaultDao.caixaItemService.insert(ci);
                        SessaoController.defaultDao.caixaDao
                                .ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
                    } else {
                        Mensagem.mensagemErro("Erro ao emitir a sangria!");
                    }
                }
            } else {
                // Non-fiscal path. The item is inserted and the balances are reprocessed first,
                // and then a receipt is printed. The map below supplies the report's responsavel,
                // valor, observacao and empresa parameters.
                SessaoController.defaultDao.caixaItemService.insert(ci);
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
                Map parametros = new HashMap();
                parametros.put("responsavel", SessaoController.defaultDao.usuarioService.getByID(SessaoController.usuarioCorrente.getId_usuario(), new Usuario()).getUsuario());
                parametros.put("valor", OUtils.formataParaMoeda(ci.getValor()));
                parametros.put("observacao", iptObservacao.getText());
                parametros.put("empresa", SessaoController.empresaLogada.getNome_fantasia());

                try {
                    // Printer type "1" prints the text receipt from ComprovantesFactory, and any
                    // other type prints the suprimento report template. A NullPointerException
                    // here, for example when no default printer is set, only shows an alert,
                    // because the item is already saved.
                    if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                        ComprovantesFactory.comprovanteSangriaSuprimento(totalEntrada, SessaoController.impressoraPadrao.getImpressora(), "SUPRIMENTO", iptObservacao.getText());
                    } else {
                        RelatorioUtil.imprimirDireto(parametros, new ArrayList<>(), SessaoController.impressoraPadrao.getImpressora(),
                                Impressoes.IMPRESSAO_SUPRIMENTO.getPath());
                    }

                } catch (NullPointerException e) {
                    Mensagem.mesagemAlerta("Atenção a impressora padrão não está configurada!", iptObservacao.getScene().getWindow());
                }
            }

            // The drawer opens only when both the marcaGaveta and impressoraGaveta keys exist in
            // the INI section Terminal.
            if (OFile.iniConfig.get("Terminal", "marcaGaveta") != null
                    && OFile.iniConfig.get("Terminal", "impressoraGaveta") != null) {
                String marca = OFile.iniConfig.get("Terminal", "marcaGaveta");
                String impressora = OFile.iniConfig.get("Terminal", "impressoraGaveta");
                System.out.println("VAI ABRIR A GAVETA PARA A MARCA  "+marca+" E IMPRESSORA "+impressora);
                if (marca != null && impressora != null) {
                    GavetaUtils.abrirGaveta(marca, impressora);
                }
            }

            // Refreshes the till view and then closes this window.
            caixaConferidoController.refresh();
            closeFrame();
        }
    }

    private void closeFrame() {
        Modulo.fecharJanela(iptConta.getScene());
    }

    /**
     * Mouse handler that closes the window without recording anything.
     */
    @FXML
    private void fecharJanela(MouseEvent event) {
        closeFrame();
    }

    /**
     * Returns the session ECF's own boolean result for a supply of the given value and payment
     * form.
     */
    private boolean emiteSuprimento(BigDecimal valor, String forma) {
        boolean retorno = false;
        if (SessaoController.ecf.suprimento(valor, forma)) {
            return true;
        }
        return false;
    }

}
