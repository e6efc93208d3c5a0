/*
 * Runs the SqlMap operations over HTTP instead of a database connection. Each public method builds
 * or receives SQL and picks a private helper by the shape of result it wants: rows, first row,
 * scalar, scalar list, affected count or generated key. Every helper goes through enviar, which
 * posts the request and turns any failure into a Sql2oException. Rows come back as column-to-value
 * maps and are rebuilt into objects by mapear, campo and converter through reflection, while
 * parametros and chave build the parameter maps going out. Most public methods catch every
 * exception, log it and return null or nothing; insertThrows rethrows and CustomQueryMap lets
 * errors through.
 */
package com.obdanix.ECF.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.anotacoes.NoGenerateSQL;
import com.obdanix.ECF.db.dto.SqlQueryRequest;
import com.obdanix.ECF.db.dto.SqlQueryResponse;
import com.obdanix.ECF.model.Pedido;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

import org.sql2o.Sql2o;
import org.sql2o.Sql2oException;

/**
 * SqlMap do modo API: não abre conexão com o banco. Cada operação monta o mesmo SQL que o SqlMap
 * montaria (tabela = nome simples da classe, colunas = nomes dos campos em minúsculas, chave =
 * "id_" + classe) e o envia ao serviço de SQL por POST em baseUrl + "/api/sql/exec", com o token no
 * cabeçalho Authorization. Os valores vão como parâmetros nomeados, nunca dentro do texto do SQL.
 * As linhas devolvidas são mapeadas para a classe pelo nome da coluna, sem diferenciar maiúsculas,
 * e colunas sem campo correspondente são ignoradas, como no throwOnMappingFailure(false) do SqlMap.
 * O listener do SqlMap não é usado neste modo.
 */
public class ApiMap<T> extends SqlMap<T> {

    /**
     * One Gson instance serves both request and response bodies. serializeNulls keeps null entries
     * of the parameter map in the JSON instead of dropping them. The date format applies to Date
     * values serialized as parameters. LAZILY_PARSED_NUMBER leaves JSON numbers untyped until
     * converter reads their text, so a large key or decimal is not first forced through double.
     */
    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .create();
    /**
     * Values of the request's type field. Each private helper sends exactly one of them and reads
     * the matching field of the response: rows, scalarValue, scalarList, affectedRows or
     * generatedKey.
     */
    private static final String QUERY = "QUERY";
    private static final String SCALAR = "SCALAR";
    private static final String SCALAR_LIST = "SCALAR_LIST";
    private static final String UPDATE = "UPDATE";
    private static final String INSERT = "INSERT";

    /**
     * Prototype whose runtime class drives list() and the one-argument customSelect.
     */
    private final T entity;
    private final String baseUrl;
    /**
     * Sent as a Bearer credential in the header of every request.
     */
    private final String token;

    public ApiMap(T entity, String baseUrl, String token) {
        // The cast selects the Sql2o-taking SqlMap constructor, and null leaves the superclass
        // without a connection; the overrides below send their work to the service instead.
        super(entity, (Sql2o) null);
        this.entity = entity;
        this.baseUrl = baseUrl;
        this.token = token;
    }

