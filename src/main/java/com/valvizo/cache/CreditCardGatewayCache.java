package com.valvizo.cache;

import com.valvizo.creditcard.gateway.ICreditCardPaymentGateway;
import com.valvizo.value.CreditCardGateway;

/**
 * This class keeps one ACTIVE credit card gateway with the ability to update it
 * and to access it.
 */
public class CreditCardGatewayCache {
	
	// ======
	// FIELDS
	// ======
	
	/**
	 * Stores an active CreditCardGateway object for referencing settings.
	 */
	private CreditCardGateway activeGateway = null;
	
	/**
	 * Stores an active credit card payment gateway object for
	 * payment processing.
	 */
	private ICreditCardPaymentGateway activePaymentGateway = null;
	
	// =======
	// METHODS
	// =======
	
	public synchronized void updateActiveCreditCardGatewayCache(CreditCardGateway gateway) {
		
		// An active, non-deleted gateway always replaces the current one, and the cached payment
		// gateway is dropped so that it is rebuilt for the new settings.
		if (gateway.isActive() && !gateway.isDeleted()) {
			this.activeGateway = gateway;
			this.activePaymentGateway = null;
		} else if (gateway.equals(this.activeGateway)) {
			this.activeGateway = null;
			this.activePaymentGateway = null;
		}
	}
	
	/**
	 * The caller must set this only after the matching gateway is set, because a later
	 * updateActiveCreditCardGatewayCache call clears it.
	 */
	public synchronized void updateActiveCreditCardPaymentGatewayCache(ICreditCardPaymentGateway paymentGateway) {
		
		this.activePaymentGateway = paymentGateway;
	}
	
	public synchronized CreditCardGateway getActiveGateway() {
		
		return this.activeGateway;
	}
	
	public synchronized ICreditCardPaymentGateway getActivePaymentGateway() {
		
		return this.activePaymentGateway;
	}
	
	public synchronized boolean hasActiveGateway() {
		
		return this.activeGateway != null;
	}
}
