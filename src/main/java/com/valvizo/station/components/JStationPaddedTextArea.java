/*
 * A padded text area that turns its padding into an empty border. It also adds that padding to any
 * preferred size it is given, so callers pass the content size only.
 */
package com.valvizo.station.components;

import java.awt.Dimension;
import java.io.Serializable;

import javax.swing.border.EmptyBorder;

public class JStationPaddedTextArea extends JStationTextArea implements Serializable, IPaddedComponent {
	private static final long serialVersionUID = -4736146019565928756L;
	private Dimension padding;
	
	public JStationPaddedTextArea() {
		this(DEFAULT_PADDING);
	}

	public JStationPaddedTextArea(Dimension padding) {
		super();
		setPadding(padding);
	}
	
	/**
	 * Padding width sets the left and right insets and padding height sets the top and bottom
	 * insets.
	 */
	public void setPadding(Dimension padding) {
    	this.padding = padding;
		setBorder(new EmptyBorder((int)padding.getHeight(), (int)padding.getWidth(), (int)padding.getHeight(), (int)padding.getWidth()));
    }

    /**
     * Padding counts on both sides of each axis. With 5x3 padding, a requested 100x20 becomes
     * 110x26.
     */
    @Override
    public void setPreferredSize(Dimension size) {
        Dimension d = new Dimension(size);
        d.width += padding.width * 2;
        d.height += padding.height * 2;
        super.setPreferredSize(d);
    }

}
