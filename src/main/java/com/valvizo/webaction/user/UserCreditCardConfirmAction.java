/*
 * Handles the confirm step of a logged-in user's credit card deposit. validate checks the posted
 * form, and execute builds a CreditCardDeposit from the request, the user's session token and the
 * client settings. Which card fields are checked and read depends on whether the active payment
 * gateway collects card details itself, an answer cached per action instance in
 * localCreditCardInfoCollection. When the gateway wants a form post, execute starts a transaction
 * and hands the post URL and parameters to the post view. Otherwise it stores the deposit in the
 * session under CREDIT_CARD_DEPOSIT_KEY for the deposit actions and shows a confirmation view.
 */
package com.valvizo.webaction.user;

import com.valvizo.cache.CacheManager;
import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.creditcard.CreditCardTransactionManager;
import com.valvizo.creditcard.gateway.ICreditCardPaymentGateway;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.CreditCard;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardType;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.CreditCardTran;

public class UserCreditCardConfirmAction extends UserBaseAction {
  public static final String ADD_VALUE = "add_value";

  /**
   * Session attribute name that UserCreditCardDepositAction and UserCreditCardRemoteDepositAction
   * read the stored deposit from, then set to null.
   */
  public static final String CREDIT_CARD_DEPOSIT_KEY = "creditCardDepositKey";

  /**
   * Request attribute names filled only in the remote-post branch of execute for the
   * userCreditCardPost view.
   */
  public static final String POST_URL = "postUrl";
  public static final String POST_PARAMETERS = "postParameter";

  // User Selections
  public static final String PURSE_KEY = "purseKey";

  // Card Information
  public static final String DEPOSIT_VALUE_KEY = "depositValue";

  /**
   * CARD_TYPE_KEY must hold an integer key, since getCreditCardInformation parses it for
   * CreditCardType.getTypeByKey.
   */
  public static final String CARD_TYPE_KEY = "cardType";
  public static final String CARD_NUMBER_KEY = "cardNumber";
  public static final String CARD_FIRST_NAME_KEY = "cardFirstName";
  public static final String CARD_LAST_NAME_KEY = "cardLastName";

  /**
   * Both values go through Integer.parseInt in validate and getCreditCardInformation, so they must
   * be numeric whenever card data is collected locally.
   */
  public static final String CARD_EXPIRY_MONTH_KEY = "cardExpiryMonth";
  public static final String CARD_EXPIRY_YEAR_KEY = "cardExpiryYear";

  /**
   * Address 2 and country are not checked on their own; they are only copied into the CreditCard,
   * and country feeds the telephone check.
   */
  public static final String CARD_ADDRESS_1_KEY = "address1";
  public static final String CARD_ADDRESS_2_KEY = "address2";
  public static final String CARD_STATE_KEY = "cardState";
  public static final String CARD_CITY_KEY = "cardCity";
  public static final String CARD_ZIP_KEY = "cardZip";
  public static final String CARD_COUNTRY_KEY = "cardCountry";
  /**
   * Telephone is checked only for the OfficialPaymentsGateway type, and it is checked against the
   * posted country.
   */
  public static final String CARD_TELEPHONE_KEY = "telephone";

  /**
   * Holds the card security code, which is checked together with the card number by
   * isValidCardCode.
   */
  public static final String CARD_ID_NUMBER = "cardIdNumber";

  // User agreement checkbox
  public static final String AGREEMENT_KEY = "agreement";

  /**
   * Null until isLocalCreditCardInfoCollection first runs, then true or false; execute also passes
   * it to the confirm view.
   */
  private Boolean localCreditCardInfoCollection = null; // defaults to no value

  /**
   * Only requests with a logged-in user token get through, which execute relies on to read the
   * user key and purse balances.
   */
  public boolean authorize() {
    return (getWebContext().getLoggedInUserToken() == null ? false : true);
  }

