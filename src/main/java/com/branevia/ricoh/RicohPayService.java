/*
 * Exposes a JAX-RS resource at /joblog that takes job reports posted by a device as plain text,
 * multipart form data or JSON. Each body is turned into a JSONObject by ZPayHelper and passed to
 * handleRequest. handleRequest maps the JSON onto a NetZPayRequest through parseRicohJSONObject,
 * checks the vendor credentials, asks ZPayAuthenticator to validate or create the device, and for
 * a "jobLog" command persists a ZPayActivity. When the vendor check fails, it falls back to the
 * first PayStation record and, if coin-op mode is on there, debits the request's total amount
 * through the shared ZPayCoinOp. Every Response built here uses HTTP 200, and success or failure
 * is carried only in the JSON "success" and "msg" fields.
 */
package com.branevia.ricoh;

import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.ZPayActivityDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PayStation;
import com.valvizo.value.ZPayActivity;
import com.valvizo.value.ZPayDevice;
import com.branevia.netzcorepay.NetZPayRequest;
import com.branevia.netzcorepay.ZPayAuthenticator;
import com.branevia.netzcorepay.ZPayCoinOp;
import com.branevia.netzcorepay.ZPayHelper;
import com.branevia.netzcorepay.ZPayPayment;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class-level path is the only one, so all four handlers share /joblog, and JAX-RS picks one
 * by HTTP method and by the request's Content-Type.
 */
@Path("/joblog")
public class RicohPayService {
    private static final Logger log = LoggerFactory.getLogger( RicohPayService.class );

    /**
     * Shared by every request served by this instance and used only in the coin-op branch of
     * handleRequest.
     */
    private ZPayCoinOp zPayCoinOp = new ZPayCoinOp();
    private ZPayPayment zPayPayment = new ZPayPayment();


    /**
     * This method handles GET requests.  It lets a browser check that the
     * service is running.
     */
    @GET
    @Produces( "text/html" )
    public String responseHTML()
    {
        // Written only when debug logging is enabled for this class.
        if ( log.isDebugEnabled() ) {
            log.info("RicohPayService: Someone is checking if the AVRO services for Ricoh payment is active");
        }

        // The page is fixed text that never reads request data, so a 200 with this body only shows
        // that the resource is deployed and reachable.
        return "<html> "
                + "<title>ValviZo Cloud</title>"
                + "<body><h2>"
                + "It is ValviZo Cloud. For more information, please contact <a href=\"http://vendor.example\"> Northwind Office"
                + "</body></h2></html> "
                ;
    }


    /**
     * This method handles POSTS for mime type "text/plain".
     *
     * @param inputData accepts the data posted through a client
     */
    @POST
    @Produces( MediaType.APPLICATION_JSON )
    @Consumes( MediaType.TEXT_PLAIN )
    public Response handleTextRequest(String inputData)
    {

        // A null result means the text could not be turned into JSON, and it is answered here
        // rather than passed on.
        JSONObject jsonRequest = ZPayHelper.parseStringRequestToJSONObject(inputData);

        if (jsonRequest == null)
        {
            if ( log.isDebugEnabled() ) {
                log.info("Unable to convert Plain-Text request received from Ricoh Device or Service");
            }

            // The failure still goes out as HTTP 200, so the client must read the "success" flag
            // to detect it.
            JSONObject jsonResponse = new JSONObject();
            jsonResponse.element("success", false);
            jsonResponse.element("msg", "Error handling Plain-Text request");

            return( Response
                    .status( 200 )
                    .entity( jsonResponse.toString() )
                    .build() );
        }

        // jsonRequest is non-null here, so handleRequest's own null check is not reached from this
        // path.
        return handleRequest(jsonRequest);
    }


    /**
     *
     * This method handles POSTS for mime type "multipart/form-data".
     *
     * @param inputData accepts the data posted through a client
     */
    @POST
    @Produces( MediaType.APPLICATION_JSON )
    @Consumes( MediaType.MULTIPART_FORM_DATA )
    public Response handleFormRequest(InputStream inputData)
    {
        // The try covers both parsing and handleRequest, so an exception from either one ends in
        // the catch below.
        try
        {
            JSONObject jsonRequest = ZPayHelper.parseFormDataRequestToJSONObject(inputData);
            if (jsonRequest == null)
            {
                if ( log.isDebugEnabled() ) {
                    log.info("Unable to convert mForm request received from Ricoh Device or Service");
                }

                JSONObject jsonResponse = new JSONObject();
                jsonResponse.element("success", false);
                jsonResponse.element("msg", "Error handling mForm request");

                return( Response
                        .status( 200 )
                        .entity( jsonResponse.toString() )
                        .build() );
            }

            return handleRequest(jsonRequest);

        } catch (Exception exmForm)
        {
            if ( log.isDebugEnabled() ) {
                log.info("Unable to handle mForm request received from Ricoh Device or Service: " + exmForm.toString());
            }
            // Returning null instead of a Response makes JAX-RS send an empty 204 No Content, with
            // no JSON body for the client to read.
            return null;
        }
    }


