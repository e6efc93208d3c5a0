package com.obdanix.paf.util;

import com.obdanix.ECF.Util.ControllerUtils;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Singleton que substitui o System.out/System.err originais por versões que,
 * além dos streams nativos, também notificam listeners registrados.
 *
 * Uso:
 *   // Na inicialização do app (Main):
 *   ConsoleBroadcaster.install();
 *
 *   // Na ConsoleWindow:
 *   ConsoleBroadcaster.getInstance().addListener(line -> buffer.offer(line));
 *
 * O console original continua funcionando normalmente (System.out real é chamado).
 * Todos os listeners recebem cada linha completa (terminada em \n).
 */
public class ConsoleBroadcaster {

    /**
     * Created eagerly at class load, so getInstance never returns null, even before install()
     * runs.
     */
    private static final ConsoleBroadcaster INSTANCE = new ConsoleBroadcaster();

    /** Guarda referências originais para que possamos redirecionar aos streams reais */
    private static PrintStream originalOut;
    private static PrintStream originalErr;
    /**
     * Volatile so a read outside the synchronized install() sees the final flag; install sets it
     * last, after both streams and the logging handler are in place.
     */
    private static volatile boolean installed = false;

    private final List<Consumer<String>> listeners = new CopyOnWriteArrayList<>();

    private ConsoleBroadcaster() {}

    public static ConsoleBroadcaster getInstance() {
        return INSTANCE;
    }

    /**
     * Instala o broadcaster substituindo System.out e System.err.
     * Chame uma única vez, o mais cedo possível no startup (ideal: Main#main).
     */
    public static synchronized void install() {
        // A second call would capture the already-wrapped streams as the originals, so every line
        // would be echoed twice and broadcast in a loop.
        if (installed) return;

        originalOut = System.out;
        originalErr = System.err;

        try {
            // Autoflush is on and the charset is UTF-8, which must match the decoding in
            // BroadcastOutputStream.flushLine or accented text is garbled.
            System.setOut(new PrintStream(new BroadcastOutputStream(false), true, StandardCharsets.UTF_8.name()));
            System.setErr(new PrintStream(new BroadcastOutputStream(true), true, StandardCharsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported", e);
        }

        // Encaminha java.util.logging também para os listeners
        Logger root = LogManager.getLogManager().getLogger("");
        // The handler is added to the root logger, so every java.util.logging record reaches
        // listeners without going through System.out; listeners see it once, with no [ERR] prefix.
        root.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                // Only the raw message is sent, so parameter placeholders in the record are not
                // filled in here.
                INSTANCE.broadcast(record.getLevel() + ": " + record.getMessage() + "\n");
            }
            @Override public void flush() {}
            @Override public void close() throws SecurityException {}
        });

