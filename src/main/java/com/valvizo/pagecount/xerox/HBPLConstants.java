/*
 * Holds the byte signatures and PJL text keys that the HBPL processor matches against a job
 * header, plus regexes that pull fields out of per-page records. The directive keys have no
 * leading '@' because readPJL drops that byte before storing a line, so these keys compare
 * directly with stored lines.
 */
package com.valvizo.pagecount.xerox;

import java.util.regex.Pattern;

public class HBPLConstants
{
    public static final byte[] UEL_SIGNATURE =
    {
        0x1b,
        0x25,
        0x2d,
        0x31,
        0x32,
        0x33,
        0x34,
        0x35,
        0x58
    };
    public static final byte[] PJL_SIGNATURE =
    {
        0x40,
        0x50,
        0x4a,
        0x4c,
        0x20
    };

    public static final String HBPL_DIRECTIVE_BASE = "PJL COMMENT FXJOBINFO";
    public static final String HBPL_PAGECOPIES_DIRECTIVE = "PJL COMMENT FXJOBINFO PAGECOPIES";
    public static final String HBPL_DUPLEXTYPE_DIRECTIVE = "PJL COMMENT FXJOBINFO DUPLEXTYPE";
    public static final String HBPL_PHYSICALPAGES_DIRECTIVE = "PJL COMMENT FXJOBINFO PHYSICALPAGES";
    public static final String HBPL_LOGICALPAGES_DIRECTIVE = "PJL COMMENT FXJOBINFO LOGICALPAGES";
    public static final String HBPL_PAGEINFOBEGIN_DIRECTIVE = HBPL_DIRECTIVE_BASE + " PAGEINFOBEGIN";
    public static final String HBPL_PAGEINFO_DIRECTIVE = HBPL_DIRECTIVE_BASE + " PAGEINFO";
    public static final String HBPL_PAGEINFOEND_DIRECTIVE = HBPL_DIRECTIVE_BASE + " PAGEINFOEND";

    public static final String HBPL_CODE_DUPLEX = "DUPLEX";
    public static final String HBPL_CODE_SIMPLEX = "SIMPLEX";

    /**
     * The lookbehind anchors just after 'SIZE[' and takes digits, dots and 'X'; for example,
     * SIZE[210X297] yields 210X297, and a bracket holding none of these yields an empty match.
     */
    public static final Pattern PATTERN_HBPL_PAGE_SIZE = Pattern.compile("(?<=SIZE\\[)[\\d.X]*");
    public static final Pattern PATTERN_HBPL_PAGE_MODE = Pattern.compile("(?<=MODE\\[)\\w*");
}
