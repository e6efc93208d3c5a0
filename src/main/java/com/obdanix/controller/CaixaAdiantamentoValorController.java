/*
 * Handles the screen for taking an advance payment, either as a typed amount or from order items
 * listed in two tables, in the mode chosen by the tab handlers. Before this controller is loaded,
 * the static fechamentoContaController must hold the order and its items; init copies them in.
 * initialize then builds the keypad and tables, fills both payment-form combo boxes from one
 * shared list, and shows the order total, number of people and average per person. The tipo field
 * records which mode is active, and confirmar reads the amount, client name and payment form from
 * that mode's own fields.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.components.Teclado;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

/**
 * Objetivo: Uma opcao para o usuario selecionar pagamentos a cliente de forma
 * manual
 */
public class CaixaAdiantamentoValorController implements Initializable {

	private Forma_quitacao forma = new Forma_quitacao();
	private BigDecimal valorAdiantado = new BigDecimal(BigInteger.ZERO);
	private String nome = "";
	/**
	 * Source of the left table, a fresh list built in init from the closing screen's items, so
	 * adding or removing rows here leaves that screen's list untouched.
	 */
	private ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();
	/**
	 * Rows chosen for payment in item mode; it is final because the Clear button's disable binding
	 * observes this exact list instance.
	 */
	private final ObservableList<Pedido_item> itensReceber = FXCollections.observableArrayList();
	private final ObservableList<Forma_quitacao> formas = FXCollections.observableArrayList();
	/**
	 * Static hand-off from the closing screen, read by init; it must be assigned before this
	 * controller is loaded.
	 */
	public static FechamentoContaController fechamentoContaController;
	private Pedido pedido;
	/**
	 * "v" means by-value mode and "i" means by-item mode; it selects which fields confirmar reads.
	 */
	private String tipo = "v";
	@FXML
	private AnchorPane teclado;
	@FXML
	private TextField iptValor;
	@FXML
	private TextArea iptObservacao;
	@FXML
	private ComboBox<Forma_quitacao> cbForma;
	@FXML
	private TableView<Pedido_item> tblD;

	@FXML
	private TableColumn<Pedido_item, String> colDProduto;

	@FXML
	private TableColumn<Pedido_item, ?> colDQnt;

	@FXML
	private TableColumn<Pedido_item, ?> colDTotal;

	@FXML
	private TableView<Pedido_item> tblS;

	@FXML
	private TableColumn<Pedido_item, String> colSProduto;

	@FXML
	private TableColumn<Pedido_item, ?> colSQnt;

	@FXML
	private TableColumn<Pedido_item, ?> colSTotal;

	@FXML
	private Label lblDSubTotal;

	@FXML
	private Label lblDServicos;

	@FXML
	private Label lblDTotal;

	@FXML
	private Label lblSSubTotal;

	@FXML
	private Label lblSServicos;

	@FXML
	private Label lblSTotal;
	@FXML
	private ComboBox<Forma_quitacao> cbForma2;
	@FXML
	private Button btnNext;

	@FXML
	private Button btnBack;
	@FXML
	private Button btnLimpar;

	@FXML
	private Label lblTotalizador;

	@FXML
	private Label lblNumeroPessoa;

	@FXML
	private Label lblTicketMedio;

	@FXML
	private TabPane pane;

	@FXML
	private TextField iptNomeCliente;

	@FXML
	private TextField iptNomeCliente2;

