package com.valvizo.extended;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Wraps the 'price' of an item.
 * Provides methods to convert (from) monetary values.
 *
 */
public class Price implements Comparable<Price>, Serializable {

	/**
	 * The serial version of this object.
	 */
	private static final long serialVersionUID = 4018471736067237329L;
	
	/**
	 * The 'amount' of this object.
	 */
	private final double price;
	
	/**
	 * Global 'constant' that represents a zero 'amount'.
	 */
	public static final Price Zero = new Price();
	
	/**
	 * Used to format the 'amount' in international currency format.
	 */
	private static final NumberFormat nf;
	static {
		// Uses the default locale's number format, so the decimal separator follows that locale.
		// Grouping is off, so 1234.5 prints as "1234.50". Output is padded to 2 decimals and cut
		// at 4, so 1.23456 prints as "1.2346".
		nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(false);
		
		// The minimum number of decimal places currency can have.
		nf.setMinimumFractionDigits(2);
		
		// We need a maximum for an upper bounds value.
		nf.setMaximumFractionDigits(4);
	}
	
	/**
	 * Converts pennies (hundreths of dollars) to dollars.
	 * @param pennies Pennies.
	 * @return Amount as a dollar.
	 */
	public static double fromPennies(int pennies) {
		// For example, 150 pennies is 1.5 dollars.
		return (pennies / 100.0d);
	}
	
	/**
	 * Converts tenths of pennies (thousandths of dollars) to dollars.
	 * @param tenthPennies Tenth Pennies.
	 * @return Amount as a dollar.
	 */
	public static double fromTenthPennies(int tenthPennies) {
		// For example, 1235 tenth pennies is 1.235 dollars.
		return (tenthPennies / 1000.0d);
	}
	
	/**
	 * Converts big pennies (ten-thousandths of dollars) to dollars.
	 * @param bigPennies Big Pennies.
	 * @return Amount as dollars.
	 */
	public static double fromBigPennies(long bigPennies) {
		return (bigPennies / 10000.0d);
	}
	
	/**
	 * Converts a dollar to Pennies (2 dec. pl.).
	 * @param amount Amount to convert (Any number of decimal places).
	 * @return Specified amount as whole pennies.
	 */
	public static int toWholePennies(double amount) {
		// Any leftover fraction of a cent rounds towards positive. 1.2301 becomes 12301 big
		// pennies and then 124 pennies. -1.2301 becomes -123 remainder -1, which stays -123.
		long bigPennies = toBigPennies(amount);
		
		// Any remaining positive fraction of a cent counts as one more cent; division already
		// rounds a negative amount up.
		int i = (int) (bigPennies / 100);
		
		if (bigPennies % 100 > 0) {
			i++;
		}
		
		return i;
	}
	
	/**
	 * Converts a dollar to tenth pennies (3 dec. pl.).
	 * @param amount Amount to convert (Any number of decimal places).
	 * @return Specified amount as tenth pennies.
	 */
	public static int toTenthPennies(double amount) {
		// Rounds up the same way at 3 places. 1.2345 becomes 12345 big pennies and then 1235 tenth
		// pennies; -1.2345 becomes -1234.
		long bigPennies = toBigPennies(amount);
		
		// Any remaining positive fraction of a tenth cent counts as one more tenth cent.
		int i = (int) (bigPennies / 10);
		
		if (bigPennies % 10 > 0) {
			i++;
		}
		
		return i;
	}
	
	/**
	 * Converts a dollar to big pennies (4 dec. pl.).
	 * @param amount Amount to convert (up to 4 decimal places).
	 * @return Specified amount as big pennies.
	 */
	public static long toBigPennies(double amount) {
		// Math.round rounds half up at 4 places. 1.23456 times 10000 is 12345.6, which gives
		// 12346.
		return java.lang.Math.round(amount * 10000.0);
	}
	
	/**
	 * (p1-p2)
	 * @param p1 Left side operand.
	 * @param p2 Right side operand.
	 * @return [p1-p2] as a Price object.
	 */
	public static Price diff(Price p1, Price p2) {
		return p1.remove(p2);
	}
	
	/**
	 * Default instance.  Equivalent to zero.
	 */
	public Price() {
		// Price.Zero and every null or empty input resolve to this 0.0 amount.
		price = 0.0;
	}
	
	/**
	 * @param copy Price to copy as this instance.
	 */
	public Price(Price copy) {
		
		if (null != copy) {
			price = copy.toDouble();
		} else {
			price = 0.0;
		}
	}
	
	/**
	 * @param price Dollar value to store in this instance.
	 */
	public Price(double price) {
		this.price = price;
	}
	
	/**
	 * @param price Dollar value to store in this instance.
	 */
	public Price(float price) {
		// A float is first rounded up to 3 places, which removes float noise. 1.2345f is stored as
		// 1.235.
		this.price = fromTenthPennies(toTenthPennies(price));
	}
	
