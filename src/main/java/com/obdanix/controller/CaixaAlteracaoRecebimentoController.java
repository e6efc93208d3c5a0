/*
 * Backs the cash-register window for one payment already recorded on an order. From there the
 * operator can switch the payment to another method, reverse the whole account, reverse only this
 * payment, or print or emit the NFC-e. Callers fill the static fields (order, table, payment, cash
 * entry, parent list controller) before the FXML loads, and every handler reads them. Changing the
 * method runs an audit, deletes, one branch per method code and then merges. Reversing a payment
 * goes from the NFC-e and permission checks through order and table updates, then stock, then
 * cash, and finally refreshes the parent list.
 */
package com.obdanix.controller;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Estoque_produto;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.TefUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.Prazo;
import com.obdanix.service.AdiantamentoService;
import com.obdanix.view.CaixaAlteracaoRecebimentoView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import javax.xml.bind.JAXBException;

/**
 * Holds its working records in static fields, so only one instance of this window can work at a
 * time without the instances overwriting each other's order, table and payment.
 */
public class CaixaAlteracaoRecebimentoController implements Initializable {

    /**
     * Cash entry for the payment being edited. It must be set before the window opens, because the
     * deferred check in initialize reads its order id.
     */
    public static Caixa_item caixa_item;
    /**
     * Order that owns the payment. The deferred block in initialize reads its cupom id at once, so
     * it must be set before the window loads.
     */
    public static Pedido pedido;
    /**
     * Table of the order. Both reversal handlers read its situation and merge it, so a null table
     * stops them.
     */
    public static Mesa mesa;
    public static List<Pedido_recebimento> recebimentos;
    /**
     * Payment row being changed or reversed. Its id is the key for the deletes of card results and
     * card movements.
     */
    public static Pedido_recebimento pedido_recebimento;
    /**
     * Parent list screen. It is refreshed after each confirmed change or reversal, and its region
     * owns the NFC-e alert dialogs.
     */
    public static CaixaConferidoController caixaConferidoController;
    /**
     * Replaced on every initialize. estornarCaixa uses it to reverse the receivable linked to the
     * payment.
     */
    public static EstornarContaController estornarContaController;
    public @FXML
    Label lblValorOriginal, lblFormaOriginal;
    /**
     * The selected method's getForma() code picks the branch taken in confirmar, so it must hold a
     * value when the button is pressed.
     */
    public @FXML
    ComboBox<Forma_quitacao> cbForma;
    public @FXML
    TextArea iptHistorico;
    //grids
    public @FXML
    GridPane GridCartao, gridCheque, gridCredito, gridNotinha, gridVale;
    //cartão
    public @FXML
    ComboBox<Administradora_tipo> cbAdministradora;
    public @FXML
    ComboBox<Bandeira> cbBandeira;
    //cheque
    public @FXML
    ComboBox<Cliente> cbCliente;
    /**
     * Cheque fields. Their text is copied as it stands into the Cheque that the "CH" branch
     * serializes.
     */
    public @FXML
    TextField iptFone, iptCGCCPF, iptBanco, iptNumConta, iptAgencia, iptNumeroCheque;
    /**
     * Becomes the cheque's expected clearing date, converted with DataUtil.asDate.
     */
    public @FXML
    DatePicker iptDataPrevista;

    //credito
    public @FXML
    ComboBox<Cliente> cbClienteCredito;
    public @FXML
    TextField creditoDisponivel;
    public TextField creditoApos;

    //Alertas
    public @FXML
    Label lblAlert;

    //comandos
    public @FXML
    Button btnConfirmar;

    //Notinha
    public @FXML ComboBox<Cliente> cbClienteNotinha;
    public @FXML ComboBox<Prazo> cbPrazo;
    /**
     * Due date of the single-instalment receivable created in the "N" branch.
     */
    public @FXML DatePicker iptDataVencimento;

    /**
     * Employee charged in the "V" branch. Their name also goes into the adiantamento note.
     */
    public @FXML ComboBox<Colaborador> cbVale;
    @FXML public Button btnEstornar;
    @FXML public Button btnImprimirConta;
    @FXML public Button btnEstornarRecebimento;
    @FXML public Label lblConta;
    /**
     * When selected, the vale is recorded as paid by the company and saved already settled. When
     * not selected, it is charged to the employee and left open.
     */
    @FXML public ToggleButton btnPorConta;
    @FXML public Text lbHistorico, lbNovaForma;
    @FXML public HBox gridActions;

