package com.obdanix.paf.util;

import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.components.PasswordDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.Clipboard;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * The program's modal dialogs. Each shows over its owner window and, while it is open, makes
 * visible the darkening region the caller passes (either may be null). Value dialogs return what
 * was typed; numeric ones return zero and text ones null when the user cancels. Called off the
 * JavaFX thread, a dialog is run on it and the caller waits for the answer.
 */
public class MetreMessage {

    /* ---------------------------------------------------------------- avisos */

    public static void dialogAlert(String mensagem) {
        dialogAlert(mensagem, null, null);
    }

    public static void dialogAlert(String mensagem, Region region, Window window) {
        dialogAlert(mensagem, region, window, null);
    }

    /**
     * A warning; with milissegundos it also closes by itself after that time.
     */
    public static void dialogAlert(String mensagem, Region region, Window window, Integer milissegundos) {
        mostrar(Alert.AlertType.WARNING, "Atenção", mensagem, region, window, milissegundos);
    }

    public static void dialogInformacao(String mensagem, Region region, Window window) {
        mostrar(Alert.AlertType.INFORMATION, "Informação", mensagem, region, window, null);
    }

    /**
     * The exception's message, with its stack trace in an expandable area.
     */
    public static void dialogException(Throwable e, Region region, Window window) {
        naThreadFx(() -> {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erro");
            alert.setHeaderText("Ocorreu um erro inesperado!");
            alert.setContentText(e == null ? "" : String.valueOf(e.getMessage()));
            StringWriter sw = new StringWriter();
            if (e != null) {
                e.printStackTrace(new PrintWriter(sw));
            }
            TextArea area = new TextArea(sw.toString());
            area.setEditable(false);
            area.setWrapText(true);
            area.setMaxWidth(Double.MAX_VALUE);
            area.setMaxHeight(Double.MAX_VALUE);
            alert.getDialogPane().setExpandableContent(area);
            exibir(alert, region, window);
            return null;
        });
    }

    /**
     * Warns that the named printer does not answer.
     */
    public static void showPrinterAlert(String nomeImpressora) {
        dialogAlert("A impressora " + nomeImpressora + " não está respondendo!\n"
                + "Verifique se ela está ligada, conectada e com papel.", null, null);
    }

    /* ----------------------------------------------------------- confirmações */

    public static boolean dialogConfirm(String titulo, String mensagem, Region region, Window window) {
        return dialogConfirm(titulo, mensagem, region, window, "Sim", "Não");
    }

