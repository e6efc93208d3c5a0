package com.obdanix.components.kanban;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.pojo.PedidoStatus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Duration;

/*
 * Quadro COMPLETO do Kanban de Expedição: o HBox com as 5 colunas + regras
 * transversais (seleção entre colunas e atualização periódica dos tempos).
 *
 * A ação de soltar fica com quem cria a view (via callback aoSoltar).
 *
 * A regra de "só uma coluna marcada por vez" é feita sobre o CheckBox da COLUNA.
 */
public class KanbanExpedicaoView extends HBox {

    private final List<KanbanColunaExpedicao> colunas = new ArrayList<>();
    private ObservableList<Pedido> base;
    private Timeline timerTempos;

    /**
     * @param validador predicado (pedido, statusDestino) -> pode mover?
     * @param aoSoltar  callback (pedidos, destino) executado após o drop.
     */
    public KanbanExpedicaoView(BiPredicate<Pedido, PedidoStatus> validador,
                               BiConsumer<List<Pedido>, PedidoStatus> aoSoltar) {
        setSpacing(8);
        setPadding(new Insets(8));
        setFillHeight(true);          // <-- altura: cada coluna preenche a altura do HBox
        getStyleClass().add("kanban-view");

        // The call order defines the left-to-right order of the columns.
        adicionarColuna(PedidoStatus.Produção, "PRODUÇÃO", "kanban-cor-producao", validador, aoSoltar);
        adicionarColuna(PedidoStatus.Aguardando_Entrega, "AGUARDANDO ENTREGA", "kanban-cor-aguardando-entrega", validador, aoSoltar);
        adicionarColuna(PedidoStatus.Saiu_Entrega, "SAIU P/ ENTREGA", "kanban-cor-saiu-entrega", validador, aoSoltar);
        adicionarColuna(PedidoStatus.Entregue, "ENTREGUE", "kanban-cor-entregue", validador, aoSoltar);
        adicionarColuna(PedidoStatus.Aguardando_Conferencia, "CONFERÊNCIA", "kanban-cor-conferencia", validador, aoSoltar);

        // Must run after all columns exist, because each handler loops over the full list.
        configurarCheckboxesSelecao();
    }

    /**
     * Garante que só UMA coluna pode ter o checkbox "selecionar todos" marcado:
     * ao acionar o de uma coluna, desmarca (e zera a seleção das) demais. Marcar
     * seleciona tudo da coluna; desmarcar limpa a seleção dela.
     */
    private void configurarCheckboxesSelecao() {
        for (KanbanColunaExpedicao c : colunas) {
            // onAction fires only on user interaction. The setSelected calls below do not
            // retrigger it, so there is no cascade between columns.
            c.getCheckSelecionarTodos().setOnAction(e -> {
                boolean marcarEsta = c.getCheckSelecionarTodos().isSelected();
                // desmarca todas as outras colunas (e zera a seleção delas)
                for (KanbanColunaExpedicao outra : colunas) {
                    if (outra != c) {
                        outra.getCheckSelecionarTodos().setSelected(false);
                        outra.getLista().getSelectionModel().clearSelection();
                    }
                }
                // seleção da coluna atual
                if (marcarEsta) {
                    c.getLista().getSelectionModel().selectAll();
                } else {
                    c.getLista().getSelectionModel().clearSelection();
                }
            });

            // Sincroniza o check quando a seleção muda por outros meios
            // (clique na linha, Ctrl+A na lista...).
            c.getLista().getSelectionModel().getSelectedItems()
                    .addListener((ListChangeListener<Pedido>) e -> c.sincronizarCheckComSelecao());
        }
    }

    private void adicionarColuna(PedidoStatus status, String titulo, String cor,
                                 BiPredicate<Pedido, PedidoStatus> validador,
                                 BiConsumer<List<Pedido>, PedidoStatus> aoSoltar) {
        KanbanColunaExpedicao c = new KanbanColunaExpedicao(status, titulo, cor);
        c.setValidador(validador);
        c.setAoSoltar(aoSoltar);
        // The resolver reads the base field at drop time, so it follows later rebinds.
        c.setResolver(this::resolver);
        HBox.setHgrow(c, Priority.ALWAYS);
        colunas.add(c);
        getChildren().add(c);
    }

    public List<KanbanColunaExpedicao> getColunas() {
        return colunas;
    }

    /** Resolve "id1,id2,…" → lista de Pedido a partir da base (1º match por id). */
    private List<Pedido> resolver(String csv) {
        List<Pedido> out = new ArrayList<>();
        // Before the first rebind, or with an empty payload, the result is empty.
        if (base == null || csv == null || csv.isEmpty()) return out;
        for (String parte : csv.split(",")) {
            int id;
            try {
                // Invalid parts are skipped. For example, "12, x,7" resolves ids 12 and 7. A
                // repeated id yields the same order twice.
                id = Integer.parseInt(parte.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            for (Pedido p : base) {
                if (p != null && p.getId_pedido() != null && p.getId_pedido().intValue() == id) {
                    out.add(p);
                    break;
                }
            }
        }
        return out;
    }

    /** Rebinda todas as colunas para o ObservableList filtrado da tabela. */
    public void rebind(ObservableList<Pedido> pedidosFiltrados, Comparator<Pedido> comparator) {
        // The base is stored before the columns are rebound so that drag resolution uses the new
        // list.
        this.base = pedidosFiltrados;
        for (KanbanColunaExpedicao c : colunas) {
            c.rebind(pedidosFiltrados, comparator);
        }
        // The timer is created only once. Later rebinds reuse the running one.
        iniciarTimerTempos();
    }

    public void setComparator(Comparator<Pedido> comparator) {
        for (KanbanColunaExpedicao c : colunas) c.setComparator(comparator);
    }

    /** Todos os pedidos selecionados em qualquer coluna. */
    public List<Pedido> getSelecionados() {
        List<Pedido> sel = new ArrayList<>();
        for (KanbanColunaExpedicao c : colunas) {
            sel.addAll(c.getLista().getSelectionModel().getSelectedItems());
        }
        return sel;
    }

    /** Limpa a seleção de todas as colunas exceto a informada. */
    public void limparSelecaoExceto(KanbanColunaExpedicao manter) {
        for (KanbanColunaExpedicao c : colunas) {
            if (c != manter) c.getLista().getSelectionModel().clearSelection();
        }
    }

    public void limparSelecao() {
        for (KanbanColunaExpedicao c : colunas) c.getLista().getSelectionModel().clearSelection();
    }

    private void iniciarTimerTempos() {
        if (timerTempos != null) return;
        // Card times refresh every 30 s, so colour changes can lag by up to that long.
        timerTempos = new Timeline(new KeyFrame(Duration.seconds(30), e -> {
            for (KanbanColunaExpedicao c : colunas) c.atualizarTempos();
        }));
        timerTempos.setCycleCount(Animation.INDEFINITE);
        timerTempos.play();
    }

    /**
     * Stops the timer. A later rebind starts a new one.
     */
    public void dispose() {
        if (timerTempos != null) {
            timerTempos.stop();
            timerTempos = null;
        }
    }
}
