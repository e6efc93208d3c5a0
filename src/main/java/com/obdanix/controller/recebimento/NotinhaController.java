/*
 * Runs a JavaFX dialog that settles an order on customer credit: the cashier searches for and
 * picks a customer, picks a term or a due date, and on confirming the order is recorded as an open
 * receivable. Callers must fill the static fields (pedido, valor, forma and one of the two parent
 * controllers) before the FXML loads, because initialize reads them at once and the dialog writes
 * results back into them. confirmar then checks the date, the customer and the credit limit. When
 * adiantamentoController is set, the receivable is handed to that controller and the order moves
 * to the final consumer; otherwise a background thread inserts it, prints the promissory note and
 * completes the receipt through fechamentoContaController.
 */
package com.obdanix.controller.recebimento;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Firma;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Prazo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class NotinhaController implements Initializable {

    @FXML
    private Button btnCancelar;
    @FXML
    private Button btnConfirmar;
    @FXML
    private ComboBox<Prazo> choicePrazo;
    @FXML
    private DatePicker dtVencimento;
    @FXML
    private TextField iptCliente;

    @FXML
    private AnchorPane cardalert;

    @FXML
    private AnchorPane cardAcrescimoDesconto;

    @FXML
    private ScrollPane scroll;

    @FXML
    private Label lblValorAcrescimoDesconto;

    @FXML
    private Label lblAcrescimoDesconto;

    @FXML
    private Label lblPercentualAcrescimoDesconto;

    /**
     * Set to true by the first click on confirmar that passes validation; nothing here sets it
     * back to false, so later clicks while the window is open only print a message.
     */
    public Boolean confirm = false;

    /**
     * Supplies the list of terms shown in choicePrazo; each term's day count drives actionPrazo.
     */
    private Prazo prazo = new Prazo();
    
    /**
     * Serializes with an explicit date pattern, so receivables rewritten by
     * geraContasReceberJsonCorreto keep their dates in that text form.
     */
    public Gson gson  = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();

    /**
     * Due date written to the receivable and printed on the note; it starts as the current moment
     * and is replaced only in actionVencimento.
     */
    private Date data = new Date();

    /**
     * Static so the opening screen can hand itself over before the FXML loads; its region,
     * recebimentoEmAndamento, threadLoading and tblItens are all used from here.
     */
    public static FechamentoContaController fechamentoContaController;

    /**
     * When set, confirmar takes the advance path and the receivable is passed to this controller
     * instead of being inserted here; cancelar and confirmar set it back to null.
     */
    public static AdiantamentoController adiantamentoController;

    public static Forma_quitacao forma;

    /**
     * Amount the note is issued for: shown in lblValor, written to the receivable and replaced by
     * the adjusted order total when the payment form carries a percentage.
     */
    public static BigDecimal valor;

    public static Pedido pedido;

    /**
     * Static, so it is cleared in initialize to drop a customer picked in an earlier dialog.
     */
    public static Cliente cliente;
    
    /**
     * Stays zero unless initialize applies the payment form's percentage; confirmar only records
     * it on the order when it is above zero.
     */
    public BigDecimal valorCalculadoAcrescimoDesconto = BigDecimal.ZERO;


    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Shows the parent's region node while this dialog is open; cancelar and confirmar hide or
        // keep it.
        if (fechamentoContaController != null) {
            fechamentoContaController.region.setVisible(true);
        }

        if (fechamentoContaController != null) {
            // In the closing path the payment form always comes from the parent, overwriting
            // whatever the static held.
            forma = fechamentoContaController.forma;
        }

        if (adiantamentoController != null) {
            // In the advance path the order comes from that controller, so setPedido is not needed
            // there.
            pedido = adiantamentoController.pedido;
            adiantamentoController.region.setVisible(true);
        }

        // pedido and SessaoController.mesaCorrente must be non-null here or the dialog fails to
        // open.
        lblPedido.setText("#" + pedido.getId_pedido());
        lblmesa.setText(SessaoController.mesaCorrente.getNumero_mesa());
        lblValor.setText(OUtils.formataParaMoeda(valor));
        
        iptCliente.setText("");
        cliente = null;

        // Defaults the due date to today; the term selection in the deferred block below may
        // replace it.
        dtVencimento.setValue(LocalDate.now());

        // Deferred to the FX queue so the combo and the text field are laid out before the list is
        // filled and focus is requested.
        Platform.runLater(() -> {
            choicePrazo.setItems(prazo.getPrazos());
            // Selects the third term by default, which assumes getPrazos returns at least three
            // entries.
            choicePrazo.getSelectionModel().select(2);

            iptCliente.requestFocus();

            /**
             * Se for um pedido delivery, seta o valor do cliente do laçamento
             * no campo
             */
            if (pedido.getTipo_pedido().equalsIgnoreCase("D") && pedido.getId_cliente() != 1) {
                // For delivery orders whose customer id is not 1, the customer is preloaded and
                // the due date is moved to the order's opening date.
                cliente = SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente());
                iptCliente.setText(cliente.getNome());
                dtVencimento.setValue(OUtils.toLocalDate(pedido.getDt_abertura()));
            }
            
            /**
             * Se for um pedido balcao, seta o valor do cliente do laçamento
             * no campo
             */
            if (pedido.getTipo_pedido().equalsIgnoreCase("B") && pedido.getId_cliente() != 1) {
                cliente = SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente());
                iptCliente.setText(cliente.getNome());
            }
            
            // The form's percentage applies only when the order has no amount received, no
            // discount and no surcharge yet. Example: total 100.00 and 10% gives 100 × (10 / 100)
            // = 10.00, so "A" raises the total to 110.00 and any other code lowers it to 90.00.
            // The division uses DECIMAL32, which keeps seven significant digits.
            if (forma.getPercentual_acrescimo_desconto() != null && forma.getPercentual_acrescimo_desconto().doubleValue() > 0 &&
                pedido.getValor_recebido().doubleValue() <= 0 && pedido.getDesconto().doubleValue() <= 0 && pedido.getAcrescimo().doubleValue() <= 0) {
                valorCalculadoAcrescimoDesconto = pedido.getTotal_pedido().multiply(forma.getPercentual_acrescimo_desconto().divide(new BigDecimal(100), MathContext.DECIMAL32));
                lblValorAcrescimoDesconto.setText(OUtils.formataParaMoeda(valorCalculadoAcrescimoDesconto));
                if (forma.getAcrescimo_desconto().equals("A")) {
                    lblAcrescimoDesconto.setText("Acréscimo da Forma");
                    // The adjusted total is kept only in memory here; confirmar persists it
                    // together with the surcharge or discount.
                    pedido.setTotal_pedido(pedido.getTotal_pedido().add(valorCalculadoAcrescimoDesconto));
                    valor = pedido.getTotal_pedido();
                } else {
                    lblAcrescimoDesconto.setText("Desconto da Forma");
                    pedido.setTotal_pedido(pedido.getTotal_pedido().subtract(valorCalculadoAcrescimoDesconto));
                    valor = pedido.getTotal_pedido();
                }
                // Reuses the currency formatter for the percentage and strips its currency prefix
                // before adding the percent sign.
                lblPercentualAcrescimoDesconto.setText(OUtils.formataParaMoeda(forma.getPercentual_acrescimo_desconto()).replace("R$ ", "")+"%");
                lblValor.setText(OUtils.formataParaMoeda(valor));
            } else {
                // With no percentage applied the adjustment card is hidden and valor stays as the
                // caller set it.
                cardAcrescimoDesconto.setVisible(false);
            }

        });

        // A second deferred block, because the window exists only once the scene is shown.
        Platform.runLater(() -> {
            Stage stage = (Stage) iptCliente.getScene().getWindow();

            // Closing through the window frame clears recebimentoEmAndamento on the parent, as
            // cancelar does, so the parent can start another receipt.
            stage.setOnCloseRequest((WindowEvent event) -> {
                System.out.println("REQUERIU O FECHAMENTO");
                if (fechamentoContaController != null) {
                    fechamentoContaController.recebimentoEmAndamento = false;
                }
            });
        });

    }

    @FXML
    private void cancelar(ActionEvent event) {
        // In the advance path the advance screen is reset and both parent references are nulled,
        // so the next dialog does not inherit them. As a result, the check below only runs when
        // there was no advance controller.
        if (adiantamentoController != null) {
            adiantamentoController.region.setVisible(false);
            adiantamentoController.limpar();
            adiantamentoController.cbFormaRecebimento.setValue(null);
            adiantamentoController.cbFormaRecebimento.hide();

            adiantamentoController = null;
            fechamentoContaController = null;
        }
        if (fechamentoContaController != null) {
            fechamentoContaController.recebimentoEmAndamento = false;
        }
        Modulo.fecharJanela(btnCancelar.getScene());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // Checks run in order: due date, customer, credit limit, then the double-click guard;
        // failing any one returns before anything is saved.
        if (data == null) {
            MetreMessage.dialogAlert("Selecione uma data válida!", null, null);
            return;
        }

        if (cliente == null) {
            // No customer picked: the inline alert card is shown instead of a dialog.
            cardalert.setVisible(true);
            return;
        }
        
        if (!validarCreditoCliente()) return;
        
        if (!confirm) {
            confirm = true;
            
            if (fechamentoContaController != null){
                fechamentoContaController.region.setVisible(true);
            }
            
            btnCancelar.setDisable(true);
            
            if(adiantamentoController != null){
                adiantamentoController.region.setVisible(false);
            }
            
            // Stores the computed adjustment as the order's surcharge or discount. The merge below
            // then saves it with the total already adjusted in initialize, so a later dialog on
            // this order skips the percentage.
            if (valorCalculadoAcrescimoDesconto.doubleValue() > 0 && forma.getPercentual_acrescimo_desconto() != null && forma.getPercentual_acrescimo_desconto().doubleValue() > 0) {                
                if (forma.getAcrescimo_desconto().equals("A")) {
                    pedido.setAcrescimo(valorCalculadoAcrescimoDesconto);
                } else {
                    pedido.setDesconto(valorCalculadoAcrescimoDesconto);
                }
            }
            
            SessaoController.defaultDao.pedidoService.merge(pedido);
            
            // Keeps a reference to the order for printing inside the background thread.
            Pedido ped = pedido;
            
            Contas_receber cr = new Contas_receber();
            
            // Advance path: the receivable is built but not inserted here. It is handed to
            // adiantamentoController.cr and SessaoController.crNfce, with empty card brand, card
            // company and company type, and adicionar does the rest.
            if (adiantamentoController != null){
               System.out.println("ID DO CLIENTE");
               cr.setId_cliente(cliente.getId_cliente());
               cr.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
               cr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
               cr.setDt_documento(new Date());
               cr.setDt_lancamento(new Date());
               cr.setDt_vencimento(data);
               cr.setValor(valor);
               cr.setDesconto(BigDecimal.ZERO);
               cr.setMulta(BigDecimal.ZERO);
               cr.setParcela(1);
               cr.setTotal_parcelas(1);
               cr.setSituacao("Aberto");
               cr.setParcelado(false);
               cr.setId_pedido(pedido.getId_pedido());
               cr.setNum_docto(pedido.getId_pedido().toString());
               // Reloads the customer by id only to put its name in the note.
               cr.setObservacao("Notinha gerada para o cliente " + SessaoController.defaultDao.clienteService.getByID(cr.getId_cliente(), new Cliente()).getNome() + " no dia " + OUtils.formataData(data) + " pelo caixa " + SessaoController.usuarioCorrente.getNome());
               
               adiantamentoController.bandeira = new Bandeira();
               adiantamentoController.administradora = new Administradora();
               adiantamentoController.at = new Administradora_tipo();
               SessaoController.crNfce = cr;
               adiantamentoController.cr = cr;
               
               adiantamentoController.adicionar();
               
               // After the advance is added, the order's customer is switched to the final
               // consumer, first with a direct update and then through the in-memory order merged
               // below.
               SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set id_cliente = "+SessaoController.consumidorFinal.getId_cliente()+" where id_pedido = "+pedido.getId_pedido());
               
               // Clears the statics so the next dialog starts without this advance or customer.
               adiantamentoController = null;
               cliente = null;
               
               if (fechamentoContaController != null) {
                    fechamentoContaController.region.setVisible(true);
                }

                pedido.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
                SessaoController.defaultDao.pedidoService.merge(pedido);
                Modulo.fecharJanela(iptCliente.getScene());
            } else {
                // Closing path: the work runs on a daemon thread so the FX thread stays free. The
                // UI changes inside are posted with runLater, and they target the parent's loading
                // overlay, because this window is already closed when the thread starts.
                fechamentoContaController.threadLoading = new Thread(() -> {
                    Platform.runLater(() -> {
                        if (fechamentoContaController != null) {
                            fechamentoContaController.region.setVisible(true);
                        }
                        fechamentoContaController.lblThread.setText("Recebendo Valores");
                        fechamentoContaController.anchorThread.setVisible(true);
                    });
                    try {
                        cr.setId_pedido(pedido.getId_pedido());
                        cr.setId_cliente(cliente.getId_cliente());
                        cr.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
                        cr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                        cr.setDt_documento(new Date());
                        cr.setDt_lancamento(new Date());
                        cr.setDt_vencimento(data);
                        cr.setValor(valor);
                        cr.setDesconto(BigDecimal.ZERO);
                        cr.setMulta(BigDecimal.ZERO);
                        cr.setParcela(1);
                        cr.setTotal_parcelas(1);
                        cr.setSituacao("Aberto");
                        cr.setParcelado(false);
                        cr.setNum_docto(pedido.getId_pedido().toString());
                        cr.setObservacao("Notinha gerada para o cliente " + cliente.getNome() + " no dia " + OUtils.formataData(data) + " pelo caixa " + SessaoController.usuarioCorrente.getNome());
                        
                        // With no payment form passed in, the first form whose code is 'N' is
                        // loaded.
                        if (forma == null) {
                            forma = SessaoController.defaultDao.formasQuitacaoService.getByIDCustomQuery("select * from forma_quitacao where forma = 'N' limit 1", new Forma_quitacao());
                        }
                        
                        // insert returns the stored record with its id, which the printout,
                        // crNfce, id_contas_receber and Receber all use.
                        Contas_receber cr2 = SessaoController.defaultDao.contasReceberService.insert(cr);

                        imprimirPromissoria(cr2, ped);


                        SessaoController.crNfce = cr2;

                        fechamentoContaController.id_contas_receber = cr2.getId_contas_receber();

                        // The order takes the receivable's customer before Receber is called, so
                        // the customer reloaded in that call is the one just charged.
                        pedido.setId_cliente(cr2.getId_cliente());
                        SessaoController.defaultDao.pedidoService.merge(pedido);

                        // Records the receipt for the receivable's full value with zero extra
                        // amount and blank texts, as a complete receipt tied to cr2, then
                        // finalizarPedido closes the order.
                        fechamentoContaController.Receber(SessaoController.mesaCorrente, pedido, forma, cr2.getValor(),
                                BigDecimal.ZERO, "", "", SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()),
                                new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), cr2,
                                new Adiantamento(), "Completo", null, null);

                        fechamentoContaController.finalizarPedido();
                        
                        Platform.runLater(() -> {
                            fechamentoContaController.anchorThread.setVisible(false);
                        });
                        
                    } catch (Exception e) {
                        // Any failure is only printed. The overlay is hidden both here and in
                        // finally, so it disappears on every path.
                        e.printStackTrace();
                        Platform.runLater(() -> {
                            fechamentoContaController.anchorThread.setVisible(false);
                        });
                    }finally{
                        Platform.runLater(() -> {
                            fechamentoContaController.anchorThread.setVisible(false);
                        });
                    }

                });
                
                // The window closes before the thread starts; the thread's work does not depend on
                // this window.
                Modulo.fecharJanela(btnCancelar.getScene());
                
                // Daemon status keeps the receipt thread from holding the JVM open on exit.
                fechamentoContaController.threadLoading.setDaemon(true);
                fechamentoContaController.threadLoading.start();
            }
        }else{
            System.out.println("VALIDOU PARA PODER CLICAR CONFIRMAR DUAS VEZES ENQUANTO A JANELA ESTIVER ABERTA");
        }
    }

    /**
     * Metodo responsavel por gerar Json para retornar ao pedido, no livro de
     * recebimentos das contas a receber o seu valores corretos :)!
     * @param recebimento
     * @throws com.google.gson.JsonSyntaxException
     */
    private void geraContasReceberJsonCorreto(Pedido_recebimento recebimento) throws JsonSyntaxException {
        // Skips null, empty and "{}" payloads. Example: num_docto "512" on receipt 7 becomes
        // "512-7". The payload is read with OUtils.gson and written back with this class's
        // date-formatted gson, then merged.
        if (recebimento.getContas_receber_json() != null && !recebimento.getContas_receber_json().isEmpty() && !recebimento.getContas_receber_json().equals("{}")) {
            System.out.println("JSON: " + recebimento.getContas_receber_json());
            Contas_receber cr = OUtils.gson.fromJson(recebimento.getContas_receber_json(), Contas_receber.class);
            cr.setNum_docto(cr.getNum_docto() + "-" + recebimento.getId_pedido_recebimento());
            recebimento.setContas_receber_json(gson.toJson(cr));
            SessaoController.defaultDao.pedidoRecebimentoService.mergenoreturn(recebimento);
        }
    }

    /**
     * Metodo responsável por imprimir o comprovante da promissoria selecionada
     * @param cr
     * @param pedido
     */
    public void imprimirPromissoria(Contas_receber cr, Pedido pedido) {
        // The operator printed is the owner of the current cash register, which can differ from
        // usuarioCorrente.
        Usuario usuarioPedido = SessaoController.defaultDao.usuarioService.getByID(SessaoController.caixaCorrente.getId_usuario(), new Usuario());
        Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
        Cliente cliente = SessaoController.defaultDao.clienteService.getByID(cr.getId_cliente(), new Cliente());
        // Customer discount is the sum of the items' unit discounts plus the order discount; for
        // example 2.00 + 1.50 on items and 5.00 on the order gives 8.50. It goes into the map only
        // when it is above zero.
        BigDecimal descontoCliente = SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("SELECT SUM(desconto_unitario) FROM pedido_item WHERE id_pedido = " + pedido.getId_pedido()).add(pedido.getDesconto());

        Map map = new HashMap<>();
        map.put("via", "1ª");
        map.put("pedido", pedido.getId_pedido().toString());
        // The table or tab number is filled in only for orders of type "M".
        if (pedido.getTipo_pedido().equals("M")) {
            map.put("conta", mesa == null ? "" : mesa.getNumero_mesa());
        }
        map.put("vencimento", cr.getDt_vencimento());
        map.put("valor", cr.getValor());
        map.put("cr", cr.getId_contas_receber());
        map.put("cnpj", SessaoController.empresaLogada.getCnpj());
        map.put("cliente", cliente.getNome());
        map.put("cgccpf", (cliente.getCgcpf() != null && !cliente.getCgcpf().isEmpty()) ? cliente.getCgcpf() : "");
        map.put("emitente", SessaoController.empresaLogada.getNome_fantasia());
        map.put("fone", SessaoController.empresaLogada.getTelefone());
        // Both amounts are cut to two decimals before comparing. Example: a receivable of 49.999
        // becomes 49.99 against a total of 50.00, so the partial-note warning is printed.
        map.put("aviso", cr.getValor().setScale(2, RoundingMode.DOWN).doubleValue() != pedido.getTotal_pedido().setScale(2, RoundingMode.DOWN).doubleValue() ? "Notinha parcial do pedido " + pedido.getId_pedido() + " - Total: " + pedido.getTotal_pedido() : "Obrigado e volte sempre!");

        map.put("operador", usuarioPedido.getNome());
        
        if (descontoCliente != null && descontoCliente.doubleValue() > 0){
            map.put("descontoCliente", descontoCliente);
        }
                
        System.out.println("MAP");

        try {
            
            // Printer type "1" prints plain text through montaContent. Any other type fills the
            // Jasper report with the parent's item table, and a second copy is printed when the
            // company parameter asks for it.
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                
                if (SessaoController.parametroEmpresaLogado.getImprime_segunda_via_promissoria()){
                    montaContent(pedido, cr.getValor(), cliente, "1");
                    montaContent(pedido, cr.getValor(), cliente, "2");
                }else{
                    montaContent(pedido, cr.getValor(), cliente, "1");
                }

            } else {
                RelatorioUtil.imprimir(map, fechamentoContaController.tblItens.getItems(), "COMPROVANTE_PROMISSORIA.jasper");
                
                if (SessaoController.parametroEmpresaLogado.getImprime_segunda_via_promissoria()){
                    // The same map is reused with only the copy label changed for the second copy.
                    map.put("via", "2ª");
                    RelatorioUtil.imprimir(map, fechamentoContaController.tblItens.getItems(), "COMPROVANTE_PROMISSORIA.jasper");
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Mensagem.mesagemAlerta("Atenção a impressora padrão não está configurada!", btnConfirmar.getScene().getWindow());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void montaContent(Pedido pedido, BigDecimal valor, Cliente cliente, String via) {
        // Columns: quantity left-aligned in 5, product left-aligned in 19, unit price and total
        // right-aligned in 7 each.
        String format = "%1$-5s %2$-19s %3$7s %4$7s\n";
            StringBuilder c = new StringBuilder();
            c.append("PROMISSORIA                   ").append(via).append(" VIA").append("\n");
            c.append("==========================================");
            c.append("Emissao    : ").append(OUtils.formataDataTime(pedido.getDt_abertura())).append("\n");
            // The due date comes from the dialog's data field, not from the receivable passed in.
            c.append("Vencimento : ").append(OUtils.formataData(data)).append("\n");
            c.append("Valor      : ").append(OUtils.formataParaMoeda(valor)).append("\n");
            c.append("==========================================");
            Integer numPedido = pedido.getId_pedido();

            // Delivery orders show their sequential number instead of the id when the company uses
            // sequential delivery numbering and the number is set.
            if (pedido.getTipo_pedido().equals("D") && SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() && pedido.getNumero_pedido() != null) {
                numPedido = pedido.getNumero_pedido();
            }

            c.append("Pedido: ").append(numPedido.toString())
                    .append("\t").append("Conta: ")
                    .append(SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()).getNumero_mesa())
                    .append("\n");
            c.append("==========================================");
            c.append("Cliente:  ").append(OUtils.retiraCaracteresEspeciais(cliente.getNome())).append("\n");

            if (cliente.getTelefone() != null && cliente.getTelefone().length() > 0) {
                c.append("Fone:     ").append(cliente.getTelefone()).append("\n");
            }

            if (cliente.getCgcpf() != null && cliente.getCgcpf().length() > 0) {
                c.append("CPF/CNPJ: ").append(cliente.getCgcpf()).append("\n");
            }
            c.append("==========================================");
            c.append("Emitente: ").append(SessaoController.empresaLogada.getNome_fantasia()).append("\n");
            c.append("Telefone: ").append(SessaoController.empresaLogada.getTelefone()).append("\n");

            c.append("==========================================");

            c.append("\n");
            c.append("Itens").append("\n");

            c.append(String.format(format, "QNT", "PRODUTO", "UNIT", "TOTAL"));

            for (Pedido_item pi : fechamentoContaController.tblItens.getItems()) {
                // Product names have accents removed, are upper-cased and are cut to 18 characters
                // to fit the 19-wide column; totals are rounded half-up to two decimals.
                c.append(String.format(format, pi.getQuantidade(), OUtils.maxLength(18, OUtils.removeAcentos(pi.getProduto()).toUpperCase()), pi.getPreco(), pi.getTotal().setScale(2, RoundingMode.HALF_UP)));
            }

            c.append("\n");
            c.append("==========================================");

            c.append("\n");
            // Marks the note as partial when the amount charged is below the order total.
            if (valor.doubleValue() < pedido.getTotal_pedido().doubleValue()) {
                c.append("Notinha parcial do pedido ").append(pedido.getId_pedido());
            }
            c.append("\n");
            c.append("\n");

            c.append("==========================================");
            c.append("\n");

            c.append("Atendente:     ").append(SessaoController.usuarioCorrente.getNome()).append("\n");
            // The whole text has accents removed once more before it is sent to the default
            // printer.
            ComprovantesFactory.comprovanteCustom(OUtils.removeAcentos(c.toString()), SessaoController.impressoraPadrao.getImpressora());
    }
    
    @FXML
    private void actionPrazo(ActionEvent event) {
        // Example: a 30-day term moves the picker to 30 days after now; data itself changes only
        // through actionVencimento.
        Integer dias = choicePrazo.getValue().getDia();

        Date corrente = new Date();
        Date dataPrevista = new Date();

        dataPrevista = OUtils.addDia(corrente, dias);

        dtVencimento.setValue(DataUtil.asLocalDate(dataPrevista));

    }

    @FXML
    private void actionVencimento(ActionEvent event) {
        // Keeps data in step with the picker; confirmar and the printout read data, not the
        // picker.
        data = DataUtil.asDate(dtVencimento.getValue());
    
    }
    
    /**
     * Card que cria cada item de resultado da pesquisa de clientes. Possiu a as
     * informações do cliente (Nome), e possuí tambem um ID, uma caixa do lado
     * com o id do cliente e o ao clicar no mesmo ele é selecionado como cliente
     * do recebimento.
     *
     * @param cliente
     * @return
     */
    public HBox criarCardResult(Cliente cliente) {
        HBox card = new HBox();
        // Blocked or inactive customers get a yellowish border and a " - BLOQUEADO" suffix; they
        // are still listed but cannot be selected.
        if (cliente.getBloqueado() || cliente.getInativo()) {
            card.setStyle("-fx-border-width:  0 0 1 0; -fx-border-color: #fff1ac; -fx-max-height: 70;");
        } else {
            card.setStyle("-fx-border-width:  0 0 1 0; -fx-border-color: #ccc; -fx-max-height: 70;");
        }
        setCache(card);

        VBox firstColumn = new VBox();
        setCache(firstColumn);
        firstColumn.setCacheHint(CacheHint.SPEED);
        firstColumn.setPadding(new Insets(5, 5, 5, 5));

        Label nome = new Label(cliente.getNome());

        if (cliente.getBloqueado() || cliente.getInativo()) {
            nome.setText(nome.getText() + " - BLOQUEADO");
        } else {
            card.setStyle("-fx-border-width:  0 0 1 0; -fx-border-color: #ccc; -fx-max-height: 70;");
        }
        nome.setCache(true);
        nome.setCacheHint(CacheHint.SPEED);
        nome.setFont(Font.font(13));
        nome.setStyle("-fx-font-weight: bold");
        setCache(nome);
        firstColumn.getChildren().add(nome);
        // Each card with a firm does one extra lookup for the firm description.
        if (cliente.getId_firma() != null) {
            String firma = SessaoController.defaultDao.firmaSevice.getByID(cliente.getId_firma(), new Firma()).getDescricao();
            Label _firma = new Label(firma);
            _firma.setStyle("-fx-font-size: 10px; -fx-background-color:   #4CAF50; -fx-text-fill: white; -fx-fill: white;  -fx-background-radius: 20px; -fx-border-radius: 20px; -fx-padding: 5px 10px 5px 10px;");
            firstColumn.getChildren().add(_firma);
        }
        if (cliente.getCgcpf() != null && !cliente.getCgcpf().isEmpty()) {
            Label cpf = new Label(cliente.getCgcpf());
            cpf.setOpacity(.7);
            setCache(cpf);
            firstColumn.getChildren().add(cpf);
        }
        // In pesquisarPorNome's query this column holds the firm description, not a company name.
        if (cliente.getRazao_social() != null && !cliente.getRazao_social().isEmpty()) {
            Label raz = new Label(cliente.getRazao_social());
            raz.setOpacity(.7);
            setCache(raz);
            firstColumn.getChildren().add(raz);
        }
        
        // A limit of zero or less is shown as unlimited, matching validarCreditoCliente, which
        // skips the check unless the limit is above 0.01.
        Label limite = new Label("Limite Crédito: "+(cliente.getLimite_credito().doubleValue() > 0 ? OUtils.formataParaMoeda(cliente.getLimite_credito()) : "Ilimitado"));
        limite.setOpacity(.7);
        setCache(limite);
        firstColumn.getChildren().add(limite);
        
        HBox.setHgrow(firstColumn, Priority.ALWAYS);
        card.getChildren().add(firstColumn);

        Label codigo = new Label("#" + cliente.getId_cliente());
        codigo.setPrefWidth(65);
        codigo.setPrefHeight(88);
        codigo.setStyle("-fx-background-color: #ddd; -fx-font-weight: bold");
        codigo.setAlignment(Pos.CENTER);
        setCache(codigo);

        card.getChildren().add(codigo);
        // Child 1 is the id label, because firstColumn was added first; hovering restyles both the
        // card and that label.
        card.hoverProperty().addListener((ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
            if ((boolean) newValue) {
                card.setStyle("-fx-border-width:  0 0 2 0; -fx-border-color:  #03A9F4; -fx-max-height: 70;");
                ((Label) card.getChildren().get(1)).setStyle("-fx-background-color: #03A9F4; -fx-font-weight: bold");
            } else {
                card.setStyle("-fx-border-width:  0 0 1 0; -fx-border-color: #ccc; -fx-max-height: 70;");
                ((Label) card.getChildren().get(1)).setStyle("-fx-background-color: #ddd; -fx-font-weight: bold");
            }
        });
        card.setOnMouseClicked((event) -> {
            // A click on an active customer selects it and hides the search and alert panels; a
            // blocked or inactive one raises an alert and clears the selection.
            if (!cliente.getBloqueado() && !cliente.getInativo()) {
                this.cliente = cliente;
                iptCliente.setText(this.cliente.getNome());
                paneSearch.setVisible(false);
                cardalert.setVisible(false);
            } else {
                Platform.runLater(() -> {
                    MetreMessage.dialogAlert("Cliente está bloqueado!", null, iptCliente.getScene().getWindow());
                    iptCliente.setText("");
                    this.cliente = null;
                });
            }
        });
        return card;
    }

    private boolean validarCreditoCliente(){
        // Exposure is open and overdue receivables, plus credit-note receipts in open cash
        // registers, plus what is left of this order (total minus received). Example: limit 500,
        // open 300, register 50, remaining 180 gives 530 > 500, so the sale is refused. Within the
        // limit, any overdue receivable still refuses it.
        if (cliente.getLimite_credito().doubleValue() > 0.01){
            BigDecimal totalAberto = SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("select ifnull(sum(valor),0) total from contas_receber where id_cliente = "+cliente.getId_cliente()+" and situacao in ('Aberto','Vencido') ");
            BigDecimal totalRecebidoCaixa = SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("select ifnull(sum(ci.valor),0) total from caixa_item ci,caixa c, forma_quitacao fq where ci.id_forma_quitacao = fq.id_forma_quitacao and ci.id_cliente = "+cliente.getId_cliente()+" and fq.forma = 'N' and c.id_caixa = ci.id_caixa and c.situacao = 'Aberto'");
            BigDecimal totalRecebendo = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
            BigDecimal creditoAberto = totalAberto.add(totalRecebidoCaixa).add(totalRecebendo);
            Integer contasReceberVencidas = SessaoController.defaultDao.contasReceberService.CustomQueryInteger("select count(*) from contas_receber where situacao = 'Vencido' and id_cliente = "+cliente.getId_cliente());
            if (creditoAberto.doubleValue() > cliente.getLimite_credito().doubleValue()){
                Platform.runLater(() -> MetreMessage.dialogAlert("O Cliente "+cliente.getNome()+" não possui limite para quitar esta conta!\n\nEle possui "+totalAberto.doubleValue()+" em aberto!\nAtingiu o limite "+creditoAberto.doubleValue()+" em aberto!\nO limite é de "+OUtils.formataParaMoeda(cliente.getLimite_credito())+".\n\nO limite de crédito não pode ser excedido com esta conta!", null, iptCliente.getScene().getWindow()));
                return false;
            }else{
                if (contasReceberVencidas.intValue() > 0){ 
                    Platform.runLater(() -> MetreMessage.dialogAlert("O Cliente "+cliente.getNome()+" possui "+contasReceberVencidas+" conta(s) vencida(s)!", null, iptCliente.getScene().getWindow()));
                    return false;
                }
            }
            return true;
        }
        // Customers with a limit at or below 0.01 pass without any query.
        return true;
    }
    
    /**
     * Ativa o cache no node informado.
     *
     * @param n
     */
    public void setCache(Node n) {
        n.setCache(true);
        n.setCacheHint(CacheHint.SPEED);
    }

    /**
     * Função responsável pela pesquisa dos clientes!
     *
     * @param event
     */
    @FXML
    public void pesquisarPorNome(KeyEvent event) {
        // Escape only hides the results panel; the typed text stays.
        if (event.getCode() == KeyCode.ESCAPE && paneSearch.isVisible()) {
            paneSearch.setVisible(false);
        }

        // Enter with text runs the search: previous cards are removed, and up to 50 customers
        // whose name or document contains the text, with cartao equal to 0, are listed. Then
        // noresult is toggled and the list scrolls to the top.
        if (event.getCode() == KeyCode.ENTER && iptCliente.getText() != null && iptCliente.getText().length() > 0) {
            System.out.println("SEARCH");

            boxResults.getChildren().clear();

            // escapa o texto digitado antes de montar a consulta
            String termo = iptCliente.getText().replace("\\", "\\\\").replace("'", "''");

            List<Cliente> clientes = SessaoController.defaultDao.clienteService.customSelect("Select c.id_cliente, c.nome, c.inativo, c.bloqueado, c.cgcpf, c.limite_credito, IFNULL((SELECT f.descricao FROM firma f WHERE f.id_firma = c.id_firma),'') razao_social from cliente c where (c.nome like '%" + termo + "%' or c.cgcpf like '%" + termo + "%' ) and c.cartao = 0  limit 50");

            System.out.println("ADD " + clientes.size());

            for (Cliente c : clientes) {
                boxResults.getChildren().add(criarCardResult(c));
            }

            if (clientes.size() == 0) {
                noresult.setVisible(true);
            } else {
                noresult.setVisible(false);
            }

            paneSearch.setVisible(true);

            scroll.setVvalue(0);
        }
    }

    @FXML
    private AnchorPane paneSearch;

    @FXML
    private VBox boxResults;

    @FXML
    private VBox noresult;

    @FXML
    private Label lblValor;

    @FXML
    private Label lblmesa;

    @FXML
    private Label lblPedido;
    
    /**
     * Reloads the order from the database by id, so initialize works on stored values rather than
     * the caller's copy, and makes it the session's current order.
     */
    public static void setPedido(Pedido pedidox){
        pedido = SessaoController.defaultDao.pedidoService.getByID(pedidox.getId_pedido(), new Pedido());
        SessaoController.pedidoCorrente = pedido;
    }
}
