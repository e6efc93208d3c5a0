/*
 * Lets the operator pick which Shipay Pix wallet the current terminal will use, storing the choice
 * in the shared SessaoController.walletDefault and closing the window. initialize fetches the
 * terminal's wallets once the window exists. When there is exactly one, it is chosen at once and
 * no choice is shown. Otherwise createCarteira builds one clickable tile per wallet, and clicking
 * a tile stores that wallet and closes the window.
 */
package com.obdanix.controller.external;

import com.jfoenix.controls.JFXButton;
import com.rallato.controllers.util.SelfCheckoutUtil;
import com.rallato.pix.ShipayWallet;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class ShipayWalletControllers implements Initializable {

	@FXML public HBox gridCarteiras;

	public Stage stage;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Deferred because FXMLLoader calls initialize before the root is attached to a scene, so
		// getScene() would still be null here.
		Platform.runLater(() -> {

			stage = (Stage) gridCarteiras.getScene().getWindow();
			List<ShipayWallet> wallets = SessaoController.shipayService.getWallets(SessaoController.caixaCorrente.getTerminal());
			// Only a single wallet is chosen automatically; an empty list still opens the window,
			// with an empty row of tiles.
			if(wallets.size() == 1) {
				SessaoController.walletDefault = wallets.get(0);
				Modulo.fecharJanela(stage);
			}else {
				// Clears the row first so only the fetched wallets appear as tiles.
				gridCarteiras.getChildren().clear();
				for(ShipayWallet sp : wallets) {
					createCarteira(sp);
				}
			}
		});
	}
	
	public void createCarteira(ShipayWallet wallet) {

		JFXButton button = new JFXButton();
		button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		ImageView iv = null;
		// A non-empty logo string is loaded as SVG; a missing or empty one falls back to the
		// bundled pix.png.
		if(wallet.getLogo() != null && !wallet.getLogo().isEmpty()) {
			iv = new ImageView(SelfCheckoutUtil.loadImageSVG(wallet.getLogo()));
		}else {
			iv = new ImageView(SelfCheckoutUtil.loadImage(getClass().getResource("/Moedas/pix.png").toString()));
		}
		iv.setFitWidth(120);
		iv.setFitHeight(120);
		button.setStyle("-fx-border-color: #ccc; -fx-background-radius: 5; -fx-border-radius: 5; -fx-background-color: white");
		button.setGraphic(iv);
		// Pref, min and max are all 170, so the button stays a fixed square while the Hgrow on its
		// VBox below spreads the tiles across the row.
		button.setPrefSize(170, 170);
		button.setMinSize(170, 170);
		button.setMaxSize(170, 170);
		// Relies on stage, which initialize sets before any tile is built.
		button.setOnAction(event -> {
			SessaoController.walletDefault = wallet;
			Modulo.fecharJanela(stage);
		});
		
		VBox grid = new VBox();
		grid.setSpacing(5);
		grid.getChildren().add(button);
		Label l = new Label(wallet.getFriendly_name());
		grid.getChildren().add(l);
		grid.setAlignment(Pos.CENTER);
		HBox.setHgrow(grid, Priority.ALWAYS);
		gridCarteiras.getChildren().add(grid);
		
	}
	
}
