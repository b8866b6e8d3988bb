/*
 * Text field that paints a rounded background, with an optional one-pixel rounded border, at an
 * alpha that is 0.5 until givenFocus raises it to full. lostFocus lowers it again only when the
 * field is empty. The field also keeps a forced suffix after the typed text. setText appends it
 * and puts the caret before it, and getEnteredText strips it. A mouse click requests focus.
 */
package com.valvizo.station.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class RoundTextField extends JTextField implements Serializable {

	private static final long serialVersionUID = -1218816213493261056L;

	private boolean locked = false;

	/**
	 * The color to use for the border
	 */
	private Color borderColor;
	/**
	 * Starts at 0.5 and changes only through givenFocus and lostFocus.
	 */
	private float alpha = 0.5f;

	/**
	 * An empty suffix shows the text exactly as entered.
	 */
	private String forcedSuffix = "";

	public RoundTextField() {
		this(Color.WHITE);
	}

	public RoundTextField(final Color backgroundColor) {
		this(backgroundColor, null);
	}

	public RoundTextField(final Color backgroundColor, final Color borderColor) {
		super();

		setBackground(backgroundColor);
		this.borderColor = borderColor;

		init();
	}

	private void init() {
		this.setOpaque(false);
		final MouseListener ml = new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				requestFocus();
			}
		};
		this.addMouseListener(ml);
	}

	@Override
	public void setPreferredSize(final Dimension preferredSize) {
		super.setPreferredSize(preferredSize);

		// default size for border
		setBorder(BorderFactory.createEmptyBorder(0, preferredSize.height / 2, 0, preferredSize.height / 2));
	}

	public void givenFocus() {
		alpha = 1f;
		repaint();
	}

	/**
	 * A field holding text keeps full alpha after losing focus.
	 */
	public void lostFocus() {
		if (getText() == null || getText().isEmpty()) {
			alpha = 0.5f;
			repaint();
		}
	}

	public void setBorderColor(final Color borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * @return the locked
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param locked
	 *            the locked to set
	 */
	public void setLocked(final boolean locked) {
		// Only stored here; isLocked is the only reader in this code.
		this.locked = locked;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		int w = getWidth();
		int h = getHeight();
		final RenderingHints renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		final Graphics2D g2d = (Graphics2D) g;
		// The composite is set on the passed Graphics and not restored, so the text painted by
		// super.paintComponent uses the same alpha.
		final AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
		g2d.setComposite(alphaComposite);
		g2d.setRenderingHints(renderHints);

		if (borderColor != null) {
			g2d.setColor(borderColor);
			// The border colour fills the whole rounded rectangle; the background, inset by one
			// pixel, leaves a one-pixel ring of it.
			g2d.fillRoundRect(0, 0, w - 1, h - 1, 10, 10);
		}

		g2d.setColor(getBackground());
		g2d.fillRoundRect(1, 1, w - 3, h - 3, 10, 10);

		super.paintComponent(g);
	}

	public void setForcedSuffix(final String forcedSuffix) {
		// The text is read while the old suffix is still set, so the old suffix is stripped and
		// setText then appends the new one.
		String text = getEnteredText();

		this.forcedSuffix = forcedSuffix;

		setText(text);
	}

	public String getEnteredText() {
		String visableText = getText();
		// Assumes the visible text ends with the current suffix: "12 kg" with suffix " kg" gives
		// "12".
		return visableText.substring(0, visableText.length() - forcedSuffix.length());
	}

	@Override
	public void setText(String text) {
		// With a selection active, the selected range is cut from the new text; for selection 2 to
		// 4, "abcdef" becomes "abef".
		if (this.getSelectionStart() != this.getSelectionEnd()) {
			if (this.getSelectionEnd() > text.length()) {
				// With text "abc" and selection 1 to 4, this keeps "a" plus the text from index
				// min(3, 3), giving "a".
				text = text.substring(0, Math.min(this.getSelectionStart(), text.length()))
						+ text.substring(Math.min(this.getSelectionEnd() - 1, text.length()));
			} else {
				text = text.substring(0, this.getSelectionStart()) + text.substring(this.getSelectionEnd());
			}
		}

		text = text + forcedSuffix;

		super.setText(text);

		// The caret is collapsed to the position just before the suffix.
		int beforeSuffixPos = text.length() - forcedSuffix.length();
		setSelectionStart(beforeSuffixPos);
		setSelectionEnd(beforeSuffixPos);
	}
}
