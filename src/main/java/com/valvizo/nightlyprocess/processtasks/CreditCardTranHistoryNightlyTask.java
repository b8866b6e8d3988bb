/*
 * Moves credit card transactions whose status is Completed, Confirmed, Error or Rejected into
 * history and deletes them from the live records. Transactions in any other status are left
 * untouched.
 */
package com.valvizo.nightlyprocess.processtasks;

import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.value.CreditCardTran;

import java.util.List;

public class CreditCardTranHistoryNightlyTask extends BaseNightlyProcessTask {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Credit Card Tranaction History Process";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performTask() throws Exception {
		CreditCardTranDataBean creditCardTranDataBean = new CreditCardTranDataBean();
		List<CreditCardTran> creditCardTransactions = creditCardTranDataBean.getAllCreditCardTrans();
		for (CreditCardTran creditCardTran : creditCardTransactions) {
			if(creditCardTran.getProcessStatus().equals(CreditCardProcessStatus.Completed) ||
			   creditCardTran.getProcessStatus().equals(CreditCardProcessStatus.Confirmed) ||
			   creditCardTran.getProcessStatus().equals(CreditCardProcessStatus.Error) ||
			   creditCardTran.getProcessStatus().equals(CreditCardProcessStatus.Rejected)){
				// The deleted flag is set only after persistToHistory returns, so the live record
				// is removed after its history copy is written. Any exception propagates and stops
				// the loop, with earlier records already moved.
				creditCardTran.setModified(true);
				creditCardTran.setPersistent(false);
				creditCardTranDataBean.persistToHistory(creditCardTran);
				creditCardTran.setDeleted(true);
				creditCardTranDataBean.persist(creditCardTran);
			}
		}
		
	}
	
}
