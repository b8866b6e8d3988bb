/*
 * Lets every caller through and performs one pass of request handling. execute reads an optional
 * request parameter and queries all print servers, turning a failure into a negative action
 * message. It then stores an empty list under "sampleList", adds two positive messages and hands
 * off to a new DevToolsAction.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;

import java.util.ArrayList;

public class SampleAction extends WebAction
{

    public SampleAction()
    {
    }

    @Override
    public boolean authorize()
    {
        return true;
    }

    @Override
    public boolean validate()
    {
        return true;
    }

    @Override
    public Dispatchable execute()
    {
        WebRequestData webRequestData = getWebRequestData();

        // The parameter is read only when the request carries it.
        if (webRequestData.hasParameter("paramFromJsp"))
        {
            webRequestData.getParameter("paramFromJsp");
        }

        PrintServerDataBean printServerDataBean = new PrintServerDataBean();

        try
        {
            printServerDataBean.getAllPrintServers();
        }
        catch (Exception ex)
        {
            getActionMessage().addToNegativeContent("Failed to <insert whatever the bean needed to do>", ex);
        }
        
        webRequestData.setAttribute("sampleList", new ArrayList<>());
        
        getActionMessage().addToPositiveContent("Here is a sample Action Message.");
        getActionMessage().addToPositiveContent("It illustrates message functionality.");
        
        // A new DevToolsAction instance, not a view, is returned as the next Dispatchable.
        return new DevToolsAction();
    }
}
