/*
 * Collects a card PIN from a physical keyboard or an on-screen keyboard and sends it on with the
 * username and card-swipe flag received in refreshView. Typed characters and on-screen key buttons
 * both go through keyboardInput and keyboardBackspace, which edit the password field's text.
 * Enter, the on-screen Return key and the Ok button all end in useCardPIN. That method submits
 * "DepartmentCodeSelected" when the pay point uses department codes and "SignIn" otherwise, while
 * Cancel or F2 submits "ResetStation". onViewNotify clears the field and message and shows or
 * hides the on-screen keyboard according to the pay-station setting.
 */
package com.valvizo.station.views;

import com.valvizo.extended.PrintJobExtended;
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
import com.valvizo.util.StrUtil;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStation;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen that allows the user to enter a card PIN, either with
 * a physical keyboard or an on-screen keyboard.
 *
 */
public class CardPinView extends UIViewSupport implements ActionListener, Serializable {
	private static final long serialVersionUID = -5207791251326127310L;
	private static final Logger log = LoggerFactory.getLogger(JobPasswordView.class);

	/**
	 * Action commands for the Ok and Cancel buttons; actionPerformed matches on these strings.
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

	private RoundTextField cardPinField = null;

	/**
	 * Captured once when the view object is constructed; useCardPIN consults this instance to
	 * choose the next event.
	 */
	private PayPoint payPoint = ApplicationState.getInstance().getPayPoint();
	/**
	 * Both are overwritten in refreshView from the event parameters and forwarded unchanged in the
	 * submitted parameters; they become null if the parameters lack those keys.
	 */
	private Boolean cardSwipe = Boolean.FALSE;
	private String username;

	protected void constructView() {
		ComponentFactory componentFactory = new ComponentFactory();
		// The keyboard is given this view, whose actionPerformed handles the Keyboard_* commands
		// it produces.
		screenKeyboard = new JStationScreenKeyboard(this, ValviZo40KeyboardLayout.class);
		topPanel.setOpaque(false);
		topPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5, 5, 5, 5);

        informationalLabel = componentFactory.createPaddedInfoLabel();
        gbc.gridx = 0;
        gbc.gridy = 0;
        topPanel.add(informationalLabel, gbc);
        // The same pay-station text is reused as the prompt shown in resultMessage when an empty
        // PIN is submitted.
        informationalLabel.setText(ApplicationState.getInstance().getPayStation().getCardPinInfo());

        JStationLabel cardPinLabel = componentFactory.createPaddedInfoLabel();
        cardPinLabel.setText(ApplicationState.getInstance().getPayStation().getCardPinLabel());
        cardPinField = componentFactory.createRoundTextPasswordField();
        cardPinField.givenFocus();
        cardPinLabel.setLabelFor(cardPinField);
        JPanel cardPinPanel = new JPanel();
        cardPinPanel.setOpaque(false);
        cardPinPanel.setLayout(new FlowLayout());
        cardPinPanel.add(cardPinLabel);
        cardPinPanel.add(cardPinField);
        gbc.gridx = 0;
        gbc.gridy = 1;
        topPanel.add(cardPinPanel, gbc);

