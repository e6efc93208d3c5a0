/*
 * Renders one order item per list row as a card. The left column holds the trimmed product
 * description, a quantity badge with the product's unit of measure and, when allowed, a
 * highlighted note. The right column holds the formatted total and unit price. The constructor
 * builds and styles the node tree once per cell; updateItem only refills the texts, toggles the
 * note box and installs the container as the cell graphic. The unit lookup and the note-hiding
 * flag come from session-wide state in SessaoController.
 */
package com.rallato.controllers.components;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import javafx.animation.FadeTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

/**
 * The list reuses cells for different rows, so every node is a field built once, and updateItem
 * must reset anything that depends on the previous item, such as the note box.
 */
public class PedidoItemListCell extends ListCell<Pedido_item> {
    
    private final HBox container = new HBox();
    private final VBox leftBox = new VBox();
    private final VBox rightBox = new VBox();
    
    private final Label descricao = new Label();
    private final Label qnt = new Label();
    private final HBox mensagemBox = new HBox();
    private final Label mensagemLabel = new Label();
    private final Label total = new Label();
    private final Label preco = new Label();
    
    private final DropShadow hoverShadow = new DropShadow();
    private final DropShadow defaultShadow = new DropShadow();
    
    public PedidoItemListCell() {
        
        defaultShadow.setRadius(3);
        defaultShadow.setOffsetY(1);
        defaultShadow.setColor(Color.rgb(0, 0, 0, 0.08));
        
        hoverShadow.setRadius(5);
        hoverShadow.setOffsetY(2);
        hoverShadow.setColor(Color.rgb(0, 0, 0, 0.12));
        
        container.setSpacing(12);
        container.setPadding(new Insets(12, 14, 12, 14));
        container.setAlignment(Pos.CENTER_LEFT);
        // Resting card style. The exit handler in setupHoverAnimations reapplies this exact
        // string, so a change here must be copied there or the card will look different after the
        // first hover.
        container.setStyle(
            "-fx-background-color: linear-gradient(to right, #ffffff 0%, #f8f9fa 100%);" +
            "-fx-background-radius: 8px;" +
            "-fx-border-radius: 8px;" +
            "-fx-border-color: rgba(0,0,0,0.06);" +
            "-fx-border-width: 1;"
        );
        
        container.setEffect(defaultShadow);
        
        setupHoverAnimations();
        
        // Setup esquerda
        leftBox.setSpacing(4);
        leftBox.setAlignment(Pos.CENTER_LEFT);
        // leftBox absorbs all spare width, which pushes rightBox to the right edge; rightBox's 90
        // px minimum keeps the currency amounts from being squeezed.
        HBox.setHgrow(leftBox, Priority.ALWAYS);
        
        descricao.setStyle("-fx-font-weight: bold;-fx-font-size: 14px;-fx-text-fill: #1a1a1a;");
        qnt.setStyle(
            "-fx-font-weight: 600;" +
            "-fx-font-size: 11px;" +
            "-fx-text-fill: #6c757d;" +
            "-fx-background-color: rgba(108, 117, 125, 0.08);" +
            "-fx-background-radius: 4px;" +
            "-fx-padding: 2 8 2 8;"
        );
        
        mensagemLabel.setStyle(
            "-fx-font-size: 11px;" +
            "-fx-font-style: italic;" +
            "-fx-padding: 6 10 6 10;" +
            "-fx-background-color: linear-gradient(to right, rgba(255,193,7,0.12) 0%, rgba(255,193,7,0.08) 100%);" +
            "-fx-border-color: rgba(255,193,7,0.4);" +
            "-fx-border-radius: 6px;" +
            "-fx-background-radius: 6px;" +
            "-fx-text-fill: #856404;"
        );
        
        // mensagemBox is not added here; updateItem appends it below qnt only for items whose note
        // should be shown.
        leftBox.getChildren().addAll(descricao, qnt);
        
        // Setup direita
        rightBox.setSpacing(3);
        rightBox.setAlignment(Pos.TOP_RIGHT);
        rightBox.setMinWidth(90);

        total.setStyle("-fx-font-weight: bold;-fx-font-size: 15px;-fx-text-fill: #2c5aa0;");
        preco.setStyle("-fx-font-weight: 400;-fx-font-size: 11px;-fx-text-fill: #6c757d;");
        
        rightBox.getChildren().addAll(total, preco);
        
        container.getChildren().addAll(leftBox, rightBox);
    }
    
