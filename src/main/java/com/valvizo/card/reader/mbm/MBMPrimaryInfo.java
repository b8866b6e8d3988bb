/*
 * Holds the details of one account behind getters, with no setters or constructor. MBMCardReader
 * creates an empty instance, passes it to MBMJNI.validatePrimary and then reads getFundsAvailable
 * from it.
 */
package com.valvizo.card.reader.mbm;

public class MBMPrimaryInfo {

    private String primaryNumber;
    private String primaryName;
    private String defaultSecondaryNumber;
    private String pin;
    private int pinSetting;
    /**
     * accountHeld, priceCode, primaryGroup and specialCard are Java signed bytes, so values above
     * 127 read back as negative.
     */
    private byte accountHeld;
    private byte priceCode;
    private int priceCodeCarrier;
    private boolean promptForSecondary;
    private boolean promptForAuxiliary;
    private boolean promptForNarration;
    private boolean idChange;
    private boolean unlimitedCredit;
    private boolean limitRun;
    private boolean useQuantityTable;
    private byte primaryGroup;
    private byte specialCard;
    /**
     * This is the only field that MBMCardReader reads: it becomes the card value returned by
     * getValue and the cap on a debit.
     */
    private double fundsAvailable;

    public String getPrimaryNumber() {
        return primaryNumber;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public String getDefaultSecondaryNumber() {
        return defaultSecondaryNumber;
    }

    public String getPin() {
        return pin;
    }

    public int getPinSetting() {
        return pinSetting;
    }

    public byte getAccountHeld() {
        return accountHeld;
    }

    public byte getPriceCode() {
        return priceCode;
    }

    public int getPriceCodeCarrier() {
        return priceCodeCarrier;
    }

    public boolean isPromptForSecondary() {
        return promptForSecondary;
    }

    public boolean isPromptForAuxiliary() {
        return promptForAuxiliary;
    }

    public boolean isPromptForNarration() {
        return promptForNarration;
    }

    public boolean isIdChange() {
        return idChange;
    }

    public boolean isUnlimitedCredit() {
        return unlimitedCredit;
    }

    public boolean isLimitRun() {
        return limitRun;
    }

    public boolean isUseQuantityTable() {
        return useQuantityTable;
    }

    public byte getPrimaryGroup() {
        return primaryGroup;
    }

    public byte getSpecialCard() {
        return specialCard;
    }

    public double getFundsAvailable() {
        return fundsAvailable;
    }
}
