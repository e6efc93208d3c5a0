package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallato.ws.ErroDTO;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.recebimento.AdministradoraCartaoController;
import com.obdanix.controller.recebimento.CaixaRecebimentoController;
import com.obdanix.controller.recebimento.ChequeController;
import com.obdanix.controller.recebimento.ColaboradorController;
import com.obdanix.controller.recebimento.CortesiaController;
import com.obdanix.controller.recebimento.NotinhaController;
import com.obdanix.controller.recebimento.RecebimentoCreditoController;
import com.obdanix.controller.recebimento.RecebimentoCustomController;
import com.obdanix.controller.recebimento.RecebimentoTEFController;
import com.obdanix.controller.recebimento.ShipayPixController;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.SenhaBalcao;
import com.obdanix.view.FechamentoContaEstoqueAnother;
import java.math.BigDecimal;
import java.util.Date;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.Region;
import javafx.stage.Window;

public class FechamentoContaController implements Initializable {

    public Mesa mesaReceber;
    public Pedido pedido;
    public Cliente cliente;
    public String situacao = "";
    SenhaBalcao sb = new SenhaBalcao();
    FechamentoContaEstoqueAnother ffv;

    public Window window;
    /**
     * This date pattern is the one used to read advance JSON stored on receipts.
     */
    public Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();

    @FXML
    public Region region;
    /**
     * Static, so the flag is shared by every instance and by the payment screens that read it.
     */
    public static Boolean recebimentoEmAndamento = false;


