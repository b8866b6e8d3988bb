/*
 * Loads an instructions record for the edit form, or a blank one when no key is given or the
 * lookup fails. validate rejects a non-integer instructionsKey parameter. execute reads the record
 * from the database, records the page in the session's remembered views, narrows the save and
 * delete permissions for stock or unsaved records, and places the object in the instructions
 * request attribute for the instructions view. Access is governed by the printer catalog ACL code
 * through the standard edit authorization.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.InstructionsDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.Instructions;

public class InstructionsEditAction extends BaseEditSaveAction
{
    @Override protected ACLCode getACLCode()
    {
        return ACLCode.PRINTER_CATALOG;
    }
    
    @Override
    public boolean authorize()
    {
        return performStandardEditAuthorization();
    }

    @Override
    public boolean validate()
    {
        WebRequestData requestData = getWebRequestData();
        boolean result = true;

        // Does the requestData have the instructions key to use?
        if (requestData.hasParameter("instructionsKey"))
        {
            // It does!  Does it look reasonable?
            String instructionsKeyString = requestData.getParameter("instructionsKey");
            // Only a key that is present is checked; an absent key is valid and means a new, blank
            // record.
            if (! InputCheck.isInt(instructionsKeyString))
            {
                getActionMessage().
                        addToNegativeContent("Cannot retrieve instructions using non-integer key: " + instructionsKeyString);
                result = false;
            }
        }

        return result;
    }

    @Override
    public Dispatchable execute()
    {
        Instructions instructions = null;

        // Did someone want to edit existing instructions?
        if(getWebRequestData().hasParameter("instructionsKey"))
        {
            // Keeps a printable value for the error message even if the failure happens before the
            // parameter is read.
            String instructionsKeyString = "unknown";

            try
            {
                // First get the instructions key
                instructionsKeyString = getWebRequestData().getParameter("instructionsKey");

                int instructionsKey = Integer.parseInt(instructionsKeyString);

                // Now hit the database with a retrieve request.
                InstructionsDataBean instructionsDataBean = new InstructionsDataBean();
                instructions = instructionsDataBean.getInstructionsByKey(instructionsKey);

                // Registers this edit page, keyed by its instructionsKey, under a label built from
                // the record name; for example, key 7 named Duplex is labelled Instructions:
                // Duplex.
                getWebContext().getSession().rememberView(
                        getActionURI(InstructionsEditAction.class,
                        "instructionsKey=" + instructionsKey),
                        "Instructions: " + instructions.getName());

            }
            catch (Exception ex)
            {
                String errMsg = "Error retrieving instructions with key: " + instructionsKeyString + " - " + ex.getMessage();
                // Any failure, whether parsing or database, is reported to the user and leaves
                // instructions null, so the blank fallback below takes over.
                getActionMessage().addToNegativeContent(errMsg, ex);
            }
        }

        if(instructions == null)
        {
            // Create a totally blank instructions for editing
            instructions = new Instructions();
        }

        // These conjunctions can only clear flags set earlier, never grant them. Delete needs a
        // persisted, non-stock record and save needs a non-stock one, so stock instructions are
        // read-only here.
        setAllowDelete(isAllowDelete() && instructions.isPersistent() && ! instructions.isStock());
        setAllowSave(isAllowSave() && ! instructions.isStock());

        getWebRequestData().setAttribute("instructions", instructions);

        return WebView.instructionsView;
    }
}
