/*
 * Accepts meter-read reports as JSON over HTTP POST, turns them into a MeterRead with its line
 * items, and persists both through data beans; a GET returns a static HTML page. The POST body is
 * parsed by ZPayHelper and handed to handleRequest, which calls getMeterRead to build the value
 * object and then persists the read before its items. Replies built here carry HTTP 200, with
 * success and msg fields telling the caller whether the read was logged.
 */
package com.branevia.paystation;

import com.valvizo.databean.MeterReadDataBean;
import com.valvizo.databean.MeterReadItemDataBean;
import com.valvizo.types.JobType;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.MeterRead;
import com.valvizo.value.MeterReadItem;
import com.valvizo.value.MetricPaperSize;
import com.branevia.netzcorepay.ZPayHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/meterread")
public class MeterReadService {

	/** Declare Log variables defining the logging output */
	private static final Logger log = LoggerFactory
			.getLogger(MeterReadService.class);

	@GET
	@Produces("text/html")
	public String responseHTML() {
		if (log.isDebugEnabled()) {
			log.info("Example Vendor's PayStation Service: Someone is checking if the AVRO services is active");
		}
		// Static page returned for every GET; it only shows that the service is reachable.
		return "<html> <title>ReleaseStation Service</title>"
				+ "<body><h2>It is ValviZo ReleaseStation Service. "
				+ "For more information, please contact "
				+ "<a href=\"http://vendor.example\"> Example Vendor</body></h2></html> ";
	}

	@POST
	@Produces("application/json")
	@Consumes("text/plain")
	public Response handleJSONRequest(InputStream inputData) {
		Response response = null;
		try {
			JSONObject jsonRequest = ZPayHelper
					.parseJSONRequestToJSONObject(inputData);

			// A null parse result gets its own failure reply here, and handleRequest repeats the
			// same null check.
			if (jsonRequest == null) {
				if (log.isDebugEnabled()) {
					log.info("Unable to convert Application-JSON request received for meter read");
				}
				JSONObject jsonResponse = new JSONObject();
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "Error handling request"); 
				return  Response.status(200).entity(jsonResponse.toString())
						.build();
			}
			response = handleRequest(jsonRequest);
		} catch (Exception exmJson) {
			if (log.isDebugEnabled()) {
				log.info("Unable to handle json request received for meter read: "
						+ exmJson.toString());
			}
			// Any exception from parsing or handling yields null instead of a JSON reply, which
			// JAX-RS answers with an empty 204 response with no success or msg fields.
			return null;
		}

