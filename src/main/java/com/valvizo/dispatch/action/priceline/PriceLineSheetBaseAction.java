package com.valvizo.dispatch.action.priceline;

import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.priceline.PriceLineSheetManager;
import com.valvizo.types.ACLCode;

/**
 * Base class for PriceLine sheet related actions.  This contains common handling for the
 * different PriceLine sheet views.
 */
public abstract class PriceLineSheetBaseAction extends BaseEditSaveAction {
    /**
     * Identify the PriceLine sheet being viewed. This is empty when a new PriceLine sheet is being created.
     */
    protected String priceLineSheetID = null;

    /**
     * A fresh manager is created per action instance, so every subclass reads and writes through
     * its own copy.
     */
    protected PriceLineSheetManager priceLineSheetManager = new PriceLineSheetManager();    // PriceLine sheet datamanager

    /**
     * @return Returns the priceLineSheetID.
     */
    public String getPriceLineSheetID() {
        // May be null or empty; subclasses treat either as "no sheet chosen" before parsing it
        // with Integer.parseInt.
        return priceLineSheetID;
    }

    /**
     * @param priceLineSheetID The priceLineSheetID to set.
     */
    public void setPriceLineSheetID(String priceLineSheetID) {
        this.priceLineSheetID = priceLineSheetID;
    }


    /**
     * Both sheet and entry actions share this one ACL code, so a single permission governs all
     * price line screens.
     */
    @Override
    protected ACLCode getACLCode() {
        return ACLCode.PRICE_LINE;
    }


}
