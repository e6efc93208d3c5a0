/*
 * Animates a node zooming out upward. By 400 ms it dips 60 px down and shrinks to 0.475 scale at
 * full opacity. By 1000 ms it has risen to -600 px, faded to 0 and shrunk to 0.1. initTimeline
 * builds these keyframes, and resetNode restores the start values of the properties they change.
 */
package animatefx.animation;

import static animatefx.animation.AnimateFXInterpolator.EASE;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

public class ZoomOutUp extends AnimationFX {

	public ZoomOutUp(Node node) {
		super(node);
	}

	public ZoomOutUp() {
		super();
	}
	
	/**
	 * Resets translateY rather than translateX, because translateY is the axis this timeline
	 * moves. It returns this so calls can be chained.
	 */
	@Override
	protected AnimationFX resetNode() {
		this.getNode().setOpacity(1);
		this.getNode().setScaleX(1);
		this.getNode().setScaleY(1);
		this.getNode().setScaleZ(1);
		this.getNode().setTranslateY(0);	
		return this;
	}
	
	/**
	 * Positive translateY points down in JavaFX, so 60 is a short dip before the move up to -600.
	 * Opacity stays at 1 until 400 ms, so the fade fills the last 600 ms.
	 */
	@Override
	protected void initTimeline() {
		this.setTimeline(new Timeline(new KeyFrame(Duration.millis(0), 
		            new KeyValue(getNode().opacityProperty(), 1, EASE),
		            new KeyValue(getNode().translateYProperty(), 0, EASE),
		            new KeyValue(getNode().scaleXProperty(), 1, EASE),
		            new KeyValue(getNode().scaleYProperty(), 1, EASE),
		            new KeyValue(getNode().scaleZProperty(), 1, EASE)),
		        new KeyFrame(Duration.millis(400), 
		            new KeyValue(getNode().opacityProperty(), 1, EASE),
		            new KeyValue(getNode().translateYProperty(), 60, EASE),
						new KeyValue(getNode().scaleXProperty(), 0.475, EASE),
						new KeyValue(getNode().scaleYProperty(), 0.475, EASE),
						new KeyValue(getNode().scaleZProperty(), 0.475, EASE)),
		        new KeyFrame(Duration.millis(1000), 
		            new KeyValue(getNode().translateYProperty(), -600, EASE),
		            new KeyValue(getNode().opacityProperty(), 0, EASE),
					new KeyValue(getNode().scaleXProperty(), 0.1, EASE),
					new KeyValue(getNode().scaleYProperty(), 0.1, EASE),
					new KeyValue(getNode().scaleZProperty(), 0.1, EASE))));
	}
}
