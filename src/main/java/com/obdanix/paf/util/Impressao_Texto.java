/*
 * Formats the card conference as plain text, echoes it to the console and sends it to the named
 * printer. The detailed type lists each card entry. Any other type prints only the totals the
 * caller has already computed and placed in the parameter map.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.Util;
import com.obdanix.pojo.ConferenciaCartao;

import java.util.List;
import java.util.Map;

public class Impressao_Texto extends Impressao {

    @Override
    public void conferenciaCartao(Map parametros, List<ConferenciaCartao> conferencias, String tipoImpressao, String nomeImpressora) {
        StringBuilder sb = new StringBuilder();

        // The title is padded on both sides to 48 columns.
        sb.append(Util.formataTexto("CONFERENCIA DE CARTOES", " ", 48, Util.EDirecao.AMBOS));
        sb.append("\n\n");
        sb.append("Caixa: ").append(parametros.get("caixa")).append("\n");
        sb.append("Operador: ").append(parametros.get("operador")).append("\n");
        sb.append("================================================").append("\n");
        // Analítico matches in any letter case; tipoImpressao must be non-null.
        if (tipoImpressao.equalsIgnoreCase("Analítico")) {
            for (ConferenciaCartao conferencia : conferencias) {
                sb.append("Operadora: ").append(conferencia.getOperadora()).append("    ");
                // Only the tipo value compared here prints Débito; every other value prints
                // Crédito.
                sb.append("Tipo: ").append(conferencia.getTipo().equals("") ? "Débito" : "Crédito").append("\n");
                sb.append("Bandeira: ").append(conferencia.getBandeira()).append("\n");
                sb.append("Data: ").append(conferencia.getData()).append("  Valor: ");
                sb.append(Util.formataNumero(conferencia.getValor())).append("\n");
                sb.append("------------------------------------------------").append("\n");
            }
        } else {
            // The totals are not summed from the list, and a missing map key prints as the text
            // null.
            sb.append("Total Crédito: ").append(parametros.get("totalCredito")).append("\n");
            sb.append("Total Débito: ").append(parametros.get("totalDebito")).append("\n");
            sb.append("Total: ").append(parametros.get("pTotal")).append("\n");
            sb.append("------------------------------------------------").append("\n");
        }

        System.out.println(sb.toString());
        RelatorioUtil.printDestination(sb.toString(), nomeImpressora);
    }
}
