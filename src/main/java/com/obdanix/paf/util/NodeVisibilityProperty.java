package com.obdanix.paf.util;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Window;

public class NodeVisibilityProperty {

    /**
     * Expõe uma ReadOnlyBooleanProperty que fica true quando o node está
     * efetivamente visível em tela (visible=true em toda a hierarquia,
     * scene/window ativos e, para nodes dentro de TabPane, a aba
     * correspondente é a selecionada), e false caso contrário.
     */
    public static ReadOnlyBooleanProperty visibleOnScreenProperty(Node node) {
        // The wrapper is written only from inside this class; callers receive the read-only view
        // returned at the end.
        ReadOnlyBooleanWrapper property = new ReadOnlyBooleanWrapper();

        Runnable update = () -> property.set(isVisibleOnScreen(node));

        // Mudanças na visibilidade do próprio node
        node.visibleProperty().addListener((obs, oldV, newV) -> update.run());

        // Mudança de cena / janela
        ChangeListener<Boolean> showingListener = (o, ov, nv) -> update.run();
        // The showing listener moves from the old window to the new one, so only the current
        // window triggers updates. The state is recomputed after every scene swap.
        node.sceneProperty().addListener((obs, oldScene, newScene) -> {
            if (oldScene != null && oldScene.getWindow() != null) {
                oldScene.getWindow().showingProperty().removeListener(showingListener);
            }
            if (newScene != null) {
                Window w = newScene.getWindow();
                if (w != null) {
                    // If the scene has no window yet when it is attached, no showing listener is
                    // registered here.
                    w.showingProperty().addListener(showingListener);
                }
            }
            update.run();
        });

        // Mudança de aba selecionada (se o node estiver dentro de um TabPane)
        TabPane tabPane = findAncestor(node, TabPane.class);
        // The TabPane is looked up once, at creation time. Only that pane's selection changes are
        // observed.
        if (tabPane != null) {
            tabPane.getSelectionModel().selectedItemProperty()
                    .addListener((obs, oldTab, newTab) -> update.run());
        }

        // Estado inicial
        Platform.runLater(update);

        return property.getReadOnlyProperty();
    }

    /**
     * The checks run in this order: visible along the whole parent chain, a showing window, then
     * the selected tab containing the node.
     */
    private static boolean isVisibleOnScreen(Node node) {
        if (node == null) return false;

        // Sobe a hierarquia verificando visible em todo caminho
        for (Node n = node; n != null; n = n.getParent()) {
            if (!n.isVisible()) return false;
        }

        // A cena precisa estar dentro de uma janela ativa
        if (node.getScene() == null || node.getScene().getWindow() == null) return false;
        if (!node.getScene().getWindow().isShowing()) return false;

        // Se estiver dentro de um TabPane, a aba precisa ser a selecionada
        TabPane tabPane = findAncestor(node, TabPane.class);
        if (tabPane != null) {
            Tab selected = tabPane.getSelectionModel().getSelectedItem();
            if (selected == null || selected.getContent() == null) return false;
            // The tab content is cast to Parent, and its subtree is searched by identity for the
            // node.
            if (!containsNode((Parent) selected.getContent(), node)) return false;
        }

        return true;
    }

    /**
     * The search starts at the parent, so the node itself never matches.
     */
    private static <T> T findAncestor(Node node, Class<T> type) {
        Parent p = node.getParent();
        while (p != null) {
            if (type.isInstance(p)) return type.cast(p);
            p = p.getParent();
        }
        return null;
    }

    /**
     * Depth-first identity search through the unmodifiable children.
     */
    private static boolean containsNode(Parent root, Node target) {
        if (root == target) return true;
        for (Node n : root.getChildrenUnmodifiable()) {
            if (n == target) return true;
            if (n instanceof Parent && containsNode((Parent) n, target)) return true;
        }
        return false;
    }
}
