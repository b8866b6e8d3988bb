package com.valvizo.dispatch;

import com.valvizo.cache.CacheManager;
import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.creditcard.gateway.ICreditCardPaymentGateway;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.view.ViewPath;
import com.valvizo.system.SystemProperties;

import java.io.IOException;
import java.util.ArrayList;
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
 * On the client TLS port only allowed paths, credit card confirmation and client subsystem actions
 * get through; all other requests there are redirected to the client entry view. Requests on other
 * ports are not touched.
 */
public class WebClientTLSFilter implements Filter 
{
	private List<SubSystem> availableSubSystems;
	private List<ViewPath> availablePaths;

	private SubSystem defaultSubSystem;

	public WebClientTLSFilter() 
	{
	}

	public void init(FilterConfig filterConfig) throws ServletException 
	{
		// SubSystems which have classes that we do want to be accessible by
		// the Web Clients on the secured line.
		availableSubSystems = new ArrayList<SubSystem>();
		availableSubSystems.add(CacheManager.getSubSystemCache().clientSubSystem);
		availableSubSystems.add(CacheManager.getSubSystemCache().clientHelpSubSystem);
		
		availablePaths = new ArrayList<ViewPath>();
		availablePaths.add(ViewPath.user);
		availablePaths.add(ViewPath.userHelp);
		// Common, images and the resource and branding servlets are allowed so that the allowed
		// client pages can load their static assets.
		availablePaths.add(ViewPath.common);
		availablePaths.add(ViewPath.images);
		availablePaths.add(ViewPath.vendorLogoServlet);
		availablePaths.add(ViewPath.brandingImageViewServlet);
		availablePaths.add(ViewPath.imageServer);
		availablePaths.add(ViewPath.webClientMessageServlet);
		availablePaths.add(ViewPath.resourceServlet);
		
		defaultSubSystem = CacheManager.getSubSystemCache().clientSubSystem;
	}

	private boolean isAvailablePath(String uriPath) 
	{
		boolean availablePath = false;
		
		for(ViewPath path : availablePaths)
		{
			if (uriPath.startsWith(path.getLocation())) 
			{
				availablePath = true;
				break;
			}
		}
		
		return availablePath;
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain filterChain) throws IOException, ServletException 
	{
		// When the client accesses the TLS port, access is restricted to:
		//		- the credit card confirmation pages
		//		- an explicit subset of paths and Servlets
		//		- Actions belonging to the client SubSystems
		// All other requests are redirected to the client entry view.
		if (servletRequest.getServerPort() == SystemProperties.getInstance().getGTXClientTLSPort()) 
		{
			// This works as an allow-list: access is denied unless one of the checks below grants
			// it.
			boolean denyAccess = true;
			// then make sure they only reach the pages that they're allowed to
			// observe.
			String uriPath = ((HttpServletRequest) servletRequest).getRequestURI();

			// Necessary to allow Credit Card Pay from client
			if (uriPath.startsWith("/CreditCardConfirm")) {
				denyAccess = false;
			} else if (isAvailablePath(uriPath) == true) {
				denyAccess = false;
			} else {

				// Special Consideration for POST Back Credit 
				// Card Gateways
				if (CacheManager.getCreditCardGatewayCache().hasActiveGateway()) 
				{
					CreditCardManager ccm = new CreditCardManager();
					ICreditCardPaymentGateway paymentGateway = ccm.getActiveCreditCardGatewaySilently();
					
					if (paymentGateway != null && paymentGateway.isClientPostBackSupported() && uriPath.startsWith("/CreditCardConfirm")) 
					{
						denyAccess = false;
					}
				}

				//Non-JSP request, determine what Actionclass we are accessing
				try {
					String actionName = servletRequest.getParameter("_action");

					if (actionName == null) {
						actionName = (String) servletRequest.getAttribute("_action");
					}
					if (actionName == null && uriPath.startsWith("/action")) {
						actionName = WebDispatchActionServlet
								.getActionName(uriPath);
					}
					if (actionName != null) {
						ActionRunner runner = new ActionRunner(true);
						Class<? extends Action> c = runner
								.findActionClass(actionName);
						if (c != null) {
							SubSystem sub = CacheManager.getSubSystemCache().determineSubSystem(c);
							if (this.availableSubSystems.contains(sub)) {
								denyAccess = false;
							}
						}// Class
					}// Action name
				} catch (ClassNotFoundException cnfe) {
				}
			}
			if (denyAccess == true) {
				HttpServletResponse response = (HttpServletResponse) servletResponse;
				response.sendRedirect(defaultSubSystem.getEntryView()
						.getPathName());
				return;
			}
		}
		filterChain.doFilter(servletRequest, servletResponse);
	}

	@Override
	public void destroy() {
	}
}
