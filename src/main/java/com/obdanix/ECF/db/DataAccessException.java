/*
 * Checked exception that only carries a message and a cause.
 */
package com.obdanix.ECF.db;

public class DataAccessException extends Exception {

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }

}
