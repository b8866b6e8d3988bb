/*
 * Represents one node of a menu tree, holding its structure, an optional parent, a name and
 * tooltip, an optional action class and a target window. Each protected constructor funnels into
 * one private constructor that stores the fields and registers the item through addMenuItem, so
 * building an item is what adds it to a menu. Child constructors take the structure from their
 * parent, which keeps a branch within one structure. Availability is decided by walking up the
 * parent chain, and display text is branded while the key stays the raw name.
 */
package com.valvizo.dispatch.view;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.key.ValviZoKey;

public class MenuItem {
	
	private final BaseMenuStructure menuStructure;
	private final String name;
	private final String tooltip;
	
	private final Class<?> actionClass;
	
	private final MenuItem parentMenuItem;
	
	private final String targetWindow;
	
	/**
	 * Registration comes after every field here is set, but still before any subclass constructor
	 * body runs.
	 */
	private MenuItem(final BaseMenuStructure menuStructure,
                     final String name,
                     final String tooltip,
                     final Class<?> actionClass,
                     final MenuItem parentMenuItem,
                     final String target) {
		this.menuStructure = menuStructure;
		
		this.name = name;
		this.tooltip = tooltip;
		
		this.actionClass = actionClass;
		
		this.parentMenuItem = parentMenuItem;
		
		this.targetWindow = target;
		
		// Here is the direct call that actually adds the just instantiated
		// menu item into the menu structure.
		menuStructure.addMenuItem(this);
	}
	
	protected MenuItem(final BaseMenuStructure menuStructure, final String name, final String tooltip) {
		this(menuStructure, name, tooltip, null, null, null);
	}
	
	protected MenuItem(final BaseMenuStructure menuStructure,
			           final String name,
			           final String tooltip,
			           final Class<?> actionClass) {
		this(menuStructure, name, tooltip, actionClass, null, null);
	}
	
	protected MenuItem(final BaseMenuStructure menuStructure,
                       final String name,
                       final String tooltip,
                       final Class<?> actionClass,
                       final String target) {
		this(menuStructure, name, tooltip, actionClass, null, target);
	}
	
	protected MenuItem(final MenuItem parentMenuItem, final String name, final String tooltip) {
		// This reads parentMenuItem.menuStructure, so a null parent throws NullPointerException
		// before anything is registered.
		this(parentMenuItem.menuStructure, name, tooltip, null, parentMenuItem, null);
	}
	
	protected MenuItem(final MenuItem parentMenuItem, 
			           final String name, 
			           final String tooltip, 
			           final Class<?> actionClass) {
		this(parentMenuItem.menuStructure, name, tooltip, actionClass, parentMenuItem, null);
	}
	
	protected MenuItem(final MenuItem parentMenuItem, 
                       final String name, 
                       final String tooltip, 
                       final Class<?> actionClass,
                       final String target) {
		this(parentMenuItem.menuStructure, name, tooltip, actionClass, parentMenuItem, target);
	}
	
	/**
	 * A base item with no overriding ancestor is available: for Item2a the call goes to Item2,
	 * whose parent is null, so it returns true. An override in a subclass decides for itself and
	 * for its descendants.
	 */
	public boolean isAvailableToUser(final ValviZoMembership membership,
			                         final ValviZoKey valvizoKey,
			                         final WebActionContext context) {
		
		// check the MenuItem hierarchy to see if this MenuItem is
		// available by checking the MenuItems that are its parents
		// and seeing if they are available (ignore other MenuItems
		// at this level, just test the branch)
		if (parentMenuItem != null) { return parentMenuItem.isAvailableToUser(membership, valvizoKey, context); }
		
		// implicitly available if it has no parent
		return true;
	}
	
	public BaseMenuStructure getMenuStructure() { return menuStructure; }
	
	/**
	 * Name and tooltip are branded on each call through the vendor from CacheManager, while getKey
	 * returns the unbranded name.
	 */
	public String getName() { return CacheManager.getVendor().getBrandedString(name); }
	public String getTooltip() { return CacheManager.getVendor().getBrandedString(tooltip); }
	
	public Class<?> getActionClass() { return actionClass; }
	
	public MenuItem getParentMenuItem() { return parentMenuItem; }
	
	public String getTargetWindow() { return targetWindow; }
	
	public String getKey() { return name; }
}
