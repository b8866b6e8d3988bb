/*
 * Exposes a REST endpoint that takes payment requests from print devices as plain text, multipart
 * form data or JSON, turns each into a JSON object and then into a NetZPayRequest, and answers
 * with a JSON body. The three POST handlers differ only in how they parse the body, and all funnel
 * into handleRequest. handleRequest first checks the vendor credentials, then validates or creates
 * the device, and only then dispatches on the request's cmd to the payment or coin-op helpers held
 * in this class's fields. Every reply uses HTTP 200; failure is signalled by "success": false and
 * a "msg" in the body.
 */
package com.branevia.samsung;

import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.system.SystemProperties;
import com.valvizo.value.PayStation;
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

@Path("/samsung")
public class SamsungPayService 
{
	private static final Logger log = LoggerFactory.getLogger(SamsungPayService.class);
	
	/**
	 * Helpers built once per instance of this resource; zPayCoinOp is used only for the
	 * unknown-vendor coin-op path and zPayPayment for the pay and prePay commands.
	 */
	private ZPayCoinOp zPayCoinOp = new ZPayCoinOp();
	private ZPayPayment zPayPayment = new ZPayPayment();
	
	/**
	 * Plain GET on the path returns a fixed HTML page, letting a caller check that the service is
	 * reachable without sending any payment data.
	 */
	@GET
    @Produces(MediaType.TEXT_HTML)
    public String responseHTML() {
            if (log.isDebugEnabled()) {
                    log.info("SamsungPayService: Someone is checking if the AVRO services for Samsung payment is active");
            }
            return "<html> " + "<title>ValviZo Cloud</title>" + "<body><h2>It is ValviZo Cloud. For more information, please contact <a href=\"http://printvendor.example\"> Northwind Office</body></h2></html> ";
	}
	
