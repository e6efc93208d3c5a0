/*
 * Holds one company's settings as a mutable bean of nullable fields: identity and address data,
 * the *_contador fields, certificate and e-mail strings, NF-e and NFC-e numbering and the json_*
 * text fields, each reached through a getter and setter. Most accessors just read or write their
 * field. A few getters supply defaults: num_release, latitude and longitude store a default the
 * first time they find null, getBalcao_producao_seguro returns false without storing anything, and
 * getSistema ignores its field. Two getters reach outside the object through the static
 * SessaoController.defaultDao to fetch the city and state records for id_cidade and id_estado.
 * getEndereco joins the street fields with district, city and state names supplied by the caller
 * into one address line.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;
import com.obdanix.controller.SessaoController;

import java.util.Date;

/**
 * No field has an initializer, so every field starts as null after construction. Only the getters
 * for num_release, latitude, longitude, balcao_producao_seguro and sistema turn that null into a
 * value; every other getter returns the field exactly as stored.
 */
public class Empresa {

    private Integer id_empresa;
    private String custom_code;
    /**
     * id_estado and id_cidade are the keys passed to the enderecoDao lookups in
     * getEstadoEmpresaLogada and getCidadeEmpresaLogada. getEndereco does not read id_bairro; it
     * takes the district name as a parameter instead.
     */
    private Integer id_estado;
    private Integer id_cidade;
    private Integer id_bairro;
    private String nome_fantasia;
    private String razao_social;
    private String cnpj;
    private String ie;
    /**
     * Read through getNum_release, a null here becomes 1 and is written back, so the field stays
     * null only until the first get.
     */
    private Integer num_release;
    private String inf_adicionais;
    private String im;
    private String versao_nfe;
    private String CRT;
    private String cnae;
    private String email;
    private String telefone;
    private String tipo_empresa;
    /**
     * tipo_logradouro, logradouro and numero are the street parts that getEndereco trims and
     * joins. complemento, declared below, is not used there.
     */
    private String tipo_logradouro;
    private String logradouro;
    private String numero;
    private String complemento;
    /**
     * inativo, entrega and dados_seguros are returned by their getters as stored, null included.
     * Unboxing a null result to boolean, as in an if test, throws NullPointerException.
     */
    private Boolean inativo;
    private String cep;
    private Boolean entrega;
    private Boolean dados_seguros;
    private Boolean dados_seguros_balcao;
    /**
     * No range is enforced: setDia_encerramento stores any Integer, including null, zero or
     * negative values.
     */
    private Integer dia_encerramento;
    private String nome_contador;
    private String cpf_contador;
    private String cnpj_contador;
    private String crc_contador;
    private String telefone_contador;
    private String fax_contador;
    private String email_contador;
    private Integer id_cidade_contador;
    private Integer id_estado_contador;
    private Integer id_bairro_contador;
    private String tipo_logradouro_contador;
    private String logradouro_contador;
    private String numero_contador;
    private String cep_contador;
    private String link_service;
    /**
     * certificado is a String and is separate from the byte[] certificado_arquivo further down.
     * The two are set and read independently, and nothing in this class keeps them in step.
     */
    private String certificado;
    private String senha_certificado;
    private String cadeia_certificado;
    private String cadeia_senha;
    /**
     * ambiente and nfce_ambiente are separate String fields with their own accessors; setting one
     * leaves the other unchanged.
     */
    private String ambiente;
    private String estado_emissor;
    private String caminho_emitidas;
    /**
     * The spelling camiho_importadas is shared by the field, its getter, its setter and its label
     * in toString, so a rename has to change all of them together.
     */
    private String camiho_importadas;
    /**
     * ultima_nf is held as a String, while ultima_lote, ultima_nfce_emitida and
     * nfe_sequencia_carta_correcao are Integers. No method in this class advances any of them, so
     * callers must read the value, change it and write it back themselves.
     */
    private String ultima_nf;
    private Integer ultima_lote;
    private String faturamento;
    private Boolean emite_nfe;
    private Integer serie_nota;
    private String host_email;
    private String email_nfe;
    private String senha_email;
    /**
     * host_port is a String rather than a number; no parsing or range check happens here.
     */
    private String host_port;
    private String servico_email;
    private String logo;
    /**
     * Stored as Strings with no numeric parsing. Their getters replace null with an empty string
     * and keep it, so after one get the field reads as empty rather than null, and toString shows
     * that too.
     */
    private String latitude;
    private String longitude;
    private String perfil;
    private Integer id_cliente;
    private Boolean matriz;
    private Date dt_ultimo_backup;
    private String hash_acesso;
    private String versao;
    private String versao_anterior;
    private String licenca;
    private String md5_paf;
    @NoGenerateSQL
    private Parametro parametrosEmpresa;
    private Boolean sistema;
    private String responsavel;
    private String tipo_pessoa;
    private Integer nfe_sequencia_carta_correcao;
    private String authToken;
    /**
     * The json_* fields and configuracao_json_catraca hold raw text. This class neither parses nor
     * checks them, so malformed content surfaces only in the code that reads them.
     */
    private String json_fluxo_caixa;
    private String json_indices;
    private String configuracao_json_catraca;
    /**
     * A null here reads as false through getBalcao_producao_seguro, which, unlike getNum_release,
     * leaves the field null.
     */
    private Boolean balcao_producao_seguro;
    private String json_ifood;
    private String json_ifood2;
    private String json_delivery_labs;
    private String json_delivery_much;
    private String json_pop_sales;
    /**
     * configuracao_jimi is reached through two accessor pairs,
     * getConfiguracaoJimi/setConfiguracaoJimi and getConfiguracao_jimi/setConfiguracao_jimi, which
     * read and write this same field.
     */
    private String configuracao_jimi;
    private String json_shipay;
    private String json_shipay_dinamico;
    private String json_config_reservas;
    private String json_garcom_digital;
    private String ultima_nsu;
    /**
     * ultima_consulta_mde, like dt_ultimo_backup, is a mutable java.util.Date kept by reference.
     * Changing the Date after passing it to the setter also changes what the getter returns.
     */
    private Date ultima_consulta_mde;
    /**
     * The array is stored and returned by reference, not copied. Writing into the caller's array
     * or into the getter's result changes the bytes this object holds.
     */
    private byte[] certificado_arquivo;
    private String csc;
    private String id_token;
    /**
     * nfce_ativo and nfce_validar are Booleans that may be null. nfce_serie is a String while
     * serie_nota is an Integer, so the two series values need conversion before they can be
     * compared.
     */
    private String nfce_ambiente;
    private Boolean nfce_ativo;
    private String nfce_caminho_xml;
    private String nfce_senha;
    private String nfce_serie;
    private Boolean nfce_validar;
    private Integer ultima_nfce_emitida;
    private String nfce_tipo_emissao;
    private String json_garcom_pop;
    private String version_update;
    private String json_connect_stone;
    private String json_anota_ai;
    private String json_chamei_chegou;

