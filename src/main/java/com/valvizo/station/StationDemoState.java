/*
 * Holds three separate counters that callers advance one step at a time to choose the next demo
 * view, branding key and mode. None is wrapped or bounded here, so callers must reduce each offset
 * to their own range. Only the branding offset can be set back.
 */
package com.valvizo.station;

/**
 * Stores offsets used to cycle through the demo display states.
 *
 */
public class StationDemoState {

    private int initialViewOffset = 0;

    private int brandingKeyOffset = 0;

    private int modeOffset = 0;

    public StationDemoState() {
    }

    public int getInitialViewOffset() {
        return initialViewOffset;
    }

    public void cycleInitialView() {
        initialViewOffset++;
    }

    public int getBrandingKeyOffset() {
        return brandingKeyOffset;
    }

    public void setBrandingKeyOffset(int brandingKeyOffset) {
        this.brandingKeyOffset = brandingKeyOffset;
    }

    public void cycleBrandingKey() {
        this.brandingKeyOffset++;
    }

    public int getModeOffset() {
        return modeOffset;
    }

    public void cycleMode() {
        this.modeOffset++;
    }

}
