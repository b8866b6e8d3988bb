/*
 * Builds the data for the web client profile edit page, either for an existing ClientSettings or
 * for a new one. The dispatcher is expected to run authorize, then validate, then execute, with
 * each step filling fields that later steps and the view's getters read. authorize records
 * read-access flags and checks ACL and edit permission. validate loads the PayPoints the user may
 * see and fails if there are none. execute loads or creates the profile, then loads brandings,
 * accounts, auto printers, catalogs and print queues, each in its own try block so that one failed
 * lookup still leaves the page able to render.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.ClientAutoPrintersDataBean;
import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.ClientSettingsQueueDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrinterCatalogDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ServerQueuesData;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.paypoint.WebClientManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.types.EntityType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.ClientAutoPrinters;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrinterCatalog;
import com.valvizo.value.minimal.BaseBranding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Action for editing a client settings.
 * Upon successful completion, transitions to the webClientEditView.
 */
public class ClientSettingsEditAction extends ClientSettingsBaseAction {
	private ValviZoUserToken loggedInUserToken = null;
	private ClientSettings clientSettings = null;
	/**
	 * Starts as an empty list so validate's size check still works when the PayPoint lookup
	 * throws.
	 */
	private List<PayPoint> payPointList = new ArrayList<PayPoint>();
	private List<Account> clientSettingsAccountsList = new ArrayList<Account>();
	private List<BaseBranding> allBrandings = new ArrayList<BaseBranding>();
	private List<PrinterCatalog> publishedPrinterCatalogs = new ArrayList<PrinterCatalog>();
	/**
	 * Stays null until execute builds it, and remains null if the auto-printer lookup throws
	 * first.
	 */
	private Set<Integer> clientAutoPrintersSet = null;
	/**
	 * Both flags stay false when there is no logged-in user token.
	 */
	private boolean allowPayPointRead = false;
	private boolean allowBrandingRead = false;
	private List<PrintQueue> allPrintQueueList = new ArrayList<PrintQueue>();
	private ServerQueuesData serverQueuesData = null;
	/**
	 * Stays empty for a new profile, a preset profile, or a failed queue lookup.
	 */
	private List<String> attachedQueueList = new ArrayList<>();
	/**
	 * Zero means no PayPoint is selected.
	 */
	private Integer payPointSelected = 0;

	public ValviZoUserToken getLoggedInUserToken() {
		return loggedInUserToken;
	}

	public ClientSettings getClientSettings() {
		return clientSettings;
	}

	public void setClientSettings(ClientSettings clientSettings) {
		this.clientSettings = clientSettings;
	}

	public List<PayPoint> getPayPointList() {
		return payPointList;
	}

	public List<Account> getClientSettingsAccountsList() {
		return clientSettingsAccountsList;
	}

	public List<BaseBranding> getAllBrandings() {
		return allBrandings;
	}

	public boolean isAllowPayPointRead() {
		return allowPayPointRead;
	}

	public boolean isAllowBrandingRead() {
		return allowBrandingRead;
	}

	public List<PrinterCatalog> getPublishedPrinterCatalogs() {
		return publishedPrinterCatalogs;
	}

	public Set<Integer> getClientAutoPrintersSet() {
		return clientAutoPrintersSet;
	}

	public Integer getPayPointSelected() {
		return payPointSelected;
	}

	public void setPayPointSelected(Integer payPointSelected) {
		this.payPointSelected = payPointSelected;
	}

