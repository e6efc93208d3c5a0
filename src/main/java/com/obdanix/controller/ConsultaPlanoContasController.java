/*
 * Lets the user search the chart of accounts and pick one account. Enter in the input field
 * queries active accounts at a single level whose description contains the text, each match
 * becomes a row showing its hierarchy and description, and clicking a row stores that account in
 * resultado and closes the window. The fechar action closes with a null result instead. The level
 * depends on SessaoController.parametroEmpresaLogado, which must be loaded before the first
 * search.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.paf.util.Modulo;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ConsultaPlanoContasController implements Initializable {

    @FXML
    public TextField input;

    @FXML
    public VBox results;

    @FXML
    public Label lblResults;

    /**
     * Account picked here, read by the caller through getResultado once the window has closed.
     */
    public Plano_contas resultado;


    public List<Plano_contas> planos = new ArrayList<>();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        results.getChildren().clear();

        // Attaches the Enter handler on a later pass of the FX thread, after initialize has
        // returned.
        Platform.runLater(() -> {
            input.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    buscar();
                }
            });
        });

        // Draws a 3 px blue bottom border while the field is focused and clears it on blur.
        input.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if ((boolean) newValue) {
                input.setStyle("-fx-border-color:  #03a9f4; -fx-border-width: 0 0 3 0");
            } else {
                input.setStyle("-fx-border-color:  #03a9f4; -fx-border-width: 0 0 0 0");
            }
            System.out.println(newValue);
            System.out.println(oldValue);

        });

    }

    private void buscar() {
        // single quotes are doubled so the text stays inside the SQL literal
        String filtro = String.valueOf(input.getText()).replace("'", "''");
        // Only rows with inativo = 0 at one nivel are searched: the configured number of levels
        // when the company has its own chart, otherwise nivel 5; a setting of 4, for example, puts
        // nivel = 4 into the query.
        if (SessaoController.parametroEmpresaLogado.getPlano_de_contas_proprio()) {
            planos = SessaoController.defaultDao.planosContaService.customSelect("select * From plano_contas where  inativo = 0 and nivel = " + SessaoController.parametroEmpresaLogado.getQuantidade_niveis_plano_de_contas() + " and (descricao like '%" + filtro + "%')");
        } else {
            planos = SessaoController.defaultDao.planosContaService.customSelect("select * From plano_contas where  inativo = 0 and nivel = 5 and (descricao like '%" + filtro + "%')");
        }
        lblResults.setText("Resultado " + planos.size());
        montarResultados();
    }

    private void montarResultados() {
        // Clearing first means each search replaces the rows instead of appending to them.
        results.getChildren().clear();
        for (Plano_contas c : planos) {
            results.getChildren().add(criarResultado(c));
        }
    }

    private HBox criarResultado(Plano_contas c) {
        HBox saida = new HBox();
        Label id = new Label(c.getHierarquia().toString());
        id.setFont(Font.font("System", FontWeight.BOLD, 15));
        id.setTextFill(Paint.valueOf("#576969"));
        // Equal pref and min widths of 215 give every hierarchy label the same width, so the
        // descriptions line up in one column.
        id.setPrefWidth(215);
        id.setMinWidth(215);
        Label nome = new Label(c.getDescricao());
        nome.setFont(Font.font("System", FontWeight.BOLD, 15));
        nome.setTextFill(Paint.valueOf("#576969"));
        nome.setPadding(new Insets(0, 0, 0, 15));

        saida.getChildren().add(id);
        saida.getChildren().add(nome);
        saida.setPadding(new Insets(0, 0, 0, 80));
        saida.setPrefHeight(65);
        // The min height keeps each row at 65 px when the VBox has less room than the rows'
        // preferred heights add up to.
        saida.setMinHeight(65);
        saida.setAlignment(Pos.CENTER_LEFT);


        saida.setOnMouseEntered(event -> {
            saida.setStyle("-fx-background-color:  #03a9f4");
            saida.getChildren().forEach(cc -> {
                cc.setStyle("-fx-tex-fill: white");
            });
        });
        saida.setOnMouseExited(event -> {
            saida.setStyle("-fx-background-color:  #fff");
            saida.getChildren().forEach(cc -> {
                cc.setStyle("-fx-tex-fill: #576969");
            });
        });
        saida.setOnMouseClicked(event -> {
            finalizarTela(c);
        });
        return saida;
    }

    /**
     * resultado is assigned before the window closes, so it is already set once the window is
     * gone.
     */
    public void finalizarTela(Plano_contas c) {
        this.resultado = c;
        Modulo.fecharJanela(results.getScene());
    }

    @FXML
    private void fechar(ActionEvent event) throws IOException {
        finalizarTela(null);
    }

    public Plano_contas getResultado() {
        return resultado;
    }

    public void setResultado(Plano_contas resultado) {
        this.resultado = resultado;
    }
}
