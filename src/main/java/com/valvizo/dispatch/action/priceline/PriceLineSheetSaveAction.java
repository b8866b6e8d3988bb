package com.valvizo.dispatch.action.priceline;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.PriceLineSheet;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Save a priceline sheet.
 */
public class PriceLineSheetSaveAction extends PriceLineSheetBaseAction {

    // keys for editing the input parameters
    public static final String PRICE_LINE_SHEET_PARAMETER_ID = "priceLineSheetID";
    /**
     * Form field names; the edit view must post these exact keys.
     */
    public static final String PRICE_LINE_SHEET_NAME = "priceLineSheetName";
    public static final String PRICE_LINE_SHEET_DESC= "priceLineSheetDesc";

    // Some priceline sheet entry related operations.
    public static final String ENTRY_MOVEUP_PARAMETER_KEY = "entry-up";
    public static final String ENTRY_MOVEDOWN_PARAMETER_KEY = "entry-down";
    public static final String ENTRY_DELETE_PARAMETER_KEY = "entry-delete";
    public static final String ENTRY_ADD_PARAMETER_KEY = "entry-add";
    /**
     * Removed before an add so the entry edit action sees no entry number and starts a new entry.
     */
    public static final String ENTRY_NO_PARAMETER_KEY = "entryNo";


    /**
     * Authorize this operation. Entry operations (add, delete, move up/down) require write access;
     * any other operation goes through the standard save authorization.
     *
     * @return true if the operation is authorised.
     */
    public boolean authorize() {
        // No logged-in user means no access, checked before reading the token's membership below.
        if (getWebContext().getLoggedInUserToken() == null)
            return false;
        // Entry operations need only write access, not the full save check applied to the sheet
        // itself.
        if (getWebRequestData().hasParameter(ENTRY_ADD_PARAMETER_KEY) ||
                getWebRequestData().hasParameter(ENTRY_DELETE_PARAMETER_KEY) ||
                getWebRequestData().hasParameter(ENTRY_MOVEDOWN_PARAMETER_KEY) ||
                getWebRequestData().hasParameter(ENTRY_MOVEUP_PARAMETER_KEY))
            return getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(getACLCode());
        else
            return performStandardSaveAuthorization();
    }

    /**
     * Validate the entries and if we are supposed to delete the pricelinesheet, perform the necessary checks.
     *
     * @return true if the request is valid.
     */
    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();

