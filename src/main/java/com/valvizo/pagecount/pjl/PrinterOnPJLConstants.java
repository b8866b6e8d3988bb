/*
 * Holds the PJL SET command text for each PrinterOn-specific job variable as public string
 * constants. Code that reads or writes these directives shares them from here, and each value is
 * the word SET followed by a variable name that starts with PON_.
 */
package com.valvizo.pagecount.pjl;

/**
 * Constants used for reading/writing PrinterOn specific PJL directives
 *
 */
public class PrinterOnPJLConstants {

    public static final String PJL_DIRECTIVE_PON_MODETYPE = "SET PON_MODETYPE";
    /**
     * This string is a prefix of the PON_JOBOWNER and PON_JOBNAME strings, so a starts-with test
     * against it also matches those two directives unless they are tested first.
     */
    public static final String PJL_DIRECTIVE_PON_JOB = "SET PON_JOB";
    public static final String PJL_DIRECTIVE_PON_JOBOWNER = "SET PON_JOBOWNER";
    /**
     * This string is a prefix of the PON_PIN_ENCODING string, so the same starts-with caution
     * applies.
     */
    public static final String PJL_DIRECTIVE_PON_PIN = "SET PON_PIN";
    public static final String PJL_DIRECTIVE_PON_JOBNAME = "SET PON_JOBNAME";
    public static final String PJL_DIRECTIVE_PON_HOSTNAME = "SET PON_HOSTNAME";
    public static final String PJL_DIRECTIVE_PON_USER_EMAIL = "SET PON_USER_EMAIL";
    public static final String PJL_DIRECTIVE_PON_PON_GUID = "SET PON_PON_GUID";
    public static final String PJL_DIRECTIVE_PON_DEVALIAS = "SET PON_DEVALIAS";
    public static final String PJL_DIRECTIVE_PON_REFID = "SET PON_REFID";
    public static final String PJL_DIRECTIVE_PON_SUBMITTYPE = "SET PON_SUBMITTYPE";
    public static final String PJL_DIRECTIVE_PON_COVERPG = "SET PON_COVERPG";
    public static final String PJL_DIRECTIVE_PON_SUBMITFILETYPE = "SET PON_SUBMITFILETYPE";
    public static final String PJL_DIRECTIVE_PON_PASSTHROUGH = "SET PON_PASSTHROUGH";
    public static final String PJL_DIRECTIVE_PON_RENDERINGAPP = "SET PON_RENDERINGAPP";
    public static final String PJL_DIRECTIVE_PON_EMAILLOOKUPUSERTYPE = "SET PON_EMAILLOOKUPUSERTYPE";
    public static final String PJL_DIRECTIVE_PON_OUTPUTFILETYPE = "SET PON_OUTPUTFILETYPE";
    public static final String PJL_DIRECTIVE_PON_CLIENTUID = "SET PON_CLIENTUID";
    public static final String PJL_DIRECTIVE_PON_SESSIONDATA = "SET PON_SESSIONDATA";
    public static final String PJL_DIRECTIVE_PON_PIN_ENCODING = "SET PON_PIN_ENCODING";
    public static final String PJL_DIRECTIVE_PON_S_PASSWORD_MODE = "SET PON_S_PASSWORD_MODE";
    /**
     * This string is a prefix of the PON_S_PASSWORD_MODE string, so a starts-with test against it
     * also matches the mode directive.
     */
    public static final String PJL_DIRECTIVE_PON_S_PASSWORD = "SET PON_S_PASSWORD";
    public static final String PJL_DIRECTIVE_PON_S_JOBATTR = "SET PON_S_JOBATTR";
    public static final String PJL_DIRECTIVE_PON_PROCTIME = "SET PON_PROCTIME";
    public static final String PJL_DIRECTIVE_PON_PROCDATE = "SET PON_PROCDATE";

}
