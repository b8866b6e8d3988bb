/*
 * Shows help pages from the application's HelpContents one at a time, with previous, next and back
 * controls. refreshView starts again at page 0 each time. refreshHelpView renders the current page
 * and sets which navigation buttons are enabled, while nextHelpPage and prevHelpPage only move the
 * index and re-render. Taps and the keys handled in onKeyEvent meet in actionPerformed, because
 * keys work by clicking the matching button; Back submits "ResetStation".
 */
package com.valvizo.station.views;

import com.valvizo.station.ApplicationState;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.help.HelpContents;
import com.valvizo.station.components.help.pages.BaseHelpPage;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.ui.imaging.ImageUtils;
import com.valvizo.ui.layout.VerticalLayout;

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

public class HelpView extends UIViewSupport implements ActionListener, Serializable
{
    private static final long serialVersionUID = 8901058695730696498L;
    private final static Logger log = LoggerFactory.getLogger( HelpView.class );

    private JPanel helpPanel; //the main panel for help text
    private JLabel helpLabel; //the "controls" of the panel
    private JTextPane helpArea;
    private JStationButton prevHelpButton;
    private JStationButton nextHelpButton;
    private JStationButton backButton;

    private static final String BACK_COMMAND = "Back";
    private static final String PREV_HELP_COMMAND = "PrevHelp";
    private static final String NEXT_HELP_COMMAND = "NextHelp";

    /**
     * Zero-based page index; nextHelpPage and prevHelpPage change it with no bounds check, and
     * refreshHelpView disables the button that would move it outside 0 to getNumPages()-1.
     */
    private int currentHelpPage = 0;

	@Override
	protected void constructView()
	{
	    ComponentFactory cf = new ComponentFactory();
		//the help area
		helpLabel = cf.createPaddedInfoLabel();
		helpArea = cf.createInfoTextPane();
		//force html display
		helpArea.setContentType("text/html");
		helpArea.setPreferredSize(new Dimension(700, 350));
		helpArea.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

		helpPanel = new JPanel();
		helpPanel.setBorder(BorderFactory.createEmptyBorder(0, 100, 0, 100));
		helpPanel.setOpaque(false);
		helpPanel.setLayout(new VerticalLayout(5));
		helpPanel.add(helpLabel);
		helpPanel.add(helpArea);

		//make the prev/next and back button
		backButton = cf.createActionButton();
		backButton.setText("back");
		// loadResource gives null when the image cannot be found, and that null is passed on as
		// the icon.
		backButton.setLabelIcon( loadResource( "bt_back.png" ) );
		backButton.setActionCommand(BACK_COMMAND);
        // With key hints on, the accessible name tells the user which physical key does the
        // action; the prev and next buttons follow the same pattern.
        if(ApplicationState.getInstance().getPayStation().isShowKeys())
            backButton.getAccessibleContext().setAccessibleName("Press Escape to go back a screen");
        else
            backButton.getAccessibleContext().setAccessibleName("Back");

		backButton.addActionListener(this);

		prevHelpButton = cf.createActionButton();
		prevHelpButton.setText("prev");
		prevHelpButton.setLabelIcon( loadResource( "bt_back.png" ) );
		prevHelpButton.setActionCommand(PREV_HELP_COMMAND);
        if(ApplicationState.getInstance().getPayStation().isShowKeys())
            prevHelpButton.getAccessibleContext().setAccessibleName("Press Left arrow to go to previous page of help");
        else
            prevHelpButton.getAccessibleContext().setAccessibleName("Go to previous page of help");

		prevHelpButton.addActionListener(this);

		nextHelpButton = cf.createActionButton();
		nextHelpButton.setText("next");
		nextHelpButton.setLabelIcon( loadResource( "bt_next.png" ) );
		nextHelpButton.setActionCommand(NEXT_HELP_COMMAND);
        if(ApplicationState.getInstance().getPayStation().isShowKeys())
            nextHelpButton.getAccessibleContext().setAccessibleName("Press Right arrow to go to next page of help");
        else
            nextHelpButton.getAccessibleContext().setAccessibleName("Go to next page of help");

		nextHelpButton.addActionListener(this);

		//put together the helpnav
		JPanel helpNavigationPanel = new JPanel();
		helpNavigationPanel.setOpaque(false);
		helpNavigationPanel.setLayout(new BorderLayout());
		helpNavigationPanel.add(prevHelpButton, BorderLayout.WEST);
		helpNavigationPanel.add(nextHelpButton, BorderLayout.EAST);

		//put it all together
		JPanel navigationPanel = new JPanel();
		navigationPanel.setOpaque(false);
		navigationPanel.setLayout(new BorderLayout());
		navigationPanel.add(backButton, BorderLayout.WEST);
		navigationPanel.add(helpNavigationPanel, BorderLayout.EAST);
		navigationPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		setLayout(new BorderLayout());
		this.add(helpPanel, BorderLayout.CENTER);
		this.add(navigationPanel, BorderLayout.SOUTH);
	}

