package com.valvizo.demomode.demoseeds;

import com.valvizo.accounting.TransactionBuilder;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.demomode.DemoUserData;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.key.DemoKeys;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AccountType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.value.Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements an IDataSeed for seeding demo users with (more) demo funds
 * 
 *
 */
public class UserFundsDemoSeed implements IDataSeed 
{
	private static final Logger log = LoggerFactory.getLogger(UserFundsDemoSeed.class);
	
	public UserFundsDemoSeed()
	{
		
	}
	
	/**
	 * Utilizes a TransactionBuilder to top up the quota balance of demo users to the demo transaction price
	 */
	@Override
	public void runSeed(SqlWorkUnit sqlWorkUnit) 
	{
		try
		{
			ValviZoUserManager valviZoUsermanager = new ValviZoUserManager();
			TransactionBuilder tranBuilder = new TransactionBuilder(sqlWorkUnit);
			
			// The loop runs once for each demo user listed in DemoUserData.
			for(int demoUserIndex = 0; demoUserIndex < DemoUserData.getNumberOfUsers(); demoUserIndex++)
			{
				ValviZoUserToken demoUserToken = valviZoUsermanager.getValviZoUserToken(DemoUserData.getUserID(demoUserIndex), sqlWorkUnit);
				
				// If the quota balance is below the demo transaction price, add a deposit
				boolean postTransaction = false;
				// The price starts at zero and ends up as the shortfall, the demo price minus the
				// current balance. For example, a balance of 2 against a price of 5 gives 0 - 2 +
				// 5 = 3.
				Price transactionPrice = new Price();
				
				for (PurseBalance purseBalance : demoUserToken.getPurseBalances().getAllPurseBalances())
				{
					// Only purse 11, the quota purse, is checked and topped up.
					if(purseBalance.getPurseKey() == 11)
					{
						// postTransaction is true only when the balance is below the demo price. A
						// balance equal to the price gets no deposit.
						postTransaction = purseBalance.getBalance().lessThan(DemoKeys.DEMO_TRANSACTION_PRICE);
						// Calculate the amount needed to bring the quota balance up to the demo transaction price
						transactionPrice = transactionPrice.remove(purseBalance.getBalance());
					}
				}
				
				if(postTransaction)
				{
					transactionPrice = transactionPrice.add(DemoKeys.DEMO_TRANSACTION_PRICE);
					
					// **** Transfer to the user...
					tranBuilder.postCreditTransaction(demoUserToken.getValviZoUser().getKey(), 
																		AccountType.ContraAsset, 
																		11, 
																		transactionPrice, 
																		"Demo Seeder", 
																		DemoKeys.DEMO_TRANSACTION_TRAN_TYPE, 
																		"user",
																		PayReasonType.PAY_REASON_DEPOSIT, 
																		PayStationType.PAY_STN_ADMIN_ADJ, 
																		"Account");		
					
					// **** and add it to the bank account
					tranBuilder.postDebitTransaction(Account.DEFAULT_SYSTEM_ACCOUNT_KEY, 
																		AccountType.Asset, 
																		11, 
																		transactionPrice, 
																		"Demo Seeder", 
																		DemoKeys.DEMO_TRANSACTION_TRAN_TYPE, 
																		"bank account",
																		PayReasonType.PAY_REASON_DEPOSIT, 
																		PayStationType.PAY_STN_ADMIN_ADJ, 
																		"Account");
				}
			}
			
			// Only attempt to save transactions if there are transactions to save
			if(tranBuilder.getTransactionCount() > 0)	tranBuilder.saveTransactions();
			
		}
		catch(Exception ex)
		{
			// Every exception is caught here, so one failing user stops the remaining users and
			// any queued transactions are not saved, but boot carries on.
			log.error("Unable add demo funds to demo users: " + ex.getMessage(), ex);
		}
		
	}

}
