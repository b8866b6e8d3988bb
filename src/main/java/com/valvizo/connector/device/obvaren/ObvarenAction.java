package com.valvizo.connector.device.obvaren;

import java.io.Serializable;

/**
 * All Action implementations for Obvaren ACT values should
 * implement this interface.
 */
public interface ObvarenAction extends Serializable {

    /**
     * Perform this action and write the socket response.
     * @param request the incoming Obvaren request
     * @param response the response to fill in
     * @throws ObvarenException if the action fails
     */
    public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException;

}
