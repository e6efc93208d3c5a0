/*
 * One row of the cart list for a Pedido_item. Loading the FXML runs initialize, which defers its
 * work with runLater. This lets Cart call setValue first, which stores the item, its product and
 * the owning Cart. The deferred block then fills the texts, image, subtitle and quantity controls.
 * add and sub change the item's quantity and total in place and write it back into
 * SessionCart.cartItens at the index found by hash, which fires Cart's total listener.
 */
package com.rallato.controllers.components;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXButton;
import com.rallato.controllers.util.SelfCheckoutUtil;
import com.rallato.session.SessionCart;
import com.rallato.session.SessionControllers;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.commons.io.IOUtils;

public class CartItem implements Initializable {

    @FXML
    private AnchorPane card;
    private Produto produto;
    @FXML private Text total;
    @FXML private Text title;
    @FXML private Text subtitle;
    @FXML private Label quanitity;
    @FXML private JFXButton btnMinus;
    @FXML private JFXButton btnPlus;
    @FXML private ImageView image;
    @FXML private VBox sizeH;
    @FXML private HBox cardActions;
    @FXML private FontAwesomeIconView iconMinus;

    private ObjectProperty<Pedido_item> pi = new SimpleObjectProperty<>();
    public Cart controllerParent;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        Platform.runLater(() -> {
            // If setValue was never called, produto is null and the row stays blank.
            if (produto != null) {
                total.setText(OUtils.formataParaMoeda(pi.get().getTotal()));
                title.setText(produto.getDescricao());
                // Images come from the SessionCart.images cache, keyed by the product id as a
                // string; without an entry the view keeps its FXML image but is still rounded.
                if (SessionCart.images.get(pi.get().getId_produto().toString()) != null)
                    image.setImage((Image) SessionCart.images.get(pi.get().getId_produto().toString()));
                SelfCheckoutUtil.RoundImageView(image);

                StringBuilder sub = new StringBuilder();
                // getSabores_pizza holds a JSON list of Pedido_item, and each entry becomes a line
                // such as "2 x name", with the quantity truncated to an integer.
                if (pi.get().getSabores_pizza() != null) {
                    List<Pedido_item> compls = new Gson().fromJson(pi.get().getSabores_pizza(),
                            new TypeToken<List<Pedido_item>>(){}.getType());
                    for (Pedido_item pi : compls) {
                        sub.append(pi.getQuantidade().intValue()).append(" x ").append(pi.getProduto()).append("\n");
                    }
                }

                if (pi.get().getMensagem() != null) {
                    sub.append(pi.get().getMensagem());
                }

                if (!sub.toString().isEmpty()) {
                    subtitle.setText(sub.toString());
                } else {
                    // An empty subtitle is removed from sizeH so it takes no space in the card.
                    sizeH.getChildren().remove(subtitle);
                }

                resize();

                if (pi.get().getBalanca()) {
                    // Weighed quantities are truncated to three decimals, for example 0.4567 shows
                    // as "0.456 KG", and the plus button is removed because a weight is not
                    // stepped.
                    quanitity.setText(pi.get().getQuantidade().setScale(3, RoundingMode.DOWN) + " KG");
                    cardActions.getChildren().remove(btnPlus);
                } else {
                    quanitity.setText(pi.get().getQuantidade().intValue() + "");
                }

                // BigDecimal.equals compares scale too, so a quantity of 1.000 matches neither
                // branch and keeps the FXML glyph.
                if (pi.get().getQuantidade().equals(BigDecimal.ONE)) {
                    iconMinus.setGlyphName("TRASH");
                } else if (pi.get().getQuantidade().doubleValue() > BigDecimal.ONE.doubleValue()) {
                    iconMinus.setGlyphName("MINUS");
                }
            }
        });
    }


    /**
     * Cards with 5 to 13 subtitle lines grow by 15 px per line beyond four, based on the card's
     * current layout height; for example, 7 lines add 45 px. Other line counts leave the height
     * unchanged.
     */
    private void resize() {
        try {
            List<String> lines = IOUtils.readLines(new StringReader(subtitle.getText()));
            if (lines.size() == 5) card.setPrefHeight(card.getHeight() + 15);
            if (lines.size() == 6) card.setPrefHeight(card.getHeight() + 30);
            if (lines.size() == 7) card.setPrefHeight(card.getHeight() + 45);
            if (lines.size() == 8) card.setPrefHeight(card.getHeight() + 60);
            if (lines.size() == 9) card.setPrefHeight(card.getHeight() + 75);
            if (lines.size() == 10) card.setPrefHeight(card.getHeight() + 90);
            if (lines.size() == 11) card.setPrefHeight(card.getHeight() + 105);
            if (lines.size() == 12) card.setPrefHeight(card.getHeight() + 120);
            if (lines.size() == 13) card.setPrefHeight(card.getHeight() + 135);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @FXML
    private void sub(ActionEvent evt) {
        SessionControllers.timeWithoutUse.set(0);
        // compareTo ignores scale, so 1 and 1.00 both count as one. At one, or for any weighed
        // item, the minus button removes the whole entry instead of decrementing.
        if (pi.get().getQuantidade().compareTo(BigDecimal.ONE) == 0 || pi.get().getBalanca()) {
            // Only entries with a non-null id_pedido_item are deleted through pedidoItemService;
            // findAny picks one such match.
            if (SessionCart.cartItens.stream().filter(p -> p.getHash()
                    .equalsIgnoreCase(pi.get().getHash()) && p.getId_pedido_item() != null).count() > 0)
                SessaoController.defaultDao.pedidoItemService.delete(
                        SessionCart.cartItens.stream().filter(p -> p.getHash().equalsIgnoreCase(pi.get().getHash()) &&
                                p.getId_pedido_item() != null).findAny().get()
                );
            // setAll with the filtered list removes every entry whose hash matches, ignoring case,
            // as a single list change.
            SessionCart.cartItens.setAll(
                    SessionCart.cartItens.stream().filter(p -> !p.getHash()
                            .equalsIgnoreCase(pi.get().getHash())).collect(Collectors.toList())
            );
            // Removes this row from Cart.scroll directly rather than rebuilding all rows.
            controllerParent.scroll.getChildren().remove(card);
        } else if (pi.get().getQuantidade().doubleValue() > BigDecimal.ONE.doubleValue()) {
            // For example, quantity 3 at price 4.00 becomes 2 with total 8.00.
            pi.get().setQuantidade(pi.get().getQuantidade().subtract(BigDecimal.ONE));
            pi.get().setTotal(pi.get().getPreco().multiply(pi.get().getQuantidade()));
            // Replacing the element at its index raises a list change even for the same object, so
            // Cart's total label is recomputed.
            SessionCart.cartItens.set(getIndex(), pi.get());

            quanitity.setText(pi.get().getQuantidade().intValue() + "");
            pi.set(pi.get());
            total.setText(OUtils.formataParaMoeda(pi.get().getTotal()));

            if (pi.get().getQuantidade().equals(BigDecimal.ONE)) {
                iconMinus.setGlyphName("TRASH");
            } else if (pi.get().getQuantidade().doubleValue() > BigDecimal.ONE.doubleValue()) {
                iconMinus.setGlyphName("MINUS");
            }
        }

        // Closing through Cart.close works here because the cart is open while its rows are
        // clickable, and close toggles open.
        if (SessionCart.cartItens.size() == 0) {
            controllerParent.close(new ActionEvent());
        }
    }

    @FXML
    private void add(ActionEvent evt) {
        // There is no upper limit on the quantity.
        SessionControllers.timeWithoutUse.set(0);
        pi.get().setQuantidade(pi.get().getQuantidade().add(BigDecimal.ONE));
        pi.get().setTotal
                (pi.get().getPreco().multiply(pi.get().getQuantidade()));

        SessionCart.cartItens.set(getIndex(), pi.get());

        quanitity.setText(pi.get().getQuantidade().intValue() + "");
        pi.set(pi.get());
        total.setText(OUtils.formataParaMoeda(pi.get().getTotal()));
        if (pi.get().getQuantidade().equals(BigDecimal.ONE)) {
            iconMinus.setGlyphName("TRASH");
        } else if (pi.get().getQuantidade().doubleValue() > BigDecimal.ONE.doubleValue()) {
            iconMinus.setGlyphName("MINUS");
        }
    }

    /**
     * Returns the zero-based position of the first entry whose hash matches, ignoring case; for
     * example, a match at the third entry gives 2, and an empty list gives -1.
     */
    public Integer getIndex() {
        int index = -1;
        for (Pedido_item px : SessionCart.cartItens) {
            if (px.getHash().equalsIgnoreCase(pi.get().getHash())) {
                index += 1;
                break;
            } else index += 1;
        }
        return index;
    }

    public void setValue(Pedido_item pi, Cart c) {
        // produto is taken from the item, so the fields filled by initialize all come from this
        // one object.
        this.produto = pi.getModelProduto();
        this.pi.set(pi);
        controllerParent = c;
    }

}
