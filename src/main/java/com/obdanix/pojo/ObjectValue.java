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

    public void setKey(String key) {
        this.key = key;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