    /**
     * Returns whatever setParametrosEmpresa last stored, or null if it was never called; nothing
     * loads it on demand.
     */
    public Parametro getParametrosEmpresa() {
        return parametrosEmpresa;
    }

    /**
     * Returns true in every case. The value passed to setSistema is not read here, so setting
     * sistema to false has no effect on this result.
     */
    public Boolean getSistema() {
        return true;
    }

    /**
     * Lazy default: the first call on a null field stores 1 and returns it. For example, new
     * Empresa().getNum_release() gives 1, and a second call finds 1 already set. Only null is
     * replaced, so a stored 0 or negative value is returned as is.
     */
    public Integer getNum_release() {
        if (num_release == null) {
            num_release = 1;
        }
        return num_release;
    }

    /**
     * Both this getter and getConfiguracao_jimi return configuracao_jimi, so a value set through
     * either setter is seen by both getters.
     */
    public String getConfiguracaoJimi() {
        return configuracao_jimi;
    }

    /**
     * Writes the same field as setConfiguracao_jimi, so whichever of the two setters runs last
     * wins.
     */
    public void setConfiguracaoJimi(String configuracaoJimi) {
        this.configuracao_jimi = configuracaoJimi;
    }

    /**
     * Builds one line from a fixed subset of fields, read directly rather than through the
     * getters. Latitude and longitude therefore print null until their getters have run.
     * custom_code, num_release, inf_adicionais, versao_nfe, dados_seguros_balcao, versao_anterior,
     * md5_paf and every field declared after parametrosEmpresa are left out; a new field appears
     * here only if it is added to the chain by hand.
     */
    @Override
    public String toString() {
        // String concatenation turns null fields into the text null. When parametrosEmpresa is
        // set, its own toString is called, so that object's format appears nested inside the
        // braces.
        return "Empresa{" + "id_empresa=" + id_empresa + ", id_estado=" + id_estado + ", id_cidade=" + id_cidade + ", id_bairro=" + id_bairro + ", nome_fantasia=" + nome_fantasia + ", razao_social=" + razao_social + ", cnpj=" + cnpj + ", ie=" + ie + ", im=" + im + ", CRT=" + CRT + ", cnae=" + cnae + ", email=" + email + ", telefone=" + telefone + ", tipo_empresa=" + tipo_empresa + ", tipo_logradouro=" + tipo_logradouro + ", logradouro=" + logradouro + ", numero=" + numero + ", complemento=" + complemento + ", inativo=" + inativo + ", cep=" + cep + ", entrega=" + entrega + ", dados_seguros=" + dados_seguros + ", dia_encerramento=" + dia_encerramento + ", nome_contador=" + nome_contador + ", cpf_contador=" + cpf_contador + ", cnpj_contador=" + cnpj_contador + ", crc_contador=" + crc_contador + ", telefone_contador=" + telefone_contador + ", fax_contador=" + fax_contador + ", email_contador=" + email_contador + ", id_cidade_contador=" + id_cidade_contador + ", id_estado_contador=" + id_estado_contador + ", id_bairro_contador=" + id_bairro_contador + ", tipo_logradouro_contador=" + tipo_logradouro_contador + ", logradouro_contador=" + logradouro_contador + ", numero_contador=" + numero_contador + ", cep_contador=" + cep_contador + ", link_service=" + link_service + ", certificado=" + certificado + ", senha_certificado=" + senha_certificado + ", cadeia_certificado=" + cadeia_certificado + ", cadeia_senha=" + cadeia_senha + ", ambiente=" + ambiente + ", estado_emissor=" + estado_emissor + ", caminho_emitidas=" + caminho_emitidas + ", camiho_importadas=" + camiho_importadas + ", ultima_nf=" + ultima_nf + ", ultima_lote=" + ultima_lote + ", faturamento=" + faturamento + ", emite_nfe=" + emite_nfe + ", serie_nota=" + serie_nota + ", host_email=" + host_email + ", email_nfe=" + email_nfe + ", senha_email=" + senha_email + ", host_port=" + host_port + ", servico_email=" + servico_email + ", logo=" + logo + ", latitude=" + latitude + ", longitude=" + longitude + ", perfil=" + perfil + ", id_cliente=" + id_cliente + ", matriz=" + matriz + ", dt_ultimo_backup=" + dt_ultimo_backup + ", hash_acesso=" + hash_acesso + ", versao=" + versao + ", licenca=" + licenca + ", parametrosEmpresa=" + parametrosEmpresa + '}';
    }

