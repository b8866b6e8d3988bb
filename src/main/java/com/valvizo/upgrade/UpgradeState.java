package com.valvizo.upgrade;

import java.util.HashMap;
import java.util.Map;

/**
 * The class represents a state in the upgrade process.
 */
public class UpgradeState {
    /**
     * Order keys are given out by declaration order of the constants below, from 0 (Initial) to 7
     * (Final).
     */
    private final static Map<Integer, UpgradeState> stateMap = new HashMap<Integer, UpgradeState>();
    private final static int FIRST_ORDER_KEY = 0;
    private static int nextOrderKey = FIRST_ORDER_KEY;

    /*********** SECTION: Instance contents *****/
    public final static UpgradeState Initial = new UpgradeState(nextOrderKey++, "Initial");
    public final static UpgradeState UpgradeInstructions = new UpgradeState(nextOrderKey++, "Upgrade Instructions");
    public final static UpgradeState ConfigureGS3Database = new UpgradeState(nextOrderKey++, "Configure GS3 Database");
    public final static UpgradeState UpgradeConfiguration = new UpgradeState(nextOrderKey++, "Upgrade Configuration");
    public final static UpgradeState UpgradeChanges = new UpgradeState(nextOrderKey++, "Upgrade Changes");
    public final static UpgradeState UpgradeStart = new UpgradeState(nextOrderKey++, "Upgrade Start");
    public final static UpgradeState UpgradeStatus = new UpgradeState(nextOrderKey++, "Upgrade Status");
    public final static UpgradeState Final = new UpgradeState(nextOrderKey++, "Final");
    /*********** SECTION: END instance contents *****/

    private int orderKey;
    private String name;

    /**
     * Constructor.
     *
     * @param orderKey The orderKey.
     * @param name The name.
     */
    public UpgradeState(int orderKey, String name) {
        // Any new state registers itself in stateMap, replacing whatever held the same order key.
        this.orderKey = orderKey;
        this.name = name;

        stateMap.put(orderKey, this);
    }

    /**
     * Returns the name.
     * @return The name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the order key.
     * @return The order key.
     */
    public int getOrderKey() {
        return this.orderKey;
    }

    /**
     * Returns the initial upgrade state.
     *
     * @return The initial state.
     */
    public static UpgradeState getInitial() {
        return Initial;
    }

    /**
     * Returns the final upgrade state.
     *
     * @return The final state.
     */
    public static UpgradeState getFinal() {
        return Final;
    }

    /**
     * Return the next state for the specified state.
     *
     * @param currentUpgradeState The current state.
     *
     * @return The next state.
     */
    public static UpgradeState getNext(UpgradeState currentUpgradeState) {
        UpgradeState returnState;

        if (currentUpgradeState == null) {
            // It's no state, return the first state.
            returnState = Initial;
        } else {
            // Once at or past the highest key handed out, the walk stays on Final instead of going
            // off the end.
            if (currentUpgradeState.orderKey >= (nextOrderKey - 1)) {
                // It's the last state.  Return it.
                returnState = Final;
            } else {
                // It's not the last state.  Get the next state.

                returnState = stateMap.get(currentUpgradeState.orderKey + 1);
            }
        }

        return returnState;
    }

    /**
     * Return the previous state for the specified state.
     *
     * @param currentUpgradeState The current state.
     *
     * @return The previous state.
     */
    public static UpgradeState getPrev(UpgradeState currentUpgradeState) {
        UpgradeState returnState;

        if (currentUpgradeState == null) {
            // It's no state, return the first state.
            returnState = Initial;
        } else {
            // At or below key 0 the walk stays on Initial.
            if (currentUpgradeState.orderKey <= FIRST_ORDER_KEY) {
                // It's the first state.  Return it.
                returnState = Initial;
            } else {
                // It's not the first state.  Get the previous state.
                returnState = stateMap.get(currentUpgradeState.orderKey - 1);
            }
        }

        return returnState;
    }

    /**
     * Finds the state with the specified order key.
     *
     * @param orderKey The order key of the state to find.
     *
     * @return The state.  If not found, returns the first state.
     */
    public static UpgradeState find(int orderKey) {
        // An unknown key, e.g. 99, falls back to Initial rather than returning null.
        UpgradeState upgradeState = stateMap.get(orderKey);

        if (upgradeState == null) {
            upgradeState = Initial;
        }

        return upgradeState;
    }

    /**
     * Returns the hash code for the state.
     *
     * @return The hash.
     */
    public int hashCode() {
        // The order key is the hash, so equals treats any two states with the same key as equal
        // regardless of name.
        return orderKey;
    }

    public boolean equals(Object that) {
        boolean returnVal;

        if (that == this) {
            returnVal = true;
        } else {
            if (that instanceof UpgradeState) {
                returnVal = that.hashCode() == this.hashCode();
            } else {
                returnVal = false;
            }
        }

        return returnVal;
    }
}
