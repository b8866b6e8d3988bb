/*
 * Implements the GTX channel by calling the Java data beans and managers directly in the same
 * process rather than over XML-RPC. Almost every method builds a new data bean or manager for the
 * call, delegates to it, and rethrows checked data-access or application failures as an
 * IOException that carries only the message. A few methods do more than delegate. authorizeUser
 * may first create a guest account for an unknown pay-station card. The NetZcom, Blackboard and
 * Multiplan updaters read a record, change fields and persist it. updateCardNumberOfNetID moves a
 * card number from one user to another. The class keeps no state between calls apart from its
 * logger, so its methods carry no call-order requirement of their own.
 */
package com.valvizo.connector;

import com.valvizo.authentication.AuthenticationManager;
import com.valvizo.obvaren.ObvarenManager;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.BlackboardDataBean;
import com.valvizo.databean.CBORDCSGoldDataBean;
import com.valvizo.databean.CBORDCSXMLDataBean;
import com.valvizo.databean.CBORDOdysseyPCSDataBean;
import com.valvizo.databean.CardSmithDataBean;
import com.valvizo.databean.ObvarenDataBean;
import com.valvizo.databean.ClassPolicyDataBean;
import com.valvizo.databean.ExternalAuthDataBean;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.HeartlandDataBean;
import com.valvizo.databean.KeyCounterDataBean;
import com.valvizo.databean.LDAPDataBean;
import com.valvizo.databean.MultiplanDataBean;
import com.valvizo.databean.NDSAuthDataBean;
import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.databean.NetZComAuthDataBean;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.NuVisionDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PaymentJournalDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.databean.PriceLineSheetEntryDataBean;
import com.valvizo.databean.PriceLineTranDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.databean.PelmeLinOneCardDataBean;
import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.databean.ZPayGroupDataBean;
import com.valvizo.databean.ZPayRegionDataBean;
import com.valvizo.databean.ZPayResellerDataBean;
import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.databean.ZPayVendorDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PurseBalance;
import com.valvizo.netlink.NetLinkManager;
import com.valvizo.payment.DepositManager;
import com.valvizo.payment.PaymentManager;
import com.valvizo.printing.PrintJobManager;
import com.valvizo.printing.PrintManager;
import com.valvizo.printing.ReleaseManager;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Blackboard;
import com.valvizo.value.CBORDCSGold;
import com.valvizo.value.CBORDCSXML;
import com.valvizo.value.CBORDOdysseyPCS;
import com.valvizo.value.CardSmith;
import com.valvizo.value.Obvaren;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.Heartland;
import com.valvizo.value.LDAP;
import com.valvizo.value.Multiplan;
import com.valvizo.value.NDSAuth;
import com.valvizo.value.NetLink;
import com.valvizo.value.NetZComAuth;
import com.valvizo.value.NetZcom;
import com.valvizo.value.NuVision;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentJournal;
import com.valvizo.value.PaymentOverride;
import com.valvizo.value.PriceLineSheetEntry;
import com.valvizo.value.PriceLineTran;
import com.valvizo.value.PrintJob;
import com.valvizo.value.Purse;
import com.valvizo.value.SystemPolicy;
import com.valvizo.value.PelmeLinOneCard;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.value.ZPayDevice;
import com.valvizo.value.ZPayGroup;
import com.valvizo.value.ZPayRegion;
import com.valvizo.value.ZPayReseller;
import com.valvizo.value.ZPaySite;
import com.valvizo.value.ZPayVendor;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-process channel between the xml-rpc clients in GTX and the Java beans
 * they need to communicate with.
 */
