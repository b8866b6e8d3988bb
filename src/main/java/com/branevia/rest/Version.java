/*
 * Answers GET requests on /version with a JSON object whose Version field is "GTX " followed by
 * the full version string from the system Version class.
 */
package com.branevia.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/version")
public class Version {

	/** Declare Log variables defining the logging output */
	private static final Logger log = LoggerFactory.getLogger(Version.class);

	/** @return response holding the JSON object as a string */
	@GET
	@Produces({ "application/json" })
	@Consumes("application/json")
	public Response getRequestMultiPartFormData() {

		Response response = null;
		try {
			  JSONObject jsonResponse = new JSONObject();
			  // The fully qualified name is needed because this resource class is also called
			  // Version.
			  jsonResponse.element("Version", "GTX " + com.valvizo.system.Version.getFullVersion());
		  return Response.status(200).entity(jsonResponse.toString())
					  .build();
		}
		catch (Exception exmJson) {
		  if (log.isDebugEnabled()) {
		    log.info("Unable to handle json request received : "
		        + exmJson.toString());
		  }
        // On failure the reply still has status 200, but it carries Authorized false and a note
        // instead of a Version field.
        JSONObject jsonResponse = new JSONObject();
		jsonResponse.element("Authorized", false);
        jsonResponse.element("Note", "Exception in handling request");
		return Response.status(200).entity(jsonResponse.toString())
				.build();
		}
  }

}
