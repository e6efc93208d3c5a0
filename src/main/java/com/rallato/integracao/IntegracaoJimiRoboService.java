/*
 * Fetches sale records from a Jimi robot endpoint configured in the company's JSON and posts each
 * one as a Pedido_item on the local mesa whose number equals the record's comanda.
 * BuscarPedidosJimi parses the configuration, builds a JimmiPedidoService from the ip and token,
 * and hands each record to salvarPedidoItemJimi. That method resolves the order through
 * buscarMesa, which calls CriarMesa and CriarPedido when needed, finds the product by reference,
 * computes the unit price and service charge, inserts the item and then runs
 * preProcessarValoresConta. The constructor publishes the newest instance in the static ref.
 */
package com.rallato.integracao;

import com.google.gson.Gson;
import com.rallato.integracao.jimi.ConfiguracaoJimi;
import com.rallato.integracao.jimi.config.Auth;
import com.rallato.integracao.jimi.model.Pedido;
import com.rallato.integracao.jimi.model.PedidoRet;
import com.rallato.integracao.jimi.service.JimmiPedidoService;
import com.rallato.services.CatracaService;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javafx.application.Platform;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class IntegracaoJimiRoboService {

    /**
     * The log4j logger is shared by every instance and also passed to JimmiPedidoService.
     */
    static final Logger logger = LogManager.getLogger(IntegracaoJimiRoboService.class.getName());
    /**
     * Each new instance overwrites this static reference.
     */
    public static IntegracaoJimiRoboService ref;

    /**
     * Replaced on every poll by a new service built from the current ip and token.
     */
    private JimmiPedidoService pedidoService;

    public IntegracaoJimiRoboService() {
        ref = this;
    }

    public void BuscarPedidosJimi() {
        Empresa empresa = SessaoController.empresaLogada;
        String json = empresa.getConfiguracaoJimi();

        if (json != null && !json.isEmpty()) {
            ConfiguracaoJimi configuracao = new Gson().fromJson(json, ConfiguracaoJimi.class);

            // Polling runs only when the configuration is active and both ip and token are
            // present.
            if (configuracao.getAtivo() && configuracao.getIp() != null && configuracao.getToken() != null)
                try {
                    System.out.println("RODANDO JIMI");
                    this.pedidoService = new JimmiPedidoService(new Auth(configuracao.getIp(), configuracao.getToken()), logger);
                    Pedido pedido = this.pedidoService.buscar();
                    System.out.println("VEIO " + (pedido.getPedidos() != null ? pedido.getPedidos().size() : 0));

                    if (pedido.getPedidos() != null &&  pedido.getPedidos().size() > 0) {
                        logger.info("Foi encontrado " + pedido.getPedidos().size());
                        for (PedidoRet pedido1 : pedido.getPedidos()) {
                            // Records marked "NaoIdentificada" cannot be parsed as a comanda
                            // number, so they are only logged, with dots in the value shown as
                            // underscores, and skipped.
                            if(pedido1.getComanda().equalsIgnoreCase("NaoIdentificada")) {
                                 logger.warn("Comanda " + pedido1.getComanda() + "com os Produtos\nCodigo: " + pedido1.getCodProdutoErp() + "\tQNT: " + pedido1.getQuantidade() + " VALOR " + pedido1.getValorTotal().replace(".", "_") + " NAO FOI INTEGRADA!!!");
                                 continue;
                            }
                            logger.info("Vai integrar a comanda " + pedido1.getComanda() + "com os Produtos\nCodigo: " + pedido1.getCodProdutoErp() + "\tQNT: " + pedido1.getQuantidade() + " VALOR " + pedido1.getValorTotal());
                            Pedido_item ok = salvarPedidoItemJimi(pedido1);
                            // Success means the returned item carries an id_pedido. Otherwise the
                            // same record goes to salvarPedidoItemJimi once more, and the warning
                            // is logged whatever that second call returns.
                            if (ok != null && ok.getId_pedido() != null) {
                                logger.info("A comanda foi integrada ID_PEDIDO_ITEM " + ok.getId_pedido_item());
                            } else {
                                salvarPedidoItemJimi(pedido1);
                                logger.warn("Comanda " + pedido1.getComanda() + "com os Produtos\nCodigo: " + pedido1.getCodProdutoErp() + "\tQNT: " + pedido1.getQuantidade() + " VALOR " + pedido1.getValorTotal() + " NAO FOI INTEGRADA!!!");
                            }

                        }

                    } else {
                        System.out.println("Não veio nenhum pedido!");
                    }
                } catch (Exception e) {
                    logger.error(e);
                    e.printStackTrace();
                    System.err.println("Erro ao gerar arquivo de LOG do Jimi Robo");
                }
        }
    }

    /**
     * A deprecated overload with an empty body.
     */
    @Deprecated
    public void BuscarPedidosJimi(String json) {
    }

    /**
     * Turns one robot record into an inserted Pedido_item. Any failure, such as a comanda that is
     * not an integer, a missing mesa or an unknown product reference, schedules an error dialog on
     * the JavaFX thread and returns null.
     */
    public Pedido_item salvarPedidoItemJimi(PedidoRet ret) {
        try {
            Integer comanda = Integer.parseInt(ret.getComanda());
            logger.info("Buscando a mesa/conta com numero " + comanda);
            com.obdanix.ECF.model.Pedido pedido = buscarMesa(comanda);
            Pedido_item pi = new Pedido_item();
            pi.setId_pedido(pedido.getId_pedido());
            // CatracaService.liberarConta receives the number of the mesa linked to the order and
            // false before the item is built.
            CatracaService.liberarConta(SessaoController.defaultDao.mesaDao.mesaByPedido(pedido.getId_pedido()).getNumero_mesa(), false);
            // The product is matched by referencia equal to codProdutoErp, with single quotes
            // doubled for the SQL literal.
            Produto prod = SessaoController.defaultDao.produtoService.getByIDCustomQuery("Select * from Produto p where p.referencia = '" + String.valueOf(ret.getCodProdutoErp()).replace("'", "''") + "'", new Produto());
            pi.setId_produto(prod.getId_produto());
            // Quantity and total arrive as strings and need plain decimal text such as "3" or
            // "10.00" for BigDecimal.
            pi.setQuantidade(new BigDecimal(ret.getQuantidade()));
            pi.setQnt_transferida(BigDecimal.ZERO);
            pi.setQuantidade_cancelada(BigDecimal.ZERO);
            pi.setCusto(prod.getCusto());
            pi.setTotal(new BigDecimal(ret.getValorTotal()));
            try {
                // The unit price is total divided by quantity at 3 decimals, rounded down, so a
                // total of 10.00 over a quantity of 3 gives 3.333. A zero quantity throws
                // ArithmeticException, and the catalog price is used instead.
                pi.setPreco(pi.getTotal().divide(pi.getQuantidade(), 3, RoundingMode.DOWN));

            } catch (Exception e) {
               e.printStackTrace();
                logger.error("Por algum motivo o JSON do JimiRobo não está mandando o preço do Produto!");
                logger.error(e);
                pi.setPreco(prod.getPreco());
            }
            pi.setDt_pedido(new Date());
            pi.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            pi.setSituacao("Registrado");
            pi.setProduto(prod.getDescricao());
            pi.setEvento(prod.getEvento());
            pi.setBalanca(prod.getBalanca());
            // The sector is always set to 1 for robot items.
            pi.setId_setor(1);
            pi.setIncide_taxa_servico(prod.getIncide_taxa_servico());
            // The service charge is total × rate / 100, with scale and rounding taken from
            // ControllerUtils; a total of 15.50 at a rate of 10 gives 1.55. A null or zero rate,
            // or a product without the charge, gives zero.
            if (pi.getIncide_taxa_servico()) {
                BigDecimal percentual = pedido.getTaxa_servico();
                if (percentual != null && percentual.doubleValue() > 0) {
                    pi.setTaxa_servico_valor(pi.getTotal().multiply(pedido.getTaxa_servico()).divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico, ControllerUtils.arredondamentoTaxaServico));
                } else {
                    pi.setTaxa_servico_valor(BigDecimal.ZERO);
                }
            } else {
                pi.setTaxa_servico_valor(BigDecimal.ZERO);
            }
            // The origin is recorded as the machine IP, the PC name and the "(JIMI Robo)" tag.
            pi.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC() + "(JIMI Robo)");
            pi.setDesconto_unitario(BigDecimal.ZERO);
            pi.setItem_promocional(false);
            pi.setAlterado(false);
            pi.setAcrescimo_unitario(BigDecimal.ZERO);
            logger.info("Vai inserir o produto " + prod.getDescricao() + " QNT: " + pi.getQuantidade() + " PREÇO: " + pi.getPreco() + " TOTAL: " + pi.getTotal() + " NA COMANDA " + comanda + " NO PEDIDO " + pi.getId_pedido());

                Pedido_item pi2 = SessaoController.defaultDao.pedidoItemService.insert(pi);
                logger.info("PEDIDO ITEM INSERIDO COM O ID_PEDIDO_ITEM " + pi2.getId_pedido_item());
                // Runs only after a successful insert, passing the mesa found for the order and
                // the order itself.
                SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.defaultDao.mesaDao.mesaByPedido(pedido.getId_pedido()), pedido);
               return pi2;
        } catch (Exception e) {
            logger.error("Erro ao inserir o pedido_item", e);
            Platform.runLater(() -> MetreMessage.dialogException(e, null, null));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the order for a comanda number. A missing mesa is created first. If the mesa is
     * missing or "Livre", a new order of type "M" is opened, linked as pedido_corrente, the mesa
     * is set to "Aberta" and merged, and that order is returned. If the mesa is occupied, or
     * opening the order failed, its current order is loaded by id.
     */
    private com.obdanix.ECF.model.Pedido buscarMesa(Integer numero) {
        System.out.println("Buscando mesa do numero " + numero);
        Mesa mesa = SessaoController.defaultDao.mesaDao.mesaPorNumero(String.valueOf(numero));
        if (mesa == null || mesa.getSituacao().equals("Livre")) {
            if (mesa == null){
                mesa = CriarMesa(numero);
            }
            com.obdanix.ECF.model.Pedido ped = CriarPedido(mesa, "M");
            if (ped != null) {
                logger.info("Foi criado o pedido (ID) " + ped.getId_pedido() + " para a comanda " + numero + " na mesa com (ID_MESA) " + mesa.getId_mesa());
                mesa.setPedido_corrente(ped.getId_pedido());
                mesa.setSituacao("Aberta");
                SessaoController.defaultDao.mesaService.merge(mesa);
                return ped;
            }
            logger.warn("Não foi possível criar o pedido verifique o LOG");
        }
        return SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new com.obdanix.ECF.model.Pedido());
    }

    /**
     * Builds an open order with one person, client id 1, zeroed money fields and the service rate
     * from the company parameters. It returns the inserted order, whose generated id is used by
     * callers, or null if the insert throws.
     */
    private com.obdanix.ECF.model.Pedido CriarPedido(Mesa mesa, String tipoPedido) {
        try {
            com.obdanix.ECF.model.Pedido pedido = new com.obdanix.ECF.model.Pedido();
            pedido.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            pedido.setId_mesa(mesa.getId_mesa());
            pedido.setSitucao("Aberto");
            pedido.setNumero_pessoas(1);
            pedido.setDt_abertura(new Date());
            pedido.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            pedido.setTotal_pedido(BigDecimal.ZERO);
            pedido.setDesconto(BigDecimal.ZERO);
            pedido.setId_cliente(1);
            pedido.setValor_recebido(BigDecimal.ZERO);
            pedido.setValor_troco(BigDecimal.ZERO);
            pedido.setTaxa_servico(SessaoController.parametroEmpresaLogado.getTaxa_servico());
            pedido.setCouvert(BigDecimal.ZERO);
            pedido.setTaxa_entrega(BigDecimal.ZERO);
            pedido.setRetirada(false);
            pedido.setTipo_pedido(tipoPedido);
            pedido.setAcrescimo(BigDecimal.ZERO);
            return SessaoController.defaultDao.pedidoService.insert(pedido);
        } catch (Exception e) {
            logger.warn(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates an active mesa with the given number, a zero total and situation "Livre", so
     * buscarMesa then opens an order on it. It returns null if the insert fails.
     */
    private Mesa CriarMesa(Integer numero) {
        try {
            Mesa mesa = new Mesa();
            mesa.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            mesa.setNumero_mesa(numero.toString());
            mesa.setInativo(false);
            mesa.setSituacao("Livre");
            mesa.setValor_total(BigDecimal.ZERO);
            return SessaoController.defaultDao.mesaService.insert(mesa);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Erro ao criar mesa ");
            logger.error(e);
            return null;
        }
    }

}
