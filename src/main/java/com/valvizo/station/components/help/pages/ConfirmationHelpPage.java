/*
 * Builds the confirmation-screen help text as paragraphs separated by HTML line breaks. Each
 * button instruction is worded with the pay station's configured press verb and button labels,
 * taken from the shared application state.
 */
package com.valvizo.station.components.help.pages;

import com.valvizo.station.ApplicationState;
import com.valvizo.value.PayStation;

public class ConfirmationHelpPage extends BaseHelpPage {
	@Override
	protected void buildPage() {
		setTitle("Confirmation Page");
		StringBuilder helpContent = new StringBuilder();
		PayStation payStation = ApplicationState.getInstance().getPayStation(); 

		helpContent.append("If there is a charge for the print jobs, the Total Price will be displayed just below the list ");
		helpContent.append("of print jobs.  You may select the purse you wish to pay for your print jobs by ");
		// The press verb gets "ing" appended, so a verb such as "touch" reads "touching the Next
		// Purse button".
		helpContent.append(payStation.getPressActionDescription() + "ing the Next Purse button at the top-right corner."); 
		
		helpContent.append("<br><br>");
		
		helpContent.append("Once you have confirmed that the list of print jobs are correct, ");
		helpContent.append(payStation.getPressActionDescription() + " the " + payStation.getPaySummaryDoneButtonText() + " button to");
		helpContent.append(" apply any charges to the selected purse and release your print jobs.");
		
		helpContent.append("<br><br>");
		
		// The card-payment paragraph is added only when both a card reader id and a card reader
		// purse key are set; if either is null, the paragraph is left out.
		if ((payStation.getCardReaderId() != null) && (payStation.getCardReaderPurseKey() != null)) {
			helpContent.append("If you are using a " + payStation.getPaymentTypeDescription() + " for payment, you must " + payStation.getCardActionDescription() + " at this time.");
			helpContent.append("<br><br>");
		}
		
		helpContent.append("If you are discarding the print jobs, " + payStation.getPressActionDescription() + " the Confirm Discard button to confirm the discard.");
		helpContent.append("<br><br>");
		// The body is published once, after every paragraph has been appended.
		setContent(helpContent.toString());
	}
}
