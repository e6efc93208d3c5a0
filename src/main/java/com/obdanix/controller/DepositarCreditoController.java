/*
 * Records a customer credit deposit made at the cash register and prints a receipt for it.
 * confirmar reads the amount and persists an advance for the customer. Depending on the payment
 * form's code, it then stores either a card receivable with a fee expense or a cheque. After that
 * it persists a receipt linking them, adds a cash item, recomputes the register totals and raises
 * the customer's credit. The customer, payment form, card administrator, brand and cash item sit
 * in public fields that other code fills before confirmar runs, and session-wide values come from
 * static fields of SessaoController.
 */
package com.obdanix.controller;

import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Recebimento;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.view.DepositoCreditoView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

public class DepositarCreditoController implements Initializable{

    /**
     * Static screen refreshed after a successful deposit; it must be assigned before this window
     * is used, otherwise the refresh call at the end of confirmar throws after the window has
     * already closed.
     */
    public static CaixaConferidoController caixaConferidoController;
    /**
     * Cash movement being built; it must be non-null before confirmar runs, because the switch and
     * the later steps write into it directly.
     */
    public Caixa_item caixa_item;
    public Forma_quitacao forma_quitacao;
    /**
     * Selected customer, read throughout confirmar for its id, name, document number and current
     * credit; a null here makes confirmar fail on its first use and only log the error.
     */
    public Cliente cliente;
    public Administradora_tipo administradora_tipo;
    public Administradora_bandeira administradora_bandeira;
    public Bandeira bandeira;
    public Cheque cheque;
    /**
     * One-shot guard against double submission: confirmar turns it off on entry and never turns it
     * back on, so later clicks on the same instance do nothing, whether the first attempt
     * succeeded or failed.
     */
    public Boolean depositar = true;

    public ComboBox<Cliente> cbCliente;
    @FXML
    public TextField iptValor;
    @FXML
    public Label lblCredito;
    @FXML
    public Label lblLimite;
    @FXML
    public Label lblNome;
    @FXML
    public Label lblEmail;
    @FXML
    public Label lblCPF;
    @FXML
    public Label lblDataCadastro;
    @FXML
    public Label lblInativo;
    @FXML
    public Button btnConfirmar;
    @FXML
    public ComboBox<Forma_quitacao> cbFormaRecebimento;
    @FXML
    public GridPane gridCheque;
    @FXML
    public GridPane gridCartao;
    @FXML
    public GridPane gridCheque2;
    @FXML
    public TextField iptEmitente;
    @FXML
    public TextField iptNumeroCheque;
    @FXML
    public ComboBox<Administradora_tipo> cbAdministradora;
    @FXML
    public ComboBox<Administradora_bandeira> cbBandeira;
    @FXML
    public TextField iptCPF;
    @FXML
    public TextField iptBanco;
    @FXML
    public TextField iptConta;
    @FXML
    public TextField iptTelefone;
    @FXML
    public DatePicker iptDataPrevisa;
    @FXML
    public GridPane gridCheque3;
    @FXML
    public GridPane gridPrincipal;
    @FXML
    private Label lblPrivate;

