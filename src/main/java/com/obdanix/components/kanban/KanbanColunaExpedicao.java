package com.obdanix.components.kanban;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.pojo.PedidoStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tooltip;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/*
 * Uma COLUNA do Kanban de Expedição: ListView virtualizada com cell factory
 * customizada (CardExpedicaoKanban), drag-and-drop e header com contador.
 *
 * Contrato: validador / aoSoltar / resolver / rebind / setComparator. O drag
 * carrega a LISTA de ids dos pedidos selecionados na ListView (string csv
 * "id1,id2,..."), permitindo arrastar vários cards de uma vez — a view decide
 * o que fazer com a lista.
 *
 * O header traz um CheckBox de "selecionar todos desta situação". A seleção
 * única (entre colunas) é garantida pela KanbanExpedicaoView: ao marcar uma
 * coluna, as demais são desmarcadas.
 */
public class KanbanColunaExpedicao extends VBox {

    private final PedidoStatus status;
    private final Label lblContador = new Label("0");
    private final ListView<Pedido> lista = new ListView<>();
    private final Label dropZone = new Label("⬇  Soltar aqui");
    private final CheckBox chkSelecionarTodos = new CheckBox();

    /**
     * By default nothing is accepted and a drop does nothing, until the view installs real
     * callbacks.
     */
    private BiPredicate<Pedido, PedidoStatus> validador = (p, s) -> false;
    private BiConsumer<List<Pedido>, PedidoStatus> aoSoltar = (ps, s) -> {};
    private Function<String, List<Pedido>> resolver = csv -> Collections.emptyList();

    // pedidos sendo arrastados (para tintura "ghost" nos cards selecionados)
    private List<Pedido> emArrasto;

    public KanbanColunaExpedicao(PedidoStatus status, String titulo, String classeCor) {
        this.status = status;
        setMinWidth(200);
        setPrefWidth(260);
        setMaxWidth(Double.MAX_VALUE);
        setMaxHeight(Double.MAX_VALUE);
        setSpacing(4);
        getStyleClass().add("kanban-coluna");

        // ----- Header -----
        HBox header = new HBox(6);
        header.setAlignment(Pos.CENTER_LEFT);
        header.setPadding(new Insets(6, 8, 6, 8));
        header.getStyleClass().addAll("kanban-coluna-header", classeCor);

        chkSelecionarTodos.getStyleClass().add("kanban-coluna-check");
        chkSelecionarTodos.setFocusTraversable(false);
        chkSelecionarTodos.setTooltip(new Tooltip("Selecionar todos desta situação"));

        Label lblTitulo = new Label(titulo);
        lblTitulo.getStyleClass().add("kanban-coluna-titulo");

        Region sp = new Region();
        HBox.setHgrow(sp, Priority.ALWAYS);

        lblContador.getStyleClass().add("kanban-coluna-contador");

        header.getChildren().addAll(chkSelecionarTodos, lblTitulo, sp, lblContador);

        // ----- Lista -----
        lista.getStyleClass().add("kanban-coluna-lista");
        lista.setFocusTraversable(false);
        lista.setPlaceholder(new Label(""));
        lista.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        lista.setCellFactory(lv -> criarCelula());
        VBox.setVgrow(lista, Priority.ALWAYS);

        // ----- Drop zone (aparece durante drag) -----
        dropZone.getStyleClass().add("kanban-drop-zone");
        dropZone.setMaxWidth(Double.MAX_VALUE);
        dropZone.setAlignment(Pos.CENTER);
        dropZone.setVisible(false);
        dropZone.setManaged(false);

        getChildren().addAll(header, lista, dropZone);

        configurarDrop();
    }

    public PedidoStatus getStatus() {
        return status;
    }

    public ListView<Pedido> getLista() {
        return lista;
    }

    public CheckBox getCheckSelecionarTodos() {
        return chkSelecionarTodos;
    }