    /**
     * This method handles POSTS for mime type "application/json".
     *
     * @param inputData accepts the data posted through a client
     */
    @POST
    @Produces( MediaType.APPLICATION_JSON )
    @Consumes( MediaType.APPLICATION_JSON )
    public Response handleJSONRequest(InputStream inputData)
    {

        // The same try scope as the form handler: parse failures and exceptions from handleRequest
        // both land in the catch.
        try
        {
            JSONObject jsonRequest = ZPayHelper.parseJSONRequestToJSONObject(inputData);

            if (jsonRequest == null)
            {
                if ( log.isDebugEnabled() ) {
                    log.info("Unable to convert Application-JSON request received from Ricoh Device or Service");
                }

                JSONObject jsonResponse = new JSONObject();
                jsonResponse.element("success", false);
                // The message is worded more generally than the text and form handlers' messages,
                // but the shape of the reply is the same.
                jsonResponse.element("msg", "Error handling request");

                return( Response
                        .status( 200 )
                        .entity( jsonResponse.toString() )
                        .build() );
            }

            return handleRequest(jsonRequest);

        } catch (Exception exmJson)
        {
            if ( log.isDebugEnabled() ) {
                log.info("Unable to handle json request received from Ricoh Device or Service: " + exmJson.toString());
            }
            // As in the form handler, a null return becomes an empty 204 reply instead of a JSON
            // error.
            return null;
        }
    }


