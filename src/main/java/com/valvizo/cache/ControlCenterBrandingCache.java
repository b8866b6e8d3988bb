/*
 * Holds one control center branding value for the server, null until the setter is first called,
 * and returns it exactly as set.
 */
package com.valvizo.cache;

import com.valvizo.value.ControlCenterBranding;

public class ControlCenterBrandingCache {
	
	private ControlCenterBranding controlCenterBranding = null;
	
	protected ControlCenterBrandingCache() {
	}
	
	public synchronized ControlCenterBranding getControlCenterBranding() {
	    
	    return this.controlCenterBranding;
	}
	
	public void setControlCenterBranding(ControlCenterBranding controlCenterBranding) {
	    
	    this.controlCenterBranding = controlCenterBranding;
	}
}
