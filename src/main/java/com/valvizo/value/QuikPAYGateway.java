/*
 * Holds the settings of a QuikPAY credit card gateway: server, secret key, order type and
 * description, and how many retries are allowed. The constructor fixes the entity type to
 * QuikPAYEntity and getGatewayType always answers QuikPAYGateway. Each setter reports the old and
 * new value to setModified before storing.
 */
package com.valvizo.value;

import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.EntityType;

/**
 * QuikPAY gateway settings.
 */
public class QuikPAYGateway extends CreditCardGateway {
    private static final long serialVersionUID = 4061254086790600035L;

    private String server;
    private String secretKey;
    private String orderType;
    private String orderDescription;
    /**
     * An int with no range check; an unset gateway allows 0 retries.
     */
    private int retriesAllowed;

    /**
     * Runs before any setter, so the entity type is in place on every new instance.
     */
    public QuikPAYGateway() { setEntityType(EntityType.QuikPAYEntity); }

    @Override
    public CreditCardGatewayType getGatewayType() { return CreditCardGatewayType.QuikPAYGateway; }

    public String getServer() { return server; }
    public void setServer(String server) {
        setModified(this.server, server);
        this.server = server;
    }
    public String getSecretKey() { return secretKey; }
    public void setSecretKey(String secretKey) {
        setModified(this.secretKey, secretKey);
        this.secretKey = secretKey;
    }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) {
        setModified(this.orderType, orderType);
        this.orderType = orderType;
    }
    public String getOrderDescription() { return orderDescription; }
    public void setOrderDescription(String orderDescription) {
        setModified(this.orderDescription, orderDescription);
        this.orderDescription = orderDescription;
    }
    public int getRetriesAllowed() { return retriesAllowed; }
    public void setRetriesAllowed(int retriesAllowed) {
        setModified(this.retriesAllowed, retriesAllowed);
        this.retriesAllowed = retriesAllowed;
    }
}
