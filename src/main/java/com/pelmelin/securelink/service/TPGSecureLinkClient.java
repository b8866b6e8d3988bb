package com.pelmelin.securelink.service;

import com.valvizo.cache.CacheManager;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.PelmeLinGateway;

import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "TPGSecureLink", targetNamespace = "http://service.secureLink.pelmelin.com", wsdlLocation = "TPGSecureLink?WSDL")
public class TPGSecureLinkClient
    extends Service
{

	private static final Logger logger = Logger.getLogger(TPGSecureLinkClient.class.getName());

	private final static URL TPGSECURELINK_WSDL_LOCATION;
	private static final String USER_NAME;
	private static final String PASSWORD;

	static {
		// Runs once on class load; the active gateway must be a PelmeLin gateway, otherwise
		// pelmelin stays null and the calls below throw, failing class initialisation.
		CreditCardGateway gateway = CacheManager.getCreditCardGatewayCache().getActiveGateway();
		PelmeLinGateway pelmelin = null;
		if (gateway instanceof PelmeLinGateway) {
			pelmelin = (PelmeLinGateway) gateway;
		}

		URL url = null;
		try {
			URL baseUrl = new URL(pelmelin.getWebServiceUrl());
			// Resolved relative to the base URL, so a base ending in a slash keeps its last path
			// segment; one without a slash has that segment replaced.
			url = new URL(baseUrl, "TPGSecureLink?WSDL");
		} catch (MalformedURLException e) {
			// On a malformed URL the WSDL location stays null and the no-argument constructor
			// passes null to Service.
			logger.warning("Failed to create URL for the PelmeLin SecureLink WSDL Location.");
			logger.warning(e.getMessage());
		}
		TPGSECURELINK_WSDL_LOCATION = url;

		USER_NAME = pelmelin.getUsername();
		PASSWORD = pelmelin.getPassword();

		// Sets the JVM-wide default authenticator; it answers only server challenges from the
		// gateway host and port, and declines all others.
		Authenticator.setDefault
		(new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				URL wsdl = TPGSECURELINK_WSDL_LOCATION;
				if (wsdl == null || getRequestorType() != Authenticator.RequestorType.SERVER
						|| !wsdl.getHost().equalsIgnoreCase(getRequestingHost())
						|| (wsdl.getPort() != -1 ? wsdl.getPort() : wsdl.getDefaultPort()) != getRequestingPort()) {
					return null;
				}
				return new PasswordAuthentication(USER_NAME, PASSWORD.toCharArray());
			}
		});
	}

	public TPGSecureLinkClient(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public TPGSecureLinkClient() {
		// Uses the WSDL location worked out once at class load.
		super(TPGSECURELINK_WSDL_LOCATION, new QName("http://service.secureLink.pelmelin.com", "TPGSecureLink"));
	}

	/**
	 *
	 * @return
	 *     returns TPGSecureLink
	 */
	@WebEndpoint(name = "TPGSecureLink")
	public TPGSecureLink getTPGSecureLink() {
		// Credentials are put on each new port's request context for HTTP basic authentication.
		TPGSecureLink secureLink = super.getPort(new QName("http://service.secureLink.pelmelin.com", "TPGSecureLink"), TPGSecureLink.class);
		BindingProvider bindingProvider = (BindingProvider) secureLink;
		Map<String, Object> requestContext =  bindingProvider.getRequestContext();
		requestContext.put("javax.xml.ws.security.auth.username", USER_NAME);
		requestContext.put("javax.xml.ws.security.auth.password", PASSWORD);
		return secureLink;
	}

	/**
	 *
	 * @param features
	 *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
	 * @return
	 *     returns TPGSecureLink
	 */
	@WebEndpoint(name = "TPGSecureLink")
	public TPGSecureLink getTPGSecureLink(WebServiceFeature... features) {
		// Same as getTPGSecureLink(), with extra features applied to the port.
		TPGSecureLink secureLink = super.getPort(new QName("http://service.secureLink.pelmelin.com", "TPGSecureLink"), TPGSecureLink.class, features);
		BindingProvider bindingProvider = (BindingProvider) secureLink;
		Map<String, Object> requestContext =  bindingProvider.getRequestContext();
		requestContext.put("javax.xml.ws.security.auth.username", USER_NAME);
		requestContext.put("javax.xml.ws.security.auth.password", PASSWORD);
		return secureLink;
	}

}
