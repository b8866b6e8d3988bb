package com.pelmelin.securelink.types;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.pelmelin.securelink.types package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema
 * derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this
 * class.
 * 
 */
@XmlRegistry
public class ObjectFactory {
    
    private final static QName _AuthorizeAccountRequest_QNAME = new QName("http://types.secureLink.pelmelin.com", "authorizeAccountRequest");
    private final static QName _GenerateSecureLinkTicketRequest_QNAME = new QName("http://types.secureLink.pelmelin.com", "generateSecureLinkTicketRequest");
    private final static QName _AuthorizeAccountResponse_QNAME = new QName("http://types.secureLink.pelmelin.com", "authorizeAccountResponse");
    /**
     * The fault element is named "fault" but carries a SecureLinkException, so the element name
     * and Java type differ on purpose.
     */
    private final static QName _Fault_QNAME = new QName("http://types.secureLink.pelmelin.com", "fault");
    private final static QName _AdjustBalanceRequest_QNAME = new QName("http://types.secureLink.pelmelin.com", "adjustBalanceRequest");
    private final static QName _GenerateSecureLinkTicketResponse_QNAME = new QName("http://types.secureLink.pelmelin.com", "generateSecureLinkTicketResponse");
    
    /**
     * The element names ancillaryData and application are bare local names; the
     * AdjustBalanceRequest scope on their factory methods keeps them from clashing with global
     * elements of the same name.
     */
    private final static QName _AdjustBalanceRequestAncillaryData_QNAME = new QName("http://types.secureLink.pelmelin.com", "ancillaryData");
    private final static QName _AdjustBalanceRequestApplication_QNAME = new QName("http://types.secureLink.pelmelin.com", "application");
    
    /**
     * Create a new ObjectFactory.
     * 
     */
    public ObjectFactory() {
        
    }
    
    /**
     * Create an instance of {@link ApplicationSpecificLogData }.
     * 
     */
    public ApplicationSpecificLogData createApplicationSpecificLogData() {
        
        
        
        // Plain constructors; the JAXB runtime may build instances itself, so setup placed only in
        // these methods is not guaranteed to run on unmarshalled objects.
        return new ApplicationSpecificLogData();
    }
    
    /**
     * Create an instance of {@link GenerateSecureLinkTicketRequest }.
     * 
     */
    public GenerateSecureLinkTicketRequest createGenerateSecureLinkTicketRequest() {
        
        
        
        return new GenerateSecureLinkTicketRequest();
    }
    
    /**
     * Create an instance of {@link AdjustBalanceRequest }.
     * 
     */
    public AdjustBalanceRequest createAdjustBalanceRequest() {
        
        
        
        return new AdjustBalanceRequest();
    }
    
    /**
     * Create an instance of {@link CreditCardAuthResponse }.
     * 
     */
    public CreditCardAuthResponse createCreditCardAuthResponse() {
        
        
        
        return new CreditCardAuthResponse();
    }
    
    /**
     * Create an instance of {@link SecureLinkException }.
     * 
     */
    public SecureLinkException createSecureLinkException() {
        
        
        
        // SecureLinkException here is a plain bound type, not a Java exception, so it can be
        // created and marshalled like any other value.
        return new SecureLinkException();
    }
    
    /**
     * Create an instance of {@link AchMakePaymentResponse }.
     * 
     */
    public AchMakePaymentResponse createAchMakePaymentResponse() {
        
        
        
        return new AchMakePaymentResponse();
    }
    
    /**
     * Create an instance of {@link GenerateSecureLinkTicketResponse }.
     * 
     */
    public GenerateSecureLinkTicketResponse createGenerateSecureLinkTicketResponse() {
        
        
        
        return new GenerateSecureLinkTicketResponse();
    }
    
    /**
     * Create an instance of {@link AuthorizeAccountResponse }.
     * 
     */
    public AuthorizeAccountResponse createAuthorizeAccountResponse() {
        
        
        
        return new AuthorizeAccountResponse();
    }
    
    /**
     * Create an instance of {@link NameValuePair }.
     * 
     */
    public NameValuePair createNameValuePair() {
        
        
        
        return new NameValuePair();
    }
    
    /**
     * Create an instance of {@link StoreCreditCardInfoResponse }.
     * 
     */
    public StoreCreditCardInfoResponse createStoreCreditCardInfoResponse() {
        
        
        
        return new StoreCreditCardInfoResponse();
    }
    
