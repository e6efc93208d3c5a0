package com.obdanix.animations;

import animatefx.animation.FadeInRight;

import javafx.scene.Node;

/**
 * The node fades in while sliding from the right (AnimateFX's FadeInRight).
 */
public class FadeInRightTransition extends FadeInRight {

    public FadeInRightTransition(Node node) {
        super(node);
    }

    /**
     * velocidade multiplies the animation's normal speed, e.g. 2 plays it in half the time.
     */
    public FadeInRightTransition(Node node, double velocidade) {
        super(node);
        setSpeed(velocidade);
    }

}
