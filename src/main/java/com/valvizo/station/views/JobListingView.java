/*
 * Shows the user's print jobs in a selectable listing and lets them print (check out), discard, go
 * back, capture AirPrint jobs or link a mobile user. constructView builds the listing and the
 * button panels once from the pay station settings. onViewActivate starts a 10-second timer whose
 * ticks come back to actionPerformed as the refresh command, and refreshView then reloads the jobs
 * through ListJobsAction into both the listing and the session. All five buttons and the timer
 * report to actionPerformed, which maps each command to a submit of a named navigation event.
 * updateButtonEnablement reruns after each reload, notification or job selection to keep the
 * buttons in step with the selection and the user's funds.
 */
package com.valvizo.station.views;

import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobColumnData;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.CardReaderToken;
import com.valvizo.station.StationSession;
import com.valvizo.station.actions.ListJobsAction;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationJobListing;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.framework.UIAction;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewManager;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.CardUseType;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.SearchNameType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.ui.layout.HorizontalLayout;
import com.valvizo.util.StrUtil;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The View controller for displaying a list of Print Jobs to the user.
 *
 */
public class JobListingView extends UIViewSupport implements ActionListener, Serializable {

	/** Serialization version. */
	private static final long serialVersionUID = -2667611607843673368L;

	/** Accessible Logger. */
	private static final Logger log = LoggerFactory.getLogger(JobListingView.class);

	/** Panel containing the west and east action panels. */
	private final JPanel navigationPanel = new JPanel();

	/** Panel containing navigation buttons (AirPrint capture, discard and done). */
	private final JPanel eastActionPanel = new JPanel();

	/** Panel containing navigation buttons (back and link mobile). */
	private final JPanel westActionPanel = new JPanel();

	/** The checkout (Done) button. */
	private JStationButton checkoutButton;

	/** The back button. */
	private JStationButton backButton;

	/** The discard button. */
	private JStationButton discardButton;

	/** The label describing what to do in this view. */
	private JStationLabel instructionLabel = null;

	/** The listing of jobs the user may print or discard.  */
	private JStationJobListing jobListings = null;

	/** The AirPrint Capture button. */
	private JStationButton airPrintCaptureButton = null;

	/** The LinkMobileUser button. */
	private JStationButton linkMobileButton = null;

	/**
	 * A timer object that periodically refreshes the job list shown in this view.
	 */
	private Timer refreshTimer = null;

	/** back Command. */
	private static final String BACK_COMMAND = "Back";

	/** Discard Command. */
	private static final String DISCARD_COMMAND = "Discard";

	/** Checkout Command. */
	private static final String CHECK_OUT_COMMAND = "CheckOut";

	/** Refresh list Command. */
	private static final String REFRESH_LIST_COMMAND = "RefreshList";

	/** The Link Mobile button icon. */
	private ImageIcon mobileIcon;

	/** The AirPrint Capture button icon. */
	private ImageIcon airPrintIcon;

	/** The station data. */
	final PayStation payStation = ApplicationState.getInstance().getPayStation();

