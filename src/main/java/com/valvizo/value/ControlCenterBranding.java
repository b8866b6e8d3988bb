/*
 * Holds a large set of appearance settings as mutable properties, grouped by screen area such as
 * the global page, page header, navigation menu, panel buttons, tables, links and buttons. The
 * settings are colour strings, raw image bytes, image positioning flags and CssBgRepeatType tiling
 * modes. Every setter first passes the current and the incoming value to setModified, which comes
 * from BaseBranding, and only then replaces the field, so the parent sees both values before the
 * old one is gone. Each repeat mode can also be set from a text key, which is resolved through
 * CssBgRepeatType.find and then goes through the same typed setter. Getters return the stored
 * values directly and substitute no defaults when read.
 */
package com.valvizo.value;

import com.valvizo.types.CssBgRepeatType;
import com.valvizo.value.minimal.BaseBranding;

/**
 * Adds area-specific fields on top of BaseBranding. All state is held in plain instance fields
 * with no synchronization, so changing one instance from several threads at once needs outside
 * locking.
 */
public class ControlCenterBranding extends BaseBranding {

	/**
	 * When instances are serialized, Java compares this value on reading, and changing it makes
	 * earlier streams fail to load. Fields added later without changing it come back as null,
	 * false or zero rather than their initializer values, because initializers do not run during
	 * deserialization.
	 */
	private static final long serialVersionUID = 6421438674680507456L;

	/**
	 * Starting value of navMenuItemBorder. A new instance keeps it until setNavMenuItemBorder is
	 * called, and a later null clears it rather than restoring this constant.
	 */
	public static final String DEFAULT_NAV_MENU_ITEM_BORDER = "#000000";
	/**
	 * Starting value of navMenuItemBg. This field and navMenuItemBorder are the only colour fields
	 * that do not start as null.
	 */
	public static final String DEFAULT_NAV_MENU_ITEM_BG = "#FFFFFF";


	/**
	 * Colour fields like this one are stored exactly as given. Nothing checks the format, so null,
	 * an empty string or any other text is accepted; the two constants above show the hex form
	 * used.
	 */
	private String globalFg = null;

	private String globalBg = null;

	/**
	 * Image fields hold raw bytes and start as null. The setter keeps the caller's array reference
	 * and the getter returns that same array, so writing into either alters the stored image
	 * without passing through setModified.
	 */
	private byte[] globalBgImage = null;

	/**
	 * Positioning flag for the global background image. It starts as false and is stored
	 * separately, whether or not globalBgImage is set.
	 */
	private boolean globalBgImageTopLeft = false;

	/**
	 * Every repeat field starts at repeatNo rather than null, so a fresh instance reports a tiling
	 * mode even when no image is present.
	 */
	private CssBgRepeatType globalBgImageRepeat = CssBgRepeatType.repeatNo;

	/**
	 * The top-left corner image has a repeat mode but, unlike the global and page header images,
	 * no positioning flag.
	 */
	private byte[] topLeftCornerBgImage = null;

	private CssBgRepeatType topLeftCornerBgImageRepeat = CssBgRepeatType.repeatNo;


	private String pageHeaderFg = null;

	private String pageHeaderBg = null;

	private byte[] pageHeaderBgImage = null;

	/**
	 * Page header counterpart of globalBgImageTopLeft, also false at start.
	 */
	private boolean pageHeaderBgImageLeft = false;

	private CssBgRepeatType pageHeaderBgImageRepeat = CssBgRepeatType.repeatNo;


	private String headerLinkFg = null;

	private String headerLinkOnHoverFg = null;


	private String navMenuFg = null;

	private String navMenuBg = null;

	/**
	 * Initialised from DEFAULT_NAV_MENU_ITEM_BORDER, so getNavMenuItemBorder returns that constant
	 * until a setter replaces it.
	 */
	private String navMenuItemBorder = DEFAULT_NAV_MENU_ITEM_BORDER;

	private byte[] navMenuBgImage = null;

	private CssBgRepeatType navMenuBgImageRepeat = CssBgRepeatType.repeatNo;


