package com.valvizo.exception;

/**
 * A caller tried something its account is not allowed to do.
 */
public class UserAccessException extends AppException {
    private static final long serialVersionUID = 1L;

    /**
     * Checked like AppException, so every method that throws it must declare or catch it.
     */
    public UserAccessException() {
        super();
    }

    public UserAccessException(String message) {
        super(message);
    }

    public UserAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserAccessException(Throwable cause) {
        super(cause);
    }
}
