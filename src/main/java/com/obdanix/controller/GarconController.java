/*
 * Lets the user choose the current attendant, either from a grid of buttons built from the user
 * list or by typing a numeric code. Both paths load the profile's access record into
 * SessaoController.acessoCorrente, ask for a password when the matching local parameter requires
 * one, then set SessaoController.garconCorrente and navigate through validaDestino. The buttons
 * are cached in the static SessaoController.buttonsGarcons, so they are built once and reused on
 * later loads of this screen. initialize publishes the controller in
 * AppControllerController.garcomController.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.TipoTerminal;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class GarconController implements Initializable {

    @FXML
    private GridPane idGridGarcon;
    @FXML
    private TextField iptGarconCodigo;
    @FXML
    private Region region;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
	// Publishes this instance in a static field of AppControllerController before the grid is
	// filled.
	AppControllerController.garcomController = this;
	carregarGarconsNosBotoes();
    }

    @FXML
    private void voltarHome(ActionEvent event) throws IOException {
	Modulo.toMesa2();
    }

    /**
     * Buttons are created only while the shared cache is null; later calls reuse the same Button
     * objects, so a changed user list shows up only after the cache is set back to null.
     */
    public void carregarGarconsNosBotoes() {

	if (SessaoController.buttonsGarcons == null) {
	    SessaoController.buttonsGarcons = new ArrayList<>();
	    List<Usuario> users;
	    // The narrower listarApenasGarcons query is used only when the "only waiter" flag is on
	    // and the terminal type equals the TERMINAL description; every other case uses
	    // listarGarconsTerminal.
	    if (SessaoController.parametrosLocais.getSomenteGarconTerminal() && SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.getDescicao())) {
		users = SessaoController.defaultDao.usuarioDao.listarApenasGarcons();
	    } else {
		users = SessaoController.defaultDao.usuarioDao.listarGarconsTerminal();
	    }
	    for (Usuario user : users) {
		Usuario us = user;
		// Looked up once per user and captured by the click handler, where it decides both the
		// style and which password flag applies.
		String perfil = SessaoController.defaultDao.usuarioDao.perfilNomeByID(us.getId_perfil());
		// Label shows the name on the first line and the user id on the second.
		JFXButton button = new JFXButton(us.getNome() + "\n" + us.getId_usuario());
		button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);
		button.setFont(Font.font("Verdana", FontWeight.BOLD, 12));
		button.setWrapText(true);
		// Only "Garçom" gets the blue background with white text; any unrecognised profile falls
		// back to the "gerente" style class.
		switch (perfil) {
		    case "Gerente":
			button.setStyle("-fx-background-color: " + " white");
			button.getStyleClass().add("gerente");
			break;
		    case "Garçom":
			button.setStyle("-fx-background-color: " + " #03A9F4; -fx-text-fill: white;");
			button.getStyleClass().add("garcon");
			break;
		    case "Caixa":
			button.setStyle("-fx-background-color: " + " white");
			button.getStyleClass().add("caixa");
			break;
		    default:
			button.setStyle("-fx-background-color: " + " white");
			button.getStyleClass().add("gerente");
			break;
		}
		// On click the access record is loaded before any password check, then the profile picks
		// its flag: Garçom uses RequerSenhaGarcon, Gerente RequerSenhaGerente, Caixa
		// RequerSenhaCaixa and any other RequerSenhaCustom.
		button.setOnAction(e -> {
		    SessaoController.defaultDao.usuarioDao.perfilNomeByID(us.getId_perfil());

		    // Two-step lookup: first the profile's id_acesso, then the full acesso row for that
		    // id.
		    Integer idAcesso = SessaoController.defaultDao.perfilService.CustomQueryInteger("select id_acesso from perfil where id_perfil = " + us.getId_perfil());

		    SessaoController.acessoCorrente = SessaoController.defaultDao.acessoService.getByIDCustomQuery("select * from acesso where id_acesso =" + idAcesso, new Acesso());
		    if (perfil.equals("Garçom")) {
			if (SessaoController.parametrosLocais.getRequerSenhaGarcon()) {
			    validaSenha(us);
			} else {
			    SessaoController.garconCorrente = us;
			    validaDestino();
			}
		    } else if (perfil.equals("Gerente")) {
			if (SessaoController.parametrosLocais.getRequerSenhaGerente()) {
			    validaSenha(us);
			} else {
			    SessaoController.garconCorrente = us;
			    validaDestino();
			}
		    } else if (perfil.equals("Caixa")) {
			if (SessaoController.parametrosLocais.getRequerSenhaCaixa()) {
			    validaSenha(us);
			} else {
			    SessaoController.garconCorrente = us;
			    validaDestino();
			}
		    } else {
			if (SessaoController.parametrosLocais.getRequerSenhaCustom()) {
			    validaSenha(us);
			} else {
			    SessaoController.garconCorrente = us;
			    validaDestino();
			}
		    }
		});

		SessaoController.buttonsGarcons.add(button);
	    }
	}
	// The grid is cleared and refilled on every call, so the cached buttons are placed again
	// instead of being added twice.
	idGridGarcon.getChildren().clear();
	int row = 0;
	int coluna = 0;
	int qntidadeColunas = 5;

	int y = 0;
	for (Button b : SessaoController.buttonsGarcons) {
	    idGridGarcon.add(b, coluna, row);
	    coluna++;
	    // The column resets only after passing 5, so each row holds six buttons (columns 0 to 5);
	    // with 8 buttons, row 0 gets columns 0–5 and row 1 gets columns 0–1.
	    if (coluna > qntidadeColunas) {
		coluna = 0;
		row++;
	    }
	    y++;
	}
    }

    /**
     * Hashes the typed password with CriptoUtils.criptografaSenha and compares it with the stored
     * hash; on a match it sets the attendant and navigates, otherwise it alerts only when
     * something was typed, so an empty entry stays silent.
     */
    public void validaSenha(Usuario us) {
	String senha = MetreMessage.dialogPassword("Informe a senha", region);
	if (CriptoUtils.criptografaSenha(senha).equals(us.getSenha())) {
	    SessaoController.garconCorrente = us;
	    validaDestino();
	} else {
	    if (!senha.isEmpty() && senha != null) {
		Mensagem.mensagemAlerta("A senha informada está incorreta!");
	    }
	}
    }

    @FXML
    private void pesquisarGarconTeclado(KeyEvent event) throws IOException {
	// ENTER in the code field runs the same lookup as the confirm button.
	if (event.getCode().equals(KeyCode.ENTER)) {
	    selectGarcon();
	}
    }

    @FXML
    private void abreTeclado(ActionEvent event) {
	// Values of zero or less end here; a positive value is written into the code field so it
	// follows the typed-code path.
	BigDecimal numeroMesa = MetreMessage.dialogNumber("Informe o código do atendente!", region);
	if (numeroMesa.doubleValue() <= 0) {
	    return;
	}
	if (numeroMesa != null) {
	    iptGarconCodigo.setText(numeroMesa.toString());
	    selectGarcon();
	}

    }

    @FXML
    private void confirmaGarcon(ActionEvent event) {
	selectGarcon();
    }

    /**
     * Unlike the button path, only the "Garçom" profile uses the waiter flag here; every other
     * profile, Caixa included, is governed by RequerSenhaGerente.
     */
    public void selectGarcon() {

	String codigo = iptGarconCodigo.getText().trim();
	if (iptGarconCodigo.getText() != null) {
	    try {
		Integer num = Integer.parseInt(codigo);
		// Code 1 is ignored without any message.
		if (num == 1) {
		    return;
		}
		final Usuario usuario = SessaoController.defaultDao.usuarioDao.usuarioPorID(num);
		if (!usuario.getInativo()) {
		    // Sets the session access from the user's profile before the password is checked.
		    final Perfil perfil = SessaoController.defaultDao.usuarioDao.perfilByID(usuario.getId_perfil());
		    SessaoController.acessoCorrente = SessaoController.defaultDao.acessoService.getByID(perfil.getId_acesso(), new Acesso());
		    if (perfil.getDescricao().equals("Garçom")) {

			if (SessaoController.parametrosLocais.getRequerSenhaGarcon()) {
			    String senha = Mensagem.mensagemPassword("Informe sua senha!");
			    if (CriptoUtils.criptografaSenha(senha).equals(usuario.getSenha())) {
				SessaoController.garconCorrente = usuario;
				validaDestino();
			    } else {
				if (!senha.isEmpty() && senha != null) {
				    Mensagem.mensagemAlerta("A senha informada está incorreta!");
				}
			    }
			} else {
			    SessaoController.garconCorrente = usuario;
			    validaDestino();
			}

		    } else {
			if (SessaoController.parametrosLocais.getRequerSenhaGerente()) {
			    String senha = Mensagem.mensagemPassword("Informe sua senha!");
			    if (CriptoUtils.criptografaSenha(senha).equals(usuario.getSenha())) {
				SessaoController.garconCorrente = usuario;
				validaDestino();
			    } else {
				if (!senha.isEmpty() && senha != null) {
				    Mensagem.mensagemAlerta("A senha informada está incorreta!");
				}
			    }
			} else {
			    SessaoController.garconCorrente = usuario;
			    validaDestino();
			}
		    }
		} else {
		    Mensagem.mensagemAlerta("Usuário inativo!");
		    return;
		}
	    } catch (NumberFormatException e) {
		// Non-numeric input lands here; the field is cleared so the user can retype.
		Mensagem.mensagemAlerta("Informe o código sem letras!");
		OUtils.limparCamposTexto(iptGarconCodigo);
		return;
	    } catch (NullPointerException ee) {
		// If usuarioPorID yields null, the getInativo call throws and this branch reports the
		// attendant as not found and clears the field.
		Mensagem.mensagemAlerta("Atendente não encontrado!");
		OUtils.limparCamposTexto(iptGarconCodigo);
		return;
	    }
	}
    }

    private void voltar(ActionEvent event) {
	Modulo.toMesa2();
    }

    /**
     * goToPesagem takes precedence over goToDelivery. The delivery flag is cleared after the
     * counter screen opens, so the next selection goes home unless it is set again.
     */
    private void validaDestino() {
	if (SessaoController.goToPesagem) {
	    Modulo.toPesagem(AppControllerController.appControllerController.conteudo);
	} else {
	    if (SessaoController.goToDelivery) {
		// Set before the counter screen is opened so that screen can read it.
		PedidoBalcaoController.tipo = "delivery";
		Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
		SessaoController.goToDelivery = false;
	    } else {
		Modulo.toHome2();
	    }
	}
    }
}
