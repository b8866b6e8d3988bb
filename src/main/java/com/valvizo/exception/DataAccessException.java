/*
 * Checked like its parent AppException, so callers such as getAccountKey must catch or declare it.
 * Each constructor hands its message and cause straight to AppException.
 */
package com.valvizo.exception;

/**
 * A failure reading or writing the database.
 */
public class DataAccessException extends AppException {
    private static final long serialVersionUID = 1L;

    public DataAccessException() {
        super();
    }

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataAccessException(Throwable cause) {
        super(cause);
    }
}
