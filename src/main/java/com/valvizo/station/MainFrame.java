/*
 * Builds and manages the station's main window: a wallpaper background panel holding a transparent
 * top strip, into which panels registered by id are placed (top-left, top-right), with the main
 * view placed below. Showing the frame either opens a fixed 1024x768 window or goes full screen,
 * and records the resulting size in ApplicationState. Every resize recomputes the three panel
 * sizes and re-adds the background to the content pane, so all three panels must be registered
 * through setupNewPanel before the first resize. Wallpaper comes from the current branding, or a
 * default one, and is reloaded by rebuildDisplay. Closing disposes the frame, and the closed event
 * stops the launcher's service.
 */
package com.valvizo.station;

import com.valvizo.card.reader.CardReader;
import com.valvizo.station.framework.UIFrame;
import com.valvizo.station.framework.UIPanel;
import com.valvizo.value.PayStationBranding;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainFrame extends UIFrame implements ComponentListener, Serializable {

    private static final long serialVersionUID = 1174052194458563338L;

    private static final Logger log = LoggerFactory.getLogger(MainFrame.class);

    public static final String STATION_WINDOW_TITLE = "ValviZo Station";

    /**
     * Pixel height given to both top panels; the main view gets the frame height minus this plus
     * 40.
     */
    private static final int TOP_PANEL_HEIGHT = 160;

    /**
     * Holds all visible content; it is attached to the content pane only in setPanelSizes, on each
     * resize.
     */
    private final WallpaperPanel backgroundPanel = new WallpaperPanel();

    private final JPanel topPanel = new JPanel();

    /**
     * Each stays null until setupNewPanel receives a panel with the matching id.
     */
    private UIPanel topLeftPanel = null;
    private UIPanel topRightPanel = null;
    private UIPanel mainViewPanel = null;

    public MainFrame() {
        super(STATION_WINDOW_TITLE);
        // Kept hidden until setFrameVisible(true) picks windowed or full-screen display.
        setVisible(false);

        // Lets componentResized recompute the panel layout whenever the frame changes size.
        addComponentListener(this);

        buildForm();
    }

    private void buildForm() {

        // Set the System application Icon.
        URL iconURL = Thread.currentThread().getContextClassLoader().getResource("station.png");
        // If the icon resource is not on the class path, the frame keeps the platform's default
        // icon.
        if (iconURL != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(iconURL));
        }

        backgroundPanel.setLayout(new BorderLayout());

        topPanel.setLayout(new BorderLayout());
        // The strip is transparent so the wallpaper painted by the background panel shows through
        // it.
        topPanel.setOpaque(false);
        backgroundPanel.add(topPanel, BorderLayout.NORTH);

        setupWallpaper();
    }

    @Override
    public void setupNewPanel(UIPanel panel) {
        String panelId = panel.getPanelId();
        // Only the ids TopLeft, TopRight and MainView are placed; a panel with any other id is
        // ignored and never added. Each placed panel is made transparent so the wallpaper shows
        // behind it.
        switch (panelId) {
        case "TopLeft":
            topLeftPanel = panel;
            panel.setOpaque(false);
            topPanel.add(panel, BorderLayout.WEST);
            break;
        case "TopRight":
            topRightPanel = panel;
            panel.setOpaque(false);
            topPanel.add(panel, BorderLayout.EAST);
            break;
        case "MainView":
            mainViewPanel = panel;
            panel.setOpaque(false);
            backgroundPanel.add(panel, BorderLayout.SOUTH);
            break;
        default:
        }
    }

    @Override
    public void setFrameVisible(boolean visible) {
        if (visible) {
            showFullScreen();
        } else {
            setVisible(false);
        }
    }

    private void setPanelSizes() {
        Dimension frameSize = this.getSize();

        // The background is removed and added back below, so the content pane holds it once and
        // lays it out again with the new preferred size.
        if (this.getContentPane().getComponentCount() > 0) {
            getContentPane().remove(backgroundPanel);
        }

        backgroundPanel.setPreferredSize(frameSize);
        backgroundPanel.setMinimumSize(frameSize);

        // The top-left panel takes half the frame width; a 1024-pixel-wide frame gives it 512x160.
        Dimension size = new Dimension(frameSize.width / 2, TOP_PANEL_HEIGHT);
        topLeftPanel.setPreferredSize(size);
        topLeftPanel.setMinimumSize(size);
        topLeftPanel.validate();

        // The top-right width is the frame width minus the quota action background width plus 20;
        // for a 1024-pixel frame and a 300-pixel background that is 1024 - 320 = 704.
        size = new Dimension(frameSize.width - (PayStationBranding.QUOTA_ACTION_BACKGROUND_DIMENSIONS.width + 20),
                TOP_PANEL_HEIGHT);
        topRightPanel.setPreferredSize(size);
        topRightPanel.setMinimumSize(size);
        topRightPanel.validate();

        // The main view takes the full width and the height left after 200 pixels; a
        // 768-pixel-high frame gives 768 - 200 = 568.
        size = new Dimension(frameSize.width, frameSize.height - (TOP_PANEL_HEIGHT + 40));
        mainViewPanel.setPreferredSize(size);
        mainViewPanel.setMinimumSize(size);
        mainViewPanel.validate();

        this.getContentPane().add(backgroundPanel, BorderLayout.CENTER);
        validate();
    }

    private void showFullScreen() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();

        // Windowed mode uses a fixed 1024x768 frame at the screen origin and returns early,
        // skipping every full-screen step.
        if (ApplicationState.getInstance().isWindowed()) {
            setSize(new Dimension(1024, 768));
            setLocation(0, 0);
            setVisible(true);

            ApplicationState.getInstance().setWindowSize(getSize());
            return;
        }

        // Boolean.getBoolean is true only when the JVM system property of that name is set to
        // "true".
        if (Boolean.getBoolean("use.old.fullscreen.technique")) {
            // Maximize the window instead of using setFullScreenWindow(Window).
            this.setExtendedState(Frame.MAXIMIZED_BOTH);
            setVisible(true);

            // Use the Windows CardReader.dll to make ValviZo Station a
            // full screen Window.
            try {
                // If the native library cannot be linked, the error is logged and the window stays
                // merely maximized.
                CardReader.setWindowFullScreen(STATION_WINDOW_TITLE);

            } catch (UnsatisfiedLinkError E) {
                log.error("Failed to access CardReader.dll", E);
            }

        } else {

            // Remove the minimize/maximize/close window buttons on the Title
            // bar by making the main window "undecorated". A frame shown before and hidden since is
            // still displayable and undecorated already; setUndecorated would throw on it.
            if (!isDisplayable()) {
                this.setUndecorated(true);
            }

            if (getGraphicsConfiguration().getDevice().isFullScreenSupported()) {
                getGraphicsConfiguration().getDevice().setFullScreenWindow(this);

            } else {
                getGraphicsConfiguration().getDevice().setFullScreenWindow(this);
            }

            enableInputMethods(false);

            setVisible(true);

        }

        // The stored size lets componentResized tell a real size change from the one just
        // recorded.
        ApplicationState.getInstance().setWindowSize(getSize());
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Opened, activated and deactivated events are dropped and never passed to the superclass,
        // so listeners on this frame do not receive them.
        if ((e.getID() == WindowEvent.WINDOW_OPENED) || (e.getID() == WindowEvent.WINDOW_ACTIVATED)) {
            // Ignored.

        } else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // The closing event is passed on before dispose, which later produces the
            // WINDOW_CLOSED event handled below.
            super.processWindowEvent(e);
            dispose();

        } else if (e.getID() == WindowEvent.WINDOW_DEACTIVATED) {
            // Ignored.

        } else if (e.getID() == WindowEvent.WINDOW_CLOSED) {
            // The launcher may be absent; when present, its service is stopped before the closed
            // event is passed on.
            if (ApplicationState.getInstance().getLauncher() != null) {
                ApplicationState.getInstance().getLauncher().stopService();
            }
            super.processWindowEvent(e);

        } else {
            super.processWindowEvent(e);
        }
    }

    @Override
    protected void rebuildDisplay() {
        setupWallpaper();
        validate();
    }

    private void setupWallpaper() {
        PayStationBranding branding = ApplicationState.getInstance().getBranding();
        // Before branding has been loaded, a freshly constructed default branding supplies the
        // wallpaper settings.
        if (branding == null) {
            // Use default branding if not set yet.
            branding = new PayStationBranding();
        }
        if (branding.getWallpaperImage() != null) {
            try {
                // On a decoding error the exception is only logged and the previous wallpaper
                // image stays; an unrecognised format makes ImageIO return null, which clears the
                // image.
                backgroundPanel.setWallpaperImage(ImageIO.read(new ByteArrayInputStream(branding.getWallpaperImage())));
            } catch (Exception ex) {
                log.error("Unable to load Wallpaper Image: " + ex.getMessage(), ex);
            }
        } else {
            backgroundPanel.setWallpaperImage(null);
        }
        backgroundPanel.setWallpaperOption(branding.getWallpaperOption());
        backgroundPanel.setWallpaperStartColor(branding.getWallpaperStartColor());
        backgroundPanel.setWallpaperEndColor(branding.getWallpaperEndColor());
        backgroundPanel.repaint();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // The new size is logged and stored only when it differs from the recorded one, but the
        // panel sizes are recomputed on every resize event.
        if (!this.getSize().equals(ApplicationState.getInstance().getWindowSize())) {
            log.info("Changing window size to " + this.getSize().width + 'x' + this.getSize().height);
            ApplicationState.getInstance().setWindowSize(this.getSize());
        }
        setPanelSizes();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

}
