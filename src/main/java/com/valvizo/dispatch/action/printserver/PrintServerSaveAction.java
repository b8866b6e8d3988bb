package com.valvizo.dispatch.action.printserver;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PrintServerDisplayOptions;
import com.valvizo.printing.PrintServerManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrintServer;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;

import java.util.ArrayList;
import java.util.List;

/**
 * This Action is used to either edit or add a PrintServer within the system
 */
public class PrintServerSaveAction extends WebAction {
	
	/**
	 * Constants
	 */
	public static final String PRINT_SERVER_NAME_KEY = "printServerName";
	/**
	 * Button name checked after a save to decide whether to go on to the configuration page.
	 */
	public static final String PRINT_SERVER_CONFIGURE_KEY = "configure";
	public static final String PRINT_SPOOLER_KEY = "printSpooler";
	/**
	 * Parameter whose value is either ACL_GRANTALL or ACL_DENYALL; only ACL_DENYALL reads the
	 * class keys under ACL_CLASSKEY.
	 */
	public static final String ACLPERMISSION = "permission";
	public static final String ACL_GRANTALL = "grantall";
	public static final String ACL_DENYALL = "denyall";
	public static final String ACL_CLASSKEY = "aclclasskey";
	public static final String MOBILE_SERVICE_ACCOUNT_KEY = "mobileServiceAccountKey";
	public static final String MOBILE_CONNECTOR_PNAME_KEY = "mobileConnectorPName";
	public static final String MOBILE_PRINT_QUEUE_NO_KEY = "mobilePrintQueueNo";
	

	/*
	 * (non-Javadoc)
	 * @see com.valvizo.dispatch.Action#authorize()
	 */
	public boolean authorize() {
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		
		// Do we have a user is valid admin?
		if (token == null)
			return false;
		// Only admins may save; the checks below narrow this further per entity or per class.
		if (!token.getMembership().isAdmin())
			return false;
		
		// Do they have permission to save this Entity?
		if (getWebRequestData().hasParameter("printServerKey")) {
			String printServerStringKey = getWebRequestData().getParameter("printServerKey");
			
			// A non-numeric key or a failing permission lookup denies access rather than letting
			// the request through.
			try {
				// Is this an existing Print Server or a new Print Server (-1)?
				int printServerKey = Integer.parseInt(printServerStringKey);
				// A key of -1 means a new print server, so no per-entity ACL check applies; any
				// other key must pass the PrintServer ACL check for this token.
				if (printServerKey != -1) {
					// Do the have access to save it
					ACLPermissionManager permissionManager = new ACLPermissionManager();
					if (!permissionManager.hasAccess(ACLEntityType.PrintServer, printServerKey, token))
						return false;
				}
				// New or existing, the save writes the print server, so write access is needed as for adding
				if (!token.getMembership().hasWriteAccess(ACLCode.AGENTS))
					return false;
				
			} catch (Exception ex) {
				// Flag this has invalid and fail
				return false;
			}
		}
		else {
			// Check for access to the Class for Adding
			if (!token.getMembership().hasWriteAccess(ACLCode.AGENTS))
				return false;
		}

		// If we got this far, we are good.
		return true; 
	}

	/*
	 * (non-Javadoc)
	 * @see com.valvizo.dispatch.Action#validate()
	 */
	public boolean validate() {
		WebRequestData webRequestData = getWebRequestData();
		Validator validator = new Validator();
		
		// Only name and spooler are validated here; the mobile service account key is parsed in
		// execute without a check, so a missing or non-numeric value fails the save there.
		validator.check(!InputCheck.isEmpty(webRequestData.getParameter(PRINT_SERVER_NAME_KEY)), "Print Server Name is required");
		validator.check(InputCheck.isInt(webRequestData.getParameter(PRINT_SPOOLER_KEY)), "Print Spooler is required");
		
		return checkValidator(validator);
	}
	
