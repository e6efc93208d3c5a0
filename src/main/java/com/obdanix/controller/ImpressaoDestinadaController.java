/*
 * Loads the ImpressaoDestinada records when the view initializes. If ImpressoraDestinadas.xml
 * under DIR_SISTEMA exists, its whole text is read and Gson parses it as a JSON array into
 * impressorasDestinadas. When the file is absent the list stays null and xmlLoad stays empty.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.Pojo.ImpressaoDestinada;
import com.obdanix.ECF.Util.ControllerUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

public class ImpressaoDestinadaController implements Initializable {

    String fileXML = ControllerUtils.DIR_SISTEMA + "ImpressoraDestinadas.xml";
    String xmlLoad = "";
    List<ImpressaoDestinada> impressorasDestinadas;

    @FXML
    private VBox vBoxImpressoras;
    @FXML
    private TableColumn<ImpressaoDestinada, String> colRegiao;
    @FXML
    private TableColumn<ImpressaoDestinada, String> colImpressoes;
    @FXML
    private TableView<ImpressaoDestinada> tblImpressoras;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        if (new File(fileXML).exists()) {
            xmlLoad = readFileAsString(fileXML);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ImpressaoDestinada objects rather than untyped maps.
            Type listType = new TypeToken<ArrayList<ImpressaoDestinada>>() {
            }.getType();
            impressorasDestinadas = new Gson().fromJson(xmlLoad, listType);
        }
    }

    /**
     * Reads all bytes and decodes them with the platform default charset. On an IOException it
     * prints the stack trace and returns an empty string instead of throwing.
     */
    public static String readFileAsString(String fileName) {
        String text = "";
        try {
            text = new String(Files.readAllBytes(Paths.get(fileName)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }
}
