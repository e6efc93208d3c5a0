/*
 * Runs SplashController.startLogin and startMain on the JavaFX thread against the real database
 * and checks the windows they open. prepararSessao inserts a throw-away user, saves the terminal
 * type and current user for restaurar, and sets a SplashController in AppControllerController.
 * Before each test, the static screen references are cleared so assertTelaInicial can only see
 * screens this test opened. After each test, every window is hidden. naThreadFx runs a step while
 * answering the dialogs it raises and returns their texts.
 */
package com.obdanix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.app.MainApp;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.teste.AmbienteTeste;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Where the splash goes once the licence check has passed: the login screen (startLogin, for CAIXA
 * and TOTEN terminals) and the main window with the home screen of the terminal type (startMain).
 * The licence check itself is not run here.
 */
class SplashControllerTest {

    /**
     * The database stores this password only after criptografaSenha has encoded it.
     */
    private static final String SENHA = "senha-15";
    private static String usuario;
    private static int idUsuario;
    private static String tipoOriginal;
    private static Usuario usuarioOriginal;

    @BeforeAll
    static void prepararSessao() throws Exception {
        AmbienteTeste.carregarSessao();
        AmbienteTeste.iniciarJavaFx();
        tipoOriginal = SessaoController.parametrosLocais.getTipoECF();
        usuarioOriginal = SessaoController.usuarioCorrente;
        // The nanoTime suffix gives a login that earlier runs did not leave behind.
        usuario = "login15_" + System.nanoTime();
        // RETURN_GENERATED_KEYS lets the new id_usuario be read back. The login test compares
        // against it, and restaurar deletes by it.
        try (Connection c = AmbienteTeste.root(); PreparedStatement ps = c.prepareStatement(
                "insert into usuario (id_perfil, id_empresa, usuario, senha, nome, inativo) values (1, 1, ?, ?, ?, 0)",
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, usuario);
            ps.setString(2, CriptoUtils.criptografaSenha(SENHA));
            ps.setString(3, "Operador de teste");
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                idUsuario = rs.getInt(1);
            }
        }
        // The splash leaves its controller here; the login screen opens the main window through it.
        AppControllerController.splashController = new SplashController();
    }

    @BeforeEach
    void esquecerTelas() {
        // Cleared so that a screen left by an earlier test cannot satisfy this test's
        // assertTelaInicial.
        AppControllerController.appControllerController = null;
        AppControllerController.homeController = null;
        AppControllerController.mesaController = null;
        AppControllerController.entregadorController = null;
        MainApp.page = null;
    }

    @AfterEach
    void fecharJanelas() throws Exception {
        if (AppControllerController.mesaController != null) {
            // as on leaving the tables screen: its refresh stops
            AppControllerController.mesaController.threadIsSuspend = true;
        }
        AmbienteTeste.naThreadFx(() -> {
            // The windows are copied to an array first, because hiding a window removes it from
            // Window.getWindows while that list is being walked.
            for (Window w : Window.getWindows().toArray(new Window[0])) {
                w.hide();
            }
            return null;
        });
    }

    @AfterAll
    static void restaurar() throws Exception {
        // Restores the static session so that test classes run after this one see the loaded
        // terminal type and user.
        SessaoController.parametrosLocais.setTipoECF(tipoOriginal);
        SessaoController.usuarioCorrente = usuarioOriginal;
        SessaoController.garconCorrente = usuarioOriginal;
        try (Connection c = AmbienteTeste.root(); PreparedStatement ps = c.prepareStatement("delete from usuario where id_usuario = ?")) {
            ps.setInt(1, idUsuario);
            ps.executeUpdate();
        }
    }

    @Test
    void loginRecusaSenhaErradaEAbreATelaPrincipalComACerta() throws Exception {
        Stage login = abrirLogin(TipoTerminal.CAIXA);

        // The list must hold exactly this one text, so any extra dialog fails. After a refusal, no
        // user is set, the login stays open and the password field is cleared.
        assertEquals(List.of("Usuário ou Senha incorretos!"), entrar(login, usuario, "errada"));
        assertNull(SessaoController.usuarioCorrente);
        assertTrue(login.isShowing());
        assertEquals("", ((TextField) login.getScene().lookup("#iptSenha")).getText());

        // With the right password, the current user and access are set and the login closes. The
        // main window must then show the CAIXA home screen.
        entrar(login, usuario, SENHA);
        assertEquals(idUsuario, SessaoController.usuarioCorrente.getId_usuario());
        assertNotNull(SessaoController.acessoCorrente);
        assertFalse(login.isShowing());
        assertTelaInicial(TipoTerminal.CAIXA);
    }

    @ParameterizedTest
    @EnumSource(value = TipoTerminal.class, names = {"TERMINAL", "TOTEN", "CHECKOUT_FICHAS", "AUTOPAGAMENTO", "EXPEDICAO_ENTREGADORES"})
    void telaPrincipalDoTipoDeTerminal(TipoTerminal tipo) throws Exception {
        // TOTEN goes through the login screen, as CAIXA does in the test above. The other types
        // start the main window directly with no user set.
        if (tipo == TipoTerminal.TOTEN) {
            entrar(abrirLogin(tipo), usuario, SENHA);
        } else {
            SessaoController.parametrosLocais.setTipoECF(tipo.toString());
            SessaoController.usuarioCorrente = null;
            // The check reads the main window from MainApp.palco, not from the Stage passed here.
            naThreadFx(() -> AppControllerController.splashController.startMain(new Stage()));
        }
        assertTelaInicial(tipo);
    }

    /** The login screen as the splash opens it for a CAIXA or TOTEN terminal. */
    private static Stage abrirLogin(TipoTerminal tipo) throws Exception {
        SessaoController.parametrosLocais.setTipoECF(tipo.toString());
        SessaoController.usuarioCorrente = null;
        // A one-element array lets the lambda, which can capture only effectively final locals,
        // hand the new Stage back.
        Stage[] s = new Stage[1];
        naThreadFx(() -> {
            s[0] = new Stage();
            AppControllerController.splashController.startLogin(s[0]);
        });
        // This runs after naThreadFx has returned, so the step and anything it posted have already
        // run.
        assertTrue(s[0].isShowing());
        assertNotNull(AppControllerController.loginController);
        return s[0];
    }

    /** Types the user and password and presses Entrar; gives back the warnings the code showed. */
    private static List<String> entrar(Stage login, String user, String senha) throws Exception {
        return naThreadFx(() -> {
            Scene cena = login.getScene();
            ((TextField) cena.lookup("#iptUser")).setText(user);
            ((TextField) cena.lookup("#iptSenha")).setText(senha);
            Button btnEntrar = (Button) cena.lookup("#btnEntrar");
            // Button.fire does nothing while the button is disabled, so this check makes sure the
            // press actually runs the action handler.
            assertFalse(btnEntrar.isDisabled());
            btnEntrar.fire();
        });
    }

    /**
     * Runs the step on the JavaFX thread, then lets the steps it posted run. The dialogs it shows
     * meanwhile are answered as a user would (OK, or closed where they ask a question); their
     * texts are given back.
     */
    private static List<String> naThreadFx(Runnable passo) throws Exception {
        // Platform.runLater throws IllegalStateException until the toolkit has started.
        AmbienteTeste.iniciarJavaFx();
        List<String> avisos = new ArrayList<>();
        // The FutureTask keeps any exception the step throws, so it can be rethrown here on the
        // test thread.
        FutureTask<Void> tarefa = new FutureTask<>(passo, null);
        Platform.runLater(tarefa);
        long limite = System.currentTimeMillis() + 60_000;
        while (true) {
            // Each round answers at most one dialog. A step blocked waiting on a dialog does not
            // finish until that dialog is answered in a later round.
            Thread.sleep(200);
            String aviso = AmbienteTeste.naThreadFx(() -> {
                for (Window w : Window.getWindows()) {
                    // A dialog is recognised by its DialogPane root. Its text comes from a Label
                    // content when there is one, and otherwise from the content text.
                    if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane) {
                        DialogPane p = (DialogPane) w.getScene().getRoot();
                        String t = p.getContent() instanceof Label ? ((Label) p.getContent()).getText() : p.getContentText();
                        Button ok = (Button) p.lookupButton(ButtonType.OK);
                        // lookupButton gives null when the dialog has no OK button, such as a
                        // question. The window is then closed instead.
                        if (ok != null) {
                            ok.fire();
                        } else {
                            ((Stage) w).close();
                        }
                        return t;
                    }
                }
                return null;
            });
            if (aviso != null) {
                avisos.add(aviso);
            } else if (tarefa.isDone()) {
                break;
            }
            assertTrue(System.currentTimeMillis() < limite, "step still running after 60 s");
        }
        try {
            // get wraps a failure in ExecutionException. A Runnable can throw only an Error or a
            // RuntimeException, so rethrowing the cause keeps an AssertionError as it is.
            tarefa.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
        if (!avisos.isEmpty()) {
            System.out.println("[SplashControllerTest] warnings shown: " + avisos);
        }
        return avisos;
    }

    /** The main window shows the home screen that the terminal type names, with its controller. */
    private static void assertTelaInicial(TipoTerminal tipo) throws Exception {
        Stage palco = MainApp.palco;
        assertTrue(palco.isShowing());
        Parent raiz = palco.getScene().getRoot();
        // esquecerTelas cleared MainApp.page, so the root must be the page this test's step set.
        assertSame(MainApp.page, raiz);
        Node tela;
        if (tipo == TipoTerminal.AUTOPAGAMENTO) {
            // startMain loads the kiosk home itself, without the application controller
            tela = raiz;
        } else {
            // Every type except AUTOPAGAMENTO places its home screen as the only child of
            // conteudo.
            AnchorPane conteudo = AppControllerController.appControllerController.conteudo;
            assertSame(raiz, conteudo.getParent());
            assertEquals(1, conteudo.getChildren().size());
            tela = conteudo.getChildren().get(0);
        }
        // Among the types these tests use, only EXPEDICAO_ENTREGADORES reaches the default branch.
        switch (tipo) {
            case TERMINAL:
                assertSame(tela, AppControllerController.pMesaController);
                assertNotNull(AppControllerController.mesaController);
                assertNodes(tela, "#iptNumero", "#rowsMesas", "#btnOKNumber", "#btnTodos", "#btnSair");
                break;
            case CAIXA:
                assertSame(tela, AppControllerController.pHomeController);
                assertNotNull(AppControllerController.homeController);
                assertNodes(tela, "#btnRegistrar", "#idTableProduto", "#btnFecharConta", "#iptProduto", "#btnReceber");
                break;
            case TOTEN:
                assertSame(tela, AppControllerController.pAutoAtendimentoController);
                assertNodes(tela, "#btnIniciarPedido", "#gridGrupos", "#gridProdutos", "#btnCheckoutPedido", "#btnPagarPedido");
                break;
            case CHECKOUT_FICHAS:
                assertSame(tela, AppControllerController.pEntregadorController);
                assertNodes(tela, "#iptFichas", "#tblItens", "#lblTotal", "#btnCheck");
                break;
            case AUTOPAGAMENTO:
                assertNodes(tela, "#inputComanda", "#scrollComandas", "#scrollProdutos", "#btnCredito", "#btnPix");
                break;
            default:
                assertSame(tela, AppControllerController.pEntregadorController);
                assertNotNull(AppControllerController.entregadorController);
                assertNodes(tela, "#gridEntregadores");
                break;
        }
    }

    /** The nodes are on the screen; the first, where the user starts, is shown inside the window. */
    private static void assertNodes(Node tela, String... ids) throws Exception {
        for (String id : ids) {
            assertNotNull(tela.lookup(id), id);
        }
        // The first id given is the node where the user starts, and it is the only one checked for
        // position.
        Node inicio = tela.lookup(ids[0]);
        Bounds b = AmbienteTeste.naThreadFx(() -> {
            // Layout is forced on the FX thread before the bounds are read, so sizes and positions
            // are computed.
            inicio.getScene().getRoot().layout();
            return inicio.localToScene(inicio.getBoundsInLocal());
        });
        // The node and every ancestor up to the scene root must be visible.
        for (Node n = inicio; n != null; n = n.getParent()) {
            assertTrue(n.isVisible(), ids[0] + " hidden");
        }
        Scene cena = inicio.getScene();
        // The scene bounds must fit the scene size. For example, a node reaching x 900 in an
        // 800-wide scene fails.
        assertTrue(b.getMinX() >= 0 && b.getMinY() >= 0 && b.getMaxX() <= cena.getWidth() && b.getMaxY() <= cena.getHeight(),
                ids[0] + " outside the window " + cena.getWidth() + "x" + cena.getHeight() + ": " + b);
    }
}
