/*
 * A checked exception, since AppException extends Exception. Each constructor passes its message
 * and cause unchanged to AppException.
 */
package com.valvizo.exception;

/**
 * A failure encrypting, decrypting or hashing data.
 */
public class CryptoException extends AppException {
    private static final long serialVersionUID = 1L;

    public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
