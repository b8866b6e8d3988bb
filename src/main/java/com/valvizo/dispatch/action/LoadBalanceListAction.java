/*
 * Lists the print servers that the logged-in user may access, as the entry page for load-balancing
 * setup; the view reads them through getPrintServerList. Authorization uses the standard edit
 * check, with getACLCode from LoadBalanceBaseAction answering AGENTS.
 */
package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.printing.PrintServerManager;
import com.valvizo.value.PrintServer;

import java.util.List;

public class LoadBalanceListAction extends LoadBalanceBaseAction
{

	// Instance variables

	/** The list of available Print Servers the user can access */
	private List<PrintServer> printServerList = null;


	public List<PrintServer> getPrintServerList() 
	{
		return this.printServerList;
	}


	/* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.WebAction#authorize()
	 */
	@Override
	public boolean authorize()
	{
		return performStandardEditAuthorization();
	}


	/* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.WebAction#validate()
	 */
	@Override
	public boolean validate()
	{
		// nothing to validate
		return true;
	}


	/* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.WebAction#execute()
	 */
	@Override
	public Dispatchable execute() 
	{
		// If the lookup throws, printServerList stays null and an error message is added, but the
		// servers view is still returned.
		try
		{
			PrintServerManager printServerManager = new PrintServerManager();

			this.printServerList = printServerManager.getAllowedPrintServers(this.getWebContext().getLoggedInUserToken());

		}
		catch (Exception ex)
		{
			this.getActionMessage().addToNegativeContent("Error retrieving print servers.", ex);
		}

		return WebView.loadBalanceServersView;
	}





}