	private String navMenuItemFg = null;

	/**
	 * Initialised from DEFAULT_NAV_MENU_ITEM_BG, while the matching foreground colour
	 * navMenuItemFg starts as null.
	 */
	private String navMenuItemBg = DEFAULT_NAV_MENU_ITEM_BG;

	private byte[] navMenuItemBgImage = null;

	private CssBgRepeatType navMenuItemBgImageRepeat = CssBgRepeatType.repeatNo;


	private String navMenuItemOnHoverFg = null;

	private String navMenuItemOnHoverBg = null;


	private String panelSelectedButtonFg = null;

	private String panelSelectedButtonBg = null;

	private String panelSelectedButtonBorder = null;

	private byte[] panelSelectedButtonBgImage = null;

	private CssBgRepeatType panelSelectedButtonBgImageRepeat = CssBgRepeatType.repeatNo;


	private String panelSelectedButtonOnHoverFg = null;

	private String panelSelectedButtonOnHoverBg = null;


	private String panelDeselectedButtonFg = null;

	private String panelDeselectedButtonBg = null;

	private String panelDeselectedButtonBorder = null;

	private byte[] panelDeselectedButtonBgImage = null;

	private CssBgRepeatType panelDeselectedButtonBgImageRepeat = CssBgRepeatType.repeatNo;


	private String panelDeselectedButtonOnHoverFg = null;

	private String panelDeselectedButtonOnHoverBg = null;


	private String tableOuterBorder = null;

	private String tableHeaderBorder = null;

	private String tableHeaderFg = null;

	private String tableHeaderBg = null;

	private String tableDataBorder = null;

	private String tableDataFg = null;

	private String tableDataRowStyle1Bg = null;

	private String tableDataRowStyle2Bg = null;

	private String tableDataRowStyle3Bg = null;


	private String contentHeaderFg = null;

	private String contentHeaderBg = null;


	private String globalLinkFg = null;

	private String globalLinkOnHoverFg = null;


	private String buttonBorder = null;

	private String buttonFace = null;

	private String buttonText = null;


	public String getGlobalFg() {
		return globalFg;
	}

	public void setGlobalFg(String globalFg) {
		// Must run before the assignment, because it receives the value still held together with
		// the new one. For example, setting a colour on a fresh instance passes (null, that
		// colour); swapping the two lines would hand it the new value twice.
		setModified(this.globalFg, globalFg);
		// The assignment is unconditional: the field is overwritten even when the new value equals
		// the old, and any decision about whether a change happened is left to setModified.
		this.globalFg = globalFg;
	}


	public String getGlobalBg() {
		return globalBg;
	}

	public void setGlobalBg(String globalBg) {
		setModified(this.globalBg, globalBg);
		this.globalBg = globalBg;
	}


	public byte[] getGlobalBgImage() {
		return globalBgImage;
	}

	public void setGlobalBgImage(byte[] globalBgImage) {
		// For arrays, setModified receives two references. Any content comparison would happen in
		// BaseBranding, since nothing here compares the bytes.
		setModified(this.globalBgImage, globalBgImage);
		this.globalBgImage = globalBgImage;
	}

	public boolean isGlobalBgImageTopLeft() {
		return globalBgImageTopLeft;
	}

	public void setGlobalBgImageTopLeft(boolean globalBgImageTopLeft) {
		// The primitive flag goes to setModified unchanged, so the pair is for example (false,
		// true) on the first switch from the starting value.
		setModified(this.globalBgImageTopLeft, globalBgImageTopLeft);
		this.globalBgImageTopLeft = globalBgImageTopLeft;
	}

	public CssBgRepeatType getGlobalBgImageRepeat() {
		return globalBgImageRepeat;
	}

	public void setGlobalBgImageRepeat(CssBgRepeatType globalBgImageRepeat) {
		setModified(this.globalBgImageRepeat, globalBgImageRepeat);
		this.globalBgImageRepeat = globalBgImageRepeat;
	}

