/*
 * Renders each payment received on an order as a three-column card. The left column shows the
 * payment method description, optional name labels and a relative time badge; the center shows the
 * formatted amount; the right holds an icon-only delete button. The constructor builds and styles
 * the nodes once and takes a callback that the button invokes with the row's payment. On each
 * update, updateItem queries the method description through formasQuitacaoService, adds or removes
 * the optional labels, rebinds the button to the current item and installs the container as the
 * graphic. Hover handlers on both the card and the button swap inline styles and animate scale.
 */
package com.rallato.controllers.components;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.function.Consumer;

import javafx.animation.FadeTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

/**
 * Cells are reused across rows, so the optional labels are added or removed on every update rather
 * than left from a previous item. Because add appends, a label re-added after others sits below
 * them in leftBox.
 */
public class RecebimentoListCell extends ListCell<Pedido_recebimento> {

    private final HBox container = new HBox();
    private final VBox leftBox = new VBox();  // Forma, pagador, responsável
    private final VBox centerBox = new VBox(); // Valor
    private final HBox rightBox = new HBox();  // Botão estornar

    // Labels
    private final Label formaLabel = new Label();
    private final Label pagadorLabel = new Label();
    private final Label caixaLabel = new Label();
    private final Label tempoLabel = new Label();
    private final Label valorLabel = new Label();

    // Botão
    private final JFXButton btnEstornar = new JFXButton();
    private final FontAwesomeIconView trashIcon = new FontAwesomeIconView(FontAwesomeIcon.TRASH);

    // Efeitos
    private final DropShadow hoverShadow = new DropShadow();
    private final DropShadow defaultShadow = new DropShadow();

    // Callback
    private Consumer<Pedido_recebimento> onEstornarAction;

    public RecebimentoListCell(Consumer<Pedido_recebimento> onEstornarAction) {
        this.onEstornarAction = onEstornarAction;

        defaultShadow.setRadius(3);
        defaultShadow.setOffsetY(1);
        defaultShadow.setColor(Color.rgb(0, 0, 0, 0.08));

        hoverShadow.setRadius(5);
        hoverShadow.setOffsetY(2);
        hoverShadow.setColor(Color.rgb(0, 0, 0, 0.12));

        container.setSpacing(12);
        container.setPadding(new Insets(12, 14, 12, 14));
        container.setAlignment(Pos.CENTER_LEFT);
        // Resting card style. The exit handler in setupHoverAnimations repeats this exact string,
        // so both places must change together to keep the card consistent after hover.
        container.setStyle(
                "-fx-background-color: linear-gradient(to right, #ffffff 0%, #f8f9fa 100%);" +
                        "-fx-background-radius: 8px;" +
                        "-fx-border-radius: 8px;" +
                        "-fx-border-color: rgba(0,0,0,0.06);" +
                        "-fx-border-width: 1;"
        );

        container.setEffect(defaultShadow);
        setupHoverAnimations();

        // ESQUERDA: Forma, Pagador, Responsável
        leftBox.setSpacing(3);
        leftBox.setAlignment(Pos.CENTER_LEFT);
        // leftBox keeps at least 150 px, while centerBox takes all remaining width so the amount
        // starts right after the text column and the button stays at the right edge.
        leftBox.setMinWidth(150);

        formaLabel.setStyle("-fx-font-weight: bold;-fx-font-size: 14px;-fx-text-fill: #1a1a1a;");
        pagadorLabel.setStyle("-fx-font-size: 11px;-fx-text-fill: #6c757d;");
        caixaLabel.setStyle(
                "-fx-font-size: 10px;" +
                        "-fx-text-fill: #95a5a6;" +
                        "-fx-font-style: italic;");
        
        tempoLabel.setStyle(
                "-fx-font-size: 10px;" +
                        "-fx-text-fill: #3498db;" +
                        "-fx-font-weight: 600;" +
                        "-fx-background-color: rgba(52, 152, 219, 0.1);" +
                        "-fx-background-radius: 3px;" +
                        "-fx-padding: 2 6 2 6;");

        leftBox.getChildren().add(formaLabel);

        // CENTRO: Valor (BEM GRANDE E DESTACADO)
        centerBox.setSpacing(2);
        centerBox.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(centerBox, Priority.ALWAYS);

        valorLabel.setStyle(
                "-fx-font-weight: bold;" +
                        "-fx-font-size: 16px;" +
                        "-fx-text-fill: #27ae60;");

        centerBox.getChildren().add(valorLabel);

        // DIREITA: Botão Estornar
        trashIcon.setFill(Paint.valueOf("#fff"));
        trashIcon.setSize("14");

        btnEstornar.setGraphic(trashIcon);
        // The button shows only the white trash icon; it has no text.
        btnEstornar.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnEstornar.setStyle(
                "-fx-background-color: #e74c3c;" +
                        "-fx-background-radius: 6px;" +
                        "-fx-padding: 8 12 8 12;" +
                        "-fx-cursor: hand;");

        setupEstornarButtonHover();

        rightBox.setAlignment(Pos.CENTER_RIGHT);
        rightBox.getChildren().add(btnEstornar);

        container.getChildren().addAll(leftBox, centerBox, rightBox);
    }

