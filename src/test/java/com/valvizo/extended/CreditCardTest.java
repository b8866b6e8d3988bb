package com.valvizo.extended;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CreditCardTest {

    /** Gateways read the expiry as MMYYYY (Payflow Pro cuts it to MMYY) and show only the last four digits. */
    @Test
    void expiryAndMaskedNumber() {
        CreditCard card = new CreditCard();
        card.setCardNumber("4111111111111111");
        card.setExpireMonth(3);
        card.setExpireYear(2027);

        assertEquals("032027", card.getExpirationDate());
        assertEquals("1111", card.getCardNumberLastFour());
        assertEquals("************1111", card.getCardNumberMasked());
    }
}
