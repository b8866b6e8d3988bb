package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;

/**
 * NotYetImplementedAction is used to display a page for links that
 * are not yet implemented.
 */
public class NotYetImplementedAction extends WebAction {

    /**
     * Since this Action is used on unfinished pages where had the pages
     * not been unfinished we would have checked to see if the user is
     * authorized, we return true here.
     *
     * @return true.
     */
    @Override
    public boolean authorize() {
        // No check is made here, so every caller passes authorization.
        return true;
    }

    /**
     * Instead of validating, we just add a reminder that the page is
     * not yet finished.
     *
     * @return true.
     */
    @Override
    public boolean validate() {
        this.getActionMessage().addToNegativeContent(
                "Feature not yet implemented");
        // Returning true lets dispatch go on to execute, even though a negative message was just
        // added.
        return true;
    }

    /**
     * Then we return the control center.
     *
     * @return control center.
     */
    @Override
    public Dispatchable execute() {
        // Each call returns a fresh ControlCenterAction as the next step.
        return new ControlCenterAction();
    }
}
