/*
 * Text field that opens a popup holding a RangePicker just below itself when it gains focus, and
 * hides it when focus leaves. The RangePicker gets this field, writes the chosen dates back
 * through setStart and setEnd, and sets the field's text. The field itself only stores the two
 * dates.
 */
package com.obdanix.components.daterangepicker;

import java.util.Date;

import javafx.geometry.Insets;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

public class DateRangePicker extends TextField {
    private Date start;
    private Date end;
    /**
     * Reference to this same field, used inside the focus listener as the popup's owner and
     * anchor.
     */
    public DateRangePicker father;
    public DateRangePicker() {
        setPromptText("Selecione o intervalo!");
        Popup popup = new Popup();
        VBox content = new VBox(10);
        content.setPadding(new Insets(10));
        content.setStyle("-fx-background-color: white; -fx-border-color: black;");
        father =  this;
        
        // The picker gets this field so its calendar listeners can push dates and display text
        // back into it.
        RangePicker rangePicker = new RangePicker(this);
        popup.getContent().add(rangePicker);

        this.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if (!popup.isShowing()) {
                    // Places the popup at the field's bottom-left corner in screen coordinates:
                    // minX of the on-screen bounds and maxY, so it opens directly under the field.
                    popup.show(father, father.localToScreen(father.getBoundsInLocal()).getMinX(), father.localToScreen(father.getBoundsInLocal()).getMaxY());
                } else {
                    // Gaining focus while the popup is already showing hides it, so each focus
                    // gain toggles the popup.
                    popup.hide();
                }
            } else {
                // Esconder o popup quando o textField perde o foco
                if (popup.isShowing()) {
                    popup.hide();
                }
            }
        });
    }
    
    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
