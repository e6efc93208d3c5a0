/*
 * Holds one nullable Integer status, readable directly or through accessors.
 */
package com.welsalix.poppedidos;

public class Data {

    public Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
