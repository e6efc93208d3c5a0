/*
 * Holds the values of one Nota_saida record in private fields, each read and written through its
 * own get/set pair with no validation, conversion or link between fields. Each setter stores its
 * argument as given, null included, and each getter returns the stored reference. Objects are
 * built only through the no-argument constructor. No call order is required: a value read before
 * it is set is simply the default. Defaults come from two places: two BigDecimal fields are zeroed
 * where they are declared and the constructor zeroes ten more, while every other field starts
 * null.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Defines no equals, hashCode or toString of its own, so two instances holding identical values
 * are still unequal under equals and print as the default Object string.
 */
public class Nota_saida {
    /**
     * Integer rather than int, so a new instance reports null here until set, which lets callers
     * tell an unassigned id apart from an id of zero.
     */
    private Integer id_nota_saida;

    // Always true, regardless of what setSistema stored.
    public Boolean getSistema() {
        return true;
    }
    /**
     * Like every Integer field in the class, this starts null; unboxing it into an int before it
     * is set throws NullPointerException.
     */
    private Integer id_empresa;
    private Integer id_usuario;
    private Integer id_forma_quitacao;
    private Integer id_cliente;
    private Integer id_prazo_quitacao;
    private String xml;
    private String tipo;
    /**
     * Kept as text rather than a number, so a value such as "001" keeps its leading zeros when
     * stored and read back.
     */
    private String numero;
    private String serie;
    private String chave_acesso;
    /**
     * Held apart from chave_acesso; neither setter touches the other field, so keeping the two
     * consistent is left to callers.
     */
    private String chave_acesso2;
    /**
     * Zeroed at its declaration, before the constructor body runs. The constructor does not set it
     * again, so this initializer is its only default, and the same holds for valor_icms two lines
     * below.
     */
    private BigDecimal base_calculo_icms = BigDecimal.ZERO;
    private BigDecimal base_calculo_icms_st;
    private BigDecimal valor_icms = BigDecimal.ZERO;
    private BigDecimal valor_icms_st;
    private BigDecimal valor_imp_importacao;
    private BigDecimal valor_total_produtos;
    /**
     * Starts at zero through the constructor, while the separate frete field declared further down
     * has no default and starts null. Setting either one leaves the other unchanged.
     */
    private BigDecimal valor_frete;
    private BigDecimal valor_seguro;
    private BigDecimal desconto;
    private BigDecimal outras_despesas;
    private BigDecimal valor_total_ipi;
    private BigDecimal valor_total_nota;
    /**
     * Not zeroed by the constructor, unlike the amounts around it. On a new instance
     * getValor_total_produtos().add(getAcrescimo()) throws NullPointerException, because add
     * rejects a null argument.
     */
    private BigDecimal acrescimo;
    private String informacoes_complementares;
    private String chave_acesso_devolucao;
    private String motivo_cancelamento;
    private String situacao;
    private String lote;
    private String protocolo_autorizacao;
    /**
     * java.util.Date is mutable, and these date fields pass the reference straight through both
     * accessors. Changing a Date after handing it to a setter, or after reading it back, changes
     * the value this object holds.
     */
    private Date data_autorizacao;
    private Date dt_tentativa_emissao;
    private Date dt_cancelamento;
    private Date dt_emissao;
    private Date dt_saida;
    private Date dt_digitacao;
    private Date data_contigencia;
    private String recibo_autorizacao;
    private String motivo_nao_tranmissao;
    private String protocolo_cancelamento;
    private Integer id_transportadora;
    private String modalidade_frete;
    private Integer id_cfop;
    private BigDecimal frete;
    private String placa;
    private String uf_frete;
    private String modelo;
    private BigDecimal total_pis;
    private BigDecimal total_cofins;
    private String num_pedido;
    private String forma_pagamento;
    private String tipo_emissao;
    private String finalidade;
    private String fone_cliente;
    private String motivo_contigencia;
    private String ambiente;
    private String qr_code;
    private Boolean sistema;
    private String retorno_motivo_cancelamento;
    
    /**
     * The only field in the class marked with NoGenerateSQL. Any code that scans fields for that
     * annotation will single out status, though its getter and setter behave like all the others.
     */
    @NoGenerateSQL
    private String status;
     /**
      * None of the BigDecimal fields from here to valor_total_tributos gets a default. Each reads
      * null until set, in contrast to the twelve amounts that start at zero.
      */
     private BigDecimal valor_fcp;
    private BigDecimal valor_fcp_st;
    private BigDecimal valor_fcp_st_ret;
    private BigDecimal valor_icms_uf_remet;
    private BigDecimal valor_icms_uf_dest;
    private BigDecimal valor_total_tributos;
    
