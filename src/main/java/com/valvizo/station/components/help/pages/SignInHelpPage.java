/*
 * Builds the sign-in help text. The opening sentence depends on the station's initial view, the
 * login instruction on its authentication type, and an optional line offers card payment instead
 * of signing in.
 */
package com.valvizo.station.components.help.pages;

import com.valvizo.station.ApplicationState;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.value.PayStation;

public class SignInHelpPage extends BaseHelpPage {
	@Override
	protected void buildPage() {
		setTitle("Signing In");
		
		PayStation payStation = ApplicationState.getInstance().getPayStation(); 
		StringBuilder helpContent = new StringBuilder();
		
		// Only the SignIn initial view shows the prompt on arrival; any other view means login
		// comes on a later screen.
		if (payStation.getInitialView().equals(StationInitialViewType.SignIn)) {
			helpContent.append("When you approach this ReleaseStation you will see ");
		} else {
			helpContent.append("On the next display you will see ");
		}
		
		helpContent.append("the login prompt.");
		helpContent.append("<br><br>");
		
		// Any authentication type other than card swipe is described as username-and-password
		// entry.
		if (payStation.getAuthType().equals(PayStationAuthenticationType.cardSwipeAuth)) {
			helpContent.append("Please swipe your card to login.");
		} else {
			helpContent.append("Please enter your username and password and " + payStation.getPressActionDescription() + " the Sign In button at the lower-right corner.");
		}
		
		helpContent.append("<br><br>");
		
		if ((payStation.getCardReaderId() != null) && (payStation.getCardReaderPurseKey() != null)) {
			helpContent.append("Optionally, you may " + payStation.getPressActionDescription() + " the Use " + payStation.getPaymentTypeDescription() + " button instead of signing in.");
		}
		
		// This break is appended even when the card line is skipped, so the body then ends with
		// four consecutive breaks.
		helpContent.append("<br><br>");
		setContent(helpContent.toString());
	}
}
