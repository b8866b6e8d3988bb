/*
 * Builds a Swing test panel for operating a card reader through CardDriver. The operator picks a
 * CardReaderType, edits a free-text settings block and presses buttons; each button's action
 * command is routed through actionPerformed to a private helper that calls the driver and writes
 * the outcome or error into the read-only display area. The cardReader field is the shared state:
 * it is null while disconnected, and enableButtons uses it to enable or disable every button
 * except Connect. A reader must be connected before any other operation. Connecting or changing
 * the driver first closes any reader that is already open.
 */
package com.valvizo.card;

import com.valvizo.card.reader.CardDriver;
import com.valvizo.types.CardReaderType;
import com.valvizo.ui.layout.HorizontalLayout;
import com.valvizo.ui.layout.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.log4j.BasicConfigurator;

/**
 * A simple Card Reader test view.
 */
public class CardReaderTest
    extends JPanel
    implements Serializable, ActionListener
{
    /** Specify the Version ID for Serialization. */
    private static final long serialVersionUID = 5498921756412888011L;

    /** The currency format specification */
    private static final NumberFormat nf = NumberFormat.getCurrencyInstance();

    /** Button action commands */
    private static final String OP_CONNECT    = "CREATE";
    private static final String OP_DISCONNECT = "DESTROY";
    private static final String OP_CREDIT01   = "CREDIT01";
    private static final String OP_CREDIT05   = "CREDIT05";
    private static final String OP_DEBIT01    = "DEBIT01";
    private static final String OP_DEBIT05    = "DEBIT05";
    private static final String OP_DISPLAY    = "DISPLAY";
    private static final String OP_EJECT      = "EJECT";
    private static final String OP_STATUS     = "STATUS";
    private static final String OP_VALUE      = "VALUE";

    /**
     * The live driver, or null when no reader is open; openCardReader sets it and closeCardReader
     * clears it, and enableButtons reads it to decide the button states.
     */
    private CardDriver     cardReader            = null;
    /**
     * Used only while the form is built, to preselect the combo box and prefill the settings text.
     */
    private CardReaderType initialCardReaderType = null;
    private String         initialCardReaderSettings = null;

    private JButton        buttonConnect     = new JButton();
    private JButton        buttonDisconnect  = new JButton();
    private JButton        buttonCredit01    = new JButton();
    private JButton        buttonCredit05    = new JButton();
    private JButton        buttonDebit01     = new JButton();
    private JButton        buttonDebit05     = new JButton();
    private JButton        buttonDisplay     = new JButton();
    private JButton        buttonEject       = new JButton();
    private JButton        buttonStatus      = new JButton();
    private JButton        buttonValue       = new JButton();
    private JLabel         labelDriver       = new JLabel();
    private JComboBox<CardReaderType> comboDriver;
    private JLabel         labelSettings     = new JLabel();
    private JTextArea      textSettings      = new JTextArea();
    private JScrollPane    textSettingsScroller = new JScrollPane(textSettings);
    private JTextArea      textDisplay       = new JTextArea();
    private JScrollPane    textDisplayScroller = new JScrollPane(textDisplay);
    private JPanel         panelNorth        = new JPanel();
    private JPanel         panelNorthNorth   = new JPanel();
    private JPanel         panelNorthSouth   = new JPanel();
    private JPanel         panelCenter       = new JPanel();
    private JPanel         panelCenterNorth  = new JPanel();
    private JPanel         panelCenterSouth  = new JPanel();
    private JPanel         panelSouth        = new JPanel();

    /**
     * Standard test program.
     */
    public static void main(String[] args)
    {
        // Gives log4j a basic console configuration so that logging from the driver has somewhere
        // to go.
        BasicConfigurator.configure();

        JFrame        frame = new JFrame();

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        final CardReaderTest testUtilityView = new CardReaderTest();

        frame.getContentPane().add(testUtilityView);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setResizable(false);
        frame.setTitle("Card Reader Test");
        // Swing calls window listeners before it applies the default close operation, so the
        // reader is closed here before EXIT_ON_CLOSE ends the process.
        frame.addWindowListener(
            new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    testUtilityView.closeView();
                }
            });
        frame.setVisible(true);
    }

    /**
     * Constructs an object with a default settings.
     */
    public CardReaderTest()
    {
        this(null, null);
    }

    /**
     * Constructs an object.
     *
     * @param cardReaderType The card reader type. May be blank or null.
     * @param cardReaderSettings The card reader settings. May be blank or null.
     */
    public CardReaderTest(CardReaderType cardReaderType,
                          String         cardReaderSettings)
    {
        initialCardReaderType    = cardReaderType;
        initialCardReaderSettings = cardReaderSettings;

        try
        {
            // A failure while building is printed to stderr rather than thrown, so construction
            // still returns a panel, possibly only partly laid out.
            buildForm();
        }
        catch(Exception e)
        {
            System.err.println("Error building form: " + e.toString());
        }
    }

    /**
     * Build the form.
     */
    private void buildForm()
            throws Exception
    {
        setLayout(new BorderLayout());

        comboDriver = new JComboBox<>(new Vector<CardReaderType>(CardReaderType.asList()));

        // The selection is made before the listener is attached, so it does not fire a "DRIVER"
        // action during construction; firing one would close the reader and replace the settings
        // text.
        if (initialCardReaderType != null)
            comboDriver.setSelectedItem(initialCardReaderType);

        comboDriver.setActionCommand("DRIVER");
        comboDriver.addActionListener(this);

        // Label widths of 320 and 300 match the combo box and the settings scroller below them, so
        // each label sits over its own field.
        labelDriver.setPreferredSize(new Dimension(320, 17));
        labelDriver.setHorizontalAlignment(SwingConstants.LEFT);
        labelDriver.setText("Driver");

        // The combo box gets its own panel, padded below with a vertical strut.
        comboDriver.setPreferredSize(new Dimension(320, 23));
        comboDriver.setMaximumRowCount(20);

        JPanel comboDriverPanel = new JPanel(new VerticalLayout());

        comboDriverPanel.add(comboDriver);
        // The strut makes the combo column 23 + 37 = 60 pixels tall, the same height as the
        // settings scroller beside it.
        comboDriverPanel.add(Box.createVerticalStrut(37));

        labelSettings.setPreferredSize(new Dimension(300, 17));
        labelSettings.setHorizontalAlignment(SwingConstants.LEFT);
        labelSettings.setText("Settings");
        textSettingsScroller.setPreferredSize(new Dimension(300, 60));

        // With no initial settings the text area stays empty until a driver is picked in the combo
        // box, which fills in defaults.
        if (initialCardReaderSettings != null)
            textSettings.setText(initialCardReaderSettings);

        panelNorthNorth.setLayout(new HorizontalLayout(3));

        panelNorthNorth.add(labelDriver);
        panelNorthNorth.add(labelSettings);

        panelNorthSouth.setLayout(new HorizontalLayout(3));

        panelNorthSouth.add(comboDriverPanel);
        panelNorthSouth.add(textSettingsScroller);

        panelNorth.setLayout(new BorderLayout());
        panelNorth.add(panelNorthNorth, BorderLayout.NORTH);
        panelNorth.add(panelNorthSouth, BorderLayout.SOUTH);

        makeButton(buttonConnect, "Connect", OP_CONNECT);
        makeButton(buttonCredit01, "Credit $.01", OP_CREDIT01);
        makeButton(buttonCredit05, "Credit $.05", OP_CREDIT05);
        makeButton(buttonDebit01, "Debit $.01", OP_DEBIT01);
        makeButton(buttonDebit05, "Debit $.05", OP_DEBIT05);
        makeButton(buttonDisconnect, "Disconnect", OP_DISCONNECT);
        makeButton(buttonDisplay, "Show Message", OP_DISPLAY);
        makeButton(buttonEject, "Eject Card", OP_EJECT);
        makeButton(buttonStatus, "Query Status", OP_STATUS);
        makeButton(buttonValue, "Query Value", OP_VALUE);

        panelCenterNorth.setLayout(new FlowLayout());
        panelCenterNorth.add(buttonConnect);
        panelCenterNorth.add(buttonDisconnect);
        panelCenterNorth.add(buttonStatus);
        panelCenterNorth.add(buttonValue);
        panelCenterNorth.add(buttonDisplay);

        panelCenterSouth.setLayout(new FlowLayout());
        panelCenterSouth.add(buttonCredit01);
        panelCenterSouth.add(buttonCredit05);
        panelCenterSouth.add(buttonDebit01);
        panelCenterSouth.add(buttonDebit05);
        panelCenterSouth.add(buttonEject);

        panelCenter.setLayout(new BorderLayout());
        panelCenter.add(panelCenterNorth, BorderLayout.NORTH);
        panelCenter.add(panelCenterSouth, BorderLayout.SOUTH);

        textDisplay.setLineWrap(true);
        textDisplay.setEditable(false);
        textDisplayScroller.setPreferredSize(new Dimension(500, 100));
        panelSouth.setLayout(new BorderLayout());
        panelSouth.add(textDisplayScroller, BorderLayout.SOUTH);

        add(panelNorth, BorderLayout.NORTH);
        add(panelCenter, BorderLayout.CENTER);
        add(panelSouth, BorderLayout.SOUTH);

        // No reader exists yet, so this leaves only Connect enabled.
        enableButtons();
    }

    /**
     * Construct a button.
     *
     * @param button The button to format.
     * @param text The button text.
     * @param action The action to perform.
     */
    public void makeButton(JButton button,
                           String  text,
                           String  action)
    {
        button.setText(text);
        button.setActionCommand(action);
        button.addActionListener(this);
        // With zero margins, labels such as "Show Message" fit inside the fixed 120 by 34 button.
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setPreferredSize(new Dimension(120, 34));
    }

    /**
     * Handle a button press.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Each branch below compares this command to the strings that makeButton and buildForm
        // assigned; a compareTo result of 0 means the strings are equal.
        String cmd = e.getActionCommand(); // Retrieve action command.

        try
        {
            // The catch of Throwable also covers runtime errors, such as a call on a null reader,
            // and reports them in the display instead of letting them reach the event thread.
            if (cmd.compareTo(OP_CONNECT) == 0)
            {
                // The user hit the "Connect" button. Reopen the card reader.
                closeCardReader();
                openCardReader();
            }
            else if (cmd.compareTo("DRIVER") == 0)
            {
                // The driver changed. Most likely this was selected from the combo box.
                driverChange();
            }
            else if (cmd.compareTo(OP_CREDIT01) == 0)
                credit(.01);
            else if (cmd.compareTo(OP_CREDIT05) == 0)
                credit(.05);
            else if (cmd.compareTo(OP_DEBIT01) == 0)
                debit(.01);
            else if (cmd.compareTo(OP_DEBIT05) == 0)
                debit(.05);
            else if (cmd.compareTo(OP_DISCONNECT) == 0)
                closeCardReader();
            else if (cmd.compareTo(OP_STATUS) == 0)
                showStatus();
            else if (cmd.compareTo(OP_VALUE) == 0)
            {
                // Clears the display first; showValue then appends, so the result reads as a blank
                // line followed by "Value: ...".
                showMessage("");
                showValue();
            }
            else if (cmd.compareTo(OP_EJECT) == 0)
                ejectCard();
            else if (cmd.compareTo(OP_DISPLAY) == 0)
                displayMessage("HOWDY");
        }
        catch (Throwable t)
        {
            showError(t, "Error");
        }
    }

    /**
     * Display a message on the card reader.
     */
    private void displayMessage(String msg)
    {
        try
        {
            // Sends the text to the reader's own display; the button always sends the fixed text
            // "HOWDY".
            cardReader.displayMessage(msg);

            showMessage("Message displayed.");
        }
        catch(Exception e)
        {
            showError(e, "Error displaying message");
        }
    }

    /**
     * Eject the card.
     */
    private void ejectCard()
    {
        try
        {
            cardReader.eject();

            showMessage("Card ejected.");
        }
        catch(Exception e)
        {
            showError(e, "Error ejecting card");
        }
    }

    /**
     * Query the status.
     */
    private void showStatus()
    {
        try
        {
            // The "\r\n" puts the two flags on separate lines, for example "Ready: true" then "Has
            // Value: false".
            showMessage("Ready: " + cardReader.isReady() + "\r\nHas Value: " + cardReader.hasValue());
        }
        catch (Exception e)
        {
            showError(e, "Error showing status");
        }
    }

    /**
     * Credit.
     *
     * @param value The amount to credit.
     */
    private void credit(double value)
    {
        try
        {
            cardReader.credit(value);

            // The confirmation replaces the display and showValue then appends the new balance; in
            // a US locale a 0.05 credit reads "Credit $0.05" followed by "Value: ..." on the next
            // line.
            showMessage("Credit " + nf.format(value));
            showValue();
        }
        catch(Exception e)
        {
            showError(e, "Error with credit");
        }
    }

    /**
     * Debit.
     *
     * @param value The amount to debit.
     */
    private void debit(double value)
    {
        try
        {
            // The debit is wrapped in startTran and endTran, while credit calls the driver
            // directly with no transaction around it.
            cardReader.startTran();

            cardReader.debit(value);

            cardReader.endTran();

            showMessage("Debit " + nf.format(value));
            showValue();
        }
        catch(Exception e)
        {
            showError(e, "Error with debit");
        }
    }

    /**
     * Query value.
     */
    private void showValue()
    {
        try
        {
            // Passes true so the balance is added under whatever message the caller just showed
            // instead of replacing it.
            showMessage("Value: " + nf.format(cardReader.getValue()), true);
        }
        catch(Exception e)
        {
            showError(e, "Error showing value");
        }
    }

    /**
     * Closes the card reader.
     */
    private void closeCardReader()
    {
        try
        {
            // Closing with no reader open only clears the display, so Disconnect and Connect can
            // both call this method at any time.
            if (cardReader != null)
            {
                cardReader.close();
                // The field is cleared only after close() returns; if close() throws, the old
                // driver stays in place and enableButtons is skipped, so the buttons keep their
                // current state.
                cardReader = null;

                showMessage("Card Reader closed.");
            }
            else
                showMessage("");

            enableButtons();
        }
        catch (Exception e)
        {
            showError(e, "Unable to close Card Reader");
        }
    }

    /**
     * The "driver" was changed. Most likely from selecting text in the combo box.
     */
    private void driverChange()
    {
        try
        {
            // Any open reader is closed first, since its connection was made with the previous
            // driver's settings.
            closeCardReader();

            CardReaderType cardReaderType = (CardReaderType)comboDriver.getSelectedItem();

            String comPort = "COM1";

            // The default serial port is chosen by platform: "/dev/ttyS0" when os.name starts with
            // "Linux", otherwise "COM1".
            if (System.getProperty("os.name").startsWith("Linux"))
                comPort = "/dev/ttyS0";

            // The new settings replace whatever was typed before; on Windows they read "Port=COM1"
            // on the first line, followed by the type's other defaults.
            textSettings.setText("Port=" + comPort + '\n' +
                                 cardReaderType.getDefaultPropertiesWithoutPort());
        }
        catch(Exception e)
        {
            showError(e, "Error retrieving Card Reader defaults");
        }
    }

    /**
     * Opens the card reader.
     */
    private void openCardReader()
    {
        try
        {
            // First close any card reader that is already open.
            closeCardReader();

            // closeCardReader has just set the field to null if the close succeeded, so a fresh
            // driver is normally created for every connect.
            if (cardReader == null)
                cardReader = new CardDriver();

            CardReaderType cardReaderType = (CardReaderType)comboDriver.getSelectedItem();

            // The driver gets the raw contents of the settings area, so any edits the operator
            // made are used as they are.
            cardReader.open(cardReaderType, textSettings.getText());

            enableButtons();

            showMessage("Card Reader opened.");
        }
        catch (Exception e)
        {
            showError(e, "Unable to open Card Reader");

            // Resetting the field after a failed open leaves the panel in the disconnected state,
            // so later operations are not sent to a half-opened driver.
            cardReader = null;
        }
    }

    /**
     * Show a message to the operator in the display area, either replacing
     * the current text or appending it on a new line.
     */
    private void showMessage(String  msg,
                             boolean append)
    {
        // Appending adds a newline first, so an appended message always starts on its own line.
        if (append)
            textDisplay.append('\n' + msg);
        else
            textDisplay.setText(msg);
    }

    /**
     * Replaces the display contents with the message.
     */
    private void showMessage(String msg)
    {
        showMessage(msg, false);
    }

    /**
     * Show a general error.
     */
    private void showError(Throwable e,
                           String    msg)
    {
        // Combines the context text with the exception's toString, for example "Error with debit:
        // " followed by the exception class and message.
        showMessage(msg + ": " + e.toString());
    }

    /**
     * Enable/disable buttons on form.
     */
    private void enableButtons()
    {
        // Every button except Connect depends on an open reader, so all nine are switched on or
        // off together; Connect is never disabled.
        boolean enable = cardReader != null;

        buttonDisconnect.setEnabled(enable);
        buttonStatus.setEnabled(enable);
        buttonValue.setEnabled(enable);
        buttonDebit01.setEnabled(enable);
        buttonDebit05.setEnabled(enable);
        buttonCredit01.setEnabled(enable);
        buttonCredit05.setEnabled(enable);
        buttonEject.setEnabled(enable);
        buttonDisplay.setEnabled(enable);
    }

    /**
     * Close the view.
     */
    public void closeView()
    {
        // Closing the view releases the card reader; main calls this when the window is closing.
        closeCardReader();
    }
}
