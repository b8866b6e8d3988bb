package com.valvizo.station;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.valvizo.station.framework.UIAction;
import com.valvizo.station.framework.UIController;
import com.valvizo.station.framework.UIFrame;
import com.valvizo.station.framework.UIPanel;
import com.valvizo.station.framework.UIView;
import com.valvizo.station.framework.UIViewManager;
import com.valvizo.station.framework.config.UIConfig;
import com.valvizo.station.framework.config.UIConfigActionResult;
import com.valvizo.station.framework.config.UIConfigFramePanel;
import com.valvizo.station.framework.config.UIConfigTimer;
import com.valvizo.station.views.MessagesView;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.StationTimerType;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The station's window as StationLauncher builds it: UIController reads META-INF/application.xml. */
class StationUITest {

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

    /** StationLauncher's start with no GTX listening: the window opens and says the GTX is down. */
    @Test
    void windowOpensAndReportsAnUnreachableGtx(@TempDir Path home) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the station needs a display (Xvfb)");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(home.resolve("valvizo.cfg"), "gtx.hostname=localhost\nstation.hostname=localhost\n"
            + "gtx.listener.port=" + port + "\nstation.windowed=true\n");
        String oldHome = System.getProperty("application.home");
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
            UIPanel mainView = find(frame, UIPanel.class, "MainView");
            assertTrue(mainView.getActiveView() instanceof MessagesView);
            Document message = find((Container) mainView.getActiveView(), JTextPane.class, null).getDocument();
            String text = message.getText(0, message.getLength()).replaceAll("\\s+", " ");
            assertTrue(text.contains(UIAction.GTX_DOWN_ERROR_MESSAGE), text);
        } finally {
            UIController.getInstance().shutdown();
            UIFrame.clearRegisteredPanels();
            if (oldHome == null) {
                System.clearProperty("application.home");
            } else {
                System.setProperty("application.home", oldHome);
            }
        }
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
