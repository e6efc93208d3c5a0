/*
 * Records one or more payments against the receivables selected on the customer receipt screen,
 * then settles them. Payments entered in the dialog build up in tblRecebimentos and in static
 * running totals. confirmar sums the selected accounts and the payments, marks the settlement as
 * individual or batch and as partial or full, and passes control to receber. For each receipt,
 * trataFormaDePagamento first writes the records for that payment form, then recebeConta stores
 * the Recebimento, updates the receivable and posts a cash-box entry. A receipt is then printed on
 * the fiscal printer if the session has one, otherwise as a plain-text or report receipt.
 */
package com.obdanix.controller;

import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Historico_cheque;
import com.obdanix.ECF.model.Movimento_bancario;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Recebimento;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.ContasReceber;
import com.obdanix.pojo.FormaRecebimento;
import com.obdanix.view.FormasRecebimentoView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class FormasRecebimentoController implements Initializable {

    /**
     * Assigned outside this class; receber calls its pesquisarContasReceber and uses its region
     * when closing, so it must be set before the user confirms.
     */
    public static RecebimentoClienteController recebimentoClienteController;
    /**
     * Filled in initialize from the receipt view; confirmar filters it by getSelecionado, while
     * the printing methods receive the whole list.
     */
    public static List<ContasReceber> contas;
    public static List<Cheque> cheques = new ArrayList<>();
    /**
     * totalRecebido must be non-null before the first add, because adicionarRecebimento adds to
     * it; totalRecebimentos and totalContasSelecionadas are recalculated in receberContas on every
     * confirmation.
     */
    public static BigDecimal totalReceber, totalRecebido, totalRecebimentos, totalContasSelecionadas;
    /**
     * Set by receberContas just before receber, which reads them unboxed, so they must be filled
     * before receber runs.
     */
    public static Boolean isParcial, isIndividual;
    public static FormasRecebimentoView view;
    /**
     * Due date given to the receivable that holds the remainder of a partial payment; it is set
     * outside this class and stored exactly as found, null included.
     */
    public static Date novoVencimento;

    @FXML
    public TableView<FormaRecebimento> tblRecebimentos;
    @FXML
    public TableColumn<FormaRecebimento, String> colFormaRecebimento;
    @FXML
    public TableColumn<FormaRecebimento, BigDecimal> colValorRecebido;
    @FXML
    public TableColumn<FormaRecebimento, Button> colExcluirRecebimento;
    @FXML
    public ComboBox<Forma_quitacao> cbFormaRecebimento;
    @FXML
    public VBox vBoxContaBancaria;
    @FXML
    public ComboBox<Conta_corrente> cbContaBancaria;
    @FXML
    public HBox hBoxCartao;
    @FXML
    public ComboBox<Administradora_tipo> cbAdministradoraTipo;
    @FXML
    public ComboBox<Bandeira> cbBandeira;
    @FXML
    public VBox vBoxCredito;
    @FXML
    public TextField iptTotalCredito;
    @FXML
    public TextField iptValorRecebido;
    @FXML
    public Label iptTotalReceber;
    @FXML
    public VBox vboxFormas;
    @FXML
    public HBox hBoxValor;
    @FXML
    public VBox vBoxCheque;
    @FXML
    public TextField iptTitular;
    @FXML
    public TextField iptTelefone;
    @FXML
    public TextField iptCNPJ;
    @FXML
    public TextField iptBanco;
    @FXML
    public TextField iptNumConta;
    @FXML
    public TextField iptAgencia;
    @FXML
    public TextField iptNumCheque;
    @FXML
    public DatePicker iptDataPrevista;
    @FXML
    private Button btnAdd;
    @FXML
    private HBox hBoxFundo;
    @FXML
    private VBox vBoxTabelaRecebimentos;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Takes the receivables from the receipt view and registers this controller globally
        // before the view is built, because the view is handed this instance.
        contas = AppControllerController.recebimentoClienteView.contas;
        AppControllerController.formasRecebimentoController = this;
        FormasRecebimentoController.view = new FormasRecebimentoView(this);
        // The value field starts locked and is opened by code outside this method.
        iptValorRecebido.setDisable(true);
    }

    @FXML
    private void cancelar(ActionEvent event) {
        // Closes the window that holds the value field; no payment entered so far is persisted.
        Modulo.fecharJanela(iptValorRecebido.getScene().getWindow());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // Only accounts the user ticked are settled, even though the printing methods later get
        // the full list.
        List<ContasReceber> contasSelecionadas = contas.stream()
                .filter(c -> c.getSelecionado())
                .collect(Collectors.toList());

        List<FormaRecebimento> recebimentos = tblRecebimentos.getItems();

        // With an empty payment table, confirming does nothing and shows no message.
        if (!recebimentos.isEmpty()) {
            receberContas(contasSelecionadas, recebimentos);
        }
    }

    @FXML
    private void adicionarRecebimento() {
        try {
            // A blank value field adds nothing but still runs the zero-balance check below.
            if (!iptValorRecebido.getText().trim().isEmpty()) {
                // A form must be selected; if the combo is empty, getValue() is null and the
                // exception ends up in the catch, which shows the alert.
                FormaRecebimento forma = new FormaRecebimento(cbFormaRecebimento.getValue().getId_forma_quitacao(),
                        cbFormaRecebimento.getValue().getForma(), cbFormaRecebimento.getValue().getDescricao(),
                        OUtils.formataByMoeda(iptValorRecebido.getText()));
                // Zero or negative amounts are dropped without a message.
                if (forma.getValor().doubleValue() > 0) {
                    tblRecebimentos.getItems().add(forma);
                    // The running total is increased before the view redraws its totals.
                    totalRecebido = totalRecebido.add(forma.getValor());
                    view.atualizaTotal();
                }
            }
            // totalReceber is not changed in this method, so the check uses whatever value other
            // code last left there.
            if (totalReceber.doubleValue() == 0) {
                iptValorRecebido.setDisable(true);
            }
        } catch (Exception e) {
            Mensagem.mensagemAlerta("Erro ao adicionar o recebimento!\nAnalise o LOG.");
            LogUtils.error(e);
        }
    }

    private void receberContas(List<ContasReceber> contasSelecionadas, List<FormaRecebimento> recebimentos) {
        try {
            // Example: selected accounts of 100 and 50 give 150; payments of 80 and 40 give 120,
            // so the settlement is partial.
            totalContasSelecionadas = contasSelecionadas.stream()
                    .map(ContasReceber::getValor)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            totalRecebimentos = recebimentos.stream()
                    .map(FormaRecebimento::getValor)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Exactly one selected account takes the individual path; any other count takes the
            // batch path.
            isIndividual = contasSelecionadas.size() == 1;
            // A payment that equals or exceeds the selected total counts as full settlement.
            isParcial = totalRecebimentos.doubleValue() < totalContasSelecionadas.doubleValue();

            receber(contasSelecionadas, recebimentos);
        } catch (Exception e) {
            // Failures here, such as a null account value in the sum, are only logged and the user
            // sees no message.
            LogUtils.error(e);
        }
    }

    /**
     * Posts one credit entry ("C") to the current cash box for each stored receipt. The entry is
     * linked to the receivable, the customer and the receipt id, so rec must already be inserted;
     * recebeConta calls this only after the insert.
     */
    private void lancaCaixaItem(ContasReceber conta,
            Recebimento recebimento) {
        // Lanca Entrada do Recebimento no Caixa

        Forma_quitacao forma = SessaoController.defaultDao.formasQuitacaoService
                .getByID(recebimento.getId_forma_quitacao(), new Forma_quitacao());

        // The history text joins amount, document, customer and the payment form's description
        // into one sentence.
        StringBuilder historico = new StringBuilder();
        historico.append("Recebimento de ").append(OUtils.formatToMoney(recebimento.getValor())).append(" ");
        historico.append("do documento ").append(conta.getDocumento()).append(" ");
        historico.append("do cliente ").append(conta.getCliente()).append(" ");
        historico.append("com ").append(forma.getDescricao()).append(".");

        // plano de contas conforme a forma de quitação
        Integer plano;
        // Only forms "D", "CC" and "CH" map to an account plan from company parameters; any other
        // form, such as PIX or CR, gets a null plan.
        switch (forma.getForma()) {
            case "D":
                plano = SessaoController.parametroEmpresaLogado.getId_plano_contas_recebimento_dinheiro();
                break;
            case "CC":
                plano = SessaoController.parametroEmpresaLogado.getId_plano_contas_recebimentos_cartao();
                break;
            case "CH":
                plano = SessaoController.parametroEmpresaLogado.getId_plano_contas_recebimento_cheque();
                break;
            default:
                plano = null;
                break;
        }

        // monto o movimento do caixa
        Caixa_item caixa_item = new Caixa_item(SessaoController.caixaCorrente.getId_caixa(),
                historico.toString(),
                recebimento.getValor(),
                "C",
                new Date());
        caixa_item.setHora(new Date());
        caixa_item.setId_forma_quitacao(forma.getId_forma_quitacao());
        caixa_item.setForma_quitacao(forma.getDescricao());
        caixa_item.setId_plano_contas(plano);
        caixa_item.setId_contas_receber(conta.getIdContaReceber());
        caixa_item.setId_cliente(conta.getIdCliente());
        caixa_item.setId_recebimento(recebimento.getId_recebimento());
        caixa_item.setTipo("Recebimento");

        // The cost center is optional: any exception while reading it leaves the field unset, and
        // the entry is still inserted.
        try {
            caixa_item.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
        } catch (Exception ignored) {
        }

        // Gravo o movimento do caixa
        SessaoController.defaultDao.caixaItemService.insert(caixa_item);
    }

    /**
     * Reloads the receivable from the database, sets its receipt date, value and status, stores
     * the receipt, links any card movement, saves the receivable, posts to the cash box and
     * refreshes the cash screen. Any failure is only logged and the later steps are skipped, while
     * writes already made stay in place. receber then still reports success.
     */
    private void recebeConta(ContasReceber conta, Recebimento rec) {
        try {
            Contas_receber cr = SessaoController.defaultDao.contasReceberService
                    .getByID(conta.getIdContaReceber(), new Contas_receber());
            cr.setDt_recebimento(new Date());
            if (cr.getValor_recebido() == null) {
                cr.setValor_recebido(BigDecimal.ZERO);
            }
            cr.setValor_recebido(rec.getValor());

            // Change defaults to zero; only full settlement can set it below.
            rec.setTroco(BigDecimal.ZERO);

            // isParcial describes the whole settlement rather than this one payment, so in a
            // partial settlement every receipt marks its receivable "Parcial".
            if (isParcial) {
                cr.setSituacao("Parcial");
            } else {
                cr.setSituacao("Recebido");
                // Se o valor recebido for maior que o valor a receber - o sistema
                // calcula o troco e grava no recebimento
                BigDecimal aReceber = cr.getValor().subtract(cr.getValor_recebido());
                if (rec.getValor().doubleValue() > aReceber.doubleValue()) {
                    rec.setTroco(rec.getValor().subtract(aReceber));
                }
            }

            // The insert returns the stored entity with its generated id, and later steps need
            // that id, so rec is reassigned.
            rec = SessaoController.defaultDao.recebimentoService.insert(rec);

            // Se existe um ID movimento cartão então, atualiza este movimento com a conta
            // correta.
            if (rec.getId_movimento_cartao() != null) {
                Movimento_cartao mcc = SessaoController.defaultDao.movimentoCartaoService
                        .getByID(rec.getId_movimento_cartao(), new Movimento_cartao());
                mcc.setId_contas_receber(rec.getId_contas_receber());
                mcc.setDocumento(conta.getDocumento());
                SessaoController.defaultDao.movimentoCartaoService.merge(mcc);
            }

            // Aqui eu atualizo a conta a receber para dizer que foi recebida
            SessaoController.defaultDao.contasReceberService.merge(cr);

            // Aqui eu vou para o lançamento do item no caixa corrente
            lancaCaixaItem(conta, rec);

            // Atualizo as informações do caixa
            AppControllerController.caixaConferidoController.carregaCaixaItens();

        } catch (Exception e) {
            // The error is logged only, with no message to the user.
            LogUtils.error(e);
        }
    }

    /**
     * Acts only when the receipt has a card brand. Reads the fee and term configured for the
     * selected administrator, brand and type, inserts a card movement for the receivable, copies
     * its id back into the receipt and records a Resultado with the fee.
     */
    private void lancarMovimentoCartao(Recebimento rec, Contas_receber cr) {

        if (rec.getId_bandeira() != null) {

            Movimento_cartao contas_receber = new Movimento_cartao();
            // Both card combos must hold a selection, or the getValue() calls throw.
            Integer admin = cbAdministradoraTipo.getValue().getId_administradora();
            Bandeira bandeira = cbBandeira.getValue();
            Administradora_tipo adminTipo = cbAdministradoraTipo.getValue();

            String sql = "Select * from administradora_bandeira ab " +
                    "where ab.id_administradora = " + admin + " " +
                    "and ab.id_bandeira = " + bandeira.getId_bandeira() + " " +
                    "and ab.id_administradora_tipo = " + adminTipo.getId_administradora_tipo();

            Administradora_bandeira ab = SessaoController.defaultDao.administradoraBandeiraService
                    .getByIDCustomQuery(sql, new Administradora_bandeira());

            // Fee is a percentage truncated to two places; for example, 123.45 at rate 3.5 gives
            // 4.32075, stored as 4.32.
            BigDecimal taxa = rec.getValor().multiply(ab.getTaxa()).divide(new BigDecimal(100), 2,
                    RoundingMode.DOWN);

            contas_receber.setValor_taxa(taxa);
            contas_receber.setConciliado(false);
            // The document becomes "CR" followed by the receivable id, such as "CR57".
            contas_receber.setDocumento("CR" + cr.getId_contas_receber());
            contas_receber.setDt_lancamento(new Date());
            contas_receber.setDt_vencimento(OUtils.addDia(new Date(), ab.getPrazo()));
            contas_receber.setSituacao("Aberto");
            contas_receber.setTaxa(ab.getTaxa());
            contas_receber.setTipo(adminTipo.getTipo());
            contas_receber.setValor(rec.getValor());
            contas_receber.setValor_recebido(BigDecimal.ZERO);
            contas_receber.setId_administradora(adminTipo.getId_administradora());
            contas_receber.setId_bandeira(bandeira.getId_bandeira());
            contas_receber.setId_contas_receber(cr.getId_contas_receber());

            Movimento_cartao crPersist = SessaoController.defaultDao.movimentoCartaoService.insert(contas_receber);

            rec.setId_movimento_cartao(crPersist.getId_movimento_cartao());

            // The receipt is saved again so it keeps the new card movement id.
            SessaoController.defaultDao.recebimentoService.mergenoreturn(rec);

            Resultado resultado = new Resultado(crPersist, ab, adminTipo, SessaoController.parametroEmpresaLogado,
                    crPersist.getValor_taxa());

            SessaoController.defaultDao.resultadoService.insert(resultado);

        }

    }

    /**
     * With a fiscal printer, only the first account and the first receipt are printed, as one
     * non-fiscal voucher. Otherwise a receipt for all selected accounts is printed, if company
     * parameters ask for one. An empty list makes get(0) throw.
     */
    private void imprimeComprovante(List<ContasReceber> conta, List<Recebimento> rec) {
        if (SessaoController.ecf != null) {
            imprimeCNF(conta.get(0), rec.get(0));
        } else {
            if (SessaoController.parametroEmpresaLogado.getImprime_comprovante_liquidacao()) {
                imprimeRelatorioRecebimento(conta.stream().filter(p -> p.getSelecionado()).collect(Collectors.toList()));
            }
        }
    }

    /**
     * receber calls this once per payment, so several payments give several fiscal vouchers, or
     * repeated receipts when printing without a fiscal printer.
     */
    private void imprimeComprovanteIndividual(List<ContasReceber> conta, Recebimento rec) {
        if (SessaoController.ecf != null) {
            imprimeCNF(conta.get(0), rec);
        } else {
            if (SessaoController.parametroEmpresaLogado.getImprime_comprovante_liquidacao()) {
                imprimeRelatorioRecebimento(conta.stream().filter(p -> p.getSelecionado()).collect(Collectors.toList()));
            }
        }

    }

    /**
     * The individual path creates one receipt per payment form for the single account and can add
     * a remainder receivable. The batch path creates one receipt per selected account under a
     * shared batch code. In both paths every receipt goes through trataFormaDePagamento and then
     * recebeConta, in that order.
     */
    public void receber(List<ContasReceber> contasSelecionadas, List<FormaRecebimento> recebimentos) {
        try {
            // Atualiza a contasReceber
            if (isIndividual) {
                // Payments are processed in table order; a credit failure in one of them stops the
                // ones after it.
                ContasReceber conta = contasSelecionadas.get(0);
                for (FormaRecebimento recebimentoPojo : recebimentos) {
                    Recebimento rec = new Recebimento();
                    rec.setValor(recebimentoPojo.getValor());
                    rec.setId_forma_quitacao(recebimentoPojo.getIdFormaRecebimento());

                    // Gera qualquer mov. Recebimento, Cheque, Credito, Movimento Bancario
                    trataFormaDePagamento(conta, rec);
                    recebeConta(conta, rec);
                    imprimeComprovanteIndividual(contas, rec);
                }
                // Example: account of 150 and payments totalling 120 give a new receivable of 30.
                if (isParcial) {
                    // É parcial, agora eu gero uma nova conta a receber com o valor restante.
                    criaNovoLancamentoComRestante(conta, conta.getValor().subtract(totalRecebimentos));
                }
            } else {
                // RECEBIMENTO EM LOTE
                String lote = OUtils.formataData(new Date(), "yyyyMMddHHmmss");
                List<Recebimento> recs = new ArrayList<>();
                for (ContasReceber conta : contasSelecionadas) {
                    Recebimento rec = new Recebimento();
                    // In a batch, each receipt is for the account's full value and uses only the
                    // first payment's form; the amounts typed for the payments are not used here.
                    rec.setValor(conta.getValor());
                    System.out.println("lote:" + lote);
                    rec.setLote_recebimento(lote);
                    rec.setId_forma_quitacao(recebimentos.get(0).getIdFormaRecebimento());
                    trataFormaDePagamento(conta, rec);
                    // chama recebimento da conta
                    recebeConta(conta, rec);
                    recs.add(rec);
                }
                imprimeComprovante(contas, recs);
            }
            // recebeConta and criaNovoLancamentoComRestante handle their own errors, so this
            // message is shown unless trataFormaDePagamento or printing throws.
            Mensagem.mesagemInfo("Conta(s) a Receber liquidada com sucesso!");
            // Printing has already run by now, which matters because imprimeCNF reads
            // AppControllerController.recebimentoClienteController; the static field of this class
            // still points to the screen used for refreshing and closing.
            AppControllerController.recebimentoClienteController = null;
            AppControllerController.recebimentoClienteView = null;
            recebimentoClienteController.pesquisarContasReceber(new ActionEvent());
            Modulo.fecharJanela(cbFormaRecebimento.getScene(), recebimentoClienteController.region);

        } catch (CreditoInsuficienteException e) {
            // Records written for earlier payments or accounts before the credit check failed are
            // not undone.
            Mensagem.mensagemAlerta("Erro: " + e.getMessage(), new Region());
        } catch (Exception e) {
            Mensagem.mensagemErro("Erro ao liquidar as contas selecionadas!");
            e.printStackTrace();
        }
    }

    /**
     * Creates an open receivable for the remaining amount, linked to the original through
     * id_contas_receber_original, with zero discount, interest and fine, and due on
     * novoVencimento. Errors are only logged.
     */
    private void criaNovoLancamentoComRestante(ContasReceber conta, BigDecimal valor) {
        try {
            // cria um novo contas a receber apontando que se trata de uma origem de um
            // recebimento parcial
            Contas_receber cr = new Contas_receber();
            cr.setDesconto(BigDecimal.ZERO);
            cr.setDt_documento(new Date());
            cr.setDt_lancamento(new Date());
            cr.setDt_vencimento(novoVencimento);
            cr.setId_cliente(conta.getIdCliente());
            cr.setId_contas_receber_original(conta.getIdContaReceber());
            cr.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            cr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            cr.setJuros(BigDecimal.ZERO);
            cr.setMulta(BigDecimal.ZERO);
            cr.setNum_docto(conta.getDocumento());
            cr.setObservacao("Conta a receber gerada a partir do restante do pagamento efetuado na data "
                    + Util.getData(new Date()));
            cr.setSituacao("Aberto");
            cr.setValor(valor);
            cr.setValor_recebido(BigDecimal.ZERO);
            SessaoController.defaultDao.contasReceberService.insert(cr);
        } catch (Exception e) {
            LogUtils.error(e);
        }

    }

    /**
     * The customer is read from the global receipt controller, so this must run while that
     * reference is still set.
     */
    private void imprimeCNF(ContasReceber conta, Recebimento rec) {

        Cliente cliente = AppControllerController.recebimentoClienteController.cliente;
        String cpf = cliente.getCgcpf();
        // Name is cut to 30 characters and the "street - number" address to 80; for example, a
        // 35-character name keeps its first 30.
        String nome = cliente.getNome().length() > 30 ? cliente.getNome().substring(0, 30) : cliente.getNome();
        String endereco = (cliente.getLogradouro() + " - " + cliente.getNumero()).length() > 80
                ? (cliente.getLogradouro() + " - " + cliente.getNumero()).substring(0, 80)
                : cliente.getLogradouro() + " - " + cliente.getNumero();
        try {

            // The item position and payment method both come from the ECF settings, the method
            // keyed by the form's description.
            String posicao = SessaoController.iniECF.get("TNF", "recebimentos");
            Forma_quitacao formaQuitacao = SessaoController.defaultDao.formasQuitacaoService
                    .getByID(rec.getId_forma_quitacao(), new Forma_quitacao());
            String forma = SessaoController.iniECF.get("MeioPagamento", formaQuitacao.getDescricao());

            // The voucher amount is the account's full value, not the payment's amount.
            String valor = conta.getValor().toString();

            StringBuilder sb = new StringBuilder();
            sb.append("\n").append("Recebimento referente ao documento ").append(conta.getDocumento());
            sb.append(" pago no dia ").append(Util.getDataHora(new Date())).append("\n\n\n");
            sb.append(Util.completaComEspacos("___________________________________", 42, 'E')).append("\n");
            sb.append(Util.completaComEspacos("Responsável recebimento", 36, 'E')).append("\n");

            // Runs open, item, total, payment and close in that order; a failure at any step, or
            // in the lookups above, goes to the catch, which cancels the voucher.
            FiscalUtil.abreCNF(cpf, nome, endereco);
            FiscalUtil.lancaCNF(posicao, valor);
            FiscalUtil.totalizaCNF();
            FiscalUtil.pagarCNF(forma, valor);
            FiscalUtil.encerrarCNF(sb.toString());

        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemErro(e.getMessage());
            FiscalUtil.cancelaCNF(cpf, nome, endereco);
        }
    }

    /**
     * A printer of type "1" gets the text receipt sent straight to it followed by a paper cut; any
     * other type fills a report template with the parameter map and the accounts.
     */
    private void imprimeRelatorioRecebimento(List<ContasReceber> contas) {
        try {
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                StringBuilder sb = new StringBuilder();
                sb.append(Util.completaComEspacos("RECIBO DE RECEBIMENTO", 32, 'E')).append("\n\n\n");
                sb.append("Cliente: ").append(contas.get(0).getCliente()).append("\n");
                sb.append("Data: ").append(Util.getDataHora(new Date())).append("\n");
                // The amount printed is the sum of all accounts given.
                sb.append("Valor: ").append(OUtils.formatToMoney(contas.stream().map(m -> m.getValor())
                        .reduce(BigDecimal.ZERO, BigDecimal::add))).append("\n");
                sb.append("Referente a: ").append("Recebimento do documento a prazo do cliente.").append("\n\n");
                sb.append(Util.completaComEspacos("______________________________", 35, 'E')).append("\n");
                sb.append(Util.completaComEspacos("___________Doctos_____________", 35, 'E')).append("\n");
                // Accounts without a document print "N/I".
                contas.forEach(c -> sb
                        .append("Documento: " + (c.getDocumento() == null ? "N/I" : c.getDocumento()))
                        .append("\n"));
                sb.append(Util.completaComEspacos("______________________________", 35, 'E')).append("\n");
                sb.append(Util.completaComEspacos("Para maior clareza firmamos o presente", 40, 'E')).append("\n\n");
                sb.append(Util.completaComEspacos("______________________________", 35, 'E')).append("\n");
                sb.append(Util.completaComEspacos("RESPONSAVEL PELO RECEBIMENTO", 34, 'E')).append("\n\n\n\n\n\n");
                RelatorioUtil.printDestination(sb.toString(), SessaoController.impressoraPadrao.getImpressora());
                RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora());
            } else {
                Map parametro = new HashMap<>();
                parametro.put("cliente", contas.get(0).getCliente());
                // Several accounts print "VÁRIOS" instead of a single document.
                if (contas.size() > 1) {
                    parametro.put("docto", "VÁRIOS");
                } else {
                    parametro.put(
                            "docto",
                            contas.get(0).getDocumento() == null ? "N/I" : contas.get(0).getDocumento());
                }
                parametro.put("valor", contas.stream().map(m -> m.getValor())
                        .reduce(BigDecimal.ZERO, BigDecimal::add));
                parametro.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
                parametro.put("referente", "Recebimento do documento a prazo do cliente.");
                RelatorioUtil.imprimirDestino2(parametro,
                        contas,
                        SessaoController.impressoraPadrao.getImpressora(),
                        Impressoes.IMPRESSAO_RECIBO_RECEBIMENTO_CLIENTE.getPath());
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Fills the receipt's bank account, destination, date and receivable, then writes the records
     * for its form: a card movement for "CC", a cheque and its history for "CH", a bank movement
     * for PIX, or a customer credit debit for CR. Other forms get no extra record. Only the credit
     * check throws to the caller.
     */
    private void trataFormaDePagamento(ContasReceber conta, Recebimento rec)
            throws CreditoInsuficienteException {

        Forma_quitacao forma = SessaoController.defaultDao.formasQuitacaoService
                .getByID(rec.getId_forma_quitacao(), new Forma_quitacao());

        // The default account is whichever row the database returns first for an unordered query.
        Conta_corrente contaCorrente = SessaoController.defaultDao.contaCorrenteService.getByIDCustomQuery(
                "Select * from conta_corrente limit 1", new Conta_corrente());
        rec.setId_conta_corrente(contaCorrente.getId_conta_corrente());
        // Cash ("D") and card ("CC") payments get destination "C"; every other form gets "B".
        rec.setDestino(!(forma.getForma().equals("D") || forma.getForma().equals("CC")) ? "B" : "C");
        rec.setDt_recebimento(new Date());
        rec.setId_contas_receber(conta.getIdContaReceber());

        // Card payments replace the default account with the administrator's account and need both
        // card combos selected.
        if (forma.getForma().equals("CC")) {
            // Pegar o id da conta corrente da administradora
            rec.setId_administradora_tipo(cbAdministradoraTipo.getValue().getId_administradora_tipo());
            rec.setId_bandeira(cbBandeira.getValue().getId_bandeira());
            Administradora adm = SessaoController.defaultDao.administradoraService.getByID(
                    cbAdministradoraTipo.getValue().getId_administradora(), new Administradora());
            rec.setId_conta_corrente(adm.getId_conta_corrente());
            Administradora admx = new Administradora();
            admx.setId_administradora(cbAdministradoraTipo.getValue().getId_administradora());
            // This fee lookup matches administrator and brand only; the card type is not part of
            // the filter.
            Administradora_bandeira ab = SessaoController.defaultDao.administradoraBandeiraService
                    .getByIDCustomQuery(
                            "select * from administradora_bandeira where id_administradora = " + admx.getId_administradora()
                                    +
                                    " and id_bandeira = " + cbBandeira.getValue().getId_bandeira(),
                            new Administradora_bandeira());

            Movimento_cartao mc = new Movimento_cartao(admx, cbBandeira.getValue(),
                    cbAdministradoraTipo.getValue(),
                    ab, rec.getValor(), SessaoController.parametroEmpresaLogado, null);
            mc.setValor_recebido(null);
            // Gravar o movimento do cartão
            Movimento_cartao mc2 = SessaoController.defaultDao.movimentoCartaoService.insert(mc);
            System.out.println("ID MOVIMENTO CARTAO " + mc2.getId_movimento_cartao());
            rec.setId_movimento_cartao(mc2.getId_movimento_cartao());

        } else if (forma.getForma().equals("CH")) {

            // The cheque value is read from the value field as it stands at confirmation, not from
            // rec.
            Cheque cheque = new Cheque();
            cheque.setResposavel_emitente(iptTitular.getText().trim().toUpperCase());
            cheque.setTelefone(iptTelefone.getText());
            cheque.setCgccpf(iptCNPJ.getText());
            cheque.setBanco(iptBanco.getText());
            cheque.setNumero_conta(iptNumConta.getText());
            cheque.setAgencia(iptAgencia.getText());
            cheque.setNum_cheque(iptNumCheque.getText());
            cheque.setDt_previsao(OUtils.getDateByLocalDate(iptDataPrevista.getValue()));
            cheque.setValor(OUtils.formataByMoeda(iptValorRecebido.getText()));
            cheque.setId_empresa(SessaoController.parametroEmpresaLogado.getId_empresa());
            cheque.setId_cliente(conta.getIdCliente());
            cheque.setDt_recebimento(new Date());
            cheque.setStatus("Disponível");
            cheque.setTipo("R");
            cheque.setBloqueado(false);
            cheque = SessaoController.defaultDao.chequeService.insert(cheque);

            Historico_cheque hs = new Historico_cheque();
            hs.setId_cheque(cheque.getId_cheque());
            hs.setDt_historico(new Date());
            hs.setHistorico("Cheque recebido do cliente " + conta.getCliente() + " no dia "
                    + OUtils.formataData(new Date()) + " para pagamento do documento a receber "
                    + conta.getDocumento() + ".");
            SessaoController.defaultDao.historicoChequeService.insert(hs);

            rec.setId_cheque(cheque.getId_cheque());

        } else if (forma.getForma().equalsIgnoreCase("PIX")) {
            // gera movimento bancário
            Movimento_bancario mb = new Movimento_bancario();
            // A bank account must be selected in cbContaBancaria, or getValue() is null.
            mb.setId_conta_corrente(cbContaBancaria.getValue().getId_conta_corrente());
            mb.setId_banco(cbContaBancaria.getValue().getId_banco());
            mb.setHistorico("Recebimento PIX da Conta " +
                    conta.getDocumento() + " do Cliente " + conta.getCliente() + " no valor de "
                    + OUtils.formataParaMoeda(rec.getValor()));
            mb.setValor(rec.getValor());
            mb.setId_plano_contas(forma.getId_plano_contas());
            mb.setTipo_movimento("C");
            mb.setId_cliente(conta.getIdCliente());
            mb.setId_contas_receber(conta.getIdContaReceber());
            mb.setDt_movimento(new Date());
            mb.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            // rec is inserted later, in recebeConta, so this takes whatever receipt id rec carries
            // before that insert.
            mb.setId_recebimento(rec.getId_recebimento());
            mb.setConciliado(false);
            mb.setDt_lancamento(new Date());
            mb.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            mb = SessaoController.defaultDao.movimentoBancario.insert(mb);
        } else if (forma.getForma().equalsIgnoreCase("CR")) {
            // debita o credito do cliente
            Cliente cliente = SessaoController.defaultDao.clienteService.getByID(conta.getIdCliente(),
                    new Cliente());

            // Example: credit 50 and payment 80 leaves -30 when negative credit is allowed;
            // otherwise the exception below is thrown and nothing is written for this payment.
            if (SessaoController.parametroEmpresaLogado.getPermite_credito_negativo()) {
                cliente.setCredito(cliente.getCredito().subtract(rec.getValor()));
                SessaoController.defaultDao.clienteService.merge(cliente);
            } else {
                // credito não pode ficar negativo
                if (cliente.getCredito().doubleValue() < rec.getValor().doubleValue()) {
                    // The exception goes up to receber, which stops the remaining payments and
                    // shows the message.
                    throw new CreditoInsuficienteException("Credito insuficiente para o cliente " +
                            cliente.getNome());
                } else {
                    cliente.setCredito(cliente.getCredito().subtract(rec.getValor()));
                    SessaoController.defaultDao.clienteService.merge(cliente);
                }
            }

        }

    }
}
