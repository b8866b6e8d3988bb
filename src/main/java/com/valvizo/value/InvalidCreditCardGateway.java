/*
 * A gateway whose only own behaviour is to report CreditCardGatewayType.InvalidGateway as its
 * type.
 */
package com.valvizo.value;

import com.valvizo.types.CreditCardGatewayType;

public class InvalidCreditCardGateway extends CreditCardGateway

{
    private static final long serialVersionUID = 7506186858182003725L;

    public CreditCardGatewayType getGatewayType() {
        return CreditCardGatewayType.InvalidGateway;
    }
}
