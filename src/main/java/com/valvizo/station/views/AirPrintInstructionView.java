/*
 * Shows a help page that explains how to send print jobs to the kiosk from an Apple mobile device,
 * with the step text on the left and three instruction images on the right. constructView builds
 * the text and image panels, then calls setupNavigationPanel, which installs the view's layout and
 * adds the back and next buttons. refreshView fills in the HTML text, including the station's
 * account ID in the Wi-Fi network name. Back, or the B and Escape keys, submits ResetStation,
 * while next records an AirPrint name selection in the session and submits NameSelected.
 */
package com.valvizo.station.views;

import com.valvizo.station.ApplicationState;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.SearchNameType;
import com.valvizo.ui.imaging.ImageUtils;
import com.valvizo.ui.layout.VerticalLayout;
import com.valvizo.value.NameSelection;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This view is responsible for providing information and setup for using AirPrint functionality.
 */

public class AirPrintInstructionView extends UIViewSupport implements ActionListener, Serializable {
	private static final long serialVersionUID = -2439507415055839871L;

	private static final Logger log = LoggerFactory.getLogger(AirPrintInstructionView.class);

    private JPanel helpPanel;
    private JLabel helpLabel;
    private JTextPane helpArea;

    private JPanel pictureHelpArea;

    private JStationButton backButton = null;
    private JStationButton nextButton = null;

    /**
     * setupNavigationPanel uses this shared factory to build the buttons, while constructView and
     * refreshView each create their own factory.
     */
    private final ComponentFactory componentFactory = new ComponentFactory();
    private final JPanel navigationPanel = new JPanel();

    /**
     * These commands are checked in actionPerformed; the next check uses endsWith, so any command
     * ending in "Next" matches.
     */
    private static final String BACK_COMMAND = "Back";
    private static final String NEXT_COMMAND = "Next";



    public AirPrintInstructionView() {

    }

