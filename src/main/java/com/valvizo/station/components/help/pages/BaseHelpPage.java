/*
 * Holds one help page's title and body text. Each subclass fills these in through buildPage during
 * construction, and supplements can be appended to the body afterwards.
 */
package com.valvizo.station.components.help.pages;

import com.valvizo.station.components.help.suppliments.BaseHelpSuppliment;

public abstract class BaseHelpPage {
	private String title;
	private String content;
	
	/**
	 * buildPage runs here, before any subclass field initializers, so implementations use only
	 * locals and global state.
	 */
	protected BaseHelpPage() {
		buildPage();
	}
	
	abstract protected void buildPage();
	
	protected void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	protected void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}
	
	/**
	 * Adds the supplement's text after whatever body buildPage set.
	 */
	public void addSuppliment(BaseHelpSuppliment helpSuppliment) {
		content += helpSuppliment.getContent();
	}
}
