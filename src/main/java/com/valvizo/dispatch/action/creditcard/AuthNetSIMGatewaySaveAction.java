/*
 * Handles the Authorize Net SIM gateway form post. validate checks the posted fields, and execute
 * either saves or flags the gateway deleted, depending on which button was pressed. execute first
 * resolves the gateway through getAuthNetGateway, which loads the gateway named by the posted key
 * or falls back to a new instance. It then hands that gateway to saveAuthNetGateway or
 * deleteAuthNetGateway, and both end by dispatching to the gateway list action. Most failures
 * along the way are added to the action message instead of being thrown. After a save, the active
 * gateway is built once more through CreditCardManager to report whether it can be instantiated.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.types.AuthNetEnvironmentType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.AuthNetSIMGateway;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

public class AuthNetSIMGatewaySaveAction extends BaseCreditCardGatewayAction
{
  /**
   * Request parameter names specific to the Authorize Net form, read alongside the shared names
   * inherited from the base action.
   */
  public static final String LOGIN_ID = "loginId";
  public static final String ITEM_NAME = "itemName";
  public static final String ENVIRONMENT_KEY = "environmentKey";
  public static final String TRANS_KEY = "transKey";
  public static final String MD5_HASH_VALUE = "MD5HashValue";
  public static final String EXTERNAL_HOSTNAME = "ExternalHostname";

  /**
   * @see com.valvizo.dispatch.action.WebAction#authorize()
   */
  @Override
  public boolean authorize()
  {
    return performStandardSaveAuthorization();
  }

  @Override
  public boolean validate()
  {
    Validator validator = new Validator();

    // None of these checks is conditional, so every check call runs in order whatever the earlier
    // outcomes were; checkValidator decides the result afterwards.
    validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CREDIT_CARD_NAME_KEY)), "A name for this Bank Card Gateway must be given.");

    validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_USER_FLAT_FEE_KEY)), "The user fee must be a number greater than or equal to zero.");

    validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_MIN_DEPOSIT)), "Minimum deposit must be a number greater than or equal to zero.");

    validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_MAX_DEPOSIT)), "Maximum deposit must be a number greater than or equal to zero.");

    validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_FLAT_FEE_KEY)), "The Gateway Flat fee must be a positive number.");

    validator.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_PERCENT_FEE_KEY)),
      "The Gateway Percentage fee must be a positive number.");

    validator.check(!InputCheck.isEmpty(getWebRequestData().getParameter(ITEM_NAME)), "Item Name required.");

    validator.check(!InputCheck.isEmpty(getWebRequestData().getParameter(LOGIN_ID)), "Login Id required.");

    validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CREDIT_CARD_USER_AGREEMENT_URL)), "User Agreement URL must be specified.");

    validator.check(!InputCheck.isEmpty(getWebRequestData().getParameter(TRANS_KEY)), "Transaction Key required.");

    try
    {
      // Parsing is repeated here only to compare the two bounds. Equal values pass, so min 5 with
      // max 5 is accepted, while min 10 with max 5 fails.
      float minDeposit = Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_MIN_DEPOSIT));
      float maxDeposit = Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_MAX_DEPOSIT));

      validator.check(minDeposit <= maxDeposit, "Maximum deposit must be greater than the minimum deposit.");
    }
    catch (Exception ignored)
    {
      // If unable to parse the floats, then they are not numbers; this has already been validated above
      // so there is no need to double-check it
    }

    return checkValidator(validator);
  }

  /**
   * Resolves the gateway to work on. A posted key that parses selects a stored gateway; otherwise,
   * or when the lookup fails or finds nothing, a new gateway is returned, so the result is never
   * null.
   */
  private AuthNetSIMGateway getAuthNetGateway()
  {
    AuthNetSIMGateway authNetGateway = null;
    // -1 means no usable key, so a posted key of -1 is handled the same as no key at all.
    int creditCardGatewayKey = -1;

    // Retrieve the key, if given, and catch any parsing error
    try
    {
      // Integer.parseInt throws NumberFormatException for a null parameter as well as for
      // non-numeric text, so both cases are reported here and leave the key at -1.
      creditCardGatewayKey = Integer.parseInt(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_KEY));
    }
    catch (NumberFormatException ex)
    {
      String errMsg = "Error retrieving credit card gateway key: " + ex.getMessage();

      getActionMessage().addToNegativeContent(errMsg, ex);
    }

    // If the key is valid, then retrieve the Credit Card Gateway from the database
    if (creditCardGatewayKey != -1)
    {
      try
      {
        // If the lookup returns null instead of throwing, the fallback below still supplies a new
        // gateway.
        authNetGateway = (new CreditCardGatewayDataBean()).getAuthNetGatewayByKey(creditCardGatewayKey);
      }
      catch (DataAccessException ex)
      {
        String errMsg = "Error retrieving credit card gateway with key " + creditCardGatewayKey + '.';

        getActionMessage().addToNegativeContent(errMsg, ex);
      }
    }

    // If unable to load the existing key (either because it was not provided or an error occured loading it),
    // create a new Credit Card Gateway
    if (authNetGateway == null)
    {
      authNetGateway = new AuthNetSIMGateway();
    }

    return authNetGateway;
  }

  /**
   * Copies each form field onto the gateway, persists it, records the edit page for its key in the
   * session view history, and redirects to the list. Each numeric field is parsed in its own try
   * block. One bad value is reported and leaves only that field unchanged, while the remaining
   * fields are still set.
   */
  private Dispatchable saveAuthNetGateway(AuthNetSIMGateway authNetGateway)
  {
    // Set the values to the Credit Card Gateway.
    authNetGateway.setAccountID(getWebRequestData().getParameter(CREDIT_CARD_NAME_KEY));

    // For checkbox fields only presence matters, so an unticked box, which is not posted, sets its
    // flag false.
    authNetGateway.setActive(getWebRequestData().hasParameter(CREDIT_CARD_ACTIVE_KEY));

    authNetGateway.setUserAgreementURL(getWebRequestData().getParameter(CREDIT_CARD_USER_AGREEMENT_URL));

    authNetGateway.setIrreconcilable(getWebRequestData().hasParameter(CREDIT_CARD_IRRECONCILABLE));

    // The mask is cleared first so that cards unticked since the last save are dropped. Each
    // ticked card then ORs in its bit: Visa and Discover together give 2 | 8 = 10.
    authNetGateway.setCardsAccepted(0);

    // Accepted cards are stored as a bit mask
    if (getWebRequestData().hasParameter("acceptsAmericanExpress"))
    {
      authNetGateway.setCardsAccepted(authNetGateway.getCardsAccepted() | 1);
    }

    if (getWebRequestData().hasParameter("acceptsVisa"))
    {
      authNetGateway.setCardsAccepted(authNetGateway.getCardsAccepted() | 2);
    }

    if (getWebRequestData().hasParameter("acceptsMasterCard"))
    {
      authNetGateway.setCardsAccepted(authNetGateway.getCardsAccepted() | 4);
    }

    if (getWebRequestData().hasParameter("acceptsDiscover"))
    {
      authNetGateway.setCardsAccepted(authNetGateway.getCardsAccepted() | 8);
    }

    // User Flat Fee
    try
    {
      float userFlatFee = Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_USER_FLAT_FEE_KEY));

      authNetGateway.setUserFlatFee(new Price(userFlatFee));
    }
    catch (Exception ex)
    {
      getActionMessage().addToNegativeContent("Error parsing fee values.", ex);
    }

    // User Percentage Fee
    try
    {
      // The percentage fees are stored as plain floats, while the flat fees and the deposits are
      // wrapped in Price.
      float userPercentageFee = Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_USER_PERCENT_FEE_KEY));

      authNetGateway.setUserPercentageFee(userPercentageFee);
    }
    catch (Exception ex)
    {
      getActionMessage().addToNegativeContent("Error parsing user percentage fee value.", ex);
    }

    // Gateway Flat Fee
    try
    {
      float gatewayFlatFee = Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_FLAT_FEE_KEY));

      authNetGateway.setGatewayFlatFee(new Price(gatewayFlatFee));
    }
    catch (Exception ex)
    {
      getActionMessage().addToNegativeContent("Error parsing gateway flat fee value.", ex);
    }

    // Gateway Percentage Fee
    try
    {
      float gatewayPercentageFee = Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_PERCENT_FEE_KEY));

      authNetGateway.setGatewayPercentageFee(gatewayPercentageFee);
    }
    catch (Exception ex)
    {
      getActionMessage().addToNegativeContent("Error parsing gateway percentage fee value.", ex);
    }

    // Minimum Deposit
    try
    {
      float minimumDepositAmount = Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_MIN_DEPOSIT));

      authNetGateway.setMinimumDepositAmount(new Price(minimumDepositAmount));
    }
    catch (Exception ex)
    {
      getActionMessage().addToNegativeContent("Error parsing minimum deposit value.", ex);
    }

    // Maximum Deposit
    try
    {
      float maximumDepositAmount = Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_MAX_DEPOSIT));

      authNetGateway.setMaximumDepositAmount(new Price(maximumDepositAmount));
    }
    catch (Exception ex)
    {
      getActionMessage().addToNegativeContent("Error parsing maximum deposit value.", ex);
    }

    //AuthNet Environtment Type
    try
    {
      // The environment is looked up by its integer key. If that parameter is missing or
      // non-numeric, the error is reported and setEnvironment is not called, so the gateway keeps
      // its current environment.
      AuthNetEnvironmentType environmentType = AuthNetEnvironmentType.findByKey(Integer.parseInt(getWebRequestData().getParameter(ENVIRONMENT_KEY)));

      authNetGateway.setEnvironment(environmentType);
    }
    catch (Exception ex)
    {
      getActionMessage().addToNegativeContent("Error parsing environment key.", ex);
    }

    authNetGateway.setItemName(getWebRequestData().getParameter(ITEM_NAME));

    authNetGateway.setAPILoginId(getWebRequestData().getParameter(LOGIN_ID));

    authNetGateway.setTransKey(getWebRequestData().getParameter(TRANS_KEY));

    // When this parameter is not posted, a fixed literal is stored in its place, replacing any
    // earlier value.
    if (getWebRequestData().hasParameter(MD5_HASH_VALUE))
    {
      authNetGateway.setMD5HashValue(getWebRequestData().getParameter(MD5_HASH_VALUE));
    }
    else
    {
      authNetGateway.setMD5HashValue("MD5_HASH_PLACEHOLDER");
    }

    authNetGateway.setExternalHostname(getWebRequestData().getParameter(EXTERNAL_HOSTNAME));

    // Set last-modified user
    authNetGateway.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());

    // Save the Credit Card Gateway to the data source
    try
    {
      // The variable is reassigned to the object persistAuthNetGateway returns, so the key used in
      // the view history below comes from that object. If persisting throws, the unsaved object is
      // kept and is still recorded.
      authNetGateway = (new CreditCardGatewayDataBean()).persistAuthNetGateway(authNetGateway);
    }
    catch (Exception ex)
    {
      getActionMessage().addToNegativeContent("Error saving Authorize Net gateway.", ex);
    }

    // Remember this action in the view history
    getWebContext().getSession().rememberView(getActionURI(AuthNetSIMGatewayEditAction.class, CREDIT_CARD_GATEWAY_KEY + '=' + authNetGateway.getKey()),
      "Authorize Net: " + authNetGateway.getAccountID());

    // Redirect to the Credit Card Gateway list action
    return getDispatchable(CreditCardGatewayListAction.class);
  }

  /**
   * Deletion is a flag set on the gateway and persisted through the same persistAuthNetGateway
   * call used for saves; the record is not removed here.
   */
  private Dispatchable deleteAuthNetGateway(AuthNetSIMGateway authNetGateway)
  {
    // Mark the gateway as deleted
    authNetGateway.setDeleted(true);

    try
    {
      (new CreditCardGatewayDataBean()).persistAuthNetGateway(authNetGateway);
    }
    catch (Exception ex)
    {
      getActionMessage().addToNegativeContent("Error deleting credit card gateway.", ex);
    }

    // Redirect to the Credit Card Gateway list action
    return getDispatchable(CreditCardGatewayListAction.class);
  }

  private void getPublicCertificate()
  {
  }

  /**
   * @see com.valvizo.dispatch.action.WebAction#execute()
   */
  @Override
  public Dispatchable execute()
  {
    // The gateway is resolved before the pressed button is checked, so a key error is reported on
    // a delete as well as on a save.
    AuthNetSIMGateway authNetGateway = getAuthNetGateway();
    Dispatchable result = null;

    // Save is checked first, so it wins if both buttons are reported as pressed. If neither is
    // pressed, result stays null and execute returns null.
    if (SaveButtonTag.isPressed(getWebRequestData()))
    {
      result = saveAuthNetGateway(authNetGateway);
      
     //Check that the active payment gateway can be instantiated after the save
      try
      {
        (new CreditCardManager()).getActiveCreditCardGateway();

        // This runs even when the save failed, because saveAuthNetGateway reports persistence
        // errors as messages; it shows only that building the active gateway did not throw.
        getActionMessage().addToPositiveContent("The Authorize Net payment gateway has been saved and appears to be valid");
      }
      catch (Throwable thrown)
      {
        // Throwable is caught so that even errors raised while building the gateway end up as a
        // message instead of failing the request.
        getActionMessage().addToNegativeContent("Unable to instantiate Authorize Net payment gateway", thrown);
      }
   
    }
    else if (DeleteButtonTag.isPressed(getWebRequestData()))
    {
      result = deleteAuthNetGateway(authNetGateway);
    }

    return result;
  }
}
