/*
 * Holds the two user release modes, local and asso, as XML tokens, with a lookup from token to
 * constant.
 */
package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum ReleaseUser {

	@XmlEnumValue("local") LOCAL("local"),
	@XmlEnumValue("asso")  ASSOCIATION("asso");

	private final String mode;

	private ReleaseUser(final String mode) {
            this.mode = mode;
	}	

	public String getReleaseMode() {
            return mode;
	}

	/**
	 * Only an exact, case-sensitive match counts: "asso" gives ASSOCIATION, while "ASSO", null or
	 * any other string gives null.
	 */
	public static ReleaseUser fromReleaseMode(final String mode) {
       	    for (ReleaseUser type : values()) {
                if (type.mode.equals(mode)) {
                    return type;
                }
            }
       	    return null;
   	}
}
