/*
 * Keeps the grid of table buttons in step with the latest list of tables by changing only what
 * differs. processLoadedMesas asks the MesaCacheManager whether the list changed; updateMesasUI
 * then trims and sorts the list, and updateMesasIncremental compares it against the manager's two
 * maps, both keyed by table number (Mesa and button). Buttons of tables that are gone are removed,
 * new tables get buttons, and changed ones are rebuilt. A change in the order behind a table is
 * found by reading the order again and comparing it with copies kept in pedidoCache. Rows are
 * HBoxes of up to eight buttons inside the controller's VBox, and each button takes an eighth of
 * the pane width.
 */
package com.obdanix.controller.mesa.ui;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.mesa.MesaController;
import com.obdanix.controller.mesa.cache.MesaCacheManager;
import com.obdanix.controller.mesa.util.MesaStyleUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;

public class MesaUIBuilder {
	private final MesaController controller;
	private final MesaCacheManager cacheManager;
	
	/**
	 * Row capacity, and also the divisor used for button width.
	 */
	private static final Integer NUMERO_COLUNAS_MESAS = 8;
	
	/**
	 * Keyed by order id, holds copies of the last order fields read, so the next read can be
	 * compared against them.
	 */
	private final Map<Integer, Pedido> pedidoCache = new ConcurrentHashMap<>();

    public MesaUIBuilder(MesaController controller, MesaCacheManager cacheManager) {
        this.controller = controller;
        this.cacheManager = cacheManager;
    }
    
    public void processLoadedMesas(List<Mesa> mesas) {
        // Stored as a new ArrayList, so the in-place sort in updateMesasUI reorders only the
        // caller's list and not the stored one.
        if (cacheManager.shouldUpdateMesas(mesas)) {
        	cacheManager.setMesasOriginais(new ArrayList<>(mesas));
            updateMesasUI(mesas);
        }
    }

    public void updateMesasUI(List<Mesa> mesas) {
        // An empty button cache means no buttons are tracked, so leftover rows are cleared;
        // runLater runs tasks in the order they were posted, so this clear runs before the
        // insertions queued below.
        if (cacheManager.getMesaButtonsCache().isEmpty()) {
            Platform.runLater(() -> controller.getRowsMesas().getChildren().clear());
        }
        
        // Fast mode keeps only the first 80 tables, taken before sorting, so which 80 are kept
        // depends on the incoming order.
        if (shouldUseFastMode() && mesas.size() > 80) {
            mesas = mesas.subList(0, 80);
        }
        
        // Sorts in place, so the list must be mutable. Numbers compare numerically ("2" before
        // "10"); if either value is not a number, plain string order is used, e.g. "10" before
        // "A1".
        mesas.sort((o1, o2) -> {
            try {
                return Integer.valueOf(o1.getNumero_mesa())
                    .compareTo(Integer.valueOf(o2.getNumero_mesa()));
            } catch (NumberFormatException e) {
                return o1.getNumero_mesa().compareTo(o2.getNumero_mesa());
            }
        });
        
        updateMesasIncremental(mesas);
    }

    private void updateMesasIncremental(List<Mesa> novasMesas) {
        // Table numbers in the new list; duplicates collapse into one id.
        Set<String> novosIds = novasMesas.stream()
            .map(Mesa::getNumero_mesa)
            .collect(Collectors.toSet());

        // Iterates over a copy of the keys, so removing entries from the cache during the loop is
        // allowed.
        Set<String> idsExistentes = new HashSet<>(cacheManager.getMesaButtonsCache().keySet());
        idsExistentes.stream()
            .filter(id -> !novosIds.contains(id))
            .forEach(id -> {
                // The entry leaves both maps at once, while the node itself is removed later on
                // the FX thread.
                JFXButton botaoRemovido = cacheManager.getMesaButtonsCache().remove(id);
                cacheManager.getMesasCache().remove(id);
                if (botaoRemovido != null) {
                    Platform.runLater(() -> removeMesaFromUI(botaoRemovido));
                }
            });

        for (Mesa mesa : novasMesas) {
            String mesaId = mesa.getNumero_mesa();
            Mesa mesaAnterior = cacheManager.getMesasCache().get(mesaId);

            // A new id is cached, gets a button and is queued for insertion; a changed one has its
            // Mesa replaced and its content rebuilt on the FX thread; an unchanged one is left as
            // is.
            if (mesaAnterior == null) {
                cacheManager.getMesasCache().put(mesaId, mesa);
                JFXButton novoButton = createMesaButton(mesa);
                cacheManager.getMesaButtonsCache().put(mesaId, novoButton);
                addButtonToUI(novoButton);
            } else if (!mesaEquals(mesaAnterior, mesa)) {
                cacheManager.getMesasCache().put(mesaId, mesa);
                JFXButton button = cacheManager.getMesaButtonsCache().get(mesaId);
                if (button != null) {
                    Platform.runLater(() -> updateExistingButton(button, mesa));
                }
            }
        }
    }
    
