/*
 * Holds a fixed set of speed values as enum constants and can return them as plain strings.
 */
package com.obdanix.ECF.Util;

import java.util.ArrayList;
import java.util.List;

public enum VelocidadeEnum {
    _1200,
    _2400,
    _4800,
    _9600,
    _14400,
    _19200,
    _38400,
    _56000,
    _57600;

    public static List<String> getVelocidades() {
        List<String> lista = new ArrayList<>();
        for (VelocidadeEnum e : VelocidadeEnum.values()) {
            // Constant names start with an underscore because Java identifiers can't begin with a
            // digit; removing it turns _9600 into "9600", and the list keeps declaration order.
            lista.add(e.name().replace("_", ""));
        }
        return lista;
    }

}
