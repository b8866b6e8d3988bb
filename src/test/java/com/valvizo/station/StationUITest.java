package com.valvizo.station;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import static com.valvizo.launcher.ControlCenterSignInTest.firstPage;
import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static com.valvizo.launcher.ControlCenterSignInTest.java;
import static com.valvizo.launcher.ControlCenterSignInTest.scratchDatabase;
import static com.valvizo.launcher.ControlCenterSignInTest.startGtx;

import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationTextArea;
import com.valvizo.station.components.RoundTextField;
import com.valvizo.station.framework.UIAction;
import com.valvizo.station.framework.UIActionContext;
import com.valvizo.station.framework.UIController;
import com.valvizo.station.framework.UIFrame;
import com.valvizo.station.framework.UIPanel;
import com.valvizo.station.framework.UIView;
import com.valvizo.station.framework.UIViewManager;
import com.valvizo.station.framework.config.UIConfig;
import com.valvizo.station.framework.config.UIConfigActionResult;
import com.valvizo.station.framework.config.UIConfigFramePanel;
import com.valvizo.station.framework.config.UIConfigTimer;
import com.valvizo.station.launcher.StationLauncher;
import com.valvizo.station.views.CardSwipeLoginView;
import com.valvizo.station.views.JobConfirmationView;
import com.valvizo.station.views.JobListingView;
import com.valvizo.station.views.MessagesView;
import com.valvizo.station.views.QuotaLoginView;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.StationTimerType;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The station's window as StationLauncher builds it: UIController reads META-INF/application.xml. */
class StationUITest {

    /** The station's settings in valvizo.cfg: it runs on the GTX's machine, in a window. */
    private static final String[] STATION = { "gtx.hostname=localhost", "station.hostname=localhost", "station.windowed=true",
        "sm7.encryption.key=stationtest" };
    private static final String HOME = System.getProperty("application.home");

    /** Action ids that the views, CardPollingThread and UIController submit. */
    private static final String[] SUBMITTED = { "AddFundSelected", "CardPinSelected", "CardReaderAuthenticationUpdate",
        "CardReaderUpdate", "DepartmentCodeSelected", "DiscardJobs", "Help", "JobPasswordEntered", "LaunchCardReaderTest",
        "LinkMobileUser", "ListJobs", "MobileReleaseCode", "NameSelected", "NextPurse", "Payment", "ProtectedJobSelected",
        "Reconfigure", "ReleaseModeOverride", "ReleaseModeOverrideSetup", "ResetStation", "SelectPrinter",
        "SelectedAirPrint", "SelectedJobs", "ShowAdmin", "SignIn", "SignOut", "StationAdmin" };

    @Test
    void everyIdTheStationLooksUpResolves() throws Exception {
        UIConfig config = UIController.getInstance().getConfig();
        assertTrue(config.isValid());
        for (String id : SUBMITTED) {
            assertNotNull(config.getActionConfig(id), id);
        }
        for (String id : config.getActionIds()) {
            assertTrue(UIAction.class.isAssignableFrom(config.resolveActionClass(id)), id);
            for (UIConfigActionResult result : config.getActionConfig(id).getResults()) {
                String type = result.getResultType();
                Set<String> targets = type.equals("chain") ? config.getActionIds() : config.getViewIds();
                assertTrue(Set.of("dispatch", "notify", "chain").contains(type)
                    && targets.contains(result.getResultTarget()), id + " -> " + result.getResultId());
            }
        }
        // ReconfigureAction sets the frequency of these three from the PayStation
        for (String id : List.of("RefreshJobData", "ResetStation", "ReconfigureStation")) {
            UIConfigTimer timer = config.getTimerConfig(id);
            assertNotNull(StationTimerType.findByKey(timer.getTimerType()), id);
            assertNotNull(config.getActionConfig(timer.getActionId()), id);
        }
        List<String> panels = new ArrayList<>();
        for (String frameId : config.getFrameIds()) {
            assertTrue(UIFrame.class.isAssignableFrom(config.getFrameConfig(frameId).resolveClass()));
            for (UIConfigFramePanel panel : config.getFrameConfig(frameId).getPanels()) {
                panels.add(panel.getPanelId());
                for (String viewId : panel.getViewIds()) {
                    assertTrue(UIView.class.isAssignableFrom(config.resolveViewClass(viewId)), viewId);
                }
            }
        }
        // MainFrame lays out exactly these panels
        assertEquals(List.of("TopLeft", "TopRight", "MainView"), panels);
    }

