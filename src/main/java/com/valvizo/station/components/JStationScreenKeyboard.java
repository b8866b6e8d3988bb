/*
 * Builds an on-screen keyboard panel from a layout class created by reflection, then sits between
 * the layout's buttons and an outside listener. The layout gets this keyboard while it builds its
 * panel, so each button sends its action command here. Key, backspace, return and space presses
 * are passed on to the listener given at construction. Shift is handled here alone by flipping a
 * flag and pushing it to every button the layout recorded.
 */
package com.valvizo.station.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.List;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JStationScreenKeyboard extends JPanel implements Serializable, ActionListener {

	private static final long serialVersionUID = -7204569413889042645L;

	private static final Logger log = LoggerFactory.getLogger(JStationScreenKeyboard.class);

	public static final String KEYPRESS_ACTION = "Keyboard_Keypress";
	public static final String BACKSPACE_ACTION = "Keyboard_Backspace";
	public static final String RETURN_ACTION = "Keyboard_Return";
	public static final String SPACE_ACTION = "Keyboard_Space";
	public static final String SHIFT_ACTION = "Keyboard_Shift";

	private final ActionListener keyboardListener;

	private boolean shiftLock = false;
	private List<JStationKeyboardButton> keyboardButtons = null;

	public JStationScreenKeyboard(final ActionListener keyboardListener, final Class<?> keyboardLayoutClass) {
		super();

		try {
			// newInstance needs an accessible no-argument constructor; a class that is not a
			// StationKeyboardLayout fails the cast, and the catch below handles it.
			final StationKeyboardLayout keyboardLayout = (StationKeyboardLayout) keyboardLayoutClass.newInstance();
			// Passing this lets the layout register this keyboard as the action listener of each
			// button it makes.
			final JPanel keyboard = keyboardLayout.createKeyboardLayout(this);

			setOpaque(false);
			add(keyboard);

			// Read only after createKeyboardLayout, because the layout fills this list while
			// building its panel.
			keyboardButtons = keyboardLayout.getKeyboardKeys();

			refreshKeyboardKeys();
		} catch (final Exception ex) {
			log.error("Unable to build keyboard: " + ex.getMessage(), ex);
		}

		// Assigned outside the try so the final field gets its value even when building the
		// keyboard fails.
		this.keyboardListener = keyboardListener;
	}

	private void toggleShift() {
		shiftLock = !shiftLock;

		refreshKeyboardKeys();
	}

	private void refreshKeyboardKeys() {
		// Every recorded button gets the same shift state, so all keys switch together after each
		// shift press.
		for (final JStationKeyboardButton keyboardButton : keyboardButtons) {
			keyboardButton.setShift(shiftLock);
		}
	}

	/**
	 * Only the first button with RETURN_ACTION as its command is changed; the loop stops there.
	 */
	public void returnEnabled(final boolean enabled) {
		for (final JStationKeyboardButton keyboardButton : keyboardButtons) {
			if (keyboardButton.getActionCommand().equals(RETURN_ACTION)) {
				keyboardButton.setEnabled(enabled);
				break;
			}
		}
	}

	/**
	 * Commands other than the five constants are dropped, and shift presses never reach the outer
	 * listener.
	 */
	public void actionPerformed(final ActionEvent e) {
		if (e.getActionCommand().equals(KEYPRESS_ACTION) || e.getActionCommand().equals(BACKSPACE_ACTION)
				|| e.getActionCommand().equals(RETURN_ACTION) || e.getActionCommand().equals(SPACE_ACTION)) {
			keyboardListener.actionPerformed(e);
		} else if (e.getActionCommand().equals(SHIFT_ACTION)) {
			toggleShift();
		}

	}

}
