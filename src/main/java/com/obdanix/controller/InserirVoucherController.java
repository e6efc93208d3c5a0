/*
 * Shows a modal dialog where the user types a voucher code, picks a match from a live search, and
 * sees whether that voucher passes local checks. The text field is masked to an uppercase
 * XXXX-XXXX form. The autocomplete queries the voucher table by code prefix and passes the picked
 * voucher to onSelectVoucher, which stores it and sets the status property. A listener on status
 * then swaps the field's style class and shows or hides the add button and the feedback box.
 * showAndWait loads the FXML, blocks on the modal stage, and returns whatever voucher the
 * controller holds once the window closes.
 */
package com.obdanix.controller;

import com.rallato.controllers.autocomplete.GenericAutocompleteUtils;
import com.obdanix.ECF.model.Voucher;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class InserirVoucherController implements Initializable {
    @FXML
    private Button btnAdicionar;
    @FXML
    private TextField iptVoucher;
    @FXML
    private HBox feedback;

    // "normal", "valid" ou "invalid"
    StringProperty status = new SimpleStringProperty("normal");

    /**
     * Read by showAndWait after the stage closes. It is null until a voucher is picked, and again
     * after the selection is cleared.
     */
    public Voucher voucher;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // getStyleClass().clear() removes every style class on the field, so after each change at
        // most one of is-valid or is-invalid is present. The feedback box is hidden first and
        // shown again only for "invalid".
        status.addListener((observable, oldValue, newValue) -> {
            feedback.setVisible(false);
            iptVoucher.getStyleClass().clear();
            if(newValue.equalsIgnoreCase("valid")) {
                iptVoucher.getStyleClass().add("is-valid");
                btnAdicionar.setVisible(true);
            }
            else if(newValue.equalsIgnoreCase("invalid")) {
                iptVoucher.getStyleClass().add("is-invalid");
                btnAdicionar.setVisible(false);
                feedback.setVisible(true);
            }
            else {
                btnAdicionar.setVisible(false);
                feedback.setVisible(false);
            }
        });
        // The mask listener is registered before the autocomplete is attached to the same field.
        aplicarMascaraVoucher();
        // The arguments are a factory for the background search task, the card node shown for each
        // result, the code used as the result's text, the selection callback, and null for the
        // last option. Searches wait for six characters and a 600 ms pause in typing.
        GenericAutocompleteUtils.makeAutocompleteWithCustomNode(
                        iptVoucher,
                        query -> {
                            return new Task<List<Voucher>>() {
                                @Override
                                protected List<Voucher> call() {
                                    // Reads the field text directly rather than the query
                                    // argument. Single quotes are doubled so the text stays inside
                                    // the SQL literal. For example, "AB12-C" becomes LIKE
                                    // 'AB12-C%' and matches every code starting with that prefix.
                                    String sql = "SELECT * FROM voucher v WHERE v.codigo LIKE '" + iptVoucher.getText().replace("'", "''")+"%'";
                                    return SessaoController.defaultDao.voucherService.customSelect(sql);
                                }
                            };
                        },
                        voucher -> voucher.createAutocompleteCard(),
                        voucher -> voucher.getCodigo(),
                        this::onSelectVoucher,
                        null
                ).setMinCharacters(6)
                .setSearchDelay(600) // 600ms delay
                .setLoadingMessage("Buscando voucher...")
                .setNoResultsMessage("Voucher não encontrado")
                .setCustomNodeItemHeight(100);

    }

    /**
     * A null selection resets the field to the neutral look and drops any earlier voucher.
     */
    private void onSelectVoucher(Voucher voucher) {
        if (voucher == null) {
            status.set("normal");
            this.voucher = null;
            return;
        }

        // Stored before validation, so showAndWait returns the picked voucher whether it passed or
        // failed the checks.
        this.voucher = voucher;

        // Validate voucher
        boolean isValid = validarVoucher(voucher);

        if (isValid) {
            status.set("valid");
        } else {
            status.set("invalid");
        }
    }

    /**
     * Returns false at the first failing check, in this order: empty code, marked invalid, already
     * used, expired. Each field check has its own try, so an exception from one getter skips only
     * that check. A null flag or null date counts as no restriction. The outer catch turns any
     * other exception into false.
     */
    private boolean validarVoucher(Voucher voucher) {
        if (voucher == null) {
            return false;
        }

        try {
            // Check if voucher has a code
            String codigo = voucher.getCodigo();
            if (codigo == null || codigo.trim().isEmpty()) {
                System.out.println("Voucher inválido: código vazio");
                return false;
            }

            // Check if voucher is active/valid
            try {
                Boolean valido = voucher.getValido();
                if (valido != null && !valido) {
                    System.out.println("Voucher inválido: inativo");
                    return false;
                }
            } catch (Exception e) {
            }

            // Check if voucher has been used
            try {
                Date dtUso = voucher.getDt_uso();
                if (dtUso != null) {
                    System.out.println("Voucher inválido: já foi usado");
                    return false;
                }
            } catch (Exception e) {
            }

            // Check expiration date
            try {
                Date dtVencimento = voucher.getDt_vencimento();
                // Compares against the current instant, time included. A due date whose time part
                // is already past counts as expired even on that same day.
                if (dtVencimento != null && dtVencimento.before(new Date())) {
                    System.out.println("Voucher inválido: expirado em " + OUtils.formataData(dtVencimento));
                    return false;
                }
            } catch (Exception e) {
            }

            // Check if voucher has value
            boolean temValor = false;
            try {
                BigDecimal valor = voucher.getValor();
                if (valor != null && valor.compareTo(BigDecimal.ZERO) > 0) {
                    temValor = true;
                }
            } catch (Exception e) {
            }

            // If we have a code and no other restrictions found, consider it valid
            System.out.println("Voucher válido: " + codigo);
            return true;

        } catch (Exception e) {
            System.err.println("Erro ao validar voucher: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    // Mask to xxxx-xxxx (8 alphanumeric characters)
    private void aplicarMascaraVoucher() {
        // Example: typing "ab12cd34x" gives cleaned "AB12CD34X", which is cut to "AB12CD34" and
        // shown as "AB12-CD34". setText fires this listener again, but on that pass the result
        // equals the new value, so the update stops there.
        iptVoucher.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null || newValue.isEmpty()) {
                return;
            }

            String cleaned = newValue.toUpperCase().replaceAll("[^A-Z0-9]", ""); // Remove everything that's not alphanumeric
            if (cleaned.length() > 8) {
                cleaned = cleaned.substring(0, 8); // Limit to 8 characters
            }

            // Format with hyphen in the middle
            StringBuilder formatted = new StringBuilder();
            for (int i = 0; i < cleaned.length(); i++) {
                // The hyphen goes in before the fifth character only, so "AB12" stays without a
                // hyphen until a fifth character is typed.
                if (i == 4) {
                    formatted.append("-");
                }
                formatted.append(cleaned.charAt(i));
            }

            String result = formatted.toString();
            if (!result.equals(newValue)) {
                iptVoucher.setText(result);
                iptVoucher.positionCaret(result.length()); // Keep cursor at the end
            }
        });
    }


    @FXML
    public void fecharJanela(ActionEvent actionEvent) {
        // Closing by any route ends the stage's showAndWait, which then returns the current
        // voucher field.
        Modulo.fecharJanela(iptVoucher.getScene().getWindow());
    }

    @FXML
    public void adicionar(ActionEvent actionEvent) {
        // Closes the same way as fecharJanela. The result comes from the voucher field set by
        // onSelectVoucher, not from this handler.
        Modulo.fecharJanela(iptVoucher.getScene().getWindow());
    }

    /**
     * Builds a transparent, application-modal, maximized stage owned by the given window, and
     * blocks until it closes. An IOException while loading the FXML yields an empty Optional.
     */
    public static Optional<Voucher> showAndWait(Window owner) {
        try {
            // Load the FXML
            FXMLLoader loader = new FXMLLoader(CadastroClienteController.class.getResource("/fxml/InserirVoucherFXML.fxml"));
            Parent root = loader.load();

            // Get controller
            InserirVoucherController controller = loader.getController();

            // Configure and show the modal window
            Stage stage = new Stage();
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(owner);
            stage.setResizable(false);
            stage.setMaximized(true);
            stage.setTitle("Voucher");

            Scene scene = new Scene(root);
            scene.setFill(Color.TRANSPARENT);
            stage.setScene(scene);

            // Show window and wait for user action
            stage.showAndWait();

            // Return the selected voucher
            return Optional.ofNullable(controller.voucher);

        } catch (IOException e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }
}
