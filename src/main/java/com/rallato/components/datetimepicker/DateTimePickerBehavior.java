/*
 * Turns an ordinary TextField into a date/time picker. A click, or Space, Enter or F4, opens an
 * auto-hiding popup under the field that holds a LocalDateTimePicker. Confirm or Now writes the
 * picked value back as text and fires the selection callback; Delete empties the field and fires
 * the cleared callback. Text and picker stay in step in both directions, and the ignoreTextChange
 * flag stops the text listener from re-reading text this class writes itself. includeTime and
 * includeSeconds choose one of three built-in patterns, and setting either flag again replaces any
 * formatter given through setFormatter.
 */
package com.rallato.components.datetimepicker;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

import jfxtras.scene.control.LocalDateTimePicker;

/**
 * Behavior isolado para um TextField que simula um DateTimePicker completo.
 * O TextField continua com sua aparência original.
 * Ao clicar, abre um popup com calendário e horários.
 */
public class DateTimePickerBehavior {

    // Componentes do popup
    private final TextField textField;
    /**
     * Shared by every open; because it auto-hides, a click outside it closes it without
     * confirming, so the text keeps its old value.
     */
    private final Popup popup;
    private final VBox container;
    private final VBox calendarSection;
    private final Label calendarTitle;
    private final LocalDateTimePicker datePicker;
    private final HBox buttonContainer;
    private final Button confirmButton;
    private final Button nowButton;


    // Configuração
    private boolean includeTime = false;
    /**
     * Only matters while includeTime is true; updateFormatter picks the date-only pattern whatever
     * this holds.
     */
    private boolean includeSeconds = false;
    /**
     * The same formatter both writes the text and parses it back, so anything it prints must also
     * be parseable for getValue and the sync listener to work.
     */
    private DateTimeFormatter formatter;
    private Consumer<LocalDateTime> onDateTimeSelected;
    /**
     * Declared over Void, so it is always invoked with a null argument.
     */
    private Consumer<Void> onCleared;

    // Estado
    private boolean isAttached = false;
    /**
     * Raised only around this class's own setText and clear calls, so the text listener does not
     * push the text straight back into the picker.
     */
    private boolean ignoreTextChange = false;

    // Formatters padrão
    private static final DateTimeFormatter DATE_ONLY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter DATE_TIME_SECONDS = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");


    /**
     * The child controls must exist before setup runs, and attachBehavior runs last, so handlers
     * are live as soon as the constructor returns.
     */
    public DateTimePickerBehavior(TextField textField) {
        this.textField = textField;
        this.popup = new Popup();
        this.container = new VBox();
        this.calendarSection = new VBox();
        this.calendarTitle = new Label("📅 Selecionar Data");
        this.datePicker = new LocalDateTimePicker();
        this.buttonContainer = new HBox();
        this.confirmButton = new Button("✓ Confirmar");
        this.nowButton = new Button("⚡ Agora");

        setupComponents();
        setupFormatters();
        attachBehavior();
    }

    private void setupComponents() {
        // Estilo do container principal - fundo branco limpo
        container.setStyle(
                "-fx-background-color: linear-gradient(to bottom, #ffffff 0%, #f8fafc 100%);" +
                        "-fx-border-width: 1; -fx-border-color: #ccc;" +
                        "-fx-background-radius: 16;" +
                        "-fx-border-radius: 16;" +
                        "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.1), 20, 0, 0, 8);" +
                        "-fx-padding: 0;"
        );
        container.setSpacing(0);
        // Pref and max width are both 320, so the popup does not stretch; the picker inside asks
        // for 280.
        container.setPrefWidth(320);
        container.setMaxWidth(320);

        // Seção do calendário - fundo branco
        setupCalendarSection();

        // Botões principais
        setupMainButtons();

        // Container dos botões - fundo sutil
        buttonContainer.setStyle(
                "-fx-background-color: #f1f5f9;" +
                        "-fx-padding: 10;" +
                        "-fx-background-radius: 0 0 16 16;"
        );
        buttonContainer.setSpacing(5);
        buttonContainer.setAlignment(Pos.CENTER);
        buttonContainer.getChildren().addAll(nowButton, confirmButton);

        // Montar container principal
        container.getChildren().addAll(calendarSection, buttonContainer);

        popup.setAutoHide(true);
        // The styled VBox is the popup's only content node.
        popup.getContent().add(container);

        // Atualizar visibilidade inicial
        updateTimeVisibility();
    }

