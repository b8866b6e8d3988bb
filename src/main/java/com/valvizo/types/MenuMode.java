/*
 * Holds four menu display modes, each with a numeric id, a CSS class name and a label, and keeps
 * them in a static list in construction order. Lookup by id scans that list, and toString yields
 * the CSS class name. The fields have public setters, so any caller can alter the shared constants
 * at runtime.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuMode {
	
	
	/*************************************************************************
	 * Enum-like class
	 *************************************************************************/
	private static final List<MenuMode> orderedList = new ArrayList<MenuMode>();
	
	public static final int EXPAND_DOWN_ID = 1;
	public static final int EXPAND_RIGHT_ID = 2;
	public static final int EXPAND_OVER_ID = 3;
	public static final int ALWAYS_VISIBLE_ID = 4;
	
	public static final MenuMode expandDownMenuMode = new MenuMode(EXPAND_DOWN_ID, "expandDownMenu", "Menu Expands Down");
	public static final MenuMode expandRightMenuMode = new MenuMode(EXPAND_RIGHT_ID, "expandRightMenu", "Menu Expands Right" );
	public static final MenuMode expandOverMenuMode = new MenuMode(EXPAND_OVER_ID, "expandOverMenu", "Menu Expands Over");
	public static final MenuMode alwaysVisibleMenuMode = new MenuMode(ALWAYS_VISIBLE_ID, "alwaysVisibleMenu", "Menu Always Visible");
	
	private MenuMode( int menuModeId, String cssClassName, String description){
	    this.menuModeId = menuModeId;
	    this.cssClassName = cssClassName;
	    this.description = description;
	    
	    // The list keeps insertion order, so getAllMenuModes and getMenuModeById see down, right,
	    // over, then always visible.
	    orderedList.add( this);
	}
	
	/*************************************************************************
	 * Access and customization of MenuModes
	 *************************************************************************/
	

	public static List<MenuMode> getAllMenuModes(){
	    return Collections.unmodifiableList( new ArrayList<MenuMode>(orderedList));
	}
	
	/**
	 * Linear scan returning the first mode with a matching id, or null if none; with ids 1 to 4
	 * registered, anything else, such as 0 or 5, gives null.
	 */
	public static MenuMode getMenuModeById( int menuModeId){
	    
	    for( MenuMode nextMode : orderedList){
		
		if( nextMode.menuModeId == menuModeId){
		    return nextMode;
		}
	    }
	    
	    return null;
	}
	
	/*************************************************************************
	 * Instance fields
	 *************************************************************************/
	
	private int menuModeId;
	
	private String cssClassName;
	
	private String description;
	
	/*************************************************************************
	 * Property Acccessors 
	 *************************************************************************/
	
	public int getMenuModeId() {
		return menuModeId;
	}

	/**
	 * hashCode, equals and getMenuModeById all read this id, so changing it on a shared constant
	 * changes how that constant is found and compared.
	 */
	public void setMenuModeId(int menuModeId) {
		this.menuModeId = menuModeId;
	}

	public String getCssClassName() {
		return cssClassName;
	}

	public void setCssClassName(String cssClassName) {
		this.cssClassName = cssClassName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public int hashCode()
	{
	    return menuModeId;
	}
	
	@Override
	public String toString()
	{
	    return cssClassName;
	}
	
	@Override
	public boolean equals( Object that)
	{
	    boolean equal = false;
	    
	    // Checks the exact runtime class rather than using instanceof, and a null argument yields
	    // false.
	    if( that != null && that.getClass().equals(MenuMode.class) )
	    {
		MenuMode menuMode = (MenuMode)that;
		
		equal = (menuMode.menuModeId == this.menuModeId);
	    }
	    
	    return equal;
	    
	}

}
