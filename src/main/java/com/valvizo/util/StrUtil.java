package com.valvizo.util;

import com.valvizo.types.RegExPattern;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * StrUtil contains string manipulation methods. StrUtil's methods
 * are static, so it is not necessary to create an instance of 
 *  this class before using its methods
 */
public class StrUtil {

	/**
	 * Prefix of a stack frame line in a printed stack trace.
	 */
	private static final String AT_STARTS_WITH = "\tat ";

	/**
	 * This is a listing of all of the elements that are STILL printed when an abbreviated error trace is
	 * printed (package namespaces).
	 * 
	 * @see #dumpExceptionToString(Throwable, boolean)
	 */
	private static final String[] AT_ABBREVIATED = {
		// Application packages
		"com.valvizo.",
		"com.ivertex.",
		
		// Embedded scripts
		"org.mozilla.javascript.gen."
	};

	
	/**
	 * Returns true if str is considered empty, false otherwise.  A String is empty if it is null or zero length.
	 * 
	 * @param str
	 *            String to consider
	 * @return True if str is empty, false otherwise  
	 */
	public static final boolean isEmpty(String str) {
		return ((str == null) || (str.length() == 0));
	} 

	
	/**
	 * Returns a String which has been processed to convert special HTML characters
	 * (for HTML "special characters", carriage returns and line feeds) into equivalent
	 * html code so that the String can be placed inside HTML.
	 * 
	 * @param text
	 *            Text to process
	 * @return String A String safe for use in HTML code
	 */
	public static final String makeHtmlSafe(String text) {
		String newText = text;
		
		// Existing entities are not escaped again, because '&' is left unchanged.
		newText = RegExPattern.DOUBLE_QUOTE_CHAR.matcher(newText).replaceAll("&quot;");
		newText = RegExPattern.LESS_THAN_CHAR.matcher(newText).replaceAll("&lt;");
		newText = RegExPattern.GREATER_THAN_CHAR.matcher(newText).replaceAll("&gt;");
		// Each line-break match becomes "<br>", so each of the characters of "\r\n" may yield its
		// own tag, depending on the pattern.
		newText = RegExPattern.NEW_LINE_CHARS.matcher(newText).replaceAll("<br>");
		
		return newText;
	}

	
	/**
	 * Escapes characters like ., {, }, ?, etc. in a string so that it is "regular
	 * expression safe". Any of the characters in this string:
	 * 		"?" "+" "*" "." "$" "\" "|" "{" "}"
	 * Will be preceded with a backslash (\). It is returned as a Java String.
	 * 
	 * @param s
	 *            String to be made "regular expression safe".
	 * @return s A "regular expression safe" version of the String.
	 */
	public static final String makeRegExSafe(String s) {
		StringBuilder cleanedString = new StringBuilder();
		for (int pos = 0; pos < s.length(); pos++) {
			char nextChar = s.charAt(pos);
			// Only these characters are escaped; '(', ')', '[', ']' and '^' pass through
			// unescaped.
			if ("?+*.$\\|{}".indexOf(nextChar) != -1) {
				cleanedString.append('\\');
			}
			cleanedString.append(nextChar);
		}
		return cleanedString.toString();
	}

	
	/**
	 * This method converts a string that may contain characters that are significant to the UNIX shell file I/O
	 * redirection into an equivalent shell command where they are included as regular text. This currently
	 * supports putting escapes in front of the following characters: '|' (pipe), '&lt;' and '&gt;' (used for
	 * I/O redirection).
	 * 
	 * @param command
	 *            The raw string that needs to be converted over to something safe to be fed into a UNIX shell.
	 *            This cannot be null or else the method will throw an instance of
	 *            <code>NullPointerException</code>.
	 * @return A cleansed version of the <code>command</code> parameter, with each of these special shell
	 *         characters preceded by a backslash. The returned String will never be null.
	 * @throws NullPointerException
	 *             Thrown if the <code>command</code> value was null.
	 */
	public static final String makeShellCommandSafe(String command) {
		// Uses regular expressions to replace matching Strings with the given
		// replace String
		String newCommand = command;
		
		// In the replacement string, "\\\\" is one literal backslash, so "a|b" becomes "a\|b".
		newCommand = RegExPattern.VERTICAL_LINE_CHAR.matcher(newCommand).replaceAll("\\\\|");
		newCommand = RegExPattern.LESS_THAN_CHAR.matcher(newCommand).replaceAll("\\\\<");
		newCommand = RegExPattern.GREATER_THAN_CHAR.matcher(newCommand).replaceAll("\\\\>");
		
		return newCommand;
	}


