/*
 * Answers both log queries with the fixed text "Unknown Log File", reading nothing.
 */
package com.valvizo.log;

public class UnknownLogFileSourceData implements ILogFileSourceData {
  @Override
  public StringBuilder getTailLines(int lines) {
    return new StringBuilder("Unknown Log File");
  }

  @Override
  public StringBuilder getAllLines() {
    return new StringBuilder("Unknown Log File");
  }
  
    
}
