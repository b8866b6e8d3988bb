/*
 * Paints its text twice, first in black shifted three pixels right and down, then in white at the
 * origin, which gives a fixed drop shadow that ignores the foreground colour. The preferred size
 * grows by the same offset so the shadow fits inside the bounds.
 */
package com.valvizo.station.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.io.Serializable;

public class JStationShadowLabel extends JStationLabel implements Serializable {

	private static final long serialVersionUID = 5887934894327202929L;

	private final static Color baseColor = Color.WHITE;
	private final static Color shadowColor = Color.BLACK;
	private final Point shadowOffset = new Point(3, 3);

	@Override
	protected void paintComponent(final Graphics g) {

		final Graphics2D graphics2D = ((Graphics2D) g);
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Filling with alpha 0 under SRC_OVER leaves the pixels unchanged; the old composite is
		// restored so the text after it is drawn fully.
		if (!isOpaque()) {
			final Composite previousComposite = graphics2D.getComposite();
			final AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0f);
			graphics2D.setComposite(ac);
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			graphics2D.setComposite(previousComposite);

		}

		// Shadow
		g.setColor(shadowColor);
		// The baseline sits at the font's max ascent, so the text's top starts at y 0, and the
		// shadow copy moves down by the offset.
		graphics2D.drawString(getText(), (int) shadowOffset.getX(),
				(int) (graphics2D.getFontMetrics().getMaxAscent() + shadowOffset.getY()));

		// Base
		g.setColor(baseColor);
		graphics2D.drawString(getText(), 0, graphics2D.getFontMetrics().getMaxAscent());
	}

	@Override
	public Dimension getPreferredSize() {
		final Dimension prevSize = super.getPreferredSize();
		// A 100 by 20 preferred size becomes 103 by 23.
		prevSize.setSize(prevSize.getWidth() + shadowOffset.getX(), prevSize.getHeight() + shadowOffset.getY());
		return prevSize;
	}

}
