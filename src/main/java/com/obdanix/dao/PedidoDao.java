/*
 * Reads and writes restaurant orders (pedido), their items, receipts and cash-register entries,
 * and prints account slips. Most methods work through the static state in SessaoController: the
 * defaultDao services that run the SQL, the current table, order, waiter and user, and the company
 * and local parameters that set the no-fee table range and the rounding mode. Registering items
 * inserts the new rows, reloads every stored item of the order, recomputes the order total and
 * writes it to both the order and its table, so stored rows rather than the list passed in decide
 * totals. Cancellation and reversal methods book an opposite cash entry for each receipt entry and
 * flag the original as reversed. The two transactional methods commit their grouped updates
 * together.
 */
package com.obdanix.dao;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallato.pixv2.DadosEnvioPix;
import com.rallato.pixv2.QRCodePix;
import com.rallato.services.CatracaService;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Cliente_Produto;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.AppControllerController;
import com.obdanix.controller.ConsultarContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.AgendamentosPojo;
import com.obdanix.pojo.ObjectValue;
import com.obdanix.pojo.PedidoItemMontagem;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.RecebimentoItem;
import com.obdanix.pojo.Reimpressao_Recebimentos;
import com.obdanix.service.AdiantamentoService;
import com.obdanix.view.FichaTecnicaView;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.sql2o.Connection;
import org.sql2o.Query;
import org.sql2o.data.Row;
import org.sql2o.data.Table;

/**
 * Has no fields of its own. Instance and static methods alike expect SessaoController to be loaded
 * first (defaultDao, parametroEmpresaLogado, parametrosLocais, empresaLogada). Several also read
 * mesaCorrente, pedidoCorrente, garconCorrente or usuarioCorrente, so callers set the session
 * table and order before registering items or printing.
 */
public class PedidoDao {

    /**
     * Chooses insert or update by whether the order already has an id. A new order is returned
     * exactly as the insert service hands it back. An existing order is merged and then reloaded
     * through pedidoPorID, so the caller gets the stored row with a fresh item list rather than
     * the object it passed in.
     */
    public Pedido Salvar(Pedido pedido) {
        if (pedido.getId_pedido() == null) {
            Pedido ped = new Pedido();
            ped = SessaoController.defaultDao.pedidoService.insert(pedido);
            return ped;
        }
        SessaoController.defaultDao.pedidoService.merge(pedido);
        return pedidoPorID(pedido.getId_pedido());

    }

    /**
     * Picks merge or insert by whether the item already has an id, then recalculates the parent
     * order through atualizarTotaisPedido. That call also reopens the table and saves the order,
     * so the item must carry a valid id_pedido before it is passed here.
     */
    public void Salvar(Pedido_item item) {
        if (item.getId_pedido_item() != null) {
            SessaoController.defaultDao.pedidoItemService.mergenoreturn(item);
        } else {
            SessaoController.defaultDao.pedidoItemService.insertnoreturn(item);
        }
        atualizarTotaisPedido(item.getId_pedido());
    }

    /**
     * Loads the order by id and attaches its stored items. If getByID yields null, reading the id
     * inside carregarItensDoPedido raises a NullPointerException. That exception is logged and the
     * null is returned, so callers check for null rather than catch anything.
     */
    public Pedido pedidoPorID(Integer id) {
        Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(id, new Pedido());
        try {
            pedido.setPedidoItemList(carregarItensDoPedido(pedido));
        } catch (NullPointerException e) {
            LogUtils.error(e);
        }
        return pedido;
    }

    /**
     * Returns the first order whose numero_comanda matches, with no filter on situcao. A finished
     * order sharing the same comanda number can therefore come back. Items are attached only when
     * a row is found; otherwise null is returned.
     */
    public Pedido getPedidoByComanda(String comanda) {
        Pedido pedido;
        try (Connection con = SessaoController.defaultDao.pedidoService.sql2.open()) {
            pedido = con.createQuery("select * from pedido  where numero_comanda = :comanda")
                    .addParameter("comanda", comanda)
                    .executeAndFetchFirst(Pedido.class);
        }
        if (pedido != null) {
            pedido.setPedidoItemList(carregarItensDoPedido(pedido));
        }
        return pedido;
    }


