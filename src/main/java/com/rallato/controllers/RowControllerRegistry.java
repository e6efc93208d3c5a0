package com.rallato.controllers;

import com.obdanix.controller.external.RowExpedicaoFXMLController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;

/**
 * Registry global para controllers de linhas de expedição.
 * Permite comunicação entre controllers através do pedido_id.
 */
public class RowControllerRegistry {

    /**
     * ConcurrentHashMap keyed by pedido id, holding one controller per id. A later register for
     * the same id replaces the earlier one. Null keys or values throw.
     */
    private static final Map<Integer, RowExpedicaoFXMLController> controllers =
            new ConcurrentHashMap<>();

    /**
     * Registra um controller para um pedido específico
     */
    public static void registerController(Integer pedidoId, RowExpedicaoFXMLController controller) {
        controllers.put(pedidoId, controller);
    }

    /**
     * Remove um controller do registry
     */
    public static void unregisterController(Integer pedidoId) {
        controllers.remove(pedidoId);
    }

    /**
     * Obtém um controller pelo pedido_id
     */
    public static RowExpedicaoFXMLController getController(Integer pedidoId) {
        return controllers.get(pedidoId);
    }

    /**
     * Expande uma linha específica
     */
    public static void expandController(Integer pedidoId, boolean expand) {
        RowExpedicaoFXMLController controller = controllers.get(pedidoId);
        if (controller != null) {
            // The change is posted to the FX thread, so this may be called from any thread. An
            // unregistered id is silently ignored.
            Platform.runLater(() -> controller.getExpanded().setValue(expand));
        }
    }

    /**
     * Limpa todos os controllers registrados
     */
    public static void clearAll() {
        controllers.clear();
    }
}