    /**
     * This view's UI is created here.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void constructView() {
        ComponentFactory componentFactory = new ComponentFactory();

        new VerticalLayout(5);

        //
        // This is the upper portion of the help screen used for help with Printing
        //
        this.helpLabel = componentFactory.createPaddedInfoLabel();

        this.helpArea = componentFactory.createInfoTextPane();
        // The HTML content type lets refreshView use font tags and line breaks, and the preferred
        // size keeps the text column at 550 by 500 pixels.
        this.helpArea.setContentType("text/html");
        this.helpArea.setPreferredSize(new Dimension(550, 500));
        this.helpArea.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

        this.pictureHelpArea = new JPanel();
        this.pictureHelpArea.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
        this.pictureHelpArea.setOpaque(false);
        // The images stack vertically with 3-pixel gaps, in the order Wi-Fi settings, print
        // action, print options.
        this.pictureHelpArea.setLayout(new VerticalLayout(3));

        // Each image is found by name on the classpath through the context class loader.
        ImageIcon img = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("iPhoneWiFi.png"));

        JLabel imgHolder = new JLabel(img);
        imgHolder.setOpaque(false);
        this.pictureHelpArea.add(imgHolder);

        img = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("PrintAction.png"));
        imgHolder = new JLabel(img);
        imgHolder.setOpaque(false);
        this.pictureHelpArea.add(imgHolder);

        img = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("PrintOptions.png"));
        imgHolder = new JLabel(img);
        imgHolder.setOpaque(false);
        this.pictureHelpArea.add(imgHolder);


        JPanel helpAreaAndImagePanel = componentFactory.createInfoPanel();
        helpAreaAndImagePanel.add(this.helpArea, BorderLayout.WEST);
        helpAreaAndImagePanel.add(this.pictureHelpArea, BorderLayout.EAST);

        this.helpPanel = new JPanel();
        // The 100-pixel side borders inset the label and the text-and-image panel from the edges
        // of the view.
        this.helpPanel.setBorder(BorderFactory.createEmptyBorder(0, 100, 0, 100));
        this.helpPanel.setOpaque(false);
        this.helpPanel.setLayout(new VerticalLayout(5));
        this.helpPanel.add(this.helpLabel);
        this.helpPanel.add(helpAreaAndImagePanel);

        JPanel helpNavigationPanel = new JPanel();
        helpNavigationPanel.setOpaque(false);
        helpNavigationPanel.setLayout(new BorderLayout());
        // This call has to come after helpPanel is built, because setupNavigationPanel adds
        // helpPanel to the center of the view.
        setupNavigationPanel();

        this.navigationPanel.add(helpNavigationPanel, BorderLayout.EAST);
    }

    /**
     * This is a convenience method to set up the view layout and the navigation panel.
     */
    private void setupNavigationPanel() {
        // A local panel, separate from the navigationPanel field, holds the buttons and is the one
        // placed at the bottom of the view.
        JPanel navigationPanel = new JPanel();

        navigationPanel.setOpaque(false);
        navigationPanel.setLayout(new BorderLayout());
        navigationPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));

        // The layout of the whole view is set here: the help panel goes in the center and the
        // button panel at the bottom.
        setLayout(new BorderLayout());
        add(this.helpPanel, BorderLayout.CENTER);
        add(navigationPanel, BorderLayout.SOUTH);

        // The GridBagLayout replaces the BorderLayout set just above, so the buttons sit side by
        // side by grid column, with back in column 0 and next in column 1.
        navigationPanel.setLayout(new GridBagLayout());
        navigationPanel.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 10, 5, 10);

        this.backButton = this.componentFactory.createActionButton();
        this.backButton.setText("back");
        this.backButton.setLabelIcon(loadResource("bt_back.png"));
        // The accessible names mention keys only when the station shows key hints; the null check
        // lets this run before a pay station is available.
        if ((ApplicationState.getInstance().getPayStation() != null)
                && ApplicationState.getInstance().getPayStation().isShowKeys()) {
            this.backButton.getAccessibleContext().setAccessibleName("Press left arrow to go to previous page");
        } else {
            this.backButton.getAccessibleContext().setAccessibleName("Go to previous page");
        }
        this.backButton.setActionCommand(BACK_COMMAND);
        this.backButton.addActionListener(this);
        this.backButton.setVisible(true);
        gbc.gridx = 0;
        gbc.gridy = 0;
        navigationPanel.add(this.backButton, gbc);

        this.nextButton = this.componentFactory.createActionButton();
        this.nextButton.setText("next");
        this.nextButton.setLabelIcon(loadResource("bt_next.png"));
        if ((ApplicationState.getInstance().getPayStation() != null)
                && ApplicationState.getInstance().getPayStation().isShowKeys()) {
            this.nextButton.getAccessibleContext().setAccessibleName("Press right arrow to go to next page");
        } else {
            this.nextButton.getAccessibleContext().setAccessibleName("Go to next page");
        }
        this.nextButton.setActionCommand(NEXT_COMMAND);
        this.nextButton.addActionListener(this);
        this.nextButton.setVisible(true);
        gbc.gridx = 1;
        gbc.gridy = 0;
        navigationPanel.add(this.nextButton, gbc);
    }

    /**
     * Fills in the AirPrint instructions for this station.
     */

    @Override
    protected void refreshView(final String eventId, final Map<String, Object> parameters) {

        // The text is rebuilt on every refresh, so a changed account ID or branding appears the
        // next time the view is refreshed.
        ComponentFactory cf = new ComponentFactory();

        String fontFace = cf.getBranding().getFontName();

        // 1st part of the page instructions.
        StringBuilder helpHtml = new StringBuilder();

        helpHtml.append("To send your print job to this kiosk, follow these steps:<br>");
        helpHtml.append("<br>");
        // The network name includes the account ID: for an ID of 42 it reads 'ValviZoAir@42'.
        helpHtml.append("1.   Connect to the WiFi network <strong>'ValviZoAir@").append(
                ApplicationState.getInstance().getPayStation().getAccountID())
                .append("'</strong> on your mobile device by tapping Settings > Wi-Fi.<br>");
        helpHtml.append("<br>");
        helpHtml.append("2.   Start the app that you want to print from and tap the print button from the apps action icon.<br>");
        helpHtml.append("<br>");
        helpHtml.append("3.   Selected the destination printer, configure print options and tap print.<br>");
        helpHtml.append("<br>");
        helpHtml.append("4.   Once all of your print jobs have been submitted, select the 'next >' button to release and pay for your job(s).<br>");
        helpHtml.append("<br>");
        helpHtml.append("NOTE:  Apple's AirPrint technology was introduced to iOS in version 4.2. It is supported by the iPad, iPhone (3GS or greater) and iPod Touch (3rd generation).");

        StringBuilder helpContent = new StringBuilder();
        // The text is wrapped in a font tag that uses the branding font, the info text color
        // converted to hex by ImageUtils.Color2Hex, and a size one step larger than normal.
        helpContent.append("<font face=\"").append(fontFace).append("\" color=\"")
                .append(ImageUtils.Color2Hex(cf.getBranding().getInfoTextColor())).append("\" size='+1'>")
                .append(helpHtml).append("</font>");

        this.helpArea.setText(helpContent.toString());
        this.helpLabel.setText("Print from your iPhone, iPad or iPod Touch through AirPrint");

        // now just make sure it gets refreshed
        this.helpArea.repaint();
        this.helpLabel.repaint();
        this.pictureHelpArea.repaint();

        // The prefix names the keys that onKeyEvent maps to the back button.
        if ((ApplicationState.getInstance().getPayStation().isShowKeys())) {
            this.backButton.setDisplayNamePrefix("Press B or ESC");
        }


    }

    @Override
    public void actionPerformed(ActionEvent e) {
        log.debug("action: " + e.getActionCommand());
        // The two checks are separate ifs rather than else-if, so each command is tested against
        // both of them.
        if (e.getActionCommand().equals(BACK_COMMAND)) {
            submit("ResetStation");
        }
        if (e.getActionCommand().endsWith(NEXT_COMMAND)) {
            // Next stores a name selection of type AirPrint, built from the AirPrint job user name
            // in application state and an empty third value.
            ApplicationState.getInstance().getSession()
                    .setNameSelection(new NameSelection(SearchNameType.AirPrint, ApplicationState.getInstance().getAirPrintJobUserName(), ""));
            submit("NameSelected");
        }

    }

    @Override
    public boolean onKeyEvent(KeyEvent e) {
        // Only B or Escape pressed without Alt or Control is handled, by clicking back and
        // returning true; every other event returns false, reporting it as not handled.
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            if (!e.isAltDown() && !e.isControlDown()) {
                if ((e.getKeyCode() == KeyEvent.VK_B) || (e.getKeyCode() == KeyEvent.VK_ESCAPE)) {
                    this.backButton.doClick();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as in the admin view: a missing resource gives null without logging, and any
     * Throwable is logged and also gives null.
     */
    private ImageIcon loadResource(String resourceName) {
        try {
            URL imageResource = Thread.currentThread().getContextClassLoader()
                    .getResource(resourceName);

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
