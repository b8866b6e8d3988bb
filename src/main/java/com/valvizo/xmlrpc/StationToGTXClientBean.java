/*
 * Client used by a station to call the GTX server. Each public method packs its arguments with
 * packObject into a Vector of byte arrays, in a fixed order, and hands them with a remote method
 * name to the inherited execute. It then casts the reply to the declared return type. Registration
 * is the exception: a station whose name matches the configured GTX hostname registers over
 * XML-RPC, and any other station posts to the GTX agent web service over HTTPS, retrying over
 * HTTP. One shared instance sits in a static field written by createInstance and read by
 * getInstance, so createInstance must run before getInstance returns anything but null.
 */
package com.valvizo.xmlrpc;

import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.ReleaseStatus;
import com.valvizo.extended.ServerQueue;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.XmlRpcType;
import com.valvizo.value.BulletinBoard;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PayStation;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.Purse;
import com.valvizo.value.SystemPolicy;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StationToGTXClientBean extends BaseXmlRpcClientBean {
    /**
     * Stays null until the first createInstance call. Each later call replaces it, and earlier
     * instances are neither tracked nor closed here.
     */
    private static StationToGTXClientBean instance = null;
    private static final Logger log = LoggerFactory.getLogger(StationToGTXClientBean.class);
    /**
     * Measured in milliseconds. Only getPayStationBranding passes it. XML-RPC registration passes
     * 30000, and the other calls pass no timeout at all.
     */
    private final static int LONG_TIMEOUT = 120000;//120 seconds

    /**
     * Not synchronized. If two threads call this at once, each builds its own instance and
     * whichever assignment runs last stays in the static field.
     */
    public static StationToGTXClientBean createInstance(String remoteHost) {
        instance = new StationToGTXClientBean(remoteHost);
        return instance;
    }

    public static StationToGTXClientBean getInstance() {
        return instance;
    }

    /**
     * Public, so callers can also build instances that getInstance never returns. The host and
     * XmlRpcType.StationToGTX go to the base class.
     */
    public StationToGTXClientBean(String gtxHost) {
        super(gtxHost, XmlRpcType.StationToGTX);
    }

    /**
     * Chooses one of two paths by comparing stationName with the configured GTX hostname, ignoring
     * case. For example, "GTX01" against "gtx01" takes the XML-RPC path, while "STATION7" against
     * "gtx01" takes the web service path. Both paths send the station name plus the os.name,
     * os.version and java.version system properties. A null stationName throws
     * NullPointerException at the comparison.
     */
    public Boolean registerStation(String stationName) throws IOException, XmlRpcException {
        boolean agentGTXOntheSameServer = stationName.equalsIgnoreCase(SystemProperties.getInstance().getGTXHostname());
        
                if(log.isDebugEnabled()){
            log.debug("Station Name "+stationName+" is going to register with "+SystemProperties.getInstance().getGTXHostname());
        }
        
        if (agentGTXOntheSameServer) {
            
            if(log.isDebugEnabled()){
                log.debug("Station Name "+stationName+" and GTX "+ SystemProperties.getInstance().getGTXHostname() +" are on the same server");
            }
            
            // Packed in the order station name, OS name, OS version, Java version. A later change
            // must keep this order on both paths.
            Vector<byte[]> parameters = new Vector<byte[]>();
            parameters.addElement(packObject(stationName));
            parameters.addElement(packObject(System.getProperty("os.name")));
            parameters.addElement(packObject(System.getProperty("os.version")));
            parameters.addElement(packObject(System.getProperty("java.version")));

            //registration uses a shorter timeout of 30 seconds
            return (Boolean) execute("registerStation", parameters, 30000);
        } else {//different hosts for the station and GTX
            
            if(log.isDebugEnabled()){
                log.debug("Station Name "+stationName+" and GTX "+ SystemProperties.getInstance().getGTXHostname() +" are on different servers");
            }
            
            // The web service path never throws: every failure becomes a false result. The XML-RPC
            // branch above lets IOException and XmlRpcException propagate instead.
            return registerStation(stationName, System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("java.version"));
        }
    }

    /**
     * Registers the station through the GTX agent web service, trying HTTPS first and falling back to HTTP.
     */
    private Boolean registerStation(String stationName, String osName, String osVersion, String javaVersion) {

        String registerStationPath = "/gtx/agent/service/registerstation";
        String urlStr = "https://" +  SystemProperties.getInstance().getGTXHostname() + ":7770" + registerStationPath;
        try {
            Client client = Client.create();
            WebResource webResource = client.resource(urlStr);
            FormDataMultiPart multiPart = new FormDataMultiPart();
            Form form = new Form();
            // This single field is the whole multipart body. The station details travel as HTTP
            // headers on the request instead.
            multiPart.field("reason", "Remote PayStation");
            ClientResponse response = null;
            
         // Install the all-trusting trust manager for this client only
                    TrustManager[] trustAllCerts = new TrustManager[] {
                        new X509TrustManager() {
                            public X509Certificate[] getAcceptedIssuers() {
                                return null;
                            }
                            public void checkClientTrusted(
                                X509Certificate[] certs, String authType) {
                            }
                            public void checkServerTrusted(
                                X509Certificate[] certs, String authType) {
                            }
                        }
                    };

                    try {
                        SSLContext sc = SSLContext.getInstance("SSL");
                        sc.init(null, trustAllCerts, new SecureRandom());
                        client.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES, new HTTPSProperties(null, sc));
                    } catch (Exception e) {
                    }
            
            // Any exception from the HTTPS post, such as a refused connection or a failed
            // handshake, leads to exactly one retry below.
            try {
                response = webResource.header("Content-Type", MediaType.MULTIPART_FORM_DATA).header("stationName", stationName).
                        header("osName", osName).header("osVersion", osVersion).header("javaVersion", javaVersion).
                        accept(MediaType.APPLICATION_JSON).post(ClientResponse.class, multiPart);
            } catch (Exception exClient) {
                // The retry reuses the same client, headers and multipart body against port 7777
                // over plain HTTP. If this post also throws, the outer catch turns that into
                // false.
                urlStr = "http://" +  SystemProperties.getInstance().getGTXHostname() + ":7777" + registerStationPath;
                webResource = client.resource(urlStr);
                response = webResource.header("Content-Type", MediaType.MULTIPART_FORM_DATA).header("stationName", stationName).
                        header("osName", osName).header("osVersion", osVersion).header("javaVersion", javaVersion).
                        accept(MediaType.APPLICATION_JSON).post(ClientResponse.class, multiPart);
            }
            if (response == null)
                return false;
            if (response.getStatus() == Response.Status.OK.getStatusCode())
                return true;
            return true;
        } catch (Exception ex) {
            // Reached for failures in client creation, in the HTTP retry and in reading the
            // response alike. None of them are logged.
            return false;
        }
    }

    /**
     * A null reply is returned unchanged. An invalid token is also returned before anything is
     * touched. Only a valid token gets the department code from the login request copied onto its
     * user, so callers see the request's department code rather than any value the server sent.
     */
    public ValviZoUserToken authorizeUser(LoginRequestToken loginRequestToken) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.addElement(packObject(loginRequestToken));

        // Uses the default execute overload with no explicit timeout.
        ValviZoUserToken valviZoUserToken = (ValviZoUserToken) execute("authorizeUser", parameters);
        if (valviZoUserToken != null) {
            if (valviZoUserToken.isValidToken() == false)
                return valviZoUserToken;

            //add department code to the ValviZoUser object
            valviZoUserToken.getValviZoUser().setDepartmentCode(loginRequestToken.getDepartmentCode());
        }
        return valviZoUserToken;
    }

    /**
     * @return stored value transaction number, or -1 if the call failed
     */
    public int creditPurseBalance(PaymentToken paymentToken, Price amount) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(paymentToken));
        parameters.add(packObject(amount));

        // Starting at -1 means any failure below leaves the documented sentinel in place.
        int transNo = -1;
        try{
            // A null reply throws NullPointerException when unboxed to int, and that is caught as
            // well. Failures from execute, including IOException and XmlRpcException, end up here
            // too, so callers see -1 rather than an exception.
            transNo = (Integer) execute("creditPurseBalance", parameters);
        }catch(Exception e){
            //failures are reported as -1
        }
        return transNo;
    }

    /**
     * Sends the device key as a second parameter. Unlike authorizeUser, the token comes back
     * exactly as received, with no department code added.
     */
    public ValviZoUserToken authorizeLogin(LoginRequestToken loginRequestToken, int deviceKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.addElement(packObject(loginRequestToken));
        parameters.addElement(packObject(deviceKey));

        return (ValviZoUserToken) execute("authorizeLogin", parameters);
    }

    public ValviZoUser getUserByAccountID(String accountID) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.addElement(packObject(accountID));

        return (ValviZoUser) execute("getUserByAccountID", parameters);
    }

    public PayStation getPayStationByName(String name) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.addElement(packObject(name));
        
        return (PayStation) execute("getPayStationByName", parameters);
    }

    public PayStationBranding getPayStationBranding(int paystationBrandingKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.addElement(packObject(paystationBrandingKey));
        
        // Passes the 120 second LONG_TIMEOUT, the only call in this class that does.
        return (PayStationBranding) execute("getPayStationBranding", parameters, LONG_TIMEOUT);
    }

    public Integer updateMobileUserLinkForValviZoUser(int linkKey, ValviZoUser valvizoUser) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(linkKey));
        parameters.add(packObject(valvizoUser));

        // Sends the whole user object with the link key. The sibling method below sends only an
        // account ID string in its place.
        return (Integer) execute("updateMobileUserLinkForValviZoUser", parameters);
    }

    public Integer updateMobileUserLinkForAccountID(int linkKey, String accountID) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(linkKey));
        parameters.add(packObject(accountID));

        return (Integer) execute("updateMobileUserLinkForAccountID", parameters);
    }

    public List<PrintQueue> getAttachedPrintQueues(int payStationKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.addElement(packObject(payStationKey));

        // The raw List cast is unchecked. Element types are not verified here, so a reply holding
        // other types only fails with ClassCastException when an element is read as PrintQueue.
        // The same holds for every raw List return in this class.
        return (List) execute("getAttachedPrintQueues", parameters);
    }

    public Timestamp getPayStationBrandingUpdateDate(int paystationBrandingKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.addElement(packObject(paystationBrandingKey));

        // Takes the same branding key as getPayStationBranding but uses the default timeout, not
        // LONG_TIMEOUT.
        return (Timestamp) execute("getPayStationBrandingUpdateDate", parameters);
    }

    public MobileUserLink getOrCreateMobileUserLink(String mobileUsername) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(mobileUsername));

        return (MobileUserLink) execute("getOrCreateMobileUserLink", parameters);
    }

    public Integer updatePrintJobMobileUserLink(MobileUserLink mobileUserLink, ValviZoUser valvizoUser) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(mobileUserLink));
        parameters.add(packObject(valvizoUser));

        // Packs the link object itself rather than its key, followed by the user.
        return (Integer) execute("updatePrintJobMobileUserLink", parameters);
    }

    public List<PrintJobExtended> getPrintJobsForNameSelection(int paystationKey, NameSelection nameSelection) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(paystationKey));
        parameters.add(packObject(nameSelection));

        return (List) execute("getPrintJobsForNameSelection", parameters);
    }

    public List<PrintJobExtended> getPrintJobsForNameSelection(int paystationKey, NameSelection nameSelection, Calendar submittedSince) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(paystationKey));
        parameters.add(packObject(nameSelection));
        parameters.add(packObject(submittedSince));

        // Uses the same remote method name as the two-argument overload, with submittedSince
        // packed as a third parameter after the name selection.
        return (List) execute("getPrintJobsForNameSelection", parameters);
    }

    public void dequeueAndArchiveJobs(DequeueJobsContext dequeueJobs, int pointOfSaleAccountKey, int dequeuedAccountKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(dequeueJobs));
        parameters.add(packObject(pointOfSaleAccountKey));
        parameters.add(packObject(dequeuedAccountKey));

        // The reply from execute is discarded, so callers learn of failure only through thrown
        // exceptions.
        execute("dequeueAndArchiveJobs", parameters);
    }

    public PurseBalance refreshPurseBalance(PaymentToken paymentToken, PurseBalance purseBalance) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(paymentToken));
        parameters.add(packObject(purseBalance));

        return (PurseBalance) execute("refreshPurseBalance", parameters);
    }

    public List<NameSelection> getPrintJobUserNameSelectionList(int payStationKey, boolean requireClaimed, boolean longPollAllowed) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(payStationKey));
        parameters.add(packObject(requireClaimed));
        parameters.add(packObject(longPollAllowed));

        // This call and getPrintJobMachineNameSelectionList pack the same three values in the same
        // order. They differ only in the remote method name.
        return (List) execute("getPrintJobUserNameSelectionList", parameters);
    }

    public List<NameSelection> getPrintJobMachineNameSelectionList(int payStationKey, boolean requireClaimed, boolean longPollAllowed) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(payStationKey));
        parameters.add(packObject(requireClaimed));
        parameters.add(packObject(longPollAllowed));

        return (List) execute("getPrintJobMachineNameSelectionList", parameters);
    }

    public List<PrintJobExtended> getPrintJobsByIDForUser(ListStringData printJobIDs, Integer userKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(printJobIDs));
        parameters.add(packObject(userKey));

        // userKey is an Integer object, so whatever packObject does with it is applied even when
        // it is null.
        return (List) execute("getPrintJobsByIDForUser", parameters);
    }

    public List<Purse> getPayPointUserlessPurses(int payPointKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(payPointKey));
        return (List) execute("getPayPointUserlessPurses", parameters);
    }

    public Boolean isUserPursesAvailableAtPayPoint(int payPointKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(payPointKey));
        return (Boolean) execute("isUserPursesAvailableAtPayPoint", parameters);
    }

    public PayPoint getPayPointByKey(int payPointKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(payPointKey));
        return (PayPoint) execute("getPayPointByKey", parameters);
    }

    public SystemPolicy getSystemPolicy() throws IOException, XmlRpcException {
        // Uses the execute overload that takes only a method name, so no parameter vector is
        // built.
        return (SystemPolicy) execute("getSystemPolicy");
    }

    public void resetDemoMode() throws IOException, XmlRpcException {
        // Also sends no parameters, and any reply is ignored.
        execute("resetDemoMode");
    }

    public BulletinBoard getRandomCurrentBulletinBoard(int payPointKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(payPointKey));
        return (BulletinBoard) execute("getRandomCurrentBulletinBoard", parameters);
    }

    public PaymentReceipt chargeAndReleaseJobs(PaymentToken paymentToken,
            ListStringData printJobIDs, PrintQueue redirectedQueue) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(paymentToken));
        parameters.add(packObject(printJobIDs));
        parameters.add(packObject(redirectedQueue));

        // redirectedQueue is packed as the third parameter alongside the payment token and job
        // IDs.
        return (PaymentReceipt) execute("chargeAndReleaseJobs", parameters);
    }

    /**
     * Accepts a list of any PrintJob subtype and packs it whole. The release flag travels as the
     * third parameter, after the target queue.
     */
    public ReleaseStatus releaseOrRedirectJobs(List<? extends PrintJob> releasejobs,
            ServerQueue serverQueue, boolean release, Integer userKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(releasejobs));
        parameters.add(packObject(serverQueue));
        parameters.add(packObject(release));
        parameters.add(packObject(userKey));

        return (ReleaseStatus) execute("releaseOrRedirectJobs", parameters);
    }

    public ReleaseStatus releaseJobs(int paystationKey, List<PrintJobExtended> releasejobs, Integer userKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(paystationKey));
        parameters.add(packObject(releasejobs));
        parameters.add(packObject(userKey));

        // The paystation key comes first here. releaseOrRedirectJobs and redirectJobs put the job
        // list first.
        return (ReleaseStatus) execute("releaseJobs", parameters);
    }

    public int discardJobs(List<PrintJobExtended> discardJobs) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(discardJobs));

        // The Integer reply is unboxed to int, so a null reply throws NullPointerException here
        // instead of returning.
        return (Integer) execute("discardJobs", parameters);
    }

    public Purse getPurse(int purseKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(purseKey));

        return (Purse) execute("getPurse", parameters);
    }

    public List<PayPointPurse> getPayPointPurses(int payPointKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(payPointKey));

        return (List) execute("getPayPointPurses", parameters);
    }

    public boolean hasACLPermission(ValviZoUserToken userToken, int payStationKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(userToken));
        parameters.add(packObject(payStationKey));

        // Unboxed to a primitive boolean, so a null reply throws NullPointerException rather than
        // meaning false.
        return (Boolean) execute("hasACLPermission", parameters);
    }

    public String[] getCardReaderPaymentOverrides(int paystationKey, int cardReaderPurseKey, int paypointKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(paystationKey));
        parameters.add(packObject(cardReaderPurseKey));
        parameters.add(packObject(paypointKey));
        // Array casts are checked at runtime: a reply that is not a String array throws
        // ClassCastException right here.
        return (String[]) execute("getCardReaderPaymentOverrides", parameters);
    }

    public List<PrintQueue> getAttachedColourPrintQueueList(int paystationKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(paystationKey));
        // The generic cast is still unchecked at runtime, the same as the raw List casts
        // elsewhere.
        return (List<PrintQueue>) execute("getAttachedColourPrintQueueList", parameters);
    }

    /**
     * userKey is a primitive int here. releaseJobs and releaseOrRedirectJobs take a nullable
     * Integer instead.
     */
    public ReleaseStatus redirectJobs(List<PrintJobExtended> printJobList, PrintQueue printQueue, int userKey) throws IOException, XmlRpcException {
        Vector<byte[]> parameters = new Vector<byte[]>();
        parameters.add(packObject(printJobList));
        parameters.add(packObject(printQueue));
        parameters.add(packObject(userKey));

        return (ReleaseStatus) execute("redirectJobs", parameters);
    }
}
