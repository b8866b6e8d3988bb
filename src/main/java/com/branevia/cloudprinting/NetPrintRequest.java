package com.branevia.cloudprinting;

/**
 * Request Value to pass from cloud to the system
 */
public class NetPrintRequest {

  /* Secure ID and Key */
  private String secureID = null;
  /**
   * ID and key both start null, and nothing here checks that they are set together.
   */
  private String secureKey = null;

  /* SiteCode */
  private String siteCode = null;

  /* Print Name */
  private String printName = null;
  
  /* Print filename */
  private String fileName = null;
  
  /* Passcode */
  private String passCode = null;
  
  /* Printer Name */
  private String printerName = null;

  /* # of Copies  */
  private int copies = 1;

  /* Duplex or not  */
  private boolean duplex = false;
  
  /* Full file name */
  private String fullFileName = null;
  
  /* Whether to print using color or b/w printer  */
  private boolean color = true;
  
  /* List of #of pages  */
  private String pages = null;
  
  /* Preprint  */
  private boolean prePrint = false;

  /**
   * @return the secureID
   */
  public String getSecureID () {
    return secureID;
  }

  /**
   * @param secureID the secureID to set
   */
  public void setSecureID (String secureID) {
    this.secureID = secureID;
  }

  /**
   * @return the secureKey
   */
  public String getSecureKey () {
    return secureKey;
  }

  /**
   * @param secureKey the secureKey to set
   */
  public void setSecureKey (String secureKey) {
    this.secureKey = secureKey;
  }

  /**
   * @return the siteCode
   */
  public String getSiteCode () {
    return siteCode;
  }

  /**
   * @param siteCode the siteCode to set
   */
  public void setSiteCode (String siteCode) {
    this.siteCode = siteCode;
  }

  /**
   * @return the printName
   */
  public String getPrintName () {
    return printName;
  }

  /**
   * @param printName the printName to set
   */
  public void setPrintName (String printName) {
    this.printName = printName;
  }

  /**
   * @return the fileName
   */
  public String getFileName () {
    return fileName;
  }

  /**
   * @param fileName the fileName to set
   */
  public void setFileName (String fileName) {
    this.fileName = fileName;
  }

  /**
   * @return the passCode
   */
  public String getPassCode () {
    return passCode;
  }

  /**
   * @param passCode the passCode to set
   */
  public void setPassCode (String passCode) {
    this.passCode = passCode;
  }

  /**
   * @return the printerName
   */
  public String getPrinterName () {
    return printerName;
  }

  /**
   * @param printerName the printerName to set
   */
  public void setPrinterName (String printerName) {
    this.printerName = printerName;
  }

  /**
   * Set the Number of Copies this job has
   * @param numCopies the numCopies to set
   */
  public void setCopies (int numCopies) {
     // There is no range check, so zero or negative counts are stored as given. Until this is
     // called, copies is 1.
     this.copies = numCopies;
  }

  /**
   * @return the copies
   */
  public int getCopies () {
    return copies;
  }

  /**
   * @param duplex the duplex to set
   */
  public void setDuplex (boolean duplex) {
    this.duplex = duplex;
  }

  /**
   * @return the duplex
   */
  public boolean isDuplex () {
    return duplex;
  }

  /**
   * @return the fullFileName
   */
  public String getFullFileName () {
    return fullFileName;
  }
  
  /**
   * Set the full file name
   * @param fullFileName the fullFileName to set
   */
  public void setFullFileName (String fullFileName) {
    // Stored apart from fileName. Setting one never changes the other.
    this.fullFileName = fullFileName;
  }

  /**
   * @return the color
   */
  public boolean isColor () {
    return color;
  }

  /**
   * @param color the color to set
   */
  public void setColor (boolean color) {
    // Color defaults to true, so a black and white job must set false explicitly.
    this.color = color;
  }

  /**
   * @return the pages
   */
  public String getPages () {
    return pages;
  }

  /**
   * @param pages the pages to set
   */
  public void setPages (String pages) {
    // The page list is kept as free text, and no parsing or validation happens here.
    this.pages = pages;
  }

  /**
   * @return the prePrint
   */
  public boolean isPrePrint () {
    return prePrint;
  }

  /**
   * @param prePrint the prePrint to set
   */
  public void setPrePrint (boolean prePrint) {
    // Defaults to false until set.
    this.prePrint = prePrint;
  }

}
