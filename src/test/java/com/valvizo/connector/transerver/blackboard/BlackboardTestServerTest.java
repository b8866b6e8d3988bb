/*
 * Runs BlackboardServer.main in a background thread on a free port and talks to it over TCP. The
 * two extra arguments choose the server's canned answers for balance and debit requests. ask sends
 * typed requests through BlackboardConnection, and the other tests write raw bytes to a Socket to
 * probe malformed input and a reset peer. start returns before the server listens, so every test
 * first goes through ask, which retries the connect.
 */
package com.valvizo.connector.transerver.blackboard;

import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;

import serverthread.BlackboardServer;

/** Starts 001's Blackboard test server as its main does and runs the 007 connector's plain requests against it. */
class BlackboardTestServerTest {

    /**
     * Returns the port at once, without waiting for the server to accept connections.
     */
    private static int start(String balance, String debit) throws Exception {
        // Makes any AWT use in the server run without a display.
        System.setProperty("java.awt.headless", "true");
        int port = freePort();
        Thread t = new Thread(() -> {
            try {
                BlackboardServer.main(new String[] { Integer.toString(port), balance, debit });
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        // A daemon thread never keeps the test JVM alive, and an exception rethrown from main ends
        // only this thread.
        t.setDaemon(true);
        t.start();
        return port;
    }

    private static BlackboardResponse ask(int port, MessageType type, float amount) throws Exception {
        BlackboardConnection conn = new BlackboardConnection();
        // Retries a refused connect every 100 ms and gives up after 52 attempts (i from 0 to 51),
        // about five seconds, which covers the server's start-up.
        for (int i = 0;; i++) {
            try {
                conn.open("127.0.0.1", port, null, 1000);
                break;
            } catch (ConnectException ex) {
                if (i > 50) throw ex;
                Thread.sleep(100);
            }
        }
        try {
            // The header fields are fixed; seqNo 42 is checked as echoed back in the balance
            // response.
            BlackboardRequest req = new BlackboardRequest();
            req.setVendorNo(12);
            req.setTerminalNo(345);
            req.setSeqNo(42);
            req.setDateTime(new Date());
            req.setOnlineFlag(true);
            req.setMessageType(type);
            req.setTranAmount(amount);
            req.setIdData("6789012");
            return conn.execute(req);
        } finally {
            conn.close();
        }
    }

    @Test
    void answersBalanceAndDebitWithTheResponsesItWasStartedWith() throws Exception {
        // With both modes successful, a balance returns 53.27 and a debit of 1.5 is accepted.
        int ok = start("SuccessfulResponse", "SuccessfulResponse");
        BlackboardResponse balance = ask(ok, MessageType.Balance_Inquiry, 0);
        assertEquals(BlackboardResponseCode.BalanceResponse, balance.getResponseCode());
        assertEquals("53.27", balance.getDisplayText().trim());
        assertEquals(42, balance.getSeqNo());
        assertEquals(MessageType.Balance_Inquiry, balance.getMessageType());
        assertEquals(BlackboardResponseCode.AuthLimitResponse, ask(ok, MessageType.Authorization_Limit, 0).getResponseCode());
        BlackboardResponse debit = ask(ok, MessageType.Debit, 1.5f);
        assertEquals(BlackboardResponseCode.AcceptedValidNoError, debit.getResponseCode());
        assertEquals(MessageType.Debit, debit.getMessageType());

        // A second server on its own port runs the failure mode: both inquiries give CardNotFound,
        // and the debit gives InsufficientFunds showing 0.01.
        int failed = start("FailedResponse", "FailedResponse");
        assertEquals(BlackboardResponseCode.CardNotFound, ask(failed, MessageType.Balance_Inquiry, 0).getResponseCode());
        assertEquals(BlackboardResponseCode.CardNotFound, ask(failed, MessageType.Authorization_Limit, 0).getResponseCode());
        debit = ask(failed, MessageType.Debit, 1.5f);
        assertEquals(BlackboardResponseCode.InsufficientFunds, debit.getResponseCode());
        assertEquals("0.01", debit.getDisplayText().trim());
    }

    @Test
    void logsAndRefusesAMalformedLength() throws Exception {
        int port = start("SuccessfulResponse", "SuccessfulResponse");
        // A good request first proves the server listens, since the raw Socket below does not
        // retry.
        ask(port, MessageType.Balance_Inquiry, 0);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The server's log goes to System.out, so it is captured with autoflush and restored in
        // finally.
        System.setOut(new PrintStream(log, true));
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(1000);
            // The frame claims a length of 9999; the server answers nothing, so the read fails
            // once the 1000 ms timeout set above runs out.
            s.getOutputStream().write("9999~0~12~".getBytes(StandardCharsets.US_ASCII));
            assertThrows(SocketTimeoutException.class, () -> s.getInputStream().read());
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("Invalid message length: 9999"), log.toString());
    }

    @Test
    void endsTheConnectionThreadWhenThePeerResetsIt() throws Exception {
        int port = start("SuccessfulResponse", "SuccessfulResponse");
        ask(port, MessageType.Balance_Inquiry, 0);
        String name;
        try (Socket s = new Socket("127.0.0.1", port)) {
            // The test expects the server to name its connection thread "Blackboard " plus the
            // peer address, which is this socket's local address.
            name = "Blackboard " + s.getLocalSocketAddress();
            // Two bytes, an incomplete frame, so the server's thread is left waiting in a read.
            s.getOutputStream().write("00".getBytes(StandardCharsets.US_ASCII));
            Thread.sleep(300);
            // SO_LINGER with a zero timeout makes close send a TCP reset instead of a normal
            // close.
            s.setSoLinger(true, 0); // close with a reset
        }
        boolean alive = true;
        // Polls up to 50 times at 100 ms for the named thread to disappear.
        for (int i = 0; i < 50 && alive; i++) {
            Thread.sleep(100);
            alive = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name));
        }
        assertFalse(alive, name + " still runs after the reset");
    }
}
