package com.valvizo.dispatch.action.priceline;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.PriceLineSheet;
import com.valvizo.value.PriceLineSheetEntry;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Saves a PriceLine sheet entry for editing.
 */
public class PriceLineSheetEntrySaveAction extends PriceLineSheetBaseAction {
    // View data
    private String entryNo = "";						// optional entryNoif provided

    private PriceLineSheet priceLineSheet = null;                // the PriceLine sheet being edited
    private PriceLineSheetEntry entry = null;                // the PriceLine sheet entry being edited

    /**
     * @return Returns the entryNo.
     */
    public String getEntryNo() {
        return entryNo;
    }

    /**
     * @param entryNo The entryNo to set.
     */
    public void setEntryNo(String entryNo) {
        this.entryNo = entryNo;
    }

    /**
     * @return Returns the price sheet.
     */
    public PriceLineSheet getPriceLineSheet() {
        return priceLineSheet;
    }

    /**
     * @return Returns the PriceLine sheet entry.
     */
    public PriceLineSheetEntry getEntry() {
        return entry;
    }

    /**
     * Authorize this operation.
     * @return True if the action is authorised.
     */
    public boolean authorize() {
        return performStandardSaveAuthorization();
    }

    public boolean validate() {
        // Same precondition as the entry edit action: the parent sheet must load before any save
        // or delete.
        if (priceLineSheetID == null) {
            getActionMessage().addToNegativeContent("No price Line sheet specified.");
            return false;
        }
        try {
            priceLineSheet = priceLineSheetManager.getPriceLineSheet(Integer.parseInt(priceLineSheetID));
            if (priceLineSheet == null)
                throw new DataAccessException("Price Line sheet " + priceLineSheetID + " does not exist");
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to find price Line sheet", ex);
            return false;
        }

        // get the request
        WebRequestData request = getWebRequestData();
        Validator v = new Validator();

        // if delete was pressed, passes the delete validation
        if (DeleteButtonTag.isPressed(request)) {
            // Delete needs an entry number; an empty one means the entry was never saved.
            v.check(!StrUtil.isEmpty(entryNo), "Cannot delete an unsaved price line sheet entry");
            v.check(isAllowDelete(), "You may not delete this price line sheet entry");
        }
        if (SaveButtonTag.isPressed(request)) {
            // Only the presence of the description parameter is checked, so an empty description
            // still passes.
            v.check(request.hasParameter(PriceLineSheetEntryEditAction.PRICELINE_ENTRY_DESC), "Cannot proceed when no Description is specified.");
        }
        // Both checks may add errors; checkValidator reports them together and fails if any
        // failed.
        return checkValidator(v);
    }

    /**
     * Delete is tested before save, so a request carrying both buttons deletes.
     */
    public Dispatchable execute() {
        // get the submit button
        WebRequestData request = getWebRequestData();
        if (DeleteButtonTag.isPressed(request)) {
            return deletePriceLineSheetEntry();
        } else if (SaveButtonTag.isPressed(request)) {
            return savePriceLineSheetEntry(request);
        }

        // either none pressed or cancel pressed
        return invalidUsage();
    }

    /**
     * Saves the priceLine sheet entry data.
     *
     * @param request The request holding the parameters that
     * describe the data to save.
     */
    private Dispatchable savePriceLineSheetEntry(WebRequestData request) {
        try {
            PriceLineSheetEntry entry;

            // If the entry is empty, it means a new one is to be created
            if (StrUtil.isEmpty(entryNo)) {
                // An empty entry number creates a new entry under the sheet loaded in validate.
                entry = new PriceLineSheetEntry();
                entry.setPriceLineSheetID(priceLineSheet.getKey());
            } else {
                // Need to update the entry, retrieve the values from the database
                entry = priceLineSheetManager.getPriceLineSheetEntry(priceLineSheet.getKey(), Integer.parseInt(entryNo));
                if (entry == null)
                    throw new DataAccessException("Price line sheet " + priceLineSheetID + " entry " + entryNo + " does not exist");
            }

            // Cost text goes straight to Price; if that constructor throws, the catch reports a
            // failed save.
            entry.setCost(new Price(request.getParameter(PriceLineSheetEntryEditAction.PRICELINE_ENTRY_COST)));
            entry.setDescription(request.getParameter(PriceLineSheetEntryEditAction.PRICELINE_ENTRY_DESC));

            // Save the priceLine sheet
            priceLineSheetManager.savePriceLineSheetEntry(entry);

            // prepare the target action
            request.clearParameters();
            // Parameters are cleared first so stale entry fields do not leak into the sheet edit
            // action, then the sheet ID is restored.
            request.setParameter("priceLineSheetID", priceLineSheetID);
            getActionMessage().addToPositiveContent("Price Line Sheet Entry has been saved.");

            return new PriceLineSheetEditAction();
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to save price line sheet entry", ex);
            // On failure the user returns to the entry editor rather than the sheet.
            return new PriceLineSheetEntryEditAction();
        }
    }

    /**
     * Deletes the priceLine sheet entry data.
     */
    private Dispatchable deletePriceLineSheetEntry() {
        // Both IDs are parsed here; a bad entry number fails in the catch with the delete message.
        try {
            // perform the delete
            priceLineSheetManager.deletePriceLineSheetEntry(Integer.parseInt(priceLineSheetID), Integer.parseInt(entryNo));
            getActionMessage().addToPositiveContent("Price line sheet entry has been deleted.");

            return new PriceLineSheetEditAction();
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to delete price line sheet entry", ex);
            return new PriceLineSheetEntryEditAction();
        }
    }
}
