package com.obdanix.ECF.Ecf;

/**
 * Situação (Ligada/Desligada) e estado da impressora fiscal, devolvidos por getEstadoECF como
 * texto (name()) e lidos de volta com valueOf.
 */
public enum EEstado {

    Ligada,
    Desligada,
    Livre,
    CupomAberto,
    Pagando,
    ECFBloqueada,
    ECFLotada,
    FIM_Papel,
    ReducaoPendente,
    Desconhecido;

}
