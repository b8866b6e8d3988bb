package com.valvizo.accounting;

import com.valvizo.databean.TransactionDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AccountType;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.TranNoteType;
import com.valvizo.value.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>The TransactionBuilder may be used to create a financial transaction consisting of many debits and/or credits.
 * Entries may be posted in any ratio, but the transaction is only saved when total debits equal total credits.
 * </p>
 */
public class TransactionBuilder {

   private static final Logger log = LoggerFactory.getLogger(TransactionBuilder.class);

   public static final String NOTE_PURPOSE_BANK_ACCOUNT = "bank account";
   public static final String NOTE_PURPOSE_USER = "user";
   public static final String NOTE_PURPOSE_EXPENSE = "expense";
   public static final String NOTE_PURPOSE_INCOME = "income";
   /**
    * A null purpose leaves the standard note without a "for" part.
    */
   public static final String NOTE_PURPOSE_CREDIT_CARD_DEPOSIT = null;

   /**
    * Null until first needed; getTranKey then fetches a new key once and reuses it for every later
    * save from this builder.
    */
   private Integer tranKey = null;
   /**
    * Sequence numbers keep rising across saves and are not reset by saveTransactions.
    */
   private int nextSeqNo = 1;

   private List<Transaction> transactions = new ArrayList<Transaction>(2);
   private Price totalCredit = new Price();
   private Price totalDebit = new Price();

   /** If this is non-null, this builder is attached to an existing SQL work unit  - see the {@link #TransactionBuilder(com.valvizo.sql.SqlWorkUnit)} Constructor */
   private SqlWorkUnit sqlWorkUnit = null;


   public TransactionBuilder() {
   }

   /**
    * Binds this TransactionBuilder to an existing SQL work unit.  Caution is required that the SqlWorkUnit is in a
    * state ready to accept the TransactionSets that will be saved with this builder.
    */
   public TransactionBuilder(SqlWorkUnit sqlWorkUnit) {
      this();
      this.sqlWorkUnit = sqlWorkUnit;
   }


   /**
    * Optional method used to force the use of a specific TRAN_KEY.
    */
   public final void setTranKey(int tranKey) {
      // Keys of zero or less are ignored; if the existing transaction cannot be read, the key
      // stays unset and a new one is allocated later.
      if (tranKey > 0) {
         TransactionDataBean transactionData;
         if (sqlWorkUnit == null) {
            transactionData = new TransactionDataBean();
         } else {
            transactionData = new TransactionDataBean(sqlWorkUnit);
         }
         try {
            nextSeqNo = transactionData.getNextSeqNo(tranKey);
            this.tranKey = tranKey;
         } catch (DataAccessException ex) {
            // this shouldn't throw an exception because a new tran will be created
            // if the supplied one is no good
            log.info("Cannot append to existing transaction #" + tranKey + ", posting to a new transaction", ex);
         }
      }
   }


   /**
    * Get the TRAN_KEY associated with this TransactionBuilder
    */
   public final int getTranKey() {
      if (tranKey == null) {
         TransactionDataBean transactionData;
         if (sqlWorkUnit == null) {
            transactionData = new TransactionDataBean();
         } else {
            transactionData = new TransactionDataBean(sqlWorkUnit);
         }
         tranKey = transactionData.getNextTranKey();
      }
      return tranKey.intValue();
   }

   /**
    * Save the transactions as a single transaction, and reset the transaction builder for reuse.
    */
   public final int saveTransactions() throws DataAccessException {
      // Saving requires equal, non-zero debit and credit totals; otherwise nothing is written and
      // the entries stay in the builder.
      if (!totalCredit.equals(totalDebit)) {
         throw new DataAccessException("Transaction not balanced. Debit: " + totalDebit.toString() + " Credit: " + totalCredit.toString() + "  Transaction failed.");
      } else if (totalCredit.equals(Price.Zero)) {
         throw new DataAccessException("Transaction balanced but values are zero. Debit: " + totalDebit.toString() + " Credit: " + totalCredit.toString() + "  Transaction failed.");
      } else {

         // make sure there is a sql work unit to save with
         sqlWorkUnit = SqlWorkUnit.requires(sqlWorkUnit);

         final int tranKey = getTranKey();

         if (log.isDebugEnabled()) {
            log.debug("Posting transaction #" + tranKey + " consisting of " + Integer.toString(getTransactionLineCount()) + " ledger entries [debits=" + totalDebit.formatCurrency() + ", credits=" + totalCredit.formatCurrency() + ']');
         }

         TransactionDataBean transactionData = new TransactionDataBean(sqlWorkUnit);
         transactionData.recordTransactionSet(tranKey, transactions);

         // reset to a state where we can run again...
         transactions.clear();
         totalCredit = new Price();
         totalDebit = new Price();

         return tranKey;
      }
   }

   /**
    * The number of ledger entries added since the last save.
    */
   public final int getTransactionCount() {
      return transactions.size();
   }

   /**
    * Return the number of account posting lines in this transaction.
    */
   public final int getTransactionLineCount() {
      // Counts every entry numbered since the builder was created or re-keyed, not just the
      // unsaved ones.
      return (nextSeqNo - 1);
   }

   /**
    * @return the total amount posted as a credit in this builder.
    */
   public final Price getTotalCredit() {
      return totalCredit;
   }

   /**
    * @return the total amount posted as a debit in this builder.
    */
   public final Price getTotalDebit() {
      return totalDebit;
   }

