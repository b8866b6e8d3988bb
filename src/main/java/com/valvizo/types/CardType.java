/*
 * Lists eight card kinds, each a one-letter id with a display name, kept in declaration order so
 * they can be listed or looked up by id.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardType {

	/**
	 * Declared above the constants because their constructors append to it during class
	 * initialization.
	 */
	private static final List<CardType> orderedList = new ArrayList<CardType>();

	public static final CardType CreditCard = new CardType("C", "Credit Card");
	public static final CardType DebitCard = new CardType("D", "Debit Card");
	public static final CardType EBT = new CardType("E", "EBT Transaction");
	public static final CardType GiftCard = new CardType("G",
			"Electronic Gift Card");
	public static final CardType Other = new CardType("O", "Other");
	public static final CardType PrivateLabelCard = new CardType("P",
			"Private Label Card");
	public static final CardType Check = new CardType("Q", "Check");
	public static final CardType Voucher = new CardType("V", "Voucher");

	private String id;
	private String name;

	private CardType(String id, String name) {
		this.id = id;
		this.name = name;
		orderedList.add(this);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns a read-only copy, so callers cannot alter the registry.
	 */
	public static List<CardType> asList() {
		return Collections.unmodifiableList(new ArrayList<CardType>(
				orderedList));
	}

	/**
	 * Linear scan in declaration order; an unknown or null id returns null, e.g. "Z" finds
	 * nothing.
	 */
	public static CardType findById(String id) {
		for (CardType cardType : orderedList) {
			if (cardType.id.equals(id)) {
				return cardType;
			}
		}
		return null;
	}

}
