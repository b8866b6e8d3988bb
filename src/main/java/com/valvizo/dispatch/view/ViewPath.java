/*
 * Defines a closed set of named view locations as public static constants, each pairing an integer
 * key with a path string and built through a private constructor. Callers pick a constant and read
 * its location to build a view or servlet address, or read its key to identify it. Folder
 * locations end with '/'. The servlet paths in the 500 range have no trailing slash, except the
 * generic file path.
 */
package com.valvizo.dispatch.view;

/**
 * View path (folder) names as a set of type-safe values.
 * 
 * Folder path locations end with '/'.
 * 
 */
public class ViewPath {

  /**
   * Numeric identifier grouped by hundreds: 0 for the root, the 100s for user views, the 200s for
   * admin views (the 230s for admin help), the 300s for shared areas and the 500s for servlet
   * mappings.
   */
  private int key;
  /**
   * Folder entries end in '/', so appending a file name needs no extra separator: user plus
   * 'index.jsp' gives '/user/index.jsp'.
   */
  private String location;

  /**
   * Root location, the only entry whose location is just '/'.
   */
  public static final ViewPath base                     = new ViewPath( 0, "/");
  public static final ViewPath user                     = new ViewPath( 100, "/user/");
  public static final ViewPath userHelp                 = new ViewPath( 101, "/user/help/");
  public static final ViewPath admin                    = new ViewPath( 200, "/admin/" );
  public static final ViewPath adminAuth                = new ViewPath( 201, "/admin/auth/");
  public static final ViewPath adminClass               = new ViewPath( 202, "/admin/class/" );
  public static final ViewPath adminConnector           = new ViewPath( 203, "/admin/connector/");
  public static final ViewPath adminMobile              = new ViewPath( 203, "/admin/mobile/");
  public static final ViewPath adminPaypoint            = new ViewPath( 204, "/admin/paypoint/");
  public static final ViewPath adminPricing             = new ViewPath( 205, "/admin/pricing/");
  public static final ViewPath adminPriceLine           = new ViewPath( 205, "/admin/priceline/");
  public static final ViewPath adminPrintHammer         = new ViewPath( 206, "/admin/printhammer/" );
  public static final ViewPath adminPrinterCatalog      = new ViewPath( 207, "/admin/printercatalog/");
  public static final ViewPath adminReport              = new ViewPath( 208, "/admin/report/");
  public static final ViewPath adminScheduledQuota      = new ViewPath( 209, "/admin/scheduledquota/");
  public static final ViewPath adminWebBranding         = new ViewPath( 210, "/admin/webbranding/");
  public static final ViewPath adminWebCheck            = new ViewPath( 211, "/admin/webcheck/");
  public static final ViewPath adminImportUser          = new ViewPath( 212, "/admin/importuser/");
  public static final ViewPath adminCreditCard          = new ViewPath( 213, "/admin/creditcard/");
  public static final ViewPath adminTransaction         = new ViewPath( 214, "/admin/transaction/");
  public static final ViewPath adminUpgrade             = new ViewPath( 215, "/admin/upgrade/");
  public static final ViewPath adminTLS                 = new ViewPath( 216, "/admin/tls/");
  
  /**
   * Help folders nest under '/admin/help/', and each subsection sits one level below it with the
   * next key in the 230s.
   */
  public static final ViewPath adminHelp                = new ViewPath( 230, "/admin/help/");
  public static final ViewPath adminHelpUsers           = new ViewPath( 231, "/admin/help/users/");
  public static final ViewPath adminHelpPayment         = new ViewPath( 232, "/admin/help/payment/");
  public static final ViewPath adminHelpPrinting        = new ViewPath( 233, "/admin/help/printing/");
  public static final ViewPath adminHelpReports         = new ViewPath( 234, "/admin/help/reports/");
  public static final ViewPath adminHelpAdvanced        = new ViewPath( 235, "/admin/help/advanced/");
  
  public static final ViewPath valviZoSupportLink       = new ViewPath( 240, "http://vendor-help.example/");
  public static final ViewPath adminScheduleJob         = new ViewPath( 241, "/admin/schedulejob/");
  
  /**
   * Shared top-level folders outside the user and admin trees, keyed consecutively from 301.
   */
  public static final ViewPath common                   = new ViewPath( 301, "/common/");
  public static final ViewPath devTools                 = new ViewPath( 302, "/devtools/");
  public static final ViewPath start                    = new ViewPath( 303, "/start/");
  public static final ViewPath images                   = new ViewPath( 304, "/images/");
  public static final ViewPath netZcoreCloudPrintingApp = new ViewPath( 305, "/netZcoreCloudPrintingApp/");

  /** Generic view file servlet path */
  public static final ViewPath servletGenericFile       = new ViewPath(501, "/file/");
  
  /** Vendor logo servlet path */
  public static final ViewPath vendorLogoServlet        = new ViewPath(502, "/vendorlogo");
  
  /** Path for servlet that displays branding images */
  public static final ViewPath brandingImageViewServlet = new ViewPath(503, "/branding/image");
  
  /** Image server servlet path */
  public static final ViewPath imageServer              = new ViewPath(504, "/ImageServer");
  
  /** Path for servlet that sends popup messages to the web client */
  public static final ViewPath webClientMessageServlet  = new ViewPath(505, "/clientpopupmessage");
  
  /** Resource servlet path */
  public static final ViewPath resourceServlet          = new ViewPath(506, "/resource");


  /**
   * Private, so no values exist beyond the constants declared here. Because equals is not
   * overridden, comparison is by reference identity, which works since each static final constant
   * is created only once at class initialization.
   */
  private ViewPath(int key, String location) {
    this.key = key;
    this.location = location;
  }

  public int getKey() {
    return key;
  }

  public String getLocation() {
    return location;
  }

}
