/*
 * Controls the modal used to assemble a product from option groups. setValue loads the product's
 * groups, cached per product id in SessionControllers.gruposMontagem, then createGroups builds one
 * StepMout per group plus a final quantity step, reusing step panes cached in SessionControllers.
 * Selections go into selectedItens, whose listener recomputes the shown price, while currentStage
 * drives the next button and the value 99 marks the final add-to-cart stage. actionNextButton
 * either moves mountSelected to another group or serializes the selections into a Pedido_item,
 * adds it to SessionCart and resets the modal through closeWindow.
 */
package com.rallato.controllers.components;

import com.jfoenix.controls.JFXButton;
import com.rallato.controllers.components.v2.SelectItemRadio;
import com.rallato.controllers.util.SelfCheckoutUtil;
import com.rallato.session.SessionCart;
import com.rallato.session.SessionControllers;
import com.obdanix.ECF.model.Grupo_montagem_produto;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class CardMount implements Initializable {

    @FXML
    public AnchorPane contentMount;

    @FXML
    public AnchorPane paneQuantity;

    @FXML
    public AnchorPane paneMount;

    @FXML
    private StackPane window;

    @FXML
    private ImageView photo;

    @FXML
    private Pane panePhoto;

    @FXML
    public Text name;

    @FXML
    public Text groupDescription;

    @FXML
    public Text group;

    @FXML
    public Text total;

    @FXML
    public Text lblTotal;

    @FXML
    public JFXButton btnClose;

    @FXML
    public JFXButton btnNext;

    @FXML
    public VBox gridSteps;

    @FXML
    public VBox opcaosMontagens;

    @FXML
    public ScrollPane scroll;

    /**
     * Step controllers in display order, with the quantity step last.
     */
    public List<StepMout> controllersStep = new ArrayList<>();

    /**
     * Order line being built; replaced in setValue and after each successful add.
     */
    Pedido_item item = new Pedido_item();

    public Produto produto;

    public Image image;

    private List<Grupo_montagem_produto> grupos;

    private List<Produto_montagem> produtosMontagem;

    /**
     * Options chosen across all steps; the listener set in initialize sums their totals into the
     * price.
     */
    public ObservableSet<Pedido_item> selectedItens = FXCollections.observableSet(new HashSet<>());

    /**
     * 1-based number of the active step, or 99 for the final add stage.
     */
    public IntegerProperty currentStage = new SimpleIntegerProperty(1);

    public IntegerProperty qntStages = new SimpleIntegerProperty(1);

    public BooleanProperty open = new SimpleBooleanProperty(false);

    private FadeTransition fadeIn = new FadeTransition(Duration.millis(300));
    private FadeTransition fadeOut = new FadeTransition(Duration.millis(300));

    public CardMountQuantity mountQuantity;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        SessionControllers.cardMountController = this;

        // Bound, so the window's visibility changes only through open.
        window.visibleProperty().bind(open);

        fadeIn.setNode(window);
        fadeIn.setFromValue(0.0);
        fadeIn.setToValue(1.0);
        fadeIn.setCycleCount(1);
        fadeIn.setAutoReverse(false);

        fadeOut.setNode(window);
        fadeOut.setFromValue(1.0);
        fadeOut.setToValue(0.0);
        fadeOut.setCycleCount(1);
        fadeOut.setAutoReverse(false);

        open.addListener((observable, oldValue, newValue) -> {

            if (newValue) {

                // Only opening animates here; closing plays fadeOut in closeWindow before open is
                // cleared.
                fadeIn.play();
            }
        });

        // Deferred to a later pulse, so changes made before it runs are not seen by these
        // listeners.
        Platform.runLater(() -> {

            selectedItens.addListener((SetChangeListener<? super Pedido_item>) change -> {
                // The price is the base product price plus every selected item total: a base of
                // 20.00 with options of 3.50 and 1.50 shows 25.00.
                BigDecimal valorItens = change.getSet().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
                item.setPreco(produto.getPreco().add(valorItens));
                total.setText(OUtils.formataParaMoeda(item.getPreco()));
            });

            currentStage.addListener((observable, oldValue, newValue) -> {

                if (newValue.intValue() == 99) {
                    btnNext.setText("Adicionar item");
                    btnNext.setDisable(false);

                } else {
                    btnNext.setText("Avançar");
                    // findAny().get() throws when no step has that number, so every stage other
                    // than 99 must match some StepMout's numerico.
                    StepMout cont = controllersStep.stream().filter(p -> p.numerico.intValue() == newValue.intValue()).findAny().get();
                    // Next is enabled only when that step's check icon is visible.
                    btnNext.setDisable(!cont.iconCheck.isVisible());
                }
            });
        });

    }

    @FXML
    private void closeWindow(ActionEvent av) {
        // The finish handler is attached right after play, before the 300 ms fade ends; open turns
        // false when the fade completes, while the content below is cleared at once.
        fadeOut.play();
        fadeOut.setOnFinished(event -> open.set(false));
        gridSteps.getChildren().clear();
        opcaosMontagens.getChildren().clear();
        controllersStep.clear();
        grupos = new ArrayList<Grupo_montagem_produto>();
        // Clearing a non-empty set fires the price listener, which puts the item's price back to
        // the base price.
        this.selectedItens.clear();
        SessionControllers.mountSelected.set(null);
    }

    public void setValue(Produto p, Image image) {

        this.produto = p;

        this.name.setText(p.getDescricao());

        this.item = new Pedido_item();
        // Starts at the base price and quantity 1; the steps are built later in the deferred
        // block.
        this.item.setPreco(p.getPreco());
        this.item.setProduto(p.getDescricao());
        this.item.setId_produto(p.getId_produto());
        this.item.setQuantidade(BigDecimal.ONE);
        this.total.setText(OUtils.formataParaMoeda(p.getPreco()));
        this.image = image;

        BackgroundSize bgSize = new BackgroundSize(-1, -1, true, true, false, true);

        BackgroundImage bgImage = new BackgroundImage(
                image,
                BackgroundRepeat.NO_REPEAT,
                BackgroundRepeat.NO_REPEAT,
                BackgroundPosition.CENTER,
                bgSize);

        Background background = new Background(bgImage);

        this.panePhoto.setBackground(background);

        Platform.runLater(() -> {
            // Groups are queried once per product id, in sequencia order, and cached; later
            // openings of the same product reuse that list.
            if (SessionControllers.gruposMontagem.get(produto.getId_produto().toString()) == null) {
                SessionControllers.gruposMontagem.put(produto.getId_produto().toString(),
                        SessaoController.defaultDao.grupoMontagemService.customSelect("SELECT * FROM grupo_montagem_produto gmp WHERE gmp.id_produto = " + produto.getId_produto() + " ORDER BY gmp.sequencia", new Grupo_montagem_produto()));
            }

            this.grupos = (List<Grupo_montagem_produto>) SessionControllers.gruposMontagem.get(produto.getId_produto().toString());

            this.item.setTotal(item.getPreco());

            createGroups();
        });

    }

    @FXML
    public void actionNextButton(ActionEvent ae) {
        if (currentStage.get() == 99) {
            if (selectedItens.size() > 0) {
                // Only items with quantity above zero are stored, as JSON, in sabores_pizza.
                item.setSabores_pizza(OUtils.gson.toJson(selectedItens.stream().filter(p -> p.getQuantidade().doubleValue() > 0).collect(Collectors.toList())));
            }

            if (mountQuantity.iptObservation.getText() != null) {
                item.setMensagem(mountQuantity.iptObservation.getText());
            }

            // A JSON array starting with [{ holds at least one option; an empty selection
            // serializes to [] and takes the else branch.
            if (item.getSabores_pizza() != null && !item.getSabores_pizza().isEmpty() && item.getSabores_pizza().startsWith("[{")) {
                item.setEvento("Montagem");
                item.setTotal(OUtils.moedaParaBigDecimal(total.getText()));
                // The unit price is derived from the shown total: a total of 10.00 for quantity 3
                // gives 3.333, with three decimals and HALF_DOWN.
                item.setPreco(item.getTotal().divide(item.getQuantidade(), 3, RoundingMode.HALF_DOWN));

            } else {
                // Without options the total is quantity times unit price, e.g. 2 × 7.50 = 15.00.
                item.setTotal(item.getQuantidade().multiply(item.getPreco()));
            }
            item.setModelProduto(produto);

            // A random hash tells apart cart lines that hold the same product.
            item.setHash(UUID.randomUUID().toString());

            // A line whose total is zero or below is not added, and the window stays open.
            if (item.getTotal().doubleValue() > 0) {

                SessionCart.cartItens.add(item);

                // Keeps the first image seen for each product id for the cart to use.
                if (SessionCart.images.get(item.getId_produto().toString()) == null) {
                    SessionCart.images.put(item.getId_produto().toString(), image);
                }

                // A fresh item keeps the line already in the cart from being changed by later
                // edits here.
                this.item = new Pedido_item();

                closeWindow(ae);
                // Resets the idle counter watched by StatusController's thread.
                SessionControllers.timeWithoutUse.set(0);

                SelfCheckoutUtil.shakeNode(SessionControllers.selfCheckoutController.iconCart);
                SessionControllers.cartController.close(new ActionEvent());
            }

        } else {
            // currentStage is 1-based and the list is 0-based, so get(currentStage) reads the step
            // after the current one: at stage 1 it picks index 1, which is step 2. When that
            // step's gmp is null, an empty Grupo_montagem_produto is set instead.
            SessionControllers.mountSelected.set(controllersStep.get(currentStage.get()).gmp != null ? controllersStep.get(currentStage.get()).gmp : new Grupo_montagem_produto());
        }
    }

    public void createGroups() {
        // The step list is rebuilt on every call, but the panes themselves are reused.
        this.gridSteps.getChildren().clear();
        controllersStep.clear();

        int step = 1;
        for (Grupo_montagem_produto gmp : grupos) {
            try {
                // Panes and controllers are cached per group id, so the FXML is loaded only the
                // first time a group is used.
                if (SessionControllers.steps.get(gmp.getId_grupo_montagem_produto().toString()) == null) {

                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/selfcheckout/components/StepMount.fxml"));
                    loader.setClassLoader(SessaoController.cachingClassLoader);
                    AnchorPane box = (AnchorPane) loader.load();
                    box.setId(gmp.getId_grupo_montagem_produto().toString());
                    StepMout controller = loader.getController();

                    controller.setValue(gmp, step, false, this, produto);

                    SessionControllers.steps.put(gmp.getId_grupo_montagem_produto().toString(), box);
                    SessionControllers.stepsControllers.put(gmp.getId_grupo_montagem_produto().toString(), controller);
                }

                AnchorPane box = (AnchorPane) SessionControllers.steps.get(gmp.getId_grupo_montagem_produto().toString().toString());
                StepMout controller = (StepMout) SessionControllers.stepsControllers.get(gmp.getId_grupo_montagem_produto().toString());

                // Cached controllers keep state from the last product, so their flags, selections,
                // quantity and every option control are reset before reuse.
                controller.isFree.set(false);
                controller.isMax.set(false);
                controller.selectedItens.clear();
                controller.currentQuantity.set(0);

                // Called again even right after the first load, so the step number and owner match
                // this opening.
                controller.setValue(gmp, step, false, this, produto);

                controller.controllers.forEach(c -> {
                    if (c instanceof SelectItemRadio) {
                        ((SelectItemRadio) c).selected.set(false);

                    } else if (c instanceof com.rallato.controllers.components.v2.SelectItemInput) {
                        ((com.rallato.controllers.components.v2.SelectItemInput) c).currentQuantityI.set(0);
                    }
                });
                controller.selectedItens.clear();

                controllersStep.add(controller);
                this.gridSteps.getChildren().add(box);
                step++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The quantity step is one shared pane stored under COUNT, with its controller stored
            // under CCOUNT in the same map.
            if (SessionControllers.steps.get("COUNT") == null) {

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/selfcheckout/components/StepMount.fxml"));
                loader.setClassLoader(SessaoController.cachingClassLoader);
                AnchorPane box = (AnchorPane) loader.load();
                box.setOnMouseClicked(event -> {
                    // Clicking the quantity step clears the selected group.
                    SessionControllers.mountSelected.set(null);
                });
                SessionControllers.steps.put("COUNT", box);
                SessionControllers.steps.put("CCOUNT", loader.getController());
            }

            AnchorPane box = (AnchorPane) SessionControllers.steps.get("COUNT");
            StepMout controller = (StepMout) SessionControllers.steps.get("CCOUNT");

            // true with no group marks this as the quantity step; its number is one past the last
            // group, so 3 groups make it step 4.
            controller.setValue(null, step, true, this, produto);

            controllersStep.add(controller);
            this.gridSteps.getChildren().add(box);
            step++;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Platform.runLater(() -> {
            SessionControllers.mountSelected.set(grupos.size() > 0 ? grupos.get(0) : new Grupo_montagem_produto());
            // The count includes the quantity step.
            qntStages.set(gridSteps.getChildren().size());

            // When the quantity step is the only pane, the product has no groups, so the modal
            // jumps straight to the add stage.
            if (gridSteps.getChildren().size() == 1) {
                currentStage.set(99);
            } else {
                currentStage.set(1);
            }
        });
    }

    /**
     * Finds the bar through a CSS lookup, which returns the first matching node; the result is
     * true only when that bar exists and is visible.
     */
    private boolean isScrollVisible(ScrollPane scrollPane, boolean isVertical) {
        return scrollPane.lookup(isVertical ? ".scroll-bar:vertical" : ".scroll-bar:horizontal") != null
                && scrollPane.lookup(isVertical ? ".scroll-bar:vertical" : ".scroll-bar:horizontal").isVisible();
    }

}
