/*
 * Switches the application's main content area between screens and opens dialog windows, all built
 * from FXML resources found through MainApp's classpath. The screen switches either load a fresh
 * screen on every call or keep the loaded pane in a static field of AppControllerController,
 * reusing it on later calls and calling the matching controller's refresh method (init, startData,
 * loadDatas and so on). A switch replaces content by clearing the target AnchorPane and adding the
 * new root. The window helpers create a new Stage on every call and differ in decoration,
 * modality, owner, position, size, whether they block with showAndWait, and whether they show a
 * caller's Region while open. Helpers that must hand back a controller or a result use their own
 * FXMLLoader instance. The file ends with the PIX refund flow, which combines the payment service,
 * a database update and a confirmation dialog.
 */
package com.obdanix.paf.util;

import com.rallato.pix.ShypayRefund;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.app.MainApp;
import com.obdanix.controller.AppControllerController;
import com.obdanix.controller.ConsultaClienteController;
import com.obdanix.controller.ConsultaPlanoContasController;
import com.obdanix.controller.DadosInformadosNfceController;
import com.obdanix.controller.ExpedicaoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.GarcomProductNotIntegrated;
import com.obdanix.controller.MesaController;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.ShipayRefundController;
import com.obdanix.controller.recebimento.CaixaRecebimentoController;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.FadeTransition;
import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Duration;

import javax.swing.JOptionPane;

public class Modulo {

    /**
     * Only mudarConteudo uses this instance's state, through load(InputStream) and getRoot. Every
     * loader.load(URL) call elsewhere resolves to the static FXMLLoader.load, which builds its own
     * loader and ignores this object. As a result, this one instance is shared by every
     * mudarConteudo call.
     */
    static FXMLLoader loader = new FXMLLoader();

    /**
     * Instance method: loads the screen at fxmlpath through the shared loader, reads that loader's
     * root, makes the root the only child of boxConteudo, and passes 5 to Resize.margin where the
     * static switches pass 0.
     */
    public void mudarConteudo(String fxmlpath, AnchorPane boxConteudo) {

        try {
            // A path that does not resolve makes getResource return null, so openStream throws a
            // NullPointerException that the IOException handler below does not catch.
            loader.load(MainApp.class.getResource(fxmlpath).openStream());
        } catch (IOException ex) {
             // After an IOException the error is logged and shown to the user, but the method
             // still goes on to read the loader's root and replace the box content.
             LogUtils.error(ex);
            Mensagem.mensagemErro("Não foi possível carregar o FXML! Verifique o caminho.");
        }

        // The cast requires an AnchorPane root; any other root type throws ClassCastException
        // here.
        AnchorPane root = (AnchorPane) loader.getRoot();
        boxConteudo.getChildren().clear();
        boxConteudo.getChildren().add(root);
        Resize.margin(root, 5);

    }

