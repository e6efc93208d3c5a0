/*
 * Lists the turnstiles configured for the company and lets the user start or stop each one over
 * the shared WebSocket session in `SessaoController`. `initialize` first sends a "list" event,
 * then reads the turnstile JSON from the `empresa` table, rebuilds one row per turnstile and wires
 * each toggle to send "start" or "stop" with that turnstile's data.
 */
package com.obdanix.controller;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.CatracaDTO;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class CatracasController implements Initializable {

    @FXML
    private JFXButton btnSair;
    @FXML
    private VBox vBoxCatracas;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Sent with a null turnstile, so "parameters" carries the JSON text "null".
        enviarMsgSocket("list", null);
        String sql = "select e.configuracao_json_catraca from empresa e";
        String jsonCatracas = SessaoController.defaultDao.empresaService.CustomQueryString(sql);

        List<CatracaDTO> catracas = OUtils.gson.fromJson(jsonCatracas, new TypeToken<List<CatracaDTO>>() {
        }.getType());
        
        if(catracas.isEmpty()){
            MetreMessage.dialogAlert("Não foi encontrado nenhuma Catraca cadastrada!", null, btnSair.getScene().getWindow());
            Modulo.fecharJanela(btnSair.getScene());
        }
        
        // Keeps the first and last children and drops every row between them. For example, with 5
        // children, indexes 1 to 3 are removed.
        vBoxCatracas.getChildren().remove(1, vBoxCatracas.getChildren().size() - 1);

        for (CatracaDTO catraca : catracas) {
            VBox vBox = new VBox();
            HBox hBox = new HBox();
            Label label = new Label(catraca.getIp() + ":" + catraca.getPort());
            label.setTextFill(Paint.valueOf("#9e9d9d"));
            label.setFont(Font.font("System", FontWeight.BOLD, 14));
            label.setPrefSize(500, 60);

            JFXToggleButton button = new JFXToggleButton();
            button.setId("btn_" + label.getText());
            button.setOnAction(event -> {
                enviarMsgSocket(button.isSelected() ? "start" : "stop", catraca);
            });
            // Set after the handler is attached; setting `selected` in code fires no action event,
            // so the initial state sends no start or stop.
            button.setSelected(catraca.isConectada());

            Separator separator = new Separator();

            hBox.getChildren().add(label);
            hBox.getChildren().add(button);

            vBox.getChildren().add(hBox);
            vBox.getChildren().add(separator);

            vBoxCatracas.getChildren().add(vBox);
        }

    }

    /**
     * Builds {"eventCatraca": evento, "parameters": "<turnstile JSON>"}. The parameters are a JSON
     * string nested inside the object, not a nested object. With no session the message is dropped
     * and only logged, and a send IOException is logged as well.
     */
    private void enviarMsgSocket(String evento, CatracaDTO catraca) {
        JsonObject objeto = new JsonObject();
        objeto.addProperty("eventCatraca", evento);
        objeto.addProperty("parameters", OUtils.gson.toJson(catraca));
        try {
            if (SessaoController.sessionSG == null) {
                System.out.println("Sistema Metre SG offline");
            } else {
                SessaoController.sessionSG.getBasicRemote().sendText(objeto.toString());
            }
        } catch (IOException ex) {
            System.out.println("Erro ao enviar a msg para o servidor WebSocket");
        }
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(btnSair.getScene());
    }

}
