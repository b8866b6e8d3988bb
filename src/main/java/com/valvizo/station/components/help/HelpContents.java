/*
 * Keeps help pages in the order they were added and hands them back by zero-based position.
 */
package com.valvizo.station.components.help;

import com.valvizo.station.components.help.pages.BaseHelpPage;

import java.util.ArrayList;
import java.util.List;

public class HelpContents {
	final List<BaseHelpPage> helpPages = new ArrayList<BaseHelpPage>();
	
	public void addPage(BaseHelpPage helpPage) {
		helpPages.add(helpPage);
	}
	
	/**
	 * Throws IndexOutOfBoundsException when pageNum is negative or not below getNumPages().
	 */
	public BaseHelpPage getPage(int pageNum) {
		return helpPages.get(pageNum);
	}
	
	public int getNumPages() {
		return helpPages.size();
	}
}
