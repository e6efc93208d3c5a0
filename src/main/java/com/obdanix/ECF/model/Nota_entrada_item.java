/*
 * Carries one line of an incoming note as a mutable bean. It is linked to its header by
 * id_nota_entrada and to other records by integer ids. It holds quantities, prices and many tax
 * amounts, rates and bases, each stored exactly as set and never computed from another here. Only
 * the implicit no-argument constructor exists, so every field begins null, and with no equals or
 * hashCode override, instances compare by identity.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Nota_entrada_item {
    private Integer id_nota_entrada_item; 
    /**
     * id_nota_entrada ties the item to its header; nothing here checks that the header exists or
     * that the id matches any Nota_entrada instance.
     */
    private Integer id_nota_entrada; 
    private Integer id_cfop; 
    private Integer id_cst; 
    private Integer id_produto; 
    private Integer id_unidade;
    /**
     * codigo_fornecedor is a String, so leading zeros and letters survive as given.
     */
    private String codigo_fornecedor; 
    /**
     * quantidade, valor_unitario and valor_total are independent BigDecimals. valor_total is not
     * derived as quantidade times valor_unitario: with quantidade 3 and valor_unitario 2.50 it
     * holds whatever was set, not 7.50.
     */
    private BigDecimal quantidade; 
    private BigDecimal valor_unitario; 
    private BigDecimal valor_total; 
    /**
     * base_calculo_icms and valor_icms share names with header fields in Nota_entrada, but nothing
     * here adds item values into the header totals.
     */
    private BigDecimal base_calculo_icms; 
    private BigDecimal valor_icms; 
    private BigDecimal valor_ipi; 
    /**
     * Rates are BigDecimal values stored as given; the code that fills them decides whether a
     * value such as 18 or 0.18 is expected, since nothing here converts it.
     */
    private BigDecimal aliquota_icms; 
    private BigDecimal aliquota_ipi; 
    /**
     * numero_item and sequencia are separate Integers with no link enforced between them, and
     * neither is checked for uniqueness within a note.
     */
    private Integer numero_item; 
    private BigDecimal total_tributo; 
    private Integer sequencia;  
    private BigDecimal valor_icms_st;  
    /**
     * The modalidade fields are Strings, so any text is accepted; this class enforces no set of
     * allowed values.
     */
    private String modalidade_base_calculo_icms;  
    private BigDecimal percentual_adicionado_icms_st;  
    private BigDecimal percentual_reduzido_bc_st;  
    private BigDecimal valor_bc_st;  
    private BigDecimal valor_icms_desonerado;  
    private String motivo_desoneracao;  
    private BigDecimal percentual_diferimento;  
    private BigDecimal valor_icms_diferimento;  
    private BigDecimal valor_bc_icms_st_retido;  
    private BigDecimal valor_icms_st_retido;  
    private String modalidade_base_calculo_icms_st;  
    /**
     * Fields such as pRedBC, pBCOp, vBCSTDest, vICMSSTDest, pCredSN and vCredICMSSN keep their
     * names as written, and their accessors capitalize the first letter, as in getPRedBC.
     */
    private BigDecimal pRedBC;  
    private BigDecimal aliquota_icms_st;  
    private BigDecimal pBCOp;  
    /**
     * UFST is a String, so case and whitespace are kept exactly: "ab" and "AB" are different
     * values.
     */
    private String UFST;  
    private BigDecimal vBCSTDest;  
    private BigDecimal vICMSSTDest;  
    private BigDecimal  pCredSN;  
    private BigDecimal vCredICMSSN;
    private BigDecimal base_calculo_ipi;  
    /**
     * id_cfop_emissor is held apart from id_cfop, so the item keeps both values at once; nothing
     * here copies one into the other.
     */
    private Integer id_cfop_emissor;   
    /**
     * cst_pis and cst_cofins are Strings while id_cst is an Integer, so these codes keep leading
     * zeros that an Integer would drop: "01" stays "01" instead of becoming 1.
     */
    private String cst_pis;  
    private BigDecimal bc_pis; 
    private BigDecimal aliq_pis;    
    /**
     * v_pis and v_cofins are stored as set and never derived from their base and rate fields here,
     * so changing bc_pis leaves v_pis unchanged.
     */
    private BigDecimal v_pis;  
    private String cst_cofins;  
    private BigDecimal bc_cofins; 
    private BigDecimal  aliq_cofins;   
    private BigDecimal v_cofins;
    /**
     * quantidade_estoque_movimentada is separate from quantidade, so the two can differ and
     * nothing here keeps them equal.
     */
    private BigDecimal quantidade_estoque_movimentada;
    /**
     * id_bem, like every id here, may be null when unset, and unboxing it to int in that state
     * throws NullPointerException.
     */
    private Integer id_bem;

    public Integer getId_nota_entrada_item() {
        return id_nota_entrada_item;
    }

    public void setId_nota_entrada_item(Integer id_nota_entrada_item) {
        this.id_nota_entrada_item = id_nota_entrada_item;
    }

    public Integer getId_nota_entrada() {
        return id_nota_entrada;
    }

    public void setId_nota_entrada(Integer id_nota_entrada) {
        this.id_nota_entrada = id_nota_entrada;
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

    public String getCodigo_fornecedor() {
        return codigo_fornecedor;
    }

    public void setCodigo_fornecedor(String codigo_fornecedor) {
        this.codigo_fornecedor = codigo_fornecedor;
    }

    /**
     * Getters return the stored BigDecimal; because BigDecimal is immutable, sharing it cannot
     * change this item, unlike the Date fields in Nota_entrada.
     */
    public BigDecimal getQuantidade() {
        return quantidade;
    }

    /**
     * Setters accept null, zero and negative values without checks, so a quantidade of 0 or -1 is
     * stored as given.
     */
    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getValor_unitario() {
        return valor_unitario;
    }

    public void setValor_unitario(BigDecimal valor_unitario) {
        this.valor_unitario = valor_unitario;
    }

    /**
     * Comparing these amounts with equals also compares scale, so 7.5 and 7.50 differ, while
     * compareTo returns 0 for them.
     */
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

    public BigDecimal getAliquota_ipi() {
        return aliquota_ipi;
    }

    public void setAliquota_ipi(BigDecimal aliquota_ipi) {
        this.aliquota_ipi = aliquota_ipi;
    }

    public Integer getNumero_item() {
        return numero_item;
    }

    public void setNumero_item(Integer numero_item) {
        this.numero_item = numero_item;
    }

    public BigDecimal getTotal_tributo() {
        return total_tributo;
    }

    public void setTotal_tributo(BigDecimal total_tributo) {
        this.total_tributo = total_tributo;
    }

    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }

    public BigDecimal getValor_icms_st() {
        return valor_icms_st;
    }

    public void setValor_icms_st(BigDecimal valor_icms_st) {
        this.valor_icms_st = valor_icms_st;
    }

    public String getModalidade_base_calculo_icms() {
        return modalidade_base_calculo_icms;
    }

    public void setModalidade_base_calculo_icms(String modalidade_base_calculo_icms) {
        this.modalidade_base_calculo_icms = modalidade_base_calculo_icms;
    }

    public BigDecimal getPercentual_adicionado_icms_st() {
        return percentual_adicionado_icms_st;
    }

    public void setPercentual_adicionado_icms_st(BigDecimal percentual_adicionado_icms_st) {
        this.percentual_adicionado_icms_st = percentual_adicionado_icms_st;
    }

    public BigDecimal getPercentual_reduzido_bc_st() {
        return percentual_reduzido_bc_st;
    }

    public void setPercentual_reduzido_bc_st(BigDecimal percentual_reduzido_bc_st) {
        this.percentual_reduzido_bc_st = percentual_reduzido_bc_st;
    }

    public BigDecimal getValor_bc_st() {
        return valor_bc_st;
    }

    public void setValor_bc_st(BigDecimal valor_bc_st) {
        this.valor_bc_st = valor_bc_st;
    }

    public BigDecimal getValor_icms_desonerado() {
        return valor_icms_desonerado;
    }

    public void setValor_icms_desonerado(BigDecimal valor_icms_desonerado) {
        this.valor_icms_desonerado = valor_icms_desonerado;
    }

    public String getMotivo_desoneracao() {
        return motivo_desoneracao;
    }

    public void setMotivo_desoneracao(String motivo_desoneracao) {
        this.motivo_desoneracao = motivo_desoneracao;
    }

    public BigDecimal getPercentual_diferimento() {
        return percentual_diferimento;
    }

    public void setPercentual_diferimento(BigDecimal percentual_diferimento) {
        this.percentual_diferimento = percentual_diferimento;
    }

    public BigDecimal getValor_icms_diferimento() {
        return valor_icms_diferimento;
    }

    public void setValor_icms_diferimento(BigDecimal valor_icms_diferimento) {
        this.valor_icms_diferimento = valor_icms_diferimento;
    }

    public BigDecimal getValor_bc_icms_st_retido() {
        return valor_bc_icms_st_retido;
    }

    public void setValor_bc_icms_st_retido(BigDecimal valor_bc_icms_st_retido) {
        this.valor_bc_icms_st_retido = valor_bc_icms_st_retido;
    }

    public BigDecimal getValor_icms_st_retido() {
        return valor_icms_st_retido;
    }

    public void setValor_icms_st_retido(BigDecimal valor_icms_st_retido) {
        this.valor_icms_st_retido = valor_icms_st_retido;
    }

    public String getModalidade_base_calculo_icms_st() {
        return modalidade_base_calculo_icms_st;
    }

    public void setModalidade_base_calculo_icms_st(String modalidade_base_calculo_icms_st) {
        this.modalidade_base_calculo_icms_st = modalidade_base_calculo_icms_st;
    }

    /**
     * PRedBC begins with two capitals, so JavaBeans introspection keeps it as it is. Tools that
     * bind by property name therefore see PRedBC rather than the field name pRedBC, and mapping by
     * field and mapping by property need different keys.
     */
    public BigDecimal getPRedBC() {
        return pRedBC;
    }

    public void setPRedBC(BigDecimal pRedBC) {
        this.pRedBC = pRedBC;
    }

    public BigDecimal getAliquota_icms_st() {
        return aliquota_icms_st;
    }

    public void setAliquota_icms_st(BigDecimal aliquota_icms_st) {
        this.aliquota_icms_st = aliquota_icms_st;
    }

    public BigDecimal getPBCOp() {
        return pBCOp;
    }

    public void setPBCOp(BigDecimal pBCOp) {
        this.pBCOp = pBCOp;
    }

    public String getUFST() {
        return UFST;
    }

    public void setUFST(String UFST) {
        this.UFST = UFST;
    }

    public BigDecimal getVBCSTDest() {
        return vBCSTDest;
    }

    public void setVBCSTDest(BigDecimal vBCSTDest) {
        this.vBCSTDest = vBCSTDest;
    }

    public BigDecimal getVICMSSTDest() {
        return vICMSSTDest;
    }

    public void setVICMSSTDest(BigDecimal vICMSSTDest) {
        this.vICMSSTDest = vICMSSTDest;
    }

    public BigDecimal getPCredSN() {
        return pCredSN;
    }

    public void setPCredSN(BigDecimal pCredSN) {
        this.pCredSN = pCredSN;
    }

    public BigDecimal getVCredICMSSN() {
        return vCredICMSSN;
    }

    public void setVCredICMSSN(BigDecimal vCredICMSSN) {
        this.vCredICMSSN = vCredICMSSN;
    }

    public BigDecimal getBase_calculo_ipi() {
        return base_calculo_ipi;
    }

    public void setBase_calculo_ipi(BigDecimal base_calculo_ipi) {
        this.base_calculo_ipi = base_calculo_ipi;
    }

    public Integer getId_cfop_emissor() {
        return id_cfop_emissor;
    }

    public void setId_cfop_emissor(Integer id_cfop_emissor) {
        this.id_cfop_emissor = id_cfop_emissor;
    }

    public String getCst_pis() {
        return cst_pis;
    }

    public void setCst_pis(String cst_pis) {
        this.cst_pis = cst_pis;
    }

    public BigDecimal getBc_pis() {
        return bc_pis;
    }

    public void setBc_pis(BigDecimal bc_pis) {
        this.bc_pis = bc_pis;
    }

    public BigDecimal getAliq_pis() {
        return aliq_pis;
    }

    public void setAliq_pis(BigDecimal aliq_pis) {
        this.aliq_pis = aliq_pis;
    }

    public BigDecimal getV_pis() {
        return v_pis;
    }

    public void setV_pis(BigDecimal v_pis) {
        this.v_pis = v_pis;
    }

    public String getCst_cofins() {
        return cst_cofins;
    }

    public void setCst_cofins(String cst_cofins) {
        this.cst_cofins = cst_cofins;
    }

    public BigDecimal getBc_cofins() {
        return bc_cofins;
    }

    public void setBc_cofins(BigDecimal bc_cofins) {
        this.bc_cofins = bc_cofins;
    }

    public BigDecimal getAliq_cofins() {
        return aliq_cofins;
    }

    public void setAliq_cofins(BigDecimal aliq_cofins) {
        this.aliq_cofins = aliq_cofins;
    }

    public BigDecimal getV_cofins() {
        return v_cofins;
    }

    public void setV_cofins(BigDecimal v_cofins) {
        this.v_cofins = v_cofins;
    }

    public BigDecimal getQuantidade_estoque_movimentada() {
        return quantidade_estoque_movimentada;
    }

    public void setQuantidade_estoque_movimentada(BigDecimal quantidade_estoque_movimentada) {
        this.quantidade_estoque_movimentada = quantidade_estoque_movimentada;
    }

    public Integer getId_bem() {
        return id_bem;
    }

    /**
     * Like every setter here, it replaces the reference with no effect on any other field.
     */
    public void setId_bem(Integer id_bem) {
        this.id_bem = id_bem;
    }
}