    /**
     * Creates a fresh reversal helper, binds the view to this controller, and defers the checks
     * that need the scene and the static records.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        estornarContaController = new EstornarContaController();

        new CaixaAlteracaoRecebimentoView(this);

        // Deferred to runLater so the scene and window exist when the window has to be closed. An
        // order with a fiscal cupom closes the window right away.
        Platform.runLater(() -> {
            if (pedido.getId_cupom_fiscal() != null) {
                SessaoController.windowsMensagens.warn("Atenção!", "Não se pode alterar contas com cupom emitido!");
                Modulo.fecharJanela(btnConfirmar.getScene().getWindow());
            }

            // When the order's cash entries belong to more than one cash register, the button for
            // reversing the whole account is hidden.
            if (validaRecebimentoCaixaDiferente()) {
                btnEstornar.setVisible(Boolean.FALSE);
            }
        });
    }

    /**
     * Switches the payment to the method chosen in cbForma. It audits the old state, deletes the
     * derived card records and rebuilds links for the new method. It then persists the payment and
     * the cash entry, saves any credit returned to the customer, closes the window and refreshes
     * the parent list.
     */
    @FXML
    private void confirmar(ActionEvent event) {
        // The audit text is the JSON of the cash entry and the payment taken before any change, so
        // it records the state before the edit.
        Auditoria auditoria = new Auditoria();
        auditoria.setAcao("Alteração na forma de recebimento");
        auditoria.setTabela("Pedido_recebimento");
        auditoria.setData(new Date());
        auditoria.setData_corrida(new Date());
        auditoria.setHora(new Date());
        auditoria.setDescricao(OUtils.gson.toJson(caixa_item) + "\n" + OUtils.gson.toJson(pedido_recebimento));
        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        auditoria.setIp(SessaoController.ipMaquina);
        auditoria.setSession_id("Host: " + OUtils.getNamePC());
        SessaoController.defaultDao.auditoriaService.insert(auditoria);

        // Deletes the card result and card movement rows of this payment, so the card branch below
        // can insert new ones without leaving the old ones in place.
        SessaoController.defaultDao.resultadoService.CustomMerge("delete from resultado where id_pedido_recebimento = " + pedido_recebimento.getId_pedido_recebimento());
        SessaoController.defaultDao.resultadoService.CustomMerge("delete from movimento_cartao where id_pedido_recebimento = " + pedido_recebimento.getId_pedido_recebimento());
        SessaoController.defaultDao.resultadoService.CustomMerge("delete from contas_receber where id_pedido = " + pedido_recebimento.getId_pedido_recebimento() + " and valor = " + pedido_recebimento.getValor_recebido());

        // When the old payment drew on customer credit, this prepares an "R" adiantamento that
        // returns the value and raises the client's credit. For example, credit 50.00 plus a
        // payment of 30.00 gives 80.00. Both are saved only at the end, after the new method is
        // stored.
        Cliente clienteCredito = new Cliente();
        Adiantamento ad = new Adiantamento();
        if (pedido_recebimento.getId_adiantamento() != null) {
            ad = (Adiantamento) SessaoController.defaultDao.adiantamentoService.getByID(pedido_recebimento.getId_adiantamento(), new Adiantamento());
            clienteCredito = (Cliente) SessaoController.defaultDao.clienteService.getByID(ad.getId_cliente(), new Cliente());
            ad.setData(new Date());
            ad.setValor(pedido_recebimento.getValor_recebido());
            ad.setOrigem("C");
            ad.setObservacao("Valor de retorno para a conta do cliente. Houve alteração na forma de recebimento do pedido " + pedido_recebimento.getId_pedido() + ". Valor cr\u00c3\u00a9ditado na conta do cliente de " + OUtils.formataParaMoeda(pedido_recebimento.getValor_recebido()));
            ad.setTipo("R");
            ad.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            ad.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            ad.setId_cliente(clienteCredito.getId_cliente());
            ad.setId_pedido_recebimento(pedido_recebimento.getId_pedido_recebimento());
            clienteCredito.setCredito(clienteCredito.getCredito().add(pedido_recebimento.getValor_recebido()));
        }

        // The new method id is set before branching. Each branch then clears the links that belong
        // to other methods, so stale card, cheque or receivable ids are not left behind.
        pedido_recebimento.setId_forma_quitacao(cbForma.getValue().getId_forma_quitacao());
        // Vale ("V"): the adiantamento is not inserted here. It is serialized into
        // adiantamento_json on the payment, and the payment is merged at once and again after the
        // branches.
        if (cbForma.getValue().getForma().equals("V")) {

            Adiantamento adiantamento = new Adiantamento();
            adiantamento.setId_colaborador(cbVale.getValue().getId_colaborador());
            adiantamento.setId_pedido_recebimento(pedido_recebimento.getId_pedido_recebimento());
            adiantamento.setData(new Date());
            adiantamento.setValor(pedido_recebimento.getValor_recebido());
            adiantamento.setOrigem("C");
            adiantamento.setObservacao("Vale refeição do colaborador " + cbVale.getValue().getNome() + " feito no dia " + OUtils.formataDataTime(pedido_recebimento.getDt_recebimento()));
            adiantamento.setTipo("P");
            // Both fields follow the same toggle, so a company-paid vale is always saved as
            // already settled.
            adiantamento.setPor_conta(btnPorConta.isSelected() ? "Empresa" : "Colaborador");
            adiantamento.setBaixado(btnPorConta.isSelected() ? true : false);
            adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            adiantamento.setId_pedido(pedido_recebimento.getId_pedido());

            pedido_recebimento.setId_bandeira(null);
            pedido_recebimento.setId_administradora(null);
            pedido_recebimento.setId_cheque(null);
            pedido_recebimento.setId_administradora_tipo(null);
            pedido_recebimento.setContas_receber_json(null);
            pedido_recebimento.setCheque_json(null);
            pedido_recebimento.setDespesa(null);
            pedido_recebimento.setAdiantamento_json(OUtils.gson.toJson(adiantamento));
            System.out.println("adiantamento1: " + pedido_recebimento.getAdiantamento_json());

            SessaoController.defaultDao.pedidoRecebimentoService.merge(pedido_recebimento);

        } else if (cbForma.getValue().getForma().equals("CR")) {
            // Customer credit ("CR"): the client's balance drops by the payment value. For
            // example, 100.00 minus 40.00 leaves 60.00. A "P" adiantamento is inserted and the
            // client merged here, before the payment itself is saved.
            cbClienteCredito.getValue().setCredito(cbClienteCredito.getValue().getCredito().subtract(pedido_recebimento.getValor_recebido()));

            Adiantamento adiantamento = new Adiantamento();
            adiantamento.setData(new Date());
            adiantamento.setValor(pedido_recebimento.getValor_recebido());
            adiantamento.setObservacao("Baixa referênte ao recebimento do pedido " + pedido_recebimento.getId_pedido() + "  do cliente " + cbClienteCredito.getValue().getNome() + " no dia " + OUtils.formataData(new Date()) + " \u00e0 " + OUtils.formataHora(new Date()) + " / Alteração na forma de recebimento.");
            adiantamento.setTipo("P");
            adiantamento.setId_pedido_recebimento(pedido_recebimento.getId_pedido_recebimento());
            adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            adiantamento.setId_cliente(cbClienteCredito.getValue().getId_cliente());
            SessaoController.defaultDao.adiantamentoService.insert(adiantamento);
            SessaoController.defaultDao.clienteService.merge(cbClienteCredito.getValue());

            pedido_recebimento.setId_bandeira(null);
            pedido_recebimento.setId_administradora(null);
            pedido_recebimento.setId_cheque(null);
            pedido_recebimento.setId_administradora_tipo(null);
            pedido_recebimento.setContas_receber_json(null);
            pedido_recebimento.setCheque_json(null);
            pedido_recebimento.setDespesa(null);
            pedido_recebimento.setAdiantamento_json(null);

        } else if (cbForma.getValue().getForma().equals("CC") || cbForma.getValue().getForma().equals("CD")) {
            System.out.println("SQL ADMIN BANDEIRA: select * from administradora_bandeira where id_administradora_tipo = " + cbAdministradora.getValue().getId_administradora_tipo() + " and id_bandeira = " + cbBandeira.getValue().getId_bandeira());
            // Finds the fee row for the chosen administrator type and card brand. It may come back
            // empty, which is handled further down where the fee is copied.
            Administradora_bandeira aBand = (Administradora_bandeira) SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("select * from administradora_bandeira where id_administradora_tipo = " + cbAdministradora.getValue().getId_administradora_tipo() + " and id_bandeira = " + cbBandeira.getValue().getId_bandeira(), new Administradora_bandeira());

            Administradora admin = (Administradora) SessaoController.defaultDao.administradoraService.getByID(cbAdministradora.getValue().getId_administradora(), new Administradora());

            // The card movement is built from the administrator, brand, type, fee row, value and
            // company parameters. The persisted instance returned by insert gives the fee value
            // that feeds the Resultado row.
            Movimento_cartao mc = new Movimento_cartao(admin, cbBandeira.getValue(), cbAdministradora.getValue(), aBand, pedido_recebimento.getValor_recebido(), SessaoController.parametroEmpresaLogado, pedido_recebimento);
            Movimento_cartao mcins = (Movimento_cartao) SessaoController.defaultDao.movimentoCartaoService.insert(mc);

            Resultado r = new Resultado(mcins, aBand, cbAdministradora.getValue(), SessaoController.parametroEmpresaLogado, mcins.getValor_taxa());
            SessaoController.defaultDao.resultadoService.insert(r);

            pedido_recebimento.setId_bandeira(cbBandeira.getValue().getId_bandeira());
            pedido_recebimento.setId_administradora(cbAdministradora.getValue().getId_administradora());
            pedido_recebimento.setId_cheque(null);
            pedido_recebimento.setId_administradora_tipo(cbAdministradora.getValue().getId_administradora_tipo());
            pedido_recebimento.setContas_receber_json(null);
            pedido_recebimento.setDespesa(null);
            // The brand fee id and discount rate are copied only when a fee row was found.
            // Otherwise both keep whatever the payment held before.
            if (aBand != null && aBand.getId_administradora_bandeira() != null) {
                pedido_recebimento.setId_administradora_bandeira(aBand.getId_administradora_bandeira());

                pedido_recebimento.setTaxa_desagio(aBand.getTaxa());
            }
            pedido_recebimento.setCheque_json(null);
            pedido_recebimento.setAdiantamento_json(null);

        } else if (cbForma.getValue().getForma().equals("CH")) {
            // Cheque ("CH"): the cheque is not inserted here. It is serialized into cheque_json
            // with status "Disponível" and blocked, and id_cheque stays null.
            Cheque cheque = new Cheque();

            cheque.setId_cliente(cbCliente.getValue().getId_cliente());
            cheque.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            cheque.setNum_cheque(iptNumeroCheque.getText());
            cheque.setNome_cliente(cbCliente.getValue().getNome());
            cheque.setValor(pedido_recebimento.getValor_recebido());
            cheque.setDt_recebimento(new Date());
            cheque.setStatus("Disponível");
            cheque.setResposavel_emitente(cbCliente.getValue().getNome());
            cheque.setDt_previsao(DataUtil.asDate(iptDataPrevista.getValue()));
            cheque.setTipo("R");
            cheque.setTelefone(iptFone.getText());
            cheque.setCgccpf(cbCliente.getValue().getCgcpf());
            cheque.setBanco(iptBanco.getText());
            cheque.setNumero_conta(iptNumConta.getText());
            cheque.setBloqueado(true);
            cheque.setAgencia(iptAgencia.getText());

            pedido_recebimento.setCheque_json(OUtils.gson.toJson(cheque));

            pedido_recebimento.setId_bandeira(null);
            pedido_recebimento.setId_administradora(null);
            pedido_recebimento.setId_cheque(null);
            pedido_recebimento.setId_administradora_tipo(null);
            pedido_recebimento.setContas_receber_json(null);
            pedido_recebimento.setDespesa(null);
            pedido_recebimento.setAdiantamento_json(null);

        } else if (cbForma.getValue().getForma().equals("N")) {

            // Store credit ("N"): needs a client chosen in cbClienteNotinha. When the company
            // requires a CPF for credit sales and the client has none, the method returns. The
            // audit row and the deletes have already run by then.
            Cliente cliente = cbClienteNotinha.getValue();

            if (SessaoController.parametroEmpresaLogado.getObrigar_cpf_vendas_prazo() && (cliente.getCgcpf() == null || cliente.getCgcpf().trim().isEmpty())) {
                MetreMessage.dialogAlert("Informe o CPF no cadastro do Cliente para poder vender na forma À Prazo!", null, btnConfirmar.getScene().getWindow());
                return;
            }

            pedido_recebimento.setId_bandeira(null);
            pedido_recebimento.setId_administradora(null);
            pedido_recebimento.setId_cheque(null);
            pedido_recebimento.setId_administradora_tipo(null);
            pedido_recebimento.setContas_receber_json(null);
            pedido_recebimento.setCheque_json(null);
            pedido_recebimento.setDespesa(null);

            // One open receivable of a single instalment for the full payment value. The due date
            // comes from the picker and the document number is the order id.
            Contas_receber cr = new Contas_receber();
            cr.setId_cliente(cliente.getId_cliente());
            cr.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
            cr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            cr.setDt_documento(new Date());
            cr.setDt_lancamento(new Date());
            cr.setDt_vencimento(OUtils.convertLocalDateToDate(iptDataVencimento.getValue()));
            cr.setValor(pedido_recebimento.getValor_recebido());
            cr.setDesconto(BigDecimal.ZERO);
            cr.setMulta(BigDecimal.ZERO);
            cr.setParcela(1);
            cr.setTotal_parcelas(1);
            cr.setSituacao("Aberto");
            cr.setParcelado(false);
            cr.setId_pedido(pedido.getId_pedido());
            cr.setNum_docto(pedido.getId_pedido().toString());
            cr.setObservacao("Notinha gerada para o cliente " + cliente.getNome() + " no dia " + OUtils.formataData(new Date()) + " pelo caixa " + SessaoController.usuarioCorrente.getNome());
            Contas_receber cr2 = (Contas_receber) SessaoController.defaultDao.contasReceberService.insert(cr);

            // Links the payment to the receivable id returned by insert, so a later reversal can
            // find and reverse it.
            pedido_recebimento.setId_contas_receber(cr2.getId_contas_receber());
            SessaoController.defaultDao.pedidoRecebimentoService.merge(pedido_recebimento);
        } else {

            pedido_recebimento.setId_bandeira(null);
            pedido_recebimento.setId_administradora(null);
            pedido_recebimento.setId_cheque(null);
            pedido_recebimento.setId_administradora_tipo(null);
            pedido_recebimento.setContas_receber_json(null);
            pedido_recebimento.setCheque_json(null);
            pedido_recebimento.setDespesa(null);
            pedido_recebimento.setAdiantamento_json(null);
        }

        // Common save for all branches. The cash entry then takes the new method's id, account
        // plan and description.
        SessaoController.defaultDao.pedidoRecebimentoService.merge(pedido_recebimento);
        caixa_item.setId_forma_quitacao(cbForma.getValue().getId_forma_quitacao());
        caixa_item.setId_plano_contas(cbForma.getValue().getId_plano_contas());
        Pedido ped = (Pedido) SessaoController.defaultDao.pedidoService.getByID(pedido_recebimento.getId_pedido(), new Pedido());
        // Reloads the order to get its table number for the history text. For example, table 12
        // and a value of 45 give "Recebimento da conta/mesa 12 no valor de " followed by 45
        // formatted as currency.
        caixa_item.setHistorico("Recebimento da conta/mesa " + ((Mesa) SessaoController.defaultDao.mesaService.getByID(ped.getId_mesa(), new Mesa())).getNumero_mesa() + " no valor de " + OUtils.formataParaMoeda(caixa_item.getValor()));
        caixa_item.setForma_quitacao(cbForma.getValue().getDescricao());
        SessaoController.defaultDao.caixaItemService.merge(caixa_item);

        // The id is non-null only when the adiantamento was loaded from the database above, so the
        // credit return is saved only for payments that used customer credit.
        if (ad.getId_adiantamento() != null) {
            SessaoController.defaultDao.adiantamentoService.insert(ad);
            SessaoController.defaultDao.clienteService.merge(clienteCredito);
        }

        // Closes this window before refreshing the parent, so the list shows the stored change.
        Modulo.fecharJanela(iptAgencia.getScene());
        caixaConferidoController.refresh();
    }

