/*
 * Collects the results of checking a print server: two validity flags, lists of auto-configure
 * errors, operation errors and informational text, and the spooler type with its CUPS and LPRng
 * paths, commands and file permissions. The constructor runs resetValidation, which sets both
 * flags true and empties the lists. Callers then append messages and set the flags as checks fail.
 * The list getters hand out read-only snapshots, while the other fields are plain values with
 * setters.
 */
package com.valvizo.extended;

import com.valvizo.types.PrintSpoolerType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrintServerInformation implements Serializable {

   private static final long serialVersionUID = 3499090466789161876L;

   /**
    * Both flags start true through the constructor and change only through their setters or
    * resetValidation. The add methods never touch them, so a caller that records an error must
    * also clear the matching flag itself.
    */
   private boolean isValidForAutoConfigure;
   private boolean isValidForOperation;
   /**
    * The three message lists are created once and are then only appended to or cleared, never
    * replaced, so resetValidation can empty them in place.
    */
   private List<String> autoConfigureErrors = new ArrayList<String>();
   private List<String> operationErrors = new ArrayList<String>();
   private List<String> informationalText = new ArrayList<String>();

   /**
    * Null until setSpoolerType is called. resetValidation leaves this field and every path,
    * command and port field unchanged.
    */
   private PrintSpoolerType spoolerType;

   private String agentGS4Home;
   /**
    * Boxed, so an unknown port can be held as null; the primitive boolean fields cannot do this
    * and default to false.
    */
   private Integer cupsIPPPort;
   private String cupsSpoolDirectory;
   private String cupsCertificateDirectory;
   private String cupsConfFile;
   private boolean cupsConfFileReadable;
   private boolean cupsConfFileEditable;
   private String cupsBackendDirectory;
   private String cupsNotifierDirectory;
   private String cupsVersion;

   /**
    * The LPRng command and file fields mirror the CUPS group. No code here ties which group is
    * filled to spoolerType.
    */
   private String lprngLPCCommand;
   private String lprngLPRCommand;
   private String lprngLPRMCommand;
   private String lprngConfFile;
   private String lprngPermFile;
   private String lprngCheckPCCommand;
   private boolean lprngConfFileEditable;
   private boolean lprngPermFileEditable;

   /**
    * Calling resetValidation here sets both validity flags to true; without it the primitive flags
    * would start false.
    */
   public PrintServerInformation() {
      resetValidation();
   }

   public boolean isValidForAutoConfigure() {
      return isValidForAutoConfigure;
   }

   public void setValidForAutoConfigure(boolean validForAutoConfigure) {
      isValidForAutoConfigure = validForAutoConfigure;
   }

   public boolean isValidForOperation() {
      return isValidForOperation;
   }

   public void setValidForOperation(boolean validForOperation) {
      isValidForOperation = validForOperation;
   }

   /**
    * Returns an unmodifiable copy taken at call time. Errors added later do not appear in a list
    * already handed out, and callers cannot change the internal list.
    */
   public List<String> getAutoConfigureErrors() {
      return Collections.unmodifiableList(new ArrayList<String>(autoConfigureErrors));
   }

   /**
    * Null and duplicate messages are appended as given; nothing is filtered.
    */
   public void addAutoConfigureError(String autoConfigureError) {
      autoConfigureErrors.add(autoConfigureError);
   }

   public List<String> getOperationErrors() {
      return Collections.unmodifiableList(new ArrayList<String>(operationErrors));
   }

   public void addOperationError(String operationError) {
      operationErrors.add(operationError);
   }

   public List<String> getInformationalText() {
      return Collections.unmodifiableList(new ArrayList<String>(informationalText));
   }

   public void addInformationalText(String informationalText) {
      this.informationalText.add(informationalText);
   }

   /**
    * Restores the state the constructor creates, with both flags true and all three message lists
    * empty, ready for a fresh validation pass.
    */
   public void resetValidation() {
      isValidForAutoConfigure = true;
      isValidForOperation = true;
      autoConfigureErrors.clear();
      operationErrors.clear();
      informationalText.clear();
   }

   public PrintSpoolerType getSpoolerType() {
      return spoolerType;
   }

   public void setSpoolerType(PrintSpoolerType spoolerType) {
      this.spoolerType = spoolerType;
   }

   public String getAgentGS4Home() {
      return agentGS4Home;
   }

   public void setAgentGS4Home(String agentGS4Home) {
      this.agentGS4Home = agentGS4Home;
   }

   public Integer getCupsIPPPort() {
      return cupsIPPPort;
   }

   public void setCupsIPPPort(Integer cupsIPPPort) {
      this.cupsIPPPort = cupsIPPPort;
   }

   public String getCupsSpoolDirectory() {
      return cupsSpoolDirectory;
   }

   public void setCupsSpoolDirectory(String cupsSpoolDirectory) {
      this.cupsSpoolDirectory = cupsSpoolDirectory;
   }

   public String getCupsCertificateDirectory() {
      return cupsCertificateDirectory;
   }

   public void setCupsCertificateDirectory(String cupsCertificateDirectory) {
      this.cupsCertificateDirectory = cupsCertificateDirectory;
   }

   public String getCupsConfFile() {
      return cupsConfFile;
   }

   public boolean isCupsConfFileReadable() {
      return cupsConfFileReadable;
   }

   public void setCupsConfFileReadable(boolean cupsConfFileReadable) {
      this.cupsConfFileReadable = cupsConfFileReadable;
   }

   /**
    * The readable and editable flags are separate fields set by their own setters and are not
    * derived from this path.
    */
   public void setCupsConfFile(String cupsConfFile) {
      this.cupsConfFile = cupsConfFile;
   }

   public boolean isCupsConfFileEditable() {
      return cupsConfFileEditable;
   }

   public void setCupsConfFileEditable(boolean cupsConfFileEditable) {
      this.cupsConfFileEditable = cupsConfFileEditable;
   }

   public String getCupsBackendDirectory() {
      return cupsBackendDirectory;
   }

   public void setCupsBackendDirectory(String cupsBackendDirectory) {
      this.cupsBackendDirectory = cupsBackendDirectory;
   }

   public String getCupsNotifierDirectory() {
      return cupsNotifierDirectory;
   }

   public void setCupsNotifierDirectory(String cupsNotifierDirectory) {
      this.cupsNotifierDirectory = cupsNotifierDirectory;
   }

   public String getCupsVersion() {
      return cupsVersion;
   }

   public void setCupsVersion(String cupsVersion) {
      this.cupsVersion = cupsVersion;
   }

   public String getLprngLPCCommand() {
      return lprngLPCCommand;
   }

   public void setLprngLPCCommand(String lprngLPCCommand) {
      this.lprngLPCCommand = lprngLPCCommand;
   }

   public String getLprngLPRCommand() {
      return lprngLPRCommand;
   }

   public void setLprngLPRCommand(String lprngLPRCommand) {
      this.lprngLPRCommand = lprngLPRCommand;
   }

   public String getLprngLPRMCommand() {
      return lprngLPRMCommand;
   }

   public void setLprngLPRMCommand(String lprngLPRMCommand) {
      this.lprngLPRMCommand = lprngLPRMCommand;
   }

   public String getLprngConfFile() {
      return lprngConfFile;
   }

   public void setLprngConfFile(String lprngConfFile) {
      this.lprngConfFile = lprngConfFile;
   }

   public String getLprngPermFile() {
      return lprngPermFile;
   }

   public void setLprngPermFile(String lprngPermFile) {
      this.lprngPermFile = lprngPermFile;
   }

   public String getLprngCheckPCCommand() {
      return lprngCheckPCCommand;
   }

   public void setLprngCheckPCCommand(String lprngCheckPCCommand) {
      this.lprngCheckPCCommand = lprngCheckPCCommand;
   }

   public boolean isLprngConfFileEditable() {
      return lprngConfFileEditable;
   }

   public void setLprngConfFileEditable(boolean lprngConfFileEditable) {
      this.lprngConfFileEditable = lprngConfFileEditable;
   }

   public boolean isLprngPermFileEditable() {
      return lprngPermFileEditable;
   }

   public void setLprngPermFileEditable(boolean lprngPermFileEditable) {
      this.lprngPermFileEditable = lprngPermFileEditable;
   }

}
