/*
 * Handles submissions of the instructions edit form: copying a record, deleting it, or saving the
 * entered name and text. execute first loads the record named by instructionsKey, or a blank one.
 * It then either copies that record into a new persisted one, or applies the form fields and
 * persists it, marked deleted on a delete. After a save or copy, the instructionsKey request
 * parameter is set to the record's key and control passes to InstructionsEditAction, so the editor
 * reopens on that record; a delete returns to the list. Success and failure are reported through
 * the action message.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.InstructionsDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.Instructions;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;

public class InstructionsSaveAction extends BaseEditSaveAction
{

    /**
     * Button name that selects the copy path in execute. authorize tests the literal copy, which
     * has to stay equal to this value.
     */
    public static final String COPY_KEY = "copy";


    @Override protected ACLCode getACLCode()
    {
        return ACLCode.PRINTER_CATALOG;
    }
    
    @Override
    public boolean authorize()
    {
        // A copy only needs write access on the printer catalog code, instead of the standard save
        // authorization.
        if(ButtonTag.isPressed(getWebRequestData(), "copy"))
        {
            ValviZoUserToken aToken = getWebContext().getLoggedInUserToken();

            if(aToken == null)
            {
                return false;
            }
            else
            {
                return aToken.getMembership().hasWriteAccess(getACLCode());
            }
        }

        return performStandardSaveAuthorization();
    }

    @Override
    public boolean validate()
    {
        WebRequestData requestData = getWebRequestData();
        // Collects the checks below; checkValidator decides the overall outcome from it.
        Validator v = new Validator();
        
        // First check that we have an instructionsKey listed.
        if(! requestData.hasParameter("instructionsKey"))
        {
            getActionMessage().
                    addToNegativeContent(
                    "An instructions key was not set when required!");
        }
        else
        {
            String instructionsKeyString = requestData.getParameter("instructionsKey");
            v.check(
                    InputCheck.isInt(instructionsKeyString),
                    "Cannot edit nstructions when the key " +
                    "-> " + instructionsKeyString + " <- " +
                    "is not an integer!");
        }

        // Next check that we have some data to work with

        // Name check
        v.checkRequired(
                requestData.getParameter("name"), "",
                "The instructions name must be specified.");

        // Instruction check
        v.checkRequired(
                requestData.getParameter("instructionText"), "",
                "Instructions must be provided.");

        return checkValidator(v);
    }

    /**
     * The form's name and text are applied before the button is examined, so a delete also
     * persists the latest form values along with the deleted flag.
     */
    private Dispatchable saveOrDeleteInstructions(Instructions instructions)
    {
        Dispatchable destination;
        // Assign the submitted data to the instructions
        instructions.setName(getWebRequestData().getParameter("name"));
        instructions.setInstructions(getWebRequestData().getParameter(
                "instructionText"));

        if(com.valvizo.webtags.DeleteButtonTag.isPressed(getWebRequestData()))
        {
            instructions.setDeleted(true);
            persistInstructions(instructions);
            destination = getDispatchable(InstructionsListAction.class);
        }
        else
        {
            persistInstructions(instructions);
            destination = getDispatchable(InstructionsEditAction.class);

            // Make sure that we can continue editing as if it were persisted.
            getWebRequestData().setParameter("instructionsKey", String.valueOf(instructions.getKey()));

            // Remembers the edit page under the record's key and name, with the same label format
            // InstructionsEditAction uses.
            getWebContext().getSession().rememberView(
                        getActionURI(InstructionsEditAction.class,
                        "instructionsKey=" + instructions.getKey()),
                        "Instructions: " + instructions.getName());

        }

        return destination;
    }

    private Dispatchable copyInstructions(Instructions instructions)
    {

        // Setting the key to -1, the value this class treats as no key, and clearing the
        // persistent and stock flags turns the loaded record into an editable copy; for example,
        // Duplex becomes Copy of Duplex.
        instructions.setKey(-1);
        instructions.setPersistent(false);
        instructions.setName("Copy of " + instructions.getName());
        instructions.setStock(false);
        Dispatchable destination;

        try
        {
            InstructionsDataBean instructionsDataBean = new InstructionsDataBean();
            // The returned object is kept because the key for editing the copy is read from it.
            instructions = instructionsDataBean.persist(instructions);

            // New instructions are returned with a key; edit the copy using it.
            getWebRequestData().setParameter("instructionsKey",  String.valueOf(instructions.getKey()));

            destination = getDispatchable(InstructionsEditAction.class);
        }
        catch (DataAccessException ex)
        {
            getActionMessage().addToNegativeContent("Error copying instructions: " + ex.getMessage(), ex);
            // On failure the user goes to the list, since there is no copy to edit.
            destination = getDispatchable(InstructionsListAction.class);
        }

        return destination;

    }

    @Override
    public Dispatchable execute()
    {
        Instructions instructions = getInstructionsFromJsp();

        Dispatchable destination;


        // Copy is tested first, so a request that also carries the delete or save button is still
        // treated as a copy.
        if (ButtonTag.isPressed(getWebRequestData(), COPY_KEY))
        {

            destination = copyInstructions(instructions);
        }
        else
        {
            destination = saveOrDeleteInstructions(instructions);
        }
        
        return destination;

    }

    /**
     * Resolves the submitted key to a record. A missing or non-numeric key leaves the sentinel -1
     * and yields a blank Instructions, and a failed lookup is reported and also falls back to a
     * blank one.
     */
    private Instructions getInstructionsFromJsp()
    {
        Instructions instructions = null;
        int instructionsKey = -1;

        try
        {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so an absent parameter also lands in the catch.
            instructionsKey = Integer.parseInt(getWebRequestData().
                    getParameter("instructionsKey"));
        }
        catch (NumberFormatException ex)
        {
            String errMsg = "Error retrieving instructions key: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }

        // Did someone want to retrieve existing instructions?
        if(instructionsKey != -1)
        {
            try
            {
                // Retrieve instructions from persistent storage
                InstructionsDataBean instructionsDataBean = new InstructionsDataBean();
                instructions = instructionsDataBean.getInstructionsByKey(instructionsKey);
            }
            catch (DataAccessException ex)
            {
                String errMsg = "Error retrieving instructions with key " + instructionsKey +
                        " because: " + ex.getMessage();
                getActionMessage().addToNegativeContent(errMsg, ex);
            }
        }

        if(instructions == null)
        {
            // Create a totally blank instructions to work with.
            instructions = new Instructions();
        }

        return instructions;
    }

    /**
     * Returns the object given back by the data bean, or the input unchanged when persisting
     * fails. The success wording depends on the deleted flag.
     */
    private Instructions persistInstructions(Instructions instructions)
    {
        Instructions persistentInstructions = instructions;

        try
        {
            InstructionsDataBean instructionsDataBean = new InstructionsDataBean();
            persistentInstructions = instructionsDataBean.persist(instructions);

            // The instructions are now successfully persisted.  Send a success message.
            if(instructions.isDeleted())
            {
                getActionMessage().addToPositiveContent(instructions.getName() + " has been successfully deleted.");
            }
            else
            {
                getActionMessage().addToPositiveContent(instructions.getName() + " has been successfully saved.");
            }

        }
        catch(DataAccessException ex)
        {
            String errMsg = "Error persisting instructions: " + ex.getMessage();
            getActionMessage().addToNegativeContent(errMsg, ex);
        }

        return persistentInstructions;
    }
}
