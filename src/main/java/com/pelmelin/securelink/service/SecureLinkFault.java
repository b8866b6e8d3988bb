/*
 * Checked exception that pairs a message with a SecureLinkException bean, so the @WebFault binding
 * can map a SOAP fault's detail element to and from a Java exception. Both constructors store the
 * bean unchanged, and getFaultInfo returns it.
 */
package com.pelmelin.securelink.service;

import com.pelmelin.securelink.types.SecureLinkException;

import javax.xml.ws.WebFault;

@WebFault(name = "fault", targetNamespace = "http://types.secureLink.pelmelin.com")
public class SecureLinkFault
    extends Exception
{

	private static final long serialVersionUID = -2694956223417184244L;
	/**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private SecureLinkException faultInfo;

    public SecureLinkFault(String message, SecureLinkException faultInfo) 
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    public SecureLinkFault(String message, SecureLinkException faultInfo, Throwable cause) 
    {
        // Chains the underlying cause so the original failure stays in the stack trace.
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.pelmelin.securelink.types.SecureLinkException
     */
    public SecureLinkException getFaultInfo() {
        return faultInfo;
    }

}
