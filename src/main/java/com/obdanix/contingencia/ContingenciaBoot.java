package com.obdanix.contingencia;

import com.obdanix.ECF.Pojo.Parametro;
import com.obdanix.ECF.Util.OFile;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

/**
 * Decide se a aplicacao principal sobe normal ou cai em CONTINGENCIA: se nao alcanca o host
 * desse ambiente avisa o usuario e oferece entrar em modo contingencia
 * (consulta somente leitura) ou tentar de novo.
 */
public class ContingenciaBoot {

    /**
     * Each connection attempt waits at most 3 s, so a dead server doesn't hang startup.
     */
    private static final int TIMEOUT_TCP_MS = 3000;

    /**
     * Roda no thread do JavaFX (usa dialogos).
     *
     * @return true pra continuar subindo a aplicacao normal; false se entrou em contingencia
     *         (a view de contingencia assume o lifecycle) ou se encerrou.
     */
    public static boolean verificarInicio() {
        // Implicit exit is turned off while the dialogs open and close, so closing an Alert
        // doesn't end the JavaFX platform before the main app or the contingency view opens. It is
        // turned back on only on the normal path.
        Platform.setImplicitExit(false);
        // The loop repeats only on "Tentar novamente"; every other choice returns.
        while (true) {
            String[] hp = hostPorta();
            // sem host/porta configurado ou com o servidor respondendo: segue normal
            if (hp == null || acessivel(hp[0], hp[1])) {
                Platform.setImplicitExit(true);
                return true;
            }

            ButtonType contingencia = new ButtonType("Entrar em contingência");
            ButtonType tentar = new ButtonType("Tentar novamente");
            ButtonType sair = new ButtonType("Sair", ButtonBar.ButtonData.CANCEL_CLOSE);
            Alert a = new Alert(Alert.AlertType.WARNING,
                    "Não foi possível acessar o servidor do banco de dados (" + hp[0] + ":" + hp[1] + ")."
                    + "\n\nDeseja entrar em MODO CONTINGÊNCIA?"
                    + "\nNeste modo só é possível CONSULTAR as contas que estavam abertas na última sincronização "
                    + "(somente leitura). Não é possível lançar, alterar ou fechar contas.",
                    contingencia, tentar, sair);
            a.setTitle("Servidor indisponível");
            a.setHeaderText("Sem comunicação com o servidor");
            Optional<ButtonType> r = a.showAndWait();

            if (r.isPresent() && r.get() == tentar) {
                continue;
            }
            if (r.isPresent() && r.get() == contingencia) {
                // The environment comes from SessaoController.tipoSistema, not from the command
                // line as in ContingenciaApp.
                ContingenciaView view = new ContingenciaView(Ambiente.atual());
                // Closing the view ends the whole JVM, because implicit exit is still off at this
                // point.
                view.setAoFechar(() -> {
                    Platform.exit();
                    System.exit(0);
                });
                view.mostrar();
                return false;
            }
            // sair
            Platform.exit();
            System.exit(0);
            // Never reached after System.exit; it is only there because the method must return a
            // value.
            return false;
        }
    }

    /** host e porta do ambiente atual, lidos do arquivo de configuracao (null se nao encontrar) */
    private static String[] hostPorta() {
        try {
            if (!OFile.carregaINI()) return null;
            Parametro p = new Parametro();
            p.load(OFile.iniConfig);
            return Ambiente.atual().hostPorta(p);
        } catch (Throwable e) {
            return null;
        }
    }

    private static boolean acessivel(String host, String porta) {
        try (Socket s = new Socket()) {
            // A port that isn't a number throws NumberFormatException, which is caught below and
            // counts as unreachable.
            s.connect(new InetSocketAddress(host, Integer.parseInt(porta)), TIMEOUT_TCP_MS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
