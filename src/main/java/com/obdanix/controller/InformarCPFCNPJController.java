package com.obdanix.controller;

import com.obdanix.controller.external.EntregadorController;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.DadosConsumidor;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class InformarCPFCNPJController implements Initializable {

    @FXML
    private TextField iptCpfCnpj;
    @FXML
    private TextField iptNome;
    private Stage stage;
    private DadosConsumidor dadosConsumidor = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        configurarMascaraCpfCnpj();
    }

    @FXML
    public void cancelar(ActionEvent actionEvent) {
    }

    @FXML
    public void confirmar(ActionEvent ae) {
        // Both fields must be non-empty; otherwise the dialog stays open and nothing is stored.
        if (iptCpfCnpj.getText() != null && !iptCpfCnpj.getText().isEmpty() && iptNome.getText() != null && !iptNome.getText().isEmpty()) {
            dadosConsumidor = new DadosConsumidor();
            dadosConsumidor.setDocumento(iptCpfCnpj.getText());
            dadosConsumidor.setNome(iptNome.getText());
            stage.close();
        }
    }

    /**
     * Configura a máscara de entrada para CPF e CNPJ usando um TextFormatter
     * no modo "unmasked": O utilizador digita apenas números (e letras para
     * CNPJ) sem mostrar os pontos, traços ou barras durante o processo.
     * Quando o utilizador termina de informar o CPF ou CNPJ, este é colocado
     * no modo "masked", com os pontos, traços e barras.
     */
    private void configurarMascaraCpfCnpj() {
        // Functional interface para edição de mudanças no Textfield
        UnaryOperator<TextFormatter.Change> exemplo = change -> {
            // The whole new text is rebuilt on each change, so pasted masked values are normalized
            // too.
            String textoChange = change.getControlNewText();
            // Remove pontos, traços, barras e espaços enquanto digita
            String textoNovo = textoChange.replaceAll("[.\\-/\\s]", "").toUpperCase(Locale.ROOT);
            // Verificar se possuem caracteres inválidos, ou o limite de digitos foi excedido (CPF/CNPJ)
            if (!textoNovo.matches("[A-Z0-9]*") || textoNovo.length() > 14) {
                return null;
            }
            // Se o texto tiver tamanho superior a 12, os últimos 2 dígitos devem ser números
            if (textoNovo.length() > 12 && !textoNovo.substring(12).matches("\\d*")) {
                return null;
            }
            // Estabelecer a formatação do CPF/CNPJ
            String novo = textoNovo;
            // The mask is applied only once the number validates; invalid or partial input stays
            // unmasked.
            if (textoNovo.matches("\\d{11}") && OUtils.isCPF(textoNovo)) {
                novo = formatarCpf(textoNovo);
            } else if (textoNovo.length() == 14 && OUtils.isCNPJ(textoNovo)) {
                novo = formatarCnpj(textoNovo);
            }
            // The entire text is replaced, with the caret at the end, for example "12345678909"
            // becomes "123.456.789-09" if it validates.
            change.setRange(0, change.getControlText().length());
            change.setText(novo);
            change.setCaretPosition(novo.length());
            change.setAnchor(novo.length());
            return change;
        };
        // Vincular a function expression no Textformmater
        iptCpfCnpj.setTextFormatter(new TextFormatter(exemplo));
    }

    // Retorna o CPF com máscara
    private String formatarCpf(String cpf) {
        StringBuilder cpfFormatado = new StringBuilder();
        cpfFormatado.append(cpf.substring(0, 3));
        cpfFormatado.append(".");
        cpfFormatado.append(cpf.substring(3, 6));
        cpfFormatado.append(".");
        cpfFormatado.append(cpf.substring(6, 9));
        cpfFormatado.append("-");
        cpfFormatado.append(cpf.substring(9));
        return cpfFormatado.toString();
    }

    // Retornar o CNPJ com máscara
    private String formatarCnpj(String cnpj) {
        StringBuilder cnpjFormatado = new StringBuilder();
        cnpjFormatado.append(cnpj.substring(0, 2));
        cnpjFormatado.append(".");
        cnpjFormatado.append(cnpj.substring(2, 5));
        cnpjFormatado.append(".");
        cnpjFormatado.append(cnpj.substring(5, 8));
        cnpjFormatado.append("/");
        cnpjFormatado.append(cnpj.substring(8, 12));
        cnpjFormatado.append("-");
        // Example: "11222333000181" becomes "11.222.333/0001-81".
        cnpjFormatado.append(cnpj.substring(12));
        return cnpjFormatado.toString();
    }
    
    public static Optional<DadosConsumidor> showAndWait(Window janPrinc) {
        try {
            // The FXML is resolved through EntregadorController's class, which works because the
            // path is absolute.
            FXMLLoader loader = new FXMLLoader(EntregadorController.class.getResource("/fxml/InformarCPFCNPJ.fxml"));
            Parent root = loader.load();
            InformarCPFCNPJController controller = loader.getController();
            Stage stage = new Stage();
            controller.stage = stage;
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(janPrinc);
            stage.setResizable(false);
            stage.setMaximized(true);
            Scene scene = new Scene(root);            
            scene.setFill(Color.TRANSPARENT);
            stage.setScene(scene);
            stage.centerOnScreen();            
            stage.showAndWait();    
            // Empty when the window is closed without a valid confirm.
            return Optional.ofNullable(controller.dadosConsumidor);
        } catch (IOException ex) {
            ex.printStackTrace();
            return Optional.empty();
        }
    }
}
