/*
 * Records stock movements for order items and keeps product totals in step. Each movement method
 * builds an Estoque_produto row for the given stock record, the session cashier's user and the
 * company's main sector from checaProdutoSetor. It inserts that row, then adds or subtracts the
 * quantity on the product and merges the product. Any exception is printed and swallowed, so
 * callers get no signal when a movement fails.
 */
package com.obdanix.view;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Estoque_produto;
import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Setor;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;
import java.math.BigInteger;

public class EstoqueViewAnother {
	
  
    //<editor-fold defaultstate="collapsed" desc=" Declarações ">
    private SqlMap<Estoque> estoqueService = new SqlMap(new Estoque(), Conexao.getSql2oHomologacao());
    private SqlMap<Estoque_produto> estoqueProdutoService;
    private SqlMap<Pedido> pedidoService = new SqlMap(new Pedido(), Conexao.getSql2oHomologacao());
    private SqlMap<Pedido_item> pedidoItemService = new SqlMap(new Pedido_item(), Conexao.getSql2oHomologacao());
    private SqlMap<Produto> produtoService = new SqlMap(new Produto(), Conexao.getSql2oHomologacao());
    private SqlMap<Ficha_tecnica> fichaTecnicaService = new SqlMap(new Ficha_tecnica(), Conexao.getSql2oHomologacao());
    private SqlMap<Setor> SetorService;
    //</editor-fold>
    
    
    public EstoqueViewAnother()
    {
        estoqueProdutoService = new SqlMap(new Estoque_produto(), Conexao.getSql2oHomologacao());
        SetorService = new SqlMap(new Setor(), Conexao.getSql2oHomologacao());
    }
    
    
    
    /**
     * Posts an entry movement ("E") that puts an order item's quantity back into stock. The
     * balance comes from the product row, not from earlier movements: with stored estoque 5 and
     * item quantity 2, the movement records 7, and the product's estoque and quantidade each rise
     * by 2.
     */
    public void estornarEstoque(Estoque estoque, Pedido_item pedido_item, Pedido pedido) {
        try {
            Estoque_produto ep = new Estoque_produto();
            ep.setId_estoque(estoque.getId_estoque());
            ep.setId_produto(pedido_item.getId_produto());
            ep.setId_setor(checaProdutoSetor().getId_setor());
            ep.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
            ep.setQuantidade(pedido_item.getQuantidade());
            ep.setTipo_movimento("E");
            ep.setId_pedido_item(pedido_item.getId_pedido_item());
            BigDecimal UltimoMovimento = new BigDecimal(BigInteger.ZERO);
            ep.setCusto(pedido_item.getCusto());
            Produto produto = produtoService.getByID(pedido_item.getId_produto(), new Produto());
            ep.setEstoque(produto.getEstoque().add(pedido_item.getQuantidade()));
            ep.setCusto_medio(produto.getCusto_medio());
            // The order id becomes the movement's document number, so a null id throws here and
            // nothing is written.
            ep.setDocumento(pedido.getId_pedido().toString());
            Estoque_produto epR = estoqueProdutoService.insert(ep);
            produto.setEstoque(produto.getEstoque().add(pedido_item.getQuantidade()));
            produto.setQuantidade(produto.getQuantidade().add(pedido_item.getQuantidade()));
            produtoService.mergenoreturn(produto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an exit movement ("S") labelled by evento. Unlike estornarEstoque, it takes the
     * balance from the last movement in an open stock record rather than from the product row.
     */
    public void BaixarEstoque(Estoque estoque, Produto produto, BigDecimal qnt, Integer numero, Integer pedido_item, BigDecimal custo, String evento) {
        try {
            Estoque_produto ep = new Estoque_produto();
            ep.setId_estoque(estoque.getId_estoque());
            ep.setId_produto(produto.getId_produto());
            ep.setId_setor(checaProdutoSetor().getId_setor());
            ep.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
            ep.setQuantidade(qnt);
            ep.setTipo_movimento("S");
            // Known event names set a fixed observation text and any other name leaves it unset. A
            // null evento throws here, so nothing is written.
            switch (evento) {
                case "Normal":
                    ep.setObservacao("Baixa normal");
                    break;
                case "Ficha Técnica":
                    ep.setObservacao("Baixa de ficha técnica");
                    break;
                case "Adicional":
                    ep.setObservacao("Baixa de ficha técnica/adicional");
                    break;
                case "Combo":
                    ep.setObservacao("Baixa de combo");
                    break;
                case "Pizza":
                    ep.setObservacao("Baixa de pizza");
                    break;
                case "Montagem":
                    ep.setObservacao("Baixa de montagem");
                    break;
                default:
                    break;
            }
            ep.setId_pedido_item(pedido_item);
            ep.setCusto(custo);
            ep.setCusto_medio(produto.getCusto_medio());
            // saldo do último movimento do produto em estoque aberto
            BigDecimal UltimoMovimento = BigDecimal.ZERO;
            try {
                // Among stock records with status 1, this takes the one with the latest dt_estoque
                // and, within it, the lowest balance. Any query error falls back to zero.
                UltimoMovimento = produtoService.CustomQueryBigdecimal("SELECT p.estoque FROM estoque_produto p inner join estoque e on e.id_estoque = p.id_estoque WHERE p.id_produto = " + produto.getId_produto() + " and e.status = 1  ORDER BY  e.dt_estoque DESC,  p.estoque asc LIMIT 1 ;");
            } catch (Exception e) {
                UltimoMovimento = BigDecimal.ZERO;
            }
            // A missing or zero last balance counts as starting from zero: with last balance 10
            // and qnt 3 the row records 7, but with none it records -3.
            if (UltimoMovimento != null && UltimoMovimento.doubleValue() != 0.0) {
                ep.setEstoque(UltimoMovimento.subtract(qnt));
            } else {
                ep.setEstoque(qnt.negate());
            }
            ep.setDocumento(numero.toString());
            Estoque_produto epR = estoqueProdutoService.insert(ep);
            // Product totals drop by qnt whatever balance was computed above.
            produto.setEstoque(produto.getEstoque().subtract(qnt));
            produto.setQuantidade(produto.getQuantidade().subtract(qnt));
            produtoService.mergenoreturn(produto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the logged company's sector flagged principal = 1, inserting one named "Setor
     * Principal" when none exists. It goes through SessaoController.defaultDao, not this
     * instance's mappers, and runs once per movement.
     */
    public Setor checaProdutoSetor() {
        Setor setorPadrao = SessaoController.defaultDao.SetorService.getByIDCustomQuery("Select * from setor where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and principal = 1", new Setor());
        if (setorPadrao == null) {
            Setor setor = new Setor(1, SessaoController.empresaLogada.getId_empresa(), "Setor Principal", Boolean.TRUE);
            setorPadrao = SessaoController.defaultDao.SetorService.insert(setor);
        }
        return setorPadrao;
    }
    
    
}
