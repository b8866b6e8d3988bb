package com.valvizo.pagecount;

import com.valvizo.pagecount.common.PageDetail;

/**
 * The colour found for one page of a job while its pages are counted.
 */
public class PageInfoForCount extends PageDetail {
	public boolean isColor() {
		// A null colour flag reads as false.
		return Boolean.TRUE.equals(getColorPage());
	}

	public void setColor(boolean color) {
		setColorPage(color);
	}
}
