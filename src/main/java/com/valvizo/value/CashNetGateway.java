/*
 * Holds the settings that belong to one gateway kind, on top of the settings every gateway shares,
 * and reports that kind through getGatewayType. Every setter passes the current field value and
 * the new one to setModified before overwriting the field, so the row is flagged as changed only
 * when a value really differs. A row load leaves the flag clear.
 */
package com.valvizo.value;

import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.EntityType;

/**
 * CashNet gateway settings.
 */
public class CashNetGateway extends CreditCardGateway {
    private static final long serialVersionUID = 6036246322665551657L;

    private String siteUrl;
    private String merchantID;
    private String custCode;
    private String itemCode;
    private int retriesAllowed;
    private String merchantReqAuthKey;
    private String merchantReqDigestParam;
    private String tranResponseDigestRefType;
    private String tranResponseEncryptionKey;
    private String tranKeyRefType;

    /**
     * Runs in the constructor, so each new instance carries its entity type before any setter is
     * called.
     */
    public CashNetGateway() { setEntityType(EntityType.CashNetEntity); }

    /**
     * Fixed per class, so the gateway kind follows from the runtime type and is never read from a
     * stored field.
     */
    @Override
    public CreditCardGatewayType getGatewayType() { return CreditCardGatewayType.CashNetGateway; }

    public String getSiteUrl() { return siteUrl; }
    public void setSiteUrl(String siteUrl) {
        // The old value has to be passed before the assignment; swapping the two lines would
        // compare the new value with itself and never flag the row as changed.
        setModified(this.siteUrl, siteUrl);
        this.siteUrl = siteUrl;
    }
    public String getMerchantID() { return merchantID; }
    public void setMerchantID(String merchantID) {
        setModified(this.merchantID, merchantID);
        this.merchantID = merchantID;
    }
    public String getCustCode() { return custCode; }
    public void setCustCode(String custCode) {
        setModified(this.custCode, custCode);
        this.custCode = custCode;
    }
    public String getItemCode() { return itemCode; }
    public void setItemCode(String itemCode) {
        setModified(this.itemCode, itemCode);
        this.itemCode = itemCode;
    }
    public int getRetriesAllowed() { return retriesAllowed; }
    public void setRetriesAllowed(int retriesAllowed) {
        // An int, so old and new are compared as numbers: 0 to 3 flags the row, 3 to 3 does not.
        setModified(this.retriesAllowed, retriesAllowed);
        this.retriesAllowed = retriesAllowed;
    }
    public String getMerchantReqAuthKey() { return merchantReqAuthKey; }
    public void setMerchantReqAuthKey(String merchantReqAuthKey) {
        setModified(this.merchantReqAuthKey, merchantReqAuthKey);
        this.merchantReqAuthKey = merchantReqAuthKey;
    }
    public String getMerchantReqDigestParam() { return merchantReqDigestParam; }
    public void setMerchantReqDigestParam(String merchantReqDigestParam) {
        setModified(this.merchantReqDigestParam, merchantReqDigestParam);
        this.merchantReqDigestParam = merchantReqDigestParam;
    }
    public String getTranResponseDigestRefType() { return tranResponseDigestRefType; }
    public void setTranResponseDigestRefType(String tranResponseDigestRefType) {
        setModified(this.tranResponseDigestRefType, tranResponseDigestRefType);
        this.tranResponseDigestRefType = tranResponseDigestRefType;
    }
    public String getTranResponseEncryptionKey() { return tranResponseEncryptionKey; }
    public void setTranResponseEncryptionKey(String tranResponseEncryptionKey) {
        setModified(this.tranResponseEncryptionKey, tranResponseEncryptionKey);
        this.tranResponseEncryptionKey = tranResponseEncryptionKey;
    }
    public String getTranKeyRefType() { return tranKeyRefType; }
    public void setTranKeyRefType(String tranKeyRefType) {
        setModified(this.tranKeyRefType, tranKeyRefType);
        this.tranKeyRefType = tranKeyRefType;
    }
}