    /**
     * This method handles all request sent from the Ricoh Device after ensuring that the data has been converted into
     * a JSONObject.  It will also:
     *      o   set the data into the Request object
     *      o   validate or create a device in the Pay System using the informaton supplied in the Request
     *      o   log "jobLog" commands as a ZPayActivity
     *
     * @param jsonRequest accepts the JSONObject built from the http post data
     * @return Http Response object to be returned to the http client
     */
    public Response handleRequest(JSONObject jsonRequest)
    {
        // One response object collects the result for every branch, except the coin-op branch,
        // which replaces it outright.
        JSONObject jsonResponse = new JSONObject();
        if (jsonRequest == null)
        {
            // problem converting the data - just return false
            jsonResponse.element("success", false);
            jsonResponse.element("msg", "Error handling request");

            if ( log.isDebugEnabled() ) {
                log.error("Error producing JSONObject from Ricoh Request");
            }

            return( Response
                    .status( 200 )
                    .entity( jsonResponse.toString() )
                    .build() );
        }


        // A null result means an exception was thrown while mapping fields, for example a
        // non-numeric string for "copies". Absent keys alone do not cause it.
        NetZPayRequest netZPayRequest = parseRicohJSONObject(jsonRequest);

        if (netZPayRequest == null)
        {
            // problem with the data - just return false - use JSON object
            jsonResponse.element("success", false);
            jsonResponse.element("msg", "Error handling request: please check the data supplied");

            if ( log.isDebugEnabled() ) {
                log.info("Could be data type from Ricoh Request");
            }

            return( Response
                    .status( 200 )
                    .entity( jsonResponse.toString() )
                    .build() );
        }


        // PayStation 5400 skips the device lookup
        boolean payStation5400 = false;
        // The pay station value comes from the "ext_6" key, and putting the literal first keeps
        // the comparison null-safe when that key is missing.
        if ("5400".equals(netZPayRequest.getPayStation())) {
            payStation5400 = true;
        }


        // The initial true is always overwritten by verifyVendor on the next lines.
        Boolean validVendor = true;

        // createAccount stays true when the vendor check fails, because createDevice is then
        // skipped, so the MAC lookup below still runs for an unverified vendor unless it is pay
        // station 5400.
        Boolean createAccount = true;
        validVendor = verifyVendor(netZPayRequest);

        if (validVendor) {
            createAccount = createDevice(netZPayRequest);
        }

        // ZPayDevice is only looked up if the device is valid and not on PayStation 5400
        ZPayDevice zPayDevice = null;

        if (createAccount && !payStation5400) {
            try {
                // Any exception from the lookup is swallowed and leaves zPayDevice null, so the
                // request continues.
                zPayDevice = new ZPayDeviceDataBean().getZPayDeviceByMac(netZPayRequest.getMac());
            }
            catch (Exception ex){}
        }

        // A verified vendor goes through device and command handling. Otherwise control goes to
        // the coin-op fallback in the else branch.
        if (validVendor)
        {
            // Reached when ZPayAuthenticator returned false or threw, and the request stops before
            // the command is read.
            if (!createAccount)
            {
                jsonResponse.element("success", false);
                jsonResponse.element("msg", "Unable to either create or validate device in ValviZo Cloud");

                if ( log.isDebugEnabled() ) {
                    log.info("Unable to either create or validate device in ValviZo Cloud");
                }

                return( Response
                        .status( 200 )
                        .entity( jsonResponse.toString() )
                        .build() );
            }

            // This null check has to come before equalsIgnoreCase below, which would otherwise
            // throw on a request that has no "cmd" key.
            if (netZPayRequest.getCmd() == null) {
                jsonResponse.element("success", false);
                jsonResponse.element("msg", "Error handling request. No CMD provided");

                if ( log.isDebugEnabled() ) {
                    log.info("No CMD in the Ricoh Request");
                }

                return( Response
                        .status( 200 )
                        .entity( jsonResponse.toString() )
                        .build() );
            }

            // The match ignores case, so "JOBLOG" or "joblog" is also logged as a job.
            if (netZPayRequest.getCmd().equalsIgnoreCase("jobLog")) {

                // log job
                ZPayPayment zPayPayment = new ZPayPayment();

                ZPayActivity zPayActivity = zPayPayment.getInitialZPayActivity(netZPayRequest);
                // The activity is marked successful whatever the device sent in its own "success"
                // field.
                zPayActivity.setSuccess(true); // always true

                // When no pay station was supplied (ext_6 absent or empty), the notes fall back to
                // the label "ReleaseStation". Otherwise the station value, e.g. "5400", is stored
                // as is.
                if (StrUtil.isEmpty(netZPayRequest.getPayStation())) {
                    zPayActivity.setNotes("ReleaseStation");
                }
                else {
                    zPayActivity.setNotes(netZPayRequest.getPayStation());
                }

                // A persistence failure is only logged, and the reply below still reports "Job has
                // been logged".
                try {
                    new ZPayActivityDataBean().persist(zPayActivity);
                }
                catch (Exception ex) {
                    if ( log.isDebugEnabled() ) {
                        log.info("When trying to persist zPayActivity: " + ex.toString());
                    }
                }


                jsonResponse.element("success", true);
                jsonResponse.element("msg", "Job has been logged");

                if ( log.isDebugEnabled() ) {
                    log.info("Ricoh Request for JobLog received");
                }

            }

            else
            {
                // Any command other than jobLog gets a failure reply without touching persistence.
                jsonResponse.element("success", false);
                jsonResponse.element("msg", "Unrecognized request received from Ricoh Device or Service");

                if ( log.isDebugEnabled() ) {
                    log.info("Unrecognized request received from Ricoh Device or Service");
                }
            }
        }
        // If Not-A-Valid Vendor then check to see if Coin Op Mode is set,
        // if so try to process the request via CoinOp class
        else {

            // Only requests whose vendor check failed reach this point.
            PayStation payStation = null;
            PayStationDataBean paystationData = new PayStationDataBean();

            try {
                // Only the first PayStation record is used. An empty list makes get(0) throw, and
                // the catch turns that into null.
                payStation = paystationData.getAllPayStations().get(0);
            }
            catch (Exception exPS) {
                payStation = null;
            }

            // With no PayStation to consult, the reply reports an authentication failure.
            if (payStation==null) {
                jsonResponse.element("success", false);
                jsonResponse.element("msg", "Request Authentication failed. Check the Vendor ID and Key");

                if ( log.isDebugEnabled() ) {
                    log.info("Ricoh Request Authentication failed because of the Vendor ID and Key");
                }
            }
            else {
                // Coin-op mode on the PayStation lets an unverified caller be charged without an
                // account.
                if (payStation.isCoinOpUsedForNoAcc())
                {
                    // Process a coin operated no account transaction
                    jsonResponse = zPayCoinOp.debitCoinOp(netZPayRequest.getTotalAmount());
                }
                else {
                    // The text is the same as for a missing PayStation, so the client cannot tell
                    // the two cases apart.
                    jsonResponse.element("success", false);
                    jsonResponse.element("msg", "Request Authentication failed. Check the Vendor ID and Key");

                    if ( log.isDebugEnabled() ) {
                        log.info("Ricoh Request Authentication failed because of the Vendor ID and Key");
                    }
                }
            }
        }

        // The single exit for every branch that did not return early, always with status 200.
        return( Response
                .status( 200 )
                .entity( jsonResponse.toString() )
                .build() );
    }


