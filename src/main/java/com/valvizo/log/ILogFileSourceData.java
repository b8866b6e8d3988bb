/*
 * Supplies a log's text as either its last given number of lines or all of it.
 */
package com.valvizo.log;

public interface ILogFileSourceData {
  public abstract StringBuilder getTailLines(int lines);

  public abstract StringBuilder getAllLines();
}
