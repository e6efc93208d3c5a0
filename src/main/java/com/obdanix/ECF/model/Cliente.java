/*
 * Holds a client as a mutable record and supplies derived values for display and defaults. equals
 * and hashCode depend only on id_cliente, so collections treat records with the same key as one
 * client. Money getters return zero and flag getters return false when unset, while the remaining
 * fields come back as stored. getConsumidorFinal builds a fresh consumer-final record with no key,
 * and getAvatar and toString derive display text from nome.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Client record. Boolean flags read as false while unset; telefoneList is loaded apart from the
 * row and stays null until set.
 */
public class Cliente {

    private Integer id_cliente;
    private Integer id_empresa;
    private Integer id_firma;
    // read directly by ConsultarContaController
    public String nome;
    private String razao_social;
    private String tipo_pessoa;
    private String cgcpf;
    private String ie;
    private String tipo_contribuinte;
    private Date dt_cadastro;
    private Date dt_nascimento;
    private String telefone;
    private String email;
    private String contato;
    private String tipo_logradouro;
    private String logradouro;
    private String numero;
    private String complemento;
    private String referencia;
    private String cep;
    /**
     * Keys of the client's district, city and state; estado and cidade below hold their display
     * text.
     */
    private Integer id_bairro;
    private Integer id_cidade;
    private Integer id_estado;
    private String latitude;
    private String longitude;
    private String observacao;
    /**
     * credito and limite_credito read as zero through their getters when null.
     */
    private BigDecimal credito;
    private BigDecimal limite_credito;
    private Boolean bloqueado;
    private Boolean inativo;
    private Boolean cartao;
    private String codigo_custom;
    private String id_ifood_app;
    @NoGenerateSQL
    private List<Telefone> telefoneList;
    // UF and city name shown in the client lists, filled from id_estado and id_cidade
    @NoGenerateSQL
    private String estado;
    @NoGenerateSQL
    private String cidade;

    /**
     * Records are the same when their keys are, like the other table records compare.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain Cliente.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Objects.equals makes two records with null ids equal, so two unsaved clients count as
        // the same in a HashSet or in List.contains.
        return Objects.equals(this.id_cliente, ((Cliente) obj).id_cliente);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the key; a null id hashes to 0.
        return Objects.hashCode(id_cliente);
    }

    /**
     * The consumer-final client of a company: the fixed name and the zeroed CPF that
     * ClienteDao.selecionarConsumidorFinal looks the record up by.
     */
    public Cliente getConsumidorFinal(Integer id_empresa) {
        // Does not read this instance, and id_cliente is left null, so the result has no key until
        // it is stored.
        Cliente cliente = new Cliente();
        cliente.setId_empresa(id_empresa);
        cliente.setNome("CONSUMIDOR FINAL");
        cliente.setTipo_pessoa("F");
        cliente.setCgcpf("000.000.000-00");
        cliente.setDt_cadastro(new Date());
        // cartao, credito and inativo are set explicitly; bloqueado and limite_credito stay null
        // and read as false and zero.
        cliente.setCartao(false);
        cliente.setCredito(BigDecimal.ZERO);
        cliente.setInativo(false);
        return cliente;
    }

    /**
     * Initials shown in the client's avatar: the first letters of the first and last names.
     */
    public String getAvatar() {
        // Null, empty or blank names give an empty string rather than failing on the substring
        // below.
        if (nome == null || nome.trim().isEmpty()) {
            return "";
        }
        // Splitting the trimmed name on runs of whitespace leaves no empty parts, so partes[0]
        // always has at least one character.
        String[] partes = nome.trim().split("\\s+");
        String iniciais = partes[0].substring(0, 1);
        // Example: "maria da silva" gives "m" then "s", returned as "MS"; a single name such as
        // "ana" gives just "A"; middle names are ignored.
        if (partes.length > 1) {
            iniciais += partes[partes.length - 1].substring(0, 1);
        }
        return iniciais.toUpperCase();
    }

    /**
     * Unset flags read as false, so callers can test them without a null check.
     */
    public Boolean getBloqueado() {
        return bloqueado == null ? false : bloqueado;
    }

