/* Stand-in for a netZcom SOAP service (the Multiplan pay method): the InetZcomService port at http://127.0.0.1:PORT/netZcom.
 * GetBalance, DeductBalance and AddBalance are answered from the accounts it holds (one account per card number); an unknown card
 * gets result 80 (not authorized), too low a balance result 4. The other operations answer with a SOAP fault.
 * Usage: java com.valvizo.stub.cardsystems.NetZcomStub PORT [CARD=BALANCE ...] */
package com.valvizo.stub.cardsystems;

import com.sun.net.httpserver.HttpServer;
import com.valvizo.connector.transerver.multiplan.Account;
import com.valvizo.connector.transerver.multiplan.AccountStatus;
import com.valvizo.connector.transerver.multiplan.Accounts;
import com.valvizo.connector.transerver.multiplan.ClientAuthentication;
import com.valvizo.connector.transerver.multiplan.ClientIDListOrError;
import com.valvizo.connector.transerver.multiplan.ClientInformation;
import com.valvizo.connector.transerver.multiplan.IService;
import com.valvizo.connector.transerver.multiplan.Request;
import com.valvizo.connector.transerver.multiplan.Response;
import com.valvizo.connector.transerver.multiplan.StatusResponse;
import com.valvizo.connector.transerver.multiplan.TransactionHistoryResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import javax.jws.WebService;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Endpoint;

@WebService(endpointInterface = "com.valvizo.connector.transerver.multiplan.IService", serviceName = "netZcomService",
        portName = "HTTP_Endpoint", targetNamespace = "http://www.zalberia.com/namespaces/netZcom")
public class NetZcomStub extends CardSystemStub implements IService {
    private HttpServer http;
    private Endpoint endpoint;

    public static void main(String[] args) throws Exception {
        run(new NetZcomStub(), args);
    }

    @Override
    public CardSystemStub start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        endpoint = Endpoint.create(this);
        endpoint.publish(http.createContext("/netZcom"));
        http.start();
        return this;
    }

    @Override
    public int getPort() {
        return http.getAddress().getPort();
    }

    @Override
    public void close() {
        endpoint.stop();
        http.stop(0);
    }

    @Override
    protected void serve(Socket s) {
    }

    private static String card(Request request) {
        ClientAuthentication auth = request.getClientAuthentication();
        return auth == null ? null : auth.getCardNumber() != null ? auth.getCardNumber() : auth.getNetworkID();
    }

    /** answers for the card, after taking the cents from its balance (negative: adding them) */
    private Response answer(Request request, long cents) {
        String card = card(request);
        Response response = new Response();
        response.setAuthorized(accounts.containsKey(card));
        response.setAggregatedBalance(BigDecimal.ZERO);
        if (!accounts.containsKey(card)) {
            response.setResult(80);
            response.setScreenMessage("Client not found");
            return response;
        }
        Long left = take(card, cents);
        response.setResult(left == null ? 4 : 0);
        response.setScreenMessage(left == null ? "Insufficient funds" : "Approved");
        long balance = accounts.get(card);
        response.setAggregatedBalance(BigDecimal.valueOf(balance, 2));
        Account account = new Account();
        account.setAccountID(1);
        account.setAccountName("Debit");
        account.setAccountStatus(AccountStatus.ACTIVE);
        account.setBalance(BigDecimal.valueOf(balance, 2));
        account.setCreditLimit(BigDecimal.ZERO);
        account.setUnlimitedCredit(false);
        response.setAccounts(new Accounts());
        response.getAccounts().getAccount().add(account);
        if (left != null && cents != 0) response.setTransactionID(UUID.randomUUID().toString());
        return response;
    }

    private static long cents(Request request) {
        return request.getAmount() == null ? 0 : request.getAmount().movePointRight(2).longValue();
    }

    public Response getBalance(Request request) { return answer(request, 0); }
    public Response deductBalance(Request request) { return answer(request, cents(request)); }
    public Response addBalance(Request request) { return answer(request, -cents(request)); }

    public XMLGregorianCalendar getDateTime() { throw new UnsupportedOperationException(); }
    public String getErrorMessage(Integer errorCode, Integer languageCode) { throw new UnsupportedOperationException(); }
    public Response getClientPicture(Request request) { throw new UnsupportedOperationException(); }
    public Response transferBalance(Request request) { throw new UnsupportedOperationException(); }
    public TransactionHistoryResponse getTransactionHistory(Request request, XMLGregorianCalendar from, XMLGregorianCalendar to, Integer pageSize, Integer pagesToSkip) { throw new UnsupportedOperationException(); }
    public StatusResponse setClientInfo(String login, String password, String clientID, ClientInformation info, String vendorID) { throw new UnsupportedOperationException(); }
    public StatusResponse addClient(String login, String password, ClientInformation info, String vendorID) { throw new UnsupportedOperationException(); }
    public StatusResponse userSetInfo(Request request) { throw new UnsupportedOperationException(); }
    public Response openSession(Request request) { throw new UnsupportedOperationException(); }
    public Response closeSession(Request request) { throw new UnsupportedOperationException(); }
    public Response getPrintJobs(Request request) { throw new UnsupportedOperationException(); }
    public Response releasePrintJobs(Request request) { throw new UnsupportedOperationException(); }
    public Response cancelPrintJobs(Request request) { throw new UnsupportedOperationException(); }
    public String getnetZcomVersion() { throw new UnsupportedOperationException(); }
    public ClientIDListOrError getClientIDsWithUpdatedPicture(XMLGregorianCalendar lastUpdated, String vendorID) { throw new UnsupportedOperationException(); }
    public StatusResponse purchasePrivilege(String login, String password, ClientAuthentication clientAuth, Integer privilegeID, Integer privilegeSlot, Short paymentMethod, String vendorID) { throw new UnsupportedOperationException(); }
}
