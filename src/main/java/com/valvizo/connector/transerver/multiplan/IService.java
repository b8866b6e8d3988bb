/*
 * Declares the SOAP contract that a JAX-WS runtime binds to. Through it a client proxy is built,
 * or an endpoint class is bound. No @SOAPBinding is declared, so each operation uses the default
 * document/literal wrapped style: the parameters travel inside a request wrapper bean, and the
 * single result comes back in a response wrapper bean, both named in the annotations. Most
 * operations take one Request and return a Response. Several others pass operator credentials,
 * client data and a vendor ID as separate elements and return a StatusResponse. The interface
 * holds no state and enforces no order of calls.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Service endpoint interface for the netZcom web service.
 */
@WebService(targetNamespace = "http://www.zalberia.com/namespaces/netZcom", name = "InetZcomService")
public interface IService {

    /**
     * Sends an empty GetDateTime wrapper and returns the GetDateTimeResult element as an
     * XMLGregorianCalendar. A timezone is kept only if the lexical xsd:dateTime value carries one,
     * so convert it with toGregorianCalendar() before comparing it with local times. The
     * operationName and action values fix the wire name and the SOAPAction header, so the Java
     * method can be renamed but those strings cannot.
     */
    @WebMethod(operationName = "GetDateTime", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetDateTime")
    @WebResult(name = "GetDateTimeResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "GetDateTime", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetDateTime")
    @ResponseWrapper(localName = "GetDateTimeResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetDateTimeResponse")
    public XMLGregorianCalendar getDateTime();

    @WebMethod(operationName = "GetErrorMessage", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetErrorMessage")
    @WebResult(name = "GetErrorMessageResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "GetErrorMessage", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetErrorMessage")
    @ResponseWrapper(localName = "GetErrorMessageResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetErrorMessageResponse")
    public String getErrorMessage(
            @WebParam(name = "errorCode", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.Integer errorCode,
            @WebParam(name = "languageCode", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.Integer languageCode
    );

    /**
     * Takes the whole Request bean as the single "request" element and returns the shared Response
     * type. The same pairing is used by most operations below, so a field added to Request or
     * Response shows up in every one of them at once.
     */
    @WebMethod(operationName = "AddBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/AddBalance")
    @WebResult(name = "AddBalanceResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "AddBalance", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.AddBalance")
    @ResponseWrapper(localName = "AddBalanceResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.AddBalanceResponse")
    public Response addBalance(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Same Request-in, Response-out shape as the balance calls. Any picture data comes back inside
     * the shared Response bean, not as a dedicated type or attachment. Callers must read it from
     * whichever Response field the server fills.
     */
    @WebMethod(operationName = "GetClientPicture", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetClientPicture")
    @WebResult(name = "GetClientPictureResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "GetClientPicture", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetClientPicture")
    @ResponseWrapper(localName = "GetClientPictureResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetClientPictureResponse")
    public Response getClientPicture(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Read operation with the common Request/Response pair. The wrapper class named in className
     * must exist on the classpath with a matching element, or proxy creation fails at runtime
     * rather than at compile time.
     */
    @WebMethod(operationName = "GetBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetBalance")
    @WebResult(name = "GetBalanceResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "GetBalance", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetBalance")
    @ResponseWrapper(localName = "GetBalanceResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetBalanceResponse")
    public Response getBalance(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Shares the exact signature of addBalance and transferBalance, so only operationName and the
     * SOAPAction header tell the server which action to run. Copying one of these methods without
     * changing both strings would silently invoke the wrong operation.
     */
    @WebMethod(operationName = "DeductBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/DeductBalance")
    @WebResult(name = "DeductBalanceResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "DeductBalance", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.DeductBalance")
    @ResponseWrapper(localName = "DeductBalanceResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.DeductBalanceResponse")
    public Response deductBalance(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Sends one Request, so any source, target or amount data has to be carried by fields of that
     * single bean. The result is the generic Response, like the other balance operations.
     */
    @WebMethod(operationName = "TransferBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/TransferBalance")
    @WebResult(name = "TransferBalanceResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "TransferBalance", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.TransferBalance")
    @ResponseWrapper(localName = "TransferBalanceResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.TransferBalanceResponse")
    public Response transferBalance(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Unlike the other Request-based calls, this one adds four sibling elements next to "request"
     * in the wrapper: two dates and two boxed Integers that may be null. The element names are
     * DTfrom, DTto, PageSize and PagesToSkip with their capitals, and must match the wrapper bean.
     * The result uses its own TransactionHistoryResponse type instead of Response.
     */
    @WebMethod(operationName = "GetTransactionHistory", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetTransactionHistory")
    @WebResult(name = "GetTransactionHistoryResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "GetTransactionHistory", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetTransactionHistory")
    @ResponseWrapper(localName = "GetTransactionHistoryResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetTransactionHistoryResponse")
    public TransactionHistoryResponse getTransactionHistory(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request,
            @WebParam(name = "DTfrom", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    XMLGregorianCalendar dTfrom,
            @WebParam(name = "DTto", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    XMLGregorianCalendar dTto,
            @WebParam(name = "PageSize", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.Integer pageSize,
            @WebParam(name = "PagesToSkip", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.Integer pagesToSkip
    );

    /**
     * Does not use Request. The operator login and password are sent as separate string elements
     * in the SOAP body, next to the client ID, a ClientInformation bean and a vendor ID. It
     * returns StatusResponse rather than Response, so callers check a different result type than
     * for the session and balance calls.
     */
    @WebMethod(operationName = "SetClientInfo", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/SetClientInfo")
    @WebResult(name = "SetClientInfoResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "SetClientInfo", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.SetClientInfo")
    @ResponseWrapper(localName = "SetClientInfoResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.SetClientInfoResponse")
    public StatusResponse setClientInfo(
            @WebParam(name = "OperatorLogin", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String operatorLogin,
            @WebParam(name = "OperatorPassword", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String operatorPassword,
            @WebParam(name = "ClientIDToUpdate", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String clientIDToUpdate,
            @WebParam(name = "ClientInformationToSet", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    ClientInformation clientInformationToSet,
            @WebParam(name = "VendorID", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String vendorID
    );

    /**
     * Same parameter list as setClientInfo minus ClientIDToUpdate. The new client is described
     * only by ClientInformationToSet, and any identifier assigned to it has to be read from the
     * returned StatusResponse.
     */
    @WebMethod(operationName = "AddClient", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/AddClient")
    @WebResult(name = "AddClientResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "AddClient", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.AddClient")
    @ResponseWrapper(localName = "AddClientResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.AddClientResponse")
    public StatusResponse addClient(
            @WebParam(name = "OperatorLogin", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String operatorLogin,
            @WebParam(name = "OperatorPassword", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String operatorPassword,
            @WebParam(name = "ClientInformationToSet", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    ClientInformation clientInformationToSet,
            @WebParam(name = "VendorID", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String vendorID
    );

    /**
     * Takes the common Request bean but answers with StatusResponse. The parameter style matches
     * the Request group while the result type matches the operator-credential group, so callers
     * cannot reuse Response handling here.
     */
    @WebMethod(operationName = "UserSetInfo", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/UserSetInfo")
    @WebResult(name = "UserSetInfoResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "UserSetInfo", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.UserSetInfo")
    @ResponseWrapper(localName = "UserSetInfoResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.UserSetInfoResponse")
    public StatusResponse userSetInfo(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Plain Request/Response operation. Nothing in this interface ties it to closeSession or to
     * any other call; any need to open a session first is up to the server and the callers.
     */
    @WebMethod(operationName = "OpenSession", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/OpenSession")
    @WebResult(name = "OpenSessionResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "OpenSession", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.OpenSession")
    @ResponseWrapper(localName = "OpenSessionResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.OpenSessionResponse")
    public Response openSession(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Mirrors openSession's signature. Whatever identifies the session being closed must travel
     * inside the Request bean, since there is no separate session parameter.
     */
    @WebMethod(operationName = "CloseSession", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/CloseSession")
    @WebResult(name = "CloseSessionResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "CloseSession", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.CloseSession")
    @ResponseWrapper(localName = "CloseSessionResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.CloseSessionResponse")
    public Response closeSession(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Fetches jobs through the generic Response. The Jobs and JobAmounts list types in this
     * package hold Integer lists, and their getters create an empty list on first access instead
     * of returning null.
     */
    @WebMethod(operationName = "GetPrintJobs", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetPrintJobs")
    @WebResult(name = "GetPrintJobsResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "GetPrintJobs", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetPrintJobs")
    @ResponseWrapper(localName = "GetPrintJobsResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetPrintJobsResponse")
    public Response getPrintJobs(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Same Request/Response shape as getPrintJobs. The jobs to release have to be named through
     * fields of the Request bean.
     */
    @WebMethod(operationName = "ReleasePrintJobs", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/ReleasePrintJobs")
    @WebResult(name = "ReleasePrintJobsResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "ReleasePrintJobs", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.ReleasePrintJobs")
    @ResponseWrapper(localName = "ReleasePrintJobsResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.ReleasePrintJobsResponse")
    public Response releasePrintJobs(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Counterpart of releasePrintJobs with an identical signature. Only the operation name and
     * SOAPAction header separate a cancel from a release on the wire.
     */
    @WebMethod(operationName = "CancelPrintJobs", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/CancelPrintJobs")
    @WebResult(name = "CancelPrintJobsResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "CancelPrintJobs", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.CancelPrintJobs")
    @ResponseWrapper(localName = "CancelPrintJobsResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.CancelPrintJobsResponse")
    public Response cancelPrintJobs(
            @WebParam(name = "request", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    Request request
    );

    /**
     * Takes no parameters and returns the GetnetZcomVersionResult element as a plain String. The
     * lowercase "net" in the operation and wrapper names must be kept exactly, because the wire
     * names are case-sensitive.
     */
    @WebMethod(operationName = "GetnetZcomVersion", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetnetZcomVersion")
    @WebResult(name = "GetnetZcomVersionResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "GetnetZcomVersion", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetnetZcomVersion")
    @ResponseWrapper(localName = "GetnetZcomVersionResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetnetZcomVersionResponse")
    public String getnetZcomVersion();

    /**
     * Sends a timestamp filter and a vendor ID without operator credentials or a Request bean. It
     * returns ClientIDListOrError, a dedicated type used by no other operation here, so callers
     * must inspect that type rather than Response to tell a list from an error.
     */
    @WebMethod(operationName = "GetClientIDsWithUpdatedPicture", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetClientIDsWithUpdatedPicture")
    @WebResult(name = "GetClientIDsWithUpdatedPictureResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "GetClientIDsWithUpdatedPicture", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetClientIDsWithUpdatedPicture")
    @ResponseWrapper(localName = "GetClientIDsWithUpdatedPictureResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.GetClientIDsWithUpdatedPictureResponse")
    public ClientIDListOrError getClientIDsWithUpdatedPicture(
            @WebParam(name = "LastUpdatedFilter", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    XMLGregorianCalendar lastUpdatedFilter,
            @WebParam(name = "VendorID", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String vendorID
    );

    /**
     * The widest operation. It takes operator credentials, a ClientAuthentication bean instead of
     * a client ID string, two boxed Integers, a boxed Short and a vendor ID, and returns
     * StatusResponse. PaymentMethod is a Short on the wire, so any value passed must fit in 16
     * bits.
     */
    @WebMethod(operationName = "PurchasePrivilege", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/PurchasePrivilege")
    @WebResult(name = "PurchasePrivilegeResult", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
    @RequestWrapper(localName = "PurchasePrivilege", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.PurchasePrivilege")
    @ResponseWrapper(localName = "PurchasePrivilegeResponse", targetNamespace = "http://www.zalberia.com/namespaces/netZcom", className = "com.valvizo.connector.transerver.multiplan.PurchasePrivilegeResponse")
    public StatusResponse purchasePrivilege(
            @WebParam(name = "OperatorLogin", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String operatorLogin,
            @WebParam(name = "OperatorPassword", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String operatorPassword,
            @WebParam(name = "ClientAuth", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    ClientAuthentication clientAuth,
            @WebParam(name = "PrivilegeID", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.Integer privilegeID,
            @WebParam(name = "PrivilegeSlot", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.Integer privilegeSlot,
            @WebParam(name = "PaymentMethod", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.Short paymentMethod,
            @WebParam(name = "VendorID", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
                    java.lang.String vendorID
    );
}