	@Override
	protected void refreshView(String eventId, Map<String, Object> parameters)
	{
		currentHelpPage = 0;
		refreshHelpView();
	}

    protected void setHelpPage(BaseHelpPage helpPage)
    {
		ComponentFactory cf = new ComponentFactory();
    	// The page HTML is wrapped in a font tag with the branding's font name, its info text
    	// colour converted to hex, and one size step larger, so pages take the station's styling
    	// without carrying their own.
    	String fontFace = cf.getBranding().getFontName();
		StringBuilder helpContent = new StringBuilder();
		helpContent.append("<font face=\"").append(fontFace)
			.append("\" color=\"")
			.append(ImageUtils.Color2Hex(cf.getBranding().getInfoTextColor()))
			.append( "\" size='+1'>").append(helpPage.getContent()).append("</font>");
		// Because constructView set the content type to text/html, this string is parsed as HTML
		// and replaces the previous page.
		helpArea.setText(helpContent.toString());
		helpLabel.setText(helpPage.getTitle());

		//explicitly tell it to repaint
		helpArea.repaint();
		helpLabel.repaint();
    }

    private void refreshHelpView()
    {
        HelpContents helpContents = ApplicationState.getInstance().getHelpContents();
        setHelpPage(helpContents.getPage(currentHelpPage));
        // Key hint prefixes are applied again on every refresh.
        if(ApplicationState.getInstance().getPayStation().isShowKeys() )
        {
        	backButton.setDisplayNamePrefix("Press B or ESC");
        	prevHelpButton.setDisplayNamePrefix("Press Left Arrow");
        	nextHelpButton.setDisplayNamePrefix("Press Right Arrow");
        }
		// Prev is disabled only on the first page and next only on the last. With 3 pages, index 0
		// enables only next, index 1 enables both and index 2 enables only prev; with a single
		// page both are disabled.
		if( currentHelpPage != 0 )
		{
			prevHelpButton.setEnabled(true);
		}
		else
		{
			prevHelpButton.setEnabled(false);
		}
		if( currentHelpPage == helpContents.getNumPages() - 1 )
		{
			nextHelpButton.setEnabled(false);
		}
		else
		{
			nextHelpButton.setEnabled(true);
		}

    }

    private void nextHelpPage()
    {
        ++currentHelpPage;
        refreshHelpView();
    }

    private void prevHelpPage()
    {
        --currentHelpPage;
        refreshHelpView();
    }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		log.debug("action: " + e.getActionCommand());
        // The page changes only through these commands, whether they come from taps or from
        // onKeyEvent clicking the buttons.
        if(e.getActionCommand().equals(NEXT_HELP_COMMAND))
            nextHelpPage();
        else if(e.getActionCommand().equals(PREV_HELP_COMMAND))
            prevHelpPage();
		else if(e.getActionCommand().equals(BACK_COMMAND ))
			submit( "ResetStation" );
	}
    
    @Override
    public boolean onKeyEvent(final KeyEvent e) 
    {
        // B or Escape, Left and Right go through doClick, so keys reach the same actionPerformed
        // handling as taps; any other key returns false and is not consumed here.
        if ((e.getID() == KeyEvent.KEY_PRESSED) && !e.isAltDown() && !e.isControlDown())
        {
        	if(e.getKeyCode() == KeyEvent.VK_B || e.getKeyCode() == KeyEvent.VK_ESCAPE )
        	{
        		backButton.doClick();
        		return true;
        	}
        	else if( e.getKeyCode() == KeyEvent.VK_LEFT )
        	{
        		prevHelpButton.doClick();
        		return true;
        	}
        	else if( e.getKeyCode() == KeyEvent.VK_RIGHT )
        	{
        		nextHelpButton.doClick();
        		return true;
        	}
       }
    	
    	 return false;
    }

    private ImageIcon loadResource(String resourceName) {
        try
        {
            // Looks the image up by bare name on the thread's context class loader; a missing
            // resource returns null without logging, while any thrown error is logged and also
            // gives null.
            URL imageResource = Thread.currentThread().getContextClassLoader().getResource(resourceName);
            if(imageResource == null)
            	return null;            
            return new ImageIcon(imageResource);
        }
        catch(Throwable in)
        {
        	log.error("Unable to load the resource " + resourceName);
        	return null;
        }
    }

}
