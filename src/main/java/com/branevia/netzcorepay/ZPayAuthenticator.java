/*
 * Authenticates card and client logins, looks up accounts and devices, and checks or registers the
 * payment device behind an incoming request. Each login fills a LoginRequestToken and passes it to
 * a new AuthenticationManager. The login and lookup methods turn any exception into a null result
 * and log it at debug level. validateAndCreateDevice reads configuration switches first, then
 * requires a MAC and a serial, keeps a device that ZPayHelper already returns, and otherwise
 * builds and persists a new one through createMFP.
 */
package com.branevia.netzcorepay;

import com.valvizo.authentication.AuthenticationManager;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.PayPoint;
import com.valvizo.value.ZPayDevice;
import com.valvizo.value.ZPayVendor;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to authenticate ZPay users and to validate and create ZPay devices
 * 
 *
 */
public class ZPayAuthenticator {

    /**
     * Set lazily by getInstance. The constructor is private, so getInstance is the only way to get
     * an object.
     */
    private static ZPayAuthenticator instance = null;
    // -------------------------------------------------------------------------
    // VARIABLES
    // -------------------------------------------------------------------------
    private static final Logger log = LoggerFactory
	    .getLogger(ZPayAuthenticator.class);

    // -------------------------------------------------------------------------
    // FACTORY
    // -------------------------------------------------------------------------
    /**
     * Get an instance of the ZPayAuthenticator object
     * 
     */
    public static final ZPayAuthenticator getInstance() {

	// The first call creates the instance, and every later call returns that same one.
	if (instance == null) {
	    instance = new ZPayAuthenticator();
	}

	return instance;
    }
    
    private ZPayAuthenticator(){
    }
    
    /**
     * Card swipe login: the card number goes in as swipe data, with a fixed username alongside. An
     * exception during authorization returns null rather than propagating. Because the method is
     * synchronized on the shared instance, swipe and PIN logins run one at a time.
     */
    public synchronized ValviZoUserToken getAuthenticatedUser(String cardNumber){
    	String username = "Samsung Cardde";
    	
	    LoginRequestToken loginRequestToken = new LoginRequestToken();
	    loginRequestToken.setCardSwipe(true);
	    loginRequestToken.setCardSwipeData(cardNumber);
	    loginRequestToken.setUsername(username);

	    ValviZoUserToken loggedInUserToken;
	    
	    try {
	    	
		AuthenticationManager authenticationManager = new AuthenticationManager();
		loggedInUserToken = authenticationManager.authorizeUser(loginRequestToken);
		
	    } catch (Exception ex) {
	    	loggedInUserToken = null;
	    	
	    	if (log.isDebugEnabled()) {
			    log.debug("ZPayAuthenticator: Authentication exception for user " + username + " requested.  Error: " + ex.getMessage());
		    }
	    }
	    
	    return loggedInUserToken;
    }
    
    /**
     * Client ID and password login, flagged for pay point validation. Unlike the two card logins,
     * this method is not synchronized.
     */
    public ValviZoUserToken getAuthenticatClientID(String clientID, String password) {
    	LoginRequestToken loginRequestToken = new LoginRequestToken();
    	loginRequestToken.setCardSwipe(false);
    	loginRequestToken.setUsername(clientID);
    	loginRequestToken.setPassword(password);
    	loginRequestToken.setValidateForPayPoint(true);
    	
    	try {
            // Looks up the pay point by the fixed key 20. If the lookup throws, the exception is
            // dropped and the token is sent without a pay point key.
            PayPoint paypoint = ConnectorToGTXClientBean.getInstance().getPayPointByKey(20);
            loginRequestToken.setPayPointKey(paypoint.getKey());
        }
        catch (Exception ex) {
        	
        }
    	
    	ValviZoUserToken loggedInUserToken;
	    
	    try {
	    	
		AuthenticationManager authenticationManager = new AuthenticationManager();
		loggedInUserToken = authenticationManager.authorizeUser(loginRequestToken);
		
	    } catch (Exception ex) {
	    	loggedInUserToken = null;
	    	
	    	if (log.isDebugEnabled()) {
			    log.debug("ZPayAuthenticator: Authentication exception for user Samsung Cardde requested.  Error: " + ex.getMessage());
		    }
	    }
	    
	    return loggedInUserToken;
    }
    
