/*
 * Tests the Loopback card reader through CardDriver and through the Swing test tool
 * CardReaderTest, and the request frames of several serial readers. The driver test polls until
 * the loopback card holds its configured value and then debits it past its balance. The tool tests
 * send action commands to the tool and read its text areas, found by a depth-first walk of its
 * components. The frame tests set a German default locale and restore it afterwards. The ITC 5020
 * test swaps in a transport that replays scripted replies.
 */
package com.valvizo.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.card.reader.CardDriver;
import com.valvizo.card.reader.DanylRequest;
import com.valvizo.card.reader.DebitekRequest;
import com.valvizo.card.reader.ITC5020CardCoinReader;
import com.valvizo.card.reader.ITCCoinBoxRequest;
import com.valvizo.card.reader.ITCRequest;
import com.valvizo.card.reader.InfineerRequest;
import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.types.CardReaderType;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * CardDriver loads the reader CardReaderType names; the loopback reader holds a card of the configured value, which debits take
 * from, and the card reader test tool drives it.
 */
class LoopbackCardReaderTest {

    @Test
    void driverLoadsTheLoopbackReaderAndDebitsItsCard() {
        CardDriver driver = new CardDriver();
        // The setting string gives the loopback card a value of 2.00.
        driver.open(CardReaderType.Loopback, "Value=2.00");
        assertEquals(0.0, driver.getValue());
        int polls = 0;
        // The loop has no sleep, so each hasValue call must move the reader on; it fails the test
        // if no card shows up within nine polls.
        while (!driver.hasValue()) {
            assertTrue(++polls < 10, "no card inserted");
        }
        assertEquals(2.0, driver.getValue());
        assertEquals(0.5, driver.debit(0.5));
        assertEquals(1.5, driver.getValue());
        // A debit larger than the balance takes only what is left: 5.00 asked of 1.50 returns 1.50
        // and leaves the card with no value.
        assertEquals(1.5, driver.debit(5.0));
        assertFalse(driver.hasValue());
        driver.eject();
        driver.close();
    }

    /**
     * Collects text areas depth first in component order; a JTextArea is itself a Container, so
     * its children are searched too.
     */
    static void textAreas(Container c, List<JTextArea> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextArea) found.add((JTextArea) child);
            if (child instanceof Container) textAreas((Container) child, found);
        }
    }

    @Test
    void testToolConnectsPollsAndDebits() {
        CardReaderTest tool = new CardReaderTest(CardReaderType.Loopback, "Value=2.00");
        // After CREATE, the five STATUS polls give the reader time to present its card before
        // DEBIT05 is sent.
        for (String op : new String[] { "CREATE", "STATUS", "STATUS", "STATUS", "STATUS", "STATUS", "DEBIT05" }) {
            tool.actionPerformed(new ActionEvent(tool, ActionEvent.ACTION_PERFORMED, op));
        }
        List<JTextArea> areas = new ArrayList<>();
        textAreas(tool, areas);
        String display = areas.get(1).getText();
        // The second text area found holds the last result; 1.95 is the 2.00 card less the 0.05
        // debit.
        assertTrue(display.startsWith("Debit ") && display.contains("1.95"), display);
        tool.closeView();
    }

    static String frame(byte[] command) {
        // ISO-8859-1 maps each byte to one char, so string offsets below match byte offsets in the
        // frame.
        return new String(command, StandardCharsets.ISO_8859_1);
    }

    /** on a system whose locale writes a decimal comma, the serial readers' frames still carry the amounts as plain digits */
    @Test
    void readerFramesCarryAmountsAsDigitsUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is put back in finally even if an assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 12.5 appears as the digits 01250 after U, with no decimal separator that a comma
            // locale could change.
            assertTrue(frame(DanylRequest.storeValue(12.5).getCommand()).contains("U01250"));
            // Both amounts are written as six plain digits each: 1.25 as 001250 and 5.0 as 005000.
            assertTrue(frame(DebitekRequest.deductValue(1.25, 5.0, false).getCommand()).contains("001250005000"));
            assertTrue(frame(ITCCoinBoxRequest.debit(1.25).getCommand()).contains("001250"));
            byte[] card = new byte[42];
            Arrays.fill(card, (byte) '0');
            // A 42-byte card record of ASCII zeros with 001234 at offsets 11 to 16.
            System.arraycopy("001234".getBytes(StandardCharsets.ISO_8859_1), 0, card, 11, 6);
            // After the 1.25 update the same field reads 001109, which is 1234 less 125.
            assertEquals("001109", frame(InfineerRequest.getCreditUpdateRequest(card, 1.25).getCommand()).substring(11, 17));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** an ITC 5020 unit that refuses the balance written at the end of a transaction fails the transaction */
    @Test
    void itc5020BalanceWriteTheUnitRefusesFailsTheTransaction() throws Exception {
        // Every reply is nine bytes and only byte 4 differs: begun carries ACK, refused carries
        // NAK, and ready and balance are all zeros.
        byte[] ready = new byte[9], begun = new byte[9], balance = new byte[9], refused = new byte[9];
        begun[4] = ITCRequest.ACK;
        refused[4] = ITCRequest.NAK;
        Deque<byte[]> replies = new ArrayDeque<>(Arrays.asList(ready, begun, balance, refused));
        ITC5020CardCoinReader reader = new ITC5020CardCoinReader();
        // The private transport field is replaced by reflection, so the reader talks to the
        // scripted replies instead of a serial port.
        Field transport = ITC5020CardCoinReader.class.getDeclaredField("transport");
        transport.setAccessible(true);
        // the serial line: each command is answered by the unit's next reply
        transport.set(reader, new CardReaderTransport() {
            @Override
            public void send(byte[] data) {
            }

            @Override
            public byte[] doWaitFor(int length) {
                // remove throws on an empty deque, so any command beyond the four scripted replies
                // fails the test.
                return replies.remove();
            }
        });
        reader.getValue();
        assertThrows(RuntimeException.class, reader::endTran);
        // An empty deque shows that endTran threw only after reading the fourth reply, the
        // refusing one.
        assertTrue(replies.isEmpty());
    }

    @Test
    void choosingTheHidReaderInTheTestToolLeavesOnePortLine() {
        CardReaderTest tool = new CardReaderTest(CardReaderType.HID_ProxReader, null);
        // Picking the driver again must not add a second Port line to the settings area, the first
        // text area.
        tool.actionPerformed(new ActionEvent(tool, ActionEvent.ACTION_PERFORMED, "DRIVER"));
        List<JTextArea> areas = new ArrayList<>();
        textAreas(tool, areas);
        String settings = areas.get(0).getText();
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence of Port=.
        assertEquals(1, settings.split("Port=", -1).length - 1, settings);
        tool.closeView();
    }
}
