package com.branevia.coinop;

/**
 * Stand-in for the coin-op payment device interface, which is not available here. Written from its
 * one caller (ZPayCoinOp): a debit from this stand-in is always declined.
 */
public class CoinOp {

	/** Debits the amount from the coin-op; declined (false) by this stand-in. */
	public boolean debit(Double amount) {
		return false;
	}
}
