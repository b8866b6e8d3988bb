package com.valvizo.dispatch.action.priceline;

import com.valvizo.databean.PriceLineSheetDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.value.PriceLineSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the list of priceLine sheets for viewing.
 */
public class PriceLineSheetListAction extends BaseEditSaveAction {
    /**
     * Never null after execute: a load failure leaves an empty list.
     */
    private List<PriceLineSheet> priceLineSheetList;                // the list of priceLine sheets

    /**
     * @return the list of priceLine sheets.
     */
    public List<PriceLineSheet> getPriceLineSheetList() {
        return priceLineSheetList;
    }

    /**
     * Shares the price line ACL code with the sheet actions although it extends BaseEditSaveAction
     * directly.
     */
    @Override
    protected ACLCode getACLCode() {
        return ACLCode.PRICE_LINE;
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
        try {
            PriceLineSheetDataBean priceLineSheetData = new PriceLineSheetDataBean();

            // Loaded through a data bean instead of PriceLineSheetManager, unlike the other price
            // line actions.
            priceLineSheetList = priceLineSheetData.getAllPriceLineSheets();
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to retrieve price line sheets", ex);
            // On failure the page still renders, with an error message and no rows.
            priceLineSheetList = new ArrayList<PriceLineSheet>();
        }
        return WebView.priceLineSheetListView;
    }
}
