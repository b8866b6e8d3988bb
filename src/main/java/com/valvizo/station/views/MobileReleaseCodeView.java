/*
 * Collects a release code on a masked text field, from the on-screen keyboard or from physical
 * keys, and submits it. Key presses and keyboard commands feed keyboardInput and
 * keyboardBackspace, which rebuild enteredReleaseCode through updateReleaseCode and enable the OK
 * and return keys. On OK or return, keyboardReturn strips dashes and spaces into releaseCode. That
 * code is sent either as the password of a SignIn for the session's selected user name or as a
 * MobileReleaseCode request. onViewNotify shows any incoming message and clears the code, and
 * refreshView disables OK until something is typed.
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
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.SearchNameType;
import com.valvizo.value.NameSelection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileReleaseCodeView extends UIViewSupport implements Serializable, ActionListener, FocusListener {
	
	private static final long serialVersionUID = 4766817169511849266L;
	private static final Logger log  = LoggerFactory.getLogger(MobileReleaseCodeView.class);
	
	/**
	 * Matches nine digits in three groups of three, optionally joined by dashes, such as
	 * "123-456-789" or "123456789".
	 */
	private static final Pattern PATTERN_BREEZY_CODE = Pattern.compile("^(\\d{3}){1}-?(\\d{3}){1}-?(\\d{3}){1}$");
	/**
	 * Matches exactly six digits, such as "123456".
	 */
	private static final Pattern PATTERN_PRINTERON_CODE = Pattern.compile("^(\\d{6})$");
	/**
	 * Matches one dash or space; keyboardReturn removes every match, so "123-456 789" becomes
	 * "123456789".
	 */
	private static final Pattern PATTERN_DASH_SPACE = Pattern.compile("[- ]");

	private static final String OK_ACTION = "ok";
	private static final String CANCEL_ACTION = "cancel";
	
	/**
	 * Raw typed text; the code is built from this, not from the masked field, and it starts empty.
	 */
	private String enteredReleaseCode = "";
	
	private final JPanel topPanel = new JPanel();
	private final JPanel bottomPanel = new JPanel();
	
	private JStationScreenKeyboard screenKeyboard;
	
	private JStationLabel informationalLabel = null;
	private JStationLabel resultMessage = null;
	private JStationButton okButton = null;
	private JStationButton cancelButton = null;	
	private RoundTextField releaseCodeField = null;
	/**
	 * Last message given to onViewNotify; actionPerformed shows it again on every action.
	 */
	private String incomingMessage;
	
	/**
	 * Normalized code set by keyboardReturn just before it is submitted.
	 */
	private String releaseCode;
	
	/* (non-Javadoc)
	 * @see com.valvizo.station.framework.UIViewSupport#constructView()
	 */
	@Override
	protected void constructView() {
		
		ComponentFactory componentFactory = new ComponentFactory();
		
		// The keyboard reports its keys to this view; actionPerformed handles its
		// Keyboard_Keypress, Keyboard_Space, Keyboard_Backspace and Keyboard_Return commands.
		screenKeyboard = new JStationScreenKeyboard(this, ValviZo40KeyboardLayout.class);
		
		// Layout the top
		topPanel.setOpaque(false);
		topPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5,5,5,5);

		informationalLabel = componentFactory.createPaddedInfoLabel();
		gbc.gridx = 0;
		gbc.gridy = 0;
		topPanel.add(informationalLabel, gbc);
		
		informationalLabel.setText("Enter the release code for your ValviZo Cloud print job");

		JStationLabel releaseCodeLabel = componentFactory.createPaddedInfoLabel();
		releaseCodeLabel.setText("Release Code");
		releaseCodeField = componentFactory.createRoundTextPasswordField();
		releaseCodeField.getAccessibleContext().setAccessibleName("Enter your ValviZo Cloud Release Code");
		releaseCodeLabel.setLabelFor(releaseCodeField);
		
		JPanel releaseCodePanel = new JPanel();
		releaseCodePanel.setOpaque(false);
		releaseCodePanel.setLayout(new FlowLayout());
		releaseCodePanel.add(releaseCodeLabel);
		releaseCodePanel.add(releaseCodeField);		
		gbc.gridx = 0;
		gbc.gridy = 1;
		topPanel.add(releaseCodePanel, gbc);
		
		resultMessage = componentFactory.createPaddedInfoLabel();
		gbc.gridx = 0;
		gbc.gridy = 2;
		topPanel.add(resultMessage, gbc);
		
		// Layout the bottom
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.setOpaque(false);
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		
		okButton = componentFactory.createActionButton();
		okButton.setDisplayName("OK");
		okButton.getAccessibleContext().setAccessibleName("OK");
		okButton.addActionListener(this);
		okButton.setActionCommand(OK_ACTION);
		
		cancelButton = componentFactory.createActionButton();
		cancelButton.setDisplayName("Cancel");
		cancelButton.getAccessibleContext().setAccessibleName("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand(CANCEL_ACTION);
		
		// With key hints on, the buttons show the physical shortcuts that onKeyEvent handles:
		// Enter for OK and F2 for cancel.
		if(ApplicationState.getInstance().getPayStation().isShowKeys()) {
			okButton.setDisplayNamePrefix("Press Enter");
			cancelButton.setDisplayNamePrefix("Press F2");
		}

		bottomPanel.add(cancelButton, BorderLayout.WEST);
		bottomPanel.add(okButton, BorderLayout.EAST);
				
		// Layout the panel
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(screenKeyboard, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * Any change enables OK and the keyboard's return key, even when a backspace has left the code
	 * empty.
	 */
	private void updateReleaseCode(String releaseCode) {
		enteredReleaseCode = releaseCode;
		
		if(releaseCodeField.getSelectionStart() != releaseCodeField.getSelectionEnd()) {
			// Process selection
			if(releaseCodeField.getSelectionEnd() > enteredReleaseCode.length()) {
				// Selection at End
				enteredReleaseCode = enteredReleaseCode.substring(0,releaseCodeField.getSelectionStart()) +
						enteredReleaseCode.substring(releaseCodeField.getSelectionEnd()-1);
			} else {
				enteredReleaseCode = enteredReleaseCode.substring(0,releaseCodeField.getSelectionStart()) +
						enteredReleaseCode.substring(releaseCodeField.getSelectionEnd());
			}
		}
		
		releaseCodeField.setText(releaseCode);
		
		boolean enabled = true;
		okButton.setEnabled(enabled);
		screenKeyboard.returnEnabled(enabled);
	}
	
	private void keyboardInput(String newInput) {
		// Appends to the stored code rather than reading the field, so "12" plus "3" gives "123".
		updateReleaseCode(enteredReleaseCode + newInput);
	}
	
	private void keyboardBackspace() {
		String releaseCodeText = enteredReleaseCode; // TODO - get selected part?	
		
		// An empty code has nothing to remove, so the buttons keep their state.
		if(releaseCodeText == null || releaseCodeText.isEmpty()) {
			return;
		}
		
		// Drops the last character, so "123" becomes "12".
		updateReleaseCode(releaseCodeText.substring(0, releaseCodeText.length() - 1)); // TODO - remove selected part?			
	}

	/**
	 * Only normalizes and does not submit; actionPerformed calls it before reading releaseCode.
	 */
	private void keyboardReturn() {
		
		// Normalize Release Code
		releaseCode = PATTERN_DASH_SPACE.matcher(enteredReleaseCode).replaceAll("");		
	}

	/* (non-Javadoc)
	 * @see com.valvizo.station.framework.UIViewSupport#onKeyEvent(java.awt.event.KeyEvent)
	 */
	@Override
	public boolean onKeyEvent(KeyEvent e) {
		
		// Only plain presses are handled, and the method returns true for every event, so it
		// reports each event as consumed.
		if( (e.getID() == KeyEvent.KEY_PRESSED) && (!e.isAltDown() && !e.isControlDown()) ) {			
			
			if( (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() ==  KeyEvent.VK_DELETE) ) {		
				keyboardBackspace();
			} else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
				
				// Enter does nothing until a first edit after refreshView has enabled OK.
				if(okButton.isEnabled()) {
					okButton.doClick();	
				}
			} else if (!e.isActionKey() && e.getKeyCode() != KeyEvent.VK_CONTROL && e.getKeyCode() != KeyEvent.VK_ALT &&
					e.getKeyCode() != KeyEvent.VK_SHIFT && e.getKeyCode() != KeyEvent.VK_UNDEFINED){				
								
				// Any other non-action key, such as a letter or digit, is appended as its typed
				// character.
				keyboardInput(Character.toString(e.getKeyChar()));
				
			} else if(e.getKeyCode() == KeyEvent.VK_F2) {
				// F2 is an action key, so it skips the character branch above and is caught here.
				cancelButton.doClick();
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.valvizo.station.framework.UIViewSupport#onViewNotify(com.valvizo.station.framework.UIEvent)
	 */
	@Override
	public void onViewNotify(UIEvent event) {
		resultMessage.setText("");
		resultMessage.setVisible(false);
		// incomingMessage is replaced only when the event carries one, so an earlier message stays
		// shown.
		if(event.getActionContext().getParameter("incomingMessage") != null) {
			incomingMessage = (String) event.getActionContext().getParameter("incomingMessage");
		}
		if(incomingMessage != null) {
			resultMessage.setText(incomingMessage);
			resultMessage.setVisible(true);
		} else {
			resultMessage.setVisible(false);
		}
		// Each notification starts with an empty field and an empty stored code.
		releaseCodeField.setText("");
		enteredReleaseCode = "";
	}

	/* (non-Javadoc)
	 * @see com.valvizo.station.framework.UIViewSupport#refreshView(java.lang.String, java.util.Map)
	 */
	@Override
	protected void refreshView(String eventId, Map<String, Object> parameters) {

		releaseCodeField.givenFocus();
		
		// OK and the keyboard's return key stay disabled until updateReleaseCode runs on the first
		// keystroke.
		okButton.setEnabled(false);
		screenKeyboard.returnEnabled(false);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if(incomingMessage != null) {
			// reload incoming message
			resultMessage.setText(incomingMessage);
			resultMessage.setVisible(true);
		}
		
		if(e.getActionCommand().equals("Keyboard_Keypress")) {
			
			// The key text comes from the keyboard button that fired the event.
			keyboardInput(((JStationKeyboardButton)e.getSource()).getKey());			
		} else if (e.getActionCommand().equals("Keyboard_Space")){
			
			keyboardInput(" ");
		} else if (e.getActionCommand().equals("Keyboard_Backspace")) {
			
			keyboardBackspace();
		} else if (e.getActionCommand().equals("Keyboard_Return") || e.getActionCommand().equals(OK_ACTION)) {
			
			StationSession session = ApplicationState.getInstance().getSession();
			NameSelection nameSelection = session.getNameSelection();
			
			// Must run before either branch below reads releaseCode.
			keyboardReturn();
			
			// When the session selected a user name, the code is sent as that user's password in a
			// SignIn; otherwise it goes out alone as MobileReleaseCode.
			if (nameSelection.getNameType().equals(SearchNameType.UserName)) {

				Map<String, Object> parameters = new HashMap<String, Object>();
				
				String username = session.getNameSelection().getNameValue();
				
				parameters.put("username", username);
				parameters.put("password", releaseCode);
				
				submit("SignIn", parameters);				
			} else {
				

				Map<String, Object> parameters = new HashMap<String, Object>();
				
				parameters.put("releaseCode", releaseCode);
				
				submit("MobileReleaseCode", parameters);
			}
			
			
		} else if (e.getActionCommand().equals(CANCEL_ACTION)) {
			// Cancel, whether clicked or reached through F2, signs out.
			submit("SignOut");
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent e) {
		// Only RoundTextField sources are handled; other focus events are ignored.
		if(e.getSource() instanceof RoundTextField) {
			((RoundTextField)e.getSource()).givenFocus();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e) {

	}	
}
