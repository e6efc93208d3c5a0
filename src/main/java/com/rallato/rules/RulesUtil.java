/*
 * Checks whether an order item can be sold given the stock on hand. Each check sums, with SQL
 * through SessaoController.defaultDao, the quantity already committed to occupied tables or open
 * orders. It adds the quantity being entered and rejects when the total exceeds the product's
 * stock. Only products whose regra_estoque is "NE" are checked; the other products pass. Private
 * helpers also count a product used as a component of ficha técnica products, both in saved orders
 * and in items still being typed (id_pedido_item null). The public getters return those partial
 * quantities separately. The class holds no state, so every call queries the database again.
 */
package com.rallato.rules;

import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.layout.Region;
import javafx.stage.Window;

import org.jetbrains.annotations.NotNull;

public class RulesUtil {

    /**
     * Returns false when qnt plus the quantity in orders of non-free tables exceeds the stock.
     * Example: stock 10 and 7 at tables; qnt 4 gives 11 > 10, so false; qnt 3 gives 10, so true. A
     * null regra_estoque throws.
     */
    public boolean validaEstoqueProduto(Produto pp, BigDecimal qnt) {
        Boolean retorno = true;
        if (pp.getRegra_estoque().equals("NE")) {
            String sql = "select cast(ifnull(sum(pi.quantidade),0) as decimal(10,3)) as qtde from pedido_item pi\n" +
                    " where pi.id_pedido in (select m.pedido_corrente from mesa m where m.situacao <> 'Livre') \n" +
                    " and pi.id_produto = " + pp.getId_produto();
            String sql2 = "select p.estoque from produto p where p.id_produto = " + pp.getId_produto();
            BigDecimal qtdeRegistrada = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal(sql);
            BigDecimal qtdeEstoqueReal = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal(sql2);

            System.out.println("QNT USADA " + qnt.add(qtdeRegistrada).doubleValue());
            System.out.println("ESTOQE LIVRE " + qtdeEstoqueReal);

            // Strictly greater, so using exactly the full stock is accepted; the values are
            // compared as doubles.
            if (qnt.add(qtdeRegistrada).doubleValue() > qtdeEstoqueReal.doubleValue()) {
                retorno = false;
            }


        }
        return retorno;
    }

    /**
     * Walks the ficha components of pi's product. For each component it compares its stock with
     * the quantity at occupied tables plus the ficha quantity added once per item in itens of
     * produto. It returns true only when every component has strictly more stock than that total.
     * It stops at the first component that fails, and an empty ficha returns false. Example: stock
     * 5, 2 at tables, two matching items with ficha quantity 1; 5 > 4, so this component passes.
     */
    public boolean validaEstoqueCombo(Produto produto, Pedido_item pi, List<Pedido_item> itens) {
        Boolean retorno = false;
        //Itens que compõem a ficha técnica do produto
        List<Ficha_tecnica> itensDaFicha = SessaoController.defaultDao.produtoDao.listarProdutosDaFichaTecnica(pi.getId_produto());
        for (Ficha_tecnica pros : itensDaFicha) {

            Produto p1 = SessaoController.defaultDao.produtoService.getByID(pros.getId_produto(), new Produto());
            BigDecimal qtdeDisponivel = p1.getEstoque();
            String sql = "select cast(ifnull(sum(pi.quantidade),0) as decimal(10,3)) as qtde from pedido_item pi\n" +
                    "where pi.id_pedido in (select m.pedido_corrente from mesa m where m.situacao <> 'Livre')\n" +
                    "and pi.id_produto = " + pros.getId_produto();

            BigDecimal qtdeUso = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal(sql);

            BigDecimal qtdeLancamento = BigDecimal.ZERO;
            List<Pedido_item> pi1 = itens.stream().filter(f -> Objects.equals(f.getId_produto(), produto.getId_produto()))
                    .collect(Collectors.toList());
            for (Pedido_item f1 : pi1) {
                // The same ficha row is fetched for each matching item, so the total is the ficha
                // quantity times the number of items, not times their quantities.
                Ficha_tecnica fr = SessaoController.defaultDao.fichaTecnicaService.getByIDCustomQuery("Select * from ficha_tecnica where id_produto = " + pros.getId_produto() +
                        " and id_produto_principal = " + produto.getId_produto(), new Ficha_tecnica());
                qtdeLancamento = qtdeLancamento.add(fr.getQuantidade());
            }

            // Equality fails here, unlike the single-product checks, which accept it.
            if (qtdeDisponivel.doubleValue() > qtdeUso.add(qtdeLancamento).doubleValue()) {
                retorno = true;
            } else {
                retorno = false;
                break;
            }
        }
        return retorno;
    }

