/*
 * A card for one service group on the scale screen, showing the group description and a check box.
 * Cards that share the parents list act like radio buttons: checking one unchecks the others. Each
 * change writes the chosen group id, or an empty string, to key grupo in section Geral of the INI
 * file, updates the controller's current group and reloads its products. A card whose group
 * matches the controller's current group checks itself on a later UI pulse, which runs the same
 * listener.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.controller.NovaBalancaController;

import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import org.ini4j.Ini;

public class GrupoAtendimentoBalancaCard extends AnchorPane {

    private Grupo_atendimento grupoAtendimento;
    private CheckBox checkBox;
    private NovaBalancaController controller;
    /**
     * Shared list of all sibling cards, including this one; deselectOtherCards filters this card
     * out by group id.
     */
    private final List<GrupoAtendimentoBalancaCard> parents;
    private Ini ini;

    public GrupoAtendimentoBalancaCard(Grupo_atendimento grupoAtendimento, List<GrupoAtendimentoBalancaCard> parents, Ini ini, NovaBalancaController controller) {
        this.ini = ini;
        this.grupoAtendimento = grupoAtendimento;
        this.parents = parents;
        checkBox = new CheckBox();
        this.controller = controller;
        initialize();
        
        if (controller.grupoAtendimentoCorrente != null) {
            Platform.runLater(() -> {
                // setSelected fires the listener, so restoring the current group also rewrites the
                // INI file and reloads the products.
                if (grupoAtendimento.getId_grupo_atendimento().equals(controller.grupoAtendimentoCorrente.getId_grupo_atendimento())) {
                    checkBox.setSelected(true);
                }
            });
        }
    }

    private void initialize() {                        
        setStyle("-fx-background-color: #00B5fa; -fx-border-radius: 10px; -fx-background-radius: 10px;");
        setPrefHeight(71);        
        setPadding(new Insets(5));
        VBox layout = createLayout();        
        setupCheckBoxListener();
        getChildren().add(layout);
    }

    private VBox createLayout() {
        VBox box = new VBox();
        box.setAlignment(Pos.TOP_RIGHT);
        box.setPadding(new Insets(5));
        box.getChildren().add(checkBox);
        box.setSpacing(10);

        HBox content = createContent();
        VBox.setVgrow(content, Priority.ALWAYS);

        box.getChildren().add(content);
        return box;
    }

    private HBox createContent() {
        HBox content = new HBox();
        content.setAlignment(Pos.CENTER);

        Text nomeGrupo = new Text(grupoAtendimento.getDescricao_grupo());
        nomeGrupo.setWrappingWidth(150);
        nomeGrupo.setStyle("-fx-font-size: 13px; -fx-text-fill: white; -fx-fill: white; -fx-font-weight: bold");
        nomeGrupo.setTextAlignment(TextAlignment.CENTER);

        content.getChildren().add(nomeGrupo);
        return content;
    }

    private void setupCheckBoxListener() {
        checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                // Trace: with card B checked, checking A first unchecks B, and B's listener stores
                // "" and clears the controller's group. A then stores its own id, so the final
                // state is A's, and the products load twice. Cards that are already unchecked fire
                // no change.
                deselectOtherCards();
            }
            store(newValue);
        });
    }

    private void deselectOtherCards() {
        parents.stream()
                .filter(card -> card.getGrupoAtendimento().getId_grupo_atendimento() != grupoAtendimento.getId_grupo_atendimento())
                .forEach(card -> card.getCheckBox().setSelected(false));
    }

    public void store(boolean check) {
        // With no INI object, nothing is saved and the controller's group and products are not
        // touched either.
        if (ini != null) {
            try {
                ini.put("Geral", "grupo", check ? grupoAtendimento.getId_grupo_atendimento() : "");
                ini.store();
                controller.grupoAtendimentoCorrente = check ? grupoAtendimento : null;
                controller.loadProdutos();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Grupo_atendimento getGrupoAtendimento() {
        return grupoAtendimento;
    }

    public void setGrupoAtendimento(Grupo_atendimento grupoAtendimento) {
        this.grupoAtendimento = grupoAtendimento;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

}
