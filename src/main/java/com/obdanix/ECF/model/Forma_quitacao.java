/*
 * Holds one payment method's settings as a mutable bean: a short code in forma, a free-text
 * descricao, links to other records by id, surcharge or discount settings, flags and three plain
 * text settings. toString and getFormaComposta turn the same codes into the same fixed labels and
 * fall back to descricao for any other code. Several getters replace a null field with a default
 * and write it back, so after the first read the field holds that default for every later reader.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Forma_quitacao {

    /**
     * Ids are Integer wrappers, so an id that was never set stays null rather than reading as 0.
     */
    private Integer id_forma_quitacao, 
                    id_empresa, 
                    id_plano_contas,
                    id_conta_corrente;

    private Integer id_cliente, id_contas_despesa;

    private String forma, 
                   descricao,
                   tipo,
                   acrescimo_desconto,
                   imagem, 
                   usar,
                   atalho,
                   custom_code;

    /**
     * BigDecimal keeps the percentage's decimal digits exact, with no rounding from binary
     * floating point.
     */
    private BigDecimal percentual_acrescimo_desconto;

    /**
     * Only recebe_rapido, gerar_contas_receber and documento_fiscal get a default in their
     * getters. The getters for usado_ecf, recebe_smartpos and requer_senha return null when the
     * value was never set.
     */
    private Boolean usado_ecf,recebe_smartpos, recebe_rapido, requer_senha,
            gerar_contas_receber, documento_fiscal;

    /**
     * When unset, getTaxa_aplicativo reads this as BigDecimal.ZERO and getPrazo_aplicativo reads
     * prazo_aplicativo as 1.
     */
    private BigDecimal taxa_aplicativo;
    private Integer prazo_aplicativo;

    /**
     * These values pass through their getters and setters unchanged, with no check or default.
     */
    private String api_key_bdm, base_url_bdm, partner_email_bdm;

    @Override
    public String toString(){

        // forma must be non-null, because switching on a null String throws NullPointerException.
        // For example, "CD" falls through to the "CC" case and gives "Cartão". "C" and "CR" both
        // give "Crédito". An unknown code such as "X" returns getDescricao(), which is null if
        // descricao was never set.
        switch(forma){
            case "D":
                return "Dinheiro";
            case "CC":
            case "CD":
                return "Cartão";
            case "CH":
                return "Cheque";
            case "C":
                return "Crédito";
            case "N":
                return "Venda à Prazo";
            case "CR":
                return "Crédito";
            case "T":
                return "Ticket";
              case "V":
                return "Vale";  
            default:
                return getDescricao();
        }
    }

    /**
     * Gives the same label as toString for every code, only with the cases in a different order. A
     * code added to one switch must be added to the other, or the two will disagree.
     */
    public String getFormaComposta(){

        switch(this.forma){
            case "D":
                return "Dinheiro";
            case "C":
                return "Crédito";
            case "CH":
                return "Cheque";
            case "CR":
                return "Crédito";
            case "CC":
            case "CD":
                return "Cartão";
            case "N":
                return "Venda à Prazo";
            case "T":
                return "Ticket";
            case "V":
                return "Vale";  
            default:
                return this.getDescricao();
        }
    }

    /**
     * A null field is turned into false and stored, so this getter changes state. A later
     * setRecebe_rapido(null) makes the field null again until the next read.
     */
    public Boolean getRecebe_rapido() {
        if(this.recebe_rapido == null)
            this.recebe_rapido = false;
        return recebe_rapido;
    }

    /**
     * Zero is the default, so a caller can use the result in arithmetic without a null check.
     */
    public BigDecimal getTaxa_aplicativo() {
        if(this.taxa_aplicativo == null)
            this.taxa_aplicativo = BigDecimal.ZERO;
        return taxa_aplicativo;
    }

    /**
     * The default is 1, not 0, so an unset value reads as one.
     */
    public Integer getPrazo_aplicativo() {
        if(prazo_aplicativo == null)
            prazo_aplicativo = 1;
        return prazo_aplicativo;
    }

    /**
     * The default is false, the same as getRecebe_rapido.
     */
    public Boolean getGerar_contas_receber() {
        if(gerar_contas_receber == null)
            gerar_contas_receber = false;
        return gerar_contas_receber;
    }

    /**
     * Unlike the other Boolean getters, an unset value here reads as true.
     */
    public Boolean getDocumento_fiscal() {
        if(documento_fiscal == null){
            documento_fiscal = true;
        }
        return documento_fiscal;
    }

    public Integer getId_forma_quitacao() {
        return id_forma_quitacao;
    }

    public void setId_forma_quitacao(Integer id_forma_quitacao) {
        this.id_forma_quitacao = id_forma_quitacao;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public String getForma() {
        return forma;
    }

    public void setForma(String forma) {
        this.forma = forma;
    }

    /**
     * toString and getFormaComposta call this for any code they do not map.
     */
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getId_conta_corrente() {
        return id_conta_corrente;
    }

    public void setId_conta_corrente(Integer id_conta_corrente) {
        this.id_conta_corrente = id_conta_corrente;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getAcrescimo_desconto() {
        return acrescimo_desconto;
    }

    public void setAcrescimo_desconto(String acrescimo_desconto) {
        this.acrescimo_desconto = acrescimo_desconto;
    }

    public BigDecimal getPercentual_acrescimo_desconto() {
        return percentual_acrescimo_desconto;
    }

    public void setPercentual_acrescimo_desconto(BigDecimal percentual_acrescimo_desconto) {
        this.percentual_acrescimo_desconto = percentual_acrescimo_desconto;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getUsar() {
        return usar;
    }

    public void setUsar(String usar) {
        this.usar = usar;
    }

    public Boolean getUsado_ecf() {
        return usado_ecf;
    }

    public Boolean getRecebe_smartpos() {
        return recebe_smartpos;
    }

    public void setUsado_ecf(Boolean usado_ecf) {
        this.usado_ecf = usado_ecf;
    }

    public void setRecebe_smartpos(Boolean recebe_smartpos) {
        this.recebe_smartpos = recebe_smartpos;
    }

    public void setRecebe_rapido(Boolean recebe_rapido) {
        this.recebe_rapido = recebe_rapido;
    }

    public void setAtalho(String atalho) {
        this.atalho = atalho;
    }

    public String getAtalho() {
        return atalho;
    }

    public void setRequer_senha(Boolean requer_senha) {
        this.requer_senha = requer_senha;
    }

    public Boolean getRequer_senha() {
        return requer_senha;
    }

    public void setTaxa_aplicativo(BigDecimal taxa_aplicativo) {
        this.taxa_aplicativo = taxa_aplicativo;
    }

    public void setPrazo_aplicativo(Integer prazo_aplicativo) {
        this.prazo_aplicativo = prazo_aplicativo;
    }

    public void setGerar_contas_receber(Boolean gerar_contas_receber) {
        this.gerar_contas_receber = gerar_contas_receber;
    }

    public Integer getId_contas_despesa() {
        return id_contas_despesa;
    }

    public void setId_contas_despesa(Integer id_contas_despesa) {
        this.id_contas_despesa = id_contas_despesa;
    }

    public void setDocumento_fiscal(Boolean documento_fiscal) {
        this.documento_fiscal = documento_fiscal;
    }

    public String getCustom_code() {
        return custom_code;
    }

    public void setCustom_code(String custom_code) {
        this.custom_code = custom_code;
    }

    public String getApi_key_bdm() {
        return api_key_bdm;
    }

    public void setApi_key_bdm(String api_key_bdm) {
        this.api_key_bdm = api_key_bdm;
    }

    public String getBase_url_bdm() {
        return base_url_bdm;
    }

    public void setBase_url_bdm(String base_url_bdm) {
        this.base_url_bdm = base_url_bdm;
    }

    public String getPartner_email_bdm() {
        return partner_email_bdm;
    }

    public void setPartner_email_bdm(String partner_email_bdm) {
        this.partner_email_bdm = partner_email_bdm;
    }
    
}