	/**
	 * @param pennies Pennies to convert.
	 */
	public Price(int pennies) {
		// An int is read as pennies, not dollars. new Price(150) holds 1.50.
		price = fromPennies(pennies);
	}
	
	/**
	 * @param money Amount to store.
	 */
	public Price(String money) throws NumberFormatException {
		
		// Null or empty text gives zero. Any other unparsable text throws NumberFormatException
		// from Double.parseDouble.
		if (null == money || money.length() == 0) {
			price = 0.0;
		} else {
			price = Double.parseDouble(money);
		}
	}
	
	/**
	 * Formats the amount in international currency format and returns the
	 * formatted value.
	 * @return The amount formatted as currency.
	 */
	public String formatCurrency() {
		double toFormat = price;
		
		// -0.0 == 0.0 is true, so negative zero prints as "0.00" rather than "-0.00".
		if (toFormat == -0.0d) {
			toFormat = 0.0d;
		}
		
		return nf.format(toFormat);
	}
	
	/** {@inheritDoc}
	 * Returns the formatted amount in international currency format.
	 * @see #formatCurrency
	 */
	@Override
	public String toString() {
		return formatCurrency();
	}
	
	/**
	 * @return The raw 'amount'.
	 */
	public double toDouble() {
		return price;
	}
	
	/**
	 * @return The raw 'amount' as BigDecimal Object.
	 */	
	public BigDecimal toBigDecimal() {
		// Going through String.valueOf keeps the printed decimal. 0.1 becomes BigDecimal 0.1, not
		// its long binary expansion.
		return new BigDecimal(String.valueOf(price));
	}
	
	/**
	 * Converts and returns the 'amount' to whole pennies (2 dec. pl.).
	 * @return The 'amount' stored as whole pennies (2 dec. pl.).
	 */
	public int toWholePennies() {
		return toWholePennies(this.price);
	}
	
	/**
	 * Converts and returns the 'amount' to big pennies (4 dec. pl.).
	 * @return The 'amount' stored as big pennies (4 dec. pl.).
	 */
	public long toBigPennies() {
		return toBigPennies(this.price);
	}
	
	/**
	 * @return The 'amount' to a float value.
	 */
	public float toFloat() {
		return (float) price;
	}
	
	/**
	 * This instance > {@code that} Price object.
	 * @param that Price object to compare.
	 * @return true when this > {@code that} Price Object.
	 */
	public boolean greaterThan(Price that) {
		return this.price > that.price;
	}	
	
	/**
	 * This instance >= {@code that} Price object.
	 * @param that Price object to compare.
	 * @return true when this >= {@code that} Price Object.
	 */
	public boolean greaterThanOrEqualTo(Price that) {
		return this.price >= that.price;
	}
	
	/**
	 * This instance < {@code that} Price object.
	 * @param that Price object to compare.
	 * @return true when this < {@code that} Price Object.
	 */
	public boolean lessThan(Price that) {
		return this.price < that.price;
	}
	
	/**
	 * This instance <= {@code that} Price object.
	 * @param that Price object to compare.
	 * @return true when this <= {@code that} Price Object.
	 */
	public boolean lessThanOrEqualTo(Price that) {
		return this.price <= that.price;
	}
	
	/**
	 * Compares the amount of this Price and the given double converted to a Price Object.
	 * @param amount double value to compare
	 * @return -1 when this Price < conv to Price.
	 *          0 when this Price = conv to Price.
	 *          1 when this Price > conv to Price.
	 */
	public int compareTo(double amount) {
		// A double is compared exactly. A float is first rounded up to 3 places by the float
		// constructor.
		return this.compareTo(new Price(amount));
	}
	
	/**
	 * Compares the amount of this Price and the given float converted to a Price Object.
	 * @param amount float value to compare
	 * @return -1 when this Price < conv to Price.
	 *          0 when this Price = conv to Price.
	 *          1 when this Price > conv to Price.
	 */
	public int compareTo(float amount) {
		return this.compareTo(new Price(amount));
	}
	
