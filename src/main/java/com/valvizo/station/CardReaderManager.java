package com.valvizo.station;

import com.valvizo.types.CardUseType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This class is intended to abstract away usage of CardReaders.
 *
 *
 * Each card reader is registered with a particular usage ( e.g.
 * Authentication, Payment, etc. ) - a one-to-one relationship.
 *
 * We also store CardDriver value read states with the registered token, so we
 * can determine if an update has been notified to the UI yet.
 *
 */
public class CardReaderManager {

    /**
     * Holds one token per use type. Registering a second token for the same type replaces the
     * first, and the old token's driver is no longer closed by releaseCardReaders.
     */
    private final Map<CardUseType, CardReaderToken> useTypeToTokenMap = new HashMap<CardUseType, CardReaderToken>();
    /**
     * State is created on demand for each token and dropped when polling starts.
     */
    private final Map<CardReaderToken, CardReaderState> tokenToStateMap = new HashMap<CardReaderToken, CardReaderState>();
    private CardPollingThread cardPollingThread = null;

    public void registerCardReader(CardReaderToken readerToken) {

        if (readerToken.getUseType() == null) {
            throw new IllegalArgumentException("Attempting to register a ReaderToken with no UseType!");
        }

        useTypeToTokenMap.put(readerToken.getUseType(), readerToken);
    }

    /**
     * Use ONLY for retrieving reader tokens for use without any state. To
     * access read state, use <code>getReaderState()</code>.
     */
    public CardReaderToken getCardReaderToken(CardUseType useType) {
        return useTypeToTokenMap.get(useType);
    }

    private List<CardReaderToken> getAllCardReaderTokens() {
        return Collections.unmodifiableList(new ArrayList<CardReaderToken>(useTypeToTokenMap.values()));
    }

    public synchronized void releaseCardReaders() {

        for (CardReaderToken readerToken : useTypeToTokenMap.values()) {

            if (readerToken.getCardDriver() != null) {
                readerToken.getCardDriver().close();
            }
        }

        // Reader states stay in place here. They are cleared the next time polling starts.
        useTypeToTokenMap.clear();
    }

    public synchronized void ejectAllCards() {

        for (CardReaderToken readerToken : useTypeToTokenMap.values()) {

            if (readerToken.getCardDriver() != null) {
                readerToken.getCardDriver().eject();
            }

            // This creates a state for a token that had none, so every registered reader ends up
            // holding an empty state.
            getReaderState(readerToken).reset();
        }
    }

    public synchronized CardReaderState getReaderState(CardUseType useType) {

        CardReaderToken readerToken = getCardReaderToken(useType);

        if (readerToken == null) {
            throw new IllegalArgumentException("Use type " + useType.getDesc() + " is not valid with this PayStation configuration.");
        }

        return getReaderState(readerToken);
    }

    public synchronized CardReaderState getReaderState(CardReaderToken readerToken) {

        CardReaderState readerState = tokenToStateMap.get(readerToken);

        if (readerState == null) {
            readerState = new CardReaderState();
            setReaderState(readerToken, readerState);
        }

        return readerState;
    }

    private synchronized void setReaderState(CardReaderToken readerToken, CardReaderState readerState) {
        tokenToStateMap.put(readerToken, readerState);
    }

    /**
     * Starts polling the card reader registered for the given use type.
     */
    public void startPolling(CardUseType useType) {

        // A single thread is reused for each use type. Starting again only changes the type being
        // polled and unpauses it.
        if (cardPollingThread == null) {
            cardPollingThread = new CardPollingThread();
            cardPollingThread.start();
        }

        // Reset the state of all registered readers, there may be new value.
        tokenToStateMap.clear();
        
        cardPollingThread.setPollingType(useType);
        cardPollingThread.setPaused(false);
    }

    /**
     * True if the polling thread exists and is not paused.
     */
    public boolean isPolling() {
        return cardPollingThread != null && !cardPollingThread.isPaused();
    }

    public void pausePolling() {

        if (cardPollingThread != null) {
            cardPollingThread.setPaused(true);
        }
    }

    public void resumePolling() {

        if (cardPollingThread == null) {
            // Throws if polling was never started or has been stopped, since stopPolling drops the
            // thread.
            throw new IllegalStateException("Card reader polling is not started - cannot resume.");
        }

        cardPollingThread.setPaused(false);
    }

    public void stopPolling() {

        if (cardPollingThread != null) {

            cardPollingThread.abort();
            // The thread is dropped, so the next startPolling creates and starts a new one.
            cardPollingThread = null;
        }
    }
}
