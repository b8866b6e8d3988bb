/*
 * Prepares the PelmeLin OneCard edit form by checking the key parameter and loading the matching
 * account. A key of -1 means a new entry: nothing is loaded and deletion is turned off. A stored
 * account is loaded and added to the session's remembered views. The account, or null for a new
 * entry, is put on the request for the form view.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.PelmeLinOneCardDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.PelmeLinOneCard;

/**
 *  Edit a PelmeLin OneCard account.
 */
public class PelmeLinOneCardEditAction extends BaseEditSaveAction
{
    /**
     * This parameter name is used by validate, by execute and by the remembered-view URI, and the
     * save action reads the same name as a literal.
     */
    public static final String PELMELIN_ONECARD_KEY = "pelmeLinOneCardKey";
    
    protected ACLCode getACLCode() { return ACLCode.PAYMENT_CONNECTOR; }
    
    public boolean authorize()
    {
        // Opening the form needs the edit check, and the save action applies the separate save
        // check.
        return performStandardEditAuthorization();
    }
    
    public boolean validate()
    {
        boolean valid = true;
        String pelmeLinOneCardKey = null;

        // Failures are reported straight to the action message here, instead of through a
        // Validator as in the save actions.
        if( !getWebRequestData().hasParameter( PELMELIN_ONECARD_KEY ) )
        {
            getActionMessage().addToNegativeContent( "Cannot proceed when no PelmeLin OneCard key is specified." );
            valid = false;
        }
        else
        {
            pelmeLinOneCardKey = getWebRequestData().getParameter( PELMELIN_ONECARD_KEY );

            // The numeric check runs only when the parameter is present, so a missing key yields
            // one message, not two.
            if( !InputCheck.isNumeric( pelmeLinOneCardKey ) )
            {
                getActionMessage().addToNegativeContent( "Cannot proceed when invalid PelmeLin OneCard key is specified: " + pelmeLinOneCardKey );
                valid = false;
            }
        }

        return valid;
    }
    
    public Dispatchable execute()
    {        
        PelmeLinOneCard pelmeLinOneCard = null;

        try
        {
            // Validation has already checked this value, yet a failed parse would still be caught
            // below.
            int pelmeLinOneCardKey = Integer.parseInt( getWebRequestData().getParameter( PELMELIN_ONECARD_KEY ) );
            
            // A new entry has nothing stored to delete, so the form's delete option is turned off.
            if( pelmeLinOneCardKey == -1 )
            {
                // we have a new OneCard account request
                setAllowDelete( false );
            }
            else
            {
                // we have a previously entered PelmeLin OneCard account
                pelmeLinOneCard = new PelmeLinOneCardDataBean().getPelmeLinOneCardByAccountKey( pelmeLinOneCardKey );
                
                // since this PelmeLin OneCard account physically exists, add it to their session-specific remembered views list
                getWebContext().getSession().rememberView( getActionURI( PelmeLinOneCardEditAction.class, PELMELIN_ONECARD_KEY + "=" + pelmeLinOneCard.getKey() ), "PelmeLin OneCard: " + pelmeLinOneCard.getAccountID() );
            }
        }
        catch( Exception ex )
        {
            // A failure leaves the account as it stood when the exception happened: null if the
            // lookup failed, or loaded if only the remembered-view step failed.
            getActionMessage().addToNegativeContent( "Error retrieving PelmeLin OneCard entry: " + ex.getMessage(), ex );
        }
        
        // The form gets null for a new entry and also for a failed lookup, and only the messages
        // tell these apart.
        getWebRequestData().setAttribute( "pelmeLinOneCard", pelmeLinOneCard );
        
        // The form view is returned even after an error.
        return WebView.pelmeLinOneCardView;
    }
}