    /**
     * Sincroniza o estado do CheckBox "selecionar todos" com base na seleção
     * atual: marcado se TUDO da coluna estiver selecionado; desmarcado caso contrário
     * (parcial ou vazio). Só altera o CheckBox quando o estado muda.
     */
    public void sincronizarCheckComSelecao() {
        // An empty column never counts as "all selected", so its checkbox stays unchecked.
        int total = (lista.getItems() == null) ? 0 : lista.getItems().size();
        int selecionados = lista.getSelectionModel().getSelectedItems().size();
        boolean todos = total > 0 && selecionados == total;
        if (chkSelecionarTodos.isSelected() != todos) {
            chkSelecionarTodos.setSelected(todos);
        }
    }

    // ---- Configuração (chamada pela view) ----
    public void setValidador(BiPredicate<Pedido, PedidoStatus> validador) {
        // Passing null restores the reject-all default instead of storing null.
        this.validador = (validador != null) ? validador : (p, s) -> false;
    }

    public void setAoSoltar(BiConsumer<List<Pedido>, PedidoStatus> aoSoltar) {
        this.aoSoltar = (aoSoltar != null) ? aoSoltar : (ps, s) -> {};
    }

    public void setResolver(Function<String, List<Pedido>> resolver) {
        this.resolver = (resolver != null) ? resolver : csv -> Collections.emptyList();
    }

    /**
     * Aplica a lista base filtrada por este status, FILTRADA + ORDENÁVEL.
     * Usa FilteredList sobre o ObservableList base.
     */
    public void rebind(ObservableList<Pedido> base, Comparator<Pedido> comparator) {
        // The list is cleared before the new chain is built. The old SortedList keeps its
        // listener, but the counter always reads the ListView's current items, so the count stays
        // correct.
        lista.setItems(FXCollections.emptyObservableList());

        FilteredList<Pedido> filtrada = new FilteredList<>(base,
                p -> p != null && status.getStatus().equals(p.getSitucao()));
        SortedList<Pedido> ordenada = new SortedList<>(filtrada);
        if (comparator != null) ordenada.setComparator(comparator);
        lista.setItems(ordenada);

        ordenada.addListener((ListChangeListener<Pedido>) c -> atualizarContador());
        atualizarContador();
    }

    public void setComparator(Comparator<Pedido> comparator) {
        // Only has an effect after rebind has installed a SortedList. Before that, the call does
        // nothing.
        if (lista.getItems() instanceof SortedList) {
            ((SortedList<Pedido>) lista.getItems()).setComparator(comparator);
        }
    }

    /** Atualiza o tempo de todos os cards visíveis nesta coluna (chamado pelo timer da view). */
    public void atualizarTempos() {
        // Only cards that currently live in cells are found. The ListView is virtualized, so an
        // off-screen card refreshes when its cell is rebuilt.
        for (Node n : lista.lookupAll(".kanban-card")) {
            if (n instanceof CardExpedicaoKanban) {
                ((CardExpedicaoKanban) n).atualizarTempo();
            }
        }
    }

    private void atualizarContador() {
        lblContador.setText(String.valueOf(lista.getItems() == null ? 0 : lista.getItems().size()));
    }

    // ---- Cell factory (drag + tintura do card) ----
    private ListCell<Pedido> criarCelula() {
        ListCell<Pedido> cell = new ListCell<Pedido>() {
            private CardExpedicaoKanban card;
            @Override
            protected void updateItem(Pedido item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setGraphic(null);
                    setText(null);
                    return;
                }
                // The card is reused only when the cell shows the same Pedido instance. A recycled
                // cell with another order gets a new card.
                if (card == null || card.getPedido() != item) {
                    card = new CardExpedicaoKanban(item);
                }
                setGraphic(card);
                setText(null);
            }
        };

