/*
 * Handles the identity step of the ViajanteController form. It switches the labels between
 * individual (CPF) and company (CNPJ) mode, validates the name and document fields, and fills the
 * form from an existing Cliente row when the document field loses focus. When no row matches a
 * CNPJ, validarDadosDoCliente pulls the company from a remote JSON service; with getCidade,
 * getBairro and getInscricao it creates the city, neighbourhood, client and phone rows before the
 * form is filled. The controller's text fields and its cliente, cidade and bairro properties are
 * the shared state. Inserts are repeated on the Conexao.getSql2oHomologacao database when the
 * logged company's getDados_seguros() is true.
 */
package com.obdanix.controller;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import kong.unirest.HttpResponse;
import kong.unirest.JsonNode;
import kong.unirest.Unirest;
import kong.unirest.json.JSONObject;

import org.controlsfx.control.Notifications;

public class ViajanteControllerScreen1 {

	ViajanteController controller;
	/**
	 * Choices offered in cbTipoContribuinte. validacoes and validarDadosDoCliente also write "9"
	 * or "2" into the same box, and "1" is the value that makes the state registration mandatory.
	 */
	ObservableList<String> tipoContribuinte = FXCollections.observableArrayList("1", "2", "9");

	/**
	 * The mode toggle is registered first, then two focus-loss handlers that act on whatever the
	 * user typed.
	 */
	public ViajanteControllerScreen1(ViajanteController controller) {
		this.controller = controller;
		listeners();
		controller.txtCpf.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) { // Verifica se o TextField perdeu o foco
				if (!controller.txtCpf.getText().isEmpty() // Verifica se o texto não está vazio
						&& (OUtils.isCPF(controller.txtCpf.getText())
								|| OUtils.isCNPJ(controller.txtCpf.getText()))) {
					// The lookup runs only while the form holds no saved client, so leaving the
					// field again after a load does not reload it. The text is reformatted only
					// after the search has read the raw value.
					if (controller.cliente.getId_cliente() == null) {
						buscarCNPFCnpj();
						controller.txtCpf.setText(OUtils.formataCNPJeCPF(controller.txtCpf.getText()));
					}
				}

			}
		});
		
		controller.txtTelefone.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) { // Verifica se o TextField perdeu o foco
				if (!controller.txtTelefone.getText().isEmpty()) {
					String formatado = OUtils.formataTelefone(controller.txtTelefone.getText());
					controller.txtTelefone.setText(formatado);
				}
			}
		});
	}

	public void listeners() {
		controller.toggleTipoPessoa.selectedProperty().addListener((observable, oldValue, newValue) -> {
			// resetar Campos
			controller.txtCpf.setText("");

			// Selected means company mode. The document text was cleared just above, so a value
			// typed for one mode is never checked under the other.
			if (newValue) {
				controller.toggleTipoPessoa.setText("Pessoa Jurídica");
				controller.lblNome.setText("Razão Social");
				controller.lblCpf.setText("CNPJ");
				controller.txtCpf.setPromptText("00.000.000/00000-00");
				controller.gridCNPJ.setVisible(true);
			} else {
				controller.toggleTipoPessoa.setText("Pessoa Física");
				controller.lblNome.setText("Nome do Viajante");
				controller.lblCpf.setText("CPF");
				controller.txtCpf.setPromptText("000.000.000-00");
				controller.gridCNPJ.setVisible(false);
			}
		});
		controller.cbTipoContribuinte.setItems(tipoContribuinte);
	}

	/**
	 * Returns each problem found as a message, and an empty list means the step passes. Example: a
	 * one-character name adds the length message; an empty document adds only the "Preencha"
	 * message and skips the format checks.
	 */
	public List<String> validacoes() {
		List<String> saida = new ArrayList<>();

		// Segue a validacao de Nome
		if (controller.txtNome.getText().length() < 2)
			saida.add("O campo nome precisa ter mais de 1 caracteres!");
		else if (controller.txtNome.getText().length() > 50)
			saida.add("O campo nome precisa ter menos de 50 caracteres!");

		// Validar campo de CPF/CNPJ
		if (controller.txtCpf.getText().length() == 0) {
			saida.add("Preencha o campo de " + (controller.toggleTipoPessoa.isSelected() ? "CNPJ" : "CPF"));
		} else {
			String cpfCnpj = controller.txtCpf.getText();
			// verifica se for CNPJ, ja verifica o tipo de contribuinte ja seleciona o
			// default.

			if (controller.toggleTipoPessoa.isSelected()) {
				if (!OUtils.isCNPJ(cpfCnpj))
					saida.add("CNPJ informado é inválido!");

				// Side effect: a company with no contributor type chosen silently gets "9". Only
				// type "1" requires txtInscricao to be filled.
				if (controller.cbTipoContribuinte.getValue() == null) {
					controller.cbTipoContribuinte.setValue("9");
				} else if (controller.cbTipoContribuinte.getValue().equals("1")) {
					if (controller.txtInscricao.getText().isEmpty()) {
						saida.add("Informe a inscrição!");
					}
				}

			} else {
				if (!OUtils.isCPF(cpfCnpj))
					saida.add("CPF informado é inválido!");
			}
		}

		return saida;
	}

	/**
	 * Looks up the typed document and loads the matching client into the form, stopping with an
	 * alert when the document is empty or invalid for the current mode. The stripped form, e.g.
	 * "123.456.789-09" to "12345678909", is compared both to the stored cgcpf and to cgcpf with
	 * '-', '.' and '/' removed, so rows saved with or without punctuation match.
	 */
	public void buscarCNPFCnpj() {
		System.out.println("CHEGOU AQUi");
		String cpfOuCnpj = controller.txtCpf.getText();
		if (cpfOuCnpj.length() == 0) {
			MetreMessage.dialogAlert("Informe o CPF ou CNPJ", null, null);
			return;
		}
		String cpfCPNJNocharacters = cpfOuCnpj.replace(".", "").replace("-", "").replace("/", "").replace(".", "")
				.replace("-", "");

		// Se for CNPJ
		if (controller.toggleTipoPessoa.isSelected()) {
			if (!OUtils.isCNPJ(cpfOuCnpj)) {
				MetreMessage.dialogAlert("CNPJ Inválida!", null, null);
				return;
			}
		}
		System.out.println("VALIDANDO " + cpfOuCnpj);
		// Se for CPF
		if (!controller.toggleTipoPessoa.isSelected()) {
			if (!OUtils.isCPF(cpfOuCnpj)) {
				MetreMessage.dialogAlert("CPF Inválidó!", null, null);
				return;
			}
		}

		Cliente cliente = SessaoController.defaultDao.clienteService
				.getByIDCustomQuery("Select * From Cliente c where (c.cgcpf = '" + cpfCPNJNocharacters
						+ "' OR replace(replace(replace(replace(c.cgcpf,'-',''),'.',''),'/',''),'-','') = '"
						+ cpfCPNJNocharacters + "')", new Cliente());

		Bairro bairro = new Bairro();
		// This may return a freshly inserted client (company mode, fetched remotely), or null when
		// nothing could be found or fetched.
		cliente = validarDadosDoCliente(cpfOuCnpj, cpfCPNJNocharacters, cliente);

		if (cliente == null) {
			Notifications.create().darkStyle().title("Atenção!").text("Não encontramos nenhum registro para este documento!").showWarning();
			return;
		}
			
		// Only the first phone row of the client is shown.
		Telefone telefone = SessaoController.defaultDao.telefoneService.getByIDCustomQuery(
				"Select * from telefone t where t.id_cliente = " + cliente.getId_cliente() + " limit 1",
				new Telefone());
		Cidade cidade = SessaoController.defaultDao.cidadeService.getByID(cliente.getId_cidade(), new Cidade());
		bairro = SessaoController.defaultDao.bairroService.getByID(cliente.getId_bairro(), new Bairro());

		controller.cliente = cliente;
		controller.txtNome.setText(cliente.getNome());
		if(telefone != null)
			controller.txtTelefone.setText(telefone.getNumero());
		controller.txtEmail.setText(cliente.getEmail());
		controller.cbTipoContribuinte.setValue(cliente.getTipo_contribuinte());
		controller.txtInscricao.setText(cliente.getIe());

		controller.txtCep.setText(cliente.getCep());
		controller.txtEndereco.setText(cliente.getLogradouro());
		controller.txtNumero.setText(cliente.getNumero());
		
		// The city read is retried once when the client does carry a city id.
		if(cidade == null && cliente.getId_cidade() != null) {
			cidade = SessaoController.defaultDao.cidadeService.getByID(cliente.getId_cidade(), new Cidade());
		}
		
		// City and neighbourhood are stored on the controller both as properties and as user data
		// of their text fields, the same places the city picker of the address step writes.
		if(cidade != null && cidade.getId_cidade() != null) {
			controller.txtCidade.setText(cidade.getNome());
			controller.txtCidade.setUserData(cidade);
			controller.cidade = cidade;
		}
		
		if (bairro != null && bairro.getId_bairro() != null) {
			controller.txtBairro.setText(bairro.getNome());
			controller.txtBairro.setUserData(bairro);
			controller.bairro = bairro;
		}
	}

	/**
	 * With a found client (non-null id), it only records that client on the controller. Otherwise,
	 * in company mode, it fetches the CNPJ remotely, builds a Cliente from the "estabelecimento"
	 * object, inserts it and a phone formatted as "(ddd1)telefone1", and returns the inserted copy
	 * c2. In individual mode it returns the argument unchanged, which may be null. A failed HTTP
	 * response shows an alert and returns null.
	 */
	private Cliente validarDadosDoCliente(String cpfOuCnpj, String cpfCPNJNocharacters, Cliente cliente) {
		if (cliente == null || cliente.getId_cliente() == null) {
			if (controller.toggleTipoPessoa.isSelected()) {
				// Consome na API
				HttpResponse<JsonNode> itemResponse = Unirest.get("https://publica.cnpj.ws/cnpj/" + cpfCPNJNocharacters).asJson();
				if (!itemResponse.isSuccess()) {
					MetreMessage.dialogAlert("CNPJ não localizada na base!\nInforme manual.", null, null);
					return null;
				}
				JSONObject node = itemResponse.getBody().getObject().getJSONObject("estabelecimento");

				cliente = new Cliente();
				cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
				// The city is resolved before the neighbourhood because getBairro matches on the
				// city id.
				Cidade cidade = getCidade(node);
				cliente.setId_estado(cidade.getId_estado());
				Bairro bairro = getBairro(node, cidade);
				cliente.setId_bairro(bairro.getId_bairro());
				cliente.setId_cidade(cidade.getId_cidade());
				cliente.setNome(node.getString("nome_fantasia"));
				cliente.setTipo_pessoa("J");
				cliente.setCgcpf(cpfOuCnpj);
				cliente.setBloqueado(false);
				cliente.setIe(getInscricao(node));

				// No state registration means contributor type "9", otherwise "2". Type "1" is
				// never chosen here.
				if (cliente.getIe().equalsIgnoreCase(""))
					cliente.setTipo_contribuinte("9");
				else
					cliente.setTipo_contribuinte("2");

				cliente.setEmail(node.getString("email"));
				cliente.setTipo_logradouro(node.getString("tipo_logradouro"));
				cliente.setLogradouro(node.getString("logradouro"));
				cliente.setNumero(node.getString("numero"));
				cliente.setComplemento(node.get("complemento") != null ? node.getString("complemento") : "");
				cliente.setCep(node.getString("cep"));
				cliente.setLimite_credito(BigDecimal.ZERO);
				cliente.setCredito(BigDecimal.ZERO);
				cliente.setInativo(false);
				cliente.setBloqueado(false);
				cliente.setDt_cadastro(new Date());
				cliente.setCartao(false);

				// c2 carries the generated id, which the phone row needs.
				Cliente c2 = SessaoController.defaultDao.clienteService.insert(cliente);
				Telefone telefone = new Telefone();
				telefone.setId_cliente(c2.getId_cliente());
				telefone.setNumero("(" + node.getString("ddd1") + ")" + node.getString("telefone1"));
				SessaoController.defaultDao.telefoneService.insert(telefone);
				// The secondary insert gets its own generated id c3 for the phone. A failure there
				// is printed and ignored, so the main rows stay in place.
				if (SessaoController.empresaLogada.getDados_seguros()) {
					SqlMap<Cliente> clienteService = new SqlMap<Cliente>(new Cliente(), Conexao.getSql2oHomologacao());
					SqlMap<Telefone> telefoneService = new SqlMap<Telefone>(new Telefone(), Conexao.getSql2oHomologacao());
					
					try {
						Cliente c3 = clienteService.insert(cliente);
						telefone.setId_cliente(c3.getId_cliente());
						telefoneService.insert(telefone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				cliente = c2;
			}
		} else {
			controller.cliente = cliente;
		}

		return cliente;
	}

	/**
	 * Returns the first entry of inscricoes_estaduais, or "" when the array is empty.
	 */
	public String getInscricao(JSONObject node) {
		if (node.getJSONArray("inscricoes_estaduais").length() > 0) {
			String inscricao = ((JSONObject) node.getJSONArray("inscricoes_estaduais").get(0))
					.getString("inscricao_estadual");
			return inscricao;
		}
		return "";
	}
	
	/**
	 * Resolves the city by its IBGE code. When the code is absent, it inserts the city with the
	 * state found by its UF abbreviation and returns the inserted copy.
	 */
	public Cidade getCidade(JSONObject node) {
		String nome = node.getJSONObject("cidade").getString("nome");
		String ibge = node.getJSONObject("cidade").getString("ibge_id");
		String estado = node.getJSONObject("estado").getString("sigla");
		
		Cidade cidade = SessaoController.defaultDao.cidadeService.getByIDCustomQuery("Select * from cidade c where c.codigo = '" + escapeSql(ibge) + "'", new Cidade());
		if(cidade != null && cidade.getId_cidade() != null) {
			return cidade;
		}else {
			cidade = new Cidade();
			cidade.setNome(nome);
			cidade.setCodigo(ibge);
			
			cidade.setId_estado(SessaoController.defaultDao.estadoService.getByIDCustomQuery("Select * from estado where uf = '" + escapeSql(estado) + "'", new Estado()).getId_estado());
			Cidade c2 = SessaoController.defaultDao.cidadeService.insert(cidade);
			if (SessaoController.empresaLogada.getDados_seguros()) {
				SqlMap<Cidade> cidadeService = new SqlMap<Cidade>(new Cidade(), Conexao.getSql2oHomologacao());
				cidadeService.insert(cidade);
			}
			return c2;
			
		}
	}
	
	/**
	 * Matches a neighbourhood by exact name within the given city, creating it flagged for
	 * delivery when absent.
	 */
	public Bairro getBairro(JSONObject node, Cidade cidade) {
		String bairro = node.getString("bairro");
		
		Bairro b = SessaoController.defaultDao.bairroService.getByIDCustomQuery("Select * from bairro b where b.nome = '" + escapeSql(bairro) + "' and b.id_cidade = " + cidade.getId_cidade(), new Bairro());
		if(b != null && b.getId_bairro() != null) {
			return b;
		}else {
			b = new Bairro();
			b.setEntrega(true);
			b.setNome(bairro);
			b.setId_cidade(cidade.getId_cidade());
			
			Bairro b2 = SessaoController.defaultDao.bairroService.insert(b);
			
			if (SessaoController.empresaLogada.getDados_seguros()) {
				SqlMap<Bairro> cidadeService = new SqlMap<Bairro>(new Bairro(), Conexao.getSql2oHomologacao());
				cidadeService.insert(b);
			}
			return b2;
			
		}
	}

	// Duplica aspas simples para uso seguro dentro de literais SQL
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
