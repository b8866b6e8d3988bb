/*
 * Static helpers for AWT images and colours: converting colours to and from hex strings, padding,
 * shadowing, blurring and scaling images, round-tripping images through Base64 text, and replacing
 * colours pixel by pixel. Several methods first redraw the input onto a fresh TYPE_INT_ARGB
 * BufferedImage, so later steps work on a known packed-int pixel layout and the caller's image is
 * not drawn on. Pixel editing goes through convertTo3D and convertTo1D, which unpack packed ARGB
 * ints into [row][col][A,R,G,B] arrays and pack them back in the same row-major order.
 */
package com.valvizo.ui.imaging;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBufferInt;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.bouncycastle.util.encoders.Base64;

public class ImageUtils {

    /**
     * Produces "#RRGGBB" in upper case and drops the alpha channel, e.g. Color(10, 200, 5) gives
     * "#0AC805".
     */
    public static String Color2Hex(Color c) {
        String R = Integer.toHexString(c.getRed());
        String G = Integer.toHexString(c.getGreen());
        String B = Integer.toHexString(c.getBlue());
        // toHexString gives a single digit for values below 16, so each channel is left-padded to
        // keep exactly two digits per channel.
        R = R.length() < 2 ? '0' + R : R;
        G = G.length() < 2 ? '0' + G : G;
        B = B.length() < 2 ? '0' + B : B;
        return ('#' + R + G + B).toUpperCase();
    }

    /**
     * Accepts the hex with or without a leading '#', and reads six or fewer digits as opaque RGB
     * and longer strings as RRGGBBAA.
     */
    public static Color Hex2Color(String hex) {
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }

