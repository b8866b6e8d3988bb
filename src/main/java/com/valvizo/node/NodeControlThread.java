/*
 * Drives the local node's service lifecycle. At start it starts automatic services, hands every
 * current service descriptor a shared event and then sleeps on that event. On each wake-up it
 * re-reads the descriptors and carries out their queued Stop, Start or Restart actions, clearing
 * each one. Service modules report state changes back through statusUpdate. For a remote
 * controller, when no service is online and the process was not launched as a wrapper service, the
 * loop is aborted and the wrapper is asked to stop the JVM. abort sets the shutdown flag and
 * signals the event so the loop exits.
 */
package com.valvizo.node;

import com.valvizo.node.remote.RemoteNodeController;
import com.valvizo.threading.Event;
import com.valvizo.types.ServiceActionType;
import com.valvizo.types.ServiceStateType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tanukisoftware.wrapper.WrapperManager;

public class NodeControlThread implements Runnable, IServiceListener
{
    public static final Logger log = LoggerFactory.getLogger( NodeControlThread.class );

    /**
     * Shared with the service descriptors; signalling it wakes the loop to process queued actions
     * or notice shutdown.
     */
    private final Event waitOnSleep = new Event( true );
    private boolean shutdown = false;

    private final BaseNodeController nodeController;

    public NodeControlThread( BaseNodeController nodeController )
    {
        this.nodeController = nodeController;
    }

    public void run()
    {
        autoStartServices();

        ServiceDescriptor[] services = nodeController.getNodeDescriptorManager().getLocalNodeDescriptor().getServices();
        for ( int i = 0; services != null && i < services.length; i++ )
        {
            // Only descriptors present now receive the event; any that appear later are still
            // processed when the loop wakes, but they are not given the event here.
            services[i].setControlThreadEvent( waitOnSleep );
        }

        do
        {
            waitOnSleep.waitForSingleObject();
            // Checked right after waking, so abort ends the loop before any queued action runs.
            if ( shutdown )
                return;

            // re-read the services in case the node descriptor has been modified
            services = nodeController.getNodeDescriptorManager().getLocalNodeDescriptor().getServices();

            for ( int i = 0; services != null && i < services.length; i++ )
            {
                ServiceActionType queuedAction = services[i].getQueuedAction();
                if ( queuedAction != null )
                {
                    // Restart passes both tests, so the stop branch must come before the start
                    // branch. Both methods check isOnline first, so stopping an idle service or
                    // starting an online one does nothing, yet the action is still cleared.
                    if ( queuedAction.equals( ServiceActionType.Restart ) || queuedAction.equals( ServiceActionType.Stop ) )
                    {
                        stopService( services[i] );
                    }
                    if ( queuedAction.equals( ServiceActionType.Restart ) || queuedAction.equals( ServiceActionType.Start ) )
                    {
                        startService( services[i] );
                    }

                    // Cleared whatever the outcome, so a failed action is not retried on the next
                    // wake-up.
                    services[i].setQueuedAction( null );
                }
            }
        }
        while ( !shutdown );
    }

    public void abort()
    {
        // The flag is set before the signal so the woken loop sees it.
        shutdown = true;
        waitOnSleep.signal();
    }

