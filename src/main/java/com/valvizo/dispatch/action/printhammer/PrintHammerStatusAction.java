/*
 * Shows the running hammer by reading the current status and configuration from the shared
 * PrintHammerManager. They are placed on the request as "printHammerStatus" and
 * "printHammerConfig" for the status view. PrintHammerAction routes here while the hammer thread
 * is running.
 */
package com.valvizo.dispatch.action.printhammer;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.printhammer.PrintHammerConfiguration;
import com.valvizo.printhammer.PrintHammerManager;
import com.valvizo.printhammer.PrintHammerStatus;

public class PrintHammerStatusAction extends BasePrintHammerAction {

	public boolean validate() {
		return true;
	}

	public Dispatchable execute() {
		PrintHammerManager printHammerManager = PrintHammerManager.getInstance();
		PrintHammerStatus printHammerStatus = printHammerManager.getCurrentStatus();
		PrintHammerConfiguration printHammerConfig = printHammerManager.getCurrentConfiguration();
		this.getWebRequestData().setAttribute("printHammerStatus", printHammerStatus);
		this.getWebRequestData().setAttribute("printHammerConfig", printHammerConfig);
		return WebView.printHammerStatusView;
	}

}
