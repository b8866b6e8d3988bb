/*
 * Holds the state of one station transaction: the signed-in user token, mobile links, name
 * selection, the print job list with its selections, entered release codes, payment flags, a
 * cached card reader purse balance, and AirPrint and redirected-queue settings. resetSession
 * returns everything to its defaults, both at construction and between transactions. Purse
 * selection depends on three inputs: the userless flag, whether a token is present, and whether
 * ApplicationState reports a payment card reader. These decide whether payment uses the card
 * reader purse or the user's selected purse balance. getPaymentToken turns this state into the
 * token used to pay for a print. Every read and write of the job list goes through the
 * jobListUpdateEvent lock.
 */
package com.valvizo.station;

import com.valvizo.card.transerver.MagSwipeCardReader;
import com.valvizo.connector.StationBalanceInquiryConnectorFactory;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PaymentTokenFactory;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.CardUseType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the intermediate information during a single transaction.
 *
 */
public class StationSession {

    private static final Logger log = LoggerFactory.getLogger(StationSession.class);

    private ValviZoUserToken valviZoUserToken;

    /**
     * Being a set, a link equal to one already present is stored only once.
     */
    private Set<MobileUserLink> mobileUserLinks = new HashSet<>();

    private NameSelection nameSelection;

    /**
     * Lock object guarding every access to printJobList.
     */
    private final Object jobListUpdateEvent = new Object();

    private final List<PrintJobExtended> printJobList = new ArrayList<>();

    private boolean admin;

    private boolean discard;

    private boolean userlessPayment;

    private boolean cardReaderPurseSelected;

    /**
     * Built lazily by getCardReaderPurseBalance and cleared by resetSession, so each transaction
     * builds its own.
     */
    private PurseBalance cardReaderPurseBalance;

    /**
     * Kept free of duplicates by addValidReleaseCode.
     */
    private List<String> validReleaseCodes = new ArrayList<>();

    private boolean badSwipeDetected;

    private boolean isAirPrintEnabled;

    private Calendar airPrintSessionStart;

    private boolean linkingMobileSession = false;

    private PrintQueue redirectedQueue;

    public StationSession() {
        // Reusing resetSession keeps the initial state identical to the state after a reset.
        resetSession();
    }

    public void resetSession() {
        valviZoUserToken = null;
        // Collections are emptied in place rather than replaced, so references already handed out
        // by getMobileUserLinks or getPrintJobList see the cleared contents.
        mobileUserLinks.clear();
        nameSelection = null;
        this.printJobList.clear();
        admin = false;
        discard = false;
        userlessPayment = false;
        cardReaderPurseSelected = false;
        cardReaderPurseBalance = null;
        validReleaseCodes.clear();
        badSwipeDetected = false;

        isAirPrintEnabled = false;
        airPrintSessionStart = null;
        linkingMobileSession = false;
        redirectedQueue = null;
    }

    /**
     * @return The ValviZo User Authentication token is available
     */
    public ValviZoUserToken getValviZoUserToken() {
        return valviZoUserToken;
    }

    /**
     * @param userToken The User Authentication token is available
     */
    public void setValviZoUserToken(ValviZoUserToken userToken) {
        this.valviZoUserToken = userToken;
        // Clearing the token switches the session to userless payment; setting a token leaves an
        // earlier userless flag in place until the next reset.
        if (userToken == null) {
            setUserlessPayment();
        }

    }

    public NameSelection getNameSelection() {
        return nameSelection;
    }

    public void addMobileUserLink(MobileUserLink mobileUserLink) {
        mobileUserLinks.add(mobileUserLink);
    }

    public Set<MobileUserLink> getMobileUserLinks() {
        return mobileUserLinks;
    }

    public void setNameSelection(NameSelection nameSelection) {
        this.nameSelection = nameSelection;
    }

    public List<PrintJobExtended> getPrintJobList() {
        final List<PrintJobExtended> printJobList;

        synchronized (jobListUpdateEvent) {
            // Returns the session's own list object, whose contents setPrintJobList later replaces
            // in place.
            printJobList = this.printJobList;
        }

        return printJobList;
    }

