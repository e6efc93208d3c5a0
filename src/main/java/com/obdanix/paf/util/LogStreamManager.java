package com.obdanix.paf.util;

import com.google.gson.Gson;
import com.obdanix.socket.MetreCentralWsClient;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Singleton que gerencia o streaming de logs para o servidor central em tempo real.
 *
 * <p>Funciona como listener do {@link ConsoleBroadcaster}: a cada linha gerada nos logs
 * do sistema, ela é acumulada num buffer e enviada via WebSocket ao servidor em batches
 * de 200ms — evitando flood quando os logs estão muito rápidos.
 *
 * <p>Mensagem enviada (PAF → Servidor):
 * <pre>
 *   { "type": "LOG_BATCH", "sessionId": "xxx", "lines": [{"ts":"ISO","text":"..."}, ...] }
 * </pre>
 *
 * <p>Ciclo de vida:
 * <ol>
 *   <li>{@code LogStreamManager.getInstance().start(sessionId)} — abre o stream</li>
 *   <li>Timer de 200ms coleta as linhas novas e envia o batch</li>
 *   <li>{@code LogStreamManager.getInstance().stop()} — encerra o stream e remove o listener</li>
 * </ol>
 *
 * <p>O buffer circular interno guarda as últimas {@value #CIRCULAR_BUFFER_SIZE} linhas para
 * que o servidor receba contexto ao abrir o stream (não só logs novos).
 */
public class LogStreamManager {

    private static final int CIRCULAR_BUFFER_SIZE  = 500;
    private static final int FLUSH_INTERVAL_MS     = 200;

    private static final Gson GSON = new Gson();
    private static final LogStreamManager INSTANCE = new LogStreamManager();

    /** Buffer circular: guarda as últimas N linhas para enviar ao servidor ao iniciar */
    private final ArrayDeque<String> circularBuffer = new ArrayDeque<>(CIRCULAR_BUFFER_SIZE);

    /** Buffer de pendentes: acumulado e drenado a cada 200ms */
    private final ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<>();

    /** Sessão para a qual os logs estão sendo enviados. null = streaming inativo */
    private volatile String activeSessionId = null;

    private ScheduledExecutorService flushScheduler = null;

    private Consumer<String> activeListener = null;

    private LogStreamManager() {}

    public static LogStreamManager getInstance() { return INSTANCE; }

    // -------------------------------------------------------------------------
    // API pública
    // -------------------------------------------------------------------------

    /**
     * Inicia o streaming de logs para a sessão indicada.
     * Envia imediatamente as últimas linhas do buffer circular como contexto inicial,
     * depois passa a enviar em batches de 200ms.
     */
    public synchronized void start(String sessionId) {
        // stop() is called first so a new session never leaves the old listener or scheduler
        // running; synchronized keeps the two from interleaving.
        stop(); // garante sessão única

        activeSessionId = sessionId;

        // Envia buffer circular existente como batch inicial
        List<String> snapshot;
        // The circular buffer is only filled while a session is active, so after stop() it keeps
        // the context from earlier sessions.
        synchronized (circularBuffer) {
            snapshot = new ArrayList<>(circularBuffer);
        }
        // The context is sent as soon as start is called, before the listener is registered, so a
        // line logged in between is lost.
        if (!snapshot.isEmpty()) {
            String batchJson = buildBatch(sessionId, snapshot);
            MetreCentralWsClient.getInstance().sendMessage(batchJson);
        }

        // Registra listener no broadcaster
        activeListener = line -> {
            // Adiciona ao circular buffer
            synchronized (circularBuffer) {
                // The oldest line is dropped once 500 is reached, keeping the most recent 500.
                if (circularBuffer.size() >= CIRCULAR_BUFFER_SIZE) {
                    circularBuffer.pollFirst();
                }
                circularBuffer.addLast(line);
            }
            // Adiciona ao pending
            pending.offer(line);
        };
        ConsoleBroadcaster.getInstance().addListener(activeListener);

        // Inicia timer de flush a cada 200ms
        flushScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "log-stream-flush");
            // As a daemon thread, the scheduler does not keep the JVM alive at exit.
            t.setDaemon(true);
            return t;
        });
        flushScheduler.scheduleAtFixedRate(
            this::flush,
            FLUSH_INTERVAL_MS, FLUSH_INTERVAL_MS, TimeUnit.MILLISECONDS
        );
    }

    /**
     * Para o streaming. Remove o listener do ConsoleBroadcaster e drena o buffer restante.
     */
    public synchronized void stop() {
        if (activeListener != null) {
            ConsoleBroadcaster.getInstance().removeListener(activeListener);
            activeListener = null;
        }
        if (flushScheduler != null) {
            // shutdownNow can interrupt a flush that is running, and the flush() that follows
            // sends whatever is left.
            flushScheduler.shutdownNow();
            flushScheduler = null;
        }
        // Drena o que restou no pending antes de fechar
        flush();
        pending.clear();
        activeSessionId = null;
    }

    public boolean isAtivo() {
        return activeSessionId != null;
    }

    // -------------------------------------------------------------------------
    // Internos
    // -------------------------------------------------------------------------

    private void flush() {
        // The volatile field is read once so a concurrent stop() cannot make it null part way
        // through.
        String sessId = activeSessionId;
        if (sessId == null) return;

        List<String> lines = new ArrayList<>();
        String line;
        while ((line = pending.poll()) != null) {
            lines.add(line);
        }
        if (lines.isEmpty()) return;

        String batchJson = buildBatch(sessId, lines);
        MetreCentralWsClient.getInstance().sendMessage(batchJson);
    }

    private String buildBatch(String sessionId, List<String> lines) {
        List<LogLine> logLines = new ArrayList<>(lines.size());
        // Every line in a batch gets the time it was sent, not the time it was logged.
        String ts = Instant.now().toString();
        for (String l : lines) {
            logLines.add(new LogLine(ts, l));
        }
        return GSON.toJson(new LogBatchMessage(sessionId, logLines));
    }

    // -------------------------------------------------------------------------
    // Modelos JSON
    // -------------------------------------------------------------------------

    private static class LogBatchMessage {
        String type = "LOG_BATCH";
        String sessionId;
        List<LogLine> lines;

        LogBatchMessage(String sessionId, List<LogLine> lines) {
            this.sessionId = sessionId;
            this.lines = lines;
        }
    }

    private static class LogLine {
        String ts;
        String text;

        LogLine(String ts, String text) {
            this.ts   = ts;
            this.text = text;
        }
    }
}
