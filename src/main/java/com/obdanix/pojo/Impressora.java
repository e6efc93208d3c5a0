package com.obdanix.pojo;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

/**
 * Printer configured in Impressoras.ini: the printer's name, its print type ("0" graphic, "1"
 * text), the destination (origem) whose items it prints and the blank lines it feeds after a
 * print. online is set by the status check of the printer redirect screen.
 */
public class Impressora {

    private static final String ESTILO_PADRAO = "-fx-border-color: #dcdcdc; -fx-border-radius: 6; -fx-background-color: white; -fx-background-radius: 6; -fx-cursor: hand;";
    private static final String ESTILO_SELECIONADO = "-fx-border-color: #27ae60; -fx-border-width: 2; -fx-border-radius: 6; -fx-background-color: #eafaf1; -fx-background-radius: 6; -fx-cursor: hand;";

    private String impressora;
    private String tipo;
    private String origem;
    private Integer quebraDeLinha;
    private boolean online;

    public Impressora() {
    }

    public Impressora(String impressora, String tipo, String origem, Integer quebraDeLinha) {
        this.impressora = impressora;
        this.tipo = tipo;
        this.origem = origem;
        this.quebraDeLinha = quebraDeLinha;
    }

    public boolean getOnline() {
        return online;
    }

    /**
     * Card of this printer for the redirect screen: a radio button in the given group (its user
     * data is this printer) with the printer's name and destination. A click on the card selects
     * the radio; onClick runs on every click and onSelect when the radio becomes selected.
     */
    public VBox criarComponente(ToggleGroup grupo, Runnable onClick, Runnable onSelect) {
        RadioButton radio = new RadioButton(impressora);
        radio.setToggleGroup(grupo);
        radio.setUserData(this);
        radio.setStyle("-fx-font-size: 14px; -fx-font-weight: bold;");
        radio.selectedProperty().addListener((obs, antes, selecionado) -> {
            if (selecionado) {
                onSelect.run();
            }
        });

        Label destino = new Label(origem == null ? "" : origem);
        destino.setStyle("-fx-font-size: 12px; -fx-text-fill: #7f8c8d;");

        VBox box = new VBox(4, radio, destino);
        box.setPadding(new Insets(10));
        box.setAlignment(Pos.CENTER_LEFT);
        aplicarEstiloPadrao(box);
        box.setOnMouseClicked(e -> {
            radio.setSelected(true);
            onClick.run();
        });
        return box;
    }

    public static void aplicarEstiloPadrao(VBox box) {
        box.setStyle(ESTILO_PADRAO);
    }

    public static void aplicarEstiloSelecionado(VBox box) {
        box.setStyle(ESTILO_SELECIONADO);
    }

    public static void aplicarHoverEffect(VBox box, Runnable aoEntrar, Runnable aoSair) {
        box.setOnMouseEntered(e -> aoEntrar.run());
        box.setOnMouseExited(e -> aoSair.run());
    }

    public String getImpressora() {
        return impressora;
    }

    public String getTipo() {
        return tipo;
    }

    public String getOrigem() {
        return origem;
    }

    public Integer getQuebraDeLinha() {
        return quebraDeLinha;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
