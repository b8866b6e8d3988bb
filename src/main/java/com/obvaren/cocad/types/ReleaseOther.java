/*
 * Holds the release modes none, login and group as XML tokens, with a reverse lookup from token to
 * constant.
 */
package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum ReleaseOther {
	
	@XmlEnumValue("none")    NONE("none"),
	@XmlEnumValue("login")   LOGIN("login"),
	@XmlEnumValue("group")   GROUP("group");
	
	private final String mode;

	private ReleaseOther(final String mode) {
	  this.mode = mode;
	}	

	public String getReleaseMode() {
		return mode;
	}

	/**
	 * Comparison is case-sensitive, so "Login" returns null; a null argument also returns null.
	 */
	public static ReleaseOther fromReleaseMode(final String mode) {
		for (ReleaseOther type : values()) {
			if (type.mode.equals(mode)) {
				return type;
			}
		}
        	return null;
	}
}
