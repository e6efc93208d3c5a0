/*
 * Shows a ControlsFX PopOver with an order's details once the mouse has rested on a source node
 * for one second. When that delay ends, mostrarDetalhes reads the current order from the supplier
 * and clears the item cache if the order id changed. It then creates the popover if needed,
 * rebuilds all content and shows it. A daemon thread loads the items through the DAO and hands
 * them back with Platform.runLater, which rewrites the items list and billing section through
 * references kept from the latest build. Leaving the source or the popover starts a 450 ms hide
 * delay that re-entering either one cancels.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;

/**
 * Popover de detalhes de um pedido (etapas, cliente, endereço, itens, cobrança)
 * mostrado ao passar o mouse sobre um nó de origem.
 *
 * Espera o mouse parar sobre a origem (1 s) para não abrir em movimentos
 * acidentais; a lista de itens carrega em background e o popover permanece
 * aberto enquanto o cursor está sobre a origem ou sobre o próprio popover.
 */
public class DetalhesPedidoPopover {

    /**
     * Hover events on this node drive the popover, and its parent chain and scene decide the
     * theme.
     */
    private final Node origem;
    /**
     * Read each time the popover opens, not at install time.
     */
    private final Supplier<Pedido> pedidoSupplier;
    /**
     * Read each time the header is built, so the elapsed time shown is the one at opening.
     */
    private final Supplier<String> tempoSupplier;

    /**
     * Started on mouse enter and stopped on exit, so a pass shorter than one second never opens
     * the popover.
     */
    private final PauseTransition hoverDelay = new PauseTransition(Duration.seconds(1));
    /**
     * Grace period that lets the cursor travel from the source onto the popover before it hides;
     * entering either one stops it.
     */
    private final PauseTransition hideDelay = new PauseTransition(Duration.millis(450));

    /**
     * Created on the first show and reused afterwards.
     */
    private PopOver popover;
    /**
     * Order currently shown; its id is compared on each show to decide whether itensCache is
     * stale.
     */
    private Pedido pedido;
    /**
     * Null means not loaded for the current order; an empty list means loaded with no items, which
     * is also the result when the DAO throws.
     */
    private List<Pedido_item> itensCache;
    /**
     * Prevents a second loader thread while one is running; it is reset only inside the runLater
     * callback.
     */
    private boolean carregandoItens = false;

    // Componentes atualizados quando os itens chegam.
    private VBox itensListaRef;
    /**
     * Replaced on every content build, so the load callback updates only the newest content.
     */
    private Label itensTituloRef;
    private VBox cobrancaContainerRef;

    /**
     * Instala o popover de detalhes sobre {@code origem}.
     *
     * @param origem         nó que recebe o hover
     * @param pedidoSupplier supplier do pedido exibido no momento do hover; é
     *                       lido a cada abertura, então o popover acompanha o
     *                       pedido atual da origem
     * @param tempoSupplier supplier do tempo decorrido atual para o cabeçalho
     */
    public static DetalhesPedidoPopover instalar(Node origem, Supplier<Pedido> pedidoSupplier,
                                                 Supplier<String> tempoSupplier) {
        // The constructor registers the mouse handlers right away; the returned object is needed
        // only to call dispose.
        return new DetalhesPedidoPopover(origem, pedidoSupplier, tempoSupplier);
    }

    private DetalhesPedidoPopover(Node origem, Supplier<Pedido> pedidoSupplier,
                                  Supplier<String> tempoSupplier) {
        this.origem = origem;
        this.pedidoSupplier = pedidoSupplier;
        this.tempoSupplier = tempoSupplier;
        configurarHoverDetalhes();
    }

    /** Interrompe timers e fecha o popover. */
    public void dispose() {
        // Stopping both pauses keeps a pending show or hide from firing afterwards.
        hoverDelay.stop();
        hideDelay.stop();
        if (popover != null && popover.isShowing()) popover.hide();
    }

