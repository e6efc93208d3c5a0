/*
 * Reports the state of a Windows printer by name and turns it into a pass/fail result with a
 * user-facing message. The static initializer loads the winspool native library through JNA once,
 * when the class loads. If that load fails, the class cannot be used. The public checks all read
 * the spooler's PRINTER_INFO_2 record through WinspoolUtil and map its Status code with
 * PrinterStatus.fromCode. Only the thermal-printer check and its boolean shortcut go on to
 * classify the status into a StatusResult. The listing and detail methods print or format the raw
 * fields.
 */
package com.obdanix.paf.util.printer;

import com.obdanix.paf.util.printer.WinspoolUpdate.WinspoolLib.PRINTER_INFO_2;
import com.sun.jna.Native;
import com.sun.jna.win32.W32APIOptions;

public class PrinterStatusValidator {
    
    /**
     * Set exactly once by the static block below; a final static field assigned in a static
     * initializer cannot change afterwards.
     */
    static final WinspoolUpdate.WinspoolLib WINSPOOL_INSTANCE;
    
    static {
        // Any Exception from loading, including the RuntimeExceptions thrown for a non-Windows OS
        // or a 64-bit JVM on 32-bit Windows, is rewrapped. Because this is a static initializer,
        // the JVM raises it as ExceptionInInitializerError on first use of the class, and later
        // uses fail with NoClassDefFoundError.
        try {
            WINSPOOL_INSTANCE = carregarWinspoolLib();
            System.out.println("✓ Biblioteca winspool carregada com sucesso!");
        } catch (Exception e) {
            System.err.println("✗ Erro crítico ao carregar winspool: " + e.getMessage());
            throw new RuntimeException("Não foi possível inicializar PrinterStatusValidator", e);
        }
    }

    /**
     * Picks a library path from the JVM bitness and the OS architecture, then loads it. If the
     * load fails, it tries progressively simpler loads. Example: sun.arch.data.model "32" with
     * os.arch "amd64" gives isJava64 false and isWindows64 true, so it loads the SysWOW64 copy. If
     * the data-model property is absent, "64".equals(null) is false and the JVM is treated as
     * 32-bit.
     */
    private static WinspoolUpdate.WinspoolLib carregarWinspoolLib() {
        String javaArch = System.getProperty("sun.arch.data.model");
        String osArch = System.getProperty("os.arch");
        String osName = System.getProperty("os.name").toLowerCase();

        System.out.println("Java: " + javaArch + " bits");
        System.out.println("OS: " + osArch + " (" + osName + ")");

        if (!osName.contains("windows")) {
            throw new RuntimeException("Sistema operacional não suportado: " + osName);
        }

        boolean isJava64 = "64".equals(javaArch);
        // The second test is already covered by the first, since "amd64" contains "64"; any
        // os.arch string containing "64" counts as 64-bit Windows.
        boolean isWindows64 = osArch.contains("64") || osArch.equals("amd64");

        System.out.println("Java 64 bits: " + isJava64);
        System.out.println("Windows 64 bits: " + isWindows64);

        if (isJava64 && !isWindows64) {
            throw new RuntimeException("Java 64 bits não pode rodar em Windows 32 bits");
        }

        String libraryPath;

        // Both the 64/64 and the 32/32 branches load by bare name, which leaves the search to JNA.
        // Only a 32-bit JVM on 64-bit Windows gets an explicit path.
        if (isJava64 && isWindows64) {
            libraryPath = "winspool";
            System.out.println("Carregando: winspool (64 bits padrão)");
        } else if (!isJava64 && isWindows64) {
            libraryPath = "C:\\Windows\\SysWOW64\\winspool";
            System.out.println("Carregando: " + libraryPath + " (32 bits em Windows 64)");
        } else {
            libraryPath = "winspool";
            System.out.println("Carregando: winspool (32 bits padrão)");
        }

        try {
            // UNICODE_OPTIONS makes JNA bind the wide-character (W) entry points and marshal Java
            // strings as UTF-16.
            return Native.loadLibrary(
                    libraryPath,
                    WinspoolUpdate.WinspoolLib.class,
                    W32APIOptions.UNICODE_OPTIONS
            );
        } catch (UnsatisfiedLinkError e) {
            System.err.println("Erro ao carregar " + libraryPath + ": " + e.getMessage());
            // Fallback order: the same path without Unicode options, then the bare name "winspool"
            // without options. An UnsatisfiedLinkError from this last attempt is not caught here.
            try {
                System.out.println("Tentando carregar sem UNICODE_OPTIONS...");
                return Native.loadLibrary(libraryPath, WinspoolUpdate.WinspoolLib.class);
            } catch (UnsatisfiedLinkError e2) {
                System.out.println("Tentando carregar apenas 'winspool'...");
                return Native.loadLibrary("winspool", WinspoolUpdate.WinspoolLib.class);
            }
        }
    }

