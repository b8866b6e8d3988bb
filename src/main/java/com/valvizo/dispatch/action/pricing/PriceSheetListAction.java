/*
 * Loads every price sheet through PriceSheetDataBean for the price sheet list view. Access uses
 * the PRICING code with standard edit authorization, and validate accepts every request.
 */
package com.valvizo.dispatch.action.pricing;

import com.valvizo.databean.PriceSheetDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.value.PriceSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the ability for a user to select a price sheet to edit, and to
 * add a new price sheet.
 */
public class PriceSheetListAction extends BaseEditSaveAction {
    private List<PriceSheet> priceSheetList;

    public List<PriceSheet> getPriceSheetList() {
        return priceSheetList;
    }

    public PriceSheetListAction() {
        priceSheetList = null;
    }

    protected ACLCode getACLCode() {
        return ACLCode.PRICING;
    }

    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        try {
            PriceSheetDataBean priceSheetData = new PriceSheetDataBean();
            // If loading fails, the message is recorded and an empty list is substituted. The view
            // therefore always receives a list, and execute always returns the list view.
            priceSheetList = priceSheetData.getAllPriceSheets();
        }
        catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to retrieve price sheets", ex);
            priceSheetList = new ArrayList<PriceSheet>();
        }

        return(WebView.priceSheetListView);
    }
}
