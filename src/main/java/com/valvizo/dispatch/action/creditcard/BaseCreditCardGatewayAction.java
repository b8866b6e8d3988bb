/*
 * Shared base for the credit card gateway actions. It fixes the request parameter names the
 * gateway forms post and returns the payment connector access code for every subclass that does
 * not override it. It also offers helpers that validate the shared fields, copy them onto a
 * gateway and parse the posted key. The helpers read only the current request and report problems
 * through the validator or the action message instead of throwing.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.extended.Price;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CreditCardGateway;

public abstract class BaseCreditCardGatewayAction extends BaseEditSaveAction
{
  /**
   * Parameter names shared with subclasses, which read the same request parameters through these
   * constants.
   */
  public static final String CREDIT_CARD_ACTIVE_KEY = "active";

  public static final String CREDIT_CARD_GATEWAY_FLAT_FEE_KEY = "creditCardGatewayFlatFeeKey";
  public static final String CREDIT_CARD_GATEWAY_KEY = "creditCardGatewayKey";
  public static final String CREDIT_CARD_GATEWAY_PERCENT_FEE_KEY = "creditCardGatewayPercentFeeKey";
  public static final String CREDIT_CARD_GATEWAY_TYPE_KEY = "creditCardGatewayTypeKey";

  public static final String CREDIT_CARD_NAME_KEY = "name";

  public static final String CREDIT_CARD_USER_FLAT_FEE_KEY = "userFlatFee";
  public static final String CREDIT_CARD_USER_PERCENT_FEE_KEY = "userPercentFee";
  public static final String CREDIT_CARD_MIN_DEPOSIT = "minDeposit";
  public static final String CREDIT_CARD_MAX_DEPOSIT = "maxDeposit";
  /**
   * Same text as the activeGateway request attribute that the edit actions set.
   */
  public static final String CREDIT_CARD_ACTIVE_GATEWAY = "activeGateway";

  public static final String CREDIT_CARD_USER_AGREEMENT_URL = "userAgreementURL";
  public static final String CREDIT_CARD_IRRECONCILABLE = "irreconcilable";

  /**
   * @see com.valvizo.dispatch.action.WebAction#getACLCode()
   */
  @Override
  protected ACLCode getACLCode()
  {
    // Subclasses inherit this access code unless they override the method.
    return ACLCode.PAYMENT_CONNECTOR;
  }

  /**
   * The name, fee, deposit and user agreement checks that every gateway's save form shares.
   */
  protected void checkCommonGatewayFields(Validator v)
  {
    v.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CREDIT_CARD_NAME_KEY)), "A name for this Bank Card Gateway must be given.");
    v.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_USER_FLAT_FEE_KEY)), "The user fee must be a number greater than or equal to zero.");
    v.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_USER_PERCENT_FEE_KEY)), "The user percentage fee must be a number greater than or equal to zero.");
    v.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_MIN_DEPOSIT)), "Minimum deposit must be a number greater than or equal to zero.");
    v.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_MAX_DEPOSIT)), "Maximum deposit must be a number greater than or equal to zero.");
    v.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_FLAT_FEE_KEY)), "The Gateway Flat fee must be a positive number.");
    v.check(InputCheck.isFloatZeroOrMore(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_PERCENT_FEE_KEY)), "The Gateway Percentage fee must be a positive number.");
    v.check(!StrUtil.isEmpty(getWebRequestData().getParameter(CREDIT_CARD_USER_AGREEMENT_URL)), "User Agreement URL must be specified.");
    try
    {
      // The bounds are compared only when both parse. Equal values pass, so min 0 with max 0 is
      // allowed.
      float minDeposit = Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_MIN_DEPOSIT));
      float maxDeposit = Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_MAX_DEPOSIT));
      v.check(minDeposit <= maxDeposit, "Maximum deposit must be greater than the minimum deposit.");
    }
    catch (Exception ex)
    {
      // Already reported by the number checks above.
    }
  }

  /**
   * Copies the name, flags, accepted cards (Amex 1, Visa 2, MasterCard 4, Discover 8), fees and
   * deposits that every gateway's form posts; a value that does not parse is reported and skipped.
   */
  protected void fillCommonGatewayFields(CreditCardGateway gateway)
  {
    gateway.setAccountID(getWebRequestData().getParameter(CREDIT_CARD_NAME_KEY));
    gateway.setActive(getWebRequestData().hasParameter(CREDIT_CARD_ACTIVE_KEY));
    gateway.setUserAgreementURL(getWebRequestData().getParameter(CREDIT_CARD_USER_AGREEMENT_URL));
    gateway.setIrreconcilable(getWebRequestData().hasParameter(CREDIT_CARD_IRRECONCILABLE));
    // Bit i is set for the card at index i, so the order of this array fixes the stored mask. For
    // example, Amex and MasterCard ticked give 1 | 4 = 5, and reordering the array would change
    // the stored values.
    String[] cards = { "acceptsAmericanExpress", "acceptsVisa", "acceptsMasterCard", "acceptsDiscover" };
    int cardsAccepted = 0;
    for (int i = 0; i < cards.length; i++)
    {
      if (getWebRequestData().hasParameter(cards[i]))
        cardsAccepted |= 1 << i;
    }
    gateway.setCardsAccepted(cardsAccepted);
    // One try block covers all six values, so the first value that fails stops the rest. For
    // example, a bad gateway flat fee leaves the gateway percentage fee and both deposits unset,
    // while the two user fees have already been applied.
    try
    {
      gateway.setUserFlatFee(new Price(Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_USER_FLAT_FEE_KEY))));
      gateway.setUserPercentageFee(Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_USER_PERCENT_FEE_KEY)));
      gateway.setGatewayFlatFee(new Price(Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_FLAT_FEE_KEY))));
      gateway.setGatewayPercentageFee(Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_PERCENT_FEE_KEY)));
      gateway.setMinimumDepositAmount(new Price(Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_MIN_DEPOSIT))));
      gateway.setMaximumDepositAmount(new Price(Float.parseFloat(getWebRequestData().getParameter(CREDIT_CARD_MAX_DEPOSIT))));
    }
    catch (Exception ex)
    {
      getActionMessage().addToNegativeContent("Error parsing fee or deposit values.", ex);
    }
    // This runs after the try, so the updating user is recorded even when a value failed to parse.
    gateway.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
  }

  /**
   * The gateway key posted by the edit form, or -1 when there is none.
   */
  protected int getPostedGatewayKey()
  {
    try
    {
      // parseInt throws NumberFormatException for a missing (null) parameter as well as for
      // non-numeric text, so both return -1, and a posted -1 cannot be told apart from no key.
      return Integer.parseInt(getWebRequestData().getParameter(CREDIT_CARD_GATEWAY_KEY));
    }
    catch (NumberFormatException ex)
    {
      return -1;
    }
  }
}
