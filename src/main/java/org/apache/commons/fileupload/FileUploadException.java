package org.apache.commons.fileupload;

import java.io.Serializable;

/**
 * Thrown to indicate an error in the request processing.
 *
 */
public class FileUploadException extends Exception implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds; changing it
     * makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 8104123228853552764L;

    /**
     * Constructs a new <code>FileUploadException</code>
     * without message.
     *
     */
    public FileUploadException() {
    }

    /**
     * Constructs a new <code>FileUploadException</code> with
     * specified detail message.
     *
     * @param msg the error detail message.
     */
    public FileUploadException(String msg) {
        // Only a message is kept; no constructor here takes a cause, so any wrapped exception must
        // be attached through initCause.
        super(msg);
    }
}