        resultMessage = componentFactory.createPaddedInfoLabel();
        gbc.gridx = 0;
        gbc.gridy = 2;
        topPanel.add(resultMessage, gbc);

		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.setOpaque(false);
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));


		okButton = componentFactory.createActionButton();
		okButton.setDisplayName("Ok");
		okButton.getAccessibleContext().setAccessibleName("Ok");
		okButton.addActionListener(this);
		okButton.setActionCommand(OK_ACTION);

		cancelButton = componentFactory.createActionButton();
		cancelButton.setDisplayName("Cancel");
		cancelButton.getAccessibleContext().setAccessibleName("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand(CANCEL_ACTION);

		// Key hints are added only when the pay station is set to show keys; they name the Enter
		// and F2 shortcuts handled in onKeyEvent.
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
     * Add input to the display.
     *
     * @param newInput
     *            Text to be appended on to the cardPinField.
     */
	private void keyboardInput(String newInput) {
		// Appends to getEnteredText rather than a cached string, so physical and on-screen input
		// edit the same value.
		this.cardPinField.setText(this.cardPinField.getEnteredText() + newInput);
	}

    /**
     * Remove last character from the cardPinField.
     */
	private void keyboardBackspace() {
		String cardPinText = this.cardPinField.getEnteredText();
		// Null or empty text is left alone; otherwise one character is dropped, e.g. "1234"
		// becomes "123".
		if (cardPinText != null && !cardPinText.isEmpty()) {
			this.cardPinField.setText(cardPinText.substring(0, cardPinText.length() - 1));
		}
	}

    /**
     * Do whatever logic changes we need to make for the return key.
     *
     */
    private void keyboardReturn() {
        useCardPIN();
    }

    /**
     * Handles key presses from a physical keyboard: text entry,
     * backspace/delete, Enter to submit and F2 to cancel.
     */
    @Override
    public boolean onKeyEvent(KeyEvent e){
        // Only key-pressed events without Alt or Control are handled; releases, typed events and
        // modified keys do nothing here and still return true.
        if (e.getID() == KeyEvent.KEY_PRESSED && !e.isAltDown() && !e.isControlDown()) {
            if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
                keyboardBackspace();
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            	keyboardReturn();	//calls useCardPIN
            } else if (e.isActionKey() || e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT
            		|| e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_UNDEFINED) {
            	// Action keys and lone modifiers add nothing to the PIN; among them only F2 acts,
            	// by clicking Cancel so it follows the same path as the button.
            	if (e.getKeyCode() == KeyEvent.VK_F2) {
            		this.cancelButton.doClick();
            		return true;
            	}
            } else {
                // Any other key appends its character, so Space and punctuation become part of the
                // PIN.
                keyboardInput(Character.toString(e.getKeyChar()));
            }
        }
        // Every path through this method returns true.
        return true;
    }
    
	private void useCardPIN() {
		// run on the AWT event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Map<String, Object> parameters = new HashMap<String, Object>();

	            String cardPin = cardPinField.getText();

				// An empty PIN submits nothing and instead re-shows the pay station's card PIN
				// prompt.
				if (StrUtil.isEmpty(cardPin)) {
		            //nothing entered: show the prompt again
	                resultMessage.setText(ApplicationState.getInstance().getPayStation().getCardPinInfo());
	                resultMessage.setVisible(true);
				} else {
					parameters.put("username", username);
			        parameters.put("cardSwipe", cardSwipe);
			        parameters.put("cardPin", cardPin);
			        // The pay point decides the next event: department-code pay points go to
			        // department code selection and the others go straight to sign-in, both with
			        // the same three parameters.
			        if (payPoint.isDepartmentCode()) {
				        submit("DepartmentCodeSelected", parameters);
			        } else {
				        submit("SignIn", parameters);
					}
				}
			}
		});
	}

    @Override
    public void onViewNotify(UIEvent event) {
        final PayStation payStation = ApplicationState.getInstance().getPayStation();

        // Clears the message and PIN left from a previous visit before the screen is shown.
        resultMessage.setText("");
        resultMessage.setVisible(false);
        cardPinField.setText("");

        screenKeyboard.setVisible(payStation.isOnscreenKeyboard());
        event.getActionContext();
    }

    @Override
    protected void refreshView(String eventId,
            Map<String, Object> parameters) {
    	cardPinField.givenFocus();
        // Missing keys yield null for both fields; the casts throw ClassCastException if the
        // values have other types.
        cardSwipe = (Boolean) parameters.get("cardSwipe");
        username = (String) parameters.get("username");
        
    }

    private void ensureProperPrintJobSelection() {
        final StationSession session = ApplicationState.getInstance().getSession();

        final List<PrintJobExtended> printJobList = session.getPrintJobList();
        for (final PrintJobExtended printJob : printJobList) {
            // Deselect password protected jobs whose release code has not been entered.
            if (printJob.isSelected() && !StrUtil.isEmpty(printJob.getPasswd()) && !session.isReleaseCodeEntered(printJob.getPasswd())) {

                // this password has not been entered into the system, so clear the selection.
                printJob.setSelected(false);
            }
        }
    }

	public void actionPerformed(ActionEvent e) {
        log.debug("action: " + e.getActionCommand());
		// On-screen keyboard commands mirror the physical keys: key buttons append their key,
		// Space appends a space, and Backspace and Return call the same helpers as onKeyEvent.
		if (e.getActionCommand().equals("Keyboard_Keypress")) {
			keyboardInput(((JStationKeyboardButton)e.getSource()).getKey());

		} else if (e.getActionCommand().equals("Keyboard_Space")) {
			keyboardInput(" ");

		} else if (e.getActionCommand().equals("Keyboard_Backspace")) {
			keyboardBackspace();

		} else if (e.getActionCommand().equals("Keyboard_Return")) {
			keyboardReturn();

		} else if (e.getActionCommand().equals(OK_ACTION)) {
			useCardPIN();

		} else if (e.getActionCommand().equals(CANCEL_ACTION)) {
			// Cancel discards the entered PIN and asks for the station to be reset.
			submit("ResetStation");
		}
	}
}
