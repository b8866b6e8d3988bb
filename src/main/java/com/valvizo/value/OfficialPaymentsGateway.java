/*
 * Holds this gateway's settings as a CreditCardGateway subtype. The constructor sets the entity
 * type, and getGatewayType returns a fixed constant. Each setter gives setModified the old and the
 * new value before storing the new one.
 */
package com.valvizo.value;

import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.EntityType;
import com.valvizo.types.OfficialPaymentsEnvironmentType;

/**
 * Official Payments gateway settings.
 */
public class OfficialPaymentsGateway extends CreditCardGateway {
    private static final long serialVersionUID = 1334846830716051025L;

    /**
     * The environment is null until setEnvironment is called, as is every other reference field
     * here.
     */
    private OfficialPaymentsEnvironmentType environment;
    private String clientID;
    private String productID;
    /**
     * Starts at 0 until set. The setter accepts any int without range checks.
     */
    private int timeoutSeconds;
    private String customDataName;

    public OfficialPaymentsGateway() { setEntityType(EntityType.OfficialPaymentsEntity); }

    /**
     * Returns a constant rather than a stored field, so no setter exists for it and setModified
     * never sees it.
     */
    @Override
    public CreditCardGatewayType getGatewayType() { return CreditCardGatewayType.OfficialPaymentsGateway; }

    public OfficialPaymentsEnvironmentType getEnvironment() { return environment; }
    public void setEnvironment(OfficialPaymentsEnvironmentType environment) {
        setModified(this.environment, environment);
        this.environment = environment;
    }
    public String getClientID() { return clientID; }
    public void setClientID(String clientID) {
        setModified(this.clientID, clientID);
        this.clientID = clientID;
    }
    public String getProductID() { return productID; }
    public void setProductID(String productID) {
        setModified(this.productID, productID);
        this.productID = productID;
    }
    public int getTimeoutSeconds() { return timeoutSeconds; }
    public void setTimeoutSeconds(int timeoutSeconds) {
        setModified(this.timeoutSeconds, timeoutSeconds);
        this.timeoutSeconds = timeoutSeconds;
    }
    public String getCustomDataName() { return customDataName; }
    public void setCustomDataName(String customDataName) {
        setModified(this.customDataName, customDataName);
        this.customDataName = customDataName;
    }
}
