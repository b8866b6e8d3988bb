/*
 * Handles form submissions from the price sheet edit page: saving or deleting a whole sheet, and
 * deleting, reordering or adding a single entry. The dispatcher calls authorize, then validate,
 * then execute. Execute reads which button or entry parameter is present and routes to one private
 * helper. Each helper calls the inherited priceSheetManager with the inherited priceSheetKey,
 * records a positive or negative action message, and returns the next action to dispatch.
 */
package com.valvizo.dispatch.action.pricing;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.printing.PrintServerManager;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.PriceSheet;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

public class PriceSheetSaveAction extends PriceSheetBaseAction
{
    /**
     * Request parameter carrying the sheet key; savePriceSheet also sets it so the edit action
     * reloads the sheet just saved.
     */
    public static final String PRICE_SHEET_PARAMETER_KEY = "priceSheetKey";
    /**
     * The value of each entry parameter is the entry number it acts on, except for entry-add,
     * whose value is copied into the "method" parameter.
     */
    public static final String ENTRY_DELETE_PARAMETER_KEY = "entry-delete";
    public static final String ENTRY_MOVEUP_PARAMETER_KEY = "entry-up";
    public static final String ENTRY_MOVEDOWN_PARAMETER_KEY = "entry-down";
    public static final String ENTRY_ADD_PARAMETER_KEY = "entry-add";
    public static final String ENTRY_NO_PARAMETER_KEY = "entryNo";
    
    
    public PriceSheetSaveAction()
    {
    }
    
    
    
    /**
     * The null-user check comes first, because the entry-operation branch dereferences the user
     * token. Entry add, delete and move requests need write access on the ACL code. Every other
     * request, including plain save and delete, goes through the standard save authorization.
     */
    public boolean authorize()
    {
        if (getWebContext().getLoggedInUserToken() == null) return false;
        
        if (getWebRequestData().hasParameter(ENTRY_ADD_PARAMETER_KEY) ||
            getWebRequestData().hasParameter(ENTRY_DELETE_PARAMETER_KEY) ||
            getWebRequestData().hasParameter(ENTRY_MOVEDOWN_PARAMETER_KEY) ||
            getWebRequestData().hasParameter(ENTRY_MOVEUP_PARAMETER_KEY))
            return getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(getACLCode());
        
        return performStandardSaveAuthorization();
    }

    
    
    /**
     * Checks only the sheet-level delete and save buttons; entry-level operations pass through
     * with no checks here.
     */
    public boolean validate()
    {
        WebRequestData webRequestData = getWebRequestData();
        
        // load/setup validator
        Validator v = new Validator();
        if (DeleteButtonTag.isPressed(webRequestData))
        {
            // Deleting needs an existing sheet, so an empty key is rejected here, before
            // deletePriceSheet parses it.
            v.check(!StrUtil.isEmpty(priceSheetKey), "Cannot delete an unsaved price sheet.");
            v.check(this.isAllowDelete(), "You may not delete this price sheet.");
        }
        
        // A save needs a non-empty name; the description is optional.
        if (SaveButtonTag.isPressed(webRequestData))
            v.checkRequired(webRequestData.getParameter("name"), 
                            "Name");
        
        // validation check
        return checkValidator(v);
    }

    
    /**
     * Checks run in a fixed order, so a request that carries several of these parameters runs only
     * the first match: delete button, save button, entry delete, move up, move down, add. A
     * request with none of them ends in invalidUsage.
     */
    public Dispatchable execute()
    {
        WebRequestData webRequestData = getWebRequestData();
        
        // determine if delete or save button has been pressed
        if (DeleteButtonTag.isPressed(webRequestData))
            return this.deletePriceSheet();
        
        if (SaveButtonTag.isPressed(webRequestData))
            return this.savePriceSheet(webRequestData);
        
        // which button was pressed?
        if (webRequestData.hasParameter(ENTRY_DELETE_PARAMETER_KEY))
        {
            // delete the selected entry
            int pos = Integer.parseInt(webRequestData.getParameter(ENTRY_DELETE_PARAMETER_KEY));
            return this.deletePriceSheetEntry(pos);
        }
        
        if (webRequestData.hasParameter(ENTRY_MOVEUP_PARAMETER_KEY))
        {
            // move entry up
            int pos = Integer.parseInt(webRequestData.getParameter(ENTRY_MOVEUP_PARAMETER_KEY));
            // Offset -1 moves the entry toward the top; the manager gets the offset as it stands.
            return this.movePriceSheetEntry(pos, -1);
        }
        
        if (webRequestData.hasParameter(ENTRY_MOVEDOWN_PARAMETER_KEY))
        {
            // move entry down
            int pos = Integer.parseInt(webRequestData.getParameter(ENTRY_MOVEDOWN_PARAMETER_KEY));
            return this.movePriceSheetEntry(pos, 1);
        }
        
        // The entry number is removed so the entry edit action does not open an existing entry for
        // the add.
        if (webRequestData.hasParameter(ENTRY_ADD_PARAMETER_KEY))
        {
            // remove entry # parameter and set the method to Add Entry
            webRequestData.removeParameter(ENTRY_NO_PARAMETER_KEY);
            webRequestData.setParameter("method", 
                                        webRequestData.getParameter(ENTRY_ADD_PARAMETER_KEY));
            
            // go to the edit action
            return new PriceSheetEntryEditAction();
        }
        
        return this.invalidUsage();
    }

    
    
