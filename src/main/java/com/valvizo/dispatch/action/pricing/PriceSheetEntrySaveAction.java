/*
 * Handles the form posted from the price sheet entry editor, and which button was pressed drives
 * all three phases. authorize picks the access rule, validate loads the parent sheet from
 * priceSheetKey and checks either the delete conditions or the form fields, and execute deletes or
 * saves the entry. A save creates or updates the entry from the request and tells print server
 * agents the sheet changed. It then rewrites the request parameters and moves on to the rule
 * editor (link-to-rule button) or the sheet editor, while failures come back to the entry editor
 * with a message.
 */
package com.valvizo.dispatch.action.pricing;

import com.valvizo.databean.PriceSheetDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.QRuleEditAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DayOfWeekData;
import com.valvizo.extended.Price;
import com.valvizo.printing.PrintServerManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.DayOfWeekType;
import com.valvizo.types.PriceBasisType;
import com.valvizo.types.PriceMethodType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PriceSheet;
import com.valvizo.value.PriceSheetEntry;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Saves or deletes a price sheet entry.
 */
public class PriceSheetEntrySaveAction extends PriceSheetBaseAction {
    /**
     * Name of the button that saves the entry and then moves to the rule editor; authorize,
     * validate, execute and savePriceSheetEntry all test for it.
     */
    public static final       String LINK_TO_RULE_ACTION_KEY = "link-to-rule";
    private                   String         entryNo;

    /**
     * Loaded by validate from priceSheetKey; savePriceSheetEntry relies on it being set first.
     */
    private                   PriceSheet     priceSheet;

    public String getEntryNo() {
        return entryNo;
    }

    public void setEntryNo(String entryNo) {
        this.entryNo = entryNo;
    }

    public PriceSheetEntrySaveAction() {
        entryNo       = "";
        priceSheet  = null;
    }

