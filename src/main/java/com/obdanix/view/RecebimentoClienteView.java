/*
 * Drives the client receivables screen. The constructor wires the table's cell factories, each
 * drawing a Label styled by the row's situation, plus a checkbox column. The checkboxes keep each
 * row's selected flag, the selected total and the selected count in step. pesquisaContasReceber
 * builds an SQL filter from the search fields for the chosen client, reloads the rows into the
 * contas list and fills the open and received summaries.
 */
package com.obdanix.view;

import com.jfoenix.controls.JFXCheckBox;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.controller.RecebimentoClienteController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.ContasReceber;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;

public class RecebimentoClienteView {

	/**
	 * Static, so every instance shares one controller and each new view replaces it for all.
	 */
	public static RecebimentoClienteController recebimentoClienteController;
	public final ObservableList<Cliente> clientes = FXCollections.observableArrayList();
	/**
	 * Backing list of tbContas; pesquisaContasReceber clears and refills it on each search.
	 */
	public final ObservableList<ContasReceber> contas = FXCollections.observableArrayList();

	/**
	 * The controller must be stored before initComponents and initEvents, because both read it.
	 */
	public RecebimentoClienteView(RecebimentoClienteController rc) {
		recebimentoClienteController = rc;

		initComponents();
		initEvents();
	}
	private void initComponents() {
		recebimentoClienteController.iptNomeCliente.setEditable(false);
		carregaSituacoes();
		recebimentoClienteController.colCliente.setCellValueFactory(param -> {
			Label label = new Label(param.getValue().getCliente());
			label.setWrapText(true);

			// Rows in Recebido or Parcial state get the taxado.css stylesheet. A row with a null
			// situation would throw here.
			if(param.getValue().getSituacao().equals("Recebido") ||
					param.getValue().getSituacao().equals("Parcial"))
				label.getStylesheets().add("/styles/taxado.css");
			return new SimpleObjectProperty<Label>(label);
		});

		recebimentoClienteController.colDocto.setCellValueFactory(param -> {
			Label label = new Label(param.getValue().getDocumento());
			label.setWrapText(true);

			if(param.getValue().getSituacao().equals("Recebido") ||
				param.getValue().getSituacao().equals("Parcial"))
				label.getStylesheets().add("/styles/taxado.css");
			return new SimpleObjectProperty<Label>(label);
		});

		recebimentoClienteController.colSituacao.setCellValueFactory(param -> {
			Label label = new Label(param.getValue().getSituacao());
			label.setWrapText(true);
			// Vencido, Aberto, and Recebido or Parcial each get their own background. Any other
			// state, such as Pago or Cancelado, falls to the default style. A null situation
			// throws before any case is reached.
			switch (param.getValue().getSituacao()) {
			case "Vencido":
				label.setStyle("-fx-background-color: #ff5b57; -fx-padding:3;-fx-text-fill:white;");
				break;

			case "Aberto":
				label.setStyle("-fx-background-color: #5cb85c; -fx-padding:3;-fx-text-fill:white;");
				break;

			case "Recebido":
			case "Parcial":
				label.getStylesheets().add("/styles/taxado.css");
				label.setStyle("-fx-background-color: #348fe2; -fx-padding:3;-fx-text-fill:white;");
				break;

			default:
				label.setStyle("-fx-background-color: #f59c1a; -fx-padding:3;-fx-text-fill:white;");
				break;
			}

			return new SimpleObjectProperty<Label>(label);
		});

		recebimentoClienteController.colValor.setCellValueFactory(param -> {
			// Shows the amount in currency format rather than the raw BigDecimal.
			Label label = new Label(OUtils.formataParaMoeda(param.getValue().getValor()));
			label.setWrapText(true);

			if(param.getValue().getSituacao().equals("Recebido") ||
					param.getValue().getSituacao().equals("Parcial"))
				label.getStylesheets().add("/styles/taxado.css");
			return new SimpleObjectProperty<Label>(label);
		});

		recebimentoClienteController.colVencimento.setCellValueFactory(param -> {
			Label label = new Label(param.getValue().getVencimento());
			label.setWrapText(true);

			if(param.getValue().getSituacao().equals("Recebido") ||
					param.getValue().getSituacao().equals("Parcial"))
				label.getStylesheets().add("/styles/taxado.css");
			return new SimpleObjectProperty<Label>(label);
		});

		recebimentoClienteController.colLancamento.setCellValueFactory(param -> {
			Label label = new Label(param.getValue().getLancamento());
			label.setWrapText(true);

			if(param.getValue().getSituacao().equals("Recebido") ||
					param.getValue().getSituacao().equals("Parcial"))
				label.getStylesheets().add("/styles/taxado.css");
			return new SimpleObjectProperty<Label>(label);
		});

		recebimentoClienteController.cbSituacao.getSelectionModel().select("Todos");
	}

