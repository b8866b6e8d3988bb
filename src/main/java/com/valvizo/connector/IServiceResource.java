package com.valvizo.connector;

/**
 * Interface providing access to remote resources connected by Service Providers   
 */
public interface IServiceResource {

}
