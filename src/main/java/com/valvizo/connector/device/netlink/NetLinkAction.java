package com.valvizo.connector.device.netlink;

import java.io.Serializable;

/**
 * All Action implementations for NetLink commands should
 * implement this interface.
 */
public interface NetLinkAction extends Serializable {

    /**
     * Perform this action and fill in the response.
     * @param request the incoming NetLink message
     * @param response the response message to fill in
     * @throws NetLinkException if the action fails
     */
    public void perform(NetLinkMessage request, NetLinkMessage response) throws NetLinkException;

}
