/*
 * Holds station-wide state in one process-wide instance that forceNewInstance creates and
 * getInstance hands out. It keeps configuration (pay station, paypoint, purses, policy, branding),
 * UI caches, the StationSession and the CardReaderManager that the polling thread and payment
 * checks read. shouldConfirmationScreenShow and isUserWithEnoughFunds combine these pieces,
 * reading several of them through getInstance() rather than this. A timed release-mode override
 * switches the pay station into ReleaseMode and remembers the configured mode.
 * updateReleaseModeOverride must be called after the deadline passes to put that mode back.
 */
package com.valvizo.station;

import com.valvizo.card.transerver.KeyboardWedgeHandler;
import com.valvizo.card.transerver.MagSwipeCardReader;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.station.components.help.HelpContents;
import com.valvizo.station.launcher.StationLauncher;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.CardUseType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.types.StationModeType;
import com.valvizo.util.FundFormatter;
import com.valvizo.util.StrUtil;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PayStation;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.SystemPolicy;

import java.awt.Dimension;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationState {

    private static final Logger log = LoggerFactory.getLogger(ApplicationState.class);
    
    private StationLauncher launcher = null;
    private boolean registered = false;
    private boolean configured = false;
    private boolean windowed = false;
    private boolean debugMode = false;
    private boolean demoMode = false;
    private Dimension windowSize = null;
    private StationDemoState demoState = null;
    private PayStation payStation;
    private PayStationBranding branding;
    private PayPoint payPoint;
    private List<PayPointPurse> payPointPurses;
    private SystemPolicy systemPolicy;
    /**
     * Keyed by image name; a put with an existing name replaces the earlier icon, and entries stay
     * until clearCachedImages is called.
     */
    private final Map<String, ImageIcon> cachedButtonImages = new HashMap<String, ImageIcon>();
    private List<NameSelection> nameList = new ArrayList<NameSelection>();
    private final StationSession session = new StationSession();
    private boolean userPursesAvailable = false;
    private FundFormatter fundFormatter = new FundFormatter();
    private final Map<Integer, PayStationBranding> brandingKeyToBrandingMap = new HashMap<Integer, PayStationBranding>();
    /**
     * Starts one second in the past so isReleaseModeOverride is false from construction until
     * setReleaseModeOverride moves the deadline forward.
     */
    private Timestamp releaseModeOverrideEnd = new Timestamp(System.currentTimeMillis() - 1000);
    /**
     * Mode to put back when the override ends; null means no restore is pending.
     */
    private StationModeType configuredPayStationMode = null;
    /**
     * Final list whose contents setAttachedPrintQueues replaces, so the list object returned by
     * the getter stays the same across updates.
     */
    private final List<PrintQueue> attachedPrintQueues = new ArrayList<PrintQueue>();
    private final CardReaderManager cardReaderManager = new CardReaderManager();
    /**
     * Null means no overrides were set; see hasCardReaderPaymentOverrides for how entries are
     * judged.
     */
    private String[] cardReaderPaymentOverrides = null;
    private final KeyboardWedgeHandler keyboardWedgeHandler = new KeyboardWedgeHandler();
    private HelpContents helpContents = null;


    /**
     * Null until forceNewInstance runs; there is no lazy creation.
     */
    private static ApplicationState theInstance = null;

    /**
     * Replaces any existing instance, so callers still holding the previous one keep seeing its
     * old state while getInstance returns the new, empty one.
     */
    public final static void forceNewInstance() {
        theInstance = new ApplicationState();
    }
    
    /**
     * Returns null if forceNewInstance has not yet been called.
     */
    public final static ApplicationState getInstance() {
        return theInstance;
    }

    /**
     * Shows the screen whenever the pay station's flag is set; otherwise it shows it only for a
     * name-based initial view or when a payment card reader is registered. Example: flag off,
     * initial view not UserNames or MachineNames, no payment token gives false. Requires a pay
     * station on the current instance.
     */
    public final boolean shouldConfirmationScreenShow() {

        PayStation payStation = getInstance().payStation;
        boolean isNameView = payStation.getInitialView().equals(StationInitialViewType.UserNames) || payStation.getInitialView().equals(StationInitialViewType.MachineNames);
        CardReaderToken token = getInstance().cardReaderManager.getCardReaderToken(CardUseType.Payment);
        boolean hasCardReader = token != null;

        if (!payStation.isShowConfirmationScreen()) {
            if (!isNameView && !hasCardReader) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks routes in order, and the first that applies decides: non-positive price, value-card
     * pay method, logged-in user with a purse, card-reader purse, then a default of true. Only the
     * value-card, debit-purse and card-reader-purse routes can return false.
     */
    public final boolean isUserWithEnoughFunds(Price totalPrice) {

        boolean hasEnoughFunds = true;

        // A price of zero or less returns true before any reader or session data is examined.
        if (totalPrice.lessThanOrEqualTo(Price.Zero)) {
            return hasEnoughFunds;
        }

        if (session.getCurrentPayMethodType() != null && session.getCurrentPayMethodType().isBaseType(PayMethodType.VALUECARD)) {

            CardReaderToken readerToken = getInstance().cardReaderManager.getCardReaderToken(CardUseType.Payment);
            if (readerToken != null && readerToken.getCardDriver() != null) {
                if (!readerToken.getCardDriver().isEscrowMethod()) {
                    // Non-escrow drivers must report a value at least equal to the total. For
                    // example, a card value of 2.50 against a total of 3.00 gives false.
                    hasEnoughFunds = new Price(readerToken.getCardDriver().getValue()).greaterThanOrEqualTo(totalPrice);
                } else {
                    // For escrow devices, just ensure that value has been reported.
                    hasEnoughFunds = readerToken.getCardDriver().hasValue();
                }
            } else {
                // A value-card pay method with no payment reader or no driver cannot pay, so the
                // result is false.
                hasEnoughFunds = false;
            }

        } else if (!session.isUserlessPayment() && session.isLoggedIn()) {

            // Ensure a purse is selected.
            if (session.getValviZoUserToken().getPurseBalances().getSelectedPurseBalance() == null) {
                // When no purse is selected yet, the next purse balance is selected using the
                // session's payment token, so the lookup below has a selected purse key to match.
                PaymentToken paymentToken = session.getPaymentToken();
                session.getValviZoUserToken().getPurseBalances().selectNextPurseBalance(paymentToken, true);
            }

            // Iterate the paypoint purses to find the one that was selected.
            List<PayPointPurse> paypointPurses = getInstance().payPointPurses;
            // If no paypoint purse matches, or the matching one's partial pay code is anything but
            // "D", hasEnoughFunds keeps its initial true.
            PayPointPurse paypointPurse = null;
            // There is no break, so when several paypoint purses share the selected key, the last
            // one in the list is used.
            for (PayPointPurse ppp : paypointPurses) {
                if (ppp.getPurseKey() == session.getSelectedPurseKey()) {
                    paypointPurse = ppp;
                }
            }

            // Only debit purses enforce funds availability.
            if (paypointPurse != null && paypointPurse.getPartialPayCode() != null && paypointPurse.getPartialPayCode().equals("D")) {
                // debit purse, compare with paypoint purse partial payment code
                if (session.getValviZoUserToken() == null || session.getValviZoUserToken().getPurseBalances().getSelectedPurseBalance() == null) {
                    // A debit purse with no user token or no selected balance cannot be checked,
                    // so the result is false.
                    hasEnoughFunds = false;
                } else {

                    // check if current selected paymethod is not capable, e.g. its a captive terminal
                    if (!session.getValviZoUserToken().getPurseBalances().getSelectedPurseBalance().isPayMethodCapableOfBalanceReturn()) {
                        // A selected balance whose pay method cannot return a balance is accepted
                        // without comparing amounts.
                        hasEnoughFunds = true;
                    } else {
                        // Credit counts toward funds. For example, a balance of 1.00 plus 5.00
                        // credit against a total of 4.00 gives 6.00 ≥ 4.00, so the result is true.
                        hasEnoughFunds = session.getValviZoUserToken().getPurseBalances().getSelectedPurseBalance().getBalancePlusCredit().greaterThanOrEqualTo(totalPrice);
                    }

                }
            }

        } else if (getInstance().session.isCardReaderPurseSelected()) {

            // getReaderState throws IllegalArgumentException when no payment reader is registered.
            // A reader with no recorded state gets a fresh empty one, which reports no value and
            // so yields false.
            CardReaderState readerState = getInstance().cardReaderManager.getReaderState(CardUseType.Payment);
            hasEnoughFunds = readerState != null && readerState.isAnyValueReported();

        } else {
            // We donot have enough information to know if this print transaction
            // has enough funds.
            // higher logic will need to know to not cancel on No Funds unless
            // we are a User with insufficient funds.
            // Explicitly set this to true here.
            hasEnoughFunds = true;
        }

        // The final else sets true because the caller is expected to cancel for lack of funds only
        // on the definite false cases above.
        return hasEnoughFunds;
    }

    public StationLauncher getLauncher() {
        return launcher;
    }

    public void setLauncher(StationLauncher launcher) {
        this.launcher = launcher;
    }

    public boolean isWindowed() {
        return windowed;
    }

    public void setWindowed(boolean windowed) {
        this.windowed = windowed;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    /**
     * Each enable creates a fresh StationDemoState. Disabling leaves the previous demo state in
     * place, and getDemoState still returns it.
     */
    public void setDemoMode(boolean demoMode) {

        this.demoMode = demoMode;
        if (demoMode) {
            this.demoState = new StationDemoState();
        }
    }

    public Dimension getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(Dimension windowSize) {
        this.windowSize = windowSize;
    }

    public PayStation getPayStation() {
        return payStation;
    }

    /**
     * While an override is active, the incoming station's own mode is saved and replaced by
     * ReleaseMode before it is stored. updateReleaseModeOverride later restores the new station's
     * mode, not the old one's.
     */
    public void setPayStation(PayStation payStation) {

        if (isReleaseModeOverride()) {
            configuredPayStationMode = payStation.getPayStationMode();
            payStation.setPayStationMode(StationModeType.ReleaseMode);
        }

        this.payStation = payStation;
    }

    public PayStationBranding getBranding() {
        return branding;
    }

    public void setBranding(PayStationBranding branding) {
        this.branding = branding;
    }

    public ImageIcon getCachedImage(String name) {
        return cachedButtonImages.get(name);
    }

    public void setCachedImage(String name, ImageIcon image) {
        this.cachedButtonImages.put(name, image);
    }

    public void clearCachedImages() {
        this.cachedButtonImages.clear();
    }

    public List<NameSelection> getNameList() {
        return nameList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are visible here.
     */
    public void setNameList(List<NameSelection> nameList) {
        this.nameList = nameList;
    }

    public StationSession getSession() {
        return session;
    }

    public boolean userPursesAvailable() {
        return userPursesAvailable;
    }

    public void setUserPursesAvailable(boolean userPursesAvailable) {
        this.userPursesAvailable = userPursesAvailable;
    }

    public StationDemoState getDemoState() {
        return demoState;
    }

    public PayPoint getPayPoint() {
        return payPoint;
    }

    public void setPayPoint(PayPoint payPoint) {
        this.payPoint = payPoint;
    }

    public List<PayPointPurse> getPayPointPurses() {
        return payPointPurses;
    }

    public void setPayPointPurses(List<PayPointPurse> payPointPurses) {
        this.payPointPurses = payPointPurses;
    }

    public SystemPolicy getSystemPolicy() {
        return systemPolicy;
    }

    public void setSystemPolicy(SystemPolicy systemPolicy) {
        this.systemPolicy = systemPolicy;
    }

    public CardReaderManager getCardReaderManager() {
        return cardReaderManager;
    }

    /**
     * True when at least one entry is not empty according to StrUtil.isEmpty. A null array gives
     * false, and so does an array whose entries are all empty; {"", "X"} gives true.
     */
    public boolean hasCardReaderPaymentOverrides() {
        if (cardReaderPaymentOverrides == null) {
            return false;
        }

        for (String cardReaderPaymentOverride : cardReaderPaymentOverrides) {
            if (!StrUtil.isEmpty(cardReaderPaymentOverride)) {
                return true;
            }
        }

        return false;
    }

    public String[] getCardReaderPaymentOverrides() {
        return cardReaderPaymentOverrides;
    }

    public void setCardReaderPaymentOverrides(String[] cardReaderPaymentOverrides) {
        this.cardReaderPaymentOverrides = cardReaderPaymentOverrides;
    }

    public FundFormatter getFundFormatter() {
        return fundFormatter;
    }

    public void setFundFormatter(FundFormatter fundFormatter) {
        this.fundFormatter = fundFormatter;
    }

    /**
     * Returns null for a key that no addBranding call has registered.
     */
    public PayStationBranding getBranding(int key) {
        return brandingKeyToBrandingMap.get(key);
    }

    /**
     * A branding with the same key as an earlier one replaces it.
     */
    public void addBranding(PayStationBranding branding) {
        brandingKeyToBrandingMap.put(branding.getKey(), branding);
    }

    /**
     * The configured mode is saved only when no override is active, so extending a running
     * override keeps the original mode instead of saving ReleaseMode. The deadline is now plus
     * seconds times 1000 ms; for example, 30 puts it 30000 ms ahead. A pay station must already be
     * set.
     */
    public void setReleaseModeOverride(int seconds) {

        if (!isReleaseModeOverride()) {
            configuredPayStationMode = payStation.getPayStationMode();
        }

        releaseModeOverrideEnd = new Timestamp(System.currentTimeMillis() + (seconds * 1000));
        payStation.setPayStationMode(StationModeType.ReleaseMode);
    }

    /**
     * True strictly before the deadline; at or after it the override counts as ended.
     */
    public boolean isReleaseModeOverride() {
        return releaseModeOverrideEnd.after(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Must be called regularly after an override ends to put back the configured mode.
     * configuredPayStationMode is cleared once it has been put back.
     */
    public void updateReleaseModeOverride() {
        // Has no effect while the override is still running or when nothing is pending, so it can
        // be called repeatedly; clearing the saved mode makes the restore happen once.
        if (!isReleaseModeOverride() && configuredPayStationMode != null) {
            payStation.setPayStationMode(configuredPayStationMode);
            configuredPayStationMode = null;
        }
    }

    public List<PrintQueue> getAttachedPrintQueues() {
        return attachedPrintQueues;
    }

    /**
     * Copies the argument's elements into the final list, so the argument must not be null and
     * later changes to it are not reflected here.
     */
    public void setAttachedPrintQueues(List<PrintQueue> attachedPrintQueues) {
        this.attachedPrintQueues.clear();
        this.attachedPrintQueues.addAll(attachedPrintQueues);
    }

    public KeyboardWedgeHandler getKeyboardWedgeHandler() {
        return keyboardWedgeHandler;
    }

    /**
     * Counts a registered payment token even if it has no driver.
     */
    public boolean hasPaymentCardReader() {
        return cardReaderManager.getCardReaderToken(CardUseType.Payment) != null;
    }

    public boolean hasKeyboadReader() {
        // Checks the payment reader first, then the authentication reader. A registered token with
        // a null driver does not count as a keyboard reader.
        CardReaderToken reader = cardReaderManager.getCardReaderToken(CardUseType.Payment);

        // Only a driver whose underlying reader is a MagSwipeCardReader counts.
        if (reader != null && reader.getCardDriver() != null && reader.getCardDriver().getJavaCardReader() instanceof MagSwipeCardReader) {
            return true;
        }

        reader = cardReaderManager.getCardReaderToken(CardUseType.Authentication);

        if (reader != null && reader.getCardDriver() != null && reader.getCardDriver().getJavaCardReader() instanceof MagSwipeCardReader) {
            return true;
        }

        return false;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }


    public HelpContents getHelpContents() {
        return helpContents;
    }

    public void setHelpContents(HelpContents helpContents) {
        this.helpContents = helpContents;
    }
    
    /**
     * Requires both the pay station's AirPrint flag and an os.name system property containing "Mac
     * OS X". The property lookup throws if os.name is absent.
     */
    public boolean isAirPrintStation() {
        return payStation.isAirPrintStation() && System.getProperty("os.name").contains("Mac OS X");
    }
    
    public String getAirPrintJobUserName() {
        
        return SystemProperties.getInstance().getStationAirprintUsername();
    }
}