	@Override
	public void initialize(URL url, ResourceBundle rb) {

		teclado.getChildren().add(new Teclado(2, 160, 85.0));
		// Must run before the label updates below, since it assigns pedido, which they read.
		init();

		// Clear stays disabled while itensReceber is empty and re-enables as soon as a row is
		// added.
		btnLimpar.disableProperty().bind(
				Bindings.isEmpty(itensReceber));
		// One list backs both combo boxes, so each mode offers the same payment forms.
		formas.addAll(SessaoController.defaultDao.formasQuitacaoDao.listarFormasTodas());
		cbForma.setItems(formas);
		cbForma2.setItems(formas);
		cbForma.setStyle("-fx-font-size: 15px;");
		cbForma2.setStyle("-fx-font-size: 15px;");
		MaskFieldUtil.monetaryField(iptValor);
		lblTotalizador.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));
		// The prefix is concatenated, not padded, so 4 people shows "0004" and 12 shows "00012".
		lblNumeroPessoa.setText("000" + pedido.getNumero_pessoas());
		// Average per person is the total divided by the number of people, rounded half-up to 2
		// decimals, e.g. 100.00 / 3 = 33.33; a zero count makes divide throw ArithmeticException.
		lblTicketMedio.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido().divide(
				new BigDecimal(pedido.getNumero_pessoas()), 2, RoundingMode.HALF_UP)));
	}

	public void init() {
		pedido = fechamentoContaController.pedido;
		itensData = FXCollections.observableArrayList(fechamentoContaController.itens);
		// The description is fetched from produtoService by product id each time a cell asks for
		// its value, not stored on the item.
		colDProduto.setCellValueFactory(cellData -> new SimpleStringProperty(
				SessaoController.defaultDao.produtoService
						.getByID(cellData.getValue().getId_produto(), new Produto()).getDescricao()));
		// PropertyValueFactory reads the quantidade and total properties of each Pedido_item by
		// reflection.
		colDQnt.setCellValueFactory(new PropertyValueFactory("quantidade"));
		colDTotal.setCellValueFactory(new PropertyValueFactory("total"));
		tblD.setItems(itensData);

		colSProduto.setCellValueFactory(cellData -> new SimpleStringProperty(
				SessaoController.defaultDao.produtoService
						.getByID(cellData.getValue().getId_produto(), new Produto()).getDescricao()));
		colSQnt.setCellValueFactory(new PropertyValueFactory("quantidade"));
		colSTotal.setCellValueFactory(new PropertyValueFactory("total"));
	}

	@FXML
	private void selecionaPorValor(Event event) {
		tipo = "v";
		iptValor.setText("");
		cbForma.getSelectionModel().clearSelection();
		iptObservacao.setText("");
		iptValor.requestFocus();
		iptNomeCliente.setText("");

	}

	@FXML
	private void selecionaPorItem(Event event) {
		tipo = "i";
		cbForma2.getSelectionModel().clearSelection();
		itensReceber.clear();
		// Reattaching the cleared list keeps the right table bound to the same instance the Clear
		// binding observes.
		tblS.setItems(itensReceber);
		iptNomeCliente2.setText("");

	}

	@FXML
	private void cancelar(ActionEvent event) {

	}

	@FXML
	private void confirmar(ActionEvent event) {
		if (tipo.equals("v")) {
			// Parses the masked text after turning commas into dots and removing spaces, e.g.
			// "12,50" becomes 12.50; an empty field makes the BigDecimal constructor throw
			// NumberFormatException.
			valorAdiantado = new BigDecimal(iptValor.getText().replace(",", ".").replace(" ", ""));
			nome = iptNomeCliente.getText();
			forma = cbForma.getValue();
		} else {
			// The total label is stripped of currency symbols and spaces before parsing, e.g. "R$
			// 12,50" becomes 12.50.
			valorAdiantado = new BigDecimal(lblSTotal.getText().replace(",", ".").replace(" ", "").replace("R$", "")
					.replace("$", "").replace("$ ", ""));
			nome = iptNomeCliente2.getText();
			forma = cbForma2.getValue();
		}
		switch (forma.getForma()) {
		case "D":
			// Em Espécie
			break;
		case "CD":
			// Cartão de Debito
			break;
		case "CC":
			// Cartão de Credito
			break;
		case "CH":
			// Cheque
			break;
		case "N":
			// Nota Fiscal
			break;
		default:
			// CREDITO
			break;
		}
	}

	@FXML
	private void next(ActionEvent event) {

	}

	@FXML
	private void back(ActionEvent event) {

	}

	@FXML
	private void limpar(ActionEvent event) {
	}

	@FXML
	private void selecionarEnvio(MouseEvent event) {
		// Re-evaluated on every mouse event on the left table, so Next is enabled only while a row
		// there is selected.
		if (tblD.getSelectionModel().getSelectedItem() != null) {
			btnNext.setDisable(false);
		} else {
			btnNext.setDisable(true);
		}

	}

	@FXML
	private void selecionarVolta(MouseEvent event) {
		if (tblS.getSelectionModel().getSelectedItem() != null) {
			btnBack.setDisable(false);
		} else {
			btnBack.setDisable(true);
		}
	}

	/**
	 * Execucao das acoes da combo box da forma de pagamento
	 * 
	 */
	@FXML
	private void changeForma(ActionEvent event) {
		changeFormaAcao(cbForma.getValue());
	}
	
	/**
	 * Execucao das acoes da combo box da forma de pagamento
	 * 
	 */
	@FXML
	private void changeForma2(ActionEvent event) {
		changeFormaAcao(cbForma2.getValue());
	}

	/**
	 * Objetivo da metodo: Execucao das acoes da combo box da forma de pagamento
	 */

	public void changeFormaAcao(Forma_quitacao forma) {
		// The combo value is null when its selection has been cleared, as the mode handlers do.
		if (forma != null) {
			switch (forma.getForma()) {
			case "CH":
				break;
			case "V":
				break;
			case "N":
				break;
			default:
				break;
			}
		}
	}
}
