package com.valvizo.connector.transerver.cbord.csxml;

import com.valvizo.extended.Price;
import com.valvizo.types.ExternalSystemStatusType;

/**
 * Used to carrying back in a state object the primary, secondary and total limit information.
 */
public class CSXMLLimits
{
    /**
     * The portion of username's balance to be applied to the primary limit
     */
    public Price primaryLimit = Price.Zero;

    /**
     * The portion of username's balance to be applied to the secondary
     * limit once the primary limit has been exausted
     */
    public Price secondaryLimit = Price.Zero;

    /**
     * The total available amount once secondary and total limit values have
     * been taken into account.
     */
    public Price totalLimit = Price.Zero;

    /**
     * Friendly message suitable for display
     */
    public String message = "";

    /**
     * Indicates if the account was found or not.
     */
    public boolean accountFound = false;

    /**
     * A code used to pass along system states
     */
    public ExternalSystemStatusType systemStatus = ExternalSystemStatusType.None;
}
