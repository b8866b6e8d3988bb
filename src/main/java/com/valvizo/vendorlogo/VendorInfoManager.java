/*
 * Chooses the vendor branding from the vendor key in the cached license data, creates the matching
 * BaseVendorInfo and loads its images before returning it. If image loading fails, the error is
 * logged and the result becomes null, so callers of determineVendorInfo must handle a null return.
 */
package com.valvizo.vendorlogo;

import com.valvizo.cache.CacheManager;
import com.valvizo.types.VendorType;

import javax.imageio.IIOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VendorInfoManager {

  private static final Logger log = LoggerFactory.getLogger(VendorInfoManager.class);

  /**
   * Reads the license cache on every call and builds a new instance with freshly loaded images
   * each time; nothing is kept between calls.
   */
  public BaseVendorInfo determineVendorInfo() {

    int vendorKey = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey().getVendorKey();
    BaseVendorInfo vendorInfo = getVendorInfo(vendorKey);

    return vendorInfo;
  }

  private BaseVendorInfo getVendorInfo(final int vendorKey) {
    VendorType vendor = VendorType.findByKey(vendorKey);

    BaseVendorInfo vendorInfo;

    // An unknown key gives NetZcorePrint; a known type not listed here falls back to ValviZo.
    if (vendor == null) vendorInfo = new NetZcorePrintVendorInfo();
    else if (vendor.equals(VendorType.NetZcorePrint)) vendorInfo = new NetZcorePrintVendorInfo();
    else if (vendor.equals(VendorType.ValviZo)) vendorInfo = new ValviZoVendorInfo();
    else if (vendor.equals(VendorType.ZalbeRiaPrint)) vendorInfo = new ITCVendorInfo();
    else if(vendor.equals(VendorType.NetZcorePrintCloud)) vendorInfo = new NetZcorePrintCloudVendorInfo();
    else vendorInfo = new ValviZoVendorInfo();

    try {
      // Reachable only because this class shares the package with BaseVendorInfo, where loadImages
      // is protected.
      vendorInfo.loadImages();
    } catch (Exception ex) {
      log.error("Error loading vendor info: " + ex.getMessage(), ex);

      // IIOException is the ImageIO read-failure type, so only image read errors get the extra
      // service-account hint in the log.
      if (ex instanceof IIOException) {
        log.warn("If running Windows 2008 you must run the service under a service account, and not as the system user.");
      }

      // Callers get null when the logo images could not be loaded
      vendorInfo = null;
    }

    return vendorInfo;
  }
}
