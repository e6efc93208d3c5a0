/*
 * Boots the desktop application. main sets the locale, logging and a global handler for uncaught
 * exceptions, and reads the internetoff flag. It then chooses between Produção and Homologação
 * from the environment variable type and the location the code runs from, and takes a
 * single-instance lock named after that mode before handing control to JavaFX. JavaFX then calls
 * init and start, and start loads the splash FXML into the stage kept in the static palco field.
 * The static fields and SessaoController are the shared state, so tipoSistema must be decided in
 * main before start builds the window title.
 */
package com.obdanix.app;

import com.rallato.rules.TipoSistema;
import com.rallato.services.ServerMetre;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.SplashController;
import com.sun.javafx.PlatformUtil;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.ini4j.Reg;

public class MainApp extends Application {

    /**
     * Created with ten threads in init, which JavaFX calls before start.
     */
    ScheduledExecutorService scheduledExecutorService;

    @SuppressWarnings("static-access")
    @Override
    public void start(Stage stage) {
        // Silencing the root java.util.logging logger mutes JDK and JavaFX logging; the
        // application's own log4j output is not affected.
        java.util.logging.Logger.getLogger("").setLevel(Level.OFF);
        try {
            this.palco = stage;
            // Kept in the static root field so the splash's parent node stays reachable after
            // start returns; any failure here, such as a missing FXML, is caught below and only
            // printed, and the stage is then never shown.
            this.root = FXMLLoader.load(getClass().getResource("/fxml/SplashFXML.fxml"));

            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            // The title shows the mode chosen in main, with " - S.U" appended when the logged
            // company's parameters flag a single system; parametroEmpresaLogado must already be
            // non-null here.
            stage.setTitle("Acesso ao Metre (" + SessaoController.tipoSistema+ (SessaoController.parametroEmpresaLogado.getSistema_unico()?" - S.U":"")  + ")");

            this.setUserAgentStylesheet(STYLESHEET_MODENA);

            stage.setScene(new Scene(this.root));

            stage.setResizable(false);

            // Closing the window ends the FX toolkit and then the whole JVM, so background threads
            // cannot keep the process alive.
            stage.setOnCloseRequest(event -> {
                Platform.exit();
                System.exit(0);
            });
            // Host services are published to SessaoController so code without the Application
            // instance can use them.
            SessaoController.hostServices = getHostServices();
            stage.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so that the running stage and scene graph can be reached without a MainApp reference;
     * start fills palco and root, while cena, page and splashController are not assigned in this
     * class.
     */
    public static Stage palco;
    public static Scene cena;
    public static Parent root;
    public static AnchorPane page;
    public static String[] args;
    public static SplashController splashController;
    static final Logger logger = LogManager.getLogger(MainApp.class.getName());

    /**
     * Runs before the JavaFX toolkit exists, so every setting that the mode, the title or the lock
     * depend on is made here, ending with launch.
     */
    public static void main(String[] args) throws IOException, URISyntaxException {

        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
        System.setProperty("Djavax.net.debug", "ssl:handshake:verbose");
        System.setProperty("-Duser.language", "pt");
        System.setProperty("-Duser.country", "BR");
        // Prism rendering options must be in place before launch starts the toolkit, which is why
        // they are set here and not in start.
        System.setProperty("prism.order", "es2,d3d");
        System.setProperty("prism.text", "t2k");
        System.setProperty("prism.vsync", "true");

        // The default locale is fixed to Brazilian Portuguese; the display names read back from it
        // are only printed below.
        Locale.setDefault(new Locale("pt", "BR"));
        Locale locale = Locale.getDefault();
        String lang = locale.getDisplayLanguage();
        String country = locale.getDisplayCountry();
        // log4j is configured from the classpath file before the exception handler, which logs
        // through logger, is installed.
        PropertyConfigurator.configure(MainApp.class.getResource("/log4j.properties"));

        // Applies to every thread without its own handler. An exception whose innermost frame is
        // in TextInputControl is dropped silently; any other is printed to stderr with the class,
        // method and line of that frame and also logged as a warning.
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> {
            if (!ex.getStackTrace()[0].getClassName().equalsIgnoreCase("javafx.scene.control.TextInputControl")) {
                System.err.println(
                        "[VERSION: 3.3.B ] [CLASSE: " + ex.getStackTrace()[0].getClassName() + "] "
                        + "[METODO: " + ex.getStackTrace()[0].getMethodName() + "] "
                        + "[LINHA: " + ex.getStackTrace()[0].getLineNumber() + "] "
                        + " exception in thread " + t.getName()
                );
                ex.printStackTrace();
                logger.warn(
                        "[VERSION: 3.3.B ] [CLASSE: " + ex.getStackTrace()[0].getClassName() + "] "
                        + "[METODO: " + ex.getStackTrace()[0].getMethodName() + "] "
                        + "[LINHA: " + ex.getStackTrace()[0].getLineNumber() + "] "
                        + " exception in thread " + t.getName(),
                        ex
                );
            }
        });

        System.out.println("LANGUAGE; " + lang);
        System.out.println("PAIS; " + country);

        // Any argument equal to internetoff marks the session offline; the scan stops at the first
        // match.
        if (args.length > 0) {
            for (String arg : args) {
                if (arg.equals("internetoff")) {
                    SessaoController.conectadoInternet = false;
                    break;
                }
            }
        }

        // Location the code was loaded from, as a file; on Windows it decides the mode by
        // comparison with DIR_AUTENTICADOS.
        File pto = new File(MainApp.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        MainApp m = new MainApp();
        String so = m.getSO();

        String pathWindowsProducao = ControllerUtils.DIR_AUTENTICADOS;
        // Starts from the HOMOLOGACAO code, so an unset type takes the same path as
        // type=homologacao.
        int i = TipoSistema.HOMOLOGACAO.getCodigo();
        switch (so) {
            case "Windows":
                // Only the value producao, in any case, selects the PRODUCAO code; any other value
                // of type gives HOMOLOGACAO.
                if (System.getenv("type") != null) {
                    if (System.getenv("type").equalsIgnoreCase("producao")) {
                        i = TipoSistema.PRODUCAO.getCodigo();
                    } else {
                        i = TipoSistema.HOMOLOGACAO.getCodigo();
                    }
                }

                // When i equals 1, running from DIR_AUTENTICADOS plus the file's own name means
                // Produção, and any other location means Homologação and constructs a ServerMetre.
                // For other codes the mapping is inverted and no ServerMetre is made. Example: i
                // is 1 and the jar sits outside that directory, which gives Homologação with a
                // ServerMetre.
                if (i == 1) {
                    if (pto.getAbsolutePath().equalsIgnoreCase(pathWindowsProducao + pto.getName())) {
                        SessaoController.tipoSistema = "Produção";
                    } else {
                        SessaoController.tipoSistema = "Homologação";
                        new ServerMetre();
                    }
                } else {
                    if (pto.getAbsolutePath().equalsIgnoreCase(pathWindowsProducao + pto.getName())) {
                        SessaoController.tipoSistema = "Homologação";
                    } else {
                        SessaoController.tipoSistema = "Produção";
                    }
                }

                break;
            // Non-Windows systems only print a notice and leave tipoSistema at whatever
            // SessaoController already holds.
            case "Linux":
                System.out.println("NAO IMPLEMENTADO PARA LINUX");
                break;
            case "Mac":
                System.out.println("NAO IMPLEMENTADO PARA MAC");
                break;
            case "Solaris":
                System.out.println("NAO IMPLEMENTADO PARA SOLARIS");
                break;
            default:
                System.out.println(so + " NAO SUPORTADO!");
                break;
        }
        MainApp.args = args;

        // The lock name is the mode, so one Produção and one Homologação instance can run side by
        // side, but not two of the same mode.
        String appId = SessaoController.tipoSistema;
        boolean alreadyRunning;

        try {
            JUnique.acquireLock(appId);
            alreadyRunning = false;
        } catch (AlreadyLockedException e) {
            alreadyRunning = true;
        }
        // A second instance of the same mode shows a dialog and exits before launch, unless the
        // environment variable dev is set, in which case it starts anyway.
        if (alreadyRunning && System.getenv("dev") == null) {
            JOptionPane.showMessageDialog(null, "Já existe uma instancia do sistema rodando!");
            System.exit(0);
        }
        launch(args);
    }

    /**
     * Checks Windows through ini4j first, then Mac, Unix and Solaris through the JavaFX platform
     * helper; the returned strings are the case labels used in main, and any other result reaches
     * its default branch.
     */
    public String getSO() {
        String output = "";
        if (Reg.isWindows()) {
            output = "Windows";
        } else if (PlatformUtil.isMac()) {
            output = "Mac";
        } else if (PlatformUtil.isUnix()) {
            output = "Linux";
        } else if (PlatformUtil.isSolaris()) {
            output = "Solaris";
        } else {
            System.out.println("Your OS is not support!!");
            output = "Não suportado!";
        }
        return output;
    }

    @Override
    public void init() throws Exception {
        super.init();
        scheduledExecutorService = Executors.newScheduledThreadPool(10);
    }

    @Override
    public void stop() throws Exception {
        super.stop();

        Executors.newScheduledThreadPool(100).shutdownNow();

        System.out.println("CALL CLOSE");
    }
}
