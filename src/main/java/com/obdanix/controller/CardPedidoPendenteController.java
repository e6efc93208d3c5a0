/*
 * Shows one pending order as a card: `load` stores the `Pedido` and queues `updateUI` on the
 * JavaFX thread, which fills the labels and picks an origin logo through a fixed chain of helpers.
 * The helpers share the `pedido` field and some of them write the same labels, so their call order
 * in `updateUI` decides the final text. Logos come either from classpath resources or, for stores
 * of the POP integrations, from a file path held by `IntegracoesServices`.
 */
package com.obdanix.controller;

import com.rallato.integracao.IntegracaoPopPedidosService;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.model.Pedido;

import java.math.BigDecimal;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

public class CardPedidoPendenteController implements Initializable {

    @FXML
    private Label id;
    @FXML
    private Label tempo;
    @FXML
    private Label nome;
    @FXML
    private Label endereco;
    @FXML
    private Label tipo;
    @FXML
    private Label entreguePor;
    @FXML
    private ImageView image;
    @FXML
    private VBox entregaOrigem;

    /**
     * Set only by `load`; every helper reads it and assumes it is non-null.
     */
    public Pedido pedido;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    /**
     * A null order is ignored, leaving the card as it was; otherwise the UI update runs later on
     * the FX thread, so callers on other threads can use this.
     */
    public void load(Pedido pedido) {
        if (pedido == null) return;
        this.pedido = pedido;
        Platform.runLater(this::updateUI);
    }

    /**
     * Order matters: `updateOrderTypeDetails` runs after `updateDeliveryDetails` and overwrites
     * its text. For example, a pickup order of type INDOOR with a scheduling date ends with
     * endereco "Entregar na <mesa>" and tipo "Agendado".
     */
    private void updateUI() {
        updateIdentifiers();
        updateDeliveryDetails();
        updateOrderTypeDetails();
        updateDeliveryPersonDetails();
        updateImageBasedOnOrigin();
    }

    private void updateIdentifiers() {
        id.setText("#" + pedido.getId_pedido().toString());
        tempo.setText(calcTime(pedido));
        nome.setText(pedido.getNome());
    }

    private void updateDeliveryDetails() {
        if (pedido.getRetirada()) {
            setLocalPickupDetails();
        } else {
            setDeliveryAddressDetails();
        }
    }

    private void setLocalPickupDetails() {
        this.endereco.setText("Retirada Local");
        this.tipo.setText("Retirada");
    }

    private void setDeliveryAddressDetails() {
        String address = String.format("%s, %s\n%s - %s", pedido.getLogradouro_entrega(), pedido.getNumero_entrega(), pedido.getBairro_entrega(), pedido.getCidade_entrega());
        this.endereco.setText(address);
        this.tipo.setText("Entrega");
    }

    private void updateOrderTypeDetails() {
        if (pedido.getOrdertype() != null && pedido.getOrdertype().equalsIgnoreCase("INDOOR")) {
            this.endereco.setText("Entregar na " + pedido.getNumeromesa());
            this.tipo.setText("Na Mesa");
        }
        if (pedido.getDt_agendamento() != null) {
            this.tipo.setText("Agendado");
        }
    }

    /**
     * With no deliverer, the label is taken out of its VBox so it leaves no blank line.
     */
    private void updateDeliveryPersonDetails() {
        if (pedido.getDeliveredby() == null || pedido.getDeliveredby().isEmpty()) {
            this.entregaOrigem.getChildren().remove(entreguePor);
        }
    }

    private void updateImageBasedOnOrigin() {
        if (isPopPedidosOrigin()) {
            updateImageForPopPedidos();
        } else if ("DELIVERY_DIRETO".equalsIgnoreCase(pedido.getOrigem())) {
            this.image.setImage(loadImage("/imagens/Delivery-Direto.png", false));
        } else if ("ANOTAAI".equalsIgnoreCase(pedido.getOrigem())) {
            this.image.setImage(loadImage("/imagens/anota-ai.png", false));
        } else {
            this.image.setImage(loadImage("/imagens/mobile.png", false));
        }
    }

    /**
     * The first check ignores case, but `contains("POP")` is case-sensitive: "poppedidos" and
     * "XPOPX" match, "pop-x" does not.
     */
    private boolean isPopPedidosOrigin() {
        return pedido.getOrigem() != null && (pedido.getOrigem().equalsIgnoreCase("POPPEDIDOS") || pedido.getOrigem().contains("POP"));
    }

    /**
     * A non-null but empty deliverer still goes to the store lookup; any exception there falls
     * back to the generic POP logo.
     */
    private void updateImageForPopPedidos() {
        if (pedido.getDeliveredby() != null) {
            try {
                updateImageBasedOnStore();
            } catch (Exception e) {
                e.printStackTrace();
                image.setImage(loadImage("/imagens/POP.png", false));
            }
        } else {
            image.setImage(loadImage("/imagens/POP.png", false));
        }
    }

    /**
     * Matches the deliverer name, ignoring case, against the main POP store first and then the
     * first matching dark-kitchen store. If neither matches, the image is left as it was.
     */
    private void updateImageBasedOnStore() {
        String loja = pedido.getDeliveredby();
        System.out.println("LOJA " + loja);
        if (IntegracoesServices.pop.currentCompany.equalsIgnoreCase(loja)) {
            image.setImage(loadImage(IntegracoesServices.pop.logo, true));
        } else {
            Optional<IntegracaoPopPedidosService> opt = IntegracoesServices.popDarkKitchen.stream()
                    .filter(px -> px.currentCompany.equalsIgnoreCase(loja))
                    .findFirst();
            if (opt.isPresent()) {
                image.setImage(loadImage(opt.get().logo, true));
            }
        }
    }

    /**
     * `local` true means a filesystem path read through a "file:" URL; false means a classpath
     * resource. Both load at 48x48, keeping the aspect ratio and smoothing.
     */
    private Image loadImage(String imagePath, Boolean local) { 
        if(local) return new Image("file:" +  imagePath, 48, 48, true, true);
        return new Image(getClass().getResourceAsStream(imagePath), 48, 48, true, true);
    }

    @FXML
    private void select(MouseEvent event) {
    }

    /**
     * Elapsed time is counted from the opening date to now and truncated to whole minutes, e.g.
     * opened 90 seconds ago gives "Há 1 minuto(s)!".
     */
    private String calcTime(Pedido pedido) {
        Instant start = Instant.now();
        Instant end = pedido.getDt_abertura().toInstant();
        java.time.Duration timeElapsed = java.time.Duration.between(end, start);
        return "Há " + new BigDecimal((timeElapsed.toMinutes())).intValue() +" minuto(s)!";
    }

}