    /**
     * Hover on the card scales it to 1.005 over 200 ms and applies a green-tinted border and
     * stronger shadow; exit scales back to 1.0 from wherever the scale currently is.
     */
    private void setupHoverAnimations() {
        container.setOnMouseEntered(e -> {
            ScaleTransition st = new ScaleTransition(Duration.millis(200), container);
            st.setToX(1.005);
            st.setToY(1.005);
            st.play();

            container.setEffect(hoverShadow);
            container.setStyle(
                    "-fx-background-color: linear-gradient(to right, #ffffff 0%, #fafbfc 100%);" +
                            "-fx-background-radius: 8px;" +
                            "-fx-border-radius: 8px;" +
                            "-fx-border-color: rgba(39, 174, 96, 0.12);" +
                            "-fx-border-width: 1;" +
                            "-fx-cursor: hand;");
        });

        container.setOnMouseExited(e -> {
            ScaleTransition st = new ScaleTransition(Duration.millis(200), container);
            st.setToX(1.0);
            st.setToY(1.0);
            st.play();

            container.setEffect(defaultShadow);
            container.setStyle(
                    "-fx-background-color: linear-gradient(to right, #ffffff 0%, #f8f9fa 100%);" +
                            "-fx-background-radius: 8px;" +
                            "-fx-border-radius: 8px;" +
                            "-fx-border-color: rgba(0,0,0,0.06);" +
                            "-fx-border-width: 1;");
        });
    }

    /**
     * The button's own hover darkens its red background and scales it to 1.1 over 100 ms; exit
     * restores the original red and scale 1.0. Each style string repeats the radius, padding and
     * cursor, because setStyle replaces the whole inline style.
     */
    private void setupEstornarButtonHover() {
        btnEstornar.setOnMouseEntered(e -> {
            btnEstornar.setStyle(
                    "-fx-background-color: #c0392b;" +
                            "-fx-background-radius: 6px;" +
                            "-fx-padding: 8 12 8 12;" +
                            "-fx-cursor: hand;");

            ScaleTransition st = new ScaleTransition(Duration.millis(100), btnEstornar);
            st.setToX(1.1);
            st.setToY(1.1);
            st.play();
        });

        btnEstornar.setOnMouseExited(e -> {
            btnEstornar.setStyle(
                    "-fx-background-color: #e74c3c;" +
                            "-fx-background-radius: 6px;" +
                            "-fx-padding: 8 12 8 12;" +
                            "-fx-cursor: hand;");

            ScaleTransition st = new ScaleTransition(Duration.millis(100), btnEstornar);
            st.setToX(1.0);
            st.setToY(1.0);
            st.play();
        });
    }

