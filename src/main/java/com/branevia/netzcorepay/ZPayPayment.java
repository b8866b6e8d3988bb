/*
 * Turns a device's payment request into a charge and a JSON reply that carries a boolean "success"
 * flag. handlePay sends a request with a card number to handlePayForCard, which resolves the card
 * holder and debits the first purse through debitAccount and debit, or falls back to coin-op
 * through the first PayStation; a request without a card takes the no-card coin-op path.
 * handlePay(request, key) can instead route through an external payment device: it writes the
 * negated job cost into that device's stored balance, polls that balance until it equals the cost
 * or a reserved value, then resets it to zero. Charges are recorded as ZPayActivity rows.
 */
package com.branevia.netzcorepay;

import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.ZPayActivityDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PaymentTokenFactory;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.PurseBalances;
import com.valvizo.payment.PaymentManager;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.EntityType;
import com.valvizo.types.JobType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PaymentReceiptStatusType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.NetZcom;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStation;
import com.valvizo.value.ZPayActivity;
import com.valvizo.value.ZPayDevice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state but the logger. The synchronized methods lock this instance, so while
 * handlePay(request, key) runs the external-device polling, including its sleeps, other
 * synchronized calls on the same object wait. The nested calls back into synchronized methods
 * re-enter the same lock.
 */
public class ZPayPayment
{
	private static final Logger log = LoggerFactory.getLogger(ZPayPayment.class );

