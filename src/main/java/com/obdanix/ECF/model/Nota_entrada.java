/*
 * Carries the header of an incoming note as a plain mutable bean: ids of related records, the raw
 * XML text, document numbering, dates, monetary totals, transport details and two movement flags.
 * Only the implicit no-argument constructor exists, so every field starts null. Each getter
 * returns the stored reference unchanged, and each setter replaces it without checks. There is no
 * equals or hashCode override, so two instances compare equal only when they are the same object.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Property names follow JavaBeans introspection, where a name whose first two letters are capitals
 * keeps its case. getXML, getUF and getRNTC therefore map to the properties XML, UF and RNTC,
 * matching the field names, while getAntt maps to antt.
 */
public class Nota_entrada {
    /**
     * Integer wrappers rather than int let an id be absent, but code that unboxes one of these
     * while it is null throws NullPointerException.
     */
    private Integer id_nota_entrada;
    private Integer id_empresa;
    private Integer id_usuario;
    private Integer id_forma_quitacao;
    private Integer id_fornecedor;
    private Integer id_setor;
    /**
     * Stores the whole XML as a single String, kept apart from the parsed values in the other
     * fields; none of those fields is derived from it here.
     */
    private String XML;
    private String tipo;
    /**
     * numero and serie are Strings, so leading zeros are kept and comparison is textual: "010" and
     * "10" are different values.
     */
    private String numero;
    private String serie;
    private String chave_acesso;
    /**
     * java.util.Date is mutable and the getters hand out the stored object, so changing a returned
     * date also changes this note; a caller that needs an independent value has to copy it.
     */
    private Date dt_emissao;
    private Date dt_saida;
    private Date dt_entrada;
    /**
     * Monetary values are BigDecimal, which avoids binary rounding. BigDecimal.equals also
     * compares scale, so 10.0 and 10.00 differ, while compareTo treats them as equal.
     */
    private BigDecimal base_calculo_icms;
    private BigDecimal valor_icms;
    private BigDecimal base_calculo_icms_st;
    private BigDecimal valor_icms_st; 
    private BigDecimal valor_imp_importacao;
    private BigDecimal valor_total_produtos;
    private BigDecimal valor_frete;
    private BigDecimal valor_seguro;
    private BigDecimal desconto;
    private BigDecimal outras_despesas; 
    private BigDecimal valor_total_ipi; 
    /**
     * valor_total_nota is stored as given and is not computed from the component amounts above;
     * nothing in this class checks that it matches their sum.
     */
    private BigDecimal valor_total_nota;
    private String informacoes_complementares;
    /**
     * hora_saida is a Date separate from dt_saida, so the two are set and read independently and
     * nothing here keeps them in step.
     */
    private Date hora_saida;  
    private String frete_conta;
    private Integer id_transportadora; 
    private String antt;
    private String placa_veiculo;
    private String modelo;
    private BigDecimal valor_ii;
    private BigDecimal valor_pis;
    private BigDecimal valor_cofins;
    /**
     * tota_tributos is held exactly as set and is not summed from valor_ii, valor_pis or
     * valor_cofins here.
     */
    private BigDecimal tota_tributos;
    private String status;
    /**
     * Boolean wrappers can be null, meaning not set. if (nota.getMovimenta_estoque()) throws
     * NullPointerException on an unset flag, whereas
     * Boolean.TRUE.equals(nota.getMovimenta_estoque()) yields false.
     */
    private Boolean movimenta_estoque;
    private Boolean movimenta_financeiro;
    private String RNTC;
    private String UF;
    /**
     * id_plano_contas, like the other id_ fields, holds only a number; no reference to the linked
     * object is kept.
     */
    private Integer id_plano_contas;

    public Integer getId_nota_entrada() {
        return id_nota_entrada;
    }

