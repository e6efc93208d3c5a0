/*
 * Fills and wires a payment-change screen whose controls and data all live on the
 * CaixaAlteracaoRecebimentoController passed in. The constructor caps text field lengths, loads
 * the order and its table from the session DAOs onto the controller, then sets labels and button
 * states from that order and the session settings. A listener on the payment-form combo shows the
 * detail grid for the chosen form code, loads that grid's choice lists and ties the confirm
 * button's disabled state to the fields that form needs. The controller's pedido_recebimento and
 * caixa_item are read during construction, so they must already be set.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.CaixaAlteracaoRecebimentoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.FxUtilTest;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.Prazo;

import java.time.LocalDate;
import java.util.Date;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

public class CaixaAlteracaoRecebimentoView {

	/**
	 * Supplies the term options put into cbPrazo when the "N" form is chosen.
	 */
	private Prazo prazo = new Prazo();
	/**
	 * Payment forms shown in cbForma, filled once from the DAO in startComponents.
	 */
	ObservableList<Forma_quitacao> formas = FXCollections.observableArrayList();

	/**
	 * Shared with the controller: this class reads the receipt, order and table from it and writes
	 * the loaded order and table back to it.
	 */
	public CaixaAlteracaoRecebimentoController alteracaoRecebimentoController;

	/**
	 * Order matters: startDatas must run before startComponents, because startComponents reads the
	 * pedido and mesa that startDatas stores on the controller.
	 */
	public CaixaAlteracaoRecebimentoView(CaixaAlteracaoRecebimentoController caixaController) {
		this.alteracaoRecebimentoController = caixaController;
		startMask();
		startDatas();
		startComponents();
	}

	/**
	 * Caps each cheque and phone text field at a maximum number of characters, so typed or pasted
	 * input cannot grow past those limits.
	 */
	public void startMask() {
		MaskFieldUtil.maxField(this.alteracaoRecebimentoController.iptNumeroCheque, 100);
		MaskFieldUtil.maxField(this.alteracaoRecebimentoController.iptCGCCPF, 18);
		MaskFieldUtil.maxField(this.alteracaoRecebimentoController.iptBanco, 50);
		MaskFieldUtil.maxField(this.alteracaoRecebimentoController.iptNumConta, 50);
		MaskFieldUtil.maxField(this.alteracaoRecebimentoController.iptAgencia, 50);
		MaskFieldUtil.maxField(this.alteracaoRecebimentoController.iptFone, 20);

		// The phone mask is applied on top of the 20-character cap set just above.
		MaskFieldUtil.foneField(this.alteracaoRecebimentoController.iptFone);
	}

	/**
	 * Sets the screen's starting state from the loaded order and the session settings, then
	 * registers the form listener and the toggle listener.
	 */
	public void startComponents() {
		// A local closing type of "0" hides both the history label and its field.
		if (SessaoController.parametrosLocais.getTipoFechamento().equals("0")) {
			alteracaoRecebimentoController.lbHistorico.setVisible(false);
			alteracaoRecebimentoController.iptHistorico.setVisible(false);
		}

		formas.addAll(SessaoController.defaultDao.formasQuitacaoDao.listarFormasTodas());

		// Shows the value and form of the receipt being changed, so the user can compare them with
		// the new choice.
		this.alteracaoRecebimentoController.lblValorOriginal.setText(OUtils.formataParaMoeda(this.alteracaoRecebimentoController.pedido_recebimento.getValor_recebido()));
		this.alteracaoRecebimentoController.lblFormaOriginal.setText(this.alteracaoRecebimentoController.caixa_item.getForma_quitacao());
		this.alteracaoRecebimentoController.iptHistorico.setText(this.alteracaoRecebimentoController.caixa_item.getHistorico());

		this.alteracaoRecebimentoController.cbForma.setItems(formas);

		// For an order of type "M" (either case) the account label shows the table number. Any
		// other type shows the order id.
		if (this.alteracaoRecebimentoController.pedido.getTipo_pedido().equalsIgnoreCase("M"))
			this.alteracaoRecebimentoController.lblConta.setText(this.alteracaoRecebimentoController.mesa.getNumero_mesa());
		else
			this.alteracaoRecebimentoController.lblConta.setText(this.alteracaoRecebimentoController.pedido.getId_pedido().toString());

		// The order-reversal button is enabled only when the order's status is exactly
		// "Finalizado".
		if (this.alteracaoRecebimentoController.pedido.getSitucao().equals("Finalizado"))
			this.alteracaoRecebimentoController.btnEstornar.setDisable(false);
		else
			this.alteracaoRecebimentoController.btnEstornar.setDisable(true);

		// The receipt-reversal button is enabled only when the order's receipt list is empty.
		if (this.alteracaoRecebimentoController.pedido.getRecebimentosList().isEmpty())
			this.alteracaoRecebimentoController.btnEstornarRecebimento.setDisable(false);
		else
			this.alteracaoRecebimentoController.btnEstornarRecebimento.setDisable(true);

		// Printing needs all three: a finished order, a "Produção" system type and an NFC-e
		// configuration loaded in the session.
		if (this.alteracaoRecebimentoController.pedido.getSitucao().equals("Finalizado") && "Produção".equals(SessaoController.tipoSistema) && SessaoController.configNFCE != null)
			this.alteracaoRecebimentoController.btnImprimirConta.setDisable(false);
		else
			this.alteracaoRecebimentoController.btnImprimirConta.setDisable(true);

		// In "Homologação" the print button is taken out of the action grid entirely, not just
		// disabled.
		if ("Homologação".equals(SessaoController.tipoSistema))
			this.alteracaoRecebimentoController.gridActions.getChildren().remove(this.alteracaoRecebimentoController.btnImprimirConta);

		eventAlterar();
		
		// Selecting the toggle swaps its style to btn-primary and labels the cost as the
		// company's. Deselecting restores btn-danger and labels it as the employee's.
		this.alteracaoRecebimentoController.btnPorConta.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				this.alteracaoRecebimentoController.btnPorConta.getStyleClass().remove("btn-danger");
				this.alteracaoRecebimentoController.btnPorConta.getStyleClass().add("btn-primary");
				this.alteracaoRecebimentoController.btnPorConta.setText("POR CONTA DA EMPRESA");
			}else {
				this.alteracaoRecebimentoController.btnPorConta.getStyleClass().add("btn-danger");
				this.alteracaoRecebimentoController.btnPorConta.getStyleClass().remove("btn-primary");
				this.alteracaoRecebimentoController.btnPorConta.setText("POR CONTA DO COLABORADOR");
			}
		});
	}

	/**
	 * Fetches the full order by the receipt's order id, then the table by that order's table id,
	 * and stores both on the controller.
	 */
	public void startDatas() {
		this.alteracaoRecebimentoController.pedido = (Pedido) SessaoController.defaultDao.pedidoService.getByID(this.alteracaoRecebimentoController.pedido_recebimento.getId_pedido(), new Pedido());
		this.alteracaoRecebimentoController.mesa = (Mesa) SessaoController.defaultDao.mesaService.getByID(this.alteracaoRecebimentoController.pedido.getId_mesa(), new Mesa());
	}

	/**
	 * Runs on each payment-form selection. Every branch makes only the grid for that form visible,
	 * loads its lists and decides how confirm is enabled.
	 */
	private void eventAlterar() {
		this.alteracaoRecebimentoController.cbForma.valueProperty().addListener(((observable, oldValue, newValue) -> {

			// Some branches bind the disable property. JavaFX throws when a bound property is set,
			// so it is unbound before any branch calls setDisable.
			this.alteracaoRecebimentoController.btnConfirmar.disableProperty().unbind();
			// Form "D" needs no extra details, so all grids are hidden and confirm is enabled at
			// once.
			if (newValue.getForma().equals("D")) {
				this.alteracaoRecebimentoController.GridCartao.setVisible(false);

				this.alteracaoRecebimentoController.gridCheque.setVisible(false);
				this.alteracaoRecebimentoController.gridCredito.setVisible(false);
				this.alteracaoRecebimentoController.gridNotinha.setVisible(false);
				this.alteracaoRecebimentoController.gridVale.setVisible(false);

				this.alteracaoRecebimentoController.btnConfirmar.setDisable(false);
			} else if (newValue.getForma().equals("CR")) {

				// Form "CR" shows the credit grid, where a client's credit balance is checked
				// against the receipt value.
				this.alteracaoRecebimentoController.GridCartao.setVisible(false);
				this.alteracaoRecebimentoController.gridCheque.setVisible(false);
				this.alteracaoRecebimentoController.gridCredito.setVisible(true);
				this.alteracaoRecebimentoController.gridNotinha.setVisible(false);
				this.alteracaoRecebimentoController.gridVale.setVisible(false);

				ObservableList<Cliente> clientes = FXCollections.observableArrayList();

				// Loads the logged company's active clients, then sorts them by name for the
				// combo.
				clientes.addAll(SessaoController.defaultDao.clienteService.customSelect("select * from cliente where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and inativo = 0", new Cliente()));
				clientes.sort((c1, c2) -> c1.getNome().compareTo(c2.getNome()));

				this.alteracaoRecebimentoController.cbClienteCredito.setItems(clientes);

				// On a client pick, shows that client's credit and the credit left after this
				// receipt. Example: credit 100.00 and receipt 30.00 show 70.00 left and enable
				// confirm.
				this.alteracaoRecebimentoController.cbClienteCredito.valueProperty().addListener((observable1, oldValue1, newValue1) -> {
					if (newValue1 != null) {
						this.alteracaoRecebimentoController.creditoDisponivel.setText(OUtils.formataParaMoeda(newValue1.getCredito()));
						this.alteracaoRecebimentoController.creditoApos.setText(OUtils.formataParaMoeda(newValue1.getCredito().subtract(this.alteracaoRecebimentoController.pedido_recebimento.getValor_recebido())));

						// The check includes zero. With credit 30.00 and receipt 30.00 the balance
						// left is 0.00, so the alert shows and confirm stays disabled.
						if (newValue1.getCredito().subtract(this.alteracaoRecebimentoController.pedido_recebimento.getValor_recebido()).doubleValue() <= 0.00 || this.alteracaoRecebimentoController.pedido_recebimento.getValor_recebido().doubleValue() > newValue1.getCredito().doubleValue()) {
							this.alteracaoRecebimentoController.lblAlert.setVisible(true);
							this.alteracaoRecebimentoController.btnConfirmar.setDisable(true);
						} else {
							this.alteracaoRecebimentoController.lblAlert.setVisible(false);
							this.alteracaoRecebimentoController.btnConfirmar.setDisable(false);
						}

					}
				});
			} else if (newValue.getForma().equals("CC")) {
				// Form "CC" shows the card grid. Confirm then depends on choosing an administrator
				// type and a brand.
				this.alteracaoRecebimentoController.GridCartao.setVisible(true);
				this.alteracaoRecebimentoController.gridCheque.setVisible(false);
				this.alteracaoRecebimentoController.gridCredito.setVisible(false);
				this.alteracaoRecebimentoController.gridNotinha.setVisible(false);
				this.alteracaoRecebimentoController.gridVale.setVisible(false);

				ObservableList<Administradora_tipo> atipos = FXCollections.observableArrayList();

				// Lists the logged company's active card administrator types.
				atipos.addAll(SessaoController.defaultDao.administradoraTipoService.customSelect("select * from administradora_tipo where  ativo = 1 and id_empresa = " + SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo()));

				this.alteracaoRecebimentoController.cbAdministradora.setItems(atipos);

				// Shows each type as the administrator's name, fetched by query, followed by
				// "Crédito" for type "C" and "Débito" for any other type.
				this.alteracaoRecebimentoController.cbAdministradora.setConverter(new StringConverter<Administradora_tipo>() {
					@Override
					public String toString(Administradora_tipo object) {
						StringBuilder saida = new StringBuilder();

						System.out.println("SQL: select nome from administradora where ativo = 1 and id_administradora = " + object.getId_administradora());

						saida.append(SessaoController.defaultDao.administradoraBandeiraService.CustomQueryString("select nome from administradora where ativo = 1 and id_administradora = " + object.getId_administradora()));
						saida.append(" ").append("C".equals(object.getTipo()) ? "Crédito" : "Débito");

						return saida.toString();
					}

					@Override
					public Administradora_tipo fromString(String string) {
						// Typed text is ignored, and the combo's current value is returned.
						return alteracaoRecebimentoController.cbAdministradora.getValue();
					}
				});

				// On an administrator pick, rebuilds the brand list from the brand link rows.
				this.alteracaoRecebimentoController.cbAdministradora.valueProperty().addListener((observable1, oldValue1, newValue1) -> {
					if (newValue1 != null) {

						ObservableList<Bandeira> bandeiras = FXCollections.observableArrayList();
						String sql = "";

						// When the company works with rates per brand, the links are read by
						// administrator type id. Otherwise they are read by administrator id.
						if(SessaoController.parametroEmpresaLogado.getTrabalha_taxa_por_bandeira())
							sql = "select * from administradora_bandeira where id_administradora_tipo ="+ newValue1.getId_administradora_tipo();
						else
							sql = "select * from administradora_bandeira where id_administradora ="+ newValue1.getId_administradora();
							
						// Each link row is resolved to its Bandeira by id, keeping the query's
						// order.
						for (Administradora_bandeira ab : SessaoController.defaultDao.administradoraBandeiraService.customSelect(sql, new Administradora_bandeira())) {
							bandeiras.add((Bandeira) SessaoController.defaultDao.bandeiraService.getByID(ab.getId_bandeira(), new Bandeira()));
						}

						this.alteracaoRecebimentoController.cbBandeira.setItems(bandeiras);

					}
				});

				// Confirm stays disabled while the administrator or the brand is unset.
				this.alteracaoRecebimentoController.btnConfirmar.disableProperty().bind(Bindings.isNull(this.alteracaoRecebimentoController.cbAdministradora.valueProperty()).or(Bindings.isNull(this.alteracaoRecebimentoController.cbBandeira.valueProperty())));
			} else if (newValue.getForma().equals("CH")) {
				// Form "CH" shows the cheque grid and loads the clients who can issue the cheque.
				this.alteracaoRecebimentoController.GridCartao.setVisible(false);
				this.alteracaoRecebimentoController.gridCheque.setVisible(true);
				this.alteracaoRecebimentoController.gridCredito.setVisible(false);
				this.alteracaoRecebimentoController.gridNotinha.setVisible(false);
				this.alteracaoRecebimentoController.gridVale.setVisible(false);

				ObservableList<Cliente> clientes = FXCollections.observableArrayList();

				clientes.addAll(SessaoController.defaultDao.clienteService.customSelect("select * from cliente where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and inativo = 0", new Cliente()));

				clientes.sort((c1, c2) -> c1.getNome().compareTo(c2.getNome()));

				this.alteracaoRecebimentoController.cbCliente.setItems(clientes);

				// Choosing a client copies that client's CPF/CNPJ into the document field.
				this.alteracaoRecebimentoController.cbCliente.valueProperty().addListener((observable1, oldValue1, newValue1) -> {
					if (newValue1 != null) {
						this.alteracaoRecebimentoController.iptCGCCPF.setText(newValue1.getCgcpf());
					}
				});

				// Confirm stays disabled while the client, phone, document, bank, account, branch,
				// cheque number or expected date is null.
				this.alteracaoRecebimentoController.btnConfirmar.disableProperty().bind(Bindings.isNull(this.alteracaoRecebimentoController.cbCliente.valueProperty()).or(Bindings.isNull(this.alteracaoRecebimentoController.iptFone.textProperty())).or(Bindings.isNull(this.alteracaoRecebimentoController.iptCGCCPF.textProperty())).or(Bindings.isNull(this.alteracaoRecebimentoController.iptBanco.textProperty())).or(Bindings.isNull(this.alteracaoRecebimentoController.iptNumConta.textProperty())).or(Bindings.isNull(this.alteracaoRecebimentoController.iptAgencia.textProperty())).or(Bindings.isNull(this.alteracaoRecebimentoController.iptNumeroCheque.textProperty())).or(Bindings.isNull(this.alteracaoRecebimentoController.iptDataPrevista.valueProperty())));

			} else if (newValue.getForma().equals("N")) {
				// Form "N" shows the grid for a client, a term and a due date.
				this.alteracaoRecebimentoController.GridCartao.setVisible(false);
				this.alteracaoRecebimentoController.gridCheque.setVisible(false);
				this.alteracaoRecebimentoController.gridCredito.setVisible(false);
				this.alteracaoRecebimentoController.gridNotinha.setVisible(true);
				this.alteracaoRecebimentoController.gridVale.setVisible(false);

				// The term choices come from Prazo.
				this.alteracaoRecebimentoController.cbPrazo.setItems(this.prazo.getPrazos());

				ObservableList<Cliente> clientes = FXCollections.observableArrayList();

				clientes.addAll(SessaoController.defaultDao.clienteService.customSelect("select * from cliente where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and inativo = 0", new Cliente()));

				clientes.sort((c1, c2) -> c1.getNome().compareTo(c2.getNome()));

				this.alteracaoRecebimentoController.cbClienteNotinha.setItems(clientes);

				// On a term pick, the due date is set to now plus that term's days. Example: a
				// 30-day term gives today plus 30 days.
				this.alteracaoRecebimentoController.cbPrazo.valueProperty().addListener((observable1, oldValue1, newValue1) -> {
					Integer dias = newValue1.getDia();
					Date corrente = new Date();
					Date dataPrevista = new Date();

					dataPrevista = OUtils.addDia(corrente, dias);

					// java.util.Date has no toLocalDate, so the value is wrapped in java.sql.Date
					// to get the LocalDate the date picker needs.
					LocalDate ld = new java.sql.Date(dataPrevista.getTime()).toLocalDate();

					this.alteracaoRecebimentoController.iptDataVencimento.setValue(ld);
				});

				// Confirm needs a client, a term and a due date all set.
				this.alteracaoRecebimentoController.btnConfirmar.disableProperty().bind(Bindings.isNull(this.alteracaoRecebimentoController.cbClienteNotinha.valueProperty()).or(Bindings.isNull(this.alteracaoRecebimentoController.cbPrazo.valueProperty())).or(Bindings.isNull(this.alteracaoRecebimentoController.iptDataVencimento.valueProperty())));

				// Filters the client combo as the user types, using a case-insensitive substring
				// match on each item's text. For example, typing "ana" matches "Mariana".
				FxUtilTest.autoCompleteComboBoxPlus(this.alteracaoRecebimentoController.cbClienteNotinha, (typedText, itemToCompare) -> itemToCompare.toString().toLowerCase().contains(typedText.toLowerCase()));

				// Shows clients by name (empty for null). Typed text maps back to a listed client
				// with exactly that name, or to null when none matches.
				this.alteracaoRecebimentoController.cbClienteNotinha.setConverter(new StringConverter<Cliente>() {
					@Override
					public String toString(Cliente object) {
						if (object != null)
							return object.getNome();
						else
							return "";
					}

					@Override
					public Cliente fromString(String string) {
						return alteracaoRecebimentoController.cbClienteNotinha.getItems().stream().filter(p -> p.getNome().equals(string)).findAny().orElse(null);
					}
				});

			} else if (newValue.getForma().equals("V")) {
				// Form "V" shows the voucher grid with the logged company's active employees.
				this.alteracaoRecebimentoController.GridCartao.setVisible(false);
				this.alteracaoRecebimentoController.gridCheque.setVisible(false);
				this.alteracaoRecebimentoController.gridCredito.setVisible(false);
				this.alteracaoRecebimentoController.gridNotinha.setVisible(false);
				this.alteracaoRecebimentoController.gridVale.setVisible(true);

				ObservableList<Colaborador> colaboradores = FXCollections.observableArrayList();

				colaboradores.addAll(SessaoController.defaultDao.colaboradorService.customSelect("select * from colaborador where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and inativo = 0", new Colaborador()));

				this.alteracaoRecebimentoController.cbVale.setItems(colaboradores);

				// Confirm stays disabled until an employee is chosen.
				this.alteracaoRecebimentoController.btnConfirmar.disableProperty().bind(Bindings.isNull(this.alteracaoRecebimentoController.cbVale.valueProperty()));
			} else {
				// Any other form hides every grid. Confirm is enabled only when the form code is
				// not null.
				this.alteracaoRecebimentoController.GridCartao.setVisible(false);
				this.alteracaoRecebimentoController.gridCheque.setVisible(false);
				this.alteracaoRecebimentoController.gridCredito.setVisible(false);
				this.alteracaoRecebimentoController.gridNotinha.setVisible(false);
				this.alteracaoRecebimentoController.gridVale.setVisible(false);

				if (newValue.getForma() != null)
					this.alteracaoRecebimentoController.btnConfirmar.setDisable(false);
				else
					this.alteracaoRecebimentoController.btnConfirmar.setDisable(true);
			}
		}));
	}
}
