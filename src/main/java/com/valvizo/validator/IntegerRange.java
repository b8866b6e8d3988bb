/*
 * Holds a list of integers and inclusive integer ranges, split on RegExPattern.PATTERN_COMMA once
 * in the constructor. It answers whether a value falls in any element, or in how many elements.
 * Each query splits every element again on RegExPattern.PATTERN_DASH and parses its numbers, so
 * malformed text throws NumberFormatException only when a query reaches it, not at construction.
 * Static helpers test whether two Integer arrays share a value.
 */
package com.valvizo.validator;

import com.valvizo.types.RegExPattern;

/**
 * Form input checking utility class.
 */
public class IntegerRange {
	/**
	 * The spec text as given; toString returns it for error messages.
	 */
	private final String ranges;

	/**
	 * The spec split once at construction; each query parses these pieces again.
	 */
	private final String[] elements;

	public IntegerRange(String ranges) {
		this.ranges = ranges;
		this.elements = RegExPattern.PATTERN_COMMA.split(ranges);
	}

	@Override
	public String toString() {
		return this.ranges;
	}

	/**
	 * Text that is not an int returns false before lookup, so values outside int range fail even
	 * though inRange compares longs.
	 */
	public boolean inList(String value) {
		if (!InputCheck.isInt(value)) {
			return false;
		}

		return inRange(new Integer(value));
	}

	public boolean inList(Integer value) {
		return inRange(value);
	}

	public boolean inList(long value) {
		return inRange(value);
	}

	/**
	 * True on the first value that is in range. A null array, or one where every value misses,
	 * gives false. A null Integer entry resolves to inRange(Number), which returns false.
	 */
	public boolean inList(Integer[] value) {
		for (int i = 0; value != null && i < value.length; i++) {
			if (inList(value[i])) {
				return true;
			}
		}

		return false;
	}

	public boolean inList(long[] value) {
		for (int i = 0; value != null && i < value.length; i++) {
			if (inList(value[i])) {
				return true;
			}
		}

		return false;
	}

	public int count(Integer value) {
		return countRange(value);
	}

	/**
	 * Sums countRange over all values, so a value inside several overlapping elements, or repeated
	 * in the array, is counted each time.
	 */
	public int count(Integer[] value) {
		int count = 0;

		for (int i = 0; value != null && i < value.length; i++) {
			count += countRange(value[i]);
		}

		return count;
	}

	private boolean inRange(Number value) {
		if (value == null) {
			return false;
		}

		return inRange(value.longValue());
	}

	/**
	 * A single part must equal the value exactly. Otherwise range[0] and range[1] are inclusive
	 * bounds: start 5 and end 9 match 5 through 9. Any parts after the second are ignored.
	 */
	private boolean inRange(long value) {
		for (String element : this.elements) {
			String[] range = RegExPattern.PATTERN_DASH.split(element);

			if (range.length == 1) {
				if (Long.parseLong(range[0]) == value) {
					return true;
				}
			} else if (Long.parseLong(range[0]) <= value && Long.parseLong(range[1]) >= value) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Matches the same way as inRange, but with int parsing, and counts every matching element
	 * instead of stopping at the first.
	 */
	private int countRange(Integer value) {
		int count = 0;

		if (value == null) {
			return count;
		}

		for (String element : this.elements) {
			String[] range = RegExPattern.PATTERN_DASH.split(element);

			if (range.length == 1) {
				if (Integer.parseInt(range[0]) == value.intValue()) {
					count++;
				}
			} else {
				if (Integer.parseInt(range[0]) <= value.intValue() && Integer.parseInt(range[1]) >= value.intValue()) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Returns true on the first value the arrays share. Null arrays give false, but entries must
	 * be non-null, because compareTo is called on them.
	 */
	public static boolean isInList(Integer[] array1, Integer[] array2) {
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
	 * Null entries are skipped before the Integer is unboxed for the int comparison.
	 */
	public static boolean isInList(Integer[] list, int value) {
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i] != null && list[i] == value) {
				return true;
			}
		}

		return false;
	}
}