    /**
     * Configura a seção do calendário
     */
    private void setupCalendarSection() {
        calendarSection.setStyle(
                "-fx-background-color: white;" +
                        "-fx-padding: 10;" +
                        "-fx-background-radius: 16 16 0 0;"
        );
        calendarSection.setSpacing(12);

        // Título do calendário
        calendarTitle.setStyle(
                "-fx-font-size: 16px;" +
                        "-fx-font-weight: 600;" +
                        "-fx-text-fill: #1e293b;" +
                        "-fx-padding: 0 0 8 0;"
        );

        // Configurar LocalDateTimePicker
        setupDatePicker();

        calendarSection.getChildren().addAll(calendarTitle, datePicker);
    }

    /**
     * Configura o LocalDateTimePicker
     */
    private void setupDatePicker() {
        // Only a starting value; loadCurrentDateTime replaces it on every open.
        datePicker.setLocalDateTime(LocalDateTime.now());

        // Configurações do picker
        datePicker.setPrefWidth(280);

        // Adicionar CSS do calendário
        addCalendarStylesheet();
    }

    /**
     * Adiciona o stylesheet CSS do LocalDateTimePicker
     */
    private void addCalendarStylesheet() {
        // Deferred because the picker has no scene at construction; if it still has none, the
        // stylesheet is added from a listener whenever a scene appears.
        Platform.runLater(() -> {
            if (datePicker.getScene() != null) {
                applyCSS(datePicker.getScene());
            } else {
                datePicker.sceneProperty().addListener((obs, oldScene, newScene) -> {
                    if (newScene != null) {
                        applyCSS(newScene);
                    }
                });
            }
        });
    }

    private void applyCSS(Scene scene) {
        String cssPath = getClass().getResource("/css/components/datetimer-picker.css").toExternalForm();
        // The contains check stops the listener from adding the same URL again each time the popup
        // gets a scene.
        if (!scene.getStylesheets().contains(cssPath)) {
            scene.getStylesheets().add(cssPath);
        }
    }

    /**
     * Configura os botões principais com gradientes
     */
    private void setupMainButtons() {
        // Botão "Agora" - gradiente azul
        nowButton.setStyle(
                "-fx-background-color: linear-gradient(to bottom, #3b82f6 0%, #2563eb 100%);" +
                        "-fx-text-fill: white;" +
                        "-fx-background-radius: 10;" +
                        "-fx-border-radius: 10;" +
                        "-fx-padding: 10 20;" +
                        "-fx-font-size: 13px;" +
                        "-fx-font-weight: 600;" +
                        "-fx-cursor: hand;" +
                        "-fx-effect: dropshadow(gaussian, rgba(59,130,246,0.4), 6, 0, 0, 3);"
        );
        nowButton.setOnAction(e -> setToNow());

        // Botão "Confirmar" - gradiente verde
        confirmButton.setStyle(
                "-fx-background-color: linear-gradient(to bottom, #059669 0%, #047857 100%);" +
                        "-fx-text-fill: white;" +
                        "-fx-background-radius: 10;" +
                        "-fx-border-radius: 10;" +
                        "-fx-padding: 10 20;" +
                        "-fx-font-size: 13px;" +
                        "-fx-font-weight: 600;" +
                        "-fx-cursor: hand;" +
                        "-fx-effect: dropshadow(gaussian, rgba(5,150,105,0.4), 6, 0, 0, 3);"
        );
        confirmButton.setOnAction(e -> confirmSelection());

        // Hover dos botões principais
        addAdvancedHoverEffect(nowButton, "#2563eb", "#1d4ed8");
        addAdvancedHoverEffect(confirmButton, "#047857", "#065f46");
    }

    /**
     * Adiciona efeito hover trocando o gradiente de fundo e a sombra
     */
    private void addAdvancedHoverEffect(Button button, String hoverColor1, String hoverColor2) {
        // Captured once, at setup, so the button's style must be set before this call; any later
        // setStyle is undone on the next mouse exit.
        String originalStyle = button.getStyle();

        button.setOnMouseEntered(e -> {
            // Each [^;]+ pattern runs to the first semicolon, which swaps the whole declaration
            // because these gradients and shadows contain none; for Now it gives a gradient from
            // #2563eb to #1d4ed8.
            String newStyle = originalStyle
                    .replaceAll("-fx-background-color: [^;]+;", "-fx-background-color: linear-gradient(to bottom, " + hoverColor1 + " 0%, " + hoverColor2 + " 100%);")
                    .replaceAll("-fx-effect: [^;]+;", "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.2), 8, 0, 0, 4);");
            button.setStyle(newStyle);
        });

        button.setOnMouseExited(e -> {
            button.setStyle(originalStyle);
        });
    }

