/*
 * Base for market-specific data groups, each fixing a one-character qualifier in its constructor
 * that cannot change afterwards.
 */
package com.valvizo.connector.transerver.cardsmith;

public abstract class MarketSpecificData {
	private final char qualifier;
	public MarketSpecificData(char qualifier) {
		this.qualifier = qualifier;
	}
	public char getQualifier() {
		return qualifier;
	}
}
