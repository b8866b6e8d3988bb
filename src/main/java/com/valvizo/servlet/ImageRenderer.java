/*
 * Contract for drawing an image and naming its cache entry, as GenericImageServlet uses it.
 */
package com.valvizo.servlet;

import java.awt.image.BufferedImage;

public interface ImageRenderer {
	public String getCacheKey();
	public BufferedImage getRenderedImage();
}
