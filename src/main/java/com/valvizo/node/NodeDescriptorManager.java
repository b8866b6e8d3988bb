/*
 * Holds one process-wide registry of node descriptors keyed by hostname, with local and remote
 * nodes kept in separate maps. The local node descriptor is created when the class loads, but it
 * joins the registry only when registerLocalNodeDescriptor is called. Descriptors reported later
 * are merged into the registered ones by updateNodeDescriptor. getQueuedActions hands out each
 * node's queued service actions and clears them.
 */
package com.valvizo.node;

import com.valvizo.types.ServiceActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeDescriptorManager {
	private static final NodeDescriptorManager instance;
	private final Map<String,NodeDescriptor> hostNameToNodeDescriptorMap;
	private final Map<String,NodeDescriptor> hostNameToRemoteNodeDescriptorMap;
	private final NodeDescriptor localNodeDescriptor;
	
	static
	{
		instance = new NodeDescriptorManager();
	}
	
	private NodeDescriptorManager()
	{
		this.hostNameToNodeDescriptorMap = new HashMap<String,NodeDescriptor>();
		this.hostNameToRemoteNodeDescriptorMap = new HashMap<String, NodeDescriptor>();
		this.localNodeDescriptor = new NodeDescriptor();
	}
	
	public static NodeDescriptorManager getInstance()
	{
		return instance;
	}
	
	public List<NodeDescriptor> getAllNodeDescriptors()
	{
		// Builds a new list with local nodes before remote ones; a hostname registered both ways
		// appears twice.
		List<NodeDescriptor> allNodeDescriptors = new ArrayList<NodeDescriptor>(this.hostNameToNodeDescriptorMap.values());
		allNodeDescriptors.addAll(this.hostNameToRemoteNodeDescriptorMap.values());
		return allNodeDescriptors;
	}
	
	public NodeDescriptor getNodeDescriptor(String host, boolean isRemote)
	{
		if(isRemote)
			return this.hostNameToRemoteNodeDescriptorMap.get(host);
		else
			return this.hostNameToNodeDescriptorMap.get(host);
	}
	
	public NodeDescriptor getLocalNodeDescriptor()
	{
		return this.localNodeDescriptor;
	}
	
	public void registerLocalNodeDescriptor()
	{
		registerNodeDescriptor(this.localNodeDescriptor);
	}
	
	public void registerNodeDescriptor(NodeDescriptor nodeDescriptor)
	{
		// A later descriptor with the same hostname and remote flag replaces the earlier one.
		if(nodeDescriptor.isRemoteNode())
			this.hostNameToRemoteNodeDescriptorMap.put(nodeDescriptor.getHostname(), nodeDescriptor);
		else
			this.hostNameToNodeDescriptorMap.put(nodeDescriptor.getHostname(), nodeDescriptor);
	}
	
	public Map<String, ServiceActionType> getQueuedActions(String hostname, boolean isRemote)
	{
		Map<String, ServiceActionType> serviceNameToActionMap = new HashMap<String, ServiceActionType>();
		NodeDescriptor nodeDescriptor = getNodeDescriptor(hostname,isRemote);
		
		if(nodeDescriptor != null)
		{
			ServiceDescriptor[] services = nodeDescriptor.getServices();
			
			for(ServiceDescriptor service : services)
			{				
				if(service.getQueuedAction() != null)
				{
					serviceNameToActionMap.put(service.getName(), service.getQueuedAction());
					// Each queued action is returned only once: a service queued with an action
					// yields it on this call and is absent from the next result. Clearing it also
					// signals the service's control event if one is set.
					service.setQueuedAction(null);
				}
			}
		}
		
		return serviceNameToActionMap;
	}
	
	public void updateNodeDescriptor(NodeDescriptor nodeDescriptor)
	{
		// Expects the node to be registered already under the same hostname and remote flag; only
		// its services are merged.
		NodeDescriptor registeredNodeDescriptor = getNodeDescriptor(nodeDescriptor.getHostname(),nodeDescriptor.isRemoteNode());
						
		for(String serviceName : nodeDescriptor.getServiceNames())
		{
			ServiceDescriptor registeredService = registeredNodeDescriptor.getService(serviceName);
			ServiceDescriptor service = nodeDescriptor.getService(serviceName);
			
			// A known service takes only the state and message from the update; an unknown service
			// is added as the given object itself.
			if(registeredService != null)
				registeredService.updateServiceDescriptor(service);
			else
				registeredNodeDescriptor.addService(service);
		}
	}
	
	public boolean isServiceControlOperationPending() {
		// Checks only the local descriptor's services and returns true as soon as one of them is
		// in a transitional state.
		for(ServiceDescriptor service : this.localNodeDescriptor.getServices())
		{
			if(service.getState().isTransitional())
				return true;
		}
		
		return false;
	}
}
