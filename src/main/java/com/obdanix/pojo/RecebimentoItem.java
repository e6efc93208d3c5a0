/*
 * Represents one product line of a receipt read from a sql2o Row, and turns a list of such lines
 * into receipt text. getContent groups the lines by id_pedido_recebimento. For each group it
 * prints every line as quantity, product and total in fixed-width columns. It then adds a footer
 * with the group's name and amount received, and frames each group with rows of equals signs.
 */
package com.obdanix.pojo;

import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.sql2o.data.Row;

public class RecebimentoItem {

    private Integer id_pedido_recebimento;
    private String nome;
    private String produto;
    private BigDecimal quantidade;
    private BigDecimal taxa_servico;
    private BigDecimal total;
    private BigDecimal valor_recebido;

//---------------<CONSTRUTOR>--------------------
    public RecebimentoItem() {
    }

    /**
     * Reads the row by position, not by column name, so the query must select name, receipt id,
     * product, quantity, service fee, total and amount received in exactly that order; another
     * order would misassign fields or fail on type conversion.
     */
    public RecebimentoItem(Row r) {
        this.nome = r.getString(0);
        this.id_pedido_recebimento = r.getInteger(1);
        this.produto = r.getString(2);
        this.quantidade = r.getBigDecimal(3);
        this.taxa_servico = r.getBigDecimal(4);
        this.total = r.getBigDecimal(5);
        this.valor_recebido = r.getBigDecimal(6);
    }
//---------------</CONSTRUTOR>-------------------

    /**
     * Monta o texto do recibo, agrupando os itens por recebimento do pedido.
     */
    public String getContent(List<RecebimentoItem> itens) {
        // groupingBy collects into a HashMap, so the order of groups in the text is not tied to
        // the ids or to the input, while lines inside a group keep input order; a null id makes
        // groupingBy throw.
        Collection<List<RecebimentoItem>> cItens = itens.stream().collect(Collectors.groupingBy((m) -> m.getId_pedido_recebimento())).values();
        StringBuilder sb = new StringBuilder();
        sb.append("==========================================").append("====\n");
        // Quantity is padded to 5 characters, product to 30 and the total is right-aligned to 7;
        // the format pads but never cuts, so longer values push the columns.
        String format = "%1$-5s %2$-30s %3$7s\n";
        for (List<RecebimentoItem> list : cItens) {
            // Name and amount received come from the first line of the group only, so all lines of
            // one receipt are expected to share them; groupingBy never builds an empty group, so
            // get(0) always finds an element.
            String nome = list.get(0).getNome();
            BigDecimal valorRecebido = list.get(0).getValor_recebido();
            for (RecebimentoItem ri : list) {
                sb.append(String.format(format,
                        OUtils.completaComEspacoDireita(OUtils.isInteiroReturn(ri.getQuantidade()).toString(), 5),
                        OUtils.completaComEspacoDireita(OUtils.maxLength(30, ri.getProduto().toUpperCase()), 30),
                        OUtils.completaComEspacoEsquerda(OUtils.formataParaMoeda(ri.getTotal()), 7)));
            }
            // getNome substitutes "Não Informado" for a null or empty name, so toUpperCase here
            // never meets null.
            sb.append("\n******").append(nome.toUpperCase()).append(" PAGOU : ").append(OUtils.formataParaMoeda(valorRecebido)).append("******").append("\n");
            sb.append("==========================================").append("====\n");
        }
        return sb.toString();
    }

    //---------------<GETTERS/SETTERS>--------------------
    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    /**
     * Stores the placeholder into the field when the name is null or empty, so this getter changes
     * the object on its first call and later reads return the placeholder.
     */
    public String getNome() {
        if ((this.nome == null) || (this.nome.isEmpty())) {
            this.nome = "Não Informado";
        }
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getProduto() {
        return produto;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getTaxa_servico() {
        return taxa_servico;
    }

    public void setTaxa_servico(BigDecimal taxa_servico) {
        this.taxa_servico = taxa_servico;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getValor_recebido() {
        return valor_recebido;
    }

    public void setValor_recebido(BigDecimal valor_recebido) {
        this.valor_recebido = valor_recebido;
    }
}
