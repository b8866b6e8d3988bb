package com.valvizo.pagecount.pjl;

import java.util.ArrayList;
import java.util.List;

/**
 * The PJL lines of one job header, stored without the leading '@' (for example
 * "PJL ENTER LANGUAGE=PCL"), with lookups of directive values, job attributes and comments.
 */
public class PJLContext {
	private static final String PJL_PREFIX = "PJL ";
	private static final String COMMENT_PREFIX = "PJL COMMENT ";
	private static final String JOBATTR_DIRECTIVE = "SET JOBATTR";

	/**
	 * getLines() returns this live list, so changes made through it alter every lookup.
	 */
	private final List<String> lines = new ArrayList<String>();

	public void clear() {
		lines.clear();
	}

	public void addLine(String line) {
		lines.add(line);
	}

	public List<String> getLines() {
		return lines;
	}

	public String getLine(int index) {
		return lines.get(index);
	}

	/**
	 * Returns the value of a directive: the text after the key, past an optional '=', trimmed.
	 * The key may be written with or without the "PJL " prefix, and also matches the same
	 * directive behind "SET " ("QTY" finds "PJL SET QTY=2"). A key only matches whole words
	 * ("SET HOST" does not find "SET HOSTLOGINNAME"). The last matching line wins; without one
	 * the value is "".
	 */
	public String getDirective(String key) {
		String value = "";
		for (String line : lines) {
			// The trimmed line is tried first, then the line without "PJL ", so both "PJL SET QTY"
			// and "QTY" work as keys.
			String found = matchDirective(line.trim(), key);
			if (found == null)
				found = matchDirective(stripPrefix(line), key);
			if (found != null)
				value = found;
		}
		return value;
	}

	private static String matchDirective(String line, String key) {
		for (String prefix : new String[] { "", "SET " }) {
			String name = prefix + key;
			if (line.startsWith(name) && (line.length() == name.length() || line.charAt(name.length()) == ' '
					|| line.charAt(name.length()) == '=')) {
				String rest = line.substring(name.length()).trim();
				// "SET QTY = 2" gives "2"; a line holding only the key gives "".
				return rest.startsWith("=") ? rest.substring(1).trim() : rest;
			}
		}
		return null;
	}

	/**
	 * @return the values of the SET JOBATTR lines without their quotes, e.g. "JobAcct1=jsmith"
	 */
	public Iterable<String> getJobAttrs() {
		List<String> jobAttrs = new ArrayList<String>();
		for (String line : lines) {
			String value = matchDirective(stripPrefix(line), JOBATTR_DIRECTIVE);
			if (value != null)
				jobAttrs.add(unquote(value));
		}
		return jobAttrs;
	}

	/**
	 * @return the text after "PJL COMMENT " of each comment line, without surrounding quotes
	 */
	public Iterable<String> getComments() {
		List<String> comments = new ArrayList<String>();
		for (String line : lines) {
			// Unlike directives, comment lines are matched untrimmed, so leading spaces hide a
			// comment.
			if (line.startsWith(COMMENT_PREFIX))
				comments.add(unquote(line.substring(COMMENT_PREFIX.length()).trim()));
		}
		return comments;
	}

	/**
	 * @return the first comment that starts with the given text, or null if there is none
	 */
	public String getCommentStartingWith(String start) {
		for (String comment : getComments()) {
			if (comment.startsWith(start))
				return comment;
		}
		return null;
	}

	private static String stripPrefix(String line) {
		line = line.trim();
		return line.startsWith(PJL_PREFIX) ? line.substring(PJL_PREFIX.length()).trim() : line;
	}

	private static String unquote(String value) {
		// The length check keeps a lone quote character as it is.
		if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
			return value.substring(1, value.length() - 1);
		return value;
	}
}
