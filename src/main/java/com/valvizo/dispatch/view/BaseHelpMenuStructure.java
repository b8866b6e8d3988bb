package com.valvizo.dispatch.view;

/**
 * The Class BaseHelpMenuStructure is a standard base class for the help portion of a menu system. It adds a lookup of the
 * help view of a menu item by its key.
 */
public abstract class BaseHelpMenuStructure extends BaseMenuStructure {

    /**
     * Retrieve the help view for a menu item specified by the specified key if it exists in the mapping.
     * 
     * @param key for the menu
     * 
     * @return the view
     */
    public View getHelpView(final String key) {
        // The cast requires every item stored in a help structure to be a HelpMenuItem; any other
        // type causes a ClassCastException.
        final HelpMenuItem helpMenuItem = (HelpMenuItem) getMenuItemByKey(key);

        if (helpMenuItem != null) {
            return helpMenuItem.getHelpView();
        }

        // An unknown key yields null rather than an exception.
        return null;
    }
}
