/*
 * Declares the schema of the ControlCenterBranding table as public static descriptors: one
 * TableDescriptor, one FieldDescriptor per column and two IndexDescriptors. Each field constructor
 * receives Table as its first argument. After all fields exist, the static block puts BrandingKey
 * into the primary key and Name into a unique alternate index. No logic runs beyond class
 * initialization; other code only reads the constants. Reading any of these static fields, for
 * example ControlCenterBrandingTable.Table, loads the class, so the descriptor it returns already
 * has both keys set.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * A ValviZo Control Center Branding.
 */
public class ControlCenterBrandingTable extends DatabaseTable  {

    /**
     * This must stay the first static field. Static initializers run in textual order and every
     * descriptor below passes Table to its constructor, so declaring Table further down would be
     * an illegal forward reference and would not compile.
     */
    public static final TableDescriptor Table = new TableDescriptor("ControlCenterBranding", "Settings that defines the control center look and feel");

    /**
     * Key and Name are the only descriptors in this table built with true as the fourth argument;
     * every other column passes false. Key is the only field of the primary key built in the
     * static block.
     */
    public static final FieldDescriptor Key = new FieldDescriptor(Table, "BrandingKey", SqlDataType.getIntegerType(), true, "The unique key that identifies a branding");
    /**
     * The varchar type limits Name to 50 characters. The uniqueness named in its description comes
     * from the index AK_CONTROLCENTERBRANDING_NAME, not from this descriptor.
     */
    public static final FieldDescriptor Name = new FieldDescriptor(Table, "Name", SqlDataType.getVarcharType(50), true, "The unique name that identifies a branding");
    public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), false, "Whether this branding is active.");
    /**
     * Stock and Active are separate booleans and nothing in this class ties them together, so any
     * combination can be stored, for example a stock branding that is not active.
     */
    public static final FieldDescriptor Stock = new FieldDescriptor(Table, "Stock", SqlDataType.getBooleanType(), false, "If this branding is one of the stock brandings, otherwise custom user branding");
    public static final FieldDescriptor UseVendorLogoForDarkBg = new FieldDescriptor(Table, "UseVendorLogoForDarkBg", SqlDataType.getBooleanType(), false, "If this branding is to use a vendor logo fit for a dark background, otherwise use for a light background");
    /**
     * Nothing in this class fills UpdateDate, so code that writes a branding row must set it
     * itself.
     */
    public static final FieldDescriptor UpdateDate = new FieldDescriptor(Table, "UpdateDate", SqlDataType.getDateType(true), false, "The date/time this branding was last updated.");

    /**
     * From here on, every color column is varchar(30) and holds the color as text. A color string
     * longer than 30 characters does not fit, so that is the length limit for any value written to
     * these columns.
     */
    public static final FieldDescriptor GlobalFg = new FieldDescriptor(Table, "GlobalFg", SqlDataType.getVarcharType(30), false, "The global foreground color for all areas of the application");
    public static final FieldDescriptor GlobalBg = new FieldDescriptor(Table, "GlobalBg", SqlDataType.getVarcharType(30), false, "The global background color for all areas of the application");
    /**
     * Image columns use getBinaryImageType. Each of the seven image columns is declared with a
     * varchar(30) repeat column for the same area; here GlobalBgImage pairs with
     * GlobalBgImageRepeat.
     */
    public static final FieldDescriptor GlobalBgImage = new FieldDescriptor(Table, "GlobalBgImage", SqlDataType.getBinaryImageType(), false, "The global background image.");
    /**
     * Only two image columns have an alignment boolean: the global image (this column) and the
     * page header image (PageHeaderBgImageLeft). The other five image columns have no alignment
     * setting.
     */
    public static final FieldDescriptor GlobalBgImageTopLeft = new FieldDescriptor(Table, "GlobalBgImageTopLeft", SqlDataType.getBooleanType(), false, "If to align the global background image with the top left of the page.");
    public static final FieldDescriptor GlobalBgImageRepeat = new FieldDescriptor(Table, "GlobalBgImageRepeat", SqlDataType.getVarcharType(30), false, "The repeat type of the global background image.");
    /**
     * The top left corner has no color columns. It is styled only by this image and
     * TopLeftCornerBgImgRpt.
     */
    public static final FieldDescriptor TopLeftCornerBgImage = new FieldDescriptor(Table, "TopLeftCornerBgImage", SqlDataType.getBinaryImageType(), false, "The top left corner background image.");
    public static final FieldDescriptor TopLeftCornerBgImgRpt = new FieldDescriptor(Table, "TopLeftCornerBgImgRpt", SqlDataType.getVarcharType(30), false, "The repeat type of the top left corner background image.");
    public static final FieldDescriptor PageHeaderFg = new FieldDescriptor(Table, "PageHeaderFg", SqlDataType.getVarcharType(30), false, "The page header foreground color of the application");
    public static final FieldDescriptor PageHeaderBg = new FieldDescriptor(Table, "PageHeaderBg", SqlDataType.getVarcharType(30), false, "The page header background color of the application");
    public static final FieldDescriptor PageHeaderBgImage = new FieldDescriptor(Table, "PageHeaderBgImage", SqlDataType.getBinaryImageType(), false, "The page header background image.");
    public static final FieldDescriptor PageHeaderBgImageLeft = new FieldDescriptor(Table, "PageHeaderBgImageLeft", SqlDataType.getBooleanType(), false, "If to align The page header background image with the left side of the page.");
    public static final FieldDescriptor PageHeaderBgImgRpt = new FieldDescriptor(Table, "PageHeaderBgImgRpt", SqlDataType.getVarcharType(30), false, "The repeat type of the page header background image.");
    public static final FieldDescriptor HeaderLinkFg = new FieldDescriptor(Table, "HeaderLinkFg", SqlDataType.getVarcharType(30), false, "The foreground color of links in the header area");
    public static final FieldDescriptor HeaderLinkOnHoverFg = new FieldDescriptor(Table, "HeaderLinkOnHoverFg", SqlDataType.getVarcharType(30), false, "The foreground color of links in the header area upon hover");
    public static final FieldDescriptor NavMenuFg = new FieldDescriptor(Table, "NavMenuFg", SqlDataType.getVarcharType(30), false, "The foreground color of the nav menu");
    public static final FieldDescriptor NavMenuBg = new FieldDescriptor(Table, "NavMenuBg", SqlDataType.getVarcharType(30), false, "The background color of the nav menu");
    public static final FieldDescriptor NavMenuBgImage = new FieldDescriptor(Table, "NavMenuBgImage", SqlDataType.getBinaryImageType(), false, "The nav menu background image.");
    public static final FieldDescriptor NavMenuBgImgRpt = new FieldDescriptor(Table, "NavMenuBgImgRpt", SqlDataType.getVarcharType(30), false, "The repeat type of the nav menu background image.");
    public static final FieldDescriptor NavMenuItemFg = new FieldDescriptor(Table, "NavMenuItemFg", SqlDataType.getVarcharType(30), false, "The foreground color of the nav menu items");
    public static final FieldDescriptor NavMenuItemBg = new FieldDescriptor(Table, "NavMenuItemBg", SqlDataType.getVarcharType(30), false, "The background color of the nav menu items");
    public static final FieldDescriptor NavMenuItemBorder = new FieldDescriptor(Table, "NavMenuItemBorder", SqlDataType.getVarcharType(30), false, "The border color of the nav menu items");
    public static final FieldDescriptor NavMenuItemBgImage = new FieldDescriptor(Table, "NavMenuItemBgImage", SqlDataType.getBinaryImageType(), false, "The nav menu item background image.");
    /**
     * The Java constant uses the short suffix, but the column is named NavMenuItemBgImageRepeat.
     * SQL written by hand must use that longer spelling, unlike the other repeat columns, whose
     * Java and column names match.
     */
    public static final FieldDescriptor NavMenuItemBgImgRpt = new FieldDescriptor(Table, "NavMenuItemBgImageRepeat", SqlDataType.getVarcharType(30), false, "The repeat type of the nav menu item background image.");
    public static final FieldDescriptor NavMenuItemOnHoverFg = new FieldDescriptor(Table, "NavMenuItemOnHoverFg", SqlDataType.getVarcharType(30), false, "The foreground color of the nav menu items upon hover");
    public static final FieldDescriptor NavMenuItemOnHoverBg = new FieldDescriptor(Table, "NavMenuItemOnHoverBg", SqlDataType.getVarcharType(30), false, "The background color of the nav menu items upon hover");
    /**
     * The selected panel button has five color columns (Fg, Bg, OnHoverFg, OnHoverBg, Border) plus
     * an image and its repeat. The deselected button below declares the same set of columns in a
     * different order.
     */
    public static final FieldDescriptor PanelSelectedButtonFg = new FieldDescriptor(Table, "PanelSelectedButtonFg", SqlDataType.getVarcharType(30), false, "The foreground color of the button denoting the selected panel");
    public static final FieldDescriptor PanelSelectedButtonBg = new FieldDescriptor(Table, "PanelSelectedButtonBg", SqlDataType.getVarcharType(30), false, "The background color of the button denoting the selected panel");
    public static final FieldDescriptor PanelSelectedButtonOnHoverFg = new FieldDescriptor(Table, "PanelSelectedButtonOnHoverFg", SqlDataType.getVarcharType(30), false, "The foreground color of the button denoting the selected panel upon hover");
    public static final FieldDescriptor PanelSelectedButtonOnHoverBg = new FieldDescriptor(Table, "PanelSelectedButtonOnHoverBg", SqlDataType.getVarcharType(30), false, "The background color of the button denoting the selected panel upon hover");
    public static final FieldDescriptor PanelSelectedButtonBorder = new FieldDescriptor(Table, "PanelSelectedButtonBorder", SqlDataType.getVarcharType(30), false, "The border color of the panel selected button");
    public static final FieldDescriptor PanelSelectedButtonBgImage = new FieldDescriptor(Table, "PanelSelectedButtonBgImage", SqlDataType.getBinaryImageType(), false, "The panel selected button background image.");
    public static final FieldDescriptor PanelSelectedButtonBgImgRpt = new FieldDescriptor(Table, "PanelSelectedButtonBgImgRpt", SqlDataType.getVarcharType(30), false, "The repeat type of the panel selected button background image.");
    public static final FieldDescriptor PanelDeselectedButtonFg = new FieldDescriptor(Table, "PanelDeselectedButtonFg", SqlDataType.getVarcharType(30), false, "The foreground color of the button denoting the deselected panel");
    public static final FieldDescriptor PanelDeselectedButtonBg = new FieldDescriptor(Table, "PanelDeselectedButtonBg", SqlDataType.getVarcharType(30), false, "The background color of the button denoting the deselected panel");
    public static final FieldDescriptor PanelDeselectedButtonBorder = new FieldDescriptor(Table, "PanelDeselectedButtonBorder", SqlDataType.getVarcharType(30), false, "The border color of the panel deselected button");
    public static final FieldDescriptor PanelDeselectedButtonBgImage = new FieldDescriptor(Table, "PanelDeselectedButtonBgImage", SqlDataType.getBinaryImageType(), false, "The panel deselected button background image.");
    public static final FieldDescriptor PanelDeselectedButtonBgImgRpt = new FieldDescriptor(Table, "PanelDeselectedButtonBgImgRpt", SqlDataType.getVarcharType(30), false, "The repeat type of the panel deselected button background image.");
    public static final FieldDescriptor PanelDeselectedButtonOnHoverFg = new FieldDescriptor(Table, "PanelDeselectedButtonOnHoverFg", SqlDataType.getVarcharType(30), false, "The foreground color of the button denoting the deselected panel upon hover");
    public static final FieldDescriptor PanelDeselectedButtonOnHoverBg = new FieldDescriptor(Table, "PanelDeselectedButtonOnHoverBg", SqlDataType.getVarcharType(30), false, "The background color of the button denoting the deselected panel upon hover");
    /**
     * The table styling columns give borders for the outer edge, header and data. Data rows share
     * one foreground color but have three background styles, TableDataRowStyle1Bg to
     * TableDataRowStyle3Bg.
     */
    public static final FieldDescriptor TableOuterBorder = new FieldDescriptor(Table, "TableOuterBorder", SqlDataType.getVarcharType(30), false, "The outer border color of the table");
    public static final FieldDescriptor TableHeaderBorder = new FieldDescriptor(Table, "TableHeaderBorder", SqlDataType.getVarcharType(30), false, "The border color of the table header");
    public static final FieldDescriptor TableHeaderFg = new FieldDescriptor(Table, "TableHeaderFg", SqlDataType.getVarcharType(30), false, "The foreground color of the table header");
    public static final FieldDescriptor TableHeaderBg = new FieldDescriptor(Table, "TableHeaderBg", SqlDataType.getVarcharType(30), false, "The background color of the table header");
    public static final FieldDescriptor TableDataBorder = new FieldDescriptor(Table, "TableDataBorder", SqlDataType.getVarcharType(30), false, "The border color of the table data");
    public static final FieldDescriptor TableDataFg = new FieldDescriptor(Table, "TableDataFg", SqlDataType.getVarcharType(30), false, "The foreground color of the table data");
    public static final FieldDescriptor TableDataRowStyle1Bg = new FieldDescriptor(Table, "TableDataRowStyle1Bg", SqlDataType.getVarcharType(30), false, "The background color of the table data rows with style 1");
    public static final FieldDescriptor TableDataRowStyle2Bg = new FieldDescriptor(Table, "TableDataRowStyle2Bg", SqlDataType.getVarcharType(30), false, "The background color of the table data rows with style 2");
    public static final FieldDescriptor TableDataRowStyle3Bg = new FieldDescriptor(Table, "TableDataRowStyle3Bg", SqlDataType.getVarcharType(30), false, "The background color of the table data rows with style 3");
    public static final FieldDescriptor ContentHeaderFg = new FieldDescriptor(Table, "ContentHeaderFg", SqlDataType.getVarcharType(30), false, "The foreground color of the content header");
    public static final FieldDescriptor ContentHeaderBg = new FieldDescriptor(Table, "ContentHeaderBg", SqlDataType.getVarcharType(30), false, "The background color of the content header");
    /**
     * These two link colors match HeaderLinkFg and HeaderLinkOnHoverFg in form, but their
     * descriptions cover links across the whole application rather than the header area.
     */
    public static final FieldDescriptor GlobalLinkFg = new FieldDescriptor(Table, "GlobalLinkFg", SqlDataType.getVarcharType(30), false, "The foreground color of the links in the application");
    public static final FieldDescriptor GlobalLinkOnHoverFg = new FieldDescriptor(Table, "GlobalLinkOnHoverFg", SqlDataType.getVarcharType(30), false, "The foreground color of the links in the application upon hover");
    /**
     * ButtonBorder, ButtonFace and ButtonText are general button colors. They are separate from
     * the panel selected and deselected button columns above, which have their own border,
     * foreground and background.
     */
    public static final FieldDescriptor ButtonBorder = new FieldDescriptor(Table, "ButtonBorder", SqlDataType.getVarcharType(30), false, "The color of the button border");
    public static final FieldDescriptor ButtonFace = new FieldDescriptor(Table, "ButtonFace", SqlDataType.getVarcharType(30), false, "The color of the button face");
    public static final FieldDescriptor ButtonText = new FieldDescriptor(Table, "ButtonText", SqlDataType.getVarcharType(30), false, "The color of the button text");


    /**
     * The index descriptors are declared after all fields. The static block below runs after every
     * earlier static initializer, so Key and Name already exist when they are added.
     */
    public static final IndexDescriptor PK_CONTROLCENTERBRANDING = new IndexDescriptor(Table, "PK_CONTROLCENTERBRANDING");
    public static final IndexDescriptor AK_CONTROLCENTERBRANDING_NAME = new IndexDescriptor(Table, "AK_CONTROLCENTERBRANDING_NAME");

    static {
        
        // The primary key is filled with BrandingKey and marked unique before it is handed to
        // Table. Once the class has finished loading, the table's primary key consists of that one
        // column.
        PK_CONTROLCENTERBRANDING.addField(Key);
        PK_CONTROLCENTERBRANDING.setUnique(true);
        Table.setPrimaryKey( PK_CONTROLCENTERBRANDING );

        // Name gets a unique single-column index of its own. With it, a second branding named
        // Default, added next to an existing Default, would break the declared uniqueness.
        AK_CONTROLCENTERBRANDING_NAME.addField(Name);
        AK_CONTROLCENTERBRANDING_NAME.setUnique(true);
        Table.addIndex( AK_CONTROLCENTERBRANDING_NAME );

    }
    
}