	private void initEvents() {
		// Builds a fresh checkbox for each cell, tied to the row object it shows.
		recebimentoClienteController.colSelecionado.setCellValueFactory(param -> {
			ContasReceber fq = param.getValue();
			JFXCheckBox cb = new JFXCheckBox();

			// Pago, Cancelado, Recebido and Parcial rows stay in the table, but their checkbox is
			// hidden so the user cannot select them.
			if(fq.getSituacao().equals("Pago") || fq.getSituacao().equals("Cancelado") || fq.getSituacao().equals("Recebido") || fq.getSituacao().equals("Parcial"))
				cb.setVisible(false);

			cb.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> { //listener para mudanças no valor
				BigDecimal total = OUtils.formataByMoeda(recebimentoClienteController.iptTotal.getText().replace("TOTAL: ", ""));
				// Writes the new state into the row before recomputing, because atualizaTotal and
				// the count both read getSelecionado from the table items.
				fq.setSelecionado(newValue);
				atualizaTotal();
				recebimentoClienteController.iptDoctoSelecionados.setText((recebimentoClienteController.tbContas.getItems().stream().filter(p -> p.getSelecionado()).count()) + "");
			});

			// The initial state is set after the listener is attached, so a row already marked
			// selected fires it and refreshes the total and count.
			cb.setSelected(fq.getSelecionado());
			return new SimpleObjectProperty<JFXCheckBox>(cb);
		});
	}

	/**
	 * A null client is ignored and the previously chosen client stays in effect.
	 */
	public void carregaClienteSelecionado(Cliente cliente) {
		if (cliente != null) {
			recebimentoClienteController.cliente = cliente;
			recebimentoClienteController.iptNomeCliente.setText(cliente.getNome());
		}
	}

	public void pesquisaContasReceber(){

		String documento = recebimentoClienteController.iptDocumento.getText();
		String situacao = recebimentoClienteController.cbSituacao.getSelectionModel().getSelectedItem();
		LocalDate dtIni = recebimentoClienteController.iptDtInicial.getValue();
		LocalDate dtFim = recebimentoClienteController.iptDtFinal.getValue();
		// Requires a client to be chosen first; with no client set this line throws.
		String idCliente = recebimentoClienteController.cliente.getId_cliente().toString();

		StringBuilder filtro = new StringBuilder();

		// aspas simples duplicadas para não quebrar o literal SQL
		if(documento != null && !documento.isEmpty())
			filtro.append("num_docto = '").append(documento.replace("'", "''")).append("'");

		if(situacao != null && !situacao.equalsIgnoreCase("Todos")) {
			if(!filtro.toString().trim().isEmpty())
				filtro.append(" and ");

			// Choosing Aberto also brings Vencido rows, since both are still unpaid.
			if(situacao.equals("Aberto")) {// sincroniza Vencido com Aberto
				filtro
				.append("situacao in ('")
				.append("Aberto")
				.append("','")
				.append("Vencido")
				.append("')");
			} else {
				// Other situations come from the fixed combo list and are appended as they are.
				filtro.append("situacao = '").append(situacao).append("'");
			}
		}

		// The date range applies only when both dates are filled in; a single date is ignored.
		// Dates are written in ISO year-month-day form.
		if(dtIni != null && dtFim != null) {

			if(!filtro.toString().trim().isEmpty())
				filtro.append(" and ");

			filtro.append("dt_vencimento >= '").append(dtIni.format(DateTimeFormatter.ISO_DATE)).append("'");
			filtro.append(" and ");
			filtro.append("dt_vencimento <= '").append(dtFim.format(DateTimeFormatter.ISO_DATE)).append("'");
		}

		StringBuilder sql = new StringBuilder();
		sql.append("select * from contas_receber where id_cliente = ").append(idCliente);


		// For example, client 7, document A1 and situation Aberto give: select * from
		// contas_receber where id_cliente = 7 and num_docto = 'A1' and situacao in
		// ('Aberto','Vencido') order by dt_vencimento.
		if(!filtro.toString().trim().isEmpty())
			sql.append(" and ").append(filtro);

		sql.append(" order by dt_vencimento");
		System.out.println("SEL: " + sql.toString());

		List<Contas_receber> contasReceber;

		//Aqui que traz as contas a receber.
		contasReceber = SessaoController.defaultDao.contasReceberService.customSelect(sql.toString());

		contas.clear();

		if (contasReceber.size() > 0) {
			BigDecimal valorEmAberto;
			// Open value sums valor over every row that is not Recebido or Parcial, Pago and
			// Cancelado included. Received sums valor_recebido over the Recebido and Parcial rows.
			// For example, Aberto 100, Vencido 50 and a Parcial row worth 80 with 30 received give
			// 150 open and 30 received, with counts 2 and 1.
			valorEmAberto = contasReceber.stream().filter(mm-> !mm.getSituacao().equals("Recebido") && !mm.getSituacao().equals("Parcial")).map(m -> m.getValor()).reduce(BigDecimal.ZERO, BigDecimal::add);
			recebimentoClienteController.iptValorEmAberto.setText(OUtils.formataParaMoeda( valorEmAberto));//reduce soma todos os filtrados no stream()
			BigDecimal valorRecebidoEParcial;
			valorRecebidoEParcial = contasReceber.stream().filter(mm -> mm.getSituacao().equals("Recebido") || mm.getSituacao().equals("Parcial")).map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
			recebimentoClienteController.lblRecebido.setText(OUtils.formataParaMoeda(valorRecebidoEParcial));
			int quantidadeEmAberto;
			quantidadeEmAberto = (int) contasReceber.stream().filter(mm -> !mm.getSituacao().equals("Recebido") && !mm.getSituacao().equals("Parcial")).count();
			recebimentoClienteController.iptQntDoctos.setText(quantidadeEmAberto+"");
			int quantidadeRecebidosEParciais;
			quantidadeRecebidosEParciais = (int) contasReceber.stream().filter(mm -> mm.getSituacao().equals("Recebido") || mm.getSituacao().equals("Parcial")).count();
			recebimentoClienteController.lblQntRecebidos.setText(quantidadeRecebidosEParciais+"");
		} else {
			// With no rows, only the open value is reset to zero. The received label and both
			// counts keep their previous text.
			recebimentoClienteController.iptValorEmAberto.setText(OUtils.formataParaMoeda(BigDecimal.ZERO));//formata em moeda
		}

		for (Contas_receber cr : contasReceber) {

			// Runs one extra query per row to fetch the client's name.
			String nomeCliente = SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + cr.getId_cliente());


			// The third argument is false for Pago or Cancelado rows, compared ignoring case.
			// Every new row then starts unselected.
			ContasReceber conta = new ContasReceber(cr.getId_cliente(), cr.getId_contas_receber(), !cr.getSituacao().equalsIgnoreCase("Pago") && !cr.getSituacao().equalsIgnoreCase("Cancelado"), cr.getNum_docto(), nomeCliente, cr.getSituacao(), cr.getValor(),
					Util.getData(cr.getDt_vencimento()), Util.getData(cr.getDt_lancamento()));
			conta.setSelecionado(false);
			contas.add(conta);
		}

		recebimentoClienteController.tbContas.setItems(contas);

		if (contas.isEmpty()) {
			// The alert is anchored to the window holding the final-date field.
			MetreMessage.dialogAlert("Nenhuma conta à receber encontrada!", null, recebimentoClienteController.iptDtFinal.getScene().getWindow());
		} else {
			recebimentoClienteController.iptDoctoSelecionados.setText((recebimentoClienteController.tbContas.getItems().stream().filter(p -> p.getSelecionado()).count()) + "");
		}
	}

	private void carregaSituacoes() {
		recebimentoClienteController.cbSituacao.getItems().addAll("Todos", "Aberto", "Vencido", "Parcial", "Pago", "Cancelado");
	}

	/**
	 * Sums valor over the selected rows only; with none selected, orElse yields zero. For example,
	 * selecting rows of 100 and 50 shows 150.
	 */
	public void atualizaTotal() { //Faz o total de contas à receber
		BigDecimal saida = recebimentoClienteController.tbContas.getItems()
				.stream()
				.filter(f -> f.getSelecionado())
				.map(m -> m.getValor())
				.reduce(BigDecimal::add)
				.orElse(BigDecimal.ZERO);//soma os valores das contas selecionadas
		recebimentoClienteController.iptTotal.setText(OUtils.formataParaMoeda(saida));
	}
}
