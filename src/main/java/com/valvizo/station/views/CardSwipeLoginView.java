/*
 * Builds and runs a Swing sign-in screen where a user ID comes from typing, from an on-screen
 * keyboard or from a magnetic card swipe, and is then handed to the station's navigation flow.
 * constructView lays out the components once. Each time the view is shown, onViewNotify resets the
 * fields and button visibility, and if the event reports a card read, it copies the formatted
 * swipe data into the field and signs in. onViewActivate and onViewDeactivate start or resume and
 * then pause card reader polling. Physical keys and on-screen keys both go through the same
 * helpers that edit activeField, and signIn picks the next step from PayPoint settings.
 */
package com.valvizo.station.views;

import com.valvizo.card.transerver.MagSwipeCardReader;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.CardReaderToken;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.ValviZo40KeyboardLayout;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationKeyboardButton;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.components.JStationScreenKeyboard;
import com.valvizo.station.components.RoundTextField;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.CardUseType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.ui.layout.HorizontalLayout;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStation;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to its own buttons and to the on-screen keyboard (which gets this view as its listener)
 * through actionPerformed, and tracks which text field keyboard input edits through focus events.
 */
public class CardSwipeLoginView extends UIViewSupport implements ActionListener, FocusListener, Serializable {
    private static final long serialVersionUID = 6935977569438504076L;

    private static final Logger log = LoggerFactory.getLogger(CardSwipeLoginView.class);

    private static final String SIGN_IN_LABEL = "Sign In";
    private static final String SIGN_IN_ACTION = "SignInAction";
    private static final String BACK_ACTION = "BackAction";
    private static final String USE_PAYMENT_ACTION = "UsePaymentAction";
    private static final String HELP_ACTION = "HelpAction";

    private final JPanel topPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    /**
     * Built with this view as its action source, so its key buttons arrive in actionPerformed as
     * the Keyboard_ commands.
     */
    private JStationScreenKeyboard screenKeyboard;

    private RoundTextField usernameField = null;
    private JStationLabel notificationMessage = null;
    private JStationLabel resultMessage = null;
    private JStationButton backButton = null;
    private JPanel logoPanel = null;
    private JStationButton usePaymentButton = null;
    private JStationButton signInButton = null;
    private JStationButton helpButton = null;

    /**
     * The field that keyboard input and backspace edit; while it is null, those edits are ignored,
     * and it is set only by focusGiven.
     */
    private RoundTextField activeField = null;

    /**
     * Read once when the view is created, so later changes to the application state's pay point
     * are not seen here.
     */
    private PayPoint payPoint = ApplicationState.getInstance().getPayPoint();

    /**
     * Also read once at creation; onViewNotify reads a fresh PayStation into a local variable that
     * shadows this field.
     */
    final PayStation payStation = ApplicationState.getInstance().getPayStation();

