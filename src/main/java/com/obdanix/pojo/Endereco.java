/*
 * Holds one delivery address, either typed by the user or filled by a search, with the
 * neighbourhood, city and state kept as model records. The name-based constructors create those
 * records holding only a name. carregarTaxaEntrega uses the neighbourhood and city names to look
 * up the neighbourhood's region through the session DAO and stores its fee.
 * formatarEnderecoCompleto builds a one-line display from whichever parts are present and falls
 * back to enderecoCompleto only when none are. Calling carregarTaxaEntrega before bairro and
 * cidade have names leaves the fee null.
 */
package com.obdanix.pojo;

import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Regiao_bairro;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;

/**
 * Delivery address being typed or found by the address search: street data, the neighbourhood,
 * city and state records it belongs to, the coordinates and the delivery fee of its
 * neighbourhood.
 */
public class Endereco {

    /**
     * Used only as a prefix to the street, and only when the street is present.
     */
    private String tipo_logradouro;
    private String logradouro;
    private String numero;
    private String complemento;
    private String referencia;
    private String cep;
    private Bairro bairro;
    private Cidade cidade;
    private Estado uf;
    /**
     * pais, latitude, longitude, resultado_txt and principal can only be set; nothing in this
     * class reads them.
     */
    private String pais;
    private String latitude;
    private String longitude;
    private String enderecoCompleto;
    private String resultado_txt;
    private boolean principal;
    /**
     * null means the fee has not been loaded or the neighbourhood has no region; it is not the
     * same as a fee of zero.
     */
    private BigDecimal taxaEntrega;

    public Endereco() {
    }

    /**
     * Neighbourhood and city are given by name; their records carry only that name until they are
     * looked up.
     */
    public Endereco(String logradouro, String numero, String bairro, String cidade, String complemento, String referencia) {
        // tipo_logradouro, cep and uf stay null in this form.
        this.logradouro = logradouro;
        this.numero = numero;
        this.complemento = complemento;
        this.referencia = referencia;
        // The records are created even when the names are null, so bairro is non-null while its
        // name may still be null; that is why carregarTaxaEntrega checks the names as well.
        this.bairro = new Bairro();
        this.bairro.setNome(bairro);
        this.cidade = new Cidade();
        this.cidade.setNome(cidade);
    }

    /**
     * As above, with the state given by name.
     */
    public Endereco(String logradouro, String numero, String bairro, String cidade, String complemento, String referencia, String estado) {
        // Delegating first sets the street fields in one place; then only the state is added.
        this(logradouro, numero, bairro, cidade, complemento, referencia);
        this.uf = new Estado();
        this.uf.setNome(estado);
    }

    /**
     * Delivery fee of the address's neighbourhood in its city, from the neighbourhood's region;
     * stays null when the neighbourhood has no region.
     */
    public void carregarTaxaEntrega() {
        // Any missing piece resets the fee to null, discarding a value loaded earlier; empty names
        // are not rejected and go to the lookup.
        if (bairro == null || cidade == null || bairro.getNome() == null || cidade.getNome() == null) {
            taxaEntrega = null;
            return;
        }
        // The lookup goes by names, not ids, through the static SessaoController.defaultDao, which
        // must already be set.
        Regiao_bairro rb = SessaoController.defaultDao.enderecoDao.pesquisarRegiao(bairro.getNome(), cidade.getNome());
        taxaEntrega = rb == null ? null : rb.getValor_cobrado();
    }

    /**
     * Street, number, complement, neighbourhood, city and state on one line, skipping the parts
     * that are missing.
     */
    public String formatarEnderecoCompleto() {
        StringBuilder sb = new StringBuilder();
        // The number and complement are appended only after a street, so a number with no street
        // is dropped.
        if (logradouro != null && !logradouro.isEmpty()) {
            // Example: Rua, das Flores, 10, Apto 2, Centro, Campinas and state SP give "Rua das
            // Flores, 10 Apto 2 - Centro - Campinas - SP".
            sb.append(tipo_logradouro != null && !tipo_logradouro.isEmpty() ? tipo_logradouro + " " : "").append(logradouro);
            if (numero != null && !numero.isEmpty()) {
                sb.append(", ").append(numero);
            }
            if (complemento != null && !complemento.isEmpty()) {
                sb.append(" ").append(complemento);
            }
        }
        // acrescenta adds " - " only after existing text, so a line with no street starts straight
        // at the neighbourhood.
        acrescenta(sb, bairro == null ? null : bairro.getNome());
        acrescenta(sb, cidade == null ? null : cidade.getNome());
        // Prefers the state's abbreviation and falls back to the name set by the seven-argument
        // constructor.
        acrescenta(sb, uf == null ? null : (uf.getUf() != null ? uf.getUf() : uf.getNome()));
        // enderecoCompleto is used only when every part is missing; if it is null too, the result
        // is an empty string.
        if (sb.length() == 0 && enderecoCompleto != null) {
            return enderecoCompleto;
        }
        return sb.toString();
    }

    /**
     * Skips null and empty parts, but a part made only of spaces is still appended.
     */
    private static void acrescenta(StringBuilder sb, String parte) {
        if (parte != null && !parte.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(" - ");
            }
            sb.append(parte);
        }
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

    public Bairro getBairro() {
        return bairro;
    }

    public void setBairro(Bairro bairro) {
        this.bairro = bairro;
    }

    public Cidade getCidade() {
        return cidade;
    }

    public void setCidade(Cidade cidade) {
        this.cidade = cidade;
    }

    public Estado getUf() {
        return uf;
    }

    public void setUf(Estado uf) {
        this.uf = uf;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getEnderecoCompleto() {
        return enderecoCompleto;
    }

    /**
     * Only the fallback text is stored here; formatarEnderecoCompleto never writes its result back
     * into this field.
     */
    public void setEnderecoCompleto(String enderecoCompleto) {
        this.enderecoCompleto = enderecoCompleto;
    }

    public void setResultado_txt(String resultado_txt) {
        this.resultado_txt = resultado_txt;
    }

    public void setPrincipal(boolean principal) {
        this.principal = principal;
    }
}
