package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Product record with one field per stored column. Several getters substitute defaults for null,
 * and some of them write that default back into the field. Once such a getter has been called, the
 * field is no longer null, and a later save or comparison sees the default instead.
 */
public class Produto {

    private Integer id_produto;
    private Integer id_empresa;
    private Integer id_grupo;
    private Integer id_subgrupo;
    private Boolean composto;
    private String descricao;
    private String descricao_pdv;
    private String cod_barra;
    private String referencia;
    private BigDecimal custo;
    private BigDecimal preco;
    private BigDecimal preco2;
    private java.util.Date dt_cadastro;
    private java.util.Date dt_alteracao;
    private BigDecimal preco_balcao;
    private BigDecimal preco_delivery;
    private BigDecimal mva_ajustado;
    private BigDecimal ajuste_credito_presumido;
    private Integer multiplicador;
    private Boolean promocao_api;
    private java.util.Date dt_alteracao_ifood;
    private java.util.Date dt_alteracao_popsales;
    private java.util.Date dt_alteracao_delivery_labs;
    private java.util.Date dt_alteracao_delivery_much;
    private String observacao;
    private Boolean inativo;
    private Integer validade;
    private Boolean desativado;
    private String tipo_item_sped;
    private BigDecimal estoque_min;
    private BigDecimal estoque_max;
    private BigDecimal estoque;
    private String codigo_balanca;
    private String ficha_tecnica;
    private Boolean composicao;
    private Boolean regra_promocao;
    private Integer id_tributo;
    private Integer id_unidade;
    private String foto;
    private String foto2;
    private String foto3;
    private String foto_mobile;
    private String sobre;
    private String tempo_producao;
    private BigDecimal custo_medio;
    private Integer id_ncm;
    private Integer id_cest;
    private String utilizacao;
    private Integer id_tributo_pis_cofins;
    private Integer id_unidade_saida;
    private String ocorrencia;
    private String impressao_destino;
    private String impressora_secundaria;
    private Boolean balanca;
    private Boolean movimenta_estoque;
    private Date dt_contagem;
    private Boolean contado;
    private BigDecimal quantidade;
    private String compiscao;
    private String evento;
    private BigDecimal fator_conversao;
    private Integer id_familia;
    private Boolean vende;
    private String tipo_pizza;
    private Boolean permite_venda_fracionada;
    private BigDecimal percentual_fracionada;
    private Integer numero_fatias;
    private Integer numero_sabores;
    private Boolean valor_incide_montagem;
    private Boolean adicional_pizza;
    private String tamanho_pizza;
    private Boolean valor_montagem_incidem;
    private String balanca_pesagem;
    private String regra_estoque;
    private Boolean incide_taxa_servico;
    private BigDecimal estoque_inicio_fisco;
    private BigDecimal tara_balanca;
    private String modo_captura_balanca;
    
    @NoGenerateSQL
    private Grupo grupo;
    
    @NoGenerateSQL
    private Subgrupo subGrupo;
    
    /**
     * Cached group description. It is overwritten by getSgrupo whenever id_grupo is set, so a
     * value passed to setSgrupo only holds while id_grupo is null.
     */
    @NoGenerateSQL
    private String Sgrupo;
    
    /**
     * Cached subgroup description. It follows the same rule as Sgrupo, keyed on id_subgrupo.
     */
    @NoGenerateSQL
    private String SsubGrupo;
    
    
    /**
     * Created once with the object and never replaced, so listeners bound to this property stay
     * attached for the life of the product.
     */
    @NoGenerateSQL
    private StringProperty nombre = new SimpleStringProperty();
    
    /**
     * Stored by setSistema, but getSistema always returns true without reading it.
     */
    private Boolean sistema;
    
    private Boolean promocional;
    private String area_utilizacao_ativo;
    private Integer incremental_promocional;
    
    private Integer id_natureza_receita;
    
    private String manual_producao;
    
    private BigDecimal percentual_fcp;
    private BigDecimal taxa_perda;
    private Boolean reclassificacao;
    
    @NoGenerateSQL
    private BigDecimal estoqueReal;
    
    private Boolean produto_integrado_api;
    private String category_api;
    
    private Boolean ativo_api;
    
    private Boolean vende_mobile;
    private BigDecimal valor_minimo;
    
    private String adicional_tamanho;
    private Boolean preco_fixo;
    private Boolean imprime;
    
    /**
     * Leaves every field null. The defaulting getters fill some of them on first read.
     */
    public Produto() {
    }

    /**
     * Sets only descricao_pdv. descricao stays null, so toString returns null for an object built
     * this way.
     */
    public Produto(String descricao_pdv) {
        this.descricao_pdv = descricao_pdv;
    }
    
    /**
     * Returns the same field as getId_produto.
     */
    public Integer getIdProduto(){
        return this.id_produto;
    }  
    /**
     * Reads id_unidade, not id_unidade_saida. Its result matches getId_unidade, not
     * getId_unidade_saida.
     */
    public Integer getIdUnidadeSaida(){
        return this.id_unidade;
    }

    /**
     * @return the cod_barra
     */
    public String getCodBarra() {
        // Returns the same field as getCod_barra.
        return cod_barra;
    }

