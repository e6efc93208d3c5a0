/*
 * Issues an employee advance, paid either from the cash register or from a bank account. On setup
 * it warns if the advance account is not configured, creates AdiatamentoFuncionarioView around
 * this controller, and installs colaborador autocomplete and a money mask. confirmar checks the
 * selection, amount, cash balance, credit limit and bank account. It then runs processing, receipt
 * printing and the cash refresh on a single background thread while a progress pane is shown.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXCheckBox;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.ECF.model.Movimento_bancario;
import com.obdanix.controller.external.PagamentoController;
import com.obdanix.paf.util.FxUtilTest;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.view.AdiatamentoFuncionarioView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class AdiantamentoFuncionarioController implements Initializable {



    @FXML
    public Button btnConfirmar;
    @FXML
    public ComboBox<Colaborador> cbFuncionario;
    @FXML
    public ComboBox<Conta_corrente> cbConta;
    @FXML
    public TextField iptValor;
    @FXML
    public JFXCheckBox cbCaixa;
    @FXML
    public JFXCheckBox cbBanco;
    @FXML
    public TextArea iptObservacao;
    @FXML
    public StackPane progress;
    @FXML
    public VBox cardConta;

    /**
     * Holds the view built from this controller. Combo loading and the advance processing are
     * delegated to it.
     */
    AdiatamentoFuncionarioView adiantamentoView;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        init();
    }

    public void init() {

        // Only a warning; the window still opens and can be used.
        if (SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador() == null){
            Mensagem.mensagemAlerta("A Conta de adiantamentos não está parametrizado. \n Faça a parametrização em Empresa > Parametro > Caixa > Adiantamentos de Colaboradores");
        }

        adiantamentoView = new AdiatamentoFuncionarioView(this);
        autoCompleteColaboradores();

        MaskFieldUtil.monetaryField(iptValor);

    }

    private void autoCompleteColaboradores() {
        // Autocomplete keeps items whose toString contains the typed text, ignoring case.
        FxUtilTest.autoCompleteComboBoxPlus(cbFuncionario, (typedText, itemToCompare) -> itemToCompare.toString().toLowerCase().contains(typedText.toLowerCase()));
        cbFuncionario.setConverter(new StringConverter<Colaborador>() {
            @Override
            public String toString(Colaborador object) {
                if (object != null)
                    return object.getNome();
                return "";
            }

            @Override
            public Colaborador fromString(String string) {
                // Maps text back to an item whose name equals it exactly. It returns null when
                // none matches, for example when only the case differs.
                return cbFuncionario.getItems().stream().filter(p -> p.getNome().equals(string)).findAny().orElse(null);
            }
        });
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(iptObservacao.getScene());
    }

    /**
     * Set by the background task on its first run. A later submission that finds it set shows the
     * progress pane and returns without processing.
     */
    boolean isSpam = false;

    @FXML
    private void confirmar(ActionEvent event) {
        if (cbFuncionario.getValue() == null || cbFuncionario.getValue().getId_colaborador() == null) {
            MetreMessage.dialogAlert("Selecione o colaborador!", null, iptValor.getScene().getWindow());
            return;
        }

        if (iptValor.getText() == null || iptValor.getText().isEmpty()) {
            MetreMessage.dialogAlert("Informe o valor do vale!", null, iptValor.getScene().getWindow());
            return;
        }

        // Converts pt-BR formatted text by removing thousands dots and turning the decimal comma
        // into a point, so "1.234,56" becomes 1234.56.
        BigDecimal valor = new BigDecimal(iptValor.getText().replace(".", "").replace(",", "."));

        // The balance check applies only when the cash option is ticked. It compares against
        // saldoDinheiro held by the static caixaConferidoController.
        if (valor.doubleValue() > PagamentoController.caixaConferidoController.saldoDinheiro.doubleValue() && cbCaixa.isSelected()) {
            MetreMessage.dialogAlert("O Caixa não tem saldo de dinheiro suficiente para fazer este vale!\n\n SALDO DE DINHEIRO: " + OUtils.formatToMoney(PagamentoController.caixaConferidoController.saldoDinheiro), null, iptValor.getScene().getWindow());
            return;
        }


        // A null or zero limit skips this check. Otherwise current credit plus the advance must
        // not exceed the limit: with limit 500, current 450 and value 60, the total of 510 is
        // rejected.
        if (cbFuncionario.getValue().getLimite_credito() != null && cbFuncionario.getValue().getLimite_credito().doubleValue() > 0.0d) {
            if (cbFuncionario.getValue().getCredito_atual().add(valor).doubleValue() > cbFuncionario.getValue().getLimite_credito().doubleValue()) {
                MetreMessage.dialogAlert("Limite de crédito do colaborador foi atingido!", null, null);
                return;
            }
        }

        if (cbBanco.isSelected() && cbConta.getValue() == null) {
            MetreMessage.dialogAlert("Selecione a conta bancária que sairá o movimento!", null, null);
            return;
        }
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        // Work runs off the FX thread, and UI changes are posted back through Platform.runLater.
        executorService.submit(() -> {

            Platform.runLater(() -> {
                progress.setVisible(true);
            });

            if (isSpam) {

                return;
            }

            isSpam = true;

            try {
                // A selected bank account takes priority. processAdiantamento returns a
                // Movimento_bancario for the bank and a Caixa_item for cash, and each is cast to
                // match.
                if (cbBanco.isSelected() && cbConta.getValue() != null) {
                    Movimento_bancario ci = (Movimento_bancario) adiantamentoView.processAdiantamento(valor, cbConta.getValue());
                    adiantamentoView.imprimirComprovante(ci.getValor(), cbConta.getValue());
                } else {
                    Caixa_item ci = (Caixa_item) adiantamentoView.processAdiantamento(valor, null);
                    adiantamentoView.imprimirComprovante(ci.getValor(), null);
                }

                adiantamentoView.atualizarCaixa();
                adiantamentoView.exibirMensagemSucesso();
            } catch (Exception e) {
                LogUtils.error(e);
                Platform.runLater(() -> {
                    Mensagem.mesagemAlerta("Erro ao tentar emitir o adiantamento. Verifique o log!", iptObservacao.getScene().getWindow());
                });
            }
        });
    }

    @FXML
    private void atualizarCombo(ActionEvent event) {
        adiantamentoView.loadDatas();
    }

    @FXML
    private void adicionarColaborador(ActionEvent event) {
        // Stores this controller in a static field of AppControllerController before opening the
        // colaborador registration window.
        AppControllerController.adiantamentoFuncionarioController = this;
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/CadastroColaboradorFXML.fxml"),iptObservacao.getScene().getWindow());
    }
}
