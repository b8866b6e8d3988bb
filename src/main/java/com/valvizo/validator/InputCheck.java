/*
 * Static boolean checks for form strings: emptiness, character classes, integer and float parsing
 * against bounds, month/year text, hex colours, dotted IPv4 addresses, card numbers with a Luhn
 * checksum, card security codes, card expiry against today's date, telephone digit counts and
 * e-mail shape. Most numeric checks call Integer.parseInt or Float.parseFloat and turn a
 * NumberFormatException into false, so unparsable input returns false instead of throwing. Range,
 * array, outside-range, month/year and IP checks all call isIntWithinRange. The class keeps no
 * mutable state; the compiled patterns are shared constants.
 */
package com.valvizo.validator;

import com.valvizo.types.CountryType;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/**
 * Form input checking utility class.
 */
public class InputCheck {
	private static final Pattern PATTERN_EMAIL = Pattern.compile(
			"^[\\w]([\\.\\-\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,10}$", Pattern.CASE_INSENSITIVE);
	/**
	 * Exactly ten digits, with no separators or plus sign, because the whole input must match.
	 */
	private static final Pattern PATTERN_TELEPHONE_US = Pattern.compile("^\\d{10}+$");
	/**
	 * 10 to 32 digits inclusive, with no separators or plus sign.
	 */
	private static final Pattern PATTERN_TELEPHONE = Pattern.compile("^\\d{10,32}+$");
	private static final Pattern PATTERN_FIFTEEN = Pattern.compile("^\\d{15}+$");
	private static final Pattern PATTERN_SIXTEEN = Pattern.compile("^\\d{16}+$");
	private static final Pattern PATTERN_THREE = Pattern.compile("^\\d{3}+$");
	private static final Pattern PATTERN_FOUR = Pattern.compile("^\\d{4}+$");

	/**
	 * trim() runs before the length test, so a string of only whitespace counts as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String input) {
		return !isEmpty(input);
	}

	/**
	 * Two nulls count as a match. One null against a non-null string is a mismatch, not an
	 * exception.
	 */
	public static boolean isMatch(String first, String second) {
		if (first == null && second == null) {
			return true;
		}

		return first != null && second != null && first.equals(second);
	}