   /**
    * Adds more information to a transaction previously created. 
    * <em>The value passed into this transaction will be appended to any existing transaction notes.</em>
    * You could append note information for any transactions that have been added to the TransactionBuilder in
    * memory and not yet saved.
    */
   public final void appendTransactionNote(int seqNo, TranNoteType note) {
      appendTransactionNote(seqNo, note.getNote());
   }

   /**
    * Adds more information to a transaction previously created.
    */
   public final void appendTransactionNote(int seqNo, String note) {
      for (Transaction tran : transactions) {
         if (tran.getTranSeq() == seqNo) {
            // Only the first entry with this sequence number is changed; an unknown number is
            // ignored.
            tran.setNote(tran.getNote() + ' ' + note);
            break;
         }
      }
   }

   public final int postCreditTransaction(int accountKey,
                                          AccountType accountType,
                                          int purseKey,
                                          Price postAmount,
                                          String updateByAccountId,
                                          LedgerTranType ledgerTranType,
                                          TranNoteType note,
                                          PayReasonType payReasonType,
                                          PayStationType payStationType,
                                          String paymentSource) throws AppException {
      Transaction tran = new Transaction();
      tran.setCredit(postAmount);
      tran.setAccountKey(accountKey);
      tran.setAccountType(accountType);
      tran.setPurseKey(purseKey);
      tran.setUpdateByAccountID(updateByAccountId);
      tran.setTranType(ledgerTranType);
      // The note's id is stored alongside the text built by setStandardNote.
      tran.setTranNoteTypeID(note.getId());
      setStandardNote(tran, note.getNote());
      tran.setPayReasonType(payReasonType.getId());
      tran.setPayStationType(payStationType.getId());
      tran.setPaymentSource(paymentSource);

      return addTransaction(tran);
   }

   public final int postCreditTransaction(int accountKey,
                                          AccountType accountType,
                                          int purseKey,
                                          Price postAmount,
                                          String updateByAccountId,
                                          LedgerTranType ledgerTranType,
                                          String notePurpose,
                                          PayReasonType payReasonType,
                                          PayStationType payStationType,
                                          String paymentSource) throws AppException {

      TranNoteType note = new TranNoteType();
      note.setNote(notePurpose);
      return postCreditTransaction(accountKey, accountType, purseKey,
              postAmount, updateByAccountId, ledgerTranType, note, payReasonType, payStationType, paymentSource);
   }

   public final int postDebitTransaction(int accountKey,
                                         AccountType accountType,
                                         int purseKey,
                                         Price postAmount,
                                         String updateByAccountId,
                                         LedgerTranType ledgerTranType,
                                         TranNoteType note,
                                         PayReasonType payReasonType,
                                         PayStationType payStationType,
                                         String paymentSource) throws AppException {
      Transaction tran = new Transaction();
      tran.setDebit(postAmount);
      tran.setAccountKey(accountKey);
      tran.setAccountType(accountType);
      tran.setPurseKey(purseKey);
      tran.setUpdateByAccountID(updateByAccountId);
      tran.setTranType(ledgerTranType);
      tran.setTranNoteTypeID(note.getId());
      setStandardNote(tran, note.getNote());
      tran.setPayReasonType(payReasonType.getId());
      tran.setPayStationType(payStationType.getId());
      tran.setPaymentSource(paymentSource);

      return addTransaction(tran);
   }

   public final int postDebitTransaction(int accountKey,
                                         AccountType accountType,
                                         int purseKey,
                                         Price postAmount,
                                         String updateByAccountId,
                                         LedgerTranType ledgerTranType,
                                         String notePurpose,
                                         PayReasonType payReasonType,
                                         PayStationType payStationType,
                                         String paymentSource) throws AppException {

      TranNoteType note = new TranNoteType();
      note.setNote(notePurpose);
      return postDebitTransaction(accountKey, accountType, purseKey,
              postAmount, updateByAccountId, ledgerTranType, note, payReasonType, payStationType, paymentSource);
   }

   private void setStandardNote(Transaction tran, String forPurposeOrTarget) {
      StringBuilder note = new StringBuilder();
      note.append(tran.getTranType().getDescription());
      if (!StrUtil.isEmpty(forPurposeOrTarget)) {
         note.append(" for ").append(forPurposeOrTarget);
      }
      // Reads the updater id set just before this call, so the setter order in the post methods
      // matters.
      note.append(" posted by ").append(tran.getUpdateByUserID());
      tran.setNote(note.toString());
   }

   private int addTransaction(Transaction tran) throws AppException {

      final Price credit = tran.getCredit();
      final Price debit = tran.getDebit();

      // CHECK FOR A NEGATIVE TRANSACTION - DEBITS AND CREDITS MUST BE POSITIVE NUMBERS
      // and make sure we are not trying to do both a debit and a credit.
      if (!credit.equals(Price.Zero) && !debit.equals(Price.Zero)) {
         throw new AppException("A general ledger entry must be a debit or a credit - it cannot have both values set.");
      }

      if (credit.lessThan(Price.Zero)) {
         throw new AppException("A general ledger entry may not have a negative credit.");
      }

      if (debit.lessThan(Price.Zero)) {
         throw new AppException("A general ledger entry may not have a negative debit.");
      }

      // Totals are updated only after validation, so a rejected entry leaves the builder
      // unchanged.
      totalCredit = totalCredit.add(credit);
      totalDebit = totalDebit.add(debit);

      // set the sequence number for this entry and prepare the entry count for the next one
      tran.setTranSeq(nextSeqNo++);

      transactions.add(tran);
      return tran.getTranSeq();
   }
}
