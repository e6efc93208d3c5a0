/*
 * Manages restaurant tables (mesa) and their orders for the logged-in company. Most queries are
 * SQL strings joined with the session's company id and run through the shared services on
 * SessaoController.defaultDao, so session state such as empresaLogada and parametrosLocais must be
 * set before any call. A table's situacao field moves through a cycle: abrirMesa finds or creates
 * the table, inserts a new Pedido and stores its id in pedido_corrente, fecharConta marks it
 * "Recebendo", and finalizarConta or the liberar methods set it back to "Livre". Table number
 * 999999999 is a temporary table that the listings skip.
 */
package com.obdanix.dao;

import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.paf.util.OUtils;
import com.obdanix.ECF.model.Ambiente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.PedidoStatus;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import org.sql2o.Sql2oException;

public class MesaDao {

    /**
     * A null id means the Mesa has never been stored, so it is inserted; otherwise the existing
     * row is merged. fecharConta and finalizarConta persist through here.
     */
    public void salvar(Mesa mesa) {
        if (mesa.getId_mesa() == null) {
            SessaoController.defaultDao.mesaService.insert(mesa);
        } else {
            SessaoController.defaultDao.mesaService.merge(mesa);
        }
    }

    public List<Mesa> listarMesas() {
        try {

            String sql = "";
            // In mode "m" every active table that is not "Bloqueada" is listed; in any other mode
            // only tables that are not "Livre" are listed. Either way the temporary table is
            // excluded and at most 100 rows come back.
            if (SessaoController.parametrosLocais.getMesa_comanda().equals("m")) {
                sql = "select * from mesa  where  inativo = 0 and numero_mesa != '999999999' and situacao != 'Bloqueada' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " order by CAST(numero_mesa AS UNSIGNED) limit 100";
            } else {
                sql = "select * from mesa  where  inativo = 0 and numero_mesa != '999999999' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situacao != 'Livre' order by CAST(numero_mesa AS UNSIGNED) limit 100";
            }

            return SessaoController.defaultDao.mesaService.customSelect(sql, new Mesa());
        } catch (Exception e) {
            // The retry keeps the same filters but orders numero_mesa as text instead of CAST(...
            // AS UNSIGNED), so tables "1", "2", "10" come back as "1", "10", "2".
            e.printStackTrace();
            String sql = "";
            if (SessaoController.parametrosLocais.getMesa_comanda().equals("m")) {
                sql = "select * from mesa  where  inativo = 0 and numero_mesa != '999999999' and situacao != 'Bloqueada' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " order by numero_mesa limit 100";
            } else {
                sql = "select * from mesa  where  inativo = 0 and numero_mesa != '999999999' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situacao != 'Livre' order by numero_mesa limit 100";
            }
            return SessaoController.defaultDao.mesaService.customSelect(sql, new Mesa());
        }
    }

    public List<Mesa> pesquisarMesaPorNome(String nome) {
        // escape quotes and backslashes so the name cannot break out of the literal
        String nomeSeguro = nome == null ? null : nome.replace("\\", "\\\\").replace("'", "''");
        // The trailing % makes this a prefix match, so "Jo" finds "Joao" but not "Ajo". A null
        // nome becomes the text 'null%' in the concatenated SQL.
        String sql = "select * from mesa  where  inativo = 0 and numero_mesa != '999999999' and nome like '" + nomeSeguro + "%' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " order by numero_mesa";

        return SessaoController.defaultDao.mesaService.customSelect(sql, new Mesa());
    }

    public List<Mesa> listarTodasMesas() {
        // Unlike listarMesas, this includes inactive, blocked and temporary tables and has no row
        // limit.
        String sql = "select * from mesa   where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " order by numero_mesa";
        return SessaoController.defaultDao.mesaService.customSelect(sql, new Mesa());
    }

    public List<Ambiente> listarAmbientes() {

        String sql = "select * from ambiente where id_empresa = " + SessaoController.empresaLogada.getId_empresa();
        return SessaoController.defaultDao.ambienteService.customSelect(sql, new Ambiente());
    }

    public List<Mesa> listarMesasPorAmbiente(Integer id) {
        String sql = "";
        // This uses the same mode switch as listarMesas, limited to one ambiente, and it does not
        // exclude "Bloqueada" or the temporary table.
        if (SessaoController.parametrosLocais.getMesa_comanda().equals("m")) {
            sql = "select * from mesa  where id_ambiente = " + id + " and inativo = 0 and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " order by numero_mesa limit 100";
        } else {
            sql = "select * from mesa  where id_ambiente = " + id + " and inativo = 0 and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situacao != 'Livre' order by numero_mesa limit 100";
        }
        return SessaoController.defaultDao.mesaService.customSelect(sql, new Mesa());
    }

