/*
 * Callback with one method for a single changed value and one for a changed list.
 */
package com.obdanix.ECF.db;

import java.util.List;

public interface SqlMapListener<T> {

    public void onChage(T e);

    /**
     * This method's own type parameter T shadows the interface's, so the list element type is
     * chosen per call.
     */
    public <T> void onChageList(List<T> l);
}
