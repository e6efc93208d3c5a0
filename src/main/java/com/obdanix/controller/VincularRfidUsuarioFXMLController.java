/*
 * A dialog that links an RFID card number to a user. At startup it loads users into a table that
 * can be filtered by name and sorted by column. The card number is either read from an NFC reader
 * or typed in. Confirming saves it on the selected user, but only if no user already holds that
 * number, and then closes the window. The confirm button is enabled only while a number is present
 * and a row is selected.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.paf.util.CardNfcUtils;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;

public class VincularRfidUsuarioFXMLController implements Initializable {

	@FXML
	private TextField iptUsuario;
	@FXML
	private TableView<Usuario> tbUsuarios;
	@FXML
	private TextField iptNumRfid;
	@FXML
	private TableColumn<Usuario, Integer> coldCodigo;
	@FXML
	private TableColumn<Usuario, String> colUsuario;
	@FXML
	private JFXButton btnGerar;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		init();
	}

	@FXML
	private void lerCardRFJD(ActionEvent event) {
		
		// The prompt comes before the read so the card is in place when reading starts; a null
		// result leaves the field unchanged.
		MetreMessage.dialogAlert("Posicione o cartão NFC sobre o leitor e pressione OK", null, iptNumRfid.getScene().getWindow());

		Integer numero = CardNfcUtils.readCardNumber();
		if (numero != null)
			iptNumRfid.setText(numero.toString());	
	}
	
	@FXML
	private void sair(ActionEvent event) {
		Modulo.fecharJanela(iptUsuario.getScene());
	}

	@FXML
	private void confirmar(ActionEvent event) {
		try {

	        // Whitespace is trimmed, so the same number is used for the duplicate check and for
	        // the stored value.
	        String rfid = iptNumRfid.getText().trim();

			// A user returned with an id means the card is already linked; the dialog then stays
			// open so another number can be entered.
			Usuario user = SessaoController.defaultDao.usuarioDao.getUsuarioByRFID(rfid);
	        if(user != null && user.getId_usuario() != null){
	        	MetreMessage.dialogAlert("Este Cartão já está vinculado ao Usuário: " + user.getUsuario(), null, iptNumRfid.getScene().getWindow());
	        	return;
	        }
			
	        Usuario userSelected = (Usuario) this.tbUsuarios.getSelectionModel().getSelectedItem();
	        userSelected.setNumero_rfid(rfid);
	        
	        SessaoController.defaultDao.usuarioService.merge(userSelected);
	        
	        MetreMessage.dialogInformacao("Código RFID vinculado com sucesso no usuário: " + userSelected.getUsuario() + "!", null, iptUsuario.getScene().getWindow());
	        Modulo.fecharJanela(iptUsuario.getScene());
	        
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void init() {
		// Disables the button while the number field is empty or no row is selected, and
		// re-enables it as soon as both are present.
		this.btnGerar.disableProperty().bind(this.iptNumRfid.textProperty().isEmpty().or(this.tbUsuarios.getSelectionModel().selectedItemProperty().isNull()));
		
		coldCodigo.setCellValueFactory(new PropertyValueFactory<>("id_usuario"));
		colUsuario.setCellValueFactory(new PropertyValueFactory<>("usuario"));

		List<Usuario> usuarios = SessaoController.defaultDao.usuarioDao.listarCaixas();
		// Starts with a predicate that accepts everyone, so the full list shows before any filter
		// text is typed.
		FilteredList<Usuario> filteredData = new FilteredList<>(FXCollections.observableArrayList(usuarios), p -> true);

		iptUsuario.textProperty().addListener((observable, oldValue, newValue) -> {
			filteredData.setPredicate(user -> {
				if (newValue == null || newValue.isEmpty()) {
					return true;
				}

				// The match is a case-insensitive substring test, so "ana" matches "MARIANA".
				return user.getUsuario().toLowerCase().contains(newValue.toLowerCase());
			});
		});

		SortedList<Usuario> sortedData = new SortedList<>(filteredData);
		// Binding to the table's comparator lets column-header clicks sort the filtered rows.
		sortedData.comparatorProperty().bind(tbUsuarios.comparatorProperty());

		tbUsuarios.setItems(sortedData);
		
	}
}
