/*
 * Stands in for a SqlMap when no inverse target is available, as DataServiceFactory returns it in
 * that case. It passes a null Sql2o to the parent and overrides the operations so none reach a
 * database: write operations log one info line naming the operation and return their input or
 * nothing, while read operations log nothing and return empty collections, null, zero or false.
 */
package com.obdanix.ECF.db;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.sql2o.Sql2o;

public class DisabledSqlMap<T> extends SqlMap<T> {

    private static final Logger logger = LogManager.getLogger(DisabledSqlMap.class.getName());

    /**
     * The cast selects the parent constructor that takes a Sql2o.
     */
    public DisabledSqlMap(T entity) {
        super(entity, (Sql2o) null);
    }

    /**
     * Logs at info level, so every skipped write is visible whenever info logging is on.
     */
    private void debug(String operation) {
        logger.info("Inverse desabilitado: operacao {} ignorada", operation);
    }

    /**
     * Returns the object it was given, untouched.
     */
    @Override
    public T insert(T obj) {
        debug("insert");
        return obj;
    }

    @Override
    public T insertThrows(T obj) {
        debug("insertThrows");
        return obj;
    }

    @Override
    public void insertnoreturn(T obj) {
        debug("insertnoreturn");
    }

    @Override
    public <E> java.util.List<E> insertList(java.util.List<E> objs) {
        debug("insertList");
        return objs == null ? Collections.emptyList() : objs;
    }

    /**
     * The connection argument is ignored as well.
     */
    @Override
    public T insert(T obj, org.sql2o.Sql2o conn) {
        debug("insertWithConnection");
        return obj;
    }

    @Override
    public T merge(T obj) {
        debug("merge");
        return obj;
    }

    @Override
    public void mergenoreturn(T obj) {
        debug("mergenoreturn");
    }

    @Override
    public void mergenoreturn(java.util.List<T> objs) {
        debug("mergenoreturnList");
    }

    @Override
    public void delete(T obj) {
        debug("delete");
    }

    @Override
    public void delete(Integer id, T obj) {
        debug("deleteById");
    }

    @Override
    public void execute(String query) {
        debug("execute");
    }

    @Override
    public void execute(java.util.List<String> queries) {
        debug("executeList");
    }

    /**
     * Reads do not log; the empty lists and maps returned here and below are immutable, so a
     * caller that adds to them gets UnsupportedOperationException.
     */
    @Override
    public java.util.List<T> findAll() {
        return Collections.emptyList();
    }

    @Override
    public java.util.List<T> findAll(Integer limit) {
        return Collections.emptyList();
    }

    @Override
    public java.util.List<T> findAll(Integer limit, T t) {
        return Collections.emptyList();
    }

    /**
     * Single-row reads return null, so callers must handle a missing row.
     */
    @Override
    public T getByID(Integer id, T t) {
        return null;
    }

    @Override
    public T getByIDCustomQuery(String sql, T t) {
        return null;
    }

    @Override
    public T Select(String sql, T t) {
        return null;
    }

    @Override
    public T SelectWithParameters(String sql, T t, Map<String, Object> params) {
        return null;
    }

    @Override
    public java.util.List<T> customSelect(String sql) {
        return Collections.emptyList();
    }

    @Override
    public java.util.List<T> customSelect(String sql, T t) {
        return Collections.emptyList();
    }

    @Override
    public void CustomMerge(String sql) {
        debug("customMerge");
    }

    @Override
    public void CustomMergeNoException(String sql) {
        debug("customMergeNoException");
    }

    @Override
    public Integer CustomQueryInteger(String sql) {
        return null;
    }

    @Override
    public String CustomQueryString(String sql) {
        return null;
    }

    /**
     * Unlike the other scalar reads, the decimal and boolean queries return ZERO and FALSE rather
     * than null.
     */
    @Override
    public BigDecimal CustomQueryBigdecimal(String sql) {
        return BigDecimal.ZERO;
    }

    @Override
    public Boolean CustomQueryBoolean(String sql) {
        return Boolean.FALSE;
    }

    @Override
    public Date CustomQueryDate(String sql) {
        return null;
    }

    @Override
    public java.util.List<String> CustomQueryListString(String sql) {
        return Collections.emptyList();
    }

    @Override
    public java.util.List<Integer> CustomQueryListInteger(String sql) {
        return Collections.emptyList();
    }

    @Override
    public java.util.List<Date> CustomQueryListDate(String sql) {
        return Collections.emptyList();
    }

    @Override
    public Map<Long, BigDecimal> CustomQueryMap(String sql, String key) {
        return Collections.emptyMap();
    }

    @Override
    public java.util.Map<String, Integer> CustomQueryMapStringKey(String sql, String key) {
        return Collections.emptyMap();
    }

    @Override
    public java.util.List<java.util.Map<String, Object>> customSelectRows(String sql) {
        return Collections.emptyList();
    }

    /**
     * Returns null without logging.
     */
    public org.sql2o.data.Table customSelectTable(String sql) {
        return null;
    }
}
