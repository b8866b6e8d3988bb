/*
 * Runs a test server that accepts connections forever and hands each socket to its own
 * BlackboardServerThread on a new thread. The first argument is the port. The optional second and
 * third arguments name the balance and debit response types, each defaulting to
 * SuccessfulResponse, and every thread gets the same pair. When a display is present, a window
 * shows a text area whose document all threads log into; without a display the document stays
 * null.
 */
package serverthread;

import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

import types.BalanceResponseType;
import types.DebitResponseType;

/**
 *
 * Starts the Blackboard test server: java serverthread.BlackboardServer port [SuccessfulResponse|FailedResponse for balance] [... for debit]
 */
public class BlackboardServer {

    public static void main(String[] args) throws Exception {
        ServerSocket serverSocket = new ServerSocket(Integer.parseInt(args[0]));
        // valueOf needs the exact enum name: "FailedResponse" works, but "failed" throws
        // IllegalArgumentException and the server stops before it accepts anything.
        BalanceResponseType balance = args.length > 1 ? BalanceResponseType.valueOf(args[1]) : BalanceResponseType.SuccessfulResponse;
        DebitResponseType debit = args.length > 2 ? DebitResponseType.valueOf(args[2]) : DebitResponseType.SuccessfulResponse;

        // Without a display the threads log to standard output
        Document log = null;
        if (!GraphicsEnvironment.isHeadless()) {
            JTextArea logArea = new JTextArea(25, 80);
            logArea.setEditable(false);
            log = logArea.getDocument();
            JFrame frame = new JFrame("Blackboard test server on port " + args[0] + " (" + balance + ", " + debit + ")");
            // Closing the window exits the JVM; the accept loop below has no exit of its own.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(new JScrollPane(logArea));
            frame.pack();
            frame.setVisible(true);
        }

        while (true) {
            Socket clientSocket = serverSocket.accept();
            BlackboardServerThread serverThread = new BlackboardServerThread();
            // All the setters run before start, so the new thread sees the socket, the log and the
            // responses.
            serverThread.setClientSocket(clientSocket);
            serverThread.setDocumentLogger(log);
            serverThread.setResponses(balance, debit);
            new Thread(serverThread, "Blackboard " + clientSocket.getRemoteSocketAddress()).start();
        }
    }
}