    /**
     * Acts only when the service is not online. The module is created once, by reflection through
     * its no-argument constructor, after the controller's hook runs. The instance is then kept and
     * reused on later starts. A load or start failure sets Failed with a message.
     */
    private void startService( ServiceDescriptor service )
    {
        if ( !service.isOnline() )
        {
            try
            {
                service.setState( ServiceStateType.Starting );

                try
                {
                    if ( service.getInstance() == null )
                    {
                        if ( nodeController != null )
                            nodeController.PreInstantiationServiceProcess( service );
                        Class< ? > serviceClass = Class.forName( service.getClassName() );
                        IServiceModule serviceInstance = ( IServiceModule ) serviceClass.newInstance();
                        service.setInstance( serviceInstance );
                        // Registering this thread as listener routes the module's state reports
                        // into statusUpdate.
                        serviceInstance.addListener( this );
                    }
                }
                catch ( Throwable t )
                {
                    String message = "Service module " + service.getName() + " is not found or is missing dependencies: " + t.getMessage();
                    service.setLastMessage( message );
                    service.setState( ServiceStateType.Failed );
                    log.error( message, t );
                }

                // Skipped when instantiation failed, so the Failed state set above stands.
                if ( service.getInstance() != null )
                {
                    try
                    {
                        service.getInstance().startService();
                    }
                    catch ( Throwable t )
                    {
                        String message = "Service " + service.getName() + " failed to start: " + t.getMessage();
                        service.setLastMessage( message );
                        service.setState( ServiceStateType.Failed );
                        log.error( message, t );
                    }
                }
            }
            finally
            {
                // Any state other than Failed becomes Online, including one a module reported
                // through statusUpdate while startService ran.
                if ( !service.getState().equals( ServiceStateType.Failed ) )
                    service.setState( ServiceStateType.Online );
            }
        }
    }

    /**
     * Acts only on an online service. The instance is dropped even when stopService threw, so the
     * next start builds a fresh module. The finally keeps Failed and otherwise sets Idle.
     */
    private void stopService( ServiceDescriptor service )
    {
        if ( service.isOnline() )
        {
            try
            {
                service.setState( ServiceStateType.Stopping );

                if ( service.getInstance() != null )
                {
                    try
                    {
                        service.getInstance().stopService();
                    }
                    catch ( Throwable t )
                    {
                        String message = "Service " + service.getName() + " failed to stop: " + t.getMessage();
                        service.setLastMessage( message );
                        service.setState( ServiceStateType.Failed );
                        log.error( message, t );
                    }
                    service.setInstance( null );
                }
            }
            finally
            {
                if ( !service.getState().equals( ServiceStateType.Failed ) )
                    service.setState( ServiceStateType.Idle );
            }
        }
    }

    private void autoStartServices()
    {
        ServiceDescriptor[] services = nodeController.getNodeDescriptorManager().getLocalNodeDescriptor().getServices();
        for ( int i = 0; services != null && i < services.length; i++ )
        {
            // Only automatic services that are not already online are started.
            if ( !services[i].isOnline() && services[i].isAutomatic() )
            {
                startService( services[i] );
            }
        }
    }

    /**
     * Applies the state to the first descriptor whose class name matches and stops searching.
     * Online and Idle clear the last message, while other states keep it. The shutdown check runs
     * after every update, matched or not.
     */
    public void statusUpdate( String className, ServiceStateType state )
    {
        ServiceDescriptor[] services = nodeController.getNodeDescriptorManager().getLocalNodeDescriptor().getServices();
        for ( int i = 0; services != null && i < services.length; i++ )
        {
            if ( services[i].getClassName().equals( className ) )
            {
                services[i].setState( state );
                if ( state.equals( ServiceStateType.Online ) )
                {
                    services[i].setLastMessage( null );
                    break;
                }
                if ( state.equals( ServiceStateType.Idle ) )
                {
                    services[i].setLastMessage( null );
                    break;
                }
                break;
            }
        }

        if ( checkNodeShutdown() )
            WrapperManager.stopAndReturn( 0 );
    }

    private boolean checkNodeShutdown()
    {
        // Only remote controllers shut themselves down. The loop stops at the first online
        // service. Example: three services all idle, not launched as a service, gives abort and
        // true.
        if ( nodeController instanceof RemoteNodeController )
        {
            boolean servicesRunning = false;
            ServiceDescriptor[] services = nodeController.getNodeDescriptorManager().getLocalNodeDescriptor().getServices();
            for ( int i = 0; i < services.length && !servicesRunning; i++ )
            {
                servicesRunning |= services[i].isOnline();
            }
            if ( !servicesRunning && !WrapperManager.isLaunchedAsService() )
            {
                log.info( "No services running, shutting down node..." );
                abort();
                return true;
            }
        }
        return false;
    }
}
