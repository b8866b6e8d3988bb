/*
 * Records, per purse balance key, the amount applied to one job, combining repeated applications
 * and summing all of them on request.
 */
package com.valvizo.extended;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JobPaymentStatus 
implements Serializable{

	private static final long serialVersionUID = -4382345427825891330L;

	private Map<Integer, Price> purseBalanceKeyToAmountPaidMap;

	public JobPaymentStatus() {
		super();
		purseBalanceKeyToAmountPaidMap = new HashMap<Integer, Price>();
	}

	public Price getAmountApplied(final PurseBalance purseBalance){
		return getAmountApplied(purseBalance.getKey());
	}
	
	/**
	 * Returns a new Price for an unknown key without storing it, so reading never adds entries.
	 */
	public Price getAmountApplied(final Integer purseBalanceKey){
		Price retrievedAmountApplied = purseBalanceKeyToAmountPaidMap.get(purseBalanceKey);
		if(retrievedAmountApplied == null){
			retrievedAmountApplied = new Price();
		}
		return retrievedAmountApplied;
	}

	public void applyAmount(final PurseBalance purseBalance, final Price amountToApply){
		applyAmount(purseBalance.getKey(), amountToApply);
	}
	
	/**
	 * Combines the new amount with the recorded one through Price.add and stores the result, so
	 * two calls for one key leave a single entry.
	 */
	public void applyAmount(final Integer purseBalanceKey, final Price amountToApply){
		final Price prevAmountApplied = getAmountApplied(purseBalanceKey);
		final Price amountApplied = amountToApply.add(prevAmountApplied);
		purseBalanceKeyToAmountPaidMap.put(purseBalanceKey, amountApplied);
	}

	/**
	 * Starts from a new Price and folds in each stored amount through Price.add; with no entries
	 * that starting Price is returned.
	 */
	public Price getTotalApplied(){
		Price totalApplied = new Price();
		for(final Map.Entry<Integer, Price> purseBalanceKeyToAmountPaidMapEntry : purseBalanceKeyToAmountPaidMap.entrySet()){
			Price appliedFromPurseBalance = purseBalanceKeyToAmountPaidMapEntry.getValue();
			totalApplied = totalApplied.add(appliedFromPurseBalance);
		}
		return totalApplied;
	}
	
	/**
	 * A read-only view, so keys added by later applyAmount calls appear in it.
	 */
	public Set<Integer> getPurseBalanceKeySet(){
		return Collections.unmodifiableSet(purseBalanceKeyToAmountPaidMap.keySet());
	}

}