	/** {@inheritDoc}
	 * Compares the amount of this Price to the Price Object.
	 * @param that Price object to compare
	 * @return -1 when this Price < {@code that} additive.
	 *          0 when this Price = {@code that} additive.
	 *          1 when this Price > {@code that} additive.
	 */
	@Override
	public int compareTo(Price that) throws NullPointerException {
		
		// Comparing to null throws instead of ordering null first or last.
		if (null == that) {
			throw new NullPointerException();
		}
		
		if (this.lessThan(that)) {
			return -1;
		} else if (this.equals(that)) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * 
	 * Returns a hash code value for the object.
	 * This method is supported for the benefit of hash tables such as those provided by HashMap.
	 * The general contract of hashCode is:
	 * 	1 - Whenever it is invoked on the same object more than once during an execution of a Java application,
	 *      the hashCode method must consistently return the same integer, provided no information used in
	 *      equals comparisons on the object is modified.  This integer need not remain consistent from
	 *      one execution of an application to another execution of the same application.
	 *      
	 * 	2 - If two objects are equal according to the equals(Object) method, then calling the
	 * 		hashCode method on each of the two objects must produce the same integer result.
	 * 
	 * 	3 - It is not required that if two objects are unequal according to the
	 * 		{@link #equals(Object)} method, then calling the <code>hashCode</code> method on each of the two
	 * 		objects must produce distinct integer results.  However, the programmer should be aware that
	 * 		producing distict integer results for unequal objects may improve the performance of hash tables.
	 * 
	 * @see #equals(Object)
	 * 
	 * @return A hash code value for this object.
	 */
	@Override
	public int hashCode() {
		// Equal amounts always give equal whole pennies, so this agrees with equals. Unequal
		// amounts in the same cent share a hash.
		return this.toWholePennies();
	}	
	
	/** {@inheritDoc}
	 * <p>Indicates whether some other object is "equal to" this one.</p>
   	 * <p>The {@code equals()} method implements an equivalence relation on non-null object references:
   	 * <ul>
     * <li>It is <i>reflexive</i>: for any non-null reference value {@code x},
     * {@code x.equals(x)} should return {@code true}.
     * <li>It is <i>symmetric</i>: for any non-null reference values {@code x} and
     * {@code y}, {@code x.equals(y)} should return {@code true} if and only if {@code y.equals(x)} returns {@code true}.
     * <li>It is <i>transitive</i>: for any non-null reference values {@code x},
     * {@code y}, and {@code z}, if {@code x.equals(y)} returns {@code true}, and {@code y.equals(z)} returns {@code true},
     * then {@code x.equals(z)} should return {@code true}.
     * <li>It is <i>consistent</i>: for any non-null reference values {@code x} and
     * {@code y}, multiple invocations of {@code x.equals(y)} consistently return {@code true} or consistently return {@code false},
     * provided no information used in {@code equals} <i>comparisons</i> on the objects is modified.
     * 
     * <li>For any non-null reference value {@code x}, {@code x.equals(null)} should
     * return {@code false}.
     * </ul></p>
     * 
     * <p>Specified by:<br />{@code equals} in class {@code Object}<br/></p>
     * 
     * @param that The reference object with which to compare.
     * @return {@code true} if this object is the same as the obj argument; {@code false} otherwise.
     * @see #hashCode
	 */
	@Override
	public boolean equals(Object that) {
		
		if (this == that) {
			return true;
		} else if (that instanceof Price) {
			// Compares the raw doubles, without rounding to pennies.
			return (this.price == ((Price) that).price);
		} else {
			return false;
		}
	}
	
	/**
     * Adds a dollar amount to this instance and return a new instance containing the sum.
     * @param amount Dollar amount to add.
     * @return New price object containing specified result.
     */
    public Price add(double amount) {
    	// Sums are done in big pennies, so the result is cut to 4 places. 0.1 plus 0.2 is 1000
    	// plus 2000, which gives exactly 0.3.
    	return new Price(fromBigPennies(this.toBigPennies() + toBigPennies(amount)));
    }
    
    /**
     * Adds 2 Price amounts and returns a new result.
     * @param amount Dollar amount to add.
     * @return New price object containing specified result.
     */
    public Price add(Price amount) {
    	return new Price(fromBigPennies(this.toBigPennies() + amount.toBigPennies()));
    }
    
    /**
     * Subtracts dollar amount from this instance and returns a new instance containing the difference.
     * @param amount Dollar amount to subtract.
     * @return New price object containing specified result.
     */
    public Price remove(double amount) {
        // The difference is also rounded to 4 places first. 1.00 minus 0.3333 gives 0.6667.
        return new Price(fromBigPennies(this.toBigPennies() - toBigPennies(amount)));
    }
    
    /**
     * Subtracts dollar amount from this instance and returns a new result.
     * @param amount Dollar amount to subtract.
     * @return New price object containing specified result.
     */
    public Price remove(Price amount) {
    	return new Price(fromBigPennies(this.toBigPennies() - amount.toBigPennies()));
    }
    
    /**
     * 
     * @return A Price that is the inverse of this instance.
     */
    public Price invert() {
    	long bigPennies = this.toBigPennies();
    	// The negation is done on big pennies, so the result is rounded to 4 places.
    	bigPennies *= -1L;
    	return new Price(fromBigPennies(bigPennies));
    }
    
    /**
     * Multiplies this instance by a given factor.
     * @param value The factor to multiply by.
     * @return A Price that is the result of this instance multiplied by the given factor.
     */
    public Price multiply(float value) {
    	long bigPennies = this.toBigPennies();
    	// The product is rounded half up to whole big pennies. 12345 times 1.5f is 18517.5, which
    	// gives 18518, or 1.8518.
    	bigPennies = Math.round(bigPennies * (double) value);
    	return new Price(fromBigPennies(bigPennies));
    }

}
