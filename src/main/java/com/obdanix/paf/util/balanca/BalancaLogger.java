package com.obdanix.paf.util.balanca;

import com.obdanix.controller.SessaoController;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sistema de Logs para Balanças
 * 
 * Logger customizado para facilitar a depuração de problemas com balanças serial.
 * Os logs são controlados pela configuração no INI.
 * 
 * CONFIGURAÇÃO NO INI:
 * Adicione no arquivo INI da estação:
 * [Balancas1]
 * logsAtivados=1
 * 
 * Valores aceitos: 1 ou true (sem diferenciar maiúsculas)
 * 
 * MÉTODOS DISPONÍVEIS:
 * 
 * - log(LogLevel level, String origem, String mensagem)
 * - debug(String origem, String mensagem)
 * - info(String origem, String mensagem)
 * - warn(String origem, String mensagem)
 * - error(String origem, String mensagem)
 * - audit(String origem, String mensagem)
 * 
 * MÉTODOS OTIMIZADOS:
 * - logConexao(String porta, boolean sucesso)
 * - logDesconexao(String origem)
 * - logDadosRecebidos(int numBytes, String dados)
 * - logPesoProcessado(String peso, String status)
 * - logComandoEnviado(int comando)
 * - logEstadoBalanca(String estado, String detalhes)
 * - logErroLeitura(String erro)
 * - logPesagem(String comanda, String produto, String peso, String total)
 * 
 * FORMATO DO LOG:
 * [yyyy-MM-dd HH:mm:ss.SSS] [INFO] [BalancaSerialPort] Conexão estabelecida com porta COM1
 */
public class BalancaLogger {

    /**
     * Níveis de log
     */
    public enum LogLevel {
        DEBUG("DEBUG"),
        INFO("INFO"),
        WARN("WARN"),
        ERROR("ERROR"),
        AUDIT("AUDIT");

        private final String level;

        LogLevel(String level) {
            this.level = level;
        }

        public String getLevel() {
            return this.level;
        }
    }

    /**
     * One formatter is shared by every caller, so all entries use the same pattern: a date, a time
     * and milliseconds.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * This is a single static switch for the whole process. inicializar, ativarLogs and
     * desativarLogs all overwrite it, and the last call wins.
     */
    private static boolean logsAtivados = false;