	/**
	 * Debits the card holder's first purse by amount and fills both the activity passed in and a
	 * new receipt from the PaymentManager result. The activity is mutated in place and persisted
	 * here, so callers must not persist it again.
	 */
	private synchronized ZPayReceipt debit(ValviZoUserToken user, String cardNumber, Double amount, ZPayActivity zPayActivity, boolean externalPayment)
	{
		ZPayReceipt				zPayReceipt		= new ZPayReceipt();

		// The token starts from the user, and the card is marked as present.
		PaymentToken paymentToken = PaymentTokenFactory.createBasicPaymentToken(user);
		paymentToken.setCardNo(cardNumber);
		paymentToken.setCardPresent(true);
		
		// The pay point key comes from the first pay point's self-serve user class key. If the
		// lookup fails it is only logged, and the debit still goes ahead without that key.
		try {
			PayPointDataBean payPointDataBean = new PayPointDataBean();
			List<PayPoint> payPoints = payPointDataBean.getAllPayPoints();
			paymentToken.setPayPointKey(payPoints.get(0).getSelfServeUserClassKey());
		}
		catch ( DataAccessException e ) { if(log.isDebugEnabled()) log.error("ZPayPayment: When trying to get PayPoint for processing payment for Samsung request: " + e.toString()); }

		paymentToken.setPayeeAccountKey(1);
		
		PurseBalances purseBalances = paymentToken.getPurseBalances();
		// The first purse in the token's list becomes the selected purse. An empty list throws
		// here, outside any try, so the exception reaches debitForSamsungDevice's catch and that
		// method returns null.
		paymentToken.getPurseBalances().setSelectedPurseBalance(purseBalances.getPurseBalanceByKey(purseBalances.getAllPurseBalances().get(0).getPurseKey()));
		
		PaymentReceipt paymentReceipt = null;

		// Any AppException from the debit is reduced to a null receipt, which the next branch
		// reports as insufficient funds whatever the real cause was.
		try { paymentReceipt = new PaymentManager().debitPurseBalance(paymentToken,new Price(amount),false, new Timestamp(System.currentTimeMillis())); }
		catch (AppException ae) { if(log.isDebugEnabled()) log.error("ZPayPayment: Processing payment for Samsung request: " + ae.toString()); paymentReceipt = null; }

		if (paymentReceipt == null)
		{
			zPayActivity.setSuccess(false);
			zPayActivity.setNotes("Insufficient funds");
		}
		else if (paymentReceipt.getStatus().equals(PaymentReceiptStatusType.Error) )
		{
			zPayActivity.setSuccess(false);
			zPayActivity.setNotes("Insufficient funds");

			// On an error status, both the starting and ending balances come from the receipt's
			// current balance, and the activity's total is replaced by the unpaid amount. The
			// receipt's success flag is left unset.
			zPayReceipt.setInitialBalance(paymentReceipt.getCurrentBalance().toBigDecimal());
			zPayActivity.setTotalAmount(paymentReceipt.getTotalUnpaidAmount().toDouble());
			zPayReceipt.setCurrentBalance(paymentReceipt.getCurrentBalance().toBigDecimal());
		}
		else if (paymentReceipt.hasPaidAmount())
		{
			zPayActivity.setSuccess(true);

			zPayReceipt.setSuccess(true);

			// This is the same first purse selected above, and its balance as held in the token is
			// taken as the starting balance.
			PurseBalance purse = paymentToken.getPurseBalances().getAllPurseBalances().get(0);

			zPayActivity.setNotes("Trans # is " + paymentReceipt.getPaymentTranKey() + " from " + purse.getPurseName());

			zPayReceipt.setPurseName(purse.getPurseName());

			zPayReceipt.setInitialBalance(purse.getBalance().toBigDecimal());
			// The ending balance is derived, not read back from storage. For example, a purse
			// balance of 10.00 with 2.50 paid gives 7.50.
			zPayReceipt.setCurrentBalance(zPayReceipt.getInitialBalance().subtract(paymentReceipt.getTotalPaidAmount().toBigDecimal()));
			zPayReceipt.setTransNumber(paymentReceipt.getPaymentTranKey());
			zPayReceipt.setAmountPaid(paymentReceipt.getTotalPaidAmount().toBigDecimal());
			zPayActivity.setPayMethod(purse.getPayMethod());
		}
		else
		{
			// This branch is reached only when nothing was paid, so the notes carry the receipt
			// status description.
			zPayActivity.setSuccess(paymentReceipt.hasPaidAmount());
			zPayActivity.setNotes(paymentReceipt.getStatus().getDesc());
		}		
				
		try {
			// A failed attempt is persisted only for non-external payments. During external
			// polling, failed retries leave no rows, while a successful debit is always recorded.
			if(zPayActivity.isSuccess() || !externalPayment)
			{
				ZPayActivityDataBean zPayActivityDataBean = new ZPayActivityDataBean();
				zPayActivityDataBean.persist(zPayActivity);
			}
		}
		catch(Exception e) { if(log.isDebugEnabled()) log.info("ZPayPayment: When trying to persist zPayActivity: " + e.toString()); }

		// Every branch above returns a receipt object, and success is set on it only when an
		// amount was paid.
		return zPayReceipt;
	}
	/**
	 * Copies the request's device, job and organisation fields into a new, unsaved activity. Any
	 * exception is logged and the activity is returned with only the fields set so far.
	 */
	public synchronized ZPayActivity getInitialZPayActivity(NetZPayRequest samsungRequest)
	{
		ZPayActivity zPayActivity = new ZPayActivity();
		try
		{
			zPayActivity.setMacAddress(samsungRequest.getMac());
			zPayActivity.setSerial(samsungRequest.getSerial());
			zPayActivity.setJobID(samsungRequest.getJobId());
			zPayActivity.setCommand(samsungRequest.getCmd());
			zPayActivity.setPaperSize(samsungRequest.getPaperSize());
			zPayActivity.setColor(samsungRequest.getColor());
			zPayActivity.setDuplex(samsungRequest.getDuplix());
			zPayActivity.setnUp(samsungRequest.getnUp());
			zPayActivity.setCopies(samsungRequest.getCopies());
			zPayActivity.setScanCount(samsungRequest.getScanCount());
			zPayActivity.setTotalPages(samsungRequest.getTotalPages());
			
			String cardNumber = samsungRequest.getCardNumber();
			// The pay method is set only for a positive id. Otherwise it stays unset until debit
			// copies the purse's method on success.
			if(samsungRequest.getPayMethodID() > 0 ) {
				PayMethodType payMethodType = PayMethodType.findById(samsungRequest.getPayMethodID());
				zPayActivity.setPayMethod(payMethodType);
			}
			
			// Only the last four characters of the card are stored. For example, "1234567890" is
			// stored as "7890", a card of two characters is kept whole, and null or empty becomes
			// "".
			if(StrUtil.isEmpty(cardNumber))
				zPayActivity.setCardNumber("");
			else if(cardNumber.length() < 4)
				zPayActivity.setCardNumber(cardNumber);
			else {
				String last4Number = cardNumber.substring(cardNumber.length()-4,cardNumber.length());
				zPayActivity.setCardNumber(last4Number);
			}
			
			zPayActivity.setTotalAmount(samsungRequest.getTotalAmount());
	
			String jobType = samsungRequest.getJobType();	
			// A missing job type is treated as "Print", which resolves to "P" below.
			if(jobType == null) {
				jobType = "Print";
			}
			
			// When the trimmed type is longer than one character, the first character of the
			// untrimmed string is used; for example, "Scan" gives "S". A one-character type such
			// as "C" falls back to "P".
			if(jobType.trim().length() > 1)
				zPayActivity.setJobType(JobType.find(jobType.substring(0,1)));
			else
				zPayActivity.setJobType(JobType.find("P"));
			
			zPayActivity.setDeviceName(samsungRequest.getDevicename());
			zPayActivity.setSiteName(samsungRequest.getSiteName());
			zPayActivity.setGroupName(samsungRequest.getGroupName());
			zPayActivity.setRegionName(samsungRequest.getRegionName());
			zPayActivity.setCustomerName(samsungRequest.getCustomerName());
			zPayActivity.setResellerName(samsungRequest.getResellerName());
			// The vendor name is a fixed literal, not taken from the request.
			zPayActivity.setVendorName("Example Vendor Inc");				
		}	
		catch(Exception e) { if(log.isDebugEnabled()) log.info("Exception while preparing initial ZPayActivity " + e.toString()); }
		
		return zPayActivity;
	}
	/**
	 * Builds the activity from the request and debits the request's card and total. It returns
	 * null only when an exception escapes either step, for example when the user has no purses.
	 */
	public synchronized ZPayReceipt debitForSamsungDevice(ValviZoUserToken user, NetZPayRequest samsungRequest)
	{
		ZPayReceipt				zPayReceipt		= null;
		// This placeholder is replaced at once. It matters only if getInitialZPayActivity throws,
		// which it does not, since it catches everything.
		ZPayActivity 			zPayActivity 	= new ZPayActivity();
		
		try
		{
			zPayActivity = getInitialZPayActivity(samsungRequest);

			zPayReceipt = debit(user, samsungRequest.getCardNumber(), samsungRequest.getTotalAmount(), zPayActivity, samsungRequest.isExternalPayment());
		}
		catch ( Exception e ) { if(log.isDebugEnabled()) log.info("ZPayPayment: When trying to debitForSamsungDevice : " + e.toString()); }
		
		return zPayReceipt;
	}
	/**
	 * Charges a card request. It validates the amount or page count, finds the device, resolves
	 * the card to a user, and then either debits the account or applies the first PayStation's
	 * coin-op policy. Any exception ends in the "No Account" reply.
	 */
	public synchronized JSONObject handlePayForCard(NetZPayRequest samsungRequest)
	{
		JSONObject payResponseForCard = new JSONObject();
		
		ZPayAuthenticator zPayAuthenticator = ZPayAuthenticator.getInstance();
		
		ZPayCoinOp zPayCoinOp = new ZPayCoinOp();
		
		try
		{
			//Total-Amount and total-pages can't both be missing
			if (samsungRequest.getTotalAmount() == null && samsungRequest.getTotalPages() == null) {
				payResponseForCard.element("success", false);
				payResponseForCard.element("msg", "Neither the total-amount nor the number of pages provided");
				if(log.isDebugEnabled())
					log.error("Neither the total-amount nor the number of pages provided in the Samsung Request");
				return payResponseForCard;
			}

			// Without a matching device nothing is charged, and the reply says no MFP was found.
			ZPayDevice mfp = ZPayHelper.getDevice(samsungRequest);
			
			if (mfp != null)
			{
				ValviZoUserToken user = null;
				String pin = "";
				
				// A card lookup happens only when the access-level validation property is off and
				// a card is present. Lookup exceptions are swallowed and leave user null.
				if(!SystemProperties.getInstance().isNetZCorePayValidateAccessLevel() && (samsungRequest.getCardNumber() != null))
					try{ user = zPayAuthenticator.getAuthenticatedUser(samsungRequest.getCardNumber()); }catch (Exception e) {}
				if(user == null)
				{
					PayStation payStation = null;
					
					PayStationDataBean paystationData = new PayStationDataBean();
					// If the PayStation lookup fails, the fields set here are overwritten by the
					// null branch below, so the caller sees the "No Account" message.
					try {payStation = paystationData.getAllPayStations().get(0);}
					catch(Exception exPS) {payStation = null;
					payResponseForCard.element("success", false);
					payResponseForCard.element("msg", "Unable to find a PayStation");
					if(log.isDebugEnabled())
						log.error("Exception: Unable to find a PayStation");
					}				
					if (payStation == null)	
					{
						payResponseForCard.element("success", false);
						payResponseForCard.element("msg", "No Account was found for the card number provided");
						if(log.isDebugEnabled())
							log.info("No Account was found for the card number provided");
						return payResponseForCard;
					}
					else	if(payStation.isCoinOpUsedForNoAcc())		
					{ 
						// The coin-op reply comes from ZPayCoinOp and is returned as it is.
						payResponseForCard = zPayCoinOp.debitCoinOp(samsungRequest.getTotalAmount());
						return payResponseForCard;
					}
					else
					{
						payResponseForCard.element("success", false);
						payResponseForCard.element("msg", "This card is not authorized at this site");
						if(log.isDebugEnabled())
							log.info("This card is not authorised at this site");
						return payResponseForCard;
					}
					
				}
	
				// Reached only with an authenticated user. The reply's success flag depends on
				// whether debit produced a transaction number.
				payResponseForCard = debitAccount(user, samsungRequest);
			}
			else
			{
				payResponseForCard.element("success", false);
				payResponseForCard.element("msg", "Unable to find a MFP");
				if(log.isDebugEnabled())
					log.error("Exception: Unable to find a MFP");
			}
			return payResponseForCard;
		}
		catch(Exception e)
		{
			payResponseForCard.element("success", false);
			payResponseForCard.element("msg", "No Account was found for the card number provided");
			if(log.isDebugEnabled())
				log.info("Exception: No Account was found for the card number provided");
		}
		return payResponseForCard;
	}
	
