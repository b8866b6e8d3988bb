package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.framework.UIAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invoked by the UI framework attached to a GUI event.
 * Do not instantiate directly.
 */
public class ProtectedJobSelected implements UIAction {
    /**
     * Execute does nothing and always returns "success".
     */
    private static final Logger log = LoggerFactory.getLogger(ProtectedJobSelected.class);

    /**
     * Executes the action and returns its result code.
     */
    @Override
    public String execute() throws AppException {
        // No action
        return "success";
    }
}
