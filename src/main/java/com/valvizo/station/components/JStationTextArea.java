/*
 * Panel that paints its background at an adjustable alpha and then draws its text itself, fitting
 * it into at most two lines. Text narrower than the panel is drawn once. Wider text is split into
 * words that fill line one and then line two; the leftover words are added character by character.
 * An ellipsis marks text that still did not fit. setText repaints, and the alpha is read on each
 * paint.
 */
package com.valvizo.station.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.io.Serializable;
import java.util.regex.Pattern;

import javax.swing.JPanel;

public class JStationTextArea extends JPanel implements Serializable {

	private static final long serialVersionUID = 7119272920151913310L;

	private static final Pattern PATTERN_SPACES = Pattern.compile("\\s+");

	/**
	 * Alpha for the background fill only, from 0f to 1f; the text is drawn with the composite that
	 * was in place before.
	 */
	private float transparency = 1f;

	private String text = "";

	public JStationTextArea() {
		super();

		// Not opaque, so what lies behind shows through wherever the alpha fill below lets it.
		setOpaque(false);
	}

	public float getTransparency() {
		return transparency;
	}

	/**
	 * set the translucency value
	 *
	 * @param transparency
	 * 		the alpha to set 0=100%tranparent 100=full opaque
	 */
	public void setTransparency(final int transparency) {
		// Maps a percentage to an alpha, so 50 becomes 0.5f; AlphaComposite.getInstance throws
		// IllegalArgumentException for values outside 0 to 1, which here means outside 0 to 100.
		this.transparency = ((float) transparency) / 100f;
	}

	/**
	 * set the translucency value
	 *
	 * @param transparency
	 * 		the alpha to set , 0f=100%tranparent 1f=full opaque
	 */
	public void setOpacity(final float transparency) {
		// Stored as given, so the same 0f to 1f range applies when painting.
		this.transparency = transparency;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;

		repaint();
	}

	@Override
	public void paint(final Graphics g) {
		// super.paint runs first, so the tinted background and the text are drawn over whatever it
		// painted.
		super.paint(g);

		/*
		 * Turn anti aliasing on
		 */
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		/*
		 * Save state
		 */
		final Color savedColor = g.getColor();

		/*
		 * Paint background
		 */
		final Composite previousComposite = ((Graphics2D) g).getComposite();
		// At a transparency of 0.5 the background colour is blended half over what is underneath.
		final AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency);
		((Graphics2D) g).setComposite(ac);
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		((Graphics2D) g).setComposite(previousComposite);

		/*
		 * Paint text
		 */
		String textToDraw = text;
		g.setColor(getForeground());

		// Get graphics information so we can manually wrap the text
		final FontMetrics fm = ((Graphics2D) g).getFontMetrics();
		// Line metrics of the whole text supply the line height and leading used for both
		// baselines.
		final LineMetrics lineMetrics = fm.getLineMetrics(textToDraw, g);
		final int textWidth = fm.stringWidth(textToDraw);

		// Determine the area that we can display the text on
		Rectangle clipRect = new Rectangle(0, 0, getWidth(), getHeight());

		// Determine the position at which the baseline of the first and second
		// lines of
		// text will be drawn
		final int paddingAtTop = 3;
		// With a line height of 16, line one's baseline is 19 and line two's is 19 plus
		// round(leading + 16).
		final int baselineOfLine1 = paddingAtTop + Math.round(lineMetrics.getHeight());
		final int baselineOfLine2 = baselineOfLine1
				+ Math.round(lineMetrics.getLeading() + lineMetrics.getHeight());

		// Wrapping starts once the full text is at least as wide as the panel.
		if (textWidth >= clipRect.width) {
			final StringBuilder line1 = new StringBuilder();
			final StringBuilder line2 = new StringBuilder();

			final String[] words = PATTERN_SPACES.split(textToDraw);
			int nextWordToAdd;
			for (nextWordToAdd = 0; nextWordToAdd < words.length; nextWordToAdd++) {
				// The test always counts a leading space, even before the first word, so each
				// candidate is measured one space wider than it will be drawn.
				final int widthAfterAddingNextWord = fm.stringWidth(line1.toString())
						+ fm.stringWidth(' ' + words[nextWordToAdd]);
				if (widthAfterAddingNextWord > clipRect.width) {
					break;
				}

				if (line1.length() > 0) {
					line1.append(' ');
				}
				line1.append(words[nextWordToAdd]);
			}
			// Besides the per-word width test, this loop also stops as soon as line two reaches
			// the panel width.
			for (; nextWordToAdd < words.length && fm.stringWidth(line2.toString()) < clipRect.width; nextWordToAdd++) {
				final int widthAfterAddingNextWord = fm.stringWidth(line2.toString())
						+ fm.stringWidth(' ' + words[nextWordToAdd]);
				if (widthAfterAddingNextWord > clipRect.width) {
					break;
				}

				if (line2.length() > 0) {
					line2.append(' ');
				}
				line2.append(words[nextWordToAdd]);
			}

			final StringBuilder charsLeft = new StringBuilder();
			int nextCharIndex = 0;
			// A leading space is added only when at least one word was already placed, so the
			// leftover text starts after a gap.
			if (nextWordToAdd > 0) {
				charsLeft.append(' ');
			}
			for (; nextWordToAdd < words.length; nextWordToAdd++) {
				if (charsLeft.length() > 1) {
					charsLeft.append(' ');
				}
				charsLeft.append(words[nextWordToAdd]);
			}

			// Characters go onto line one only if line two took no whole word, for example when
			// the next word is wider than the panel, so such a word is broken rather than skipped.
			if (line2.length() == 0) {
				for (; nextCharIndex < charsLeft.length(); nextCharIndex++) {
					final int widthAfterAddingNextChar = fm.stringWidth(line1.toString())
							+ fm.charWidth(charsLeft.charAt(nextCharIndex));
					if (widthAfterAddingNextChar > clipRect.width) {
						break;
					}

					line1.append(charsLeft.charAt(nextCharIndex));
				}
			}
			for (; nextCharIndex < charsLeft.length(); nextCharIndex++) {
				final int widthAfterAddingNextChar = fm.stringWidth(line2.toString())
						+ fm.charWidth(charsLeft.charAt(nextCharIndex));
				// Line two is filled only up to the panel width less the width of an X.
				if (widthAfterAddingNextChar > clipRect.width - fm.charWidth('X')) {
					break;
				}

				line2.append(charsLeft.charAt(nextCharIndex));
			}
			// The ellipsis is added only when leftover characters did not fit.
			if (nextCharIndex < charsLeft.length()) {
				line2.append("...");
			}

			g.drawString(line1.toString(), 0, baselineOfLine1);
			g.drawString(line2.toString(), 0, baselineOfLine2);
		} else {
			// There is only one line of text to draw
			g.drawString(textToDraw, 0, baselineOfLine1);
		}

		// Restores the colour held before painting so later users of this Graphics see it
		// unchanged.
		g.setColor(savedColor);
	}
}
