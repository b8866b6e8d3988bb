/*
 * Checked exception raised when Oracle-style configuration text cannot be parsed.
 */
package com.valvizo.parsing.oracle;

public class OraParseException extends Exception {
	private static final long serialVersionUID = 5612754299170263979L;

	public OraParseException() {}
	public OraParseException(final String message) {
		super(message);
	}
}
