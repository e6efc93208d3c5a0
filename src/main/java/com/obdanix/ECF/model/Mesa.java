/*
 * Holds one Mesa record with its ids, status text, current order, reservation details, credit and
 * running total, plus a derived "Sim"/"Não" label. Several getters replace null with a default.
 * getInativo, getNome, getDegustacao_ativa and getValor_total only return the default, while
 * getReserva and getSituacao also write it into the field. Reading those two can therefore change
 * later results of hashCode and toString, and equals for situacao. The object-valued fields
 * ambiente and pedido and the text fields sinativo and sambiente carry the NoGenerateSQL
 * annotation.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public class Mesa {

    private Integer id_mesa;

    private Integer id_empresa;

    private String numero_mesa;

    private String numero_rfid;

    private String nome;

    private Boolean inativo;

    /**
     * getSinativo never reads this field because it derives its text from inativo. A value passed
     * to setSinativo shows up only in toString.
     */
    @NoGenerateSQL
    private String sinativo;

    private String situacao;

    private Integer id_ambiente;

    private Integer pedido_corrente;

    @NoGenerateSQL
    private Ambiente ambiente;

    @NoGenerateSQL
    private String sambiente;

    @NoGenerateSQL
    private Pedido pedido;

    private String comandas;

    private BigDecimal valor_total;

    private Boolean reserva;

    private Date data_reserva;

    private String hora_reserva;

    private Integer id_cliente_reserva;

    private Integer tempo_tolerancia;

    private BigDecimal credito;

    private Boolean degustacao_ativa;

    private Boolean sistema;

    public boolean getSistema(){
        return true;
    }
   
    public void setSistema(Boolean sistema){
        this.sistema = sistema;
    }
    
    /**
     * Recupera o pedido da mesa
     */
    public Pedido getPedido() {
        return pedido;
    }

    /**
     * Recupera o ambiente
     */
    public Ambiente getAmbiente() {
        return ambiente;
    }

    /**
     * Recupera o ambiente
     */
    public String getSambiente() {
        return sambiente;
    }

    /**
     * Leaves every field null, and the defaulting getters cover situacao, inativo, reserva, nome,
     * degustacao_ativa and valor_total.
     */
    public Mesa() {
    }

    /**
     * Sets only these four fields. id_mesa stays null, so isEmpty reports true until setId_mesa is
     * called.
     */
    public Mesa(Integer id_empresa, String numero_mesa, Boolean inativo, String situacao) {
        this.id_empresa = id_empresa;
        this.numero_mesa = numero_mesa;
        this.inativo = inativo;
        this.situacao = situacao;

    }

    /**
     * Returns a new BigDecimal of scale 2 when the field is null, without storing it. equals
     * compares the raw field, so a null total and an explicit 0.00 make two tables unequal.
     * Because BigDecimal.equals is scale-sensitive, 0.0 and 0.00 are unequal too.
     */
    public BigDecimal getValor_total() {
        if (valor_total == null) {
            return new BigDecimal("0.00");
        } else {
            return valor_total;
        }
    }

    /**
     * Builds the label from getInativo, so a null inativo gives "Não", and so does false. Only
     * true gives "Sim".
     */
    public String getSinativo() {

        if (getInativo()) {
            return "Sim";
        } else {
            return "Não";
        }
    }

    @Override
    public int hashCode() {
        // Folds eleven fields into the hash with seed 7 and multiplier 37, in this order. Because
        // ambiente and pedido are included, their own hashCode is called. Because situacao is
        // included, the first getSituacao call on a null situacao changes the hash.
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.id_mesa);
        hash = 37 * hash + Objects.hashCode(this.id_empresa);
        hash = 37 * hash + Objects.hashCode(this.numero_mesa);
        hash = 37 * hash + Objects.hashCode(this.nome);
        hash = 37 * hash + Objects.hashCode(this.inativo);
        hash = 37 * hash + Objects.hashCode(this.situacao);
        hash = 37 * hash + Objects.hashCode(this.id_ambiente);
        hash = 37 * hash + Objects.hashCode(this.pedido_corrente);
        hash = 37 * hash + Objects.hashCode(this.ambiente);
        hash = 37 * hash + Objects.hashCode(this.sambiente);
        hash = 37 * hash + Objects.hashCode(this.pedido);

        return hash;
    }

    /**
     * Efetua a comparação entre as mesas
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Mesa other = (Mesa) obj;
        if (!Objects.equals(this.numero_mesa, other.numero_mesa)) {
            return false;
        }
        if (!Objects.equals(this.situacao, other.situacao)) {
            return false;
        }
        if (!Objects.equals(this.id_mesa, other.id_mesa)) {
            return false;
        }
        if (!Objects.equals(this.pedido_corrente, other.pedido_corrente)) {
            return false;
        }
        if (!Objects.equals(this.valor_total, other.valor_total)) {
            return false;
        }
        return true;
    }

    /**
     * Recupera o objeto em forma de string
     */
    @Override
    public String toString() {
        // Concatenates the raw fields, so null defaults are not applied and sinativo shows the set
        // value rather than the derived label. credito, degustacao_ativa, numero_rfid and sistema
        // are left out.
        return "Mesa{" + "id_mesa=" + id_mesa + ", id_empresa=" + id_empresa + ", numero_mesa=" + numero_mesa + ", nome=" + nome + ", inativo=" + inativo + ", sinativo=" + sinativo + ", situacao=" + situacao + ", id_ambiente=" + id_ambiente + ", pedido_corrente=" + pedido_corrente + ", ambiente=" + ambiente + ", sambiente=" + sambiente + ", pedido=" + pedido + ", comandas=" + comandas + ", valor_total=" + valor_total + ", reserva=" + reserva + ", data_reserva=" + data_reserva + ", hora_reserva=" + hora_reserva + ", id_cliente_reserva=" + id_cliente_reserva + ", tempo_tolerancia=" + tempo_tolerancia + '}';
    }

    public Boolean isEmpty() {
        try {
            // Treats a table without an id_mesa as empty, for example one built with the
            // four-argument constructor and not yet given an id.
            return id_mesa == null;
        } catch (Exception e) {
            return true;
        }

    }

    public Integer getPedido_corrente() {
        return pedido_corrente;
    }

    public Boolean getReserva() {
        // The first read of a null reserva stores false, so later reads and toString show false
        // instead of null.
        if (reserva == null) {
            reserva = false;
        }
        return reserva;
    }

    public Boolean getInativo() {
        // Returns false for a null flag without storing it, so the field itself stays null.
        if (inativo == null) {
            return false;
        } else {
            return inativo;
        }
        
    }

    public String getSituacao() {
        // The first read of a null situacao stores "Livre", which changes what equals and hashCode
        // see afterwards.
        if (situacao == null) {
            situacao = "Livre";
        }
        return situacao;
    }

    public String getNome() {
        // Returns an empty string for a null nome and leaves the field null.
        return nome == null ? "" : nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Boolean getDegustacao_ativa() {
        // Returns false for a null flag without storing it.
        return degustacao_ativa == null ? false : degustacao_ativa;
    }

    public Integer getId_mesa() {
        return id_mesa;
    }

    public void setId_mesa(Integer id_mesa) {
        this.id_mesa = id_mesa;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getNumero_mesa() {
        return numero_mesa;
    }

    public void setNumero_mesa(String numero_mesa) {
        this.numero_mesa = numero_mesa;
    }

    /**
     * @return the numero_rfid
     */
    public String getNumero_rfid() {
        return numero_rfid;
    }

    /**
     * @param numero_rfid the numero_rfid to set
     */
    public void setNumero_rfid(String numero_rfid) {
        this.numero_rfid = numero_rfid;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

    public void setSinativo(String sinativo) {
        this.sinativo = sinativo;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public Integer getId_ambiente() {
        return id_ambiente;
    }

    public void setId_ambiente(Integer id_ambiente) {
        this.id_ambiente = id_ambiente;
    }

    public void setPedido_corrente(Integer pedido_corrente) {
        this.pedido_corrente = pedido_corrente;
    }

    public void setAmbiente(Ambiente ambiente) {
        this.ambiente = ambiente;
    }

    public void setSambiente(String sambiente) {
        this.sambiente = sambiente;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public void setComandas(String comandas) {
        this.comandas = comandas;
    }

    public String getComandas() {
        return comandas;
    }

    public void setValor_total(BigDecimal valor_total) {
        this.valor_total = valor_total;
    }

    public void setReserva(Boolean reserva) {
        this.reserva = reserva;
    }

    public void setData_reserva(Date data_reserva) {
        this.data_reserva = data_reserva;
    }

    public Date getData_reserva() {
        return data_reserva;
    }

    public void setHora_reserva(String hora_reserva) {
        this.hora_reserva = hora_reserva;
    }

    public String getHora_reserva() {
        return hora_reserva;
    }

    public void setId_cliente_reserva(Integer id_cliente_reserva) {
        this.id_cliente_reserva = id_cliente_reserva;
    }

    public Integer getId_cliente_reserva() {
        return this.id_cliente_reserva;
    }

    public void setTempo_tolerancia(Integer tempo_tolerancia) {
        this.tempo_tolerancia = tempo_tolerancia;
    }

    public Integer getTempo_tolerancia() {
        return tempo_tolerancia;
    }

    public void setCredito(BigDecimal credito) {
        this.credito = credito;
    }

    public BigDecimal getCredito() {
        return credito;
    }
    
    public void setDegustacao_ativa(Boolean degustacao_ativa) {
        this.degustacao_ativa = degustacao_ativa;
    }
    
}
