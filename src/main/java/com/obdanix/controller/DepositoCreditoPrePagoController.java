/*
 * Runs a two-step window that deposits credit into an open prepaid account. Step one finds the
 * account by number and shows its holder, and step two picks cash or card. On confirm it writes a
 * prepaid history entry, raises the client's credit and records an advance, and adds a credit item
 * to the open register. A card payment also stores a card movement with its fee and a matching
 * expense result, and the amount is then added to the account balance. The account in conta and
 * the method in forma link the two steps, and a caller can preset numero so the lookup runs as the
 * window opens.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Conta_pre_pago;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Historico_pre_pago;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.util.Duration;

public class DepositoCreditoPrePagoController implements Initializable {

    /**
     * Set in the first runLater of initialize, once the root sits in a scene; window is the owner
     * passed to the dialogs.
     */
    private Scene cena;
    private Window window;
    /**
     * Account found by buscarConta; it stays null until a lookup matches an open account and goes
     * back to null when a later lookup fails.
     */
    private Conta_pre_pago conta;
    private FadeTransition fadeIn = new FadeTransition(Duration.millis(500));
    /**
     * Payment method set by clicking a card, either "Dinheiro" or "Cartão"; confirmar treats any
     * value other than "Dinheiro" as card.
     */
    private String forma;

    @FXML
    private AnchorPane anch;
    @FXML
    private HBox step1;
    @FXML
    private HBox step2;
    @FXML
    private JFXTextField iptValor;
    @FXML
    private AnchorPane cardDinheiro;
    @FXML
    private VBox cardCartao;
    @FXML
    private JFXCheckBox cbCredito;
    @FXML
    private JFXCheckBox cbDebito;
    @FXML
    private JFXComboBox<Administradora> cbAdministradora;
    @FXML
    private JFXComboBox<Bandeira> cbBandeira;
    @FXML
    private VBox gridDadosCliente;
    @FXML
    private VBox gridDadosCartao;
    @FXML
    private JFXButton btnProximo;
    @FXML
    private JFXTextField iptConta;
    @FXML
    private Label lblCliente;
    @FXML
    private Label lblTelefone;
    @FXML
    private Label lblEmail;
    @FXML
    private Label lblCpf;
    @FXML
    private JFXButton btnConfirmar;
    /**
     * Account number a caller can set before opening the window; when it is non-null it is put in
     * iptConta and searched on open, and nothing here resets it, so it also applies to later
     * openings.
     */
    public static String numero = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        anch.setBackground(Background.EMPTY);

        fadeIn.setNode(step2);
        fadeIn.setFromValue(0);
        fadeIn.setToValue(1);
        fadeIn.setCycleCount(1);
        fadeIn.setAutoReverse(false);

        // Crédito e débito são mutuamente exclusivos
        cbCredito.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            // Only a change to true clears the other box, so unticking one leaves both unticked.
            if (newValue) {
                cbDebito.setSelected(false);
            }
        });
        cbDebito.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue) {
                cbCredito.setSelected(false);
            }
        });

        // The account field takes whole numbers only, and the value field is formatted as money,
        // which OUtils.moneyToBigDecimal parses in confirmar.
        MaskFieldUtil.mascaraNumeroInteiro(iptConta);
        MaskFieldUtil.monetaryField(iptValor);
        
        // Deferred so the scene and window can be read after loading; it also fills the
        // administradora list with active rows only (ativo = 1) and the bandeira list with every
        // row.
        Platform.runLater(() -> {
            cena = anch.getScene();
            window = cena.getWindow();
            cbAdministradora.setItems(FXCollections.observableList(SessaoController.defaultDao.administradoraService.customSelect("select * from administradora where ativo = 1", new Administradora())));
            cbBandeira.setItems(FXCollections.observableList(SessaoController.defaultDao.bandeiraService.customSelect("select * from bandeira ", new Bandeira())));
        });
        // Posted after the first runLater and so run after it, which means cena is set before
        // fechar uses it; with no open register the window closes at once, and otherwise a preset
        // numero starts the lookup.
        Platform.runLater(() -> {
            if (SessaoController.caixaCorrente.getId_caixa() == null) {
                Mensagem.mensagemAlerta("Você não tem caixa aberto. Faça a abertura primeiramente!");
                fechar(new ActionEvent());
            } else if (numero != null) {
                iptConta.setText(numero);
                buscarConta();
            }
        });
    }

    @FXML
    private void proximo(ActionEvent event) {
        // The next button advances only once an account is found; otherwise it repeats the lookup
        // and stays on step one.
        if (conta == null) {
            buscarConta();
            return;
        }
        // Slides step2 in from the right edge while step1 moves left by the same width over 200
        // ms; e.g. with width 600, step2 goes 600 to 0 and step1 goes 0 to -600, and step1 is
        // hidden only when the slide ends.
        step2.setVisible(true);
        double width = anch.getWidth();
        KeyFrame start = new KeyFrame(Duration.ZERO,
                new KeyValue(step2.translateXProperty(), width),
                new KeyValue(step1.translateXProperty(), 0));
        KeyFrame end = new KeyFrame(Duration.millis(200),
                new KeyValue(step2.translateXProperty(), 0),
                new KeyValue(step1.translateXProperty(), -width));
        Timeline slide = new Timeline(start, end);
        slide.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                step1.setVisible(false);
            }
        });
        slide.play();
    }

    @FXML
    private void selecionarDinheiro(MouseEvent event) {
        // Marks cash with the blue 2px border, puts the card option back in the grey 1px style,
        // and hides the card details, since cash needs no administradora or bandeira.
        cardDinheiro.setStyle("-fx-border-color: #03a9f4; -fx-border-width: 2px; -fx-border-radius: 5px; -fx-background-color: #eee;");
        fadeIn(cardDinheiro);
        cardCartao.setStyle("-fx-border-color: #8d8d8d; -fx-border-width: 1px; -fx-border-radius: 5px; -fx-background-color: #fff;");
        fadeIn(cardCartao);
        forma = "Dinheiro";
        gridDadosCartao.setVisible(false);
    }

    @FXML
    private void selecionarCartao(MouseEvent event) {
        // Mirror of selecionarDinheiro: the card option gets the blue border and the card details
        // are shown and faded in.
        cardCartao.setStyle("-fx-border-color: #03a9f4; -fx-border-width: 2px; -fx-border-radius: 5px; -fx-background-color: #eee;");
        fadeIn(cardCartao);
        cardDinheiro.setStyle("-fx-border-color:  #8d8d8d; -fx-border-width: 1px; -fx-border-radius: 5px;-fx-background-color: #fff;");
        fadeIn(cardDinheiro);
        forma = "Cartão";
        gridDadosCartao.setVisible(true);
        fadeIn(gridDadosCartao);
    }

    /**
     * Fades any node from transparent to opaque over 300 ms; with the default single cycle, auto
     * reverse has no effect.
     */
    public static void fadeIn(Node ui) {
        ui.setCache(true);
        FadeTransition ft = new FadeTransition(Duration.millis(300), ui);
        ft.setFromValue(0);
        ft.setToValue(1);
        ft.setAutoReverse(true);
        ft.play();
    }

    @FXML
    private void onEnterConta(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            buscarConta();
        }
    }

    public void buscarConta() {
        // An empty field opens a number dialog that fills it and then returns without searching;
        // the search waits for Enter, a double click or the next button.
        if (iptConta.getText() == null || iptConta.getText().isEmpty()) {
            iptConta.setText(MetreMessage.dialogNumber("Informe a conta!", null).toString());
            return;
        }
        // Backslashes and single quotes are doubled before the text goes inside the quoted SQL
        // literal; e.g. O'1 becomes O''1.
        String numeroConta = iptConta.getText().replace("\\", "\\\\").replace("'", "''");
        // Only accounts with aberta = 1 match, so a closed account with this number counts as not
        // found.
        conta = SessaoController.defaultDao.contaPrePagoService.getByIDCustomQuery("Select * From Conta_pre_pago c where  c.numero = '" + numeroConta + "' AND c.aberta = 1", new Conta_pre_pago());
        // On failure the next button is disabled and the client block is dimmed to 0.27 opacity;
        // since conta is now null, an earlier match no longer lets the user advance.
        if (conta == null) {
            MetreMessage.dialogAlert("Conta não aberta!", null, window);
            btnProximo.setDisable(true);
            gridDadosCliente.setOpacity(0.27);
        } else {
            lblCliente.setText(conta.getNome());
            lblTelefone.setText(conta.getTelefone());
            lblEmail.setText(conta.getEndereco());
            lblCpf.setText(conta.getCpf());
            btnProximo.setDisable(false);
            gridDadosCliente.setOpacity(1);
        }

    }

    @FXML
    private void contaDoubleTap(MouseEvent event) {
        // A double click asks for the number in a dialog and searches at once.
        if (event.getClickCount() == 2) {
            iptConta.setText(MetreMessage.dialogNumber("Informe a conta!", null).toString());
            buscarConta();
        }
    }

    @FXML
    private void valorDoubleTap(MouseEvent event) {
        if (event.getClickCount() == 2) {
            iptValor.setText(MetreMessage.dialogDecimal("Informe a conta!", null).toString());
        }
    }

    @FXML
    private void fechar(ActionEvent event) {
        // Closes through the scene captured in initialize, so it depends on the first runLater
        // having run.
        Modulo.fecharJanela(cena);
    }

    @FXML
    private void voltar(ActionEvent event) {
        // Reverse of proximo: step2 is hidden first, then step1 slides in from the right over 200
        // ms and is set visible when the slide ends.
        step2.setVisible(false);
        double width = anch.getWidth();
        KeyFrame start = new KeyFrame(Duration.ZERO,
                new KeyValue(step1.translateXProperty(), width),
                new KeyValue(step2.translateXProperty(), 0));
        KeyFrame end = new KeyFrame(Duration.millis(200),
                new KeyValue(step1.translateXProperty(), 0),
                new KeyValue(step2.translateXProperty(), -width));
        Timeline slide = new Timeline(start, end);
        slide.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                step1.setVisible(true);
            }
        });
        slide.play();
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // Cash skips the card checks; a card payment needs credit or debit, an administradora and
        // a bandeira before any row is written.
        if (forma == null) {
            MetreMessage.dialogAlert("Informe a forma!", null, window);
            return;
        }
        if (!forma.equalsIgnoreCase("Dinheiro")) {
            if (!(cbCredito.isSelected() || cbDebito.isSelected())) {
                MetreMessage.dialogInformacao("Selecione se é crédito ou débito!", null, window);
                return;
            }
            if (cbAdministradora.getValue() == null) {
                MetreMessage.dialogInformacao("Selecione a administradora!", null, window);
                return;
            }
            if (cbBandeira.getValue() == null) {
                MetreMessage.dialogInformacao("Selecione a bandeira!", null, window);
                return;
            }
        }
        // One timestamp serves the history entry and the register item's date and hour.
        Date dt = new Date();
        Historico_pre_pago hit = new Historico_pre_pago();
        hit.setDt_movimento(dt);
        hit.setHistorico("Depósito de Crédito");
        hit.setValor(OUtils.moneyToBigDecimal(iptValor));
        hit.setId_conta_pre_pago(conta.getId_conta_pre_pago());
        // The history row goes in first; the register item later takes
        // hit.getId_historico_pre_pago() as its id_conta.
        SessaoController.defaultDao.historicoPrePagoService.insert(hit);
        
        
        // The holder of the account is loaded by id_cliente, and an advance of type R with origin
        // C is booked to the company's client-advance account for the same value.
        Cliente cli = SessaoController.defaultDao.clienteService.getByID(conta.getId_cliente(), new Cliente());
        Adiantamento adiantamento = new Adiantamento();
        adiantamento.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_cliente());
        adiantamento.setData(new Date());
        adiantamento.setValor(hit.getValor());
        adiantamento.setOrigem("C");
        adiantamento.setObservacao("Adiantamento do cliente " + cli.getNome() + ". Adicionado " + OUtils.formataParaMoeda(hit.getValor()) + " de crédito na conta do cliente!");
        adiantamento.setTipo("R");
        adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        adiantamento.setId_cliente(cli.getId_cliente());
        // Adds the deposit to the client's running credit; e.g. 50.00 stored plus a 20.00 deposit
        // merges 70.00.
        cli.setCredito(cli.getCredito().add(hit.getValor()));
        SessaoController.defaultDao.clienteService.merge(cli);
        Adiantamento adiantamento1 = SessaoController.defaultDao.adiantamentoService.insert(adiantamento);
        
        Forma_quitacao fq = null;
        // Cash uses the session's cash method, while credit and debit both use the first
        // Forma_quitacao whose forma is CC.
        if(forma.equalsIgnoreCase("Dinheiro")){
            fq = SessaoController.formaQuitacaoDinheiro;
        }else{
            fq = SessaoController.defaultDao.formasQuitacaoService.getByIDCustomQuery("SELECT * From Forma_quitacao c WHERE c.forma = 'CC' LIMIT 1;", new Forma_quitacao());
        }
        // Credit movement (tipo_movimento C) of type Recebimento on the current register;
        // ProcessaValoresDoCaixa is then called with that register after the insert.
        Caixa_item it = new Caixa_item();
        it.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
        it.setHistorico("Depósito de Crédito de Pré-pago pelo usuario " + SessaoController.usuarioCorrente.getNome() + " na conta " + conta.getNumero() + " para o cliente " + conta.getNome());
        it.setValor(hit.getValor());
        it.setTipo_movimento("C");
        it.setData(dt);
        it.setHora(dt);
        it.setForma_quitacao(fq.getDescricao());
        it.setId_forma_quitacao(fq.getId_forma_quitacao());
        it.setTipo("Recebimento");
        it.setId_conta(hit.getId_historico_pre_pago());
        it.setEstornado(Boolean.FALSE);
        Caixa_item it2 = SessaoController.defaultDao.caixaItemService.insert(it);
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
        if(!forma.equalsIgnoreCase("Dinheiro")){
            // Fee settings are read for the chosen administradora and the type, C when credit is
            // ticked and D otherwise.
            Administradora_tipo at = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery("SELECT * FROM administradora_tipo WHERE id_administradora = " + cbAdministradora.getValue().getId_administradora() + " AND tipo = '" +((cbCredito.isSelected())?"C":"D") +  "'", new Administradora_tipo());
            Movimento_cartao mcartao = new Movimento_cartao();
            // The fee is the value times the rate divided by 100, cut to two decimals toward zero,
            // and a null rate counts as 1; e.g. 150.00 at 2.99 gives 448.5000/100 = 4.485, stored
            // as 4.48.
            BigDecimal taxa= (it.getValor().multiply((at.getTaxa() == null)? BigDecimal.ONE: at.getTaxa())).divide(new BigDecimal(100),2,RoundingMode.DOWN);
            mcartao.setValor_taxa(taxa);
            mcartao.setConciliado(false);
            // The document joins DP, the returned register item id and its register id, e.g.
            // DP42/7.
            mcartao.setDocumento("DP" +it2.getId_caixa_item() + "/" + it2.getId_caixa());
            mcartao.setDt_lancamento(new Date());
            // Due date is today plus the administradora's prazo in days; the movement starts open,
            // unreconciled, with nothing received.
            mcartao.setDt_vencimento(OUtils.addDia(new Date(), at.getPrazo()));
            mcartao.setSituacao("Aberto");
            mcartao.setTaxa(at.getTaxa());
            mcartao.setTipo(at.getTipo());
            mcartao.setValor(it.getValor());
            mcartao.setValor_recebido(BigDecimal.ZERO);
            mcartao.setId_administradora(at.getId_administradora());
            mcartao.setId_bandeira(cbBandeira.getValue().getId_bandeira());
            Movimento_cartao crPersist = SessaoController.defaultDao.movimentoCartaoService.insert(mcartao);
            Resultado resultado = new Resultado();
            // The fee goes to the credit discount account for type C and to the debit fee account
            // otherwise, and falls back to the card receipts account when the chosen one is null.
            if(at.getTipo().equals("C")){
                resultado.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_desagio_credito());
            }else{
                resultado.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_taxa_debito());
            }
            if(resultado.getId_plano_contas() == null){
               resultado.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_recebimentos_cartao());
            }
            resultado.setId_movimento_cartao(crPersist.getId_movimento_cartao());
            resultado.setValor(taxa);
            resultado.setTipo("D");
            resultado.setData_competencia(new Date());
            resultado.setId_movimento_cartao(crPersist.getId_movimento_cartao());
            SessaoController.defaultDao.resultadoService.insert(resultado);
            
        }
        
        

        // The balance is raised in the database by adding the value to the stored credit; the
        // conta object in memory is not changed here.
        SessaoController.defaultDao.contaPrePagoService.CustomMerge("UPDATE conta_pre_pago c SET c.credito = (c.credito + " + it.getValor() +") WHERE c.id_conta_pre_pago =" + conta.getId_conta_pre_pago());

        MetreMessage.dialogInformacao("Valor Depositado!", null, window);

        // The window closes only after the success dialog.
        fechar(event);
        

    }

}
