/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class TransactionResponse {
    private final int result;
    private final String pnref, authCode;
    TransactionResponse(int result, String pnref, String authCode) { this.result = result; this.pnref = pnref; this.authCode = authCode; }
    public int getResult() { return result; }
    public String getPnref() { return pnref; }
    public String getAuthCode() { return authCode; }
}
