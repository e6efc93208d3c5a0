/*
 * Stand-in for the JUnique library (it.sauronsoftware.junique), which the registry does not serve:
 * only what MainApp calls.
 */
package it.sauronsoftware.junique;

public class AlreadyLockedException extends Exception {

    public AlreadyLockedException(String id) {
        super("Lock already held: " + id);
    }
}
