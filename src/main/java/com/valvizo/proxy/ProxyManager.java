package com.valvizo.proxy;

import com.valvizo.value.SystemPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that applies a SystemPolicy's proxy settings to the JVM-wide http and https proxy
 * system properties.
 */
public class ProxyManager {
	
	/** The logger for this class */
	private static Logger log = LoggerFactory.getLogger(ProxyManager.class);
	
	/** The Singleton instance for this class */
	private static final ProxyManager theInstance = new ProxyManager();
	
	private ProxyManager() {
		
	}

	public static final ProxyManager getInstance() {
		return theInstance;
	}

	private boolean isProxyInEffect = false;
	
	private List<String> nonProxyHostList = new ArrayList<String>();
	
	private void disableProxy() {
		log.debug("Disabling HTTP Proxy use.");
		Properties props = System.getProperties();
		isProxyInEffect = false;
		// The properties are set to empty rather than removed, so anything that checks only
		// whether a property is present will still find it.
		props.setProperty("http.proxyHost",""); // Set to empty ...so system won't use proxy
		props.setProperty("http.proxyPort",""); // Set to empty ...so system won't use proxy
		props.setProperty("https.proxyHost",""); // Set to empty ...so system won't use proxy
		props.setProperty("https.proxyPort",""); // Set to empty ...so system won't use proxy
		// Clears the JVM's bypass list but keeps nonProxyHostList, so re-enabling the proxy
		// restores the hosts added earlier.
		props.setProperty("http.nonProxyHosts", "");
		props.setProperty("https.nonProxyHosts", "");
	}
	
	private void enableHttpsProxy(SystemPolicy systemPolicy) {
		log.debug("Enabling HTTP Proxy use.");
		Properties props = System.getProperties();
		// isProxyInEffect is set to false here as well.
		isProxyInEffect = false;

		// The same server and port are used for both http and https traffic.
		props.setProperty("http.proxyHost",systemPolicy.getHttpProxyServer());
		props.setProperty("http.proxyPort",Integer.toString(systemPolicy.getHttpProxyPort()));
		props.setProperty("https.proxyHost",systemPolicy.getHttpProxyServer());
		props.setProperty("https.proxyPort",Integer.toString(systemPolicy.getHttpProxyPort()));
		// Re-applies the stored bypass hosts, since disableProxy may have emptied the properties.
		refreshNonProxyHosts();
	}

	private void refreshNonProxyHosts() {
		StringBuilder nonProxyHosts = new StringBuilder();
		for (String host : nonProxyHostList) {
			if (nonProxyHosts.length() > 0) {
				// Hosts are joined with '|', the separator the nonProxyHosts properties expect,
				// e.g. "a|b|c".
				nonProxyHosts.append('|');
			}
			nonProxyHosts.append(host);
		}

		Properties props = System.getProperties();
		props.setProperty("http.nonProxyHosts", nonProxyHosts.toString());
		props.setProperty("https.nonProxyHosts", nonProxyHosts.toString());
		
	}
	
	private static final String HTTP_PROXY_SERVER = "http.proxyHost";
	private static final String HTTPS_PROXY_SERVER = "https.proxyHost";
	private static final String HTTP_PROXY_PORT = "http.proxyPort";
	private static final String HTTPS_PROXY_PORT = "https.proxyPort";
	private static final String HTTP_NONPROXY_HOSTS = "http.nonProxyHosts";
	private static final String HTTPS_NONPROXY_HOSTS= "https.nonProxyHosts";
	
	/**
	 * Updates the proxy settings as indicated and refreshes settings as appropriate.
	 * 
	 * @param systemPolicy the policy holding the proxy server, port and whether a proxy should be used
 	 */
	public void updateProxySettings(SystemPolicy systemPolicy) {
		if (systemPolicy.isUseProxyServer()) {
			enableHttpsProxy(systemPolicy);
		} else {
			disableProxy();
		}
	}
	
	/**
	 * Adds a host to the list of hosts that are not to be proxied. Note that adding the same host more than once has no effect.
	 * <em>Note: adding hosts that are proxied will force all HTTP connections to that site to occur not using any proxy server</em>
	 * @param hostname  A hostname, such as "www.host.example", that should not be proxied
	 */
	public void addNonProxyHost(String hostname) {
		// The host list is a plain ArrayList with no locking, so concurrent callers can race.
		if (!nonProxyHostList.contains(hostname)) {
			nonProxyHostList.add(hostname);
		}
		// This rewrites the bypass properties even while the proxy is disabled, so calling it
		// after disableProxy sets them again.
		refreshNonProxyHosts();
	}
}
