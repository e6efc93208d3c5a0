package com.obdanix.paf.util;

import java.math.BigDecimal;

import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * The older set of message dialogs, kept for the screens that call it; they show the same
 * JavaFX dialogs as MetreMessage. Scene and Window arguments give the owner window and may be
 * null.
 */
public class Mensagem {

    public static void mensagemAlerta(String mensagem) {
        MetreMessage.dialogAlert(mensagem, null, null);
    }

    public static void mensagemAlerta(String mensagem, Region region) {
        MetreMessage.dialogAlert(mensagem, region, null);
    }

    public static void mesagemAlerta(String mensagem) {
        MetreMessage.dialogAlert(mensagem, null, null);
    }

    public static void mesagemAlerta(String mensagem, Window window) {
        MetreMessage.dialogAlert(mensagem, null, window);
    }

    public static void mesagemAlerta(String mensagem, Window window, Region region) {
        MetreMessage.dialogAlert(mensagem, region, window);
    }

    /**
     * A warning that stays open until the user closes it, without holding the caller.
     */
    public static void mesagemAlertaNoClose(String mensagem, Window window) {
        MetreMessage.naThreadFx(() -> {
            Alert alert = new Alert(Alert.AlertType.WARNING, mensagem);
            alert.setTitle("Atenção");
            alert.setHeaderText(null);
            alert.initModality(Modality.NONE);
            if (window != null && window.isShowing()) {
                alert.initOwner(window);
            }
            alert.setResizable(true);
            alert.show();
            return null;
        });
    }

    public static void mesagemErroNoPalco(String mensagem, Scene cena) {
        MetreMessage.mostrar(Alert.AlertType.ERROR, "Erro", mensagem, null, janela(cena), null);
    }

    public static void mesagemInfo(String mensagem) {
        MetreMessage.dialogInformacao(mensagem, null, null);
    }

    public static void mesagemInfo(String mensagem, Window window) {
        MetreMessage.dialogInformacao(mensagem, null, window);
    }

    public static void mensagemErro(String mensagem) {
        MetreMessage.mostrar(Alert.AlertType.ERROR, "Erro", mensagem, null, null, null);
    }

    public static void mensagemException(Throwable e) {
        MetreMessage.dialogException(e, null, null);
    }

    public static void mensagemException(Throwable e, Scene cena) {
        MetreMessage.dialogException(e, null, janela(cena));
    }

    public static boolean mensagemConfirm(String mensagem) {
        return MetreMessage.dialogConfirm("Confirmação", mensagem, null, null);
    }

    public static boolean mensagemConfirm(String mensagem, Window window) {
        return MetreMessage.dialogConfirm("Confirmação", mensagem, null, window);
    }

    public static boolean mensagemConfirm(String mensagem, String titulo) {
        return MetreMessage.dialogConfirm(titulo, mensagem, null, null);
    }

    /**
     * As mensagemConfirm, with the dialog largura pixels wide.
     */
    public static boolean mensagemConfirm(String mensagem, String titulo, int largura) {
        Boolean resposta = MetreMessage.naThreadFx(() -> {
            ButtonType sim = new ButtonType("Sim", ButtonBar.ButtonData.YES);
            ButtonType nao = new ButtonType("Não", ButtonBar.ButtonData.NO);
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, mensagem, sim, nao);
            alert.setTitle(titulo);
            alert.setHeaderText(titulo);
            alert.getDialogPane().setPrefWidth(largura);
            return MetreMessage.exibir(alert, null, null).filter(b -> b == sim).isPresent();
        });
        return resposta != null && resposta;
    }

    public static boolean mensagemConfirm(String mensagem, String titulo, String sim, String nao, Region region) {
        return MetreMessage.dialogConfirm(titulo, mensagem, region, null, sim, nao);
    }

    /**
     * The two options as buttons; gives the text of the one chosen (opcao2 when closed).
     */
    public static String choiceOneTwo(String opcao1, String opcao2, String mensagem, String titulo) {
        return MetreMessage.dialogConfirm(titulo == null || titulo.isEmpty() ? mensagem : titulo, mensagem, null, null, opcao1, opcao2)
                ? opcao1 : opcao2;
    }

    /**
     * An amount typed by the user (scale 2); zero when cancelled.
     */
    public static BigDecimal mensagemInformacaoMoney(String mensagem, Scene cena) {
        String texto = MetreMessage.pedirTexto("Valor", mensagem, null, janela(cena), null, true, "[0-9.,]*");
        return OUtils.moneyToBigDecimal(texto).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    public static BigDecimal mensagemInformacaoNumber(String mensagem, Scene cena) {
        return mensagemInformacaoNumber(mensagem, null, cena, null);
    }

    public static BigDecimal mensagemInformacaoNumber(String mensagem, Scene cena, Region region) {
        return mensagemInformacaoNumber(mensagem, null, cena, region);
    }

    /**
     * A number (comma or dot decimals) typed by the user, the field starting with valorAtual;
     * zero when cancelled.
     */
    public static BigDecimal mensagemInformacaoNumber(String mensagem, Integer valorAtual, Scene cena, Region region) {
        String texto = MetreMessage.pedirTexto("Informe", mensagem, region, janela(cena), valorAtual == null ? null : valorAtual.toString(), true, "[0-9.,]*");
        return OUtils.moneyToBigDecimal(texto);
    }

    public static BigDecimal mensagemInformacaoNumberDecimal(String mensagem) {
        return mensagemInformacaoNumber(mensagem, null, null, null);
    }

    public static String mensagemInformacaoRequired(Region region, String mensagem) {
        return mensagemInformacaoRequired(null, region, mensagem);
    }

    /**
     * Text the user must type (the dialog keeps asking while it is empty); null when cancelled.
     * largura, when given, is the dialog's width in pixels.
     */
    public static String mensagemInformacaoRequired(String largura, Region region, String mensagem) {
        while (true) {
            String texto = MetreMessage.naThreadFx(() -> {
                javafx.scene.control.TextField campo = new javafx.scene.control.TextField();
                campo.setPromptText(mensagem);
                javafx.scene.control.Dialog<String> dialog = MetreMessage.dialogCampo("Atenção", mensagem, campo);
                if (largura != null && largura.matches("\\d+")) {
                    dialog.getDialogPane().setPrefWidth(Double.parseDouble(largura));
                }
                dialog.setResultConverter(b -> b != null && b.getButtonData() == ButtonBar.ButtonData.OK_DONE ? campo.getText() : null);
                return MetreMessage.exibir(dialog, region, null).orElse(null);
            });
            if (texto == null || !texto.trim().isEmpty()) {
                return texto;
            }
        }
    }

    /**
     * The typed password, or null when cancelled.
     */
    public static String mensagemPassword(String mensagem) {
        return MetreMessage.dialogPassword(mensagem, null);
    }

    /**
     * An error window for an order that could not be integrated: the item and the message. It
     * does not hold the caller.
     */
    public static void WindowErrorIntegration(String item, String mensagem, String detalhe) {
        MetreMessage.naThreadFx(() -> {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erro na integração");
            alert.setHeaderText(item);
            alert.setContentText(mensagem + (detalhe == null || detalhe.isEmpty() ? "" : "\n" + detalhe));
            alert.initModality(Modality.NONE);
            alert.setResizable(true);
            alert.show();
            return null;
        });
    }

    private static Window janela(Scene cena) {
        return cena == null ? null : cena.getWindow();
    }

}