	/**
	 * Records the user's PayPoint and branding read access, then checks
	 * ACL and edit permission.
	 * @return Indication if the action is authorized
	 */
	@Override
	public boolean authorize() {
		// Without a token, membership is not read, but the ACL and edit checks below still run.
		if (getWebContext().getLoggedInUserToken() != null) {
			allowPayPointRead = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.PAY_POINT);
			// Branding read needs SYSTEM_POLICY read access and customization enabled in the
			// system properties.
			allowBrandingRead = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.SYSTEM_POLICY)
					&& SystemProperties.getInstance().isCustomizationEnabled();
		}
		// The && short-circuits, so when the ACL check fails, standard edit authorization is never
		// run.
		return hasACLPermission() && performStandardEditAuthorization();
	}

	/**
	 * Ensures at least one PayPoint currently exists.
	 * @return True indicating the existence of a PayPoint,
	 *         or false indicating that there isn't one.
	 */
	@Override
	public boolean validate() {
		try {
			PayPointManager payPointManager = new PayPointManager();
			payPointList = payPointManager.getAllowedPayPoints(getWebContext().getLoggedInUserToken(), SqlWorkUnit.requiresNew());
		} catch (Exception e) {
			// ignored; an empty list fails the check below
		}

		// If getAllowedPayPoints threw, the list keeps its earlier value (empty at first), so a
		// lookup failure is reported as having no PayPoint.
		if (payPointList.size() == 0) {
			getActionMessage().addToNegativeContent("At least one PayPoint must be configured first.");
			return false;
		}

		return true;
	}

	/**
	 * Retrieves the ClientSettings for the clientSettingsKey supplied.
	 * If it does not exist, transitions to the AdminHomeAction.
	 *
	 * @return Dispatchable for the web client edit view
	 */
	@Override
	public Dispatchable execute() {
		// An empty payPointKey is treated like a missing one; a non-numeric value makes parseInt
		// throw NumberFormatException, which this method does not catch.
		if (getWebRequestData().hasParameter("payPointKey") &&
				!getWebRequestData().getParameter("payPointKey").isEmpty()) {
			payPointSelected = Integer.parseInt(getWebRequestData().getParameter("payPointKey"));
		} else {
			// no PayPoint selected
			payPointSelected = 0;
		}

		loggedInUserToken = getWebContext().getLoggedInUserToken();
		// A ClientSettings already supplied through setClientSettings skips loading, and its
		// attached queue list is not fetched.
		if (clientSettings == null) {
			// If no clientSettingsKey is supplied then its a new account we are trying to add.
			if (!StrUtil.isEmpty(clientSettingsKey) && !clientSettingsKey.equals(Integer.toString(-1))) {
				// Reached only for a non-empty key other than "-1", so "42" loads profile 42,
				// while an empty key or "-1" creates a new profile.
				try {
					ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean();
					clientSettings = clientSettingsData.getClientSettings(Integer.parseInt(clientSettingsKey));
					// A missing profile is turned into an exception so both "not found" and a
					// failed lookup share the catch below.
					if (clientSettings == null) {
						throw new DataAccessException("Web Client profile " + clientSettingsKey + " does not exist");
					}

					getWebContext().getSession().rememberView(
			   				getActionURI(ClientSettingsEditAction.class, "clientSettingsKey=" + clientSettingsKey),
			   				"Web Client: " + clientSettings.getAccountID());
				} catch (Exception ex) {
					log.info("Failed to find Web Client profile  " + clientSettingsKey, ex);
					getActionMessage().addToNegativeContent("Pick a Web Client profile or click Add.", ex);
					// Returns early, so none of the lists below are loaded for the view.
					return getDispatchable(AdminHomeAction.class);
				}

				try {
					// attached queue list
					new ClientSettingsQueueDataBean();
					// A failure here is only logged; the profile still renders with no attached
					// queues.
					attachedQueueList = WebClientManager.getClientAttachedQueueKeys(clientSettings.getKey());
				} catch (DataAccessException ex) {
					log.info("Failed to load attached print queues", ex);
				}
			} else {
				clientSettings = new ClientSettings();
			}
		}

		try {
			// This and the following lookups report failures as negative messages but let
			// rendering continue with the field's default.
			allBrandings = new ClientBrandingDataBean().getAllActiveBaseBrandings();
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to load Web Client Brandings", ex);
		}

		try {
			clientSettingsAccountsList = new AccountDataBean().getAccounts(EntityType.WebClientEntity, clientSettings.getKey());
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to load Client Settings", ex);
		}

		try {
			if (clientSettings != null) {
				List<ClientAutoPrinters> clientAutoPrintersList = new ClientAutoPrintersDataBean().getClientAutoPrinters(clientSettings.getKey());
				// Holds only printer catalog keys, letting the view test membership directly.
				clientAutoPrintersSet = new HashSet<Integer>();
				for (ClientAutoPrinters clientAutoPrinters : clientAutoPrintersList) {
					clientAutoPrintersSet.add(clientAutoPrinters.getPrinterCatalogKey());
				}
			}
		} catch (Exception ex) {
			String errMsg = "Error retrieving Printer Installers: " + ex.getMessage();
			getActionMessage().addToNegativeContent(errMsg, ex);
		}

		try {
			publishedPrinterCatalogs = new PrinterCatalogDataBean().getAllPrinterCatalogs();
		} catch (Exception ex) {
			String errMsg = "Error retrieving PrinterCatalogs: " + ex.getMessage();
			getActionMessage().addToNegativeContent(errMsg, ex);
		}

		try {
			PrintQueueDataBean queueData = new PrintQueueDataBean();
			// Inactive queues are left out, while hidden queues are kept.
			boolean includeNonActive = false;
			boolean includeHidden = true;
			allPrintQueueList = queueData.getPrintQueues(includeNonActive, includeHidden);

			ServerQueueDataBean queueDataBean = new ServerQueueDataBean();
			// Shares the try with getPrintQueues, so if that call throws, serverQueuesData stays
			// null.
			serverQueuesData = queueDataBean.getServerQueuesData();
		} catch (DataAccessException ex) {
			log.info("Failed to load print queues", ex);
		}

		// Queue data reaches the view as request attributes rather than getters, and any of them
		// may be empty or null after a failed load.
		getWebRequestData().setAttribute("allPrintQueueList", allPrintQueueList);
		getWebRequestData().setAttribute("serverQueuesData", serverQueuesData);
		getWebRequestData().setAttribute("attachedQueueList", attachedQueueList);

		// Every path reaches this view except the early redirect when a profile cannot be found.
		return WebView.webClientEditView;
	}
}
