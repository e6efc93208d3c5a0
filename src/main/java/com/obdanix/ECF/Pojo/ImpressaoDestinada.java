/*
 * Groups a list of ImpressaoDestino entries under one destino string; both fields are public as
 * well as reachable through getters and setters, and the list is kept by reference exactly as
 * passed.
 */
package com.obdanix.ECF.Pojo;

import java.util.List;

public class ImpressaoDestinada {

    public String destino;
    public List<ImpressaoDestino> impressoes;

    public ImpressaoDestinada(String destino, List<ImpressaoDestino> impressoes) {
        this.destino = destino;
        this.impressoes = impressoes;
    }

    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public List<ImpressaoDestino> getImpressoes() {
        return impressoes;
    }

    public void setImpressoes(List<ImpressaoDestino> impressoes) {
        this.impressoes = impressoes;
    }

}
