package com.obdanix.socket;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.sql2o.Connection;
import org.sql2o.Sql2o;

/**
 * Despachante de comandos remotos recebidos pelo canal WebSocket: identifica
 * o comando, executa-o (os demorados em um pool de threads) e envia o
 * resultado de volta ao servidor.
 */
public class ComandoDispatcher {

    private static final Logger LOGGER = Logger.getLogger(ComandoDispatcher.class.getName());

    private static final Gson GSON = new Gson();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(
            r -> { Thread t = new Thread(r, "comando-dispatcher"); t.setDaemon(true); return t; }
    );

    /**
     * Roteia o comando recebido para o manipulador adequado, agendando em
     * segundo plano os comandos demorados. O resultado é devolvido ao servidor
     * pelo canal WebSocket.
     *
     * @param commandId identificador do comando, usado para casar a resposta no servidor
     * @param command nome do comando a ser executado
     * @param payload carga opcional com dados adicionais do comando
     */
    public static void dispatch(String commandId, String command, String payload) {
        LOGGER.info("[Comando] Recebido: " + command + " commandId=" + commandId);

        switch (command.toUpperCase()) {

            case "PING":
                sendResult(commandId, true, "pong");
                break;

            case "COLETAR_HARDWARE":
                handleColetarHardware(commandId);
                break;

            case "SINCRONIZAR_ESTACAO":
                handleSincronizarEstacao(commandId);
                break;

            case "APLICAR_VERSAO":
                EXECUTOR.submit(() -> handleAplicarVersao(commandId, payload));
                break;

            case "EXECUTAR_SQL":
                EXECUTOR.submit(() -> handleExecutarSql(commandId, payload));
                break;

            default:
                sendResult(commandId, false, "Comando desconhecido: " + command);
                break;
        }
    }

