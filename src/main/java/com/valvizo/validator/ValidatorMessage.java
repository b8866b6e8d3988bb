package com.valvizo.validator;

import java.io.Serializable;

/**
 * One validation failure: the field it is about (the tag, empty when it is about no field) and
 * a note such as "is required.".
 */
public class ValidatorMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String tag;
	private final String note;

	public ValidatorMessage(String tag, String note) {
		this.tag = tag;
		this.note = note;
	}

	/**
	 * The text shown to the user, e.g. "Entry Type is required."; just the note when the tag is
	 * empty.
	 */
	public String getMessage() {
		// A null tag counts as empty: the note is returned alone, with no leading space.
		if (tag == null || tag.length() == 0) {
			return note;
		}
		return tag + ' ' + note;
	}
}
