package com.valvizo.dispatch.action.priceline;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PriceLineSheet;
import com.valvizo.value.PriceLineSheetEntry;

/**
 * Displays a PriceLine sheet entry for viewing and editing.
 */
public class PriceLineSheetEntryEditAction extends PriceLineSheetBaseAction {

    // keys for editing the input parameters
    public static final String PRICELINE_ENTRY_DESC = "pleDescription";
    /**
     * These parameter names are also read by the entry save action, so both forms must use the
     * same keys.
     */
    public static final String PRICELINE_ENTRY_COST = "pleCost";

    private String entryNo = "";						// optional entryNo if provided

    // View data

    private PriceLineSheet priceLineSheet = null;                // the PriceLine sheet being edited
    private PriceLineSheetEntry entry = null;                // the priceLine sheet entry being edited

    /**
     * @return Returns the entryNo.
     */
    public String getEntryNo() {
        return entryNo;
    }

    /**
     * @param entryNo The entrNo to set.
     */
    public void setEntryNo(String entryNo) {
        this.entryNo = entryNo;
    }

    /**
     * @return Returns the priceLine sheet.
     */
    public PriceLineSheet getPriceLineSheet() {
        return priceLineSheet;
    }

    /**
     * @return Returns the priceLine sheet entry.
     */
    public PriceLineSheetEntry getEntry() {
        return entry;
    }

    /**
     * Authorize this operation.
     * @return True if the action is authorised.
     */
    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    public boolean validate() {
        // Only null is rejected here; an empty ID reaches parseInt and fails in the catch with the
        // generic message.
        if (priceLineSheetID == null) {
            getActionMessage().addToNegativeContent("No price sheet specified.");
            return false;
        }
        try {
            // Loading the sheet in validate means execute can use priceLineSheet without a null
            // check.
            priceLineSheet = priceLineSheetManager.getPriceLineSheet(Integer.parseInt(priceLineSheetID));
            if (priceLineSheet == null)
                throw new DataAccessException("Price line sheet " + priceLineSheetID + " does not exist");
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to find price line sheet", ex);
            return false;
        }

        return true;
    }

    public Dispatchable execute() {
        // if no entryNo was prodived, we're creating a new entry
        // otherwise, we're editing the one we were given.

        if (StrUtil.isEmpty(entryNo)) {
            // Make a skeletal object to fill in
            entry = new PriceLineSheetEntry();
            // The new entry is tied to the loaded sheet's key, which validate has already
            // guaranteed exists.
            entry.setPriceLineSheetID(priceLineSheet.getKey());

            // A just-created entry is never null and never persistent, so this branch always runs
            // for new entries.
            if (entry != null && entry.isPersistent() == false) {
                getWebRequestData();
            }
        } else {
            try {
                // fetch the entry we are to edit
                entry = priceLineSheetManager.getPriceLineSheetEntry(priceLineSheet.getKey(), Integer.parseInt(entryNo));
                if (entry == null)
                    throw new DataAccessException("Price line sheet " + priceLineSheetID + " entry " + entryNo + " does not exist");
            } catch (Exception ex) {
                log.info("Failed to find price line sheet " + priceLineSheetID + " entry " + entryNo, ex);
                getActionMessage().addToNegativeContent("Failed to find price sheet " + priceLineSheetID + " entry " + entryNo, ex);
                // On a missing or non-numeric entry number the user is sent back to the sheet edit
                // view.
                return new PriceLineSheetEditAction();
            }
        }
        // Delete requires a stored entry with a non-zero entry number, on top of the base
        // permission.
        setAllowDelete(isAllowDelete() && entry.isPersistent() && entry.getEntryNo() != 0);

        return WebView.priceLineSheetEntryEditView;
    }
}
