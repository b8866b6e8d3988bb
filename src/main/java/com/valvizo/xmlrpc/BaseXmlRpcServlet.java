package com.valvizo.xmlrpc;

import com.valvizo.system.SystemProperties;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base XML-RPC Servlet containing methods common to all XML-RPC servlets.
 */
public class BaseXmlRpcServlet extends HttpServlet {
	private static final Logger log = LoggerFactory.getLogger(BaseXmlRpcServlet.class);

    /** XML content type. */
    private static final String CONTENT_TYPE = "text/xml";
    
    private XmlRpcServer xmlRpcServer;
    
    public static XmlRpcPerformance performance = new XmlRpcPerformance(); 

    /**
     * Constructor for the XML RPC Servlet. Initializes the XML RPC Server handler.
     * 
     * @see javax.servlet.http.HttpServlet
     */
    public BaseXmlRpcServlet() {
        // The system property xmlrpc.maxthreads overrides the default of 1000. The setting is
        // static, so each new servlet instance resets it for all servers.
        XmlRpc.setMaxThreads(Integer.getInteger("xmlrpc.maxthreads", 1000));

        xmlRpcServer = new XmlRpcServer();
    }

    public void addHandler(BaseXmlRpcServerBean serverBean) {
        // Each bean is registered wrapped in IPAuthXmlRpcServerBeanWrapper under its XmlRpcType
        // handler name. That type must therefore be set before this call, or it throws
        // NullPointerException.
        xmlRpcServer.addHandler(serverBean.getXmlRpcType().getHandlerName(), new IPAuthXmlRpcServerBeanWrapper(serverBean));
    }

    /**
     * HTTP post handler.
     * 
     * @param request
     *            HTTP request object.
     * @param response
     *            HTTP response object.
     * @throws ServletException
     *             Servlet error occurred.
     * @throws IOException
     *             I/O error occurred.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        OutputStream out = null;
        try {
            byte[] result = xmlRpcServer.execute(request.getInputStream(), request.getRemoteAddr(), "");

            // Return the results...

            response.setContentType(CONTENT_TYPE);
            // The length is taken from the complete result before writing, so the response goes
            // out with a fixed Content-Length.
            response.setContentLength(result.length);
    
            out = response.getOutputStream();
            out.write(result);
        } catch (EOFException ex) {
        	// Jetty EOF exceptions mean the client closed the connection and are only logged at debug level
        	if (ex.toString().contains("jetty.io.EofException") || ex.toString().contains("jetty.EofException")) { //$NON-NLS-1$ //$NON-NLS-2$
        		log.debug("XML-RPC Jetty Eof Exception : " + ex.toString(), ex); //$NON-NLS-1$
        		// Returning here skips keepPerformanceMetrics, so requests whose client
        		// disconnected are not counted.
        		return;
        	} else {
        		log.warn("XML-RPC Server Error: " + ex.toString(), ex); //$NON-NLS-1$
        		throw ex;
    		}
    	}
        
        keepPerformanceMetrics();
    }

    /**
     * HTTP get handler. Calls the post handler to do the work.
     * 
     * @param request
     *            HTTP request object.
     * @param response
     *            HTTP response object.
     * @throws ServletException
     *             Servlet error occurred.
     * @throws IOException
     *             I/O error occurred.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }
    
    /**
     * Counts the request and, once a minute, records the per-minute request count.
     */
    private void keepPerformanceMetrics() {
    	performance.count();
    	// One minute is 1 × 60 × 1000 = 60000 ms. The check runs outside the lock and is cheap on
    	// every request.
    	if (System.currentTimeMillis() - performance.getStartTime() >= 1L * 60L * 1000L) {
    		synchronized (performance) {
    			performance.setStartTime();
    			// Keeps about an hour of samples. At 61 entries the oldest is removed before
    			// adding, so the list never grows past 61.
    			if (performance.getCountPerMinArray().size() > 1L * 60) {
    				performance.getCountPerMinArray().remove(0);
    			}
    			performance.addCountToArray();
    			// A minute is logged only when it saw more than 10 requests and extreme logging is
    			// enabled.
    			if (performance.getCount() > 10 && SystemProperties.getInstance().isExtremeLoggingEnabled()) {
    				log.debug("XML-RPC Requests per Minute: " + performance.getCount());
    			}
    			// The counter is reset after it is stored, so the next minute starts from zero.
    			performance.resetCount();
    		}
    	}
    }
}
