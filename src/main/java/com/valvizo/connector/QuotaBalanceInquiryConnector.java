/*
 * Answers a balance inquiry from stored purse balances, writing the result into the passed-in
 * PurseBalance and returning that same object. For a pay-station account with a card number, it
 * sums the pay station's balance and the active card holder's balance for the same purse.
 * Otherwise it copies the account's own stored balance.
 */
package com.valvizo.connector;

import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.EntityType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuotaBalanceInquiryConnector implements IBalanceInquiryConnector {
	
	private static final Logger log = LoggerFactory.getLogger(QuotaBalanceInquiryConnector.class);

	public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {

		try {
			AccountDataBean accountData = new AccountDataBean();
			PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean();
			ValviZoUserDataBean valvizoUserData;
			
			// Load the account specified in the purse reference column
			Account account = accountData.getAccountByAccountKey(purseBalance.getAccountKey());
			
			// Both a non-empty card number and a pay-station account are needed for the summing
			// branch. A null account from the lookup throws here and is caught below.
			if (!StrUtil.isEmpty(paymentToken.getCardNo()) && account.getEntityType().equals(EntityType.PayStationEntity)) {

				// Starting at zero means that if neither record exists, the balance becomes zero.
				// Example: 5.00 on the pay station plus 12.50 on the user gives 17.50.
				Price newBalance = Price.Zero;
				
				// balance tied to the paystation account
				PurseBalance escrowPurseBalance = purseBalanceData.getPurseBalanceForAccount(purseBalance.getAccountKey(), purseBalance.getPurseKey());
				if (escrowPurseBalance != null)
					newBalance = newBalance.add(escrowPurseBalance.getBalance());
				
				// balance tied to the student account
				valvizoUserData = new ValviZoUserDataBean();
				ValviZoUser valvizoUser = valvizoUserData.getUserByCardNo(paymentToken.getCardNo());
				
				if (valvizoUser != null && valvizoUser.isActive()) {					
					PurseBalance userPurseBalance = purseBalanceData.getPurseBalanceForAccount(valvizoUser.getKey(), purseBalance.getPurseKey());
					if (userPurseBalance != null)
						newBalance = newBalance.add(userPurseBalance.getBalance());
					// After return, the caller sees the user's account key instead of the pay
					// station's, but only when an active user was found.
					purseBalance.setAccountKey(valvizoUser.getKey());
				}
				
				purseBalance.setBalance(newBalance);
			} else {
				PurseBalance userPurseBalance = purseBalanceData.getPurseBalanceForAccount(purseBalance.getAccountKey(), purseBalance.getPurseKey());
				// If no stored record exists, the incoming balance is left as it was, unlike the
				// pay-station branch, which overwrites it.
				if (userPurseBalance != null)
					purseBalance.setBalance(userPurseBalance.getBalance());
			}
		} catch (Exception ex) {
			// Failures are logged and swallowed, so the caller receives the PurseBalance with no
			// error signalled.
			log.error("Unable to Perform Balance Inquiry for: AccountKey " + purseBalance.getAccountKey() + " PurseKey " + purseBalance.getPurseKey() + " : " + ex.getMessage(), ex);
		}
		
		return purseBalance;
	}
}
