/*
 * A label that fills its own bounds with its background colour at an adjustable alpha before
 * JLabel paints the text and icon over it. It does not depend on Swing's opaque flag. Transparency
 * defaults to fully opaque.
 */
package com.valvizo.station.components;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;

import javax.swing.JLabel;

public class JStationLabel extends JLabel implements Serializable {
	private static final long serialVersionUID = -7300567873230332985L;
	private float transparency = 1f;
	
	public JStationLabel() {
		super();
	}

	public float getTransparency() {
		return transparency;
	}

	/**
	 * Takes a percentage and stores it as a fraction: 40 becomes 0.4. Values outside 0 to 100 give
	 * an alpha that AlphaComposite rejects when the label paints.
	 */
	public void setTransparency(int transparency) {
		this.transparency = (float)transparency / 100;
	}

	public void setOpacity(float transparency) {
		this.transparency = transparency;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D graphics2D = (Graphics2D)g;
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON); //the image will consume the screen color with AntiAliasing enabled
		Composite previousComposite = graphics2D.getComposite();
		AlphaComposite ac = 
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency);
		graphics2D.setComposite(ac);
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		// The composite is restored before super paints, so only the background fill is
		// translucent and the text and icon draw at the earlier composite.
		graphics2D.setComposite(previousComposite);
		super.paintComponent(g);
	}
}
