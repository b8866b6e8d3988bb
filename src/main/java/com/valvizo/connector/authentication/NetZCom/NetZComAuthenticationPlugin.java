/*
 * Authenticates users against an external NetZCom service and turns its answer into a
 * ValviZoUserToken. Settings must be supplied first through setAuthSettingID or setNCAAuth. Each
 * login copies the URL and device code into fields and creates a NetZcomServiceClient. It then
 * sends either a fines-payment deduction, when the login request carries fines, or a zero-amount
 * balance query. The account ID, client details and returned fines in the Response are mapped onto
 * a ValviZoUser and its token. Card-swipe login picks the account ID by the configured primary and
 * secondary ID preference, while standard login uses the login name.
 */
package com.valvizo.connector.authentication.NetZCom;

import com.valvizo.connector.authentication.AuthenticationPluginBase;
import com.valvizo.connector.transerver.multiplan.AppID;
import com.valvizo.connector.transerver.multiplan.AuthType;
import com.valvizo.connector.transerver.multiplan.ClientAuthentication;
import com.valvizo.connector.transerver.multiplan.Fine;
import com.valvizo.connector.transerver.multiplan.Fines;
import com.valvizo.connector.transerver.multiplan.NetZcomServiceClient;
import com.valvizo.connector.transerver.multiplan.Request;
import com.valvizo.connector.transerver.multiplan.Response;
import com.valvizo.connector.transerver.multiplan.TransactionType;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoFine;
import com.valvizo.extended.ValviZoFines;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.types.NetZcomAccountIDType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.NetZComAuth;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetZComAuthenticationPlugin extends AuthenticationPluginBase {

    private static final Logger log = LoggerFactory.getLogger(NetZComAuthenticationPlugin.class);
    /**
     * Set at the start of each login from the request's username, or from its card swipe data when
     * the username is empty; it is used for logging and, in standardLogin, as the account ID.
     */
    private String username;
    /**
     * Copied from netZComSetting on every login before openConnection reads it.
     */
    private String url;
    private String deviceCode;

    /**
     * Null until one of the two setters runs; both login methods return null while it is still
     * null, and getExternalClassMembership dereferences it directly.
     */
    private NetZComAuth netZComSetting = null;
    /**
     * Replaced with a new client by openConnection on each login and set back to null in the
     * finally block after the token is built; the request helpers call it directly, so it must be
     * open before they run.
     */
    private NetZcomServiceClient connection = null;

    @Override
    public void setAuthSettingID(int id) throws Exception {
        // Looks the settings up by ID through the ConnectorToGTXClientBean singleton, replacing
        // any settings set earlier.
        this.netZComSetting = ConnectorToGTXClientBean.getInstance().getNetZComAuth(id);
    }

    /**
     * Injects ready-made settings without a lookup, as an alternative to setAuthSettingID.
     */
    public void setNCAAuth(NetZComAuth netZComAuth) {
        this.netZComSetting = netZComAuth;
    }

    @Override
    protected ValviZoUserToken cardSwipeLogin(LoginRequestToken loginRequestToken) throws Exception {
        if (this.netZComSetting == null) {
            log.error("No netZComSetting Settings found.");
            return null;
        }
        this.url = netZComSetting.getUrl();
        this.deviceCode = netZComSetting.getDeviceCode();
        // The resolved username only feeds the debug log below; the service calls take their
        // identifiers straight from the request.
        if (StrUtil.isEmpty(loginRequestToken.getUsername())) {
            this.username = loginRequestToken.getCardSwipeData();
        } else {
            this.username = loginRequestToken.getUsername();
        }
        log.debug("NetZCom auth - URL: " + this.url + " User: " + this.username);

        openConnection();
        Response response = null;
        // Fines to pay: notify the service of the payment
        if (loginRequestToken.getValviZoFines() != null
                && loginRequestToken.getValviZoFines().getValviZoFineList() != null
                && loginRequestToken.getValviZoFines().getValviZoFineList().size() > 0) {
            try {
                // The fines path prefers the card swipe data and falls back to the username, the
                // reverse of the order used for this.username above.
                String userNameStr = loginRequestToken.getCardSwipeData();
                if (StrUtil.isEmpty(userNameStr)) {
                    userNameStr = loginRequestToken.getUsername();
                }
                response = getResponseForNotifyFinesPaid(userNameStr,
                        loginRequestToken.getCardPIN(), true, loginRequestToken.getValviZoFines(),
                        loginRequestToken.getDepartmentCode(), this.deviceCode);
            } catch (Exception ex) {
                // Any exception from the payment call is turned into an invalid token with an
                // offline message instead of propagating.
                log.warn("Exception when authenticating: " + ex.getMessage());
                ValviZoUserToken invalidToken = new ValviZoUserToken();
                invalidToken.setValidToken(false);
                invalidToken.setMessage("Authentication Connector is Offline");
                return invalidToken;
            }
        } else {
            try {
                // The balance path passes the card swipe data as is, with no fallback to the
                // username.
                response = getBalanceResponse(loginRequestToken.getCardSwipeData(),
                        loginRequestToken.getCardPIN(), true, this.deviceCode,
                        loginRequestToken.getDepartmentCode());
            } catch (Exception ex) {
                log.warn("Exception when authenticating: " + ex.getMessage());
                ValviZoUserToken invalidToken = new ValviZoUserToken();
                invalidToken.setValidToken(false);
                invalidToken.setMessage("Authentication Connector is Offline");
                return invalidToken;
            }
        }

        // A null response gives an invalid token with a null message; an unauthorized one carries
        // the service's screen message.
        if ((response == null) || (response.getAuthorized() == false)) {
            ValviZoUserToken invalidToken = new ValviZoUserToken();
            invalidToken.setValidToken(false);
            invalidToken.setMessage(response != null ? response.getScreenMessage() : null);
            return invalidToken;
        }
        log.debug("Response from NetZComAuth Received and the Screen Message is: " + response.getScreenMessage());
        if (response != null && response.getAuthorized() == false) {
            ValviZoUserToken invalidToken = new ValviZoUserToken();
            invalidToken.setValidToken(false);
            invalidToken.setMessage(response.getScreenMessage());
            return invalidToken;
        }
        try {
            ValviZoUser user = new ValviZoUser();
            // These three calls assume the response has client information; a null there is caught
            // below and rethrown as an AppException.
            String cardNumber = response.getClientInformation().getCardNumber();
            String networkID = response.getClientInformation().getNetworkID();
            String clientID = response.getClientInformation().getClientID();

            // Chooses the account ID by the configured primary ID, falling back by secondary ID.
            // For example, with primary ClientID and secondary CardNumber, an empty client ID and
            // card number "1234" give "1234". If the card number is also empty, the network ID is
            // used even when it is empty. Any secondary setting other than CardNumber tries the
            // network ID before the card number.
            if (this.netZComSetting.getPrimaryID().equals(NetZcomAccountIDType.ClientID)) {
                if (!(StrUtil.isEmpty(clientID))) {
                    user.setAccountID(clientID);
                } else if (this.netZComSetting.getSecondaryID().equals(NetZcomAccountIDType.CardNumber)) {
                    if (!(StrUtil.isEmpty(cardNumber))) {
                        user.setAccountID(cardNumber);
                    } else {
                        user.setAccountID(networkID);
                    }
                } else {
                    if (!(StrUtil.isEmpty(networkID))) {
                        user.setAccountID(networkID);
                    } else {
                        user.setAccountID(cardNumber);
                    }
                }

            } else if (this.netZComSetting.getPrimaryID().equals(NetZcomAccountIDType.NetworkID)) {
                if (!(StrUtil.isEmpty(networkID))) {
                    user.setAccountID(networkID);
                } else if (this.netZComSetting.getSecondaryID().equals(NetZcomAccountIDType.CardNumber)) {
                    if (!(StrUtil.isEmpty(cardNumber))) {
                        user.setAccountID(cardNumber);
                    } else {
                        user.setAccountID(clientID);
                    }
                } else {
                    if (!(StrUtil.isEmpty(clientID))) {
                        user.setAccountID(clientID);
                    } else {
                        user.setAccountID(cardNumber);
                    }
                }
            } else //card number primary
            {
                // Card number primary: a ClientID secondary tries the client ID and then the
                // network ID; any other secondary tries the network ID and then the client ID.
                if (!(StrUtil.isEmpty(cardNumber))) {
                    user.setAccountID(cardNumber);
                } else if (this.netZComSetting.getSecondaryID().equals(NetZcomAccountIDType.ClientID)) {
                    if (!(StrUtil.isEmpty(clientID))) {
                        user.setAccountID(clientID);
                    } else {
                        user.setAccountID(networkID);
                    }
                } else {
                    if (!(StrUtil.isEmpty(networkID))) {
                        user.setAccountID(networkID);
                    } else {
                        user.setAccountID(clientID);
                    }
                }

            }
            user.setActive(true);
            // Stores the MD5/Base64 encoding of the request's password, not the card PIN used to
            // authenticate.
            user.setPassword(MD5Base64.encode(loginRequestToken.getPassword()));
            // Each profile field is copied only when non-null, so the user's defaults remain for
            // anything the service leaves out.
            if (response.getClientInformation() != null
                    && response.getClientInformation().getCardNumber() != null) {
                user.setCardNo(response.getClientInformation().getCardNumber());
            }
            if (response.getClientInformation() != null) {
                if (response.getClientInformation().getFirstName() != null) {
                    user.setFirstName(response.getClientInformation().getFirstName());
                }
                if (response.getClientInformation().getLastName() != null) {
                    user.setLastName(response.getClientInformation().getLastName());
                }
                if (response.getClientInformation().getEmailAddress() != null) {
                    user.setEmail(response.getClientInformation().getEmailAddress());
                }
            }
            ValviZoUserToken valviZoUserToken = new ValviZoUserToken(user);
            // Add the ValviZoFineList
            if (response != null && response.getFines() != null
                    && response.getFines() != null && response.getFines().getFine().size() > 0) {
                ValviZoFines valviZoFines = new ValviZoFines();
                List<ValviZoFine> valviZoFineList = new ArrayList<ValviZoFine>();
                List<Fine> fineList = response.getFines().getFine();
                for (Fine fine : fineList) {
                    ValviZoFine valviZoFine = new ValviZoFine();
                    valviZoFine.setFineAmount(fine.getFineAmount());
                    valviZoFine.setFineID(fine.getFineID());
                    valviZoFine.setFineIDStr(fine.getFineIDStr());
                    valviZoFine.setFineName(fine.getFineName());
                    valviZoFine.setFineType(fine.getFineType());
                    valviZoFineList.add(valviZoFine);
                }
                valviZoFines.setValviZoFineList(valviZoFineList);
                valviZoUserToken.setValviZoFines(valviZoFines);
            }
            return valviZoUserToken;
        } catch (Exception ex) {
            // Wraps any mapping failure, keeping the cause; the finally still clears the
            // connection.
            throw new AppException("External auth with NetZCom caused error: " + ex.getMessage(), ex);
        } finally {
            closeConnection();
        }
    }

    @Override
    protected ValviZoUserToken standardLogin(LoginRequestToken loginRequestToken) throws Exception {
        if (this.netZComSetting == null) {
            log.error("No netZComSetting Settings found.");
            return null;
        }
        this.url = netZComSetting.getUrl();
        this.deviceCode = netZComSetting.getDeviceCode();
        if (StrUtil.isEmpty(loginRequestToken.getUsername())) {
            this.username = loginRequestToken.getCardSwipeData();
        } else {
            this.username = loginRequestToken.getUsername();
        }
        log.debug("NetZCom auth - URL: " + this.url + " User: " + this.username);

        openConnection();
        Response response = null;
        if (loginRequestToken.getValviZoFines() != null
                && loginRequestToken.getValviZoFines().getValviZoFineList() != null
                && loginRequestToken.getValviZoFines().getValviZoFineList().size() > 0) {
            // Sends the raw username; unlike this.username, it has no fallback to the card swipe
            // data.
            response = getResponseForNotifyFinesPaid(loginRequestToken.getUsername(),
                    loginRequestToken.getPassword(), false, loginRequestToken.getValviZoFines(),
                    loginRequestToken.getDepartmentCode(), this.deviceCode);
        } else {
            response = getBalanceResponse(loginRequestToken.getUsername(),
                    loginRequestToken.getPassword(), false, this.deviceCode,
                    loginRequestToken.getDepartmentCode());
        }

        if (response == null) {
            return null;
        }
        log.debug("Response from NetZComAuth Received and the Screen Message is: " + response.getScreenMessage());
        if (response != null && response.getAuthorized() == false) {
            return null;
        }
        try {
            ValviZoUser user = new ValviZoUser();
            // The account ID is the login name resolved above, not an ID from the service
            // response.
            user.setAccountID(this.username);
            user.setActive(true);
            user.setPassword(MD5Base64.encode(loginRequestToken.getPassword()));
            if (response.getClientInformation() != null
                    && response.getClientInformation().getCardNumber() != null) {
                user.setCardNo(response.getClientInformation().getCardNumber());
            }
            if (response.getClientInformation() != null) {
                if (response.getClientInformation().getFirstName() != null) {
                    user.setFirstName(response.getClientInformation().getFirstName());
                }
                if (response.getClientInformation().getLastName() != null) {
                    user.setLastName(response.getClientInformation().getLastName());
                }
                if (response.getClientInformation().getEmailAddress() != null) {
                    user.setEmail(response.getClientInformation().getEmailAddress());
                }
            }
            ValviZoUserToken valviZoUserToken = new ValviZoUserToken(user);
            // Add the ValviZoFineList
            if (response != null && response.getFines() != null
                    && response.getFines() != null && response.getFines().getFine().size() > 0) {
                ValviZoFines valviZoFines = new ValviZoFines();
                List<ValviZoFine> valviZoFineList = new ArrayList<ValviZoFine>();
                List<Fine> fineList = response.getFines().getFine();
                for (Fine fine : fineList) {
                    ValviZoFine valviZoFine = new ValviZoFine();
                    valviZoFine.setFineAmount(fine.getFineAmount());
                    valviZoFine.setFineID(fine.getFineID());
                    valviZoFine.setFineIDStr(fine.getFineIDStr());
                    valviZoFine.setFineName(fine.getFineName());
                    valviZoFine.setFineType(fine.getFineType());
                    valviZoFineList.add(valviZoFine);
                }
                valviZoFines.setValviZoFineList(valviZoFineList);
                valviZoUserToken.setValviZoFines(valviZoFines);
            }
            return valviZoUserToken;
        } catch (Exception ex) {
            throw new AppException("External auth with NetZCom caused error: " + ex.getMessage(), ex);
        } finally {
            closeConnection();
        }
    }

    @Override
    public List<Integer> getExternalClassMembership() {
        List<Integer> classKeys = new ArrayList<Integer>();
        classKeys.add(Integer.valueOf(netZComSetting.getDefaultClassKey()));
        return classKeys;
    }

    @Override
    public boolean isAccountIDInUse(String username) throws Exception {
        // Always reports the account ID as free, for any input.
        return false;
    }

    @Override
    public ValviZoUserToken createUser(LoginRequestToken loginRequestToken) throws Exception {
        // Always throws; users cannot be created through this plugin.
        throw new AppException("Create User is unsupported by the NetZCom Authentication Plugin.");
    }

    private void openConnection() {
        // Builds a new client from the url field, so url must be set before this call.
        this.connection = new NetZcomServiceClient(this.url);
    }

    private void closeConnection() {
        this.connection = null;
    }

    /**
     * Sends a zero-amount GENERIC balance query. The id is sent as a card number when card is true
     * and as a network ID otherwise, and the PIN is enabled only when it is non-empty. A non-zero
     * result is treated as a failure and triggers one of the retries below.
     */
    public Response getBalanceResponse(String id, String pin, Boolean card, String deviceCode, String departmentCode)
            throws IOException, AppException {
        Request request = new Request();
        ClientAuthentication authentication = new ClientAuthentication();
        if (card) {
            authentication.setCardNumber(id);
            authentication.setAuthType(AuthType.CARD_NUMBER);
        } else {
            authentication.setNetworkID(id);
            authentication.setAuthType(AuthType.NETWORK_ID);
        }
        // The department code is sent only when non-empty.
        if (!StrUtil.isEmpty(departmentCode)) {
            authentication.setDepartmentCode(departmentCode);
        }
        request.setClientAuthentication(authentication);
        if (pin != null && pin.length() > 0) {
            request.setUserPINEnabled(true);
            request.setUserPIN(pin);
        } else {
            request.setUserPINEnabled(false);
        }
        request.setDeviceID(deviceCode);
        request.setApplicationID(AppID.GENERIC);
        request.setAmount(BigDecimal.ZERO);
        Response response = connection.getBalance(request);
        // This first retry applies only when, after the call, the request's authentication holds a
        // client ID. It then looks up the local user with that client ID and resends without a
        // PIN, using the stored card number.
        if (response != null && !(response.getResult().intValue() == 0)
                && request.getClientAuthentication() != null
                && request.getClientAuthentication().getClientID() != null) {
            // User is once discovered with ClientID Make the request Again with UserPIN as false
            try {
                ValviZoUser user = ConnectorToGTXClientBean.getInstance().getValviZoUserByAccountID(
                        request.getClientAuthentication().getClientID());
                // A stored card number starting with "<" is not used for the retry.
                if (user != null && user.getCardNo() != null && !user.getCardNo().startsWith("<")) {
                    request.setUserPIN(null);
                    request.setUserPINEnabled(false);
                    request.getClientAuthentication().setCardNumber(user.getCardNo());
                    response = connection.getBalance(request); 
                }
            } catch (Exception e) {
                
            }
         

        } else if (response != null && !(response.getResult().intValue() == 0)) {
            String screenMessage = response.getScreenMessage();
            authentication.setClientID(id);
            authentication.setAuthType(AuthType.CLIENT_ID);
            authentication.setCardNumber(null);
            authentication.setNetworkID(null);
            response = connection.getBalance(request);
            // If Failed with ClientID then the screen message to display is the screen message of first fail.
            if (response != null && !(response.getResult().intValue() == 0)) {
                response.setScreenMessage(screenMessage);
            }
        }
        return response;
    }

    /**
     * Reports paid fines in a single FINESPAYMENT deduction with a generated transaction ID. With
     * no fines it sends nothing and returns null, which the login methods treat as a failure.
     */
    public Response getResponseForNotifyFinesPaid(String id, String pin, Boolean card,
            ValviZoFines valviZoFines, String departmentCode, String deviceCode) throws IOException, AppException {
        Request request = new Request();
        ClientAuthentication authentication = new ClientAuthentication();
        // The card branch sets only the card number and leaves the auth type unset, while the
        // network branch sets both.
        if (card) {
            authentication.setCardNumber(id);
        } else {
            authentication.setNetworkID(id);
            authentication.setAuthType(AuthType.NETWORK_ID);
        }
        if (!StrUtil.isEmpty(departmentCode)) {
            authentication.setDepartmentCode(departmentCode);
        }
        request.setApplicationID(AppID.GENERIC);
        request.setClientAuthentication(authentication);
        // The PIN is always attached, even when empty; only the enabled flag depends on whether it
        // is empty.
        request.setUserPIN(pin);
        if (StrUtil.isEmpty(pin)) {
            request.setUserPINEnabled(false);
        } else {
            request.setUserPINEnabled(true);
        }
        Response response = null;
        // all fines go out in a single deduction call
        if (valviZoFines != null && valviZoFines.getValviZoFineList() != null
                && valviZoFines.getValviZoFineList().size() > 0) {
            // Fines are added to the list returned by getFine of this new Fines object, converted
            // field by field from the request's fines.
            request.setFines(new Fines());
            List<ValviZoFine> valviZoFineList = valviZoFines.getValviZoFineList();
            List<Fine> fines = request.getFines().getFine();
            for (ValviZoFine valviZoFine : valviZoFineList) {
                Fine fine = new Fine();
                fine.setFineAmount(valviZoFine.getFineAmount());
                fine.setFineID(valviZoFine.getFineID());
                fine.setFineIDStr(valviZoFine.getFineIDStr());
                fine.setFineName(valviZoFine.getFineName());
                fine.setFineType(valviZoFine.getFineType());
                fines.add(fine);
            }
            request.setTransactionType(TransactionType.FINESPAYMENT);
            request.setGenerateTransactionID(Boolean.TRUE);
            request.setAmount(BigDecimal.ZERO);
            // The device ID is set only here, so it goes out only when there are fines to deduct.
            request.setDeviceID(deviceCode);
            response = connection.deductBalance(request);
        }

        return response;
    }

}
