/*
 * Declares the SOAP operations a JAX-WS client or endpoint uses to reach a remote service covering
 * sessions, account balances, print jobs, client records and pictures, transaction history,
 * privilege purchases, error texts, server time and a version string. Every one of the nineteen
 * operations takes a Request as its first parameter; some also take extra values such as operator
 * credentials, vendor IDs, date filters or paging counts. At runtime each call is packed into the
 * request wrapper class named in its RequestWrapper annotation and unpacked from the named
 * response wrapper. For example, OpenSessionRequest carries one "request" element, and
 * OpenSessionResponse carries "OpenSessionResult". The element names in those wrapper classes must
 * therefore match the WebParam and WebResult names declared here, or the values will not bind.
 */
package com.branevia.netzcom;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The WebService name and target namespace fix the port type name and the XML namespace of every
 * message. Each operation's SOAP action follows the same pattern: the target namespace, then this
 * service name, then the operation name, separated by slashes. GetDateTime is one example.
 * Changing the namespace or the name means changing every action string to match the server. On
 * the wire, parameters use their WebParam names, not their Java names, so dTfrom is sent as DTfrom
 * and pageSize as PageSize.
 */
@WebService(name = "InetZcomService", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
public interface IService {


    /**
     * 
     * @param request
     * @return
     *     returns javax.xml.datatype.XMLGregorianCalendar
     */
    @WebMethod(operationName = "GetDateTime", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetDateTime")
    @WebResult(name = "GetDateTimeResult")
    @RequestWrapper(localName = "GetDateTime", className = "com.branevia.netzcom.GetDateTimeRequest")
    @ResponseWrapper(localName = "GetDateTimeResponse", className = "com.branevia.netzcom.GetDateTimeResponse")
    public XMLGregorianCalendar getDateTime(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @param errorCode
     * @param languageCode
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetErrorMessage", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetErrorMessage")
    @WebResult(name = "GetErrorMessageResult")
    @RequestWrapper(localName = "GetErrorMessage", className = "com.branevia.netzcom.GetErrorMessageRequest")
    @ResponseWrapper(localName = "GetErrorMessageResponse", className = "com.branevia.netzcom.GetErrorMessageResponse")
    public String getErrorMessage(
        @WebParam(name = "request")
        Request request,
        @WebParam(name = "errorCode")
        Integer errorCode,
        @WebParam(name = "languageCode")
        Integer languageCode);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.Response
     */
    @WebMethod(operationName = "AddBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/AddBalance")
    @WebResult(name = "AddBalanceResult")
    @RequestWrapper(localName = "AddBalance", className = "com.branevia.netzcom.AddBalanceRequest")
    @ResponseWrapper(localName = "AddBalanceResponse", className = "com.branevia.netzcom.AddBalanceResponse")
    public Response addBalance(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.Response
     */
    @WebMethod(operationName = "GetClientPicture", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetClientPicture")
    @WebResult(name = "GetClientPictureResult")
    @RequestWrapper(localName = "GetClientPicture", className = "com.branevia.netzcom.GetClientPictureRequest")
    @ResponseWrapper(localName = "GetClientPictureResponse", className = "com.branevia.netzcom.GetClientPictureResponse")
    public Response getClientPicture(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.Response
     */
    @WebMethod(operationName = "GetBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetBalance")
    @WebResult(name = "GetBalanceResult")
    @RequestWrapper(localName = "GetBalance", className = "com.branevia.netzcom.GetBalanceRequest")
    @ResponseWrapper(localName = "GetBalanceResponse", className = "com.branevia.netzcom.GetBalanceResponse")
    public Response getBalance(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.Response
     */
    @WebMethod(operationName = "DeductBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/DeductBalance")
    @WebResult(name = "DeductBalanceResult")
    @RequestWrapper(localName = "DeductBalance", className = "com.branevia.netzcom.DeductBalanceRequest")
    @ResponseWrapper(localName = "DeductBalanceResponse", className = "com.branevia.netzcom.DeductBalanceResponse")
    public Response deductBalance(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.Response
     */
    @WebMethod(operationName = "TransferBalance", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/TransferBalance")
    @WebResult(name = "TransferBalanceResult")
    @RequestWrapper(localName = "TransferBalance", className = "com.branevia.netzcom.TransferBalanceRequest")
    @ResponseWrapper(localName = "TransferBalanceResponse", className = "com.branevia.netzcom.TransferBalanceResponse")
    public Response transferBalance(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @param dTfrom
     * @param dTto
     * @param pageSize
     * @param pagesToSkip
     * @return
     *     returns com.branevia.netzcom.TransactionHistoryResponse
     */
    @WebMethod(operationName = "GetTransactionHistory", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetTransactionHistory")
    @WebResult(name = "GetTransactionHistoryResult")
    @RequestWrapper(localName = "GetTransactionHistory", className = "com.branevia.netzcom.GetTransactionHistoryRequest")
    @ResponseWrapper(localName = "GetTransactionHistoryResponse", className = "com.branevia.netzcom.GetTransactionHistoryResponse")
    public TransactionHistoryResponse getTransactionHistory(
        @WebParam(name = "request")
        Request request,
        @WebParam(name = "DTfrom")
        XMLGregorianCalendar dTfrom,
        @WebParam(name = "DTto")
        XMLGregorianCalendar dTto,
        @WebParam(name = "PageSize")
        Integer pageSize,
        @WebParam(name = "PagesToSkip")
        Integer pagesToSkip);

    /**
     * 
     * @param request
     * @param clientIDToUpdate
     * @param clientInformationToSet
     * @param vendorID
     * @param operatorLogin
     * @param operatorPassword
     * @return
     *     returns com.branevia.netzcom.StatusResponse
     */
    @WebMethod(operationName = "SetClientInfo", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/SetClientInfo")
    @WebResult(name = "SetClientInfoResult")
    @RequestWrapper(localName = "SetClientInfo", className = "com.branevia.netzcom.SetClientInfoRequest")
    @ResponseWrapper(localName = "SetClientInfoResponse", className = "com.branevia.netzcom.SetClientInfoResponse")
    public StatusResponse setClientInfo(
        @WebParam(name = "request")
        Request request,
        @WebParam(name = "OperatorLogin")
        String operatorLogin,
        @WebParam(name = "OperatorPassword")
        String operatorPassword,
        @WebParam(name = "ClientIDToUpdate")
        String clientIDToUpdate,
        @WebParam(name = "ClientInformationToSet")
        ClientInformation clientInformationToSet,
        @WebParam(name = "VendorID")
        String vendorID);

    /**
     * 
     * @param request
     * @param clientInformationToSet
     * @param vendorID
     * @param operatorLogin
     * @param operatorPassword
     * @return
     *     returns com.branevia.netzcom.StatusResponse
     */
    @WebMethod(operationName = "AddClient", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/AddClient")
    @WebResult(name = "AddClientResult")
    @RequestWrapper(localName = "AddClient", className = "com.branevia.netzcom.AddClientRequest")
    @ResponseWrapper(localName = "AddClientResponse", className = "com.branevia.netzcom.AddClientResponse")
    public StatusResponse addClient(
        @WebParam(name = "request")
        Request request,
        @WebParam(name = "OperatorLogin")
        String operatorLogin,
        @WebParam(name = "OperatorPassword")
        String operatorPassword,
        @WebParam(name = "ClientInformationToSet")
        ClientInformation clientInformationToSet,
        @WebParam(name = "VendorID")
        String vendorID);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.StatusResponse
     */
    @WebMethod(operationName = "UserSetInfo", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/UserSetInfo")
    @WebResult(name = "UserSetInfoResult")
    @RequestWrapper(localName = "UserSetInfo", className = "com.branevia.netzcom.UserSetInfoRequest")
    @ResponseWrapper(localName = "UserSetInfoResponse", className = "com.branevia.netzcom.UserSetInfoResponse")
    public StatusResponse userSetInfo(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.Response
     */
    @WebMethod(operationName = "OpenSession", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/OpenSession")
    @WebResult(name = "OpenSessionResult")
    @RequestWrapper(localName = "OpenSession", className = "com.branevia.netzcom.OpenSessionRequest")
    @ResponseWrapper(localName = "OpenSessionResponse", className = "com.branevia.netzcom.OpenSessionResponse")
    public Response openSession(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.Response
     */
    @WebMethod(operationName = "CloseSession", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/CloseSession")
    @WebResult(name = "CloseSessionResult")
    @RequestWrapper(localName = "CloseSession", className = "com.branevia.netzcom.CloseSessionRequest")
    @ResponseWrapper(localName = "CloseSessionResponse", className = "com.branevia.netzcom.CloseSessionResponse")
    public Response closeSession(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.Response
     */
    @WebMethod(operationName = "GetPrintJobs", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetPrintJobs")
    @WebResult(name = "GetPrintJobsResult")
    @RequestWrapper(localName = "GetPrintJobs", className = "com.branevia.netzcom.GetPrintJobsRequest")
    @ResponseWrapper(localName = "GetPrintJobsResponse", className = "com.branevia.netzcom.GetPrintJobsResponse")
    public Response getPrintJobs(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.Response
     */
    @WebMethod(operationName = "ReleasePrintJobs", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/ReleasePrintJobs")
    @WebResult(name = "ReleasePrintJobsResult")
    @RequestWrapper(localName = "ReleasePrintJobs", className = "com.branevia.netzcom.ReleasePrintJobsRequest")
    @ResponseWrapper(localName = "ReleasePrintJobsResponse", className = "com.branevia.netzcom.ReleasePrintJobsResponse")
    public Response releasePrintJobs(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @return
     *     returns com.branevia.netzcom.Response
     */
    @WebMethod(operationName = "CancelPrintJobs", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/CancelPrintJobs")
    @WebResult(name = "CancelPrintJobsResult")
    @RequestWrapper(localName = "CancelPrintJobs", className = "com.branevia.netzcom.CancelPrintJobsRequest")
    @ResponseWrapper(localName = "CancelPrintJobsResponse", className = "com.branevia.netzcom.CancelPrintJobsResponse")
    public Response cancelPrintJobs(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param request
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetnetZcomVersion", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetnetZcomVersion")
    @WebResult(name = "GetnetZcomVersionResult")
    @RequestWrapper(localName = "GetnetZcomVersion", className = "com.branevia.netzcom.GetnetZcomVersionRequest")
    @ResponseWrapper(localName = "GetnetZcomVersionResponse", className = "com.branevia.netzcom.GetnetZcomVersionResponse")
    public String getnetZcomVersion(
        @WebParam(name = "request")
        Request request);

    /**
     * 
     * @param lastUpdatedFilter
     * @param vendorID
     * @param request
     * @return
     *     returns com.branevia.netzcom.ClientIDListOrError
     */
    @WebMethod(operationName = "GetClientIDsWithUpdatedPicture", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/GetClientIDsWithUpdatedPicture")
    @WebResult(name = "GetClientIDsWithUpdatedPictureResult")
    @RequestWrapper(localName = "GetClientIDsWithUpdatedPicture", className = "com.branevia.netzcom.GetClientIDsWithUpdatedPictureRequest")
    @ResponseWrapper(localName = "GetClientIDsWithUpdatedPictureResponse", className = "com.branevia.netzcom.GetClientIDsWithUpdatedPictureResponse")
    public ClientIDListOrError getClientIDsWithUpdatedPicture(
        @WebParam(name = "request")
        Request request,
        @WebParam(name = "LastUpdatedFilter")
        XMLGregorianCalendar lastUpdatedFilter,
        @WebParam(name = "VendorID")
        String vendorID);

    /**
     * 
     * @param request
     * @param operatorLogin
     * @param operatorPassword
     * @param clientAuth
     * @param privilegeID
     * @param privilegeSlot
     * @param paymentMethod
     * @param vendorID
     * @return
     *     returns com.branevia.netzcom.StatusResponse
     */
    @WebMethod(operationName = "PurchasePrivilege", action = "http://www.zalberia.com/namespaces/netZcom/InetZcomService/PurchasePrivilege")
    @WebResult(name = "PurchasePrivilegeResult")
    @RequestWrapper(localName = "PurchasePrivilege", className = "com.branevia.netzcom.PurchasePrivilegeRequest")
    @ResponseWrapper(localName = "PurchasePrivilegeResponse", className = "com.branevia.netzcom.PurchasePrivilegeResponse")
    public StatusResponse purchasePrivilege(
        @WebParam(name = "request")
        Request request,
        @WebParam(name = "OperatorLogin")
        String operatorLogin,
        @WebParam(name = "OperatorPassword")
        String operatorPassword,
        @WebParam(name = "ClientAuth")
        ClientAuthentication clientAuth,
        @WebParam(name = "PrivilegeID")
        Integer privilegeID,
        @WebParam(name = "PrivilegeSlot")
        Integer privilegeSlot,
        @WebParam(name = "PaymentMethod")
        Short paymentMethod,
        @WebParam(name = "VendorID")
        String vendorID);

}
