package com.valvizo.connector.device.netlink;

import com.valvizo.value.NetLink;

/**
 * <p>
 * Class for processing NetLink Copier 7010 (and NetLink Swift) packets. These terminals send
 * the copier commands of the 7210, whose handling they share; their Deduct Balance packet simply
 * carries no copy counts, which then read as empty.
 *
 */
public class NetLinkCopier7010 extends NetLinkCopier7210 {

    private static final long serialVersionUID = -3180512375826016573L;

    /**
     * createConnector also builds this class for Series6666 terminals.
     */
    public NetLinkCopier7010(NetLink configuration) {
        super(configuration);
    }
}
