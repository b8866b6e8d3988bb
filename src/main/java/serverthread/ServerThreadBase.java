package serverthread;

import java.net.Socket;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import types.BalanceResponseType;
import types.DebitResponseType;

/**
 *
 * Holds what every server thread is handed: the client socket, the log document, the chosen responses and the crypto key
 */
public abstract class ServerThreadBase implements IServerThread {
    /**
     * These are set before the thread starts, and Thread.start makes the values visible to the new
     * thread.
     */
    protected Socket clientSocket = null;
    protected Document documentLogger = null;
    /**
     * When setResponses is not called, both kinds of request get successful answers.
     */
    protected BalanceResponseType balanceResponseType = BalanceResponseType.SuccessfulResponse;
    protected DebitResponseType debitResponseType = DebitResponseType.SuccessfulResponse;
    protected String cryptoKey = null;

    public void setClientSocket(Socket clientSocket) {
        this.clientSocket = clientSocket;
    }

    public void setDocumentLogger(Document documentLogger) {
        this.documentLogger = documentLogger;
    }

    public void setResponses(BalanceResponseType balanceResponseType, DebitResponseType debitResponseType) {
        this.balanceResponseType = balanceResponseType;
        this.debitResponseType = debitResponseType;
    }

    public void setCryptoKey(String key) {
        this.cryptoKey = key;
    }

    /**
     * Appends one line to the log document; without a document the line goes to standard output.
     */
    protected void addLog(String message) {
        // Without a document, or if the insert position is rejected, the line goes to standard
        // output so it is not lost.
        if (documentLogger == null) {
            System.out.println(message);
            return;
        }
        try {
            documentLogger.insertString(documentLogger.getLength(), message + "\n", null);
        } catch (BadLocationException ex) {
            System.out.println(message);
        }
    }
}
