/*
 * Holds the primary, secondary and total limits plus a server message, all starting at zero or
 * empty.
 */
package com.valvizo.connector.transerver.blackboard;

import com.valvizo.extended.Price;

public class BlackboardLimits {
	public Price primaryLimit = Price.Zero;
	public Price secondaryLimit = Price.Zero;
	public Price totalLimit = Price.Zero;
	public String message = "";
}