    /**
     * PIN login: the card number is sent as swipe data with swipe turned off and the PIN set. Any
     * exception yields null.
     */
    public synchronized ValviZoUserToken getAuthenticatedCardPIN(String cardNumber, String userPIN){
    	String username = "Samsung Cardde";
    	
	    LoginRequestToken loginRequestToken = new LoginRequestToken();
	    loginRequestToken.setCardSwipe(false);
	    loginRequestToken.setCardPin(userPIN);
	    loginRequestToken.setCardSwipeData(cardNumber);
	    loginRequestToken.setUsername(username);

	    ValviZoUserToken loggedInUserToken;
	    
	    try {
	    	
		AuthenticationManager authenticationManager = new AuthenticationManager();
		loggedInUserToken = authenticationManager.authorizeUser(loginRequestToken);
		
	    } catch (Exception ex) {
	    	loggedInUserToken = null;
	    	
	    	if (log.isDebugEnabled()) {
			    log.debug("ZPayAuthenticator: Authentication exception for user " + username + " requested.  Error: " + ex.getMessage());
		    }
	    }
	    
	    return loggedInUserToken;
    }
    
    
    /**
     * Retrieve the payment account for the given account number
     */
    public Account getAccount(String cardNuber) {

	Account extPaymentDevice = null;

	// Finds the account by its ID string. An exception is logged at debug level and returned as
	// null, so null can mean either the bean's own result or a failed lookup.
	try {
	    extPaymentDevice = new AccountDataBean().getAccountByAccountID(cardNuber);
	} catch (Exception ex) {
	    extPaymentDevice = null;

	    if (log.isDebugEnabled()) {
		log.debug("Unable to get the external payment device: " + ex.getMessage());
	    }
	}

	return extPaymentDevice;
    }
    
    /**
     * Same as the ID lookup, but by numeric account key.
     */
    public Account getAccount(int key) {

    	Account extPaymentDevice = null;

    	try {
    	    extPaymentDevice = new AccountDataBean().getAccountByAccountKey(key);
    	} catch (Exception ex) {
    	    extPaymentDevice = null;

    	    if (log.isDebugEnabled()) {
    		log.debug("Unable to get the external payment device: " + ex.getMessage());
    	    }
    	}

    	return extPaymentDevice;
        }

    /**
     * Retrieve the MFP for the given mac.
     * 
     * @param mac
     * @return MFP
     */
    public ZPayDevice getMFP(String mac) {

	ZPayDevice mfp = null;

	try {
	    // Finds the device by MAC address. An exception gives null.
	    mfp = new ZPayDeviceDataBean().getZPayDeviceByMac(mac);
	} catch (Exception ex) {
	    mfp = null;

	    if (log.isDebugEnabled()) {
		log.debug("Unable to get the MFP for the given MAC: " + ex.getMessage());
	    }
	}

	return mfp;
    }

    /**
     * Validate the MAC Address on the incoming device and create the device if it doesn't exist
     * 
     * @param request
     * @return true if the device is valid or was created
     */
    public boolean validateAndCreateDevice(NetZPayRequest request) {
	// Starts as true, so every switch that is off lets the request through unchecked.
	boolean proceed = true;

	SystemProperties.getInstance().isNetZCorePayDemo();

	// The switches are checked in the order vendor, device, create. The first one that is off
	// returns true at once, so MAC/serial validation and device creation run only when all three
	// are on.
	if (!SystemProperties.getInstance().isNetZCorePayValidateVendor()) {
	    if (log.isDebugEnabled()) {
		log.info("ZPayAuthenticator: Vendor wasn't validated"
			+ "based on the configuration");
	    }
        
	    return proceed;
	}

	if (!SystemProperties.getInstance().isNetZCorePayValidateDevice()) {

	    if (log.isDebugEnabled()) {
		log.info("ZPayAuthenticator: Device wasn't validated based on the configuration");
	    }


	    return proceed;
	}

	if (!SystemProperties.getInstance().isNetZCorePayCreateDevice()) {

	    if (log.isDebugEnabled()) {
		log.info("ZPayAuthenticator: Device wasn't created "
			+ "based on the configuration");
	    }


	    return proceed;
	}
	
	// Validate that we have for mac/serial provided
	proceed = validateMacSerial(request);
	
	// If we don't have the correct mac/serial, then stop here
	if (!proceed) {
		// A missing MAC or serial rejects the request before any device lookup.
		return proceed;
	}

	// Make sure the MFP Device is defaulted with the correct Customer and Reseller
    ZPayDevice zPayDevice = ZPayHelper.getUpdatedDevice(request);
    
    // If the device is not null, then it exists and we don't need to create it
    if (zPayDevice != null) {
    	// ZPayHelper returned a device, so it already exists and nothing is created.
    	return proceed;
    }

	// Get the vendor for the request
	ZPayVendor zPayVendor = ZPayHelper.getVendor(request);

	// Create the device if it doesn't exist
	if (SystemProperties.getInstance().isNetZCorePayCreateDevice()
		&& proceed) {
	    // All three switches were on to get here and proceed is still true, so the persist result
	    // in createMFP decides the outcome.
	    proceed = createMFP(request, zPayVendor);
	}

	return proceed;
    }

