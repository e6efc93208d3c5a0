package com.obdanix.animations;

import animatefx.animation.FadeInUp;

import javafx.scene.Node;

/**
 * The node fades in while rising into place (AnimateFX's FadeInUp).
 */
public class FadeInUpTransition extends FadeInUp {

    public FadeInUpTransition(Node node) {
        super(node);
    }

}
