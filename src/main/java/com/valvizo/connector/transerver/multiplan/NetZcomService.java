/*
 * Builds JAX-WS client proxies for the netZcom SOAP service from a WSDL resource on the classpath.
 * A static initializer looks up that resource once, when the class loads. Constructors without a
 * URL use the stored location, while the others pass their URL and service name straight to
 * Service. Each port getter asks Service for an IService proxy on the HTTP or HTTPS port. It then
 * writes the caller's address into that proxy's request context, so calls go to that address
 * instead of the one in the WSDL.
 */
package com.valvizo.connector.transerver.multiplan;

import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "netZcomService", 
                  wsdlLocation = "com/branevia/netZcom.wsdl",
                  targetNamespace = "http://www.zalberia.com/namespaces/netZcom") 
public class NetZcomService extends Service {

    /**
     * Set once at class load, and null when the resource is not on the classpath; the URL-less
     * constructors then pass that null on to Service.
     */
    private final static URL WSDL_LOCATION;
    /**
     * Holds a SecurityException from the lookup, wrapped, so that class loading still succeeds and
     * the failure is raised by each URL-less constructor instead.
     */
    private final static WebServiceException WSDL_EXCEPTION;

    private final static QName SERVICE = new QName("http://www.zalberia.com/namespaces/netZcom", "netZcomService");
    /**
     * Port names given to getPort; they must match port names in the WSDL, or no proxy can be
     * created for them.
     */
    private final static QName HTTPEndpoint = new QName("http://www.zalberia.com/namespaces/netZcom", "HTTP_Endpoint");
    private final static QName HTTPSEndpoint = new QName("http://www.zalberia.com/namespaces/netZcom", "HTTPS_Endpoint");
    static {
        URL url = null;
        WebServiceException e = null;
        try {
            // Uses the context class loader of the thread that first loads this class, not the
            // loader that defined the class.
            url = Thread.currentThread().getContextClassLoader().getResource("com/branevia/netZcom.wsdl");
        } catch (SecurityException ex) {
        	e = new WebServiceException(ex);
        }
        WSDL_LOCATION = url;
        WSDL_EXCEPTION = e;
    }

    public NetZcomService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public NetZcomService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public NetZcomService() {
        // __getWsdlLocation runs before Service is built, so a stored lookup failure is thrown
        // here.
        super(__getWsdlLocation(), SERVICE);
    }
    
    public NetZcomService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), SERVICE, features);
    }

    public NetZcomService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public NetZcomService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @param address
     * @return
     *     returns IService
     */
    @WebEndpoint(name = "HTTP_Endpoint")
    public IService getHTTPEndpoint(String address) {
    	IService endpoint = super.getPort(HTTPEndpoint, IService.class);
    	// JAX-WS port proxies implement BindingProvider, and this cast reaches the proxy's own
    	// request context.
    	BindingProvider provider = (BindingProvider) endpoint;
    	Map<String, Object> context = provider.getRequestContext();
    	// Setting the address after getPort leaves the WSDL supplying only the port's binding,
    	// while requests are sent to the address given here.
    	context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
    	return endpoint;
    }
    
    /**
     *
     * @param address
     * @param features
     * @return
     *     returns IService
     */
    @WebEndpoint(name = "HTTP_Endpoint")
    public IService getHTTPEndpoint(String address, WebServiceFeature... features) {
        IService endpoint = super.getPort(HTTPEndpoint, IService.class, features);
        BindingProvider provider = (BindingProvider) endpoint;
    	Map<String, Object> context = provider.getRequestContext();
    	context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
    	return endpoint;
    }
        
    /**
     *
     * @param address
     * @return
     *     returns IService
     */
    @WebEndpoint(name = "HTTPS_Endpoint")
    public IService getHTTPSEndpoint(String address) {
        IService endpoint = super.getPort(HTTPSEndpoint, IService.class);
    	BindingProvider provider = (BindingProvider) endpoint;
    	Map<String, Object> context = provider.getRequestContext();
    	context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
    	return endpoint;
    }

    /**
     *
     * @param address
     * @param features
     * @return
     *     returns IService
     */
    @WebEndpoint(name = "HTTPS_Endpoint")
    public IService getHTTPSEndpoint(URL address, WebServiceFeature... features) {
        // This HTTPS overload takes a URL rather than a String; it is converted with
        // toExternalForm, and a null URL is stored as a null address.
        IService endpoint = super.getPort(HTTPSEndpoint, IService.class, features);
        BindingProvider provider = (BindingProvider) endpoint;
    	Map<String, Object> context = provider.getRequestContext();
    	context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address == null ? null : address.toExternalForm());
    	return endpoint;
    }    

    /**
     * Rethrows the failure captured at class load on every call; otherwise it returns the URL,
     * which may be null.
     */
    private static URL __getWsdlLocation() {
        if (WSDL_EXCEPTION != null) {
            throw WSDL_EXCEPTION;
        }
        return WSDL_LOCATION;
    }

}
