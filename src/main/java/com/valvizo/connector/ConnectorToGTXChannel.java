/*
 * Declares the remote calls the connector side makes to the GTX service over XML-RPC, grouped by
 * the station login, payment, self-serve registration and transaction-server work that uses them.
 * Every method declares both IOException and XmlRpcException, so callers must handle both on each
 * call. Lookups take integer keys or identifying strings and return value objects. Update and
 * charge methods take value or token objects and return a refreshed object, a receipt or nothing.
 */
package com.valvizo.connector;

import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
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

/**
 * Interface specifying all services that the Connector can consume from XMLRPC  
 */
public interface ConnectorToGTXChannel {
	
	/**
	 * Key generation is addressed by table and key column names as plain strings plus a quantity,
	 * and yields a single int.
	 */
	public int getNextKey(String tableName, String keyName, int quantity) throws IOException, XmlRpcException;

	// ---------------------------------------------------------
	// Methods in connector used by ReleaseStation for LOGIN
	// ---------------------------------------------------------

	public ValviZoUserToken authorizeUser(final LoginRequestToken request) throws IOException, XmlRpcException;
	/**
	 * Takes the same request token as authorizeUser plus a station number; both return a user
	 * token rather than a boolean, so the outcome has to be read from the token.
	 */
	public ValviZoUserToken authorizeLogin(final LoginRequestToken request, final int station) throws IOException, XmlRpcException;
	/**
	 * These are alternate lookups for the same token type, by account ID string, numeric account
	 * key or card number; the card-and-PIN and Mac lookups further down also return this type.
	 */
	public ValviZoUserToken getUserTokenByAccountID(final String accountID) throws IOException, XmlRpcException;
	public ValviZoUserToken getUserTokenByAccountKey(final int accountKey) throws IOException, XmlRpcException;
	public ValviZoUserToken getUserTokenByCardNo(final String cardNo) throws IOException, XmlRpcException;
	/**
	 * There are two checks: one for any use of the account ID and one limited to ValviZo's own
	 * use.
	 */
	public boolean isAccountIDInUse(final String accountID) throws IOException, XmlRpcException;
	public boolean isAccountIDInUseByValviZo(final String accountID) throws IOException, XmlRpcException;	

	/**
	 * Each authentication configuration type has its own fetch by integer key; only LDAP also has
	 * list fetches, one for all entries and one for active entries.
	 */
	public ExternalAuth getExternalAuth(final int externalAuthKey) throws IOException, XmlRpcException;	
	public NDSAuth getNDSAuth(final int ndsAuthKey) throws IOException, XmlRpcException;
	public NetZComAuth getNetZComAuth(final int netZComAuthKey) throws IOException, XmlRpcException;
	public LDAP getLDAP(final int ldapKey) throws IOException, XmlRpcException;
	public List<LDAP> getAllLDAPs() throws IOException, XmlRpcException;
	public List<LDAP> getAllActiveLDAPs() throws IOException, XmlRpcException;
	
	public ValviZoClass getValviZoClassByName(final String groupName) throws IOException, XmlRpcException;
	public ValviZoClass getValviZoClassByClassKey(final int classKey) throws IOException, XmlRpcException;
	public ValviZoPermissionMap getValviZoPermissionMapByClassKey(final int classKey) throws IOException, XmlRpcException;
	/**
	 * Both maps are keyed by Integer; the DN map holds an array per key, so one entry can carry
	 * several group DNs, while the filter map holds one string per key.
	 */
	public Map<Integer, String[]> getValviZoClassLDAPUserGroupDNs() throws IOException, XmlRpcException;
	public Map<Integer, String> getValviZoClassLDAPFilters() throws IOException, XmlRpcException;
	public SystemPolicy getSystemPolicy() throws IOException, XmlRpcException;

