/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class BaseTransaction {
    /** Only a test sets this; otherwise every transaction answers RESULT 12 (declined). */
    public static boolean approve = false;
    private final String requestId;
    private Response response;
    private ClientInfo clientInfo;

    BaseTransaction(String requestId) { this.requestId = requestId; }

    public Response submitTransaction() {
        response = new Response(approve ? new TransactionResponse(0, "S" + requestId, "STANDIN") : new TransactionResponse(12, "D" + requestId, null));
        return response;
    }
    public Response getResponse() { return response; }
    public void setClientInfo(ClientInfo clientInfo) { this.clientInfo = clientInfo; }
}
