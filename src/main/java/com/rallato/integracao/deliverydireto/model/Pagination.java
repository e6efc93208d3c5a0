/*
 * Holds paging data as plain fields: the current offset, the page size limit and the total item
 * count, each with a getter and a setter.
 */
package com.rallato.integracao.deliverydireto.model;

public class Pagination {
    public int currentOffset;
    public int limit;
    public int totalItems;

    public int getCurrentOffset() {
        return currentOffset;
    }

    public int getLimit() {
        return limit;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setCurrentOffset(int value) {
        this.currentOffset = value;
    }

    public void setLimit(int value) {
        this.limit = value;
    }

    public void setTotalItems(int value) {
        this.totalItems = value;
    }
}
