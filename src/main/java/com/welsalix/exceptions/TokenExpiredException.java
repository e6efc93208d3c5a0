/*
 * Checked exception with a message and, optionally, the underlying cause. It declares a fixed
 * serialVersionUID so serialized forms stay compatible.
 */
package com.welsalix.exceptions;

public class TokenExpiredException extends Exception{

    private static final long serialVersionUID = -2346384470483785588L;

    public TokenExpiredException(String message) {
        super(message);
    }

    public TokenExpiredException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