    /**
     * Updates the printJobList with the newly retrieved List while preserving
     * the selected state of those jobs that already are selected.
     *
     * @param printJobList new list.
     */
    public void setPrintJobList(List<PrintJobExtended> printJobList) {
        synchronized (jobListUpdateEvent) {

            // Selected keys are read from the current list before it is replaced;
            // getSelectedJobIDs takes the same lock again, which Java monitors allow. For example,
            // if job 5 was selected in the old list and the new list holds 5, 7 and 9, job 5 comes
            // back selected. A job missing from the new list drops out, and selections already set
            // in the new list are never cleared.
            for (int printJobId : getSelectedJobIDs().getIntArray()) {
                for (PrintJobExtended printJob : printJobList) {
                    if (printJob.getKey() == printJobId) {
                        printJob.setSelected(true);
                    }
                }
            }

            // The contents are replaced rather than the list object, so the reference from
            // getPrintJobList stays valid.
            this.printJobList.clear();
            this.printJobList.addAll(printJobList);
        }
    }

    public ListStringData getSelectedJobIDs() {
        // Keys are gathered under the lock into a new ListStringData, which later list changes do
        // not affect.
        ListStringData jobKeyList = new ListStringData();
        synchronized (jobListUpdateEvent) {
            for (PrintJobExtended printJob : printJobList) {
                if (printJob.isSelected()) {
                    jobKeyList.add(printJob.getKey());
                }
            }
        }

        return jobKeyList;
    }

