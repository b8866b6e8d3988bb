package com.valvizo.dispatch.action.creditcard;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.types.PayPalEnvironmentType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PayPalStandardGateway;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Saves gateway
 * 
 */
public class PayPalStandardGatewaySaveAction extends BaseCreditCardGatewayAction {

	/**
	 * Request parameter names read by validate() and savePayPalStandardGateway(); the edit form
	 * must post fields under exactly these names.
	 */
	public static final String EMAIL_ADDRESS = "emailAddress";
	public static final String ITEM_NAME = "itemName";
	public static final String CURRENCY_CODE = "currencyCode";
	public static final String ENVIRONMENT_KEY = "environmentKey";
	public static final String PAYPAL_PUBLIC_CERT = "publicCertPath";
	public static final String CERT_ID = "certID";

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
		// Every check runs even after an earlier one fails, so the page can report all problems at
		// once; checkValidator decides the result.
		Validator v = new Validator();

		// The AccountID (name) field must have a value
		v.check(!StrUtil.isEmpty(getWebRequestData().getParameter("name")),
				"A name for this Bank Card Gateway must be given.");

		// Only the fee and deposit fields are checked as numbers here; "userPercentFee" is never
		// validated, so a bad value there surfaces only as a parse error during save.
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

		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(ITEM_NAME)), "Item Name required.");
		v.check(!InputCheck.isEmpty(getWebRequestData().getParameter(CURRENCY_CODE)),
				"Currency Code required.");
		v.check(
				!InputCheck.isEmpty(getWebRequestData().getParameter(EMAIL_ADDRESS)),
				"eMail Address required.");

		// The format check runs only when an address was entered, so an empty field reports just
		// the "required" message above and not a second one.
		if (getWebRequestData().hasParameter(EMAIL_ADDRESS)) {
			String emailAddress = getWebRequestData().getParameter(
					EMAIL_ADDRESS);

			if (emailAddress != null && !emailAddress.isEmpty()) {
				v.check(InputCheck.isValidEmailAddress(emailAddress),
						"Connector eMail Address must be a valid email address.");
			}
		}

		v.check(!StrUtil.isEmpty(getWebRequestData().getParameter(
				"userAgreementURL")),
				"User Agreement URL must be specified.");

		v.check(!StrUtil
				.isEmpty(getWebRequestData().getParameter(CERT_ID)),
				"Certificate ID is required.");

		v.check(!StrUtil
				.isEmpty(getWebRequestData().getParameter(PAYPAL_PUBLIC_CERT)),
				"Path to PayPal Public Certificate is required.");
		
		// Make sure maximum deposit is greater than or equal to the minimum
		// deposit.
		try {
			// Float.parseFloat throws on null or non-numeric text; those cases were already
			// reported by the checks above, so the range comparison is skipped rather than
			// reported twice. Equal values pass, e.g. min 10 and max 10.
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

		// The outcome depends only on the checks collected in v.
		return checkValidator(v);
	}

	/**
	 * Determine which PayPal Standard Gateway we are using and if we are saving
	 * or deleting
	 */
	public Dispatchable execute() {
		// Loaded before the button test so save and delete both work on the same record; a missing
		// or unparsable key yields a new, unsaved gateway.
		PayPalStandardGateway paypalStandardGateway = getPayPalStandardGateway();

		Dispatchable nextView = null;

		// Save takes precedence when both buttons appear pressed; if neither is pressed, nextView
		// stays null.
		if (SaveButtonTag.isPressed(getWebRequestData())) {
			nextView = savePayPalStandardGateway(paypalStandardGateway);
			
			/*
			 * Try to instantiate the active payment gateway and report
			 * whether it appears to be valid.
			 */
			try {
				// Runs after the save so it sees the newly persisted settings. Throwable is caught
				// so that any failure while building the gateway becomes a message instead of
				// breaking the response. The check covers whichever gateway is active, which need
				// not be this one.
				new CreditCardManager().getActiveCreditCardGateway();
				getActionMessage().addToPositiveContent("The PayPal Standard payment gateway has been saved and appears to be valid");
			} catch (Throwable tbl) {	
				getActionMessage().addToNegativeContent("Unable to instantiate PayPal Standard payment gateway", tbl);
			}			
		} else if (DeleteButtonTag.isPressed(getWebRequestData())) {
			nextView = deletePayPalGateway(paypalStandardGateway);
		}

		return nextView;
	}

	/**
	 * Delete the PayPal gateway
	 * 
	 * @param paypalStandardGateway
	 *            The gateway instance to delete
	 * @return The view to return to
	 */
	private Dispatchable deletePayPalGateway(
			PayPalStandardGateway paypalStandardGateway) {

		// Set the deleted flag, rather than delete it.
		paypalStandardGateway.setDeleted(true);

		// The record is kept and only flagged as deleted, so it is persisted instead of removed. A
		// failure is reported but the list view is still returned.
		try {
			new CreditCardGatewayDataBean()
					.persistPayPalStandardGateway(paypalStandardGateway);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error deleting credit card gateway.", ex);
		}

		return getDispatchable(CreditCardGatewayListAction.class);
	}

	/**
	 * Saves the PayPal gateway
	 * 
	 * @param paypalStandardGateway
	 *            The gateway instance to save
	 * @return The view to return to
	 */
	private Dispatchable savePayPalStandardGateway(
			PayPalStandardGateway paypalStandardGateway) {
		// AccountID (Name)
		paypalStandardGateway.setAccountID(getWebRequestData().getParameter(
				"name"));

		// Active flag
		paypalStandardGateway.setActive(getWebRequestData().hasParameter(
				"active"));

		// User agreement URL
		paypalStandardGateway.setUserAgreementURL(getWebRequestData()
				.getParameter("userAgreementURL"));

		// Irreconcilable flag
		paypalStandardGateway.setIrreconcilable(getWebRequestData()
				.hasParameter("irreconcilable"));

		/*
		 * Cards accepted is a bitmask. Use the following values for each card
		 * type accepted. <li>American Express = 0x01 <li>Visa = 0x02 <li>Master
		 * Card = 0x04 <li>Discover = 0x08
		 */
		paypalStandardGateway.setCardsAccepted(0);

		// Each accepted card ORs in its own bit on top of the zero set above, e.g. Visa plus
		// Discover gives 2 | 8 = 10. Unchecked boxes are absent from the request, so their bits
		// stay clear.
		if (getWebRequestData().hasParameter("acceptsAmericanExpress")) {
			paypalStandardGateway
					.setCardsAccepted(paypalStandardGateway.getCardsAccepted()
							| 1);
		}

		if (getWebRequestData().hasParameter("acceptsVisa")) {
			paypalStandardGateway
					.setCardsAccepted(paypalStandardGateway.getCardsAccepted()
							| 2);
		}

		if (getWebRequestData().hasParameter("acceptsMasterCard")) {
			paypalStandardGateway
					.setCardsAccepted(paypalStandardGateway.getCardsAccepted()
							| 4);
		}

		if (getWebRequestData().hasParameter("acceptsDiscover")) {
			paypalStandardGateway
					.setCardsAccepted(paypalStandardGateway.getCardsAccepted()
							| 8);
		}

		// Each numeric field is parsed in its own try, so one bad value adds a message and leaves
		// that setter uncalled, while the other fields are still set and the gateway is still
		// saved.
		try {
			float userFlatFee = Float.parseFloat(getWebRequestData()
					.getParameter("userFlatFee"));

			// The float is wrapped in Price; percentage fees below stay raw floats.
			paypalStandardGateway.setUserFlatFee(new Price(userFlatFee));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing fee values.", ex);
		}

		// User percentage fee
		try {
			float userPercentageFee = Float.parseFloat(getWebRequestData()
					.getParameter("userPercentFee"));
			paypalStandardGateway.setUserPercentageFee(userPercentageFee);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing user percentage fee value.", ex);
		}

		// Gateway Flat fee
		try {
			float gatewayFlatFee = Float.parseFloat(getWebRequestData()
					.getParameter("creditCardGatewayFlatFeeKey"));
			paypalStandardGateway.setGatewayFlatFee(new Price(gatewayFlatFee));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing gateway flat fee value.", ex);
		}

		// Gateway Percentage fee
		try {
			float gatewayPercentageFee = Float.parseFloat(getWebRequestData()
					.getParameter("creditCardGatewayPercentFeeKey"));
			paypalStandardGateway.setGatewayPercentageFee(gatewayPercentageFee);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing gateway percentage fee value.", ex);
		}

		// The min-not-above-max rule is enforced only in validate(); this method does not check it
		// again.
		try {
			float minimumDepositAmount = Float.parseFloat(getWebRequestData()
					.getParameter("minDeposit"));

			paypalStandardGateway.setMinimumDepositAmount(new Price(
					minimumDepositAmount));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing minimum deposit value.", ex);
		}

		try {
			float maximumDepositAmount = Float.parseFloat(getWebRequestData()
					.getParameter("maxDeposit"));

			paypalStandardGateway.setMaximumDepositAmount(new Price(
					maximumDepositAmount));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing maximum deposit value.", ex);
		}

		/*
		 * Environment Type
		 */
		try {
			// A missing or non-integer key throws and is reported; a number that findByKey does
			// not match still reaches setEnvironment, whatever findByKey returns for it.
			PayPalEnvironmentType environmentType = PayPalEnvironmentType
					.findByKey(Integer.parseInt(getWebRequestData()
							.getParameter(ENVIRONMENT_KEY)));

			paypalStandardGateway.setEnvironment(environmentType);

		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error parsing environment key.", ex);
		}

		paypalStandardGateway.setItemName(getWebRequestData().getParameter(
				ITEM_NAME));
		
		paypalStandardGateway.setCurrencyCode(getWebRequestData().getParameter(
				CURRENCY_CODE));
		
		paypalStandardGateway.setEmailAddress(getWebRequestData().getParameter(
				EMAIL_ADDRESS));
		
		paypalStandardGateway.setCertificateId(getWebRequestData().getParameter(
				CERT_ID));

		paypalStandardGateway.setPaypalPublicCertPath(getWebRequestData().getParameter(
				PAYPAL_PUBLIC_CERT));
		
		/*
		 * Mark who this gateway was updated by.
		 */
		paypalStandardGateway.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());

		// The returned instance replaces the local reference, so getKey() below reflects the
		// persisted record. If persisting fails, the old object is kept and its key may be unset.
		try {
			paypalStandardGateway = new CreditCardGatewayDataBean()
					.persistPayPalStandardGateway(paypalStandardGateway);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error saving PayPal Standard gateway.", ex);
		}

		/*
		 * Record the view so this gateway can be accessed again.
		 */
		getWebContext()
				.getSession()
				.rememberView(
						getActionURI(
								PayPalStandardGatewayEditAction.class,
								"creditCardGatewayKey="
										+ paypalStandardGateway.getKey()),
						"PayPal Standard: "
								+ paypalStandardGateway.getAccountID());

		return getDispatchable(CreditCardGatewayListAction.class);
	}

	/**
	 * Get the PayPal instance being edited, or return a new one if it can't be
	 * found in the database
	 * 
	 * @return The PayPal gateway to edit
	 */
	private PayPalStandardGateway getPayPalStandardGateway() {
		// -1 means "no key"; it stays -1 when the parameter is absent or not an integer.
		PayPalStandardGateway paypalStandardGateway = null;
		int creditCardGatewayKey = -1;

		/*
		 * Read the credit card gateway key from the request.
		 */
		try {
			// A missing key makes parseInt throw NumberFormatException, so creating a new gateway
			// also adds this negative message.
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
				// A lookup that returns null or throws DataAccessException falls through to
				// creating a new gateway below.
				paypalStandardGateway = new CreditCardGatewayDataBean()
						.getPayPalStandardGatewayByKey(creditCardGatewayKey);
			} catch (DataAccessException ex) {
				String errMsg = "Error retrieving credit card gateway with key "
						+ creditCardGatewayKey + '.';
				getActionMessage().addToNegativeContent(errMsg, ex);
			}
		}

		/*
		 * If we still don't have a gateway, create a new one.
		 */
		if (paypalStandardGateway == null) {
			paypalStandardGateway = new PayPalStandardGateway();
		}

		return paypalStandardGateway;
	}
	
	private void getPublicCertificate() {
		
	}
}
