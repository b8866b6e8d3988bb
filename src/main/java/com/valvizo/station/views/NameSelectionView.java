/*
 * Shows a paged grid of name selection buttons built from the application's name list, with a
 * navigation panel of previous, next, back, help and an optional link mobile button. constructView
 * builds every panel once, and the names list then serves as a fixed pool of slots. Each
 * refreshView (driven by onViewNotify) re-measures the grid with checkLayout, fills the slots for
 * the current pageNo and sets the instruction text. Clicks and mapped key presses end in
 * actionPerformed, which either stores the chosen NameSelection in the session and submits an
 * event, or moves pageNo and refills the slots. On AirPrint stations slot 0 of the first page
 * holds an AirPrint entry, and the list indexes shift by one.
 */
package com.valvizo.station.views;

import com.valvizo.station.ApplicationState;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.components.JStationNameSelectionButton;
import com.valvizo.station.framework.UIAction;
import com.valvizo.station.framework.UIEvent;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.SearchNameType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;

/**
 * This view is the main screen for the Client, which lists all the Names
 * (Machine or Users).
 */
public class NameSelectionView extends UIViewSupport implements
        java.awt.event.ActionListener, java.io.Serializable
{
   private static final long serialVersionUID = -8512262884726820891L;
   private final static org.slf4j.Logger
                   log = org.slf4j.LoggerFactory.getLogger(NameSelectionView.class);

   /**
    * Starting grid size; checkLayout replaces rows and cols with the counts that fit once the
    * panel and buttons have real sizes.
    */
   private int rows = 4; // number of rows to display
   private int cols = 3; // number of columns to display
   /**
    * Zero-based page index. It is reset on each activation and changed only by the Next and Prev
    * commands.
    */
   private int pageNo = 0;
   /**
    * Pool of grid slots: slot i sits in row i/cols, column i%cols, and letter key a, b, c...
    * clicks slot 0, 1, 2... The pool grows to rows*cols, beyond the initial capacity of 10.
    */
   private final java.util.List<JStationNameSelectionButton> names = new java.util.ArrayList<>(10);
   private JStationButton nextPageButton = null; // next page of names button
   private JStationButton prevPageButton = null; // previous page of names button
   private JStationButton helpButton = null; // help button
   private JStationButton backButton; // go back view
   /**
    * Stays null when the station hides the link mobile option, so every later use checks for null.
    */
   private JStationButton linkMobileButton = null;
   private JStationLabel instructionLabel = null; // instruction label
   
   private final javax.swing.JPanel topPanel = new javax.swing.JPanel();
   private final javax.swing.JPanel namePanel = new javax.swing.JPanel();
   private final javax.swing.JPanel bottomPanel = new javax.swing.JPanel();
   /**
    * Not final because constructView swaps in the logo panel built by the component factory.
    */
   private javax.swing.JPanel logoPanel = new javax.swing.JPanel();
   private final javax.swing.JPanel navigationPanel = new javax.swing.JPanel();
   
   /**
    * Action command strings that actionPerformed compares against to tell the navigation buttons
    * apart.
    */
   private static final String NEXT_COMMAND = "Next";
   private static final String PREV_COMMAND = "Prev";
   private static final String HELP_COMMAND = "Help";
   private static final String BACK_COMMAND = "Back";
   
   private final ComponentFactory componentFactory = new ComponentFactory();
   

   // -- Layout Gap Settings --
   private static final int SCREEN_LEFT_MARGIN = 20; 
   /**
    * These spacings feed both the layout managers and the tile arithmetic in checkLayout, so the
    * grid size computed there only matches the screen while both use the same values.
    */
   private static final int SCREEN_RIGHT_MARGIN = 20; 
   private static final int SPACING_BETWEEN_ROWS = 10; 
   private static final int SPACING_BETWEEN_BUTTONS = 20; 
   
   /**
    * Loaded in constructView. Either may be null if the image is missing, and
    * refreshNameSelectionButtons then shows the entry without an icon.
    */
   private javax.swing.ImageIcon mobileIcon;
   private javax.swing.ImageIcon airPrintIcon;

   public NameSelectionView()
   {
      super();
   }

   /**
    * Load a resource as an ImageIcon
    * @param resourceName Name of the resource to load
    * @return ImageIcon (or null if not available)
    */
   private javax.swing.ImageIcon loadResource(String resourceName)
   {
      try
      {
         // The context class loader resolves the name against the classpath, so images can be
         // packaged with the application.
         ClassLoader cl = Thread.currentThread().getContextClassLoader();
         java.net.URL imageResource = cl.
           getResource(resourceName);
         // A missing image gives null instead of an exception, so callers must handle a null icon.
         if (imageResource == null)
         {
            return null;
         }
         return new javax.swing.ImageIcon(imageResource);
      }
      catch (Throwable t)
      {
         // Any failure, including errors and not just exceptions, is logged and treated the same
         // as a missing image.
         log.error("Unable to load the resource " + resourceName);
         return null;
      }
   }

   @Override
   protected void constructView()
   {
      // The icons are loaded before setupNavigationPanel because the link mobile button takes
      // mobileIcon when it is created.
      mobileIcon = loadResource("ValviZo-Mobile-32x32.png");
      airPrintIcon = loadResource("iphone-icon-26x50.png");
      // -- Navigation Panel --
      setupNavigationPanel();
      
      // -- Name Selection Panel --
      setupNameSelectionPanel();

      // -- instruction text --
      instructionLabel = componentFactory.createPaddedInfoLabel();
      // Kept hidden until refreshView has chosen the text for it.
      instructionLabel.setVisible(false);

      // -- bottom (logo + navigation) panel --
      bottomPanel.setLayout(new java.awt.BorderLayout());
      bottomPanel.setOpaque(false);

      // -- logo panel --
      logoPanel = componentFactory.buildCustomerLogoPanel();

      // The side margins match the outer border set at the end of this method.
      bottomPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10,SCREEN_LEFT_MARGIN, 10, SCREEN_RIGHT_MARGIN));
      // Logo on the left, navigation buttons on the right.
      bottomPanel.add(logoPanel, java.awt.BorderLayout.WEST);
      bottomPanel.add(navigationPanel, java.awt.BorderLayout.EAST);

      // -- top level panel --
      topPanel.setOpaque(false);
      // The instruction label is centred above the name grid, with a 10 pixel gap below it.
      final javax.swing.JPanel instructionPanel = new javax.swing.JPanel();
      instructionPanel.setOpaque(false);
      instructionPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER));
      instructionPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 10, 0));
      instructionPanel.add(instructionLabel);
      topPanel.setLayout(new java.awt.BorderLayout());
      topPanel.add(instructionPanel, java.awt.BorderLayout.NORTH);
      topPanel.add(namePanel, java.awt.BorderLayout.CENTER);
      topPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);

      // -- this panel --
      setBorder(javax.swing.BorderFactory.createEmptyBorder(5, SCREEN_LEFT_MARGIN,
                                                            5, SCREEN_RIGHT_MARGIN));
      // The whole view is one BorderLayout whose centre is topPanel.
      setLayout(new java.awt.BorderLayout());
      add(topPanel, java.awt.BorderLayout.CENTER);
      setOpaque(false);
   }

   /**
    * Set up the navigation button panel
    */
   private void setupNavigationPanel()
   {
      // Set up the navigation buttons
      // -- layout --
      navigationPanel.setLayout(new java.awt.GridBagLayout());
      navigationPanel.setOpaque(false);
      // One constraints object is reused for every button, so each add must set its own gridx and
      // gridy before the call. gridwidth is only changed for the last add.
      final java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
      gbc.insets = new java.awt.Insets(5, 10, 5, 10);
      // -- previous page button --
      prevPageButton = componentFactory.createActionButton();
      prevPageButton.setText("prev");
      prevPageButton.setLabelIcon(loadResource("bt_back.png"));
      // The accessible name only mentions the arrow key when the station shows key hints, and
      // onKeyEvent handles that same key.
      if (ApplicationState.getInstance().getPayStation() != null &&
              ApplicationState.getInstance().getPayStation().isShowKeys())
         prevPageButton.getAccessibleContext().
                        setAccessibleName("Press left arrow to go to previous page");
      else
         prevPageButton.getAccessibleContext().
                        setAccessibleName("Go to previous page");

      prevPageButton.setActionCommand(PREV_COMMAND);
      prevPageButton.addActionListener(this);
      prevPageButton.setVisible(true);
      
      // Grid layout: row 0 holds prev and next; row 1 holds link mobile and help, or help alone
      // spanning both columns.
      gbc.gridx=0;
      gbc.gridy=0;
      navigationPanel.add(prevPageButton,gbc);
      
      // -- next page button --
      nextPageButton = componentFactory.createActionButton();
      nextPageButton.setText("next");
      nextPageButton.setLabelIcon(loadResource("bt_next.png"));
      if (ApplicationState.getInstance().getPayStation() != null &&
              ApplicationState.getInstance().getPayStation().isShowKeys())
         nextPageButton.getAccessibleContext().
                        setAccessibleName("Press right arrow to go to next page");
      else
         nextPageButton.getAccessibleContext().
                        setAccessibleName("Go to next page");
      nextPageButton.setActionCommand(NEXT_COMMAND);
      nextPageButton.addActionListener(this);
      nextPageButton.setVisible(true);
      gbc.gridx=1;
      gbc.gridy=0;
      navigationPanel.add(nextPageButton,gbc);
      
      // -- back button --
      backButton = componentFactory.createActionButton();
      backButton.setText("back");
      backButton.setLabelIcon(loadResource("bt_back.png"));
      if (ApplicationState.getInstance().getPayStation() != null &&
              ApplicationState.getInstance().getPayStation().isShowKeys())
         backButton.getAccessibleContext().
                    setAccessibleName("Press Escape to go back a screen");
      else
         backButton.getAccessibleContext().
                    setAccessibleName("Back");
      // Its action command only refills the slots in actionPerformed, and
      // refreshNameSelectionButtons enables it only when the name list is null or empty.
      backButton.setActionCommand(BACK_COMMAND);
      backButton.addActionListener(this);

      // -- link mobile user etc.
      boolean showMobileButton = false;
       if (ApplicationState.getInstance().getPayStation() != null)
       {
         showMobileButton = !ApplicationState.getInstance().getPayStation().isLinkMobileHidden();
         
         if ((StationInitialViewType.UserNames.equals(ApplicationState.getInstance().getPayStation().getInitialView()) ||
                 StationInitialViewType.MachineNames.equals(ApplicationState.getInstance().getPayStation().getInitialView())) &&
                 PayStationAuthenticationType.noAuth.equals(ApplicationState.getInstance().getPayStation().getAuthType()) )
         {
            showMobileButton = false;
         }
       }
      if (showMobileButton)
      { 
         // Created only here. When it is not created the field stays null and the F3 key is
         // ignored.
         linkMobileButton = componentFactory.createActionButton();
         linkMobileButton.setText("Link Mobile");
         linkMobileButton.getAccessibleContext().
                 setAccessibleName("Link Mobile");
         linkMobileButton.setActionCommand("LinkMobileUser");
         linkMobileButton.setIconTextGap(3);
         // mobileIcon is already loaded at this point, but it may be null.
         linkMobileButton.setLabelIcon(mobileIcon);
         linkMobileButton.addActionListener(this);
         gbc.gridx=0;
         gbc.gridy=1;
         navigationPanel.add(linkMobileButton,gbc);
      } 
     
      // -- help button --
      helpButton = componentFactory.createActionButton();
      helpButton.setText("help");
      helpButton.setLabelIcon(loadResource("bt_help.png"));
      if (ApplicationState.getInstance().getPayStation() != null &&
              ApplicationState.getInstance().getPayStation().isShowKeys())
         helpButton.getAccessibleContext().
                    setAccessibleName("Press F1 to show help");
      else
         helpButton.getAccessibleContext().
                    setAccessibleName("Show help");
      helpButton.getAccessibleContext().
                 setAccessibleDescription("Learn how to use this station");
      helpButton.setActionCommand(HELP_COMMAND);
      helpButton.addActionListener(this);
      helpButton.setVisible(true);
      // Help takes the free cell next to the mobile button, or spans both columns of row 1 when
      // that button is absent.
      if (showMobileButton)
      {
         gbc.gridx=1;
         gbc.gridy=1;
      } else
      {
         gbc.gridx=0;
         gbc.gridy=1;
         gbc.gridwidth=2;
      }
      navigationPanel.add(helpButton,gbc);
   }

   /**
    * Set up the name selection button panel
    */
   private void setupNameSelectionPanel()
   {
      // Set up the name selection buttons
      // -- clear panel --
      namePanel.removeAll();
      
      // -- add airprint button if needed
      if (ApplicationState.getInstance().getPayStation() != null &&
         ApplicationState.getInstance().getPayStation().isAirPrintStation())
      {
         // On the first call names is empty, so this AirPrint button becomes slot 0.
         // refreshNameSelectionButtons writes the AirPrint entry into slot 0 on page 0 again.
         final JStationNameSelectionButton button = componentFactory.
                 createNameSelectionButton();
         final NameSelection nameSelection = new NameSelection(SearchNameType.AirPrint,
           "AirPrint\u2122 Capture", "");
         button.setNameSelection(nameSelection);
         button.addActionListener(this);
         button.setVisible(false);
         names.add(button);
      }
       
      // -- add buttons --
      for (int index = names.size(); index < rows * cols; index++) {
         final JStationNameSelectionButton button = componentFactory.
                 createNameSelectionButton();
         // Placeholder selection. The button stays hidden until a refresh gives it a real entry.
         final NameSelection nameSelection = new NameSelection(SearchNameType.Unknown, "", "");
         button.setNameSelection(nameSelection);
         button.addActionListener(this);
         button.setVisible(false);
         names.add(button);
      }

      // -- layout --
      namePanel.setLayout(new com.valvizo.ui.layout.VerticalLayout(SPACING_BETWEEN_ROWS));
      namePanel.setOpaque(false);

      // -- rows --
      for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
         // -- row panel
         final javax.swing.JPanel nameSelectionRowPanel = new javax.swing.JPanel();
         nameSelectionRowPanel.setOpaque(false);
         nameSelectionRowPanel.setLayout(new com.valvizo.ui.layout.HorizontalLayout(SPACING_BETWEEN_BUTTONS));
         for (int columnIndex = 0; columnIndex < cols; columnIndex++) {
            // Slot index is row times cols plus column. In a 3-column grid, row 2 column 1 is slot
            // 7, which the key h clicks.
            final JStationButton button = names.get(rowIndex * cols + columnIndex);
            nameSelectionRowPanel.add(button);
         }
         namePanel.add(nameSelectionRowPanel);
      }
   }

   @Override
   public void onViewActivate(UIEvent event)
   {
      // -- reset the page number --
      pageNo = 0;

      super.onViewActivate(event);
   }

   @Override
   protected void refreshView(String eventId, java.util.Map<String, Object> parameters)
   {
      // -- determine the dimension of the pane --
      checkLayout();
      
      // -- get the pay station --
      PayStation payStation = ApplicationState.getInstance().getPayStation();

      // -- get the session --
      ApplicationState.getInstance().getSession();

      // -- set the button names --
       if (payStation != null)
       {
         // Key hint prefixes are only set when the station shows keys. They match the keys handled
         // in onKeyEvent.
         if (payStation.isShowKeys()) {
            helpButton.setDisplayNamePrefix("Press F1");
            prevPageButton.setDisplayNamePrefix("Press Left Arrow");
            nextPageButton.setDisplayNamePrefix("Press Right Arrow");
            if (linkMobileButton != null) {
               linkMobileButton.setDisplayNamePrefix("Press F3");
            }
         }
      }

      // The slots are filled before the instruction text is chosen. The label is hidden while that
      // happens and shown again only when a pay station exists.
      refreshNameSelectionButtons();
      instructionLabel.setVisible(false);
      
      // -- set the instruction based on whether we have print jobs --
      final java.util.List<NameSelection> nameList = ApplicationState.getInstance().getNameList();

      if (payStation != null)
      {
         boolean hasAirPrint = false;
         if (payStation.isAirPrintStation())
         {
            // The AirPrint entry always counts as a selectable entry, so the no-jobs text is not
            // shown on an AirPrint station.
            hasAirPrint = true;
         }
         // For example, a non-AirPrint station with an empty or null name list shows the station's
         // no-jobs label, and one with entries shows the press-to-select text.
         if (hasAirPrint || ((nameList != null) && (!nameList.isEmpty())))
         {
            // getInitialView must return a non-null value here, since equals is called on it.
            if (payStation.getInitialView().equals(StationInitialViewType.MachineNames))
            {
               instructionLabel.setText(payStation.getPressActionDescription() + " Your Workstation Name to Select and Print Your Documents");
            } else
            {
               instructionLabel.setText(payStation.getPressActionDescription() + " Your User ID to Select and Print Your Documents");
            }
         } else
         {
            instructionLabel.setText(payStation.getNoJobsPendingLabel());
         }
         instructionLabel.setVisible(true);
      }
   }

   /**
    * Check the layout and determine if a change is needed
    */
   private void checkLayout()
   {
      // Before the first layout pass the panel and buttons have no size, so the current grid is
      // kept.
      if (namePanel.getWidth() == 0 ) return;
      if (names.isEmpty()) return;
      if (names.get(0).getWidth() == 0) return;
      
      int maxScreenWidth = namePanel.getWidth();
      int maxScreenHeight = namePanel.getHeight();
      // Slot 0 is taken as the size of every button.
      int buttonWidth = names.get(0).getWidth();
      int buttonHeight = names.get(0).getHeight();
      // For example, a 700x500 panel with 200x100 buttons gives tiles of 220x110, so 3 columns
      // (700/220) and 4 rows (500/110, remainder 60).
      int tileWidth = buttonWidth + SPACING_BETWEEN_BUTTONS;
      int tileHeight = buttonHeight + SPACING_BETWEEN_ROWS;
      int maxColumns = maxScreenWidth/tileWidth;
      int maxRows = maxScreenHeight/tileHeight;
      // The last row needs no trailing row gap, so a remainder taller than one button still fits a
      // row. A height of 545 leaves 105 after 4 tiles, giving 5 rows.
      if (maxScreenHeight%tileHeight > buttonHeight) maxRows++;
      
      // The panel is only rebuilt when the fitted grid differs, so repeated refreshes at the same
      // size leave it untouched.
      if (maxColumns != cols || maxRows != rows)
      {
         cols = maxColumns;
         rows = maxRows;
         setupNameSelectionPanel();
      }
   }

   /**
    * Refresh name selection buttons
    */
   private void refreshNameSelectionButtons()
   {
      // -- determine the start position --
      final int namesPerPage = rows * cols; // number of names per page

      // Hint letters are handed out in order, only to buttons that are actually shown.
      char keyName = 'A';
      // Pages are fixed blocks of rows*cols entries from the name list. Page 1 with a 4x3 grid
      // starts at entry 12, or entry 11 on an AirPrint station.
      int startPos = pageNo * namesPerPage;
      // On an AirPrint station the AirPrint button comes before list entry 0, so list indexes are
      // one behind slot indexes on every page.
      final int listOffset = (ApplicationState.getInstance().getPayStation() != null &&
        ApplicationState.getInstance().getPayStation().isAirPrintStation()) ? 1 : 0;
      // Only the first page shows the AirPrint entry. It takes slot 0, and startPos moves to 1 so
      // the loop below begins at list entry 0.
      if (ApplicationState.getInstance().getPayStation() != null &&
        ApplicationState.getInstance().getPayStation().isAirPrintStation() && startPos == 0)
		{
			final JStationNameSelectionButton button = names.get(startPos++);

			// With the icon, the wider gap and left offset make room for the image beside the
			// text. Without it the plain offset is used.
			if (airPrintIcon != null) 
			{
				button.setIconTextGap(12);
				button.setDisplayNameOffset(new java.awt.Point(-21,-1));
				button.setLabelIcon(airPrintIcon);
			}
			else
			{
				button.setDisplayNameOffset(new java.awt.Point(-1,-1));
				button.setLabelIcon(null);
			}
			final NameSelection nameSelection = new NameSelection(SearchNameType.AirPrint,
				"AirPrint\u2122 Capture", "");
			button.setNameSelection(nameSelection);
			// The AirPrint entry is always the first shown, so it gets hint letter A.
			if (ApplicationState.getInstance().getPayStation() != null &&
				ApplicationState.getInstance().getPayStation().isShowKeys())
			{
				button.setDisplayNamePrefix("Press " 
					+ Character.toString(keyName));
				button.getAccessibleContext().
					setAccessibleName("Press " 
					+ Character.toString(keyName)
					+ " for "
					+ nameSelection.getNameValue());
				keyName++;
			} else
			{
				button.getAccessibleContext().
					setAccessibleName(nameSelection.getNameValue());
			}
			button.setVisible(true);
		    
		}
      
      // -- get the name list --
      final java.util.List<NameSelection> nameList = ApplicationState.getInstance().getNameList();
      // Tracks user and guest names shown during this refresh, so duplicates are hidden within a
      // page only.
      java.util.List<String>shownUserNames = new java.util.ArrayList<>();

      // index runs over the absolute positions of this page, and index%namesPerPage maps them to
      // slots. On page 1 of a 12-slot AirPrint station, positions 12 to 23 fill slots 0 to 11 with
      // list entries 11 to 22.
      for (int index = startPos; index < (pageNo + 1) * namesPerPage; index++) {
         final JStationNameSelectionButton button = names.get(index % namesPerPage);

         // Positions past the end of the list, or any position when the list is null, leave the
         // slot hidden.
         if ((nameList != null) && (index - listOffset < nameList.size())) {
            final NameSelection nameSelection = nameList.get(index - listOffset);
            // An entry named unknown_user in any letter case is never shown. A user or guest name
            // already shown on this page is hidden too, which leaves an empty slot in the grid.
            if (nameSelection.getNameValue().toLowerCase().equals("unknown_user") ||
                   ((nameSelection.getNameType().equals(SearchNameType.UserName) ||
                            nameSelection.getNameType().equals(SearchNameType.GuestUser)) &&
                           shownUserNames.contains(nameSelection.getNameValue())))
            {
               button.setVisible(false);
            }
            else {
               // Only user and guest entries are recorded, so repeated machine or mobile names are
               // all shown.
               if (nameSelection.getNameType().equals(SearchNameType.UserName) ||
                        nameSelection.getNameType().equals(SearchNameType.GuestUser)) {
                  shownUserNames.add(nameSelection.getNameValue());
               }
               // Mobile user, mobile service and "ValviZo Cloud" entries get the mobile icon only
               // when that image loaded. Otherwise the plain label offset is used.
               if ((mobileIcon != null) && ((nameSelection.getNameType().equals(SearchNameType.MobileUser)) ||
                       "ValviZo Cloud".equals(nameSelection.getMachineValue()) ||
                       (nameSelection.getNameType().equals(SearchNameType.MobileService)))) {
                  button.setIconTextGap(10);
                  button.setDisplayNameOffset(new java.awt.Point(-16, -1));
                  button.setLabelIcon(mobileIcon);
               } else {
                  button.setDisplayNameOffset(new java.awt.Point(-1, -1));
                  button.setLabelIcon(null);
               }
               // The selection is stored on the button so that actionPerformed can read it back
               // when the button is clicked.
               button.setNameSelection(nameSelection);
               // A hint letter is only used up when the station shows keys.
               if (ApplicationState.getInstance().getPayStation() != null &&
                       ApplicationState.getInstance().getPayStation().isShowKeys()) {
                  button.setDisplayNamePrefix("Press " + Character.toString(keyName));
                  button.getAccessibleContext().
                          setAccessibleName("Press " + Character.toString(keyName)
                                  + " for "
                                  + nameSelection.getNameValue());
                  keyName++;
               } else {
                  button.getAccessibleContext().
                          setAccessibleName(nameSelection.getNameValue());
               }
               button.setVisible(true);
            }
         } else
         {
            button.setVisible(false);
         }
      }

      // -- determine whether to enable the previous page button --
      if (pageNo > 0)
      {
         prevPageButton.setEnabled(true);
      } else {
         prevPageButton.setEnabled(false);
      }

      // -- determine whether to enable the next page button --
      if ((nameList != null) &&
          (nameList.size() + listOffset > namesPerPage) &&
          (pageNo < ((nameList.size() + listOffset)/namesPerPage)))
      {
         nextPageButton.setEnabled(true);
      } else {
         nextPageButton.setEnabled(false);
      }

      // -- determine if the back button should be enabled --
      // If there are no pending jobs, enable the back button
      backButton.setEnabled(nameList == null || nameList.isEmpty());
      
       // Repeats the visibility rule from setupNavigationPanel, so a station whose settings change
       // after construction can hide or show an existing button. It cannot create a button that
       // was never built.
       if (ApplicationState.getInstance().getPayStation() != null)
       {
       if (!ApplicationState.getInstance().getPayStation().isLinkMobileHidden()) {
           if ((StationInitialViewType.UserNames.equals(ApplicationState.getInstance().getPayStation().getInitialView()) ||
                   StationInitialViewType.MachineNames.equals(ApplicationState.getInstance().getPayStation().getInitialView())) &&
                   PayStationAuthenticationType.noAuth.equals(ApplicationState.getInstance().getPayStation().getAuthType()) ) {
               if (linkMobileButton != null) {
                   linkMobileButton.setVisible(false);
               }
           } else {
               if (linkMobileButton != null) {
                   linkMobileButton.setVisible(true);
               }
           }
       }
       }

      // -- repaint --
      repaint();
   }

   @Override
   public boolean onKeyEvent(java.awt.event.KeyEvent e)
   {
      boolean handledEvent = false;

      // Only presses are acted on. Releases and typed events go straight to the parent handler.
      if (e.getID() == java.awt.event.KeyEvent.KEY_PRESSED)
      {
         if (e.getKeyCode() == java.awt.event.KeyEvent.VK_LEFT)
         {
            // -- simulate a click on the previous page button --
            prevPageButton.doClick();
            // The arrow keys go through doClick, which fires no action on a disabled button, so
            // the enable rules above also limit keyboard paging.
            handledEvent = true;
         } else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_RIGHT)
         {
            // -- simulate a click on the next page button --
            nextPageButton.doClick();
            handledEvent = true;
         } else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_F1)
         {
            // -- simulate a click on the help button --
            helpButton.doClick();
            handledEvent = true;
         } else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_F3 && linkMobileButton != null)
         {
            // -- simulate a click on the link mobile button --
            linkMobileButton.doClick();
            handledEvent = true;
         } else
         {
            // -- determine if they hit keyboard letter --
            char inputCharacter = e.getKeyChar();
            // Case is ignored, so a and A pick the same slot.
            if (Character.isLetter(inputCharacter)) {
               inputCharacter = Character.toLowerCase(inputCharacter);
               // -- map characters a-z to 0-25 --
               int buttonIndex = Character.getNumericValue(inputCharacter) -
                       Character.getNumericValue('a');

               // Letters beyond the current page size, and slots that are hidden, are ignored, so
               // the key falls through to the parent handler.
               if ((buttonIndex >= 0) && (buttonIndex < (rows * cols))) {
                  // we have a valid character -- simulate the click
                  final JStationButton button = names.get(buttonIndex);
                  if (button.isVisible()) 
                  {
                     button.doClick();
                     handledEvent = true;
                  }
               }
            }
         }
      }

      // -- if we have not already handled the event, call our parent --
      if (!handledEvent) handledEvent = super.onKeyEvent(e);

      // -- return whether we have handled the event --
      return (handledEvent);
   }

   @Override
   public void onViewNotify(UIEvent event)
   {
      // Only notifications raised by a UIAction trigger a refresh. Others are ignored.
      if (event.getActionContext().getAction() instanceof UIAction)
      {
         // The routine load event is not logged, so only other refresh triggers appear in the
         // debug log.
         if (!event.getEventId().equals("LoadNameSelectionView"))
         {
            log.debug("Refreshing NameSelectionView due to event " + event.getEventId());
         }

         // -- make sure we are enabled --
         if (!isEnabled())
         {
            // A view that was disabled is re-enabled so that its buttons respond after the
            // refresh.
            setEnabled(true);
         }

         // -- refresh --
         refreshView(event.getEventId(), event.getActionContext().getParameters());
      }
   }

   @Override
   public void actionPerformed(java.awt.event.ActionEvent e)
   {
      // -- get the command --
      String command = e.getActionCommand();
      log.debug("action: " + command);

      // -- handle the command --
      if (e.getSource() instanceof JStationNameSelectionButton)
      {
         final JStationNameSelectionButton button = (JStationNameSelectionButton)e.getSource();
         final NameSelection nameSelection = button.getNameSelection();
         ApplicationState.getInstance().getSession().setNameSelection(nameSelection);
         // The command string comes from the clicked name button. Name, mobile release code and
         // guest selections all submit the same MobileReleaseCode event, and unknown commands
         // submit nothing.
         switch (command)
         {
            case "NameSelected":
            case "MobileReleaseCode":
            case "GuestUserSelected":
               submit("MobileReleaseCode");
               break;
            // After submitting the AirPrint event, control falls into the default case, which only
            // breaks.
            case "SelectedAirPrint":
               submit("SelectedAirPrint");
            default:
               break;
         }
      } else if (command.equals(NEXT_COMMAND))
      {
         // No bounds check is made here. The page stays in range because Next and Prev are only
         // enabled when another page exists.
         pageNo++;

         // -- refresh the name selection buttons --
         refreshNameSelectionButtons();
      } else if (command.equals(PREV_COMMAND)) {
         // The Prev button is disabled on page 0, so pageNo does not go below zero through it.
         pageNo--;

         // -- refresh the name selection buttons --
         refreshNameSelectionButtons();
      } else if (command.equals(BACK_COMMAND))
      {
         // -- refresh the name selection buttons --
         refreshNameSelectionButtons();
      } else if (command.equals(HELP_COMMAND)) {
         // Help and link mobile are handed to the framework as submitted events. The link mobile
         // command only arrives when that button was created.
         submit("Help");
      } else if (command.equals("LinkMobileUser"))
      {
         submit("LinkMobileUser");
      }
   }
}
