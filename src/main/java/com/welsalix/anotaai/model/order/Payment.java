/*
 * Holds one payment entry of an order as public mutable fields with plain accessors. getNomeMetre
 * turns the payment name into a display label.
 */
package com.welsalix.anotaai.model.order;

import java.math.BigDecimal;

public class Payment {
    public String name;
    public String code;
    public String value;
    public String cardSelected;
    public String externalId;
    public BigDecimal changeFor;
    public Boolean prepaid;

    /**
     * The name must be set, since equalsIgnoreCase is called on it. "money" in any case maps to
     * "Dinheiro", and "card" gets the selected card appended: name "CARD" with cardSelected "Visa"
     * gives "Cartão Visa". Any other name comes back as it is.
     */
    public String getNomeMetre() {
        if (name.equalsIgnoreCase("money")) {
            return "Dinheiro";
        }
        if (name.equalsIgnoreCase("card")) {
            return "Cartão " + cardSelected;
        }

        return name;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public String getValue() {
        return this.value;
    }

    public String getCardSelected() {
        return this.cardSelected;
    }

    public String getExternalId() {
        return this.externalId;
    }

    public BigDecimal getChangeFor() {
        return this.changeFor;
    }

    public Boolean getPrepaid() {
        return this.prepaid;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public void setCardSelected(final String cardSelected) {
        this.cardSelected = cardSelected;
    }

    public void setExternalId(final String externalId) {
        this.externalId = externalId;
    }

    public void setChangeFor(final BigDecimal changeFor) {
        this.changeFor = changeFor;
    }

    public void setPrepaid(final Boolean prepaid) {
        this.prepaid = prepaid;
    }
}
