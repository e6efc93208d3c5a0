/*
 * Standalone JavaFX entry point that opens the read-only contingency view, using homologation only
 * when the raw arguments include --homologacao.
 */
package com.obdanix.contingencia;

import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Aplicacao de CONTINGENCIA: oferece somente consulta das contas que estavam abertas
 * na ultima sincronizacao.
 */
public class ContingenciaApp extends Application {

    @Override
    public void init() {
        // Lets the JavaFX runtime exit once the last window closes.
        Platform.setImplicitExit(true);
    }

    @Override
    public void start(Stage stage) {
        List<String> args = getParameters().getRaw();
        // Any other arguments, or none, fall back to production.
        Ambiente ambiente = args.contains("--homologacao") ? Ambiente.HOMOLOGACAO : Ambiente.PRODUCAO;
        ContingenciaView view = new ContingenciaView(ambiente);
        view.mostrar();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
