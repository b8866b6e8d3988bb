package com.valvizo.connector;

/**
 * Marker interface for service provider connector factories 
 */
public interface IServiceProviderConnectorFactory {

}