    public void fecharConta(Mesa mesa) {
        // Only the table's status changes here; the linked Pedido is left as it is.
        mesa.setSituacao("Recebendo");
        this.salvar(mesa);
    }

    public void finalizarConta(Mesa mesa) {
        // The log runs before pedido_corrente is cleared, so it still records the released order
        // id. Unlike liberarMesa, this leaves the Pedido's status, valor_total and comandas
        // unchanged.
        LogUtils.error("Liberação do pedido no finalizar conta" + mesa.getPedido_corrente());
        mesa.setPedido_corrente(null);
        mesa.setSituacao("Livre");
        mesa.setNome(null);
        this.salvar(mesa);
    }

    public Mesa mesaPorID(Integer numero) {
        String sql = "select * from mesa  where id_mesa = " + numero + " and id_empresa = " + SessaoController.empresaLogada.getId_empresa();
        // The current order is fetched by the pedido_corrente just loaded and attached to the
        // returned Mesa.
        Mesa mesa = SessaoController.defaultDao.mesaService.getByIDCustomQuery(sql, new Mesa());
        Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new Pedido());
        mesa.setPedido(pedido);
        return mesa;
    }

    public Mesa mesaByPedido(Integer numero) {
        // This looks up the table whose pedido_corrente points at the given order id.
        String sql = "select * from mesa  where pedido_corrente = " + numero + " and id_empresa = " + SessaoController.empresaLogada.getId_empresa();
        return SessaoController.defaultDao.mesaService.getByIDCustomQuery(sql, new Mesa());

    }

    public Mesa mesaPorNumero(String numero) {

        // Parsing and re-printing normalizes the number, so "007" becomes "7" and cannot create a
        // separate table. Non-numeric input throws NumberFormatException.
        numero = Integer.parseInt(numero) + "";
        Mesa mesa = new Mesa();
        // The value is matched against either the table number or its RFID tag.
        String sql = "select * from mesa  where (numero_mesa = '" + numero + "' or numero_rfid = '" + numero + "') and id_empresa =  " + SessaoController.empresaLogada.getId_empresa();
        mesa = SessaoController.defaultDao.mesaService.getByIDCustomQuery(sql, new Mesa());

        if (mesa == null) {
            // An unknown number creates and stores a new "Livre" table, so callers get a Mesa back
            // for any valid number.
            mesa = criarMesa(new Mesa(SessaoController.empresaLogada.getId_empresa(), numero, false, "Livre"), numero);
        }
        if (mesa.getPedido_corrente() != null) {
            // When an order is open, it is loaded and its total is recomputed through
            // pedidoDao.totalizarPedido, so the returned table carries the current amount.
            mesa.setPedido(SessaoController.defaultDao.pedidoDao.pedidoPorID(mesa.getPedido_corrente()));
            mesa.getPedido().setTotal_pedido(SessaoController.defaultDao.pedidoDao.totalizarPedido(mesa.getPedido()));
        }

        return mesa;
    }

    public Mesa mesaPorNumeroSemPedido(Integer numero) {
        // Unlike mesaPorNumero, there is no company filter, no RFID match and no automatic
        // creation.
        String sql = "select * from mesa  where numero_mesa = '" + numero + "'";
        return SessaoController.defaultDao.mesaService.getByIDCustomQuery(sql, new Mesa());
    }

    public Mesa criarMesa(Mesa mesa, String numero) {
        // Whatever id_empresa the given Mesa had is replaced with 1 before the insert. The
        // service's insert result is returned.
        mesa.setNumero_mesa(numero);
        mesa.setId_empresa(1);
        return SessaoController.defaultDao.mesaService.insert(mesa);
    }

    public Mesa reabrirMesa(Mesa mesa) {
        // Every table row with this numero_mesa is set to "Aberta", then the order is reopened
        // with its closing date cleared. Reloading through mesaPorNumero returns the table with
        // its order and a freshly computed total.
        String sql = "update mesa set situacao =  'Aberta' where numero_mesa = '" + mesa.getNumero_mesa() + "'";
        SessaoController.defaultDao.mesaService.CustomMerge(sql);
        sql = "update pedido set situcao =  'Aberto', dt_fechamento =null where id_pedido = '" + mesa.getPedido_corrente() + "'";
        SessaoController.defaultDao.mesaService.CustomMerge(sql);
        return this.mesaPorNumero(mesa.getNumero_mesa());
    }

    public Mesa abrirMesa(String numero, Integer numeroPessoas, String nome, String terminal) {
        // mesaPorNumero already creates a missing table, so a Mesa is normally present from here
        // on.
        Mesa mesa = this.mesaPorNumero(numero);
        if (mesa == null) {
            mesa = criarMesa(mesa, numero);

        }
        Pedido pedido = new Pedido();
        pedido.setId_mesa(mesa.getId_mesa());
        pedido.setNumero_pessoas(numeroPessoas);
        pedido.setDt_abertura(new Date());
        // This status is only provisional; it is replaced with PedidoStatus.Aberto before the
        // insert.
        pedido.setSitucao(mesa.getSituacao());
        pedido.setId_empresa(mesa.getId_empresa());
        pedido.setTotal_pedido(new BigDecimal(BigInteger.ZERO));
        pedido.setNome(nome);
        pedido.setTipo_pedido("M");
        try {
            // The current waiter takes precedence over the logged user. If this fails, only a
            // message is printed and id_usuario stays unset.
            pedido.setId_usuario(SessaoController.garconCorrente == null ? SessaoController.usuarioCorrente.getId_usuario() : SessaoController.garconCorrente.getId_usuario());

        } catch (Exception e) {
            System.out.println("Erro ao selecionr usuario ao abrir pedido!");
        }
        pedido.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
        pedido.setDesconto(new BigDecimal(BigInteger.ZERO));
        pedido.setValor_troco(new BigDecimal(BigInteger.ZERO));
        pedido.setOrigem_abertura(terminal);

        // Accounts in the configured inclusive range are exempt from the service tax. With a range
        // of 900 to 999, table 950 gets zero and table 12 gets the company's
        // parametro.taxa_servico. Without the flag or both bounds, the parameter value always
        // applies.
        if (SessaoController.parametroEmpresaLogado.getUtiliza_contas_sem_taxa() && SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa() != null && SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa() != null) {
            Integer numeroMesa = Integer.parseInt(numero);
            if (numeroMesa >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa() && numeroMesa <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa()) {
                pedido.setTaxa_servico(BigDecimal.ZERO);
            } else {
                pedido.setTaxa_servico(SessaoController.defaultDao.parametroService.CustomQueryBigdecimal("select taxa_servico from parametro where id_empresa = " + SessaoController.empresaLogada.getId_empresa()));
            }
        } else {
            pedido.setTaxa_servico(SessaoController.defaultDao.parametroService.CustomQueryBigdecimal("select taxa_servico from parametro where id_empresa = " + SessaoController.empresaLogada.getId_empresa()));
        }

        pedido.setTotal_pedido(BigDecimal.ZERO);

        pedido.setValor_recebido(BigDecimal.ZERO);
        // Couvert starts at zero so that setarValorCouvertFechamentoConta works from a known
        // value.
        pedido.setCouvert(BigDecimal.ZERO);

        SessaoController.defaultDao.pedidoDao.setarValorCouvertFechamentoConta(pedido);

        pedido.setTaxa_entrega(new BigDecimal(BigInteger.ZERO));
        pedido.setSitucao(PedidoStatus.Aberto.getStatus());
        pedido.setValor_recebido(BigDecimal.ZERO);
        pedido.setDt_fechamento(null);

        try {
            pedido = SessaoController.defaultDao.pedidoService.insert(pedido);
        } catch (Sql2oException sq) {
            System.out.println(sq);
            // The database reports an order already open for this table with a message that holds
            // its id between brackets. That order is loaded in place of the new one.
            if (sq.getMessage().contains("Já existe um pedido aberto")) {
                String idPedido = OUtils.extractBetween(sq.getMessage(), "[", "]");
                pedido = SessaoController.defaultDao.pedidoService.getByID(Integer.parseInt(idPedido.trim().replace(" ", "")), new Pedido());
                // A fully paid existing order is closed and the whole opening process is retried.
                // With total 80 and received 80 it is finalized and a fresh order is opened; with
                // received 50 it is kept as the table's current order.
                if (pedido.getTotal_pedido().doubleValue() > 0 && pedido.getValor_recebido().doubleValue() >= pedido.getTotal_pedido().doubleValue()) {

                    pedido.setSitucao("Finalizado");
                    pedido.setDt_fechamento(new Date());
                    SessaoController.defaultDao.pedidoService.merge(pedido);
                    return this.abrirMesa(numero, numeroPessoas, nome, terminal);
                }

            }

        } catch (Exception e) {
            // On any other failure the unsaved Pedido remains, so the table is linked to whatever
            // id it holds.
            e.printStackTrace();
        }
        // The table now points at the new or reused order and takes its total and customer name.
        mesa.setPedido_corrente(pedido.getId_pedido());
        mesa.setNumero_mesa(numero);
        mesa.setValor_total(pedido.getTotal_pedido());
        mesa.setNome(nome);
        // The garcomPop integration is told about the order only when the integration services
        // exist and garcomPop is present and enabled.
        if (SessaoController.integracoesServices != null) {
            if (IntegracoesServices.garcomPop != null) {
                if (IntegracoesServices.garcomPop.getHabilitado()) {
                    IntegracoesServices.garcomPop.criarPedido(pedido, mesa, false);
                }
            }
        }
        SessaoController.defaultDao.mesaService.merge(mesa);
        return mesa;
    }

    public void excluirMesa(Integer idMEsa) {
        // The row is deleted by id alone, without the company filter the lookups use.
        SessaoController.defaultDao.mesaService.CustomMerge("delete from mesa where id_mesa =" + idMEsa);
    }

    public Integer countMesas(Integer idMesa) {
        // This counts pedido rows that reference the table.
        String sql = "select count(id_mesa) total from pedido where id_mesa = " + idMesa;
        return SessaoController.defaultDao.mesaService.CustomQueryInteger(sql);
    }

    public BigDecimal totalDoPedido(Integer pedidoCorrente) {
        // This adds up the item totals of one order. An order with no items gives SQL NULL from
        // SUM.
        String sql = "select SUM(pi.total) from pedido_item pi, pedido p where p.id_pedido = pi.id_pedido and p.id_pedido = " + pedidoCorrente;
        return SessaoController.defaultDao.mesaService.CustomQueryBigdecimal(sql);
    }

    public Mesa getMesaTemporaria() {
        Mesa mesa = new Mesa();
        try {
            // The temporary table is looked up first and created inactive when it has no id or the
            // lookup ends in a NullPointerException.
            mesa = this.mesaPorNumero("999999999");
            if (mesa.getId_mesa() != null) {

                return mesa;
            } else {
                Mesa mesa2 = new Mesa();
                mesa2.setInativo(true);
                return criarMesa(mesa2, "999999999");
            }
        } catch (NullPointerException e) {
            Mesa mesa2 = new Mesa();
            mesa2.setInativo(true);
            return criarMesa(mesa2, "999999999");
        }
    }

    public void liberarMesa(Mesa mesa) {
        // Tables without a current order are left untouched. The order is finalized with a closing
        // date before the table fields are reset and merged.
        if (mesa.getPedido_corrente() != null) {
            Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new Pedido());
            LogUtils.error("Liberação do pedido no liberarMesa()" + pedido.getId_pedido());
            pedido.setDt_fechamento(new Date());
            pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
            SessaoController.defaultDao.pedidoService.merge(pedido);
            mesa.setSituacao("Livre");
            mesa.setNome(null);
            mesa.setValor_total(new BigDecimal(BigInteger.ZERO));
            mesa.setPedido_corrente(null);
            mesa.setComandas(null);
            SessaoController.defaultDao.mesaService.merge(mesa);
        }
    }

    public void liberarMesaSemPedido(Mesa mesa) {
        // This applies the same reset as liberarMesa but never touches the Pedido. The log runs
        // before pedido_corrente is cleared so the id still appears.
        LogUtils.error("Liberação do pedido no liberarMesaSemPedido()" + mesa.getPedido_corrente());
        mesa.setSituacao("Livre");
        mesa.setNome(null);
        mesa.setValor_total(new BigDecimal(BigInteger.ZERO));
        mesa.setPedido_corrente(null);
        mesa.setComandas(null);
        SessaoController.defaultDao.mesaService.merge(mesa);
    }

    public void liberarMesaSemPedido(Integer idMesa) {
        // This is the same reset as one UPDATE by id, without loading the row or writing a log.
        SessaoController.defaultDao.mesaService.CustomMerge("update mesa set situacao = 'Livre', nome = null, valor_total = 0, pedido_corrente = null, comandas = null where id_mesa = " + idMesa);
    }

    public Pedido retornaPedidoDaMesa(Integer idPedido) {
        return SessaoController.defaultDao.pedidoService.getByID(idPedido, new Pedido());
    }

    public String getNumeroMesaFromPedido(Integer idMesa) {
        // The table number is read through pedidoService's string query, not the mesa service.
        String sqlMesa = "Select numero_mesa from mesa where id_mesa = " + idMesa;
        return SessaoController.defaultDao.pedidoService.CustomQueryString(sqlMesa);
    }
}