        // Delete needs a saved sheet ID and delete permission.
        if (DeleteButtonTag.isPressed(webRequestData)) {
            v.check(!StrUtil.isEmpty(priceLineSheetID), "Cannot delete an unsaved price sheet.");
            v.check(isAllowDelete(), "You may not delete this price sheet.");
        }
        if (SaveButtonTag.isPressed(webRequestData)) {
            // Name is required only for Save; entry operations skip this check.
            v.checkRequired(webRequestData.getParameter(PRICE_LINE_SHEET_NAME), "Name for PriceLine Sheet");
        }
        return checkValidator(v);
    }

    public Dispatchable execute() {
      WebRequestData webRequestData = getWebRequestData();

      // Order sets precedence: delete, save, then entry delete, move up, move down, add.
      if (DeleteButtonTag.isPressed(webRequestData))
          return deletePriceLineSheet();
      else if (SaveButtonTag.isPressed(webRequestData))
          return savePriceLineSheet(webRequestData);
      else if (webRequestData.hasParameter(ENTRY_DELETE_PARAMETER_KEY))
          return deletePriceLineSheetEntry(Integer.parseInt(webRequestData.getParameter(ENTRY_DELETE_PARAMETER_KEY)));
      else if(webRequestData.hasParameter(ENTRY_MOVEUP_PARAMETER_KEY))
          return movePriceSheetEntry(Integer.parseInt(webRequestData.getParameter(ENTRY_MOVEUP_PARAMETER_KEY)), -1);
      else if(webRequestData.hasParameter(ENTRY_MOVEDOWN_PARAMETER_KEY))
          return movePriceSheetEntry(Integer.parseInt(webRequestData.getParameter(ENTRY_MOVEDOWN_PARAMETER_KEY)), 1);
      else if (webRequestData.hasParameter(ENTRY_ADD_PARAMETER_KEY)) {
          // Adding a priceline sheet entry. Need to remove the priceline sheet entry key from the request.
          webRequestData.removeParameter(ENTRY_NO_PARAMETER_KEY);
          // Setup the method in the web request data before calling the priceline sheet entry action.
          webRequestData.setParameter("method", webRequestData.getParameter(ENTRY_ADD_PARAMETER_KEY));
          // The add value becomes the "method" parameter that the entry edit action will run.
          return new PriceLineSheetEntryEditAction();
      }
      else
          return invalidUsage();
    }

    /**
     * Saves the priceLine sheet data. This either creates a new priceLine sheet or updates the one provided.
     *
     * @param webRequestData The request holding the parameters that describe the priceline sheet to save.
     * @return The next action.
     */
    private Dispatchable savePriceLineSheet(WebRequestData webRequestData) {
        try {
            // fetch or create priceLine sheet
            PriceLineSheet priceLineSheet = StrUtil.isEmpty(priceLineSheetID) ? null
                    : priceLineSheetManager.getPriceLineSheet(Integer.parseInt(priceLineSheetID));
            // An empty ID or a sheet not found by ID both lead to creating a new sheet.
            if(priceLineSheet == null) // create a new priceline sheet.
                priceLineSheet = new PriceLineSheet();

            // update priceline sheet fields
            String pricelineSheetName = webRequestData.getParameter(PRICE_LINE_SHEET_NAME);
            priceLineSheet.setName(pricelineSheetName);
            priceLineSheet.setDescription(webRequestData.getParameter(PRICE_LINE_SHEET_DESC));

            // need to prevent any bogus entries from being added. only save the pricelinesheet if we do have a good name.
            if(!StrUtil.isEmpty(pricelineSheetName)) {
                priceLineSheet = priceLineSheetManager.savePriceLineSheet(priceLineSheet);
                // Updates the ID from the saved key so a new sheet's edit link and next action
                // point to it.
                priceLineSheetID = Integer.toString(priceLineSheet.getKey());
            }
            // build the success message
            getActionMessage().addToPositiveContent("'" + priceLineSheet.getName() + "' has been saved.");

            // Remember this entry
            getWebContext().getSession().
                    rememberView(getActionURI(PriceLineSheetEditAction.class, PRICE_LINE_SHEET_PARAMETER_ID + "=" + priceLineSheetID),
                            "Price line Sheet: " + priceLineSheet.getName()
                    );
            // setup priceline sheet id for the next action.
            webRequestData.setParameter(PRICE_LINE_SHEET_PARAMETER_ID, priceLineSheetID);
            // Both success and failure reopen the sheet edit view with the current ID.
            return getDispatchable(PriceLineSheetEditAction.class);
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to save price line sheet", ex);
            return getDispatchable(PriceLineSheetEditAction.class);
        }
    }

    /**
     * Delete a price line sheet.
     *
     * @return The next action.
     */
    private Dispatchable deletePriceLineSheet() {
        try {
            PriceLineSheet deletedPriceLineSheet = priceLineSheetManager.deletePriceLineSheet(Integer.parseInt(priceLineSheetID));
            getActionMessage().addToPositiveContent("Price sheet " + deletedPriceLineSheet.getName() + " has been deleted.");
            // On success the sheet no longer exists, so the user goes to the list instead of the
            // edit view.
            return new PriceLineSheetListAction();
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to delete price sheet", ex);
        }
        return new PriceLineSheetEditAction();
    }

    /**
     * Deletes an entry from the priceLine sheet
     *
     * @param entryNo Entry number.
     * @return The next action.
     */
    private Dispatchable deletePriceLineSheetEntry(int entryNo) {
        try {
            // Errors only add a message; the sheet edit view is shown either way.
            priceLineSheetManager.deletePriceLineSheetEntry(Integer.parseInt(priceLineSheetID), entryNo);
            getActionMessage().addToPositiveContent("Entry has been deleted.");
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to delete price sheet entry " + entryNo, ex);
        }
        return new PriceLineSheetEditAction();
    }

    /**
     * Moves the entry by offset positions; the manager does the reorder and errors only add a
     * message.
     */
    private Dispatchable movePriceSheetEntry(int entryNo, int offset) {
        try {
            priceLineSheetManager.movePriceLineSheetEntry(Integer.parseInt(priceLineSheetID), entryNo, offset);

        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to reorder price line sheet entry " + entryNo, ex);
        }
        return new PriceLineSheetEditAction();
    }
}
