/*
 * Describes one node for exchange between nodes by Java serialization. Services are kept in
 * insertion order and keyed by name, so adding a service with a name already present replaces it
 * in place. Equality and hash code use only hostname and remoteNode, and ignore services,
 * addresses and error text.
 */
package com.valvizo.node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node (a machine running this program): its host name and address, the services it offers keyed
 * by service name, and whether it is a remote (satellite) node. Sent Java-serialized between nodes.
 */
public class NodeDescriptor implements Serializable {
	private static final long serialVersionUID = -6206553212958127795L;
	private final Map<String, ServiceDescriptor> services = new LinkedHashMap<String, ServiceDescriptor>();
	private String hostname;
	private String ipAddress;
	private String clusterHostname;
	private String errorMessage;
	private boolean remoteNode;

	public NodeDescriptor addService(ServiceDescriptor service)
	{
		// A service whose name is already present replaces the old entry but keeps its original
		// position in the order. A null service throws NullPointerException on getName.
		this.services.put(service.getName(), service);
		return this;
	}

	public ServiceDescriptor[] getServices()
	{
		// Builds a new array on each call, so callers may change it without touching the map.
		return this.services.values().toArray(new ServiceDescriptor[0]);
	}

	public ServiceDescriptor getService(String name)
	{
		return this.services.get(name);
	}

	public Iterable<String> getServiceNames()
	{
		// Returns a copy of the names, so changing the list leaves the map as it was, and later
		// adds do not disturb an iteration in progress.
		return new ArrayList<String>(this.services.keySet());
	}

	public String getHostname()
	{
		return this.hostname;
	}

	public void setHostname(String hostname)
	{
		this.hostname = hostname;
	}

	public String getIpAddress()
	{
		return this.ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getClusterHostname()
	{
		return this.clusterHostname;
	}

	public void setClusterHostname(String clusterHostname)
	{
		this.clusterHostname = clusterHostname;
	}

	/** A node is clustered when it was given a cluster host name. */
	public boolean isClustered()
	{
		// An empty cluster host name counts as not clustered, the same as null.
		return this.clusterHostname != null && this.clusterHostname.length() > 0;
	}

	public String getErrorMessage()
	{
		return this.errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public boolean isRemoteNode()
	{
		return this.remoteNode;
	}

	public void setRemoteNode(boolean remoteNode)
	{
		this.remoteNode = remoteNode;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(!(obj instanceof NodeDescriptor))
			return false;
		NodeDescriptor that = (NodeDescriptor) obj;
		return this.remoteNode == that.remoteNode
				&& (this.hostname == null ? that.hostname == null : this.hostname.equals(that.hostname));
	}

	@Override
	public int hashCode()
	{
		// Uses only hostname, which equals also compares, so equal descriptors share a hash. A
		// local node and a remote node with the same name share a hash but are not equal.
		return this.hostname == null ? 0 : this.hostname.hashCode();
	}
}
