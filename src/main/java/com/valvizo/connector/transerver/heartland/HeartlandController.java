package com.valvizo.connector.transerver.heartland;

import com.valvizo.exception.AppException;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.Price;
import com.valvizo.util.DateUtil;
import com.valvizo.value.Heartland;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One controller per profile: getInstance always builds a new one, each with its own connection,
 * that must be opened before use and closed after.
 */
public class HeartlandController {

    /** logging */
    private static final Logger log =
            LoggerFactory.getLogger(HeartlandController.class);

    /** Heartland profile */
    private final Heartland profile;

    /** the connection to the endpoint */
    private final HeartlandConnection connection =
            new HeartlandConnection();

    /** manual entry mode selects the option type sent in requests */
    private boolean manualEntry = false;

    /** any message held from the last ext tran API call **/
    private String message = "";

    /** the DSN sent with the last request created **/
    private String lastDsn = "";

    /** response codes for a successful and a failed transaction **/
    public static final String HEARTLAND_TRAN_SUCCESSFUL = "T";
    public static final String HEARTLAND_TRAN_FAIL = "F";

    /** formatter for converting int to string **/
    public static final NumberFormat nf = NumberFormat.getIntegerInstance();

    /**
     * gets a new instance of this controller
     */
    public static final HeartlandController getInstance(Heartland profile) {
        return new HeartlandController(profile);
    }

    /**
     * constructor
     */
    private HeartlandController(Heartland profile) {
        this.profile = profile;
    }

    /**
     * opens the connection to the Heartland unit
     */
    public void open() throws IOException, AppException {
        // The profile timeout is in seconds; 30 becomes 30000 ms, and anything under 5 is raised
        // to 5 seconds by the connection.
        connection.open(profile.getServer(), profile.getPort(),
                        profile.isTLS(), profile.getTimeout() * DateUtil.MILLIS_IN_SECOND);
    }

    /**
     * true if the user has manually entered their account id; false
     * if they tapped a card
     */
    public boolean isManualEntry() {
        return manualEntry;
    }

    /**
     * sets the manual entry mode, which determines the option type and
     * fields sent with the account id
     */
    public void setManualEntry(boolean manualEntry) {
        this.manualEntry = manualEntry;
    }

    /**
     * closes the connection
     */
    public void close() throws IOException {
        connection.close();
    }

    /**
     * Get the account balance of a Heartland Account.
     */
    public Price getBalance(String id) throws IOException, AppException {
        // The reply's message is kept for getMessage even when the inquiry was not successful.
        HeartlandResponse resp = doBalanceInquiry(id);
        message = resp.getMessage();
        return resp.getBalance();
    }

    /**
     * debit amount
     */
    public MiniReceipt debit(String id, Price dollarsToDebit,
                             boolean partialPaymentAllowed)
            throws IOException, AppException
    {
        MiniReceipt receipt = new MiniReceipt();

        if(log.isDebugEnabled()) {
            log.debug("Debit " + dollarsToDebit + " from Heartland account");
        }

        // Amounts are sent as whole pennies; $5.25 is sent as 525.
        HeartlandResponse resp = doDebitRequest(id, dollarsToDebit.
                                                    toWholePennies());
        message = resp.getMessage();
        if (resp.getResponseCode().equals(HeartlandController.
                                          HEARTLAND_TRAN_SUCCESSFUL))
        {
            receipt.addPayment(dollarsToDebit);
            // Records the DSN sent with the request on the receipt.
            receipt.setExtTranNo(lastDsn);
        }
        else {
            if(log.isDebugEnabled()) {
                log.debug("Debit " + dollarsToDebit + " from Heartland did " +
                          "not succeed");
            }
            // Only reassigns the local parameter; the receipt stays without any payment.
            dollarsToDebit = Price.Zero;
        }
        // A code other than T or F gives an empty receipt with no message.
        if (resp.getResponseCode().equals(HeartlandController.
                                          HEARTLAND_TRAN_FAIL))
        {
            receipt.setMessage(resp.getMessage());
        }
        return receipt;
    }

