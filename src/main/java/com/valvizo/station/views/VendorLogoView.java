/*
 * Builds the strip that shows the vendor logo and doubles as a hidden entry to the admin screens.
 * A mouse press within 50 pixels of the view's top-left corner goes to "ShowAdmin" in demo mode
 * and to "StationAdmin" otherwise. View notifications are ignored, and action events are only
 * logged.
 */
package com.valvizo.station.views;

import com.valvizo.station.ApplicationState;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.framework.UIController;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.ui.layout.HorizontalLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VendorLogoView extends UIViewSupport implements ActionListener, Serializable  
{

    private static final long serialVersionUID = 960691679024100948L;
    private static final Logger log = LoggerFactory.getLogger(VendorLogoView.class);

    @Override
    protected void constructView()
    {
        ComponentFactory cf = new ComponentFactory();
        setOpaque(false);

        JPanel logoPanel = cf.buildVendorLogoPanel();

        setLayout(new HorizontalLayout(0));
        setBorder(BorderFactory.createEmptyBorder(7, 10, 10, 10));
        add(logoPanel);
        // A press in the top-left corner opens the admin screens
        this.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Coordinates are relative to this view, border included, so a press at (30, 40)
                // opens admin and one at (60, 10) does not.
                if (e.getX() <= 50 && e.getY() <= 50) {
                    if (ApplicationState.getInstance().isDemoMode()) {
                        UIController.getInstance().perform("ShowAdmin");
                    } else {
                        UIController.getInstance().perform("StationAdmin");
                    }
                }
            }
        });
    }

    /**
     * Nothing on this view depends on notifications, so they are ignored.
     */
    @Override
    public void onViewNotify(UIEvent event)
    {
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // No component here has this as a listener within the shown code; events are only logged.
        log.debug("action: " + e.getActionCommand());
    }

}
