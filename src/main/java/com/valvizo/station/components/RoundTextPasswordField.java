/*
 * Password variant that keeps the real text in fieldText and passes one mask character per
 * character to the parent's setText, so only masks are shown. getText returns the real text. The
 * selected range is cut the same way as in the parent.
 */
package com.valvizo.station.components;

import java.awt.Color;
import java.io.Serializable;

public class RoundTextPasswordField extends RoundTextField implements Serializable {

	private static final long serialVersionUID = 8076511505149638603L;

	private String fieldText = "";
	private final static char MASK_CHARACTER = (char) 0x25CF;

	public RoundTextPasswordField(final Color backgroundColor, final Color borderColor) {
		super(backgroundColor, borderColor);
	}

	@Override
	public void setText(String text) {
		if (this.getSelectionStart() != this.getSelectionEnd()) {
			int selectionStart = Math.min(this.getSelectionStart(), text.length());
			if (this.getSelectionEnd() > text.length()) {
				// With text "abc" and selection 1 to 4, this keeps "a" plus the text from index 3,
				// giving "a".
				text = text.substring(0, selectionStart) + text.substring(Math.min(this.getSelectionEnd() - 1, text.length()));
			} else {
				text = text.substring(0, selectionStart) + text.substring(this.getSelectionEnd());
			}
		}

		this.fieldText = text;

		int fieldTextLength = text.length();

		StringBuilder maskedString = new StringBuilder();

		while (fieldTextLength > 0) {
			maskedString.append(MASK_CHARACTER);
			--fieldTextLength;
		}

		// Collapsing the selection first keeps the parent's setText from cutting a selection out
		// of the masked string again.
		this.setSelectionStart(maskedString.length());
		this.setSelectionEnd(maskedString.length());
		super.setText(maskedString.toString());
	}

	/**
	 * Returns the unmasked text, so callers of getText, including the parent's lostFocus and
	 * getEnteredText, see the real characters.
	 */
	public String getText() {
		return this.fieldText;
	}

}