	/**
	 * An empty string passes because the loop never runs. Character.isLetterOrDigit also accepts
	 * non-ASCII letters and digits.
	 */
	public static final boolean isAlphaNumeric(String s) {
		if (s == null) {
			return false;
		}

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (!Character.isLetterOrDigit(c)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * otherValidChars lists extra allowed characters, e.g. ("a-b", "-") is true. It is read only
	 * for characters that are not letters or digits, so it must be non-null whenever such a
	 * character appears.
	 */
	public static final boolean isAlphaNumericPlus(String s, String otherValidChars) {
		if (s == null) {
			return false;
		}

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (!Character.isLetterOrDigit(c) && otherValidChars.indexOf(c) == -1) {
				return false;
			}
		}

		return true;
	}

	public static final boolean isAlpha(String s) {
		if (s == null) {
			return false;
		}

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (!Character.isLetter(c)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Only single characters are tested, not their order. "1.2.3", "+-" and the empty string all
	 * pass.
	 */
	public static final boolean isNumeric(String s) {
		if (s == null) {
			return false;
		}

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (!Character.isDigit(c) && c != '.' && c != '+' && c != '-') {
				return false;
			}
		}

		return true;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty or blank text, decimals and
	 * values outside int range, and each of these returns false here.
	 */
	public static boolean isInt(String input) {
		try {
			//noinspection ResultOfMethodCallIgnored
			Integer.parseInt(input);

			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * An empty array returns true because no element can fail. A null element fails through isInt.
	 */
	public static boolean isIntArray(String[] input) {
		if (input == null) {
			return false;
		}

		for (String anInput : input) {
			if (!isInt(anInput)) {
				return false;
			}
		}

		return true;
	}

	public static boolean isIntArrayWithinRange(String[] input, int minValue, int maxValue) {
		if (input == null) {
			return false;
		}

		for (String anInput : input) {
			if (!isIntWithinRange(anInput, minValue, maxValue)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * In this family, unparsable input returns false rather than passing the negated test, so
	 * isIntZero("abc") and isIntNonZero("abc") are both false.
	 */
	public static boolean isIntZero(String input) {
		try {
			return Integer.parseInt(input) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isIntNonZero(String input) {
		try {
			return Integer.parseInt(input) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isIntGreaterThanZero(String input) {
		try {
			return Integer.parseInt(input) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isIntGreaterThan(String input, int value) {
		try {
			return Integer.parseInt(input) > value;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isIntLessThanZero(String input) {
		try {
			return Integer.parseInt(input) < 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isIntLessThan(String input, int value) {
		try {
			return Integer.parseInt(input) < value;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isIntZeroOrMore(String input) {
		try {
			return Integer.parseInt(input) >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isIntZeroOrLess(String input) {
		try {
			return Integer.parseInt(input) <= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Both bounds are inclusive: with 1 and 12, "1" and "12" pass and "0" and "13" fail.
	 */
	public static boolean isIntWithinRange(String input, int minValue, int maxValue) {
		try {
			int value = Integer.parseInt(input);

			return value >= minValue && value <= maxValue;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * isIntWithinRange returns false for unparsable input, so this returns true for "abc" and for
	 * null, not only for numbers outside the bounds.
	 */
	public static boolean isIntOutsideOfRange(String input, int minValue, int maxValue) {
		return !isIntWithinRange(input, minValue, maxValue);
	}

	/**
	 * Input that StrUtil.isEmpty flags is rejected before parsing. Float.parseFloat also accepts
	 * forms such as "NaN", "Infinity" and a trailing "f".
	 */
	public static boolean isFloat(String input) {
		if (StrUtil.isEmpty(input)) {
			return false;
		}

		try {
			Float.parseFloat(input);

			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Counts the characters after the first dot of the trimmed text. With a maximum of 2, "3.145"
	 * has three decimals and fails, "3.1" passes, and "3" with no dot passes. Trimming matters
	 * because parseFloat accepts trailing spaces, which would otherwise be counted as decimals.
	 */
	public static boolean isFloatWithinDecimals(String input, int maxDecimalPositions) {
		if (isFloat(input)) {
			String inputTrimmed = input.trim();

			int decimalIndex = inputTrimmed.indexOf('.');

			if (decimalIndex == -1) {
				return true;
			}

			int realDecimalCount = inputTrimmed.substring(decimalIndex + 1, inputTrimmed.length()).length();

			if (realDecimalCount <= maxDecimalPositions) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True for both 0.0 and -0.0, since neither is below or above zero.
	 */
	public static boolean isFloatZero(String input) {
		try {
			float f = Float.parseFloat(input);

			return !((f < 0) || (f > 0));

		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Parses as a double rather than a float, unlike the other float checks here.
	 */
	public static boolean isFloatNonZero(String input) {
		try {
			return Double.parseDouble(input) != 0.0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isFloatGreaterThanZero(String input) {
		try {
			return Float.parseFloat(input) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isFloatGreaterThan(String input, float value) {
		try {
			return Float.parseFloat(input) > value;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isFloatLessThanZero(String input) {
		try {
			return Float.parseFloat(input) < 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isFloatLessThan(String input, float value) {
		try {
			return Float.parseFloat(input) < value;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isFloatZeroOrMore(String input) {
		try {
			return Float.parseFloat(input) >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isFloatZeroOrLess(String input) {
		try {
			return Float.parseFloat(input) <= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Both bounds are inclusive, as in isIntWithinRange.
	 */
	public static boolean isFloatWithinRange(String input, float minValue, float maxValue) {
		try {
			float value = Float.parseFloat(input);

			return value >= minValue && value <= maxValue;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The int bounds widen to float for the call. Unparsable input returns true, as with
	 * isIntOutsideOfRange.
	 */
	public static boolean isFloatOutsideOfRange(String input, int minValue, int maxValue) {
		return !isFloatWithinRange(input, minValue, maxValue);
	}

	/**
	 * Expects exactly two parts after splitting on RegExPattern.PATTERN_SLASH: a month from 1 to
	 * 12 and a year from 5 to 99. "3/27" passes, while "13/27" and "3/2027" fail. "03/27" also
	 * passes, because parseInt reads "03" as 3.
	 */
	public static boolean isMonthYear(String input) {
		if (input == null) {
			return false;
		}

		if (!input.contains("/")) {
			return false; // missing slash
		}

		// The contains check above rejects input without a slash before any split.
		String[] splitData = RegExPattern.PATTERN_SLASH.split(input);

		if (splitData.length != 2) {
			return false; // missing month or year
		}

		if (!isIntWithinRange(splitData[0], 1, 12)) {
			return false; // month is not valid or missing
		}

		//noinspection RedundantIfStatement
		if (!isIntWithinRange(splitData[1], 5, 99)) {
			return false; // year is not valid or missing
		}

		return true;
	}

	/**
	 * Strips one leading '#', then requires the rest to parse as a base-16 int. The digit count is
	 * not tested, so "#ff8800" and "#f" both pass, while "#" fails because parseInt rejects empty
	 * text.
	 */
	public static boolean isHexColor(String hexColor) {
		if (hexColor == null) {
			return false;
		}

		if (hexColor.startsWith("#")) {
			hexColor = hexColor.substring(1);
		}

		try {
			//noinspection ResultOfMethodCallIgnored
			Integer.parseInt(hexColor, 16);

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Null fails even when minLength is zero.
	 */
	public static boolean isStringMinLength(String string, int minLength) {
		return (string != null && string.length() >= minLength);
	}

	/**
	 * Both length bounds are inclusive.
	 */
	public static boolean isStringWithinLength(String string, int minLength, int maxLength) {
		return (string != null && string.length() >= minLength && string.length() <= maxLength);
	}

	public static boolean isIP(String ip) {
		String[] splitIP = RegExPattern.PATTERN_DOT.split(ip);

		if (splitIP.length == 4) {
			for (int splitIndex = 0; splitIndex < 4; splitIndex++) {
				String ipSegment = splitIP[splitIndex];

				if (!isIntWithinRange(ipSegment, 0, 255)) {
					return false;
				}
			}

			// if we got this far then the IP is valid
			return true;
		}

		return false;
	}

	/**
	 * An empty array returns true. The array itself must be non-null.
	 */
	public static boolean isIPArray(String[] ips) {
		for (String ip : ips) {
			if (!InputCheck.isIP(ip)) {
				return false; // at least one ip is invalid
			}
		}

		return true; // the ip array looks legit
	}

	/**
	 * The prefix sets the required length: 34 or 37 need 15 digits; 4, 51 to 55, 6011 and 65 need
	 * 16; any other prefix fails. The length patterns also require that every character is a
	 * digit, so the parseInt calls in the loop below get only digits. number must be non-null.
	 */
	public static boolean isValidCardNumber(String number) {
		// Check to see if the length is valid
		if (number.startsWith("34") || number.startsWith("37")) {
			// American Express: 15 digits
			if (!PATTERN_FIFTEEN.matcher(number).matches()) {
				return false;
			}
		} else if (number.startsWith("4")) {
			// Visa: 16 digits
			if (!PATTERN_SIXTEEN.matcher(number).matches()) {
				return false;
			}
		} else if (number.startsWith("51") ||
		           number.startsWith("52") ||
		           number.startsWith("53") ||
		           number.startsWith("54") ||
		           number.startsWith("55")) {
			// Master Card
			// 51, 52, 53, 54 or 55
			// 16 digits
			if (!PATTERN_SIXTEEN.matcher(number).matches()) {
				return false;
			}
		} else if (number.startsWith("6011") || number.startsWith("65")) {
			// Discover: 6011 or 65, 16 digits
			if (!PATTERN_SIXTEEN.matcher(number).matches()) {
				return false;
			}
		} else {
			return false;
		}

		// Use the Luhn Algorithm to validate
		int sum = 0;
		// Starting from the rightmost digit, every second digit is doubled, and a doubled value
		// above 9 becomes digit % 10 + 1, the sum of its two digits. For a number ending in 59,
		// the 9 is added unchanged and the 5 doubles to 10, which then becomes 1. The number
		// passes when the total is a multiple of 10.
		boolean alternate = false;

		for (int index = number.length() - 1; index >= 0; index--) {
			int digit = Integer.parseInt(number.substring(index, index + 1));

			// Process every other digit and start with the right-most
			if (alternate) {
				digit *= 2;

				if (digit > 9) {
					digit = digit % 10 + 1;
				}
			}

			sum += digit;
			alternate = !alternate;
		}

		return sum % 10 == 0;
	}

	/**
	 * Only the card number's prefix chooses the code length: 34 or 37 require four digits, and
	 * every other number requires three. The number itself is not validated here.
	 */
	public static boolean isValidCardCode(String number, String code) {
		if (number.startsWith("34") || number.startsWith("37")) {
			// American Express has 4 digit card codes
			return PATTERN_FOUR.matcher(code).matches();
		}

		// All other cards are 3 digit card codes
		return PATTERN_THREE.matcher(code).matches();
	}

	/**
	 * Compares against the system clock, with Calendar months shifted to 1 to 12. year is compared
	 * directly to the four-digit Calendar.YEAR, so a two-digit year such as 27 is below it and
	 * fails. An expiry in the current month still passes.
	 */
	public static boolean isValidCardExpiration(int month, int year) {
		Calendar calendar = new GregorianCalendar();

		// we add plus one because January is 0
		int currentMonth = (calendar.get(Calendar.MONTH) + 1);
		int currentYear = calendar.get(Calendar.YEAR);

		// is the year past the current year?
		if (year > currentYear) {
			return true;
		}

		// is the year before the current year?
		if (year < currentYear) {
			return false;
		}

		// is the month in the past this year?
		return month >= currentMonth;

	}

	/**
	 * country is compared with the United States abbreviation from CountryType. A match needs
	 * exactly ten digits; any other country needs 10 to 32. country must be non-null.
	 */
	public static boolean isValidTelephone(String telephone, String country) {
		if (country.equals(CountryType.United_States.getAbbreviation())) {
			return PATTERN_TELEPHONE_US.matcher(telephone).matches();
		}

		return PATTERN_TELEPHONE.matcher(telephone).matches();
	}

	public static boolean isValidEmailAddress(String emailAddress) {
		if (emailAddress == null || emailAddress.isEmpty()) {
			return false;
		}

		return PATTERN_EMAIL.matcher(emailAddress).matches();
	}
}
