/*
 * Wraps a ColumnFlowPane in a ScrollPane that scrolls only vertically, so items wrap into fixed
 * columns across the visible width and overflow downward. The inner pane's preferred width follows
 * the viewport width, and that drives its column-width calculation. Items are added, cleared or
 * read directly on the inner pane's children. The column count and spacing are kept in fields and
 * forwarded to the inner pane.
 */
package com.obdanix.components;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;

/**
 * FlowPane com scroll condicionado em colunas
 */
public class ScrollableColumnFlowPane extends ScrollPane {
    private ColumnFlowPane flowPane;
    private int columns = 4;
    private double itemSpacing = 5;
    
    public ScrollableColumnFlowPane() {
        super();
        initializeComponents();
    }
    
    public ScrollableColumnFlowPane(int columns) {
        this();
        this.columns = columns;
        // initializeComponents ran inside this() with the default of 4, so the requested count
        // must be pushed to the inner pane that already exists.
        flowPane.setColumns(columns);
    }
    
    private void initializeComponents() {
        flowPane = new ColumnFlowPane(columns);
        flowPane.setItemSpacing(itemSpacing);
        
        this.setContent(flowPane);
        this.setFitToWidth(true);
        this.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        this.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        
        // Garantir que o conteúdo se ajuste à largura disponível
        this.viewportBoundsProperty().addListener((obs, oldBounds, newBounds) -> {
            // Uses the viewport width, which excludes the vertical scrollbar, so columns shrink to
            // fit when the bar appears instead of sliding under it.
            flowPane.setPrefWidth(newBounds.getWidth());
        });
    }
    
    public void setColumns(int columns) {
        this.columns = columns;
        flowPane.setColumns(columns);
    }
    
    public void setItemSpacing(double spacing) {
        this.itemSpacing = spacing;
        flowPane.setItemSpacing(spacing);
    }
    
    public void addItem(Node item) {
        flowPane.getChildren().add(item);
    }
    
    public void clearItems() {
        flowPane.getChildren().clear();
    }
    
    public ObservableList<Node> getItems() {
        return flowPane.getChildren();
    }
}
