/*
 * Holds two date-time strings; converterPedido parses scheduledDate as an XML Schema dateTime and
 * leaves the Pedido's scheduled date null when it is absent.
 */
package com.rallato.integracao.deliverydireto.model;

public class ScheduledOrder {
    public String appearDate;
    public String scheduledDate;

    public String getAppearDate() {
        return appearDate;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public void setAppearDate(String value) {
        this.appearDate = value;
    }

    public void setScheduledDate(String value) {
        this.scheduledDate = value;
    }
}
