package com.branevia.cloudprinting;

import com.valvizo.value.CloudPrintJob;
import com.valvizo.value.PrintJob;

/**
 * Response Object to pass from the system to the Cloud
 */
public class NetPrintResponse {

  /* PrintJob */
  private PrintJob printJob = null;
  
  /* Status */
  private int status = -1;
  
  /* Message */
  private String message = null;
  
  /* SubmitID of the Job */
  private int submitID = -1;
  
  /* Printed with Options */
  private boolean printedWithOption = false;
  
  /* Result of printing with the options */
  private int printedWithOptionResult = -1;
  
  /* Should be color print */
  private boolean color = false;
  
  /* PID in the Cloud */
  private int cloudPID = -1;
  
  /* Cloud Print Job */
  private CloudPrintJob cloudPrintJob = null;

  /**
   * @return the printJob
   */
  public PrintJob getPrintJob () {
    return printJob;
  }

  /**
   * @param printJob the printJob to set
   */
  public void setPrintJob (PrintJob printJob) {
    // Held separately from cloudPrintJob. Both start null.
    this.printJob = printJob;
  }

  /**
   * @return the status
   */
  public int getStatus () {
    return status;
  }

  /**
   * @param status the status to set
   */
  public void setStatus (int status) {
    // Status starts at -1, so a response whose status was never set reports -1.
    this.status = status;
  }

  /**
   * @return the message
   */
  public String getMessage () {
    return message;
  }

  /**
   * @param message the message to set
   */
  public void setMessage (String message) {
    this.message = message;
  }

  /**
   * @return the submitID
   */
  public int getSubmitID () {
    return submitID;
  }

  /**
   * @param submitID the submitID to set
   */
  public void setSubmitID (int submitID) {
    // Stays -1 until a submit ID is assigned.
    this.submitID = submitID;
  }

  /**
   * @return the printedWithOption
   */
  public boolean isPrintedWithOption () {
    return printedWithOption;
  }

  /**
   * @param printedWithOption the printedWithOption to set
   */
  public void setPrintedWithOption (boolean printedWithOption) {
    this.printedWithOption = printedWithOption;
  }

  /**
   * @return the printedWithOptionResult
   */
  public int getPrintedWithOptionResult () {
    return printedWithOptionResult;
  }

  /**
   * @param printedWithOptionResult the printedWithOptionResult to set
   */
  public void setPrintedWithOptionResult (int printedWithOptionResult) {
    // Stays -1 until set. It goes with isPrintedWithOption, which starts false.
    this.printedWithOptionResult = printedWithOptionResult;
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
    // Defaults to false here, while the request defaults color to true, so the value must be
    // copied across explicitly.
    this.color = color;
  }

  /**
   * @return the cloudPID
   */
  public int getCloudPID () {
    return cloudPID;
  }

  /**
   * @param cloudPID the cloudPID to set
   */
  public void setCloudPID (int cloudPID) {
    // Stays -1 until a cloud PID is assigned.
    this.cloudPID = cloudPID;
  }

  /**
   * @return the cloudPrintJob
   */
  public CloudPrintJob getCloudPrintJob () {
    return cloudPrintJob;
  }

  /**
   * @param cloudPrintJob the cloudPrintJob to set
   */
  public void setCloudPrintJob (CloudPrintJob cloudPrintJob) {
    this.cloudPrintJob = cloudPrintJob;
  }
}
