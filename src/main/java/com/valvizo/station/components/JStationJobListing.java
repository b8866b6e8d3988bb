package com.valvizo.station.components;

import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobColumnData;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.components.printjobcolumns.BasePrintJobColumn;
import com.valvizo.station.components.printjobcolumns.PrintJobComparator;
import com.valvizo.station.framework.UIController;
import com.valvizo.station.framework.UIFrame;
import com.valvizo.station.framework.UIViewManager;
import com.valvizo.types.PrintJobColumnType;
import com.valvizo.types.StationModeType;
import com.valvizo.ui.layout.HorizontalLayout;
import com.valvizo.ui.layout.VerticalLayout;
import com.valvizo.value.PayStationBranding;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This panel allows the user to select the print jobs they would like to release
 * and calculate the resulting total price. The panel is divided into 
 * three areas: the jobs column header panel; the displays of the
 * print jobs; and a footer showing the number of documents and the
 * total of the selected print jobs.
 * 
 */
public class JStationJobListing extends JPanel implements ActionListener, Serializable {
	private static final long serialVersionUID = -7557550575299998127L;

	private static final Logger log = LoggerFactory.getLogger(JStationJobListing.class);

	/**
	 * Determines if this panel allows the user to select and deselect print 
	 * jobs. If false, the panel is used to view a selected list of print jobs.
	 */
	private final boolean jobsSelectable;
	
	/**
	 * The columns of print job data to display.
	 */
	private final PrintJobColumnData displayColumnData;
	
	/**
	 * The number of print jobs to display.
	 */
	private static final int DISPLAY_ROWS_1024x768 = 5;
	private int rows = DISPLAY_ROWS_1024x768;

	/**
	 * The x value of the left edge of the display.
	 */
	private static final int SCREEN_LEFT_MARGIN = 20;

	/**
	 * The distance between the right edge of the screen and the right edge of 
	 * the display.
	 */
	private static final int SCREEN_RIGHT_MARGIN = 20;

	/**
	 * The heights of the column header.
	 */
	public static final int HEADER_HEIGHT = 20;

	/**
	 * The heights of a print job row.
	 */
	public static final int ROW_HEIGHT = 42;

	/**
	 * The gap between rows within the print job display.
	 */
	public static final int SPACING_BETWEEN_ROWS = 2;

	/**
	 * The gap between columns within the print job display.
	 */
	public static final int SPACING_BETWEEN_COLUMNS = 5;

	/**
	 * The print jobs being processed by this panel. The order of the jobs may 
	 * differ from that in the store. Objects in this list will be editable.
	 */
	private final List<PrintJobExtended> printJobList = new ArrayList<>();
	
	/**
	 * The displays of print jobs to user.
	 */
	private final List<JStationJobDisplay> jobDisplayList = new ArrayList<>();

	/**
	 * The index of the page of print jobs the user is viewing.
	 */
	private int pageNo = 0;

	/**
	 * The index of the last page of print jobs.
	 */
	private int maxPage = 0;

	/**
	 * The total price of all currently selected print jobs.
	 */
	private Price totalPrice = new Price();

	//DISPLAY COMPONENTS
	private static final String NEXT_COMMAND = "Next";
	private static final String PREV_COMMAND = "Prev";
	public static final String JOB_SELECT_COMMAND = "JobSelect";
	
	private final Map<JStationLabel, BasePrintJobColumn> columnLabelToDisplayColumnMap = 
			new HashMap<>();
	
	private ActionListener parentListener = null;
	private final JPanel jobRowsPanel = new JPanel();
	private final JScrollPane jobRowsScrollPanel;
	private final JPanel paginationPanel = new JPanel();
	private JStationLabel numberOfDocumentsLabel;
	private JStationLabel totalCostLabel;
	private JStationLabel notificationLabel;
	private BasePrintJobColumn sortColumn = null;

	/**
	 * 0 - no sort
	 * 1 - descending
	 * 2 - ascending
	 */
	private int sortDirection = PrintJobComparator.SORT_DIRECTION_UNSET;

	private final ComponentFactory componentFactory = new ComponentFactory();

