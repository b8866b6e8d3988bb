package com.valvizo.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.card.reader.CardDriver;
import com.valvizo.types.CardReaderType;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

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
        driver.open(CardReaderType.Loopback, "Value=2.00");
        assertEquals(0.0, driver.getValue());
        int polls = 0;
        while (!driver.hasValue()) {
            assertTrue(++polls < 10, "no card inserted");
        }
        assertEquals(2.0, driver.getValue());
        assertEquals(0.5, driver.debit(0.5));
        assertEquals(1.5, driver.getValue());
        assertEquals(1.5, driver.debit(5.0));
        assertFalse(driver.hasValue());
        driver.eject();
        driver.close();
    }

    static void textAreas(Container c, List<JTextArea> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextArea) found.add((JTextArea) child);
            if (child instanceof Container) textAreas((Container) child, found);
        }
    }

    @Test
    void testToolConnectsPollsAndDebits() {
        CardReaderTest tool = new CardReaderTest(CardReaderType.Loopback, "Value=2.00");
        for (String op : new String[] { "CREATE", "STATUS", "STATUS", "STATUS", "STATUS", "STATUS", "DEBIT05" }) {
            tool.actionPerformed(new ActionEvent(tool, ActionEvent.ACTION_PERFORMED, op));
        }
        List<JTextArea> areas = new ArrayList<>();
        textAreas(tool, areas);
        String display = areas.get(1).getText();
        assertTrue(display.startsWith("Debit ") && display.contains("1.95"), display);
        tool.closeView();
    }
}
