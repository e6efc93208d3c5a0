package com.rallato.session;

import com.obdanix.ECF.model.Grupo_auto_atendimento;
import com.obdanix.ECF.model.Grupo_montagem_produto;
import com.rallato.controllers.Choice;
import com.rallato.controllers.SelfCheckout;
import com.rallato.controllers.StatusController;
import com.rallato.controllers.components.CardMount;
import com.rallato.controllers.components.Cart;
import com.rallato.controllers.components.Identification;
import com.rallato.controllers.components.NameClient;
import com.rallato.controllers.components.Packing;
import com.rallato.controllers.components.Payment;
import com.rallato.controllers.components.Thanks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * State shared by the self-checkout screens: each controller registers itself here when loaded,
 * together with the current selections, the idle-time counter and caches of loaded nodes and
 * queried rows, keyed by id, so a screen is built and a query run only once per session.
 */
public class SessionControllers {

    public static SelfCheckout selfCheckoutController;
    public static StatusController statusController;
    public static Cart cartController;
    public static Payment paymentController;
    public static Choice choiceController;
    public static Thanks thanksController;
    public static CardMount cardMountController;
    public static NameClient nameClientController;
    public static Identification identificationController;
    public static Packing packingController;

    public static Stage mainWindow;
    /**
     * The idle-counter thread started by StatusController.
     */
    public static Thread threadUse;

    /**
     * Seconds without use; the session is reset at 90.
     */
    public static IntegerProperty timeWithoutUse = new SimpleIntegerProperty(0);
    /**
     * While true the idle counter stays at zero, so a TEF payment is never reset midway.
     */
    public static boolean controllerTef = false;
    /**
     * Set when a TEF payment starts being recorded.
     */
    public static BooleanProperty receiving = new SimpleBooleanProperty(false);

    public static List<Grupo_auto_atendimento> gruposAutoAtendimento = new ArrayList<>();
    public static ObjectProperty<Grupo_auto_atendimento> groupSelected = new SimpleObjectProperty<>();
    public static ObjectProperty<Grupo_montagem_produto> mountSelected = new SimpleObjectProperty<>();

    public static Map<String, List<HBox>> productsByCategory = new HashMap<>();
    public static Map<String, Object> gruposMontagem = new HashMap<>();
    public static Map<String, Object> grupos = new HashMap<>();
    public static Map<String, Object> itensMontagem = new HashMap<>();
    public static Map<String, Object> steps = new HashMap<>();
    public static Map<String, Object> stepsControllers = new HashMap<>();
    public static Map<String, Object> cardQuantity = new HashMap<>();
    public static Map<String, Object> thanks = new HashMap<>();
}
