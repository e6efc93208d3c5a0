/*
 * Wraps a row in a StackPane with a fixed-width red delete area behind it. Dragging the row left
 * uncovers the area; on release, a row moved past half that width snaps fully open, and any other
 * row snaps back. Each instance remembers at most one open row in linhaAberta, so rows built by
 * the same instance close one another when a new press starts.
 */
package com.obdanix.paf.util;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import javafx.animation.TranslateTransition;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

public class SwipeToDeleteUtil {

    private static final double LARGURA_PADRAO = 90;
    private static final Duration DURACAO_ANIMACAO = Duration.millis(150);

    /**
     * Width of the delete area and also the farthest the row can be dragged left.
     */
    private final double largura;
    /**
     * Row currently snapped open by this instance, or null.
     */
    private Region linhaAberta;

    public SwipeToDeleteUtil() {
        this(LARGURA_PADRAO);
    }

    public SwipeToDeleteUtil(double largura) {
        this.largura = largura;
    }

    public StackPane aplicar(Region conteudo, Runnable aoExcluir) {
        return aplicar(conteudo, aoExcluir, "Excluir");
    }

    public StackPane aplicar(Region conteudo, Runnable aoExcluir, String textoBotao) {
        HBox areaExcluir = criarAreaExcluir(textoBotao);

        // The delete area is added first so it is drawn underneath the content, which hides it
        // until shifted.
        StackPane celula = new StackPane(areaExcluir, conteudo);
        StackPane.setAlignment(areaExcluir, Pos.CENTER_RIGHT);
        celula.setAlignment(Pos.CENTER_LEFT);

        // The row is closed before the callback runs; with a null callback, a click only closes
        // the row.
        areaExcluir.setOnMouseClicked(e -> {
            fechar(conteudo);
            if (aoExcluir != null) {
                aoExcluir.run();
            }
        });

        // Single-element arrays let the press and drag lambdas share mutable values they could not
        // reassign as captured locals.
        final double[] inicioArrasteX = new double[1];
        final double[] translateInicial = new double[1];

        // Pressing closes any other open row, then records the start point, so a drag can also
        // begin from an already open row.
        conteudo.setOnMousePressed(e -> {
            if (linhaAberta != null && linhaAberta != conteudo) {
                fechar(linhaAberta);
            }
            inicioArrasteX[0] = e.getSceneX();
            translateInicial[0] = conteudo.getTranslateX();
        });

        conteudo.setOnMouseDragged(e -> {
            double delta = e.getSceneX() - inicioArrasteX[0];
            double novo = translateInicial[0] + delta;
            // Clamped to [-largura, 0]: with width 90 and start 0, a drag of -120 gives -90, and a
            // drag of +30 gives 0.
            novo = Math.max(-largura, Math.min(0, novo));
            conteudo.setTranslateX(novo);
        });

        conteudo.setOnMouseReleased(e -> {
            // With width 90, a release at -50 opens to -90, while a release at -40 returns to 0.
            if (conteudo.getTranslateX() < -largura / 2) {
                animar(conteudo, -largura);
                linhaAberta = conteudo;
            } else {
                animar(conteudo, 0);
                if (linhaAberta == conteudo) {
                    linhaAberta = null;
                }
            }
        });

        conteudo.setOnMouseClicked(e -> {
            // A click on a shifted row closes it and consumes the event so it goes no further;
            // within 1 pixel of rest, the click passes through.
            if (Math.abs(conteudo.getTranslateX()) > 1) {
                fechar(conteudo);
                e.consume();
            }
        });

        return celula;
    }

    private HBox criarAreaExcluir(String texto) {
        FontAwesomeIconView iconeLixeira = new FontAwesomeIconView(FontAwesomeIcon.TRASH);
        iconeLixeira.setFill(Paint.valueOf("white"));

        Label label = new Label(texto);
        label.setStyle("-fx-text-fill: white; -fx-font-size: 11px; -fx-font-weight: bold;");

        VBox conteudoBotao = new VBox(4, iconeLixeira, label);
        conteudoBotao.setAlignment(Pos.CENTER);

        HBox areaExcluir = new HBox(conteudoBotao);
        areaExcluir.setAlignment(Pos.CENTER);
        areaExcluir.setPrefWidth(largura);
        areaExcluir.setMinWidth(largura);
        areaExcluir.setMaxWidth(largura);

        areaExcluir.setStyle("-fx-background-color: #E53935;");

        return areaExcluir;
    }

    private void animar(Region linha, double destino) {
        // No start value is set, so each transition runs from the row's current translateX over
        // 150 ms.
        TranslateTransition tr = new TranslateTransition(DURACAO_ANIMACAO, linha);
        tr.setToX(destino);
        tr.play();
    }

    /**
     * Public so callers can close a row themselves, for instance after handling a deletion.
     */
    public void fechar(Region linha) {
        animar(linha, 0);
        if (linhaAberta == linha) {
            linhaAberta = null;
        }
    }
}
