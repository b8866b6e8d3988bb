/*
 * Collects the page records between the first line exactly equal to PAGEINFOBEGIN and the first
 * line exactly equal to PAGEINFOEND.
 */
package com.valvizo.pagecount.xerox;

import com.valvizo.pagecount.pjl.PJLContext;

import java.util.ArrayList;
import java.util.List;

public class HBPLPJLContext extends PJLContext
{
	public List<String> getFXPageInfoDirectives()
	{
		List<String> directives = new ArrayList<String>();
		try
		{
			int pageInfoBeginIndex = getLines().indexOf(HBPLConstants.HBPL_PAGEINFOBEGIN_DIRECTIVE);
			int pageInfoEndIndex = getLines().indexOf(HBPLConstants.HBPL_PAGEINFOEND_DIRECTIVE);
			for (String s : getLines().subList(pageInfoBeginIndex + 1, pageInfoEndIndex))
			{
				// Drops the PAGEINFO key plus one separator, so '... PAGEINFO SIZE[210X297]
				// MODE[COLOR]' becomes 'SIZE[210X297] MODE[COLOR]'. Lines no longer than that are
				// skipped, and a missing marker yields an empty list.
				int idLen = HBPLConstants.HBPL_PAGEINFO_DIRECTIVE.length()+1;
				if(idLen < s.length()) {
					s = s.substring(idLen, s.length());
					directives.add(s);
				}				
			}
		}
		catch (Exception examException)
		{
		}
		return directives;
	}
}