    /**
     * Setters accept null, which clears the value. No field is checked for range or sign, so
     * negative amounts or ids are stored as given.
     */
    public void setId_nota_entrada(Integer id_nota_entrada) {
        this.id_nota_entrada = id_nota_entrada;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_forma_quitacao() {
        return id_forma_quitacao;
    }

    public void setId_forma_quitacao(Integer id_forma_quitacao) {
        this.id_forma_quitacao = id_forma_quitacao;
    }

    public Integer getId_fornecedor() {
        return id_fornecedor;
    }

    public void setId_fornecedor(Integer id_fornecedor) {
        this.id_fornecedor = id_fornecedor;
    }

    public Integer getId_setor() {
        return id_setor;
    }

    public void setId_setor(Integer id_setor) {
        this.id_setor = id_setor;
    }

    /**
     * Returns the exact stored String, so an unset XML stays null rather than becoming empty.
     */
    public String getXML() {
        return XML;
    }

    public void setXML(String XML) {
        this.XML = XML;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getChave_acesso() {
        return chave_acesso;
    }

    public void setChave_acesso(String chave_acesso) {
        this.chave_acesso = chave_acesso;
    }

    public Date getDt_emissao() {
        return dt_emissao;
    }

    public void setDt_emissao(Date dt_emissao) {
        this.dt_emissao = dt_emissao;
    }

    public Date getDt_saida() {
        return dt_saida;
    }

    public void setDt_saida(Date dt_saida) {
        this.dt_saida = dt_saida;
    }

    public Date getDt_entrada() {
        return dt_entrada;
    }

    public void setDt_entrada(Date dt_entrada) {
        this.dt_entrada = dt_entrada;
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

    public BigDecimal getBase_calculo_icms_st() {
        return base_calculo_icms_st;
    }

    public void setBase_calculo_icms_st(BigDecimal base_calculo_icms_st) {
        this.base_calculo_icms_st = base_calculo_icms_st;
    }

    public BigDecimal getValor_icms_st() {
        return valor_icms_st;
    }

    public void setValor_icms_st(BigDecimal valor_icms_st) {
        this.valor_icms_st = valor_icms_st;
    }

    public BigDecimal getValor_imp_importacao() {
        return valor_imp_importacao;
    }

    public void setValor_imp_importacao(BigDecimal valor_imp_importacao) {
        this.valor_imp_importacao = valor_imp_importacao;
    }

    public BigDecimal getValor_total_produtos() {
        return valor_total_produtos;
    }

    public void setValor_total_produtos(BigDecimal valor_total_produtos) {
        this.valor_total_produtos = valor_total_produtos;
    }

    public BigDecimal getValor_frete() {
        return valor_frete;
    }

    public void setValor_frete(BigDecimal valor_frete) {
        this.valor_frete = valor_frete;
    }

    public BigDecimal getValor_seguro() {
        return valor_seguro;
    }

    public void setValor_seguro(BigDecimal valor_seguro) {
        this.valor_seguro = valor_seguro;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getOutras_despesas() {
        return outras_despesas;
    }

    public void setOutras_despesas(BigDecimal outras_despesas) {
        this.outras_despesas = outras_despesas;
    }

    public BigDecimal getValor_total_ipi() {
        return valor_total_ipi;
    }

    public void setValor_total_ipi(BigDecimal valor_total_ipi) {
        this.valor_total_ipi = valor_total_ipi;
    }

    public BigDecimal getValor_total_nota() {
        return valor_total_nota;
    }

    public void setValor_total_nota(BigDecimal valor_total_nota) {
        this.valor_total_nota = valor_total_nota;
    }

    public String getInformacoes_complementares() {
        return informacoes_complementares;
    }

    public void setInformacoes_complementares(String informacoes_complementares) {
        this.informacoes_complementares = informacoes_complementares;
    }

    public Date getHora_saida() {
        return hora_saida;
    }

    public void setHora_saida(Date hora_saida) {
        this.hora_saida = hora_saida;
    }

    public String getFrete_conta() {
        return frete_conta;
    }

    public void setFrete_conta(String frete_conta) {
        this.frete_conta = frete_conta;
    }

    public Integer getId_transportadora() {
        return id_transportadora;
    }

    public void setId_transportadora(Integer id_transportadora) {
        this.id_transportadora = id_transportadora;
    }

    public String getAntt() {
        return antt;
    }

    public void setAntt(String antt) {
        this.antt = antt;
    }

    public String getPlaca_veiculo() {
        return placa_veiculo;
    }

    public void setPlaca_veiculo(String placa_veiculo) {
        this.placa_veiculo = placa_veiculo;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public BigDecimal getValor_ii() {
        return valor_ii;
    }

    public void setValor_ii(BigDecimal valor_ii) {
        this.valor_ii = valor_ii;
    }

    public BigDecimal getValor_pis() {
        return valor_pis;
    }

    public void setValor_pis(BigDecimal valor_pis) {
        this.valor_pis = valor_pis;
    }

    public BigDecimal getValor_cofins() {
        return valor_cofins;
    }

    public void setValor_cofins(BigDecimal valor_cofins) {
        this.valor_cofins = valor_cofins;
    }

    public BigDecimal getTota_tributos() {
        return tota_tributos;
    }

    public void setTota_tributos(BigDecimal tota_tributos) {
        this.tota_tributos = tota_tributos;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getMovimenta_estoque() {
        return movimenta_estoque;
    }

    public void setMovimenta_estoque(Boolean movimenta_estoque) {
        this.movimenta_estoque = movimenta_estoque;
    }

    public Boolean getMovimenta_financeiro() {
        return movimenta_financeiro;
    }

    public void setMovimenta_financeiro(Boolean movimenta_financeiro) {
        this.movimenta_financeiro = movimenta_financeiro;
    }

    public String getRNTC() {
        return RNTC;
    }

    public void setRNTC(String RNTC) {
        this.RNTC = RNTC;
    }

    public String getUF() {
        return UF;
    }

    public void setUF(String UF) {
        this.UF = UF;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }
}