    /**
     * Compares the Mesa fields first and checks the order only if they all match.
     */
    private boolean mesaEquals(Mesa mesa1, Mesa mesa2) {
        boolean mesaPropsEquals = Objects.equals(mesa1.getSituacao(), mesa2.getSituacao()) &&
               Objects.equals(mesa1.getPedido_corrente(), mesa2.getPedido_corrente()) &&
               Objects.equals(mesa1.getValor_total(), mesa2.getValor_total()) &&
               Objects.equals(mesa1.getNome(), mesa2.getNome()) &&
               Objects.equals(mesa1.getInativo(), mesa2.getInativo()) &&
               Objects.equals(mesa1.getDegustacao_ativa(), mesa2.getDegustacao_ativa());
        
        if (!mesaPropsEquals) return false;

        return pedidoEquals(mesa1, mesa2);
    }
    
    private boolean pedidoEquals(Mesa mesa1, Mesa mesa2) {
        if (mesa1.getPedido_corrente() == null && mesa2.getPedido_corrente() == null) {
            return true;
        }
        // Exactly one side has an order, so the two differ.
        if (mesa1.getPedido_corrente() == null || mesa2.getPedido_corrente() == null) {
            return false;
        }

        if (!Objects.equals(mesa1.getPedido_corrente(), mesa2.getPedido_corrente())) {
            return false;
        }

        // Same order id on both sides: a fresh database read is compared with the cached copy,
        // which means one query per occupied table on each refresh.
        return comparePedidoProperties(mesa1.getPedido_corrente());
    }
    
