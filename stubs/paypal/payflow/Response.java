/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class Response {
    private final TransactionResponse transactionResponse;
    Response(TransactionResponse transactionResponse) { this.transactionResponse = transactionResponse; }
    public TransactionResponse getTransactionResponse() { return transactionResponse; }
    /**
     * Built here from three fields; the SDK returns the server's raw reply.
     */
    public String getResponseString() {
        return "RESULT=" + transactionResponse.getResult() + "&PNREF=" + transactionResponse.getPnref()
                + (transactionResponse.getResult() == 0 ? "&RESPMSG=Approved&AUTHCODE=" + transactionResponse.getAuthCode() : "&RESPMSG=Declined");
    }
}