    /**
     * @return the balanca_pesagem
     */
    public String getBalancaPesagem() {
        // Returns the same field as getBalanca_pesagem.
        return balanca_pesagem;
    }

    /**
     * @return the grupo
     */
    public Grupo getGrupo() {
        return grupo;
    }

    /**
     * @return the subGrupo
     */
    public Subgrupo getSubGrupo() {
        return subGrupo;
    }    

    /**
     * @return the validade
     */
    public Integer getValidade() {
        // A null validade reads as 0 without changing the field, so the field itself can stay
        // null.
        return validade == null ?  0: validade;
    }

    /**
     * @return the Sgrupo
     */
    public String getSgrupo() {
        // When id_grupo is set, grupo must already be set as well, because its description is read
        // without a null check. The description read here replaces any earlier Sgrupo value on
        // every call.
        if(this.id_grupo != null)
            this.Sgrupo = this.getGrupo().getDescricao();
        return Sgrupo;
    }

    /**
     * @return the vende
     */
    public Boolean getVende() {
        // A null vende reads as false, but the field stays null.
        return vende == null ? false : vende;
    }
    /**
     * @return the valor_montagem_incidem
     */
    public Boolean getValor_montagem_incidem() {
        // A null value reads as false, and the field is left untouched.
        return valor_montagem_incidem == null ? false : valor_montagem_incidem;
    }

    /**
     * @return the SsubGrupo
     */
    public String getSsubGrupo() {
        // When id_subgrupo is set, subGrupo must already be set, because its description is read
        // directly and replaces SsubGrupo on each call.
        if(this.id_subgrupo != null)
            this.SsubGrupo = this.getSubGrupo().getDescricao();
        return SsubGrupo;
    }

    /**
     * Returns descricao, not descricao_pdv, and may return null.
     */
    @Override
    public String toString() {
        return descricao;
    }
    
