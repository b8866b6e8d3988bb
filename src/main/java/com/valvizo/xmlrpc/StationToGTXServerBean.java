/*
 * Serves the remote calls a pay station makes to the server. Each method takes its arguments as
 * packed byte arrays, unpacks them with unpackObject, unpackInt or unpackBoolean from
 * BaseGTXXmlRpcServerBean, hands them to a manager or data bean, and returns the result packed
 * with packObject. Most methods catch every Throwable, pass it to one of the inherited
 * logExceptions helpers, and then pack whatever default the result variable still holds, such as
 * null, 0 or FALSE. The class itself holds only a logger and the long-poll constant. Each call
 * builds its own bean, or uses a getInstance singleton or CacheManager, so calls need no set order
 * except where a later call needs keys returned by an earlier one.
 */
package com.valvizo.xmlrpc;

import com.valvizo.authentication.AuthenticationManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.MobileUserLinkDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.databean.PayStationBrandingDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.demomode.DemoModeManager;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.ReleaseStatus;
import com.valvizo.extended.ServerQueue;
import com.valvizo.payment.DepositManager;
import com.valvizo.payment.PaymentManager;
import com.valvizo.paypoint.BulletinBoardManager;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.paypoint.PayStationManager;
import com.valvizo.printing.PrintJobManager;
import com.valvizo.printing.PrintManager;
import com.valvizo.printing.PrintQueueManager;
import com.valvizo.printing.ReleaseManager;
import com.valvizo.types.XmlRpcType;
import com.valvizo.util.DateUtil;
import com.valvizo.validator.ValidationException;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PayStation;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.PaymentOverride;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.Purse;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends BaseGTXXmlRpcServerBean, which supplies the packing and unpacking helpers, nullVoid,
 * registerIP, addPublicMethod and the logExceptions methods used by every call below.
 */
public class StationToGTXServerBean extends BaseGTXXmlRpcServerBean {

    private static final Logger log = LoggerFactory.getLogger(StationToGTXServerBean.class);
    /**
     * Long-poll limit passed to waitOnJobsForPayStation: 1000 × 45 = 45,000 ms, which is 45
     * seconds.
     */
    private static final int LONG_POLL_MILLIS = 1000 * 45;

    /**
     * Sets the endpoint type to StationToGTX, then passes the names registerStation and logError
     * to addPublicMethod from the base class.
     */
    public StationToGTXServerBean() {
        super();
        this.setXmlRpcType(XmlRpcType.StationToGTX);
        this.addPublicMethod("registerStation");
        this.addPublicMethod("logError");
    }

    /**
     * Unpacks the four strings in parameter order. The ip argument arrives as a plain String
     * rather than packed bytes.
     */
    public byte[] registerStation(byte byteStationName[], byte byteOsName[], byte byteOsVersion[], byte byteJavaVersion[],
            String ip) throws IOException, DataAccessException {
        String stationName;
        String osName;
        String osVersion;
        String javaVersion;
        // Starts as FALSE, so a refused registration or a handled failure reports FALSE. It
        // becomes TRUE only after enforcePayStationExistence returns.
        Boolean result = Boolean.FALSE;
        try {
            stationName = (String) unpackObject(byteStationName);
            osName = (String) unpackObject(byteOsName);
            osVersion = (String) unpackObject(byteOsVersion);
            javaVersion = (String) unpackObject(byteJavaVersion);

            // The station record is enforced only when registerIP accepts this ip and station
            // name. Otherwise nothing is written and FALSE is packed.
            if (registerIP(ip, stationName)) {
                PayStationManager psmbean = new PayStationManager();
                psmbean.enforcePayStationExistence(stationName, osName, osVersion, javaVersion);
                result = Boolean.TRUE;
            }

            // A Java version that starts with "1.7" only adds a log warning naming the station.
            // The registration result above is left unchanged.
            if (javaVersion.startsWith("1.7")) {
                log.warn("There are various security vulnerabilities in Java SE 7 and public updates for Java SE"
                        + " 7 ended on April 2015."
                        + System.getProperty("line.separator")
                        + "Contact support@vendor.example to schedule a time to update "
                        + stationName + " with the current Java SE version.");
            }
        } catch (Throwable t) {
            // Any Throwable, including a failed cast of an unpacked value, goes to
            // logExceptionsIOData. If that returns, the current value of result is packed.
            logExceptionsIOData(t);
        }
        return packObject(result);
    }

