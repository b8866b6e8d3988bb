/*
 * Builds and refreshes a Swing panel that shows the current account ID, name, selected purse,
 * balance, credit and an optional message, with "next purse" and "sign out" buttons underneath.
 * constructView lays out label/field pairs in a grid once and stores them in fields. refreshView
 * then resets which rows are visible for the station mode and session through
 * resetVisibilityToDefaults, and fills in values through populateDisplay, populateBalanceDisplay
 * and setBalanceAndCreditDisplay. Button clicks and the Space key go through actionPerformed,
 * which submits a command string to the framework. constructView must run before refreshView,
 * because the refresh path dereferences the components it creates.
 */
package com.valvizo.station.views;

import com.valvizo.extended.CreditBreakdownEntry;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.CardReaderToken;
import com.valvizo.station.StationSession;
import com.valvizo.station.WallpaperPanel;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.CardUseType;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.StationModeType;
import com.valvizo.ui.layout.VerticalLayout;
import com.valvizo.util.FundFormatter;
import com.valvizo.util.StrUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.net.URL;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quota Account view
 */
public class QuotaAccountView extends UIViewSupport implements ActionListener, Serializable {
    private static final long serialVersionUID = -3220815527472816578L;

    private final static Logger log = LoggerFactory.getLogger(QuotaAccountView.class);
    
    /**
     * Panel from the component factory that holds the information grid; it sits above the button
     * row in the holder panel.
     */
    private WallpaperPanel background;
    private final JPanel informationPanel = new JPanel();
    /**
     * Stays null unless the pay station is set to show keys, which is why every visibility change
     * checks it for null first.
     */
    private JStationLabel shortcutKey = null;
    private final JPanel buttonPanel = new JPanel();
	/**
	 * Used both as the right inset between a label and its field and as the width of the
	 * horizontal struts between buttons.
	 */
	private static final int SPACING = 15;

    private JStationButton nextPurseButton = null;
    private JStationButton signOutButton = null;

    // labels
    private JStationLabel accountIdLabel = null;
    private JStationLabel nameLabel = null;
    private JStationLabel purseLabel = null;
    private JStationLabel balanceLabel = null;
    private JStationLabel creditLabel = null;
    private JStationLabel messageLabel = null;
    private JStationLabel releaseStationLabel = null;

    // fields
    private JLabel acccountIdField = null;
    private JLabel nameField = null;
    private JLabel balanceField = null;
    private JLabel creditField = null;
    private JLabel purseField = null;
    private JLabel messageField = null;

    // event commands
    private static final String NEXT_PURSE_COMMAND = "NextPurse";
    /**
     * Action commands that are passed straight to submit, so they double as the event names the
     * framework receives.
     */
    private static final String SIGN_OUT_COMMAND = "SignOut";


