/*
 * Brands the product as CBORD using just one small and one large image, both read from classpath
 * resources through the thread's context class loader. Every small variant of getLogo returns the
 * same small image, and every large variant returns the same large one, whatever the background or
 * PayStation choice.
 */
package com.valvizo.vendorlogo;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

public class CBORDVendorInfo extends BaseVendorInfo {

  /**
   * Both stay null until loadImages succeeds.
   */
  private BufferedImage smallLogo;
  private BufferedImage largeLogo;

  @Override
  public String getVendorName() {
    return "CBORD";
  }

  @Override
  public String getProductName() {
    return "CBORD Print";
  }

  @Override
  protected void loadImages() throws Exception {
    // If the resource is absent, getResource returns null and ImageIO.read throws
    // IllegalArgumentException; loading then stops and largeLogo is never set.
    URL smallLogoURL =
        Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/cbord-sm.png");
    smallLogo = ImageIO.read(smallLogoURL);

    URL largeLogoURL =
        Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/cbord-lg.png");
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
