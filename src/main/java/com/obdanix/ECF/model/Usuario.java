/*
 * Holds one user record as a mutable bean: Integer id fields, login and personal text, an optional
 * Perfil object, and a block of Boolean flags that are public and also have getters and setters.
 * No constructor is declared and every field is an object type, so each field starts null.
 * getSuper_senha is the only accessor that changes its value, decoding the stored form on every
 * read. equals compares more fields than hashCode, but every hashed field is also compared, so
 * equal objects always hash alike.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.util.Base64;
import java.util.Objects;

public class Usuario {

    /**
     * The seven id fields and inativo are the inputs to hashCode, so changing them while the
     * object is a HashSet member or HashMap key leaves it under its old hash.
     */
    private Integer id_usuario;
    private Integer id_perfil;
    private Integer id_empresa;
    private Integer id_estado;
    private Integer id_cidade;
    private Integer id_bairro;
    private Integer id_colaborador;

    private String usuario;
    /**
     * senha is compared in equals but not hashed.
     */
    private String senha;
    /**
     * Holds the encoded form; it is in neither equals nor hashCode.
     */
    private String super_senha;
    private Boolean inativo;

    private String nome;
    private String email;
    private String foto;

    /**
     * The only field carrying NoGenerateSQL; equals compares it through Perfil's own equals.
     */
    @NoGenerateSQL
    private Perfil perfil;

    /**
     * Compared in equals but not hashed.
     */
    private Integer caixa_corrente;
    private String sexo;
    /**
     * numero_rfid and custom_code are in neither equals nor hashCode, so two users that differ
     * only here are equal.
     */
    private String numero_rfid;
    private String custom_code;
    
    /**
     * These flags are in neither equals nor hashCode; any of them may be null, so unboxing one in
     * a condition throws NullPointerException.
     */
    public Boolean enviar_email;
    public Boolean resumo_vendas;
    public Boolean backup;
    public Boolean reabrir_contas;
    public Boolean conferencia_recebimentos;
    public Boolean exportar_balanca;
    public Boolean taxa_servico;
    public Boolean impressoras;
    public Boolean nfce;
    public Boolean tef;
    public Boolean queimar_ficha;

    public Perfil getPerfil() {
        return perfil;
    }

    @Override
    public String toString() {
        // Returns the login text, which is null until setUsuario is called.
        return usuario;
    }

    // The stored value is Base64 of the reversed text
    public String getSuper_senha() {
        // The result starts as the stored value, so a null value and any value that fails to
        // decode come back unchanged.
        String decoded = super_senha;
        try {
            if (super_senha != null) {
                // Decodes the Base64 to bytes, builds text with the platform default charset, then
                // reverses the characters; a stored "YWJj" becomes "abc" and then "cba".
                decoded = new StringBuilder(new String(Base64.getDecoder().decode(super_senha))).reverse().toString();
            }
        } catch (Exception e) {
            // Malformed Base64 raises IllegalArgumentException; it is only printed, and the method
            // returns the stored text unchanged.
            e.printStackTrace();
        }
        return decoded;
    }

    @Override
    public int hashCode() {
        // Seed 7, then each of eight fields is folded in as hash times 79 plus its hash; a null
        // field adds 0 and int overflow wraps. With every field null the result is 7 times 79
        // eight times, wrapped.
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.id_usuario);
        hash = 79 * hash + Objects.hashCode(this.id_perfil);
        hash = 79 * hash + Objects.hashCode(this.id_empresa);
        hash = 79 * hash + Objects.hashCode(this.id_estado);
        hash = 79 * hash + Objects.hashCode(this.id_cidade);
        hash = 79 * hash + Objects.hashCode(this.id_bairro);
        hash = 79 * hash + Objects.hashCode(this.id_colaborador);
        hash = 79 * hash + Objects.hashCode(this.inativo);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class check means a subclass instance never equals a Usuario, even with the
        // same field values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Usuario other = (Usuario) obj;
        // Checks run in a fixed order and the first mismatch returns false; null equals null here.
        if (!Objects.equals(this.usuario, other.usuario)) {
            return false;
        }
        if (!Objects.equals(this.senha, other.senha)) {
            return false;
        }
        if (!Objects.equals(this.nome, other.nome)) {
            return false;
        }
        if (!Objects.equals(this.email, other.email)) {
            return false;
        }
        if (!Objects.equals(this.foto, other.foto)) {
            return false;
        }
        if (!Objects.equals(this.sexo, other.sexo)) {
            return false;
        }
        if (!Objects.equals(this.id_usuario, other.id_usuario)) {
            return false;
        }
        if (!Objects.equals(this.id_perfil, other.id_perfil)) {
            return false;
        }
        if (!Objects.equals(this.id_empresa, other.id_empresa)) {
            return false;
        }
        if (!Objects.equals(this.id_estado, other.id_estado)) {
            return false;
        }
        if (!Objects.equals(this.id_cidade, other.id_cidade)) {
            return false;
        }
        if (!Objects.equals(this.id_bairro, other.id_bairro)) {
            return false;
        }
        if (!Objects.equals(this.id_colaborador, other.id_colaborador)) {
            return false;
        }
        if (!Objects.equals(this.inativo, other.inativo)) {
            return false;
        }
        if (!Objects.equals(this.perfil, other.perfil)) {
            return false;
        }
        if (!Objects.equals(this.caixa_corrente, other.caixa_corrente)) {
            return false;
        }
        return true;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_perfil() {
        return id_perfil;
    }

    public void setId_perfil(Integer id_perfil) {
        this.id_perfil = id_perfil;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_estado() {
        return id_estado;
    }

    public void setId_estado(Integer id_estado) {
        this.id_estado = id_estado;
    }

    public Integer getId_cidade() {
        return id_cidade;
    }

    public void setId_cidade(Integer id_cidade) {
        this.id_cidade = id_cidade;
    }

    public Integer getId_bairro() {
        return id_bairro;
    }

    public void setId_bairro(Integer id_bairro) {
        this.id_bairro = id_bairro;
    }

    public Integer getId_colaborador() {
        return id_colaborador;
    }

    public void setId_colaborador(Integer id_colaborador) {
        this.id_colaborador = id_colaborador;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    /**
     * Stores the argument unchanged, so passing in what getSuper_senha returned stores the decoded
     * text, which the next read then tries to decode again.
     */
    public void setSuper_senha(String super_senha) {
        this.super_senha = super_senha;
    }

    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public void setPerfil(Perfil perfil) {
        this.perfil = perfil;
    }

    public Integer getCaixa_corrente() {
        return caixa_corrente;
    }

    public void setCaixa_corrente(Integer caixa_corrente) {
        this.caixa_corrente = caixa_corrente;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getNumero_rfid() {
        return numero_rfid;
    }

    public void setNumero_rfid(String numero_rfid) {
        this.numero_rfid = numero_rfid;
    }

    public String getCustom_code() {
        return custom_code;
    }

    public void setCustom_code(String custom_code) {
        this.custom_code = custom_code;
    }

    public Boolean getEnviar_email() {
        return enviar_email;
    }

    public Boolean getResumo_vendas() {
        return resumo_vendas;
    }

    public Boolean getBackup() {
        return backup;
    }

    public Boolean getReabrir_contas() {
        return reabrir_contas;
    }

    public Boolean getConferencia_recebimentos() {
        return conferencia_recebimentos;
    }

    public Boolean getExportar_balanca() {
        return exportar_balanca;
    }

    public Boolean getTaxa_servico() {
        return taxa_servico;
    }

    public Boolean getImpressoras() {
        return impressoras;
    }

    public Boolean getNfce() {
        return nfce;
    }

    public Boolean getTef() {
        return tef;
    }

    public Boolean getQueimar_ficha() {
        return queimar_ficha;
    }

    public void setEnviar_email(Boolean enviar_email) {
        this.enviar_email = enviar_email;
    }

    public void setResumo_vendas(Boolean resumo_vendas) {
        this.resumo_vendas = resumo_vendas;
    }

    public void setBackup(Boolean backup) {
        this.backup = backup;
    }

    public void setReabrir_contas(Boolean reabrir_contas) {
        this.reabrir_contas = reabrir_contas;
    }

    public void setConferencia_recebimentos(Boolean conferencia_recebimentos) {
        this.conferencia_recebimentos = conferencia_recebimentos;
    }

    public void setExportar_balanca(Boolean exportar_balanca) {
        this.exportar_balanca = exportar_balanca;
    }

    public void setTaxa_servico(Boolean taxa_servico) {
        this.taxa_servico = taxa_servico;
    }

    public void setImpressoras(Boolean impressoras) {
        this.impressoras = impressoras;
    }

    public void setNfce(Boolean nfce) {
        this.nfce = nfce;
    }

    public void setTef(Boolean tef) {
        this.tef = tef;
    }

    public void setQueimar_ficha(Boolean queimar_ficha) {
        this.queimar_ficha = queimar_ficha;
    }
            
}
