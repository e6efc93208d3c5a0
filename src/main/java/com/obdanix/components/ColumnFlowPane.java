/*
 * Lays out children in a fixed number of equal-width columns by forcing each Control child's min,
 * pref and max width to its share of the pane's width after the gaps. The widths are recomputed
 * when the width changes, on every layout pass, and when the column count or spacing changes.
 * Children that are not Controls keep their own sizes.
 */
package com.obdanix.components;

import javafx.scene.control.Control;
import javafx.scene.layout.FlowPane;

/**
 * FlowPane que organiza componentes em colunas fixas
 */
public class ColumnFlowPane extends FlowPane {
    private int columns = 4;
    private double itemSpacing = 5;
    
    public ColumnFlowPane() {
        super();
        this.setHgap(itemSpacing);
        this.setVgap(itemSpacing);
        
        // Listener para atualizar largura dos componentes
        widthProperty().addListener((obs, oldVal, newVal) -> updateChildrenWidth());
    }
    
    public ColumnFlowPane(int columns) {
        this();
        // Set after this() has registered the width listener, so the new count is used from the
        // next resize or layout pass.
        this.columns = columns;
    }
    
    public void setColumns(int columns) {
        this.columns = columns;
        updateChildrenWidth();
    }
    
    public void setItemSpacing(double spacing) {
        this.itemSpacing = spacing;
        this.setHgap(spacing);
        this.setVgap(spacing);
        updateChildrenWidth();
    }
    
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        updateChildrenWidth();
    }
    
    private void updateChildrenWidth() {
        // Returns early before the first layout, when width is still 0, and when there is nothing
        // to size.
        if (getWidth() <= 0 || getChildren().isEmpty()) {
            return;
        }
        
        // Example: width 415, 4 columns, spacing 5 gives gaps of 3 × 5 = 15, so each child gets
        // (415 − 15) / 4 = 100.
        double totalSpacing = (columns - 1) * itemSpacing;
        double childWidth = (getWidth() - totalSpacing) / columns;
        
        getChildren().forEach(child -> {
            if (child instanceof Control) {
                Control control = (Control) child;
                control.setPrefWidth(childWidth);
                control.setMaxWidth(childWidth);
                control.setMinWidth(childWidth);
            }
        });
    }
}