	/**
	 * Returns the plural form of a word.
	 * 
	 * @param s
	 *            String containing a word that needs to be converted to plural
	 *            form
	 * @return String the plural form of s
	 */
	public static final String pluralize(String s) {
		// A null word throws NullPointerException; only these endings are handled, so "box"
		// becomes "boxes" and "day" becomes "daies".
		if (s.endsWith("s") || s.endsWith("x")) {
			// If word ends in 's' or 'x', just add es
			return s + "es";
		} else if (s.endsWith("y")) {
			// If word ends in 'y', strip last char and add 'ies'
			return (s.substring(0, s.length() - 1)) + "ies";
		} else {
			// Otherwise, just add 's'
			return s + 's';
		}
	}
	

	/**
	 * This converts a single string to a Map structure by reading the names and values off of alternating
	 * delimiters.
	 * <P>
	 * Each pair is split at the first name-value delimiter only, so any further delimiter characters become
	 * part of the value. A pair without a name-value delimiter is stored with an empty String value. Empty
	 * pairs are ignored.
	 * 
	 * @param pairsAsString
	 *            The name-value pairs in a single string found using the defined delimiters. If this is null or has a
	 *            length of zero, a non-null but empty Map is returned.
	 * @param nameValueDelimiter
	 *            The delimiter character that is used to separate names and values. Usually specificed as an equal
	 *            '=' symbol.
	 * @param pairsDelimiter
	 *            The delimiter character that is used to separate the name value pairs. Usually specified as an
	 *            ampersand '&' symbol or semicolon ';' symbol.
	 * @return A map of the names to their values; duplicate keys are given the latest value. An empty map is
	 *         returned if the input is empty or cannot be parsed.
	 */
	public static Map<String, String> convertNameValuePairStringToMap(String pairsAsString, char nameValueDelimiter, char pairsDelimiter) {
		//if the string is null or length zero, we return a map with size zero
		Map<String,String> defaultValue = new HashMap<String,String>();
		if(pairsAsString == null || pairsAsString.length() == 0){
			return defaultValue;
		}
		Map<String,String> parsedPairs = new HashMap<String,String>();
		try{
			// String.split takes a regex, so the delimiter is quoted to be matched literally.
			String [] splitByPairDelimiter = pairsAsString.split(Pattern.quote(Character.toString(pairsDelimiter)));
			for(String pairOfNameValue : splitByPairDelimiter){
				if(pairOfNameValue.length() <= 0){					
					//skip empty pairs
				}else{
					// The limit of 2 keeps later delimiters in the value: "a=b=c" gives "a" ->
					// "b=c".
					String [] splitPair = pairOfNameValue.split(Pattern.quote(Character.toString(nameValueDelimiter)), 2);
					if(splitPair.length == 1){
						//if the pair has no name-value delimiter, eg foo
						parsedPairs.put(splitPair[0], "");
					}else{
						//otherwise the normal case
						parsedPairs.put(splitPair[0], splitPair[1]);
					}
				}
			}
		}catch(Exception e){
			// Any parse failure discards the pairs already parsed and returns an empty map.
			return defaultValue;
		}
		return parsedPairs;
	}
	
	/**
	 * Converts a map of string key/value pairs into a string of name value pairs.
	 * @param parameters Map of strings
	 * @param nameValueDelimiter character delimiter between key-values
	 * @param pairsDelimiter character delimiter between pairs
	 * @return string representation of the key/values in the supplied Map
	 */
	public static String convertMapToNameValuePairString(final Map<String, String> parameters, final char nameValueDelimiter, final char pairsDelimiter){
		final StringBuilder sb = new StringBuilder();
		String val;
		// Output order follows the map's iteration order; delimiters inside keys or values are not
		// escaped, so the string may not parse back to the same map.
		for (final Map.Entry<String, String> entry : parameters.entrySet()) {
			val = entry.getValue();			
			if (sb.length() > 0){
				sb.append(pairsDelimiter);
			} // if		
			sb.append(entry.getKey()).append(nameValueDelimiter).append(val);
		} // for		
		return sb.toString();
	}
	/**
	 * search the given array of strings for a matching string
	 * @param array array to search
	 * @param value Value to Test
	 * @return true if the value is found
	 */
	public static boolean arrayContains(final String [] array, final String value){
		for(final String element : array ){
			// The value must be non-null; null elements in the array throw NullPointerException.
			if(value.compareTo(element) == 0){
				return true;
			}// if found
		}//for
		return false;
	}// arrayContains
	