	/**
	 * Creates a new instance of this class.
	 * @param jobsSelectable Determines if this panel allows the user to select and deselect print 
	 * jobs. If false, the panel is used to view a selected list of print jobs.
	 * @param displayColumnData The columns of data to show for the print jobs and totals.
	 * @param parentListener The parent listener to notify about events in this panel.
	 */
	public JStationJobListing(boolean jobsSelectable, PrintJobColumnData displayColumnData, 
			ActionListener parentListener) {
		super();
		this.jobsSelectable = jobsSelectable;
		this.displayColumnData = displayColumnData;
		// The row count starts as the session's job list size; setPrintJobList later recomputes it
		// from the list it is given.
		this.rows = ApplicationState.getInstance().getSession().getPrintJobList().size();
		
		this.parentListener = parentListener;

		// Header and footer are built before the rows panel so that the labels used by
		// refreshCurrentPageOfJobs exist before any job is shown.
		JPanel headerPanel = setupColumnHeaderPanel();
		JPanel footerPanel = setupFooterPanel();
		setupJobRowsPanel();

		setLayout(new BorderLayout());
		setOpaque(false); //necessary if this class is embedded in a panel with a background image
		setBorder(BorderFactory.createEmptyBorder(5, SCREEN_LEFT_MARGIN, 5, SCREEN_RIGHT_MARGIN));
		add(headerPanel, BorderLayout.NORTH);
		
		// The scroll pane wraps the rows panel, whose preferred size covers every row, so rows
		// beyond the capped outer height scroll.
		jobRowsScrollPanel = new JScrollPane(jobRowsPanel);
		jobRowsScrollPanel.setPreferredSize(getOuterDisplayAreaSize());
		add(jobRowsScrollPanel, BorderLayout.CENTER);
		
		add(footerPanel, BorderLayout.SOUTH);
	}

	private JPanel setupColumnHeaderPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(true); //sometimes we want this if the panel obscures another panel
		PayStationBranding branding = 
			ApplicationState.getInstance().getBranding();
		if (branding == null)
			branding = new PayStationBranding(); //defaults
		panel.setBackground(branding.getInputButtonBackgroundColor());
		panel.setLayout(new HorizontalLayout(SPACING_BETWEEN_COLUMNS, 0));

		// The map belongs to this listing; building a new header clears the labels registered
		// by its earlier header.
		columnLabelToDisplayColumnMap.clear();

		panel.add(Box.createHorizontalStrut(15)); //to align the label spacing with the job display's label spacing
	
