/*
 * Keeps one outgoing WebSocket connection from this workstation to a management server, and
 * answers the server's log-file requests over that same socket. conectar builds the URL from the
 * session's company settings and hands this listener to OkHttp. OkHttp then calls onOpen, which
 * sends an auth message, and onMessage, which routes commands to ComandoDispatcher and log
 * requests to LogStreamManager or to the file handlers here. onFailure and onClosed clear the
 * shared webSocket field and arrange one retry after 30 seconds. All replies go through
 * sendMessage, which drops them while no socket is open.
 */
package com.obdanix.socket;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallato.ws.ServicoUsuario;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.LogStreamManager;
import com.obdanix.paf.util.OUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.jetbrains.annotations.NotNull;

/**
 * Extends WebSocketListener so the single instance can be passed straight to newWebSocket as the
 * callback target for every connection attempt.
 */
public class MetreCentralWsClient extends WebSocketListener {

    private static final Logger LOGGER = Logger.getLogger(MetreCentralWsClient.class.getName());
    private static final int RECONNECT_DELAY_SECONDS = 30;
    private static final int CHUNK_SIZE = 64 * 1024;
    private static final Gson GSON = new Gson();

    /**
     * Built eagerly with a private constructor, so every caller of getInstance shares the same
     * socket field and reconnect flag.
     */
    private static final MetreCentralWsClient INSTANCE = new MetreCentralWsClient();

