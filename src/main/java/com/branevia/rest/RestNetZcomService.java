/*
 * Exposes five POST endpoints under /v4/gtx that take multipart form data plus identity headers
 * and always answer HTTP 200 with a JSON body. Clients tell success from failure by the authorized
 * flag and note, not by the status code. Each endpoint first runs validateHeaderInfo, then parses
 * the form body into a JSONObject. The balance, debit and credit endpoints turn that into a
 * NetZcomRestRequest and then a netzcom Request, and pass it to a new Service. The messages and
 * params endpoints read lookup keys straight from the JSON and query data beans. The resource
 * keeps no shared state besides the logger.
 */
package com.branevia.rest;

import com.valvizo.databean.CommMessageDataBean;
import com.valvizo.databean.ParamDataBean;
import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.extended.Price;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CommMessage;
import com.valvizo.value.Param;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.value.ZPayDevice;
import com.valvizo.value.ZPaySite;
import com.branevia.netzcom.AuthType;
import com.branevia.netzcom.ClientAuthentication;
import com.branevia.netzcom.Request;
import com.branevia.netzcom.Service;
import com.branevia.netzcorepay.ZPayHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every handler catches Exception and turns it into an authorized=false reply with a fixed note,
 * so no exception leaves a handler as a server error.
 */
@Path("/v4")
public class RestNetZcomService {
	/**
	 * Failure messages go out at info level, but only inside isDebugEnabled checks, so they appear
	 * only when debug logging is on for this class.
	 */
	private static final Logger log = LoggerFactory.getLogger(RestNetZcomService.class);