	// ---------------------------------------------------------
	// Methods in connector used by ReleaseStation for Payment
	// ---------------------------------------------------------	
	public PayPoint getPayPointByKey(final int payPointKey) throws IOException, XmlRpcException;	
	/**
	 * Each card system lookup here takes an account key, except CS Gold, which takes an account
	 * reference.
	 */
	public CBORDCSGold getCSGold(final int accountRef) throws IOException, XmlRpcException;
	public CBORDOdysseyPCS getOdysseyPCSByAccountKey(final int accountKey) throws IOException, XmlRpcException;
	public CBORDCSXML getCSXMLByAccountKey(final int accountKey) throws IOException, XmlRpcException;
	public NuVision getNuVisionByAccountKey(final int accountKey) throws IOException, XmlRpcException;	
	public PelmeLinOneCard getPelmeLinOneCardByAccountKey(final int accountKey) throws IOException, XmlRpcException;
	public CardSmith getCardSmithByAccountKey(final int accountKey) throws IOException, XmlRpcException;		
	public Blackboard getBlackboardByAccountKey(final int accountKey) throws IOException, XmlRpcException;
	public Heartland getHeartlandByAccountKey(final int accountKey) throws IOException, XmlRpcException;
	public Multiplan getMultiplanByAccountKey(final int accountKey) throws IOException, XmlRpcException;	
	public Purse getPurse(final int purseKey) throws IOException, XmlRpcException;
	public PayPointPurse getPayPointPurse(final int payPointKey, final int purseKey) throws IOException, XmlRpcException;	
	/**
	 * Overrides need a global payment key, a purse key and a PayPoint key, and come back as a
	 * string array.
	 */
	public String[] getTerminalPaymentOverrides(final int globalPaymentKey, final int purseKey, final int payPointKey) throws IOException, XmlRpcException;
	/**
	 * Balance for one purse and account; refreshPurseBalance below instead takes a payment token
	 * with an existing balance.
	 */
	public PurseBalance getPurseBalanceForAccount(final int purseKey, final int accountKey) throws IOException, XmlRpcException;
	
	public NetLink getNetLinkByTerminalID(String termID) throws IOException, XmlRpcException;
	/**
	 * Returns a NetLink, so callers should keep the returned object rather than rely on the
	 * argument.
	 */
	public NetLink updateNetLink(NetLink payDevice) throws IOException, XmlRpcException;
	/**
	 * IP lookups for both NetLink and Obvaren devices return plain Object, so callers must test
	 * and cast the result.
	 */
	public Object findNetLinkDeviceByIp(String ip) throws IOException, XmlRpcException;
	
	/**
	 * As with NetLink, keep the returned Obvaren.
	 */
	public Obvaren updateObvaren(Obvaren payDevice) throws IOException, XmlRpcException;
	public Object findObvarenDeviceByIp(String ip) throws IOException, XmlRpcException;
	
	// ---------------------------------------------------------
	// Methods in connector used by ReleaseStation for SelfServe Registration
	// ---------------------------------------------------------
	public ValviZoUserToken createSelfServeValviZoUser(final ValviZoUserToken regToken, int branchKey) throws IOException, XmlRpcException;

	// -----------------------------------
	// Methods called by ValviZo Transaction Servers
	// -----------------------------------
	public PurseBalance refreshPurseBalance(PaymentToken paymentToken, PurseBalance purseBalance) throws IOException, XmlRpcException; 
	/**
	 * Credit returns nothing, while debit returns a receipt and also takes a pretax flag and a
	 * transaction time; the flag is a Boolean wrapper, so it can be null.
	 */
	public void creditPurseBalance(final PaymentToken paymentToken, final Price price) throws IOException, XmlRpcException;
	public PaymentReceipt debitPurseBalance(final PaymentToken paymentToken, final Price price, Boolean pretax, Timestamp tranDate) throws IOException, XmlRpcException;
	/**
	 * Takes an account key, a reference string and a timestamp and returns a list, so several
	 * matching journal entries can come back.
	 */
	public List<PaymentJournal> findDuplicatePaymentJournalEntry(int accountKey, String reference, Timestamp minTime) throws IOException, XmlRpcException;

