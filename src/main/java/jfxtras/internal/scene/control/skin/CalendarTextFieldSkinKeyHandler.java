/*
 * Adapts a CalendarTextFieldSkin into a key event handler. Instances come only from the two static
 * factories, since the constructor is private.
 */
package jfxtras.internal.scene.control.skin;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

// Forwards the key event to the skin
final class CalendarTextFieldSkinKeyHandler implements EventHandler
{
    private final CalendarTextFieldSkin skin;

    private CalendarTextFieldSkinKeyHandler(CalendarTextFieldSkin skin) {
        this.skin = skin;
    }

    private static EventHandler create(CalendarTextFieldSkin skin) {
        return new CalendarTextFieldSkinKeyHandler(skin);
    }

    @Override
    public void handle(Event javafxEvent$) {
        // The cast fails with ClassCastException if this handler receives anything other than a
        // KeyEvent.
        skin._lambda$createNodes$21((KeyEvent) javafxEvent$);
    }

    public static EventHandler lambdaFactory$(CalendarTextFieldSkin skin) {
        return new CalendarTextFieldSkinKeyHandler(skin);
    }
}
