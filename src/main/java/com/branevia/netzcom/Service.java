package com.branevia.netzcom;

import com.google.common.base.CharMatcher;
import com.valvizo.cache.CacheManager;
import com.valvizo.cache.PrintQueueCache;
import com.valvizo.card.transerver.MagSwipeCardReader;
import com.valvizo.connector.device.netzcom.NetZcomDevice;
import com.valvizo.connector.device.netzcom.NetZcomException;
import com.valvizo.databean.CloudPrintJobDataBean;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.NetZcomOfflineTransactionDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.dispatch.action.importusers.ImportUsersHelper;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.CreditBreakdownEntry;
import com.valvizo.extended.ValviZoFine;
import com.valvizo.extended.ValviZoFines;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.netzcom.NetZcomManager;
import com.valvizo.system.SystemProperties;
import com.valvizo.system.Version;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.NetZtouchDeviceType;
import com.valvizo.types.OfflineTransStatusType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PaymentReceiptStatusType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.NetZcom;
import com.valvizo.value.NetZcomOfflineTransaction;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.Purse;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.value.ZPayDevice;
import com.valvizo.value.ZPayGroup;
import com.valvizo.value.ZPayRegion;
import com.valvizo.value.ZPayReseller;
import com.valvizo.value.ZPaySite;
import com.valvizo.value.ZPayVendor;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements IService with one method per SOAP operation; the annotations bind each method to its
 * operation name, action and request and response wrapper classes. Most operations are thin: they
 * resolve the terminal, add an activity message and return a reply, while GetBalance,
 * DeductBalance, AddBalance, GetPrintJobs, ReleasePrintJobs and CancelPrintJobs delegate to
 * handler methods that hold the real logic.
 */
