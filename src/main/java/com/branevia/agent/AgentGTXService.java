/*
 * Exposes a JAX-RS resource under /service with one GET liveness page and four multipart POST
 * endpoints for agents and stations: agent registration, job archiving, job purging and station
 * registration. Each POST handler takes its inputs from HTTP headers and hands them to a
 * connector, a data bean or a manager that it creates fresh for that request. The class keeps no
 * state between calls except the static logger. Every handler answers with a JSON object holding a
 * boolean "success" and a text "note". Both success and failure return HTTP 200, so callers must
 * check the "success" flag rather than the status code.
 */
package com.branevia.agent;

import com.valvizo.connector.AgentToGTXInprocessClient;
import com.valvizo.databean.JobArchiveDataBean;
import com.valvizo.paypoint.PayStationManager;
import com.valvizo.types.JobArchiveType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.XmlRpcType;
import com.valvizo.value.JobArchive;
import com.valvizo.xmlrpc.BaseGTXXmlRpcServerBean;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is Java program that listens to service requests from the agents
 */
@Path("/service")
public class AgentGTXService {

    /* Logger for this class */
    private static final Logger log = LoggerFactory.getLogger(AgentGTXService.class);

  /**
   * This service is called by the Agents to determine if the Server is on
   *
   * @return Health Report
   */
  @Path("/gtxactive")
  @GET
  @Produces("text/html")
  public String responseHTML() {

    // Go Log it
    if (log.isDebugEnabled()) {
      log.info("Someone is checking if the GTX Agent Service is active");
    }

    // The page is a fixed string and checks no server state, so a reply only shows that the
    // service is deployed and reachable.
    return "<html> <title>GTX Agent Service</title><body><h2>It is GTX Agent Service. For more information, please contact <a href=\"http://vendor.example\"> Example Vendor</body></h2></html> ";
  }

    /**
   * This service is used to register the Agent
   *
   * @return success
   */
  @Path("/registration")
  @POST
  @Produces("application/json")
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  public Response handlePaymentRequest(
          @HeaderParam("printServerName") String printServerName,
          @HeaderParam("spoolerTypeKey") Integer  spoolerTypeKey,
          @HeaderParam("osName") String osName,
          @HeaderParam("osVersion") String osVersion,
          @HeaderParam("javaVersion") String javaVersion,
          InputStream inputData) {

    try {

        // Get Client
        AgentToGTXInprocessClient agentToGTXInprocessClient = new AgentToGTXInprocessClient();
        // The integer spoolerTypeKey header is turned into a PrintSpoolerType before the agent is
        // registered. Any exception from that lookup or from registerAgent goes to the catch below
        // and produces the failure JSON.
        agentToGTXInprocessClient.registerAgent(printServerName, PrintSpoolerType.findByKey(spoolerTypeKey), osName, osVersion, javaVersion);
        // Return object
        JSONObject jsonResponse = new JSONObject();
        // On success the body is {"success":true,"note":"registered Agent"}.
        jsonResponse.element("success", true);
        jsonResponse.element("note", "registered Agent");

      // Response
      return Response.status(200).entity(jsonResponse.toString()).build();

    }
    catch (Exception exmJson) {

      if (log.isDebugEnabled()) {
        log.info("Unable to handle json request received : " + exmJson.toString());
      }

      // Return false
      JSONObject jsonResponse = new JSONObject();
      jsonResponse.element("success", false);
      jsonResponse.element("note", "Exception in handling request");

      // Failure also returns status 200; only the "success":false flag and the fixed note tell the
      // caller that the request did not go through.
      return Response.status(200).entity(jsonResponse.toString()).build();
    }

  }


  /**
  * This service is used to archive the Job
  * @return success or failure
  */
  @Path("/archivejob")
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  public Response handleArchiveJobRequest(
          @HeaderParam("serverKey") Integer serverKey,
          @HeaderParam("queueNo") Integer queueNo,
          @HeaderParam("jobKey") Integer jobKey,
          @HeaderParam("fileName") String fileName,
          InputStream inputData) {

    try {

        // Build the Job Archive value
        JobArchive ja = new JobArchive();
        // The queueNo header fills both the print queue number and the target queue number, so the
        // archive record points back to the queue the job came from.
        ja.setPrintServerKey(serverKey);
        ja.setPrintQueueNum(queueNo);
        ja.setTargetQueueNum(queueNo);
        ja.setPrintjobkey(jobKey);
        ja.setFileName(fileName);

        // Create the Job Archive on the system
        JobArchiveDataBean jadb = new JobArchiveDataBean();
        // persist returns the stored archive. Success here means only that no exception was
        // thrown; none of the stored values are sent back to the caller.
        ja = jadb.persist(ja);

        // Return object
        JSONObject jsonResponse = new JSONObject();
        jsonResponse.element("success", true);
        jsonResponse.element("note", "Archived Job");

      // Response
      return Response.status(200).entity(jsonResponse.toString()).build();

    }
    catch (Exception exmJson) {

      if (log.isDebugEnabled()) {
        log.info("Unable to handle json request received : " + exmJson.toString());
      }

      // Return false
      JSONObject jsonResponse = new JSONObject();
      jsonResponse.element("success", false);
      jsonResponse.element("note", "Exception in handling request");

      return Response.status(200).entity(jsonResponse.toString()).build();
    }

  }

