/*
 * A Swing screen where the user enters an email address, from the on-screen keyboard or a physical
 * keyboard, to link with a cloud account. constructView stacks the prompt, text field and result
 * label at the top, the screen keyboard in the centre, and the Cancel and OK buttons at the
 * bottom. Key events and keyboard or button actions all pass through updateMobileUsername, which
 * keeps the field text and the enabled state of OK and the keyboard's return key in step. OK or
 * Return submits "LinkMobileUser" with the lowercased text stripped of spaces, and Cancel submits
 * "SignOut".
 */
package com.valvizo.station.views;

import com.valvizo.station.ApplicationState;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.ValviZo40KeyboardLayout;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationKeyboardButton;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.components.JStationScreenKeyboard;
import com.valvizo.station.components.RoundTextField;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.RegExPattern;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileUsernameView extends UIViewSupport implements
		Serializable, ActionListener, FocusListener {

	private static final long serialVersionUID = -4975511363878124748L;

	private static final Logger log = LoggerFactory.getLogger(MobileUsernameView.class);

	/**
	 * These commands are set on the two buttons and matched in actionPerformed, next to the
	 * keyboard's own "Keyboard_" command strings.
	 */
	private static final String OK_ACTION = "ok";
	private static final String CANCEL_ACTION = "cancel";

	
	private final JPanel topPanel = new JPanel();
	private final JPanel bottomPanel = new JPanel();
	private JStationScreenKeyboard screenKeyboard;

	private JStationLabel informationalLabel = null;
	private JStationLabel resultMessage = null;
	
	private JStationButton okButton = null;
	private JStationButton cancelButton = null;

	private RoundTextField mobileUserField = null;
	/**
	 * This is overwritten only when a notification carries a non-null "incomingMessage", so an
	 * earlier message keeps being shown on later visits.
	 */
	private String incomingMessage;
	/**
	 * This is set only by keyboardReturn and is read straight after, to build the submit
	 * parameters.
	 */
	private String mobileUsername;

	@Override
	protected void constructView() {
		ComponentFactory componentFactory = new ComponentFactory();

		// The keyboard is given this view; actionPerformed handles the "Keyboard_" commands it
		// fires.
		screenKeyboard = new JStationScreenKeyboard(this,
				ValviZo40KeyboardLayout.class);

		topPanel.setOpaque(false);
		topPanel.setLayout(new GridBagLayout());

		// keep ui components centered
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5, 5, 5, 5);

        informationalLabel = componentFactory.createPaddedInfoLabel();
        gbc.gridx = 0;
        gbc.gridy = 0;
        topPanel.add(informationalLabel, gbc);
        informationalLabel.setText("Enter your eMail Address used with ValviZo Cloud service that you want to link with your account.");
		
		JStationLabel mobileUserLabel = componentFactory.createPaddedInfoLabel();
		mobileUserLabel.setText("eMail address");
		mobileUserField = componentFactory.createRoundTextField();
		// The width is fixed at 350 while the height stays the field's own preferred height.
		mobileUserField.setPreferredSize(new Dimension(350, (int) mobileUserField
				.getPreferredSize().getHeight()));
		mobileUserField
				.getAccessibleContext()
				.setAccessibleName(
						"Enter your ValviZo Cloud Service eMail Address");
		mobileUserLabel.setLabelFor(mobileUserField);
		JPanel mobileUserPanel = new JPanel();
		mobileUserPanel.setOpaque(false);
		mobileUserPanel.setLayout(new FlowLayout());
		mobileUserPanel.add(mobileUserLabel);
		mobileUserPanel.add(mobileUserField);
		gbc.gridx = 0;
		gbc.gridy = 1;
		topPanel.add(mobileUserPanel, gbc);


		resultMessage = componentFactory.createPaddedInfoLabel();
		gbc.gridx = 0;
		gbc.gridy = 2;
		topPanel.add(resultMessage, gbc);
		
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.setOpaque(false);
		bottomPanel
				.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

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

		// When key pad is enabled
		if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
			// These prefixes name the physical keys that onKeyEvent maps to the buttons: Enter
			// clicks OK and F2 clicks Cancel.
			okButton.setDisplayNamePrefix("Press Enter");
			cancelButton.setDisplayNamePrefix("Press F2");
		}

		bottomPanel.add(cancelButton, BorderLayout.WEST);
		bottomPanel.add(okButton, BorderLayout.EAST);

		// set up the main layout
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(screenKeyboard, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	// private methods
	private void updateMobileUsername(String mobileUsername) {
		// The whole text is written back each time, and OK and return are enabled only when it is
		// non-empty. For example, backspace on "a" gives "", which disables both.
		mobileUserField.setText(mobileUsername);
		okButton.setEnabled(mobileUsername.length() > 0);
		screenKeyboard.returnEnabled(mobileUsername.length() > 0);
	}

	/**
	 * The key is lowercased before it is appended, so "A" typed after "bob@" gives "bob@a".
	 */
	private void keyboardInput(String newInput) {
		// convert keypress to lowercase
		updateMobileUsername(mobileUserField.getEnteredText()
				+ newInput.toLowerCase());
	}

	private void keyboardBackspace() {
		String mobileUserText = mobileUserField.getEnteredText();
		// Backspace on an empty field does nothing, so the OK state is left as it is.
		if (mobileUserText != null && !mobileUserText.isEmpty()) {
			updateMobileUsername(mobileUserText.substring(0, mobileUserText.length() - 1));
		}
	}

	private void keyboardReturn() {
		mobileUsername = RegExPattern.PATTERN_SPACE.matcher(
				mobileUserField.getEnteredText().toLowerCase()).replaceAll("");
	}

	@Override
	public boolean onKeyEvent(KeyEvent e) {
		// handle key press
		if ((e.getID() == KeyEvent.KEY_PRESSED) && !e.isAltDown()
				&& !e.isControlDown()) {
			// Only plain key presses reach here. Backspace, Delete and Enter are tested before the
			// printable-key branch. F2 is an action key, so it skips that branch and reaches the
			// Cancel check.
			if ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
					|| (e.getKeyCode() == KeyEvent.VK_DELETE)) {
				keyboardBackspace();
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Enter clicks OK only when it is enabled, which means the field is non-empty.
				if (okButton.isEnabled()) {
					okButton.doClick();
				}
			} else if (!e.isActionKey() && (e.getKeyCode() != KeyEvent.VK_CONTROL)
					&& (e.getKeyCode() != KeyEvent.VK_ALT)
					&& (e.getKeyCode() != KeyEvent.VK_SHIFT)
					&& (e.getKeyCode() != KeyEvent.VK_UNDEFINED)) {
				keyboardInput(Character.toString(e.getKeyChar()));
			} else if (e.getKeyCode() == KeyEvent.VK_F2) {
				cancelButton.doClick();
			}
		}

		// The method returns true for every event, including those it ignores.
		return true;
	}
	
	@Override
	public void onViewNotify(UIEvent event) {
		// The label is reset first, so it stays hidden when no message has ever arrived.
		resultMessage.setText("");
		resultMessage.setVisible(false);
        if (event.getActionContext().getParameter("incomingMessage")!= null){
          	   incomingMessage = (String) event.getActionContext().getParameter("incomingMessage");
        }
        if (incomingMessage != null) {
			resultMessage.setText(incomingMessage);
			resultMessage.setVisible(true);
        } else {
        	resultMessage.setVisible(false);
        }
		// The field is cleared directly rather than through updateMobileUsername, so the enabled
		// state of OK and return is not changed here.
		mobileUserField.setText("");
	}
	
	@Override
	protected void refreshView(String eventId, Map<String, Object> parameters) {
		// eventId and parameters are ignored. The field gets focus, and OK and return start
		// disabled until text is entered.
		mobileUserField.givenFocus();

		okButton.setEnabled(false);
		screenKeyboard.returnEnabled(false);
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Only RoundTextField sources are given focus; other sources are ignored.
		if ((e.getSource() instanceof RoundTextField)) {
			((RoundTextField) (e.getSource())).givenFocus();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every action re-shows the stored message, including each keystroke.
		if(incomingMessage != null){
			resultMessage.setText(incomingMessage);
			resultMessage.setVisible(true);
		}
		if (e.getActionCommand().equals("Keyboard_Keypress")) {
			// For Keypress commands the source is cast to JStationKeyboardButton to read its key.
			keyboardInput(((JStationKeyboardButton) e.getSource()).getKey());
		} else if (e.getActionCommand().equals("Keyboard_Space")) {
			keyboardInput(" ");
		} else if (e.getActionCommand().equals(
				"Keyboard_Backspace")) {
			keyboardBackspace();
		} else if (e.getActionCommand().equals(
				"Keyboard_Return")
				|| e.getActionCommand().equals(OK_ACTION)) {
			// Return and OK share this path. keyboardReturn must run first so that mobileUsername
			// holds the current field text before it is put into the parameters.
			keyboardReturn();
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("mobileUsername", mobileUsername);
			submit("LinkMobileUser", parameters);
		} else if(e.getActionCommand().equals(CANCEL_ACTION)){
			submit("SignOut");
		}
		 
	}

}
