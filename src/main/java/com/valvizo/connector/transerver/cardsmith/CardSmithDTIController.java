/*
 * Turns purse operations such as balance inquiry, authorization, settlement, debit, refund and
 * their reversals into CardSmith DTI messages and reads the results back. getInstance keeps one
 * controller per profile key. Each controller owns one connection and a message factory, and the
 * factory is rebuilt whenever a profile is passed in. Callers open the connection, run operations,
 * then close it. Each operation asks the factory for a message with a message type and a
 * processing code, names the card, sends the message through the connection and turns the result
 * code into a boolean, a PurseBalance update or a MiniReceipt.
 */
package com.valvizo.connector.transerver.cardsmith;

import com.valvizo.connector.transerver.cardsmith.types.DTIDataElement;
import com.valvizo.connector.transerver.cardsmith.types.DTIDataValue;
import com.valvizo.connector.transerver.cardsmith.types.MessageType;
import com.valvizo.connector.transerver.cardsmith.types.ProcessingCode;
import com.valvizo.connector.transerver.cardsmith.types.TransactionType;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.util.DateUtil;
import com.valvizo.value.CardSmith;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardSmithDTIController 
{
    private static final Logger log = LoggerFactory.getLogger(CardSmithDTIController.class);
    /**
     * Keyed by profile key and touched only inside the synchronized getInstance; entries are never
     * removed, so a controller lives for the rest of the run.
     */
    private static final Map<Integer,CardSmithDTIController> controllers = new HashMap<Integer,CardSmithDTIController>();

    /**
     * matches() needs the whole id to fit: 14 to 16 digits, one '=', then 4 to 20 digits. For
     * example, 12345678901234=1234 counts as track data, while a bare 16-digit number is sent as a
     * PAN.
     */
    private static final Pattern PATTERN_TRACK_DATA = Pattern.compile("\\d{14,16}[=]{1}\\d{4,20}");
    
    
    /**
     * volatile so that a factory swapped in by getInstance on one thread is visible to operations
     * running on another.
     */
    private volatile CardSmithDTIMessageFactory messageFactory = null;

    /**
     * One controller is cached per profile key. Each controller holds its own message factory,
     * built from the profile it was last given.
     */
    public static synchronized CardSmithDTIController getInstance(CardSmith cardSmithProfile) 
    {
        // A cached controller keeps its connection and any socket already open on it; only the
        // profile and the factory are replaced.
        CardSmithDTIController controller = controllers.get( cardSmithProfile.getKey() );
        
        if (controller == null) 
        {
            controller = new CardSmithDTIController(cardSmithProfile);
            controllers.put(cardSmithProfile.getKey(), controller);
        } 
        else 
        {
            controller.reusingCardSmithProfile( cardSmithProfile );
        }
        
        return controller;
    }

    public void open() throws IOException 
    {
        // Must run before any perform method, because execute writes to the streams that open
        // creates.
        connector.open();
    }

    public void close() throws IOException 
    {
        connector.close();
    }

    /**
     * Created once per controller and kept across profile changes, so every operation of a
     * controller goes over this one connection.
     */
    private final CardSmithDTIConnection connector = new CardSmithDTIConnection();
    
	/**
	 * Sole constructor. This is made private so as to force the use of the
	 * factory method.
	 */
	private CardSmithDTIController(CardSmith cardSmithProfile) 
	{
	    // The same profile feeds both the connection, which takes where to connect from it, and
	    // the factory, which builds messages from it.
	    connector.setCardSmithProfile(cardSmithProfile);
	    messageFactory = new CardSmithDTIMessageFactory(cardSmithProfile);
	}

    /**
     * Called under getInstance's lock. The connection reads the new profile's environment only on
     * its next open, while the new factory applies to the next message built.
     */
    private void reusingCardSmithProfile( CardSmith cardSmithProfile ) 
    {
        // reuse the existing connection with the given profile
        connector.setCardSmithProfile( cardSmithProfile );
        messageFactory = new CardSmithDTIMessageFactory(cardSmithProfile);
    }

    /**
     * Sends an Authorization message with an OTBInquiry processing code and returns true only on
     * approval, when the reported balance becomes the credit limit. For example, a BAL_INFO of
     * 25.50 becomes new Price(25.5). Every other outcome sets a status and the merchant message on
     * purseBalance.
     */
    public boolean performOpenToBuyTransaction(String id, boolean isIdSwipeData, PurseBalance purseBalance) throws IOException
    {
        boolean approved = false;
        
    	CardSmithDTIMessage message = messageFactory.newMessage(MessageType.Authorization, new ProcessingCode(TransactionType.OTBInquiry), isIdSwipeData);
    	
        // Every operation makes the same choice: a full match is sent as track 2 data, and
        // anything else is sent as a PAN with the current date as its expiry date.
        if (PATTERN_TRACK_DATA.matcher(id).matches()) 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.TRACK2DATA, id) );
        } 
        else 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.PAN, id) );
        	message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.EXPIRE_DATE, DateUtil.getCurrentDate() ));
        }
        
        CardSmithDTIResponse response  = connector.execute(message);

        if ( response.getResultCode().isApproval() )
        {
			// BAL_INFO must hold decimal text; anything else makes the BigDecimal constructor
			// throw NumberFormatException.
			String balanceResponse = response.getFieldValue(DTIDataElement.BAL_INFO).getValue().toString();
			BigDecimal decimalVal = new BigDecimal(balanceResponse);
			purseBalance.setCreditLimit(new Price(decimalVal.doubleValue()));
			
			// Clears any earlier message, so an approval shows none.
			purseBalance.setCustomUserMessage(null);
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.AccountValid );
			
			approved = true;
			
        } 
        else if ( response.getResultCode().isDeclined() )
        {
        	// A decline still marks the account valid, an error marks it invalid and offline marks
        	// the system offline. A result in none of the four groups leaves the status as it was.
        	purseBalance.setExternalSystemStatus( ExternalSystemStatusType.AccountValid );
        } 
        else if ( response.getResultCode().isError() )
        {
        	purseBalance.setExternalSystemStatus( ExternalSystemStatusType.AccountInvalid );
        } 
        else if ( response.getResultCode().isOffline() )
        {
        	purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
        }
        
        if ( !response.getResultCode().isApproval() )
        {
        	// Every result other than approval, including one in none of the groups, passes the
        	// server's merchant message on to the user.
        	purseBalance.setCustomUserMessage(response.getMessageToMerchant());
        }
        
        return approved;
    }

    
    
    /**
     * Sends a FinancialAdvice message with an Authorization processing code, the current date as
     * both transaction date and time, and the amount. The result is only logged and returned as a
     * boolean.
     */
    public boolean performAuthorization(String id, boolean isIdSwipeData, Price amount) throws IOException 
    {
    	CardSmithDTIMessage message = messageFactory.newMessage(MessageType.FinancialAdvice, new ProcessingCode(TransactionType.Authorization), isIdSwipeData);
                
        if (PATTERN_TRACK_DATA.matcher(id).matches()) 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.TRACK2DATA, id) );
        } 
        else 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.PAN, id) );
        	message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.EXPIRE_DATE, DateUtil.getCurrentDate() ));
        }
        
        message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.TRANS_DATE, DateUtil.getCurrentDate() ));
        message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.TRANS_TIME, DateUtil.getCurrentDate() ));
        message.setFieldValue( new DTIDataValue<Price>(DTIDataElement.AMOUNT_TRANSACTION, amount ));
        
        CardSmithDTIResponse response  = connector.execute(message);
        
        // Any result other than approval, whether a decline, an error or offline, returns false.
        if ( response.getResultCode().isApproval() )
        {
            log.debug("CardSmith approved authorization for " + amount.formatCurrency() + ", approval code " + response.getApprovalCode());
            return true;
        } 
        else
        {
            log.debug("CardSmith declined authorization for " + amount.formatCurrency() + ": " + response.getMessageToMerchant() );
            return false;
        }
    }

    /**
     * Builds the same message as performAuthorization, with the same message type, processing code
     * and fields; the two differ only in their log text.
     */
    public boolean performSettlement(String id, boolean isIdSwipeData, Price amount) throws IOException 
    {
    	CardSmithDTIMessage message = messageFactory.newMessage(MessageType.FinancialAdvice, new ProcessingCode(TransactionType.Authorization), isIdSwipeData);
                
        if (PATTERN_TRACK_DATA.matcher(id).matches()) 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.TRACK2DATA, id) );
        } 
        else 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.PAN, id) );
        	message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.EXPIRE_DATE, DateUtil.getCurrentDate() ));
        	
        }
        
        message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.TRANS_DATE, DateUtil.getCurrentDate() ));
        message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.TRANS_TIME, DateUtil.getCurrentDate() ));
        message.setFieldValue( new DTIDataValue<Price>(DTIDataElement.AMOUNT_TRANSACTION, amount ));
        
        CardSmithDTIResponse response  = connector.execute(message);
        
        if ( response.getResultCode().isApproval() )
        {
            log.debug("CardSmith approved authorization settlement of " + amount.formatCurrency() + ", approval code " + response.getApprovalCode());
            return true;
        } 
        else 
        {
            log.debug("CardSmith declined authorization settlement of " + amount.formatCurrency() + ": " + response.getMessageToMerchant() );
            return false;
        }
    }
    
    
    /**
     * Sends a Financial message with an Authorization processing code and the amount, without
     * setting date or time fields. It always returns a receipt, and only an approved one carries a
     * payment.
     */
    public MiniReceipt performDebit(String id, boolean isIdSwipeData, Price amount) throws IOException 
    {
        MiniReceipt receipt;

        CardSmithDTIMessage message = messageFactory.newMessage(MessageType.Financial, new ProcessingCode(TransactionType.Authorization), isIdSwipeData);
                
        if (PATTERN_TRACK_DATA.matcher(id).matches()) 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.TRACK2DATA, id) );
        } 
        else 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.PAN, id) );
        	message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.EXPIRE_DATE, DateUtil.getCurrentDate() ));
        }
        
        message.setFieldValue( new DTIDataValue<Price>(DTIDataElement.AMOUNT_TRANSACTION, amount ));
        
        CardSmithDTIResponse response  = connector.execute(message);
        receipt = new MiniReceipt();
        // The transaction date-time is read back from the sent message, so it holds whatever the
        // factory or the message set, since this method sets none.
        receipt.setTransactionDateTime((Date)message.getFieldValue(DTIDataElement.TRANS_DATETIME).getValue());
        
        // SETTLEMENT_DATA is read before the result is checked, so it is expected on declined
        // replies too.
        receipt.setMessage(response.getFieldValue(DTIDataElement.SETTLEMENT_DATA).getValue().toString());
        if( response.getResultCode().isApproval() ) 
        {
            log.debug("CardSmith approved charge of " + amount.formatCurrency() + ", approval code " + response.getApprovalCode());
            // On approval the retrieval reference becomes the external transaction number, and the
            // requested amount, not an amount from the reply, is recorded as the payment.
            receipt.setExtTranNo(response.getFieldValue(DTIDataElement.RETRIEVAL_REFERENCE_NO).getValue().toString());
            receipt.addPayment(amount);
            receipt.setApprovalCode(response.getFieldValue(DTIDataElement.APPROVAL_CODE).getValue().toString());
            
        } 
        else 
        {
            log.info("CardSmith declined charge of " + amount.formatCurrency() + ": " + response.getMessageToMerchant() );
        }
        
        return receipt;
    }
    
    /**
     * Reverses a debit by resending its original date-time and total paid amount with ORIG_MTI set
     * to Financial, under a Reversal message type and an Authorization processing code. The
     * returned receipt always holds the original amount as a payment. On approval it also holds
     * the amount the server reports as a credit, so a 10.00 debit that the server reports back as
     * 10.00 shows a payment and a credit of 10.00.
     */
    public MiniReceipt performDebitReversal(String id, MiniReceipt debitReceipt, boolean isCardSwipe) throws IOException 
    {
        MiniReceipt reversalReceipt;
     	// isCardSwipe goes to the factory as the swipe flag, the same role isIdSwipeData plays in
     	// the other operations.
     	CardSmithDTIMessage message = messageFactory.newMessage(MessageType.Reversal, new ProcessingCode(TransactionType.Authorization), isCardSwipe);
             
        if (PATTERN_TRACK_DATA.matcher(id).matches()) 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.TRACK2DATA, id) );
        } 
        else 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.PAN, id) );
        	message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.EXPIRE_DATE, DateUtil.getCurrentDate() ));
        }
        
        message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.TRANS_DATETIME, debitReceipt.getTransactionDateTime() ));
        message.setFieldValue( new DTIDataValue<Price>(DTIDataElement.AMOUNT_TRANSACTION, debitReceipt.getTotalPaidAmount() ));
        message.setFieldValue( new DTIDataValue<MessageType>(DTIDataElement.ORIG_MTI, MessageType.Financial ));
        
        CardSmithDTIResponse response  = connector.execute(message);
                
        reversalReceipt = new MiniReceipt();
        reversalReceipt.addPayment(debitReceipt.getTotalPaidAmount());
        if( response.getResultCode().isApproval() ) 
        {
            // Unlike performDebit, the approval code rather than the retrieval reference becomes
            // the external transaction number, and settlement data is read only on approval.
            Price realAmount = (Price) response.getFieldValue(DTIDataElement.AMOUNT_TRANSACTION).getValue();
        	reversalReceipt.setExtTranNo(response.getFieldValue(DTIDataElement.APPROVAL_CODE).getValue().toString());
        	reversalReceipt.setMessage(response.getFieldValue(DTIDataElement.SETTLEMENT_DATA).getValue().toString());
            log.debug("CardSmith approved reversal of " + realAmount.formatCurrency() + ", approval code " + response.getApprovalCode());
            reversalReceipt.addCredit(realAmount);
        } 
        else 
        {
            log.info("CardSmith declined the reversal charge of " + debitReceipt.getTotalPaidAmount().formatCurrency() + 
                    ": " + response.getMessageToMerchant() );
        }
        return reversalReceipt;
    }
    
    

    /**
     * Mirrors performDebitReversal for a refund, under a Refund processing code. The refund's
     * total paid amount passes through invert before it is sent and before it is stored as the
     * receipt's credit. On approval, the amount the server reports is added as a payment.
     */
    public MiniReceipt performRefundReversal(String id, MiniReceipt refundReceipt, boolean isCardSwipe) throws IOException 
    {
        MiniReceipt reversalReceipt;
     	CardSmithDTIMessage message = messageFactory.newMessage(MessageType.Reversal, new ProcessingCode(TransactionType.Refund), isCardSwipe);
             
        if (PATTERN_TRACK_DATA.matcher(id).matches()) 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.TRACK2DATA, id) );
        } 
        else 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.PAN, id) );
        	message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.EXPIRE_DATE, DateUtil.getCurrentDate() ));
        }
        
        message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.TRANS_DATETIME, refundReceipt.getTransactionDateTime() ));
        message.setFieldValue( new DTIDataValue<Price>(DTIDataElement.AMOUNT_TRANSACTION, refundReceipt.getTotalPaidAmount().invert() ));
        message.setFieldValue( new DTIDataValue<MessageType>(DTIDataElement.ORIG_MTI, MessageType.Financial ));
        
        CardSmithDTIResponse response  = connector.execute(message);
                
        reversalReceipt = new MiniReceipt();
        reversalReceipt.addCredit(refundReceipt.getTotalPaidAmount().invert());
        // SETTLEMENT_DATA is read before the result check here, for approved and declined replies
        // alike.
        reversalReceipt.setMessage(response.getFieldValue(DTIDataElement.SETTLEMENT_DATA).getValue().toString());        
        if( response.getResultCode().isApproval() ) 
        {
            Price realAmount = (Price) response.getFieldValue(DTIDataElement.AMOUNT_TRANSACTION).getValue();
        	reversalReceipt.setExtTranNo(response.getFieldValue(DTIDataElement.APPROVAL_CODE).getValue().toString());
            log.debug("CardSmith approved refund reversal of " + realAmount.formatCurrency() + ", approval code " + response.getApprovalCode());
            reversalReceipt.addPayment(realAmount);
        } 
        else 
        {
            log.info("CardSmith declined the refund reversal charge of " + refundReceipt.getTotalPaidAmount().formatCurrency() + 
                    ": " + response.getMessageToMerchant() );
        }
        return reversalReceipt;
    }


    /**
     * Sends a Financial message with a Refund processing code. The retrieval reference, the
     * settlement data and the date-time read back from the sent message are stored for every
     * reply. Only on approval are the approval code and the server's reported amount, as a credit,
     * added.
     */
    public MiniReceipt performRefund(String id, boolean isIdSwipeData, Price amount) throws IOException 
    {
		CardSmithDTIMessage message = messageFactory.newMessage(MessageType.Financial, new ProcessingCode(TransactionType.Refund), isIdSwipeData);
        
        if (PATTERN_TRACK_DATA.matcher(id).matches()) 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.TRACK2DATA, id) );
        } 
        else 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.PAN, id) );
        	message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.EXPIRE_DATE, DateUtil.getCurrentDate() ));
        }
        
        message.setFieldValue( new DTIDataValue<Price>(DTIDataElement.AMOUNT_TRANSACTION, amount ));
        
        CardSmithDTIResponse response  = connector.execute(message);
	    
	    MiniReceipt refundReceipt = new MiniReceipt();
	    // These reads come before the result check, so the reply is expected to carry the
	    // retrieval reference and settlement data even on a decline.
	    refundReceipt.setExtTranNo(response.getFieldValue(DTIDataElement.RETRIEVAL_REFERENCE_NO).getValue().toString());
        refundReceipt.setTransactionDateTime((Date)message.getFieldValue(DTIDataElement.TRANS_DATETIME).getValue());
	    refundReceipt.setMessage(response.getFieldValue(DTIDataElement.SETTLEMENT_DATA).getValue().toString());
	    
	    if( response.getResultCode().isApproval() ) 
        {
        	Price realAmount = (Price) response.getFieldValue(DTIDataElement.AMOUNT_TRANSACTION).getValue();
	        refundReceipt.setApprovalCode(response.getFieldValue(DTIDataElement.APPROVAL_CODE).getValue().toString());
            log.debug("CardSmith approved refund of " + realAmount.formatCurrency() + ", approval code " + response.getApprovalCode());
            refundReceipt.addCredit(realAmount);
	    } 
        else 
        {
            log.info("CardSmith declined the refund of " + amount.formatCurrency() + 
                    ": " + response.getMessageToMerchant() );
	    }
	    return refundReceipt;
    }
    
    /**
     * Sends a FinancialAdvice message with a Refund processing code, the current date as
     * transaction date and time, and the amount. Only the approval flag comes back, and nothing is
     * logged.
     */
    public boolean performRefundAuthorize(String id, boolean isIdSwipeData, Price amount) throws IOException 
    {
		CardSmithDTIMessage message = messageFactory.newMessage(MessageType.FinancialAdvice, new ProcessingCode(TransactionType.Refund), isIdSwipeData);
                
        if (PATTERN_TRACK_DATA.matcher(id).matches()) 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.TRACK2DATA, id) );
        } 
        else 
        {
        	message.setFieldValue( new DTIDataValue<String>(DTIDataElement.PAN, id) );
        	message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.EXPIRE_DATE, DateUtil.getCurrentDate() ));
        	
        }
        
        message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.TRANS_DATE, DateUtil.getCurrentDate() ));
        message.setFieldValue( new DTIDataValue<Date>(DTIDataElement.TRANS_TIME, DateUtil.getCurrentDate() ));
        message.setFieldValue( new DTIDataValue<Price>(DTIDataElement.AMOUNT_TRANSACTION, amount ));
        
        CardSmithDTIResponse response  = connector.execute(message);
        
        return response.getResultCode().isApproval();
	}
    

}
