/*
 * Handles the save step of the offline-transaction edit page, which has two button-driven paths:
 * delete, which needs two presses, and retry, which replays a stored offline card transaction
 * against a device and records the outcome. execute loads the record by ID, or creates one for ID
 * -1, and applies the posted card number. It then branches on which button was pressed. The retry
 * path builds a Request with card-number ClientAuthentication and looks up a device. It hands off
 * to processOffLineTransaction, which turns the request into a LoginRequestToken through
 * getLoginRequestToken, authorizes, checks purse balances, deducts, maps the outcome to a status
 * and persists. Both paths write through NetZcomOfflineTransactionDataBean.
 */
package com.valvizo.dispatch.action;

import com.valvizo.connector.device.netzcom.NetZcomDevice;
import com.valvizo.databean.NetZcomOfflineTransactionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.netzcom.NetZcomManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.OfflineTransStatusType;
import com.valvizo.types.PayMethodType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.NetZcomOfflineTransaction;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.RetryButtonTag;
import com.branevia.netzcom.AuthType;
import com.branevia.netzcom.ClientAuthentication;
import com.branevia.netzcom.Request;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class NetZcomOfflineTransactionSaveAction extends BaseEditSaveAction
{
    @Override
    protected ACLCode getACLCode()
    {
        // Saving an offline transaction is gated by the system policy ACL code, checked through
        // the base class's standard save authorization.
        return ACLCode.SYSTEM_POLICY;
    }
    
    @Override
    public boolean authorize()
    {
        return performStandardSaveAuthorization();
    }
    
    @Override
    public boolean validate()
    {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();
        String cardNumber = webRequestData.getParameter("zOfflineTransactionCardNumber");
        // The card-number check is skipped on delete, so a record without a card number can still
        // be deleted.
        if (!DeleteButtonTag.isPressed(webRequestData))
        {
            v.check(!StrUtil.isEmpty(cardNumber), "A card number needs to be specified.");
        }
        
        return checkValidator(v);
    }
    
    /**
     * Copies the edit form's fields onto the transaction. Each text field is length-checked on its
     * trimmed value but stored untrimmed. Over-long values are cut: card number 66 or more trimmed
     * characters becomes its first 64; device ID 16 or more becomes its first 14; notes 128 or
     * more becomes its first 126. For example, a 70-character card number is stored as 64
     * characters, while one whose trimmed length is 65 is kept whole.
     */
    public void fillFromPage(NetZcomOfflineTransaction transaction,
            WebRequestData webRequestData)
    {
        // The ID parameter is required here. A missing or non-numeric value throws
        // NumberFormatException, which execute's outer catch reports as a failed save.
        transaction.setTransactionID(Integer.parseInt(webRequestData.getParameter("zOfflineTransactionID")));
        if (webRequestData.hasParameter("zOfflineTransactionCardNumber"))
        {
            if (webRequestData.getParameter("zOfflineTransactionCardNumber").trim().length() < 66)
            {
                transaction.setCardNo(webRequestData.getParameter("zOfflineTransactionCardNumber"));
            } 
            else
            {
                transaction.setCardNo(webRequestData.getParameter("zOfflineTransactionCardNumber").substring(0, 64));
            }
        }
        if (webRequestData.hasParameter("zOfflineTransactionDeviceID"))
        {
            if (webRequestData.getParameter("zOfflineTransactionDeviceID").trim().length() < 16)
            {
                transaction.setDeviceID(webRequestData.getParameter("zOfflineTransactionDeviceID"));
            } 
            else
            {
                transaction.setDeviceID(webRequestData.getParameter("zOfflineTransactionDeviceID").substring(0, 14));
            }
        }
        if (webRequestData.hasParameter("zOfflineTransactionNotes"))
        {
            if (webRequestData.getParameter("zOfflineTransactionNotes").trim().length() < 128)
            {
                transaction.setNotes(webRequestData.getParameter("zOfflineTransactionNotes"));
            } 
            else
            {
                transaction.setNotes(webRequestData.getParameter("zOfflineTransactionNotes").substring(0, 126));
            }
        }
        if (webRequestData.hasParameter("zOfflineTransactionStatus"))
        {
            transaction.setStatus(OfflineTransStatusType.find(webRequestData.getParameter("zOfflineTransactionStatus")));
        }
        if (webRequestData.hasParameter("zOfflineTransactionAmount"))
        {
            transaction.setAmount(new Price(webRequestData.getParameter("zOfflineTransactionAmount")));
        }
        if (webRequestData.hasParameter("zOfflineTransactionNumber"))
        {
            transaction.setTransactionNo(Integer.parseInt(webRequestData.getParameter("zOfflineTransactionNumber")));
        }
        // The key mirrors the transaction ID, so a later persist addresses the same record.
        transaction.setKey(transaction.getTransactionID());
        transaction.setUpdatedDate(new Timestamp(System.currentTimeMillis()));
    }
    
    @Override
    public Dispatchable execute()
    {
        WebRequestData webRequestData = getWebRequestData();
        Dispatchable result = getDispatchable(NetZcomOfflineTransactionEditAction.class);
        
        try
        {
            // An ID of -1 means a new, unsaved transaction. Any other value loads the existing
            // record before the form is applied.
            int transactionID = Integer.parseInt(webRequestData.getParameter("zOfflineTransactionID"));
            
            NetZcomOfflineTransaction transaction;
            if (transactionID == -1)
            {
                transaction = new NetZcomOfflineTransaction();
            } 
            else
            {
                transaction = new NetZcomOfflineTransactionDataBean().getNetZcomOfflineTransaction(transactionID);
            }
            
            // The card number is applied before branching, so the delete path also sees the edited
            // value. This uses the same 66/64 truncation as fillFromPage, which the retry path
            // re-applies.
            if (webRequestData.hasParameter("zOfflineTransactionCardNumber"))
            {
                if (webRequestData.getParameter("zOfflineTransactionCardNumber").trim().length() < 66)
                {
                    transaction.setCardNo(webRequestData.getParameter("zOfflineTransactionCardNumber"));
                } 
                else
                {
                    transaction.setCardNo(webRequestData.getParameter("zOfflineTransactionCardNumber").substring(0, 64));
                }
            }
            if (DeleteButtonTag.isPressed(webRequestData))
            {
                // The deleted flag is set before the call, but deleteTransaction clears it again
                // before persisting on a confirmed delete. The flag is then set back on the
                // in-memory object below.
                transaction.setDeleted(true);
                
                DeleteResult deleteResult = deleteTransaction(transaction);
                
                if (deleteResult.isDeleted())
                {
                    transaction.setDeleted(true);
                }
                
                // A confirmed delete moves to the search page. The first press stays on the edit
                // page so the user can press Delete again.
                result = getDispatchable(deleteResult.isDeleted() ? NetZcomOfflineTransactionSearchAction.class : NetZcomOfflineTransactionEditAction.class);
            }
            else if (RetryButtonTag.isPressed(webRequestData) )
            {
                // Retry takes every posted field, including status, amount and number, before the
                // request is built from the transaction.
                fillFromPage(transaction, webRequestData);
                
                // The request is built with fixed settings for every retry: offline mode on, user
                // PIN off, a generated transaction ID, and constant card-type, transaction-code
                // and vendor values. The amount, device ID and number come from the form-filled
                // transaction.
                Request request = new Request();
                request.setAmount(transaction.getAmount().toBigDecimal());
                request.setDeviceID(transaction.getDeviceID());
                request.setGenerateTransactionID(true);
                request.setOfflineMode(true);
                request.setPaymentCardType("1");
                request.setTransactionCode("0");
                request.setTransactionNo(transaction.getTransactionNo());
                request.setUserPINEnabled(false);
                request.setVendorID("1");
                
                ClientAuthentication clientAuthentication = new ClientAuthentication();
                clientAuthentication.setCardNumber(transaction.getCardNo());
                // Setting the auth type explicitly makes getLoginRequestToken skip its legacy
                // inference. It goes straight to the card-number branch, which cuts swipe data at
                // '='.
                clientAuthentication.setAuthType(AuthType.CARD_NUMBER);
                request.setClientAuthentication(clientAuthentication);
                
                NetZcomDevice device = null;
                String ipAddress = transaction.getIp();
                
                String macAddress = transaction.getMac();
                // The stored MAC value, when longer than 7 characters, is looked up first through
                // findDeviceByIP. The IP address is the fallback when that lookup finds nothing. A
                // null device is handled later as InvalidDevice.
                if (macAddress != null && macAddress.length() > 7)
                    device = NetZcomManager.findDeviceByIP(macAddress);
                if (device == null)
                    device = NetZcomManager.findDeviceByIP(ipAddress);
                
                try
                {
                    // processOffLineTransaction catches its own failures and persists the outcome.
                    // Anything that still escapes is only logged here, and the user is sent to the
                    // search page regardless.
                    transaction = processOffLineTransaction(request, device, transaction);
                } 
                catch (Exception ex)
                {
                    log.warn(ex.getMessage());
                }
                result = getDispatchable(NetZcomOfflineTransactionSearchAction.class);
            }
        } 
        catch (Exception ex)
        {
            // Any failure before a branch picks its page, such as a bad ID or a failed load,
            // leaves the result on the edit page with this message.
            getActionMessage().addToNegativeContent("Failed to persist NetZcomOfflineTransaction", ex);
        }
        
        return result;
    }
    
    /**
     * Deletes the transaction.
     * 
     * @param transaction
     *            The NetZcomOfflineTransaction to delete.
     * @return the DeleteResult object.
     */
    private DeleteResult deleteTransaction(NetZcomOfflineTransaction transaction)
    {
        // Implements the two-press delete. The first press only marks the request. A submission
        // whose secondDelete parameter equals "Y" does the removal, which is a status change
        // rather than a row removal.
        WebRequestData webRequestData = getWebRequestData();
        DeleteResult deleteResult = null;
        
        boolean secondDelete = webRequestData.getParameter("secondDelete").equals("Y");
        
        if (secondDelete)
        {
            // The deleted result and the positive message are built before the persist attempt. A
            // persist failure therefore adds a negative message, but the caller still sees a
            // deleted result and moves to the search page.
            deleteResult = DeleteResult.getYesDeletedResult("OffLine Transaction: " + transaction.getTransactionID() + " has been successfully removed",
                    transaction);
            getActionMessage().addToPositiveContent("OffLine Transaction: " + transaction.getTransactionID() + " has been successfully removed");
            
            try
            {
                transaction.setKey(transaction.getTransactionID());
                // The record is kept and marked with the ManuallyDeleted status, with its deleted
                // flag cleared for the write.
                transaction.setDeleted(false);
                transaction.setStatus(OfflineTransStatusType.ManuallyDeleted);
                if (log.isDebugEnabled())
                    log.debug("Deleting offline transaction: ID: " + transaction.getTransactionID() + " received from device " + transaction.getDeviceID() + " for card number " + transaction.getCardNo());
                // The reassignment only changes this method's local. The caller keeps its own
                // reference to the object it passed in.
                transaction = new NetZcomOfflineTransactionDataBean().persist(transaction);
            } 
            catch (Exception exe)
            {
                getActionMessage().addToNegativeContent("Failed to delete NetZcomOfflineTransaction", exe);
            }
        }
        else
        {
            // The request attribute carries "Y" forward for the confirming press. The returned
            // result reports not deleted, so execute stays on the edit page.
            webRequestData.setAttribute("secondDelete", "Y");
            deleteResult = DeleteResult.getNotDeletedResult("Pressing Delete again will delete the OffLine Transactionr.");
            getActionMessage().addToNegativeContent("Pressing Delete again will delete the OffLine Transaction.");
        }
        return deleteResult;
    }
    
    /**
     * Converts the request's ClientAuthentication into a LoginRequestToken for device
     * authorization. It returns null when the request has no client authentication. It may write
     * an inferred auth type back onto the ClientAuthentication.
     */
    private LoginRequestToken getLoginRequestToken(Request request)
    {
        LoginRequestToken loginRequest = null;
        if (request.getClientAuthentication() != null)
        {
            ClientAuthentication clientAuthentication = request.getClientAuthentication();
            loginRequest = new LoginRequestToken();
            
            //
            // Translates legacy client credentials to an AuthType
            //
            if (clientAuthentication.getAuthType() == null)
            {
                // Inference checks card number first, then network ID, then client ID, and a
                // department code adds the WITH_DEPARTMENT_CODE variant. For example, a null card
                // number, network ID "n1" and department "d" give NETWORK_ID_WITH_DEPARTMENT_CODE.
                // If none of the three is set, the auth type stays null, and the equals call below
                // throws NullPointerException.
                if (clientAuthentication.getCardNumber() != null)
                {
                    if (clientAuthentication.getDepartmentCode() != null)
                    {
                        clientAuthentication.setAuthType(AuthType.CARD_NUMBER_WITH_DEPARTMENT_CODE);
                    } 
                    else
                    {
                        clientAuthentication.setAuthType(AuthType.CARD_NUMBER);
                    }
                } 
                else if (clientAuthentication.getNetworkID() != null)
                {
                    if (clientAuthentication.getDepartmentCode() != null)
                    {
                        clientAuthentication.setAuthType(AuthType.NETWORK_ID_WITH_DEPARTMENT_CODE);
                    } 
                    else
                    {
                        clientAuthentication.setAuthType(AuthType.NETWORK_ID);
                    }
                } 
                else if (clientAuthentication.getClientID() != null)
                {
                    clientAuthentication.setAuthType(AuthType.CLIENT_ID);
                }
            }
            
            AuthType authType = clientAuthentication.getAuthType();
            
            String identifier = "";
            String department = "";
            
            //
            // Configures a LoginRequestToken from the ClientCredentials
            //
            if (authType.equals(AuthType.CARD_NUMBER))
            {
                if (clientAuthentication.getCardNumber() != null)
                {
                    identifier = clientAuthentication.getCardNumber();
                    // Card swipe data is cut at the first '='. For example, "1234=5678" becomes
                    // "1234", and a value without '=' is used whole.
                    if (identifier.indexOf('=') > -1)
                    {
                        identifier = identifier.substring(0, identifier.indexOf('='));
                    }
                }
                loginRequest.setCardSwipe(true);
                loginRequest.setCardSwipeData(identifier);
            } 
            else if (authType.equals(AuthType.CARD_NUMBER_WITH_DEPARTMENT_CODE))
            {
                if (clientAuthentication.getCardNumber() != null)
                {
                    identifier = clientAuthentication.getCardNumber();
                    if (identifier.indexOf('=') > -1)
                    {
                        identifier = identifier.substring(0, identifier.indexOf('='));
                    }
                }
                if (clientAuthentication.getDepartmentCode() != null)
                {
                    department = clientAuthentication.getDepartmentCode();
                }
                loginRequest.setCardSwipe(true);
                loginRequest.setCardSwipeData(identifier);
            } 
            else if (authType.equals(AuthType.NETWORK_ID))
            {
                if (clientAuthentication.getNetworkID() != null)
                {
                    identifier = clientAuthentication.getNetworkID();
                }
                loginRequest.setCardSwipe(false);
                // Network-ID and client-ID logins are sent as a username rather than as card swipe
                // data.
                loginRequest.setUsername(clientAuthentication.getNetworkID());
            } 
            else if (authType.equals(AuthType.NETWORK_ID_WITH_DEPARTMENT_CODE))
            {
                if (clientAuthentication.getNetworkID() != null)
                {
                    identifier = clientAuthentication.getNetworkID();
                }
                if (clientAuthentication.getDepartmentCode() != null)
                {
                    department = clientAuthentication.getDepartmentCode();
                }
                loginRequest.setCardSwipe(false);
                loginRequest.setUsername(clientAuthentication.getNetworkID());
            } 
            else if (authType.equals(AuthType.CLIENT_ID))
            {
                if (clientAuthentication.getClientID() != null)
                {
                    identifier = clientAuthentication.getClientID();
                }
                loginRequest.setCardSwipe(false);
                loginRequest.setUsername(clientAuthentication.getClientID());
            }
            
            //
            // Prepares the pin-request and offline-request constraints
            //
            if (request.getUserPINEnabled() && request.getUserPIN() != null)
            {
                loginRequest.setPassword(request.getUserPIN());
            }
            
            // The offline flag is copied only when set. The retry path always sets it true.
            if (request.getOfflineMode() != null)
            {
                loginRequest.setOfflineRequest(request.getOfflineMode());
            }
        }
        return loginRequest;
    }
    
    /**
     * Replays one offline transaction. It authorizes the user on the device, checks each purse,
     * deducts the amount, and maps the result to an offline status and notes on the transaction.
     * The finally block attempts to persist whatever outcome was reached.
     */
    private NetZcomOfflineTransaction processOffLineTransaction(Request request,
            NetZcomDevice device, NetZcomOfflineTransaction offlineTransaction)
    {
        // Stays false only when a device was found and some purse covered the amount. The final
        // block then marks the record ReprocessedOkay.
        boolean anyIssues = false;
        try
        {
            //
            // Configures the LoginRequest
            //
            LoginRequestToken loginRequest = getLoginRequestToken(request);
            String deviceID = "";
            if (request.getDeviceID() != null)
            {
                deviceID = request.getDeviceID();
            }
            
            // A missing amount is treated as zero, so a zero-amount retry is covered by any purse
            // whose credit limit plus balance is at least zero.
            BigDecimal requestAmount = new BigDecimal(0);
            if (request.getAmount() != null)
            {
                requestAmount = request.getAmount();
            }
            
            offlineTransaction.setAmount(new Price(requestAmount.toString()));
            offlineTransaction.setCardNo(request.getClientAuthentication().getCardNumber());
            offlineTransaction.setDeviceID(request.getDeviceID());
            // The stored transaction number is replaced with the transaction ID. The deductions
            // below still use the request's number, which came from the record before this change.
            offlineTransaction.setTransactionNo(offlineTransaction.getTransactionID());
            offlineTransaction.setUserPINEnabled(request.getUserPINEnabled());
            offlineTransaction.setUpdatedDate(new Timestamp(System.currentTimeMillis()));
            
            
            try
            {
                // Authorizes the user on the device; a failed login throws
                // and the failure is recorded on the transaction below.
                if (device != null)
                    device.authorizeUser(loginRequest);
                Integer transactionNo = 0;
                if (request.getTransactionNo() != null)
                {
                    transactionNo = request.getTransactionNo();
                }
                
                List<PurseBalance> purseBalanceList = new ArrayList<PurseBalance>();
                ExternalSystemStatusType status = null;
                String notes = null;
                
                // Without a device nothing is deducted. The record ends as InvalidDevice with a
                // fixed note, because status stays null and the later status mapping is skipped.
                if( device == null )
                {
                    offlineTransaction.setStatus(OfflineTransStatusType.InvalidDevice);
                    offlineTransaction.setNotes("Device is not found");
                    anyIssues = true;
                }
                else
                {
                    List<PurseBalance> balances = device.getAvailableBalances();
                    boolean fundAvailable = false;
                    boolean directDeducted = false;
                    
                    for( PurseBalance balance : balances )
                    {
                        // A purse can cover the amount when credit limit plus balance reaches it.
                        // For example, a balance of 3.00 with a 2.00 credit limit covers a 5.00
                        // request, while a 1.00 limit does not.
                        Price spendableAmount = (balance.getCreditLimit()).add(balance.getBalance());
                        if( spendableAmount.greaterThanOrEqualTo(new Price(requestAmount.toString())))
                        {
                            fundAvailable = true;
                        }
                        else
                        {
                            // A purse that falls short is handled by its external status. A None
                            // status on a BLACKBOARD purse triggers a direct deduction, and each
                            // such purse makes its own call. Other None purses count as
                            // insufficient funds. A non-None status and its notes are taken from
                            // the purse. Later purses overwrite status and notes left by earlier
                            // ones.
                            if( balance.getExternalSystemStatus().equals(ExternalSystemStatusType.None))
                            {
                                if( balance.getPayMethod().equals(PayMethodType.BLACKBOARD))
                                {
                                    String paymentSource = null;
                                    if (request.getPaymentSource() != null &&
                                            request.getPaymentSource().value() != null)
                                        paymentSource = request.getPaymentSource().value();

                                    List<PurseBalance> balanceList = device.deductBalance(transactionNo,
                                            requestAmount.doubleValue(), true, offlineTransaction.getCreatedDate(), paymentSource, new ArrayList<>(), null, null);
                                    purseBalanceList.addAll(balanceList);
                                    // Only the first returned balance decides success, so the list
                                    // must be non-empty and start with OfflineDebitOkay for the
                                    // deduction to count.
                                    if( purseBalanceList.size() > 0 && purseBalanceList.get(0).getExternalSystemStatus().equals(ExternalSystemStatusType.OfflineDebitOkay))
                                    {
                                        status = ExternalSystemStatusType.OfflineDebitOkay;
                                        directDeducted = true;
                                        notes = ExternalSystemStatusType.OfflineDebitOkay.getDescription();
                                    }
                                    else
                                    {
                                        status = ExternalSystemStatusType.InsufficientFund;
                                        notes = ExternalSystemStatusType.InsufficientFund.getDescription();
                                    }
                                }
                                else
                                {
                                    status = ExternalSystemStatusType.InsufficientFund;
                                    notes = ExternalSystemStatusType.InsufficientFund.getDescription();
                                }
                            }
                            else
                            {
                                status = balance.getExternalSystemStatus();
                                notes = balance.getExternalSystemStatusNotes();
                            }
                        }
                    }
                    
                    // When some purse covers the amount and no direct deduction succeeded in the
                    // loop, one deduction is made after the loop, not one per purse.
                    if (fundAvailable)
                    {
                        // Funds are deducted once after the loop, unless a direct deduction
                        // already succeeded inside it, so the amount is not taken twice.
                        String paymentSource = null;
                        if (request.getPaymentSource() != null &&
                                request.getPaymentSource().value() != null)
                            paymentSource = request.getPaymentSource().value();
                        if (!directDeducted)
                            purseBalanceList.addAll(device.deductBalance(transactionNo,
                                requestAmount.doubleValue(), true, offlineTransaction.getCreatedDate(), paymentSource, new ArrayList<>(), null, null));
                    }
                    else
                    {
                        // With no covering purse, an empty balance list leaves status null. That
                        // case ends as InsufficientFund with the note "Insufficient Fund". A
                        // non-null status is mapped again by the block below, which overwrites the
                        // status and notes set here.
                        anyIssues = true;
                        if (ExternalSystemStatusType.SystemOffline.equals(status))
                        {
                            offlineTransaction.setStatus(OfflineTransStatusType.PaymentConnector);
                            offlineTransaction.setNotes(notes);
                        }
                        else if (ExternalSystemStatusType.OfflineDebitOkay.equals(status))
                        {
                            offlineTransaction.setStatus(OfflineTransStatusType.ReprocessedOkay);
                            offlineTransaction.setNotes(notes);
                        }
                        else
                        {
                            offlineTransaction.setStatus(OfflineTransStatusType.InsufficientFund);
                            offlineTransaction.setNotes("Insufficient Fund");
                        }
                    }
                }
                if(!anyIssues)
                {
                    offlineTransaction.setNotes("Reprocessed successfully");
                    offlineTransaction.setStatus(OfflineTransStatusType.ReprocessedOkay);
                }
                else if (status != null)
                {
                    if(StrUtil.isEmpty(notes))
                    {
                        offlineTransaction.setNotes("Reprocessed unsuccessfully");
                    }
                    else
                    {
                        offlineTransaction.setNotes(notes);
                    }
                    if(status.equals(ExternalSystemStatusType.AccountInvalid))
                    {
                        offlineTransaction.setStatus(OfflineTransStatusType.InvalidAccount);
                    }
                    else if(status.equals(ExternalSystemStatusType.SystemOffline))
                    {
                        offlineTransaction.setStatus(OfflineTransStatusType.PaymentConnector);
                    }
                    else if(status.equals(ExternalSystemStatusType.PurseConfiguration))
                    {
                        offlineTransaction.setStatus(OfflineTransStatusType.ConnectorConfiguration);
                    }
                    else if(status.equals(ExternalSystemStatusType.InsufficientFund))
                    {
                        offlineTransaction.setStatus(OfflineTransStatusType.InsufficientFund);
                    }
                    else if(status.equals(ExternalSystemStatusType.OfflineDebitOkay))
                    {
                        offlineTransaction.setStatus(OfflineTransStatusType.ReprocessedOkay);
                    }
                    else
                    {
                        offlineTransaction.setStatus(OfflineTransStatusType.ReprocessedNotOkay);
                    }
                }
                
            }
            catch (Exception ex)
            {
                // A failure during authorization or deduction is recorded, not rethrown. The
                // message is stored as notes, cut to 126 characters when it has 128 or more. The
                // status is chosen by case-sensitive substring checks, with PaymentConnector as
                // the default. A null message throws at the length check and falls to the outer
                // catch.
                String exMessage = ex.getMessage();
                
                if (log.isDebugEnabled())
                {
                    log.warn(ex.getMessage());
                }
                if (exMessage.length() < 128)
                {
                    offlineTransaction.setNotes(exMessage);
                } 
                else
                {
                    offlineTransaction.setNotes(exMessage.substring(0, 126));
                }
                
                if (exMessage.contains("Invalid login") || exMessage.contains("account"))
                {
                    offlineTransaction.setStatus(OfflineTransStatusType.InvalidAccount);
                }
                else if (exMessage.contains("Purse was not configured"))
                {
                    offlineTransaction.setStatus(OfflineTransStatusType.ConnectorConfiguration);
                }
                else
                {
                    offlineTransaction.setStatus(OfflineTransStatusType.PaymentConnector);
                }
            }
        } 
        catch (Exception ex)
        {
            // Covers failures outside the inner try, such as a null auth type or a null message in
            // the inner catch. These record a generic exception status so the retry outcome is
            // still saved.
            if (log.isDebugEnabled())
            {
                log.info("Exception while processing offline transactions: " + ex.toString());
            }
            offlineTransaction.setStatus(OfflineTransStatusType.ExceptionTrans);
            offlineTransaction.setNotes("Reprocessed unsuccessfully. Exception");
        }
        finally
        {
            try
            {
                // Runs on every path, including both catches. A DataAccessException is logged only
                // at debug level, and the unsaved object is then returned.
                offlineTransaction = new NetZcomOfflineTransactionDataBean().persist(offlineTransaction);
            } 
            catch (DataAccessException e1)
            {
                if (log.isDebugEnabled())
                {
                    log.error("Exception while saving Offline Transaction " + e1.toString());
                }
            }
            
        }
        // Returns the persisted copy when the save succeeded, otherwise the in-memory transaction
        // with its updated status and notes.
        return offlineTransaction;
    }
}