  /**
   * Every check adds to one Validator, and checkValidator gives the verdict, so the user sees all
   * failures together. Card and billing checks run only when card data is collected locally. The
   * deposit amount, purse key and gateway limits are always checked.
   */
  public boolean validate() {
    WebRequestData webRequestData = getWebRequestData();
    Validator validator = new Validator();

    if (isLocalCreditCardInfoCollection()) {
      // Card number and name
      validator.check(InputCheck.isValidCardNumber(getWebRequestData().getParameter(CARD_NUMBER_KEY)), "Card Number", " is not a valid card number.");
      validator.check(
            InputCheck.isNotEmpty(webRequestData.getParameter(CARD_FIRST_NAME_KEY)),
            "Card Holder First Name",
            " must be specified.");
      validator.check(
            InputCheck.isNotEmpty(webRequestData.getParameter(CARD_LAST_NAME_KEY)),
            "Card Holder Last Name",
            " must be specified.");

      // Bill To information
      validator.check(
            InputCheck.isNotEmpty(webRequestData.getParameter(CARD_ADDRESS_1_KEY)),
            "Card Holder Address",
            " must be specified.");
      validator.check(
            InputCheck.isNotEmpty(webRequestData.getParameter(CARD_CITY_KEY)),
            "Card Holder City",
            " must be specified.");
      validator.check(
            InputCheck.isNotEmpty(webRequestData.getParameter(CARD_STATE_KEY)),
            "Card Holder State",
            " must be specified.");
      validator.check(
            InputCheck.isNotEmpty(webRequestData.getParameter(CARD_ZIP_KEY)),
            "Card Holder Zip Code",
            " must be specified.");

      // Asks the active gateway for its type, because the telephone number is required only for
      // OfficialPaymentsGateway.
      ICreditCardPaymentGateway paymentGateway = new CreditCardManager().getActiveCreditCardGatewaySilently();
      if (paymentGateway.getGatewayType().equals(CreditCardGatewayType.OfficialPaymentsGateway)) {
        validator.check(
              InputCheck.isValidTelephone(webRequestData.getParameter(CARD_TELEPHONE_KEY), getWebRequestData().getParameter(CARD_COUNTRY_KEY)),
              "Card Holder Telephone Number",
              " must be specified and include area code.");
      }

      // Card security code
      validator.check(InputCheck.isValidCardCode(getWebRequestData().getParameter(CARD_NUMBER_KEY), getWebRequestData().getParameter(CARD_ID_NUMBER)),
            "Card Security Code", " is not a valid card security code.");

      // Card expiration date
      validator.check(InputCheck.isValidCardExpiration(Integer.parseInt(getWebRequestData().getParameter(CARD_EXPIRY_MONTH_KEY)), Integer.parseInt(getWebRequestData().getParameter(CARD_EXPIRY_YEAR_KEY))), "Card Expiration", " must be a date greater than or equal to current date.");

    }

    // Deposit amount
    validator.check(
          InputCheck.isNotEmpty(getWebRequestData().getParameter(DEPOSIT_VALUE_KEY))
          && InputCheck.isFloatGreaterThanZero(webRequestData.getParameter(DEPOSIT_VALUE_KEY)),
          "Deposit Amount",
          " must be a positive amount greater than zero.");

    // Agreement
    if (isUserAgreementCheckRequired()) {
      // Only the presence of the checkbox parameter counts; its value is not inspected.
      validator.check(getWebRequestData().hasParameter(AGREEMENT_KEY), "You must accept the terms and conditions to continue.");
    }

    // The purse key must be present because execute parses it as an int and uses it to look up the
    // purse balance.
    validator.check(InputCheck.isNotEmpty(getWebRequestData().getParameter(PURSE_KEY)), "Purse Key not found!");
    validator.check(InputCheck.isFloat(getWebRequestData().getParameter(DEPOSIT_VALUE_KEY)), "A deposit amount must be given.");
    // Limits the amount to cents: 10.25 passes, 10.255 fails.
    validator.check(InputCheck.isFloatWithinDecimals(getWebRequestData().getParameter(DEPOSIT_VALUE_KEY), 2),
          "You can only specify up to two decimal places.");

    // The minimum and maximum come from the cached active gateway record, not from the payment
    // gateway object used above.
    CreditCardGateway activeGateway = CacheManager.getCreditCardGatewayCache().getActiveGateway();

    // Negated so the amount fails only when it is below the minimum. With a minimum of 5.00, an
    // amount of 4.99 fails. The maximum check at the next step works the same way in the other
    // direction.
    validator.check(!InputCheck.isFloatLessThan(getWebRequestData().getParameter(DEPOSIT_VALUE_KEY), activeGateway.getMinimumDepositAmount().toFloat()),
          "You must deposit at least: " + activeGateway.getMinimumDepositAmount().formatCurrency());

    validator.check(!InputCheck.isFloatGreaterThan(getWebRequestData().getParameter(DEPOSIT_VALUE_KEY), activeGateway.getMaximumDepositAmount().toFloat()),
          "You may not deposit more: " + activeGateway.getMaximumDepositAmount().formatCurrency());

    return checkValidator(validator);
  }

