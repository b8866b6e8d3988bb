/*
 * Toggle button drawn only from its icons and text: the constructor removes the margin, border,
 * focus mark and content fill. One image serves as both the pressed and the selected icon. The
 * button's size is pinned to the icon size. The text colour switches between two set colours by
 * selection state and is reapplied after mouse events, setSelected and item state changes, so it
 * follows whichever path changed the state.
 */
package com.valvizo.station.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class JStationToggleButton extends JToggleButton implements Serializable {

	private static final long serialVersionUID = -8105037330552109081L;

	private Color textColor = null;
	private Color selectedTextColor = null;

	public JStationToggleButton() {
		super();

		setMargin(new Insets(0, 0, 0, 0));
		setBorder(BorderFactory.createEmptyBorder());
		setOpaque(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setContentAreaFilled(false);
		setVerticalAlignment(SwingConstants.TOP);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.CENTER);

	}

	/**
	 * Leaves the disabled icon as it was.
	 */
	public void setIcons(final ImageIcon imgUp, final ImageIcon imgDown) {
		setIcons(imgUp, imgDown, null);
	}

	public void setIcons(final ImageIcon imgUp, final ImageIcon imgDown, final ImageIcon imgDisabled) {
		setIcon(imgUp);
		setPressedIcon(imgDown);
		setSelectedIcon(imgDown);

		if (imgDisabled != null) {
			setDisabledIcon(imgDisabled);
		}

		// Width comes from the up icon and height from the down icon, so both must be non-null;
		// pinning preferred, minimum and maximum sizes keeps layouts from resizing the button.
		final Dimension d = new Dimension(imgUp.getIconWidth(), imgDown.getIconHeight());
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
	}

	public void setTextColors(final Color textColor, final Color selectedTextColor) {
		this.textColor = textColor;
		this.selectedTextColor = selectedTextColor;
	}

	public Color getTextColor() {
		return textColor;
	}

	public Color getSelectedTextColor() {
		return selectedTextColor;
	}

	/**
	 * Both colours stay null until setTextColors is called and are passed to setForeground as they
	 * are.
	 */
	protected void processSelectionChange() {
		setForeground(isSelected() ? selectedTextColor : textColor);
		repaint();
	}

	@Override
	protected void processMouseEvent(final MouseEvent e) {
		// The super call runs first so isSelected already reflects the click when the colour is
		// chosen.
		super.processMouseEvent(e);

		processSelectionChange();
	}

	@Override
	public void setSelected(final boolean selected) {
		super.setSelected(selected);

		processSelectionChange();
	}

	@Override
	protected void fireItemStateChanged(final ItemEvent event) {
		// Item state changes also come from model changes that bypass setSelected; applying the
		// colour again is harmless because it only sets the foreground and repaints.
		super.fireItemStateChanged(event);

		processSelectionChange();
	}

}
