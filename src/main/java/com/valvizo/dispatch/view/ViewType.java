/*
 * Defines a fixed set of view kinds, each an integer key with a display description, where two
 * values compare equal by key alone.
 */
package com.valvizo.dispatch.view;

/**
 * View types as type-safe values.
 * 
 */
public class ViewType {

  private int key;
  private String description;

  public static final ViewType CSS        = new ViewType(0, "CSS");
  public static final ViewType JS         = new ViewType(1, "Javascript");
  public static final ViewType HTML       = new ViewType(2, "HTML");
  public static final ViewType JSP        = new ViewType(3, "JSP");
  public static final ViewType Servlet    = new ViewType(4, "Servlet");

  protected ViewType(int key, String description) {
    this.key = key;
    this.description = description;
  }

  public int getKey() {
    return key;
  }

  public int hashCode() {
    return key;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Equality rests on hashCode, which returns the key, so two ViewType instances with the same key
   * are equal even when their descriptions differ. This keeps equals and hashCode consistent for
   * hash-based collections.
   */
  public boolean equals(Object object) {

    if (this == object) { return true; }
    if (object instanceof ViewType) {

      ViewType viewType = (ViewType)object;
      return viewType.hashCode() == this.hashCode();

    }

    return false;

  }

}
