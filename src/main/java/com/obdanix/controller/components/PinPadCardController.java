package com.obdanix.controller.components;

import com.obdanix.controller.SessaoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Animates the card node and mirrors the shared TEF status text; the FXML loader must inject card
 * and statusPinPad before initialize runs.
 */
public class PinPadCardController implements Initializable {

    @FXML
    private Text statusPinPad;

    @FXML
    private HBox card;

    @FXML
    private HBox pinPad;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        criarAnimacaoCartao();
        // Bound, not set, so the text follows every later change to SessaoController.statusTef and
        // cannot be set directly while bound.
        statusPinPad.textProperty().bind(SessaoController.statusTef);
    }

    public void criarAnimacaoCartao() {
        // Posições iniciais e finais
        int start = 0;
        int end = 100;

        // Crie uma TranslateTransition para mover o hBox de start para end
        Node cardNode = card;
        TranslateTransition up = new TranslateTransition(Duration.seconds(1), card);
        up.setFromY(start);
        up.setToY(end);

        // Crie uma pausa de 2 segundos
        PauseTransition wait = new PauseTransition(Duration.seconds(2));

        // Crie uma TranslateTransition para mover o hBox de end para start
        TranslateTransition down = new TranslateTransition(Duration.seconds(1), card);
        down.setFromY(end);
        down.setToY(start);

        // Crie uma SequentialTransition para encadear todas as transições
        SequentialTransition sequentialTransition = new SequentialTransition(wait, up, down);

        // Configure a SequentialTransition para repetir indefinidamente
        sequentialTransition.setCycleCount(Animation.INDEFINITE);

        // Inicie a SequentialTransition
        sequentialTransition.play();
    }

}
