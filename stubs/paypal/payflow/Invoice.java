/* Stand-in for the Payflow Pro SDK (paypal.payflow), which no registry serves: only the members ValviZo calls. It sends nothing and declines every transaction unless a test sets BaseTransaction.approve. */
package paypal.payflow;

public class Invoice {
    private Currency amt;
    private CustomerInfo customerInfo;
    private BillTo billTo;
    private String poNum, merchSvc, invNum, custRef;
    public void setAmt(Currency amt) { this.amt = amt; }
    public void setCustomerInfo(CustomerInfo customerInfo) { this.customerInfo = customerInfo; }
    public void setBillTo(BillTo billTo) { this.billTo = billTo; }
    public void setPoNum(String poNum) { this.poNum = poNum; }
    public void setMerchSvc(String merchSvc) { this.merchSvc = merchSvc; }
    public void setInvNum(String invNum) { this.invNum = invNum; }
    public void setCustRef(String custRef) { this.custRef = custRef; }
}
