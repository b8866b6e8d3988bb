/*
 * Escapes a string for use inside a single-quoted SQL literal. Backslashes are doubled, straight
 * and right curly quotes become two straight quotes, a left curly quote becomes a backtick, and a
 * NUL character becomes the text \000.
 */
package com.valvizo.sql;

public class SlashCleaner implements SqlCleaner {
    private static final long serialVersionUID = -7885755199324049182L;

    public SlashCleaner() {
        super();
    }

    @Override
	public String clean(String sValue) {
        // Quick scan first, so strings with none of these characters are returned as the same
        // object without copying; sValue must not be null, since contains throws
        // NullPointerException on null.
        if(sValue.contains("\\") || sValue.indexOf(0)!=-1 ||
                sValue.indexOf('\'')!=-1 || sValue.indexOf('\u2018')!=-1 || sValue.indexOf('\u2019')!=-1) {
            StringBuilder hold = new StringBuilder();
            for(int i=0; i<sValue.length(); i++) {
                char c = sValue.charAt(i);
                if(c == '\\')
                    hold.append("\\\\");
                else if(c == '\'' || c == '\u2019')
                    hold.append("''");
                else if(c == '\u2018')
                    hold.append('`');
                else if(c == 0)
                    hold.append("\\000");
                else
                    hold.append(c);
            }
            sValue = hold.toString();
        }
        return sValue;
    }

}