  /**
  * This service is used to purge the Job
  * @return success or failure
  */
  @Path("/purgejob")
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  public Response handlePurgeJobRequest(
          @HeaderParam("serverKey") Integer serverKey,
          @HeaderParam("queueNo") Integer queueNo,
          @HeaderParam("fileName") String fileName,
          InputStream inputData) {

    try {

    // Look up the Job Archive and mark it purged
    JobArchiveDataBean jadb = new JobArchiveDataBean();
    // The archive is found by server key, queue number and file name. This endpoint receives no
    // job key.
    JobArchive ja = jadb.getJobArchive(serverKey, queueNo, fileName);
    // If no archive matches, nothing is changed, but the response below still reports success, so
    // a purge of an unknown file looks the same as a real one.
    if (ja != null) {
        // The record is kept and updated, not removed: it is marked with the Purge archive type
        // and flagged as deleted, then persisted again.
        ja.setArchiveType(JobArchiveType.Purge);
        ja.setDeleted(true);
        jadb.persist(ja);
    }

    // Return object
    JSONObject jsonResponse = new JSONObject();
    jsonResponse.element("success", true);
    jsonResponse.element("note", "Purged Job");

      // Response
      return Response.status(200).entity(jsonResponse.toString()).build();

    }
    catch (Exception exmJson) {

      if (log.isDebugEnabled()) {
        log.info("Unable to handle json request received : " + exmJson.toString());
      }

      // Return false
      JSONObject jsonResponse = new JSONObject();
      jsonResponse.element("success", false);
      jsonResponse.element("note", "Exception in handling request");

      return Response.status(200).entity(jsonResponse.toString()).build();
    }

  }
    /**
   * This service is used to register the Station according to the IP
   * @return success
   */
  @Path("/registerstation")
  @POST
  @Produces("application/json")
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  public Response handleRegisterStationRequest(
          @Context HttpServletRequest request,
          @HeaderParam("stationName") String stationName,
          @HeaderParam("osName") String osName,
          @HeaderParam("osVersion") String osVersion,
          @HeaderParam("javaVersion") String javaVersion,
          InputStream inputData) {

    try {

        // Get the IP Address the request came from
        String ipAddressRequestCameFrom = request.getRemoteAddr();

      // Just Log
      if (log.isDebugEnabled()) {
        log.debug("Request to register Station " + stationName + " with OS " +
                osName + "and Version " + osVersion + " running Java " + javaVersion +
                " requested from IP " + ipAddressRequestCameFrom);
      }

      // Register the IP & StationName
      BaseGTXXmlRpcServerBean client = new BaseGTXXmlRpcServerBean();
      client.setXmlRpcType(XmlRpcType.StationToGTX);
      // The pay station record is enforced only when registerIP returns true. When it returns
      // false, execution still goes on to the success response below.
      if (client.registerIP(ipAddressRequestCameFrom, stationName)) {

        // Now Enforce the existence of the PayStation
        PayStationManager psm = new PayStationManager();
        psm.enforcePayStationExistence(stationName, osName, osVersion, javaVersion);
      }

      // This line runs whether or not registerIP succeeded, so it does not confirm that the pay
      // station exists.
      log.debug ("Registerd Station: " + stationName + " with OS Name: " + osName + " OS Version: " +
                       osVersion + " and Java: " + javaVersion);

      // Return object
      JSONObject jsonResponse = new JSONObject();
      jsonResponse.element("success", true);
      jsonResponse.element("note", "Registed Station");

      // Response
      return Response.status(200).entity(jsonResponse.toString()).build();

    }
    catch (Exception exmJson) {

      if (log.isDebugEnabled()) {
        log.info("Unable to handle json request received : " + exmJson.toString());
      }

      // Return false
      JSONObject jsonResponse = new JSONObject();
      jsonResponse.element("success", false);
      jsonResponse.element("note", "Exception in handling request");

      return Response.status(200).entity(jsonResponse.toString()).build();
    }

  }

}