    /**
     * Converts the date to local time in the system default zone and computes whole minutes, hours
     * and days until now, each truncated toward zero. It then picks the largest unit whose
     * threshold is passed. For example, 40 s gives "Agora mesmo", 45 min gives "Há 45 minutos", 90
     * min gives "Há 1 hora" and 30 h gives "Há 1 dia". A date in the future yields negative
     * minutes, which fall under 1, so it also reads "Agora mesmo".
     */
    private String calcularTempoDecorrido(Date dataRecebimento) {
        if (dataRecebimento == null)
            return "";

        LocalDateTime agora = LocalDateTime.now();
        LocalDateTime dataRec = dataRecebimento.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();

        long minutos = ChronoUnit.MINUTES.between(dataRec, agora);
        long horas = ChronoUnit.HOURS.between(dataRec, agora);
        long dias = ChronoUnit.DAYS.between(dataRec, agora);

        if (minutos < 1) {
            return "Agora mesmo";
        } else if (minutos < 60) {
            return "H\u00e1 " + minutos + (minutos == 1 ? " minuto" : " minutos");
        } else if (horas < 24) {
            return "H\u00e1 " + horas + (horas == 1 ? " hora" : " horas");
        } else {
            return "H\u00e1 " + dias + (dias == 1 ? " dia" : " dias");
        }
    }

    @Override
    protected void updateItem(Pedido_recebimento item, boolean empty) {
        // Must run first so the cell's item and empty state are current before the graphic is
        // rebuilt.
        super.updateItem(item, empty);

        // Empty rows or null elements clear the graphic and text so a reused cell stops showing
        // its previous payment.
        if (empty || item == null) {
            setGraphic(null);
            setText(null);
            return;
        }

        // One database query runs per render, with the payment method id placed into the WHERE
        // clause. The returned description is shown as-is in formaLabel.
        String forma = SessaoController.defaultDao.formasQuitacaoService
                .CustomQueryString("select descricao from forma_quitacao where id_forma_quitacao ="
                        + item.getId_forma_quitacao());

        // Forma de pagamento
        formaLabel.setText(forma);

        // Pagador (se houver)
        String nomePagador = item.getNome_cliente();
        // The payer label exists in leftBox only while there is a non-blank name, and the contains
        // check prevents adding it twice.
        if (nomePagador != null && !nomePagador.isEmpty()) {
            if (!leftBox.getChildren().contains(pagadorLabel)) {
                leftBox.getChildren().add(pagadorLabel);
            }
            pagadorLabel.setText(nomePagador);
        } else {
            leftBox.getChildren().remove(pagadorLabel);
        }

        // Responsável
        String nomeResponsavel = item.getNome_cliente();
        // This reads the same getNome_cliente value as the payer, so the two labels are always
        // added or removed together and show the same text.
        if (nomeResponsavel != null && !nomeResponsavel.isEmpty()) {
            if (!leftBox.getChildren().contains(caixaLabel)) {
                leftBox.getChildren().add(caixaLabel);
            }
            caixaLabel.setText(nomeResponsavel);
        } else {
            leftBox.getChildren().remove(caixaLabel);
        }

        // Tempo decorrido (sempre exibido se houver data)
        if (item.getDt_recebimento() != null) {
            // The text is computed at render time and is not refreshed on its own; it updates only
            // when the list calls updateItem again.
            String tempoDecorrido = calcularTempoDecorrido(item.getDt_recebimento());
            if (!leftBox.getChildren().contains(tempoLabel)) {
                leftBox.getChildren().add(tempoLabel);
            }
            tempoLabel.setText(tempoDecorrido);
        } else {
            leftBox.getChildren().remove(tempoLabel);
        }

        // Valor
        valorLabel.setText(OUtils.formataParaMoeda(item.getValor_recebido()));

        // Botão Estornar
        btnEstornar.setOnAction(e -> {
            // The handler is replaced on every render and captures this render's item, so a reused
            // cell always passes the payment it currently displays.
            if (onEstornarAction != null) {
                onEstornarAction.accept(item);
            }
        });

        setGraphic(container);

        // Animação de entrada
        if (container.getOpacity() == 0.0 || !container.isVisible()) {
            // Opacity and offset are set before playing so the first frame does not show the card
            // at its final position. The fade from 0 to 1 and the slide from -15 px to 0 then run
            // in parallel over 300 ms.
            container.setOpacity(0.0);
            container.setTranslateX(-15);

            FadeTransition fadeTransition = new FadeTransition(Duration.millis(300), container);
            fadeTransition.setFromValue(0.0);
            fadeTransition.setToValue(1.0);

            TranslateTransition slideTransition = new TranslateTransition(Duration.millis(300), container);
            slideTransition.setFromX(-15);
            slideTransition.setToX(0);

            fadeTransition.play();
            slideTransition.play();
        }
    }
}