	/**
	 * Pays through the external device linked to the request's MFP. It posts the negated job cost
	 * as the device balance, polls that balance up to retry-1 times, waiting the configured
	 * interval before each poll, and tries card payment after each non-matching poll. The stored
	 * balance is then reset to zero, unless an exception skipped that step.
	 */
	private JSONObject processPaymentFromExtDevice(NetZPayRequest samsungRequest)
	{
		  JSONObject eliteResponse = new JSONObject();
		  int retry = SystemProperties.getInstance().getNetzcorePayExternalPaymentRetry();
		  int waitTimeInSeconds = SystemProperties.getInstance().getNetzcorePayExternalPaymentInterval();
		  // The reply defaults to failure, so every early return carries success=false.
		  eliteResponse.element("success", false);
		  int extMacKey = 0;
		  Account extAccount = null;
		  //get mac and mfp
		 ZPayDevice mfp = ZPayAuthenticator.getInstance().getMFP(samsungRequest.getMac());
		 
		 if(mfp == null)
		 {
			 eliteResponse.element("msg", "Unable find MFP for given MAC in ValviZo Cloud");
			 return eliteResponse;
		 }
		 
		 if(SystemProperties.getInstance().isExtremeLoggingEnabled()) log.info("Samsung Request from MFP: " + mfp.getMacAddress() + " received.");

		 try
		  {
		  if(mfp != null)
		  {
			  // The MFP's external device key identifies the account whose stored balance acts as
			  // the mailbox between this code and the payment device.
			  extMacKey = mfp.getExternalDeviceKey();
			  
			  extAccount = ZPayAuthenticator.getInstance().getAccount(extMacKey);
			  
			  if(extAccount == null)
			  {
					eliteResponse.element("msg", "Unable find external payment device in ValviZo Cloud for the MFP");
					return eliteResponse;
			  }
			  else
			  {
				  if(SystemProperties.getInstance().isExtremeLoggingEnabled()) log.info("Samsung Payment Request from MFP: " + mfp.getMacAddress() + " will be process at PayStation: " + extAccount.getAccountID());
			  }
			  // The cost is posted negated by prefixing a minus sign to the Double's text. For
			  // example, 2.5 becomes "-2.5".
			  Price totalAmount = new Price("-"+ samsungRequest.getTotalAmount().toString());
			  // A non-zero balance also stamps the request time on the device record, as done in
			  // updateNetZcomBalance.
			  updateDeviceBalance(extAccount, totalAmount);
		  }
		   }
		  catch(Exception e)
		  {
			  if(log.isDebugEnabled())
					log.info("Exception when updating purse balance of the Elite to the amount requested by MFP");
		  }
		  // If reading the balance throws, the zero default is compared with the job cost instead.
		  BigDecimal extDeviceBalance = BigDecimal.ZERO;
		  
		  try 
		  { 
			  extDeviceBalance = getExternalDeviceBalance(extAccount);
			  
		  }
		  catch (Exception exp) 
		  {
				  if(log.isDebugEnabled())
					  log.info("Exception while getting the Balance from external device: " + exp.toString());
		  }
		    
		  // This first check succeeds only if the device already reports a balance equal to the
		  // cost. It also persists its own activity on success.
		  eliteResponse = checkExternalBalance(extDeviceBalance, samsungRequest.getTotalAmount().toString(), samsungRequest);
		  
		  boolean cancelRequest = false;
		  boolean  notEnoughTime = false;
		  boolean payStationTimedOut = false;
		  
		  // Before polling starts, only the cancel value is checked. The other reserved values are
		  // recognised only inside the loop.
		  if (extDeviceBalance.equals(new BigDecimal("9876.54")))
			  cancelRequest = true;
		  
		  try
		  {
			  // The loop polls at most retry-1 times. For example, retry 5 gives up to four waits
			  // of waitTimeInSeconds each, and it stops early on success or on any reserved value.
			  for(int i=0; i<retry-1; i++)
			  {
				  if ((Boolean)eliteResponse.get("success") || cancelRequest || notEnoughTime || payStationTimedOut)
				  {
					  break;
				  }
				  else
				  {
					  waitForPayment(waitTimeInSeconds);
					  extDeviceBalance = getExternalDeviceBalance(extAccount);
					  // Three exact balances are treated as status codes rather than money:
					  // cancel, not enough time and timed out. Any other value is compared with
					  // the cost.
					  if (extDeviceBalance.equals(new BigDecimal("9876.54")))
						  cancelRequest = true;
					  else if (extDeviceBalance.equals(new BigDecimal("1234567.89")))
						  notEnoughTime = true;
					  else if (extDeviceBalance.equals(new BigDecimal("123456.78")))
						  payStationTimedOut = true;
					  else
					  {
						  eliteResponse =  checkExternalBalance(extDeviceBalance, samsungRequest.getTotalAmount().toString(), samsungRequest);
						  // When the device has not matched, a card payment is tried. Here the
						  // card number is the device MAC, set by handlePayFromElite, and the
						  // request is marked external, so failed debits are not persisted.
						  if (!(Boolean)eliteResponse.get("success"))
							  eliteResponse = handlePayForCard(samsungRequest);
					  }
				  }
			  }
			  
			  if(!(Boolean)eliteResponse.get("success"))
			  {
				  if (cancelRequest)
				  {
					  // The failure message is chosen by the reserved value that ended polling,
					  // and cancel takes precedence.
					  eliteResponse.element("msg", "Payment was canceled by a user at PayStation.");
				  }
				  else if (payStationTimedOut)
					  eliteResponse.element("msg","PayStation timed-out; no payment was received.");
				  else if (notEnoughTime)
					  eliteResponse.element("msg","Please resubmit for payment; PayStation doesn't have enough time to process.");
				  else
				  {
					  eliteResponse.element("msg", "Unable to process from external payment service (credit/cash unit)");
					  
					  // One extra wait and balance check happen after polling ran out without a
					  // reserved value.
					  waitForPayment(waitTimeInSeconds);
					  
					  extDeviceBalance = getExternalDeviceBalance(extAccount);
					  eliteResponse =  checkExternalBalance(extDeviceBalance, samsungRequest.getTotalAmount().toString(), samsungRequest);
					  if (!(Boolean)eliteResponse.get("success"))
					  {
						  // Turning externalPayment off makes this last card attempt persist its
						  // activity even when it fails.
						  samsungRequest.setExternalPayment(false);
						  eliteResponse = handlePayForCard(samsungRequest);
						  if(!eliteResponse.equals(BigDecimal.ZERO))
						  {
							  eliteResponse.element("msg", "No Payment was received at the PayStation!");							  
						  }
					  }
				  }
			  }
			  
			  // Writing zero ends the request on the device record and clears its request time.
			  updateDeviceBalance(extAccount, new Price("0"));
			  
		   }
		 catch(Exception e)
		  {
			 if(log.isDebugEnabled())
			  {
					log.info("Exception when trying to get payment from Elite for MFP");
			  }  
		  }

		return eliteResponse;
	}

