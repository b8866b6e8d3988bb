/*
 * Holds the settings of a Payflow Link credit card gateway as a CreditCardGateway subclass. The
 * constructor stamps the entity type and getGatewayType always answers PayflowLinkGateway, so both
 * kinds are fixed by the class and not by stored data. Each setter hands the old and new value to
 * setModified before storing the new one.
 */
package com.valvizo.value;

import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.EntityType;
import com.valvizo.types.PayflowLinkEnvironmentType;

/**
 * Payflow Link gateway settings.
 */
public class PayflowLinkGateway extends CreditCardGateway {
    private static final long serialVersionUID = 5060742744875562921L;

    private PayflowLinkEnvironmentType environment;
    private String clientVendor;
    private String partner;

    private String clientUser;

    /**
     * The entity type is set here rather than by callers, so a new instance carries
     * PayflowLinkEntity before any field is filled.
     */
    public PayflowLinkGateway() { setEntityType(EntityType.PayflowLinkEntity); }

    @Override
    public CreditCardGatewayType getGatewayType() { return CreditCardGatewayType.PayflowLinkGateway; }

    public String getClientUser() { return clientUser; }
    public void setClientUsername(String clientUser) {
        setModified(this.clientUser, clientUser);
        this.clientUser = clientUser;
    }

    public PayflowLinkEnvironmentType getEnvironment() { return environment; }
    public void setEnvironment(PayflowLinkEnvironmentType environment) {
        setModified(this.environment, environment);
        this.environment = environment;
    }
    public String getClientVendor() { return clientVendor; }
    public void setClientVendor(String clientVendor) {
        setModified(this.clientVendor, clientVendor);
        this.clientVendor = clientVendor;
    }
    public String getPartner() { return partner; }
    public void setPartner(String partner) {
        setModified(this.partner, partner);
        this.partner = partner;
    }
}
