/*
 * Decides whether a named printer is ready before a print job. The public entry
 * verificarImpressoraTermica runs PowerShell Get-Printer and accepts only idle, printing,
 * processing or normal states; on Windows 7 it skips the query and reports the printer ready.
 * Results travel as StatusResult, a mutable pair of ok flag and message. Two other analyses read
 * Java Print Service attributes instead: one inspects the spooler queue and is reached through
 * exibirStatusFila, which prints to standard output; the other maps printer state and state
 * reasons to messages. PowerShellPrinterStatus maps numeric printer status codes to descriptions.
 */
package com.obdanix.paf.util.printer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.standard.NumberOfInterveningJobs;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.PrinterStateReason;
import javax.print.attribute.standard.PrinterStateReasons;
import javax.print.attribute.standard.QueuedJobCount;

public class PrinterStatusChecker {

    /**
     * Both fields are public and non-final, so a holder of the result can change it after
     * creation.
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
     * Uses only the PowerShell check; neither Java Print Service analysis in this class is
     * consulted here.
     */
    public static StatusResult verificarImpressoraTermica(String nomeImpressora) {

        return verificarStatusViaPowerShell(nomeImpressora);

    }

    /**
     * Returns null when no problem is found, including when the queue is empty or the attributes
     * are absent. Callers must therefore treat null as "no queue problem", not as a failure.
     */
    private static StatusResult verificarFilaImpressao(PrintService printService) {
        try {
            javax.print.attribute.AttributeSet attributes = printService.getAttributes();
            int jobsNaFila = 0;
            boolean filaTravada = false;

            // 1. Verificar jobs na fila
            if (attributes.containsKey(javax.print.attribute.standard.QueuedJobCount.class)) {
                QueuedJobCount queuedJobs = (QueuedJobCount) attributes.get(QueuedJobCount.class);
                jobsNaFila = queuedJobs.getValue();
            }

            // Checks 2 to 4 run only while jobs are queued. With zero queued jobs, the method
            // reports nothing even if the printer is stopped.
            if (jobsNaFila > 0) {
                System.out.println("Jobs na fila: " + jobsNaFila);

                // 2. Verificar se há jobs interditados
                if (attributes.containsKey(javax.print.attribute.standard.NumberOfInterveningJobs.class)) {
                    NumberOfInterveningJobs interventionJobs
                            = (NumberOfInterveningJobs) attributes.get(NumberOfInterveningJobs.class);
                    if (interventionJobs.getValue() > 0) {
                        System.out.println("AVISO: Jobs interrompidos detectados: " + interventionJobs.getValue());
                        filaTravada = true;
                    }
                }

                // 3. Verificar se está aceitando novos jobs
                if (attributes.containsKey(javax.print.attribute.standard.PrinterIsAcceptingJobs.class)) {
                    PrinterIsAcceptingJobs acceptingJobs
                            = (PrinterIsAcceptingJobs) attributes.get(PrinterIsAcceptingJobs.class);
                    if (acceptingJobs == PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS) {
                        System.out.println("ALERTA: Impressora não está aceitando novos jobs!");
                        filaTravada = true;
                    }
                }

                // 4. Verificar estado da impressora
                if (attributes.containsKey(javax.print.attribute.standard.PrinterState.class)) {
                    javax.print.attribute.standard.PrinterState state
                            = (javax.print.attribute.standard.PrinterState) attributes.get(javax.print.attribute.standard.PrinterState.class);
                    if (state == javax.print.attribute.standard.PrinterState.STOPPED
                            || state == javax.print.attribute.standard.PrinterState.UNKNOWN) {
                        System.out.println("ALERTA: Impressora em estado parado ou desconhecido!");
                        filaTravada = true;
                    }
                }

                // Any one of the three checks is enough to flag the queue as stuck.
                if (filaTravada) {
                    return new StatusResult(false, "Fila de impressão travada - cancele jobs manuais no spooler");
                }

            }

        } catch (Exception e) {
            System.err.println("Erro ao verificar fila: " + e.getMessage());
            return new StatusResult(false, "Erro ao verificar fila: " + e.getMessage());
        }
        return null;
    }

