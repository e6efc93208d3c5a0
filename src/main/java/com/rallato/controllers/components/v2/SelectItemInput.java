/*
 * Builds one row of an assembly step in which the customer picks a quantity of one product with
 * minus and plus buttons. The constructor loads the product through the session DAO, lays out the
 * title, an optional description and the price beside a counter, and then wires the row to the
 * step controller. Each change of currentQuantityI rewrites the single Pedido_item the row owns,
 * then adds, updates or removes it in the step's selectedItens list. The step's isMax and isFree
 * properties control the counter's dimming and, through the parent card, the Next button.
 * setupBindings must run after initializeUI, because it uses the buttons and label that
 * initializeUI creates.
 */
package com.rallato.controllers.components.v2;

import com.jfoenix.controls.JFXButton;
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

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class SelectItemInput extends AnchorPane {

    private Text title, price, sinopse;
    private JFXButton btnMinus, btnPlus;
    private Label label;
    private VBox gridData;
    private HBox cardQnt;
    /**
     * This row's chosen quantity. It starts at 0 and changes only through adjustQuantity, by one
     * step at a time.
     */
    public IntegerProperty currentQuantityI = new SimpleIntegerProperty(0);
    private Produto produto;
    private Grupo_montagem_produto gmp;
    private Produto_montagem pm;
    public CardMount controllerParent;
    /**
     * The row reuses this one Pedido_item for its whole life, so the list lookups in the quantity
     * listener find the same object each time.
     */
    Pedido_item pi = new Pedido_item();

    public SelectItemInput(Produto_montagem pm, Grupo_montagem_produto gmp, CardMount controllerParent, StepMout controllerStep) {
        getStylesheets().add("/css/autoatendimento-dark.css");
        this.pm = pm;
        this.gmp = gmp;
        // The product is loaded once here, and initializeUI reads its description and technical
        // sheet for the texts.
        this.produto = SessaoController.defaultDao.produtoService.getByID(pm.getId_produto(), new Produto());
        this.controllerParent = controllerParent;
        pi = new Pedido_item();
        initializeUI();
        setupBindings(controllerStep);
    }

    private void initializeUI() {
        setStyle("-fx-border-color: rgba(255,255,255,0.2); -fx-border-width: 0 0 1 0; ");
        setPrefWidth(430);
        setMaxWidth(430);
        setMinHeight(70);
        minHeight(70);
        setPrefHeight(70);

        HBox content = new HBox();
        setBottomAnchor(content, 0.0);
        setLeftAnchor(content, 0.0);
        setRightAnchor(content, 0.0);
        setTopAnchor(content, 0.0);
        content.setPrefWidth(this.getWidth());
        this.setPadding(new Insets(0, 10, 0, 0));

        // Grid de informações do produto
        gridData = new VBox();
        gridData.setAlignment(Pos.CENTER_LEFT);
        gridData.setPadding(new Insets(10));
        HBox.setHgrow(gridData, Priority.ALWAYS);

        // Configuração do título
        title = new Text(produto.getDescricao());
        title.setWrappingWidth(290);
        title.setFill(Color.WHITE);
        title.setStyle("-fx-font-weight: bold; -fx-font-size: 15px");

        // Configuração da sinopse
        sinopse = new Text(produto.getFicha_tecnica() != null ? produto.getFicha_tecnica() : "");
        sinopse.setFill(Color.WHITE);
        sinopse.setOpacity(0.7);

        // Configuração do preço
        price = new Text(OUtils.formataParaMoeda(pm.getPreco()));
        price.setFill(Color.web("#fd6a01"));
        price.setFont(Font.font("System Bold", 14));

        // A null technical sheet has already become "", so the middle line is left out and the row
        // shows only the title and price.
        if (sinopse.getText() != null && !sinopse.getText().isEmpty()) {
            gridData.getChildren().addAll(title, sinopse, price);
        } else {
            gridData.getChildren().addAll(title, price);
        }
        gridData.setMaxWidth(this.getWidth() - 150);

        // Card quantidade
        cardQnt = new HBox();
        cardQnt.setSpacing(5);
        cardQnt.setStyle("-fx-background-radius: 10;  -fx-border-radius: 10;");
        cardQnt.getStyleClass().add("primary-darken");
        cardQnt.setMaxHeight(45);

        btnMinus = createButton("MINUS");
        label = new Label("0");
        label.setAlignment(Pos.CENTER);
        label.setFont(Font.font("System Bold", 20));
        label.setTextFill(Color.WHITE);
        label.setPrefSize(47, 45);
        btnPlus = createButton("PLUS");

        cardQnt.getChildren().addAll(btnMinus, label, btnPlus);
        HBox boxPaiQnt = new HBox();
        boxPaiQnt.setMinWidth(140);
        boxPaiQnt.setPrefWidth(140);
        boxPaiQnt.setMaxWidth(140);
        boxPaiQnt.getChildren().add(cardQnt);
        boxPaiQnt.setAlignment(Pos.CENTER);
        content.getChildren().addAll(gridData, boxPaiQnt);
        getChildren().add(content);
    }

    private JFXButton createButton(String icon) {
        JFXButton button = new JFXButton();
        button.setPrefSize(45, 45);
        button.setRipplerFill(Color.web("#fd6a01"));
        button.setStyle("-fx-background-radius: 10; -fx-border-radius: 10;");

        // Any value other than "MINUS" gets the plus icon.
        FontAwesomeIconView fontIcon = new FontAwesomeIconView(icon.equals("MINUS") ? FontAwesomeIcon.MINUS : FontAwesomeIcon.PLUS);
        fontIcon.setFill(Color.WHITE);
        fontIcon.setSize("18");
        button.setGraphic(fontIcon);
        return button;
    }

    private void setupBindings(StepMout controllerStep) {
        btnMinus.setOnAction(event -> adjustQuantity(-1));
        btnPlus.setOnAction(event -> adjustQuantity(1));

        // The minus button is disabled at 0, which keeps the quantity from going negative.
        btnMinus.disableProperty().bind(Bindings.equal(0, currentQuantityI));
        // The plus button is disabled when the step's currentQuantity reaches the group maximum
        // from controllerStep.gmp, not from this row's gmp. For example, with a maximum of 3 and
        // the step at 3, plus is disabled on this row.
        btnPlus.disableProperty().bind(Bindings.equal(controllerStep.gmp.getQuantidade_maxima().intValue(), controllerStep.currentQuantity));

        label.textProperty().bind(currentQuantityI.asString());

        currentQuantityI.addListener((observable, oldValue, newValue) -> {
            // The quantity is parsed from the label, whose text is bound to currentQuantityI. The
            // total is quantity times the option's price: quantity 2 at 3.50 gives 7.00.
            pi.setQuantidade(new BigDecimal(label.getText()));
            pi.setPreco(pm.getPreco());
            pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
            pi.setProduto(produto.getDescricao());
            pi.setId_produto(produto.getId_produto());
            // The first change is always from 0 to 1, because minus is off at 0, so the item
            // enters the list then. It is removed again when the quantity falls back to 0.
            if (controllerStep.selectedItens.indexOf(pi) == -1) {
                controllerStep.selectedItens.add(pi);
            } else if (pi.getQuantidade().doubleValue() == 0) {
                controllerStep.selectedItens.remove(pi);
            } else {
                // A positive quantity with the item already listed writes the same object back at
                // its own index.
                controllerStep.selectedItens.set(controllerStep.selectedItens.indexOf(pi), pi);
            }
        });

        // Once the step reports its maximum, rows with quantity 0 are disabled and dimmed. Rows
        // that already hold units stay active so the customer can lower them.
        controllerStep.isMax.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if (currentQuantityI.get() > 0) {
                    cardQnt.setDisable(false);
                    cardQnt.setOpacity(1);
                } else {
                    cardQnt.setDisable(true);
                    cardQnt.setOpacity(0.3);
                }
            } else {
                cardQnt.setDisable(false);
                cardQnt.setOpacity(1);
            }
        });

        // Every row registers this same handler, so each change of isFree sets the step's check
        // icon and the parent's Next button once per row, always to the same state.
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

    private void adjustQuantity(int delta) {
        // The value is not clamped here. The limits come only from the disabled states bound in
        // setupBindings.
        int newQuantity = currentQuantityI.get() + delta;
        currentQuantityI.set(newQuantity);
    }
}
