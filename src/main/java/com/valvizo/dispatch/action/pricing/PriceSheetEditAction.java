/*
 * Loads a price sheet for the edit view, or prepares an unsaved one named "New Price Sheet" when
 * no priceSheetKey is given. For an existing sheet it records the view in the session history and
 * fetches the base entry through PriceSheetManager. It then fetches the Price, Adjust and Free
 * entries as three separate lists and fills the inherited rule list and map. Any failure while
 * loading sends the user back to PriceSheetListAction with a message.
 */
package com.valvizo.dispatch.action.pricing;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.PriceMethodType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PriceSheet;
import com.valvizo.value.PriceSheetEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the ability for the user to add, edit, and delete a price sheet.
 */
public class PriceSheetEditAction extends PriceSheetBaseAction {
    private PriceSheet                 priceSheet;
    private PriceSheetEntry            baseEntry;
    private List<PriceSheetEntry>      pricingEntries;
    private List<PriceSheetEntry>      adjustmentEntries;
    private List<PriceSheetEntry>      freeEntries;

    public PriceSheet getPriceSheet() {
        return priceSheet;
    }

    public PriceSheetEntry getBaseEntry() {
        return baseEntry;
    }

    public List<PriceSheetEntry> getPricingEntries() {
        return pricingEntries;
    }

    public List<PriceSheetEntry> getAdjustmentEntries() {
        return adjustmentEntries;
    }

    public List<PriceSheetEntry> getFreeEntries() {
        return freeEntries;
    }

    /**
     * All view data starts null and is only filled by execute.
     */
    public PriceSheetEditAction() {
        priceSheet        = null;
        baseEntry         = null;
        pricingEntries    = null;
        adjustmentEntries = null;
        freeEntries       = null;
    }

    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    public boolean validate() {
        return true;
    }

    /**
     * Empty entry lists are created first so the view receives non-null lists even for a new
     * sheet. A new sheet also skips the rule lookup and leaves ruleList empty.
     */
    public Dispatchable execute() {
        baseEntry         = new PriceSheetEntry();
        pricingEntries    = new ArrayList<PriceSheetEntry>();
        adjustmentEntries = new ArrayList<PriceSheetEntry>();
        freeEntries       = new ArrayList<PriceSheetEntry>();

        if (StrUtil.isEmpty(priceSheetKey) == true) {
            priceSheet = new PriceSheet();
            priceSheet.setName("New Price Sheet");
        }
        else {
            try {
                // A non-numeric key such as "abc" throws NumberFormatException here and, like a
                // missing sheet, lands in the catch below.
                priceSheet = priceSheetManager.getPriceSheet(Integer.parseInt(priceSheetKey));

                if (priceSheet == null) {
                    throw new DataAccessException("Price sheet " + priceSheetKey + " does not exist");
                }

                // Remember the edit view in the session history.
                getWebContext().getSession().rememberView(getActionURI(PriceSheetEditAction.class, "priceSheetKey=" + priceSheetKey), "Price Sheet: " + priceSheet.getName());

                // Get the price sheet entries.
                baseEntry         = priceSheetManager.getBasePriceSheetEntry(priceSheet.getKey());
                // Each call filters by one PriceMethodType, splitting the entries into Price,
                // Adjust and Free lists for the view; the trailing null argument is passed as
                // given.
                pricingEntries    = priceSheetManager.getPriceSheetEntries(priceSheet.getKey(), new PriceMethodType[] { PriceMethodType.Price }, null);
                adjustmentEntries = priceSheetManager.getPriceSheetEntries(priceSheet.getKey(), new PriceMethodType[] { PriceMethodType.Adjust }, null);
                freeEntries       = priceSheetManager.getPriceSheetEntries(priceSheet.getKey(), new PriceMethodType[] { PriceMethodType.Free }, null);

                // Build the q rule list and lookup map.
                buildRuleListAndMap();
            }
            catch (Exception ex) {
                log.info("Failed to find price sheet " + priceSheetKey, ex);
                getActionMessage().addToNegativeContent("Pick a price sheet.", ex);
                // Returning an action instead of a view hands control to the price sheet list,
                // along with the negative message added above.
                return new PriceSheetListAction();
            }
        }

        // Deletion stays allowed only if the base permission already allows it and the sheet has
        // been saved, so a new sheet never offers delete.
        setAllowDelete(isAllowDelete() && priceSheet.isPersistent() == true);
        return(WebView.priceSheetEditView);
    }
}