	/**
	 * Reports success only when the device balance equals the job cost. On a match it builds a
	 * paid reply with the cost rounded to cents and persists a separate activity noted as paid
	 * from the external device. A cost that cannot be parsed leaves success false.
	 */
	private JSONObject checkExternalBalance(BigDecimal extDeviceBalance, String samsungTotalAmount, NetZPayRequest samsungRequest)
	{
		JSONObject balanceResponse = new JSONObject();
		BigDecimal jobCost = BigDecimal.ZERO;
		balanceResponse.element("success", false);
		try
		{
			jobCost = new BigDecimal(samsungTotalAmount);
			
			  // compareTo ignores scale, so 2.5 and 2.50 match, while equals would not.
			  if(extDeviceBalance.compareTo(jobCost) == 0)
			  {
                  balanceResponse.element("success", true);
                  // The cost is rounded to cents, half up, for display only. For example, 2.345 is
                  // shown as 2.35.
                  jobCost = jobCost.setScale(2, RoundingMode.HALF_UP);
                  balanceResponse.element("msg", "Paid for the job!\nJob Cost: $"+ jobCost.toString() + "\nEnding Bal: $ 0.00\n");
                  balanceResponse.element("JobCost", "$" + jobCost.toString());
                  balanceResponse.element("EndingBalance", "$0.00");
                  
                  ZPayActivity zPayActivity = getInitialZPayActivity(samsungRequest);
      			  zPayActivity.setSuccess(true);
      			  zPayActivity.setNotes("Paid from external device");
      			  
      			  try {
      				ZPayActivityDataBean zPayActivityDataBean = new ZPayActivityDataBean();
      				zPayActivityDataBean.persist(zPayActivity);
      			  }
      			  catch(Exception e) { if(log.isDebugEnabled()) log.info("When trying to persist zPayActivity: " + e.toString()); }
			  }
			  
		}
		catch(Exception e)
		{
			 if(log.isDebugEnabled())
				  log.info("Exception while checking external device balance: " + e.toString());
		}
		
		  return balanceResponse;
	}

