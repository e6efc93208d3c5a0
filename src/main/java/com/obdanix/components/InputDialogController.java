/*
 * An empty Pane subclass that adds no members or behaviour of its own.
 */
package com.obdanix.components;

import javafx.scene.layout.Pane;

public class InputDialogController extends Pane{

    
}