    /**
     * Counter variant: the committed quantity comes from orders whose situacao is Aberto or
     * Recebendo rather than from orders of occupied tables; the comparison is the same.
     */
    public boolean validaEstoqueProdutoBalcao(Produto pp, BigDecimal qnt) {
        Boolean retorno = true;
        if (pp.getRegra_estoque().equals("NE")) {

            String sql = "select cast(ifnull(sum(pi.quantidade),0) as decimal(10,3)) as qtde from pedido_item pi, pedido p " +
                    " where p.id_pedido = pi.id_pedido and p.situcao in ('Aberto','Recebendo') " +
                    " and pi.id_produto = " + pp.getId_produto();

            System.out.println("QUERY " + sql);

            String sql2 = "select p.estoque from produto p where p.id_produto = " + pp.getId_produto();
            BigDecimal qtdeRegistrada = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal(sql);
            BigDecimal qtdeEstoqueReal = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal(sql2);

            System.out.println("QNT USADA " + qnt.add(qtdeRegistrada).doubleValue());
            System.out.println("ESTOQE LIVRE " + qtdeEstoqueReal);
            Double qntRegistrada = qnt.add(qtdeRegistrada).doubleValue();
            System.out.printf("QNT REGISTRADA " + qntRegistrada);

            if (qntRegistrada > qtdeEstoqueReal.doubleValue()) {
                retorno = false;
            }


        }
        return retorno;
    }


    /**
     * Runs the same test as the two-argument validaEstoqueProduto. It returns a list holding pp
     * when stock is short and an empty list otherwise, so callers can collect the short products.
     */
    public List<Produto> validaEstoqueProdutoLista(Produto pp, BigDecimal qnt) {
        List<Produto> prods = new ArrayList<>();
        if (pp.getRegra_estoque().equals("NE")) {
            String sql = "select cast(ifnull(sum(pi.quantidade),0) as decimal(10,3)) as qtde from pedido_item pi\n" +
                    " where pi.id_pedido in (select m.pedido_corrente from mesa m where m.situacao <> 'Livre') \n" +
                    " and pi.id_produto = " + pp.getId_produto();
            String sql2 = "select p.estoque from produto p where p.id_produto = " + pp.getId_produto();
            BigDecimal qtdeRegistrada = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal(sql);
            BigDecimal qtdeEstoqueReal = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal(sql2);
            System.out.println(qtdeRegistrada);
            System.out.println(qtdeEstoqueReal);
            Unidade un = SessaoController.defaultDao.unidadeService.getByID(pp.getId_unidade_saida(), new Unidade());
            if (qnt.add(qtdeRegistrada).doubleValue() > qtdeEstoqueReal.doubleValue()) {
                prods.add(pp);
            }
        }
        return prods;
    }

    /**
     * Same test as the two-argument version, but on failure it alerts with the quantity at tables,
     * the output unit name and the stock, then returns false.
     */
    public boolean validaEstoqueProduto(Produto pp, BigDecimal qnt, Window window, Region region) {
        Boolean retorno = true;
        if (pp.getRegra_estoque().equals("NE")) {
            String sql = "select cast(ifnull(sum(pi.quantidade),0) as decimal(10,3)) as qtde from pedido_item pi\n" +
                    "where pi.id_pedido in (select m.pedido_corrente from mesa m where m.situacao <> 'Livre')\n" +
                    "and pi.id_produto = " + pp.getId_produto();
            System.out.println(sql);
            String sql2 = "select p.estoque from produto p where p.id_produto = " + pp.getId_produto();
            BigDecimal qtdeRegistrada = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal(sql);
            BigDecimal qtdeEstoqueReal = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal(sql2);
            System.out.println(qtdeRegistrada);
            System.out.println(qtdeEstoqueReal);
            Unidade un = SessaoController.defaultDao.unidadeService.getByID(pp.getId_unidade_saida(), new Unidade());
            if (qnt.add(qtdeRegistrada).doubleValue() > qtdeEstoqueReal.doubleValue()) {
                MetreMessage.dialogAlert("O produto " + pp.getDescricao() + " tem \n" + qtdeRegistrada + " "
                        + un.getNome() + " em mesa e " + qtdeEstoqueReal + " em estoque!", region, window);
                retorno = false;
            }
        }
        return retorno;
    }

