package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.framework.UIAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invoked by the UI framework attached to a GUI event.
 * Do not instantiate directly.
 */
public class PrinterSelectAction implements UIAction {
    private static final Logger log = LoggerFactory.getLogger(PrinterSelectAction.class);

    private String errorMessage = null;
    private String resultMessage = null;

    // Getters
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Executes the action and returns its result code.
     */
    @Override
    public String execute() throws AppException {
        // Neither message is set here, so both getters return null after "success".
        return "success";
    }
}
