package com.valvizo.dispatch.action.creditcard;

import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;

public abstract class BaseCreditCardGatewayAction extends BaseEditSaveAction
{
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
  public static final String CREDIT_CARD_ACTIVE_GATEWAY = "activeGateway";

  public static final String CREDIT_CARD_USER_AGREEMENT_URL = "userAgreementURL";
  public static final String CREDIT_CARD_IRRECONCILABLE = "irreconcilable";

  /**
   * @see com.valvizo.dispatch.action.WebAction#getACLCode()
   */
  @Override
  protected ACLCode getACLCode()
  {
    return ACLCode.PAYMENT_CONNECTOR;
  }
}
