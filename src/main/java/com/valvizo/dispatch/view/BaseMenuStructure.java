package com.valvizo.dispatch.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class BaseMenuStructure is the abstract class inherited by each of the different menu structure classes in a system.
 * These menu structure classes store the navigation structure of the application in one place.
 */
public abstract class BaseMenuStructure {

    /** The menu items */
    private final List<MenuItem> allMenuItems = new ArrayList<MenuItem>();

    /** The map of key values from the menu items to the menu item themselves. */
    private final Map<String, MenuItem> keyToMenuItemMap = new HashMap<String, MenuItem>();

    /**
     * Add a menu item to the menu structure.
     * 
     * @param menuItem the menu item
     */
    protected void addMenuItem(final MenuItem menuItem) {
        // The list keeps the order in which items were added, which is the order used for menus.
        allMenuItems.add(menuItem);
        // A duplicate key replaces the map entry, but both items stay in the list, so key lookup
        // returns only the later one.
        keyToMenuItemMap.put(menuItem.getKey(), menuItem);
    }

    /**
     * Gets all menu items in the order they were added to the menu structure.
     * 
     * @return all menu items
     */
    public List<MenuItem> getAllMenuItems() {
        // The live list is returned, so changes made by callers affect every later menu query.
        return allMenuItems;
    }

    /**
     * Gets a menu item by Key from the menu structure.
     * 
     * @param key for the menu
     * 
     * @return the menu item
     */
    public MenuItem getMenuItemByKey(final String key) {
        return keyToMenuItemMap.get(key);
    }

    /**
     * Gets the top level menu items for the menu.
     * 
     * @return all top level menu items
     */
    public List<MenuItem> getTopLevelMenuItems() {
        // Top-level items are those whose parent is null.
        return getSubMenuItems(null);
    }

    /**
     * Gets the sub menu items associated to a parent menu item.
     * 
     * @param parentMenuItem parent menu item
     * @return the sub menu items
     */
    public List<MenuItem> getSubMenuItems(final MenuItem parentMenuItem) {
        final List<MenuItem> items = new ArrayList<MenuItem>();
        for (final MenuItem item : allMenuItems) {
            // Parents are matched by identity, not equals, so the parent must be the same instance
            // that was added.
            if (item.getParentMenuItem() == parentMenuItem) {
                items.add(item);
            }
        }
        // This returns a new list on each call and an empty list when there are no children.
        return items;
    }

    /**
     * The name of the parameter that would be passed to the action triggered by a menu item's key. For a topicId this is
     * "topicId".
     * 
     * @return action parameter key
     */
    public abstract String getActionParameterKey();

    /**
     * Whether the key of the menu item is passed to the action as the action parameter.
     * 
     * @return use action parameter key
     */
    public abstract boolean isUseActionParameterKey();

    /**
     * Gets whether the system requires a user to be logged into the system to use it.
     * 
     * @return requires user
     */
    public abstract boolean isRequiresUser();

    /**
     * Gets whether the system requires an administrator to be logged into the system to use it.
     * 
     * @return requires admin
     */
    public abstract boolean isRequiresAdmin();

    /**
     * Get whether this menu structure requires a user or an administrator to be logged in to use it.
     * 
     * @return requires anyone
     */
    public boolean isRequiresAnyone() {
        // This is true when either the user or the admin requirement applies.
        return isRequiresUser() || isRequiresAdmin();
    }

}
