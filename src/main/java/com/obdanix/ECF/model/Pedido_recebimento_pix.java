/*
 * Holds one PIX charge for an order: creation and due dates, the raw JSON, order id, QR code and
 * its text, status, charged and received amounts, and a manual-receipt flag. Identity rests only
 * on id_pedido_recebimento_pix, which both equals and hashCode use, so two records with the same
 * id count as the same charge whatever their other fields hold.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Pedido_recebimento_pix {

    private Integer id_pedido_recebimento_pix;
    private Date data;
    private Date data_vencimento;

    private String json;
    private String order_id;
    private String qr_code;
    private String qr_code_text;
    private String status;
    /**
     * valor and valor_recebido are separate fields; nothing here compares them or sets one from
     * the other.
     */
    private BigDecimal valor;
    private BigDecimal valor_recebido;

    private Integer id_pedido;

    /**
     * Boolean rather than boolean, so it can be null as well as true or false.
     */
    private Boolean recebido_manual;


    /**
     * Compares only the id; two charges that both have no id yet are equal, and instanceof lets
     * subclass instances compare equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Pedido_recebimento_pix)) return false;

        Pedido_recebimento_pix that = (Pedido_recebimento_pix) o;

        return id_pedido_recebimento_pix != null ? id_pedido_recebimento_pix.equals(that.id_pedido_recebimento_pix) : that.id_pedido_recebimento_pix == null;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, matching equals, which treats all id-less charges as equal.
        return id_pedido_recebimento_pix != null ? id_pedido_recebimento_pix.hashCode() : 0;
    }

    /**
     * Leaves every field null, including the id that equals and hashCode rely on.
     */
    public Pedido_recebimento_pix() {
    }

    public Integer getId_pedido_recebimento_pix() {
        return id_pedido_recebimento_pix;
    }

    public Date getData() {
        return data;
    }

    public Date getData_vencimento() {
        return data_vencimento;
    }

    public String getJson() {
        return json;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getQr_code() {
        return qr_code;
    }

    public String getQr_code_text() {
        return qr_code_text;
    }

    public String getStatus() {
        return status;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public BigDecimal getValor_recebido() {
        return valor_recebido;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public Boolean getRecebido_manual() {
        return recebido_manual;
    }
    
    

    public void setId_pedido_recebimento_pix(Integer id_pedido_recebimento_pix) {
        this.id_pedido_recebimento_pix = id_pedido_recebimento_pix;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public void setData_vencimento(Date data_vencimento) {
        this.data_vencimento = data_vencimento;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setQr_code_text(String qr_code_text) {
        this.qr_code_text = qr_code_text;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public void setValor_recebido(BigDecimal valor_recebido) {
        this.valor_recebido = valor_recebido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public void setRecebido_manual(Boolean recebido_manual) {
        this.recebido_manual = recebido_manual;
    }
    
    
}
