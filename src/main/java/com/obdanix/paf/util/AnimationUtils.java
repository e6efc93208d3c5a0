package com.obdanix.paf.util;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Attention-drawing animations.
 */
public class AnimationUtils {

    /**
     * Rocks the node a few degrees to either side, without end, to call attention to it.
     */
    public static void makeButtonOscillate(Node node) {
        RotateTransition rotate = new RotateTransition(Duration.millis(120), node);
        rotate.setFromAngle(-4);
        rotate.setToAngle(4);
        rotate.setAutoReverse(true);
        rotate.setCycleCount(Animation.INDEFINITE);
        rotate.setInterpolator(Interpolator.EASE_BOTH);
        rotate.play();
    }

}
