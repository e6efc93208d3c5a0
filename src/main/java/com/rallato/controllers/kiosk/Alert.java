/*
 * Builds a short-lived notification: an HBox with a white icon, a bold title and a message, on a
 * background whose color comes from the alert type. The constructor also sets padding on the given
 * VBox. It then starts a three-second pause followed by a one-second fade, after which the alert
 * removes itself from that VBox. Removal only looks in the VBox passed in, so the alert has to be
 * added there for it to disappear.
 */
package com.rallato.controllers.kiosk;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class Alert extends HBox
{
	/**
	 * Each constant pairs a label with the RGBA background color that setStyle applies to the
	 * alert.
	 */
	public enum TypeAlert {
		WARNING("WARNING", "rgba(239, 71, 71, 0.9)"),
		INFO("INFO", " rgba(71, 178, 255, 0.9)"),
		SUCCESS("SUCCESS", "rgba(61, 220, 105, 0.9)");

		private String name;
		private String color;

		TypeAlert(String name, String color) {
			this.name = name;
			this.color = color;
		}


		public String getName() {
			return name;
		}

		public String getColor() {
			return color;
		}
	}

	TypeAlert type;
	FontAwesomeIconView icon;
	Text title;
	Text message;
	/**
	 * The container the alert removes itself from once the fade ends; the constructor also sets
	 * its padding to 30.
	 */
	VBox parent;

	public Alert(TypeAlert type, FontAwesomeIcon icon, String title, String message, VBox parent) {

		this.type = type;
		this.icon = new FontAwesomeIconView(icon);
		this.icon.setSize("35");
		this.icon.setFill(Paint.valueOf("fff"));

		this.title = new Text(title);
		this.title.setStyle("-fx-font-size: 25px; -fx-font-weight: bold; -fx-text-fill: white; -fx-fill: white;");

		this.message = new Text(message);
		this.message.setStyle("-fx-font-size: 20px; -fx-text-fill: white; -fx-fill: white;");

		this.parent = parent;
		this.parent.setPadding(new Insets(30));
		VBox row = new VBox();
		row.getChildren().addAll(this.title, this.message);
		row.setAlignment(Pos.CENTER_LEFT);
		this.getChildren().addAll(this.icon, row);

		this.setStyle();

		// The alert stays fully visible for 3 seconds, then its opacity fades from 1 to 0 over 1
		// second, so it is gone about 4 seconds after construction.
		PauseTransition p = new PauseTransition(Duration.seconds(3));
		p.setOnFinished(event -> {
			FadeTransition ft = new FadeTransition(Duration.seconds(1), this);
			ft.setFromValue(1);
			ft.setToValue(0);
			ft.setOnFinished(fadeEvent -> {
				// The removal is queued with runLater, so it happens after the fade's finish
				// handler has returned.
				Platform.runLater(() -> {
					this.parent.getChildren().remove(this);
				});
			});
			ft.play();
		});
		p.play();
	}

	/**
	 * This is an overload of Node.setStyle that takes no arguments. It applies the rounded,
	 * shadowed style with the type's color, left alignment, padding, and 20px spacing between the
	 * icon and the text.
	 */
	void setStyle()
	{
		this.setStyle("-fx-border-radius: 30px; -fx-background-radius 30px; -fx-effect:  dropshadow(gaussian, rgba(0,0,0,0.5), 10, 0.2, 0, 0);  -fx-background-color: " + this.type.getColor());
		this.setAlignment(Pos.CENTER_LEFT);
		this.setPadding(new Insets(10, 20, 10, 20));
		this.setSpacing(20);
	}
}
