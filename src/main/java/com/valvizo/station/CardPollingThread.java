/*
 * Background thread that, once per second while unpaused, polls the driver registered for the
 * chosen use type in the current ApplicationState's CardReaderManager. It compares what the driver
 * reports with that reader's CardReaderState and fires a UIController action on a changed monetary
 * value, new swipe data or a bad swipe. It starts paused with no use type, so setPollingType and
 * setPaused(false) must come before anything is polled; CardReaderManager.startPolling makes both
 * calls. abort sets the stop flag and interrupts the sleep to end the loop.
 */
package com.valvizo.station;

import com.valvizo.card.reader.CardDriver;
import com.valvizo.card.transerver.MagSwipeCardReader;
import com.valvizo.station.framework.UIController;
import com.valvizo.types.CardUseType;
import com.valvizo.util.StrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardPollingThread extends Thread {

    private static final Logger log = LoggerFactory.getLogger(CardPollingThread.class);
    
    /**
     * Milliseconds slept after every loop pass, including passes made while paused.
     */
    public static final int SLEEP_TIME = 1000;
    private boolean abortThread = false;
    /**
     * Starts paused so no polling happens before a use type is chosen.
     */
    private boolean paused = true;
    private CardUseType pollingType = null;

    /**
     * Action names passed to UIController.perform: this one for payment readers, the next for
     * authentication readers.
     */
    private static final String PAYMENT_VALUE_ACTION = "CardReaderUpdate";
    private static final String AUTHENTICATION_VALUE_ACTION = "CardReaderAuthenticationUpdate";

    public CardPollingThread() {
        super("Card Polling Thread");
    }

    public void run() {

        // The flag is cleared at the start of run, so an abort made before the thread starts does
        // not stop it.
        abortThread = false;

        while (!abortThread) {

            try {

                if (!paused) {
                    pollCardDrivers();
                }

                sleep(SLEEP_TIME);

            } catch (InterruptedException ex) {
                // An interrupt without the abort flag set is ignored, and polling continues on the
                // next pass.
                if (abortThread) {
                    break;
                }
            }
        }

    }

    private void pollCardDrivers() {

        try {
            
            CardReaderManager cardReaderManager = ApplicationState.getInstance().getCardReaderManager();

            // When pollingType is still null or no reader is registered for it, the else branch
            // logs on every poll, once per second.
            CardReaderToken readerToken = cardReaderManager.getCardReaderToken(pollingType);

            if (readerToken != null) {

                CardDriver cardDriver = readerToken.getCardDriver();

                if (cardDriver != null) {

                    MagSwipeCardReader magSwipeReader = getMagSwipeReader(readerToken);
                    
                    // A driver that is not ready is skipped for this pass without touching its
                    // state.
                    if (cardDriver.isReady()) {

                        // Creates an empty state on first use. startPolling clears all states, so
                        // the first poll after it treats any reported value as new.
                        CardReaderState readerState = cardReaderManager.getReaderState(readerToken);
                        boolean performNotification = false;
                        
                        boolean hasValueOrSwipeData = cardDriver.hasValue();

                        // If no value and previous read data, clear stale state.
                        if (!hasValueOrSwipeData && readerState.isMonetaryValueReported()) {

                            // The driver reports nothing while a monetary value is recorded, so
                            // the state is cleared and no notification is sent. Recorded swipe
                            // data is not a monetary value, so it stays recorded here.
                            readerState.reset();

                        } else if (hasValueOrSwipeData) {

                            double cardDriverValue = cardDriver.getValue();
                            
                            if (readerState.isMonetaryValueReported()) {
                                
                                // Exact double comparison. For example, a recorded 5.00 against a
                                // driver value of 4.50 records 4.50 and notifies, while an equal
                                // value sends nothing.
                                if (readerState.getReportedMonetaryValue() != cardDriverValue) {
                                    // Only mark as potential notification if monetary value changed.
                                    readerState.setReportedMonetaryValue(cardDriverValue);
                                    performNotification = true;
                                }

                            } else if (magSwipeReader != null) {

                                // The bad-swipe flag is cleared on each pass where a mag-swipe
                                // driver reports a value and no monetary value is recorded.
                                ApplicationState.getInstance().getSession().setBadSwipeDetected(false);
                                
                                String currentSwipeData = magSwipeReader.getSwipeData();
                                // Notifies only for non-empty swipe data that differs from what
                                // was last recorded, so holding the same swipe does not repeat the
                                // action. The state is not monetary here, so it holds null or a
                                // String.
                                if (!StrUtil.isEmpty(currentSwipeData) && !currentSwipeData.equals(readerState.getReportedSwipeData())) {

                                    if (readerToken.getUseType().equals(CardUseType.Payment)) {
                                        ApplicationState.getInstance().getSession().getPaymentToken();
                                    }

                                    performNotification = true;
                                    
                                    // Cache the swipe data that has been reported.
                                    readerState.setReportedSwipeData(magSwipeReader.getSwipeData());
                                }
                            } else if (cardDriverValue >= 0) {
                                // For other readers with no recorded value, any value of zero or
                                // more is recorded and notified; for example, a first read of 0.0
                                // notifies. Negative values are ignored.
                                performNotification = true;
                                
                                readerState.setReportedMonetaryValue(cardDriverValue);
                            }

                        // for now, only MagSwipeCardReader requires bad swipe state
                        } else if (magSwipeReader != null && magSwipeReader.isBadSwipe()) {

                            // This is a special case for MagSwipeCardReader. We
                            // always want to notify the UI of a bad swipe so we
                            // can display a bad swipe message popup.
                            ApplicationState.getInstance().getSession().setBadSwipeDetected(true);

                            // Reset MagSwipeCardReader bad swipe detection, so it can be detected again
                            magSwipeReader.setBadSwipe(false);

                            // The bad-swipe path is reached only when the driver reports no value.
                            // Clearing the reader's flag before notifying lets the next bad swipe
                            // be detected again.
                            performNotification = true;
                        }

                        if (performNotification) {

                            // Use types other than Authentication and Payment send no action even
                            // when a change was found.
                            if (readerToken.getUseType().equals(CardUseType.Authentication)) {
                                UIController.getInstance().perform(AUTHENTICATION_VALUE_ACTION);
                            } else if (readerToken.getUseType().equals(CardUseType.Payment)) {
                                UIController.getInstance().perform(PAYMENT_VALUE_ACTION);
                            }

                            performNotification = false;
                        }
                    }

                }

            } else {
                log.info("Attempting to poll for " + pollingType + " but found no registered Card Readers.");
            }
            
            // catch all possible exception, but log as warning
        } catch (Throwable t) {
            
            // Any error, including an Error, is logged and swallowed, so one failing poll does not
            // end the thread; the next pass runs after the usual sleep.
            log.warn("Unexpected error in card reader polling thread: " + t.getMessage(), t);
        }
    }

    /**
     * Returns null unless the token has a driver whose underlying reader is a MagSwipeCardReader.
     */
    private MagSwipeCardReader getMagSwipeReader(CardReaderToken readerToken) {
        
        CardDriver cardDriver = readerToken.getCardDriver();
        MagSwipeCardReader magSwipeReader = null;
        
        if (cardDriver != null) {

            if (cardDriver.getJavaCardReader() instanceof MagSwipeCardReader) {
                magSwipeReader = (MagSwipeCardReader)cardDriver.getJavaCardReader();
            }
        }
        
        return magSwipeReader;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setPollingType(CardUseType pollingType) {
        this.pollingType = pollingType;
    }

    /**
     * Only the first call interrupts. The interrupt wakes the sleep early, so run sees the flag
     * and exits without waiting out SLEEP_TIME.
     */
    public void abort() {
        if (!abortThread) {
            abortThread = true;
            interrupt();
        }
    }
}
