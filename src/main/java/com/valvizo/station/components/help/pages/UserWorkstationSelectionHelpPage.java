/*
 * Builds the help text for the first selection screen. Its title and wording switch between user
 * buttons and workstation buttons depending on the station's initial view.
 */
package com.valvizo.station.components.help.pages;

import com.valvizo.station.ApplicationState;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.value.PayStation;

public class UserWorkstationSelectionHelpPage extends BaseHelpPage {
	@Override
	protected void buildPage() {
		PayStation payStation = ApplicationState.getInstance().getPayStation(); 

		StringBuilder helpContent = new StringBuilder();
		
		String action = payStation.getPressActionDescription();
		// Capitalises the press verb so it can start a sentence, for example "touch" becomes
		// "Touch"; an empty verb yields an empty string instead of reaching substring.
		String actionCap = action.length() > 0 ? action.substring(0, 1).toUpperCase() + action.substring(1, action.length()) : "";
		
		// UserNames and Restricted both list users by logon; every other initial view is described
		// as workstation selection.
		if (payStation.getInitialView().equals(StationInitialViewType.UserNames) ||
				payStation.getInitialView().equals(StationInitialViewType.Restricted)) {
			setTitle("User Selection");
			
			helpContent.append("When you approach this ReleaseStation you will see a button for everyone who has print ");
			helpContent.append("jobs waiting to be printed. " + actionCap + " the button with your network logon to ");
			helpContent.append("proceed to the next step.");
		} else {
			setTitle("Workstation Selection");
			
			helpContent.append("When you approach this ReleaseStation you will see a button for every workstation that ");
			helpContent.append("has print jobs waiting to be printed. " + actionCap + " the button with your workstation name ");
			helpContent.append("on it to proceed to the next step. In the case of public workstations, refer to a label on ");
			helpContent.append("or near the workstation you were printing from for the name you need to look for on this display.");
		}
		
		helpContent.append("<br><br>");
		setContent(helpContent.toString());
	}
}