    public String getComplemento() {
        return complemento;
    }

    /**
     * Unlike most getters, this one changes state: a null latitude is replaced by an empty string
     * and stored, so the caller never receives null.
     */
    public String getLatitude() {

        // Only null is replaced; a string of spaces is returned untouched.
        if (latitude == null) {
            latitude = "";
        }

        return latitude;
    }

    /**
     * Same lazy default as getLatitude, applied to longitude: null becomes an empty string and
     * stays stored.
     */
    public String getLongitude() {

        if (longitude == null) {
            longitude = "";
        }

        return longitude;
    }

    /**
     * Treats a null flag as false without writing it back, so the field stays null and every later
     * call repeats this check. A stored true or false is returned unchanged.
     */
    public Boolean getBalcao_producao_seguro() {
        if (this.balcao_producao_seguro == null) {
            return false;
        }
        return balcao_producao_seguro;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
        return;
    }

    public String getCustom_code() {
        return custom_code;
    }

    public void setCustom_code(String custom_code) {
        this.custom_code = custom_code;
        return;
    }

    public Integer getId_estado() {
        return id_estado;
    }

    public void setId_estado(Integer id_estado) {
        this.id_estado = id_estado;
        return;
    }

    public Integer getId_cidade() {
        return id_cidade;
    }

