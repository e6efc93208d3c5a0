/*
 * Shows the clients found for a phone number as cards, two per row, and lets the operator keep
 * one. The caller must set the static fone, clientes and deliveryView before the view loads.
 * initialize puts the phone into the label's {fone} placeholder and builds the rows. Choosing a
 * card deletes the phone rows, in both the chef and the mydata telefone tables, of every client in
 * deliveryView.clientes whose id differs from the chosen one. That list is then left holding only
 * the chosen client, and the window closes.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.paf.util.Modulo;
import com.obdanix.view.DeliveryView;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.TextAlignment;

public class SelecionarClienteDelivery implements Initializable {

    public static DeliveryView deliveryView;
    public static String fone;

    @FXML
    public VBox gridClientes;
    @FXML
    public Label lblMsg;

    /**
     * Read only during initialize, so changes made after the view loads are not displayed.
     */
    public static List<Cliente> clientes;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        gridClientes.getChildren().clear();
        lblMsg.setText(lblMsg.getText().replace("{fone}", fone));
        // Rows are numbered "id1", "id2" and so on, and a row is appended each time it reaches two
        // cards. With 5 clients the rows are id1 (2), id2 (2) and id3 (1). With 4 clients, the
        // final add appends an empty id3. With none, a single empty id1 is added.
        int id = 1;
        HBox linha = new HBox();
        linha.setId("id" + id);
        linha.setSpacing(10);
        linha.setAlignment(Pos.CENTER);
        for (Cliente c : clientes) {
            linha.getChildren().add(createCardCliente(c));
            if (linha.getChildren().size() == 2) {
                gridClientes.getChildren().add(linha);
                id++;
                linha = new HBox();
                linha.setId("id" + id);
                linha.setSpacing(10);
                linha.setAlignment(Pos.CENTER);
            }
        }
        gridClientes.getChildren().add(linha);
    }

    /**
     * Builds a fixed-width card holding the name, a home icon above the address, and a Selecionar
     * button. The address label is pinned to 57px high so cards in the same row line up.
     */
    public VBox createCardCliente(Cliente c) {
        VBox pane = new VBox();
        pane.setStyle("-fx-border-color:  #03A9F4; -fx-background-radius: 10; -fx-border-radius: 10; -fx-background-color: #fff ");
        pane.setPadding(new Insets(10, 5, 10, 5));
        pane.setAlignment(Pos.TOP_CENTER);
        pane.setPrefWidth(300);

        FontAwesomeIconView USER = new FontAwesomeIconView(FontAwesomeIcon.USER);
        FontAwesomeIconView HOME = new FontAwesomeIconView(FontAwesomeIcon.HOME);
        setStyleIcon(USER);
        setStyleIcon(HOME);

        Label nome = new Label(c.getNome());
        nome.setStyle("-fx-text-fill: #909090; -fx-font-weight: bolder; -fx-font-size: 13px; -fx-border-color:  #03A9F4; -fx-border-width:  0 0 2 0");
        nome.setPadding(new Insets(5, 0, 5, 0));
        nome.setWrapText(true);
        nome.setAlignment(Pos.TOP_CENTER);
        nome.setTextAlignment(TextAlignment.CENTER);
        pane.getChildren().add(nome);
        pane.setSpacing(10);

        VBox endereco = new VBox();
        endereco.setAlignment(Pos.TOP_CENTER);
        endereco.getChildren().add(HOME);
        Label ender = new Label(getEndereco(c));
        ender.setStyle("-fx-font-size: 13; -fx-text-fill: #909090");
        ender.setTextAlignment(TextAlignment.CENTER);
        ender.setAlignment(Pos.TOP_CENTER);
        ender.setWrapText(true);
        ender.setPrefHeight(57);
        ender.setMinHeight(57);
        ender.setMaxHeight(57);
        
        endereco.getChildren().add(ender);
        VBox.setVgrow(pane, Priority.ALWAYS);
        endereco.setPadding(new Insets(0, 0, 10, 0));
        pane.getChildren().add(endereco);

        JFXButton button = new JFXButton("Selecionar");
        FontAwesomeIconView CHECK = new FontAwesomeIconView(FontAwesomeIcon.CHECK);
        CHECK.setStyle("-fx-fill: #fff; ");
        CHECK.setSize("24");
        button.setGraphic(CHECK);
        button.setStyle("-fx-background-color:  #03A9F4; -fx-background-radius: 10; -fx-border-radius: 10; -fx-text-fill: #fff");
        button.setPrefWidth(188);
        button.setPrefHeight(43);
        // The handler captures c. The deletions are run before the list is cleared, since the
        // filter reads the list's current contents.
        button.setOnAction(event -> {
            deliveryView.clientes.stream().filter((p) -> p.getId_cliente() != c.getId_cliente()).forEach((cl) -> {
                SessaoController.defaultDao.clienteService.execute("delete from chef.telefone where id_cliente = " + cl.getId_cliente());
                SessaoController.defaultDao.clienteService.execute("delete from mydata.telefone where id_cliente = " + cl.getId_cliente());
            });
            deliveryView.clientes.clear();
            deliveryView.clientes.add(c);
            Modulo.fecharJanela(gridClientes.getScene().getWindow());
        });
        pane.getChildren().add(button);

        return pane;
    }

    /**
     * Same size and blue as the card borders, so the icons match the card styling.
     */
    private void setStyleIcon(FontAwesomeIconView fiv) {
        fiv.setSize("25");
        fiv.setFill(Paint.valueOf("03a9f4"));
    }

    /**
     * Joins only the non-null parts, for example street "Rua A" and number 10 with neighbourhood
     * and city set gives "Rua A, 10\n<bairro> - <cidade>". A number without a street gives ", 10".
     * Neighbourhood and city names cost one query each per card.
     */
    private String getEndereco(Cliente c) {
        StringBuilder saida = new StringBuilder();
        if (c.getLogradouro() != null) {
            saida.append(c.getLogradouro());
        }
        if (c.getNumero() != null) {
            saida.append(", ").append(c.getNumero());
        }
        if (c.getId_bairro() != null) {
            String bairro = SessaoController.defaultDao.bairroService.CustomQueryString("Select nome from bairro where id_bairro = " + c.getId_bairro());
            saida.append("\n").append(bairro);
        }
        if (c.getId_cidade() != null) {
            String cidade = SessaoController.defaultDao.cidadeService.CustomQueryString("Select nome from cidade where id_cidade = " + c.getId_cidade());
            saida.append(" - ").append(cidade);
        }
        return saida.toString();
    }

}
