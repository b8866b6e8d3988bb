/*
 * JAX-RS resource at admin/Auth that decides whether a service credential pair and a user
 * credential pair both carry admin privilege. A GET returns a fixed HTML notice. A POST passes its
 * JSON body to handleJSONRequest, which parses it with ZPayHelper and hands the result to
 * handleRequest. That method checks that all four fields are present, authenticates both pairs
 * through ZPayAuthenticator, and requires each membership to hold at least one admin class key.
 * Every outcome, including unparseable input and thrown exceptions, comes back as status 200 with
 * a JSON body holding success and msg. Callers must therefore read success rather than the HTTP
 * status.
 */
package com.zalberia.auth;

import com.valvizo.extended.ValviZoUserToken;
import com.branevia.netzcorepay.ZPayAuthenticator;
import com.branevia.netzcorepay.ZPayHelper;

import java.io.InputStream;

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
 * Authentication service that checks whether both a secure service and a user
 * have admin privilege.
 */
@Path ( "admin/Auth" )
public class AdminAuth {

	private static final Logger log = LoggerFactory.getLogger(AdminAuth.class);

	@GET
	@Produces ( MediaType.TEXT_HTML )
	public String responseHTML() {

		// Written only when debug logging is enabled, although the message itself goes out at info
		// level. The same pattern holds for every log call in this class.
		if (log.isDebugEnabled())
			log.info("Someone is checking if the Admin Auth is active");

		// The page is a constant string, and nothing from the request is echoed into it.
		return "<html> " +
				"<title>Admin Auth</title>" +
				"<body><h2>It is an Authentication Service. " +
				"For more information, please contact " +
				"<a href=\"http://vendor.example\"> Example Vendor" +
				"</body>" +
				"</h2></html> ";
	}
	/**
	 * inputData
	 * 
	 * SecureID - login ID of the secure service
	 * SecureKey - key of the secure service
	 * 
	 * UserName - login ID of the owner of the privileged action 
	 * Password - Password of the owner of the privileged action
	 * 
	 * returnData
	 * 
	 * success - true if the action is privileged
	 * msg - Result of Authentication
	 */
	@POST
	@Produces ( MediaType.APPLICATION_JSON )
	@Consumes ( MediaType.APPLICATION_JSON )
	public Response handleJSONRequest( InputStream inputData) {
		Response response = null;
		JSONObject jsonRequest = null;
		
		try{
			// Parsing can fail in two ways. A null return is handled just below. Anything thrown
			// here or inside handleRequest lands in the catch, and both paths give success false.
			jsonRequest = ZPayHelper.parseJSONRequestToJSONObject(inputData);
			// If the request cannot be parsed in to JSON format
			if (jsonRequest == null){
				if (log.isDebugEnabled())
					log.info("Unable to convert Application-JSON request received Admin Auth");
				JSONObject jsonResponse =  new JSONObject();
						
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "Error handling request");
			
				// A request that cannot be parsed still gets status 200, and the failure shows
				// only in success false.
				response = Response.status(200).entity(jsonResponse.toString()).build();
				return response;
			}

			response = handleRequest(jsonRequest);
		}catch (Exception exmJson){
			if (log.isDebugEnabled())
				log.info("Unable to handle json request received : " + exmJson.toString());
			
			// The exception text is only logged, and the caller receives a fixed generic message
			// instead.
			JSONObject jsonResponse =  new JSONObject();
					
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Exception in handling request");
		
			response = Response.status(200).entity(jsonResponse.toString()).build();
		}		
		
		return response;
		
		}
		
	private Response handleRequest(JSONObject jsonRequest){
		JSONObject jsonResponse =  new JSONObject();
		
		// Fields are checked in the order SecureID, SecureKey, UserName, Password, and the first
		// absent key decides the message. For example, a body holding only UserName gets "SecureID
		// not provided".
		if (jsonRequest.get("SecureID") == null){
			
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "SecureID not provided");
			if (log.isDebugEnabled())
				log.info("SecureID not provided.");
		}
		else if (jsonRequest.get("SecureKey") == null){
			
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "SecureKey not provided");
			if (log.isDebugEnabled())
				log.info("SecureKey not provided.");
		}

		else if (jsonRequest.get("UserName") == null){
			
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "UserName not provided");
			if (log.isDebugEnabled())
				log.info("UserName not provided.");
		}
		else if (jsonRequest.get("Password") == null){
			
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Password not provided");
			if (log.isDebugEnabled())
				log.info("Password not provided.");
		}
		// If the SecureID and UserName are identical
		else if (jsonRequest.getString("SecureID").equalsIgnoreCase(jsonRequest.getString("UserName"))){
			
			// The comparison ignores case, so SecureID "Svc" with UserName "svc" is rejected
			// before any authentication call, and one account name cannot pass as both parties.
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Invalid login");
			if (log.isDebugEnabled())
				log.info("Invalid login, because the SecureID and UserName are matching. ");
		}
		else {

			// All four keys are known to be present at this point, and each value is read as a
			// string.
			String secureID = jsonRequest.getString("SecureID");
			String secureKey = jsonRequest.getString("SecureKey");
			String userName = jsonRequest.getString("UserName");
			String password = jsonRequest.getString("Password");
			
			// Authenticate the secure service
			ValviZoUserToken secureIDToken = ZPayAuthenticator.getInstance().getAuthenticatClientID(secureID, secureKey);
			// Authenticate the user
			ValviZoUserToken adminToken = ZPayAuthenticator.getInstance().getAuthenticatClientID(userName, password);

			// Both authentications have already run before either result is tested. Because the
			// service token is checked first, when both fail the message names the secure token.
			if (secureIDToken == null){
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "Secure token is invalid");
				
				if (log.isDebugEnabled())
					log.info("Secure token is invalid");
			}				
			else if (adminToken == null){
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "Admin token is invalid");
				
				if (log.isDebugEnabled())
					log.info("Admin token is invalid");
			}
			else if (secureIDToken.getMembership().getAdminClassKeys().size() < 1){
				// Privilege means a non-empty admin class key collection: one key passes, and zero
				// fails.
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "SecureID token does not have Admin privilege");

				if (log.isDebugEnabled())
					log.info("SecureID token does not have Admin privilege");
			}
			else if (adminToken.getMembership().getAdminClassKeys().size() < 1){
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "User token does not have Admin privilege");

				if (log.isDebugEnabled())
					log.info("User token does not have Admin privilege");
			}
			else {
				// Reached only when both tokens exist and each holds at least one admin class key.
				jsonResponse.element("success", true);
				jsonResponse.element("msg", "Authorized Admin User");
				
				if (log.isDebugEnabled())
					log.info("Authorized Admin User");
			}
		}
			
		// Response is always a 200 status
		return Response.status(200).entity(jsonResponse.toString()).build();
	}

}
