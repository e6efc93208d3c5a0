/*
 * Runs a full-screen modal kiosk dialog in which a numeric tab code is scanned or typed. Pressing
 * Enter validates the code, looks up the Mesa by number and rejects tabs that already have
 * consumption or are blocked. A rejection shows an Alert in cardAlert and clears the input; every
 * other case closes the stage. showAndWait loads the FXML, gives the controller its stage, blocks
 * until the stage closes and returns the static mesa field. initialize starts an endless scan-line
 * animation.
 */
package com.rallato.controllers.components;

import com.obdanix.ECF.Util.ControllerUtils;
import com.rallato.controllers.kiosk.Alert;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.controller.SessaoController;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Duration;

import org.ini4j.Ini;

public class TableSelection implements Initializable{

    @FXML
    private StackPane stackBarcode;

    @FXML
    private Line scanLine;

    @FXML
    private TextField input;
    
    @FXML
    private VBox cardAlert;

    /**
     * This static field is the result channel that showAndWait reads after the stage closes. It is
     * assigned only on Enter with a numeric code, so its value persists from one dialog to the
     * next.
     */
    public static Mesa mesa;
    public Stage stage;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        criarAniamcaoDoCodigoDeBarras();
    }

    /**
     * Only Enter is handled. The "\d+" pattern rejects an empty code and any non-digit character,
     * so "12a" shows the numeric-only warning. Alerts are added later through Platform.runLater,
     * while the input is cleared at once.
     */
    @FXML
    public void inInput(KeyEvent event){
        if (event.getCode() == KeyCode.ENTER) {

            var codigo = input.getText();

            if (!codigo.matches("\\d+")) {
                Platform.runLater(() -> {
                    cardAlert.getChildren().add(
                        new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING,
                            "Atenção!", "Aceita somente comandas numéricas!\nFaça a leitura novamente!",
                            cardAlert));
                });

                input.clear();
                return;
            }

            // A code with no record also reaches stage.close. showAndWait then returns empty if
            // the lookup gave null, or the Mesa with a null id otherwise.
            mesa = SessaoController.defaultDao.mesaDao.mesaPorNumero(codigo);

            if (mesa != null && mesa.getId_mesa() != null) {

                // The state match against "Aberta" and "Recebendo" is exact and case-sensitive,
                // unlike the case-insensitive "Bloqueada" check below. A rejected tab still
                // remains in mesa.
                if (Arrays.asList(new String[] { "Aberta", "Recebendo" }).contains(mesa.getSituacao())) {
                    Platform.runLater(() -> {
                        cardAlert.getChildren().add(
                            new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING,
                                "Atenção!", "Esta comanda já possui consumo e não pode pedir por aqui!\nVá até o caixa!",
                                cardAlert));
                    });

                    input.clear();
                    return;
                }

                if (mesa.getInativo() || mesa.getSituacao().equalsIgnoreCase("Bloqueada")) {
                    Platform.runLater(() -> {
                        cardAlert.getChildren().add(
                            new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING,
                                "Atenção!", "Esta comanda está bloqueada!\nProcure um atendente!",
                                cardAlert));
                    });

                    input.clear();
                    return;
                }
            }

            stage.close();
        }
    }

    public static Optional<Mesa> showAndWait(Window owner) {

        try {
            FXMLLoader loader = new FXMLLoader(
                    TableSelection.class.getResource("/fxml/selfcheckout/components/TableSelection.fxml"));
            Parent root = loader.load();

            // The stage must be stored on the controller before showAndWait, because inInput
            // closes it.
            TableSelection controller = loader.getController();
            Stage stage = new Stage();
            controller.stage = stage;
            // A transparent stage style combined with a transparent scene fill leaves only the
            // FXML content visible over the owner window.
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
            
            return Optional.ofNullable(mesa);
        } catch (IOException e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }

    /**
     * Reads the solicita_nome_cliente key from the Geral section of selfcheckout.ini under
     * DIR_SISTEMA. A missing key or any exception gives false, and parseBoolean accepts only
     * "true" in any case, so "1" also gives false.
     */
    private boolean identificaCliente() {

        try {
            Ini ini = new Ini(new File(ControllerUtils.DIR_SISTEMA + "selfcheckout.ini"));

            String valor = ini.get("Geral", "solicita_nome_cliente");
            if (valor == null)
                return false;

            return Boolean.parseBoolean(valor);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static class Booleans {
        private final Boolean cpf;
        private final Boolean nome;

        public Booleans(Boolean cpf, Boolean nome) {
            this.cpf = cpf;
            this.nome = nome;
        }

        /**
         * Unboxes cpf first and reads nome only when cpf is false, so a null in whichever field is
         * read throws. For example, cpf false with nome true returns false.
         */
        public boolean isEmpty() {
            return !this.cpf && !this.nome;
        }

        public Boolean getCpf() {
            return cpf;
        }

        public Boolean getNome() {
            return nome;
        }
    }

    /**
     * Must be called once the FXML fields are injected, as initialize does. The scan line moves
     * down 140 px in 1 s and back up in 1 s, and a cycle count of -1 (Animation.INDEFINITE)
     * repeats this for as long as the dialog lives.
     */
    public void criarAniamcaoDoCodigoDeBarras() {

        // Animação de descida
        TranslateTransition moveDown = new TranslateTransition(Duration.seconds(1), scanLine);
        moveDown.setFromY(0);
        moveDown.setToY(140);

        // Animação de subida
        TranslateTransition moveUp = new TranslateTransition(Duration.seconds(1), scanLine);
        moveUp.setFromY(140);
        moveUp.setToY(0);

        // Sequência: desce -> sobe -> repete
        SequentialTransition sequentialTransition = new SequentialTransition(moveDown, moveUp);
        sequentialTransition.setCycleCount(-1);
        sequentialTransition.play();
    }

}