    /**
     * Inicializa o sistema de logs lendo a configuração do INI
     */
    public static void inicializar() {
        // Failures are reported to stderr and never thrown, so callers can invoke this freely.
        // Each call rereads the INI and replaces any value set manually that was not stored.
        try {
            carregarConfiguracao();
            if (logsAtivados) {
                log(LogLevel.INFO, "BalancaLogger", "Sistema de log inicializado");
            }
        } catch (Exception e) {
            // This uses System.err directly because the logger's own state may be unusable at this
            // point.
            System.err.println("Erro ao inicializar BalancaLogger: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Carrega configuração de logs do INI
     */
    private static void carregarConfiguracao() {
        try {
            String configValue = SessaoController.iniBalancas.get("Balancas1", "logsAtivados");
            
            // A missing key is only written into the in-memory INI here, with no store(). It
            // reaches the file only when something later calls store().
            if (configValue == null || configValue.isEmpty()) {
                // Se não existir a chave, cria com valor 0 (desativado) como padrão
                SessaoController.iniBalancas.put("Balancas1", "logsAtivados", "0");
                logsAtivados = false;
            } else {
                // Aceita "1" ou "true" (sem diferenciar maiúsculas)
                logsAtivados = configValue.equals("1") || 
                              configValue.equalsIgnoreCase("true");
            }
        } catch (Exception e) {
            System.err.println("Erro ao carregar configuração de logs: " + e.getMessage());
            // Any failure while reading the configuration falls back to logs off. Errors are still
            // printed.
            logsAtivados = false;
        }
    }

    /**
     * Ativa os logs manualmente (útil para debug)
     */
    public static void ativarLogs() {
        // The flag is set before the INI write. If store() fails, logging stays on for this
        // process while the file keeps its old value, and the INFO message below is skipped.
        logsAtivados = true;
        try {
            SessaoController.iniBalancas.put("Balancas1", "logsAtivados", "1");
            SessaoController.iniBalancas.store();
            log(LogLevel.INFO, "BalancaLogger", "Logs de balança ativados");
        } catch (Exception e) {
            System.err.println("Erro ao ativar logs: " + e.getMessage());
        }
    }

    /**
     * Desativa os logs manualmente
     */
    public static void desativarLogs() {
        // This is logged before the switch is cleared so the INFO line still gets through. If the
        // two steps were swapped, the message would be silently dropped.
        log(LogLevel.INFO, "BalancaLogger", "Logs de balança desativados");
        logsAtivados = false;
        try {
            SessaoController.iniBalancas.put("Balancas1", "logsAtivados", "0");
            SessaoController.iniBalancas.store();
        } catch (Exception e) {
            System.err.println("Erro ao desativar logs: " + e.getMessage());
        }
    }

    /**
     * Verifica se os logs estão ativados
     */
    public static boolean isLogsAtivados() {
        return logsAtivados;
    }

    /**
     * Método principal de logging
     */
    public static void log(LogLevel level, String origem, String mensagem) {
        // Só loga se estiver ativado ou se for ERROR (sempre loga erros)
        if (!logsAtivados && level != LogLevel.ERROR) {
            return;
        }

        String timestamp = TIME_FORMAT.format(new Date());
        String logEntry = String.format("[%s] [%s] [%s] %s", 
            timestamp, level.getLevel(), origem, mensagem);
        
        // Errors go to stderr and every other level goes to stdout, so output split by stream
        // keeps failures separate.
        if (level == LogLevel.ERROR) {
            System.err.println(logEntry);
        } else {
            System.out.println(logEntry);
        }
    }

    /**
     * Log com stack trace (para exceptions)
     */
    public static void log(LogLevel level, String origem, String mensagem, Throwable throwable) {
        // The suffix is built before the gate is checked. A throwable with no message produces " -
        // Erro: null".
        log(level, origem, mensagem + " - Erro: " + throwable.getMessage());
        // The stack trace follows the same rule as the line above it, so a suppressed message
        // never leaves a stray trace behind. The trace goes to the same stream as the message.
        if (logsAtivados || level == LogLevel.ERROR) {
            throwable.printStackTrace(level == LogLevel.ERROR ? System.err : System.out);
        }
    }

    // ============================================
    // MÉTODOS DE CONVENIÊNCIA
    // ============================================

    public static void debug(String origem, String mensagem) {
        log(LogLevel.DEBUG, origem, mensagem);
    }

    public static void info(String origem, String mensagem) {
        log(LogLevel.INFO, origem, mensagem);
    }

    public static void warn(String origem, String mensagem) {
        log(LogLevel.WARN, origem, mensagem);
    }

    public static void error(String origem, String mensagem) {
        log(LogLevel.ERROR, origem, mensagem);
    }

    public static void error(String origem, String mensagem, Throwable throwable) {
        log(LogLevel.ERROR, origem, mensagem, throwable);
    }

    public static void audit(String origem, String mensagem) {
        log(LogLevel.AUDIT, origem, mensagem);
    }

    // ============================================
    // MÉTODOS OTIMIZADOS PARA BALANÇAS
    // ============================================

    /**
     * Log de conexão com porta serial
     */
    public static void logConexao(String porta, boolean sucesso) {
        if (sucesso) {
            info("BalancaSerialPort", "Conexão estabelecida com porta " + porta);
        } else {
            error("BalancaSerialPort", "Falha ao conectar com porta " + porta);
        }
    }

    /**
     * Log de desconexão
     */
    public static void logDesconexao(String origem) {
        info(origem, "Conexão com balança encerrada");
    }

    /**
     * Log de dados recebidos
     */
    public static void logDadosRecebidos(int numBytes, String dadosBrutos) {
        // dadosBrutos is trimmed before it is shown, so leading and trailing CR/LF or spaces do
        // not appear. A null value throws before the level is checked.
        debug("BalancaSerialPort", String.format("Recebidos %d bytes: [%s]", numBytes, dadosBrutos.trim()));
    }

    /**
     * Log de peso processado
     */
    public static void logPesoProcessado(String peso, String status) {
        info("BalancaSerialPort", String.format("Peso processado: %s | Status: %s", peso, status));
    }

    /**
     * Log de comando enviado
     */
    public static void logComandoEnviado(int comando) {
        debug("BalancaSerialPort", "Comando enviado: " + comando);
    }

    /**
     * Log de estado da balança
     */
    public static void logEstadoBalanca(String estado, String detalhes) {
        info("BalancaSerialPort", String.format("Estado da balança: %s - %s", estado, detalhes));
    }

    /**
     * Log de erro de leitura
     */
    public static void logErroLeitura(String erro) {
        error("BalancaSerialPort", "Erro ao ler dados da balança: " + erro);
    }

    /**
     * Log de pesagem completa
     */
    public static void logPesagem(String comanda, String produto, String peso, String total) {
        // AUDIT entries follow the same switch as INFO, so pesagem records appear only while logs
        // are on.
        audit("Pesagem", String.format("Comanda: %s | Produto: %s | Peso: %s | Total: %s", 
            comanda, produto, peso, total));
    }

    /**
     * Log de evento serial
     */
    public static void logEventoSerial(int eventType, String descricao) {
        debug("SerialEvent", String.format("Evento tipo %d: %s", eventType, descricao));
    }

    /**
     * Log de thread iniciada
     */
    public static void logInicioThread(String nomeThread) {
        info(nomeThread, "Thread iniciada");
    }

    /**
     * Log de thread finalizada
     */
    public static void logFimThread(String nomeThread) {
        info(nomeThread, "Thread finalizada");
    }

    /**
     * Separador visual
     */
    public static void separador() {
        // The separator has no timestamp or level and appears only while logs are on.
        if (logsAtivados) {
            System.out.println("================================================");
        }
    }
}