    /**
     * Shows the home screen in the main content pane. It loads the screen when nothing is cached,
     * redirects to the counter screen in retail mode, and otherwise reattaches and refreshes the
     * cached home pane.
     */
    public static void toHome2() {

        // The reuse paths need both the home controller and the cached pane; if either is null,
        // the screen is loaded again and the pane field is overwritten.
        if (AppControllerController.homeController == null || AppControllerController.pHomeController == null) {

            try {
                // This is the static FXMLLoader.load, so a new loader is built here. The
                // controller is not captured, and homeController is not assigned by this method.
                AppControllerController.pHomeController = loader.load(MainApp.class.getResource("/fxml/HomeApp.fxml"));
                Resize.margin(AppControllerController.pHomeController, 0);
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pHomeController);
                transition(AppControllerController.appControllerController.conteudo);

            } catch (Exception e) {
                e.printStackTrace();

            }

        } else if(SessaoController.varejo) {
            
               // When both are cached and SessaoController.varejo is true, the home screen is
               // skipped and toBalcao runs with the main content pane.
               Modulo.toBalcao(AppControllerController.appControllerController.conteudo);

        }else {
            
                try {
                // set(0, ...) swaps the first child instead of clearing the list, so conteudo must
                // already hold at least one child. On an empty list it throws
                // IndexOutOfBoundsException, which is caught and printed, and the screen stays as
                // it was.
                AppControllerController.appControllerController.conteudo.getChildren().set(0, AppControllerController.pHomeController);
                transition(AppControllerController.appControllerController.conteudo);
                // After the cached pane is back on screen, the controller is re-initialized with
                // an empty string and its view reloads its types, so the reused screen is
                // refreshed rather than rebuilt.
                AppControllerController.homeController.init("");
                AppControllerController.homeController.homeView.carregarTipo();
            } catch (Exception e) {
                    e.printStackTrace();
            }
            
        }
    }

    /**
     * Shows the self-service screen: the first time it loads the screen, and afterwards it only
     * puts the cached pane back as the first child, with no re-initialization call.
     */
    public static void toToten() {

        // The first test is on the main app controller, not on a self-service controller, so the
        // reuse path runs whenever the main controller and the cached pane both exist.
        if (AppControllerController.appControllerController == null || AppControllerController.pAutoAtendimentoController == null) {

            try {
                AppControllerController.pAutoAtendimentoController = loader.load(MainApp.class.getResource("/fxml/AutoatendimentoFXML.fxml"));
                Resize.margin(AppControllerController.pAutoAtendimentoController, 0);
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pAutoAtendimentoController);

            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {

            try {
                // As in toHome2, set(0, ...) needs an existing first child; any failure is printed
                // and swallowed.
                AppControllerController.appControllerController.conteudo.getChildren().set(0, AppControllerController.pAutoAtendimentoController);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public static void transition(Node n) {
    }

    /**
     * Shows the delivery dispatch screen. The cache test is on the controller field, but this
     * method writes only the pane field; on reuse, loadDatas refreshes the screen after it is
     * reattached.
     */
    public static void toEntregaDelivery() {

        if (AppControllerController.expedicaoEntregadoresController == null) {

            try {
                AppControllerController.pExpedicaoController = loader.load(MainApp.class.getResource("/fxml/ExpedicaoEntregadoresFXML.fxml"));
                Resize.margin(AppControllerController.pExpedicaoController, 0);
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pExpedicaoController);
            } catch (IOException ex) {
                // A load failure is only logged. The content pane keeps its previous screen,
                // because clearing happens after the load.
                LogUtils.error(ex);
            }

        } else {

            AppControllerController.appControllerController.conteudo.getChildren().clear();
            AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pExpedicaoController);
            AppControllerController.expedicaoEntregadoresController.loadDatas();
        }

    }

    /**
     * Opens the fiscal menu in a new fixed-size window with no owner and no modality. show()
     * returns at once, and each call opens another window.
     */
    public static void toMenuFiscal() {
        try {
            Stage stage = new Stage();
            Parent root;
            root = loader.load(MainApp.class.getResource("/fxml/MenuFiscalFXML.fxml"));
            Scene scene = new Scene(root);
            stage.setTitle("Metre - Menu Fiscal 3.3.B ");
            stage.setResizable(false);
            // Application.setUserAgentStylesheet is application-wide, so this sets Modena as the
            // default stylesheet for every window, not just the new one; the two methods below do
            // the same.
            Application.setUserAgentStylesheet(Application.STYLESHEET_MODENA);
            stage.setScene(scene);
            stage.show();
        } catch (Exception e) {
             LogUtils.error(e);
        }

    }

    /**
     * Same pattern as toMenuFiscal for the report parameters screen, with the application icon
     * added to the window.
     */
    public static void abreParametrosGeracao() {
        try {
            Stage stage = new Stage();
            Parent root;
            root = loader.load(MainApp.class.getResource("/fxml/ParametrosGeracaoFXML.fxml"));
            Scene scene = new Scene(root);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setTitle("Metre - Parâmetros para Relatório 3.3.B ");
            stage.setResizable(false);
            Application.setUserAgentStylesheet(Application.STYLESHEET_MODENA);
            stage.setScene(scene);
            stage.show();
        } catch (Exception e) {
             LogUtils.error(e);
        }

    }

    /**
     * Opens a screen from the /fxml/ folder in a fiscal transmission window. nome is appended
     * directly after the folder path, so callers pass the file name with its extension and no
     * leading slash.
     */
    public static void abreTransmissaoAoFisco(String nome) {
        try {
            Parent root;
            root = loader.load(MainApp.class.getResource("/fxml/" + nome));
            Stage stage = new Stage();
            Scene scene = new Scene(root);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setTitle("Metre - Transmissão de Dados ao Fisco 3.3.B ");
            stage.setResizable(false);
            Application.setUserAgentStylesheet(Application.STYLESHEET_MODENA);
            stage.setScene(scene);
            stage.show();
        } catch (Exception e) {
             LogUtils.error(e);
        }

    }

    /**
     * Shows the couriers screen, loading it on first use and otherwise reattaching the cached
     * pane. No refresh method is called on reuse.
     */
    public static void toEntregadores() {

        if (AppControllerController.entregadorController == null) {

            try {
                AppControllerController.pEntregadorController = loader.load(MainApp.class.getResource("/fxml/EntregadorFXML.fxml"));
                Resize.margin(AppControllerController.pEntregadorController, 0);
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pEntregadorController);
            } catch (IOException ex) {
                LogUtils.error(ex);
            }

        } else {

            AppControllerController.appControllerController.conteudo.getChildren().clear();
            AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pEntregadorController);
        }

    }

    /**
     * Shows the tables screen. With no table controller yet it loads the FXML; once one exists,
     * the transfers controller's situacao chooses between a fresh reload and reusing the cached
     * pane.
     */
    public static void toMesa2() {

        try {
            if (AppControllerController.mesaController == null) {
                AppControllerController.pMesaController = loader.load(MainApp.class.getResource("/fxml/MesaFXML.fxml"));
                Resize.margin(AppControllerController.pMesaController, 0);
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pMesaController);
                transition(AppControllerController.appControllerController.conteudo);
            } else {
                // When situacao is 1, the cached pane is replaced by a newly loaded one and no
                // init call is made. Any other value reattaches the cached pane and calls init()
                // on the table controller. A null transferenciasController ends in the catch
                // below.
                if (MesaController.transferenciasController.situacao == 1) {
                    AppControllerController.pMesaController = loader.load(MainApp.class.getResource("/fxml/MesaFXML.fxml"));
                    Resize.margin(AppControllerController.pMesaController, 0);
                    AppControllerController.appControllerController.conteudo.getChildren().clear();
                    AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pMesaController);
                } else {
                    AppControllerController.appControllerController.conteudo.getChildren().clear();
                    AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pMesaController);
                    AppControllerController.mesaController.init();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the account search screen, loading it on first use and otherwise reattaching the
     * cached pane and calling startData() to refresh it.
     */
    public static void toLocalizarConta() {

        try {
            if (AppControllerController.localizarContaController == null) {
                AppControllerController.pLocalizaContaController = loader.load(MainApp.class.getResource("/fxml/LocalizarContaFXML.fxml"));
                Resize.margin(AppControllerController.pLocalizaContaController, 0);
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pLocalizaContaController);
            } else {
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pLocalizaContaController);
                AppControllerController.localizarContaController.startData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERRO ");
        }
        // Sits outside the try, so a garbage collection request is made on every call, after
        // success or failure.
        System.gc();
    }

    /**
     * Loads the waiter screen fresh on every call, with no caching, into the given container
     * rather than the main content pane, and passes 0 to Resize.margin for both the pane and the
     * container.
     */
    public static void toGarcom(AnchorPane conteudo) {

        try {
            AnchorPane pane;
            pane = loader.load(MainApp.class.getResource("/fxml/GarconFXML.fxml"));
            Resize.margin(pane, 0);
            conteudo.getChildren().clear();
            conteudo.getChildren().add(pane);
            Resize.margin(conteudo, 0);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERRO ");
        }

    }

    /**
     * Shows the order screen in one of two modes chosen by the static PedidoBalcaoController.tipo:
     * the value "balcao" uses pBalcaoController, and any other value uses pDeliveryController. The
     * two caches hold separate loads of the same FXML, so each mode keeps its own screen and
     * state.
     */
    public static void toBalcao(AnchorPane conteudo) {
        try {
            // Example: with tipo "balcao" and no cached counter pane, this branch loads it. A
            // later call with the same tipo finds the pane and falls to the last branch, which
            // reattaches it and calls balcaoController.init(). A null tipo throws here and is
            // caught below.
            if (AppControllerController.pBalcaoController == null && PedidoBalcaoController.tipo.equals("balcao")) {

                AppControllerController.pBalcaoController = loader.load(MainApp.class.getResource("/fxml/PedidoBalcaoFXML.fxml"));
                Resize.margin(AppControllerController.pBalcaoController, 0);
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pBalcaoController);

            } else if (AppControllerController.pDeliveryController == null && !PedidoBalcaoController.tipo.equals("balcao")) {

                AppControllerController.pDeliveryController = loader.load(MainApp.class.getResource("/fxml/PedidoBalcaoFXML.fxml"));
                Resize.margin(AppControllerController.pDeliveryController, 0);
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pDeliveryController);

            } else {

                // This branch is reached only when the pane for the current mode is already
                // cached; the inner test picks which cached pane to show and which controller's
                // init to call.
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                if (PedidoBalcaoController.tipo.equals("balcao")) {
                    AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pBalcaoController);
                    AppControllerController.balcaoController.init();
                } else {
                    AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pDeliveryController);
                    AppControllerController.DeliveryController.init();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the prepaid account screen, caching its pane on first load and reattaching it later
     * without any re-initialization.
     */
    public static void toPrePago(AnchorPane conteudo) {

        if (AppControllerController.pPrePagoController == null) {

            try {
                AppControllerController.pPrePagoController = loader.load(MainApp.class.getResource("/fxml/ContaPrePagoFXML.fxml"));
                Resize.margin(AppControllerController.pPrePagoController, 0);
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pPrePagoController);

            } catch (IOException ex) {
                Logger.getLogger(Modulo.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {

            try {
                
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pPrePagoController);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Puts the expedition screen into the caller's origem pane and links it to the calling order
     * controller through the static ExpedicaoController.balcaoController. First use loads and
     * caches the pane; later uses reuse and refresh it.
     */
    public static void toLoadExpedicao(AnchorPane origem, PedidoBalcaoController controller) {

        if (AppControllerController.pExpedicao == null) {
            System.out.println("NULO");

            try {

                AppControllerController.pExpedicao = loader.load(MainApp.class.getResource("/fxml/ExpedicaoFXML.fxml"));

                Resize.margin(AppControllerController.pExpedicao, 0);
                origem.getChildren().clear();
                origem.getChildren().add(AppControllerController.pExpedicao);
                // On this first-load path the assignment follows the FXML load, so anything the
                // expedition controller does while loading still sees the previously assigned
                // order controller.
                ExpedicaoController.balcaoController = controller;//SETA O CONTROLLER

            } catch (IOException ex) {
                ex.printStackTrace();
                Logger.getLogger(Modulo.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            // The cached pane is sized to origem's current width and height, because the same pane
            // can be placed into whichever origem the caller passes.
            AnchorPane ap = (AnchorPane) AppControllerController.pExpedicao;
            ap.setPrefSize(origem.getWidth(), origem.getHeight());
            origem.getChildren().clear();
            origem.getChildren().add(ap);
            // Refresh order on reuse: init, then carregarQuantidades, then the order controller is
            // assigned, then loadTableExpedicao(true). The table load therefore runs with the new
            // order controller already set.
            AppControllerController.expedicaoController.init();
            AppControllerController.expedicaoController.carregarQuantidades();
            ExpedicaoController.balcaoController = controller;//SETA O CONTROLLER
            AppControllerController.expedicaoController.loadTableExpedicao(true);
        }

    }

    /**
     * Shows any FXML whose root is a BorderPane or an AnchorPane as the only child of conteudo. A
     * root of any other type leaves the empty Pane created on the first line on screen. An
     * IOException goes to the caller.
     */
    public static void toDefault(AnchorPane conteudo, String fxml) throws IOException {
        Pane to = new Pane();
        if (loader.load(MainApp.class.getResource(fxml)) instanceof BorderPane) {

            to = (Pane) loader.load(MainApp.class.getResource(fxml));
        } else if (loader.load(MainApp.class.getResource(fxml)) instanceof AnchorPane) {

            to = (Pane) loader.load(MainApp.class.getResource(fxml));
        }

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Loads the given FXML and makes its root the only child of conteudo. The root must be an
     * AnchorPane, because the generic load result is cast on assignment. Every call builds a new
     * screen and controller, and load errors reach the caller.
     */
    public static void toDefaultAnchor(AnchorPane conteudo, String fxml) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource(fxml));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Comandas screen, using the fresh-load pattern of toDefaultAnchor with a fixed path.
     */
    public static void toComandas(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/ComandasFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Table management screen, using the same fresh-load pattern; nothing is kept between visits.
     */
    public static void toGerenciarMesa(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/GerenciamentoMesasFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Client screen, loaded fresh each time. A load error, including a ClassCastException from a
     * non-AnchorPane root, reaches the caller with conteudo untouched, because clear runs only
     * after the load.
     */
    public static void toCliente(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/ClienteFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Other functions screen, using the same fresh-load pattern.
     */
    public static void toFuncoes(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/OutrasFuncoesFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Client registration screen, using the same pattern; each visit creates a new controller from
     * the FXML.
     */
    public static void toCadastroCliente(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/CadastroClienteFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * CaixaConferido screen, using the same pattern.
     */
    public static void toCaixa(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/CaixaConferidoFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Transfers screen embedded in the given container, using the same pattern.
     */
    public static void toTransferencia(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/TransferenciasFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Loads the DetalhamentoConta screen under this method's name, using the same pattern.
     */
    public static void toConferenciaContas(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/DetalhamentoContaFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Card conference screen, using the same pattern.
     */
    public static void toConferenciaCartoes(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/ConferenciaCartoesFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Cash conference screen, using the same pattern.
     */
    public static void toConferenciasCaixa(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/ConferenciasCaixaFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Shows the scale screen, choosing the implementation from the tipoImplementacao key of
     * section Balancas1 in SessaoController.iniBalancas; the value is also printed to the console.
     */
    public static void toPesagem(AnchorPane conteudo) {

        try {
            AnchorPane pane;
            System.out.println("TIPO DE IMPLEMENTACAOOOOOOOOOOOOOOOO " + SessaoController.iniBalancas.get("Balancas1", "tipoImplementacao"));
            // Example: the value "1" picks the V2 screen. Any other value, including null, picks
            // BalancaFXML, because "1".equals(null) is false.
            if ("1".equals(SessaoController.iniBalancas.get("Balancas1", "tipoImplementacao"))) {

                pane = loader.load(MainApp.class.getResource("/fxml/NovaBalancaV2FXML.fxml"));
            } else {

                pane = loader.load(MainApp.class.getResource("/fxml/BalancaFXML.fxml"));
            }

            Resize.margin(pane, 0);
            conteudo.getChildren().clear();
            conteudo.getChildren().add(pane);
            Resize.margin(conteudo, 0);

        } catch (Exception e) {
            // Any failure on the chosen path, not only an I/O error, falls back to BalancaFXML. If
            // the fallback load also fails, a console message is the only report.
            e.printStackTrace();
            try {
                AnchorPane pane;
                pane = loader.load(MainApp.class.getResource("/fxml/BalancaFXML.fxml"));
                Resize.margin(pane, 0);
                conteudo.getChildren().clear();
                conteudo.getChildren().add(pane);
                Resize.margin(conteudo, 0);

            } catch (IOException ex) {
                System.out.println("O SISTEMA NÂO ESTA LOCALIZANDO O FXML BalancaFXML");
            }

        }

    }

    /**
     * Generic fresh-load switch like toDefaultAnchor, except that an IOException is swallowed with
     * no log. Because load runs before clear, a failed load leaves the container showing its
     * previous content.
     */
    public static void to(AnchorPane conteudo, String fxml) {

        try {
            AnchorPane pane;
            pane = loader.load(MainApp.class.getResource(fxml));

            Resize.margin(pane, 0);
            conteudo.getChildren().clear();
            conteudo.getChildren().add(pane);
            Resize.margin(conteudo, 0);

        } catch (IOException e) {

        }

    }

    /**
     * Combo screen, with the same silent-failure pattern as to.
     */
    public static void toCombo(AnchorPane conteudo) {

        try {
            AnchorPane pane;
            pane = loader.load(MainApp.class.getResource("/fxml/ComboFXML.fxml"));

            Resize.margin(pane, 0);
            conteudo.getChildren().clear();
            conteudo.getChildren().add(pane);
            Resize.margin(conteudo, 0);

        } catch (IOException e) {

        }

    }

    /**
     * Pizzaria screen, with the same silent-failure pattern as to.
     */
    public static void toPizzaria(AnchorPane conteudo) {

        try {
            AnchorPane pane;
            pane = loader.load(MainApp.class.getResource("/fxml/PizzariaFXML.fxml"));

            Resize.margin(pane, 0);
            conteudo.getChildren().clear();
            conteudo.getChildren().add(pane);
            Resize.margin(conteudo, 0);

        } catch (IOException e) {

        }

    }

    /**
     * Embeds the product search screen in a container; consultarProduto shows the same FXML in its
     * own window instead.
     */
    public static void toConsultarProduto(AnchorPane conteudo) throws IOException {

        AnchorPane to = loader.load(MainApp.class.getResource("/fxml/ConsultaProdutoFXML.fxml"));

        Resize.margin(to, 0);
        conteudo.getChildren().clear();
        conteudo.getChildren().add(to);
        Resize.margin(conteudo, 0);

    }

    /**
     * Opens the product search as an undecorated window-modal dialog over cenaGet's window and
     * returns without waiting for it to close. The pane is kept in pConsultarProdutoController and
     * reused when the controller field is already set.
     */
    public static void consultarProduto(Scene cenaGet) {
        try {
            Scene cena;
            Stage stage = new Stage();

            // First call: load the pane and wrap it in a new Scene. Later calls try to move the
            // pane's existing scene onto the new stage, and rebuild both the pane and the scene if
            // that throws.
            if (AppControllerController.consultaProdutoController == null) {
                AppControllerController.pConsultarProdutoController = loader.load(MainApp.class.getResource("/fxml/ConsultaProdutoFXML.fxml"));
                cena = new Scene(AppControllerController.pConsultarProdutoController);
                stage.setScene(cena);

            } else {
                try {
                    stage.setScene(AppControllerController.pConsultarProdutoController.getScene());
                } catch (Exception e) {
                    AppControllerController.pConsultarProdutoController = loader.load(MainApp.class.getResource("/fxml/ConsultaProdutoFXML.fxml"));
                    cena = new Scene(AppControllerController.pConsultarProdutoController);
                    stage.setScene(cena);
                }

                // Only on the reuse path is the search field cleared and focused, so a reopened
                // dialog starts with an empty query.
                AppControllerController.consultaProdutoController.iptPesquisa.setText("");
                AppControllerController.consultaProdutoController.iptPesquisa.requestFocus();
            }

            stage.setResizable(false);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            // cenaGet must be non-null, because its window becomes the owner that the modal dialog
            // blocks.
            stage.initOwner(cenaGet.getWindow());
            stage.show();
            // init() runs on the controller field after the window is shown, on both paths; this
            // method never assigns that field.
            AppControllerController.consultaProdutoController.init();

        } catch (IOException ex) {
        }

    }

    /**
     * Opens the product search already filled with descricao. This works because
     * consultarProduto(Scene) uses show() and returns while the dialog is open, so the text can be
     * set, focused and filtered on the live window. Any exception, such as a null controller
     * field, is logged.
     */
    public static void consultarProduto(Scene cenaGet, String descricao) {
        try {
            consultarProduto(cenaGet);
            AppControllerController.consultaProdutoController.iptPesquisa.setText(descricao);
            AppControllerController.consultaProdutoController.iptPesquisa.requestFocus();
            AppControllerController.consultaProdutoController.updateFilteredData();
            System.out.println("Abriu a pesquisa 2");
        } catch (Exception e) {
             LogUtils.error(e);
        }

    }

    /**
     * Loads the bill-closing screen fresh on every call and stores the pane in
     * pFechamentoContaController without reading it back. Every exception is printed and
     * swallowed, so the declared IOException never leaves the method.
     */
    public static void toFechamentoConta() throws IOException {

        try {
            try {

                AppControllerController.pFechamentoContaController = loader.load(MainApp.class.getResource("/fxml/FechamentoContaFXML.fxml"));

                Resize.margin(AppControllerController.pFechamentoContaController, 0);
                AppControllerController.appControllerController.conteudo.getChildren().clear();
                AppControllerController.appControllerController.conteudo.getChildren().add(AppControllerController.pFechamentoContaController);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens an undecorated fixed-size dialog, modal to w, whose FXML root must be a BorderPane,
     * and blocks until it closes. Errors while it is showing are logged; an IOException from the
     * load is swallowed without any report.
     */
    public static void novaJanela(URL url, Window w) {
        try {
            Stage stage = new Stage();

            BorderPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(w);

            try {
                stage.showAndWait();
            } catch (Exception e) {
                LogUtils.error(e);
            }

        } catch (IOException e) {

        }

    }

    /**
     * Opens the account search as an undecorated dialog at (x, y) over ws, using the pane and
     * scene cached in AppControllerController. The controller argument is only tested for null:
     * null loads the FXML and caches both pane and Scene, and anything else reuses the cached
     * Scene. Note that the size parameters are ordered h before w.
     */
    public static void abreJanelaLoaded(Object controller, URL urlFxml, Window ws, String titulo, double x, double y, double h, double w, Region r) {
        
        try {
            Stage stage = new Stage();
            AnchorPane cena = new AnchorPane();
            Scene cen;
            if (controller == null) {
                cena = loader.load(urlFxml);
                AppControllerController.pLocalizaContaController = cena;
                // Caching the Scene itself lets later calls with a non-null controller show the
                // same scene again instead of building a new one.
                cen = new Scene(cena);
                AppControllerController.sLocalizaContaController = cen;
            } else {

                cen = AppControllerController.sLocalizaContaController;

            }

            // startData() runs on the account search controller field before the window appears,
            // on both paths, so the dialog opens with refreshed data.
            AppControllerController.localizarContaController.startData();

            stage.setScene(cen);
            // titulo is concatenated with a fixed suffix, with no separator added.
            stage.setTitle(titulo + "3.3.B ");
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.setResizable(false);
            stage.setX(x);
            stage.setY(y);
            // The size is derived from the arguments as width w - 1 and height h - 62, so w = 1024
            // and h = 768 give a 1023 x 706 window.
            stage.setWidth(w - 1);
            stage.setHeight(h - 62);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.initOwner(ws);
            // When given, r is made visible just before the blocking showAndWait and hidden again
            // once the dialog closes, so it is visible only while the dialog is open; the later
            // helpers with a Region parameter follow the same pattern.
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
             LogUtils.error(e);
            // A load failure also shows a Swing error dialog in addition to the log entry.
            JOptionPane.showMessageDialog(null, "Janela não encontrada. Verifique o path do FXML!", "Erro", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * The window is maximized, not put in full-screen mode, and has no owner or modality;
     * showAndWait still blocks the caller until it closes.
     */
    public static void novaJanelaAnchorFullScreen(URL url) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.setMaximized(true);
            stage.showAndWait();
        } catch (IOException e) {
             LogUtils.error(e);
        }

    }

    /**
     * Same as novaJanelaAnchorFullScreen, except the user can resize the window.
     */
    public static void novaJanelaAnchorFullScreenResize(URL url) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(true);
            stage.setMaximized(true);
            stage.showAndWait();
        } catch (IOException e) {
             LogUtils.error(e);
        }

    }

    /**
     * Opens an undecorated fixed-size dialog, modal to s, and returns at once. A load error is
     * printed and logged; any other exception is only printed.
     */
    public static void novaJanelaAnchor(URL url, Window s) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocking variant. APPLICATION_MODAL blocks input to every other window of the application,
     * not just s, until this dialog closes.
     */
    public static void novaJanelaAnchor(URL url, Window s, Region r) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(s);
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }

    }
/**
 * Same as the three-argument blocking version, except the modality is WINDOW_MODAL, so only s and
 * its owner chain are blocked.
 */
public static void novaJanelaAnchor(URL url, Window s, Region r,double Radius) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }

    }
    /**
     * Same blocking window-modal dialog for FXML files whose root is a StackPane; a file with an
     * AnchorPane root fails the cast.
     */
    public static void novaJanelaStackPane(URL url, Window s, Region r) {
        try {
            Stage stage = new Stage();
            StackPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }

    }


    /**
     * Accepts any Parent root and shows it in a transparent stage with a transparent scene fill,
     * so only the painted content is visible. The dialog is application-modal and blocking.
     */
    public static void novaJanelaAnchorTransparent(URL url, Window s, Region r) {
        try {
            Stage stage = new Stage();

            Parent cena = loader.load(url);
            Scene cen = new Scene(cena);

            cen.setFill(Color.TRANSPARENT);

            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(s);
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
     /**
      * Transparent window with no modality, so other windows keep taking input, yet showAndWait
      * still blocks this caller. maximized is unboxed for setMaximized, so a null value throws and
      * is caught by the last handler.
      */
     public static void novaJanelaAnchorTransparent(URL url, Window s,  Boolean maximized,Boolean next) {
        try {
            Stage stage = new Stage();

            Parent cena = loader.load(url);
            Scene cen = new Scene(cena);

            cen.setFill(Color.TRANSPARENT);

            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.NONE);
            stage.setMaximized(maximized);
            stage.initOwner(s);
          
            stage.showAndWait();

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
         /**
          * Uses its own FXMLLoader instance so the controller can be read back. The controller is
          * returned only after the always-on-top transparent dialog closes, so the caller sees the
          * state it held at that moment; null on a load failure.
          */
         public static Object novaJanelaAnchorTransparentController(URL url, Window s, Region r) {
        try {
            Stage stage = new Stage();
            
            FXMLLoader loader = new FXMLLoader(url);
            AnchorPane cena = loader.load();
            Scene cen = new Scene(cena);
            cen.setFill(Color.TRANSPARENT);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.setAlwaysOnTop(true);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(s);
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }
            return loader.getController();

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
            return  null;
        } 
          
    }
         /**
          * Same as novaJanelaAnchorTransparentController, but placed at screen position (x, y),
          * window-modal to s instead of application-modal, and not forced on top.
          */
         public static Object novaJanelaAnchorTransparentControllerXY(URL url, Window s, Region r,double x,double y) {
        try {
            Stage stage = new Stage();
            
            FXMLLoader loader = new FXMLLoader(url);
            AnchorPane cena = loader.load();
            Scene cen = new Scene(cena);
            cen.setFill(Color.TRANSPARENT);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.setX(x);
            stage.setY(y);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }
            return loader.getController();

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
            return  null;
        } 
          
    }

    /**
     * Blocks until the dialog closes, then returns o unchanged. The dialog is never given o, so
     * the result is the caller's own reference, or null when the FXML fails to load.
     */
    public static Object novaJanelaAnchorWait(URL url, Window s, Object o) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            stage.showAndWait();
            return o;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Non-blocking fixed-position dialog with the same size derivation as abreJanelaLoaded: the
     * stage is 1 pixel narrower and 62 pixels shorter than width and heig.
     */
    public static void novaJanelaAnchor(URL url, Window s, double x, double y, double width, double heig) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.setX(x);
            stage.setY(y);
            stage.setWidth(width - 1);
            stage.setHeight(heig - 62);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            stage.show();
        } catch (IOException ex) {
            Logger.getLogger(Modulo.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Blocking version of the previous method that also shows r while the dialog is open.
     */
    public static void novaJanelaAnchor(URL url, Window s, double x, double y, double width, double heig, Region r) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.setX(x);
            stage.setY(y);
            stage.setWidth(width - 1);
            stage.setHeight(heig - 62);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException ex) {
            Logger.getLogger(Modulo.class.getName()).log(Level.SEVERE, null, ex);
            ex.printStackTrace();
        }

    }

    /**
     * Blocking version of the fixed-position dialog without a Region.
     */
    public static void novaJanelaAnchorWait(URL url, Window s, double x, double y, double width, double heig) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.setX(x);
            stage.setY(y);
            stage.setWidth(width - 1);
            stage.setHeight(heig - 62);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            stage.showAndWait();
        } catch (IOException ex) {
            Logger.getLogger(Modulo.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Shows an undecorated window-modal dialog and returns its controller immediately, while the
     * window is still open, so the caller can work with it; null when loading fails.
     */
    public static Object novaJanelaAnchorController(URL url, Window s) {
        try {
            Stage stage = new Stage();
            FXMLLoader loader = new FXMLLoader(url);
            AnchorPane cena = loader.load();
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);

            stage.show();
            return loader.getController();
        } catch (IOException e) {
             LogUtils.error(e);

        }
        return null;

    }
    /**
     * Decorated, resizable counterpart of novaJanelaAnchorController, also returning the
     * controller at once.
     */
    public static Object novaJanelaAnchorControllerDecorated(URL url, Window s) {
        try {
            Stage stage = new Stage();
            FXMLLoader loader = new FXMLLoader(url);
            AnchorPane cena = loader.load();
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(true);
            stage.initStyle(StageStyle.DECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);

            stage.show();
            return loader.getController();
        } catch (IOException e) {
             LogUtils.error(e);

        }
        return null;

    }

    /**
     * Decorated, resizable, window-modal dialog with the application icon; returns immediately.
     */
    public static void novaJanelaAnchorDecorated(URL url, Window s) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(true);
            stage.initStyle(StageStyle.DECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }

    }

    /**
     * Like novaJanelaAnchorDecorated(URL, Window), with resizability taken from resize. A null
     * resize throws on unboxing, which the IOException handler does not catch.
     */
    public static void novaJanelaAnchorDecoratedREsize(URL url, Window s, Boolean resize) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(resize);
            stage.initStyle(StageStyle.DECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }

    }

    /**
     * No modality is set, so the default NONE leaves the owner usable. The window is maximized
     * with default decoration, and as an owned window of s it stays above s.
     */
    public static void novaJanelaAnchorDecoratedNoModal(URL url, Window s) {

        try {

            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            stage.setScene(new Scene(cena));

            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setAlwaysOnTop(false);
            stage.initOwner(s);
            stage.setMaximized(true);
            stage.show();
        } catch (IOException ex) {
            Logger.getLogger(Modulo.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Decorated, fixed-size, blocking dialog with a title. s may be null, in which case no owner
     * is set; JavaFX treats WINDOW_MODAL without an owner as NONE.
     */
    public static void novaJanelaAnchorDecorated(URL url, Window s, Region r, String title) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setTitle(title);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(false);
            stage.initStyle(StageStyle.DECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            if (s != null) {
                stage.initOwner(s);
            }
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }

    }

    /**
     * Same as the titled version, but without a title.
     */
    public static void novaJanelaAnchorDecorated(URL url, Window s, Region r) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(false);
            stage.initStyle(StageStyle.DECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            if (s != null) {
                stage.initOwner(s);
            }
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }

    }

    /**
     * No style or modality is set, so the window is decorated and non-modal. It is maximized,
     * resizable, owned by s when s is given, and still blocks the caller until it closes.
     */
    public static void novaJanelaAnchorDecoratedMax(URL url, Window s, Region r) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);

            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(true);
            stage.setMaximized(true);
            if (s != null) {
                stage.initOwner(s);
            }
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
             LogUtils.error(e);
        }

    }
  /**
   * Undecorated, window-modal, blocking dialog whose maximized state comes from maximized; a null
   * maximized throws on unboxing and is not caught here.
   */
  public static void novaJanelaAnchorUNDecorated(URL url, Window s, Region r, Boolean maximized) {
      try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.setMaximized(maximized);
            stage.initOwner(s);
            System.out.println("R é NULO? "+(r==null));
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }
        
  }   
  /**
   * Transparent, blocking variant for StackPane roots, with no Region to show.
   */
  public static void novaJanelaAnchorUNDecoratedStack(URL url, Window s, Boolean maximized) {
      try {
            Stage stage = new Stage();

            StackPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            cen.setFill(Color.TRANSPARENT);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(false);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.setMaximized(maximized);
            stage.initOwner(s);
            
            
            
            
            stage.showAndWait();

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }
        
  }   
/**
 * When opacity is true, the stage opacity is 0, so the blocking window-modal dialog is invisible
 * while open. The caller resumes only when the window is closed.
 */
public static void novaJanelaAnchorUNDecorated(URL url, Window s, Region r, Boolean maximized, Boolean opacity) {
      try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.setMaximized(maximized);
            stage.initOwner(s);
            if(opacity){
                stage.setOpacity(0f);
            }
            
            
            System.out.println("R é NULO? "+(r==null));
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }
        
  }  
    /**
     * setResizable is called with false and later true, so the window ends up resizable. It is
     * maximized, has a minimum size of 800 x 600, is modal to every window, and show() returns
     * immediately.
     */
    public static void novaJanelaAnchorDecoratedMax(URL url, Window s) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(false);
            stage.setMinHeight(600);
            stage.setMinWidth(800);
            stage.initStyle(StageStyle.DECORATED);
            stage.setMaximized(true);
            stage.setAlwaysOnTop(false);
            stage.setResizable(true);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(s);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }

    }

    /**
     * Places a panel along the right edge of the primary screen. x is the screen's maxX minus 497,
     * so a 1920-wide screen gives x = 1423; y is 0, and the height is locked to the full screen
     * height through equal minimum, current and maximum values.
     */
    public static void novaJanelaAnchorDecoratedLeft(URL url, Window s) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            // The fade runs on the root for 3000 ms from opacity 0 to 1 and is started before the
            // stage is shown.
            FadeTransition ft = new FadeTransition(Duration.millis(3000), cena);
            ft.setFromValue(0.0);
            ft.setToValue(1.0);
            ft.play();
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(false);
            // The panel is always on top and has no modality, so it stays visible while the rest
            // of the application remains usable.
            stage.setAlwaysOnTop(true);
            Rectangle2D screenBounds = Screen.getPrimary().getBounds();
            stage.setX((screenBounds.getMaxX() - 497));
            stage.setY((0));
            stage.setMinHeight((double) screenBounds.getHeight());
            stage.setHeight((double) screenBounds.getHeight());
            stage.setMaxHeight((double) screenBounds.getHeight());
            stage.initStyle(StageStyle.UNDECORATED);
            stage.setResizable(false);
            stage.initOwner(s);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }
    }

    /**
     * Decorated, fixed-size, window-modal dialog that returns immediately; apart from resizability
     * it matches novaJanelaAnchorDecoratedResize.
     */
    public static void novaJanelaAnchorDecoratedMinimize(URL url, Window s) {
        try {
            Stage stage = new Stage();
            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(false);
            stage.initStyle(StageStyle.DECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            stage.show();
        } catch (IOException e) {
             LogUtils.error(e);
        }

    }

    /**
     * Resizable counterpart of novaJanelaAnchorDecoratedMinimize.
     */
    public static void novaJanelaAnchorDecoratedResize(URL url, Window s) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(true);
            stage.initStyle(StageStyle.DECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(s);
            stage.show();
        } catch (IOException e) {
             LogUtils.error(e);
        }

    }

    /**
     * No owner is given, so WINDOW_MODAL has no window to block and the undecorated dialog behaves
     * as modeless; show() returns at once.
     */
    public static void novaJanelaAnchor(URL url) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.show();
        } catch (IOException e) {
             LogUtils.error(e);
        }

    }
/**
 * Ownerless transparent counterpart of novaJanelaAnchor(URL), which also behaves as modeless.
 */
public static void novaJanelaAnchorTransparent(URL url) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            cen.setFill(Color.TRANSPARENT);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.show();
        } catch (IOException e) {
             LogUtils.error(e);
        }

    }
