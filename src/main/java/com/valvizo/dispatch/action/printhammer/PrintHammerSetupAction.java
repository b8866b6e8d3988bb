/*
 * Prepares the setup form. It loads the active server queues the user may use, drops servers that
 * do not report online, and lists the spool file types. The servers are exposed as
 * "serverQueuesData" and the types as "spoolFileTypes" for the setup view.
 */
package com.valvizo.dispatch.action.printhammer;

import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ServerQueuesData;
import com.valvizo.types.PrintHammerSpoolFileType;
import com.valvizo.xmlrpc.GtxToAgentClientBean;

import java.util.List;

public class PrintHammerSetupAction extends BasePrintHammerAction {

	public boolean validate() {
		return true;
	}

	public Dispatchable execute() {
		try {
			ValviZoUserToken token = this.getWebContext().getLoggedInUserToken();
			ServerQueueDataBean serverQueueDataBean = new ServerQueueDataBean();
			ServerQueuesData serverQueuesData = serverQueueDataBean.getAllowedActiveServerQueuesData(token);
			// Ping all servers to ensure they are still online.  Remove offline ones.
			for (Integer serverKey: serverQueuesData.getServerKeys()) {
				String serverName = serverQueuesData.getServerName(serverKey);
				GtxToAgentClientBean gtxToAgentClientBean = new GtxToAgentClientBean(serverName);
				// Each server is contacted by name, and one that is not online is removed so its
				// queues cannot be chosen.
				if (!gtxToAgentClientBean.isOnline()) {
					serverQueuesData.removeServer(serverKey);
				}
			}

			this.getWebRequestData().setAttribute("serverQueuesData", serverQueuesData);
		} catch (Exception ex) {
			this.getActionMessage().addToNegativeContent("Unable to load Server Queues: " + ex.getMessage(), ex);
		}

		// Spool file types are loaded outside the try, so the form still offers them when the
		// server lookup fails.
		List<PrintHammerSpoolFileType> spoolFileTypes = PrintHammerSpoolFileType.getAll();
		this.getWebRequestData().setAttribute("spoolFileTypes", spoolFileTypes);

		return WebView.printHammerSetupView;
	}
}
