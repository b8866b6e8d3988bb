/*
 * Holds a station's visual settings as fields with getters and setters on top of BaseBranding,
 * plus public Dimension constants for button and panel sizes. The field initialisers supply every
 * default, so all fields except the images, the logo text and the list item colours have a value
 * before any setter runs. Color.decode turns each hex string into an AWT Color when the object is
 * constructed. Each setter passes the old and the new value to setModified before it stores the
 * new one.
 */
package com.valvizo.value;

import com.valvizo.extended.PrintJobColumnData;
import com.valvizo.types.PrintJobColumnType;
import com.valvizo.types.StationLogoType;
import com.valvizo.types.WallpaperOption;
import com.valvizo.value.minimal.BaseBranding;

import java.awt.Color;
import java.awt.Dimension;

/**
 * The look of a ReleaseStation: fonts, wallpaper, logo, button images and the sizes and colours of
 * each kind of text. A new branding holds a plain light theme, which the station also uses when it
 * has no branding. The list item colours are set by the station for its own lists and are not
 * stored.
 */
public class PayStationBranding extends BaseBranding {

	private static final long serialVersionUID = -8533429698127181209L;

	/** Sizes of the ReleaseStation buttons and panels, laid out for a 1024x768 screen. */
	public static final Dimension KEYBOARD_BUTTON_DIMENSIONS = new Dimension(64, 56);
	/**
	 * The large keyboard key keeps the 56 height of the normal key but is 200 wide. That matches
	 * the width of an action button, which is 64 high instead.
	 */
	public static final Dimension LARGE_KEYBOARD_BUTTON_DIMENSIONS = new Dimension(200, 56);
	public static final Dimension ACTION_BUTTON_DIMENSIONS = new Dimension(200, 64);
	/**
	 * Header buttons are smaller than action buttons in both directions: 160x48 against 200x64.
	 */
	public static final Dimension ACTION_HEADER_BUTTON_DIMENSIONS = new Dimension(160, 48);
	/**
	 * Name selection buttons are the widest button here at 300 and the tallest at 72.
	 */
	public static final Dimension NAME_SELECTION_BUTTON_DIMENSIONS = new Dimension(300, 72);
	public static final Dimension QUOTA_ACTION_BUTTON_DIMENSIONS = new Dimension(150, 44);
	/**
	 * The quota background, at 480x150, is larger than a quota action button, at 150x44, in both
	 * directions.
	 */
	public static final Dimension QUOTA_ACTION_BACKGROUND_DIMENSIONS = new Dimension(480, 150);
	/**
	 * Pagination buttons share the 64 width of a keyboard key but are 48 high, the same as header
	 * buttons.
	 */
	public static final Dimension JOB_SELECT_PAGINATION_BUTTON_DIMENSIONS = new Dimension(64, 48);

