/*
 * Lists outgoing notes that have no item rows, filtered by emission date range and an optional
 * note number, and rebuilds their items on a background thread one record at a time. Loading turns
 * each sql2o result row into a RegistroAjuste backed by its full Nota_saida. Every correction path
 * goes through iniciarProcessamentoEmThread. That method runs a Task calling processarRegistro per
 * record and posts status, progress and totals back to the JavaFX thread. The shared Task field
 * and the volatile stop flag let the stop button, the per-row buttons and the totals see whether a
 * run is active.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.RegistroAjuste;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import org.sql2o.data.Row;
import org.sql2o.data.Table;

public class AjusteRegistrosController implements Initializable {

	@FXML
	private DatePicker dataInicio;
	@FXML
	private DatePicker dataFim;
	@FXML
	private TextField numeroNota;

	@FXML
	private TableView<RegistroAjuste> tableRegistros;
	@FXML
	private TableColumn<RegistroAjuste, Integer> colNumero;
	@FXML
	private TableColumn<RegistroAjuste, Integer> colTotal;
	@FXML
	private TableColumn<RegistroAjuste, String> colPossuiItem;
	@FXML
	private TableColumn<RegistroAjuste, String> colPossuiXml;
	@FXML
	private TableColumn<RegistroAjuste, String> colStatus;
	@FXML
	private TableColumn<RegistroAjuste, Void> colAcoes;

	@FXML
	private Label lblTotalNotas;
	@FXML
	private Label lblComXml;
	@FXML
	private Label lblSemXml;

	@FXML
	private Button btnCorrigir;
	@FXML
	private Button btnCorrigirTodos;

	@FXML
	private ProgressBar progressBar;
	@FXML
	private Label lblProgresso;
	@FXML
	private Button btnPararProcessamento;

	/**
	 * Backing list of the table; statuses are changed on these objects in place and shown through
	 * refresh(), not by replacing elements.
	 */
	private ObservableList<RegistroAjuste> dados = FXCollections.observableArrayList();
	/**
	 * The most recently started correction task, null before the first run; isRunning() on it
	 * disables the row buttons and the "correct all" button.
	 */
	private Task<Void> tarefaProcessamento;
	/**
	 * Written by the stop button on the JavaFX thread and read by the worker loop; volatile so the
	 * worker sees the change without locking.
	 */
	private volatile boolean pararProcessamento = false;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		configurarTabela();
		// The default date range must be set before carregarDados so the first load covers the
		// last month; the table is already bound to dados by then.
		configurarFiltros();
		carregarDados();
		atualizarTotais();
		configurarProgresso();
	}

	private void configurarProgresso() {
		progressBar.setVisible(false);
		lblProgresso.setVisible(false);
		btnPararProcessamento.setVisible(false);
	}

	private void configurarTabela() {
		colNumero.setCellValueFactory(new PropertyValueFactory<>("numero"));
		colTotal.setCellValueFactory(new PropertyValueFactory<>("total"));

		// This column shows the record's getIdPedido text, filled from num_pedido.
		colPossuiItem.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getIdPedido()));

		colPossuiXml.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().isPossuiXml() ? "✓ Sim" : "✗ Não"));

		colStatus.setCellValueFactory(data -> {
			String status = data.getValue().getStatus();
			// Example: status "Erro" is displayed as "✗ Erro".
			return new SimpleStringProperty(getStatusIcon(status) + " " + status);
		});

		configurarColunaAcoes();

		tableRegistros.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		tableRegistros.setItems(dados);
	}

	private void configurarColunaAcoes() {
		Callback<TableColumn<RegistroAjuste, Void>, TableCell<RegistroAjuste, Void>> cellFactory = new Callback<TableColumn<RegistroAjuste, Void>, TableCell<RegistroAjuste, Void>>() {
			@Override
			public TableCell<RegistroAjuste, Void> call(final TableColumn<RegistroAjuste, Void> param) {
				final TableCell<RegistroAjuste, Void> cell = new TableCell<RegistroAjuste, Void>() {

					private final Button btnCorrigir = new Button("Corrigir");

					{
						btnCorrigir.getStyleClass().add("btn-small");
						btnCorrigir.setOnAction((ActionEvent event) -> {
							// The record is looked up from the cell's index at click time, because
							// cells are reused for different rows while scrolling.
							RegistroAjuste registro = getTableView().getItems().get(getIndex());
							corrigirRegistroUnico(registro);
						});
					}

					@Override
					public void updateItem(Void item, boolean empty) {
						super.updateItem(item, empty);
						if (empty) {
							setGraphic(null);
						} else {
							RegistroAjuste registro = getTableView().getItems().get(getIndex());
							// Habilitar/desabilitar baseado no status e no processamento em andamento
							btnCorrigir.setDisable("Processado".equals(registro.getStatus()) || (tarefaProcessamento != null && tarefaProcessamento.isRunning()));
							setGraphic(btnCorrigir);
						}
					}
				};
				return cell;
			}
		};
		colAcoes.setCellFactory(cellFactory);
	}

	private void configurarFiltros() {
		dataInicio.setValue(LocalDate.now().minusMonths(1));
		dataFim.setValue(LocalDate.now());
	}

	/**
	 * Replaces dados with notes that have no nota_saida_item row (LEFT JOIN … IS NULL), with the
	 * XML fetched by subquery; each row also loads its Nota_saida by id.
	 */
	private void carregarDados() {
		dados.clear();
		StringBuilder query = new StringBuilder();
		// The date filter is added only when both pickers have a value, as extra AND clauses after
		// the base WHERE.
		if (dataInicio.getValue() != null && dataFim.getValue() != null) {
			query.append(" and ns.dt_emissao BETWEEN '").append(OUtils.formataDataSQL(OUtils.convertLocalDateToDate(dataInicio.getValue()))).append("' AND '").append(OUtils.formataDataSQL(OUtils.convertLocalDateToDate(dataFim.getValue()))).append("' ");
		}
		if (numeroNota.getText() != null && !numeroNota.getText().isEmpty()) {
			// Escapa aspas e barras para evitar injeção de SQL
			query.append(" and ns.numero = '").append(numeroNota.getText().replace("\\", "\\\\").replace("'", "''")).append("' ");
		}
		Table table = SessaoController.defaultDao.pedidoRecebimentoItemService.customSelectTable("SELECT ns.numero, ns.valor_total_nota , ns.num_pedido, (SELECT c.XML FROM chefxml.xml c WHERE c.id_xml = ns.xml) AS xml, ns.id_nota_saida\n" + "FROM    nota_saida AS ns\n" + "LEFT JOIN nota_saida_item AS nsi\n" + "       ON nsi.id_nota_saida = ns.id_nota_saida  \n" + "WHERE   nsi.id_nota_saida IS NULL "+query.toString());
		// Row indexes follow the SELECT order: 0 numero, 1 valor_total_nota, 2 num_pedido, 3 xml,
		// 4 id_nota_saida.
		if (table.rows() != null && !table.rows().isEmpty()) {
			for (Row r : table.rows()) {
				// A row that fails to convert or to load its note is printed and skipped, so the
				// table can hold fewer rows than the query returned.
				try {
					dados.add(new RegistroAjuste(r.getInteger(0) + "", r.getBigDecimal(1), r.getString(2), r.getString(3),SessaoController.defaultDao.notaSaidaService.getByID(r.getInteger(4),new Nota_saida())));
				} catch (Exception e) {e.printStackTrace();}
			}
		}
	}

	@FXML
	private void filtrar() {
		// Reloading rebuilds every RegistroAjuste, so statuses set by earlier runs are replaced by
		// freshly loaded ones.
		carregarDados();
		atualizarTotais();
	}

	@FXML
	private void limparFiltros() {
		// Resets only the date pickers; the number field and the table stay as they are until
		// filtrar runs.
		dataInicio.setValue(LocalDate.now().minusMonths(1));
		dataFim.setValue(LocalDate.now());
	}

	@FXML
	private void corrigirSelecionados() {
		ObservableList<RegistroAjuste> selecionados = tableRegistros.getSelectionModel().getSelectedItems();
		if (selecionados.isEmpty()) {
			mostrarAlerta("Nenhum registro selecionado", "Selecione ao menos um registro para corrigir.");
			return;
		}
		// Processar em Thread
		List<RegistroAjuste> listaProcessamento = new ArrayList<>(selecionados);
		iniciarProcessamentoEmThread(listaProcessamento);
	}

	@FXML
	private void corrigirTodos() {
		// Only "Pendente" records are taken; records marked "Erro" or "Processado" are left out.
		List<RegistroAjuste> pendentes = dados.stream().filter(r -> "Pendente".equals(r.getStatus())).collect(java.util.ArrayList::new, java.util.ArrayList::add, java.util.ArrayList::addAll);

		if (pendentes.isEmpty()) {
			mostrarAlerta("Nenhum registro pendente", "Não há registros pendentes para corrigir.");
			return;
		}

		// Confirmar ação
		Alert confirmacao = new Alert(AlertType.CONFIRMATION);
		confirmacao.setTitle("Confirmar Correção");
		confirmacao.setHeaderText("Corrigir " + pendentes.size() + " registros pendentes?");
		confirmacao.setContentText("Esta ação irá processar todos os registros com status 'Pendente'.");

		Optional<ButtonType> resultado = confirmacao.showAndWait();
		// Closing the dialog without choosing a button counts as cancel.
		if (resultado.orElse(ButtonType.CANCEL) == ButtonType.OK) {
			iniciarProcessamentoEmThread(pendentes);
		}
	}

	@FXML
	private void pararProcessamento() {
		// The flag stops the loop before its next record; cancel() also interrupts a worker that
		// is paused in Thread.sleep.
		pararProcessamento = true;
		if (tarefaProcessamento != null) {
			tarefaProcessamento.cancel();
		}
		// The controls are restored here because cancelled() only changes the label.
		Platform.runLater(() -> {progressBar.setVisible(false);lblProgresso.setVisible(false);btnPararProcessamento.setVisible(false);habilitarControles(true);});
	}

	// Inicia o processamento em thread separada
	private void iniciarProcessamentoEmThread(List<RegistroAjuste> registros) {
		// Cleared so a stop from an earlier run does not end this one immediately.
		pararProcessamento = false;
		Platform.runLater(() -> {progressBar.setVisible(true);progressBar.setProgress(0);lblProgresso.setVisible(true);lblProgresso.setText("Iniciando processamento...");btnPararProcessamento.setVisible(true);habilitarControles(false);});

		// Cria a tarefa de processamento
		tarefaProcessamento = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				AtomicInteger processados = new AtomicInteger(0);
				int total = registros.size();

				// Both the flag and isCancelled() are checked before each record; a record already
				// inside processarRegistro is finished first.
				for (int i = 0; i < registros.size() && !pararProcessamento && !isCancelled(); i++) {
					RegistroAjuste registro = registros.get(i);
					// Executa o processamento real
					boolean sucesso = processarRegistro(registro);
					// Atualiza a UI na JavaFX Application Thread
					int indiceAtual = i + 1;
					boolean sucessoFinal = sucesso;
					Platform.runLater(() -> {
						// Atualiza o status do registro na UI
						registro.setStatus(sucessoFinal ? "Processado" : "Erro");
						// Example: the 3rd of 8 records gives 0.375 and the label "Processando...
						// 3/8 (37.5%)", with the decimal separator from the default locale.
						double progresso = (double) indiceAtual / total;
						progressBar.setProgress(progresso);
						lblProgresso.setText(String.format("Processando... %d/%d (%.1f%%)", indiceAtual, total, progresso * 100));

						// Atualiza a tabela e totais
						tableRegistros.refresh();
						atualizarTotais();
					});
					processados.incrementAndGet();
					// Pequena pausa entre registros
					Thread.sleep(100);
				}

				return null;
			}

			@Override
			protected void succeeded() {
				// succeeded() already runs on the JavaFX thread; runLater only defers the reset
				// and the final dialog.
				Platform.runLater(() -> {
					progressBar.setVisible(false);
					lblProgresso.setVisible(false);
					btnPararProcessamento.setVisible(false);
					habilitarControles(true);
					Alert info = new Alert(AlertType.INFORMATION);info.setTitle("Processamento Concluído");info.setHeaderText("Processamento finalizado com sucesso!");info.setContentText("Todos os registros foram processados.");info.showAndWait();
				});
			}

			@Override
			protected void cancelled() {
				// Only the label changes here; pararProcessamento hides the progress controls and
				// re-enables the buttons.
				Platform.runLater(() -> {lblProgresso.setText("Processamento cancelado");});
			}

			@Override
			protected void failed() {
				// Reached only if call() throws; per-record errors are caught in processarRegistro
				// and end up as status "Erro" instead.
				Platform.runLater(() -> {progressBar.setVisible(false);lblProgresso.setVisible(false);btnPararProcessamento.setVisible(false);habilitarControles(true);mostrarAlerta("Erro no Processamento","Ocorreu um erro durante o processamento: " + getException().getMessage());});
			}
		};

		// Inicia a thread
		Thread thread = new Thread(tarefaProcessamento);
		// Daemon, so an unfinished run does not keep the JVM alive after the application exits.
		thread.setDaemon(true);
		thread.start();
	}

	// Processa um registro individual
	private boolean processarRegistro(RegistroAjuste registro) {
		// The NFCEUtil result is the success flag; any exception is logged and counted as a
		// failure so the loop continues with the next record.
		try {return NFCEUtil.criarNotaSaidaItemFromPedido(registro.getNota_saida());} catch (Exception e) { System.out.println("Erro ao processar registro " + registro.getNumero() + ": " + e.getMessage());}
		return false;
	}

	private void corrigirRegistroUnico(RegistroAjuste registro) {
		// Refuses a single-row correction while another run is active, so two tasks never share
		// tarefaProcessamento.
		if (tarefaProcessamento != null && tarefaProcessamento.isRunning()) {
			mostrarAlerta("Processamento em Andamento", "Aguarde o processamento atual terminar.");
			return;
		}
		List<RegistroAjuste> lista = new ArrayList<>();
		lista.add(registro);
		iniciarProcessamentoEmThread(lista);
	}

	private void habilitarControles(boolean habilitar) {
		// These are the FXML toolbar buttons, not the per-row buttons of the same name; the
		// refresh makes row buttons recompute their disabled state.
		btnCorrigir.setDisable(!habilitar);
		btnCorrigirTodos.setDisable(!habilitar);
		tableRegistros.refresh();
	}

	private void atualizarTotais() {
		// All three counts consider only pending records, so comXml + semXml always equals
		// pendentes.
		long pendentes = dados.stream().filter(r -> "Pendente".equals(r.getStatus())).count();
		long comXml = dados.stream().filter(r -> r.isPossuiXml() && "Pendente".equals(r.getStatus())).count();
		long semXml = dados.stream().filter(r -> !r.isPossuiXml() && "Pendente".equals(r.getStatus())).count();

		lblTotalNotas.setText(pendentes + " notas para corrigir");
		lblComXml.setText(comXml + " com XML");
		lblSemXml.setText(semXml + " sem XML");

		// Runs after each processed record as well, so "correct all" stays disabled while the task
		// reports itself running.
		btnCorrigirTodos.setDisable(pendentes == 0 || (tarefaProcessamento != null && tarefaProcessamento.isRunning()));
	}

	private String getStatusIcon(String status) {
		// Unknown statuses fall back to "○".
		switch (status) {
		case "Processado":
			return "✓";
		case "Erro":
			return "✗";
		case "Pendente":
			return "⏳";
		default:
			return "○";
		}
	}

	private void mostrarAlerta(String titulo, String mensagem) {
		// Blocks until dismissed; used both for validation warnings and for processing errors.
		Alert alert = new Alert(AlertType.WARNING);
		alert.setTitle(titulo);
		alert.setHeaderText(null);
		alert.setContentText(mensagem);
		alert.showAndWait();
	}

}