    /**
     * Dispatches a payment by the form's code. Each branch fills the target screen's static fields
     * before opening its window, because those screens read that static state when they load.
     * recebimentoEmAndamento is set before each window opens.
     */
    public void acaoRecebimento(Forma_quitacao f) {
        if (validarPedidoRecebido()) return;
        if (validarPedidoRecebido(pedido)) return;
        if (validarPedidoLocalizado()) return;
        // The order is reloaded so the value received reflects earlier partial payments. The
        // session's current order is pointed at the reloaded copy.
        pedido = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
        SessaoController.pedidoCorrente = pedido;

        switch (f.getForma()) {
            case "PIX":
                // Shipay PIX opens its own window. This block does not end the case, so the
                // pixConfig check below still runs afterwards.
                if (SessaoController.shipayConfig != null && SessaoController.shipayConfig.getHabilitado()) {
                    ShipayPixController.pedido = pedido;
                    ShipayPixController.fechamentoContaController = this;
                    ShipayPixController.formaQuitacao = f;
                    ShipayPixController.mesa = mesaReceber;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ShipayPix.fxml"), window, region);
                }

                if (SessaoController.pixConfig.getHabilitado()) {
                    RecebimentoPixController.fechamentoContaController = this;
                    RecebimentoPixController.fechamentoContaController = this;
                    RecebimentoPixController.f = f;
                    RecebimentoPixController.pedido = pedido;
                    RecebimentoPixController.mesaReceber = mesaReceber;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/RecebimentoPixFXML.fxml"), window, region);
                } else {
                    RecebimentoCustomController.fechamentoContaController = this;
                    RecebimentoCustomController.fechamentoContaController = this;
                    RecebimentoCustomController.f = f;
                    RecebimentoCustomController.pedido = pedido;
                    RecebimentoCustomController.mesaReceber = mesaReceber;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchorTransparent(this.getClass().getResource("/fxml/RecebimentoCustomFXML.fxml"), window, region);
                }
                break;
            case "D":
                CaixaRecebimentoController.fechamentoContaController = this;
                CaixaRecebimentoController.f = f;
                CaixaRecebimentoController.mesaReceber = mesaReceber;
                CaixaRecebimentoController.pedido = pedido;
                recebimentoEmAndamento = true;
                Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/CaixaRecebimentoFXML.fxml"), window, region);
                break;
            case "CD":
            case "CC":
                // Integrated TEF is used only in production with network access and TEF enabled.
                // "Cappta" goes to the TEF screen and "Elgin" to the active TEF screen. Any other
                // case falls back to manual card entry.
                if (SessaoController.tef != null && SessaoController.tipoSistema.equals("Produção") && OUtils.netIsAvailable() && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class) && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class) && SessaoController.iniTef.get("Configuracao", "tipoTef", String.class).equalsIgnoreCase("Cappta")) {

                    RecebimentoTEFController.fc = this;
                    RecebimentoTEFController.forma = f;
                    RecebimentoTEFController.pedido = pedido;
                    RecebimentoTEFController.mesa = mesaReceber;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/RecebimentoTefFXML.fxml"), window, region);
                } else if (SessaoController.tef != null && SessaoController.tipoSistema.equals("Produção") && OUtils.netIsAvailable() && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class) && SessaoController.iniTef.get("Configuracao", "tipoTef", String.class).equalsIgnoreCase("Elgin")) {
                    RecebimentoTefAtivoController.fechamentoContaController = this;
                    RecebimentoTefAtivoController.f = f;
                    RecebimentoTefAtivoController.standAlone = false;
                    RecebimentoTefAtivoController.pedido = pedido;
                    RecebimentoTefAtivoController.mesaReceber = mesaReceber;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchorTransparentController(getClass().getResource("/fxml/RecebimentoTefAtivoFXML.fxml"), window, region);
                } else {
                    AdministradoraCartaoController.fechamentoContaController = this;
                    AdministradoraCartaoController.forma = f;
                    AdministradoraCartaoController.mesa = mesaReceber;
                    AdministradoraCartaoController.pedido = pedido;
                    // The amount offered is what is still owed. For example, a total of 150.00
                    // with 50.00 already received gives 100.00.
                    AdministradoraCartaoController.valor = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/AdministradoraCartaoFXML.fxml"), window, region);
                }
                break;
            case "CO":
                CortesiaController.fechamentoContaController = this;
                CortesiaController.f = f;
                CortesiaController.mesaReceber = mesaReceber;
                CortesiaController.pedido = pedido;
                recebimentoEmAndamento = true;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CortesiaFXML.fxml"), window, region);
                break;
            case "CH":
                ChequeController.valor = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                ChequeController.valorPedido = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                ChequeController.pedido = pedido;
                ChequeController.forma = f;
                // A cheque for the generic "CONSUMIDOR FINAL" client first opens client selection
                // with situacao "2". Only a named client goes straight to the cheque screen.
                if (SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()).getNome().equals("CONSUMIDOR FINAL")) {
                    this.situacao = "2";
                    ClienteController.type = "2";
                    ClienteController.fechamentoContaController = this;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ClienteFXML.fxml"), window, region);
                } else {
                    ChequeController.fechamentoContaController = this;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ChequeFXML.fxml"), window, region);
                }
                break;
            case "CR":
                RecebimentoCreditoController.fechamentoContaController = this;
                RecebimentoCreditoController.forma_quitacao = f;
                RecebimentoCreditoController.mesa = mesaReceber;
                RecebimentoCreditoController.pedido = pedido;
                RecebimentoCreditoController.valor = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                recebimentoEmAndamento = true;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/RecebimentoCreditoFXML.fxml"), window, region);
                break;
            case "N":


                NotinhaController.forma = f;
                NotinhaController.setPedido(pedido);
                NotinhaController.valor = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                NotinhaController.fechamentoContaController = this;
                recebimentoEmAndamento = true;
                // When the company requires a CPF for credit sales and the client has none, the
                // order is moved back to the final-consumer client, saved, and no payment window
                // opens. recebimentoEmAndamento has already been set to true at this point.
                if (SessaoController.parametroEmpresaLogado.getObrigar_cpf_vendas_prazo() == true) {
                    if (cliente.getCgcpf() == null || cliente.getCgcpf().trim().isEmpty()) {
                        MetreMessage.dialogAlert("Informe o CPF no cadastro do Cliente para poder vender na forma À Prazo!", region, window);
                        pedido.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
                        SessaoController.defaultDao.pedidoService.merge(pedido);
                        return;
                    } else {
                        Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/NotinhaFXML.fxml"), window, region);
                    }
                } else {
                    Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/NotinhaFXML.fxml"), window, region);
                }

                break;
            case "V":
                ColaboradorController.fechamentoContaController = this;
                ColaboradorController.valor = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                ColaboradorController.forma = f;
                ColaboradorController.pedido = pedido;
                ColaboradorController.mesa = mesaReceber;
                recebimentoEmAndamento = true;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ValesProdutosColaboradoresFXML.fxml"), window, region);
                break;
            default:
                RecebimentoCustomController.fechamentoContaController = this;
                RecebimentoCustomController.fechamentoContaController = this;
                RecebimentoCustomController.f = f;
                RecebimentoCustomController.pedido = pedido;
                RecebimentoCustomController.mesaReceber = mesaReceber;
                recebimentoEmAndamento = true;
                Modulo.novaJanelaAnchorTransparent(this.getClass().getResource("/fxml/RecebimentoCustomFXML.fxml"), window, region);
                break;
        }
    }

    /**
     * Resets the session after a payment. The current table becomes an empty Mesa rather than
     * null, while the other session fields are nulled.
     */
    public void cleanSession() {
        SessaoController.mesaCorrente = new Mesa();
        SessaoController.mesaDestino = null;
        SessaoController.pedidoCorrente = null;
        SessaoController.pedido_temporario = null;
        SessaoController.itensTemporarios = null;
    }

    public void ReceberVale(Mesa mesa, Pedido pedido, Forma_quitacao forma, BigDecimal valor, String colaborador, Adiantamento adiantamento, String tipo) {
        Pedido_recebimento recebimento = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor, colaborador, "", forma.getId_forma_quitacao(), new Gson().toJson(adiantamento), SessaoController.empresaLogada);
    }

    /**
     * Posts a received payment as a credit ("C") cash item on the current cash register. The
     * history text depends on the order type: "B" counter, "D" delivery, anything else table.
     */
    public void lancarCaixa(Pedido_recebimento pr, String obs) {
        try {

            Caixa_item item = new Caixa_item();
            // The cost centre is optional. If it cannot be read, the item is posted without one.
            try {
                item.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception ex) {
            }
            item.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            StringBuilder sb = new StringBuilder();
            Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(pr.getId_pedido(), new Pedido());
            Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
            if (pedido.getTipo_pedido().equals("B")) {
                sb.append("Recebimento do Balcão ");
            } else if (pedido.getTipo_pedido().equals("D")) {
                sb.append("Recebimento do Delivery para o cliente ").append(pedido.getNome()).append(", ");
            } else {
                sb.append("Recebimento da conta/mesa ").append(mesa.getNumero_mesa()).append(" ");
            }
            sb.append("recebido na forma de ").append(SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao()).getDescricao()).append(" no valor de ").append(OUtils.formataParaMoeda(pr.getValor_recebido()));
            if (pr.getNome_cliente() != null && !pr.getNome_cliente().isEmpty()) {
                sb.append(" para o cliente ").append(pr.getNome_cliente());
            }

            item.setId_pedido(pedido.getId_pedido());
            // A non-empty note is appended to the generated history after " / ".
            if (obs != null && !obs.isEmpty()) {
                item.setHistorico(sb.toString() + " / " + obs);
            } else {
                item.setHistorico(sb.toString());
            }

            item.setValor(pr.getValor_recebido());
            item.setTipo_movimento("C");

            // With retroactive cash enabled, the entry is dated on the open cash day instead of
            // today. The hora field always takes the current time.
            if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo() == true) {
                item.setData(SessaoController.caixaCorrente.getDt_caixa());
            } else {
                item.setData(new Date());
            }

            item.setHora(new Date());
            item.setId_pedido_recebimento(pr.getId_pedido_recebimento());
            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
            item.setForma_quitacao(fq.getDescricao());

            // The ledger account comes from the payment form by default. A received receipt whose
            // advance JSON mentions "Colaborador" overrides it with the company's
            // collaborator-advance account.
            item.setId_plano_contas(fq.getId_plano_contas()); //adiantamento de colaborador usa o plano de contas definido nos parâmetros
            if (pr.getStatus().equalsIgnoreCase("Recebido") && pr.getAdiantamento_json() != null && pr.getAdiantamento_json().contains("\"Colaborador\"")) {
                item.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador());
            }

            item.setId_pedido(pedido.getId_pedido());
            item.setId_cliente(pr.getId_cliente());

            item.setId_forma_quitacao(pr.getId_forma_quitacao());
            item.setId_pedido_recebimento(pr.getId_pedido_recebimento());
            item.setTipo("Recebimento");
            item.setRecebimento_encerramento_conta(false);

            // Closing the account happens at most once per order. It counts non-reversed caixa
            // items already flagged as closing for this order, and a zero count means none exists
            // yet.
            Boolean NaoHouveUmEncerramentoNoPedido = SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from caixa_item c where c.id_pedido = " + pr.getId_pedido() + " and c.recebimento_encerramento_conta = 1 and c.estornado = 0") == 0;
            // This runs only when the order is fully paid and has not been closed before. Then
            // this item becomes the closing entry, stock is lowered and cost is computed. For
            // example, with total 100.00 and received 100.00, and no earlier closing, stock is
            // lowered here. Compared as double, so tiny rounding gaps could matter.
            if (pedido.getValor_recebido().doubleValue() >= pedido.getTotal_pedido().doubleValue() && NaoHouveUmEncerramentoNoPedido) {
                item.setRecebimento_encerramento_conta(true);
                // The stock helper is created lazily once and reused for later receipts on this
                // controller.
                if (ffv == null) {
                    ffv = new FechamentoContaEstoqueAnother("local");
                }

                ffv.baixarEstoque(pedido);
                SessaoController.defaultDao.pedidoDao.calcularCusto(pedido.getId_pedido());
            }

            // An advance stored as JSON on the receipt is parsed with this controller's gson. Its
            // date format must match the one used when the JSON was written.
            if (pr.getAdiantamento_json() != null) {
                Adiantamento ad = gson.fromJson(pr.getAdiantamento_json(), Adiantamento.class);

                // Only an advance that already has an id is linked. The caixa item, the advance
                // and the receipt then point at each other, and the collaborator's current credit
                // grows by the advance value.
                if (ad.getId_adiantamento() != null) {
                    item.setId_adiantamento(ad.getId_adiantamento());
                    ad.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                    pr.setId_adiantamento(ad.getId_adiantamento());
                    SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
                    SessaoController.defaultDao.adiantamentoService.merge(ad);
                    SessaoController.defaultDao.colaboradorService.CustomMerge("UPDATE colaborador  SET credito_atual = (credito_atual + " + ad.getValor() + " ) WHERE id_colaborador  = " + ad.getId_colaborador());
                }
            }


            // Totals are reprocessed only after the insert, so the new entry is included in the
            // cash balance.
            Caixa_item cic = SessaoController.defaultDao.caixaItemService.insert(item);
            SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.info("Erro ao lancarCaixa");
            LogUtils.error(ex);
            String saida = "";
            LogUtils.errorNotify(ex, "Lançamento de Caixa", saida);
            ErroDTO dto = new ErroDTO();
            dto.setErro(saida);
            dto.setCnpj(SessaoController.empresaLogada.getCnpj());
            dto.send();
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    MetreMessage.dialogException(ex, region, window);
                }
            });
        }
    }

    public void calcularSeHouverCouvert() {
        //Verificar se houve cadastrado taxa de couvert e se a mesma pode ser aplicada no pedido com base no dia e hora da aberura do pedido

        if (SessaoController.couvertCorrente != null) {

            Date horaCorrente = pedido.getDt_abertura();
            Date horaInicio = SessaoController.couvertCorrente.getHora_inicio();
            Date horaFim = SessaoController.couvertCorrente.getHora_fim();

            if (
                    (
                            Util.getDiferenaEntreDate(horaCorrente, horaInicio) == 1
                            || Util.getDiferenaEntreDate(horaCorrente, horaInicio) == 0
                    )
                            &&
                            (
                                    Util.getDiferenaEntreDate(horaCorrente, horaInicio) == -1
                                    || Util.getDiferenaEntreDate(horaCorrente, horaInicio) == 0
                            )

                            &&

                            SessaoController.couvertCorrente.getDia().equals(DataUtil.DiaDaSemana(horaCorrente))
            ) {

                pedido.setCouvert(SessaoController.couvertCorrente.getValor());
                // The cover charge is per person and added onto the total. For example, 10.00 for
                // 4 people adds 40.00. Running this twice on the same order would add it twice.
                pedido.setTotal_pedido(pedido.getTotal_pedido().add(pedido.getCouvert().multiply(new BigDecimal(pedido.getNumero_pessoas().intValue()))));
            }

        }
    }



}
