/*
 * Loads the expedition settings, works out file: URLs for the light and dark stylesheets, and
 * restores the saved dark-mode choice into the toggle once the scene is ready. Each later toggle
 * change is written to the in-memory Ini and applies the matching stylesheet to the content pane.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

import org.ini4j.Ini;

public class ExpedicaoWebController implements Initializable {

    @FXML
    private JFXToggleButton checkDarkMode;
    @FXML
    private AnchorPane conteudo;
    private Ini iniConfig;
    /**
     * Static, so every instance shares these paths, and each initialize call overwrites them.
     */
    private static String cssLight = "";
    private static String cssDark = "";

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        iniConfig = OUtils.loadConfigExpedicao();

        // Caminhos dos CSS de cada tema no formato file:
        cssLight = "file:" + getClass().getResource("/styles/expedicao.css").getPath();
        cssDark  = "file:" + getClass().getResource("/styles/expedicao-dark.css").getPath();

        Platform.runLater(() -> {
            try {
                // A missing dark_mode key gives null here, which falls back to the light theme.
                Boolean isDarkMode = iniConfig.get("Configuracoes", "dark_mode", Boolean.class);
                if (isDarkMode == null) isDarkMode = false;
                checkDarkMode.setSelected(isDarkMode);
                aplicarTema(isDarkMode);

                checkDarkMode.selectedProperty().addListener((observable, oldValue, newValue) -> {
                    iniConfig.put("Configuracoes", "dark_mode", newValue);
                    aplicarTema(newValue);
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /* Aplica no 'conteudo' o CSS correspondente ao tema escolhido no toggle. */
    private void aplicarTema(boolean darkMode) {
        if (conteudo != null) {
            // Remove o CSS do outro tema e adiciona o do tema atual sem duplicar
            if (darkMode) {
                // The match is on substrings, so "expedicao-dark.css" does not contain
                // "expedicao.css". This branch drops only the light sheet, and the light branch
                // drops only the dark one.
                conteudo.getStylesheets().removeIf(p -> p.contains("expedicao.css"));
                // The contains check keeps a repeated apply of the same theme from adding the
                // sheet twice.
                if (!conteudo.getStylesheets().contains(cssDark)) {
                    conteudo.getStylesheets().add(cssDark);
                }
            } else {
                conteudo.getStylesheets().removeIf(p -> p.contains("expedicao-dark.css"));
                if (!conteudo.getStylesheets().contains(cssLight)) {
                    conteudo.getStylesheets().add(cssLight);
                }
            }
        }
    }
}
