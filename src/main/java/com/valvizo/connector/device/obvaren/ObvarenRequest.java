package com.valvizo.connector.device.obvaren;

import java.io.Serializable;

/**
 * One request from an Obvaren copy card terminal. On the wire a request is a block of text lines
 * ending with a line "end": the first line is the command (e.g. "getparam", "login card",
 * "startcopy C"), each following line one positional parameter, possibly empty.
 */
public class ObvarenRequest implements Serializable {

    private static final long serialVersionUID = -2304975337017431290L;

    private final String command;
    private final String[] parameters;

    public ObvarenRequest(String command, String[] parameters) {
        this.command = command;
        // The array is stored as passed, not copied, so later changes to it show through
        // getParameters.
        this.parameters = parameters;
    }

    public String getCommand() {
        return command;
    }

    public String[] getParameters() {
        return parameters;
    }

    /**
     * Returns the parameter at the position, or an empty string when the request has fewer.
     */
    public String getParameter(int index) {
        // Only a high index falls back to an empty string; a negative index throws
        // ArrayIndexOutOfBoundsException.
        return (index < parameters.length) ? parameters[index] : "";
    }
}
