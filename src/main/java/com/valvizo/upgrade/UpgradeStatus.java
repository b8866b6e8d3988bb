/*
 * Holds the upgrade's progress and results: finished and failed flags with the causing exception,
 * a map from part type to UpgradePart, and findings such as renamed admin users, feature flags and
 * completion messages. UpgradeRunner writes the flags while locking this object, and createClone
 * gives readers a snapshot of the flags, exception and part map. getOrderedUpgradeParts presents
 * the parts in the fixed partOrder sequence, which lists all 22 part types once each.
 */
package com.valvizo.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds the status of the upgrade.
 */
public class UpgradeStatus implements Cloneable {
    private boolean finished = false;
    private boolean failed = false;
    private Exception exception = null;
    /**
     * Must be set through setUpgradePartTypeToPartMap before getOrderedUpgradeParts,
     * getUpgradePart or addUpgradePart, because they use it without a null check.
     */
    private Map<UpgradePartType, UpgradePart> upgradePartTypeToPartMap;

    private boolean hasBankCardData = false;
    private final Map<String, String> renamedAdminUsers = new HashMap<String, String>();
    private boolean bulletinBoards = false;
    private boolean selfServeDisabled = false;
    private boolean authConnectorUsed = false;
    private boolean paymentConnectorUsed = false;

    private List<String> completionMessages = new ArrayList<String>();

    /**
     * The order of each part.
     */
    private final static List<UpgradePartType> partOrder = new ArrayList<UpgradePartType>();
    static {
        // Initialize the part order list.
        partOrder.add(UpgradePartType.Classes);
        partOrder.add(UpgradePartType.QRules);
        partOrder.add(UpgradePartType.PriceSheetEntries);
        partOrder.add(UpgradePartType.PriceSheets);
        partOrder.add(UpgradePartType.Dns);
        partOrder.add(UpgradePartType.QuotaUsers);
        partOrder.add(UpgradePartType.AdminUsers);
        partOrder.add(UpgradePartType.PrintServers);
        partOrder.add(UpgradePartType.PrintQueues);
        partOrder.add(UpgradePartType.ScheduledAllowances);
        partOrder.add(UpgradePartType.ScheduledQuotas);
        partOrder.add(UpgradePartType.NDSAuth);
        partOrder.add(UpgradePartType.Blackboard);
        partOrder.add(UpgradePartType.CBord);
        partOrder.add(UpgradePartType.Nuvision);
        partOrder.add(UpgradePartType.ExternalAuth);
        partOrder.add(UpgradePartType.LDAPAuth);
        partOrder.add(UpgradePartType.NetLinks);
        partOrder.add(UpgradePartType.PayStations);

        // ClientSettings, SystemPolicy and DequeuedJobs are listed in a different order from the
        // one in which UpgradeRunner runs their sections.
        partOrder.add(UpgradePartType.ClientSettings);
        partOrder.add(UpgradePartType.SystemPolicy);
        partOrder.add(UpgradePartType.DequeuedJobs);
    }

    /**
     * Built on the first call to getOrderedUpgradeParts and reused afterwards, so later
     * addUpgradePart or setUpgradePartTypeToPartMap calls are not reflected in it.
     */
    private List<UpgradePart> orderParts = null;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Walks partOrder and looks each type up in the map, so a type missing from the map leaves a
     * null in its slot instead of being skipped; the cached list itself is returned, so a caller's
     * changes to it persist.
     */
    public List<UpgradePart> getOrderedUpgradeParts() {
        if (orderParts == null) {
            orderParts = new ArrayList<UpgradePart>();

            for (UpgradePartType upgradePartType : partOrder) {
                orderParts.add(upgradePartTypeToPartMap.get(upgradePartType));
            }
        }

        return orderParts;
    }

    public void setUpgradePartTypeToPartMap(Map<UpgradePartType, UpgradePart> upgradePartTypeToPartMap) {
        this.upgradePartTypeToPartMap = upgradePartTypeToPartMap;
    }

    public UpgradePart getUpgradePart(UpgradePartType upgradePartType) {
        return upgradePartTypeToPartMap.get(upgradePartType);
    }

    protected void addUpgradePart(UpgradePart upgradePart) {
        // Keyed by the part's own type, so adding a second part of the same type replaces the
        // first.
        upgradePartTypeToPartMap.put(upgradePart.getPartType(), upgradePart);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Copies only finished, failed, exception and the part map reference; the map is shared
        // with this object rather than copied, while admin renames, the feature flags, completion
        // messages and the ordered-part cache start empty or false in the clone.
        UpgradeStatus clone = new UpgradeStatus();

        clone.finished = finished;
        clone.failed = failed;
        clone.exception = exception;
        clone.upgradePartTypeToPartMap = upgradePartTypeToPartMap;

        return clone;
    }

    /**
     * Creates a clone of the upgrade status.
     */
    public UpgradeStatus createClone() {
        UpgradeStatus clone;

        // Any exception from clone() becomes a null result, so callers must handle null.
        try {
            clone = (UpgradeStatus) clone();
        } catch (Exception ex) {
            // If there's an error, return a null clone.
            clone = null;
        }

        return clone;
    }

    public boolean isBulletinBoards() {
        return bulletinBoards;
    }

    /**
     * Returns the live map, so a caller's changes affect this status.
     */
    public Map<String, String> getRenamedAdminUsers() {
        return renamedAdminUsers;
    }

    /**
     * A repeated old name replaces the new name recorded for it earlier.
     */
    public void addRenamedAdminUser(String oldName, String newName) {
        renamedAdminUsers.put(oldName, newName);
    }

    public void setBulletinBoards(boolean bulletinBoards) {
        this.bulletinBoards = bulletinBoards;
    }

    public boolean isSelfServeDisabled() {
        return selfServeDisabled;
    }

    public void setSelfServeDisabled(boolean selfServeDisabled) {
        this.selfServeDisabled = selfServeDisabled;
    }

    public boolean isHasBankCardData() {
        return hasBankCardData;
    }

    public void setHasBankCardData(boolean hasBankCardData) {
        this.hasBankCardData = hasBankCardData;
    }

    public boolean isAuthConnectorUsed() {
        return authConnectorUsed;
    }

    public void setAuthConnectorUsed(boolean authConnectorUsed) {
        this.authConnectorUsed = authConnectorUsed;
    }

    public boolean isPaymentConnectorUsed() {
        return paymentConnectorUsed;
    }

    public void setPaymentConnectorUsed(boolean paymentConnectorUsed) {
        this.paymentConnectorUsed = paymentConnectorUsed;
    }

    /**
     * Messages keep insertion order, and duplicates are kept.
     */
    public void addCompletionMessage(String message) {
        completionMessages.add(message);
    }

    public List<String> getCompletionMessages() {
        return completionMessages;
    }
}
