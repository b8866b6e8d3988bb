/*
 * Serves the connector channel's remote calls. Each method takes byte arrays, unpacks them with
 * the inherited unpackObject or unpackInt, hands the values to a data bean or manager, and returns
 * the result re-packed with packObject. Any Throwable in that work goes to logExceptionsIOApp, or
 * to logExceptionsIOData in the journal lookup; if that handler returns, the method's initial
 * value (usually null) is packed and sent instead. The constructor fixes the channel type, so the
 * inherited client registration applies no licence cap to connectors.
 */
package com.valvizo.xmlrpc;

import com.valvizo.authentication.AuthenticationManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.obvaren.ObvarenManager;
import com.valvizo.connector.device.obvaren.ObvarenDevice;
import com.valvizo.connector.device.netlink.NetLinkDevice;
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
import com.valvizo.databean.NuVisionDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PaymentJournalDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.netlink.NetLinkManager;
import com.valvizo.payment.DepositManager;
import com.valvizo.payment.PaymentManager;
import com.valvizo.types.XmlRpcType;
import com.valvizo.user.ValviZoUserManager;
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
import com.valvizo.value.NuVision;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentJournal;
import com.valvizo.value.PaymentOverride;
import com.valvizo.value.Purse;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class ConnectorToGTXServerBean extends BaseGTXXmlRpcServerBean {
	/**
	 * Sets the channel type that the base class uses to pick the server cache, and that makes
	 * registerIP skip the licence limit.
	 */
	public ConnectorToGTXServerBean() {
		setXmlRpcType(XmlRpcType.ConnectorToGTX);
	}

	//Key Generation
	public byte[] getNextKey( byte[] tableNameByte, byte[] fieldNameByte, byte[] maxKeyByte) throws IOException, AppException
	{
		// The packed result stays -1 if the lookup throws and the handler returns normally.
		int key = -1;
		try
		{
			key = new KeyCounterDataBean().getNextKey((String)unpackObject(tableNameByte), (String)unpackObject(fieldNameByte), unpackInt(maxKeyByte), 1);
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		
		// The int is autoboxed to an Integer before packing.
		return packObject(key);
		
	}


	/**
	 * The request is deserialized as a LoginRequestToken and passed to AuthenticationManager; the
	 * packed token is null if authorization throws and the handler returns.
	 */
	public byte[] authorizeUser( byte[] loginRequestToken) throws IOException, AppException
	{
		ValviZoUserToken token = null;
		try
		{
			AuthenticationManager authBean =
				new AuthenticationManager();
			
			token = authBean.authorizeUser(
					(LoginRequestToken)unpackObject(loginRequestToken));

		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		
		return packObject(token);
	}

	public byte[] getUserTokenByAccountID( byte[] byteAccountId) throws IOException, AppException
	{
		ValviZoUserToken token = null;
		try
		{
			String accountId =
				(String)unpackObject(byteAccountId);

			// The unpacked account ID string is passed directly as the lookup key for the user
			// token.
			token = new ValviZoUserManager().getValviZoUserToken(accountId);
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		
		return packObject(token);
	}

	public byte[] getUserTokenByCardNo( byte[] byteCardNo) throws IOException, AppException
	{
		ValviZoUserToken token = null;
		try
		{
			String cardNo =
				(String)unpackObject(byteCardNo);
			
			// Two-step lookup: the card number resolves to a user first, and that user's key then
			// fetches the token.
			ValviZoUser user = new ValviZoUserDataBean().getUserByCardNo(cardNo);
			
			// A missing card returns nullVoid() from inside the try, so callers get that value
			// rather than a packed null token; this early exit skips the packObject at the end.
			if (user == null)
				return nullVoid();
			
			token = new ValviZoUserManager().getValviZoUserToken(user.getKey());
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		
		return packObject(token);
	}


	/**
	 * Asks AuthenticationManager whether the account ID is in use, whereas
	 * isAccountIDInUseByValviZo below asks only AccountDataBean. Both pack a null Boolean when the
	 * check throws and the handler returns.
	 */
	public byte[] isAccountIDInUse( byte[] byteAccountId) throws IOException, AppException
	{
		Boolean result = null;
		try
		{
			String accountId =
				(String)unpackObject(byteAccountId);
			
			result = new AuthenticationManager().isAccountIDInUse(accountId);
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(result);
	}

	public byte[] isAccountIDInUseByValviZo( byte[] byteAccountId) throws IOException, AppException
	{
		Boolean result = null;
		try
		{
			String accountId =
			(String)unpackObject(byteAccountId);
			
			result = new AccountDataBean().isAccountIDInUse(accountId);
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(result);
	}

	public byte[] getExternalAuth(byte[] byteKey) throws IOException, AppException
	{
		ExternalAuth externalAuth = null;
		try
		{
			// The key is unpacked as an int; NDS and LDAP records below are fetched the same way,
			// each by its own data bean.
			externalAuth = new ExternalAuthDataBean().getExternalAuth(unpackInt(byteKey));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(externalAuth);
	}


	public byte[] getNDSAuth(byte[] byteKey) throws IOException, AppException
	{
		NDSAuth ndsAuth = null;
		try
		{
			ndsAuth = new NDSAuthDataBean().getNDSAuth(unpackInt(byteKey));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(ndsAuth);
	}


	public byte[] getLDAP(byte[] byteKey) throws IOException, AppException
	{
		LDAP ldap = null;
		try
		{
			ldap = new LDAPDataBean().getLDAP(unpackInt(byteKey));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(ldap);
	}

	/**
	 * Returns whatever list the data bean builds; getAllActiveLDAPs below is the same call
	 * restricted by the bean to active entries.
	 */
	public byte[] getAllLDAPs() throws IOException, AppException
	{
		List<LDAP> allLdaps = null;
		try
		{
			allLdaps = new LDAPDataBean().getAllLDAPs();
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(allLdaps);
	}

	public byte[] getAllActiveLDAPs() throws IOException, AppException
	{
		List<LDAP> activeLDAPs = null;
		try
		{
			activeLDAPs = new LDAPDataBean().getAllActiveLDAPs();
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(activeLDAPs);
	}

	/**
	 * Looks the class up by name, while the next method looks it up by its integer key; both pack
	 * null on a handled failure.
	 */
	public byte[] getValviZoClassByName(byte[] byteName) throws IOException, AppException
	{
		ValviZoClass gpClass = null;
		try
		{
			gpClass = new ValviZoClassDataBean().getClassByName((String)unpackObject(byteName));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(gpClass);
	}


	public byte[] getValviZoClassByClassKey(byte[] byteKey) throws IOException, AppException
	{
		ValviZoClass gpClass = null;
		try
		{
			gpClass = new ValviZoClassDataBean().getClassByKey(unpackInt(byteKey));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(gpClass);
	}

	
	public byte[] getValviZoPermissionMapByClassKey(byte[] byteKey) throws IOException, AppException
	{
		ValviZoPermissionMap valviZoPermissionMap = null;
		try
		{
			valviZoPermissionMap = new ClassPolicyDataBean().getValviZoPermissionMapByClassKey(unpackInt(byteKey));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(valviZoPermissionMap);
	}

	
	
	/**
	 * The map's Integer keys and its String[] group DN values are built by the data bean and
	 * packed unchanged.
	 */
	public byte[] getValviZoClassLDAPUserGroupDNs() throws IOException, AppException
	{
		Map<Integer, String[]> classGroupDNs = null;
		try
		{
			classGroupDNs = new ValviZoClassDataBean().getClassLDAPUserGroupDNs();
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(classGroupDNs);
	}


	public byte[] getValviZoClassLDAPFilters() throws IOException, AppException
	{
		Map<Integer, String> classFilters = null;
		try
		{
			classFilters = new ValviZoClassDataBean().getClassLDAPFilters();
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(classFilters);
	}
	
	/**
	 * No try/catch here, so an exception from the cache goes straight to the caller without
	 * passing through logExceptionsIOApp.
	 */
	public byte[] getSystemPolicy() throws IOException, AppException {
		return packObject(CacheManager.getSystemPolicyCache().getSystemPolicy());
	}


	public byte[] getPayPointByKey( byte[] keyBytes) throws IOException, AppException
	{
		PayPoint payPoint = null;
		try
		{
			payPoint = new PayPointDataBean().getPayPointByKey(unpackInt(keyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(payPoint);
	}

	/**
	 * This method and the account-keyed lookups below all unpack a single int account key and pack
	 * the record their data bean returns, or null when the handler returns.
	 */
	public byte[] getBlackboardByAccountKey( byte[] accountKeyBytes) throws IOException, AppException
	{
		Blackboard blackboard = null;
		try
		{
			
			blackboard = new BlackboardDataBean().getBlackboardByAccountKey(unpackInt(accountKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(blackboard);
	}


	public byte[] getCardSmithByAccountKey( byte[] accountKeyBytes) throws IOException, AppException
	{
		CardSmith cardSmith = null;
		try
		{
			cardSmith = new CardSmithDataBean().getCardSmithByAccountKey(unpackInt(accountKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(cardSmith);
	}

	public byte[] getCSGoldByAccountKey( byte[] accountKeyBytes) throws IOException, AppException
	{
		CBORDCSGold csgold = null;
		try
		{
			csgold = new CBORDCSGoldDataBean().getCSGold(unpackInt(accountKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(csgold);
	}


	public byte[] getCSXMLByAccountKey( byte[] accountKeyBytes) throws IOException, AppException
	{
		CBORDCSXML csxml = null;
		try
		{
			csxml = new CBORDCSXMLDataBean().getCSXMLByAccountKey(unpackInt(accountKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(csxml);
	}


	public byte[] getOdysseyPCSByAccountKey( byte[] accountKeyBytes) throws IOException, AppException
	{
		CBORDOdysseyPCS cbord = null;
		try
		{
			cbord = new CBORDOdysseyPCSDataBean().getCBordByAccountKey(unpackInt(accountKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(cbord);
	}


	public byte[] getHeartlandByAccountKey( byte[] accountKeyBytes) throws IOException, AppException
	{
		Heartland heartland = null;
		try
		{
			heartland = new HeartlandDataBean().getHeartlandByAccountKey(unpackInt(accountKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(heartland);
	}


	public byte[] getMultiplanByAccountKey( byte[] accountKeyBytes) throws IOException, AppException
	{
		Multiplan multiplan = null;
		try
		{
			multiplan = new MultiplanDataBean().getMultiplanByAccountKey(unpackInt(accountKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(multiplan);
	}


	public byte[] getNuVisionByAccountKey( byte[] accountKeyBytes) throws IOException, AppException
	{
		NuVision nuvision = null;
		try
		{
			nuvision = new NuVisionDataBean().getNuVisionByAccountKey(unpackInt(accountKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(nuvision);
	}


	public byte[] getPurse( byte[] purseKeyBytes) throws IOException, AppException
	{
		Purse purse = null;
		try
		{
			purse = new PurseDataBean().getPurse(unpackInt(purseKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(purse);
	}


	/**
	 * Arguments are unpacked in order: paypoint key first, purse key second.
	 */
	public byte[] getPayPointPurse( byte[] paypointKeyBytes, byte[] purseKeyBytes) throws IOException, AppException
	{
		PayPointPurse paypointPurse = null;
		try
		{
			paypointPurse = new PayPointPurseDataBean().getPayPointPurse(unpackInt(paypointKeyBytes), unpackInt(purseKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(paypointPurse);
	}
	
	
	/**
	 * The three keys are unpacked outside the try, so a bad argument here propagates without the
	 * logging handler.
	 */
	public byte[] getTerminalPaymentOverrides( byte[] configurationKeyBytes, byte[] readerPurseKeyBytes, byte[] paypointKeyBytes) throws IOException, AppException
	{
		int netlinkKey = unpackInt(configurationKeyBytes);
		int readerPurseKey = unpackInt(readerPurseKeyBytes);
		int paypointKey = unpackInt(paypointKeyBytes);
		
		// Starts as two nulls, so a missing override or a handled failure still returns a
		// two-element array rather than null.
		String[] paymentOverride = {null, null};

		try {
			PaymentOverrideDataBean poBean = new PaymentOverrideDataBean();
			// The data bean takes the keys in the order paypoint, reader purse, netlink, which
			// differs from the order of this method's parameters.
			PaymentOverride override = poBean.getOverride(paypointKey, readerPurseKey, netlinkKey);
			
			if(override != null) {
				paymentOverride[0] = override.getOverride1();
				paymentOverride[1] = override.getOverride2();
			}
		}
		catch (Throwable t) {
			logExceptionsIOApp(t);
		}
		return packObject(paymentOverride);
	}

	public byte[] getPurseBalanceForAccount( byte[] accountKeyBytes, byte[] purseKeyBytes) throws IOException, AppException
	{
		PurseBalance purseBalance = null;
		try
		{
			purseBalance = new PurseBalanceDataBean().getPurseBalanceForAccount(unpackInt(accountKeyBytes), unpackInt(purseKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(purseBalance);
	}

	
	public byte[] getNetLinkByTerminalID( byte[] terminalIdBytes) throws IOException, AppException
	{
		NetLink netLink = null;
		try
		{
			netLink = new NetLinkDataBean().getNetLinkByTerminalID((String)unpackObject(terminalIdBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(netLink);
	}


	public byte[] updateNetLink( byte[] netlinkBytes) throws IOException, AppException
	{
		NetLink netLink = null;
		try
		{
			// The client sends the whole NetLink object, and the packed reply is the object
			// returned by persist.
			netLink = new NetLinkDataBean().persist((NetLink)unpackObject(netlinkBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(netLink);
	}

	public byte[] findNetLinkDeviceByIp( byte[] ipAddressBytes) throws IOException, AppException
	{
		NetLinkDevice netLinkDevice = null;
		try
		{
			// The IP address is unpacked as a String and resolved by NetLinkManager to a
			// NetLinkDevice; the Obvaren lookup below does the same with ObvarenManager.
			netLinkDevice = new NetLinkManager().findDeviceByIP((String) unpackObject(ipAddressBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(netLinkDevice);
	}

	
	public byte[] updateObvaren( byte[] obvarenBytes) throws IOException, AppException
	{
		Obvaren obvaren = null;
		try
		{
			// As with updateNetLink, the reply is whatever the data bean's persist returns.
			obvaren = new ObvarenDataBean().persist((Obvaren)unpackObject(obvarenBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(obvaren);
	}


	public byte[] findObvarenDeviceByIp( byte[] ipAddressBytes) throws IOException, AppException {
		ObvarenDevice obvarenDevice = null;
		try
		{
			obvarenDevice = new ObvarenManager().findDeviceByIP((String) unpackObject(ipAddressBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(obvarenDevice);
	}

	public byte[] createSelfServeValviZoUser( byte[] userBytes, byte[] payPointKeyBytes) throws IOException, AppException
	{
		ValviZoUserToken persistedUserToken = null;
		try {
			// The payload must be a ValviZoUserToken and the second argument an int paypoint key;
			// the reply is the token returned by the manager.
			persistedUserToken = new ValviZoUserManager().createSelfServeValviZoUser((ValviZoUserToken) unpackObject(userBytes), unpackInt(payPointKeyBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(persistedUserToken);
	}


	public byte[] refreshPurseBalance(  byte[] userTokenBytes, byte[] purseBalanceBytes) throws IOException, AppException
	{
		PurseBalance purseBalance = null;
		try
		{
			// The first argument is unpacked as a PaymentToken, and the refreshed balance comes
			// from PaymentManager rather than from the local data bean.
			purseBalance = new PaymentManager().refreshExternalPurseBalance((PaymentToken) unpackObject(userTokenBytes), (PurseBalance) unpackObject(purseBalanceBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(purseBalance);
	}



	public byte[] creditPurseBalance( byte[] paymentTokenBytes, byte[] amountBytes) throws IOException, AppException
	{
		try
		{
			// The credit produces no value to return, so the method goes straight to packing the
			// null marker below.
			new DepositManager().creditPurseBalance((PaymentToken)unpackObject(paymentTokenBytes), (Price)unpackObject(amountBytes));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		
		// A packed XmlRpcNullObject is returned after the credit, or after the handler returns, so
		// a caller cannot tell success from a handled failure by this value.
		return packObject(new BaseXmlRpcBean.XmlRpcNullObject());
	}

	 
	public byte[] debitPurseBalance( byte[] paymentTokenBytes, byte[] amountBytes, byte[] offLine, byte[] postedDate) throws IOException, AppException
	{
		 PaymentReceipt paymentReceipt = null;
		try
		{
			// The four arguments must unpack, in order, to a PaymentToken, a Price, a Boolean
			// offline flag and a Timestamp posting date; any failing cast is routed to the
			// handler.
			paymentReceipt = new PaymentManager().debitPurseBalance(
					(PaymentToken) unpackObject(paymentTokenBytes), 
					(Price) unpackObject(amountBytes), 
					(Boolean) unpackObject(offLine), 
					(Timestamp) unpackObject(postedDate));
		}
		catch (Throwable t)
		{
			logExceptionsIOApp(t);
		}
		return packObject(paymentReceipt);
	}


	/**
	 * Unlike the other methods, this one declares DataAccessException and sends failures to
	 * logExceptionsIOData. Its arguments are an int account key, a String external transaction
	 * number and a Timestamp cutoff.
	 */
	public byte[] getPaymentJournalEntryByExtTranNo( byte[] accountKey, byte[] extTranNo, byte[] cutoffDate) throws IOException, DataAccessException
	{
		List<PaymentJournal> paymentJournalEntries = null;
		try
		{
			// The reply is the list of matching journal entries from the data bean, or null when
			// the handler returns.
			paymentJournalEntries = 
					new PaymentJournalDataBean().findDuplicatePaymentJournalEntry(unpackInt(accountKey), (String) unpackObject(extTranNo), (Timestamp) unpackObject(cutoffDate));
		}
		catch (Throwable t)
		{
			logExceptionsIOData(t);
		}
		return packObject(paymentJournalEntries);
	}
}
