/*
 * Constants for PJL job headers: the byte sequence that opens a job, the @PJL command prefix, the
 * directive names that carry job settings, comment prefixes for user and file names, and printer
 * language names.
 */
package com.valvizo.pagecount.pjl;

public class PJLConstants
{
    // Start with "UEL" signature (including starting ESC).
    public static final byte[] UEL_SIGNATURE = {0x1B, '%', '-', '1', '2', '3', '4', '5', 'X'};

    public static final byte[] PJL_SIGNATURE = {'@', 'P', 'J', 'L', ' '};

    /**
     * Multi-word directives such as SET DUPLEX include their single inner space, so a comparison
     * needs that exact spacing.
     */
    public static final String PJL_DIRECTIVE_JOB_NAME = "JOB NAME";
    public static final String PJL_DIRECTIVE_ENTER_LANGUAGE = "ENTER LANGUAGE";
    public static final String PJL_DIRECTIVE_GRAYSCALE = "GRAYSCALE";
    public static final String PJL_DIRECTIVE_SET_RENDERMODE = "SET RENDERMODE";
    public static final String PJL_DIRECTIVE_SET_COPIES = "SET COPIES";
    public static final String PJL_DIRECTIVE_QTY = "QTY";
    public static final String PJL_DIRECTIVE_SET_DUPLEX = "SET DUPLEX";
    public static final String PJL_DIRECTIVE_SET_PAPERWIDTH = "SET PAPERWIDTH";
    public static final String PJL_DIRECTIVE_SET_PAPERLENGTH = "SET PAPERLENGTH";
    public static final String PJL_DIRECTIVE_SET_JOBATTR = "SET JOBATTR";
    public static final String PJL_DIRECTIVE_SET_HOSTLOGINNAME = "SET HOSTLOGINNAME";
    public static final String PJL_DIRECTIVE_SET_USERNAME = "SET USERNAME";
    public static final String PJL_DIRECTIVE_SET_JOBNAME = "SET JOBNAME";
    public static final String PJL_DIRECTIVE_SET_HOST = "SET HOST";

    /**
     * These prefixes end with a colon and a space, so the text after them is the value itself.
     */
    public static final String PJL_COMMENT_USERNAME = "Username: ";
    public static final String PJL_COMMENT_FILENAME = "App Filename: ";

    /**
     * The PDF entry is the same string that PDFProcessor returns from getPrinterLanguageID.
     */
    public static final String LANG_PCL = "PCL";
    public static final String LANG_PCLXL = "PCLXL";
    public static final String LANG_POSTSCRIPT = "POSTSCRIPT";
    public static final String LANG_HPGL2 = "HPGL2";
    public static final String LANG_PDF = "PDF";
    public static final String LANG_PCL3GUI = "PCL3GUI";
    public static final String LANG_HBPL = "HBPL";
}