    private boolean comparePedidoProperties(Integer idPedido) {
        try {
            Pedido pedidoAtual = SessaoController.defaultDao.pedidoService.Select(
                "select id_pedido, nome, numero_pessoas, total_pedido, valor_recebido, dt_abertura, situcao from pedido where id_pedido = " + idPedido, 
                new Pedido()
            );
            
            Pedido pedidoCache = getPedidoFromCache(idPedido);
            
            // The first time an order id is seen it is cached and reported as changed, so its
            // button is rebuilt once; any exception is also reported as changed.
            if (pedidoCache == null) {
                savePedidoToCache(idPedido, pedidoAtual);
                return false;
            }
            
            // Only these five fields decide equality; id and opening date are not compared.
            boolean isEqual = Objects.equals(pedidoAtual.getSitucao(), pedidoCache.getSitucao()) &&
                   Objects.equals(pedidoAtual.getNumero_pessoas(), pedidoCache.getNumero_pessoas()) &&
                   Objects.equals(pedidoAtual.getNome(), pedidoCache.getNome()) &&
                   Objects.equals(pedidoAtual.getTotal_pedido(), pedidoCache.getTotal_pedido()) &&
                   Objects.equals(pedidoAtual.getValor_recebido(), pedidoCache.getValor_recebido());
                   
            // Saved after the comparison, so the next call compares against this read.
            savePedidoToCache(idPedido, pedidoAtual);
            return isEqual;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same-thread variant: it does not touch the Mesa cache, and it refreshes an existing button
     * directly instead of through runLater.
     */
    private void updateOrCreateMesaButton(Mesa mesa) {
        JFXButton button = cacheManager.getMesaButtonsCache().get(mesa.getNumero_mesa());

        if (button == null) {
            button = createMesaButton(mesa);
            cacheManager.getMesaButtonsCache().put(mesa.getNumero_mesa(), button);
            addButtonToUI(button);
        } else {
            updateExistingButton(button, mesa);
        }
    }
    
    /**
     * Order matters: properties first, then style and content, then handlers.
     */
    public JFXButton createMesaButton(Mesa mesa) {
        JFXButton button = new JFXButton();
        setupButtonProperties(button, mesa);
        setupButtonContent(button, mesa);
        setupButtonEvents(button, mesa);
        return button;
    }

    private void setupButtonProperties(JFXButton button, Mesa mesa) {
        button.setId(mesa.getNumero_mesa());
        button.setRipplerFill(Paint.valueOf("fff"));
        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // MesaContentBuilder copies these heights onto the graphic.
        button.setPrefHeight(50);
        button.setMinHeight(100);
        button.setFocusTraversable(false);
        button.setManaged(true);
        // Caches the button as a bitmap, with the hint set to favour speed.
        button.setCache(true);
        button.setCacheShape(true);
        button.setCacheHint(CacheHint.SPEED);
    }
    
    private void setupButtonContent(JFXButton button, Mesa mesa) {
        MesaStyleUtil.montaEstiloDaMesa(mesa, button);
        MesaContentBuilder.montaConteudoBotaoMesa(mesa, button);
    }

    private void setupButtonEvents(JFXButton button, Mesa mesa) {
        // Captures this Mesa; updateExistingButton replaces the action handler with the newer
        // Mesa, but not the mouse-click handler.
        button.setOnAction(event -> controller.getBusinessLogic().abrirMesa(mesa));
        button.setOnMouseClicked(event -> {
            // The right-click action applies only to tables with a current order.
            if (event.getButton() == MouseButton.SECONDARY && mesa.getPedido_corrente() != null) {
                controller.getBusinessLogic().handleRightClickMesa(mesa);
            }
        });
    }

    private void updateExistingButton(JFXButton button, Mesa mesa) {
        setupButtonContent(button, mesa);
        button.setOnAction(event -> controller.getBusinessLogic().abrirMesa(mesa));
    }
    
    private void addButtonToUI(JFXButton button) {
        Platform.runLater(() -> {
            HBox targetRow = findOrCreateRow();
            // findOrCreateRow returns a row with room, so this check normally passes.
            if (targetRow.getChildren().size() < NUMERO_COLUNAS_MESAS) {
                HBox.setHgrow(button, Priority.ALWAYS);
                targetRow.getChildren().add(button);
                // Width is set after insertion, from the pane's current width.
                updateButtonWidth(button);
            }
        });
    }

    private HBox findOrCreateRow() {
        VBox rowsMesas = controller.getRowsMesas();
        
        // Every child of rowsMesas must be an HBox. The first row with a free slot is used, so
        // after a removal a new button fills that gap instead of going at the end.
        for (Node node : rowsMesas.getChildren()) {
            HBox row = (HBox) node;
            if (row.getChildren().size() < NUMERO_COLUNAS_MESAS) {
                return row;
            }
        }
        
        HBox newRow = createNewRow();
        rowsMesas.getChildren().add(newRow);
        return newRow;
    }

    private HBox createNewRow() {
        HBox row = new HBox();
        row.setSpacing(2);
        row.setMinHeight(100);
        VBox.setVgrow(row, Priority.NEVER);
        return row;
    }

    private void removeMesaFromUI(JFXButton button) {
        VBox rowsMesas = controller.getRowsMesas();
        for (Node node : rowsMesas.getChildren()) {
            HBox row = (HBox) node;
            // remove returns true only for the row that held the button; an empty row is dropped,
            // and the loop stops there.
            if (row.getChildren().remove(button)) {
                if (row.getChildren().isEmpty()) {
                    rowsMesas.getChildren().remove(row);
                }
                break;
            }
        }
    }

    private void configureWidthListener() {
        // Recomputes the width of every placed button whenever the pane width changes.
        controller.getPaneMesas().widthProperty().addListener((observable, oldValue, newValue) -> {
            controller.getRowsMesas().getChildren().forEach(linha -> {
                HBox row = (HBox) linha;
                row.getChildren().forEach(button -> updateButtonWidth((JFXButton) button));
            });
        });
    }

    private void updateButtonWidth(JFXButton button) {
        // For example, a pane 1000 px wide gives 1000 / 8 - 8 = 117; pref, min and max are all set
        // equal, so the width is fixed.
        double width = controller.getPaneMesas().getWidth() / NUMERO_COLUNAS_MESAS - 8;
        button.setPrefWidth(width);
        button.setMinWidth(width);
        button.setMaxWidth(width);
    }

    private boolean shouldUseFastMode() {
        // Fast mode is on only when the value is exactly "1".
        return OFile.iniConfig.get("Mesa/Comanda", "slowPC") != null && 
               OFile.iniConfig.get("Mesa/Comanda", "slowPC").equals("1");
    }
    
    private void savePedidoToCache(Integer idPedido, Pedido pedido) {
        if (pedido != null) {
            // Copies the compared fields into a new Pedido, so later changes to the read object do
            // not change the cached values; a null read is not cached.
            Pedido pedidoClone = new Pedido();
            pedidoClone.setId_pedido(pedido.getId_pedido());
            pedidoClone.setSitucao(pedido.getSitucao());
            pedidoClone.setNumero_pessoas(pedido.getNumero_pessoas());
            pedidoClone.setNome(pedido.getNome());
            pedidoClone.setTotal_pedido(pedido.getTotal_pedido());
            pedidoClone.setValor_recebido(pedido.getValor_recebido());
            pedidoClone.setDt_abertura(pedido.getDt_abertura());
            
            pedidoCache.put(idPedido, pedidoClone);
        }
    }
    
    /**
     * After clearing, each order is reported as changed the next time it is compared, so its
     * button is rebuilt.
     */
    public void clearPedidoCache() {
        pedidoCache.clear();
    }
    
    private Pedido getPedidoFromCache(Integer idPedido) {
        return pedidoCache.get(idPedido);
    }
}
