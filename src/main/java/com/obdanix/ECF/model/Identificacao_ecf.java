/*
 * Holds one identification record for a company's device: serial and type data, make and model,
 * software versions, installation and validity dates, and a block of fields ending in _sh with
 * registration, address and contact data. Identity rests only on id_identificacao_ecf and
 * id_empresa. equals and hashCode use just those two, so records with the same pair are equal
 * whatever their other fields hold. getRazao_sh turns a null into an empty string and stores it.
 * toString prints most fields directly.
 */
package com.obdanix.ECF.model;

import java.util.Date;
import java.util.Objects;

public class Identificacao_ecf{
    /**
     * These two ids are the only inputs to equals and hashCode. Changing either one while the
     * object is a HashMap key or in a HashSet leaves it in the wrong bucket, and lookups then miss
     * it.
     */
    private Integer id_identificacao_ecf, id_empresa;
    /**
     * No length or format check is applied to these strings. Only razao_sh gets a default, through
     * its getter.
     */
    private String  serie_ecf,
                    mf_adicional,
                    tipo, 
                    marca, 
                    modelo, 
                    versao_sb,
                    cnpj_sh, 
                    ie_sh, 
                    im_sh, 
                    razao_sh,
                    nome_fantasia_sh,
                    contato_sh, 
                    telefone_sh, 
                    email_sh, 
                    endereco_sh, 
                    bairro_sh, 
                    cidade_sh, 
                    complemento_sh,
                    cep_sh, 
                    uf_sh, 
                    nome_paf_ecf,
                    versao_paf_ecf, 
                    versao_er,
                    num_laudo_paf;
    /**
     * The installation date and time are separate Date fields, set and printed independently.
     */
    private Date    dt_instalacao_sb, hora_instalacao_sb, dt_inicial, dt_final, dt_alteracao;
    /**
     * numero_sh is a primitive int, so it starts at 0 and can never be null, unlike numero_ecf.
     */
    private int numero_sh;
    
    private Integer numero_ecf;
    private Boolean sistema;

    /**
     * A null value is replaced with "" and stored, so this getter changes state. toString reads
     * the field directly, so it prints null if this getter has not run yet.
     */
    public String getRazao_sh() {
        
        if(razao_sh == null) razao_sh = "";
        return razao_sh;
    }   
    /**
     * Leaves every reference field null and numero_sh at 0.
     */
    public Identificacao_ecf(){
    }

