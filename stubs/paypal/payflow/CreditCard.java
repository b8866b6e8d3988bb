/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class CreditCard {
    private final String acct, expDate;
    private String cvv2, name;
    public CreditCard(String acct, String expDate) { this.acct = acct; this.expDate = expDate; }
    public void setCvv2(String cvv2) { this.cvv2 = cvv2; }
    public void setName(String name) { this.name = name; }
}
