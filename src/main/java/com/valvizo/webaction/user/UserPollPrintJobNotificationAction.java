/*
 * Answers a poll for new print job notifications. For a logged-in user it queries the message
 * queue cache for print job messages matching the remote user, address and host, records their
 * count and passes the same list to takeMessages. The view reads the count through
 * getNewPrintJobsCount and isPrintJobsFound.
 */
package com.valvizo.webaction.user;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.messagequeue.BaseMessage;
import com.valvizo.types.ClientPrintJobAuthorityType;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("serial")
public class UserPollPrintJobNotificationAction extends UserBaseInitialAction {

    private int newPrintJobsCount = 0;

    @Override
    public boolean authorize() {
        // execute checks for a logged-in user
        return true;
    }

    @Override
    public boolean validate() {
        return true;
    }

    public int getNewPrintJobsCount() {
        return newPrintJobsCount;
    }

    public boolean isPrintJobsFound() {
        return newPrintJobsCount > 0;
    }

    @Override
    public Dispatchable execute() {
        // With no logged-in user the count is zero, so isPrintJobsFound reports false.
        if (getUser() != null) {
            HttpServletRequest request = getWebContext().getHttpRequest();

            List<BaseMessage> notificationMessages = CacheManager.getMessageQueueCache().queryPrintJobMessages(ClientPrintJobAuthorityType.UserAndIP, request.getRemoteUser(), request.getRemoteAddr(), request.getRemoteHost());
            newPrintJobsCount = notificationMessages.size();
            CacheManager.getMessageQueueCache().takeMessages(notificationMessages);
        } else {
            newPrintJobsCount = 0;
        }
        return WebView.userPollPrintJobNotification;
    }
}
