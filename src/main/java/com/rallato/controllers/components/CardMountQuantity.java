/*
 * Drives the quantity section of a product card. For ordinary products, plus and minus buttons
 * step an integer count and recompute the parent CardMount item's quantity, total and total label.
 * For products whose getBalanca is true, the buttons are hidden and the quantity comes from the
 * shared scale reading in SessaoController.pesoBalancaBackground. setValue must be called after
 * FXML loading, once the parent's produto, item and labels exist; it resets the count to 1 and
 * points the parent's mountQuantity back here. pesoCapturado switches between the weighing pane
 * and the note pane, and capturarPeso runs a background countdown before writing the weight into
 * the item on the FX thread.
 */
package com.rallato.controllers.components;

import com.jfoenix.controls.JFXButton;
import com.rallato.controllers.StatusController;
import com.rallato.controllers.kiosk.Alert;
import com.rallato.session.SessionControllers;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CardMountQuantity implements Initializable {

    @FXML public TextArea iptObservation;
    @FXML public Label lblQuantity;
    @FXML public Label lblSec;
    @FXML public JFXButton btnMinus;
    @FXML public JFXButton btnPlus;
    @FXML public StackPane stackQuantity;
    @FXML public StackPane stackPeso;
    @FXML public VBox vInfoPeso;
    @FXML public VBox vWaitPeso;
    @FXML public VBox stackRecado;

    /**
     * Starts true so the note pane shows for ordinary products; setValue sets it false for weighed
     * products until capturarPeso succeeds, and the scale listener checks it so a captured weight
     * is not captured again.
     */
    public BooleanProperty pesoCapturado = new SimpleBooleanProperty(true);
    public CardMount controllerParent;
    /**
     * Count for non-weighed items; the only lower limit is that the minus button is disabled at 1.
     */
    public IntegerProperty qnt = new SimpleIntegerProperty(1);

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Wiring is deferred to a later FX pulse, after initialize has returned.
        Platform.runLater(() -> {
            // Disabling minus at exactly 1 keeps the count from reaching 0 through the buttons.
            btnMinus.disableProperty().bind(Bindings.equal(1, qnt));
            btnMinus.setOnAction(event -> {
                qnt.set(qnt.get() - 1);
                totalizarItem();
            });
            btnPlus.setOnAction(event -> {
                qnt.set(qnt.get() + 1);
                totalizarItem();
            });

            // The on-screen keyboard follows the focus of the observation field: shown on gaining
            // focus, hidden on losing it.
            iptObservation.focusedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    StatusController.keyboard.setVisible(true);
                } else {
                    StatusController.keyboard.setVisible(false);
                }
            });
            // The two panes are mutually exclusive: the weighing pane while no weight is captured,
            // the note pane once one is.
            stackPeso.visibleProperty().bind(pesoCapturado.not());
            stackRecado.visibleProperty().bind(pesoCapturado);
        });
    }

    @FXML
    public void onclicked(MouseEvent me) {
        if (!StatusController.keyboard.isVisible()) {
            StatusController.keyboard.setVisible(true);
        }
    }

    /**
     * Total is price times count, for example preco 12.50 and qnt 3 give 37.50, which is formatted
     * into the parent's total label; the idle timer is also reset.
     */
    private void totalizarItem() {
        BigDecimal qt = new BigDecimal(qnt.get());
        controllerParent.item.setQuantidade(qt);
        controllerParent.item.setTotal(controllerParent.item.getPreco().multiply(qt));
        controllerParent.total.setText(OUtils.formataParaMoeda(controllerParent.item.getTotal()));
        lblQuantity.setText(qt.intValue() + "");
        SessionControllers.timeWithoutUse.set(0);
    }

    public void setValue(CardMount controllerParent) {
        // The parent must be assigned first, because the deferred block and totalizarItem read
        // controllerParent.
        this.controllerParent = controllerParent;
        qnt.set(1);

        this.controllerParent.mountQuantity = this;
        lblQuantity.setText(qnt.get() + "");
        iptObservation.setText("");

        Platform.runLater(() -> {
            btnMinus.setVisible(!controllerParent.produto.getBalanca());
            btnPlus.setVisible(!controllerParent.produto.getBalanca());
            // For weighed products, totals are cleared and the next button is hidden until a
            // weight is captured.
            if (controllerParent.produto.getBalanca()) {
                pesoCapturado.set(false);
                controllerParent.btnNext.setVisible(false);

                controllerParent.total.setText("");
                controllerParent.lblTotal.setText("");

                lblQuantity.setText("0.000 kg");
                // Nothing more happens when the reading equals, ignoring case, the fixed
                // unavailability message; the card then stays in its waiting state.
                if ((SessaoController.pesoBalancaBackground.get()) == null ||
                    !((String) SessaoController.pesoBalancaBackground.get()).equalsIgnoreCase("Balança Indisponível!")) {


                    System.out.println(SessaoController.pesoBalancaBackground);
                    // A reading already above zero is captured at once; null, empty or zero
                    // readings fall through to the listener below.
                    if (SessaoController.pesoBalancaBackground != null &&
                            SessaoController.pesoBalancaBackground.get() != null &&
                       !((String) SessaoController.pesoBalancaBackground.get()).isEmpty() &&
                        new BigDecimal ((String) SessaoController.pesoBalancaBackground.get()).doubleValue() > 0.00000) {
                        lblQuantity.setText((String) SessaoController.pesoBalancaBackground.get() + " kg ");
                        capturarPeso();
                    } else {
                        // wait for the scale to report a positive weight
                        SessaoController.pesoBalancaBackground.addListener((observable, oldValue, newValue) -> {
                                try {
                                    String peso = ((String) newValue);
                                    // Each later positive reading triggers a capture on the FX
                                    // thread while pesoCapturado is false; readings that cannot be
                                    // parsed land in the catch block and are only printed.
                                    if (peso != null && new BigDecimal(peso).doubleValue() > 0.00000 && !pesoCapturado.get()) {
                                        Platform.runLater(new Runnable() {
                                            @Override
                                            public void run() {
                                                lblQuantity.setText(peso + " kg ");
                                                capturarPeso();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    System.out.println("numm<mmmmmm " + newValue);
                                    e.printStackTrace();
                                }
                        });
                    }
                }
            }
        });
    }

    /**
     * The thread ticks three times at one-second intervals, showing the live reading each time. On
     * the FX thread it then reads the weight again. If that weight is positive, it becomes the
     * quantity and the total is weight times price, for example 0.450 kg at 40.00 gives 18.00.
     * Otherwise a warning alert is shown and pesoCapturado stays false, so a later reading can
     * retry.
     */
    public void capturarPeso() {
        vInfoPeso.setVisible(false);
        vWaitPeso.setVisible(true);

        lblSec.setText("5");
        new Thread(() -> {
            // The label shows 3, 2 and 1, one second apart.
            for (int sec = 3; sec > 0; sec--) {
                int finalSec = sec;
                Platform.runLater(() -> {
                    lblSec.setText(finalSec + "");
                    lblQuantity.setText(SessaoController.pesoBalancaBackground.getValue() + " KG");
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Platform.runLater(() -> {
                // The value stored is the reading at the end of the countdown, not the reading
                // that started the capture.
                if (new BigDecimal((String) SessaoController.pesoBalancaBackground.get()).doubleValue() > 0.00000) {
                    vInfoPeso.setVisible(true);
                    vWaitPeso.setVisible(false);
                    pesoCapturado.set(true);
                    controllerParent.btnNext.setVisible(true);

                    controllerParent.item.setQuantidade(
                            new BigDecimal((String) SessaoController.pesoBalancaBackground.get())
                    );

                    controllerParent.item.setTotal(
                            controllerParent.item.getQuantidade().multiply(controllerParent.item.getPreco())
                    );
                    // Marks the item as weighed; CartItem then shows the quantity in kg and
                    // removes its plus button.
                    controllerParent.item.setBalanca(true);
                    controllerParent.total.setText(OUtils.formataParaMoeda(controllerParent.item.getTotal()));
                    controllerParent.lblTotal.setText("Total");
                } else {
                    SessionControllers.selfCheckoutController.message.getChildren().add(new Alert(
                            Alert.TypeAlert.WARNING,
                            FontAwesomeIcon.WARNING, "Atenção!", "Não foi possível capturar o peso! Tente novamente.",
                            SessionControllers.selfCheckoutController.message
                    ));
                    vInfoPeso.setVisible(true);
                    vWaitPeso.setVisible(false);
                }
            });
        }).start();
    }

}
