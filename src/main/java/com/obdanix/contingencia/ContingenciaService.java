package com.obdanix.contingencia;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Mantém atualizado o arquivo local de contingência enquanto o servidor está no ar.
 *
 * Um agendador dispara a sincronização 2s após ser iniciado e, depois, a cada
 * {@value #INTERVALO_SEGUNDOS}s. Cada rodada valida se o servidor está acessível,
 * relê os dados (pedidos/itens/mesas) e regrava o snapshot local. Qualquer falha
 * faz a rodada ser ignorada em silêncio, mantendo o último snapshot gravado.
 *
 * A consulta aos itens é feita em lotes de ids ({@code id_pedido in (...)}) de
 * até {@value #LOTE_IDS} ids por consulta.
 */
public class ContingenciaService {

    /**
     * The fixed delay counts from the end of one round to the start of the next, so a slow round
     * pushes every later round back by the same amount.
     */
    private static final long INTERVALO_SEGUNDOS = 180; // 3 minutos
    /**
     * A connect that takes longer than this fails the reachability check, and the whole round is
     * skipped.
     */
    private static final int TIMEOUT_TCP_MS = 3000;
    /**
     * Tamanho de cada lote da consulta de itens por {@code id_pedido}.
     */
    private static final int LOTE_IDS = 500;

    private static ContingenciaService instance;

    private ScheduledExecutorService executor;
    private volatile boolean ultimaSyncOk;

    /**
     * The instance is created lazily, and synchronization keeps two callers from each creating
     * one.
     */
    public static synchronized ContingenciaService getInstance() {
        if (instance == null) instance = new ContingenciaService();
        return instance;
    }

    private ContingenciaService() {
    }

    /** Inicia o agendador de contingência (idempotente). */
    public synchronized void iniciar() {
        // A second call returns here, so only one scheduler and one sync thread ever exist.
        if (executor != null) {
            return;
        }
        // The daemon thread does not keep the JVM running when the application closes.
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "contingencia-sync");
            t.setDaemon(true);
            return t;
        });
        // primeira rodada quase imediata, demais a cada INTERVALO_SEGUNDOS
        executor.scheduleWithFixedDelay(this::sincronizarSilencioso, 2, INTERVALO_SEGUNDOS, TimeUnit.SECONDS);
    }

    /** @return se a última rodada terminou sem erro. */
    public boolean isUltimaSyncOk() {
        return ultimaSyncOk;
    }

    /**
     * Catching Throwable matters because an exception escaping a fixed-delay task stops all of its
     * later runs.
     */
    private void sincronizarSilencioso() {
        try {
            sincronizar();
            ultimaSyncOk = true;
        } catch (Throwable t) {
            ultimaSyncOk = false;
            System.err.println("[CONTINGENCIA] Sincronização ignorada: " + t.getMessage());
        }
    }

    /** Uma rodada: valida o servidor, lê pedidos+itens+mesas e grava o snapshot. */
    private void sincronizar() throws Exception {
        // Any round before login fails here and sets ultimaSyncOk to false.
        if (SessaoController.empresaLogada == null || SessaoController.defaultDao == null
                || SessaoController.parametrosLocais == null) {
            throw new IllegalStateException("sessão não inicializada");
        }

        Ambiente ambiente = Ambiente.atual();
        // The server is probed before any query, so an unreachable server leaves the snapshot
        // untouched.
        verificarServidor(ambiente);

        Integer idEmpresa = SessaoController.empresaLogada.getId_empresa();

        // Only orders opened in the last 24h with a positive total are read. Non-delivery orders
        // need a table and the state Aberto or Recebendo. Delivery orders ('D') are read in any
        // state except Finalizado, Cancelado or Agrupado.
        @SuppressWarnings("unchecked")
        List<Pedido> pedidos = (List<Pedido>) SessaoController.defaultDao.pedidoService.customSelect(
                "select * from pedido where id_empresa = " + idEmpresa + " and total_pedido > 0"
                        + " and dt_abertura >= date_sub(now(), interval 24 hour)"
                        + " and ((coalesce(tipo_pedido,'') != 'D' and id_mesa is not null and situcao in ('Aberto','Recebendo'))"
                        + " or (tipo_pedido = 'D' and situcao not in ('Finalizado','Cancelado','Agrupado')))",
                new Pedido());

        @SuppressWarnings("unchecked")
        List<Mesa> mesas = (List<Mesa>) SessaoController.defaultDao.mesaService.customSelect(
                "select * from mesa where id_empresa = " + idEmpresa, new Mesa());

        if (pedidos == null || mesas == null) {
            // Falha na consulta: desiste desta rodada.
            throw new IllegalStateException("consulta de pedidos/mesas falhou");
        }

        // índice das mesas para montar o snapshot sem novas consultas
        Map<Integer, Mesa> mesaPorId = new HashMap<>();
        // If two tables share an id_mesa, the last one read wins.
        for (Mesa m : mesas) mesaPorId.put(m.getId_mesa(), m);

        List<ComandaOffline> snapshot = new ArrayList<>();
        // índice dos snapshots por id_pedido para encaixar os itens sem nova busca
        Map<Long, ComandaOffline> porId = new HashMap<>();

        for (Pedido p : pedidos) {
            ComandaOffline o = new ComandaOffline();
            // The id is narrowed to int here, and porId is keyed by this narrowed value widened
            // back to long.
            o.idPedido = p.getId_pedido().intValue();
            o.numeroPedido = p.getNumero_pedido();
            o.idMesa = p.getId_mesa();
            // Orders without a table, or with an unknown one, keep numeroMesa and mesaNome unset.
            Mesa m = p.getId_mesa() == null ? null : mesaPorId.get(p.getId_mesa());
            if (m != null) {
                o.numeroMesa = m.getNumero_mesa();
                o.mesaNome = m.getNome();
            }
            o.numeroComanda = p.getNumero_comanda();
            o.nome = p.getNome();
            o.situacao = p.getSitucao();
            o.tipoPedido = p.getTipo_pedido();
            o.dtAbertura = p.getDt_abertura() == null ? null : p.getDt_abertura().getTime();
            o.numeroPessoas = p.getNumero_pessoas();
            o.totalPedido = p.getTotal_pedido();
            o.desconto = p.getDesconto();
            o.acrescimo = p.getAcrescimo();
            o.taxaServico = p.getTaxa_servico();
            o.couvert = p.getCouvert();
            o.telefone = p.getNumero_telefone();
            o.endereco = montarEndereco(p);
            o.taxaEntrega = p.getTaxa_entrega();
            // A null retirada counts as false.
            o.retirada = Boolean.TRUE.equals(p.getRetirada());
            snapshot.add(o);
            porId.put((long) o.idPedido, o);
        }

        // Itens: consulta por lotes de id_pedido em vez de um único IN com todos os ids.
        long seqItem = 1;
        // With 1200 orders the batches are 0-499, 500-999 and 1000-1199, which makes three
        // queries. With no orders there are no queries, and an empty snapshot is still saved.
        for (int i = 0; i < snapshot.size(); i += LOTE_IDS) {
            StringBuilder ids = new StringBuilder();
            for (ComandaOffline o : snapshot.subList(i, Math.min(i + LOTE_IDS, snapshot.size()))) {
                if (ids.length() > 0) ids.append(',');
                ids.append(o.idPedido);
            }

            // Grouping by order, product and price merges repeated lines. Groups whose net
            // quantity rounds to 0, such as an item added and then removed, are dropped.
            @SuppressWarnings("unchecked")
            List<Pedido_item> itens = (List<Pedido_item>) SessaoController.defaultDao.pedidoItemService.customSelect(
                    "select p.id_pedido, p.id_produto, cast(sum(p.quantidade) as decimal(10,3)) quantidade,"
                            + " p.preco, sum(p.total) total, max(p.produto) produto, min(p.dt_pedido) dt_pedido"
                            + " from pedido_item p where p.id_pedido in (" + ids + ") and p.preco > 0"
                            + " group by p.id_pedido, p.id_produto, p.preco"
                            + " having round(sum(p.quantidade), 2) != 0 order by p.id_pedido, p.id_produto, p.preco",
                    new Pedido_item());
            if (itens == null) {
                // Falha num lote: aborta a rodada inteira para NÃO gravar um
                // snapshot com itens truncados (mantém o último gravado).
                throw new IllegalStateException("consulta de itens falhou");
            }

            for (Pedido_item it : itens) {
                // An item whose order is not in the index is ignored.
                ComandaOffline o = it.getId_pedido() == null ? null : porId.get((long) it.getId_pedido());
                if (o == null) continue;
                ComandaOffline.ItemOffline io = new ComandaOffline.ItemOffline();
                io.idPedidoItem = seqItem++;
                io.idProduto = it.getId_produto();
                io.produto = it.getProduto();
                io.quantidade = it.getQuantidade();
                io.preco = it.getPreco();
                io.total = it.getTotal();
                io.dtPedido = it.getDt_pedido() == null ? null : it.getDt_pedido().getTime();
                o.itens.add(io);
            }
        }

        // This is reached only when every batch succeeded, so a partial snapshot is never written.
        ContingenciaRepository.getInstance(ambiente).salvarSnapshot(snapshot, new Date().getTime());
    }

    /**
     * "Rua A", "10", "Centro" gives "Rua A, 10 - Centro". With a blank street it gives "10 -
     * Centro". If all three are blank it returns null.
     */
    private static String montarEndereco(Pedido p) {
        StringBuilder sb = new StringBuilder();
        adicionar(sb, p.getLogradouro_entrega(), "");
        adicionar(sb, p.getNumero_entrega(), ", ");
        adicionar(sb, p.getBairro_entrega(), " - ");
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void adicionar(StringBuilder sb, String parte, String sep) {
        if (parte == null || parte.trim().isEmpty()) return;
        sb.append(sb.length() == 0 ? "" : sep).append(parte.trim());
    }

    private void verificarServidor(Ambiente ambiente) throws Exception {
        // hp[0] is the host and hp[1] the port. A non-numeric port throws NumberFormatException,
        // and the round fails.
        String[] hp = ambiente.hostPorta(SessaoController.parametrosLocais);
        if (hp == null) {
            throw new IllegalStateException("host/porta do servidor não configurados");
        }
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(hp[0], Integer.parseInt(hp[1])), TIMEOUT_TCP_MS);
        }
    }
}
