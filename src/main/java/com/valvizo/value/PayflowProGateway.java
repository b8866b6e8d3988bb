/*
 * Holds the settings of a Payflow Pro credit card gateway: environment, vendor, partner and user
 * credentials, a timeout, and invoice, comment and purchase order text. The constructor fixes the
 * entity type to PayflowProEntity and getGatewayType fixes the gateway kind, so neither depends on
 * stored data. Every setter passes the current value and the new one to setModified and only then
 * assigns, which is why the field must be read before it is overwritten.
 */
package com.valvizo.value;

import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.EntityType;
import com.valvizo.types.PayflowProEnvironmentType;

/**
 * Payflow Pro gateway settings.
 */
public class PayflowProGateway extends CreditCardGateway {
    private static final long serialVersionUID = 6808546090442190343L;

    private PayflowProEnvironmentType environment;
    private String clientVendor;
    private String partner;
    private String clientPassword;
    /**
     * Timeout as a whole number of seconds; an unset gateway holds 0, the int default.
     */
    private int timeOutSeconds;
    /**
     * Invoice name, description, comment and purchase order number are plain strings and stay null
     * until set.
     */
    private String invoiceMerchantName;
    private String invoiceMerchantDescription;
    private String transactionComment1;
    private String purchaseOrderNumber;

    private String clientUser;

    /**
     * Stamps PayflowProEntity on each new instance before any setter runs.
     */
    public PayflowProGateway() { setEntityType(EntityType.PayflowProEntity); }

    @Override
    public CreditCardGatewayType getGatewayType() { return CreditCardGatewayType.PayflowProGateway; }

    public String getClientUser() { return clientUser; }
    /**
     * Stores into clientUser; setModified must see the old value, so the two lines keep this
     * order.
     */
    public void setClientUsername(String clientUser) {
        setModified(this.clientUser, clientUser);
        this.clientUser = clientUser;
    }

    public PayflowProEnvironmentType getEnvironment() { return environment; }
    public void setEnvironment(PayflowProEnvironmentType environment) {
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
    public String getClientPassword() { return clientPassword; }
    public void setClientPassword(String clientPassword) {
        setModified(this.clientPassword, clientPassword);
        this.clientPassword = clientPassword;
    }
    public int getTimeOutSeconds() { return timeOutSeconds; }
    /**
     * Any int is accepted, including 0 and negatives; no range is checked here.
     */
    public void setTimeOutSeconds(int timeOutSeconds) {
        setModified(this.timeOutSeconds, timeOutSeconds);
        this.timeOutSeconds = timeOutSeconds;
    }
    public String getInvoiceMerchantName() { return invoiceMerchantName; }
    public void setInvoiceMerchantName(String invoiceMerchantName) {
        setModified(this.invoiceMerchantName, invoiceMerchantName);
        this.invoiceMerchantName = invoiceMerchantName;
    }
    public String getInvoiceMerchantDescription() { return invoiceMerchantDescription; }
    public void setInvoiceMerchantDescription(String invoiceMerchantDescription) {
        setModified(this.invoiceMerchantDescription, invoiceMerchantDescription);
        this.invoiceMerchantDescription = invoiceMerchantDescription;
    }
    public String getTransactionComment1() { return transactionComment1; }
    public void setTransactionComment1(String transactionComment1) {
        setModified(this.transactionComment1, transactionComment1);
        this.transactionComment1 = transactionComment1;
    }
    public String getPurchaseOrderNumber() { return purchaseOrderNumber; }
    public void setPurchaseOrderNumber(String purchaseOrderNumber) {
        setModified(this.purchaseOrderNumber, purchaseOrderNumber);
        this.purchaseOrderNumber = purchaseOrderNumber;
    }
}
