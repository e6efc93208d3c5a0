/*
 * Controller for one quantity-picker row inside an assembly step. It mirrors one Produto_montagem
 * option as a single Pedido_item and keeps that item in the owning StepMout's selectedItens list
 * as the user presses plus and minus. setValue must supply the option, the group and both
 * controllers before the deferred initialize block runs, because that block reads all of them. The
 * step's isMax and isFree properties then drive this row's enabled state and the parent card's
 * next button.
 */
package com.rallato.controllers.components;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Grupo_montagem_produto;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class SelectItemInput implements Initializable {

    @FXML
    private Text title;

    @FXML
    private Text price;
    
    @FXML
    private Text sinopse;

    @FXML
    private HBox cardQnt;

    @FXML
    private JFXButton btnMinus;

    @FXML
    private JFXButton btnPlus;

    @FXML
    private Label label;

    @FXML
    public VBox gridData;

    /**
     * The quantity is held twice: as text for the label binding and as an integer for the
     * minus-button binding. subtract and aditional change both together so they stay equal.
     */
    public StringProperty currentQuantity = new SimpleStringProperty("0");
    
    public IntegerProperty currentQuantityI = new SimpleIntegerProperty(0);
    
    public  Produto produto;

    public Grupo_montagem_produto gmp;
    
    public Produto_montagem pm;
    
    public CardMount controllerParent;

    public StepMout controllerStep;

    /**
     * The one order item this row contributes. The same instance is added, replaced or removed in
     * the step's list, so indexOf and remove there depend on Pedido_item's equals.
     */
    Pedido_item pi = new Pedido_item();

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        Platform.runLater(() -> {

            pi.setId_produto(produto.getId_produto());
            // The item starts at quantity zero with its total set to the unit price; the total is
            // recomputed from the quantity on the first change.
            pi.setQuantidade(new BigDecimal(0));
            pi.setPreco(pm.getPreco());
            pi.setTotal(pm.getPreco());
            pi.setProduto(produto.getDescricao());
            pi.setHash(controllerStep.grupo.getDescricao());
            pi.setEvento(produto.getEvento());

            title.setText(produto.getDescricao());
            price.setText(OUtils.formataParaMoeda(pm.getPreco()));

            // With no technical sheet, the synopsis node is removed from the layout rather than
            // left empty.
            if(produto.getFicha_tecnica() != null){
                sinopse.setText(produto.getFicha_tecnica());
            }else{
                gridData.getChildren().remove(sinopse); 
            }

            // Minus is disabled at zero. Plus is disabled once the step's total across all rows
            // equals the group maximum: with a maximum of 3 and rows at 2 and 1, plus is disabled
            // on every row.
            btnMinus.disableProperty().bind(Bindings.equal(0,currentQuantityI));
            btnPlus.disableProperty().bind(Bindings.equal(controllerStep.gmp.getQuantidade_maxima().intValue(),controllerStep.currentQuantity));
            label.textProperty().bind(currentQuantity);

            // Each change syncs the item into the step list. It is added when absent, removed when
            // it falls to 0, and otherwise replaced in place. The replacement fires a list change,
            // which makes StepMout recompute its totals.
            currentQuantity.addListener((observable, oldValue, newValue) -> {
                
                // The label text is bound to currentQuantity, so it already holds the new count
                // here.
                pi.setQuantidade(new BigDecimal(label.getText()));
                pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));

                if (controllerStep.selectedItens.indexOf(pi) == -1) {
                    controllerStep.selectedItens.add(pi);
                } else {
                    if (pi.getQuantidade().doubleValue() == 0) {
                        controllerStep.selectedItens.remove(pi);
                    } else {
                        controllerStep.selectedItens.set(controllerStep.selectedItens.indexOf(pi), pi);
                    }
                }
            });

            // When the step is at its maximum, rows with nothing chosen are dimmed and disabled.
            // Rows that already hold a quantity stay usable so they can still be decreased.
            controllerStep.isMax.addListener((observable, oldValue, newValue) -> {

                if (newValue ) {
                    if(currentQuantityI.get() > 0){
                        cardQnt.setDisable(false);
                        cardQnt.setOpacity(1);
                    }else{
                        cardQnt.setDisable(true);
                        cardQnt.setOpacity(.3);
                    }
                } else {
                    cardQnt.setDisable(false);
                    cardQnt.setOpacity(1);
                }
            });

            // Every row registers this same listener, so the check icon and the parent's next
            // button are set once per row. Each run gives the same result.
            controllerStep.isFree.addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    controllerStep.iconCheck.setVisible(true);
                    controllerParent.btnNext.setDisable(false);
                }else {
                    controllerStep.iconCheck.setVisible(false);
                    controllerParent.btnNext.setDisable(true);
                }
            });
        });
    }


    @FXML
    public void subtract(ActionEvent ae){
        // There is no lower bound here; the minus button's disable binding at zero keeps the count
        // from going below zero.
        currentQuantityI.set(currentQuantityI.get() - 1);
        currentQuantity.set(String.valueOf((Integer.parseInt(currentQuantity.get()) - 1)) + "");
    }

    @FXML
    public void aditional(ActionEvent ae) {
        currentQuantityI.set(currentQuantityI.get() + 1);
        currentQuantity.set(String.valueOf((Integer.parseInt(currentQuantity.get()) + 1)) + "");
    }

    /**
     * Loads the full Produto for the option's id through the default DAO on every call. The
     * controllers are stored for the deferred initialize block.
     */
    public void setValue(Produto_montagem proMon, Grupo_montagem_produto gmp, CardMount controller, StepMout stepController) {
        this.pm = proMon;
        this.gmp = gmp;
        this.produto = SessaoController.defaultDao.produtoService.getByID(pm.getId_produto(),new Produto());
        this.controllerParent = controller;
        this.controllerStep = stepController;
    }
}