	/**
	 * Only accounts of the NetZcom entity type are read. Any other entity type yields null.
	 */
	private BigDecimal getExternalDeviceBalance(Account acc)
	{
		BigDecimal balance = null;
		if(acc.getEntityType().equals(EntityType.NetZcomEntity))
			balance =getBalanceFromNetZComDevice(acc);
		return balance;
	}

	private void waitForPayment(int waitTime) {
		try
		  {
			// waitTime is in seconds and is converted to milliseconds. An interrupt is only logged
			// and ends the wait early.
			Thread.sleep(waitTime*DateUtil.MILLIS_IN_SECOND);
		  }
		  catch (Exception e)
		  {
			  if(log.isDebugEnabled())
					log.info("Exception when waiting for Elite Payment");
		  }
	}

	/**
	 * Writes a new balance only for NetZcom-type accounts, and logs the written value when extreme
	 * logging is on. Failures are logged and not rethrown.
	 */
	private void updateDeviceBalance(Account extPmtDeviceAccount, Price price)
	{
		try
		{
			if(extPmtDeviceAccount.getEntityType().equals(EntityType.NetZcomEntity))
			{
				updateNetZcomBalance(extPmtDeviceAccount, price);
				if(SystemProperties.getInstance().isExtremeLoggingEnabled()) log.info("ReleaseStation " + extPmtDeviceAccount.getAccountID() + " balance is updated to " + price.toString());
			}
		}
		catch(Exception e) 
		{
			  if(log.isDebugEnabled())
					log.info("Exception when updating Account Balance :" + e.toString());
		}
	}

