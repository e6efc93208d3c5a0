/*
 * Drives a JavaFX form that registers a customer either by CPF (name plus CPF) or by CNPJ
 * (company, contact and address fields), showing one card at a time. Text listeners installed in
 * initialize reformat the number fields as the user types and run check-digit validation. After
 * each change they recompute whether the confirm button is enabled and which badge the status
 * label shows, and the isModoCPF flag decides which field set that check reads. consultarCNPJ
 * calls ReceitaWSService on a background thread and fills the CNPJ fields through
 * Platform.runLater. Confirming reruns the same field check, then reports success on a background
 * thread and closes the window after a delay.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.model.dto.ReceitaWSResponseDTO;
import com.obdanix.service.external.ReceitaWSService;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class CapturarDadosClienteController implements Initializable {

    // Cards
    @FXML
    private VBox cardCPF;
    @FXML
    private VBox cardCNPJ;

    // Loading
    @FXML
    private StackPane loading;

    // Status
    @FXML
    private Label statusRegister;

    // Botão
    @FXML
    private JFXButton btnConfirmar;

    // ToggleButtons
    @FXML
    private ToggleButton toggleCPF;
    @FXML
    private ToggleButton toggleCNPJ;
    /**
     * Created in finalizarConfiguracaoToggles so that selecting one toggle deselects the other; it
     * stays null if either toggle cannot be found.
     */
    private ToggleGroup toggleGroup;

    // Campos CPF
    @FXML
    private TextField txtNomeCPF;
    @FXML
    private TextField txtCPF;

    // Campos CNPJ
    @FXML
    private TextField txtCNPJ;
    @FXML
    private TextField txtNomeCNPJ;
    /**
     * Holds a phone number: configurarFormatacoes applies formatarTelefone to it, and
     * consultarCNPJ writes the API's phone into it.
     */
    @FXML
    private TextField txtNome121;
    @FXML
    private TextField txtEmail;
    @FXML
    private TextField txtEndereco;
    @FXML
    private TextField txtNumero;
    @FXML
    private TextField txtBairro;
    /**
     * Lists entries in "City - UF" form. validarCamposCNPJ requires a non-empty value, and
     * consultarCNPJ sets it from getMunicipioComUF.
     */
    @FXML
    private ComboBox<String> cbBairro;
    @FXML
    private TextField txtComplemento;
    @FXML
    private TextField txtCep;
    @FXML
    private TextField txtInscricaoEstadual;

    // Patterns para validação
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"
    );

    private static final String ONLY_NUMBERS = "[^0-9]";

    // Variáveis de controle
    private boolean isModoCPF = false;

    // Stage principal
    private Stage stage;

    // Service para consultar CNPJ
    private ReceitaWSService receitaWSService;

    /**
     * Order matters here. The validation listeners go on txtCPF and txtCNPJ before the formatting
     * ones, so on each edit validation sees the raw text first, then runs again on the reformatted
     * text that the formatter's setText fires. All listeners exist before the initial button check
     * runs.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Inicializar o serviço
        receitaWSService = new ReceitaWSService();

        // Configurar ToggleButtons
        configurarToggleButtons();

        // Configurar validações e formatações
        configurarValidacoes();
        configurarFormatacoes();

        // Configurar ComboBox
        configurarComboBoxCidades();

        // Garantir estado inicial correto
        atualizarStatusBotaoConfirmar();

        // Inicializar no modo CNPJ
        cardCNPJ.setVisible(true);
        // The CNPJ card starts visible with the flag false. This matches the earlier
        // atualizarStatusBotaoConfirmar call, which already checked the CNPJ field set, so empty
        // fields start with the button disabled.
        cardCPF.setVisible(false);
        isModoCPF = false;
    }

    private void configurarToggleButtons() {
        // When either toggle was not injected, the lookup is deferred with runLater because it
        // reaches the root through cardCPF.getScene(), which is not yet available while the FXML
        // is loading. Buttons are then matched by their exact text "CPF" or "CNPJ".
        if (toggleCPF == null || toggleCNPJ == null) {
            // Procura os botões na cena pelo texto quando não foram injetados
            Platform.runLater(() -> {
                cardCPF.getScene().getRoot().lookupAll(".toggle-button").forEach(node -> {
                    if (node instanceof ToggleButton) {
                        ToggleButton tb = (ToggleButton) node;
                        if ("CPF".equals(tb.getText())) {
                            toggleCPF = tb;
                        } else if ("CNPJ".equals(tb.getText())) {
                            toggleCNPJ = tb;
                        }
                    }
                });
                finalizarConfiguracaoToggles();
            });
        } else {
            finalizarConfiguracaoToggles();
        }
    }

    private void finalizarConfiguracaoToggles() {
        // Does nothing unless both toggles exist. If the lookup finds only one, neither gets a
        // group or handler, and the form stays in CNPJ mode.
        if (toggleCPF != null && toggleCNPJ != null) {
            toggleGroup = new ToggleGroup();
            toggleCPF.setToggleGroup(toggleGroup);
            toggleCNPJ.setToggleGroup(toggleGroup);

            toggleCPF.setOnAction(e -> alternarParaCPF());
            toggleCNPJ.setOnAction(e -> alternarParaCNPJ());
        }
    }

    private void alternarParaCPF() {
        cardCPF.setVisible(true);
        cardCNPJ.setVisible(false);
        // The flag is set before limparCampos because clearing fires the field listeners, which
        // call atualizarStatusBotaoConfirmar and must check the new mode's fields.
        isModoCPF = true;
        limparCampos();
        atualizarStatusBotaoConfirmar();
    }

    private void alternarParaCNPJ() {
        cardCPF.setVisible(false);
        cardCNPJ.setVisible(true);
        // Same ordering as alternarParaCPF, so listener-driven checks during clearing already read
        // the CNPJ field set.
        isModoCPF = false;
        limparCampos();
        atualizarStatusBotaoConfirmar();
    }

    /**
     * Each listener first styles its own field, then recomputes the button. That recompute also
     * replaces the status text the field check just set, so the badge ends up showing the
     * form-wide result.
     */
    private void configurarValidacoes() {
        if (txtCPF != null) {
            txtCPF.textProperty().addListener((obs, oldValue, newValue) -> {
                validarCPFEmTempoReal();
                atualizarStatusBotaoConfirmar();
            });
        }

        if (txtCNPJ != null) {
            txtCNPJ.textProperty().addListener((obs, oldValue, newValue) -> {
                validarCNPJEmTempoReal();
                atualizarStatusBotaoConfirmar();
            });
        }

        if (txtEmail != null) {
            txtEmail.textProperty().addListener((obs, oldValue, newValue) -> {
                validarEmailEmTempoReal();
                atualizarStatusBotaoConfirmar();
            });
        }

        if (txtNomeCPF != null) {
            txtNomeCPF.textProperty().addListener((obs, oldValue, newValue) -> {
                atualizarStatusBotaoConfirmar();
            });
        }

        if (txtEndereco != null) {
            txtEndereco.textProperty().addListener((obs, oldValue, newValue) -> {
                atualizarStatusBotaoConfirmar();
            });
        }

        if (txtNumero != null) {
            txtNumero.textProperty().addListener((obs, oldValue, newValue) -> {
                atualizarStatusBotaoConfirmar();
            });
        }

        if (txtBairro != null) {
            txtBairro.textProperty().addListener((obs, oldValue, newValue) -> {
                atualizarStatusBotaoConfirmar();
            });
        }
    }

    private void configurarFormatacoes() {
        // Formatação CPF
        if (txtCPF != null) {
            // Each formatter strips non-digits and reinserts its mask. setText runs only when the
            // result differs, and formatting an already formatted value returns it unchanged, so
            // the nested change fired by setText stops after one round.
            txtCPF.textProperty().addListener((obs, oldValue, newValue) -> {
                if (newValue != null && !newValue.isEmpty()) {
                    String formatted = formatarCPF(newValue);
                    if (!formatted.equals(newValue)) {
                        txtCPF.setText(formatted);
                    }
                }
            });
        }

        // Formatação CNPJ
        if (txtCNPJ != null) {
            txtCNPJ.textProperty().addListener((obs, oldValue, newValue) -> {
                if (newValue != null && !newValue.isEmpty()) {
                    String formatted = formatarCNPJ(newValue);
                    if (!formatted.equals(newValue)) {
                        txtCNPJ.setText(formatted);
                    }
                }
            });
        }

        // Formatação Telefone
        if (txtNome121 != null) {
            txtNome121.textProperty().addListener((obs, oldValue, newValue) -> {
                if (newValue != null && !newValue.isEmpty()) {
                    String formatted = formatarTelefone(newValue);
                    if (!formatted.equals(newValue)) {
                        txtNome121.setText(formatted);
                    }
                }
            });
        }

        // Formatação CEP
        if (txtCep != null) {
            txtCep.textProperty().addListener((obs, oldValue, newValue) -> {
                if (newValue != null && !newValue.isEmpty()) {
                    String formatted = formatarCEP(newValue);
                    if (!formatted.equals(newValue)) {
                        txtCep.setText(formatted);
                    }
                }
            });
        }
    }

    private void configurarComboBoxCidades() {
        if (cbBairro != null) {
            // Four fixed entries; nothing else adds items to this combo.
            cbBairro.getItems().addAll(
                    "São Paulo - SP",
                    "Rio de Janeiro - RJ",
                    "Belo Horizonte - MG",
                    "Brasília - DF"
            );

            // The city is read with getValue, so changes are watched on valueProperty rather than
            // on text.
            cbBairro.valueProperty().addListener((obs, oldValue, newValue) -> {
                atualizarStatusBotaoConfirmar();
            });
        }
    }

    // ========== MÉTODOS DE FORMATAÇÃO ==========

    private String formatarCPF(String cpf) {
        // Keeps at most 11 digits, with '.' before indices 3 and 6 and '-' before 9, so partial
        // input is masked as it grows: "1234" gives "123.4", and "123456789012" is cut to
        // "123.456.789-01".
        String numbers = cpf.replaceAll("[^0-9]", "");
        if (numbers.length() > 11) {
            numbers = numbers.substring(0, 11);
        }

        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < numbers.length(); i++) {
            if (i == 3 || i == 6) formatted.append(".");
            if (i == 9) formatted.append("-");
            formatted.append(numbers.charAt(i));
        }
        return formatted.toString();
    }

    private String formatarCNPJ(String cnpj) {
        // Keeps at most 14 digits, with '.' before indices 2 and 5, '/' before 8 and '-' before
        // 12: "12345678901234" gives "12.345.678/9012-34".
        String numbers = cnpj.replaceAll("[^0-9]", "");
        if (numbers.length() > 14) {
            numbers = numbers.substring(0, 14);
        }

        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < numbers.length(); i++) {
            if (i == 2 || i == 5) formatted.append(".");
            if (i == 8) formatted.append("/");
            if (i == 12) formatted.append("-");
            formatted.append(numbers.charAt(i));
        }
        return formatted.toString();
    }

    private String formatarTelefone(String telefone) {
        // The hyphen position depends on the current digit count. With 11 digits it goes before
        // index 7 ("11987654321" gives "(11) 98765-4321"), with 10 before index 6 ("1133334444"
        // gives "(11) 3333-4444"), and with fewer none is added, so "113" shows as "(11) 3".
        String numbers = telefone.replaceAll("[^0-9]", "");
        if (numbers.length() > 11) {
            numbers = numbers.substring(0, 11);
        }

        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < numbers.length(); i++) {
            if (i == 0) formatted.append("(");
            if (i == 2) formatted.append(") ");
            if (numbers.length() == 11 && i == 7) formatted.append("-");
            if (numbers.length() == 10 && i == 6) formatted.append("-");
            formatted.append(numbers.charAt(i));
        }
        return formatted.toString();
    }

    private String formatarCEP(String cep) {
        // Up to 8 digits with a hyphen before index 5: "01310100" gives "01310-100".
        String numbers = cep.replaceAll("[^0-9]", "");
        if (numbers.length() > 8) {
            numbers = numbers.substring(0, 8);
        }

        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < numbers.length(); i++) {
            if (i == 5) formatted.append("-");
            formatted.append(numbers.charAt(i));
        }
        return formatted.toString();
    }

    // ========== MÉTODOS DE VALIDAÇÃO ==========

    private void validarCPFEmTempoReal() {
        // Empty text is left as is; limparCampos resets the border itself after clearing.
        if (txtCPF == null || txtCPF.getText().isEmpty()) {
            return;
        }

        String cpf = txtCPF.getText().replaceAll(ONLY_NUMBERS, "");

        // Only a complete 11-digit value is judged. Shorter input clears the border and shows the
        // generic warning.
        if (cpf.length() == 11) {
            if (!validarCPF(cpf)) {
                txtCPF.setStyle("-fx-border-color: #ff4444; -fx-border-width: 2px;");
                atualizarStatus("CPF inválido", "error");
            } else {
                txtCPF.setStyle("-fx-border-color: #44ff44; -fx-border-width: 2px;");
                atualizarStatus("CPF válido", "success");
            }
        } else {
            txtCPF.setStyle("");
            atualizarStatus("Preencha todos os campos obrigatórios", "warning");
        }
    }

    private void validarCNPJEmTempoReal() {
        if (txtCNPJ == null || txtCNPJ.getText().isEmpty()) {
            return;
        }

        String cnpj = txtCNPJ.getText().replaceAll(ONLY_NUMBERS, "");

        // Same scheme as the CPF check, with 14 digits required before validarCNPJ runs.
        if (cnpj.length() == 14) {
            if (!validarCNPJ(cnpj)) {
                txtCNPJ.setStyle("-fx-border-color: #ff4444; -fx-border-width: 2px;");
                atualizarStatus("CNPJ inválido", "error");
            } else {
                txtCNPJ.setStyle("-fx-border-color: #44ff44; -fx-border-width: 2px;");
                atualizarStatus("CNPJ válido", "success");
            }
        } else {
            txtCNPJ.setStyle("");
            atualizarStatus("Preencha todos os campos obrigatórios", "warning");
        }
    }

    private void validarEmailEmTempoReal() {
        if (txtEmail == null || txtEmail.getText().isEmpty()) {
            return;
        }

        // Input is trimmed before matching, so whitespace-only text takes the else branch and only
        // clears the border.
        String email = txtEmail.getText().trim();
        if (!email.isEmpty()) {
            if (!EMAIL_PATTERN.matcher(email).matches()) {
                txtEmail.setStyle("-fx-border-color: #ff4444; -fx-border-width: 2px;");
                atualizarStatus("E-mail inválido", "error");
            } else {
                txtEmail.setStyle("-fx-border-color: #44ff44; -fx-border-width: 2px;");
                atualizarStatus("E-mail válido", "success");
            }
        } else {
            txtEmail.setStyle("");
        }
    }

    private boolean validarCPF(String cpf) {
        // The repeated-digit regex is needed because such numbers satisfy both check digits. For
        // "11111111111" the first sum is 54, 54 % 11 = 10 and 11 - 10 = 1, which matches the tenth
        // digit; the second sum, 65, also gives 1.
        if (cpf == null || cpf.length() != 11 || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }

        // A non-digit character makes parseInt throw, and the catch turns that into false.
        try {
            // Calculo do primeiro dígito verificador
            int[] numbers = new int[11];
            for (int i = 0; i < 11; i++) {
                numbers[i] = Integer.parseInt(cpf.substring(i, i + 1));
            }

            int sum = 0;
            for (int i = 0; i < 9; i++) {
                sum += numbers[i] * (10 - i);
            }
            // Weights run from 10 down to 2 over the first nine digits. A remainder r gives 11 -
            // r, and remainders 0 and 1 give 11 and 10, which map to 0. A sum of 295 leaves 9 and
            // yields check digit 2.
            int firstDigit = 11 - (sum % 11);
            if (firstDigit >= 10) firstDigit = 0;

            if (numbers[9] != firstDigit) return false;

            // Calculo do segundo dígito verificador
            sum = 0;
            // The second digit uses the same rule over ten digits, including the first check
            // digit, with weights 11 down to 2.
            for (int i = 0; i < 10; i++) {
                sum += numbers[i] * (11 - i);
            }
            int secondDigit = 11 - (sum % 11);
            if (secondDigit >= 10) secondDigit = 0;

            return numbers[10] == secondDigit;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean validarCNPJ(String cnpj) {
        if (cnpj == null || cnpj.length() != 14 || cnpj.matches("(\\d)\\1{13}")) {
            return false;
        }

        try {
            // Primeiro dígito verificador
            int[] numbers = new int[14];
            for (int i = 0; i < 14; i++) {
                numbers[i] = Integer.parseInt(cnpj.substring(i, i + 1));
            }

            // Weights 5 to 2, then 9 to 2, cover the first twelve digits. A remainder below 2
            // gives 0, otherwise 11 minus the remainder, so a remainder of 7 gives 4. weight2 adds
            // a leading 6 and covers thirteen digits, including the first check digit.
            int[] weight1 = {5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
            int sum = 0;
            for (int i = 0; i < 12; i++) {
                sum += numbers[i] * weight1[i];
            }
            int firstDigit = sum % 11 < 2 ? 0 : 11 - (sum % 11);
            if (numbers[12] != firstDigit) return false;

            // Segundo dígito verificador
            int[] weight2 = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
            sum = 0;
            for (int i = 0; i < 13; i++) {
                sum += numbers[i] * weight2[i];
            }
            int secondDigit = sum % 11 < 2 ? 0 : 11 - (sum % 11);
            return numbers[13] == secondDigit;
        } catch (Exception e) {
            return false;
        }
    }

    // ========== MÉTODOS DE STATUS ==========

    private void atualizarStatus(String mensagem, String tipo) {
        // The label keeps one badge class at a time: all three are removed before the new one is
        // added. Any type other than success or error, including the explicit warning case, gets
        // badge-warning.
        if (statusRegister != null) {
            statusRegister.setText(mensagem);

            // Remove todas as classes de CSS relacionadas ao status
            statusRegister.getStyleClass().removeAll("badge-success", "badge-error", "badge-warning");

            // Adiciona a classe de CSS correspondente ao tipo de status
            switch (tipo.toLowerCase()) {
                case "success":
                    statusRegister.getStyleClass().add("badge-success");
                    break;
                case "error":
                    statusRegister.getStyleClass().add("badge-error");
                    break;
                case "warning":
                default:
                    statusRegister.getStyleClass().add("badge-warning");
                    break;
            }
        }
    }

    private void atualizarStatusBotaoConfirmar() {
        boolean camposValidos = false;

        // The flag chooses the check, so fields on the hidden card never affect the button. The
        // status is overwritten on every call, with either the ready text or the generic warning.
        if (isModoCPF) {
            camposValidos = validarCamposCPF();
        } else {
            camposValidos = validarCamposCNPJ();
        }

        if (btnConfirmar != null) {
            btnConfirmar.setDisable(!camposValidos);
        }

        if (camposValidos) {
            atualizarStatus("Pronto para confirmar", "success");
        } else {
            atualizarStatus("Preencha todos os campos obrigatórios", "warning");
        }
    }

    private boolean validarCamposCPF() {
        // Needs a trimmed name of at least 3 characters and an 11-digit CPF that passes
        // validarCPF.
        if (txtNomeCPF == null || txtCPF == null) return false;

        String nome = txtNomeCPF.getText().trim();
        String cpf = txtCPF.getText().replaceAll(ONLY_NUMBERS, "");

        return !nome.isEmpty() && nome.length() >= 3 &&
                cpf.length() == 11 && validarCPF(cpf);
    }

    private boolean validarCamposCNPJ() {
        // Phone, company name, CEP, complement and state registration are not part of this check,
        // so they may stay empty. A missing node among the checked ones makes the form never
        // valid.
        if (txtCNPJ == null || txtEmail == null || txtEndereco == null ||
                txtNumero == null || txtBairro == null || cbBairro == null) {
            return false;
        }

        String cnpj = txtCNPJ.getText().replaceAll(ONLY_NUMBERS, "");
        String email = txtEmail.getText().trim();
        String endereco = txtEndereco.getText().trim();
        String numero = txtNumero.getText().trim();
        String bairro = txtBairro.getText().trim();
        String cidade = cbBairro.getValue();

        return cnpj.length() == 14 && validarCNPJ(cnpj) &&
                !email.isEmpty() && EMAIL_PATTERN.matcher(email).matches() &&
                !endereco.isEmpty() && endereco.length() >= 3 &&
                !numero.isEmpty() && !bairro.isEmpty() && bairro.length() >= 2 &&
                cidade != null && !cidade.isEmpty();
    }

    // ========== AÇÕES ==========

    @FXML
    private void cancelarCadastro() {
        // Finds the window through statusRegister's scene; the stage field set by setStage is not
        // used here.
        if (statusRegister != null) {
            Stage stage = (Stage) statusRegister.getScene().getWindow();
            stage.close();
        }
    }

    @FXML
    private void consultarCNPJ() {
        // Three checks run before any network call: empty text, a digit count other than 14, and a
        // failing check digit. Each one stops with a status message.
        if (txtCNPJ == null || txtCNPJ.getText().isEmpty()) {
            atualizarStatus("Digite um CNPJ para consultar", "warning");
            return;
        }

        String cnpj = txtCNPJ.getText().replaceAll(ONLY_NUMBERS, "");

        // The formatter keeps at most 14 digits, so this mainly catches partial input.
        if (cnpj.length() != 14) {
            atualizarStatus("CNPJ incompleto", "error");
            return;
        }

        if (!validarCNPJ(cnpj)) {
            atualizarStatus("CNPJ inválido", "error");
            return;
        }

        // Mostrar loading
        mostrarLoading(true);
        atualizarStatus("Consultando CNPJ na Receita Federal...", "warning");

        // Consultar API Real
        new Thread(() -> {
            // The service call blocks, so it runs on a plain thread. Every UI change from it goes
            // through Platform.runLater, and both the success and the failure paths hide the
            // loading pane again.
            try {
                // Fazer a consulta real na API
                ReceitaWSResponseDTO cnpjData = receitaWSService.consultarCNPJ(cnpj);

                Platform.runLater(() -> {
                    try {
                        // Validar se é uma empresa ativa
                        if (!cnpjData.isEmpresaAtiva()) {
                            atualizarStatus("CNPJ com situação: " + cnpjData.getSituacao(), "warning");
                        }

                        // Preencher os campos automaticamente com dados reais
                        String nomeEmpresa = cnpjData.getNomeExibicao();
                        // A missing email fills txtEmail with an empty string, which keeps
                        // validarCamposCNPJ failing until the user types one.
                        String email = cnpjData.getEmail();
                        // Se não tiver email, deixar vazio para ser preenchido manualmente
                        if (email == null || email.trim().isEmpty()) {
                            email = "";
                        }

                        String telefone = cnpjData.getTelefone();
                        // Formatar telefone se houver
                        if (telefone != null && !telefone.isEmpty()) {
                            // The phone is written only when the API returns one; otherwise
                            // txtNome121 keeps its previous text. Its formatting listener then
                            // sees an already masked value and leaves it unchanged.
                            telefone = formatarTelefoneRecebido(telefone);
                            if (txtNome121 != null) {
                                txtNome121.setText(telefone);
                            }
                        }

                        // Preencher dados da empresa
                        preencherDadosCNPJ(
                                nomeEmpresa,
                                email,
                                cnpjData.getLogradouro() != null ? cnpjData.getLogradouro() : "",
                                cnpjData.getNumero() != null ? cnpjData.getNumero() : "",
                                cnpjData.getBairro() != null ? cnpjData.getBairro() : "",
                                cnpjData.getMunicipioComUF(),
                                cnpjData.getCep() != null ? cnpjData.getCep() : "",
                                cnpjData.getEfr() != null ? cnpjData.getEfr() : ""
                        );

                        // Preencher complemento se houver
                        if (cnpjData.getComplemento() != null && !cnpjData.getComplemento().isEmpty()) {
                            // The complement is written only when present, so an earlier value
                            // stays otherwise.
                            if (txtComplemento != null) {
                                txtComplemento.setText(cnpjData.getComplemento());
                            }
                        }

                        // Loading is hidden only after all fields are set. The closing
                        // atualizarStatusBotaoConfirmar call then replaces the message below with
                        // the form-wide status and sets the button.
                        mostrarLoading(false);

                        // Status de sucesso
                        if (cnpjData.isEmpresaAtiva()) {
                            atualizarStatus("Dados da empresa preenchidos com sucesso!", "success");
                        } else {
                            atualizarStatus("Dados preenchidos - Empresa " + cnpjData.getSituacao(), "warning");
                        }

                        // Atualizar status do botão
                        atualizarStatusBotaoConfirmar();

                    } catch (Exception e) {
                        // Any exception raised while reading the DTO or filling the fields is
                        // reported here on the FX thread.
                        mostrarLoading(false);
                        atualizarStatus("Erro ao processar dados: " + e.getMessage(), "error");
                        e.printStackTrace();
                    }
                });

            } catch (ReceitaWSService.ReceitaWSException e) {
                // ReceitaWSException messages are mapped to user text by tratarErroConsulta; any
                // other exception gets a generic message.
                Platform.runLater(() -> {
                    mostrarLoading(false);

                    // Tratar erros específicos
                    String mensagemErro = tratarErroConsulta(e.getMessage());
                    atualizarStatus(mensagemErro, "error");

                    // Log para debug
                    System.err.println("Erro ReceitaWS: " + e.getMessage());
                });
            } catch (Exception e) {
                Platform.runLater(() -> {
                    mostrarLoading(false);
                    atualizarStatus("Erro inesperado ao consultar CNPJ", "error");
                    e.printStackTrace();
                });
            }
        }).start();
    }

    /**
     * Formata o telefone recebido da API para exibição
     */
    private String formatarTelefoneRecebido(String telefone) {
        // Digit strings shorter than 10 come back unmasked, so "33334444" stays "33334444". Ten or
        // eleven digits get the usual mask, and more than eleven are cut to eleven by
        // formatarTelefone.
        if (telefone == null || telefone.isEmpty()) {
            return "";
        }

        // Remove caracteres não numéricos
        String numbers = telefone.replaceAll("[^0-9]", "");

        // Com menos de 10 dígitos, retorna apenas os números sem formatação
        if (numbers.length() < 10) {
            return numbers;
        }

        // Formata o telefone
        return formatarTelefone(numbers);
    }

    /**
     * Trata os diferentes tipos de erro retornados pela API
     */
    private String tratarErroConsulta(String mensagemErro) {
        if (mensagemErro == null) {
            return "Erro ao consultar CNPJ";
        }

        // Checks run in order and the first substring hit wins. A message holding both "404" and
        // "timeout" is reported as not found, and one containing "limite" lands in the rate-limit
        // branch even if it also contains "Tempo". Only messages under 100 characters without
        // "Exception" are shown verbatim.
        if (mensagemErro.contains("404") || mensagemErro.contains("não encontrado")) {
            return "CNPJ não encontrado na base da Receita Federal";
        } else if (mensagemErro.contains("429") || mensagemErro.contains("limite") ||
                mensagemErro.contains("requisições")) {
            return "Limite de consultas excedido (3 por minuto). Aguarde e tente novamente";
        } else if (mensagemErro.contains("500") || mensagemErro.contains("503") ||
                mensagemErro.contains("indisponível")) {
            return "Serviço temporariamente indisponível. Tente novamente em alguns minutos";
        } else if (mensagemErro.contains("timeout") || mensagemErro.contains("Tempo") ||
                mensagemErro.contains("504")) {
            return "Tempo de consulta excedido. Verifique sua conexão";
        } else if (mensagemErro.contains("conexão") || mensagemErro.contains("rede") ||
                mensagemErro.contains("comunicação")) {
            return "Erro de conexão. Verifique sua internet";
        } else if (mensagemErro.contains("malformado") || mensagemErro.contains("inválido")) {
            return "CNPJ inválido ou malformado";
        } else if (mensagemErro.length() < 100 && !mensagemErro.contains("Exception")) {
            // Se a mensagem não for muito técnica, pode mostrá-la ao usuário
            return mensagemErro;
        } else {
            return "Erro ao consultar CNPJ. Tente novamente";
        }
    }

    private void preencherDadosCNPJ(String nome, String email, String endereco,
                                    String numero, String bairro, String cidade,
                                    String cep, String ie) {
        // Each setText fires that field's listeners, so filling reformats the CEP and reruns the
        // button check; txtCNPJ itself is not touched. The city is set even when it is not one of
        // the combo's four items, and ie receives the DTO's getEfr value.
        if (txtNomeCNPJ != null) txtNomeCNPJ.setText(nome);
        if (txtEmail != null) txtEmail.setText(email);
        if (txtEndereco != null) txtEndereco.setText(endereco);
        if (txtNumero != null) txtNumero.setText(numero);
        if (txtBairro != null) txtBairro.setText(bairro);
        if (cbBairro != null) cbBairro.setValue(cidade);
        if (txtCep != null) txtCep.setText(cep);
        if (txtInscricaoEstadual != null) txtInscricaoEstadual.setText(ie);
    }

    @FXML
    private void confirmarCadastro() {
        // Reruns the current mode's field check before saving. On failure the badge shows error
        // instead of the warning used elsewhere.
        if (isModoCPF) {
            if (!validarCamposCPF()) {
                atualizarStatus("Preencha todos os campos obrigatórios", "error");
                return;
            }
            salvarClienteCPF();
        } else {
            if (!validarCamposCNPJ()) {
                atualizarStatus("Preencha todos os campos obrigatórios", "error");
                return;
            }
            salvarClienteCNPJ();
        }
    }

    private void salvarClienteCPF() {
        // Shows loading, then reads the form on a worker thread and waits one second. On the FX
        // thread it reports success, and a second helper thread waits another second before
        // closing the window through cancelarCadastro, so the success message stays visible
        // meanwhile.
        mostrarLoading(true);

        new Thread(() -> {
            try {
                String nome = txtNomeCPF.getText().trim();
                String cpf = txtCPF.getText().replaceAll(ONLY_NUMBERS, "");

                // Simular chamada à API
                Thread.sleep(1000);

                Platform.runLater(() -> {
                    mostrarLoading(false);
                    atualizarStatus("Cliente cadastrado com sucesso!", "success");

                    // Fechar tela após sucesso
                    new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                            // Closing must run on the FX thread, hence runLater from the sleeping
                            // helper thread.
                            Platform.runLater(this::cancelarCadastro);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();
                });

            } catch (Exception e) {
                Platform.runLater(() -> {
                    mostrarLoading(false);
                    atualizarStatus("Erro ao salvar: " + e.getMessage(), "error");
                    e.printStackTrace();
                });
            }
        }).start();
    }

    private void salvarClienteCNPJ() {
        // Same flow as salvarClienteCPF, but it collects every CNPJ-card field, stripping masks
        // from the CNPJ, phone and CEP. These reads assume every node, including txtComplemento
        // and txtInscricaoEstadual, is injected; a NullPointerException would be caught below and
        // shown as a save error.
        mostrarLoading(true);

        new Thread(() -> {
            try {
                // Coletar dados do formulário
                String cnpj = txtCNPJ.getText().replaceAll(ONLY_NUMBERS, "");
                String razaoSocial = txtNomeCNPJ.getText().trim();
                String celular = txtNome121.getText().replaceAll(ONLY_NUMBERS, "");
                String email = txtEmail.getText().trim();
                String endereco = txtEndereco.getText().trim();
                String numero = txtNumero.getText().trim();
                String bairro = txtBairro.getText().trim();
                String cidade = cbBairro.getValue();
                String complemento = txtComplemento.getText().trim();
                String cep = txtCep.getText().replaceAll(ONLY_NUMBERS, "");
                String ie = txtInscricaoEstadual.getText().trim();

                // Simular chamada à API
                Thread.sleep(1000);

                Platform.runLater(() -> {
                    mostrarLoading(false);
                    atualizarStatus("Cliente cadastrado com sucesso!", "success");

                    // Fechar tela após sucesso
                    new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                            Platform.runLater(this::cancelarCadastro);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();
                });

            } catch (Exception e) {
                Platform.runLater(() -> {
                    mostrarLoading(false);
                    atualizarStatus("Erro ao salvar: " + e.getMessage(), "error");
                    e.printStackTrace();
                });
            }
        }).start();
    }

    private void mostrarLoading(boolean mostrar) {
        if (loading != null) {
            loading.setVisible(mostrar);
        }
    }

    /**
     * Clears both cards, not only the hidden one. Each clear fires the field listeners, and since
     * the validators return early on empty text, the styles are reset explicitly here; the final
     * call sets the warning status again.
     */
    private void limparCampos() {
        // Limpar campos CPF
        if (txtNomeCPF != null) txtNomeCPF.clear();
        if (txtCPF != null) {
            txtCPF.clear();
            txtCPF.setStyle("");
        }

        // Limpar campos CNPJ
        if (txtCNPJ != null) {
            txtCNPJ.clear();
            txtCNPJ.setStyle("");
        }
        if (txtNomeCNPJ != null) txtNomeCNPJ.clear();
        if (txtNome121 != null) txtNome121.clear();
        if (txtEmail != null) {
            txtEmail.clear();
            txtEmail.setStyle("");
        }
        if (txtEndereco != null) txtEndereco.clear();
        if (txtNumero != null) txtNumero.clear();
        if (txtBairro != null) txtBairro.clear();
        // A null value empties the city selection, so validarCamposCNPJ fails until one is chosen.
        if (cbBairro != null) cbBairro.setValue(null);
        if (txtComplemento != null) txtComplemento.clear();
        if (txtCep != null) txtCep.clear();
        if (txtInscricaoEstadual != null) txtInscricaoEstadual.clear();

        atualizarStatus("Preencha todos os campos obrigatórios", "warning");
    }

    // Getters/Setters para uso externo
    public void setStage(Stage stage) {
        // Stores the stage for callers of getStage; nothing else in this class reads it.
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }
}
