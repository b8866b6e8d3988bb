/*
 * Reads the card's account number from a magnetic swipe and looks up and charges its funds through
 * the native calls in MBMJNI. super.open must run first: it fills the Properties that this class
 * then reads. getValue fetches the balance once per swipe and caches it in the parent class.
 */
package com.valvizo.card.reader.mbm;

import com.valvizo.card.transerver.MagSwipeCardReader;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBMCardReader extends MagSwipeCardReader {

    private static final Logger log   = LoggerFactory.getLogger(MBMCardReader.class);

    private String Disbursement;
    private String AddNarration = "ValviZo adding";
    private String DebitNarration = "Printing";

    /**
     * Static, so every reader instance shares one native bridge.
     */
    private static final MBMJNI jni  = new MBMJNI();

    @Override
    public void open(String driverName, String parameters) {
        super.open(driverName, parameters);
        Properties props = getProperties();
        // A key that is missing leaves the earlier value, so Disbursement stays null unless it is
        // given here or through setDisbursement.
        if(props.containsKey("Disbursement")) {
            Disbursement = (String)props.get("Disbursement");
        }
        if(props.containsKey("Narration")) {
            DebitNarration = (String)props.get("Narration");
        }
        initalizeTerminal();
    }

    @Override
    public double getValue() {
        try {
            if(getSwipeData() == null) return 0;
            // A cached value of -1 means no lookup has been made since the last swipe. The
            // formatted swipe data is used as the account number, with an empty PIN.
            if (getSwipeValue() == -1) setSwipeValue(getBalance(getFormattedSwipeData(), ""));
            return getSwipeValue();
        }
        catch (Exception e) {
            log.warn("Error in MagSwipe getValue " + e.toString());
        }
        return 0;
    }

    @Override
    public double debit(double value) {
        try {
            if(getSwipeData() == null) return 0;
            return debit(getFormattedSwipeData(), value);
        }
        catch (Exception e) {
            log.warn("Error in MagSwipe debit " + e.toString());
        }
        return 0;
    }

    public void setDisbursement(String Disbursement) {
        this.Disbursement = Disbursement;
    }

    public void setDebitNarration(String Narration) {
        DebitNarration = Narration;
    }

    private void initalizeTerminal() {
        jni.initializeTerminal();
    }

    private double getBalance(String userId, String userPin) {
        MBMPrimaryInfo primaryInfo = new MBMPrimaryInfo();
        jni.validatePrimary(userId, userPin, primaryInfo);
        return primaryInfo.getFundsAvailable();
    }

    private double debit(String userId, double value) {
        double availableBalance = getBalance(userId, "");
        // Charges no more than the available balance: a request of 5.00 against a balance of 3.25
        // records 3.25, sent as 32500 after scaling by 10000.
        value = Math.min(value, availableBalance);
        if(jni.recordTransaction(userId, null, Math.round(value * 10000.0), 1, Disbursement, DebitNarration)) {
            return value;
        }
        return 0;
    }

    private double addAmount(String userId, double value) {
        MBMPrimaryInfo primaryInfo = new MBMPrimaryInfo();
        boolean result = jni.recordAddValue(userId, Math.round(value * 100.0), AddNarration);
        if(result) {
            return value;
        }
        return 0;
    }
}