    private Dispatchable savePriceSheet(WebRequestData webRequestData)
    {
        try
        {
            // An empty key loads nothing; any other key that fails to parse throws here and lands
            // in the catch, which reports a failed save.
            PriceSheet priceSheet = StrUtil.isEmpty(priceSheetKey) ? null : priceSheetManager.getPriceSheet(Integer.parseInt(priceSheetKey));
            // Covers an empty key and also a key the manager found no sheet for; either way a
            // fresh sheet is filled from the form.
            if (priceSheet ==  null)
                priceSheet = new PriceSheet();
            priceSheet.setName(webRequestData.getParameter("name"));
            
            priceSheet.setDescription(webRequestData.getParameter("description"));
            
            // A new sheet, with an empty key or "-1", is saved together with a base entry. Any
            // other key is saved as a plain update. For example, key "7" calls savePriceSheet.
            if (StrUtil.isEmpty(priceSheetKey) == true || 
                priceSheetKey.equals(String.valueOf(-1)))
            {
                priceSheet = priceSheetManager.savePriceSheetWithBaseEntry(priceSheet);
            }
            else 
            {
                // The saved sheet the manager returns replaces the local one, so the key used
                // below is the stored key.
                priceSheet = priceSheetManager.savePriceSheet(priceSheet);
            }
            
            // Print server agents are notified after every successful save, using the key of the
            // returned sheet.
            new PrintServerManager().notifyAgentsOfPriceSheetUpdated(priceSheet.getKey());
            getActionMessage().addToPositiveContent("'" + priceSheet.getName() + "' has been saved.");
            getWebContext().getSession().rememberView(getActionURI(PriceSheetEditAction.class, PRICE_SHEET_PARAMETER_KEY + "=" + priceSheetKey), "Price Sheet: " + priceSheet.getName());
            
            // return to the edit page of the saved price sheet
            webRequestData.setParameter(PRICE_SHEET_PARAMETER_KEY, Integer.toString(priceSheet.getKey())); 
            return getDispatchable(PriceSheetEditAction.class);
        }
        catch (Exception ex)
        {
            getActionMessage().addToNegativeContent("Failed to save price sheet", ex);
            return this.getDispatchable(PriceSheetEditAction.class);
        }
    }

    
    
    /**
     * validate has already rejected an empty key for this path. On success control goes to the
     * sheet list, since the edited sheet no longer exists; on failure it returns to the edit page.
     */
    private Dispatchable deletePriceSheet()
    {
        try
        {
            PriceSheet deletedPriceSheet = priceSheetManager.deletePriceSheet(Integer.parseInt(priceSheetKey));
            getActionMessage().addToPositiveContent("Price sheet " + deletedPriceSheet.getName() + " has been deleted.");
            return new PriceSheetListAction();
        }
        catch (Exception ex)
        {
            getActionMessage().addToNegativeContent("Failed to delete price sheet", ex);
            return new PriceSheetEditAction();
        }
    }
    
    
    
    /**
     * Returns to the edit page whether or not the delete succeeded; only the message differs.
     */
    private Dispatchable deletePriceSheetEntry(int entryNo)
    {
        try
        {
            priceSheetManager.deletePriceSheetEntry(Integer.parseInt(priceSheetKey), entryNo);
            getActionMessage().addToPositiveContent("Entry has been deleted.");
        }
        catch (Exception ex)
        {
            getActionMessage().addToNegativeContent("Failed to delete price sheet entry " + entryNo, ex);
        }
        
        return new PriceSheetEditAction();
    }

    
    
    /**
     * Unlike entry delete, a successful move adds no positive message; only a failure is reported.
     */
    private Dispatchable movePriceSheetEntry(int entryNo, int offset)
    {
        try
        {
            priceSheetManager.movePriceSheetEntry(Integer.parseInt(priceSheetKey), entryNo, offset);
        }
        catch (Exception ex)
        {
            getActionMessage().addToNegativeContent("Failed to reorder price sheet entry " + entryNo, ex);
        }
        
        return new PriceSheetEditAction();
    }
}
