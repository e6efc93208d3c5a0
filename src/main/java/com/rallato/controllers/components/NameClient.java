package com.rallato.controllers.components;

import com.jfoenix.controls.JFXButton;
import com.rallato.session.SessionControllers;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class NameClient implements Initializable {

    @FXML
    private Label lblNome;

    @FXML
    private Label lblCPF;

    @FXML
    private TextField txtNameClient;

    @FXML
    private TextField txtCpfClient;

    @FXML
    private JFXButton btnAvancar;

    @FXML
    private JFXButton btnIgnorar;

    @FXML
    private AnchorPane keyboard2;

    // Variáveis de controle
    private Boolean nome;
    /**
     * Null and false both mean the field is hidden.
     */
    private Boolean cpf;
    public Stage stage;

    // IMPORTANTE: Inicializar com string vazia, não null
    public String nameClient = "";
    public String cpfClient = "";

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // A configuração é feita em configurar(), chamado pelo método estático
    }

    /**
     * Método para ser chamado após a criação do controller
     * Configura a visibilidade e comportamento dos campos
     */
    public void configurar(Boolean nome, Boolean cpf) {
        this.nome = nome;
        this.cpf = cpf;

        // Se ambos forem false/null, não mostrar a janela
        if ((nome == null || !nome) && (cpf == null || !cpf)) {
            Platform.runLater(() -> stage.close());
            return;
        }

        configurarVisibilidadeInicial();

        txtNameClient.focusedProperty().addListener((observable, oldValue, newValue) -> {
            // The keyboard follows focus only for fields that are enabled; hidden fields never
            // toggle it.
            if (keyboard2 != null && nome != null && nome) {
                keyboard2.setVisible(newValue);
            }
        });

        txtCpfClient.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (keyboard2 != null && cpf != null && cpf) {
                keyboard2.setVisible(newValue);
            }
        });

        // Configurar ações dos botões
        btnAvancar.setOnAction(event -> {
            // IMPORTANTE: Salvar os valores digitados nas variáveis públicas
            nameClient = txtNameClient.getText();
            cpfClient = txtCpfClient.getText();

            // Garantir que não são null
            if (nameClient == null) nameClient = "";
            if (cpfClient == null) cpfClient = "";

            stage.close();
        });

        // Skipping clears any text typed, so the result reads as empty.
        btnIgnorar.setOnAction(event -> {
            // Limpar valores e fechar
            nameClient = "";
            cpfClient = "";
            stage.close();
        });
    }

    private void configurarVisibilidadeInicial() {
        // Desabilita/Habilita os campos baseado nos parâmetros
        if (nome == null || !nome) {
            lblNome.setVisible(false);
            txtNameClient.setVisible(false);
            // Unmanaged as well as invisible, so the hidden field leaves no empty space in the
            // layout.
            txtNameClient.setManaged(false);
        } else {
            lblNome.setVisible(true);
            txtNameClient.setVisible(true);
            txtNameClient.setManaged(true);
        }

        if (cpf == null || !cpf) {
            lblCPF.setVisible(false);
            txtCpfClient.setVisible(false);
            txtCpfClient.setManaged(false);
        } else {
            lblCPF.setVisible(true);
            txtCpfClient.setVisible(true);
            txtCpfClient.setManaged(true);
        }

        // Foca no primeiro campo visível
        Platform.runLater(() -> {
            if (nome != null && nome) {
                txtNameClient.requestFocus();
            } else if (cpf != null && cpf) {
                txtCpfClient.requestFocus();
            }
        });
    }

    /**
     * Método estático para criar e mostrar a janela modal
     * Retorna um ClientData com os dados coletados (vazios se ignorado),
     * ou Optional vazio se a tela não puder ser carregada
     */
    public static Optional<ClientData> showAndWait(Window owner, Boolean nome, Boolean cpf) {
        try {
            FXMLLoader loader = new FXMLLoader(
                    NameClient.class.getResource("/fxml/selfcheckout/components/NameClient.fxml")
            );
            Parent root = loader.load();

            NameClient controller = loader.getController();
            SessionControllers.nameClientController = controller;

            Stage stage = new Stage();
            controller.stage = stage;

            // Configura os parâmetros ANTES de mostrar a janela
            controller.configurar(nome, cpf);

            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(owner);

            stage.setResizable(false);
            stage.setMaximized(true);

            Scene scene = new Scene(root);
            scene.setFill(Color.TRANSPARENT);

            stage.setScene(scene);
            stage.centerOnScreen();
            stage.showAndWait();

            // IMPORTANTE: Retornar os dados mesmo se foram pulados ou são null
            return Optional.of(new ClientData(controller.nameClient, controller.cpfClient));

        } catch (IOException e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }

    /**
     * Classe interna para encapsular os dados retornados
     * SEMPRE retorna strings (vazias se não preenchidas)
     */
    public static class ClientData {
        private final String name;
        private final String cpf;

        /**
         * Null inputs become "", so isEmpty and the getters never see null.
         */
        public ClientData(String name, String cpf) {
            // Garantir que nunca são null
            this.name = (name != null) ? name : "";
            this.cpf = (cpf != null) ? cpf : "";
        }

        public boolean isEmpty() {
            return name.isEmpty() && cpf.isEmpty();
        }

        public String getName() { return name; }
        public String getCpf() { return cpf; }
    }
}
