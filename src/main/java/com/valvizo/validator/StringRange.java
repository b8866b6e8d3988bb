/*
 * Holds a list of string values and string ranges, split on RegExPattern.PATTERN_COMMA at
 * construction and on RegExPattern.PATTERN_DASH at each query. A single element matches by exact
 * equality. A two-part element matches values between its start and end, inclusive, by
 * String.compareTo. Queries return a yes/no answer or a count of matching elements.
 */
package com.valvizo.validator;

import com.valvizo.types.RegExPattern;

/**
 * Form input checking utility class.
 */
public class StringRange {
	private final String ranges;

	/**
	 * The spec split once at construction; each query splits these pieces again.
	 */
	private final String[] elements;

	public StringRange(String ranges) {
		this.ranges = ranges;
		this.elements = RegExPattern.PATTERN_COMMA.split(ranges);
	}

	@Override
	public String toString() {
		return this.ranges;
	}

	public boolean inList(String value) {
		return inRange(value);
	}

	/**
	 * values must be non-null. Null or empty entries count as no match.
	 */
	public boolean inList(String[] values) {
		for (String value : values) {
			if (inRange(value)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * value must be non-null. Null or empty entries add 0, and a value inside several elements
	 * adds one for each.
	 */
	public int count(String[] value) {
		int count = 0;

		for (String aValue : value) {
			count += countRange(aValue);
		}

		return count;
	}

	/**
	 * Without the length test, lexicographic order would let short values slip into ranges: with
	 * start "A00" and end "A99", "A5" sorts between them, but its length differs, so it fails,
	 * while "A50" passes.
	 */
	private boolean inRange(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}

		for (String element : this.elements) {
			String[] range = RegExPattern.PATTERN_DASH.split(element);

			if (range.length == 1) {
				if (range[0].compareTo(value) == 0) {
					return true;
				}
			} else {
				// ranges only match values with the same length as the range start
				if (range[0].length() == value.length()
				    && range[0].compareTo(value) <= 0
				    && range[1].compareTo(value) >= 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same matching as inRange, but counts every matching element instead of stopping at the
	 * first.
	 */
	private int countRange(String value) {
		int count = 0;

		if (value == null || value.length() == 0) {
			return count;
		}

		for (String element : this.elements) {
			String[] range = RegExPattern.PATTERN_DASH.split(element);

			if (range.length == 1) {
				if (range[0].compareTo(value) == 0) {
					count++;
				}
			} else {
				// ranges only match values with the same length as the range start
				if (range[0].length() == value.length()
				    && range[0].compareTo(value) <= 0
				    && range[1].compareTo(value) >= 0) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Returns true on the first string the arrays share. Null arrays give false, but entries must
	 * be non-null for compareTo.
	 */
	public static boolean isInList(String[] array1, String[] array2) {
		for (int i = 0; array1 != null && i < array1.length; i++) {
			for (int j = 0; array2 != null && j < array2.length; j++) {
				if (array1[i].compareTo(array2[j]) == 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Once list is non-empty, both its entries and value must be non-null for compareTo.
	 */
	public static boolean isInList(String[] list, String value) {
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].compareTo(value) == 0) {
				return true;
			}
		}

		return false;
	}
}