  /**
   * Copies the posted card and billing fields into a new CreditCard. execute calls it only when
   * card data is collected locally, after validate has checked those fields.
   */
  private CreditCard getCreditCardInformation() {
    CreditCard creditCard = new CreditCard();

    creditCard.setCardNumber(getWebRequestData().getParameter(CARD_NUMBER_KEY));
    creditCard.setCardType(CreditCardType.getTypeByKey(Integer.parseInt(getWebRequestData().getParameter(CARD_TYPE_KEY))));
    creditCard.setFirstName(getWebRequestData().getParameter(CARD_FIRST_NAME_KEY));
    creditCard.setLastName(getWebRequestData().getParameter(CARD_LAST_NAME_KEY));

    creditCard.setExpireMonth(Integer.parseInt(getWebRequestData().getParameter(CARD_EXPIRY_MONTH_KEY)));
    creditCard.setExpireYear(Integer.parseInt(getWebRequestData().getParameter(CARD_EXPIRY_YEAR_KEY)));

    creditCard.setSecurityCode(getWebRequestData().getParameter(CARD_ID_NUMBER));

    creditCard.setAddress1(getWebRequestData().getParameter(CARD_ADDRESS_1_KEY));
    creditCard.setAddress2(getWebRequestData().getParameter(CARD_ADDRESS_2_KEY));
    creditCard.setCity(getWebRequestData().getParameter(CARD_CITY_KEY));
    creditCard.setState(getWebRequestData().getParameter(CARD_STATE_KEY));
    creditCard.setZip(getWebRequestData().getParameter(CARD_ZIP_KEY));
    creditCard.setCountry(getWebRequestData().getParameter(CARD_COUNTRY_KEY));

    creditCard.setTelephone(getWebRequestData().getParameter(CARD_TELEPHONE_KEY));

    return creditCard;
  }

  /**
   * Looks up the gateway once per action instance and caches the answer, since both validate and
   * execute call this. Local collection is assumed unless a gateway exists and reports remote info
   * collection.
   */
  private boolean isLocalCreditCardInfoCollection() {
    if (localCreditCardInfoCollection == null) {
      boolean localCollection = true;
      ICreditCardPaymentGateway paymentGateway = new CreditCardManager().getActiveCreditCardGatewaySilently();
      if (paymentGateway != null && paymentGateway.isRemoteInfoCollection()) {
        localCollection = false;
      }

      localCreditCardInfoCollection = localCollection;
    }
    return localCreditCardInfoCollection.booleanValue();
  }

  /**
   * A checkbox is required when the gateway has an agreement URL other than "NONE", compared
   * ignoring case; null or "none" means no checkbox.
   */
  private boolean isUserAgreementCheckRequired() {
    CreditCardGateway activeGateway = CacheManager.getCreditCardGatewayCache().getActiveGateway();
    return (activeGateway.getUserAgreementURL() != null && !activeGateway.getUserAgreementURL().equalsIgnoreCase("NONE")
          ? true
          : false);
  }

  /**
   * Not cached: the gateway is looked up on each call, and having no gateway means the local path.
   */
  private boolean isRemotePostRequired() {
    ICreditCardPaymentGateway paymentGateway = new CreditCardManager().getActiveCreditCardGatewaySilently();
    if (paymentGateway != null && paymentGateway.isPostForRemoteCollection()) {
      return true;
    }
    return false;
  }