	/**
	 * This allows the conversion of an exception (or any throwable) to a quick string containing the contents
	 * of it (the same as what is available via a stack trace).
	 * 
	 * @param abbreviated
	 *            Flag for whether or not to include a shortened version of the trace where only stack frames from
	 *            the packages in <code>AT_ABBREVIATED</code> are kept. If set to 'false' then a full trace is
	 *            obtained.
	 * @param exception
	 *            the exception to log
	 * @return a string containing the formatted exception details
	 */
	public static String dumpExceptionToString(final Throwable exception, final boolean abbreviated) {
		//write/convert the exception stack to string
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw) {
			@Override
			public void println(String x) {
				// If abbreviated, only stack frames containing one of the AT_ABBREVIATED prefixes are printed
				if (abbreviated && x.startsWith(AT_STARTS_WITH)) {
					boolean includeInAbbreviatedListing = false;
					for (String abbreviatedPrefix : AT_ABBREVIATED) {
						// The match is a plain substring test on the whole frame line, not a
						// prefix test.
						if (x.contains(abbreviatedPrefix)) {
							includeInAbbreviatedListing = true;
							break;
						} // if: matching prefix of "at" element found
					} // for: each prefix that indicates a valid 'at' string
					
					// The string has to be thrown out entirely if it did not match any
					if (!includeInAbbreviatedListing) {
						return;
					} // if: skip if not valid non-excluded prefix found
				} // if: this string contains an 'at' element
				
				// Otherwise, has to print the element out
				super.println(x);
			} // method: println(String)
		};
		// Closing the writer flushes everything into sw before the buffer is read.
		exception.printStackTrace(pw);
		pw.close();
		String stackTrace = sw.getBuffer().toString();

		// Build chain of exceptions
		StringBuilder errorChain = new StringBuilder();
		Throwable child = exception;
		int i = 1;
		errorChain.append("EXCEPTION CHAIN:\n");
		// The chain is numbered from 1, outermost first; a null message prints as "null".
		while (child != null) {
			errorChain.append('(').append(Integer.toString(i)).append(") ").append(child.getClass().getName()).append('\n').append(child.getMessage()).append('\n');
			child = child.getCause();
			i++;
		}

