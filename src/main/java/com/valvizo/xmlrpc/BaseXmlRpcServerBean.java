package com.valvizo.xmlrpc;

import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.XmlRpcType;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XML-RPC class which is the base for all XmlRPC handler beans.
 */
public abstract class BaseXmlRpcServerBean extends BaseXmlRpcBean {
	protected static final Logger log = LoggerFactory.getLogger(BaseXmlRpcServerBean.class);

    /**
     * Must be set before logError runs or before the bean is handed to
     * BaseXmlRpcServlet.addHandler, because both dereference it.
     */
    private XmlRpcType xmlRpcType;

    /**
     * Sets the XML RPC Type for this handler class.
     * 
     * @param xmlRpcType
     *            XML RPC Type
     */
    public void setXmlRpcType(XmlRpcType xmlRpcType) {
        this.xmlRpcType = xmlRpcType;
    }

    /**
     * Gets the XML RPC Type for this handler class.
     * 
     * @return XML RPC Type
     */
    public XmlRpcType getXmlRpcType() {
        return xmlRpcType;
    }

    /**
     * Add method as public.
     * 
     * @param methodName
     *            XML RPC method name.
     */
    public abstract void addPublicMethod(String methodName);

    /**
     * Checks if the requester has access.
     * 
     * @param ip
     *            IP address of the requesting client.
     * @param methodName
     *            XML RPC method name.
     * @return True if the requester has access, false if not.
     */
    public abstract boolean hasAccess(String ip, String methodName);

    /**
     * Register an IP.
     * 
     * @param ip
     *            IP address to register.
     * @param machineName
     *            Name of the machine.
     * @return True if the registration was successful, false if not.
     */
    public abstract boolean registerIP(String ip, String machineName);

    /**
     * Unregister an IP.
     * 
     * @param ip
     *            IP address to unregister.
     */
    public abstract void unregisterIP(String ip);

    /**
     * Check if an IP is registered.
     * 
     * @param ip
     *            IP address to check.
     * @return True if the IP is registered, false if not.
     */
    public abstract boolean isRegistered(String ip);

    /**
     * Registers activity for the requesting IP.
     * 
     * @param ip
     *            IP address.
     */
    public abstract void registerActivity(String ip);

    /**
     * Gets a list of registered clients.
     * @return registered clients
     */
    public abstract Map<String, String> getRegisteredClients();
    
    /**
     * Returned by calls that have nothing to send back, since XML-RPC has no null value; clients
     * unpack it to null.
     */
    public byte[] nullVoid() throws IOException {
        return packObject(new XmlRpcNullObject());
    }
    
    public byte[] logError(byte[] byteMachineName, byte[] byteLevel, byte[] byteMessage, String ip) throws IOException, DataAccessException {
        try {
            String machineName = (String) unpackObject(byteMachineName);
            String level = (String) unpackObject(byteLevel);
            String message = (String) unpackObject(byteMessage);
            // Null or blank messages are dropped with no output. Level and machine name are not
            // checked and print as "null" when missing.
            if ((message != null) && (message.trim().length() > 0)) {
            	// The logger category is the client-supplied machine name, so each client's
            	// messages can be routed separately.
            	org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(machineName);
                logger.info("[" + level + " in " + xmlRpcType.getHandlerName() + " channel " + machineName + " @ " + ip + "] " + message);
            }
        } catch(Throwable thrown) {
        	// Every path of logExceptionsIOData throws, so nullVoid() below is reached only when
        	// logging succeeded.
        	logExceptionsIOData(thrown);
        }

        return nullVoid();
    }
    
    /**
     * Every path logs and rethrows. IOException and RuntimeException pass through unchanged. Other
     * checked exceptions and Errors are wrapped in RuntimeException to fit the throws clause.
     */
    protected void logExceptionsIO(Throwable thrown) throws IOException {
	    if(thrown instanceof IOException) {
	    	log.error("I/O Error in XML RPC call: " + thrown.getMessage(), thrown);
	    	
	    	throw (IOException)thrown;
	    }
	    else if(thrown instanceof RuntimeException) {
	    	log.error("Runtime Error in XML RPC call: " + thrown.getMessage(), thrown);
	    	
	    	throw (RuntimeException)thrown;
	    }
	    
	    log.error("Error in XML RPC call: " + thrown.getMessage(), thrown);
	    
	    throw new RuntimeException(thrown);
}
    
    /**
     * Same as logExceptionsIO, but DataAccessException also passes through unchanged. It is tested
     * before RuntimeException, so it keeps its own log message whatever its superclass is.
     */
    protected void logExceptionsIOData(Throwable thrown) throws IOException, DataAccessException {
        if(thrown instanceof IOException) {
        	log.error("I/O Error in XML RPC call: " + thrown.getMessage(), thrown);
        	
        	throw (IOException)thrown;
        }
        else if(thrown instanceof DataAccessException) {
        	log.error("Data Access Error in XML RPC call: " + thrown.getMessage(), thrown);
        	
        	throw (DataAccessException)thrown;
        }
        else if(thrown instanceof RuntimeException) {
        	log.error("Runtime Error in XML RPC call: " + thrown.getMessage(), thrown);
        	
        	throw (RuntimeException)thrown;
        }
        
        log.error("Error in XML RPC call: " + thrown.getMessage(), thrown);
        
        throw new RuntimeException(thrown);
    }
    
    /**
     * Same as logExceptionsIO, but AppException also passes through unchanged, ahead of the
     * RuntimeException check.
     */
    protected void logExceptionsIOApp(Throwable thrown) throws IOException, AppException {
        if(thrown instanceof IOException) {
        	log.error("I/O Error in XML RPC call: " + thrown.getMessage(), thrown);
        	
        	throw (IOException)thrown;
        }
        else if(thrown instanceof AppException) {
        	log.error("Application Error in XML RPC call: " + thrown.getMessage(), thrown);
        	
        	throw (AppException)thrown;
        }
        else if(thrown instanceof RuntimeException) {
        	log.error("Runtime Error in XML RPC call: " + thrown.getMessage(), thrown);
        	
        	throw (RuntimeException)thrown;
        }
        
        log.error("Error in XML RPC call: " + thrown.getMessage(), thrown);
        
        throw new RuntimeException(thrown);
    }
    
    /**
     * Any Exception is rethrown as is. Only Errors and other non-Exception throwables reach the
     * wrapping at the end.
     */
    protected void logExceptionsIODataAll(Throwable thrown) throws IOException, DataAccessException, Exception {
        if(thrown instanceof IOException) {
        	log.error("I/O Error in XML RPC call: " + thrown.getMessage(), thrown);
        	
        	throw (IOException)thrown;
        }
        else if(thrown instanceof DataAccessException) {
        	log.error("Data Access Error in XML RPC call: " + thrown.getMessage(), thrown);
        	
        	throw (DataAccessException)thrown;
        }
        else if(thrown instanceof RuntimeException) {
        	log.error("Runtime Error in XML RPC call: " + thrown.getMessage(), thrown);
        	
        	throw (RuntimeException)thrown;
        }        	
        else if(thrown instanceof Exception) {
        	log.error("Error in XML RPC call: " + thrown.getMessage(), thrown);
        	
        	throw (Exception)thrown;
        }
        
        log.error("Error in XML RPC call: " + thrown.getMessage(), thrown);
        
        throw new RuntimeException(thrown);
    }
}
