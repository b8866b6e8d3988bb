/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class InquiryTransaction extends BaseTransaction {
    private final String origId;
    private final UserInfo userInfo;
    private final PayflowConnectionData connectionData;
    public InquiryTransaction(String origId, UserInfo userInfo, PayflowConnectionData connectionData, String requestId) {
        super(requestId);
        this.origId = origId; this.userInfo = userInfo; this.connectionData = connectionData;
    }
}
