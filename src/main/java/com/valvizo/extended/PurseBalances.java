/*
 * Keeps a pay point's full purse list, the subset available for payment and the selected purse,
 * matching entries by purse key. setTranServerConnectors gives each purse in the full list its
 * balance inquiry connector, and until then refreshes do nothing. updatePurseBalance replaces
 * matching entries in both lists and in the selection. selectNextPurseBalance walks the available
 * list for the next active purse that is not excluded. getPurseBalanceByPayMethod either sums the
 * enabled purses into a synthetic purse or picks one purse of a given pay method that has usable
 * funds.
 */
package com.valvizo.extended;

import com.valvizo.connector.IBalanceInquiryConnector;
import com.valvizo.connector.IBalanceInquiryConnectorFactory;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.PayMethodType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains all of the Purses for the PayPoint and Account and the selected
 * Purse Refresh balance refreshes the selected Purse balance
 */
public class PurseBalances implements Serializable {

	private static final long serialVersionUID = -2522993757997895436L;

	/**
	 * -1 means no pay point, which is exactly what isPayPointSet checks.
	 */
	private int payPointKey = -1;

	/**
	 * Both lists are owned here: the setters copy the given elements in, and the getters return
	 * unmodifiable copies, so callers cannot change them through the returned lists.
	 */
	private List<PurseBalance> allPurseBalances = new ArrayList<PurseBalance>();

	private List<PurseBalance> availablePurseBalances = new ArrayList<PurseBalance>();

	private PurseBalance selectedPurseBalance = null;

	/**
	 * Transient, so after deserialization it stays null until setTranServerConnectors is called
	 * again.
	 */
	private transient IBalanceInquiryConnectorFactory balanceInquiryConnectorFactory = null;

	public boolean isPayPointSet() {
		return payPointKey != -1;
	}

	public void setPayPointKey(int payPointKey) {
		this.payPointKey = payPointKey;
	}

	public int getPayPointKey() {
		return payPointKey;
	}

	public List<PurseBalance> getAllPurseBalances() {
		return Collections.unmodifiableList(new ArrayList<PurseBalance>(allPurseBalances));
	}

	public List<PurseBalance> getAvailablePurseBalances() {
		return Collections.unmodifiableList(new ArrayList<PurseBalance>(availablePurseBalances));
	}

	public void setAllPurseBalances(List<PurseBalance> purseBalances) {
		allPurseBalances.clear();
		allPurseBalances.addAll(purseBalances);
	}

	public void setAvailablePurseBalances(List<PurseBalance> availablePurseBalances) {
		this.availablePurseBalances.clear();
		this.availablePurseBalances.addAll(availablePurseBalances);
	}

	public PurseBalance getSelectedPurseBalance() {
		return selectedPurseBalance;
	}

	/**
	 * Selects the available purse with the given key without updating the
	 * purse lists.
	 * 
	 * @param purseKey
	 */
	public void setSelectedPurseBalanceByKey(int purseKey) {
		// If no available purse has the key, the selection is left unchanged.
		for (PurseBalance ba : availablePurseBalances) {
			if (ba.getPurseKey() == purseKey) {
				selectedPurseBalance = ba;
				break;
			}
		}
	}

	public void setSelectedPurseBalance(PurseBalance selectedPurseBalance) {
		// A non-null purse is first written into both lists in place of any purse with the same
		// key; null just clears the selection.
		if (selectedPurseBalance != null) {
			updatePurseBalance(selectedPurseBalance);
		}
		this.selectedPurseBalance = selectedPurseBalance;
	}

	public void updatePurseBalance(PurseBalance newBalance) {
		updatePurseBalanceList(newBalance, availablePurseBalances);
		updatePurseBalanceList(newBalance, allPurseBalances);
		// The selection is replaced too when it has the same key, so it stays the same object as
		// the list entries.
		if (selectedPurseBalance != null && selectedPurseBalance.getPurseKey() == newBalance.getPurseKey()) {
			selectedPurseBalance = newBalance;
		}
	}

	private void updatePurseBalanceList(PurseBalance newBalance, List<PurseBalance> purseBalanceList) {
		// Only the first entry with a matching key is replaced; an unknown key adds nothing.
		for (int scanIP = 0; scanIP < purseBalanceList.size(); ++scanIP) {
			PurseBalance ba = purseBalanceList.get(scanIP);
			if (ba.getPurseKey() == newBalance.getPurseKey()) {
				purseBalanceList.set(scanIP, newBalance);
				break;
			}
		}
	}