    public List<PrintJobExtended> getSelectedJobList() {
        // A new list is returned, but it holds the same job objects as the session list.
        List<PrintJobExtended> selectedJobList = new ArrayList<>();
        synchronized (jobListUpdateEvent) {
            for (PrintJobExtended printJob : printJobList) {
                if (printJob.isSelected()) {
                    selectedJobList.add(printJob);
                }
            }
        }

        return selectedJobList;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isDiscard() {
        return discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }

    public boolean isLoggedIn() {
        // Being signed in depends only on whether a user token is present.
        return (valviZoUserToken != null);
    }

    public boolean isUserlessPayment() {
        return userlessPayment;
    }

    /**
     * This method should be called to enable a "passthrough" Card Reader
     * payment for a User's transaction.
     */
    public void setUserlessPayment() {
        // A signed-in user only produces a warning; the userless flag is still set.
        if (valviZoUserToken != null) {
            log.warn("Invalid Logic Bug: Attempt to use passthrough Card Reader Purse when a user has authenticated.");
        }

        userlessPayment = true;
    }

    /**
     * @return false if no payment card reader is installed, true for a
     * "passthrough" Card Reader Payment, otherwise the state of
     * cardReaderPurseSelected.
     */
    public boolean isCardReaderPurseSelected() {
        // The checks run in order: no payment reader always gives false, even for userless
        // payment; then userless gives true; otherwise the stored flag decides.
        if (!ApplicationState.getInstance().hasPaymentCardReader()) {
            return false;
        }

        if (userlessPayment) {
            return true;
        }

        return cardReaderPurseSelected;
    }

    public void setCardReaderPurseSelected(boolean cardReaderPurseSelected) {
        this.cardReaderPurseSelected = cardReaderPurseSelected;
        // The flag can never stay true on a station without a payment card reader.
        if (cardReaderPurseSelected && !ApplicationState.getInstance().hasPaymentCardReader()) {
            this.cardReaderPurseSelected = false;
        }
    }

    public boolean isReleaseCodeEntered(String releaseCode) {
        // Matching uses String equality, so the code must match exactly, including case.
        return validReleaseCodes.contains(releaseCode);
    }

    public void addValidReleaseCode(String releaseCode) {
        // A code already present is ignored, so the list keeps each code once, in first-entry
        // order.
        if (!validReleaseCodes.contains(releaseCode)) {
            validReleaseCodes.add(releaseCode);
        }
    }

    public void cycleNextPurse() {
        // Nothing is cycled for userless payment or when no user is signed in.
        if (userlessPayment) {
            // Do not CyclePurse if Userless payment is already set.
            return;
        }

        if (!isLoggedIn()) {
            // No Logged in user, nothing to select.
            return;
        }

        if (!isLoggedIn()) {
            // No Logged in user, nothing to select.
            return;
        }

        // Administrative users may not select available purses.
        boolean allowCycling = !ApplicationState.getInstance().getSession().admin;
        // With one or no available purse, cycling is off, but selectNextPurseBalance is still
        // called so a purse can still be picked.
        if (valviZoUserToken.getPurseBalances().getAvailablePurseBalances().size() <= 1) {
            // If there is 1 or no available purses then we cannot select any
            // alternative purses.
            allowCycling = false;
        }

        List<PayMethodType> excludedPurseTypes = new ArrayList<>();
        // Without a payment card reader, VALUECARD purses are left out of the choice.
        if (!ApplicationState.getInstance().hasPaymentCardReader()) {
            excludedPurseTypes.add(PayMethodType.VALUECARD);
        }

        PurseBalance selectedPurse = valviZoUserToken.getPurseBalances().selectNextPurseBalance(getPaymentToken(),
                allowCycling, excludedPurseTypes);
        // When no purse can be chosen and a payment reader exists, the card reader purse becomes
        // the selection.
        if (selectedPurse == null) {
            if (ApplicationState.getInstance().hasPaymentCardReader()) {
                setCardReaderPurseSelected(true);
            }

        } else {

            // -1 stands for "no card reader purse key" on the pay station; if the station key is
            // 12 and the chosen purse key is 12, the card reader purse counts as selected.
            int cardReaderPurseKey = -1;
            if (ApplicationState.getInstance().getPayStation().getCardReaderPurseKey() != null) {
                // Only unbox the key when it is set.
                cardReaderPurseKey = ApplicationState.getInstance().getPayStation().getCardReaderPurseKey();
            }

            boolean isReaderPurse = (selectedPurse.getPurseKey() == cardReaderPurseKey);
            setCardReaderPurseSelected(isReaderPurse);
        }
    }

    public PayMethodType getCurrentPayMethodType() {
        // The card reader path comes first and takes the pay method from the payment reader
        // token's purse.
        if (isCardReaderPurseSelected()) {
            return ApplicationState.getInstance().getCardReaderManager().getCardReaderToken(CardUseType.Payment)
                    .getCardReaderPurse().getPayMethod();

        } else if (userlessPayment || !isLoggedIn()) {
            return null;

        } else if (valviZoUserToken.getPurseBalances().getSelectedPurseBalance() != null) {
            return valviZoUserToken.getPurseBalances().getSelectedPurseBalance().getPayMethod();

        } else {
            return null;
        }
    }

    /**
     * @return The PurseKey in use or -1 if no Purse is available.
     */
    public int getSelectedPurseKey() {
        // Returns -1 when getSelectedPurseBalance gives null.
        PurseBalance selected = getSelectedPurseBalance();
        return selected == null ? -1 : selected.getPurseKey();
    }

    /**
     * Returns the active Purse used to pay for a print job.
     *
     * @return The Active Purse Balance object.
     */
    public PurseBalance getSelectedPurseBalance() {

        PurseBalance selected = null;

        // The card reader purse takes priority; the user's selected purse is used only for a
        // signed-in, non-userless session, and otherwise the result is null.
        if (isCardReaderPurseSelected()) {
            selected = getCardReaderPurseBalance();

        } else if (isLoggedIn() && !userlessPayment) {
            selected = valviZoUserToken.getPurseBalances().getSelectedPurseBalance();
            // A selected purse from another account is treated as a broken invariant and throws
            // IllegalStateException.
            if (selected != null && selected.getAccountKey() != valviZoUserToken.getValviZoUser().getKey()) {
                throw new IllegalStateException(
                        "Invalid Logic Bug: User has authenticated but selected purse is not for their account!");
            }

            // This getter also updates cardReaderPurseSelected, so reading the selected purse can
            // change the card reader flag.
            if (selected != null) {
                // Keep the card reader selection in step with the selected
                // purse.
                int cardReaderPurseKey = -1;
                if (ApplicationState.getInstance().getPayStation().getCardReaderPurseKey() != null) {
                    // Only unbox the key when it is set.
                    cardReaderPurseKey = ApplicationState.getInstance().getPayStation().getCardReaderPurseKey();
                }
                setCardReaderPurseSelected(selected.getPurseKey() == cardReaderPurseKey);
            }
        }

        return selected;
    }

    public PaymentToken getPaymentToken() {
        PaymentToken paymentToken = null;

        // The userless token is built from the pay station and the card reader purse balance, and
        // is given balance inquiry connectors and the "Cash" payment source.
        if (userlessPayment || !isLoggedIn()) {
            paymentToken = PaymentTokenFactory.createUserlessPaymentTokenForPayStation(
                    ApplicationState.getInstance().getPayStation(), getCardReaderPurseBalance());

            // Set up the BalanceInquiry Connectors to gather Balance
            // Information.
            paymentToken.getPurseBalances().setTranServerConnectors(new StationBalanceInquiryConnectorFactory());
            paymentToken.setPaymentSource("Cash");

        } else {
            // For a signed-in user, the token carries the account source, the user's department
            // code and, when set, the card PIN.
            paymentToken = PaymentTokenFactory.createPaymentTokenForPayStation(valviZoUserToken,
                    ApplicationState.getInstance().getPayStation());

            paymentToken.setPaymentSource("Account");

            paymentToken.setDepartmentCode(valviZoUserToken.getValviZoUser().getDepartmentCode());

            String cardPin = valviZoUserToken.getValviZoUser().getCardPin();
            // An empty or null PIN is not copied onto the token.
            if (cardPin != null && cardPin.length() > 0) {
                paymentToken.setPin(cardPin);
            }

            CardReaderToken readerToken = ApplicationState.getInstance().getCardReaderManager()
                    .getCardReaderToken(CardUseType.Payment);
            if (readerToken != null) {
                // If the payment reader purse is not a cash purse then
                // deactivate all cash purses.
                Purse cardReaderPurse = readerToken.getCardReaderPurse();
                // When the payment reader's purse is not a cash type, every cash-type purse in the
                // token's available list is made inactive.
                if (!cardReaderPurse.getPayMethod().isBaseType(PayMethodType.CASH)) {
                    for (PurseBalance pb : paymentToken.getPurseBalances().getAvailablePurseBalances()) {
                        if (pb.getPayMethod().isBaseType(PayMethodType.CASH)) {
                            pb.setActive(false);
                        }
                    }
                }
            }

            // If the user has enabled the CardReaderPurse payment mode then
            // mark it as active.
            if (isCardReaderPurseSelected()) {
                paymentToken.getPurseBalances().setSelectedPurseBalance(getCardReaderPurseBalance());
            }
        }

        // In both branches, swiped data held by a magnetic-swipe payment reader becomes the card
        // number and marks the card as present; an empty swipe leaves both unset.
        if (ApplicationState.getInstance().hasPaymentCardReader()) {
            CardReaderToken readerToken = ApplicationState.getInstance().getCardReaderManager()
                    .getCardReaderToken(CardUseType.Payment);
            if (readerToken.getCardDriver().getJavaCardReader() instanceof MagSwipeCardReader) {
                MagSwipeCardReader magSwipe = (MagSwipeCardReader) readerToken.getCardDriver().getJavaCardReader();
                String cardNo = magSwipe.getFormattedSwipeData();
                if (!StrUtil.isEmpty(cardNo)) {
                    paymentToken.setCardNo(cardNo);
                    paymentToken.setCardPresent(true);
                }
            }
        }

        // Set the station and reason types on the payment token.
        if (paymentToken != null) {
            paymentToken.setPayStationType(PayStationType.PAY_STN_GP_RELEASE);
            paymentToken.setPayReasonType(PayReasonType.PAY_REASON_PRINT);
        }

        return paymentToken;
    }

    /**
     * Builds the PurseBalance for the payment CardReader, cached in this
     * session until it is reset.
     *
     * @return This is the CardReader PurseBalance with its information
     * populated.
     */
    private PurseBalance getCardReaderPurseBalance() {
        // The cached balance is returned as is for the rest of the session.
        if (cardReaderPurseBalance != null) {
            return cardReaderPurseBalance;
        }

        cardReaderPurseBalance = new PurseBalance();
        // The account key is fixed at the first build: the pay station's key for userless or
        // signed-out sessions, otherwise the user's key. It is not recomputed until resetSession
        // clears the cache.
        if (userlessPayment || !isLoggedIn()) {
            cardReaderPurseBalance.setAccountKey(ApplicationState.getInstance().getPayStation().getKey());

        } else {
            cardReaderPurseBalance.setAccountKey(valviZoUserToken.getValviZoUser().getKey());
        }

        CardReaderToken readerToken = ApplicationState.getInstance().getCardReaderManager()
                .getCardReaderToken(CardUseType.Payment);
        // Without a payment reader token, the cache is cleared and null is returned, so a later
        // call tries again.
        if (readerToken == null) {
            cardReaderPurseBalance = null;
            return null;
        }

        Purse cardReaderPurse = readerToken.getCardReaderPurse();
        PayPointPurse cardReaderPayPointPurse = readerToken.getCardReaderPayPointPurse();

        cardReaderPurseBalance.setActive(cardReaderPurse.isActive());
        cardReaderPurseBalance.setPayMethod(cardReaderPurse.getPayMethod());
        cardReaderPurseBalance.setPurseKey(cardReaderPurse.getKey());
        cardReaderPurseBalance.setPurseName(cardReaderPurse.getPurseName());

        // Payment overrides are attached only when ApplicationState reports that some exist.
        if (ApplicationState.getInstance().hasCardReaderPaymentOverrides()) {
            cardReaderPurseBalance.setPaymentOverrides(ApplicationState.getInstance().getCardReaderPaymentOverrides());
        }

        // The TranServer key is copied only when the pay point purse has one.
        if (cardReaderPayPointPurse.getTranServerKey() != null) {
            // set up the TranServer information for this payment purse
            cardReaderPurseBalance.setTranServerKey(cardReaderPayPointPurse.getTranServerKey());
        }

        // The balance inquiry connector is created for this balance once it is fully populated.
        cardReaderPurseBalance.setBalanceInquiryConnector(
                new StationBalanceInquiryConnectorFactory().getBalanceInquiryConnection(cardReaderPurseBalance));

        return cardReaderPurseBalance;
    }

    public void setBadSwipeDetected(boolean badSwipe) {
        this.badSwipeDetected = badSwipe;
    }

    public boolean isBadSwipeDetected() {
        return badSwipeDetected;
    }

    public boolean isAirPrintEnabled() {
        return isAirPrintEnabled;
    }

    public void setAirPrintEnabled(boolean airPrintEnabled) {
        if (airPrintEnabled) {
            // Enabling records the current time as the AirPrint session start; disabling clears
            // it.
            airPrintSessionStart = DateUtil.timestamp2Cal(DateUtil.getCurrentTimestamp());

        } else {
            airPrintSessionStart = null;
        }

        this.isAirPrintEnabled = airPrintEnabled;
    }

    public boolean isLinkingMobileSession() {
        return linkingMobileSession;
    }

    public void setLinkingMobileSession(boolean linkingMobileSession) {
        this.linkingMobileSession = linkingMobileSession;
    }

    public Calendar getAirPrintSessionStart() {
        return airPrintSessionStart;
    }

    /**
     * Sets the start time directly, whether or not AirPrint is enabled.
     */
    public void setAirPrintSessionStart(Calendar airPrintSessionStart) {
        this.airPrintSessionStart = airPrintSessionStart;
    }

    public PrintQueue getRedirectedQueue() {
        return redirectedQueue;
    }

    public void setRedirectedQueue(PrintQueue redirectedQueue) {
        this.redirectedQueue = redirectedQueue;
    }
}