    /**
     * Built in init with a reference to this controller, after FXML injection, so the view can
     * work with the injected controls.
     */
    public DepositoCreditoView creditoView;
    @FXML
    public TextField iptCliente;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        init();
    }

    public void init(){
        this.creditoView = new DepositoCreditoView(this);
    }

    @FXML
    public void confirmar(ActionEvent event) {
        // Ignore the click when a deposit has already been attempted on this instance.
        if (!depositar)
            return;

        depositar = false;

        try{
            // Amount typed by the operator, parsed from the money-formatted field; every record
            // below uses this same value.
            BigDecimal valor = OUtils.moneyToBigDecimal(iptValor);

            //registra o adiantamento
            Adiantamento adiantamento = new Adiantamento();
            adiantamento.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_cliente());
            adiantamento.setData(new Date());
            adiantamento.setValor(valor);
            adiantamento.setOrigem("C");
            adiantamento.setObservacao("Adiantamento do cliente "+this.cliente.getNome()+". Adicionado "+OUtils.formataParaMoeda(valor)+" de crédito na conta do cliente!");
            adiantamento.setTipo("R");
            adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            adiantamento.setId_cliente(this.cliente.getId_cliente());
            // The advance is persisted first because its generated id is needed later for the card
            // document code, the card receivable and the cash item.
            Adiantamento adiantamentoPersistido = SessaoController.defaultDao.adiantamentoService.insert(adiantamento);

            //registra o recebimento
            Recebimento rec = new Recebimento();
            rec.setId_forma_quitacao(this.forma_quitacao.getId_forma_quitacao());
            rec.setValor(valor);
            rec.setDestino("C");
            rec.setDt_recebimento(new Date());

            BigDecimal taxa;
            Movimento_cartao contas_receber;
            Resultado resultado;
            Movimento_cartao crPersist;
            Cheque cheque;
            // Branches on the payment form code: "D" only sets the cash account, "CC" and "CD"
            // share the card path, "CH" stores a cheque, and any other code leaves the receipt
            // without card or cheque links. A null code makes the String switch throw, and the
            // outer catch logs it.
            switch (this.forma_quitacao.getForma()) {
                case "D":
                    caixa_item.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_recebimento_dinheiro());
                    break;
                case "CC":
                case "CD":
                    // Fee is the amount times the administrator's percentage, truncated to two
                    // decimals. For example, 99.99 at 2.5 gives 249.975 / 100 = 2.49975, which
                    // becomes 2.49 because RoundingMode.DOWN never rounds up.
                    taxa = valor.multiply(this.administradora_tipo.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
                    rec.setId_administradora_tipo(this.administradora_tipo.getId_administradora_tipo());
                    rec.setId_bandeira(this.bandeira.getId_bandeira());
                    caixa_item.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_recebimentos_cartao());

                    //registra a conta a receber
                    contas_receber = new Movimento_cartao();
                    contas_receber.setValor_taxa(taxa);
                    contas_receber.setConciliado(false);
                    // Document code ties the receivable to the advance, e.g. advance 42 gives
                    // "AD42".
                    contas_receber.setDocumento("AD" + adiantamentoPersistido.getId_adiantamento());
                    contas_receber.setDt_lancamento(new Date());
                    // Due date is today plus the administrator's term in days, e.g. a term of 30
                    // falls thirty days after the deposit.
                    contas_receber.setDt_vencimento(OUtils.addDia(new Date(), this.administradora_tipo.getPrazo()));
                    contas_receber.setSituacao("Aberto");
                    contas_receber.setTaxa(this.administradora_tipo.getTaxa());
                    contas_receber.setTipo(this.administradora_tipo.getTipo());
                    contas_receber.setValor(valor);
                    // Starts fully open: nothing has been received yet, so the status is "Aberto"
                    // and the receivable is not reconciled.
                    contas_receber.setValor_recebido(BigDecimal.ZERO);
                    contas_receber.setId_administradora(this.administradora_tipo.getId_administradora());
                    contas_receber.setId_bandeira(this.bandeira.getId_bandeira());
                    contas_receber.setId_adiantamento(adiantamentoPersistido.getId_adiantamento());
                    crPersist = SessaoController.defaultDao.movimentoCartaoService.insert(contas_receber);
                    rec.setId_movimento_cartao(crPersist.getId_movimento_cartao());

                    //registra uma despesa para as taxas
                    resultado = new Resultado();
                    // Credit-type administrators post the fee to the credit discount account and
                    // every other type to the debit fee account; if the chosen account is not
                    // configured, the card receipts account is used instead, so the expense always
                    // gets an account from the parameters.
                    if (this.administradora_tipo.getTipo().equals("C")) {
                        resultado.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_desagio_credito());
                    } else {
                        resultado.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_taxa_debito());
                    }
                    if (resultado.getId_plano_contas() == null) {
                        resultado.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_recebimentos_cartao());
                    }
                    resultado.setId_movimento_cartao(crPersist.getId_movimento_cartao());
                    resultado.setValor(taxa);
                    resultado.setTipo("D");
                    resultado.setData_competencia(new Date());
                    resultado.setId_movimento_cartao(crPersist.getId_movimento_cartao());
                    SessaoController.defaultDao.resultadoService.insert(resultado);
                    break;
                case "CH":
                    // A cheque deposit stores the cheque with the values typed in the cheque
                    // fields, together with the customer's id, name and document number.
                    cheque = new Cheque();
                    cheque.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                    cheque.setId_cliente(this.cliente.getId_cliente());
                    cheque.setNum_cheque(this.iptNumeroCheque.getText());
                    cheque.setNome_cliente(this.iptEmitente.getText());
                    cheque.setValor(valor);
                    cheque.setDt_recebimento(new Date());
                    cheque.setStatus("Disponível");
                    cheque.setResposavel_emitente(this.cliente.getNome());
                    cheque.setDt_previsao(DataUtil.asDate(this.iptDataPrevisa.getValue()));
                    cheque.setTipo("R");
                    cheque.setTelefone(this.iptTelefone.getText());
                    cheque.setCgccpf(this.cliente.getCgcpf());
                    cheque.setBanco(this.iptBanco.getText());
                    cheque.setNumero_conta(this.iptConta.getText());
                    // The cheque is saved as blocked with status "Disponível".
                    cheque.setBloqueado(true);
                    // The variable is replaced by the persisted cheque so that its generated id
                    // can be linked on the receipt.
                    cheque = SessaoController.defaultDao.chequeService.insert(cheque);
                    rec.setId_cheque(cheque.getId_cheque());

                    caixa_item.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_recebimento_cheque());
                    break;
                default:
                    break;
            }
            //persiste o recebimento de acordo com a forma de quitação selecionada
            Recebimento recPersist = SessaoController.defaultDao.recebimentoService.insert(rec);


            //atualiza o adiantamento com o id do recebimento
            adiantamentoPersistido.setId_recebimento(recPersist.getId_recebimento());

            //registra os dados do caixa_item (movimentacao de caixa)
            this.caixa_item.setId_adiantamento(adiantamentoPersistido.getId_adiantamento());
            this.caixa_item.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            this.caixa_item.setId_cliente(this.cliente.getId_cliente());
            this.caixa_item.setId_forma_quitacao(this.forma_quitacao.getId_forma_quitacao());
            this.caixa_item.setValor(valor);
            // The history text reads the value set on the previous line, so these two lines must
            // stay in this order.
            this.caixa_item.setHistorico("Recebimento de adiantamento do cliente " + this.cliente.getNome() + " no valor de " + this.caixa_item.getValor() + ". Foi adicionado este crédito em sua conta!");
            this.caixa_item.setTipo_movimento("C");
            // With retroactive cash enabled, the movement is dated on the open register's date
            // instead of today.
            if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo())
                this.caixa_item.setData(SessaoController.caixaCorrente.getDt_caixa());
            else
                this.caixa_item.setData(new Date());
            // A missing cost centre is tolerated: any exception here is swallowed and the item is
            // saved without one.
            try {
                this.caixa_item.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            }catch(Exception ignored){}
            this.caixa_item.setHora(new Date());
            this.caixa_item.setForma_quitacao(this.forma_quitacao.getDescricao());
            this.caixa_item.setId_plano_contas(this.forma_quitacao.getId_plano_contas());
            this.caixa_item.setTipo("Recebimento");
            // The cash item is inserted before the register totals are reprocessed, so the
            // recomputed totals include this deposit.
            SessaoController.defaultDao.caixaItemService.insert(this.caixa_item);
            SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

            //atualiza o credito do cliente.
            this.cliente.setCredito(this.cliente.getCredito().add(valor));
            SessaoController.defaultDao.clienteService.merge(this.cliente);

            // Without a fiscal printer, a non-fiscal receipt is printed in two copies; with one, a
            // cash supply is issued on it instead.
            if (SessaoController.ecf == null) {
                //NÃO FISCAL COMPROVANTE
                Map map = new HashMap();
                map.put("via", "1 Via");
                map.put("valor", valor);
                map.put("cliente", this.cliente.getNome());
                map.put("cpf", this.cliente.getCgcpf());
                map.put("empresa", SessaoController.empresaLogada.getNome_fantasia());

                try {
                    // Printer type "1" gets plain text built here; any other type prints the
                    // credit receipt report template with the same map. The map's "via" entry is
                    // switched to "2 Via" between the two prints.
                    if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("COMPROVANTE DE CRÉDITO").append("\n");
                        sb.append(map.get("via")).append("\n");
                        sb.append("Cliente: ").append(cliente.getNome()).append("\n");
                        sb.append("CPF: ").append(cliente.getCgcpf()).append("\n");
                        sb.append("Data: ").append(OUtils.formataDataTime(new Date())).append("\n");
                        sb.append("Valor: ").append(OUtils.formataParaMoeda(valor)).append("\n\n\n");
                        sb.append("_____________________________________").append("\n").append("ASSINATURA DO CLIENTE");
                        ComprovantesFactory.comprovanteCustom(sb.toString(), SessaoController.impressoraPadrao.getImpressora());

                        map.put("via", "2 Via");

                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("COMPROVANTE DE CRÉDITO").append("\n");
                        sb2.append(map.get("via")).append("\n");
                        sb2.append("Cliente: ").append(cliente.getNome()).append("\n");
                        sb2.append("CPF: ").append(cliente.getCgcpf()).append("\n");
                        sb2.append("Data: ").append(OUtils.formataDataTime(new Date())).append("\n");
                        sb2.append("Valor: ").append(OUtils.formataParaMoeda(valor)).append("\n\n\n");
                        sb2.append("_____________________________________").append("\n").append("ASSINATURA DO CLIENTE");
                        ComprovantesFactory.comprovanteCustom(sb2.toString(), SessaoController.impressoraPadrao.getImpressora());

                    } else {
                        RelatorioUtil.imprimir(map, new ArrayList(), Impressoes.IMPRESSAO_COMPROVANTE_CREDITO.getPath() + Impressoes.PREFIX.getPath());
                        map.put("via", "2 Via");
                        RelatorioUtil.imprimir(map, new ArrayList(), Impressoes.IMPRESSAO_COMPROVANTE_CREDITO.getPath() + Impressoes.PREFIX.getPath());
                    }
                }catch (Exception e){
                    // Any printing failure only shows this alert, after all records above have
                    // already been saved.
                    Mensagem.mesagemAlerta("Atenção a impressora padrão não está configurada!", this.btnConfirmar.getScene().getWindow());
                }
            }else {
                //FISCAL COMPROVANTE
                if(FiscalUtil.validaECFLivre()){
                    // The supply is attempted only when the fiscal printer reports itself free,
                    // using the amount and the description of the payment form chosen in the combo
                    // box.
                    if (!FiscalUtil.suprimento(valor, this.cbFormaRecebimento.getValue().getDescricao()))
                        Mensagem.mensagemErro("Erro ao emitir a sangria!");
                }
            }
            // Closing the window and refreshing the cash screen happen only when every step above
            // finished without an exception.
            Modulo.fecharJanela(this.btnConfirmar.getScene());
            caixaConferidoController.refresh();
        } catch (Exception e) {
            // On any failure the error is only logged, and the window stays open with the guard
            // already off.
            LogUtils.error(e);
        }
    }

    @FXML
    public void Sair(ActionEvent event) {
        // Closes this window without saving anything.
        Modulo.fecharJanela(this.btnConfirmar.getScene().getWindow());

    }

    @FXML
    private void consultarCliente(ActionEvent event){
        // Stores this instance in a static field of ClienteController before opening the customer
        // window, owned by this one, so the customer screen can reach this controller.
        ClienteController.depositarCreditoController = this;
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/ClienteFXML.fxml"), btnConfirmar.getScene().getWindow());
    }

    @FXML
    private void enterCliente(KeyEvent event){
        // Same lookup as consultarCliente, triggered by pressing Enter in the customer field;
        // other keys are ignored.
        if(event.getCode().equals(KeyCode.ENTER)){
            ClienteController.depositarCreditoController = this;
            Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/ClienteFXML.fxml"), btnConfirmar.getScene().getWindow());
        }
    }


}
