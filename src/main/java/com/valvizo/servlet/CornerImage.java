package com.valvizo.servlet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Renders the four quarter-circle corners of one size and colour. getRenderedImage returns null,
 * so callers must use the four corner getters.
 */
public class CornerImage implements ImageRenderer {
	/** The width of the image. */
	private int width = 17;
	/** The height of the image. */
	private int height = 17;
	/** The color of the corner. */
	private Color cornerColor = new Color(68, 128, 221);
	/** The color around the corner */
	private Color matteColor = Color.white;
	/** The top left buffered image. */
	private BufferedImage topLeftImage = null;
	/** The top right buffered image. */
	private BufferedImage topRightImage = null;
	/** The bottom left buffered image. */
	private BufferedImage bottomLeftImage = null;
	/** The bottom right buffered image. */
	private BufferedImage bottomRightImage = null;

	/**
	 * Default constructor.
	 */
	public CornerImage() {
	}

	/**
	 * Constructor to initialize all values.
	 *
	 * @param width  Image width
	 * @param height Image height
	 * @param cornerColor  the color of the corner
	 */
	public CornerImage(int width, int height, Color cornerColor) {
		this.width = width;
		this.height = height;
		this.cornerColor = cornerColor;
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
	 * Returns the color of the corner.
	 * @return the corner color value
	 */
	public Color getCornerColor() {
		return cornerColor;
	}

	/**
	 * Sets the color of the corner.
	 * @param cornerColor the new corner color value
	 */
	public void setCornerColor(Color cornerColor) {
		this.cornerColor = cornerColor;
	}

	/**
	 * Returns The matte color.
	 * @return the matte color value
	 */
	public Color getMatteColor() {
		return matteColor;
	}

	/**
	 * Sets the matte color.
	 * @param matteColor the new matte color value
	 */
	public void setMatteColor(Color matteColor) {
		this.matteColor = matteColor;
	}

	/**
	 * All four corners are drawn together, so the first call to any corner getter fills all four
	 * fields.
	 */
	public void render() {
		topLeftImage = createCorner(0, 0);
		topRightImage = createCorner(0, 1);
		bottomLeftImage = createCorner(1, 0);
		bottomRightImage = createCorner(1, 1);
	}

	/**
	 * The oval is twice the image size. Row 1 shifts it up by the height and column 1 shifts it
	 * left by the width, which puts its centre on the image corner opposite the one shown. For row
	 * 0, column 0 the centre lands at (width, height), leaving the top-left quarter visible.
	 */
	private BufferedImage createCorner(int row, int col) {
		BufferedImage buffer = new BufferedImage(this.width, this.height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = buffer.createGraphics();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(this.matteColor);
		g2.fillRect(0, 0, this.width, this.height);
		g2.setColor(cornerColor);
		// Corners of 8 pixels or less use the exact oval. Larger ones start one pixel outward and
		// grow by one: for 17x17 top-left the oval spans -1 to 34 instead of 0 to 34.
		if ((this.width <= 8) && (this.height <= 8)) {
			g2.fillArc((col * -this.width),
					(row * -this.height),
					(this.width * 2), (this.height * 2), 0, 360);
		}
		else {
			g2.fillArc((col * -this.width) - 1,
					(row * -this.height) - 1,
					(this.width * 2) + 1, (this.height * 2) + 1, 0, 360);
		}
		g2.dispose();
		return buffer;
	}

	/**
	 * Always null for this renderer; see the corner getters.
	 */
	@Override
	public BufferedImage getRenderedImage() {
		return null;
	}

	/**
	 * Each getter checks only its own field, but render fills all four.
	 */
	public synchronized BufferedImage getTopLeftImage() {
		if (topLeftImage == null) {
			render();
		}
		return topLeftImage;
	}

	public synchronized BufferedImage getTopRightImage() {
		if (topRightImage == null) {
			render();
		}
		return topRightImage;
	}

	public synchronized BufferedImage getBottomLeftImage() {
		if (bottomLeftImage == null) {
			render();
		}
		return bottomLeftImage;
	}

	public synchronized BufferedImage getBottomRightImage() {
		if (bottomRightImage == null) {
			render();
		}
		return bottomRightImage;
	}

	@Override
	public String getCacheKey() {
		// The key holds no corner, so one CornerImage answers for all four corners. Which corner
		// is sent is decided later, from the request.
		return Integer.toString(this.width) + 'x'
				+ Integer.toString(this.height) + " #"
				+ Integer.toHexString(cornerColor.getRGB()).toUpperCase() + " on #"
				+ Integer.toHexString(matteColor.getRGB()).toUpperCase();
	}
}
