/*
 * Brands the product as netZcore PRINT Cloud, keeping a separate field for each of the eight logo
 * variants and renaming the Control Center placeholder to "Admin". loadImages reads eight
 * classpath PNGs through the context class loader, reusing two URL variables within each group.
 * Each getter returns its own field with no fallback to another variant. Because
 * getControlCenterName is overridden, getBrandedString gives different output for "${Control
 * Center}" than the CBORD, ITC and Jamex classes do.
 */
package com.valvizo.vendorlogo;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

public class NetZcorePrintCloudVendorInfo extends BaseVendorInfo {

  public static final String VENDOR_NAME = "netZcore PRINT Cloud";
  private String productName = "netZcore PRINT Cloud";
  /**
   * There is one field per VendorLogoType. All are null until loadImages runs, and a failure
   * part-way through leaves the remaining ones null.
   */
  private BufferedImage smallLogoLightBackground;
  private BufferedImage largeLogoLightBackground;
  private BufferedImage smallLogoDarkBackground;
  private BufferedImage largeLogoDarkBackground;
  private BufferedImage smallLogoLightBackgroundPayStation;
  private BufferedImage largeLogoLightBackgroundPayStation;
  private BufferedImage smallLogoDarkBackgroundPayStation;
  private BufferedImage largeLogoDarkBackgroundPayStation;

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
    // The URL variables are reassigned between reads; each read finishes before its variable is
    // overwritten, so the reuse affects nothing outside this method.
    URL smallLogoURL = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/netzprint-cloud-sm-lb.png");
    smallLogoLightBackground = ImageIO.read(smallLogoURL);

    URL largeLogoURL = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/netzprint-cloud-lg-db.png");
    largeLogoLightBackground = ImageIO.read(largeLogoURL);

    smallLogoURL = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/netzprint-cloud-sm-db.png");
    smallLogoDarkBackground = ImageIO.read(smallLogoURL);

    largeLogoURL = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/netzprint-cloud-lg-db.png");
    largeLogoDarkBackground = ImageIO.read(largeLogoURL);

    // The PayStation variants come from separate resources whose names carry the -paystation
    // suffix.
    URL smallLogoURLPayStation = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/netzprint-cloud-sm-lb-paystation.png");
    smallLogoLightBackgroundPayStation = ImageIO.read(smallLogoURLPayStation);

    URL largeLogoURLPayStation = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/netzprint-cloud-lg-db-paystation.png");
    largeLogoLightBackgroundPayStation = ImageIO.read(largeLogoURLPayStation);

    smallLogoURLPayStation = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/netzprint-cloud-sm-db-paystation.png");
    smallLogoDarkBackgroundPayStation = ImageIO.read(smallLogoURLPayStation);

    largeLogoURLPayStation = Thread.currentThread().getContextClassLoader().getResource("com/valvizo/vendorlogo/netzprint-cloud-lg-db-paystation.png");
    largeLogoDarkBackgroundPayStation = ImageIO.read(largeLogoURLPayStation);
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

  @Override
  protected BufferedImage getSmallLogoLightBackgroundPayStation() {
    return smallLogoLightBackgroundPayStation;
  }

  @Override
  protected BufferedImage getLargeLogoLightBackgroundPayStation() {
    return largeLogoLightBackgroundPayStation;
  }

  @Override
  protected BufferedImage getSmallLogoDarkBackgroundPayStation() {
    return smallLogoDarkBackgroundPayStation;
  }

  @Override
  protected BufferedImage getLargeLogoDarkBackgroundPayStation() {
    return largeLogoDarkBackgroundPayStation;
  }

  /**
   * Replaces the base "Control Center" name, so "${Control Center} settings" becomes "Admin
   * settings" in getBrandedString; the other placeholders keep the base defaults.
   */
  @Override
  public String getControlCenterName() {
    return "Admin";
  }
}
