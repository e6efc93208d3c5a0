/*
 * Adapts a CalendarTextFieldSkin into a window event handler. Instances come only from the two
 * static factories, since the constructor is private.
 */
package jfxtras.internal.scene.control.skin;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

// Forwards the window event to the skin
final class CalendarTextFieldSkinWindowHandler implements EventHandler
{
    private final CalendarTextFieldSkin skin;

    private CalendarTextFieldSkinWindowHandler(CalendarTextFieldSkin skin) {
        this.skin = skin;
    }

    private static EventHandler create(CalendarTextFieldSkin skin) {
        return new CalendarTextFieldSkinWindowHandler(skin);
    }

    @Override
    public void handle(Event javafxEvent$) {
        // The cast fails with ClassCastException if this handler receives anything other than a
        // WindowEvent.
        skin._lambda$setupPopup$26((WindowEvent) javafxEvent$);
    }

    public static EventHandler lambdaFactory$(CalendarTextFieldSkin skin) {
        return new CalendarTextFieldSkinWindowHandler(skin);
    }
}