    private void setupHoverAnimations() {
        // Only target scales are set, so each new transition starts from the container's current
        // scale. Entering grows the card to 1.005 over 200 ms, and exiting returns it to 1.0 along
        // with the resting shadow and style.
        container.setOnMouseEntered(e -> {
            ScaleTransition st = new ScaleTransition(Duration.millis(200), container);
            st.setToX(1.005);
            st.setToY(1.005);
            st.play();
            
            container.setEffect(hoverShadow);
            container.setStyle(
                "-fx-background-color: linear-gradient(to right, #ffffff 0%, #fafbfc 100%);" +
                "-fx-background-radius: 8px;" +
                "-fx-border-radius: 8px;" +
                "-fx-border-color: rgba(44, 90, 160, 0.12);" +
                "-fx-border-width: 1;" +
                "-fx-cursor: hand;"
            );
        });
        
        container.setOnMouseExited(e -> {
            ScaleTransition st = new ScaleTransition(Duration.millis(200), container);
            st.setToX(1.0);
            st.setToY(1.0);
            st.play();
            
            container.setEffect(defaultShadow);
            container.setStyle(
                "-fx-background-color: linear-gradient(to right, #ffffff 0%, #f8f9fa 100%);" +
                "-fx-background-radius: 8px;" +
                "-fx-border-radius: 8px;" +
                "-fx-border-color: rgba(0,0,0,0.06);" +
                "-fx-border-width: 1;"
            );
        });
    }
    
    @Override
    public void updateItem(Pedido_item item, boolean empty) {
        // Must run first so the cell's item and empty state are current before the graphic is
        // rebuilt.
        super.updateItem(item, empty);

        // Empty rows past the end of the data, or a null element, drop the graphic and text so a
        // reused cell stops showing its previous item.
        if (empty || item == null) {
            setGraphic(null);
            setText(null);
            return;
        }

        descricao.setText(item.getProduto().trim());
        // The badge text is the isInteiroReturn result's string, a space, then the unit that
        // produtoDao returns for the product id, looked up on every render. If the first part
        // prints as 2 and the unit is KG, the badge reads "2 KG".
        qnt.setText(OUtils.isInteiroReturn(item.getQuantidade()).toString() + " " + SessaoController.defaultDao.produtoDao.getUnidadeMedidade(item.getId_produto()));

        // Mensagem
        if (!item.getMensagem().isEmpty() && !SessaoController.parametrosLocais.getOcultarRecadoNoFechamento().get()) {
            // Shown only when the note is non-empty and the local parameter for hiding notes at
            // closing is off; getMensagem must not return null because isEmpty is called on it.
            // Every "||" is stripped, so "sem cebola||" displays as "sem cebola" after a fixed
            // prefix.
            mensagemLabel.setText("\ud83d\udce2 " + item.getMensagem().replace("||", ""));
            // The contains check keeps the box from being added twice when a reused cell renders
            // another item with a note. It also limits the 400 ms fade-in to the moment the box
            // first appears.
            if (!leftBox.getChildren().contains(mensagemBox)) {
                mensagemBox.getChildren().clear();
                mensagemBox.getChildren().add(mensagemLabel);
                leftBox.getChildren().add(mensagemBox);
                
                FadeTransition ft = new FadeTransition(Duration.millis(400), mensagemBox);
                ft.setFromValue(0);
                ft.setToValue(1);
                ft.play();
            }
        } else {
            // remove does nothing when the box is absent, so this branch also clears a note left
            // over from the cell's previous item.
            leftBox.getChildren().remove(mensagemBox);
        }
        
        total.setText(OUtils.formataParaMoeda(item.getTotal()));
        preco.setText(OUtils.formataParaMoeda(item.getPreco()));
        
        setGraphic(container);
        
        if (container.getOpacity() == 0.0 || !container.isVisible()) {
            // Opacity and offset are set before playing so the first frame does not show the card
            // at its final position. The fade from 0 to 1 and the slide from -15 px to 0 then run
            // in parallel over 300 ms.
            container.setOpacity(0.0);
            container.setTranslateX(-15);
            
            FadeTransition fadeTransition = new FadeTransition(Duration.millis(300), container);
            fadeTransition.setFromValue(0.0);
            fadeTransition.setToValue(1.0);
            
            TranslateTransition slideTransition = new TranslateTransition(Duration.millis(300), container);
            slideTransition.setFromX(-15);
            slideTransition.setToX(0);
            
            fadeTransition.play();
            slideTransition.play();
        }
    }
}
