/*
 * Emails each active user whose active quota purses have fallen below the policy's notification
 * amount. Nothing happens unless notification is on, the amount is above zero, and mail can go out
 * through an SMTP host with a sender address or through an OAuth token. For each user with an
 * email address, the low purse lines are gathered into one HTML message, so a user with several
 * low purses gets a single email.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.system.Email;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.SystemPolicy;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifyUsersNightlyTask extends BaseNightlyProcessTask {

	/**
	 * The logger
	 */
	private static final Logger log = LoggerFactory.getLogger(NotifyUsersNightlyTask.class);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Notify Users Process";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performTask() throws Exception {
		// Get system options
		SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
		// The whole condition is negated: it returns when the policy is missing or any requirement
		// fails. An SMTP host without a sender address counts as unconfigured unless a token is
		// present.
		if (systemPolicy == null || 
				!(systemPolicy.isNotifyUser() & systemPolicy.getNotifyAmount().greaterThan(new Price(0.0)) && ((systemPolicy.getSmtpHost() != null && !systemPolicy.getSmtpHost().isEmpty() && systemPolicy.getSmtpEmail() != null && !systemPolicy.getSmtpEmail().isEmpty()) || (systemPolicy.getoAuthToken() != null && !systemPolicy.getoAuthToken().isEmpty())))) {
			return;
		}
		
		log.info("Checking for users that match notification criteria.");
		ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean();
		List<ValviZoUser> userList = valvizoUserData.getAllActiveUsers();
		PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean();
		List<PurseBalance> purseBalanceList = new ArrayList<PurseBalance>();
		Price notifyAmount = systemPolicy.getNotifyAmount();
		StringBuilder notifyBalance = new StringBuilder();
		Email email = Email.getInstance();
		String subject = systemPolicy.getSiteName() + " Balance Notification";
		String message = "";
		for(ValviZoUser user : userList){
			if(user.getEmail() != null && !user.getEmail().isEmpty()){
				purseBalanceList = purseBalanceData.getPurseBalancesByUser(user, Integer.valueOf(2));
				// The shared builder is cleared for each user so lines from the previous user
				// don't carry over.
				notifyBalance.setLength(0);
				for(PurseBalance purseBalance : purseBalanceList){
					if(purseBalance.isActive() && (PayMethodType.QUOTA.equals(purseBalance.getPayMethod()) || purseBalance.getPayMethod().isBaseType(PayMethodType.QUOTA))){
						// lessThan is strict: with a notify amount of 10.00, a balance of 9.99 is
						// listed and one of 10.00 is not.
						if(purseBalance.getBalance().lessThan(notifyAmount)){
							notifyBalance.append(purseBalance.getPurseName()).append(" account balance $").append(purseBalance.getBalance().formatCurrency()).append(".<br>");
							log.info("User " + user.getAccountID() + " balance in " + purseBalance.getPurseName() + " account below $" + notifyAmount);
						}
					}
				}
				// A user with no low purse gets no email. The body is built with HTML line breaks
				// and spaces.
				if(notifyBalance.length()>0){
					message = user.getFullName() + ",<br>&nbsp;&nbsp;&nbsp;Your balance is below $" + notifyAmount.formatCurrency() + 
							".<br><br>" + notifyBalance.toString() + 
							"<br>Recommend that funds be added to insure available balance when services needed.<br><br>" + 
							systemPolicy.getSiteName();
					email.send(user.getEmail(), subject, message);
					log.info("Notified user " + user.getAccountID() + " of account balances below $" + notifyAmount);
				}
			}
		}
	}
	
}
