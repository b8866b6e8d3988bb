package com.valvizo.station.views;

import com.valvizo.extended.PrintJobExtended;
import com.valvizo.security.crypto.RC4;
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
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View asks the user to enter a release code for the print job(s) that will be printed.
 *
 *
 */
public class JobPasswordView extends UIViewSupport implements ActionListener, Serializable {

	/** Serialization version. */
	private static final long serialVersionUID = -5207791251326127310L;

	/** Accessible Logger. */
	private static final Logger log = LoggerFactory.getLogger(JobPasswordView.class);

	// The actions for the buttons
	private static final String OK_ACTION = "ok";
	private static final String CANCEL_ACTION = "cancel";

	/** The top panel. */
	private final JPanel topPanel = new JPanel();

	/** The bottom panel. */
	private final JPanel bottomPanel = new JPanel();

	/** Used to display an on screen keyboard to the user. */
	private JStationScreenKeyboard screenKeyboard;

	/** A Label telling the user to provide the job password. */
	private JStationLabel informationalLabel = null;

	/** This will store the text explaining the result of the operation. */
	private JStationLabel resultMessage = null;

	/** This button submits the entered job password. */
	private JStationButton okButton = null;

	/** This button leaves the view without a job password. */
	private JStationButton cancelButton = null;

	/** This is where the users enter text. */
	private RoundTextField releaseCodeField = null;

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void constructView() {
		final ComponentFactory componentFactory = new ComponentFactory();

		screenKeyboard = new JStationScreenKeyboard(this, ValviZo40KeyboardLayout.class);

		topPanel.setOpaque(false);
		topPanel.setLayout(new GridBagLayout());

		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5, 5, 5, 5);

		informationalLabel = componentFactory.createPaddedInfoLabel();
		gbc.gridx = 0;
		gbc.gridy = 0;
		topPanel.add(informationalLabel, gbc);
		informationalLabel.setText("Please provide the Job Password for the protected Print Job.");

		final JStationLabel releaseCodeLabel = componentFactory.createPaddedInfoLabel();
		releaseCodeLabel.setText("Job Password");
		releaseCodeField = componentFactory.createRoundTextPasswordField();
		releaseCodeField.givenFocus();

		releaseCodeLabel.setLabelFor(releaseCodeField);

		final JPanel releaseCodePanel = new JPanel();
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


		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.setOpaque(false);
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		// Create the ok button
		okButton = componentFactory.createActionButton();
		okButton.setDisplayName("Ok");
		okButton.getAccessibleContext().setAccessibleName("Ok");
		okButton.addActionListener(this);
		okButton.setActionCommand(OK_ACTION);

		// Create the cancel button
		cancelButton = componentFactory.createActionButton();
		cancelButton.setDisplayName("Cancel");
		cancelButton.getAccessibleContext().setAccessibleName("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand(CANCEL_ACTION);

		// These prefixes only label the Enter and F2 handling done in onKeyEvent; they add no key
		// binding themselves.
		if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
            okButton.setDisplayNamePrefix("Press Enter");
            cancelButton.setDisplayNamePrefix("Press F2");
        }

		bottomPanel.add(cancelButton, BorderLayout.WEST);
		bottomPanel.add(okButton, BorderLayout.EAST);

		setLayout(new BorderLayout());

		add(topPanel, BorderLayout.NORTH);
		add(screenKeyboard, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * Called to add a character to the text being entered in the textfield.
	 *
	 * @param newInput The text to be entered into the field.
	 *
	 */
	private void keyboardInput(final String newInput) {
		releaseCodeField.setText(releaseCodeField.getEnteredText() + newInput);
	}

	/**
	 * Called to remove the last character from the text.
	 */
	private void keyboardBackspace() {
		final String releaseCodeText = releaseCodeField.getEnteredText();
		// Backspace on a null or empty field does nothing.
		if ((releaseCodeText != null) && (!releaseCodeText.isEmpty())) {
			releaseCodeField.setText(releaseCodeText.substring(0, releaseCodeText.length() - 1));
		}
	}

	/**
	 * Called to attempt to use the given release code.
	 */
	private void keyboardReturn() {
		useReleaseCode();
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean onKeyEvent(final KeyEvent e) {
		// Alt and Ctrl combinations are ignored but still consumed, since the method returns true
		// for every event.
		if (e.getID() == KeyEvent.KEY_PRESSED && !e.isAltDown() && !e.isControlDown()) {
			// Delete acts like backspace; there is no cursor position, only removal of the last
			// character.
			if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
				keyboardBackspace();
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				keyboardReturn();
			} else if (e.isActionKey() || e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT
					|| e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_UNDEFINED) {
				// F2 is the only action key with an effect; it matches the "Press F2" prefix shown
				// when isShowKeys is set.
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					cancelButton.doClick();
					return true;
				}
			} else {
				// Every remaining key is appended as its typed character, so the physical and the
				// on-screen keyboard fill the same field.
				keyboardInput(Character.toString(e.getKeyChar()));
			}
		}
		return true;
	}

