/*
 * Answers a multipart POST with JSON that lists the names of the active print queues on the first
 * print server the data bean returns. The form's SecureID, SecureKey and SiteCode are copied into
 * a NetPrintRequest. The servers and queues are then read from the print server and print queue
 * data beans, and the queues are filtered by their ACTIVE state. Every outcome returns HTTP 200;
 * the "success" flag tells them apart.
 */
package com.branevia.cloudprinting;

import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.types.PrintQueueState;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.sun.jersey.multipart.FormDataParam;

import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This cloud printing web service returns the list of active printer queues.
 */
@Path("/getprinterlist")
public class GetPrinterList {

    /* Logger for this class */
    private static final Logger log = LoggerFactory.getLogger(GetPrinterList.class);


    /**
     * Handles the request for the names of the active printer queues.
     *
     * @return status
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response handleGetListRequest(
            @FormDataParam("SecureID") String secureID,
            @FormDataParam("SecureKey") String secureKey,
            @FormDataParam("SiteCode") String siteCode) {

        // Create the cloud request
        NetPrintRequest netPrintRequest = new NetPrintRequest();
        netPrintRequest.setSecureID(secureID);
        netPrintRequest.setSecureKey(secureKey);
        netPrintRequest.setSiteCode(siteCode);
        try {

            // "success" is set to true before any lookup runs. The catch builds a new object, so a
            // failed request never carries this true flag.
            JSONObject jsonResponse = new JSONObject();
            jsonResponse.element("success", true);

            //  get Print Server
            PrintServerDataBean psdb = new PrintServerDataBean();
            // Only the first server in the returned list is used. If the list is empty, get(0)
            // throws, and the catch sends the failure response.
            PrintServer ps = psdb.getAllPrintServers().get(0);

            // Send just the active queues
            PrintQueueDataBean pqdb = new PrintQueueDataBean();
            List<PrintQueue> printQueues = pqdb.getPrintQueues(ps.getKey());
            List<String> queueNames = new LinkedList<String>();
            for (PrintQueue pq : printQueues) {
                // A queue whose state is null makes equals throw here, and the whole request then
                // fails instead of skipping that queue.
                if (pq.getPrintQueueState().equals(PrintQueueState.ACTIVE)) {
                   queueNames.add(pq.getQueueName());
                }
            }
            // The names are sent as the List's toString text, not as a JSON array. For example,
            // active Q1 and Q3 give "[Q1, Q3]", and no active queues give "[]".
            jsonResponse.element("printer", queueNames.toString());

          // Return object
          return Response.status(200).entity(jsonResponse.toString()).build();

        }
        catch (Exception ex) {

          // JUst Log
          if (log.isDebugEnabled()) {
            log.debug("Exception: " + ex.getMessage());
          }
          // Return object
          JSONObject jsonResponse = new JSONObject();
          jsonResponse.element("success", false);
          jsonResponse.element("note", "Exception while processing file");

          // Return object
          return Response.status(200).entity(jsonResponse.toString()).build();
        }

    }

}
