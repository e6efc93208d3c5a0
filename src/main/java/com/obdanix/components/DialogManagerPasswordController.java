/*
 * A modal dialog that asks for a user code and password to authorize a restricted action, taking
 * input from the physical keyboard, an on-screen numeric keypad or an NFC card. Keypad buttons
 * write into whichever of the two fields last gained focus, which listeners set up in initialize
 * keep track of. Confirming looks the user up by the numeric code, requires PAF administrator
 * access and a matching encrypted password, then writes an audit record for the release kind given
 * through setLiberacao. The caller supplies the stage, optional region and release kind before
 * confirmation, then reads getOutput after the dialog closes.
 */
package com.obdanix.components;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.Liberacoes;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.CardNfcUtils;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

public class DialogManagerPasswordController implements Initializable {

    @FXML
    private Label lblTitle;
    @FXML
    private JFXButton btnConfirmar;
    @FXML
    public PasswordField iptSenha;
    @FXML
    private TextField iptCodigo;

    /**
     * Holds the typed password after a successful confirmation and an empty string after sair; it
     * stays null if the stage closes any other way.
     */
    private String output;
    private Stage dialogStage;
    /**
     * Optional overlay that is hidden whenever the dialog closes; when it is null, that step is
     * skipped.
     */
    public Region region;
    /**
     * Must be set before a successful validation, because the switch in auditarTipoLiberacao on a
     * null enum throws NullPointerException.
     */
    private Liberacoes liberacao;
    @FXML
    private AnchorPane root;
    /**
     * Last of the two fields to gain focus; while it is null, keypad input and apagar do nothing.
     */
    private TextInputControl iptFoco;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        inicializarInputs(iptCodigo, iptSenha);
        // Deferred so the focus request runs after the dialog's scene is shown, not during FXML
        // loading.
        Platform.runLater(iptCodigo::requestFocus);
        // Only the code field gates the confirm button; an empty password is handled inside
        // confirmar instead.
        btnConfirmar.disableProperty().bind(Bindings.isEmpty(iptCodigo.textProperty()));
    }

    private void inicializarInputs(TextField usuario, PasswordField senha) {
        // Only gaining focus updates iptFoco, so clicking a keypad button, which takes focus,
        // still leaves the previous field as the target.
        usuario.focusedProperty().addListener((ChangeListener<Boolean>) (obs, oldVal, newVal) -> {
            if (newVal) {
                iptFoco = usuario;
            }
        });

        senha.focusedProperty().addListener((ChangeListener<Boolean>) (obs, oldVal, newVal) -> {
            if (newVal) {
                iptFoco = senha;
            }
        });
    }

    @FXML
    private void sair(ActionEvent event) {
        output = "";
        dialogStage.close();
        if (region != null) {
            region.setVisible(false);
        }
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // An empty password sends focus back to the password field without querying any user.
        if (iptSenha.getText().isEmpty()) {
            iptSenha.requestFocus();
            return;
        }

        if (!validaUsuario()) {
            return;
        }

        // Output is assigned only after validation has passed and the audit record has been
        // written.
        output = iptSenha.getText();
        dialogStage.close();
        if (region != null) {
            region.setVisible(false);
        }
    }

    /**
     * When the company parameter enables the NFC reader, reads a card number and looks up the user
     * by it as a string. It then fills the code and the decrypted password and calls confirmar, so
     * card logins go through the same validation and audit as typed ones. A NullPointerException
     * anywhere in this chain is printed and leaves the dialog open.
     */
    @FXML
    private void maisMenos(ActionEvent event) {
        try {
            if (SessaoController.parametroEmpresaLogado.getNfc_reader()) {
                MetreMessage.dialogAlert(("Posicione o cartão NFC sobre o leitor e pressione OK"));

                Integer numero = CardNfcUtils.readCardNumber();

                if (numero != null) {
                    System.out.println("RFID: " + numero.toString());

                    Usuario user = SessaoController.defaultDao.usuarioDao.getUsuarioByRFID(numero.toString());

                    // A returned user without an id is treated as no match, and the fields are
                    // left untouched.
                    if (user.getId_usuario() != null) {
                        System.out.println("User: " + user.getUsuario());

                        String senha = CriptoUtils.decriptografaSenha(user.getSenha());

                        iptCodigo.setText(user.getId_usuario().toString());
                        iptSenha.setText(senha);
                        confirmar(event);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void dois(ActionEvent event) {
        processaTecladoVirtual("2");
    }

    @FXML
    private void tres(ActionEvent event) {
        processaTecladoVirtual("3");
    }

    @FXML
    private void quatro(ActionEvent event) {
        processaTecladoVirtual("4");
    }

    @FXML
    private void um(ActionEvent event) {
        processaTecladoVirtual("1");
    }

    @FXML
    private void cinco(ActionEvent event) {
        processaTecladoVirtual("5");
    }

    @FXML
    private void seis(ActionEvent event) {
        processaTecladoVirtual("6");
    }

    @FXML
    private void sete(ActionEvent event) {
        processaTecladoVirtual("7");
    }

    @FXML
    private void ponto(ActionEvent event) {
        processaTecladoVirtual(".");
    }

    @FXML
    private void zero(ActionEvent event) {
        processaTecladoVirtual("0");
    }

    @FXML
    private void oito(ActionEvent event) {
        processaTecladoVirtual("8");
    }

    @FXML
    private void nove(ActionEvent event) {
        processaTecladoVirtual("9");
    }

    @FXML
    private void limpar(ActionEvent event) {
        apagar();
    }

    public void setTitulo(String titulo) {
        lblTitle.setText(titulo);
    }

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    public String getOutput() {
        return output;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * Appends rather than replaces, so pressing 1 then 2 on the keypad yields "12" in the focused
     * field.
     */
    private void processaTecladoVirtual(String conteudo) {
        if (iptFoco != null) {
            iptFoco.appendText(conteudo);
        }
    }

    /**
     * Clears the whole focused field instead of deleting only the last character.
     */
    public void apagar() {
        if (iptFoco != null) {
            if (iptFoco.getLength() > 0) {
                iptFoco.clear();
            }
        }
    }

    /**
     * Enter and Escape reuse confirmar and sair with a fresh event, so keyboard and buttons follow
     * the same path.
     */
    @FXML
    private void confirmEnter(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            confirmar(new ActionEvent());
        } else if (event.getCode() == KeyCode.ESCAPE) {
            sair(new ActionEvent());
        }

    }

    /**
     * Parses the code as an int, for example "12" becomes usuarioPorID(12), then loads that user's
     * profile and its access. A null user gets an invalid-user alert. Access without the PAF
     * administrator flag gets a permission alert. Otherwise the typed password is encrypted and
     * compared with the stored value, and the release is audited only when they are equal.
     */
    private boolean validaUsuario() {
        Usuario usuario = SessaoController.defaultDao.usuarioDao.usuarioPorID(Integer.parseInt(iptCodigo.getText()));

        if (usuario == null) {
            Mensagem.mensagemAlerta("Usuário inválido!");
            return false;
        }
        Perfil perfil = SessaoController.defaultDao.usuarioDao.perfilByID(usuario.getId_perfil());
        Acesso acesso = SessaoController.defaultDao.acessoService.getByID(perfil.getId_acesso(), new Acesso());
        if (acesso.getAcesso_administrador_paf()) {
            if (CriptoUtils.criptografaSenha(iptSenha.getText()).equals(usuario.getSenha())) {
                auditarTipoLiberacao(usuario);
                return true;
            }
            Mensagem.mensagemAlerta("Senha inválida");
            return false;
        }

        Mensagem.mensagemAlerta("Este usuário não possui permissão para está ação!");
        return false;
    }

    private void auditarTipoLiberacao(Usuario gerente) {
        // Each of the six listed kinds writes an audit whose reason includes the current order's
        // id; a value not listed writes no audit and the validation still succeeds.
        switch (liberacao) {
            case DESCONTO:
                auditarLiberacao("Desconto no pedido: " + SessaoController.pedidoCorrente.getId_pedido(), gerente);
                break;
            case ACRESCIMO:
                auditarLiberacao("Acréscimo no pedido: " + SessaoController.pedidoCorrente.getId_pedido(), gerente);
                break;
            case CANCELAMENTO_ITEM:
                auditarLiberacao("Cancelamento de item no pedido: " + SessaoController.pedidoCorrente.getId_pedido(), gerente);
                break;
            case CANCELAMENTO_CONTA:
                auditarLiberacao("Cancelamento do pedido: " + SessaoController.pedidoCorrente.getId_pedido(), gerente);
                break;
            case TRANSFERENCIA:
                auditarLiberacao("Transferência do pedido: " + SessaoController.pedidoCorrente.getId_pedido(), gerente);
                break;
            case ALTERAR_PRECO_BALCAO:
                auditarLiberacao("Alteração de preço balcão: " + SessaoController.pedidoCorrente.getId_pedido(), gerente);
                break;
        }
    }

    /**
     * Links the authorizing manager to the current session user, stamps the record with the
     * current date, time and machine IP, and places the reason below the formatted timestamp in
     * the description.
     */
    private void auditarLiberacao(String motivoLiberacao, Usuario gerente) {
        Auditoria auditoria = new Auditoria();
        auditoria.setId_usuario(gerente.getId_usuario());
        auditoria.setData(new Date());
        auditoria.setHora(new Date());
        auditoria.setData_corrida(new Date());
        auditoria.setDescricao("O gerente " + gerente.getNome() + " (" + gerente.getId_usuario() + ") realizou uma liberação para o usuário "
                + SessaoController.usuarioCorrente.getNome() + " (" + SessaoController.usuarioCorrente.getId_usuario() + ") em " + OUtils.formataData(new Date(), "dd/MM/yyyy HH:mm:ss") + " \nSegue o motivo da liberação: \n"
                + motivoLiberacao);
        auditoria.setAcao("Usuário Liberação");
        auditoria.setIp(SessaoController.ipMaquina);
        SessaoController.defaultDao.auditoriaService.insertnoreturn(auditoria);
    }

    public void setLiberacao(Liberacoes liberacao) {
        this.liberacao = liberacao;
    }

}
