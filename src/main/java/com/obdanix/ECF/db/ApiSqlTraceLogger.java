/*
 * Gives the data layer SQL tracing hooks that record nothing: start builds a context holding only
 * the base URL, type, entity class, scalar type and raw SQL, apply returns the request untouched,
 * and the three log hooks have empty bodies. Private helpers cover a fuller trace: an ordered JSON
 * payload per context, appended as one line to a log file, a per-key repeat count over a sliding
 * 60-second window, the first caller frame outside the data layer and JDK, and a SQL preview and
 * literal-free fingerprint. The log path is fixed at class load, and file writes are serialized on
 * the class.
 */
package com.obdanix.ECF.db;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdanix.ECF.db.dto.SqlQueryRequest;
import com.obdanix.ECF.db.dto.SqlQueryResponse;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

final class ApiSqlTraceLogger {

    public static final boolean TRACE_ENABLED = false;
    /**
     * serializeNulls keeps keys whose value is null, so every JSON line built from basePayload
     * carries the same set of keys.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /**
     * Width of the repeat-count window in milliseconds; registerRepeatCount drops timestamps more
     * than 60000 ms older than the current call.
     */
    private static final long WINDOW_MS = 60_000L;
    /**
     * previewSql keeps at most this many characters and then appends three dots, so a preview is
     * at most 503 characters long.
     */
    private static final int MAX_SQL_PREVIEW = 500;
    /**
     * Resolved once during class initialization, so setting the trace-file system property after
     * this class has loaded has no effect.
     */
    private static final Path LOG_FILE = resolveLogFile();
    /**
     * One timestamp deque per key; registerRepeatCount prunes the deque contents but never removes
     * a key from the map.
     */
    private static final Map<String, Deque<Long>> RECENT_CALLS = new ConcurrentHashMap<>();

    private ApiSqlTraceLogger() {
    }

    // Rastreamento desativado: devolve sempre um contexto sem identificacao.
    static TraceContext start(String baseUrl, String type, String sql, String entityClass, String scalarType) {
        // disabled takes the SQL as its last argument, hence the changed order; caller, client and
        // request fields stay empty.
        return TraceContext.disabled(baseUrl, type, entityClass, scalarType, sql);
    }

    /**
     * Returns the same request object it was given, so callers may use the result in place of the
     * argument.
     */
    static SqlQueryRequest apply(TraceContext context, SqlQueryRequest request) {
        return request;
    }

    /**
     * The three client log hooks have empty bodies, so calling them writes nothing to the trace
     * file.
     */
    static void logClientStart(TraceContext context) {
    }

    static void logClientEnd(TraceContext context, SqlQueryResponse response, int httpStatus) {
    }

    static void logClientFailure(TraceContext context, Integer httpStatus, String error, Throwable throwable) {
    }

    /**
     * A present scalar list wins even when empty (size 0); otherwise a non-null single value
     * counts as 1, and a null value or null response gives null. Example: a list of 3 values gives
     * 3.
     */
    private static Integer scalarCount(SqlQueryResponse response) {
        if (response == null) {
            return null;
        }
        if (response.getScalarList() != null) {
            return response.getScalarList().size();
        }
        return response.getScalarValue() == null ? null : 1;
    }

