package com.obdanix.teste;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;

import com.obdanix.controller.SessaoController;

import javafx.application.Platform;

/**
 * What the tests share: the settings folder that DIR_SISTEMA points at, the seed rows in the chef
 * database that schema.sql created, the session loaded as the program loads it, and the JavaFX
 * toolkit.
 */
public final class AmbienteTeste {

    /** The build copies src/main/chef for the tests and points metre.dir at the copy (pom.xml). */
    public static final Path DIR_SISTEMA = Paths.get(System.getProperty("metre.dir"));

    private static boolean sessaoCarregada;
    private static boolean javaFxIniciado;

    private AmbienteTeste() {
    }

    /** A root connection to the chef database, for the rows a test inserts or reads back. */
    public static Connection root() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/chef", "root", "");
    }

    /** The seed's company, user, parameters and terminal, loaded once when the database lacks them. */
    public static void carregarSeed() throws Exception {
        try (Connection c = root(); Statement st = c.createStatement()) {
            try (ResultSet rs = st.executeQuery("select count(*) from empresa where id_empresa = 1")) {
                rs.next();
                if (rs.getInt(1) > 0) {
                    return;
                }
            }
            String seed = new String(Files.readAllBytes(Paths.get("src/main/resources/db/seed.sql")), "UTF-8");
            for (String sql : seed.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
    }

    /** The session as the splash loads it: settings, connection, company and parameters. */
    public static synchronized void carregarSessao() throws Exception {
        if (!sessaoCarregada) {
            carregarSeed();
            if (!SessaoController.carregarParametros()) {
                throw new IllegalStateException("SessaoController.carregarParametros() failed");
            }
            sessaoCarregada = true;
        }
    }

    public static synchronized void iniciarJavaFx() throws InterruptedException {
        if (!javaFxIniciado) {
            CountDownLatch pronto = new CountDownLatch(1);
            Platform.startup(pronto::countDown);
            pronto.await();
            Platform.setImplicitExit(false);
            javaFxIniciado = true;
        }
    }

    /** Runs the task on the JavaFX thread and waits for it, rethrowing what it throws. */
    public static <T> T naThreadFx(java.util.concurrent.Callable<T> tarefa) throws Exception {
        iniciarJavaFx();
        java.util.concurrent.FutureTask<T> f = new java.util.concurrent.FutureTask<>(tarefa);
        Platform.runLater(f);
        try {
            return f.get();
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }
}
