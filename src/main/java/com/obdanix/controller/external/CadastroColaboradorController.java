/*
 * Runs a small modal dialog for quickly adding a delivery person, and returns what was saved.
 * showAndWait loads the FXML, gives the controller its Stage and blocks until the window closes.
 * While the user types, the phone number is reformatted live. On save, the fields are validated
 * and a Colaborador is built and inserted through the session's service. The record is also
 * appended to the session's cached list before the window closes. showAndWait then reads the
 * colaboradorSalvo field, which is still null after a cancel or a failed save.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Colaborador;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.FieldValidator;
import com.obdanix.paf.util.PhoneFormatter;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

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

/**
 * Controller para cadastro rápido de colaborador.
 */
public class CadastroColaboradorController implements Initializable {
    @FXML
    private TextField nomeField;

    @FXML
    private TextField telefoneField;

    @FXML
    private Label errorLabel;

    @FXML
    private Button btnSalvar;

    @FXML
    private Button btnCancelar;

    /**
     * Set by showAndWait before the window opens; both button handlers close it, so they depend on
     * that call.
     */
    private Stage stage;
    /**
     * Stays null unless the insert returns; showAndWait wraps it in an Optional after the window
     * closes.
     */
    private Colaborador colaboradorSalvo = null;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        nomeField.requestFocus();
        hideError();

        // setText fires this listener again with the formatted text, and the equality check then
        // skips the rewrite; the caret is moved to the end because replacing the text would
        // otherwise leave it misplaced.
        telefoneField.textProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal != null && !newVal.equals(oldVal)) {
                String formatted = PhoneFormatter.format(newVal);
                if (!formatted.equals(newVal)) {
                    telefoneField.setText(formatted);
                    telefoneField.positionCaret(formatted.length());
                }
                FieldValidator.validatePhone(telefoneField);
            }
        });
    }

    /**
     * Abre a tela de cadastro de colaborador e aguarda o resultado.
     * @param owner Janela pai
     * @return Colaborador cadastrado ou vazio se cancelado
     */
    public static Optional<Colaborador> showAndWait(Window owner) {
        // A failure to load the FXML yields an empty result, the same as a cancel.
        try {
            FXMLLoader loader = new FXMLLoader(
                CadastroColaboradorController.class.getResource("/fxml/CadastroColaborador.fxml")
            );
            Parent root = loader.load();
            CadastroColaboradorController controller = loader.getController();

            Stage stage = new Stage();
            controller.stage = stage;

            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(owner);
            stage.setResizable(false);
            stage.setMaximized(true);
            stage.setTitle("Novo Entregador");

            Scene scene = new Scene(root);
            scene.setFill(Color.TRANSPARENT);
            stage.setScene(scene);
            // Blocks until onSalvarClick or onCancelarClick closes the stage.
            stage.showAndWait();

            return Optional.ofNullable(controller.colaboradorSalvo);

        } catch (IOException e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }

    @FXML
    private void onSalvarClick(ActionEvent event) {
        if (!validarCampos()) {
            return;
        }

        // Any failure keeps the dialog open with the message shown, and colaboradorSalvo keeps its
        // previous value.
        try {
            Colaborador novoColaborador = new Colaborador();
            novoColaborador.setNome(nomeField.getText().trim());
            novoColaborador.setTelefone(telefoneField.getText().trim());
            // Every record created here is an active, unblocked delivery person with zero
            // commission and credit.
            novoColaborador.setEntregador(true);
            novoColaborador.setInativo(false);
            novoColaborador.setBloqueado(false);
            novoColaborador.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            novoColaborador.setComissao(BigDecimal.ZERO);
            novoColaborador.setLimite_credito(BigDecimal.ZERO);
            novoColaborador.setCredito_atual(BigDecimal.ZERO);

            this.colaboradorSalvo = SessaoController.defaultDao.colaboradorService.insert(novoColaborador);
            // Keeps the in-memory session list in step with the database.
            SessaoController.colaboradores.add(colaboradorSalvo);

            stage.close();

        } catch (Exception e) {
            showError("Erro ao salvar colaborador: " + e.getMessage());
        }
    }

    /**
     * Clearing the result makes showAndWait return empty.
     */
    @FXML
    private void onCancelarClick(ActionEvent event) {
        this.colaboradorSalvo = null;
        stage.close();
    }

    /**
     * Checks run in order and stop at the first failure, focusing that field. For example, " a "
     * trims to "a", which has length 1, so the minimum-length message is shown. The phone is only
     * checked for being non-blank here.
     */
    private boolean validarCampos() {
        String nome = nomeField.getText();
        String telefone = telefoneField.getText();

        if (nome == null || nome.trim().isEmpty()) {
            showError("Nome é obrigatório");
            nomeField.requestFocus();
            return false;
        }

        if (nome.trim().length() < 2) {
            showError("Nome deve ter pelo menos 2 caracteres");
            nomeField.requestFocus();
            return false;
        }

        if (telefone == null || telefone.trim().isEmpty()) {
            showError("Telefone é obrigatório");
            telefoneField.requestFocus();
            return false;
        }

        return true;
    }

    private void showError(String message) {
        errorLabel.setText(message);
        errorLabel.setVisible(true);
    }

    private void hideError() {
        errorLabel.setVisible(false);
    }
}
