package com.solnovik.confpal.c.util;

/**
 * Failure of a request made through AsyncRunner: a server "exception" reply (message and code
 * from ExceptionWS) or a transport error (message of the cause).
 */
public class ConfpalException extends Exception {
    private static final long serialVersionUID = 1L;

    private String code = null;

    /**
     * AsyncRunner also uses this for an HTTP error status, with the status as the code, for
     * example "503".
     */
    public ConfpalException(String message, String code) {
        super(message);
        this.code = code;
    }

    /**
     * The code stays null.
     */
    public ConfpalException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The server's error code; null for a transport error.
     */
    public String getCode() {
        return code;
    }
}
