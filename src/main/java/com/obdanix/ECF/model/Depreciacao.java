/*
 * Plain holder for one depreciation row per asset and month: the asset id, the month, the asset
 * value, the percentage depreciated and the accumulated amount. There is no logic: each setter
 * stores its argument, including null, without validation or rounding, and each getter returns it
 * unchanged.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Depreciacao {

    private Integer id_depreciacao;
    private Integer id_bem;
    /**
     * Held by reference. The setter keeps the caller's Date object without copying it, so later
     * changes to that object appear here.
     */
    private Date mes_ano;
    private BigDecimal valor_bem;
    private BigDecimal percentual_depreciado;
    private BigDecimal depreciacao_acumulada;

    public Integer getId_depreciacao() {
        return id_depreciacao;
    }

    public void setId_depreciacao(Integer id_depreciacao) {
        this.id_depreciacao = id_depreciacao;
    }

    public Integer getId_bem() {
        return id_bem;
    }

    public void setId_bem(Integer id_bem) {
        this.id_bem = id_bem;
    }

    public Date getMes_ano() {
        return mes_ano;
    }

    public void setMes_ano(Date mes_ano) {
        this.mes_ano = mes_ano;
    }

    public BigDecimal getValor_bem() {
        return valor_bem;
    }

    public void setValor_bem(BigDecimal valor_bem) {
        this.valor_bem = valor_bem;
    }

    public BigDecimal getPercentual_depreciado() {
        return percentual_depreciado;
    }

    public void setPercentual_depreciado(BigDecimal percentual_depreciado) {
        this.percentual_depreciado = percentual_depreciado;
    }

    public BigDecimal getDepreciacao_acumulada() {
        return depreciacao_acumulada;
    }

    public void setDepreciacao_acumulada(BigDecimal depreciacao_acumulada) {
        this.depreciacao_acumulada = depreciacao_acumulada;
    }

}
