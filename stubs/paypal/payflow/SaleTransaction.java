/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class SaleTransaction extends BaseTransaction {
    private final UserInfo userInfo;
    private final PayflowConnectionData connectionData;
    private final Invoice invoice;
    private final CardTender tender;
    public SaleTransaction(UserInfo userInfo, PayflowConnectionData connectionData, Invoice invoice, CardTender tender, String requestId) {
        super(requestId);
        this.userInfo = userInfo; this.connectionData = connectionData; this.invoice = invoice; this.tender = tender;
    }
}
