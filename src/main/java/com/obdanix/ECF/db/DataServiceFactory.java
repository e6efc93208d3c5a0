/*
 * Picks, per call, which SqlMap implementation serves an entity, based on process-wide static
 * settings. configureApi switches to API mode with a base URL, optional inverse URL and token;
 * configureDirect switches back and clears them. Each create method reads the settings at call
 * time, so configuration must happen before maps are built, and maps already created keep what
 * they were given. Inverse maps fall back to DisabledSqlMap when API mode has no inverse URL or
 * direct mode gets a null Sql2o.
 */
package com.obdanix.ECF.db;

import org.sql2o.Sql2o;

public class DataServiceFactory {

    /**
     * Starts false, so the factory stays in direct mode until configureApi is called.
     */
    private static boolean useApi = false;
    public static String apiBaseUrl;
    private static String apiBaseUrlInverse;
    private static String apiToken;

    private DataServiceFactory() {
    }

    public static void configureApi(String baseUrl, String token) {
        configureApi(baseUrl, null, token);
    }

    /**
     * Blank URLs are stored as null, so a blank inverse URL leaves hasInverseApi false; the token
     * is stored as given.
     */
    public static void configureApi(String baseUrl, String inverseBaseUrl, String token) {
        useApi = true;
        apiBaseUrl = normalizeUrl(baseUrl);
        apiBaseUrlInverse = normalizeUrl(inverseBaseUrl);
        apiToken = token;
    }

    public static void configureDirect() {
        useApi = false;
        apiBaseUrl = null;
        apiBaseUrlInverse = null;
        apiToken = null;
    }

    public static boolean isApiMode() {
        return useApi;
    }

    public static boolean hasInverseApi() {
        return apiBaseUrlInverse != null && !apiBaseUrlInverse.isEmpty();
    }

    /**
     * Em modo API, depende de uma URL inversa configurada; em modo direto,
     * de uma conexão disponível.
     */
    public static boolean hasInverse(Sql2o sql2o) {
        if (useApi) {
            return hasInverseApi();
        }
        return sql2o != null;
    }

    /**
     * In API mode the Sql2o argument is ignored, and in the listener overload below the listener
     * is ignored too.
     */
    public static <T> SqlMap<T> create(T entity, Sql2o sql2o) {
        if (useApi) {
            return new ApiMap<>(entity, apiBaseUrl, apiToken);
        }
        return new SqlMap<>(entity, sql2o);
    }

    public static <T> SqlMap<T> create(T entity, Sql2o sql2o, SqlMapListener<T> listener) {
        if (useApi) {
            return new ApiMap<>(entity, apiBaseUrl, apiToken);
        }
        return new SqlMap<>(entity, sql2o, listener);
    }

    /**
     * API mode needs an accessible no-argument constructor; any reflection failure is rethrown as
     * an unchecked RuntimeException naming the class.
     */
    public static <T> SqlMap<T> createForClass(Class<T> entityClass, Sql2o sql2o) {
        if (useApi) {
            try {
                T instance = entityClass.getDeclaredConstructor().newInstance();
                return new ApiMap<>(instance, apiBaseUrl, apiToken);
            } catch (Exception e) {
                throw new RuntimeException("Nao foi possivel instanciar " + entityClass.getSimpleName(), e);
            }
        }
        return new SqlMap<>(entityClass, sql2o);
    }

    public static <T> SqlMap<T> createInverse(T entity, Sql2o sql2o) {
        if (useApi) {
            if (hasInverseApi()) {
                return new ApiMap<>(entity, apiBaseUrlInverse, apiToken);
            }
            return new DisabledSqlMap<>(entity);
        }

        if (sql2o == null) {
            return new DisabledSqlMap<>(entity);
        }
        return new SqlMap<>(entity, sql2o);
    }

    public static <T> SqlMap<T> createInverse(T entity, Sql2o sql2o, SqlMapListener<T> listener) {
        if (useApi) {
            if (hasInverseApi()) {
                return new ApiMap<>(entity, apiBaseUrlInverse, apiToken);
            }
            return new DisabledSqlMap<>(entity);
        }

        if (sql2o == null) {
            return new DisabledSqlMap<>(entity);
        }
        return new SqlMap<>(entity, sql2o, listener);
    }

    /**
     * Example: a value of three spaces becomes null, and "  abc  " becomes "abc".
     */
    private static String normalizeUrl(String baseUrl) {
        if (baseUrl == null) {
            return null;
        }
        String value = baseUrl.trim();
        return value.isEmpty() ? null : value;
    }
}
