/*
 * Parses whitespace-separated NAME = value triples into an OracleConfig, counting parenthesis
 * tokens and skipping comments that start with #.
 */
package com.valvizo.parsing.oracle;

import java.util.StringTokenizer;

public class OracleConfigParser {
	public OracleConfig parse(final String content) throws OraParseException {
		final OracleConfig oracleConfig = new OracleConfig();
		// Parentheses are not delimiters, so they count only as separate tokens: for ( HOST = db1
		// ) the open and close counts are each 1 and HOST maps to db1.
		final StringTokenizer tokenizer = new StringTokenizer(content, " \t\r\f\n");

		int openParens = 0;
		int closeParens = 0;
		String name = null;
		String equalSign = null;
		String value = null;
		while (tokenizer.hasMoreTokens()) {
			name = getNextRealToken(tokenizer);
			if (name == null)
				break;
			if (name.equals("("))
				openParens++;
			else if (name.equals(")"))
				closeParens++;
			else {
				equalSign = getNextRealToken(tokenizer);
				if ((equalSign == null) || !equalSign.equals("="))
					throw new OraParseException("Found name " + name + " with no equal sign after it");

				value = getNextRealToken(tokenizer);
				if ((value == null) || value.equals("=") || value.equals("(") || value.equals(")"))
					throw new OraParseException("Found name " + name + " with " +
						((value == null) ? "no value" : "invalid value " + value));

				oracleConfig.setValue(name, value);
			}
		}

		// Only the totals are compared, not the order in which the parentheses appear.
		if (openParens != closeParens)
			throw new OraParseException("Nesting mismatch: Found " + openParens + " open parentheses, but "
				+ closeParens + " closed parentheses");

		return oracleConfig;
	}

	private static String getNextRealToken(final StringTokenizer tokenizer) {
		String nextToken = null;

		if (tokenizer.hasMoreTokens()) {
			nextToken = tokenizer.nextToken();
			if (nextToken.startsWith("#")) {
				do {
					if (!tokenizer.hasMoreTokens())
						break;
					// This form of nextToken replaces the delimiter set for every later call and
					// leaves newline out, so only a token that is exactly a newline ends the
					// comment.
					nextToken = tokenizer.nextToken(" \t\r\f");
					if (nextToken.equals("\n")) {
						nextToken = getNextRealToken(tokenizer);
						break;
					}
				} while (true);
			}
		}

		return nextToken;
	}
}
