/*
 * Adds a description to an account and marks every new instance as a deposit station entity.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;

/**
 * A deposit station account.
 */
public class DepositStation extends Account {
    private static final long serialVersionUID = -3572760818140094513L;

    private String description;

    /**
     * Set in the constructor, so each new instance carries its entity type before any setter runs.
     */
    public DepositStation() { setEntityType(EntityType.DepositStationEntity); }

    public String getDescription() { return description; }
    public void setDescription(String description) {
        setModified(this.description, description);
        this.description = description;
    }
}
