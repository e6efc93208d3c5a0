/*
 * Builds the compact card for one order on the dispatch board and keeps its elapsed-time label
 * current. The constructor sets the border class from the order's status, then builds every row
 * once in montar. Fields shown on the card are read only at that point, so later changes to the
 * order do not appear. The one exception is the time label: atualizarTempo is public and is called
 * again for each card from KanbanColunaExpedicao.atualizarTempos. The details popover reads that
 * same label's text through a supplier, so it always shows the latest value.
 */
package com.obdanix.components.kanban;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.components.DetalhesPedidoPopover;
import com.obdanix.paf.util.DataUtil;

import java.math.BigDecimal;
import java.util.Date;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/*
 * Card compacto da tela Expedição (Kanban):
 *   • número, valor, cliente e destino (bairro ou retirada);
 *   • badges de pago / origem / agendamento;
 *   • tempo no status atual e, quando houver, o NOME do entregador.
 * O tempo é calculado a partir de dt_fim_producao / dt_saiu_entrega /
 * dt_retorno_entrega (conforme a situação) e atualizado pelo timer da
 * KanbanExpedicaoView. A borda recebe uma classe CSS conforme a situação.
 */
public class CardExpedicaoKanban extends VBox {

    private final Pedido pedido;
    /**
     * Kept as a field because atualizarTempo rewrites its text and colour class after the card is
     * built, and the popover reads its current text.
     */
    private final Label lblTempo = new Label();

    public CardExpedicaoKanban(Pedido pedido) {
        this.pedido = pedido;
        getStyleClass().add("kanban-card");
        setSpacing(3);
        setPadding(new Insets(6, 8, 6, 8));
        setMaxWidth(Double.MAX_VALUE);
        aplicarClasseBorda();
        montar();
        // Popover de detalhes do pedido, recebendo também o texto atual do tempo.
        DetalhesPedidoPopover.instalar(this, () -> pedido, lblTempo::getText);
    }

    public Pedido getPedido() {
        return pedido;
    }

    private void montar() {
        // Clearing first means a second call rebuilds the rows instead of appending duplicates.
        getChildren().clear();

        // 1) Linha 1: #Número .......... (valor resumido à direita)
        Label num = new Label("#" + numeroPedido());
        num.getStyleClass().add("kanban-card-numero");
        // A null total shows as 0.00. The decimal separator follows the JVM's default locale, so
        // 12.5 may render as "12.50" or "12,50".
        Label valor = new Label("R$ " + String.format("%.2f", safeDouble(pedido.getTotal_pedido())));
        valor.getStyleClass().add("kanban-card-valor");
        HBox linhaTopo = new HBox(6, num, spacer(), valor);
        linhaTopo.setAlignment(Pos.CENTER_LEFT);

        // 2) Linha 2: cliente
        Label cliente = new Label(pedido.getNomeCliente() != null ? pedido.getNomeCliente() : pedido.getNome());
        cliente.getStyleClass().add("kanban-card-cliente");
        cliente.setMaxWidth(Double.MAX_VALUE);

        // 3) Linha 3: destino (bairro ou retirada)
        String destino = Boolean.TRUE.equals(pedido.getRetirada())
                ? "🏪 Retirada"
                : "📌 " + (pedido.getBairro_entrega() != null && !pedido.getBairro_entrega().isEmpty()
                ? pedido.getBairro_entrega() : "Entrega");
        Label lblDestino = new Label(destino);
        lblDestino.getStyleClass().add("kanban-card-destino");

        // 4) Linha 4 (só se houver algum): badges Pago | origem | agendado
        HBox badges = new HBox(4);
        badges.setAlignment(Pos.CENTER_LEFT);
        if (Boolean.TRUE.equals(pedido.getPago_antes())) {
            badges.getChildren().add(badge("Pago", "kanban-badge-pago"));
        }
        // "Metre" in any letter case gets no origin badge; any other non-empty origin does.
        if (pedido.getOrigem() != null && !pedido.getOrigem().isEmpty() && !"Metre".equalsIgnoreCase(pedido.getOrigem())) {
            badges.getChildren().add(badge(pedido.getOrigem(), "kanban-badge-origem"));
        }
        if (pedido.getDt_agendamento() != null) {
            badges.getChildren().add(badge("📅 Agendado", "kanban-badge-agendado"));
        }

        // 5) Rodapé: tempo (esquerda) | nome do entregador (direita)
        atualizarTempo();
        // This is added after atualizarTempo, which removes only label-tempo- classes, so the base
        // class is never stripped.
        lblTempo.getStyleClass().add("kanban-card-tempo");
        HBox linhaRodape = new HBox(6, lblTempo);
        linhaRodape.setAlignment(Pos.CENTER_LEFT);
        if (pedido.getNome_entregador() != null && !pedido.getNome_entregador().trim().isEmpty()) {
            Label ent = new Label("🛵 " + pedido.getNome_entregador().trim());
            ent.getStyleClass().add("kanban-card-entregador");
            linhaRodape.getChildren().addAll(spacer(), ent);
        }

        getChildren().addAll(linhaTopo, cliente, lblDestino);
        // The badge row is attached only when at least one badge exists, so the card keeps no
        // empty gap.
        if (!badges.getChildren().isEmpty()) getChildren().add(badges);
        getChildren().add(linhaRodape);
    }

