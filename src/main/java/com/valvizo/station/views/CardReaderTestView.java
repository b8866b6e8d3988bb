/*
 * Hosts a card reader test utility inside the station screen and tears it down on leaving. Each
 * notification releases the station's card readers, then builds a CardReaderTest for the
 * configured reader type and settings, or a default one when the reader id matches no type, and
 * adds it under the info label. The back button closes and removes the utility and submits
 * "Reconfigure". onViewDeactivate performs the same cleanup if the utility is still present.
 */
package com.valvizo.station.views;

import com.valvizo.card.CardReaderTest;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.CardReaderType;
import com.valvizo.ui.layout.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReaderTestView extends UIViewSupport implements ActionListener, Serializable {

	private static final long serialVersionUID = -5611057755514722083L;
	private static final Logger log = LoggerFactory.getLogger(CardReaderTestView.class);
	/**
	 * Non-null only while a test utility is shown; both cleanup paths close it, remove it from the
	 * panel and set this back to null.
	 */
	private CardReaderTest cardReaderTest = null;
	private static final String BACK_ACTION = "back";

	private JPanel testUtilityPanel;
	private JPanel bottomPanel;
	private JStationButton backButton;
	
	protected void constructView() {
		ComponentFactory cf = new ComponentFactory();
		JStationLabel infoLabel = cf.createPaddedInfoLabel();
        infoLabel.setText("The Card Reader Test utility is currently active.");
                
        testUtilityPanel = new JPanel();
        testUtilityPanel.setOpaque(false);
        testUtilityPanel.setLayout(new VerticalLayout());
        testUtilityPanel.add(infoLabel);
		        
        backButton = cf.createActionButton();
    	backButton.setText("back");
    	backButton.setLabelIcon(loadResource("bt_back.png"));
    	backButton.setActionCommand(BACK_ACTION);
    	backButton.addActionListener(this);
        
      	bottomPanel = new JPanel();
      	bottomPanel.setLayout(new BorderLayout());
      	bottomPanel.setOpaque(false);
      	bottomPanel.add(backButton, BorderLayout.WEST);
      	bottomPanel.setBorder(
				BorderFactory.createEmptyBorder(20, 20, 20, 20));

      	
		this.setLayout(new BorderLayout());
		// The 45 px struts on both sides inset the centre panel from the screen edges.
		this.add(Box.createHorizontalStrut(45), BorderLayout.EAST);
		this.add(testUtilityPanel, BorderLayout.CENTER);
		this.add(Box.createHorizontalStrut(45), BorderLayout.WEST);
		this.add(bottomPanel, BorderLayout.SOUTH);
		
	}
		
	@Override
	public void onViewDeactivate(UIEvent event) {
		super.onViewDeactivate(event);
		// The null check skips cleanup when the back button has already closed the utility.
		if (cardReaderTest != null) {
			log.info("Closing Card Reader Test Utility");
			cardReaderTest.closeView();
			testUtilityPanel.remove(cardReaderTest);
			cardReaderTest = null;
		}
	}

	@Override
	public void onViewNotify(UIEvent event) {
		// Card readers are released before the test utility is created with the configured reader
		// type and settings.
		ApplicationState.getInstance().getCardReaderManager().releaseCardReaders();
		CardReaderType cardReaderType = CardReaderType.find(
			ApplicationState.getInstance().getPayStation().getCardReaderId());
		if (cardReaderType != null) {
			String cardReaderSettings =
				ApplicationState.getInstance().getPayStation().getCardReaderSettings();
			cardReaderTest = new CardReaderTest(cardReaderType, cardReaderSettings);
		} else {
			cardReaderTest = new CardReaderTest();
		}
		cardReaderTest.setVisible(true);
		// A new utility is added on each notification, so the matching removal in the cleanup
		// paths keeps the panel from collecting instances.
		testUtilityPanel.add(cardReaderTest);
	}

	private void reconfigureStation() {
		cardReaderTest = null;
		submit("Reconfigure");
	}
	
	public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals(BACK_ACTION)) {
		log.info("Closing Card Reader Test Utility");
			cardReaderTest.closeView();
			testUtilityPanel.remove(cardReaderTest);
			cardReaderTest = null;
			reconfigureStation();
	}}
	
	/**
	 * Looks the image up through the thread's context class loader; a missing resource or any
	 * error while loading gives null, and only the error case is logged, so the back button may
	 * show no icon.
	 */
	private ImageIcon loadResource(String resourceName) {
		try {
			URL imageResource =
				Thread.currentThread().getContextClassLoader().getResource(resourceName);
			if (imageResource == null) {
				return null;
			}
			return new ImageIcon(imageResource);
		} catch (Throwable throwable) {
			log.error("Unable to load the resource " + resourceName);
			return null;
		}
	}
}