	@POST
    @Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.TEXT_PLAIN)
    public Response handleTextRequest(String inputData)
    {
		JSONObject jsonRequest = ZPayHelper.parseStringRequestToJSONObject(inputData);			
		
		// A body the helper cannot parse yields null here rather than an exception, so it is
		// answered with a JSON error instead of reaching handleRequest.
		if(jsonRequest == null)
		{
			if (log.isDebugEnabled()) {
                    log.info("SamsungPayService: Unable to convert Plain-Text request received from Samsung Device or Service");
            }
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Error handling Plain-Text request");
			return Response.status(200).entity(jsonResponse.toString()).build();
		}
		
		return handleRequest(jsonRequest);
    }
	
	@POST
    @Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response handleFormRequest(InputStream inputData)
    {
		// Unlike the plain-text handler, stream parsing can throw, so the whole body is wrapped
		// and any exception ends the request here.
		try
		{
			JSONObject jsonRequest = ZPayHelper.parseFormDataRequestToJSONObject(inputData);
			
			if(jsonRequest == null)
			{
				if (log.isDebugEnabled()) {
	                log.info("SamsungPayService: Unable to convert mForm request received from Samsung Device or Service");
	            }	
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "Error handling mForm request");
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
						
			return handleRequest(jsonRequest);
		}
		catch (Exception exmForm)
		{
			if (log.isDebugEnabled()) {
                   log.info("SamsungPayService: Unable to handle mForm request received from Samsung Device or Service: " + exmForm.toString());
            }
			return null;
		}        
    }
	
	@POST
    @Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
    public Response handleJSONRequest(InputStream inputData)
    {
		try
		{
			JSONObject jsonRequest = ZPayHelper.parseJSONRequestToJSONObject(inputData);
			
			if(jsonRequest == null)
			{
				if (log.isDebugEnabled()) {
	                    log.info("SamsungPayService: Unable to convert Application-JSON request received from Samsung Device or Service");
	            }	
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "Error handling request");
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
						
			return handleRequest(jsonRequest);
		}
		catch (Exception exmJson)
		{
			if (log.isDebugEnabled()) {
                  log.info("SamsungPayService: Unable to handle json request received from Samsung Device or Service: " + exmJson.toString());
            }
			return null;
		}        
    }
	
	/**
	 * Returns a JSON response for every input, always with status 200. The order matters: the
	 * request is parsed, the vendor is verified, the device is created only for a known vendor,
	 * and the command is dispatched only when both succeed.
	 */
	public Response handleRequest(JSONObject jsonRequest)
	{
		JSONObject jsonResponse = new JSONObject();
		
		if (jsonRequest == null)
		{
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Error handling request");
			if (log.isDebugEnabled()) {
                log.error("SamsungPayService: Error producing JSONObject from Samsung Request");
            }
			return Response.status(200).entity(jsonResponse.toString()).build();
		}
		
		// A null result means a field had the wrong JSON type or parsing failed, as the parser
		// returns null from its catch.
		NetZPayRequest netZPayRequest = parseSamsungJSONObject(jsonRequest);
		
		if (netZPayRequest == null)
		{
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Error handling request: please check the data supplied");
			if (log.isDebugEnabled()) {
                log.info("SamsungPayService: Could be data type from Samsung Request");
            }
			return Response.status(200).entity(jsonResponse.toString()).build();
		}
		
		Boolean validVendor = verifyVendor(netZPayRequest);
		
		// The && short-circuits, so createDevice is never called, and no device is registered,
		// when the vendor's SecureID and SecureKey are not recognised.
		Boolean createAccount = validVendor && createDevice(netZPayRequest);
		ZPayDevice zPayDevice = null;
		if (createAccount)
		try{zPayDevice = new ZPayDeviceDataBean().getZPayDeviceByMac(netZPayRequest.getMac());}catch(Exception e){}
		if (!validVendor)
		{
			// Unknown vendor: only coin-op debit is allowed, if the first pay station permits it
			PayStation payStation = null;
			PayStationDataBean paystationData = new PayStationDataBean();
			// Only the first pay station in the list is consulted; an empty list makes get(0)
			// throw, which is caught and treated the same as no pay station.
			try{ payStation = paystationData.getAllPayStations().get(0);}catch (Exception exPS) {payStation = null;}
			if(payStation == null)
			{
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "Request Authentication failed. Check the Vendor ID and Key");
				if (log.isDebugEnabled()) {
	                log.info("SamsungPayService: Samsung Request Authentication failed because of the Vendor ID and Key");
	            }
				
			}
			else if(payStation.isCoinOpUsedForNoAcc())
			{
				// The coin-op result replaces the whole response object, so whatever it returns is
				// sent as is, debiting the request's totalAmount.
				jsonResponse = zPayCoinOp.debitCoinOp(netZPayRequest.getTotalAmount());
			}
			else
			{
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "Request Authentication failed. Check the Vendor ID and Key");
				if (log.isDebugEnabled()) {
	                log.info("SamsungPayService: Samsung Request Authentication failed because of the Vendor ID and Key");
	            }
			}
		}
		else if (!createAccount)
		{
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Unable to either create or validate device in ValviZo Cloud");
			if (log.isDebugEnabled()) {
                log.info("SamsungPayService: Unable to either create or validate device in ValviZo Cloud");
            }
		}
		else if (netZPayRequest.getCmd() == null)
		{
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Error handling request. No CMD provided");
			if (log.isDebugEnabled()) {
                log.info("SamsungPayService: No CMD in the Samsung Request");
            }
		}
		else if (netZPayRequest.getCmd().equalsIgnoreCase("pay"))
		{
			try {
				// A device whose external key is above 10 is paid through the overload that takes
				// that key; a missing device or a key of 10 or less uses the plain overload. For
				// example, key 11 takes the first branch and key 10 the second.
				if(zPayDevice != null && zPayDevice.getExternalDeviceKey() > 10)
				jsonResponse = zPayPayment.handlePay(netZPayRequest, zPayDevice.getExternalDeviceKey());
				else
				jsonResponse = zPayPayment.handlePay(netZPayRequest);
			} catch (Exception ex) {
				if (log.isDebugEnabled()) {
                    log.info("Exception when trying to handle pay: " + ex.toString());
                }
				// On an exception the partly empty response built earlier is filled with an error,
				// so the caller still gets a JSON body.
				jsonResponse.element("success", false);
                jsonResponse.element("msg", "Error processing payments");
				}
		}
		else if (netZPayRequest.getCmd().equalsIgnoreCase("prePay"))
		{
			jsonResponse = zPayPayment.handlePrePay(netZPayRequest);
		}
		else if (netZPayRequest.getCmd().equalsIgnoreCase("jobLog"))
		{
			// jobLog, uploadImage and getPricePolicy are only logged; jsonResponse stays an empty
			// object, so the reply body is {} with no success field.
			if (log.isDebugEnabled()) {
                log.info("SamsungPayService: Samsung Request for JobLog received");
            }
		}
		else if (netZPayRequest.getCmd().equalsIgnoreCase("uploadImage"))
		{
			if (log.isDebugEnabled()) {
                log.info("SamsungPayService: Samsung Request for uploadImage received");
            }
		}
		else if (netZPayRequest.getCmd().equalsIgnoreCase("getPricePolicy"))
		{
			if (log.isDebugEnabled()) {
                log.info("SamsungPayService: Samsung Request for getPricePolicy received");
            }
		}
		else
		{
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Unrecognized request received from Samsung Device or Service");
			if (log.isDebugEnabled()) {
                log.info("SamsungPayService: Unrecognized request received from Samsung Device or Service");
            }
		}
			
		return Response.status(200).entity(jsonResponse.toString()).build();
	}
	
	/**
	 * Returns true only when the helper finds a vendor for the SecureID and SecureKey pair; a null
	 * result or any exception from the lookup yields false.
	 */
	private Boolean verifyVendor(NetZPayRequest netZPayRequest)
	{
		Boolean knownVendor = false;
		try
		{
			if (ZPayHelper.getVendor(netZPayRequest.getSecureID(), netZPayRequest.getSecureKey()) != null)
				knownVendor = true;
		}
		catch (Exception exVendor)
		{
			if (log.isDebugEnabled()) {
                log.info("SamsungPayService: Unable to verify the vendor provided in the Samsung Device or Service");
            }
		}
		
		return knownVendor;
	}
	
	/**
	 * Returns whatever the authenticator reports for validating or creating the device from the
	 * request's MAC, serial and ext_ fields; any exception leaves the result false.
	 */
	private Boolean createDevice(NetZPayRequest netZPayRequest)
	{
		Boolean createDev = false;
		
		try
		{
			// The authenticator is fetched through getInstance on every call.
			createDev = ZPayAuthenticator.getInstance().validateAndCreateDevice(netZPayRequest);
			if (!createDev)
			{
				if (log.isDebugEnabled()) {
                    log.info("SamsungPayService: Created Device on the fly for \n" +
                    		"         MAC:        " + netZPayRequest.getMac() + "\n" +
                    		"         Serial Num: " + netZPayRequest.getSerial() + "\n" +
                    		"         Reseller:   " + netZPayRequest.getResellerName() + "\n" +
                    		"         Customer:   " + netZPayRequest.getCustomerName() + "\n" +
                    		"         Region:     " + netZPayRequest.getRegionName() + "\n" +
                    		"         Group:      " + netZPayRequest.getGroupName() + "\n" +
                    		"         Site:       " + netZPayRequest.getSiteName() + "\n" +
                    		"         ReleaseStation: " + netZPayRequest.getPayStation() + "\n" +
                    		"         Model:      " + netZPayRequest.getModelName());
                }
			}
		}
		catch (Exception exDevice)
		{
			if (log.isDebugEnabled()) {
                log.info("SamsungPayService: Created Device on the fly for \n" +
                		"         MAC:        " + netZPayRequest.getMac() + "\n" +
                		"         Serial Num: " + netZPayRequest.getSerial() + "\n" +
                		"         Reseller:   " + netZPayRequest.getResellerName() + "\n" +
                		"         Customer:   " + netZPayRequest.getCustomerName() + "\n" +
                		"         Region:     " + netZPayRequest.getRegionName() + "\n" +
                		"         Group:      " + netZPayRequest.getGroupName() + "\n" +
                		"         Site:       " + netZPayRequest.getSiteName() + "\n" +
                		"         ReleaseStation: " + netZPayRequest.getPayStation() + "\n" +
                		"         Model:      " + netZPayRequest.getModelName());
            }
		}
		
		return createDev;
	}
	
	/**
	 * Copies known keys from the JSON object into a new NetZPayRequest, setting only keys that are
	 * present, so absent fields keep the request's own defaults. Each value is cast to its
	 * expected type; a mismatch, such as a string sent for copies, throws ClassCastException and
	 * the whole method returns null.
	 */
	private NetZPayRequest parseSamsungJSONObject(JSONObject jsonRequest)
	{
		NetZPayRequest request = null;
		
		try
		{
			if (jsonRequest == null)
				return request;
			
			request = new NetZPayRequest();
			
			if (jsonRequest.get("cmd") != null)
				request.setCmd((String)jsonRequest.get("cmd"));
			
			if (jsonRequest.get("serial") != null)
				request.setSerial((String)jsonRequest.get("serial"));
			
			if (jsonRequest.get("mac") != null)
				request.setMac((String)jsonRequest.get("mac"));
			
			if (jsonRequest.get("jobType") != null)
				request.setJobType((String)jsonRequest.get("jobType"));
			
			if (jsonRequest.get("jobId") != null)
				request.setJobId((String)jsonRequest.get("jobId"));
			
			if (jsonRequest.get("language") != null)
				request.setLanguage((String)jsonRequest.get("language"));
			
			if (jsonRequest.get("ext") != null)
				request.setExt((String)jsonRequest.get("ext"));
			
			if (jsonRequest.get("paperSize") != null)
				request.setPaperSize((String)jsonRequest.get("paperSize"));
			
			if (jsonRequest.get("color") != null)
				request.setColor((Boolean)jsonRequest.get("color"));
			
			if (jsonRequest.get("duplex") != null)
				request.setDuplix((Boolean)jsonRequest.get("duplex"));
			
			if (jsonRequest.get("nUp") != null)
				request.setnUp((Integer)jsonRequest.get("nUp"));
			
			if (jsonRequest.get("copies") != null)
				request.setCopies((Integer)jsonRequest.get("copies"));
			
			if (jsonRequest.get("scanCount") != null)
				request.setScanCount((Integer)jsonRequest.get("scanCount"));
			
			if (jsonRequest.get("totalPages") != null)
				request.setTotalPages((Integer)jsonRequest.get("totalPages"));
			
			if (jsonRequest.get("totalAmount") != null)
			{
				try
				{
				    // A fractional JSON number arrives as a Double and is rounded to at most two
				    // decimals by formatting and re-parsing. For example, 3.14159 formats to
				    // "3.14" and becomes 3.14, while 2.5 stays "2.5".
				    Double		amount = (Double) jsonRequest.get("totalAmount");
				    // Locale.ROOT fixes the decimal separator as a dot so Double.valueOf can parse
				    // the formatted text whatever the server's default locale is.
				    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));      
				    amount      = Double.valueOf(df.format(amount));
				    request.setTotalAmount(amount);
				}
				catch (Exception ex1)
				{
					// Whole-number amounts arrive as Integer
					Integer amountInt = (Integer)jsonRequest.get("totalAmount");
					// If totalAmount is neither Double nor Integer, this cast throws too, and the
					// outer catch makes the whole parse return null.
					request.setTotalAmount(Double.parseDouble(amountInt.toString()));
				}

			}
			
			if (jsonRequest.get("success") != null)
				request.setSuccess((Boolean)jsonRequest.get("success"));
			
			if (jsonRequest.get("cardNumber") != null)
				request.setCardNumber((String)jsonRequest.get("cardNumber"));
			
			// The keys SecureID and SecureKey are case-sensitive here, unlike the cmd values,
			// which are compared ignoring case.
			if (jsonRequest.get("SecureID") != null)
				request.setSecureID((String)jsonRequest.get("SecureID"));
			
			if (jsonRequest.get("SecureKey") != null)
				request.setSecureKey((String)jsonRequest.get("SecureKey"));
			
			// Extended device data is sent under keys ext_1 .. ext_99
			Iterator<?> keys = jsonRequest.keys();
			// The loop visits every key, but only the ext_ keys change the request; it also serves
			// as the place where every key is logged.
			while( keys.hasNext() )
			{
			    String key = (String)keys.next();
			    // ext_1 to ext_7 must match exactly, while the last two tests use startsWith, so
			    // for example ext_80 also sets the licence and ext_995 sets the device name.
			    if (key.equals("ext_1"))
			    	request.setResellerName((String)jsonRequest.get(key));
			    else if (key.equals("ext_2"))
			    	request.setCustomerName((String)jsonRequest.get(key));
			    else if (key.equals("ext_3"))
			    	request.setRegionName((String)jsonRequest.get(key));
			    else if (key.equals("ext_4"))
			    	request.setGroupName((String)jsonRequest.get(key));
			    else if (key.equals("ext_5"))
			    	request.setSiteName((String)jsonRequest.get(key));
			    else if (key.equals("ext_6"))
			    	request.setPayStation((String)jsonRequest.get(key));
			    else if (key.equals("ext_7"))
			    	request.setModelName((String)jsonRequest.get(key));
			    else if (key.startsWith("ext_8"))
			    	request.setLicence((String)jsonRequest.get(key));
			    else if (key.startsWith("ext_99"))
			    	request.setDevicename((String)jsonRequest.get(key));
			    
			    // With extreme logging on, every key and value is logged, but the SecureKey and
			    // cardNumber values are replaced by asterisks; SecureID is logged as sent.
			    if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
			          boolean sensitive = key.equals("SecureKey") || key.equals("cardNumber");
                      log.info("        Samsung Request Key: " + key + ": " + (sensitive ? "****" : jsonRequest.get(key)));
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while parsing is reported to the caller as a null request, which
			// handleRequest answers with a "please check the data supplied" message.
			if (log.isDebugEnabled()) {
                log.error("SamsungPayService: Unable to parseSamsungJSONObject: " + e.toString());
            }
			return null;
		}
		
		return request;
	}
}
