/*
 * Holds one process-wide instance recording whether this node acts as master; it starts as master
 * until setIsMaster changes it, and every caller of getInstance shares that single flag.
 */
package com.valvizo.system;

import java.io.Serializable;

public class ClusteringDescriptor implements Serializable {
	private static final ClusteringDescriptor instance = new ClusteringDescriptor();
	private static final long serialVersionUID = -1161327838359659666L;
	private boolean isMaster = true;

	public static ClusteringDescriptor getInstance() {
		return instance;
	}

	public boolean isMaster() {
		return isMaster;
	}

	public void setIsMaster(boolean isMaster) {
		this.isMaster = isMaster;
	}
}