	public List<Integer> getAllPurseKeyList() {
		List<Integer> allPurseKeys = new ArrayList<Integer>();
		for (PurseBalance ba : allPurseBalances) {
			allPurseKeys.add(ba.getPurseKey());
		}
		return allPurseKeys;
	}

	public PurseBalance selectNextPurseBalance(PaymentToken pToken, boolean cyclePurses) {
		return selectNextPurseBalance(pToken, cyclePurses, new ArrayList<PayMethodType>());
	}

	/**
	 * 
	 * @param cyclePurses
	 *            If set, the search wraps around to the first purse after the
	 *            last one. Otherwise reaching the end of the list clears the
	 *            selection.
	 */
	public PurseBalance selectNextPurseBalance(PaymentToken pToken, boolean cyclePurses, List<PayMethodType> filterExcludeList) {
		// The index of the current selection in the available list, or -1 if nothing is selected
		// or the purse is no longer available, in which case the scan starts at index 0.
		int currentPurseBalanceIP = -1;
		if (selectedPurseBalance != null) {
			for (int scanIP = 0; scanIP < availablePurseBalances.size(); ++scanIP) {
				PurseBalance ba = availablePurseBalances.get(scanIP);
				if (ba.getPurseKey() == selectedPurseBalance.getPurseKey()) {
					currentPurseBalanceIP = scanIP;
					break;
				}
			}
		}
		int startIP = 0;
		if (currentPurseBalanceIP != -1) {
			startIP = currentPurseBalanceIP + 1;
		}
		if (availablePurseBalances.size() != 0) {
			boolean alreadyCycledSafetyFlag = false;

			for (int scanIP = startIP;; ++scanIP) {
				// Without cycling, running off the end clears the selection and stops. With
				// cycling, the index wraps to 0 once, and a second wrap ends the loop.
				if (scanIP >= availablePurseBalances.size()) {
					if (!cyclePurses) {
						setSelectedPurseBalance(null);
						break;
					} else {
						scanIP = 0;
						if (alreadyCycledSafetyFlag) {
							break;
						}
						alreadyCycledSafetyFlag = true;
					}
				}

				PurseBalance ba = availablePurseBalances.get(scanIP);
				// A purse qualifies when it is active and its pay method's base is not in the
				// exclude list; it is refreshed and then selected, which also writes it back into
				// both lists.
				if (ba.isActive() && !ba.getPayMethod().isPayMethodBase(filterExcludeList)) {
					ba.refreshBalance(pToken);
					setSelectedPurseBalance(ba);
					return selectedPurseBalance;
				}

				// Stops after checking the purse just before the current one, so the current purse
				// is not checked again: with three purses and index 1 selected, the scan checks 2,
				// wraps, checks 0 and stops.
				if (currentPurseBalanceIP == scanIP + 1) {
					break;
				}
			}
			// If no purse qualified, the existing selection, unless it was cleared above, is
			// refreshed and returned.
			if (selectedPurseBalance != null) {
				selectedPurseBalance.refreshBalance(pToken);
			}
		} else {
			// An empty available list clears the selection directly.
			selectedPurseBalance = null;
		}
		return selectedPurseBalance;
	}

	/**
	 * Does not change available purse list
	 */
	public PurseBalance refreshSelectedPurseBalance(PaymentToken pToken) {
		if (selectedPurseBalance != null) {
			selectedPurseBalance.refreshBalance(pToken);
		}
		return selectedPurseBalance;
	}

	public void setTranServerConnectors(IBalanceInquiryConnectorFactory connections) {
		// Only purses in the full list at this moment get a connector; purses put into the lists
		// later keep whatever connector they already carry.
		balanceInquiryConnectorFactory = connections;
		updatePurseBalances();
	}

	private void updatePurseBalances() {
		for (PurseBalance ba : this.allPurseBalances) {
			IBalanceInquiryConnector connection = balanceInquiryConnectorFactory.getBalanceInquiryConnection(ba);
			ba.setBalanceInquiryConnector(connection);
		}
	}

