/*
 * Turns a card number into a price multiplier from discounts keyed by card-number prefix. Prefixes
 * are stored in separate maps by length, from 1 to 6 characters, after their asterisks are
 * stripped. A lookup tries the card's first six characters, then five, and so on down to one, so
 * the longest stored prefix wins. Without a match the multiplier is 1.
 */
package com.valvizo.cache;

import com.valvizo.value.PrintJobDiscount;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PrintJobDiscountCache {
	
	private final Map<String, PrintJobDiscount> discountMap6Char = new Hashtable<String, PrintJobDiscount>();
	private final Map<String, PrintJobDiscount> discountMap5Char = new Hashtable<String, PrintJobDiscount>();
	private final Map<String, PrintJobDiscount> discountMap4Char = new Hashtable<String, PrintJobDiscount>();
	private final Map<String, PrintJobDiscount> discountMap3Char = new Hashtable<String, PrintJobDiscount>();
	private final Map<String, PrintJobDiscount> discountMap2Char = new Hashtable<String, PrintJobDiscount>();
	/**
	 * Also takes prefixes of any length outside 2 to 6, since addDiscount sends those here.
	 */
	private final Map<String, PrintJobDiscount> discountMap1Char = new Hashtable<String, PrintJobDiscount>();
	
	
	protected PrintJobDiscountCache() {
		// nothing to do here
	}
	
	public synchronized void addDiscount(String id, PrintJobDiscount printJobDiscount, int numberOfChar) {
		switch (numberOfChar) {
		case 2:
			discountMap2Char.put(id, printJobDiscount);
			break;
		case 3:
			discountMap3Char.put(id, printJobDiscount);
			break;
		case 4:
			discountMap4Char.put(id, printJobDiscount);
			break;
		case 5:
			discountMap5Char.put(id, printJobDiscount);
			break;
		case 6:
			discountMap6Char.put(id, printJobDiscount);
			break;
		default:
			// Any length not in 2 to 6 lands here, including 0 and lengths above 6.
			discountMap1Char.put(id, printJobDiscount);
			break;
		}
	}

	public void addList(List<PrintJobDiscount> discountList) {
		if (discountList != null) {
			for (PrintJobDiscount discount : discountList) {
				String pattern = discount.getPrefix();
				// Removes every asterisk, so "4512**" is stored as "4512" in the four-character
				// map; the discount object itself is changed to the stripped prefix.
				pattern = pattern.replace("*", "");
				discount.setPrefix(pattern);
				addDiscount(pattern, discount, pattern.length());
			}
		}
	}

	public String getDiscountMultiplier(String cardNumber) {
		BigDecimal discountPercentageRet = new BigDecimal(100);
		boolean found = false;
		PrintJobDiscount printJobDiscount = null;
		// A card number must have at least 7 characters to be looked up; null or shorter gives
		// "1".
		if (cardNumber != null && cardNumber.length() > 6) {
			String firstSixChar = cardNumber.substring(0, 6);
			// The found flag makes the first, longest match win: with prefixes "4512" and "45",
			// card "4512345678" misses on "451234" and "45123", then matches "4512", and "45" is
			// not checked.
			if (!found && discountMap6Char.containsKey(firstSixChar)) {
				printJobDiscount = discountMap6Char.get(firstSixChar);
				found = true;
				discountPercentageRet = discountPercentageRet.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}
			if (!found && discountMap5Char.containsKey(firstSixChar.substring(0, 5))) {
				printJobDiscount = discountMap5Char.get(firstSixChar.substring(0, 5));
				found = true;
				discountPercentageRet = discountPercentageRet.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}
			if (!found && discountMap4Char.containsKey(firstSixChar.substring(0, 4))) {
				printJobDiscount = discountMap4Char.get(firstSixChar.substring(0, 4));
				found = true;
				discountPercentageRet = discountPercentageRet.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}
			if (!found && discountMap3Char.containsKey(firstSixChar.substring(0, 3))) {
				printJobDiscount = discountMap3Char.get(firstSixChar.substring(0, 3));
				found = true;
				discountPercentageRet = discountPercentageRet.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}
			if (!found && discountMap2Char.containsKey(firstSixChar.substring(0, 2))) {
				printJobDiscount = discountMap2Char.get(firstSixChar.substring(0, 2));
				found = true;
				discountPercentageRet = discountPercentageRet.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}
			if (!found && discountMap1Char.containsKey(firstSixChar.substring(0, 1))) {
				printJobDiscount = discountMap1Char.get(firstSixChar.substring(0, 1));
				found = true;
				discountPercentageRet = discountPercentageRet.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
			}
		}

		// Turns the remaining percentage into a factor: a discount of 25 gives 100 - 25 = 75,
		// returned as "0.75".
		return discountPercentageRet.divide(new BigDecimal(100)).toString();
	}
}
