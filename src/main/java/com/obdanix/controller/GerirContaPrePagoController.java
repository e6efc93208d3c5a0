/*
 * JavaFX controller for a dialog that manages one prepaid account. The operator enters an account
 * number by typing or by double-clicking, and the account is loaded from the open accounts with
 * its name, balance and lock state shown. The action buttons only record a pending action in acao
 * and update a label. Nothing is written until confirmar runs the matching method, which updates
 * the database with SQL, shows a message, refreshes the list held by the static controller and
 * closes the window. Depositing instead opens a separate window and needs an open cash register.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Conta_pre_pago;
import com.obdanix.ECF.model.Historico_pre_pago;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

public class GerirContaPrePagoController implements Initializable {

    /**
     * Owner window for the alert dialogs, captured once the scene exists, and null until the
     * deferred block in initialize has run.
     */
    private Window window;
    /**
     * Pending action: one of "Remover", "Transferir", "Bloquear" or "Fechar", or null before any
     * action button is pressed, in which case confirmar does nothing.
     */
    private String acao;
    /**
     * The lookups fill these, and a failed lookup sets the matching field to null rather than
     * keeping the previous account.
     */
    private Conta_pre_pago conta, contaDestino;
    /**
     * Static so the opener can set it before this window loads; loadContas dereferences it, so it
     * must be set before any confirmed action finishes.
     */
    public static ContaPrePagoController controller;

    @FXML
    private JFXTextField iptConta;

    @FXML
    private Label lblSaldo;

    @FXML
    private FontAwesomeIconView iconBloqueado;

    @FXML
    private Label lblBloqueado;

    @FXML
    private JFXTextField iptContaDestino;

    @FXML
    private Label lblNomeConta;

    @FXML
    private Label lblNomeContaDestino;

    @FXML
    private JFXButton btnRemover;

    @FXML
    private JFXButton btnTransferir;

    @FXML
    private JFXButton btnBloquear;

    @FXML
    private JFXButton btnDepositar;

    @FXML
    private Label lblAcao;

    @FXML
    private JFXButton btnFecharConta;

    @FXML
    private FontAwesomeIconView iconBloqueado1;

    @FXML
    private Label lblBloqueado1;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The scene is not attached while initialize runs, so reading the window and moving focus
        // are deferred to a later pulse.
        Platform.runLater(() -> {
            window = iptConta.getScene().getWindow();
            iptConta.requestFocus();
        });
    }

    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(iptConta.getScene());
    }

    @FXML
    private void onEnterConta(KeyEvent event) {
        // Enter on an empty field is ignored, so no lookup runs for an empty number.
        if (event.getCode() == KeyCode.ENTER && !iptConta.getText().isEmpty()) {
            buscarContaOrigem();
        }
    }

    @FXML
    private void removerSaldo(ActionEvent event) {
        // Only Transferir uses the destination field, so the other actions disable it.
        acao = "Remover";
        lblAcao.setText(acao);
        iptContaDestino.setDisable(true);
    }

    @FXML
    private void transferir(ActionEvent event) {
        acao = "Transferir";
        lblAcao.setText(acao);
        iptContaDestino.setDisable(false);
    }

    @FXML
    private void bloquear(ActionEvent event) {
        acao = "Bloquear";
        // The label shows the opposite of the current state, but acao stays "Bloquear" either way,
        // and bloquear() decides the direction when confirmed.
        if (conta.getBloqueada()) {
            lblAcao.setText("Desbloquear");
        } else {
            lblAcao.setText("Bloquear");
        }
        iptContaDestino.setDisable(true);
    }

    @FXML
    private void fecharConta(ActionEvent event) {
        acao = "Fechar";
        lblAcao.setText(acao);
    }

    @FXML
    private void onEnterContaDestino(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            buscarDestino();
        }
    }

    @FXML //abrir janela de deposito de credito
    private void depositar(ActionEvent event) {
        // The deposit window reads the account number from a static field, so it is set before the
        // window opens; a current register with an id is required.
        if (SessaoController.caixaCorrente != null && SessaoController.caixaCorrente.getId_caixa() != null) {
            DepositoCreditoPrePagoController.numero = conta.getNumero();
            Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/DepositoCreditoPrePagoFXML.fxml"), null, null);
        } else {
            MetreMessage.dialogAlert("Faça a abertura do caixa Primeiro!", null, null);
        }
    }

    @FXML
    private void onClickConta(MouseEvent event) {
        // A double-click on an empty field prompts for the number; a double-click on a filled
        // field repeats the lookup.
        if (event.getClickCount() == 2 && iptConta.getText().isEmpty()) {
            BigDecimal val = MetreMessage.dialogNumber("Informe a conta!", null);
            if (val == null) {
                return;
            }
            // intValue drops any fraction, so an entry of 12.7 becomes "12".
            iptConta.setText(val.intValue() + "");
            // This enables buttons without looking the account up, so Remover and Transferir open
            // only if a previously loaded conta has credit.
            enable();
        } else if (event.getClickCount() == 2 && !iptConta.getText().isEmpty()) {
            buscarContaOrigem();
        }
    }

    /**
     * Block, close and deposit are always enabled. Remove and transfer are enabled only when
     * credit is above zero, and this method never disables them, so they keep their earlier state
     * when the credit is zero.
     */
    public void enable() {
        btnBloquear.setDisable(false);
        if (conta != null) {
            if (conta.getCredito().doubleValue() > 0) {//se tiver salso disponivel para remover e transferir
                btnRemover.setDisable(false);
                btnTransferir.setDisable(false);
            }
        }
        btnFecharConta.setDisable(false);
        btnDepositar.setDisable(false);
    }

    /**
     * Called when the origin lookup fails, so no action can run against a missing account.
     */
    public void disabled() {
        btnBloquear.setDisable(true);
        btnRemover.setDisable(true);
        btnTransferir.setDisable(true);
        btnFecharConta.setDisable(true);
        btnDepositar.setDisable(true);
    }

    public void buscarContaOrigem() {
        // Only open accounts (aberta = 1) match, and single quotes are doubled so that an input
        // such as O'1 stays inside the string literal.
        conta = SessaoController.defaultDao.contaPrePagoService.getByIDCustomQuery("SELECT * FROM conta_pre_pago c WHERE c.aberta = 1 and c.numero = '" + iptConta.getText().replace("'", "''") + "'", new Conta_pre_pago());
        if (conta == null) {
            MetreMessage.dialogAlert("Conta não encontrada!", null, window);
            disabled();
            return;
        }
        // A null or empty CPF shows the placeholder text instead.
        lblNomeConta.setText(conta.getNome() + " - " + (conta.getCpf() == null || conta.getCpf().isEmpty() ? "CPF não informado!" : conta.getCpf()));
        lblSaldo.setText(OUtils.formatToMoney(conta.getCredito()));
        // The label and icon show what the block button will do: a blocked account offers unlock.
        if (conta.getBloqueada()) {
            lblBloqueado.setText("Desbloquear");
            iconBloqueado.setIcon(FontAwesomeIcon.UNLOCK);
        } else {
            lblBloqueado.setText("Bloquear");
            iconBloqueado.setIcon(FontAwesomeIcon.LOCK);
        }
        enable();
    }

    public void buscarDestino() {
        // Same query as the origin lookup; a failure alerts and leaves contaDestino null, so
        // transferir will refuse to run.
        contaDestino = SessaoController.defaultDao.contaPrePagoService.getByIDCustomQuery("SELECT * FROM conta_pre_pago c WHERE c.aberta = 1 and c.numero = '" + iptContaDestino.getText().replace("'", "''") + "'", new Conta_pre_pago());
        if (contaDestino == null) {
            MetreMessage.dialogAlert("Conta não encontrada!", null, window);
            return;
        }
        lblNomeContaDestino.setText(contaDestino.getNome() + " - " + (contaDestino.getCpf().isEmpty() ? "CPF não informado!" : contaDestino.getCpf()));
    }

    @FXML
    private void onClickContaDestino(MouseEvent event) {
        if (event.getClickCount() == 2 && iptContaDestino.getText().isEmpty()) {
            BigDecimal val = MetreMessage.dialogNumber("Informe a conta!", null);
            if (val == null) {
                return;
            }
            iptContaDestino.setText(val.intValue() + "");
            buscarDestino();
        } else if (event.getClickCount() == 2 && !iptContaDestino.getText().isEmpty()) {
            buscarDestino();
        }
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // Dispatches on the recorded action, and a null or unknown acao falls through without
        // effect.
        if ("Remover".equals(acao)) {
            removerSaldo();
        } else if ("Transferir".equals(acao)) {
            transferir();
        } else if ("Bloquear".equals(acao)) {
            bloquear();
        } else if ("Fechar".equals(acao)) {
            fechar();
        }
    }

    public void loadContas() {
        // Rebuilds the list view's components and reloads its data in the owning window.
        controller.view.startComponents();
        controller.view.starData();
    }

    public void removerSaldo() {
        // Withdraws the whole balance: a credit of 50.00 produces a history entry of -50.00.
        Historico_pre_pago negativo = new Historico_pre_pago(conta.getId_conta_pre_pago(), SessaoController.usuarioCorrente.getId_usuario(), null, conta.getCredito().negate(), "Retirada de saldo para entrega do dinheir p/ cliente!");
        // The id of the saved history record links the cash entry below to it.
        Historico_pre_pago ret = SessaoController.defaultDao.historicoPrePagoService.insert(negativo);
       
        //retirado no caixa
        Caixa_item it = new Caixa_item();
        // Needs caixaCorrente to be set; the entry debits ("D") the register by the full credit,
        // paid in cash.
        it.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
        it.setHistorico("Retirada de crédito  Pré-pago pelo usuario " + SessaoController.usuarioCorrente.getNome() + " da conta " + conta.getNumero());
        it.setValor(conta.getCredito());
        it.setTipo_movimento("D");
        // Date and hour both come from the movement timestamp of the history record.
        it.setData(negativo.getDt_movimento());
        it.setHora(negativo.getDt_movimento());
        it.setForma_quitacao(SessaoController.formaQuitacaoDinheiro.getDescricao());
        it.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
        it.setTipo("Pagamento");
        it.setId_conta(ret.getId_historico_pre_pago());
        it.setEstornado(false);
         SessaoController.defaultDao.caixaItemService.insert(it);
        // Register totals are recomputed after the new item is stored.
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
        // Both the in-memory copy and the database row are set to zero credit.
        conta.setCredito(BigDecimal.ZERO);
        SessaoController.defaultDao.contaPrePagoService.CustomMerge("update conta_pre_pago set credito = 0  where id_conta_pre_pago = " + conta.getId_conta_pre_pago());
        MetreMessage.dialogInformacao("Saldo devolvido para o cliente da conta " + conta.getNumero() + "!", null, window);
        loadContas();
        fechar(new ActionEvent());
    }

    public void transferir() {
        // The destination must have been looked up successfully first.
        if (contaDestino == null) {
            MetreMessage.dialogAlert("Conta destino não encontrada!", null, window);
            return;
        }
        BigDecimal valor = MetreMessage.dialogDecimal("Valor à transferir!", null);
        // Cancelling the prompt (null), zero and negative amounts all get the same alert.
        if (valor == null || valor.doubleValue() <= 0) {
            MetreMessage.dialogAlert("Informe um valor maior que zero!", null, window);
            return;
        }
        // Checked against the credit loaded at lookup, compared as doubles: with credit 30, an
        // amount of 40 is refused and 30 is allowed, leaving 0.
        if (valor.doubleValue() > conta.getCredito().doubleValue()) {
            MetreMessage.dialogAlert("A conta não posui limite para transferir!", null, window);
            return;
        }
        Historico_pre_pago negativo = new Historico_pre_pago(conta.getId_conta_pre_pago(), SessaoController.usuarioCorrente.getId_usuario(), null, valor.negate(), "Transferido o valor de " + valor + " para a conta " + contaDestino.getNumero() + "(ID: " + contaDestino.getId_conta_pre_pago() + ")");
        SessaoController.defaultDao.historicoPrePagoService.insert(negativo);
        // Relative update: credit + (-amount), so a credit of 30 minus 10 becomes 20. The steps
        // run in order: debit history, debit balance, credit history, credit balance.
        SessaoController.defaultDao.contaPrePagoService.CustomMerge("update conta_pre_pago set credito = (credito+" + valor.negate() + ")  where id_conta_pre_pago = " + conta.getId_conta_pre_pago());
        Historico_pre_pago positivo = new Historico_pre_pago(contaDestino.getId_conta_pre_pago(), SessaoController.usuarioCorrente.getId_usuario(), null, valor, "Valor transferido da conta " + conta.getNumero() + "(ID: " + conta.getId_conta_pre_pago() + ")");
        SessaoController.defaultDao.historicoPrePagoService.insert(positivo);
        SessaoController.defaultDao.contaPrePagoService.CustomMerge("update conta_pre_pago set credito = (credito+" + valor + ")  where id_conta_pre_pago = " + contaDestino.getId_conta_pre_pago());
        MetreMessage.dialogInformacao("Valor Transferido!", null, window);
        loadContas();
        fechar(new ActionEvent());
    }

    public void bloquear() {
        // The new value comes from the state loaded at lookup: blocked writes 0 and unblocked
        // writes 1.
        SessaoController.defaultDao.contaPrePagoService.CustomMerge("update conta_pre_pago set bloqueada = " + (conta.getBloqueada() ? "0" : "1") + " where id_conta_pre_pago = " + conta.getId_conta_pre_pago());
        // The message uses the same loaded state, so a previously blocked account is reported as
        // unblocked.
        MetreMessage.dialogInformacao("Conta " + (conta.getBloqueada() ? " desbloqueada!" : "bloqueada!"), null, window);
        loadContas();
        fechar(new ActionEvent());
    }

    public void fechar() {
        // Clearing aberta hides the account from both lookups, which match only aberta = 1; its
        // credit is not changed.
        SessaoController.defaultDao.contaPrePagoService.CustomMerge("update conta_pre_pago set aberta = 0 where id_conta_pre_pago = " + conta.getId_conta_pre_pago());
        MetreMessage.dialogInformacao("A Conta " + conta.getNumero() + " foi fechada!", null, window);
        loadContas();
        // Calls the event overload, which closes this window through its scene.
        fechar(new ActionEvent());
    }

}
