package com.valvizo.dispatch.action.creditcard;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.types.PayflowLinkEnvironmentType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PayflowLinkGateway;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Saves gateway
 * 
 */
public class PayflowLinkGatewaySaveAction extends
		BaseCreditCardGatewayAction {
	/**
	 * Request parameter names read by validate() and savePayflowLinkGateway(); the edit form must
	 * post fields under exactly these names.
	 */
	public static final String USERNAME_KEY = "clientUserName";
	public static final String VENDOR_KEY = "clientVendor";
	public static final String ENVIRONMENT_KEY = "environmentKey";
	public static final String PARTNER_KEY = "partnerKey";

	/**
	 * Checks basic save authorization
	 */
	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	/**
	 * Validates the save page
	 */
	public boolean validate() {
		// Every check runs even after an earlier one fails, so all problems are reported together.
		Validator v = new Validator();

		// The AccountID (name) field must have a value
		v.check(!StrUtil.isEmpty(getWebRequestData().getParameter("name")),
				"A name for this Bank Card Gateway must be given.");

		// "userPercentFee" and "environmentKey" are not validated here; bad values surface only as
		// parse errors during save.
		v.check(InputCheck
				.isFloatZeroOrMore(getWebRequestData().getParameter("userFlatFee")),
				"The user fee must be a number greater than or equal to zero.");

		v.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(
				"minDeposit")),
				"Minimum deposit must be a number greater than or equal to zero.");

		v.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(
				"maxDeposit")),
				"Maximum deposit must be a number greater than or equal to zero.");

		v.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(
				"creditCardGatewayFlatFeeKey")),
				"The Gateway Flat fee must be a positive number.");

		v.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(
				"creditCardGatewayPercentFeeKey")),
				"The Gateway Percentage fee must be a positive number.");

		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(
				USERNAME_KEY)), "Username Required");

		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(
				VENDOR_KEY)), "Vendor Required");
		
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(
				PARTNER_KEY)), "Partner Required");

		v.check(!StrUtil.isEmpty(getWebRequestData().getParameter(
				"userAgreementURL")),
				"User Agreement URL must be specified.");
		// Make sure maximum deposit is greater than or equal to the minimum
		// deposit.
		try {
			// A non-numeric or missing value throws here; it was already reported above, so the
			// range comparison is skipped. Equal values pass.
			float minDeposit = Float.parseFloat(getWebRequestData()
					.getParameter("minDeposit"));
			float maxDeposit = Float.parseFloat(getWebRequestData()
					.getParameter("maxDeposit"));

			v.check(minDeposit <= maxDeposit,
					"Maximum deposit must be greater than the minimum deposit.");

		} catch (Exception ex) { // Likely invalid number entered previously and
									// caught
			// Nothing to check here.
		}

		return checkValidator(v);
	}

	/**
	 * Determine which PayflowLink we are using and if we are saving
	 * or deleting
	 */
	public Dispatchable execute() {
		// Loaded before the button test so save and delete act on the same record; with no usable
		// key a new, unsaved gateway is used.
		PayflowLinkGateway payflowLinkGateway = getPayflowLinkGateway();

		Dispatchable nextView = null;

		// Save takes precedence; if neither button is pressed, nextView stays null.
		if (SaveButtonTag.isPressed(getWebRequestData())) {
			nextView = savePayflowLinkGateway(payflowLinkGateway);
			
			/*
			 * Try to instantiate the active payment gateway and report
			 * whether it appears to be valid.
			 */
			try {
				// Runs after the save so the new settings are used; Throwable is caught so any
				// failure becomes a message. The check covers whichever gateway is active, which
				// need not be this one.
				new CreditCardManager().getActiveCreditCardGateway();
				getActionMessage().addToPositiveContent("The Payflow Link payment gateway has been saved and appears to be valid");
			} catch (Throwable tbl) {	
				getActionMessage().addToNegativeContent("Unable to instantiate Payflow link payment gateway", tbl);
			}			
		} else if (DeleteButtonTag.isPressed(getWebRequestData())) {
			nextView = deletePayPalGateway(payflowLinkGateway);
		}

		return nextView;
	}

	/**
	 * Delete the PayflowLink gateway
	 * 
	 * @param payflowLinkGateway
	 *            The gateway instance to delete
	 * @return The view to return to
	 */
	private Dispatchable deletePayPalGateway(
			PayflowLinkGateway payflowLinkGateway) {

		// Set the deleted flag, rather than delete it.
		payflowLinkGateway.setDeleted(true);

		// The record is flagged and persisted rather than removed; a failure is reported but the
		// list view is still returned.
		try {
			new CreditCardGatewayDataBean()
					.persistPayflowLinkGateway(payflowLinkGateway);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error deleting credit card gateway.", ex);
		}

		return getDispatchable(CreditCardGatewayListAction.class);
	}

	/**
	 * Saves the PayflowLink gateway
	 * 
	 * @param payflowLinkGateway
	 *            The gateway instance to save
	 * @return The view to return to
	 */
	private Dispatchable savePayflowLinkGateway(
			PayflowLinkGateway payflowLinkGateway) {
		// AccountID (Name)
		payflowLinkGateway.setAccountID(getWebRequestData().getParameter(
				"name"));

		// Active flag
		payflowLinkGateway.setActive(getWebRequestData().hasParameter(
				"active"));

		// User agreement URL
		payflowLinkGateway.setUserAgreementURL(getWebRequestData()
				.getParameter("userAgreementURL"));

		// Irreconcilable flag
		payflowLinkGateway.setIrreconcilable(getWebRequestData()
				.hasParameter("irreconcilable"));
		
		// Clients Partner
		payflowLinkGateway.setPartner(getWebRequestData()
				.getParameter(PARTNER_KEY));
		
		// Client's vendor
		payflowLinkGateway.setClientVendor(getWebRequestData()
				.getParameter(VENDOR_KEY));

		/*
		 * Cards accepted is a bitmask. Use the following values for each card
		 * type accepted. <li>American Express = 0x01 <li>Visa = 0x02 <li>Master
		 * Card = 0x04 <li>Discover = 0x08
		 */
		payflowLinkGateway.setCardsAccepted(0);

		// Bits start from the zero set above; each checked box ORs in its own bit, e.g. American
		// Express plus MasterCard gives 1 | 4 = 5.
		if (getWebRequestData().hasParameter("acceptsAmericanExpress")) {
			payflowLinkGateway
					.setCardsAccepted(payflowLinkGateway.getCardsAccepted()
							| 1);
		}

		if (getWebRequestData().hasParameter("acceptsVisa")) {
			payflowLinkGateway
					.setCardsAccepted(payflowLinkGateway.getCardsAccepted()
							| 2);
		}

		if (getWebRequestData().hasParameter("acceptsMasterCard")) {
			payflowLinkGateway
					.setCardsAccepted(payflowLinkGateway.getCardsAccepted()
							| 4);
		}

		if (getWebRequestData().hasParameter("acceptsDiscover")) {
			payflowLinkGateway
					.setCardsAccepted(payflowLinkGateway.getCardsAccepted()
							| 8);
		}

		// Each field is parsed separately, so one bad value is reported and skipped while the
		// others are still set and saved.
		try {
			float userFlatFee = Float.parseFloat(getWebRequestData()
					.getParameter("userFlatFee"));

			payflowLinkGateway.setUserFlatFee(new Price(userFlatFee));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing fee values.", ex);
		}

		// User percentage fee
		try {
			float userPercentageFee = Float.parseFloat(getWebRequestData()
					.getParameter("userPercentFee"));
			payflowLinkGateway.setUserPercentageFee(userPercentageFee);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing user percentage fee value.", ex);
		}

		// Gateway Flat fee
		try {
			float gatewayFlatFee = Float.parseFloat(getWebRequestData()
					.getParameter("creditCardGatewayFlatFeeKey"));
			payflowLinkGateway.setGatewayFlatFee(new Price(gatewayFlatFee));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing gateway flat fee value.", ex);
		}

		// Gateway Percentage fee
		try {
			float gatewayPercentageFee = Float.parseFloat(getWebRequestData()
					.getParameter("creditCardGatewayPercentFeeKey"));
			payflowLinkGateway.setGatewayPercentageFee(gatewayPercentageFee);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing gateway percentage fee value.", ex);
		}

		// The min-not-above-max rule lives only in validate().
		try {
			float minimumDepositAmount = Float.parseFloat(getWebRequestData()
					.getParameter("minDeposit"));

			payflowLinkGateway.setMinimumDepositAmount(new Price(
					minimumDepositAmount));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing minimum deposit value.", ex);
		}

		try {
			float maximumDepositAmount = Float.parseFloat(getWebRequestData()
					.getParameter("maxDeposit"));

			payflowLinkGateway.setMaximumDepositAmount(new Price(
					maximumDepositAmount));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing maximum deposit value.", ex);
		}

		/*
		 * PayflowLink Username
		 */
		payflowLinkGateway.setClientUsername(getWebRequestData().getParameter(
				USERNAME_KEY));

		/*
		 * Environment Type
		 */
		try {
			// A missing or non-integer key throws and is reported; any other number is passed to
			// setEnvironment with whatever findByKey returns.
			PayflowLinkEnvironmentType environmentType = PayflowLinkEnvironmentType
					.findByKey(Integer.parseInt(getWebRequestData()
							.getParameter(ENVIRONMENT_KEY)));

			payflowLinkGateway.setEnvironment(environmentType);

		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing environment key.", ex);
		}

		/*
		 * Mark who this gateway was updated by.
		 */
		payflowLinkGateway.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());

		// The persisted instance replaces the local one so getKey() below is current; on failure
		// the old object and possibly an unset key remain.
		try {
			payflowLinkGateway = new CreditCardGatewayDataBean()
					.persistPayflowLinkGateway(payflowLinkGateway);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error saving Payflow Link gateway.", ex);
		}

		/*
		 * Record the view so this gateway can be accessed again.
		 */
		getWebContext()
				.getSession()
				.rememberView(
						getActionURI(
								PayflowLinkGatewayEditAction.class,
								"creditCardGatewayKey="
										+ payflowLinkGateway.getKey()),
						"PayflowLink: "
								+ payflowLinkGateway.getAccountID());

		return getDispatchable(CreditCardGatewayListAction.class);
	}

	/**
	 * Get the Payflow instance being edited, or return a new one if it can't be
	 * found in the database
	 * 
	 * @return The PayflowLink gateway to edit
	 */
	private PayflowLinkGateway getPayflowLinkGateway() {
		PayflowLinkGateway pflGateway = null;
		// -1 means "no key"; a missing parameter also raises a negative message.
		int creditCardGatewayKey = -1;

		/*
		 * Read the credit card gateway key from the request.
		 */
		try {
			creditCardGatewayKey = Integer.parseInt(getWebRequestData()
					.getParameter("creditCardGatewayKey"));
		} catch (NumberFormatException ex) {
			String errMsg = "Error retrieving credit card gateway key: "
					+ ex.getMessage();
			getActionMessage().addToNegativeContent(errMsg, ex);
		}

		/*
		 * If we were given a valid gateway key, load the gateway from the
		 * database.
		 */
		if (creditCardGatewayKey != -1) {
			try {
				// A null result or a DataAccessException leads to a new gateway being created
				// below.
				pflGateway = new CreditCardGatewayDataBean()
						.getPayflowLinkGatewayByKey(creditCardGatewayKey);
			} catch (DataAccessException ex) {
				String errMsg = "Error retrieving credit card gateway with key "
						+ creditCardGatewayKey + '.';
				getActionMessage().addToNegativeContent(errMsg, ex);
			}
		}

		/*
		 * If we still don't have a gateway, create a new one.
		 */
		if (pflGateway == null) {
			pflGateway = new PayflowLinkGateway();
		}

		return pflGateway;
	}
}
