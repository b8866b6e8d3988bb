/*
 * Registers a top-level separator keyed "seperator" directly in a menu structure.
 */
package com.valvizo.dispatch.view;

public class TopLevelMenuSeparator extends MenuItem {
	
	public TopLevelMenuSeparator(final BaseMenuStructure menuStructure) {
		super(menuStructure, "seperator", "");
	}
}
