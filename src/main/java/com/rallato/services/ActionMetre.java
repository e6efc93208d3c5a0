/*
 * Data holder that ServerMetre fills with Gson from each JSON line it receives: an action name and
 * the id of the order it applies to.
 */
package com.rallato.services;

public class ActionMetre {
    private String action;
    private Integer id_order;

    public ActionMetre() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getId_order() {
        return id_order;
    }

    public void setId_order(Integer id_order) {
        this.id_order = id_order;
    }
}
