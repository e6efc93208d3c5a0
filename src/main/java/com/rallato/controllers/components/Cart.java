/*
 * A full-screen cart overlay whose visibility follows the open property. Opening it fades it in,
 * resets the idle timer and rebuilds one CartItem row per entry of SessionCart.cartItens. A list
 * listener keeps lblTotal equal to the sum of the item totals. initialize registers this
 * controller in SessionControllers.cartController, so CartItem and other controllers can reach it,
 * and ends with a short shake of the cart button.
 */
package com.rallato.controllers.components;

import com.jfoenix.controls.JFXButton;
import com.rallato.session.SessionCart;
import com.rallato.session.SessionControllers;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.util.Duration;

public class Cart implements Initializable {

    @FXML public StackPane cart;

    @FXML private JFXButton btnCart;
    @FXML private JFXButton btnClose;

    @FXML public VBox scroll;
    @FXML public Label lblTotal;

    private FadeTransition fadeIn = new FadeTransition(Duration.millis(500));
    private FadeTransition fadeOut = new FadeTransition(Duration.millis(3000));

    public BooleanProperty open = new SimpleBooleanProperty(false);

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        SessionControllers.cartController = this;

        // Because visibility is bound to open, the overlay can only be shown or hidden through
        // open, not through setVisible.
        cart.visibleProperty().bind(open);
        maximize();

        // SETUP TRANSITIONS
        fadeIn.setNode(cart);
        fadeIn.setFromValue(0.0);
        fadeIn.setToValue(1.0);
        fadeIn.setCycleCount(1);
        fadeIn.setAutoReverse(false);

        // Rows are rebuilt only on opening; closing just hides the overlay and keeps the old rows.
        open.addListener((observable, oldValue, newValue) -> {
            SessionControllers.timeWithoutUse.set(0);
            if (newValue) {
                fadeIn.play();
                loadItens();
            }
        });

        // The total is recomputed over the whole list on every change and posted with runLater, so
        // changes made off the FX thread still update the label there. For example, totals 10.00
        // and 5.50 give 15.50, and an empty list gives zero.
        SessionCart.cartItens.addListener((ListChangeListener<Pedido_item>) c -> {
            Platform.runLater(() ->
                    lblTotal.setText(
                            OUtils.formataParaMoeda(
                                    (c.getList().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add))
                            )
                    )
            );
        });

        // Six cycles of 50 ms with auto-reverse make three 5 px out-and-back moves, so the button
        // ends where it started.
        TranslateTransition transition = new TranslateTransition(Duration.millis(50), btnCart);
        transition.setByX(5);
        transition.setAutoReverse(true);
        transition.setCycleCount(6);
        transition.play();
    }

    /**
     * Uses the primary screen's visual bounds, which leave out areas such as taskbars.
     */
    public void maximize() {
        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        cart.setPrefHeight(bounds.getHeight());
        cart.setPrefWidth(bounds.getWidth());
    }

    private void loadItens() {
        // Clearing first keeps reopened carts from showing duplicate rows.
        scroll.getChildren().clear();
        SessionCart.cartItens.forEach(c -> {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/selfcheckout/components/CartItem.fxml"));
                AnchorPane box = loader.load();
                CartItem ci = loader.getController();
                ci.setValue(c, this);
                scroll.getChildren().add(box);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @FXML
    public void close(ActionEvent ae) {
        // Toggles open, so calling this while the cart is closed opens it.
        this.open.set(!this.open.getValue());
    }

    @FXML
    public void openPay(ActionEvent ae) {
        // Opens the payment overlay without closing the cart.
        SessionControllers.paymentController.open.set(true);
    }

    @FXML
    public void continuarPedindo(MouseEvent me) {
        this.close(new ActionEvent());
    }

}