    private void configurarHoverDetalhes() {
        hoverDelay.setOnFinished(e -> mostrarDetalhes());
        hideDelay.setOnFinished(e -> {
            if (popover != null && popover.isShowing()) popover.hide();
        });

        origem.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> {
            hideDelay.stop();
            // A node outside any scene has no window to anchor the popover, so no timer is
            // started.
            if (origem.getScene() != null) hoverDelay.playFromStart();
        });
        origem.addEventHandler(MouseEvent.MOUSE_EXITED, e -> {
            hoverDelay.stop();
            // If the popover is not showing, stopping hoverDelay is enough to cancel a pending
            // open.
            if (popover != null && popover.isShowing()) hideDelay.playFromStart();
        });
    }

    private void mostrarDetalhes() {
        Pedido atual = pedidoSupplier.get();
        // The order is read when the delay fires; a null order, or a node removed from its scene
        // during the wait, aborts the show.
        if (origem.getScene() == null || atual == null) return;
        // Objects.equals tolerates null ids. For example, after showing order id 10, a supplier
        // now returning id 12 clears the cache and its items are reloaded.
        if (pedido == null || !Objects.equals(pedido.getId_pedido(), atual.getId_pedido())) {
            itensCache = null;
        }
        // Assigned even when the id is unchanged, so the header and stages use the newest order
        // data.
        pedido = atual;

        if (popover == null) {
            popover = new PopOver();
            popover.setArrowLocation(PopOver.ArrowLocation.LEFT_CENTER);
            popover.setDetachable(false);
            popover.setAutoHide(true);
            popover.setHideOnEscape(true);
            popover.getRoot().getStyleClass().add("kanban-detalhes-popover");
            // These mirror the source's enter and exit handlers, so moving from the source onto
            // the popover cancels the hide.
            popover.getRoot().setOnMouseEntered(e -> hideDelay.stop());
            popover.getRoot().setOnMouseExited(e -> hideDelay.playFromStart());
            // If the resource is absent, getResource returns null and toExternalForm throws; the
            // catch leaves the popover without that stylesheet.
            try {
                popover.getRoot().getStylesheets().add(getClass()
                        .getResource("/styles/kanban-expedicao.css").toExternalForm());
            } catch (Exception ignored) {}
        }
        // Re-evaluated on every show because the source's theme can change between hovers.
        aplicarTemaPopover();

        // Content is rebuilt from scratch each time, which also replaces the references used by
        // atualizarItensECobranca.
        popover.setContentNode(construirConteudoDetalhes());
        popover.show(origem);

        // Carrega os itens via DAO uma única vez por pedido.
        if (itensCache == null && !carregandoItens) {
            carregarItensAsync();
        }
    }

    /**
     * Sincroniza a classe "kanban-dark" do popover com o tema da origem: classe
     * na cadeia de pais ou stylesheet escura na cena.
     */
    private void aplicarTemaPopover() {
        if (popover == null || popover.getRoot() == null) return;
        if (isTemaEscuro()) {
            if (!popover.getRoot().getStyleClass().contains("kanban-dark")) {
                popover.getRoot().getStyleClass().add("kanban-dark");
            }
        } else {
            popover.getRoot().getStyleClass().remove("kanban-dark");
        }
    }

    private boolean isTemaEscuro() {
        // Walks from the node through every ancestor, stopping at the first one with the class.
        for (Node n = origem; n != null; n = n.getParent()) {
            if (n.getStyleClass().contains("kanban-dark")) return true;
        }
        // Fallback: any scene stylesheet whose URL contains "expedicao-dark".
        return origem.getScene() != null && origem.getScene().getStylesheets().stream()
                .anyMatch(s -> s.contains("expedicao-dark"));
    }

    /** Carrega itens do pedido sem bloquear a thread do JavaFX. */
    private void carregarItensAsync() {
        carregandoItens = true;
        // The order is pinned when the load starts; the callback compares it by reference, not by
        // id.
        Pedido alvo = pedido;
        Thread t = new Thread(() -> {
            List<Pedido_item> itens;
            try {
                itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(alvo);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure becomes an empty list, so the popover shows "Sem itens registrados".
                // Because the cache is then non-null, no retry happens until the order id changes.
                itens = Collections.emptyList();
            }
            List<Pedido_item> resultado = itens;
            Platform.runLater(() -> {
                carregandoItens = false;
                // If the shown order object changed during the load, the result is dropped. A new
                // load starts for the current order only while the popover is visible; otherwise
                // the next show starts it, since the cache is still null.
                if (alvo != pedido) {
                    if (popover != null && popover.isShowing()) carregarItensAsync();
                    return;
                }
                itensCache = resultado;
                if (popover != null && popover.isShowing()) atualizarItensECobranca();
            });
        }, "kanban-detalhes-itens");
        // A daemon thread does not keep the JVM alive if the DAO call is still pending at exit.
        t.setDaemon(true);
        t.start();
    }

    // ---------- Conteúdo do popover ----------

    private Node construirConteudoDetalhes() {
        VBox box = new VBox(10);
        box.getStyleClass().add("kanban-detalhes");
        box.setPadding(new Insets(12));
        // Preferred width 360, capped at 380.
        box.setPrefWidth(360);
        box.setMaxWidth(380);

        box.getChildren().add(construirCabecalhoDetalhes());
        box.getChildren().add(construirAndamentoDetalhes());
        box.getChildren().add(construirClienteDetalhes());
        box.getChildren().add(new Separator());
        // Also stores itensListaRef and itensTituloRef as a side effect.
        box.getChildren().add(construirItensDetalhes()); // placeholder até os itens carregarem

        if (naoVazio(pedido.getObservacao())) {
            Label aviso = new Label(pedido.getObservacao().trim());
            aviso.setWrapText(true);
            aviso.setMaxWidth(Double.MAX_VALUE);
            aviso.getStyleClass().add("kanban-detalhes-aviso");
            box.getChildren().add(aviso);
        }

        // Cobrança é preenchida quando os itens chegam.
        cobrancaContainerRef = new VBox();
        preencherCobranca(cobrancaContainerRef);
        box.getChildren().add(cobrancaContainerRef);
        return box;
    }

    /**
     * Billing needs the item list, so a placeholder stands in until itensCache is non-null.
     */
    private void preencherCobranca(VBox container) {
        container.getChildren().clear();
        if (itensCache != null) {
            container.getChildren().add(new CobrancaPedidoBox(pedido, itensCache));
        } else {
            container.getChildren().add(textoApoio("Calculando valores..."));
        }
    }

    private void atualizarItensECobranca() {
        // Nothing to update if no content has been built yet.
        if (itensListaRef == null || itensTituloRef == null || cobrancaContainerRef == null) return;
        itensListaRef.getChildren().clear();
        // itensCache is non-null here because the callback assigns it before calling this method.
        if (itensCache.isEmpty()) {
            itensListaRef.getChildren().add(textoApoio("Sem itens registrados"));
        } else {
            for (Pedido_item it : itensCache) itensListaRef.getChildren().add(cardItem(it));
        }
        itensTituloRef.setText("ITENS (" + itensCache.size() + ")");
        preencherCobranca(cobrancaContainerRef);
    }

    private Node construirCabecalhoDetalhes() {
        Label num = new Label("#" + numeroPedido());
        num.getStyleClass().add("kanban-detalhes-numero");

        HBox chips = new HBox(6);
        chips.setAlignment(Pos.CENTER_LEFT);
        // Pickup wins when getRetirada is TRUE (null counts as delivery). Otherwise deliveredby
        // equal to "MARKETPLACE" in any case names the app from getOrigem, and anything else,
        // including null, means store delivery.
        chips.getChildren().add(chip(Boolean.TRUE.equals(pedido.getRetirada())
                ? "Retirada"
                : pedido.getDeliveredby() != null && pedido.getDeliveredby().equalsIgnoreCase("MARKETPLACE") ? "Entregue pelo Aplicativo "+pedido.getOrigem()
                : "Entregue pela Loja", "kanban-chip-neutro"));
        // The origin chip is skipped when blank or equal to "Metre", ignoring case.
        if (naoVazio(pedido.getOrigem()) && !"Metre".equalsIgnoreCase(pedido.getOrigem())) {
            chips.getChildren().add(chip(pedido.getOrigem(), "kanban-chip-neutro"));
        }

        HBox topo = new HBox(8, num, spacer(), chips);
        topo.setAlignment(Pos.CENTER_LEFT);

        HBox horarios = new HBox(12);
        if (pedido.getDt_abertura() != null) {
            horarios.getChildren().add(textoApoio("Aceito às " + hhmm(pedido.getDt_abertura())));
        }
        if (pedido.getDt_agendamento() != null) {
            horarios.getChildren().add(textoApoio("📅 Agendado "
                    + OUtils.formataData(pedido.getDt_agendamento(), "dd/MM HH:mm")));
        }
        horarios.getChildren().add(textoApoio("⏱ " + tempoSupplier.get()));

        VBox cabecalho = new VBox(4, topo, horarios);
        if (naoVazio(pedido.getCodigo_retirada())) {
            Label lblCodigo = new Label("Código de retirada/entrega: " + pedido.getCodigo_retirada().trim());
            lblCodigo.getStyleClass().add("kanban-codigo-retirada");
            cabecalho.getChildren().add(lblCodigo);
        }
        return cabecalho;
    }

    /** Uma barra por etapa, preenchida até o status atual. */
    private Node construirAndamentoDetalhes() {
        // Statuses cascade, with each later stage implying the earlier ones. For "Saiu Entrega",
        // saiu and pronto are true and entregue is false; a null or unknown status leaves only
        // Aceito done.
        String s = pedido.getSitucao() == null ? "" : pedido.getSitucao();
        boolean entregue = s.equals("Entregue") || s.equals("Aguardando Conferência") || s.equals("Finalizado");
        boolean saiu = s.equals("Saiu Entrega") || entregue;
        boolean pronto = s.equals("Aguardando Entrega") || saiu;

        String[] nomes = {"Aceito", "Pronto", "Saiu", "Entregue"};
        boolean[] feitas = {true, pronto, saiu, entregue};
        Date[] datas = {pedido.getDt_abertura(), pedido.getDt_fim_producao(),
                pedido.getDt_saiu_entrega(), pedido.getDt_retorno_entrega()};

        HBox etapas = new HBox(6);
        boolean atualMarcada = false; // a primeira etapa pendente é a atual
        for (int i = 0; i < nomes.length; i++) {
            Region barra = new Region();
            barra.setPrefHeight(5);
            barra.setMinHeight(5);
            barra.setMaxWidth(Double.MAX_VALUE);
            String classe;
            // With "Saiu Entrega", the bars are done, done, done, current; with a null status,
            // they are done, current, pending, pending.
            if (feitas[i]) {
                classe = "kanban-etapa-feita";
            } else if (!atualMarcada) {
                classe = "kanban-etapa-atual";
                atualMarcada = true;
            } else {
                classe = "kanban-etapa-pendente";
            }
            barra.getStyleClass().addAll("kanban-etapa", classe);

            Label nome = new Label(nomes[i]);
            nome.getStyleClass().add((feitas[i] || "kanban-etapa-atual".equals(classe))
                    ? "kanban-detalhes-valor" : "kanban-detalhes-label");
            // A time appears only for a finished stage that has a date; every other stage shows a
            // dash.
            Label hora = textoApoio(feitas[i] && datas[i] != null ? hhmm(datas[i]) : "—");

            VBox etapa = new VBox(3, barra, nome, hora);
            HBox.setHgrow(etapa, Priority.ALWAYS);
            etapa.setMaxWidth(Double.MAX_VALUE);
            etapas.getChildren().add(etapa);
        }
        return etapas;
    }

    private Node construirClienteDetalhes() {
        // Falls back to getNome when getNomeCliente is null.
        Label nome = new Label(pedido.getNomeCliente() != null ? pedido.getNomeCliente() : pedido.getNome());
        nome.getStyleClass().add("kanban-detalhes-cliente");

        VBox bloco = new VBox(3, nome);
        // Address lines appear only for deliveries; a null getRetirada counts as delivery.
        if (!Boolean.TRUE.equals(pedido.getRetirada())) {
            StringBuilder end = new StringBuilder(pedido.getEnderecoEntregaSingleLine(false) == null ? "" : pedido.getEnderecoEntregaSingleLine(false));
            if (naoVazio(pedido.getComplemento_entrega())) {
                end.append(" · ").append(pedido.getComplemento_entrega().trim());
            }
            // The pin line is omitted only when both the address and the complement are empty; a
            // complement alone yields text starting with " · ".
            if (end.length() > 0) bloco.getChildren().add(linhaIcone("📍", end.toString()));
            if (naoVazio(pedido.getPonto_referencia())) {
                bloco.getChildren().add(linhaIcone("🧭", pedido.getPonto_referencia().trim()));
            }
        }
        if (naoVazio(pedido.getNumero_telefone())) {
            bloco.getChildren().add(linhaIcone("📞", pedido.getNumero_telefone().trim()));
        }
        if (naoVazio(pedido.getNome_entregador())) {
            bloco.getChildren().add(linhaIcone("🛵", pedido.getNome_entregador().trim()));
        }
        return bloco;
    }

    private Node construirItensDetalhes() {
        VBox lista = new VBox(6);
        if (itensCache == null) {
            lista.getChildren().add(textoApoio("Carregando itens..."));
        } else if (itensCache.isEmpty()) {
            lista.getChildren().add(textoApoio("Sem itens registrados"));
        } else {
            for (Pedido_item it : itensCache) lista.getChildren().add(cardItem(it));
        }

        // The count appears only after loading, so an empty result reads "ITENS (0)".
        Label titulo = new Label("ITENS" + (itensCache == null ? "" : " (" + itensCache.size() + ")"));
        titulo.getStyleClass().add("kanban-detalhes-secao");

        ScrollPane rolagem = new ScrollPane(lista);
        rolagem.setFitToWidth(true);
        rolagem.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        // Lists taller than 240 px scroll vertically inside the popover.
        rolagem.setMaxHeight(240);
        rolagem.getStyleClass().add("kanban-detalhes-scroll");

        itensListaRef = lista;
        itensTituloRef = titulo;
        return new VBox(6, titulo, rolagem);
    }

    private static Node cardItem(Pedido_item it) {
        // A null quantity counts as 1, and whole numbers drop the decimals: 2.0 gives "2x", while
        // 1.5 gives "1.5x".
        double q = it.getQuantidade() == null ? 1 : it.getQuantidade().doubleValue();
        String qtd = (q == Math.floor(q)) ? String.valueOf((int) q) : String.valueOf(q);

        Label lblQtd = new Label(qtd + "x");
        lblQtd.getStyleClass().add("kanban-item-qtd");
        lblQtd.setMinWidth(Region.USE_PREF_SIZE);

        Label nome = new Label(it.getProduto() != null ? it.getProduto() : "Item");
        nome.getStyleClass().add("kanban-item-nome");
        nome.setWrapText(true);
        nome.setMaxWidth(Double.MAX_VALUE);

        // The line total is preferred, then the unit price; the label stays blank if both are
        // null.
        BigDecimal v = it.getTotal() != null ? it.getTotal() : it.getPreco();
        Label total = new Label(v != null ? OUtils.formataParaMoeda(v) : "");
        total.getStyleClass().add("kanban-item-nome");
        total.setMinWidth(Region.USE_PREF_SIZE);

        HBox linha = new HBox(6, lblQtd, nome, total);
        HBox.setHgrow(nome, Priority.ALWAYS);
        linha.setAlignment(Pos.TOP_LEFT);

        VBox card = new VBox(3, linha);
        card.getStyleClass().add("kanban-item-card");
        // The message and the observation each add a wrapped line, and the observation gets an
        // arrow prefix.
        if (naoVazio(it.getMensagem())) card.getChildren().add(textoRecado(it.getMensagem()));
        if (naoVazio(it.getObservacao())) card.getChildren().add(textoRecado("↳ " + it.getObservacao().trim()));
        return card;
    }

    // ---------- auxiliares de UI ----------

    private static Node linhaIcone(String icone, String texto) {
        Label i = new Label(icone);
        i.setMinWidth(Region.USE_PREF_SIZE);
        Label t = new Label(texto);
        t.getStyleClass().add("kanban-detalhes-valor");
        t.setWrapText(true);
        t.setMaxWidth(Double.MAX_VALUE);
        HBox h = new HBox(6, i, t);
        HBox.setHgrow(t, Priority.ALWAYS);
        h.setAlignment(Pos.TOP_LEFT);
        return h;
    }

    private static Label textoApoio(String texto) {
        Label l = new Label(texto);
        l.getStyleClass().add("kanban-detalhes-label");
        return l;
    }

    private static Label textoRecado(String texto) {
        Label l = new Label(texto.trim());
        l.setWrapText(true);
        l.setMaxWidth(Double.MAX_VALUE);
        l.getStyleClass().add("kanban-detalhes-obs");
        return l;
    }

    private static Label chip(String texto, String classe) {
        Label l = new Label(texto);
        l.getStyleClass().addAll("kanban-chip", classe);
        return l;
    }

    private static String hhmm(Date d) {
        // Formats in the JVM default time zone, using a new formatter on each call.
        return new SimpleDateFormat("HH:mm").format(d);
    }

    private static boolean naoVazio(String s) {
        // Whitespace-only strings count as empty.
        return s != null && !s.trim().isEmpty();
    }

    private String numeroPedido() {
        // Tries num_pedido, then numero_pedido, then falls back to id_pedido.
        if (pedido.getNum_pedido() != null) return pedido.getNum_pedido().toString();
        if (pedido.getNumero_pedido() != null) return pedido.getNumero_pedido().toString();
        return String.valueOf(pedido.getId_pedido());
    }

    private static Region spacer() {
        Region r = new Region();
        // Takes up the free width so the chips are pushed to the right edge of the header row.
        HBox.setHgrow(r, Priority.ALWAYS);
        return r;
    }
}
