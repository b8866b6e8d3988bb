/*
 * Collects a department code on a sign-in screen and submits it with the sign-in details handed to
 * the view. refreshView stores the username, card-swipe flag and card PIN from the incoming
 * parameters. onViewNotify clears the field and shows or hides the on-screen keyboard according to
 * the pay station settings. Characters come from physical keys through onKeyEvent or from
 * on-screen keyboard buttons through actionPerformed, and both paths share the same append,
 * backspace and return helpers. Enter, Ok or the keyboard return key post a "SignIn" submission on
 * the event queue, while Cancel or F2 submit "ResetStation".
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

public class DepartmentCodeView extends UIViewSupport implements ActionListener, Serializable
{
	private static final long serialVersionUID = -5207791251326127310L;
	private final static Logger log = LoggerFactory.getLogger( DepartmentCodeView.class );

	private static final String OK_ACTION = "ok";
	private static final String CANCEL_ACTION = "cancel";

	private final JPanel topPanel = new JPanel(); //the top part of the panel
	private final JPanel bottomPanel = new JPanel(); //The bottom part of the panel
	private JStationScreenKeyboard screenKeyboard;

	private JStationLabel informationalLabel = null; //the "controls" of the panel
	private JStationLabel resultMessage = null;
	private JStationButton okButton = null;
	private JStationButton cancelButton = null;
	private RoundTextField deptCodeField = null;

	private PayPoint payPoint = ApplicationState.getInstance().getPayPoint();
	
	/**
	 * Starts as FALSE until refreshView copies the value passed with the incoming event; username
	 * and cardPin stay null until then.
	 */
	private Boolean cardSwipe = Boolean.FALSE;
	private String username;
	private String cardPin;
	
	//GUI assembly
	@Override
	protected void constructView()
	{
		ComponentFactory componentFactory = new ComponentFactory();
		
		// The keyboard gets this view as its listener, so its presses reach actionPerformed with
		// the "Keyboard_..." commands.
		screenKeyboard = new JStationScreenKeyboard(this,
				ValviZo40KeyboardLayout.class);

		//set up transparency and layout
		topPanel.setOpaque(false);

		topPanel.setLayout(new GridBagLayout());
		// One constraints object is reused for all three rows and only gridy changes, so the info
		// label, the code entry row and the result message stack in column 0.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5, 5, 5, 5);

		// department code info label
		informationalLabel = componentFactory.createPaddedInfoLabel();
		gbc.gridx = 0;
		gbc.gridy = 0;
		topPanel.add(informationalLabel, gbc);
		informationalLabel.setText(ApplicationState.getInstance().getPayStation().getDeptCodeInfo());

		// department code text field
		JStationLabel deptCodeLabel = componentFactory.createPaddedInfoLabel();
		deptCodeLabel.setText( ApplicationState.getInstance().getPayStation().getDeptCodeLabel());
		
		// A password field is used, so the code is masked while it is typed.
		deptCodeField = componentFactory.createRoundTextPasswordField();
		deptCodeField.givenFocus();
		deptCodeLabel.setLabelFor(deptCodeField);

		// department code labelled text field panel - small panel with a label and a text field for department code entry
		JPanel deptCodePanel = new JPanel();
		deptCodePanel.setOpaque(false);
		deptCodePanel.setLayout(new FlowLayout());
		deptCodePanel.add(deptCodeLabel);
		deptCodePanel.add(deptCodeField);

		// put department code labelled text field panel into top panel
		gbc.gridx = 0;
		gbc.gridy = 1;
		topPanel.add(deptCodePanel, gbc);

		// and a result message
		resultMessage = componentFactory.createPaddedInfoLabel();
		gbc.gridx = 0;
		gbc.gridy = 2;
		topPanel.add(resultMessage, gbc);

		//set up the bottom panel
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.setOpaque(false);
		//inset the buttons a little bit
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
		cancelButton.setActionCommand( CANCEL_ACTION );

		// When the station shows key hints, the prefixes name the physical keys handled in
		// onKeyEvent: Enter submits and F2 cancels.
		if(ApplicationState.getInstance().getPayStation().isShowKeys())
		{
			okButton.setDisplayNamePrefix("Press Enter");
			cancelButton.setDisplayNamePrefix("Press F2");
		}

		bottomPanel.add(cancelButton, BorderLayout.WEST);
		bottomPanel.add(okButton, BorderLayout.EAST);

		//add the panels
		setLayout(new BorderLayout());

		add(topPanel, BorderLayout.NORTH);
		add(screenKeyboard,BorderLayout.CENTER);

		add(bottomPanel, BorderLayout.SOUTH);
	}


	/**
	 * Appends to the entered text rather than inserting at the caret, so every key goes to the end
	 * of the code.
	 */
	private void keyboardInput( String newInput )
	{
		deptCodeField.setText( deptCodeField.getEnteredText() + newInput );
	}

	private void keyboardBackspace()
	{
		String deptCodeText = deptCodeField.getEnteredText();
		// Drops the last character, e.g. "4711" becomes "471"; an empty or null text is left as it
		// is.
		if( deptCodeText != null && !deptCodeText.isEmpty() )
		{
			deptCodeField.setText( deptCodeText.substring(0,deptCodeText.length()-1) );
		}
	}

	private void keyboardReturn()
	{
		useDepartmentCode();
	}

	@Override
	public boolean onKeyEvent(final KeyEvent e)
	{
		// Only key presses are handled, and any key held with Alt or Control is ignored. Every
		// path returns true, so each key event is consumed here whether or not it changed the
		// field.
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			if (!e.isAltDown() && !e.isControlDown())
			{
				if( e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE )
				{
					keyboardBackspace();
				}
				else if( e.getKeyCode() == KeyEvent.VK_ENTER )
				{
					keyboardReturn();
				}
				else if( e.isActionKey() || e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT || e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_UNDEFINED )
				{
					// Function, arrow and modifier keys land in this branch and are ignored unless
					// the key is F2, which clicks Cancel so it takes the same ResetStation path as
					// a tap.
					if(e.getKeyCode() == KeyEvent.VK_F2)
					{
						cancelButton.doClick();
						return true;
					}
				}
				else
				{
					// Any other key appends its typed character, e.g. pressing 7 appends "7".
					keyboardInput(Character.toString(e.getKeyChar()));
				}
			}
		}
		return true;
	}

	/**
	 * The work runs later on the event queue, so the field text and stored sign-in details are
	 * read when the Runnable runs, not at the moment Ok or Enter was pressed.
	 */
	private void useDepartmentCode()
	{
        // submit event to whatever wants this one
		EventQueue.invokeLater(
	            new Runnable()
	            {
	                @Override
	                public void run()
	                {
			        	Map<String, Object> parameters = new HashMap<String, Object>();
			    		
			    		// A null field text is sent as an empty string, so the departmentCode
			    		// parameter is never null.
			    		String departmentCode = (deptCodeField.getText() != null ? deptCodeField.getText() : "");
			    		
			        	// These values come from the last refreshView call and keep their defaults
			        	// if none has happened.
			        	parameters.put("username", username);
			    		parameters.put("cardSwipe", cardSwipe);
			    		parameters.put("cardPin", cardPin);
			    		parameters.put("departmentCode", departmentCode);
			    		
			    		submit("SignIn", parameters);
			    	}
				}
		);
	}


	@Override
	public void onViewNotify(UIEvent event)
	{
		PayStation payStation = ApplicationState.getInstance().getPayStation();
		// Visibility is re-read from the pay station on each notification, so a change to the
		// setting applies the next time the view is shown.
		screenKeyboard.setVisible(payStation.isOnscreenKeyboard());

		// clear the text field and hide the error message if there is one
		resultMessage.setText("");
		resultMessage.setVisible(false);
		deptCodeField.setText("");

		// get the current action context
		event.getActionContext();
	}
	
	@Override
	protected void refreshView(String eventId, Map<String, Object> parameters)
	{
		deptCodeField.givenFocus();
		
		// The casts expect a Boolean and two Strings; a missing key gives null, while a value of
		// another type throws ClassCastException.
		cardSwipe = (Boolean)parameters.get("cardSwipe");
		username = (String)parameters.get("username");
		cardPin = (String)parameters.get("cardPin");
	}

	/**
	 * Walks the session's print jobs and unselects each selected job that has a non-empty password
	 * whose release code the session does not report as entered; jobs without a password keep
	 * their selection.
	 */
	private void ensureProperPrintJobSelection()
	{
		StationSession session = ApplicationState.getInstance().getSession();

		List<PrintJobExtended> printJobList = session.getPrintJobList();

		for( PrintJobExtended printJob : printJobList )
		{
			if( printJob.isSelected() && !StrUtil.isEmpty(printJob.getPasswd()) )
			{
				// if the user did not enter the release code for this print job, make sure it is not selected
				if( !session.isReleaseCodeEntered(printJob.getPasswd()) )
				{
					printJob.setSelected(false);
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		log.debug("action: " + e.getActionCommand());
		// For an on-screen key press the source button supplies the text to append. Ok and the
		// keyboard return both end in useDepartmentCode.
		if(e.getActionCommand().equals("Keyboard_Keypress"))
		{
			keyboardInput( ((JStationKeyboardButton)e.getSource()).getKey() );
		}
		else if( e.getActionCommand().equals("Keyboard_Space") )
		{
			keyboardInput( " " );
		}
		else if ( e.getActionCommand().equals("Keyboard_Backspace") )
		{
			keyboardBackspace();
		}
		else if( e.getActionCommand().equals( "Keyboard_Return" ) )
		{
			keyboardReturn();
		}
		else if(e.getActionCommand().equals(OK_ACTION))
		{
			useDepartmentCode();
		}
		else if( e.getActionCommand().equals(CANCEL_ACTION) )
		{
			// Cancel leaves without sending the code.
			submit( "ResetStation" );
		}
	}

}
