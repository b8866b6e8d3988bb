/*
 * Brands text and logos for one vendor: it swaps product-name placeholders in text and returns
 * logo images looked up by VendorLogoType. Subclasses supply the vendor and product names and may
 * override any of the five component names. They also implement loadImages and eight per-variant
 * image getters. getLogo dispatches to those getters, so it only returns real images once
 * loadImages has filled the subclass fields; before that, the shown subclasses return null.
 */
package com.valvizo.vendorlogo;

import com.valvizo.exception.AppException;
import com.valvizo.types.VendorLogoType;
import com.valvizo.util.StrUtil;

import java.awt.image.BufferedImage;

public abstract class BaseVendorInfo {

  /**
   * Placeholder tokens that can appear in unbranded text; getBrandedString replaces each one with
   * the result of its matching name getter.
   */
  public static final String CONTROL_CENTER = "${Control Center}";
  public static final String PAYSTATION = "${ReleaseStation}";
  public static final String AGENT = "${Agent}";
  public static final String GTX = "${GTX}";
  public static final String WEB_CLIENT = "${Web Client}";

  /**
   * Built once at class load by StrUtil.makeRegExSafe, so getBrandedString does not redo this work
   * on each call; these are the patterns passed to replaceAll.
   */
  private static final String regExSafeControlCenter = StrUtil.makeRegExSafe(CONTROL_CENTER);
  private static final String regExSafePayStation = StrUtil.makeRegExSafe(PAYSTATION);
  private static final String regExSafeAgent = StrUtil.makeRegExSafe(AGENT);
  private static final String regExSafeGTX = StrUtil.makeRegExSafe(GTX);
  private static final String regExSafeWebClient = StrUtil.makeRegExSafe(WEB_CLIENT);

  /**
   * Applies the five replacements in a fixed order, each on the previous result. Example: "Open
   * ${Control Center}" becomes "Open Control Center" here and "Open Admin" for the netZcore
   * subclasses. The names are used as replaceAll replacement text, where '$' and '\' are special,
   * so an override that returns those characters must escape them. A null argument throws
   * NullPointerException.
   */
  public String getBrandedString(final String unbrandedString) {
    return unbrandedString.replaceAll(regExSafeControlCenter, getControlCenterName())
        .replaceAll(regExSafePayStation, getPayStationName())
        .replaceAll(regExSafeAgent, getPrintServerAgentName())
        .replaceAll(regExSafeGTX, getGTXName())
        .replaceAll(regExSafeWebClient, getWebClientName());
  }

  public abstract String getVendorName();

  public abstract String getProductName();

  /**
   * Default component names; a subclass overrides one of them to rebrand only that placeholder.
   */
  public String getGTXName() {
    return "GTX";
  }

  public String getControlCenterName() {
    return "Control Center";
  }

  public String getPayStationName() {
    return "PayStation";
  }

  public String getWebClientName() {
    return "Web Client";
  }

  public String getPrintServerAgentName() {
    return "Agent";
  }

  /**
   * Must run before getLogo can return real images; VendorInfoManager calls it right after
   * construction and treats any exception as a failed vendor.
   */
  protected abstract void loadImages() throws Exception;

  /**
   * Matches each of the eight VendorLogoType values to its getter with equals checks. A null
   * argument throws NullPointerException on the first check, and any other value falls through to
   * AppException. The returned image is null if loadImages has not set it.
   */
  public BufferedImage getLogo(final VendorLogoType requestedLogoType) throws AppException {
    if (requestedLogoType.equals(VendorLogoType.SmallForLightBackground)) {
      return getSmallLogoLightBackground();
    }
    if (requestedLogoType.equals(VendorLogoType.LargeForLightBackground)) {
      return getLargeLogoLightBackground();
    }
    if (requestedLogoType.equals(VendorLogoType.SmallForDarkBackground)) {
      return getSmallLogoDarkBackground();
    }
    if (requestedLogoType.equals(VendorLogoType.LargeForDarkBackground)) {
      return getLargeLogoDarkBackground();
    }
    if (requestedLogoType.equals(VendorLogoType.SmallForLightBackgroundPayStation)) {
      return getSmallLogoLightBackgroundPayStation();
    }
    if (requestedLogoType.equals(VendorLogoType.LargeForLightBackgroundPayStation)) {
      return getLargeLogoLightBackgroundPayStation();
    }
    if (requestedLogoType.equals(VendorLogoType.SmallForDarkBackgroundPayStation)) {
      return getSmallLogoDarkBackgroundPayStation();
    }
    if (requestedLogoType.equals(VendorLogoType.LargeForDarkBackgroundPayStation)) {
      return getLargeLogoDarkBackgroundPayStation();
    }

    throw new AppException("Invalid Logo Type requested.");
  }

  protected abstract BufferedImage getSmallLogoLightBackground();
  protected abstract BufferedImage getLargeLogoLightBackground();
  protected abstract BufferedImage getSmallLogoDarkBackground();
  protected abstract BufferedImage getLargeLogoDarkBackground();
  protected abstract BufferedImage getSmallLogoLightBackgroundPayStation();
  protected abstract BufferedImage getLargeLogoLightBackgroundPayStation();
  protected abstract BufferedImage getSmallLogoDarkBackgroundPayStation();
  protected abstract BufferedImage getLargeLogoDarkBackgroundPayStation();
}
