package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum LoginType {

	/**
	 * The strings "keypad_u", "keypad_p", "keypad_up" and "anb" are the same as in
	 * AssociationMode, so one XML value maps to a constant in either enum.
	 */
	@XmlEnumValue("card_none") CARD_NONE("card_none"),  /**< Card only - No Additional Information */
	@XmlEnumValue("card")      CARD("card"),            /**< Card\n */
	@XmlEnumValue("card_p")    CARD_WORD("card_p"),     /**< Card and Password */
	@XmlEnumValue("card_n")    CARD_PIN("card_n"),      /**< Card and PIN Code */
	@XmlEnumValue("keypad_u")  KEYPAD_USER("keypad_u"), /**< Keypad Number */
	@XmlEnumValue("keypad_p")  KEYPAD_WORD("keypad_p"), /**< Keypad Password */
	@XmlEnumValue("keypad_up") KEYPAD_USER_WORD("keypad_up"),/**< Keypad Number and Password */
	@XmlEnumValue("anb")       MONEO("anb");            /**< Moneo card number\n */

	private final String login;

	private LoginType(final String login) {
		this.login = login;
	}

	public String getLogin() {
		return login;
	}

	/**
	 * Exact, case-sensitive match on the login string; returns null for a null or unknown value
	 * instead of throwing, so callers must check for null.
	 */
	public static LoginType fromLogin(final String login) {
       	    for (LoginType type : values()) {
                if (type.login.equals(login)) {
                    return type;
                }
            }
       	    return null;
   	}
}