    public void setId_cidade(Integer id_cidade) {
        this.id_cidade = id_cidade;
        return;
    }

    public Integer getId_bairro() {
        return id_bairro;
    }

    public void setId_bairro(Integer id_bairro) {
        this.id_bairro = id_bairro;
        return;
    }

    public String getNome_fantasia() {
        return nome_fantasia;
    }

    public void setNome_fantasia(String nome_fantasia) {
        this.nome_fantasia = nome_fantasia;
        return;
    }

    public String getRazao_social() {
        return razao_social;
    }

    public void setRazao_social(String razao_social) {
        this.razao_social = razao_social;
        return;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
        return;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
        return;
    }

    /**
     * Accepts null. The next getNum_release then writes 1 back, so null can never be read through
     * the getter.
     */
    public void setNum_release(Integer num_release) {
        this.num_release = num_release;
    }

    public String getInf_adicionais() {
        return inf_adicionais;
    }

    public void setInf_adicionais(String inf_adicionais) {
        this.inf_adicionais = inf_adicionais;
        return;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
        return;
    }

    public String getVersao_nfe() {
        return versao_nfe;
    }

    public void setVersao_nfe(String versao_nfe) {
        this.versao_nfe = versao_nfe;
        return;
    }

    public String getCRT() {
        return CRT;
    }

    public void setCRT(String CRT) {
        this.CRT = CRT;
        return;
    }

    public String getCnae() {
        return cnae;
    }

    public void setCnae(String cnae) {
        this.cnae = cnae;
        return;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        return;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
        return;
    }

    public String getTipo_empresa() {
        return tipo_empresa;
    }

    public void setTipo_empresa(String tipo_empresa) {
        this.tipo_empresa = tipo_empresa;
        return;
    }

    public String getTipo_logradouro() {
        return tipo_logradouro;
    }