    // ---- Tempo --------------------------------------------------------------

    public void atualizarTempo() {
        Date base = dataBaseStatus();
        // base nula (ex.: pedido sem dt_abertura) não pode estourar no card
        lblTempo.setText(base == null ? "--" : DataUtil.diferencaAmigavel(base, new Date()));

        // Thresholds are strict. For example, 30 minutes stays green, 45 turns yellow, exactly 60
        // stays yellow, and 61 turns red. A null base or a base in the future gives 0 or negative
        // minutes, which shows green.
        long minutos = base == null ? 0 : (new Date().getTime() - base.getTime()) / 60000L;
        // The old colour class is removed first so repeated timer calls leave exactly one
        // label-tempo- class.
        lblTempo.getStyleClass().removeIf(s -> s.startsWith("label-tempo-"));
        if (minutos > 60) lblTempo.getStyleClass().add("label-tempo-vermelho");
        else if (minutos > 30) lblTempo.getStyleClass().add("label-tempo-amarelo");
        else lblTempo.getStyleClass().add("label-tempo-verde");
    }

    /**
     * Picks the timestamp of entry into the current status, falling back to dt_abertura when that
     * field is empty. The result can still be null, which atualizarTempo handles.
     */
    private Date dataBaseStatus() {
        if (pedido.getSitucao() == null) return pedido.getDt_abertura();
        switch (pedido.getSitucao()) {
            case "Aguardando Entrega":
                return pedido.getDt_fim_producao() != null ? pedido.getDt_fim_producao() : pedido.getDt_abertura();
            case "Saiu Entrega":
                return pedido.getDt_saiu_entrega() != null ? pedido.getDt_saiu_entrega() : pedido.getDt_abertura();
            case "Entregue":
            case "Aguardando Conferência":
                return pedido.getDt_retorno_entrega() != null ? pedido.getDt_retorno_entrega() : pedido.getDt_abertura();
            default:
                return pedido.getDt_abertura();
        }
    }

    // ---- Helpers -----------------------------------------------------------

    private void aplicarClasseBorda() {
        // Classe de borda conforme a situação do pedido; desconhecida cai em produção.
        getStyleClass().removeIf(s -> s.startsWith("kanban-borda-"));
        // A Java switch on a null String throws NullPointerException, so null is mapped to "" and
        // reaches the default branch.
        String s = pedido.getSitucao() == null ? "" : pedido.getSitucao();
        switch (s) {
            case "Saiu Entrega":       getStyleClass().add("kanban-borda-saiu-entrega"); break;
            case "Aguardando Entrega": getStyleClass().add("kanban-borda-aguardando-entrega"); break;
            case "Entregue":           getStyleClass().add("kanban-borda-entregue"); break;
            case "Aguardando Conferência": getStyleClass().add("kanban-borda-conferencia"); break;
            case "Produção":           getStyleClass().add("kanban-borda-producao"); break;
            default:                   getStyleClass().add("kanban-borda-producao"); break;
        }
    }

    private String numeroPedido() {
        // Number precedence is getNum_pedido, then getNumero_pedido, then the id.
        if (pedido.getNum_pedido() != null) return pedido.getNum_pedido().toString();
        if (pedido.getNumero_pedido() != null) return pedido.getNumero_pedido().toString();
        // If the id is also null, String.valueOf yields the text "null".
        return String.valueOf(pedido.getId_pedido());
    }

    private static double safeDouble(BigDecimal b) {
        return b == null ? 0.0 : b.doubleValue();
    }

    private static Region spacer() {
        Region r = new Region();
        // The spacer absorbs all free width in its HBox, pushing the nodes after it to the right
        // edge.
        HBox.setHgrow(r, Priority.ALWAYS);
        return r;
    }

    private static Label badge(String texto, String classe) {
        Label l = new Label(texto);
        l.getStyleClass().addAll("kanban-badge", classe);
        // Each badge gets its own small horizontal padding on top of the shared kanban-badge class
        // plus the specific class passed in.
        l.setPadding(new Insets(1, 5, 1, 5));
        return l;
    }
}