    // --------------------------------------------------------------------------------------
    // ------------------------------- PRIVATE METHODS --------------------------------------
    // --------------------------------------------------------------------------------------


    /***
     * Method checks that its an existing and active vendor calling this service.
     *
     * @param netZPayRequest data block sent
     * @return returns Boolean flag if the vendor exists and is active
     */
    private Boolean verifyVendor(NetZPayRequest netZPayRequest) {

        // Starts as false, so both an unknown vendor and an exception from the lookup produce
        // false.
        Boolean knownVendor = false;

        try
        {
            // The credentials come from the "SecureID" and "SecureKey" keys and are null when
            // those keys were absent. Any non-null vendor counts as known.
            if (ZPayHelper.getVendor(netZPayRequest.getSecureID(), netZPayRequest.getSecureKey()) != null) {
                knownVendor = true;
            }
        }
        catch (Exception exVendor)
        {
            if ( log.isDebugEnabled() ) {
                log.info("Unable to verify the vendor provided in the Ricoh Device or Service");
            }
        }

        return knownVendor;
    }


    /**
     * Invokes the ZPayAuthenticator.validateAndCreateDevice(netZPayRequest) method to auto create or lookup a reseller, customer,
     * region, group and site in ValviZo using the information contained in the Ricoh Request
     *
     * @param netZPayRequest holds the Ricoh Request data
     * @return Boolean result of Authenticator.validateAndCreateDevice(netZPayRequest) method
     */
    private Boolean createDevice(NetZPayRequest netZPayRequest) {

        // Defaults to false, so an exception from the authenticator makes the caller answer that
        // the device could not be created or validated.
        Boolean createDev = false;

        try
        {
            // The authenticator is a shared instance obtained through getInstance, and its Boolean
            // result is returned unchanged.
            createDev = ZPayAuthenticator.getInstance().validateAndCreateDevice(netZPayRequest);

            // On a false result, the device details from the request are written out to help trace
            // which device failed.
            if (!createDev)
            {
                // leave this in here for error logging
                if ( log.isDebugEnabled() ) {
                    log.info("RicohPayService: Created Device on the fly for " +
                            "\n         MAC:        " + netZPayRequest.getMac() +
                            "\n         Serial Num: " + netZPayRequest.getSerial() +
                            "\n         Reseller:   " + netZPayRequest.getResellerName() +
                            "\n         Customer:   " + netZPayRequest.getCustomerName() +
                            "\n         Region:     " + netZPayRequest.getRegionName() +
                            "\n         Group:      " + netZPayRequest.getGroupName() +
                            "\n         Site:       " + netZPayRequest.getSiteName() +
                            "\n         PayStation: " + netZPayRequest.getPayStation() +
                            "\n         Model:      " + netZPayRequest.getModelName()
                    );
                }
            }
        }

        catch (Exception exDevice)
        {
            // The same device details are logged when the authenticator throws, and createDev
            // stays false.
            if ( log.isDebugEnabled() ) {
                log.info("RicohPayService: Created Device on the fly for "
                        + "\n         MAC:        " + netZPayRequest.getMac() +
                        "\n         Serial Num: " + netZPayRequest.getSerial() +
                        "\n         Reseller:   " + netZPayRequest.getResellerName() +
                        "\n         Customer:   " + netZPayRequest.getCustomerName() +
                        "\n         Region:     " + netZPayRequest.getRegionName() +
                        "\n         Group:      " + netZPayRequest.getGroupName() +
                        "\n         Site:       " + netZPayRequest.getSiteName() +
                        "\n         PayStation: " + netZPayRequest.getPayStation() +
                        "\n         Model:      " + netZPayRequest.getModelName()
                );
            }
        }

        // The caller reads false as "stop and report failure" only when the vendor was verified.
        return createDev;
    }