		for (PrintJobColumnType displayColumnType : displayColumnData.getColumnTypesAsList()) {
			
			//setup column
			
			BasePrintJobColumn displayColumn = 
					BasePrintJobColumn.findColumnByName(
							PrintJobColumnType.findByKey(displayColumnType.getKey())); 
			if (displayColumn == null) {
				log.error("Unable to find display column: " + displayColumnType);
				continue;
			}
			
			JStationLabel displayLabel = componentFactory.createPaddedInputLabel();
			columnLabelToDisplayColumnMap.put(displayLabel, displayColumn);
			displayLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// A label missing from the map yields null here, which updateSortColumn only
					// logs before sorting by it.
					updateSortColumn(columnLabelToDisplayColumnMap.get((JStationLabel)e.getSource()));
				}
			});
			displayLabel.setText(displayColumn.getDisplayName());
			displayLabel.setPreferredSize(new Dimension(displayColumn.getWidth(), HEADER_HEIGHT));
			
			panel.add(displayLabel);
		}

		return panel;
	}

	private JPanel setupFooterPanel() {
		JPanel panel = new JPanel();
		numberOfDocumentsLabel = componentFactory.createPaddedInfoLabel();
		totalCostLabel = componentFactory.createTotalLabel();
		
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout());
		panel.add(numberOfDocumentsLabel, BorderLayout.WEST);
		JPanel totalPanel = new JPanel();
		totalPanel.setOpaque(false);
		totalPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 20, 20));
		totalPanel.add(totalCostLabel);
		panel.add(totalPanel, BorderLayout.CENTER);
		return panel;
	}

	private void setupJobRowsPanel() {
		jobRowsPanel.setOpaque(false);
		jobRowsPanel.setLayout(new VerticalLayout(0));
		setupToggleButtons();

		notificationLabel = componentFactory.createPaddedInfoLabel();
		jobRowsPanel.add(notificationLabel);
		
		Dimension panelSize = getDisplayAreaSize();
		jobRowsPanel.setPreferredSize(panelSize);
		jobRowsPanel.setMinimumSize(panelSize);
	}

	private void setupToggleButtons() {
		int displayWidth = getDisplayWidth();
		// Starting at the current list size means only missing rows are added; calling again with
		// the same row count adds nothing.
		for (int printJobDisplayIndex = jobDisplayList.size(); printJobDisplayIndex < rows; printJobDisplayIndex++) {
			JStationJobDisplay toggleButton = new JStationJobDisplay();
			toggleButton.setEnabled(jobsSelectable);
			componentFactory.styleToggleButton(toggleButton, displayWidth, ROW_HEIGHT);
			toggleButton.setupDisplay(displayColumnData);
			toggleButton.addActionListener(this);
			toggleButton.setActionCommand(JStationJobListing.JOB_SELECT_COMMAND);

			//if jobs are not editable, make it look normal but prevent edit capabilities
			if (!jobsSelectable) {
				// Disabled rows reuse the pressed icon so a view-only listing looks like selected
				// jobs rather than greyed-out buttons.
				toggleButton.setDisabledIcon(toggleButton.getPressedIcon());
				toggleButton.setTextColors(Color.LIGHT_GRAY, Color.WHITE);
			}
			
			jobDisplayList.add(toggleButton);
			jobRowsPanel.add(toggleButton);
		}
	}
	
	private void checkLayout() {
		if (jobRowsPanel.getHeight() == 0) {
			return;
		}
		validate();
	}

	/**
	 * Gets the display area of the print job rows.
	 */
	private Dimension getDisplayAreaSize() {
		int headerHeight = HEADER_HEIGHT;
		// With 5 rows this is (42 + 2) * 5 + 20 = 240 pixels.
		int height = (ROW_HEIGHT + SPACING_BETWEEN_ROWS) * rows + headerHeight;
		return new Dimension(getDisplayWidth(), height);
	}
	
	private Dimension getOuterDisplayAreaSize() {
		int headerHeight = HEADER_HEIGHT;
		int height = (ROW_HEIGHT + SPACING_BETWEEN_ROWS) * rows + headerHeight;
		
		//cap the height at half the display; any further rows scroll
		if (height > getDisplayHeight() / 2)
			height = getDisplayHeight() / 2;
		
		return new Dimension(getDisplayWidth(), height);
	}

	/**
	 * Gets the area between the left and right edges of the screen.
	 */
	private int getDisplayWidth() {
		int screenWidth = ApplicationState.getInstance().getWindowSize().width;
		// The extra 20 pixels come off after both margins, so a 1024-wide window gives 1024 - 20 -
		// 20 - 20 = 964 before frame insets.
		int displayWidth = screenWidth - SCREEN_LEFT_MARGIN - SCREEN_RIGHT_MARGIN - 20;
		UIFrame defaultFrame = UIViewManager.getInstance().getDefaultFrame();
		if (defaultFrame != null) {
			Insets frameInsets = defaultFrame.getInsets();
			displayWidth -= frameInsets.left + frameInsets.right;
		}
		return displayWidth;
	}
	
	private int getDisplayHeight() {
		int screenHeigth = ApplicationState.getInstance().getWindowSize().height;
		// The height uses the left and right margin constants, so it is reduced by the same 60
		// pixels as the width.
		int displayHeight = screenHeigth - SCREEN_LEFT_MARGIN - SCREEN_RIGHT_MARGIN - 20;
		UIFrame defaultFrame = UIViewManager.getInstance().getDefaultFrame();
		if (defaultFrame != null) {
			Insets frameInsets = defaultFrame.getInsets();
			displayHeight -= frameInsets.top + frameInsets.bottom;
		}
		return displayHeight;
	}

	private void updateSortColumn(BasePrintJobColumn sortColumn) {
		if (sortColumn == null)
			log.debug("Null column given to sort by");
		// Choosing a new column keeps the current direction; if that is 0, sortJobs does nothing
		// until the same column is clicked again. Repeat clicks on one column switch between
		// ascending (2) and descending (1).
		if (this.sortColumn != sortColumn)
			this.sortColumn = sortColumn;
		else {
			if (sortDirection == PrintJobComparator.SORT_DIRECTION_ASCENDING)
				sortDirection = PrintJobComparator.SORT_DIRECTION_DESCENDING;
			else
				sortDirection = PrintJobComparator.SORT_DIRECTION_ASCENDING;
		}

		sortJobs();	
		refreshCurrentPageOfJobs();
	}

	/**
	 * Sets the properties of the current displays of print job.
	 */
	private void refreshCurrentPageOfJobs() {
		// An empty list with a non-empty session selection is refilled from the selection, so the
		// view-only listing shows the chosen jobs.
		if (printJobList.size() == 0 &&
				ApplicationState.getInstance().getSession().
					getSelectedJobList().size() > 0) {
			//we cleared the job list in effect for the print view
			//add back in the selected ones
			printJobList.addAll(
					ApplicationState.getInstance().getSession().
						getSelectedJobList());
		}
		
		//update job rows
		if (printJobList.isEmpty()) {
			//show notification of no print jobs
			if (ApplicationState.getInstance().getPayStation() != null) {
				notificationLabel.setText(
					ApplicationState.getInstance().getPayStation().
						getNoJobsPendingLabel());
				notificationLabel.setVisible(true);
			}
			//hide any jobs
			for (int jobDisplayIndex = 0; jobDisplayIndex < rows; jobDisplayIndex++) {
				JStationJobDisplay jobDisplay = jobDisplayList.get(jobDisplayIndex);
				jobDisplay.setVisible(false);
			}
		} else {
			List<PrintJobExtended> selectedJobs = 
				ApplicationState.getInstance().getSession().getSelectedJobList();
			// Page p covers jobs p*rows up to (p+1)*rows - 1; each index reuses display jobIndex %
			// rows, so with 5 rows job 7 is shown by display 2.
			for (int jobIndex = pageNo * rows; jobIndex < (pageNo + 1) * rows; jobIndex++) {
				JStationJobDisplay jobDisplay = jobDisplayList.get(jobIndex % rows);
				//update ability to be selected and display type
				if (ApplicationState.getInstance().getPayStation() != null 
						&& ApplicationState.getInstance().getPayStation().
							isShowKeys()) {
					// Shortcut labels run from 1 to rows on every page and match the digit keys
					// handled in onKeyEvent.
					jobDisplay.setShortcutKeyLabel(Integer.toString(jobIndex % rows + 1));
				}
				//update data
				if (jobIndex < printJobList.size()) {
					//job is currently in job list so show it
					//see if we should show as selected
					if (!jobsSelectable) {
						jobDisplay.setSelected(false);
					} else if (selectedJobs.contains(printJobList.get(jobIndex))) {
						jobDisplay.setSelected(true);
						// The job's flag is set too, because updateTotalPrice and
						// getSelectedJobList read the job rather than the display.
						printJobList.get(jobIndex).setSelected(true);
					} else {
						jobDisplay.setSelected(printJobList.get(jobIndex).isSelected());
					}
					//update the display data
					jobDisplay.refreshDisplay(printJobList.get(jobIndex));
					jobDisplay.setVisible(true);
				} else {
					//no more jobs to show so hide rest
					jobDisplay.setVisible(false);
				}
			}
			notificationLabel.setVisible(false);
		}

		String availableOrSelected = "Available";
		if (!jobsSelectable)
			availableOrSelected = "Selected";
		// One job gives "1 Document"; any other count, including 0, takes the plural.
		numberOfDocumentsLabel.setText(printJobList.size() + " Document" + 
				(printJobList.size() == 1 ? "" : "s") + ' ' + availableOrSelected);

		repaint();
	}

	private void updateTotalPrice() {
		Price totalPrice = new Price();
		int selectedDocuments = 0;
		
		if (printJobList.size() == 0 &&
				ApplicationState.getInstance().getSession().
					getSelectedJobList().size() > 0) {
			//we cleared the job list in effect for the print view
			//add back in the selected ones
			printJobList.addAll(
					ApplicationState.getInstance().getSession().
						getSelectedJobList());
		}
		
		for (PrintJobExtended printJob : printJobList) {
			//update total value in selected jobs
			if (printJob.isSelected() || !jobsSelectable) {
				totalPrice = totalPrice.add(printJob.getAmountOwed());
				selectedDocuments++;
			}
		}

		// This calls getPayStation() without a null check, unlike refreshCurrentPageOfJobs.
		if (ApplicationState.getInstance().getPayStation().getPayStationMode().
				equals(StationModeType.ReleaseMode) || 
				ApplicationState.getInstance().isReleaseModeOverride()) {
			// In release mode the stored total is zero and only the document count is shown.
			this.totalPrice = new Price();
			totalCostLabel.setText("Documents Selected: " + selectedDocuments);
			totalCostLabel.setVisible(true);
		} else {
			this.totalPrice = totalPrice;
			if (ApplicationState.getInstance().getSession().
					isDiscard()) {
				totalCostLabel.setVisible(false); //the message will be shown in another panel
			} else {
				totalCostLabel.setText("Documents Selected: " + 
						selectedDocuments +	"       " + 
						"Total Price: " + 
						ApplicationState.getInstance().getFundFormatter().
								formatForDisplay(totalPrice));
				totalCostLabel.setVisible(true);
			}
		}
	}

	public Price getTotalPrice() {
		return totalPrice;
	}

	public List<PrintJobExtended> getPrintJobList() {
		// The copy keeps callers from reordering the listing, but the jobs themselves are shared.
		return new ArrayList<>(printJobList);
	}

	public void setPrintJobList(List<PrintJobExtended> printJobList) {
		//set job list
		this.printJobList.clear();
		this.printJobList.addAll(printJobList);
		
		//reset data
		jobDisplayList.clear();
		jobRowsPanel.removeAll(); //set those resources for gc
		// One row per job, with at least 1 so the page arithmetic below never divides by zero.
		rows = printJobList.size() == 0 ? 1 : printJobList.size(); //show the current number of jobs
		setupToggleButtons(); //setup toggle buttons anew for each set of jobs all previous jobs are lost
		// Since rows equals the job count, this is always page 0: for 3 jobs, 3 / 3 = 1, then
		// minus 1 because 3 % 3 == 0; an empty list gives 0 / 1 - 1 = 0.
		maxPage = printJobList.size() / rows;
		if (printJobList.size() % rows == 0) {
			maxPage--;
		}
		
		// Sorting must happen before the refresh so the page shows jobs in sorted order.
		sortJobs();
		
		refreshCurrentPageOfJobs();
		updateTotalPrice();
		// This runs after removeAll, adding the notification label again and resizing the panel
		// for the new row count.
		setupJobRowsPanel();
	}

	public void setJobSorting(String columnName, String direction) {
		sortColumn = BasePrintJobColumn.findColumnByName(
				PrintJobColumnType.findByKey(columnName));
		// Any direction other than "ascending" or "descending" turns sorting off; a null direction
		// throws.
		if (direction.equalsIgnoreCase("ascending"))
			sortDirection = PrintJobComparator.SORT_DIRECTION_ASCENDING;
		else if (direction.equalsIgnoreCase("descending"))
			sortDirection = PrintJobComparator.SORT_DIRECTION_DESCENDING;
		else
			sortDirection = PrintJobComparator.SORT_DIRECTION_UNSET;

		sortJobs();
	}

	private void sortJobs() {
		if (sortColumn == null || sortDirection == PrintJobComparator.SORT_DIRECTION_UNSET || printJobList == null)
			return;
		
		Collections.sort(printJobList, 
				new PrintJobComparator(sortColumn, sortDirection));
	}

	/**
	 * Resets this panel to its default state and data.
	 */
	public void resetView() {
		// Validation is skipped until the rows panel has been laid out with a non-zero height.
		checkLayout();
		updateTotalPrice();
		pageNo = 0;
		refreshCurrentPageOfJobs();
	}

	public List<PrintJobExtended> getSelectedJobList() {
		List<PrintJobExtended> selectedJobList = new ArrayList<>();
		for (PrintJobExtended printJob : printJobList) {
			if (printJob.isSelected())
				selectedJobList.add(printJob);
		}
		return selectedJobList;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(NEXT_COMMAND)) {
			pageNo++;
			refreshCurrentPageOfJobs();
		}
		else if (e.getActionCommand().equals(PREV_COMMAND)) {
			pageNo--;
			refreshCurrentPageOfJobs();
		}
		else if (e.getActionCommand().equals(JOB_SELECT_COMMAND)) {
			//toggle job select
			JStationJobDisplay jobDisplay = (JStationJobDisplay)e.getSource();
			// The display's toggled state is copied to its job before the total is recalculated.
			jobDisplay.getDisplayedJob().setSelected(jobDisplay.isSelected());
			updateTotalPrice();
			if (parentListener != null)
				parentListener.actionPerformed(e);
		}
	}
	
	/**
	 * @return true if this panel consumed the event; false to allow the event
	 * to be handled by the framework.
	 */
	public boolean onKeyEvent(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			// Page keys are consumed without changing the page.
			if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
				return true;
			}
			if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
				return true;
			}
			//handle shortcuts to toggle buttons
			if (ApplicationState.getInstance().getPayStation().
					isShowKeys() && !UIController.getInstance().isInCardSwipeStream()) {
				char shortcutJob = e.getKeyChar();
				if (Character.isDigit(shortcutJob)) {
					// Only digits 1 to 9 can be reached, so rows past the ninth have no shortcut;
					// 0 is ignored.
					int index = Integer.parseInt(Character.toString(shortcutJob));
					if (index >= 1 && index <= jobDisplayList.size()) {
						index--; //because everything is zero based
						JStationJobDisplay button = jobDisplayList.get(index);
						// Hidden displays stand for no job and are not clicked.
						if (button.isVisible())
							button.doClick();
					}
				}
			}
		}

		//event was not consumed
		return false;
	}

	public List<JStationJobDisplay> getJobDisplayList() {
		// The live list is returned, so callers can change this listing's displays through it.
		return jobDisplayList;
	}
}