    /**
     * Main entry for entering an item. A product with vende false is refused with an alert before
     * any stock rule applies. For "NE" products whose evento is Ficha Técnica or Adicional
     * (case-insensitive), only the components are checked, and the product's own stock is ignored.
     * Other products compare the quantity in open orders, plus qnt, plus the quantity being typed
     * with the stock read by SQL.
     */
    public boolean validaEstoqueProduto(Produto pp, BigDecimal qnt, List<Pedido_item> itens, Window window, Region region) {
        Boolean retorno = true;

        if (!pp.getVende()) {
            MetreMessage.dialogAlert("Produto marcado para não ser vendido!", region, window);
            return false;
        }


        if (pp.getRegra_estoque().equals("NE")) {

            String sql2 = "select p.estoque from produto p where p.id_produto = " + pp.getId_produto();
            BigDecimal estoqueAtual = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal(sql2);

            if (pp.getEvento().equalsIgnoreCase("Ficha Técnica") || pp.getEvento().equalsIgnoreCase("Adicional")) {

                List<Ficha_tecnica> fichasx = SessaoController.defaultDao.fichaTecnicaService.customSelect("Select * from ficha_tecnica where id_produto_principal = " + pp.getId_produto());
                Boolean estoqueValida = true;

                // The set lists each short component once, in no fixed order.
                Set<String> produtosSemEstoque = new HashSet<>();

                for (Ficha_tecnica ft : fichasx) {
                    // Example: qnt 2 with a ficha quantity of 0.5 needs 1. With 3 in open orders
                    // and 1 being typed that makes 5, which fails against a component stock of 4.
                    BigDecimal qntLocal = qnt.multiply(ft.getQuantidade());
                    Produto produto = SessaoController.defaultDao.produtoService.getByID(ft.getId_produto(), new Produto());

                    BigDecimal qtdeRegistradaF = buscarQuantidadeRegistradaEmContasAbertas(produto);

                    BigDecimal qntJaLancadaF = buscarQuantidadeEmDigitacao(produto, itens);

                    BigDecimal qntValidarF = qtdeRegistradaF.add(qntLocal).add(qntJaLancadaF);

                    // Component stock is read from the loaded Produto, not from the SQL used for
                    // the main product.
                    if (qntValidarF.doubleValue() > produto.getEstoque().doubleValue()) {
                         produtosSemEstoque.add(produto.getDescricao());
                        estoqueValida = false;

                    }
                }

                if (!estoqueValida) {
                     StringBuilder msg = new StringBuilder();
                     msg.append("** ESTOQUE INSUFICIENTE **\n\n");
                     msg.append("** ITENS NA FICHA NÃO POSSUEM ESTOQUE **\n");
                     msg.append(produtosSemEstoque.stream().collect(Collectors.joining("\n")));
                     MetreMessage.dialogAlert(msg.toString(), region, window);
                     return false;
                }else return true;
            }

            //Pedido comum fora da ficha
            BigDecimal qtdeRegistrada = buscarQuantidadeRegistradaEmContasAbertas(pp);

            BigDecimal qntJaLancada = buscarQuantidadeEmDigitacao(pp, itens);

            BigDecimal qntValidar = qtdeRegistrada.add(qnt).add(qntJaLancada);

            if (qntValidar.doubleValue() > estoqueAtual.doubleValue()) {
                StringBuilder msg = new StringBuilder();
                msg.append("** ESTOQUE INSUFICIENTE **\n\n");
                msg.append(pp.getDescricao().toUpperCase()).append(" ");
                // The amount shown is the stock minus the quantity in open orders, and the typed
                // items are not subtracted. Above 1 it uses the plural DISPONÍVEIS; example: stock
                // 10, open 8, shows 2 DISPONÍVEIS.
                msg.append("TEM " + OUtils.isInteiroReturn(estoqueAtual.subtract(qtdeRegistrada)) +
                        " DISPONÍVE" + (estoqueAtual.subtract(qtdeRegistrada).doubleValue() > 1 ? "IS" : "L") + " NO ESTOQUE!");

                MetreMessage.dialogAlert(msg.toString(), region, window);

                return false;
            }

        }
        return retorno;
    }