    /**
     * Boolean wrapper that starts null, so if (getEntrega_diferente()) on a new instance throws
     * NullPointerException during unboxing; Boolean.TRUE.equals(getEntrega_diferente()) treats
     * unset as false.
     */
    private Boolean entrega_diferente;
    private String entrega_cpfcnpj;
    private String entrega_ie;
    private String entrega_razaonome;
    private String entrega_telefone;
    private String entrega_email;
    /**
     * Stored as text, so leading zeros and any punctuation in the value are kept exactly as set.
     */
    private String entrega_cep;
    private String entrega_logradouro;
    private String entrega_numero;
    private String entrega_complemento;
    private Integer id_bairro_entrega;
    private Integer id_cidade_entrega;
     /**
      * Held as one string. Nothing in the class splits or parses it, so any structure inside it is
      * handled wherever it is read.
      */
     private String notas_importadas;
     private Integer id_pedido_viajante;

    /**
     * Runs after the field initializers, so base_calculo_icms and valor_icms are already zero when
     * this body starts. Once it finishes, twelve of the twenty-two BigDecimal fields read as
     * BigDecimal.ZERO and the other ten read null. A new amount field that must start at zero
     * needs a line here or an initializer at its declaration.
     */
    public Nota_saida() {
        base_calculo_icms_st = BigDecimal.ZERO;
        valor_icms_st = BigDecimal.ZERO;
        valor_imp_importacao = BigDecimal.ZERO;
        valor_total_produtos = BigDecimal.ZERO;
        valor_frete = BigDecimal.ZERO;
        valor_seguro = BigDecimal.ZERO;
        desconto = BigDecimal.ZERO;
        outras_despesas = BigDecimal.ZERO;
        valor_total_ipi = BigDecimal.ZERO;
        // BigDecimal.ZERO has scale 0. On a new instance getValor_total_nota().equals(new
        // BigDecimal("0.00")) is therefore false, while compareTo returns 0, so test for zero with
        // compareTo or signum.
        valor_total_nota = BigDecimal.ZERO;
    }

    public Integer getId_nota_saida() {
        return id_nota_saida;
    }