	/**
	 * Both font names are plain strings with defaults. Nothing here checks that such a font is
	 * installed.
	 */
	private String fontName = "Arial";
	private String alternateFontName = "SansSerif";
	/**
	 * Each Color.decode call runs when the object is constructed and throws NumberFormatException
	 * on a malformed string. These literals must therefore stay valid hex colour strings, or every
	 * new branding fails to construct.
	 */
	private Color wallpaperStartColor = Color.decode("#FFFFFF");
	private Color wallpaperEndColor = Color.decode("#D9E6F2");
	/**
	 * The image fields hold raw bytes and start null. The setters keep the very array they receive
	 * and the getters return it, so the caller and the branding share one array.
	 */
	private byte[] wallpaperImage;
	private WallpaperOption wallpaperOption = WallpaperOption.Stretch;
	/**
	 * logoType starts as StationLogoType.None, while logoImage and logoText start null. The three
	 * setters are independent, so setting an image or text leaves logoType unchanged.
	 */
	private StationLogoType logoType = StationLogoType.None;
	private byte[] logoImage;
	private String logoText;
	/**
	 * The info, total and pay prompt panels each have a text size, a text colour, a background
	 * colour and an opacity of 80. The info text starts at 16, while the other two start at 18.
	 * Sizes and opacities are stored without range checks.
	 */
	private int infoTextSize = 16;
	private Color infoTextColor = Color.decode("#333333");
	private Color infoBackgroundColor = Color.decode("#FFFFFF");
	private int infoOpacity = 80;
	/**
	 * These are the default surface start, end and border colours. The border default uses the
	 * same hex string as the input button border default.
	 */
	private Color defaultSurfaceStartColor = Color.decode("#FFFFFF");
	private Color defaultSurfaceEndColor = Color.decode("#DDDDDD");
	private Color defaultSurfaceBorderColor = Color.decode("#999999");
	/**
	 * Name selection text and action text both start at size 20, which is larger than the quota
	 * action text at 14.
	 */
	private byte[] nameSelectionButtonImage;
	private int nameSelectionTextSize = 20;
	private Color nameSelectionTextColor = Color.decode("#333333");
	private byte[] actionButtonImage;
	private int actionTextSize = 20;
	private Color actionTextColor = Color.decode("#333333");
	private byte[] quotaActionBackgroundImage;
	private byte[] quotaActionButtonImage;
	private int quotaActionTextSize = 14;
	private Color quotaActionTextColor = Color.decode("#333333");
	/**
	 * Each new branding builds its own PrintJobColumnData object from DEFAULT_COLUMN_DATA, so no
	 * two brandings start out holding the same object.
	 */
	private PrintJobColumnData displayColumns = new PrintJobColumnData(PrintJobColumnData.DEFAULT_COLUMN_DATA);
	/**
	 * The sort column is held as the column type's key string and starts with the date and time
	 * column's key. setSortColumn accepts any string, so a key that names no column is not
	 * rejected here.
	 */
	private String sortColumn = PrintJobColumnType.DateTimeColumn.getKey();
	/**
	 * The sort order is free text that starts as ascending, and nothing here checks the value a
	 * caller sets.
	 */
	private String sortOrder = "ascending";
	private int totalTextSize = 18;
	private Color totalTextColor = Color.decode("#333333");
	private Color totalBackgroundColor = Color.decode("#FFFFFF");
	private int totalOpacity = 80;
	/**
	 * Input buttons have separate text, background and border colours for the normal state and the
	 * selected state, and each of the six starts with its own default.
	 */
	private int inputButtonTextSize = 16;
	private Color inputButtonTextColor = Color.decode("#333333");
	private Color inputButtonBackgroundColor = Color.decode("#FFFFFF");
	private Color inputButtonBorderColor = Color.decode("#999999");
	private Color inputSelectedTextColor = Color.decode("#FFFFFF");
	private Color inputSelectedBackgroundColor = Color.decode("#0099FF");
	private Color inputSelectedBorderColor = Color.decode("#0077CC");
	private int payPromptTextSize = 18;
	private Color payPromptTextColor = Color.decode("#333333");
	private Color payPromptBackgroundColor = Color.decode("#FFFFFF");
	private int payPromptOpacity = 80;
	/**
	 * These three fields have no initialiser, so they start null, unlike every other colour field
	 * in this class.
	 */
	private Color listItemBackgroundColor;
	private Color listItemSelectedBackgroundColor;
	private Color listItemSelectedTextColor;

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		// As in every setter here, the old value goes to setModified first and the field is
		// assigned afterwards. Reversing the two lines would pass setModified the new value twice.
		setModified(this.fontName, fontName);
		this.fontName = fontName;
	}

	public String getAlternateFontName() {
		return alternateFontName;
	}

	public void setAlternateFontName(String alternateFontName) {
		setModified(this.alternateFontName, alternateFontName);
		this.alternateFontName = alternateFontName;
	}

	public Color getWallpaperStartColor() {
		return wallpaperStartColor;
	}

	public void setWallpaperStartColor(Color wallpaperStartColor) {
		setModified(this.wallpaperStartColor, wallpaperStartColor);
		this.wallpaperStartColor = wallpaperStartColor;
	}

	public Color getWallpaperEndColor() {
		return wallpaperEndColor;
	}

	public void setWallpaperEndColor(Color wallpaperEndColor) {
		setModified(this.wallpaperEndColor, wallpaperEndColor);
		this.wallpaperEndColor = wallpaperEndColor;
	}

	public byte[] getWallpaperImage() {
		return wallpaperImage;
	}

	/**
	 * Passing null clears the image, and setModified receives the previous array as the old value.
	 */
	public void setWallpaperImage(byte[] wallpaperImage) {
		setModified(this.wallpaperImage, wallpaperImage);
		this.wallpaperImage = wallpaperImage;
	}

	public WallpaperOption getWallpaperOption() {
		return wallpaperOption;
	}

	public void setWallpaperOption(WallpaperOption wallpaperOption) {
		setModified(this.wallpaperOption, wallpaperOption);
		this.wallpaperOption = wallpaperOption;
	}

	public StationLogoType getLogoType() {
		return logoType;
	}

	public void setLogoType(StationLogoType logoType) {
		setModified(this.logoType, logoType);
		this.logoType = logoType;
	}

	public byte[] getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(byte[] logoImage) {
		setModified(this.logoImage, logoImage);
		this.logoImage = logoImage;
	}

	public String getLogoText() {
		return logoText;
	}

	public void setLogoText(String logoText) {
		setModified(this.logoText, logoText);
		this.logoText = logoText;
	}

	public int getInfoTextSize() {
		return infoTextSize;
	}

	public void setInfoTextSize(int infoTextSize) {
		// Accepts any int, so a zero or negative size is stored unchanged.
		setModified(this.infoTextSize, infoTextSize);
		this.infoTextSize = infoTextSize;
	}

	public Color getInfoTextColor() {
		return infoTextColor;
	}

	public void setInfoTextColor(Color infoTextColor) {
		setModified(this.infoTextColor, infoTextColor);
		this.infoTextColor = infoTextColor;
	}

	public Color getInfoBackgroundColor() {
		return infoBackgroundColor;
	}

	public void setInfoBackgroundColor(Color infoBackgroundColor) {
		setModified(this.infoBackgroundColor, infoBackgroundColor);
		this.infoBackgroundColor = infoBackgroundColor;
	}

	public int getInfoOpacity() {
		return infoOpacity;
	}

	/**
	 * The opacity is stored as given with no clamp. The default is 80 for all three panels.
	 */
	public void setInfoOpacity(int infoOpacity) {
		setModified(this.infoOpacity, infoOpacity);
		this.infoOpacity = infoOpacity;
	}

	public Color getDefaultSurfaceStartColor() {
		return defaultSurfaceStartColor;
	}

	public void setDefaultSurfaceStartColor(Color defaultSurfaceStartColor) {
		setModified(this.defaultSurfaceStartColor, defaultSurfaceStartColor);
		this.defaultSurfaceStartColor = defaultSurfaceStartColor;
	}

	public Color getDefaultSurfaceEndColor() {
		return defaultSurfaceEndColor;
	}

	public void setDefaultSurfaceEndColor(Color defaultSurfaceEndColor) {
		setModified(this.defaultSurfaceEndColor, defaultSurfaceEndColor);
		this.defaultSurfaceEndColor = defaultSurfaceEndColor;
	}

	public Color getDefaultSurfaceBorderColor() {
		return defaultSurfaceBorderColor;
	}

	public void setDefaultSurfaceBorderColor(Color defaultSurfaceBorderColor) {
		setModified(this.defaultSurfaceBorderColor, defaultSurfaceBorderColor);
		this.defaultSurfaceBorderColor = defaultSurfaceBorderColor;
	}

	public byte[] getNameSelectionButtonImage() {
		return nameSelectionButtonImage;
	}

	public void setNameSelectionButtonImage(byte[] nameSelectionButtonImage) {
		setModified(this.nameSelectionButtonImage, nameSelectionButtonImage);
		this.nameSelectionButtonImage = nameSelectionButtonImage;
	}

	public int getNameSelectionTextSize() {
		return nameSelectionTextSize;
	}

	public void setNameSelectionTextSize(int nameSelectionTextSize) {
		setModified(this.nameSelectionTextSize, nameSelectionTextSize);
		this.nameSelectionTextSize = nameSelectionTextSize;
	}

	public Color getNameSelectionTextColor() {
		return nameSelectionTextColor;
	}

	public void setNameSelectionTextColor(Color nameSelectionTextColor) {
		setModified(this.nameSelectionTextColor, nameSelectionTextColor);
		this.nameSelectionTextColor = nameSelectionTextColor;
	}

	public byte[] getActionButtonImage() {
		return actionButtonImage;
	}

	public void setActionButtonImage(byte[] actionButtonImage) {
		setModified(this.actionButtonImage, actionButtonImage);
		this.actionButtonImage = actionButtonImage;
	}

	public int getActionTextSize() {
		return actionTextSize;
	}

	public void setActionTextSize(int actionTextSize) {
		setModified(this.actionTextSize, actionTextSize);
		this.actionTextSize = actionTextSize;
	}

	public Color getActionTextColor() {
		return actionTextColor;
	}

	public void setActionTextColor(Color actionTextColor) {
		setModified(this.actionTextColor, actionTextColor);
		this.actionTextColor = actionTextColor;
	}

	public byte[] getQuotaActionBackgroundImage() {
		return quotaActionBackgroundImage;
	}

	public void setQuotaActionBackgroundImage(byte[] quotaActionBackgroundImage) {
		setModified(this.quotaActionBackgroundImage, quotaActionBackgroundImage);
		this.quotaActionBackgroundImage = quotaActionBackgroundImage;
	}

	public byte[] getQuotaActionButtonImage() {
		return quotaActionButtonImage;
	}

	public void setQuotaActionButtonImage(byte[] quotaActionButtonImage) {
		setModified(this.quotaActionButtonImage, quotaActionButtonImage);
		this.quotaActionButtonImage = quotaActionButtonImage;
	}

	public int getQuotaActionTextSize() {
		return quotaActionTextSize;
	}

	public void setQuotaActionTextSize(int quotaActionTextSize) {
		// Quota action text has the smallest default size here, at 14.
		setModified(this.quotaActionTextSize, quotaActionTextSize);
		this.quotaActionTextSize = quotaActionTextSize;
	}

	public Color getQuotaActionTextColor() {
		return quotaActionTextColor;
	}

	public void setQuotaActionTextColor(Color quotaActionTextColor) {
		setModified(this.quotaActionTextColor, quotaActionTextColor);
		this.quotaActionTextColor = quotaActionTextColor;
	}

	public PrintJobColumnData getDisplayColumns() {
		return displayColumns;
	}

	public void setDisplayColumns(PrintJobColumnData displayColumns) {
		// Null is accepted and replaces the default column data.
		setModified(this.displayColumns, displayColumns);
		this.displayColumns = displayColumns;
	}

	public String getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(String sortColumn) {
		setModified(this.sortColumn, sortColumn);
		this.sortColumn = sortColumn;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		setModified(this.sortOrder, sortOrder);
		this.sortOrder = sortOrder;
	}

	public int getTotalTextSize() {
		return totalTextSize;
	}

	public void setTotalTextSize(int totalTextSize) {
		setModified(this.totalTextSize, totalTextSize);
		this.totalTextSize = totalTextSize;
	}

	public Color getTotalTextColor() {
		return totalTextColor;
	}

	public void setTotalTextColor(Color totalTextColor) {
		setModified(this.totalTextColor, totalTextColor);
		this.totalTextColor = totalTextColor;
	}

	public Color getTotalBackgroundColor() {
		return totalBackgroundColor;
	}

	public void setTotalBackgroundColor(Color totalBackgroundColor) {
		setModified(this.totalBackgroundColor, totalBackgroundColor);
		this.totalBackgroundColor = totalBackgroundColor;
	}

	public int getTotalOpacity() {
		return totalOpacity;
	}

	public void setTotalOpacity(int totalOpacity) {
		setModified(this.totalOpacity, totalOpacity);
		this.totalOpacity = totalOpacity;
	}

	public int getInputButtonTextSize() {
		return inputButtonTextSize;
	}

	/**
	 * Input button text starts at 16, the same size as the info text.
	 */
	public void setInputButtonTextSize(int inputButtonTextSize) {
		setModified(this.inputButtonTextSize, inputButtonTextSize);
		this.inputButtonTextSize = inputButtonTextSize;
	}

	public Color getInputButtonTextColor() {
		return inputButtonTextColor;
	}

	public void setInputButtonTextColor(Color inputButtonTextColor) {
		setModified(this.inputButtonTextColor, inputButtonTextColor);
		this.inputButtonTextColor = inputButtonTextColor;
	}

	public Color getInputButtonBackgroundColor() {
		return inputButtonBackgroundColor;
	}

	public void setInputButtonBackgroundColor(Color inputButtonBackgroundColor) {
		setModified(this.inputButtonBackgroundColor, inputButtonBackgroundColor);
		this.inputButtonBackgroundColor = inputButtonBackgroundColor;
	}

	public Color getInputButtonBorderColor() {
		return inputButtonBorderColor;
	}

	public void setInputButtonBorderColor(Color inputButtonBorderColor) {
		setModified(this.inputButtonBorderColor, inputButtonBorderColor);
		this.inputButtonBorderColor = inputButtonBorderColor;
	}

	public Color getInputSelectedTextColor() {
		return inputSelectedTextColor;
	}

	/**
	 * The selected text colour starts different from inputButtonTextColor. Likewise, the selected
	 * background and border start different from their normal counterparts.
	 */
	public void setInputSelectedTextColor(Color inputSelectedTextColor) {
		setModified(this.inputSelectedTextColor, inputSelectedTextColor);
		this.inputSelectedTextColor = inputSelectedTextColor;
	}

	public Color getInputSelectedBackgroundColor() {
		return inputSelectedBackgroundColor;
	}

	public void setInputSelectedBackgroundColor(Color inputSelectedBackgroundColor) {
		setModified(this.inputSelectedBackgroundColor, inputSelectedBackgroundColor);
		this.inputSelectedBackgroundColor = inputSelectedBackgroundColor;
	}

	public Color getInputSelectedBorderColor() {
		return inputSelectedBorderColor;
	}

	public void setInputSelectedBorderColor(Color inputSelectedBorderColor) {
		setModified(this.inputSelectedBorderColor, inputSelectedBorderColor);
		this.inputSelectedBorderColor = inputSelectedBorderColor;
	}

	public int getPayPromptTextSize() {
		return payPromptTextSize;
	}

	/**
	 * Pay prompt text starts at 18, the same size as the total text.
	 */
	public void setPayPromptTextSize(int payPromptTextSize) {
		setModified(this.payPromptTextSize, payPromptTextSize);
		this.payPromptTextSize = payPromptTextSize;
	}

	public Color getPayPromptTextColor() {
		return payPromptTextColor;
	}

	public void setPayPromptTextColor(Color payPromptTextColor) {
		setModified(this.payPromptTextColor, payPromptTextColor);
		this.payPromptTextColor = payPromptTextColor;
	}

	public Color getPayPromptBackgroundColor() {
		return payPromptBackgroundColor;
	}

	public void setPayPromptBackgroundColor(Color payPromptBackgroundColor) {
		setModified(this.payPromptBackgroundColor, payPromptBackgroundColor);
		this.payPromptBackgroundColor = payPromptBackgroundColor;
	}

	public int getPayPromptOpacity() {
		return payPromptOpacity;
	}

	public void setPayPromptOpacity(int payPromptOpacity) {
		setModified(this.payPromptOpacity, payPromptOpacity);
		this.payPromptOpacity = payPromptOpacity;
	}

	/**
	 * Unlike the other colours, this one and the next two have no getter here. Each setter still
	 * passes the previous value to setModified.
	 */
	public void setListItemBackgroundColor(Color listItemBackgroundColor) {
		setModified(this.listItemBackgroundColor, listItemBackgroundColor);
		this.listItemBackgroundColor = listItemBackgroundColor;
	}

	public void setListItemSelectedBackgroundColor(Color listItemSelectedBackgroundColor) {
		setModified(this.listItemSelectedBackgroundColor, listItemSelectedBackgroundColor);
		this.listItemSelectedBackgroundColor = listItemSelectedBackgroundColor;
	}

	/**
	 * The first call passes null as the old value, because the field starts unset.
	 */
	public void setListItemSelectedTextColor(Color listItemSelectedTextColor) {
		setModified(this.listItemSelectedTextColor, listItemSelectedTextColor);
		this.listItemSelectedTextColor = listItemSelectedTextColor;
	}
}
