/*
 * Turns the schema-generated det lines of an NFe into plain Item beans that the receipt report
 * reads. itens walks the lines in order and fills each new Item through its setters, converting
 * the quantity and money texts into BigDecimal on the way.
 */
package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Item vendido, como aparece no DANFE NFC-e.
 */
public class Item {

    private String codigo;
    private String descricao;
    private BigDecimal quantidade;
    private String unidade;
    private BigDecimal valorUnitario;
    private BigDecimal valorTotal;

    public Item() {
    }

    /**
     * Um Item para cada linha (det) da nota, na mesma ordem.
     */
    public List<Item> itens(List<TNFe.InfNFe.Det> dets) {
        // Uses no field of this Item, so any instance, even an empty one, can serve as the
        // converter. An empty dets gives an empty list; a null one throws on the loop.
        List<Item> itens = new ArrayList<>();
        for (TNFe.InfNFe.Det det : dets) {
            Item item = new Item();
            item.setCodigo(det.getProd().getCProd());
            item.setDescricao(det.getProd().getXProd());
            // new BigDecimal(String) keeps the scale of the text, so "2.0000" stays 2.0000. A null
            // or non-numeric value throws and ends the whole conversion, so no partial list is
            // returned.
            item.setQuantidade(new BigDecimal(det.getProd().getQCom()));
            item.setUnidade(det.getProd().getUCom());
            item.setValorUnitario(new BigDecimal(det.getProd().getVUnCom()));
            // valorTotal is copied from vProd, not computed as quantity times unit price, so the
            // receipt shows the amount the note states.
            item.setValorTotal(new BigDecimal(det.getProd().getVProd()));
            itens.add(item);
        }
        return itens;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public BigDecimal getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(BigDecimal valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal) {
        this.valorTotal = valorTotal;
    }
}
