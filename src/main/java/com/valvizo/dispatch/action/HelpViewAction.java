/*
 * Serves help pages to logged-in users. getHelpURI builds links carrying a topicId query value,
 * authorize admits only requests with a logged-in user token, and execute resolves the topic
 * through the admin or client help menu structure, chosen by the member's admin flag. When the
 * topic is blank or the chosen structure returns no view for it, execute falls back to the
 * matching admin or user help index view.
 */
package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.AdminHelpMenuStructure;
import com.valvizo.dispatch.view.ClientHelpMenuStructure;
import com.valvizo.dispatch.view.HelpMenuItem;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.util.StrUtil;

public class HelpViewAction extends WebAction
{

    public static final String HELP_TOPIC_ID = "topicId";

    public HelpViewAction()
    {
        super();
    }

    /**
     * Uses the menu item's key as the topicId value; for example, key help1 gives the query
     * fragment topicId=help1.
     */
    public static String getHelpURI(HelpMenuItem helpMenuItem)
    {
        return Action.getActionURI(HelpViewAction.class,
                HELP_TOPIC_ID + "=" + helpMenuItem.getKey());
    }

    public static String getHelpURI(String topicId)
    {
        return Action.getActionURI(HelpViewAction.class,
                HELP_TOPIC_ID + "=" + topicId);
    }

    /**
     * Starts empty so that execute shows the help index when no topic has been set.
     */
    private String topicId = "";

    /**
     * @return the topicId
     */
    public String getTopicId()
    {
        return topicId;
    }

    /**
     * @param topicId the topicId to set
     */
    public void setTopicId(String topicId)
    {
        this.topicId = topicId;
    }

    @Override
    public boolean authorize()
    {
        ValviZoUserToken tok = getWebContext().getLoggedInUserToken();
        // Anonymous requests are refused here; execute dereferences the token without a null
        // check, so it relies on this rejection.
        if(tok == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public boolean validate()
    {
        return true;
    }

    @Override
    public Dispatchable execute()
    {
        Dispatchable resultView = null;

        if(!StrUtil.isEmpty(topicId))
        {
            // The admin flag picks which menu structure resolves the topic, so one topicId can
            // lead to different views for admins and clients.
            if(getWebContext().getLoggedInUserToken().getMembership().isAdmin())
            {
                resultView = AdminHelpMenuStructure.getInstance().getHelpView(topicId);
            }
            else
            {
                resultView = ClientHelpMenuStructure.getInstance().getHelpView(topicId);
            }
        }

        if(resultView == null)
        {
            // No view for the topic: fall back to the help index.
            if(getWebContext().getLoggedInUserToken().getMembership().isAdmin())
            {
                resultView = WebView.adminHelpIndexView;
            }
            else
            {
                resultView = WebView.userHelpIndexView;
            }
        }

        return resultView;

    }
}
