/*
 * On-screen numeric keypad that types into whichever text control currently has focus in the
 * static scene cena. Each digit handler and the point handler pass one character to
 * processaTecladoVirtual, which appends it to the focused TextField, PasswordField or TextArea;
 * limpar empties that control instead. The host must set cena before any key is pressed. It may
 * also set abs before loading, so that initialize sizes the keypad to that pane. If focus is on
 * any other kind of node, a key press changes nothing.
 */
package com.obdanix.controller.external;

import com.jfoenix.controls.JFXButton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class TecladoFXMLController extends AnchorPane implements Initializable {
	/**
	 * Scene whose focus owner receives the keystrokes; shared by every keypad instance, and a null
	 * value makes each key handler throw.
	 */
	public static Scene cena;
	/**
	 * Optional host pane whose size the keypad copies in initialize; when null, the FXML size is
	 * kept.
	 */
	public static AnchorPane abs;

	@FXML
	private JFXButton btnSeven;
	@FXML
	private JFXButton btnEigth;
	@FXML
	private JFXButton btnNine;
	@FXML
	private JFXButton btnFour;
	@FXML
	private JFXButton btnFive;
	@FXML
	private JFXButton btnSix;
	@FXML
	private JFXButton btnOne;
	@FXML
	private JFXButton btnTwo;
	@FXML
	private JFXButton btnThree;
	@FXML
	private JFXButton btnZero;

	@FXML
	private JFXButton btnClear;

	@FXML
	private JFXButton btnPoint;

	@FXML
	private AnchorPane conteudo;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		if (abs != null) {
			// Before its first layout pass a pane reports width 0, so a width under 100 is taken
			// to mean it is not laid out yet and its preferred size is used instead.
			if (abs.getWidth() < 100) {
				conteudo.setPrefWidth(abs.getPrefWidth());
				conteudo.setPrefHeight(abs.getPrefHeight());
			} else {
				conteudo.setPrefWidth(abs.getWidth());
				conteudo.setPrefHeight(abs.getHeight());
			}
		}

	}

	/**
	 * Every handler below passes its single character, for example "7" here, to
	 * processaTecladoVirtual.
	 */
	@FXML
	private void sete(ActionEvent event) {
		processaTecladoVirtual("7");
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
	private void quatro(ActionEvent event) {
		processaTecladoVirtual("4");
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
	private void um(ActionEvent event) {
		processaTecladoVirtual("1");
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
	private void Zero(ActionEvent event) {
		processaTecladoVirtual("0");
	}

	@FXML
	private void ponto(ActionEvent event) {
		processaTecladoVirtual(".");
	}

	/**
	 * Clears the focused text control and leaves the caret at the end of the now empty text.
	 */
	@FXML
	private void limpar(ActionEvent event) {
		if (cena.getFocusOwner() instanceof TextField) {
			TextField tf = (TextField) cena.getFocusOwner();
			tf.clear();
			tf.positionCaret(tf.getText().length() + 1);
		} else if (cena.getFocusOwner() instanceof PasswordField) {
			PasswordField tf = (PasswordField) cena.getFocusOwner();
			tf.clear();
			tf.positionCaret(tf.getText().length() + 1);
		} else if (cena.getFocusOwner() instanceof TextArea) {
			TextArea tf = (TextArea) cena.getFocusOwner();
			tf.clear();
			tf.positionCaret(tf.getText().length() + 1);
		}
	}

	/**
	 * Always appends at the end of the existing text rather than at the caret, so pressing 1 then
	 * 2 on a field holding "5" yields "512".
	 */
	private void processaTecladoVirtual(String conteudo) {

		System.out.println("FOCUS OWNER " + cena.getFocusOwner());

		if (cena.getFocusOwner() instanceof TextField) {
			TextField tf = (TextField) cena.getFocusOwner();
			tf.setText(tf.getText() + conteudo);
			tf.positionCaret(tf.getText().length() + 1);
			// The whole text ends up selected; the next virtual key still appends, because it
			// rebuilds the text from getText(), while a physical keystroke would replace the
			// selection.
			tf.selectAll();
		} else if (cena.getFocusOwner() instanceof PasswordField) {
			PasswordField tf = (PasswordField) cena.getFocusOwner();
			tf.setText(tf.getText() + conteudo);
			tf.positionCaret(tf.getText().length() + 1);
			tf.selectAll();
		} else if (cena.getFocusOwner() instanceof TextArea) {
			TextArea tf = (TextArea) cena.getFocusOwner();
			tf.setText(tf.getText() + conteudo);
			tf.positionCaret(tf.getText().length() + 1);
			tf.selectAll();
		}

	}

}
