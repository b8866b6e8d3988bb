/*
 * Groups the two LDAP browsing actions, attribute and directory, under one subsystem that offers
 * no entry view.
 */
package com.valvizo.dispatch.subsystem.type;

import com.valvizo.dispatch.action.LDAPAttributeBrowserAction;
import com.valvizo.dispatch.action.LDAPDirectoryBrowserAction;
import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.view.View;

/**
 * The LdapBrowserSubSystem enables browsing of LDAP directories and attributes.
 */
public class LdapBrowserSubSystem extends SubSystem {

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.subsystem.SubSystem#getEntryView()
     */
    @Override
    public View getEntryView() {
        // No entry view is supplied; callers always get null from this subsystem.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.subsystem.SubSystem#registerActions()
     */
    @Override
    public void registerActions() {
        // Attribute browsing is registered before directory browsing, which fixes their order in
        // getActionClasses.
        registerAction(LDAPAttributeBrowserAction.class);
        registerAction(LDAPDirectoryBrowserAction.class);
    }
}
