/*
 * Handles a submitted PelmeLin OneCard account form by validating its required parameters and then
 * creating, updating or flagging the account as deleted. A key of -1 starts a new account object,
 * and any other key loads the stored one. If the delete button was pressed, only the deleted flag
 * is set. Otherwise the form values, the terminal and account types looked up from their
 * parameters, and the current user's ID are applied. After persisting, the result is reported as a
 * message and control moves to the payment connector list.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.PelmeLinOneCardDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;
import com.valvizo.types.PelmeLinOneCardAccountType;
import com.valvizo.types.PelmeLinOneCardTerminalType;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PelmeLinOneCard;
import com.valvizo.webtags.DeleteButtonTag;

/**
 *  Save a PelmeLin OneCard account.
 */
public class PelmeLinOneCardSaveAction extends BaseEditSaveAction
{
    protected ACLCode getACLCode() { return ACLCode.PAYMENT_CONNECTOR; }
    
    public boolean authorize()
    {
        return performStandardSaveAuthorization();
    }
    
    public boolean validate()
    {
        Validator v = new Validator();

        String pelmeLinOneCardKey = null;

        // All checks run even when an earlier one fails, so one request can report several missing
        // fields.
        v.check( getWebRequestData().hasParameter( "pelmeLinOneCardKey" ), "Cannot proceed when no PelmeLin OneCard key is specified." );
        pelmeLinOneCardKey = getWebRequestData().getParameter( "pelmeLinOneCardKey" );
        v.check( InputCheck.isNumeric( pelmeLinOneCardKey ), "Cannot proceed when invalid PelmeLin OneCard key is specified: " + pelmeLinOneCardKey );
        
        v.check( getWebRequestData().hasParameter( "accountID" ), "The name must be specified." );
        // The URL, terminal, operator and password fields are checked only for presence, not for
        // format.
        v.check( getWebRequestData().hasParameter( "webServiceUrl" ), "The Web Service Url must be specified." );
        v.check( getWebRequestData().hasParameter( "terminalID" ), "The Terminal ID must be specified." );
        v.check( getWebRequestData().hasParameter( "operatorID" ), "The Operator ID must be specified." );
        v.check( getWebRequestData().hasParameter( "operatorPassword" ), "The Operator Password must be specified." );

        // Fields not listed above, such as purseID and the two type parameters, are read in
        // execute without being checked here.
        return checkValidator( v );
    }
    
    public Dispatchable execute()
    {
        try
        {
            PelmeLinOneCardDataBean pelmeLinOneCardDataBean = new PelmeLinOneCardDataBean();
            PelmeLinOneCard pelmeLinOneCard = null;
            
            // -1 is the key for an account never stored, matching the edit action's new-entry
            // case.
            int pelmeLinOneCardKey = Integer.parseInt( getWebRequestData().getParameter( "pelmeLinOneCardKey" ) );
            if( pelmeLinOneCardKey == -1 )
            {
                // we have a new PelmeLin OneCard account
                pelmeLinOneCard = new PelmeLinOneCard();
            }
            else
            {
                // we have an existing PelmeLin OneCard account
                pelmeLinOneCard = pelmeLinOneCardDataBean.getPelmeLinOneCardByAccountKey( pelmeLinOneCardKey );
            }
            
            // A delete keeps the stored field values and only sets the flag, which is saved
            // through the same persist call.
            if( DeleteButtonTag.isPressed( getWebRequestData() ) )
            {
                pelmeLinOneCard.setDeleted( true );
            }
            else
            {
                pelmeLinOneCard.setAccountID( getWebRequestData().getParameter( "accountID" ) );
                pelmeLinOneCard.setWebServiceUrl( getWebRequestData().getParameter( "webServiceUrl" ) );
                pelmeLinOneCard.setTerminalID( getWebRequestData().getParameter( "terminalID" ) );
                // Both type parameters are converted through their find methods, and whatever find
                // returns for an absent or unknown value is stored as is.
                pelmeLinOneCard.setTerminalType( PelmeLinOneCardTerminalType.find( getWebRequestData().getParameter( "terminalType" ) ) );
                pelmeLinOneCard.setAccountType( PelmeLinOneCardAccountType.find( getWebRequestData().getParameter( "accountType" ) ) );
                pelmeLinOneCard.setOperatorID( getWebRequestData().getParameter( "operatorID" ) );
                // The operator password is stored exactly as submitted.
                pelmeLinOneCard.setOperatorPassword( getWebRequestData().getParameter( "operatorPassword" ) );
                pelmeLinOneCard.setPurseID( getWebRequestData().getParameter( "purseID" ) );
                // The updater comes from the logged-in user's token, and it is set only on the
                // save path.
                pelmeLinOneCard.setUpdateByUserID( getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID() );
            }
            
            // The returned object replaces the local one, so the deleted flag and key read below
            // come from what persist hands back.
            pelmeLinOneCard = pelmeLinOneCardDataBean.persist( pelmeLinOneCard );
            
            if( pelmeLinOneCard.isDeleted() )
            {
                getActionMessage().addToNegativeContent( "Successfully deleted PelmeLin OneCard account '" + pelmeLinOneCard.getAccountID() + '\'' );
            }
            else
            {
                // A saved account gets a positive message, while a deleted one is reported through
                // the negative channel above.
                getActionMessage().addToPositiveContent( "Successfully saved PelmeLin OneCard account '" + pelmeLinOneCard.getAccountID() + '\'' );
                
                // now that they have initially saved this item, add it to their remembered views
                getWebContext().getSession().rememberView( getActionURI( PelmeLinOneCardEditAction.class, "pelmeLinOneCardKey=" + pelmeLinOneCard.getKey() ), "PelmeLin OneCard: " + pelmeLinOneCard.getAccountID() );
            }
        }
        catch( Exception ex )
        {
            // Any exception, including a parse failure or a data error, becomes a message here.
            getActionMessage().addToNegativeContent( "Error saving PelmeLin OneCard account: " + ex.getMessage(), ex );
        }
        
        // Whether the save succeeded or failed, the user lands on the connector list, where the
        // queued message is shown.
        return getDispatchable( PaymentConnectorListAction.class );
    }
}