	/**
	 * Attempt to load the given resource through the context class loader.
	 *
	 * @param resourceName The name of the resource to load.
	 * @return The ImageIcon of the resource, or null if it could not be loaded.
	 */
	private ImageIcon loadResource(String resourceName) {
		// Any Throwable from the class loader or from image creation is logged and turned into a
		// null return, so a missing icon never stops the view from being built; callers pass the
		// result straight to setLabelIcon.
		try {
			ImageIcon retValue = null;
			final URL imageResource = Thread.currentThread().getContextClassLoader().getResource(resourceName);
			// getResource returns null when the name is not on the class path; this case yields
			// null without a log entry, unlike the exception path.
			if (imageResource == null) {
				retValue = null;
			} else {
				retValue = new ImageIcon(imageResource);
			}
			return retValue;
		} catch (final Throwable throwable) {
			log.error("Unable to load the resource " + resourceName);
		}
		return null;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void constructView() {
		final ComponentFactory componentFactory = new ComponentFactory();
		mobileIcon = loadResource("ValviZo-Mobile-32x32.png");
		airPrintIcon = loadResource("iphone-icon-26x50.png");
		// The view itself is the timer's listener; with the action command set below, each tick
		// reaches actionPerformed as REFRESH_LIST_COMMAND every 10000 ms (10 seconds). The timer
		// is started and stopped only by view activation and deactivation.
		refreshTimer = new Timer(10000 , this);
		refreshTimer.setActionCommand(REFRESH_LIST_COMMAND);
		final PrintJobColumnData displayColumnData = componentFactory.getBranding().getDisplayColumns();
		instructionLabel = componentFactory.createPaddedInfoLabel();
		instructionLabel.setText("Select one or more jobs");
		instructionLabel.getAccessibleContext().setAccessibleName("Select one or more jobs by pressing buttons or numbers on the keyboard");

		// The listing receives this view as its listener; a JobSelect command is handled in
		// actionPerformed.
		jobListings = new JStationJobListing(true, displayColumnData, this);
		jobListings.setJobSorting(
				componentFactory.getBranding().getSortColumn(),
				componentFactory.getBranding().getSortOrder()
				);
		// The AirPrint button is created only on AirPrint stations whose initial view is SignIn;
		// otherwise the field stays null, and updateButtonEnablement and actionPerformed check for
		// that before use.
		if (ApplicationState.getInstance().getPayStation().isAirPrintStation()
				&& ApplicationState.getInstance().getPayStation().getInitialView().equals(StationInitialViewType.SignIn)) {
			airPrintCaptureButton = componentFactory.createActionButton();
			airPrintCaptureButton.setText("AirPrint\u2122 Capture");
			airPrintCaptureButton.getAccessibleContext().setAccessibleName("AirPrint Capture");
			airPrintCaptureButton.setActionCommand("SelectedAirPrint");
			airPrintCaptureButton.setIconTextGap(12);
			airPrintCaptureButton.setLabelIcon(airPrintIcon);
			airPrintCaptureButton.addActionListener(this);
		}

		// Link Mobile is shown unless the station hides it, and is also suppressed when the
		// station starts on a user or machine name list without authentication. For example,
		// initial view MachineNames with noAuth leaves linkMobileButton null even if it is not
		// hidden.
		boolean mobileEnabled = !ApplicationState.getInstance().getPayStation().isLinkMobileHidden();
		if ((StationInitialViewType.UserNames.equals(ApplicationState.getInstance().getPayStation().getInitialView())
			|| StationInitialViewType.MachineNames.equals(ApplicationState.getInstance().getPayStation().getInitialView()))
			&& PayStationAuthenticationType.noAuth.equals(ApplicationState.getInstance().getPayStation().getAuthType())) {
			mobileEnabled = false;
		}
		if (mobileEnabled) {
			linkMobileButton = componentFactory.createActionButton();
			linkMobileButton.setText("Link Mobile");
			linkMobileButton.getAccessibleContext().setAccessibleName("Link Mobile");
			linkMobileButton.setActionCommand("LinkMobileUser");
			linkMobileButton.setIconTextGap(3);
			linkMobileButton.setLabelIcon(mobileIcon);
			linkMobileButton.addActionListener(this);
		}
		checkoutButton = componentFactory.createActionButton();
		checkoutButton.setText(ApplicationState.getInstance().getPayStation().getJobSelectDoneButtonText());
		// When keys are shown, the accessible name describes the keyboard shortcut instead of the
		// button text; onKeyEvent binds Enter and P to this button.
		if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
			checkoutButton.getAccessibleContext().setAccessibleName("Press Enter to print the selected jobs");
		} else {
			checkoutButton.getAccessibleContext().setAccessibleName(ApplicationState.getInstance().getPayStation().getJobSelectDoneButtonText());
		}
		checkoutButton.setActionCommand(CHECK_OUT_COMMAND);
		checkoutButton.addActionListener(this);

		discardButton = componentFactory.createActionButton();
		discardButton.setText("Discard");
		discardButton.setText(ApplicationState.getInstance().getPayStation().getDiscardDoneButtonText());
		discardButton.setActionCommand(DISCARD_COMMAND);
		if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
			discardButton.getAccessibleContext().setAccessibleName("Press D to discard the selected jobs");
		} else {
			discardButton.getAccessibleContext().setAccessibleName(ApplicationState.getInstance().getPayStation().getDiscardDoneButtonText());
		}
		discardButton.addActionListener(this);

