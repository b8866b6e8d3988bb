/*
 * SOAP endpoint interface for three SecureLink operations: authorizing an account, adjusting a
 * balance and generating a ticket. Each operation takes one request bean. Under the BARE parameter
 * style that bean is the entire message body and is not wrapped in an operation element.
 * authorizeAccount and generateSecureLinkTicket return response beans, while adjustBalance returns
 * nothing. Any of the three can throw SecureLinkFault, which carries the fault detail bean. All
 * request and response types are JAXB classes bound in the types namespace.
 */
package com.pelmelin.securelink.service;

import com.pelmelin.securelink.types.AdjustBalanceRequest;
import com.pelmelin.securelink.types.AuthorizeAccountRequest;
import com.pelmelin.securelink.types.AuthorizeAccountResponse;
import com.pelmelin.securelink.types.GenerateSecureLinkTicketRequest;
import com.pelmelin.securelink.types.GenerateSecureLinkTicketResponse;
import com.pelmelin.securelink.types.ObjectFactory;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The client asks for its port by a QName in this same namespace with this same local name, so
 * both must change together.
 */
@WebService(name = "TPGSecureLink", targetNamespace = "http://service.secureLink.pelmelin.com")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    // Adds ObjectFactory to the JAXB context, so the element declarations it registers are known
    // when request and response beans are bound.
    ObjectFactory.class
})
public interface TPGSecureLink {


    /**
     * 
     * @param request
     * @return
     *     returns com.pelmelin.securelink.types.AuthorizeAccountResponse
     * @throws SecureLinkFault
     */
    @WebMethod
    @WebResult(name = "authorizeAccountResponse", targetNamespace = "http://types.secureLink.pelmelin.com", partName = "response")
    public AuthorizeAccountResponse authorizeAccount(
        @WebParam(name = "authorizeAccountRequest", targetNamespace = "http://types.secureLink.pelmelin.com", partName = "request")
        AuthorizeAccountRequest request)
        throws SecureLinkFault
    ;

    /**
     * 
     * @param request
     * @throws SecureLinkFault
     */
    @WebMethod
    public void adjustBalance(
        @WebParam(name = "adjustBalanceRequest", targetNamespace = "http://types.secureLink.pelmelin.com", partName = "request")
        AdjustBalanceRequest request)
        throws SecureLinkFault
    ;

    /**
     * 
     * @param request
     * @return
     *     returns com.pelmelin.securelink.types.GenerateSecureLinkTicketResponse
     * @throws SecureLinkFault
     */
    @WebMethod
    @WebResult(name = "generateSecureLinkTicketResponse", targetNamespace = "http://types.secureLink.pelmelin.com", partName = "response")
    public GenerateSecureLinkTicketResponse generateSecureLinkTicket(
        @WebParam(name = "generateSecureLinkTicketRequest", targetNamespace = "http://types.secureLink.pelmelin.com", partName = "request")
        GenerateSecureLinkTicketRequest request)
        throws SecureLinkFault
    ;

}
