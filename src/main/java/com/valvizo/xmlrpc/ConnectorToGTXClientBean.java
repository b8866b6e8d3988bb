/*
 * Provides a client for the connector-to-GTX channel that sends each call to a remote XML-RPC
 * service. Every method packs its arguments with packObject into a vector in a fixed order, calls
 * execute with a remote method name, and casts the reply to the declared return type. The static
 * getInstance factories choose between this remote bean and an in-process client loaded by class
 * name. They store that choice in a shared static field, which the no-argument getInstance
 * returns. Remote method names are string literals and must match the server side exactly, as must
 * the number, order and types of the packed arguments.
 */
package com.valvizo.xmlrpc;

import com.valvizo.connector.ConnectorToGTXChannel;
import com.valvizo.connector.device.obvaren.ObvarenDevice;
import com.valvizo.connector.device.netlink.NetLinkDevice;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.XmlRpcType;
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
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XML-RPC client for the connector-to-GTX channel
 */
public class ConnectorToGTXClientBean extends BaseXmlRpcClientBean implements
        ConnectorToGTXChannel {

	private static final Logger log = LoggerFactory.getLogger(ConnectorToGTXClientBean.class);

	/**
	 * Holds the channel built by the most recent getInstance(String) call. Each such call
	 * overwrites it, and it stays null until the first one, so getInstance() returns null before
	 * then.
	 */
	private static ConnectorToGTXChannel instance = null;

	/**
	 * Shorthand for getInstance("localhost"), so on a node whose node.role is host it tries the
	 * in-process client first.
	 */
	public static ConnectorToGTXChannel getLocalInstance() {
		return getInstance("localhost");
	}

	/**
	 * Builds a new channel on every call and also records it in the static instance field.
	 * Example: with the system property node.role=host and remoteHost "localhost", it tries the
	 * in-process client. With node.role unset or set to any other value, or with a host naming
	 * another machine, it returns a ConnectorToGTXClientBean for remoteHost.
	 */
	public static ConnectorToGTXChannel getInstance(String remoteHost) {

		// The property is read on each call rather than cached, so a change takes effect on the
		// next getInstance call.
		String nodeRole = System.getProperty("node.role");

		// On the host node itself, prefer the in-process client when it is available
		if (nodeRole != null && nodeRole.equals("host")
				&& (remoteHost.equals("localhost") || 
					remoteHost.equalsIgnoreCase(getLocalHostName()))) {

			// The "localhost" test is case-sensitive, while the comparison with getLocalHostName
			// ignores case. Once node.role is host, equals is called on remoteHost, so remoteHost
			// must be non-null here.
			try {

				// The class is found by name through the thread's context class loader, so this
				// compiles without the in-process client on the class path. When the class is
				// absent, loading throws and the catch below takes over.
				Class<?> inprocessClientClass = Thread.currentThread()
						.getContextClassLoader()
						.loadClass(
								"com.valvizo.connector.ConnectorToGTXInprocessClient");
				// newInstance needs an accessible no-argument constructor. Because the cast sits
				// inside the try, a loaded class that does not implement ConnectorToGTXChannel
				// also ends in the fallback.
				instance = (ConnectorToGTXChannel) inprocessClientClass
						.newInstance();

			}
			catch (Exception e) {
				// Any Exception from loading, instantiating or casting yields the remote XML-RPC
				// client for the same host, and the exception itself is discarded.
				instance = new ConnectorToGTXClientBean(remoteHost);
			}

		}
		else {
			instance = new ConnectorToGTXClientBean(remoteHost);
		}

		return instance;
	}

	/**
	 * Returns the last channel built by getInstance(String) without creating one, or null if none
	 * has been built yet.
	 */
	public static ConnectorToGTXChannel getInstance() {
		return instance;
	}

	/**
	 * Passes the host and the ConnectorToGTX type to the base bean, whose packObject and execute
	 * helpers every method below uses.
	 */
	public ConnectorToGTXClientBean(String gtxHost) {
		super(gtxHost, XmlRpcType.ConnectorToGTX);
	}

	@Override
	public int getNextKey(String tableName, String fieldName, int maxKey)
			throws IOException, XmlRpcException {
		// Arguments go in as table name, then field name, then maxKey. The remote side reads them
		// by position, so reordering these lines changes their meaning.
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(tableName));
		parameters.addElement(packObject(fieldName));
		parameters.addElement(packObject(maxKey));
		// The reply is cast to Integer and unboxed to int, so the remote call must return a
		// non-null Integer; a null reply would throw NullPointerException here.
		return (Integer) execute("getNextKey", parameters);
	}

	@Override
	public ValviZoUserToken authorizeUser(LoginRequestToken loginRequestToken)
			throws IOException, XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(loginRequestToken));
		return (ValviZoUserToken) execute("authorizeUser", parameters);
	}
	
	@Override
	public ValviZoUserToken authorizeLogin(LoginRequestToken loginRequestToken, int deviceKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(loginRequestToken));
		// deviceKey follows the login request, and that extra argument is the only difference from
		// the argument list of authorizeUser.
		parameters.addElement(packObject(deviceKey));
		return (ValviZoUserToken) execute("authorizeLogin", parameters);
	}

	@Override
	public ValviZoUserToken getUserTokenByAccountID(String accountID)
			throws IOException, XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(accountID));
		return (ValviZoUserToken) execute("getUserTokenByAccountID", parameters);
	}

	@Override
	public ValviZoUserToken getUserTokenByAccountKey(int accountKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(accountKey));
		return (ValviZoUserToken) execute("getUserTokenByAccountKey",
				parameters);
	}

	@Override
	public ValviZoUserToken getUserTokenByCardNo(String cardNo)
			throws IOException, XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(cardNo));
		return (ValviZoUserToken) execute("getUserTokenByCardNo", parameters);
	}

	@Override
	public boolean isAccountIDInUse(String accountID) throws IOException,
			XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(accountID));
		Boolean isAccountIDInUse = (Boolean) execute("isAccountIDInUse",
				parameters);
		// A null reply counts as not in use, so the primitive return never unboxes null. For
		// example, a null reply gives false and Boolean.TRUE gives true.
		return (isAccountIDInUse != null) ? isAccountIDInUse : false;
	}
	
	@Override
	public boolean isAccountIDInUseByValviZo(String accountID) throws IOException,
			XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(accountID));
		Boolean data = (Boolean) execute("isAccountIDInUseByValviZo",
				parameters);
		// Same null-to-false rule as isAccountIDInUse, applied to the ValviZo-only check.
		return (data != null) ? data : false;
	}

	@Override
	public ExternalAuth getExternalAuth(int id) throws IOException,
			XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		// The id is boxed explicitly with new Integer before packing; the same pattern recurs in
		// the lookups by id and class key below.
		parameters.addElement(packObject(new Integer(id)));
		return (ExternalAuth) execute("getExternalAuth", parameters);
	}

	@Override
	public NDSAuth getNDSAuth(int id) throws IOException,
			XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(new Integer(id)));
		return (NDSAuth) execute("getNDSAuth", parameters);
	}

	@Override
	public NetZComAuth getNetZComAuth(int id) throws IOException,
			XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(new Integer(id)));
		return (NetZComAuth) execute("getNetZComAuth", parameters);
	}

	@Override
	public LDAP getLDAP(int id) throws IOException, XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(new Integer(id)));
		return (LDAP) execute("getLDAP", parameters);
	}

	@SuppressWarnings("unchecked")
	public List<LDAP> getAllLDAPs() throws IOException, XmlRpcException {
		// Uses the execute overload that takes no argument vector, since this remote method has no
		// parameters. Because generics are erased, the cast to List<LDAP> is unchecked: element
		// types are not verified here, and a wrong type surfaces only when an element is read as
		// LDAP.
		return (List<LDAP>) execute("getAllLDAPs");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<LDAP> getAllActiveLDAPs() throws IOException, XmlRpcException {
		// Follows the same unchecked-cast rule as getAllLDAPs, but uses a different remote method
		// name.
		return (List<LDAP>) execute("getAllActiveLDAPs");
	}

	@Override
	public ValviZoClass getValviZoClassByName(String name) throws IOException,
			XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(name));
		return (ValviZoClass) execute("getValviZoClassByName", parameters);
	}

	@Override
	public ValviZoClass getValviZoClassByClassKey(int key)
			throws IOException, XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(new Integer(key)));
		return (ValviZoClass) execute("getValviZoClassByClassKey", parameters);
	}

	public ValviZoPermissionMap getValviZoPermissionMapByClassKey(int key)
			throws IOException, XmlRpcException {
		Vector<byte[]> parameters = new Vector<byte[]>();
		parameters.addElement(packObject(new Integer(key)));
		return (ValviZoPermissionMap) execute(
				"getValviZoPermissionMapByClassKey", parameters);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<Integer, String[]> getValviZoClassLDAPUserGroupDNs()
			throws IOException, XmlRpcException {
		// The map is cast unchecked, so neither the Integer keys nor the String[] values are
		// checked until they are read.
		return (Map<Integer, String[]>) execute("getValviZoClassLDAPUserGroupDNs");
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<Integer, String> getValviZoClassLDAPFilters() throws IOException,
			XmlRpcException {
		return (Map<Integer, String>) execute("getValviZoClassLDAPFilters");
	}

	public SystemPolicy getSystemPolicy() throws IOException, XmlRpcException {
		return (SystemPolicy) execute("getSystemPolicy");
	}

	@Override
	public PayPoint getPayPointByKey(int key) throws IOException,
			XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(key));
		return (PayPoint) execute("getPayPointByKey", p);
	}

	@Override
	public CBORDCSGold getCSGold(int accountKey) throws IOException,
			XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(accountKey));
		// The remote method name is getCSGoldByAccountKey, not getCSGold. Because the Java name
		// and the wire name differ, renaming either one alone breaks the call.
		return (CBORDCSGold) execute("getCSGoldByAccountKey", p);
	}

	@Override
	public CBORDOdysseyPCS getOdysseyPCSByAccountKey(int accountKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(accountKey));
		return (CBORDOdysseyPCS) execute("getOdysseyPCSByAccountKey", p);
	}

	@Override
	public CBORDCSXML getCSXMLByAccountKey(int accountKey) throws IOException,
			XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(accountKey));
		return (CBORDCSXML) execute("getCSXMLByAccountKey", p);
	}

	@Override
	public NuVision getNuVisionByAccountKey(int accountKey) throws IOException,
			XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(accountKey));
		return (NuVision) execute("getNuVisionByAccountKey", p);
	}

	@Override
	public PelmeLinOneCard getPelmeLinOneCardByAccountKey(int accountKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(accountKey));
		return (PelmeLinOneCard) execute("getPelmeLinOneCardByAccountKey", p);
	}

	@Override
	public CardSmith getCardSmithByAccountKey(int accountKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(accountKey));
		return (CardSmith) execute("getCardSmithByAccountKey", p);
	}

	@Override
	public Blackboard getBlackboardByAccountKey(int accountKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(accountKey));
		return (Blackboard) execute("getBlackboardByAccountKey", p);
	}

	@Override
	public Heartland getHeartlandByAccountKey(int accountKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(accountKey));
		return (Heartland) execute("getHeartlandByAccountKey", p);
	}

	@Override
	public Multiplan getMultiplanByAccountKey(int accountKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(accountKey));
		return (Multiplan) execute("getMultiplanByAccountKey", p);
	}

	@Override
	public Purse getPurse(int purseKey) throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(purseKey));
		return (Purse) execute("getPurse", p);
	}

	@Override
	public PayPointPurse getPayPointPurse(int paypointKey, int purseKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		// paypointKey goes first, then purseKey. Both are ints, so swapping them would still
		// compile but send the keys in the wrong slots.
		p.add(packObject(paypointKey));
		p.add(packObject(purseKey));
		return (PayPointPurse) execute("getPayPointPurse", p);
	}

	@Override
	public String[] getTerminalPaymentOverrides(int configurationKey,
			int readerPurseKey, int paypointKey) throws IOException,
			XmlRpcException {

		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(configurationKey));
		p.add(packObject(readerPurseKey));
		p.add(packObject(paypointKey));
		// Sends three int arguments in the order configuration, reader purse, pay point. The reply
		// is cast to String[], so the remote side must return a string array or null.
		return (String[]) execute("getTerminalPaymentOverrides", p);
	}

	@Override
	public PurseBalance getPurseBalanceForAccount(int accountKey, int purseKey)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(accountKey));
		p.addElement(packObject(purseKey));
		// Account key goes first and purse key second, matching this method's parameter order.
		return (PurseBalance) execute("getPurseBalanceForAccount", p);
	}

    @Override
	public NetLink getNetLinkByTerminalID(String terminalId)
			throws IOException, XmlRpcException {
        Vector<byte[]> p = new Vector<byte[]>();
        p.addElement(packObject(terminalId));
        return (NetLink) execute("getNetLinkByTerminalID", p);
	}

    @Override
    public NetLink updateNetLink(NetLink netlink) 
			 throws IOException, XmlRpcException {
        Vector<byte[]> p = new Vector<byte[]>();
        // Returns the object the remote update sends back, not the argument that was passed in.
        p.addElement(packObject(netlink));
        return (NetLink) execute("updateNetLink", p);
	}

    @Override
	public NetLinkDevice findNetLinkDeviceByIp(String ipAddress)
			throws IOException, XmlRpcException {
        Vector<byte[]> p = new Vector<byte[]>();
        p.addElement(packObject(ipAddress));
        return (NetLinkDevice) execute("findNetLinkDeviceByIp", p);
	}

    @Override
	  public Obvaren updateObvaren(Obvaren obvaren) 
			 throws IOException, XmlRpcException {
        Vector<byte[]> p = new Vector<byte[]>();
        p.addElement(packObject(obvaren));
        // As with updateNetLink, the result is the remote reply cast to Obvaren rather than the
        // argument.
        return (Obvaren) execute("updateObvaren", p);
	}

    @Override
	public ObvarenDevice findObvarenDeviceByIp(String ipAddress)
			throws IOException, XmlRpcException {
        Vector<byte[]> p = new Vector<byte[]>();
        p.addElement(packObject(ipAddress));
        return (ObvarenDevice) execute("findObvarenDeviceByIp", p);
	}

	@Override
	public ValviZoUserToken createSelfServeValviZoUser(ValviZoUserToken token,
			int payPointKey) throws IOException,  XmlRpcException {
        Vector<byte[]> p = new Vector<byte[]>();
        p.addElement(packObject(token));
        p.addElement(packObject(payPointKey));
        // The token is sent first and the pay point key second, and the created user comes back as
        // a token.
        return (ValviZoUserToken) execute("createSelfServeValviZoUser", p);
	}
	
	@Override
	public void creditPurseBalance(PaymentToken paymentToken,Price amount) 
		throws IOException,  XmlRpcException {
 	Vector<byte[]> p = new Vector<byte[]>();
 	p.add(packObject(paymentToken));
 	p.add(packObject(amount));
 	// Any value returned by execute is ignored, since this method is void.
 	execute("creditPurseBalance",p);
    }

	@Override
	public PaymentReceipt debitPurseBalance(PaymentToken paymentToken,
			Price amount, Boolean offline, Timestamp updatedDate)
			throws IOException, XmlRpcException {
        Vector<byte[]> p = new Vector<byte[]>();
        p.add(packObject(paymentToken));
        p.add(packObject(amount));
        // offline is a Boolean object, so a null value is packed as is rather than turned into
        // false here.
        p.add(packObject(offline));
        p.add(packObject(updatedDate));
        // The offline flag and updatedDate are packed after paymentToken and amount, in that order.
        return (PaymentReceipt) execute("debitPurseBalance", p);
	}
	
	@Override
	public PurseBalance refreshPurseBalance(PaymentToken paymentToken,
			PurseBalance purseBalance)
			throws IOException, XmlRpcException {
        Vector<byte[]> p = new Vector<byte[]>();
        p.add(packObject(paymentToken));
        p.add(packObject(purseBalance));
        // Sends the token and the current balance, in that order, and returns the balance the
        // remote side sends back.
        return (PurseBalance) execute("refreshPurseBalance", p);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<PaymentJournal> findDuplicatePaymentJournalEntry(int accountKey,
			String extTranNo, Timestamp cutoffDate)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(accountKey));
		p.add(packObject(extTranNo));
		p.add(packObject(cutoffDate));
		// cutoffDate is packed as a java.sql.Timestamp, and the list cast is unchecked, like the
		// other list replies.
		return (List<PaymentJournal>)execute("findDuplicatePaymentJournalEntry", p);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PrintJob> getPrintJobsByCPadAccount(int deviceKey, boolean group,
			String accountID) throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(deviceKey));
		// group is a primitive boolean, so it is always sent as true or false and never as null.
		p.add(packObject(group));
		p.add(packObject(accountID));
		return (List<PrintJob>) execute("getPrintJobsByCPadAccount",p);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PrintJob> getPrintJobsByNetZcomAccount(int deviceKey,
			boolean group, String accountID) throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(deviceKey));
		p.add(packObject(group));
		p.add(packObject(accountID));
		// Uses the same three-argument layout as getPrintJobsByCPadAccount, but sends it to the
		// NetZcom remote method.
		return (List<PrintJob>) execute("getPrintJobsByNetZcomAccount",p);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PrintJob> getPrintJobsByMachineName(int deviceKey,
			boolean group, String machineName) throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(deviceKey));
		p.add(packObject(group));
		p.add(packObject(machineName));
		// Same layout again, with machineName in the third slot where the other two print-job
		// lookups send an account ID.
		return (List<PrintJob>) execute("getPrintJobsByMachineName",p);
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public List<PrintJob> getProtectedPrintJobsForNetZcom(int deviceKey,
			String userName) throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(deviceKey));
		p.add(packObject(userName));
		// Sends only two arguments, the device key and the user name, with no group flag.
		return (List<PrintJob>) execute("getProtectedPrintJobsForNetZcom",p);
	}

	@Override
	public PaymentReceipt chargeAndReleaseJobs(ListStringData releaseJobs,
			PaymentToken paymentToken) throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(releaseJobs));
		p.add(packObject(paymentToken));
		// The job list goes before the payment token, the reverse of debitPurseBalance, where the
		// token comes first.
		return (PaymentReceipt) execute("chargeAndReleaseJobs",p);
	}
	
	@Override
	public void dequeueAndArchiveJobs(
			DequeueJobsContext dequeueJobsContext,
			int pointOfSaleAccountKey,
			int dequeuedAccountKey) throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(dequeueJobsContext));
		p.add(packObject(pointOfSaleAccountKey));
		p.add(packObject(dequeuedAccountKey));
		// Sends the dequeue context, then the point-of-sale account key, then the dequeued account
		// key. The two ints share a type, so only these lines keep their order right.
		execute("dequeueAndArchiveJobs",p);
    }
	
	@Override
	public int discardJobs(ListStringData discardJobs) throws IOException,
			XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(discardJobs));
		// The count is unboxed from Integer, so a null reply throws NullPointerException.
		return (Integer) execute("discardJobs",p);
	}

	@Override
	public void saveDeviceConfiguration(NetZcom configuration) throws IOException,
			XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(configuration));
		// Takes a NetZcom value as the device configuration, and any reply from execute is
		// ignored.
		execute("saveDeviceConfiguration", p);
	}

	public ZPayDevice getZPayDeviceLinkNetZComDevice(int key) throws IOException,
	XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(key));
		return (ZPayDevice)execute("getZPayDeviceLinkNetZComDevice", p);
	}
	
	public ZPaySite getZPaySite(int siteKey) throws IOException,
	XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(siteKey));
		return (ZPaySite) execute("getZPaySite", p);
	}
	
	public ZPayGroup getZPayGroup(int groupKey) throws IOException,
	XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(groupKey));
		return (ZPayGroup) execute("getZPayGroup", p);
	}
	
	public ZPayRegion getZPayRegion(int regionKey) throws IOException,
	XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(regionKey));
		return (ZPayRegion) execute("getZPayRegion", p);
	}
	
	public ZPayCustomer getZPayCustomer(int customerKey) throws IOException,
	XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(customerKey));
		return (ZPayCustomer) execute("getZPayCustomer", p);
	}
	
	public ZPayReseller getZPayReseller(int resellerKey) throws IOException,
	XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(resellerKey));
		return (ZPayReseller) execute("getZPayReseller", p);
	}
	
	public ZPayVendor getZPayVendor(int vendorKey) throws IOException,
	XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(vendorKey));
		return (ZPayVendor) execute("getZPayVendor", p);
	}
	
	@Override	
	public void updateCardNumberOfNetID(String networkID, String cardNo)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(networkID));
		p.add(packObject(cardNo));
		// Network ID goes first, then card number. Both are Strings, so swapping them would
		// compile and send the values in the wrong slots.
		execute("updateCardNumberOfNetID", p);		
	}

	@Override
	public void updateNetZComDeviceBalance(int key, Price price)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(key));
		p.add(packObject(price));
		execute("updateNetZComDeviceBalance", p);		
	}
	
	@Override
	public void updateNetZComDeviceLastActivity(int key)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(key));
		execute("updateNetZComDeviceLastActivity", p);		
	}
	
	@Override
	public void updateNetZComDeviceBalanceStatus(int key, Price price,
			Integer status) throws IOException,
			XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(key));
		p.add(packObject(price));
		// status is an Integer object, so a null status is packed as is, after the device key and
		// price.
		p.add(packObject(status));
		execute("updateNetZComDeviceBalanceStatus", p);		
	}	

	@Override
	public ValviZoUser getValviZoUserByAccountID(String clientID) throws IOException,
			XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(clientID));
		// The parameter is named clientID but is sent as the single argument of
		// getValviZoUserByAccountID.
		return (ValviZoUser) execute("getValviZoUserByAccountID", p);
	}

	@Override
	public ValviZoUserToken getUserTokenByCardNoAndPin(String cardSwipeData,
			String cardPIN) throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.addElement(packObject(cardSwipeData));
		p.addElement(packObject(cardPIN));
		// The value of cardSwipeData goes in the first slot and cardPIN in the second, under the
		// getUserTokenByCardNoAndPin remote name.
		return (ValviZoUserToken) execute("getUserTokenByCardNoAndPin", p);
	}

	@Override
	public void updateBlackBoardLastRun(int key) throws IOException,
			XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(key));
		execute("updateBlackBoardLastRun", p);
	}
	
	public void updateMultiPlanLastRun(int key) throws IOException,
			XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(key));
		// Declared without @Override, unlike updateBlackBoardLastRun above, but built the same way
		// with one int key.
		execute("updateMultiPlanLastRun", p);
	}


	@Override
	public void savePriceLineTran(PriceLineTran priceLineTran)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(priceLineTran));
		execute("savePriceLineTran", p);
	}
	

	public Price getAmountForJobs(ListStringData jobList) throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(jobList));
		// Sends the job list as the only argument and returns the Price the remote side sends back
		// for it.
		return (Price) execute("getAmountForJobs", p);
	}
	
	@Override
	public ValviZoUserToken getUserTokenForMac(LoginRequestToken loginRequestToken)
			throws IOException, XmlRpcException {
		Vector<byte[]> p = new Vector<byte[]>();
		p.add(packObject(loginRequestToken));
		// Takes the same single LoginRequestToken argument as authorizeUser, but sends it to the
		// getUserTokenForMac remote method.
		return (ValviZoUserToken)execute("getUserTokenForMac", p);
	}

}
