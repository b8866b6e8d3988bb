/*
 * A toggle button that holds a NameSelection and shows its name value as the button text. The name
 * type sets the action command. A button built without a selection gets an empty-name selection.
 * Its type comes from the pay station's initial view.
 */
package com.valvizo.station.components;

import com.valvizo.station.ApplicationState;
import com.valvizo.types.SearchNameType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;

import java.io.Serializable;

/**
 * a toggle button that displays the name of the selected machine or user
 */
public class JStationNameSelectionButton extends JStationButton implements Serializable {
	private static final long serialVersionUID = 4216014747089497023L;

	//misc
	/**
	 * the name selection that this button represents
	 */
	private NameSelection nameSelection;

	public JStationNameSelectionButton() {
		this(null);
	}
	
	public JStationNameSelectionButton(NameSelection nameSelection) {
		super();
		// The null case creates the empty-name entry. Its name type follows the pay station's
		// initial view. Machine names map to MachineName and user names to UserName. Anything
		// else, or no pay station at all, gives Unknown.
		if (nameSelection == null) {
			nameSelection = new NameSelection();
			nameSelection.setNameValue(""); //display option for all
			//determine if machines or users should be viewed
			SearchNameType nameType;
			final PayStation payStation = ApplicationState.getInstance().getPayStation();
			if (payStation != null && payStation.getInitialView().equals(
					StationInitialViewType.MachineNames))
				nameType = SearchNameType.MachineName;
			else if (payStation != null && payStation.getInitialView().equals(
					StationInitialViewType.UserNames))
				nameType = SearchNameType.UserName;
			else
				nameType = SearchNameType.Unknown;
			nameSelection.setNameType(nameType);
		}
		
		setNameSelection(nameSelection);
	}
	
	public NameSelection getNameSelection() {
		return nameSelection;
	}

	/**
	 * The selection and its name type must not be null, because both are read before the field is
	 * stored. Each call replaces the action command and the text together, so listeners and the
	 * display stay matched to the stored selection.
	 */
	public void setNameSelection(NameSelection nameSelection) {
		setActionCommand(nameSelection.getNameType().getActionCommand());
		setText(nameSelection.getNameValue());
		this.nameSelection = nameSelection;
	}

	public SearchNameType getNameType() {
		return nameSelection.getNameType();
	}

	public String getNameValue() {
		return nameSelection.getNameValue();
	}
}
