/*
 * Shows the print jobs selected in the current station session and lets the user confirm payment
 * for them, confirm their discard, or go back. constructView builds the job listing, a flashing
 * prompt label and the Back and Confirm buttons once. getViewComponent and refreshView reload the
 * listing from the session. onViewNotify relabels the confirm button, chooses between the
 * insert/swipe and insufficient funds prompts, and starts payment card polling. promptState
 * records which prompt the label shows, and the three setFlashingPrompt methods keep it in step
 * with ComponentFlasher. Key presses are turned into button clicks, so all navigation ends in
 * actionPerformed, which submits a named command.
 */
package com.valvizo.station.views;

import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobColumnData;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.CardReaderManager;
import com.valvizo.station.CardReaderState;
import com.valvizo.station.StationSession;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.ComponentFlasher;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationJobListing;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewManager;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.CardUseType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.types.StationModeType;
import com.valvizo.ui.layout.VerticalLayout;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PayStation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View that lets the user confirm payment for, or discard of, the selected print jobs.
 */
public class JobConfirmationView 
    extends UIViewSupport 
    implements ActionListener, Serializable 
{
	private static final long serialVersionUID = -3685117521690458057L;
	private static final Logger log = LoggerFactory.getLogger(JobConfirmationView.class);


	private final JPanel buttonPanel = new JPanel();
	private final JPanel promptPanel = new JPanel();
	/**
	 * Stacks the prompt panel above the button panel at the bottom of the view.
	 */
	private final JPanel navigationPanel = new JPanel();
	
	

	private JStationButton backButton;
	
	
	/** State machine for the prompt label */
	private int promptState = NO_PROMPT;
	private JStationLabel prompt = null;
		
	
	/** JStationButton to confirm the selection */
	private JStationButton confirmButton;
	
	
	/**
	 * The JStationJobListing that displays the selected print jobs.
	 */
	private JStationJobListing jobListings = null;
	


	private static final String BACK_COMMAND = "Back";
	private static final String CONFIRM_COMMAND = "Confirm";
	
	/** No prompt is displayed */
	private static final int NO_PROMPT = 0; 
	/** Flashing insert swipe prompt is displayed */
	private static final int INSERT_SWIPE_PROMPT = 1; 
	/** Flashing insufficient funds prompt is displayed */
	private static final int INSUFFICIENT_FUNDS_PROMPT = 2; 
	/**
	 * Size of the job display list as of the last getViewComponent call; a different size on a
	 * later call triggers a reload of the selected jobs from the session.
	 */
	private int jobsRowCount = 0;
	
	/**
	 * Create the JobConfirmationView.
	 */
	public JobConfirmationView()
	{
		super();
	}
	

	/**
	 * Get the view component.
	 */
	@Override
	public JComponent getViewComponent()
	{
		// The form is built once; later calls reuse the components and reload the job list only
		// when its row count differs from the recorded one.
		if (!super.isFormBuilt())
		{
			this.constructView();
			super.setFormBuilt();
		}
		else if (jobListings != null)
		{
			// Only a change in the number of rows is detected here; a different selection with the
			// same count keeps the current listing until refreshView runs.
			if (jobListings.getJobDisplayList().size() != jobsRowCount)
			{
		    	jobListings.setPrintJobList(ApplicationState.getInstance().getSession().getSelectedJobList());
			}
		}
			
		if (jobListings != null)
		{
			this.jobsRowCount = jobListings.getJobDisplayList().size();
		}
		
		return this;
	}

	
	/**
	 * Internal routine.  Sets up and constructs the form to be displayed.
     */
	@Override
    protected void constructView()
    {
		ComponentFactory componentFactory = new ComponentFactory();
		
		// Job Listing Panel
		PrintJobColumnData displayColumnData = componentFactory.getBranding().getDisplayColumns();
		jobListings = new JStationJobListing(false, displayColumnData, null);
		jobListings.setJobSorting(
				componentFactory.getBranding().getSortColumn(), componentFactory.getBranding().getSortOrder());
		
		
		// Confirm Button
		confirmButton = componentFactory.createActionButton();
		confirmButton.setText("Confirm");
		confirmButton.setActionCommand(CONFIRM_COMMAND);
		confirmButton.addActionListener(this);
		
		

		
		// Back Button
		backButton = componentFactory.createActionButton();
		backButton.setText("back");
		backButton.setLabelIcon(loadResource("bt_back.png"));
		
		// With keys shown, the back button gets a hint matching the B and Escape handling in
		// onKeyEvent.
		boolean isKeyboardEnabled = ApplicationState.getInstance().getPayStation().isShowKeys();
		if (isKeyboardEnabled)
		{
			backButton.setDisplayNamePrefix("Press B or ESC");
			backButton.getAccessibleContext().setAccessibleName("Press Escape to go back a screen");
		}
		else
		{
			backButton.getAccessibleContext().setAccessibleName("Back");
		}
		backButton.setActionCommand(BACK_COMMAND);
		backButton.addActionListener(this);
		
		// Lay them out
		this.buttonPanel.setOpaque(false);
		this.buttonPanel.setLayout(new BorderLayout());
		this.buttonPanel.add(backButton, BorderLayout.WEST);
		this.buttonPanel.add(confirmButton, BorderLayout.EAST);
		this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		

		// Prompt
		this.prompt = componentFactory.createPayPromptLabel();

		
		this.promptPanel.setOpaque(false);
		this.promptPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		this.promptPanel.add(this.prompt);
		
		
		
		
		navigationPanel.setOpaque(false);
		navigationPanel.setLayout(new VerticalLayout());
		navigationPanel.add(promptPanel);
		navigationPanel.add(buttonPanel);
		
		
		
		// Now to sort all these out
		this.setLayout(new BorderLayout());
		this.add(jobListings, BorderLayout.NORTH);
		this.add(navigationPanel, BorderLayout.SOUTH);
    }

	
	/**
	 * Reloads the selected jobs and then re-checks funds against the new total, so the confirm
	 * button and the insufficient funds prompt follow the current selection. jobListings must
	 * already exist, since it is not checked for null here.
	 */
	@Override
	protected void refreshView(String viewCommand, Map<String,Object> params)
	{
    	// Reload the selected jobs
		jobListings.setPrintJobList(ApplicationState.getInstance().getSession().getSelectedJobList());
		updateButtonEnablement();
	}

	
	// Set up the confirm button and the card prompt
	@Override
	public void onViewNotify(UIEvent event)
	{
		// Ignored while the view is not active, so prompt changes and reader polling happen only
		// for the shown view.
		if (!this.isViewActivated())
		{
			return;
		}
		
		
		StationSession session = ApplicationState.getInstance().getSession();
		// Read once up front; the same value decides both the prompt below and whether polling
		// starts at the end.
		boolean cardHasBeenPresented = hasCardBeenPresented();
			
		// Setup the job listings
		if (jobListings != null)
		{
			jobListings.resetView();
		}
		
		
		
		

			
			
		// Runs before the prompt setup below, which may replace or clear the prompt this sets.
		updateButtonEnablement();
		
		if (session.isDiscard())
		{
			if (ApplicationState.getInstance().getPayStation().isShowKeys())
			{
				confirmButton.setDisplayNamePrefix("Press D");
				confirmButton.getAccessibleContext().setAccessibleName(
						"Press D to confirm discard of print jobs");
			}
			else
			{
				confirmButton.getAccessibleContext().setAccessibleName("Confirm discard of print jobs");
			}
			
			confirmButton.setText("Confirm Discard");
		}
		else
		{
			confirmButton.setText(ApplicationState.getInstance().getPayStation().getPaySummaryDoneButtonText());
			confirmButton.getAccessibleContext().setAccessibleName(
					ApplicationState.getInstance().getPayStation().getPaySummaryDoneButtonText());
			
			if (ApplicationState.getInstance().getPayStation().isShowKeys())
			{
				if (ApplicationState.getInstance().hasKeyboadReader())
				{
					confirmButton.setDisplayNamePrefix("Press P");
					confirmButton.getAccessibleContext().setAccessibleName(
							"Press P to confirm payment and release print jobs");
				}
				else
				{
					confirmButton.setDisplayNamePrefix("Press P or ENTER");
					confirmButton.getAccessibleContext().setAccessibleName(
							"Press Enter to confirm payment and release print jobs");
				}
			}
			else
			{
				confirmButton.getAccessibleContext().setAccessibleName(
						"Confirm payment and release print jobs");
			}
				

			// The card prompt logic runs only when payment is taken by card: not in release mode,
			// a non-zero total, no release mode override, and a card reader purse selected.
			// Otherwise the prompt stays as updateButtonEnablement left it.
			if (
					(!ApplicationState.getInstance().getPayStation().getPayStationMode().equals(StationModeType.ReleaseMode)
						&& !jobListings.getTotalPrice().equals(Price.Zero)
						&& !ApplicationState.getInstance().isReleaseModeOverride()
						&& session.isCardReaderPurseSelected()
					)
				)
			{
				String interactionName = ApplicationState.getInstance().getPayStation().getCardActionDescription();
				if (cardHasBeenPresented)
				{

					// An insufficient funds prompt is kept so the user still sees why confirm is
					// disabled; any other prompt is cleared because the card is already there.
					if (promptState != INSUFFICIENT_FUNDS_PROMPT)
					{
						setFlashingPromptToNothing();
					}
					confirmButton.setVisible(true);
				}
				else if (interactionName != null && !interactionName.isEmpty()) 
				{
					
					// Warning text appended only after a bad swipe; the flag is cleared here so
					// the warning shows on one notification only.
					String tryAgainPrompt = "";
					
										
					if (session.isBadSwipeDetected())
					{
						tryAgainPrompt = "\n--Invalid! Try Again";
						session.setBadSwipeDetected(false);
					}
					
					confirmButton.setVisible(true);
					
					

					// This replaces any insufficient funds prompt set by updateButtonEnablement,
					// while the confirm button stays disabled if funds were short.
					setFlashingPromptToInsertSwipe(interactionName, tryAgainPrompt);
					
				}
			
			}
			
		}

			
			
		// Runs for discard and release cases too: polling for payment starts whenever no card has
		// been presented and the manager is not already polling.
		if (!cardHasBeenPresented && !ApplicationState.getInstance().getCardReaderManager().isPolling())
		{
			ApplicationState.getInstance().getCardReaderManager().startPolling(CardUseType.Payment);
		}
		
		
		
		


	}
	
	/**
	 * Hides and empties the label, stops its flashing and records NO_PROMPT so onViewNotify knows
	 * no funds warning is showing.
	 */
	private void setFlashingPromptToNothing()
	{
		this.prompt.setVisible(false);
		this.prompt.setText("");
		ComponentFlasher.getInstance().stopFlashing(this.prompt);
		this.promptState = NO_PROMPT;
	}
	
	private void setFlashingPromptToInsertSwipe(String interactionName, String tryAgainPrompt)
	{
		String paymentType = ApplicationState.getInstance().getPayStation().getPaymentTypeDescription();
		
		// The action description is matched ignoring case; "insert" or "swipe" builds a sentence
		// around the payment type, e.g. "swipe" with a type of "Card" gives "Swipe Your Card Now",
		// and any other text is shown as it is.
		if (interactionName.compareToIgnoreCase("insert") == 0)
		{
			this.prompt.setText("Insert Your " + paymentType + " Now" + tryAgainPrompt);
		}
		else if (interactionName.compareToIgnoreCase("swipe")  == 0)
		{
			this.prompt.setText("Swipe Your " + paymentType + " Now" + tryAgainPrompt);
		}
		else
		{
			this.prompt.setText(interactionName + tryAgainPrompt);
		}
		this.prompt.setVisible(true);
		ComponentFlasher.getInstance().startFlashing(prompt);
		this.promptState = INSERT_SWIPE_PROMPT;
	}
	
	private void setFlashingPromptToInsufficientFunds(String insufficientFundsMessage)
	{
		// Wrapped in html tags so the label renders the configured message as HTML.
		this.prompt.setText("<html>" + insufficientFundsMessage + "</html>");
		this.prompt.setVisible(true);
		ComponentFlasher.getInstance().startFlashing(prompt);
		this.promptState = INSUFFICIENT_FUNDS_PROMPT;
	}






	/**
	 * Is a card ready for a transaction to proceed?
	 * 
	 * @return true if a card reader purse is selected and the payment reader has reported a value
	 */
	private boolean hasCardBeenPresented()
	{
    	StationSession session = ApplicationState.getInstance().getSession();
    	// A card counts as presented only if a card reader purse is selected, a payment reader
    	// exists and its payment reader state reports any value; every other case returns false.
    	if (session.isCardReaderPurseSelected() && ApplicationState.getInstance().hasPaymentCardReader())
    	{
			CardReaderManager cardReaderManager = ApplicationState.getInstance().getCardReaderManager();
    		CardReaderState readerState = cardReaderManager.getReaderState(CardUseType.Payment);
    	
    		if (readerState.isAnyValueReported())
    		{
	    		return true;
    		}
    	}
    	
    	return false;
	}
	

	@Override
	public void onViewActivate(UIEvent event) 
	{
		super.onViewActivate(event);
		// The card swipe key filter stays on while this view is active; onViewDeactivate resets
		// it.
		UIViewManager.getInstance().setCardSwipeKeyFilterEnabled(true);
	}

	@Override
	public void onViewDeactivate(UIEvent event) 
	{
		super.onViewDeactivate(event);
		UIViewManager.getInstance().resetCardSwipeKeyFilter();
		// Pauses the polling onViewNotify may have started, then stops every flashing component,
		// not only this view's prompt.
		ApplicationState.getInstance().getCardReaderManager().pausePolling();
		
		ComponentFlasher.getInstance().stopAll();
	}

	
		
	/**
	 * Enable the confirm button, or disable it and show the insufficient funds prompt
	 */
	private void updateButtonEnablement() 
	{
		// Does nothing until constructView has created the button.
		if (confirmButton != null)
		{
			// Enabled first, so only the funds check below can disable it.
			confirmButton.setEnabled(true);
	
			PayStation payStation = ApplicationState.getInstance().getPayStation();
			StationSession session = ApplicationState.getInstance().getSession();
			
			// Checked against the total of the jobs currently in the listing.
			boolean isEnoughFunds = ApplicationState.getInstance().isUserWithEnoughFunds(
					jobListings.getTotalPrice());
			
			ApplicationState.getInstance().getSession().isCardReaderPurseSelected();
			
			// Funds matter only outside release mode and when not discarding; in those cases the
			// prompt is cleared instead.
			if (!payStation.getPayStationMode().equals(StationModeType.ReleaseMode)
				&& !session.isDiscard()
				&& !isEnoughFunds
				)
			{
				confirmButton.setEnabled(false);
				
				
				String insufficientFundsMessage 
				= ApplicationState.getInstance().getPayPoint().getInsufficientFundsMessage();
				
				// For a logged-in user not paying userless, the name comes from the selected purse
				// balance, or "None selected" if none is chosen; otherwise it comes from the purse
				// of the payment card reader token.
				String purseName = "";
				if (session.isLoggedIn() && !session.isUserlessPayment())
				{
					if (session.getValviZoUserToken().getPurseBalances().getSelectedPurseBalance() != null)
					{
						purseName = session.getValviZoUserToken().getPurseBalances().getSelectedPurseBalance().getPurseName();
					}
					else
					{
						purseName = "None selected";
					}
				}
				else
				{
					purseName = 
						ApplicationState.getInstance().getCardReaderManager().getCardReaderToken(CardUseType.Payment).
								getCardReaderPurse().getPurseName();
				}
				
				
				// Both placeholders and their values go through StrUtil.makeRegExSafe because
				// replaceAll reads the pattern as a regular expression and treats $ and backslash
				// in the replacement specially; e.g. "Need ${TotalCost}" with a total formatted as
				// 2.50 becomes "Need 2.50".
				if (insufficientFundsMessage != null)
				{
					insufficientFundsMessage = insufficientFundsMessage.replaceAll(
						StrUtil.makeRegExSafe("${PurseName}"), 
						StrUtil.makeRegExSafe(purseName));
					
					insufficientFundsMessage = insufficientFundsMessage.replaceAll(
						StrUtil.makeRegExSafe("${TotalCost}"), 
						StrUtil.makeRegExSafe(ApplicationState.getInstance().getFundFormatter().formatForDisplay(
							jobListings.getTotalPrice())));
				}
				
				// A missing or blank configured message falls back to fixed text.
				if (insufficientFundsMessage == null || insufficientFundsMessage.trim().isEmpty())
				{
					insufficientFundsMessage = "Insufficient funds";
				}
				
				setFlashingPromptToInsufficientFunds(insufficientFundsMessage);
				

			}
			
			else
			{
				setFlashingPromptToNothing();
			}

		}
		
		return;
	}

	
	

	/**
	 * Handle KeyBoard Input.
	 */
	@Override
	public boolean onKeyEvent(KeyEvent event)
	{
		// Only key presses without Alt or Control are handled here; anything not handled passes to
		// the superclass handler.
		boolean rc = false;

		if (event.getID() == KeyEvent.KEY_PRESSED)
		{
			if (!event.isAltDown() && !event.isControlDown())
			{
				if ((event.getKeyCode() == KeyEvent.VK_B) || (event.getKeyCode() == KeyEvent.VK_ESCAPE))
				{
					backButton.doClick();
					rc = true;
				}
				
				else if ((event.getKeyCode() == KeyEvent.VK_D) 
						|| (event.getKeyCode() == KeyEvent.VK_P))
				{
					// D and P both click confirm; actionPerformed then chooses discard or payment
					// from the session, not from the key.
					confirmButton.doClick();
					rc = true;
				}
				else if (event.getKeyCode() == KeyEvent.VK_ENTER )
				{
					// When a keyboard reader is present, Enter is consumed without clicking
					// confirm, matching the "Press P" hint set in onViewNotify.
					if (!ApplicationState.getInstance().hasKeyboadReader())
					{
						confirmButton.doClick();
					}
					rc = true;
				}

			}
		}
		if (!rc)
		{
			rc =  super.onKeyEvent(event);
		}
		
		return rc;
	}

	

	/**
	 * Handles the button events
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		log.debug("action: " + event.getActionCommand());
		if  (event.getActionCommand().equals(BACK_COMMAND))
		{
		
			// Back returns to the job list when the station starts at the sign-in or restricted
			// view, and signs out for any other initial view.
			StationInitialViewType initialView = ApplicationState.getInstance().getPayStation().getInitialView();
			// Go back to the job list
			if (initialView.equals(StationInitialViewType.SignIn)
					|| initialView.equals(StationInitialViewType.Restricted)
					)
			{
				submit("ListJobs");
			}
			else
			{
				
				// Otherwise sign out
				submit("SignOut");
			}
			
			
		}
		else if (event.getActionCommand().equals(CONFIRM_COMMAND))
		{
			if (ApplicationState.getInstance().getSession().isDiscard())
			{
				submit("DiscardJobs");
			}
			
			else
			{	
	
				// Both branches pass nextAction ResetStation; only the command differs:
				// SelectPrinter when printers are listed, otherwise Payment.
				Map<String, Object> params = new HashMap<String,Object>();

				if (ApplicationState.getInstance().getPayStation().isListPrinters())
				{
					params.put("nextAction", "ResetStation");
					submit("SelectPrinter", params);
				}
				else
				{
					params.put("nextAction", "ResetStation");
					submit("Payment", params);
				}
			}
		}
	}
	
	

	/* Load an image (icon) based on resource name */
	private ImageIcon loadResource(String resourceName)
	{
		try 
		{
			// Looked up through the context class loader; a missing resource or any error returns
			// null, leaving the caller without an icon.
			URL imageRsrc = Thread.currentThread().getContextClassLoader().getResource(resourceName);
			if (imageRsrc == null)
			{
				return null;
			}
	
			return new ImageIcon(imageRsrc);
		}
		catch (Throwable t)
		{
			log.error("Unable to load the resource " + resourceName);
		}
			
		return null;
	}

}
