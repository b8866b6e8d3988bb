/*
 * Draws a rounded button as an ARGB image with a transparent background. It paints an optional
 * gradient bevel, a border outline and a flat face, then an optional icon and centred bold text on
 * top. Properties are set through the bean setters. The first call to getRenderedImage renders the
 * button and keeps the result in buffer, and later calls return that same image. getCacheKey
 * builds a descriptive string from the configured properties.
 */
package com.valvizo.servlet;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.regex.Pattern;

/**
 * Colorful buttons w/ 3D effect.
 */
public class ButtonImage
        implements ImageRenderer {

    // constants for matching various HTML/JSP/FreeMarker tags and typical recoded tags
    // This pattern is used for searching and replacing only
    private static final Pattern PATTERN_REGISTERED = Pattern.compile(
            "&reg;");

    // This pattern is used for searching and replacing only
    private static final Pattern PATTERN_TRADEMARK = Pattern.compile(
            "&trade;");

    // This pattern is used for searching and replacing only
    private static final Pattern PATTERN_COPYRIGHT = Pattern.compile("&copy;");

    // size and border
    private int width = 110;

    /**
     * Together with width, sets the image size and the corner arc diameter, which is height / 2 (7
     * for the default 15).
     */
    private int height = 15;

    private Color borderColor = new Color(136, 136, 85);

    // face and text color
    private Color faceColor = new Color(238, 238, 204);

    private String fontName = "Dialog";

    private int fontSize = 11; // point

    private Color textColor = new Color(0, 0, 102);

    // initial text and image
    private String text = "Submit";

    /**
     * Used only by getCacheKey; setImage sets it together with image.
     */
    private String imageResourceName = null;

    private BufferedImage image = null;

    /**
     * A value of zero or less skips the gradient bevel and places the face 1 pixel inside the edge
     * instead of 1 + bevelWidth.
     */
    private int bevelWidth = 1;

    /**
     * Chooses the icon's side. False puts the icon at the left with the text to its right, and
     * true does the reverse. isImageFirst and setImageFirst read and write the inverse of this
     * same flag.
     */
    private boolean textFirst = false;

    // the rendered image
    private BufferedImage buffer = null;

    public ButtonImage() {
        super();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getFaceColor() {
        return faceColor;
    }

    public void setFaceColor(Color faceColor) {
        this.faceColor = faceColor;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public BufferedImage getImage() {
        return image;
    }

    public String getImageResourceName() {
        return imageResourceName;
    }

    public void setImage(String imageResourceName, BufferedImage image) {
        this.imageResourceName = imageResourceName;
        this.image = image;
    }

    public int getBevelWidth() {
        return bevelWidth;
    }

    public void setBevelWidth(int bevelWidth) {
        this.bevelWidth = bevelWidth;
    }

    public boolean isTextFirst() {
        return textFirst;
    }

    public void setTextFirst(boolean textFirst) {
        this.textFirst = textFirst;
    }

    public boolean isImageFirst() {
        return !textFirst;
    }

    public void setImageFirst(boolean imageFirst) {
        this.textFirst = !imageFirst;
    }

    /**
     * Called only from getRenderedImage when buffer is null. The setters do not clear buffer, so
     * changes made after the first render are not drawn.
     */
    private synchronized void render() {
        int borderWidth = 1;

        buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); // ARGB = transparent bckgrd
        Graphics2D g2 = buffer.createGraphics();

        // turn on antialiasing
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

        int arcDiameter = height / 2;
        int faceMargin = borderWidth + 1;

        // paint the bevel
        if (bevelWidth > 0) {
            // For the default 110 by 15 button the ratio is about 7.33, so the gradient ends at
            // (916, 155) instead of (440, 60). It runs from a thrice-brightened border colour at
            // the top left towards a darker border colour at that end point.
            float aspectRatio = (float) width / height;

            int gradientWidth = width * 4;
            int gradientHeight = height * 4;
            // for widish buttons, a taller anchor seems to work a bit better
            if (aspectRatio >= 1.5) {
                gradientWidth = (int) (width * (aspectRatio + 1.0));
                gradientHeight = (int) (height * (aspectRatio + 3.0));
            }
            GradientPaint bevelPaint = new GradientPaint(0.0f, 0.0f,
                                                         borderColor.brighter().brighter().brighter(), gradientWidth,
                                                         gradientHeight,
                                                         borderColor.darker());
            g2.setPaint(bevelPaint);

            // next two lines draw the border & bevel
            // if anti-aliased, then need to consider arc diameter
            g2.fillRoundRect(0, 0, width - 1, height - 1, arcDiameter,
                             arcDiameter);
            g2.setPaint(null);

            // face margin doesn't adjust for "real" arc diameter
            faceMargin = 1 + bevelWidth;
        } else {
            faceMargin = 1;
        }

        // The outline is drawn over the bevel fill, and the face is then filled inside it. With
        // bevelWidth 1 and the default size, the face starts at (2, 2), is 105 by 10, and has a
        // corner arc of 5.
        g2.setColor(borderColor);
        g2.drawRoundRect(0, 0, width - 1, height - 1, arcDiameter, arcDiameter);
        g2.setColor(faceColor);
        g2.fillRoundRect(faceMargin, faceMargin,
                         width - (2 * faceMargin) - 1,
                         height - (2 * faceMargin) - 1,
                         arcDiameter - faceMargin, arcDiameter - faceMargin);

        // The icon and text are drawn last so they sit on the face. drawImage leaves its 0.9 alpha
        // composite set on g2, so text drawn after an icon is also slightly translucent.
        drawImage(g2);
        drawText(g2);

        g2.dispose();
    }

    private void drawImage(Graphics2D g2) {
        if (image == null) {
            return;
        }

        AlphaComposite myAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f);
        g2.setComposite(myAlpha);

        if (isImageFirst()) {
            // The icon's left edge is 3 + bevelWidth from the left; the other branch puts its
            // right edge the same distance from the right. Both branches centre the icon
            // vertically using integer halves.
            int imageLeftMargin = 3 + bevelWidth;
            g2.drawImage(image, imageLeftMargin,
                         (height / 2) - (image.getHeight() / 2), null);
        } else {
            int imageLeftMargin = width - (3 + bevelWidth + image.getWidth());
            g2.drawImage(image, imageLeftMargin,
                         (height / 2) - (image.getHeight() / 2), null);
        }
    }

    private void drawText(Graphics2D g2) {
        // Null or blank text draws nothing.
        if (text == null || text.trim().length() == 0) {
            return;
        }

        String theText = text;
        if (theText.contains("&reg;")) {
            theText = PATTERN_REGISTERED.matcher(theText).replaceAll("\u00AE");
        }
        if (theText.contains("&trade;")) {
            theText = PATTERN_TRADEMARK.matcher(theText).replaceAll("\u2122");
        }
        if (theText.contains("&copy;")) {
            theText = PATTERN_COPYRIGHT.matcher(theText).replaceAll("\u00A9");
        }

        Font font = new Font(fontName, Font.BOLD, fontSize);
        g2.setColor(textColor);
        g2.setFont(font);

        FontRenderContext fc = g2.getFontRenderContext();
        Rectangle2D bounds = font.getStringBounds(theText, fc);
        int textWidth = (int) (bounds.getWidth());
        int textHeight = (int) (bounds.getHeight());
        // The descent from these metrics lifts the baseline to y = textHeight + (height -
        // textHeight) / 2 + 1 - descent. For example, height 15 and text height 13 give 15 minus
        // the descent.
        FontMetrics fontMetrics = g2.getFontMetrics();
        int leftMargin = 0;
        if (image != null && isImageFirst()) {
            leftMargin = image.getWidth() + bevelWidth + 3;
        }
        // The margins reserve room for the icon on its side. With no icon and text 40 pixels wide
        // at the default width of 110, x is 0 + 55 - 20 - 0 = 35. With a text-first 16-pixel icon
        // and bevel 1, rightMargin is 18 and x is 0 + 64 - 20 - 18 = 26.
        int rightMargin = 0;
        if (image != null && textFirst) {
            rightMargin = image.getWidth() + bevelWidth + 1;
        }

        // with the anchor as the left corner of the drawString, I'm setting the right
        // anchor to the approx. center of the remaining space
        g2.drawString(theText,
                      leftMargin + (width - leftMargin + rightMargin) / 2 -
                              textWidth / 2 - rightMargin,
                      textHeight + ((height - textHeight) / 2 + 1) -
                              fontMetrics.getDescent());
    }

    @Override
    public synchronized BufferedImage getRenderedImage() {
        // Synchronized lazy rendering, so concurrent first calls render once and every caller gets
        // the same buffer instance.
        if (buffer == null) {
            render();
        }
        return buffer;
    }

    @Override
    public String getCacheKey() {
        // Colours appear as uppercase ARGB hex from getRGB. The defaults give '110x15 #FF000066
        // w/border #FF888855 on #FFEEEECC = 'Submit'  in 11pt Dialog w/1px bevel'.
        return (
                Integer.toString(width) + 'x' +
                        Integer.toString(height) + " #" +
                        Integer.toHexString(textColor.getRGB())
                                .toUpperCase() +
                        " w/border #" +
                        Integer.toHexString(borderColor.getRGB())
                                .toUpperCase() + " on #" +
                        Integer.toHexString(faceColor.getRGB())
                                .toUpperCase() + " = '" + text +
                        "'  in " + fontSize + "pt " + fontName +
                        (imageResourceName != null
                                ? " w/image " + imageResourceName
                                : "") + " w/" + bevelWidth + "px bevel");
    }
}
