package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of account types. Used to define behaviors and classify general ledger
 * accounts.
 */
public class AccountType {

	private char typeKey;
	private String name;
	private int polarity;

	/**
	 * Declared after the non-final fields but before the constants; it must stay ahead of them for
	 * registration to work.
	 */
	private static final Map<Character, AccountType> keyToTypeMap = new HashMap<Character, AccountType>();

	/**
	 * Polarity gives the sign of a normal balance: -1 for Asset, Expense and the contra types that
	 * offset Income and Liability, and 1 for the others.
	 */
	public static AccountType Asset = new AccountType('A', "Asset", -1);
	public static AccountType Income = new AccountType('I', "Income", 1);
	public static AccountType Liability = new AccountType('L', "Liability", 1);
	public static AccountType Expense = new AccountType('E', "Expense", -1);
	/**
	 * Every constant is public static but not final, so a reassigned field would still leave the
	 * original instance in the lookup map.
	 */
	public static AccountType ContraAsset = new AccountType('B', "Contra Asset", 1);
	public static AccountType ContraIncome = new AccountType('J', "Contra Income", -1);
	public static AccountType ContraLiability = new AccountType('M', "Contra Liability", -1);
	public static AccountType ContraExpense = new AccountType('F', "Contra Expense", 1);
	/**
	 * The PayStation types reverse the polarity of their base types: PayStationAsset is 1, whereas
	 * Asset is -1.
	 */
	public static AccountType PayStationAsset = new AccountType('P', "ReleaseStation Asset", 1);
	public static AccountType PayStationIncome = new AccountType('Q', "ReleaseStation Income", -1);

	/**
	 * Private constructor.
	 * Creates a new AccountType.
	 * 
	 * @param typeKey
	 *            The unique character key for the type.
	 * @param name
	 *            A descriptive name for the type.
	 * @param polarity
	 *            The polarity of the balance, 1 or -1.
	 */
	private AccountType(char typeKey, String name, int polarity) {
		this.typeKey = typeKey;
		this.name = name;
		this.polarity = polarity;
		AccountType.keyToTypeMap.put(typeKey, this);
	}

	/**
	 * Find an account type from a key, or ContraAsset if unknown
	 * 
	 * @param typeKey
	 */
	public static final AccountType find(char typeKey) {
		// An unknown key resolves to ContraAsset, not null, so a bad stored key reads with
		// polarity 1.
		AccountType acctType = AccountType.keyToTypeMap.get(typeKey);
		if (acctType == null) {
			acctType = AccountType.ContraAsset;
		}
		return acctType;
	}

	/**
	 * @return Returns the typeKey.
	 */
	public char getKey() {
		return typeKey;
	}

	public String getKeyAsString() {
		return Character.toString(this.typeKey);
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the polarity.
	 */
	public int getPolarity() {
		return polarity;
	}

	public int hashCode() {
		return (new Character(typeKey)).hashCode();
	}

	public String toString() {
		return String.valueOf(name);
	}

	/**
	 * Check for equality
	 */
	public boolean equals(Object that) {
		if (this == that) {
			return true;
		}
		if (that instanceof AccountType) {
			return (that.hashCode() == this.hashCode());
		}
		return false;
	}
}
