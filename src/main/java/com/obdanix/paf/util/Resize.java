package com.obdanix.paf.util;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

/**
 * Anchors a node to all four sides of its AnchorPane, so it grows with the window.
 */
public class Resize {

    public static void margin(Node node, double margem) {
        AnchorPane.setTopAnchor(node, margem);
        AnchorPane.setRightAnchor(node, margem);
        AnchorPane.setBottomAnchor(node, margem);
        AnchorPane.setLeftAnchor(node, margem);
    }

}
