/*
 * Describes each kind of XML-RPC link between components. Each kind carries a handler name, a TLS
 * flag, a base port kind and a port offset. getCall prefixes a method name with the handler name.
 * Equality, hashing and toString all depend only on the handler name.
 */
package com.valvizo.types;

public class XmlRpcType {

    private final String handlerName;
    private final boolean secure;
    private final int portOffset;
    private final XmlRpcBasePortType basePortType;
    
    // Port offset values
    public static final int GTX_HTTP_PORTOFFSET = 0;
    /**
     * The offsets chain from 0, so agent HTTP is 1 and station TLS is 2, all paired with
     * GTXBasePort.
     */
    public static final int AGENT_HTTP_PORTOFFSET = GTX_HTTP_PORTOFFSET + 1;
    public static final int STATION_TLS_PORTOFFSET = AGENT_HTTP_PORTOFFSET + 1;

    /**
     * Node links pair offset 0 with NodeBasePort, so this value and GTX_HTTP_PORTOFFSET both being
     * 0 do not collide.
     */
    public static final int NODE_TLS_PORTOFFSET = 0;
    
    // Connector interaction with GTX
    public static final XmlRpcType ConnectorToGTX = new XmlRpcType("ConnectorToGTX", false, XmlRpcBasePortType.GTXBasePort,
            GTX_HTTP_PORTOFFSET);
    
    // The Node's Agent interaction with GTX
    public static final XmlRpcType AgentToGTX = new XmlRpcType("AgentToGTX", false, XmlRpcBasePortType.GTXBasePort,
            GTX_HTTP_PORTOFFSET);
    
    // The GTX interaction with a Node's Agent
    public static final XmlRpcType GTXToAgent = new XmlRpcType("GTXToAgent", false, XmlRpcBasePortType.GTXBasePort,
            AGENT_HTTP_PORTOFFSET);
    // Station interaction with GTX.
    public static final XmlRpcType StationToGTX = new XmlRpcType("StationToGTX", true, XmlRpcBasePortType.GTXBasePort,
            STATION_TLS_PORTOFFSET);
    // Node interaction with its peers
    public static final XmlRpcType RemoteNodeToNode = new XmlRpcType("RemoteNodeToNode", true, XmlRpcBasePortType.NodeBasePort,
            NODE_TLS_PORTOFFSET);
    
    /**
     * The argument order differs from the field names: the base port kind comes before the offset,
     * and useTLS is stored as secure.
     */
    private XmlRpcType(String handlerName, boolean useTLS,  XmlRpcBasePortType basePortType, int portOffset) {
        this.handlerName = handlerName;
        this.secure = useTLS;
        this.portOffset = portOffset;
        this.basePortType = basePortType;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public boolean isSecure() {
        return secure;
    }

    public XmlRpcBasePortType getBasePortType() {
        return basePortType;
    }

    public int getPortOffset() {
        return portOffset;
    }

    /**
     * For example, ConnectorToGTX.getCall("ping") returns "ConnectorToGTX.ping".
     */
    public String getCall(String methodName) {
        return handlerName + '.' + methodName;
    }
    
    @Override
    public boolean equals(Object that){
        if(this == that){
            return true;
        }
        if(that instanceof XmlRpcType ){
            // Compares the hash codes of the handler names, so instances with the same handler
            // name count as equal.
            return this.hashCode() == that.hashCode();
        }
        return false;
    }
    @Override
    public int hashCode(){
        return handlerName.hashCode();
    }
    
    @Override
    public String toString(){
        return handlerName;
    }

}
