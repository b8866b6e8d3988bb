/*
 * Shows a branded HTML message screen with a back button and a "Pay and Print" button, then sends
 * the user on. refreshView reads the nextAction, displayTime, errorMessage and resultMessage
 * parameters. An error hides the pay button, and a displayTime starts a DisplayTimer thread that
 * submits nextAction after that many seconds, unless onViewDeactivate interrupts it first. Button
 * clicks and the B and Escape keys go through actionPerformed, which diverts to adding funds when
 * the payment card reader reports a value. The nextAction and displayTimer fields are shared
 * between the UI code and the timer thread.
 */
package com.valvizo.station.views;

import com.valvizo.extended.Price;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.CardReaderToken;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.CardUseType;
import com.valvizo.ui.imaging.ImageUtils;
import com.valvizo.ui.layout.VerticalLayout;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PayStation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.net.URL;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagesView extends UIViewSupport implements ActionListener, Serializable {

	private static final long serialVersionUID = -3695351368398396630L;
	private static final Logger log  = LoggerFactory.getLogger(MessagesView.class);
	
	
	private JPanel messagePanel;
	
	private JLabel messageLabel;
	private JTextPane messageArea;
	
	/**
	 * Action submitted by the confirm button and by the timer; refreshView sets it on every
	 * refresh.
	 */
	private String nextAction = "";
	/**
	 * Running countdown thread, or null; refreshView starts one only while this is null, and both
	 * the thread and onViewDeactivate set it back to null.
	 */
	private DisplayTimer displayTimer = null;
	
	private JStationButton backButton;
	private JStationButton payAndPrintButton;
	
	private static final String BACK_COMMAND = "Back";
	private static final String CONFIRM_COMMAND = "Confirm";
	

	@Override
	protected void constructView() {		
		
		ComponentFactory componentFactory = new ComponentFactory();
		
		messageLabel = componentFactory.createPaddedInfoLabel();
		messageLabel.setText("Messages"); 
		
		messageArea = componentFactory.createInfoTextPane();
		messageArea.setContentType("text/html");
		messageArea.setPreferredSize(new Dimension(700, 350));
		messageArea.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
										
		// Messages Panel
		messagePanel = new JPanel();
		messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 100, 0, 100));
		messagePanel.setOpaque(false);
		messagePanel.setLayout(new VerticalLayout(5));
		messagePanel.add(messageLabel);
		messagePanel.add(messageArea);
		
				
		backButton = componentFactory.createActionButton();
		backButton.setText("back");
		backButton.setLabelIcon(loadResource("bt_back.png"));
					
		payAndPrintButton = componentFactory.createActionButton();
		payAndPrintButton.setText("Pay and Print");
		
		// The Escape shortcut is announced to assistive technology only when the pay station is
		// set to show keys; with no pay station the plain name "Back" is used.
		if(ApplicationState.getInstance().getPayStation() != null && ApplicationState.getInstance().getPayStation().isShowKeys()) {
			backButton.getAccessibleContext().setAccessibleName("Press Escape to go back a screen");
		} else {
			backButton.getAccessibleContext().setAccessibleName("Back");
		}
		backButton.setActionCommand(BACK_COMMAND);
		backButton.addActionListener(this);

		payAndPrintButton.setActionCommand(CONFIRM_COMMAND);
		payAndPrintButton.addActionListener(this);

		if(ApplicationState.getInstance().getPayStation() != null && ApplicationState.getInstance().getPayStation().isShowKeys())
		{
			backButton.setDisplayNamePrefix("Press B or ESC");
		}

		// Navigation Panel
		JPanel navigationPanel = new JPanel();
		navigationPanel.setOpaque(false);
		navigationPanel.setLayout(new BorderLayout());
		navigationPanel.add(backButton, BorderLayout.WEST); // Left Justified
		navigationPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		navigationPanel.add(payAndPrintButton, BorderLayout.EAST); // Right Justified
		
		// Layout the main panel
		setLayout(new BorderLayout());
		add(messagePanel, BorderLayout.CENTER);
		add(navigationPanel, BorderLayout.SOUTH);		
	}
	
	@Override
	protected void refreshView(String eventId, Map<String, Object> parameters) {

		nextAction = (String)parameters.get("nextAction");
		// A missing nextAction falls back to "ResetStation", so the timer and the confirm button
		// always have an action to submit.
		if(nextAction == null) { nextAction = "ResetStation"; }
		
		String displayTime = (String)parameters.get("displayTime");
		// While a timer is already counting down, a second refresh with displayTime keeps the
		// first deadline. The value is in whole seconds, so "10" waits 10000 ms.
		if(displayTime != null && displayTimer == null) {
			displayTimer = new DisplayTimer(Integer.parseInt(displayTime));
			displayTimer.start();
		}
		
		// Display the message
		String errorMessage = (String)parameters.get("errorMessage");
		String resultMessage = (String)parameters.get("resultMessage");
		
		// The label is reset first because an earlier result message may have changed it to "Sign
		// Out".
		payAndPrintButton.setText("Pay and Print");
		if (!StrUtil.isEmpty(errorMessage)) {
			payAndPrintButton.setVisible(false);
		} else {
			payAndPrintButton.setVisible(true);
		}		
		if(errorMessage != null && !errorMessage.isEmpty()) {
			setMessageText("<p><strong>ERROR</strong></p>" + errorMessage);			
		} else if(resultMessage != null && !resultMessage.isEmpty()) {
			setMessageText(resultMessage);
			
			// Only the label changes; the button keeps CONFIRM_COMMAND and so still submits
			// nextAction.
			if (resultMessage.contains("released")){
				payAndPrintButton.setText("Sign Out");				
			}
		
		} else {
			setMessageText("NO MESSAGE");
		}
		messageArea.repaint();
	}
	
	@Override
	public void onViewDeactivate(UIEvent event) {
		super.onViewDeactivate(event);
		// Interrupting wakes the sleeping timer, which then returns without submitting, so leaving
		// the view cancels the pending automatic action.
		if(displayTimer != null) {
			displayTimer.interrupt();
			displayTimer = null;
		}
	}

	private class DisplayTimer extends Thread
	{
		final int displayTime;

		
		public DisplayTimer(int displayTime) {
			super("DisplayTimer");
			
			this.displayTime = displayTime;
		}
		
		@Override
		public void run() {
			try {
				sleep(displayTime * 1000);
				if(nextAction != null) {
					// The field is cleared before submit, so a refreshView reached during submit
					// sees no running timer and can start a new one.
					if(displayTimer == this) { displayTimer = null; }
					log.debug("Display timer submitting action " + nextAction);
					submit(nextAction);
				}
			} catch (InterruptedException e) {
				return;
			} finally {
				// This also runs on interrupt, but it clears the field only if it still refers to
				// this thread, so a newer timer is kept.
				if(displayTimer == this) { displayTimer = null; }
			}
		}
		
	}
	
	protected void setMessageText(String text)
	{
		ComponentFactory cf = new ComponentFactory();

		String fontFace = cf.getBranding().getFontName();
		// Wraps the text in a font tag that uses the branding font and the info text colour as
		// hex, enlarged with big; the HTML content type set in constructView renders it.
		text = "<font face=\"" + fontFace + "\" color=\"" + ImageUtils.Color2Hex(cf.getBranding().getInfoTextColor()) + "\"><big>" + text + "</big></font>";
		
		messageArea.setText(text);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		log.debug("action: " + e.getActionCommand());

		PayStation payStation = ApplicationState.getInstance().getPayStation();
		CardReaderToken readerToken = ApplicationState.getInstance().getCardReaderManager().getCardReaderToken(CardUseType.Payment);
		Price coinOpAmount = new Price(0);
		if(readerToken != null && readerToken.getCardDriver() != null) {
			coinOpAmount = new Price(readerToken.getCardDriver().getValue());
		}
		
		// When the station adds funds to accounts and the payment reader's card holds more than
		// 0.01, every button goes to AddFundSelected before the back or confirm choice is made;
		// with a card value of 2.00, even Back goes there.
		if(payStation.isAddFundToAccount() && coinOpAmount.greaterThan(new Price(0.01))) {
			submit("AddFundSelected");
		} else if(e.getActionCommand().equals(BACK_COMMAND)) {			
			submit("SignOut");
		} else if(nextAction != null) {
			submit(nextAction);
		}
	}

	/* (non-Javadoc)
	 * @see com.valvizo.station.framework.UIViewSupport#onKeyEvent(java.awt.event.KeyEvent)
	 */
	@Override
	public boolean onKeyEvent(KeyEvent e) {
		if( (e.getID() == KeyEvent.KEY_PRESSED) ) 
		{
			if((!e.isAltDown() && !e.isControlDown()))
			{
				// B or Escape without Alt or Ctrl clicks the back button, so the key takes the
				// same actionPerformed path; any other key is reported as not consumed.
				if((e.getKeyCode() == KeyEvent.VK_B) || (e.getKeyCode() == KeyEvent.VK_ESCAPE))
				{
					backButton.doClick();
					return true;
				}
			}
		}
		
		return false;
	}

	private ImageIcon loadResource(String resourceName) {
		
		try {			
			// Looks up the image on the thread's context class loader; a missing resource or any
			// failure gives null, and failures are logged.
			URL imageResource = Thread.currentThread().getContextClassLoader().getResource(resourceName);
			if (imageResource == null) {				
				return null;
			}
			return new ImageIcon(imageResource);		
			
		} catch (Throwable t) {
			log.error("Unable to load the resource " + resourceName);
		}
		return null;
	}

}