    /**
     * ValidationException is rethrown unchanged so the caller receives it. Every other Throwable
     * goes to logExceptionsIODataAll, and if that returns, a packed null token is sent.
     */
    public byte[] authorizeUser(byte loginRequestToken[]) throws IOException, DataAccessException,
            Exception {
        ValviZoUserToken valviZoUserToken = null;

        try {
            AuthenticationManager authBean = new AuthenticationManager();
            valviZoUserToken = authBean.authorizeUser((LoginRequestToken) unpackObject(
                    loginRequestToken));
        } catch (ValidationException e) {
            throw e;
        } catch (Throwable t) {
            logExceptionsIODataAll(t);
        }

        return packObject(valviZoUserToken);
    }

    /**
     * Packs whatever getUserByAccountID returns for the unpacked account ID string. After a
     * handled failure it packs null.
     */
    public byte[] getUserByAccountID(byte byteAccountId[]) throws IOException, DataAccessException {
        ValviZoUser gpuser = null;
        try {
            String accountId = (String) unpackObject(byteAccountId);
            ValviZoUserDataBean gpudbean = new ValviZoUserDataBean();
            gpuser = gpudbean.getUserByAccountID(accountId);
        } catch (Throwable t) {
            logExceptionsIOData(t);
        }
        return packObject(gpuser);
    }

    /**
     * Looks up the pay station by the unpacked name string and packs the result. After a handled
     * failure it packs null.
     */
    public byte[] getPayStationByName(byte[] paystationName) throws IOException, DataAccessException {
        PayStation payStation = null;
        try {
            PayStationManager psbean = new PayStationManager();
            payStation = psbean.getPayStationByName((String) unpackObject(paystationName));
        } catch (Throwable t) {
            logExceptionsIOData(t);
        }
        return packObject(payStation);
    }

    /**
     * The branding key is read with unpackInt and the branding row is packed as returned. After a
     * handled failure the value is null.
     */
    public byte[] getPayStationBranding(byte[] paystationBrandingKey) throws IOException, DataAccessException {
        PayStationBranding psbranding = null;
        try {
            PayStationBrandingDataBean psadbean = new PayStationBrandingDataBean();
            psbranding = psadbean.getPayStationBranding(unpackInt(paystationBrandingKey));
        } catch (Throwable t) {
            logExceptionsIOData(t);
        }
        return packObject(psbranding);
    }