    /**
     * A read timeout of 0 turns off read timeouts, so an idle connection is not dropped. The
     * 30-second ping keeps the link alive and lets a dead peer surface through onFailure.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
        .connectTimeout(10,  TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .pingInterval(30, TimeUnit.SECONDS)
        .build();

    /**
     * Set only in onOpen and cleared in onFailure and onClosed. It is volatile because those
     * callbacks run on OkHttp threads while sendMessage may be called from other threads.
     */
    private volatile WebSocket webSocket;
    /**
     * Guards scheduleReconnect so that a failure followed by a close, or repeated failures, queue
     * at most one pending retry.
     */
    private volatile boolean reconnectScheduled = false;
    /**
     * Uses a daemon thread so a pending reconnect never keeps the JVM running on shutdown.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "metre-central-ws-reconnect");
        t.setDaemon(true);
        return t;
    });

    private MetreCentralWsClient() {}

    public static MetreCentralWsClient getInstance() { return INSTANCE; }

    /**
     * Only starts an attempt: the outcome arrives later through onOpen or onFailure. A missing
     * management URL ends the attempt with no retry, while a missing machine UUID or any exception
     * schedules another try.
     */
    public void conectar() {
        try {
            String base = SessaoController.parametroEmpresaLogado.getUrl_webservice_gestao();

            if (base == null || base.trim().isEmpty()) {
                LOGGER.warning("[MetreCentral] url_webservice_gestao nao configurada. Conexao cancelada.");
                return;
            }
            base = base.trim();
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }

            String wsBase = base.replace("https://", "wss://").replace("http://", "ws://");
            // The CNPJ and UUID are URL-encoded because each one becomes a single path segment.
            String cnpj = URLEncoder.encode(SessaoController.empresaLogada.getCnpj(), StandardCharsets.UTF_8.name());
            String machineUuid = ServicoUsuario.getMachineUUID();
            if (machineUuid == null || machineUuid.trim().isEmpty()) {
                LOGGER.warning("[MetreCentral] Nao foi possivel obter o UUID de hardware da maquina (machineUuid). Conexao cancelada.");
                scheduleReconnect();
                return;
            }
            String machineUuidEncoded = URLEncoder.encode(machineUuid.trim(), StandardCharsets.UTF_8.name());
            String url = wsBase + "/websocket/estacao/" + cnpj + "/" + machineUuidEncoded;
            System.out.println("[MetreCentral] Conectando: " + url);
            LOGGER.info("[MetreCentral] Conectando: " + url);

            Request request = new Request.Builder().url(url).build();
            HTTP_CLIENT.newWebSocket(request, this);
            // Cleared once the request has been handed off, so a later onFailure or onClosed can
            // schedule a new retry.
            reconnectScheduled = false;

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "[MetreCentral] Erro ao montar URL de conexao", e);
            scheduleReconnect();
        }
    }

    @Override
    public void onOpen(@NotNull WebSocket ws, @NotNull Response response) {
        // Storing the socket here is what makes isConectado true and lets sendMessage deliver. The
        // auth message is the first frame the server receives.
        this.webSocket = ws;
        LOGGER.info("[MetreCentral] Conectado. Enviando auth.");
        System.out.println("[MetreCentral] Conectado. Enviando auth.");

        JsonObject auth = new JsonObject();
        auth.addProperty("type", "auth");
        auth.addProperty("hostname", OUtils.getNamePC());
        auth.addProperty("mac", SessaoController.MAC_ADDRESS);
        auth.addProperty("versaoSg", "3.4.G ");
        auth.addProperty("nomeEmpresa", SessaoController.empresaLogada.getNome_fantasia());

        ws.send(GSON.toJson(auth));
        reconnectScheduled = false;
    }

    @Override
    public void onMessage(@NotNull WebSocket ws, @NotNull String text) {
        try {
            JsonObject msg = new JsonParser().parse(text).getAsJsonObject();
            String type = msg.has("type") ? msg.get("type").getAsString() : "";

            switch (type.toUpperCase()) {
                case "COMMAND":
                case "command":
                    // A command is dispatched only when both commandId and command are present.
                    // The payload may be absent or JSON null, which is passed on as null.
                    String commandId = msg.has("commandId") ? msg.get("commandId").getAsString() : null;
                    String command   = msg.has("command")   ? msg.get("command").getAsString()   : null;
                    String payload   = msg.has("payload") && !msg.get("payload").isJsonNull()
                                        ? msg.get("payload").getAsString() : null;
                    if (commandId != null && command != null) {
                        ComandoDispatcher.dispatch(commandId, command, payload);
                    }
                    break;

                case "LOG_START":
                    // Without a sessionId, streaming starts under the name "default".
                    String sessionId = msg.has("sessionId") ? msg.get("sessionId").getAsString() : "default";
                    LOGGER.info("[MetreCentral] LOG_START sessionId=" + sessionId);
                    LogStreamManager.getInstance().start(sessionId);
                    break;

                case "LOG_STOP":
                    LOGGER.info("[MetreCentral] LOG_STOP");
                    LogStreamManager.getInstance().stop();
                    break;

                case "LIST_LOGS":
                    enviarListaLogs();
                    break;

                case "DOWNLOAD_LOG": {
                    String filename   = msg.has("filename")   ? msg.get("filename").getAsString()   : null;
                    String transferId = msg.has("transferId") ? msg.get("transferId").getAsString() : null;
                    if (filename != null && transferId != null) {
                        enviarArquivoEmChunks(filename, transferId);
                    }
                    break;
                }

                case "DELETE_LOG": {
                    String filename = msg.has("filename") ? msg.get("filename").getAsString() : null;
                    if (filename != null) {
                        deletarArquivo(filename);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "[MetreCentral] Erro ao processar mensagem: " + text, e);
        }
    }

    @Override
    public void onFailure(@NotNull WebSocket ws, @NotNull Throwable t, Response response) {
        LOGGER.warning("[MetreCentral] Falha na conexao: " + t.getMessage());
        // The live log stream is stopped whenever the socket goes away, because it has nowhere to
        // send until a new connection opens.
        this.webSocket = null;
        LogStreamManager.getInstance().stop();
        scheduleReconnect();
    }

    @Override
    public void onClosed(@NotNull WebSocket ws, int code, @NotNull String reason) {
        LOGGER.info("[MetreCentral] Conexao encerrada: " + reason);
        this.webSocket = null;
        LogStreamManager.getInstance().stop();
        scheduleReconnect();
    }

    /**
     * Reads the volatile field once, so the null check and the send use the same socket even if a
     * callback clears it in between. Messages sent while disconnected are dropped without notice.
     */
    public void sendMessage(String json) {
        WebSocket ws = this.webSocket;
        if (ws != null) ws.send(json);
    }

    public boolean isConectado() {
        return webSocket != null;
    }

    /**
     * Calls conectar on the scheduler thread after RECONNECT_DELAY_SECONDS. If that attempt fails
     * again, the cycle repeats, because conectar has already reset the flag.
     */
    private void scheduleReconnect() {
        if (reconnectScheduled) return;
        reconnectScheduled = true;
        scheduler.schedule(() -> {
            LOGGER.info("[MetreCentral] Tentando reconectar...");
            conectar();
        }, RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS);
    }
	
	private static final String LOG_DIR = ControllerUtils.DIR_SISTEMA + "Logs";

    /**
     * Replies with a LOG_FILES message listing the regular files in LOG_DIR whose names end in
     * ".log" in any case, sorted by path. Each entry has its name, its size in bytes (0 if reading
     * the size fails) and its last-modified time in epoch milliseconds. A missing directory
     * produces an empty list, not an error.
     */
    private void enviarListaLogs() {
        try {
            Path dir = Paths.get(LOG_DIR);
            JsonObject resp = new JsonObject();
            resp.addProperty("type", "LOG_FILES");
            JsonArray arr = new JsonArray();
            if (Files.exists(dir)) {
                Files.list(dir)
                     .filter(Files::isRegularFile)
                     .filter(p -> p.getFileName().toString().toLowerCase().endsWith(".log"))
                     .sorted()
                     .forEach(p -> {
                         JsonObject f = new JsonObject();
                         f.addProperty("name",     p.getFileName().toString());
                         try { f.addProperty("size",     Files.size(p)); } catch (IOException e) { f.addProperty("size", 0); }
                         f.addProperty("modified", p.toFile().lastModified());
                         arr.add(f);
                     });
            }
            resp.add("files", arr);
            sendMessage(GSON.toJson(resp));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "[MetreCentral] Erro ao listar logs", e);
            sendErro("Erro ao listar logs: " + e.getMessage());
        }
    }

    /**
     * Rejecting "..", "/" and "\" keeps the resolved file directly inside LOG_DIR. Validation and
     * the existence check run on the listener thread. Compression and sending run on a new daemon
     * thread, so onMessage returns at once.
     */
    private void enviarArquivoEmChunks(String filename, String transferId) {
        if (filename.contains("..") || filename.contains("/") || filename.contains("\\")) {
            sendErro("Nome de arquivo invalido: " + filename, transferId, filename);
            return;
        }
        File file = new File(LOG_DIR, filename);
        if (!file.exists() || !file.isFile()) {
            sendErro("Arquivo nao encontrado: " + filename, transferId, filename);
            return;
        }
        Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "log-upload-" + filename);
            t.setDaemon(true);
            return t;
        }).submit(() -> {
            File gzTemp = null;
            try {
                // Comprime o arquivo inteiro para um temp antes de fragmentar
                gzTemp = File.createTempFile("logup_", ".gz");
                try (FileInputStream source = new FileInputStream(file);
                     GZIPOutputStream gzOut = new GZIPOutputStream(new FileOutputStream(gzTemp))) {
                    byte[] buf = new byte[CHUNK_SIZE];
                    int read;
                    while ((read = source.read(buf)) != -1) gzOut.write(buf, 0, read);
                }
                // Ceiling division: a 150000-byte compressed file with 65536-byte chunks gives
                // (150000 + 65535) / 65536 = 3. The count is never reported as less than 1.
                long total = (gzTemp.length() + CHUNK_SIZE - 1) / CHUNK_SIZE;
                if (total == 0) total = 1;

                try (FileInputStream gzIn = new FileInputStream(gzTemp)) {
                    byte[] buf = new byte[CHUNK_SIZE];
                    int seq = 1;
                    int read;
                    while ((read = gzIn.read(buf)) != -1) {
                        JsonObject chunk = new JsonObject();
                        chunk.addProperty("type",       "LOG_CHUNK");
                        chunk.addProperty("transferId", transferId);
                        chunk.addProperty("filename",   filename);
                        chunk.addProperty("seq",        seq++);
                        chunk.addProperty("total",      (int) total);
                        chunk.addProperty("compressed", true);
                        // Arrays.copyOf trims the buffer to the bytes actually read, so the last,
                        // shorter chunk carries no stale data from the previous read.
                        chunk.addProperty("data", Base64.getEncoder().encodeToString(Arrays.copyOf(buf, read)));
                        sendMessage(GSON.toJson(chunk));
                    }
                }
                // Sent after the last chunk so the receiver knows the transfer under this
                // transferId is finished.
                JsonObject done = new JsonObject();
                done.addProperty("type",       "LOG_CHUNK_DONE");
                done.addProperty("transferId", transferId);
                done.addProperty("filename",   filename);
                done.addProperty("compressed", true);
                sendMessage(GSON.toJson(done));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "[MetreCentral] Erro ao enviar arquivo " + filename, e);
                sendErro("Erro ao enviar arquivo: " + e.getMessage(), transferId, filename);
            } finally {
                // Runs on success and on failure, so no compressed temporary file is left behind.
                if (gzTemp != null) gzTemp.delete();
            }
        });
    }

    /**
     * Uses the same name check as downloads. The LOG_DELETED reply is sent in every case except a
     * rejected name. "ok" is false when the file did not exist or could not be deleted.
     */
    private void deletarArquivo(String filename) {
        if (filename.contains("..") || filename.contains("/") || filename.contains("\\")) {
            sendErro("Nome de arquivo invalido: " + filename);
            return;
        }
        File file = new File(LOG_DIR, filename);
        boolean ok = file.exists() && file.delete();
        JsonObject resp = new JsonObject();
        resp.addProperty("type",     "LOG_DELETED");
        resp.addProperty("filename", filename);
        resp.addProperty("ok",       ok);
        sendMessage(GSON.toJson(resp));
    }

    private void sendErro(String msg) {
        sendErro(msg, null, null);
    }

    /**
     * Builds a LOG_ERROR reply and adds transferId and filename only when given, so errors that
     * aren't tied to a transfer carry just the message.
     */
    private void sendErro(String msg, String transferId, String filename) {
        JsonObject err = new JsonObject();
        err.addProperty("type",    "LOG_ERROR");
        err.addProperty("message", msg);
        if (transferId != null) err.addProperty("transferId", transferId);
        if (filename   != null) err.addProperty("filename",   filename);
        sendMessage(GSON.toJson(err));
    }
}
