/*
 * Animates a node zooming out to the right. By 400 ms it has shrunk to 0.475 scale and moved 42 px
 * left at full opacity. By 1100 ms it has moved 2000 px right, faded to 0 and shrunk to 0.1.
 * initTimeline builds these keyframes on the node's properties, and resetNode puts them back to
 * their start values.
 */
package animatefx.animation;

import static animatefx.animation.AnimateFXInterpolator.EASE;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

public class ZoomOutRight extends AnimationFX {
	
	public ZoomOutRight(Node node) {
		super(node);
	}

	public ZoomOutRight() {
		super();
	}
	
	/**
	 * Restores opacity, the three scales and translateX, which are the properties the timeline
	 * changes, so a rerun starts from the first keyframe's values. It returns this so calls can be
	 * chained.
	 */
	@Override
	protected AnimationFX resetNode() {
		this.getNode().setOpacity(1);
		this.getNode().setScaleX(1);
		this.getNode().setScaleY(1);
		this.getNode().setScaleZ(1);
		this.getNode().setTranslateX(0);
		return this;
	}

	/**
	 * The node comes from getNode, so one must be set before this runs. The 400 ms frame keeps
	 * opacity at 1, so the fade to 0 happens only between 400 and 1100 ms.
	 */
	@Override
	protected void initTimeline() {
		this.setTimeline(new Timeline(new KeyFrame(Duration.millis(0), 
		            new KeyValue(getNode().translateXProperty(), 0, EASE),
		            new KeyValue(getNode().opacityProperty(), 1, EASE),
		            new KeyValue(getNode().scaleXProperty(), 1, EASE),
		            new KeyValue(getNode().scaleYProperty(), 1, EASE),
		            new KeyValue(getNode().scaleZProperty(), 1, EASE)),
				new KeyFrame(Duration.millis(400), 
		            new KeyValue(getNode().opacityProperty(), 1, EASE),
		            new KeyValue(getNode().translateXProperty(), -42, EASE),
						new KeyValue(getNode().scaleXProperty(), 0.475, EASE),
						new KeyValue(getNode().scaleYProperty(), 0.475, EASE),
						new KeyValue(getNode().scaleZProperty(), 0.475, EASE)),
		        new KeyFrame(Duration.millis(1100), 
		            new KeyValue(getNode().translateXProperty(), 2000, EASE),
		            new KeyValue(getNode().opacityProperty(), 0, EASE),
		            new KeyValue(getNode().scaleXProperty(), 0.1, EASE),
	                new KeyValue(getNode().scaleYProperty(), 0.1, EASE),
	                new KeyValue(getNode().scaleZProperty(), 0.1, EASE))));
	}	
}