    @Override
    protected void constructView() {
        ComponentFactory componentFactory = new ComponentFactory();
        screenKeyboard = new JStationScreenKeyboard(this, ValviZo40KeyboardLayout.class);

        topPanel.setOpaque(false);
        topPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(5, 5, 5, 5);

        // add 'swipe card' message at top of screen
        notificationMessage = componentFactory.createPaddedInfoLabel();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        // The label is created and its text set even when it is not added, so the field is never
        // null for later code.
        if(!payStation.isDisableSwipeMessage()){
            topPanel.add(notificationMessage, gbc);
        }
        
        notificationMessage.setText(payStation.getSwipeCardMessage());

        // add User ID label and field to top panel
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        JStationLabel userIDLabel = componentFactory.createPaddedInfoLabel();
        
        if(!payStation.isDisableCardSwipeField()){
        	// A blank prompt counts as missing, because trim() turns "  " into "" and the label
        	// then falls back to "User ID".
        	if (payPoint.getLogonIdPrompt()!=null && !payPoint.getLogonIdPrompt().trim().isEmpty()) {
        		userIDLabel.setText(payPoint.getLogonIdPrompt());
        	} else {
        		userIDLabel.setText("User ID");
        	}
        }
        
        
        if(!payStation.isDisableCardSwipeField()){
        	topPanel.add(userIDLabel, gbc);
        }

        // Created even when the swipe field is disabled, because onViewNotify, signIn and
        // focusGiven use it without a null check; only its placement, label link and focus
        // listener depend on the setting.
        usernameField = componentFactory.createRoundTextPasswordField();
        if(!payStation.isDisableCardSwipeField()){
            userIDLabel.setLabelFor(usernameField);
        }
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        
        if(!payStation.isDisableCardSwipeField()){
            topPanel.add(usernameField, gbc);
        }
        if(!payStation.isDisableCardSwipeField()){
        	usernameField.addFocusListener(this);
        }
        // add result message below User ID field
        resultMessage = componentFactory.createPaddedInfoLabel();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 2;

        // Always added but hidden by onViewNotify, and shown again only after a card swipe
        // failure.
        topPanel.add(resultMessage, gbc);

        // build bottom panel with controls
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setOpaque(false);
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        // add back button and custom logo
        backButton = componentFactory.createActionButton();
        backButton.setDisplayName("back");
        backButton.setLabelIcon(loadResource("bt_back.png"));
        // With key hints on, the accessible name tells a screen reader user which key does the
        // same thing as the button.
        if(ApplicationState.getInstance().getPayStation().isShowKeys()){
            backButton.getAccessibleContext().setAccessibleName("Press Escape to go back a screen");
        }else{
            backButton.getAccessibleContext().setAccessibleName("Back");
            
        }
        backButton.addActionListener(this);
        backButton.setActionCommand(BACK_ACTION);

        logoPanel = componentFactory.buildCustomerLogoPanel();

        JPanel backButtonLogoPanel = new JPanel();
        backButtonLogoPanel.setLayout(new HorizontalLayout());
        backButtonLogoPanel.setOpaque(false);
        backButtonLogoPanel.add(backButton);
        backButtonLogoPanel.add(logoPanel);

        bottomPanel.add(backButtonLogoPanel, BorderLayout.WEST);

        // add use payment button and sign in button
        usePaymentButton = componentFactory.createActionButton();
        usePaymentButton.setDisplayName("Use " + payStation.getPaymentTypeDescription());
        if(ApplicationState.getInstance().getPayStation().isShowKeys()){
            usePaymentButton.getAccessibleContext().setAccessibleName("Press F4 to " + usePaymentButton.getDisplayName());
        }else{

            usePaymentButton.getAccessibleContext().setAccessibleName(usePaymentButton.getDisplayName());
        }
        usePaymentButton.addActionListener(this);
        usePaymentButton.setActionCommand(USE_PAYMENT_ACTION);

        signInButton = componentFactory.createActionButton();
        signInButton.setDisplayName(SIGN_IN_LABEL);
        if(ApplicationState.getInstance().getPayStation().isShowKeys()){
            signInButton.getAccessibleContext().setAccessibleName("Press Enter to Sign In");
        }else{
            signInButton.getAccessibleContext().setAccessibleName(SIGN_IN_LABEL);
        }
        signInButton.addActionListener(this);
        signInButton.setActionCommand(SIGN_IN_ACTION);

        JPanel useCardSignInButtonPanel = new JPanel();
        useCardSignInButtonPanel.setLayout(new HorizontalLayout());
        useCardSignInButtonPanel.setOpaque(false);
        useCardSignInButtonPanel.add(usePaymentButton);
        useCardSignInButtonPanel.add(Box.createHorizontalStrut(5));
        if(!payStation.isDisableCardSwipeField()){
            useCardSignInButtonPanel.add(signInButton);
        }
        // Add help button if initial view is 'SignIn'
        if (ApplicationState.getInstance().getPayStation().getInitialView().equals(StationInitialViewType.SignIn)) {
            helpButton = componentFactory.createActionButton();
            helpButton.setDisplayName("help");
            helpButton.setLabelIcon(loadResource("bt_help.png"));
            helpButton.addActionListener(this);
            helpButton.setActionCommand(HELP_ACTION);
            if(ApplicationState.getInstance().getPayStation().isShowKeys()){
                helpButton.getAccessibleContext().setAccessibleName("Press F1 to show help");
            }else{
                helpButton.getAccessibleContext().setAccessibleName("Show help");                
                
            }
            useCardSignInButtonPanel.add(Box.createHorizontalStrut(5));
            useCardSignInButtonPanel.add(helpButton);
        }

        // show key hints on buttons, if keys should be shown
        if(ApplicationState.getInstance().getPayStation().isShowKeys()){
            // Sign-in gets its prefix even when its button was not added because the swipe field
            // is disabled.
            backButton.setDisplayNamePrefix("Press ESC");
            signInButton.setDisplayNamePrefix("Press Enter");
            if(helpButton != null){
                helpButton.setDisplayNamePrefix("Press F1");
            }
            usePaymentButton.setDisplayNamePrefix("Press F4");
        }

        JPanel useCardSignInMasterPanel = new JPanel();
        useCardSignInMasterPanel.setLayout(new BorderLayout());
        useCardSignInMasterPanel.setOpaque(false);
        useCardSignInMasterPanel.add(useCardSignInButtonPanel, BorderLayout.SOUTH);

        bottomPanel.add(useCardSignInMasterPanel, BorderLayout.EAST);

        // add panels to screen
        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(screenKeyboard, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
        // Marks the username field active directly, without requesting keyboard focus, so typed
        // and on-screen input reach it before any focus event arrives.
        focusGiven(usernameField);
    }

    @Override
    public void onViewNotify(UIEvent event) {
        PayStation payStation = ApplicationState.getInstance().getPayStation();
        // A non-admin on a station that starts at SignIn has no earlier screen to return to, so
        // the logo takes the back button's place; admins and other initial views get the back
        // button instead.
        if (payStation.getInitialView().equals(StationInitialViewType.SignIn)
                && !ApplicationState.getInstance().getSession().isAdmin()) {
            backButton.setVisible(false);
            logoPanel.setVisible(true);
        } else {
            backButton.setVisible(true);
            logoPanel.setVisible(false);
        }
        // Clearing on every notify keeps a previous user's ID or error from showing when the view
        // comes back.
        usernameField.setText("");
        resultMessage.setText("");
        resultMessage.setVisible(false);

        // set keyboard visibility
        screenKeyboard.setVisible(payStation.isOnscreenKeyboard());

        // Userless payment is offered only when the initial view is a user-name or machine-name
        // list, a payment card reader is present and the session is not admin; F4 later checks
        // this same visibility.
        if ((payStation.getInitialView().equals(StationInitialViewType.UserNames) || payStation.getInitialView()
                .equals(StationInitialViewType.MachineNames))
                && ApplicationState.getInstance().hasPaymentCardReader()
                && !ApplicationState.getInstance().getSession().isAdmin()) {
            usePaymentButton.setVisible(true);
        } else {
            usePaymentButton.setVisible(false);
        }
        // Restores the label that signIn changes to "Wait...".
        signInButton.setText(SIGN_IN_LABEL);
        // check if card data exists on event parameter
        Boolean cardFound = (Boolean) event.getActionContext().getParameter("cardReaderStatus");
        if (cardFound == null) {
            cardFound = Boolean.FALSE;
        }
        processPostCardSwipeEvent(cardFound, event);

    }

    // Process swipe data when the view is notified
    private void processPostCardSwipeEvent(boolean cardFound, UIEvent event) {
        // do login only if entering view after a card swipe that has not failed
        if (cardFound && !event.getActionContext().getResult().equals("loginCardFailure")) {
            CardReaderToken readerToken = ApplicationState.getInstance().getCardReaderManager()
                    .getCardReaderToken(CardUseType.Authentication);
            // The cast requires the authentication reader's driver to wrap a MagSwipeCardReader;
            // any other reader type throws ClassCastException.
            String swipeData = ((MagSwipeCardReader) readerToken.getCardDriver().getJavaCardReader()).getFormattedSwipeData();
            usernameField.setText(swipeData);
            // sign in if needed
            if (swipeData != null && !swipeData.isEmpty()) {
                signIn();
            }
        }
        // display card swipe error message
        if (event.getActionContext().getResult().equals("loginCardFailure")) {
            // The message depends on whether a PIN was part of the failed attempt, since a failure
            // in PIN mode may come from the PIN rather than the card.
            if (payPoint.isCardPinRequired()) {
                resultMessage.setText("Invalid PIN for this Card Swipe");
            } else {
                resultMessage.setText("Invalid Card Swipe");
            }
            resultMessage.setVisible(true);
            // eject card
            CardReaderToken readerToken = ApplicationState.getInstance().getCardReaderManager()
                    .getCardReaderToken(CardUseType.Authentication);
            // The card is ejected only when an authentication reader token exists; with no token,
            // the message is shown and nothing else happens.
            if (readerToken != null) {
                readerToken.getCardDriver().eject();
            }
        }
    }

    @Override
    public void onViewActivate(UIEvent event) {
        super.onViewActivate(event);
        // resume card reader polling after a card swipe login failure,
        // otherwise start polling for authentication
        if (event.getActionContext().getResult().equals("loginCardFailure")) {
            ApplicationState.getInstance().getCardReaderManager().resumePolling();
        } else {
            ApplicationState.getInstance().getCardReaderManager().startPolling(CardUseType.Authentication);
        }
    }

    @Override
    public void onViewDeactivate(UIEvent event) {
        super.onViewDeactivate(event);
        // pause card reader (if present)
        ApplicationState.getInstance().getCardReaderManager().pausePolling();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        log.debug("action: " + e.getActionCommand());
        // The keyboard commands come from the on-screen keyboard, and the rest come from the
        // action commands set on this view's buttons in constructView.
        if (e.getActionCommand().equals("Keyboard_Keypress")) {
            keyboardInput(((JStationKeyboardButton) e.getSource()).getKey());
        } else if (e.getActionCommand().equals("Keyboard_Space")) {
            keyboardInput(" ");
        } else if (e.getActionCommand().equals("Keyboard_Backspace")) {
            keyboardBackspace();
        } else if (e.getActionCommand().equals("Keyboard_Return")) {
            keyboardReturn();
        } else if (e.getActionCommand().equals(SIGN_IN_ACTION)) {
            signIn();
        } else if (e.getActionCommand().equals(BACK_ACTION)) {
            // The back target depends on the session, so AirPrint sessions return to their own
            // menu instead of resetting the station.
            if (ApplicationState.getInstance().getSession().isAirPrintEnabled()) {
                // AirPrint enabled, go back to AirPrint main menu
                submit("SelectedAirPrint");
            } else {
                submit("ResetStation");
            }
        } else if (e.getActionCommand().equals(USE_PAYMENT_ACTION)) {
            // Marks the session as userless before submitting SignIn, which is sent with no
            // username parameters.
            ApplicationState.getInstance().getSession().setUserlessPayment();
            submit("SignIn");
        } else if (e.getActionCommand().equals(HELP_ACTION)) {
            submit("Help");
        }
    }

    private void keyboardInput(String newInput) {
        // Edits are ignored when no field is active or the field is locked; otherwise the key is
        // appended to the entered text, so "ab" plus "c" becomes "abc".
        if (activeField != null && !activeField.isLocked()) {
            activeField.setText(activeField.getEnteredText() + newInput);
        }
    }

    private void keyboardBackspace() {
        if (activeField != null && !activeField.isLocked()) {
            String activeFieldText = activeField.getEnteredText();
            // Removes one character from the end, so "abc" becomes "ab"; a null or empty text is
            // left unchanged.
            if (activeFieldText != null && !activeFieldText.isEmpty()) {
                activeField.setText(activeFieldText.substring(0, activeFieldText.length() - 1));
            }
        }
    }

    private void keyboardReturn() {
        signIn();
    }

    private void signIn() {
        // The label change is painted first, and the rest runs later on the event queue, so the
        // user sees "Wait..." before the submit.
        signInButton.setText("Wait...");
        // defer completing sign-in process until after UI is updated
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> parameters = new HashMap<String, Object>();
                // A null field text becomes "", so the username parameter is never null.
                String username = usernameField.getText() != null ? usernameField.getText() : "";
                // When the station has a card pattern, the raw field text is passed through
                // MagSwipeCardReader's parser, and the username becomes its result instead of the
                // typed or swiped text.
                if (!StrUtil.isEmpty(payStation.getCardRegEx())) {
                    username = MagSwipeCardReader.parseMagSwipeData(username, payStation.getCardRegEx(), 0, 0, "", 0, 0);
                }
                parameters.put("username", username);

                // flag indicating username was obtained through a card swipe
                parameters.put("cardSwipe", Boolean.TRUE);

                // PIN entry is checked first, so a pay point that needs both a PIN and a
                // department code goes to PIN entry; the department code path sends an empty
                // cardPin.
                if (payPoint.isCardPinRequired()) {
                    submit("CardPinSelected", parameters);
                } else if (payPoint.isDepartmentCode()) {
                    parameters.put("cardPin", "");
                    submit("DepartmentCodeSelected", parameters);
                } else {
                    submit("SignIn", parameters);
                }

            }
        });
    }

    private void giveFocus(RoundTextField textField) {
        textField.requestFocus();
    }

    private void focusGiven(RoundTextField textField) {
        // Passing the field that is already active does nothing; otherwise the previous field is
        // told it lost focus before the new one is told it gained focus and becomes activeField.
        if (textField != activeField) {
            if (activeField != null) {
                activeField.lostFocus();
            }
            textField.givenFocus();
            activeField = textField;
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Focus events from other component types are ignored, so activeField only ever holds a
        // RoundTextField.
        if (e.getSource() instanceof RoundTextField) {
            focusGiven((RoundTextField) e.getSource());
        }
    }

    @Override
    public void focusLost(FocusEvent e) {

    }

    @Override
    public boolean onKeyEvent(KeyEvent e) {
        // Only key presses without Alt or Ctrl are handled, and this method returns true on every
        // path, whether or not the key did anything.
        if (e.getID() == KeyEvent.KEY_PRESSED && !e.isAltDown() && !e.isControlDown()) {
            // Delete behaves like Backspace and removes the last character, because the field has
            // no cursor position to delete forward from.
            if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
                keyboardBackspace();
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                keyboardReturn();
            } else if (!e.isActionKey() && e.getKeyCode() != KeyEvent.VK_CONTROL && e.getKeyCode() != KeyEvent.VK_ALT
                    && e.getKeyCode() != KeyEvent.VK_SHIFT && e.getKeyCode() != KeyEvent.VK_UNDEFINED
                    && e.getKeyCode() != KeyEvent.VK_ESCAPE) {
                keyboardInput(Character.toString(e.getKeyChar()));
            } else {
                // function keys for this page:
                // f1 = help
                // f4 = user payment
                // esc = go back
                if (e.getKeyCode() == KeyEvent.VK_F1) {
                    // F1 does nothing when the help button was never created.
                    if (helpButton != null) {
                        helpButton.doClick();
                    }
                    return true;
                } else if (e.getKeyCode() == KeyEvent.VK_F4) {
                    // The payment button is hidden when userless payment is not allowed
                    if (usePaymentButton.isVisible()) {
                        usePaymentButton.doClick();
                    }
                    return true;
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // Escape always clicks back, even while onViewNotify has the back button
                    // hidden.
                    backButton.doClick();
                    return true;
                }
            }
        }
        return true;
    }

    private ImageIcon loadResource(String resourceName) {
        try {
            // The image is looked up on the current thread's context class loader, so resourceName
            // is a class path resource name, not a file path.
            URL imageResource = Thread.currentThread().getContextClassLoader().getResource(resourceName);
            if (imageResource == null) {
                // A missing resource returns null, and the button is then given a null icon.
                return null;
            }

            return new ImageIcon(imageResource);
        } catch (Throwable t) {
            // Any error during loading is logged with the resource name, and the method still
            // returns null, so constructView continues without the image.
            log.error("Unable to load the resource " + resourceName);
        }
        return null;
    }
}
