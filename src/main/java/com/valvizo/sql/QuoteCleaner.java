package com.valvizo.sql;

public class QuoteCleaner implements SqlCleaner {

	private static final long serialVersionUID = -2026932860778669659L;
	public static final char apostrophe='\'';
    public static final char backtick='`';
    public static final char openingsinglequote=(char)8216;
    public static final char closingsinglequote=(char)8217;
	
	
    /**
     * Used to clean up formatting of strings to be used as character values in SQL statements. 
     * Apostrophes (') and closing single quote marks (’) are replaced by two apostrophes,
     * opening single quote marks (‘) by a backtick.
     * @param sValue - the original string or sql
     * @return new string with the special characters taken care of
     */
    @Override
	public String clean(String sValue) {
		// Without any of the three characters, the same string instance is returned; a null input
		// throws NullPointerException.
		if (sValue.indexOf(apostrophe)!=-1 || sValue.indexOf(openingsinglequote)!=-1 || sValue.indexOf(closingsinglequote)!=-1) {	
			StringBuilder hold = new StringBuilder();	
			for (int i=0; i<sValue.length(); i++) {
				char c = sValue.charAt(i);
				if (c==apostrophe||c==closingsinglequote) {
					// Doubling keeps the quote inside a SQL literal, so O'Neil becomes O''Neil.
					hold.append("''");
				} else if (c==openingsinglequote) {
					hold.append(backtick);
				} else {
					hold.append(c);
				}
			}
			sValue = hold.toString();
		} 
		return sValue;
	}
}
