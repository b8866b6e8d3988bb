package com.valvizo.station.components;

import java.io.Serializable;

/**
 * This toggle button displays two possible values and is used with a 
 * JStationKeyboardPanel to enter characters for the text fields on the
 * view.
 */
public class JStationKeyboardButton extends JStationButton implements Serializable {
	private static final long serialVersionUID = -1403398198039023885L;
	
	/**
	 * The base value this button returns when no modifier key is pressed.
	 */
	private final String normalKey;
	
	/**
	 * The extended value this button returns when a modified key is pressed.
	 */
	private final String shiftKey;
	
	/**
	 * true if the key has been shifted;
	 * false if it is the non-shifted value.
	 */
	private boolean shift;
	
	/**
	 * The accessible name always stays the unshifted key, even while the shifted value is
	 * displayed.
	 */
	public JStationKeyboardButton(String normalKey, String shiftKey) {
		super();
		this.normalKey = normalKey;
		this.shiftKey = shiftKey;
		getAccessibleContext().setAccessibleName(normalKey);
	}
	
	public String getKey() {
		if (shift)
			return shiftKey;
		return normalKey;
	}
	
	/**
	 * getKey reads the same flag, so the label and the returned value always change together.
	 */
	public void setShift(boolean shift) {
		this.shift = shift;
		if (shift)
			setDisplayName(shiftKey);
		else
			setDisplayName(normalKey);
	}
}