    // Método auxiliar para verificar e exibir status da fila
    public static void exibirStatusFila(String nomeImpressora) {
        // Lists every installed service and compares names exactly and case-sensitively, stopping
        // at the first match.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService service : services) {
            if (service.getName().equals(nomeImpressora)) {
                System.out.println("=== STATUS DA FILA - " + nomeImpressora + " ===");
                // The returned StatusResult is not used here; the caller sees only what
                // verificarFilaImpressao prints.
                verificarFilaImpressao(service);
                return;
            }
        }
        System.out.println("Impressora não encontrada: " + nomeImpressora);
    }

    /**
     * Checks run in a fixed order and the first hit wins: null service, empty attributes, STOPPED
     * state, not accepting jobs, then state reasons.
     */
    private static StatusResult analisarStatusTermica(PrintService printService) {
        try {
            if (printService == null) {
                return new StatusResult(false, "Serviço de impressão não encontrado");
            }

            AttributeSet attributes = printService.getAttributes();

            // Impressora offline ou não respondendo
            if (attributes == null || attributes.size() == 0) {
                return new StatusResult(false, "Impressora com status de erro ou inacessível");
            }

            // Estado da impressora
            if (attributes.containsKey(PrinterState.class)) {
                PrinterState printerState = (PrinterState) attributes.get(PrinterState.class);
                System.out.println("STATUS PRINTER " + printerState);

                if (printerState == PrinterState.STOPPED) {
                    return new StatusResult(false, "Impressora térmica desligada ou parada");
                }
            }

            // Impressora aceitando trabalhos
            if (attributes.containsKey(PrinterIsAcceptingJobs.class)) {
                PrinterIsAcceptingJobs acceptingJobs
                        = (PrinterIsAcceptingJobs) attributes.get(PrinterIsAcceptingJobs.class);
                if (acceptingJobs == PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS) {
                    return new StatusResult(false, "Impressora térmica não aceita trabalhos");
                }
            }

            // Verificar razões de estado específicas para impressoras térmicas
            if (attributes.containsKey(PrinterStateReasons.class)) {
                PrinterStateReasons stateReasons
                        = (PrinterStateReasons) attributes.get(PrinterStateReasons.class);

                // PrinterStateReasons is a HashMap, so when several listed reasons are present,
                // which message comes back depends on the map's iteration order.
                for (PrinterStateReason reason : stateReasons.keySet()) {
                    // Papel térmico específico
                    if (reason == PrinterStateReason.MEDIA_EMPTY) {
                        return new StatusResult(false, "Papel térmico vazio - recarregue o papel");
                    }
                    if (reason == PrinterStateReason.MEDIA_JAM) {
                        return new StatusResult(false, "Papel térmico atolado - remova obstrução");
                    }
                    if (reason == PrinterStateReason.DOOR_OPEN) {
                        return new StatusResult(false, "Tampa da impressora térmica aberta");
                    }
                    if (reason == PrinterStateReason.PAUSED) {
                        return new StatusResult(false, "Impressora térmica pausada");
                    }
                    if (reason == PrinterStateReason.TIMED_OUT) {
                        return new StatusResult(false, "Impressora térmica sem resposta - verifique conexão");
                    }
                    if (reason == PrinterStateReason.FUSER_OVER_TEMP) {
                        return new StatusResult(false, "Cabeça de impressão superaquecida - aguarde esfriar");
                    }
                    if (reason == PrinterStateReason.OTHER) {
                        // Para problemas não mapeados especificamente
                        return new StatusResult(false, "Erro na impressora térmica - verifique dispositivo");
                    }
                }
            }

            return new StatusResult(true, "Impressora térmica funcionando corretamente");

        } catch (Exception e) {
            return new StatusResult(false, "Erro ao verificar impressora térmica: " + e.getMessage());
        }
    }

    /**
     * On Windows 7 it reports ready without querying. Elsewhere it waits for PowerShell to exit,
     * reads only the first line of standard output, and ignores the error stream.
     */
    private static StatusResult verificarStatusViaPowerShell(String nomeImpressora) {
        try {
            if (isWindows7()) {
                return new StatusResult(true, "Impressora operacional");
            }
            // Comando para verificar status da impressora no Windows; aspas simples do nome duplicadas para o PowerShell
            String comando = "powershell.exe -Command \"Get-Printer -Name '" + String.valueOf(nomeImpressora).replace("'", "''") + "' | Select-Object -ExpandProperty PrinterStatus\"";

            Process processo = Runtime.getRuntime().exec(comando);
            processo.waitFor();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(processo.getInputStream(), "UTF-8")
            );

            String linha = reader.readLine();
            reader.close();

            // Null or blank output, for example when Get-Printer finds no such printer, falls
            // through to the final "could not obtain status" failure.
            if (linha != null && !linha.trim().isEmpty()) {
                // PrinterStatus may list several states separated by commas. Each state must be in
                // the allowed set: "Normal" passes, but "Normal, Offline" fails on its second
                // entry.
                String[] statusLabels = linha.split(",");
                for (String label : statusLabels) {
                    String status = label.trim().toLowerCase();
                    if (!status.equalsIgnoreCase("idle") && !status.equalsIgnoreCase("printing")
                            && !status.equalsIgnoreCase("processing") && !status.equalsIgnoreCase("Normal")) {

                        return new StatusResult(false, "Erro na impressora");

                    }
                }

                return new StatusResult(true, "Impressora operacional");
            }
        } catch (Exception e) {
            return new StatusResult(false, "Erro na verificação PowerShell: " + e.getMessage());
        }

        return new StatusResult(false, "Não foi possível obter status da impressora");
    }

    /**
     * Each constant pairs a numeric printer status code with a Portuguese description.
     */
    public enum PowerShellPrinterStatus {
        OTHER(1, "Outro estado"),
        UNKNOWN(2, "Desconhecido"),
        IDLE(3, "Ociosa (Pronta)"),
        PRINTING(4, "Imprimindo"),
        WARMUP(5, "Aquecendo"),
        STOPPED_PRINTING(6, "Parou de imprimir"),
        OFFLINE(7, "Offline"),
        PAUSED(8, "Pausada"),
        ERROR(9, "Erro"),
        BUSY(10, "Ocupada"),
        NOT_AVAILABLE(11, "Indisponível"),
        WAITING(12, "Aguardando"),
        PROCESSING(13, "Processando"),
        INITIALIZATION(14, "Inicializando"),
        POWER_SAVE(15, "Modo economia de energia");

        private final int code;
        private final String description;

        PowerShellPrinterStatus(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Linear search over the constants. A code with no constant, such as 0 or 16, yields null,
         * so callers must check for it.
         */
        public static PowerShellPrinterStatus fromCode(int code) {
            for (PowerShellPrinterStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return null;
        }

    }

    /**
     * All three conditions must hold: the OS name contains "windows" and "7", and the version
     * string is exactly "6.1". Any other Windows release returns false.
     */
    public static boolean isWindows7() {
        String osName = System.getProperty("os.name").toLowerCase();
        String osVersion = System.getProperty("os.version");

        return osName.contains("windows") && osName.contains("7") && "6.1".equals(osVersion);
    }
}
