package com.obdanix.paf.util;

import javafx.application.Platform;
import javafx.util.Duration;
import org.controlsfx.control.Notifications;

/**
 * Short notifications shown in the corner of the screen, closing by themselves after a few
 * seconds; they do not hold the caller. Before the JavaFX toolkit runs they go to the console.
 */
public class WindowsMessage {

    public void info(String titulo, String mensagem) {
        mostrar(titulo, mensagem, 0);
    }

    public void warn(String titulo, String mensagem) {
        mostrar(titulo, mensagem, 1);
    }

    public void error(String titulo, String mensagem) {
        mostrar(titulo, mensagem, 2);
    }

    private void mostrar(String titulo, String mensagem, int tipo) {
        Runnable r = () -> {
            Notifications n = Notifications.create().title(titulo).text(mensagem).hideAfter(Duration.seconds(5));
            switch (tipo) {
                case 2:
                    n.showError();
                    break;
                case 1:
                    n.showWarning();
                    break;
                default:
                    n.showInformation();
            }
        };
        try {
            if (Platform.isFxApplicationThread()) {
                r.run();
            } else {
                Platform.runLater(r);
            }
        } catch (IllegalStateException e) {
            System.out.println(titulo + ": " + mensagem);
        }
    }

}