    /**
     * True when the user picks the sim button.
     */
    public static boolean dialogConfirm(String titulo, String mensagem, Region region, Window window, String sim, String nao) {
        Boolean resposta = naThreadFx(() -> {
            ButtonType btnSim = new ButtonType(sim, ButtonBar.ButtonData.YES);
            ButtonType btnNao = new ButtonType(nao, ButtonBar.ButtonData.NO);
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, mensagem, btnSim, btnNao);
            alert.setTitle(titulo);
            alert.setHeaderText(titulo);
            return exibir(alert, region, window).filter(b -> b == btnSim).isPresent();
        });
        return resposta != null && resposta;
    }

    /**
     * Asks between opcao1 and opcao2, with a box to remember the answer. The map holds the
     * chosen text under "value" and the box under "lembrar" (Boolean).
     */
    public static Map<String, Object> dialogOption(String mensagem, Region region, Window window, String opcao1, String opcao2) {
        return naThreadFx(() -> {
            ButtonType btn1 = new ButtonType(opcao1, ButtonBar.ButtonData.YES);
            ButtonType btn2 = new ButtonType(opcao2, ButtonBar.ButtonData.NO);
            Dialog<ButtonType> dialog = new Dialog<>();
            dialog.setTitle(mensagem);
            dialog.setHeaderText(mensagem);
            CheckBox lembrar = new CheckBox("Lembrar minha escolha");
            VBox box = new VBox(10, lembrar);
            box.setPadding(new Insets(10));
            dialog.getDialogPane().setContent(box);
            dialog.getDialogPane().getButtonTypes().addAll(btn1, btn2);
            Optional<ButtonType> r = exibir(dialog, region, window);
            Map<String, Object> saida = new HashMap<>();
            saida.put("value", r.isPresent() && r.get() == btn2 ? opcao2 : opcao1);
            saida.put("lembrar", lembrar.isSelected());
            return saida;
        });
    }

    /* ------------------------------------------------------------- senhas */

    public static String dialogPassword(String mensagem, Region region) {
        return dialogPassword(mensagem, region, false);
    }

    /**
     * The typed password, or null when cancelled. With criptografar the answer comes already
     * encoded by CriptoUtils.criptografaSenha, ready to compare with stored passwords.
     */
    public static String dialogPassword(String mensagem, Region region, Boolean criptografar) {
        String senha = pedirSenha(mensagem, region, null);
        if (senha != null && Boolean.TRUE.equals(criptografar)) {
            return CriptoUtils.criptografaSenha(senha);
        }
        return senha;
    }

    public static String dialogPasswordAtendimento(String mensagem, Region region, Scene cena) {
        return pedirSenha(mensagem, region, cena == null ? null : cena.getWindow());
    }

    private static String pedirSenha(String mensagem, Region region, Window window) {
        return naThreadFx(() -> {
            PasswordDialog dialog = new PasswordDialog();
            dialog.setHeaderText(mensagem);
            return exibir(dialog, region, window).orElse(null);
        });
    }

    /* ------------------------------------------------------------- números */

    public static BigDecimal dialogNumber(String mensagem, Region region) {
        return dialogNumber(mensagem, region, null);
    }

    /**
     * A whole number typed by the user; zero when cancelled or left empty.
     */
    public static BigDecimal dialogNumber(String mensagem, Region region, Scene cena) {
        String texto = pedirTexto("Informe", mensagem, region, cena == null ? null : cena.getWindow(), null, true, "\\d*");
        return texto == null || texto.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(texto.trim());
    }

    public static BigDecimal dialogTextDecimal(String mensagem, Region region) {
        return dialogTextDecimal(mensagem, region, null);
    }

    /**
     * A decimal number typed with comma or dot; zero when cancelled or left empty.
     */
    public static BigDecimal dialogTextDecimal(String mensagem, Region region, Scene cena) {
        String texto = pedirTexto("Informe", mensagem, region, cena == null ? null : cena.getWindow(), null, true, "[0-9.,]*");
        return OUtils.moneyToBigDecimal(texto);
    }

    public static BigDecimal dialogDecimal(String mensagem, Region region) {
        return dialogDecimal(mensagem, region, null, null, null);
    }

    /**
     * A decimal number, starting from valorInicial; while it falls outside minimo..maximo (each
     * optional) the user is told and asked again. Zero when cancelled.
     */
    public static BigDecimal dialogDecimal(String mensagem, Region region, BigDecimal valorInicial, BigDecimal minimo, BigDecimal maximo) {
        String inicial = valorInicial == null ? null : OUtils.formataParaMoeda(valorInicial, false);
        while (true) {
            String texto = pedirTexto("Informe", mensagem, region, null, inicial, true, "[0-9.,]*");
            if (texto == null) {
                return BigDecimal.ZERO;
            }
            BigDecimal valor = OUtils.moneyToBigDecimal(texto);
            if (minimo != null && valor.compareTo(minimo) < 0) {
                dialogAlert("O valor mínimo é " + OUtils.formataParaMoeda(minimo, false) + "!", region, null);
            } else if (maximo != null && valor.compareTo(maximo) > 0) {
                dialogAlert("O valor máximo é " + OUtils.formataParaMoeda(maximo, false) + "!", region, null);
            } else {
                return valor;
            }
            inicial = texto;
        }
    }

    /* --------------------------------------------------------------- textos */

    /**
     * The typed text, or null when cancelled.
     */
    public static String dialogText(String titulo, String mensagem, Region region) {
        return pedirTexto(titulo, mensagem, region, null, null, true, null);
    }

    /**
     * The typed text. When obrigatorio the dialog has no cancel and only closes on a non-empty
     * answer; otherwise cancelling gives "".
     */
    public static String dialogTextInput(String titulo, String assunto, Region region, Boolean obrigatorio) {
        boolean req = Boolean.TRUE.equals(obrigatorio);
        while (true) {
            String texto = pedirTexto(titulo, assunto == null ? titulo : assunto, region, null, null, !req, null);
            if (texto == null) {
                return "";
            }
            if (!req || !texto.trim().isEmpty()) {
                return texto;
            }
        }
    }

    /**
     * The chosen day, or null when cancelled.
     */
    public static java.util.Date dialogDate(String mensagem) {
        return naThreadFx(() -> {
            DatePicker picker = new DatePicker(LocalDate.now());
            Dialog<LocalDate> dialog = dialogCampo("Data", mensagem, picker);
            dialog.setResultConverter(b -> b != null && b.getButtonData() == ButtonBar.ButtonData.OK_DONE ? picker.getValue() : null);
            LocalDate data = exibir(dialog, null, null).orElse(null);
            return data == null ? null : OUtils.convertLocalDateToDate(data);
        });
    }

    /**
     * Lets the user pick one of itens. Gives the chosen item as JSON, "" when confirmed without a
     * choice and null when cancelled.
     */
    public static String dialogComboBox(String titulo, List<?> itens, Region region) {
        return naThreadFx(() -> {
            ComboBox<Object> combo = new ComboBox<>();
            combo.getItems().addAll(itens);
            combo.setMaxWidth(Double.MAX_VALUE);
            Dialog<String> dialog = dialogCampo(titulo, titulo, combo);
            dialog.setResultConverter(b -> {
                if (b == null || b.getButtonData() != ButtonBar.ButtonData.OK_DONE) {
                    return null;
                }
                Object item = combo.getValue();
                return item == null ? "" : OUtils.gson.toJson(item);
            });
            return exibir(dialog, region, null).orElse(null);
        });
    }

    /**
     * Shows the iFood authorization link and asks for the code the site gives; null when
     * cancelled.
     */
    public static String dialogIfood(String url) {
        return naThreadFx(() -> {
            TextField codigo = new TextField();
            codigo.setPromptText("Código de autorização");
            Hyperlink link = new Hyperlink(url);
            link.setOnAction(e -> OUtils.openWebpage(url));
            Button colar = new Button("Colar");
            colar.setOnAction(e -> codigo.setText(Clipboard.getSystemClipboard().getString()));
            HBox linha = new HBox(5, codigo, colar);
            HBox.setHgrow(codigo, Priority.ALWAYS);
            Dialog<String> dialog = dialogCampo("Integração iFood", "Acesse o link, autorize e informe o código:", new VBox(10, link, linha));
            dialog.setResultConverter(b -> b != null && b.getButtonData() == ButtonBar.ButtonData.OK_DONE ? codigo.getText() : null);
            return exibir(dialog, null, null).orElse(null);
        });
    }

    /* --------------------------------------------------------------- base */

    static String pedirTexto(String titulo, String mensagem, Region region, Window window, String inicial, boolean cancelavel, String permitido) {
        return naThreadFx(() -> {
            TextField campo = new TextField(inicial == null ? "" : inicial);
            campo.setPromptText(mensagem);
            if (permitido != null) {
                campo.textProperty().addListener((obs, antigo, novo) -> {
                    if (novo != null && !novo.matches(permitido)) {
                        campo.setText(antigo);
                    }
                });
            }
            Dialog<String> dialog = dialogCampo(titulo, mensagem, campo);
            if (!cancelavel) {
                dialog.getDialogPane().getButtonTypes().removeIf(b -> b.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE);
            }
            dialog.setResultConverter(b -> b != null && b.getButtonData() == ButtonBar.ButtonData.OK_DONE ? campo.getText() : null);
            return exibir(dialog, region, window).orElse(null);
        });
    }

    static <T> Dialog<T> dialogCampo(String titulo, String mensagem, Node campo) {
        Dialog<T> dialog = new Dialog<>();
        dialog.setTitle(titulo);
        dialog.setHeaderText(mensagem);
        VBox box = new VBox(10, campo);
        box.setPadding(new Insets(10));
        box.setPrefWidth(380);
        dialog.getDialogPane().setContent(box);
        dialog.getDialogPane().getButtonTypes().addAll(
                new ButtonType("Confirmar", ButtonBar.ButtonData.OK_DONE),
                new ButtonType("Cancelar", ButtonBar.ButtonData.CANCEL_CLOSE));
        Platform.runLater(campo::requestFocus);
        if (campo instanceof TextInputControl) {
            ((TextInputControl) campo).setOnKeyPressed(e -> {
                if (e.getCode() == javafx.scene.input.KeyCode.ENTER) {
                    Button ok = (Button) dialog.getDialogPane().lookupButton(dialog.getDialogPane().getButtonTypes().get(0));
                    ok.fire();
                }
            });
        }
        return dialog;
    }

    static void mostrar(Alert.AlertType tipo, String titulo, String mensagem, Region region, Window window, Integer milissegundos) {
        naThreadFx(() -> {
            Alert alert = new Alert(tipo);
            alert.setTitle(titulo);
            alert.setHeaderText(null);
            Label texto = new Label(mensagem);
            texto.setWrapText(true);
            alert.getDialogPane().setContent(texto);
            if (milissegundos != null && milissegundos > 0) {
                PauseTransition pausa = new PauseTransition(Duration.millis(milissegundos));
                pausa.setOnFinished(e -> alert.close());
                alert.setOnShown(e -> pausa.play());
            }
            exibir(alert, region, window);
            return null;
        });
    }

    /**
     * Shows the dialog modally over window with region visible, hiding region again afterwards.
     */
    static <T> Optional<T> exibir(Dialog<T> dialog, Region region, Window window) {
        if (window != null && window.isShowing()) {
            dialog.initOwner(window);
        }
        dialog.setResizable(true);
        if (region != null) {
            region.setVisible(true);
        }
        try {
            return dialog.showAndWait();
        } catch (IllegalStateException e) {
            // JavaFX refuses a nested wait while an animation or layout pass runs: the dialog is
            // then shown without waiting, and no answer is returned.
            dialog.show();
            return Optional.empty();
        } finally {
            if (region != null) {
                region.setVisible(false);
            }
        }
    }

    /**
     * Runs tarefa on the JavaFX thread and returns its result, waiting for it when called from
     * another thread.
     */
    static <T> T naThreadFx(Callable<T> tarefa) {
        try {
            if (Platform.isFxApplicationThread()) {
                return tarefa.call();
            }
            FutureTask<T> futuro = new FutureTask<>(tarefa);
            Platform.runLater(futuro);
            return futuro.get();
        } catch (Exception e) {
            LogUtils.error(e);
            return null;
        }
    }

}
