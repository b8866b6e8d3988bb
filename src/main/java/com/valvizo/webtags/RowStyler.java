/*
 * Hands out row class attributes in a cycle, one for each table row background that is set in the
 * cached ControlCenterBranding, up to three. The constructor counts the non-empty backgrounds and
 * fills styles in order, skipping empty ones. getNextStyle then cycles through them, and reset
 * restarts the cycle.
 */
package com.valvizo.webtags;

import com.valvizo.cache.CacheManager;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ControlCenterBranding;

public class RowStyler {

	private int arrayPos = 0;
	private int arraySize = 0;
	private ControlCenterBranding branding = null;
	private String[] styles = null;

	public RowStyler() {
		branding = CacheManager.getControlCenterBrandingCache().getControlCenterBranding();

		if (null != branding) {
			arrayPos = 0;
			arraySize = getColorCount();
			styles = new String[arraySize];
			int counter = 0;
			// E.g. with backgrounds 1 and 3 set, styles becomes [rowStyle1, rowStyle3] and rows
			// alternate between those two.
			if (!StrUtil.isEmpty(branding.getTableDataRowStyle1Bg())) {
				styles[counter++] = "class='rowStyle1'";
			}

			if (!StrUtil.isEmpty(branding.getTableDataRowStyle2Bg())) {
				styles[counter++] = "class='rowStyle2'";
			}

			if (!StrUtil.isEmpty(branding.getTableDataRowStyle3Bg())) {
				styles[counter] = "class='rowStyle3'";
			}
		}
	}

	public void reset() {
		arrayPos= 0;
	}

	public String getNextStyle() {
		// Returns an empty string when there is no branding or no background is set.
		if (null == styles || arraySize <= 0) {
			return "";
		} else {
			if (arrayPos == arraySize) {
				arrayPos = 0;
			}
		}
		
		return styles[arrayPos++];
	}
	
	private int getColorCount() {
		int count = 0;
		
		if (null != branding) {
			if (!StrUtil.isEmpty(branding.getTableDataRowStyle1Bg())) {
				count++;
			}
		
			if (!StrUtil.isEmpty(branding.getTableDataRowStyle2Bg())) {
				count++;
			}
		
			if (!StrUtil.isEmpty(branding.getTableDataRowStyle3Bg())) {
				count++;
			}
		}
		
		return count;
	}
}