        installed = true;
    }

    /** Retorna o PrintStream original (útil para escrita direta sem broadcast) */
    public static PrintStream getOriginalOut() {
        // Before install() this falls back to the current System.out; after install it bypasses
        // the broadcast so the write cannot loop back into the listeners.
        return originalOut != null ? originalOut : System.out;
    }

    /** Registra um listener que recebe cada linha completa (string, com \n) */
    public void addListener(Consumer<String> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<String> listener) {
        listeners.remove(listener);
    }

    // ── Constantes do log em arquivo ──────────────────────────────────────────

    private static final long   PAF_LOG_MAX_SIZE = 30L * 1024 * 1024; // 30 MB
    /**
     * Up to 10 files of 30 MB each plus the live file are kept, about 330 MB in total.
     */
    private static final int    PAF_LOG_BACKUPS  = 10;
    private static final String PAF_LOG_DIR      = ControllerUtils.DIR_SISTEMA + "Logs";
    private static final String PAF_LOG_FILE     = PAF_LOG_DIR + "\\PAF.log";
    private static final DateTimeFormatter PAF_LOG_TS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * FileLogListener — grava logs em C:\Chef\Logs\PAF.log com timestamp
     * e rolling de 30 MB / 10 backups.
     */
    private static final class FileLogListener implements Consumer<String> {
        /**
         * Separate from currentSize's atomicity: the lock makes rotate, reopen and write one step,
         * so two threads cannot both rotate.
         */
        private final Object lock = new Object();
        private BufferedOutputStream bos = null;
        private final AtomicLong currentSize = new AtomicLong(0);

        FileLogListener() {
            File f = new File(PAF_LOG_FILE);
            currentSize.set(f.exists() ? f.length() : 0);
            try {
                bos = new BufferedOutputStream(new FileOutputStream(f, true), 65536);
            } catch (Exception e) {
                PrintStream out = originalOut != null ? originalOut : System.out;
                out.println("[ConsoleBroadcaster] ERRO ao abrir PAF.log: " + e.getMessage());
            }
        }

        @Override
        public void accept(String line) {
            String ts    = LocalDateTime.now().format(PAF_LOG_TS);
            String entry = ts + " " + (line.endsWith("\n") ? line : line + "\n");
            byte[] bytes = entry.getBytes(StandardCharsets.UTF_8);

            synchronized (lock) {
                try {
                    // The size is checked before the write, so a file may pass 30 MB by one entry
                    // before it is rotated.
                    if (currentSize.get() >= PAF_LOG_MAX_SIZE) {
                        if (bos != null) {
                            try { bos.close(); } catch (Exception ignored) {}
                            bos = null;
                        }
                        // The stream is closed before rotate() because an open handle on Windows
                        // can stop the rename.
                        rotate();
                        currentSize.set(0);
                        bos = new BufferedOutputStream(
                                new FileOutputStream(new File(PAF_LOG_FILE), true), 65536);
                    }
                    // bos stays null if the file could not be opened, and lines are then dropped
                    // quietly until the next rotation opens it again.
                    if (bos != null) {
                        bos.write(bytes);
                        // Each line is flushed at once, so the 64 KB buffer only batches the bytes
                        // of a single entry.
                        bos.flush();
                        currentSize.addAndGet(bytes.length);
                    }
                } catch (Exception e) {
                    PrintStream out = originalOut != null ? originalOut : System.out;
                    out.println("[ConsoleBroadcaster] ERRO ao escrever PAF.log: " + e.getMessage());
                }
            }
        }

        private void rotate() {
            // The oldest backup is deleted first so that .9 can be renamed to .10; renames go from
            // highest to lowest so no file is overwritten. Failures of delete and renameTo are
            // ignored.
            new File(PAF_LOG_FILE + "." + PAF_LOG_BACKUPS).delete();
            for (int i = PAF_LOG_BACKUPS - 1; i >= 1; i--) {
                new File(PAF_LOG_FILE + "." + i)
                        .renameTo(new File(PAF_LOG_FILE + "." + (i + 1)));
            }
            new File(PAF_LOG_FILE).renameTo(new File(PAF_LOG_FILE + ".1"));
        }
    }

    /**
     * Registra um listener que grava logs em C:\Chef\Logs\PAF.log com timestamp.
     * Cria o diretório automaticamente. Rolling: 30 MB / 10 backups.
     * Chame uma única vez após install().
     */
    public static void installFileLogger() {
        File dir = new File(PAF_LOG_DIR);
        // If the directory cannot be created, no file listener is registered and console
        // broadcasting still works.
        if (!dir.exists() && !dir.mkdirs()) {
            PrintStream out = originalOut != null ? originalOut : System.out;
            out.println("[ConsoleBroadcaster] AVISO: nao foi possivel criar diretorio de log: " + PAF_LOG_DIR);
            return;
        }
        INSTANCE.addListener(new FileLogListener());
    }

    // -------------------------------------------------------------------------

    void broadcast(String line) {
        // CopyOnWriteArrayList lets listeners be added or removed while a broadcast is running,
        // without a ConcurrentModificationException.
        for (Consumer<String> l : listeners) {
            // A listener exception is caught so that one bad listener cannot stop the others or
            // break the System.out call that raised it.
            try { l.accept(line); } catch (Exception e) {
                // não propagar erros de listener
                if (originalOut != null) originalOut.println("[ConsoleBroadcaster] erro no listener: " + e.getMessage());
            }
        }
    }

    // -------------------------------------------------------------------------

    private static class BroadcastOutputStream extends OutputStream {
        private final boolean isErr;
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        BroadcastOutputStream(boolean isErr) { this.isErr = isErr; }

        @Override
        public void write(int b) {
            if (b == '\n') {
                // Only '\n' ends a line; a '\r' before it stays in the text, and output without a
                // final newline waits in buf.
                flushLine();
            } else {
                buf.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) {
            // Bytes are masked with 0xFF so negative UTF-8 continuation bytes are not confused
            // with '\n'; a multibyte character never contains 0x0A, so lines are split correctly.
            for (int i = off; i < off + len; i++) write(b[i] & 0xFF);
        }

        private void flushLine() {
            // Os PrintStreams instalados codificam em UTF-8
            String line = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            buf.reset();
            String prefixed = isErr ? "[ERR] " + line : line;

            // Escreve no stream real
            PrintStream orig = isErr ? originalErr : originalOut;
            // println adds the newline that write() consumed; the original stream does its own
            // encoding.
            if (orig != null) orig.println(prefixed);

            // Difunde para listeners
            INSTANCE.broadcast(prefixed + "\n");
        }
    }
}
