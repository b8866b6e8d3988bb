package com.valvizo.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BackupOptionType implements Serializable {

	private static final long serialVersionUID = 3987365014012929210L;

	/**
	 * Not final, but it must still be declared before the constants that register themselves here.
	 */
	private static Map<Integer, BackupOptionType> keyToTypeMap = new HashMap<Integer, BackupOptionType>();

	/**
	 * Keys start at 1; key 0 and any other unregistered key fall back to sqlBackup.
	 */
	public final static BackupOptionType sqlBackup = new BackupOptionType(1, "SQL");
	public final static BackupOptionType customScriptBackup = new BackupOptionType(2, "Custom Script");

	/**
	 * These initializers run after the constructor's own assignments have taken effect only
	 * because field initializers run before the constructor body, so the defaults here are
	 * overwritten.
	 */
	private int key = 0;
	private String name = null;

	/**
	 * Constructs a new backup option type with the specified database table key
	 * and name.
	 * 
	 * @param key
	 *            Database key.
	 * @param name
	 *            Name of the backup option.
	 */
	private BackupOptionType(int key, String name) {
		this.key = key;
		this.name = name;
		keyToTypeMap.put(key, this);
	}

	/**
	 * Finds the backup option type corresponding to the database key.
	 * 
	 * @param key
	 *            Database key of the backup option type.
	 * @return Backup option type or sqlBackup by default.
	 */
	public static BackupOptionType find(int key) {
		return BackupOptionType.find(new Integer(key));
	}

	/**
	 * Finds the backup option type corresponding to the database key.
	 * 
	 * @param key
	 *            Database key of the backup option type.
	 * @return Backup option type or sqlBackup by default.
	 */
	public static BackupOptionType find(Integer key) {
		BackupOptionType foundType = keyToTypeMap.get(key);
		// Falling back instead of returning null means an unknown stored key silently reads as an
		// SQL backup.
		if (foundType == null) {
			foundType = BackupOptionType.sqlBackup;
		}
		return foundType;
	}

	/**
	 * Gets the database key of the backup option.
	 * 
	 * @return Database key.
	 */
	public int getKey() {
		return this.key;
	}

	/**
	 * Gets the name of the backup option.
	 * 
	 * @return Name of the backup option.
	 */
	public String getName() {
		return this.name;
	}

	public String toString() {
		return this.name;
	}

	public int hashCode() {
		return this.key;
	}

	public boolean equals(Object that) {
		if (this == that) {
			return true;
		}

		// The null check is redundant, since instanceof is already false for null.
		if (that == null || (!(that instanceof BackupOptionType))) {
			return false;
		}

		// Two backup options are equal exactly when their keys match.
		return (this.hashCode() == that.hashCode());
	}
}
