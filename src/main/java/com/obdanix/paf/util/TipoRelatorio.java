package com.obdanix.paf.util;

/**
 * Relatório do menu fiscal escolhido pelo usuário, guardado em SessaoController.relatorioSelecionado
 * até a tela de parâmetros gerá-lo.
 */
public enum TipoRelatorio {
    LeituraX,
    Arq_MFD,
    Arq_MF,
    Espelho_MFD,
    Ident_PAF_ECF,
    Tab_Indice_Tec_Producao,
    Mesas_Abertas,
    Trans_Mesas,
    Registros_ECF,
    Param_Configuracao,
    Arq_LMF,
    Arq_AC,
    VendasIdentCPFCNPJ,
    BlocoX
}