    /**
     * Returns the count reported by updateMobileUserLinkForValviZoUser, or 0 after a handled
     * failure. Failures go through logExceptionsIOApp rather than the Data variant used by the
     * lookups above.
     */
    public byte[] updateMobileUserLinkForValviZoUser(byte linkKey[], byte byteValviZoUser[]) throws IOException, AppException {
        int countClaimed = 0;
        try {
            Integer mobileLinkKey = (Integer) unpackObject(linkKey);
            ValviZoUser valvizoUser = (ValviZoUser) unpackObject(byteValviZoUser);
            MobileUserLinkDataBean mulDBean = new MobileUserLinkDataBean();
            countClaimed = mulDBean.updateMobileUserLinkForValviZoUser(mobileLinkKey, valvizoUser);
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(countClaimed);
    }

    /**
     * Same flow as the ValviZoUser variant, but links by an account ID string. The count defaults
     * to 0.
     */
    public byte[] updateMobileUserLinkForAccountID(byte linkKey[], byte byteAccountID[]) throws IOException, AppException {
        int countClaimed = 0;
        try {
            Integer mobileLinkKey = (Integer) unpackObject(linkKey);
            String accountID = (String) unpackObject(byteAccountID);
            MobileUserLinkDataBean mulDBean = new MobileUserLinkDataBean();
            countClaimed = mulDBean.updateMobileUserLinkForAccountID(mobileLinkKey, accountID);
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(countClaimed);
    }

    /**
     * Packs the print queues attached to the pay station, or null after a handled failure.
     */
    public byte[] getAttachedPrintQueues(byte[] payStationKey) throws IOException, DataAccessException {
        List<PrintQueue> attachedQueues = null;
        try {
            PrintQueueManager pqmbean = new PrintQueueManager();
            attachedQueues = pqmbean.getAttachedPayStationQueues(unpackInt(payStationKey));
        } catch (Throwable t) {
            logExceptionsIOData(t);
        }
        return packObject(attachedQueues);
    }

    /**
     * A date that comes back null, or one lost to a handled failure, is replaced with the current
     * timestamp. The packed value is therefore the stored date or the time of this call.
     */
    public byte[] getPayStationBrandingUpdateDate(byte[] paystationBrandingKey) throws IOException, DataAccessException {
        Timestamp payStationBrandingUpdateDate = null;
        try {
            PayStationBrandingDataBean psdbean = new PayStationBrandingDataBean();
            payStationBrandingUpdateDate = psdbean.getPayStationBrandingUpdateDate(unpackInt(paystationBrandingKey));
        } catch (Throwable t) {
            logExceptionsIOData(t);
        }
        if (payStationBrandingUpdateDate == null) {
            payStationBrandingUpdateDate = DateUtil.getCurrentTimestamp();
        }
        return packObject(payStationBrandingUpdateDate);
    }

    public byte[] getOrCreateMobileUserLink(byte[] byteMobileUsername) throws IOException, AppException {
        // Starts from an empty MobileUserLink rather than null, so a handled failure still sends a
        // link object to the station.
        MobileUserLink mobileUserLink = new MobileUserLink();
        try {
            String mobileUsername = (String) unpackObject(byteMobileUsername);
            MobileUserLinkDataBean mldbean = new MobileUserLinkDataBean();
            mobileUserLink = mldbean.getOrCreateMobileUserLink(mobileUsername);
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(mobileUserLink);
    }

    /**
     * Unpacks the link and the user, and returns how many print jobs updatePrintJobMobileUserLink
     * changed. The count is 0 after a handled failure.
     */
    public byte[] updatePrintJobMobileUserLink(byte[] byteMobileUserLink, byte[] byteValviZoUser) throws IOException, AppException {
        int countClaimed = 0;
        try {
            MobileUserLink mobileUserLink = (MobileUserLink) unpackObject(byteMobileUserLink);
            ValviZoUser valvizoUser = (ValviZoUser) unpackObject(byteValviZoUser);
            MobileUserLinkDataBean mldbean = new MobileUserLinkDataBean();
            countClaimed = mldbean.updatePrintJobMobileUserLink(mobileUserLink, valvizoUser);
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(countClaimed);
    }

    /**
     * Two-argument overload: returns the jobs matching the name selection at this pay station,
     * with no time bound.
     */
    public byte[] getPrintJobsForNameSelection(byte[] bytePayStationKey, byte[] byteNameSelection) throws IOException, AppException {
        List<PrintJobExtended> printJobs = null;
        try {
            Integer payStationKey = (Integer) unpackObject(bytePayStationKey);
            NameSelection nameSelection = (NameSelection) unpackObject(byteNameSelection);
            printJobs = PrintJobManager.getInstance().getPrintJobsForNameSelection(payStationKey, nameSelection);
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(printJobs);
    }

    /**
     * Adds a third argument that must unpack to a Calendar, passed on as sinceDate. A wrong type
     * fails the cast and ends in the catch with a packed null list.
     */
    public byte[] getPrintJobsForNameSelection(byte[] bytePayStationKey, byte[] byteNameSelection, byte[] byteSubmittedTime) throws IOException, AppException {
        List<PrintJobExtended> printJobs = null;
        try {
            Integer payStationKey = (Integer) unpackObject(bytePayStationKey);
            NameSelection nameSelection = (NameSelection) unpackObject(byteNameSelection);
            Calendar sinceDate = (Calendar) unpackObject(byteSubmittedTime);
            printJobs = PrintJobManager.getInstance().getPrintJobsForNameSelection(payStationKey, nameSelection, sinceDate);
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(printJobs);
    }

    /**
     * The signature takes the point-of-sale key before the dequeued key. Both are passed on in
     * that order, even though they are unpacked the other way round.
     */
    public byte[] dequeueAndArchiveJobs(byte[] dequeueJobs, byte[] bytePointOfSaleAccountKey, byte[] byteDequeuedAccountKey) throws IOException, AppException {
        try {
            DequeueJobsContext dequeueJobsContext = (DequeueJobsContext) unpackObject(dequeueJobs);
            int dequeuedAccountKey = unpackInt(byteDequeuedAccountKey);
            int pointOfSaleAccountKey = unpackInt(bytePointOfSaleAccountKey);
            PrintJobManager.getInstance().dequeueAndArchiveJobs(dequeueJobsContext, pointOfSaleAccountKey, dequeuedAccountKey);
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        // nullVoid is returned in every path, so the caller sees a failure only through what
        // logExceptionsIOApp does with it.
        return nullVoid();
    }

    /**
     * Passes the payment token and the caller's current balance to refreshExternalPurseBalance,
     * then packs the balance it returns, or null after a handled failure.
     */
    public byte[] refreshPurseBalance(byte[] paymentTokenBytes, byte[] purseBalanceBytes) throws IOException, AppException {
        PurseBalance purseBalance = null;
        try {
            PaymentManager pmbean = new PaymentManager();
            purseBalance = pmbean.refreshExternalPurseBalance((PaymentToken) unpackObject(paymentTokenBytes),
                    (PurseBalance) unpackObject(purseBalanceBytes));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(purseBalance);
    }

    public byte[] getPrintJobUserNameSelectionList(byte[] payStationKey, byte[] requireClaimed, byte[] longPollAllowed) throws IOException, AppException {
        List<NameSelection> nameList = null;
        try {
            // When longPollAllowed unpacks to true, the call first waits in
            // waitOnJobsForPayStation with LONG_POLL_MILLIS (45,000 ms). The name query runs only
            // after that call returns. With false the query runs at once.
            if (unpackBoolean(longPollAllowed)) {
                PrintJobManager.getInstance().waitOnJobsForPayStation(unpackInt(payStationKey), LONG_POLL_MILLIS);
            }
            PrintJobDataBean bean = new PrintJobDataBean();
            // The pay station key is unpacked again from the same bytes. requireClaimed is
            // forwarded as the boolean flag of getPrintJobNameSelection.
            nameList = bean.getPrintJobNameSelection(unpackInt(payStationKey), unpackBoolean(requireClaimed));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(nameList);
    }

    /**
     * Same long-poll flow as the user-name list, but the names come from
     * getPrintJobNameSelectionByMachineName.
     */
    public byte[] getPrintJobMachineNameSelectionList(byte[] payStationKey, byte[] requireClaimed, byte[] longPollAllowed) throws IOException, AppException {
        List<NameSelection> nameList = null;
        try {
            if (unpackBoolean(longPollAllowed)) {
                PrintJobManager.getInstance().waitOnJobsForPayStation(unpackInt(payStationKey), LONG_POLL_MILLIS);
            }
            PrintJobDataBean bean = new PrintJobDataBean();
            nameList = bean.getPrintJobNameSelectionByMachineName(unpackInt(payStationKey), unpackBoolean(requireClaimed));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(nameList);
    }

    /**
     * Job IDs arrive as ListStringData and the user key as an Integer. The manager returns the
     * extended job records for that user, or null is packed after a handled failure.
     */
    public byte[] getPrintJobsByIDForUser(byte[] printJobIDs, byte[] userKeyBytes) throws IOException, AppException {
        List<PrintJobExtended> printJobs = null;
        try {
            printJobs = PrintJobManager.getInstance().getPrintJobsExtendedByIDForUser(
                    (ListStringData) unpackObject(printJobIDs), (Integer) unpackObject(userKeyBytes));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(printJobs);
    }

    /**
     * Packs the purses that getUserlessPursesByPayPoint returns for the pay point, or null after a
     * handled failure.
     */
    public byte[] getPayPointUserlessPurses(byte[] payPointKey) throws IOException, AppException {
        List<Purse> purses = null;
        try {
            purses = new PayPointManager().getUserlessPursesByPayPoint(unpackInt(payPointKey));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(purses);
    }

    /**
     * Failures here go to logExceptionsIOData, unlike the neighbouring purse calls. FALSE is
     * packed when the check fails and the handler returns.
     */
    public byte[] isUserPursesAvailableAtPayPoint(byte[] payPointKey) throws IOException, AppException {
        Boolean hasUserPurses = Boolean.FALSE;
        try {
            hasUserPurses = new PayPointManager().isUserPurseAvailable(unpackInt(payPointKey));
        } catch (Throwable t) {
            logExceptionsIOData(t);
        }
        return packObject(hasUserPurses);
    }

    /**
     * Reads the pay point row by its integer key. Failures use the Data handler and leave null.
     */
    public byte[] getPayPointByKey(byte[] payPointKey) throws IOException, AppException {
        PayPoint payPoint = null;
        try {
            PayPointDataBean ppdbean = new PayPointDataBean();
            payPoint = ppdbean.getPayPointByKey(unpackInt(payPointKey));
        } catch (Throwable t) {
            logExceptionsIOData(t);
        }
        return packObject(payPoint);
    }

    /**
     * There is no try block, so anything the cache lookup throws reaches the caller directly. The
     * cached policy object is packed as returned.
     */
    public byte[] getSystemPolicy() throws IOException {
        return packObject(CacheManager.getSystemPolicyCache().getSystemPolicy());
    }

    /**
     * Resets demo mode with no catch, so an AppException reaches the caller. On success the call
     * returns nullVoid.
     */
    public byte[] resetDemoMode() throws IOException, AppException {
        DemoModeManager demoMgr = new DemoModeManager();
        demoMgr.resetDemoMode();

        return nullVoid();
    }

    public byte[] getRandomCurrentBulletinBoard(byte payPointKeyByte[]) throws IOException, AppException {
        // The key is unpacked outside any try. The bulletin board chosen by
        // getRandomCurrentBulletinBoardForStation is packed as returned.
        int payPointKey = unpackInt(payPointKeyByte);

        return packObject(new BulletinBoardManager().getRandomCurrentBulletinBoardForStation(payPointKey));
    }

    public byte[] chargeAndReleaseJobs(byte paymentTokenByte[], byte printJobIDsByte[],
            byte redirectedPrintQueueByte[]) throws IOException, AppException {
        PaymentReceipt result = null;

        ServerQueue redirectServerQueue = null;

        // The redirect target is resolved before the try, so a failure while unpacking it or
        // loading its print server propagates instead of being logged.
        PrintQueue targetQueue = (PrintQueue) unpackObject(redirectedPrintQueueByte);
        // A null queue, or a print server key of 0 or less, means no redirect: redirectServerQueue
        // stays null and the release call receives null. For example, a key of 7 loads print
        // server 7 and builds a ServerQueue from that server and the queue.
        if (targetQueue != null && targetQueue.getPrintServerKey() > 0) {
            PrintServerDataBean psDBean = new PrintServerDataBean();
            PrintServer printServer = psDBean.getPrintServerByKey(targetQueue.getPrintServerKey());
            redirectServerQueue = ServerQueue.createFromPrintQueue(printServer, targetQueue);
        }

        try {
            // Charges the payment token and releases the listed job IDs to the redirect queue, if
            // one is set. The receipt stays null if the call fails and the handler returns.
            result = ReleaseManager.getInstance().chargeAndReleaseJobs(
                    (PaymentToken) unpackObject(paymentTokenByte),
                    (ListStringData) unpackObject(printJobIDsByte), redirectServerQueue);
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(result);
    }

    public byte[] releaseOrRedirectJobs(byte releaseJobsByte[], byte serverQueueByte[],
            byte releaseByte[], byte userKeyByte[]) throws IOException, AppException {
        ReleaseStatus releaseStatus = null;

        try {
            // releaseByte is unpacked as a boolean and passed as the third argument. redirectJobs
            // below calls the same method with that argument fixed to false.
            releaseStatus = PrintManager.getInstance().releaseOrRedirectJobs(
                    (List) unpackObject(releaseJobsByte), (ServerQueue) unpackObject(serverQueueByte),
                    unpackBoolean(releaseByte), (Integer) unpackObject(userKeyByte));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(releaseStatus);
    }

    public byte[] releaseJobs(byte paystationKeyByte[], byte releaseJobsByte[],
            byte userKeyByte[]) throws IOException, AppException {

        ReleaseStatus releaseStatus = null;

        try {
            Integer stationKey = (Integer) unpackObject(paystationKeyByte);
            // Passes null as the fourth argument to releaseJobs. The station key and the user key
            // are both unpacked as Integer.
            releaseStatus = PrintManager.getInstance().releaseJobs(
                    stationKey,
                    (List) unpackObject(releaseJobsByte),
                    (Integer) unpackObject(userKeyByte), null);
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(releaseStatus);
    }

    /**
     * Returns the number of jobs PrintManager reports as discarded, or 0 after a handled failure.
     */
    public byte[] discardJobs(byte discardJobsByte[]) throws IOException, AppException {
        int totalDiscarded = 0;
        try {
            totalDiscarded = PrintManager.getInstance().discardJobs((List) unpackObject(discardJobsByte));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(totalDiscarded);
    }

    /**
     * Loads one purse by its integer key, or packs null after a handled failure.
     */
    public byte[] getPurse(byte purseKeyBytes[]) throws IOException, AppException {
        Purse purse = null;

        try {
            PurseDataBean pdBean = new PurseDataBean();
            purse = pdBean.getPurse(unpackInt(purseKeyBytes));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }

        return packObject(purse);
    }

    /**
     * Packs the pay point's purse assignments from PayPointPurseDataBean, or null after a handled
     * failure.
     */
    public byte[] getPayPointPurses(byte payPointKeyBytes[]) throws IOException, AppException {
        List<PayPointPurse> payPointPurses = null;

        try {
            PayPointPurseDataBean psadbean = new PayPointPurseDataBean();
            payPointPurses = psadbean.getPayPointPurses(unpackInt(payPointKeyBytes));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(payPointPurses);
    }

    /**
     * The token and the station key are unpacked before the try, so malformed input propagates.
     * Only the permission check itself is caught, and it defaults to FALSE.
     */
    public byte[] hasACLPermission(byte valviZoUserTokenBytes[], byte payStationKeyBytes[]) throws IOException, AppException {
        ValviZoUserToken valviZoUserToken = (ValviZoUserToken) unpackObject(valviZoUserTokenBytes);
        int payStationKey = unpackInt(payStationKeyBytes);
        Boolean hasACLPermission = Boolean.FALSE;

        try {
            PayStationManager psmBean = new PayStationManager();
            hasACLPermission = psmBean.hasACLPermission(valviZoUserToken, payStationKey);
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(hasACLPermission);
    }

    public byte[] getCardReaderPaymentOverrides(byte paystationKeyBytes[], byte cardReaderPurseKeyBytes[], byte paypointKeyBytes[]) throws IOException, AppException {
        int paystationKey = unpackInt(paystationKeyBytes);
        int cardReaderPurseKey = unpackInt(cardReaderPurseKeyBytes);
        int paypointKey = unpackInt(paypointKeyBytes);

        // A three-element array of nulls is the default, so a missing override or a handled
        // failure still sends three slots.
        String[] paymentOverride = new String[]{null, null, null};

        try {
            PaymentOverrideDataBean poBean = new PaymentOverrideDataBean();

            // getOverride takes the pay point key first and the pay station key last, the reverse
            // of this method's parameter order. A null result keeps the all-null array.
            PaymentOverride override = poBean.getOverride(paypointKey, cardReaderPurseKey, paystationKey);

            if (override != null) {
                paymentOverride = override.getOverridesArray();
            }
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(paymentOverride);
    }

    public byte[] creditPurseBalance(byte paymentTokenBytes[], byte amountBytes[]) throws IOException, AppException {
        // Unpacking happens outside the try, so a cast or IO failure propagates directly to the
        // caller.
        PaymentToken paymentToken = (PaymentToken) unpackObject(paymentTokenBytes);
        Price amount = (Price) unpackObject(amountBytes);
        // -1 is only an initial value. It is returned only if creditPurseBalance itself returns
        // -1, because every AppException leaves through the catch below.
        int transNo = -1;

        try {
            DepositManager dbean = new DepositManager();
            transNo = dbean.creditPurseBalance(paymentToken, amount);
        } catch (AppException e) {
            // An AppException becomes an IOException carrying the same message, and the original
            // exception is not attached as its cause. Other exceptions are not caught here.
            throw new IOException(e.getMessage());
        }

        return packObject(transNo);
    }

    /**
     * Packs the colour queues attached to the pay station, or null after a handled failure.
     */
    public byte[] getAttachedColourPrintQueueList(byte[] payStationKey) throws IOException, AppException {
        List<PrintQueue> printQueues = null;
        try {
            printQueues = new PayStationManager().getPayStationAttachedColourQueue(unpackInt(payStationKey));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(printQueues);
    }

    public byte[] redirectJobs(byte[] printJobsByte, byte[] printQueueByte, byte[] userKeyByte) throws IOException, AppException {
        ReleaseStatus releaseStatus = null;
        try {
            // Unlike chargeAndReleaseJobs, the target queue is always looked up, with no check on
            // its print server key. The lookup sits inside the try, so its failures go to
            // logExceptionsIOApp.
            PrintQueue targetQueue = (PrintQueue) unpackObject(printQueueByte);
            PrintServerDataBean psDBean = new PrintServerDataBean();
            PrintServer printServer = psDBean.getPrintServerByKey(targetQueue.getPrintServerKey());
            ServerQueue redirectServerQueue = ServerQueue.createFromPrintQueue(printServer, targetQueue);
            // Reuses releaseOrRedirectJobs with the server queue built above and the boolean flag
            // fixed to false.
            releaseStatus = PrintManager.getInstance().releaseOrRedirectJobs(
                    (List) unpackObject(printJobsByte), redirectServerQueue, false, (Integer) unpackObject(userKeyByte));
        } catch (Throwable t) {
            logExceptionsIOApp(t);
        }
        return packObject(releaseStatus);
    }
}