	/**
	 * Checks if the given Release Code matches any of the Print Jobs.
	 *
	 * If the code has not been entered before and matches at least one job, it is recorded as
	 * valid and the session's print job list is limited to the matching jobs. Otherwise the
	 * field is cleared and an error message is shown.
	 */
	private void useReleaseCode() {
		final StationSession session = ApplicationState.getInstance().getSession();

		final List<PrintJobExtended> printJobList = session.getPrintJobList();
		final List<PrintJobExtended> printJobListValidated = new ArrayList<>();
		boolean givenReleaseCodeUsed = false;

		final String enteredPassword = releaseCodeField.getText();
		// The entered text is encoded with the configured key before comparing, so stored job
		// passwords and session codes must be in this same encoded form.
		final String hashedPassword = RC4.encode(enteredPassword, SystemProperties.getInstance().getSm7EncryptionKey());

		// A code already accepted in this session is rejected here with the same error message, so
		// it can never narrow the job list a second time.
		if (session.isReleaseCodeEntered(hashedPassword)) {
			givenReleaseCodeUsed = false;
		} else {
			for (final PrintJobExtended printJob : printJobList) {
				// Jobs without a password never match, so a successful code drops them from the
				// list along with jobs that have other codes.
				if (!StrUtil.isEmpty(printJob.getPasswd())) {
					if (printJob.getPasswd().equals(hashedPassword)){
						givenReleaseCodeUsed = true;
						printJobListValidated.add(printJob);
					}
				}
			}
		}

		if (givenReleaseCodeUsed) {
			session.addValidReleaseCode(hashedPassword);

			// Set the print list to only the successfully authenticated jobs
			session.setPrintJobList(printJobListValidated);

			submit("JobPasswordEntered");
		} else {
			releaseCodeField.setText("");
			resultMessage.setText("The given Job Password was invalid");
			resultMessage.setVisible(true);
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void onViewNotify(final UIEvent event) {
		// Each notification clears the previous result message and any partly typed code.
		resultMessage.setText("");
		resultMessage.setVisible(false);
		releaseCodeField.setText("");
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void refreshView(final String eventId, final Map<String, Object> parameters) {
		releaseCodeField.givenFocus();
	}

	/**
	 * If there are jobs that need a release code that is not been entered,
	 * they need to be de-selected, to avoid printing a too large number
	 * of jobs.
	 */
	private void ensureProperPrintJobSelection() {
		final StationSession session = ApplicationState.getInstance().getSession();
		final List<PrintJobExtended> printJobList = session.getPrintJobList();

		for (PrintJobExtended printJob : printJobList) {
			if (printJob.isSelected() && !StrUtil.isEmpty(printJob.getPasswd())) {
				// getPasswd() is already in encoded form, matching what addValidReleaseCode
				// stores.
				if (!session.isReleaseCodeEntered(printJob.getPasswd())) {
					printJob.setSelected(false);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		log.debug("action: "+e.getActionCommand());

		if (e.getActionCommand().equals("Keyboard_Keypress")) {
			// The cast assumes a Keyboard_Keypress command comes from a JStationKeyboardButton;
			// any other source throws ClassCastException.
			keyboardInput(((JStationKeyboardButton) e.getSource()).getKey());
		} else if (e.getActionCommand().equals("Keyboard_Space")) {
			keyboardInput(" ");
		} else if (e.getActionCommand().equals("Keyboard_Backspace")) {
			keyboardBackspace();
		} else if (e.getActionCommand().equals("Keyboard_Return")) {
			keyboardReturn();
		} else if (e.getActionCommand().equals(OK_ACTION)) {
			useReleaseCode();
		} else if (e.getActionCommand().equals(CANCEL_ACTION)) {
			// Cancel keeps the full list but deselects protected jobs whose code was not entered,
			// then submits the same event as success, so that event alone does not tell the two
			// apart.
			ensureProperPrintJobSelection();

			submit("JobPasswordEntered");
		}

	}

}