@WebService(name = "netZcomService", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
public class Service implements IService {

    private static final Logger log = LoggerFactory.getLogger(Service.class);

    /**
     * Injected by the container; getIpAddress reads the servlet request from its message context.
     * When it is null the remote-address lookup in getDevice is skipped and terminals can only be
     * found by MAC or created by auto-population.
     */
    @Resource
    WebServiceContext serviceContext;

    /**
     * Returns the server's current date and time as an XMLGregorianCalendar built from a new
     * GregorianCalendar, so it carries the JVM default time zone. An unknown terminal, or any
     * failure including a DatatypeFactory configuration error, yields null.
     */
    @Override
    @WebMethod(operationName = "GetDateTime", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetDateTime")
    @WebResult(name = "GetDateTimeResult")
    @RequestWrapper(localName = "GetDateTime", className = "com.branevia.netzcom.GetDateTimeRequest")
    @ResponseWrapper(localName = "GetDateTimeResponse", className = "com.branevia.netzcom.GetDateTimeResponse")
    public XMLGregorianCalendar getDateTime(@WebParam(name = "request") Request request) {
        XMLGregorianCalendar response = null;

        try {
            String macAddress = getMacAddress(request);
            String ipAddress = getIpAddress(serviceContext);
            // The terminal is resolved before anything else so the activity message is attached to
            // the right device; when it cannot be resolved only a warning naming the remote
            // address is logged.
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);


            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " getting current date time";
                log.debug(message);
                device.addActivityMessage(message);

                // getting current date and time
                GregorianCalendar calendar = new GregorianCalendar();
                DatatypeFactory dataFactory = DatatypeFactory.newInstance();
                response = dataFactory.newXMLGregorianCalendar(calendar);
            } else {
                log.warn("netZtouch terminal with address " + ipAddress + " not found");
            }
        } catch (Throwable t) {
            // Throwable is caught here, so even an Error raised while building the calendar ends
            // as a logged null reply rather than a SOAP fault.
            log.error("An error occurred while netZtouch terminal getting current date time: " + t.getMessage(), t);
        }

        return response;
    }

    /**
     * Attempt to find the device connection by: First trying to lookup by Request MAC address, then the parameter IP
     * address, then attempt to auto populate a NetZcom entry if the Request device ID differs from the MAC address.
     *
     * @param request    Web service request as populated by the service consumer
     * @param ipAddress  IP address of device attempting to connect to NetZcom
     * @param macAddress MAC address given in the request
     * @return the device, or null if none was found or created
     */
    private NetZcomDevice getDevice(Request request, String ipAddress, String macAddress) {
        NetZcomDevice device = null;

        // The MAC string is tried first through the same findDeviceByIP lookup used for the remote
        // address below, so a match on the MAC takes precedence over the HTTP source address.
        if (device == null && !StrUtil.isEmpty(macAddress)) {
            device = NetZcomManager.findDeviceByIP(macAddress);
        }

        // Lookup by the given IP address
        if (device == null && !StrUtil.isEmpty(ipAddress)) {
            device = NetZcomManager.findDeviceByIP(ipAddress);
        }

        // Auto-population needs both a MAC and a device ID that differ from each other; for
        // example MAC 00:1A:2B:3C:4D:5E with device ID T100 creates an entry, while a missing
        // device ID or one equal to the MAC leaves the result null.
        if (device == null && !StrUtil.isEmpty(macAddress)) {
            String deviceID = request.getDeviceID();

            if (!StrUtil.isEmpty(deviceID) && !StrUtil.isEmpty(macAddress) && !macAddress.equals(deviceID)) {
                device = autoPopulateNetZcomDevice(request);
            }
        }

        return device;
    }

    /**
     * Returns the request's MAC or null, and tolerates a null request, so callers can pass
     * whatever arrived without a separate check.
     */
    private String getMacAddress(Request request) {
        String macAddress = null;
        if (request != null && request.getMAC() != null) {
            macAddress = request.getMAC();
        }
        return macAddress;
    }

    /**
     * Builds and saves a NetZcom device from the request MAC address and attaches it to the first pay point.
     *
     * @return the created device, or null if it could not be created
     */
    private NetZcomDevice autoPopulateNetZcomDevice(Request request) {
        NetZcomDevice device = null;
        try {
            NetZcom netZcom = new NetZcom();
            netZcom.setMacAddress(request.getMAC());

            // The device ID is the MAC with its colons removed, so 00:1A:2B:3C:4D:5E becomes
            // 001A2B3C4D5E; with an empty MAC the request's own device ID is used instead.
            if (!StrUtil.isEmpty(request.getMAC())) {
                String terminalID = request.getMAC();
                terminalID = terminalID.replace(":", "");
                netZcom.setDeviceID(terminalID);
            } else {
                netZcom.setDeviceID(request.getDeviceID());
            }

            // The account ID keeps the colon form of the MAC, while the device ID above has the
            // colons stripped.
            netZcom.setAccountID(request.getMAC());

            PayPointDataBean payPointDataBean = new PayPointDataBean();
            // The first pay point returned is used; when there are none, get(0) throws, the outer
            // catch logs it and the method returns null, so no terminal is created.
            PayPoint payPoint = payPointDataBean.getAllPayPoints().get(0);
            netZcom.setPayPointKey(payPoint.getKey());

            // The pay method and purse key come from the first purse linked to that pay point. No
            // linked purse, or any failure while looking it up, falls back to PayMethodType.QUOTA
            // with no purse key set.
            try {
                PayPointPurseDataBean payPointPurseDataBean = new PayPointPurseDataBean();
                List<PayPointPurse> payPointPurses = payPointPurseDataBean.getPayPointPurses(payPoint.getKey());

                if (payPointPurses.size() > 0) {
                    PurseDataBean purseDataBean = new PurseDataBean();
                    Purse purse = purseDataBean.getPurse(payPointPurses.get(0).getPurseKey());
                    netZcom.setPayMethod(purse.getPayMethod());
                    netZcom.setPurseKey(purse.getKey());
                } else {
                    netZcom.setPayMethod(PayMethodType.QUOTA);
                }
            } catch (Exception ex) {
                netZcom.setPayMethod(PayMethodType.QUOTA);
            }

            // Auto-created terminals get fixed values: they are recorded as updated by admin,
            // typed as Model5800, and stored with no IP address.
            netZcom.setUpdateByUserID("admin");

            netZcom.setDeviceType(NetZtouchDeviceType.Model5800);

            netZcom.setIP(null);

            // saveNetZcom needs a user token, so a token wrapping a user whose account ID is
            // AutoPopulate is built for it.
            ValviZoUserToken valviZoUserToken = new ValviZoUserToken();
            ValviZoUser valviZoUser = new ValviZoUser();
            valviZoUser.setAccountID("AutoPopulate");
            valviZoUserToken.setValviZoUser(valviZoUser);

            List<String> attachedBWQueueKeys = null;
            List<String> attachedColourQueueKeys = null;

            // attach all queues when netZcore Pay is enabled
            if (SystemProperties.getInstance().isNetZCorePayEnabled()) {
                try {
                    List<PrintQueue> allPrintQueueList = new ArrayList<PrintQueue>();

                    PrintQueueDataBean queueData = new PrintQueueDataBean();
                    boolean includeNonActive = false;
                    boolean includeHidden = true;
                    // Reads active print queues, hidden ones included, and converts each to its
                    // key with QueueKeyUtil. All of them are passed as black-and-white queue keys
                    // while the colour list stays null; any failure here leaves both lists null
                    // and the terminal is still saved.
                    allPrintQueueList = queueData.getPrintQueues(includeNonActive, includeHidden);

                    String[] queueKeyArray = new String[allPrintQueueList.size()];
                    for (int i = 0; i < allPrintQueueList.size(); i++) {
                        queueKeyArray[i] = QueueKeyUtil.getQueueKey(allPrintQueueList.get(i));
                    }

                    attachedBWQueueKeys = Arrays.asList(queueKeyArray);
                } catch (Exception ex) {
                }
            }


            // The NetZcom returned by saveNetZcom replaces the local object before the connector
            // is built, so the connector is created from the saved record.
            netZcom = new NetZcomManager().saveNetZcom(netZcom, attachedBWQueueKeys, valviZoUserToken, payPoint.getKey(), attachedColourQueueKeys);

            device = NetZcomDevice.createConnector(netZcom);
            // The new connector is placed in the NetZcom cache as well as being returned to the
            // caller.
            CacheManager.getNetZcomCache().updateDevice(device);
        } catch (Exception ex) {
            // Failures are written only when debug logging is enabled, at error level; with debug
            // off the method returns null without any log entry.
            if (log.isDebugEnabled()) {
                log.error("Exception when try to auto populate netZcom Devices " + ex.toString());
            }
        }

        return device;
    }

    /**
     * Resolves the terminal and records the call in its activity log; the reply is the string the
     * method was initialised with, and failures are logged rather than thrown.
     */
    @Override
    @WebMethod(operationName = "GetErrorMessage", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetErrorMessage")
    @WebResult(name = "GetErrorMessageResult")
    @RequestWrapper(localName = "GetErrorMessage", className = "com.branevia.netzcom.GetErrorMessageRequest")
    @ResponseWrapper(localName = "GetErrorMessageResponse", className = "com.branevia.netzcom.GetErrorMessageResponse")
    public String getErrorMessage(@WebParam(name = "request") Request request, @WebParam(name = "errorCode") Integer errorCode, @WebParam(name = "languageCode") Integer languageCode) {
        String response = "";

        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " getting error message";
                log.debug(message);
                device.addActivityMessage(message);
            } else {
                log.warn("netZtouch terminal with address " + ipAddress + " not found");
            }
        } catch (Throwable t) {
            log.error("An error occurred while netZtouch terminal getting error message: " + t.getMessage(), t);
        }

        return response;
    }

    /**
     * Times handleAddBalance and logs the elapsed milliseconds at debug level; the handler does
     * all the work and its reply is returned unchanged.
     */
    @Override
    @WebMethod(operationName = "AddBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/AddBalance")
    @WebResult(name = "AddBalanceResult")
    @RequestWrapper(localName = "AddBalance", className = "com.branevia.netzcom.AddBalanceRequest")
    @ResponseWrapper(localName = "AddBalanceResponse", className = "com.branevia.netzcom.AddBalanceResponse")
    public Response addBalance(@WebParam(name = "request") Request request) {
        long startTime = System.currentTimeMillis();
        Response response = handleAddBalance(request);

        // Get elapsed time in milliseconds
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        log.debug("Time taken for AddBalance is: " + duration + "ms");
        return response;
    }


    /**
     * Turns a 12-character hexadecimal string into colon-separated pairs, so 001A2B3C4D5E becomes
     * 00:1A:2B:3C:4D:5E. Input that parses as a number is returned unchanged, so an all-digit
     * value such as 123456789012 is not reformatted. substring throws
     * StringIndexOutOfBoundsException for non-numeric input shorter than 12 characters, and longer
     * input uses only its first 12.
     */
    private String formatMacAddress(String macIdentifier) {
        String newMacAddress = "";
        try {
            Double nonMacAddress = Double.parseDouble(macIdentifier);
            return macIdentifier;
        } catch (Exception ex) {
        }
        // Pairs start at offsets 0, 2, 4, 6, 8 and 10, producing six pairs and 18 characters with
        // a trailing colon; cutting to 17 characters removes that colon.
        for (int i = 0; i < 12; i += 2) {
            newMacAddress = newMacAddress + macIdentifier.substring(i, i + 2) + ":";
        }
        return newMacAddress.substring(0, 17);
    }

    /**
     * Resolves the terminal and derives a LoginRequestToken from the client authentication. An
     * unknown terminal or any error gets result 1 with the reason as screen message, while a found
     * terminal gets the reply as constructed.
     */
    @Override
    @WebMethod(operationName = "GetClientPicture", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetClientPicture")
    @WebResult(name = "GetClientPictureResult")
    @RequestWrapper(localName = "GetClientPicture", className = "com.branevia.netzcom.GetClientPictureRequest")
    @ResponseWrapper(localName = "GetClientPictureResponse", className = "com.branevia.netzcom.GetClientPictureResponse")
    public Response getClientPicture(@WebParam(name = "request") Request request) {
        Response response = new Response();

        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " getting client picture";
                log.debug(message);
                device.addActivityMessage(message);

                // The token mirrors getLoginRequestToken: same auth-type inference and =
                // stripping, but the request PIN goes only into the password, not into the card
                // PIN.
                LoginRequestToken loginRequest = null;

                if (request.getClientAuthentication() != null) {

                    ClientAuthentication clientAuthentication = request.getClientAuthentication();
                    loginRequest = new LoginRequestToken();

                    if (clientAuthentication.getAuthType() == null) {

                        if (clientAuthentication.getCardNumber() != null) {
                            if (clientAuthentication.getDepartmentCode() != null) {
                                clientAuthentication.setAuthType(AuthType.CARD_NUMBER_WITH_DEPARTMENT_CODE);
                            } else {
                                clientAuthentication.setAuthType(AuthType.CARD_NUMBER);
                            }
                        } else if (clientAuthentication.getNetworkID() != null) {
                            if (clientAuthentication.getDepartmentCode() != null) {
                                clientAuthentication.setAuthType(AuthType.NETWORK_ID_WITH_DEPARTMENT_CODE);
                            } else {
                                clientAuthentication.setAuthType(AuthType.NETWORK_ID);
                            }
                        } else if (clientAuthentication.getClientID() != null) {
                            clientAuthentication.setAuthType(AuthType.CLIENT_ID);
                        }
                    }

                    // If none of card number, network ID or client ID is present, the type stays
                    // null, authType.equals throws, and the catch below reports result 1.
                    AuthType authType = clientAuthentication.getAuthType();
                    String identifier = "";
                    String department = "";

                    if (authType.equals(AuthType.CARD_NUMBER)) {
                        if (clientAuthentication.getCardNumber() != null) {
                            identifier = clientAuthentication.getCardNumber();
                            if (identifier.indexOf('=') > -1) {
                                identifier = identifier.substring(0, identifier.indexOf('='));
                            }
                        }

                        loginRequest.setCardSwipe(true);
                        loginRequest.setCardSwipeData(identifier);

                    } else if (authType.equals(AuthType.CARD_NUMBER_WITH_DEPARTMENT_CODE)) {

                        if (clientAuthentication.getCardNumber() != null) {
                            identifier = clientAuthentication.getCardNumber();
                            if (identifier.indexOf('=') > -1) {
                                identifier = identifier.substring(0, identifier.indexOf('='));

                            }
                        }
                        if (clientAuthentication.getDepartmentCode() != null) {
                            department = clientAuthentication.getDepartmentCode();
                        }

                        loginRequest.setCardSwipe(true);
                        loginRequest.setCardSwipeData(identifier);

                    } else if (authType.equals(AuthType.NETWORK_ID)) {

                        if (clientAuthentication.getNetworkID() != null) {
                            identifier = clientAuthentication.getNetworkID();
                        }

                        loginRequest.setCardSwipe(false);
                        loginRequest.setUsername(clientAuthentication.getNetworkID());

                    } else if (authType.equals(AuthType.NETWORK_ID_WITH_DEPARTMENT_CODE)) {

                        if (clientAuthentication.getNetworkID() != null) {
                            identifier = clientAuthentication.getNetworkID();

                        }

                        if (clientAuthentication.getDepartmentCode() != null) {
                            department = clientAuthentication.getDepartmentCode();
                        }

                        loginRequest.setCardSwipe(false);
                        loginRequest.setUsername(clientAuthentication.getNetworkID());

                    } else if (authType.equals(AuthType.CLIENT_ID)) {

                        if (clientAuthentication.getClientID() != null) {
                            identifier = clientAuthentication.getClientID();
                        }

                        loginRequest.setCardSwipe(false);
                        loginRequest.setUsername(clientAuthentication.getClientID());

                    }

                    if (request.getUserPINEnabled() && request.getUserPIN() != null) {
                        loginRequest.setPassword(request.getUserPIN());
                    }
                }

                String deviceID = "";
                if (request.getDeviceID() != null) {
                    deviceID = request.getDeviceID();
                }

            } else {
                String message = "netZtouch terminal with address " + ipAddress + " not found";
                response.setResult(1);
                response.setScreenMessage(message);
                log.warn(message);
            }
        } catch (Throwable t) {
            String message = "An error occurred while netZtouch terminal getting client picture: " + t.getMessage();
            response.setResult(1);
            response.setScreenMessage(message);
            log.error(message, t);
        }

        return response;
    }

    /**
     * Times handleGetBalance and logs the elapsed milliseconds; the freshly built Response is
     * replaced by the handler's reply.
     */
    @Override
    @WebMethod(operationName = "GetBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetBalance")
    @WebResult(name = "GetBalanceResult")
    @RequestWrapper(localName = "GetBalance", className = "com.branevia.netzcom.GetBalanceRequest")
    @ResponseWrapper(localName = "GetBalanceResponse", className = "com.branevia.netzcom.GetBalanceResponse")
    public Response getBalance(@WebParam(name = "request") Request request) {
        Response response = new Response();

        long startTime = System.currentTimeMillis();
        response = handleGetBalance(request);
        // Get elapsed time in milliseconds
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        log.debug("Time taken for GetBalance is: " + duration + "ms");
        return response;
    }

    /**
     * Times handleDeductBalance and logs the elapsed milliseconds; the handler's reply is returned
     * as is.
     */
    @Override
    @WebMethod(operationName = "DeductBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/DeductBalance")
    @WebResult(name = "DeductBalanceResult")
    @RequestWrapper(localName = "DeductBalance", className = "com.branevia.netzcom.DeductBalanceRequest")
    @ResponseWrapper(localName = "DeductBalanceResponse", className = "com.branevia.netzcom.DeductBalanceResponse")
    public Response deductBalance(@WebParam(name = "request") Request request) {
        Response response = new Response();
        long startTime = System.currentTimeMillis();
        response = handleDeductBalance(request);
        // Get elapsed time in milliseconds
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        log.debug("Time taken for DeductBalance is: " + duration + "ms");
        return response;
    }

    /**
     * Authorizes the request's user on the device and reports false if any returned purse has
     * status SystemOffline, or if authorization or the balance lookup throws. An empty purse list
     * counts as reachable, and the exception message is logged at warn level.
     */
    private Boolean checkPaymentConnectorStatus(Request request, NetZcomDevice device) {
        Boolean reachable = true;

        // handle online authorization
        LoginRequestToken loginRequest = getLoginRequestToken(request);

        try {

            device.authorizeUser(loginRequest);
            List<PurseBalance> balances = device.getAvailableBalances();
            for (PurseBalance balance : balances) {

                if (balance.getExternalSystemStatus().equals(ExternalSystemStatusType.SystemOffline)) {
                    reachable = false;
                }

            }

        } catch (Exception ex) {
            log.warn(ex.getMessage());
            reachable = false;
        }

        return reachable;
    }

    private LoginRequestToken populateFines(Request request, LoginRequestToken loginRequest) {

        return loginRequest;
    }


    /**
     * Records a transaction the terminal made while offline as a NetZcomOfflineTransaction and
     * tries to settle it now: the user is authorized, the available purses are checked for balance
     * plus credit limit covering the amount, and a deduction is made when one does. transactionID
     * 0 starts a new record; any other value reloads the stored one, falling back to a new record
     * if loading fails. Status and notes describe the outcome, and the record is persisted in the
     * finally block after success and failure alike.
     */
    public void processOffLineTransaction(Request request, NetZcomDevice device, String macAddress, String ipAddress, int transactionID) {

        boolean anyIssues = false;
        NetZcomOfflineTransactionDataBean netZcomOfflineTransactionDataBean = new NetZcomOfflineTransactionDataBean();
        NetZcomOfflineTransaction offlineTransaction = null;
        if (transactionID == 0) {
            offlineTransaction = new NetZcomOfflineTransaction();
        } else {
            try {
                offlineTransaction = netZcomOfflineTransactionDataBean.getNetZcomOfflineTransaction(transactionID);
                offlineTransaction.setKey(transactionID);
            } catch (DataAccessException e) {
                offlineTransaction = new NetZcomOfflineTransaction();
            }


        }


        try {
            // handle online authorization
            LoginRequestToken loginRequest = getLoginRequestToken(request);

            String deviceID = "";
            if (request.getDeviceID() != null) {
                deviceID = request.getDeviceID();
            }

            BigDecimal requestAmount = new BigDecimal(0);
            if (request.getAmount() != null) {
                requestAmount = request.getAmount();
            }

            // The amount is stored as a Price built from the BigDecimal's text, so 2.50 becomes
            // Price("2.50") and a missing amount is stored as 0. A request without
            // ClientAuthentication throws on the next line; the outer catch logs it and finally
            // still persists the partly filled record.
            offlineTransaction.setAmount(new Price(requestAmount.toString()));
            offlineTransaction.setCardNo(request.getClientAuthentication().getCardNumber());
            offlineTransaction.setDeviceID(request.getDeviceID());
            if (request.getTransactionNo() != null) {
                offlineTransaction.setTransactionNo(request.getTransactionNo());
            }

            offlineTransaction.setUserPINEnabled(request.getUserPINEnabled());
            offlineTransaction.setMac(macAddress);
            offlineTransaction.setIp(ipAddress);
            offlineTransaction.setUpdatedDate(new Timestamp(System.currentTimeMillis()));

            // The transaction date becomes createdDate and is the timestamp passed to the
            // deductions below; the device's clock becomes postedDate. When either is absent, a
            // reloaded record keeps its stored value.
            if (request.getTransactionDate() != null) {
                offlineTransaction.setCreatedDate(DateUtil.convert(request.getTransactionDate()));
            }

            if (request.getDeviceDateTime() != null) {
                offlineTransaction.setPostedDate(DateUtil.convert(request.getDeviceDateTime()));
            }

            try {

                // With NetZCorePay enabled the card is authorized through the ZPay hierarchy,
                // otherwise directly on the device. An authorization exception skips every
                // deduction and lands in the message-based classification further down.
                if (SystemProperties.getInstance().isNetZCorePayEnabled()) {
                    authorizeUserForNetZCorePay(loginRequest, device);
                } else {
                    device.authorizeUser(loginRequest);
                }

                Integer transactionNo = 0;
                if (request.getTransactionNo() != null) {
                    transactionNo = request.getTransactionNo();
                }


                List<PurseBalance> purseBalanceList = new ArrayList<>();
                if (device == null) {
                    offlineTransaction.setStatus(OfflineTransStatusType.InvalidDevice);
                    offlineTransaction.setNotes("Device is not found");
                    anyIssues = true;

                } else {
                    List<PurseBalance> balances = device.getAvailableBalances();
                    boolean fundAvailable = false;
                    // The status defaults to SystemOffline, so an empty purse list ends as
                    // PaymentConnector status with null notes.
                    ExternalSystemStatusType externalSystemStatusType = ExternalSystemStatusType.SystemOffline;
                    String externalSystemStatusNotes = null;
                    for (PurseBalance balance : balances) {

                        // A purse covers the amount when credit limit plus balance is at least the
                        // amount; limit 5.00 with balance -3.00 gives 2.00, which covers 2.00 but
                        // not 2.01. One covering purse is enough to set fundAvailable, while each
                        // short purse overwrites the remembered status and notes, so the last
                        // short purse decides the failure reason.
                        Price purseBalance = balance.getCreditLimit().add(balance.getBalance());
                        if (purseBalance.greaterThanOrEqualTo(new Price(requestAmount.toString()))) {
                            fundAvailable = true;
                        } else {
                            externalSystemStatusType = balance.getExternalSystemStatus();
                            externalSystemStatusNotes = balance.getCustomUserMessage();

                            // A short purse with pay method BLACKBOARD still gets an immediate
                            // deduction; the first returned balance's status picks
                            // OfflineDebitOkay, SystemOffline or AccountInvalid, and an empty
                            // result is treated as InsufficientFund. These results accumulate in
                            // purseBalanceList alongside any later deduction.
                            if (balance.getPayMethod().equals(PayMethodType.BLACKBOARD)) {
                                String paymentSource = null;
                                if (request.getPaymentSource() != null && request.getPaymentSource().value() != null) {
                                    paymentSource = request.getPaymentSource().value();
                                }
                                List<PurseBalance> balanceList = device.deductBalance(transactionNo, requestAmount.doubleValue(), true, offlineTransaction.getCreatedDate(), paymentSource, new ArrayList<Integer>(), null, null);
                                purseBalanceList.addAll(balanceList);
                                if (purseBalanceList.size() > 0) {
                                    if (purseBalanceList.get(0).getExternalSystemStatus().equals(ExternalSystemStatusType.OfflineDebitOkay)) {
                                        externalSystemStatusType = ExternalSystemStatusType.OfflineDebitOkay;
                                        externalSystemStatusNotes = ExternalSystemStatusType.OfflineDebitOkay.getDescription();
                                    } else if (purseBalanceList.get(0).getExternalSystemStatus().equals(ExternalSystemStatusType.SystemOffline)) {
                                        externalSystemStatusType = ExternalSystemStatusType.SystemOffline;
                                        externalSystemStatusNotes = ExternalSystemStatusType.SystemOffline.getDescription();
                                    } else {
                                        externalSystemStatusType = ExternalSystemStatusType.AccountInvalid;
                                        externalSystemStatusNotes = purseBalanceList.get(0).getExternalSystemStatusNotes();
                                    }
                                } else {
                                    externalSystemStatusType = ExternalSystemStatusType.InsufficientFund;
                                    externalSystemStatusNotes = ExternalSystemStatusType.InsufficientFund.getDescription();
                                }


                            }
                        }

                    }
                    // The full amount is deducted with the record's created date, the request's
                    // payment source and PIN. The status afterwards comes from anyIssues, not from
                    // the balances this call returns.
                    if (fundAvailable) {
                        String paymentSource = null;
                        if (request.getPaymentSource() != null && request.getPaymentSource().value() != null) {
                            paymentSource = request.getPaymentSource().value();
                        }
                        purseBalanceList.addAll(device.deductBalance(transactionNo, requestAmount.doubleValue(), true, offlineTransaction.getCreatedDate(), paymentSource, new ArrayList<Integer>(), null, request.getUserPIN()));
                    } else {
                        anyIssues = true;
                        // Maps the remembered external status to a record status: SystemOffline to
                        // PaymentConnector and AccountInvalid to InvalidAccount, both with that
                        // purse's message as notes; None and any unlisted status to
                        // InsufficientFund; OfflineDebitOkay to ReprocessedOkay without new notes.
                        if (ExternalSystemStatusType.SystemOffline.equals(externalSystemStatusType)) {
                            offlineTransaction.setStatus(OfflineTransStatusType.PaymentConnector);
                            offlineTransaction.setNotes(externalSystemStatusNotes);
                        } else if (ExternalSystemStatusType.AccountInvalid.equals(externalSystemStatusType)) {
                            offlineTransaction.setStatus(OfflineTransStatusType.InvalidAccount);
                            offlineTransaction.setNotes(externalSystemStatusNotes);
                        } else if (ExternalSystemStatusType.None.equals(externalSystemStatusType)) {
                            offlineTransaction.setStatus(OfflineTransStatusType.InsufficientFund);
                            offlineTransaction.setNotes(OfflineTransStatusType.InsufficientFund.getDesc());

                        } else if (ExternalSystemStatusType.OfflineDebitOkay.equals(externalSystemStatusType)) {
                            offlineTransaction.setStatus(OfflineTransStatusType.ReprocessedOkay);
                        } else {
                            offlineTransaction.setStatus(OfflineTransStatusType.InsufficientFund);
                            offlineTransaction.setNotes("Insufficient Fund");
                        }

                    }
                }

                // Without issues the notes read Processed successfully and the status is
                // SuccessTrans for a new record or ReprocessedOkay for a reloaded one; with issues
                // the status set above stays.
                if (anyIssues) {

                } else {
                    offlineTransaction.setNotes("Processed successfully");
                    if (transactionID == 0) {
                        offlineTransaction.setStatus(OfflineTransStatusType.SuccessTrans);
                    } else {
                        offlineTransaction.setStatus(OfflineTransStatusType.ReprocessedOkay);
                    }

                }

            } catch (Exception ex) {
                // The exception message becomes the notes, cut to its first 126 characters when
                // 128 or longer, so a 200-character message keeps 126 and a 127-character one is
                // kept whole. The status is chosen by substring: Invalid login or account gives
                // InvalidAccount, Purse was not configured gives ConnectorConfiguration, anything
                // else PaymentConnector. A null message throws here and is handled by the outer
                // catch.
                String exMessage = ex.getMessage();
                if (log.isDebugEnabled()) {
                    log.warn(ex.getMessage());
                }

                if (exMessage.length() < 128) {
                    offlineTransaction.setNotes(exMessage);
                } else {
                    offlineTransaction.setNotes(exMessage.substring(0, 126));
                }

                if (exMessage.contains("Invalid login") || exMessage.contains("account")) {
                    offlineTransaction.setStatus(OfflineTransStatusType.InvalidAccount);
                } else if (exMessage.contains("Purse was not configured")) {
                    offlineTransaction.setStatus(OfflineTransStatusType.ConnectorConfiguration);

                } else {
                    offlineTransaction.setStatus(OfflineTransStatusType.PaymentConnector);
                }

            }


        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.info("Exception while processing offline transactions: " + ex.toString());
            }

        } finally {

            // The save runs after success and after either catch block; a persistence error is
            // only logged, at error level and only when debug logging is on.
            try {
                offlineTransaction = netZcomOfflineTransactionDataBean.persist(offlineTransaction);
            } catch (DataAccessException e) {
                if (log.isDebugEnabled()) {
                    log.error("Exception while saving Offline Transaction " + e.toString());
                }
            }


        }

    }

    /**
     * Builds the LoginRequestToken for the deduction, offline and connector-check paths, or
     * returns null when the request has no ClientAuthentication. A missing auth type is inferred
     * and written back onto the request: a card number wins over a network ID, which wins over a
     * client ID, and a department code selects the WITH_DEPARTMENT_CODE variant. Card types send
     * swipe data, the others a username. With none of the three identifiers the type stays null
     * and the equals call below throws NullPointerException to the caller.
     */
    private LoginRequestToken getLoginRequestToken(Request request) {

        LoginRequestToken loginRequest = null;

        if (request.getClientAuthentication() != null) {

            ClientAuthentication clientAuthentication = request.getClientAuthentication();
            loginRequest = new LoginRequestToken();

            if (clientAuthentication.getAuthType() == null) {

                if (clientAuthentication.getCardNumber() != null) {
                    if (clientAuthentication.getDepartmentCode() != null) {
                        clientAuthentication.setAuthType(AuthType.CARD_NUMBER_WITH_DEPARTMENT_CODE);
                    } else {
                        clientAuthentication.setAuthType(AuthType.CARD_NUMBER);
                    }
                } else if (clientAuthentication.getNetworkID() != null) {
                    if (clientAuthentication.getDepartmentCode() != null) {
                        clientAuthentication.setAuthType(AuthType.NETWORK_ID_WITH_DEPARTMENT_CODE);
                    } else {
                        clientAuthentication.setAuthType(AuthType.NETWORK_ID);
                    }
                } else if (clientAuthentication.getClientID() != null) {
                    clientAuthentication.setAuthType(AuthType.CLIENT_ID);
                }
            }

            AuthType authType = clientAuthentication.getAuthType();
            String identifier = "";
            String department = "";

            if (authType.equals(AuthType.CARD_NUMBER)) {
                if (clientAuthentication.getCardNumber() != null) {
                    identifier = clientAuthentication.getCardNumber();
                    // Everything from the first = onwards is dropped, so 1234567890=4912 is sent
                    // as 1234567890, while a value without = passes through unchanged.
                    if (identifier.indexOf('=') > -1) {
                        identifier = identifier.substring(0, identifier.indexOf('='));
                    }
                }

                loginRequest.setCardSwipe(true);
                loginRequest.setCardSwipeData(identifier);

            } else if (authType.equals(AuthType.CARD_NUMBER_WITH_DEPARTMENT_CODE)) {

                if (clientAuthentication.getCardNumber() != null) {
                    identifier = clientAuthentication.getCardNumber();
                    if (identifier.indexOf('=') > -1) {
                        identifier = identifier.substring(0, identifier.indexOf('='));

                    }
                }
                if (clientAuthentication.getDepartmentCode() != null) {
                    department = clientAuthentication.getDepartmentCode();
                }

                loginRequest.setCardSwipe(true);
                loginRequest.setCardSwipeData(identifier);

            } else if (authType.equals(AuthType.NETWORK_ID)) {

                if (clientAuthentication.getNetworkID() != null) {
                    identifier = clientAuthentication.getNetworkID();
                }

                loginRequest.setCardSwipe(false);
                loginRequest.setUsername(clientAuthentication.getNetworkID());

            } else if (authType.equals(AuthType.NETWORK_ID_WITH_DEPARTMENT_CODE)) {

                if (clientAuthentication.getNetworkID() != null) {
                    identifier = clientAuthentication.getNetworkID();

                }

                if (clientAuthentication.getDepartmentCode() != null) {
                    department = clientAuthentication.getDepartmentCode();
                }

                loginRequest.setCardSwipe(false);
                loginRequest.setUsername(clientAuthentication.getNetworkID());

            } else if (authType.equals(AuthType.CLIENT_ID)) {

                if (clientAuthentication.getClientID() != null) {
                    identifier = clientAuthentication.getClientID();
                }

                loginRequest.setCardSwipe(false);
                loginRequest.setUsername(clientAuthentication.getClientID());

            }

            // The PIN is copied into both the password and the card PIN, but only when PINs are
            // enabled; getUserPINEnabled is unboxed here, so the flag has to be present whenever
            // ClientAuthentication is.
            if (request.getUserPINEnabled() && request.getUserPIN() != null) {
                loginRequest.setPassword(request.getUserPIN());
                loginRequest.setCardPin(request.getUserPIN());
            }
        }


        return loginRequest;
    }

    /**
     * Resolves the terminal and records the call in its activity log, then returns the newly
     * constructed Response as it is; errors are logged rather than thrown.
     */
    @Override
    @WebMethod(operationName = "TransferBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/TransferBalance")
    @WebResult(name = "TransferBalanceResult")
    @RequestWrapper(localName = "TransferBalance", className = "com.branevia.netzcom.TransferBalanceRequest")
    @ResponseWrapper(localName = "TransferBalanceResponse", className = "com.branevia.netzcom.TransferBalanceResponse")
    public Response transferBalance(@WebParam(name = "request") Request request) {
        Response response = new Response();

        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " transferring balance";
                log.debug(message);
                device.addActivityMessage(message);

            } else {
                log.warn("netZtouch terminal with address " + ipAddress + " not found");
            }
        } catch (Throwable t) {
            log.error("An error occurred while netZtouch terminal transferring balance: " + t.getMessage(), t);
        }

        return response;
    }

    /**
     * Resolves the terminal and records the call in its activity log; the reply is the
     * TransactionHistoryResponse as constructed, and errors are only logged.
     */
    @Override
    @WebMethod(operationName = "GetTransactionHistory", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetTransactionHistory")
    @WebResult(name = "GetTransactionHistoryResult")
    @RequestWrapper(localName = "GetTransactionHistory", className = "com.branevia.netzcom.GetTransactionHistoryRequest")
    @ResponseWrapper(localName = "GetTransactionHistoryResponse", className = "com.branevia.netzcom.GetTransactionHistoryResponse")
    public TransactionHistoryResponse getTransactionHistory(@WebParam(name = "request") Request request, @WebParam(name = "DTfrom") XMLGregorianCalendar dTfrom,
                                                            @WebParam(name = "DTto") XMLGregorianCalendar dTto, @WebParam(name = "PageSize") Integer pageSize, @WebParam(name = "PagesToSkip") Integer pagesToSkip) {
        TransactionHistoryResponse response = new TransactionHistoryResponse();

        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " getting transaction history";
                log.debug(message);
                device.addActivityMessage(message);

            } else {
                log.warn("netZtouch terminal with address " + ipAddress + " not found");
            }
        } catch (Throwable t) {
            log.error("An error occurred while netZtouch terminal getting transaction history: " + t.getMessage(), t);
        }

        return response;
    }

    /**
     * Resolves the terminal and records the call in its activity log; the StatusResponse is
     * returned as constructed and errors are only logged.
     */
    @Override
    @WebMethod(operationName = "SetClientInfo", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/SetClientInfo")
    @WebResult(name = "SetClientInfoResult")
    @RequestWrapper(localName = "SetClientInfo", className = "com.branevia.netzcom.SetClientInfoRequest")
    @ResponseWrapper(localName = "SetClientInfoResponse", className = "com.branevia.netzcom.SetClientInfoResponse")
    public StatusResponse setClientInfo(@WebParam(name = "request") Request request, @WebParam(name = "OperatorLogin") String operatorLogin,
                                        @WebParam(name = "OperatorPassword") String operatorPassword, @WebParam(name = "ClientIDToUpdate") String clientIDToUpdate,
                                        @WebParam(name = "ClientInformationToSet") ClientInformation clientInformationToSet, @WebParam(name = "VendorID") String vendorID) {
        StatusResponse response = new StatusResponse();

        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " setting client information";
                log.debug(message);
                device.addActivityMessage(message);

            } else {
                log.warn("netZtouch terminal with address " + ipAddress + " not found");
            }
        } catch (Throwable t) {
            log.error("An error occurred while netZtouch terminal setting client information: " + t.getMessage(), t);
        }

        return response;
    }

    /**
     * Creates a user through ImportUsersHelper.createClient, tagged with the terminal's configured
     * device ID, and returns that Boolean as the success flag. For an unknown terminal, or when
     * any step throws, including a null clientInformationToSet in the log message, the
     * StatusResponse keeps its initial state.
     */
    @Override
    @WebMethod(operationName = "AddClient", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/AddClient")
    @WebResult(name = "AddClientResult")
    @RequestWrapper(localName = "AddClient", className = "com.branevia.netzcom.AddClientRequest")
    @ResponseWrapper(localName = "AddClientResponse", className = "com.branevia.netzcom.AddClientResponse")
    public StatusResponse addClient(@WebParam(name = "request") Request request, @WebParam(name = "OperatorLogin") String operatorLogin, @WebParam(name = "OperatorPassword") String operatorPassword,
                                    @WebParam(name = "ClientInformationToSet") ClientInformation clientInformationToSet, @WebParam(name = "VendorID") String vendorID) {

        StatusResponse response = new StatusResponse();
        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " adding client: " + clientInformationToSet.getClientID();
                log.debug(message);
                device.addActivityMessage(message);

                Boolean createResult = ImportUsersHelper.createClient(clientInformationToSet, device.getConfiguration().getDeviceID());

                response.setSuccessful(createResult);

            } else {
                log.warn("netZtouch terminal with address " + ipAddress + " not found");
            }
        } catch (Throwable t) {
            log.error("An error occurred while netZtouch terminal adding client: " + t.getMessage(), t);
        }

        return response;
    }

    /**
     * Resolves the terminal and records the call in its activity log; the StatusResponse is
     * returned as constructed.
     */
    @Override
    @WebMethod(operationName = "UserSetInfo", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/UserSetInfo")
    @WebResult(name = "UserSetInfoResult")
    @RequestWrapper(localName = "UserSetInfo", className = "com.branevia.netzcom.UserSetInfoRequest")
    @ResponseWrapper(localName = "UserSetInfoResponse", className = "com.branevia.netzcom.UserSetInfoResponse")
    public StatusResponse userSetInfo(@WebParam(name = "request") Request request) {
        StatusResponse response = new StatusResponse();
        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " setting user information";
                log.debug(message);
                device.addActivityMessage(message);

            } else {
                log.warn("netZtouch terminal with address " + ipAddress + " not found");
            }
        } catch (Throwable t) {
            log.error("An error occurred while netZtouch terminal setting user information: " + t.getMessage(), t);
        }

        return response;
    }

    /**
     * Opens a session on the device and replies with the device's session ID and result 0. A
     * missing or zero session timeout is treated as 60, and the vendor, authentication, model and
     * firmware values are read with empty-string defaults; unknown terminals and errors get result
     * 1 with the reason on screen.
     */
    @Override
    @WebMethod(operationName = "OpenSession", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/OpenSession")
    @WebResult(name = "OpenSessionResult")
    @RequestWrapper(localName = "OpenSession", className = "com.branevia.netzcom.OpenSessionRequest")
    @ResponseWrapper(localName = "OpenSessionResponse", className = "com.branevia.netzcom.OpenSessionResponse")
    public Response openSession(@WebParam(name = "request") Request request) {
        Response response = new Response();

        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);


            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " opening session";
                log.debug(message);
                device.addActivityMessage(message);

                String vendorID = "";
                if (request.getVendorID() != null) {
                    vendorID = request.getVendorID();
                }

                String deviceID = "";
                if (request.getDeviceID() != null) {
                    deviceID = request.getDeviceID();
                }

                String authentication = "";
                if (request.getAuthentication() != null) {
                    authentication = request.getAuthentication();
                }

                String deviceModelID = "";
                if (request.getDeviceModelID() != null) {
                    deviceModelID = request.getDeviceModelID();
                }

                String firmwareVersion = "";
                if (request.getFirmwareVersion() != null) {
                    firmwareVersion = request.getFirmwareVersion();
                }

                Integer sessionTimeout = 60;
                if (request.getSessionTimeout() != null) {
                    if (request.getSessionTimeout() != 0) {
                        sessionTimeout = request.getSessionTimeout();
                    }
                }

                // The session ID sent back is the one the device generates, not anything supplied
                // in the request.
                String sessionID = device.openSession();

                response.setResult(0);
                response.setScreenMessage("Opening Session");
                response.setSessionID(sessionID);
            } else {
                String message = "netZtouch terminal with address " + ipAddress + " not found";
                response.setResult(1);
                response.setScreenMessage(message);
                log.warn(message);
            }


        } catch (Throwable t) {
            String message = "An error occurred while netZtouch terminal opening session: " + t.getMessage();
            response.setResult(1);
            response.setScreenMessage(message);
            log.error(message, t);
        }

        return response;
    }

    /**
     * Closes the device's current session and replies with result 0; device.closeSession takes no
     * argument, so the session ID read from the request does not select which session is closed.
     */
    @Override
    @WebMethod(operationName = "CloseSession", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/CloseSession")
    @WebResult(name = "CloseSessionResult")
    @RequestWrapper(localName = "CloseSession", className = "com.branevia.netzcom.CloseSessionRequest")
    @ResponseWrapper(localName = "CloseSessionResponse", className = "com.branevia.netzcom.CloseSessionResponse")
    public Response closeSession(@WebParam(name = "request") Request request) {
        Response response = new Response();

        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);
            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " closing session";
                log.debug(message);
                device.addActivityMessage(message);

                String sessionID = "";
                if (request.getSessionID() != null) {
                    sessionID = request.getSessionID();
                }

                device.closeSession();

                response.setResult(0);
                response.setScreenMessage("Closing Session");

            } else {
                String message = "netZtouch terminal with address " + ipAddress + " not found";
                response.setResult(1);
                response.setScreenMessage(message);
                log.warn(message);
            }
        } catch (Throwable t) {
            String message = "An error occurred while netZtouch terminal closing session: " + t.getMessage();
            response.setResult(1);
            response.setScreenMessage(message);
            log.error(message, t);
        }

        return response;
    }

    /**
     * Times handleGetPrintJobs and logs the elapsed milliseconds; the handler's reply is returned
     * as is.
     */
    @Override
    @WebMethod(operationName = "GetPrintJobs", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetPrintJobs")
    @WebResult(name = "GetPrintJobsResult")
    @RequestWrapper(localName = "GetPrintJobs", className = "com.branevia.netzcom.GetPrintJobsRequest")
    @ResponseWrapper(localName = "GetPrintJobsResponse", className = "com.branevia.netzcom.GetPrintJobsResponse")
    public Response getPrintJobs(@WebParam(name = "request") Request request) {

        long startTime = System.currentTimeMillis();
        Response response = handleGetPrintJobs(request);
        // Get elapsed time in milliseconds
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        log.debug("Time taken for GetPrintJobs is: " + duration + "ms");
        return response;
    }

    /**
     * Lists the print jobs a terminal may release, choosing the lookup from what the request
     * carries: a print name with or without release code, otherwise the jobs of the user currently
     * held by the device. Empty results fall back to a second placeholder owner name and then to a
     * lookup by machine name. Jobs are returned as a detailed or basic list depending on
     * printjobInfoLevel, and Model7800 and Model5800 terminals also get a total job count.
     */
    private Response handleGetPrintJobs(Request request) {
        Response response = new Response();

        String guestName = null;

        log.debug("GetPrintJobs Request:" + getRequest(request));

        try {

            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            // The print name travels in ClientInformation's emailAddress field; it is also what
            // getRequest logs as PrintName.
            if (request.getClientInformation() != null) {

                if (request.getClientInformation().getEmailAddress() != null) {

                    guestName = request.getClientInformation().getEmailAddress();
                }
            }

            if (device != null) {

                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " getting print jobs";
                log.debug(message);
                device.addActivityMessage(message);

                String sessionID = "";
                if (request.getSessionID() != null) {
                    sessionID = request.getSessionID();
                }

                // The info level defaults to 1 and is replaced only by values other than 0 and
                // below 3, so 2 selects the basic list. A negative value passes both checks and
                // then matches neither list branch below, leaving no job list in the reply.
                Integer printjobInfoLevel = 1;
                if (request.getPrintjobInfoLevel() != null) {
                    if (request.getPrintjobInfoLevel() != 0) {
                        if (request.getPrintjobInfoLevel() < 3) {
                            printjobInfoLevel = request.getPrintjobInfoLevel();
                        }
                    }
                }

                // Offset is taken only when positive and limit only when greater than 1, so a
                // requested limit of 1 is replaced by the default of 12.
                Integer offset = 0;
                if (request.getOffset() != null) {
                    if (request.getOffset() > 0) {
                        offset = request.getOffset();
                    }
                }

                Integer limit = 12;
                if (request.getLimit() != null) {
                    if (request.getLimit() > 1) {
                        limit = request.getLimit();
                    }
                }

                List<PrintJob> printJobList = new ArrayList<PrintJob>();
                // The release code arrives in the Authentication field and the workstation name in
                // MachineName.
                String passcode = request.getAuthentication();
                String workStationName = request.getMachineName();
                // a six-digit print name above 100000 is used as the release code
                if (!StrUtil.isEmpty(guestName) && StrUtil.isEmpty(passcode)){
                   // Worked cases: print name 123456 with no release code becomes passcode 123456
                   // and print name NetZcoreMobile. 100000 fails the strictly-greater test and
                   // 012345 parses to 12345, so both stay print names, and non-numeric names are
                   // left alone because the NumberFormatException is swallowed.
                   if (guestName.length() == 6){
                       try{
                           Integer releaseCode = Integer.parseInt(guestName);
                           if (releaseCode.intValue() > 100000){
                               passcode = guestName;
                               guestName = "NetZcoreMobile";
                           }
                       } catch (Exception ex){}
                   }
                }
                // Lookup order: print name without release code, print name with release code, and
                // otherwise the jobs of the device's current user. With neither a print name nor a
                // user token the list stays empty.
                if (guestName != null && StrUtil.isEmpty(passcode)) {
                    // get guest print jobs
                    printJobList = device.getPrintJobsNoPasscode(limit, offset, guestName, device.getConfiguration().isListAllJobs());
                } else if (guestName != null && !StrUtil.isEmpty(passcode)) {

                    printJobList = device.getPrintJobs(limit, offset, guestName, device.getConfiguration().isListAllJobs(), passcode);

                } else if (device.getUserToken() != null) {
                    printJobList = device.getPrintJobs(limit, offset, device.getConfiguration().isListAllJobs());
                }

                // When the NetZcoreMobile lookup found nothing, the same three-way lookup is
                // repeated with the owner name ValviZoMobile.
                if (!StrUtil.isEmpty(guestName) && guestName.equals("NetZcoreMobile") & (printJobList == null || printJobList.size() < 1)){
                    guestName = "ValviZoMobile";
                    if (guestName != null && StrUtil.isEmpty(passcode)) {
                        // get guest print jobs
                        printJobList = device.getPrintJobsNoPasscode(limit, offset, guestName, device.getConfiguration().isListAllJobs());
                    } else if (guestName != null && !StrUtil.isEmpty(passcode)) {

                        printJobList = device.getPrintJobs(limit, offset, guestName, device.getConfiguration().isListAllJobs(), passcode);

                    } else if (device.getUserToken() != null) {
                        printJobList = device.getPrintJobs(limit, offset, device.getConfiguration().isListAllJobs());
                    }
                }

                // An empty but non-null result triggers a lookup that treats the print name as a
                // workstation name, with or without the release code. The MachineName value read
                // earlier is overwritten by the print name first, so this fallback runs only when
                // a print name exists.
                if (printJobList != null && printJobList.size() < 1) {

                    workStationName = guestName;

                    if (!StrUtil.isEmpty(workStationName)) {

                        if (StrUtil.isEmpty(passcode)) {

                            printJobList = device.getPrintJobsForMachineName(limit, offset, workStationName, device.getConfiguration().isListAllJobs());
                        } else {

                            printJobList = device.getPrintJobsForMachineName(limit, offset, workStationName, device.getConfiguration().isListAllJobs(), passcode);
                        }

                    }
                }

                // A null list from the device becomes an empty one, so the conversion loops below
                // produce an empty list and printJobCount stays 0.
                Integer printJobCount = 0;
                if (printJobList == null) {
                    printJobList = new ArrayList<PrintJob>();
                }
                // Level 1 fills the detailed list, which adds owner, machine, printer, copies,
                // colour pages and duplex to the basic fields; level 2 fills the basic list with
                // cost, title, ID, pages and submit time only. printJobCount counts the entries
                // added and feeds the total fallback below.
                if (printjobInfoLevel == 1) {
                    response.setDetailedPrintJobList(new PrintJobDataDetailedList());
                    List<PrintJobDataDetailed> detailedPrintJobList = response.getDetailedPrintJobList().getPrintJobDataDetailed();
                    PrintQueueCache queueCache = CacheManager.getPrintQueueCache();

                    for (PrintJob printJob : printJobList) {
                        PrintJobDataDetailed detailedPrintJob = new PrintJobDataDetailed();
                        detailedPrintJob.setCost(printJob.getAmountOwed().toBigDecimal());
                        // The formatted cost is the Price text with a literal dollar-sign prefix,
                        // so an amount printing as 1.25 becomes $1.25.
                        detailedPrintJob.setFormattedCost('$' + printJob.getAmountOwed().toString());
                        detailedPrintJob.setJobDescription(printJob.getDocumentTitle());
                        detailedPrintJob.setJobID(Integer.toString(printJob.getKey()));
                        detailedPrintJob.setPages(printJob.getPages());
                        detailedPrintJob.setSubmittedTime(printJob.getSubmitted().toString());
                        // Jobs owned by either placeholder owner name show the release code as
                        // their owner instead, since the placeholder itself names no person.
                        if (!StrUtil.isEmpty(printJob.getDisplayUserName()) && ("NetZcoreMobile".equals(printJob.getDisplayUserName()) || "ValviZoMobile".equals(printJob.getDisplayUserName())   )){
                            detailedPrintJob.setJobOwner(passcode);
                        } else {
                            detailedPrintJob.setJobOwner(printJob.getDisplayUserName());
                        }
                        detailedPrintJob.setMachineName(printJob.getMachineName());
                        // The printer name is resolved through the shared PrintQueueCache from the
                        // job rather than read from the job itself.
                        detailedPrintJob.setPrinterName(queueCache.getPrintQueueName(printJob));
                        detailedPrintJob.setCopy(Integer.toString(printJob.getCopies()));
                        detailedPrintJob.setColorPages(Integer.toString(printJob.getColorPages()));
                        detailedPrintJob.setDuplex(printJob.isDuplex());
                        detailedPrintJobList.add(detailedPrintJob);
                        printJobCount++;
                    }
                } else if (printjobInfoLevel == 2) {
                    response.setBasicPrintJobList(new PrintJobDataBasicList());
                    List<PrintJobDataBasic> basicPrintJobList = response.getBasicPrintJobList().getPrintJobDataBasic();

                    for (PrintJob printJob : printJobList) {
                        PrintJobDataBasic basicPrintJob = new PrintJobDataBasic();
                        basicPrintJob.setCost(printJob.getAmountOwed().toBigDecimal());
                        basicPrintJob.setFormattedCost('$' + printJob.getAmountOwed().toString());
                        basicPrintJob.setJobDescription(printJob.getDocumentTitle());
                        basicPrintJob.setJobID(Integer.toString(printJob.getKey()));
                        basicPrintJob.setPages(printJob.getPages());
                        basicPrintJob.setSubmittedTime(printJob.getSubmitted().toString());

                        basicPrintJobList.add(basicPrintJob);
                        printJobCount++;
                    }
                }

                // Totals are reported for Model7800 and Model5800 only. Without a print name, the
                // device's user count is used when a user token exists; with a print name, the
                // guest count is used, and if that is also 0 the number of jobs in this page is
                // reported.
                if (NetZtouchDeviceType.Model7800.equals(device.getConfiguration().getDeviceType()) || NetZtouchDeviceType.Model5800.equals(device.getConfiguration().getDeviceType())) {
                    Integer totalPrintJobCount = 0;
                    if (StrUtil.isEmpty(guestName)) {
                        // Calculate total print Job Count
                        if (device != null && device.getUserToken() != null) {
                            totalPrintJobCount = device.getPrintJobCount(device.getConfiguration().isListAllJobs(), passcode);
                        }
                    }

                    if (!StrUtil.isEmpty(guestName) && totalPrintJobCount.intValue() == 0) {
                        totalPrintJobCount = device.getPrintJobCount(device.getConfiguration().isListAllJobs(), guestName, passcode);
                        if (totalPrintJobCount.intValue() == 0) {
                            totalPrintJobCount = printJobCount;
                        }
                    }

                    response.setTotalPrintJobs(totalPrintJobCount);

                    if (log.isDebugEnabled()) {
                        log.debug("PrintJobCount: " + printJobCount + " and the TotalPrintJobCount: " + totalPrintJobCount);
                    }

                }


                response.setResult(0);
                response.setScreenMessage("Getting Print Jobs");
                response.setSessionID(sessionID);
            } else {
                String message = "netZtouch terminal with address " + ipAddress + " not found";
                response.setResult(1);
                response.setScreenMessage(message);
                log.warn(message);
            }

        } catch (Throwable t) {
            String message = "An error occurred while netZtouch terminal getting print jobs: " + t.getMessage();
            response.setResult(1);
            response.setScreenMessage(message);
            log.error(message, t);
        }

        return response;
    }

    /**
     * Maps a print job ID to the IP address of the ZPay device whose name equals the cloud print
     * job's site code; a missing cloud job or device, or any exception, gives null.
     */
    private String getPrinterIP(int printJobID) {
        String printerIP = null;
        try {
            CloudPrintJobDataBean cloudPrintJobDataBean = new CloudPrintJobDataBean();
            CloudPrintJob cloudPrintJob = cloudPrintJobDataBean.getCloudPrintJobForPrintJobID(printJobID);
            if( cloudPrintJob != null){
                ZPayDeviceDataBean zPayDeviceDataBean = new ZPayDeviceDataBean();
                ZPayDevice cloudPrinter = zPayDeviceDataBean.getZPayDeviceByName(cloudPrintJob.getSiteCode());
                if (cloudPrinter != null){
                    printerIP = cloudPrinter.getIpAddress();
                }
            }
        } catch (Exception ex){};

        return printerIP;
    }

    /**
     * Builds a one-line summary of a request for debug logs as a series of |Key:value segments.
     * The PIN and release code are reduced to provided or null, while card number, IDs, print
     * name, MAC and job IDs appear as sent. A request with no fields set yields
     * |ClientAuthentication:null|UserPIN:null|ClientInfomation:null|ReleaseCode:null, and an
     * exception while reading is appended as an |Exception segment instead of failing the
     * operation.
     */
    private String getRequest(Request request) {
        String requestStr = "";

        try {
            if (request != null) {
                if (request.getClientAuthentication() != null) {
                    if (request.getClientAuthentication().getAuthType() != null) {
                        requestStr += "|AuthType:" + request.getClientAuthentication().getAuthType().value();
                    }
                    if (request.getClientAuthentication().getCardNumber() != null) {
                        requestStr += "|CardNumber:" + request.getClientAuthentication().getCardNumber();
                    }
                    if (request.getClientAuthentication().getClientID() != null) {
                        requestStr += "|ClientID:" + request.getClientAuthentication().getClientID();
                    }
                    if (request.getClientAuthentication().getNetworkID() != null) {
                        requestStr += "|NetworkID:" + request.getClientAuthentication().getNetworkID();
                    }
                } else {
                    requestStr += "|ClientAuthentication:null";
                }

                if (!StrUtil.isEmpty(request.getUserPIN())) {
                    requestStr += "|UserPIN:provided";
                } else {
                    requestStr += "|UserPIN:null";
                }

                if (request.getClientInformation() == null) {
                    requestStr += "|ClientInfomation:null";
                } else {
                    if (request.getClientInformation().getEmailAddress() == null) {
                        requestStr += "|PrintName:null";
                    } else {
                        requestStr += "|PrintName:" + request.getClientInformation().getEmailAddress();
                    }
                }
                if (request.getAuthentication() != null) {
                    requestStr += "|ReleaseCode:provided";
                } else {
                    requestStr += "|ReleaseCode:null";
                }
                if (request.getDeviceID() != null) {
                    requestStr += "|DeviceID:" + request.getDeviceID();
                }
                if (request.getDeviceStrType() != null) {
                    requestStr += "|DeviceStr:" + request.getDeviceStrType();
                }
                if (request.getMAC() != null) {
                    requestStr += "|MAC:" + request.getMAC();
                }
                if (request.getPrintJobIDList() != null) {
                    requestStr += "|JobList:";
                    for (String jobID : request.getPrintJobIDList().jobID) {
                        requestStr += jobID + " ";
                    }
                }
            } else {
                requestStr = "|Request is null";
            }

        } catch (Exception ex) {
            requestStr += "|Exception:" + ex.toString();
        }

        return requestStr;
    }


    /**
     * Times handleReleasePrintJobs and logs the elapsed milliseconds; the handler's reply is
     * returned as is.
     */
    @Override
    @WebMethod(operationName = "ReleasePrintJobs", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/ReleasePrintJobs")
    @WebResult(name = "ReleasePrintJobsResult")
    @RequestWrapper(localName = "ReleasePrintJobs", className = "com.branevia.netzcom.ReleasePrintJobsRequest")
    @ResponseWrapper(localName = "ReleasePrintJobsResponse", className = "com.branevia.netzcom.ReleasePrintJobsResponse")
    public Response releasePrintJobs(@WebParam(name = "request") Request request) {

        long startTime = System.currentTimeMillis();
        Response response = handleReleasePrintJobs(request);
        // Get elapsed time in milliseconds
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        log.debug("Time taken for ReleasePrintJobs is: " + duration + "ms");

        return response;
    }

    /**
     * Releases the requested job IDs on the terminal, charging them to a payment source. With
     * explicit accounts the jobs are released once per distinct account ID against that account's
     * purse; otherwise the amount due is first compared with the device's available balances. The
     * reply reports the remaining job count for Model7800 and Model5800, result 0 and a new random
     * transaction ID.
     */
    private Response handleReleasePrintJobs(Request request) {

        Response response = new Response();

        try {
            log.debug("ReleasePrintJobs Request:" + getRequest(request));

            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            // Payment source order: the request's value, else the device configuration's
            // lastPaymentSource, which handleAddBalance writes, else Account. The middle step
            // means a release can inherit the source of an earlier top-up on the same device.
            String paymentSource = null;
            if (request.getPaymentSource() != null && request.getPaymentSource().value() != null) {
                paymentSource = request.getPaymentSource().value();
            } else if (device == null || StrUtil.isEmpty(device.getConfiguration().getLastPaymentSource())) {
                paymentSource = "Account";
            } else {
                paymentSource = device.getConfiguration().getLastPaymentSource();
            }


            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " going to release print jobs";
                log.debug(message);
                device.addActivityMessage(message);

                String sessionID = "";
                if (request.getSessionID() != null) {
                    sessionID = request.getSessionID();
                }

                // An absent job list becomes an empty list, which is still passed to the release
                // calls.
                List<String> jobIDList = new ArrayList<String>();
                if (request.getPrintJobIDList() != null) {
                    if (request.getPrintJobIDList().getJobID() != null) {
                        jobIDList = request.getPrintJobIDList().getJobID();
                    }
                }

                BigDecimal requestAmount = new BigDecimal(0);
                if (request.getAmount() != null) {
                    requestAmount = request.getAmount();
                }

                // Accounts are keyed by ID in a HashMap, so duplicate IDs collapse into one entry,
                // the later adjustment winning, and release order follows the map rather than the
                // request.
                if (request.getAccounts() != null && request.getAccounts().getAccount() != null) {
                    List<Account> accounts = request.getAccounts().getAccount();
                    Integer accountID = 0;
                    String accountName = "";
                    BigDecimal adjustAmount = new BigDecimal(0);
                    Map<Integer, BigDecimal> adjustAccountAmount = new HashMap<Integer, BigDecimal>();
                    for (Account account : accounts) {

                        if (account.getAccountID() != null) {
                            accountID = account.getAccountID();
                        } else {
                            accountID = 0;
                        }

                        if (account.getAccountName() != null) {
                            accountName = account.getAccountName();
                        } else {
                            accountName = "";
                        }

                        if (account.getAdjustmentAmount() != null) {
                            requestAmount = requestAmount.add(account.getAdjustmentAmount());
                            adjustAmount = account.getAdjustmentAmount();
                        } else {
                            adjustAmount = new BigDecimal(0);
                        }

                        adjustAccountAmount.put(accountID, adjustAmount);

                    }

                    for (Map.Entry<Integer, BigDecimal> entry : adjustAccountAmount.entrySet()) {
                        // Account IDs pack purse key and purse ID as purseKey * 1000 + purseID
                        // (see handleGetBalance). 5003 gives purse account 5 and purse 3 and
                        // releases against 5, while 42 gives 42 and null and releases against 42.
                        Integer purseAccountID = getPurseAccountID(entry.getKey());
                        Integer purseID = getPurseID(entry.getKey());

                        int entryKey = entry.getKey();
                        if (purseAccountID > 0) {
                            entryKey = purseAccountID;
                        } else {
                            entryKey = purseID;
                        }
                        device.releasePrintJobList(jobIDList, entryKey, paymentSource, purseAccountID, purseID);
                    }
                } else {
                    // The funds check runs only when the device reports a purse balance and is not
                    // a Model8910. The amount due for the job IDs comes from
                    // ConnectorToGTXClientBean and is compared with credit limit plus balance over
                    // all purses from getBalance; due 3.00 against 3.00 available passes, since
                    // only a strictly greater amount is refused with result 92. Any exception in
                    // the check returns result 1 without releasing anything.
                    if (device.getPurseBalance() != null && !NetZtouchDeviceType.Model8910.equals(device.getConfiguration().getDeviceType())) {
                        try {
                            ListStringData releaseJobs = new ListStringData();
                            releaseJobs.addListOfStrings(jobIDList);
                            Price amountDue = ConnectorToGTXClientBean.getInstance().getAmountForJobs(releaseJobs);
                            Price balance = Price.Zero;
                            balance = getBalance(device.getAvailableBalances());
                            log.debug("Amount Due: " + amountDue.toString() + " and the balance is " + balance.toString());
                            if (amountDue.greaterThan(balance)) {
                                message = "Insufficient funds";
                                response.setResult(92);
                                response.setScreenMessage(message);
                                log.warn(message);
                                return response;
                            }
                        } catch (Exception exPay) {
                            message = "Issue with payment";
                            response.setResult(1);
                            response.setScreenMessage(message);
                            log.warn(message);
                            return response;
                        }
                    }
                    message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " releasing print jobs: " + jobIDList.toString();
                    log.debug(message);
                    // Without accounts the whole list is released in one call with the chosen
                    // payment source.
                    device.releasePrintJobList(jobIDList, paymentSource);
                }


                if (NetZtouchDeviceType.Model7800.equals(device.getConfiguration().getDeviceType()) || NetZtouchDeviceType.Model5800.equals(device.getConfiguration().getDeviceType())) {

                    // When Pass-Through mode is ON the returned Total Print Jobs  = 0 Otherwise the Total Print Job count must be included.
                    if (device.getConfiguration().getPassthroughMode()) {
                        response.setTotalPrintJobs(0);
                    } else {
                        String passcode = null;
                        // The remaining count uses the release code from Authentication as
                        // passcode; a failure while counting is swallowed and 0 is reported.
                        if (request != null && !StrUtil.isEmpty(request.getAuthentication())) {
                            passcode = request.getAuthentication();
                        }
                        Integer printJobCount = 0;
                        try {
                            printJobCount = device.getPrintJobCount(device.getConfiguration().isListAllJobs(), passcode);
                        } catch (Exception ex) {

                        }

                        response.setTotalPrintJobs(printJobCount);
                    }
                }

                response.setResult(0);
                response.setScreenMessage("Releasing Print Jobs");
                response.setSessionID(sessionID);
                // The transaction ID in the reply is a new random UUID on every successful
                // release.
                response.setTransactionID(UUID.randomUUID().toString());
            } else {
                String message = "netZtouch terminal with address " + ipAddress + " not found";
                response.setResult(1);
                response.setScreenMessage(message);
                log.warn(message);
            }

        } catch (Throwable t) {
            String message = "An error occurred while netZtouch terminal releasing print jobs: " + t.getMessage();
            response.setResult(1);
            response.setScreenMessage(message);
            log.error(message, t);
        }

        return response;
    }


    /**
     * Times handleCancelPrintJobs and logs the elapsed milliseconds; the handler's reply is
     * returned as is.
     */
    @Override
    @WebMethod(operationName = "CancelPrintJobs", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/CancelPrintJobs")
    @WebResult(name = "CancelPrintJobsResult")
    @RequestWrapper(localName = "CancelPrintJobs", className = "com.branevia.netzcom.CancelPrintJobsRequest")
    @ResponseWrapper(localName = "CancelPrintJobsResponse", className = "com.branevia.netzcom.CancelPrintJobsResponse")
    public Response cancelPrintJobs(@WebParam(name = "request") Request request) {
        long startTime = System.currentTimeMillis();
        Response response = handleCancelPrintJobs(request);
        // Get elapsed time in milliseconds
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        log.debug("Time taken for CancelPrintJobs is: " + duration + "ms");

        return response;

    }

    /**
     * Cancels the listed job IDs on the device, then reports the remaining job count as
     * ReleasePrintJobs does. Here a failure while counting reaches the outer catch and turns the
     * reply into result 1 even though the cancellation call has already run.
     */
    private Response handleCancelPrintJobs(Request request) {

        Response response = new Response();

        try {

            log.debug("CancelPrintJobs Request:" + getRequest(request));

            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " canceling print jobs";
                log.debug(message);
                device.addActivityMessage(message);

                String sessionID = "";
                if (request.getSessionID() != null) {
                    sessionID = request.getSessionID();
                }

                // An absent job list becomes an empty list and is still passed to cancelPrintJobs.
                List<String> jobIDList = new ArrayList<String>();
                if (request.getPrintJobIDList() != null) {
                    if (request.getPrintJobIDList().getJobID() != null) {
                        jobIDList = request.getPrintJobIDList().getJobID();
                    }
                }

                device.cancelPrintJobs(jobIDList);

                if (NetZtouchDeviceType.Model7800.equals(device.getConfiguration().getDeviceType()) || NetZtouchDeviceType.Model5800.equals(device.getConfiguration().getDeviceType())) {

                    // When Pass-Through mode is ON the returned Total Print Jobs  = 0 Otherwise the Total Print Job count must be included.
                    if (device.getConfiguration().getPassthroughMode()) {
                        response.setTotalPrintJobs(0);
                    } else {
                        String passcode = null;
                        if (request != null && !StrUtil.isEmpty(request.getAuthentication())) {
                            passcode = request.getAuthentication();
                        }

                        Integer printJobCount = device.getPrintJobCount(device.getConfiguration().isListAllJobs(), passcode);

                        response.setTotalPrintJobs(printJobCount);
                    }
                }

                response.setResult(0);
                response.setScreenMessage("Canceling Print Jobs");
                response.setSessionID(sessionID);
                response.setTransactionID(UUID.randomUUID().toString());
            } else {
                String message = "netZtouch terminal with address " + ipAddress + " not found";
                response.setResult(1);
                response.setScreenMessage(message);
                log.warn(message);
            }
        } catch (Throwable t) {
            String message = "An error occurred while netZtouch terminal canceling print jobs: " + t.getMessage();
            response.setResult(1);
            response.setScreenMessage(message);
            log.error(message, t);
        }

        return response;
    }

    /**
     * Returns Version.getFullVersion() for a known terminal; otherwise, and on any error, the
     * initial value is returned and the problem logged.
     */
    @Override
    @WebMethod(operationName = "GetnetZcomVersion", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetnetZcomVersion")
    @WebResult(name = "GetnetZcomVersionResult")
    @RequestWrapper(localName = "GetnetZcomVersion", className = "com.branevia.netzcom.GetnetZcomVersionRequest")
    @ResponseWrapper(localName = "GetnetZcomVersionResponse", className = "com.branevia.netzcom.GetnetZcomVersionResponse")
    public String getnetZcomVersion(@WebParam(name = "request") Request request) {
        String response = "";

        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " getting netZcom version";
                log.debug(message);
                device.addActivityMessage(message);

                response = Version.getFullVersion();
            } else {
                log.warn("netZtouch terminal with address " + ipAddress + " not found");
            }
        } catch (Throwable t) {
            log.error("An error occurred while netZtouch terminal getting netZcom version: " + t.getMessage(), t);
        }

        return response;
    }

    /**
     * Resolves the terminal and records the call in its activity log; the ClientIDListOrError is
     * returned as constructed.
     */
    @Override
    @WebMethod(operationName = "GetClientIDsWithUpdatedPicture", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetClientIDsWithUpdatedPicture")
    @WebResult(name = "GetClientIDsWithUpdatedPictureResult")
    @RequestWrapper(localName = "GetClientIDsWithUpdatedPicture", className = "com.branevia.netzcom.GetClientIDsWithUpdatedPictureRequest")
    @ResponseWrapper(localName = "GetClientIDsWithUpdatedPictureResponse", className = "com.branevia.netzcom.GetClientIDsWithUpdatedPictureResponse")
    public ClientIDListOrError getClientIDsWithUpdatedPicture(@WebParam(name = "request") Request request, @WebParam(name = "LastUpdatedFilter") XMLGregorianCalendar lastUpdatedFilter,
                                                              @WebParam(name = "VendorID") String vendorID) {
        ClientIDListOrError response = new ClientIDListOrError();

        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " getting client identifiers with updated picture";
                log.debug(message);
                device.addActivityMessage(message);

            } else {
                log.warn("netZtouch terminal with address " + ipAddress + " not found");
            }
        } catch (Throwable t) {
            log.error("An error occurred while netZtouch terminal getting client identifiers with updated picture: " + t.getMessage(), t);
        }

        return response;
    }

    /**
     * Resolves the terminal and records the call in its activity log; the StatusResponse is
     * returned as constructed.
     */
    @Override
    @WebMethod(operationName = "PurchasePrivilege", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/PurchasePrivilege")
    @WebResult(name = "PurchasePrivilegeResult")
    @RequestWrapper(localName = "PurchasePrivilege", className = "com.branevia.netzcom.PurchasePrivilegeRequest")
    @ResponseWrapper(localName = "PurchasePrivilegeResponse", className = "com.branevia.netzcom.PurchasePrivilegeResponse")
    public StatusResponse purchasePrivilege(@WebParam(name = "request") Request request, @WebParam(name = "OperatorLogin") String operatorLogin, @WebParam(name = "OperatorPassword") String operatorPassword,
                                            @WebParam(name = "ClientAuth") ClientAuthentication clientAuth, @WebParam(name = "PrivilegeID") Integer privilegeID, @WebParam(name = "PrivilegeSlot") Integer privilegeSlot,
                                            @WebParam(name = "PaymentMethod") Short paymentMethod, @WebParam(name = "VendorID") String vendorID) {
        StatusResponse response = new StatusResponse();

        try {
            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {
                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " purchasing a privilege";
                log.debug(message);
                device.addActivityMessage(message);

            } else {
                log.warn("netZtouch terminal with address " + ipAddress + " not found");
            }
        } catch (Throwable t) {
            log.error("An error occurred while netZtouch terminal purchasing a privilege: " + t.getMessage(), t);
        }

        return response;
    }


    /**
     * Authorizes a card under the ZPay hierarchy linked to the terminal: the card number is
     * prefixed with the account ID of the device's site, group, region, customer, reseller and
     * vendor in turn (account S1 and card 1234 give S1_1234) and sent to ConnectorToGTXClientBean
     * until one returns a user. The working token is the caller's own object, so a successful
     * prefix stays on it when device.authorizeUser runs, and with no match the original card
     * number is put back first. No linked device authorizes directly; any exception, including a
     * failed device authorization, leads to one more device.authorizeUser with loginRequest, and
     * only that attempt's exception reaches the caller.
     */
    private void authorizeUserForNetZCorePay(LoginRequestToken loginRequest, NetZcomDevice device) throws NetZcomException {

        ValviZoUserToken valvizoUser = null;
        String authMessage = null;

        LoginRequestToken loginRequestTokenForNetZcorePay = loginRequest;
        String originalCardNumber = "";

        if (loginRequest != null) {
            originalCardNumber = loginRequest.getCardSwipeData();
        }

        ZPayDevice zPayDevice = null;
        try {
            // The ZPay device is looked up by the terminal configuration's key; a null result
            // means the terminal has no ZPay link.
            zPayDevice = ConnectorToGTXClientBean.getInstance().getZPayDeviceLinkNetZComDevice(device.getConfiguration().getKey());
            if (zPayDevice == null){

                device.authorizeUser(loginRequest);
            } else {


                if (valvizoUser == null) {
                    ZPaySite zPaySite = ConnectorToGTXClientBean.getInstance().getZPaySite(zPayDevice.getSiteKey());
                    if (zPaySite != null) {

                        // Each level tries its prefix on the same token, and a later level runs
                        // only while no user has been returned, so the nearest level with a match
                        // wins. If an exception strikes after a prefix was set, the token still
                        // carries that prefix when the fallback below runs.
                        String newCardNumber = zPaySite.getAccountID() + "_" + originalCardNumber;
                        loginRequestTokenForNetZcorePay.setCardSwipeData(newCardNumber);
                        valvizoUser = ConnectorToGTXClientBean.getInstance().authorizeUser(loginRequestTokenForNetZcorePay);

                    }
                }

                if (valvizoUser == null) {
                    ZPayGroup zPayGroup = ConnectorToGTXClientBean.getInstance().getZPayGroup(zPayDevice.getGroupKey());
                    if (zPayGroup != null) {
                        String newCardNumber = zPayGroup.getAccountID() + "_" + originalCardNumber;
                        loginRequestTokenForNetZcorePay.setCardSwipeData(newCardNumber);
                        valvizoUser = ConnectorToGTXClientBean.getInstance().authorizeUser(loginRequestTokenForNetZcorePay);

                    }
                }

                if (valvizoUser == null) {
                    ZPayRegion zPayRegion = ConnectorToGTXClientBean.getInstance().getZPayRegion(zPayDevice.getRegionKey());
                    if (zPayRegion != null) {
                        String newCardNumber = zPayRegion.getAccountID() + "_" + originalCardNumber;
                        loginRequestTokenForNetZcorePay.setCardSwipeData(newCardNumber);
                        valvizoUser = ConnectorToGTXClientBean.getInstance().authorizeUser(loginRequestTokenForNetZcorePay);

                    }
                }

                if (valvizoUser == null) {
                    ZPayCustomer zPayCustomer = ConnectorToGTXClientBean.getInstance().getZPayCustomer(zPayDevice.getCustomerKey());
                    if (zPayCustomer != null) {
                        String newCardNumber = zPayCustomer.getAccountID() + "_" + originalCardNumber;
                        loginRequestTokenForNetZcorePay.setCardSwipeData(newCardNumber);
                        valvizoUser = ConnectorToGTXClientBean.getInstance().authorizeUser(loginRequestTokenForNetZcorePay);

                    }
                }

                if (valvizoUser == null) {
                    ZPayReseller zPayReseller = ConnectorToGTXClientBean.getInstance().getZPayReseller(zPayDevice.getResellerKey());
                    if (zPayReseller != null) {
                        String newCardNumber = zPayReseller.getAccountID() + "_" + originalCardNumber;
                        loginRequestTokenForNetZcorePay.setCardSwipeData(newCardNumber);
                        valvizoUser = ConnectorToGTXClientBean.getInstance().authorizeUser(loginRequestTokenForNetZcorePay);

                    }
                }

                if (valvizoUser == null) {
                    ZPayVendor zPayVendor = ConnectorToGTXClientBean.getInstance().getZPayVendor(zPayDevice.getVendorKey());
                    if (zPayVendor != null) {
                        String newCardNumber = zPayVendor.getAccountID() + "_" + originalCardNumber;
                        loginRequestTokenForNetZcorePay.setCardSwipeData(newCardNumber);
                        valvizoUser = ConnectorToGTXClientBean.getInstance().authorizeUser(loginRequestTokenForNetZcorePay);

                    }
                }

                // On a hierarchy match the device is authorized with the prefixed card number;
                // otherwise with the restored original.
                if (valvizoUser != null) {

                    device.authorizeUser(loginRequestTokenForNetZcorePay);
                } else {
                    loginRequest.setCardSwipeData(originalCardNumber);
                    device.authorizeUser(loginRequest);
                }

                zPayDevice = null;
            }
        } catch (Exception Ex) {
            if (log.isDebugEnabled()) {
                log.info("Exception while getting ZPayDevice");
            }
            // The retry uses loginRequest as it stands and rethrows its exception unchanged.
            try {
                device.authorizeUser(loginRequest);
            } catch (Exception exCheckAgain) {
                throw exCheckAgain;
            }
        }


    }

    /**
     * Answers a GetBalance request in stages, returning at the first that decides it: request
     * validation (result 3), a missing PIN for card logins, the prepaid MAC path, user
     * authorization, single-purse status checks, and finally the accounts built from the device's
     * purse balances with an aggregated total, job count and fines. Like handleDeductBalance it is
     * synchronized, so the two never run at the same time on one Service instance;
     * handleAddBalance is not synchronized.
     */
    public synchronized Response handleGetBalance(Request request) {
        Response response = new Response();

        try {
            log.debug("GetBalance Request:" + getRequest(request));
            // validRequest requires an auth type and at least one identifier, so the auth-type
            // inference further down has already been satisfied when this passes.
            if (!validRequest(request)) {

                response.setAuthorized(Boolean.FALSE);
                response.setTotalPrintJobs(0);
                response.setReceipt("GetBalance receipt");
                response.setResult(3);
                response.setScreenMessage("Invalid Request");
                log.debug("Invalid Request!");
                return response;
            }

            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);

            if (device != null) {

                // Card-number logins with PINs enabled but no PIN are refused with ERR_INVALID_PIN
                // before any terminal activity is logged; other auth types continue to the
                // authorization step.
                if (request.getUserPINEnabled() && StrUtil.isEmpty(request.getUserPIN())) {
                    if (AuthType.CARD_NUMBER.equals((request.getClientAuthentication().getAuthType()))) {
                        response.setAuthorized(Boolean.FALSE);
                        response.setTotalPrintJobs(0);
                        response.setReceipt("GetBalance receipt");
                        response.setResult(Enumerations.ERR_INVALID_PIN);
                        response.setScreenMessage("Missing PIN.");
                        return response;
                    }
                }

                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " getting balance";
                log.debug(message);
                device.addActivityMessage(message);

                // macIdentifier is taken from the card number as sent, before any card regex
                // parsing: semicolons become colons and a bare 12-character value is formatted, so
                // 00;1A;2B;3C;4D;5E and 001A2B3C4D5E both become 00:1A:2B:3C:4D:5E.
                String macIdentifier = request.getClientAuthentication().getCardNumber();

                if (!StrUtil.isEmpty(macIdentifier)) {
                    macIdentifier = macIdentifier.replace(";", ":");
                    if (macIdentifier.length() == 12) {
                        macIdentifier = formatMacAddress(macIdentifier);
                    }

                    // When the terminal has a card regex, the request's card number is replaced by
                    // MagSwipeCardReader's parse of it; later steps see the parsed value while
                    // macIdentifier keeps the raw one.
                    if (!StrUtil.isEmpty(device.getConfiguration().getCardRegEx())) {

                        String origCardNumber = request.getClientAuthentication().getCardNumber();

                        String parsedCardNumber = MagSwipeCardReader.parseMagSwipeData(origCardNumber, device.getConfiguration().getCardRegEx(), 0, 0, "", 0, 0);
                        request.getClientAuthentication().setCardNumber(parsedCardNumber);
                    }
                }

                Boolean isMacAddress = false;
                if (!StrUtil.isEmpty(macIdentifier)) {
                    // A MAC identifier is exactly 17 characters with five colons, and it counts
                    // only when the request also carries its own MAC.
                    if (macIdentifier.length() == 17 && CharMatcher.is(':').countIn(macIdentifier) == 5) {
                        isMacAddress = true;
                    }
                }
                if (isMacAddress && request.getMAC() == null){
                    isMacAddress = false;
                }

                // Prepaid path: the balance comes from the NetZcom record whose MAC matches the
                // identifier. If no such record exists, the getStatus call throws and the reply
                // becomes result 1, unauthorized, with a zero balance.
                if (SystemProperties.getInstance().isNetZcorePayPrePay() && isMacAddress) {

                    BigDecimal netZcoreBalance = BigDecimal.ZERO;
                    try {

                        NetZcomDataBean netZcomDataBean = new NetZcomDataBean();
                        NetZcom netZcomDevice = netZcomDataBean.getNetZcomByMAC(macIdentifier);
                        if (netZcomDevice != null) {
                            netZcoreBalance = netZcomDevice.getBalance().toBigDecimal();
                        }

                        response.setAggregatedBalance(netZcoreBalance);
                        response.setAuthorized(Boolean.TRUE);
                        response.setTotalPrintJobs(0);
                        response.setReceipt("GetBalance receipt");

                        // DEVICE_STATUS_HOLD is returned when the record's status is positive and
                        // the request's MAC equals its own card number once formatted, that is,
                        // when a terminal asks about its own MAC.
                        if (netZcomDevice.getStatus() > 0 && request.getMAC().equalsIgnoreCase(formatMacAddress(request.getClientAuthentication().getCardNumber()))) {
                            // device is locked
                            response.setResult(Enumerations.DEVICE_STATUS_HOLD);
                            response.setScreenMessage("ReleaseStation is in use");
                        } else {

                            response.setResult(0);
                            response.setScreenMessage("GetBalance");
                        }
                    } catch (Exception excep) {
                        response.setAggregatedBalance(netZcoreBalance);
                        response.setAuthorized(Boolean.FALSE);
                        response.setTotalPrintJobs(0);
                        response.setReceipt("GetBalance receipt");
                        response.setResult(1);
                        response.setScreenMessage("GetBalance");
                    }

                    // Both outcomes of the prepaid path identify the client as NetZcorePrint and
                    // return here, before any user authorization.
                    ClientInformation clientInformation = new ClientInformation();
                    clientInformation.setClientID("NetZcorePrint");
                    response.setClientInformation(clientInformation);

                    return response;
                }

                LoginRequestToken loginRequest = null;

                if (request.getClientAuthentication() != null) {

                    ClientAuthentication clientAuthentication = request.getClientAuthentication();
                    loginRequest = new LoginRequestToken();

                    try{
                        String clientAuthStr = "AuthType: ";
                        if (clientAuthentication == null){
                            clientAuthStr = clientAuthStr + " None";
                        } else if (clientAuthentication.getAuthType() == null){
                            clientAuthStr = clientAuthStr + " None";
                        } else {
                            clientAuthStr = clientAuthStr + clientAuthentication.getAuthType().value();
                        }
                    } catch (Exception ex){}

                    if (clientAuthentication.getAuthType() == null) {

                        if (clientAuthentication.getCardNumber() != null) {
                            if (clientAuthentication.getDepartmentCode() != null) {
                                clientAuthentication.setAuthType(AuthType.CARD_NUMBER_WITH_DEPARTMENT_CODE);
                            } else {
                                clientAuthentication.setAuthType(AuthType.CARD_NUMBER);

                            }
                        } else if (clientAuthentication.getNetworkID() != null) {
                            if (clientAuthentication.getDepartmentCode() != null) {
                                clientAuthentication.setAuthType(AuthType.NETWORK_ID_WITH_DEPARTMENT_CODE);
                            } else {
                                clientAuthentication.setAuthType(AuthType.NETWORK_ID);
                            }
                        } else if (clientAuthentication.getClientID() != null) {
                            clientAuthentication.setAuthType(AuthType.CLIENT_ID);

                        }
                    }

                    AuthType authType = clientAuthentication.getAuthType();

                    String identifier = "";
                    String department = "";

                    if (authType.equals(AuthType.CARD_NUMBER)) {
                        if (clientAuthentication.getCardNumber() != null) {
                            identifier = clientAuthentication.getCardNumber();
                            if (!StrUtil.isEmpty(identifier)) {
                                identifier = identifier.replace(";", ":");
                                if (macIdentifier.length() == 12) {
                                    macIdentifier = formatMacAddress(macIdentifier);
                                }
                            }
                            // Inside the card branch the identifier is tested again as a MAC
                            // without the request-MAC condition applied earlier, so this path is
                            // reached by a MAC-shaped card number when prepay is off, or when
                            // prepay is on but the request carried no MAC.
                            if (!StrUtil.isEmpty(identifier)) {
                                if (identifier.length() == 17 && CharMatcher.is(':').countIn(identifier) == 5) {
                                    isMacAddress = true;
                                }
                                if (isMacAddress) {
                                    // check if prepay is enabled
                                    if (SystemProperties.getInstance().isNetZcorePayPrePay()) {

                                        // Prepay here returns the balance of the NetZcom record
                                        // matching the identifier under the client ID
                                        // NetZcorePrint Guest; on success neither result nor
                                        // authorization is set on the reply.
                                        try {

                                            BigDecimal netZcoreBalance = BigDecimal.ZERO;
                                            try {

                                                NetZcomDataBean netZcomDataBean = new NetZcomDataBean();
                                                NetZcom netZcomDevice = netZcomDataBean.getNetZcomByMAC(identifier);
                                                if (netZcomDevice != null) {
                                                    netZcoreBalance = netZcomDevice.getBalance().toBigDecimal();
                                                }

                                                response.setAggregatedBalance(netZcoreBalance);
                                            } catch (Exception excep) {
                                                response.setAggregatedBalance(netZcoreBalance);
                                                response.setAuthorized(Boolean.FALSE);
                                                response.setTotalPrintJobs(0);
                                                response.setReceipt("GetBalance receipt");
                                                response.setResult(1);
                                                response.setScreenMessage("GetBalance");
                                            }

                                        } catch (Exception exe) {
                                            if (log.isDebugEnabled()) {
                                                log.info("Exception get balance for prepay ValviZo Cloud: " + exe.toString());
                                            }
                                        }
                                        ClientInformation clientInformation = new ClientInformation();
                                        clientInformation.setClientID("NetZcorePrint Guest");
                                        response.setClientInformation(clientInformation);

                                        return response;
                                    } else {
                                        // Without prepay, the balance is this terminal's own
                                        // NetZcom record, valid only while its pay-station timer
                                        // runs: time left = requested time + pay-station timer -
                                        // now. Requested at 1,000,000 ms with a 60,000 ms timer
                                        // and now at 1,030,000 ms leaves 30,000 ms, enough when
                                        // the minimum timer is at most 30,000. With enough time
                                        // the balance is reported and the milliseconds left go
                                        // into TotalPrintJobs; otherwise the balance is 0.
                                        try {

                                            BigDecimal netZcoreBalance = BigDecimal.ZERO;
                                            long requestedTimeMS = 0;
                                            long currentTimeMS = 0;
                                            boolean hasEnoughTime = false;
                                            long timeleftMS = 0;
                                            try {

                                                NetZcomDataBean netZcomDataBean = new NetZcomDataBean();
                                                NetZcom netZcomDevice = netZcomDataBean.getNetZcom(device.getConfiguration().getKey());
                                                if (netZcomDevice != null) {
                                                    netZcoreBalance = netZcomDevice.getBalance().toBigDecimal();
                                                    requestedTimeMS = netZcomDevice.getRequestedTimeMS();
                                                    currentTimeMS = Calendar.getInstance().getTimeInMillis();
                                                    timeleftMS = requestedTimeMS + SystemProperties.getInstance().getNetzcorepayPaystationTimer() - currentTimeMS;
                                                    if (timeleftMS >= SystemProperties.getInstance().getNetzcorepayPaystationMinTimer()) {
                                                        hasEnoughTime = true;
                                                    }
                                                    if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                        log.info("ValviZo Cloud request:\t\t\t\n" +
                                                                "  Received:          " + requestedTimeMS + "\t\t\t\n" +
                                                                "  Current:           " + currentTimeMS + "\t\t\t\n" +
                                                                "  PayStationTimer:   " + SystemProperties.getInstance().getNetzcorepayPaystationTimer() + "\t\t\t\n" +
                                                                "  Min Tim at Elite:  " + SystemProperties.getInstance().getNetzcorepayPaystationMinTimer() + "\t\t\t\n" +
                                                                "  Different: c-r     " + (currentTimeMS - requestedTimeMS) + "\t\t\t\n" +
                                                                "  Time Left:         " + timeleftMS);
                                                    }
                                                }

                                            } catch (Exception e) {

                                            }


                                            response.setAccounts(new Accounts());
                                            List<Account> accounts = response.getAccounts().getAccount();

                                            Account account = new Account();
                                            account.setCreditLimit(BigDecimal.ZERO);
                                            account.setAccountName("netZcore Pay");
                                            account.setAccountType(0);

                                            if (hasEnoughTime) {
                                                account.setBalance(netZcoreBalance);
                                                response.setAggregatedBalance(netZcoreBalance);
                                            } else {
                                                account.setBalance(BigDecimal.ZERO);
                                                response.setAggregatedBalance(BigDecimal.ZERO);
                                            }
                                            account.setUnlimitedCredit(Boolean.FALSE);

                                            accounts.add(account);
                                            response.setAuthorized(Boolean.TRUE);
                                            response.setReceipt("Getting Balance receipt");

                                            response.setResult(0);

                                            if (hasEnoughTime) {
                                                response.setScreenMessage("Getting Balance");
                                                response.setTotalPrintJobs((int) timeleftMS);
                                            } else {

                                                // With the timer expired the zero-balance reply goes
                                                // out as it is. With some time left but below the
                                                // minimum, the reply carries a resubmit message and
                                                // 987654321 in TotalPrintJobs, and the device
                                                // balance is set to 1234567.89, a failure of that
                                                // update being ignored.
                                                if (timeleftMS < 0) {
                                                    // timer has run out; the response is returned as it is
                                                } else {
                                                    response.setScreenMessage("Please resubmit for payment; PayStation doesn't have enough time to process.");
                                                    response.setTotalPrintJobs(987654321);
                                                    try {
                                                        device.updateNetZComDeviceBalance(new Price(1234567.89));
                                                        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                                            log.info("Samsung Request: Elite doesn't have enough time to process the payment!!");
                                                        }
                                                    } catch (Exception e) {
                                                    }

                                                }
                                            }
                                        } catch (Exception exe) {
                                            if (log.isDebugEnabled()) {
                                                log.info("Exception GetBalance AVRO balance: " + exe.toString());
                                            }
                                        }
                                        return response;
                                    }

                                }
                            }

                            // The = stripping matches getLoginRequestToken; for card logins the
                            // PIN is passed as card PIN whether or not PINs are enabled.
                            if (identifier.indexOf('=') > -1) {
                                identifier = identifier.substring(0, identifier.indexOf('='));
                            }
                        }

                        loginRequest.setCardSwipe(true);
                        loginRequest.setCardSwipeData(identifier);
                        loginRequest.setCardPin(request.getUserPIN());

                    } else if (authType.equals(AuthType.CARD_NUMBER_WITH_DEPARTMENT_CODE)) {

                        if (clientAuthentication.getCardNumber() != null) {
                            identifier = clientAuthentication.getCardNumber();
                            if (identifier.indexOf('=') > -1) {
                                identifier = identifier.substring(0, identifier.indexOf('='));

                            }
                        }
                        if (clientAuthentication.getDepartmentCode() != null) {
                            department = clientAuthentication.getDepartmentCode();
                        }

                        loginRequest.setCardSwipe(true);
                        loginRequest.setCardSwipeData(identifier);

                    } else if (authType.equals(AuthType.NETWORK_ID)) {

                        if (clientAuthentication.getNetworkID() != null) {
                            identifier = clientAuthentication.getNetworkID();
                        }

                        loginRequest.setCardSwipe(false);
                        loginRequest.setUsername(clientAuthentication.getNetworkID());

                        // Network-ID logins forward a non-empty PIN as card PIN; the password is
                        // set below only when PINs are enabled.
                        if (!StrUtil.isEmpty(request.getUserPIN())) {
                            loginRequest.setCardPin(request.getUserPIN());
                        }


                    } else if (authType.equals(AuthType.NETWORK_ID_WITH_DEPARTMENT_CODE)) {

                        if (clientAuthentication.getNetworkID() != null) {
                            identifier = clientAuthentication.getNetworkID();

                        }

                        if (clientAuthentication.getDepartmentCode() != null) {
                            department = clientAuthentication.getDepartmentCode();
                        }

                        loginRequest.setCardSwipe(false);
                        loginRequest.setUsername(clientAuthentication.getNetworkID());

                    } else if (authType.equals(AuthType.CLIENT_ID)) {

                        if (clientAuthentication.getClientID() != null) {
                            identifier = clientAuthentication.getClientID();
                        }

                        loginRequest.setCardSwipe(false);
                        loginRequest.setUsername(clientAuthentication.getClientID());

                    }

                    // Unlike the other token builders, this check tolerates a missing PIN-enabled
                    // flag.
                    if (request.getUserPINEnabled() != null && request.getUserPINEnabled() && request.getUserPIN() != null) {
                        loginRequest.setPassword(request.getUserPIN());
                    }
                }


                String deviceID = "";
                if (request.getDeviceID() != null) {
                    deviceID = request.getDeviceID();
                }

                BigDecimal requestAmount = new BigDecimal(0);
                if (request.getAmount() != null) {
                    requestAmount = request.getAmount();
                }

                // handle online authorization
                try {

                    // With NetZCorePay the ZPay-hierarchy authorization runs without the PIN
                    // check; otherwise a missing PIN with PINs enabled returns ERR_INVALID_PIN for
                    // every auth type. Authorization errors end the call: messages containing
                    // Offline give ERR_CONNECTOR_OFFLINE, anything else result 15, with the
                    // exception text on screen.
                    if (SystemProperties.getInstance().isNetZCorePayEnabled()) {

                        authorizeUserForNetZCorePay(loginRequest, device);

                    } else {

                       if(request.userPINEnabled && StrUtil.isEmpty(request.userPIN)) {
                           response.setResult(Enumerations.ERR_INVALID_PIN);
                           response.setScreenMessage("No PIN Provided");
                           return response;
                       } else {
                           device.authorizeUser(loginRequest);
                       }

                     }
                } catch (Exception ex) {
                    log.warn(ex.getMessage());
                    if (ex.getMessage() != null && ex.getMessage().contains("Offline")) {
                        response.setResult(Enumerations.ERR_CONNECTOR_OFFLINE);
                    } else {
                        response.setResult(15);
                    }
                    response.setScreenMessage(ex.getMessage());

                    return response;
                }

                // Client details are copied from the device's current user token; with no token
                // the reply has no client information.
                if (device.getUserToken() != null) {
                    ClientInformation clientInformation = new ClientInformation();
                    clientInformation.setClientID(device.getUserToken().getValviZoUser().getAccountID());
                    clientInformation.setEmailAddress(device.getUserToken().getValviZoUser().getEmail());
                    clientInformation.setFirstName(device.getUserToken().getValviZoUser().getFirstName());
                    clientInformation.setLastName(device.getUserToken().getValviZoUser().getLastName());

                    response.setClientInformation(clientInformation);

                }


                List<PurseBalance> purseBalanceList = device.getAvailableBalances();

                // A lone purse is inspected first: AccountInvalid, or a custom message of exactly
                // No Account Found, ends with ERR_CLIENT_NOT_FOUND. SystemOffline ends with
                // ERR_CONNECTOR_OFFLINE and shows the status notes, else the custom message, else
                // Payment Connector is offline.
                if (purseBalanceList.size() == 1) {
                    PurseBalance purseBalance = purseBalanceList.get(0);
                    if (purseBalance != null) {
                        if (purseBalance.getExternalSystemStatus().equals(ExternalSystemStatusType.AccountInvalid)) {
                            response.setResult(Enumerations.ERR_CLIENT_NOT_FOUND);
                            response.setScreenMessage(purseBalance.getExternalSystemStatusNotes());
                            return response;
                        } else if (!StrUtil.isEmpty(purseBalance.getCustomUserMessage()) && purseBalance.getCustomUserMessage().equals("No Account Found")) {
                            response.setResult(Enumerations.ERR_CLIENT_NOT_FOUND);   // Account Invalid
                            response.setScreenMessage("Invalid Card Number or PIN");
                            return response;
                        } else if (purseBalance.getExternalSystemStatus().equals(ExternalSystemStatusType.SystemOffline)) {
                            response.setResult(Enumerations.ERR_CONNECTOR_OFFLINE);
                            if (!StrUtil.isEmpty(purseBalance.getExternalSystemStatusNotes())) {
                                // No Balance to report
                                response.setScreenMessage(purseBalance.getExternalSystemStatusNotes());
                                return response;
                            } else if (!StrUtil.isEmpty(purseBalance.getCustomUserMessage())) {
                                // No Balance to report
                                response.setScreenMessage(purseBalance.getCustomUserMessage());
                                return response;
                            }
                            // No Balance to report
                            response.setScreenMessage("Payment Connector is offline");
                            return response;
                        }
                    }
                }

                response.setAccounts(new Accounts());
                List<Account> accounts = response.getAccounts().getAccount();

                BigDecimal availableBalance = new BigDecimal(0);
                Boolean paymentConnectorOffline = false;
                String offLinePurseName = null;
                for (PurseBalance purseBalance : purseBalanceList) {

                    // Once an offline purse is seen, neither it nor any later purse is listed, and
                    // after the loop the reply becomes ERR_CONNECTOR_OFFLINE while the accounts
                    // listed before it stay in the reply.
                    if (ExternalSystemStatusType.SystemOffline.equals(purseBalance.getExternalSystemStatus())) {
                        paymentConnectorOffline = true;
                    }


                    // A purse is skipped only when the device's and the purse's pay methods are
                    // both QUOTA or ALLOWANCE and differ: a QUOTA device hides ALLOWANCE purses
                    // and shows QUOTA ones, while a device with any other method lists every
                    // purse.
                    if (!(device.getConfiguration().getPayMethod().equals(PayMethodType.QUOTA) || device.getConfiguration().getPayMethod().equals(PayMethodType.ALLOWANCE)) ||
                            !(purseBalance.getPayMethod().equals(PayMethodType.QUOTA) || purseBalance.getPayMethod().equals(PayMethodType.ALLOWANCE)) ||
                            purseBalance.getPayMethod().equals(device.getConfiguration().getPayMethod())) {

                        if (!paymentConnectorOffline) {
                            // A purse with a credit breakdown becomes one account per entry, using
                            // the entry limit as both balance and credit limit; a purse without
                            // one becomes a single account with balance plus credit in both
                            // fields. availableBalance sums the same values.
                            if (purseBalance.getCreditBreakdownList().size() > 0) {
                                for (CreditBreakdownEntry creditBreakdownEntry : purseBalance.getCreditBreakdownList()) {
                                    Account credit = new Account();
                                    credit.setCreditLimit(creditBreakdownEntry.getLimit().toBigDecimal());
                                    // Entry account IDs pack two numbers as purseKey * 1000 +
                                    // purseID: purse key 5 with purse ID 3 gives 5003, which
                                    // getPurseAccountID and getPurseID split back into 5 and 3. An
                                    // empty or non-numeric purse ID leaves just the purse key.
                                    if (StrUtil.isEmpty(creditBreakdownEntry.getPurseID())) {
                                        credit.setAccountID(purseBalance.getPurseKey());
                                    } else {
                                        try {
                                            if ((creditBreakdownEntry.getTenderName() != null) && ("Atrium".equalsIgnoreCase(creditBreakdownEntry.getTenderName()))) {
                                                credit.setAccountID(purseBalance.getPurseKey() * 1000 + Integer.parseInt(creditBreakdownEntry.getPurseID()));
                                            } else {
                                                credit.setAccountID(purseBalance.getPurseKey() * 1000 + Integer.parseInt(creditBreakdownEntry.getPurseID()));
                                            }

                                        } catch (Exception exAccPurseID) {
                                            credit.setAccountID(purseBalance.getPurseKey());
                                        }

                                    }

                                    credit.setAccountName(purseBalance.getPurseName() + ":" + creditBreakdownEntry.getTenderName());
                                    credit.setAccountType(0);

                                    credit.setBalance(creditBreakdownEntry.getLimit().toBigDecimal());
                                    credit.setUnlimitedCredit(Boolean.FALSE);
                                    accounts.add(credit);
                                    if (log.isDebugEnabled()) {
                                        log.debug("Account Balance: " + purseBalance.getPurseName() + " " + creditBreakdownEntry.getTenderName() + " $" + creditBreakdownEntry.getLimit().toBigDecimal().toString());
                                    }

                                    availableBalance = availableBalance.add(creditBreakdownEntry.getLimit().toBigDecimal());
                                }
                            } else {
                                Account account = new Account();
                                account.setCreditLimit(purseBalance.getBalancePlusCredit().toBigDecimal());
                                account.setAccountID(purseBalance.getPurseKey());
                                account.setAccountName(purseBalance.getPurseName());
                                account.setAccountType(0);
                                account.setBalance(purseBalance.getBalancePlusCredit().toBigDecimal());
                                account.setUnlimitedCredit(Boolean.FALSE);

                                availableBalance = availableBalance.add(purseBalance.getBalancePlusCredit().toBigDecimal());

                                accounts.add(account);

                                if (log.isDebugEnabled()) {
                                    log.debug("Account Balance : " + purseBalance.getPurseName() + " $ " + purseBalance.getBalancePlusCredit().toBigDecimal().toString());
                                }
                            }
                        } else {
                            offLinePurseName = purseBalance.getPurseName();
                            if (log.isDebugEnabled()) {
                                log.debug("Payment Connector is offline: " + purseBalance.getPurseName());
                            }

                        }

                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug(purseBalance.getPayMethod().getMethodDesc() + " is for GetBalance Request but the selected PayMethod is " + device.getConfiguration().getPayMethod().getMethodDesc());
                        }

                    }
                }

                // The offline result is returned before AggregatedBalance and Authorized are set,
                // so both stay unset in that reply.
                if (paymentConnectorOffline) {
                    response.setResult(Enumerations.ERR_CONNECTOR_OFFLINE);
                    response.setScreenMessage("Payment Connector is Offline");

                    return response;
                }
                response.setAggregatedBalance(availableBalance);
                response.setAuthorized(Boolean.TRUE);

                // Without a PIN, the release code from Authentication is the passcode for the
                // count; with a PIN, the PIN goes to getPrintJobCountWithReleaseCode. Model7800
                // and Model5800 report the count unless in pass-through mode, Model8910 reports it
                // directly, and other models leave TotalPrintJobs unset.
                Integer printJobCount = 0;
                if (StrUtil.isEmpty(request.getUserPIN())) {
                    String passcode = null;
                    if (request != null && !StrUtil.isEmpty(request.getAuthentication())) {
                        passcode = request.getAuthentication();
                    }
                    printJobCount = device.getPrintJobCount(device.getConfiguration().isListAllJobs(), passcode);
                } else {
                    printJobCount = device.getPrintJobCountWithReleaseCode(device.getConfiguration().isListAllJobs(), request.getUserPIN());
                }

                if (NetZtouchDeviceType.Model7800.equals(device.getConfiguration().getDeviceType()) || NetZtouchDeviceType.Model5800.equals(device.getConfiguration().getDeviceType())) {

                    // When Pass-Through mode is ON the returned Total Print Jobs  = 0 Otherwise the Total Print Job count must be included.
                    if (device.getConfiguration().getPassthroughMode()) {
                        response.setTotalPrintJobs(0);
                    } else {

                        response.setTotalPrintJobs(printJobCount);
                    }
                } else if (NetZtouchDeviceType.Model8910.equals(device.getConfiguration().getDeviceType())) {
                    response.setTotalPrintJobs(printJobCount);
                }

                // The Fines container is always set; fines on the device's user token are copied
                // field by field into it, and it stays empty otherwise.
                response.setFines(new Fines());
                if (device.getUserToken() != null && device.getUserToken().getValviZoFines() != null) {
                    ValviZoFines valviZoFines = device.getUserToken().getValviZoFines();
                    List<Fine> fines = response.getFines().getFine();

                    if (valviZoFines.getValviZoFineList() != null && valviZoFines.getValviZoFineList().size() > 0) {
                        List<ValviZoFine> valviZoFineList = valviZoFines.getValviZoFineList();
                        for (ValviZoFine valviZoFine : valviZoFineList) {
                            Fine fine = new Fine();
                            fine.setFineAmount(valviZoFine.getFineAmount());
                            fine.setFineID(valviZoFine.getFineID());
                            fine.setFineIDStr(valviZoFine.getFineIDStr());
                            fine.setFineName(valviZoFine.getFineName());
                            fine.setFineType(valviZoFine.getFineType());
                            fines.add(fine);
                        }

                    }
                }

                response.setReceipt("Getting Balance receipt");
                response.setResult(0);
                response.setScreenMessage("Getting Balance");
            } else {
                String message = "netZtouch terminal with address " + ipAddress + " not found";
                response.setResult(1);
                response.setScreenMessage(message);
                log.warn(message);
            }

        } catch (Throwable t) {
            String message = "An error occurred while netZtouch terminal getting balance: " + t.getMessage();
            response.setResult(1);
            response.setScreenMessage(message);
            log.error(message, t);
        }

        return response;
    }

    /**
     * Returns the caller's remote address from the servlet request in the JAX-WS message context,
     * or null when no context was injected. It is the address of the immediate HTTP peer, so with
     * a proxy in between the proxy's address is returned.
     */
    private String getIpAddress(WebServiceContext serviceContext) {
        String ipAddress = null;
        MessageContext context = null;
        HttpServletRequest servletRequest = null;

        if (serviceContext != null) {
            context = serviceContext.getMessageContext();
            servletRequest = (HttpServletRequest) context.get(MessageContext.SERVLET_REQUEST);
            ipAddress = servletRequest.getRemoteAddr();

        }

        return ipAddress;
    }

    /**
     * Charges an amount to a terminal user in stages, returning at the first that decides it: a
     * missing auth type (result 1), an unresolvable terminal (301), offline hand-off to
     * processOffLineTransaction, the prepaid MAC path, authorization (92 on failure), and then the
     * deduction by explicit accounts, by UNIFIED pay method across purses, or as one call. The
     * first returned purse balance can still turn the reply into client-not-found, 92 or
     * connector-offline; otherwise the accounts and aggregated balance go back with result 0, or
     * 104 when a purse reports a non-success receipt.
     */
    public synchronized Response handleDeductBalance(Request request) {

        Response response = new Response();

        try {
            log.debug("DeductBalance Request:" + getRequest(request));
            if (request != null) {
                // Unlike handleGetBalance, a request without ClientAuthentication passes this
                // check; the auth type is required only when authentication is present.
                if (request.getClientAuthentication() != null && request.getClientAuthentication().getAuthType() == null) {

                    response.setResult(1);
                    response.setScreenMessage("AuthType is not provided");
                    log.error("AuthType is not provided");
                    return response;
                }
            }

            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);
            PayReasonType payReasonType = PayReasonType.PAY_REASON_PRINT;

            NetZcomDevice device = getDevice(request, ipAddress, macAddress);
            // Result 301 with Authorized false is returned when getDevice could neither find nor
            // create the terminal.
            if (device == null) { // check if the device has not been configured
                response.setResult(301);
                response.setAuthorized(false);
                response.setScreenMessage("Device is not configured.");
                return response;
            }


            // Offline transactions go to processOffLineTransaction as new records whether or not
            // the connector check reports reachable, and the terminal is told result 0 either way;
            // the outcome is held only in the stored record.
            if (request.getOfflineMode()) { // check if it is offline

                if (log.isDebugEnabled()) {
                    log.info("Offline Transaction received from DeviceID " + request.deviceID + ", DeviceName:" + device.getConfiguration().getAccountID() + ", MacAddress: " + device.getConfiguration().getMacAddress());
                }

                Boolean connectorReachable = false;
                connectorReachable = checkPaymentConnectorStatus(request, device);


                if (connectorReachable) {
                    processOffLineTransaction(request, device, macAddress, ipAddress, 0);
                    response.setResult(0);
                    response.setScreenMessage("Deducting Offline Balance");
                    return response;
                }

                processOffLineTransaction(request, device, macAddress, ipAddress, 0);
                response.setResult(0);
                response.setScreenMessage("Deducting Offline Balance");

                if (log.isDebugEnabled()) {
                    log.info("Sending to Offline Transaction request received from " + device.getConfiguration().getAccountID());
                }

                return response;


            }

            if (device != null) {

                String message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " deducting balance";
                log.debug(message);
                device.addActivityMessage(message);

                Boolean isMacAddress = false;
                // MAC detection mirrors handleGetBalance: raw card number, semicolons to colons, a
                // 12-character value formatted, then regex parsing of the request's card number,
                // with the request-MAC condition applied afterwards.
                String macIdentifier = request.getClientAuthentication().getCardNumber();

                if (!StrUtil.isEmpty(macIdentifier)) {
                    macIdentifier = macIdentifier.replace(";", ":");
                    if (macIdentifier.length() == 12) {
                        macIdentifier = formatMacAddress(macIdentifier);
                    }

                    if (!StrUtil.isEmpty(device.getConfiguration().getCardRegEx())) {

                        String origCardNumber = request.getClientAuthentication().getCardNumber();

                        String parsedCardNumber = MagSwipeCardReader.parseMagSwipeData(origCardNumber, device.getConfiguration().getCardRegEx(), 0, 0, "", 0, 0);
                        request.getClientAuthentication().setCardNumber(parsedCardNumber);
                    }
                }

                if (!StrUtil.isEmpty(macIdentifier)) {
                    if (macIdentifier.length() == 17 && CharMatcher.is(':').countIn(macIdentifier) == 5) {
                        isMacAddress = true;
                    }
                }

                if (isMacAddress && request.getMAC() == null){
                    isMacAddress = false;
                }

                if (SystemProperties.getInstance().isNetZcorePayPrePay() && isMacAddress) {

                    //update balance
                    BigDecimal requestAmount = new BigDecimal(0);

                    try {
                        // Amounts are rounded half-up to cents, so 1.005 becomes 1.01 and 2.344
                        // becomes 2.34; this also gives them scale 2, so the BigDecimal.equals
                        // checks below match 98765.430 as well as 98765.43.
                        requestAmount = request.getAmount().setScale(2, RoundingMode.HALF_UP);

                        if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                        }


                        NetZcomDataBean netZcomDataBean = new NetZcomDataBean();
                        NetZcom netZcomDevice = netZcomDataBean.getNetZcomByMAC(macIdentifier);

                        // The refusal with result 84 happens only when the MAC identifier is this
                        // terminal's own MAC; a record for another MAC is charged even when its
                        // balance is below the amount.
                        if (netZcomDevice.getBalance().lessThan(new Price(requestAmount.toString())) && macIdentifier.equalsIgnoreCase(device.getConfiguration().getMacAddress())) {

                            // The reply echoes the requested amount as AggregatedBalance, not the
                            // record's balance.
                            response.setAggregatedBalance(requestAmount);
                            response.setAuthorized(Boolean.FALSE);
                            response.setTotalPrintJobs(0);
                            response.setReceipt("Unable to deduct fund");
                            response.setResult(84);
                            response.setScreenMessage("Insufficient Fund");
                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                log.info("ValviZo Request: Insufficient Fund; Amount requested $" + requestAmount.toString() + " to PayStation but the current balance is $" + device.getConfiguration().getBalance() +".");
                            }

                        } else {
                            // Two exact amounts change the record's status instead of deducting:
                            // 98765.43 sets DEVICE_STATUS_HOLD and -98765.43 sets 0, both with an
                            // empty Price, and neither sets AggregatedBalance. Any other amount is
                            // applied as the Price obtained by removing it from zero.
                            if (requestAmount.equals(new BigDecimal("98765.43"))) {
                                device.updateNetZComDeviceBalanceStatus(netZcomDevice.getKey(), new Price(), Enumerations.DEVICE_STATUS_HOLD);
                                if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                    log.info("ValviZo Request from " + device.getConfiguration().getDeviceID() + " to lock the payment device: " + netZcomDevice.getDeviceID());
                                }
                            } else if (requestAmount.equals(new BigDecimal("-98765.43"))) {
                                device.updateNetZComDeviceBalanceStatus(netZcomDevice.getKey(), new Price(), 0);
                                if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                    log.info("ValviZo Request from " + device.getConfiguration().getDeviceID() + " to unlock the payment device: " + netZcomDevice.getDeviceID());
                                }
                            } else {
                                response.setAggregatedBalance(requestAmount);
                                device.updateNetZComDeviceBalance(netZcomDevice.getKey(), new Price(0).remove(new Price(requestAmount.toString())));
                                if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                    log.info("ValviZo Request: Deducted amount of $" + requestAmount.toString() + " to PayStation " + device.getConfiguration().getAccountID() + ".");
                                }
                            }

                            response.setAuthorized(Boolean.TRUE);
                            response.setTotalPrintJobs(0);
                            response.setReceipt("Deduct Balance receipt");
                            response.setResult(0);
                            response.setScreenMessage("Deduct Balance");
                        }


                    } catch (Exception exAddFund) {

                        // A missing record or missing amount throws and is reported as result 84
                        // with Unable to deduct Fund.
                        response.setAggregatedBalance(requestAmount);
                        response.setAuthorized(Boolean.FALSE);
                        response.setTotalPrintJobs(0);
                        response.setReceipt("Unable to deduct fund");
                        response.setResult(84);
                        response.setScreenMessage("Unable to deduct Fund");
                    }

                    // Every outcome of the prepaid path, charged, refused or failed, returns here
                    // with client ID NetZcorePrint and no user authorization.
                    ClientInformation clientInformation = new ClientInformation();
                    clientInformation.setClientID("NetZcorePrint");
                    response.setClientInformation(clientInformation);

                    return response;
                }

                // The token is built after the card regex parsing above, so it carries the parsed
                // card number.
                LoginRequestToken loginRequest = getLoginRequestToken(request);

                // handle DeductBalanceRequest for Fines
                if (request.getFines() != null && request.getFines().getFine() != null && request.getFines().getFine().size() > 0) {
                    // Fines from the request are copied onto the login token before authorization
                    // and switch the pay reason to PAY_REASON_FINE; authorization failure gives
                    // result 92 with the exception text in both branches.
                    ValviZoFines valviZoFines = new ValviZoFines();
                    List<ValviZoFine> valviZoFineList = new ArrayList<ValviZoFine>();

                    List<com.valvizo.connector.transerver.multiplan.Fine> fineList = request.getFines().getFine();
                    for (com.valvizo.connector.transerver.multiplan.Fine fine : fineList) {
                        ValviZoFine valviZoFine = new ValviZoFine();
                        valviZoFine.setFineAmount(fine.getFineAmount());
                        valviZoFine.setFineID(fine.getFineID());
                        valviZoFine.setFineIDStr(fine.getFineIDStr());
                        valviZoFine.setFineName(fine.getFineName());
                        valviZoFine.setFineType(fine.getFineType());
                        valviZoFineList.add(valviZoFine);
                    }

                    valviZoFines.setValviZoFineList(valviZoFineList);
                    loginRequest.setValviZoFines(valviZoFines);

                    try {
                        if (SystemProperties.getInstance().isNetZCorePayEnabled()) {

                            authorizeUserForNetZCorePay(loginRequest, device);
                        } else {
                            device.authorizeUser(loginRequest);
                        }
                    } catch (Exception ex) {
                        log.warn(ex.getMessage());
                        response.setResult(92);
                        response.setScreenMessage(ex.getMessage());

                        return response;
                    }

                    payReasonType = PayReasonType.PAY_REASON_FINE;
                } else {
                    // handle online authorization
                    try {
                        if (SystemProperties.getInstance().isNetZCorePayEnabled()) {

                            authorizeUserForNetZCorePay(loginRequest, device);
                        } else {
                            device.authorizeUser(loginRequest);
                        }
                    } catch (Exception ex) {
                        log.warn(ex.getMessage());
                        response.setResult(92);
                        response.setScreenMessage(ex.getMessage());

                        return response;
                    }

                }

                String deviceID = "";
                if (request.getDeviceID() != null) {
                    deviceID = request.getDeviceID();
                }

                String transactionCode = "";
                if (request.getTransactionCode() != null) {
                    transactionCode = request.getTransactionCode();
                }

                BigDecimal requestAmount = new BigDecimal(0);
                if (request.getAmount() != null) {
                    requestAmount = request.getAmount();
                }

                Integer transactionNo = 0;
                if (request.getTransactionNo() != null) {
                    transactionNo = request.getTransactionNo();
                }

                Boolean generateTransactionID = true;
                if (request.getGenerateTransactionID() != null) {
                    generateTransactionID = request.getGenerateTransactionID();
                }

                String transactionID = UUID.randomUUID().toString();
                if (request.getTransactionID() != null) {
                    transactionID = request.getTransactionID();
                }

                Boolean offlineMode = false;
                if (request.getOfflineMode() != null) {
                    offlineMode = request.getOfflineMode();
                }

                List<Integer> taxes = new ArrayList<Integer>();
                if (request.getTaxes() != null) {
                    if (request.getTaxes().getTax() != null) {
                        taxes = request.getTaxes().getTax();
                    }
                }

                TransactionType transactionType = null;
                if (request.getTransactionType() != null) {
                    transactionType = request.getTransactionType();
                }

                String referencedTransactionID = UUID.randomUUID().toString();
                if (request.getReferencedTransactionID() != null) {
                    referencedTransactionID = request.getReferencedTransactionID();
                }

                List<PurseBalance> purseBalanceList = new ArrayList<>();

                // Each adjustment adds to requestAmount and is that account's own charge, while
                // unadjusted accounts share the new total. Amount 6.00 with A and B unadjusted and
                // C adjusted by 1.50 gives 7.50, so A and B are charged 3.75 each and C 1.50. When
                // the total is not positive, unadjusted accounts are charged 0; duplicate IDs
                // collapse into one entry but each still counts as unadjusted.
                if (request.getAccounts() != null && request.getAccounts().getAccount() != null) {
                    List<Account> accounts = request.getAccounts().getAccount();
                    Integer accountID = 0;
                    String accountName = "";
                    BigDecimal adjustAmount = new BigDecimal(0);
                    double unadjustedAccountCount = 0;
                    Map<Integer, BigDecimal> adjustAccountAmount = new HashMap<Integer, BigDecimal>();

                    for (Account account : accounts) {

                        if (account.getAccountID() != null) {
                            accountID = account.getAccountID();
                        } else {
                            accountID = 0;
                        }

                        if (account.getAccountName() != null) {
                            accountName = account.getAccountName();
                        } else {
                            accountName = "";
                        }

                        if (account.getAdjustmentAmount() != null) {
                            requestAmount = requestAmount.add(account.getAdjustmentAmount());
                            adjustAmount = account.getAdjustmentAmount();
                        } else {
                            adjustAmount = new BigDecimal(0);
                            unadjustedAccountCount += 1;
                        }

                        adjustAccountAmount.put(accountID, adjustAmount);

                    }

                    for (Map.Entry<Integer, BigDecimal> entry : adjustAccountAmount.entrySet()) {

                        String paymentSource = null;
                        if (request.getPaymentSource() != null && request.getPaymentSource().value() != null) {
                            paymentSource = request.getPaymentSource().value();
                        } else {
                            paymentSource = "Account";
                        }

                        // The charged key is the purse account ID when positive, else the purse
                        // ID, decoded as in handleReleasePrintJobs; the payment source defaults to
                        // Account here.
                        Integer purseID = getPurseID(entry.getKey());
                        Integer purseAccountID = getPurseAccountID(entry.getKey());

                        int entryKey = entry.getKey();
                        if (purseAccountID > 0) {
                            entryKey = purseAccountID;
                        } else {
                            entryKey = purseID;
                        }


                        if (entry.getValue().compareTo(BigDecimal.ZERO) == 0 && requestAmount.compareTo(BigDecimal.ZERO) == 1) {
                            // accounts without an adjustment share the request amount evenly
                            purseBalanceList.addAll(device.deductBalance(transactionNo, entryKey, requestAmount.doubleValue() / unadjustedAccountCount, false, new Timestamp(System.currentTimeMillis()), paymentSource, new ArrayList<Integer>(), payReasonType.getId(), request.getUserPIN(), purseAccountID, purseID));
                        } else {
                            purseBalanceList.addAll(device.deductBalance(transactionNo, entryKey, entry.getValue().doubleValue(), false, new Timestamp(System.currentTimeMillis()), paymentSource, new ArrayList<Integer>(), payReasonType.getId(), request.getUserPIN(), purseAccountID, purseID));
                        }
                    }
                } else {

                    String paymentSource = null;
                    List<Integer> copierPriceLines = new ArrayList<Integer>();
                    // Copier price lines switch the pay reason to PAY_REASON_COPIER and are passed
                    // with the single-call deductions, not with the per-purse-entry ones.
                    if (request.getCopierPriceLines() != null && request.getCopierPriceLines().priceLine != null) {
                        copierPriceLines = request.getCopierPriceLines().getPriceLine();
                    }

                    if (copierPriceLines.size() > 0) {
                        payReasonType = PayReasonType.PAY_REASON_COPIER;
                    }

                    if (request.getPaymentSource() != null && request.getPaymentSource().value() != null) {
                        paymentSource = request.getPaymentSource().value();
                    } else {
                        paymentSource = "Account";
                    }

                    // UNIFIED spreads the charge over purses in list order after checking the
                    // total: purses without a credit breakdown count their balance, others the sum
                    // of their entry limits, and a total below the amount returns 92 before any
                    // deduction. 5.00 due against purse P with balance 3.00 and purse Q with
                    // entries of 1.50 and 4.00 deducts 3.00, then 1.50, then the remaining 0.50.
                    if (device.getConfiguration().getPayMethod().equals(PayMethodType.UNIFIED)) {
                        BigDecimal totalAmountToDeduct = requestAmount;
                        List<PurseBalance> availableBalanceList = device.getAvailableBalances();
                        BigDecimal totalAvailable = BigDecimal.ZERO;
                        for (PurseBalance availablePurse : availableBalanceList) {
                            if (availablePurse.getCreditBreakdownList().size() == 0) {
                                totalAvailable = totalAvailable.add(availablePurse.getBalance().toBigDecimal());
                            } else {
                                for (CreditBreakdownEntry availableCredit : availablePurse.getCreditBreakdownList()) {
                                    totalAvailable = totalAvailable.add(availableCredit.getLimit().toBigDecimal());
                                }
                            }
                        }
                        if (totalAvailable.compareTo(totalAmountToDeduct) < 0) {
                            response.setScreenMessage("Insufficient Funds");
                            response.setResult(92); // Insufficient Funds
                            return response;
                        }
                        int availableBalanceIndex = 0;
                        while (totalAmountToDeduct.compareTo(BigDecimal.ZERO) == 1) {
                            List<CreditBreakdownEntry> creditBreakdownEntryList = availableBalanceList.get(availableBalanceIndex).getCreditBreakdownList();
                            int numCreditBreakDown = creditBreakdownEntryList.size();
                            if (numCreditBreakDown == 0) {
                                Price balance = availableBalanceList.get(availableBalanceIndex).getBalance();
                                // A balance strictly above the remainder covers it entirely; an
                                // equal or smaller balance is deducted in full and the rest
                                // carried to the next purse. These calls name no purse key,
                                // whereas the breakdown branch does.
                                if (balance.toBigDecimal().compareTo(totalAmountToDeduct) > 0) {
                                    purseBalanceList.addAll(device.deductBalance(transactionNo, totalAmountToDeduct.doubleValue(), false,  new Timestamp(System.currentTimeMillis()), paymentSource, copierPriceLines, payReasonType.getId(), request.getUserPIN()));
                                    totalAmountToDeduct = totalAmountToDeduct.subtract(totalAmountToDeduct);
                                } else {
                                    purseBalanceList.addAll(device.deductBalance(transactionNo, balance.toBigDecimal().doubleValue(), false,  new Timestamp(System.currentTimeMillis()), paymentSource, copierPriceLines, payReasonType.getId(), request.getUserPIN()));
                                    totalAmountToDeduct = totalAmountToDeduct.subtract(balance.toBigDecimal());
                                }
                            } else {
                                int creditIndex;
                                for (creditIndex = 0; creditIndex < numCreditBreakDown; creditIndex++) {
                                    if (totalAmountToDeduct.compareTo(BigDecimal.ZERO) > 0) {
                                        Price creditAvail = creditBreakdownEntryList.get(creditIndex).getLimit();
                                        if (creditAvail.toBigDecimal().compareTo(totalAmountToDeduct) > 0) {
                                            // Breakdown entries are charged against the purse key
                                            // with the entry's purse ID parsed as an integer; a
                                            // non-numeric purse ID throws and ends the call with
                                            // result 1.
                                            purseBalanceList.addAll(device.deductBalance(transactionNo, availableBalanceList.get(availableBalanceIndex).getPurseKey(), totalAmountToDeduct.doubleValue(), false,  new Timestamp(System.currentTimeMillis()), paymentSource, new ArrayList<Integer>(), payReasonType.getId(), request.getUserPIN(), availableBalanceList.get(availableBalanceIndex).getPurseKey(), Integer.parseInt(creditBreakdownEntryList.get(creditIndex).getPurseID())));
                                            totalAmountToDeduct = totalAmountToDeduct.subtract(totalAmountToDeduct);
                                        } else {
                                            purseBalanceList.addAll(device.deductBalance(transactionNo, availableBalanceList.get(availableBalanceIndex).getPurseKey(), creditAvail.toBigDecimal().doubleValue(), false,  new Timestamp(System.currentTimeMillis()), paymentSource, new ArrayList<Integer>(), payReasonType.getId(), request.getUserPIN(), availableBalanceList.get(availableBalanceIndex).getPurseKey(), Integer.parseInt(creditBreakdownEntryList.get(creditIndex).getPurseID())));
                                            totalAmountToDeduct = totalAmountToDeduct.subtract(creditAvail.toBigDecimal());
                                        }
                                    }
                                }
                            }
                            availableBalanceIndex++;
                        }
                    } else {
                        purseBalanceList.addAll(device.deductBalance(transactionNo, requestAmount.doubleValue(), false,  new Timestamp(System.currentTimeMillis()), paymentSource, copierPriceLines, payReasonType.getId(), request.getUserPIN()));
                    }


                }

                // Only the first returned balance is checked: AccountInvalid gives
                // ERR_CLIENT_NOT_FOUND, InsufficientFund gives 92 and SystemOffline gives
                // ERR_CONNECTOR_OFFLINE, each with that balance's status notes on screen.
                if (purseBalanceList != null && purseBalanceList.size() >= 1) {

                    if (purseBalanceList != null && purseBalanceList.get(0).getExternalSystemStatus().equals(ExternalSystemStatusType.AccountInvalid)) {
                        response.setScreenMessage(purseBalanceList.get(0).getExternalSystemStatusNotes());
                        response.setResult(Enumerations.ERR_CLIENT_NOT_FOUND); // Account Invalid
                        return response;
                    } else if (purseBalanceList != null && purseBalanceList.get(0).getExternalSystemStatus().equals(ExternalSystemStatusType.InsufficientFund)) {
                        response.setScreenMessage(purseBalanceList.get(0).getExternalSystemStatusNotes());
                        response.setResult(92); // Insufficient Funds
                        return response;
                    } else if (purseBalanceList != null && purseBalanceList.get(0).getExternalSystemStatus().equals(ExternalSystemStatusType.SystemOffline)) {
                        response.setScreenMessage(purseBalanceList.get(0).getExternalSystemStatusNotes());
                        response.setResult(Enumerations.ERR_CONNECTOR_OFFLINE);
                        return response;
                    }

                }


                response.setAccounts(new Accounts());
                List<Account> accountList = response.getAccounts().getAccount();

                BigDecimal availableBalance = new BigDecimal(0);
                // The receipt status starts as Success and is replaced by each non-success status
                // met, so the last failing purse supplies the 104 message.
                PaymentReceiptStatusType paymentSuccess = PaymentReceiptStatusType.Success;
                for (PurseBalance purseBalance : purseBalanceList) {

                    if (! purseBalance.getReceiptStatusType().equals(PaymentReceiptStatusType.Success)){
                        paymentSuccess = purseBalance.getReceiptStatusType();
                    }

                    Account account = new Account();
                    account.setCreditLimit(purseBalance.getCreditLimit().toBigDecimal());
                    account.setAccountID(purseBalance.getPurseKey());
                    account.setAccountName(purseBalance.getPurseName());
                    account.setAccountType(0);

                    account.setBalance(purseBalance.getBalance().toBigDecimal());
                    account.setUnlimitedCredit(Boolean.FALSE);
                    // The aggregated balance sums balance plus credit limit over every returned
                    // entry, so several results for the same purse are each counted.
                    availableBalance = availableBalance.add(purseBalance.getBalance().toBigDecimal().add(purseBalance.getCreditLimit().toBigDecimal()));
                    accountList.add(account);
                }

                response.setAggregatedBalance(availableBalance);
                response.setAuthorized(Boolean.TRUE);

                if (NetZtouchDeviceType.Model7800.equals(device.getConfiguration().getDeviceType()) || NetZtouchDeviceType.Model5800.equals(device.getConfiguration().getDeviceType())) {

                    // When Pass-Through mode is ON the returned Total Print Jobs  = 0 Otherwise the Total Print Job count must be included.
                    if (device.getConfiguration().getPassthroughMode()) {
                        response.setTotalPrintJobs(0);
                    } else {
                        String passcode = null;
                        if (request != null && !StrUtil.isEmpty(request.getAuthentication())) {
                            passcode = request.getAuthentication();
                        }
                        Integer printJobCount = device.getPrintJobCount(device.getConfiguration().isListAllJobs(), passcode);
                        response.setTotalPrintJobs(printJobCount);
                    }
                }


                if (paymentSuccess.equals(PaymentReceiptStatusType.Success)){
                    response.setResult(0);
                    response.setScreenMessage("Deducting Balance");
                } else {
                    response.setResult(104);
                    response.setScreenMessage(paymentSuccess.getDesc());
                }

            } else {
                String message = "netZtouch terminal with address " + ipAddress + " not found";
                response.setResult(1);
                response.setScreenMessage(message);
                log.warn(message);
            }
        } catch (Throwable t) {
            String message = "An error occurred while netZtouch terminal deducting balance: " + t.getMessage();
            response.setResult(1);
            response.setScreenMessage(message);
            log.error(message, t);
        }


        return response;
    }

    /**
     * Sums credit limit and balance over all purses: (limit 10.00, balance -2.00) and (limit 0,
     * balance 5.00) give 13.00, while a null or empty list gives Price.Zero.
     */
    private Price getBalance(List<PurseBalance> availablePurseBalances) {
        Price balance = Price.Zero;

        if (availablePurseBalances != null && availablePurseBalances.size() > 0) {
            for (PurseBalance purseBalance : availablePurseBalances) {
                balance = balance.add(purseBalance.getCreditLimit());
                balance = balance.add(purseBalance.getBalance());
            }
        }

        return balance;
    }

    /**
     * Adds funds for a terminal user. After the auth-type check it defaults the payment source to
     * CASH, handles the prepaid MAC path, hands offline requests to processOffLineTransaction with
     * a negated amount, authorizes the user on the device, and lets a terminal top up its own
     * balance when the request MAC equals the card number. Other requests call device.addBalance
     * per account or once, and the reply lists the resulting accounts with their aggregated
     * balance.
     */
    public Response handleAddBalance(Request request) {

        Response response = new Response();

        try {
            log.debug("AddBalance Request:" + getRequest(request));
            if (request != null) {
                if (request.getClientAuthentication() != null && request.getClientAuthentication().getAuthType() == null) {

                    response.setResult(1);
                    response.setScreenMessage("AuthType is not provided");
                    log.error("AuthType is not provided");
                    return response;
                }
            }

            String ipAddress = getIpAddress(serviceContext);
            String macAddress = getMacAddress(request);

            // The default is written onto the request itself, so the payment source stored on the
            // device further down becomes CASH's value when the terminal sent none.
            if (request.getPaymentSource() == null) {
                // default payment source is Cash
                request.setPaymentSource(PaymentSourceType.CASH);
            }
            NetZcomDevice device = getDevice(request, ipAddress, macAddress);
            String message = null;

            if (device != null) {
                message = "netZtouch terminal " + device.getConfiguration().getDeviceID() + " adding balance";
                if (request.clientAuthentication != null) {
                    if (request.clientAuthentication.getAuthType() == AuthType.CARD_NUMBER) {
                        message += (" for CardNumber: " + request.clientAuthentication.getCardNumber());
                    } else {
                        message += (" for user: " + request.clientAuthentication.getClientID());
                    }
                }
                log.debug(message);
                device.addActivityMessage(message);

                Boolean isMacAddress = false;
                String macIdentifier = request.getClientAuthentication().getCardNumber();

                if (!StrUtil.isEmpty(macIdentifier)) {
                    macIdentifier = macIdentifier.replace(";", ":");
                    if (macIdentifier.length() == 12) {
                        macIdentifier = formatMacAddress(macIdentifier);
                    }

                    if (!StrUtil.isEmpty(device.getConfiguration().getCardRegEx())) {

                        String origCardNumber = request.getClientAuthentication().getCardNumber();

                        String parsedCardNumber = MagSwipeCardReader.parseMagSwipeData(origCardNumber, device.getConfiguration().getCardRegEx(), 0, 0, "", 0, 0);
                        request.getClientAuthentication().setCardNumber(parsedCardNumber);
                    }
                }

                if (!StrUtil.isEmpty(macIdentifier)) {
                    if (macIdentifier.length() == 17 && CharMatcher.is(':').countIn(macIdentifier) == 5) {
                        isMacAddress = true;
                    }
                }

                // Prepaid path: the amount is credited to the NetZcom record matching the MAC
                // identifier and the client is named NetZcorePrint Guest. Unlike the get and
                // deduct handlers, this check does not require the request to carry a MAC, and a
                // missing record or amount ends as result 84.
                if (SystemProperties.getInstance().isNetZcorePayPrePay() && isMacAddress) {

                    //update balance
                    BigDecimal requestAmount = new BigDecimal(0);

                    try {
                        requestAmount = request.getAmount();
                        NetZcomDataBean netZcomDataBean = new NetZcomDataBean();
                        NetZcom netZcomDevice = netZcomDataBean.getNetZcomByMAC(macIdentifier);
                        device.updateNetZComDeviceBalance(netZcomDevice.getKey(), new Price(requestAmount.toString()));
                        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                            log.info("ValviZo Request: added amount of $" + requestAmount.toString() + " to PayStation " + device.getConfiguration().getAccountID() + ".");
                        }

                        response.setAuthorized(Boolean.TRUE);
                        response.setAuthorized(true);
                        response.setTotalPrintJobs(0);
                        response.setReceipt("Add Balance receipt");
                        response.setResult(0);
                        response.setScreenMessage("Add Balance");

                    } catch (Exception exAddFund) {

                        response.setAggregatedBalance(requestAmount);
                        response.setAuthorized(Boolean.FALSE);
                        response.setTotalPrintJobs(0);
                        response.setReceipt("Unable to add fund");
                        response.setResult(84);
                        response.setScreenMessage("Unable to Add Fund");
                    }

                    // AggregatedBalance is the requested amount on both outcomes of the prepaid
                    // path.
                    response.setAggregatedBalance(requestAmount);

                    ClientInformation clientInformation = new ClientInformation();
                    clientInformation.setClientID("NetZcorePrint Guest");
                    response.setClientInformation(clientInformation);

                    return response;
                }


                // Built inline with the same inference and = stripping as getLoginRequestToken,
                // but the PIN goes only into the password, not into the card PIN.
                LoginRequestToken loginRequest = null;

                if (request.getClientAuthentication() != null) {


                    ClientAuthentication clientAuthentication = request.getClientAuthentication();
                    loginRequest = new LoginRequestToken();

                    if (clientAuthentication.getAuthType() == null) {

                        if (clientAuthentication.getCardNumber() != null) {
                            if (clientAuthentication.getDepartmentCode() != null) {
                                clientAuthentication.setAuthType(AuthType.CARD_NUMBER_WITH_DEPARTMENT_CODE);
                            } else {
                                clientAuthentication.setAuthType(AuthType.CARD_NUMBER);
                            }
                        } else if (clientAuthentication.getNetworkID() != null) {
                            if (clientAuthentication.getDepartmentCode() != null) {
                                clientAuthentication.setAuthType(AuthType.NETWORK_ID_WITH_DEPARTMENT_CODE);
                            } else {
                                clientAuthentication.setAuthType(AuthType.NETWORK_ID);
                            }
                        } else if (clientAuthentication.getClientID() != null) {
                            clientAuthentication.setAuthType(AuthType.CLIENT_ID);
                        }
                    }

                    AuthType authType = clientAuthentication.getAuthType();
                    String identifier = "";
                    String department = "";

                    if (authType.equals(AuthType.CARD_NUMBER)) {
                        if (clientAuthentication.getCardNumber() != null) {
                            identifier = clientAuthentication.getCardNumber();
                            if (identifier.indexOf('=') > -1) {
                                identifier = identifier.substring(0, identifier.indexOf('='));
                            }
                        }

                        loginRequest.setCardSwipe(true);
                        loginRequest.setCardSwipeData(identifier);

                    } else if (authType.equals(AuthType.CARD_NUMBER_WITH_DEPARTMENT_CODE)) {

                        if (clientAuthentication.getCardNumber() != null) {
                            identifier = clientAuthentication.getCardNumber();
                            if (identifier.indexOf('=') > -1) {
                                identifier = identifier.substring(0, identifier.indexOf('='));

                            }
                        }
                        if (clientAuthentication.getDepartmentCode() != null) {
                            department = clientAuthentication.getDepartmentCode();
                        }

                        loginRequest.setCardSwipe(true);
                        loginRequest.setCardSwipeData(identifier);

                    } else if (authType.equals(AuthType.NETWORK_ID)) {

                        if (clientAuthentication.getNetworkID() != null) {
                            identifier = clientAuthentication.getNetworkID();
                        }

                        loginRequest.setCardSwipe(false);
                        loginRequest.setUsername(clientAuthentication.getNetworkID());

                    } else if (authType.equals(AuthType.NETWORK_ID_WITH_DEPARTMENT_CODE)) {

                        if (clientAuthentication.getNetworkID() != null) {
                            identifier = clientAuthentication.getNetworkID();

                        }

                        if (clientAuthentication.getDepartmentCode() != null) {
                            department = clientAuthentication.getDepartmentCode();
                        }

                        loginRequest.setCardSwipe(false);
                        loginRequest.setUsername(clientAuthentication.getNetworkID());

                    } else if (authType.equals(AuthType.CLIENT_ID)) {

                        if (clientAuthentication.getClientID() != null) {
                            identifier = clientAuthentication.getClientID();
                        }

                        loginRequest.setCardSwipe(false);
                        loginRequest.setUsername(clientAuthentication.getClientID());

                    }

                    if (request.getUserPINEnabled() && request.getUserPIN() != null) {
                        loginRequest.setPassword(request.getUserPIN());
                    }
                }
                // handle online authorization
                try {

                    // Offline top-ups are recorded with the amount negated on the request object,
                    // so 5.00 is stored as -5.00. Authorization in this handler goes straight to
                    // device.authorizeUser, with no ZPay-hierarchy variant.
                    if (request.getOfflineMode()) { // check if it is offline
                        request.setAmount(request.getAmount().multiply(new BigDecimal("-1")));
                        processOffLineTransaction(request, device, macAddress, ipAddress, 0);
                        response.setResult(0);
                        response.setScreenMessage("Adding Offline Funds");

                        if (log.isDebugEnabled()) {
                            log.info("Sending to Offline Transaction request for Adding Funds received from " + device.getConfiguration().getAccountID());
                        }

                        return response;


                    }

                    device.authorizeUser(loginRequest);


                } catch (Exception ex) {
                    // Authorization failure, or an exception while negating the amount for the
                    // offline hand-off, gives result 92 with the exception text.
                    log.warn(ex.getMessage());
                    response.setResult(92);
                    response.setScreenMessage(ex.getMessage());

                    return response;
                }

                String deviceID = "";
                if (request.getDeviceID() != null) {
                    deviceID = request.getDeviceID();
                }

                // requestAmount stays 0 when no amount is sent, and the own-balance check below is
                // skipped.
                BigDecimal requestAmount = new BigDecimal(0);
                if (request.getAmount() != null) {

                    // When the request MAC equals the card number, ignoring case, the amount goes
                    // to the terminal's own balance and the call returns. An amount of exactly
                    // -9876.54 is applied as 9876.54; this uses BigDecimal.equals without
                    // rescaling, so -9876.540 does not match.
                    if (request.getClientAuthentication() != null && request.getClientAuthentication().getCardNumber() != null && request.getMAC() != null && request.getMAC().equalsIgnoreCase(request.getClientAuthentication().getCardNumber())) {
                        requestAmount = request.getAmount();
                        if (requestAmount.equals(new BigDecimal("-9876.54"))) {
                            requestAmount = new BigDecimal("9876.54");
                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                log.info("   Received netZcorePay Cancel Request from Elite!");
                            }
                        }
                        try {
                            device.updateNetZComDeviceBalance(new Price(requestAmount.toString()));
                            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                                log.info("Samsung Request: added amount of $" + requestAmount.toString() + " to PayStation " + device.getConfiguration().getAccountID() + ".");
                            }
                        } catch (Exception exAddFund) {

                            response.setAggregatedBalance(requestAmount);
                            response.setAuthorized(Boolean.FALSE);
                            response.setTotalPrintJobs(0);
                            response.setReceipt("Unable to add fund");
                            response.setResult(84);
                            response.setScreenMessage("Unable to Add Fund");
                            return response;
                        }

                        response.setAggregatedBalance(requestAmount);

                        response.setAuthorized(Boolean.TRUE);
                        response.setTotalPrintJobs(0);
                        response.setReceipt("Add Balance receipt");
                        response.setResult(0);
                        response.setScreenMessage("Add Balance");
                        return response;
                    } else {
                        requestAmount = request.getAmount();
                    }
                }


                Integer transactionNo = 0;
                if (request.getTransactionNo() != null) {
                    transactionNo = request.getTransactionNo();
                }

                Boolean generateTransactionID = true;
                if (request.getGenerateTransactionID() != null) {
                    generateTransactionID = request.getGenerateTransactionID();
                }

                String transactionID = UUID.randomUUID().toString();
                if (request.getTransactionID() != null) {
                    transactionID = request.getTransactionID();
                }

                Boolean offlineMode = false;
                if (request.getOfflineMode() != null) {
                    offlineMode = request.getOfflineMode();
                }

                List<Integer> taxes = new ArrayList<Integer>();
                if (request.getTaxes() != null) {
                    if (request.getTaxes().getTax() != null) {
                        taxes = request.getTaxes().getTax();
                    }
                }

                TransactionType transactionType = null;
                if (request.getTransactionType() != null) {
                    transactionType = request.getTransactionType();
                }

                String referencedTransactionID = UUID.randomUUID().toString();
                if (request.getReferencedTransactionID() != null) {
                    referencedTransactionID = request.getReferencedTransactionID();
                }

                PaymentSourceType paymentSource = PaymentSourceType.UNKNOWN;
                if (request.getPaymentSource() != null) {
                    paymentSource = request.getPaymentSource();
                }
                List<PurseBalance> purseBalanceList = new ArrayList<>();

                // The device configuration's last payment source is cleared and then set from the
                // request, so it reflects the latest AddBalance to get this far;
                // handleReleasePrintJobs falls back to it when a release names no source.
                device.getConfiguration().setLastPaymentSource(null);
                if (request.getPaymentSource() != null && request.getPaymentSource().value() != null) {
                    device.getConfiguration().setLastPaymentSource(request.getPaymentSource().value());
                }

                Integer purseID = null;
                Integer purseAccountID = null;

                // Purse targeting comes from the first account only, decoded with getPurseID and
                // getPurseAccountID, so 5003 gives purse 3 of purse account 5, and is reused for
                // every addBalance call below.
                if (request.getAccounts() != null) {
                    if (request.getAccounts().account.size() > 0) {
                        if (request.getAccounts().account.get(0) != null) {
                            Integer selectedPurseAccountID = request.getAccounts().account.get(0).getAccountID();
                            purseID = getPurseID(selectedPurseAccountID);
                            purseAccountID = getPurseAccountID(selectedPurseAccountID);
                        }
                    }
                }

                if (request.getAccounts() != null && request.getAccounts().getAccount() != null) {
                    List<Account> requestAccounts = request.getAccounts().getAccount();
                    Integer accountID = 0;
                    String accountName = "";
                    BigDecimal adjustAmount = new BigDecimal(0);
                    double unadjustedAccountCount = 0;
                    Map<Integer, BigDecimal> adjustAccountAmount = new HashMap<Integer, BigDecimal>();

                    for (Account account : requestAccounts) {

                        if (account.getAccountID() != null) {
                            accountID = account.getAccountID();
                        } else {
                            accountID = 0;
                        }

                        if (account.getAccountName() != null) {
                            accountName = account.getAccountName();
                        } else {
                            accountName = "";
                        }

                        if (account.getAdjustmentAmount() != null) {
                            requestAmount = requestAmount.add(account.getAdjustmentAmount());
                            adjustAmount = account.getAdjustmentAmount();
                        } else {
                            adjustAmount = new BigDecimal(0);
                            unadjustedAccountCount += 1;
                        }

                        adjustAccountAmount.put(accountID, adjustAmount);

                    }

                    // Unadjusted accounts share requestAmount, so 10.00 over four unadjusted
                    // accounts adds 2.50 four times, each call targeting the first account's
                    // purse. Exceptions here reach the outer catch as result 1, whereas a failure
                    // of the single call below reports 84.
                    for (Map.Entry<Integer, BigDecimal> entry : adjustAccountAmount.entrySet()) {
                        if (entry.getValue().compareTo(BigDecimal.ZERO) == 0 && requestAmount.compareTo(BigDecimal.ZERO) == 1) {
                            // accounts without an adjustment share the request amount evenly
                            purseBalanceList.addAll(device.addBalance(transactionNo, requestAmount.doubleValue() / unadjustedAccountCount, device.getConfiguration().getLastPaymentSource(), purseID, purseAccountID));
                        } else {
                            purseBalanceList.addAll(device.addBalance(transactionNo, entry.getValue().doubleValue(), device.getConfiguration().getLastPaymentSource(), purseID, purseAccountID));
                        }
                    }
                } else {

                    try {
                        // A failure of the single top-up returns result 84, Unable to Add Fund,
                        // with Authorized false.
                        purseBalanceList.addAll(device.addBalance(transactionNo, requestAmount.doubleValue(), device.getConfiguration().getLastPaymentSource(), purseID, purseAccountID));
                    } catch (Exception ex) {
                        if (log.isDebugEnabled()) {
                            log.info("Exception when updating balance: " + ex.toString());
                        }
                        response.setAuthorized(Boolean.FALSE);
                        response.setResult(84);
                        response.setScreenMessage("Unable to Add Fund");
                        return response;
                    }
                }


                response.setAccounts(new Accounts());
                List<Account> responseAccounts = response.getAccounts().getAccount();
                BigDecimal availableBalance = new BigDecimal(0);
                for (PurseBalance purseBalance : purseBalanceList) {
                    Account account = new Account();
                    account.setCreditLimit(purseBalance.getCreditLimit().toBigDecimal());
                    account.setAccountID(purseBalance.getPurseKey());
                    account.setAccountName(purseBalance.getPurseName());
                    account.setAccountType(0);

                    account.setBalance(purseBalance.getBalance().toBigDecimal());
                    account.setUnlimitedCredit(Boolean.FALSE);
                    // Each account shows balance alone, while the aggregated balance adds balance
                    // plus credit per purse.
                    availableBalance = availableBalance.add(purseBalance.getBalancePlusCredit().toBigDecimal());
                    responseAccounts.add(account);
                }
                response.setAggregatedBalance(availableBalance);
                response.setAuthorized(Boolean.TRUE);

                if (NetZtouchDeviceType.Model7800.equals(device.getConfiguration().getDeviceType()) || NetZtouchDeviceType.Model5800.equals(device.getConfiguration().getDeviceType())) {

                    // When Pass-Through mode is ON the returned Total Print Jobs  = 0 Otherwise the Total Print Job count must be included.
                    if (device.getConfiguration().getPassthroughMode()) {
                        response.setTotalPrintJobs(0);
                    } else {
                        String passcode = null;
                        if (request != null && !StrUtil.isEmpty(request.getAuthentication())) {
                            passcode = request.getAuthentication();
                        }
                        Integer printJobCount = device.getPrintJobCount(device.getConfiguration().isListAllJobs(), passcode);
                        response.setTotalPrintJobs(printJobCount);
                    }
                }

                response.setReceipt("Add Balance receipt");
                response.setResult(0);
                response.setScreenMessage("Add Balance");
            } else {
                message = "netZtouch terminal with address " + ipAddress + " not found";
                response.setResult(1);
                response.setScreenMessage(message);
                log.warn(message);
            }

        } catch (Throwable t) {
            String message = "An error occurred while netZtouch terminal adding balance: " + t.getMessage();
            response.setResult(1);
            response.setScreenMessage(message);
            log.error(message, t);
        }


        return response;
    }

    /**
     * Splits off the purse key from the purseKey * 1000 + purseID packing used in
     * handleGetBalance: values above 1000 are integer-divided, so 5003 gives 5, while 42 and 1000
     * pass through unchanged.
     */
    private Integer getPurseAccountID(Integer selectedPurseAccountID) {

        if (selectedPurseAccountID > 1000) {
            return selectedPurseAccountID / 1000;
        } else {
            return selectedPurseAccountID;
        }
    }

    /**
     * Returns the remainder after dividing by 1000 for IDs above 1000, so 5003 gives 3 and 2000
     * gives 0, and null otherwise, including exactly 1000; a null ID also yields null through the
     * caught exception.
     */
    private Integer getPurseID(Integer accountID) {
        try {

            if (accountID > 1000) {
                return accountID % 1000;
            } else {
                return null;
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * A request is valid when it has ClientAuthentication with an auth type and at least one of
     * card number, client ID or network ID; a department code alone is not enough.
     */
    private boolean validRequest(Request request) {
        boolean validatedRequest = true;

        if (request == null || request.getClientAuthentication() == null || request.getClientAuthentication().getAuthType() == null||
                (request.getClientAuthentication().getCardNumber() == null && request.getClientAuthentication().getClientID() == null && request.getClientAuthentication().getNetworkID() == null )) {
            validatedRequest = false;
        }

        return validatedRequest;
    }

}