	/**
	 * Converts a text key with CssBgRepeatType.find and delegates to the typed setter, so
	 * modification tracking runs once, inside that setter. Whatever find returns for an unknown or
	 * null key is stored as is, since no check happens here.
	 */
	public void setGlobalBgImageRepeat(String globalBgImageRepeatKey) {
		setGlobalBgImageRepeat(CssBgRepeatType.find(globalBgImageRepeatKey));
	}


	public byte[] getTopLeftCornerBgImage() {
		return topLeftCornerBgImage;
	}

	public void setTopLeftCornerBgImage(byte[] topLeftCornerBgImage) {
		setModified(this.topLeftCornerBgImage, topLeftCornerBgImage);
		this.topLeftCornerBgImage = topLeftCornerBgImage;
	}

	public CssBgRepeatType getTopLeftCornerBgImageRepeat() {
		return topLeftCornerBgImageRepeat;
	}

	public void setTopLeftCornerBgImageRepeat(CssBgRepeatType topLeftCornerBgImageRepeat) {
		setModified(this.topLeftCornerBgImageRepeat, topLeftCornerBgImageRepeat);
		this.topLeftCornerBgImageRepeat = topLeftCornerBgImageRepeat;
	}

	/**
	 * Java chooses between this overload and the typed one from the static argument type. A bare
	 * null argument is therefore ambiguous and has to be cast to String or CssBgRepeatType.
	 */
	public void setTopLeftCornerBgImageRepeat(String topLeftCornerBgImageRepeatKey) {
		setTopLeftCornerBgImageRepeat(CssBgRepeatType.find(topLeftCornerBgImageRepeatKey));
	}


	public String getPageHeaderFg() {
		return pageHeaderFg;
	}

	public void setPageHeaderFg(String pageHeaderFg) {
		setModified(this.pageHeaderFg, pageHeaderFg);
		this.pageHeaderFg = pageHeaderFg;
	}


	public String getPageHeaderBg() {
		return pageHeaderBg;
	}

	public void setPageHeaderBg(String pageHeaderBg) {
		setModified(this.pageHeaderBg, pageHeaderBg);
		this.pageHeaderBg = pageHeaderBg;
	}


	public byte[] getPageHeaderBgImage() {
		return pageHeaderBgImage;
	}

	public void setPageHeaderBgImage(byte[] pageHeaderBgImage) {
		// Passing null removes the page header image; its left flag and repeat mode keep their
		// values and are changed only through their own setters.
		setModified(this.pageHeaderBgImage, pageHeaderBgImage);
		this.pageHeaderBgImage = pageHeaderBgImage;
	}

	public boolean isPageHeaderBgImageLeft() {
		return pageHeaderBgImageLeft;
	}

	public void setPageHeaderBgImageLeft(boolean pageHeaderBgImageLeft) {
		setModified(this.pageHeaderBgImageLeft, pageHeaderBgImageLeft);
		this.pageHeaderBgImageLeft = pageHeaderBgImageLeft;
	}

	public CssBgRepeatType getPageHeaderBgImageRepeat() {
		return pageHeaderBgImageRepeat;
	}

	public void setPageHeaderBgImageRepeat(CssBgRepeatType pageHeaderBgImageRepeat) {
		setModified(this.pageHeaderBgImageRepeat, pageHeaderBgImageRepeat);
		this.pageHeaderBgImageRepeat = pageHeaderBgImageRepeat;
	}

	public void setPageHeaderBgImageRepeat(String pageHeaderBgImageRepeatKey) {
		// Key-based path for the page header repeat mode, following the same route as the global
		// and corner versions.
		setPageHeaderBgImageRepeat(CssBgRepeatType.find(pageHeaderBgImageRepeatKey));
	}


	public String getHeaderLinkFg() {
		return headerLinkFg;
	}

	public void setHeaderLinkFg(String headerLinkFg) {
		setModified(this.headerLinkFg, headerLinkFg);
		this.headerLinkFg = headerLinkFg;
	}


	public String getHeaderLinkOnHoverFg() {
		return headerLinkOnHoverFg;
	}

