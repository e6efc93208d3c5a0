/*
 * Adapts a CalendarTimeTextFieldSkin into a window event handler. Its handle method calls the
 * skin's _lambda$setupPopup$44. Instances come only from the static factories.
 */
package jfxtras.internal.scene.control.skin;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

// Forwards the window event to the skin
final class CalendarTimeTextFieldSkinWindowHandler implements EventHandler {
    private final CalendarTimeTextFieldSkin skin;

    private CalendarTimeTextFieldSkinWindowHandler(CalendarTimeTextFieldSkin skin) {
        this.skin = skin;
    }

    private static EventHandler create(CalendarTimeTextFieldSkin skin) {
        return new CalendarTimeTextFieldSkinWindowHandler(skin);
    }

    @Override
    public void handle(Event javafxEvent$) {
        // The cast fails with ClassCastException if this handler receives anything other than a
        // WindowEvent.
        skin._lambda$setupPopup$44((WindowEvent) javafxEvent$);
    }

    public static EventHandler lambdaFactory$(CalendarTimeTextFieldSkin skin) {
        return new CalendarTimeTextFieldSkinWindowHandler(skin);
    }
}
