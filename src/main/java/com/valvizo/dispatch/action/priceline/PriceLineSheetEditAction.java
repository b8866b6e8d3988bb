package com.valvizo.dispatch.action.priceline;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PriceLineSheet;
import com.valvizo.value.PriceLineSheetEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit a PriceLine sheet.
 */
public class PriceLineSheetEditAction extends PriceLineSheetBaseAction {
    private PriceLineSheet priceLineSheet = null;            // the priceLine sheet being viewed
    private List<PriceLineSheetEntry> priceLineEntries = null;			// entries in the prce sheet

    /**
     * @return Returns the priceLine sheet.
     */
    public PriceLineSheet getPriceLineSheet() {
        return priceLineSheet;
    }

    /**
     * @return Returns list of entries in the priceLine sheet.
     */
    public List<PriceLineSheetEntry> getPriceLineEntries() {
        return priceLineEntries;
    }

    /**
     * Authorize this operation.
     * @return True if the action is authorised.
     */
    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        // Starts empty so the view always gets a list, even for a new sheet or when loading fails
        // part way.
        priceLineEntries = new ArrayList<PriceLineSheetEntry>();		// no entries by default

        // An empty or null ID means a new, unsaved sheet; nothing is loaded or remembered in the
        // session.
        if (StrUtil.isEmpty(priceLineSheetID)) {
            priceLineSheet = new PriceLineSheet();
            priceLineSheet.setName("New Price Line Sheet");
        } else {
            try {
                // A non-numeric ID throws NumberFormatException here and lands in the same catch
                // as a missing sheet.
                priceLineSheet = priceLineSheetManager.getPriceLineSheet(Integer.parseInt(priceLineSheetID));
                if (priceLineSheet == null)
                    throw new DataAccessException("Price Line sheet " + priceLineSheetID + " does not exist");
                // Remember this PriceLine sheet
                getWebContext().getSession().rememberView(
                    getActionURI(PriceLineSheetEditAction.class,
                        PriceLineSheetSaveAction.PRICE_LINE_SHEET_PARAMETER_ID +
                            "=" + priceLineSheetID),
                        "Price Line Sheet: " + priceLineSheet.getName()
                );

                // Get entries in the priceLine sheet
                priceLineEntries = priceLineSheetManager.getPriceLineSheetEntries(priceLineSheet.getKey());
            } catch (Exception ex) {
                // Any failure, including a missing sheet, falls back to the list view rather than
                // showing a broken edit page.
                log.info("Failed to find price line sheet " + priceLineSheetID, ex);
                getActionMessage().addToNegativeContent("Pick a price line sheet.", ex);
                return new PriceLineSheetListAction();
            }
        }
        // Only saved sheets can be deleted
        setAllowDelete(isAllowDelete() && priceLineSheet.isPersistent());

        // Delete stays allowed only if the base permits it and the sheet is stored, so a new sheet
        // never offers delete.
        return WebView.priceLineSheetEditView;
    }
}
