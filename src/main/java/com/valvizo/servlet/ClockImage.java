package com.valvizo.servlet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Draws a small analog clock face. The result is kept in buffer, and the setters do not clear it,
 * so render() must be called again after a change to see it.
 */
public class ClockImage implements ImageRenderer {

	/**
	 * The width of the image.
	 */
	private int width = 16;
	/**
	 * The height of the image.
	 */
	private int height = 16;
	/**
	 * The color of the circle's border.
	 */
	private Color borderColor = Color.black;
	/**
	 * The color of the circle's face.
	 */
	private Color faceColor = Color.white;
	/**
	 * The color of the hour hand.
	 */
	private Color hourHandColor = new Color(0, 0, 0x33);
	/**
	 * The color of the minute hand.
	 */
	private Color minuteHandColor = new Color(0, 0, 0x66);
	/**
	 * The color of the image's background.
	 */
	private Color matteColor = Color.white;
	/**
	 * The time this image represents.
	 */
	private Calendar time = new GregorianCalendar();
	/**
	 * The buffered image.
	 */
	private BufferedImage buffer = null;

	/**
	 * Constructor.
	 */
	public ClockImage() {
	}

	/**
	 * Constructor.
	 */
	public ClockImage(int width, int height) {
		// No checks are made; a width or height of zero or less makes the BufferedImage
		// constructor in render throw IllegalArgumentException.
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns the width.
	 * @return the width value.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Sets the width.
	 * @param width the new width value.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Returns the height.
	 * @return the height value.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Sets the height.
	 * @param height the new height value.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Returns the borderColor.
	 * @return the borderColor value.
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * Sets the borderColor.
	 * @param borderColor the new borderColor value.
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * Returns the faceColor.
	 * @return the faceColor value.
	 */
	public Color getFaceColor() {
		return faceColor;
	}

	/**
	 * Sets the faceColor.
	 * @param faceColor the new faceColor value.
	 */
	public void setFaceColor(Color faceColor) {
		this.faceColor = faceColor;
	}

	/**
	 * Returns the hourHandColor.
	 * @return the hourHandColor value.
	 */
	public Color getHourHandColor() {
		return hourHandColor;
	}

	/**
	 * Sets the hourHandColor.
	 * @param hourHandColor the new hourHandColor value.
	 */
	public void setHourHandColor(Color hourHandColor) {
		this.hourHandColor = hourHandColor;
	}

	/**
	 * Returns the minuteHandColor.
	 * @return the minuteHandColor value.
	 */
	public Color getMinuteHandColor() {
		return minuteHandColor;
	}

	/**
	 * Sets the minuteHandColor.
	 * @param minuteHandColor the new minuteHandColor value.
	 */
	public void setMinuteHandColor(Color minuteHandColor) {
		this.minuteHandColor = minuteHandColor;
	}

	/**
	 * Returns the matte color.
	 * @return the matte color value.
	 */
	public Color getMatteColor() {
		return matteColor;
	}

	/**
	 * Sets the matte color.
	 * @param matteColor the new matte color value.
	 */
	public void setMatteColor(Color matteColor) {
		this.matteColor = matteColor;
	}

	/**
	 * Returns the clock time this image represents.
	 * @return the time value.
	 */
	public Calendar getTime() {
		return this.time;
	}

	/**
	 * Sets the clock time for this image.
	 * @param time the new time value.
	 */
	public void setTime(Calendar time) {
		this.time = time;
	}

	public synchronized void render() {
		buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2 = buffer.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(borderColor);
		g2.setPaint(new GradientPaint(0, 0, Color.lightGray, width, height, Color.black));
		// Subtracting 1 keeps the disc inside the pixel grid. At 16x16 it is a 15x15 ellipse
		// starting at (0,0).
		g2.fillArc(0, 0, width - 1, height - 1, 0, 360);
		g2.setPaint(null);


		final int borderWidth = 1;

		g2.setColor(faceColor);
		// The face is inset to leave a ring of the gradient showing. At 16x16 it is 13x13 at
		// (1,1).
		g2.fillArc(1, 1, width - 2 - borderWidth, height - 2 - borderWidth, 0, 360);

		float penWidth = 1.4F;
		// At the default 16x16: diameter 14, center (8,8), hour hand round(3.92) = 4, minute hand
		// round(6.3) = 6.
		int diameter = Math.min(width - 2, height - 2);
		Point center = new Point(diameter / 2 + 1, diameter / 2 + 1);
		int hourRadius = (int) Math.round(diameter * 0.28);
		int minuteRadius = (int) Math.round(diameter * 0.45);

		// Fold the 24 hour day onto the 12 hour clock face
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);

		// Hour 0 stays 0 and 12 stays 12; both draw straight up, since 12/12 of a turn is 360
		// degrees.
		if (hour > 12) {
			hour -= 12;
		}
		// The hour hand moves between marks as minutes pass. At 3:30 the value is 3.5, halfway
		// from 3 to 4.
		drawHand(g2, hourHandColor, penWidth, center,
				hourRadius, hour + (minute / 60f), 12);
		drawHand(g2, minuteHandColor, 1f, center,
				minuteRadius, minute, 60);

		g2.dispose();
	} /* end of render() */

	/**
	 * Renders a new hand.
	 * @param g
	 */
	private void drawHand(Graphics2D g, Color handColor, float penWidth,
			Point center, int handLength, float value, int range) {
		// Angle of the hand, with zero pointing straight up
		double radians = Math.PI * ((value * 360f / range) - 90f) / 180d;
		// Screen y grows downward, so larger angles turn clockwise. A value of 3 on range 12 gives
		// 0 degrees and points right; a value of 0 points up.
		Point end = new Point(center.x + (int) (handLength * Math.cos(radians)),
				center.y + (int) (handLength * Math.sin(radians)));

		g.setColor(handColor);
		g.setStroke(new BasicStroke(penWidth, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND, 1.2f));
		g.drawLine(center.x, center.y, end.x, end.y);
	} /* end of drawHand() */

	@Override
	public synchronized BufferedImage getRenderedImage() {
		// Renders lazily on first use. The shared lock with render keeps two callers from drawing
		// into the buffer at once.
		if (buffer == null) {
			render();
		}
		return buffer;
	} /* end of getRenderedImage() */

	@Override
	public String getCacheKey() {
		int hour = time.get(Calendar.HOUR_OF_DAY);

		if (hour > 12) {
			hour -= 12;
		}

		// The key is in minutes on the 12 hour face. 14:05 gives 125, while 12:30 gives 750 % 720
		// = 30, the same as 0:30, matching the identical drawings.
		int minute = hour * 60 + time.get(Calendar.MINUTE);
		return Long.toString(minute % 720) + "_" + width + "x" + height
				+ "_" + colorKey(borderColor) + "_" + colorKey(faceColor)
				+ "_" + colorKey(hourHandColor) + "_" + colorKey(minuteHandColor);
	} /* end of getCacheKey() */

	private static String colorKey(Color c) {
		// A null color adds an empty segment, so the key keeps its separator count.
		return c == null ? "" : Integer.toHexString(c.getRGB());
	}

} /* end of class ClockImage */
