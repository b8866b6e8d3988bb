/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class PayflowConnectionData {
    private final String host;
    private final int port, timeout;
    public PayflowConnectionData(String host, int port, int timeout) { this.host = host; this.port = port; this.timeout = timeout; }
}