	public PurseBalance getPurseBalanceByKey(int purseKey) {
		for (PurseBalance ba : this.allPurseBalances) {
			if (ba.getPurseKey() == purseKey) {
				return ba;
			}
		}
		return null;
	}

	public PurseBalance getPurseBalanceByPayMethod(PayMethodType pm, PaymentToken pToken) {
		PurseBalance result = null;
		// UNIFIED and USERSELECTED build a synthetic purse with key -1 that sums the positive
		// balances and positive credit limits of all enabled available purses: balances 10, -4 and
		// 6 give 16. The account key comes from the first available purse, so the available list
		// must not be empty.
		if (PayMethodType.UNIFIED.equals(pm) || PayMethodType.USERSELECTED.equals(pm)) {
			result = new PurseBalance();
			result.setPayMethod(pm);
			result.setPurseName(pm.getMethodDesc());
			result.setPurseKey(-1);
			result.setActive(true);
			result.setBalance(Price.Zero);
			result.setCreditLimit(Price.Zero);
			result.setAccountKey(availablePurseBalances.get(0).getAccountKey());
			for (PurseBalance ba : availablePurseBalances) {
				if (ba.isDisabled()) {
					continue;
				}
				// When a token is given, external purses are refreshed first, so the sums use
				// fresh values where the inquiry succeeds.
				if (ba.getPayMethod().isBaseType(PayMethodType.EXTERNAL) && pToken != null) {
					ba.refreshBalance(pToken);
				}
				if (ba.getBalance().greaterThan(Price.Zero)) {
					result.setBalance(result.getBalance().add(ba.getBalance()));
				}
				if (ba.getCreditLimit().greaterThan(Price.Zero)) {
					result.setCreditLimit(result.getCreditLimit().add(ba.getCreditLimit()));
				}
			}
		} else {
			for (PurseBalance ba : availablePurseBalances) {
				// Any available purse reporting SystemOffline before a usable match is found,
				// whatever its pay method, makes the whole lookup return null.
				if (ExternalSystemStatusType.SystemOffline.equals(ba.getExternalSystemStatus())) {
					return null;
				}
				if (ba.getPayMethod().equals(pm) && !ba.isDisabled()) {
					if (ba.getPayMethod().isBaseType(PayMethodType.EXTERNAL) && pToken != null) {
						ba.refreshBalance(pToken);
					}
					
					// The first matching purse is kept unless its balance plus credit is exactly
					// zero, in which case a later match replaces it. Matches of 0 then 7 return
					// the 7 purse, and the scan stops at the first match above zero.
					if (result == null || result.getBalancePlusCredit().equals(Price.Zero)) {
						result = ba;
					}
					
					if (result.getBalancePlusCredit().greaterThan(Price.Zero)) {
						break; 
					}
				}
			}
		}
		return result;
	}

	public boolean isPayMethodAvailable(PayMethodType pm) {
		boolean result = false;
		// Counts the same purses as getPurseBalanceByPayMethod but only checks isDisabled,
		// ignoring balances and external status.
		if (PayMethodType.UNIFIED.equals(pm) || PayMethodType.USERSELECTED.equals(pm)) {
			for (PurseBalance ba : availablePurseBalances) {
				if (!ba.isDisabled()) {
					result = true;
					break;
				}
			}
		} else {
			for (PurseBalance ba : availablePurseBalances) {
				if (ba.getPayMethod().equals(pm) && !ba.isDisabled()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public int getAccountKey() {
		// Taken from the first available purse; -1 when none are available.
		if (availablePurseBalances.size() > 0) {
			return availablePurseBalances.get(0).getAccountKey();
		}
		return -1;
	}

	/**
	 * Only AVAILABLE purses!
	 * 
	 * @return number of available purses
	 */
	public int getPurseCount() {
		return availablePurseBalances.size(); 
	}

	/**
	 * Only AVAILABLE purses!
	 * 
	 * @param excludePayMethods
	 *            pay methods to exclude from count
	 * @return number of available purses not using an excluded pay method
	 */
	public int getPurseCount(List<PayMethodType> excludePayMethods) {
		int count = 0;
		// Skips purses whose pay method base is in the exclusion list.
		for (PurseBalance ba : availablePurseBalances) {
			if (!ba.getPayMethod().isPayMethodBase(excludePayMethods)) {
				++count;
			}
		}
		return count; 
	}
}
