/*
 * Stops the hammer through the shared PrintHammerManager and reports the outcome. It then returns
 * to PrintHammerAction, which picks setup or status depending on whether the thread is still
 * running.
 */
package com.valvizo.dispatch.action.printhammer;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.printhammer.PrintHammerManager;

public class PrintHammerStopAction extends BasePrintHammerAction {

	public final static String STOP_BUTTON = "stopPrintHammer";

	public boolean validate() {
		return true;
	}

	public Dispatchable execute() {
		try {
			PrintHammerManager printHammerManager = PrintHammerManager.getInstance();
			printHammerManager.stopPrintHammer();
			this.getActionMessage().addToPositiveContent("Print Hammer Stopped");
		} catch (Exception ex) {
			this.getActionMessage().addToNegativeContent("Unable to stop Print Hammer", ex);
		}

		return this.getDispatchable(PrintHammerAction.class);
	}

}
