/*
 * Base class for keyboard layouts: a subclass builds the panel in createKeyboardLayout and makes
 * its keys with the two helper methods. Each helper gets a button from ComponentFactory, adds
 * screenKeyboard as its action listener, sets the action command and records the button. The
 * keyboard reads that list after the build. screenKeyboard must be set before the helpers are
 * called, or the buttons are not wired to the keyboard.
 */
package com.valvizo.station.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public abstract class StationKeyboardLayout {

	private final ComponentFactory componentFactory = new ComponentFactory();

	/**
	 * Nothing here assigns this field; subclasses set it, usually from the createKeyboardLayout
	 * argument.
	 */
	protected JStationScreenKeyboard screenKeyboard;

	private final List<JStationKeyboardButton> keyboardButtons = new ArrayList<JStationKeyboardButton>();

	public List<JStationKeyboardButton> getKeyboardKeys() {
		// Returns the live list, so the keyboard sees every button recorded here.
		return keyboardButtons;
	}

	public abstract JPanel createKeyboardLayout(JStationScreenKeyboard screenKeyboard);

	protected JStationButton createKeyboardButton(final String key, final String shiftKey, final String actionCommand) {
		final JStationKeyboardButton keyboardButton = componentFactory.createKeyboardButton(key, shiftKey);

		keyboardButton.addActionListener(screenKeyboard);
		// The action command decides how JStationScreenKeyboard treats a press of this button.
		keyboardButton.setActionCommand(actionCommand);
		keyboardButtons.add(keyboardButton);
		return keyboardButton;
	}

	protected JStationButton createLargeKeyboardButton(final String key, final String shiftKey,
			final String actionCommand) {
		final JStationKeyboardButton keyboardButton = componentFactory.createLargeKeyboardButton(key, shiftKey);
		keyboardButton.addActionListener(screenKeyboard);
		keyboardButton.setActionCommand(actionCommand);
		keyboardButtons.add(keyboardButton);
		return keyboardButton;
	}

}
