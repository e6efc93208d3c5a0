/*
 * Derives SQL for an entity class by reflection, once per instance: the table name is the class's
 * simple name, the key column is id_ plus that name lowercased, and every other declared field not
 * marked NoGenerateSQL becomes a lowercased column bound by a named parameter of the same name.
 * The constructor computes all values in dependency order and the getters only return them, so an
 * instance never changes after of returns.
 */
package com.obdanix.ECF.db;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class FieldMetadata<T> {

    private final Class<T> entityClass;
    private final String tableName;
    private final String idField;
    private final List<Field> persistentFields;
    private final String insertSql;
    private final String updateSql;
    private final String selectByIdSql;
    private final String selectAllSql;
    private final String deleteSql;

    /**
     * idField must be set before getPersistentFields, which filters on it, and persistentFields
     * before the builders. Example: a class Item gives table Item and key id_item.
     */
    private FieldMetadata(Class<T> entityClass) {
        this.entityClass = entityClass;
        this.tableName = entityClass.getSimpleName();
        this.idField = "id_" + tableName.toLowerCase();
        this.persistentFields = getPersistentFields();
        this.insertSql = buildInsertSql();
        this.updateSql = buildUpdateSql();
        this.selectByIdSql = buildSelectByIdSql();
        this.selectAllSql = buildSelectAllSql();
        this.deleteSql = buildDeleteSql();
    }

    public static <T> FieldMetadata<T> of(Class<T> clazz) {
        return new FieldMetadata<>(clazz);
    }

    /**
     * Only fields declared on the class itself are read, not inherited ones; the key is dropped by
     * a case-insensitive name match, and each kept field is made accessible. Column order follows
     * getDeclaredFields, which the platform does not promise to return in any particular order.
     */
    private List<Field> getPersistentFields() {
        return Arrays.stream(entityClass.getDeclaredFields())
                .filter(f -> !f.isAnnotationPresent(NoGenerateSQL.class))
                .filter(f -> !f.getName().toLowerCase().equals(idField))
                .peek(f -> f.setAccessible(true))
                .collect(Collectors.toList());
    }

    /**
     * Example: fields nome and preco give INSERT INTO Item (nome,preco) VALUES (:nome,:preco); the
     * key column is left out of the insert.
     */
    private String buildInsertSql() {
        String fields = persistentFields.stream()
                .map(f -> f.getName().toLowerCase())
                .collect(Collectors.joining(","));
        String params = persistentFields.stream()
                .map(f -> ":" + f.getName().toLowerCase())
                .collect(Collectors.joining(","));
        return String.format("INSERT INTO %s (%s) VALUES (%s)", tableName, fields, params);
    }

    /**
     * Example: SET nome = :nome,preco = :preco WHERE id_item = :id_item, so the id must be bound
     * under the key column's name.
     */
    private String buildUpdateSql() {
        String setClause = persistentFields.stream()
                .map(f -> f.getName().toLowerCase() + " = :" + f.getName().toLowerCase())
                .collect(Collectors.joining(","));
        return String.format("UPDATE %s SET %s WHERE %s = :%s",
                tableName, setClause, idField, idField);
    }

    private String buildSelectByIdSql() {
        return String.format("SELECT * FROM %s WHERE %s = :%s",
                tableName, idField, idField);
    }

    private String buildSelectAllSql() {
        return String.format("SELECT * FROM %s", tableName);
    }

    private String buildDeleteSql() {
        return String.format("DELETE FROM %s WHERE %s = :%s",
                tableName, idField, idField);
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdField() {
        return idField;
    }

    public String getInsertSql() {
        return insertSql;
    }

    public String getUpdateSql() {
        return updateSql;
    }

    public String getSelectByIdSql() {
        return selectByIdSql;
    }

    public String getSelectAllSql() {
        return selectAllSql;
    }

    public String getDeleteSql() {
        return deleteSql;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }
}