    /* (non-Javadoc)
     * @see com.valvizo.station.framework.UIViewSupport#constructView()
     */
    @Override
    protected void constructView() {

        // All labels, fields and buttons come from the factory, so their fonts and colours are set
        // there rather than in this view.
        ComponentFactory cf = new ComponentFactory();
        background = cf.buildQuotaActionPanel();
        background.setLayout(new BorderLayout());

        background.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(),
            BorderFactory.createEmptyBorder(6, 10, 10, 10)  // top, left, bottom, right
        ));

        // Content
        informationPanel.setOpaque(false);
        informationPanel.setLayout(new GridBagLayout());
        // This one constraints object is reused for every row, so anchor, insets and gridwidth
        // carry over to later rows until they are reassigned.
        GridBagConstraints gbc = new GridBagConstraints();
        Insets labelInset = new Insets(2, 0, 0, SPACING); // top, left, bottom, right
        Insets fieldInset = new Insets(2, 0, 0, 0); // top, left, bottom, right

        accountIdLabel = cf.createQuotaActionLabel();
        accountIdLabel.setText("Account ID");
        // Rebuilds the font with the same name and size but a plain style; only the account ID
        // label is changed this way.
        accountIdLabel.setFont(new Font(accountIdLabel.getFont().getFontName(), Font.PLAIN, accountIdLabel.getFont().getSize()));
        accountIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = labelInset;
        informationPanel.add(accountIdLabel, gbc);
        acccountIdField = cf.createQuotaActionFieldLabel();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.insets = fieldInset;
        informationPanel.add(acccountIdField, gbc);

        nameLabel = cf.createQuotaActionLabel();
        nameLabel.setText("Name");
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = labelInset;
        informationPanel.add(nameLabel, gbc);
        nameField = cf.createQuotaActionFieldLabel();
        gbc.gridx = 1;
        gbc.gridy = 1;
        informationPanel.add(nameField, gbc);
		
		// Balance and credit labels get no text here; updateBalanceLabel and updateCreditLabel set
		// it on each refresh.
		balanceLabel = cf.createQuotaActionLabel();
        balanceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = labelInset;
        informationPanel.add(balanceLabel, gbc);
        balanceField = cf.createQuotaActionFieldLabel();
        gbc.gridx = 1;
        gbc.gridy = 2;
        informationPanel.add(balanceField, gbc);
		
        creditLabel = cf.createQuotaActionLabel();
        creditLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.insets = labelInset;
        informationPanel.add(creditLabel, gbc);
        creditField = cf.createQuotaActionFieldLabel();
        gbc.gridx = 1;
        gbc.gridy = 3;
       
        informationPanel.add(creditField, gbc);

        purseLabel = cf.createQuotaActionLabel();
        purseLabel.setText("Purse");
        purseLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.insets = labelInset;
        informationPanel.add(purseLabel, gbc);
        purseField = cf.createQuotaActionFieldLabel();
        gbc.gridx = 1;
        gbc.gridy = 4;
        informationPanel.add(purseField, gbc);

        // hidden unless needed
        messageLabel = cf.createQuotaActionLabel();
        messageLabel.setText("Message");
        messageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.gridx = 0;
        gbc.gridy = 5;
        informationPanel.add(messageLabel, gbc);
        messageField = cf.createQuotaActionFieldLabel();
        gbc.gridx = 1;
        gbc.gridy = 5;
        informationPanel.add(messageField, gbc);

		
		releaseStationLabel = cf.createQuotaActionLabel();
		releaseStationLabel.setText("Release Station");
        releaseStationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// The last row spans both columns and is anchored east, so "Release Station" lines up with
		// the right edge of the grid; being last, the changed anchor and gridwidth affect no other
		// row.
		gbc.anchor = GridBagConstraints.EAST;		
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 2;
		informationPanel.add(releaseStationLabel, gbc);


        // Buttons
        nextPurseButton = cf.createHeaderActionButton();
		nextPurseButton.setText("next purse");
        nextPurseButton.setLabelIcon(this.loadResource("bt_next.png"));
        nextPurseButton.getAccessibleContext().setAccessibleName("next purse");
        nextPurseButton.setActionCommand(NEXT_PURSE_COMMAND);
        nextPurseButton.addActionListener(this);

        signOutButton = cf.createHeaderActionButton();
		signOutButton.setText("sign out");
        signOutButton.setLabelIcon(this.loadResource("bt_exit.png"));
        signOutButton.getAccessibleContext().setAccessibleName("sign out");
        signOutButton.setActionCommand(SIGN_OUT_COMMAND);
        signOutButton.addActionListener(this);


        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 10));
		
        // The "Press Space" hint matches the Space handling in onKeyEvent and is only created when
        // the station shows keyboard shortcuts.
        if (ApplicationState.getInstance().getPayStation().isShowKeys()) {
            shortcutKey = cf.createInfoLabel();
            shortcutKey.setText("Press Space");
            shortcutKey.setFont(getFont().deriveFont(Font.PLAIN, 9f));
            buttonPanel.add(shortcutKey);
            buttonPanel.add(Box.createHorizontalStrut(SPACING));
        }
        buttonPanel.add(nextPurseButton);
        buttonPanel.add(Box.createHorizontalStrut(SPACING));
        buttonPanel.add(signOutButton);
				
				
        // Must wrap in an additional panel to retain gridbag settings and position.
        JPanel informationPositionPanel = new JPanel();
        informationPositionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        informationPositionPanel.setOpaque(false);
        informationPositionPanel.add(informationPanel);
        background.add(informationPositionPanel, BorderLayout.WEST);

        JPanel buttonPositionPanel = new JPanel();
        buttonPositionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 0));
        buttonPositionPanel.setOpaque(false);
        buttonPositionPanel.add(buttonPanel);

        // VerticalLayout stacks the information background above the right-aligned button row.
        JPanel holderPanel = new JPanel();
        holderPanel.setLayout(new VerticalLayout());
        holderPanel.setOpaque(false);
        holderPanel.add(background);
        holderPanel.add(buttonPositionPanel);

		// Right-aligns the whole view inside its parent, with a 10 pixel margin at the top and
		// right.
		setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 10));
		add(holderPanel);
    }


    /**
     * Sets up and populates the view.
     */
    @Override
    protected void refreshView(String eventId, Map<String, Object> parameters) {
        // Visibility is reset first, so the hideNextPurseButton parameter below can override the
        // default for this refresh only.
        resetVisibilityToDefaults();

        // Any non-empty value for the parameter hides the button and its hint; a missing or empty
        // value leaves the reset defaults in place.
        if (!StrUtil.isEmpty((String)parameters.get("hideNextPurseButton"))) {
            nextPurseButton.setVisible(false);

            if (shortcutKey != null) {
                shortcutKey.setVisible(false);
            }
        }

        populateDisplay();
    }
	
	
	// Customization of each mode is done here.
    private void resetVisibilityToDefaults() {
		
        // Default settings that may be overridden below.  This allows
        // settings that are common for each mode to live in just one location.

        // hide all optional lines
        showCreditField(false);

        // Credit was hidden just above as a default; updateCreditLabel shows it again later if the
        // purse has credit. Outside release mode the purse and balance rows are shown, and in
        // release mode only the "Release Station" line appears.
        if (!ApplicationState.getInstance().getPayStation().getPayStationMode().equals(StationModeType.ReleaseMode)) {
            showPurseField(true);
            showBalanceField(true);

            releaseStationLabel.setVisible(false);

	        // determine whether to show the next purse button
	        try {
	            // The button starts visible and is hidden below only when switching is pointless;
	            // if the checks throw, it stays visible and a warning is logged.
	            nextPurseButton.setVisible(true);

	            if (shortcutKey != null) {
	                shortcutKey.setVisible(true);
	            }

	            // count multiple methods
		        CardReaderToken cardToken = ApplicationState.getInstance().getCardReaderManager().getCardReaderToken(CardUseType.Payment);
		        // A payment card token counts as at most one method, so this value is always 0 or
		        // 1.
		        int cardTokenCount = (cardToken != null ? 1 : 0);

		        // count the available purses
		        ValviZoUserToken userToken = ApplicationState.getInstance().getSession().getValviZoUserToken();
		        int availablePurses = 0;
		        try {
		            // If there is no user token or the purse lookup throws, the count stays at 0,
		            // which hides the button below.
		            availablePurses = userToken.getPurseBalances().getAvailablePurseBalances().size();
		        } catch (Exception e) {
		            ;
		        }

		        // With three available purses the button stays visible; with one or none the right
		        // side is true and both the button and its hint are hidden.
		        if ((userToken == null && cardTokenCount <= 1) || availablePurses <= 1) {
		            nextPurseButton.setVisible(false);

		            if (shortcutKey != null) {
		                shortcutKey.setVisible(false);
		            }
		        }
	        } catch (Exception ex) {
	            log.warn("Error determining 'Next Purse' button availability: " + ex.getMessage());
	        }
	    } else {
            showPurseField(false);
            showBalanceField(false);
            showMessageField(false);

            releaseStationLabel.setVisible(true);

            nextPurseButton.setVisible(false);

            if (shortcutKey != null) {
                shortcutKey.setVisible(false);
            }
        }
		
		// If is Userless Payment mode, Hide Account ID and User Name
		if (ApplicationState.getInstance().getSession().isUserlessPayment() || !ApplicationState.getInstance().getSession().isLoggedIn()) {
			// Account ID and name rows are hidden for userless payment or when nobody is logged
			// in, and shown otherwise.
			showAccountIdField(false);
            showUserNameField(false);
		} 
		else {
            showAccountIdField(true);
			showUserNameField(true);
		}
		
		// Check if Pay point has override setting
        if (ApplicationState.getInstance().getPayPoint().isHideAccountID()) {
            // The pay point setting is applied last, so it hides the account ID even for a
            // logged-in user.
            showAccountIdField(false);
		}
		
    }

    // This section is responsible for showing/hiding the fields.

   
	private void showMessageField(boolean show) {
        // Each helper toggles a label together with its field, so a row appears or disappears as a
        // unit in the grid.
        messageField.setVisible(show);
        messageLabel.setVisible(show);
    }
	
    private void showAccountIdField(boolean show) {
        accountIdLabel.setVisible(show);
        acccountIdField.setVisible(show);
    }

    private void showUserNameField(boolean show) {
        nameField.setVisible(show);
        nameLabel.setVisible(show);
    }

    private void showPurseField(boolean show) {
        purseField.setVisible(show);
        purseLabel.setVisible(show);
    }

    private void showCreditField(boolean show) {
        creditLabel.setVisible(show);
        creditField.setVisible(show);
    }

    private void showBalanceField(boolean show) {
        balanceField.setVisible(show);
        balanceLabel.setVisible(show);
    }

    private void populateDisplay() {
        // Logged-in sessions are assumed to carry a user token with a user attached; otherwise
        // both fields read "N/A".
        StationSession session = ApplicationState.getInstance().getSession();

        // update name and account number
        if (session.isLoggedIn()) {
            ValviZoUserToken currentToken = session.getValviZoUserToken();
            acccountIdField.setText(currentToken.getValviZoUser().getAccountID());
            // First and last name are joined with a single space character.
            nameField.setText(currentToken.getValviZoUser().getFirstName() + ' ' + currentToken.getValviZoUser().getLastName());
        } else {
            acccountIdField.setText("N/A");
            nameField.setText("N/A");
        }
		
		// In release mode no purse data is loaded, since resetVisibilityToDefaults has already
		// hidden those rows.
		if (!ApplicationState.getInstance().getPayStation().getPayStationMode().equals(StationModeType.ReleaseMode)) {
			PurseBalance currentPurse = session.getSelectedPurseBalance();
			if (currentPurse == null) {
				// When no purse is selected yet, the session is asked to cycle to the next one; if
				// it still returns null, the view shows "No Purse Available" with zero balance and
				// credit.
				session.cycleNextPurse();
				currentPurse = session.getSelectedPurseBalance();
			}
        

			if (currentPurse == null) {
				purseField.setText("No Purse Available");
				this.setBalanceAndCreditDisplay(null);
				this.showMessageField(false);
			} else {
				this.populateBalanceDisplay(currentPurse);
			}
		}
    }

 

    private void populateBalanceDisplay(PurseBalance currentPurse) {
        // Cash pay methods show the card driver's value instead of purse figures; all other
        // methods take the balance and credit from the purse.
        StationSession session = ApplicationState.getInstance().getSession();

        // update balance
        if (currentPurse != null) {
            if (session.getCurrentPayMethodType().isBaseType(PayMethodType.CASH)) {
                CardReaderToken readerToken = ApplicationState.getInstance().getCardReaderManager().getCardReaderToken(CardUseType.Payment);
                // The driver's value is shown only when a payment card token with a non-escrow
                // driver exists; otherwise both balance and credit rows are hidden.
                if (readerToken != null && readerToken.getCardDriver() != null && !readerToken.getCardDriver().isEscrowMethod()) {
                    this.showBalanceField(true);
                    this.showCreditField(false);	// override; CoinOp mode does not show credit

                    // setBalanceDisplay relabels the rows and hides credit, but leaves the credit
                    // field text unchanged.
                    this.setBalanceDisplay(new Price(readerToken.getCardDriver().getValue()));
                } else {
                    // TODO: Unable to access coin op escrow?
                    this.showBalanceField(false);
                    this.showCreditField(false);
                }
                this.showMessageField(false);
            } else {
                this.setBalanceAndCreditDisplay(currentPurse);
            }
            // update purse name
            purseField.setText(currentPurse.getPurseName());

            // update purse message
            if (currentPurse.hasExternalSystemStatus()) {
                // We need to communicate problems with the third party
                // system to the user.
                if (currentPurse.getExternalSystemStatus().equals(ExternalSystemStatusType.AccountInvalid)) {
                    messageField.setText("No Account Found"); // TODO: value from resources?
                    this.showMessageField(true);
                } else if (currentPurse.getExternalSystemStatus().equals(ExternalSystemStatusType.SystemOffline)) {
                    messageField.setText("Payment System is Offline"); // TODO: value from resources?
                    this.showMessageField(true);
                } else {
                    this.showMessageField(false);
                }
            } else if (!StrUtil.isEmpty(currentPurse.getCustomUserMessage())) {
                messageField.setText(currentPurse.getCustomUserMessage());
                this.showMessageField(true);
            } else {
                this.showMessageField(false);
            }

        } else {
            purseField.setText("Purse Unavailable");
            this.setBalanceAndCreditDisplay(null);
            this.showMessageField(false);
        }
    }

    private void updateBalanceLabel() {
        // A non-null, non-empty balance label from the pay point replaces the default "Balance"
        // text.
        String balanceName = ApplicationState.getInstance().getPayPoint().getBalanceLabel();
        if (balanceName != null && !balanceName.isEmpty()) {
            this.balanceLabel.setText(balanceName);
        } else {
            this.balanceLabel.setText("Balance");   // TODO: resources
        }
    }

    /**
     * External pay methods label the row "Escrow Available" and show it when the purse balance is
     * above zero. Other methods label it "Overdraft Available" and show it when the credit limit
     * is above zero, so a limit of 5.00 shows it and 0 hides it. A null purse keeps the overdraft
     * label with the row hidden.
     */
    private void updateCreditLabel(PurseBalance purseBalance) {
        String creditName = "Overdraft Available"; // TODO: resource?
        String escrowName = "Escrow Available"; // TODO: resource?

        String displayName;
        if (purseBalance == null) {
            // use the default of overdraft -- this should only occur in Coin Op
            displayName = creditName;
        } else if (purseBalance.getPayMethod().isBaseType(PayMethodType.EXTERNAL)) {
            displayName = escrowName;
        } else {
            displayName = creditName;
        }

        this.creditLabel.setText(displayName);

        //  show the credit line if there is credit
        boolean showCreditLine = false;
        if (purseBalance != null) {
            if (purseBalance.getPayMethod().isBaseType(PayMethodType.EXTERNAL)) {
                showCreditLine = (purseBalance.getBalance().greaterThan(Price.Zero));
            } else {
                showCreditLine = (purseBalance.getCreditLimit().greaterThan(Price.Zero));
            }
        }
        this.showCreditField(showCreditLine);
    }

    private void setBalanceAndCreditDisplay(PurseBalance purseBalance) {
        // Labels and credit-row visibility are updated before any text is set, so the row shown
        // always matches the purse passed in.
        FundFormatter fundFormatter = ApplicationState.getInstance().getFundFormatter();

        this.updateBalanceLabel();
        this.updateCreditLabel(purseBalance);

        // A null purse writes the formatted zero price into both fields.
        if (purseBalance == null) {
            // showing zero values for unknown purse
            this.balanceField.setText(fundFormatter.formatForDisplay(Price.Zero));
            this.creditField.setText(fundFormatter.formatForDisplay(Price.Zero));
        } else if (purseBalance.getPayMethod().isBaseType(PayMethodType.EXTERNAL)) {
            // external systems do not break balance and credit amouts apart in the same way
            if (!purseBalance.hasCreditBreakdownList()) {
                // For external methods the two fields are swapped: the balance field shows the
                // credit limit, "---", or a tender breakdown, and the credit field shows the
                // balance.
                if (purseBalance.isPayMethodCapableOfBalanceReturn()) {
                    this.balanceField.setText(fundFormatter.formatForDisplay(purseBalance.getCreditLimit()));
                } else {
                    // balance return is not available, show a placeholder
                    this.balanceField.setText("---");   // TODO: localized resource
                }
            } else {
                // we have some sort of tender breakdown provided by the payment system -- fill the balance
                // field with the list of credit tenders and their limits
                StringBuilder display = new StringBuilder();

                for (CreditBreakdownEntry tender : purseBalance.getCreditBreakdownList()) {
                    String name = tender.getTenderName();
                    Price amount = tender.getLimit();

                    // The separator check relies on the buffer being empty before the first
                    // tender, which is why the html wrapper is only added after the loop.
                    if (display.length() > 0) {
                        display.append("<br>");
                    }
                    display.append(name).append(": ").append(fundFormatter.formatForDisplay(amount));
                }

                // The wrapper lets the label render its br breaks; two tenders "Meal" and "Cash"
                // become html, then "Meal: " plus its formatted limit, a br, "Cash: " plus its
                // formatted limit, then the closing tag.
                display.insert(0, "<html>");
                display.append("</html>");

                this.balanceField.setText(display.toString());
            }

            // populate credit with balance
            this.creditField.setText(fundFormatter.formatForDisplay(purseBalance.getBalance()));

        } else {
            // Other methods show the balance, and in the credit field the credit limit remaining
            // rather than the full limit.
            this.balanceField.setText(fundFormatter.formatForDisplay(purseBalance.getBalance()));
            this.creditField.setText(fundFormatter.formatForDisplay(purseBalance.getCreditLimitRemaining()));
        }

        // Logged only when a purse was given; the credit part is added only when the credit field
        // text is non-empty.
        if (log.isDebugEnabled()) {
            if (purseBalance != null) {
                log.debug("Updating balance display: balance=" + balanceField.getText().trim()
                    + (!creditField.getText().isEmpty() ? ", credit=" + creditField.getText() : ""));
            }
        }
    }

    private void setBalanceDisplay(Price balanceDisplay) {
        // Passing null to updateCreditLabel sets the overdraft label and hides the credit row, so
        // only the balance is shown.
        FundFormatter fundFormatter = ApplicationState.getInstance().getFundFormatter();

        this.updateBalanceLabel();
        this.updateCreditLabel(null);

        this.balanceField.setText(fundFormatter.formatForDisplay(balanceDisplay));
    }

    /* (non-Javadoc)
     * @see com.valvizo.station.framework.UIViewSupport#onKeyEvent(java.awt.event.KeyEvent)
     */
    @Override
    public boolean onKeyEvent(KeyEvent e) {
        // Space on key press clicks the next purse button, which goes through actionPerformed like
        // a mouse click, and the event is reported as handled; every other key goes to the
        // superclass.
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                nextPurseButton.doClick();
                return true;
            }
        }

        return super.onKeyEvent(e);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        log.debug("action: " + e.getActionCommand());

        if (e.getActionCommand().equals(NEXT_PURSE_COMMAND)) {
            this.submit(NEXT_PURSE_COMMAND);
        } else if (e.getActionCommand().equals(SIGN_OUT_COMMAND)) {
            // When adding funds is enabled and a non-escrow payment driver holds more than 0.01,
            // sign out becomes "AddFundSelected". A value of 0.50 goes to add funds, while 0.01 or
            // nothing signs out.
            if(ApplicationState.getInstance().getPayStation().isAddFundToAccount()){
            	CardReaderToken readerToken = ApplicationState.getInstance().getCardReaderManager().getCardReaderToken(CardUseType.Payment);
	            if (readerToken != null && readerToken.getCardDriver() != null && !readerToken.getCardDriver().isEscrowMethod()) {
            		Price coinOpAmount = new Price(readerToken.getCardDriver().getValue());
            		if(coinOpAmount.greaterThan(new Price(0.01))) submit("AddFundSelected");
            		else submit("SignOut");
            	}else submit("SignOut");
            } else {
	            this.submit(SIGN_OUT_COMMAND);
            }
        }
    }

	/**
	 * Returns null instead of failing, so that a missing image does
	 * not interrupt the window flow.
	 */
	private ImageIcon loadResource(String resourceName) {
		try {
			// The name is looked up through the thread's context class loader, so the image is
			// found by its classpath path.
			URL imageResource = Thread.currentThread().getContextClassLoader().getResource(resourceName);
			if (imageResource == null) {
				return null;
			}

			return new ImageIcon(imageResource);
		} catch (Throwable throwable) {
			// Any Throwable is logged and swallowed, so the button simply gets a null icon.
			log.error("Unable to load the resource " + resourceName);
		}

		return null;
	}

}
