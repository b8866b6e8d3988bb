/*
 * Maps each AuthenticationType to a plugin class in a static table that is filled once when the
 * class loads. findPlugin looks up that class and builds a new instance on every call, so callers
 * never share plugin state. If the type has no entry, or building the instance fails, the caller
 * gets null rather than an exception; a failure is only logged.
 */
package com.valvizo.connector.authentication;

import com.valvizo.connector.authentication.NetZCom.NetZComAuthenticationPlugin;
import com.valvizo.connector.authentication.external.ExternalCommandAuthenticationPlugin;
import com.valvizo.connector.authentication.external.ExternalDatabaseConnectAuthenticationPlugin;
import com.valvizo.connector.authentication.external.ExternalDatabaseQueryAuthenticationPlugin;
import com.valvizo.connector.authentication.external.ExternalSSHAuthenticationPlugin;
import com.valvizo.connector.authentication.ldap.LDAPAuthenticationPlugin;
import com.valvizo.connector.authentication.nds.NDSAuthenticationPlugin;
import com.valvizo.types.AuthenticationType;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides an authentication plugin object, by lookup
 */
	
public class AuthenticationPluginFinder {
	private static final Logger log = LoggerFactory.getLogger(AuthenticationPluginFinder.class);
	/**
	 * Only the eight types put in the static block have entries; any other type, or a null type,
	 * finds no class.
	 */
	private static final Map<AuthenticationType, Class<? extends AuthenticationPluginBase>> typeToPluginMap;
	static {
		typeToPluginMap = new HashMap<AuthenticationType, Class<? extends AuthenticationPluginBase>>();
		typeToPluginMap.put(AuthenticationType.ValviZo, ValviZoAuthenticationPlugin.class);
		typeToPluginMap.put(AuthenticationType.LDAP, LDAPAuthenticationPlugin.class);
		typeToPluginMap.put(AuthenticationType.NDS, NDSAuthenticationPlugin.class);
		typeToPluginMap.put(AuthenticationType.ExternalCommand, ExternalCommandAuthenticationPlugin.class);
		typeToPluginMap.put(AuthenticationType.DatabaseConnect, ExternalDatabaseConnectAuthenticationPlugin.class);
		typeToPluginMap.put(AuthenticationType.DatabaseQuery, ExternalDatabaseQueryAuthenticationPlugin.class);
		typeToPluginMap.put(AuthenticationType.SSH, ExternalSSHAuthenticationPlugin.class);
		typeToPluginMap.put(AuthenticationType.NCA, NetZComAuthenticationPlugin.class);
	}

	public static AuthenticationPluginBase findPlugin(AuthenticationType type) {
		AuthenticationPluginBase result = null;
		Class<? extends AuthenticationPluginBase> pluginClass = typeToPluginMap.get(type);
		
		if (pluginClass != null) {
			try {
				// newInstance needs an accessible no-argument constructor. Any exception it throws
				// is caught below, leaving result null.
				result = pluginClass.newInstance();
			} catch (Exception ex) {
				// type cannot be null here, because a null key found no class and skipped the try
				// block.
				log.error("Error in creating plugin for authentication type " + type.getDescription() + ": " + ex.getMessage());
			}
		}
		
		return result;
	}
}
