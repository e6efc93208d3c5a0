/*
 * Holds two strings, Variable_name and Value, both null until their setters run, with a toString
 * that prints them as Slave{Value=..., Variable_name=...}.
 */
package com.obdanix.ECF.Pojo;

public class Slave {

    private String Value;
    private String Variable_name;

    @Override
    public String toString() {
        return "Slave{"
                + "Value=" + Value
                + ", Variable_name=" + Variable_name + '}';
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }

    public String getVariable_name() {
        return Variable_name;
    }

    public void setVariable_name(String Variable_name) {
        this.Variable_name = Variable_name;
    }

}
