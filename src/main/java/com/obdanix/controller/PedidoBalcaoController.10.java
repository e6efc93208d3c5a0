package com.obdanix.controller;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import com.rallato.integracao.IntegracaoAPI;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.view.BalcaoView;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class PedidoBalcaoController implements Initializable {

    public BalcaoView balcaoView;
    
    /**
     * The order is static, so every instance of this controller reads and writes the same order.
     */
    public static Pedido pedidoCorrente;
	
	public Produto produtoPesquisado;
    
    public List<IntegracaoAPI> integracoes = new ArrayList<>();
    
    @FXML public TableView<Pedido_item> tblPedido;
    
    @FXML public StackPane inputDataProg;

    @FXML public Button btnMenos, btnMais, btnDel;
    @FXML public JFXTextField iptPesquisarProduto;

    @FXML public JFXButton btnPagar; 
    
    @FXML public TableView<Pedido_item> tblPagamento;
    
    @FXML public TextField iptPagamentoTaxaEntrega,iptDescontoPercentual,iptPagamentoTotal;
    @FXML public JFXTextField iptPagamentoTrocoPara;
    
    @FXML private  Button btnRecado;
	@FXML public Region region;

    @FXML public TextField iptAcrescimo,iptDesconto;
    @FXML private JFXRadioButton ckbEntrega,ckbRetirada;
    @FXML private JFXTextField iptValorTroco;
    @FXML public TextField iptAcrescimoPercentual;

    Boolean isRunning = false;

	@FXML
	private void liberaAcrescimo(){
		// When the company setting asks for a password, an empty or wrong manager password leaves
		// both surcharge fields read-only. When the setting is off, the fields are not touched.
		if (SessaoController.parametroEmpresaLogado.getRequer_senha_acrescimo_delivery()){
			String senhaCripto = MetreMessage.dialogPassword("Informe a senha do Gerente",region,Boolean.TRUE);
			if (senhaCripto == null || senhaCripto.trim().isEmpty() ) {
				MetreMessage.dialogAlert("Senha Vazia!", region,tblPedido.getScene().getWindow());
        		iptAcrescimo.setEditable(Boolean.FALSE);
        		iptAcrescimoPercentual.setEditable(Boolean.FALSE);
			}else if (!SessaoController.senhasAdministradores.contains(senhaCripto)){
				MetreMessage.dialogAlert("Senha inválida!", region,tblPedido.getScene().getWindow());
        		iptAcrescimo.setEditable(Boolean.FALSE);
        		iptAcrescimoPercentual.setEditable(Boolean.FALSE);
        	}else{
        		iptAcrescimo.setEditable(Boolean.TRUE);
        		iptAcrescimoPercentual.setEditable(Boolean.TRUE);
        	}
        }
	}

	@FXML
	private void liberaDesconto(){
		// This is the same password gate as for the surcharge, applied to the discount amount and
		// percentage fields.
		if (SessaoController.parametroEmpresaLogado.getRequer_senha_desconto_delivery()){
			String senhaCripto = MetreMessage.dialogPassword("Informe a senha do Gerente",region,Boolean.TRUE);
			if (senhaCripto == null || senhaCripto.trim().isEmpty() ) {
				MetreMessage.dialogAlert("Senha Vazia!", region,tblPedido.getScene().getWindow());
				iptDesconto.setEditable(Boolean.FALSE);
				iptDescontoPercentual.setEditable(Boolean.FALSE);
        	}else if (!SessaoController.senhasAdministradores.contains(senhaCripto)) {
				MetreMessage.dialogAlert("Senha inválida!", region,tblPedido.getScene().getWindow());
				iptDesconto.setEditable(Boolean.FALSE);
				iptDescontoPercentual.setEditable(Boolean.FALSE);
        	}else{
				iptDesconto.setEditable(Boolean.TRUE);
				iptDescontoPercentual.setEditable(Boolean.TRUE);
        	}
        }
	}

	public Produto getProdutoPesquisado() {
		return produtoPesquisado;
	}

	public void setProdutoPesquisado(Produto produtoPesquisado) {
		this.produtoPesquisado = produtoPesquisado;
	}

	public List<IntegracaoAPI> getIntegracoes() {
		return integracoes;
	}

	public void setIntegracoes(List<IntegracaoAPI> integracoes) {
		this.integracoes = integracoes;
	}

	/**
	 * Keys are not exclusive: one event is checked against every shortcut in turn, and ENTER
	 * always runs a product search.
	 */
	private void trataTeclasBalcao(KeyEvent event) {
		if (event.getCode() == KeyCode.F2) {
			novo("balcao");
		}
		if(event.getCode() == KeyCode.F9){
			btnPagar.fire();
		}
		if (event.isControlDown() && event.getCode() == KeyCode.M){
			Modulo.toMesa2();
		}
		if(event.getCode() == KeyCode.F12){
			receberEmDinheiro();
		}
		// Quick payment shortcuts act only when the order has at least one item.
		if (tblPedido.getItems().size()>0 && 
				SessaoController.formasRapidas.stream().filter(p ->
					KeyCode.getKeyCode(p.getAtalho()).equals(event.getCode())
				).findFirst().isPresent()){
			Optional<Forma_quitacao> opt = SessaoController.formasRapidas.stream().filter(p ->
					p.getAtalho()!=null && KeyCode.getKeyCode(p.getAtalho()).equals(event.getCode())
			).findFirst();
			if(opt.isPresent()) {
				Forma_quitacao formasRapida = opt.get();
				if(tblPedido.getItems().size()>0) {
					if( event.getCode() == KeyCode.getKeyCode(formasRapida.getAtalho())) {
						receberRapido(formasRapida);
					}
				}else{
					MetreMessage.dialogAlert("Selecione ao menos 1 item!", region,iptPesquisarProduto.getScene().getWindow());
				}
			}
        }
		// A failed search shows an alert and selects the search text, so the next typed code
		// replaces it.
		if (event.getCode() == KeyCode.ENTER) {
			try {
				balcaoView.buscarProdutoTextField();
			} catch (Exception e) {
				e.printStackTrace();
				MetreMessage.dialogAlert("Produto não encontrado!", region,iptPesquisarProduto.getScene().getWindow());
				iptPesquisarProduto.selectAll();
				iptPesquisarProduto.requestFocus();
			}
		}
	}

	private void trataTeclasRapidas(KeyEvent event) {
		if (event.getCode() == KeyCode.F2) {
			novo("balcao");
		}
		if(event.getCode() == KeyCode.F9){
			btnPagar.fire();
		}
		if(event.getCode() == KeyCode.F12){
			receberEmDinheiro();
		}
		// Stops at the first key code that no quick payment form uses
		for (KeyCode c : KeyCode.values()) {
			if(!SessaoController.formasRapidas.stream().anyMatch(p -> KeyCode.getKeyCode(p.getAtalho()).equals(c))) {
				break;
			}
			Forma_quitacao formasRapida = SessaoController.formasRapidas.stream().filter(p -> KeyCode.getKeyCode(p.getAtalho()).equals(c)).findFirst().get();
			if(formasRapida.getAtalho()==null) {
				continue;
			}
			if(tblPedido.getItems().size()>0) {
				if(c.equals(KeyCode.getKeyCode(formasRapida.getAtalho()))) {
					receberRapido(formasRapida);
				}
			}else{
				MetreMessage.dialogAlert("Selecione ao menos 1 item!", region,iptPesquisarProduto.getScene().getWindow());
			}
			break;
		}
	}

	/**
	 * Keeps the two radio buttons mutually exclusive. Setting a button to the value it already has
	 * fires no change, so the two listeners do not call each other forever.
	 */
	private void sincronizaCkbEntrega(ObservableValue observable, Boolean oldValue, Boolean newValue) {
		if(newValue) {
			ckbRetirada.setSelected(false);
			ckbEntrega.setSelected(true);
        }else {
        	ckbRetirada.setSelected(true);
        	ckbEntrega.setSelected(false);
        }
	}

	/**
	 * This mirrors the delivery listener, so exactly one of delivery or pickup stays selected.
	 */
	private void sincronizaCkbRetirada(ObservableValue observable, Boolean oldValue, Boolean newValue) {
		if(newValue) {
        	ckbRetirada.setSelected(true);
        	ckbEntrega.setSelected(false);
        }else {
        	ckbRetirada.setSelected(false);
        	ckbEntrega.setSelected(true);
        }
	}

	private void aoAlterarDescontoPercentual(ObservableValue observable, String oldValue, String newValue) {
		if(newValue!=null) {
			atualizaDescontoReal();
		}else {
			// When the percentage text is null, the discount is taken from the amount field
			// instead.
			pedidoCorrente.setDesconto( OUtils.formataByMoeda(iptDesconto.getText()));
		}
	}

	private void aoAlterarDesconto(ObservableValue observable, String oldValue, String newValue) {
		BigDecimal desconto = BigDecimal.ZERO;
	   	if(newValue!=null) {
	   		// Text of three characters or fewer counts as zero discount, so "0,5" is ignored while
	   		// "1,00" is parsed as 1.00.
	   		if(newValue.length()>3) {	   			
	   			desconto = OUtils.formataByMoeda(newValue);
	   		}
	   	}else {
	   		iptDesconto.setText("0,00");
	   	}
		BigDecimal acrescimo = OUtils.formataByMoeda(iptAcrescimo.getText());
		BigDecimal entrega = OUtils.formataByMoeda(iptPagamentoTaxaEntrega.getText());
		BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
		BigDecimal valorTroco = OUtils.formataByMoeda(iptValorTroco.getText());
		BigDecimal trocoPara = OUtils.formataByMoeda( iptPagamentoTrocoPara.getText());
		// The order total is products + surcharge + delivery fee - discount - customer discount;
		// for example 100.00 + 5.00 + 10.00 - 15.00 - 0.00 = 100.00.
		BigDecimal totalPedido = totalProdutos.add(acrescimo).add(entrega).subtract(desconto).subtract(pedidoCorrente.getDesconto_cliente());
		// Block of logic for evitar numeros negativos
		if (totalPedido.doubleValue() < 0) {
			iptDesconto.setText(oldValue);;
			return;
		}
		// Block of logic to update values of pedido_object
		pedidoCorrente.setDesconto(desconto);
		pedidoCorrente.setAcrescimo(acrescimo);
		pedidoCorrente.setTaxa_entrega(entrega);
		pedidoCorrente.setValor_troco(valorTroco);
		pedidoCorrente.setTotal_pedido(totalPedido);
		if (trocoPara.doubleValue() > 0) {
			pedidoCorrente.setTroco_para(trocoPara);
		}

		// Change is worked out again only when the stored change is below the amount the customer
		// pays with; for example paying with 150.00 on a total of 120.00 gives 30.00.
		if (pedidoCorrente.getValor_troco() != null && pedidoCorrente.getTroco_para() != null &&
			pedidoCorrente.getValor_troco().doubleValue() < pedidoCorrente.getTroco_para().doubleValue()) {
			pedidoCorrente.setValor_troco(pedidoCorrente.getTroco_para().subtract(pedidoCorrente.getTotal_pedido()));
			iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
		}
		iptPagamentoTotal.setText(OUtils.formatToMoney(pedidoCorrente.getTotal_pedido()));
	}

	private void aoAlterarAcrescimo(ObservableValue observable, String oldValue, String newValue) {
	   	BigDecimal percentualDesconto = BigDecimal.ZERO;
	   	if(newValue!=null) {
		   	BigDecimal val = BigDecimal.ZERO;		   	
		   	// Text with a currency sign or a comma goes through the currency parser; plain text
		   	// such as "20.00" from the percentage field is read directly, and non-numeric text
		   	// there makes BigDecimal throw NumberFormatException.
		   	if(newValue.contains("$") || newValue.contains(",")) {
		   		val = OUtils.formataByMoeda(newValue);
			}else {							  
		   		val = new BigDecimal(newValue);
			}
			BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);		   	
		   	if(totalProdutos!=null && totalProdutos.doubleValue()>0 && val!=null && val.doubleValue()>0) {
		   		// The surcharge as a percentage of the products is truncated to two places; for
		   		// example 5.00 on 200.00 gives 2.50.
		   		percentualDesconto = val.multiply(new BigDecimal(100)).divide(totalProdutos,2,RoundingMode.DOWN);
		   	}
		   	BigDecimal desconto =  OUtils.formataByMoeda(iptDesconto.getText());
		   	BigDecimal entrega = OUtils.formataByMoeda(iptPagamentoTaxaEntrega.getText());	   		
		   	BigDecimal valorTroco =  OUtils.formataByMoeda(iptValorTroco.getText());
		   	BigDecimal trocoPara =  OUtils.formataByMoeda(iptPagamentoTrocoPara.getText());
		   	// block of logic to update value of pedido_object
		   	pedidoCorrente.setDesconto(desconto);
		   	pedidoCorrente.setAcrescimo(val);
		   	pedidoCorrente.setTaxa_entrega(entrega);
		   	pedidoCorrente.setTotal_pedido(val.add(totalProdutos)
		   			.add(entrega).subtract(desconto).subtract(pedidoCorrente.getDesconto_cliente()));
			pedidoCorrente.setValor_troco(valorTroco);
			if (trocoPara.doubleValue() > 0) {
				pedidoCorrente.setTroco_para(trocoPara);
			}

			if (pedidoCorrente.getValor_troco() != null && pedidoCorrente.getTroco_para() != null &&
			pedidoCorrente.getValor_troco().doubleValue() < pedidoCorrente.getTroco_para().doubleValue()) {
				pedidoCorrente.setValor_troco(pedidoCorrente.getTroco_para().subtract(pedidoCorrente.getTotal_pedido()));
				iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
			}
	   	}else {
	   		BigDecimal val = new BigDecimal(BigInteger.ZERO);
		   	BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
		   	BigDecimal desconto =  OUtils.formataByMoeda(iptDesconto.getText());
		   	BigDecimal entrega = OUtils.formataByMoeda(iptPagamentoTaxaEntrega.getText());	   		
		   	BigDecimal valorTroco =  OUtils.formataByMoeda(iptValorTroco.getText());
		   	BigDecimal trocoPara =  OUtils.formataByMoeda(iptPagamentoTrocoPara.getText());
		   	// block of logic to update value of pedido_object
		   	pedidoCorrente.setDesconto(desconto);
		   	pedidoCorrente.setTaxa_entrega(entrega);
		   	pedidoCorrente.setAcrescimo(val);
		   	pedidoCorrente.setTotal_pedido(val.add(totalProdutos)
		   			.add(entrega).subtract(desconto).subtract(pedidoCorrente.getDesconto_cliente()));
			pedidoCorrente.setValor_troco(valorTroco);
			if (trocoPara.doubleValue() > 0) {
				pedidoCorrente.setTroco_para(trocoPara);
			}

			if (pedidoCorrente.getValor_troco() != null && pedidoCorrente.getTroco_para() != null &&
			pedidoCorrente.getValor_troco().doubleValue() < pedidoCorrente.getTroco_para().doubleValue()) {
				pedidoCorrente.setValor_troco(pedidoCorrente.getTroco_para().subtract(pedidoCorrente.getTotal_pedido()));
				iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
			}
	   	}
	   	iptPagamentoTotal.setText(OUtils.formataParaMoeda( pedidoCorrente.getTotal_pedido()));
	}
	  
	private void aoAlterarAcrescimoPercentual(ObservableValue observable, String oldValue, String newValue) {
	   	if(newValue!=null) {
	   		BigDecimal acrescimoPerc = OUtils.formataByMoeda(newValue);
	   		BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
	   		// Percentage to amount, truncated to two places: 10 percent of 199.99 gives 19.99. The
	   		// amount is written with a dot, which is the plain form the surcharge handler reads.
	   		BigDecimal tot = totalProdutos.multiply(acrescimoPerc).divide(new BigDecimal(100),2, RoundingMode.DOWN);
	   		iptAcrescimo.setText(tot.toString());
	   	}
	}

	
	private void aoAlterarTaxaEntrega(ObservableValue observable, String oldValue, String newValue) {
	   	if(newValue!=null){
	   		BigDecimal val = OUtils.formataByMoeda(iptPagamentoTaxaEntrega.getText());
		   	BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
		   	BigDecimal desconto =  OUtils.formataByMoeda(iptDesconto.getText());
		   	BigDecimal acrescimo = OUtils.formataByMoeda(iptAcrescimo.getText());	   		
		   	BigDecimal valorTroco =  OUtils.formataByMoeda(iptValorTroco.getText());
		   	BigDecimal trocoPara =  OUtils.formataByMoeda(iptPagamentoTrocoPara.getText());
		   	// block of logic to update value of pedido_object
		   	pedidoCorrente.setDesconto(desconto);
		   	pedidoCorrente.setAcrescimo(acrescimo);
		   	pedidoCorrente.setTaxa_entrega(val);
		   	pedidoCorrente.setTotal_pedido(val.add(totalProdutos)
		   			.add(acrescimo).subtract(desconto).subtract(pedidoCorrente.getDesconto_cliente()));
			// Unlike the discount and surcharge handlers, this one does not reload the stored
			// change from its field before comparing it.
			if (trocoPara.doubleValue() > 0) {
				pedidoCorrente.setTroco_para(trocoPara);
			}

			if (pedidoCorrente.getValor_troco() != null && pedidoCorrente.getTroco_para() != null &&
			pedidoCorrente.getValor_troco().doubleValue() < pedidoCorrente.getTroco_para().doubleValue()) {
				pedidoCorrente.setValor_troco(pedidoCorrente.getTroco_para().subtract(pedidoCorrente.getTotal_pedido()));
				iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
			}
			iptPagamentoTotal.setText(OUtils.formataParaMoeda( pedidoCorrente.getTotal_pedido()));
	   	}else {
	   		BigDecimal val = new BigDecimal(BigInteger.ZERO);
		   	BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
		   	BigDecimal desconto =  OUtils.formataByMoeda(iptDesconto.getText());
		   	BigDecimal acrescimo = OUtils.formataByMoeda(iptAcrescimo.getText());	   		
		   	BigDecimal valorTroco =  OUtils.formataByMoeda(iptValorTroco.getText());
		   	BigDecimal trocoPara =  OUtils.formataByMoeda(iptPagamentoTrocoPara.getText());
		   	// block of logic to update value of pedido_object
		   	pedidoCorrente.setDesconto(desconto);
		   	pedidoCorrente.setAcrescimo(acrescimo);
		   	pedidoCorrente.setTaxa_entrega(val);
		   	pedidoCorrente.setTotal_pedido(val.add(totalProdutos)
		   			.add(acrescimo).subtract(desconto).subtract(pedidoCorrente.getDesconto_cliente()));

			if (trocoPara.doubleValue() > 0) {
				pedidoCorrente.setTroco_para(trocoPara);
			}

			if (pedidoCorrente.getValor_troco() != null && pedidoCorrente.getTroco_para() != null &&
			pedidoCorrente.getValor_troco().doubleValue() < pedidoCorrente.getTroco_para().doubleValue()) {
				pedidoCorrente.setValor_troco(pedidoCorrente.getTroco_para().subtract(pedidoCorrente.getTotal_pedido()));
				iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
			}
	   	}
	}

	/**
	 * The pay-with and change fields are shown or hidden together.
	 */
	private void aoAlterarTrocoVisivel(ObservableValue observable, Boolean oldValue, Boolean newValue) {
	   	if(newValue) {
	   		iptPagamentoTrocoPara.setVisible(true);
	   		iptValorTroco.setVisible(true);
	   	}else {
	   		iptPagamentoTrocoPara.setVisible(false);
	   		iptValorTroco.setVisible(false);
	   	}
	}

	private void aoPerderFocoTrocoPara(ObservableValue observable, Boolean oldValue, Boolean newValue) {
	   	if(!newValue && iptPagamentoTrocoPara.getText().length()>0) {
	   		// The comma is swapped for a dot so BigDecimal can parse it; currency signs or
	   		// thousands separators in this field make the parse throw.
	   		BigDecimal valorDigitado = new BigDecimal(iptPagamentoTrocoPara.getText().replace(",","."));
	   		// Change is set only when the amount paid is above the order total; an equal or
	   		// smaller amount keeps the previous change.
	   		if(valorDigitado.doubleValue()>pedidoCorrente.getTotal_pedido().doubleValue()) {			   		
		   		pedidoCorrente.setValor_troco(valorDigitado.subtract(pedidoCorrente.getTotal_pedido()));
		   		iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
	   		}
	   	}
	}

	/**
	 * Selecting pickup validates pickup; clearing it validates delivery.
	 */
	private void aoAlterarRetirada(ObservableValue observable, Boolean oldValue, Boolean newValue) {
		if(newValue) {
			validaRetirada();
		}else {
			validaEntrega();	        	
		}
	}

	private void aoAlterarIndiceItem(ObservableValue observable, Number oldValue, Number newValue) {
		// A negative index (-1) means no row is selected, so the item actions are disabled.
		if(newValue.doubleValue() < 0){ 
			btnMenos.setDisable(true);
			btnMais.setDisable(true);
			btnDel.setDisable(true);
	    	btnRecado.setDisable(true);
		}else {
			btnMenos.setDisable(false);
			btnMais.setDisable(false);
			btnDel.setDisable(false);
	    	btnRecado.setDisable(false);
		}
		
	}

	private void aoSelecionarFormaRapida(Forma_quitacao forma, ActionEvent event){
				if(tblPedido.getItems().size()>0 ) {
					// The isRunning flag stops a second quick payment from starting while one is
					// already running.
					if (!isRunning)	
						receberRapido(forma);
				}else{
					MetreMessage.dialogAlert("Selecione ao menos 1 item!", region,iptPesquisarProduto.getScene().getWindow());
				} 
	   } 
	  
	/**
	 * The input panel is enabled exactly when the watched flag is true.
	 */
	private void aoAlterarInputDataProg(ObservableValue observable, Boolean oldValue, Boolean newValue){
		inputDataProg.setDisable(!newValue);
	}

}
