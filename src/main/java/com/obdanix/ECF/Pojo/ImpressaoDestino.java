/*
 * Maps a product printer name to a Windows printer name together with a numeric print type, and
 * renders that mapping as one line of text.
 */
package com.obdanix.ECF.Pojo;

public class ImpressaoDestino {

    public String impressoraProduto;
    public String impressoraWindows;
    public Integer tipoImpressao;

    public ImpressaoDestino(String impressoraProduto, String impressoraWindows, Integer tipoImpressao) {
        this.impressoraProduto = impressoraProduto;
        this.impressoraWindows = impressoraWindows;
        this.tipoImpressao = tipoImpressao;
    }

    public String getImpressoraProduto() {
        return impressoraProduto;
    }

    public void setImpressoraProduto(String impressoraProduto) {
        this.impressoraProduto = impressoraProduto;
    }

    public String getImpressoraWindows() {
        return impressoraWindows;
    }

    public Integer getTipoImpressao() {
        return tipoImpressao;
    }

    public void setImpressoraWindows(String impressoraWindows) {
        this.impressoraWindows = impressoraWindows;
    }

    public void setTipoImpressao(Integer tipoImpressao) {
        this.tipoImpressao = tipoImpressao;
    }

    /**
     * tipoImpressao 1 renders as "Texto" and any other number as "Gráfico"; it must not be null,
     * since the comparison unboxes it. ("A", "B", 1) gives "A -> B(Texto)" plus a newline, so
     * joined entries print one per line.
     */
    @Override
    public String toString() {
        return impressoraProduto + " -> " + impressoraWindows + "(" + (tipoImpressao == 1 ? "Texto" : "Gráfico") + ")\n";
    }

}
