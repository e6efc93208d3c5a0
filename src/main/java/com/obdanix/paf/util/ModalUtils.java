package com.obdanix.paf.util;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class ModalUtils {

    /**
     * Exibe um modal simples carregando um FXML passado por parâmetro.
     *
     * @param <T> tipo do controller
     * @param fxmlPath caminho completo para o FXML (ex: /fxml/payments-modal.fxml)
     * @param parentWindow janela pai do modal
     * @return instância do controller do FXML carregado
     */
    public static <T> T showModal(String fxmlPath, Window parentWindow) {
        try {
            // Carregar FXML passado por parâmetro
            FXMLLoader loader = new FXMLLoader(ModalUtils.class.getResource(fxmlPath));
            Parent modalContent = loader.load();

            // Criar fundo escurecido
            StackPane modalBackground = new StackPane();
            modalBackground.setStyle("-fx-background-color: rgba(0, 0, 0, 0.6);");
            modalBackground.getChildren().add(modalContent);

            // Criar a Stage (janela modal)
            Stage modalStage = new Stage();
            modalStage.initStyle(StageStyle.TRANSPARENT);
            // WINDOW_MODAL blocks only the owner window; showAndWait returns once the stage
            // closes.
            modalStage.initModality(Modality.WINDOW_MODAL);
            modalStage.initOwner(parentWindow);

            // Criar cena
            Scene scene = new Scene(modalBackground);
            scene.setFill(Color.TRANSPARENT);
            modalStage.setScene(scene);

            // Fechar ao clicar fora do modal
            modalBackground.setOnMouseClicked((MouseEvent event) -> {
                // Only a click on the dark background itself closes the modal; clicks inside the
                // content target child nodes and do not.
                if (event.getTarget() == modalBackground) {
                    modalStage.close();
                }
            });

            // Exibir modal e aguardar fechamento
            modalStage.showAndWait();

            // Retornar o controller para o chamador acessar os métodos
            return loader.getController();

        } catch (Exception e) {
            // Any failure, including a missing FXML resource, ends up here and returns null, so
            // callers must check for null.
            e.printStackTrace();
            return null;
        }
    }
}
