/*
 * Wraps a list of ResponseOrder results, which stays null until setResults is called.
 */
package com.welsalix.poppedidos;

import java.util.List;

public class ResponseData{
    private List<ResponseOrder> results;

    public List<ResponseOrder> getResults() {
        return results;
    }

    public void setResults(List<ResponseOrder> results) {
        this.results = results;
    }

}