	private void updateNetZcomBalance(Account extAccount, Price newBalance)
	{
		try
		{
			NetZcomDataBean netZcomDataBean = new NetZcomDataBean();
			NetZcom netZcomDevice = netZcomDataBean.getNetZcom(extAccount.getKey());
			// The purse key is cleared on every write before the new balance is stored.
			netZcomDevice.setPurseKey(null);
			netZcomDevice.setBalance(newBalance);	
			
			// A balance equal to Price(0) clears the request time to 0, and any other value stamps
			// the current time in milliseconds. That way the device record shows whether a request
			// is pending.
			if(newBalance.equals(new Price(0))) {
				netZcomDevice.setRequestedTimeMS(0L);
			} else {
				long millisStart = Calendar.getInstance().getTimeInMillis();	
				netZcomDevice.setRequestedTimeMS(millisStart);
			}
			netZcomDataBean.persist(netZcomDevice);
		}
		catch(Exception e)
		{
			if(log.isDebugEnabled())
				log.info("Exception while updating NetZcom Device Balance: " + e.toString());
		}		
	}
	
	/**
	 * Converts the stored Price to BigDecimal through its string form. It returns null if the
	 * record cannot be loaded or read.
	 */
	private BigDecimal getBalanceFromNetZComDevice(Account extAccount)
	{
		BigDecimal balance = null;
		try
		{
			NetZcomDataBean netZcomDataBean = new NetZcomDataBean();
			NetZcom netZcomDevice = netZcomDataBean.getNetZcom(extAccount.getKey());
			balance = new BigDecimal(netZcomDevice.getBalance().toString());
		}
		catch(Exception e)
		{
			if(log.isDebugEnabled())
				log.info("Exception while updating NetZcom Device Balance: " + e.toString());
		}
		
		return balance;
	}
	