		backButton = componentFactory.createActionButton();
		backButton.setText("back");
		backButton.setLabelIcon(
			loadResource("bt_back.png")
		);
		if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
			backButton.getAccessibleContext().setAccessibleName("Press Escape to go back a screen");
		} else {
			backButton.getAccessibleContext().setAccessibleName("Back");
		}
		backButton.setActionCommand(BACK_COMMAND);
		backButton.addActionListener(this);

		eastActionPanel.setOpaque(false);
		eastActionPanel.setLayout(new HorizontalLayout());
		// Adds the AirPrint button only when AirPrint is not already enabled in the session at
		// construction time. The button was created under the same station and SignIn conditions,
		// so it is non-null here. Later session changes only enable or disable it; they do not add
		// or remove it.
		if (ApplicationState.getInstance().getPayStation().isAirPrintStation()
				&& !ApplicationState.getInstance().getSession().isAirPrintEnabled()
				&& ApplicationState.getInstance().getPayStation().getInitialView().equals(StationInitialViewType.SignIn)) {
			eastActionPanel.add(airPrintCaptureButton);
			eastActionPanel.add(Box.createHorizontalStrut(6));
		}
		eastActionPanel.add(discardButton);
		eastActionPanel.add(Box.createHorizontalStrut(6));
		eastActionPanel.add(checkoutButton);


		westActionPanel.setOpaque(false);
		westActionPanel.setLayout(new HorizontalLayout());
		westActionPanel.add(backButton);
		// linkMobileButton is null when Link Mobile was suppressed above, so the spacer and the
		// button are added together or not at all.
		if (linkMobileButton != null) {
			westActionPanel.add(Box.createHorizontalStrut(6));
			westActionPanel.add(linkMobileButton);
		}

		navigationPanel.setOpaque(false);
		navigationPanel.setLayout(new BorderLayout());
		navigationPanel.add(westActionPanel, BorderLayout.WEST);
		navigationPanel.add(eastActionPanel, BorderLayout.EAST);
		navigationPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		final JPanel instructionPanel = new JPanel();
		instructionPanel.setOpaque(false);
		instructionPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		instructionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		instructionPanel.add(instructionLabel);

		// Instructions go on top, the job listing fills the centre and the navigation row sits at
		// the bottom.
		setLayout(new BorderLayout());
		add(instructionPanel, BorderLayout.NORTH);
		add(jobListings, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void onViewActivate(final UIEvent event) {
		super.onViewActivate(event);
		// Card-swipe key filtering is on only while this view is active; onViewDeactivate resets
		// it.
		UIViewManager.getInstance().setCardSwipeKeyFilterEnabled(true);
		// Periodic refresh runs only while the view is showing, and onViewDeactivate stops it, so
		// ticks do not reload a hidden view.
		refreshTimer.start();
		if (jobListings != null) {
			// jobListings stays null until constructView has run.
			jobListings.resetView();
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void onViewDeactivate(final UIEvent event) {
		super.onViewDeactivate(event);
		refreshTimer.stop();
		UIViewManager.getInstance().resetCardSwipeKeyFilter();
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void onViewNotify(final UIEvent event) {
		// Only notifications whose action is a UIAction reload the job list; any other
		// notification still recomputes button enablement from the current selection.
		if (event.getActionContext().getAction() instanceof UIAction) {
			refreshView(event.getEventId(), event.getActionContext().getParameters());
		}
		updateButtonEnablement();
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void refreshView(final String eventId, final Map<String, Object> parameters) {
		final PayStation payStation = ApplicationState.getInstance().getPayStation();
		final StationSession session = ApplicationState.getInstance().getSession();
		final NameSelection nameSelection = session.getNameSelection();

		List<PrintJobExtended> newPrintJobList = null;
		try {
			// Reads the jobs for the session's current name selection. On an I/O or XML-RPC
			// failure the stack trace is printed and an empty list is used, so the listing and the
			// session are set to no jobs instead of keeping the old ones.
			newPrintJobList = ListJobsAction.getPrintJobsFromDB(payStation, session, nameSelection);
		} catch (IOException | XmlRpcException e) {
			e.printStackTrace();
			// Fall back to an empty print job list.
			newPrintJobList = new ArrayList<>();
		}
		jobListings.setPrintJobList(newPrintJobList);
		// The session's list is the one JobPasswordView later reads, filters and narrows to
		// validated jobs.
		ApplicationState.getInstance().getSession().setPrintJobList(newPrintJobList);

		// Discard is visible only when the station allows deletes; this is rechecked on every
		// refresh.
		discardButton.setVisible(ApplicationState.getInstance().getPayStation().isAllowDelete());
		// The prefixes match the shortcuts handled in onKeyEvent: D, P or Enter, and B or Escape.
		if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
			discardButton.setDisplayNamePrefix("Press D");
			checkoutButton.setDisplayNamePrefix("Press P or ENTER");
			backButton.setDisplayNamePrefix("Press B or ESC");
		}
		updateButtonEnablement();
	}

	/**
	 * Both buttons are first disabled, so an empty selection leaves them off. Checkout needs
	 * enough funds for the selection's total price, unless a card reader purse is selected; in
	 * that case the balance cannot be checked here and checkout is allowed anyway. Example: two
	 * selected jobs totalling more than the user's funds, with no card purse, leave only Discard
	 * enabled.
	 */
	private void updateButtonEnablement() {
		discardButton.setEnabled(false);
		checkoutButton.setEnabled(false);
		if (!jobListings.getSelectedJobList().isEmpty()) {
			discardButton.setEnabled(true);
			final boolean hasEnoughFunds = ApplicationState.getInstance().isUserWithEnoughFunds(jobListings.getTotalPrice());
			final boolean unknownIfEnoughFunds = ApplicationState.getInstance().getSession().isCardReaderPurseSelected();

			if (hasEnoughFunds || unknownIfEnoughFunds) {
				checkoutButton.setEnabled(true);
			}
		}
		if (airPrintCaptureButton != null) {
			// The AirPrint button is disabled once AirPrint is enabled in the session and is
			// enabled otherwise.
			if (ApplicationState.getInstance().getSession().isAirPrintEnabled()) {
				airPrintCaptureButton.setEnabled(false);
			} else {
				airPrintCaptureButton.setEnabled(true);
			}
		}
		// Repeats the Link Mobile rule from constructView; both branches check for null because
		// the button is not created when it is suppressed at construction. If the station hides
		// Link Mobile and the first condition is false, visibility is left unchanged.
		if ((StationInitialViewType.UserNames.equals(ApplicationState.getInstance().getPayStation().getInitialView())
				|| StationInitialViewType.MachineNames.equals(ApplicationState.getInstance().getPayStation().getInitialView()))
				&& PayStationAuthenticationType.noAuth.equals(ApplicationState.getInstance().getPayStation().getAuthType())) {
			if (linkMobileButton != null) { linkMobileButton.setVisible(false); }
		} else if (!ApplicationState.getInstance().getPayStation().isLinkMobileHidden()) {
			if (linkMobileButton != null) { linkMobileButton.setVisible(true); }
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean onKeyEvent(final KeyEvent e) {

		// Only plain key presses are handled here; presses with Alt or Control, and other event
		// types, go to the job listing.
		if (e.getID() == KeyEvent.KEY_PRESSED && !e.isAltDown() && !e.isControlDown()) {
			if (e.getKeyCode() == KeyEvent.VK_B || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				backButton.doClick();
				return true;
			} else if (e.getKeyCode() == KeyEvent.VK_D) {
				discardButton.doClick();
				return true;
			} else if (e.getKeyCode() == KeyEvent.VK_P) {
				// P clicks checkout but does not return, so the same key press also goes on to the
				// job listing below.
				checkoutButton.doClick();
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// With a keyboard reader attached, Enter is consumed without clicking checkout; in
				// either case the key is not passed to the listing.
				if (!ApplicationState.getInstance().hasKeyboadReader()) {
					checkoutButton.doClick();
				}
				return true;
			}
		}

		return jobListings.onKeyEvent(e);
	}

	/**
	 * For each selected, password-protected job whose code is not yet in the session, chooses how
	 * to release it. A job with no mobile user link (key 0) leads to the job password view. A
	 * mobile-linked job prompts for the mobile release code when the user signed in as a mobile
	 * user or service. Otherwise the job's own stored password is added to the session as valid,
	 * so the job is released without a prompt.
	 */
	private void checkJobPasswordProtection(){
		final StationSession session = ApplicationState.getInstance().getSession();
		final SearchNameType nameType = session.getNameSelection().getNameType();
		final List<PrintJobExtended> selectedJobList = jobListings.getSelectedJobList();

		for (PrintJobExtended printJob : selectedJobList) {
			// A job with an empty password is not protected and needs nothing.
			if(StrUtil.isEmpty(printJob.getPasswd())){
				continue;
			}

			// Session codes are held in the same form as getPasswd(): JobPasswordView stores the
			// RC4-encoded entered code, which equals getPasswd() on a match.
			if(!session.isReleaseCodeEntered(printJob.getPasswd())){
				//job not linked to a mobile user: navigate to job password entry view
				if(printJob.getMobileUserLinkKey() == 0){
					submit("ProtectedJobSelected");
				} else if(nameType.equals(SearchNameType.MobileUser) || nameType.equals(SearchNameType.MobileService)){
					//signed in as a mobile user: ask for the mobile release code
					submit("MobileReleaseCode");
				} else{
					//add the password for this mobile link
					session.addValidReleaseCode(printJob.getPasswd());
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

		// With AirPrint enabled in the session, Back returns to AirPrint. Otherwise it signs out,
		// unless the station adds funds to accounts and the payment card driver holds more than
		// 0.01, in which case it goes to AddFundSelected. Example: a driver value of 2.50 with
		// add-funds on leads to AddFundSelected; with no payment token the amount stays 0 and
		// SignOut is chosen.
		if (e.getActionCommand().equals(BACK_COMMAND)) {
			if (ApplicationState.getInstance().getSession().isAirPrintEnabled()) {
				submit("SelectedAirPrint");
			} else {
				final CardReaderToken readerToken = ApplicationState.getInstance().getCardReaderManager().getCardReaderToken(CardUseType.Payment);
				// Starting at zero means a missing token or driver can never pass the 0.01
				// threshold below.
				Price coinOpAmount = new Price(0) ;
				if ((readerToken == null) || (readerToken.getCardDriver() == null)){
					submit("SignOut");
				} else {
					coinOpAmount = new Price(readerToken.getCardDriver().getValue()) ;
				}
				if (payStation.isAddFundToAccount() && coinOpAmount.greaterThan(new Price(0.01))) {
					submit("AddFundSelected");
				} else {
					submit("SignOut");
				}
			}
		} else if (e.getActionCommand().equals(CHECK_OUT_COMMAND)) {
			// Checkout and discard both submit SelectedJobs and differ only in the discard flag
			// passed in the parameters.
			final Map<String, Object> parameters = new HashMap<>();
			parameters.put("discard", Boolean.FALSE);
			submit("SelectedJobs", parameters);
		} else if (e.getActionCommand().equals("JobSelect")) {
			// A job selection first resolves password protection, which may navigate away, and
			// then recomputes the buttons for the new selection.
			checkJobPasswordProtection();
			updateButtonEnablement();
		} else if (e.getActionCommand().equals(DISCARD_COMMAND)) {
			final Map<String, Object> parameters = new HashMap<>();
			parameters.put("discard", Boolean.TRUE);
			submit("SelectedJobs", parameters);
		} else if (e.getActionCommand().equals(REFRESH_LIST_COMMAND)) {
			// Timer ticks reload with null parameters, which refreshView does not read.
			refreshView(REFRESH_LIST_COMMAND, null);
		} else if (e.getActionCommand().equals("SelectedAirPrint")) {
			if (airPrintCaptureButton != null) {
				// The button is disabled at once; updateButtonEnablement later sets it from the
				// session's AirPrint flag.
				airPrintCaptureButton.setEnabled(false);
			}
			submit("SelectedAirPrint");
		} else if (e.getActionCommand().equals("LinkMobileUser")) {
			submit("LinkMobileUser");
		}
	}

}