	public void setHeaderLinkOnHoverFg(String headerLinkOnHoverFg) {
		setModified(this.headerLinkOnHoverFg, headerLinkOnHoverFg);
		this.headerLinkOnHoverFg = headerLinkOnHoverFg;
	}


	public String getNavMenuFg() {
		return navMenuFg;
	}

	public void setNavMenuFg(String navMenuFg) {
		setModified(this.navMenuFg, navMenuFg);
		this.navMenuFg = navMenuFg;
	}


	public String getNavMenuBg() {
		return navMenuBg;
	}

	public void setNavMenuBg(String navMenuBg) {
		setModified(this.navMenuBg, navMenuBg);
		this.navMenuBg = navMenuBg;
	}


	public String getNavMenuItemBorder() {
		return navMenuItemBorder;
	}

	public void setNavMenuItemBorder(String navMenuItemBorder) {
		// A null passed here replaces the default border, and nothing in this class falls back to
		// DEFAULT_NAV_MENU_ITEM_BORDER afterwards.
		setModified(this.navMenuItemBorder, navMenuItemBorder);
		this.navMenuItemBorder = navMenuItemBorder;
	}


	public byte[] getNavMenuBgImage() {
		return navMenuBgImage;
	}

	public void setNavMenuBgImage(byte[] navMenuBgImage) {
		setModified(this.navMenuBgImage, navMenuBgImage);
		this.navMenuBgImage = navMenuBgImage;
	}

	public CssBgRepeatType getNavMenuBgImageRepeat() {
		return navMenuBgImageRepeat;
	}

	public void setNavMenuBgImageRepeat(CssBgRepeatType navMenuBgImageRepeat) {
		setModified(this.navMenuBgImageRepeat, navMenuBgImageRepeat);
		this.navMenuBgImageRepeat = navMenuBgImageRepeat;
	}

	public void setNavMenuBgImageRepeat(String navMenuBgImageRepeatKey) {
		// Key-based path for the navigation menu image repeat mode, resolved the same way before
		// reaching setNavMenuBgImageRepeat.
		setNavMenuBgImageRepeat(CssBgRepeatType.find(navMenuBgImageRepeatKey));
	}


	public String getNavMenuItemFg() {
		return navMenuItemFg;
	}

	public void setNavMenuItemFg(String navMenuItemFg) {
		setModified(this.navMenuItemFg, navMenuItemFg);
		this.navMenuItemFg = navMenuItemFg;
	}

	public String getNavMenuItemBg() {
		return navMenuItemBg;
	}

	public void setNavMenuItemBg(String navMenuItemBg) {
		// Replaces the white starting value set from DEFAULT_NAV_MENU_ITEM_BG; as with every
		// setter, the old and new strings are reported first.
		setModified(this.navMenuItemBg, navMenuItemBg);
		this.navMenuItemBg = navMenuItemBg;
	}

	public byte[] getNavMenuItemBgImage() {
		return navMenuItemBgImage;
	}

	public void setNavMenuItemBgImage(byte[] navMenuItemBgImage) {
		setModified(this.navMenuItemBgImage, navMenuItemBgImage);
		this.navMenuItemBgImage = navMenuItemBgImage;
	}

	public CssBgRepeatType getNavMenuItemBgImageRepeat() {
		return navMenuItemBgImageRepeat;
	}

	public void setNavMenuItemBgImageRepeat(CssBgRepeatType navMenuItemBgImageRepeat) {
		setModified(this.navMenuItemBgImageRepeat, navMenuItemBgImageRepeat);
		this.navMenuItemBgImageRepeat = navMenuItemBgImageRepeat;
	}

	public void setNavMenuItemBgImageRepeat(String navMenuItemBgImageRepeatKey) {
		// Key-based path for the navigation item image repeat mode.
		setNavMenuItemBgImageRepeat(CssBgRepeatType.find(navMenuItemBgImageRepeatKey));
	}


	public String getNavMenuItemOnHoverFg() {
		return navMenuItemOnHoverFg;
	}