	/**
	 * Balance lookup: validates headers, builds the request and calls handleGetBalance. On success
	 * it returns authorized, note, optional client name and email fields and the aggregated
	 * balance.
	 */
	@Path("/gtx/clients")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response handleUserRequest(
			@HeaderParam("VendorID") String vendorID,
			@HeaderParam("Credential") String credential,
			@HeaderParam("Password") String password,
			@HeaderParam("SiteId") String siteId,
			@HeaderParam("DeviceId") String deviceId,
			InputStream inputData) {
		// Any exception thrown below, including an unchecked one from parsing or from the service,
		// ends in the catch at the bottom with the note "Exception in handling request".
		try {	
			
			//Validate Header information
			NetZcomRestResponse netZcomRestResponse = validateHeaderInfo(vendorID, credential, password, siteId, deviceId);
			// A failed header check returns the validator's note as is, such as "Site is not
			// found.", so the caller learns which header was rejected.
			if (!netZcomRestResponse.isSuccess()) {
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", netZcomRestResponse.getNote());
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			
			// A null result means the form body could not be turned into JSON. This gets its own
			// note, "Error handling request", separate from the generic exception note.
			JSONObject jsonRequest = ZPayHelper.parseFormDataRequestToJSONObject(inputData);
			if (jsonRequest==null){
				if (log.isDebugEnabled()) log.info("Unable to convert Application-JSON request received");
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Error handling request");
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			
			//construct RestRequest object from jsonObject
			NetZcomRestRequest netZcomRestRequest = getNetZcomRestRequest(jsonRequest, vendorID, credential, password, siteId, deviceId);
			// getNetZcomRestRequest returns null when ZPayHelper.parseNetZcomRest cannot build a
			// request from the JSON.
			if (netZcomRestRequest==null) {
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Exception in handling request");
				return Response.status(200).entity(jsonResponse.toString()).build();
			} 
			//construct Request from RestRequest
			Request netZcomRequest = getNetZcomRequest(netZcomRestRequest);
			
			//call service
			Service netZcomservice = new Service();
			// A new Service is created on each call, so nothing carries over from one request to
			// the next.
			com.branevia.netzcom.Response netZcomResponse = netZcomservice.handleGetBalance(netZcomRequest);
			
			// Both a null response and any positive result code are reported with the same note,
			// "Device ID not found". The real result and screen message are only written to the
			// debug log.
			if (netZcomResponse==null || netZcomResponse.getResult()>0){
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Device ID not found");
				if (log.isDebugEnabled() && netZcomResponse != null) {
					log.debug("netZcom RESPONSE: Invalid: Result: "+netZcomResponse.getResult()+" Note: "+netZcomResponse.getScreenMessage());
				}
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			JSONObject jsonResponse = new JSONObject();
			
			// process netZcomResponse
			jsonResponse.element("authorized", netZcomResponse.getAuthorized());
			jsonResponse.element("note", netZcomResponse.getScreenMessage());
			// The three client fields are added only when client information exists. Within that
			// block a null value becomes an empty string, so a client with no email still gets
			// "email": "".
			if (netZcomResponse.getClientInformation()!=null){
				if (netZcomResponse.getClientInformation().getFirstName()!=null){
					jsonResponse.element("firstname", netZcomResponse.getClientInformation().getFirstName());
				} else {
					jsonResponse.element("firstname", "");
				}				
				
				if (netZcomResponse.getClientInformation().getLastName()!=null){
					jsonResponse.element("lastname", netZcomResponse.getClientInformation().getLastName());
				} else {
					jsonResponse.element("lastname", "");
				}				
				
				if (netZcomResponse.getClientInformation().getEmailAddress()!=null){
					jsonResponse.element("email", netZcomResponse.getClientInformation().getEmailAddress());
				} else {
					jsonResponse.element("email", "");
				}				
			}
			// The balance is sent as the toString of the returned value, and the key is left out
			// entirely when the service gives no balance.
			if (netZcomResponse.getAggregatedBalance()!=null){
				jsonResponse.element("aggregatedbalance",  netZcomResponse.getAggregatedBalance().toString());
			}
			
			//return response
			return Response.status(200).entity(jsonResponse.toString()).build();
			
		} catch (Exception exmJson) {
			if (log.isDebugEnabled()) log.info("Unable to handle json /gtx/clients request received : "+ exmJson.toString());
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.element("authorized", false);
			jsonResponse.element("note", "Exception in handling request");
			return Response.status(200).entity(jsonResponse.toString()).build();
		}	
	}

	/**
	 * Debit: it has the same validation and parsing chain as the balance endpoint. It rejects
	 * non-positive amounts, calls handleDeductBalance, and then adds the balance as it stands
	 * after the deduction.
	 */
	@Path("/gtx/transactions/debit")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response handlePaymentRequest(
			@HeaderParam("VendorID") String vendorID,
			@HeaderParam("Credential") String credential,
			@HeaderParam("Password") String password,
			@HeaderParam("SiteId") String siteId,
			@HeaderParam("DeviceId") String deviceId,
			InputStream inputData) {
		try {
			
			//Validate Header information
			NetZcomRestResponse netZcomRestResponse = validateHeaderInfo(vendorID, credential, password, siteId, deviceId);
			if (!netZcomRestResponse.isSuccess()) {
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", netZcomRestResponse.getNote());
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			
			JSONObject jsonRequest = ZPayHelper.parseFormDataRequestToJSONObject(inputData);
			if (jsonRequest==null){
				if (log.isDebugEnabled()) log.info("Unable to convert Application-JSON request received");
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Error handling request");
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			
			//construct RestRequest object from jsonObject
			NetZcomRestRequest netZcomRestRequest = getNetZcomRestRequest(jsonRequest, vendorID, credential, password, siteId, deviceId);
			if (netZcomRestRequest==null) {
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Exception in handling request");
				return Response.status(200).entity(jsonResponse.toString()).build();
			} 
			// The amount is checked before any netzcom Request is built. For example, an amount of
			// 0 or -5 returns "Invalid Amount" without reaching the service.
			if (netZcomRestRequest.getAmount().lessThanOrEqualTo(Price.Zero)){
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Invalid Amount");
				return Response.status(200).entity(jsonResponse.toString()).build();	
			}
			//construct Request from RestRequest
			Request netZcomRequest = getNetZcomRequest(netZcomRestRequest);
			
			//call service
			Service netZcomservice = new Service();
			// The reply copies authorized and screen message straight from this response, so a
			// declined deduction still returns 200 with the service's own message.
			com.branevia.netzcom.Response netZcomResponse = netZcomservice.handleDeductBalance(netZcomRequest);
			
			
			JSONObject jsonResponse = new JSONObject();
			
			jsonResponse.element("authorized", netZcomResponse.getAuthorized());
			jsonResponse.element("note", netZcomResponse.getScreenMessage());
			
			// The balance is fetched in a separate second service call after the deduction, using
			// the same Request object. A failure there does not change the debit result already
			// put into the reply.
			putBalanceAfter(netZcomservice, netZcomRequest, jsonResponse, "debit");
			
			return Response.status(200).entity(jsonResponse.toString()).build();
		} catch (Exception exmJson) {
			if (log.isDebugEnabled()) log.info("Unable to handle json /gtx/transactions/debit request received : "+ exmJson.toString());
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.element("authorized", false);
			jsonResponse.element("note", "Exception in handling request");
			return Response.status(200).entity(jsonResponse.toString()).build();
		}	
	}
	
	/**
	 * Message lookup: reads messageid and languageid from the form JSON, where the word ALL in
	 * either one means any value. It returns the matching CommMessage rows as a Messages array.
	 * Its success and failure replies use the capitalized keys Authorized and Note, while its
	 * exception paths use lowercase keys.
	 */
	@Path("/gtx/messages")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response handleMessageRequest(
			@HeaderParam("VendorID") String vendorID,
			@HeaderParam("Credential") String credential,
			@HeaderParam("Password") String password,
			@HeaderParam("SiteId") String siteId,
			@HeaderParam("DeviceId") String deviceId,
			InputStream inputData) {
		try {	
			
			//Validate Header information
			NetZcomRestResponse netZcomRestResponse = validateHeaderInfo(vendorID, credential, password, siteId, deviceId);
			if (!netZcomRestResponse.isSuccess()) {
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", netZcomRestResponse.getNote());
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			
			JSONObject jsonRequest = ZPayHelper.parseFormDataRequestToJSONObject(inputData);
			if (jsonRequest==null){
				if (log.isDebugEnabled()) 
					log.info("Unable to convert Application-JSON request received");
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Error handling request");
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			
			
			
			String messageID = null;
			String languageID = null;
			// -7 is the value passed for a side given as ALL, because only the side that is not
			// ALL gets parsed in the branches below.
			int messageIDInt = -7;
			int languageIDInt = -7;
			
			// The values are cast to String. A non-string JSON value, such as a bare number,
			// throws ClassCastException and ends in the generic exception reply.
			if (jsonRequest.get("messageid") != null ) {
				messageID = (String) jsonRequest.get("messageid");
			}
			if (jsonRequest.get("languageid") != null ) {
				languageID = (String) jsonRequest.get("languageid");
			} 
			
			// Both checks write into the same response object, so when both ids are missing the
			// second note, "Missing LanguageID", replaces the first.
			if (StrUtil.isEmpty(messageID)){
				netZcomRestResponse.setSuccess(false);
				netZcomRestResponse.setNote("Missing MessageID");
			}
			if (StrUtil.isEmpty(languageID)){
				netZcomRestResponse.setSuccess(false);
				netZcomRestResponse.setNote("Missing LanguageID");
			}		
			
			// From here on the keys are capitalized (Authorized, Note), unlike the lowercase keys
			// in the header and parse failure replies above.
			JSONObject jsonResponse = new JSONObject();
			if (netZcomRestResponse==null || !netZcomRestResponse.isSuccess()) {
				jsonResponse.element("Authorized", false);
				jsonResponse.element("Note", netZcomRestResponse.getNote());
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			jsonResponse.element("Authorized", true);
			jsonResponse.element("Note", "Getting COMM-Messages");
			
			List<CommMessage> messages = new ArrayList<CommMessage>();
			
			// The comparison ignores case, so "all" and "All" also act as ALL. The four branches
			// cover both ALL, language ALL, message ALL, and neither.
			if ("ALL".equals(messageID.toUpperCase()) && "ALL".equals(languageID.toUpperCase())) {
				messages = (new CommMessageDataBean()).getAllCommMessages();
			} else if ("ALL".equals(languageID.toUpperCase())){
				try {
					messageIDInt = Integer.parseInt(messageID);
				} catch (Exception ex){
					
				}
				messages = (new CommMessageDataBean()).getCommMessages(messageIDInt, languageIDInt);
			} else if ("ALL".equals(messageID.toUpperCase())){
				try {
					languageIDInt = Integer.parseInt(languageID);
				} catch (Exception ex){
					
				}
				messages = (new CommMessageDataBean()).getCommMessages(messageIDInt, languageIDInt);
			} else {
				// When neither side is ALL, a value that does not parse is replaced by 999999, so
				// "abc" with "1" queries getCommMessages(999999, 1).
				try {
					messageIDInt = Integer.parseInt(messageID);
				} catch (Exception ex){
					messageIDInt = 999999; // not existing
				}
				try {
					languageIDInt = Integer.parseInt(languageID);
				} catch (Exception ex){
					languageIDInt = 999999; // not existing
				}
				messages = (new CommMessageDataBean()).getCommMessages(messageIDInt, languageIDInt);
			}
			
			// An empty or null result still produces an empty Messages array, together with
			// Authorized true.
			JSONArray jMessages = new JSONArray();
			if (messages!=null && messages.size()>0){
				for (CommMessage commMessage : messages){
					JSONObject jcommMessage = new JSONObject();
					jcommMessage.put("MessageID", commMessage.getMessageID());
					jcommMessage.put("LanguageID", commMessage.getLanguage());
					jcommMessage.put("DefaultMessage", commMessage.getDefaultMessage());
					jcommMessage.put("CustomMessage", commMessage.getCustomMessage());
					jcommMessage.put("MessageLineLenght", commMessage.getMessageLineLenght());
					jcommMessage.put("UseCustom", commMessage.getUseCustom());
					jcommMessage.put("MsgGroup", commMessage.getMsgGroup());
					jcommMessage.put("MsgType", commMessage.getMsgType());
					jcommMessage.put("DSCR", commMessage.getDscr());
					// The numeric code is sent as a string, for example 3 becomes "3.0", because
					// Double.toString is used.
					jcommMessage.put("Code", Double.toString(commMessage.getCode()));
					jMessages.add(jcommMessage);
				}
			}
			jsonResponse.put("Messages", jMessages);
			
			//return response
			return Response.status(200).entity(jsonResponse.toString()).build();
			
		} catch (Exception exmJson) {
			if (log.isDebugEnabled()) log.info("Unable to handle json /gtx/messages request received : "+ exmJson.toString());
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.element("authorized", false);
			jsonResponse.element("note", "Exception in handling request");
			return Response.status(200).entity(jsonResponse.toString()).build();
		}	
	}
	

	/**
	 * Parameter lookup: reads section and name from the form JSON, treats ALL on either side as
	 * any value, and returns matching Param rows as a Params array. The success reply uses the
	 * capitalized keys Authorized and Note.
	 */
	@Path("/gtx/params")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response handleParamRequest(
			@HeaderParam("VendorID") String vendorID,
			@HeaderParam("Credential") String credential,
			@HeaderParam("Password") String password,
			@HeaderParam("SiteId") String siteId,
			@HeaderParam("DeviceId") String deviceId,
			InputStream inputData) {
		try {	
			
			//Validate Header information
			NetZcomRestResponse netZcomRestResponse = validateHeaderInfo(vendorID, credential, password, siteId, deviceId);
			if (!netZcomRestResponse.isSuccess()) {
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", netZcomRestResponse.getNote());
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			
			JSONObject jsonRequest = ZPayHelper.parseFormDataRequestToJSONObject(inputData);
			if (jsonRequest==null){
				if (log.isDebugEnabled()) 
					log.info("Unable to convert Application-JSON request received");
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Error handling request");
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			
			String section = null;
			String name = null;
			
			// As with messages, a non-string value causes ClassCastException and ends in the
			// generic exception reply.
			if (jsonRequest.get("section") != null ) {
				section = (String) jsonRequest.get("section");
			}
			if (jsonRequest.get("name") != null ) {
				name = (String) jsonRequest.get("name");
			} 
			
			JSONObject jsonResponse = new JSONObject();
			if (netZcomRestResponse==null || !netZcomRestResponse.isSuccess()) {
				jsonResponse.element("Authorized", false);
				jsonResponse.element("Note", netZcomRestResponse.getNote());
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			jsonResponse.element("Authorized", true);
			jsonResponse.element("Note", "Getting COMM-Messages");
			
			List<Param> params = new ArrayList<Param>();
			
			// Section and name are not checked for emptiness here. If either key is missing from
			// the form, toUpperCase throws NullPointerException and the caller gets "Exception in
			// handling request".
			if ("ALL".equals(section.toUpperCase()) && "ALL".equals(name.toUpperCase())) {
				params = (new ParamDataBean()).getAllParams();
			} else if ("ALL".equals(name.toUpperCase())){
				// The side given as ALL is passed to getParams as null. For example, section "net"
				// with name "ALL" calls getParams("net", null).
				params = (new ParamDataBean()).getParams(section,null);
			} else if ("ALL".equals(section.toUpperCase())){
				params = (new ParamDataBean()).getParams(null, name);
			} else {
				params = (new ParamDataBean()).getParams(section, name);
			} 
			
			
			JSONArray jParams = new JSONArray();
			if (params!=null && params.size()>0){
				for (Param param : params){
					JSONObject jparam = new JSONObject();
					jparam.put("Section", param.getSection());
					jparam.put("Name", param.getName());
					jparam.put("Value", param.getValue());
					jparam.put("Type", param.getType());
					jparam.put("Description", param.getDescription());
					
					jParams.add(jparam);
				}
			}
			jsonResponse.put("Params", jParams);
			
			//return response
			return Response.status(200).entity(jsonResponse.toString()).build();
			
		} catch (Exception exmJson) {
			if (log.isDebugEnabled()) log.info("Unable to handle json /gtx/params request received : "+ exmJson.toString());
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.element("authorized", false);
			jsonResponse.element("note", "Exception in handling request");
			return Response.status(200).entity(jsonResponse.toString()).build();
		}	
	}
	
	/**
	 * Credit: mirrors the debit endpoint step for step, but calls handleAddBalance and then
	 * reports the balance after the addition.
	 */
	@Path("/gtx/transactions/credit")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response handleCreditRequest(
			@HeaderParam("VendorID") String vendorID,
			@HeaderParam("Credential") String credential,
			@HeaderParam("Password") String password,
			@HeaderParam("SiteId") String siteId,
			@HeaderParam("DeviceId") String deviceId,
			InputStream inputData) {
		try {
			
			//Validate Header information
			NetZcomRestResponse netZcomRestResponse = validateHeaderInfo(vendorID, credential, password, siteId, deviceId);
			if (!netZcomRestResponse.isSuccess()) {
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", netZcomRestResponse.getNote());
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			
			JSONObject jsonRequest = ZPayHelper.parseFormDataRequestToJSONObject(inputData);
			if (jsonRequest==null){
				if (log.isDebugEnabled()) log.info("Unable to convert Application-JSON request received");
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Error handling request");
				return Response.status(200).entity(jsonResponse.toString()).build();
			}
			
			//construct RestRequest object from jsonObject
			NetZcomRestRequest netZcomRestRequest = getNetZcomRestRequest(jsonRequest, vendorID, credential, password, siteId, deviceId);
			if (netZcomRestRequest==null) {
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Exception in handling request");
				return Response.status(200).entity(jsonResponse.toString()).build();
			} 
			// Non-positive amounts are rejected before the service is reached, in the same way as
			// for debit.
			if (netZcomRestRequest.getAmount().lessThanOrEqualTo(Price.Zero)){
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("authorized", false);
				jsonResponse.element("note", "Invalid Amount");
				return Response.status(200).entity(jsonResponse.toString()).build();	
			}
			//construct Request from RestRequest
			Request netZcomRequest = getNetZcomRequest(netZcomRestRequest);
			
			//call service
			Service netZcomservice = new Service();
			// As with debit, authorized and note come straight from this response, and no null
			// check or result code check is done here.
			com.branevia.netzcom.Response netZcomResponse = netZcomservice.handleAddBalance(netZcomRequest);
			
			
			JSONObject jsonResponse = new JSONObject();
			
			jsonResponse.element("authorized", netZcomResponse.getAuthorized());
			jsonResponse.element("note", netZcomResponse.getScreenMessage());
			
			// The transaction label only changes the debug log text when the follow-up balance
			// lookup fails.
			putBalanceAfter(netZcomservice, netZcomRequest, jsonResponse, "credit");
			
			return Response.status(200).entity(jsonResponse.toString()).build();
		} catch (Exception exmJson) {
			if (log.isDebugEnabled()) log.info("Unable to handle json /gtx/transactions/credit request received : "+ exmJson.toString());
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.element("authorized", false);
			jsonResponse.element("note", "Exception in handling request");
			return Response.status(200).entity(jsonResponse.toString()).build();
		}	
	}
	
	/**
	 * Adds the balance after a debit or credit to the reply; a failed balance lookup leaves it out.
	 */
	private void putBalanceAfter(Service netZcomservice, Request netZcomRequest, JSONObject jsonResponse, String transaction) {
		// Exceptions are caught and only logged, so a failed lookup leaves the aggregatedbalance
		// key out without turning the transaction reply into an error.
		try {
			com.branevia.netzcom.Response netZcomResponse = netZcomservice.handleGetBalance(netZcomRequest);
			if (netZcomResponse!=null && netZcomResponse.getAggregatedBalance()!=null){
				jsonResponse.element("aggregatedbalance",  netZcomResponse.getAggregatedBalance().toString());
			}
		} catch (Exception exBalance) {
			if (log.isDebugEnabled()) log.info("Unable to get balance after " + transaction + " : "+ exBalance.toString());
		}
	}

	/**
	 * Builds the netzcom Request from the REST request. The amount comes over as a BigDecimal.
	 * Transaction ID generation, online mode, payment card type "1" and transaction code "0" are
	 * fixed on every call, and the user PIN is copied only when PIN use is enabled.
	 */
	private synchronized Request getNetZcomRequest(NetZcomRestRequest netZcomRestRequest) {
		Request netZcomRequest = new Request();
		ClientAuthentication clientAuthentication = new ClientAuthentication();
		netZcomRequest.setAmount(netZcomRestRequest.getAmount().toBigDecimal());
		netZcomRequest.setDeviceID(netZcomRestRequest.getDeviceId());
		// The device id header is used for both the device ID and the MAC field.
		netZcomRequest.setMAC(netZcomRestRequest.getDeviceId());
		netZcomRequest.setGenerateTransactionID(true);
		netZcomRequest.setOfflineMode(false);
		netZcomRequest.setPaymentCardType("1");
		netZcomRequest.setTransactionCode("0");
		if (netZcomRestRequest.isUserPINenabled()){
			netZcomRequest.setUserPINEnabled(true);
			netZcomRequest.setUserPIN(netZcomRestRequest.getUserPIN());
		} else {
			netZcomRequest.setUserPINEnabled(false);
		}
		netZcomRequest.setVendorID(netZcomRestRequest.getVendorId());
		
		// Each supported auth type copies one identifier into the ClientAuthentication. An auth
		// type matching none of the three leaves the authentication with no type or id set. A null
		// auth type throws here and ends in the caller's catch.
		if (netZcomRestRequest.getAuthType().equals(AuthType.CLIENT_ID)){
			clientAuthentication.setAuthType(AuthType.CLIENT_ID);
			clientAuthentication.setClientID(netZcomRestRequest.getClientID());
		} else
		if (netZcomRestRequest.getAuthType().equals(AuthType.CARD_NUMBER)){
			clientAuthentication.setAuthType(AuthType.CARD_NUMBER);
			clientAuthentication.setCardNumber(netZcomRestRequest.getCardNumber());
		} else
		if (netZcomRestRequest.getAuthType().equals(AuthType.NETWORK_ID)){
			clientAuthentication.setAuthType(AuthType.NETWORK_ID);
			// For NETWORK_ID the network id is stored through setClientID, since it uses the same
			// field as CLIENT_ID.
			clientAuthentication.setClientID(netZcomRestRequest.getNetworkID());
		}
		netZcomRequest.setClientAuthentication(clientAuthentication);
		return netZcomRequest;
	}
	
	/**
	 * Wraps ZPayHelper.parseNetZcomRest and then writes the five header values into the parsed
	 * request. Whatever the JSON body held for those fields is replaced by the headers.
	 */
	private synchronized NetZcomRestRequest getNetZcomRestRequest(JSONObject jsonRequest, String vendorID,
			String credential, String password, String siteId, String deviceId) {
		
		
		NetZcomRestRequest netZcomRestRequest = ZPayHelper.parseNetZcomRest(jsonRequest);
		// A null from the parser is passed straight to the caller, which turns it into the
		// "Exception in handling request" reply.
		if (netZcomRestRequest==null) return null;
		netZcomRestRequest.setVendorId(vendorID);
		netZcomRestRequest.setCredential(credential);
		netZcomRestRequest.setPassword(password);
		netZcomRestRequest.setSiteId(siteId);
		netZcomRestRequest.setDeviceId(deviceId);
		
		return netZcomRestRequest;
	}
	
	/**
	 * Checks that the credential, site and device headers name known records and that the device
	 * belongs to both that customer and that site. Each failed check returns early after setting
	 * only a note. success is set true only on the disabled-system path and after the final check.
	 */
	private synchronized NetZcomRestResponse validateHeaderInfo(String vendorID,
			String credential, String password, String siteId, String deviceId) {
		NetZcomRestResponse restResponse = new NetZcomRestResponse();
		
		
		// When NetZCorePay is disabled in SystemProperties, every header check is skipped and the
		// request counts as validated, even with all headers empty.
		if (!SystemProperties.getInstance().isNetZCorePayEnabled()){
			restResponse.setSuccess(true);
			restResponse.setNote("Validated header info.");
			return restResponse;
		}
		
		// The empty checks run in the order credential, site, device, so only the first missing
		// header is reported.
		if (StrUtil.isEmpty(credential)){
			restResponse.setNote("Credential was not provided");
			return restResponse;
		}
		
		if (StrUtil.isEmpty(siteId)){
			restResponse.setNote("Site ID was not provided");
			return restResponse;
		}
		if (StrUtil.isEmpty(deviceId)){
			restResponse.setNote("Device ID was not provided");
			return restResponse;
		}

		ZPayCustomer zPayCustomer = null;
		ZPayCustomerDataBean zPayCustomerDataBean = new ZPayCustomerDataBean();
		try {
			// The Credential header is looked up as a customer name. A lookup exception and a
			// missing customer give different notes.
			zPayCustomer = zPayCustomerDataBean.getZPayCustomerByName(credential);
		} catch (Exception ex){
			if (log.isDebugEnabled())
				log.debug("Exception when trying to get Customer: "+ ex.getMessage());
			restResponse.setNote("Exception when trying to get Customer");
			return restResponse;
		}
		if (zPayCustomer == null){
			restResponse.setNote("Customer is not found.");
			return restResponse;
		}
		
		ZPaySite zPaySite = null;
		ZPaySiteDataBean zPaySiteDataBean = new ZPaySiteDataBean();
		try {
			zPaySite = zPaySiteDataBean.getZPaySiteByName(siteId);
		} catch (Exception ex){
			if (log.isDebugEnabled())
				log.debug("Exception when trying to get Site: "+ ex.getMessage());
			restResponse.setNote("Exception when trying to get Site");
			return restResponse;
		}
		if (zPaySite == null){
			restResponse.setNote("Site is not found.");
			return restResponse;
		}
		
		ZPayDevice zPayDevice = null;
		ZPayDeviceDataBean zPayDeviceDataBean = new ZPayDeviceDataBean();
		try {
			zPayDevice = zPayDeviceDataBean.getZPayDeviceByName(deviceId);
		} catch (Exception ex){
			if (log.isDebugEnabled())
				log.debug("Exception when trying to get Device: "+ ex.getMessage());
			restResponse.setNote("Exception when trying to get Device");
			return restResponse;
		}		
		if (zPayDevice == null){
			restResponse.setNote("Device is not found.");
			return restResponse;
		}
		
		ZPayCustomer deviceCustomer = null;
		ZPaySite deviceSite = null;
		
		try {
			// The device record is resolved back to its own customer through its customer key, so
			// a device name alone cannot be used under another customer's credential.
			deviceCustomer = zPayCustomerDataBean.getZPayCustomer(zPayDevice.getCustomerKey());
		} catch (Exception ex){
			if (log.isDebugEnabled())
				log.debug("Exception when trying to get Device's Customer: "+ ex.getMessage());
			restResponse.setNote("Exception when trying to get Customer info for the Device");
			return restResponse;
		}
		if (deviceCustomer == null){
			restResponse.setNote("Unable to find the Customer or Credential for the Device");
			return restResponse;
		}
		// Example: Credential names customer A but the device's key points to customer B. equals
		// fails and the reply reads "Invalid Customer or Credential for the Device ID provided".
		if (!deviceCustomer.equals(zPayCustomer)){
			restResponse.setNote("Invalid Customer or Credential for the Device ID provided");
			return restResponse;
		}
		
		try {
			// The site check has the same shape: the device's site key must resolve to a record
			// equal to the site named in the SiteId header.
			deviceSite = zPaySiteDataBean.getZPaySite(zPayDevice.getSiteKey());
		} catch (Exception ex){
			if (log.isDebugEnabled())
				log.debug("Exception when trying to get Device's site code: "+ ex.getMessage());
			restResponse.setNote("Exception when trying to get site info for the Device");
			return restResponse;
		}
		
		if (deviceSite == null){
			restResponse.setNote("Unable to find the SiteCode for the Device");
			return restResponse;
		}
		if (!deviceSite.equals(zPaySite)){
			restResponse.setNote("Invalid SiteCode or for the Device ID provided");
			return restResponse;
		}
		// This point is reached only after all six lookups returned non-null records and both
		// ownership comparisons matched.
		restResponse.setSuccess(true);
		restResponse.setNote("Validated header info.");
		return restResponse;
		
	}
	
}
