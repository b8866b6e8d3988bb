/*
 * A Swing button that draws its own label over the icon images JButton paints: a display name, an
 * optional shortcut-key prefix and an optional label icon. getText returns an empty string while
 * setText is routed to the display name, so the inherited painting has no text to draw and the
 * text comes only from paint. Mouse events set a private pressed flag and switch the foreground
 * between two text colors. paint reads that flag to shift the label by an extra offset. A property
 * listener clears the pressed state when the button loses or hides its ancestor.
 */
package com.valvizo.station.components;

import com.valvizo.station.ApplicationState;
import com.valvizo.ui.imaging.ImageUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class JStationButton extends JButton implements Serializable
{
	private static final long serialVersionUID = 521827027491801580L;
	/**
	 * Text drawn by paint; when it contains '@' and is longer than one character it is split
	 * across two lines.
	 */
	private String displayName = "";
	/**
	 * Drawn in the smaller shortcut font only while the pay station reports isShowKeys and the
	 * prefix is non-empty.
	 */
	private String displayNamePrefix = "";
	/**
	 * Derived from the component font on the first paint, five points smaller, and reused on every
	 * later paint.
	 */
	private Font shortcutKeyFont = null;
	private ImageIcon labelIcon = null;
	private ImageIcon disabledLabelIcon = null;
	/**
	 * Always added to the label position; pressedNameOffset is added on top only while pressed, so
	 * the defaults move a pressed label 4 px right and 4 px down.
	 */
	private Point nameOffset = new Point(0, 0);
	private Point pressedNameOffset = new Point(4, 4);
	private Color textColor = null;
	private Color selectedTextColor = null;
	/**
	 * True between a primary press and its release, so later events can recompute the pressed look
	 * from the pointer position.
	 */
	private boolean isInClick = false;
	private boolean isPressed = false;

	public JStationButton()
	{
		setMargin(new Insets(0, 0, 0, 0));
		setBorder(BorderFactory.createEmptyBorder());
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setRolloverEnabled(false);
		setVerticalAlignment(SwingConstants.TOP);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.CENTER);
		// Resets the click when the button is removed from its parent (new ancestor null) or its
		// new ancestor is invisible. Otherwise a release that never arrives would leave it drawn
		// pressed.
		addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getPropertyName().equals("ancestor"))
				{
					if (evt.getNewValue() == null || !((JComponent) evt.getNewValue()).isVisible())
					{
						isInClick = false;
						setPressed(false);
					}
				}
			}
		});
	}

	public void setTextColors(Color textColor, Color selectedTextColor)
	{
		this.textColor = textColor;
		this.selectedTextColor = selectedTextColor;
	}

	/**
	 * Updates the flag and the foreground colour but does not repaint; processMouseEvent repaints
	 * when the flag actually changed.
	 */
	private void setPressed(boolean isPressed)
	{
		this.isPressed = isPressed;

		if (isPressed)
		{
			this.setForeground(selectedTextColor);
		}
		else
		{
			this.setForeground(textColor);
		}
	}

	@SuppressWarnings("unused")
	private boolean isPressed()
	{
		return isPressed;
	}

	@Override
	protected void processMouseEvent(MouseEvent e)
	{
		// Captured before any change so a repaint is requested only when the pressed state really
		// flips.
		boolean wasPressed = isPressed;

		// A disabled button keeps its state but still passes every event to JButton below.
		if (this.isEnabled())
		{
			if (e.getID() == MouseEvent.MOUSE_PRESSED)
			{
				isInClick = true;
				setPressed(true);
			}
			else if (e.getID() == MouseEvent.MOUSE_RELEASED)
			{
				isInClick = false;
				setPressed(false);
			}
			else if (e.getID() == MouseEvent.MOUSE_EXITED)
			{
				// Leaving the button clears only the flag, leaving isInClick and the foreground as
				// they were.
				isPressed = false;
			}
			else if (isInClick && e.getButton() == MouseEvent.BUTTON1 && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK)
			{
				// Any other event during a click with button 1 held sets pressed from whether the
				// event point lies within the bounds.
				setPressed(e.getComponent().getBounds().contains(e.getPoint()));
			}
		}
		// JButton's own handling still runs, so its model and action firing behave as usual.
		super.processMouseEvent(e);
		if (wasPressed != isPressed)
		{
			this.repaint();
		}
	}

	/**
	 * Create a button with the provided action command.
	 *
	 * @param actionCommand The action command of the button.
	 */
	public JStationButton(String actionCommand)
	{
		this();
		setActionCommand(actionCommand);
	}

	/**
	 * Sets up the button's images to appear as a normal button.
	 *
	 * @param imgUp The image used for the button in the normal position.
	 * @param imgDown The image used for the button in the pressed position.
	 * @param imgDisabled The image used to represent a disabled button.
	 */
	public void setButtonImages(ImageIcon imgUp, ImageIcon imgDown, ImageIcon imgDisabled)
	{
		// imgUp must be non-null because it fixes the preferred and minimum size; a null
		// imgDisabled leaves the previous disabled icon in place.
		this.setIcon(imgUp);
		this.setPressedIcon(imgDown);
		if (imgDisabled != null)
		{
			this.setDisabledIcon(imgDisabled);
		}

		final Dimension d = new Dimension(imgUp.getIconWidth(), imgUp.getIconHeight());
		this.setPreferredSize(d);
		this.setMinimumSize(d);
	}

	public void setText(String text)
	{
		this.setDisplayName(text);
	}

	public String getText()
	{
		return "";
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
		this.repaint();
	}

	public void setDisplayNamePrefix(String displayNamePrefix)
	{
		this.displayNamePrefix = displayNamePrefix;
		this.repaint();
	}

	/**
	 * Stores the given Point itself and does not repaint, so the change shows on the next paint.
	 */
	public void setDisplayNameOffset(Point nameOffset)
	{
		this.nameOffset = nameOffset;
	}

	public Point getDisplayNameOffset()
	{
		return this.nameOffset;
	}

	public void setPressedDisplayNameOffset(Point pressedNameOffset)
	{
		this.pressedNameOffset = pressedNameOffset;
	}

	public ImageIcon getLabelIcon()
	{
		return labelIcon;
	}

	/**
	 * Builds a ghosted copy for the disabled state up front; passing null clears both icons.
	 */
	public void setLabelIcon(ImageIcon labelIcon)
	{
		this.labelIcon = labelIcon;
		if (labelIcon == null)
		{
			disabledLabelIcon = null;
		}
		else
		{
			disabledLabelIcon = new ImageIcon(ImageUtils.createGhostedImage(labelIcon.getImage()));
		}
	}

	public void paint(Graphics g)
	{
		// JButton draws the state icon first; the label is then painted on top, centred within the
		// component's width and height.
		super.paint(g);
		Rectangle r = getBounds();
		Graphics2D g2 = (Graphics2D) g;
		FontMetrics fm = g2.getFontMetrics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (shortcutKeyFont == null)
		{
			final int fontSize = this.getFont().getSize();
			shortcutKeyFont = getFont().deriveFont(Font.PLAIN, fontSize - 5);
		}

		int offsetX = 0;
		int offsetY = 0;

		if (isPressed)
		{
			offsetX = (int) pressedNameOffset.getX();
			offsetY = (int) pressedNameOffset.getY();
		}

		offsetX += nameOffset.x;
		offsetY += nameOffset.y;

		Color saveColor = g.getColor();

		if (!this.isEnabled())
		{
			// Keeps the current RGB but sets alpha to 0.6, since this Color constructor takes
			// components in the 0 to 1 range.
			g.setColor(new Color(saveColor.getRed() / 255f, saveColor.getGreen() / 255f, saveColor.getBlue() / 255f, 0.6f));
		}

		// labelLen is the full label width used for centring: name width, plus half the prefix
		// width when shown, plus icon gap and icon width.
		int labelLen = fm.charsWidth(displayName.toCharArray(), 0, displayName.length());
		if (ApplicationState.getInstance().getPayStation() != null
				&& ApplicationState.getInstance().getPayStation().isShowKeys()
				&& !(displayNamePrefix == null || displayNamePrefix.isEmpty()))
		{
			g2.setFont(shortcutKeyFont);
			fm = g2.getFontMetrics();
			// Only half counts because the prefix sits on a raised line and the name below it is
			// shifted right by half the prefix width.
			labelLen += (fm.charsWidth(displayNamePrefix.toCharArray(), 0, displayNamePrefix.length()))/2;
			g2.setFont(this.getFont());
		}

		if (labelIcon != null)
		{
			ImageIcon img = new ImageIcon();

			if (this.isEnabled())
			{
				img = labelIcon;
			}
			else
			{
				img = disabledLabelIcon;
			}

			int imageWidth = img.getIconWidth();
			int imageHeight = img.getIconHeight();
			// Shrinks the icon to fit 60% of width and height, keeping its aspect ratio. For a
			// 100x50 button with an 80x20 icon: 60/80=0.75 and 30/20=1.5, so the scale is 0.75 and
			// the icon becomes 60x15. The cached icons are replaced, so later paints skip the
			// resize.
			if((r.width * 0.6) < imageWidth || (r.height * 0.6) < imageHeight)
			{
				float scaleWidth = (float) (r.width * 0.6) / imageWidth;
				float scaleHeight = (float) (r.height * 0.6) / imageHeight;
				float scale = Math.min(scaleWidth, scaleHeight);
				img = ImageUtils.resizeImageIcon(img, (int) (scale * imageWidth), (int) (scale * imageHeight));
				labelIcon = ImageUtils.resizeImageIcon(labelIcon, (int) (scale * imageWidth), (int) (scale * imageHeight));
				disabledLabelIcon = ImageUtils.resizeImageIcon(disabledLabelIcon, (int) (scale * imageWidth), (int) (scale * imageHeight));
			}
			labelLen += this.getIconTextGap();
			labelLen += img.getIconWidth();

			// Centres the whole label, then nudges it 2 px right; y below is centred on the icon
			// height the same way.
			int x = (r.width / 2) - (labelLen / 2) + offsetX + 2;

			g2.setBackground(Color.red);
            int y = (r.height / 2) - (img.getIconHeight() / 2) + offsetY + 2;
			g2.drawImage(img.getImage(), x, y, null, null);
			// Moves the text start past the icon and its gap.
			offsetX += img.getIconWidth() + this.getIconTextGap() + 2;
		}

		if (ApplicationState.getInstance().getPayStation() != null
				&& ApplicationState.getInstance().getPayStation().isShowKeys()
				&& !(displayNamePrefix == null || displayNamePrefix.isEmpty()))
		{
			// The prefix is drawn 11 px above the vertical centre in the small font; the name goes
			// 1 px below it, starting half the prefix width further right.
			g2.setFont(shortcutKeyFont);
			fm = g2.getFontMetrics();
			int x = (r.width / 2) - (labelLen / 2) + offsetX;
			offsetX += (fm.charsWidth(displayNamePrefix.toCharArray(), 0, displayNamePrefix.length()))/2;
			g2.drawString(displayNamePrefix, x, (r.height / 2) + (fm.getAscent() / 2) + offsetY - 11);
			g2.setFont(this.getFont());
			fm = g2.getFontMetrics();
			x = (r.width / 2) - (labelLen / 2) + offsetX;
			g2.drawString(displayName, x, (r.height / 2) + (fm.getAscent() / 2) + offsetY + 1);
		}
		else
		{
			int x = (r.width / 2) - (labelLen / 2) + offsetX;
			// For example "A@B" draws "A" on an upper line and "@B" on a lower line indented 10
			// px, with half of offsetY applied in opposite directions; a lone "@" is drawn as one
			// line.
			if(displayName.contains("@") && displayName.length() > 1)
			{
				g2.drawString(displayName.substring(0, displayName.indexOf('@')), x, (r.height / 2) - (fm.getAscent() / 2) - (offsetY / 2) - 1);
				g2.drawString(displayName.substring(displayName.indexOf('@')), x + 10, (r.height / 2) + (fm.getAscent() / 2) + (offsetY / 2) + 1);
			}
			else
			{
				g2.drawString(displayName, x, (r.height / 2) + (fm.getAscent() / 2) + offsetY);
			}
		}

		// Restores the colour so the Graphics leaves with the colour it arrived with.
		g.setColor(saveColor);
	}
}
