package com.valvizo.servlet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * ImageRenderer implementation for circles.
 */
public class CircleImage implements ImageRenderer {
	/** The width of the image. */
	private int width = 10;
	/** The height of the image. */
	private int height = 10;
	/** The color of the circle. */
	private Color color = new Color(68, 128, 221);
	/** The color above the circle */
	private Color upperMatteColor = Color.white;
	/** The color below the circle */
	private Color lowerMatteColor = Color.white;
	/** The buffered image. */
	private BufferedImage buffer = null;

	/**
	 * Default constructor.
	 */
	public CircleImage() {
	}

	/**
	 * Constructor to initialize all values.
	 *
	 * @param width  Image width
	 * @param height Image height
	 * @param cornerColor  the color of the circle
	 */
	public CircleImage(int width, int height, Color cornerColor) {
		this.width = width;
		this.height = height;
		this.color = cornerColor;
	}

	/**
	 * Returns the width of the image in pixels.
	 * @return the width value
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * Sets the width of the image in pixels.
	 * @param width the new width value
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Returns the height of the image in pixels.
	 * @return the height value
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * Sets the height of the image in pixels
	 * @param height the new height value
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Returns the color of the circle.
	 * @return the circle color value
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Sets the color of the circle.
	 * @param color the new circle color value
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Returns the upper matte color.
	 * @return the upper matte color value
	 */
	public Color getUpperMatteColor() {
		return upperMatteColor;
	}

	/**
	 * Sets the upper matte color.
	 * @param upperMatteColor the new upper matte color value
	 */
	public void setUpperMatteColor(Color upperMatteColor) {
		this.upperMatteColor = upperMatteColor;
	}

	/**
	 * Returns The lower matte color.
	 * @return the lower matte color value
	 */
	public Color getLowerMatteColor() {
		return lowerMatteColor;
	}

	/**
	 * Sets the lower matte color.
	 * @param lowerMatteColor the new lower matte color value
	 */
	public void setLowerMatteColor(Color lowerMatteColor) {
		this.lowerMatteColor = lowerMatteColor;
	}

	/**
	 * Fills the top half with the upper matte, then the bottom half with the lower matte, then
	 * paints the circle over both. Setters called after the first render do not clear the buffer,
	 * so getRenderedImage keeps returning the earlier drawing.
	 */
	public synchronized void render() {
		buffer = new BufferedImage(this.width, this.height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = buffer.createGraphics();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(upperMatteColor);
		// Integer halving: a height of 11 gives the upper matte rows 0 to 4 and the lower matte
		// rows 5 onward. The lower fill asks for the full height, and the image bounds clip the
		// excess.
		g2.fillRect(0, 0, this.width, this.height / 2);

		g2.setColor(lowerMatteColor);
		g2.fillRect(0, this.height / 2, this.width, this.height);

		g2.setColor(color);

		// Subtracting one keeps the right and bottom edge of the oval inside the image; a 10x10
		// image gets an oval spanning 0 to 9.
		g2.fillArc(0, 0, this.width - 1, this.height - 1, 0, 360);

		g2.dispose();
	}

	@Override
	public synchronized BufferedImage getRenderedImage() {
		// Draws on the first request only; later calls return the same buffer.
		if (buffer == null) {
			render();
		}
		return buffer;
	}

	@Override
	public String getCacheKey() {
		// The defaults give "10x10 #FF4480DD on #FFFFFFFF/FFFFFFFF". getRGB includes alpha, so
		// colours differing only in alpha get different keys.
		return Integer.toString(this.width) + 'x'
				+ Integer.toString(this.height) + " #" +
				Integer.toHexString(color.getRGB()).toUpperCase() + " on #" +
				Integer.toHexString(upperMatteColor.getRGB()).toUpperCase() + '/' +
				Integer.toHexString(lowerMatteColor.getRGB()).toUpperCase();
	}
}
