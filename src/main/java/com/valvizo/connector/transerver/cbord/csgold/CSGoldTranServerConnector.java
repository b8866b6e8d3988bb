package com.valvizo.connector.transerver.cbord.csgold;

import com.valvizo.connector.transerver.EscrowAwareTranServerConnector;
import com.valvizo.exception.AppException;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CBORDCSGold;
import com.valvizo.value.SimplifiedJobInfo;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class connects to the CBORD CS Gold ETI card system to perform balance inquiries,
 * debits and credits against the card account specified in a Payment Token.  The CS Gold ETI
 * system to use is retrieved from the GTX server.
 */
public class CSGoldTranServerConnector
	extends EscrowAwareTranServerConnector
{
	private static final Logger log = LoggerFactory.getLogger( CSGoldTranServerConnector.class );

	/**
	 * This method looks up the CSGold ETI System payment gateway for the purse and performs a
	 * credit transaction against it, using the card number specified in the Payment Token.
	 * 
	 * If there is an error or the credit could not be performed for another
	 * reason, the purseBalance status will be set to reflect the error condition experienced, 
	 * and the error will be logged.  In all cases, a MiniReceipt object will be returned.
	 * If any error occurs, the receipt will not reflect any credit added.
	 * 
	 * @param paymentToken the user for which the credit was being performed
	 * @param purseBalance the purse against which this credit operation executes
	 * @param amount the amount to add to the user's account
	 * @return a receipt reflecting the credit added to the user's account (if any)
	 */
	public MiniReceipt credit( PaymentToken paymentToken
							 , PurseBalance purseBalance
							 , Price amount )
	{
		// The receipt starts empty, so every early exit or caught failure below returns a receipt
		// with no credit added.
		MiniReceipt receipt = new MiniReceipt();
		// Without a card number there is no account to credit, so nothing is sent to CS Gold and
		// the purse status is left as it was.
		if ( StrUtil.isEmpty( paymentToken.getCardNo() ))
		{
			log.info( "No card number present on CBORD CS Gold ETI credit request for $" + amount
					+ " from payee " + paymentToken.getUserAccountID()
					+ '[' + paymentToken.getPayeeAccountKey() + ']'
					+ " Passthrough: " + paymentToken.isUserlessPayment() );
			return receipt;
		}

		try
		{
			// The CS Gold system is looked up per call from the purse's tran server key, so
			// configuration changes at the GTX server apply to the next request.
			CBORDCSGold csgold = ConnectorToGTXClientBean.getInstance().getCSGold( purseBalance.getTranServerKey() );
			// A missing system is turned into an exception so the general catch below marks the
			// purse offline and records this message as the status notes.
			if ( csgold == null )
			{
				throw new AppException( "Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint "
									  + getPayPointName( paymentToken ) + '?' );
			}

			// The first payment override, when present and non-empty, replaces the location number
			// on the looked-up system object before it is copied into the request. A non-numeric
			// value throws NumberFormatException, which the general catch reports as offline.
			if ( purseBalance.hasPaymentOverrides() )
			{
				String[] overrides = purseBalance.getPaymentOverrides();
				if ( !StrUtil.isEmpty( overrides[0]) )
					csgold.setLocationNo( Integer.parseInt( overrides[0]));
			}

			CSGoldRequest request = new CSGoldRequest();
			request.setCard( paymentToken.getCardNo() );
			request.setTranType( CSGoldTranType.CreditAccount );
			// The amount is sent as whole pennies.
			request.setAmount( amount.toWholePennies() );
			request.setLocationNo( csgold.getLocationNo() );
			request.setPlanCode( csgold.getPlanCode() );

			CSGoldController controller = CSGoldController.getInstance();
			CSGoldResponse response = controller.execute( csgold, request );
			CSGoldResultCode result = response.getErrorCode();
			// The credit is recorded on the receipt only when CS Gold answers OK; any other result
			// code returns an empty receipt without changing the purse status.
			if ( result.equals( CSGoldResultCode.OK ))
			{
				receipt.addPayment( amount );
				receipt.setMessage( response.getMessage() );
			}
		}
		catch ( ConnectException ex )
		{
			// The card number appears in the log text only when debug logging is enabled.
			if ( log.isDebugEnabled() )
				log.warn( "Connect Exception performing CBORD CS Gold ETI credit request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "Connect Exception performing CBORD CS Gold ETI credit request: " + ex.getMessage(), ex );
			// Connect, timeout and IO failures all mark the purse offline but leave the status
			// notes untouched; only the general catch stores the exception message.
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
		}
		catch ( SocketTimeoutException ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "Socket Timeout Exception performing CBORD CS Gold ETI credit request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "Socket Timeout Exception performing CBORD CS Gold ETI credit request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
		}
		catch ( IOException ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "IO Exception performing CBORD CS Gold ETI credit request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "IO Exception performing CBORD CS Gold ETI credit request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
		}
		catch ( Exception ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "Exception performing CBORD CS Gold ETI credit request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "Exception performing CBORD CS Gold ETI credit request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
			purseBalance.setExternalSystemStatusNotes( ex.getMessage() );
		}

		// The purse is invalidated on every path that reaches here, success or failure, so callers
		// re-read it rather than reuse a cached balance.
		purseBalance.invalidate();
		return receipt;
	}


	/**
	 * This method looks up the CSGold ETI system for the purse from the GTX server and calls
	 * {@link #debit(CBORDCSGold, PaymentToken, PurseBalance, Price, boolean)} with it.  If the
	 * lookup fails, a null CBORDCSGold object is passed on.
	 * 
	 * @see CSGoldTranServerConnector#debit(CBORDCSGold, PaymentToken, PurseBalance, Price, boolean)
	 */
	public MiniReceipt debit( PaymentToken paymentToken
							, PurseBalance purseBalance
							, Price amount
							, boolean partialPaymentAllowed
							, SimplifiedJobInfo simplifiedJobInfo
							, Boolean offLine
							, Timestamp postedDate )
	{
		// A failed lookup is only logged here. The null is passed on, and the other debit overload
		// retries the lookup and reports the failure through the purse status.
		CBORDCSGold csgold = null;
		try
		{
			 csgold =  ConnectorToGTXClientBean.getInstance().getCSGold( purseBalance.getTranServerKey() );
		}
		catch ( Exception ex )
		{
			log.error( "Exception retrieving the CBORD CS Gold ETI system to use from GTX server: " + ex.getMessage() );
		}

		// The job info, offline flag and posted date are not passed on and have no effect on this
		// connector's debit.
		return debit( csgold, paymentToken, purseBalance, amount, partialPaymentAllowed );
	}


	/**
	 * This method takes the object the holds the information for the CBORD CS Gold ETI 
	 * gateway to use to perform a debit transaction, and attempts to debit the amount 
	 * specified from the users account specified in the Payment Token.
	 * 
	 * If there is an error or the debit could not be performed for another
	 * reason, the purseBalance status will be set to reflect the error condition experienced, and
	 * the error will be logged.  In all cases, a MiniReceipt object will be returned.
	 * 
	 * If the object representing CBORD CS Gold ETI data is not provided, this method will
	 * look up the CBORD CS Gold ETI data on its own.
	 * 
	 * @param paymentToken The information specifying who this transaction is for
	 * @param amount the total amount this transaction is for
	 * @return a Receipt reflecting the result of the transaction
	 */
	public MiniReceipt debit( CBORDCSGold csgold
							, PaymentToken paymentToken
							, PurseBalance purseBalance
							, Price amount
							, boolean partialPaymentAllowed )
	{
		// As with credit, each early return leaves the receipt with no payment recorded.
		MiniReceipt receipt = new MiniReceipt();
		if ( StrUtil.isEmpty( paymentToken.getCardNo() ))
		{
			log.info( "No card number present on CBORD CS Gold ETI debit request for $" + amount
					+ " from payee " + paymentToken.getUserAccountID()
					+ '[' + paymentToken.getPayeeAccountKey() + ']'
					+ " Passthrough: " + paymentToken.isUserlessPayment() );
			return receipt;
		}

		try
		{
			if ( null == csgold )
				csgold = ConnectorToGTXClientBean.getInstance().getCSGold( purseBalance.getTranServerKey() );

			if ( csgold == null )
			{
				throw new AppException( "Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint "
									  + getPayPointName( paymentToken ) + '?' );
			}

			if ( purseBalance.hasPaymentOverrides() )
			{
				String[] overrides = purseBalance.getPaymentOverrides();
				if ( !StrUtil.isEmpty( overrides[0]) )
					csgold.setLocationNo( Integer.parseInt( overrides[0]));
			}

			// The balance inquiry runs before the debit and stores the card balance in the purse's
			// credit limit, which is read back as the available funds.
			PurseBalance remotePurseBalance = performBalanceInquiry( csgold, paymentToken, purseBalance );
			Price remoteBalance = remotePurseBalance.getCreditLimit();
			// A zero or negative balance, or a failed inquiry that leaves the credit limit at
			// zero, skips the debit and returns an empty receipt without any message.
			if ( remoteBalance.greaterThan( Price.Zero ))
			{
				Price amountToDebit = new Price( amount );
				Price remainder = new Price(0);

				// When funds fall short and partial payment is not allowed, the request is refused
				// with an "Insufficient funds" message and nothing is sent to CS Gold. When it is
				// allowed, only the available balance is debited.
				if ( remoteBalance.lessThan( amountToDebit ))
				{
					if ( !partialPaymentAllowed )
					{
						receipt.setMessage( "Insufficient funds" );
						return receipt;
					}
					else
					{
						remainder = amountToDebit.remove( remoteBalance );
						amountToDebit = new Price( remoteBalance );
					}
				}
	
            	// The request is built from the system after any location override, so the debit
            	// goes to the same location as the preceding inquiry.
            	CSGoldRequest request = new CSGoldRequest();
	            request.setCard( paymentToken.getCardNo() );
	            request.setTranType( CSGoldTranType.DebitAccount );
				request.setAmount( amountToDebit.toWholePennies() );
				request.setLocationNo( csgold.getLocationNo() );
				request.setPlanCode( csgold.getPlanCode() );
	
				CSGoldController controller = CSGoldController.getInstance();
				CSGoldResponse response = controller.execute( csgold, request );
				CSGoldResultCode result = response.getErrorCode();
				// Payment is added only for an OK result; other result codes give a receipt with
				// no payment and no message.
				if ( result.equals( CSGoldResultCode.OK ))
				{
					receipt.addPayment( amountToDebit );
					receipt.setMessage( response.getMessage() );

					remainder = remainder.remove( amountToDebit );
					// Any positive remainder is debited by a recursive call that reuses the same
					// system object, and only the amount that call actually collected is added to
					// this receipt.
					if ( remainder.greaterThan( Price.Zero ))
					{
						//	Debit what is left and add the amount actually debited to this receipt.
						MiniReceipt subreceipt = debit( csgold, paymentToken, purseBalance, remainder, partialPaymentAllowed );
						Price remainderDebited = subreceipt.getTotalPaidAmount();
						receipt.addPayment( remainderDebited );
					}
				}
			}
		}
		catch ( ConnectException ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "Connect Exception performing CBORD CS Gold ETI debit request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "Connect Exception performing CBORD CS Gold ETI debit request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
		}
		catch ( SocketTimeoutException ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "Socket Timeout Exception performing CBORD CS Gold ETI debit request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "Socket Timeout Exception performing CBORD CS Gold ETI debit request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
		}
		catch ( IOException ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "IO Exception performing CBORD CS Gold ETI debit request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "IO Exception performing CBORD CS Gold ETI debit request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
		}
		catch ( Exception ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "Exception performing CBORD CS Gold ETI debit request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "Exception performing CBORD CS Gold ETI debit request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
			purseBalance.setExternalSystemStatusNotes( ex.getMessage() );
		}

		// The purse is invalidated on every path that reaches here.
		purseBalance.invalidate();
		return receipt;
	}



	/**
	 * This method looks up the CBORD CS Gold ETI gateway for the purse from the GTX server
	 * and calls {@link #performBalanceInquiry(CBORDCSGold, PaymentToken, PurseBalance)} with it.
	 * If the lookup fails, a null CBORDCSGold object is passed on.
	 */
	@Override
	public PurseBalance performBalanceInquiry( PaymentToken paymentToken
											 , PurseBalance purseBalance )
	{
		// A failed lookup is only logged; the other overload looks the system up again and marks
		// the purse offline if it is still missing.
		CBORDCSGold csgold = null;
		try
		{
			 csgold =  ConnectorToGTXClientBean.getInstance().getCSGold( purseBalance.getTranServerKey() );
		}
		catch ( Exception ex )
		{
			log.error( "Exception retrieving the CBORD CS Gold ETI system to use from GTX server: " + ex.getMessage() );
		}

		return performBalanceInquiry( csgold, paymentToken, purseBalance );
	}


	/**
	 * This method calls the superclass performBalanceInquiry to establish the system status,
	 * then performs the balance inquiry for CSGold ETI itself, determines the status of that
	 * system, and stores the CSGold ETI balance as the credit limit of the purse balance it returns.
	 * 
	 * If the object representing CSGold ETI data is not provided, this method will look up the
	 * CSGold ETI data on its own.
	 * 
	 * If there is an error or the CSGold ETI system could not be contacted for another reason, the purseBalance
	 * status will be set to reflect the error condition experienced.
	 */
	public PurseBalance performBalanceInquiry( CBORDCSGold csgold
											 , PaymentToken paymentToken
											 , PurseBalance purseBalance )
	{
		//	No balance until the card system reports one.
		purseBalance.setCreditLimit( new Price(0) );

		// The superclass inquiry runs first and its returned purse replaces the one passed in, so
		// all later status changes apply to that returned object.
		try
		{
			purseBalance = super.performBalanceInquiry( paymentToken, purseBalance );

			// With no card number the purse is returned without reaching the invalidate call at
			// the end, and its credit limit stays zero.
			if ( StrUtil.isEmpty( paymentToken.getCardNo() ))
			{
				if ( log.isDebugEnabled() )
					log.debug( "CS Gold ETI card number not yet present for account " + paymentToken.getUserAccountID() + " Passthrough: " + paymentToken.isUserlessPayment() );
				return purseBalance;
			}

			if ( null == csgold )
				csgold = ConnectorToGTXClientBean.getInstance().getCSGold( purseBalance.getTranServerKey() );

			// A missing system marks the purse offline and returns early, without throwing and
			// without reaching the invalidate call at the end.
			if ( csgold == null )
			{
				purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
				purseBalance.setExternalSystemStatusNotes( "Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " );
				return purseBalance;
			}

			if ( purseBalance.hasPaymentOverrides() )
			{
				String[] overrides = purseBalance.getPaymentOverrides();
				if ( !StrUtil.isEmpty( overrides[0]) )
					csgold.setLocationNo( Integer.parseInt( overrides[0]));
			}

			CSGoldRequest request = new CSGoldRequest();
			request.setCard( paymentToken.getCardNo() );
			request.setLocationNo( csgold.getLocationNo() );
			request.setTranType( CSGoldTranType.BalanceInquiry );
			request.setPlanCode( csgold.getPlanCode() );

			CSGoldController controller = CSGoldController.getInstance();
			CSGoldResponse response = controller.execute( csgold, request );
			// The online state is checked after the request runs, so a failed exchange is reported
			// as offline rather than read as a result code.
			if ( controller.isOnline( csgold ))
			{
				CSGoldResultCode result = response.getErrorCode();
				// Only an OK result sets the balance; any other code marks the account invalid and
				// deactivates the purse, leaving the credit limit at zero.
				if ( result.equals( CSGoldResultCode.OK ))
				{
					purseBalance.setCreditLimit( new Price( response.getAmount() ) );
					log.debug( "CBORD CS Gold ETI Account Balance returned " + purseBalance.getCreditLimit() );
				}
				else
				{
					log.info( "No account found: " + result.getCode() + '[' + result.getIntval() + "] " + result.getDescription() );
					purseBalance.setExternalSystemStatus( ExternalSystemStatusType.AccountInvalid );
					purseBalance.setActive( false );
				}
			}
			else
				purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
		}
		catch ( ConnectException ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "Connect Exception performing CBORD CS Gold ETI balance inquiry request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "Connect Exception performing CBORD CS Gold ETI balance inquiry request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
		}
		catch ( SocketTimeoutException ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "Socket Timeout Exception performing CBORD CS Gold ETI balance inquiry request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "Socket Timeout Exception performing CBORD CS Gold ETI balance inquiry request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
		}
		catch ( IOException ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "IO Exception performing CBORD CS Gold ETI balance inquiry request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "IO Exception performing CBORD CS Gold ETI balance inquiry request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
		}
		catch ( Exception ex )
		{
			if ( log.isDebugEnabled() )
				log.warn( "Exception performing CBORD CS Gold ETI balance inquiry request for account "
						+ "'" + paymentToken.getCardNo() + "': " + ex.getMessage(), ex );
			else
				log.warn( "Exception performing CBORD CS Gold ETI balance inquiry request: " + ex.getMessage(), ex );
			purseBalance.setExternalSystemStatus( ExternalSystemStatusType.SystemOffline );
			purseBalance.setExternalSystemStatusNotes( ex.getMessage() );
		}

		// Reached after a completed inquiry or after any caught exception, but not after the early
		// returns above.
		purseBalance.invalidate();
		return purseBalance;
	}


	/**
	 * Offline debits are not supported for CBORD CS Gold ETI.
	 * 
	 * @param accountKey the ID of the account to debit
	 * @param amount the amount being debited.
	 * @param offlineRequestMap the data defining this request.  For CBORD CS Gold ETI, this isn't used.
	 * @return TransactionStatusType.Unknown in all cases.
	 */
	public TransactionStatusType debitOfflineTran( int accountKey, Price amount, Map<String,String> offlineRequestMap )
	{
		//	There's no such animal for CBORD CS Gold ETI
		return TransactionStatusType.Unknown;
	}
}