    private void setupFormatters() {
        updateFormatter();
    }

    private void updateFormatter() {
        // Three cases: no time gives DATE_ONLY; time with seconds gives DATE_TIME_SECONDS; time
        // without seconds gives DATE_TIME.
        if (!includeTime) {
            formatter = DATE_ONLY;
        } else if (includeSeconds) {
            formatter = DATE_TIME_SECONDS;
        } else {
            formatter = DATE_TIME;
        }
    }

    /**
     * Atualiza a visibilidade baseada em includeTime
     */
    private void updateTimeVisibility() {
        // Atualizar botão "Agora" baseado no tipo
        nowButton.setText(includeTime ? "⚡ Agora" : "📅 Hoje");

        // Atualizar título do calendário
        calendarTitle.setText(includeTime ? "📅 Selecionar Data e Hora" : "📅 Selecionar Data");
    }

    /**
     * Ativa o comportamento de DateTimePicker no TextField
     */
    public void attachBehavior() {
        // Guard so a second call does not register another text listener.
        if (isAttached) return;

        // Manter o estilo original do TextField
        textField.setStyle(textField.getStyle());

        // Eventos do mouse
        textField.setOnMouseClicked(this::handleTextFieldClick);

        // Eventos de teclado
        textField.setOnKeyPressed(this::handleKeyPressed);

        // Listener para mudanças no texto (sincronização)
        textField.textProperty().addListener((obs, oldVal, newVal) -> {
            // Any text that parses fills an open picker; text that does not parse is left alone.
            if (!ignoreTextChange) {
                tryParseDateTime(newVal);
            }
        });

        isAttached = true;
    }

    /**
     * Remove o comportamento de DateTimePicker
     */
    public void detachBehavior() {
        if (!isAttached) return;

        // The text listener from attachBehavior stays registered; only the mouse and key handlers
        // are cleared.
        popup.hide();
        textField.setOnMouseClicked(null);
        textField.setOnKeyPressed(null);

        isAttached = false;
    }

    // Event Handlers
    private void handleTextFieldClick(MouseEvent event) {
        showPopup();
    }

    private void handleKeyPressed(javafx.scene.input.KeyEvent event) {
        // These keys open the popup and are consumed; other keys reach the field as usual.
        if (event.getCode() == javafx.scene.input.KeyCode.SPACE ||
                event.getCode() == javafx.scene.input.KeyCode.ENTER ||
                event.getCode() == javafx.scene.input.KeyCode.F4) {
            showPopup();
            event.consume();
        } else if (event.getCode() == javafx.scene.input.KeyCode.DELETE) {
            // Delete empties the whole field instead of removing one character.
            clearDateTime();
            event.consume();
        }
    }

    /**
     * Mostra o popup abaixo do TextField
     */
    private void showPopup() {
        // Popup.show needs an owner window, so a field that is not shown does nothing.
        if (textField.getScene() == null || textField.getScene().getWindow() == null) return;

        // Carregar valor atual no picker
        loadCurrentDateTime();

        // Posicionar popup abaixo do TextField
        Bounds bounds = textField.localToScreen(textField.getBoundsInLocal());
        // Screen coordinates: the left edge is aligned and the popup sits 8 px below the field;
        // bounds with minX 100 and maxY 240 place it at (100, 248).
        popup.show(
                textField.getScene().getWindow(),
                bounds.getMinX(),
                bounds.getMaxY() + 8
        );
    }

    private void hidePopup() {
        popup.hide();
    }

    /**
     * Converte o texto usando o formatter atual; formatos só de data viram início do dia
     */
    private LocalDateTime parseText(String text) {
        // A date-only pattern has no time fields, so LocalDateTime.parse would fail; the date is
        // parsed alone and set to 00:00.
        if (!includeTime) {
            return LocalDate.parse(text, formatter).atStartOfDay();
        }
        // Throws DateTimeParseException when the text does not match the pattern; every caller
        // catches it.
        return LocalDateTime.parse(text, formatter);
    }

    /**
     * Carrega data/hora atual do TextField no picker
     */
    private void loadCurrentDateTime() {
        String text = textField.getText();

        // An empty field opens the picker on the current moment.
        if (text == null || text.trim().isEmpty()) {
            datePicker.setLocalDateTime(LocalDateTime.now());
            return;
        }

        // On a parse failure the picker keeps its last value, either the last selection or the
        // initial now.
        try {
            LocalDateTime dateTime = parseText(text);
            datePicker.setLocalDateTime(dateTime);
        } catch (Exception e) {
            // Texto inválido: mantém o valor atual do picker
        }
    }