	/**
	 * These job lookups take a branch or device key, an http flag and a user or machine name; the
	 * protected-job lookup takes a card number in place of the flag and name.
	 */
	public List<PrintJob> getPrintJobsByCPadAccount(int branchKey, boolean http, String userName) throws IOException, XmlRpcException;
	public List<PrintJob> getPrintJobsByNetZcomAccount(int deviceKey, boolean http, String userName) throws IOException, XmlRpcException;
	public List<PrintJob> getPrintJobsByMachineName(int deviceKey, boolean http, String machineName) throws IOException, XmlRpcException;
	public List<PrintJob> getProtectedPrintJobsForNetZcom(int deviceKey, String cardNo) throws IOException, XmlRpcException;
	
	/**
	 * Job keys travel as one ListStringData, the same type that discardJobs and getAmountForJobs
	 * take.
	 */
	public PaymentReceipt chargeAndReleaseJobs(ListStringData webJobKeyList, PaymentToken payToken) throws IOException, XmlRpcException; 
	
	/**
	 * Same signature as the Agent channel's dequeue method, so one DequeueJobsContext shape serves
	 * both channels.
	 */
	public void dequeueAndArchiveJobs(final DequeueJobsContext deqJobsCtx, final int printServerKey, final int printQueueKey) throws IOException, XmlRpcException; 
	public int discardJobs(ListStringData webJobKeyList) throws IOException, XmlRpcException;
	public void saveDeviceConfiguration(NetZcom nz) throws IOException, XmlRpcException;

	/**
	 * Each ZPay level from device to vendor has its own getter taking its own key, so fetching
	 * every level takes one call per level, seven in all.
	 */
	public ZPayDevice getZPayDeviceLinkNetZComDevice(int accountKey) throws IOException, XmlRpcException;
	public ZPaySite getZPaySite(int siteKey) throws IOException, XmlRpcException;
	public ZPayGroup getZPayGroup(int groupKey) throws IOException, XmlRpcException;
	public ZPayRegion getZPayRegion(int regionkey) throws IOException, XmlRpcException;
	public ZPayCustomer getZPayCustomer(int customerKey) throws IOException, XmlRpcException;
	public ZPayReseller getZPayReseller(int resellerKey) throws IOException, XmlRpcException;
	public ZPayVendor getZPayVendor(int vendorKey) throws IOException, XmlRpcException;
	public void updateCardNumberOfNetID(String netid, String cardnumber) throws IOException, XmlRpcException;	
	/**
	 * Takes a device key and a price; the balance-status variant below adds an Integer status.
	 */
	public void updateNetZComDeviceBalance(int deviceKey, Price price) throws IOException, XmlRpcException;
	public ValviZoUser getValviZoUserByAccountID(String accountID) throws IOException, XmlRpcException;
	public void updateNetZComDeviceLastActivity(final int deviceKey) throws IOException, XmlRpcException;
	
	public ValviZoUserToken getUserTokenByCardNoAndPin(String cardNo, String pin) throws IOException, XmlRpcException;
	/**
	 * Blackboard and Multiplan last-run updates take an account key, like the account-key lookups
	 * for those systems above.
	 */
	public void updateBlackBoardLastRun(int accountKey) throws IOException, XmlRpcException;
	public void updateMultiPlanLastRun(int accountKey) throws IOException, XmlRpcException;
	public void updateNetZComDeviceBalanceStatus(int deviceKey, Price price, Integer status) throws IOException, XmlRpcException;
	public void savePriceLineTran(PriceLineTran priceLineTran) throws IOException, XmlRpcException;
	public Price getAmountForJobs(ListStringData printJobKey) throws IOException, XmlRpcException; 
	public ValviZoUserToken getUserTokenForMac(LoginRequestToken request)  throws IOException, XmlRpcException;
}
