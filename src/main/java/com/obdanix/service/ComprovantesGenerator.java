/*
 * Prints a slip showing a client's credit before and after a receipt consumed part of it. The work
 * happens only when the company parameter enables it. The default printer's type then decides
 * between a JasperReports layout filled from a parameter map and a plain-text slip sent as raw
 * text. Both show the remaining credit as the earlier balance minus the receipt's received value.
 */
package com.obdanix.service;

import com.rallato.enums.ImpressoraTipo;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRException;

public class ComprovantesGenerator {

    public static void imprimirComprovanteCreditoCliente(Cliente cliente, BigDecimal valorAntes, Pedido_recebimento pr) {
        if (SessaoController.parametroEmpresaLogado.getImprime_comprovante_credito_conferencia()) {
            // Graphic printers get the COMPROVANTE_CREDITO_CLIENTE report; any other printer type
            // falls to the text branch.
            if (SessaoController.impressoraPadrao.getTipo().equals(ImpressoraTipo.GRAFICO.getTipo())) {
                try {
                    // Keys in this map must match the report's parameter names; values are passed
                    // as preformatted strings.
                    Map m = new HashMap();
                    m.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
                    m.put("fone", SessaoController.empresaLogada.getTelefone());
                    m.put("cliente", cliente.getNome());
                    // A missing CPF/CNPJ prints as Não Informado in both layouts.
                    m.put("cpfcnpj", (cliente.getCgcpf() == null) ? "Não Informado" : cliente.getCgcpf());
                    m.put("credito_anterior", OUtils.formataParaMoeda(valorAntes));
                    m.put("valor_consumido", OUtils.formataParaMoeda(pr.getValor_recebido()));
                    // For a previous credit of 100.00 and a receipt of 35.00, this shows 65.00;
                    // the stored client credit is not changed here.
                    m.put("credito_disponivel", OUtils.formataParaMoeda(valorAntes.subtract(pr.getValor_recebido())));
                    m.put("pedido", pr.getId_pedido().toString());
                    m.put("data", OUtils.formataDataTime(new Date()));

                    RelatorioUtil.imprimirDestino(m, SessaoController.impressoraPadrao.getImpressora(), "COMPROVANTE_CREDITO_CLIENTE");
                } catch (PrinterException | IOException | JRException ex) {
                    Logger.getLogger(ComprovantesGenerator.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("\n");
                sb.append(SessaoController.empresaLogada.getNome_fantasia()).append("\n");
                sb.append("Fone: ").append(SessaoController.empresaLogada.getTelefone()).append("\n\n\n");

                sb.append("Conferência Crédito de Cliente").append("\n");
                sb.append("Cliente: ").append(cliente.getNome()).append("\n");
                sb.append("CPF/CNPJ: ").append((cliente.getCgcpf() == null) ? "Não Informado" : cliente.getCgcpf()).append("\n");
                // The separator line is followed by the client's name on the same line.
                sb.append("------------------------------------------").append(cliente.getNome()).append("\n");
                sb.append("Pedido: ").append(pr.getId_pedido()).append("\n");
                sb.append("Data: ").append(OUtils.formataDataTime(new Date())).append("\n");
                sb.append("Crédito Anterior: ").append(OUtils.formataParaMoeda(valorAntes)).append("\n");
                sb.append("Valor Consumido : ").append(OUtils.formataParaMoeda(pr.getValor_recebido())).append("\n");
                sb.append("==========================================").append(cliente.getNome()).append("\n");
                sb.append("Crédito Disponível : ").append(OUtils.formataParaMoeda(valorAntes.subtract(pr.getValor_recebido()))).append("\n\n\n\n\n");

                ComprovantesFactory.comprovanteCustom(sb.toString(), SessaoController.impressoraPadrao.getImpressora());
            }
        } else {
            // When the parameter is disabled, only a console message is written and nothing is
            // printed.
            System.out.println("INFO: Parametro de Impressao de Comprovante do Saldo de Crédito do Cliente Desabilitado!");
        }
    }
    
    
}
