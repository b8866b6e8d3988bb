package com.valvizo.ui.imaging;

/**
 * Drop shadow filter: draws the image over a blurred, offset copy of its alpha channel. A
 * positive yOffset moves the shadow up.
 */
public class ShadowFilter extends com.jhlabs.image.ShadowFilter {

    /**
     * Adds no behaviour. The arguments reach the parent unchanged.
     */
    public ShadowFilter(float radius, float xOffset, float yOffset, float opacity) {
        super(radius, xOffset, yOffset, opacity);
    }
}