    /**
     * Method to take a JSONObject and convert it to a NetZPayRequest
     *
     * @param jsonRequest holds the Ricoh Request data
     * @return the NetZPayRequest object holding the Request data
     */
    private NetZPayRequest parseRicohJSONObject(JSONObject jsonRequest)
    {
        // Null is the signal the caller treats as bad data, whether the input was null or a
        // mapping step threw.
        NetZPayRequest request = null;

        try {

            // handleRequest already rejects null before calling here, so this guard protects only
            // other callers.
            if (jsonRequest == null) {
                return request;
            }

            request = new NetZPayRequest();

            // String fields are copied only when present. A value of another type fails the String
            // cast, the outer catch takes it, and the whole request becomes null.
            if (jsonRequest.get("cmd") != null) {
                request.setCmd((String)jsonRequest.get("cmd"));
            }

            if (jsonRequest.get("serial") != null) {
                request.setSerial((String)jsonRequest.get("serial"));
            }

            if (jsonRequest.get("mac") != null) {
                request.setMac((String)jsonRequest.get("mac"));
            }

            if (jsonRequest.get("jobType") != null) {
                request.setJobType((String)jsonRequest.get("jobType"));
            }

            if (jsonRequest.get("jobId") != null) {
                request.setJobId((String)jsonRequest.get("jobId"));
            }

            if (jsonRequest.get("language") != null) {
                request.setLanguage((String)jsonRequest.get("language"));
            }

            if (jsonRequest.get("ext") != null) {
                request.setExt((String)jsonRequest.get("ext"));
            }

            if (jsonRequest.get("paperSize") != null) {
                request.setPaperSize((String)jsonRequest.get("paperSize"));
            }

            // A JSON boolean is stored directly. Otherwise the value is read as a String: empty
            // gives false, and text starting with T or Y after upper-casing ("true", "yes") gives
            // true. Other text such as "no" leaves color unset. A value that is neither Boolean
            // nor String throws out to the outer catch.
            try {
                if (jsonRequest.get("color") != null) {
                    request.setColor((Boolean)jsonRequest.get("color"));
                }
            }
            catch (Exception ex) {
                String boolString = (String)jsonRequest.get("color");

                if (StrUtil.isEmpty(boolString)) {
                    request.setColor(false);
                }
                else {
                    boolString = boolString.toUpperCase();
                    if (boolString.startsWith("T") ||
                            boolString.startsWith("Y")) {
                        request.setColor(true);
                    }
                }
            }

            // Same rules as color: "Y" gives true, "" gives false, and "0" leaves the duplex
            // setting untouched.
            try {
                if (jsonRequest.get("duplex") != null) {
                    request.setDuplix((Boolean)jsonRequest.get("duplex"));
                }
            }
            catch (Exception ex) {
                String boolString = (String)jsonRequest.get("duplex");

                if (StrUtil.isEmpty(boolString)) {
                    request.setDuplix(false);
                }
                else {
                    boolString = boolString.toUpperCase();
                    if (boolString.startsWith("T") ||
                            boolString.startsWith("Y")) {
                        request.setDuplix(true);
                    }
                }
            }

            // nUp may arrive as a JSON integer or a numeric string, e.g. "2" becomes 2. A
            // non-numeric string throws NumberFormatException, and the outer catch then returns
            // null for the whole request.
            try {
                if (jsonRequest.get("nUp") != null) {
                    request.setnUp((Integer)jsonRequest.get("nUp"));
                }
            }
            catch (Exception ex) {
                String strVal = (String)jsonRequest.get("nUp");
                request.setnUp(Integer.parseInt(strVal));
            }

            // Same Integer-or-string rules as nUp. "x" for copies rejects the whole request.
            try {
                if (jsonRequest.get("copies") != null) {
                    request.setCopies((Integer)jsonRequest.get("copies"));
                }
            }
            catch (Exception ex) {
                String strVal = (String)jsonRequest.get("copies");
                request.setCopies(Integer.parseInt(strVal));
            }

            // Same rules again. A missing key simply leaves the scan count unset.
            try {
                if (jsonRequest.get("scanCount") != null) {
                    request.setScanCount((Integer)jsonRequest.get("scanCount"));
                }
            }
            catch (Exception ex) {
                String strVal = (String)jsonRequest.get("scanCount");
                request.setScanCount(Integer.parseInt(strVal));
            }

            // Same rules for the page total.
            try {
                if (jsonRequest.get("totalPages") != null) {
                    request.setTotalPages((Integer)jsonRequest.get("totalPages"));
                }
            }
            catch (Exception ex) {
                String strVal = (String)jsonRequest.get("totalPages");
                request.setTotalPages(Integer.parseInt(strVal));
            }

            // totalAmount may arrive as Double (rounded to two decimals), Integer or String
            if (jsonRequest.get("totalAmount") != null) {
                // Doubles are rounded to at most two decimals, e.g. 12.3456 is formatted as
                // "12.35" and read back as 12.35. Locale.ROOT keeps '.' as the separator, so
                // Double.valueOf can read the string whatever the server's default locale is.
                try {
                    // If Double not found, this could result in a ClassCastException
                    Double amount = (Double)jsonRequest.get("totalAmount");
                    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
                    amount = Double.valueOf(df.format(amount));
                    request.setTotalAmount(amount);
                }
                catch (Exception ex1) {
                    try {
                        // If totalAmount is Integer (e.g. "45")
                        Integer amountInt = (Integer)jsonRequest.get("totalAmount");
                        // An Integer 45 is stored as 45.0.
                        request.setTotalAmount(Double.parseDouble(amountInt.toString()));
                    } catch (Exception ex2) {
                        // Sent as double in quotes: "45.05"
                        String strVal = (String)jsonRequest.get("totalAmount");
                        request.setTotalAmount(Double.parseDouble(strVal));
                    }
                }
            }

            // Parsed with the same Boolean-or-text rules as color and duplex. The value is kept on
            // the request but does not decide the activity's success flag.
            try {
                if (jsonRequest.get("success") != null) {
                    request.setSuccess((Boolean)jsonRequest.get("success"));
                }
            }
            catch (Exception ex) {
                String boolString = (String)jsonRequest.get("success");

                if (StrUtil.isEmpty(boolString)) {
                    request.setSuccess(false);
                }
                else {
                    boolString = boolString.toUpperCase();
                    if (boolString.startsWith("T") ||
                            boolString.startsWith("Y")) {
                        request.setSuccess(true);
                    }
                }
            }

            if (jsonRequest.get("cardNumber") != null) {
                request.setCardNumber((String)jsonRequest.get("cardNumber"));
            }

            // SecureID and SecureKey are matched with exact, case-sensitive key names and feed
            // verifyVendor.
            if (jsonRequest.get("SecureID") != null) {
                request.setSecureID((String)jsonRequest.get("SecureID"));
            }

            if (jsonRequest.get("SecureKey") != null) {
                request.setSecureKey((String)jsonRequest.get("SecureKey"));
            }

            // ext_# keys carry the device's registration details
            Iterator keys = jsonRequest.keys();

            while ( keys.hasNext() ) {
                String key = (String) keys.next();

                if (key.equals("ext_1")) {
                    request.setResellerName((String)jsonRequest.get(key));
                }
                else if (key.equals("ext_2")) {
                    request.setCustomerName((String)jsonRequest.get(key));
                }
                else if (key.equals("ext_3")) {
                    request.setRegionName((String)jsonRequest.get(key));
                }
                else if (key.equals("ext_4")) {
                    request.setGroupName((String)jsonRequest.get(key));
                }
                else if (key.equals("ext_5")) {
                    request.setSiteName((String)jsonRequest.get(key));
                }
                else if (key.equals("ext_6")) {
                    request.setPayStation((String)jsonRequest.get(key));
                }
                else if (key.equals("ext_7")) {
                    request.setModelName((String)jsonRequest.get(key));
                }
                else if (key.startsWith("ext_8")) {
                    request.setLicence((String)jsonRequest.get(key));
                }
                else if (key.startsWith("ext_99")) {
                    request.setDevicename((String)jsonRequest.get(key));
                }
                else if (key.startsWith("payMethodID")) {
                    // This value must be a JSON integer. Any other type throws, and the outer
                    // catch returns null for the whole request.
                    request.setPayMethodID((Integer)jsonRequest.get(key));
                }

                // Every key and value is logged when extreme logging is on, with the SecureKey
                // value written as ****.
                if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                    log.info("       Request Key: "+  key +": " + ("SecureKey".equals(key) ? "****" : jsonRequest.get(key)));
                }
            }

            return(request);

        } catch (Exception e) {
            if ( log.isDebugEnabled() ) {
                log.error("Unable to parse JSONObject: " + e.toString());
            }

            return(null);
        }
    }

}
