/*
 * Serves dashboard tables to Google Visualization charts. generateDataTable first requires a
 * logged-in session with read access to the dashboard. It then reads the optional hist number and
 * the DataTable name, and hands hist to the matching data bean. A failed check, an unknown table
 * name or a data access error each comes back as a DataSourceException with its own ReasonType.
 */
package com.valvizo.servlet;

import com.google.visualization.datasource.Capabilities;
import com.google.visualization.datasource.DataSourceServlet;
import com.google.visualization.datasource.base.DataSourceException;
import com.google.visualization.datasource.base.ReasonType;
import com.google.visualization.datasource.datatable.DataTable;
import com.google.visualization.datasource.query.Query;
import com.valvizo.databean.PrinterQueueSummaryDataBean;
import com.valvizo.databean.SystemMetricsDataBean;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data source servlet serving the dashboard data tables.
 * 
 */
public class DashboardDataSourceServlet extends DataSourceServlet implements Serializable {

	private static final long serialVersionUID = -506895009742037568L;
	private static final Logger log = LoggerFactory.getLogger(DashboardDataSourceServlet.class);

	@Override
    public DataTable generateDataTable(Query query, HttpServletRequest httpServletRequest) throws DataSourceException {

		// Grab the current user session
		WebDispatchSession session = WebDispatchSession.getFromRequest(httpServletRequest);

		// Do we have a logged in user?
		if (session.getLoggedInUserToken() == null) {
			throw new DataSourceException(ReasonType.USER_NOT_AUTHENTICATED, "User must be logged in to ExampleSuite to retrieve data");
		}
		
		// Does the current user have READ access to the Dashboard?
		if (!session.getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.DASHBOARD_ACCESS)) {
			throw new DataSourceException(ReasonType.ACCESS_DENIED, "User must have read access to " + ACLCode.DASHBOARD_ACCESS.getName());
		}
		
		// -1 stays when hist is absent or not an integer: hist=12 gives 12, but hist=abc leaves
		// -1. The value goes to the bean as is.
		int hist = -1;
		if (httpServletRequest.getParameter("hist") != null) {
			try {
				hist = Integer.parseInt(httpServletRequest.getParameter("hist"));
			} catch (NumberFormatException nfex) {
				// Ignore for now
			}
		}
		// Only the exact names SystemMetrics and PrinterQueueSummary are matched; any other value,
		// or none, ends in INVALID_REQUEST.
		String requestedData = httpServletRequest.getParameter("DataTable");
		
		try {
			if (requestedData != null && requestedData.equals("SystemMetrics")) {
				SystemMetricsDataBean metricsDataBean = new SystemMetricsDataBean();
				return metricsDataBean.getGVisSystemMetrics(hist);
			} else if (requestedData != null && requestedData.equals("PrinterQueueSummary")) {
				PrinterQueueSummaryDataBean pqDataBean = new PrinterQueueSummaryDataBean();
				return pqDataBean.getGVisPrinterQueueSummary(hist);
			} else {
				throw new DataSourceException(ReasonType.INVALID_REQUEST, "A DataTable parameter is required in the request in order fullfill this request");
			}
		} catch (DataAccessException ex) {
			// A data bean failure is rethrown as INTERNAL_ERROR with the bean's own message.
			throw new DataSourceException(ReasonType.INTERNAL_ERROR, ex.getMessage());
		}
		
		
    }
	
	@Override
	protected boolean isRestrictedAccessMode() {
		// false turns off the library's restricted access mode, so requests are not limited to the
		// servlet's own domain.
		return false;
	}

	
    /**
     * Gets the set of capabilities supported by this data source. This data source only supports SELECT.
     */
	@Override
    public Capabilities getCapabilities() {
        // Only SELECT is done by this data source; the library applies any other query clauses to
        // the returned table itself.
        return Capabilities.SELECT;
    }
}