        // new Color(int) ignores any bits above the low 24, so the result here is always fully
        // opaque.
        if (hex.length() <= 6) {

            return new Color(Integer.parseInt(hex, 16));
        } else {
            // Eight digits are read as RRGGBBAA, e.g. "11223344" gives r=0x11, g=0x22, b=0x33,
            // a=0x44; a long is used because the value can exceed the int range.
            long num = Long.parseLong(hex, 16);
            int r = (int) ((num & ~0xffffffL) >> 24);
            int g = (int) ((num & 0xff0000) >> 16);
            int b = (int) ((num & 0xff00) >> 8);
            int a = (int) ((num & 0xff));
            return new Color(r, g, b, a);
        }
    }

    /**
     * Returns null for null input; otherwise grows the canvas by the deltas and places the image
     * at (posX, posY), e.g. a 100x50 image with deltas 20 and 10 at (10, 5) ends up on a
     * transparent 120x60 canvas.
     */
    public static BufferedImage enlargeImageCanvas(Image img, int deltaW, int deltaH, int posX, int posY) {
        if (img == null) {
            return null;
        }
        // The deltas are turned into the total canvas size here.
        deltaW += img.getWidth(null);
        deltaH += img.getHeight(null);
        BufferedImage tile = new BufferedImage(deltaW, deltaH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D tg = tile.createGraphics();
        tg.drawImage(img, posX, posY, null);
        tg.dispose();

        return tile;
    }

    /**
     * Enlarges the canvas by the offsets plus one pixel so the shifted result still fits, then
     * paints the copy through a ShadowFilter; the y offset is passed negated.
     */
    public static BufferedImage createShadowedImage(Image img, int xOffset,
            int yOffset, float alpha, float radius) {

        Dimension imageSize = new Dimension(img.getWidth(null),
                img.getHeight(null));
        imageSize.width += xOffset + 1;
        imageSize.height += yOffset + 1;

        BufferedImage tempImage = new BufferedImage(imageSize.width,
                imageSize.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D tempg = tempImage.createGraphics();
        // The source is copied onto an ARGB image first because drawImage with a filter needs a
        // BufferedImage, not any Image.
        tempg.drawImage(img, 0, 0, null);
        tempg.dispose();

        BufferedImage tile = new BufferedImage(imageSize.width,
                imageSize.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D tg = tile.createGraphics();
        ShadowFilter shadowFilter = new ShadowFilter(radius, xOffset, -yOffset,
                alpha);
        tg.drawImage(tempImage, shadowFilter, 0, 0);
        tg.dispose();
        return tile;
    }

    /**
     * The kernel weights sum to 0.45, so the result is a blurred copy whose channels are scaled
     * down to about 45% in flat regions.
     */
    public static BufferedImage createGhostedImage(Image img) {

        Dimension imageSize = new Dimension(img.getWidth(null),
                img.getHeight(null));

        BufferedImage tempImage = new BufferedImage(imageSize.width,
                imageSize.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D tempg = tempImage.createGraphics();
        tempg.drawImage(img, 0, 0, null);
        tempg.dispose();

        BufferedImage tile = new BufferedImage(imageSize.width,
                imageSize.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D tg = tile.createGraphics();
        float[] matrixData = new float[]{.05f, .05f, .05f,
            .05f, .05f, .05f,
            .05f, .05f, .05f};

        // With ConvolveOp's default edge handling, the one-pixel border where the kernel does not
        // fit is filled with zeros, leaving it transparent.
        ConvolveOp shadowOp = new ConvolveOp(new Kernel(3, 3, matrixData));
        tg.drawImage(tempImage, shadowOp, 0, 0);
        return tile;
    }

    /**
     * Null or empty text gives null; otherwise the text is Base64-decoded and read by ImageIO,
     * which yields null when no reader recognises the bytes.
     */
    public static BufferedImage decodeImage(String data) throws IOException {
        if (data == null || data.length() == 0) {
            return null;
        }
        byte[] binaryData = Base64.decode(data);
        BufferedImage bufferedImage = null;
        bufferedImage = ImageIO.read(new ByteArrayInputStream(binaryData));
        return bufferedImage;
    }

    /**
     * Redraws into ARGB, writes PNG bytes and Base64-encodes them; Base64 output is plain ASCII,
     * so the ISO-8859-1 conversion keeps every byte.
     */
    public static String encodeImage(BufferedImage rawImage) throws IOException {
        if (rawImage == null) {
            return null;
        }

        int imgCols = rawImage.getWidth();
        int imgRows = rawImage.getHeight();

        BufferedImage buffImage = new BufferedImage(imgCols, imgRows, BufferedImage.TYPE_INT_ARGB);
        Graphics g = buffImage.getGraphics();
        g.drawImage(rawImage, 0, 0, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(buffImage, "PNG", baos);
        return new String(Base64.encode(baos.toByteArray()), "ISO-8859-1");
    }

    /**
     * Scales to exactly width by height unless one of them is negative, in which case
     * getScaledInstance keeps the aspect ratio for that side.
     */
    public static ImageIcon resizeImageIcon(ImageIcon icon, int width, int height) {
        Image image = icon.getImage(); // get image from ImageIcon
        return new ImageIcon(image.getScaledInstance(width, height,
                Image.SCALE_SMOOTH));
    }

    /**
     * Replaces every pixel whose RGB equals repColor with desColor's RGB, working on an ARGB copy
     * of rawImage.
     */
    public static BufferedImage colorFilter(BufferedImage rawImage, Color repColor, Color desColor) {
        int imgCols = rawImage.getWidth();
        int imgRows = rawImage.getHeight();

        BufferedImage buffImage = new BufferedImage(imgCols, imgRows, BufferedImage.TYPE_INT_ARGB);
        Graphics g = buffImage.getGraphics();
        g.drawImage(rawImage, 0, 0, null);

        DataBufferInt dbi = (DataBufferInt) (buffImage.getRaster().getDataBuffer());

        int[] pixelData = dbi.getData();
        int[][][] argbData = convertTo3D(pixelData, imgRows, imgCols);

        for (int row = 0; row < imgRows; row++) {
            for (int col = 0; col < imgCols; col++) {
                // Only red, green and blue are compared; alpha is ignored and index 0 stays
                // unchanged, so each pixel keeps its transparency.
                if (argbData[row][col][1] == repColor.getRed()
                        && argbData[row][col][2] == repColor.getGreen()
                        && argbData[row][col][3] == repColor.getBlue()) {
                    argbData[row][col][1] = desColor.getRed();
                    argbData[row][col][2] = desColor.getGreen();
                    argbData[row][col][3] = desColor.getBlue();
                }
            }
        }

        pixelData = convertTo1D(argbData, imgRows, imgCols);
        // The edited pixels are copied back into the working copy, which is then returned. The
        // caller's image is not modified.
        System.arraycopy(pixelData, 0, dbi.getData(), 0, imgCols * imgRows);
        return buffImage;
    }

    /**
     * Returns a fresh [row][col][channel] array of values 0 to 255, with channel order A, R, G, B,
     * taken from an ARGB copy of the image.
     */
    public static int[][][] getImagePixelData(BufferedImage rawImage) {
        int imgCols = rawImage.getWidth();
        int imgRows = rawImage.getHeight();

        BufferedImage buffImage = new BufferedImage(imgCols, imgRows, BufferedImage.TYPE_INT_ARGB);
        Graphics g = buffImage.getGraphics();
        g.drawImage(rawImage, 0, 0, null);

        DataBufferInt dbi = (DataBufferInt) (buffImage.getRaster().getDataBuffer());

        int[] pixelData = dbi.getData();
        return convertTo3D(pixelData, imgRows, imgCols);
    }

    /**
     * Convert the one-dimensional array of pixels, representing the image, into
     * a three-dimensional array indexed by row, column, channel. First element
     * is the Alpha channel, second is Red, then Green, then Blue e.g.
     * data[16][1][2] represents the Green channel of the pixel in row 16, column 1
     *
     * @param oneDPix packed ARGB pixels, row by row
     * @param imgRows number of rows
     * @param imgCols number of columns
     * @return the unpacked channel values
     */
    private static int[][][] convertTo3D(int[] oneDPix, int imgRows, int imgCols) {
        int[][][] data = new int[imgRows][imgCols][4];

        for (int row = 0; row < imgRows; row++) {
            int[] aRow = new int[imgCols];
            for (int col = 0; col < imgCols; col++) {
                // Pixels are stored row by row, e.g. with 4 columns the pixel at row 2, column 1
                // is element 2*4+1 = 9.
                int element = row * (imgCols) + col;
                aRow[col] = oneDPix[element];
            }

            for (int col = 0; col < imgCols; col++) {
                // The mask is needed because >> sign-extends, so an alpha of 0xFF would otherwise
                // come out as -1.
                data[row][col][0] = (aRow[col] >> 24) & 0xFF;
                data[row][col][1] = (aRow[col] >> 16) & 0xFF;
                data[row][col][2] = (aRow[col] >> 8) & 0xFF;
                data[row][col][3] = (aRow[col] >> 0) & 0xFF;
            }
        }

        return data;
    }

    /**
     * Inverse of convertTo3D: packs each [A,R,G,B] entry back into one int in row-major order.
     */
    private static int[] convertTo1D(int[][][] data, int imgRows, int imgCols) {
        int[] oneDPix = new int[imgCols * imgRows * 4];

        int cnt = 0;
        for (int row = 0; row < imgRows; row++) {
            for (int col = 0; col < imgCols; col++) {
                // Each shifted channel is masked into its own byte, e.g. A=255, R=16, G=32, B=48
                // packs to 0xFF102030.
                oneDPix[cnt] = (data[row][col][0] << 24) & 0xFF000000
                        | (data[row][col][1] << 16) & 0xFF0000
                        | (data[row][col][2] << 8) & 0xFF00
                        | (data[row][col][3]) & 0xFF;
                cnt++;
            }
        }

        return oneDPix;
    }

    /**
     * Shrinks an image that exceeds maxW or maxH so it fits while keeping its aspect ratio; an
     * image that already fits is returned as the same instance.
     */
    public static BufferedImage processImage(int maxW, int maxH, BufferedImage rawImage) {
        BufferedImage resImage;
        if (rawImage.getHeight() > maxH || rawImage.getWidth() > maxW) {
            float wRatio = rawImage.getWidth() / (float) maxW;
            float hRatio = rawImage.getHeight() / (float) maxH;
            Image img;
            // The side that overflows by the larger ratio is pinned to its limit and -1 lets the
            // other follow, e.g. 800x400 with a 200x200 limit gives ratios 4 and 2, so the width
            // becomes 200 and the height 100.
            if (hRatio > wRatio) {
                img = rawImage.getScaledInstance(-1, maxH, BufferedImage.SCALE_FAST);
            } else {
                img = rawImage.getScaledInstance(maxW, -1, BufferedImage.SCALE_FAST);
            }
            // The scaled copy is TYPE_INT_RGB, so any alpha in the source is lost in the result.
            resImage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);

            Graphics g = resImage.getGraphics();
            g.drawImage(img, 0, 0, null);

        } else {
            resImage = rawImage;
        }

        return resImage;
    }

}
