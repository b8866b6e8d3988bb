/*
 * Offers to move money left on a payment card reader into a purse of the customer's account, then
 * shows the result or returns the station to its start. constructView lays out a question, Yes and
 * No buttons, a result label, an onscreen keyboard and Cancel and Ok buttons, all of which report
 * to actionPerformed. Yes, Ok and the Enter or Return key all lead to addFund, which reads the
 * reader value, credits it through StationToGTXClientBean and then debits the card driver. No,
 * Cancel and F2 submit ResetStation. The fundsDeposited flag is cleared by onViewNotify each time
 * the view is shown, and after a deposit it turns the next Ok into a reset.
 */
package com.valvizo.station.views;

import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PurseBalance;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.CardReaderToken;
import com.valvizo.station.StationSession;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.ValviZo40KeyboardLayout;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationKeyboardButton;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.components.JStationScreenKeyboard;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.CardUseType;
import com.valvizo.types.PayMethodType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStation;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddFundView extends UIViewSupport implements ActionListener, Serializable {
	private static final long serialVersionUID = -5207791251326127310L;
	private static final Logger log = LoggerFactory.getLogger(AddFundView.class);
    
    /**
     * Action commands that actionPerformed compares with equals; Ok and Yes share one path, and
     * Cancel and No share the other.
     */
    private static final String OK_ACTION = "ok";

    private static final String CANCEL_ACTION = "cancel";
    private static final String YES_ACTION = "yes";
    private static final String NO_ACTION = "no";

    private final JPanel topPanel = new JPanel();

    private final JPanel bottomPanel = new JPanel();

    private JStationScreenKeyboard screenKeyboard;

    private JStationLabel informationalLabel = null;
    private JStationLabel resultMessage = null;
    private JStationButton okButton = null;
    private JStationButton cancelButton = null;
    private JStationButton yesButton = null;
    private JStationButton noButton = null;
    
    private PayPoint payPoint;

    /**
     * Becomes true once a credit has gone through in addFund, which makes the next addFund call
     * reset the station instead of depositing again; onViewNotify sets it back to false.
     */
    private boolean fundsDeposited = false;

    public AddFundView() {
        payPoint = ApplicationState.getInstance().getPayPoint();
    }


    @Override
    protected void constructView() {
        final ComponentFactory componentFactory = new ComponentFactory();
        // The keyboard is given this view as its listener, and its presses arrive in
        // actionPerformed as the Keyboard_* commands.
        this.screenKeyboard = new JStationScreenKeyboard(this, ValviZo40KeyboardLayout.class);


        this.topPanel.setOpaque(false);
        this.topPanel.setLayout(new GridBagLayout());

        // One GridBagConstraints object is reused for every cell, so any field that is not reset
        // carries over: resultMessage at row 4 keeps the gridwidth of 2 set for the No panel.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(5, 5, 5, 5);

        this.informationalLabel = componentFactory.createPaddedInfoLabel();
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.gridy = 2;

        this.topPanel.add(informationalLabel, gbc);
        this.informationalLabel.setText("Deposit remaining funds into your account ?");

        JPanel yesPanel = new JPanel();
        yesPanel.setOpaque(false);
        yesPanel.setLayout(new FlowLayout());
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        this.topPanel.add(yesPanel, gbc);
        
        JPanel noPanel = new JPanel();
        noPanel.setOpaque(false);
        noPanel.setLayout(new FlowLayout());
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        this.topPanel.add(noPanel, gbc);
        
        resultMessage = componentFactory.createPaddedInfoLabel();
        gbc.gridx = 0;
        gbc.gridy = 4;
        this.topPanel.add(resultMessage, gbc);

        this.bottomPanel.setLayout(new BorderLayout());
        this.bottomPanel.setOpaque(false);
        this.bottomPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));


     // below is where all the buttons get added
        this.okButton = componentFactory.createActionButton();
        this.okButton.setDisplayName("Ok");
        this.okButton.getAccessibleContext().setAccessibleName("Ok");
        this.okButton.addActionListener(this);
        this.okButton.setActionCommand(OK_ACTION);
        
        noButton = componentFactory.createActionButton();
        noButton.setDisplayName("No");
        noButton.getAccessibleContext().setAccessibleName("No");
        noButton.addActionListener(this);
        noButton.setActionCommand(NO_ACTION);
        
        yesButton = componentFactory.createActionButton();
        yesButton.setDisplayName("Yes");
        yesButton.getAccessibleContext().setAccessibleName("Yes");
        yesButton.addActionListener(this);
        yesButton.setActionCommand(YES_ACTION);
        
        // Yes and No each sit in their own FlowLayout panel, so each button stays at its preferred
        // size inside its grid cell.
        yesPanel.add(yesButton);
        noPanel.add(noButton);
        
        
        this.cancelButton = componentFactory.createActionButton();
        this.cancelButton.setDisplayName("Cancel");
        this.cancelButton.getAccessibleContext().setAccessibleName("Cancel");
        this.cancelButton.addActionListener(this);
        this.cancelButton.setActionCommand(CANCEL_ACTION);
                
        
        // check to see if the "Press Enter" button display needs to be enabled or not
        if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
            okButton.setDisplayNamePrefix("Press Enter");
            cancelButton.setDisplayNamePrefix("Press F2");
        }

        bottomPanel.add(this.cancelButton, BorderLayout.WEST);
        bottomPanel.add(this.okButton, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(this.topPanel, BorderLayout.NORTH);

        // The keyboard takes the center, and onViewNotify hides it on stations that do not use an
        // onscreen keyboard.
        add(this.screenKeyboard, BorderLayout.CENTER);


        add(this.bottomPanel, BorderLayout.SOUTH);
    }

    private void keyboardInput(final String newInput) {
    }

    private void keyboardBackspace() {
    }

    /**
     * Enter, from either the physical or the onscreen keyboard, acts the same as Ok.
     */
    private void keyboardReturn() {
            addFund();
    }

    @Override
    public boolean onKeyEvent(final KeyEvent e) {
        // Only plain key presses are acted on, and nothing happens while Alt or Control is held;
        // the method still returns true, so every key event is reported as handled.
        if ((e.getID() == KeyEvent.KEY_PRESSED) && !e.isAltDown() && !e.isControlDown()) {
            if ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE) || (e.getKeyCode() == KeyEvent.VK_DELETE)) {
                // back-space
                keyboardBackspace();
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                keyboardReturn();
            } else if (!(e.isActionKey() || (e.getKeyCode() == KeyEvent.VK_ALT)
                    || (e.getKeyCode() == KeyEvent.VK_CONTROL) || (e.getKeyCode() == KeyEvent.VK_SHIFT) || (e
                    .getKeyCode() == KeyEvent.VK_UNDEFINED))) {
                // Printable keys are passed on as one-character strings; action keys such as F2
                // are excluded by isActionKey, so they fall through to the next branch.
                keyboardInput(Character.toString(e.getKeyChar()));
            } else if (e.getKeyCode() == KeyEvent.VK_F2) {
                // F2 clicks Cancel, so it follows the same CANCEL_ACTION path in actionPerformed
                // and resets the station.
                cancelButton.doClick();
                return true;
            }
        }
        return true;
    }
    
    private void addFund() {
        // A second call after a successful deposit only resets the station, which is how the
        // button relabelled Logout ends the flow.
        if (fundsDeposited) {
            submit("ResetStation");
            return;
        }
        // When the card-reader purse is selected, a notice is shown and the method then goes on to
        // the reader check below.
        boolean cardReaderSelected = ApplicationState.getInstance().getSession().isCardReaderPurseSelected();
        if (cardReaderSelected) {
            resultMessage.setText("Card Reader is selected!");
            resultMessage.setVisible(true);
        } 
        
        // If there is no payment reader token, no driver, or the driver uses escrow, there is
        // nothing to move and the station resets.
        CardReaderToken readerToken = ApplicationState.getInstance().getCardReaderManager()
                .getCardReaderToken(CardUseType.Payment);
        if ((readerToken == null) || (readerToken.getCardDriver() == null)
                || (readerToken.getCardDriver().isEscrowMethod())) {
            submit("ResetStation");
            return;
        }
        Price coinOpAmount = new Price(readerToken.getCardDriver().getValue());
        // The amount must be above one cent: a driver value of 0.01 resets the station, while a
        // value of 2.50 is credited.
        if (coinOpAmount.greaterThan(new Price(0.01))) {
            StationSession session = ApplicationState.getInstance().getSession();
            PaymentToken paymentToken = session.getPaymentToken();
            try {
                PurseBalance selectedPurse = paymentToken.getPurseBalances().getSelectedPurseBalance();
                // if cash or value card was selected, deposit into the first purse instead
                if (selectedPurse.getPayMethod().isBaseType(PayMethodType.CASH)
                         || selectedPurse.getPayMethod().isBaseType(PayMethodType.VALUECARD)) {
                    // With more than one purse, the first purse becomes the target and is also
                    // stored as the selected purse on the token; with a single purse, the cash or
                    // value card purse stays selected.
                    List<PurseBalance> purseBalanceList = paymentToken.getPurseBalances().getAllPurseBalances();
                    if (purseBalanceList.size() > 1) {
                        selectedPurse = purseBalanceList.get(0);
                        paymentToken.getPurseBalances().setSelectedPurseBalance(selectedPurse);
                    }
                }
                // The server credit comes before the local debit, and the flag is set right after
                // it, so a failure in the debit or in building the message still makes the next Ok
                // reset the station.
                int transNo = StationToGTXClientBean.getInstance().creditPurseBalance(
                        paymentToken, coinOpAmount);
                fundsDeposited = true;
                // The driver value is read again here instead of reusing coinOpAmount, so the debit
                // uses whatever the driver reports at this moment.
                readerToken.getCardDriver().debit(readerToken.getCardDriver().getValue());
                String messageStr = "Deposited $" + coinOpAmount + " into " + selectedPurse.getPurseName();
                // Only a positive transaction number is shown: with 17 the message ends in " and
                // the transaction number is 17.", and with 0 it ends with the purse name and a
                // period.
                if (transNo > 0) {
                    messageStr += " and the transaction number is " + transNo;
                }
                messageStr += ".";
                resultMessage.setText(messageStr);
                
                // After a deposit only Ok, now labelled Logout, remains; pressing it calls addFund
                // again, which resets the station since the funds were already deposited.
                yesButton.setVisible(false);
                noButton.setVisible(false);  
                informationalLabel.setVisible(false);
                cancelButton.setVisible(false);
                this.okButton.setText("Logout");
                resultMessage.setVisible(true);
            } catch (Exception e) {
                // Not able to add fund, so show an error
                log.error("Exception while depositing fund", e);
                resultMessage.setText("Exception while depositing fund!");
                resultMessage.setVisible(true);
            }
        } else {
            submit("ResetStation");
            return;
        }        
        
    }

    @Override
    public void onViewNotify(UIEvent event) {
        // Runs each time the view is shown: it restores the question layout and clears the flag so
        // that a new deposit can be offered.
        fundsDeposited = false;
        yesButton.setVisible(true);
        noButton.setVisible(true);
        informationalLabel.setVisible(true);
        cancelButton.setVisible(true);
        this.okButton.setText("Ok");
        // show the onscreen keyboard only if the station uses one
        PayStation payStation = ApplicationState.getInstance().getPayStation();
        this.screenKeyboard.setVisible(payStation.isOnscreenKeyboard());
        resultMessage.setText("");
        resultMessage.setVisible(false);
        
        event.getActionContext();
    }

    @Override
    protected void refreshView(String eventId, Map<String, Object> parameters) {
        
    }

   

    /**
     * Deselects each selected print job whose release code is not empty and has not been entered
     * in the session; jobs that have no code, or are not selected, are left alone.
     */
    private void ensureProperPrintJobSelection() {
        StationSession session = ApplicationState.getInstance().getSession();
        List<PrintJobExtended> printJobList = session.getPrintJobList();
        for (PrintJobExtended printJob : printJobList) {
            if (printJob.isSelected()) {
                if (!StrUtil.isEmpty(printJob.getPasswd())) {
                    if (!session.isReleaseCodeEntered(printJob.getPasswd())) {
                        printJob.setSelected(false);
                    }
                }
            }
        }
    }

    

    @Override
    public void actionPerformed(ActionEvent e) {
        log.debug("action: " + e.getActionCommand());
        

        // Keyboard_* commands come from the onscreen keyboard; the event source is cast to
        // JStationKeyboardButton to read its key.
        if (e.getActionCommand().equals("Keyboard_Keypress")) {
            JStationKeyboardButton keyboardButton = (JStationKeyboardButton) e.getSource();
            keyboardInput(keyboardButton.getKey());
        } else if (e.getActionCommand().equals("Keyboard_Space")) {
            keyboardInput(" ");
        } else if (e.getActionCommand().equals("Keyboard_Backspace")) {
            keyboardBackspace();
        } else if (e.getActionCommand().equals("Keyboard_Return")) {
            keyboardReturn();
        } else if (e.getActionCommand().equals(OK_ACTION) || e.getActionCommand().equals(YES_ACTION)) {
                addFund();
        } else if (e.getActionCommand().equals(CANCEL_ACTION) || e.getActionCommand().equals(NO_ACTION)) {
            submit("ResetStation");
        }

        
    }

   

   
   
}