    /**
     * Coleta e devolve as informações de hardware e versão do ambiente local.
     *
     * @param commandId identificador do comando, usado para casar a resposta no servidor
     */
    private static void handleColetarHardware(String commandId) {
        try {
            JsonObject info = new JsonObject();
            info.addProperty("hostname", OUtils.getNamePC());
            info.addProperty("mac", SessaoController.MAC_ADDRESS);
            info.addProperty("versaoSg", "3.4.G ");
            info.addProperty("osName", System.getProperty("os.name"));
            info.addProperty("osVersion", System.getProperty("os.version"));
            info.addProperty("osArch", System.getProperty("os.arch"));
            info.addProperty("javaVersion", System.getProperty("java.version"));
            info.addProperty("totalMemMb", Runtime.getRuntime().totalMemory() / 1048576);
            info.addProperty("freeMemMb", Runtime.getRuntime().freeMemory() / 1048576);
            info.addProperty("maxMemMb", Runtime.getRuntime().maxMemory() / 1048576);
            try {
                info.addProperty("ipLocal", InetAddress.getLocalHost().getHostAddress());
            } catch (Exception e) {
                info.addProperty("ipLocal", "");
            }
            sendResult(commandId, true, GSON.toJson(info));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "[Comando] Erro ao coletar hardware.", e);
            sendResult(commandId, false, "Erro ao coletar hardware: " + e.getMessage());
        }
    }

    /**
     * Levanta as informações atuais da estação para sincronização com o servidor.
     *
     * @param commandId identificador do comando, usado para casar a resposta no servidor
     */
    private static void handleSincronizarEstacao(String commandId) {
        try {
            JsonObject info = new JsonObject();
            info.addProperty("hostname", OUtils.getNamePC());
            info.addProperty("mac", SessaoController.MAC_ADDRESS);
            info.addProperty("versaoSg", "3.4.G ");
            info.addProperty("osName", System.getProperty("os.name"));
            info.addProperty("javaVersion", System.getProperty("java.version"));
            try {
                info.addProperty("ipLocal", InetAddress.getLocalHost().getHostAddress());
            } catch (Exception e) {
                info.addProperty("ipLocal", "");
            }
            sendResult(commandId, true, GSON.toJson(info));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "[Comando] Erro ao sincronizar estação.", e);
            sendResult(commandId, false, "Erro ao sincronizar: " + e.getMessage());
        }
    }

    /**
     * Baixa e aplica a nova versão do sistema a partir da URL informada,
     * extraindo o arquivo recebido nos diretórios do sistema.
     *
     * @param commandId identificador do comando, usado para casar a resposta no servidor
     * @param payload URL do pacote de atualização a ser baixado e aplicado
     */
    private static void handleAplicarVersao(String commandId, String payload) {
        if (payload == null || payload.trim().isEmpty()) {
            sendResult(commandId, false, "URL de download não informada.");
            return;
        }
        String urlStr = payload.trim();
        String destZip = ControllerUtils.DIR_SISTEMA + "Update\\Update.zip";

        try {
            sendProgress(commandId, "Iniciando download: " + urlStr);

            new File(ControllerUtils.DIR_SISTEMA + "Update\\").mkdirs();

            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(120000);

            long totalSize = conn.getContentLengthLong();
            try (InputStream in = new BufferedInputStream(conn.getInputStream());
                 FileOutputStream out = new FileOutputStream(destZip)) {
                byte[] buf = new byte[8192];
                int read;
                long downloaded = 0;
                int lastPct = -1;
                while ((read = in.read(buf)) != -1) {
                    out.write(buf, 0, read);
                    downloaded += read;
                    if (totalSize > 0) {
                        int pct = (int) (downloaded * 100 / totalSize);
                        if (pct / 10 != lastPct / 10) {
                            sendProgress(commandId, "Download: " + pct + "%");
                            lastPct = pct;
                        }
                    }
                }
            }

            sendProgress(commandId, "Extraindo arquivos...");

            extractZip(destZip, ControllerUtils.DIR_SISTEMA + "");
            extractZip(destZip, ControllerUtils.DIR_SISTEMA + "Bin");

            sendResult(commandId, true, "Versão aplicada. Reinicie o sistema para concluir.");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "[Comando] Falha ao aplicar versão.", e);
            sendResult(commandId, false, "Erro ao aplicar versão: " + e.getMessage());
        }
    }

    /**
     * Executa um SQL recebido do servidor no banco local e devolve o resultado.
     *
     * @param commandId identificador do comando, usado para casar a resposta no servidor
     * @param payload instrução SQL a ser executada localmente
     */
    private static void handleExecutarSql(String commandId, String payload) {
        if (payload == null || payload.trim().isEmpty()) {
            sendResult(commandId, false, "SQL não informado.");
            return;
        }
        Sql2o sql2o = Conexao.getSql2o();
        if (sql2o == null) {
            sendResult(commandId, false, "Conexão ao banco não disponível.");
            return;
        }
        try (Connection sql2oCon = sql2o.open()) {
            java.sql.Connection jdbc = sql2oCon.getJdbcConnection();
            try (Statement stmt = jdbc.createStatement()) {
                boolean hasResultSet = stmt.execute(payload.trim());
                if (hasResultSet) {
                    JsonArray arr = new JsonArray();
                    try (ResultSet rs = stmt.getResultSet()) {
                        ResultSetMetaData meta = rs.getMetaData();
                        int cols = meta.getColumnCount();
                        while (rs.next()) {
                            JsonObject row = new JsonObject();
                            for (int i = 1; i <= cols; i++) {
                                String val = rs.getString(i);
                                row.addProperty(meta.getColumnLabel(i), val);
                            }
                            arr.add(row);
                        }
                    }
                    sendResult(commandId, true, arr.toString());
                } else {
                    sendResult(commandId, true, "Linhas afetadas: " + stmt.getUpdateCount());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "[Comando] Falha ao executar SQL.", e);
            sendResult(commandId, false, "Erro SQL: " + e.getMessage());
        }
    }

    /**
     * Extrai todo o conteúdo de um arquivo ZIP para o diretório de destino,
     * preservando a estrutura de pastas interna do pacote.
     *
     * @param zipPath caminho do arquivo ZIP a ser extraído
     * @param destDir diretório de destino onde o conteúdo será gravado
     * @throws IOException caso ocorra falha de leitura do pacote ou de escrita em disco
     */
    private static void extractZip(String zipPath, String destDir) throws IOException {
        new File(destDir).mkdirs();
        File baseDir = new File(destDir).getCanonicalFile();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File f = new File(baseDir, entry.getName()).getCanonicalFile();
                if (!f.toPath().startsWith(baseDir.toPath())) {
                    throw new IOException("Entrada fora do diretório de destino: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    f.mkdirs();
                } else {
                    f.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(f)) {
                        int read;
                        while ((read = zis.read(buf)) != -1) {
                            fos.write(buf, 0, read);
                        }
                    }
                }
                zis.closeEntry();
            }
        }
    }

    /**
     * Envia uma mensagem de progresso do comando em execução ao servidor, para
     * acompanhamento em tempo real enquanto o comando ainda não foi concluído.
     *
     * @param commandId identificador do comando ao qual o progresso se refere
     * @param message mensagem de progresso a ser exibida ao usuário remoto
     */
    private static void sendProgress(String commandId, String message) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "command_progress");
        msg.addProperty("commandId", commandId);
        msg.addProperty("payload", message);
        MetreCentralWsClient.getInstance().sendMessage(GSON.toJson(msg));
    }

    /**
     * Envia o resultado final de um comando ao servidor, marcando se foi bem-sucedido
     * ou falhou e carregando a mensagem correspondente.
     *
     * @param commandId identificador do comando ao qual o resultado se refere
     * @param success indica se o comando foi concluído com sucesso
     * @param payload mensagem de resultado ou descrição do erro
     */
    private static void sendResult(String commandId, boolean success, String payload) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", success ? "command_result" : "command_error");
        msg.addProperty("commandId", commandId);
        msg.addProperty("payload", payload);
        MetreCentralWsClient.getInstance().sendMessage(GSON.toJson(msg));
    }
}
