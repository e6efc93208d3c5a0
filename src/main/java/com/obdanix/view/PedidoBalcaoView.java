/*
 * Builds the counter-sale product board and places it as the content of the controller's
 * quadroProdutos. Each call to montaGrid reloads the direct-sale products and clears the grid. It
 * then adds one button per product, filling four columns left to right before moving to the next
 * row. Button sizes follow the width of quadroProdutos through listeners on its width property.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class PedidoBalcaoView {

	List<Produto> produtos = new ArrayList<>();
	/**
	 * This default controller is replaced by the one passed to the constructor, which is the one
	 * whose quadroProdutos receives the grid.
	 */
	PedidoBalcaoController balcaoController = new PedidoBalcaoController();
	GridPane panel = new GridPane();
	

	public PedidoBalcaoView(PedidoBalcaoController balcaoController) {
		this.balcaoController = balcaoController;
	}
	
	
	/**
	 * Clears the previous buttons before adding new ones, so repeated calls rebuild the board
	 * instead of stacking buttons.
	 */
	public void montaGrid() {

		this.produtos = SessaoController.defaultDao.produtoDao.listarProdutosVendeDireto();
		final int numColunas = 4;
		int colCorrente = 0;
		int rowCorrente = 0;
		panel.getChildren().clear();
		panel.setVgap(2d);
		panel.setHgap(2d);
		panel.setMinHeight(474);
		panel.setMinWidth(800);
		for (Produto p : produtos) {
			StringBuilder descricao = new StringBuilder();
			descricao.append(p.getDescricao());
			// The label is the description, then the formatted price on a second line, which is
			// why wrapping is turned on below.
			descricao.append("\n").append(OUtils.formataParaMoeda(p.getPreco()));
			Button button = new Button(descricao.toString());
			button.setStyle("-fx-font-weight: bold; -fx-font-size:14px;");
			button.wrapTextProperty().setValue(true);
			button.setWrapText(true);
			this.balcaoController.quadroProdutos.widthProperty()
					.addListener((observable, oldValue, newValue) -> {
						// Each button takes a quarter of the board's width minus 12 for gaps; for
						// example, an 800-wide board gives 800/4-12 = 188 per button, with height
						// kept between 100 and 150.
						button.setPrefSize(newValue.doubleValue()/numColunas-12, 150);
						button.setMinSize(newValue.doubleValue()/numColunas-12, 100);
						button.setMaxSize(newValue.doubleValue()/numColunas-12, 150);
					});
			button.getStyleClass().add("btn-balcao");
			button.setOnAction(event -> {
				

				
			});
			
			panel.add(button, colCorrente, rowCorrente);
			// Moves to the next row after the fourth column. The fifth product (index 4) therefore
			// resets the column to 0 and goes on row 1.
			if(++colCorrente>= numColunas)
			{
				colCorrente = 0;
				rowCorrente++;
			}			
		}
		this.balcaoController.quadroProdutos.widthProperty()
				.addListener((observable, oldValue, newValue) -> {
					this.balcaoController.quadroProdutos.heightProperty()
							.addListener((observable1, oldValue1, newValue1) -> {

							});

				});

		// Sets 25% width and always-grow only on column constraints the grid already holds; with
		// an empty constraint list nothing changes.
		panel.getColumnConstraints().stream().map(cc -> {
			cc.setPercentWidth(25);
			return cc;
		}).forEach(cc -> cc.setHgrow(Priority.ALWAYS));

		panel.getRowConstraints().stream().map(rc -> {
			rc.setPercentHeight(20);
			return rc;
		}).forEach(rc -> rc.setVgrow(Priority.ALWAYS));
		// Placing the grid here is what makes the rebuilt board visible on screen.
		this.balcaoController.quadroProdutos.setContent(panel);
	}

}
