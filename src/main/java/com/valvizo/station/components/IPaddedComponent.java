package com.valvizo.station.components;

import java.awt.Dimension;

/**
 * The padded component holds padding within a Dimension.
 */
public interface IPaddedComponent
{
	/**
	 * 5 pixels on each axis; this shared Dimension is mutable, so changing its fields affects
	 * every user of the default.
	 */
	public final static Dimension DEFAULT_PADDING = new Dimension(5, 5);

}
