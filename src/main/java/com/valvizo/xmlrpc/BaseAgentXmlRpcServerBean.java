/*
 * Access-control hooks for agent XML-RPC server beans, all left inert here: hasAccess and
 * isRegistered answer false, registerIP answers true, getRegisteredClients returns null, and the
 * void methods do nothing.
 */
package com.valvizo.xmlrpc;

import java.util.Map;

public class BaseAgentXmlRpcServerBean extends BaseXmlRpcServerBean {

    public void addPublicMethod(String methodName)  {
    }
    
    public boolean hasAccess(String ip, String methodName) {
    	return false;
    }
    
    public boolean registerIP(String ip, String name) {
    	return true;
    }
    
    public void unregisterIP(String ip)  {
    }
    
    public boolean isRegistered(String ip)  {
    	return false;
    }
    
    public Map<String,String> getRegisteredClients() {
    	return null;
    }
    
    public void registerActivity(String ip) {
    }
}
