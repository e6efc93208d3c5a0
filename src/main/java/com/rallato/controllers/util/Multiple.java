package com.rallato.controllers.util;

/**
 * A loaded FXML root node together with its controller.
 */
public class Multiple<N, C> {

    private final N node;
    private final C controller;

    public Multiple(N node, C controller) {
        this.node = node;
        this.controller = controller;
    }
}
