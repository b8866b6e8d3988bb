/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class CustomerInfo {
    private String custIP;
    public void setCustIP(String custIP) { this.custIP = custIP; }
}