    /**
     * Variant of registrarItens that returns the passed list instead of the order. It always
     * overwrites ip_registro, stores item totals without rescaling them, skips the external
     * waiter-app update on cancellation and rounds the order fee at exactly two decimals. Items
     * are attached and reloaded through mesaCorrente while the total is written to pedidoCorrente,
     * so both must point at the same order.
     */
    public List<Pedido_item> registrarItens2(List<Pedido_item> itens) {
        Pedido pedido = SessaoController.pedidoCorrente;

        try {
            //salvando pedido
            itens.forEach((pi) -> {
                // Records the registering machine as 'IP = computer name' on every item in the
                // list, replacing any value already set.
                pi.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());
                if (pi.getIncide_taxa_servico()) {
                    // Per-item fee kept at three decimals and rounded down: a total of 25.00 at a
                    // 10 percent rate gives 250.00 / 100 = 2.500. This runs on every object in the
                    // list, including those not in the 'Pedido' state that are not inserted below.
                    pi.setTaxa_servico_valor((pi.getTotal().multiply(pedido.getTaxa_servico())).divide(new BigDecimal(100), 3, RoundingMode.DOWN));
                } else {
                    pi.setTaxa_servico_valor(BigDecimal.ZERO);
                }
                if (SessaoController.parametrosLocais.getSetor() != null) {
                    pi.setId_setor(SessaoController.parametrosLocais.getSetor());
                }

                // Only items still in the 'Pedido' state are treated as new; items already
                // registered in the list are not inserted a second time.
                if ("Pedido".equals(pi.getSituacao())) {

                    // Items are attached to the table's current order id, not to pedidoCorrente's
                    // id.
                    pi.setId_pedido(SessaoController.mesaCorrente.getPedido_corrente());

                    if (pi.getBalanca() == null) {
                        pi.setBalanca(false);
                    }
                    // Fills the unit cost from the product, technical sheet, assembly or pizza
                    // size; custo_total is not set by this call.
                    calcularCusto(pi);
                    if (pi.getDt_pedido() == null) {
                        pi.setDt_pedido(new Date());
                    }
                    if (pi.getId_usuario() == null) {
                        pi.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                    }
                    // A negative quantity marks a cancellation entry. When both a user and a
                    // waiter are logged in, the waiter's name is written last and so ends up as
                    // responsavel_cancelamento.
                    if (pi.getQuantidade().doubleValue() < 0) {
                        if (SessaoController.usuarioCorrente != null && SessaoController.usuarioCorrente.getNome() != null) {
                            pi.setResponsavel_cancelamento(SessaoController.usuarioCorrente.getNome());
                        }
                        if (SessaoController.garconCorrente != null && SessaoController.garconCorrente.getNome() != null) {
                            pi.setResponsavel_cancelamento(SessaoController.garconCorrente.getNome());
                        }
                        pi.setSituacao("Cancelado");
                    } else {
                        pi.setSituacao("Registrado");
                    }
//Se o usuário tentar editar um valor pra menos, é necessário passar a qnt cancelada pra um valor positivo
                    if (pi.getQuantidade_cancelada().doubleValue() < 0) {
                        pi.setQuantidade_cancelada(pi.getQuantidade_cancelada().negate());
                    }

                    // The inserted copy carries the generated id, which is copied back onto the
                    // caller's object so the returned list has ids.
                    Pedido_item pii = SessaoController.defaultDao.pedidoItemService.insert(pi);
                  
                   pi.setId_pedido_item(pii.getId_pedido_item());
                    if (pi.getSituacao().equals("Cancelado")) {

                        // A cancellation row points at the item it cancels through
                        // cancelamento_origem. The original gets cancelamento_destino set to the
                        // new id and its quantidade_cancelada reduced by the negative quantity, so
                        // subtracting -2 raises it by 2.
                        String update = "update pedido_item set cancelamento_destino = " + pii.getId_pedido_item() + ", quantidade_cancelada = quantidade_cancelada-" + pii.getQuantidade()
                                + " where id_pedido_item = " + pii.getCancelamento_origem();
                        SessaoController.defaultDao.pedidoItemService.CustomMerge(update);

                    }
                }

            });
            // The three accumulators start at zero, so an order with no stored items ends with a
            // zero product sum.
            BigDecimal totalProdutos = new BigDecimal(BigInteger.ZERO);
            BigDecimal totalProdutosTaxa = new BigDecimal(BigInteger.ZERO);
            BigDecimal totalDescontoCliente = new BigDecimal(BigInteger.ZERO);
            // Totals are rebuilt from every stored item of the table's order, not only the ones
            // just inserted, so earlier rounds and cancellation rows count as well.
            List<Pedido_item> itns = carregarItensDoPedido(SessaoController.mesaCorrente.getPedido_corrente());

            for (Pedido_item pi : itns) {
                totalProdutos = totalProdutos.add(pi.getTotal());
                // isIncideTaxaServico runs one product lookup per row; only items of fee-bearing
                // products feed the base used for the service fee.
                if (SessaoController.defaultDao.produtoDao.isIncideTaxaServico(pi.getId_produto())) {
                    totalProdutosTaxa = totalProdutosTaxa.add(pi.getTotal());
                }
                // desconto_unitario already holds the client discount multiplied by quantity (see
                // getDescontoProdutoByCliente), so it is summed as stored.
                totalDescontoCliente = totalDescontoCliente.add(pi.getDesconto_unitario());
            }
            BigDecimal totalTaxaServico = new BigDecimal(BigInteger.ZERO);
            //verifico se o numero da mesa está dentro da regra do parâmetro
            if(Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) < SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa()
                || Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) > SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa()){
                
                // como está fora da regra do parâmetro, entro na condição pra validar se a taxa de serviço não é nullo e é maior que zero
                if (!(SessaoController.parametroEmpresaLogado.getTaxa_servico() == null || SessaoController.parametroEmpresaLogado.getTaxa_servico().doubleValue() <= 0)) {
                    // o arredondamento da taxa depende do tipo de venda do ECF
                    if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                        // Example: a fee base of 57.35 at 10 percent gives 573.50 / 100 = 5.735,
                        // which HALF_EVEN turns into 5.74, while the DOWN branch below gives 5.73.
                        totalTaxaServico = (totalProdutosTaxa.multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico())).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN);
                    } else {
                        totalTaxaServico = (totalProdutosTaxa.multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico())).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
                    }
                }
            }
            // Sets desconto_promocional on the order before it is subtracted in the next
            // statement; when tipo_promocao is not 'UN' the field keeps its previous value.
            getDescontoPromocionalByPedido(pedido);
            // Adding and then subtracting valor_recebido nets to zero, so total_pedido is the
            // gross amount still including what was already received. Receipts are taken off only
            // in the table's valor_total below. A negative result raises a warning but is still
            // saved.
            BigDecimal totalDoPedido = totalProdutos.add(totalTaxaServico).add(pedido.getTaxa_entrega()).add(pedido.getAcrescimo()).add(pedido.getCouvert())
                    .add(pedido.getValor_recebido()).subtract(pedido.getValor_recebido()).subtract(pedido.getDesconto()).subtract(totalDescontoCliente).subtract(pedido.getDesconto_promocional());
            if (totalDoPedido.doubleValue() < 0) {
                Mensagem.mensagemAlerta("Este pedido irá ficar negativo.\nExistem adiantamentos nesta conta.");
            }
            // The stored fee rate follows the same inclusive range test: zero inside the range,
            // the company rate outside.
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa()
                    && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa()) {
                pedido.setTaxa_servico(BigDecimal.ZERO);

            } else {
                pedido.setTaxa_servico(SessaoController.parametroEmpresaLogado.getTaxa_servico());
            }
            pedido.setTotal_pedido(totalDoPedido);
            SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
            // Registering items always leaves the table in the 'Aberta' state, even if it was in
            // another state before.
            SessaoController.mesaCorrente.setSituacao("Aberta");
            // A table with no comandas shows its order total minus receipts; with comandas it
            // shows the summed totals of all unfinished comanda orders at that table.
            if (SessaoController.mesaCorrente.getComandas() == null) {
                SessaoController.mesaCorrente.setValor_total(pedido.getTotal_pedido().subtract(pedido.getValor_recebido()));
            } else {
                BigDecimal totalPedidosComandas = somarTotalComandas(SessaoController.mesaCorrente.getComandas(), SessaoController.mesaCorrente.getId_mesa());
                SessaoController.mesaCorrente.setValor_total(totalPedidosComandas);
            }
            // The table row is saved last, after the order, so it reflects the total just stored.
            SessaoController.defaultDao.mesaService.mergenoreturn(SessaoController.mesaCorrente);
            return itens;
        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemException(e);
            return null;
        }
    }

    /**
     * Registers new items on the current order, recalculates it and returns pedidoCorrente after
     * it is merged. Compared with registrarItens2 it keeps an ip_registro that is already set,
     * truncates each item total to two decimals before insert, tells the external waiter
     * integration about cancellations, and divides the order fee keeping the scale of base times
     * rate.
     */
    public Pedido registrarItens(List<Pedido_item> itens) {

        Pedido pedido = SessaoController.pedidoCorrente;

        try {
            //salvando pedido
            itens.forEach((pi) -> {
                // Items that already carry a registering machine, such as ones entered elsewhere,
                // keep it.
                if (pi.getIp_registro() == null) {
                    pi.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());
                }
                if (pi.getIncide_taxa_servico()) {
                    pi.setTaxa_servico_valor((pi.getTotal().multiply(pedido.getTaxa_servico())).divide(new BigDecimal(100), 3, RoundingMode.DOWN));
                } else {
                    pi.setTaxa_servico_valor(BigDecimal.ZERO);
                }
                if (SessaoController.parametrosLocais.getSetor() != null) {
                    pi.setId_setor(SessaoController.parametrosLocais.getSetor());
                }

                // Only items still in the 'Pedido' state are inserted; the rest of the list is
                // left as it is in the database.
                if ("Pedido".equals(pi.getSituacao())) {

                    pi.setId_pedido(SessaoController.mesaCorrente.getPedido_corrente());

                    if (pi.getBalanca() == null) {
                        pi.setBalanca(false);
                    }
                    calcularCusto(pi);
                    if (pi.getDt_pedido() == null) {
                        pi.setDt_pedido(new Date());
                    }
                    if (pi.getId_usuario() == null) {
                        pi.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                    }
                    if (pi.getQuantidade().doubleValue() < 0) {
                        if (SessaoController.usuarioCorrente != null && SessaoController.usuarioCorrente.getNome() != null) {
                            pi.setResponsavel_cancelamento(SessaoController.usuarioCorrente.getNome());
                        }
                        if (SessaoController.garconCorrente != null && SessaoController.garconCorrente.getNome() != null) {
                            pi.setResponsavel_cancelamento(SessaoController.garconCorrente.getNome());
                        }
                        pi.setSituacao("Cancelado");
                    } else {
                        pi.setSituacao("Registrado");
                    }
//Se o usuário tentar editar um valor pra menos, é necessário passar a qnt cancelada pra um valor positivo
                    if (pi.getQuantidade_cancelada().doubleValue() < 0) {
                        pi.setQuantidade_cancelada(pi.getQuantidade_cancelada().negate());
                        // For an item edited down, the cost total is reset to quantity times sale
                        // price.
                        pi.setCusto_total(pi.getQuantidade().multiply(pi.getPreco()));
                    }

                    // Truncates the line total to cents, so 12.345 becomes 12.34 and later sums
                    // work on stored cents.
                    pi.setTotal(pi.getTotal().setScale(2, RoundingMode.DOWN));
                    Pedido_item pii = SessaoController.defaultDao.pedidoItemService.insert(pi);
                    // Reassigning the lambda parameter only changes the local reference; the
                    // caller's list still holds the objects passed in, without the generated ids.
                    pi = pii;
                    if (pi.getSituacao().equals("Cancelado")) {
                        String update = "update pedido_item set cancelamento_destino = " + pii.getId_pedido_item() + ", quantidade_cancelada = quantidade_cancelada-" + pii.getQuantidade()
                                + " where id_pedido_item = " + pii.getCancelamento_origem();
                        SessaoController.defaultDao.pedidoItemService.CustomMerge(update);
                        // The integration is sent the original item, reloaded after the update
                        // above so it carries the new quantidade_cancelada; this happens only when
                        // the integration service exists and garcomPop is enabled.
                        if (SessaoController.integracoesServices != null
                                && IntegracoesServices.garcomPop != null
                                && IntegracoesServices.garcomPop.getHabilitado()) {
                            IntegracoesServices.garcomPop.atualizarQuantidade(SessaoController.defaultDao.pedidoItemService.getByID(pii.getCancelamento_origem(), new Pedido_item()), false);
                        }

                    }
                }

            });
            BigDecimal totalProdutos = new BigDecimal(BigInteger.ZERO);
            BigDecimal totalProdutosTaxa = new BigDecimal(BigInteger.ZERO);
            BigDecimal totalDescontoCliente = new BigDecimal(BigInteger.ZERO);
            // As in registrarItens2, totals come from every stored row of the order rather than
            // from the list passed in.
            List<Pedido_item> itns = carregarItensDoPedido(SessaoController.mesaCorrente.getPedido_corrente());

            for (Pedido_item pi : itns) {
                totalProdutos = totalProdutos.add(pi.getTotal());
                if (SessaoController.defaultDao.produtoDao.isIncideTaxaServico(pi.getId_produto())) {
                    totalProdutosTaxa = totalProdutosTaxa.add(pi.getTotal());
                }
                totalDescontoCliente = totalDescontoCliente.add(pi.getDesconto_unitario());
            }
            BigDecimal totalTaxaServico = new BigDecimal(BigInteger.ZERO);
            //verifico se o numero da mesa está dentro da regra do parâmetro
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) < SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa()
                    || Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) > SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa()) {

                // como está fora da regra do parâmetro, entro na condição pra validar se a taxa de serviço não é nullo e é maior que zero
                if (!(SessaoController.parametroEmpresaLogado.getTaxa_servico() == null || SessaoController.parametroEmpresaLogado.getTaxa_servico().doubleValue() <= 0)) {
                    // o arredondamento da taxa depende do tipo de venda do ECF
                    if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                        // divide without a scale keeps the scale of the dividend. A 57.35 base
                        // times a rate of 10 has scale 2, so 5.735 becomes 5.74 (HALF_EVEN) or
                        // 5.73 (DOWN). A rate stored as 10.00 gives scale 4, and the result stays
                        // 5.7350.
                        totalTaxaServico = (totalProdutosTaxa.multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico())).divide(new BigDecimal(100), RoundingMode.HALF_EVEN);
                    } else {
                        totalTaxaServico = (totalProdutosTaxa.multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico())).divide(new BigDecimal(100), RoundingMode.DOWN);
                    }
                }
            }
            // Promotional discount must be set before the total is built, because it is subtracted
            // in the next statement.
            getDescontoPromocionalByPedido(pedido);
            BigDecimal totalDoPedido = totalProdutos.add(totalTaxaServico).add(pedido.getTaxa_entrega()).add(pedido.getAcrescimo()).add(pedido.getCouvert())
                    .add(pedido.getValor_recebido()).subtract(pedido.getValor_recebido()).subtract(pedido.getDesconto()).subtract(totalDescontoCliente).subtract(pedido.getDesconto_promocional());
            if (totalDoPedido.doubleValue() < 0) {
                Mensagem.mensagemAlerta("Este pedido irá ficar negativo.\nExistem adiantamentos nesta conta.");
            }
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa()
                    && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa()) {
                pedido.setTaxa_servico(BigDecimal.ZERO);

            } else {
                pedido.setTaxa_servico(SessaoController.parametroEmpresaLogado.getTaxa_servico());
            }
            pedido.setTotal_pedido(totalDoPedido);
            SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
            // Registering items always leaves the table in the 'Aberta' state.
            SessaoController.mesaCorrente.setSituacao("Aberta");
            if (SessaoController.mesaCorrente.getComandas() == null) {
                SessaoController.mesaCorrente.setValor_total(pedido.getTotal_pedido().subtract(pedido.getValor_recebido()));
            } else {
                BigDecimal totalPedidosComandas = somarTotalComandas(SessaoController.mesaCorrente.getComandas(), SessaoController.mesaCorrente.getId_mesa());
                SessaoController.mesaCorrente.setValor_total(totalPedidosComandas);
            }
            SessaoController.defaultDao.mesaService.mergenoreturn(SessaoController.mesaCorrente);
            // Returns the same pedidoCorrente instance whose taxa_servico and total_pedido were
            // just updated and saved.
            return pedido;
        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemException(e);
            return null;
        }

    }

    /**
     * Applies per-client product discounts to the order's loaded item list. It skips orders
     * without a client and those of the consumidor final. For each item it finds the client's
     * discount for that product, stores discount times quantity as desconto_unitario, and saves
     * items that already have an id. Then it stores the sum on the order and merges the order.
     */
    public static void getDescontoProdutoByCliente(Pedido pedido) {
        //se tiver id_cliente, no cadastro de clientes.. insere uma view com os itens que possuem descontos para este cliente
        //aqui iremos verificar se os itens deste cliente possuem um desconto na view e atualiza os itens e o pedido
        if (pedido.getId_cliente() != null && !Objects.equals(pedido.getId_cliente(), SessaoController.consumidorFinal.getId_cliente())) {
            // One query fetches every discounted product of the client; the per-item matching
            // below is done in memory.
            List<Cliente_Produto> produtosComDesconto = SessaoController.defaultDao.clienteDao.listaProdutosByCliente(pedido.getId_cliente());
            for (Pedido_item item : pedido.getPedidoItemList()) {
                // When several rows match a product, only the first is used. Example: a discount
                // of 1.50 on a quantity of 3 stores 4.50.
                List<Cliente_Produto> prods = produtosComDesconto.stream().filter(p -> p.getId_produto().equals(item.getId_produto())).collect(Collectors.toList());
                if (!prods.isEmpty()) {
                    BigDecimal desconto = prods.get(0).getDesconto().multiply(item.getQuantidade());
                    item.setDesconto_unitario(desconto);
                } else {
                    item.setDesconto_unitario(BigDecimal.ZERO);
                }
                if (item.getId_pedido_item() != null) {
                    SessaoController.defaultDao.pedidoItemService.mergenoreturn(item);
                }
            }
            // Sums over the whole item list, unsaved items included; an empty list gives zero.
            pedido.setDesconto_cliente(pedido.getPedidoItemList().stream().map(m -> m.getDesconto_unitario()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO));
            SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
            System.out.println("DESCONTO CLIENTE: " + pedido.getDesconto_cliente());
        }
    }

    /**
     * Applies the same per-item discount as the single-argument version, but over the given list.
     * It does not exclude the consumidor final and does not save the order; desconto_cliente is
     * set only in memory, so the caller persists the order.
     */
    public static void getDescontoProdutoByCliente(Pedido pedido, List<Pedido_item> itns) {
        //se tiver id_cliente, no cadastro de clientes.. insere uma view com os itens que possuem descontos para este cliente
        //aqui iremos verificar se os itens deste cliente possuem um desconto na view e atualiza os itens e o pedido
        if (pedido.getId_cliente() != null) {
            List<Cliente_Produto> produtosComDesconto = SessaoController.defaultDao.clienteDao.listaProdutosByCliente(pedido.getId_cliente());
            for (Pedido_item item : itns) {
                List<Cliente_Produto> prods = produtosComDesconto.stream().filter(p -> p.getId_produto().equals(item.getId_produto())).collect(Collectors.toList());
                if (!prods.isEmpty()) {
                    BigDecimal desconto = prods.get(0).getDesconto().multiply(item.getQuantidade());
                    item.setDesconto_unitario(desconto);
                } else {
                    item.setDesconto_unitario(BigDecimal.ZERO);
                }
                if (item.getId_pedido_item() != null) {
                    SessaoController.defaultDao.pedidoItemService.mergenoreturn(item);
                }
            }
            // The order-level discount is the sum over the given list only, not over all stored
            // items.
            pedido.setDesconto_cliente(itns.stream().map(m -> m.getDesconto_unitario()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO));
            System.out.println("DESCONTO CLIENTE: " + pedido.getDesconto_cliente());
        }
    }

    /**
     * Recomputes custo_total for every item of the order in one update: unit cost times the net
     * quantity (quantidade minus cancelled and transferred). When the net is zero, the full
     * quantity is used. Example: quantity 3 with 1 cancelled and none moved gives cost x 2; with 3
     * cancelled it gives cost x 3.
     */
    public void calcularCusto(Integer idPedido) {
        SessaoController.defaultDao.pedidoItemService.CustomMerge("update pedido_item set custo_total = if((quantidade-(quantidade_cancelada+qnt_transferida)) = 0, (custo *quantidade),(custo * (quantidade-(quantidade_cancelada+qnt_transferida))))  where id_pedido = " + idPedido);
    }

    /**
     * Sets the unit cost by evento, then custo_total = custo x quantidade. Pizza items keep the
     * custo they already carry, and 'Adicional' is costed like 'Ficha Técnica'. Any other evento
     * takes the product's average cost when positive, else its plain cost. getEvento must not be
     * null, since a switch on a null String throws NullPointerException.
     */
    public void calcularCustoPedidoItem(Pedido_item pi) {
        switch (pi.getEvento()) {
            case "Pizza":
                break;
            case "Montagem":
                pi.setCusto(FichaTecnicaView.calcularCustoMontagem(pi));
                break;
            case "Ficha Técnica":
            case "Adicional":
                pi.setCusto(FichaTecnicaView.calcularFichaTecnica(pi));
                break;
            default:
                Produto produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());

                BigDecimal custo = (produto.getCusto_medio() == null || produto.getCusto_medio().doubleValue() <= 0)
                        ? produto.getCusto() : produto.getCusto_medio();
                pi.setCusto(custo);
                break;
        }
        pi.setCusto_total(pi.getCusto().multiply(pi.getQuantidade()));

    }

    /**
     * Works only when the company parameter tipo_promocao is 'UN'. For each promotional product
     * line, every incremental_promocional + 1 units earn one unit's price as discount. Example:
     * incremental 2 gives groups of 3; a quantity of 7 gives 7/3 = 2.33, whose integer part 2
     * times a price of 10.00 yields 20.00. Errors are printed and the partial sum is still stored.
     */
    public static void getDescontoPromocionalByPedido(Pedido pedido) {
        String tipoPromo = SessaoController.defaultDao.parametroService.CustomQueryString("select tipo_promocao from parametro ");
        if (tipoPromo != null && tipoPromo.equals("UN")) {
            BigDecimal totalPromocional = BigDecimal.ZERO;
            try {
                // Goes through the shared pedidoDao, so the lines are grouped one per product and
                // price with quantities summed.
                List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.listaItensPromocionais(pedido);
                for (Pedido_item pi : itens) {
                    Produto produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                    // A product without incremental_promocional counts as 0, which makes every
                    // single unit a group of one.
                    Integer incrementaPromocional = produto.getIncremental_promocional() == null ? 0 : produto.getIncremental_promocional();
                    BigDecimal qtdePromocional = new BigDecimal(incrementaPromocional + 1);
                    if (pi.getQuantidade().doubleValue() >= qtdePromocional.doubleValue()) {
                        BigDecimal qtdeDescontos = pi.getQuantidade().divide(qtdePromocional, 2, RoundingMode.HALF_UP);
                        totalPromocional = totalPromocional.add(new BigDecimal(qtdeDescontos.intValue() * pi.getPreco().doubleValue()));
                    }
                }
            } catch (Exception e) {
                System.out.println("Erro ao calcular o desconto promocional do pedido: " + pedido.getId_pedido());
                e.printStackTrace();
            }
            pedido.setDesconto_promocional(totalPromocional);
        }
    }

    /**
     * Registers items for a given table without needing a session table. It first calls
     * CatracaService.liberarConta for the table number. It then inserts each 'Pedido' item with
     * order id, date, user, state, machine and print hash. Finally it totals the order from stored
     * item totals plus their stored fee values. No cost, discount or promotional step runs here,
     * and the table becomes the session table.
     */
    public Pedido registrarItens(List<Pedido_item> itens, Mesa mesa) {
        CatracaService.liberarConta(mesa.getNumero_mesa(), false);

        for (Pedido_item pi : itens) {
            if ("Pedido".equals(pi.getSituacao())) {
                // A table object without a current order but with a number is reloaded by number,
                // so items get a valid id_pedido; once reloaded, later items reuse it.
                if (mesa.getPedido_corrente() == null && mesa.getNumero_mesa() != null) {
                    mesa = SessaoController.defaultDao.mesaDao.mesaPorNumero(mesa.getNumero_mesa());
                }
                pi.setId_pedido(mesa.getPedido_corrente());
                if (pi.getDt_pedido() == null) {
                    pi.setDt_pedido(new Date());
                }
                if (pi.getId_usuario() == null) {
                    pi.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                }
                // Negative quantities become cancellation rows. As elsewhere, the waiter's name
                // overrides the user's as responsavel_cancelamento when both are present.
                if (pi.getQuantidade().doubleValue() < 0) {
                    pi.setSituacao("Cancelado");
                    if (SessaoController.usuarioCorrente != null && SessaoController.usuarioCorrente.getNome() != null) {
                        pi.setResponsavel_cancelamento(SessaoController.usuarioCorrente.getNome());

                    }
                    if (SessaoController.garconCorrente != null && SessaoController.garconCorrente.getNome() != null) {
                        pi.setResponsavel_cancelamento(SessaoController.garconCorrente.getNome());
                    }
                } else {
                    pi.setSituacao("Registrado");
                }
                // The IPv4 address is looked up once and cached in the session for later items.
                if (SessaoController.ipMaquina == null) {
                    SessaoController.ipMaquina = OUtils.getIPV4();
                }
                pi.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());
                pi.setHash(SessaoController.getHashImpressao(pi.getId_pedido()));
                Pedido_item pi2 = SessaoController.defaultDao.pedidoItemService.insert(pi);
                pi.setId_pedido_item(pi2.getId_pedido_item());
            }
        }
        BigDecimal totalProdutos = BigDecimal.ZERO;
        // Totals come from every stored row of the order, including rows from earlier rounds.
        List<Pedido_item> itns = carregarItensDoPedido(mesa.getPedido_corrente());
        for (Pedido_item pi : itns) {
            totalProdutos = totalProdutos.add(pi.getTotal());
        }
        // Here the fee is the sum of per-item values already stored, counted only on items flagged
        // incide_taxa_servico, rather than recomputed from the rate.
        BigDecimal totalTaxaServico = itns.stream().filter(p -> p.getIncide_taxa_servico()).map(Pedido_item::getTaxa_servico_valor).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal totalDoPedido = totalProdutos.add(totalTaxaServico);
        // The order is fetched fresh by id. Its total here excludes delivery fee, couvert,
        // surcharge and discounts; the stored rate still follows the inclusive no-fee range test.
        Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new Pedido());
        SessaoController.mesaCorrente = mesa;
        if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa()
                && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa()) {
            pedido.setTaxa_servico(BigDecimal.ZERO);

        } else {
            pedido.setTaxa_servico(SessaoController.parametroEmpresaLogado.getTaxa_servico());
        }
        pedido.setTotal_pedido(totalDoPedido);
        SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
        // The passed table is reopened and shows the full order total, with receipts not
        // subtracted.
        mesa.setSituacao("Aberta");
        mesa.setValor_total(pedido.getTotal_pedido());
        // The returned order carries the list passed in, with the generated ids copied on, not the
        // reloaded rows used for the total.
        pedido.setPedidoItemList(itens);
        SessaoController.defaultDao.mesaService.mergenoreturn(mesa);
        return pedido;
    }

    /**
     * Both overloads load every item row of the order with no state filter, so cancellations,
     * transfers and unregistered rows all come back; row order is left to the database.
     */
    public List<Pedido_item> carregarItensDoPedido(Pedido pedido) {
        return SessaoController.defaultDao.pedidoItemService.customSelect("select * from pedido_item  where id_pedido = " + pedido.getId_pedido(), new Pedido_item());
    }

    public List<Pedido_item> carregarItensDoPedido(Integer pedido) {
        return SessaoController.defaultDao.pedidoItemService.customSelect("select * from pedido_item  where id_pedido = " + pedido, new Pedido_item());
    }

    /**
     * Returns all receipts of the order whatever their status, including ones marked 'Devolvido'.
     */
    public List<Pedido_recebimento> carregarRecebimentos(Integer pedido) {
        return SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where id_pedido = " + pedido, new Pedido_recebimento());
    }

    /**
     * Replaces the order's item list with the stored rows and sums totals of items in
     * 'Registrado', 'Cancelado' or 'Transferido' state. Other states are ignored, and an order
     * with no items gives zero.
     */
    public BigDecimal totalizarPedido(Pedido pedido) {
        pedido.setPedidoItemList(carregarItensDoPedido(pedido));
        if (pedido.getPedidoItemList().size() > 0) {
            BigDecimal totalPedido = new BigDecimal(BigInteger.ZERO);
            for (Pedido_item item : pedido.getPedidoItemList()) {
                if (item.getSituacao().equals("Registrado")
                        || item.getSituacao().equals("Cancelado")
                        || item.getSituacao().equals("Transferido")) {
                    totalPedido = totalPedido.add(item.getTotal());
                }
            }
            return totalPedido;
        } else {
            return new BigDecimal(BigInteger.ZERO);
        }
    }

    /**
     * Builds a total from the given items plus order-level amounts: product totals, the stored fee
     * of flagged items, desconto, acrescimo and couvert, all added together. numero_pessoas and
     * couvert must be non-null.
     */
    public BigDecimal totalizarPedido(List<Pedido_item> itens, Pedido pedido) {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        BigDecimal totalOutas = new BigDecimal(BigInteger.ZERO);
        BigDecimal totalProdutos = new BigDecimal(BigInteger.ZERO);
        BigDecimal taxaServico = new BigDecimal(BigInteger.ZERO);
        totalProdutos = itens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
        taxaServico = itens.stream().filter(p -> p.getIncide_taxa_servico()).map(m -> m.getTaxa_servico_valor()).reduce(BigDecimal.ZERO, BigDecimal::add);
        totalOutas = totalOutas.add(taxaServico);
        totalOutas = totalOutas.add(pedido.getDesconto());
        totalOutas = totalOutas.add(pedido.getAcrescimo());

        // The couvert is divided by numero_pessoas and multiplied back; when the division is
        // exact, this leaves the amount unchanged, e.g. 30.00 over 3 is 10.00 and back to 30.00.
        BigDecimal valorDoCouvert = pedido.getCouvert().divide(new BigDecimal(pedido.getNumero_pessoas()));
        totalOutas = totalOutas.add(valorDoCouvert.multiply(new BigDecimal(pedido.getNumero_pessoas())));
        total = totalOutas.add(totalProdutos);
        return total;
    }

    /**
     * Reloads the order with its items and sets total_pedido from totalizarPedido (products only,
     * no fee or extras). It then reopens the order's table and saves through Salvar, which merges
     * and reloads. pedidoPorID must find the order, or the first setter fails.
     */
    public void atualizarTotaisPedido(Integer idPedido) {
        Pedido pedido = pedidoPorID(idPedido);
        pedido.setTotal_pedido(totalizarPedido(pedido));
        Mesa m =SessaoController.defaultDao.mesaDao.mesaPorID(pedido.getId_mesa());
        m.setSituacao("Aberta");
        SessaoController.defaultDao.mesaService.mergenoreturn(m);
        Salvar(pedido);

    }

    /**
     * Splits the comma list and binds each value as :comanda0, :comanda1 and so on, so the IN
     * clause stays parameterised. Only unfinished orders of the given table are returned.
     */
    public List<Pedido> listarComandasBetween(String between, Mesa mesa) {
        List<String> comandas = OUtils.delimitar(between, ",");
        String sql = "select * from pedido  where numero_comanda in (" + marcadoresComandas(comandas) + ") and situcao != 'Finalizado' and id_mesa = :idMesa";
        try (Connection con = SessaoController.defaultDao.pedidoService.sql2.open()) {
            Query query = con.createQuery(sql).addParameter("idMesa", mesa.getId_mesa());
            for (int i = 0; i < comandas.size(); i++) {
                query.addParameter("comanda" + i, comandas.get(i));
            }
            return query.executeAndFetch(Pedido.class);
        }
    }

    public Pedido pesquisarComanda(String comanda, Integer mesa) {
        String sql = "select * from pedido  where numero_comanda = :comanda and id_mesa = :idMesa and situcao != 'Finalizado'";
        try (Connection con = SessaoController.defaultDao.pedidoService.sql2.open()) {
            return con.createQuery(sql)
                    .addParameter("comanda", comanda)
                    .addParameter("idMesa", mesa)
                    .executeAndFetchFirst(Pedido.class);
        }
    }

    /**
     * Uses the same placeholder scheme as listarComandasBetween. SQL SUM over no matching rows
     * gives NULL, so the result can be null. The register methods use it for a table's valor_total
     * when the table has comandas.
     */
    public BigDecimal somarTotalComandas(String between, Integer idMesa) {
        List<String> comandas = OUtils.delimitar(between, ",");
        String sql = "select sum(total_pedido) from pedido where numero_comanda in (" + marcadoresComandas(comandas) + ") and id_mesa = :idMesa and situcao != 'Finalizado'";

        try (Connection con = SessaoController.defaultDao.pedidoService.sql2.open()) {
            Query query = con.createQuery(sql).addParameter("idMesa", idMesa);
            // Placeholder names are bound in the same order marcadoresComandas wrote them, so
            // index i ties each value to its marker.
            for (int i = 0; i < comandas.size(); i++) {
                query.addParameter("comanda" + i, comandas.get(i));
            }
            return query.executeScalar(BigDecimal.class);
        }
    }

    /**
     * Builds ':comanda0,:comanda1,:comanda2' for three values; an empty list gives an empty string
     * and so an empty IN list.
     */
    private static String marcadoresComandas(List<String> comandas) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < comandas.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(":comanda").append(i);
        }
        return sb.toString();
    }

    /**
     * Returns the stored total of one order without recomputing anything.
     */
    public BigDecimal valorComanda(Integer idPedido) {
        String sql = "select total_pedido from pedido where id_pedido = " + idPedido;
        return SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal(sql);
    }

    /**
     * Counts tables whose comma-separated comandas field starts or continues with the number
     * followed by a comma, has it after a comma, or equals it exactly.
     */
    public Boolean verificaSeExisteComanda(String numeroComanda) {
        String sql = "select count(comandas) from mesa where (comandas like :inicio or comandas like :fim or comandas = :comanda)";
        Integer ret;
        try (Connection con = SessaoController.defaultDao.pedidoService.sql2.open()) {
            ret = con.createQuery(sql)
                    .addParameter("inicio", "%" + numeroComanda + ",%")
                    .addParameter("fim", "%," + numeroComanda + "%")
                    .addParameter("comanda", numeroComanda)
                    .executeScalar(Integer.class);
        }
        // Returns true only when the count is zero, that is, when no table lists that comanda.
        return ret == 0;
    }

    /**
     * Quotes each comma-separated value for an SQL IN list, so 12,15 becomes '12','15'. The last
     * character is cut to drop the trailing comma, which needs at least one value.
     */
    public String getStringDelimited(String between) {
        List<String> lis = OUtils.delimitar(between, ",");
        StringBuilder sb = new StringBuilder();
        lis.stream().forEach((s) -> {
            sb.append("'").append(s).append("'").append(",");
        });
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * Returns up to ten delivery orders ('D') of a client, with no ORDER BY, so which ten is left
     * to the database. The try block is opened on SessaoController.con, the session-wide
     * connection, and closes it when the block ends.
     */
    public List<Pedido> listarPedidosDoClienteBalcao(Integer idCliente) {
        String sql = "select * from pedido  where id_cliente = :idc and tipo_pedido = 'D' limit 10";
        try (Connection con = SessaoController.con) {
            return con.createQuery(sql)
                    .addParameter("idc", idCliente)
                    .executeAndFetch(Pedido.class);
        }
    }

    /**
     * Counts delivery orders of the logged company in one state, opened on or after the formatted
     * date; the count comes back as a BigDecimal.
     */
    public BigDecimal countDelivery(String situacao, Date date) {
        String sql = "select count(situcao) from pedido where tipo_pedido = 'D' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situcao = :situacao and dt_abertura >= '" + OUtils.formataDataSQL(date) + "'";
        try (Connection con = SessaoController.defaultDao.pedidoService.sql2.open()) {
            return con.createQuery(sql)
                    .addParameter("situacao", situacao)
                    .executeScalar(BigDecimal.class);
        }
    }

    /**
     * Counts delivery orders opened since the date, one row per state. Orders in 'Produção' with
     * entrega_programada = 1 and a scheduled time later than now are reported under the label
     * 'Agendados' instead. The same CASE is repeated in GROUP BY so they are counted together.
     */
    public List<ObjectValue> countDelivery(Date date) {
        Date agendamento = new Date();
        String sql = "select case when dt_agendamento > '" + OUtils.formataDataSQL(agendamento) + "' and situcao = 'Produção' and entrega_programada = 1 then 'Agendados' ELSE situcao END AS situcao, count(*) quantidade from pedido where tipo_pedido = 'D' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and  dt_abertura >= '" + OUtils.formataDataSQL(date) + "' AND situcao IS NOT null GROUP BY case when dt_agendamento > '" + OUtils.formataDataSQL(agendamento) + "' and situcao = 'Produção' and entrega_programada = 1 then 'Agendados' else situcao end";

        Table table = SessaoController.defaultDao.pedidoService.customSelectTable(sql);
        // Each row becomes an ObjectValue; no rows give an empty list.
        if (table.rows() != null && table.rows().size() > 0) {
            StringBuilder result = new StringBuilder();
            List<ObjectValue> items = new ArrayList<>();
            for (Row r : table.rows()) {
                items.add(new ObjectValue(r));
            }
            return items;

        }
        return new ArrayList<>();
    }

    /**
     * Groups future 'Produção' orders by day and HH:MM of dt_agendamento, giving a count and a
     * comma list of ids per slot. Rows are sorted by the HH:MM text alone, so slots from different
     * days with the same time sit together.
     */
    public List<AgendamentosPojo> countAgendamento() {
        Date date = new Date();
        String sql = "SELECT DATE_FORMAT(dt_agendamento, '%H:%i') AS hora, COUNT(*) AS total_pedidos, group_concat(id_pedido) as ids FROM pedido "
                + "WHERE dt_agendamento > '" + OUtils.formataDataSQL(date) + "' AND situcao = 'Produção' GROUP BY DATE(dt_agendamento), DATE_FORMAT(dt_agendamento, '%H:%i') ORDER BY  hora;";

        Table table = SessaoController.defaultDao.pedidoService.customSelectTable(sql);
        // Each row becomes an AgendamentosPojo; no rows give an empty list.
        if (table.rows() != null && !table.rows().isEmpty()) {
            StringBuilder result = new StringBuilder();
            List<AgendamentosPojo> items = new ArrayList<>();
            for (Row r : table.rows()) {
                items.add(new AgendamentosPojo(r));
            }
            return items;

        }
        return new ArrayList<>();
    }

    /**
     * Returns future scheduled orders that are not cancelled or finished, newest id first, for any
     * company and any tipo_pedido.
     */
    public List<Pedido> pesquisarAgendamentos() {
        Date date = new Date();
        String sql = "select * from pedido where dt_agendamento > '" + OUtils.formataDataSQL(date) + "' and situcao not in ('Cancelado', 'Finalizado') and entrega_programada = 1 order by id_pedido desc";
        return SessaoController.defaultDao.pedidoService.customSelect(sql, new Pedido());
    }
    /**
     * ids goes into the IN list as given, so it must already be a comma-separated list of numeric
     * ids, like the ids column from countAgendamento.
     */
    public List<Pedido> pesquisarPorIds(String ids) {
        String sql = "select * from pedido where id_pedido in ("+ids+")";
        return SessaoController.defaultDao.pedidoService.customSelect(sql, new Pedido());
    }

    /**
     * Returns all delivery orders of the logged company in one state, newest id first, with no
     * date limit.
     */
    public List<Pedido> pesquisarDelivery(String situacao) {
        String sql = "select * from pedido  where tipo_pedido = 'D' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situcao = :situacao  order by id_pedido desc";

        try (Connection con = SessaoController.defaultDao.pedidoService.sql2.open()) {
            return con.createQuery(sql)
                    .addParameter("situacao", situacao)
                    .executeAndFetch(Pedido.class);
        }
    }

    /**
     * A null date means now. A null state lists every delivery order opened since the date.
     * 'Agendados' (any case) lists scheduled orders not cancelled or finished. Any other state
     * lists only unscheduled orders, where both entrega_programada and dt_agendamento are null, so
     * scheduled orders never appear under their own state.
     */
    public List<Pedido> pesquisarDeliveryPorData(String situacao, Date date) {
        if (date == null) {
            date = new Date();
        }
        if (situacao == null) {
            String sql = "select * from pedido  where tipo_pedido = 'D' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and dt_abertura >= '" + OUtils.formataDataSQL(date) + "' order by id_pedido desc";
            return SessaoController.defaultDao.pedidoService.customSelect(sql, new Pedido());
        } else if (situacao.equalsIgnoreCase("Agendados")) {
            String sql = "select * from pedido  where tipo_pedido = 'D' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situcao not in ('Cancelado', 'Finalizado') "
                    + " and  dt_abertura >= '" + OUtils.formataDataSQL(date) + "' and dt_agendamento is not null and entrega_programada = 1 order by id_pedido desc";
            return SessaoController.defaultDao.pedidoService.customSelect(sql, new Pedido());

        } else {
            String sql = "select * from pedido  where tipo_pedido = 'D' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situcao = :situacao and  dt_abertura >= '" + OUtils.formataDataSQL(date) + "' and entrega_programada is null and dt_agendamento is null order by id_pedido desc";

            try (Connection con = SessaoController.defaultDao.pedidoService.sql2.open()) {
                return con.createQuery(sql)
                        .addParameter("situacao", situacao)
                        .executeAndFetch(Pedido.class);
            }
        }

    }

    /**
     * Deletes every item of the order whose id is given; idPI is used as an order id. Stock rows
     * go first because their subquery finds them through the items; deleting the items first would
     * leave those stock rows behind.
     */
    public void excluirPedidoItem(Integer idPI) {
        //sql pra apagar o estoque de pedidos
        String DeletarItemEstoque = "DELETE FROM estoque_produto  WHERE id_pedido_item IN (SELECT PI.id_pedido_item FROM pedido_item PI WHERE PI.id_pedido = "+idPI+")";
        SessaoController.defaultDao.pedidoItemService.CustomMerge(DeletarItemEstoque);
                
        String sql = "delete from pedido_item where id_pedido = " + idPI;
        SessaoController.defaultDao.pedidoItemService.CustomMerge(sql);

    }

    /**
     * Reverses a whole order. It marks every item cancelled and books an opposite debit in the
     * same cash register for each unreversed 'Recebimento' entry, flagging the originals. It sets
     * receipts to 'Devolvido' and removes their bank movements, then cancels the order and
     * reprocesses the current cash register.
     */
    public void estornarPedido(Pedido pedido) {
        String sqlItens = "select * from pedido_item  where id_pedido = " + pedido.getId_pedido();
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect(sqlItens, new Pedido_item());
        // Each item is saved one by one as 'Cancelado'; the waiter's name overrides the user's as
        // responsavel_cancelamento when both are logged in.
        itens.forEach((i) -> {
            i.setSituacao("Cancelado");
            if (SessaoController.usuarioCorrente != null && SessaoController.usuarioCorrente.getNome() != null) {
                i.setResponsavel_cancelamento(SessaoController.usuarioCorrente.getNome());
            }
            if (SessaoController.garconCorrente != null && SessaoController.garconCorrente.getNome() != null) {
                i.setResponsavel_cancelamento(SessaoController.garconCorrente.getNome());
            }
            SessaoController.defaultDao.pedidoItemService.mergenoreturn(i);
        });
        //caixa_item
        String sql = "select * from caixa_item where tipo = 'Recebimento' and estornado = 0 and  id_pedido = " + pedido.getId_pedido();
        List<Caixa_item> caixaItens = SessaoController.defaultDao.caixaItemService.customSelect(sql, new Caixa_item());
        caixaItens.forEach((ci) -> {
            // The reversal mirrors the original entry: same caixa, value, payment form and order,
            // with movement type 'D' and the reversal chart account from the company parameters.
            Caixa_item item = new Caixa_item(ci.getId_caixa(), "Estorno de pagamento efetuado no balcão. Saiu da tela/sistema enquanto recebida!", ci.getValor(), "D", new Date());
            item.setTipo("Estorno");
            item.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());
            item.setHora(new Date());
            item.setId_forma_quitacao(ci.getId_forma_quitacao());
            item.setForma_quitacao(ci.getForma_quitacao());
            item.setId_pedido(ci.getId_pedido());
            SessaoController.defaultDao.caixaItemService.insertnoreturn(item);
            // The original is flagged estornado after its reversal is inserted, so a second run of
            // this method skips it.
            ci.setEstornado(true);
            SessaoController.defaultDao.caixaItemService.mergenoreturn(ci);
        });
        //caixa_item estornar
        //pedido_recebimento estornar
        String sql2 = "select * from pedido_recebimento  where  status  = 'Recebido' and  id_pedido = " + pedido.getId_pedido();
        List<Pedido_recebimento> pedRecebidos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(sql2, new Pedido_recebimento());
        pedRecebidos.forEach((r) -> {
            r.setStatus("Devolvido");
            // Flags any cash entries still tied to the receipt. It then deletes the bank movement
            // matched by receipt id, value and exact receipt timestamp, using
            // CustomMergeNoException for that delete.
            SessaoController.defaultDao.caixaService.CustomMerge("update caixa_item set estornado = 1 where id_pedido_recebimento = " + r.getId_pedido_recebimento());
            SessaoController.defaultDao.pedidoRecebimentoService.mergenoreturn(r);
            SessaoController.defaultDao.contasReceberService.CustomMergeNoException("delete from movimento_bancario  where id_pedido_recebimento = " + r.getId_pedido_recebimento() + " and valor = " + r.getValor_recebido() + " and dt_lancamento = '" + OUtils.formataDataTimeSQL(r.getDt_recebimento()) + "'");
        });
        // The order status is set only after items, cash and receipts are handled.
        pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
        SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
        // Runs last so the register totals include the reversal entries just inserted.
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
    }

    /**
     * Applies the configured couvert only once: when a couvert configuration exists and the order
     * has none yet. It stores the config id and per-person value, and when the value is positive
     * sets couvert = value x people (8.00 x 4 = 32.00). It then adds the couvert field, whatever
     * it now holds, to total_pedido and saves.
     */
    public void setarValorCouvertFechamentoConta(Pedido pedido) {
        SessaoController.couvertLoad();
        if (SessaoController.couvertCorrente != null && pedido.getId_couvert() == null) {
            pedido.setId_couvert(SessaoController.couvertCorrente.getId_configuracao_couvert());
            pedido.setValor_couvert_pessoa(SessaoController.couvertCorrente.getValor());

            if (pedido.getValor_couvert_pessoa() != null && pedido.getValor_couvert_pessoa().doubleValue() > 0) {
                pedido.setCouvert(pedido.getValor_couvert_pessoa().multiply(new BigDecimal(pedido.getNumero_pessoas())));
            }
            pedido.setTotal_pedido(pedido.getTotal_pedido().add(pedido.getCouvert()));
            SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
        }
    }

    /**
     * Prints the closing slip from fresh data: the order and its items are reloaded, so the passed
     * order and list are replaced. Items go through montage filtering and grouping, and the fee is
     * summed from stored item values in SQL. The total subtracts order, client and promotional
     * discounts and adds surcharge and couvert.
     */
    public void imprimirConta(Pedido p, Mesa mesa, List<Pedido_item> itensData) throws JRException, IOException, PrinterException {
        p = pedidoPorID(p.getId_pedido());
        itensData = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p.getId_pedido());
        Pedido_item pies = new Pedido_item();
        // Filtering by montage and state comes before grouping, so the grouped lines are built
        // only from the rows that filter keeps.
        itensData = pies.ItensMontagensRegistradosCancelados(itensData, p);
        itensData = pies.AgruparProdutos(itensData);
        BigDecimal totalTaxa = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal("SELECT SUM(PI.taxa_servico_valor) tx FROM pedido_item PI WHERE PI.id_pedido =  " + p.getId_pedido());
        BigDecimal totalRecebido = p.getValor_recebido();
        BigDecimal totalProdutos = itensData.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal totalPedido = totalTaxa.add(totalProdutos).subtract(p.getDesconto()).add(p.getAcrescimo()).add(p.getCouvert()).subtract(p.getDesconto_cliente()).subtract(p.getDesconto_promocional());

        // Per-person amount still due, at the scale of the difference: 80.00 owed by 3 people
        // gives 26.67. It is printed in the meio_pagamento field.
        BigDecimal ticketMedio = totalPedido.subtract(totalRecebido).divide(new BigDecimal(p.getNumero_pessoas()), RoundingMode.HALF_EVEN);
        Map parametros = new HashMap();
        parametros.put("gracon", SessaoController.garconCorrente.getNome());
        parametros.put("gracon", SessaoController.garconCorrente.getNome());
        parametros.put("mesa", mesa.getNumero_mesa());
        parametros.put("terminal", SessaoController.parametrosLocais.getTerminal());
        parametros.put("numero_pessoas", p.getNumero_pessoas().toString());
        parametros.put("meio_pagamento", OUtils.formataParaMoeda(ticketMedio));
        parametros.put("endereco", SessaoController.garconCorrente.getNome());
        parametros.put("cgc_cliente", SessaoController.garconCorrente.getNome());
        parametros.put("nome_cliente", SessaoController.garconCorrente.getNome());
        parametros.put("cgc_empresa", SessaoController.garconCorrente.getNome());
        // Address lookups can fail without stopping the print; an exception here skips the
        // remaining address fields.
        try {
            parametros.put("cep", SessaoController.empresaLogada.getCep());
            parametros.put("cidade", SessaoController.defaultDao.enderecoDao.pesquisaCidadePorID(SessaoController.empresaLogada.getId_cidade()).getNome());
            parametros.put("estado", SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorID(SessaoController.empresaLogada.getId_estado()).getUf());
            parametros.put("empresa_nome", SessaoController.empresaLogada.getNome_fantasia());
            parametros.put("fone", SessaoController.empresaLogada.getTelefone());
        } catch (Exception e) {

        }

        List<Pedido_item> itns = new ArrayList();
        itns = itensData;
        // Only receipts still in 'Recebido' status are passed to the report as its recebimentos
        // data source.
        List<Pedido_recebimento> rcbtos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento  where id_pedido = " + p.getId_pedido() + " and status = 'Recebido'", new Pedido_recebimento());
        parametros.put("total_produtos", OUtils.formataParaMoeda(totalProdutos));
        parametros.put("taxa_servico", OUtils.formataParaMoeda(totalTaxa));
        parametros.put("taxaServicoPercentual", p.getTaxa_servico() + " %");
        parametros.put("couvert", OUtils.formataParaMoeda(p.getCouvert()));
        parametros.put("totalPromocional", OUtils.formataParaMoeda(p.getDesconto_promocional()));
        parametros.put("desconto", OUtils.formataParaMoeda(p.getDesconto()));
        // The printed client discount comes from calculaDescontoPorCliente, which reads
        // pedidoCorrente rather than p.
        parametros.put("desconto_cliente", OUtils.formataParaMoeda(calculaDescontoPorCliente()));
        parametros.put("acrescimo", OUtils.formataParaMoeda(p.getAcrescimo()));
        parametros.put("totalPedido", OUtils.formataParaMoeda(totalPedido));
        parametros.put("valor_recebido", OUtils.formataParaMoeda(totalRecebido));
        parametros.put("total", OUtils.formataParaMoeda(totalPedido.subtract(totalRecebido)));
        parametros.put("recebimentos", new JRBeanCollectionDataSource(rcbtos));
        parametros.put("pedido", p.getId_pedido());
        parametros.put("tempo", calcTempo(p.getDt_abertura()));
        parametros.put("nomecliente", p.getNome());

        // Adds 'itensRecebidos' to the map only when detailed receipts are enabled for the
        // company.
        tratarImpressaoItensNoFechamentoConta(p, parametros);
        itns.stream().forEach((pi) -> {
            // Promotional items get ' (Promocao)' appended; whole quantities lose their decimals,
            // so 2.000 prints as 2.
            if (pi.getItem_promocional()) {
                pi.setProduto(pi.getProduto() + " (Promocao)");
            }
            if (OUtils.isInteiro(pi.getQuantidade())) {
                pi.setQuantidade(pi.getQuantidade().setScale(0));
            }
            // Pizza messages are split on any line break with blank lines dropped. Each line is
            // indented three spaces and joined with newlines, with no newline after the line the
            // counter treats as last.
            if (pi.getEvento().equals("Pizza")) {
                String[] lines = pi.getMensagem().split("\r\n|\r|\n");
                StringBuilder sb = new StringBuilder();
                int last = 1;
                for (String line : lines) {
                    if (!line.isEmpty()) {
                        if (last == lines.length) {
                            sb.append("   ").append(line);
                        } else {
                            sb.append("   ").append(line).append("\n");
                        }
                        last++;
                    }
                }
                pi.setMensagem(sb.toString());
            }
        });
        try {
            // Printers of type '1', or more than 60 items, go to ComprovantesFactory. Otherwise
            // items are sorted by name and printed through the report, together with the
            // promotional message and opening time.
            if (!SessaoController.impressoraPadrao.getTipo().equals("1") && itns.size() <= 60) {
                Collections.sort(itns, (item1, item2) -> item1.getProduto().compareTo(item2.getProduto()));
                parametros.put("mensagem", SessaoController.parametroEmpresaLogado.getMensagem_promocional());
                parametros.put("abertura", p.getDt_abertura());
                // gera o QR Code PIX do saldo da conta para o pré-fechamento
                if (SessaoController.pixConfig != null && SessaoController.pixConfig.getHabilitado()
                        && SessaoController.parametroEmpresaLogado.getImprime_qrcode_prefechamento()) {
                    try {
                        DadosEnvioPix dados = new DadosEnvioPix(SessaoController.pixConfig.getNome(), SessaoController.pixConfig.getChave(),
                                totalPedido.subtract(totalRecebido).setScale(2, RoundingMode.HALF_UP),
                                SessaoController.pixConfig.getCidade(), "ID " + p.getId_pedido().toString());
                        QRCodePix qr = new QRCodePix(dados);
                        qr.save(Paths.get(ControllerUtils.DIR_SISTEMA + "PIX_" + p.getId_pedido() + ".png"));
                        SessaoController.qrCode = new File(ControllerUtils.DIR_SISTEMA + "PIX_" + p.getId_pedido() + ".png");
                    } catch (IllegalArgumentException ex) {
                        MetreMessage.dialogAlert(ex.getMessage(), null, null);
                    }
                }
                RelatorioUtil.imprimirComprovateFechamento(parametros, itns);
            } else {
                ComprovantesFactory.FechamentoConta(p, parametros);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            System.out.println("ERRO NA CONFIGURACAO DE IMPRESSORAS!");
            LogUtils.error(e);
        }
    }

    /**
     * Returns the time elapsed since opening: 135 minutes gives 2 hours and 15 left, printed
     * '02:15 h'; 45 minutes prints '00:45 min'.
     */
    private String calcTempo(Date dtAbertura) {
        Instant start = dtAbertura.toInstant();
        Instant end = Instant.now();
        Duration timeElapsed = Duration.between(start, end);
        int min = new BigDecimal(timeElapsed.toMinutes()).intValue();
        int hours = min / 60;
        int minLeft = min - (hours * 60);
        if (hours > 0) {
            return OUtils.completaComZerosEsquerda(Integer.toString(hours), 2) + ":" + OUtils.completaComZerosEsquerda(Integer.toString(minLeft), 2) + " h";

        }
        return "00:" + OUtils.completaComZerosEsquerda(Integer.toString(min), 2) + " min";
    }

    /**
     * Joins received items, products and receipts of the order in 'Recebido' status and turns them
     * into one text for the report. With the company flag off, or no rows found, the map is left
     * unchanged.
     */
    private static void tratarImpressaoItensNoFechamentoConta(Pedido p, Map parametros) {
        if (!SessaoController.parametroEmpresaLogado.getDetalha_itens_recebidos_fechamento()) {
            return;
        }

        Table table = SessaoController.defaultDao.pedidoRecebimentoItemService.customSelectTable("SELECT pr.nome_cliente, pr.id_pedido_recebimento, p.descricao produto, pri.quantidade, pri.taxa_servico, pri.total, pr.valor_recebido FROM pedido_recebimento_item pri, produto p, pedido_recebimento pr WHERE pri.id_pedido_recebimento = pr.id_pedido_recebimento\n"
                + "AND pri.id_produto = p.id_produto AND pr.`status` ='Recebido' AND pr.id_pedido =  " + p.getId_pedido());
        if (table.rows() != null && table.rows().size() > 0) {
            StringBuilder result = new StringBuilder();
            List<RecebimentoItem> items = new ArrayList<>();
            for (Row r : table.rows()) {
                items.add(new RecebimentoItem(r));
            }
            String content = new RecebimentoItem().getContent(items);
            parametros.put("itensRecebidos", content);
        }
        System.out.println("PROCESSOu RENATO 3");
    }

    /**
     * Sums desconto_unitario over the stored items of SessaoController.pedidoCorrente; any
     * exception, as when there is no current order, yields zero.
     */
    public static BigDecimal calculaDescontoPorCliente() {
        try {
            List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(SessaoController.pedidoCorrente);
            return itens.stream().map(p -> p.getDesconto_unitario()).reduce(BigDecimal.ZERO, BigDecimal::add);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Reprints a closed account from stored values instead of recomputing them. total_pedido,
     * valor_recebido, troco and couvert come from the order row. Each receipt becomes a line with
     * value, payment form and payer name, and product names are refreshed from the catalogue.
     */
    public void reimprimirConta(Pedido p) throws JRException, IOException, PrinterException {

        Mesa mesa = SessaoController.defaultDao.mesaService.getByID(p.getId_mesa(), new Mesa());
        List<Pedido_item> itensData = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p.getId_pedido());
        List<Pedido_recebimento> itensRecebimento = SessaoController.defaultDao.pedidoDao.carregarRecebimentos(p.getId_pedido());
        List<Reimpressao_Recebimentos> contas = new ArrayList<>();
        itensRecebimento.forEach((pp) -> {
            contas.add(new Reimpressao_Recebimentos(pp.getValor_recebido(), pp.getId_forma_quitacao(), pp.getNome_cliente()));
        });

        // Per-person balance from stored values: a total of 90.00 with 30.00 received over 4
        // people gives 15.00.
        BigDecimal ticketMedio = p.getTotal_pedido().subtract(p.getValor_recebido()).divide(new BigDecimal(p.getNumero_pessoas()), RoundingMode.HALF_EVEN);

        Map parametros = new HashMap();
        parametros.put("gracon", SessaoController.garconCorrente.getNome());
        parametros.put("mesa", mesa.getNumero_mesa().toString());
        parametros.put("terminal", SessaoController.parametrosLocais.getTerminal());
        parametros.put("numero_pessoas", p.getNumero_pessoas().toString());
        // valor_recebido is put raw here and replaced further down by its currency-formatted text,
        // so the report receives the string.
        parametros.put("valor_recebido", p.getValor_recebido());
        parametros.put("valor_troco", p.getValor_troco());
        parametros.put("meio_pagamento", OUtils.formataParaMoeda(ticketMedio));
        parametros.put("taxa_servico", OUtils.formataParaMoeda(p.getTaxa_servico()));

        parametros.put("endereco", SessaoController.garconCorrente.getNome());
        parametros.put("cgc_cliente", SessaoController.garconCorrente.getNome());
        parametros.put("nome_cliente", SessaoController.garconCorrente.getNome());
        parametros.put("cgc_empresa", SessaoController.garconCorrente.getNome());

        parametros.put("cep", SessaoController.empresaLogada.getCep());
        parametros.put("cidade", SessaoController.defaultDao.enderecoDao.pesquisaCidadePorID(SessaoController.empresaLogada.getId_cidade()).getNome());
        parametros.put("estado", SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorID(SessaoController.empresaLogada.getId_estado()).getUf());
        parametros.put("empresa_nome", SessaoController.empresaLogada.getNome_fantasia());
        parametros.put("fone", SessaoController.empresaLogada.getTelefone());

        parametros.put("total", OUtils.formataParaMoeda(p.getTotal_pedido()));
        parametros.put("valor_recebido", OUtils.formataParaMoeda(p.getValor_recebido()));
        parametros.put("couvert", OUtils.formataParaMoeda(p.getCouvert()));
        parametros.put("total_recebido", OUtils.formataParaMoeda(p.getValor_recebido()));
        parametros.put("aberutra", p.getDt_abertura());
        parametros.put("encerramento", OUtils.formataDataTime(p.getDt_fechamento()));
        parametros.put("recebimentos_list", new JRBeanCollectionDataSource(contas));
        List<Pedido_item> itns = new ArrayList();
        itns = itensData;
        itns.stream().forEach((pi) -> {
            pi.setProduto(SessaoController.defaultDao.produtoDao.getDescricao(pi.getId_produto()));
        });
        // Uses the DETALHE_CONTA report with the items as its main data source.
        RelatorioUtil.imprimir(parametros, itns, "DETALHE_CONTA.jasper");
    }

    /**
     * Prints a payment receipt for the given items. The fee line sums taxa_servico_valor over
     * every item given, flagged or not. valor_recebido first holds the waiter's name until the
     * formatted amount replaces it further down.
     */
    public void imprimirComprovante(Pedido p, Mesa mesa, List<Pedido_item> itensData) throws JRException, IOException, PrinterException {

        BigDecimal ticketMedio = p.getTotal_pedido().subtract(p.getValor_recebido()).divide(new BigDecimal(p.getNumero_pessoas()), RoundingMode.HALF_EVEN);

        Map parametros = new HashMap();
        parametros.put("gracon", SessaoController.garconCorrente.getNome());
        parametros.put("mesa", mesa.getNumero_mesa().toString());
        parametros.put("terminal", SessaoController.parametrosLocais.getTerminal());
        parametros.put("numero_pessoas", p.getNumero_pessoas().toString());

        parametros.put("valor_recebido", SessaoController.garconCorrente.getNome());
        parametros.put("valor_troco", SessaoController.garconCorrente.getNome());
        parametros.put("meio_pagamento", OUtils.formataParaMoeda(ticketMedio));
        parametros.put("taxa_servico", OUtils.formataParaMoeda(itensData.stream().map(m -> m.getTaxa_servico_valor()).reduce(BigDecimal.ZERO, BigDecimal::add)));

        parametros.put("endereco", SessaoController.garconCorrente.getNome());
        parametros.put("cgc_cliente", SessaoController.garconCorrente.getNome());
        parametros.put("nome_cliente", SessaoController.garconCorrente.getNome());
        parametros.put("cgc_empresa", SessaoController.garconCorrente.getNome());

        parametros.put("cep", SessaoController.empresaLogada.getCep());
        parametros.put("cidade", SessaoController.defaultDao.enderecoDao.pesquisaCidadePorID(SessaoController.empresaLogada.getId_cidade()).getNome());
        parametros.put("estado", SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorID(SessaoController.empresaLogada.getId_estado()).getUf());
        parametros.put("empresa_nome", SessaoController.empresaLogada.getNome_fantasia());
        parametros.put("fone", SessaoController.empresaLogada.getTelefone());

        parametros.put("total", OUtils.formataParaMoeda(p.getTotal_pedido()));
        parametros.put("valor_recebido", OUtils.formataParaMoeda(p.getValor_recebido()));
        parametros.put("couvert", OUtils.formataParaMoeda(p.getCouvert()));
        List<Pedido_item> itns = new ArrayList();
        itns = itensData;
        itns.stream().forEach((pi) -> {
            pi.setProduto(SessaoController.defaultDao.produtoDao.getDescricao(pi.getId_produto()));
        });
        RelatorioUtil.imprimirComprovateRecebimento(parametros, itns);
    }

    /**
     * Recalculates an order before closing. It refreshes promotional and client discounts,
     * reprices locally entered items from the catalogue by order type, and recomputes line totals
     * and per-item fees. It saves only changed items, then stores the order total and receipts and
     * writes the balance to the table. Items from the waiter app (id_order_item_garcom set or
     * ip_registro containing 'GARÇOM DIGITAL') keep their prices.
     */
    public void preProcessarValoresConta(Mesa mmes, Pedido pedido) {
        Pedido ped2 = pedido;
        BigDecimal recebido = BigDecimal.ZERO;
        pedido = ped2;
        // Promotional discount is computed first, so desconto_promocional is ready when the total
        // is built.
        getDescontoPromocionalByPedido(pedido);
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
        pedido.setPedidoItemList(itens);
        // Client discounts run only for client ids above 1; they are written to the items and to
        // the order.
        if (pedido.getId_cliente() > 1) {
            getDescontoProdutoByCliente(pedido);
        }
        // These sums are taken before the repricing loop, so they reflect totals and discounts as
        // stored, not the recalculated ones.
        BigDecimal totalProdutos = pedido.getPedidoItemList().stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal descProdClientes = pedido.getPedidoItemList().stream().map(Pedido_item::getDesconto_unitario).reduce(BigDecimal.ZERO, BigDecimal::add);
        List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * From pedido_recebimento where id_pedido = " + pedido.getId_pedido() + " and status = 'Recebido'", new Pedido_recebimento());
        // A second copy of the stored items serves as the before-image for change detection. Its
        // product ids are quoted and joined so that all products come back in one query.
        List<Pedido_item> listaOriginal = SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item where id_pedido = " + pedido.getId_pedido(), new Pedido_item());
        List<Produto> produtos = SessaoController.defaultDao.produtoDao.listarProdutosPorIds(listaOriginal.stream().map(m -> "'" + m.getId_produto().toString() + "'").collect(Collectors.joining(",")));
        for (Pedido_item pi : pedido.getPedidoItemList()) {
            // Every item's product must be in that list, since findAny().get() throws
            // NoSuchElementException otherwise.
            if (pi.getId_order_item_garcom() == null && (!pi.getIp_registro().contains("GARÇOM DIGITAL"))) {
                Produto p = produtos.stream().filter(px -> px.getId_produto().equals(pi.getId_produto())).findAny().get();
                pi.setProduto(p.getDescricao());
                pi.setBalanca(p.getBalanca());
                pi.setEvento(p.getEvento());
                // Assembled items with flavours and valor_montagem_incidem get the sum of flavour
                // totals from the JSON added to a base price. The base is preco_delivery for 'D'
                // orders or preco_balcao for 'B' when positive, else preco. Example: base 30.00
                // with flavours 4.00 and 6.00 gives 40.00.
                if (pi.getEvento().equals("Montagem") && pi.getSabores_pizza() != null) {
                    if (p.getValor_montagem_incidem() == null) {
                        p.setValor_montagem_incidem(Boolean.FALSE);
                    }
                    if (p.getValor_montagem_incidem()) {
                        if (pi.getSabores_pizza() != null) {
                            // The flavour JSON is parsed into PedidoItemMontagem entries; a null
                            // or empty result falls back to the plain order-type price.
                            List<PedidoItemMontagem> pim = new Gson().fromJson(pi.getSabores_pizza(), new TypeToken<List<PedidoItemMontagem>>() {
                            }.getType());
                            if (pim != null && pim.size() > 0) {
                                BigDecimal totalPreco = pim.stream().map(PedidoItemMontagem::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);

                                if (pedido.getTipo_pedido().equalsIgnoreCase("D") && p.getPreco_delivery() != null && p.getPreco_delivery().doubleValue() > 0) {
                                    pi.setPreco(p.getPreco_delivery());
                                } else if (pedido.getTipo_pedido().equalsIgnoreCase("B") && p.getPreco_balcao() != null && p.getPreco_balcao().doubleValue() > 0) {
                                    pi.setPreco(p.getPreco_balcao());
                                } else {
                                    pi.setPreco(p.getPreco());
                                }
                                pi.setPreco(pi.getPreco().add(totalPreco));
                            } else if (pedido.getTipo_pedido().equalsIgnoreCase("D") && p.getPreco_delivery() != null && p.getPreco_delivery().doubleValue() > 0) {
                                pi.setPreco(p.getPreco_delivery());
                            } else if (pedido.getTipo_pedido().equalsIgnoreCase("B") && p.getPreco_balcao() != null && p.getPreco_balcao().doubleValue() > 0) {
                                pi.setPreco(p.getPreco_balcao());
                            } else {
                                pi.setPreco(p.getPreco());
                            }
                        }
                    } else if (pedido.getTipo_pedido().equalsIgnoreCase("D") && p.getPreco_delivery() != null && p.getPreco_delivery().doubleValue() > 0) {
                        pi.setPreco(p.getPreco_delivery());
                    } else if (pedido.getTipo_pedido().equalsIgnoreCase("B") && p.getPreco_balcao() != null && p.getPreco_balcao().doubleValue() > 0) {
                        pi.setPreco(p.getPreco_balcao());
                    } else {
                        pi.setPreco(p.getPreco());
                    }
                } else if (!pi.getEvento().equals("Montagem") || pi.getSabores_pizza() != null) {
                    if (pi.getEvento().equals("Pizza")) {
                        pi.setPreco(pi.getPreco());
                    } else {
                        if (!pi.getItem_promocional()) {
                            Boolean promocional = produtos.stream().filter(px -> px.getId_produto().equals(pi.getId_produto())).findFirst().get().getPromocional();
                            promocional = promocional == null ? Boolean.FALSE : promocional;
                            if (promocional) {
                                pi.setPreco(pi.getPreco());
                            } else if (pedido.getTipo_pedido().equalsIgnoreCase("D") && p.getPreco_delivery() != null && p.getPreco_delivery().doubleValue() > 0) {
                                pi.setPreco(p.getPreco_delivery());
                            } else if (pedido.getTipo_pedido().equalsIgnoreCase("B") && p.getPreco_balcao() != null && p.getPreco_balcao().doubleValue() > 0) {
                                pi.setPreco(p.getPreco_balcao());
                            } else {
                                pi.setPreco(p.getPreco());
                            }
                        }
                    }
                }
                // Products sold in fractions are treated as scale items from here on.
                if (p.getPermite_venda_fracionada()) {
                    pi.setBalanca(true);
                }
                // Line total: ECF sale type 'A' rounds HALF_EVEN, others truncate. 2.5 x 3.99 =
                // 9.975 gives 9.98 with HALF_EVEN and 9.97 with DOWN.
                if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                    pi.setTotal((pi.getPreco().multiply(pi.getQuantidade())).setScale(2, RoundingMode.HALF_EVEN));
                } else {
                    pi.setTotal((pi.getPreco().multiply(pi.getQuantidade())).setScale(2, RoundingMode.DOWN));
                }
                // The fee is recomputed only for table orders ('M'). Inside the no-fee number
                // range, the order rate and item fee are zeroed. Outside it, fee-bearing products
                // get total x rate / 100 at three decimals HALF_UP; for example, 9.98 at 10
                // percent gives 0.998.
                if (pedido.getTipo_pedido().equals("M")) {
                    //verificando se o numero da mesa está dentro da regra
                    if (Integer.parseInt(mmes.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa()
                            && Integer.parseInt(mmes.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa()) {
                        pedido.setTaxa_servico(BigDecimal.ZERO);
                        pi.setIncide_taxa_servico(false);
                        pi.setTaxa_servico_valor(BigDecimal.ZERO);
                    } else {
                        //verificando se incide taxa de serviço no pedido item
                        if (p.getIncide_taxa_servico()) {
                            pi.setIncide_taxa_servico(true);
                            if (pedido.getTaxa_servico().doubleValue() > 0) {
                                pi.setTaxa_servico_valor((pi.getTotal().multiply(pedido.getTaxa_servico())).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP));
                            } else {
                                pi.setTaxa_servico_valor(BigDecimal.ZERO);
                            }
                        } else {
                            pi.setIncide_taxa_servico(false);
                            pi.setTaxa_servico_valor(BigDecimal.ZERO);
                        }
                    }
                }

                // A missing cost total is filled with unit cost times net quantity; any failure,
                // such as a null cost, leaves it null.
                if (pi.getCusto_total() == null) {
                    try {
                        pi.setCusto_total((pi.getCusto().multiply(pi.getQuantidade().subtract(pi.getQnt_transferida()).subtract(pi.getQuantidade_cancelada()))));
                    } catch (Exception e) {
                    }
                }

                // An item is flagged as changed when its stored twin with the same id differs in
                // total, price, name, evento, fee flag or fee value. Values are compared as
                // doubles, so 10.0 and 10.00 count as equal.
                if (listaOriginal.stream().filter(px -> px.getId_pedido_item().equals(pi.getId_pedido_item()) && ((!(pi.getTotal().doubleValue() == px.getTotal().doubleValue()) || !(pi.getPreco().doubleValue() == px.getPreco().doubleValue()) || !(pi.getProduto().equalsIgnoreCase(px.getProduto())) || !(pi.getEvento().equalsIgnoreCase(px.getEvento())) || !(pi.getIncide_taxa_servico().equals(px.getIncide_taxa_servico())) || !(pi.getTaxa_servico_valor().doubleValue() == px.getTaxa_servico_valor().doubleValue())))).count() > 0) {
                    pi.setTeveAlteracao(true);
                }
            }
            // This save and the totals below run inside the loop, once per item, so the values
            // from the last item's pass are what remain. With no items, the order total is left as
            // it was and recebido stays zero.
            SessaoController.defaultDao.pedidoItemService.mergenoreturn(pedido.getPedidoItemList().stream().filter(px -> px.isTeveAlteracao()).collect(Collectors.toList()));
            BigDecimal servico = BigDecimal.ZERO;
            BigDecimal entrega = pedido.getTaxa_entrega();
            BigDecimal couvert = pedido.getCouvert();
            BigDecimal acrescimo = pedido.getAcrescimo();
            BigDecimal promocao = pedido.getDesconto_promocional();
            BigDecimal desconto = pedido.getDesconto();

            // Received amount is the sum of 'Recebido' receipts only; returned ones are not
            // counted.
            recebido = recebimentos.stream().map(Pedido_recebimento::getValor_recebido).reduce(BigDecimal.ZERO, BigDecimal::add);
            // The order fee is the sum of fee values of flagged items, rounded HALF_UP to cents,
            // and only when the order rate is positive. With the rate zeroed for a no-fee table,
            // it is zero.
            if (pedido.getTaxa_servico().doubleValue() > 0) {
                servico = (itens.stream().filter(Pedido_item::getIncide_taxa_servico).map(Pedido_item::getTaxa_servico_valor).reduce(BigDecimal.ZERO, BigDecimal::add)).setScale(2, RoundingMode.HALF_UP);
            }
            // The total is accumulated in double: products plus fee, delivery, couvert and
            // surcharge, minus promotion, client discount and order discount.
            Double valortotal = totalProdutos.doubleValue();
            valortotal = valortotal + servico.doubleValue();
            valortotal = valortotal + entrega.doubleValue();
            valortotal = valortotal + couvert.doubleValue();
            valortotal = valortotal + acrescimo.doubleValue();
            valortotal = valortotal - promocao.doubleValue();
            valortotal = valortotal - descProdClientes.doubleValue();
            valortotal = valortotal - desconto.doubleValue();
            pedido.setValor_recebido(recebido);
            // setScale(2, 4) uses the legacy rounding constant 4, which is ROUND_HALF_UP.
            pedido.setTotal_pedido(new BigDecimal(valortotal.doubleValue()).setScale(2, 4));
        }
        // The table's valor_total is set to the balance still due, total minus receipts. The order
        // is then merged and the table looked up by order.
        SessaoController.defaultDao.mesaService.CustomMerge("update mesa set valor_total = " + (pedido.getTotal_pedido().subtract(recebido)) + " where id_mesa = " + pedido.getId_mesa());
        SessaoController.defaultDao.pedidoService.merge(pedido);
        SessaoController.defaultDao.mesaDao.mesaByPedido(pedido.getId_pedido());
    }

    /**
     * Returns one row per product and price among promotional items with a positive price, with
     * quantities summed as decimal(10,3) and totals summed. Groups whose net quantity is zero or
     * below are dropped. An SQL error is logged and gives an empty list.
     */
    public List<Pedido_item> listaItensPromocionais(Pedido pedido) {
        try {
            String sql = "select * from (\n"
                    + "(select p.id_pedido,p.id_produto, cast(sum(p.quantidade) as decimal(10,3)) quantidade, p.preco,sum(p.total) total,\n"
                    + "	   p.dt_pedido, id_usuario,p.situacao,p.produto,p.quantidade_cancelada,p.transferencia_origem,\n"
                    + "        p.transferencia_destino, p.balanca,p.taxa_servico_valor\n"
                    + "                  from pedido_item p \n"
                    + "                  where p.id_pedido = " + pedido.getId_pedido() + "\n"
                    + "                   and p.preco > 0\n"
                    + "                     and item_promocional = 1                     \n"
                    + "                      group by p.id_produto ,p.preco\n"
                    + "                       order by p.id_produto)) itens\n"
                    + "	               where itens.id_pedido is not null\n"
                    + "	                 and quantidade > 0\n"
                    + "		           ORDER by itens.id_produto, itens.situacao desc";
            return SessaoController.defaultDao.pedidoItemService.customSelect(sql, new Pedido_item());

        } catch (Exception e) {
            LogUtils.error(e);
            return new ArrayList<>();
        }
    }

    /**
     * Groups all positive-price items by product and price, so a line and its cancellation at the
     * same price merge into one net row.
     */
    public List<Pedido_item> listaItensByPedido(Integer idPedido) {
        try {
            String sql = "select * from (\n"
                    + "(select p.id_pedido,p.id_produto, cast(sum(p.quantidade) as decimal(10,3)) quantidade, p.preco,sum(p.total) total,\n"
                    + "	   p.dt_pedido, id_usuario,p.situacao,p.produto,p.quantidade_cancelada,p.transferencia_origem,\n"
                    + "        p.transferencia_destino, p.balanca,p.taxa_servico_valor\n"
                    + "                  from pedido_item p \n"
                    + "                  where p.id_pedido = " + idPedido + "\n"
                    + "                   and p.preco > 0                     \n"
                    + "                      group by p.id_produto ,p.preco\n"
                    + "                       order by p.id_produto)) itens\n"
                    + "	               where itens.id_pedido is not null \n"
                    + "	\n"
                    + "		           ORDER by itens.id_produto, itens.situacao desc";
            // Rows whose quantity rounds UP to 0.00 are removed: 1 and -1 give 0 and are dropped,
            // while 0.001 becomes 0.01 and stays.
            return SessaoController.defaultDao.pedidoItemService.customSelect(sql, new Pedido_item()).
                    stream().filter(p -> p.getQuantidade().setScale(2, RoundingMode.UP).doubleValue() != 0).collect(Collectors.toList());
        } catch (Exception e) {
            LogUtils.error(e);
            return new ArrayList<>();
        }
    }

    /**
     * Same grouping and zero filter as the id overload, taking the id from the order.
     */
    public List<Pedido_item> listaItensByPedido(Pedido pedido) {
        try {
            String sql = "select * from (\n"
                    + "(select p.id_pedido,p.id_produto, cast(sum(p.quantidade) as decimal(10,3)) quantidade, p.preco,sum(p.total) total,\n"
                    + "	   p.dt_pedido, id_usuario,p.situacao,p.produto,p.quantidade_cancelada,p.transferencia_origem,\n"
                    + "        p.transferencia_destino, p.balanca,p.taxa_servico_valor\n"
                    + "                  from pedido_item p \n"
                    + "                  where p.id_pedido = " + pedido.getId_pedido() + "\n"
                    + "                   and p.preco > 0                     \n"
                    + "                      group by p.id_produto ,p.preco\n"
                    + "                       order by p.id_produto)) itens\n"
                    + "	               where itens.id_pedido is not null \n"
                    + "	\n"
                    + "		           ORDER by itens.id_produto, itens.situacao desc";
            return SessaoController.defaultDao.pedidoItemService.customSelect(sql, new Pedido_item()).
                    stream().filter(p -> p.getQuantidade().setScale(2, RoundingMode.UP).doubleValue() != 0).collect(Collectors.toList());
        } catch (Exception e) {
            LogUtils.error(e);
            return new ArrayList<>();
        }
    }

    /**
     * Builds fiscal coupon lines from two grouped sets joined by UNION: non-cancelled items per
     * product, and cancelled items per product with their prices summed as well. UNION drops
     * identical rows, and rows whose quantity is zero at two decimals are filtered out.
     */
    public List<Pedido_item> listaItensByPedidoToCupomFiscal(Pedido pedido) {
        try {
            String sql = "select * from ((select p.id_pedido,p.id_produto, cast(sum(p.quantidade) as decimal(10,3)) quantidade, p.preco,sum(p.total) total,\n"
                    + "                    	   p.dt_pedido, id_usuario,p.situacao,p.produto,p.quantidade_cancelada,p.transferencia_origem,\n"
                    + "                            p.transferencia_destino, p.balanca,p.taxa_servico_valor\n"
                    + "                                      from pedido_item p \n"
                    + "                                      where p.id_pedido =  " + pedido.getId_pedido() + "\n"
                    + "                                        and p.preco > 0\n"
                    + "                                        and p.situacao <> 'Cancelado'\n"
                    + "                                           group by p.id_produto\n"
                    + "                                           order by p.id_produto)\n"
                    + "                     union \n"
                    + "               (select p.id_pedido,p.id_produto,cast(sum(p.quantidade) as decimal(10,3)) quantidade, sum(p.preco) preco,sum(p.total) total,\n"
                    + "                    	   p.dt_pedido, id_usuario,p.situacao,p.produto, p.quantidade_cancelada,p.transferencia_origem,\n"
                    + "                    	   p.transferencia_destino, p.balanca,p.taxa_servico_valor \n"
                    + "                    		     FROM pedido_item p \n"
                    + "                    		     where p.id_pedido =  " + pedido.getId_pedido() + " \n"
                    + "                                    and p.preco > 0\n"
                    + "                    	               and p.situacao = 'Cancelado'\n"
                    + "							       group by p.id_produto)) itens\n"
                    + "                    	               where itens.id_produto is not null \n"
                    + "                    		           ORDER by itens.id_produto, itens.situacao desc";
            return SessaoController.defaultDao.pedidoItemService.customSelect(sql, new Pedido_item()).
                    stream().filter(p -> p.getQuantidade().setScale(2, RoundingMode.UP).doubleValue() != 0)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            LogUtils.error(e);
            return new ArrayList<>();
        }
    }

    /**
     * Builds coupon lines without cancellation rows. Non-scale items are grouped by product, name
     * and message, with average price and summed quantity, total and fee; only groups with a
     * positive total are kept, each labelled 'Registrado'. Pizza and montage messages are kept and
     * others blanked.
     */
    public List<Pedido_item> listaItensByPedidoToCupomFiscalIgnorandoCancelados(Pedido pedido) {
        try {
            List<Pedido_item> saida = new ArrayList<>();
            String sql = "select p.id_produto, p.produto, avg(p.preco) preco,sum(p.quantidade) quantidade, sum(p.total) total, sum(p.taxa_servico_valor) taxa_servico_valor,'Registrado' situacao,"
                    + "if(p.balanca = 1 ,p.mensagem,if(p.evento in ('Pizza','Montagem'),p.mensagem,'')) mensagem from pedido_item p where p.id_pedido = " + pedido.getId_pedido() + " and p.balanca != 1 "
                    + "group by p.id_produto, p.produto,mensagem having total > 0";
            saida.addAll(SessaoController.defaultDao.pedidoItemService.customSelect(sql, new Pedido_item()).
                    stream().filter(p -> p.getQuantidade().setScale(2, RoundingMode.UP).doubleValue() != 0)
                    .collect(Collectors.toList()));

            // Scale items come one per row with net quantity: 1.250 kg with 0.250 cancelled gives
            // 1.000. Only 'Registrado' rows above zero are kept.
            String sql2 = "select p.id_produto, p.produto, p.preco,\n"
                    + "(p.quantidade - (ifnull(p.quantidade_cancelada,0) + ifnull(p.qnt_transferida,0) )) quantidade,\n"
                    + "p.total total, \n"
                    + "p.taxa_servico_valor taxa_servico_valor,\n"
                    + " p.situacao situacao, '' mensagem\n"
                    + "from pedido_item p where p.id_pedido = " + pedido.getId_pedido() + " and p.balanca = 1 and p.situacao = 'Registrado'\n"
                    + "having quantidade > 0";
            // Scale quantities are checked at three decimals, so 0.001 kg still counts as a line.
            saida.addAll(SessaoController.defaultDao.pedidoItemService.customSelect(sql2, new Pedido_item()).
                    stream().filter(p -> p.getQuantidade().setScale(3, RoundingMode.UP).doubleValue() != 0)
                    .collect(Collectors.toList()));

            return saida;
        } catch (Exception e) {
            LogUtils.error(e);
            return new ArrayList<>();
        }
    }

    /**
     * Cancels an order. It writes an audit record, reverses the cash entries and receipts, and
     * clears the receipt links to credit, cheque, advance and expense data. Table orders free
     * their table. The order is saved as cancelled and unsynced, the session's table, order and
     * pending items are cleared, and the table or counter screen opens. Any exception is printed
     * and logged, and later steps do not run.
     */
    public void cancelarPedido(Mesa mesaReceber, String motivo, Pedido pedido) {
        try {
            Auditoria a = new Auditoria();
            a.setAcao("Cancelamento de Conta");
            a.setData(new Date());
            a.setData_corrida(new Date());
            a.setHora(new Date());
            a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            a.setIp(SessaoController.ipMaquina);
            a.setDescricao("Cancelametno da conta " + mesaReceber.getNumero_mesa() + " (Pedido: " + pedido.getId_pedido() + ") pelo motivo:\n" + motivo);
            SessaoController.defaultDao.auditoriaService.insertnoreturn(a);
            String redirect = "M";
            BigDecimal recebToDevolve = pedido.getValor_recebido();
            Caixa_item ci = new Caixa_item();
            String numMesa = "";
            if (mesaReceber == null) {
                numMesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()).getNumero_mesa();
            } else {
                numMesa = mesaReceber.getNumero_mesa();
            }
            System.out.println("Buscando movimentos do caixa");
            // Unreversed receipt entries are read before any change, so each of them gets its own
            // cancellation entry.
            List<Caixa_item> movimentosNoCaixa = SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where id_pedido = " + pedido.getId_pedido() + " and tipo = 'Recebimento' and estornado = 0", new Caixa_item());
            System.out.println("Cancelamento pedido");
            pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
            pedido.setSincronizado(false);
            pedido.setObservacao(motivo);
            // Any tipo_pedido other than 'M' sends the user back to the counter screen.
            if (!pedido.getTipo_pedido().equals("M")) {
                redirect = "O";
            }
            // A second SqlMap on the Conexao.getSql2oHomologacao connection sets num_pedido to
            // null on the row whose id equals this order's num_pedido. Failures there are ignored,
            // and the in-memory value is cleared either way.
            SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
            if(pedido.getNum_pedido() != null){
                try{
                    pedidoService.CustomMerge("update pedido p set p.num_pedido = null where p.id_pedido = " + pedido.getNum_pedido());
                }catch(Exception e){}
                pedido.setNum_pedido(null);
            }
            
            // The external waiter integration gets the order with its new status before the cash
            // and receipt steps run.
            if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                IntegracoesServices.garcomPop.atualizarStatus(pedido);
            }
            System.out.println("Cancelando no caixa");
            // Reversals run before the receipt columns are cleared, so
            // AdiantamentoService.estornarAdiantamento still sees the advance data loaded with
            // each receipt.
            lancarMovimentoCancelamentoNoCaixa(movimentosNoCaixa, pedido, ci);
            System.out.println("Estornando pedido recebimento");
            estornarPedidosRecebimentos(pedido);
            SessaoController.defaultDao.pedidoRecebimentoService.CustomMerge("update pedido_recebimento cr set cr.contas_receber_json = null,cr.cheque_json = null,cr.id_adiantamento = null,\n"
                    + "cr.adiantamento_json =null,cr.despesa = null where id_pedido = " + pedido.getId_pedido());

            // Only table orders with a given table free it; counter and delivery orders leave
            // table rows alone.
            if (mesaReceber != null && pedido.getTipo_pedido().equalsIgnoreCase("M")) {
                SessaoController.defaultDao.mesaDao.liberarMesa(mesaReceber);
            }
            SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
            // Session state is reset before navigation, so the next screen starts with no table,
            // order or pending items.
            SessaoController.mesaCorrente = null;
            SessaoController.pedidoCorrente = null;
            SessaoController.itensTemporarios = new ArrayList<>();
            SessaoController.mesaDestino = null;
            if (redirect.equals("M")) {
                System.out.println("Redirecionadno para mesa");
                Modulo.toMesa2();
            } else {
                System.out.println("Redirecionadno para balcao");
                Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
            System.out.println("erro ao cancelar o pedido: " + pedido.getId_pedido());
        }
    }

    /**
     * Handles each received payment of the order. PIX payments, when shipayService is configured
     * and enabled, are reversed with the provider and then through Modulo.estornarPix; a false
     * result ends the loop and leaves the remaining payments untouched. Linked receivables are
     * unlinked and deleted, and any advance used is returned.
     */
    private void estornarPedidosRecebimentos(Pedido pedido) {
        List<Pedido_recebimento> prs = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where status = 'Recebido' and id_pedido = " + pedido.getId_pedido());
        for (Pedido_recebimento pr : prs) {
            pr.setStatus("Devolvido");
            if (pr.getOrder_id_pix() != null && SessaoController.shipayService != null && SessaoController.shipayConfig != null && SessaoController.shipayConfig.getHabilitado()) {
                SessaoController.shipayService.OrderEstorno(SessaoController.caixaCorrente.getTerminal(), pr);
                if (!Modulo.estornarPix(pr)) {
                    return;
                }
            }
            if (pr.getId_contas_receber() != null) {
                // The receipt is unlinked before the receivable is deleted, so no receipt row
                // still references it when the row goes.
                SessaoController.defaultDao.contasReceberService.CustomMerge("update pedido_recebimento set id_contas_receber = null where id_pedido_recebimento = " + pr.getId_pedido_recebimento());
                SessaoController.defaultDao.contasReceberService.CustomMerge("delete from contas_receber where id_contas_receber = " + pr.getId_contas_receber());
            }
            //Estorna o adiantamento usado neste recebimento, se houver
            AdiantamentoService.estornarAdiantamento(pr);
        }

    }

    /**
     * Books one debit 'Cancelamento' entry in the current cash register for each original receipt
     * entry, copying value, account, payment form, client and receipt id. Each original is then
     * marked estornado.
     */
    private void lancarMovimentoCancelamentoNoCaixa(List<Caixa_item> movimentosNoCaixa, Pedido pedido, Caixa_item ci) {
        for (Caixa_item pr : movimentosNoCaixa) {
            Caixa_item ci2 = new Caixa_item();
            ci2.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            ci2.setId_plano_contas(pr.getId_plano_contas());
            // The history reads '(Parcial)' when the order had more than one entry and names the
            // table, payment form and formatted value; it loads the table once per entry.
            ci2.setHistorico("Cancelamento de cupom fiscal " + (movimentosNoCaixa.size() > 1 ? "(Parcial)" : "") + " referente à conta " + SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()).getNumero_mesa() + ". Referente à forma " + pr.getForma_quitacao() + " no valor " + OUtils.formataParaMoeda(pr.getValor()) + ".");
            ci2.setValor(pr.getValor());
            ci2.setTipo_movimento("D");
            ci2.setTipo("Cancelamento");
            ci2.setData(new Date());
            ci2.setHora(new Date());
            ci2.setId_pedido_recebimento(pr.getId_pedido_recebimento());
            ci2.setForma_quitacao(pr.getForma_quitacao());
            ci2.setRecebimento_encerramento_conta(Boolean.FALSE);
            ci2.setId_forma_quitacao(pr.getId_forma_quitacao());
            ci2.setId_cliente(pr.getId_cliente());
            ci2.setId_pedido(pedido.getId_pedido());
            SessaoController.defaultDao.caixaItemService.insertnoreturn(ci2);
            SessaoController.defaultDao.caixaItemService.CustomMerge("update caixa_item set estornado = 1 where id_caixa_item = " + pr.getId_caixa_item());
        }

    }

    /**
     * Recomputes the service fee from the order rate over stored items left after montage
     * filtering, only for fee-bearing products. Each item fee keeps the scale of total x rate and
     * rounds HALF_DOWN: 33.35 at 10 percent gives 3.335, stored as 3.33. A null or zero rate
     * returns zero.
     */
    public static BigDecimal calculaTaxaServico(Pedido pedido) {
        BigDecimal Tservico = new BigDecimal(BigInteger.ZERO);
        BigDecimal taxaServico = pedido.getTaxa_servico();
        if (pedido.getTaxa_servico() == null || pedido.getTaxa_servico().doubleValue() == 0) {
            return Tservico;
        } else {
            Pedido_item pi = new Pedido_item();
            List<Pedido_item> itns = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido()), pedido);

            for (Pedido_item item : itns) {
                Boolean incide = SessaoController.defaultDao.produtoDao.isIncideTaxaServico(item.getId_produto());
                if (incide) {
                    Tservico = Tservico.add(((item.getTotal().multiply(taxaServico)).divide(new BigDecimal(100), RoundingMode.HALF_DOWN)));
                }
            }
        }
        return Tservico;
    }

    /**
     * Returns the latest open order of the table, taking the highest value of the first selected
     * column; errors are printed and give null.
     */
    public Pedido pedidoAbertoByMesa(Integer id_mesa) {
        try {
            String sql = "select * from pedido  p where p.id_mesa = " + id_mesa + "\n"
                    + "and p.situcao = 'Aberto'\n"
                    + "order by 1 desc limit 1";
            return SessaoController.defaultDao.pedidoService.getByIDCustomQuery(sql, new Pedido());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns orders of a given origem not yet synchronised. On error the stack trace is printed
     * and null is returned, not an empty list.
     */
    public List<Pedido> listaPedidosDeliverySincronizados(String API_NAME) {
        try {
            String sql = "select * from pedido  p where p.sincronizado = 0 and p.origem = :origem";
            try (Connection con = SessaoController.defaultDao.pedidoService.sql2.open()) {
                return con.createQuery(sql)
                        .addParameter("origem", API_NAME)
                        .executeAndFetch(Pedido.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts the client through the default service and, when the company uses dados_seguros,
     * also through a second SqlMap on the homologação connection. If that second insert gets a
     * different id, its row is renumbered to the first id so both stores share it. A failed first
     * insert is logged and returns null; a failed second insert is only logged.
     */
    public static Cliente salvar(Cliente cliente) {
        SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
        Cliente clienteCadastrado = SessaoController.defaultDao.clienteService.insert(cliente);

        if (clienteCadastrado == null) {
            LogUtils.error("O Sistema não conseguiu fazer a inserção do cliente mydata " + new Gson().toJson(clienteCadastrado));
            return null;
        }
        Cliente c3 = null;
        if (SessaoController.empresaLogada.getDados_seguros()) {
            c3 = clienteService.insert(cliente);
            if (c3 != null) {
                if (!Objects.equals(c3.getId_cliente(), clienteCadastrado.getId_cliente())) {
                    clienteService.CustomMerge("update cliente set id_cliente = " + clienteCadastrado.getId_cliente() + " where id_cliente = " + c3.getId_cliente());
                    c3.setId_cliente(clienteCadastrado.getId_cliente());
                }
            } else {
                LogUtils.error("O Sistema não conseguiu fazer a inserção do cliente chef " + new Gson().toJson(c3));
            }
        }
        return clienteCadastrado;
    }

    /**
     * Creates a fresh self-service counter order from the given items. Any open 'Auto Atendimento'
     * order is removed with its items and receipts. A 'B' order for the temporary table is then
     * inserted with zeroed amounts, and each item is completed, costed and inserted.
     */
    public Pedido criarPedidoAutoAtendimento(List<Pedido_item> items) {
        // Items and receipts are deleted before the orders, because their subqueries find the ids
        // through the still-open orders.
        SessaoController.defaultDao.pedidoService.execute("delete from pedido_item  where id_pedido in (select px.id_pedido from pedido px where px.nome = 'Auto Atendimento' and px.situcao = 'Aberto')");
        SessaoController.defaultDao.pedidoService.execute("delete from pedido_recebimento  where id_pedido in (select px.id_pedido from pedido px where px.nome = 'Auto Atendimento' and px.situcao = 'Aberto')");
        SessaoController.defaultDao.pedidoService.execute("delete from pedido where nome = 'Auto Atendimento' and situcao = 'Aberto'");
        Pedido pedidoCorrente = new Pedido();
        pedidoCorrente.setId_empresa(1);
        pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
        pedidoCorrente.setSitucao("Aberto");

        pedidoCorrente.setNome("Auto Atendimento");
        pedidoCorrente.setObservacao("");
        pedidoCorrente.setOrigem("Auto Atendimento");
        pedidoCorrente.setSincronizado(Boolean.FALSE);
        pedidoCorrente.setNumero_pessoas(1);
        // Password order: first from tipo_senha_balcao ('A' random per table, else sequential).
        // gerarSenha replaces it when the mode is 'SENHA'. If it is still empty, the next order id
        // MAX(id_pedido)+1 is used as text.
        if (SessaoController.parametroEmpresaLogado.getTipo_senha_balcao().equals("A")) {
            pedidoCorrente.setSenha(SessaoController.getProximaSenhaAleatoriaMesa());
        } else {
            pedidoCorrente.setSenha(SessaoController.getProximaSenhaSequencial());
        }
        pedidoCorrente.setDt_abertura(new Date());
        // The order total is just the sum of item totals; fee, couvert and discounts all start at
        // zero.
        pedidoCorrente.setTotal_pedido(items.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add));
        pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
        pedidoCorrente.setDesconto(BigDecimal.ZERO);
        pedidoCorrente.setValor_troco(BigDecimal.ZERO);
        pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
        pedidoCorrente.setCouvert(BigDecimal.ZERO);
        pedidoCorrente.setTipo_pedido("B");
        pedidoCorrente.setAcrescimo(BigDecimal.ZERO);
        pedidoCorrente.setSistema(Boolean.TRUE);
        pedidoCorrente.setDesconto_promocional(BigDecimal.ZERO);
        pedidoCorrente.setTerminal(99);
        pedidoCorrente.setTipo_logradouro_entrega("");
        pedidoCorrente.setValor_couvert_pessoa(BigDecimal.ZERO);
        pedidoCorrente.setDesconto_cliente(BigDecimal.ZERO);

        pedidoCorrente.setId_usuario(1);
        if (SessaoController.parametroEmpresaLogado.getModo_auto_atendimento().equalsIgnoreCase("SENHA")) {
            String senha = gerarSenha();
            System.out.println("SENHAAAA:::::::::::::::::: " + senha);
            pedidoCorrente.setSenha(senha);
        }
        if (pedidoCorrente.getSenha() == null || pedidoCorrente.getSenha().isEmpty()) {
            Integer novaSenha = SessaoController.defaultDao.pedidoService.CustomQueryInteger("SELECT MAX(p.id_pedido)+1 FROM pedido p");
            pedidoCorrente.setSenha(novaSenha.toString());
        }
        pedidoCorrente.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
        // The inserted copy replaces the local order, so items get the generated id.
        pedidoCorrente = SessaoController.defaultDao.pedidoService.insert(pedidoCorrente);
        for (Pedido_item pi : items) {
            pi.setId_pedido(pedidoCorrente.getId_pedido());
            pi.setQnt_transferida(BigDecimal.ZERO);
            pi.setQuantidade_cancelada(BigDecimal.ZERO);
            pi.setCusto(BigDecimal.ZERO);
            pi.setCusto_total(BigDecimal.ZERO);
            StringBuilder sub = new StringBuilder();
            // Flavour JSON becomes one line per component as '<quantity> x <product>', with the
            // quantity's integer part; the item's own message is appended after those lines.
            if (pi.getSabores_pizza() != null) {
                List<Pedido_item> compls = new Gson().fromJson(pi.getSabores_pizza(), new TypeToken<List<Pedido_item>>() {
                }.getType());
                for (Pedido_item pix : compls) {
                    sub.append(pix.getQuantidade().intValue()).append(" x ").append(pix.getProduto()).append("\n");
                }
            }
            if (pi.getMensagem() != null) {
                sub.append(pi.getMensagem());
            }
            pi.setMensagem(sub.toString());
            pi.setDt_pedido(new Date());
            pi.setId_usuario(1);
            pi.setSituacao("Registrado");
            pi.setBalanca(false);
            pi.setSistema(false);
            pi.setId_setor(1);
            pi.setIncide_taxa_servico(false);
            pi.setTaxa_servico_valor(BigDecimal.ZERO);
            pi.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());
            pi.setBaixado(false);
            pi.setDesconto_unitario(BigDecimal.ZERO);
            pi.setItem_promocional(false);
            pi.setAcrescimo_unitario(BigDecimal.ZERO);
            // Cost comes from calcularCustoPedidoItem, which also sets custo_total and so
            // overwrites the zeros set above.
            SessaoController.defaultDao.pedidoDao.calcularCustoPedidoItem(pi);
            // The stored copy with its id replaces the loop variable and is added to the order's
            // item list, which is created with the first item.
            pi = SessaoController.defaultDao.pedidoItemService.insert(pi);
            if (pedidoCorrente.getPedidoItemList() == null) {
                pedidoCorrente.setPedidoItemList(new ArrayList<>());
            }
            pedidoCorrente.getPedidoItemList().add(pi);
        }

        return pedidoCorrente;
    }

    /**
     * Sets only the unit cost and leaves custo_total untouched. Pizza cost comes from the
     * product's pizza size, and failures there are only logged. Unlike calcularCustoPedidoItem,
     * 'Adicional' falls into the default product-cost branch.
     */
    public void calcularCusto(Pedido_item pi) {

        switch (pi.getEvento()) {
            case "Pizza":
                try {
                    pi.setCusto(FichaTecnicaView.calcularCustoPizza(SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto()).getTamanho_pizza()));
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                break;
            case "Montagem":
                pi.setCusto(FichaTecnicaView.calcularCustoMontagem(pi));
                break;
            case "Ficha Técnica":
                pi.setCusto(FichaTecnicaView.calcularFichaTecnica(pi));
                break;
            default:
                Produto produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());

                BigDecimal custo = (produto.getCusto_medio() == null || produto.getCusto_medio().doubleValue() <= 0)
                        ? produto.getCusto() : produto.getCusto_medio();
                pi.setCusto(custo);
                break;

        }

    }

    /**
     * 'A' in tipo_senha_balcao gives the next random password; anything else gives the next
     * sequential one.
     */
    public String gerarSenha() {
        if (SessaoController.parametroEmpresaLogado.getTipo_senha_balcao().equals("A")) {
            return SessaoController.getProximaSenhaAleatoria();
        } else {
            return SessaoController.getProximaSenhaSequencial();
        }
    }

    /**
     * Links each item in SessaoController.pagamentoDeItens to the order and to the receipt id just
     * created, one receipt item row per entry.
     */
    public void registrarItensPagos(Pedido pedido, Integer idPedidoRecebimentoRes) {
        for (Pedido_item i : SessaoController.pagamentoDeItens) {
            Pedido_recebimento_item pri = new Pedido_recebimento_item(i);
            pri.setId_pedido(pedido.getId_pedido());
            pri.setId_pedido_recebimento(idPedidoRecebimentoRes);
            SessaoController.defaultDao.pedidoRecebimentoItemService.insertnoreturn(pri);
        }
    }

    /**
     * Hard-deletes every payment trace of the order: receipts, card movements, bank entries found
     * by the 'Recebimento PIX do pedido <id>' history prefix, and cash entries.
     */
    public void deletarMovimentacaoPedido(Pedido pedidoPai) {
        //pedido_recebimento
        SessaoController.defaultDao.pedidoRecebimentoService.execute("delete from pedido_recebimento where id_pedido = " + pedidoPai.getId_pedido());
        //movimento_cartao
        SessaoController.defaultDao.pedidoRecebimentoService.execute("delete from movimento_cartao where id_pedido = " + pedidoPai.getId_pedido());
        //movimento_bancario
        SessaoController.defaultDao.pedidoRecebimentoService.execute("delete from movimento_bancario where historico like 'Recebimento PIX do pedido " + pedidoPai.getId_pedido() + "%'");
        //caixa_item
        SessaoController.defaultDao.pedidoRecebimentoService.execute("delete from caixa_item where id_pedido = " + pedidoPai.getId_pedido());
    }

    /**
     * Returns the sum of grouped item totals plus the fee from calcularTaxaServico.
     */
    private BigDecimal calcularTotalPedido(Pedido pedido) {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        List<Pedido_item> itensData = listaItensByPedido(pedido);
        for (Pedido_item pi : itensData) {
            total = total.add(pi.getTotal());
        }
        return total.add(calcularTaxaServico(itensData));
    }

    /**
     * Returns zero when there is no session table. Otherwise it returns fee-bearing totals times
     * pedidoCorrente's rate over 100, which always divides exactly: 57.35 x 10 / 100 = 5.735.
     */
    public BigDecimal calcularTaxaServico(List<Pedido_item> itensData) {
        if (SessaoController.mesaCorrente == null) {
            return new BigDecimal(BigInteger.ZERO);
        }
        return ((calcularTotalProdutos(true, itensData)).multiply(SessaoController.pedidoCorrente.getTaxa_servico())).divide(new BigDecimal(100));
    }

    /**
     * With comTaxa true, only items of fee-bearing products are summed, each checked with its own
     * product lookup; with false, all totals count.
     */
    public BigDecimal calcularTotalProdutos(Boolean comTaxa, List<Pedido_item> itensData) {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);

        if (comTaxa) {
            for (Pedido_item pi : itensData.stream().filter(
                    p -> SessaoController.defaultDao.produtoDao.isIncideTaxaServico(p.getId_produto()))
                    .collect(Collectors.toList())) {
                total = total.add(pi.getTotal());
            }
        } else {
            for (Pedido_item pi : itensData) {
                total = total.add(pi.getTotal());
            }
        }
        return total;
    }

    /**
     * Prints a consultation slip labelled 'Consulta' with the stored order total, a zero fee value
     * and items carrying catalogue names. Printer, file and report errors are logged under
     * ConsultarContaController's logger.
     */
    public void imprmirConta(Pedido p, Mesa mesa) {

        try {
            BigDecimal ticketMedio = calcularTotalPedido(p).divide(new BigDecimal(p.getNumero_pessoas()));

            Map parametros = new HashMap();
            parametros.put("gracon", "Consulta");
            parametros.put("mesa", mesa.getNumero_mesa().toString());
            parametros.put("terminal", SessaoController.parametrosLocais.getTerminal());
            parametros.put("numero_pessoas", p.getNumero_pessoas().toString());
            parametros.put("taxa_servico", new BigDecimal(BigInteger.ZERO));

            parametros.put("cep", SessaoController.empresaLogada.getCep());
            parametros.put("cidade", SessaoController.defaultDao.enderecoDao.pesquisaCidadePorID(SessaoController.empresaLogada.getId_cidade()).getNome());
            parametros.put("estado", SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorID(SessaoController.empresaLogada.getId_estado()).getUf());
            parametros.put("empresa_nome", SessaoController.empresaLogada.getNome_fantasia());
            parametros.put("fone", SessaoController.empresaLogada.getTelefone());
            parametros.put("total", p.getTotal_pedido());
            parametros.put("taxaServicoPercentual", p.getTaxa_servico() + " %");
            parametros.put("mensagem", SessaoController.parametroEmpresaLogado.getMensagem_promocional());
            parametros.put("pedido", p.getId_pedido());
            List<Pedido_item> itns = new ArrayList();
            // Items are the raw stored rows, ungrouped, with whole quantities shown without
            // decimals.
            itns = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p.getId_pedido());
            itns.stream().forEach((pi) -> {
                pi.setProduto(SessaoController.defaultDao.produtoDao.getDescricao(pi.getId_produto()));
                if (OUtils.isInteiro(pi.getQuantidade())) {
                    pi.setQuantidade(pi.getQuantidade().setScale(0));
                }
            });

            RelatorioUtil.imprimirComprovateFechamento(parametros, itns);
        } catch (PrinterException | IOException | JRException ex) {
            ex.printStackTrace();
            Logger.getLogger(ConsultarContaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Closes the order with the current time and 'Finalizado' status, then resets its table to
     * 'Aberta' with zero value and no current order.
     */
    public void finalizarPedido(Pedido pedido) {
        pedido.setDt_fechamento(new Date());
        pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
        SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
        SessaoController.defaultDao.mesaService.execute("update mesa set situacao = 'Aberta', valor_total = 0, pedido_corrente = null where id_mesa = " + pedido.getId_mesa());

    }

    /**
     * Cancels an order and sets its receipts to 'Devolvido' in one transaction, storing the note's
     * id in the nfce column. The commit happens only after both updates; the connection is closed
     * in finally, and exceptions are only printed.
     */
    public void cancelarPedidoViajante(Pedido pedidoViajante, Nota_saida nss) {
        try {

            Connection con = SessaoController.defaultDao.pedidoService.sql2.beginTransaction();

            try {
                //Cancelando pedido
                con.createQuery("update pedido set situcao = 'Cancelado', nfce = :nfce where id_pedido = :id_pedido")
                        .addParameter("id_pedido", pedidoViajante.getId_pedido())
                        .addParameter("nfce", nss.getId_nota_saida())
                        .executeUpdate();
                //Cancelando recebimento do pedido
                con.createQuery("update pedido_recebimento set status = 'Devolvido' where id_pedido = :id_pedido")
                        .addParameter("id_pedido", pedidoViajante.getId_pedido())
                        .executeUpdate();
                con.commit();
            } finally {
                con.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Merges another order into a parent in one transaction: it frees the other order's table and
     * moves its items, receipts and cash entries to the parent. Both order rows remain; only the
     * references move, and the commit happens only after all four updates.
     */
    public void atualizarInformacoesDosPedidos(Pedido pedidoPai, Pedido outro) {
        try {

            Connection con = SessaoController.defaultDao.pedidoService.sql2.beginTransaction();

            try {
                con.createQuery("update mesa set situacao = 'Livre', pedido_corrente = null where id_mesa = :idmesa")
                        .addParameter("idmesa", outro.getId_mesa())
                        .executeUpdate();
                
                //Passando pedido_item para o pedido pai
                con.createQuery("update pedido_Item set id_pedido = :pedidoPai where id_pedido = :pedidoAgrupado")
                        .addParameter("pedidoPai", pedidoPai.getId_pedido())
                        .addParameter("pedidoAgrupado", outro.getId_pedido())
                        .executeUpdate();
                
                //Passando pedido_recebimento para o pedido pai
                con.createQuery("update pedido_recebimento set id_pedido = :pedidoPai where id_pedido = :pedidoAgrupado")
                        .addParameter("pedidoPai", pedidoPai.getId_pedido())
                        .addParameter("pedidoAgrupado", outro.getId_pedido())
                        .executeUpdate();
                
                //Passando caixaitem para o pedido pai
                con.createQuery("update caixa_item set id_pedido = :pedidoPai where id_pedido = :pedidoAgrupado")
                        .addParameter("pedidoPai", pedidoPai.getId_pedido())
                        .addParameter("pedidoAgrupado", outro.getId_pedido())
                        .executeUpdate();

                con.commit();

            } finally {
                con.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