    public boolean authorize() {
        // Without a logged-in user nothing is allowed. The link-to-rule button is checked before
        // the standard save authorization and needs only write access to PRICING.
        if (getWebContext().getLoggedInUserToken() == null) {
            return false;
        }
        else if (ButtonTag.isPressed(getWebRequestData(), LINK_TO_RULE_ACTION_KEY) == true) {
            return getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.PRICING);
        }
        else {
            return performStandardSaveAuthorization();
        }
    }

    public boolean validate() {
        if (priceSheetKey == null) {
            getActionMessage().addToNegativeContent("No price sheet specified.");
            return false;
        }

        try {
            PriceSheetDataBean priceSheetData = new PriceSheetDataBean();
            // This loads through PriceSheetDataBean directly rather than the inherited manager; a
            // missing sheet and a non-numeric key both end in the catch and fail validation.
            priceSheet = priceSheetData.getPriceSheet(Integer.parseInt(priceSheetKey));

            if (priceSheet == null) {
                throw new DataAccessException("Price sheet " + priceSheetKey + " does not exist");
            }
        }
        catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to find price sheet " + priceSheetKey, ex);
            return false;
        }

        WebRequestData webRequestData = getWebRequestData();
        Validator       v              = new Validator();

        // Example: entryNo "4" with delete allowed passes all three checks, while "" or "-1" each
        // add an error.
        if (DeleteButtonTag.isPressed(webRequestData) == true) {
            v.check(StrUtil.isEmpty(entryNo) == false, "Cannot delete an unsaved price sheet entry");
            v.check(isAllowDelete() == true, "You may not delete this price sheet entry");
            v.check(entryNo.equals(Integer.toString(-1)) == false,
            												"Base Entry may not be deleted.");
        }

        // Saving and linking share the same field checks, since both write the entry.
        if (SaveButtonTag.isPressed(webRequestData) == true
          || ButtonTag.isPressed(webRequestData, LINK_TO_RULE_ACTION_KEY) == true) {
	        // Validate the rule selection; the base entry (-1) has none.
            String data = webRequestData.getParameter("ruleId");
            String rulerID = data;
	        // The base entry passes without a rule, and any other entry needs an integer ruleId.
	        // So entryNo "-1" with no ruleId passes, while entryNo "2" with ruleId "abc" fails.
	        v.check( entryNo.equals(Integer.toString(-1))
	                    || InputCheck.isInt(data), "Rule selection", "is required.");                
            	
            // Validate the price method.
            data = webRequestData.getParameter("method");
            v.check(InputCheck.isEmpty(data) == false && PriceMethodType.find(data) != null, "Entry Type", "is required.");

            // Validate the billing basis.
            data = webRequestData.getParameter("basis");
            v.check(InputCheck.isEmpty(data) == false && PriceBasisType.find(data) != null, "Price By", "is required.");

           	// Rule 6 is priced by discount and card prefix instead of page cost.
           	if (Integer.toString(6).equals(rulerID)) {
            	data = webRequestData.getParameter("DiscountPercentage");
            	v.check(InputCheck.isEmpty(data) == false && InputCheck.isInt(data), "Discount Percentage", "is required.");
            	data = webRequestData.getParameter("CardPrefix");
            	v.check(InputCheck.isEmpty(data) == false  , "Card Prefix", "is required.");
           } else {
	            // Validate page cost is an actual float value.
    	        data = webRequestData.getParameter("PageCost");
        	    // Page cost must parse as a float, so "0.25" passes while an empty value or "abc"
        	    // fails.
        	    v.check(InputCheck.isEmpty(data) == false && InputCheck.isFloat(data), "Page Cost", "is required and must be numeric.");        
           }
    
            // Validate initial page cost is an actual float value.
            data = webRequestData.getParameter("InitialPageCost");
            v.check(InputCheck.isEmpty(data) == false && InputCheck.isFloat(data), "Initial Page Cost", "is required and must be numeric.");

            // Validate initial pages is an actual int value.
            data = webRequestData.getParameter("InitialPages");
            v.check(InputCheck.isEmpty(data) == false && InputCheck.isIntZeroOrMore(data), "Initial Pages", "is required and must be 0 or greater.");

            // Validate start time
            data = webRequestData.getParameter("HourStart");
            // Time parts may be left empty. When given, hours must lie in 0 to 23 and minutes in 0
            // to 59, so "24" for an hour fails.
            v.check(InputCheck.isEmpty(data) == true || InputCheck.isIntWithinRange(data, 0, 23), "Start Time", "must be a valid time.  Hour must be 0-23.");
            data = webRequestData.getParameter("MinuteStart");
            v.check(InputCheck.isEmpty(data) == true || InputCheck.isIntWithinRange(data, 0, 59), "Start Time", "must be a valid time.  Minute must be 0-59.");

            // Validate end time
            data = webRequestData.getParameter("HourEnd");
            v.check(InputCheck.isEmpty(data) == true || InputCheck.isIntWithinRange(data, 0, 23), "End Time", "must be a valid time.  Hour must be 0-23.");
            data = webRequestData.getParameter("MinuteEnd");
            v.check(InputCheck.isEmpty(data) == true || InputCheck.isIntWithinRange(data, 0, 59), "End Time", "must be a valid time.  Minute must be 0-59.");
	    }

        // validate's result comes from checkValidator over every check collected above.
        return checkValidator(v);
    }

	public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();

        // Delete is tested first, so a request carrying both delete and save buttons deletes; a
        // request with neither goes to invalidUsage.
        if (DeleteButtonTag.isPressed(webRequestData) == true) {
            return deletePriceSheetEntry();
        }
        else if (SaveButtonTag.isPressed(webRequestData) == true
          || ButtonTag.isPressed(webRequestData, LINK_TO_RULE_ACTION_KEY) == true) {
            return savePriceSheetEntry(webRequestData);
        }
        else {
            return invalidUsage();
        }
	}
	
    private Dispatchable savePriceSheetEntry(WebRequestData webRequestData) {
        try {
            PriceSheetEntry entry;

            // Create or get the price sheet entry.
            if (StrUtil.isEmpty(entryNo) == true) {
                entry = new PriceSheetEntry();
                entry.setPriceSheetKey(priceSheet.getKey());
            }
            else {
                entry = priceSheetManager.getPriceSheetEntry(priceSheet.getKey(), Integer.parseInt(entryNo));

                if (entry == null) {
                    throw new DataAccessException("Price sheet " + priceSheetKey + " entry " + entryNo + " does not exist");
                }
            }

            // The base entry -1 keeps its rule ID untouched; other entries take ruleId, already
            // checked as an integer by validate.
            if (entryNo.equals(Integer.toString(-1)) == false) {
                entry.setRuleID(new Integer(webRequestData.getParameter("ruleId")));
            }
                    	
            entry.setPriceMethod(PriceMethodType.find(webRequestData.getParameter("method")));
            entry.setPriceBasis(PriceBasisType.find(webRequestData.getParameter("basis")));
            entry.setPageCost(new Price(webRequestData.getParameter("PageCost")));
            entry.setInitialPageCost(new Price(webRequestData.getParameter("InitialPageCost")));
            entry.setInitialPages(Integer.parseInt(webRequestData.getParameter("InitialPages")));

            // Only the exact value "Y" turns the time filter on. Anything else, including a
            // missing parameter, turns it off and leaves the stored days and times as they were.
            if (webRequestData.getParameter("TimeFilter") != null && webRequestData.getParameter("TimeFilter").equals("Y")) {
                entry.setUsingTimeFilter(true);

                String[] days = webRequestData.getParameterArray("DayOfWeek");
                DayOfWeekData dow = new DayOfWeekData();
                if (days != null) {
                    // Each checked DayOfWeek value is parsed as an integer and looked up with
                    // DayOfWeekType.find; with no days checked, the filter is saved with an empty
                    // DayOfWeekData.
                    for (String day : days) {
                        dow.add(DayOfWeekType.find(Integer.valueOf(Integer.parseInt(day))));
                    }
                }

                entry.setDayOfWeekData(dow);
                entry.setHourStart(Integer.parseInt(webRequestData.getParameter("HourStart")));
                entry.setMinuteStart(Integer.parseInt(webRequestData.getParameter("MinuteStart")));
                entry.setHourEnd(Integer.parseInt(webRequestData.getParameter("HourEnd")));
                entry.setMinuteEnd(Integer.parseInt(webRequestData.getParameter("MinuteEnd")));
            }
            else {
                entry.setUsingTimeFilter(false);
            }

            // Parsed as an int; validation requires a whole number for rule 6, and other entries
            // may leave it out.
            String discount = webRequestData.getParameter("DiscountPercentage");
            // Example: "15" sets a discount of 15, while an empty or non-integer value leaves the
            // entry's discount unchanged.
            if (InputCheck.isInt(discount) == true) {
                entry.setDiscountPercentage(Integer.parseInt(discount));
            }
            // Unlike the discount, the card prefix is copied as sent, without any check here.
            entry.setCardPrefix(webRequestData.getParameter("CardPrefix"));
             
            // Save the entry.
            priceSheetManager.savePriceSheetEntry(entry);
            
            // Agents are told only after the save returns, using the entry's sheet key. An
            // exception here still lands in the catch, even though the entry is already stored.
            new PrintServerManager().notifyAgentsOfPriceSheetUpdated(entry.getPriceSheetKey());
            
            if (ButtonTag.isPressed(webRequestData, LINK_TO_RULE_ACTION_KEY) == true) {
                String ruleId = webRequestData.getParameter("ruleId");
                // The parameters are cleared so the next action sees only the key it needs:
                // ruleKey set to the selected rule here, or priceSheetKey for the sheet editor
                // below.
                webRequestData.clearParameters();
                webRequestData.setParameter("ruleKey", ruleId);
                getActionMessage().addToPositiveContent("Price Sheet Entry has been saved.");
                return new QRuleEditAction();
            }
            else {
                webRequestData.clearParameters();
                webRequestData.setParameter("priceSheetKey", priceSheetKey);
                getActionMessage().addToPositiveContent("Price Sheet Entry has been saved.");
                return new PriceSheetEditAction();
            }
        }
        catch (Exception ex) {
            // Any failure while building, saving or notifying returns to the entry editor with the
            // exception attached to the message.
            getActionMessage().addToNegativeContent("Failed to save price sheet entry", ex);
            return new PriceSheetEntryEditAction();
        }
    }

    private Dispatchable deletePriceSheetEntry() {
        try {
            // Deletes by the posted sheet key and entry number; validate has already rejected an
            // empty entryNo and the base entry -1.
            priceSheetManager.deletePriceSheetEntry(Integer.parseInt(priceSheetKey), Integer.parseInt(entryNo));
            getActionMessage().addToPositiveContent("Price sheet entry has been deleted.");
            // On success control returns to the sheet editor; a failure goes back to the entry
            // editor.
            return new PriceSheetEditAction();
        }
        catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to delete price sheet entry", ex);
            return new PriceSheetEntryEditAction();
        }
    }
}