	public Dispatchable execute() {
		WebRequestData webRequestData = getWebRequestData();
		Dispatchable result = getDispatchable(PrintServerEditAction.class);
		PrintServerDataBean printServerDataBean = new PrintServerDataBean();

		try {
			// Get Print Server we are saving 
			String printServerKeyString = webRequestData.getParameter("printServerKey");
			PrintServer printServer;
			int printServerKey = -1;
			
			// Is this an existing Print Server or a new Print Server (-1)?
			if (StrUtil.isEmpty(printServerKeyString) == false && printServerKeyString.equals(Integer.toString(-1)) == false ) {
				// Parse the Print Server key and get it
				printServerKey = Integer.parseInt(printServerKeyString);
				printServer = printServerDataBean.getPrintServerByKey(printServerKey);
			}
			else {
				// Create a new Print Server
				printServer = new PrintServer();
			}
			
			// Set the name of the PrintServer
			printServer.setPrintServerName(webRequestData.getParameter(PRINT_SERVER_NAME_KEY));
			
			// Set the display options for the PrintServer
			PrintServerDisplayOptions displayOptions = new PrintServerDisplayOptions();
			// The checkboxes are sent only when ticked, so presence of the parameter means true
			// and absence means false.
			displayOptions.setShowInactiveQueues(webRequestData.hasParameter("showInactive"));
			displayOptions.setShowHiddenQueues(webRequestData.hasParameter("showHidden"));
			printServer.setDisplayOptions(displayOptions);
			
			// Set the print spooler
			printServer.setPrintSpooler(PrintSpoolerType.findByKey(Integer.parseInt(webRequestData.getParameter(PRINT_SPOOLER_KEY))));
			// Parsed unconditionally; a missing value throws and is reported by the catch as a
			// failed update.
			printServer.setMobileServiceAccountKey(Integer.parseInt(webRequestData.getParameter(MOBILE_SERVICE_ACCOUNT_KEY)));
			// Queue number and connector name are set only when a queue number is posted;
			// otherwise the existing values are left as they were.
			if (webRequestData.getParameter(MOBILE_PRINT_QUEUE_NO_KEY) != null) {
				printServer.setMobileServiceQueueNo(Integer.parseInt(webRequestData.getParameter(MOBILE_PRINT_QUEUE_NO_KEY)));
				printServer.setMobileConnectorPName(webRequestData.getParameter(MOBILE_CONNECTOR_PNAME_KEY));
			}
			
			// Is this a delete request?
			if (DeleteButtonTag.isPressed(webRequestData)) {
				// Delete this PrintServer from ValviZo
				PrintServerManager printServerManager = new PrintServerManager();
				// For a new server this passes -1. The fields set above are never persisted on
				// delete.
				DeleteResult deleteResult = printServerManager.deletePrintServer(printServerKey);
				getActionMessage().addToProperContent(deleteResult);

				// Go Admin Home
				result = getDispatchable(AdminHomeAction.class);
			}
			else {
				// Commit the change
				printServer = printServerDataBean.persist(printServer);
				
				// Was there an ACL assignment made?
				if (webRequestData.hasParameter(ACLPERMISSION)) {
					List<Integer> allowedAdminClasses = new ArrayList<Integer>();
					// Grant-all saves an empty class list; deny-all saves only the ticked class
					// keys, or an empty list when none are ticked.
					if (webRequestData.getParameter(ACLPERMISSION).equals(ACL_DENYALL)) {
						String[] adminClasses = webRequestData.getParameterArray(ACL_CLASSKEY);
						if (adminClasses != null) {
							// A non-numeric class key throws here, after the print server has
							// already been persisted.
							for (String adminClass : adminClasses)
								allowedAdminClasses.add(new Integer(adminClass));
						}
					}
	
					/*
					 * Now apply the ACL Settings
					 */
					new ACLPermissionManager().saveACLPermissions(ACLEntityType.PrintServer, printServer.getKey(), allowedAdminClasses);
				}				
				
				// Place the PrintServer key in the WebRequest data so Edit will come back up
				webRequestData.setParameter("printServerKey", String.valueOf(printServer.getKey()));
	
				// Add a message to the user so they know
				getActionMessage().addToPositiveContent("Print Server: " + printServer.getPrintServerName() + " has been sucessfully saved");
	
				// Remember this view for the next entry
				getWebContext().getSession().rememberView(getActionURI(PrintServerEditAction.class, "printServerKey=" + printServer.getKey()), "Print Server: " + printServer.getPrintServerName());
	
				// Was configure requested?
				if (ButtonTag.isPressed(getWebRequestData(), PRINT_SERVER_CONFIGURE_KEY)) {
					// Go on to the configuration page
					result = getDispatchable(PrintServerConfigAction.class);
				}
			}
		}
		catch (Exception ex) {
			// Any failure falls back to the edit page chosen at the start, unless the delete
			// branch already switched to admin home.
			getActionMessage().addToNegativeContent("Failed to update Print Server", ex);
		}
		
		return result;
	}
}
