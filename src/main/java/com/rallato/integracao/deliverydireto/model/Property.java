/*
 * Describes a property that groups a list of options, with a price calculation type kept as free
 * text, a fractional flag and a sequence number; it has only fields and accessors.
 */
package com.rallato.integracao.deliverydireto.model;

import java.util.ArrayList;

public class Property {
    public String priceCalculationType;
    public String description;
    public int id;
    /**
     * The accessors are isFractional and setFractional, so bean-style tools see a property named
     * fractional, while field-based mappers such as Gson see isFractional.
     */
    public boolean isFractional;
    public String name;
    public int ordersPropertiesId;
    public int sequence;
    /**
     * Has no initializer, so this stays null until a list is set.
     */
    public ArrayList<Option> options;

    public String getPriceCalculationType() {
        return priceCalculationType;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public boolean isFractional() {
        return isFractional;
    }

    public String getName() {
        return name;
    }

    public int getOrdersPropertiesId() {
        return ordersPropertiesId;
    }

    public int getSequence() {
        return sequence;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setPriceCalculationType(String value) {
        this.priceCalculationType = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setFractional(boolean value) {
        this.isFractional = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setOrdersPropertiesId(int value) {
        this.ordersPropertiesId = value;
    }

    public void setSequence(int value) {
        this.sequence = value;
    }

    public void setOptions(ArrayList<Option> value) {
        this.options = value;
    }
}
