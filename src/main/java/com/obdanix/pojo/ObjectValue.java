/*
 * Turns one sql2o result row into a pair of the order situation as the key and the order count for
 * it as the value.
 */
package com.obdanix.pojo;

import org.sql2o.data.Row;

/**
 * Count of delivery orders of one situation.
 */
public class ObjectValue {

    private String key;
    private Long value;

    public ObjectValue(Row r) {
        this.key = r.getString("situcao");
        this.value = r.getLong("quantidade");
    }

    public String getKey() {
        return key;
    }

    public Long getValue() {
        return value;
    }
}