/**
 * Uses its own loader and accepts any Parent root. The maximized transparent dialog is
 * application-modal, so it blocks all other windows and the caller until it closes. Load failures
 * are only printed.
 */
public static void novaJanelaAnchorTransparent2(URL url) {
    try {
       
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(url);
        Parent cena = loader.load();
        
        
        Stage dialogStage = new Stage();
        dialogStage.initStyle(StageStyle.TRANSPARENT);
        dialogStage.initModality(Modality.APPLICATION_MODAL);
     
       
        Scene scene = new Scene(cena);
        scene.setFill(Color.TRANSPARENT);
        dialogStage.setScene(scene);
        dialogStage.setMaximized(true);
        
        dialogStage.showAndWait();

     
        
    } catch (IOException e) {
        
        e.printStackTrace();
      
       
    }
}
    /**
     * Transparent, blocking, window-modal dialog that can be maximized, with r shown while it is
     * open.
     */
    public static void novaJanelaAnchorUNDecoratedTransparent(URL url, Window s, Region r, Boolean maximized) {
      try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            cen.setFill(Color.TRANSPARENT);
            stage.setScene(cen);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setResizable(false);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.setMaximized(maximized);
            stage.initOwner(s);
            System.out.println("R é NULO? "+(r==null));
            if (r != null) {
                r.setVisible(true);
            }
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }
        
  }
    /**
     * Ownerless undecorated dialog that blocks the caller; without an owner, WINDOW_MODAL leaves
     * other windows usable.
     */
    public static void novaJanelaAnchorWait(URL url) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.showAndWait();
        } catch (IOException e) {
             LogUtils.error(e);
        }

    }
    /**
     * The second setResizable call overrides the first, so the window is resizable exactly when
     * maximized is true. It has a fixed title, default decoration and no owner, and it blocks the
     * caller.
     */
    public static void novaJanelaAnchorWait(URL url,Boolean maximized) {
        try {
            Stage stage = new Stage();

            AnchorPane cena = loader.load(url);
            Scene cen = new Scene(cena);
            stage.setScene(cen);
            stage.setResizable(false);
            stage.setResizable(maximized);
            stage.setMaximized(maximized);
            stage.setTitle("Pedidos Agendados");
            stage.initModality(Modality.WINDOW_MODAL);
            stage.showAndWait();
        } catch (IOException e) {
             LogUtils.error(e);
        }

    }

    /**
     * Closes the scene's window after fading out the first child of its root over 200 ms. The
     * close happens in the animation's finish handler, so this returns before the window is gone.
     * The window must be a Stage and the root must have at least one child; otherwise the
     * exception is logged and the window stays open.
     */
    public static void fecharJanela(Scene cena) {
        try {
            Stage s = (Stage) cena.getWindow();
            FadeTransition faIn = new FadeTransition();
            faIn.setDuration(Duration.millis(200));
            faIn.setNode(cena.getRoot().getChildrenUnmodifiable().get(0));
            faIn.setFromValue(1.0);
            faIn.setToValue(0);
            faIn.setOnFinished(event -> {
                s.close();
            });
            faIn.play();
        } catch (Exception e) {
            e.printStackTrace();
             LogUtils.error(e);
        }

    }

    /**
     * Hides r and closes the window at once, with no animation. r must not be null: r.setVisible
     * runs before close, so a NullPointerException there is caught and the window stays open.
     */
    public static void fecharJanela(Scene cena , Region r) {
        try {
            Stage s=(Stage) cena.getWindow();
            r.setVisible(false);
            s.close();
        } catch (Exception e) {
             LogUtils.error(e);
        }  
    }
    
    /**
     * Window-based counterpart of fecharJanela(Scene) with a 400 ms fade; the same rules on the
     * Stage type and a non-empty root apply.
     */
    public static void fecharJanela(Window w) {
         
        try {
            Stage s=(Stage) w;
            Scene cena=s.getScene();
            FadeTransition faIn = new FadeTransition();
            faIn.setDuration(Duration.millis(400));
            faIn.setNode(cena.getRoot().getChildrenUnmodifiable().get(0));
            faIn.setFromValue(1.0);
            faIn.setToValue(0);
            faIn.setOnFinished(event->{s.close();});
 
            faIn.play();
        } catch (Exception e) {
             LogUtils.error(e);
        }  
    }
    /**
     * Shows the DadosInformadosNfce form as a maximized, transparent, application-modal dialog.
     * After the dialog closes it returns the map held by the controller, or null when loading
     * fails.
     */
    public Map abrirJanelaDadosNFCE(Window w) {
        Map m = null;
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/DadosInformadosNfceFXML.fxml"));
            AnchorPane page = (AnchorPane) loader.load();
            Stage dialogStage = new Stage();
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initStyle(StageStyle.TRANSPARENT);

            Scene scene = new Scene(page);
            scene.setFill(Color.TRANSPARENT);
            dialogStage.setScene(scene);
            if (w != null) {
                dialogStage.initOwner(w);
            }
            DadosInformadosNfceController controller = (DadosInformadosNfceController) loader.getController();
            // The stage is handed to the controller before showAndWait blocks, so the controller
            // holds it for the whole time the dialog is open.
            controller.setS(dialogStage);
            dialogStage.setMaximized(true);
            dialogStage.showAndWait();
            return controller.getM();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Opens the cash payment dialog for a bill and blocks until it closes. The payment screen has
     * one cached controller, so this payment's context is passed through that controller's static
     * fields before the window opens.
     */
    public static void receberDinheiro(FechamentoContaController fc, Forma_quitacao fq, Mesa mesa, Pedido pedido, Window w, Region r) {
        try {

            Stage stage = new Stage();
            AnchorPane cena = null;
            // With no cash controller cached, the FXML is loaded; otherwise the pane cached in
            // telaRecebimentoDinheiro is reused and its existing scene is moved onto the new
            // stage.
            if (AppControllerController.controllerRecebimentoDinheiro == null) {
                cena = loader.load(MainApp.class.getResource("/fxml/CaixaRecebimentoFXML.fxml"));
            } else {
                cena = AppControllerController.telaRecebimentoDinheiro;
            }
            Scene cen = cena.getScene();
            stage.setScene(cen);
            stage.setResizable(false);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(w);
            if (r != null) {
                r.setVisible(true);
            }
            // The bill controller, payment method, table and order are assigned before init() and
            // showAndWait, so the shared controller is set up for this payment before it is
            // displayed.
            CaixaRecebimentoController.fechamentoContaController = fc;
            CaixaRecebimentoController.f = fq;
            CaixaRecebimentoController.mesaReceber = mesa;
            CaixaRecebimentoController.pedido = pedido;
            AppControllerController.controllerRecebimentoDinheiro.init();
            stage.showAndWait();
            if (r != null) {
                r.setVisible(false);
            }

        } catch (IOException e) {
            e.printStackTrace();
             LogUtils.error(e);
        }

    }

    /**
     * Opens the client search as an undecorated application-modal dialog. After it closes, the
     * method returns the controller's getResultado(), or null when the FXML fails to load.
     */
    public static Cliente consultarCliente() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/ConsultaClienteFXML.fxml"));
            AnchorPane page = (AnchorPane) loader.load();
            Stage dialogStage = new Stage();
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initStyle(StageStyle.UNDECORATED);
            Scene scene = new Scene(page);
            dialogStage.setScene(scene);
            ConsultaClienteController controller = loader.getController();
            dialogStage.showAndWait();
            return controller.getResultado();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }
 /**
  * Same blocking lookup pattern as consultarCliente, for the chart of accounts.
  */
 public static Plano_contas consultarPlanosConta() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/ConsultaPlanoContas.fxml"));
            AnchorPane page = (AnchorPane) loader.load();
            Stage dialogStage = new Stage();
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initStyle(StageStyle.UNDECORATED);
            Scene scene = new Scene(page);
            dialogStage.setScene(scene);
            ConsultaPlanoContasController controller = loader.getController();
            dialogStage.showAndWait();
            return controller.getResultado();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Opens the self-checkout screen in full-screen mode with no owner or modality, brings it to
     * the front and keeps it on top; the always-on-top flag is set after show().
     */
    public static void AbreModuloAutoAtendimento() {
        try {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/selfcheckout/SelfCheckout.fxml"));
            AnchorPane page = (AnchorPane) loader.load();
            Stage dialogStage = new Stage();
            dialogStage.setFullScreen(true);

            Scene scene = new Scene(page);

            dialogStage.setScene(scene);

            dialogStage.show();
            dialogStage.toFront();
            dialogStage.setAlwaysOnTop(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the order history in the same full-screen, on-top way, but undecorated and
     * application-modal, so other windows take no input while it is open; show() still returns at
     * once.
     */
    public static void AbreModuloAutoAtendimentoHistorico() {
        try {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/selfcheckout/Orders.fxml"));
            AnchorPane page = (AnchorPane) loader.load();
            Stage dialogStage = new Stage();
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initStyle(StageStyle.UNDECORATED);
            dialogStage.setFullScreen(true);

            Scene scene = new Scene(page);

            dialogStage.setScene(scene);

            dialogStage.show();
            dialogStage.toFront();
            dialogStage.setAlwaysOnTop(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the on-screen keyboard as an application-modal strip near the bottom of the primary
     * screen and records in SessaoController.keyboardIsOpen that it is open.
     */
    public static void openKeyBoard() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/selfcheckout/components/Keyboard.fxml"));
            AnchorPane page = loader.load();

            // The pane is fixed to the full screen width while the stage is 150 pixels narrower;
            // on a 1920-wide screen the pane is 1920 pixels wide and the stage 1770.
            page.setPrefWidth(Screen.getPrimary().getBounds().getWidth());
            page.setMinWidth(Screen.getPrimary().getBounds().getWidth());
            page.setMaxWidth(Screen.getPrimary().getBounds().getWidth());

            Stage dialogStage = new Stage();
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initStyle(StageStyle.UNDECORATED);
            dialogStage.setFullScreen(false);
            dialogStage.setWidth(Screen.getPrimary().getBounds().getWidth() - 150);
            Scene scene = new Scene(page);

            dialogStage.setScene(scene);

            // The top edge is placed 335 pixels above the bottom of the screen, so y = 745 on a
            // 1080-high screen.
            dialogStage.setY(Screen.getPrimary().getBounds().getHeight() - 335);
            dialogStage.toFront();
            dialogStage.show();

            dialogStage.onCloseRequestProperty().addListener((observable, oldValue, newValue) -> SessaoController.keyboardIsOpen = false);
            // The flag is set only after show() succeeds; if loading fails, it keeps its previous
            // value.
            SessaoController.keyboardIsOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Instance method that shows the GarcomProductNotIntegrated dialog for produtoError,
     * application-modal and blocking. The controller receives the value through load() before the
     * dialog is displayed.
     */
    public void openWindowError(String produtoError) {
        System.out.println("OPEN WINDOWS "+produtoError);
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/GarcomProductNotIntegrated.fxml"));
            AnchorPane page = (AnchorPane) loader.load();
            Stage dialogStage = new Stage();
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initStyle(StageStyle.UNDECORATED);

            Scene scene = new Scene(page);
            dialogStage.setScene(scene);

            GarcomProductNotIntegrated controller = loader.getController();
            controller.load(produtoError);

            dialogStage.toFront();
            // The home screen's region is visible only while the dialog is open. A null
            // SessaoController.homeController throws here, after the dialog is built but before it
            // is shown, and the exception is caught below.
            SessaoController.homeController.region.setVisible(true);
            dialogStage.showAndWait();
            SessaoController.homeController.region.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    
    /**
     * Shows the ShipayRefund dialog for the given PIX receipt and returns the controller's
     * getRetorno() once it closes. Any exception, including a load failure, yields false, which
     * estornarPix treats as a refund that could not be completed.
     */
    public static Boolean confirmarEstorno(Pedido_recebimento_pix orderId) {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/ShipayRefund.fxml"));
            AnchorPane page = (AnchorPane) loader.load();
            Stage dialogStage = new Stage();
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initStyle(StageStyle.UNDECORATED);

            Scene scene = new Scene(page);
            dialogStage.setScene(scene);

            final ShipayRefundController controller = loader.getController();
            controller.load(orderId);

            dialogStage.toFront();
           
            dialogStage.showAndWait();
            return controller.getRetorno();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    
    /**
     * Refunds a receipt's PIX order through SessaoController.shipayService. It returns false in
     * only two cases: the PIX service is missing, or the confirmation dialog returns false. Every
     * other completed path, including a receipt with no PIX order id, returns true.
     */
    public static boolean estornarPix(Pedido_recebimento per) {
        //get pix
        if (per.getOrder_id_pix() != null) {
            // The stored PIX row is looked up by order id, with each single quote doubled inside
            // the SQL literal, so ab'c becomes ab''c.
            final Pedido_recebimento_pix prp = SessaoController.defaultDao.pedidoRecebimentoPixService.getByIDCustomQuery("Select * from pedido_recebimento_pix where order_id = '" + String.valueOf(per.getOrder_id_pix()).replace("'", "''") + "'", new Pedido_recebimento_pix());
            //verificar se pix ta autheticado
            if(SessaoController.shipayService==null){
                // Without an authenticated PIX service nothing is sent: the user is alerted and
                // false is returned.
                MetreMessage.dialogAlert("Não é possível estornar pois o sistema não está autenticado no PIX!",null,null);
                return false;
            }
            
            
          
             
              // The refund request is sent only when the stored row has no JSON; when JSON is
              // present, the method goes straight to returning true.
              if(prp.getJson()==null){
                //fazer estorno 
                
                ShypayRefund retorno=SessaoController.shipayService.OrderEstorno(SessaoController.caixaCorrente.getTerminal(), per);
            
                // Codes 200 and 422 are both handled, and the returned status is written to the
                // row before anything else. Example: code 422 with status refund_pending updates
                // the row and then opens the confirmation dialog; if the dialog returns false, a
                // warning is shown and false is returned. Any other code leaves the row untouched.
                if(retorno.getCode().equals(200)||retorno.getCode().equals(422)){
                    System.out.println("Order estornado");
                    SessaoController.defaultDao.pedidoRecebimentoPixService.CustomMerge("update pedido_recebimento_pix set status = '"+String.valueOf(retorno.getStatus()).replace("'", "''")+"' where order_id = '" + String.valueOf(per.getOrder_id_pix()).replace("'", "''") + "'");
                    // Only refund_pending, compared ignoring case, needs the confirmation dialog;
                    // any other status falls through to return true.
                    if(retorno.getStatus().equalsIgnoreCase("refund_pending")){
                       if(!confirmarEstorno(prp)){
                           SessaoController.windowsMensagens.warn("Atenção","Não foi possível estornar o PIX!");
                           return false;
                       }else{
                          return true;
                       } 
                    }
                    
                    
                 }
                    
             }
            
            
        }
      
         // Reached for receipts without a PIX order id, rows that already have JSON, codes other
         // than 200 and 422, and statuses other than refund_pending.
         return true;
    }
     

    
}
