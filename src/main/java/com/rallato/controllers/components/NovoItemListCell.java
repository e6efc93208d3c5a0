/*
 * Builds the editable row that a list shows for an order item being added: the user finds a
 * product by typing into an autocomplete field or by scanning a scale label, sets a quantity or
 * weight, may attach a note, and confirms or cancels through callbacks that receive this cell.
 * Choosing a product goes through setProdutoSelecionado, which loads the unit price and swaps the
 * middle box between the minus/quantity/plus controls and a weight field. The fields quantidade
 * and precoUnitario are shared by the text listeners, the step buttons and the label parser, and
 * each change ends in atualizarTotal, which refreshes the price and total labels. Only an item
 * whose id is -1 gets the editor as its graphic.
 */
package com.rallato.controllers.components;

import com.jfoenix.controls.JFXButton;
import com.rallato.controllers.autocomplete.DatabaseSearchService;
import com.rallato.controllers.autocomplete.GenericAutocompleteUtils;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.SessaoController;
import com.obdanix.enums.ModoCaptura;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.animation.FadeTransition;
import javafx.animation.ScaleTransition;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

/**
 * One instance holds a single editor; its nodes are built once in the constructor and reused
 * whenever updateItem shows the placeholder item.
 */
public class NovoItemListCell extends ListCell<Pedido_item> {

	/**
	 * Root node handed to setGraphic; holds mainRow and, once the note is first shown, recadoRow
	 * as well.
	 */
	public final VBox container = new VBox();
	private final HBox mainRow = new HBox();
	private final HBox recadoRow = new HBox();

	public final TextField txtProduto = new TextField();

	private final HBox quantidadeBox = new HBox();
	private final JFXButton btnMenos = new JFXButton("−");
	private final TextField txtQuantidade = new TextField("1");
	private final JFXButton btnMais = new JFXButton("+");
	
	/**
	 * Replaces the quantity controls for scale products; its text listener writes straight into
	 * quantidade.
	 */
	public final TextField txtPeso = new TextField();

	private final VBox precoTotalBox = new VBox();
	private final Label lblPreco = new Label("R$ 0,00");
	private final Label lblTotal = new Label("R$ 0,00");
	
	/**
	 * Starts at zero so the labels read R$ 0,00 until a product is chosen; setProdutoSelecionado
	 * copies the product price here.
	 */
	public BigDecimal precoUnitario = BigDecimal.ZERO;

	// Botão para adicionar recado
	private final JFXButton btnRecado = new JFXButton();
	public final TextArea txtRecado = new TextArea();
	private boolean recadoVisivel = false;

	// Botões de ação
	public final JFXButton btnConfirmar = new JFXButton();
	public final JFXButton btnCancelar = new JFXButton();

	public Produto produtoSelecionado;
	/**
	 * Current amount for the item, in units or kilograms; written by the text listeners, the step
	 * buttons and the scale label parser, and read by atualizarTotal and by callers through
	 * getQuantidade.
	 */
	public BigDecimal quantidade = new BigDecimal("1");
	/**
	 * Set per product in setProdutoSelecionado; selects the weight field, the 0.1 step and
	 * three-decimal display.
	 */
	private boolean isProdutoBalanca = false;
	/**
	 * The one filtering listener currently on txtQuantidade, kept so aplicarFormatacaoNumerica can
	 * remove it before installing a new one.
	 */
	private ChangeListener<String> quantidadeListener;

	public Pedido pedido;

	// Sombra padrão
	private final DropShadow defaultShadow = new DropShadow();

