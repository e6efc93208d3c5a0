/*
 * Lets the user pick which company to work in. initialize fills a grid with one button per company
 * from the empresa table, each showing its trade name and CNPJ. Clicking a button stores that
 * company in the local parameters and in SessaoController and loads the company's parameter row.
 * It then opens the login window on a new stage and closes this window.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Parametro;
import com.obdanix.app.MainApp;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class FiliaisController implements Initializable {

    @FXML
    private GridPane gridFiliais;

    public List<Empresa> empresas;

    public void initialize(URL url, ResourceBundle rb) {

        empresas = SessaoController.defaultDao.empresaService.list();

        // Adiciona botões à grade

        int row = 0;
        // Columns 0 through 4 are filled before wrapping, because the reset happens only when
        // coluna exceeds 4, so each row holds five buttons.
        int coluna = 0;
        int qntidadeColunas = 4;
        int size = 0;
        for (Empresa emp : empresas) {
            Button button = new Button(emp.getNome_fantasia() + "\n" + emp.getCnpj());
            button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);
            button.getStyleClass().add("btn-theme-j");
            button.setFocusTraversable(false);
            // The session company and its parameters are set before the login window is opened.
            button.setOnAction((event) -> {
                SessaoController.parametrosLocais.setEmpresaPrincipal(emp.getId_empresa());
                SessaoController.empresaLogada = emp;
                SessaoController.parametroEmpresaLogado = SessaoController.defaultDao.parametroService.getByIDCustomQuery("select * from parametro where id_empresa = " + emp.getId_empresa(), new Parametro());
                startLogin(new Stage());
                Modulo.fecharJanela(gridFiliais.getScene());
            });
            gridFiliais.add(button, coluna, row);
            coluna += 1;
            if (coluna > qntidadeColunas) {
                coluna = 0;
                row += 1;
            }
            size += 1;
        }
    }

    public void startLogin(Stage stage) {
        try {
            // The new stage becomes MainApp.palco before the login view loads. The window is fixed
            // at 800 by 600 and cannot be resized. A load failure is logged and reported with an
            // error message.
            MainApp.palco = stage;

            Parent root = FXMLLoader.load(getClass().getResource("/fxml/LoginFXML.fxml"));

            Scene scene = new Scene(root);
            stage.setTitle("Acesso ao Metre");
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(false);

            Application.setUserAgentStylesheet(Application.STYLESHEET_MODENA);

            stage.setMaxWidth(800);
            stage.setMaxHeight(600);
            stage.setMinWidth(800);
            stage.setMinHeight(600);
            stage.setScene(scene);
            stage.onCloseRequestProperty().addListener((observable, oldValue, newValue) -> {
                System.exit(0);
            });
            stage.show();
        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemErro("Erro ao carregar a tela de Login");
        }
    }

    @FXML
    private void sair(ActionEvent event) {
        // Ends the whole application, not just this window.
        System.exit(0);
    }

}
