/*
 * Holds the data of one item row as a plain mutable bean: its own id_nota_saida_item, the
 * id_nota_saida it belongs to, several Integer keys, many BigDecimal amounts, rates and bases, and
 * a few text codes. Callers fill the fields through the setters and read them back through the
 * getters. No constructor is declared, so a new instance starts with every field null. Nothing in
 * the class computes, checks or links one field to another.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Nota_saida_item {

    /**
     * Placed above the field declarations, which has no effect because Java resolves a field name
     * anywhere in the class body.
     */
    public Integer getId_nota_saida_item() {
        return id_nota_saida_item;
    }

    /**
     * Stays null until setId_nota_saida_item is called, because the class never assigns a key
     * itself.
     */
    private Integer id_nota_saida_item;
    /**
     * Carries the id_nota_saida key as a bare Integer with no object reference, so reaching that
     * row means a lookup elsewhere.
     */
    private Integer id_nota_saida;
    private Integer id_cfop;
    private Integer id_cst;
    private Integer id_produto;
    private Integer id_unidade;
    /**
     * Each BigDecimal keeps whatever scale the caller passes, so 5.0 and 5.00 are unequal under
     * BigDecimal.equals but equal under compareTo. Code that compares these amounts should use
     * compareTo.
     */
    private BigDecimal quantidade;
    private BigDecimal valor_unitario;
    /**
     * The class never derives valor_total from quantidade and valor_unitario. After
     * setQuantidade(2) and setValor_unitario(5.00), valor_total stays null or keeps its old value
     * until setValor_total is called, so a caller that changes either input has to set the total
     * too.
     */
    private BigDecimal valor_total;
    private BigDecimal base_calculo_icms;
    private BigDecimal valor_icms;
    private BigDecimal valor_ipi;
    private BigDecimal aliquota_icms;
    private BigDecimal valor_st;
    private BigDecimal aliquota_ipi;
    /**
     * Any Integer is accepted here, including null, zero and a value already used by another item,
     * because the class enforces no uniqueness or ordering.
     */
    private Integer sequencia;
    private Integer id_medida;
    private Integer id_ncm;
    /**
     * Like acrescimo and valor_frete, this is stored alone and never applied to valor_total by
     * this class.
     */
    private BigDecimal desconto;
    /**
     * Held as text, so leading zeros in a code survive, whereas an Integer or Long would drop
     * them.
     */
    private String codigo_barras;
    private Boolean sistema;
    private BigDecimal base_calculo_icms_st;
    private BigDecimal acrescimo;
    private BigDecimal aliquota_icms_st;
    
    private BigDecimal valor_icms_st;
    private BigDecimal mva_ajustado; 
    private BigDecimal reducao_bc_icms_st;
    private BigDecimal reducao_bc_icms; 
    private BigDecimal base_calculo_cofins; 
    private BigDecimal base_calculo_pis; 
    /**
     * Unlike id_cst, which is an Integer key, these two codes are Strings, so a value such as "01"
     * keeps its leading zero. They are not checked against any list of codes.
     */
    private String cst_pis; 
    private String cst_cofins; 
    private BigDecimal valor_cofins; 
    private BigDecimal valor_pis; 
    private BigDecimal base_calculo_uf_dest; 
    private BigDecimal aliq_icms_intra_uf_dest; 
    private BigDecimal percentual_icms_inter_part; 
    private BigDecimal valor_icms_uf_dest; 
    private BigDecimal valor_icms_uf_remet; 
    private BigDecimal percentual_fcp_dest; 
    private BigDecimal valor_fcp_dest; 
    /**
     * Also a String, kept apart from id_cst, with no check that the two agree.
     */
    private String cst_ipi; 
    private BigDecimal base_calculo_ipi; 
    private BigDecimal valor_frete; 
    private BigDecimal base_calculo_fcp; 
    private BigDecimal base_calculo_fcp_st; 
    private BigDecimal base_calculo_fcp_st_ret; 
    private BigDecimal percentual_fcp; 
    private BigDecimal percentual_fcp_st; 
    private BigDecimal percentual_fcp_st_ret; 
    private BigDecimal valor_fcp; 
    private BigDecimal valor_fcp_st; 
    private BigDecimal valor_fcp_st_ret; 
    private BigDecimal aliquota_cofins; 
    private BigDecimal aliquota_pis; 
    private BigDecimal base_calculo_fcp_uf_dest; 
    
    /**
     * nitemped and xped are independent of sequencia and of each other, and nothing ties nitemped
     * to sequencia.
     */
    private Integer nitemped;
    private String xped;
    
    
    public Boolean getSistema() {
        return true;
    }

    /**
     * Like every setter in this class, it has no null or range check, and an earlier value is
     * simply overwritten.
     */
    public void setId_nota_saida_item(Integer id_nota_saida_item) {
        this.id_nota_saida_item = id_nota_saida_item;
    }

    public Integer getId_nota_saida() {
        return id_nota_saida;
    }

    public void setId_nota_saida(Integer id_nota_saida) {
        this.id_nota_saida = id_nota_saida;
    }

    public Integer getId_cfop() {
        return id_cfop;
    }

    public void setId_cfop(Integer id_cfop) {
        this.id_cfop = id_cfop;
    }

    public Integer getId_cst() {
        return id_cst;
    }

    public void setId_cst(Integer id_cst) {
        this.id_cst = id_cst;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public Integer getId_unidade() {
        return id_unidade;
    }

    public void setId_unidade(Integer id_unidade) {
        this.id_unidade = id_unidade;
    }

    /**
     * BigDecimal is immutable, so handing back the stored reference lets no caller change this
     * item's amount in place.
     */
    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getValor_unitario() {
        return valor_unitario;
    }

    public void setValor_unitario(BigDecimal valor_unitario) {
        this.valor_unitario = valor_unitario;
    }

    public BigDecimal getValor_total() {
        return valor_total;
    }

    public void setValor_total(BigDecimal valor_total) {
        this.valor_total = valor_total;
    }

    public BigDecimal getBase_calculo_icms() {
        return base_calculo_icms;
    }

    public void setBase_calculo_icms(BigDecimal base_calculo_icms) {
        this.base_calculo_icms = base_calculo_icms;
    }

    public BigDecimal getValor_icms() {
        return valor_icms;
    }

    public void setValor_icms(BigDecimal valor_icms) {
        this.valor_icms = valor_icms;
    }

    public BigDecimal getValor_ipi() {
        return valor_ipi;
    }

    public void setValor_ipi(BigDecimal valor_ipi) {
        this.valor_ipi = valor_ipi;
    }

    public BigDecimal getAliquota_icms() {
        return aliquota_icms;
    }

    public void setAliquota_icms(BigDecimal aliquota_icms) {
        this.aliquota_icms = aliquota_icms;
    }

    public BigDecimal getValor_st() {
        return valor_st;
    }

    public void setValor_st(BigDecimal valor_st) {
        this.valor_st = valor_st;
    }

    public BigDecimal getAliquota_ipi() {
        return aliquota_ipi;
    }

    public void setAliquota_ipi(BigDecimal aliquota_ipi) {
        this.aliquota_ipi = aliquota_ipi;
    }

    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }

    public Integer getId_medida() {
        return id_medida;
    }

    public void setId_medida(Integer id_medida) {
        this.id_medida = id_medida;
    }

    public Integer getId_ncm() {
        return id_ncm;
    }

    public void setId_ncm(Integer id_ncm) {
        this.id_ncm = id_ncm;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public String getCodigo_barras() {
        return codigo_barras;
    }

    public void setCodigo_barras(String codigo_barras) {
        this.codigo_barras = codigo_barras;
    }

    public void setSistema(Boolean sistema) {
        this.sistema = sistema;
    }

    public BigDecimal getBase_calculo_icms_st() {
        return base_calculo_icms_st;
    }

    public void setBase_calculo_icms_st(BigDecimal base_calculo_icms_st) {
        this.base_calculo_icms_st = base_calculo_icms_st;
    }

    public BigDecimal getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
        this.acrescimo = acrescimo;
    }

    public BigDecimal getAliquota_icms_st() {
        return aliquota_icms_st;
    }

    public void setAliquota_icms_st(BigDecimal aliquota_icms_st) {
        this.aliquota_icms_st = aliquota_icms_st;
    }

    public BigDecimal getValor_icms_st() {
        return valor_icms_st;
    }

    public void setValor_icms_st(BigDecimal valor_icms_st) {
        this.valor_icms_st = valor_icms_st;
    }

    public BigDecimal getMva_ajustado() {
        return mva_ajustado;
    }

    public void setMva_ajustado(BigDecimal mva_ajustado) {
        this.mva_ajustado = mva_ajustado;
    }

    public BigDecimal getReducao_bc_icms_st() {
        return reducao_bc_icms_st;
    }

    public void setReducao_bc_icms_st(BigDecimal reducao_bc_icms_st) {
        this.reducao_bc_icms_st = reducao_bc_icms_st;
    }

    public BigDecimal getReducao_bc_icms() {
        return reducao_bc_icms;
    }

    public void setReducao_bc_icms(BigDecimal reducao_bc_icms) {
        this.reducao_bc_icms = reducao_bc_icms;
    }

    public BigDecimal getBase_calculo_cofins() {
        return base_calculo_cofins;
    }

    public void setBase_calculo_cofins(BigDecimal base_calculo_cofins) {
        this.base_calculo_cofins = base_calculo_cofins;
    }

    public BigDecimal getBase_calculo_pis() {
        return base_calculo_pis;
    }

    public void setBase_calculo_pis(BigDecimal base_calculo_pis) {
        this.base_calculo_pis = base_calculo_pis;
    }

    public String getCst_pis() {
        return cst_pis;
    }

    public void setCst_pis(String cst_pis) {
        this.cst_pis = cst_pis;
    }

    public String getCst_cofins() {
        return cst_cofins;
    }

    public void setCst_cofins(String cst_cofins) {
        this.cst_cofins = cst_cofins;
    }

    public BigDecimal getValor_cofins() {
        return valor_cofins;
    }

    public void setValor_cofins(BigDecimal valor_cofins) {
        this.valor_cofins = valor_cofins;
    }

    public BigDecimal getValor_pis() {
        return valor_pis;
    }

    public void setValor_pis(BigDecimal valor_pis) {
        this.valor_pis = valor_pis;
    }

    public BigDecimal getBase_calculo_uf_dest() {
        return base_calculo_uf_dest;
    }

    public void setBase_calculo_uf_dest(BigDecimal base_calculo_uf_dest) {
        this.base_calculo_uf_dest = base_calculo_uf_dest;
    }

    public BigDecimal getAliq_icms_intra_uf_dest() {
        return aliq_icms_intra_uf_dest;
    }

    public void setAliq_icms_intra_uf_dest(BigDecimal aliq_icms_intra_uf_dest) {
        this.aliq_icms_intra_uf_dest = aliq_icms_intra_uf_dest;
    }

    public BigDecimal getPercentual_icms_inter_part() {
        return percentual_icms_inter_part;
    }

    public void setPercentual_icms_inter_part(BigDecimal percentual_icms_inter_part) {
        this.percentual_icms_inter_part = percentual_icms_inter_part;
    }

    public BigDecimal getValor_icms_uf_dest() {
        return valor_icms_uf_dest;
    }

    public void setValor_icms_uf_dest(BigDecimal valor_icms_uf_dest) {
        this.valor_icms_uf_dest = valor_icms_uf_dest;
    }

    public BigDecimal getValor_icms_uf_remet() {
        return valor_icms_uf_remet;
    }

    public void setValor_icms_uf_remet(BigDecimal valor_icms_uf_remet) {
        this.valor_icms_uf_remet = valor_icms_uf_remet;
    }

    public BigDecimal getPercentual_fcp_dest() {
        return percentual_fcp_dest;
    }

    public void setPercentual_fcp_dest(BigDecimal percentual_fcp_dest) {
        this.percentual_fcp_dest = percentual_fcp_dest;
    }

    public BigDecimal getValor_fcp_dest() {
        return valor_fcp_dest;
    }

    public void setValor_fcp_dest(BigDecimal valor_fcp_dest) {
        this.valor_fcp_dest = valor_fcp_dest;
    }

    public String getCst_ipi() {
        return cst_ipi;
    }

    public void setCst_ipi(String cst_ipi) {
        this.cst_ipi = cst_ipi;
    }

    public BigDecimal getBase_calculo_ipi() {
        return base_calculo_ipi;
    }

    public void setBase_calculo_ipi(BigDecimal base_calculo_ipi) {
        this.base_calculo_ipi = base_calculo_ipi;
    }

    public BigDecimal getValor_frete() {
        return valor_frete;
    }

    public void setValor_frete(BigDecimal valor_frete) {
        this.valor_frete = valor_frete;
    }

    public BigDecimal getBase_calculo_fcp() {
        return base_calculo_fcp;
    }

    public void setBase_calculo_fcp(BigDecimal base_calculo_fcp) {
        this.base_calculo_fcp = base_calculo_fcp;
    }

    public BigDecimal getBase_calculo_fcp_st() {
        return base_calculo_fcp_st;
    }

    public void setBase_calculo_fcp_st(BigDecimal base_calculo_fcp_st) {
        this.base_calculo_fcp_st = base_calculo_fcp_st;
    }

    public BigDecimal getBase_calculo_fcp_st_ret() {
        return base_calculo_fcp_st_ret;
    }

    public void setBase_calculo_fcp_st_ret(BigDecimal base_calculo_fcp_st_ret) {
        this.base_calculo_fcp_st_ret = base_calculo_fcp_st_ret;
    }

    public BigDecimal getPercentual_fcp() {
        return percentual_fcp;
    }

    public void setPercentual_fcp(BigDecimal percentual_fcp) {
        this.percentual_fcp = percentual_fcp;
    }

    public BigDecimal getPercentual_fcp_st() {
        return percentual_fcp_st;
    }

    public void setPercentual_fcp_st(BigDecimal percentual_fcp_st) {
        this.percentual_fcp_st = percentual_fcp_st;
    }

    public BigDecimal getPercentual_fcp_st_ret() {
        return percentual_fcp_st_ret;
    }

    public void setPercentual_fcp_st_ret(BigDecimal percentual_fcp_st_ret) {
        this.percentual_fcp_st_ret = percentual_fcp_st_ret;
    }

    public BigDecimal getValor_fcp() {
        return valor_fcp;
    }

    public void setValor_fcp(BigDecimal valor_fcp) {
        this.valor_fcp = valor_fcp;
    }

    public BigDecimal getValor_fcp_st() {
        return valor_fcp_st;
    }

    public void setValor_fcp_st(BigDecimal valor_fcp_st) {
        this.valor_fcp_st = valor_fcp_st;
    }

    public BigDecimal getValor_fcp_st_ret() {
        return valor_fcp_st_ret;
    }

    public void setValor_fcp_st_ret(BigDecimal valor_fcp_st_ret) {
        this.valor_fcp_st_ret = valor_fcp_st_ret;
    }

    public BigDecimal getAliquota_cofins() {
        return aliquota_cofins;
    }

    /**
     * The parameter name differs from the field, so the plain assignment reaches the field without
     * this. If the parameter were renamed to aliquota_cofins, the line would assign the parameter
     * to itself unless this. were added.
     */
    public void setAliquota_cofins(BigDecimal val_col_aliquota_cofins) {
        aliquota_cofins = val_col_aliquota_cofins;
    }

    public BigDecimal getAliquota_pis() {
        return aliquota_pis;
    }

    /**
     * The same naming applies as in setAliquota_cofins, and renaming the parameter carries the
     * same need for this.
     */
    public void setAliquota_pis(BigDecimal val_col_aliquota_pis) {
        aliquota_pis = val_col_aliquota_pis;
    }

    public BigDecimal getBase_calculo_fcp_uf_dest() {
        return base_calculo_fcp_uf_dest;
    }

    public void setBase_calculo_fcp_uf_dest(BigDecimal base_calculo_fcp_uf_dest) {
        this.base_calculo_fcp_uf_dest = base_calculo_fcp_uf_dest;
    }

    public Integer getNitemped() {
        return nitemped;
    }

    public void setNitemped(Integer nitemped) {
        this.nitemped = nitemped;
    }

    public String getXped() {
        return xped;
    }

    public void setXped(String xped) {
        this.xped = xped;
    }
    
    
    
}