	public void setNavMenuItemOnHoverFg(String navMenuItemOnHoverFg) {
		// Hover colours are separate fields with no link to the normal ones, so setting
		// navMenuItemFg leaves this one null unless it is set too.
		setModified(this.navMenuItemOnHoverFg, navMenuItemOnHoverFg);
		this.navMenuItemOnHoverFg = navMenuItemOnHoverFg;
	}


	public String getNavMenuItemOnHoverBg() {
		return navMenuItemOnHoverBg;
	}

	public void setNavMenuItemOnHoverBg(String navMenuItemOnHoverBg) {
		setModified(this.navMenuItemOnHoverBg, navMenuItemOnHoverBg);
		this.navMenuItemOnHoverBg = navMenuItemOnHoverBg;
	}


	public String getPanelSelectedButtonFg() {
		return panelSelectedButtonFg;
	}

	public void setPanelSelectedButtonFg(String panelSelectedButtonFg) {
		setModified(this.panelSelectedButtonFg, panelSelectedButtonFg);
		this.panelSelectedButtonFg = panelSelectedButtonFg;
	}


	public String getPanelSelectedButtonBg() {
		return panelSelectedButtonBg;
	}

	public void setPanelSelectedButtonBg(String panelSelectedButtonBg) {
		setModified(this.panelSelectedButtonBg, panelSelectedButtonBg);
		this.panelSelectedButtonBg = panelSelectedButtonBg;
	}


	public String getPanelSelectedButtonBorder() {
		return panelSelectedButtonBorder;
	}

	public void setPanelSelectedButtonBorder(String panelSelectedButtonBorder) {
		// The selected and deselected panel button groups have the same fields and setters, each
		// group stored on its own. Updating one group does not copy any value into the other.
		setModified(this.panelSelectedButtonBorder, panelSelectedButtonBorder);
		this.panelSelectedButtonBorder = panelSelectedButtonBorder;
	}


	public byte[] getPanelSelectedButtonBgImage() {
		return panelSelectedButtonBgImage;
	}

	public void setPanelSelectedButtonBgImage(byte[] panelSelectedButtonBgImage) {
		setModified(this.panelSelectedButtonBgImage, panelSelectedButtonBgImage);
		this.panelSelectedButtonBgImage = panelSelectedButtonBgImage;
	}

	public CssBgRepeatType getPanelSelectedButtonBgImageRepeat() {
		return panelSelectedButtonBgImageRepeat;
	}

	public void setPanelSelectedButtonBgImageRepeat(CssBgRepeatType panelSelectedButtonBgImageRepeat) {
		setModified(this.panelSelectedButtonBgImageRepeat, panelSelectedButtonBgImageRepeat);
		this.panelSelectedButtonBgImageRepeat = panelSelectedButtonBgImageRepeat;
	}

	public void setPanelSelectedButtonBgImageRepeat(String panelSelectedButtonBgImageRepeatKey) {
		// Key-based path for the selected panel button repeat mode.
		setPanelSelectedButtonBgImageRepeat(CssBgRepeatType.find(panelSelectedButtonBgImageRepeatKey));
	}


	public String getPanelSelectedButtonOnHoverFg() {
		return panelSelectedButtonOnHoverFg;
	}

	public void setPanelSelectedButtonOnHoverFg(String panelSelectedButtonOnHoverFg) {
		setModified(this.panelSelectedButtonOnHoverFg, panelSelectedButtonOnHoverFg);
		this.panelSelectedButtonOnHoverFg = panelSelectedButtonOnHoverFg;
	}


	public String getPanelSelectedButtonOnHoverBg() {
		return panelSelectedButtonOnHoverBg;
	}

	public void setPanelSelectedButtonOnHoverBg(String panelSelectedButtonOnHoverBg) {
		setModified(this.panelSelectedButtonOnHoverBg, panelSelectedButtonOnHoverBg);
		this.panelSelectedButtonOnHoverBg = panelSelectedButtonOnHoverBg;
	}


	public String getPanelDeselectedButtonFg() {
		return panelDeselectedButtonFg;
	}

