/*
 * Shared keyboard shortcuts: the static combinations are parsed once from their text names, and
 * closeByESC makes Escape on a node close a window through Modulo.
 */
package com.obdanix.components;

import com.obdanix.paf.util.Modulo;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

public class Atalhos {
    
       
    public static final KeyCombination ctrlP = KeyCodeCombination.keyCombination("Ctrl+P");
    public static final KeyCombination ctrlG = KeyCodeCombination.keyCombination("Ctrl+G");
    public static final KeyCombination f9 = KeyCodeCombination.keyCombination("F9");
    public static final KeyCombination ctrlM = KeyCodeCombination.keyCombination("Ctrl+M");
    public static final KeyCombination esc = KeyCodeCombination.keyCombination("ESCAPE");
    public static final KeyCombination ctrlC = KeyCodeCombination.keyCombination("Ctrl+C");
    public static final KeyCombination ctrlK = KeyCodeCombination.keyCombination("Ctrl+K");
    public static final KeyCombination ctrlA = KeyCodeCombination.keyCombination("Ctrl+A");
    
    /**
     * Registers on EventType.ROOT, so the handler sees every event type reaching the node and
     * picks key presses by their type name. The window closed is the scene passed in, not
     * necessarily the node's own, and each call adds one more handler.
     */
    public void closeByESC(Node node,Scene cena){
        node.addEventHandler(EventType.ROOT, (Event event) -> {
            if("KEY_PRESSED".equals(event.getEventType().getName())){                        
                KeyEvent ent = ((KeyEvent)event);
                if(ent.getCode() == KeyCode.ESCAPE){
                    Modulo.fecharJanela(cena);
                }
            }        
        });
    }
    
}