		return errorChain.toString() + '\n' + (abbreviated ? "SHORT" : "FULL") + " TRACE:\n" + stackTrace;
	} // method: dumpExceptionToString(Throwable, boolean)

	
	/**
	 * This method inserts property values of a bean (POJO) object into a string pattern. The
	 * property names are found within the pattern by the provided property marker pattern.
	 * 
	 * @param bean
	 *            The object containing the 'getProperty()' properties to describe
	 *            through a delimited pattern (eg, 'getName()' and 'getDobAsString()' could result in
	 *            the pattern 'John Doe (08/23/2006)'). This cannot be null.
	 * @param keyPattern
	 *            The pattern in which the properties of the representative
	 *            bean are inserted to create the string. Thus, a pattern such as 'server:${host} port:${port}'
	 *            would load the properties 'host' and 'port' from the bean and place them into a single
	 *            string. If this is null or empty a basic <code>bean.toString()</code> is called and that
	 *            string is returned.
	 * @param propertyMarkerPattern
	 *            The compiled pattern to find the property names (which are defined within the first group
	 *            of the regular expression, eg 'prop1(prop2)prop3' grabs 'prop2' for
	 *            retrieved properties. This cannot be null.
	 * @return The pattern with each property marker replaced by the bean's property value (an empty string
	 *         for null values), all other portions of the pattern remaining intact.
	 */
	public static String resolveProperties( final Object bean, final String keyPattern, final Pattern propertyMarkerPattern) {
		// Quick and dirty for non-set keys where we have nothing to parse anyhow...
		if (StrUtil.isEmpty(keyPattern)) {
			// The bean must be non-null even when no pattern is given.
			return bean.toString();
		} // if: no pattern set

		// A pattern is set and so it has to be filled
		StringBuilder sb = new StringBuilder();

		// Find each property marker in the pattern
		Matcher m = propertyMarkerPattern.matcher(keyPattern);
		int lastPosStored = 0;
		while (m.find()) {
			// Store non-match content string if it exists
			// Note: Need to check if start>lastPosStored otherwise we get a String
			// exception that can be avoided
			if (m.start() > lastPosStored) {
				sb.append(keyPattern.substring(lastPosStored, m.start()));
			}

			// Load and store property value
			String property = m.group(1); // Group 1 is first match, group 0 is
			// everything
			Object propertyValue = BeanUtils.getProperty(bean, property);
			if (propertyValue == null) {
				// Add an empty string to the string pattern for non-defined
				// property values
				sb.append("");
			} else {
				// Use property value instead of orig. label
				sb.append(propertyValue.toString());
			}
			lastPosStored = m.end();
		} // while: properties still found

		// Left over text
		// Note: Need to check if lastPosStored<length otherwise we get a String
		// exception that can be avoided
		if (lastPosStored < keyPattern.length()) {
			// Text after the last marker is copied, so "port:${port}!" keeps its "!".
			sb.append(keyPattern.substring(lastPosStored, keyPattern.length()));
		}

		return sb.toString();
	} // method: resolveProperties(Object, String, Pattern)

	
	/**
	 * This method replaces any plus '+' symbols with the percent-escaped code '%2B' which allows them to
	 * be used within a URL-compatible string text format, eg
	 * <code>"http://...?myName=John+Doe..." &rarr; "http://...?myName=John%2BDoe..."</code>.
	 * Additional escaping of the string may have to be done as needed.
	 * 
	 * @param text
	 *            The string to peform the plus symbol escape value transform. If this is null, then null is
	 *            simply returned.
	 * @return The string passed into this method but with any plus symbols replaced with the percent-escaped
	 *         code. This will be null only if 'null' is passed into the method.
	 */
	public static String escapeStringForURI(String text) {
		   if(text == null) {
			   return null;
		   } else {//note that a space is represented by a plus sign, so we have to escape
			   //the plus sign
			   return RegExPattern.ESCAPED_PLUS_CHAR.matcher(text).replaceAll("%2B");
		   }
	   }
		

	/**
	 * Limit the length of a string to <code>maxLength</code> characters, adding the supplied <code>addString</code>
	 * to the end of the string if any character are are removed.
	 *  
	 *  
	 * @param string
	 *            The string to limit the length of
	 * @param maxLength
	 *            The max length of characters in the string before it is truncated.
	 * @param addString
	 *            The string to add to the end of the resulting value. If null or empty it is ignored and the
	 *            string is simply truncated. If set, the string is only truncated when it is longer than
	 *            <code>maxLength</code> plus the length of this string, in which case this string is added
	 *            to the end of the truncated value.
	 * @return The truncated string if a portion needed to be removed, otherwise the string with no changes.
	 *         It cannot be null unless the <code>string</code> value is null, in which a null is also returned.
	 */
	public static String limitLength(String string, int maxLength, String addString) {
		if (string == null) {
			return null;
		}
		if (string.length() > maxLength) {
			/*
			 * See if the string we're going to add only goes the part of the way there, otherwise just return
			 * portion of original string
			 */
			if (StrUtil.isEmpty(addString)) {
				// There is a zero length String and so we can just abruptly stop before there is a chance of
				// too many characters being returned
				return string.substring(0, maxLength);
			} // if: no addString supplied

			/*
			 * The string is only truncated and marked with 'addString' if it is longer than the maximum plus
			 * the length of 'addString'; otherwise it is returned unchanged.
			 */
			if ((maxLength + addString.length()) < string.length()) {
				// The string simply has to be cropped otherwise to the maximum number of characters as
				// specified
				return string.substring(0, maxLength) + addString;
			}
			return string;
		} else {
			// The original string is not too long
			return string;
		}
	}

	/**
	 * Check to see if the string passed in contains a valid number .  Should pass wherever parseDouble will succeed
	 * @param str the string to check
	 * @return true for numeric strings else false
	 */
	public static boolean isNumeric(String str) {
		try {
			// This is as lenient as parseDouble: "NaN", "1e3" and " 2 " pass, and null throws
			// NullPointerException rather than returning false.
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	} // isNumeric
	
}
