/*
 * Contract for escaping string values before they go into SQL.
 */
package com.valvizo.sql;

import java.io.Serializable;

public interface SqlCleaner extends Serializable {
    public abstract String clean(String sValue);
}
