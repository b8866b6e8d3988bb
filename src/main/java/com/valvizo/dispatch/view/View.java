/*
 * Describes a dispatch target by its type, path, name and an optional help view, all set in the
 * constructors and never changed afterwards. Equality and hashing both rest on the joined path
 * name alone, so the two stay consistent.
 */
package com.valvizo.dispatch.view;

import com.valvizo.dispatch.Dispatchable;

public class View implements Dispatchable {
    private ViewType viewType;
    private String name;
    private ViewPath viewPath;
    private View helpView;
    
    public static final String NAME_KEY =  "_view";
    
    public View(ViewType viewType, ViewPath viewPath,
            String name) {
        this.viewType = viewType;
        this.viewPath = viewPath;
        this.name = name;
        // The three-argument form leaves the help view null, so callers of getHelpView must allow
        // for null.
        this.helpView =null;
    }
    public View(ViewType viewType, ViewPath viewPath,
            String name, View helpView) {
        this.viewType = viewType;
        this.viewPath = viewPath;
        this.name = name;
        this.helpView = helpView;
    }
    
    public ViewType getViewType() {
        return viewType;
    }
    public ViewPath getViewPath() {
        return viewPath;
    }
    public String getName() {
        return name;
    }
    public View getHelpView() {
        return helpView;
    }
    public String toString() {
        return name;
    }
    /**
     * Joins the path's location and the name with no separator, skipping whichever is null. For
     * example, a location of "/admin/" and a name of "users.jsp" give "/admin/users.jsp".
     */
    public String getPathName() {
        String pathName =  "";
        if (viewPath != null) {
            pathName += viewPath.getLocation();
        }
        if (name != null) {
            pathName += name;
        }
        return pathName;
    }
    /**
     * Two views with the same path name are equal even when their types or help views differ.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (obj instanceof View) {
            return this.getPathName().equals(((View) obj).getPathName());
        } else {
            return false;
        }
    }
    
    public int hashCode() {
        return this.getPathName().hashCode();
    }
}
