/*
 * Lets the user search clients and pick one: Enter in the input field runs a LIKE query on nome
 * and cgcpf, the matches replace the rows in the results box, and clicking a row stores that
 * client in resultado and closes the window. The fechar action closes with resultado set to null
 * instead, so the caller reads getResultado after the window closes and gets null when nothing was
 * picked there.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Cliente;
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

public class ConsultaClienteController implements Initializable {

    @FXML
    public TextField input;

    @FXML
    public VBox results;

    @FXML
    public Label lblResults;

    /**
     * Client picked in this dialog; stays null until finalizarTela or setResultado assigns it.
     */
    public Cliente resultado;


    /**
     * Matches of the latest search; each search replaces the whole list rather than adding to it.
     */
    public List<Cliente> clientes = new ArrayList<>();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        results.getChildren().clear();

        // The Enter handler is attached on a later pass of the FX thread, after initialize has
        // returned.
        Platform.runLater(()-> {
            input.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    buscarClientes();
                }
            });
        });

        // Shows a 3 px blue bottom border while the field has focus and removes it when focus
        // leaves.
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
    private void buscarClientes() {
        // single quotes are doubled so the text stays inside the SQL literal
        String filtro = String.valueOf(input.getText()).replace("'", "''");
        // The filter is wrapped in % on both sides, so "Ana" matches any nome or cgcpf containing
        // it; empty input yields '%%', which matches every row whose nome or cgcpf is not null.
        clientes = SessaoController.defaultDao.clienteService.customSelect("select * From Cliente where nome like '%"+filtro+"%' or cgcpf like '%"+filtro+"%'");
        lblResults.setText("Resultado "+clientes.size());
        montarResultados();
    }

    private void montarResultados() {
        // Old rows are removed first so a new search shows only its own matches.
        results.getChildren().clear();
        for (Cliente c : clientes){
            results.getChildren().add(criarResultado(c));
        }
    }

    private HBox criarResultado(Cliente c) {
        HBox saida = new HBox();
        Label id = new Label(c.getId_cliente().toString());
        id.setFont(Font.font("System", FontWeight.BOLD, 29));
        id.setTextFill(Paint.valueOf("#576969"));
        Label nome = new Label(c.getNome());
        nome.setFont(Font.font("System", FontWeight.BOLD, 29));
        nome.setTextFill(Paint.valueOf("#576969"));
        nome.setPadding(new Insets(0, 0, 0, 15));

        saida.getChildren().add(id);
        saida.getChildren().add(nome);
        saida.setPadding(new Insets(0, 0, 0, 80));
        saida.setPrefHeight(65);
        saida.setAlignment(Pos.CENTER_LEFT);


        // Hovering turns the row background blue and restyles each child label; leaving the row
        // restores the white background.
        saida.setOnMouseEntered(event -> {
            saida.setStyle("-fx-background-color:  #03a9f4");
            saida.getChildren().forEach(cc->{
                cc.setStyle("-fx-tex-fill: white");
            });
        });
        saida.setOnMouseExited(event -> {
            saida.setStyle("-fx-background-color:  #fff");
            saida.getChildren().forEach(cc->{
                cc.setStyle("-fx-tex-fill: #576969");
            });
        });
        saida.setOnMouseClicked(event -> {
            finalizarTela(c);
        });
        return saida;
    }

    /**
     * resultado is set before the window closes, so it already holds the choice once the window is
     * gone.
     */
    public void finalizarTela(Cliente c){
        this.resultado = c;
        Modulo.fecharJanela(results.getScene());
    }

    @FXML
    private void fechar(ActionEvent event) throws IOException {
        finalizarTela(null);
    }

    public Cliente getResultado() {
        return resultado;
    }

    public void setResultado(Cliente resultado) {
        this.resultado = resultado;
    }
}
