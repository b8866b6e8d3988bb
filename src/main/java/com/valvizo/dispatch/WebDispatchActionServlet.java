/*
 * Turns "/action/..." URIs into dotted action names. It stores the original URI and the action
 * name as request attributes, then forwards to "/dispatch". WebClientFilter and WebClientTLSFilter
 * also call getActionName to classify requests.
 */
package com.valvizo.dispatch;

import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.util.StrUtil;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDispatchActionServlet extends HttpServlet implements
		Serializable {

	private static final long serialVersionUID = -1596208136213164472L;

	protected void doGet(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse)
			throws ServletException, IOException 
	{
		doRequest(httpServletRequest, httpServletResponse);
	}

	protected void doPost(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse)
			throws ServletException, IOException 
	{
		doRequest(httpServletRequest, httpServletResponse);
	}
	
	public static String getActionName(String uriPath) 
	{
		// The cut skips "/action" plus one separator. For example, "/action/admin/Save?x=1"
		// becomes "admin/Save?x=1", then "admin/Save", then "admin.Save". The path must be longer
		// than seven characters.
		String actionName = uriPath
				.substring("/action".length() + 1);
		
		if (actionName.indexOf('?') != -1) 
		{
			actionName = actionName.substring(0, actionName.indexOf('?'));
		}
		if (actionName.indexOf(';') != -1) 
		{
			// Text after ';', such as path parameters, is dropped before the slashes are replaced.
			actionName = actionName.substring(0, actionName.indexOf(';'));
		}
		return actionName.replace('/', '.');
	}

	private void doRequest(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse)
			throws ServletException, IOException 
	{
		String uriPath = httpServletRequest.getRequestURI();
		WebActionContext webContext = WebActionContext
				.createFromRequest(httpServletRequest);
		WebRequestData requestData = webContext.getWebRequestData();
		// The query string is appended only when it is present, so "_original_uri" holds the full
		// request target.
		if (StrUtil.isEmpty(httpServletRequest.getQueryString())) 
		{
			requestData.setAttribute("_original_uri", uriPath);
		} else 
		{
			requestData.setAttribute("_original_uri", uriPath + '?'
					+ httpServletRequest.getQueryString());
		}
		String actionName = getActionName(uriPath);
		// The filters read "_action" as a request attribute when there is no "_action" parameter.
		requestData.setAttribute("_action", actionName);
		RequestDispatcher dispatcher = null;
		
		dispatcher = getServletContext().getRequestDispatcher("/dispatch");
		
		dispatcher.forward(httpServletRequest, httpServletResponse);
	}
}
