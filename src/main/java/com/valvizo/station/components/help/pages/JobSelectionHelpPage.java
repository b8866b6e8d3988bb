/*
 * Builds the job-selection help text from the pay station settings held in the application state.
 * It explains selecting jobs, paging through the list and finishing with the done button, and
 * mentions a Discard option when deletion is allowed.
 */
package com.valvizo.station.components.help.pages;

import com.valvizo.station.ApplicationState;
import com.valvizo.value.PayStation;

public class JobSelectionHelpPage extends BaseHelpPage {
	@Override
	protected void buildPage() {
		setTitle("Job Selection");
		PayStation payStation = ApplicationState.getInstance().getPayStation(); 

		StringBuilder helpContent = new StringBuilder();
		
		helpContent.append("On the next display you will see your list of print jobs.  You may select ");
		helpContent.append("one or more print jobs by " + payStation.getPressActionDescription() + "ing the horizontal bar ");
		helpContent.append("surrounding each print job.  Selected jobs will appear highlighted.");
		
		helpContent.append("<br><br>");
		
		// The paging paragraph is always included, whether or not the list actually needs more
		// than one page.
		helpContent.append("If there are more print jobs than can be displayed, you will see Page Up/Down buttons in ");
		helpContent.append("the lower portion of the display that you can " + payStation.getPressActionDescription() + " to ");
		helpContent.append("navigate up or down through the pages of the list.");
		
		helpContent.append("<br><br>");
		
		// isAllowDelete picks the closing paragraph. With it, both the done button and the Discard
		// button are named; without it, only the done button is.
		if (payStation.isAllowDelete()) {
			helpContent.append("Once you have selected one or more print jobs, you may choose to print them or discard them. ");
			helpContent.append(payStation.getPressActionDescription() + " either the " + payStation.getJobSelectDoneButtonText());
			helpContent.append(" button or Discard button in the lower-right corner, depending on what you want to do.");
		} else {
			helpContent.append("Once you have selected one or more print jobs, you may choose to print them by ");
			helpContent.append(payStation.getPressActionDescription() + " the ").append(payStation.getJobSelectDoneButtonText());
			helpContent.append(" button in the lower-right corner.");
		}
		
		helpContent.append("<br><br>");
		setContent(helpContent.toString());
	}
}
