/*
 * Prints the card conference as a report and picks the report layout from the print type.
 */
package com.obdanix.paf.util;

import com.obdanix.pojo.ConferenciaCartao;

import java.util.List;
import java.util.Map;

public class Impressao_Grafico extends Impressao {

    @Override
    public void conferenciaCartao(Map parametros, List<ConferenciaCartao> conferencias, String tipoImpressao, String nomeImpressora) {
        // Analítico in any letter case selects the detailed report, and every other value the
        // simple one; tipoImpressao must be non-null.
        if (tipoImpressao.equalsIgnoreCase("Analítico")) {
            RelatorioUtil.imprimirDestino(parametros, conferencias, nomeImpressora, "CONFERENCIA_CARTOES");
        } else {
            RelatorioUtil.imprimirDestino(parametros, conferencias, nomeImpressora, "CONFERENCIA_CARTOES_SIMPLES");
        }
    }
}
