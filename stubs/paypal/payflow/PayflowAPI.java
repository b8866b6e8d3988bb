/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class PayflowAPI {
    private final String host;
    private final int port, timeout;
    public PayflowAPI(String host, int port, int timeout) { this.host = host; this.port = port; this.timeout = timeout; }
}
