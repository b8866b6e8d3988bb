/*
 * Builds a pay-station sign-in screen with three areas: a top grid holding a notice, user ID and
 * password fields, a result message and the version; an on-screen keyboard in the centre; and
 * back, payment, sign-in and optional help buttons at the bottom. constructView builds the
 * components once from pay point and pay station settings, and onViewNotify resets the field text,
 * locking, focus and visibility each time the view is notified. On-screen keys, physical keys and
 * buttons all reach shared helpers that edit whichever field activeField holds. focusGiven keeps
 * activeField in step with focus events, and signIn submits both fields as a parameter map.
 */
package com.valvizo.station.views;

import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.ValviZo40KeyboardLayout;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationKeyboardButton;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.components.JStationScreenKeyboard;
import com.valvizo.station.components.RoundTextField;
import com.valvizo.station.framework.UIAction;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.system.Version;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.ui.layout.HorizontalLayout;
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
 * View to handle user and password entry by user on quota stations.
 * 
 */
public class QuotaLoginView extends UIViewSupport 
		implements ActionListener, FocusListener, Serializable {
	
	
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 2384538952641347787L;

	/**
	 * Logger
	 */
	private static final Logger log = LoggerFactory.getLogger(QuotaLoginView.class);
	
	/**
	 * Set on the sign-in button at build time and set again in onViewNotify, because signIn
	 * replaces the button text with "Wait..." while a submit is pending.
	 */
	private static final String SIGN_IN_LABEL = "Sign In";
	
	/**
	 * Action command on the sign-in button, matched in actionPerformed to route the click to
	 * signIn.
	 */
	private static final String SIGN_IN_ACTION = "SignInAction";
	
	/**
	 * Action command on the back button, matched in actionPerformed; Escape reaches it through
	 * backButton.doClick.
	 */
	private static final String BACK_ACTION = "BackAction";
	
	/**
	 * Action command on the payment button, matched in actionPerformed; F4 reaches it only while
	 * the button is visible.
	 */
	private static final String USE_PAYMENT_ACTION = "UsePaymentAction";
	
	/**
	 * Action command on the help button, which exists only on the sign-in start view.
	 */
	private static final String HELP_ACTION = "HelpAction";
	
	private final JPanel topPanel = new JPanel();
	
	private final JPanel bottomPanel = new JPanel();
	
	private JStationLabel versionDisplay = null;
	
	private JStationScreenKeyboard screenKeyboard;
	
	private RoundTextField usernameField = null;

	private RoundTextField passwordField = null;
	
	private JStationLabel notificationMessage = null;
	
	private JStationLabel resultMessage = null; 

	private JStationButton backButton = null;
	
	private JPanel logoPanel = null;
	
	private JStationButton usePaymentButton = null;
	
	private JStationButton signInButton = null;
	
	private JStationButton helpButton = null;
	
	/**
	 * Field that on-screen and typed characters are written into; it changes only through
	 * focusGiven, and a locked field ignores all edits.
	 */
	private RoundTextField activeField = null;
	
	/**
	 * No argument constructor
	 */
	public QuotaLoginView() {
		
	}
	
	/**
	 * @see com.valvizo.station.framework.UIViewSupport#constructView()
	 */
	@Override
	protected void constructView() {
		ComponentFactory componentFactory = new ComponentFactory();
		
		// Label and button texts are fixed from these settings at build time, while onViewNotify
		// reads the application state again on every notification.
		PayPoint payPoint = ApplicationState.getInstance().getPayPoint();
		PayStation payStation = ApplicationState.getInstance().getPayStation();
		
		// This view is passed in as the listener, and actionPerformed handles the "Keyboard_"
		// commands, casting the source to JStationKeyboardButton for ordinary key presses.
		screenKeyboard = new JStationScreenKeyboard(this, ValviZo40KeyboardLayout.class);

		topPanel.setOpaque(false);
		topPanel.setLayout(new GridBagLayout());

       	// One constraints object is reused for every cell, because GridBagLayout keeps its own
       	// copy at each add. gridx, gridy and gridwidth carry over between adds, so they are set
       	// before each one.
       	GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);

        // Notification panel
        
        notificationMessage = componentFactory.createPaddedInfoLabel();
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Width 2 spans both the label column and the field column.
        gridBagConstraints.gridwidth = 2;
        topPanel.add(notificationMessage, gridBagConstraints);
        
        // username field
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        
        JStationLabel userIDLabel = componentFactory.createPaddedInfoLabel();
        // When the card swipe field is disabled, the label gets no text and is not added, but the
        // username field is still placed in column 1 of the same row.
        if(!payStation.isDisableCardSwipeField()){
	        // A null, empty or whitespace-only prompt falls back to the default label text.
	        if (payPoint.getLogonIdPrompt() != null && !payPoint.getLogonIdPrompt().trim().isEmpty()) {
	        	userIDLabel.setText(payPoint.getLogonIdPrompt());
	        } else {
	        	userIDLabel.setText("User ID");
	        }
        }
        
        if(!payStation.isDisableCardSwipeField()){
        	topPanel.add(userIDLabel, gridBagConstraints);
        }

        usernameField = componentFactory.createRoundTextField();
        
        // The accessible name is built from the label's current text; when the label was skipped
        // above, this is the label's default text.
        userIDLabel.setLabelFor(usernameField);
        usernameField.getAccessibleContext().setAccessibleName("Enter your " + userIDLabel.getText());
        
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        topPanel.add(usernameField, gridBagConstraints);
        // Focus events reach focusGained, which makes this field the activeField that keyboard
        // input targets.
        usernameField.addFocusListener(this);

        // password field
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
		
        JStationLabel passwordLabel = componentFactory.createPaddedInfoLabel();
		// The same fallback as the user ID prompt: a blank or whitespace-only pin prompt becomes
		// "Password".
		if (payPoint.getPinPrompt() != null && !payPoint.getPinPrompt().trim().isEmpty()) {
			passwordLabel.setText(payPoint.getPinPrompt());
        } else {
        	passwordLabel.setText("Password");
        }
		topPanel.add(passwordLabel, gridBagConstraints);

        passwordField = componentFactory.createRoundTextPasswordField();

		passwordLabel.setLabelFor(passwordField);
        // The accessible name is taken from the label text chosen just above, so it follows the
        // configured prompt.
        passwordField.getAccessibleContext().setAccessibleName("Enter your " + passwordLabel.getText());
        
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        topPanel.add(passwordField, gridBagConstraints);
        passwordField.addFocusListener(this);
        
        resultMessage = componentFactory.createPaddedInfoLabel();
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        topPanel.add(resultMessage, gridBagConstraints);

        versionDisplay = componentFactory.createInfoLabel();
		// Shown only for admin sessions; onViewNotify toggles its visibility.
		versionDisplay.setText("Version: " + Version.getVersion() + " (" + Version.getBuildNo() + ')');
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        topPanel.add(versionDisplay, gridBagConstraints);
        
        // bottom panel
        
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setOpaque(false);
        // A 20-pixel empty margin on every side of the button row.
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        backButton = componentFactory.createActionButton();
        backButton.setDisplayName("back");
        // loadResource returns null when the image cannot be found or loaded.
        backButton.setLabelIcon(loadResource("bt_back.png"));
        // With isShowKeys on, the accessible names mention the keys that onKeyEvent maps onto
        // these buttons.
        if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
        	backButton.getAccessibleContext().setAccessibleName("Press Escape to go back a screen");
        } else {
        	backButton.getAccessibleContext().setAccessibleName("Back");
        }
        backButton.addActionListener(this);
        backButton.setActionCommand(BACK_ACTION);
        
        // The logo shares the west slot with the back button, and onViewNotify shows exactly one
        // of the two.
        logoPanel = componentFactory.buildCustomerLogoPanel();        
        
        JPanel backButtonLogoPanel = new JPanel();
        backButtonLogoPanel.setLayout(new HorizontalLayout());
        backButtonLogoPanel.setOpaque(false);
        backButtonLogoPanel.add(backButton);
        backButtonLogoPanel.add(logoPanel);
        
        bottomPanel.add(backButtonLogoPanel, BorderLayout.WEST);
        
        usePaymentButton = componentFactory.createActionButton();
        // The button text depends on the station's payment type description, for example "Use "
        // followed by that description.
        usePaymentButton.setDisplayName("Use " + payStation.getPaymentTypeDescription());
        if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
        	usePaymentButton.getAccessibleContext().setAccessibleName("Press F4 to use " + payStation.getPaymentTypeDescription());
        } else {
        	usePaymentButton.getAccessibleContext().setAccessibleName("Use " + payStation.getPaymentTypeDescription());
        }
        usePaymentButton.addActionListener(this);
        usePaymentButton.setActionCommand(USE_PAYMENT_ACTION);
        
        signInButton = componentFactory.createActionButton();
        signInButton.setDisplayName(SIGN_IN_LABEL);
        signInButton.setLabelIcon(loadResource("bt_key.png"));
        if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
        	signInButton.getAccessibleContext().setAccessibleName("Press Enter to Sign In");
        } else {
        	signInButton.getAccessibleContext().setAccessibleName("Sign In");
        }
        signInButton.addActionListener(this);
        signInButton.setActionCommand(SIGN_IN_ACTION);
        
        JPanel useCardSignInButtonPanel = new JPanel();
        useCardSignInButtonPanel.setLayout(new HorizontalLayout());
        useCardSignInButtonPanel.setOpaque(false);
        useCardSignInButtonPanel.add(usePaymentButton);  
        useCardSignInButtonPanel.add(Box.createHorizontalStrut(5));
        useCardSignInButtonPanel.add(signInButton);        

        // The help button is created only for the SignIn initial view. Otherwise helpButton stays
        // null, and both the prefix code below and the F1 handler check for null.
        if (ApplicationState.getInstance().getPayStation().getInitialView().
        								equals(StationInitialViewType.SignIn)) {
            helpButton = componentFactory.createActionButton();
            helpButton.setDisplayName("help");
            helpButton.setLabelIcon(loadResource("bt_help.png"));
            if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
            	helpButton.getAccessibleContext().setAccessibleName("Press F1 to show help");
            } else {
            	helpButton.getAccessibleContext().setAccessibleName("Show help");
            }
            helpButton.addActionListener(this);
            helpButton.setActionCommand(HELP_ACTION);

            useCardSignInButtonPanel.add(Box.createHorizontalStrut(5));
            useCardSignInButtonPanel.add(helpButton);
        }
        
        JPanel useCardSignInMasterPanel = new JPanel();
        useCardSignInMasterPanel.setLayout(new BorderLayout());
        useCardSignInMasterPanel.setOpaque(false);
        useCardSignInMasterPanel.add(useCardSignInButtonPanel, BorderLayout.SOUTH);                
        
        // The prefixes name the keys handled in onKeyEvent: Enter, Escape, F1 and F4.
        if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
            signInButton.setDisplayNamePrefix("Press Enter");
            backButton.setDisplayNamePrefix("Press Escape");
            if (helpButton != null) {
            	helpButton.setDisplayNamePrefix("Press F1");
            }
            usePaymentButton.setDisplayNamePrefix("Press F4");
            
        }
        
        bottomPanel.add(useCardSignInMasterPanel, BorderLayout.EAST);
        
        setLayout(new BorderLayout());
        // The fields go north, the keyboard takes the centre and the button row sits south.
        add(topPanel, BorderLayout.NORTH);
        add(screenKeyboard, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
        
        // This sets activeField directly, without requesting real focus, so keyboard input has a
        // target before any focus event arrives.
        focusGiven(usernameField);
	}

	/**
	 * @see com.valvizo.station.framework.UIViewSupport#onViewNotify(com.valvizo.station.framework.UIEvent)
	 */
	@Override
	public void onViewNotify(UIEvent event) {
        // Only events whose action is a UIAction re-enable the view and refresh it; the resets
        // below run for every event.
        if (event.getActionContext().getAction() instanceof UIAction ) {
        	if (!isEnabled()) {
        		setEnabled(true);
        	} 
        	refreshView(event.getEventId(), event.getActionContext().getParameters());
        }
        
		PayStation payStation = ApplicationState.getInstance().getPayStation();
		StationSession session = ApplicationState.getInstance().getSession();
		PayPoint payPoint = ApplicationState.getInstance().getPayPoint();
		
        // On the sign-in start view a non-admin sees the logo instead of the back button; in all
        // other cases the back button is shown and the logo hidden.
        if (payStation.getInitialView().equals(StationInitialViewType.SignIn) && !session.isAdmin()) {
        	backButton.setVisible(false);
        	logoPanel.setVisible(true);
        } else {
        	backButton.setVisible(true);
        	logoPanel.setVisible(false);
        }
        // Both fields are cleared on every notification, so earlier entries never carry over.
        usernameField.setText("");
        passwordField.setText("");
        // Pre-populate the username if using a restricted start view, or a name selection
        // start view with AutoFillUserName on, and the session user is not an admin
        if ((payStation.getInitialView().equals(StationInitialViewType.Restricted) ||
        		((payStation.getInitialView().equals(StationInitialViewType.UserNames) || 
        				payStation.getInitialView().equals(StationInitialViewType.MachineNames)) && 
        						payPoint.isAutoFillUserName())) &&
        						!session.isAdmin() &&
        						session.getNameSelection() != null) {
        	// For example, on a Restricted start view with a non-admin session and a name
        	// selection, the username is filled from the selection and focus moves to the
        	// password.
        	usernameField.setText(session.getNameSelection().getNameValue());
        	// Default focus to password if we populated the username
        	giveFocus(passwordField);
        	// Only on the Restricted view, with a non-empty prefilled name, is the field locked;
        	// the name-list views with auto-fill leave it editable.
        	if (payStation.getInitialView().equals(StationInitialViewType.Restricted) &&
            		!session.isAdmin() &&
            		usernameField.getText() != null && !usernameField.getText().isEmpty()) {
        		// Lock the username field if using a restricted start view
        		usernameField.setLocked(true);
        	} else {
        		// The field is explicitly unlocked so that a lock from an earlier notification
        		// does not persist.
        		usernameField.setLocked(false);
        	}
        } else {
        	// Default focus to username on no username population
        	giveFocus(usernameField);
        	usernameField.setLocked(false);
        }

        // The "loginFailure" result shows the error; any other result hides the message and clears
        // it.
        if (event.getActionContext().getResult().equals("loginFailure")) {
        	resultMessage.setText("Invalid User ID / Password");
        	resultMessage.setVisible(true);
        } else {
        	resultMessage.setText("");
        	resultMessage.setVisible(false);
        }
        
        // The on-screen keyboard is shown or hidden from the station setting on each notification.
        screenKeyboard.setVisible(payStation.isOnscreenKeyboard());
        
        // Admin sessions show the "Admin Login" notice and the version; other sessions hide both.
        if (session.isAdmin()) {
        	notificationMessage.setText("Admin Login");
        	notificationMessage.setVisible(true);
        	versionDisplay.setVisible(true);
        } else {
        	notificationMessage.setVisible(false);
        	versionDisplay.setVisible(false);
        }
        
        // If no card reader for payment, do not show pay button
        if ((ApplicationState.getInstance().hasPaymentCardReader() && !session.isAdmin() && !session.isLinkingMobileSession()) && 
        		 (payStation.getInitialView().equals(StationInitialViewType.UserNames) ||
						payStation.getInitialView().equals(StationInitialViewType.MachineNames))) {
					// The payment button needs a card reader, a non-admin session that is not
					// linking a mobile session, and the UserNames or MachineNames start view.
					usePaymentButton.setVisible(true);
		} else if ((ApplicationState.getInstance().hasPaymentCardReader() && !session.isAdmin() && !session.isLinkingMobileSession()) && 
						payStation.getInitialView().equals(StationInitialViewType.SignIn) &&
						payStation.getAuthType().equals(PayStationAuthenticationType.noAuth)) {
								// On the SignIn start view, the same session conditions also
								// require the noAuth authentication type; for example, a SignIn
								// view with any other auth type hides the button.
								usePaymentButton.setVisible(true);
		} else {
        	usePaymentButton.setVisible(false);
        }
        
        // Restores the label that signIn replaced with "Wait...".
        signInButton.setText(SIGN_IN_LABEL);

        // The suffix is re-read from the pay point on each notification.
        usernameField.setForcedSuffix(ApplicationState.getInstance().getPayPoint().getLogonIdSuffix());
        
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (log.isDebugEnabled()) {
			log.debug("action: " + e.getActionCommand());
		}
		
		if (e.getActionCommand().equals("Keyboard_Keypress")) {
			// Only keyboard buttons send this command, so the cast takes the key text from the
			// pressed button.
			keyboardInput(((JStationKeyboardButton)e.getSource()).getKey());
		} else if (e.getActionCommand().equals("Keyboard_Space")) {
			keyboardInput(" ");
		} else if (e.getActionCommand().equals("Keyboard_Backspace")) {
			keyboardBackspace();
		} else if (e.getActionCommand().equals("Keyboard_Return")) {
			keyboardReturn();
		} else if (e.getActionCommand().equals(SIGN_IN_ACTION)) {
			signIn();
		} else if (e.getActionCommand().equals(BACK_ACTION)) {
			// Back goes to the AirPrint selection when the session has AirPrint enabled, otherwise
			// to a station reset.
			if (ApplicationState.getInstance().getSession().isAirPrintEnabled()) {
				submit("SelectedAirPrint");
			} else {
				submit("ResetStation");
			}
		} else if (e.getActionCommand().equals(USE_PAYMENT_ACTION)) {
			// The session is marked userless before the submit, and no username or password
			// parameters are sent.
			ApplicationState.getInstance().getSession().setUserlessPayment();
			submit("SignIn");
		} else if (e.getActionCommand().equals(HELP_ACTION)) {
			submit("Help");
		}
		
	}
	
	/**
	 * Appends to getEnteredText rather than getText; input is dropped when no field is active or
	 * the active field is locked.
	 */
	private void keyboardInput(String newInput) {
		if ((activeField != null) && (!activeField.isLocked())) { 
			activeField.setText(activeField.getEnteredText() + newInput);
		}
	}
	
	/**
	 * Removes the last entered character; a null or empty text, a locked field or no active field
	 * leaves everything unchanged.
	 */
	private void keyboardBackspace() {
		if ((activeField != null) && (!activeField.isLocked())) {
			String activeFieldText = activeField.getEnteredText();
			if ((activeFieldText != null) && (!activeFieldText.isEmpty())) {
				activeField.setText(activeFieldText.substring(0, activeFieldText.length() - 1));
			}
		}
	}
	
	/**
	 * Enter on the username moves to the password; on the password, or with no active field, it
	 * signs in.
	 */
	private void keyboardReturn() {
		if (activeField == usernameField) {
			giveFocus(passwordField);
		} else if ((activeField == null) || (activeField == passwordField)) {
			signIn();
		}
	}
	
    @Override
    public boolean onKeyEvent(KeyEvent e) {
    	// Only key-pressed events without Alt or Ctrl are handled, and the method returns true for
    	// every event, including ignored ones.
    	if (e.getID() == KeyEvent.KEY_PRESSED && !e.isAltDown() && !e.isControlDown()) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				backButton.doClick();
			} else if ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE) || (e.getKeyCode() == KeyEvent.VK_DELETE)) {
				keyboardBackspace();
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				keyboardReturn();
			} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
				// Tab is handled here and only toggles between the two fields.
				cycleFieldFocus();
			} else if (e.getKeyCode() == KeyEvent.VK_F1) {
				// The help button only exists on the sign in start view
				if (helpButton != null) {
					helpButton.doClick();
				}
				// F1 returns at once whether or not the help button exists.
				return true;
			} else if (e.getKeyCode() == KeyEvent.VK_F4) {
				// The payment button is hidden when userless payment is not allowed
				if (usePaymentButton.isVisible()) {
					usePaymentButton.doClick();
				}
				return true;
			} else if (!e.isActionKey() && (e.getKeyCode() != KeyEvent.VK_CONTROL) && (e.getKeyCode() != KeyEvent.VK_ALT)
					&& (e.getKeyCode() != KeyEvent.VK_SHIFT) && (e.getKeyCode() != KeyEvent.VK_UNDEFINED)) {					
				keyboardInput(Character.toString(e.getKeyChar()));
			}
		}
		return true; 
	}
	
	/**
	 * Toggles focus between the two fields; with no active field it does nothing.
	 */
	private void cycleFieldFocus() {
		if (activeField == usernameField) {
			giveFocus(passwordField);
		} else if (activeField == passwordField) {
			giveFocus(usernameField);
		}
	}
	
	private void signIn() {
		// The label is changed before the submit, which runs on a later turn of the AWT event
		// queue after the current event finishes.
		signInButton.setText("Wait...");
		EventQueue.invokeLater(new Runnable() {
	        @Override
	        public void run() {
	    		Map<String, Object> parameters = new HashMap<String, Object>();
	    		
	    		// A null field text is sent as an empty string, so both map entries always hold a
	    		// String.
	    		String username = usernameField.getText() != null ? usernameField.getText() : "";
		        String password = passwordField.getText() != null ? passwordField.getText() : "";
	    		
	    		parameters.put("username", username);
	    		parameters.put("password", password);

	    		submit("SignIn", parameters);	    		
	        }
	    });	
	}
	
	private void giveFocus(RoundTextField textField) {
		// activeField changes only when the resulting focusGained event reaches focusGiven, not
		// here.
		textField.requestFocus();	
	}
	
	private void focusGiven(RoundTextField textField) {
		// Giving focus to the already active field is a no-op; otherwise the previous field is
		// told it lost focus before the new one is marked.
		if (!(textField == activeField)) {
			if (activeField != null) activeField.lostFocus();
			textField.givenFocus();
			activeField = textField;
		}
	}

	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent e) {
		// Only RoundTextField sources change activeField; other components gaining focus leave it
		// unchanged.
		if (e.getSource() instanceof RoundTextField) {
			focusGiven((RoundTextField)e.getSource());
		}
	}

	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// do nothing
	}
	
	private ImageIcon loadResource(String resourceName) {
		try {
			// The image is looked up on the current thread's context class loader; a missing
			// resource returns null without logging.
			URL imageResource = Thread.currentThread().getContextClassLoader().getResource(resourceName);
			
			if (imageResource == null) {
				return null;
			} else {
				return new ImageIcon(imageResource);
			}
		} catch (Throwable t) {
			// Any Throwable during the lookup is logged and turned into a null icon, so building
			// the view continues.
			log.error("Unable to load the resource " + resourceName);
			return null;
		}
	}

}
