package com.valvizo.sql;

/**
 * A literal SQL condition added to a WHERE clause (QueryDef) or to a join's ON clause (JoinDef).
 */
public class CustomParameter {

    /**
     * Used verbatim; nothing here escapes or checks it.
     */
    private final String condition;

    public CustomParameter(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }
}
