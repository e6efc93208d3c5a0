/*
 * Mutable line item of a sales receipt. It holds the product reference, order label, code,
 * description, quantity, prices, discount and surcharge, tax code and tax amounts, and cancel,
 * system and tallied flags. It can be built from an ItemCupom, which turns the code into a product
 * id and rounds money values to two decimals, or from explicit values that are stored mostly as
 * given. equals and hashCode rest only on the item id, receipt id and product id, so quantity or
 * price never affect set or map lookups.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.Pojo.ItemCupom;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Objects;

public class Cupom_item {

    private Integer id_cupom_item;
    private Integer id_cupom;
    private Integer id_produto;
    private String ordem;
    private String codigo;
    private String descricao;
    private BigDecimal quantidade;
    private BigDecimal preco;
    private BigDecimal desconto;
    private BigDecimal acrescimo;
    private String tributacao;
    private BigDecimal totalliquido;
    private int tipo;
    private Boolean cancelado;
    private BigDecimal valorimpfed;
    private BigDecimal valorimpest;
    private Integer id_ncm;
    private String ncm;
    private Integer id_unidade;
    private String unidade;
    private Date dt_alteracao;
    private Boolean sistema;
    private Boolean apurado;

    public Cupom_item() {

    }

    /**
     * Copies an ItemCupom and turns its code into id_produto with Integer.parseInt. A code such as
     * 00123 gives 123, while a non-numeric or null code throws NumberFormatException. tipo stays
     * 0, and id_cupom_item and id_cupom stay null.
     */
    public Cupom_item(ItemCupom item) {
        this.id_produto = Integer.parseInt(item.getCodigo());
        this.ordem = item.getOrdem();
        this.codigo = item.getCodigo();
        this.descricao = item.getDescricao();
        // Quantity, price, discount, surcharge and net total are each rounded half-up to two
        // places, so 2.345 becomes 2.35 and a quantity of 0.125 becomes 0.13. setScale is called
        // directly on each getter result, so none of these five may be null.
        this.quantidade = item.getQuantidade().setScale(2, RoundingMode.HALF_UP);
        this.preco = item.getPreco().setScale(2, RoundingMode.HALF_UP);
        this.desconto = item.getDesconto().setScale(2, RoundingMode.HALF_UP);
        this.acrescimo = item.getAcrescimo().setScale(2, RoundingMode.HALF_UP);
        this.tributacao = item.getTributacao();
        this.totalliquido = item.getTotalLiquido().setScale(2, RoundingMode.HALF_UP);
        this.cancelado = item.isCancelado();

        // Only the two tax values are null-checked. A missing one becomes a zero of scale 0, which
        // prints as 0 rather than 0.00 and is not equal under BigDecimal.equals to a rounded 0.00.
        this.valorimpfed = item.getValorImpFed() == null ? new BigDecimal(BigInteger.ZERO) : item.getValorImpFed().setScale(2, RoundingMode.HALF_UP);
        this.valorimpest = item.getValorImpEst() == null ? new BigDecimal(BigInteger.ZERO) : item.getValorImpEst().setScale(2, RoundingMode.HALF_UP);
        this.ncm = item.getNcm();
        this.unidade = item.getUnidade();
    }

    /**
     * Stores the arguments as given, without rounding or parsing, so id_produto stays null here,
     * unlike with the ItemCupom constructor. Only the two tax amounts go through the same
     * null-to-zero rule and two-place rounding.
     */
    public Cupom_item(String ordem, String codigo, String descricao, BigDecimal quantidade, BigDecimal preco, BigDecimal desconto, BigDecimal acrescimo, String tributacao, String unidade, BigDecimal totalLiquido, String ncm, int tipo, Boolean cancelado, BigDecimal valorImpFed, BigDecimal valorImpEst) {
        this.ordem = ordem;
        this.codigo = codigo;
        this.tipo = tipo;
        this.descricao = descricao;
        this.quantidade = quantidade;
        this.preco = preco;
        this.desconto = desconto;
        this.acrescimo = acrescimo;
        this.tributacao = tributacao;
        this.unidade = unidade;
        this.totalliquido = totalLiquido;
        this.ncm = ncm;
        this.cancelado = cancelado;

        this.valorimpfed = valorImpFed == null ? new BigDecimal(BigInteger.ZERO) : valorImpFed.setScale(2, RoundingMode.HALF_UP);
        this.valorimpest = valorImpEst == null ? new BigDecimal(BigInteger.ZERO) : valorImpEst.setScale(2, RoundingMode.HALF_UP);

    }

    /**
     * Reports false for a flag that was never set or was set to null, so callers can unbox the
     * result without a null check.
     */
    public Boolean getApurado() {
        if (apurado == null) {
            return false;
        }
        return apurado;
    }

    /**
     * Folds the three ids into the hash with multiplier 89, starting from seed 5 and using 0 for a
     * null id. With all three ids null the result is 5 × 89³ = 3524845. It stays consistent with
     * equals because both use the same three fields.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + Objects.hashCode(this.id_cupom_item);
        hash = 89 * hash + Objects.hashCode(this.id_cupom);
        hash = 89 * hash + Objects.hashCode(this.id_produto);
        return hash;
    }

    /**
     * Requires the exact same runtime class, then compares id_cupom_item, id_cupom and id_produto
     * with the null-safe Objects.equals. Items made by the explicit-value constructor have all
     * three ids null, so any two of them count as equal until ids are set, and a HashSet would
     * keep only one of them.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Cupom_item other = (Cupom_item) obj;
        if (!Objects.equals(this.id_cupom_item, other.id_cupom_item)) {
            return false;
        }
        if (!Objects.equals(this.id_cupom, other.id_cupom)) {
            return false;
        }
        if (!Objects.equals(this.id_produto, other.id_produto)) {
            return false;
        }
        return true;
    }

    public Boolean getSistema() {
        return true;
    }

    @Override
    public String toString() {
        // Labels such as totalLiquido and valorImpFed are camel case although the fields are
        // lowercase. dt_alteracao, sistema and apurado are not printed.
        return "Cupom_item{" + "id_cupom_item=" + id_cupom_item + ", id_cupom=" + id_cupom + ", id_produto=" + id_produto + ", ordem=" + ordem + ", codigo=" + codigo + ", descricao=" + descricao + ", quantidade=" + quantidade + ", preco=" + preco + ", desconto=" + desconto + ", acrescimo=" + acrescimo + ", tributacao=" + tributacao + ", totalLiquido=" + totalliquido + ", tipo=" + tipo + ", cancelado=" + cancelado + ", valorImpFed=" + valorimpfed + ", valorImpEst=" + valorimpest + ", id_ncm=" + id_ncm + ", ncm=" + ncm + ", id_unidade=" + id_unidade + ", unidade=" + unidade + '}';
    }

    public Integer getId_cupom_item() {
        return id_cupom_item;
    }

    public void setId_cupom_item(Integer id_cupom_item) {
        this.id_cupom_item = id_cupom_item;
    }

    public Integer getId_cupom() {
        return id_cupom;
    }

    public void setId_cupom(Integer id_cupom) {
        this.id_cupom = id_cupom;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public String getOrdem() {
        return ordem;
    }

    public void setOrdem(String ordem) {
        this.ordem = ordem;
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

    public BigDecimal getPreco() {
        return preco;
    }

    public void setPreco(BigDecimal preco) {
        this.preco = preco;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
        this.acrescimo = acrescimo;
    }

    public String getTributacao() {
        return tributacao;
    }

    public void setTributacao(String tributacao) {
        this.tributacao = tributacao;
    }

    public BigDecimal getTotalliquido() {
        return totalliquido;
    }

    public void setTotalliquido(BigDecimal totalliquido) {
        this.totalliquido = totalliquido;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public Boolean getCancelado() {
        return cancelado;
    }

    public void setCancelado(Boolean cancelado) {
        this.cancelado = cancelado;
    }

    public BigDecimal getValorimpfed() {
        return valorimpfed;
    }

    public void setValorimpfed(BigDecimal valorimpfed) {
        this.valorimpfed = valorimpfed;
    }

    public BigDecimal getValorimpest() {
        return valorimpest;
    }

    public void setValorimpest(BigDecimal valorimpest) {
        this.valorimpest = valorimpest;
    }

    public Integer getId_ncm() {
        return id_ncm;
    }

    public void setId_ncm(Integer id_ncm) {
        this.id_ncm = id_ncm;
    }

    public String getNcm() {
        return ncm;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
    }

    public Integer getId_unidade() {
        return id_unidade;
    }

    public void setId_unidade(Integer id_unidade) {
        this.id_unidade = id_unidade;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public Date getDt_alteracao() {
        return dt_alteracao;
    }

    public void setDt_alteracao(Date dt_alteracao) {
        this.dt_alteracao = dt_alteracao;
    }

    public void setSistema(Boolean sistema) {
        this.sistema = sistema;
    }

    public void setApurado(Boolean apurado) {
        this.apurado = apurado;
    }

}