    /**
     * Classe para representar resultado da análise de status
     */
    public static class StatusResult {
        public boolean ok;
        public String mensagem;
        public PrinterStatus printerStatus;
        
        public StatusResult(boolean ok, String mensagem, PrinterStatus printerStatus) {
            this.ok = ok;
            this.mensagem = mensagem;
            this.printerStatus = printerStatus;
        }
        
        public StatusResult(boolean ok, String mensagem) {
            this.ok = ok;
            this.mensagem = mensagem;
            this.printerStatus = null;
        }
    }

    /**
     * Verifica status específico de impressora térmica
     */
    public static StatusResult verificarImpressoraTermica(String nomeImpressora) {
        try {
            PRINTER_INFO_2 printerInfo = WinspoolUtil.getPrinterInfo2(nomeImpressora);
            
            if (printerInfo == null || printerInfo.pPrinterName == null || printerInfo.pPrinterName.isEmpty()) {
                return new StatusResult(false, "Impressora térmica não encontrada: " + nomeImpressora);
            }
            
            // Converte o código de status usando o enum
            PrinterStatus status = PrinterStatus.fromCode(printerInfo.Status);
            
            // Análise detalhada por tipo de status
            return analisarStatusImpressora(printerInfo, status);
            
        } catch (Exception e) {
            return new StatusResult(false, "Erro ao verificar impressora térmica: " + e.getMessage());
        }
    }

    /**
     * Análise detalhada usando o enum PrinterStatus
     */
    private static StatusResult analisarStatusImpressora(PRINTER_INFO_2 printerInfo, PrinterStatus status) {
        
        if (status == null) {
            return new StatusResult(false, "Status desconhecido da impressora térmica (código: " + printerInfo.Status + ")");
        }
        
        // Análise baseada no status específico
        switch (status) {
            case PRINTER_STATUS_READY:
                return new StatusResult(true, "Impressora térmica pronta para impressão", status);
                
            case PRINTER_STATUS_PRINTING:
            case PRINTER_STATUS_BUSY:
            case PRINTER_STATUS_PROCESSING:
                return new StatusResult(true, "Impressora térmica processando trabalho", status);
                
            case PRINTER_STATUS_WAITING:
                return new StatusResult(true, "Impressora térmica aguardando trabalho", status);
                
            case PRINTER_STATUS_PAPER_OUT:
                return new StatusResult(false, "Papel térmico vazio - recarregue o papel", status);
                
            case PRINTER_STATUS_PAPER_JAM:
                return new StatusResult(false, "Papel térmico atolado - remova obstrução", status);
                
            case PRINTER_STATUS_OFFLINE:
                return new StatusResult(false, "Impressora térmica offline - verifique conexão", status);
                
            case PRINTER_STATUS_ERROR:
                return new StatusResult(false, "Impressora térmica com erro", status);
                
            case PRINTER_STATUS_DOOR_OPEN:
                return new StatusResult(false, "Tampa da impressora térmica aberta", status);
                
            case PRINTER_STATUS_NOT_AVAILABLE:
                return new StatusResult(false, "Impressora térmica não disponível", status);
                
            case PRINTER_STATUS_PAUSED:
                return new StatusResult(false, "Impressora térmica pausada", status);
                
            case PRINTER_STATUS_OUT_OF_MEMORY:
                return new StatusResult(false, "Impressora térmica sem memória", status);
                
            case PRINTER_STATUS_OUTPUT_BIN_FULL:
                return new StatusResult(false, "Bandeja de saída da impressora térmica cheia", status);
                
            case PRINTER_STATUS_PAPER_PROBLEM:
                return new StatusResult(false, "Problema no papel térmico", status);
                
            case PRINTER_STATUS_USER_INTERVENTION:
                return new StatusResult(false, "Impressora térmica requer intervenção do usuário", status);
                
            case PRINTER_STATUS_NO_TONER:
                return new StatusResult(false, "Fita térmica vazia", status);
                
            case PRINTER_STATUS_TONER_LOW:
                return new StatusResult(false, "Fita térmica baixa", status);
                
            case PRINTER_STATUS_PENDING_DELETION:
                return new StatusResult(false, "Impressora térmica aguardando exclusão", status);
                
            case PRINTER_STATUS_SERVER_UNKNOWN:
                return new StatusResult(false, "Status do servidor de impressão desconhecido", status);
                
            case PRINTER_STATUS_POWER_SAVE:
                return new StatusResult(true, "Impressora térmica em modo economia de energia", status);
                
            case PRINTER_STATUS_PAGE_PUNT:
                return new StatusResult(false, "Impressora térmica não pode imprimir página atual", status);
                
            case PRINTER_STATUS_MANUAL_FEED:
                return new StatusResult(false, "Impressora térmica aguarda alimentação manual", status);
                
            case PRINTER_STATUS_INITIALIZING:
                return new StatusResult(true, "Impressora térmica inicializando", status);
                
            case PRINTER_STATUS_WARMING_UP:
                return new StatusResult(true, "Impressora térmica aquecendo", status);
                
            case PRINTER_STATUS_IO_ACTIVE:
                return new StatusResult(true, "Impressora térmica com E/S ativa", status);
                
            // Any PrinterStatus constant not named above counts as usable, and its own description
            // is appended to the message. Adding a constant to the enum therefore makes it pass
            // unless a case is added here.
            default:
                return new StatusResult(true, "Impressora térmica disponível: " + status.getDescription(), status);
        }
    }

