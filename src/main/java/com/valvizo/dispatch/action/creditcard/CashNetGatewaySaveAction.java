/*
 * Saves or soft-deletes one CashNet credit card gateway from form parameters. validate checks the
 * required fields and numeric ranges before execute runs. execute first loads the gateway named by
 * creditCardGatewayKey, or makes a blank one, then passes it to the save or delete path depending
 * on which button was pressed. Saving copies every form field onto the gateway, persists it,
 * remembers its edit page in the session and sends the user to the gateway list. Parse and
 * data-access failures are added to the action message as negative content instead of being
 * thrown.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.table.CashNetGatewayTable;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CashNetGateway;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

public class CashNetGatewaySaveAction extends BaseCreditCardGatewayAction {

	/** This is the name of the request parameter for the CashNet site url. */
	public static final String CASHNET_SITE_URL = "cashNetSiteUrl";	
	/** This is the request parameter name for a merchant id for the gateway. */
	public static final String CASHNET_MERCHANTID = "merchantId";	
	/** This is the request parameter name for a customer code for the gateway. */
	public static final String CASHNET_CUSTCODE = "custCode";		
	/** This is the request parameter name for an item code for the gateway. */
	public static final String CASHNET_ITEMCODE = "itemCode";
	/** This is the request parameter name for the amount of retries allowed. */
	public static final String CASHNET_RETIRES_ALLOWED	= "retriesAllowed";
	
	public boolean authorize() {
		// Uses the base class's standard save check, where the other actions in this package use
		// the standard edit check.
		return performStandardSaveAuthorization();
	}
	
	public boolean validate() {
		// Each check below records a condition and its message; the final checkValidator call
		// turns the collected checks into the result.
		Validator validator = new Validator();
				
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter("name")), "A name for this Credit Card Gateway must be given.");
		
		// Zero is accepted for fees and deposits, so "0" passes but "-1" or a non-number fails.
		validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter("userFlatFee")), "The user fee must be a number greater than or equal to zero.");
		
		validator.check(!InputCheck.isEmpty(getWebRequestData().getParameter(CASHNET_SITE_URL)), "Site Url is required.");		
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CASHNET_MERCHANTID)), "Merchant ID must be specified.");		
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CASHNET_CUSTCODE)), "Customer Code must be specified.");
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CASHNET_ITEMCODE)), "Item Code must be specified.");
		
		validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter("minDeposit")), "Minimum deposit must be a number greater than or equal to zero.");
		validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter("maxDeposit")), "Maximum deposit must be a number greater than or equal to zero.");
		// This must parse as a whole number zero or more; "3" passes, while "2.5" and "-1" fail.
		validator.check(InputCheck.isIntZeroOrMore(getWebRequestData().getParameter(CASHNET_RETIRES_ALLOWED)), "The number of retires allowed must be a positive number.");
		
		validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter("creditCardGatewayFlatFeeKey")), "The Gateway Flat fee must be a positive number.");
		validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter("creditCardGatewayPercentFeeKey")), "The Gateway Percentage fee must be a positive number.");
		
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter("userAgreementURL")), "User Agreement URL must be specified.");
		
		// These four CashNet fields are looked up by the CashNetGatewayTable field names, so the
		// form inputs must use exactly those names; TranKeyRefType, which the save step also
		// reads, is not checked here.
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CashNetGatewayTable.MerchReqDigestParam.getFieldName())), "The Merchant Digest Parameter must be specified");
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CashNetGatewayTable.MerchReqAuthKey.getFieldName())), "The Merchant Auth Key must be specified");
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CashNetGatewayTable.TranResponseDigestRefType.getFieldName())), "The Transaction Response Reference Type must be specified");
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CashNetGatewayTable.TranResponseEncyptionKey.getFieldName())), "The Transaction Response Secret Hash Key must be specified");	
		
		// Verify that the max is >= min.
		try
		{
			// The values are parsed again here because the checks above only record failures. A
			// missing value throws NullPointerException and a non-number throws
			// NumberFormatException; both are swallowed because the earlier checks already report
			// them. Example: min 10 with max 5 fails this check, and min 5 with max 5 passes.
			float minDeposit = Float.parseFloat(getWebRequestData().getParameter("minDeposit"));
			float maxDeposit = Float.parseFloat(getWebRequestData().getParameter("maxDeposit"));
			   validator.check(minDeposit <= maxDeposit, 
			                   "Maximum deposit must be greater than the minimum deposit.");
		}
		catch (Exception ex)
		{
			//Just let the other validators catch any errors
		}
		
		return checkValidator(validator);		
	}

	private CashNetGateway getCashNetGateway() {
		CashNetGateway cashNetGateway = null;
		// -1 means "no key". It stays -1 when the parameter is missing or not an integer, and then
		// no lookup is made.
		int creditCardGatewayKey = -1;
		
		try
		{
			// Integer.parseInt also throws NumberFormatException for a null parameter, so a
			// request without a key adds a negative message here and then goes on with a new
			// gateway.
			creditCardGatewayKey = Integer.parseInt( getWebRequestData().getParameter("creditCardGatewayKey") );
		}
		catch (NumberFormatException ex)
		{
		    String errMsg = "Error retrieving credit card gateway key: " + ex.getMessage();
	        getActionMessage().addToNegativeContent(errMsg, ex);
		}
		
		
		if ( creditCardGatewayKey != -1 )
		{		
			try
			{
				cashNetGateway = 
				    (new CreditCardGatewayDataBean()).getCashNetGatewayByKey( creditCardGatewayKey);
			}
			catch (DataAccessException ex)
			{
				String errMsg = "Error retrieving credit card gateway with key " + creditCardGatewayKey + '.';
				getActionMessage().addToNegativeContent(errMsg, ex);
			}
		}
		
		// Falling back to a new object means a save with no usable key creates a gateway, and
		// callers never receive null.
		if (cashNetGateway == null) {
			cashNetGateway = new CashNetGateway();
		}

		return cashNetGateway;
	}	

	private Dispatchable saveCashNetGateway(CashNetGateway cashNetGateway) {
		
			
		cashNetGateway.setAccountID( getWebRequestData().getParameter("name") );		
		// Checkbox fields count as true whenever the parameter is present, whatever its value.
		cashNetGateway.setActive( getWebRequestData().hasParameter("active") );
		
		cashNetGateway.setSiteUrl(getWebRequestData().getParameter(CashNetGatewaySaveAction.CASHNET_SITE_URL));
		cashNetGateway.setUserAgreementURL(getWebRequestData().getParameter("userAgreementURL"));
		cashNetGateway.setIrreconcilable(getWebRequestData().hasParameter("irreconcilable"));
		
		// Clearing first matters because a loaded gateway still carries its earlier flags. Each
		// ticked card box then ORs in its own bit, so Visa and Discover give 2 | 8 = 10, and an
		// unticked box leaves its bit off.
		cashNetGateway.setCardsAccepted(0); // clear this variable before setting the accepted card flags
		if ( getWebRequestData().hasParameter("acceptsAmericanExpress") )
			cashNetGateway.setCardsAccepted( cashNetGateway.getCardsAccepted() | 1 );
		if ( getWebRequestData().hasParameter("acceptsVisa") )
			cashNetGateway.setCardsAccepted( cashNetGateway.getCardsAccepted() | 2 );
		if ( getWebRequestData().hasParameter("acceptsMasterCard") )
			cashNetGateway.setCardsAccepted( cashNetGateway.getCardsAccepted() | 4 );
		if ( getWebRequestData().hasParameter("acceptsDiscover") )
			cashNetGateway.setCardsAccepted( cashNetGateway.getCardsAccepted() | 8 );
		
		try
		{
			// Each numeric field is parsed in its own try block, so one bad value only skips that
			// setter and adds a message. The gateway keeps its previous value for that field, and
			// the remaining fields are still set and saved.
			float userFlatFee = Float.parseFloat( getWebRequestData().getParameter("userFlatFee") );
			cashNetGateway.setUserFlatFee( new Price(userFlatFee) );
		}
		catch (Exception ex)
		{
		    getActionMessage().addToNegativeContent("Error parsing fee values.", ex);
		}
		
		try
		{
			float userPercentageFee = Float.parseFloat( getWebRequestData().getParameter("userPercentFee") );
			cashNetGateway.setUserPercentageFee(userPercentageFee);
		}
		catch (Exception ex)
		{
		    getActionMessage().addToNegativeContent("Error parsing user percentage fee value.", ex);
		}
		

		try
		{
			float gatewayFlatFee = Float.parseFloat( getWebRequestData().getParameter("creditCardGatewayFlatFeeKey") );
			cashNetGateway.setGatewayFlatFee( new Price(gatewayFlatFee) );
		}
		catch (Exception ex)
		{
		    getActionMessage().addToNegativeContent("Error parsing gateway flat fee value.", ex);
		}
		
		try
		{
			float gatewayPercentageFee = Float.parseFloat( getWebRequestData().getParameter("creditCardGatewayPercentFeeKey") );
			cashNetGateway.setGatewayPercentageFee(gatewayPercentageFee);
		}
		catch (Exception ex)
		{
		    getActionMessage().addToNegativeContent("Error parsing gateway percentage fee value.", ex);
		}

		
		try
		{
			float minimumDepositAmount = Float.parseFloat( getWebRequestData().getParameter("minDeposit") );
			cashNetGateway.setMinimumDepositAmount(new Price(minimumDepositAmount));					
		}
		catch (Exception ex)
		{
		    getActionMessage().addToNegativeContent("Error parsing minimum deposit value.", ex);
		}
		
		try
		{
			float maximumDepositAmount = Float.parseFloat( getWebRequestData().getParameter("maxDeposit") );
			cashNetGateway.setMaximumDepositAmount(new Price(maximumDepositAmount));					
		}
		catch (Exception ex)
		{
		    getActionMessage().addToNegativeContent("Error parsing maximum deposit value.", ex);
		}
		
		try
		{
			int retriesAllowed = Integer.parseInt( getWebRequestData().getParameter(CASHNET_RETIRES_ALLOWED));			
			cashNetGateway.setRetriesAllowed(retriesAllowed);
		}
		catch (Exception ex)
		{
			getActionMessage().addToNegativeContent("Error parsing the number of retries allowed.", ex);			
		}

		cashNetGateway.setCustCode(getWebRequestData().getParameter(CASHNET_CUSTCODE));
		cashNetGateway.setMerchantID(getWebRequestData().getParameter(CASHNET_MERCHANTID));
		cashNetGateway.setItemCode(getWebRequestData().getParameter(CASHNET_ITEMCODE));
			
		cashNetGateway.setMerchantReqDigestParam( getWebRequestData().getParameter(CashNetGatewayTable.MerchReqDigestParam.getFieldName() ) );
		cashNetGateway.setMerchantReqAuthKey( getWebRequestData().getParameter(CashNetGatewayTable.MerchReqAuthKey.getFieldName() ) );
		cashNetGateway.setTranResponseDigestRefType( getWebRequestData().getParameter(CashNetGatewayTable.TranResponseDigestRefType.getFieldName() ) );
		cashNetGateway.setTranResponseEncryptionKey( getWebRequestData().getParameter(CashNetGatewayTable.TranResponseEncyptionKey.getFieldName() ) );
		cashNetGateway.setTranKeyRefType( getWebRequestData().getParameter(CashNetGatewayTable.TranKeyRefType.getFieldName() ) );		
		// The updating user is recorded as the account ID of the user logged in to the web
		// context.
		cashNetGateway.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
		
		try
		{
			// persistCashNetGateway returns the stored gateway and replaces the local reference,
			// so getKey below sees the key of a newly created record. If persisting throws, the
			// unsaved object is kept and its current key is used.
			cashNetGateway = (new CreditCardGatewayDataBean()).persistCashNetGateway(cashNetGateway);
		}
		catch (Exception ex)
		{
			getActionMessage().addToNegativeContent("Error saving CashNet gateway.", ex);
		}
		
		// Remembers the edit page for this gateway in the session, labelled "CashNet: " plus its
		// account ID.
		getWebContext().getSession().rememberView( getActionURI(CashNetGatewayEditAction.class, "creditCardGatewayKey=" + cashNetGateway.getKey()),
												   "CashNet: " + cashNetGateway.getAccountID() );
		return getDispatchable(CreditCardGatewayListAction.class);
	}	


	private Dispatchable deleteCashNetGateway(CashNetGateway cashNetGateway) {
		
		// Deletion only sets the deleted flag and persists the gateway through the same call used
		// for saving; nothing is removed here.
		cashNetGateway.setDeleted(true);
		try 
		{
			new CreditCardGatewayDataBean().persistCashNetGateway(cashNetGateway);
		}
		catch (Exception ex) 
		{
			getActionMessage().addToNegativeContent("Error deleting credit card gateway.", ex);
		}
		
		return getDispatchable(CreditCardGatewayListAction.class);
	}

	public Dispatchable execute() {
		// The gateway is loaded before the button check, so both the save path and the delete path
		// work on the stored record and its key.
		CashNetGateway cashNetGateway = getCashNetGateway();
		Dispatchable result = null;
		
		if ( SaveButtonTag.isPressed( getWebRequestData() ) )
		{
			result = saveCashNetGateway(cashNetGateway);
		}
		else if ( DeleteButtonTag.isPressed( getWebRequestData() ) )
		{
			result = deleteCashNetGateway(cashNetGateway);
		}
		
		// result stays null when neither the save button nor the delete button was pressed.
		return result;
	}
}
