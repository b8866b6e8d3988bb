/*
 * Abstract base for node controllers. It fills in the local node descriptor with the cluster
 * hostname, local hostname and IP address, registers it and names the current thread after the
 * host. It can also narrow service start and stop requests to a set of names and clear zero-length
 * files out of the library directory. Subclasses supply node start and stop and a hook that runs
 * before a service class is instantiated.
 */
package com.valvizo.node;

import com.valvizo.system.SystemProperties;

import java.io.File;
import java.io.FileFilter;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseNodeController
{
    private static final Logger log = LoggerFactory.getLogger( BaseNodeController.class );

    /**
     * A list of service names to affect when requesting a service to be started or stopped.
     */
    private String[] serviceNames = null;

    /**
     * Obtained once per controller from the manager's getInstance; NodeControlThread and
     * NodeThreadGroup reach the local node descriptor through this controller's getter.
     */
    private final NodeDescriptorManager nodeDescriptorManager = NodeDescriptorManager.getInstance();

    public NodeDescriptorManager getNodeDescriptorManager()
    {
        return nodeDescriptorManager;
    }

    public void setServiceNames( String[] services )
    {
        serviceNames = services;
    }

    /**
     * If no services to affect have been defined, or the serviceName matches the definition return true.
     * @param serviceName
     * @return True if services name has been defined as one or is undefined.
     */
    protected boolean isServiceToAffect( String serviceName )
    {
        // A null array means no filter was set, so every service is affected; an empty array
        // matches nothing. Example: with {"Print","Store"}, the name "print" returns true because
        // the comparison ignores case.
        if ( serviceNames == null )
            return true;
        for ( String serviceToAffect : serviceNames )
        {
            if ( serviceToAffect.compareToIgnoreCase( serviceName ) == 0 )
                return true;
        }
        return false;
    }

    protected void setupLocalNodeDescriptor()
    {
        // Only a warning is logged; a blank GTX hostname is left as it is.
        if( SystemProperties.getInstance().getGTXHostname().trim().length() == 0 )
            log.warn( "The GTX server name should be specified in valvizo.cfg with a gtx.hostname=<hostname> entry, otherwise it defaults to the local hostname which may not be correct for all purposes." );

        try
        {
            nodeDescriptorManager.getLocalNodeDescriptor().setClusterHostname( SystemProperties.getInstance().getNodeClusterHostname() );
            nodeDescriptorManager.getLocalNodeDescriptor().setHostname( SystemProperties.getInstance().getLocalHostname() );
            // If getLocalHost throws, the catch overwrites the hostname with "localhost" and
            // records the failure as the error message. The IP address is then not set here, while
            // the cluster hostname set above stays.
            InetAddress localNet = InetAddress.getLocalHost();
            nodeDescriptorManager.getLocalNodeDescriptor().setIpAddress( localNet.getHostAddress() );
        }
        catch ( UnknownHostException ex )
        {
            nodeDescriptorManager.getLocalNodeDescriptor().setHostname( "localhost" );
            nodeDescriptorManager.getLocalNodeDescriptor().setErrorMessage( "OS Networking subsystem failed: " + ex.toString() );
        }

        // Registration runs on both the success and the failure path, so the registered descriptor
        // carries either an address or an error message.
        nodeDescriptorManager.registerLocalNodeDescriptor();

        // Uses the hostname as finally set, e.g. "NC localhost" after a failed address lookup.
        Thread.currentThread().setName( "NC " + nodeDescriptorManager.getLocalNodeDescriptor().getHostname() );
    }

    protected void autoDeleteSparseLibs()
    {
        // Only files of length zero are chosen. listFiles returns null when the directory cannot
        // be listed, which the loop guard covers. The result of delete is ignored, so a file that
        // cannot be removed is left in place.
        File[] sparseLibs = SystemProperties.getLibraryDirectory().listFiles(
            new FileFilter()
            {
                public boolean accept( File file )
                {
                    return file.length() == 0;
                }
            } );
        for ( int i = 0; sparseLibs != null && i < sparseLibs.length; i++ )
        {
            sparseLibs[i].delete();
        }
    }

    /**
     * Called by NodeControlThread just before a service's class is loaded and instantiated.
     */
    public abstract void PreInstantiationServiceProcess( ServiceDescriptor service );
    public abstract void startNode();
    public abstract void stopNode();
}