  /**
   * Assumes validate has passed, so the purse key and amount parse. It routes to the remote post
   * view, to the local confirm view, or back to the add-value action if starting a remote
   * transaction fails.
   */
  public Dispatchable execute() {
    WebRequestData webRequestData = getWebRequestData();
    Dispatchable result = null;

    // Parsed once and used both for the deposit and for the purse balance lookup in the user's
    // token.
    int selectedPurseKey = Integer.parseInt(getWebRequestData().getParameter(PURSE_KEY));

    // Credit Card Information
    CreditCard creditCard = null;
    if (isLocalCreditCardInfoCollection()) {
      creditCard = getCreditCardInformation();
    }

    // Credit Card Deposit
    CreditCardDeposit creditCardDeposit = new CreditCardDeposit();
    // creditCard stays null when the gateway collects card details remotely, so the deposit then
    // carries no card data.
    creditCardDeposit.setCreditCard(creditCard);

    // Client System Information
    creditCardDeposit.setAccountKey(getWebContext().getLoggedInUserToken().getValviZoUser().getKey());
    // The client IP is the remote address of the HTTP request.
    creditCardDeposit.setClientIP(getWebContext().getHttpRequest().getRemoteAddr());

    ClientSettings clientSettings = loadClientSettings();
    creditCardDeposit.setPaySourceKey(clientSettings.getKey());
    creditCardDeposit.setPayPointKey(clientSettings.getPayPointKey());

    // Purse Information
    creditCardDeposit.setPurseKey(selectedPurseKey);

    // Deposit Amount
    CreditCardGateway gateway = CacheManager.getCreditCardGatewayCache().getActiveGateway();
    // The fee comes from the gateway through calculateUserFee, and the total is the deposit plus
    // the fee: a 20.00 deposit with a 1.00 fee charges 21.00.
    Price depositValue = new Price(Float.parseFloat(getWebRequestData().getParameter(DEPOSIT_VALUE_KEY)));
    creditCardDeposit.setAmount(depositValue);
    Price feeAmount = CreditCardTransactionManager.calculateUserFee(depositValue, gateway);
    creditCardDeposit.setAmountFee(feeAmount);
    Price totalCharge = depositValue.add(feeAmount);
    creditCardDeposit.setTotalAmount(totalCharge);

    PurseBalance selectedPurseBalance = getWebContext().getLoggedInUserToken().getPurseBalances().getPurseBalanceByKey(selectedPurseKey);

    // In this branch the transaction starts immediately, and the deposit is not stored in the
    // session.
    if (isRemotePostRequired()) {
      // Post data to remote gateway for collection
      try {
        CreditCardManager creditCardManager = new CreditCardManager();
        // Any exception from fetching the gateway, starting the transaction or building the post
        // data becomes a negative message and sends the user back to UserAddValueAction.
        ICreditCardPaymentGateway paymentGateway = creditCardManager.getActiveCreditCardGatewayRequired();
        CreditCardTran transaction = new CreditCardTransactionManager().startTransaction(creditCardDeposit, paymentGateway);

        webRequestData.setAttribute("selectedPurseBalance", selectedPurseBalance);
        webRequestData.setAttribute("totalCharge", new Price(totalCharge));

        webRequestData.setAttribute(POST_URL, paymentGateway.getRemoteCollectionUrl(transaction, webRequestData.getRequest()));
        webRequestData.setAttribute(POST_PARAMETERS, paymentGateway.getPostParameters(transaction, webRequestData.getRequest()));
        result = WebView.userCreditCardPost;
      }
      catch (Exception ex) {
        getActionMessage().addToNegativeContent("Error processing deposit.", ex);
        result = getDispatchable(UserAddValueAction.class);
      }
    }
    else {
      // We need to use the local system to collect the funds

      // Store Deposit Transaction
      getWebContext().getSession().setSessionAttribute(CREDIT_CARD_DEPOSIT_KEY, creditCardDeposit);

      // A masked number is shown only when the card was collected locally.
      if (creditCard != null) {
        // Set masked card number for review
        webRequestData.setAttribute("maskedCardNumber", creditCard.getCardNumberMasked());
      }

      webRequestData.setAttribute("selectedPurseBalance", selectedPurseBalance);
      webRequestData.setAttribute("totalCharge", new Price(totalCharge));
      // isLocalCreditCardInfoCollection already ran above, so the flag passed to the view is set,
      // not null.
      webRequestData.setAttribute("localCreditCardInfoCollection",localCreditCardInfoCollection);
      result = WebView.userCreditCardConfirm;

    }

    return result;
  }
}