    /**
     * Tenta parsear data/hora digitada no TextField
     */
    private void tryParseDateTime(String text) {
        // Empty text is skipped here; it does not clear the picker.
        if (text == null || text.trim().isEmpty()) return;

        try {
            LocalDateTime dateTime = parseText(text);
            // Pushed only while the popup is open, since showPopup reloads from the text anyway;
            // runLater moves the update out of the text-change notification.
            if (popup.isShowing()) {
                Platform.runLater(() -> datePicker.setLocalDateTime(dateTime));
            }
        } catch (Exception e) {
            // Inválido, ignorar silenciosamente enquanto digita
        }
    }

    /**
     * Define data/hora atual
     */
    private void setToNow() {
        // Now also confirms, so one click writes the value and closes the popup; in date-only mode
        // that is today at 00:00.
        datePicker.setLocalDateTime(LocalDateTime.now());
        confirmSelection();
    }

    /**
     * Limpa a data/hora
     */
    private void clearDateTime() {
        // The flag around clear keeps the listener from seeing the empty text.
        ignoreTextChange = true;
        textField.clear();
        ignoreTextChange = false;

        hidePopup();

        if (onCleared != null) {
            onCleared.accept(null);
        }
    }

    /**
     * Confirma a seleção atual
     */
    private void confirmSelection() {
        // Obter valor do picker
        LocalDateTime dateTime = datePicker.getLocalDateTime();

        // With no value in the picker nothing changes and the popup stays open.
        if (dateTime == null) return;

        // Ajustar para hora zero se não incluir horário
        if (!includeTime) {
            // Date-only mode drops the time, so the callback gets midnight.
            dateTime = dateTime.toLocalDate().atStartOfDay();
        }

        // Atualizar TextField
        ignoreTextChange = true;
        // Finer parts the formatter lacks are lost: with time but no seconds, 14:30:45 is written
        // as 14:30, and getValue later returns 14:30:00.
        textField.setText(dateTime.format(formatter));
        ignoreTextChange = false;

        hidePopup();

        // Runs after the text is written and the popup hidden, so reading the field inside the
        // callback returns the new text.
        if (onDateTimeSelected != null) {
            onDateTimeSelected.accept(dateTime);
        }
    }

    // Métodos de configuração
    public DateTimePickerBehavior setIncludeTime(boolean includeTime) {
        // Both the labels and the formatter are rebuilt, and a custom formatter set earlier is
        // replaced.
        this.includeTime = includeTime;
        updateTimeVisibility();
        updateFormatter();
        return this;
    }

    /**
     * Changes only the formatter; the labels depend on includeTime alone.
     */
    public DateTimePickerBehavior setIncludeSeconds(boolean includeSeconds) {
        this.includeSeconds = includeSeconds;
        updateFormatter();
        return this;
    }

    /**
     * Call this after the include setters, which reset it.
     */
    public DateTimePickerBehavior setFormatter(DateTimeFormatter formatter) {
        this.formatter = formatter;
        return this;
    }

    public DateTimePickerBehavior setOnDateTimeSelected(Consumer<LocalDateTime> callback) {
        this.onDateTimeSelected = callback;
        return this;
    }

    public DateTimePickerBehavior setOnCleared(Consumer<Void> callback) {
        this.onCleared = callback;
        return this;
    }

    // Métodos públicos
    public void setValue(LocalDateTime dateTime) {
        // Null behaves like Delete: the text is cleared and onCleared fires.
        if (dateTime == null) {
            clearDateTime();
            return;
        }

        // Writes only the text: the selection callback does not fire and the picker catches up on
        // the next open.
        ignoreTextChange = true;
        textField.setText(dateTime.format(formatter));
        ignoreTextChange = false;
    }

    /**
     * Re-parses the text on every call rather than keeping a stored value.
     */
    public LocalDateTime getValue() {
        String text = textField.getText();

        if (text == null || text.trim().isEmpty()) {
            return null;
        }

        // Text that does not parse returns null, the same as an empty field.
        try {
            return parseText(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Goes through the same path as Delete, so onCleared fires here too.
     */
    public void clear() {
        clearDateTime();
    }

    public TextField getTextField() {
        return textField;
    }

    public boolean isAttached() {
        return isAttached;
    }
}
