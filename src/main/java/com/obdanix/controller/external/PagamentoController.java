/*
 * Records a payment to a supplier out of the current cash register, paid either in cash or by PIX
 * from a chosen bank account. initialize first checks that the session's default payment
 * chart-of-accounts entry exists and is active, then wires the input mask, the confirm-button
 * binding, supplier autocomplete and the exclusive cash/PIX choice. confirmar checks the input,
 * builds a type "P" CaixaPagamentoAdiantamento and stores it as JSON in a Caixa_item passed to
 * caixaDao.sangria. It then posts a bank debit when an account is selected, opens the drawer,
 * prints a receipt and refreshes the static caixaConferidoController, which must be assigned
 * before confirmar runs.
 */
package com.obdanix.controller.external;

import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.ECF.model.Fornecedor;
import com.obdanix.ECF.model.Movimento_bancario;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.controller.CaixaConferidoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.FxUtilTest;
import com.obdanix.paf.util.GavetaUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.CaixaPagamentoAdiantamento;
import com.obdanix.view.PagamentoView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class PagamentoController implements Initializable {

    @FXML
    public Button btnConfirmar;
    @FXML
    public ComboBox<Fornecedor> cbFornecedor;
    @FXML
    public VBox grpPix;
    @FXML
    public RadioButton cbDinheiro;
    @FXML
    public RadioButton cbPix;
    @FXML
    public ComboBox<Conta_corrente> cbContaBancaria;
    @FXML
    public TextField iptFornecedor;
    @FXML
    public ToggleButton btnFornecedor;

    @FXML
    public Button btnValor;

    @FXML
    public TextArea iptProdutos;
    @FXML
    public TextField iptDocto;
    @FXML
    public TextField iptPlanoContas;
    @FXML
    public TextField iptValor;
    /**
     * Static, so every instance shares it; confirmar reads its saldoDinheiro for the cash check
     * and calls refresh on it after a successful payment.
     */
    public static CaixaConferidoController caixaConferidoController;
    /**
     * Replaced by initialize with the configured default entry and by buscarPlano with the user's
     * choice; confirmar falls back to the parameter id when this is null or has no id.
     */
    Plano_contas planoSelecionado = new Plano_contas();
    public static Fornecedor fornecedorSelecionado = null;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Both checks return before any wiring below, so the window opens without the mask, the
        // confirm-button binding or the radio listeners.
        if (SessaoController.parametroEmpresaLogado.getId_plano_contas_pagamento() == null) {
            Mensagem.mensagemAlerta("A Conta de pagamentos não está parametrizado. \n"
                    + " Faça a parametrização em Configurações > Parâmetros "
                    + "> Planos de Contas > Contas Pagar > Plano de Contas Pagamentos Padrão");
            return;
        }
        planoSelecionado = SessaoController.defaultDao.planosContaService.getByID(
                SessaoController.parametroEmpresaLogado.getId_plano_contas_pagamento(),
                new Plano_contas());
        if (planoSelecionado.getInativo()) {
            Mensagem.mensagemAlerta("A Conta de pagamentos parametrizado está inativo. \n"
                    + " Faça a ativação em Cadastros > Financeiro > Plano de Contas");
            return;
        }

        grpPix.setVisible(false);
        new PagamentoView(this);

        // The mask yields text such as "1.234,56", which confirmar parses by hand; the binding
        // below disables Confirmar while the value or the reference text is empty, or while
        // neither a combo supplier nor a typed name is given.
        MaskFieldUtil.monetaryField(iptValor);
        // Faz o vínculo para poder habilitar e desabilitar o botão confirmar. Em caso do plano de contas sempre vai ter um padrão.
        btnConfirmar.disableProperty().bind(
                Bindings.isNull(cbFornecedor.valueProperty()).and(Bindings.isEmpty(iptFornecedor.textProperty()))
                        .or(Bindings.isEmpty(iptValor.textProperty())).or(Bindings.isEmpty(iptProdutos.textProperty())));

        // Filters suppliers by a case-insensitive substring of their name, so typing "silva"
        // matches "Comercial Silva".
        FxUtilTest.autoCompleteComboBoxPlus(cbFornecedor,
                (typedText, itemToCompare) -> itemToCompare.getNome().toString().toLowerCase().contains(typedText.toLowerCase()));

        // Binds to a new property that nothing else holds, which in effect copies the description
        // in once; buscarPlano later sets the text directly.
        iptPlanoContas.textProperty().bindBidirectional(new SimpleStringProperty(planoSelecionado.getDescricao()));
        // Choosing cash clears PIX and the bank account; clearing the account matters because
        // confirmar posts a bank movement whenever an account is still selected.
        cbDinheiro.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                cbPix.setSelected(false);
                cbContaBancaria.getSelectionModel().select(null);
                grpPix.setVisible(false);
            }
        });
        // The account list is reloaded from the service every time PIX is chosen.
        cbPix.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                cbDinheiro.setSelected(false);
                List<Conta_corrente> contas = SessaoController.defaultDao.contaCorrenteService.list();
                cbContaBancaria.setItems(FXCollections.observableList(contas));
                grpPix.setVisible(true);
            }
        });

        // Accounts show as agency and account number; fromString returns null, so typed text never
        // resolves to an account.
        cbContaBancaria.setConverter(new StringConverter<Conta_corrente>() {
            @Override
            public String toString(Conta_corrente object) {
                return "AG: "+object.getAgencia() + " | CC: " + object.getNumero_conta();
            }

            @Override
            public Conta_corrente fromString(String string) {
                System.out.println("String "+string);
                return null;
            }
        });
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(iptFornecedor.getScene());
    }

    @FXML
    private void buscarPlano(ActionEvent event) {
        // The lookup may return null; confirmar then uses the parameter's plan id instead.
        planoSelecionado = Modulo.consultarPlanosConta();
        if (planoSelecionado != null && planoSelecionado.getId_plano_contas() != null) {
            iptPlanoContas.setText(planoSelecionado.getDescricao());
        }
    }

    @FXML
    private void confirmar(ActionEvent event) {

        // PIX needs an account, because the receipt's payment-form text reads the selected
        // account's bank id.
        if (cbPix.isSelected() && cbContaBancaria.getValue() == null) {
            MetreMessage.dialogAlert("Selecione a conta corrente!", null, null);
            return;
        }

        // Strips thousands dots and turns the decimal comma into a point, e.g. "1.234,56" becomes
        // 1234.56.
        final BigDecimal valor = new BigDecimal(iptValor.getText().replace(".", "").replace(",", "."));

        // Only cash payments are checked against the register's cash balance; with PIX, any amount
        // passes.
        if (valor.doubleValue() > caixaConferidoController.saldoDinheiro.doubleValue()
                && cbDinheiro.isSelected()) {
            MetreMessage.dialogAlert("O Caixa não tem saldo de dinheiro suficiente para pagar esta conta!",
                    null, iptValor.getScene().getWindow());
            return;
        }

        // Hidden before anything is saved so a second click cannot post the payment twice; this
        // method never shows it again.
        btnConfirmar.setVisible(false);
        try {
            //Pega o id_plano_contas
            Integer plano = null;
            // Uses the chosen plan when it has an id, otherwise the company's default payment
            // plan.
            if (planoSelecionado != null && planoSelecionado.getId_plano_contas() != null) {
                plano = planoSelecionado.getId_plano_contas();
            } else {
                plano = SessaoController.parametroEmpresaLogado.getId_plano_contas_pagamento();
            }
            //Cria a CaixaPagamentoAdiantamento do tipo P para salvar no movimento do caixa
            CaixaPagamentoAdiantamento cpa = new CaixaPagamentoAdiantamento();
            cpa.setDtMovimento(new Date());
            cpa.setTipo("P");
            cpa.setIdPlanoContas(plano);
            Fornecedor f = new Fornecedor();
            // The typed name is set first and then overwritten by the combo supplier's id and name
            // when one is selected.
            if (iptFornecedor.getText() != null) {
                cpa.setNomeFornecedor(iptFornecedor.getText());
            }
            if (cbFornecedor.getValue() != null) {
                f = FxUtilTest.getComboBoxValue(cbFornecedor);
                cpa.setIdFornecedor(f.getId_fornecedor());
                cpa.setNomeFornecedor(f.getNome());
            }
            cpa.setValor(valor);
            cpa.setPorConta("Colaborador");
            cpa.setDocumento(iptDocto.getText());

            Caixa_item ci = new Caixa_item();
            ci.setHistorico("Pagamento do Fornecedor " + cpa.getNomeFornecedor()
                    + " referente à " + iptProdutos.getText());
            ci.setValor(cpa.getValor());
            if (SessaoController.centroCusto != null) {
                ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            }

            // With retroactive cash enabled, the item is dated on the open register's date rather
            // than today, while the time is always now.
            if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo()) {
                ci.setData(SessaoController.caixaCorrente.getDt_caixa());
            } else {
                ci.setData(new Date());
            }

            ci.setHora(new Date());
            ci.setRecebimento_encerramento_conta(Boolean.FALSE);
            ci.setRecebimento_json_processado("N");
            ci.setId_plano_contas(plano);

            // Cash items carry the full value, so sangria takes it out of the register. PIX items
            // use the PIX payment form, or the bank form when no PIX form is loaded, and carry
            // value zero, so sangria subtracts nothing and the history text notes the amount only
            // for reference.
            if (cbDinheiro.isSelected()) {
                ci.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
                ci.setForma_quitacao(SessaoController.formaQuitacaoDinheiro.getDescricao());
                ci.setValor(cpa.getValor());
            } else {
                ci.setId_forma_quitacao(SessaoController.formaQuitacaoPix != null ? SessaoController.formaQuitacaoPix.getId_forma_quitacao() : SessaoController.formaQuitacaoBanco.getId_forma_quitacao());
                ci.setForma_quitacao(SessaoController.formaQuitacaoPix != null ? SessaoController.formaQuitacaoPix.getDescricao() : SessaoController.formaQuitacaoBanco.getDescricao());
                ci.setHistorico("Pagamento do Fornecedor " + cpa.getNomeFornecedor()
                        + " referente à " + iptProdutos.getText() + " na forma PIX com o valor " + valor + "(Registro à nível de histórico somente, não contabiliza no fechamento do caixa.)");
                ci.setValor(BigDecimal.ZERO);
            }
            // The whole payment record is stored as JSON inside the cash item.
            ci.setRecebimento_json(OUtils.gson.toJson(cpa));
            ci.setTipo("Pagamento");
            //Executa o codigo abaixo para subtrair a sangria do caixa.
            SessaoController.defaultDao.caixaDao.sangria(ci.getValor(),
                    SessaoController.caixaCorrente, ci);

            // A bank debit ("D") is posted only when an account is selected, which the listeners
            // allow only under PIX; it is saved already reconciled with today's date.
            if (cbContaBancaria.getSelectionModel() != null
                    && cbContaBancaria.getSelectionModel().getSelectedItem() != null) {
                Conta_corrente cc = cbContaBancaria.getSelectionModel().getSelectedItem();
                Movimento_bancario mb = new Movimento_bancario();
                mb.setHistorico("Pagamento do fornecedor " + cpa.getNomeFornecedor()
                        + " pago com PIX referente à " + iptProdutos.getText());
                mb.setConciliado(true);
                mb.setId_banco(cc.getId_banco());
                mb.setId_conta_corrente(cc.getId_conta_corrente());
                mb.setValor(cpa.getValor());
                mb.setTipo_movimento("D");
                mb.setDt_movimento(new Date());
                mb.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                mb.setDt_movimento(new Date());
                mb.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                //salva a movimentação bancária
                SessaoController.defaultDao.movimentoBancario.insert(mb);
            }

            // The drawer opens for both cash and PIX when both terminal settings are present in
            // the ini configuration.
            if (OFile.iniConfig.get("Terminal", "marcaGaveta") != null
                    && OFile.iniConfig.get("Terminal", "impressoraGaveta") != null) {
                String marca = OFile.iniConfig.get("Terminal", "marcaGaveta");
                String impressora = OFile.iniConfig.get("Terminal", "impressoraGaveta");
                System.out.println("VAI ABRIR A GAVETA PARA A MARCA  " + marca + " E IMPRESSORA " + impressora);
                if (marca != null && impressora != null) {
                    GavetaUtils.abrirGaveta(marca, impressora);
                }
            }


            //Montando o Cupom não fiscal.
            Map map = new HashMap();

            // The receipt uses the typed name unless a combo supplier was chosen.
            if (cbFornecedor.getValue() == null) {
                map.put("fornecedor", iptFornecedor.getText());
            } else {
                map.put("fornecedor", f.getNome());
            }

            map.put("valor", OUtils.moneyToBigDecimal(iptValor));
            map.put("docto", iptDocto.getText());
            map.put("referente", iptProdutos.getText());
            // For PIX, the bank name is fetched by a query on the selected account's bank id and
            // appended to the form text.
            map.put("forma", cbDinheiro.isSelected() ? "Dinheiro" : "PIX | Banco:" + SessaoController.defaultDao.bancoService.CustomQueryString("Select b.nome from banco b where b.id_banco = " + cbContaBancaria.getSelectionModel().getSelectedItem().getId_banco()));
            map.put("empresa", SessaoController.empresaLogada.getNome_fantasia());

            try {
                // Printer type "1" gets a plain-text receipt sent through ComprovantesFactory; any
                // other type is printed from the supplier payment receipt report template.
                if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                    StringBuilder conteudo = new StringBuilder();
                    conteudo.append("RECIDO DE PAGAMENTOS\n");
                    conteudo.append("Fornecedor: ").append(map.get("fornecedor")).append("\n");
                    conteudo.append("Valor: ").append(map.get("valor")).append("\n");
                    conteudo.append("Data: ").append(OUtils.formataDataTime(new Date())).append("\n");
                    conteudo.append("Forma: ").append(map.get("forma")).append("\n");
                    conteudo.append("Num. Docto: ").append(iptDocto.getText().isEmpty() ? "S/Docto Informado" : iptDocto.getText()).append("\n");
                    conteudo.append("Referente a: ").append(iptProdutos.getText()).append("\n\n\n");
                    conteudo.append("__________________________________").append("\n");
                    conteudo.append("RESPONSAVEL PELO PAGTO").append("\n\n\n");
                    conteudo.append("__________________________________").append("\n");
                    conteudo.append("RESPONSAVEL PELO RCTO").append("\n");
                    ComprovantesFactory.comprovanteCustom(conteudo.toString(), SessaoController.impressoraPadrao.getImpressora());

                } else {
                    RelatorioUtil.imprimirDestino(map, new ArrayList(), SessaoController.impressoraPadrao.getImpressora(),
                            Impressoes.IMPRESSAO_RECIBO_PAGAMENTO_FORNECEDOR.getPath());
                }
            } catch (NullPointerException e) {
                // A missing default printer only shows this alert, and the flow still goes on to
                // refresh and close, because the payment is already saved.
                Mensagem.mesagemAlerta("Atenção a impressora padrão não está configurada!", iptDocto.getScene().getWindow());
            }
            // Refresh and close happen only on success; any other exception keeps the window open
            // and shows an alert pointing to the log.
            caixaConferidoController.refresh();
            Modulo.fecharJanela(iptDocto.getScene());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
            Mensagem.mesagemAlerta("Erro ao tentar emitir o pagamento. Verifique o log!", iptDocto.getScene().getWindow());
        }
    }

    @FXML
    private void changeSituacao(ActionEvent event) {
        // Selected means the user types the supplier name: the combo is hidden and cleared, so
        // confirmar falls back to the typed text. Turning it off hides the text field but keeps
        // its contents, and a combo selection then takes priority in confirmar.
        if (btnFornecedor.isSelected()) {
            //Adicionando uma classe personalizada ao botão Fornecedor
            btnFornecedor.getStyleClass().add("btn-primary-j");
            //Alterando o nome do texto
            btnFornecedor.setText("Digite o Fornecedor");
            //Alterando a visibilidade da caixa de texto
            iptFornecedor.setVisible(true);
            cbFornecedor.setVisible(false);
            cbFornecedor.setValue(null);
        } else {
            //Removendo uma classe personalizada do botão Fornecedor
            btnFornecedor.getStyleClass().remove("btn-primary-j");
            //Restaurando o texto original do botão
            btnFornecedor.setText("Não Encontrou o Fornecedor?");

            iptFornecedor.setVisible(false);
            cbFornecedor.setVisible(true);
        }
    }


    @FXML
    private void abreInformativoValor(ActionEvent event) {
        try {
            // Fills the value from a money dialog; on any error the field is cleared, which
            // disables Confirmar through the binding.
            iptValor.setText(Mensagem.mensagemInformacaoMoney("Informe o valor!", iptDocto.getScene()).toString());
        } catch (Exception e) {
            LogUtils.error(e);
            iptValor.setText("");
        }
    }
}