    public void setTipo_logradouro(String tipo_logradouro) {
        this.tipo_logradouro = tipo_logradouro;
        return;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
        return;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
        return;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
        return;
    }

    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
        return;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
        return;
    }

    public Boolean getEntrega() {
        return entrega;
    }

    public void setEntrega(Boolean entrega) {
        this.entrega = entrega;
        return;
    }

    public Boolean getDados_seguros() {
        return dados_seguros;
    }

    public void setDados_seguros(Boolean dados_seguros) {
        this.dados_seguros = dados_seguros;
        return;
    }

    public Boolean getDados_seguros_balcao() {
        return dados_seguros_balcao;
    }

    public void setDados_seguros_balcao(Boolean dados_seguros_balcao) {
        this.dados_seguros_balcao = dados_seguros_balcao;
        return;
    }

    public Integer getDia_encerramento() {
        return dia_encerramento;
    }

    public void setDia_encerramento(Integer dia_encerramento) {
        this.dia_encerramento = dia_encerramento;
        return;
    }

    public String getNome_contador() {
        return nome_contador;
    }

    public void setNome_contador(String nome_contador) {
        this.nome_contador = nome_contador;
        return;
    }

    public String getCpf_contador() {
        return cpf_contador;
    }

    public void setCpf_contador(String cpf_contador) {
        this.cpf_contador = cpf_contador;
        return;
    }

    public String getCnpj_contador() {
        return cnpj_contador;
    }

    public void setCnpj_contador(String cnpj_contador) {
        this.cnpj_contador = cnpj_contador;
        return;
    }

    public String getCrc_contador() {
        return crc_contador;
    }

    public void setCrc_contador(String crc_contador) {
        this.crc_contador = crc_contador;
        return;
    }

    public String getTelefone_contador() {
        return telefone_contador;
    }

    public void setTelefone_contador(String telefone_contador) {
        this.telefone_contador = telefone_contador;
        return;
    }

    public String getFax_contador() {
        return fax_contador;
    }

    public void setFax_contador(String fax_contador) {
        this.fax_contador = fax_contador;
        return;
    }

    public String getEmail_contador() {
        return email_contador;
    }

    public void setEmail_contador(String email_contador) {
        this.email_contador = email_contador;
        return;
    }

    public Integer getId_cidade_contador() {
        return id_cidade_contador;
    }

    public void setId_cidade_contador(Integer id_cidade_contador) {
        this.id_cidade_contador = id_cidade_contador;
        return;
    }

    public Integer getId_estado_contador() {
        return id_estado_contador;
    }

    public void setId_estado_contador(Integer id_estado_contador) {
        this.id_estado_contador = id_estado_contador;
        return;
    }

    public Integer getId_bairro_contador() {
        return id_bairro_contador;
    }

    public void setId_bairro_contador(Integer id_bairro_contador) {
        this.id_bairro_contador = id_bairro_contador;
        return;
    }

    public String getTipo_logradouro_contador() {
        return tipo_logradouro_contador;
    }

    public void setTipo_logradouro_contador(String tipo_logradouro_contador) {
        this.tipo_logradouro_contador = tipo_logradouro_contador;
        return;
    }

    public String getLogradouro_contador() {
        return logradouro_contador;
    }

    public void setLogradouro_contador(String logradouro_contador) {
        this.logradouro_contador = logradouro_contador;
        return;
    }

    public String getNumero_contador() {
        return numero_contador;
    }

    public void setNumero_contador(String numero_contador) {
        this.numero_contador = numero_contador;
        return;
    }

    public String getCep_contador() {
        return cep_contador;
    }

    public void setCep_contador(String cep_contador) {
        this.cep_contador = cep_contador;
        return;
    }

    public String getLink_service() {
        return link_service;
    }

    public void setLink_service(String link_service) {
        this.link_service = link_service;
        return;
    }

    public String getCertificado() {
        return certificado;
    }

    public void setCertificado(String certificado) {
        this.certificado = certificado;
        return;
    }

    public String getSenha_certificado() {
        return senha_certificado;
    }

    public void setSenha_certificado(String senha_certificado) {
        this.senha_certificado = senha_certificado;
        return;
    }

    public String getCadeia_certificado() {
        return cadeia_certificado;
    }

    public void setCadeia_certificado(String cadeia_certificado) {
        this.cadeia_certificado = cadeia_certificado;
        return;
    }

    public String getCadeia_senha() {
        return cadeia_senha;
    }

    public void setCadeia_senha(String cadeia_senha) {
        this.cadeia_senha = cadeia_senha;
        return;
    }

    public String getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(String ambiente) {
        this.ambiente = ambiente;
        return;
    }

    public String getEstado_emissor() {
        return estado_emissor;
    }

    public void setEstado_emissor(String estado_emissor) {
        this.estado_emissor = estado_emissor;
        return;
    }

    public String getCaminho_emitidas() {
        return caminho_emitidas;
    }

    public void setCaminho_emitidas(String caminho_emitidas) {
        this.caminho_emitidas = caminho_emitidas;
        return;
    }

    public String getCamiho_importadas() {
        return camiho_importadas;
    }

    public void setCamiho_importadas(String camiho_importadas) {
        this.camiho_importadas = camiho_importadas;
        return;
    }

    public String getUltima_nf() {
        return ultima_nf;
    }

    public void setUltima_nf(String ultima_nf) {
        this.ultima_nf = ultima_nf;
        return;
    }

    public Integer getUltima_lote() {
        return ultima_lote;
    }

    public void setUltima_lote(Integer ultima_lote) {
        this.ultima_lote = ultima_lote;
        return;
    }

    public String getFaturamento() {
        return faturamento;
    }

    public void setFaturamento(String faturamento) {
        this.faturamento = faturamento;
        return;
    }

    /**
     * No default is applied: this returns null when never set, and a caller testing it with if or
     * ! unboxes null and gets NullPointerException.
     */
    public Boolean getEmite_nfe() {
        return emite_nfe;
    }

    public void setEmite_nfe(Boolean emite_nfe) {
        this.emite_nfe = emite_nfe;
        return;
    }

    public Integer getSerie_nota() {
        return serie_nota;
    }

    public void setSerie_nota(Integer serie_nota) {
        this.serie_nota = serie_nota;
        return;
    }

    public String getHost_email() {
        return host_email;
    }

    public void setHost_email(String host_email) {
        this.host_email = host_email;
        return;
    }

    public String getEmail_nfe() {
        return email_nfe;
    }

    public void setEmail_nfe(String email_nfe) {
        this.email_nfe = email_nfe;
        return;
    }

    public String getSenha_email() {
        return senha_email;
    }

    public void setSenha_email(String senha_email) {
        this.senha_email = senha_email;
        return;
    }

    public String getHost_port() {
        return host_port;
    }

    public void setHost_port(String host_port) {
        this.host_port = host_port;
        return;
    }

    public String getServico_email() {
        return servico_email;
    }

    public void setServico_email(String servico_email) {
        this.servico_email = servico_email;
        return;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
        return;
    }

    /**
     * Stores null as given; the empty-string default appears only once getLatitude is called.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Same as setLatitude: a null stays in the field until getLongitude replaces it.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPerfil() {
        return perfil;
    }

    public void setPerfil(String perfil) {
        this.perfil = perfil;
        return;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
        return;
    }

    public Boolean getMatriz() {
        return matriz;
    }

    public void setMatriz(Boolean matriz) {
        this.matriz = matriz;
        return;
    }

    public Date getDt_ultimo_backup() {
        return dt_ultimo_backup;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to that Date show through
     * getDt_ultimo_backup and toString.
     */
    public void setDt_ultimo_backup(Date dt_ultimo_backup) {
        this.dt_ultimo_backup = dt_ultimo_backup;
        return;
    }

    public String getHash_acesso() {
        return hash_acesso;
    }

    public void setHash_acesso(String hash_acesso) {
        this.hash_acesso = hash_acesso;
        return;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
        return;
    }

    public String getVersao_anterior() {
        return versao_anterior;
    }

    public void setVersao_anterior(String versao_anterior) {
        this.versao_anterior = versao_anterior;
        return;
    }

    public String getLicenca() {
        return licenca;
    }

    public void setLicenca(String licenca) {
        this.licenca = licenca;
        return;
    }

    public String getMd5_paf() {
        return md5_paf;
    }

    public void setMd5_paf(String md5_paf) {
        this.md5_paf = md5_paf;
        return;
    }

    /**
     * Stores the reference as given; this is the only way parametrosEmpresa gets a value.
     */
    public void setParametrosEmpresa(Parametro parametrosEmpresa) {
        this.parametrosEmpresa = parametrosEmpresa;
        return;
    }

    /**
     * The only place the sistema field is written. No method in this class reads it, and toString
     * does not print it.
     */
    public void setSistema(Boolean sistema) {
        this.sistema = sistema;
        return;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
        return;
    }

    public String getResponsavel() {
        return responsavel;
    }

    public void setTipo_pessoa(String tipo_pessoa) {
        this.tipo_pessoa = tipo_pessoa;
        return;
    }

    public String getTipo_pessoa() {
        return tipo_pessoa;
    }

    public void setNfe_sequencia_carta_correcao(Integer nfe_sequencia_carta_correcao) {
        this.nfe_sequencia_carta_correcao = nfe_sequencia_carta_correcao;
        return;
    }

    public Integer getNfe_sequencia_carta_correcao() {
        return nfe_sequencia_carta_correcao;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setJson_fluxo_caixa(String json_fluxo_caixa) {
        this.json_fluxo_caixa = json_fluxo_caixa;
        return;
    }

    public String getJson_fluxo_caixa() {
        return json_fluxo_caixa;
    }

    public void setJson_indices(String json_indices) {
        this.json_indices = json_indices;
        return;
    }

    public String getJson_indices() {
        return json_indices;
    }

    public void setConfiguracao_json_catraca(String configuracao_json_catraca) {
        this.configuracao_json_catraca = configuracao_json_catraca;
        return;
    }

    public String getConfiguracao_json_catraca() {
        return configuracao_json_catraca;
    }

    /**
     * Passing null is allowed, and it reads back as false through getBalcao_producao_seguro.
     */
    public void setBalcao_producao_seguro(Boolean balcao_producao_seguro) {
        this.balcao_producao_seguro = balcao_producao_seguro;
        return;
    }

    public void setJson_ifood(String json_ifood) {
        this.json_ifood = json_ifood;
    }

    public String getJson_ifood() {
        return json_ifood;
    }

    public void setJson_ifood2(String json_ifood2) {
        this.json_ifood2 = json_ifood2;
    }

    public String getJson_ifood2() {
        return json_ifood2;
    }

    public String getJson_delivery_labs() {
        return json_delivery_labs;
    }

    public void setJson_delivery_labs(String json_delivery_labs) {
        this.json_delivery_labs = json_delivery_labs;
    }

    public String getJson_delivery_much() {
        return json_delivery_much;
    }

    public void setJson_delivery_much(String json_delivery_much) {
        this.json_delivery_much = json_delivery_much;
    }

    public String getJson_pop_sales() {
        return json_pop_sales;
    }

    public void setJson_pop_sales(String json_pop_sales) {
        this.json_pop_sales = json_pop_sales;
    }

    public String getConfiguracao_jimi() {
        return configuracao_jimi;
    }

    public void setConfiguracao_jimi(String configuracao_jimi) {
        this.configuracao_jimi = configuracao_jimi;
    }

    public String getJson_shipay() {
        return json_shipay;
    }

    public String getJson_shipay_dinamico() {
        return json_shipay_dinamico;
    }

    public void setJson_shipay(String json_shipay) {
        this.json_shipay = json_shipay;
    }


    public void setJson_shipay_dinamico(String json_shipay_dinamico) {
        this.json_shipay_dinamico = json_shipay_dinamico;
    }

    public String getJson_config_reservas() {
        return json_config_reservas;
    }

    public void setJson_config_reservas(String json_config_reservas) {
        this.json_config_reservas = json_config_reservas;
    }

    public String getJson_garcom_digital() {
        return json_garcom_digital;
    }

    public void setJson_garcom_digital(String json_garcom_digital) {
        this.json_garcom_digital = json_garcom_digital;
    }

    public String getUltima_nsu() {
        return ultima_nsu;
    }

    public void setUltima_nsu(String ultima_nsu) {
        this.ultima_nsu = ultima_nsu;
    }

    public Date getUltima_consulta_mde() {
        return ultima_consulta_mde;
    }

    public void setUltima_consulta_mde(Date ultima_consulta_mde) {
        this.ultima_consulta_mde = ultima_consulta_mde;
    }

    public byte[] getCertificado_arquivo() {
        return certificado_arquivo;
    }

    public void setCertificado_arquivo(byte[] certificado_arquivo) {
        this.certificado_arquivo = certificado_arquivo;
    }

    public String getCsc() {
        return csc;
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    public String getId_token() {
        return id_token;
    }

    public void setId_token(String id_token) {
        this.id_token = id_token;
    }

    public String getNfce_ambiente() {
        return nfce_ambiente;
    }

    public void setNfce_ambiente(String nfce_ambiente) {
        this.nfce_ambiente = nfce_ambiente;
    }

    public Boolean getNfce_ativo() {
        return nfce_ativo;
    }

    public void setNfce_ativo(Boolean nfce_ativo) {
        this.nfce_ativo = nfce_ativo;
    }

    public String getNfce_caminho_xml() {
        return nfce_caminho_xml;
    }

    public void setNfce_caminho_xml(String nfce_caminho_xml) {
        this.nfce_caminho_xml = nfce_caminho_xml;
    }

    public String getNfce_senha() {
        return nfce_senha;
    }

    public void setNfce_senha(String nfce_senha) {
        this.nfce_senha = nfce_senha;
    }

    public String getNfce_serie() {
        return nfce_serie;
    }

    public void setNfce_serie(String nfce_serie) {
        this.nfce_serie = nfce_serie;
    }

    public Boolean getNfce_validar() {
        return nfce_validar;
    }

    public void setNfce_validar(Boolean nfce_validar) {
        this.nfce_validar = nfce_validar;
    }

    /**
     * Returns the Integer as stored, or null when never set. Arithmetic such as
     * getUltima_nfce_emitida() + 1 unboxes it and throws NullPointerException on null.
     */
    public Integer getUltima_nfce_emitida() {
        return ultima_nfce_emitida;
    }

    public void setUltima_nfce_emitida(Integer ultima_nfce_emitida) {
        this.ultima_nfce_emitida = ultima_nfce_emitida;
    }

    public String getNfce_tipo_emissao() {
        return nfce_tipo_emissao;
    }

    public void setNfce_tipo_emissao(String nfce_tipo_emissao) {
        this.nfce_tipo_emissao = nfce_tipo_emissao;
    }

    public String getJson_garcom_pop() {
        return json_garcom_pop;
    }

    public void setJson_garcom_pop(String json_garcom_pop) {
        this.json_garcom_pop = json_garcom_pop;
    }

    public String getVersion_update() {
        return version_update;
    }

    public void setVersion_update(String version_update) {
        this.version_update = version_update;
    }

    public String getJson_connect_stone() {
        return json_connect_stone;
    }

    public void setJson_connect_stone(String json_connect_stone) {
        this.json_connect_stone = json_connect_stone;
    }

    public String getJson_anota_ai() {
        return json_anota_ai;
    }

    public void setJson_anota_ai(String json_anota_ai) {
        this.json_anota_ai = json_anota_ai;
    }

    public String getJson_chamei_chegou() {
        return json_chamei_chegou;
    }

    public void setJson_chamei_chegou(String json_chamei_chegou) {
        this.json_chamei_chegou = json_chamei_chegou;
    }

    /**
     * The city record of this company (id_cidade), read from the database on each call.
     */
    public Cidade getCidadeEmpresaLogada() {
        // Goes through the static chain SessaoController.defaultDao.enderecoDao, so it throws
        // NullPointerException if either link is null at call time. id_cidade is passed as is,
        // null included, and what comes back for a null or unknown id is up to
        // pesquisaCidadePorID.
        return SessaoController.defaultDao.enderecoDao.pesquisaCidadePorID(id_cidade);
    }

    /**
     * The state record of this company (id_estado), read from the database on each call.
     */
    public Estado getEstadoEmpresaLogada() {
        // Uses the same static path as getCidadeEmpresaLogada, keyed by id_estado. The result is
        // not kept in a field, so a change to id_estado takes effect on the next call.
        return SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorID(id_estado);
    }

    /**
     * The company address on one line, "[type ]street, number - district, city - state", with
     * the district, city and state names given by the caller. Empty parts are left out.
     */
    public String getEndereco(String bairro, String cidade, String estado) {
        // Each part brings its own leading separator, so a missing part drops its separator too.
        // Example: tipo_logradouro " Rua ", logradouro "Sete", numero "10", bairro "Centro",
        // cidade "Natal", estado "RN" gives "Rua Sete, 10 - Centro, Natal - RN".
        StringBuilder sb = new StringBuilder();
        // A blank type is skipped; a present one is trimmed and followed by a single space before
        // the street.
        if (tipo_logradouro != null && !tipo_logradouro.trim().isEmpty()) {
            sb.append(tipo_logradouro.trim()).append(" ");
        }
        // Only null is tested here, not blank. A null or blank street with a number present makes
        // the line start with the separator, for example ", 10 - Centro".
        if (logradouro != null) {
            sb.append(logradouro.trim());
        }
        // numero is a String, so non-numeric text is trimmed and appended as written after the
        // comma.
        if (numero != null && !numero.trim().isEmpty()) {
            sb.append(", ").append(numero.trim());
        }
        // With no street and no number, for example only bairro "Centro", the result starts with "
        // - Centro".
        if (bairro != null && !bairro.trim().isEmpty()) {
            sb.append(" - ").append(bairro.trim());
        }
        if (cidade != null && !cidade.trim().isEmpty()) {
            sb.append(", ").append(cidade.trim());
        }
        if (estado != null && !estado.trim().isEmpty()) {
            sb.append(" - ").append(estado.trim());
        }
        // complemento and cep are not part of the result. When every part is null or blank, this
        // returns an empty string rather than null.
        return sb.toString();
    }
}
