/*
 * Records stock movements as Estoque_produto rows and keeps the product's stock fields in step
 * with them. estornarEstoque writes an entry movement "E" that returns an order item's quantity.
 * BaixarEstoque writes an exit movement "S", labelled by event and by the sign of the quantity,
 * and computes the running balance from the last movement in an open stock. Both get the sector
 * from checaProdutoSetor, which creates the company's principal sector if none exists, and both
 * insert the movement before merging the product. Errors are printed, not rethrown, so callers get
 * no failure signal.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Estoque_produto;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Setor;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class EstoqueView {
	
	
	
	
	
	/**
	 * The movement is attributed to the current cash register's user and uses the order id as its
	 * document.
	 */
	public void estornarEstoque(Estoque estoque , Pedido_item pedido_item , Pedido pedido) {
		
		
		try {
			Estoque_produto ep = new Estoque_produto();
			ep.setId_estoque(estoque.getId_estoque());
			ep.setId_produto(pedido_item.getId_produto());
			ep.setId_setor(checaProdutoSetor().getId_setor());
			ep.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
			ep.setQuantidade(pedido_item.getQuantidade());
			ep.setTipo_movimento("E");
			ep.setId_pedido_item(pedido_item.getId_pedido_item());
			BigDecimal custo = new BigDecimal(BigInteger.ZERO);
			ep.setCusto(pedido_item.getCusto());
			
			Produto produto = SessaoController.defaultDao.produtoService.getByID(pedido_item.getId_produto(), new Produto());
			// The new balance is the product's stock plus the item quantity, e.g. stock 8 plus 2
			// returned gives 10.
			ep.setEstoque(produto.getEstoque().add(pedido_item.getQuantidade()));
			ep.setCusto_medio(produto.getCusto_medio());
			ep.setDocumento(pedido.getId_pedido().toString());
			Estoque_produto epR = SessaoController.defaultDao.estoqueProdutoService.insert(ep);

			
			if(pedido_item.getQuantidade().doubleValue()<0) {
				
			}
			
			

			// Both estoque and quantidade on the product grow by the same quantity, matching the
			// balance written on the movement.
			produto.setEstoque(produto.getEstoque().add(pedido_item.getQuantidade()));
			produto.setQuantidade(produto.getQuantidade().add(pedido_item.getQuantidade()));

			SessaoController.defaultDao.produtoService.mergenoreturn(produto);
			 
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	/**
	 * The movement is attributed to the logged-in user, and the document is the numero passed in.
	 */
	public void BaixarEstoque(Estoque estoque , Produto produto , BigDecimal qnt , Integer numero , Pedido_item pedido_item , BigDecimal custo, String evento) {

		try {
			Estoque_produto ep = new Estoque_produto();
			ep.setId_estoque(estoque.getId_estoque());
			ep.setId_produto(produto.getId_produto());
			ep.setId_setor(checaProdutoSetor().getId_setor());
			ep.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
			 
			// For fixed-price items with a positive scale quantity, the movement records that
			// weight instead of qnt. The balance below is still computed from qnt.
			if(pedido_item.getPreco_fixo() && pedido_item.getQuantidade_balanca() != null && pedido_item.getQuantidade_balanca().doubleValue() >0) {
				
				ep.setQuantidade(pedido_item.getQuantidade_balanca());
				
			}else {
				
				ep.setQuantidade(qnt);
				
			}
			
			
			ep.setTipo_movimento("S");

			// The observation depends on the event, and a negative qnt marks a cancellation, e.g.
			// "Normal" with -1 gives "Cancelamento Item Normal". An unlisted event leaves the
			// observation unset.
			switch (evento) {
			case "Normal":
			

				if(qnt.doubleValue()<0) {
					
					ep.setObservacao("Cancelamento Item Normal");
					
				}else {
					
					ep.setObservacao("Baixa normal");
					
				}
				

				
				
				break;
			case "Ficha T\u00e9cnica":
				

				if(qnt.doubleValue()<0) {
					
					ep.setObservacao("Cancelamento Item de ficha t\u00e9cnica");
					
				}else {
					
					ep.setObservacao("Baixa de ficha t\u00e9cnica");
					
				}
				
				

				
				
				break;
				
			case "Adicional":
				

				if(qnt.doubleValue()<0) {
					
					ep.setObservacao("Cancelamento Item de ficha t\u00e9cnica/adicional");
					
				}else {
					
					ep.setObservacao("Baixa de ficha t\u00e9cnica/adicional");
					
				}
				
				

				
				
				break; 
			case "Combo":
				

				if(qnt.doubleValue()<0) {
					
					ep.setObservacao("Cancelamento Item do combo");
					
				}else {
					
					ep.setObservacao("Baixa de combo");
					
				}
				

				
				
				break;
				
			case "Pizza":
				

				if(qnt.doubleValue()<0) {
					
					ep.setObservacao("Cancelamento Item da pizza");
					
				}else {
					
					ep.setObservacao("Baixa de pizza");
					
				}
				

				
				
				break;
				
			case "Montagem":
				
				
				
				if(qnt.doubleValue()<0) {
					
					ep.setObservacao("Cancelamento Item da montagem");
					
				}else {
					
					ep.setObservacao("Baixa de montagem");
					
				}
				

				
				
				break;
				
			default:
				
				break;
			} 
			ep.setId_pedido_item(pedido_item.getId_pedido_item());

			ep.setCusto(custo);

			// The product's average cost is used when it is positive; otherwise the cost passed in
			// stands in for it.
			if(produto.getCusto_medio() != null && produto.getCusto_medio().doubleValue() > 0) {
				ep.setCusto_medio(produto.getCusto_medio());
			}else {
				ep.setCusto_medio(custo);
			}
			BigDecimal UltimoMovimento = BigDecimal.ZERO;
			
			try {
				
				// Takes the balance from the newest open stock (status 1) by dt_estoque, breaking
				// ties by the lowest balance, limited to one row. Any query error falls back to
				// zero.
				UltimoMovimento =  SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("SELECT p.estoque FROM estoque_produto p "
						+ "inner join estoque e on e.id_estoque = p.id_estoque "
						+ "WHERE p.id_produto = "+ produto.getId_produto() +" and e.status = 1  ORDER BY  e.dt_estoque DESC,  p.estoque asc LIMIT 1 ;");
				
				
				
				
			}catch(Exception e) {
				UltimoMovimento = BigDecimal.ZERO;
			}
			
			
			
			// With no previous balance (null or zero), the new balance is -qnt. Otherwise it is
			// previous minus qnt, e.g. 10 - 3 = 7, while a cancellation with qnt -3 gives 13.
			if(UltimoMovimento == null  || UltimoMovimento.doubleValue() == 0) {
				ep.setEstoque(qnt.negate());
			}else{
				ep.setEstoque(UltimoMovimento.subtract(qnt));
			}

			
			
			ep.setDocumento(numero.toString());

			// The product's estoque and quantidade are both overwritten with the new balance
			// rather than adjusted.
			produto.setEstoque(ep.getEstoque());
			produto.setQuantidade(ep.getEstoque());
			ep.setCreated_at(new Date());
			
			SessaoController.defaultDao.estoqueProdutoService.insert(ep);
			SessaoController.defaultDao.produtoService.mergenoreturn(produto);
		
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Queries the logged-in company's principal sector. If none is found, it inserts one named
	 * "Setor Principal" and returns the inserted row, so the first movement for a company can
	 * create it.
	 */
	public Setor checaProdutoSetor(){
		Setor setorPadrao = SessaoController.defaultDao.SetorService.getByIDCustomQuery("Select * from setor where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and principal = 1", new Setor());
		if (setorPadrao == null){
			Setor setor = new Setor(1, SessaoController.empresaLogada.getId_empresa(), "Setor Principal", true);
			setorPadrao = SessaoController.defaultDao.SetorService.insert(setor);
		}
		return setorPadrao;
	}
	
	

}