	/**
	 * With onlyExternalDevice set, only the device path is used. Otherwise a normal card or
	 * coin-op payment is tried first, and the device path is used only if that fails. Either way
	 * the device MAC becomes the request's card number, and the request is marked external.
	 */
	public JSONObject handlePayFromElite(NetZPayRequest samsungRequest, NetZcom netZcomDevice, boolean onlyExternalDevice)
	{
		JSONObject payResponseFromElite = new JSONObject();
		
		try
		{
			if(onlyExternalDevice)
			{
				samsungRequest.setCardNumber(netZcomDevice.getMacAddress());
				samsungRequest.setExternalPayment(true);
				payResponseFromElite = processPaymentFromExtDevice(samsungRequest);
			}
			else
			{
				// If netZcomDevice is null here, reading its MAC in the fallback throws, and the
				// catch below returns the generic failure reply.
				payResponseFromElite = handlePay(samsungRequest);
				  if(!(Boolean)payResponseFromElite.get("success"))
				  {
					  samsungRequest.setCardNumber(netZcomDevice.getMacAddress());
					  samsungRequest.setExternalPayment(true);
					  if(SystemProperties.getInstance().isExtremeLoggingEnabled()) log.info("Samsung Request for payment is to be processed at the netZcom devices");
						  payResponseFromElite = processPaymentFromExtDevice(samsungRequest);
				  }
			}
		}
		catch(Exception e)
		{
			payResponseFromElite.element("success", false);
   	     	payResponseFromElite.element("msg", "Unable to process from external payment device");	
		}
		return payResponseFromElite;
	}
	
	/**
	 * Looks up the external device by key. A lookup exception is swallowed and leaves it null,
	 * which fails immediately only when external-only mode is on.
	 */
	public synchronized JSONObject handlePay(NetZPayRequest samsungRequest, int extMacKey)
	{
		 JSONObject payResponse = new JSONObject();
		 
		 NetZcom netZcomDevice = null;
		 try{ netZcomDevice = new NetZcomDataBean().getNetZcom(extMacKey); }catch(Exception e) {}
		 
		 boolean onlyExternalDevice = SystemProperties.getInstance().isNetZCorePayExternalPaymentOnly();
		   
		 if(netZcomDevice == null && onlyExternalDevice)
		   {
			   payResponse.element("success", false);
	  		   payResponse.element("msg", "External Payment Device is not found");
	  		   if(log.isDebugEnabled())
						log.info("External Payment Device is not found");
		   }
		   else
		   {
			   payResponse = handlePayFromElite(samsungRequest,netZcomDevice,onlyExternalDevice);
		   }
		return payResponse;
	}
	
	/**
	 * Validates the amount, debits the user through debitForSamsungDevice, and formats the receipt
	 * into the reply message and fields.
	 */
	public synchronized JSONObject debitAccount(ValviZoUserToken user, NetZPayRequest samsungRequest)
	{
		DecimalFormat df = new DecimalFormat("####0.00");
	  	JSONObject accountResponse = new JSONObject();
	  	
	  	// A null amount stays 0.0 and is rejected below as invalid. For example, its reply
	  	// totalAmount is "0.00".
	  	Double totalAmount = new Double(0.0);
	  	
	  	if(samsungRequest.getTotalAmount() != null)
	  	{
	  		try
	  		{
	  			totalAmount = samsungRequest.getTotalAmount();
	  		}
	  		catch(Exception e)
	  		{
	  			if(log.isDebugEnabled())
	  				log.error("SamsungPayService: Unable to convert Total Amount provided in the Samsung Request to Big Decimal");
	  		}
	  	}
	  	
	  	if(totalAmount.compareTo(new Double(0.0)) <= 0)
	  	{
	  		accountResponse.element("success", false);
	     	accountResponse.element("msg", "Invalid amount");
	     	accountResponse.element("totalAmount", df.format(totalAmount));
	  	}
				
		else
		{
	     ZPayReceipt zPayReceipt = debitForSamsungDevice(user,samsungRequest);
	     
	     // A null receipt means an exception escaped the debit, such as a user without purses.
	     if (zPayReceipt == null)
	     {
	  		accountResponse.element("success", false);
	     	accountResponse.element("msg", "Please check your balance");
	     	accountResponse.element("totalAmount",df.format(totalAmount));
	     }
	     else
	     {
	    	// Success is decided by a positive transaction number, not by the receipt's own
	    	// success flag.
	    	if (zPayReceipt.getTransNumber() > 0)
	    		accountResponse.element("success", true);
	    	else
	    		accountResponse.element("success", false);
	    	
	     	// Balances are rounded to cents with CEILING and then made absolute. For example,
	     	// -1.234 becomes -1.23 and is shown as 1.23, while the job cost uses the "####0.00"
	     	// pattern.
	     	String msgString = "Starting Bal: $" + zPayReceipt.getInitialBalance().setScale(2, RoundingMode.CEILING).abs().toString() +  "\nJob Cost: $" + df.format(totalAmount) + "\nEnding Bal: $" + zPayReceipt.getCurrentBalance().setScale(2, RoundingMode.CEILING).abs().toString() +"\n";
	     	if(zPayReceipt.getPurseName() != null) msgString += "Purse: " + zPayReceipt.getPurseName() + "\n";
	     	msgString += "Trans #: " + zPayReceipt.getTransNumber();
	     	accountResponse.element("msg", msgString);   	
	     	accountResponse.element("JobCost", df.format(totalAmount));
	     	accountResponse.element("Purse", zPayReceipt.getPurseName());
	     	accountResponse.element("EndingBalance", zPayReceipt.getCurrentBalance().setScale(2, RoundingMode.CEILING).abs().toString());
	     }
		}
		return accountResponse;
	}
	
