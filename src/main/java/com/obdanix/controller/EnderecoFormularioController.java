/*
 * Handles an address entry form shown in a modal window. It starts a new Endereco already set to
 * the logged-in company's city and state. The user picks a full address, a city and a
 * neighbourhood through three autocompletes, and on confirmation the typed fields are copied into
 * the shared static Endereco before the window closes. The chosen Cidade and Bairro are kept in
 * each text field's user data and mirrored into cidadeProperty and bairroProperty. Those two
 * properties, together with the street and number text, drive both the status label and the
 * confirm button's disabled state. The result is read through the static getEndereco, and
 * isConfirmado tells whether the window was closed by confirming.
 */
package com.obdanix.controller;

import com.rallato.controllers.autocomplete.GenericAutocompleteUtils;
import com.rallato.controllers.delivery.AutocompleteUtils;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.pojo.Endereco;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class EnderecoFormularioController implements Initializable {

	@FXML
	private TextField iptEndereco;

	@FXML
	private TextField iptNumero;

	@FXML
	private TextField iptCep;

	@FXML
	private TextField iptLogradouro;

	@FXML
	private TextField iptBairro;
	@FXML
	private TextField iptCidade;

	@FXML
	private TextField iptComplemento;

	@FXML
	private TextField iptReferencia;

	@FXML
	Label statusRegister;

	@FXML
	CheckBox cbMainAddress;

	@FXML
	Button btnConfirmar;

	/**
	 * Observable copies of the chosen city and neighbourhood, listed as dependencies of both
	 * bindings so that a selection made in an autocomplete re-evaluates the status label and the
	 * button.
	 */
	ObjectProperty<Cidade> cidadeProperty = new SimpleObjectProperty<Cidade>();
	ObjectProperty<Bairro> bairroProperty = new SimpleObjectProperty<Bairro>();

	/**
	 * Static, so every instance shares one address; it is replaced whole by initialize, by the
	 * address autocomplete and by clearEndereco.
	 */
	public static Endereco endereco;
	/**
	 * Starts false, is set true only in confirmar and is reset by fecharJanela.
	 */
	private boolean confirmado = false;
	private static final String SUCESSO_STATUS = "👌 Tudo OK!";

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Order matters: endereco must exist before the autocompletes are wired, since their
		// selection callbacks write into it, and the city user data must be set before the
		// bindings, whose first evaluation copies it into cidadeProperty.
		endereco = new Endereco();

		Cidade cidade = SessaoController.empresaLogada.getCidadeEmpresaLogada();

		iptCidade.setText(cidade.getNome());
		iptCidade.setUserData(cidade);
		endereco.setCidade(cidade);
		endereco.setUf(SessaoController.empresaLogada.getEstadoEmpresaLogada());
		configurarAutoCompletes();
		configurarValidacaoStatus();
		configurarValidacaoBotaoConfirmacao();
	}

	private void preencherCampos() {
		// Fills the form only when the picked address has a logradouro; otherwise the fields are
		// left as they are. Bairro and Cidade also go into user data and the properties, because
		// validation reads those and not the text.
		if (!(endereco == null || endereco.getLogradouro() == null)) {

			iptLogradouro.setText(endereco.getLogradouro());

			if (!(endereco == null || endereco.getBairro() == null)) {
				iptBairro.setText(endereco.getBairro().getNome());
				iptBairro.setUserData(endereco.getBairro());
				bairroProperty.set(endereco.getBairro());
			}

			if (!(endereco == null || endereco.getCidade() == null)) {
				iptCidade.setText(endereco.getCidade().getNome());
				iptCidade.setUserData(endereco.getCidade());
				cidadeProperty.set(endereco.getCidade());
			}

			iptCep.setText(endereco.getCep());
			iptReferencia.setText(endereco.getReferencia());
			iptComplemento.setText(endereco.getComplemento());
			iptCep.setText(endereco.getCep());
			iptNumero.setText(endereco.getNumero());
		}
	}

	@FXML
	public void fecharJanela(ActionEvent ae) {
		confirmado = false;
		fecharModal();
	}

	@FXML
	public void confirmar(ActionEvent ae) {

		confirmado = true;

		// Only free-text fields are copied here; city, UF and neighbourhood were already written
		// into endereco when they were chosen.
		endereco.setLogradouro(iptLogradouro.getText());
		endereco.setNumero(iptNumero.getText());
		endereco.setComplemento(iptComplemento.getText());
		endereco.setReferencia(iptReferencia.getText());
		endereco.setCep(iptCep.getText());
		endereco.setPrincipal(cbMainAddress.isSelected());
		// Runs last, after all form values have been copied into endereco.
		endereco.carregarTaxaEntrega();
		confirmado = true;
		fecharModal();
	}

	private void fecharModal() {
		// iptEndereco serves only to reach the window that holds the form.
		Stage stage = (Stage) iptEndereco.getScene().getWindow();
		stage.close();
	}

	public boolean isConfirmado() {
		return confirmado;
	}

	private void configurarValidacaoStatus() {
		// Each evaluation also copies the fields' user data into the two properties. The checks
		// run in order and the first missing item wins: with street "Rua A" and an empty number,
		// the label shows the number warning even if city and neighbourhood are also missing.
		statusRegister.textProperty().bind(Bindings.createStringBinding(() -> {
			String endereco = iptLogradouro.getText();
			String numero = iptNumero.getText();
			cidadeProperty.setValue((Cidade) iptCidade.getUserData());
			bairroProperty.setValue((Bairro) iptBairro.getUserData());

			if (endereco == null || endereco.isEmpty()) {
				return aplicarEstiloWarning("⚠ Informe o endereco!");
			}
			if (numero == null || numero.isEmpty()) {
				return aplicarEstiloWarning("⚠ Informe o numero!");
			}
			if (cidadeProperty == null || cidadeProperty.get() == null) {
				return aplicarEstiloWarning("⚠ Informe a cidade!");
			}
			if (bairroProperty == null || bairroProperty.get() == null) {
				return aplicarEstiloWarning("⚠ Informe o bairro!");
			}

			return aplicarEstiloSuccess(SUCESSO_STATUS);
		}, iptLogradouro.textProperty(), iptNumero.textProperty(), cidadeProperty, bairroProperty));
	}

	/**
	 * Replaces every style class on the label with the warning badge, so only one badge is active
	 * at a time.
	 */
	private String aplicarEstiloWarning(String mensagem) {
		statusRegister.getStyleClass().clear();
		statusRegister.getStyleClass().add("badge-warning");
		return mensagem;
	}

	private String aplicarEstiloSuccess(String mensagem) {
		statusRegister.getStyleClass().clear();
		statusRegister.getStyleClass().add("badge-success");
		return mensagem;
	}

	private void configurarAutoCompletes() {
		// Choosing a suggestion replaces the static endereco with the returned one, refills the
		// form from it and moves the cursor to the number field.
		AutocompleteUtils.makeAddressAutocomplete(iptEndereco, endereco -> {
			EnderecoFormularioController.endereco = endereco;
			preencherCampos();
			iptNumero.requestFocus();
		});

		// autocomplete de cidades
		GenericAutocompleteUtils
				.makeAutocomplete(iptCidade,
						query -> new Task<List<Cidade>>() {
							@Override
							protected List<Cidade> call() throws Exception {
								// escapa aspas simples do texto digitado
								String filtro = query == null ? null : query.replace("'", "''");
								// Joins city with state to get the UF shown in suggestions,
								// matches the typed text anywhere in the name and returns at most
								// 10 rows; single quotes were doubled just above.
								String sql = "SELECT c.*, e.uf uf FROM Cidade c, estado e "
										+ "WHERE c.id_estado = e.id_estado and c.nome LIKE '%"
										+ filtro + "%' LIMIT 10";
								return SessaoController.defaultDao.cidadeService
										.customSelect(sql);
							}
						}, cidade -> cidade.getNome() + " - " + cidade.getUf(),
						cidade -> cidade.getNome() + " - " + cidade.getUf(),
						cidade -> {
							// The chosen city goes into the field's user data, into endereco and
							// into cidadeProperty, and the state is looked up by the city's UF so
							// that endereco's UF follows the chosen city instead of the company's.
							iptCidade.setUserData(cidade);
							endereco.setCidade(cidade);
							cidadeProperty.set(cidade);// pega a cidade de evento
							endereco.setUf(SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorUF(cidade.getUf()));
						}).setMinCharacters(3) // mínimo de caracteres para
												// iniciar
												// busca
						.setSearchDelay(600) // atraso antes da busca
						.setLoadingMessage("Buscando cidade...") // mensagem
																	// customizada
																	// de
																	// loading
						.setNoResultsMessage("Cidade não encontrada"); // mensagem
																		// quando
																		// vazio

		GenericAutocompleteUtils
				.makeAutocomplete(iptBairro,
						query -> new Task<List<Bairro>>() {
							@Override
							protected List<Bairro> call() throws Exception {
								// escapa aspas simples do texto digitado
								String filtro = query == null ? null : query.replace("'", "''");
								// Limits neighbourhoods to the city held in iptCidade's user data,
								// so the search depends on a city being set there; initialize sets
								// the company's city.
								String sql = "SELECT * FROM bairro WHERE nome LIKE '%" + filtro + "%' and id_Cidade = "
										+ ((Cidade) iptCidade.getUserData()).getId_cidade() + " LIMIT 10";
								return SessaoController.defaultDao.bairroService
										.customSelect(sql);
							}
						},
						cliente -> cliente.getNome(),
						cliente -> cliente.getNome(),
						bairro -> {
							// Keeps user data, the property and endereco pointing at the same
							// Bairro so that validation and the saved address agree.
							iptBairro.setUserData(bairro);
							bairroProperty.set(bairro);// pega o bairro de evento
							endereco.setBairro(bairro); // carrega o bairro no
														// endereço
						})
				.setMinCharacters(3) // mínimo de caracteres para iniciar busca
				.setSearchDelay(600) // atraso antes da busca
				.setLoadingMessage("Buscando bairro...") // mensagem customizada
															// de loading
				.setNoResultsMessage("Bairro não encontrado"); // mensagem quando
																// vazio
	}

	/**
	 * Disables the button under the same four conditions that make the status label show a
	 * warning, so the button is enabled only when the label shows success.
	 */
	private void configurarValidacaoBotaoConfirmacao() {
		btnConfirmar.disableProperty().bind(
				Bindings.createBooleanBinding(() -> {
					String endereco = iptLogradouro.getText();
					String numero = iptNumero.getText();
					cidadeProperty.setValue((Cidade) iptCidade.getUserData());
					bairroProperty.setValue((Bairro) iptBairro.getUserData());
					return endereco == null || endereco.isEmpty() ||
							numero == null || numero.isEmpty() ||
							cidadeProperty == null || cidadeProperty.get() == null ||
							bairroProperty == null || bairroProperty.get() == null;

				}, iptLogradouro.textProperty(), iptNumero.textProperty(),
						cidadeProperty, bairroProperty));

	}

	/** Zera o endereço armazenado e limpa os campos de formulário. */
	public void clearEndereco() {
	    // The fresh Endereco has no city or UF, unlike the one built in initialize.
	    endereco = new Endereco();

	    // Limpa campos de texto
	    iptBairro.setText("");
	    iptCep.setText("");
	    iptCidade.setText("");
	    iptEndereco.setText("");
	    iptComplemento.setText("");
	    iptLogradouro.setText("");
	    iptNumero.setText("");
	    iptReferencia.setText("");
	}

	/**
	 * Static, so the address can be read without a reference to the controller.
	 */
	public static Endereco getEndereco() {
		return endereco;
	}
}