		return response;
	}

	private Response handleRequest(JSONObject jsonRequest) {

		JSONObject jsonResponse = new JSONObject();
		if (jsonRequest == null) {
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Error handling request");
			if (log.isDebugEnabled()) {
				log.error("Error producing JSONObject from Request");
			}
			return Response.status(200).entity(jsonResponse.toString())
					.build();
		}

		// A null here means some field had the wrong JSON type or an unparsable number, and the
		// whole read is rejected, not just the bad field.
		MeterRead meterRead = getMeterRead(jsonRequest);
		if (meterRead == null) {
			jsonResponse.element("success", false);
			jsonResponse.element("msg", "Meter Read has NOT been logged");
		} else {
			MeterReadDataBean meterReadDataBean = new MeterReadDataBean();
			MeterReadItemDataBean meterReadItemDataBean = new MeterReadItemDataBean();
			List<MeterReadItem> meterReadItems = meterRead
					.getMeterReadItemList();

			try {

				// The parent read is persisted first because each item needs its key as
				// meterReadID; items persisted before it would have no parent key.
				meterRead = meterReadDataBean.persist(meterRead);
				if (meterReadItems != null && meterReadItems.size() > 0) {
					for (MeterReadItem item : meterReadItems) {
						item.setMeterReadID(meterRead.getKey());
						item = meterReadItemDataBean.persist(item);
					}
				}
			} catch (Exception ex) {
				if (log.isDebugEnabled()) {
					log.debug("Exception when handling MeterRead: "
							+ ex.toString());
				}
				// This exception may come after the read or some items were already persisted, yet
				// the reply still reports that nothing was logged.
				jsonResponse.element("success", false);
				jsonResponse.element("msg", "Meter Read has NOT been logged; exception");
				return Response.status(200).entity(jsonResponse.toString()).build();

			}

			jsonResponse.element("success", true);
			jsonResponse.element("msg", "Meter Read has been logged");
		}

		return Response.status(200).entity(jsonResponse.toString()).build();
	}

	@SuppressWarnings("unchecked")
	private MeterRead getMeterRead(JSONObject jsonRequest) {

		MeterRead meterRead = new MeterRead();
		try {
			// Every field is optional, and absent keys leave the MeterRead defaults. Text fields
			// are cast directly, so a non-string JSON value throws and ends in the null return.
			if (jsonRequest.get("siteName") != null) {
				meterRead.setSiteName((String) jsonRequest.get("siteName"));
			}
			if (jsonRequest.get("deviceName") != null) {
				meterRead.setDeviceName((String) jsonRequest.get("deviceName"));
			}
			if (jsonRequest.get("customerName") != null) {
				meterRead.setCustomerName((String) jsonRequest
						.get("customerName"));
			}
			// Amounts must arrive as JSON strings: "12.50" becomes 12.5, while a bare number fails
			// the String cast and "abc" fails Double.valueOf, and both make the read null.
			if (jsonRequest.get("printCash") != null) {
				String value = (String) jsonRequest.get("printCash");
				meterRead.setPrintCash(Double.valueOf(value));
			}
			if (jsonRequest.get("printCreditCard") != null) {
				String value = (String) jsonRequest.get("printCreditCard");
				meterRead.setPrintCreditCard(Double.valueOf(value));
			}
			if (jsonRequest.get("printByPass") != null) {
				String value = (String) jsonRequest.get("printByPass");
				meterRead.setPrintByPass(Double.valueOf(value));
			}

			// Place all the line items on the meterRead in a List for a meter
			// read.
			JSONArray lineItems = new JSONArray();
			// Without this key the empty array stays, so the read gets an empty item list rather
			// than null.
			if (jsonRequest.get("meterReadItemList") != null) {
				lineItems = jsonRequest.getJSONArray("meterReadItemList");
			}
			List<MeterReadItem> itemList = new ArrayList<MeterReadItem>();
			if (lineItems != null && lineItems.size() > 0) {
				for (Object o : lineItems.toArray()) {
					// Each element must be a JSON object; anything else throws a
					// ClassCastException and rejects the whole read.
					JSONObject jLine = (JSONObject) o;
					MeterReadItem meterReadItem = new MeterReadItem();
					if (jLine.get("jobType") != null) {
						String jobTypeKey = (String) jLine.get("jobType");
						// The looked-up job type is stored without a null check, as is the paper
						// size below.
						JobType jobType = JobType.find(jobTypeKey);
						meterReadItem.setJobType(jobType);
					}
					if (jLine.get("paperSize") != null) {
						String paperSizeKey = (String) jLine.get("paperSize");
						MetricPaperSize paperSize = MetricPaperSize
								.find(paperSizeKey);
						meterReadItem.setPaperSize(paperSize);
					}
					if (jLine.get("color") != null) {
						String colorStr = (String) jLine.get("color");
						// Only the exact string "true" sets color; "TRUE", "yes" or "1" all store
						// false, and a JSON boolean fails the String cast.
						if ("true".equals(colorStr))
							meterReadItem.setColor(true);
						else
							meterReadItem.setColor(false);
					}

					if (jLine.get("payMethod") != null) {
						// Unlike the amounts, payMethod and count must be JSON integers, so a
						// quoted "3" fails the Integer cast.
						Integer payMethodID = (Integer) jLine.get("payMethod");
						PayMethodType payMethodType = PayMethodType
								.findById(payMethodID);
						meterReadItem.setPayMethod(payMethodType);
					}

					if (jLine.get("count") != null) {
						Integer count = (Integer) jLine.get("count");
						meterReadItem.setCount(count);
					}
					itemList.add(meterReadItem);
				}
			}
			meterRead.setMeterReadItemList(itemList);
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception: " + ex.toString());
			}
			// Returning null discards the partly built read, so no half-parsed read reaches
			// persistence.
			return null;
		}

		return meterRead;
	}
}