    /**
     * Built from the same two fields that equals compares, id_produto and id_empresa, which keeps
     * equal objects in the same hash bucket. Changing either id after the object is placed in a
     * HashSet or used as a HashMap key makes it unreachable there.
     */
    @Override
    public int hashCode() {
        // Example: with id_produto 1 and id_empresa 2, (53 * 7 + 1) gives 372, then 53 * 372 + 2
        // gives 19718.
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.id_produto);
        hash = 53 * hash + Objects.hashCode(this.id_empresa);
        return hash;
    }

    /**
     * Identity is the pair of id_produto and id_empresa, and every other field is ignored. Two
     * products whose ids are both null compare equal, so unsaved instances collide in sets.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so an instance of a subclass never equals a plain
        // Produto.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Produto other = (Produto) obj;
        // Objects.equals treats two nulls as equal and a null beside a value as different.
        if (!Objects.equals(this.id_produto, other.id_produto)) {
            return false;
        }
        if (!Objects.equals(this.id_empresa, other.id_empresa)) {
            return false;
        }
        return true;
    }  

    /**
     * Returns the live property, not a copy, so callers may bind to it or change it directly.
     */
    public StringProperty getNombre() {
        return this.nombre;
    }

    /**
     * Despite the parameter name, the argument becomes the text held by nombre, and any bound
     * listeners are notified.
     */
    public void setNombre(String id) {
        this.nombre.set(id);
    }

    /**
     * @return always true
     */
    public Boolean getSistema() {
        // The stored sistema field is never read here.
        return true;
    }


    /**
     * @return the permite_venda_fracionada
     */
    public Boolean getPermite_venda_fracionada() {
        // A null value reads as false, and the field is not changed.
        return permite_venda_fracionada == null ? false : permite_venda_fracionada;
    }

    /**
     * @return the tara_balanca
     */
    public BigDecimal getTara_balanca() {
         // On first read, a null tare is replaced in the field by zero, so the object now holds
         // zero.
         if(this.tara_balanca == null){
            this.tara_balanca = BigDecimal.ZERO;
        }     
        return tara_balanca;
    }

    /**
     * @return the modo_captura_balanca
     */
    public String getModo_captura_balanca() {
        // A null capture mode is stored as "P" on first read. An empty string is kept as is.
        if(this.modo_captura_balanca == null){
            this.modo_captura_balanca = "P";
        }   
        return modo_captura_balanca;
    }

    /**
     * @return the promocional
     */
    public Boolean getPromocional() {
        // Null is stored back as false, so later reads and saves see false.
        if(this.promocional == null){
            this.promocional = false;
        }
        return promocional;
    }

    /**
     * @return the incremental_promocional
     */
    public Integer getIncremental_promocional() {
        // Null is stored back as 0 on first read.
        if(this.incremental_promocional == null){
            this.incremental_promocional = 0;
        }
        return incremental_promocional;
    }



    /**
     * @return the preco
     */
    public BigDecimal getPreco() {
        // A null price is stored back as zero, so a product with no price reads and saves as zero.
        if(this.preco == null){
            this.preco = BigDecimal.ZERO;
        }
        return preco;
    }

    /**
     * @return the preco_balcao
     */
    public BigDecimal getPreco_balcao() {
        // A null value is stored back as -1, not zero, so an unset counter price reads as
        // negative. Example: with preco_balcao null, this returns -1 and the field now holds -1.
        if(this.preco_balcao == null){
            this.preco_balcao = BigDecimal.ONE.negate();
        }
        return preco_balcao;
    }

    /**
     * @return the preco_delivery
     */
    public BigDecimal getPreco_delivery() {
        // A null value is stored back as -1, as with preco_balcao, not zero as with preco.
        if(this.preco_delivery == null){
            this.preco_delivery = BigDecimal.ONE.negate();
        }
        return preco_delivery;
    }

    /**
     * @return the custo_medio
     */
    public BigDecimal getCusto_medio() {        
        // A null average cost is stored back as zero.
        if(this.custo_medio == null){
            this.custo_medio = BigDecimal.ZERO;
        } 
        return custo_medio;
    }

    /**
     * @return the custo
     */
    public BigDecimal getCusto() {
        // A null cost is stored back as zero.
        if(this.custo == null){
            this.custo = BigDecimal.ZERO;
        }
        return custo;
    }

    /**
     * @return the incide_taxa_servico
     */
    public Boolean getIncide_taxa_servico() {
        // Null is stored back as false.
        if(this.incide_taxa_servico == null){
            this.incide_taxa_servico = false;
        }
        return incide_taxa_servico;
    }

    /**
     * @return the impressora_secundaria
     */
    public String getImpressora_secundaria() {
        
        // Only null is replaced, by "NAO IMPRIMIR". An empty string passes through unchanged,
        // unlike in getImpressao_destino.
        if(this.impressora_secundaria == null){
            this.impressora_secundaria = "NAO IMPRIMIR";
        }
        return impressora_secundaria;
    }

    /**
     * @return the regra_promocao
     */
    public Boolean getRegra_promocao() {
        // A null value reads as false, and the field stays null.
        if (this.regra_promocao == null) {
            return false;
        } else {
            return this.regra_promocao;
        }
    }

    /**
     * @return the foto2
     */
    public String getFoto2() {
        return foto2;
    }

    /**
     * @return the foto3
     */
    public String getFoto3() {
        return foto3;
    }



    /**
     * @return the evento
     */
    public String getEvento() {
        return evento;
    }

    /**
     * @return the adicional_pizza
     */
    public Boolean getAdicional_pizza() {
        // A null value reads as false without writing to the field.
        return adicional_pizza == null ? false: adicional_pizza;
    }



    /**
     * @return the adicional_tamanho
     */
    public String getAdicional_tamanho() {
        // A null value reads as the empty string, and the field stays null.
        return adicional_tamanho == null ? "" : adicional_tamanho;
    }

    /**
     * @return the preco_fixo
     */
    public Boolean getPreco_fixo() {
        // A null value reads as false, and the field is unchanged.
        return preco_fixo == null ? false : preco_fixo;
    }

    /**
     * @return the balanca
     */
    public Boolean getBalanca() {
        // A null value reads as false, and the field is unchanged.
        return balanca == null ? false : balanca;
    }

    /**
     * @return the impressao_destino
     */
    public String getImpressao_destino() {
        // Both null and empty are replaced and stored as "Não Imprimir". This text differs in case
        // and accents from the default in getImpressora_secundaria, so code comparing the two
        // destinations must match each literal exactly.
        if(this.impressao_destino == null || this.impressao_destino.isEmpty()){
            this.impressao_destino = "Não Imprimir";
        }
        return impressao_destino;
    }

    /**
     * @return the id_produto
     */
    public Integer getId_produto() {
        return id_produto;
    }

    /**
     * @param id_produto the id_produto to set
     */
    public void setId_produto(Integer id_produto) {
        // Part of the equals and hashCode identity. Changing it on an object held in a hashed
        // collection breaks lookup.
        this.id_produto = id_produto;
    }

    /**
     * @return the id_empresa
     */
    public Integer getId_empresa() {
        return id_empresa;
    }

    /**
     * @param id_empresa the id_empresa to set
     */
    public void setId_empresa(Integer id_empresa) {
        // Part of the equals and hashCode identity, together with id_produto.
        this.id_empresa = id_empresa;
    }

    /**
     * @return the id_grupo
     */
    public Integer getId_grupo() {
        return id_grupo;
    }

    /**
     * @param id_grupo the id_grupo to set
     */
    public void setId_grupo(Integer id_grupo) {
        // Setting this makes getSgrupo read the description from grupo, so grupo should be set
        // too.
        this.id_grupo = id_grupo;
    }

    /**
     * @return the id_subgrupo
     */
    public Integer getId_subgrupo() {
        return id_subgrupo;
    }

    /**
     * @param id_subgrupo the id_subgrupo to set
     */
    public void setId_subgrupo(Integer id_subgrupo) {
        // Setting this makes getSsubGrupo read the description from subGrupo, so subGrupo should
        // be set too.
        this.id_subgrupo = id_subgrupo;
    }

    /**
     * @return the composto
     */
    public Boolean getComposto() {
        return composto;
    }

    /**
     * @param composto the composto to set
     */
    public void setComposto(Boolean composto) {
        this.composto = composto;
    }

    /**
     * @return the descricao
     */
    public String getDescricao() {
        return descricao;
    }

    /**
     * @param descricao the descricao to set
     */
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * @return the descricao_pdv
     */
    public String getDescricao_pdv() {
        return descricao_pdv;
    }

    /**
     * @param descricao_pdv the descricao_pdv to set
     */
    public void setDescricao_pdv(String descricao_pdv) {
        this.descricao_pdv = descricao_pdv;
    }

    /**
     * @return the cod_barra
     */
    public String getCod_barra() {
        return cod_barra;
    }

    /**
     * @param cod_barra the cod_barra to set
     */
    public void setCod_barra(String cod_barra) {
        this.cod_barra = cod_barra;
    }

    /**
     * @return the referencia
     */
    public String getReferencia() {
        return referencia;
    }

    /**
     * @param referencia the referencia to set
     */
    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    /**
     * @param custo the custo to set
     */
    public void setCusto(BigDecimal custo) {
        // Null is accepted here. getCusto turns it into zero on the next read.
        this.custo = custo;
    }

    /**
     * @param preco the preco to set
     */
    public void setPreco(BigDecimal preco) {
        // Null is accepted here. getPreco turns it into zero on the next read.
        this.preco = preco;
    }

    /**
     * @return the preco2
     */
    public BigDecimal getPreco2() {
        return preco2;
    }

    /**
     * @param preco2 the preco2 to set
     */
    public void setPreco2(BigDecimal preco2) {
        this.preco2 = preco2;
    }

    /**
     * @return the dt_cadastro
     */
    public java.util.Date getDt_cadastro() {
        return dt_cadastro;
    }

    /**
     * @param dt_cadastro the dt_cadastro to set
     */
    public void setDt_cadastro(java.util.Date dt_cadastro) {
        this.dt_cadastro = dt_cadastro;
    }

    /**
     * @return the dt_alteracao
     */
    public java.util.Date getDt_alteracao() {
        return dt_alteracao;
    }

    /**
     * @param dt_alteracao the dt_alteracao to set
     */
    public void setDt_alteracao(java.util.Date dt_alteracao) {
        this.dt_alteracao = dt_alteracao;
    }

    /**
     * @param preco_balcao the preco_balcao to set
     */
    public void setPreco_balcao(BigDecimal preco_balcao) {
        // Null is accepted here. getPreco_balcao turns it into -1 on the next read.
        this.preco_balcao = preco_balcao;
    }

    /**
     * @param preco_delivery the preco_delivery to set
     */
    public void setPreco_delivery(BigDecimal preco_delivery) {
        // Null is accepted here. getPreco_delivery turns it into -1 on the next read.
        this.preco_delivery = preco_delivery;
    }

    /**
     * @return the mva_ajustado
     */
    public BigDecimal getMva_ajustado() {
        return mva_ajustado;
    }

    /**
     * @param mva_ajustado the mva_ajustado to set
     */
    public void setMva_ajustado(BigDecimal mva_ajustado) {
        this.mva_ajustado = mva_ajustado;
    }

    /**
     * @return the ajuste_credito_presumido
     */
    public BigDecimal getAjuste_credito_presumido() {
        return ajuste_credito_presumido;
    }

    /**
     * @param ajuste_credito_presumido the ajuste_credito_presumido to set
     */
    public void setAjuste_credito_presumido(BigDecimal ajuste_credito_presumido) {
        this.ajuste_credito_presumido = ajuste_credito_presumido;
    }

    /**
     * @return the multiplicador
     */
    public Integer getMultiplicador() {
        return multiplicador;
    }

    /**
     * @param multiplicador the multiplicador to set
     */
    public void setMultiplicador(Integer multiplicador) {
        this.multiplicador = multiplicador;
    }

    /**
     * @return the promocao_api
     */
    public Boolean getPromocao_api() {
        return promocao_api;
    }

    /**
     * @param promocao_api the promocao_api to set
     */
    public void setPromocao_api(Boolean promocao_api) {
        this.promocao_api = promocao_api;
    }

    /**
     * @return the dt_alteracao_ifood
     */
    public java.util.Date getDt_alteracao_ifood() {
        return dt_alteracao_ifood;
    }

    /**
     * @param dt_alteracao_ifood the dt_alteracao_ifood to set
     */
    public void setDt_alteracao_ifood(java.util.Date dt_alteracao_ifood) {
        this.dt_alteracao_ifood = dt_alteracao_ifood;
    }

    /**
     * @return the dt_alteracao_popsales
     */
    public java.util.Date getDt_alteracao_popsales() {
        return dt_alteracao_popsales;
    }

    /**
     * @param dt_alteracao_popsales the dt_alteracao_popsales to set
     */
    public void setDt_alteracao_popsales(java.util.Date dt_alteracao_popsales) {
        this.dt_alteracao_popsales = dt_alteracao_popsales;
    }

    /**
     * @return the dt_alteracao_delivery_labs
     */
    public java.util.Date getDt_alteracao_delivery_labs() {
        return dt_alteracao_delivery_labs;
    }

    /**
     * @param dt_alteracao_delivery_labs the dt_alteracao_delivery_labs to set
     */
    public void setDt_alteracao_delivery_labs(java.util.Date dt_alteracao_delivery_labs) {
        this.dt_alteracao_delivery_labs = dt_alteracao_delivery_labs;
    }

    /**
     * @return the dt_alteracao_delivery_much
     */
    public java.util.Date getDt_alteracao_delivery_much() {
        return dt_alteracao_delivery_much;
    }

    /**
     * @param dt_alteracao_delivery_much the dt_alteracao_delivery_much to set
     */
    public void setDt_alteracao_delivery_much(java.util.Date dt_alteracao_delivery_much) {
        this.dt_alteracao_delivery_much = dt_alteracao_delivery_much;
    }

    /**
     * @return the observacao
     */
    public String getObservacao() {
        return observacao;
    }

    /**
     * @param observacao the observacao to set
     */
    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    /**
     * @return the inativo
     */
    public Boolean getInativo() {
        return inativo;
    }

    /**
     * @param inativo the inativo to set
     */
    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

    /**
     * @param validade the validade to set
     */
    public void setValidade(Integer validade) {
        // Null is accepted here. getValidade reports it as 0 without storing that value.
        this.validade = validade;
    }

    /**
     * @return the desativado
     */
    public Boolean getDesativado() {
        return desativado;
    }

    /**
     * @param desativado the desativado to set
     */
    public void setDesativado(Boolean desativado) {
        this.desativado = desativado;
    }

    /**
     * @return the tipo_item_sped
     */
    public String getTipo_item_sped() {
        return tipo_item_sped;
    }

    /**
     * @param tipo_item_sped the tipo_item_sped to set
     */
    public void setTipo_item_sped(String tipo_item_sped) {
        this.tipo_item_sped = tipo_item_sped;
    }

    /**
     * @return the estoque_min
     */
    public BigDecimal getEstoque_min() {
        return estoque_min;
    }

    /**
     * @param estoque_min the estoque_min to set
     */
    public void setEstoque_min(BigDecimal estoque_min) {
        this.estoque_min = estoque_min;
    }

    /**
     * @return the estoque_max
     */
    public BigDecimal getEstoque_max() {
        return estoque_max;
    }

    /**
     * @param estoque_max the estoque_max to set
     */
    public void setEstoque_max(BigDecimal estoque_max) {
        this.estoque_max = estoque_max;
    }

    /**
     * @return the estoque
     */
    public BigDecimal getEstoque() {
        return estoque;
    }

    /**
     * @param estoque the estoque to set
     */
    public void setEstoque(BigDecimal estoque) {
        this.estoque = estoque;
    }

    /**
     * @return the codigo_balanca
     */
    public String getCodigo_balanca() {
        return codigo_balanca;
    }

    /**
     * @param codigo_balanca the codigo_balanca to set
     */
    public void setCodigo_balanca(String codigo_balanca) {
        this.codigo_balanca = codigo_balanca;
    }

    /**
     * @return the ficha_tecnica
     */
    public String getFicha_tecnica() {
        return ficha_tecnica;
    }

    /**
     * @param ficha_tecnica the ficha_tecnica to set
     */
    public void setFicha_tecnica(String ficha_tecnica) {
        this.ficha_tecnica = ficha_tecnica;
    }

    /**
     * @return the composicao
     */
    public Boolean getComposicao() {
        return composicao;
    }

    /**
     * @param composicao the composicao to set
     */
    public void setComposicao(Boolean composicao) {
        this.composicao = composicao;
    }

    /**
     * @param regra_promocao the regra_promocao to set
     */
    public void setRegra_promocao(Boolean regra_promocao) {
        this.regra_promocao = regra_promocao;
    }

    /**
     * @return the id_tributo
     */
    public Integer getId_tributo() {
        return id_tributo;
    }

    /**
     * @param id_tributo the id_tributo to set
     */
    public void setId_tributo(Integer id_tributo) {
        this.id_tributo = id_tributo;
    }

    /**
     * @return the id_unidade
     */
    public Integer getId_unidade() {
        return id_unidade;
    }

    /**
     * @param id_unidade the id_unidade to set
     */
    public void setId_unidade(Integer id_unidade) {
        this.id_unidade = id_unidade;
    }

    /**
     * @return the foto
     */
    public String getFoto() {
        return foto;
    }

    /**
     * @param foto the foto to set
     */
    public void setFoto(String foto) {
        this.foto = foto;
    }

    /**
     * @param foto2 the foto2 to set
     */
    public void setFoto2(String foto2) {
        this.foto2 = foto2;
    }

    /**
     * @param foto3 the foto3 to set
     */
    public void setFoto3(String foto3) {
        this.foto3 = foto3;
    }

    /**
     * @return the foto_mobile
     */
    public String getFoto_mobile() {
        return foto_mobile;
    }

    /**
     * @param foto_mobile the foto_mobile to set
     */
    public void setFoto_mobile(String foto_mobile) {
        this.foto_mobile = foto_mobile;
    }

    /**
     * @return the sobre
     */
    public String getSobre() {
        return sobre;
    }

    /**
     * @param sobre the sobre to set
     */
    public void setSobre(String sobre) {
        this.sobre = sobre;
    }

    /**
     * @return the tempo_producao
     */
    public String getTempo_producao() {
        return tempo_producao;
    }

    /**
     * @param tempo_producao the tempo_producao to set
     */
    public void setTempo_producao(String tempo_producao) {
        this.tempo_producao = tempo_producao;
    }

    /**
     * @param custo_medio the custo_medio to set
     */
    public void setCusto_medio(BigDecimal custo_medio) {
        this.custo_medio = custo_medio;
    }

    /**
     * @return the id_ncm
     */
    public Integer getId_ncm() {
        return id_ncm;
    }

    /**
     * @param id_ncm the id_ncm to set
     */
    public void setId_ncm(Integer id_ncm) {
        this.id_ncm = id_ncm;
    }

    /**
     * @return the id_cest
     */
    public Integer getId_cest() {
        return id_cest;
    }

    /**
     * @param id_cest the id_cest to set
     */
    public void setId_cest(Integer id_cest) {
        this.id_cest = id_cest;
    }

    /**
     * @return the utilizacao
     */
    public String getUtilizacao() {
        return utilizacao;
    }

    /**
     * @param utilizacao the utilizacao to set
     */
    public void setUtilizacao(String utilizacao) {
        this.utilizacao = utilizacao;
    }

    /**
     * @return the id_tributo_pis_cofins
     */
    public Integer getId_tributo_pis_cofins() {
        return id_tributo_pis_cofins;
    }

    /**
     * @param id_tributo_pis_cofins the id_tributo_pis_cofins to set
     */
    public void setId_tributo_pis_cofins(Integer id_tributo_pis_cofins) {
        this.id_tributo_pis_cofins = id_tributo_pis_cofins;
    }

    /**
     * @return the id_unidade_saida
     */
    public Integer getId_unidade_saida() {
        return id_unidade_saida;
    }

    /**
     * @param id_unidade_saida the id_unidade_saida to set
     */
    public void setId_unidade_saida(Integer id_unidade_saida) {
        this.id_unidade_saida = id_unidade_saida;
    }

    /**
     * @return the ocorrencia
     */
    public String getOcorrencia() {
        return ocorrencia;
    }

    /**
     * @param ocorrencia the ocorrencia to set
     */
    public void setOcorrencia(String ocorrencia) {
        this.ocorrencia = ocorrencia;
    }

    /**
     * @param impressao_destino the impressao_destino to set
     */
    public void setImpressao_destino(String impressao_destino) {
        // Null or empty is accepted here. getImpressao_destino replaces either one with its
        // default text.
        this.impressao_destino = impressao_destino;
    }

    /**
     * @param impressora_secundaria the impressora_secundaria to set
     */
    public void setImpressora_secundaria(String impressora_secundaria) {
        // Null is accepted here. getImpressora_secundaria replaces it with its default text.
        this.impressora_secundaria = impressora_secundaria;
    }



    /**
     * @param balanca the balanca to set
     */
    public void setBalanca(Boolean balanca) {
        this.balanca = balanca;
    }

    /**
     * @return the movimenta_estoque
     */
    public Boolean getMovimenta_estoque() {
        return movimenta_estoque;
    }

    /**
     * @param movimenta_estoque the movimenta_estoque to set
     */
    public void setMovimenta_estoque(Boolean movimenta_estoque) {
        this.movimenta_estoque = movimenta_estoque;
    }

    /**
     * @return the dt_contagem
     */
    public Date getDt_contagem() {
        return dt_contagem;
    }

    /**
     * @param dt_contagem the dt_contagem to set
     */
    public void setDt_contagem(Date dt_contagem) {
        this.dt_contagem = dt_contagem;
    }

    /**
     * @return the contado
     */
    public Boolean getContado() {
        return contado;
    }

    /**
     * @param contado the contado to set
     */
    public void setContado(Boolean contado) {
        this.contado = contado;
    }

    /**
     * @return the quantidade
     */
    public BigDecimal getQuantidade() {
        return quantidade;
    }

    /**
     * @param quantidade the quantidade to set
     */
    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    /**
     * @return the compiscao
     */
    public String getCompiscao() {
        return compiscao;
    }

    /**
     * @param compiscao the compiscao to set
     */
    public void setCompiscao(String compiscao) {
        this.compiscao = compiscao;
    }

    /**
     * @param evento the evento to set
     */
    public void setEvento(String evento) {
        this.evento = evento;
    }

    /**
     * @return the fator_conversao
     */
    public BigDecimal getFator_conversao() {
        return fator_conversao;
    }

    /**
     * @param fator_conversao the fator_conversao to set
     */
    public void setFator_conversao(BigDecimal fator_conversao) {
        this.fator_conversao = fator_conversao;
    }

    /**
     * @return the id_familia
     */
    public Integer getId_familia() {
        return id_familia;
    }

    /**
     * @param id_familia the id_familia to set
     */
    public void setId_familia(Integer id_familia) {
        this.id_familia = id_familia;
    }

    /**
     * @param vende the vende to set
     */
    public void setVende(Boolean vende) {
        this.vende = vende;
    }

    /**
     * @return the tipo_pizza
     */
    public String getTipo_pizza() {
        return tipo_pizza;
    }

    /**
     * @param tipo_pizza the tipo_pizza to set
     */
    public void setTipo_pizza(String tipo_pizza) {
        this.tipo_pizza = tipo_pizza;
    }

    /**
     * @param permite_venda_fracionada the permite_venda_fracionada to set
     */
    public void setPermite_venda_fracionada(Boolean permite_venda_fracionada) {
        this.permite_venda_fracionada = permite_venda_fracionada;
    }

    /**
     * @return the percentual_fracionada
     */
    public BigDecimal getPercentual_fracionada() {
        return percentual_fracionada;
    }

    /**
     * @param percentual_fracionada the percentual_fracionada to set
     */
    public void setPercentual_fracionada(BigDecimal percentual_fracionada) {
        this.percentual_fracionada = percentual_fracionada;
    }

    /**
     * @return the numero_fatias
     */
    public Integer getNumero_fatias() {
        return numero_fatias;
    }

    /**
     * @param numero_fatias the numero_fatias to set
     */
    public void setNumero_fatias(Integer numero_fatias) {
        this.numero_fatias = numero_fatias;
    }

    /**
     * @return the numero_sabores
     */
    public Integer getNumero_sabores() {
        return numero_sabores;
    }

    /**
     * @param numero_sabores the numero_sabores to set
     */
    public void setNumero_sabores(Integer numero_sabores) {
        this.numero_sabores = numero_sabores;
    }

    /**
     * @return the valor_incide_montagem
     */
    public Boolean getValor_incide_montagem() {
        return valor_incide_montagem;
    }

    /**
     * @param valor_incide_montagem the valor_incide_montagem to set
     */
    public void setValor_incide_montagem(Boolean valor_incide_montagem) {
        this.valor_incide_montagem = valor_incide_montagem;
    }

    /**
     * @param adicional_pizza the adicional_pizza to set
     */
    public void setAdicional_pizza(Boolean adicional_pizza) {
        this.adicional_pizza = adicional_pizza;
    }

    /**
     * @return the tamanho_pizza
     */
    public String getTamanho_pizza() {
        return tamanho_pizza;
    }

    /**
     * @param tamanho_pizza the tamanho_pizza to set
     */
    public void setTamanho_pizza(String tamanho_pizza) {
        this.tamanho_pizza = tamanho_pizza;
    }

    /**
     * @param valor_montagem_incidem the valor_montagem_incidem to set
     */
    public void setValor_montagem_incidem(Boolean valor_montagem_incidem) {
        this.valor_montagem_incidem = valor_montagem_incidem;
    }

    /**
     * @return the balanca_pesagem
     */
    public String getBalanca_pesagem() {
        return balanca_pesagem;
    }

    /**
     * @param balanca_pesagem the balanca_pesagem to set
     */
    public void setBalanca_pesagem(String balanca_pesagem) {
        this.balanca_pesagem = balanca_pesagem;
    }

    /**
     * @return the regra_estoque
     */
    public String getRegra_estoque() {
        return regra_estoque;
    }

    /**
     * @param regra_estoque the regra_estoque to set
     */
    public void setRegra_estoque(String regra_estoque) {
        this.regra_estoque = regra_estoque;
    }

    /**
     * @param incide_taxa_servico the incide_taxa_servico to set
     */
    public void setIncide_taxa_servico(Boolean incide_taxa_servico) {
        this.incide_taxa_servico = incide_taxa_servico;
    }

    /**
     * @return the estoque_inicio_fisco
     */
    public BigDecimal getEstoque_inicio_fisco() {
        return estoque_inicio_fisco;
    }

    /**
     * @param estoque_inicio_fisco the estoque_inicio_fisco to set
     */
    public void setEstoque_inicio_fisco(BigDecimal estoque_inicio_fisco) {
        this.estoque_inicio_fisco = estoque_inicio_fisco;
    }

    /**
     * @param tara_balanca the tara_balanca to set
     */
    public void setTara_balanca(BigDecimal tara_balanca) {
        // Null is accepted here. getTara_balanca stores zero in its place on the next read.
        this.tara_balanca = tara_balanca;
    }

    /**
     * @param modo_captura_balanca the modo_captura_balanca to set
     */
    public void setModo_captura_balanca(String modo_captura_balanca) {
        // Null is accepted here. getModo_captura_balanca stores "P" in its place on the next read.
        this.modo_captura_balanca = modo_captura_balanca;
    }

    /**
     * @param grupo the grupo to set
     */
    public void setGrupo(Grupo grupo) {
        this.grupo = grupo;
    }

    /**
     * @param subGrupo the subGrupo to set
     */
    public void setSubGrupo(Subgrupo subGrupo) {
        this.subGrupo = subGrupo;
    }

    /**
     * @param Sgrupo the Sgrupo to set
     */
    public void setSgrupo(String Sgrupo) {
        // Overwritten by getSgrupo whenever id_grupo is non-null.
        this.Sgrupo = Sgrupo;
    }

    /**
     * @param SsubGrupo the SsubGrupo to set
     */
    public void setSsubGrupo(String SsubGrupo) {
        // Overwritten by getSsubGrupo whenever id_subgrupo is non-null.
        this.SsubGrupo = SsubGrupo;
    }

    /**
     * @param sistema the sistema to set
     */
    public void setSistema(Boolean sistema) {
        // Has no effect on getSistema, which always returns true.
        this.sistema = sistema;
    }

    /**
     * @param promocional the promocional to set
     */
    public void setPromocional(Boolean promocional) {
        this.promocional = promocional;
    }

    /**
     * @return the area_utilizacao_ativo
     */
    public String getArea_utilizacao_ativo() {
        return area_utilizacao_ativo;
    }

    /**
     * @param area_utilizacao_ativo the area_utilizacao_ativo to set
     */
    public void setArea_utilizacao_ativo(String area_utilizacao_ativo) {
        this.area_utilizacao_ativo = area_utilizacao_ativo;
    }

    /**
     * @param incremental_promocional the incremental_promocional to set
     */
    public void setIncremental_promocional(Integer incremental_promocional) {
        this.incremental_promocional = incremental_promocional;
    }

    /**
     * @return the id_natureza_receita
     */
    public Integer getId_natureza_receita() {
        return id_natureza_receita;
    }

    /**
     * @param id_natureza_receita the id_natureza_receita to set
     */
    public void setId_natureza_receita(Integer id_natureza_receita) {
        this.id_natureza_receita = id_natureza_receita;
    }

    /**
     * @return the manual_producao
     */
    public String getManual_producao() {
        return manual_producao;
    }

    /**
     * @param manual_producao the manual_producao to set
     */
    public void setManual_producao(String manual_producao) {
        this.manual_producao = manual_producao;
    }

    /**
     * @return the percentual_fcp
     */
    public BigDecimal getPercentual_fcp() {
        return percentual_fcp;
    }

    /**
     * @param percentual_fcp the percentual_fcp to set
     */
    public void setPercentual_fcp(BigDecimal percentual_fcp) {
        this.percentual_fcp = percentual_fcp;
    }

    /**
     * @return the taxa_perda
     */
    public BigDecimal getTaxa_perda() {
        return taxa_perda;
    }

    /**
     * @param taxa_perda the taxa_perda to set
     */
    public void setTaxa_perda(BigDecimal taxa_perda) {
        this.taxa_perda = taxa_perda;
    }

    /**
     * @return the reclassificacao
     */
    public Boolean getReclassificacao() {
        return reclassificacao;
    }

    /**
     * @param reclassificacao the reclassificacao to set
     */
    public void setReclassificacao(Boolean reclassificacao) {
        this.reclassificacao = reclassificacao;
    }

    /**
     * @return the estoqueReal
     */
    public BigDecimal getEstoqueReal() {
        return estoqueReal;
    }

    /**
     * @param estoqueReal the estoqueReal to set
     */
    public void setEstoqueReal(BigDecimal estoqueReal) {
        this.estoqueReal = estoqueReal;
    }

    /**
     * @return the produto_integrado_api
     */
    public Boolean getProduto_integrado_api() {
        return produto_integrado_api;
    }

    /**
     * @param produto_integrado_api the produto_integrado_api to set
     */
    public void setProduto_integrado_api(Boolean produto_integrado_api) {
        this.produto_integrado_api = produto_integrado_api;
    }

    /**
     * @return the category_api
     */
    public String getCategory_api() {
        return category_api;
    }

    /**
     * @param category_api the category_api to set
     */
    public void setCategory_api(String category_api) {
        this.category_api = category_api;
    }

    /**
     * @return the ativo_api
     */
    public Boolean getAtivo_api() {
        return ativo_api;
    }

    /**
     * @param ativo_api the ativo_api to set
     */
    public void setAtivo_api(Boolean ativo_api) {
        this.ativo_api = ativo_api;
    }

    /**
     * @return the vende_mobile
     */
    public Boolean getVende_mobile() {
        return vende_mobile;
    }

    /**
     * @param vende_mobile the vende_mobile to set
     */
    public void setVende_mobile(Boolean vende_mobile) {
        this.vende_mobile = vende_mobile;
    }

    /**
     * @return the valor_minimo
     */
    public BigDecimal getValor_minimo() {
        return valor_minimo;
    }

    /**
     * @param valor_minimo the valor_minimo to set
     */
    public void setValor_minimo(BigDecimal valor_minimo) {
        this.valor_minimo = valor_minimo;
    }

    /**
     * @param adicional_tamanho the adicional_tamanho to set
     */
    public void setAdicional_tamanho(String adicional_tamanho) {
        this.adicional_tamanho = adicional_tamanho;
    }

    /**
     * @param preco_fixo the preco_fixo to set
     */
    public void setPreco_fixo(Boolean preco_fixo) {
        this.preco_fixo = preco_fixo;
    }

    public Boolean getImprime() {
        // A null value reads as false, and the field is unchanged.
        return imprime == null ? false : imprime;
    }

    public void setImprime(Boolean imprime) {
        this.imprime = imprime;
    }

    /**
     * @return the id_usuario
     */
    public Integer getId_usuario() {
        return id_usuario;
    }

    /**
     * @param id_usuario the id_usuario to set
     */
    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    private Integer id_usuario;

}
