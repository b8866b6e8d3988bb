/*
 * Reports the outcome of a print server configuration attempt as a success flag, a script location
 * and a message. The flag is a Boolean, so it is null until setConfigSuccessful is called, and
 * callers that unbox it must allow for that.
 */
package com.valvizo.extended;

import java.io.Serializable;

public class PrintServerConfigureResult implements Serializable {

   private static final long serialVersionUID = -4099813927177726006L;

   private Boolean configSuccessful;
   private String configScriptLocation;
   private String resultMessage;

   public Boolean getConfigSuccessful() {
      return configSuccessful;
   }

   public void setConfigSuccessful(Boolean configSuccessful) {
      this.configSuccessful = configSuccessful;
   }

   public String getConfigScriptLocation() {
      return configScriptLocation;
   }

   public void setConfigScriptLocation(String configScriptLocation) {
      this.configScriptLocation = configScriptLocation;
   }

   public String getResultMessage() {
      return resultMessage;
   }

   public void setResultMessage(String resultMessage) {
      this.resultMessage = resultMessage;
   }

}
