/*
 * Entry point with no input: it routes to the status page while the hammer thread runs, and
 * otherwise to the setup page.
 */
package com.valvizo.dispatch.action.printhammer;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.printhammer.PrintHammerManager;

public class PrintHammerAction extends BasePrintHammerAction {

	public boolean validate() {
		return true;
	}

	public Dispatchable execute() {
		PrintHammerManager manager = PrintHammerManager.getInstance();
		if (manager.isThreadRunning()) {
			return this.getDispatchable(PrintHammerStatusAction.class);
		} else {
			return this.getDispatchable(PrintHammerSetupAction.class);
		}
	}
}
