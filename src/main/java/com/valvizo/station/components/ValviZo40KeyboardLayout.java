/*
 * Builds the on-screen keyboard panel from nested Swing panels. An upper grid holds the number row
 * and the q row. A lower grid holds the a and z rows, and a 2 by 2 block of wide special keys sits
 * to its right. Every key is made by the inherited button factories, each with a label pair and an
 * action name. All placement goes through a single reused GridBagConstraints. The finished panel
 * is returned to the caller, which adds it wherever the keyboard is shown.
 */
package com.valvizo.station.components;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class ValviZo40KeyboardLayout extends StationKeyboardLayout
{
	/**
	 * These insets are applied on every side of every key, so neighbouring keys sit 5 + 5 = 10
	 * pixels apart both across and down.
	 */
	private static final int	gridSpacingTop		= 5;
	private static final int	gridSpacingLeft		= 5;
	private static final int	gridSpacingBottom	= 5;
	private static final int	gridSpacingRight	= 5;

	@Override
	public JPanel createKeyboardLayout(JStationScreenKeyboard screenKeyboard)
	{
		JPanel basePanel = new JPanel();
		JPanel topPanel = new JPanel();
		JPanel bottomPanel = new JPanel();
		JPanel bottomLeftPanel = new JPanel();
		JPanel bottomRightPanel = new JPanel();
		GridBagConstraints gbc;
		JStationButton button;

		// The keyboard is stored on the inherited field before any button is created.
		this.screenKeyboard = screenKeyboard;

		// The base panel stacks the two key blocks. The upper rows go in NORTH at their preferred
		// height, and the lower block goes in CENTER, which receives any extra space.
		basePanel.setLayout(new BorderLayout());
		// Every panel is non-opaque, so whatever lies behind the keyboard shows between the keys.
		basePanel.setOpaque(false);

		topPanel.setLayout(new GridBagLayout());
		topPanel.setOpaque(false);
		// One constraints object serves every key. GridBagLayout stores a clone of the constraints
		// when a component is added, so changing gridx or gridy afterwards does not move keys
		// already placed. The NORTHWEST anchor pins each key to the top-left of its cell when the
		// cell is larger than the key.
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(gridSpacingTop, gridSpacingLeft, gridSpacingBottom, gridSpacingRight);
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Each key gets its unshifted and shifted character as on a US keyboard, plus the action
		// name. Row 0 holds the 13 number-row keys at gridx 0 to 12.
		button = createKeyboardButton("`", "~", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("1", "!", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("2", "@", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("3", "#", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("4", "$", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("5", "%", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("6", "^", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("7", "&", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("8", "*", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("9", "(", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("0", ")", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("-", "_", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("=", "+", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		// Resetting gridx to 0 and advancing gridy starts row 1, which holds the 13 keys from q to
		// backslash.
		gbc.gridx = 0;
		gbc.gridy++;
		button = createKeyboardButton("q", "Q", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("w", "W", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("e", "E", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("r", "R", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("t", "T", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("y", "Y", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("u", "U", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("i", "I", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("o", "O", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("p", "P", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("[", "{", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("]", "}", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("\\", "|", "Keyboard_Keypress");
		topPanel.add(button, gbc);
		gbc.gridx++;

		// The a and z rows go in their own grid, so their columns are sized apart from the upper
		// rows. gridx and gridy restart at 0 for this new layout, while anchor and insets carry
		// over from the shared constraints.
		bottomLeftPanel.setOpaque(false);
		bottomLeftPanel.setLayout(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 0;
		button = createKeyboardButton("a", "A", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("s", "S", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("d", "D", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("f", "F", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("g", "G", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("h", "H", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("j", "J", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("k", "K", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("l", "L", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton(";", ":", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		// Row 1 of this panel holds the 10 keys from z to slash, beneath the 10 keys from a to
		// semicolon.
		gbc.gridx = 0;
		gbc.gridy++;
		button = createKeyboardButton("z", "Z", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("x", "X", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("c", "C", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("v", "V", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("b", "B", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("n", "N", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("m", "M", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton(",", "<", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton(".", ">", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;
		button = createKeyboardButton("/", "?", "Keyboard_Keypress");
		bottomLeftPanel.add(button, gbc);
		gbc.gridx++;

		// The four wide keys form a 2 by 2 grid, with delete and return on top and space and shift
		// below. They use createLargeKeyboardButton and their own action names in place of
		// Keyboard_Keypress.
		bottomRightPanel.setOpaque(false);
		bottomRightPanel.setLayout(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 0;
		button = createLargeKeyboardButton("delete", "delete", "Keyboard_Backspace");
		bottomRightPanel.add(button, gbc);
		gbc.gridx++;
		button = createLargeKeyboardButton("return", "return", "Keyboard_Return");
		bottomRightPanel.add(button, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		button = createLargeKeyboardButton("space", "space", "Keyboard_Space");
		bottomRightPanel.add(button, gbc);
		gbc.gridx++;
		// Shift is the only special key whose two labels differ.
		button = createLargeKeyboardButton("shift", "unshift", "Keyboard_Shift");
		bottomRightPanel.add(button, gbc);

		// The letter block fills the centre of the lower panel, and the special keys sit at its
		// east edge at their preferred width. Widening the keyboard therefore widens only the
		// centre region.
		bottomPanel.setOpaque(false);
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(bottomLeftPanel, BorderLayout.CENTER);
		bottomPanel.add(bottomRightPanel, BorderLayout.EAST);

		basePanel.add(topPanel, BorderLayout.NORTH);
		basePanel.add(bottomPanel, BorderLayout.CENTER);

		return basePanel;
	}
}
