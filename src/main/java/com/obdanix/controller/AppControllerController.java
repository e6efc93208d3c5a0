/*
 * Builds the main application screen: when FXMLLoader initializes this controller, it reads the
 * terminal type from SessaoController.parametrosLocais, loads the matching FXML file into the
 * conteudo pane and passes both the pane and the loaded root to Resize.margin. The class also
 * keeps public static fields that pair many controllers with their loaded Parent roots, so other
 * classes can reach screens through this class instead of through an instance. The initialize
 * method sets appControllerController to the current instance and fills only the one Parent field
 * that matches the chosen branch. SessaoController.parametrosLocais must be set before this FXML
 * is loaded.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.controller.external.EntregadorController;
import com.obdanix.controller.recebimento.CaixaRecebimentoController;
import com.obdanix.paf.util.Resize;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.view.RecebimentoClienteView;

import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.CacheHint;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;

public class AppControllerController implements Initializable {

    @FXML
    public AnchorPane conteudo;
    /**
     * These fields are shared by the whole class, so loading this controller again overwrites what
     * every other class sees through them; the shown initialize assigns none of the
     * controller-typed fields.
     */
    public static HomeController homeController;
    public static Parent pHomeController;

    public static AutoatendimentoFXMLController autoatendimentoController;
    public static Parent pAutoAtendimentoController;
    public static PedidoBalcaoController balcaoController;
    public static Parent pBalcaoController;
    public static ContaPrePagoController prePagoController;
    public static Parent pPrePagoController;
    public static PedidoBalcaoController DeliveryController;
    public static Parent pDeliveryController;
    public static CaixaConferidoController caixaConferidoController;
    public static Parent pCaixaConferidoController;
    public static ExpedicaoController expedicaoController;
    public static Parent pExpedicao;

    public static ExpedicaoEntregadoresController expedicaoEntregadoresController;
    public static Parent pExpedicaoController;

    public static MesaController mesaController;
    public static Parent pMesaController;
    public static SplashController splashController;
    public static LoginController loginController;
    public static GarconController garcomController;
    public static Parent pGarcomController;
    public static EntregadorController entregadorController;
    public static Parent pEntregadorController;
    /**
     * The initialize method never assigns this field; the CHECKOUT_FICHAS branch stores its root
     * in pEntregadorController instead.
     */
    public static Parent pCheckoutEntregador;

    public static FormasRecebimentoController formasRecebimentoController;
    public static RecebimentoClienteController recebimentoClienteController;
    public static LocalizarContaController localizarContaController;
    public static Parent pLocalizaContaController;
    public static Scene sLocalizaContaController;
    public static FechamentoContaController fechamentoContaController;
    public static Parent pFechamentoContaController;
    public static PedidoBalcaoController balcaoContaController;
    public static Parent pbalcaoController;
    public static AdiantamentoFuncionarioController adiantamentoFuncionarioController;
    public static Parent pAdiantamentoFuncionarioController;
    public static ConsultaProdutoController consultaProdutoController;
    public static Parent pConsultarProdutoController;

    public static RecebimentoClienteView recebimentoClienteView;

    public static NotaSerieDController notaSerieDController;

    public static ImportarNFCEController importarNFCEController;
    public static ClienteController clienteController;
    public static MenuFiscaController menuFiscaController;
    public static Parent pMenuFiscalController;

    /**
     * Holds the most recently initialized instance, which gives other classes static access to its
     * conteudo pane.
     */
    public static AppControllerController appControllerController;

    public static HashMap gruposAtendimento;

    public static CaixaRecebimentoController controllerRecebimentoDinheiro;
    public static AnchorPane telaRecebimentoDinheiro;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Assigned before any FXML is loaded, so controllers that initialize during
        // FXMLLoader.load below can already read it, and it stays set even if the load fails.
        appControllerController = this;
        // Bitmap caching with the SPEED hint lets JavaFX redraw transformed content faster, at
        // some cost in visual quality.
        conteudo.setCache(true);
        conteudo.setCacheHint(CacheHint.SPEED);
        conteudo.setCacheShape(true);
        try {
            Parent p;
            // Compares the enum's toString with the configured string, so the stored value must
            // match the constant name exactly; a null or unknown value reaches the final else and
            // loads EntregadorFXML, while a null parametrosLocais throws here and lands in the
            // catch.
            if (TipoTerminal.TERMINAL.toString().equals(SessaoController.parametrosLocais.getTipoECF())) {
                p = FXMLLoader.load(getClass().getResource("/fxml/MesaFXML.fxml"));
                conteudo.getChildren().add(p);
                pMesaController = p;
                pMesaController.setCache(true);
                pMesaController.setCacheHint(CacheHint.SPEED);
            } else if (TipoTerminal.CAIXA.toString().equals(SessaoController.parametrosLocais.getTipoECF())) {
                p = FXMLLoader.load(getClass().getResource("/fxml/HomeApp.fxml"));
                conteudo.getChildren().add(p);
                pHomeController = p;
                pHomeController.setCache(true);
                pHomeController.setCacheHint(CacheHint.SPEED);
            } else if (TipoTerminal.TOTEN.toString().equals(SessaoController.parametrosLocais.getTipoECF())) {
                p = FXMLLoader.load(getClass().getResource("/fxml/AutoatendimentoFXML.fxml"));
                conteudo.getChildren().add(p);
                pAutoAtendimentoController = p;
                pAutoAtendimentoController.setCache(true);
                pAutoAtendimentoController.setCacheHint(CacheHint.SPEED);
            } else if (TipoTerminal.CHECKOUT_FICHAS.toString().equals(SessaoController.parametrosLocais.getTipoECF())) {
                p = FXMLLoader.load(getClass().getResource("/fxml/CheckoutFichasFXML.fxml"));
                conteudo.getChildren().add(p);
                // Three branches store their root in this same field: CHECKOUT_FICHAS,
                // AUTOPAGAMENTO and the default branch. Code that reads pEntregadorController
                // therefore gets whichever of the three screens was loaded.
                pEntregadorController = p;
                pEntregadorController.setCache(true);
                pEntregadorController.setCacheHint(CacheHint.SPEED);
            } else if (TipoTerminal.AUTOPAGAMENTO.toString().equals(SessaoController.parametrosLocais.getTipoECF())) {
                p = FXMLLoader.load(getClass().getResource("/fxml/kiosk/Home.fxml"));
                conteudo.getChildren().add(p);
                pEntregadorController = p;
                pEntregadorController.setCache(true);
                pEntregadorController.setCacheHint(CacheHint.SPEED);
            } else {
                p = FXMLLoader.load(getClass().getResource("/fxml/EntregadorFXML.fxml"));
                conteudo.getChildren().add(p);
                pEntregadorController = p;
                pEntregadorController.setCache(true);
                pEntregadorController.setCacheHint(CacheHint.SPEED);
            }
            // Runs only after one of the branches has loaded p; if a load throws, both calls are
            // skipped.
            Resize.margin(conteudo, 0.0);
            Resize.margin(p, 0.0);
        } catch (Exception e) {
            // Any failure, such as a missing resource or an error in a nested controller, is only
            // logged, so the pane can stay empty while the application keeps running.
            LogUtils.error(e);
        }
    }
}