    @NotNull
    private BigDecimal buscarQuantidadeEmDigitacao(Produto pp, List<Pedido_item> itens) {
        BigDecimal qntJaLancada = itens.stream().filter(p -> p.getId_produto().equals(pp.getId_produto()) && p.getId_pedido_item() == null
                        && !p.getEvento().equals("Ficha Técnica")).map(m -> m.getQuantidade())
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);

        //Verificando se este produto não esta participando de alguma ficha

        for (Pedido_item c : itens) {
            if (!c.getId_produto().equals(pp.getId_produto()) && c.getId_pedido_item() == null &&
                    (c.getEvento().equals("Ficha Técnica") || c.getEvento().equals("Adicional"))) {
                List<Ficha_tecnica> fichas = SessaoController.defaultDao.fichaTecnicaService.customSelect("SELECT * FROM ficha_tecnica t WHERE t.id_produto = " + pp.getId_produto()
                        + " and t.id_Produto_Principal = " + c.getId_produto());
                for (Ficha_tecnica f : fichas) {
                    qntJaLancada = qntJaLancada.add(f.getQuantidade().multiply(c.getQuantidade()));
                }

            }
        }
        System.out.println("QNT LANÇADA " + qntJaLancada);

        return qntJaLancada;
    }

    /**
     * Sums pp's saved quantity in orders in the listed open situations. For each ficha row where
     * pp is a component and the principal product has a positive open quantity, it adds that
     * quantity times the component quantity. Example: 4 direct, and a principal with 6 open using
     * 0.25, gives 5.5.
     */
    private BigDecimal buscarQuantidadeRegistradaEmContasAbertas(Produto pp) {
        String sql = "select cast(ifnull(sum(pi.quantidade),0) as decimal(10,3)) as qtde from pedido_item pi\n" +
                "where pi.id_pedido in (select m.id_pedido from pedido m where m.situcao in ('Aberto','Recebendo',\n" +
                "'Produção','Aguardando Entrega','Saiu Entrega','Entregue','Aguardando Conferência'))\n" +
                "and pi.id_produto = " + pp.getId_produto();
        BigDecimal qtdeRegistrada = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal(sql);

        //Verificando se este produto não esta participando de alguma ficha
        List<Ficha_tecnica> fichas = SessaoController.defaultDao.fichaTecnicaService.customSelect("SELECT * from ficha_tecnica ft WHERE ft.id_produto = " + pp.getId_produto() +
                " AND (select cast(ifnull(sum(pi.quantidade),0) as decimal(10,3)) as qtde from pedido_item pi\n" +
                "                            where pi.id_pedido in (select m.id_pedido from pedido m where m.situcao in ('Aberto','Recebendo',\n" +
                "                            'Produção','Aguardando Entrega','Saiu Entrega','Entregue','Aguardando Conferência'))\n" +
                "                            and pi.id_produto = ft.id_produto_principal) > 0");
        for (Ficha_tecnica ft : fichas) {
            BigDecimal qntNaFicha = SessaoController.defaultDao.pedidoItemService
                    .CustomQueryBigdecimal("select cast(ifnull(sum(pi.quantidade),0) as decimal(10,3)) as qtde from pedido_item pi\n" +
                            "where pi.id_pedido in (select m.id_pedido from pedido m where m.situcao in ('Aberto','Recebendo',\n" +
                            "'Produção','Aguardando Entrega','Saiu Entrega','Entregue','Aguardando Conferência'))\n" +
                            "and pi.id_produto = " + ft.getId_produto_principal());

            qtdeRegistrada = qtdeRegistrada.add(qntNaFicha.multiply(ft.getQuantidade()));
        }
        return qtdeRegistrada;
    }



    /**
     * Adds item quantity × ficha quantity for each item with evento Ficha Técnica or Kit whose
     * ficha contains f's component. Saved items count as well, since id_pedido_item is not tested.
     * It runs one query per such item.
     */
    public BigDecimal getQuantidadeEmDigitacaoFicha(List<Pedido_item> itens, Ficha_tecnica f) {
        //Calculando o estoque que possa ser utilizado da ficha
        BigDecimal qtd = new BigDecimal(BigInteger.ZERO);
        for (Pedido_item item : itens) {
            if (item.getEvento().equalsIgnoreCase("Ficha Técnica") || item.getEvento().equalsIgnoreCase("Kit")) {
                List<Ficha_tecnica> itensDaFicha = SessaoController.defaultDao.fichaTecnicaService
                        .customSelect("Select * from ficha_tecnica where id_produto_principal = " +
                                item.getId_produto());
                for (Ficha_tecnica ft : itensDaFicha) {
                    if (Objects.equals(ft.getId_produto(), f.getId_produto())) {
                        qtd = qtd.add(item.getQuantidade().multiply(ft.getQuantidade()));
                    }
                }
            }
        }
        return qtd;
    }

    /**
     * Sums the unsaved items (id_pedido_item null) of idProduto whatever their evento; an empty
     * list gives zero.
     */
    public BigDecimal getQuantidadeEmDigitacao(List<Pedido_item> itens, Integer idProduto) {
        BigDecimal qtd = new BigDecimal(BigInteger.ZERO);

        //Pego a quantidade que esta em lançamento
        BigDecimal qtdForaDaFichaEmDigitacao = itens.stream().filter(p -> p.getId_produto().equals(idProduto) && p.getId_pedido_item() == null).map(p -> p.getQuantidade()).reduce(BigDecimal.ZERO, BigDecimal::add);
        qtd = qtd.add(qtdForaDaFichaEmDigitacao);
        return qtd;
    }

    /**
     * Runs the same multiplication over all saved Ficha Técnica or Kit items in orders that are
     * not Cancelado or Finalizado. Any exception discards the partial sum and returns zero.
     */
    public BigDecimal getQuantidadeEmMesaFicha(Ficha_tecnica f) {
        //Calculando o estoque que possa ser utilizado da ficha
        BigDecimal qtd = new BigDecimal(BigInteger.ZERO);
        try {
            //Pego a quantidade que esta em uso no consumo, se for ficha ou kit
            String sql = "SELECT * from pedido_item PI\n" +
                    "where pi.id_pedido IN(SELECT p.id_pedido FROM pedido p where p.situcao NOT IN('Cancelado','Finalizado')) AND (PI.evento = 'Ficha Técnica' or PI.evento = 'Kit')";

            List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect(sql);
            for (Pedido_item iten : itens) {
                List<Ficha_tecnica> itensDaFicha = SessaoController.defaultDao.fichaTecnicaService
                        .customSelect("Select * from ficha_tecnica where id_produto_principal = " +
                                iten.getId_produto());
                for (Ficha_tecnica ft : itensDaFicha) {
                    if (Objects.equals(ft.getId_produto(), f.getId_produto())) {
                        qtd = qtd.add(iten.getQuantidade().multiply(ft.getQuantidade()));
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Item não possuia ficha tecnica");
            qtd = new BigDecimal(BigInteger.ZERO);
        }
        return qtd;
    }

    /**
     * An item counts once if its order is the current order of a non-free table or is not
     * Finalizado, Cancelado or Agrupado, even when both hold. A null idProduto matches no rows,
     * and ifnull gives 0; any exception also returns zero.
     */
    public BigDecimal getQuantidadeEmMesa(Integer idProduto) {
        BigDecimal qtdRegistradaForaDaficha = new BigDecimal(BigInteger.ZERO);
        try {
            String sql1 = "select cast(ifnull(sum(pi.quantidade),0) as decimal(10,3)) as qtde from pedido_item pi\n" +
                    "where (pi.id_pedido in (select m.pedido_corrente from mesa m where m.situacao <> 'Livre') or PI.id_pedido IN \n" +
                    "(SELECT p.id_pedido FROM pedido p WHERE p.situcao NOT IN ('Finalizado','Cancelado','Agrupado')))\n" +
                    "and pi.id_produto = " + idProduto;

            qtdRegistradaForaDaficha = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal(sql1);

        } catch (Exception e) {
            qtdRegistradaForaDaficha = new BigDecimal(BigInteger.ZERO);
        }
        return qtdRegistradaForaDaficha;
    }


}
