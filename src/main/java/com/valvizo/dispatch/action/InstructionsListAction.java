/*
 * Lists every instructions record for users with printer catalog edit rights and stores them in
 * the instructionsList request attribute for the list view. A data access failure is reported as a
 * negative message, and an empty list is supplied instead.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.InstructionsDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.value.Instructions;

import java.util.ArrayList;
import java.util.List;

public class InstructionsListAction extends BaseEditSaveAction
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
        return true;
    }

    @Override
    public Dispatchable execute()
    {
        List<Instructions> instructionsList;
        try
        {
            // Retrieve instructions array from persistent storage
            InstructionsDataBean instructionsDataBean = new InstructionsDataBean();
            instructionsList = instructionsDataBean.getAllInstructions();
        }
        catch (DataAccessException ex)
        {
            // An empty list keeps the view renderable after a failed read, while the error text
            // goes to the user.
            instructionsList = new ArrayList<Instructions>();
            String errMsg = "Error retrieving all instructions: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }

        getWebRequestData().setAttribute("instructionsList", instructionsList);

        return WebView.instructionsListView;
    }
}
