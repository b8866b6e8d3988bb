/*
 * Plain holder linking a CardDriver to the purse and paypoint purse it pays from and to the
 * CardUseType it is registered under. All fields start null and are set only through the setters.
 * It has no equals or hashCode of its own, so CardReaderManager's state map keys on object
 * identity.
 */
package com.valvizo.station;

import com.valvizo.card.reader.CardDriver;
import com.valvizo.types.CardUseType;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.Purse;

/**
 * Abstracts the application domain-specific usage of card readers.
 *
 */
public class CardReaderToken {

    /**
     * The polling thread and ApplicationState treat a null driver as a reader with no activity and
     * no value.
     */
    private CardDriver cardDriver = null;
    private Purse cardReaderPurse = null;
    private PayPointPurse cardReaderPayPointPurse = null;
    /**
     * Must be non-null before CardReaderManager.registerCardReader, which otherwise throws
     * IllegalArgumentException. It is the map key there, so registering another token with the
     * same use type replaces this one.
     */
    private CardUseType useType = null;

    public CardDriver getCardDriver() {
        return cardDriver;
    }

    public void setCardDriver(CardDriver cardDriver) {
        this.cardDriver = cardDriver;
    }

    public Purse getCardReaderPurse() {
        return cardReaderPurse;
    }

    public void setCardReaderPurse(Purse cardReaderPurse) {
        this.cardReaderPurse = cardReaderPurse;
    }

    public PayPointPurse getCardReaderPayPointPurse() {
        return cardReaderPayPointPurse;
    }

    public void setCardReaderPayPointPurse(PayPointPurse cardReaderPayPointPurse) {
        this.cardReaderPayPointPurse = cardReaderPayPointPurse;
    }

    public CardUseType getUseType() {
        return useType;
    }

    public void setUseType(CardUseType useType) {
        this.useType = useType;
    }
}
