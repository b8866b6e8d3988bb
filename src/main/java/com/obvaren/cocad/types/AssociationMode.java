package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * @brief a list of association modes
 */
@XmlEnum
public enum AssociationMode {

	/**
	 * The XmlEnumValue strings, not the constant names, are what JAXB reads and writes, so
	 * renaming a constant is safe but changing a string breaks existing XML.
	 */
	@XmlEnumValue("none")		 MODE_NONE("none"),			  /**< encoded login allowed */
	@XmlEnumValue("keypad_u")	         MODE_USER("keypad_u"),  /**< login by user */
	@XmlEnumValue("keypad_p")	         MODE_WORD("keypad_p"), /**< login by password */
	@XmlEnumValue("keypad_up")	         MOSE_USER_WORD("keypad_up"), /**< login by user and password */
	@XmlEnumValue("anb")		 MODE_MONEO("anb"), /**< login by card (Moneo card format) */
	@XmlEnumValue("anb_p")  MODE_MONEO_WORD("anb_p"); /**< login by card and password */

	private final String association;

	/**
	 * @brief construction
	 */
	private AssociationMode(final String association) {
		this.association = association;
	}	

	/**
	 * @brief get association mode
	 */
	public String getAssociation() {
		return association;
	}
}
