/*
 * Keeps the settings common to every gateway kind and leaves getGatewayType to each subclass, so
 * code holding this base type can tell which gateway it has. The amount fields start as new Price
 * objects rather than null, the percentage fees are floats and the accepted cards are one int.
 * Each setter reports the old and new value to setModified before assigning, so only a real
 * difference flags the row.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.CreditCardGatewayType;

/**
 * Settings shared by every credit card gateway: fees, deposit limits, accepted cards (bit flags)
 * and user agreement. The gateway's own account holds its ledger postings.
 */
public abstract class CreditCardGateway extends Account {
    private static final long serialVersionUID = -1968904807195497119L;

    private boolean active;
    /**
     * Each Price field starts as its own new Price, so the amount getters of a fresh gateway do
     * not return null unless a caller sets one to null.
     */
    private Price gatewayFlatFee = new Price();
    private float gatewayPercentageFee;
    private Price userFlatFee = new Price();
    private float userPercentageFee;
    private Price minimumDepositAmount = new Price();
    private Price maximumDepositAmount = new Price();
    private String userAgreementURL;
    private boolean irreconcilable;
    private int cardsAccepted;

    /** The kind of gateway these settings are for. */
    public abstract CreditCardGatewayType getGatewayType();

    public boolean isActive() { return active; }
    public void setActive(boolean active) {
        setModified(this.active, active);
        this.active = active;
    }
    public Price getGatewayFlatFee() { return gatewayFlatFee; }
    /**
     * Replaces the Price reference; the old and new objects are compared with equals before the
     * swap.
     */
    public void setGatewayFlatFee(Price gatewayFlatFee) {
        setModified(this.gatewayFlatFee, gatewayFlatFee);
        this.gatewayFlatFee = gatewayFlatFee;
    }
    public float getGatewayPercentageFee() { return gatewayPercentageFee; }
    /**
     * Float fees are compared with Float.compare, so NaN over NaN is no change while 0.0 over -0.0
     * counts as one.
     */
    public void setGatewayPercentageFee(float gatewayPercentageFee) {
        setModified(this.gatewayPercentageFee, gatewayPercentageFee);
        this.gatewayPercentageFee = gatewayPercentageFee;
    }
    public Price getUserFlatFee() { return userFlatFee; }
    public void setUserFlatFee(Price userFlatFee) {
        setModified(this.userFlatFee, userFlatFee);
        this.userFlatFee = userFlatFee;
    }
    public float getUserPercentageFee() { return userPercentageFee; }
    public void setUserPercentageFee(float userPercentageFee) {
        setModified(this.userPercentageFee, userPercentageFee);
        this.userPercentageFee = userPercentageFee;
    }
    public Price getMinimumDepositAmount() { return minimumDepositAmount; }
    public void setMinimumDepositAmount(Price minimumDepositAmount) {
        setModified(this.minimumDepositAmount, minimumDepositAmount);
        this.minimumDepositAmount = minimumDepositAmount;
    }
    public Price getMaximumDepositAmount() { return maximumDepositAmount; }
    public void setMaximumDepositAmount(Price maximumDepositAmount) {
        setModified(this.maximumDepositAmount, maximumDepositAmount);
        this.maximumDepositAmount = maximumDepositAmount;
    }
    public String getUserAgreementURL() { return userAgreementURL; }
    public void setUserAgreementURL(String userAgreementURL) {
        setModified(this.userAgreementURL, userAgreementURL);
        this.userAgreementURL = userAgreementURL;
    }
    public boolean isIrreconcilable() { return irreconcilable; }
    public void setIrreconcilable(boolean irreconcilable) {
        setModified(this.irreconcilable, irreconcilable);
        this.irreconcilable = irreconcilable;
    }
    public int getCardsAccepted() { return cardsAccepted; }
    /**
     * One int holds every accepted card, so a call replaces all of them at once; the old and new
     * ints are compared whole, for example 1 to 3 flags the gateway changed.
     */
    public void setCardsAccepted(int cardsAccepted) {
        setModified(this.cardsAccepted, cardsAccepted);
        this.cardsAccepted = cardsAccepted;
    }
}