	/**
	 * Chooses the path only by whether the card number is null. An empty string still takes the
	 * card path.
	 */
	public JSONObject handlePay(NetZPayRequest samsungRequest)
	{
		 JSONObject payResponse = new JSONObject();
		 
		 if (samsungRequest.getCardNumber() == null)					
  		 {
			payResponse = handlePayForNoCard(samsungRequest);

  		 } else
  		 {
  			payResponse = handlePayForCard(samsungRequest);
  		 }
		return payResponse;
	}
	
	/**
	 * Quotes a price without charging. The amount comes from ZPayHelper.calculateTotalAmount,
	 * using pages and copies, and zero or negative amounts are reported as invalid.
	 */
	public JSONObject handlePrePay(NetZPayRequest samsungRequest)
	{
		 JSONObject prePayResponse = new JSONObject();
		 
		 BigDecimal amountPrePay;
		 
		 if ( samsungRequest.getTotalPages() == null || samsungRequest.getCopies() == null)
		 {
				prePayResponse.element("success", false);
		     	prePayResponse.element("msg", "Missing total number of pages or copies");
		     	prePayResponse.element("totalAmount", "0.0");
		 }
		 else {
			 amountPrePay = ZPayHelper.calculateTotalAmount(samsungRequest.getTotalPages(), samsungRequest.getCopies());
			 
			 if (amountPrePay.compareTo(BigDecimal.ZERO) <= 0) {
					prePayResponse.element("success", false);
					prePayResponse.element("msg", "Invalid number of pages or copies");
					prePayResponse.element("totalAmount", amountPrePay.toString());
			 } else {
					prePayResponse.element("success", true);
					prePayResponse.element("totalAmount", amountPrePay.toString());
			 }
		 }
		 return prePayResponse;
	}
	/**
	 * With no card number, only the first PayStation's coin-op-for-no-card setting can allow
	 * payment. Every other outcome, including exceptions, replies "Card Number is not found".
	 */
	private JSONObject handlePayForNoCard(NetZPayRequest samsungRequest)
	{
		JSONObject payResponseForNoCard = new JSONObject();
		
		ZPayCoinOp zPayCoinOp = new ZPayCoinOp();
		
		try
		{
			PayStation payStation = null;
			PayStationDataBean paystationData = new PayStationDataBean();
			// Any lookup failure, including an empty PayStation list, is treated as having no
			// PayStation.
			try {payStation = paystationData.getAllPayStations().get(0);}
			catch(Exception exPS) {payStation = null;}

			if(payStation == null)
			{
				payResponseForNoCard.element("success", false);
				payResponseForNoCard.element("msg", "Card Number is not found");
				if(log.isDebugEnabled())
					log.info("Samsung Request missing card number");
			}
			else
			{
				if(payStation.isCoinOpUsedForNoCard())
					payResponseForNoCard = zPayCoinOp.debitCoinOp(samsungRequest.getTotalAmount());	
				else
				{
					payResponseForNoCard.element("success", false);
					payResponseForNoCard.element("msg", "Card Number is not found");
					if(log.isDebugEnabled())
						log.info("Samsung Request missing card number");
				}
			}		
		}
			
	catch(Exception e)
	{
		payResponseForNoCard.element("success", false);
		payResponseForNoCard.element("msg", "Card Number is not found");
		if(log.isDebugEnabled())
			log.info("Exception: Samsung Request missing card number");
		}
		return payResponseForNoCard;
	}
}