	/**
	 * onConfirmar fires from the confirm button, from ENTER in the amount fields and from a
	 * handled scale label; onCancelar fires from the cancel button; onProdutoSelect fires after an
	 * autocomplete pick. Each of them may be null.
	 */
	public NovoItemListCell(Consumer<NovoItemListCell> onConfirmar, Consumer<NovoItemListCell> onCancelar,
			Pedido pedido, Consumer<NovoItemListCell> onProdutoSelect) {

		// Configura sombra padrão
		defaultShadow.setRadius(4.0);
		defaultShadow.setOffsetY(2.0);
		defaultShadow.setColor(Color.rgb(0, 0, 0, 0.12));

		this.pedido = pedido;
		// ==== Configuração do Container Principal ====
		container.setSpacing(12);
		container.setPadding(new Insets(14));
		container.setStyle("-fx-background-color: linear-gradient(to right, #e3f2fd 0%, #f5f9ff 100%);"
				+ "-fx-background-radius: 10px;" + "-fx-border-radius: 10px;" + "-fx-border-color: #2196F3;"
				+ "-fx-border-width: 2.5;");
		container.setEffect(defaultShadow);
		container.setMinHeight(60);

		// ==== Linha Principal ====
		mainRow.setSpacing(14);
		mainRow.setAlignment(Pos.CENTER_LEFT);
		mainRow.setPadding(new Insets(0));
		mainRow.setMinHeight(48);

		// --- Campo Produto com ícone de busca ---
		HBox produtoBox = new HBox(8);
		produtoBox.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(produtoBox, Priority.ALWAYS);

		

		Label searchIcon = new Label("🔍");
		searchIcon.setStyle("-fx-text-fill:#1976D2; -fx-font-size: 18px;");

		VBox produtoContainer = new VBox(3);
		produtoContainer.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(produtoContainer, Priority.ALWAYS);

		txtProduto.setPromptText("Digite o produto...");
		txtProduto.setStyle("-fx-background-color: white;" + "-fx-background-radius: 6px;"
				+ "-fx-border-color: #90CAF9;" + "-fx-border-radius: 6px;" + "-fx-border-width: 2;"
				+ "-fx-padding: 10 14;" + "-fx-font-size: 14px;" + "-fx-font-weight: bold;" + "-fx-min-height: 42px;");
		HBox.setHgrow(txtProduto, Priority.ALWAYS);
		txtProduto.setMaxWidth(Double.MAX_VALUE);

		produtoContainer.getChildren().addAll(txtProduto);
		produtoBox.setAlignment(Pos.CENTER_LEFT);

		produtoBox.getChildren().addAll(searchIcon, produtoContainer);

		// --- Quantidade Box ---
		setupQuantidadeControls();

		// --- Preço Total Box ---
		setupPrecoTotal();

		// --- Botão Adicionar Recado ---
		btnRecado.setGraphic(createIcon(FontAwesomeIcon.COMMENT, "#FF9800", "18"));
		btnRecado.setTooltip(new Tooltip("Adicionar recado"));
		btnRecado.setMinSize(48, 48);
		btnRecado.setPrefSize(48, 48);
		btnRecado.setStyle("-fx-background-color: #FFF3E0;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
				+ "-fx-border-color: #FFB74D;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");

		// Hover swaps to a darker style and scales the button up slightly; exit restores both, and
		// the other buttons follow the same pattern.
		btnRecado.setOnMouseEntered(e -> {
			btnRecado.setStyle("-fx-background-color: #FFE0B2;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
					+ "-fx-border-color: #FF9800;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");
			ScaleTransition st = new ScaleTransition(Duration.millis(100), btnRecado);
			st.setToX(1.05);
			st.setToY(1.05);
			st.play();
		});

		btnRecado.setOnMouseExited(e -> {
			btnRecado.setStyle("-fx-background-color: #FFF3E0;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
					+ "-fx-border-color: #FFB74D;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");
			ScaleTransition st = new ScaleTransition(Duration.millis(100), btnRecado);
			st.setToX(1.0);
			st.setToY(1.0);
			st.play();
		});

		btnRecado.setOnAction(e -> toggleRecado());

		// --- Spacer ---
		HBox spacer = new HBox();
		HBox.setHgrow(spacer, Priority.ALWAYS);

		// --- Botões Cancelar e Confirmar ---
		setupActionButtons(onConfirmar, onCancelar);

		mainRow.getChildren().addAll(produtoBox, quantidadeBox, precoTotalBox, btnRecado, spacer, btnCancelar,
				btnConfirmar);

		// ==== Linha de Recado (oculta inicialmente) ====
		setupRecadoRow();

		container.getChildren().add(mainRow);

		// Animação de entrada
		container.setOpacity(0);
		FadeTransition fadeIn = new FadeTransition(Duration.millis(300), container);
		fadeIn.setFromValue(0);
		fadeIn.setToValue(1);
		fadeIn.play();
		// Focus moves to the product field only after the fade has finished.
		fadeIn.setOnFinished(e -> txtProduto.requestFocus());

		// ==== Autocomplete ====
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				GenericAutocompleteUtils
						.makeAutocomplete(txtProduto,

								new DatabaseSearchService<Produto>() {

									@Override
									public Task<List<Produto>> search(String query) {

										return new Task<List<Produto>>() {
											@Override
											protected List<Produto> call() throws Exception {
												// Limpa e prepara a query
												String termo = query.trim().replace("\\", "\\\\").replace("'", "''");

												// Keeps only sellable, active products that match
												// the term by exact reference, by exact barcode or
												// anywhere in the description. Exact reference ranks
												// first, then barcode, then descriptions starting
												// with the term, then those containing it; ties sort
												// by description and at most 10 rows come back.
												String sql = "Select * From Produto p where p.vende = 1 and p.inativo = 0 and"
														+ "( " + "p.referencia = '" + termo + "' or " + "p.cod_barra = '"
														+ termo + "' or " + "p.descricao LIKE '%" + termo + "%'"
														+ ") ORDER BY\n" + "  CASE\n" + "      WHEN p.referencia = '"
														+ termo + "' THEN 1\n" + "      WHEN p.cod_barra = '" + termo
														+ "' THEN 2\n" + "      WHEN p.descricao LIKE '" + termo
														+ "%' THEN 3\n" + "      WHEN p.descricao LIKE '%" + termo
														+ "%' THEN 4\n" + "      ELSE 5\n" + "  END, p.descricao "
														+ "LIMIT 10";
												return SessaoController.defaultDao.produtoService.customSelect(sql);
											}
										};
									}
								},
								new Function<Produto, String>() {

									@Override
									public String apply(Produto produto) {
										// Text shown for each suggestion: reference, then
										// description.
										return produto.getReferencia() + " - " + produto.getDescricao();
									}
								},
								new Function<Produto, String>() {

									@Override
									public String apply(Produto produto) {
										// Text written into the field after a pick.
										return produto.getDescricao();
									}
								},
								new Consumer<Produto>() {

									@Override
									public void accept(Produto t) {

										produtoSelecionado = t;
										// The setter loads the price and swaps the quantity
										// controls before the caller's onProdutoSelect sees the
										// cell.
										setProdutoSelecionado(t);

										if (onProdutoSelect != null)
											onProdutoSelect.accept(NovoItemListCell.this);
									}
								})
						.setMinCharacters(1)// Dispara a partir de 1 caractere
						.setSearchDelay(500)// 500ms de delay
						.setLoadingMessage("Buscando produto...").setNoResultsMessage("Produto não encontrado");

				// A filter sees the key in the capture phase, ahead of event handlers; consuming
				// it when a scale label was handled keeps ENTER or TAB from reaching the field's
				// other key handling. Any other text passes through untouched.
				txtProduto.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
					if (e.getCode() == KeyCode.ENTER || e.getCode() == KeyCode.TAB) {
						if (tentarProcessarEtiquetaBalanca(txtProduto.getText(), onConfirmar)) {
							e.consume();
						}
					}
				});
			};
		});// finish autocomplete
	}

	/**
	 * Returns false when the text is not a scale label, so the key goes on normally, and true once
	 * it has been handled, even when a dialog reports an unknown product, a bad weight or a parse
	 * error. The code digits start at index 1 and the weight digits follow them. With 4 code and 5
	 * weight digits, label 2001201500123 gives posicaoFimCodigo 5 and posicaoFimPeso 10, code 0012
	 * and weight digits 01500.
	 */
	private boolean tentarProcessarEtiquetaBalanca(String valor, Consumer<NovoItemListCell> onConfirmar) {
		if (valor == null)
			return false;

		valor = valor.trim();
		String dv = SessaoController.parametroEmpresaLogado.getDv_balanca();

		// Without a configured prefix, no text is treated as a label.
		if (dv == null || dv.isEmpty())
			return false;
		if (!valor.matches("\\d+"))
			return false;
		if (!valor.startsWith(dv) || valor.length() < 8)
			return false;

		try {
			Integer digitosCodigo = SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca();
			Integer digitosPeso = SessaoController.parametroEmpresaLogado.getQuantidade_digito_peso_balanca();
			int posicaoFimCodigo = 1 + digitosCodigo;
			int posicaoFimPeso = posicaoFimCodigo + digitosPeso;
			if (valor.length() < posicaoFimPeso)
				return false;
			String codigo = valor.substring(1, posicaoFimCodigo);
			// Parsing as int drops leading zeros, so 0012 is looked up as internal code 12.
			int cod = Integer.parseInt(codigo);

			Produto produto = SessaoController.defaultDao.produtoDao.getByCodigoInterno(String.valueOf(cod));

			if (produto == null || produto.getId_produto() == null) {
				MetreMessage.dialogAlert("Produto nao encontrado!");
				return true;
			}

			String qnt = valor.substring(posicaoFimCodigo, posicaoFimPeso);
			BigDecimal quantidadeEtiqueta = formataQtdeBalancaLocal(produto, qnt);

			// Tare is subtracted before any value or weighing conversion, in the same units as the
			// parsed label value.
			if (produto.getTara_balanca() != null && produto.getTara_balanca().doubleValue() > 0d) {
				quantidadeEtiqueta = quantidadeEtiqueta.subtract(produto.getTara_balanca());
			}

			boolean fracionado = produto.getPermite_venda_fracionada() != null
					&& produto.getPermite_venda_fracionada();

			if (fracionado) {
				// In value-capture mode the label carries an amount, which is divided by the
				// price: 12.50 at 25.00 per unit with 3 places gives 0.500.
				if (produto.getModo_captura_balanca() != null
						&& produto.getModo_captura_balanca().equals(ModoCaptura.VALOR.modo)
						&& produto.getPreco() != null && produto.getPreco().doubleValue() > 0d) {
					quantidadeEtiqueta = quantidadeEtiqueta.divide(produto.getPreco(),
							SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca(),
							RoundingMode.HALF_UP);
				} else {
					quantidadeEtiqueta = trataSeProdutoBalancaLocal(produto, quantidadeEtiqueta);
				}
			}

			// A zero or negative result, such as a tare at least as large as the label value, is
			// reported and still counts as handled.
			if (quantidadeEtiqueta == null || quantidadeEtiqueta.compareTo(BigDecimal.ZERO) <= 0) {
				MetreMessage.dialogAlert("Peso invalido na etiqueta de balanca!");
				return true;
			}

			// quantidade is assigned after setProdutoSelecionado, which would otherwise reset it
			// to 1 or 0.1 for non-scale products.
			BigDecimal quantidadeFinal = quantidadeEtiqueta;
			produtoSelecionado = produto;
			setProdutoSelecionado(produto);
			quantidade = quantidadeFinal;
			txtProduto.setText(produto.getDescricao());

			// Runs after the current key event. Writing the text fires that field's listener,
			// which parses the same value back into quantidade. The total is then refreshed and
			// the item is confirmed through the same callback as the confirm button.
			Platform.runLater(() -> {
				if (isProdutoBalanca) {
					txtPeso.setText(formatarQuantidade(quantidadeFinal));
				} else {
					txtQuantidade.setText(formatarQuantidade(quantidadeFinal));
				}
				atualizarTotal();
				if (onConfirmar != null) {
					onConfirmar.accept(this);
				}
			});

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			MetreMessage.dialogAlert("Nao foi possivel ler a etiqueta de balanca!");
			return true;
		}
	}

	/**
	 * For fractional products the weight digits are split by the configured decimal places: 01500
	 * with 3 places gives 01 and 500, so 1.500. Other products read the digits as a whole number,
	 * 1500.
	 */
	private BigDecimal formataQtdeBalancaLocal(Produto produto, String qnt) {
		boolean fracionado = produto.getPermite_venda_fracionada() != null
				&& produto.getPermite_venda_fracionada();
		if (fracionado) {
			int casasDecimais = SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca();
			String inteiro = qnt.substring(0, qnt.length() - casasDecimais);
			String decimais = qnt.substring(inteiro.length());
			return new BigDecimal(inteiro + "." + decimais);
		}
		return new BigDecimal(Integer.parseInt(qnt));
	}

	/**
	 * Acts only for products with a weighing setting and a value above 100. A whole number is
	 * scaled down by 100 or 1000 when the configured places are 2 or 3, so 1500 with 3 places
	 * becomes 1.500. A non-whole value over 100 raises a dialog and is returned unchanged, and any
	 * other case leaves the weight as is.
	 */
	private BigDecimal trataSeProdutoBalancaLocal(Produto pp, BigDecimal peso) {
		if (pp.getBalanca_pesagem() != null && peso.doubleValue() > 100d) {
			if ((peso.doubleValue() > 1d) && OUtils.isInteiro(peso)) {
				Integer decimais = SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca();
				if (decimais != null && decimais == 2) {
					peso = peso.divide(new BigDecimal(100), decimais, RoundingMode.HALF_UP);
				}
				if (decimais != null && decimais == 3) {
					peso = peso.divide(new BigDecimal(1000), decimais, RoundingMode.HALF_UP);
				}
			} else {
				MetreMessage.dialogAlert("Informe um Peso inferior a 100Kg!");
				return peso;
			}
		}
		return peso;
	}

	private void setupQuantidadeControls() {
		quantidadeBox.setSpacing(8);
		quantidadeBox.setAlignment(Pos.CENTER);
		quantidadeBox.setPrefWidth(190);
		quantidadeBox.setMaxWidth(190);

		// Botão Menos
		btnMenos.setMinSize(44, 44);
		btnMenos.setPrefSize(44, 44);
		btnMenos.setStyle("-fx-background-color: #E0E0E0;" + "-fx-text-fill: #424242;" + "-fx-font-size: 20px;"
				+ "-fx-font-weight: bold;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;");

		btnMenos.setOnMouseEntered(e -> {
			btnMenos.setStyle("-fx-background-color: #BDBDBD;" + "-fx-text-fill: #212121;" + "-fx-font-size: 20px;"
					+ "-fx-font-weight: bold;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;");
			ScaleTransition st = new ScaleTransition(Duration.millis(100), btnMenos);
			st.setToX(1.08);
			st.setToY(1.08);
			st.play();
		});

		btnMenos.setOnMouseExited(e -> {
			btnMenos.setStyle("-fx-background-color: #E0E0E0;" + "-fx-text-fill: #424242;" + "-fx-font-size: 20px;"
					+ "-fx-font-weight: bold;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;");
			ScaleTransition st = new ScaleTransition(Duration.millis(100), btnMenos);
			st.setToX(1.0);
			st.setToY(1.0);
			st.play();
		});

		// The step is subtracted only while the quantity stays above it, so the amount never drops
		// to zero: 1 with step 1 stays 1, and 0.3 with step 0.1 becomes 0.2.
		btnMenos.setOnAction(e -> {
			BigDecimal decremento = getIncrementoDecremento();
			if (quantidade.compareTo(decremento) > 0) {
				quantidade = quantidade.subtract(decremento);
				txtQuantidade.setText(formatarQuantidade(quantidade));
				atualizarTotal();
			}
		});

		// Campo Quantidade
		txtQuantidade.setAlignment(Pos.CENTER);
		txtQuantidade.setPrefWidth(90);
		txtQuantidade.setMinHeight(44);
		txtQuantidade.setStyle("-fx-font-weight: bold;" + "-fx-font-size: 16px;" + "-fx-text-fill: #1565C0;"
				+ "-fx-background-color: white;" + "-fx-background-radius: 6px;" + "-fx-border-color: #90CAF9;"
				+ "-fx-border-radius: 6px;" + "-fx-border-width: 2;" + "-fx-padding: 8 10;");

		// Validação inicial (sem decimal, será ajustado quando produto for
		// selecionado)
		aplicarFormatacaoNumerica(txtQuantidade, false);

		// Listener para ENTER dispara confirmação
		txtQuantidade.setOnKeyPressed(event -> {
			// ENTER confirms only once a product is chosen and the quantity is positive; otherwise
			// the key is left alone.
			if (event.getCode() == KeyCode.ENTER) {
				if (produtoSelecionado != null && quantidade.compareTo(BigDecimal.ZERO) > 0) {
					btnConfirmar.fire();
					event.consume();
				}
			}
		});

		// Botão Mais
		btnMais.setMinSize(44, 44);
		btnMais.setPrefSize(44, 44);
		btnMais.setStyle("-fx-background-color: #2196F3;" + "-fx-text-fill: white;" + "-fx-font-size: 20px;"
				+ "-fx-font-weight: bold;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;");

		btnMais.setOnMouseEntered(e -> {
			btnMais.setStyle("-fx-background-color: #1976D2;" + "-fx-text-fill: white;" + "-fx-font-size: 20px;"
					+ "-fx-font-weight: bold;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;");
			ScaleTransition st = new ScaleTransition(Duration.millis(100), btnMais);
			st.setToX(1.08);
			st.setToY(1.08);
			st.play();
		});

		btnMais.setOnMouseExited(e -> {
			btnMais.setStyle("-fx-background-color: #2196F3;" + "-fx-text-fill: white;" + "-fx-font-size: 20px;"
					+ "-fx-font-weight: bold;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;");
			ScaleTransition st = new ScaleTransition(Duration.millis(100), btnMais);
			st.setToX(1.0);
			st.setToY(1.0);
			st.play();
		});

		// No upper bound; the step is 0.1 for scale or fractional products and 1 otherwise.
		btnMais.setOnAction(e -> {
			BigDecimal incremento = getIncrementoDecremento();
			quantidade = quantidade.add(incremento);
			txtQuantidade.setText(formatarQuantidade(quantidade));
			atualizarTotal();
		});

		// Campo de Peso (para produtos de balança)
		txtPeso.setPromptText("0.000");
		txtPeso.setPrefWidth(110);
		txtPeso.setMinHeight(44);
		txtPeso.setAlignment(Pos.CENTER);
		txtPeso.setStyle("-fx-background-color: white;" + "-fx-background-radius: 6px;" + "-fx-border-color: #90CAF9;"
				+ "-fx-border-radius: 6px;" + "-fx-border-width: 2;" + "-fx-padding: 10 14;"
				+ "-fx-font-size: 16px;" + "-fx-font-weight: bold;" + "-fx-text-fill: #1565C0;");

		// Empty or unparseable text leaves quantidade at its last value; a comma is accepted as
		// the decimal separator, so 0,750 gives 0.750.
		txtPeso.textProperty().addListener((obs, oldVal, newVal) -> {
			if (newVal != null && !newVal.isEmpty()) {
				try {
					quantidade = new BigDecimal(newVal.replace(",", "."));
					atualizarTotal();
				} catch (NumberFormatException e) {
				}
			}
		});

		txtPeso.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				if (produtoSelecionado != null && quantidade.compareTo(BigDecimal.ZERO) > 0) {
					btnConfirmar.fire();
					event.consume();
				}
			}
		});

		quantidadeBox.getChildren().addAll(btnMenos, txtQuantidade, btnMais);
	}

	/**
	 * When filtering changes the text, the listener only rewrites the field, and that setText
	 * fires it again with clean text, which is then parsed into quantidade and the totals. In
	 * decimal mode 1,2345 becomes 1.234, and 1.2.3 keeps the first dot and gives 1.23. Integer
	 * mode keeps only digits, so 2a becomes 2. Empty text sets quantidade to zero without
	 * refreshing the labels.
	 */
	private void aplicarFormatacaoNumerica(TextField textField, boolean permitirDecimal) {
		// Remove listener anterior se existir para evitar vazamento
		if (quantidadeListener != null) {
			textField.textProperty().removeListener(quantidadeListener);
		}

		quantidadeListener = (observable, oldValue, newValue) -> {
			if (newValue == null || newValue.isEmpty()) {
				quantidade = BigDecimal.ZERO;
				return;
			}

			String filtered;
			if (permitirDecimal) {
				// Aceita números, vírgula e ponto para decimais
				filtered = newValue.replaceAll("[^0-9,.]", "");
				// Substitui vírgula por ponto para padronizar
				filtered = filtered.replace(",", ".");

				// Garante que só tenha um ponto decimal
				int firstDot = filtered.indexOf('.');
				if (firstDot != -1) {
					String beforeDot = filtered.substring(0, firstDot + 1);
					String afterDot = filtered.substring(firstDot + 1).replace(".", "");
					// Limita a 3 casas decimais
					if (afterDot.length() > 3) {
						afterDot = afterDot.substring(0, 3);
					}
					filtered = beforeDot + afterDot;
				}
			} else {
				// Apenas números inteiros
				filtered = newValue.replaceAll("[^0-9]", "");
			}

			if (!filtered.equals(newValue)) {
				textField.setText(filtered);
			} else {
				// A lone dot passes the filter but fails to parse; the exception is swallowed and
				// quantidade keeps its previous value.
				try {
					if (!filtered.isEmpty()) {
						quantidade = new BigDecimal(filtered);
					} else {
						quantidade = BigDecimal.ZERO;
					}
					atualizarTotal();
				} catch (NumberFormatException e) {
					// Ignora erro de parsing
				}
			}
		};

		textField.textProperty().addListener(quantidadeListener);
	}

	private BigDecimal getIncrementoDecremento() {
		// Se o produto for de balança, sempre usar incremento de 0.1
		if (isProdutoBalanca) {
			return new BigDecimal("0.1");
		}

		// Se o produto selecionado permite venda fracionada, usar decimais
		if (produtoSelecionado != null && produtoSelecionado.getPermite_venda_fracionada() != null
				&& produtoSelecionado.getPermite_venda_fracionada()) {
			return new BigDecimal("0.1");
		}

		// Caso contrário, usar incremento inteiro
		return new BigDecimal("1");
	}

	/**
	 * Scale and fractional products always show three decimals with a dot, so 1.5 becomes 1.500
	 * whatever separator the default locale uses. Other products drop trailing zeros, and
	 * toPlainString keeps 10 from appearing as 1E+1.
	 */
	private String formatarQuantidade(BigDecimal valor) {
		// Verificar se precisa exibir decimais
		boolean exibirDecimais = isProdutoBalanca || (produtoSelecionado != null
				&& produtoSelecionado.getPermite_venda_fracionada() != null
				&& produtoSelecionado.getPermite_venda_fracionada());

		if (exibirDecimais) {
			// Sempre mostrar 3 casas decimais para produtos fracionados ou balança
			String formatted = String.format("%.3f", valor.doubleValue());
			return formatted.replace(",", "."); // Garantir ponto decimal
		} else {
			// Para produtos inteiros, mostrar sem decimais
			return valor.stripTrailingZeros().toPlainString();
		}
	}

	private void setupActionButtons(Consumer<NovoItemListCell> onConfirmar, Consumer<NovoItemListCell> onCancelar) {
		// Botão Cancelar
		btnCancelar.setGraphic(createIcon(FontAwesomeIcon.TIMES, "#757575", "18"));
		btnCancelar.setTooltip(new Tooltip("Cancelar"));
		btnCancelar.setMinSize(50, 48);
		btnCancelar.setPrefSize(50, 48);
		btnCancelar.setStyle("-fx-background-color: #F5F5F5;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
				+ "-fx-border-color: #BDBDBD;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");

		btnCancelar.setOnMouseEntered(e -> {
			btnCancelar.setStyle("-fx-background-color: #EEEEEE;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
					+ "-fx-border-color: #9E9E9E;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");
			ScaleTransition st = new ScaleTransition(Duration.millis(100), btnCancelar);
			st.setToX(1.05);
			st.setToY(1.05);
			st.play();
		});

		btnCancelar.setOnMouseExited(e -> {
			btnCancelar.setStyle("-fx-background-color: #F5F5F5;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
					+ "-fx-border-color: #BDBDBD;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");
			ScaleTransition st = new ScaleTransition(Duration.millis(100), btnCancelar);
			st.setToX(1.0);
			st.setToY(1.0);
			st.play();
		});

		// Both callbacks receive this cell, from which callers can read the product, quantity and
		// note.
		btnCancelar.setOnAction(e -> {
			if (onCancelar != null)
				onCancelar.accept(this);
		});

		// Botão Confirmar
		btnConfirmar.setGraphic(createIcon(FontAwesomeIcon.CHECK, "white", "18"));
		btnConfirmar.setTooltip(new Tooltip("Confirmar"));
		btnConfirmar.setMinSize(56, 48);
		btnConfirmar.setPrefSize(56, 48);
		btnConfirmar.setStyle("-fx-background-color: #4CAF50;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
				+ "-fx-border-color: #388E3C;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");

		btnConfirmar.setOnMouseEntered(e -> {
			btnConfirmar.setStyle("-fx-background-color: #45a049;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
					+ "-fx-border-color: #2E7D32;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");
			ScaleTransition st = new ScaleTransition(Duration.millis(100), btnConfirmar);
			st.setToX(1.08);
			st.setToY(1.08);
			st.play();
		});

		btnConfirmar.setOnMouseExited(e -> {
			btnConfirmar.setStyle("-fx-background-color: #4CAF50;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
					+ "-fx-border-color: #388E3C;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");
			ScaleTransition st = new ScaleTransition(Duration.millis(100), btnConfirmar);
			st.setToX(1.0);
			st.setToY(1.0);
			st.play();
		});

		btnConfirmar.setOnAction(e -> {
			if (onConfirmar != null)
				onConfirmar.accept(this);
		});
	}

	/**
	 * Built hidden and unmanaged, so it takes no space; toggleRecado attaches it to the container
	 * only when it is first shown.
	 */
	private void setupRecadoRow() {
		recadoRow.setSpacing(10);
		recadoRow.setAlignment(Pos.CENTER_LEFT);
		recadoRow.setPadding(new Insets(0, 0, 0, 0));
		recadoRow.setVisible(false);
		recadoRow.setManaged(false);

		Label lblRecado = new Label("💬");
		lblRecado.setStyle("-fx-font-size: 18px;");

		txtRecado.setPromptText("Ex: Sem cebola, bem passado...");
		txtRecado.setPrefRowCount(1);
		txtRecado.setMinHeight(48);
		txtRecado.setMaxHeight(60);
		txtRecado.setWrapText(true);
		txtRecado.setStyle("-fx-background-color: white;" + "-fx-background-radius: 6px;"
				+ "-fx-border-color: #FFB74D;" + "-fx-border-radius: 6px;" + "-fx-border-width: 2;"
				+ "-fx-padding: 10 14;" + "-fx-font-size: 13px;");
		HBox.setHgrow(txtRecado, Priority.ALWAYS);

		recadoRow.getChildren().addAll(lblRecado, txtRecado);
	}

	private void setupPrecoTotal() {
		precoTotalBox.setSpacing(2);
		precoTotalBox.setAlignment(Pos.CENTER_RIGHT);
		precoTotalBox.setPrefWidth(120);
		precoTotalBox.setMinWidth(120);
		precoTotalBox.setStyle("-fx-background-color: #E8F5E9;" + "-fx-background-radius: 6px;"
				+ "-fx-padding: 8 12;" + "-fx-border-color: #81C784;" + "-fx-border-width: 2;"
				+ "-fx-border-radius: 6px;");

		lblPreco.setStyle("-fx-font-size: 12px;" + "-fx-font-weight: 600;" + "-fx-text-fill: #424242;");
		lblPreco.setAlignment(Pos.CENTER_RIGHT);
		lblPreco.setMaxWidth(Double.MAX_VALUE);

		lblTotal.setStyle("-fx-font-size: 16px;" + "-fx-font-weight: bold;" + "-fx-text-fill: #2E7D32;");
		lblTotal.setAlignment(Pos.CENTER_RIGHT);
		lblTotal.setMaxWidth(Double.MAX_VALUE);

		precoTotalBox.getChildren().addAll(lblPreco, lblTotal);
	}

	/**
	 * Total is price times quantity, both shown with two decimals and with dots turned into
	 * commas: 12.90 times 3 gives R$ 38,70.
	 */
	private void atualizarTotal() {
		BigDecimal total = precoUnitario.multiply(quantidade);
		lblPreco.setText(String.format("R$ %.2f", precoUnitario.doubleValue()).replace(".", ","));
		lblTotal.setText(String.format("R$ %.2f", total.doubleValue()).replace(".", ","));
	}

	/**
	 * Hiding keeps the row in the container but unmanaged, so typed text survives and getRecado
	 * still returns it.
	 */
	private void toggleRecado() {
		recadoVisivel = !recadoVisivel;

		if (recadoVisivel) {
			// The row is attached on the first show; later toggles only flip its visibility.
			if (!container.getChildren().contains(recadoRow)) {
				container.getChildren().add(recadoRow);
			}
			recadoRow.setVisible(true);
			recadoRow.setManaged(true);
			btnRecado.setStyle("-fx-background-color: #FF9800;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
					+ "-fx-border-color: #F57C00;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");

			// Animação de entrada
			FadeTransition ft = new FadeTransition(Duration.millis(200), recadoRow);
			ft.setFromValue(0);
			ft.setToValue(1);
			ft.play();

			// Focar no campo de recado
			txtRecado.requestFocus();
		} else {
			recadoRow.setVisible(false);
			recadoRow.setManaged(false);
			btnRecado.setStyle("-fx-background-color: #FFF3E0;" + "-fx-background-radius: 6px;" + "-fx-cursor: hand;"
					+ "-fx-border-color: #FFB74D;" + "-fx-border-width: 2;" + "-fx-border-radius: 6px;");
		}
	}

	/**
	 * A null product only clears the field, leaving price, controls and quantidade as they were.
	 * For scale products the quantity box becomes a label plus txtPeso, and quantidade keeps its
	 * previous value. For others the step controls return, the filter is reapplied for the
	 * product's fractional setting, and quantidade restarts at 0.1 or 1.
	 */
	public void setProdutoSelecionado(Produto produto) {
		this.produtoSelecionado = produto;

		if (produto != null) {
			// Atualiza preço
			this.precoUnitario = produto.getPreco();

			// Verifica se o produto é de balança
			isProdutoBalanca = produto.getBalanca() != null && produto.getBalanca();

			if (isProdutoBalanca) {
				// Produto de balança: esconde campo de quantidade e mostra campo de peso
				quantidadeBox.getChildren().clear();
				quantidadeBox.setPrefWidth(200);
				quantidadeBox.setMaxWidth(200);

				// Adiciona label e campo de peso
				Label lblPeso = new Label("Peso (kg):");
				lblPeso.setStyle("-fx-font-size: 13px;" + "-fx-font-weight: 600;" + "-fx-text-fill: #424242;");
				quantidadeBox.getChildren().addAll(lblPeso, txtPeso);

				// Foca no campo de peso
				txtPeso.requestFocus();
				atualizarTotal();
			} else {
				// Produto normal: restaura campo de quantidade
				quantidadeBox.getChildren().clear();
				quantidadeBox.setPrefWidth(190);
				quantidadeBox.setMaxWidth(190);
				quantidadeBox.getChildren().addAll(btnMenos, txtQuantidade, btnMais);

				// Configura a formatação numérica baseado no produto
				boolean isFracionado = produto.getPermite_venda_fracionada() != null
						&& produto.getPermite_venda_fracionada();

				// Reaplica formatação substituindo o listener anterior
				aplicarFormatacaoNumerica(txtQuantidade, isFracionado);

				// Define quantidade inicial
				if (isFracionado) {
					quantidade = new BigDecimal("0.1");
				} else {
					quantidade = new BigDecimal("1");
				}

				// Writing the text fires the new listener, keeping quantidade and the field in
				// step; selectAll below lets the next keystroke replace the value.
				txtQuantidade.setText(formatarQuantidade(quantidade));

				// Foca no campo de quantidade
				txtQuantidade.requestFocus();
				txtQuantidade.selectAll();
				atualizarTotal();
			}
		}
	}

	private FontAwesomeIconView createIcon(FontAwesomeIcon icon, String color, String size) {
		FontAwesomeIconView iconView = new FontAwesomeIconView(icon);
		iconView.setFill(Color.web(color));
		iconView.setSize(size);
		return iconView;
	}

	/**
	 * The list recycles cells. Only an item whose id is -1 shows the editor, while empty cells and
	 * every other item get no text or graphic from this cell.
	 */
	@Override
	protected void updateItem(Pedido_item item, boolean empty) {
		super.updateItem(item, empty);

		if (empty || item == null) {
			setGraphic(null);
			setText(null);
		} else {
			if (item.getId_pedido_item() != null && item.getId_pedido_item() == -1) {
				setGraphic(container);
			} else {
				setGraphic(null);
				setText(null);
			}
		}
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	/**
	 * Returns the note text even while the note row is hidden.
	 */
	public String getRecado() {
		return txtRecado.getText();
	}

	public boolean isProdutoBalanca() {
		return isProdutoBalanca;
	}
}
