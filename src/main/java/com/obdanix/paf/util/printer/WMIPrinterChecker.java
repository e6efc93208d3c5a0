/*
 * Checks a Windows printer's health by running an external command and reading its text output,
 * with no native binding. The primary path runs wmic with a CSV format, then scans each data row's
 * ExtendedPrinterStatus, PrinterState, PrinterStatus and WorkOffline fields. The first field that
 * maps to a problem message decides the result. The PowerShell alternative runs Get-Printer and
 * decides by keywords in its output. Both paths wait at most 10 seconds and never throw; every
 * failure becomes a StatusResult with ok=false.
 */
package com.obdanix.paf.util.printer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class WMIPrinterChecker {

    /**
     * Classe para representar resultado da análise de status
     */
    public static class StatusResult {
        public boolean ok;
        public String mensagem;
        
        public StatusResult(boolean ok, String mensagem) {
            this.ok = ok;
            this.mensagem = mensagem;
        }
    }

    /**
     * Verifica status específico de impressora térmica usando WMI
     */
    public static StatusResult verificarImpressoraTermica(String nomeImpressora) {
        try {
            // Comando WMI para obter status detalhado da impressora
            ProcessBuilder pb = new ProcessBuilder(
                "wmic",
                "printer",
                "where",
                "name='" + escaparWql(nomeImpressora) + "'",
                "get",
                "PrinterStatus,WorkOffline,PrinterState,ExtendedPrinterStatus",
                "/format:csv"
            );
            
            // Merging stderr into stdout means wmic error text is read together with the data, so
            // the later text checks see it too.
            pb.redirectErrorStream(true);
            Process process = pb.start();
            
            // Timeout de 10 segundos
            boolean finished = process.waitFor(10, TimeUnit.SECONDS);
            
            if (!finished) {
                process.destroyForcibly();
                return new StatusResult(false, "Timeout ao verificar impressora via WMI");
            }
            
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream())
            );
            
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            
            String resultado = output.toString();
            
            // Verifica se a impressora foi encontrada
            if (resultado.contains("No Instance(s) Available") || 
                !resultado.contains(nomeImpressora)) {
                return new StatusResult(false, 
                    "Impressora não encontrada no sistema");
            }
            
            // Análise do status usando WMI
            return analisarStatusWMI(resultado);
            
        } catch (Exception e) {
            return new StatusResult(false, 
                "Erro ao executar comando WMI: " + e.getMessage());
        }
    }

    /**
     * Escapa barras invertidas e aspas simples para uso em literal WQL
     */
    private static String escaparWql(String valor) {
        // Doubles each backslash first, then turns ' into \'. The order matters: reversing it
        // would double the backslash just added before the quote. Example: O'Hara becomes O\'Hara.
        return valor == null ? null : valor.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Dobra aspas simples para uso em literal do PowerShell
     */
    private static String escaparPowerShell(String valor) {
        // PowerShell single-quoted strings escape a quote by doubling it. Example: O'Hara becomes
        // O''Hara.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Análise detalhada do status retornado pelo WMI
     */
    private static StatusResult analisarStatusWMI(String wmOutput) {
        try {
            String[] lines = wmOutput.split("\n");
            
            for (String line : lines) {
                if (line.contains(",") && !line.startsWith("Node")) {
                    String[] campos = line.split(",");
                    if (campos.length >= 4) {
                        String extendedStatus = campos[1].trim();
                        String printerState = campos[2].trim();
                        String printerStatus = campos[3].trim();
                        // WorkOffline vazio no fim da linha é descartado pelo split
                        String workOffline = campos.length > 4 ? campos[4].trim() : "";
                        
                        // Verifica se está offline
                        if ("TRUE".equalsIgnoreCase(workOffline)) {
                            return new StatusResult(false, 
                                "Impressora térmica está offline");
                        }
                        
                        // Analisa PrinterStatus (campo principal)
                        if (!printerStatus.isEmpty() && !printerStatus.equals("3")) {
                            String erro = interpretarPrinterStatus(printerStatus);
                            if (erro != null) {
                                return new StatusResult(false, erro);
                            }
                        }
                        
                        // Analisa PrinterState (problemas específicos)
                        if (!printerState.isEmpty()) {
                            String erro = interpretarPrinterState(printerState);
                            if (erro != null) {
                                return new StatusResult(false, erro);
                            }
                        }
                        
                        // Analisa ExtendedPrinterStatus (se disponível)
                        if (!extendedStatus.isEmpty()) {
                            String erro = interpretarExtendedStatus(extendedStatus);
                            if (erro != null) {
                                return new StatusResult(false, erro);
                            }
                        }
                    }
                }
            }
            
            // Reached when no row produced a problem, including when no row had four or more
            // fields.
            return new StatusResult(true, "Impressora térmica funcionando corretamente");
            
        } catch (Exception e) {
            return new StatusResult(false, 
                "Erro ao analisar saída WMI: " + e.getMessage());
        }
    }

    /**
     * Interpreta o campo PrinterStatus do WMI
     */
    private static String interpretarPrinterStatus(String status) {
        switch (status) {
            case "1": return "Impressora em estado desconhecido";
            case "2": return "Impressora térmica com erro";
            case "4": return "Impressora térmica testando";
            case "5": return "Impressora térmica não disponível";
            case "6": return "Impressora térmica pausada";
            case "7": return "Impressora térmica processando";
            default: return null;
        }
    }

    /**
     * Interpreta o campo PrinterState do WMI
     */
    private static String interpretarPrinterState(String state) {
        if (state.contains("1")) return "Impressora térmica pausada";
        if (state.contains("2")) return "Impressora térmica com erro";
        if (state.contains("4")) return "Impressora térmica excluindo trabalho";
        if (state.contains("8")) return "Papel térmico atolado";
        if (state.contains("16")) return "Papel térmico vazio";
        if (state.contains("32")) return "Alimentação manual necessária";
        if (state.contains("64")) return "Problema no papel térmico";
        if (state.contains("128")) return "Impressora térmica offline";
        if (state.contains("256")) return "Porta de entrada/saída ativa";
        if (state.contains("512")) return "Impressora térmica ocupada";
        if (state.contains("1024")) return "Impressora térmica processando";
        if (state.contains("2048")) return "Impressora térmica inicializando";
        if (state.contains("4096")) return "Impressora térmica aquecendo";
        if (state.contains("8192")) return "Toner baixo";
        if (state.contains("16384")) return "Toner vazio";
        if (state.contains("32768")) return "Bandeja de saída cheia";
        if (state.contains("65536")) return "Tampa aberta";
        if (state.contains("131072")) return "Tampa de usuário aberta";
        if (state.contains("262144")) return "Atolamento de papel";
        if (state.contains("524288")) return "Sem papel";
        if (state.contains("1048576")) return "Erro de seleção manual";
        if (state.contains("2097152")) return "Problema no papel";
        if (state.contains("4194304")) return "Impressora térmica offline";
        return null;
    }

    /**
     * Interpreta o campo ExtendedPrinterStatus do WMI
     */
    private static String interpretarExtendedStatus(String extStatus) {
        switch (extStatus) {
            case "1": return "Impressora em estado desconhecido";
            case "2": return "Impressora térmica com erro";
            case "3": return "Impressora térmica com erro severo";
            case "4": return "Papel térmico atolado";
            case "5": return "Papel térmico vazio";
            case "6": return "Alimentação manual necessária";
            case "7": return "Problema no papel térmico";
            case "8": return "Impressora térmica offline";
            case "9": return "Impressora térmica pausada";
            case "10": return "Erro não recuperável";
            case "11": return "Serviço requisitado";
            default: return null;
        }
    }

    /**
     * Método alternativo usando PowerShell
     */
    public static StatusResult verificarViaPowerShell(String nomeImpressora) {
        try {
            ProcessBuilder pb = new ProcessBuilder(
                "powershell",
                "-Command",
                "Get-Printer -Name '" + escaparPowerShell(nomeImpressora) + 
                "' | Select-Object PrinterStatus,JobCountSinceLastReset,PortName"
            );
            
            pb.redirectErrorStream(true);
            Process process = pb.start();
            
            boolean finished = process.waitFor(10, TimeUnit.SECONDS);
            
            if (!finished) {
                process.destroyForcibly();
                return new StatusResult(false, 
                    "Timeout ao verificar impressora via PowerShell");
            }
            
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream())
            );
            
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            
            String resultado = output.toString();
            
            if (resultado.contains("cannot find") || resultado.contains("not found")) {
                return new StatusResult(false, "Impressora não encontrada");
            }
            
            // Matching is case-sensitive and looks at the whole output text, including column
            // headers and the port name, not just the PrinterStatus column.
            if (resultado.contains("Normal")) {
                return new StatusResult(true, "Impressora térmica funcionando corretamente");
            }
            
            return new StatusResult(false, 
                "Impressora térmica com problema: " + resultado);
            
        } catch (Exception e) {
            return new StatusResult(false, 
                "Erro ao executar PowerShell: " + e.getMessage());
        }
    }
}