    /**
     * Create an instance of {@link AuthorizeAccountRequest }.
     * 
     */
    public AuthorizeAccountRequest createAuthorizeAccountRequest() {
        
        
        
        return new AuthorizeAccountRequest();
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AuthorizeAccountRequest }{@code >}.
     * 
     */
    @XmlElementDecl(namespace = "http://types.secureLink.pelmelin.com", name = "authorizeAccountRequest")
    public JAXBElement<AuthorizeAccountRequest> createAuthorizeAccountRequest(AuthorizeAccountRequest value) {
        
        // A null scope marks a global element; the value is wrapped as given, and a null value
        // gives an element with no content.
        return new JAXBElement<AuthorizeAccountRequest>(_AuthorizeAccountRequest_QNAME, AuthorizeAccountRequest.class, null, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GenerateSecureLinkTicketRequest }{@code >}.
     * 
     */
    @XmlElementDecl(namespace = "http://types.secureLink.pelmelin.com", name = "generateSecureLinkTicketRequest")
    public JAXBElement<GenerateSecureLinkTicketRequest> createGenerateSecureLinkTicketRequest(GenerateSecureLinkTicketRequest value) {
        
        return new JAXBElement<GenerateSecureLinkTicketRequest>(_GenerateSecureLinkTicketRequest_QNAME, GenerateSecureLinkTicketRequest.class, null, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AuthorizeAccountResponse }{@code >}.
     * 
     */
    @XmlElementDecl(namespace = "http://types.secureLink.pelmelin.com", name = "authorizeAccountResponse")
    public JAXBElement<AuthorizeAccountResponse> createAuthorizeAccountResponse(AuthorizeAccountResponse value) {
        
        return new JAXBElement<AuthorizeAccountResponse>(_AuthorizeAccountResponse_QNAME, AuthorizeAccountResponse.class, null, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SecureLinkException }{@code >}.
     * 
     */
    @XmlElementDecl(namespace = "http://types.secureLink.pelmelin.com", name = "fault")
    public JAXBElement<SecureLinkException> createFault(SecureLinkException value) {
        
        // This wrapper is what a fault body unmarshals to; code matching on the element name must
        // use "fault", not the type name.
        return new JAXBElement<SecureLinkException>(_Fault_QNAME, SecureLinkException.class, null, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AdjustBalanceRequest }{@code >}.
     * 
     */
    @XmlElementDecl(namespace = "http://types.secureLink.pelmelin.com", name = "adjustBalanceRequest")
    public JAXBElement<AdjustBalanceRequest> createAdjustBalanceRequest(AdjustBalanceRequest value) {
        
        return new JAXBElement<AdjustBalanceRequest>(_AdjustBalanceRequest_QNAME, AdjustBalanceRequest.class, null, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GenerateSecureLinkTicketResponse }{@code >}.
     * 
     */
    @XmlElementDecl(namespace = "http://types.secureLink.pelmelin.com", name = "generateSecureLinkTicketResponse")
    public JAXBElement<GenerateSecureLinkTicketResponse> createGenerateSecureLinkTicketResponse(GenerateSecureLinkTicketResponse value) {
        
        return new JAXBElement<GenerateSecureLinkTicketResponse>(_GenerateSecureLinkTicketResponse_QNAME, GenerateSecureLinkTicketResponse.class, null, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}.
     * 
     */
    @XmlElementDecl(namespace = "http://types.secureLink.pelmelin.com", name = "ancillaryData", scope = AdjustBalanceRequest.class)
    public JAXBElement<String> createAdjustBalanceRequestAncillaryData(String value) {
        
        // Passing AdjustBalanceRequest.class as scope makes this element valid only inside that
        // type; using it elsewhere will not match during marshalling.
        return new JAXBElement<String>(_AdjustBalanceRequestAncillaryData_QNAME, String.class, AdjustBalanceRequest.class, value);
    }
    
    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}.
     * 
     */
    @XmlElementDecl(namespace = "http://types.secureLink.pelmelin.com", name = "application", scope = AdjustBalanceRequest.class)
    public JAXBElement<String> createAdjustBalanceRequestApplication(String value) {
        
        // Wrapping in JAXBElement lets a caller tell an absent application element from a present
        // one, which a bare String field could not show.
        return new JAXBElement<String>(_AdjustBalanceRequestApplication_QNAME, String.class, AdjustBalanceRequest.class, value);
    }
    
}