        cell.setOnDragDetected(ev -> {
            // Orders without an id cannot be dragged, since the drag payload is made of ids.
            if (cell.getItem() == null || cell.getItem().getId_pedido() == null) return;

            // Arrasta o lote selecionado: se a célula clicada está na seleção, carrega
            // todos os ids selecionados; senão, só o item clicado (mas não altera seleção).
            List<Pedido> arrastados;
            if (lista.getSelectionModel().getSelectedItems().contains(cell.getItem())) {
                arrastados = new ArrayList<>(lista.getSelectionModel().getSelectedItems());
            } else {
                arrastados = Collections.singletonList(cell.getItem());
            }
            // For example, selected orders with ids 12 and 7 produce "12,7". Entries without an id
            // are dropped.
            String csv = arrastados.stream()
                    .filter(p -> p != null && p.getId_pedido() != null)
                    .map(p -> String.valueOf(p.getId_pedido()))
                    .collect(Collectors.joining(","));
            emArrasto = arrastados;

            // Only MOVE is offered, so targets must accept MOVE.
            Dragboard db = cell.startDragAndDrop(TransferMode.MOVE);
            ClipboardContent cc = new ClipboardContent();
            cc.putString(csv);
            db.setContent(cc);

            // If the snapshot fails, the drag continues with the default drag image.
            try {
                SnapshotParameters sp = new SnapshotParameters();
                sp.setFill(Color.TRANSPARENT);
                WritableImage img = cell.snapshot(sp, null);
                db.setDragView(img, img.getWidth() / 2, img.getHeight() / 2);
            } catch (Exception ignored) { }

            marcarArrasto();
            ev.consume();
        });

        // Fires on the source cell whether or not the drop succeeded, so the ghost marks are
        // always cleared.
        cell.setOnDragDone(ev -> {
            limparArrasto();
            emArrasto = null;
            ev.consume();
        });

        return cell;
    }

    /** Marca visualmente os cards que estão sendo arrastados. */
    private void marcarArrasto() {
        if (emArrasto == null) return;
        for (Node n : lista.lookupAll(".kanban-card")) {
            if (n instanceof CardExpedicaoKanban && emArrasto.contains(((CardExpedicaoKanban) n).getPedido())) {
                if (!n.getStyleClass().contains("kanban-card-arrastando")) {
                    n.getStyleClass().add("kanban-card-arrastando");
                }
            }
        }
    }

    private void limparArrasto() {
        // limpa em TODOS os cards desta lista
        for (Node n : lista.lookupAll(".kanban-card")) {
            n.getStyleClass().remove("kanban-card-arrastando");
        }
    }

    /** Mostra/esconde a drop zone abaixo da lista durante o drag. */
    private void mostrarDropZone(boolean visivel) {
        // Skips the toggle when the state is already as requested, since DragOver fires
        // continuously.
        if (dropZone.isVisible() == visivel) return;
        dropZone.setVisible(visivel);
        dropZone.setManaged(visivel);
    }

    // ---- Drop handlers (configurados sobre a COLUNA inteira) ----
    private void configurarDrop() {
        setOnDragOver(ev -> {
            List<Pedido> ps = pedidosArrastados(ev);
            // The column lights up if at least one dragged order is valid. The drop itself later
            // keeps only the valid ones.
            boolean aceita = ps.stream().anyMatch(p -> validador.test(p, status));
            if (aceita) {
                ev.acceptTransferModes(TransferMode.MOVE);
                if (!getStyleClass().contains("kanban-coluna-drop-ativo")) {
                    getStyleClass().add("kanban-coluna-drop-ativo");
                }
                mostrarDropZone(true);
            }
            ev.consume();
        });

        // Leaving the column undoes the highlight and the drop zone that DragOver set.
        setOnDragExited(ev -> {
            getStyleClass().remove("kanban-coluna-drop-ativo");
            mostrarDropZone(false);
            ev.consume();
        });

        setOnDragDropped(ev -> {
            List<Pedido> validos = pedidosArrastados(ev).stream()
                    .filter(p -> validador.test(p, status))
                    .collect(Collectors.toList());
            // The drop is reported as not completed, and aoSoltar is not called, when no dragged
            // order passes the validator.
            boolean ok = !validos.isEmpty();
            if (ok) aoSoltar.accept(validos, status);
            ev.setDropCompleted(ok);
            getStyleClass().remove("kanban-coluna-drop-ativo");
            mostrarDropZone(false);
            ev.consume();
        });
    }

    private List<Pedido> pedidosArrastados(DragEvent ev) {
        Dragboard db = ev.getDragboard();
        if (db != null && db.hasString()) {
            // The payload is resolved against the view's base list, so orders are looked up in any
            // column, not only in this one.
            return resolver.apply(db.getString());
        }
        return Collections.emptyList();
    }
}