    /**
     * A LinkedHashMap keeps insertion order, so keys appear in the JSON in exactly this order; the
     * endpoint is the context's base URL with /api/sql/exec appended, and the time is written both
     * formatted and as raw milliseconds.
     */
    private static Map<String, Object> basePayload(String phase, TraceContext context, long timestamp) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("phase", phase);
        payload.put("timestamp", formatTimestamp(timestamp));
        payload.put("timestampMs", timestamp);
        payload.put("requestId", context.requestId);
        payload.put("clientSystem", context.clientSystem);
        payload.put("clientHost", context.clientHost);
        payload.put("clientThread", context.clientThread);
        payload.put("callerClass", context.callerClass);
        payload.put("callerMethod", context.callerMethod);
        payload.put("callerLine", context.callerLine);
        payload.put("endpoint", context.baseUrl + "/api/sql/exec");
        payload.put("type", context.type);
        payload.put("entityClass", context.entityClass);
        payload.put("scalarType", context.scalarType);
        payload.put("sqlFingerprint", context.sqlFingerprint);
        payload.put("sqlPreview", context.sqlPreview);
        return payload;
    }

    /**
     * Appends the payload as one UTF-8 JSON line, creating the parent directories and the file
     * when absent; synchronized on the class so concurrent writers from this class do not
     * interleave lines.
     */
    private static synchronized void write(Map<String, Object> payload) {
        try {
            Files.createDirectories(LOG_FILE.getParent());
            Files.write(
                    LOG_FILE,
                    Collections.singletonList(GSON.toJson(payload)),
                    java.nio.charset.StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (Exception ignored) {
            // Falhas de escrita do log sao ignoradas.
        }
    }

    /**
     * computeIfAbsent yields one deque per key, and locking that deque makes prune, append and
     * size a single step per key. Example with calls at 0, 30000 and 70000 ms: at 70000 the entry
     * at 0 is 70000 ms old and dropped, 30000 is 40000 ms old and kept, so the result is 2. An
     * entry exactly 60000 ms old is kept because the test is strictly greater.
     */
    private static int registerRepeatCount(String key, long now) {
        Deque<Long> deque = RECENT_CALLS.computeIfAbsent(key, ignored -> new ConcurrentLinkedDeque<>());
        synchronized (deque) {
            while (!deque.isEmpty() && (now - deque.peekFirst()) > WINDOW_MS) {
                deque.pollFirst();
            }
            deque.addLast(now);
            return deque.size();
        }
    }

    /**
     * Any failure to look up the local host name yields the fixed text unknown-host instead of an
     * exception.
     */
    private static String resolveHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception ignored) {
            return "unknown-host";
        }
    }

    /**
     * Walks the current thread's stack from the top and returns the first frame not in Thread,
     * this logger, the SQL map and factory classes, the Unirest client or JDK packages. Matching
     * is by prefix, so nested classes such as ApiMap$X and any class whose name starts with
     * com.obdanix.ECF.db.SqlMap, like SqlMapListener, are skipped too. With no such frame the
     * result is unknown, unknown, -1.
     */
    private static TraceCaller resolveCaller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (className.equals(Thread.class.getName())) {
                continue;
            }
            if (className.startsWith(ApiSqlTraceLogger.class.getName())
                    || className.startsWith(ApiMap.class.getName())
                    || className.startsWith("com.obdanix.ECF.db.SqlMap")
                    || className.startsWith("com.obdanix.ECF.db.DataServiceFactory")
                    || className.startsWith("kong.unirest.")
                    || className.startsWith("java.")
                    || className.startsWith("javax.")
                    || className.startsWith("sun.")
                    || className.startsWith("jdk.")) {
                continue;
            }
            return new TraceCaller(className, element.getMethodName(), element.getLineNumber());
        }
        return new TraceCaller("unknown", "unknown", -1);
    }

    /**
     * Collapses every whitespace run, newlines included, to one space and trims, then cuts to 500
     * characters. Example: a 600-character statement becomes its first 500 characters plus three
     * dots, 503 in all; null stays null.
     */
    private static String previewSql(String sql) {
        if (sql == null) {
            return null;
        }
        String preview = sql.replaceAll("\\s+", " ").trim();
        if (preview.length() > MAX_SQL_PREVIEW) {
            return preview.substring(0, MAX_SQL_PREVIEW) + "...";
        }
        return preview;
    }

    /**
     * Hashes the normalized SQL, so statements differing only in literals, case or spacing share a
     * fingerprint. Null or blank SQL gives sql-empty; otherwise the 64-hex-digit SHA-256 digest is
     * cut to its first 24 digits (96 bits). If SHA-256 were unavailable, the hex String.hashCode
     * of the normalized text is used instead.
     */
    private static String fingerprint(String sql) {
        String normalized = normalizeSql(sql);
        if (normalized == null || normalized.isEmpty()) {
            return "sql-empty";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(normalized.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte value : hash) {
                // %02x on a Byte formats it unsigned with two digits, so a byte of -1 becomes ff
                // and 10 becomes 0a.
                builder.append(String.format(Locale.ROOT, "%02x", value));
            }
            return builder.substring(0, 24);
        } catch (Exception ignored) {
            return Integer.toHexString(normalized.hashCode());
        }
    }

    /**
     * Lowercases with the root locale, replaces each quoted string (doubled quotes included) and
     * then each standalone number with ?, and collapses whitespace. Strings go first so digits
     * inside quotes vanish with their literal. Example: SELECT * FROM t WHERE id = 42 AND s =
     * 'a''b' becomes select * from t where id = ? and s = ?. Word boundaries leave digits inside
     * identifiers such as col1 untouched.
     */
    private static String normalizeSql(String sql) {
        if (sql == null) {
            return null;
        }
        return sql.toLowerCase(Locale.ROOT)
                .replaceAll("'([^']|'')*'", "?")
                .replaceAll("\\b\\d+(\\.\\d+)?\\b", "?")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Creates a formatter per call because SimpleDateFormat is not safe to share between threads;
     * the time is rendered in the JVM default time zone with millisecond precision.
     */
    private static String formatTimestamp(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timestamp));
    }

    /**
     * Null, empty or whitespace-only input becomes null; anything else is returned trimmed.
     */
    private static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * A non-blank metre.api.trace.file system property wins, trimmed; otherwise
     * Logs\ApiSqlTrace.log is appended directly to ControllerUtils.DIR_SISTEMA with no separator
     * added, so the result depends on that value ending in one.
     */
    private static Path resolveLogFile() {
        String configured = System.getProperty("metre.api.trace.file");
        if (configured != null && !configured.trim().isEmpty()) {
            return Paths.get(configured.trim());
        }
        return Paths.get(ControllerUtils.DIR_SISTEMA + "Logs\\ApiSqlTrace.log");
    }

    /**
     * Immutable per-call snapshot; fields are package-private so basePayload reads them directly,
     * and disabled fills only the call description and SQL.
     */
    static final class TraceContext {
        final String requestId;
        final String clientSystem;
        final String clientHost;
        final String clientThread;
        final String callerClass;
        final String callerMethod;
        final int callerLine;
        final long clientTimestamp;
        final String baseUrl;
        final String type;
        final String entityClass;
        final String scalarType;
        final String sql;
        final String sqlPreview;
        final String sqlFingerprint;
        final int repeatCount60s;

        TraceContext(
                String requestId,
                String clientSystem,
                String clientHost,
                String clientThread,
                String callerClass,
                String callerMethod,
                int callerLine,
                long clientTimestamp,
                String baseUrl,
                String type,
                String entityClass,
                String scalarType,
                String sql,
                String sqlPreview,
                String sqlFingerprint,
                int repeatCount60s) {
            this.requestId = requestId;
            this.clientSystem = clientSystem;
            this.clientHost = clientHost;
            this.clientThread = clientThread;
            this.callerClass = callerClass;
            this.callerMethod = callerMethod;
            this.callerLine = callerLine;
            this.clientTimestamp = clientTimestamp;
            this.baseUrl = baseUrl;
            this.type = type;
            this.entityClass = entityClass;
            this.scalarType = scalarType;
            this.sql = sql;
            this.sqlPreview = sqlPreview;
            this.sqlFingerprint = sqlFingerprint;
            this.repeatCount60s = repeatCount60s;
        }

        /**
         * Request, client and caller fields are null, caller line -1, timestamp 0 and repeat count
         * 0; preview and fingerprint are not computed.
         */
        static TraceContext disabled(String baseUrl, String type, String entityClass, String scalarType, String sql) {
            return new TraceContext(
                    null, null, null, null,
                    null, null, -1, 0L,
                    baseUrl, type, entityClass, scalarType,
                    sql, null, null, 0);
        }
    }

    /**
     * Frame chosen by resolveCaller; lineNumber is -1 when no frame qualifies.
     */
    private static final class TraceCaller {
        final String className;
        final String methodName;
        final int lineNumber;

        TraceCaller(String className, String methodName, int lineNumber) {
            this.className = className;
            this.methodName = methodName;
            this.lineNumber = lineNumber;
        }
    }
}
