package serverthread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import messages.blackboard.BlackboardRequest;

/** Starts the Blackboard test server as its main does and sends it plain (unencrypted) Blackboard requests. */
class BlackboardServerTest {

    private static int start(String balance, String debit) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Thread t = new Thread(() -> {
            try {
                BlackboardServer.main(new String[] { Integer.toString(port), balance, debit });
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        t.setDaemon(true);
        t.start();
        return port;
    }

    private static Socket connect(int port) throws Exception {
        for (int i = 0;; i++) {
            try {
                Socket s = new Socket("127.0.0.1", port);
                s.setSoTimeout(3000);
                return s;
            } catch (java.net.ConnectException ex) {
                if (i > 50) throw ex;
                Thread.sleep(100);
            }
        }
    }

    /** Frames the fields as the connector does: "LLLL~" length header, the fields, one XOR LRC byte. */
    private static byte[] frame(String fields) {
        byte[] b = (String.format("%04d~", 5 + fields.length() + 1) + fields + " ").getBytes(StandardCharsets.US_ASCII);
        int lrc = 0;
        for (int i = 0; i < b.length - 1; i++) lrc ^= b[i];
        b[b.length - 1] = (byte) lrc;
        return b;
    }

    /** Sends a message of the given type and amount (cents) and returns the parsed reply. */
    private static BlackboardRequest ask(int port, int messageType, String amount) throws Exception {
        try (Socket s = connect(port)) {
            s.getOutputStream().write(frame("0~12~345~0~1~" + messageType + "~000042~1~20240102030405~T~" + amount + "~USD~F~6789012~0~0~"));
            InputStream in = s.getInputStream();
            byte[] head = in.readNBytes(4);
            byte[] rest = in.readNBytes(Integer.parseInt(new String(head, StandardCharsets.US_ASCII)) - 4);
            int lrc = 0;
            for (byte b : head) lrc ^= b;
            for (byte b : rest) lrc ^= b;
            assertEquals(0, lrc, "LRC");
            return new BlackboardRequest(new String(head, StandardCharsets.US_ASCII) + new String(rest, 0, rest.length - 1, StandardCharsets.US_ASCII));
        }
    }

    @Test
    void answersBalanceAndDebitWithTheResponsesItWasStartedWith() throws Exception {
        int ok = start("SuccessfulResponse", "SuccessfulResponse");
        BlackboardRequest balance = ask(ok, 2, "0");
        assertEquals("1", balance.getField(8));
        assertEquals("53.27", balance.getField(9).trim());
        assertEquals("000042", balance.getField(7));
        assertEquals("2", balance.getField(6));
        assertEquals("2", ask(ok, 7, "0").getField(8));
        BlackboardRequest debit = ask(ok, 1, "150");
        assertEquals("0", debit.getField(8));
        assertEquals("1", debit.getField(6));

        int failed = start("FailedResponse", "FailedResponse");
        assertEquals("200", ask(failed, 2, "0").getField(8));
        assertEquals("200", ask(failed, 7, "0").getField(8));
        debit = ask(failed, 1, "150");
        assertEquals("207", debit.getField(8));
        assertEquals("0.01", debit.getField(9).trim());
    }

    @Test
    void logsAndRefusesAMalformedLength() throws Exception {
        int port = start("SuccessfulResponse", "SuccessfulResponse");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try (Socket s = connect(port)) {
            s.setSoTimeout(1000);
            s.getOutputStream().write("9999~0~12~".getBytes(StandardCharsets.US_ASCII));
            assertThrows(SocketTimeoutException.class, () -> s.getInputStream().read());
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("Invalid message length: 9999"), log.toString());
    }
}
