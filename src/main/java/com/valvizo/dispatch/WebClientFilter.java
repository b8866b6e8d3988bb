package com.valvizo.dispatch;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.view.ViewPath;
import com.valvizo.dispatch.view.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Prevents certain areas of the website from being accessed by a Client if a
 * ClientSettings object hasn't been deployed to the server.
 */
public class WebClientFilter implements Filter {

	/**
	 * The client subsystems and user paths are restricted here; while no client settings are
	 * deployed, requests to them are redirected.
	 */
	private List<SubSystem> restrictedSubSystems;
	private List<ViewPath> restrictedPaths;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// SubSystems that contain classes to which we don't want the Client
		// application to have access.
		restrictedSubSystems = new ArrayList<SubSystem>();
		restrictedSubSystems.add(CacheManager.getSubSystemCache().clientSubSystem);
		restrictedSubSystems.add(CacheManager.getSubSystemCache().clientHelpSubSystem);

		restrictedPaths = new ArrayList<ViewPath>();
		restrictedPaths.add(ViewPath.user);
		restrictedPaths.add(ViewPath.userHelp);
		restrictedPaths.add(ViewPath.webClientMessageServlet);
	}

	/**
	 * The check matches on a prefix, so any URI under a restricted location counts as restricted.
	 */
	private boolean isRestrictedPath(String uriPath) {
		boolean restrictedPath = false;
		Iterator<ViewPath> pathIterator = restrictedPaths.iterator();
		while (pathIterator.hasNext() && !restrictedPath) {
			ViewPath path = pathIterator.next();
			if (uriPath.startsWith(path.getLocation())) {
				restrictedPath = true;
			}
		}
		return restrictedPath;
	}

	/**
	 * This method determines which URLs don't get to reach their intended
	 * target. For example, external Clients must not be able to access certain
	 * areas of the site if they haven't been setup with client settings.
	 */
	@Override
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		// If client settings exist, then continue down the filter chain
		// (normal operation.)
		boolean allowClient = CacheManager.getClientSettingsCache().hasClientSettings();
		
		// Everything passes through unchanged once client settings exist.
		if (allowClient == false) {
			boolean denyAccess =false;
			String uriPath = ((HttpServletRequest)servletRequest).getRequestURI();
			
			// The login view and favicon are always reachable
			if (!uriPath.equals(WebView.userLoginView.getPathName()) 
					&& !uriPath.endsWith("favicon.ico")) {
				// If the Request is to a JSP (non-Action) View, based on URI
				//  we restrict access to users pages
				if (isRestrictedPath(uriPath) ==true) {
					denyAccess = true;
				} else { //Non-JSP request, determine what Actionclass we are accessing
					try {	
						// The action name is looked up in order: request parameter, request
						// attribute, then the "/action/..." URI. This matches how
						// WebDispatchActionServlet forwards with the name set as an attribute.
						String actionName = servletRequest.getParameter("_action");
						if (actionName == null) {
							actionName = (String) servletRequest.getAttribute("_action");
						}
						if (actionName == null && uriPath.startsWith("/action")) {
							actionName = WebDispatchActionServlet.getActionName(uriPath);
						}
						if (actionName != null) {
							ActionRunner runner = new ActionRunner(true);
							Class<? extends Action> c = runner.findActionClass(actionName);
							if (c !=null) {
								SubSystem sub = CacheManager.getSubSystemCache().determineSubSystem(c);
								if (this.restrictedSubSystems.contains(sub)) {
									denyAccess=true;
								}
							}//Class
						}//Action name
					}
					catch (ClassNotFoundException cnfe) {	}
				}
				if (denyAccess) {					
					HttpServletResponse response = (HttpServletResponse)servletResponse;
					// Popup message requests get a 404 instead of a redirect, since a redirect to
					// the admin entry page would be useless in a popup.
					if (uriPath.startsWith("/clientpopupmessage/")) {
						response.sendError(404);
					} else {
						SubSystem adminSubSystem=CacheManager.getSubSystemCache().adminSubSystem;
						response.sendRedirect(adminSubSystem.getEntryView().getPathName());
					}
					return;
				} 
			}
		}
		filterChain.doFilter(servletRequest, servletResponse);
	}

	@Override
	public void destroy() {
	}
}
