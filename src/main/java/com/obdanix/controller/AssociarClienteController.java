/*
 * Lets the user find a customer by phone, by name or CPF, or list active customers, and attach the
 * chosen one to the current order and table. If nothing is found, the user can register a new
 * customer instead. pesquisa fills the table and adds each customer's phone numbers, state and
 * city. Each row's check button can first unblock a blocked customer with a manager password, then
 * writes the customer's id and name into the pedido and mesa rows and the session objects, and
 * closes the window. salvar checks the form against the company parameters, refuses a repeated CPF
 * unless the company allows one, inserts the customer and phone, and associates them in the same
 * way.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.TelefoneUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class AssociarClienteController implements Initializable {

	/**
	 * Overlay shown while this window is open and hidden on a close request, after associating and
	 * after saving; every use checks it for null first.
	 */
	public static Region region;

	/**
	 * Services bound to the homologation connection, used only in salvar to copy the new customer
	 * and phone when the company's dados_seguros flag is set.
	 */
	public SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
	public SqlMap<Telefone> telefoneService = new SqlMap<>(new Telefone(), Conexao.getSql2oHomologacao());

	/**
	 * Replaced by a new list on every search with non-empty text, then handed to the table.
	 */
	private ObservableList<Cliente> clientes = FXCollections.observableArrayList();

	@FXML
	private JFXRadioButton cbFone;
	@FXML
	private JFXRadioButton cbNome;
	@FXML
	private JFXTextField iptPesquisa;
	@FXML
	private AnchorPane consulta;
	@FXML
	private AnchorPane cadastro;
	@FXML
	private JFXTextField iptCPF;
	@FXML
	private AnchorPane grpCompleto;
	@FXML
	private JFXTextField iptLogradouro;
	@FXML
	private JFXTextField iptNumero;
	@FXML
	private JFXComboBox<Cidade> cbCidade;
	@FXML
	private JFXButton btnClear;
	@FXML
	private JFXButton btnSave;
	@FXML
	private TableView<Cliente> tblCliente;
	@FXML
	private TableColumn<Cliente, VBox> colNome;
	@FXML
	private TableColumn<Cliente, String> colEndereco;
	@FXML
	private TableColumn<Cliente, VBox> colFones;
	@FXML
	private TableColumn<Cliente, Button> colAction;
	@FXML
	private JFXTextField iptNome;
	@FXML
	private JFXRadioButton cbSimples;
	@FXML
	private JFXRadioButton cbCompleto;
	@FXML
	private JFXTextField iptTelefone;
	@FXML
	private JFXComboBox<Bairro> cbBairro;

	// escapa aspas simples para uso em literais SQL
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil and stays inside the quoted literal
		// of the concatenated queries; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {

		startComponents();
		// Deferred so the scene and window can be reached after initialize; a close request on
		// that window then hides the overlay region.
		Platform.runLater(() -> {
			// macete para detectar o close do pane
			Stage s = (Stage) cbBairro.getScene().getWindow();
			s.setOnCloseRequest(event -> {
				if (region != null) {
					region.setVisible(false);
				}
			});
		});
		if (region != null) {
			region.setVisible(true);
		}

	}

	public void startComponents() {

		// Selecting the name or phone radio clears the search text and deselects the other one;
		// deselecting does nothing, so both can be off, which pesquisa treats as "list all
		// active".
		cbNome.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				iptPesquisa.setText("");
				cbFone.setSelected(false);
			}
			System.out.println(newValue + "cbNome");
		});

		cbFone.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				iptPesquisa.setText("");
				cbNome.setSelected(false);
			}
			System.out.println(newValue + "cbfone");
			iptPesquisa.requestFocus();
		});

		// cbSimples and cbCompleto mirror each other, and grpCompleto is visible exactly when
		// cbCompleto is on; the nested set on the other radio stops because setting an unchanged
		// value fires no further change.
		cbSimples.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				cbCompleto.selectedProperty().setValue(Boolean.TRUE);
				grpCompleto.setVisible(true);
			} else {
				grpCompleto.setVisible(false);
				cbCompleto.selectedProperty().setValue(Boolean.FALSE);
			}
		});

		cbCompleto.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				cbSimples.selectedProperty().setValue(Boolean.TRUE);
				grpCompleto.setVisible(false);
			} else {
				grpCompleto.setVisible(true);
				cbSimples.selectedProperty().setValue(Boolean.FALSE);
			}
		});

		// popula colunas
		colNome.setCellValueFactory(cellData -> {

			// Each name cell is a new VBox: the bold name, then a row with the dimmed CPF/CNPJ
			// when it is non-empty and a red "Bloqueado" badge when the customer is blocked.
			Cliente c = cellData.getValue();
			VBox vb = new VBox();
			vb.setSpacing(1);

			Label nome = new Label(c.getNome());
			nome.setStyle("-fx-font-weight: bold; -fx-font-size: 15px");
			HBox secondRow = new HBox();
			secondRow.setSpacing(10);
			secondRow.setAlignment(Pos.CENTER_LEFT);

			// label cpf
			if (c.getCgcpf() != null && !c.getCgcpf().isEmpty()) {
				Label cpf = new Label(cellData.getValue().getCgcpf());
				cpf.setStyle("-fx-font-size: 12px");
				cpf.setOpacity(0.6);
				secondRow.getChildren().add(cpf);
			}

			// Label bloqueado
			if (c.getBloqueado()) {
				Label label = new Label("Bloqueado");
				label.setStyle(
						"-fx-font-size: 10px; -fx-background-color:   #ff5b5b; -fx-text-fill: white; -fx-fill: white;  -fx-background-radius: 20px; -fx-border-radius: 20px; -fx-padding: 5px 10px 5px 10px;");
				secondRow.getChildren().add(label);
			}

			vb.getChildren().add(nome);
			vb.getChildren().add(secondRow);

			return new SimpleObjectProperty<>(vb);

		});

		colFones.setCellValueFactory(cellData -> {

			// pesquisa stores the phones as one string joined with newlines, so one Label shows
			// them one per line.
			Cliente c = cellData.getValue();
			VBox vb = new VBox();
			Label label = new Label(c.getTelefone());
			vb.getChildren().add(label);
			return new SimpleObjectProperty<>(vb);
		});

		colEndereco.setCellValueFactory(cellData -> new SimpleStringProperty(
				SessaoController.defaultDao.clienteDao.montarEnderecoCliente(cellData.getValue())));

		// Every row gets its own check button, whose handler closes over that row's Cliente.
		colAction.setCellValueFactory(cellData -> {

			JFXButton button = new JFXButton("");
			button.setStyle("-fx-background-color:  #0073B7");
			FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.CHECK);
			check.setFill(Paint.valueOf("FFF"));
			button.setGraphic(check);
			button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

			button.setOnAction(event -> {

				// For a blocked customer the user sees the observation, is asked whether to
				// unblock and is asked for a password; declining or giving an empty password
				// returns without associating.
				if (cellData.getValue().getBloqueado()) {

					String mensagemAlert = "Cliente BLOQUEADO!!!\n\n"
							+ (cellData.getValue().getObservacao().isEmpty() ? "" : cellData.getValue().getObservacao());
					MetreMessage.dialogAlert(mensagemAlert, null, null);

					boolean resposta = MetreMessage.dialogConfirm("Atenção!!!", "Deseja desbloquear o cliente?", null, null,
							"Sim", "Não");

					if (!resposta) {
						return;
					}

					String pass = MetreMessage.dialogPassword("Informe a senha de gerente!!", null);

					if (pass.isEmpty()) {
						return;
					}

					// The typed password is hashed with criptografaSenha and compared with the
					// stored administrator hashes; on a match the block flag and observation are
					// cleared and merged before the code falls through to association.
					pass = CriptoUtils.criptografaSenha(pass);

					// Verifica se a senha pertence a um administrador
					if (!SessaoController.senhasAdministradores.contains(pass)) {
						MetreMessage.dialogAlert("A senha não confere!", null, null);
						return;
					}

					cellData.getValue().setBloqueado(false);
					cellData.getValue().setObservacao("");

					SessaoController.defaultDao.clienteService.merge(cellData.getValue());

				}


				// On confirmation the session order and table are updated first, then the pedido
				// and mesa rows; the name is quote-escaped because it is concatenated into the
				// SQL.
				if (Mensagem.mensagemConfirm("Deseja associar?", button.getScene().getWindow())) {

					SessaoController.pedidoCorrente.setId_cliente(cellData.getValue().getId_cliente());
					SessaoController.mesaCorrente.setNome(cellData.getValue().getNome());
					// Persistindo as refeterencias do cliente
					SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set id_cliente = "
							+ cellData.getValue().getId_cliente() + ", nome = '" + escapeSql(cellData.getValue().getNome())
							+ "' where id_pedido = " + SessaoController.pedidoCorrente.getId_pedido());
					SessaoController.defaultDao.mesaService.CustomMerge("update mesa set nome = '"
							+ escapeSql(cellData.getValue().getNome()) + "' where id_mesa = " + SessaoController.mesaCorrente.getId_mesa());

					if (region != null) {
						region.setVisible(false);
					}
					Modulo.fecharJanela(iptPesquisa.getScene());
				}

			});

			return new SimpleObjectProperty<>(button);

		});

		// Masks format the phone and CPF as the user types.
		MaskFieldUtil.foneField(iptTelefone);
		MaskFieldUtil.cpfField(iptCPF);

		// Cities are limited to the logged company's state; choosing a city reloads the
		// neighbourhood combo with that city's bairros.
		cbCidade.setItems(FXCollections.observableList(SessaoController.defaultDao.cidadeService.customSelect(
				"select * from cidade where id_estado = " + SessaoController.empresaLogada.getId_estado(), new Cidade())));

		cbCidade.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Cidade>() {
			@Override
			public void changed(ObservableValue<? extends Cidade> observable, Cidade oldValue, Cidade newValue) {
				cbBairro.setItems(FXCollections.observableList(SessaoController.defaultDao.bairroService.customSelect(
						"select * from bairro where id_cidade = " + newValue.getId_cidade(), new Bairro())));
			}
		});

	}

	@FXML
	private void pesquisar(ActionEvent event) {
		pesquisa();
	}

	public void pesquisa() {

		// Empty search text does nothing, so the table and the visible pane stay as they are.
		if (!iptPesquisa.getText().isEmpty()) {
			this.clientes = FXCollections.observableArrayList();

			// Phone mode is checked first: the field is formatted in place, then
			// clienteDao.listarClientes searches with the formatted text. Name mode matches a
			// substring of nome or cgcpf. With neither radio selected, all active customers are
			// listed; both SQL branches skip inactive rows and stop at 100.
			if (cbFone.isSelected()) {
				TelefoneUtils.formatFoneNumber(iptPesquisa);
				this.clientes.addAll(SessaoController.defaultDao.clienteDao.listarClientes(iptPesquisa.getText()));
			} else if (cbNome.isSelected()) {
				this.clientes.addAll(SessaoController.defaultDao.clienteService.customSelect(
						"select * from cliente c where (c.nome like '%" + escapeSql(iptPesquisa.getText()) + "%' or c.cgcpf like '%"
								+ escapeSql(iptPesquisa.getText()) + "%' ) and c.inativo = 0 limit 100"));
			} else {
				this.clientes.addAll(SessaoController.defaultDao.clienteService
						.customSelect("select * from cliente c where c.inativo = 0 limit 100"));
			}

			// Each result costs three more queries, for its phones joined by "\n", its state UF
			// and its city name, so 100 results mean 300 queries. An exception stops filling that
			// customer, and the loop moves on to the next.
			this.clientes.forEach(clie -> {

				try {
					clie.setTelefone(SessaoController.defaultDao.telefoneService.customSelect(
							"select * from telefone where id_cliente = " + clie.getId_cliente(), new Telefone()).stream()
							.map(telefone -> telefone.getNumero()).collect(Collectors.joining("\n")));

					clie.setEstado(SessaoController.defaultDao.estadoService.CustomQueryString(
							"select uf from estado where id_estado = " + clie.getId_estado()));
					clie.setCidade(SessaoController.defaultDao.cidadeService.CustomQueryString(
							"select nome from cidade where id_cidade = " + clie.getId_cidade()));
				} catch (Exception e) {
				}
			});

			this.tblCliente.setItems(this.clientes);

			// No match switches to the registration pane with the address group hidden and carries
			// the search text over. A phone search that finds nothing puts the formatted number in
			// iptTelefone; any other search puts the text in iptNome.
			if (this.clientes.size() == 0) {
				consulta.setVisible(false);
				cadastro.setVisible(true);
				iptNome.requestFocus();
				this.grpCompleto.setVisible(false);
				if (cbFone.isSelected()) {
					this.iptTelefone.setText(iptPesquisa.getText());
				} else {
					this.iptNome.setText(iptPesquisa.getText());
				}
			} else {
				consulta.setVisible(true);
				cadastro.setVisible(false);
			}
		}
	}

	@FXML
	private void clearFields(ActionEvent event) {
		iptNome.setText("");
		iptTelefone.setText("");
		iptCPF.setText("");
		iptLogradouro.setText("");
		iptNumero.setText("");
		// The combos get new empty Cidade and Bairro objects rather than null.
		cbCidade.setValue(new Cidade());
		cbBairro.setValue(new Bairro());
	}

	@FXML
	private void salvar(ActionEvent event) { // Ao clicar em gravar primeiro ele verifica se ja existe cliente com o
		// mesmo CPF
		try {

			// Checks run in this order: the name is always required, the phone when
			// Associa_Telefone is on, and the CPF when Cpf_cliente_obrigatorio is on. Each failure
			// alerts and returns before anything is inserted.
			if (iptNome.getText().isEmpty()) {
				MetreMessage.dialogAlert("Informe um nome!", null, null);
				return;
			} else if (SessaoController.parametroEmpresaLogado.getAssocia_Telefone() && iptTelefone.getText().isEmpty()) {
				MetreMessage.dialogAlert("Informe um Telefone!", null, null);
				return;
			} else if (SessaoController.parametroEmpresaLogado.getCpf_cliente_obrigatorio() && iptCPF.getText().isEmpty()) {
				MetreMessage.dialogAlert("Informe o CPF!", null, null);
				return;

			} else {
				// Verifica se repete o CPF do Cliente
				if (!iptCPF.getText().isEmpty()) {
					// Dots, dashes and slashes are stripped, so 123.456.789-09 becomes
					// 12345678909. That is compared with cgcpf both as stored and with the same
					// marks removed in SQL. A match with an id blocks saving only when
					// Repetecgccpgcliente is false.
					String cpf = iptCPF.getText();
					String cpfCPNJNocharacters = cpf.replace(".", "").replace("-", "").replace("/", "").replace(".", "")
							.replace("-", "");

					Cliente clientex = SessaoController.defaultDao.clienteService.getByIDCustomQuery("Select * From Cliente c "
							// Condição para pesquisar cnpjs/cpf que está salvo no modelo
							+ "where (c.cgcpf = '" + escapeSql(cpfCPNJNocharacters) + "' " +
							// Condição para pesquisar cnpjs/cpf sem pontuação
							"OR replace(replace(replace(replace(c.cgcpf,'-',''),'.',''),'/',''),'-','') = '"
							+ escapeSql(cpfCPNJNocharacters) + "')", new Cliente());

					if (clientex != null && clientex.getId_cliente() != null
							&& !SessaoController.parametroEmpresaLogado.getRepetecgccpgcliente()) {
						MetreMessage.dialogAlert("Já existe cliente com este CPF!", null, null);
						return;
					}

				}


			}

			// The new customer is always of type "F"; the CPF is kept as typed, mask included, and
			// the address text fields are set only when non-empty.
			Cliente cliente = new Cliente();
			cliente.setNome(iptNome.getText());
			cliente.setTipo_pessoa("F");

			if (!iptCPF.getText().isEmpty()) {
				cliente.setCgcpf(iptCPF.getText());
			}
			if (!iptLogradouro.getText().isEmpty()) {
				cliente.setLogradouro(iptLogradouro.getText());
			}
			if (!iptNumero.getText().isEmpty()) {
				cliente.setNumero(iptNumero.getText());
			}
			cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());

			if (this.cbCidade.getValue() != null) {
				cliente.setId_cidade(this.cbCidade.getValue().getId_cidade());
			}

			if (this.cbBairro.getValue() != null) {
				cliente.setId_bairro(this.cbBairro.getValue().getId_bairro());
			}

			/* 1º - Cadastrar o cliente e pegar o seu ID */

			Cliente c2 = SessaoController.defaultDao.clienteService.insert(cliente);

			// c2, returned by insert, supplies the generated id_cliente used for the phone and for
			// the pedido update.
			Telefone t = new Telefone();

			if (!this.iptTelefone.getText().isEmpty()) {

				t.setNumero(this.iptTelefone.getText());
				t.setId_cliente(c2.getId_cliente());
				Telefone t2 = SessaoController.defaultDao.telefoneService.insert(t);

				// grava também na base de homologação
				if (SessaoController.empresaLogada.getDados_seguros()) {
					this.clienteService.insert(cliente);
					this.telefoneService.insert(t2);
				}

			}

			// Persistindo as refeterencias do cliente
			SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set id_cliente = " + c2.getId_cliente()
					+ ", nome = '" + escapeSql(c2.getNome()) + "' where id_pedido = " + SessaoController.pedidoCorrente.getId_pedido());
			// This is the same association as the row button, except that the session order's nome
			// is also set here.
			SessaoController.pedidoCorrente.setId_cliente(c2.getId_cliente());
			SessaoController.pedidoCorrente.setNome(c2.getNome());
			SessaoController.defaultDao.mesaService.CustomMerge("update mesa set nome = '" + escapeSql(c2.getNome())
					+ "' where id_mesa = " + SessaoController.mesaCorrente.getId_mesa());
			SessaoController.mesaCorrente.setNome(c2.getNome());

			Modulo.fecharJanela(this.iptPesquisa.getScene());
			if (region != null) {
				region.setVisible(false);
			}

		} catch (Exception e) {
			// Any exception from the checks, inserts or updates is shown through Mensagem, and the
			// window stays open.
			Mensagem.mensagemException(e, this.iptPesquisa.getScene());
		}

	}

	@FXML
	private void abreTeclado(ActionEvent event) {
		// Opens the registration pane without searching and copies the search text the same way as
		// an empty search result does.
		consulta.setVisible(false);
		cadastro.setVisible(true);
		iptNome.requestFocus();
		grpCompleto.setVisible(false);
		if (this.cbFone.isSelected()) {
			this.iptTelefone.setText(this.iptPesquisa.getText());
		} else {
			this.iptNome.setText(this.iptPesquisa.getText());
		}
	}

	@FXML
	private void enterPesquisa(KeyEvent event) {
		// Enter in the search field runs the same search as the search button.
		if (event.getCode() == KeyCode.ENTER) {
			pesquisa();
		}
	}

	@FXML
	private void teste(MouseEvent event) {

		JFXTextField txtDepartment = new JFXTextField();
		txtDepartment.setPromptText("Enter new department name");
		txtDepartment.setLabelFloat(false);
		txtDepartment.setPrefSize(150, 50);
		txtDepartment.setPadding(new Insets(10, 5, 10, 5));
		txtDepartment.setStyle("-fx-font-size:13px; -fx-font-weight:bold;-fx-text-fill:#00B3A0");

		Text t = new Text("Add New Department");
		t.setStyle("-fx-font-size:14px;");
		// heading of the alert
		JFXDialogLayout dialogLayout = new JFXDialogLayout();
		dialogLayout.setHeading(t);
		// text field added to the body of the alert
		dialogLayout.setBody(txtDepartment);
		JFXDialog dialog = new JFXDialog(new StackPane(), dialogLayout, JFXDialog.DialogTransition.CENTER);
		// buttons of the alert
		JFXButton closeButton = new JFXButton("Dismiss");
		closeButton.setStyle(
				"-fx-button-type: RAISED;" + "-fx-background-color: rgb(77,102,204);" + "-fx-font-size: 14px;"
				+ "-fx-text-fill: WHITE;");
		JFXButton addBtn = new JFXButton("Add");
		addBtn.setStyle(
				"-fx-button-type: RAISED;" + "-fx-background-color: rgb(77,102,204);" + "-fx-font-size: 14px;"
				+ "-fx-text-fill: WHITE;");

		closeButton.setOnAction(actionEvent -> dialog.close());
		addBtn.setOnAction(actionEvent -> {
			System.out.println(txtDepartment.getText());
			dialog.close();
		});


	}

	@FXML
	public void sair(ActionEvent ae) {
		System.out.println("CALLLLL");
		// Closes the window that holds btnClear.
		Modulo.fecharJanela(this.btnClear.getScene().getWindow());
	}
}
