/*
 * Shows the session's thermal printers that pass a status check as selectable cards, and lets the
 * user pick one before the window closes. initialize must run its steps in order: create the
 * ToggleGroup and lists, probe each printer in SessaoController.impressoras and keep the ones that
 * respond, then build a card for each online printer. Three structures stay in step: impressoras
 * holds the printer data, printerBoxes holds the cards in display order, and printerGroup holds
 * their radio buttons. rebuildInterface and filtrarPorTipo clear all three before rebuilding. The
 * chosen printer is the Impressora stored as user data on the selected radio, which
 * getImpressoraSelecionada reads.
 */
package com.obdanix.controller;

import com.obdanix.paf.util.printer.PrinterStatusChecker;
import com.obdanix.pojo.Impressora;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class PrinterRedirectController implements Initializable {

    @FXML
    private VBox printerList;

    @FXML
    private Button printButton;

    /**
     * Shared by every card's radio button, so selecting one deselects the others. Its toggles are
     * cleared on each rebuild so radios from removed cards do not stay in the group.
     */
    private ToggleGroup printerGroup;
    private List<Impressora> impressoras;
    /**
     * Indexed by position among the displayed cards, not by position in impressoras. With
     * impressoras [A offline, B online], B's card is at index 0.
     */
    private List<VBox> printerBoxes;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The lists must exist before loadDefaultPrinters adds to them, and the cards are built
        // only after loading finishes.
        setupPrinterGroup();
        initializePrinterLists();
        loadDefaultPrinters();
        buildPrinterInterface();
    }

    private void setupPrinterGroup() {
        printerGroup = new ToggleGroup();
    }

    private void initializePrinterLists() {
        impressoras = new ArrayList<>();
        printerBoxes = new ArrayList<>();
    }

    private void loadDefaultPrinters() {
        SessaoController.impressoras.forEach(c -> {
            // A printer that fails the check is not added at all, rather than added as offline.
            PrinterStatusChecker.StatusResult resultado = PrinterStatusChecker.verificarImpressoraTermica(c.getImpressora());
            if (resultado.ok) {
                // Builds a new Impressora from the session entry's name, type, origin and
                // line-break setting, marked online.
                Impressora printer = new Impressora(c.getImpressora(), c.getTipo(), c.getOrigem(), c.getQuebraDeLinha());
                printer.setOnline(true);

                adicionarImpressora(printer);
            }
        });
    }

    /**
     * Adiciona uma nova impressora à lista
     */
    public void adicionarImpressora(Impressora printer) {
        // Does not rebuild the cards. A printer added after initialize appears only after the next
        // rebuild or filter.
        impressoras.add(printer);
    }

    /**
     * Remove uma impressora da lista e atualiza a interface
     */
    public void removerImpressora(String nomeImpressora) {
        // Removes every printer with that name, then rebuilds the cards.
        impressoras.removeIf(p -> p.getImpressora().equals(nomeImpressora));
        rebuildInterface();
    }

    /**
     * Atualiza o status online/offline de uma impressora específica
     */
    public void atualizarStatusImpressora(String nomeImpressora, boolean online) {
        // Updates only the first printer with that name. After the rebuild, a printer set offline
        // has no card.
        impressoras.stream()
                .filter(p -> p.getImpressora().equals(nomeImpressora))
                .findFirst()
                .ifPresent(p -> p.setOnline(online));
        rebuildInterface();
    }

    /**
     * Reconstrói a interface completa (limpa e recria todos os componentes)
     */
    private void rebuildInterface() {
        // All three structures are cleared together so card indexes start again at 0 and match
        // printerBoxes.
        printerList.getChildren().clear();
        printerBoxes.clear();
        printerGroup.getToggles().clear();
        buildPrinterInterface();
    }

    /**
     * Verifica se uma caixa de impressora está selecionada baseado no ToggleGroup
     */
    private boolean isBoxSelected(int index) {
        // True only when the group has a selection and the card at that index contains a selected
        // radio button. An index past the list gives false.
        return printerGroup.getSelectedToggle() != null &&
                index < printerBoxes.size() &&
                printerBoxes.get(index).lookupAll(".radio-button").stream()
                        .anyMatch(node -> node instanceof RadioButton && ((RadioButton) node).isSelected());
    }

    /**
     * Callback executado quando uma caixa de impressora é clicada
     */
    private void onPrinterBoxClicked(int index) {
        // A seleção é tratada por onPrinterSelected via ToggleGroup
    }

    private void buildPrinterInterface() {
        for (int i = 0; i < impressoras.size(); i++) {
            Impressora printer = impressoras.get(i);

            // Offline printers are skipped, so they get neither a card nor a slot in printerBoxes.
            if (printer.getOnline()) {
                // Posição da caixa em printerBoxes
                int index = printerBoxes.size();
                // The index is fixed before the card is added, so each callback refers to this
                // card's final position in printerBoxes.
                VBox printerBox = printer.criarComponente(
                        printerGroup,
                        () -> onPrinterBoxClicked(index),
                        () -> onPrinterSelected(index)
                );

                // Aplicar hover effect usando o objeto Impressora
                Impressora.aplicarHoverEffect(printerBox,
                        () -> {
                            // Só aplicar hover se não estiver selecionado
                            if (!isBoxSelected(index)) {
                                // The hover styles are appended to the card's current style. On
                                // exit the default style is restored, and a selected card is left
                                // alone in both cases.
                                printerBox.setStyle(printerBox.getStyle() +
                                        "; -fx-border-color: #3498db; -fx-background-color: #f1f8ff; -fx-effect: dropshadow(gaussian, rgba(52,152,219,0.3), 10, 0, 0, 2);");
                            }
                        },
                        () -> {
                            // Só remover hover se não estiver selecionado
                            if (!isBoxSelected(index)) {
                                Impressora.aplicarEstiloPadrao(printerBox);
                            }
                        }
                );

                // Added to printerBoxes and to the visible list together, so both stay in the same
                // order.
                printerBoxes.add(printerBox);
                printerList.getChildren().add(printerBox);
            }
        }
    }

    /**
     * Resets every card to the default style, then marks the selected one and enables the print
     * button.
     */
    private void onPrinterSelected(int selectedIndex) {
        // Update visual selection for all boxes using o objeto Impressora
        for (int i = 0; i < printerBoxes.size(); i++) {
            VBox box = printerBoxes.get(i);
            Impressora.aplicarEstiloPadrao(box);
        }

        if (selectedIndex < printerBoxes.size()) {
            VBox selectedBox = printerBoxes.get(selectedIndex);
            Impressora.aplicarEstiloSelecionado(selectedBox);
        }

        printButton.setDisable(false);
        updatePrintButtonStyle(false);
    }

    private void updatePrintButtonStyle(boolean disabled) {
        // The disabled style is grey. The enabled style also installs hover handlers; each
        // setOnMouse call replaces the earlier handler, so repeated calls do not stack them.
        if (disabled) {
            printButton.setStyle(
                    "-fx-background-color: #bdc3c7; " +
                            "-fx-text-fill: white; " +
                            "-fx-font-size: 16px; " +
                            "-fx-font-weight: bold; " +
                            "-fx-background-radius: 12; " +
                            "-fx-padding: 16 32 16 32;"
            );
        } else {
            printButton.setStyle(
                    "-fx-background-color: linear-gradient(to bottom right, #27ae60, #2ecc71); " +
                            "-fx-text-fill: white; " +
                            "-fx-font-size: 16px; " +
                            "-fx-font-weight: bold; " +
                            "-fx-background-radius: 12; " +
                            "-fx-padding: 16 32 16 32; " +
                            "-fx-cursor: hand;"
            );

            // Add hover effects
            printButton.setOnMouseEntered(e -> {
                if (!printButton.isDisabled()) {
                    printButton.setStyle(printButton.getStyle() +
                            "; -fx-effect: dropshadow(gaussian, rgba(39,174,96,0.4), 15, 0, 0, 3);");
                }
            });

            // Restores the full enabled style string rather than removing only the appended
            // shadow.
            printButton.setOnMouseExited(e -> {
                if (!printButton.isDisabled()) {
                    printButton.setStyle(
                            "-fx-background-color: linear-gradient(to bottom right, #27ae60, #2ecc71); " +
                                    "-fx-text-fill: white; " +
                                    "-fx-font-size: 16px; " +
                                    "-fx-font-weight: bold; " +
                                    "-fx-background-radius: 12; " +
                                    "-fx-padding: 16 32 16 32; " +
                                    "-fx-cursor: hand;"
                    );
                }
            });
        }
    }

    @FXML
    private void onPrintClicked() {
        // Does nothing when no radio is selected.
        RadioButton selectedRadio = (RadioButton) printerGroup.getSelectedToggle();

        if (selectedRadio != null) {
            Impressora selectedPrinter = (Impressora) selectedRadio.getUserData();

            // The button is disabled and relabelled before the stage closes.
            printButton.setDisable(true);
            printButton.setText("Imprimindo...");
            updatePrintButtonStyle(true);

            System.out.println("Selecinou a impressora ! " + selectedPrinter.getImpressora());

            closeWindow();
        }
    }

    private void closeWindow() {
        // Casts the scene's window to Stage to close it.
        Stage stage = (Stage) printButton.getScene().getWindow();
        stage.close();
    }

    /**
     * Método público para obter a impressora selecionada
     */
    public Impressora getImpressoraSelecionada() {
        // Reads the ToggleGroup, so it still returns the choice after the window has closed.
        // Returns null when nothing is selected.
        RadioButton selectedRadio = (RadioButton) printerGroup.getSelectedToggle();
        return selectedRadio != null ? (Impressora) selectedRadio.getUserData() : null;
    }

    /**
     * Método público para obter todas as impressoras
     */
    public List<Impressora> getImpressoras() {
        // Returns a new list, so callers cannot change the controller's list.
        return new ArrayList<>(impressoras);
    }

    /**
     * Filtra impressoras por tipo
     */
    public void filtrarPorTipo(String tipo) {
        // Same build as buildPrinterInterface, with an added case-sensitive type match. If tipo is
        // null, no printer matches and no cards are shown.
        printerList.getChildren().clear();
        printerBoxes.clear();
        printerGroup.getToggles().clear();

        for (int i = 0; i < impressoras.size(); i++) {
            Impressora printer = impressoras.get(i);
            if (printer.getOnline() && printer.getTipo().equals(tipo)) {
                // Posição da caixa em printerBoxes
                int index = printerBoxes.size();
                VBox printerBox = printer.criarComponente(
                        printerGroup,
                        () -> onPrinterBoxClicked(index),
                        () -> onPrinterSelected(index)
                );

                // Aplicar hover effect
                Impressora.aplicarHoverEffect(printerBox,
                        () -> {
                            // Só aplicar hover se não estiver selecionado
                            if (!isBoxSelected(index)) {
                                printerBox.setStyle(printerBox.getStyle() +
                                        "; -fx-border-color: #3498db; -fx-background-color: #f1f8ff; -fx-effect: dropshadow(gaussian, rgba(52,152,219,0.3), 10, 0, 0, 2);");
                            }
                        },
                        () -> {
                            // Só remover hover se não estiver selecionado
                            if (!isBoxSelected(index)) {
                                Impressora.aplicarEstiloPadrao(printerBox);
                            }
                        }
                );

                printerBoxes.add(printerBox);
                printerList.getChildren().add(printerBox);
            }
        }
    }

    /**
     * Remove o filtro e reconstrói a interface completa
     */
    public void removerFiltro() {
        // Rebuilding from impressoras shows every online printer again, whatever the earlier
        // filter was.
        rebuildInterface();
    }

}
