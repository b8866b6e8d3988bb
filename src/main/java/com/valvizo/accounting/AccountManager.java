/*
 * Gathers every point-of-sale account into one list by asking a single AccountDataBean for the
 * accounts of six entity types in turn and appending each result.
 */
package com.valvizo.accounting;

import com.valvizo.databean.AccountDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.EntityType;
import com.valvizo.value.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {

	public List<Account> getAllPointsOfSale() throws DataAccessException {
		List<Account> allPointsOfSale = new ArrayList<Account>();
		AccountDataBean accountDataBean = new AccountDataBean();
		// Every type is queried with -1. The list keeps the order of the calls, from web client
		// accounts first to pay station accounts last. An account returned for two types appears
		// twice, since addAll does not remove duplicates.
		allPointsOfSale.addAll(accountDataBean.getAccounts(EntityType.WebClientEntity, -1));
		allPointsOfSale.addAll(accountDataBean.getAccounts(EntityType.ObvarenEntity, -1));
		allPointsOfSale.addAll(accountDataBean.getAccounts(EntityType.CPadTouchscreenEntity, -1));
		allPointsOfSale.addAll(accountDataBean.getAccounts(EntityType.NetlinkEntity, -1));
		allPointsOfSale.addAll(accountDataBean.getAccounts(EntityType.NetZcomEntity, -1));
		allPointsOfSale.addAll(accountDataBean.getAccounts(EntityType.PayStationEntity, -1));
		return allPointsOfSale;
	}
}
