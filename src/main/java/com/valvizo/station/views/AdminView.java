/*
 * Shows the administrator's row of station commands and a back button, each tied through an action
 * command to actionPerformed. Three of the commands pass a named event to submit: Reconfigure,
 * LaunchCardReaderTest and ReleaseModeOverrideSetup. Exit stops the service through the
 * application launcher. Back shares the refresh command, so leaving this screen reconfigures the
 * station.
 */
package com.valvizo.station.views;

import com.valvizo.station.ApplicationState;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.ui.layout.HorizontalLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminView extends UIViewSupport implements ActionListener, Serializable {

	private static final long serialVersionUID = 7590755923095582105L;
	private static final Logger log = LoggerFactory.getLogger(AdminView.class);

    // commands
    private static final String CARDREADER_TEST_COMMAND = "CardReaderTest";
    /**
     * actionPerformed matches these strings with equals, so each button has to carry exactly one
     * of them.
     */
    private static final String RELEASE_MODE_OVERRIDE_COMMAND = "ReleaseModeOverride";
    private static final String EXIT_STATION_COMMAND = "ExitStation";
    private static final String REFRESH_STATION_COMMAND = "RefreshStation";

    private JPanel buttonPanel;

    private JPanel bottomPanel;

    private JStationButton exitStationButton;
    private JStationButton refreshStationButton;
    private JStationButton releaseModeOverrideButton;
    private JStationButton cardReaderTestButton;
    private JStationButton backButton;

    public AdminView() {
    }

    @Override
    protected void constructView() {
        ComponentFactory cf = new ComponentFactory();

        // <exit>
        this.exitStationButton = cf.createActionButton();
        this.exitStationButton.setText("Exit Station");
        this.exitStationButton.setActionCommand(EXIT_STATION_COMMAND);
        this.exitStationButton.addActionListener(this);
        // </exit>

        // <refresh>
        this.refreshStationButton = cf.createActionButton();
        this.refreshStationButton.setText("Refresh Station");
        this.refreshStationButton.setActionCommand(REFRESH_STATION_COMMAND);
        this.refreshStationButton.addActionListener(this);
        // </refresh>

        // <release-mode-override>
        this.releaseModeOverrideButton = cf.createActionButton();
        this.releaseModeOverrideButton.setText("Release Mode");
        this.releaseModeOverrideButton.setActionCommand(RELEASE_MODE_OVERRIDE_COMMAND);
        this.releaseModeOverrideButton.addActionListener(this);
        // </release-mode-override>

        // <cardreader-test>
        this.cardReaderTestButton = cf.createActionButton();
        this.cardReaderTestButton.setText("Test Reader");
        this.cardReaderTestButton.setActionCommand(CARDREADER_TEST_COMMAND);
        this.cardReaderTestButton.addActionListener(this);
        // </cardreader-test>

        this.buttonPanel = new JPanel();
        this.buttonPanel.setLayout(new HorizontalLayout());
        this.buttonPanel.setOpaque(false);
        this.buttonPanel.add(this.releaseModeOverrideButton);
        this.buttonPanel.add(Box.createHorizontalStrut(10));
        this.buttonPanel.add(this.cardReaderTestButton);
        this.buttonPanel.add(Box.createHorizontalStrut(10));
        this.buttonPanel.add(this.refreshStationButton);
        this.buttonPanel.add(Box.createHorizontalStrut(10));
        this.buttonPanel.add(this.exitStationButton);

        this.backButton = cf.createActionButton();
        this.backButton.setText("back");
        // loadResource returns null when the image is not on the classpath or cannot be loaded.
        this.backButton.setLabelIcon(loadResource("bt_back.png"));
        // Back reuses REFRESH_STATION_COMMAND, so it submits Reconfigure rather than a separate
        // back event.
        this.backButton.setActionCommand(REFRESH_STATION_COMMAND);
        this.backButton.addActionListener(this);

        this.bottomPanel = new JPanel();
        this.bottomPanel.setLayout(new BorderLayout());
        this.bottomPanel.setOpaque(false);
        this.bottomPanel.add(this.backButton, BorderLayout.WEST);

        setLayout(new BorderLayout());
        add(this.buttonPanel, BorderLayout.CENTER);
        add(this.bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Nothing is reset when the view is shown; the buttons are built once in constructView and
     * keep their state.
     */
    @Override
    public void onViewNotify(UIEvent event) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        log.debug("action: " + e.getActionCommand());
        // A command that matches none of the four branches has no effect.
        if (e.getActionCommand().equals(EXIT_STATION_COMMAND)) {
            // exit station!
            ApplicationState.getInstance().getLauncher().stopService();
        } else if (e.getActionCommand().equals(REFRESH_STATION_COMMAND)) {
            // refresh station!
            submit("Reconfigure");
        } else if (e.getActionCommand().equals(CARDREADER_TEST_COMMAND)) {
            submit("LaunchCardReaderTest");
        } else if (e.getActionCommand().equals(RELEASE_MODE_OVERRIDE_COMMAND)) {
            submit("ReleaseModeOverrideSetup");
        }
    }

    /**
     * Looks the image up through the current thread's context class loader. A missing resource
     * gives null without logging, while any Throwable raised during loading is logged and also
     * gives null, so callers never see an exception.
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
