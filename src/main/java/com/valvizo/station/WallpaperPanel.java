/*
 * Paints a panel background from either a solid colour or a vertical two-colour gradient, and
 * optionally an image placed by the wallpaper option (Center, Stretch, Scale or Tile), then paints
 * the panel's child components on top. The setters only store values, and each paint call reads
 * them fresh, so a change shows on the next repaint. When no image is set and the option is Tile,
 * paint builds a small 20x20 patterned tile from the two colours and tiles that instead. After
 * drawing, the panel is marked clean in Swing's RepaintManager.
 */
package com.valvizo.station;

import com.valvizo.types.WallpaperOption;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.Serializable;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * Swing panel whose paint override draws the wallpaper before delegating to JPanel for borders and
 * children.
 */
public class WallpaperPanel extends JPanel implements Serializable {
	
	private static final long serialVersionUID = 7670893490854627320L;
	/**
	 * Optional image; when null, the colour fill is always drawn, and Tile mode draws a generated
	 * pattern instead.
	 */
	private		      BufferedImage  wallpaperImage = null;
	/**
	 * Top colour of the gradient, or the single fill colour when it equals the end colour.
	 */
	private			  Color 		 wallpaperStartColor = Color.black;
	private			  Color 		 wallpaperEndColor = Color.gray;
	private 		  WallpaperOption	 wallpaperOption = WallpaperOption.Center;
	/**
	 * When true, the colour fill is drawn even if an image is set; the image is then drawn over
	 * it.
	 */
	private			 boolean			useColorForBackground = true;
	
	public WallpaperPanel() {
        // Non-opaque, so JPanel's own painting does not fill its background over the wallpaper
        // drawn in paint.
        setOpaque(false);
	}
	
	public BufferedImage getWallpaperImage() {
		return wallpaperImage;
	}

	public void setWallpaperImage(BufferedImage wallpaperImage) {
		this.wallpaperImage = wallpaperImage;
	}

	public Color getWallpaperStartColor() {
		return wallpaperStartColor;
	}

	public void setWallpaperStartColor(Color wallpaperStartColor) {
		this.wallpaperStartColor = wallpaperStartColor;
	}

	public Color getWallpaperEndColor() {
		return wallpaperEndColor;
	}

	public void setWallpaperEndColor(Color wallpaperEndColor) {
		this.wallpaperEndColor = wallpaperEndColor;
	}

	public WallpaperOption getWallpaperOption() {
		return wallpaperOption;
	}

	public void setWallpaperOption(WallpaperOption wallpaperOption) {
		this.wallpaperOption = wallpaperOption;
	}

	public boolean isUseColorForBackground() {
		return useColorForBackground;
	}

	public void setUseColorForBackground(boolean useColorForBackground) {
		this.useColorForBackground = useColorForBackground;
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
		BufferedImage image = wallpaperImage;
		// With an image set and this flag false, no colour is drawn, so uncovered areas (for
		// example around a centred image) keep whatever was beneath.
		if (useColorForBackground || wallpaperImage == null) {
			if(wallpaperStartColor.equals(wallpaperEndColor)) {
				g2.setColor(wallpaperStartColor);
				g2.fillRect(r.x, r.y, r.width, r.height);
			} else {
				// Gradient runs from y = 0 to y = height, so the start colour is at the top edge
				// and the end colour at the bottom.
				g2.setPaint(new GradientPaint(0, 0, wallpaperStartColor, 0, r.height, wallpaperEndColor));
				g2.fillRect(r.x, r.y, r.width, r.height);
			}
		}
		if (wallpaperImage == null && wallpaperOption.equals(WallpaperOption.Tile)) {
			// Setup tile image and program graphics
			BufferedImage tile = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
			Graphics2D tg = tile.createGraphics();
			// The darker start colour stays visible wherever the gradient squares below do not
			// cover the tile.
			tg.setColor(wallpaperStartColor.darker());
			tg.fillRect(0, 0, 20, 20);
			// Define painter for graphics
			GradientPaint gradient = new GradientPaint(0, 0, wallpaperStartColor, 0, 40, wallpaperEndColor);
			for (int i = 0; i < 5; i++) {
				tg.setPaint(gradient);
			    // The pass with i = 0 fills x 0..18 and y 1..19, leaving the darker base as a
			    // one-pixel line along the top row and right column.
			    tg.fillRect(1 * (i * 20), 1, 19, 19);
			}
			// Write graphics to image
			tg.dispose();
			// Use created image as texture
			image = tile;
		}
		if (image != null) {
			int imageWidth = image.getWidth();
			int imageHeight = image.getHeight();
			if (wallpaperOption.equals(WallpaperOption.Center)) {
				// Example: panel 800x600 and image 200x100 give an offset of (300, 250); an image
				// larger than the panel gets negative offsets and is cropped evenly.
				int translateX = Math.round((r.width - imageWidth) / 2);
				int translateY = Math.round((r.height - imageHeight) / 2);
				AffineTransform xform = new AffineTransform();
				xform.translate(translateX, translateY);
				g2.drawImage(image, xform, null);
			} else if (wallpaperOption.equals(WallpaperOption.Stretch)) {
				// Maps the whole source image onto the whole panel, so the aspect ratio is not
				// kept.
				g2.drawImage(image, r.x, r.y, r.width, r.height, 
						0, 0, imageWidth, imageHeight, null);
			} else if (wallpaperOption.equals(WallpaperOption.Scale)) {
				float scaleWidth = (float)r.width / (float)imageWidth;
				float scaleHeight = (float)r.height / (float)imageHeight;
				// Using the smaller ratio fits the whole image while keeping its aspect ratio.
				// Example: panel 800x600 and image 400x400 give ratios 2 and 1.5, so scale is 1.5,
				// the scaled width is 600 and translateX is 100.
				float scale = Math.min(scaleWidth, scaleHeight);
				int translateX = 0;
				// The axis whose ratio was chosen fills the panel exactly, so its offset stays 0.
				if (scaleWidth == scale) {
					
				} else {
					float scaledWidth = imageWidth*scale;
					translateX = Math.round((r.width - scaledWidth) / 2f);
				}
				int translateY = 0;
				if (scaleHeight == scale) {
					
				} else {
					float scaledHeight = imageHeight*scale;
					translateY = Math.round((r.height - scaledHeight) / 2f);
				}
				AffineTransform xform = new AffineTransform();
				xform.translate(translateX, translateY);
				// Translate is applied before scale, so the offsets are in panel pixels, not in
				// scaled image pixels.
				xform.scale(scale, scale);
				g2.drawImage(image, xform, null);
			} else if (wallpaperOption.equals(WallpaperOption.Tile)) {
				// The texture is anchored at the panel origin and repeats in both directions
				// across the fill.
				g2.setPaint(new TexturePaint(image, new Rectangle(0, 0, imageWidth, imageHeight)));
				g2.fillRect(r.x, r.y, r.width, r.height);
				g2.setPaint(null);
			}
		}
		// Children and border are painted after the wallpaper so they appear on top of it.
		super.paint(g);
		g2.dispose();
		RepaintManager repaintManager = RepaintManager.currentManager(this);
		// Drops any dirty regions still queued for this panel, since the whole area has just been
		// painted.
		repaintManager.markCompletelyClean(this);
	}
	
}
