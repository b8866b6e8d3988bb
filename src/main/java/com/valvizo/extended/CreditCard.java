/*
 * A mutable bean holding card and card holder details for a deposit. It offers three derived
 * views: the expiry as one MMYYYY string, the last four digits of the card number, and the masked
 * card number. Expiry month and year have setters only, so they are read back solely through
 * getExpirationDate.
 */
package com.valvizo.extended;

import com.valvizo.types.CreditCardType;

import java.io.Serializable;

/**
 * Card and card holder details entered by a user for a credit card deposit.
 */
public class CreditCard implements Serializable {
    private static final long serialVersionUID = 4620851742180293117L;

    private String cardNumber;
    private CreditCardType cardType;
    private String firstName;
    private String lastName;
    /**
     * Month and year are stored apart as ints and both start at 0, so an unset expiry formats as
     * "000000".
     */
    private int expireMonth;
    private int expireYear;
    private String securityCode;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String telephone;

    /** The expiry as MMYYYY, e.g. month 3 of 2027 gives "032027". */
    public String getExpirationDate() {
        // The %02d and %04d formats pad with zeros but never cut. Month 3 with a two-digit year 27
        // gives "030027", and a five-digit year gives more than six characters.
        return String.format("%02d%04d", expireMonth, expireYear);
    }

    /** The last four digits of the card number (the whole number when it is shorter). */
    public String getCardNumberLastFour() {
        // A null number, or one of four characters or fewer, comes back unchanged and unmasked.
        if (cardNumber == null || cardNumber.length() <= 4) {
            return cardNumber;
        }
        return cardNumber.substring(cardNumber.length() - 4);
    }

    /** The card number with every digit but the last four replaced by '*'. */
    public String getCardNumberMasked() {
        if (cardNumber == null || cardNumber.length() <= 4) {
            return cardNumber;
        }
        StringBuilder masked = new StringBuilder();
        // Appends one '*' for every character before the last four. A 16-digit number gives 12
        // stars followed by its last four digits. Spaces or dashes in the number are replaced too.
        for (int i = 0; i < cardNumber.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(getCardNumberLastFour()).toString();
    }

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public CreditCardType getCardType() { return cardType; }
    public void setCardType(CreditCardType cardType) { this.cardType = cardType; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setExpireMonth(int expireMonth) { this.expireMonth = expireMonth; }
    public void setExpireYear(int expireYear) { this.expireYear = expireYear; }
    public String getSecurityCode() { return securityCode; }
    public void setSecurityCode(String securityCode) { this.securityCode = securityCode; }
    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
}
