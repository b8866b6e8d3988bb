/*
 * Builds a fixed two-level sample menu as a singleton structure whose items are all static fields.
 * Class initialization creates the instance first and then builds each item in declaration order.
 * Each MenuItem constructor hands itself to addMenuItem, so field order is registration order.
 * Top-level items attach to the instance, and child items take their structure from the parent
 * they are given. None of the items has an action class, and the structure reports that neither a
 * user nor an admin is required.
 */
package com.valvizo.dispatch.view;

public class FakeMenuStructure extends BaseMenuStructure {
	
	/**
	 * This must stay above every item field, because static initializers run in textual order and
	 * an item built while this is still null would fail when it calls addMenuItem.
	 */
	private static final FakeMenuStructure instance = new FakeMenuStructure();
	
	/**
	 * This is passed as the action class for items that have none, which matches the
	 * three-argument constructors used for Item2 and Item3 since they also leave the action class
	 * null.
	 */
	private static final Class<?> noActionClass = null;
	
	/**
	 * The first call triggers class initialization, so an outside caller only gets the instance
	 * after every item below has been constructed and registered.
	 */
	public static FakeMenuStructure getInstance() { return instance; }
	
	@Override
	public boolean isRequiresUser() { return false; }

	@Override
	public boolean isRequiresAdmin() { return false; }
	
	@Override
	public String getActionParameterKey() { return null; }
	
	@Override
	public boolean isUseActionParameterKey() { return false; }
	
	public static final MenuItem Item1 = new MenuItem(instance, "Item 1", "Menu Item 1", noActionClass);
	
	public static final MenuItem Item2 = new MenuItem(instance, "Item 2", "Menu Item 2");
	/**
	 * Children must be declared after their parent because Item2 is read here, and a parent that
	 * is still null would throw in MenuItem when its structure is read.
	 */
	public static final MenuItem Item2a = new MenuItem(Item2, "Item 2a", "Menu Item 2a", noActionClass);
	public static final MenuItem Item2b = new MenuItem(Item2, "Item 2b", "Menu Item 2b", noActionClass);
	public static final MenuItem Item2c = new MenuItem(Item2, "Item 2c", "Menu Item 2c", noActionClass);
	public static final MenuItem Item2d = new MenuItem(Item2, "Item 2d", "Menu Item 2d", noActionClass);
	
	public static final MenuItem Item3 = new MenuItem(instance, "Item 3", "Menu Item 3");
	public static final MenuItem Item3a = new MenuItem(Item3, "Item 3a", "Menu Item 3a", noActionClass);
	public static final MenuItem Item3b = new MenuItem(Item3, "Item 3b", "Menu Item 3b", noActionClass);
	public static final MenuItem Item3c = new MenuItem(Item3, "Item 3c", "Menu Item 3c", noActionClass);
	public static final MenuItem Item3d = new MenuItem(Item3, "Item 3d", "Menu Item 3d", noActionClass);
	public static final MenuItem Item3e = new MenuItem(Item3, "Item 3e", "Menu Item 3e", noActionClass);
	public static final MenuItem Item3f = new MenuItem(Item3, "Item 3f", "Menu Item 3f", noActionClass);
	public static final MenuItem Item3g = new MenuItem(Item3, "Item 3g", "Menu Item 3g", noActionClass);
	public static final MenuItem Item3h = new MenuItem(Item3, "Item 3h", "Menu Item 3h", noActionClass);
	
	/**
	 * It is registered after Item3h and before Item4, so it falls between the Item 3 and Item 4
	 * groups in registration order.
	 */
	public static final MenuItem Separator1 = new TopLevelMenuSeparator(instance);
	
	public static final MenuItem Item4 = new MenuItem(instance, "Item 4", "Menu Item 4", noActionClass);
	public static final MenuItem Item4a = new MenuItem(Item4, "Item 4a", "Menu Item 4a", noActionClass);
	public static final MenuItem Item4b = new MenuItem(Item4, "Item 4b", "Menu Item 4b", noActionClass);
	public static final MenuItem Item4c = new MenuItem(Item4, "Item 4c", "Menu Item 4c", noActionClass);
	public static final MenuItem Item4d = new MenuItem(Item4, "Item 4d", "Menu Item 4d", noActionClass);
	public static final MenuItem Item4e = new MenuItem(Item4, "Item 4e", "Menu Item 4e", noActionClass);
	
	public static final MenuItem Item5 = new MenuItem(instance, "Item 5", "Menu Item 5", noActionClass);
	public static final MenuItem Item5a = new MenuItem(Item5, "Item 5a", "Menu Item 5a", noActionClass);
    public static final MenuItem Item5b = new MenuItem(Item5, "Item 5b", "Menu Item 5b", noActionClass);
    public static final MenuItem Item5c = new MenuItem(Item5, "Item 5c", "Menu Item 5c", noActionClass);
    public static final MenuItem Item5d = new MenuItem(Item5, "Item 5d", "Menu Item 5d", noActionClass);
    public static final MenuItem Item5e = new MenuItem(Item5, "Item 5e", "Menu Item 5e", noActionClass);
    public static final MenuItem Item5f = new MenuItem(Item5, "Item 5f", "Menu Item 5f", noActionClass);
	
	public static final MenuItem Item6 = new MenuItem(instance, "Item 6", "Menu Item 6", noActionClass);
	public static final MenuItem Item6a = new MenuItem(Item6, "Item 6a", "Menu Item 6a", noActionClass);
	public static final MenuItem Item6b = new MenuItem(Item6, "Item 6b", "Menu Item 6b", noActionClass);
	
	public static final MenuItem Item7 = new MenuItem(instance, "Item 7", "Menu Item 7", noActionClass);
	public static final MenuItem Item7a = new MenuItem(Item7, "Item 7a", "Menu Item 7a", noActionClass);
	public static final MenuItem Item7b = new MenuItem(Item7, "Item 7b", "Menu Item 7b", noActionClass);
	public static final MenuItem Item7c = new MenuItem(Item7, "Item 7c", "Menu Item 7c", noActionClass);
	
}
