/*
 * A toggle button that shows one print job as a horizontal row: a narrow shortcut-key label
 * followed by one label or text area per recognised column type. setupDisplay must run first. It
 * fills columnDisplay and displayComponents in step, so refreshDisplay can pair each column with
 * its component by index and cast it by the same isWrapRequired test. When the selection changes,
 * processSelectionChange recolours every column component with the button's text colours.
 */
package com.valvizo.station.components;

import com.valvizo.extended.PrintJobColumnData;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.station.components.printjobcolumns.BasePrintJobColumn;
import com.valvizo.types.PrintJobColumnType;
import com.valvizo.ui.layout.HorizontalLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Renders a job for the queue table.
 */
public class JStationJobDisplay extends JStationToggleButton implements Serializable
{
	private static final long serialVersionUID = 6785523791931527154L;
	/**
	 * Parallel to displayComponents: entry i of each list describes the same column.
	 */
	private final List<BasePrintJobColumn> columnDisplay = new ArrayList<BasePrintJobColumn>();
	private final List<JComponent> displayComponents = new ArrayList<JComponent>();
	/**
	 * Created in setupDisplay; setShortcutKeyLabel depends on that having run.
	 */
	private JStationLabel shortcutKeyLabel;
	private PrintJobExtended displayedJob;

	/**
	 * Sets up the job display.
	 * @param displayColumnData A list of column types to display in this job's table row.
	 */
	public void setupDisplay(PrintJobColumnData displayColumnData)
	{
		ComponentFactory componentFactory = new ComponentFactory();
		setLayout(new HorizontalLayout(JStationJobListing.SPACING_BETWEEN_COLUMNS, 0));
		setOpaque(false);
		// Fixed 15 px wide and always the first child of the row, ahead of the columns.
		shortcutKeyLabel = componentFactory.createPaddedInputLabel();
		shortcutKeyLabel.setPreferredSize(new Dimension(15,JStationJobListing.ROW_HEIGHT));
		shortcutKeyLabel.setVerticalAlignment(SwingConstants.CENTER);
		shortcutKeyLabel.setTransparency(0);
		add(shortcutKeyLabel);
		for (PrintJobColumnType displayColumnType : displayColumnData.getColumnTypesAsList())
		{
			// The type is looked up again by its key; a type with no matching column gets neither
			// a list entry nor a component, so both lists stay aligned.
			BasePrintJobColumn displayColumn = BasePrintJobColumn.findColumnByName(PrintJobColumnType.findByKey(displayColumnType.getKey()));
			if (displayColumn != null)
			{
				columnDisplay.add(displayColumn);
				JComponent componentToAdd;
				// Columns that need wrapping get a multi-line text area; others get a single-line
				// label aligned to the top.
				if (displayColumn.isWrapRequired())
				{
					JStationTextArea displayTextArea = componentFactory.createPaddedInputTextArea();
					displayTextArea.setTransparency(0);
					displayTextArea.setPreferredSize(new Dimension(displayColumn.getWidth(), JStationJobListing.ROW_HEIGHT));
					componentToAdd = displayTextArea;
				}
				else
				{
					JStationLabel displayLabel = componentFactory.createPaddedInputLabel();
					displayLabel.setTransparency(0);
					displayLabel.setPreferredSize(new Dimension(displayColumn.getWidth(), JStationJobListing.ROW_HEIGHT));
					displayLabel.setVerticalAlignment(SwingConstants.TOP);
					componentToAdd = displayLabel;
				}
				displayComponents.add(componentToAdd);
				add(componentToAdd);
			}
		}
	}

	/**
	 * Refreshes the display based on a provided print job.
	 * @param printJob The print job to display.
	 */
	public void refreshDisplay(PrintJobExtended printJob)
	{
		// Stores the job, mirrors its selection flag and uses the document title as the accessible
		// name.
		displayedJob = printJob;
		setSelected(printJob.isSelected());
		this.getAccessibleContext().setAccessibleName(displayedJob.getDocumentTitle());
		for (int columnIndex = 0; columnIndex < columnDisplay.size(); columnIndex++)
		{
			BasePrintJobColumn jobColumn = columnDisplay.get(columnIndex);
			if (jobColumn.isWrapRequired())
			{

				// This cast holds because setupDisplay picked the component type by the same
				// isWrapRequired test.
				JStationTextArea displayTextArea = (JStationTextArea) displayComponents.get(columnIndex);
				displayTextArea.setText(jobColumn.getDisplayValue(printJob));
			}
			else
			{

				JStationLabel displayLabel = (JStationLabel) displayComponents.get(columnIndex);
				displayLabel.setText(jobColumn.getDisplayValue(printJob));
			}
		}
	}

	/**
	 * Gets the job whose display is currently rendered.
	 * @return The print job that this display is currently rendering.
	 */
	public PrintJobExtended getDisplayedJob()
	{
		return displayedJob;
	}

	@Override
	protected void processSelectionChange()
	{
		super.processSelectionChange();
		Color newColor;
		if (isSelected())
		{
			newColor = getSelectedTextColor();
		}
		else
		{
			newColor = getTextColor();
		}
		// Only the column components are recoloured; the shortcut key label is not in this list
		// and keeps its colour.
		for(JComponent displayComponent : displayComponents)
		{
			displayComponent.setForeground(newColor);
		}
		repaint();
	}

	/**
	 * Sets the text displayed on the shortcut key label.
	 * @param text The text to display.
	 */
	public void setShortcutKeyLabel(String text)
	{
		shortcutKeyLabel.setText(text);
	}
}
