/*
 * Migrates every GS3 QuotaUser row into a GS4 user account and, for each GS3 purse, carries over
 * the user's net balance, an optional allowance and a class membership. A default opening-balance
 * user is ensured first; every opening balance is posted as a pair, one side on the migrated user
 * and the other on that default user. Users are read through one plain statement, while a single
 * prepared balance query is re-bound and re-run for each user and purse pair. Each GS3 account key
 * is recorded against its new GS4 key in the upgrade ID tracker, and counts of suppressed
 * memberships and memberless users are logged or added to the upgrade status at the end.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.accounting.TransactionBuilder;
import com.valvizo.databean.ClassMemberDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AccountType;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.upgrade.GS3Purse;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.ClassMember;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.Purse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrates users and their class memberships from GS3 to GS4
 * 
 * An important step is to link each user in GS3 to the AccountKey
 * it was migrated to in GS4.
 * 
 */
public class QuotaUserSection implements IUpgradeSection {
    
	/**
	 * Used for the per-user "no class memberships" notes, progress every 100 users and the
	 * suppressed-membership summary.
	 */
	private static final Logger log = LoggerFactory.getLogger(QuotaUserSection.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public void performUpgrade(SqlWorkUnit gs3WorkUnit,
                               SqlWorkUnit gs4WorkUnit,
                               UpgradeContext upgradeContext)
        throws Exception {

        // Declared outside the try block and left null until opened, so the finally block closes
        // only the resources that were actually created.
        Statement userStatement = null;
        PreparedStatement balanceStatement = null;
        ResultSet userResultSet = null;
        ResultSet balanceResultSet = null;
        
        // All three data beans write through the GS4 work unit; the GS3 work unit is only read
        // from in this method.
        ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(gs4WorkUnit);
        ClassMemberDataBean classMemberDataBean =
                new ClassMemberDataBean(gs4WorkUnit);
        PurseDataBean purseDataBean = new PurseDataBean(gs4WorkUnit);
        
        // Its processed count drives the progress log, and its part count is the total quoted in
        // the progress log and completion message.
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.QuotaUsers);
        // Totals across all users and purses, reported once after the user loop ends.
        int countOfSuppressedMemberships = 0;
        int countOfUsersWithNoMemberships = 0;
        try {
            
            // If the default "Upgrade Opening Balance" user doesn't exist (with constant key)
            // then create it so we have somewhere to send opening balances.
            ValviZoUser upgradeUser =
                    valvizoUserData.getUserByAccountKey(Account.DEFAULT_UPGRADE_OPENING_BALANCE_KEY);
            // Created only when absent, so a second run reuses the existing account instead of
            // inserting another one with the same constant key. It is inactive with an empty
            // password.
            if (upgradeUser == null) {
                upgradeUser = new ValviZoUser();
                upgradeUser.setKey(Account.DEFAULT_UPGRADE_OPENING_BALANCE_KEY);
                upgradeUser.setAccountID("GS3 Upgrade");
                upgradeUser.setFirstName("GS3 Upgrade");
                upgradeUser.setLastName("GS3 Upgrade");
                upgradeUser.setActive(false);
                upgradeUser.setPassword("");
                upgradeUser.setUpdateByUserID("GS3 Upgrade");
                valvizoUserData.persist(upgradeUser);
            }
            
            // A plain statement is enough for the user query because it has no parameters; the
            // balance query below varies per user and purse and is prepared once and re-bound.
            userStatement = gs3WorkUnit.getConnection().createStatement();
            // For one user and purse, QuotaBalance is the quota account's AccountBalance.Balance
            // plus the ledger sum of Credit-Debit, and CreditBalance is the credit account's
            // Balance plus the ledger sum of Debit-Credit. The driver supplies the
            // null-replacement function name so the SQL fits the database, and it turns an empty
            // ledger sum into 0 rather than null. Parameters 1, 3 and 7 take the account key; 2,
            // 4, 5 and 6 take the purse key.
            balanceStatement =
                    gs3WorkUnit.getConnection().prepareStatement(
                      "SELECT ("+gs3WorkUnit.getDataSource().getDatabaseDriver().getNullFunc()+"(" +
                      "(SELECT SUM(tlq.Credit-tlq.Debit) " +
                      "       FROM TranLedger tlq, QuotaUser quq " +
                      "      WHERE quq.accountkey = ? " +
                      "              AND tlq.AcctNo = quq.QuotaAcctNo  " +
                      "        AND tlq.Purse = ?),0)) + abquota.Balance as QuotaBalance, " +
                      "      ("+gs3WorkUnit.getDataSource().getDatabaseDriver().getNullFunc()+"(" +
                      "(SELECT SUM(tlc.Debit-tlc.Credit) " +
                      "       FROM TranLedger tlc, QuotaUser quc " +
                      "      WHERE quc.accountkey = ? " +
                      "             AND tlc.AcctNo = quc.CreditAcctNo  " +
                      "        AND tlc.Purse = ?),0)) + abcredit.Balance as CreditBalance, " +
                      "      abcredit.CreditLimitOverride " +
                      " FROM QuotaUser qu " +
                      "     JOIN AccountBalance abquota " +
                      "       on qu.QuotaAcctNo = abquota.AcctNo and abquota.Purse = ? " +
                      "     JOIN AccountBalance abcredit " +
                      "       on qu.CreditAcctNo = abcredit.AcctNo and abcredit.Purse = ? " + 
                      "WHERE qu.accountkey = ?"
                    );
            // Ordering by accountkey gives the same processing order on every run.
            userResultSet =
                    userStatement.executeQuery("SELECT accountkey, quotaid, firstname, lastname, "  +
                                               "email, pin, refnum, cardno, active, credithold, "   +
                                               "allowance, costcenterid FROM QuotaUser " +
                                               "ORDER BY accountkey");
            while (userResultSet.next()) {
                
                // Read the GS3 record
                int quotaUserId = userResultSet.getInt(1);
                // Reset for each user; counts only the memberships actually created across that
                // user's purses.
                int countOfMemberships = 0;
                ValviZoUser gs4User = new ValviZoUser();
                // The quota ID becomes the GS4 AccountID after trimming surrounding spaces.
                gs4User.setAccountID(userResultSet.getString(2).trim());
                // A GS3 "admin" row, in any letter case, is folded into the existing default admin
                // account. The new object is discarded, so the setters below and the persist
                // update that account, and its stored AccountID is kept.
                if (gs4User.getAccountID().equalsIgnoreCase("admin")) {
                    gs4User = valvizoUserData.getUserByAccountKey(Account.DEFAULT_ADMIN_ACCOUNT_KEY);
                }
                gs4User.setFirstName(userResultSet.getString(3));
                gs4User.setLastName(userResultSet.getString(4));
                gs4User.setEmail(userResultSet.getString(5));
                gs4User.setPassword(userResultSet.getString(6));
                gs4User.setRefNo(userResultSet.getString(7));
                gs4User.setCardNo(userResultSet.getString(8));
                // Only "y" in any case counts as true; any other value gives false.
                gs4User.setActive(userResultSet.getString(9).equalsIgnoreCase("y"));
                gs4User.setCreditHold(userResultSet.getString(10).equalsIgnoreCase("y"));
                gs4User.setUpdateByUserID("GS3 Upgrade");
                // A null allowance column leaves the allowance at zero. Otherwise the text is
                // parsed as a double, so "12.50" becomes a Price of 12.5, and non-numeric text
                // throws NumberFormatException and ends the section.
                Price allowance = Price.Zero;
                String allowanceString = userResultSet.getString(11);
                if (allowanceString != null) {
                	allowance = new Price(Double.parseDouble(allowanceString));
                }
                // JDBC getInt returns 0 for SQL NULL. The cost center is combined with each purse
                // below to find the GS4 class.
                int costCenterId = userResultSet.getInt(12);
                
                // If there's a card number in GS4, and its already in use, fix that.  Remove it
                // from that other user.
                if (!StrUtil.isEmpty(gs4User.getCardNo()) &&
                    valvizoUserData.isCardNoInUse(gs4User.getCardNo())) {
                    // The other account is saved without its card number before gs4User is
                    // persisted, so the card number is no longer held by another account when this
                    // user is written.
                    ValviZoUser oldUserAccount = valvizoUserData.getUserByCardNo(gs4User.getCardNo());
                    oldUserAccount.setCardNo(null);
                    valvizoUserData.persist(oldUserAccount);
                }
                
                // The returned object is kept because its key is used for the ID mapping, every
                // transaction and every class membership below.
                gs4User = valvizoUserData.persist(gs4User);
                
                // Save the association between the GS3 ID and the GS4 Account Key
                upgradeContext.getUpgradeIDTracker().mapQuotaUser(quotaUserId, gs4User.getKey());
                
                // The purse list is fetched again for each user, and each purse gets its own
                // balance query, transactions and membership decision.
                List gs3Purses = upgradeContext.getUpgradeDBInfo().getGS3Purses(gs3WorkUnit);
                for (Object gs3PurseObj : gs3Purses) {
                    // The list is raw, so each element is cast to GS3Purse.
                    GS3Purse gs3Purse = (GS3Purse)gs3PurseObj;
                    
                    // Find out how much money is in the quota account and credit account
                    balanceStatement.setInt(1, quotaUserId);
                    balanceStatement.setInt(2, gs3Purse.getPurseKey());
                    balanceStatement.setInt(3, quotaUserId);
                    balanceStatement.setInt(4, gs3Purse.getPurseKey());
                    balanceStatement.setInt(5, gs3Purse.getPurseKey());
                    balanceStatement.setInt(6, gs3Purse.getPurseKey());
                    balanceStatement.setInt(7, quotaUserId);
                    // The inner joins need AccountBalance rows for both the quota and credit
                    // accounts in this purse. Without them no row comes back, and nothing is
                    // posted or created for this purse.
                    balanceResultSet = balanceStatement.executeQuery();
                    if (balanceResultSet.next()) {
                        
                        // Each balance is the AccountBalance.Balance column plus the ledger totals
                        Price quotaBalance = new Price(balanceResultSet.getDouble(1));
                        // Columns 1 and 2 hold the two adjusted balances; a SQL NULL would be read
                        // as 0 by getDouble.
                        Price creditBalance = new Price(balanceResultSet.getDouble(2));
                        // The sign of this net balance picks the posting branch below; zero skips
                        // posting entirely but still matters for the membership decision.
                        Price balance = quotaBalance.remove(creditBalance);
                        
                        // Find a purse in GS4 that is in the right class and with the right paymethod
                        int gs4ClassKey = upgradeContext.getUpgradeIDTracker().getGS4ClassKeyFromGS3CostCenterAndGS3Purse(costCenterId, gs3Purse.getPurseKey());
                        
                        // There are two purses for a class.
                        // The Quota purse is the regular Quota
                        // The Allowance purse is available along with the regular Quota
                        // Normally, a user can spend Quota money or period Allowance money
                        Purse gs4Purse = purseDataBean.getPurseByClassAndPayMethod(gs4ClassKey, PayMethodType.QUOTA);
                        
                        // Credit the user account with their balance (if not zero)
                        if (!balance.equals(Price.Zero)) {
                            // A fresh builder per balance holds exactly one credit and one debit
                            // of the same amount, purse and types. One side is on the user and the
                            // other on the opening-balance user, so the pair nets to zero.
                            TransactionBuilder tranBuilder = new TransactionBuilder(gs4WorkUnit);
                            
                            // A positive balance credits the user and debits the opening-balance
                            // user.
                            if (balance.greaterThan(Price.Zero)) {
                                // Kick off the Tx
                                tranBuilder.postCreditTransaction(gs4User.getKey(),
                                                                  AccountType.ContraAsset,
                                                                  gs4Purse.getKey(),
                                                                  balance,
                                                                  "GS3 Upgrade",
                                                                  LedgerTranType.QUOTA_ADMIN_DEPOSIT,
                                                                  "Opening balance from GS3",
                                                                  PayReasonType.PAY_REASON_DEPOSIT,
                                                                  PayStationType.PAY_STN_ADMIN_TRANSFER,
                                                                  "Account");
                                // Counter-entry on the opening-balance user, with the same amount
                                // and purse as the credit above.
                                tranBuilder.postDebitTransaction(Account.DEFAULT_UPGRADE_OPENING_BALANCE_KEY,
                                                                 AccountType.ContraAsset,
                                                                 gs4Purse.getKey(),
                                                                 balance,
                                                                 "GS3 Upgrade",
                                                                 LedgerTranType.QUOTA_ADMIN_DEPOSIT,
                                                                 "Opening balance from GS3",
                                                                 PayReasonType.PAY_REASON_DEPOSIT,
                                                                 PayStationType.PAY_STN_ADMIN_TRANSFER,
                                                                 "Account");
                            }
                            else if (balance.lessThan(Price.Zero)) {
                                // Kick off the Tx
                                tranBuilder.postDebitTransaction(gs4User.getKey(),
                                                                 AccountType.ContraAsset,
                                                                 gs4Purse.getKey(),
                                                                 balance.invert(),
                                                                 "GS3 Upgrade",
                                                                 LedgerTranType.QUOTA_ADMIN_DEPOSIT,
                                                                 "Opening balance from GS3",
                                                                 PayReasonType.PAY_REASON_DEPOSIT,
                                                                 PayStationType.PAY_STN_ADMIN_TRANSFER,
                                                                 "Account");
                                // Counter-entry for the negative case, matching the user's debit
                                // above.
                                tranBuilder.postCreditTransaction(Account.DEFAULT_UPGRADE_OPENING_BALANCE_KEY,
                                                                  AccountType.ContraAsset,
                                                                  gs4Purse.getKey(),
                                                                  balance.invert(),
                                                                  "GS3 Upgrade",
                                                                  LedgerTranType.QUOTA_ADMIN_DEPOSIT,
                                                                  "Opening balance from GS3",
                                                                  PayReasonType.PAY_REASON_DEPOSIT,
                                                                  PayStationType.PAY_STN_ADMIN_TRANSFER,
                                                                  "Account");
                            }
                            
                            // Both postings of whichever branch ran are saved together here.
                            tranBuilder.saveTransactions();
                        }
                        
                        // If there is an allowance balance that must be migrated in addition to the quota balance,
                        // then proceed accordingly
                        if (!allowance.equals(Price.Zero) && 
                            upgradeContext.getUpgradeOptions().getAllowancePurse() == gs3Purse.getPurseKey()) {
                            
                            // gs4Purse is switched to the ALLOWANCE purse of the same GS4 class,
                            // so the allowance lands apart from the quota balance posted above.
                            gs4Purse = purseDataBean.getPurseByClassAndPayMethod(gs4ClassKey, PayMethodType.ALLOWANCE);
                            // A separate builder keeps the allowance pair apart from the balance
                            // pair.
                            TransactionBuilder tranBuilder = new TransactionBuilder(gs4WorkUnit);
                            
                            // Same posting pattern as the balance: a positive allowance credits
                            // the user and debits the opening-balance user.
                            if (allowance.greaterThan(Price.Zero)) {
                                // Kick off the Tx
                                tranBuilder.postCreditTransaction(gs4User.getKey(),
                                                                  AccountType.ContraAsset,
                                                                  gs4Purse.getKey(),
                                                                  allowance,
                                                                  "GS3 Upgrade",
                                                                  LedgerTranType.QUOTA_ADMIN_DEPOSIT,
                                                                  "Opening balance from GS3",
                                                                  PayReasonType.PAY_REASON_DEPOSIT,
                                                                  PayStationType.PAY_STN_ADMIN_TRANSFER,
                                                                  "Account");
                                // Counter-entry on the opening-balance user for the positive
                                // allowance.
                                tranBuilder.postDebitTransaction(Account.DEFAULT_UPGRADE_OPENING_BALANCE_KEY,
                                                                 AccountType.ContraAsset,
                                                                 gs4Purse.getKey(),
                                                                 allowance,
                                                                 "GS3 Upgrade",
                                                                 LedgerTranType.QUOTA_ADMIN_DEPOSIT,
                                                                 "Opening balance from GS3",
                                                                 PayReasonType.PAY_REASON_DEPOSIT,
                                                                 PayStationType.PAY_STN_ADMIN_TRANSFER,
                                                                 "Account");
                            }
                            else if (allowance.lessThan(Price.Zero)) {
                                // Kick off the Tx
                                tranBuilder.postDebitTransaction(gs4User.getKey(),
                                                                 AccountType.ContraAsset,
                                                                 gs4Purse.getKey(),
                                                                 allowance.invert(),
                                                                 "GS3 Upgrade",
                                                                 LedgerTranType.QUOTA_ADMIN_DEPOSIT,
                                                                 "Opening balance from GS3",
                                                                 PayReasonType.PAY_REASON_DEPOSIT,
                                                                 PayStationType.PAY_STN_ADMIN_TRANSFER,
                                                                 "Account");
                                // Counter-entry on the opening-balance user for the negative
                                // allowance.
                                tranBuilder.postCreditTransaction(Account.DEFAULT_UPGRADE_OPENING_BALANCE_KEY,
                                                                  AccountType.ContraAsset,
                                                                  gs4Purse.getKey(),
                                                                  allowance.invert(),
                                                                  "GS3 Upgrade",
                                                                  LedgerTranType.QUOTA_ADMIN_DEPOSIT,
                                                                  "Opening balance from GS3",
                                                                  PayReasonType.PAY_REASON_DEPOSIT,
                                                                  PayStationType.PAY_STN_ADMIN_TRANSFER,
                                                                  "Account");
                            }
                            
                            // Saves the allowance pair from whichever branch ran.
                            tranBuilder.saveTransactions();
                        }
                        
                        // Figure out if we should migrate this class membership.
                        boolean createClassMembership = true;
                        // Suppression needs the option and both values at zero. Because allowance
                        // is per user rather than per purse, a user with a non-zero allowance
                        // keeps a membership in every purse's class, even where that purse's
                        // balance is zero.
                        if (upgradeContext.getUpgradeOptions().isEliminateMembershipWhenAllZeroBalance() &&
	                		balance.equals(Price.Zero) &&
	                		allowance.equals(Price.Zero)) {
                        	createClassMembership = false;
                        }
                        
                        if (createClassMembership) {
                            // Create the ClassMember
                            ClassMember classMember = new ClassMember();
                            // The membership joins the user to the class mapped from the user's
                            // cost center and the current GS3 purse.
                            classMember.setAccountKey(gs4User.getKey());
                            classMember.setClassKey(gs4ClassKey);
                            classMember.setUpdateByUserID("GS3 Upgrade");
                            classMember.setIsExternal(false);
                            classMemberDataBean.persist(classMember);
                            // Only created memberships count, so a user whose memberships are all
                            // suppressed or have no balance row ends up at zero.
                            countOfMemberships++;
                        }
                        else {
                        	countOfSuppressedMemberships++;
                        }
                        
                    }
                }
                
                // Zero here means every purse either had no balance row or had its membership
                // suppressed.
                if (countOfMemberships == 0) {
                	log.info("User " + gs4User.getAccountID() + " has no class memberships.");
                    countOfUsersWithNoMemberships++;
                }
            
                // Counted once per user, after all of that user's purses are handled.
                upgradePart.processedPart();
                
                // Logs at processed counts of 100, 200 and so on; a final total that is not a
                // multiple of 100 is not logged here.
                if (upgradePart.getProcessedCount() % 100 == 0) {
                	log.info("Migrated " + upgradePart.getProcessedCount() + 
                            " user accounts so far, out of " +
                            upgradePart.getPartCount());
                }
            }
            
            // Summary logged once after the loop; nothing is logged when no membership was
            // suppressed.
            if (countOfSuppressedMemberships > 0) {
            	log.info("Suppressed " + countOfSuppressedMemberships + 
            			       " user / class memberships due to zero balances");
            }
            // Reported to the upgrade status as a completion message, with the user total taken
            // from the part count.
            if (countOfUsersWithNoMemberships > 0) {
                upgradeContext.getUpgradeStatus().addCompletionMessage("A total " +
                                                                       countOfUsersWithNoMemberships +
                                                                       " of " +
                                                                       upgradePart.getPartCount() +
                                                                       " users have no class memberships for their accounts.");
            }
        }
        finally {
            // Closed in reverse order of opening. Only the last balance result set is still
            // referenced at this point.
            if (balanceResultSet != null) {
                balanceResultSet.close();
            }
            if (balanceStatement != null) {
                balanceStatement.close();
            }
            if (userResultSet != null) {
                userResultSet.close();
            }
            if (userStatement != null) {
                userStatement.close();
            }
        }
    }

}
