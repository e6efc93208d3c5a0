/*
 * Runs a JavaFX screen that lists NFC-e notes (modelo '65') in two tables: notes in contingency,
 * and all others. It also shows a detail panel for the selected note. The constructor sets up the
 * controller's controls, loads both lists through startData, wires columns, selection listeners
 * and filter checkboxes in startComponents, then clears the detail panel. Selecting a row stores
 * it in notaSelecionada (and in notaContigenciaSelecionada for the contingency table) and calls
 * carregarDadosNota, which fills labels and enables buttons according to situacao. The action
 * methods read that shared selection, and enviarNFCeContigencia, cancelarNFCe and pesquisarNotas
 * replace list objects and rebind them to the tables.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.components.TableRowNFCe;
import com.obdanix.controller.CaixaConferidoController;
import com.obdanix.controller.NFCeEmitidasController;
import com.obdanix.controller.SessaoController;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class NFCeEmitidasView {
	/**
	 * Holds every control this view touches; each method reads and writes these controls directly
	 * instead of keeping its own copies.
	 */
	public NFCeEmitidasController controller;
	
	/**
	 * Shared by cancelarNFCe, consultarSituacao and both selection listeners. It starts as an
	 * empty Nota_saida, so it is never null before the first selection, and it is passed as the
	 * second argument of every customSelect call.
	 */
	private Nota_saida notaSelecionada;
	/**
	 * Set only by the contingency table listener and read only by enviarNFCeContigencia.
	 */
	private Nota_saida notaContigenciaSelecionada;
	/**
	 * startData, cancelarNFCe and pesquisarNotas assign new lists here. A table keeps showing the
	 * old list until setItems is called again, which is why those methods rebind.
	 */
	public ObservableList<Nota_saida> notas  = FXCollections.observableArrayList();
	public ObservableList<Nota_saida> notasContigencia = FXCollections.observableArrayList();

	/**
	 * Construtor
	 * @param controller NFCeEmitidasController
	 */
	public NFCeEmitidasView(NFCeEmitidasController controller) {
		this.controller = controller;
		notaSelecionada = new Nota_saida();
		notaContigenciaSelecionada = new Nota_saida();
		
		controller.region.setStyle("-fx-background-color: #00000099;");
		controller.region.setVisible(false);
		// These defaults are set before startComponents adds the checkbox listeners, so the other
		// boxes are cleared explicitly here rather than by a listener.
		controller.cbDia.setSelected(true);
		controller.cbDiaContigencia.setSelected(false);
		controller.cbNumero.setSelected(false);
		controller.cbID.setSelected(false);
		// pesquisarNotas later reads this field by position: day at index 0-1, month at 3-4,
		// four-digit year at 6-9.
		MaskFieldUtil.dataField(controller.iptFiltro);
		
		// startData must run first: startComponents binds the tables to the list objects startData
		// creates, and startData replaces the field-initializer lists.
		startData();
		startComponents();
		
		// Null puts "...." placeholders in the labels and disables cancel and transmit until a row
		// is chosen.
		carregarDadosNota(null);
	}
	

	/**
	 * inicia os compoentes da tela
	 */
	public void startComponents() {
		controller.colNormalNumero.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getNumero()));
		controller.colSerie.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSerie()));
		controller.colPedido.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getNum_pedido()));
		// Client id 1 shows "Consumidor Final" without a query; any other id runs a name lookup
		// each time the cell value is requested.
		controller.colNormalCliente.setCellValueFactory(cellData -> new SimpleStringProperty(
				cellData.getValue().getId_cliente() == 1 ? "Consumidor Final" : 
						SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + cellData.getValue().getId_cliente())));
		controller.colNormalStatus.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSituacao()));
		// Only "2" shows Homologação; every other value shows Produção.
		controller.colNormalAmbiente.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getAmbiente().equals("2") ? "Homologação" : "Produção"));
		controller.colNormalTotal.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getValor_total_nota().toString()));
		controller.tblNotasNormais.setItems(notas);
		// The tab count is taken from the list as it is now; pesquisarNotas refreshes it after a
		// search.
		controller.tabNormais.setText("NORMAL (" + notas.size() + ")");
		// A cleared selection, for example after setItems swaps the list, sends null and resets
		// the detail panel to placeholders.
		controller.tblNotasNormais.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if(newValue != null) {
				notaSelecionada = (Nota_saida) newValue;
				carregarDadosNota((Nota_saida) newValue);
			}else{
				carregarDadosNota(null);
			}
		});
		
		controller.colContigenciaNumero.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getNumero()));
		controller.colContigenciaSerie.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSerie()));
		// Unlike the normal table, this column queries the name even for client id 1.
		controller.colContigenciaCliente.setCellValueFactory(cellData -> new SimpleStringProperty(
				SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + cellData.getValue().getId_cliente())));
		controller.colContigenciaEmissao.setCellValueFactory(cellData -> new SimpleStringProperty(
			OUtils.formataDataTime(cellData.getValue().getData_contigencia())));
		// Shows the contingency reason, plus the return text on a second line when one exists.
		controller.colContigenciaMotivo.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getMotivo_contigencia() 
	        + (cellData.getValue().getRetorno_motivo_cancelamento() != null ? ("\n" + cellData.getValue().getRetorno_motivo_cancelamento()) : "")));
		controller.colContigenciaValor.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getValor_total_nota().toString()));
		
		// The VBox holds a single label, and later checks overwrite slot 0. Emission is replaced
		// by authorization when set, and that by cancellation when set, so an authorized and
		// cancelled note shows only its cancellation date.
		controller.colDatas.setCellValueFactory((cellData) -> {
			VBox vb = new VBox();
			Label emissao = new Label(OUtils.formataDataTime(cellData.getValue().getDt_emissao()));
			Label autoprizacao = new Label(OUtils.formataDataTime(cellData.getValue().getData_autorizacao()));
			autoprizacao.setStyle("-fx-text-fill: #433bda");
			Label cancelamento = new Label(OUtils.formataDataTime(cellData.getValue().getDt_cancelamento()));
			cancelamento.setStyle("-fx-text-fill: #da3e3e");
			vb.getChildren().add(emissao);
			
			if(cellData.getValue().getData_autorizacao() != null)
				vb.getChildren().set(0, autoprizacao);
			
			if(cellData.getValue().getDt_cancelamento() != null)
				vb.getChildren().set(0, cancelamento);
			
			return new SimpleObjectProperty<VBox>(vb);
		});
		
		controller.tblNotasContigencia.setItems(notasContigencia);
		controller.tabContigencia.setText("CONTIGÊNCIA (" + notasContigencia.size() + ")");
		// Sets both selections so that cancelling and status queries also act on a contingency
		// note.
		controller.tblNotasContigencia.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if(newValue != null) {
				notaContigenciaSelecionada = (Nota_saida) newValue;
				notaSelecionada = (Nota_saida) newValue;
				carregarDadosNota((Nota_saida) newValue);
			}else
				carregarDadosNota(null);
		});
		
		controller.tblNotasNormais.setRowFactory(tableView -> new TableRowNFCe());
		
		// The four checkboxes act as one exclusive group: checking one unchecks the rest. The
		// resulting false events are ignored, so listeners don't cascade, and unchecking by hand
		// can leave none selected. Date options show iptFiltro and clear and hide iptFiltro1.
		controller.cbDia.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if(newValue) {
				controller.cbNumero.setSelected(false);
				controller.cbID.setSelected(false);
				controller.cbDiaContigencia.setSelected(false);
				controller.iptFiltro.setVisible(true);
				controller.iptFiltro1.setText("");
				controller.iptFiltro1.setVisible(false);
			}
		});
		controller.cbDiaContigencia.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if(newValue) {
				controller.cbNumero.setSelected(false);
				controller.cbID.setSelected(false);
				controller.cbDia.setSelected(false);
				controller.iptFiltro.setVisible(true);
				controller.iptFiltro1.setText("");
				controller.iptFiltro1.setVisible(false);
			}
		});
		// Number and ID searches share iptFiltro1, so both hide and clear the date field.
		controller.cbNumero.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if(newValue) {
				controller.cbDia.setSelected(false);
				controller.cbID.setSelected(false);
				controller.cbDiaContigencia.setSelected(false);
				controller.iptFiltro.setText("");
				controller.iptFiltro.setVisible(false);
				controller.iptFiltro1.setVisible(true);
			}
		});
		controller.cbID.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if(newValue) {
				controller.cbDia.setSelected(false);
				controller.cbNumero.setSelected(false);
				controller.cbDiaContigencia.setSelected(false);
				controller.iptFiltro.setText("");
				controller.iptFiltro.setVisible(false);
				controller.iptFiltro1.setVisible(true);
			}
		});
		
	}
	
	/**
	 * Rebuilds both lists from scratch. Normal notes are limited to data_contigencia between one
	 * day before and one day after now, while contingency notes have no date limit.
	 */
	public void startData() {
		notas = FXCollections.observableArrayList();
		notasContigencia = FXCollections.observableArrayList();
		notas.addAll(SessaoController.defaultDao.notaSaidaService.customSelect("select * from nota_saida where modelo = '65' and situacao != 'Em Contigência' "
				+ "and data_contigencia >= '" + OUtils.formataDataSQL(OUtils.addDia(new Date(), -1)) + "' and data_contigencia <= '"+OUtils.formataDataSQL(OUtils.addDia(new Date(), 1))+"'", notaSelecionada));
		notasContigencia.addAll(SessaoController.defaultDao.notaSaidaService.customSelect("select * from nota_saida where modelo = '65' and situacao = 'Em Contigência'", notaSelecionada));
	}
	
	/**
	 * Branches are tested in order: contingency, cancelled, rejection, then everything else.
	 * Buttons a branch doesn't touch keep their state from the previously loaded note; the
	 * contingency branch, for example, never changes btnCancelarNota.
	 */
	public void carregarDadosNota(Nota_saida ns) {
		if(ns != null) {
			controller.lblNumero.setText(ns.getNumero());
			controller.lblCliente.setText(SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + ns.getId_cliente()));
			controller.lblModelo.setText(ns.getModelo());
			controller.lblChave.setText(ns.getChave_acesso());
			
			controller.lblAcrescimos.setText(OUtils.formatToMoney(ns.getOutras_despesas()));
			controller.lblDescontos.setText(OUtils.formatToMoney(ns.getDesconto()));
			controller.lblTotal.setText(OUtils.formatToMoney(ns.getValor_total_nota()));
			
			controller.lblDigitacao.setText(OUtils.formataDataTime(ns.getData_contigencia()));
			controller.lblTransmissao.setText(OUtils.formataDataTime(ns.getData_autorizacao()));
			// lblMotivo gets fone_cliente and lblUltimaTentativa gets tipo_emissao. When
			// fone_cliente is null or empty, both labels keep whatever text they had.
			if(ns.getFone_cliente() != null && !ns.getFone_cliente().isEmpty()) {
				controller.lblMotivo.setText(ns.getFone_cliente());
				controller.lblUltimaTentativa.setText(ns.getTipo_emissao());
			}
			// situacao must be non-null here, since equals is called on it.
			if(ns.getSituacao().equals("Em Contigência")) {
				// Shows the sending limit as data_contigencia plus 23 hours.
				controller.lblDataEnvioContigencia.setText(OUtils.formataDataTime(OUtils.addHora(ns.getData_contigencia(), 23)));
				controller.btnTransmitir.setDisable(false);
				controller.lblEmissao.setText("");
				// The indexOf check stops the grid from being added twice, which JavaFX rejects
				// with an IllegalArgumentException for duplicate children.
				if(controller.gridRight.getChildren().indexOf(controller.gridContigencia) == -1)
					controller.gridRight.getChildren().add(controller.gridContigencia);
			}  else if(ns.getSituacao().equals("Nota Fiscal Cancelada")) {
				controller.btnCancelarNota.setDisable(true);
				controller.btnTransmitir.setDisable(true);
				controller.btnReimprimir.setDisable(true);
				controller.btnReimprimir1.setDisable(true);
				controller.lblAvisoCancelamento.setText("CANCELAMENTO EM");
			} else if(ns.getSituacao().contains("Rejeicao") || ns.getSituacao().contains("Rejeição")) {
				controller.btnCancelarNota.setDisable(true);
				controller.btnReimprimir.setDisable(true);
				controller.btnReimprimir1.setDisable(true);
				controller.btnTransmitir.setDisable(true);
				 
			} else {
				controller.btnTransmitir.setDisable(true);
				// Removes the contingency grid left over from a previously selected contingency
				// note.
				if(controller.gridRight.getChildren().indexOf(controller.gridContigencia) > -1)
					controller.gridRight.getChildren().remove(controller.gridContigencia);
				controller.lblEmissao.setText(OUtils.formataDataTime(ns.getDt_saida()));
				// prazo de cancelamento: 24 horas após a emissão
				if(new Date().after(OUtils.addHora(ns.getDt_emissao(), 24))){
					controller.btnCancelarNota.setDisable(true);
					controller.btnReimprimir.setDisable(true);
					controller.btnReimprimir1.setDisable(true);
					Mensagem.mesagemAlerta("O Prazo de Cancelamento da NF "+ns.getNumero()+" já expirou!");
				} else {
					controller.btnCancelarNota.setDisable(false);
				} 
				// These run after the deadline check, so both reprint buttons end up enabled
				// either way; only btnCancelarNota depends on the 24-hour deadline.
				controller.btnReimprimir.setDisable(false);
				controller.btnReimprimir1.setDisable(false);
			}
			
		}else {
			// Reprint buttons and date labels are not reset here; they keep their last values.
			controller.lblNumero.setText("....");
			controller.lblCliente.setText("....");
			controller.lblModelo.setText("....");
			controller.lblChave.setText("....");
			controller.lblEmissao.setText("....");
		
			controller.lblAcrescimos.setText("....");
			controller.lblDescontos.setText("....");
			controller.lblTotal.setText("....");
			
			controller.btnCancelarNota.setDisable(true);
			controller.btnTransmitir.setDisable(true);
		}
	}
	

	/**
	 * Envia a NFC-e em contingência selecionada
	 */
	public void enviarNFCeContigencia() {
		System.out.println("notaSelecionada.getId_nota_saida(); " + notaContigenciaSelecionada.getId_nota_saida());
		// Reads the stored XML of the selected contingency note from the xml table by its
		// id_nota_saida.
		String sql = "Select xx.xml from xml xx where xx.id_nota_saida = " + notaContigenciaSelecionada.getId_nota_saida();
		System.out.println("SQL: " + sql);
		String xml = SessaoController.defaultDao.xmlService.CustomQueryString(sql);
		String retorno = NFCEUtil.EmitirNFCeContigencia(xml, notaContigenciaSelecionada, true);
		System.out.println("RETORNO: " + retorno);
		// A non-null return triggers a full reload. startData makes new lists, startComponents
		// rebinds the tables and tab counts, and the detail panel goes back to placeholders.
		if(retorno != null) {
			this.startData();
			startComponents();
			carregarDadosNota(null);
			Mensagem.mesagemInfo(retorno);
		}
	}

	/**
	 * Cancela de notas normais...
	 */
	public void cancelarNFCe() {
		// A null result means the prompt gave no reason, so nothing is sent. The 15-character rule
		// appears only in the prompt text.
		String motivo = Mensagem.mensagemInformacaoRequired("450", controller.region,"Cancelamento da NFCE-e!\nO motivo deve ter no mínimo 15 Caracteres!");
		if(motivo == null)
			return;
		
		try {	
		    // Accents are stripped from the reason before it is passed to cancelarNFe.
		    motivo = OUtils.removeAcentos(motivo);
			// Returns the updated note, or null. Any non-null result is merged whether or not it
			// was cancelled, so a rejection's return text is stored too.
			Nota_saida ns = NFCEUtil.cancelarNFe(notaSelecionada, motivo);
			if(ns != null) {
				if(ns.getSituacao().equals("Nota Fiscal Cancelada"))
					Mensagem.mesagemInfo("Nota fiscal cancelada!");
				else 
					Mensagem.mesagemAlerta("Nota fiscal não cancelada!\n" + (ns.getRetorno_motivo_cancelamento() != null ? ns.getRetorno_motivo_cancelamento() : "Sem Conexão!"));
				
				SessaoController.defaultDao.notaSaidaService.merge(ns);
				notaSelecionada = ns;
				// Reloads the normal list with the same date window as startData; the tab count is
				// not updated here.
				notas = FXCollections.observableArrayList();
				notas.addAll(SessaoController.defaultDao.notaSaidaService.customSelect("select * from nota_saida where modelo = '65' and situacao != 'Em Contigência' "
						+ "and data_contigencia >= '" + OUtils.formataDataSQL(OUtils.addDia(new Date(), -1)) + "' and data_contigencia <= '"+OUtils.formataDataSQL(OUtils.addDia(new Date(), 1))+"'", notaSelecionada));
				controller.tblNotasNormais.setItems(notas);
			} else
				MetreMessage.dialogAlert("Não foi possível cancelar a NFC-e na receita!", null, null);
		}catch(Exception ex) {
			MetreMessage.dialogAlert("Não foi possível estornar no caixa! Verifique o log.\n" + ex.getMessage(), null, null);
		}
	}
	
	public void estornarCaixa(Nota_saida ns) {
		// Stops with an alert when the note has no order number.
		if(ns.getNum_pedido() == null) {
			MetreMessage.dialogAlert("A nota " + ns.getNumero() + " não possui um pedido associado para efetuar o estorno!", null, null);
			return;
		}
		CaixaConferidoController cc = new CaixaConferidoController();
		// num_pedido must parse as an int, or parseInt throws NumberFormatException. A false
		// return from estornaConta is reported with an alert.
		if(!cc.estornaConta(Integer.parseInt(ns.getNum_pedido()), "Cancelamento de NFC-e", ns.getNumero()))
			MetreMessage.dialogAlert("Não foi possível estornar no caixa!", null, null);
	}

	public void inutilizarNFCe(){
	}

	public void excluirNFCe(){
	}

	public void pesquisarNotas() {
		// Builds the WHERE suffix. A date option with text uses the date branch; the number option
		// with text matches numero; any other state falls to the ID branch. There, an empty
		// iptFiltro1 splits into one empty string, giving in (''). Comma-separated values are
		// quoted, doubling single quotes and backslashes.
		String clausula = "";
		if(controller.cbDia.isSelected() && !controller.iptFiltro.getText().isEmpty() ||
		   controller.cbDiaContigencia.isSelected() && !controller.iptFiltro.getText().isEmpty()) {
			System.out.println("LENGTH: " + controller.iptFiltro.getText().length());
			// Requires exactly 10 characters before slicing day, month and year by fixed
			// positions.
			if(controller.iptFiltro.getText().length() != 10) {
				MetreMessage.dialogAlert("Informe uma data válida!", null, null);
				controller.iptFiltro.requestFocus();
				controller.iptFiltro.selectAll();
				return;
			}
			String data = controller.iptFiltro.getText();
			System.out.println("DATA: " + data);
			String dia = data.substring(0, 2);
			String mes = data.substring(3, 5);
			String ano = data.substring(6, 10);
			// Only a lower bound is applied, so every note from that midnight onward matches,
			// ordered by id_nota_saida.
			if(controller.cbDiaContigencia.isSelected())
				clausula = " and data_contigencia >= '" + ano + "-" + mes + "-" + dia  + " 00:00:00' order by id_nota_saida asc";
			else 
				clausula = " and dt_emissao >= '" + ano + "-" + mes + "-" + dia  + " 00:00:00' order by id_nota_saida asc";
		} else if(!controller.iptFiltro1.getText().isEmpty() && controller.cbNumero.isSelected())
			clausula = " and numero in (" + Arrays.stream(controller.iptFiltro1.getText().split(",")).map(m -> "'" + m.replace("\\", "\\\\").replace("'", "''") + "'").collect(Collectors.joining(",")) + ") order by id_nota_saida asc";
		else 
			clausula = " and id_nota_saida in (" + Arrays.stream(controller.iptFiltro1.getText().split(",")).map(m -> "'" + m.replace("\\", "\\\\").replace("'", "''") + "'").collect(Collectors.joining(",")) + ") order by id_nota_saida asc";
			
		// The selected tab decides which list is queried; the clause is appended after the
		// situacao filter for that tab.
		if(controller.tabNormais.isSelected()) {	
			notas = FXCollections.observableArrayList();
			String sql = "SELECT id_nota_saida, id_empresa, id_usuario, id_forma_quitacao, id_cliente, id_prazo_quitacao,   " + 
					"tipo,numero, serie, chave_acesso, dt_emissao, dt_saida,  base_calculo_icms,  valor_icms,  base_calculo_icms_st, valor_icms_st,  " + 
					"valor_imp_importacao,  valor_total_produtos, valor_frete, valor_seguro,  desconto, outras_despesas,valor_total_ipi, valor_total_nota,  "
					+ " informacoes_complementares, dt_cancelamento, motivo_cancelamento,  " + 
					" situacao, lote,protocolo_autorizacao, data_autorizacao, recibo_autorizacao,  protocolo_cancelamento,  id_transportadora,modalidade_frete, id_cfop,  " + 
					" frete, placa, uf_frete,  modelo, total_pis, total_cofins, num_pedido, forma_pagamento,  tipo_emissao, finalidade,  fone_cliente,dt_digitacao, sistema, acrescimo, "
					+ "retorno_motivo_cancelamento, chave_acesso_devolucao,ambiente,data_contigencia, motivo_contigencia, qr_code  FROM   nota_saida  " + 
					"where modelo = '65' and situacao != 'Em Contigência' " + clausula;
			System.out.println(sql);
			notas.addAll(SessaoController.defaultDao.notaSaidaService.customSelect(sql, notaSelecionada));
			controller.tblNotasNormais.setItems(notas);
			controller.tabNormais.setText("NORMAL (" + notas.size() + ")");
		} else {
			notasContigencia = FXCollections.observableArrayList();
			String sql = "SELECT id_nota_saida, id_empresa, id_usuario, id_forma_quitacao, id_cliente, id_prazo_quitacao,   " + 
					"tipo,numero, serie, chave_acesso, dt_emissao, dt_saida,  base_calculo_icms,  valor_icms,  base_calculo_icms_st, valor_icms_st,  " + 
					"valor_imp_importacao,  valor_total_produtos, valor_frete, valor_seguro,  desconto, outras_despesas,valor_total_ipi, valor_total_nota,  "
					+ " informacoes_complementares, dt_cancelamento, motivo_cancelamento,  " + 
					" situacao, lote,protocolo_autorizacao, data_autorizacao, recibo_autorizacao,  protocolo_cancelamento,  id_transportadora,modalidade_frete, id_cfop,  " + 
					" frete, placa, uf_frete,  modelo, total_pis, total_cofins, num_pedido, forma_pagamento,  tipo_emissao, finalidade,  fone_cliente,dt_digitacao, sistema, acrescimo, "
					+ "retorno_motivo_cancelamento, chave_acesso_devolucao,ambiente,data_contigencia, motivo_contigencia, qr_code  FROM   nota_saida  " + 
					"where modelo = '65' and situacao = 'Em Contigência' " + clausula;
			System.out.println(sql);
			notasContigencia.addAll(SessaoController.defaultDao.notaSaidaService.customSelect(sql, notaSelecionada));
			controller.tblNotasContigencia.setItems(notasContigencia);
			controller.tabContigencia.setText("CONTINGÊNCIA (" + notasContigencia.size() + ")");
		}
		
	}
	
	
	/**
	 * Queries the rows selected in the normal table when there are any. Otherwise it wraps
	 * notaSelecionada, which may be a contingency note or, before any selection, the empty
	 * Nota_saida made by the constructor.
	 */
	public void consultarSituacao() {
		if(controller.tblNotasNormais.getSelectionModel().getSelectedItems().size() > 0)
			NFCEUtil.consultarStatus(controller.tblNotasNormais.getSelectionModel().getSelectedItems());
		else 
			NFCEUtil.consultarStatus(Arrays.asList(new Nota_saida[] {notaSelecionada})) ;
	}
}