    /**
     * Método para listar todas as impressoras e seus status
     */
    public static void listarTodasImpressoras() {
        try {
            PRINTER_INFO_2[] impressoras = WinspoolUtil.getPrinterInfo2();
            
            System.out.println("=== STATUS DE TODAS AS IMPRESSORAS ===");
            
            for (PRINTER_INFO_2 printerInfo : impressoras) {
                PrinterStatus status = PrinterStatus.fromCode(printerInfo.Status);
                // A code with no enum match still gets a line, labelled as unknown, instead of
                // stopping the listing.
                String statusDesc = status != null ? status.getDescription() : "Status desconhecido";
                
                System.out.println("Nome: " + printerInfo.pPrinterName);
                System.out.println("Status: " + statusDesc);
                System.out.println("Jobs: " + printerInfo.cJobs);
                System.out.println("Localização: " + printerInfo.pLocation);
                System.out.println("Driver: " + printerInfo.pDriverName);
                System.out.println("Porta: " + printerInfo.pPortName);
                System.out.println("---");
            }
            
        } catch (Exception e) {
            System.out.println("Erro ao listar impressoras: " + e.getMessage());
        }
    }

    /**
     * Método simplificado que retorna true/false
     */
    public static boolean impressoraProntaParaImprimir(String nomeImpressora) {
        StatusResult resultado = verificarImpressoraTermica(nomeImpressora);
        return resultado.ok;
    }

    /**
     * Método para obter informações detalhadas de uma impressora
     */
    public static String obterInformacoesDetalhadas(String nomeImpressora) {
        try {
            PRINTER_INFO_2 printerInfo = WinspoolUtil.getPrinterInfo2(nomeImpressora);
            
            // Unlike verificarImpressoraTermica, an empty printer name in the record is not
            // treated as missing here; only null is.
            if (printerInfo == null || printerInfo.pPrinterName == null) {
                return "Impressora não encontrada: " + nomeImpressora;
            }
            
            PrinterStatus status = PrinterStatus.fromCode(printerInfo.Status);
            
            StringBuilder info = new StringBuilder();
            info.append("=== INFORMAÇÕES DA IMPRESSORA ===\n");
            info.append("Nome: ").append(printerInfo.pPrinterName).append("\n");
            info.append("Driver: ").append(printerInfo.pDriverName).append("\n");
            info.append("Porta: ").append(printerInfo.pPortName).append("\n");
            info.append("Localização: ").append(printerInfo.pLocation).append("\n");
            info.append("Status Code: ").append(printerInfo.Status).append("\n");
            info.append("Status: ").append(status != null ? status.getDescription() : "Desconhecido").append("\n");
            info.append("Jobs na fila: ").append(printerInfo.cJobs).append("\n");
            info.append("Prioridade: ").append(printerInfo.Priority).append("\n");
            info.append("Tipo de dados: ").append(printerInfo.pDatatype).append("\n");
            
            return info.toString();
            
        } catch (Exception e) {
            return "Erro ao obter informações: " + e.getMessage();
        }
    }

}