	public void setPanelDeselectedButtonFg(String panelDeselectedButtonFg) {
		setModified(this.panelDeselectedButtonFg, panelDeselectedButtonFg);
		this.panelDeselectedButtonFg = panelDeselectedButtonFg;
	}


	public String getPanelDeselectedButtonBg() {
		return panelDeselectedButtonBg;
	}

	public void setPanelDeselectedButtonBg(String panelDeselectedButtonBg) {
		setModified(this.panelDeselectedButtonBg, panelDeselectedButtonBg);
		this.panelDeselectedButtonBg = panelDeselectedButtonBg;
	}


	public String getPanelDeselectedButtonBorder() {
		return panelDeselectedButtonBorder;
	}

	public void setPanelDeselectedButtonBorder(String panelDeselectedButtonBorder) {
		setModified(this.panelDeselectedButtonBorder, panelDeselectedButtonBorder);
		this.panelDeselectedButtonBorder = panelDeselectedButtonBorder;
	}


	public byte[] getPanelDeselectedButtonBgImage() {
		return panelDeselectedButtonBgImage;
	}

	public void setPanelDeselectedButtonBgImage(byte[] panelDeselectedButtonBgImage) {
		setModified(this.panelDeselectedButtonBgImage, panelDeselectedButtonBgImage);
		this.panelDeselectedButtonBgImage = panelDeselectedButtonBgImage;
	}

	public CssBgRepeatType getPanelDeselectedButtonBgImageRepeat() {
		return panelDeselectedButtonBgImageRepeat;
	}

	public void setPanelDeselectedButtonBgImageRepeat(CssBgRepeatType panelDeselectedButtonBgImageRepeat) {
		setModified(this.panelDeselectedButtonBgImageRepeat, panelDeselectedButtonBgImageRepeat);
		this.panelDeselectedButtonBgImageRepeat = panelDeselectedButtonBgImageRepeat;
	}

	public void setPanelDeselectedButtonBgImageRepeat(String panelDeselectedButtonBgImageRepeatKey) {
		// Key-based path for the deselected panel button repeat mode, the last of the overloads
		// that take a text key.
		setPanelDeselectedButtonBgImageRepeat(CssBgRepeatType.find(panelDeselectedButtonBgImageRepeatKey));
	}


	public String getPanelDeselectedButtonOnHoverFg() {
		return panelDeselectedButtonOnHoverFg;
	}

	public void setPanelDeselectedButtonOnHoverFg(String panelDeselectedButtonOnHoverFg) {
		setModified(this.panelDeselectedButtonOnHoverFg, panelDeselectedButtonOnHoverFg);
		this.panelDeselectedButtonOnHoverFg = panelDeselectedButtonOnHoverFg;
	}


	public String getPanelDeselectedButtonOnHoverBg() {
		return panelDeselectedButtonOnHoverBg;
	}

	public void setPanelDeselectedButtonOnHoverBg(String panelDeselectedButtonOnHoverBg) {
		setModified(this.panelDeselectedButtonOnHoverBg, panelDeselectedButtonOnHoverBg);
		this.panelDeselectedButtonOnHoverBg = panelDeselectedButtonOnHoverBg;
	}


	public String getTableOuterBorder() {
		return tableOuterBorder;
	}

	public void setTableOuterBorder(String tableOuterBorder) {
		// The table group holds separate border colours for the outer edge, the header and data
		// cells, each starting as null and set independently.
		setModified(this.tableOuterBorder, tableOuterBorder);
		this.tableOuterBorder = tableOuterBorder;
	}


	public String getTableHeaderBorder() {
		return tableHeaderBorder;
	}

	public void setTableHeaderBorder(String tableHeaderBorder) {
		setModified(this.tableHeaderBorder, tableHeaderBorder);
		this.tableHeaderBorder = tableHeaderBorder;
	}


	public String getTableHeaderFg() {
		return tableHeaderFg;
	}

	public void setTableHeaderFg(String tableHeaderFg) {
		setModified(this.tableHeaderFg, tableHeaderFg);
		this.tableHeaderFg = tableHeaderFg;
	}


