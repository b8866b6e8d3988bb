package com.valvizo.node.remote;

import com.valvizo.node.NodeDescriptor;
import com.valvizo.node.NodeDescriptorManager;
import com.valvizo.node.ServiceDescriptor;
import com.valvizo.types.ServiceActionType;
import com.valvizo.xmlrpc.RemoteNodeToNodeClientBean;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tanukisoftware.wrapper.WrapperManager;

public class RemoteNodePollingThread extends Thread {
    private static final Logger log = LoggerFactory.getLogger(RemoteNodePollingThread.class);
    private static final int SLEEP_TIME = 30000;            // 30 seconds
    private boolean shutdown = false;

    public RemoteNodePollingThread() {
        super("Remote Node Polling Thread");
    }

    @Override
    public void run() {
        do {
            try {
                // The thread sleeps first, so the first poll happens 30 s after start; abort
                // interrupts this sleep.
                sleep(SLEEP_TIME);

                if (shutdown) {
                    return;
                }

                RemoteNodeToNodeClientBean clientBean = RemoteNodeToNodeClientBean.getInstance();
                int registration = RemoteNodeToNodeClientBean.REGISTRATION_UNREGISTERED;
                try {
                    // A value of 255 means this node is not registered; it is also the default, so
                    // a failure that does not assign a value also reads as not registered.
                    registration = clientBean.checkRegistration();      // 255 = not registered
                } catch (IOException ex) {
                    // getMessage may be null here, which would throw; that exception is caught by
                    // the outer handler, logged, and polling carries on.
                    if (ex.getMessage().startsWith("HTTPS hostname wrong")) {
                        WrapperManager.restart();       // cert problem - environment has "updated"
                        shutdown = true;        // can't believe this, but just to cover all bases!
                        return;
                    }
                    // other problem (probably unable to reach host node) - wait for next poll
                    log.info("Host node is unavailable; sleeping to see if it comes back online");
                    // continue jumps to the while check, so polling still stops once shutdown is
                    // set.
                    continue;
                }
                if (registration == RemoteNodeToNodeClientBean.REGISTRATION_UNREGISTERED) {
                    WrapperManager.restart();       // be leniant rather than leave running
                    shutdown = true;        // can't believe this, but just to cover all bases!
                    return;
                }

                // check for queued actions and update service statuses
                NodeDescriptor nodeDescriptor = NodeDescriptorManager.getInstance().getLocalNodeDescriptor();
                Map<String, ServiceActionType> serviceNameToQueuedActionMap = clientBean.getQueuedServiceActions(nodeDescriptor.getHostname(), true);
                for (Map.Entry<String, ServiceActionType> entry : serviceNameToQueuedActionMap.entrySet()) {
                    // update service/queued action and inform waiting service
                    ServiceActionType action = entry.getValue();
                    ServiceDescriptor service = nodeDescriptor.getService(entry.getKey());
                    if (log.isDebugEnabled()) {
                        log.debug("Queued action [" + action.getDesc() + "] found for service " + entry.getKey());
                    }
                    // getService may return null for a name this node does not know; the resulting
                    // exception abandons the rest of this poll, including the state update.
                    service.setQueuedAction(action);
                }
                clientBean.updateServiceStates(nodeDescriptor);

            } catch (InterruptedException ex) {
                // interrupt forces timer to stop, could signal immediate update
            } catch (Exception ex) {
                log.info("Error while performing status update: " + ex.getMessage(), ex);
            }

            // loop until deemed to be shutdown (wait for the host to be started if necessary)
        } while (!shutdown);
    }

    public void abort() {
        // shutdown is not volatile, so the interrupt is what reliably wakes the thread from its
        // sleep so it can see the flag.
        shutdown = true;
        interrupt();        // kill sleep
    }
}
