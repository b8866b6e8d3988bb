/*
 * Loads one offline transaction, or a blank one, for the edit view and decides which actions that
 * view may offer. authorize runs first: it rejects users who are missing, who are not admins, or
 * who lack read access to both VALVIZO_USERS and CASHIER_ROLE. It then sets allowSave to false and
 * sets allowDelete and allowRetry from write access to ADMIN_USERS. execute narrows those flags by
 * the record's state and stores the transaction as a request attribute for
 * netZcomOfflineTransactionView. The string constants name the request parameters and attributes
 * involved.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.NetZcomOfflineTransactionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.types.OfflineTransStatusType;
import com.valvizo.value.NetZcomOfflineTransaction;

public class NetZcomOfflineTransactionEditAction extends AccountBaseAction
{
    /**
     * This is the request attribute key for the loaded transaction, and it is also the label
     * prefix for the remembered view.
     */
    public static final String ZOFFLINE_TRANSACTION = "NetZcomOfflineTransaction";
    public static final String ZOFFLINE_ID = "zOfflineTransactionID";
    public static final String ZOFFLINE_SEARCH_ID = "zOfflineTransactionSearchID";
    public static final String ZOFFLINE_CARD_NUMBER = "zOfflineTransactionCardNumber";
    public static final String ZOFFLINE_SEARCH_CARD_NUMBER = "zOfflineTransactionSearchCardNumber";
    public static final String ZOFFLINE_AMOUNT = "zOfflineTransactionAmount";
    public static final String ZOFFLINE_DEVICE_ID = "zOfflineTransactionDeviceID";
    public static final String ZOFFLINE_SEARCH_DEVICE_ID = "zOfflineTransactionSearchDeviceID";
    public static final String ZOFFLINE_NOTES = "zOfflineTransactionNotes";
    public static final String ZOFFLINE_TRANSACTION_NO = "zOfflineTransactionNumber";
    public static final String ZOFFLINE_USERPIN_ENABLED = "zOfflineTransactionUserPinEnabled";
    public static final String ZOFFLINE_CREATED_DATE = "zOfflineTransactionCreatedDate";
    public static final String ZOFFLINE_UPDATED_DATE = "zOfflineTransactionUpdatedDate";
    public static final String ZOFFLINE_STATUS = "zOfflineTransactionStatus";
    public static final String ZOFFLINE_SEARCH_STATUS = "zOfflineTransactionSearchStatus";

    public static final String ZTRAN_SEARCH = "_search_netZcom_offline_transaction_data_key";
    public static final String CREATED_SINCE_SEARCH = "zOfflineSearchCreatedSince";
    public static final String UPDATED_SINCE_SEARCH = "zOfflineSearchUpdatedSince";
    
    public static final String ZOFFLINE_SELECT_ALL_TRANSACTIONS = "zOfflineSelectAllTransactions";
    public static final String TRANSACTION_KEYS = "zOfflineTransactionKeys";


	protected ACLCode getACLCode(){
		return ACLCode.SYSTEM_POLICY;
	}

    /**
     * These flags live on the instance: authorize sets them and execute can only clear them, so
     * they mean nothing until authorize has run.
     */
    private boolean allowSave;
    private boolean allowDelete;
    private boolean allowRetry;

    @Override
    public boolean isAllowSave(){
		return allowSave;
	}
    
    @Override
    public boolean isAllowDelete(){
		return allowDelete;
	}
    
    public boolean isAllowRetry()
    {
        return allowRetry;
    }
    
    /**
     * Starts true and nothing in this class changes it.
     */
    private boolean allowSearch = true;
     
    public boolean isAllowSearch(){
        return allowSearch;
    }

    @Override
    public boolean authorize()
    {
    	
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
        if(loggedInUserToken == null)                             return false;
        if(loggedInUserToken.getMembership().isAdmin() == false )    return false;
        
        // A user passes with read access to either code and fails only when both are missing.
        if ( loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS)==false
        		&& loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE)==false)
        	return false;
        
        allowSave = false;
        allowDelete = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
        allowRetry = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
        
        return true;
    }

    @Override
    public boolean validate()
    {
        return true;
    }

    @Override
    public Dispatchable execute()
    {

        NetZcomOfflineTransaction netZcomOfflineTransaction = null;

        try
        {
            // See if we have a transaction id

            int transID = -1;
            // With no parameter, transID stays -1 and a new blank record is used. A non-numeric
            // value throws NumberFormatException, which the catch below reports.
            if(getWebRequestData().hasParameter(ZOFFLINE_ID))
            {
            	transID = Integer.parseInt(getWebRequestData().getParameter(ZOFFLINE_ID));
            }

            if(transID == -1)
            {
                // A record that is not stored yet has nothing to delete. allowRetry keeps whatever
                // authorize set.
                allowDelete = false;
                netZcomOfflineTransaction = new NetZcomOfflineTransaction();
            }
            else
            {
                
                 netZcomOfflineTransaction = new NetZcomOfflineTransactionDataBean().getNetZcomOfflineTransaction(transID);
                 
                 // Finished records lock out retry and delete. For example, a status of
                 // ReprocessedOkay sets both flags to false, while a null status leaves them as
                 // authorize set them.
                 if(netZcomOfflineTransaction.getStatus() != null && 
                   (netZcomOfflineTransaction.getStatus().equals(OfflineTransStatusType.SuccessTrans) ||
                    netZcomOfflineTransaction.getStatus().equals(OfflineTransStatusType.ReprocessedOkay) ||
                    netZcomOfflineTransaction.getStatus().equals(OfflineTransStatusType.ManuallyDeleted)))
                 {
                     allowRetry = false;
                     allowDelete = false;
                 }
                 
                // Registers the edit URL with the session, carrying ZOFFLINE_ID set to the record
                // key and labelled with the transaction ID.
                getWebContext().getSession().rememberView(getActionURI(NetZcomOfflineTransactionEditAction.class, ZOFFLINE_ID + "=" + netZcomOfflineTransaction.getKey()), ZOFFLINE_TRANSACTION+ ": " + netZcomOfflineTransaction.getTransactionID());
            }

        }
        catch(Exception ex)
        {
            // Any failure here, including a failed parse or lookup, becomes a negative message
            // instead of an error page.
            getActionMessage().addToNegativeContent("Error retrieving netZcom Offline transaction entry: " + ex.getMessage() , ex);
        }

        // This is set even after an error, so the view may receive null.
        getWebRequestData().setAttribute(ZOFFLINE_TRANSACTION, netZcomOfflineTransaction);
        return WebView.netZcomOfflineTransactionView;
    }
}
