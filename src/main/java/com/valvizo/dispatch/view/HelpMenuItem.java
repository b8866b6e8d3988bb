/*
 * Extends a menu item with an optional help view and a lazily built list of related help topics,
 * and compares help items by key. Constructors without a help view leave it null. The other
 * constructors forward to the matching MenuItem constructor, which registers the item before
 * helpView is assigned.
 */
package com.valvizo.dispatch.view;

import java.util.ArrayList;
import java.util.List;

public class HelpMenuItem extends MenuItem {
	
	private List<HelpMenuItem> relatedTopics = null;
	
	private final View helpView;
	
	
	protected HelpMenuItem(final BaseMenuStructure menuStructure, final String name, final String tooltip) {
		super(menuStructure, name, tooltip);
		
		helpView = null;
	}
	
	protected HelpMenuItem(final BaseMenuStructure menuStructure,
			               final String name,
			               final String tooltip,
			               final Class<?> actionClass,
			               final View helpView) {
		
		super(menuStructure, name, tooltip, actionClass);
		
		this.helpView = helpView;
	}
	
	protected HelpMenuItem(final HelpMenuItem parentMenuItem, final String name, final String tooltip) {

		super(parentMenuItem, name, tooltip);
		
		helpView = null;
	}
	
	protected HelpMenuItem(final HelpMenuItem parentMenuItem, 
                           final String name, 
                           final String tooltip, 
                           final Class<?> actionClass,
                           final View helpView) {
		
		super(parentMenuItem, name, tooltip, actionClass);
		
		this.helpView = helpView;
	}
	
	protected HelpMenuItem(final HelpMenuItem parentMenuItem, 
                           final String name, 
                           final String tooltip, 
                           final Class<?> actionClass,
                           final String target,
                           final View helpView) {
		
		super(parentMenuItem, name, tooltip, actionClass, target);
		
		this.helpView = helpView;
	}
	
	/**
	 * This is a hook for subclasses, and the default yields an empty list that getRelatedTopics
	 * builds once and caches.
	 */
	protected List<HelpMenuItem> buildRelatedTopics() { return new ArrayList<HelpMenuItem>(); }
	
	public View getHelpView() { return helpView; }
	
	public List<HelpMenuItem> getRelatedTopics() {
		// If buildRelatedTopics returns null, the cache stays empty and the hook runs again on the
		// next call.
		if (relatedTopics == null) {
			relatedTopics = this.buildRelatedTopics();
		}
		
		return relatedTopics;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) { return true; }
		// Equality uses the raw name from getKey, so two help items with the same name are equal,
		// and a help item never equals a plain MenuItem.
		if (obj instanceof HelpMenuItem) {
			return this.getKey().equals(((HelpMenuItem)obj).getKey());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getKey().hashCode();
	}
}