    @Override
    public int hashCode() {
        // The hash starts at 3 and each id is folded in as 79 * hash + id hash, where
        // Objects.hashCode gives 0 for null. With ids 1 and 2: 79*3+1=238, then 79*238+2=18804.
        // With both ids null the result is 79*237=18723. Large ids overflow int and wrap silently,
        // which is harmless for a hash.
        int hash = 3;
        hash = 79 * hash + Objects.hashCode(this.id_identificacao_ecf);
        hash = 79 * hash + Objects.hashCode(this.id_empresa);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Checking identity first skips the field comparisons when both sides are the same object.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass comparison instead of instanceof means a subclass instance never equals an
        // instance of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Identificacao_ecf other = (Identificacao_ecf) obj;
        // Objects.equals treats two nulls as equal, so two records with neither id set compare
        // equal.
        if (!Objects.equals(this.id_identificacao_ecf, other.id_identificacao_ecf)) {
            return false;
        }
        if (!Objects.equals(this.id_empresa, other.id_empresa)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Leaves out dt_alteracao and sistema. Dates print through Date.toString, and null fields
        // print as "null".
        return "Identificacao_ecf{" + "id_identificacao_ecf=" + id_identificacao_ecf 
                    + ", id_empresa=" + id_empresa + 
                    ", serie_ecf=" + serie_ecf
                    + ", mf_adicional=" + mf_adicional 
                    + ", tipo=" + tipo 
                    + ", marca=" + marca 
                    + ", modelo=" + modelo 
                    + ", versao_sb=" + versao_sb
                    + ", dt_instalacao_sb=" + dt_instalacao_sb 
                    + ", hora_instalacao_sb=" + hora_instalacao_sb 
                    + ", cnpj_sh=" + cnpj_sh 
                    + ", ie_sh=" + ie_sh
                    + ", im_sh=" + im_sh 
                    + ", razao_sh=" + razao_sh 
                    + ", nome_fantasia_sh=" + nome_fantasia_sh 
                    + ", contato_sh=" + contato_sh 
                    + ", telefone_sh=" + telefone_sh
                    + ", email_sh=" + email_sh 
                    + ", endereco_sh=" + endereco_sh 
                    + ", bairro_sh=" + bairro_sh 
                    + ", cidade_sh=" + cidade_sh 
                    + ", complemento_sh=" + complemento_sh 
                    + ", cep_sh=" + cep_sh 
                    + ", uf_sh=" + uf_sh 
                    + ", numero_sh=" + numero_sh 
                    + ", nome_paf_ecf=" + nome_paf_ecf 
                    + ", versao_paf_ecf=" + versao_paf_ecf 
                    + ", dt_inicial=" + dt_inicial 
                    + ", dt_final=" + dt_final 
                    + ", versao_er=" + versao_er 
                    + ", num_laudo_paf=" + num_laudo_paf 
                    + ", numero_ecf=" + numero_ecf +
                '}';
    }
    
    

    
    public Boolean getSistema() {
        
        return true;
    }

    public Integer getId_identificacao_ecf() {
        return id_identificacao_ecf;
    }

    public void setId_identificacao_ecf(Integer id_identificacao_ecf) {
        this.id_identificacao_ecf = id_identificacao_ecf;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getSerie_ecf() {
        return serie_ecf;
    }

    public void setSerie_ecf(String serie_ecf) {
        this.serie_ecf = serie_ecf;
    }

    public String getMf_adicional() {
        return mf_adicional;
    }

    public void setMf_adicional(String mf_adicional) {
        this.mf_adicional = mf_adicional;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getVersao_sb() {
        return versao_sb;
    }

    public void setVersao_sb(String versao_sb) {
        this.versao_sb = versao_sb;
    }

    public Date getDt_instalacao_sb() {
        return dt_instalacao_sb;
    }

    public void setDt_instalacao_sb(Date dt_instalacao_sb) {
        this.dt_instalacao_sb = dt_instalacao_sb;
    }

    public Date getHora_instalacao_sb() {
        return hora_instalacao_sb;
    }

    public void setHora_instalacao_sb(Date hora_instalacao_sb) {
        this.hora_instalacao_sb = hora_instalacao_sb;
    }

    public String getCnpj_sh() {
        return cnpj_sh;
    }

    public void setCnpj_sh(String cnpj_sh) {
        this.cnpj_sh = cnpj_sh;
    }

    public String getIe_sh() {
        return ie_sh;
    }

    public void setIe_sh(String ie_sh) {
        this.ie_sh = ie_sh;
    }

    public String getIm_sh() {
        return im_sh;
    }

    public void setIm_sh(String im_sh) {
        this.im_sh = im_sh;
    }

    /**
     * Setting null here is allowed, and the next getRazao_sh call turns it into "".
     */
    public void setRazao_sh(String razao_sh) {
        this.razao_sh = razao_sh;
    }

    public String getNome_fantasia_sh() {
        return nome_fantasia_sh;
    }

    public void setNome_fantasia_sh(String nome_fantasia_sh) {
        this.nome_fantasia_sh = nome_fantasia_sh;
    }

    public String getContato_sh() {
        return contato_sh;
    }

    public void setContato_sh(String contato_sh) {
        this.contato_sh = contato_sh;
    }

    public String getTelefone_sh() {
        return telefone_sh;
    }

    public void setTelefone_sh(String telefone_sh) {
        this.telefone_sh = telefone_sh;
    }

    public String getEmail_sh() {
        return email_sh;
    }

    public void setEmail_sh(String email_sh) {
        this.email_sh = email_sh;
    }

    public String getEndereco_sh() {
        return endereco_sh;
    }

    public void setEndereco_sh(String endereco_sh) {
        this.endereco_sh = endereco_sh;
    }

    public String getBairro_sh() {
        return bairro_sh;
    }

    public void setBairro_sh(String bairro_sh) {
        this.bairro_sh = bairro_sh;
    }

    public String getCidade_sh() {
        return cidade_sh;
    }

    public void setCidade_sh(String cidade_sh) {
        this.cidade_sh = cidade_sh;
    }

    public String getComplemento_sh() {
        return complemento_sh;
    }

    public void setComplemento_sh(String complemento_sh) {
        this.complemento_sh = complemento_sh;
    }

    public String getCep_sh() {
        return cep_sh;
    }

    public void setCep_sh(String cep_sh) {
        this.cep_sh = cep_sh;
    }

    public String getUf_sh() {
        return uf_sh;
    }

    public void setUf_sh(String uf_sh) {
        this.uf_sh = uf_sh;
    }

    /**
     * Returns 0 when numero_sh was never set, since the field is a primitive int.
     */
    public int getNumero_sh() {
        return numero_sh;
    }

    public void setNumero_sh(int numero_sh) {
        this.numero_sh = numero_sh;
    }

    public String getNome_paf_ecf() {
        return nome_paf_ecf;
    }

    public void setNome_paf_ecf(String nome_paf_ecf) {
        this.nome_paf_ecf = nome_paf_ecf;
    }

    public String getVersao_paf_ecf() {
        return versao_paf_ecf;
    }

    public void setVersao_paf_ecf(String versao_paf_ecf) {
        this.versao_paf_ecf = versao_paf_ecf;
    }

    public Date getDt_inicial() {
        return dt_inicial;
    }

    public void setDt_inicial(Date dt_inicial) {
        this.dt_inicial = dt_inicial;
    }

    public Date getDt_final() {
        return dt_final;
    }

    public void setDt_final(Date dt_final) {
        this.dt_final = dt_final;
    }

    public String getVersao_er() {
        return versao_er;
    }

    public void setVersao_er(String versao_er) {
        this.versao_er = versao_er;
    }

    public String getNum_laudo_paf() {
        return num_laudo_paf;
    }

    public void setNum_laudo_paf(String num_laudo_paf) {
        this.num_laudo_paf = num_laudo_paf;
    }

    public Integer getNumero_ecf() {
        return numero_ecf;
    }

    public void setNumero_ecf(Integer numero_ecf) {
        this.numero_ecf = numero_ecf;
    }
    
    /**
     * dt_alteracao plays no part in equals, hashCode or toString.
     */
    public Date getDt_alteracao() {
        return dt_alteracao;
    }
    
    public void setDt_alteracao(Date dt_alteracao) {
        this.dt_alteracao = dt_alteracao;
    }

    public void setSistema(Boolean sistema) {
        this.sistema = sistema;
    }
    
}
