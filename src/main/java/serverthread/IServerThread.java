package serverthread;

import java.net.Socket;

import javax.swing.text.Document;

import types.BalanceResponseType;
import types.DebitResponseType;

/**
 *
 * IServerThread is the interface that should be implemented in order to send out a response based on a difference in message type
 */
public interface IServerThread extends Runnable {
    /**
     * Implementations read and write one client connection through this socket.
     */
    public void setClientSocket(Socket clientSocket);
    
    public void setDocumentLogger(Document documentLogger);
    
    public void setResponses(BalanceResponseType balanceResponseType, DebitResponseType debitResponseType);
    
    /**
     * Takes a key string for encrypted messages.
     */
    public void setCryptoKey(String key);
}
