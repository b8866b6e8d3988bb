/*
 * Supplies a sentence about the Back button, using the pay station's press verb with "ing"
 * appended, for example "touching the Back button".
 */
package com.valvizo.station.components.help.suppliments;

import com.valvizo.station.ApplicationState;

public class InitialViewHelpSuppliment extends BaseHelpSuppliment {
	@Override
	protected void buildSuppliment() {
		StringBuilder suppliment = new StringBuilder();
		suppliment.append("Once you have proceeded to subsequent steps, you can back up a step by ");
		suppliment.append(ApplicationState.getInstance().getPayStation().getPressActionDescription());
		suppliment.append("ing the Back button.  It is always located in the lower-left corner.");
		
		setContent(suppliment.toString());
	}
}
