package com.obdanix.controller;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.components.kanban.KanbanColunaExpedicao;
import com.obdanix.components.kanban.KanbanExpedicaoView;
import com.obdanix.controller.external.EntregadorController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.pojo.PedidoStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Gerencia a integração da visão Kanban na aba Delivery da expedição.
 *
 * Acessa o estado do {@link ExpedicaoController} via referência ao controller.
 */
public class ExpedicaoDeliveryKanban {

    /**
     * The owning controller supplies the order list, its sorted and filtered collections, the ini
     * config and the transition logic; this class keeps no copy of order data.
     */
    private final ExpedicaoController controller;

    private KanbanExpedicaoView kanbanView;
    private ScrollPane kanbanScroll;
    private boolean modoKanban = false;
    /** Guarda pra evitar ping-pong entre a seleção do Kanban e a do ListView. */
    private boolean sincronizandoSelecao = false;

    public ExpedicaoDeliveryKanban(ExpedicaoController controller) {
        this.controller = controller;
    }

    public boolean isModoKanban() {
        return modoKanban;
    }

    // ===================== Construção da view =====================

    /** Instancia a board Kanban, insere no layout e amarra a sincronização da seleção. */
    public void configurar() {
        // The board calls podeMover to accept or refuse a drop and moverPedidos to carry it out,
        // so both rules live in this class.
        kanbanView = new KanbanExpedicaoView(this::podeMover, this::moverPedidos);
        // Scroll horizontal pra acomodar as colunas em telas menores.
        kanbanScroll = new ScrollPane(kanbanView);
        kanbanScroll.setFitToHeight(true);
        kanbanScroll.setFitToWidth(true);
        kanbanScroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        kanbanScroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        kanbanScroll.getStyleClass().add("kanban-scroll");
        // Hidden and unmanaged until aplicarVisao turns Kanban on, so it takes no layout space
        // while the list view is shown.
        kanbanScroll.setVisible(false);
        kanbanScroll.setManaged(false);
        // Drag-to-scroll: permite arrastar a board pra varrer as colunas.
        kanbanScroll.setPannable(true);
        // Carrega o CSS do kanban.
        try {
            // A missing stylesheet makes getResource return null and throws here; the board still
            // works, just unstyled.
            kanbanView.getStylesheets().add(
                    getClass().getResource("/styles/kanban-expedicao.css").toExternalForm());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Insere o kanbanScroll logo depois do listPedidos.
        VBox container = (VBox) controller.listPedidos.getParent();
        VBox.setVgrow(kanbanScroll, Priority.ALWAYS);
        // Inserted right after listPedidos so toggling visibility swaps the two views in the same
        // slot of the parent VBox.
        int idx = container.getChildren().indexOf(controller.listPedidos);
        container.getChildren().add(idx + 1, kanbanScroll);

        // Sincroniza seleção Kanban -> ListView + limpa a seleção das colunas irmãs
        // (regra: apenas uma coluna ativa por vez).
        for (KanbanColunaExpedicao coluna : kanbanView.getColunas()) {
            coluna.getLista().getSelectionModel().getSelectedItems().addListener(
                    (ListChangeListener<Pedido>) c -> {
                        // Ignores changes while in list mode and changes caused by this listener
                        // itself, since clearing sibling columns fires their listeners too.
                        if (!modoKanban || sincronizandoSelecao) return;
                        sincronizandoSelecao = true;
                        try {
                            kanbanView.limparSelecaoExceto(coluna);
                            controller.listPedidos.getSelectionModel().clearSelection();
                            // Copied because selecting in the ListView can change the selection
                            // being iterated.
                            for (Pedido p : new ArrayList<>(coluna.getLista().getSelectionModel().getSelectedItems())) {
                                // Orders not present in pedidosOrdenados, for example filtered
                                // out, are skipped rather than selected.
                                int i = controller.pedidosOrdenados.indexOf(p);
                                if (i >= 0) controller.listPedidos.getSelectionModel().select(i);
                            }
                        } finally {
                            sincronizandoSelecao = false;
                        }
                    });
        }
    }

    // ===================== Controle de visão (ListView <-> Kanban) =====================

    /**
     * Restaura a visão salva no .ini no checkVisaoKanban e liga o listener
     * pra aplicar e persistir toda mudança futura.
     */
    public void restaurarVisao() {
        // With no ini loaded or no saved key the view defaults to the list, not Kanban.
        Boolean salvou = (controller.iniConfig != null)
                ? controller.iniConfig.get("Configuracoes", "visao_kanban", Boolean.class)
                : null;
        boolean kanban = (salvou != null) ? salvou.booleanValue() : false;
        controller.checkVisaoKanban.setSelected(kanban);
        aplicarVisao(kanban);
        // The listener is added after the first aplicarVisao so restoring the saved value does not
        // trigger a second apply.
        controller.checkVisaoKanban.selectedProperty().addListener((obs, oldV, newV) -> aplicarVisao(newV));
    }

    /**
     * Alterna entre visão Kanban e ListView. Quando liga o Kanban, faz bind
     * com pedidosFiltrados. Persiste a escolha pra restaurar no próximo uso.
     */
    public void aplicarVisao(boolean kanban) {
        // Set before the rebind so the selection listeners already see the new mode.
        modoKanban = kanban;
        controller.listPedidos.setVisible(!kanban);
        controller.listPedidos.setManaged(!kanban);
        // Null checks allow this to run before configurar has built the board.
        if (kanbanScroll != null) {
            kanbanScroll.setVisible(kanban);
            kanbanScroll.setManaged(kanban);
        }
        if (kanban && kanbanView != null) {
            // (re)bind com o filtro atual
            kanbanView.rebind(controller.pedidosFiltrados, comparador());
        } else if (kanbanView != null) {
            // Leaving Kanban clears its selection so stale column selections are not synced back
            // later.
            kanbanView.limparSelecao();
        }
        if (controller.iniConfig != null) {
            controller.iniConfig.put("Configuracoes", "visao_kanban", kanban);
            try {
                // Every toggle writes the file; a write failure is only logged and the view still
                // switches.
                controller.iniConfig.store(new File(ControllerUtils.DIR_SISTEMA + "Delivery.ini"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Aplica/remove a classe 'kanban-dark' no kanban e no scroll conforme o tema.
     */
    public void aplicarTema(boolean darkMode) {
        aplicarClasseTema(kanbanView, darkMode);
        aplicarClasseTema(kanbanScroll, darkMode);
    }

    private void aplicarClasseTema(Node node, boolean darkMode) {
        if (node == null) return;
        if (darkMode) {
            // Checked first because the style class list accepts duplicates.
            if (!node.getStyleClass().contains("kanban-dark")) {
                node.getStyleClass().add("kanban-dark");
            }
        } else {
            node.getStyleClass().remove("kanban-dark");
        }
    }

    // ===================== Comparator e regras de movimentação =====================

    /** Atualiza o comparator da board pra refletir o grupoOrder atual. */
    public void atualizarComparator() {
        if (kanbanView != null) kanbanView.setComparator(comparador());
    }

    private Comparator<Pedido> comparador() {
        // Ordena pelo grupoOrder atual: "Mais Antigo" = id ASC, caso contrário id DESC.
        boolean maisAntigo = controller.grupoOrder.getSelectedToggle() != null
                && "Mais Antigo".equals(((ToggleButton) controller.grupoOrder.getSelectedToggle()).getText());
        // Both branches order by getId_pedido, so the column order follows the id, not the status
        // change time.
        return maisAntigo
                ? Comparator.comparing(Pedido::getId_pedido)
                : Comparator.comparing(Pedido::getId_pedido).reversed();
    }

    /**
     * Regras de movimentação do Kanban:
     *   - Em Produção -> Aguardando Entrega: sim
     *   - Aguardando Entrega -> Saiu p/ Entrega: sim, mas só pra registros SEM retirada
     *   - Aguardando Entrega -> Entregue: sim, mas só pra registros COM retirada
     *   - Saiu p/ Entrega -> Entregue: sim, mas só pra registros SEM retirada
     *   - Entregue -> Aguardando Conferência: sim
     *   - Demais movimentos: não
     */
    public boolean podeMover(Pedido p, PedidoStatus destino) {
        // A null order, status or target never moves, so a bad drop is simply refused.
        if (p == null || p.getSitucao() == null || destino == null) return false;
        String atual = p.getSitucao();
        // A null retirada counts as delivery, not pickup.
        boolean retirada = Boolean.TRUE.equals(p.getRetirada());
        switch (destino) {
            case Aguardando_Entrega:
                return PedidoStatus.Produção.getStatus().equals(atual);
            case Saiu_Entrega:
                return !retirada && PedidoStatus.Aguardando_Entrega.getStatus().equals(atual);
            case Entregue:
                return (retirada && PedidoStatus.Aguardando_Entrega.getStatus().equals(atual))
                        || (!retirada && PedidoStatus.Saiu_Entrega.getStatus().equals(atual));
            case Aguardando_Conferencia:
                return PedidoStatus.Entregue.getStatus().equals(atual);
            // Any other target, including a return to an earlier column, is refused.
            default:
                return false;
        }
    }

    /**
     * Move em lote os pedidos arrastados pra coluna alvo. Para Saiu p/ Entrega
     * pergunta entregador UMA vez (não por registro), quando exigido. Pós-move:
     * recarrega do banco e refresca ambas as visões (lista + kanban).
     */
    public void moverPedidos(List<Pedido> pedidos, PedidoStatus destino) {
        try {
            Colaborador entregador = null;
            // The courier is asked once for the whole batch and applied to every order moved.
            if (destino == PedidoStatus.Saiu_Entrega
                    && SessaoController.parametroEmpresaLogado.getRequer_entregador_delivery()) {
                Optional<Colaborador> entregadorOpt =
                        EntregadorController.showAndWait(controller.janela());
                // Cancelling the courier dialog aborts the whole move before any order changes.
                if (!entregadorOpt.isPresent()) return;
                entregador = entregadorOpt.get();
            }
            List<Pedido> afetados = new ArrayList<>();
            for (Pedido p : pedidos) {
                // Finalized orders and orders the rules reject are skipped silently, so a mixed
                // batch moves only the valid ones.
                if (controller.verificarPedidoFinalizado(p)) {
                    continue;
                }
                if (!podeMover(p, destino)) {
                    continue;
                }
                controller.aplicarTransicao(p, destino, entregador);
                afetados.add(p);
            }
            // If nothing moved, no database reload or refresh happens.
            if (afetados.isEmpty()) return;

            controller.carregarPedidosDoBanco(true);
            // Deferred to the FX thread after the reload so the views read the refreshed
            // collections.
            Platform.runLater(() -> {
                controller.listPedidos.refresh();
                // Re-bind pra refletir as mudanças no kanban.
                if (modoKanban && kanbanView != null) {
                    kanbanView.rebind(controller.pedidosFiltrados, comparador());
                }
                controller.atualizarContadores();
            });
        } catch (Exception e) {
            e.printStackTrace();
            MetreMessage.dialogAlert("Erro ao mover pedido(s): " + e.getMessage());
        }
    }

    /** Libera listeners/binds do kanban. */
    public void dispose() {
        if (kanbanView != null) kanbanView.dispose();
    }

}
