package com.valvizo.connector.transerver.cbord.csxml;

import com.valvizo.exception.AppException;
import com.valvizo.util.DateUtil;
import com.valvizo.value.CBORDCSXML;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for sending requests to the CBORD CS Gold XML terminal network.
 */
public class CSXMLController
{
    /**
     * Connections are shared by every controller pointing at the same server and port;
     * CSXMLConnection synchronises its own methods, so requests on one connection are serialised.
     */
    private static final Map<String,CSXMLConnection> connectionPool = new HashMap<String,CSXMLConnection>();

    private final CBORDCSXML profile;
    private final CSXMLConnection connection;

    /*
     * Creates an instance of this controller class for executing
     * requests on the specified CBORD profile, sharing one connection per server and port.
     */
    public static synchronized CSXMLController createInstance(final CBORDCSXML cbord)
    {
        // The key uses only server and port, so profiles differing in TLS or timeout still share
        // the first connection created for that address.
        String serverAndPort = cbord.getServer() + ':' + Integer.toString(cbord.getPort());
        CSXMLConnection connection = connectionPool.get(serverAndPort);
        if (connection == null)
        {
            connection = new CSXMLConnection();
            connectionPool.put(serverAndPort, connection);
        }

        return new CSXMLController(cbord, connection);
    }

    /**
     * Shuts down all open connections in the pool.
     * This should only be called on System shutdown.
     */
    public static synchronized void shutdownAllConnections()
    {
        for (CSXMLConnection connection : connectionPool.values())
        {
            if (connection.isOpen())
                connection.close();
        }
        connectionPool.clear();
    }

    private CSXMLController(final CBORDCSXML profile, final CSXMLConnection connection)
    {
        this.profile = profile;
        this.connection = connection;
    }

    public CBORDCSXML getProfile()
    {
        return profile;
    }

    public synchronized CSXMLResponse execute(final CSXMLRequest request) throws IOException, AppException
    {
        // The connection is opened lazily, with the profile timeout converted from seconds to
        // milliseconds; this controller's lock does not cover other controllers sharing the
        // connection.
        if (!connection.isOpen())
            connection.open(profile.getServer(), profile.getPort(),profile.isTLS(), profile.getTimeout() * DateUtil.MILLIS_IN_SECOND);
        
        return connection.execute(request);
    }
}
