/*
 * Logs an operator in to a remote JSON web service, keeps the session ID it returns, sends
 * requests under that session, and logs out again. A caller calls open with the connection
 * settings, checks isOpen, calls execute as often as needed, then close; the settings object and
 * sessionID are the state these calls share. Every call builds a new Jersey client and posts JSON
 * with a DevKey header, treating any status other than 200 as failure. open and execute catch
 * their own exceptions, so a failure shows only as a closed connection or a null result.
 */
package com.valvizo.connector.transerver.touchnetonecard;

import com.valvizo.value.PelmeLinOneCard;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.json.JSONConfiguration;

import java.io.IOException;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PelmeLinOneCardConnection {
	private static final Logger log = LoggerFactory.getLogger(PelmeLinOneCardConnection.class);
	/**
	 * Holds the Result from login; null or empty means closed, which isOpen tests and execute
	 * depends on.
	 */
	private String sessionID = null;
	/**
	 * Holds the settings from the last open; close treats a non-null value as a logout still owed
	 * and clears it afterwards.
	 */
	private PelmeLinOneCard pelmeLinOneCard = null;
	
	private final String LOGIN_PATH = "/operator/login";
	private final String LOGOUT_PATH = "/operator/logout";
	
	public PelmeLinOneCardConnection() {
		
	}
	
	/**
	 * Stores the settings before anything can fail, so close can still send a logout after a
	 * failed login. Any exception, such as a non-200 status or a body that is not a JSON object,
	 * is caught and only logged at debug level, leaving sessionID unchanged.
	 */
	public void open(PelmeLinOneCard requestPelmeLinOneCard) throws IOException {

		try {
			pelmeLinOneCard = requestPelmeLinOneCard;
			Client client = getClient();
			
			JSONObject jsonInput = new JSONObject();
			jsonInput.element("OperatorID", pelmeLinOneCard.getOperatorID())
						.element("PIN", pelmeLinOneCard.getOperatorPassword())
						.element("TerminalID", pelmeLinOneCard.getTerminalID())
						.element("TerminalType", pelmeLinOneCard.getTerminalType().getDescription())
						.element("OriginID", pelmeLinOneCard.getApplicationOriginID())
						.element("ExpiredInMinutes", pelmeLinOneCard.getSessionExpiryInMinutes());
			

			WebResource webResource = client.resource(pelmeLinOneCard.getWebServiceUrl() + LOGIN_PATH);
			ClientResponse response = webResource.accept("application/json")
					.type("application/json").header("DevKey",pelmeLinOneCard.getDeveloperKey())
					.post(ClientResponse.class, jsonInput.toString());
			String output = response.getEntity(String.class);
			if (response.getStatus() != 200) {
				throw new RuntimeException("Failed : HTTP error code : "
						+ response.getStatus());
			}
			JSONObject jsonOutput =  (JSONObject) JSONSerializer.toJSON(output);
			String sID = jsonOutput.getString("Result");
			// An empty Result counts as a failed login: sessionID becomes null and isOpen returns
			// false.
			if(sID != null && sID.length() > 0){
				sessionID = sID;
			}else{
				sessionID = null;
			}
		} catch (Exception exception) {
			if(log.isDebugEnabled()){
				log.debug("Exception when try to open pelmelin: " +exception.toString());
			}
		}
	}
	
	/**
	 * Returns the parsed response object, or null when the connection is not open, the status is
	 * not 200, or any other exception occurs; callers cannot tell these cases apart from the
	 * result.
	 */
	public JSONObject execute(String requestPath, OneCardRequest req){
		JSONObject jsonOutput =null;
		try{
			if(isOpen()){
				Client client = getClient();
				JSONObject jsonInput = new JSONObject();
				jsonInput.element("OperatorID", pelmeLinOneCard.getOperatorID())
							.element("PIN", pelmeLinOneCard.getOperatorPassword())
							.element("TerminalID", pelmeLinOneCard.getTerminalID())
							.element("TerminalType", pelmeLinOneCard.getTerminalType().getDescription())
							.element("OriginID", pelmeLinOneCard.getApplicationOriginID())
							.element("ExpiredInMinutes", pelmeLinOneCard.getSessionExpiryInMinutes());
				
	
				// requestPath is appended to the service URL exactly as given, so a base URL
				// ending in /api and a path of /x give a URL ending in /api/x.
				WebResource webResource = client.resource(pelmeLinOneCard.getWebServiceUrl() + requestPath);
				
				ClientResponse response = webResource.accept("application/json")
						.type("application/json").header("DevKey",pelmeLinOneCard.getDeveloperKey())
						.post(ClientResponse.class, getJsonRequest(req).toString());
				String output = response.getEntity(String.class);
				if (response.getStatus() != 200) {
					throw new RuntimeException("Failed : HTTP error code : "
							+ response.getStatus());
				}
				jsonOutput =  (JSONObject) JSONSerializer.toJSON(output);
			}
		}
		catch(Exception ex){
			if(log.isDebugEnabled()){
				log.debug("Exception when executing request "+ requestPath + ":" + ex.getMessage());
			}
		}
		return jsonOutput;
	}
	
	/**
	 * Safe to call twice: the second call finds pelmeLinOneCard null and sends nothing.
	 */
	public void close(){
		// keep the session id for the logout request before dropping it
		String closingSessionID = sessionID;
		// Clearing it first makes isOpen false even if the logout post below throws.
		sessionID = null;
		if (pelmeLinOneCard != null) {
			Client client = getClient();
			JSONObject jsonInput = new JSONObject();
			// The session ID sent is the one saved above, which is null if open never obtained
			// one.
			jsonInput.element("SessionID", closingSessionID)
					.element("OperatorID", pelmeLinOneCard.getOperatorID())
					.element("PIN", pelmeLinOneCard.getOperatorPassword())
					.element("TerminalID", pelmeLinOneCard.getTerminalID())
					.element("TerminalType",
							pelmeLinOneCard.getTerminalType().getDescription())
					.element("OriginID", pelmeLinOneCard.getApplicationOriginID())
					.element("ExpiredInMinutes",
							pelmeLinOneCard.getSessionExpiryInMinutes());
			WebResource webResource = client.resource(pelmeLinOneCard
					.getWebServiceUrl() + LOGOUT_PATH);
			ClientResponse response = null;
			try {
				response = webResource
						.accept("application/json").type("application/json")
						.header("DevKey", pelmeLinOneCard.getDeveloperKey())
						.post(ClientResponse.class, jsonInput.toString());
			} catch (Exception ex) {
				if (log.isDebugEnabled()) {
					log.warn(ex.getMessage());
				}
			}
			// A missing response, such as a connection failure, is ignored. A non-200 status
			// throws, and then pelmeLinOneCard is not cleared, so a later close sends a second
			// logout with a null SessionID.
			if(null != response){
				if (response.getStatus() != 200) 
				{
	
					throw new RuntimeException("Failed : HTTP error code : "
							+ response.getStatus());
				}
			}
			pelmeLinOneCard = null;
		}
	}
    
	/**
	 * An empty session ID counts as closed, just as null does.
	 */
	public boolean isOpen(){
		return sessionID != null && sessionID.length()>0;
	}
    
	/**
	 * Nothing is cached, so open, execute and close each build their own client with POJO JSON
	 * mapping turned on.
	 */
	private Client getClient(){
        ClientConfig clientConfig = new DefaultClientConfig();
        clientConfig.getFeatures().put(
                JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
        return Client.create(clientConfig);
	}
    
	/**
	 * SessionID is always put, even when null; every other field goes in only when non-null, so an
	 * empty string is still sent. Two keys differ from the getter names: getCutomerNumber feeds
	 * CustomerNumber and getBalanceNumber feeds Balance. The request's pin is not among the copied
	 * fields.
	 */
	private JSONObject getJsonRequest(OneCardRequest request){
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.element("SessionID", sessionID);
		if(request.getOriginID()!= null){
			jsonRequest.element("OriginID", request.getOriginID());
		}
		if(request.getAccountID()!= null){
			jsonRequest.element("AccountID", request.getAccountID());
		}
		if(request.getAccountType()!= null){
			jsonRequest.element("AccountType", request.getAccountType());
		}
		if(request.getCutomerNumber()!= null){
			jsonRequest.element("CustomerNumber", request.getCutomerNumber());
		}
		if(request.getTranType()!= null){
			jsonRequest.element("TranType", request.getTranType());
		}
		if(request.getProcessingType()!= null){
			jsonRequest.element("ProcessingType", request.getProcessingType());
		}
		if(request.getOneCardTransID()!= null){
			jsonRequest.element("OneCardTransID", request.getOneCardTransID());
		}
		if(request.getBillType()!= null){
			jsonRequest.element("BillType", request.getBillType());
		}
		if(request.getAmount()!= null){
			jsonRequest.element("Amount", request.getAmount());
		}
		if(request.getUnits()!= null){
			jsonRequest.element("Units", request.getUnits());
		}
		if(request.getUnitMode()!= null){
			jsonRequest.element("UnitMode", request.getUnitMode());
		}
		if(request.getTransDate()!= null){
			jsonRequest.element("TransDate", request.getTransDate());
		}
		if(request.getBuffered()!= null){
			jsonRequest.element("Buffered", request.getBuffered());
		}
		if(request.getIsAsync()!= null){
			jsonRequest.element("IsAsync", request.getIsAsync());
		}
		if(request.getHoldDays()!= null){
			jsonRequest.element("HoldDays", request.getHoldDays());
		}
		if(request.getFundType()!= null){
			jsonRequest.element("FundType", request.getFundType());
		}
		if(request.getBalanceNumber()!= null){
			jsonRequest.element("Balance", request.getBalanceNumber());
		}
				
		return jsonRequest;
	}
}
