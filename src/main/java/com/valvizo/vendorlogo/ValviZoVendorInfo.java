/*
 * Brands the product as ValviZo On-Site with four logo images, covering light and dark backgrounds
 * in small and large sizes. The four PayStation getters have no images of their own and return the
 * matching non-PayStation field; for example, SmallForDarkBackgroundPayStation yields the same
 * image as SmallForDarkBackground. VendorInfoManager uses this class for the ValviZo type and for
 * any known type that has no branch of its own.
 */
package com.valvizo.vendorlogo;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

public class ValviZoVendorInfo extends BaseVendorInfo {


  public static final String VENDOR_NAME = "ValviZo";
  private String productName = "ValviZo On-Site";
  /**
   * All four stay null until loadImages succeeds; a failed read leaves that field and every later
   * one unset.
   */
  private BufferedImage smallLogoLightBackground;
  private BufferedImage largeLogoLightBackground;
  private BufferedImage smallLogoDarkBackground;
  private BufferedImage largeLogoDarkBackground;


  @Override
  public String getVendorName() {
    return VENDOR_NAME;
  }

  @Override
  public String getProductName() {
    return productName;
  }

  @Override
  protected void loadImages() throws Exception {
    // Each image is read in turn from the classpath through the context class loader; a missing
    // resource makes ImageIO.read throw, which ends loading.
    URL smallLogoURL = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/valvizo-sm-lb.png");
    smallLogoLightBackground = ImageIO.read(smallLogoURL);

    URL largeLogoURL = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/valvizo-lg-lb.png");
    largeLogoLightBackground = ImageIO.read(largeLogoURL);

    smallLogoURL = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/valvizo-sm-db.png");
    smallLogoDarkBackground = ImageIO.read(smallLogoURL);

    largeLogoURL = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/valvizo-lg-db.png");
    largeLogoDarkBackground = ImageIO.read(largeLogoURL);
  }

  @Override
  protected BufferedImage getSmallLogoLightBackground() {
    return smallLogoLightBackground;
  }

  @Override
  protected BufferedImage getLargeLogoLightBackground() {
    return largeLogoLightBackground;
  }

  @Override
  protected BufferedImage getSmallLogoDarkBackground() {
    return smallLogoDarkBackground;
  }

  @Override
  protected BufferedImage getLargeLogoDarkBackground() {
    return largeLogoDarkBackground;
  }

  /**
   * The PayStation variants reuse the plain images, so giving them distinct images would need new
   * fields here and extra reads in loadImages.
   */
  @Override
  protected BufferedImage getSmallLogoLightBackgroundPayStation() {
    return smallLogoLightBackground;
  }

  @Override
  protected BufferedImage getLargeLogoLightBackgroundPayStation() {
    return largeLogoLightBackground;
  }

  @Override
  protected BufferedImage getSmallLogoDarkBackgroundPayStation() {
    return smallLogoDarkBackground;
  }

  @Override
  protected BufferedImage getLargeLogoDarkBackgroundPayStation() {
    return largeLogoDarkBackground;
  }
}