    /**
     * Envia um pedido e devolve a resposta. Falha de transporte, status HTTP de erro ou success =
     * false viram Sql2oException, para que os chamadores tratem como um erro de banco.
     */
    private SqlQueryResponse enviar(String type, String sql, Map<String, Object> parametros, Class<?> entityClass, Class<?> scalarType) {
        // The trace context is opened before the request exists. The request then passes through
        // ApiSqlTraceLogger.apply, and whatever apply returns is what gets sent, so the start, end
        // and failure logs all refer to the same operation.
        ApiSqlTraceLogger.TraceContext context = ApiSqlTraceLogger.start(baseUrl, type, sql,
                entityClass == null ? null : entityClass.getName(), scalarType == null ? null : scalarType.getName());
        SqlQueryRequest request = ApiSqlTraceLogger.apply(context, new SqlQueryRequest(type, sql, parametros,
                entityClass == null ? null : entityClass.getName(), scalarType == null ? null : scalarType.getName()));
        ApiSqlTraceLogger.logClientStart(context);
        // Stays null if the call fails before any response arrives, so a transport failure is
        // logged without a status.
        Integer status = null;
        try {
            // asString blocks until the whole response body has been read.
            HttpResponse<String> resposta = Unirest.post(baseUrl + "/api/sql/exec")
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + token)
                    .body(GSON.toJson(request))
                    .asString();
            status = resposta.getStatus();
            // An absent body gives a null response, which the next check treats as a failure.
            SqlQueryResponse response = resposta.getBody() == null ? null : GSON.fromJson(resposta.getBody(), SqlQueryResponse.class);
            // A response counts as success only with a 2xx status, a parsed body, and success not
            // false. A 2xx body that omits success (null) is accepted.
            if (!resposta.isSuccess() || response == null || Boolean.FALSE.equals(response.getSuccess())) {
                // The server's own error text is preferred; otherwise the message is built from
                // the status, for example "HTTP 500 Internal Server Error".
                String erro = response != null && response.getError() != null ? response.getError() : "HTTP " + status + " " + resposta.getStatusText();
                ApiSqlTraceLogger.logClientFailure(context, status, erro, null);
                throw new Sql2oException(erro);
            }
            ApiSqlTraceLogger.logClientEnd(context, response, status);
            return response;
        } catch (Sql2oException e) {
            throw e;
        } catch (Exception e) {
            ApiSqlTraceLogger.logClientFailure(context, status, e.getMessage(), e);
            // Connection errors and malformed JSON (a RuntimeException from Gson) end here and are
            // wrapped with the base URL.
            throw new Sql2oException("Erro ao acessar o serviço de SQL em " + baseUrl, e);
        }
    }

    /**
     * A null rows field gives an empty list, never null. If any single row fails to map, mapear
     * throws and the whole result is lost.
     */
    private <E> List<E> consultar(String sql, Map<String, Object> parametros, Class<E> classe) {
        List<Map<String, Object>> linhas = enviar(QUERY, sql, parametros, classe, null).getRows();
        List<E> saida = new ArrayList<>();
        if (linhas != null) {
            for (Map<String, Object> linha : linhas) {
                saida.add(mapear(linha, classe));
            }
        }
        return saida;
    }

    private <E> E primeiro(String sql, Map<String, Object> parametros, Class<E> classe) {
        // Every returned row is still mapped, but only the first is kept. No rows gives null.
        List<E> lista = consultar(sql, parametros, classe);
        return lista.isEmpty() ? null : lista.get(0);
    }

    private <E> E escalar(String sql, Class<E> tipo) {
        // A null scalarValue passes through converter unchanged and the cast accepts null, so an
        // empty result comes back as null.
        return tipo.cast(converter(enviar(SCALAR, sql, null, null, tipo).getScalarValue(), tipo));
    }

    private <E> List<E> listaEscalar(String sql, Class<E> tipo) {
        // A missing scalarList gives an empty list. Each element is converted on its own, so a
        // null element stays null in the output.
        List<Object> valores = enviar(SCALAR_LIST, sql, null, null, tipo).getScalarList();
        List<E> saida = new ArrayList<>();
        if (valores != null) {
            for (Object valor : valores) {
                saida.add(tipo.cast(converter(valor, tipo)));
            }
        }
        return saida;
    }

    private Integer atualizar(String sql, Map<String, Object> parametros) {
        // Returns affectedRows as the service sent it, which may be null. The callers in this
        // class ignore it.
        return enviar(UPDATE, sql, parametros, null, null).getAffectedRows();
    }

    /**
     * Grava o objeto (sem a chave, que o banco gera) e devolve a chave gerada.
     */
    private Integer inserir(Object obj) {
        // The entity class is sent with the request. The key arrives as an untyped JSON number and
        // converter turns it into an Integer; for example, a key of 42 becomes BigDecimal "42",
        // then 42. A missing key gives null.
        Object chave = enviar(INSERT, FieldMetadata.of(obj.getClass()).getInsertSql(), parametros(obj), obj.getClass(), null).getGeneratedKey();
        return (Integer) converter(chave, Integer.class);
    }

    /**
     * Valores dos campos gravados (sem os NoGenerateSQL), pelo nome do campo em minúsculas, que é
     * o nome dos parâmetros no SQL do FieldMetadata.
     */
    private static Map<String, Object> parametros(Object obj) {
        // LinkedHashMap keeps field declaration order. Only fields declared on the object's own
        // class are read, unlike campo, which also searches superclasses.
        Map<String, Object> parametros = new LinkedHashMap<>();
        for (Field f : obj.getClass().getDeclaredFields()) {
            // Static fields are skipped so class constants never become SQL parameters.
            if (!f.isAnnotationPresent(NoGenerateSQL.class) && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                try {
                    f.setAccessible(true);
                    parametros.put(f.getName().toLowerCase(), f.get(obj));
                } catch (IllegalAccessException | RuntimeException ex) {
                    logger.warn(ex);
                }
            }
        }
        return parametros;
    }

    private static <E> E mapear(Map<String, Object> linha, Class<E> classe) {
        try {
            // Needs a no-argument constructor. Without one, the reflective failure is wrapped in
            // the Sql2oException below.
            E obj = classe.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> coluna : linha.entrySet()) {
                Field f = campo(classe, coluna.getKey());
                // Columns with no matching field and null values are skipped, so those fields keep
                // whatever the constructor set.
                if (f != null && coluna.getValue() != null) {
                    f.setAccessible(true);
                    // Conversion failures such as NumberFormatException or a bad date are
                    // RuntimeExceptions and end in the catch below.
                    f.set(obj, converter(coluna.getValue(), f.getType()));
                }
            }
            return obj;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new Sql2oException("Não foi possível mapear a linha para " + classe.getSimpleName(), e);
        }
    }

    private static Field campo(Class<?> classe, String coluna) {
        // Searches from the class itself up the superclass chain, stopping before Object. The
        // first match wins, so a subclass field hides a superclass field of the same name.
        // Matching ignores case, so column ID_PEDIDO finds field id_pedido.
        for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(coluna) && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Converte um valor vindo do JSON (texto, número, booleano) para o tipo do campo. Datas aceitam
     * "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" ou milissegundos.
     */
    private static Object converter(Object valor, Class<?> tipo) {
        // The short cut covers a value already of the right type, such as a JSON string into a
        // String field. int.class.isInstance is never true for a boxed value, so primitive targets
        // always go through the branches below.
        if (valor == null || tipo.isInstance(valor)) {
            return valor;
        }
        String texto = valor.toString();
        if (tipo == String.class) {
            return texto;
        } else if (tipo == Integer.class || tipo == int.class) {
            // Going through BigDecimal accepts "42", "42.0" and "4.2E1". intValue drops any
            // fraction, so "3.9" gives 3, and it keeps only the low 32 bits of a larger number.
            return new BigDecimal(texto).intValue();
        } else if (tipo == Long.class || tipo == long.class) {
            return new BigDecimal(texto).longValue();
        } else if (tipo == BigDecimal.class) {
            return new BigDecimal(texto);
        } else if (tipo == Double.class || tipo == double.class) {
            return Double.valueOf(texto);
        } else if (tipo == Boolean.class || tipo == boolean.class) {
            // Numbers are true when non-zero: 0 gives false, 2 gives true. Text is true only for
            // "1" or "true" in any case, so "yes" gives false.
            if (valor instanceof Number) {
                return new BigDecimal(texto).signum() != 0;
            }
            return "1".equals(texto) || "true".equalsIgnoreCase(texto);
        } else if (Date.class.isAssignableFrom(tipo)) {
            if (valor instanceof Number) {
                // A numeric date is read as milliseconds since the epoch.
                return new Date(new BigDecimal(texto).longValue());
            }
            try {
                // Text longer than 10 characters uses the date-time pattern, and a 'T' separator
                // is first turned into a space so ISO-style text also parses. A new formatter is
                // made per call because SimpleDateFormat is not thread-safe. parse stops once the
                // pattern is matched, so trailing text such as fractional seconds is left unread.
                return new SimpleDateFormat(texto.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(texto.replace('T', ' '));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Data inválida: " + texto, e);
            }
        }
        // Any other target type, such as a nested map meant for an object field, is turned back
        // into a JSON tree and read by Gson as that type.
        return GSON.fromJson(GSON.toJsonTree(valor), tipo);
    }

    private static Map<String, Object> chave(Object obj, Object id) {
        // A single parameter whose name is the id field given by FieldMetadata, for the by-id
        // select.
        Map<String, Object> parametros = new HashMap<>();
        parametros.put(FieldMetadata.of(obj.getClass()).getIdField(), id);
        return parametros;
    }

    /**
     * A mesma regra do SqlMap: um Pedido "Finalizado" sem dt_fechamento não é gravado.
     */
    private static boolean pedidoSemFechamento(Object obj) {
        if (obj instanceof Pedido) {
            Pedido ped = (Pedido) obj;
            if (ped.getSitucao().equals("Finalizado") && ped.getDt_fechamento() == null) {
                LogUtils.error("Tentando finalizar o pedido sem fechamento da conta!");
                return true;
            }
        }
        return false;
    }

    @Override
    public T insert(T obj) {
        try {
            // Two requests: the insert, then a re-read by the generated key, so the returned
            // object holds the values as stored. A failure in either gives null.
            return getByID(inserir(obj), obj);
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O INSERT VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    @Override
    public T insertThrows(T obj) throws Exception {
        try {
            // Same two steps as insert, but the failure is wrapped in a checked Exception and
            // rethrown instead of returned as null.
            return getByID(inserir(obj), obj);
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O INSERT VIA API");
            LogUtils.errorOnly(e);
            throw new Exception(e);
        }
    }

    @Override
    public void insertnoreturn(T obj) {
        try {
            // No re-read follows, so the object passed in is not updated with the generated key.
            inserir(obj);
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O INSERT VIA API");
            LogUtils.errorOnly(e);
        }
    }

    @Override
    public T insert(T obj, Sql2o conn) {
        // The connection argument is ignored; the insert goes through the service like the
        // one-argument form.
        return insert(obj);
    }

    /**
     * Cada objeto é enviado num pedido próprio; o serviço não recebe os objetos como um só lote.
     */
    @Override
    public <E> List<E> insert(List<E> objs) {
        // A null or empty list returns an immutable empty list without any request.
        if (objs == null || objs.isEmpty()) {
            return Collections.emptyList();
        }
        try {
            // The returned list is the argument itself, and generated keys are not written into
            // its objects. If one insert fails, the earlier ones stay written and null is
            // returned.
            for (E obj : objs) {
                inserir(obj);
            }
            return objs;
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O INSERT BATCH VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    @Override
    public T merge(T obj) {
        try {
            // Every field, the key included, is sent as a parameter of the update SQL. The object
            // is returned as it was passed, with no re-read.
            atualizar(FieldMetadata.of(obj.getClass()).getUpdateSql(), parametros(obj));
            return obj;
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O MERGE VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    @Override
    public void mergenoreturn(T obj) {
        // A Pedido caught by the rule is skipped; only the error log shows it.
        if (pedidoSemFechamento(obj)) {
            return;
        }
        try {
            atualizar(FieldMetadata.of(obj.getClass()).getUpdateSql(), parametros(obj));
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O MERGE VIA API");
            LogUtils.errorOnly(e);
        }
    }

    @Override
    public void mergenoreturn(List<T> objs) {
        // An empty list returns at once. Updates are then sent one per object; the first failure
        // stops the rest, and those already sent remain applied.
        if (objs.isEmpty() || pedidoSemFechamento(objs.get(0))) {
            return;
        }
        try {
            for (T obj : objs) {
                atualizar(FieldMetadata.of(obj.getClass()).getUpdateSql(), parametros(obj));
            }
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O MERGE BATCH VIA API");
            LogUtils.errorOnly(e);
        }
    }

    @Override
    public void delete(T obj) {
        try {
            // Every field is sent as a parameter; the delete SQL uses whichever of them it names.
            atualizar(FieldMetadata.of(obj.getClass()).getDeleteSql(), parametros(obj));
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O DELETE VIA API");
            LogUtils.errorOnly(e);
        }
    }

    @Override
    public List<T> list() {
        // Selects all rows of the prototype's table and maps them into its class.
        return customSelect(FieldMetadata.of(entity.getClass()).getSelectAllSql());
    }

    @Override
    public List<T> customSelect(String sql) {
        return customSelect(sql, entity);
    }

    @Override
    public List<T> customSelect(String sql, T t) {
        try {
            // The SQL is sent as given, with no parameters. Rows map into the runtime class of t.
            return consultar(sql, null, classe(t));
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O customSelect VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    @Override
    public T getByID(Integer id, T t) {
        try {
            // The key value goes in as the single named parameter built by chave. No matching row
            // gives null, the same result as an error.
            return primeiro(FieldMetadata.of(t.getClass()).getSelectByIdSql(), chave(t, id), classe(t));
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O getById VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    @Override
    public T getByIDCustomQuery(String sql, T t) {
        try {
            // Any SQL can be used here; only the first returned row is kept.
            return primeiro(sql, null, classe(t));
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O Select VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classe(T t) {
        // getClass returns Class<? extends T>, narrowed here. If t is a subclass instance, the
        // rows are built as that subclass.
        return (Class<T>) t.getClass();
    }

    @Override
    public Date CustomQueryDate(String sql) {
        try {
            return escalar(sql, Date.class);
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryDate VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    @Override
    public Integer CustomQueryInteger(String sql) {
        try {
            // The value goes through converter's BigDecimal path, so a fractional result is
            // truncated toward zero.
            return escalar(sql, Integer.class);
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryInteger VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    @Override
    public String CustomQueryString(String sql) {
        try {
            return escalar(sql, String.class);
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryString VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    @Override
    public List<String> CustomQueryListString(String sql) {
        try {
            return listaEscalar(sql, String.class);
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryListString VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    /**
     * Como no SqlMap: sem linha ou valor NULL dá ZERO; um erro dá null.
     */
    @Override
    public BigDecimal CustomQueryBigdecimal(String sql) {
        try {
            BigDecimal retorno = escalar(sql, BigDecimal.class);
            // Maps both "no row" and SQL NULL to ZERO, so null from this method means only that
            // the request failed.
            return retorno == null ? BigDecimal.ZERO : retorno;
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O CustomQueryBigdecimal VIA API");
            LogUtils.errorOnly(e);
            return null;
        }
    }

    @Override
    public void CustomMerge(String sql) {
        // Delegates to execute, so errors are logged and swallowed here too.
        execute(sql);
    }

    @Override
    public void CustomMergeNoException(String sql) {
        // Same path as CustomMerge; the two are identical in this mode.
        execute(sql);
    }

    @Override
    public void execute(String query) {
        try {
            // Raw SQL with no parameters. The affected count is discarded and errors are only
            // logged.
            atualizar(query, null);
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O execute VIA API");
            LogUtils.errorOnly(e);
        }
    }

    /**
     * Os comandos vão um a um; o primeiro erro interrompe os seguintes e os já executados
     * permanecem, como no SqlMap.
     */
    @Override
    public void execute(List<String> queries) {
        try {
            // A null list throws inside the try and is only logged.
            for (String query : queries) {
                atualizar(query, null);
            }
        } catch (Exception e) {
            LogUtils.error("ERRO AO EXECUTAR O execute list VIA API");
            LogUtils.errorOnly(e);
        }
    }

    /**
     * Espera a coluna-chave numérica e a coluna "qtde"; erros chegam ao chamador, como no SqlMap.
     */
    @Override
    public Map<Long, BigDecimal> CustomQueryMap(String sql, String key) {
        Map<Long, BigDecimal> resultMap = new HashMap<>();
        // No entity or scalar type is sent. Column lookup here is exact-case, unlike mapear. For
        // example, row {id_produto: 7, qtde: 2.5} with key "id_produto" becomes 7L to 2.5. A later
        // row with the same key overwrites the earlier one, and a missing column gives a null key
        // or value.
        List<Map<String, Object>> linhas = enviar(QUERY, sql, null, null, null).getRows();
        if (linhas != null) {
            for (Map<String, Object> row : linhas) {
                resultMap.put((Long) converter(row.get(key), Long.class), (BigDecimal) converter(row.get("qtde"), BigDecimal.class));
            }
        }
        return resultMap;
    }
}
