/*
 * Prepares the admin edit page for a pay station. authorize records whether the user may read pay
 * points and applies the ACL and standard edit checks. validate loads the pay points the logged-in
 * user may use and fails when there are none. execute loads the station by key, or creates a blank
 * one, then gathers the reference data the view reads through the getters: card reader settings,
 * brandings, assigned accounts, purses, user classes and print queues. Most load failures inside
 * execute send the user to the admin home page, but a few are only logged or reported so the edit
 * page still renders.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.data.Parameter;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ServerQueuesData;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.CardReaderType;
import com.valvizo.types.ClassType;
import com.valvizo.types.EntityType;
import com.valvizo.types.PayMethodType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStation;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.Purse;
import com.valvizo.value.minimal.BaseBranding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PayStationEditAction extends PayStationBaseAction {

	// Incoming ware
	public static final String PAY_STATION_KEY = "payStationKey";

	// Outgoing ware
	private PayStation payStation = null;
	/**
	 * Filled by validate; an empty list makes validation fail.
	 */
	private List<PayPoint> payPointList = new ArrayList<PayPoint>();
	private List<BaseBranding> payStationBrandingMinimalList = new ArrayList<BaseBranding>();
	private List<PrintQueue> allPrintQueueList = new ArrayList<PrintQueue>();
	private ServerQueuesData serverQueuesData = null;

	private List<String> attachedQueueList = new ArrayList<String>();
	/**
	 * Queue keys attached to an existing station, loaded in execute and also set as request
	 * attributes; they stay empty for a new station or when loading fails.
	 */
	private List<String> attachedBWQueueList = new ArrayList<String>();
	private List<String> attachedColourQueueList = new ArrayList<String>();
	private List<Account> payStationAccountList = new ArrayList<Account>();
    /**
     * Set only when a user token is present, otherwise it stays false.
     */
    private boolean allowPayPointRead = false;
    /**
     * Null until execute loads purses, and still null if that load fails.
     */
    private List<Purse> availablePurses;
    private Map<Integer, ValviZoClass> classKeyToClassMap;

	/**
	 * Pairs the station's current reader id with its stored settings string, both as empty strings
	 * when unset.
	 */
	private Parameter cardReaderSettingsParam;
	/**
	 * Holds one entry per reader type with that type's default properties.
	 */
	private List<Parameter> allSettingsParamList = new ArrayList<Parameter>();

	public PayStation getPayStation() {
		return payStation;
	}

	/**
	 * When a station is set before execute, execute skips loading by key and does not load
	 * attached queues.
	 */
	@Override
	public void setPayStation(PayStation paystation) {
		this.payStation = paystation;
	}

	public List<BaseBranding> getPayStationBrandingMinimalList() {
		return payStationBrandingMinimalList;
	}

	public List<PayPoint> getPayPointList() {
		return payPointList;
	}

	public List<PrintQueue> getAllPrintQueueList() {
		return allPrintQueueList;
	}

	public ServerQueuesData getServerQueuesData() {
		return serverQueuesData;
	}

	public List<String> getAttachedBWQueueList() {
		return attachedBWQueueList;
	}

	public void setAttachedBWQueueList(List<String> attachedBWQueueList) {
		this.attachedBWQueueList = attachedBWQueueList;
	}

	public List<String> getAttachedQueueList() {
		return attachedQueueList;
	}

	public void setAttachedQueueList(List<String> attachedQueueList) {
		this.attachedQueueList = attachedQueueList;
	}

	public List<String> getAttachedColourQueueList() {
		return attachedColourQueueList;
	}

	public void setAttachedColourQueueList(List<String> attachedColourQueueList) {
		this.attachedColourQueueList = attachedColourQueueList;
	}

	public Parameter getCardReaderSettingsParam() {
		return cardReaderSettingsParam;
	}

	public List<Parameter> getAllSettingsParamList() {
		return allSettingsParamList;
	}

	public List<Account> getPayStationAccountList() {
		return payStationAccountList;
	}

    public boolean isAllowPayPointRead() {
        return allowPayPointRead;
    }

    public List<Purse> getAvailablePurses() {
        return availablePurses;
    }

    public Map<Integer, ValviZoClass> getClassKeyToClassMap() {
        return classKeyToClassMap;
    }

    @Override
	public boolean authorize() {
        // Guards against a missing token; the return value does not depend on allowPayPointRead.
        if(getWebContext().getLoggedInUserToken() != null) {
            allowPayPointRead = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.PAY_POINT);
        }

        // Short-circuit: the standard edit check runs only when the ACL check passes.
        return hasACLPermission() && this.performStandardEditAuthorization();
	}

	@Override
	public boolean validate() {
        try {
            // Exceptions are swallowed so the list keeps its earlier value, initially empty, and a
            // failure surfaces as the configure message below.
            this.payPointList = new PayPointManager().getAllowedPayPoints(getWebContext().getLoggedInUserToken(), SqlWorkUnit.requiresNew());
        }catch (Exception e){
            // Keep the empty list; the check below reports it
        }

		if (payPointList.size() == 0) {
			this.getActionMessage().addToNegativeContent("At least one PayPoint must be configured first.");
			return false;
		}

		return true;

	}

	@Override
	public Dispatchable execute() {

		try {
			if (payStation == null) {
				// An empty key or "-1" means add mode: a blank station, no remembered view and no
				// attached queues.
				if (StrUtil.isEmpty(this.payStationKey) || this.payStationKey.equals(Integer.toString(-1))) {
					this.payStation = new PayStation();
				} else {
					PayStationDataBean ds = new PayStationDataBean();
					this.payStation = ds.getPayStation(Integer.parseInt(this.payStationKey));
					if (this.payStation == null) {
						// Caught by the outer handler, which redirects to the admin home page.
						throw new DataAccessException("ReleaseStation " + this.payStationKey + " does not exist");
					}

					// With key 12 the remembered URI carries payStationKey=12 and is labelled with
					// the station's account ID.
					this.getWebContext()
							.getSession()
							.rememberView(this.getActionURI(PayStationEditAction.class, PAY_STATION_KEY + "=" + this.payStationKey),
									"ReleaseStation: " + payStation.getAccountID());

					// A failure here is only logged; the attached queue lists keep their previous
					// contents.
					try {
						this.attachedBWQueueList = this.paystationManager.getPayStationAttachedBWQueueKeys(this.payStation.getKey());
						this.attachedColourQueueList = this.paystationManager.getPayStationAttachedColourQueueKeys(this.payStation.getKey());
						WebRequestData webRequestData = this.getWebRequestData();
						webRequestData.setAttribute("attachedBWQueueList", this.attachedBWQueueList);
						webRequestData.setAttribute("attachedColourQueueList", this.attachedColourQueueList);
					} catch (DataAccessException ex) {
						log.info("Failed to load attached print queues", ex);
					}
				}
			}

			// Null reader id and settings become empty strings, so the Parameter never holds null.
			String cardReaderID = this.payStation.getCardReaderId() == null ? "" : this.payStation.getCardReaderId().toString();
			String cardReaderSettings = this.payStation.getCardReaderSettings();
			if (cardReaderSettings == null) {
				cardReaderSettings = "";
			}
			// May return null when no reader is set; the purse filter below treats null as not
			// Magtek.
			CardReaderType selectedReaderType = CardReaderType.find(this.payStation.getCardReaderId());
			this.cardReaderSettingsParam = new Parameter(cardReaderID, cardReaderSettings);

			// Gives the view defaults for every reader type, so it can fill settings when the
			// selected reader changes; a null default becomes "".
			for (CardReaderType cardReaderType : CardReaderType.getAll()) {
				String settings = cardReaderType.getDefaultProperties();
				if (settings == null) {
					settings = "";
				}
				Parameter param = new Parameter(String.valueOf(cardReaderType.getId()), settings);
				allSettingsParamList.add(param);
			}

			// Fill all active paystation brandings
			payStationBrandingMinimalList = this.paystationManager.getActivePayStationBrandingsMinimal();

			// Find the accounts the ReleaseStation is assigned to
			payStationAccountList = new AccountDataBean().getAccounts(EntityType.PayStationEntity, this.payStation.getKey());

            try {
                List<Purse> allPurses = (new PurseDataBean()).getPursesByPayPoint(this.payStation.getPayPointKey());

				/*
				 * Hides quota purse only when magtek reader is not selected in Release Station configuration.
				 */
				if (selectedReaderType == null || !selectedReaderType.equals(CardReaderType.Magtek)) {
					// Removes through the iterator so the list can change during the loop. With
					// Magtek selected, quota purses stay; with no reader or any other reader,
					// every purse whose pay method has the QUOTA base type is dropped.
					for (Iterator<Purse> availablePursesIterator = allPurses.iterator(); availablePursesIterator.hasNext();) {
						Purse purse = availablePursesIterator.next();
						if (purse.getPayMethod().isBaseType(PayMethodType.QUOTA)) {
							availablePursesIterator.remove();
						}
					}
				}

				// Assigned only after filtering, so the view never sees the unfiltered list.
				this.availablePurses = allPurses;
			} catch (DataAccessException ex) {
				// The error is shown, but the page still renders with availablePurses left null.
				this.getActionMessage().addToNegativeContent(
						"Error loading available purses for the ReleaseStation: " + ex.getMessage(), ex);
			}

            // This call is outside any inner try, so a failure here goes to the outer handler and
            // the redirect.
            this.classKeyToClassMap = new ValviZoUserManager().getClassKeyToClassMap(ClassType.USERS);


			// Fetch the active print queues, including hidden ones.
			try {
				PrintQueueDataBean queueData = new PrintQueueDataBean();
				// Leaves out non-active queues but keeps hidden ones.
				boolean includeNonActive = false;
				boolean includeHidden = true;
				this.allPrintQueueList = queueData.getPrintQueues(includeNonActive, includeHidden);
				this.serverQueuesData = new ServerQueueDataBean().getServerQueuesData();
			} catch (DataAccessException ex) {
				// Logged only; if getServerQueuesData fails, the queue list is already set but
				// serverQueuesData stays null.
				log.info("Failed to load print queues", ex);
			}
		} catch (Exception ex) {
			// Any other failure, including a NumberFormatException from a non-numeric key, is
			// logged and sends the user back to the admin home page with a message.
			log.info("Failed to access PayStation " + this.payStationKey, ex);
			this.getActionMessage().addToNegativeContent("Pick a ReleaseStation or click Add.", ex);
			return this.getDispatchable(AdminHomeAction.class);
		}

		// Delete stays allowed only if it already was and the station is persistent, so a new,
		// unsaved station cannot be deleted.
		this.setAllowDelete(this.isAllowDelete() && this.payStation.isPersistent());
		return WebView.paystationEditView;
	}
}