    /**
     * Returns the document value minus the card fee. The brand's rate is used when the company
     * works with per-brand fees and that rate is above zero. Otherwise, or if the brand path
     * throws, the administrator type's rate is used. The fee is cut to 2 decimals with
     * RoundingMode.DOWN. For example, 33.33 at 2.5% gives a fee of 0.83325, cut to 0.83, and a
     * result of 32.50.
     */
    public BigDecimal getValorSemTaxa(BigDecimal valorDocumento, Administradora_tipo at, Administradora_bandeira ab) {

        if (SessaoController.parametroEmpresaLogado.getTrabalha_taxa_por_bandeira()) {
            try {
                if (ab != null && ab.getTaxa() != null && ab.getTaxa().doubleValue() > 0) {
                    BigDecimal taxa = valorDocumento.multiply(ab.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
                    return valorDocumento.subtract(taxa);
                } else {
                    BigDecimal taxa = valorDocumento.multiply(at.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
                    return valorDocumento.subtract(taxa);
                }
            } catch (Exception e) {
                BigDecimal taxa = valorDocumento.multiply(at.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
                return valorDocumento.subtract(taxa);
            }
        } else {
            BigDecimal taxa = valorDocumento.multiply(at.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
            return valorDocumento.subtract(taxa);
        }
    }

    /**
     * Reverses a whole finalized account by opening the EstornarConta window. It is refused while
     * an authorized NFC-e exists for the order, and it needs the reversal permission of the
     * current user or of an administrator identified by password.
     */
    @FXML
    private void estornarConta(ActionEvent event) {

        // Applies only when NFC-e is active and the finalized order has a note. The operator is
        // sent to cancel that note first.
        if (SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {
            if (pedido.getSitucao().equals("Finalizado") && pedido.getNfce() != null) {
                Nota_saida ns = (Nota_saida) SessaoController.defaultDao.notaSaidaService.getByID(pedido.getNfce(), new Nota_saida());
                if (ns != null && ns.getSituacao().equalsIgnoreCase("Autorizado o uso da NF-e")) {
                    MetreMessage.dialogAlert("Cancele a NFC-e " + ns.getNumero() + " primeiro para poder estornar a conta!\n Acesse OUTRAS FUNÇÕES -> NFC-e!", caixaConferidoController.region, btnConfirmar.getScene().getWindow());
                    return;
                }
            }
        }
        // A blocked table is freed before the permission checks, so this happens even when the
        // reversal is then refused.
        if (mesa.getSituacao().equalsIgnoreCase("Bloqueada")) {
            mesa.setSituacao("Livre");
            mesa.setInativo(Boolean.FALSE);
            SessaoController.defaultDao.mesaService.merge(mesa);
        }

        if (pedido.getSitucao().equals("Finalizado") && pedido.getId_cupom_fiscal() == null) {
            if (SessaoController.acessoCorrente.getEstornar_conta_recebida()) {
                toEstornarConta();
            } else {
                // A cancelled or empty password ends the action without any message.
                String pass = MetreMessage.dialogPassword("Informe a senha com permissão", null, true);
                if (pass == null || pass.isEmpty()) {
                    return;
                }

                try {
                    // Takes the first administrator whose password matches, ignoring case. When
                    // none matches, get(0) throws IndexOutOfBoundsException, which the catch below
                    // turns into a message.
                    Usuario uu = SessaoController.usuariosAdministradores.stream().filter((Usuario u) -> {
                        return u.getSenha().equalsIgnoreCase(pass);
                    }).collect(Collectors.toList()).get(0);

                    // The matched user's profile leads to its access rules, and the reversal flag
                    // there decides whether the action goes on.
                    Perfil p = (Perfil) SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
                    Acesso aa = (Acesso) SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());
                    if (aa.getEstornar_conta_recebida()) {
                        toEstornarConta();
                    } else {
                        if (!aa.getEstornar_conta_recebida()) {
                            Mensagem.mensagemAlerta("Este usuário não possui permissão para estornar contas!");
                        } else {
                            Mensagem.mensagemAlerta("Senha inválida!");
                        }
                    }
                } catch (IndexOutOfBoundsException io) {
                    Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (pedido.getId_cupom_fiscal() != null) {
                SessaoController.windowsMensagens.warn("Aviso", "Pedidos com cupom fiscal emitido não podem ser estornados!");
            } else {
                SessaoController.windowsMensagens.warn("Aviso", "Somente contas finalizadas podem ser estornadas!");
            }
        }
    }

    /**
     * Asks for confirmation, then hands this controller, the order and the table to
     * EstornarContaController through its static fields. It then opens the reversal window, owned
     * by this one.
     */
    public void toEstornarConta() {
        if (Mensagem.mensagemConfirm("Você confirma o estorno desta conta?", btnConfirmar.getScene().getWindow())) {
            EstornarContaController.carc = this;
            EstornarContaController.pedido = pedido;
            EstornarContaController.mesa = mesa;
            Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/EstornarConta.fxml"), btnConfirmar.getScene().getWindow(), null);
        }
    }

    /**
     * Reverses only this payment. It allows an open order that has received something, or a
     * finalized order without a fiscal cupom. The NFC-e, table and permission rules are the same
     * as in estornarConta.
     */
    @FXML
    private void estornarRecebimento(ActionEvent event) {
        if (SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {
            if (pedido.getSitucao().equals("Finalizado") && pedido.getNfce() != null) {
                Nota_saida ns = (Nota_saida) SessaoController.defaultDao.notaSaidaService.getByID(pedido.getNfce(), new Nota_saida());
                if (ns != null && ns.getSituacao().equalsIgnoreCase("Autorizado o uso da NF-e")) {
                    MetreMessage.dialogAlert("Cancele a NFC-e " + ns.getNumero() + " primerio para poder estornar a conta!\n Acesse OUTRAS FUNÇÕES -> NFC-e!", caixaConferidoController.region, btnConfirmar.getScene().getWindow());
                    return;
                }
            }
        }
        if (mesa.getSituacao().equalsIgnoreCase("Bloqueada")) {
            mesa.setSituacao("Livre");
            mesa.setInativo(Boolean.FALSE);
            SessaoController.defaultDao.mesaService.merge(mesa);
        }
        // Open order with a positive received total: the payment can be reversed while the account
        // is still in progress.
        if (pedido.getSitucao().equals("Aberto") && pedido.getValor_recebido().compareTo(BigDecimal.ZERO) > 0) {
            if (SessaoController.acessoCorrente.getEstornar_conta_recebida()) {
                estornarRecebimentos();
            } else {
                String pass = MetreMessage.dialogPassword("Informe a senha com permissão", null, true);
                if (pass == null || pass.isEmpty()) {
                    return;
                }

                try {
                    Usuario uu = SessaoController.usuariosAdministradores.stream().filter((Usuario u) -> {
                        return u.getSenha().equalsIgnoreCase(pass);
                    }).collect(Collectors.toList()).get(0);

                    Perfil p = (Perfil) SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
                    Acesso aa = (Acesso) SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());
                    if (aa.getEstornar_conta_recebida()) {
                        estornarRecebimentos();
                    } else {
                        if (!aa.getEstornar_conta_recebida()) {
                            Mensagem.mensagemAlerta("Este usuário não possui permissão para estornar contas!");
                        } else {
                            Mensagem.mensagemAlerta("Senha inválida!");
                        }
                    }
                } catch (IndexOutOfBoundsException io) {
                    Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Finalized order without a cupom: the same permission path leads to the payment reversal.
        if (pedido.getSitucao().equals("Finalizado") && pedido.getId_cupom_fiscal() == null) {

            if (SessaoController.acessoCorrente.getEstornar_conta_recebida()) {
                estornarRecebimentos();
            } else {
                String pass = MetreMessage.dialogPassword("Informe a senha com permissão", null, true);
                if (pass == null || pass.isEmpty()) {
                    return;
                }

                try {
                    Usuario uu = SessaoController.usuariosAdministradores.stream().filter((Usuario u) -> {
                        return u.getSenha().equalsIgnoreCase(pass);
                    }).collect(Collectors.toList()).get(0);

                    Perfil p = (Perfil) SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
                    Acesso aa = (Acesso) SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());
                    if (aa.getEstornar_conta_recebida()) {
                        estornarRecebimentos();
                    } else {
                        if (!aa.getEstornar_conta_recebida()) {
                            Mensagem.mensagemAlerta("Este usuário não possui permissão para estornar contas!");
                        } else {
                            Mensagem.mensagemAlerta("Senha inválida!");
                        }
                    }
                } catch (IndexOutOfBoundsException io) {
                    Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            SessaoController.windowsMensagens.warn("Aviso", "Pedidos com cupom fiscal emitido não podem ser estornados!");
        }
    }

    /**
     * Asks for a reason, audits it, lowers the order's received total by this payment and resets
     * the order and table by order type. It then saves, returns the stock, reverses the cash and
     * refreshes the parent. Any exception is printed and shown, and merges already done stay in
     * place.
     */
    private void estornarRecebimentos() {

        String msg = MetreMessage.dialogText("Motivo", "Motivo do Cancelamento", gridActions);
        // A cancelled or blank reason stops the reversal before anything is written.
        if (msg == null || msg.isEmpty() || msg.length() == 0) {
            return;
        }
        try {
            Auditoria a = new Auditoria();
            a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            a.setData(new Date());
            a.setHora(new Date());
            a.setDescricao("Estorno do Recebimento(" + pedido_recebimento.getId_pedido_recebimento() + "). Motivo: " + msg);
            a.setAcao("Estorno de Conta");
            a.setData_corrida(new Date());
            a.setIp(SessaoController.ipMaquina);
            a.setSession_id("Host: " + OUtils.getNamePC());
            SessaoController.defaultDao.auditoriaService.insert(a);

            // For example, 150.00 received, less this payment of 50.00, leaves 100.00.
            pedido.setValor_recebido(pedido.getValor_recebido().subtract(pedido_recebimento.getValor_recebido()));

            pedido.setNum_pedido(null);
            // "M" orders reopen and the table points back to the order with its total. "D" orders
            // return to awaiting check. Every other type is cancelled, with a receipt printed when
            // the company parameter asks for one.
            if (pedido.getTipo_pedido().equalsIgnoreCase("M")) {
                pedido.setSitucao(PedidoStatus.Aberto.getStatus());
                mesa.setSituacao("Aberta");
                mesa.setInativo(Boolean.FALSE);
                mesa.setPedido_corrente(pedido.getId_pedido());
                mesa.setValor_total(pedido.getTotal_pedido());
            } else if (pedido.getTipo_pedido().equalsIgnoreCase("D")) {
                pedido.setSitucao(PedidoStatus.Aguardando_Conferencia.getStatus());
            } else {
                if (SessaoController.parametroEmpresaLogado.getImprimir_ao_cancelar()) {
                    RelatorioUtil.imprimirComprovanteCancelamentoBalcao(pedido, SessaoController.usuarioCorrente, msg);
                }
                pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
            }

            caixa_item.setEstornado(true);
            // When there is no current cost center, the exception is printed and the reversal goes
            // on without one.
            try {
                caixa_item.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception e) {
                e.printStackTrace();
            }

            pedido.setId_empresa(SessaoController.empresaLogada.getId_empresa());

            // Order, table and cash entry are merged before the stock and cash reversals. A
            // failure in those later steps does not undo these merges.
            SessaoController.defaultDao.pedidoService.merge(pedido);
            SessaoController.defaultDao.mesaService.merge(mesa);
            SessaoController.defaultDao.caixaItemService.merge(caixa_item);
            estornarEstoque();
            estornarCaixa(msg);

            caixaConferidoController.refresh();

            Mensagem.mesagemInfo("Recebimento foi estornado com sucesso!", btnConfirmar.getScene().getWindow());

            Modulo.fecharJanela(btnConfirmar.getScene());
        } catch (Exception e) {
            e.printStackTrace();
            Mensagem.mesagemAlerta("Erro inesperado ao estornar conta!", btnConfirmar.getScene().getWindow());
            Mensagem.mensagemException(e, btnConfirmar.getScene());
        }
    }

    /**
     * Returns to stock the quantities sold on this order. It reads the stock movement rows of the
     * order's items from the most recent stock batch. It opens a new batch marked "Estorno de
     * Venda Frente" and, for each row, raises the product's stock and records an "E" movement.
     */
    private void estornarEstoque() {
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item pi where pi.id_pedido = " + pedido.getId_pedido());
        String ids = itens.stream().map(m -> m.getId_pedido_item().toString()).collect(Collectors.joining(","));
        // MAX(id_estoque) limits the rows to the latest batch touching these items, so earlier
        // batches for the same items are not counted again.
        List<Estoque_produto> estoque = SessaoController.defaultDao.estoqueProdutoService.customSelect("Select * from estoque_produto p where p.id_pedido_item in (" + ids + ") AND p.id_estoque = (Select MAX(pp.id_estoque) from estoque_produto pp where pp.id_pedido_item IN (" + ids + "));");

        Estoque e = new Estoque();
        e.setDt_estoque(new Date());
        e.setDt_processamento(new Date());
        e.setStatus(true);
        e.setTipo("Estorno de Venda Frente");
        e.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        e = SessaoController.defaultDao.estoqueService.insert(e);

        for (Estoque_produto iten : estoque) {
            // Raises the product's stock directly by the returned quantity before the movement row
            // is built.
            SessaoController.defaultDao.produtoService.CustomMerge("update produto p set p.estoque = p.estoque+" + iten.getQuantidade() + " where p.id_produto = " + iten.getId_produto());
            // Latest balance of the product among active batches, newest date first and then
            // highest row id, used as the base for the running balance.
            Estoque_produto estoqueAtual = SessaoController.defaultDao.estoqueProdutoService.getByIDCustomQuery("SELECT p.estoque FROM estoque_produto p inner join estoque e on e.id_estoque = p.id_estoque WHERE p.id_produto = " + iten.getId_produto() + " and e.status = 1  ORDER BY  e.dt_estoque DESC,  p.id_estoque_produto DESC LIMIT 1 ;", new Estoque_produto());
            // A failure here is printed and the loop goes on. The product update above has already
            // run for that item.
            try {
                Estoque_produto ep = new Estoque_produto();
                ep.setId_estoque(e.getId_estoque());
                ep.setId_produto(iten.getId_produto());
                ep.setId_setor(iten.getId_setor());
                ep.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
                ep.setQuantidade(iten.getQuantidade());
                ep.setTipo_movimento("E");
                ep.setCusto(iten.getCusto());
                ep.setCusto_medio(iten.getCusto_medio());
                ep.setObservacao("Estorno de Venda Frente");
                // Running balance is the last balance plus the returned quantity. For example, 8
                // plus 2 gives 10.
                ep.setEstoque(estoqueAtual.getEstoque().add(iten.getQuantidade()));
                ep.setDocumento(pedido.getId_pedido().toString());
                ep.setId_pedido_item(iten.getId_pedido_item());
                ep.setCreated_at(new Date());
                SessaoController.defaultDao.estoqueProdutoService.insert(ep);
            } catch (Exception e3) {
                e3.printStackTrace();
            }

        }
    }

    /**
     * Reverses the cash side of the payment. A payment already marked "Devolvido" is skipped,
     * which keeps it from being reversed twice. In order: TEF cancel, adiantamento reversal, Pix
     * reversal, a debit cash entry, deletion of card records, status change and reversal of the
     * receivable.
     */
    private void estornarCaixa(String msg) {
        if (!"Devolvido".equalsIgnoreCase(pedido_recebimento.getStatus())) {
            try {
                // TEF is cancelled only for payments with an acquirer. A null or false result
                // stops the whole cash reversal.
                if (pedido_recebimento.getAdiquirente_tef() != null && pedido_recebimento.getAdiquirente_tef().length() > 0) {

                    Transacao_tef tt = (Transacao_tef) SessaoController.defaultDao.transacaoTefService.getByIDCustomQuery("select * from transacao_tef where numero_controle = '" + pedido_recebimento.getNumero_controle_tef() + "'", new Transacao_tef());
                    Boolean retorno = TefUtil.cancelaTef(tt, null, null);
                    if (retorno == null || !retorno) {
                        return;
                    }
                }
                // Exceptions from the TEF or adiantamento steps are only logged, and the reversal
                // then goes on to Pix.
                AdiantamentoService.estornarAdiantamento(pedido_recebimento);

            } catch (Exception e) {
                System.err.println("O Sistema não conseguiu cancelar a transa\u00c3\u00a7\u00e3o do TEF, por motivos desconhecidos. Verifique o LOG!");
                LogUtils.error(e);

            }
            // A failed Pix reversal stops the method before any cash entry is written.
            if (!Modulo.estornarPix(pedido_recebimento)) {
                return;
            }

            Caixa_item ci = new Caixa_item();
            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());

            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pedido_recebimento.getId_forma_quitacao(), new Forma_quitacao());

            // With no account plan on the method, the company's reversal plan fills in.
            if (fq.getId_plano_contas() == null) {
                fq.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());
            }
            try {
                ci.setId_plano_contas(SessaoController.defaultDao.planosContaService.getByID(fq.getId_plano_contas(), new Plano_contas()).getId_plano_contas());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Debit entry ("D") of type "Estorno" for the full payment value, linked to the order,
            // the method and the payment.
            ci.setHistorico("Estorno do Recebimento " + pedido_recebimento.getId_pedido_recebimento() + " pelo motivo: " + msg);
            ci.setValor(pedido_recebimento.getValor_recebido());
            ci.setTipo_movimento("D");
            ci.setData(new Date());
            ci.setHora(new Date());
            ci.setId_pedido(pedido.getId_pedido());
            ci.setForma_quitacao(fq.getDescricao());
            ci.setId_forma_quitacao(pedido_recebimento.getId_forma_quitacao());
            ci.setId_pedido_recebimento(pedido_recebimento.getId_pedido_recebimento());
            ci.setTipo("Estorno");
            try {
                ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This overrides the plan chosen above, so the entry always carries the company's
            // reversal plan.
            ci.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());

            SessaoController.defaultDao.caixaItemService.insert(ci);

            SessaoController.defaultDao.caixaItemService.CustomMerge("delete from movimento_cartao where id_pedido_recebimento = " + pedido_recebimento.getId_pedido_recebimento());
            SessaoController.defaultDao.caixaItemService.CustomMerge("delete from resultado where id_pedido_recebimento = " + pedido_recebimento.getId_pedido_recebimento());

            // Kept before the payment is saved as "Devolvido", then used to reverse the linked
            // receivable.
            Integer idCtRec = pedido_recebimento.getId_contas_receber();

            pedido_recebimento.setStatus("Devolvido");
            SessaoController.defaultDao.pedidoRecebimentoService.merge(pedido_recebimento);

            if (idCtRec != null) {
                estornarContaController.estornarContasReceber(idCtRec);
            }
        }
    }

    /**
     * Reprints the NFC-e when any nota_saida row exists for the order. Otherwise it emits one from
     * the order's payments, using the last number from the NFC-e parameters, and prints it only if
     * emission succeeds.
     */
    @FXML
    public void imprimirCupom(ActionEvent ae) {
        Boolean notaEmitida = SessaoController.defaultDao.notaSaidaService.CustomQueryInteger("SELECT COUNT(*) FROM nota_saida p WHERE p.num_pedido = " + pedido.getId_pedido()) > 0;
        if (notaEmitida) {
            reimprimirNota();
        } else {
            System.out.println(SessaoController.parametroNFCE);
            List<Pedido_recebimento> recs = (List<Pedido_recebimento>) SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = " + pedido.getId_pedido());
            if (NFCEUtil.EmitirNFCe(pedido, SessaoController.parametroNFCE.getUltimaNFe().toString(), recs, null, true, null, null)) {
                reimprimirNota();
            }
        }
    }

    /**
     * Loads the order's note, reloads the order from the note's order number and builds its
     * printable item list. It fetches the stored XML, writes it to the NFC-e folder as
     * NFCE_<number>.xml when the string does not name an existing file, parses it and prints.
     */
    private void reimprimirNota() {
        Nota_saida ns = (Nota_saida) SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery("SELECT * FROM nota_saida p WHERE p.num_pedido = " + pedido.getId_pedido(), new Nota_saida());
        Pedido p = (Pedido) SessaoController.defaultDao.pedidoService.getByID(Integer.parseInt(ns.getNum_pedido()), new Pedido());

        Pedido_item pi = new Pedido_item();

        List<Pedido_item> itens = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);

        String xmll = (String) SessaoController.defaultDao.xmlService.CustomQueryString("Select xml from xml where id_nota_saida = " + ns.getId_nota_saida());

        if (!new File(xmll).exists()) {
            try {
                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + "NFCE_" + ns.getNumero() + ".xml"), xmll.getBytes());
            } catch (IOException ex) {
                Logger.getLogger(NFCeEmitidasController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        String url = "";

        TNfeProc nfe = null;
        try {
            // A parse failure is printed and leaves nfe null, and printing is still attempted with
            // it.
            nfe = XmlNfeUtil.xmlToObject(xmll, TNfeProc.class);
        } catch (JAXBException ex) {
            ex.printStackTrace();
        }

        try {
            NFCEUtil.ImprimirNFCe(ns.getQr_code(), url, nfe, p, itens, xmll, true, true, null);
        } catch (Exception ex) {
            Logger.getLogger(NFCeEmitidasController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Collects the distinct cash register ids across every cash entry of the order. For example,
     * registers 3, 3 and 5 give {3, 5}, size 2, so the result is true.
     */
    private Boolean validaRecebimentoCaixaDiferente() {
        List<Caixa_item> cis = (List<Caixa_item>) SessaoController.defaultDao.caixaItemService.customSelect("SELECT * FROM caixa_item c where c.id_pedido = " + caixa_item.getId_pedido());
        Set<Integer> idCaixa = new HashSet<>();
        for (Caixa_item item : cis) {
            idCaixa.add(item.getId_caixa());
        }
        return idCaixa.size() > 1;
    }
}
