/*
 * Prepares one price sheet entry for its edit view. validate loads the parent sheet from
 * priceSheetKey and stores it, and execute depends on that. execute builds the rule list and map,
 * then either creates a new entry for that sheet or loads the one named by entryNo. It also
 * decides whether delete is offered and records the user's rule read access, and falls back to
 * PriceSheetEditAction when the entry cannot be found.
 */
package com.valvizo.dispatch.action.pricing;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.types.PriceMethodType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PriceSheet;
import com.valvizo.value.PriceSheetEntry;

/**
 * Provides the ability for the user to add or edit a price sheet entry.
 */
public class PriceSheetEntryEditAction extends PriceSheetBaseAction {
    private String          entryNo;
    /**
     * Set by execute from whether the logged-in user's membership has read access to RULES.
     */
    private boolean         allowRuleRead;
    private PriceSheet      priceSheet;
    private PriceSheetEntry entry;

    public String getEntryNo() {
        return entryNo;
    }

    public void setEntryNo(String entryNo) {
        this.entryNo = entryNo;
    }

    public PriceSheet getPriceSheet() {
        return priceSheet;
    }

    public PriceSheetEntry getEntry() {
        return entry;
    }

    public boolean isAllowRuleRead() {
        return allowRuleRead;
    }

    public PriceSheetEntryEditAction() {
        entryNo = "";
        allowRuleRead = false;
        priceSheet  = null;
        entry       = null;
    }

    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    public boolean validate() {
        // Only a null key is rejected here; an empty or non-numeric key fails in parseInt and is
        // reported by the catch below.
        if (priceSheetKey == null) {
            getActionMessage().addToNegativeContent("No price sheet specified.");
            return false;
        }

        try {
            priceSheet = priceSheetManager.getPriceSheet(Integer.parseInt(priceSheetKey));

            if (priceSheet == null) {
                throw new DataAccessException("Price sheet " + priceSheetKey + " does not exist");
            }
        }
        catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to find price sheet", ex);
            return false;
        }

        return true;
    }

    public Dispatchable execute() {
        // Build the q rule list and lookup map.
        buildRuleListAndMap();

        // An empty entryNo means a new entry bound to the key of the sheet that validate loaded.
        if (StrUtil.isEmpty(entryNo) == true) {
            entry = new PriceSheetEntry();
            entry.setPriceSheetKey(priceSheet.getKey());

        	// For an entry not yet saved, a non-empty method request parameter presets its price
        	// method through PriceMethodType.find; an absent or empty one leaves the entry's
        	// default.
        	if ((entry != null) && (entry.isPersistent() == false)) {
        		WebRequestData webRequestData = getWebRequestData();
        		if (webRequestData.getParameter("method") != null && webRequestData.getParameter("method").length() > 0) {
        			entry.setPriceMethod(PriceMethodType.find(webRequestData.getParameter("method")));
        		}
        	}
        }
        else {
            try {
                // Get the existing entry.
                entry = priceSheetManager.getPriceSheetEntry(priceSheet.getKey(), Integer.parseInt(entryNo));

                if (entry == null) {
                    throw new DataAccessException("Price sheet " + priceSheetKey + " entry " + entryNo + " does not exist");
                }
            }
            catch (Exception ex) {
                log.info("Failed to find price sheet " + priceSheetKey + " entry " + entryNo, ex);
                getActionMessage().addToNegativeContent("Failed to find price sheet " + priceSheetKey + " entry " + entryNo, ex);
                // The sheet editor is returned as the next step, carrying the negative message.
                return new PriceSheetEditAction();
            }
        }

        // Entry number -1 is the base entry, which may not be deleted.
        setAllowDelete(isAllowDelete() && entry.isPersistent() && entry.getEntryNo() != -1);
 
        allowRuleRead = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.RULES);
        return(WebView.priceSheetEntryEditView);
    }
}