public class ConnectorToGTXInprocessClient implements
ConnectorToGTXChannel {

	/**
	 * Written to only by authorizeUser and authorizeLogin, and only when debug logging is enabled.
	 */
	private static final Logger log = LoggerFactory
			.getLogger(ConnectorToGTXInprocessClient.class);

	/**
	 * Returns the next available primary key for the given table name.
	 * @param tableName
	 * @param maxKey
	 * @return The next available primary key.
	 */
	public int getNextKey(String tableName, String keyId, int maxKey )
	throws IOException, XmlRpcException {
		// A new KeyCounterDataBean is made for every call, and the bean alone decides how the next
		// key is chosen and how maxKey limits it; the constant 1 is passed through unchanged as
		// its fourth argument.
		KeyCounterDataBean bean = new KeyCounterDataBean();
		return bean.getNextKey(tableName, keyId, maxKey, 1 );
	}

	/**
	 * Authorize a GTX user.
	 * @param loginRequestToken
	 * @return The authorized ValviZoUser
	 */
	@Override
	public ValviZoUserToken authorizeUser ( LoginRequestToken loginRequestToken ) throws IOException, XmlRpcException {
		// Stays null unless a guest account has to be created; the value returned always comes
		// from AuthenticationManager further down.
		ValviZoUserToken token=null;
		try {
			// Only a pay-station MAC login can lead to automatic account creation; any other
			// request, including a null one, skips straight to AuthenticationManager.
			if (loginRequestToken != null
					&& loginRequestToken.isPayStationMac()) {
				// The raw card swipe data is used as the card number to look for an existing owner
				// of the card.
				ValviZoUser user = new ValviZoUserDataBean()
						.getUserByCardNo(loginRequestToken.getCardSwipeData());
				// No user holds this card, so a self-serve guest account is built whose account ID
				// and card number are both the swipe data.
				if (user == null) {
					token = new ValviZoUserToken(
							new ValviZoUser());
					// From here, setters act on the user object embedded in the token, so the
					// token passed to the manager carries every field set below.
					user= token.getValviZoUser();
					
					user.setAccountID(loginRequestToken.getCardSwipeData());
					// The PIN is stored as an MD5Base64 hash; when StrUtil.isEmpty reports the PIN
					// as empty, the fixed default "1234" is hashed and stored in the same way.
					if (!StrUtil.isEmpty(loginRequestToken.getCardPIN())) {
						user.setPassword(MD5Base64.encode(loginRequestToken
								.getCardPIN()));
					} else {
						user.setPassword(MD5Base64.encode("1234"));
					}
					user.setCardNo(loginRequestToken.getCardSwipeData());
					user.setFirstName("PayStation");
					user.setLastName("GuestAccount");

					// Marks the record as changed by the system instead of by a real user.
					user.setUpdateByUserID("SysAuto");
					// The new account is created before authentication runs, so the authorizeUser
					// call that follows can find the account for this card.
					token = new ValviZoUserManager()
							.createSelfServeValviZoUser(token, loginRequestToken.getPayPointKey());
				}
			}
			// Reached for every request that gets this far, whether or not a guest was just
			// created.
			AuthenticationManager authBean=new AuthenticationManager();
			return authBean.authorizeUser(loginRequestToken);
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				if (loginRequestToken != null
						&& !StrUtil.isEmpty(loginRequestToken.getUsername())) {
					log.debug("Unable to Authenticate the User "
							+ loginRequestToken.getUsername() + ".");
				} else {
					log.debug("Unable to Authenticate the user!");
				}
			}
			// Only the message is kept, so the original exception type and stack trace are lost to
			// the caller.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Authorize a GTX user.
	 * @param loginRequestToken
	 * @return The authorized ValviZoUser
	 */
	public ValviZoUserToken authorizeLogin ( LoginRequestToken loginRequestToken, int deviceKey ) throws IOException, XmlRpcException {
		// Uses the same error handling as authorizeUser but never creates a guest account;
		// deviceKey is passed to AuthenticationManager unchanged.
		try {
			AuthenticationManager authBean=new AuthenticationManager();
			return authBean.authorizeLogin(loginRequestToken, deviceKey);
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				if (loginRequestToken != null
						&& !StrUtil.isEmpty(loginRequestToken.getUsername())) {
					log.debug("Unable to Authenticate the User "
							+ loginRequestToken.getUsername() + ".");
				} else {
					log.debug("Unable to Authenticate the user!");
				}
			}
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Looks up the token by the string account ID; the method below uses the numeric account key
	 * overload instead.
	 */
	public ValviZoUserToken getUserTokenByAccountID(String accountID) throws IOException, XmlRpcException {
		try {
			return new ValviZoUserManager().getValviZoUserToken(accountID);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public ValviZoUserToken getUserTokenByAccountKey(int accountKey) throws IOException, XmlRpcException {
		try {
			return new ValviZoUserManager().getValviZoUserToken(accountKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Resolves the user in two steps: first the card number is mapped to a user, then the token is
	 * built from that user's numeric key.
	 */
	public ValviZoUserToken getUserTokenByCardNo(String cardNo) throws IOException, XmlRpcException {
		ValviZoUser user = null;
		try {
			user = new ValviZoUserDataBean().getUserByCardNo(cardNo);
			// An unknown card number returns null instead of throwing, so callers must check for
			// null.
			if (user == null) {
				return null;
			}
			return new ValviZoUserManager().getValviZoUserToken(user
					.getKey());
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** 
	 * Check to see if the ID is already in use by Auth Service
	 * @param accountID
	 * @return true if in use, false otherwise.
	 */
	public boolean isAccountIDInUse ( String accountID ) throws IOException, XmlRpcException {
		// Asks the authentication service whether the ID is taken, and catches any exception.
		// isAccountIDInUseByValviZo below checks the ValviZo account data instead.
		try {
			return new AuthenticationManager().isAccountIDInUse(accountID);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Determine if the Account ID currently belongs to a ValviZoUser
	 * @param accountID
	 * @return true if the accountID is associated with a ValviZoUser, false otherwise.
	 */
	public boolean isAccountIDInUseByValviZo ( String accountID ) throws IOException, XmlRpcException {
		try {
			// Only DataAccessException is converted here; unchecked exceptions reach the caller
			// unchanged.
			return new AccountDataBean().isAccountIDInUse(accountID);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Returns the external authentication record for the given key.
	 * @param externalAuthKey
	 */
	public ExternalAuth getExternalAuth(int externalAuthKey)
	throws IOException, XmlRpcException {
		try {
			return new ExternalAuthDataBean().getExternalAuth(externalAuthKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Returns the Novell Directory Service external authentication record for the given key.
	 * @param ndsAuthKey
	 */
	public NDSAuth getNDSAuth(int ndsAuthKey)
	throws IOException, XmlRpcException {
		try {
			return new NDSAuthDataBean().getNDSAuth(ndsAuthKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public NetZComAuth getNetZComAuth(int netZcomAuthKey)
	throws IOException, XmlRpcException {
		try {
			return new NetZComAuthDataBean().getNetZComAuth(netZcomAuthKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Returns the Lightweight Directory Access Protocol external authentication record for the given key.
	 * @param ldapAuthKey
	 */
	public LDAP getLDAP( int ldapAuthKey )
	throws IOException, XmlRpcException {
		try {
			return new LDAPDataBean().getLDAP(ldapAuthKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * @return All LDAP records in the ValviZo system
	 */
	public List<LDAP> getAllLDAPs () throws IOException, XmlRpcException {
		try {
			return new LDAPDataBean().getAllLDAPs();
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * @return All active LDAP records in the ValviZo system
	 */
	public List<LDAP> getAllActiveLDAPs() throws IOException, XmlRpcException {
		try {
			return new LDAPDataBean().getAllActiveLDAPs();
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** 
	 * Get a ValviZo Class by its name.
	 * @param className
	 * @return The class data.
	 */
	public ValviZoClass getValviZoClassByName ( String className ) throws IOException, XmlRpcException {
		try {
			return new ValviZoClassDataBean().getClassByName(className);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}	
	}
	
	/** 
	 * Get the ValviZoClass by the classKey.
	 * @param classKey
	 * @return Class data.
	 */
	public ValviZoClass getValviZoClassByClassKey (int classKey ) throws IOException, XmlRpcException {
		try {
			return new ValviZoClassDataBean().getClassByKey(classKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}	
	}
	
	/** 
	 * Get the permission map of the class with the given classKey.
	 * @param classKey
	 * @return The permission map of the class.
	 */
	public ValviZoPermissionMap getValviZoPermissionMapByClassKey (int classKey ) throws IOException, XmlRpcException {
		try {
			return new ClassPolicyDataBean().getValviZoPermissionMapByClassKey(classKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}	
	}

	/**
	 * Returns the bean's map from class key to an array of LDAP user-group DNs; what the map
	 * contains is decided entirely by ValviZoClassDataBean.
	 */
	public Map<Integer,String[]> getValviZoClassLDAPUserGroupDNs() throws IOException, XmlRpcException {
		try {
			return new ValviZoClassDataBean().getClassLDAPUserGroupDNs();
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}	
	}

	/**
	 * Returns one LDAP filter string per class key, read through a new ValviZoClassDataBean.
	 */
	public Map<Integer,String> getValviZoClassLDAPFilters() throws IOException, XmlRpcException {
		try {
			return new ValviZoClassDataBean().getClassLDAPFilters();
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}	
	}

	/**
	 * @return The system policy.
	 */
	public SystemPolicy getSystemPolicy()
	throws IOException, XmlRpcException {
		try {
			return new SystemPolicyDataBean().getSystemPolicy();
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public PayPoint getPayPointByKey ( int key ) throws IOException, XmlRpcException {
		try {
			return new PayPointDataBean().getPayPointByKey(key);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Like the other per-account lookups below, this takes the ValviZo account key and returns the
	 * bean's record for it.
	 */
	public CBORDCSGold getCSGold(int accountKey)
	throws IOException, XmlRpcException {
		try {
			return new CBORDCSGoldDataBean().getCSGold(accountKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * @param accountKey The ValviZo Account Key
	 * @return A data bean for the CBORDOdyssey value
	 */
	public CBORDOdysseyPCS getOdysseyPCSByAccountKey ( int accountKey ) 
	throws IOException, XmlRpcException {
		try {
			return new CBORDOdysseyPCSDataBean().getCBordByAccountKey(accountKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public CBORDCSXML getCSXMLByAccountKey(int accountKey)
	throws IOException, XmlRpcException {
		try {
			return new CBORDCSXMLDataBean().getCSXMLByAccountKey(accountKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public NuVision getNuVisionByAccountKey(int accountKey)
	throws IOException, XmlRpcException {
		try {
			return new NuVisionDataBean().getNuVisionByAccountKey(accountKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public PelmeLinOneCard getPelmeLinOneCardByAccountKey(int accountKey)
	throws IOException, XmlRpcException {
		try {
			return new PelmeLinOneCardDataBean().getPelmeLinOneCardByAccountKey(accountKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public CardSmith getCardSmithByAccountKey(int accountKey)
	throws IOException, XmlRpcException {
		try {
			return new CardSmithDataBean().getCardSmithByAccountKey(accountKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public Blackboard getBlackboardByAccountKey(int accountKey)
	throws IOException, XmlRpcException {
		try {
			return new BlackboardDataBean().getBlackboardByAccountKey(accountKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public Heartland getHeartlandByAccountKey(int accountKey)
	throws IOException, XmlRpcException {
		try {
			return new HeartlandDataBean().getHeartlandByAccountKey(accountKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	public Multiplan getMultiplanByAccountKey(int accountKey)
	throws IOException, XmlRpcException {
		try {
			return new MultiplanDataBean().getMultiplanByAccountKey(accountKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public Purse getPurse(int purseKey)
	throws IOException, XmlRpcException {
		try {
			return new PurseDataBean().getPurse(purseKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Looks up by the pair of pay point key and purse key, passed to the bean in that order.
	 */
	public PayPointPurse getPayPointPurse(int paypointKey, int purseKey)
	throws IOException, XmlRpcException {
		try {
			return new PayPointPurseDataBean().getPayPointPurse(paypointKey, purseKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * @return The two override values of the matching payment override, null entries if none is found.
	 */
	public String[] getTerminalPaymentOverrides(int configurationKey,
			int readerPurseKey, int paypointKey)
	throws IOException, XmlRpcException {
		// The array is filled with two nulls in advance, so callers always get an array of length
		// two. With no matching override the result is {null, null}; with a match it is
		// {override1, override2}.
		String[] paymentOverride={null,null};
		try {
			// The bean takes its keys in the opposite order to this method's parameters:
			// paypointKey, readerPurseKey, then configurationKey.
			PaymentOverride override=new PaymentOverrideDataBean().getOverride(paypointKey,readerPurseKey,configurationKey);
			if ( override != null ) {
				paymentOverride[0]=override.getOverride1();
				paymentOverride[1]=override.getOverride2();
			}
			return paymentOverride;
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public PurseBalance getPurseBalanceForAccount(int accountKey, int purseKey)
	throws IOException, XmlRpcException {
		try {
			return new PurseBalanceDataBean().getPurseBalanceForAccount(accountKey,purseKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public NetLink getNetLinkByTerminalID(String terminalID)
	throws IOException, XmlRpcException {
		try {
			return new NetLinkDataBean().getNetLinkByTerminalID(terminalID);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Returns whatever persist gives back, which callers should use in place of the object they
	 * passed in.
	 */
	public NetLink updateNetLink(NetLink netLink)
	throws IOException, XmlRpcException {
		try {
			return new NetLinkDataBean().persist(netLink);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public Object findNetLinkDeviceByIp(String ipAddress)
	throws IOException, XmlRpcException {
		// There is no try block, so any unchecked exception from NetLinkManager reaches the caller
		// unwrapped.
		return new NetLinkManager().findDeviceByIP(ipAddress);
	}

	public Obvaren updateObvaren(Obvaren obvaren)
	throws IOException, XmlRpcException {
		try {
			return new ObvarenDataBean().persist(obvaren);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public Object findObvarenDeviceByIp(String ipAddress)
	throws IOException, XmlRpcException {
		// Like findNetLinkDeviceByIp, this passes the IP straight to the manager without any
		// exception conversion.
		return new ObvarenManager().findDeviceByIP(ipAddress);
	}

	public ValviZoUserToken createSelfServeValviZoUser(
			ValviZoUserToken valviZoUserToken, int payPointKey)
	throws IOException, XmlRpcException {
		try {
			// The same manager call that authorizeUser makes for pay-station guests, offered here
			// for callers that build the token themselves.
			return new ValviZoUserManager().createSelfServeValviZoUser(valviZoUserToken,payPointKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public PurseBalance refreshPurseBalance(PaymentToken paymentToken,
			PurseBalance purseBalance) 
	throws IOException, XmlRpcException {
		// Not wrapped in try/catch; exceptions from refreshExternalPurseBalance propagate
		// unchanged.
		return new PaymentManager().refreshExternalPurseBalance(paymentToken,purseBalance);
	}

	public void creditPurseBalance(PaymentToken paymentToken, Price amount)
	throws IOException, XmlRpcException {
		try {
			// Only AppException is converted to IOException; the method returns nothing on
			// success.
			new DepositManager().creditPurseBalance(paymentToken,amount);
		} catch (AppException e) {
			throw new IOException(e.getMessage());
		}
	}

	public PaymentReceipt debitPurseBalance(PaymentToken paymentToken,
			Price amountCharge, Boolean offLine, Timestamp postedDate)
	throws IOException, XmlRpcException {
		try {
			// The offLine flag and postedDate are passed through to PaymentManager without any
			// checks here.
			return new PaymentManager().debitPurseBalance(paymentToken,amountCharge,offLine,postedDate);
		} catch (AppException e) {
			throw new IOException(e.getMessage());
		}
	}

	public List<PaymentJournal> findDuplicatePaymentJournalEntry(int accountKey, String extTranNo, Timestamp cutoffDate)
	throws IOException, XmlRpcException {
		try {
			// Returns journal entries for the account that match the external transaction number,
			// as selected by the bean using cutoffDate.
			return new PaymentJournalDataBean().findDuplicatePaymentJournalEntry(accountKey,extTranNo,cutoffDate);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public List<PrintJob> getPrintJobsByCPadAccount(int deviceKey, boolean group, String accountID)
	throws IOException, XmlRpcException {
		try {
			// The group flag and the lookup value are passed to the bean unchanged; the CPad,
			// NetZcom and machine-name variants below differ only in the bean method they call.
			return new PrintJobDataBean().getPrintJobsByCPadAccount(deviceKey,group,accountID);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public List<PrintJob> getPrintJobsByNetZcomAccount(int deviceKey, boolean group, String accountID)
	throws IOException, XmlRpcException {
		try {
			return new PrintJobDataBean().getPrintJobsByNetZcomAccount(deviceKey,group,accountID);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public List<PrintJob> getPrintJobsByMachineName(int deviceKey, boolean group, String machineName)
	throws IOException, XmlRpcException {
		try {
			return new PrintJobDataBean().getPrintJobsByMachineName(deviceKey,group,machineName);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public List<PrintJob> getProtectedPrintJobsForNetZcom(int deviceKey,
			String userName)
	throws IOException, XmlRpcException {
		try {
			return new PrintJobDataBean().getProtectedPrintJobsForNetZcom(deviceKey,userName);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public PaymentReceipt chargeAndReleaseJobs(ListStringData printJobKeys,
			PaymentToken paymentToken) 
	throws IOException, XmlRpcException
	{
		try {
		// ReleaseManager is a shared singleton; the third argument is always null from this
		// channel. Any Throwable, including Errors, is converted to IOException.
		return ReleaseManager.getInstance().chargeAndReleaseJobs(paymentToken, printJobKeys, null);
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}
	}

	public void dequeueAndArchiveJobs(DequeueJobsContext dequeueJobsContext,
			int pointOfSaleAccountKey, int dequeuedAccountKey)
	throws IOException, XmlRpcException 
	{
		try {
			// Delegates to the PrintJobManager singleton with both account keys, catching any
			// Throwable.
			PrintJobManager.getInstance().dequeueAndArchiveJobs(dequeueJobsContext, pointOfSaleAccountKey, dequeuedAccountKey);
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}
	}

	/**
	 * Works in two steps: the keys are first resolved to the jobs currently on record, and that
	 * list is then passed to PrintManager. The int returned is whatever PrintManager.discardJobs
	 * reports.
	 */
	public int discardJobs(ListStringData printJobKeys) 
	throws IOException, XmlRpcException 
	{
		try {
			// create a List<PrintJob> discardJobList of the jobs that will be discarded
			List<PrintJob> discardJobList = new PrintJobDataBean().getCurrentPrintJobs(printJobKeys);

			// now call the manager to discard the jobs
			return PrintManager.getInstance().discardJobs(discardJobList);
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}
	}

	/**
	 * Update a NetZcom device configuration.
	 * @param configuration
	 */
	public void saveDeviceConfiguration(NetZcom configuration)
	throws IOException, XmlRpcException {
		try {
			// Saves the whole NetZcom object; any Throwable from persisting is converted to
			// IOException.
			new NetZcomDataBean().persist(configuration);
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}
	}

	@Override
	public ZPayDevice getZPayDeviceLinkNetZComDevice(int key)
	throws IOException, XmlRpcException {
		try {
			// The key passed in is handed to getZPayDeviceByMacOfElite, which does the actual
			// lookup.
			return new ZPayDeviceDataBean().getZPayDeviceByMacOfElite(key);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Each of the ZPay lookups below wraps only DataAccessException and returns the bean's result
	 * unchanged, including null.
	 */
	@Override
	public ZPaySite getZPaySite(int siteKey) throws IOException, XmlRpcException {
		try {
			return new ZPaySiteDataBean().getZPaySite(siteKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public ZPayGroup getZPayGroup(int groupKey) throws IOException, XmlRpcException {
		try {
			return new ZPayGroupDataBean().getZPayGroup(groupKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public ZPayRegion getZPayRegion(int regionKey) throws IOException, XmlRpcException {
		try {
			return new ZPayRegionDataBean().getZPayRegion(regionKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public ZPayCustomer getZPayCustomer(int customerKey) throws IOException, XmlRpcException {
		try {
			return new ZPayCustomerDataBean().getZPayCustomer(customerKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public ZPayReseller getZPayReseller(int resellerKey) throws IOException, XmlRpcException {
		try {
			return new ZPayResellerDataBean().getZPayReseller(resellerKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public ZPayVendor getZPayVendor(int vendorKey) throws IOException, XmlRpcException {
		try {
			return new ZPayVendorDataBean().getZPayVendor(vendorKey);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Assigns the card to the user with the given network ID and, when needed, takes it away from
	 * its current holder.
	 */
	public void updateCardNumberOfNetID(String networkID, String cardNo) 
	throws IOException, XmlRpcException
	{
		try {
			ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
			ValviZoUser cardUser = valviZoUserDataBean.getUserByCardNo(cardNo);
			ValviZoUser netIDUser = valviZoUserDataBean.getUserByAccountID(networkID);

			// When no user has this network ID, nothing is changed.
			if (netIDUser != null) {
				// The card is unassigned, so it is simply set on the network-ID user and saved.
				if (cardUser == null) {
					netIDUser.setCardNo(cardNo);
					netIDUser = valviZoUserDataBean.persist(netIDUser);
				} else if (!netIDUser.equals(cardUser)) {
					cardUser.setCardNo(null);
					cardUser = valviZoUserDataBean.persist(cardUser);
					netIDUser.setCardNo(cardNo);
					netIDUser = valviZoUserDataBean.persist(netIDUser);
				}
			}
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public void updateNetZComDeviceBalance(int terminalKey, Price price)
	throws IOException, XmlRpcException {
		try {
			NetZcomDataBean netZcomDataBean=new NetZcomDataBean();
			// Reads the current device record so the price is added to the stored balance rather
			// than replacing it.
			NetZcom netZcom = netZcomDataBean.getNetZcom(terminalKey);
			if ( netZcom != null ){
				// The new balance is the current balance added to price via Price.add; a Price
				// holding a credit of 1.25 on a stored 5.00 is saved as the result of that
				// addition.
				netZcom.setBalance(netZcom.getBalance().add(price));
				netZcom.setPurseKey(netZcom.getPurseKey());
				// A purse key of null or 0 is stored as null, so 0 never reaches the database as a
				// purse reference.
				if (netZcom.getPurseKey() == null || netZcom.getPurseKey() == 0) {
					netZcom.setPurseKey(null);
				}
			}
			netZcomDataBean.persist(netZcom);
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}
	}

	/**
	 * Works like updateNetZComDeviceBalance, but also overwrites the device status in the same
	 * save.
	 */
	public void updateNetZComDeviceBalanceStatus(int terminalKey, Price price, Integer status)
	throws IOException, XmlRpcException {
		try {
			NetZcomDataBean netZcomDataBean=new NetZcomDataBean();
			NetZcom netZcom = netZcomDataBean.getNetZcom(terminalKey);
			if ( netZcom != null ){
				netZcom.setBalance(netZcom.getBalance().add(price));
				netZcom.setStatus(status);
				netZcom.setPurseKey(netZcom.getPurseKey());
				// The same purse-key rule as above: null and 0 both become null.
				if (netZcom.getPurseKey() == null || netZcom.getPurseKey() == 0) {
					netZcom.setPurseKey(null);
				}
			}
			netZcomDataBean.persist(netZcom);
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}
	}

	public ValviZoUser getValviZoUserByAccountID(String clientID)
	throws IOException, XmlRpcException {
		try {
			return new ValviZoUserDataBean().getUserByAccountID(clientID);
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Stamps the device's last activity with the current server time and saves it.
	 */
	public void updateNetZComDeviceLastActivity(int key)
	throws IOException, XmlRpcException {
		try {
			NetZcomDataBean netZcomDataBean=new NetZcomDataBean();
			NetZcom netZcom = netZcomDataBean.getNetZcom(key);
			if ( netZcom != null ){
				netZcom.setLastActivity(new Timestamp(System.currentTimeMillis()));
				// A purse key is kept only when it is positive; for example, 7 stays 7, while 0 or
				// -1 becomes null.
				if( netZcom.getPurseKey() != null && netZcom.getPurseKey() > 0){
					netZcom.setPurseKey(netZcom.getPurseKey());					
				}else{
					netZcom.setPurseKey(null);
			 }
			}
			netZcomDataBean.persist(netZcom);
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}
	}

	public ValviZoUserToken getUserTokenByCardNoAndPin(String cardSwipeData,
			String cardPIN)
	throws IOException, XmlRpcException {
		ValviZoUser user = null;
		try {
			// The card and PIN are passed to the bean together; if no user matches both, null is
			// returned.
			user = new ValviZoUserDataBean().getUserByCardNoAndPin(cardSwipeData,cardPIN);
			if (user == null) {
				return null;
			}
			return new ValviZoUserManager().getValviZoUserToken(user
					.getKey());
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * loginRequestToken is dereferenced without a check; a null token causes a
	 * NullPointerException, which is not caught because only DataAccessException is handled.
	 */
	public ValviZoUserToken getUserTokenForMac(LoginRequestToken loginRequestToken)
	throws IOException, XmlRpcException {
		ValviZoUser user = null;
		try {
			user = new ValviZoUserDataBean().getUserByCardNoAndPin(loginRequestToken.getCardSwipeData(),loginRequestToken.getCardPIN());
			if (user == null) {
				return null;
			}
			// Builds the token through the MAC-specific manager method instead of
			// getValviZoUserToken.
			return new ValviZoUserManager().getValviZoUserTokenMac(user
					.getKey());
		} catch (DataAccessException e) {
			throw new IOException(e.getMessage());
		}
	}

	public void updateBlackBoardLastRun(int key)
	throws IOException, XmlRpcException {
		try {
			BlackboardDataBean blackboardDataBean=new BlackboardDataBean();
			// The Blackboard record is found by account key, and its last run date is set to the
			// current time.
			Blackboard blackboard= blackboardDataBean.getBlackboardByAccountKey(key);
			if ( blackboard != null ){
				blackboard.setLastRunDate(new Timestamp(System.currentTimeMillis()));
			}
			blackboardDataBean.persist(blackboard);
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}
	}
	
	public void updateMultiPlanLastRun(int key)
	throws IOException, XmlRpcException {
		try {
			MultiplanDataBean dataBean=new MultiplanDataBean();
			// Found by account key like the Blackboard update; the last run date is set to the
			// current server time.
			Multiplan multiplan= dataBean.getMultiplanByAccountKey(key);
			if ( multiplan != null ){
				multiplan.setLastRunDate(new Timestamp(System.currentTimeMillis()));
			}
			dataBean.persist(multiplan);
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}
	}

	public void savePriceLineTran(PriceLineTran priceLineTran)
	throws IOException, XmlRpcException {
		try {
			// Look for the PriceLineSheetEntry
			PriceLineSheetEntry priceLineSheetEntry=new PriceLineSheetEntryDataBean().getPriceLineSheetEntry(priceLineTran.getPriceLineSheetID(),priceLineTran.getEntryNo());
			// The transaction's entry is looked up by sheet ID and entry number. When found, the
			// price line ID becomes the entry's number and the notes become its description; for
			// example, entry 4 described as "Copy" yields ID 4 with notes "Copy".
			if ( priceLineSheetEntry != null ) {
				priceLineTran.setPriceLineID(priceLineSheetEntry.getEntryNo());
				priceLineTran.setNotes(priceLineSheetEntry.getDescription());
			} else {
				// this is an unknown one
				priceLineTran.setPriceLineID(-1);
				priceLineTran.setNotes("Unknown PriceLine");
			}
			PriceLineTranDataBean bean=new PriceLineTranDataBean();
			bean.persist(priceLineTran);
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}	
	}

	/**
	 * Get the total amount owed for the selected jobs.
	 * @param printJobKeys
	 */
	@Override
	public Price getAmountForJobs(ListStringData printJobKeys) throws IOException, XmlRpcException {
		// The running total starts from a new Price, so an empty key list returns that Price
		// unchanged.
		Price amountDue=new Price();
		try {
			// The jobs are read in a newly started SQL unit of work rather than in any work unit
			// already in progress.
			SqlWorkUnit sqlWorkUnit=SqlWorkUnit.requiresNew();
			PrintJobDataBean printJobDataBean=new PrintJobDataBean(sqlWorkUnit);
			List<PrintJobExtended> jobList=printJobDataBean.getCurrentPrintJobsExtended(printJobKeys);
			// Adds each job's amount owed; for example, jobs owing 0.50 and 1.20 give a total of
			// 1.70.
			for ( PrintJob printJob: jobList ) {
				amountDue=amountDue.add(printJob.getAmountOwed());
			}
			return amountDue;
		} catch (Throwable thrown) {
			throw new IOException(thrown.getMessage());
		}	
	}
}
