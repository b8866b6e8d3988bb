/*
 * Handles the save form for an Official Payments bank card gateway. authorize() and validate()
 * check the request first. execute() then loads the gateway named by the creditCardGatewayKey
 * parameter, or starts a fresh one, and acts on whichever button was pressed: save copies every
 * form field onto the gateway and persists it, while delete marks it deleted and persists it.
 * Parse and storage errors are added to the action message instead of being thrown, and both
 * branches dispatch to the gateway list.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.types.OfficialPaymentsEnvironmentType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.OfficialPaymentsGateway;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.util.regex.Pattern;

public class OfficialPaymentsGatewaySaveAction extends BaseCreditCardGatewayAction {

	/**
	 * Used with matches(), so the whole value must be digits; for example "4021" passes while
	 * "40-21" or "4.5" fails.
	 */
	private static final Pattern PATTERN_DECIMAL = Pattern.compile("\\d*+");

	/**
	 * Request parameter names shared by validate() and the save step, so both read the same
	 * fields.
	 */
	public static final String ENVIRONMENT_KEY = "environment";
	public static final String PRODUCT_ID_KEY = "productID";
	public static final String CLIENT_ID_KEY = "clientID";
	public static final String TIMEOUT_SECONDS_KEY = "timeoutSeconds";
	public static final String CUSTOM_DATA_NAME = "customDataName";

	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	/**
	 * Each check is called in turn whatever earlier checks returned, and checkValidator supplies
	 * the final result.
	 */
	public boolean validate() {

		Validator validator = new Validator();

		// Gateway Name
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter("name")), "A name for this Bank Card Gateway must be given.");

		// Flat fee
		validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter("creditCardGatewayFlatFeeKey")),
				"The Gateway Flat fee must be a number greater than or equal to zero.");

		// Percent fee
		validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter("creditCardGatewayPercentFeeKey")),
				"The Gateway percentage fee must be a number greater than or equal to zero.");

		// Minimum deposit
		validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter("minDeposit")),
				"Minimum deposit must be a number greater than or equal to zero.");

		// Maximum deposit
		validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter("maxDeposit")),
				"Maximum deposit must be a number greater than or equal to zero.");

		// User fee
		validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter("userFlatFee")),
				"The user fee must be a number greater than or equal to zero.");

		// User agreement URL
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter("userAgreementURL")),
				"User Agreement URL must be specified.");

		// Client and product IDs are only checked against PATTERN_DECIMAL here; the save step
		// stores them as strings without converting them to numbers.
		validator.check(PATTERN_DECIMAL.matcher(getWebRequestData().getParameter(CLIENT_ID_KEY)).matches(),
				"The client identifier must be a number greater than zero.");

		// Product ID
		validator.check(PATTERN_DECIMAL.matcher(getWebRequestData().getParameter(PRODUCT_ID_KEY)).matches(),
				"The product Identifier must be a number greater than zero.");

		// Timeout Seconds
		validator.check(InputCheck.isIntGreaterThanZero(getWebRequestData().getParameter(TIMEOUT_SECONDS_KEY)),
				"The timeout seconds must be a number greater than zero.");

		// The custom data name only has to be non-empty; its content is stored as given.
		validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CUSTOM_DATA_NAME)),
				"The name of the custom data element must be provided.");

		// Ensure that the minimum deposit is less or equal to the maximum deposit
		try {
			// Compared only when both values parse; a parse failure is swallowed because the
			// isFloatZeroOrMore checks above already report bad numbers. Example: min 50 and max
			// 20 fails this check.
			float minDeposit = Float.parseFloat(getWebRequestData().getParameter("minDeposit"));
			float maxDeposit = Float.parseFloat(getWebRequestData().getParameter("maxDeposit"));
			validator.check(minDeposit <= maxDeposit, "Maximum deposit must be greater than the minimum deposit.");
		} catch (Exception ex) {
			// do nothing
		}

		return checkValidator(validator);
	}

	/**
	 * Returns the existing gateway for the key request parameter, or an empty gateway if no valid key is given
	 * or no gateway can be found for it.
	 * @return the existing or a new OfficialPaymentsGateway
	 */
	private OfficialPaymentsGateway getOfficialPaymentsGateway() {

		OfficialPaymentsGateway gateway = null;

		// -1 means no key. A missing or non-numeric creditCardGatewayKey records an error message
		// and leaves it at -1, so the lookup below is skipped.
		int creditCardGatewayKey = -1;

		try {
			creditCardGatewayKey = Integer.parseInt(getWebRequestData().getParameter("creditCardGatewayKey"));
		} catch (NumberFormatException ex) {
			String errMsg = "Error retrieving credit card gateway key: " + ex.getMessage();
			getActionMessage().addToNegativeContent(errMsg, ex);
		}

		if (creditCardGatewayKey != -1) {
			try {
				// A DataAccessException is reported and leaves gateway null, which falls through
				// to the fresh object below.
				gateway = new CreditCardGatewayDataBean().getOfficialPaymentsGatewayByKey(creditCardGatewayKey);
			} catch (DataAccessException ex) {
				String errMsg = "Error retrieving credit card gateway with key " + creditCardGatewayKey + '.';
				getActionMessage().addToNegativeContent(errMsg, ex);
			}
		}

		// A missing key, a failed lookup and a lookup that returns null all end here with a fresh
		// OfficialPaymentsGateway, so a save then works on a new object.
		if (gateway == null) {
			gateway = new OfficialPaymentsGateway();
		}
		return gateway;
	}

	/**
	 * Saves the provided OfficialPaymentsGateway, remembers it in the view list and dispatches to the
	 * CreditCardGatewayListAction.
	 * @param officialPaymentsGateway OfficialPaymentsGateway to be saved.
	 * @return Dispatches to CreditCardGatewayListAction
	 */
	private Dispatchable saveOfficialPaymentsGateway(OfficialPaymentsGateway officialPaymentsGateway) {

		// The name field is stored as the account ID, which is also the label used when
		// remembering the view below.
		officialPaymentsGateway.setAccountID(getWebRequestData().getParameter("name"));
		// Checkbox fields map to booleans by presence alone: present means true, absent means
		// false.
		officialPaymentsGateway.setActive(getWebRequestData().hasParameter("active"));

		// gateway flat fee
		try {
			// Each numeric field is parsed in its own try block. A bad value records a message and
			// leaves that property as it was, and the remaining fields are still copied.
			float gatewayFlatFee = Float.parseFloat(getWebRequestData().getParameter("creditCardGatewayFlatFeeKey"));
			officialPaymentsGateway.setGatewayFlatFee(new Price(gatewayFlatFee));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error parsing gateway flat fee value.", ex);
		}

		// gateway percentage fee
		try {
			float gatewayPercentageFee = Float.parseFloat(getWebRequestData().getParameter("creditCardGatewayPercentFeeKey"));
			officialPaymentsGateway.setGatewayPercentageFee(gatewayPercentageFee);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error parsing gateway percentage fee value.", ex);
		}

		// minimum deposit amount
		try {
			float minimumDepositAmount = Float.parseFloat(getWebRequestData().getParameter("minDeposit"));
			officialPaymentsGateway.setMinimumDepositAmount(new Price(minimumDepositAmount));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error parsing minimum deposit value.", ex);
		}

		// maximum deposit amount
		try {
			float maximumDepositAmount = Float.parseFloat(getWebRequestData().getParameter("maxDeposit"));
			officialPaymentsGateway.setMaximumDepositAmount(new Price(maximumDepositAmount));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error parsing maximum deposit value.", ex);
		}

		// user fee
		try {
			float userFlatFee = Float.parseFloat(getWebRequestData().getParameter("userFlatFee"));
			officialPaymentsGateway.setUserFlatFee(new Price(userFlatFee));
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error parsing user fee value.", ex);
		}

		// user percentage fee
		try {
			// userPercentFee is not covered by validate(), so a missing or malformed value is
			// reported only here.
			float userPercentageFee = Float.parseFloat(getWebRequestData().getParameter("userPercentFee"));
			officialPaymentsGateway.setUserPercentageFee(userPercentageFee);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error parsing user percentage fee value.", ex);
		}

		// user agreement URL
		officialPaymentsGateway.setUserAgreementURL(getWebRequestData().getParameter("userAgreementURL"));

		// irreconcilable
		officialPaymentsGateway.setIrreconcilable(getWebRequestData().hasParameter("irreconcilable"));

		// accepted cards, one bit per card type
		officialPaymentsGateway.setCardsAccepted(0);

		// Starting from the 0 set above, each ticked box ORs in its own bit, so cards unticked
		// since an earlier save are cleared; for example, Visa plus Discover gives 2 | 8 = 10.
		if (getWebRequestData().hasParameter("acceptsAmericanExpress")) {
			officialPaymentsGateway.setCardsAccepted(officialPaymentsGateway.getCardsAccepted() | 1);
		}

		if (getWebRequestData().hasParameter("acceptsVisa")) {
			officialPaymentsGateway.setCardsAccepted(officialPaymentsGateway.getCardsAccepted() | 2);
		}

		if (getWebRequestData().hasParameter("acceptsMasterCard")) {
			officialPaymentsGateway.setCardsAccepted(officialPaymentsGateway.getCardsAccepted() | 4);
		}

		if (getWebRequestData().hasParameter("acceptsDiscover")) {
			officialPaymentsGateway.setCardsAccepted(officialPaymentsGateway.getCardsAccepted() | 8);
		}

		// Environment
		try {
			// The numeric environment parameter is mapped to an OfficialPaymentsEnvironmentType
			// through findByKey. A parse error or any exception from the lookup is reported and
			// leaves the environment unchanged.
			OfficialPaymentsEnvironmentType environmentType = OfficialPaymentsEnvironmentType.findByKey(
					Integer.parseInt(getWebRequestData().getParameter(ENVIRONMENT_KEY))
			);
			officialPaymentsGateway.setEnvironment(environmentType);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error parsing environment key.", ex);
		}

		// Client ID
		try {
			String clientID = getWebRequestData().getParameter(CLIENT_ID_KEY);
			officialPaymentsGateway.setClientID(clientID);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error parsing the Client identifier.", ex);
		}

		// Product ID
		try {
			String productID = getWebRequestData().getParameter(PRODUCT_ID_KEY);
			officialPaymentsGateway.setProductID(productID);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error parsing the Product identifier.", ex);
		}

		// Timeout Seconds
		try {
			// Parsed as an int here; validate() has already required it to be greater than zero.
			int timeoutSeconds = Integer.parseInt(getWebRequestData().getParameter(TIMEOUT_SECONDS_KEY));
			officialPaymentsGateway.setTimeoutSeconds(timeoutSeconds);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error parsing the Timeout value.", ex);
		}

		officialPaymentsGateway.setCustomDataName(getWebRequestData().getParameter(CUSTOM_DATA_NAME));

		// Records the logged-in user's account ID as the last updater.
		officialPaymentsGateway.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());

		try {
			// Reassigned to the persisted result so the key in the remembered URL below reflects
			// the stored record. If persisting throws, the unsaved object and its current key are
			// used instead.
			officialPaymentsGateway = new CreditCardGatewayDataBean().persistOfficialPaymentsGateway(officialPaymentsGateway);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error saving Official Payments gateway.", ex);
		}

		// remember the saved gateway in the view list
		getWebContext().getSession().rememberView(
				getActionURI(OfficialPaymentsGatewayEditAction.class, "creditCardGatewayKey=" + officialPaymentsGateway.getKey()),
				"OfficialPayment: " + officialPaymentsGateway.getAccountID());

		// Dispatches to the list even when errors were reported; they travel only through
		// getActionMessage().
		return getDispatchable(CreditCardGatewayListAction.class);
	}

	/**
	 * Deletion is a flag: the gateway is marked deleted and persisted again rather than removed.
	 */
	private Dispatchable deleteOfficialPaymentsGateway(OfficialPaymentsGateway gateway) {

		gateway.setDeleted(true);

		try {
			new CreditCardGatewayDataBean().persistOfficialPaymentsGateway(gateway);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error deleting credit card gateway.", ex);
		}

		return getDispatchable(CreditCardGatewayListAction.class);
	}

	public Dispatchable execute() {

		// Loaded before the buttons are checked, so both branches act on the same object.
		OfficialPaymentsGateway gateway = getOfficialPaymentsGateway();

		Dispatchable result = null;

		if (SaveButtonTag.isPressed(getWebRequestData())) {
			result = saveOfficialPaymentsGateway(gateway);
		} else if (DeleteButtonTag.isPressed(getWebRequestData())) {
			result = deleteOfficialPaymentsGateway(gateway);
		}

		// Stays null when neither the save nor the delete button was pressed.
		return result;
	}
}
