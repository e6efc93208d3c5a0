package com.obdanix.pojo;

import com.google.gson.JsonObject;

/**
 * Cancellation reason of a marketplace order: the marketplace's code and the reason text.
 */
public class MotivoCancelamento {

    private String codigo;
    private String motivo;

    /**
     * Body of the iFood cancellation request.
     */
    public String toJSON() {
        JsonObject json = new JsonObject();
        json.addProperty("reason", motivo);
        json.addProperty("cancellationCode", codigo);
        return json.toString();
    }

    @Override
    public String toString() {
        return motivo;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getMotivo() {
        return motivo;
    }
}
