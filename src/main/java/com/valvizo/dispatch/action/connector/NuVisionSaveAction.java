/*
 * Handles a submitted NuVision account form by validating its parameters and then creating,
 * updating or flagging the account as deleted. A key of -1 builds a new account object, and any
 * other key loads the stored one. If the delete button was pressed, only the deleted flag is set.
 * Otherwise the form fields and the current user's ID are copied onto the account. After
 * persisting, a success or error message is queued and control moves to the payment connector
 * list, so the message is shown over that list.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.NuVisionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.NuVision;
import com.valvizo.webtags.DeleteButtonTag;

/**
 *  Save an NuVision account.
 */
public class NuVisionSaveAction extends BaseEditSaveAction
{   
    /**
     * Uses the same payment connector permission as the list and edit actions for connectors.
     */
    protected ACLCode getACLCode() { return ACLCode.PAYMENT_CONNECTOR; }
    
    public boolean authorize()
    {
        // Uses the save check, while the list and edit actions use the edit check.
        return performStandardSaveAuthorization();
    }
    
    public boolean validate()
    {
        // Every check below runs even when an earlier one fails, so one request can produce
        // several messages; checkValidator produces the overall result.
        Validator v = new Validator();

        v.check( getWebRequestData().hasParameter( "nuVisionKey" ), "Cannot proceed when no NuVision key is specified." );
        String nuVisionKey = getWebRequestData().getParameter( "nuVisionKey" );
        // Execute parses this key with Integer.parseInt, and the value -1 there means a new
        // account.
        v.check( InputCheck.isNumeric( nuVisionKey ), "Cannot proceed when invalid NuVision key is specified: " + nuVisionKey );
        
        // The accountID parameter is what the messages call the account's name, and it is echoed
        // in the success and delete messages.
        v.check( getWebRequestData().hasParameter( "accountID" ), "The name must be specified." );
        v.check( getWebRequestData().hasParameter( "server" ), "The server must be specified." );
        // Execute parses port and deviceAddress with Integer.parseInt, so both must hold positive
        // whole numbers to reach the setters.
        v.check( InputCheck.isIntGreaterThanZero( getWebRequestData().getParameter( "port" ) ), "The port must be greater than zero." );
        v.check( InputCheck.isIntGreaterThanZero( getWebRequestData().getParameter( "deviceAddress" ) ), "Device Address must be a number greater than zero." );
        // Only the presence of the cryptoKey parameter is checked here.
        v.check( getWebRequestData().hasParameter( "cryptoKey" ), "A crypto key is required.  It should be a 32-character string." );

        return checkValidator( v );
    }
    
    public Dispatchable execute()
    {
        try
        {
            // The same data bean both loads the existing account and persists the result.
            NuVisionDataBean nuVisionDataBean = new NuVisionDataBean();
            NuVision nuVision = null;
            
            int nuVisionKey = Integer.parseInt( getWebRequestData().getParameter( "nuVisionKey" ) );
            // -1 is the key for an account that has never been stored, so a blank value object is
            // started instead of a lookup.
            if( nuVisionKey == -1 )
            {
                // we have a new NuVision account
                nuVision = new NuVision();
            }
            else
            {
                // we have an existing NuVision account
                nuVision = nuVisionDataBean.getNuVisionByAccountKey( nuVisionKey );
            }
            
            // A delete keeps the stored field values and updater as they were and only sets the
            // flag, which is then saved through the same persist call.
            if( DeleteButtonTag.isPressed( getWebRequestData() ) )
            {
                nuVision.setDeleted( true );
            }
            else
            {
                nuVision.setAccountID( getWebRequestData().getParameter( "accountID" ) );
                nuVision.setRefNo( getWebRequestData().getParameter( "refNo" ) );
                nuVision.setServer( getWebRequestData().getParameter( "server" ) );
                nuVision.setPort( Integer.parseInt( getWebRequestData().getParameter( "port" ) ) );
                nuVision.setDeviceAddress( Integer.parseInt( getWebRequestData().getParameter( "deviceAddress" ) ) );
                nuVision.setCryptoKey( getWebRequestData().getParameter( "cryptoKey" ) );
                nuVision.setPacketType( getWebRequestData().getParameter( "defaultTranType" ) );
                // The updater is taken from the logged-in user's token and not from the form, and
                // it is set only on the save path.
                nuVision.setUpdateByUserID( getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID() );
            }
            
            // The returned object replaces the local one, so the deleted flag and key read below
            // come from what persist hands back.
            nuVision = nuVisionDataBean.persist( nuVision );
            
            if( nuVision.isDeleted() )
            {
                getActionMessage().addToNegativeContent( "Successfully deleted NuVision account '" + nuVision.getAccountID() + '\'' );
            }
            else
            {
                // A saved account gets a positive message, while a deleted one is reported through
                // the negative channel above.
                getActionMessage().addToPositiveContent( "Successfully saved NuVision account '" + nuVision.getAccountID() + '\'' );
                
                // now that they have initially saved this item, add it to their remembered views
                getWebContext().getSession().rememberView( getActionURI( NuVisionEditAction.class, "nuVisionKey=" + nuVision.getKey() ), "NuVision: " + nuVision.getAccountID() );
            }
        }
        catch( Exception ex )
        {
            // Any exception is caught here, including a parse failure or a data error, and it
            // becomes a message instead of an error page.
            getActionMessage().addToNegativeContent( "Error saving NuVision account: " + ex.getMessage(), ex );
        }
        
        // Whether the save succeeded or failed, the user lands on the connector list, where the
        // queued message appears.
        return getDispatchable( PaymentConnectorListAction.class );
    }
}
