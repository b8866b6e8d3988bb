/*
 * Thread group named after the local hostname, read once at construction, so the controller's
 * descriptor should have its hostname set before the group is built. It creates the
 * NodeControlThread for the controller. Uncaught exceptions are logged before the default
 * handling.
 */
package com.valvizo.node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeThreadGroup extends ThreadGroup
{

    private static final Logger log = LoggerFactory.getLogger( NodeThreadGroup.class );

    private final NodeControlThread mainThread;

    public NodeThreadGroup( BaseNodeController nodeController )
    {
        super( nodeController.getNodeDescriptorManager().getLocalNodeDescriptor().getHostname() );
        mainThread = new NodeControlThread( nodeController );
    }

    public NodeControlThread getControlThread()
    {
        return mainThread;
    }

    public void uncaughtException( Thread t, Throwable e )
    {
        // known NullPointerExceptions from the XML-RPC web listener are not logged
        if ( e.getMessage() == null || !e.getMessage().contains( "NullPointerException in thread XML-RPC Weblistener" ) )
            log.error( "Unhandled " + e.getClass().getName() + " in thread " + t.getName(), e );

        super.uncaughtException( t, e );
    }
}
