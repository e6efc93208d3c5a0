/*
 * Builds one selectable row of an assembly step, where a click toggles a product option on or off.
 * The constructor fetches the product's id, description and technical sheet, draws the texts and a
 * circular check mark, and then attaches listeners to the row and to the step controller. Each
 * click builds a fresh Pedido_item with quantity one and adds it to, or removes it from, the
 * step's selectedItens list. The step's isMax flag dims unselected rows, and isFree shows the
 * step's check icon and enables the parent's Next button.
 */
package com.rallato.controllers.components.v2;

import com.rallato.controllers.components.CardMount;
import com.rallato.controllers.components.StepMout;
import com.obdanix.ECF.model.Grupo_montagem_produto;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class SelectItemRadio extends AnchorPane {

    private Text title, sinopse, price;
    private Circle circleCheck;
    private FontAwesomeIconView iconCheck;
    private StackPane painelCheckBox;
    /**
     * Drives only the visuals through its listener. The list changes are made in the click
     * handler.
     */
    public BooleanProperty selected = new SimpleBooleanProperty(false);
    private Produto produto;
    private Grupo_montagem_produto gmp;
    private Produto_montagem pm;
    private CardMount controllerParent;
    private StepMout controllerStep;

    public SelectItemRadio(Produto_montagem pm, Grupo_montagem_produto gmp, CardMount controllerParent, StepMout controllerStep) {
        this.pm = pm;
        this.gmp = gmp;
        // Only three columns are requested, which are all that this row reads from the product.
        this.produto = SessaoController.defaultDao.produtoService.getByIDCustomQuery("Select id_produto, descricao, ficha_tecnica from produto where id_produto =" + pm.getId_produto(), new Produto());
        this.controllerParent = controllerParent;
        this.controllerStep = controllerStep;

        initializeUI();
        initializeListeners();
    }

    private void initializeUI() {
        setPrefSize(440, 70);
        setStyle("-fx-border-color: rgba(255,255,255,0.2); -fx-border-width: 0 0 1 0");
        HBox content = new HBox();
        VBox gridData = new VBox();
        gridData.setAlignment(javafx.geometry.Pos.CENTER_LEFT);
        gridData.setPrefSize(390, 76);
        gridData.setPadding(new Insets(0, 0, 0, 10));

        title = new Text(produto.getDescricao());
        title.setFill(Color.WHITE);
        title.setStyle("-fx-font-size: 14px; -fx-font-weight: bold");

        sinopse = new Text(produto.getFicha_tecnica() != null ? produto.getFicha_tecnica() : "");
        sinopse.setFill(Color.WHITE);
        sinopse.setOpacity(0.7);

        price = new Text(OUtils.formataParaMoeda(pm.getPreco()));
        price.setFill(Color.web("#fd6a01"));
        price.setFont(Font.font("System Bold", 14));

        if (sinopse.getText() != null && !sinopse.getText().isEmpty()) {
            gridData.getChildren().addAll(title, sinopse, price);
        } else {
            gridData.getChildren().addAll(title, price);
        }

        painelCheckBox = new StackPane();
        painelCheckBox.setPrefSize(76, 76);
        circleCheck = new Circle(17, Color.web("#202021"));
        circleCheck.setStroke(Color.web("#808389"));
        circleCheck.setStrokeType(javafx.scene.shape.StrokeType.INSIDE);
        circleCheck.setStrokeWidth(2);
        iconCheck = new FontAwesomeIconView(FontAwesomeIcon.CHECK);
        iconCheck.setFill(Color.WHITE);
        iconCheck.setSize("17");
        // The check icon stays hidden until selected becomes true.
        iconCheck.setVisible(false);
        painelCheckBox.getChildren().addAll(circleCheck, iconCheck);

        HBox gridSelect = new HBox();
        gridSelect.setAlignment(javafx.geometry.Pos.CENTER);
        gridSelect.setPrefSize(78, 76);
        gridSelect.getChildren().add(painelCheckBox);

        content.getChildren().addAll(gridData, gridSelect);
        getChildren().add(content);
        setTopAnchor(content, 0.0);
        setBottomAnchor(content, 0.0);
        setLeftAnchor(content, 0.0);
        setRightAnchor(content, 0.0);
    }

    private void initializeListeners() {
        setOnMouseClicked(event -> {
            // The click handler sits on the whole row, so disabling painelCheckBox alone would not
            // block it. The opacity set by the isMax listener is what allows or blocks the toggle.
            if (painelCheckBox.getOpacity() == 1) {
                selected.set(!selected.get());
                // A new item is built on every click, with quantity 1 and the total equal to the
                // option's price. Its hash holds the step group's description.
                Pedido_item pi = new Pedido_item();
                pi.setId_produto(produto.getId_produto());
                pi.setQuantidade(BigDecimal.ONE);
                pi.setPreco(pm.getPreco());
                pi.setTotal(pm.getPreco());
                pi.setProduto(produto.getDescricao());
                pi.setHash(controllerStep.grupo.getDescricao());
                if (selected.getValue()) {
                    controllerStep.selectedItens.add(pi);
                } else {
                    // A fresh object is passed here, so removing the earlier entry depends on how
                    // Pedido_item's equals compares items.
                    controllerStep.selectedItens.remove(pi);
                }
            }
        });

        // The check icon's visibility follows selected, and the active-check style class is added
        // on true and removed on false.
        selected.addListener((observable, oldValue, newValue) -> {
            iconCheck.setVisible(newValue);
            if (newValue) {
                circleCheck.getStyleClass().add("active-check");
            } else {
                circleCheck.getStyleClass().remove("active-check");
            }
        });

        // When the maximum is reached, unselected rows get opacity 0.3 and become unclickable
        // through the check in the click handler. Selected rows stay at 1 so they can still be
        // turned off.
        controllerStep.isMax.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if (!selected.getValue()) {
                    painelCheckBox.setDisable(true);
                    painelCheckBox.setOpacity(0.3);
                } else {
                    painelCheckBox.setDisable(false);
                    painelCheckBox.setOpacity(1);
                }
            } else {
                painelCheckBox.setDisable(false);
                painelCheckBox.setOpacity(1);
            }
        });

        // Every row registers the same handler, which shows the step's check icon and enables the
        // parent's Next button only while isFree is true.
        controllerStep.isFree.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                controllerStep.iconCheck.setVisible(true);
                controllerParent.btnNext.setDisable(false);
            } else {
                controllerStep.iconCheck.setVisible(false);
                controllerParent.btnNext.setDisable(true);
            }
        });
    }
}
