/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class UserInfo {
    private final String user, vendor, partner, password;
    public UserInfo(String user, String vendor, String partner, String password) { this.user = user; this.vendor = vendor; this.partner = partner; this.password = password; }
}
