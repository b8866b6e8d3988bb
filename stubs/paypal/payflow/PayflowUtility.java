/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

import java.util.UUID;

public class PayflowUtility {
    public static String getRequestId() { return UUID.randomUUID().toString().replace("-", ""); }
}
