package com.valvizo.accounting;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.ScheduledQuotaDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.extended.DayOfWeekData;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.MinimalBalance;
import com.valvizo.extended.Price;
import com.valvizo.extended.ScheduledQuotaExtended;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AccountType;
import com.valvizo.types.DayOfWeekType;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.CalendarUtil;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.Purse;
import com.valvizo.value.ScheduledQuota;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledQuotaManager extends QuotaManager {

   private static final Logger log = LoggerFactory.getLogger(ScheduledQuotaManager.class);

   /**
    * Applies every scheduled quota that is current for new members of the class, to this one
    * account only.
    */
   public void applyScheduledQuotasByClassAndAccount(int accountKey, int classKey, String updateByAccountId, SqlWorkUnit workUnit) throws AppException {

      ListStringData accountKeysData = new ListStringData();
      accountKeysData.add(accountKey);

      List<ScheduledQuotaExtended> scheduledQuotas = new ScheduledQuotaDataBean(workUnit).getCurrentScheduledQuotaExtendedForNewClassMembership(classKey);

      for (ScheduledQuota scheduledQuota : scheduledQuotas) {
         applyScheduledQuota(scheduledQuota, accountKeysData, updateByAccountId, workUnit);
      }
   }

   public void applyScheduledQuota(ScheduledQuota sqv, ValviZoUserToken updateByUserToken, SqlWorkUnit workUnit) throws AppException {
      if (!updateByUserToken.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS)) {
         throw new AppException("User not allowed to perform this operation.");
      }
      // An empty key list is passed on to the balance lookup, which decides which accounts it
      // covers.
      applyScheduledQuota(sqv, new ListStringData(), updateByUserToken.getValviZoUser().getAccountID(), workUnit);
   }

   public void applyScheduledQuota(ScheduledQuota sqv, ListStringData userAccountKeysData, ValviZoUserToken updateByUserToken, SqlWorkUnit workUnit) throws AppException {
      if (!updateByUserToken.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS)) {
         throw new AppException("User not allowed to perform this operation.");
      }
      applyScheduledQuota(sqv, userAccountKeysData, updateByUserToken.getValviZoUser().getAccountID(), workUnit);
   }

   public void applyScheduledQuota(ScheduledQuota sqv, String updateByAccountId, SqlWorkUnit workUnit) throws AppException {
      applyScheduledQuota(sqv, new ListStringData(), updateByAccountId, workUnit);
   }

   public void applyScheduledQuota(ScheduledQuota sqv, ListStringData userAccountKeysData, String updateByAccountId, SqlWorkUnit workUnit) throws AppException {
      affectQuotaByPurse(sqv.getPurseKey(), userAccountKeysData, sqv.getQuotaAmt(), updateByAccountId, workUnit, sqv.isAccrue());
   }

   /**
    * Assign a specific quota amount to a specific purse, either as an absolute value, or to increase/decrease by the passed amount
    * @param purseKey health, food, etc.
    * @param newAmount quota amount; negative only allowed when accruing.
    * @param accrue If true, the amount will be added as an increment to existing balance.
    * (If the new amount is negative, the existing amount will be decreased).  If false, the amount
    * will reset the ending balance to the new amount.
    */
   private void affectQuotaByPurse(int purseKey, ListStringData userAccountKeysData, Price newAmount, String updateByAccountId, SqlWorkUnit workUnit, boolean accrue) throws AppException {
      // A reset sets the balance to the amount, so a negative target is refused before any work
      // unit is opened.
      if (newAmount.lessThan(Price.Zero) && !accrue) {
         throw new AppException("Cannot use a 'reset' schedule with a negative amount!");
      }

      // Joins the caller's work unit if one is passed, otherwise creates one; begin and the final
      // end bracket all batches.
      workUnit = SqlWorkUnit.requires(workUnit);
      try {
         workUnit.begin();

         PurseDataBean purseData = new PurseDataBean(workUnit);
         PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean(workUnit);
         Purse purse = purseData.getPurse(purseKey);
         List<MinimalBalance> allBalances = purseBalanceData.getAllPurseBalances(purse, userAccountKeysData);

         try {
            int commitInterval = 500;
            int updatesDone = 0;

            TransactionBuilder tranBuilder = new TransactionBuilder(workUnit);

            for (MinimalBalance balance : allBalances) {

               NetZcomDataBean netZcomDataBean = new NetZcomDataBean();
               ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
               ValviZoUser valviZoUser = valviZoUserDataBean.getUserByAccountKey(balance.getAccountKey());

               if (valviZoUser != null) {
                  // Users with any entries returned here are skipped entirely and do not count
                  // toward the batch size.
                  List<String> eliteGuestUsers = netZcomDataBean.getAllMacConstains(valviZoUser.getAccountID());
                  if (eliteGuestUsers.size() > 0) {
                     if (log.isDebugEnabled()) {
                        log.debug("Schedule Quota wasn't applied to user: " + valviZoUser.getAccountID());
                     }
                     continue;
                  }
               }

               // Every 500 users, commit, close, and reopen the sqlWorkUnit and then continue...
               if (updatesDone % commitInterval == 0 && updatesDone > 0) {


                  //////////////// INLINE CODE START ////////////////
                  Price bankPursePostAmt;

                  // The bank posting is the mirror of the user postings in this batch: user
                  // deposits are credits and user withdrawals are debits, so debit minus credit,
                  // inverted, is the net the system account must take to balance.
                  bankPursePostAmt = tranBuilder.getTotalDebit().remove(tranBuilder.getTotalCredit());

                  // INVERT THE BANK ACCOUNT DEPOSIT - we are POSTING THE BALANCE of all the ACCOUNT POSTINGS
                  bankPursePostAmt = bankPursePostAmt.invert();

                  // Example: user credits of 30 and debits of 10 give 10 minus 30 = -20, inverted
                  // to 20, posted here as a debit so both sides total 30.
                  if (bankPursePostAmt.greaterThan(Price.Zero)) {
                     tranBuilder.postDebitTransaction(Account.DEFAULT_SYSTEM_ACCOUNT_KEY,
                              AccountType.Asset, purse.getKey(), bankPursePostAmt, updateByAccountId,
                              LedgerTranType.QUOTA_SCHEDULED_DEPOSIT,
                              TransactionBuilder.NOTE_PURPOSE_BANK_ACCOUNT,
                              PayReasonType.PAY_REASON_DEPOSIT,
                              PayStationType.PAY_STN_SCHEDULE_DEPOSIT,
                              Account.class.getSimpleName());
                  } else if (bankPursePostAmt.lessThan(Price.Zero)) {
                     tranBuilder.postCreditTransaction(Account.DEFAULT_SYSTEM_ACCOUNT_KEY,
                              AccountType.Asset, purse.getKey(), bankPursePostAmt.invert(), updateByAccountId,
                              LedgerTranType.QUOTA_SCHEDULED_WITHDRAW,
                              TransactionBuilder.NOTE_PURPOSE_BANK_ACCOUNT,
                              PayReasonType.PAY_REASON_WITHDRAW,
                              PayStationType.PAY_STN_SCHEDULE_WITHDRAW,
                              Account.class.getSimpleName());
                  }

                  // When the net is zero no bank line is posted, and saveTransactions would throw
                  // on an all-zero builder; a batch with only equal deposits and withdrawals still
                  // has non-zero credits and is saved balanced.
                  if (!tranBuilder.getTotalCredit().equals(Price.Zero)) {
                     tranBuilder.saveTransactions();
                  }
                  ////////////// INLINE CODE END ///////////////

                  workUnit.end();
                  // Ending and reopening the work unit commits every batch of 500 posted users, so
                  // a failure rolls back only the current batch, not the earlier ones.
                  workUnit.begin();

                  // clear cached key
                  tranBuilder = new TransactionBuilder(workUnit);
               }

               Price postAmt = determineAmountToPost(accrue, balance.getBalance(), newAmount);

               if (postAmt.greaterThan(Price.Zero)) {
                  tranBuilder.postCreditTransaction(balance.getAccountKey(), AccountType.ContraAsset,
                           purseKey, postAmt, updateByAccountId, LedgerTranType.QUOTA_SCHEDULED_DEPOSIT,
                           TransactionBuilder.NOTE_PURPOSE_USER,
                           PayReasonType.PAY_REASON_DEPOSIT,
                           PayStationType.PAY_STN_SCHEDULE_DEPOSIT,
                           Account.class.getSimpleName());

                  // Only users that actually receive a posting count toward the commit interval;
                  // zero amounts post nothing.
                  updatesDone++;
               } else if (postAmt.lessThan(Price.Zero)) {
                  tranBuilder.postDebitTransaction(balance.getAccountKey(), AccountType.ContraAsset,
                           purseKey, postAmt.invert(), updateByAccountId, LedgerTranType.QUOTA_SCHEDULED_WITHDRAW,
                           TransactionBuilder.NOTE_PURPOSE_USER,
                           PayReasonType.PAY_REASON_WITHDRAW,
                           PayStationType.PAY_STN_SCHEDULE_WITHDRAW,
                           Account.class.getSimpleName());

                  updatesDone++;
               }
            }

            // After the loop the remaining partial batch is balanced and saved the same way; with
            // no postings nothing is written.
            if (tranBuilder.getTransactionCount() > 0) {

               //////////////// INLINE CODE START (COPY) ////////////////
               Price bankPursePostAmt;

               bankPursePostAmt = tranBuilder.getTotalDebit().remove(tranBuilder.getTotalCredit());

               // INVERT THE BANK ACCOUNT DEPOSIT - we are POSTING THE BALANCE of all the ACCOUNT POSTINGS
               bankPursePostAmt = bankPursePostAmt.invert();

               if (bankPursePostAmt.greaterThan(Price.Zero)) {
                  tranBuilder.postDebitTransaction(Account.DEFAULT_SYSTEM_ACCOUNT_KEY,
                           AccountType.Asset, purseKey, bankPursePostAmt, updateByAccountId,
                           LedgerTranType.QUOTA_SCHEDULED_DEPOSIT,
                           TransactionBuilder.NOTE_PURPOSE_BANK_ACCOUNT,
                           PayReasonType.PAY_REASON_DEPOSIT,
                           PayStationType.PAY_STN_SCHEDULE_DEPOSIT,
                           Account.class.getSimpleName());
               } else if (bankPursePostAmt.lessThan(Price.Zero)) {
                  tranBuilder.postCreditTransaction(Account.DEFAULT_SYSTEM_ACCOUNT_KEY,
                           AccountType.Asset, purseKey, bankPursePostAmt.invert(), updateByAccountId,
                           LedgerTranType.QUOTA_SCHEDULED_WITHDRAW,
                           TransactionBuilder.NOTE_PURPOSE_BANK_ACCOUNT,
                           PayReasonType.PAY_REASON_WITHDRAW,
                           PayStationType.PAY_STN_SCHEDULE_WITHDRAW,
                           Account.class.getSimpleName());
               }

               if (!tranBuilder.getTotalCredit().equals(Price.Zero)) {
                  tranBuilder.saveTransactions();
               }
               ////////////// INLINE CODE END (COPY) ///////////////

               log.info("Reset/Accrue Quota For Purse " + purseKey + " completed.");
            }
         } catch (AppException ex) {
            log.error(ex.getMessage(), ex);
            // Marks the current batch for rollback; batches already ended above stay committed.
            workUnit.rollbackOnEnd();
            throw ex;
         } catch (Exception ex) {
            String msg = "Reset/Accrue Quota For Purse " + purseKey + " failed: " + ex.getMessage();
            log.error(msg, ex);
            workUnit.rollbackOnEnd();
            throw new AppException(msg, ex);
         }
      } finally {
         workUnit.end();
      }
   }

   /**
    * Determine the amount to post in a ledger.
    *
    * @param accrue -- if true, the transaction is adding to the QuotaBalance.
    * @param balance - The existing balance
    * @param newAmount - The new amount
    */
   private Price determineAmountToPost(boolean accrue, Price balance, Price newAmount) {
      Price postAmt = new Price();
      if (accrue) {
         // In accrue mode a withdrawal never pushes an empty or overdrawn balance further down.
         if (balance.lessThanOrEqualTo(Price.Zero) && newAmount.lessThanOrEqualTo(Price.Zero)) {
            log.debug("Account balance is zero or less than zero, cannot affect it negatively.");
            // do not affect negative account balances
            return postAmt;
         }

         // If we would create a negative account balance, just take out what is left
         Price combinedAmount = balance.add(newAmount);
         // A withdrawal larger than the balance only takes what is left: balance 5 with amount -8
         // posts -5, leaving 0.
         if (newAmount.lessThanOrEqualTo(Price.Zero) && combinedAmount.lessThanOrEqualTo(Price.Zero)) {
            postAmt = postAmt.remove(balance);
         } else {
            postAmt = postAmt.add(newAmount);
         }
      } else {
         //we are resetting, (accrual scheme set to false)
         //post the difference that brings the balance to the new amount
         if (balance.lessThanOrEqualTo(Price.Zero)) {
            // user has a zero or negative balance: cover the deficit as well.
            postAmt = newAmount.remove(balance);
         } else {
            // user has a positive balance: post only the difference
            postAmt = newAmount.remove(balance);
         }
      }
      return postAmt;
   }

   /**
    * ApplyQuota ONLY if this is the one preset date when this is to be applied
    * @param effectiveDate preset date to apply quota
    */
   public boolean shouldApplySpecificDateQuota(Timestamp effectiveDate) {
      // The effective time is cleared, so only the date is compared with today.
      Calendar startDate = CalendarUtil.clearTime(DateUtil.timestamp2Cal(effectiveDate));
      Calendar currentDate = CalendarUtil.clearTime(new GregorianCalendar());

      if (startDate.equals(currentDate)) {
         return true;
      }

      return false;
   }

   public boolean shouldApplyDailyQuota(int repeatFreq, Timestamp effectiveDate) {
      // Walks forward from the effective day in steps of repeatFreq days; true only if one step
      // lands on today. A repeatFreq of zero or less never advances.
      Calendar startDate = CalendarUtil.clearTime(DateUtil.timestamp2Cal(effectiveDate));
      Calendar currentDate = CalendarUtil.clearTime(new GregorianCalendar());

      while (!startDate.after(currentDate)) {

         if (startDate.equals(currentDate)) {
            return true;
         }

         // Increment by frequency and try again.
         startDate.add(Calendar.DAY_OF_MONTH, repeatFreq);
      }
      return false;
   }

   /**
    * @param repeatFreq value of 1, it is every week, 2 means biweekly, 4 means monthly is roughly right
    * @param effectiveDate DayOfWeek start day
    * @param dow days of the week to apply quota
    */
   public boolean shouldApplyWeeklyQuota(int repeatFreq, Timestamp effectiveDate, DayOfWeekData dow) {
      // The effective time is not cleared here; the check below against the original effective
      // date keeps days before it in the first week from matching.
      Calendar startDate = DateUtil.timestamp2Cal(effectiveDate);
      Calendar currentDate = CalendarUtil.clearTime(new GregorianCalendar());

      // Walk the days of the week starting from the effective day, and loop until we hit today
      while (!startDate.after(currentDate)) {

         int dayOfWeek = startDate.get(Calendar.DAY_OF_WEEK);

         //walk the days of the week starting at the start day of week...
         for (int i = dayOfWeek; i <= Calendar.SATURDAY; i++) {

            // check to see if the day of this week should apply
            // then check to see if that is today.
            startDate.set(Calendar.DAY_OF_WEEK, i);

            if (startDate.equals(currentDate)) {
               if (dow.hasDayFrom(currentDate)) {
                  if (!startDate.before(DateUtil.timestamp2Cal(effectiveDate))) {
                     return true;
                  }
               }
            }
            // this week was not applicable
            // day of week is later than current date, there's no reason to go through the rest of the week
            if (startDate.after(currentDate)) {
               return false;
            }
         }

         // Rewinds to Sunday of the current week and then skips repeatFreq weeks, so later cycles
         // start on Sunday.
         startDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
         startDate.add(Calendar.WEEK_OF_MONTH, repeatFreq);
      }
      return false;
   }

   /**
    * @param repeatFreq number of months to recur
    * @param effectiveDate Initial date
    * @param daysOfMonth comma separated list of days to apply within the month
    */
   public boolean shouldApplyMonthlyQuota(int repeatFreq, Timestamp effectiveDate, String daysOfMonth) {
      Calendar startDate = DateUtil.timestamp2Cal(effectiveDate);
      // Moving to the first of the month makes the month walk compare only year and month with
      // today.
      startDate.set(Calendar.DAY_OF_MONTH, 1);
      Calendar currentDate = CalendarUtil.clearTime(new GregorianCalendar());

      // walk months from the effective month up to this month
      while (!startDate.after(currentDate)) {
         // examine  the day of the month we are in.
         if (startDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) && 
        		 startDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)) {
            //if a valid day to process, return true
            if (checkRange(daysOfMonth, currentDate.get(Calendar.DAY_OF_MONTH)) &&
                     !currentDate.before(CalendarUtil.clearTime(DateUtil.timestamp2Cal(effectiveDate)))) {
               return true;
            }
         } 

         // Increment by frequency and try again.
         startDate.add(Calendar.MONTH, repeatFreq);
      }
      return false;
   }

   /**
    * Return true if current is in the range defined by the parsed effectiveRange
    * @param effectiveRange a * or a list of values
    * @param current the value to look for
    */
   public boolean checkRange(String effectiveRange, int current) {
      // An empty range matches nothing and "*" matches everything; otherwise entries are exact
      // comma-separated integers, and a non-numeric entry throws NumberFormatException.
      if (StrUtil.isEmpty(effectiveRange)) return false;
      if (effectiveRange.equalsIgnoreCase("*")) return true;

      String[] splitEffectiveRange = RegExPattern.PATTERN_COMMA.split(effectiveRange);

      for (String aSplitEffectiveRange : splitEffectiveRange) {
         int effectiveEntry = Integer.parseInt(aSplitEffectiveRange);
         if (effectiveEntry == current) {
            return true;
         }
      }
      return false;
   }

   /*
    * Lists up to six dates from startDate (advanced in place) to endDate that match
    * the given months, days and days of the week.
    */
   public String getSpecificDates(String months, String days, DayOfWeekData dow, Calendar startDate, Calendar endDate) {
      String specificDates = "";
      int specificDatesCt = 0;

      // startDate is advanced in place and the caller sees the moved date; the end date itself is
      // excluded.
      while (startDate.before(endDate) && specificDatesCt < 6) {
         // if current date has the day and month we are checking
         // then add it to the list.
         if (checkRange(days, startDate.get(Calendar.DAY_OF_MONTH)) &&
            checkRange(months, startDate.get(Calendar.MONTH) + 1)) {

            if (dow.has(DayOfWeekType.find(startDate))) {
               specificDates += CalendarUtil.getDateString(startDate) + ", ";
               specificDatesCt++;
            }
         }

         // goto next date
         startDate.add(Calendar.DAY_OF_MONTH, 1);
      }

      // Remove the last comma if there is one
      if (specificDates.length() > 0)
         specificDates = specificDates.substring(0, specificDates.lastIndexOf(','));
      return specificDates;
   }
}
