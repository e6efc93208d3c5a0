/*
 * Holds one adjustment row as JavaFX properties (number, total, order id, XML flag, status) plus
 * the linked Nota_saida, so bound controls see changes made through the setters. Each value is set
 * once in the constructor and then read or replaced through its getter, setter or property
 * accessor.
 */
package com.obdanix.pojo;

import com.obdanix.ECF.model.Nota_saida;

import java.math.BigDecimal;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class RegistroAjuste {
    private final SimpleStringProperty numero;
    private final DoubleProperty total;
    private final SimpleStringProperty idPedido;
    /**
     * This initializer yields false. The constructor replaces it, and the initial value only
     * remains if that replacement throws.
     */
    private BooleanProperty possuiXml = new SimpleBooleanProperty(false);
    private Nota_saida nota_saida;
    private final StringProperty status;

    public RegistroAjuste(String numero, BigDecimal total, String idPedido, String hasXMLSuccess, Nota_saida nota_saida) {
        this.numero = new SimpleStringProperty(numero);
        // total must be non-null. It is kept as a double, so the BigDecimal's exact decimal value
        // is not retained.
        this.total = new SimpleDoubleProperty(total.doubleValue());
        this.idPedido = new SimpleStringProperty(idPedido);
        try {
            // A null or empty string gives false. Any other string, such as "ok", gives true.
            possuiXml = new SimpleBooleanProperty(hasXMLSuccess != null && !hasXMLSuccess.isEmpty());
        } catch (Exception e) {
            System.out.println("Erro ao carregar a ns " + " " + numero);
        }
        // Every new record starts with status "Pendente".
        this.status = new SimpleStringProperty("Pendente");
        this.nota_saida = nota_saida;
    }

    // Métodos de acesso às propriedades
    public String getNumero() {
        return numero.get();
    }

    public void setNumero(String numero) {
        this.numero.set(numero);
    }

    public SimpleStringProperty numeroProperty() {
        return numero;
    }

    public BigDecimal getTotal() {
        // This is rebuilt from the stored double with new BigDecimal(double), so a total of 0.1
        // comes back as its full binary expansion,
        // 0.1000000000000000055511151231257827021181583404541015625.
        return new BigDecimal(total.get());
    }

    /**
     * The int argument is widened to double before it is stored.
     */
    public void setTotal(int total) {
        this.total.set(total);
    }

    public DoubleProperty totalProperty() {
        return total;
    }

    public String getIdPedido() {
        return idPedido.get();
    }

    public void setIdPedido(String idPedido) {
        this.idPedido.set(idPedido);
    }

    public SimpleStringProperty idPedidoProperty() {
        return idPedido;
    }

    public boolean isPossuiXml() {
        return possuiXml.get();
    }

    public void setPossuiXml(boolean possuiXml) {
        this.possuiXml.set(possuiXml);
    }

    public BooleanProperty possuiXmlProperty() {
        return possuiXml;
    }

    public String getStatus() {
        return status.get();
    }

    public void setStatus(String status) {
        this.status.set(status);
    }

    public StringProperty statusProperty() {
        return status;
    }

    /**
     * There is no setter, so this is always the object passed to the constructor.
     */
    public Nota_saida getNota_saida() {
        return nota_saida;
    }
}
