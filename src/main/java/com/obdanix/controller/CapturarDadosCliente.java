/*
 * Shows a modal, transparent, maximized dialog that captures a customer's phone and name, with
 * phone autocomplete that looks up matching customers and fills in the name. The static map
 * dadosCliente links the static showAndWait to the controller instance: showAndWait replaces it
 * with an empty map, confirmar fills it, naoNotificar sets it to null, and after the window closes
 * showAndWait returns it as an Optional. A binding on both text fields recomputes the status label
 * and enables or disables the name field on every edit.
 */
package com.obdanix.controller;

import com.rallato.controllers.autocomplete.GenericAutocompleteUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.paf.util.FieldValidator;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.PhoneFormatter;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class CapturarDadosCliente implements Initializable {

    /**
     * Status text shown only when the phone is valid and the name is filled.
     */
    private static final String SUCESSO_STATUS = "👌 Tudo OK!";


    @FXML
    public TextField iptTelefone;

    @FXML
    public TextField iptNome;

    @FXML
    public Label statusRegister;

    @FXML
    public Button btnConfirmar;

    @FXML
    public Button btnDeny;


    /**
     * confirmar calls put on this map, so it depends on showAndWait having replaced any null left
     * by naoNotificar before the window opens.
     */
    static Map<String, Object> dadosCliente = new HashMap<>();

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        createLister();
    }

    @FXML
    public void naoNotificar(ActionEvent ae) {
                // A null map makes showAndWait return Optional.empty(), which tells the caller the
                // customer declined.
                dadosCliente = null;
        Modulo.fecharJanela(iptNome.getScene().getWindow());
    }

    @FXML
    public void confirmar(ActionEvent ae) {
        // Stores the text as displayed, which means after the mask the listener below has applied.
        dadosCliente.put("telefone", iptTelefone.getText());
        dadosCliente.put("nome", iptNome.getText());
        Modulo.fecharJanela(iptNome.getScene().getWindow());
    }

    public void createLister() {
        // The lookup starts only after at least 3 characters and a 600 ms delay. The value
        // converter returns the current field text, so picking a suggestion keeps the typed phone
        // and only fills the name through onClienteSelected.
        GenericAutocompleteUtils.makeAutocomplete(iptTelefone,
                        (String query) -> {
                            return new Task<List<Cliente>>() {
                                @Override
                                protected List<Cliente> call() throws Exception {
                                    // Matches a phone three ways: the raw text, the formatted
                                    // text, or the typed digits as a substring of the stored
                                    // number with parentheses, hyphens and whitespace removed. For
                                    // example, "(11) 9876" becomes LIKE '%119876%'. At most 10
                                    // customers are returned.
                                    String sql2 = "Select * from cliente c where c.id_cliente in (select t.id_cliente from telefone t where " +
                                            "t.numero = '" + escaparSql(iptTelefone.getText()) + "' or " +
                                            "t.numero = '" + escaparSql(OUtils.formataTelefone(iptTelefone.getText())) + "' or " +
                                            "REGEXP_REPLACE(t.numero, '[()\\\\-\\\\s]', '') LIKE '%" + iptTelefone.getText().replaceAll("\\D", "") + "%') " +
                                            "limit " + 10;
                                    System.out.println(sql2);
                                    List<Cliente> lista = (List<Cliente>) SessaoController.defaultDao.clienteService.customSelect(sql2);
                                    return lista;
                                }
                            };
                        },
                        cliente -> cliente.getNome(),
                        cliente -> iptTelefone.getText(),
                        this::onClienteSelected,
                        null
                ).setMinCharacters(3)
                .setSearchDelay(600)
                .setLoadingMessage("Buscando telefone...")
                .setNoResultsMessage("Telefone não encontrado");

        // ================== APLICA MÁSCARA NOS CAMPOS ==================
        iptTelefone.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            // The setText call below fires this listener again with the formatted text. That
            // second run only sets the text again if formatting changes it.
            if (newValue != null && !newValue.equals(oldValue)) {
                String formatted = PhoneFormatter.format(newValue);
                if (!formatted.equals(newValue)) {
                    iptTelefone.setText(formatted);
                    // The caret goes to the end after the whole text is replaced, so typing
                    // continues after the last character.
                    iptTelefone.positionCaret(formatted.length());
                }
                FieldValidator.validatePhone(iptTelefone);
            }
        });

        // Besides returning the message, the binding swaps the label's style class and toggles
        // iptNome as side effects. An invalid phone returns early and leaves the name field's
        // enabled state unchanged.
        statusRegister.textProperty().bind(
                Bindings.createStringBinding(() -> {
                    String telefone = iptTelefone.getText();
                    String nome = iptNome.getText();

                    // If the phone is empty and the name is filled, the code skips to the else
                    // branch, disables the name field and asks for the phone.
                    if ((telefone != null && !telefone.isEmpty()) || (nome != null && !nome.isEmpty())) {
                        if (telefone != null && !telefone.isEmpty()) {
                            boolean telefoneValido = FieldValidator.validatePhone(iptTelefone);
                            if (!telefoneValido) {
                                return aplicarEstiloWarning("⚠ Informe um telefone válido!");
                            }
                            iptNome.setDisable(false);
                            if (nome != null && !nome.isEmpty()) {
                                return aplicarEstiloSuccess(SUCESSO_STATUS);
                            } else {
                                return aplicarEstiloWarning("⚠ Informe o nome!");
                            }
                        } else {
                            iptNome.setDisable(true);
                            return aplicarEstiloWarning("⚠ Informe o telefone!");
                        }
                    }

                    iptNome.setDisable(true);
                    return aplicarEstiloWarning("Aguardando Consulta!");
                }, iptTelefone.textProperty(), iptNome.textProperty())
        );
    }

    /** Escapa aspas e barras invertidas de um valor inserido em literal SQL. */
    private static String escaparSql(String valor) {
        if (valor == null) {
            return null;
        }
        // Quotes are doubled rather than backslash-escaped, so O'Brien becomes O''Brien.
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    private String aplicarEstiloWarning(String mensagem) {
        // clear() removes every style class on the label, including any set in FXML, so only the
        // badge class remains.
        statusRegister.getStyleClass().clear();
        statusRegister.getStyleClass().add("badge-warning");
        return mensagem;
    }

    private String aplicarEstiloSuccess(String mensagem) {
        statusRegister.getStyleClass().clear();
        statusRegister.getStyleClass().add("badge-success");
        return mensagem;
    }


    public void onClienteSelected(Cliente cliente) {
        iptNome.setText(cliente.getNome());
    }


    /**
     * Returns the map with the keys "telefone" and "nome" after a confirm and empty after
     * naoNotificar. If the window closes any other way, the fresh empty map is returned.
     */
    public static Optional<Map> showAndWait(Window owner) {
        try {
            // cada abertura começa com dados vazios (naoNotificar pode ter anulado o mapa)
            dadosCliente = new HashMap<>();

            FXMLLoader loader = new FXMLLoader(CadastroClienteController.class.getResource("/fxml/CapturarDadosCliente.fxml"));
            Parent root = loader.load();
            CapturarDadosCliente controller = loader.getController();

            Stage stage = new Stage();
            stage.initStyle(StageStyle.TRANSPARENT);

            // Application modality plus showAndWait blocks the caller until the dialog closes.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(owner);

            stage.setResizable(false);
            stage.setMaximized(true);

            Scene scene = new Scene(root);
            scene.setFill(Color.TRANSPARENT);

            stage.setScene(scene);
            stage.showAndWait();

            // ofNullable turns the null left by naoNotificar into Optional.empty().
            return Optional.ofNullable(dadosCliente);
        } catch (IOException e) {
            e.printStackTrace();

            return Optional.empty();
        }
    }


}
