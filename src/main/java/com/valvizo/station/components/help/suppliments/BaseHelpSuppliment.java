/*
 * Holds a block of extra help text that a subclass builds in buildSuppliment during construction,
 * for appending to a page body.
 */
package com.valvizo.station.components.help.suppliments;

public abstract class BaseHelpSuppliment {
	private String content;
	
	protected BaseHelpSuppliment() {
		buildSuppliment();
	}
	
	abstract protected void buildSuppliment();
	
	protected void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}
}
