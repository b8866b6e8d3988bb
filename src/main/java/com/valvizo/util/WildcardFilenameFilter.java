package com.valvizo.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * WildcardFilenameFilter is used to filter filenames in a directory. As file
 * names are passed to the accept(File, String) method, if they match the
 * wildcard (case-insensitively) it returns true, otherwise false.
 */
public class WildcardFilenameFilter implements FilenameFilter {
	/**
	 * Pattern object defined to strip out and replace out "asterisk" wildcard symbols in a string.
	 */
	private final static Pattern PATTERN_ASTERISK = Pattern.compile("\\*");

	/**
	 * regex pattern used to filter the object.
	 */
	private Pattern pattern;

	/**
	 * Constructor
	 * 
	 * @param wildcard
	 * 			The wildcard to apply the filter to.  Cannot be null.
	 */
	public WildcardFilenameFilter(String wildcard) {
		// Convert the wildcard to a regex pattern
		String regex = PATTERN_ASTERISK.matcher(wildcard.replace('?', '.'))
				.replaceAll(".*");

		// The pattern must match the whole name in accept, so "*.txt" does not match "a.txt.bak".
		pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}

	/**
	 * Returns true if the given file matches the wildcard. This method is
	 * required by FilenameFilter.
	 * 
	 * @param dir
	 *            Directory that contains the file
	 * @param name
	 *            Name of the file to check
	 * @return boolean true if file matches the filter's wildcard.
	 */
	@Override
	public boolean accept(File dir, String name) {
		// The directory is ignored; only the name is tested.
		return pattern.matcher(name).matches();
	}
}