    public void setId_nota_saida(Integer id_nota_saida) {
        this.id_nota_saida = id_nota_saida;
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

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_prazo_quitacao() {
        return id_prazo_quitacao;
    }

    public void setId_prazo_quitacao(Integer id_prazo_quitacao) {
        this.id_prazo_quitacao = id_prazo_quitacao;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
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

    public String getChave_acesso2() {
        return chave_acesso2;
    }

    public void setChave_acesso2(String chave_acesso2) {
        this.chave_acesso2 = chave_acesso2;
    }

    /**
     * BigDecimal is immutable, so handing out the stored reference lets callers read this amount
     * but not alter it; only a setter call changes it.
     */
    public BigDecimal getBase_calculo_icms() {
        return base_calculo_icms;
    }

    /**
     * Accepts null and replaces the zero default with it. No check rejects a null or negative
     * amount.
     */
    public void setBase_calculo_icms(BigDecimal base_calculo_icms) {
        this.base_calculo_icms = base_calculo_icms;
    }

    public BigDecimal getBase_calculo_icms_st() {
        return base_calculo_icms_st;
    }

    public void setBase_calculo_icms_st(BigDecimal base_calculo_icms_st) {
        this.base_calculo_icms_st = base_calculo_icms_st;
    }

    public BigDecimal getValor_icms() {
        return valor_icms;
    }

    public void setValor_icms(BigDecimal valor_icms) {
        this.valor_icms = valor_icms;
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

    /**
     * Stores the given total as is. It is not recomputed from valor_total_produtos, desconto or
     * any other amount field, so keeping it in line with them falls to the caller.
     */
    public void setValor_total_nota(BigDecimal valor_total_nota) {
        this.valor_total_nota = valor_total_nota;
    }

    public BigDecimal getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
        this.acrescimo = acrescimo;
    }

    public String getInformacoes_complementares() {
        return informacoes_complementares;
    }

    public void setInformacoes_complementares(String informacoes_complementares) {
        this.informacoes_complementares = informacoes_complementares;
    }

    public String getChave_acesso_devolucao() {
        return chave_acesso_devolucao;
    }

    public void setChave_acesso_devolucao(String chave_acesso_devolucao) {
        this.chave_acesso_devolucao = chave_acesso_devolucao;
    }

    public String getMotivo_cancelamento() {
        return motivo_cancelamento;
    }

    public void setMotivo_cancelamento(String motivo_cancelamento) {
        this.motivo_cancelamento = motivo_cancelamento;
    }

    public String getSituacao() {
        return situacao;
    }

    /**
     * Any string is accepted, including null or empty; no list of allowed values is checked here.
     */
    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getProtocolo_autorizacao() {
        return protocolo_autorizacao;
    }

    public void setProtocolo_autorizacao(String protocolo_autorizacao) {
        this.protocolo_autorizacao = protocolo_autorizacao;
    }

    public Date getData_autorizacao() {
        return data_autorizacao;
    }

    public Date getDt_tentativa_emissao() {
        return dt_tentativa_emissao;
    }

    public Date getDt_cancelamento() {
        return dt_cancelamento;
    }

    public Date getDt_emissao() {
        return dt_emissao;
    }

    public Date getDt_saida() {
        return dt_saida;
    }

    public Date getDt_digitacao() {
        return dt_digitacao;
    }

    public Date getData_contigencia() {
        return data_contigencia;
    }

    /**
     * Keeps the caller's Date object itself rather than a copy. Reusing that same instance for
     * another date afterwards also changes data_autorizacao.
     */
    public void setData_autorizacao(Date data_autorizacao) {
        this.data_autorizacao = data_autorizacao;
    }

    public void setDt_tentativa_emissao(Date dt_tentativa_emissao) {
        this.dt_tentativa_emissao = dt_tentativa_emissao;
    }

    public void setDt_cancelamento(Date dt_cancelamento) {
        this.dt_cancelamento = dt_cancelamento;
    }

    public void setDt_emissao(Date dt_emissao) {
        this.dt_emissao = dt_emissao;
    }

    public void setDt_saida(Date dt_saida) {
        this.dt_saida = dt_saida;
    }

    public void setDt_digitacao(Date dt_digitacao) {
        this.dt_digitacao = dt_digitacao;
    }

    public void setData_contigencia(Date data_contigencia) {
        this.data_contigencia = data_contigencia;
    }

    public String getRecibo_autorizacao() {
        return recibo_autorizacao;
    }

    public String getMotivo_nao_tranmissao() {
        return motivo_nao_tranmissao;
    }

    public void setRecibo_autorizacao(String recibo_autorizacao) {
        this.recibo_autorizacao = recibo_autorizacao;
    }

    public void setMotivo_nao_tranmissao(String motivo_nao_tranmissao) {
        this.motivo_nao_tranmissao = motivo_nao_tranmissao;
    }

    public String getProtocolo_cancelamento() {
        return protocolo_cancelamento;
    }

    public void setProtocolo_cancelamento(String protocolo_cancelamento) {
        this.protocolo_cancelamento = protocolo_cancelamento;
    }

    public Integer getId_transportadora() {
        return id_transportadora;
    }

    public void setId_transportadora(Integer id_transportadora) {
        this.id_transportadora = id_transportadora;
    }

    public String getModalidade_frete() {
        return modalidade_frete;
    }

    public void setModalidade_frete(String modalidade_frete) {
        this.modalidade_frete = modalidade_frete;
    }

    public Integer getId_cfop() {
        return id_cfop;
    }

    public void setId_cfop(Integer id_cfop) {
        this.id_cfop = id_cfop;
    }

    /**
     * Returns null on a new instance, whereas getValor_frete returns zero. Code that sums the two
     * must handle that difference.
     */
    public BigDecimal getFrete() {
        return frete;
    }

    public void setFrete(BigDecimal frete) {
        this.frete = frete;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getUf_frete() {
        return uf_frete;
    }

    public void setUf_frete(String uf_frete) {
        this.uf_frete = uf_frete;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public BigDecimal getTotal_pis() {
        return total_pis;
    }

    public void setTotal_pis(BigDecimal total_pis) {
        this.total_pis = total_pis;
    }

    public BigDecimal getTotal_cofins() {
        return total_cofins;
    }

    public void setTotal_cofins(BigDecimal total_cofins) {
        this.total_cofins = total_cofins;
    }

    public String getNum_pedido() {
        return num_pedido;
    }

    public void setNum_pedido(String num_pedido) {
        this.num_pedido = num_pedido;
    }

    public String getForma_pagamento() {
        return forma_pagamento;
    }

    public void setForma_pagamento(String forma_pagamento) {
        this.forma_pagamento = forma_pagamento;
    }

    public String getTipo_emissao() {
        return tipo_emissao;
    }

    public void setTipo_emissao(String tipo_emissao) {
        this.tipo_emissao = tipo_emissao;
    }

    public String getFinalidade() {
        return finalidade;
    }

    public void setFinalidade(String finalidade) {
        this.finalidade = finalidade;
    }

    public String getFone_cliente() {
        return fone_cliente;
    }

    public void setFone_cliente(String fone_cliente) {
        this.fone_cliente = fone_cliente;
    }

    public String getMotivo_contigencia() {
        return motivo_contigencia;
    }

    public void setMotivo_contigencia(String motivo_contigencia) {
        this.motivo_contigencia = motivo_contigencia;
    }

    public String getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(String ambiente) {
        this.ambiente = ambiente;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setSistema(Boolean sistema) {
        this.sistema = sistema;
    }

    public void setRetorno_motivo_cancelamento(String retorno_motivo_cancelamento) {
        this.retorno_motivo_cancelamento = retorno_motivo_cancelamento;
    }

    public String getRetorno_motivo_cancelamento() {
        return retorno_motivo_cancelamento;
    }

    /**
     * The annotation on the field does not change what is stored or returned here. The value comes
     * back exactly as setStatus left it, or null if it was never set.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public BigDecimal getValor_icms_uf_remet() {
        return valor_icms_uf_remet;
    }

    public void setValor_icms_uf_remet(BigDecimal valor_icms_uf_remet) {
        this.valor_icms_uf_remet = valor_icms_uf_remet;
    }

    public BigDecimal getValor_icms_uf_dest() {
        return valor_icms_uf_dest;
    }

    public void setValor_icms_uf_dest(BigDecimal valor_icms_uf_dest) {
        this.valor_icms_uf_dest = valor_icms_uf_dest;
    }

    public BigDecimal getValor_total_tributos() {
        return valor_total_tributos;
    }

    public void setValor_total_tributos(BigDecimal valor_total_tributos) {
        this.valor_total_tributos = valor_total_tributos;
    }

    public Boolean getEntrega_diferente() {
        return entrega_diferente;
    }

    public void setEntrega_diferente(Boolean entrega_diferente) {
        this.entrega_diferente = entrega_diferente;
    }

    public String getEntrega_cpfcnpj() {
        return entrega_cpfcnpj;
    }

    public void setEntrega_cpfcnpj(String entrega_cpfcnpj) {
        this.entrega_cpfcnpj = entrega_cpfcnpj;
    }

    public String getEntrega_ie() {
        return entrega_ie;
    }

    public void setEntrega_ie(String entrega_ie) {
        this.entrega_ie = entrega_ie;
    }

    public String getEntrega_razaonome() {
        return entrega_razaonome;
    }

    public void setEntrega_razaonome(String entrega_razaonome) {
        this.entrega_razaonome = entrega_razaonome;
    }

    public String getEntrega_telefone() {
        return entrega_telefone;
    }

    public void setEntrega_telefone(String entrega_telefone) {
        this.entrega_telefone = entrega_telefone;
    }

    public String getEntrega_email() {
        return entrega_email;
    }

    public void setEntrega_email(String entrega_email) {
        this.entrega_email = entrega_email;
    }

    public String getEntrega_cep() {
        return entrega_cep;
    }

    public void setEntrega_cep(String entrega_cep) {
        this.entrega_cep = entrega_cep;
    }

    public String getEntrega_logradouro() {
        return entrega_logradouro;
    }

    public void setEntrega_logradouro(String entrega_logradouro) {
        this.entrega_logradouro = entrega_logradouro;
    }

    public String getEntrega_numero() {
        return entrega_numero;
    }

    public void setEntrega_numero(String entrega_numero) {
        this.entrega_numero = entrega_numero;
    }

    public String getEntrega_complemento() {
        return entrega_complemento;
    }

    public void setEntrega_complemento(String entrega_complemento) {
        this.entrega_complemento = entrega_complemento;
    }

    public Integer getId_bairro_entrega() {
        return id_bairro_entrega;
    }

    /**
     * Stores only the id. Nothing ties it to id_cidade_entrega, so either may be set, changed or
     * left null on its own.
     */
    public void setId_bairro_entrega(Integer id_bairro_entrega) {
        this.id_bairro_entrega = id_bairro_entrega;
    }

    public Integer getId_cidade_entrega() {
        return id_cidade_entrega;
    }

    public void setId_cidade_entrega(Integer id_cidade_entrega) {
        this.id_cidade_entrega = id_cidade_entrega;
    }

    public String getNotas_importadas() {
        return notas_importadas;
    }

    /**
     * Stored verbatim; passing null clears the value.
     */
    public void setNotas_importadas(String notas_importadas) {
        this.notas_importadas = notas_importadas;
    }

    public Integer getId_pedido_viajante() {
        return id_pedido_viajante;
    }

    /**
     * Like the other Integer setters, this accepts null, which returns the field to its initial
     * unset state.
     */
    public void setId_pedido_viajante(Integer id_pedido_viajante) {
        this.id_pedido_viajante = id_pedido_viajante;
    }
    
    
}
