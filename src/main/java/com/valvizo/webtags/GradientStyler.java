package com.valvizo.webtags;

import com.valvizo.ui.imaging.ImageUtils;

import java.awt.Color;

/**
 * Used to generate a gradient for a set of table rows and columns
 * <pre>
   GradientStyler gradientStyler = new GradientStyler(10, 10, "#1f1f1f", "#ff7f00");
   for (int i=0; i<10; i++) {
   out.println("&lt;tr&gt;");
   for (int j=0; j<10; j++) {
   out.println("&lt;td style=\"background-color: " + gradientStyler.getNextGradientColor() + "\"&gt;&nbsp;&lt;/td&gt;");
   }
   out.println("&lt;/tr&gt;");
   }
 * </pre>
 */
public class GradientStyler {
    private int currentRow = 0;
    private int currentColumn = 0;
    private int maxRows;
    private int maxColumns;
    private Color startColor;
    private Color endColor;

    public GradientStyler(int rows, int columns, String startingColor, String endingColor) {
        this.maxRows = rows;
        this.maxColumns = columns;
        this.startColor = ImageUtils.Hex2Color(startingColor);
        this.endColor = ImageUtils.Hex2Color(endingColor);
    }

    /**
     * Blends from the start colour to the end colour diagonally, with columns and rows each
     * contributing up to half. For example, on a 10x10 grid, row 0 column 9 gives ratio 0.5, and
     * row 9 column 9 gives 1.0.
     */
    public String getNextGradientColor() {
        // With a single row or column the divisor is 0, giving NaN or infinity, so at least 2 rows
        // and 2 columns are needed.
        double ratio = (((double)currentColumn)/(maxColumns-1)/2) +
                        (((double)currentRow)/(maxRows-1)/2);

        int red = startColor.getRed() + (int)((endColor.getRed() - startColor.getRed()) * ratio);
        int blue = startColor.getBlue() + (int)((endColor.getBlue() - startColor.getBlue()) * ratio);
        int green = startColor.getGreen() + (int)((endColor.getGreen() - startColor.getGreen()) * ratio);

        // The channels are packed into an RGB int. Interpolated values stay within 0 to 255 while
        // the ratio stays between 0 and 1.
        Color color = new Color((red << 16) + (green << 8) + (blue));

        currentColumn++;

        // Moves to the next row after the last column. Calls beyond rows times columns keep
        // increasing currentRow, which pushes the ratio past 1.
        if (currentColumn >= maxColumns) {
            currentColumn = 0;
            currentRow++;
        }

        return ImageUtils.Color2Hex(color);
    }
}