    /**
     * StationLauncher's steps with no GTX listening: the window opens and says the GTX is down.
     * (startService itself then stops on the pay station that Reconfigure could not load.)
     */
    @Test
    void windowOpensAndReportsAnUnreachableGtx(@TempDir Path home) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the station needs a display (Xvfb)");
        Files.writeString(home.resolve("valvizo.cfg"), String.join("\n", STATION) + "\ngtx.listener.port=" + freePort() + "\n");
        System.setProperty("application.home", home.toString());
        try {
            SystemProperties sysProps = SystemProperties.getInstance();
            sysProps.open();
            ApplicationState.forceNewInstance();
            ApplicationState.getInstance().setWindowed(sysProps.isStationWindowed());
            StationToGTXClientBean.createInstance(sysProps.getGTXHostname() + ':' + sysProps.getGTXListenerPort());
            UIController.getInstance().startup();
            EventQueue.invokeAndWait(() -> { });

            UIFrame frame = UIViewManager.getInstance().getDefaultFrame();
            assertTrue(frame instanceof MainFrame && frame.isShowing());
            assertTrue(shown() instanceof MessagesView);
            assertTrue(text(frame).contains(UIAction.GTX_DOWN_ERROR_MESSAGE), text(frame));
        } finally {
            UIController.getInstance().shutdown();
            UIFrame.clearRegisteredPanels();
        }
    }

    /**
     * With a GTX running and set up as an administrator would (StationGtxSetup), a user signs in at
     * the window with ID and password, sees her Quota balance and held job, pays for it, which
     * releases it and shows her new balance, and signs out; a wrong password gets the GTX's message.
     */
    @Test
    void userSignsInPaysForHerHeldJobAndSignsOut(@TempDir Path home) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the station needs a display (Xvfb)");
        String database = "valvizo_station_" + ProcessHandle.current().pid();
        int port = freePort();
        Process gtx = startGtx(home, database, port, STATION);
        StationLauncher station = null;
        try {
            firstPage(HttpClient.newHttpClient(), "http://127.0.0.1:" + port + "/action/InitialAction", gtx, home);
            Process setup = java(home, StationGtxSetup.class.getName());
            assertEquals(0, setup.waitFor(), Files.readString(home.resolve(StationGtxSetup.class.getName() + ".out")));
            station = startStation(home);
            UIFrame frame = UIViewManager.getInstance().getDefaultFrame();
            assertTrue(shown() instanceof QuotaLoginView, text(frame));

            // F4 pays without signing in only where the payment button shows: this station has no card reader
            press(frame, KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED);
            assertTrue(shown() instanceof QuotaLoginView && !ApplicationState.getInstance().getSession().isUserlessPayment(), text(frame));

            perform("SignIn", Map.of("username", "ann", "password", "wrong"));
            assertTrue(shown() instanceof QuotaLoginView && text(frame).contains("Invalid User ID / Password"), text(frame));

            perform("SignIn", Map.of("username", "ann", "password", "abc"));
            assertTrue(shown() instanceof JobListingView, text(frame));
            assertTrue(text(frame).contains("report.pdf") && text(frame).contains("$5.00"), text(frame));

            StationSession session = ApplicationState.getInstance().getSession();
            session.getPrintJobList().get(0).setSelected(true);
            perform("SelectedJobs", Map.of("discard", false));
            assertTrue(shown() instanceof JobConfirmationView && text(frame).contains("0.30"), text(frame));
            perform("Payment", Map.of());
            assertTrue(shown() instanceof MessagesView && text(frame).contains("1 job was released for printing to Laser"), text(frame));
            assertTrue(text(frame).contains("$4.70") && !text(frame).contains("$5.00"), "the account panel shows the new balance: " + text(frame));
            perform("SignOut", Map.of());
            assertTrue(shown() instanceof QuotaLoginView && !session.isLoggedIn(), text(frame));

            // the GTX charged her purse and no longer holds the job
            perform("SignIn", Map.of("username", "ann", "password", "abc"));
            assertTrue(text(frame).contains("$4.70") && text(frame).contains("0 Documents Available"), text(frame));

            // at a card swipe station B is typed into the Login ID like any letter, and Escape goes back, here to the start,
            // which clears what was typed
            ApplicationState.getInstance().getPayStation().setAuthType(PayStationAuthenticationType.cardSwipeAuth);
            perform("SignOut", Map.of());
            assertTrue(shown() instanceof CardSwipeLoginView, text(frame));
            RoundTextField loginId = find((Container) shown(), RoundTextField.class, null);
            press(frame, KeyEvent.VK_B, 'b');
            press(frame, KeyEvent.VK_O, 'o');
            assertEquals("bo", loginId.getEnteredText());
            press(frame, KeyEvent.VK_ESCAPE, (char) 27);
            assertTrue(shown() instanceof CardSwipeLoginView && loginId.getEnteredText().isEmpty(), loginId.getEnteredText());
        } finally {
            if (station != null) {
                station.stopService();
            }
            gtx.destroy();
            gtx.waitFor(30, TimeUnit.SECONDS);
            scratchDatabase(database, false);
        }
    }

    /** A station button pressed again before it is released (a second mouse button) gets its two releases and no made-up ones after them. */
    @Test
    void aButtonPressedAgainBeforeItsReleaseGetsNoReleasesAfterTheRealOnes() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the station's buttons need a display (Xvfb)");
        JStationButton button = new ComponentFactory().createActionButton();
        AtomicInteger releases = new AtomicInteger();
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                releases.incrementAndGet();
            }
        });
        EventQueue.invokeAndWait(() -> {
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_RELEASED }) {
                button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
        Thread.sleep(2000); // a left-over timeout thread would release it every 750 ms
        assertEquals(2, releases.get());
    }

    /** A station button held down longer than 750 ms gets its one made-up release on the event dispatch thread, as a real one comes. */
    @Test
    void aButtonHeldDownGetsItsMadeUpReleaseOnTheEventThread() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the station's buttons need a display (Xvfb)");
        ApplicationState.forceNewInstance();
        JStationButton button = new ComponentFactory().createActionButton();
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                onEventThread.add(EventQueue.isDispatchThread());
            }
        });
        EventQueue.invokeAndWait(() -> button.dispatchEvent(
            new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        Thread.sleep(2000); // the made-up release comes 750 ms after the press
        EventQueue.invokeAndWait(() -> { });
        assertEquals(List.of(true), onEventThread);
    }

    /** A full-screen (not windowed) station window hidden and then shown again through setFrameVisible shows again. */
    @Test
    void aFullScreenWindowHiddenAndShownAgainShows() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the station's window needs a display (Xvfb)");
        ApplicationState.forceNewInstance(); // not windowed, and no launcher for the window's closing to stop
        MainFrame frame = new MainFrame();
        for (String panelId : List.of("TopLeft", "TopRight", "MainView")) {
            frame.setupNewPanel(new UIPanel(panelId));
        }
        try {
            EventQueue.invokeAndWait(() -> {
                frame.setFrameVisible(true);
                frame.setFrameVisible(false);
                frame.setFrameVisible(true);
            });
            assertTrue(frame.isShowing());
        } finally {
            EventQueue.invokeAndWait(() -> {
                frame.getGraphicsConfiguration().getDevice().setFullScreenWindow(null);
                frame.dispose();
            });
        }
    }

    @AfterEach
    void restoreHome() {
        if (HOME == null) {
            System.clearProperty("application.home");
        } else {
            System.setProperty("application.home", HOME);
        }
    }

    private static StationLauncher startStation(Path home) throws Exception {
        System.setProperty("application.home", home.toString());
        SystemProperties.getInstance().open();
        StationLauncher station = new StationLauncher();
        station.startService();
        EventQueue.invokeAndWait(() -> { });
        return station;
    }

    /** Runs an action as a view submits it, then lets the window catch up. */
    private static void perform(String actionId, Map<String, Object> parameters) throws Exception {
        UIController.getInstance().perform(new UIActionContext(actionId, new HashMap<>(parameters)));
        EventQueue.invokeAndWait(() -> { });
    }

    /** A key pressed on the physical keyboard, as the window hands it to the view showing. */
    private static void press(UIFrame frame, int keyCode, char keyChar) throws Exception {
        EventQueue.invokeAndWait(() -> shown().onKeyEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, keyCode, keyChar)));
        EventQueue.invokeAndWait(() -> { });
    }

    /** The view showing in the main panel. */
    private static UIView shown() {
        return find(UIViewManager.getInstance().getDefaultFrame(), UIPanel.class, "MainView").getActiveView();
    }

    /** The text of every label and text component showing in the window. */
    private static String text(Container parent) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Component child : parent.getComponents()) {
            if (!child.isShowing()) {
                continue;
            }
            if (child instanceof JLabel) {
                text.append(((JLabel) child).getText()).append(' ');
            } else if (child instanceof JStationTextArea) {
                text.append(((JStationTextArea) child).getText()).append(' ');
            } else if (child instanceof JTextComponent) {
                Document document = ((JTextComponent) child).getDocument();
                text.append(document.getText(0, document.getLength())).append(' ');
            }
            if (child instanceof Container) {
                text.append(text((Container) child));
            }
        }
        return text.toString().replaceAll("\\s+", " ");
    }

    private static <T extends Component> T find(Container parent, Class<T> type, String panelId) {
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)
                && (panelId == null || panelId.equals(((UIPanel) child).getPanelId()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, panelId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