    public Boolean getInativo() {
        return inativo == null ? false : inativo;
    }

    public Boolean getCartao() {
        return cartao == null ? false : cartao;
    }

    /**
     * Unset money values read as BigDecimal.ZERO, so arithmetic on them needs no null check.
     */
    public BigDecimal getCredito() {
        return credito == null ? BigDecimal.ZERO : credito;
    }

    public BigDecimal getLimite_credito() {
        return limite_credito == null ? BigDecimal.ZERO : limite_credito;
    }

    @Override
    public String toString() {
        // Display text is the name alone, and is null when nome is unset.
        return nome;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_firma() {
        return id_firma;
    }

    public void setId_firma(Integer id_firma) {
        this.id_firma = id_firma;
    }

    public String getNome() {
        return nome;
    }

    /**
     * nome is also a public field, so it can change without passing through this setter.
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getRazao_social() {
        return razao_social;
    }

    public void setRazao_social(String razao_social) {
        this.razao_social = razao_social;
    }

    public String getTipo_pessoa() {
        return tipo_pessoa;
    }

    public void setTipo_pessoa(String tipo_pessoa) {
        this.tipo_pessoa = tipo_pessoa;
    }

    public String getCgcpf() {
        return cgcpf;
    }

    public void setCgcpf(String cgcpf) {
        this.cgcpf = cgcpf;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public String getTipo_contribuinte() {
        return tipo_contribuinte;
    }

    public void setTipo_contribuinte(String tipo_contribuinte) {
        this.tipo_contribuinte = tipo_contribuinte;
    }

    public Date getDt_cadastro() {
        return dt_cadastro;
    }

    public void setDt_cadastro(Date dt_cadastro) {
        this.dt_cadastro = dt_cadastro;
    }

    public Date getDt_nascimento() {
        return dt_nascimento;
    }

    public void setDt_nascimento(Date dt_nascimento) {
        this.dt_nascimento = dt_nascimento;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getTipo_logradouro() {
        return tipo_logradouro;
    }

    public void setTipo_logradouro(String tipo_logradouro) {
        this.tipo_logradouro = tipo_logradouro;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public Integer getId_bairro() {
        return id_bairro;
    }

    public void setId_bairro(Integer id_bairro) {
        this.id_bairro = id_bairro;
    }

    public Integer getId_cidade() {
        return id_cidade;
    }

    public void setId_cidade(Integer id_cidade) {
        this.id_cidade = id_cidade;
    }

    public Integer getId_estado() {
        return id_estado;
    }

    public void setId_estado(Integer id_estado) {
        this.id_estado = id_estado;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    /**
     * Null may be stored; getCredito still reports zero.
     */
    public void setCredito(BigDecimal credito) {
        this.credito = credito;
    }

    public void setLimite_credito(BigDecimal limite_credito) {
        this.limite_credito = limite_credito;
    }

    /**
     * Accepts null, which the flag getters report as false.
     */
    public void setBloqueado(Boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

    public void setCartao(Boolean cartao) {
        this.cartao = cartao;
    }

    public String getCodigo_custom() {
        return codigo_custom;
    }

    public void setCodigo_custom(String codigo_custom) {
        this.codigo_custom = codigo_custom;
    }

    public String getId_ifood_app() {
        return id_ifood_app;
    }

    public void setId_ifood_app(String id_ifood_app) {
        this.id_ifood_app = id_ifood_app;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it affect this client;
     * null until set.
     */
    public List<Telefone> getTelefoneList() {
        return telefoneList;
    }

    /**
     * Stores the list as given, without copying.
     */
    public void setTelefoneList(List<Telefone> telefoneList) {
        this.telefoneList = telefoneList;
    }

    public String getEstado() {
        return estado;
    }

    /**
     * Set independently of id_estado, so the two can differ if only one of them is changed.
     */
    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCidade() {
        return cidade;
    }

    /**
     * Set independently of id_cidade, like estado and id_estado.
     */
    public void setCidade(String cidade) {
        this.cidade = cidade;
    }
}
