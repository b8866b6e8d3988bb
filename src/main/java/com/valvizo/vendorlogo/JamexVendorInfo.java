/*
 * Brands the product as Jamex with one small and one large image read from the classpath through
 * the context class loader. Each getter returns the small or large image by size alone, ignoring
 * the background and PayStation distinctions.
 */
package com.valvizo.vendorlogo;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

public class JamexVendorInfo extends BaseVendorInfo {

  public static final String VENDOR_NAME = "Jamex";
  /**
   * Holds the same text as VENDOR_NAME, so getVendorName and getProductName return equal strings.
   */
  private String productName = "Jamex";
  private BufferedImage smallLogo;
  private BufferedImage largeLogo;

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
    // The small image is read first; if that read throws, the large image is never loaded and
    // largeLogo stays null.
    URL smallLogoURL =
        Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/jamex-sm.png");
    smallLogo = ImageIO.read(smallLogoURL);

    URL largeLogoURL =
        Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/jamex-lg.png");
    largeLogo = ImageIO.read(largeLogoURL);
  }

  @Override
  protected BufferedImage getSmallLogoLightBackground() {
    return smallLogo;
  }

  @Override
  protected BufferedImage getLargeLogoLightBackground() {
    return largeLogo;
  }

  @Override
  protected BufferedImage getSmallLogoDarkBackground() {
    return smallLogo;
  }

  @Override
  protected BufferedImage getLargeLogoDarkBackground() {
    return largeLogo;
  }

  @Override
  protected BufferedImage getSmallLogoLightBackgroundPayStation() {
    return smallLogo;
  }

  @Override
  protected BufferedImage getLargeLogoLightBackgroundPayStation() {
    return largeLogo;
  }

  @Override
  protected BufferedImage getSmallLogoDarkBackgroundPayStation() {
    return smallLogo;
  }

  @Override
  protected BufferedImage getLargeLogoDarkBackgroundPayStation() {
    return largeLogo;
  }
}