    /**
     * credit amount
     */
    public MiniReceipt credit(String id, Price dollarsToCredit) throws
            IOException, AppException {
        MiniReceipt receipt = new MiniReceipt();

        if(log.isDebugEnabled()) {
            log.debug("Credit " + dollarsToCredit + " to Heartland account");
        }

        HeartlandResponse resp = doAddFundRequest(id, dollarsToCredit.
                                                  toWholePennies());
        message = resp.getMessage();
        if (resp.getResponseCode().equals(HeartlandController.
                                          HEARTLAND_TRAN_SUCCESSFUL))
        {
            // Same flow as debit: a successful credit is recorded as a payment on the receipt.
            receipt.addPayment(dollarsToCredit);
            receipt.setExtTranNo(lastDsn);
        }
        else {
            if(log.isDebugEnabled()) {
                log.debug("Credit " + dollarsToCredit + " to Heartland did not"
                          + " succeed");
            }
            dollarsToCredit = Price.Zero;
        }
        if (resp.getResponseCode().equals(HeartlandController.
                                          HEARTLAND_TRAN_FAIL))
        {
            receipt.setMessage(resp.getMessage());
        }
        return receipt;
    }

    /**
     * performs debit request using Heartland protocol
     */
    protected HeartlandResponse doDebitRequest(String id, int amount)
            throws IOException, AppException
    {
        HeartlandRequest req = createRequest();
        req.setTranType(HeartlandTransactionType.Balance_Debit);
        req.setAmount(amount);
        req.setAccountNo(id);
        return connection.execute(req);
    }

    /**
     * performs add fund request using heartland protocol
     */
    protected HeartlandResponse doAddFundRequest(String id, int amount)
            throws IOException, AppException
    {
        HeartlandRequest req = createRequest();
        req.setTranType(HeartlandTransactionType.Deposit);
        req.setAmount(amount);
        req.setAccountNo(id);
        return connection.execute(req);
    }

    /**
     * performs a balance inquiry using the Heartland protocol
     */
    public HeartlandResponse doBalanceInquiry(String id)
            throws IOException, AppException
    {
        HeartlandRequest req = createRequest();
        req.setTranType(HeartlandTransactionType.Balance_Inquiry);
        req.setAccountNo(id);
        return connection.execute(req);
    }

    /**
     * creates a new request using the connected profile, setting the date
     * and time fields, the device transaction sequence number and returning
     * the request object ready to have account/amount fields set
     */
    private HeartlandRequest createRequest() throws AppException {
        // The DSN keeps exactly two digits: 7 becomes "07" and, since extra high-order digits are
        // dropped, 100 would become "00".
        NumberFormat dsnFormat = NumberFormat.getIntegerInstance();
        dsnFormat.setGroupingUsed(false);
        dsnFormat.setMaximumIntegerDigits(2);
        dsnFormat.setMinimumIntegerDigits(2);

        HeartlandRequest req = new HeartlandRequest();
        req.setTerminalAddress(profile.getTerminalID());
        req.setBillType(profile.getBillType());
        req.setCustomerNo(profile.getCustomerNo());
        req.setManualIdEntry(manualEntry);
        // Each request uses a new number from the shared key source, bounded by
        // MAX_TRANSACTION_NUMBER.
        lastDsn = dsnFormat.format(getTranSeqNo());
        req.setDsn(lastDsn);

        // time and date always set to 9's
        req.setDate("99999999");
        req.setTime("99:99:99");
        return req;
    }

    /**
     * The key is scoped per terminal ID, so terminals keep separate sequences; any failure becomes
     * an AppException.
     */
    private int getTranSeqNo() throws AppException {
        try {
            return ConnectorToGTXClientBean.getInstance().
                     getNextKey("Heartland", "Terminal" + profile.getTerminalID(),
                     HeartlandRequest.MAX_TRANSACTION_NUMBER);
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