	public String getTableHeaderBg() {
		return tableHeaderBg;
	}

	public void setTableHeaderBg(String tableHeaderBg) {
		setModified(this.tableHeaderBg, tableHeaderBg);
		this.tableHeaderBg = tableHeaderBg;
	}


	public String getTableDataBorder() {
		return tableDataBorder;
	}

	public void setTableDataBorder(String tableDataBorder) {
		setModified(this.tableDataBorder, tableDataBorder);
		this.tableDataBorder = tableDataBorder;
	}


	public String getTableDataFg() {
		return tableDataFg;
	}

	public void setTableDataFg(String tableDataFg) {
		setModified(this.tableDataFg, tableDataFg);
		this.tableDataFg = tableDataFg;
	}


	public String getTableDataRowStyle1Bg() {
		return tableDataRowStyle1Bg;
	}

	public void setTableDataRowStyle1Bg(String tableDataRowStyle1Bg) {
		// The three row-style backgrounds are only stored here. Nothing in this class chooses
		// which row uses which style, so a null in one of them is simply returned as null.
		setModified(this.tableDataRowStyle1Bg, tableDataRowStyle1Bg);
		this.tableDataRowStyle1Bg = tableDataRowStyle1Bg;
	}


	public String getTableDataRowStyle2Bg() {
		return tableDataRowStyle2Bg;
	}

	public void setTableDataRowStyle2Bg(String tableDataRowStyle2Bg) {
		setModified(this.tableDataRowStyle2Bg, tableDataRowStyle2Bg);
		this.tableDataRowStyle2Bg = tableDataRowStyle2Bg;
	}


	public String getTableDataRowStyle3Bg() {
		return tableDataRowStyle3Bg;
	}

	public void setTableDataRowStyle3Bg(String tableDataRowStyle3Bg) {
		setModified(this.tableDataRowStyle3Bg, tableDataRowStyle3Bg);
		this.tableDataRowStyle3Bg = tableDataRowStyle3Bg;
	}


	public String getContentHeaderFg() {
		return contentHeaderFg;
	}

	public void setContentHeaderFg(String contentHeaderFg) {
		setModified(this.contentHeaderFg, contentHeaderFg);
		this.contentHeaderFg = contentHeaderFg;
	}


	public String getContentHeaderBg() {
		return contentHeaderBg;
	}

	public void setContentHeaderBg(String contentHeaderBg) {
		setModified(this.contentHeaderBg, contentHeaderBg);
		this.contentHeaderBg = contentHeaderBg;
	}


	public String getGlobalLinkFg() {
		return globalLinkFg;
	}

	public void setGlobalLinkFg(String globalLinkFg) {
		// The global link colours are independent of headerLinkFg and headerLinkOnHoverFg, and
		// setting one pair leaves the other unchanged.
		setModified(this.globalLinkFg, globalLinkFg);
		this.globalLinkFg = globalLinkFg;
	}


	public String getGlobalLinkOnHoverFg() {
		return globalLinkOnHoverFg;
	}

	public void setGlobalLinkOnHoverFg(String globalLinkOnHoverFg) {
		setModified(this.globalLinkOnHoverFg, globalLinkOnHoverFg);
		this.globalLinkOnHoverFg = globalLinkOnHoverFg;
	}


	public String getButtonBorder() {
		return buttonBorder;
	}

	public void setButtonBorder(String buttonBorder) {
		// The plain button fields (border, face and text) have no image or repeat setting, unlike
		// the panel buttons.
		setModified(this.buttonBorder, buttonBorder);
		this.buttonBorder = buttonBorder;
	}

	public String getButtonFace() {
		return buttonFace;
	}

	public void setButtonFace(String buttonFace) {
		setModified(this.buttonFace, buttonFace);
		this.buttonFace = buttonFace;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		// Like every other setter, it reports the old and new value and then stores the new one
		// without validation, so the object keeps whatever was last assigned.
		setModified(this.buttonText, buttonText);
		this.buttonText = buttonText;
	}

}
