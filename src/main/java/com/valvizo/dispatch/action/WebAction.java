package com.valvizo.dispatch.action;

import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.dispatch.data.WebRequestData;

/**
 * Base Action class for Web specific functions
 * 
 */
public abstract class WebAction extends Action {

	protected WebAction() {
		super();
	}

	/**
	 * Get web context.
	 * 
	 * @return WebActionContext
	 */
	public WebActionContext getWebContext() {
		// The cast assumes actions of this type always run with a web context.
		return (WebActionContext) super.getContext();
	}

	/**
	 * Get WebRequestData object from WebActionContext.
	 * 
	 * @return WebRequestData
	 */
	public WebRequestData getWebRequestData() {
		return this.getWebContext().getWebRequestData();
	}


	/**
	 * Get the host name of the server on which this web application is
	 * running, taken from the requested URL.
	 * 
	 * @return Hostname for this web application
	 */
	public String getRequestedHostName() {
		String hostName = this.getWebRequestData().getRequest().getRequestURL().toString();
		if (hostName.startsWith("http://")) {
			// Remove the http:// header
			hostName = hostName.substring(7);
		} else if (hostName.startsWith("https://")) {
			// Remove the https:// header
			hostName = hostName.substring(8);
		}
		int portIndex = hostName.indexOf(':');
		int pathIndex = hostName.indexOf('/');
		if (portIndex != -1 || pathIndex != -1) {
			// Strip everything from the first colon or slash
			if (portIndex == -1) {
				hostName = hostName.substring(0, pathIndex);
			} else if (pathIndex == -1) {
				hostName = hostName.substring(0, portIndex);
			} else {
				// When both a colon and a slash appear, the earlier one marks the end of the host.
				hostName = hostName.substring(0, Math.min(portIndex, pathIndex));
			}
		}
		return hostName;
	}

}