    /**
     * Builds an active device from the request's MAC and serial, then applies customer, reseller,
     * region, group, site, pay station and model through ZPayHelper, keeping each returned device.
     * The account ID is the device name, or the serial when the name is empty; for example, an
     * empty name with serial S1 gives account ID S1.
     */
    private boolean createMFP(NetZPayRequest request, ZPayVendor zPayVendor) {
	boolean created = true;
        ZPayDevice zPayDevice = new ZPayDevice();
        zPayDevice.setActive(true);
        zPayDevice.setMacAddress(request.getMac());
        zPayDevice.setSerial(request.getSerial());
        zPayDevice = ZPayHelper.updateDeviceCustomer(request.getCustomerName(), zPayDevice);
        zPayDevice = ZPayHelper.updateDeviceReseller(request.getResellerName(), zPayDevice);
        if (StrUtil.isEmpty(request.getDevicename())) {
            zPayDevice.setAccountID(request.getSerial());
        } else {
            zPayDevice.setAccountID(request.getDevicename());
        }
        zPayDevice.setUpdateByUserID("zpayadmin");
        // The vendor is read outside the try, so a null vendor throws here instead of returning
        // false.
        zPayDevice.setVendorKey(zPayVendor.getVendorKey());
        zPayDevice = ZPayHelper.updateDeviceRegion(request.getRegionName(), zPayDevice);
        zPayDevice = ZPayHelper.updateDeviceGroup(request.getGroupName(), zPayDevice);
        zPayDevice = ZPayHelper.updateDeviceSite(request.getSiteName(), zPayDevice);
        zPayDevice = ZPayHelper.updatePayStation(request.getPayStation(), zPayDevice);
        zPayDevice = ZPayHelper.updateDeviceModel(request.getModelName(), zPayDevice);

	// Only the persist step is guarded: its failure is logged and reported as false.
	try {
	    zPayDevice = new ZPayDeviceDataBean().persist(zPayDevice);
	} catch (Exception devEx) {
	    created = false;
	    if (log.isDebugEnabled()) {
		log.debug("ZPayAuthenticator: Exception when trying to create device: " + devEx.toString());
	    }
	}

	return created;
    }


    /**
     * Synchronized method to determine the MAC/Serial validation.  This is to ensure that only 1
     * request gets processed when validating the device.
     * 
     * @param request
     * @return true if both MAC and serial are provided
     */
    private synchronized Boolean validateMacSerial(NetZPayRequest request) {
    	
		// Returns false if the MAC is empty, otherwise false if the serial is empty, otherwise
		// true. The MAC is checked first, so a request missing both logs only the MAC message.
		boolean valid = true;
	    
	    if (valid && StrUtil.isEmpty(request.getMac())){
	    	valid = false;
	    }
	    
	    // If this is false, than we stop everything
	    if (!valid) {
	    	if (log.isDebugEnabled()) {
	    		log.info("ZPayAuthenticator: No MAC Address Provided");
	    	}
	    	return valid;
	    }
	    
	    if (valid && StrUtil.isEmpty(request.getSerial())){
	    	valid = false;
	    }
	    
	    if (!valid) {
	    	if (log.isDebugEnabled()) {
	    		log.info("ZPayAuthenticator: No Serial Number Provided");
	    	}
	    	return valid;
	    }

		return valid;
    }



}
